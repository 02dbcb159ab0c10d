import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;

import com.eg.EgInstallInfo;

/**
 * <code>XCmdGeneric</code> runs a command on a Windows host that the agent monitors without
 * an agent of its own, and returns the output lines and the error lines. Remote execution
 * on another host is not supported: only the agent's own host runs the commands.
 */
public class XCmdGeneric {

	private String host;

	public XCmdGeneric(String host) {
		this.host = host;
	}

	/**
	 * Local means the name resolves to a loopback or the local address, or equals the local host
	 * name ignoring case. A name that cannot be resolved counts as remote.
	 */
	private boolean isLocal() {
		try {
			InetAddress a = InetAddress.getByName(host);
			return a.isLoopbackAddress() || a.equals(InetAddress.getLocalHost())
					|| host.equalsIgnoreCase(InetAddress.getLocalHost().getHostName());
		} catch (Exception e) {
			return false;
		}
	}

	/** @return a list of two lists: the output lines and the error lines */
	public ArrayList executeRemoteCommand(String command) {
		ArrayList out = new ArrayList();
		ArrayList err = new ArrayList();
		ArrayList result = new ArrayList();
		result.add(out);
		result.add(err);
		// A remote host gets one error line and no output; nothing is thrown.
		if (!isLocal()) {
			err.add("Remote command execution on " + host + " is not available");
			return result;
		}
		try {
			// The shell follows this JVM's OS, so the same command text runs under cmd.exe or
			// /bin/sh.
			boolean windows = System.getProperty("os.name").toLowerCase().startsWith("win");
			Process p = new ProcessBuilder(windows ? new String[] { "cmd.exe", "/c", command }
					: new String[] { "/bin/sh", "-c", command }).start();
			// Closing stdin makes a command that reads input see end of input instead of waiting.
			p.getOutputStream().close();
			read(p.getInputStream(), out);
			read(p.getErrorStream(), err);
			p.waitFor();
		} catch (Exception e) {
			// Failures, including a failed start, become an error line. Output lines read so far
			// are kept.
			err.add(e.toString());
		}
		return result;
	}

	private static void read(java.io.InputStream in, ArrayList lines) throws Exception {
		BufferedReader r = new BufferedReader(new InputStreamReader(in));
		String line;
		while ((line = r.readLine()) != null) {
			lines.add(line);
		}
		r.close();
	}

	public boolean checkForExeOnRemote(String exeName) {
		// True only for the local host with the file present under the install's lib directory.
		return isLocal() && new File(EgInstallInfo.getInstallDir() + "/lib/" + exeName).exists();
	}

	public boolean copyExeToRemote(String localFile, boolean overwrite) {
		// Copies nothing. It is true only when the host is local and localFile exists, whatever
		// overwrite is.
		return isLocal() && new File(localFile).exists();
	}
}
