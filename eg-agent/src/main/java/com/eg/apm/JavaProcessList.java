package com.eg.apm;

import java.util.HashMap;

/**
 * Processes by process ID.
 */
public class JavaProcessList {

	private final HashMap<String, Process> processes = new HashMap<String, Process>();

	public HashMap<String, Process> getProcesses() {
		return processes;
	}

	/**
	 * @return true, when the process with the given ID and start time is in the list (a process ID
	 *         reused by a new process is not).
	 */
	public boolean isAlreadyDiscovered(String pid, long uptime) {
		// Only a JavaProcess entry counts. A missing ID, or another kind of Process stored under
		// the ID, gives false even when the start times would match.
		Process process = processes.get(pid);
		return process instanceof JavaProcess && ((JavaProcess) process).getUptime() == uptime;
	}

	@Override
	public String toString() {
		return processes.toString();
	}
}
