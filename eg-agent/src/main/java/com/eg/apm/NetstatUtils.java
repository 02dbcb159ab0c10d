/*
 * getListenPorts runs one listing command, picks the regular expression that fits the platform and
 * tool, and adds each matching line to the map as a ProcessPort under its process ID. Lines that
 * do not match, such as headers, are skipped. A line that throws while being parsed is logged
 * without stopping the rest. A failed command gives an empty map, never null.
 */
package com.eg.apm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lists the TCP ports the processes of this host listen on, by process ID, with "netstat -tlnp"
 * (or "ss -tlnp" where netstat is missing) on Unix and "netstat -ano -p TCP" on Windows.
 */
final class NetstatUtils {

	private static final String loggerDispStr = "[NetstatUtils]";

	/** "tcp 0 0 0.0.0.0:8080 0.0.0.0:* LISTEN 1234/java" */
	private static final Pattern NETSTAT_UNIX = Pattern.compile("^tcp6?\\s+\\d+\\s+\\d+\\s+(\\S+):(\\d+)\\s+\\S+\\s+LISTEN\\s+(\\d+)/.*");
	/** "LISTEN 0 50 *:8080 *:* users:(("java",pid=1234,fd=5))" */
	private static final Pattern SS = Pattern.compile("^LISTEN\\s+\\d+\\s+\\d+\\s+(\\S+):(\\d+)\\s+\\S+\\s+users:\\(\\(.*");
	/**
	 * Several processes can share one socket in the users:((...)) list, so every pid= match is
	 * collected and each gets the same port and address.
	 */
	private static final Pattern SS_PID = Pattern.compile("pid=(\\d+)");
	/** "TCP 0.0.0.0:8080 0.0.0.0:0 LISTENING 1234" */
	private static final Pattern NETSTAT_WINDOWS = Pattern.compile("^TCP\\s+(\\S+):(\\d+)\\s+\\S+\\s+LISTENING\\s+(\\d+)$");

	private NetstatUtils() {
	}

	static HashMap<String, TreeSet<ProcessPort>> getListenPorts() {
		HashMap<String, TreeSet<ProcessPort>> result = new HashMap<String, TreeSet<ProcessPort>>();
		ArrayList lines;
		boolean useSS = false;
		if (APMUtils.isWindows()) {
			lines = APMUtils.executeCmd("netstat -ano -p TCP", false);
		} else if (ApmConfigManager.getInstance().isNetStatExistsOnLinux()) {
			lines = APMUtils.executeCmd("netstat -tlnp", false);
		} else {
			lines = APMUtils.executeCmd("ss -tlnp", false);
			useSS = true;
		}
		// executeCmd gave no output, so the map is returned empty.
		if (lines == null) {
			return result;
		}
		for (int i = 0; i < lines.size(); i++) {
			String line = ((String) lines.get(i)).trim();
			try {
				if (useSS) {
					Matcher matcher = SS.matcher(line);
					if (matcher.matches()) {
						Matcher pids = SS_PID.matcher(line);
						while (pids.find()) {
							add(result, pids.group(1), matcher.group(2), matcher.group(1));
						}
					}
				} else {
					Matcher matcher = (APMUtils.isWindows() ? NETSTAT_WINDOWS : NETSTAT_UNIX).matcher(line);
					if (matcher.matches()) {
						add(result, matcher.group(3), matcher.group(2), matcher.group(1));
					}
				}
			} catch (Exception e) {
				APMDiscoveryLogger.discoveryLogger.warn("{} Unable to parse {} : {}", loggerDispStr, line, e.getMessage());
			}
		}
		return result;
	}

	/**
	 * Creates the set for a process ID on its first port; with the TreeSet, ordering and which
	 * entries count as duplicates follow ProcessPort's comparison.
	 */
	private static void add(HashMap<String, TreeSet<ProcessPort>> result, String pid, String port, String address) {
		TreeSet<ProcessPort> ports = result.get(pid);
		if (ports == null) {
			ports = new TreeSet<ProcessPort>();
			result.put(pid, ports);
		}
		ports.add(new ProcessPort(Integer.parseInt(port), address));
	}
}
