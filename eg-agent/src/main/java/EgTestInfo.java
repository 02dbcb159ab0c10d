import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

import com.eg.EgConfigInfo;
import com.eg.IniFile;

/**
 * <code>EgTestInfo</code> reads eg_testinfo.ini, in which the manager names, per test, the
 * infos (descriptors) each monitored host reports and the detailed diagnosis that is
 * switched off. Sections are test names; lines are "host[:port][:sid]=info1,info2,...".
 * The section DISABLE_DD lists "test=true" and "host:port:info:test=true" lines.
 */
public class EgTestInfo {

	/**
	 * Holds the file's modification time from the last load; -1 means the file has not been read
	 * yet.
	 */
	private String fileName;
	private IniFile ini;
	private long lastModified = -1;

	public EgTestInfo(String who) {
		fileName = EgConfigInfo.egAgentConfigDir + EgConfigInfo.egTestInfoFile;
	}

	/** Reads the file again when it changed. */
	public synchronized void checkForUpdate() {
		long modified = new File(fileName).lastModified();
		// A reload happens whenever the time differs, not only when it grows; a missing file
		// reports 0, so removing the file also reloads it once.
		if (ini == null || modified != lastModified) {
			ini = new IniFile(fileName);
			lastModified = modified;
		}
	}

	public synchronized long lastModified() {
		return lastModified;
	}

	public synchronized boolean isValidFor(String test) {
		checkForUpdate();
		return ini.getLinesUnderSubject(test).length > 0;
	}

	public synchronized ArrayList getTestInfo(String test, String host) {
		checkForUpdate();
		String value = ini.getValue(test, host);
		if (value == null) {
			return null;
		}
		ArrayList infos = new ArrayList();
		// StringTokenizer skips empty items, so "a,,b" gives two infos and a value of only commas
		// gives an empty list, not null.
		StringTokenizer st = new StringTokenizer(value, ",");
		while (st.hasMoreTokens()) {
			infos.add(st.nextToken().trim());
		}
		return infos;
	}

	public synchronized boolean isDDDisabled(String test) {
		checkForUpdate();
		return "true".equalsIgnoreCase(ini.getValue("DISABLE_DD", test));
	}

	public synchronized boolean isDDDisabled(String host, String port, String info, String test) {
		checkForUpdate();
		// The key is host:port:info:test in that order, matched as one string.
		return "true".equalsIgnoreCase(ini.getValue("DISABLE_DD", host + ":" + port + ":" + info + ":" + test));
	}
}
