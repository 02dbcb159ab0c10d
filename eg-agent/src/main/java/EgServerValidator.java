/*
 * Parses "-name:value" arguments into the target's host, port and vCenter settings for the checks
 * that follow. isIPReachable runs the agent's fping binaries against the chosen target and scans
 * their output lines. isSpecificPortReachable tries a TCP connect bounded by connectTimeout.
 * logMsgToStatusFile rewrites the status ini under agent/logs so that each key sits in exactly one
 * section. The remaining methods format a stack trace or the current time for messages.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;

import com.eg.EgInstallInfo;
import com.eg.IPV6Helper;
import com.egurkha.util.EgUtilities;

/**
 * Base of the validators that check the settings of a component before its tests are configured.
 * The arguments come as "-name:value" strings; -host and -port are kept here for the reachability
 * checks. Subclasses fill their own list of "label$#$status" messages.
 */
public class EgServerValidator {

	public String host = "";
	public String port = "";
	public String agentOS = System.getProperty("os.name");

	public boolean isIPReachable = false;
	public String ipStacktrace = "";

	public boolean isUsingVC = false;
	public String vCenterIp = "";
	public boolean isWebLogic = false;
	public String admin_host = "";

	public int connectTimeout = 10000;

	public static String statusFileName = "validation_status.ini";

	/**
	 * A null array leaves every field at its default. Each argument is split at its first colon,
	 * so "-host:fe80::1" sets host to "fe80::1". The name is trimmed but the value is not. Later
	 * duplicates win, and unknown names are ignored.
	 */
	public EgServerValidator(String[] args) {
		if (args == null) {
			return;
		}
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			if (arg == null || arg.indexOf(":") < 0) {
				continue;
			}
			String name = arg.substring(0, arg.indexOf(":")).trim();
			String value = arg.substring(arg.indexOf(":") + 1);
			if (name.equalsIgnoreCase("-host")) {
				host = value;
			} else if (name.equalsIgnoreCase("-port")) {
				port = value;
			} else if (name.equalsIgnoreCase("-isUsingVC")) {
				isUsingVC = value.equalsIgnoreCase("true");
			} else if (name.equalsIgnoreCase("-vCenterIp")) {
				vCenterIp = value;
			}
		}
	}

	/**
	 * Pings the host with the agent's fping (nfping on Windows); a reply line holding "alive"
	 * or starting with "reply" makes it reachable.
	 */
	public boolean isIPReachable() {
		EgUtilities eg = EgUtilities.createInstance();
		String cmd = "";
		String pingHost = host;
		String os = agentOS == null ? "" : agentOS.toLowerCase();
		// The WebLogic admin host is checked last, so it overrides both the vCenter address and
		// the plain host.
		if (isUsingVC)
			pingHost = vCenterIp;
		if (isWebLogic)
			pingHost = admin_host;
		// An empty target, or one starting with '-', returns false without running any command.
		if (pingHost == null || pingHost.length() == 0 || pingHost.charAt(0) == '-')
			return false;
		if (os.indexOf("windows") > -1) {
			// The target may hold only letters, digits, '.', '_', ':' and '-', with an optional
			// numeric zone such as "%12"; anything else is reported unreachable.
			if (!pingHost.matches("[A-Za-z0-9._:\\-]+(%[0-9]+)?"))
				return false;
			cmd = "cmd.exe /c  " + EgInstallInfo.getInstallDir() + "/bin/nfping " + pingHost;
		} else if (IPV6Helper.validateIPV6(pingHost)) {
			cmd = EgInstallInfo.getInstallDir() + "/bin/fping6 " + pingHost;
		} else {
			cmd = EgInstallInfo.getInstallDir() + "/bin/fping " + pingHost;
		}
		// Element 0 holds the command's output lines and element 1 its error lines.
		ArrayList output = eg.getExecOutputLines(cmd);
		if (output != null && !output.isEmpty()) {
			ArrayList firstLine = (ArrayList) output.get(0);
			if (firstLine != null) {
				for (int i = 0; i < firstLine.size(); i++) {
					String line = ((String) firstLine.get(i)).toLowerCase();
					if (line.indexOf("alive") > 0 || line.startsWith("reply")) {
						isIPReachable = true;
						break;
					}
				}
			}
			// Only the first error line is kept, and only when no reply was seen.
			if (!isIPReachable && output.size() >= 2) {
				ArrayList errorLine = (ArrayList) output.get(1);
				if (errorLine != null && !errorLine.isEmpty()) {
					ipStacktrace = (String) errorLine.get(0);
				}
			}
		}
		return isIPReachable;
	}

	public boolean isPortReachable() {
		return isSpecificPortReachable(port);
	}

	/**
	 * True when a TCP connection to the host on the given port is accepted.
	 */
	public boolean isSpecificPortReachable(String portNo) {
		Socket socket = null;
		try {
			socket = new Socket();
			// A blank, null or non-numeric port, or an unresolvable host, throws and gives false.
			// The wait is bounded by connectTimeout, 10000 ms unless changed.
			socket.connect(new InetSocketAddress(host, Integer.parseInt(portNo.trim())), connectTimeout);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (socket != null)
					socket.close();
			} catch (Exception e) {
			}
		}
	}

	public String getStackTraceAsString(Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	public String getCurrentTime() {
		// Uses the default locale and time zone, with a month abbreviation, day, year and 24-hour
		// time.
		return new SimpleDateFormat("MMM dd, yyyy HH:mm:ss").format(new Date());
	}

	/**
	 * Records the outcome of a validation under a section (WORKING_TESTS or ERROR_TESTS) of the
	 * agent's status file; the key is removed from the other sections first.
	 */
	public static synchronized void logMsgToStatusFile(String subject, String key, String msg) {
		try {
			File file = new File(EgInstallInfo.getInstallDir() + File.separator + "agent" + File.separator + "logs", statusFileName);
			LinkedHashMap sections = new LinkedHashMap();
			if (file.exists()) {
				BufferedReader in = new BufferedReader(new FileReader(file));
				LinkedHashMap current = null;
				String line;
				// Lines before the first section header, and lines whose '=' is missing or at
				// position 0, are dropped. A key/value pair is split at its first '='.
				while ((line = in.readLine()) != null) {
					line = line.trim();
					if (line.startsWith("[") && line.endsWith("]")) {
						current = new LinkedHashMap();
						sections.put(line.substring(1, line.length() - 1), current);
					} else if (current != null && line.indexOf("=") > 0) {
						current.put(line.substring(0, line.indexOf("=")), line.substring(line.indexOf("=") + 1));
					}
				}
				in.close();
			} else {
				file.getParentFile().mkdirs();
			}
			// Removing the key everywhere moves an entry, for example from ERROR_TESTS to
			// WORKING_TESTS. A section emptied this way is still written as a bare header.
			for (Iterator it = sections.values().iterator(); it.hasNext();) {
				((LinkedHashMap) it.next()).remove(key);
			}
			LinkedHashMap section = (LinkedHashMap) sections.get(subject);
			if (section == null) {
				section = new LinkedHashMap();
				sections.put(subject, section);
			}
			// Line breaks become spaces so the value stays on one line; a null message is stored
			// as an empty value.
			section.put(key, msg == null ? "" : msg.replace('\n', ' ').replace('\r', ' '));
			// The whole file is rewritten. LinkedHashMap keeps the existing order of sections and
			// keys, and a new section goes last.
			PrintWriter out = new PrintWriter(new FileWriter(file));
			for (Iterator it = sections.keySet().iterator(); it.hasNext();) {
				String name = (String) it.next();
				out.println("[" + name + "]");
				LinkedHashMap entries = (LinkedHashMap) sections.get(name);
				for (Iterator e = entries.keySet().iterator(); e.hasNext();) {
					String k = (String) e.next();
					out.println(k + "=" + entries.get(k));
				}
			}
			out.close();
		} catch (Exception e) {
			System.out.println("EgServerValidator.logMsgToStatusFile: " + e);
		}
	}
}
