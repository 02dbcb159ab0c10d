import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Reads the processes of the database host for OraSesResourceTest, over ssh or rexec. The
 * getActualResultsOn* methods return one String a process, "pid ppid cpu mem command", where cpu
 * is the process's CPU percentage and mem its memory percentage (on HP-UX its size in KB), or
 * null when ps could not be run.
 */
public class OraResourceGeneric {

	private RemoteCmdHelper helper = null;

	public OraResourceGeneric(String connectionType, String host, int port, String user, String password) {
		helper = new RemoteCmdHelper(connectionType, host, port, user, password);
	}

	public ArrayList getActualResultsOnLinux() {
		return getProcesses("ps -eo pid,ppid,pcpu,pmem,comm");
	}

	public ArrayList getActualResultsOnSolaris() {
		return getProcesses("/usr/bin/ps -eo pid,ppid,pcpu,pmem,comm");
	}

	public ArrayList getActualResultsOnAix() {
		return getProcesses("ps -eo pid,ppid,pcpu,pmem,comm");
	}

	public ArrayList getActualResultsOnHPUnix() {
		// Setting UNIX95 for this one command lets HP-UX ps accept the -o column list. There vsz
		// takes the place of pmem, so the fourth field is a size in KB, not a percentage.
		return getProcesses("UNIX95= ps -eo pid,ppid,pcpu,vsz,comm");
	}

	/**
	 * Physical memory of the HP-UX host in MB, from machinfo ("Memory: 4096 MB" or
	 * "Memory = 4096 MB"); -1 when it cannot be read.
	 */
	public int findRamSizeOnHpux() {
		ArrayList lines = helper.execCommand("/usr/contrib/bin/machinfo");
		if (lines == null) {
			return -1;
		}
		for (int i = 0; i < lines.size(); i++) {
			String line = ((String) lines.get(i)).trim();
			if (line.startsWith("Memory")) {
				// The delimiters cover both "Memory: 4096 MB" and "Memory = 4096 MB", so the first
				// token is the number. A line with nothing after Memory makes nextToken throw,
				// which gives -1.
				StringTokenizer st = new StringTokenizer(line.substring("Memory".length()), " :=");
				try {
					return (int) Double.parseDouble(st.nextToken());
				} catch (Exception e) {
					return -1;
				}
			}
		}
		return -1;
	}

	/**
	 * Page size of the HP-UX host in bytes, from getconf; -1 when it cannot be read.
	 */
	public int findPageSizeOnHpux() {
		ArrayList lines = helper.execCommand("getconf PAGE_SIZE");
		if (lines == null) {
			return -1;
		}
		for (int i = 0; i < lines.size(); i++) {
			try {
				// The first line that parses as an integer wins; any other lines are skipped.
				return Integer.parseInt(((String) lines.get(i)).trim());
			} catch (Exception e) {
			}
		}
		return -1;
	}

	/**
	 * Runs ps and keeps the lines that start with a process id, with their fields joined by single
	 * spaces.
	 */
	private ArrayList getProcesses(String command) {
		ArrayList lines = helper.execCommand(command);
		if (lines == null) {
			return null;
		}
		ArrayList processes = new ArrayList();
		for (int i = 0; i < lines.size(); i++) {
			StringTokenizer st = new StringTokenizer((String) lines.get(i));
			// Lines with fewer than five fields, such as blank ones, are dropped.
			if (st.countTokens() < 5) {
				continue;
			}
			String pid = st.nextToken();
			// Drops the ps header line, whose first field is PID rather than a number.
			if (!pid.matches("\\d+")) {
				continue;
			}
			StringBuffer sb = new StringBuffer(pid);
			while (st.hasMoreTokens()) {
				sb.append(" ").append(st.nextToken());
			}
			processes.add(sb.toString());
		}
		return processes;
	}
}
