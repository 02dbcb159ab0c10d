/*
 * Lists the host's Java processes, from the lines an external command prints or from ProcessInfo
 * inside this JVM, and keeps those whose executable passes the include matcher.
 * getDiscoveryProtocol picks the source for a mode; the constructor fixes command, matcher and
 * source for every getProcessList call.
 */
package com.eg.apm;

import com.eg.EgInstallInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the Java processes of the host whose executable matches the executable include patterns.
 */
class EgDiscoveryHelper {

	private static final String loggerDispStr = "[EgDiscoveryHelper]";

	private final String execCommand;
	private final ProcessPatternMatcher processPatternMatcher;
	private final DiscoveryProtocol protocol;

	EgDiscoveryHelper(String execCommand, ProcessPatternMatcher processPatternMatcher, DiscoveryProtocol protocol) {
		this.execCommand = execCommand;
		this.processPatternMatcher = processPatternMatcher;
		this.protocol = protocol;
	}

	/**
	 * JPH runs the agent's ProcessInfo program when the installation has it (lib/eg_agent.jar and
	 * jre/), else lists the processes from the agent's JVM.
	 */
	static DiscoveryProtocol getDiscoveryProtocol(DiscoveryMode mode) {
		if (mode == DiscoveryMode.JPH) {
			String installDir = EgInstallInfo.getInstallDir();
			// EXEC needs both the agent jar and the bundled JRE; if either is missing the JVM's
			// own listing is used.
			if (new File(installDir + "/lib/eg_agent.jar").isFile() && new File(installDir + "/jre/bin").isDirectory()) {
				return DiscoveryProtocol.EXEC;
			}
			return DiscoveryProtocol.IN_PROCESS;
		}
		// Any mode other than JPH gets null.
		return null;
	}

	ArrayList<Process> getProcessList() {
		ArrayList lines;
		if (protocol == DiscoveryProtocol.EXEC) {
			lines = APMUtils.executeCmd(execCommand, false);
		} else {
			lines = ProcessInfo.getProcessInfoLines("java");
		}
		ArrayList<Process> processes = new ArrayList<Process>();
		// No lines gives an empty list, never null.
		if (lines == null) {
			return processes;
		}
		for (int i = 0; i < lines.size(); i++) {
			JavaProcess javaProcess = new JavaProcess((String) lines.get(i));
			if (javaProcess.getExecutable() == null || javaProcess.getPid().equals("-1")) {
				continue;
			}
			// A null matcher includes every process.
			if (processPatternMatcher == null || processPatternMatcher.isMatched(javaProcess.getExecutable())) {
				processes.add(javaProcess);
			} else {
				APMDiscoveryLogger.discoveryLogger.trace("{} {} is not included : {}", loggerDispStr, javaProcess.getPid(), javaProcess.getExecutable());
			}
		}
		return processes;
	}
}
