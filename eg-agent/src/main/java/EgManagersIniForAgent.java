import com.eg.EgManagerInfo;
import com.eg.EgManagersIniCommon;
import com.eg.IniFile;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;

/**
 * The agent's copy of the managers file (downloaded from the manager in a cluster). The managers
 * are read from the PRIMARY and SECONDARY sections, each with its own section of settings (url,
 * natUrl, mgrUrl, ssl, encryption, isRunning) and ASSIGNED_AGENTS mapping agent ids to a manager
 * IP. thisManager is the primary; every manager is also kept in otherManagers by IP.
 */
public class EgManagersIniForAgent extends EgManagersIniCommon
{
	private static EgManagersIniForAgent agentIni = null;
	/**
	 * A distinct String object from new String, so no code that locks on the same literal text
	 * shares this monitor.
	 */
	private static String mySync = new String("agentMgrSync");
	private ArrayList managerOrder = new ArrayList();

	private EgManagersIniForAgent()
	{
		super("agent");
		loadFile();
	}

	public static synchronized EgManagersIniForAgent getInstance()
	{
		if (agentIni == null)
			agentIni = new EgManagersIniForAgent();
		return agentIni;
	}

	public void reloadManagersIni()
	{
		synchronized (mySync)
		{
			loadFile();
		}
	}

	private void loadFile()
	{
		IniFile ini = new IniFile(egManagersFile);
		// All three holders are cleared before reading, so a manager dropped from the file does
		// not survive a reload. With no PRIMARY section, thisManager stays null.
		managerOrder = new ArrayList();
		thisManager = null;
		otherManagers.clear();
		String[] assigned = ini.getVariables("ASSIGNED_AGENTS");
		String[] primary = ini.getVariables("PRIMARY");
		if (primary != null && primary.length > 0)
		{
			// Only the first PRIMARY variable is used. Any further ones are ignored.
			thisManager = readManager(ini, primary[0], true, assigned);
			otherManagers.put(primary[0], thisManager);
			managerOrder.add(primary[0]);
		}
		String[] secondary = ini.getVariables("SECONDARY");
		if (secondary != null)
			for (int i = 0; i < secondary.length; i++)
			{
				// A secondary whose IP is already present replaces that map entry and is listed
				// twice in managerOrder.
				otherManagers.put(secondary[i], readManager(ini, secondary[i], false, assigned));
				managerOrder.add(secondary[i]);
			}
	}

	private EgManagerInfo readManager(IniFile ini, String ip, boolean primary, String[] assigned)
	{
		HashSet AA = new HashSet();
		if (assigned != null)
			for (int i = 0; i < assigned.length; i++)
				if (ip.equals(ini.getValue("ASSIGNED_AGENTS", assigned[i])))
					AA.add(assigned[i]);
		String running = ini.getValue(ip, "isRunning");
		String natUrl = ini.getValue(ip, "natUrl");
		String mgrUrl = ini.getValue(ip, "mgrUrl");
		// Boolean(String) is true only for "true" in any case, so a missing flag reads as false. A
		// blank isRunning counts as running, and a blank natUrl or mgrUrl becomes "none".
		EgManagerInfo info = new EgManagerInfo(primary, ip, AA,
				new Boolean(ini.getValue(ip, "authentication")).booleanValue(),
				new Boolean(ini.getValue(ip, "proxy")).booleanValue(),
				new Boolean(ini.getValue(ip, "ssl")).booleanValue(),
				new Boolean(ini.getValue(ip, "encryption")).booleanValue(),
				ini.getValue(ip, "url"), EgManagerInfo.agentProxyHost, EgManagerInfo.agentProxyPort,
				EgManagerInfo.agentProxyUserName, EgManagerInfo.agentProxyPassword,
				(running == null || running.length() == 0) ? true : new Boolean(running).booleanValue(),
				(natUrl == null || natUrl.length() == 0) ? "none" : natUrl,
				(mgrUrl == null || mgrUrl.length() == 0) ? "none" : mgrUrl);
		info.setValidUrlForManager();
		return info;
	}

	/**
	 * The manager one of the agent's ids is assigned to; null when none is.
	 */
	public EgManagerInfo getAssignedManager(String agentID)
	{
		// The first match in the table's enumeration order is returned, and that order is
		// unspecified.
		Enumeration en = otherManagers.elements();
		while (en.hasMoreElements())
		{
			EgManagerInfo info = (EgManagerInfo) en.nextElement();
			if (info.isThisAgentAssignedToMe(agentID))
				return info;
		}
		return null;
	}

	public EgManagerInfo getPrimaryManager()
	{
		return thisManager;
	}

	/**
	 * The managers in file order, the primary first.
	 */
	public ArrayList getAllManagers()
	{
		ArrayList list = new ArrayList();
		for (int i = 0; i < managerOrder.size(); i++)
			list.add(otherManagers.get(managerOrder.get(i)));
		return list;
	}
}
