import com.eg.EgConfigInfo;
import com.eg.EgInstallInfo;
import com.eg.IniFile;

import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base of the trap priority tests. The agent's trap receiver appends one line per SNMP trap to
 * EgConfigInfo.SNMPTRAPLOGPATH, as "time|source|enterprise|variable bindings", which is what
 * snmptrapd -On -F "%y-%02.2m-%02.2l %02.2h:%02.2j:%02.2k|%b|%N|%v\n" writes. The trap OID is the
 * value of snmpTrapOID.0 among the bindings (version 2c and 3 traps), else the enterprise
 * (version 1 traps). The section named after the test in
 * eg_trappriority.ini maps trap OIDs to an info and a priority:
 *
 *   [NetTrapPriorityTest]
 *   .1.3.6.1.6.3.1.1.5.3=LinkStatus:Major
 *   .1.3.6.1.6.3.1.1.5.4=LinkStatus:Information
 *   .1.3.6.1.4.1.9.*=Cisco:Critical
 *
 * An OID ending in ".*" matches that OID and every trap OID below it, e.g. ".1.3.6.1.4.1.9.*" the
 * enterprise .1.3.6.1.4.1.9 and .1.3.6.1.4.1.9.9.41.2; the first matching line wins. Priorities are Critical, Major, Minor and Information.
 *
 * storeOutputFromFile reads the traps logged for targetHost since the previous call. It leaves in
 * priorityHash, for every configured info, the counts of those traps as four Doubles (critical,
 * major, minor, information), and in ddHash, for every info, four lists of the trap lines in the
 * same order. The first call only notes where the log ends, so traps logged before the test
 * started are not counted.
 */
public class EgSnmpTrapPriorityBase extends GenericTest {

	public Hashtable priorityHash = new Hashtable();
	public Hashtable ddHash = new Hashtable();
	/** When set (-dd_for_information yes), the information traps are kept for detailed diagnosis too. */
	public boolean ddForInformTrap = false;
	/**
	 * Byte offset into the trap log already consumed. It stays -1 until the first call.
	 */
	private long readOffset = -1;
	/**
	 * snmptrapd -On prints the snmpTrapOID.0 binding in this form. The trap OID is the first token
	 * after "OID:".
	 */
	private static final String TRAP_OID_BINDING = ".1.3.6.1.6.3.1.1.4.1.0 = OID:";

	public EgSnmpTrapPriorityBase(String args[]) {
		super(args);
		String value = getValueForParam("dd_for_information");
		ddForInformTrap = value != null && (value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("true"));
	}

	public void storeOutputFromFile() {
		// Both tables are rebuilt on every call, so the counts cover only traps logged since the
		// previous call.
		priorityHash = new Hashtable();
		ddHash = new Hashtable();

		IniFile iniFile = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/" + EgConfigInfo.egTrapPriority);
		// OIDs and values are read from the same section in file order and are paired by position.
		Vector oids = iniFile.getVariables(entity, true);
		Vector values = iniFile.getAllValues(entity, true);
		ArrayList patterns = new ArrayList();
		ArrayList infos = new ArrayList();
		ArrayList priorities = new ArrayList();
		for (int i = 0; i < oids.size() && i < values.size(); i++) {
			String value = (String) values.get(i);
			// The split is at the last ':' so the info itself may contain colons. Example:
			// "A:B:Major" gives info "A:B".
			int sep = value.lastIndexOf(':');
			// sep > 0 requires a non-empty info before the colon. A missing or unknown priority
			// drops the line with a log entry.
			int priority = (sep > 0) ? getPriorityIndex(value.substring(sep + 1)) : -1;
			if (priority < 0) {
				logToErrorFile("Info", entity, "Ignoring trap priority line " + oids.get(i) + "=" + value);
				continue;
			}
			String info = value.substring(0, sep).trim();
			patterns.add(((String) oids.get(i)).trim());
			infos.add(info);
			priorities.add(new Integer(priority));
			// Several OIDs may share one info. Its four counters and four lists are created only
			// once.
			if (!priorityHash.containsKey(info)) {
				ArrayList counts = new ArrayList();
				ArrayList messages = new ArrayList();
				for (int k = 0; k < 4; k++) {
					counts.add(new Double(0));
					messages.add(new ArrayList());
				}
				priorityHash.put(info, counts);
				ddHash.put(info, messages);
			}
		}

		ArrayList lines = readNewLines(EgConfigInfo.SNMPTRAPLOGPATH);
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.get(i);
			// The limit of 4 keeps any '|' inside the variable bindings within the last field.
			String[] fields = line.split("\\|", 4);
			// Lines without source and enterprise fields, and traps from other hosts, are skipped.
			if (fields.length < 3 || !isFromTarget(fields[1].trim()))
				continue;
			String trapOid = fields[2].trim();
			int bound = (fields.length > 3) ? fields[3].indexOf(TRAP_OID_BINDING) : -1;
			if (bound >= 0) {
				String rest = fields[3].substring(bound + TRAP_OID_BINDING.length()).trim();
				// A version 2c or 3 trap carries its OID in the bindings, which overrides the
				// enterprise field.
				trapOid = rest.split("\\s")[0];
			}
			for (int p = 0; p < patterns.size(); p++) {
				if (!matches(trapOid, (String) patterns.get(p)))
					continue;
				int priority = ((Integer) priorities.get(p)).intValue();
				ArrayList counts = (ArrayList) priorityHash.get(infos.get(p));
				// The list index is the priority: 0 critical, 1 major, 2 minor, 3 information.
				counts.set(priority, new Double(((Double) counts.get(priority)).doubleValue() + 1));
				// Information traps (3) are kept for detailed diagnosis only when ddForInformTrap
				// is set. They are always counted.
				if (priority < 3 || ddForInformTrap)
					((ArrayList) ((ArrayList) ddHash.get(infos.get(p))).get(priority)).add(line);
				// Only the first matching pattern counts, so specific OIDs must be listed before
				// the wildcards that cover them.
				break;
			}
		}
	}

	/**
	 * Critical 0, Major 1, Minor 2, Information (or Info, Informational) 3, anything else -1.
	 */
	public static int getPriorityIndex(String priority) {
		String p = priority.trim().toLowerCase();
		if (p.equals("critical"))
			return 0;
		if (p.equals("major"))
			return 1;
		if (p.equals("minor"))
			return 2;
		if (p.startsWith("info"))
			return 3;
		return -1;
	}

	private static boolean matches(String trapOid, String pattern) {
		if (pattern.endsWith(".*") && trapOid.equals(pattern.substring(0, pattern.length() - 2)))
			return true;
		// A trailing '*' is a prefix match. A ".*" pattern keeps its dot, so .1.3.6.1.4.1.90 does
		// not match .1.3.6.1.4.1.9.*.
		if (pattern.endsWith("*"))
			return trapOid.startsWith(pattern.substring(0, pattern.length() - 1));
		return trapOid.equals(pattern);
	}

	/**
	 * The source may be logged as a bare address or as "UDP: [address]:port->[...]".
	 */
	private boolean isFromTarget(String source) {
		int open = source.indexOf('[');
		int close = source.indexOf(']');
		if (open >= 0 && close > open)
			source = source.substring(open + 1, close);
		if (source.equalsIgnoreCase(targetHost))
			return true;
		try {
			// Otherwise both names are resolved, so a target given as a host name still matches a
			// logged IP. A name that cannot be resolved counts as not from the target.
			return InetAddress.getByName(source).equals(InetAddress.getByName(targetHost));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns the complete lines added since the previous call. A log that got shorter was rotated
	 * and is read from its start.
	 */
	private ArrayList readNewLines(String fileName) {
		ArrayList lines = new ArrayList();
		RandomAccessFile file = null;
		try {
			java.io.File f = new java.io.File(fileName);
			long length = f.exists() ? f.length() : 0;
			// On the first call the offset jumps to the current end, so older traps are skipped. A
			// shorter file is read again from offset 0.
			if (readOffset < 0 || length < readOffset) {
				readOffset = (readOffset < 0) ? length : 0;
				// A log that is empty after rotation yields nothing yet.
				if (readOffset == length)
					return lines;
			}
			if (length == readOffset)
				return lines;
			file = new RandomAccessFile(f, "r");
			file.seek(readOffset);
			byte[] data = new byte[(int) (length - readOffset)];
			file.readFully(data);
			String text = new String(data, "UTF-8");
			// A last line without '\n' may still be in the middle of being written. It is left for
			// the next call.
			int end = text.lastIndexOf('\n');
			if (end < 0)
				return lines;
			// The offset advances only by the bytes of complete lines, so a partial last line is
			// read again next time.
			readOffset += text.substring(0, end + 1).getBytes("UTF-8").length;
			// Both \n and \r\n endings are handled, and blank lines are dropped.
			String[] all = text.substring(0, end).split("\r?\n");
			for (int i = 0; i < all.length; i++) {
				if (all[i].trim().length() > 0)
					lines.add(all[i]);
			}
		} catch (Exception e) {
			// A read error leaves the offset unchanged, so the same lines are tried again on the
			// next call.
			logToErrorFile("ERROR", entity, "Cannot read the trap log " + fileName + ": " + e);
		} finally {
			try {
				if (file != null)
					file.close();
			} catch (Exception e) {
			}
		}
		return lines;
	}
}
