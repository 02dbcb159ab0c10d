import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Base of the TREX tests: runs a script of the TREX instance's python support directory
 * (parameter trex_dir) with the python given by the parameter python, passing the host and
 * port of the TREX web server, and returns what it writes.
 */
public class TrexBase extends GenericTest {

	/**
	 * -5.0 is the value sent when a measure could not be obtained.
	 */
	protected static final Double NaDbl = new Double(-5.0);
	protected String trexDir;
	protected String python;
	protected long scriptTimeout = 60000;

	public TrexBase(String[] args) {
		super(args);
		trexDir = getValueForParam("trex_dir");
		python = getValueForParam("python");
		if (trexDir == null || trexDir.trim().length() == 0)
			trexDir = ".";
		if (python == null || python.trim().length() == 0 || python.equalsIgnoreCase("none"))
			python = "python";
		// The timeout parameter is in seconds, e.g. "30" gives 30000 ms. A value that does not
		// parse keeps 60000.
		String timeout = getValueForParam("timeout");
		try {
			if (timeout != null)
				scriptTimeout = Long.parseLong(timeout.trim()) * 1000;
		} catch (NumberFormatException e) {
		}
	}

	/**
	 * Runs the script; returns the lines it wrote to its output (element 0) and error output
	 * (element 1), or null when it could not be run or did not end in time.
	 */
	public ArrayList execScript(String script) {
		File scriptFile = new File(trexDir, script);
		try {
			// The script gets the target host and port as its two arguments and runs with trex_dir
			// as its working directory.
			ProcessBuilder pb = new ProcessBuilder(new String[] { python, scriptFile.getPath(), targetHost, portNo });
			pb.directory(new File(trexDir));
			Process p = pb.start();
			// Closing standard input gives the script end of file if it tries to read.
			p.getOutputStream().close();
			ArrayList out = new ArrayList();
			ArrayList err = new ArrayList();
			// Both streams are drained on their own threads so a script that fills one pipe cannot
			// stall while the other is being read.
			Thread errReader = readLines(p.getErrorStream(), err);
			Thread outReader = readLines(p.getInputStream(), out);
			// Only the output reader is bounded by scriptTimeout. The error reader then gets one
			// more second.
			outReader.join(scriptTimeout);
			errReader.join(1000);
			if (outReader.isAlive()) {
				p.destroy();
				printOut("Script " + scriptFile + " did not end in " + scriptTimeout + " ms");
				logToErrorFile("ERROR", entity, "Script " + scriptFile + " did not end in " + scriptTimeout + " ms");
				return null;
			}
			p.waitFor();
			ArrayList result = new ArrayList();
			result.add(out);
			result.add(err);
			return result;
		} catch (Exception e) {
			printOut("Exception while running " + scriptFile + " : " + e.toString());
			logToErrorFile("ERROR", entity, "Exception while running " + scriptFile + " : " + e.toString());
			return null;
		}
	}

	/**
	 * Reader threads are daemons so a stuck stream never keeps the JVM alive. A read error ends
	 * the thread and keeps the lines read so far.
	 */
	private static Thread readLines(final java.io.InputStream in, final ArrayList lines) {
		Thread t = new Thread() {
			public void run() {
				try {
					BufferedReader r = new BufferedReader(new InputStreamReader(in));
					String line;
					while ((line = r.readLine()) != null) {
						synchronized (lines) {
							lines.add(line);
						}
					}
					r.close();
				} catch (Exception e) {
				}
			}
		};
		t.setDaemon(true);
		t.start();
		return t;
	}

	public void printOut(String str) {
		System.out.println(" >> " + reportingName + " : " + entity + " : " + str);
	}

	/**
	 * True when the script wrote nothing or failed with a python error.
	 */
	public boolean errorInOutput(ArrayList output, String script) {
		if (output == null || output.isEmpty()) {
			printOut("Script " + script + " wrote no output");
			return true;
		}
		for (int i = 0; i < output.size(); i++) {
			String line = (String) output.get(i);
			// && binds tighter than ||. A Traceback line always counts, but an "Error:" line
			// counts only when it lacks "Response-", so HTTP response lines are not taken as
			// script failures.
			if (line.startsWith("Traceback") || line.indexOf("Error:") > -1 && line.indexOf("Response-") < 0) {
				printOut("Script " + script + " failed : " + line);
				logToErrorFile("ERROR", entity, "Script " + script + " failed : " + line);
				return true;
			}
		}
		return false;
	}
}
