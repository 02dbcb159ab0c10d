package com.eg;

import java.math.BigDecimal;

/**
 * <code>EgDbInfo</code> reads eg_db.ini, which names the manager's table of each test
 * (section TEST_TABLES, "test=table"), and formats measure values the way they are stored.
 */
public class EgDbInfo {

	/** In a data line (host, port, site, info, measurement host, date, values...) the index of the first value */
	public static int measurementFieldStartIndex = 6;

	private IniFile ini;

	public EgDbInfo(String who) {
		ini = new IniFile(new EgConfigInfo(who).getDbFile(who));
	}

	public String getTableForTest(String test) {
		String table = ini.getValue("TEST_TABLES", test);
		// A missing or blank entry falls back to the test name itself, so a test with no
		// TEST_TABLES line is stored in a table of its own name.
		return (table == null || table.trim().length() == 0) ? test : table.trim();
	}

	/** Returns the number in plain notation without trailing zeros, or "" when it is not a number. */
	public static String formatValue(String value) {
		try {
			double d = Double.parseDouble(value.trim());
			// Double.parseDouble accepts "NaN" and "Infinity", so they are rejected here rather
			// than being formatted.
			if (Double.isNaN(d) || Double.isInfinite(d)) {
				return "";
			}
			// "12.500" gives "12.5". "100" gives "100": stripTrailingZeros yields 1E+2, and
			// toPlainString writes it back out in full.
			return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
		} catch (Exception e) {
			return "";
		}
	}
}
