import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

/**
 * Runs a shell command on the target host for the agentless tests, over ssh (EgJavaSSH) or rexec.
 * execCommand returns the command's standard output, one String a line, or null when the command
 * could not be run. With high security on, rexec is not used, since it sends the password in
 * clear text.
 */
public class RemoteCmdHelper {

	/**
	 * 512 is the standard rexec port. The port field is used only for ssh.
	 */
	private static final int REXEC_PORT = 512;
	/**
	 * Serves as both the connect timeout and the read timeout, so each blocking read waits at most
	 * 60 seconds.
	 */
	private static final int TIMEOUT_MS = 60000;

	private String type = "ssh";
	private String host = null;
	private int port = 22;
	private String user = null;
	private String password = null;
	private boolean highSecure = false;

	public RemoteCmdHelper(String type, String host, int port, String user, String password) {
		this.type = type;
		this.host = host;
		this.port = port;
		this.user = user;
		this.password = password;
	}

	public RemoteCmdHelper(String type, String host, int port, String user, String password, boolean highSecure) {
		this(type, host, port, user, password);
		this.highSecure = highSecure;
	}

	public ArrayList execCommand(String command) {
		if ("rexec".equalsIgnoreCase(type)) {
			if (highSecure) {
				System.out.println("[RemoteCmdHelper] rexec is not used with high security on, host " + host);
				return null;
			}
			return rexec(command);
		}
		// A new EgJavaSSH is made for every call. Element 0 of its result is taken as the output
		// lines, and a null or empty result becomes null.
		ArrayList result = new EgJavaSSH(host, port, user, password).executeCommand(command);
		if (result == null || result.size() == 0) {
			return null;
		}
		return (ArrayList) result.get(0);
	}

	/**
	 * rexec: "0\0user\0password\0command\0" to port 512; the answer starts with a 0 byte and goes
	 * on with the output, or with a 1 byte and an error message.
	 */
	private ArrayList rexec(String command) {
		Socket socket = null;
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(host, REXEC_PORT), TIMEOUT_MS);
			socket.setSoTimeout(TIMEOUT_MS);
			OutputStream out = socket.getOutputStream();
			// The leading "0" asks for no separate error stream. ISO-8859-1 turns each character
			// below 256 into exactly one byte.
			out.write(("0\0" + user + "\0" + password + "\0" + command + "\0").getBytes("ISO-8859-1"));
			out.flush();
			InputStream in = socket.getInputStream();
			// The status byte is read from the raw stream before the reader wraps it, so it is not
			// taken as part of the first line.
			int status = in.read();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			ArrayList lines = new ArrayList();
			String line;
			// The stream is read to its end, so a refusal message is logged as well.
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
			if (status != 0) {
				System.out.println("[RemoteCmdHelper] rexec of " + command + " on " + host + " refused : " + lines);
				return null;
			}
			return lines;
		} catch (Exception e) {
			System.out.println("[RemoteCmdHelper] Failed to execute " + command + " on " + host + " : " + e);
			return null;
		} finally {
			if (socket != null) {
				try {
					socket.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
