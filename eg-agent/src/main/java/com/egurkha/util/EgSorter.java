package com.egurkha.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * <code>EgSorter</code> sorts rows (each a list of columns) on one column, the columns
 * counted from 1.
 */
public class EgSorter {

	private List rows;
	private int numColumns;

	public EgSorter(List rows, int numColumns) {
		this.rows = rows;
		this.numColumns = numColumns;
	}

	/**
	 * @param column	column to sort on, from 1
	 * @param type		"Double", "Integer", "Long" compare as numbers, any other as text
	 * @param order		"asc" or "desc"
	 * @return a new list with the rows in that order
	 */
	public List sort(int column, final String type, String order) {
		// The given list is left as it is; only the copy is sorted.
		ArrayList sorted = new ArrayList(rows);
		final int col = column - 1;
		final boolean numeric = "Double".equalsIgnoreCase(type) || "Integer".equalsIgnoreCase(type)
				|| "Long".equalsIgnoreCase(type);
		Comparator cmp = new Comparator() {
			public int compare(Object a, Object b) {
				// A column outside a row's range throws IndexOutOfBoundsException.
				Object x = ((List) a).get(col);
				Object y = ((List) b).get(col);
				if (numeric) {
					// Values that do not parse count as negative infinity, so they come first in
					// "asc" and last in "desc".
					return Double.compare(toDouble(x), toDouble(y));
				}
				// Case-sensitive, and null is compared as "null".
				return String.valueOf(x).compareTo(String.valueOf(y));
			}
		};
		if ("desc".equalsIgnoreCase(order)) {
			// Collections.sort is stable, so rows with equal values keep their input order either
			// way.
			cmp = Collections.reverseOrder(cmp);
		}
		Collections.sort(sorted, cmp);
		return sorted;
	}

	private static double toDouble(Object o) {
		if (o instanceof Number) {
			return ((Number) o).doubleValue();
		}
		try {
			return Double.parseDouble(String.valueOf(o).trim());
		} catch (Exception e) {
			return Double.NEGATIVE_INFINITY;
		}
	}
}
