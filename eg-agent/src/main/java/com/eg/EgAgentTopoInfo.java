package com.eg;

import java.util.StringTokenizer;

/**
 * The agent's eg_topology.ini as far as web sites go: WEB_SITES gives each server
 * ("name:port") the comma separated web sites it hosts, AGGREGATE_SITES maps a web site to the
 * site its measures are aggregated under.
 */
public class EgAgentTopoInfo extends IniFile
{
	public EgAgentTopoInfo(String whoami)
	{
		// whoami names a folder under the install dir: "agent" reads
		// <install>/agent/config/eg_topology.ini.
		super(EgInstallInfo.getInstallDir() + "/" + whoami + "/config/eg_topology.ini");
	}

	/**
	 * The web sites of the server; null when it has none.
	 */
	public String[] getWebSitesForServer(String server)
	{
		String sites = getValue("WEB_SITES", server);
		if (sites == null || sites.trim().length() == 0)
			return null;
		// StringTokenizer skips empty fields, so "a, ,b" gives "a", "" and "b" after trimming, and
		// "a,,b" gives two sites.
		StringTokenizer st = new StringTokenizer(sites, ",");
		String[] list = new String[st.countTokens()];
		for (int i = 0; i < list.length; i++)
			list[i] = st.nextToken().trim();
		return list;
	}

	/**
	 * The site the web site is aggregated under; the web site itself when none is configured.
	 */
	public String getSiteForAggregateSite(String site)
	{
		String aggr = getValue("AGGREGATE_SITES", site);
		if (aggr == null || aggr.trim().length() == 0)
			return site;
		return aggr.trim();
	}
}
