import com.egurkha.util.EgUtilities;

import java.util.ArrayList;

/**
 * Runs a command on the monitored host and returns the lines it printed: over SSH when the mode is
 * "ssh" (agentless monitoring), on this host when the mode is empty. Other modes (rexec) are not
 * supported and give null.
 */
public class ProcessGeneric {

	private final String mode;
	private final String host;
	private final int port;
	private final String user;
	private final String password;
	private final boolean useSudo;
	private final boolean logOutput;

	/**
	 * @param useSudo   true, to run the command through sudo.
	 * @param logOutput true, to print the command's output.
	 */
	public ProcessGeneric(String mode, String host, int port, String user, String password, boolean useSudo, boolean logOutput) {
		// A null mode becomes empty, so the command runs on this host instead of failing on
		// equalsIgnoreCase.
		this.mode = mode == null ? "" : mode;
		this.host = host;
		this.port = port;
		this.user = user;
		this.password = password;
		this.useSudo = useSudo;
		this.logOutput = logOutput;
	}

	/**
	 * @return the standard output lines of the command, or null when it could not be run.
	 */
	public ArrayList getLparstatValue(String command) {
		String cmd = useSudo ? "sudo " + command : command;
		ArrayList result;
		if (mode.equalsIgnoreCase("ssh")) {
			result = new EgJavaSSH(host, port, user, password).executeCommand(cmd);
		} else if (mode.length() == 0) {
			result = EgUtilities.createInstance().getExecOutputLines(cmd);
		} else {
			System.out.println("[ProcessGeneric] mode " + mode + " is not supported, " + command + " not run on " + host);
			return null;
		}
		// An empty result is treated like a run that failed.
		if (result == null || result.size() < 1) {
			return null;
		}
		// Only the first element of the result is used, and it must itself be an ArrayList of the
		// output lines; any further elements are dropped.
		ArrayList lines = (ArrayList) result.get(0);
		if (logOutput) {
			System.out.println("[ProcessGeneric] " + command + " on " + host + " : " + lines);
		}
		return lines;
	}
}
