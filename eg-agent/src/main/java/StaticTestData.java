import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import com.eg.EgInstallInfo;
import com.eg.IniFile;

/**
 * <code>StaticTestData</code> reads the fixed measures that eg_staticdata.ini gives a test
 * for one reporting name: under the section "test-reportingName", each line
 * "info=value1,value2,..." is one descriptor ("NO-INFO" for the test's own row).
 */
public class StaticTestData {

	private String entity;
	private String reportingName;
	private boolean debug;

	public StaticTestData(String entity, String reportingName, boolean debug) {
		this.entity = entity;
		this.reportingName = reportingName;
		this.debug = debug;
	}

	/** @return info -> list of Double measures */
	public Hashtable getMeasureData() {
		Hashtable data = new Hashtable();
		IniFile ini = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_staticdata.ini");
		String[] lines = ini.getLinesUnderSubject(entity + "-" + reportingName);
		for (int i = 0; i < lines.length; i++) {
			int eq = lines[i].indexOf('=');
			// Lines without '=', or with nothing before it, are skipped.
			if (eq <= 0) {
				continue;
			}
			ArrayList values = new ArrayList();
			StringTokenizer st = new StringTokenizer(lines[i].substring(eq + 1), ",");
			try {
				while (st.hasMoreTokens()) {
					values.add(Double.valueOf(st.nextToken().trim()));
				}
			} catch (NumberFormatException e) {
				// One unparsable value drops the whole line. For example "NO-INFO=1.5, x" is
				// skipped, while "NO-INFO=1.5, 2" gives [1.5, 2.0].
				continue;
			}
			// A repeated info name replaces the earlier line.
			data.put(lines[i].substring(0, eq).trim(), values);
		}
		if (debug) {
			System.out.println("Static data for " + entity + "-" + reportingName + ": " + data);
		}
		return data;
	}
}
