import java.util.ArrayList;

import com.egurkha.util.EgUtilities;

/**
 * Finds the name of the Windows operating system the agent runs on, or, for an agentless
 * monitor, of the remote Windows host reached through its NetBIOS name.
 */
public class WindowsOsHelper {
	private static final String VER_COMMAND = "cmd /c ver";

	private String nbtName = null;
	private String reportingName = null;
	private boolean meAgentless = false;

	public WindowsOsHelper(String reportingName, boolean meAgentless) {
		this(null, reportingName, meAgentless);
	}

	public WindowsOsHelper(String nbtName, String reportingName, boolean meAgentless) {
		this.nbtName = nbtName;
		this.reportingName = reportingName;
		this.meAgentless = meAgentless;
	}

	/**
	 * Returns the first line of the "ver" command's output, such as
	 * "Microsoft Windows [Version 10.0.17763.1]", or null when it could not be run.
	 */
	public String setOs() {
		ArrayList output = null;
		try {
			// The command runs remotely only when the monitor is agentless and a NetBIOS name was
			// given; otherwise the agent's own host is asked.
			if (meAgentless && nbtName != null) {
				output = new XCmdGeneric(nbtName).executeRemoteCommand(VER_COMMAND);
			} else {
				output = EgUtilities.createInstance().getExecOutputLines(VER_COMMAND);
			}
		} catch (Exception e) {
			System.out.println("[WindowsOsHelper] " + reportingName + " : failed to get the OS name : " + e);
			return null;
		}
		// The first element must be the list of output lines, as in XCmdGeneric's [output, errors]
		// pair. Any other shape gives null.
		if (output == null || output.size() == 0 || !(output.get(0) instanceof ArrayList))
			return null;
		ArrayList lines = (ArrayList) output.get(0);
		// Blank lines are skipped, so leading empty output lines do not hide the version line.
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.get(i);
			if (line != null && line.trim().length() > 0)
				return line.trim();
		}
		return null;
	}
}
