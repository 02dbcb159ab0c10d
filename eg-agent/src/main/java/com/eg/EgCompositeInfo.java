package com.eg;

/**
 * <code>EgCompositeInfo</code> reads eg_composite.ini: the component type of each composite
 * test (section TESTS, "test=componentType") and the number of periods a composite test
 * looks back (SETTINGS, TIME_LAG).
 */
public class EgCompositeInfo {

	private IniFile ini;

	public EgCompositeInfo(String who) {
		// who is not used: this always reads the agent's copy under agent/config.
		ini = new IniFile(EgConfigInfo.egAgentConfigDir + EgConfigInfo.egCompositeConfigFile);
	}

	public String getComponentTypeForTest(String test) {
		return ini.getValue("TESTS", test);
	}

	public long getTimeLag() {
		try {
			// A missing or non-numeric TIME_LAG falls back to 1.
			return Long.parseLong(ini.getValue("SETTINGS", "TIME_LAG").trim());
		} catch (Exception e) {
			return 1;
		}
	}
}
