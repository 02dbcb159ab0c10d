package com.eg;

import java.util.ArrayList;

/**
 * eg_services.ini of the manager (or agent) config directory: the manager's miscellaneous
 * settings (MISC_ARGS), the server types monitored passively (PASSIVE_SERVERS) and the super
 * managers allowed to configure this manager (SUPER_MANAGERS).
 */
public class EgServicesInfo extends IniFile
{
	public EgServicesInfo(String whoami)
	{
		// whoami names the directory under the install dir that holds config, so the path is
		// <install dir>/<whoami>/config/eg_services.ini.
		super(EgInstallInfo.getInstallDir() + "/" + whoami + "/config/eg_services.ini");
	}

	/**
	 * The server types listed under PASSIVE_SERVERS; null when none are listed.
	 */
	public ArrayList getPassiveServers()
	{
		String[] types = getVariables("PASSIVE_SERVERS");
		if (types == null || types.length == 0)
			return null;
		ArrayList list = new ArrayList();
		for (int i = 0; i < types.length; i++)
			list.add(types[i]);
		return list;
	}

	/**
	 * SUPER_MANAGERS entries. Gives an empty list, never null, when none are listed;
	 * getPassiveServers gives null in that case instead.
	 */
	public ArrayList getSuperManagerIPs()
	{
		ArrayList list = new ArrayList();
		String[] ips = getVariables("SUPER_MANAGERS");
		if (ips != null)
			for (int i = 0; i < ips.length; i++)
				list.add(ips[i]);
		return list;
	}

	/**
	 * MISC_ARGS AutoIpNameSync: yes/true when the several ids of one host (ip, name, nick) are to
	 * be handled together.
	 */
	public boolean autoIpNameCheck()
	{
		String val = getValue("MISC_ARGS", "AutoIpNameSync");
		// Trimmed and compared ignoring case. A missing value, or any other value such as "1" or
		// "on", gives false.
		return val != null && (val.trim().equalsIgnoreCase("yes") || val.trim().equalsIgnoreCase("true"));
	}

	/**
	 * MISC_ARGS DiscoverComponentCase: Lower, Upper or As-is; null when not set.
	 */
	public String getDiscoverComponentCase()
	{
		String val = getValue("MISC_ARGS", "DiscoverComponentCase");
		if (val == null || val.trim().length() == 0)
			return null;
		return val.trim();
	}
}
