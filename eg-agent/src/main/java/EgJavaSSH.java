/*
 * Opens one SSH session per call, authenticating with the password and also with the agent's key
 * file when one is configured and exists. It then runs the command on an exec channel, reads
 * standard output until the stream ends, waits for the channel to close, and splits both buffers
 * into lines. Any failure is printed and yields null, and the channel and session are disconnected
 * on every path.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Properties;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

/**
 * Runs a command on a remote host over SSH for the agentless tests.
 * executeCommand returns a two-element list: the standard output lines at
 * index 0 and the error lines at index 1, or null when the command could not be run.
 */
public class EgJavaSSH {
	private String host = null;
	private int port = 22;
	private String user = null;
	private String password = null;

	public EgJavaSSH(String host, int port, String user, String password) {
		this.host = host;
		this.port = port;
		this.user = user;
		this.password = password;
	}

	public ArrayList executeCommand(String command) {
		Session session = null;
		ChannelExec channel = null;
		try {
			JSch jsch = new JSch();
			// Host keys come from the user's known_hosts. With StrictHostKeyChecking set to "yes",
			// an unknown or changed host key makes connect throw, so the call returns null.
			jsch.setKnownHosts(System.getProperty("user.home") + File.separator + ".ssh" + File.separator + "known_hosts");
			String keyFile = EgMainAgent.Ssh_key_file_location;
			// A null, "none" or missing key file skips the key, and the password is still offered.
			if (keyFile != null && !keyFile.equalsIgnoreCase("none") && new File(keyFile).exists()) {
				jsch.addIdentity(keyFile);
			}
			session = jsch.getSession(user, host, port);
			session.setPassword(password);
			Properties config = new Properties();
			config.put("StrictHostKeyChecking", "yes");
			session.setConfig(config);
			session.connect();

			channel = (ChannelExec) session.openChannel("exec");
			channel.setPty(false);
			channel.setCommand(command);
			ByteArrayOutputStream errStream = new ByteArrayOutputStream();
			channel.setErrStream(errStream);
			InputStream in = channel.getInputStream();
			channel.connect();

			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int read;
			// Read ends at end of stream (-1); a zero-length read also stops the loop.
			while ((read = in.read(buffer, 0, buffer.length)) > 0) {
				outStream.write(buffer, 0, read);
			}
			// The error stream is filled by the channel as it runs, so waiting for the close lets
			// its last bytes arrive before it is converted.
			while (!channel.isClosed()) {
				Thread.sleep(50);
			}

			ArrayList result = new ArrayList();
			// toString decodes the bytes with the platform's default charset.
			result.add(toLines(outStream.toString()));
			result.add(toLines(errStream.toString()));
			return result;
		} catch (Exception e) {
			System.out.println("[EgJavaSSH] Failed to execute " + command + " on " + host + ":" + port + " : " + e);
			return null;
		} finally {
			if (channel != null)
				channel.disconnect();
			if (session != null)
				session.disconnect();
		}
	}

	/**
	 * Splits at \n, \r or \r\n. Empty text gives an empty list, and a trailing newline adds no
	 * empty line.
	 */
	private static ArrayList toLines(String text) throws Exception {
		ArrayList lines = new ArrayList();
		BufferedReader reader = new BufferedReader(new StringReader(text));
		String line;
		while ((line = reader.readLine()) != null) {
			lines.add(line);
		}
		return lines;
	}
}
