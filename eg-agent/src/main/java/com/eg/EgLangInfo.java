package com.eg;

/**
 * <code>EgLangInfo</code> reads numbers and command output in the language of the agent's
 * host. eg_lang.ini maps, per command (section), an English key to the text that the
 * command prints in the host's language.
 */
public class EgLangInfo {

	/** Parses a number written with '.' or ',' as decimal separator; -5 when it is not one. */
	public static double getDoubleValue(String value) {
		if (value == null) {
			return -5.0;
		}
		String v = value.trim();
		// A lone comma is the decimal mark, so "3,5" gives 3.5. Otherwise the later of the two
		// marks is decimal: "1.234,5" and "1,234.5" both give 1234.5.
		if (v.indexOf(',') >= 0 && v.indexOf('.') < 0) {
			v = v.replace(',', '.');
		} else if (v.lastIndexOf(',') > v.lastIndexOf('.')) {
			v = v.replace(".", "").replace(',', '.');
		} else {
			v = v.replace(",", "");
		}
		try {
			// Text that is still not a number, such as "1.234.567", ends here and returns -5.
			return Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return -5.0;
		}
	}

	/** The text that the command prints for key in the host's language; key itself when none is set. */
	public static String getAgentCommandSearch(String command, String key) {
		// The ini file is opened again on every call; nothing is cached.
		IniFile ini = new IniFile(EgConfigInfo.egAgentConfigDir + "eg_lang.ini");
		String v = ini.getValue(command, key);
		return (v == null || v.length() == 0) ? key : v;
	}
}
