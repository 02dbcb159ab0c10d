package com.eg;

/**
 * Small conversions shared by the tests.
 */
public class EgUtils
{
	private static final String[] MEMORY_UNITS = { "B", "KB", "MB", "GB", "TB", "PB" };

	/**
	 * Converts a memory size given in srcUnit (B, KB, MB, GB, TB or PB, 1024 apart)
	 * to targetUnit and returns it as text, or null when a unit is not known.
	 */
	public static String convertMemoryValues(String inputData, String srcUnit, String targetUnit)
	{
		int src = unitIndex(srcUnit);
		int dest = unitIndex(targetUnit);
		if (src < 0 || dest < 0)
			return null;
		double value = Double.parseDouble(inputData.trim());
		// Each step between units is a factor of 1024. For example, 1.5 from MB to KB has src 2
		// and dest 1, which gives 1.5 * 1024 = 1536.0.
		value = value * Math.pow(1024, src - dest);
		return Double.toString(value);
	}

	private static int unitIndex(String unit)
	{
		if (unit == null)
			return -1;
		for (int i = 0; i < MEMORY_UNITS.length; i++) {
			// Unit names match regardless of case and surrounding spaces.
			if (MEMORY_UNITS[i].equalsIgnoreCase(unit.trim()))
				return i;
		}
		return -1;
	}
}
