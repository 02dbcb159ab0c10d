import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * CPU ticks of the processes of an AIX LPAR, measured with tprof over one second: runTprof returns
 * "tprof" -> (pid -> total ticks, as Double), read from the process summary of the profile
 * ("name pid tid total ..." lines).
 */
public class GetTprof {

	/**
	 * Profiles for one second. The cd makes tprof write sleep.prof in /tmp. tprof's own output is
	 * discarded, and only the profile is read.
	 */
	protected static final String TPROF_COMMAND = "cd /tmp && tprof -x sleep 1 >/dev/null 2>&1; cat /tmp/sleep.prof";

	public GetTprof() {
	}

	/**
	 * @return the standard output lines of the profiling command.
	 */
	protected ArrayList runCommand(String command) {
		ArrayList result = EgUtilities.createInstance().getExecOutputLines(command);
		// The first element holds the standard output lines; null when there are none.
		return result == null || result.size() < 1 ? null : (ArrayList) result.get(0);
	}

	public Hashtable runTprof() {
		Hashtable result = new Hashtable();
		Hashtable ticksByPid = new Hashtable();
		ArrayList lines = runCommand(TPROF_COMMAND);
		for (int i = 0; lines != null && i < lines.size(); i++) {
			StringTokenizer tokens = new StringTokenizer((String) lines.get(i));
			if (tokens.countTokens() < 4) {
				continue;
			}
			tokens.nextToken();
			String pid = tokens.nextToken();
			tokens.nextToken();
			String total = tokens.nextToken();
			try {
				// Parsed only to check that the second field is a pid.
				Long.parseLong(pid);
				double ticks = Double.parseDouble(total);
				Double previous = (Double) ticksByPid.get(pid);
				// There is one line per thread, so ticks are summed per pid: "java 123 456 10" and
				// "java 123 457 5" give 123 -> 15.0.
				ticksByPid.put(pid, Double.valueOf(ticks + (previous == null ? 0 : previous.doubleValue())));
			} catch (NumberFormatException e) {
				// a heading or summary line
			}
		}
		// Always present, and empty when the command gave nothing.
		result.put("tprof", ticksByPid);
		return result;
	}
}
