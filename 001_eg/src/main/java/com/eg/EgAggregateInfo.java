package com.eg;

import java.util.Vector;

/**
 * <code>EgAggregateInfo</code> reads eg_aggregate.ini, the manager's settings of the
 * aggregate components: the component types that are aggregates (section
 * AGGREGATE_TYPES) and the number of periods an aggregate test looks back (TIME_LAG).
 */
public class EgAggregateInfo {

	protected IniFile ini;

	public EgAggregateInfo() {
		this("agent");
	}

	public EgAggregateInfo(String who) {
		String dir = "manager".equals(who) ? EgConfigInfo.egMgrConfigDir : EgConfigInfo.egAgentConfigDir;
		ini = new IniFile(dir + "eg_aggregate.ini");
	}

	public Vector getAggregateTypes() {
		return ini.getVariables("AGGREGATE_TYPES", true);
	}

	public long getTimeLag() {
		try {
			return Long.parseLong(ini.getValue("SETTINGS", "TIME_LAG").trim());
		} catch (Exception e) {
			return 1;
		}
	}
}
