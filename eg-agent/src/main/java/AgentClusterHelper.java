import com.eg.EgManagerInfo;

import java.net.URL;
import java.util.ArrayList;

/**
 * Chooses, in a manager cluster, the manager the agent talks to. The agent starts with the manager
 * its ids are assigned to (else the primary); when that manager cannot be reached, switchManager
 * moves to the next one of the managers file and points EgMainAgent.mgrIp/port at it.
 */
public class AgentClusterHelper
{
	/**
	 * Created lazily, and getInstance is synchronized so that two threads cannot build two
	 * instances.
	 */
	private static AgentClusterHelper instance = null;

	public boolean managerChangeOccured = false;
	public int numberOfTimesTried = 0;
	public long timeWhenManagerChangeOccured = 0;

	private EgMainAgent parent = null;
	private EgManagerInfo currentManager = null;
	private EgManagerInfo assignedManager = null;

	private AgentClusterHelper()
	{
	}

	public static synchronized AgentClusterHelper getInstance()
	{
		if (instance == null)
			instance = new AgentClusterHelper();
		return instance;
	}

	public EgMainAgent getParent()
	{
		return parent;
	}

	public EgManagerInfo getManagerToUpload()
	{
		return currentManager;
	}

	/**
	 * The manager this agent is assigned to, by any of its ids; null when the managers file
	 * names none.
	 */
	public EgManagerInfo getManagerToUpload(EgMainAgent parent)
	{
		this.parent = parent;
		EgManagersIniForAgent managers = EgManagersIniForAgent.getInstance();
		EgManagerInfo info = null;
		if (EgMainAgent.ipStr != null && EgMainAgent.ipStr.length() > 0)
			info = managers.getAssignedManager(EgMainAgent.ipStr);
		if (info == null)
			info = managers.getPrimaryManager();
		// This is stored even when null, and in that case needToCheckThisAgentsManager returns
		// false.
		assignedManager = info;
		if (info != null)
		{
			currentManager = info;
			pointAgentAt(info);
		}
		return info;
	}

	/**
	 * Moves to the manager after the current one in the managers file. managerChangeOccured tells
	 * whether another manager was there to move to.
	 */
	public synchronized void switchManager()
	{
		ArrayList all = EgManagersIniForAgent.getInstance().getAllManagers();
		managerChangeOccured = false;
		if (all.size() < 2)
			return;
		// indexOf gives -1 when currentManager is null or not in the list, so the move then goes
		// to index 0. With three managers and idx 2, (2+1)%3 wraps back to 0.
		int idx = all.indexOf(currentManager);
		EgManagerInfo next = (EgManagerInfo) all.get((idx + 1) % all.size());
		if (next == null || next == currentManager)
			return;
		currentManager = next;
		pointAgentAt(next);
		managerChangeOccured = true;
		numberOfTimesTried++;
		timeWhenManagerChangeOccured = System.currentTimeMillis();
	}

	public EgManagerInfo getNewManagerToReport()
	{
		return currentManager;
	}

	public void setTimesTried(int times)
	{
		numberOfTimesTried = times;
	}

	/**
	 * True when the agent reports to a manager other than the one it is assigned to.
	 */
	public boolean needToCheckThisAgentsManager()
	{
		// This compares references, not equals, so an equal object from a reload still counts as a
		// different manager.
		return assignedManager != null && currentManager != assignedManager;
	}

	/**
	 * Goes back to the assigned manager when it is marked running again; otherwise stays with the
	 * current one.
	 */
	public EgManagerInfo checkAvailabilityOfThisAgentsManager()
	{
		EgManagersIniForAgent managers = EgManagersIniForAgent.getInstance();
		// The file is read again so that the assignment is taken from its present contents.
		managers.reloadManagersIni();
		EgManagerInfo assigned = managers.getAssignedManager(EgMainAgent.ipStr);
		if (assigned == null)
			assigned = managers.getPrimaryManager();
		if (assigned != null && assigned.isManagerRunning())
		{
			assignedManager = assigned;
			currentManager = assigned;
			pointAgentAt(assigned);
			managerChangeOccured = false;
		}
		return currentManager;
	}

	private void pointAgentAt(EgManagerInfo info)
	{
		try
		{
			// If the URL cannot be parsed, only the IP is set, and the port keeps its previous
			// value.
			URL url = new URL(info.getURL());
			EgMainAgent.mgrIp = url.getHost();
			EgMainAgent.port = info.getManagerPort();
		}
		catch (Exception e)
		{
			EgMainAgent.mgrIp = info.getManagerIP();
		}
	}
}
