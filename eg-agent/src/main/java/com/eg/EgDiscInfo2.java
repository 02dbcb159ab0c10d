package com.eg;

import java.util.ArrayList;

/**
 * A plain reader of the discovery file (eg_discover.ini) without the caches of EgDiscInfo: each
 * server type section lists its servers, one "host:port" key a line.
 */
public class EgDiscInfo2 extends IniFile
{
	/**
	 * The path is fixed when the object is built. For example, whoami "agent" with no install
	 * directory configured reads /opt/egurkha/agent/config/eg_discover.ini.
	 */
	public EgDiscInfo2(String whoami)
	{
		super(EgInstallInfo.getInstallDir() + "/" + whoami + "/config/eg_discover.ini");
	}

	/**
	 * The servers of the type as "type:host:port"; the format line and unused ("#") entries are
	 * left out.
	 */
	public String[] getAllServersOfType(String type)
	{
		ArrayList list = new ArrayList();
		// A section that is missing gives null here, and the method then returns an empty array
		// rather than null.
		String[] vars = getVariables(type);
		if (vars != null)
			for (int i = 0; i < vars.length; i++)
			{
				// This is a prefix test, so any key that begins with "Format:name" is skipped as
				// well. A key "host1:8080" under type "Web_server" becomes
				// "Web_server:host1:8080".
				if (vars[i].startsWith("Format:name") || vars[i].startsWith("#"))
					continue;
				list.add(type + ":" + vars[i]);
			}
		return (String[]) list.toArray(new String[list.size()]);
	}
}
