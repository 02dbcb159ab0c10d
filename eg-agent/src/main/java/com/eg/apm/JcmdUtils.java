package com.eg.apm;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Asks a running JVM for its command line and system properties with jcmd (of the agent's JDK,
 * else the one on the PATH). On Unix jcmd must run as the user of the JVM: with "sudo" given, the
 * command is run through sudo unless the agent already runs as that user or as root.
 */
final class JcmdUtils {

	private static final String loggerDispStr = "[JcmdUtils]";

	private static final JcmdUtils instance = new JcmdUtils();

	private JcmdUtils() {
	}

	static JcmdUtils getInstance() {
		return instance;
	}

	private String getJcmd() {
		String javaHome = System.getProperty("java.home");
		String name = APMUtils.isWindows() ? "jcmd.exe" : "jcmd";
		if (javaHome != null) {
			// The jcmd beside the running JVM is preferred, and its full path goes through
			// wrapWithDoubleQuotes. When that file does not exist, the bare name is used and the
			// PATH decides which jcmd runs.
			File jcmd = new File(javaHome, "bin" + File.separator + name);
			if (jcmd.isFile()) {
				return APMUtils.wrapWithDoubleQuotes(jcmd.getPath());
			}
		}
		return name;
	}

	private String getPrefix(String sudo, String processUser) {
		if (sudo == null || sudo.length() == 0 || APMUtils.isWindows()) {
			return "";
		}
		String agentUser = System.getProperty("user.name");
		// No prefix is added when the agent already runs as root or as the process user. Example:
		// sudo "sudo" with user "app" gives "sudo -u app ". With no user it gives only "sudo ".
		if ("root".equals(agentUser) || (processUser != null && processUser.equals(agentUser))) {
			return "";
		}
		return processUser != null && processUser.length() > 0 ? sudo + " -u " + processUser + " " : sudo + " ";
	}

	private ArrayList run(String pid, String sudo, String processUser, String command) {
		String cmd = getPrefix(sudo, processUser) + getJcmd() + " " + pid + " " + command;
		return APMUtils.executeCmd(cmd, false);
	}

	/**
	 * @return the JVM's command line, else "".
	 */
	String getCommandLine(String pid, String sudo) {
		// No process user is passed here, so when a sudo prefix is added it is just "sudo "
		// without "-u".
		ArrayList lines = run(pid, sudo, null, "VM.command_line");
		if (lines != null) {
			for (int i = 0; i < lines.size(); i++) {
				String line = ((String) lines.get(i)).trim();
				if (line.startsWith("java_command:")) {
					return line.substring("java_command:".length()).trim();
				}
			}
		}
		return "";
	}

	/**
	 * @return the JVM's system properties as "name=value" lines, else null.
	 */
	ArrayList<String> getSystemProperties(String pid, String sudo, String processUser) {
		ArrayList lines = run(pid, sudo, processUser, "VM.system_properties");
		if (lines == null) {
			return null;
		}
		ArrayList<String> properties = new ArrayList<String>();
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.get(i);
			// Keeps lines that have '=' after the first character and do not start with '#', which
			// drops comment lines. An empty result gives null, the same as a failed command.
			if (line.indexOf('=') > 0 && !line.startsWith("#")) {
				properties.add(line);
			}
		}
		return properties.size() > 0 ? properties : null;
	}

	/**
	 * Kills the jcmd processes left behind by earlier discoveries (those whose command line
	 * targets a JVM with VM.command_line or VM.system_properties).
	 */
	void processJcmdLeftOvers(ArrayList jcmdProcesses, Hashtable pidWithCmdLines, EgDiscoveryUtils discoveryUtils) {
		ArrayList leftOvers = new ArrayList();
		for (int i = 0; i < jcmdProcesses.size(); i++) {
			JavaProcess process = (JavaProcess) jcmdProcesses.get(i);
			String command = process.getCommand();
			// Only jcmd processes running one of these two commands are killed. Other jcmd
			// processes are left alone.
			if (command != null && (command.indexOf("VM.command_line") > -1 || command.indexOf("VM.system_properties") > -1)) {
				leftOvers.add(process.getPid());
			}
		}
		if (leftOvers.size() > 0) {
			discoveryUtils.killProcess(leftOvers, loggerDispStr);
		}
	}
}
