package com.egurkha.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

import com.eg.EgThresholdInfo;

/**
 * <code>EgUtilities</code> runs commands on the agent's host and returns their output
 * lines, and matches descriptors against the wildcard patterns of the configuration.
 */
public class EgUtilities {

	private static EgUtilities instance = null;

	public static synchronized EgUtilities createInstance() {
		if (instance == null) {
			instance = new EgUtilities();
		}
		return instance;
	}

	/** An instance of its own, not shared with other callers. */
	public static EgUtilities createInstance(boolean own) {
		return new EgUtilities();
	}

	public static String getOSName() {
		return System.getProperty("os.name");
	}

	private static boolean isWindows() {
		return getOSName().toLowerCase().startsWith("win");
	}

	/** Reverses the |name| tokens that descriptors in the settings use for special characters. */
	public static String decodeSecurityChar(String str) {
		return EgThresholdInfo.decodeSecurityChar(str);
	}

	public static boolean isMatch(String str, String pattern) {
		return isMatch(str, pattern, false);
	}

	/**
	 * Matches str, ignoring case, against a comma-separated list of patterns in which '*'
	 * stands for any characters. With any set, a pattern may match anywhere in str.
	 */
	public static boolean isMatch(String str, String pattern, boolean any) {
		if (str == null || pattern == null) {
			return false;
		}
		StringTokenizer st = new StringTokenizer(pattern, ",");
		while (st.hasMoreTokens()) {
			String p = st.nextToken().trim();
			if (p.length() == 0) {
				continue;
			}
			StringBuffer regex = new StringBuffer();
			if (any) {
				regex.append(".*");
			}
			StringTokenizer parts = new StringTokenizer(p, "*", true);
			while (parts.hasMoreTokens()) {
				String part = parts.nextToken();
				regex.append(part.equals("*") ? ".*" : java.util.regex.Pattern.quote(part));
			}
			if (any) {
				regex.append(".*");
			}
			if (java.util.regex.Pattern.compile(regex.toString(), java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.DOTALL)
					.matcher(str).matches()) {
				return true;
			}
		}
		return false;
	}

	private static String[] shell(String command) {
		if (isWindows()) {
			return new String[] { "cmd.exe", "/c", command };
		}
		return new String[] { "/bin/sh", "-c", command };
	}

	/** Runs the command and returns its output lines, with the error lines after them. */
	private ArrayList run(String[] cmd, String[] envp, long timeoutMillis, String encoding) {
		ArrayList both = runSeparately(cmd, envp, timeoutMillis, encoding, null);
		ArrayList lines = new ArrayList((ArrayList) both.get(0));
		lines.addAll((ArrayList) both.get(1));
		return lines;
	}

	private static Thread reader(final java.io.InputStream stream, final String charset, final ArrayList out) {
		Thread t = new Thread() {
			public void run() {
				try {
					BufferedReader in = charset == null ? new BufferedReader(new InputStreamReader(stream))
							: new BufferedReader(new InputStreamReader(stream, charset));
					String line;
					while ((line = in.readLine()) != null) {
						synchronized (out) {
							out.add(line);
						}
					}
					in.close();
				} catch (Exception e) {
				}
			}
		};
		t.start();
		return t;
	}

	/**
	 * Runs the command, writing input (when given) to it, and returns a list of two lists:
	 * the output lines and the error lines. A command still running after timeoutMillis
	 * (when above 0) is ended.
	 */
	private ArrayList runSeparately(String[] cmd, String[] envp, long timeoutMillis, String encoding, String input) {
		ArrayList out = new ArrayList();
		ArrayList err = new ArrayList();
		try {
			ProcessBuilder pb = new ProcessBuilder(cmd);
			if (envp != null) {
				for (int i = 0; i < envp.length; i++) {
					int eq = envp[i].indexOf('=');
					if (eq > 0) {
						pb.environment().put(envp[i].substring(0, eq), envp[i].substring(eq + 1));
					}
				}
			}
			Process p = pb.start();
			String cs = (encoding == null || encoding.length() == 0) ? null : encoding;
			Thread t1 = reader(p.getInputStream(), cs, out);
			Thread t2 = reader(p.getErrorStream(), cs, err);
			if (input != null) {
				p.getOutputStream().write(input.getBytes());
			}
			p.getOutputStream().close();
			if (timeoutMillis > 0) {
				if (!p.waitFor(timeoutMillis, TimeUnit.MILLISECONDS)) {
					p.destroyForcibly();
				}
			} else {
				p.waitFor();
			}
			t1.join(1000);
			t2.join(1000);
		} catch (Exception e) {
			err.add(e.toString());
		}
		ArrayList result = new ArrayList();
		synchronized (out) {
			result.add(new ArrayList(out));
		}
		synchronized (err) {
			result.add(new ArrayList(err));
		}
		return result;
	}

	/** The exec forms return a list of two lists: the output lines and the error lines. */
	public ArrayList getExecOutputLines(String command) {
		return runSeparately(shell(command), null, 0, null, null);
	}

	/** Runs the program with its arguments as given, without a shell. */
	public ArrayList getExecOutputLines(String[] command) {
		return runSeparately(command, null, 0, null, null);
	}

	public ArrayList getExecOutputLines(String command, String encoding) {
		return runSeparately(shell(command), null, 0, encoding, null);
	}

	public ArrayList getExecOutputLines(String command, int timeoutSecs, String display, boolean utf16) {
		return runSeparately(shell(command), null, timeoutSecs * 1000L, utf16 ? "UTF-16" : null, null);
	}

	public ArrayList getExecOutputLines(String command, long timeoutSecs, String display, String encoding) {
		return runSeparately(shell(command), null, timeoutSecs * 1000L, encoding, null);
	}

	public ArrayList getExecOutputLines(String command, long timeoutSecs, String display, boolean utf16) {
		return runSeparately(shell(command), null, timeoutSecs * 1000L, utf16 ? "UTF-16" : null, null);
	}

	public ArrayList getExecOutputLinesForUnix(String command, String[] envp) {
		return runSeparately(shell(command), envp, 0, null, null);
	}

	public ArrayList getExecOutputLinesForPSCommand(String script) {
		return runSeparately(new String[] { "powershell.exe", "-ExecutionPolicy", "Bypass", "-File", script }, null, 0, null, null);
	}

	public ArrayList getCommandOutputLines(String command) {
		return getCommandOutputLines(command, false);
	}

	/** Runs the command through the shell and returns its output and error lines. */
	public ArrayList getCommandOutputLines(String command, boolean shellCommand) {
		return run(shell(command), null, 0, null);
	}

	/** Runs the command and returns a list of two lists, the output lines and the error lines. */
	public ArrayList getCommandOutputLines(String command, boolean runImmediately, boolean separateErrors, boolean waitFor) {
		return runSeparately(shell(command), null, 0, null, null);
	}

	/** Runs the command with input written to it; returns the output lines and the error lines. */
	public ArrayList getExecOutputLines(String command, long timeoutSecs, String input, int flags) {
		return runSeparately(shell(command), null, timeoutSecs * 1000L, null, input);
	}

	/** Ends the processes whose ids are in the list. */
	public void killProcesses(ArrayList processes) {
		for (int i = 0; i < processes.size(); i++) {
			String pid = String.valueOf(processes.get(i)).trim();
			run(shell(isWindows() ? "taskkill /F /PID " + pid : "kill -9 " + pid), null, 0, null);
		}
	}
}
