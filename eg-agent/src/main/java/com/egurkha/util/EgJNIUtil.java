/*
 * Lists the instances of a performance object by running typeperf -qx, against another machine
 * when one is given, and keeping the text inside the first parentheses of each output line; on a
 * non-Windows OS it returns an empty array.
 */
package com.egurkha.util;

/**
 * <code>EgJNIUtil</code> lists the instances of a Windows performance object. The counters
 * exist on Windows only: elsewhere no instance is found.
 */
public class EgJNIUtil {

	public static String[] discoverInstances(String object, boolean refresh) {
		return discoverPdhInstances(object, null);
	}

	public static String[] discoverPdhInstances(String object, String machine) {
		if (!EgUtilities.getOSName().toLowerCase().startsWith("win")) {
			return new String[0];
		}
		java.util.ArrayList lines = (java.util.ArrayList) EgUtilities.createInstance().getExecOutputLines(
				"typeperf -qx \"" + object + "\"" + (machine == null ? "" : " -s " + machine)).get(0);
		java.util.ArrayList instances = new java.util.ArrayList();
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.get(i);
			int open = line.indexOf('(');
			int close = line.indexOf(')', open + 1);
			// open > 0 skips lines with no '(' or starting with one; each instance is kept once,
			// in first-seen order.
			if (open > 0 && close > open && !instances.contains(line.substring(open + 1, close))) {
				instances.add(line.substring(open + 1, close));
			}
		}
		return (String[]) instances.toArray(new String[0]);
	}
}
