package com.eg;

import java.util.Hashtable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * One manager of the managers file: whether it is the primary, its address and urls, how it is
 * reached (ssl, encryption, proxy), whether it is running, and the agents assigned to it and
 * reporting to it. The agent's own proxy settings are kept in the static fields so that every
 * plugin reaching a manager can use them.
 */
public class EgManagerInfo
{
	/**
	 * These are static and shared by every manager and every plugin.
	 */
	public static boolean isAgentProxySet = false;
	public static String agentProxyHost;
	public static String agentProxyPort;
	public static String agentProxyUserName;
	public static String agentProxyPassword;

	private boolean primary;
	private String managerIP;
	private HashSet AA;
	private Vector agentsReporting = new Vector();
	private boolean authentication;
	private boolean proxy;
	private boolean ssl;
	private boolean encryption;
	private String url;
	private String proxyHost;
	private String proxyPort;
	private String proxyUserName;
	private String proxyPassword;
	private boolean running;
	private String natUrl;
	private String mgrUrl;
	private String validUrl;
	private boolean bothIpsFailed = false;

	public EgManagerInfo(boolean primary, String managerIP, HashSet AA, boolean authentication, boolean proxy, boolean ssl, boolean encryption, String url, String proxyHost, String proxyPort, String proxyUserName, String proxyPassword, boolean running, String natUrl)
	{
		// "none" is the marker setValidUrlForManager treats as no manager url.
		this(primary, managerIP, AA, authentication, proxy, ssl, encryption, url, proxyHost, proxyPort, proxyUserName, proxyPassword, running, natUrl, "none");
	}

	public EgManagerInfo(boolean primary, String managerIP, HashSet AA, boolean authentication, boolean proxy, boolean ssl, boolean encryption, String url, String proxyHost, String proxyPort, String proxyUserName, String proxyPassword, boolean running, String natUrl, String mgrUrl)
	{
		this.primary = primary;
		this.managerIP = managerIP;
		// A null set becomes an empty one, so adding, removing and matching never meet null.
		this.AA = (AA == null) ? new HashSet() : AA;
		this.authentication = authentication;
		this.proxy = proxy;
		this.ssl = ssl;
		this.encryption = encryption;
		this.url = url;
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
		this.proxyUserName = proxyUserName;
		this.proxyPassword = proxyPassword;
		this.running = running;
		this.natUrl = natUrl;
		this.mgrUrl = mgrUrl;
		// Until a valid url is chosen, getURL returns the configured url.
		this.validUrl = url;
	}

	public boolean isPrimaryManager()
	{
		return primary;
	}

	public String getManagerIP()
	{
		return managerIP;
	}

	/**
	 * The port of the url the manager is reached at (http://host:port/...); the url's default
	 * port when it names none.
	 */
	public String getManagerPort()
	{
		// This reads the currently chosen url, not the configured one, so the port follows
		// setValidUrl.
		String u = getURL();
		if (u == null)
			return null;
		try
		{
			java.net.URL parsed = new java.net.URL(u);
			int port = parsed.getPort();
			if (port < 0)
				port = parsed.getDefaultPort();
			return String.valueOf(port);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public boolean isSSL()
	{
		return ssl;
	}

	public boolean isEncryptionRequired()
	{
		return encryption;
	}

	public String getURL()
	{
		return validUrl;
	}

	public boolean isManagerRunning()
	{
		return running;
	}

	public void resetManagerState(boolean running)
	{
		this.running = running;
	}

	public boolean checkIfBothIpsFailed()
	{
		return bothIpsFailed;
	}

	public void setValidUrl(String validUrl, boolean bothIpsFailed)
	{
		this.validUrl = validUrl;
		this.bothIpsFailed = bothIpsFailed;
	}

	/**
	 * Picks the url the manager is reached at: its own url, else the manager url, else the NAT
	 * url ("none" marks an absent one).
	 */
	public void setValidUrlForManager()
	{
		// When none of the three urls qualifies, validUrl keeps its previous value.
		if (url != null && url.length() > 0 && !url.equals("none"))
			validUrl = url;
		else if (mgrUrl != null && !mgrUrl.equals("none"))
			validUrl = mgrUrl;
		else if (natUrl != null && !natUrl.equals("none"))
			validUrl = natUrl;
		// The failure flag is cleared even when validUrl is left unchanged.
		bothIpsFailed = false;
	}

	public void setProxy(boolean proxy)
	{
		this.proxy = proxy;
	}

	public void setProxyHost(String proxyHost)
	{
		this.proxyHost = proxyHost;
	}

	public void setProxyPort(String proxyPort)
	{
		this.proxyPort = proxyPort;
	}

	public void setProxyUserName(String proxyUserName)
	{
		this.proxyUserName = proxyUserName;
	}

	public void setProxyPassword(String proxyPassword)
	{
		this.proxyPassword = proxyPassword;
	}

	public HashSet getAA()
	{
		return AA;
	}

	public void addToAgentsAssigned(String agentID)
	{
		AA.add(agentID);
	}

	public void deleteFromAgentsAssigned(String agentID)
	{
		AA.remove(agentID);
	}

	public void addToAgentsReporting(String agentID)
	{
		// The check keeps the list free of duplicates, so the single Vector.remove in
		// removeFromAgentsReportingList fully removes an agent.
		if (!agentsReporting.contains(agentID))
			agentsReporting.add(agentID);
	}

	public boolean removeFromAgentsReportingList(String agentID)
	{
		return agentsReporting.remove(agentID);
	}

	/**
	 * Whether any single id of the agent id ("ip:nick", or an IPv6 id) is assigned to this
	 * manager, ignoring case.
	 */
	public boolean isThisAgentAssignedToMe(String agentID)
	{
		return isThisAgentAssignedToMe(agentID, false, null);
	}

	/**
	 * With the ip/name check on, an id is also taken as assigned when the ip it maps to in
	 * nickIpMap is assigned.
	 */
	public boolean isThisAgentAssignedToMe(String agentID, boolean ipNameCheck, Hashtable nickIpMap)
	{
		if (agentID == null)
			return false;
		StringTokenizer st;
		// IPv6 ids contain ':' inside the address, so the identifier's length is cut from the
		// front and the rest is split on ipV6Sep instead.
		if (agentID.indexOf(EgInstallInfo.ipV6Identifier) >= 0)
			st = new StringTokenizer(agentID.substring(EgInstallInfo.ipV6Identifier.length()), EgInstallInfo.ipV6Sep);
		else
			st = new StringTokenizer(agentID, ":");
		while (st.hasMoreTokens())
		{
			String id = st.nextToken();
			if (isAssigned(id))
				return true;
			if (ipNameCheck && nickIpMap != null)
			{
				String ip = (String) nickIpMap.get(id);
				if (ip != null && isAssigned(ip))
					return true;
			}
		}
		return false;
	}

	private boolean isAssigned(String id)
	{
		Iterator it = AA.iterator();
		while (it.hasNext())
		{
			String assigned = (String) it.next();
			// This is a linear scan rather than HashSet.contains because the match must ignore
			// case. Null entries are skipped.
			if (assigned != null && assigned.equalsIgnoreCase(id))
				return true;
		}
		return false;
	}
}
