/*
 * Runs management operations and labels results for JMX-based tests, choosing its behaviour by the
 * name of the current test entity. A subclass opens beanServerConn first; executeOperations then
 * builds per-entity arguments from test parameters, falling back to defaults, and invokes
 * "getOperation" on the given MBean. formatDescriptor turns an MBean name string into a display
 * label. The static timing table is shared by every instance and carries the previous
 * session-query time from one run to the next. The remaining static helpers build unique
 * identifiers and do regex replacement.
 */
import com.eg.EgDateInfo;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.UUID;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

public class EgManagementBase extends GenericTest {

	/**
	 * Stays null until a subclass connects. If executeOperations is called before that, the null
	 * dereference is caught by its outer handler, which only prints a stack trace.
	 */
	protected MBeanServerConnection beanServerConn = null;

	/**
	 * Keyed by "entity:host:port". It holds the time string of the previous EgUserSessionTest run
	 * for that target, so each run's query window starts where the last one ended.
	 */
	protected static Hashtable timing = new Hashtable();

	private EgDateInfo date = new EgDateInfo();

	public EgManagementBase(String[] params) {
		super(params);
	}

	/**
	 * Each recognised entity gets a parameter array and a matching signature array, and both are
	 * passed to "getOperation". Entities not listed here do nothing. Any failure, whether in
	 * parsing or in the remote invoke, is printed and swallowed, so the caller never sees it.
	 */
	protected void executeOperations(ObjectName objectName) {
		try {
			long endTime = 0;
			long startTime = 0;
			try {
				endTime = Long.parseLong(getValueForParam("egMeasPeriod"));
			} catch (Exception e1) {
			}
			if (this.entity.equals("EgUserSessionTest")) {
				String curTime = date.egetDate();
				// The date part is only reordered when the time string contains a space. A value
				// shaped "dd/MM/yyyy hh:mm" becomes "MM/dd/yyyy hh:mm", and the time part is kept
				// as it was.
				if (curTime.indexOf(" ") > 0) {
					String dateVal = curTime.substring(0, curTime.indexOf(" "));
					String timeVal = curTime.substring(curTime.indexOf(" ")+1);
					// dateval = DD/MM/YYYY
					String change = changeDateFormat(dateVal, "dd/MM/yyyy", "MM/dd/yyyy");
					curTime = change + " " + timeVal;
				}
				String startTimeStr = "0";
				String endTimeStr = curTime;
				// The first run for a key has no stored time, so start and end are both now,
				// giving an empty window. Later runs use the stored time as the start and store
				// now for the next run, which keeps consecutive windows adjacent.
				if (!timing.containsKey(this.entity + ":" + this.targetHost + ":" + this.portNo)) {
					timing.put(this.entity + ":" + this.targetHost + ":" + this.portNo, curTime);
					startTimeStr = curTime;
				} else {
					startTimeStr = (String) timing.get(this.entity + ":" + this.targetHost + ":" + this.portNo);
					timing.put(this.entity + ":" + this.targetHost + ":" + this.portNo, curTime);
				}
				Object[] params = { new String(startTimeStr), new String(endTimeStr) };
				String[] signature = { "java.lang.String", "java.lang.String" };
				beanServerConn.invoke(objectName, "getOperation", params, signature);
			} else if (this.entity.equals("EgDBTablesInfoTest")) {
				long maxTblSize = 0, minTblSize = 0, maxRowSize = 0, minRowSize = 0;
				try {
					String mxtblsize = getValueForParam("maximum_table_size(KB)");
					String mintblsize = getValueForParam("minimum_table_size(KB)");
					String mxrowsize = getValueForParam("maximum_row_size");
					String minrowsize = getValueForParam("minimum_row_size");
					maxTblSize = Long.parseLong(mxtblsize);
					minTblSize = Long.parseLong(mintblsize);
					maxRowSize = Long.parseLong(mxrowsize);
					minRowSize = Long.parseLong(minrowsize);
				} catch (Exception e1) {
					maxTblSize = 0;
					minTblSize = 0;
					maxRowSize = 0;
					minRowSize = 0;
				}

				// A zero from the parameters, whether configured or from the catch, is replaced by
				// a default: 1000000 and 64 for table size in KB, and 1000000 and 1000 for row
				// size.
				if (maxTblSize == 0)
					maxTblSize = 1000000;
				if (minTblSize == 0)
					minTblSize = 64;
				if (maxRowSize == 0)
					maxRowSize = 1000000;
				if (minRowSize == 0)
					minRowSize = 1000;

				Object[] params = { new Long(maxTblSize), new Long(minTblSize), new Long(maxRowSize), new Long(minRowSize) };
				String[] signature = { "long", "long", "long", "long" };
				beanServerConn.invoke(objectName, "getOperation", params, signature);
			} else if (this.entity.equals("EgThresholdManagerTest")) {
				double duration = 0;
				try {
					duration = Double.parseDouble(getValueForParam("threshold_duration_of_test(minutes)"));
				} catch (Exception e) {
				}
				// A missing, unparsable or zero duration becomes 5 minutes. The trend branch below
				// uses 15 minutes the same way.
				if (duration == 0)
					duration = 5;
				Object[] params = { new Double(duration) };
				String[] signature = { "double" };
				beanServerConn.invoke(objectName, "getOperation", params, signature);
			} else if (this.entity.equals("EgTrendManagerTest")) {
				double duration = 0;
				try {
					duration = Double.parseDouble(getValueForParam("trend_duration_of_test(minutes)"));
				} catch (Exception e) {
				}
				if (duration == 0)
					duration = 15;
				Object[] params = { new Double(duration) };
				String[] signature = { "double" };
				beanServerConn.invoke(objectName, "getOperation", params, signature);
			} else if (this.entity.equals("EgUserLogonsTest")) {
				Object[] params = { new Long(measurePeriod) };
				String[] signature = { "long" };
				beanServerConn.invoke(objectName, "getOperation", params, signature);
			} else if (this.entity.equals("EgMailTrackTest")) {
				int failure = 1;
				boolean detailfailure = false;
				try {
					// Boolean.parseBoolean yields true only for "true" in any letter case. A null
					// or any other text gives false.
					detailfailure = Boolean.parseBoolean(getValueForParam("failure_dd_only"));
				} catch (Exception e) {
				}
				Object[] params = { new Boolean(detailfailure) };
				String[] signature = { "boolean" };
				beanServerConn.invoke(objectName, "getOperation", params, signature);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For the listed entities only the text after the last '=' is kept, and known keys are then
	 * swapped for readable labels; for example "x:type=EgDbAdapterM" gives "Db Adapter Monitor". A
	 * name with no '=' is kept whole, because lastIndexOf returns -1 and -1 + 1 is 0. Other
	 * entities get the descriptor back unchanged.
	 */
	protected String formatDescriptor(String desc) {
		if (this.entity.equals("EgObjectPoolTest")) {
			String val = desc.substring(desc.lastIndexOf("=") + 1);

			if (val.equalsIgnoreCase("EgDbAdapterC"))
				val = "Db Adapter Config";
			if (val.equalsIgnoreCase("EgDbAdapterM"))
				val = "Db Adapter Monitor";
			if (val.equalsIgnoreCase("EgDbAdapterR"))
				val = "Db Adapter Reporter";
			if (val.equalsIgnoreCase("EgDbAdapterUI"))
				val = "Db Adapter Admin";
			return val;
		} else if (this.entity.equals("EgServletInfoTest")) {
			String val = desc.substring(desc.lastIndexOf("=") + 1);
			if (val.equalsIgnoreCase("upload"))
				val = "Upload";
			if (val.equalsIgnoreCase("UploadData"))
				val = "Upload Data";
			if (val.equalsIgnoreCase("UploadDiagnosis"))
				val = "Upload Diagnosis";
			if (val.equalsIgnoreCase("UploadDiagnosisData"))
				val = "Upload Diagnosis Data";
			if (val.equalsIgnoreCase("download"))
				val = "Download";
			if (val.equalsIgnoreCase("UpgradeServlet"))
				val = "Upgrade";
			if (val.equalsIgnoreCase("ThresholdServlet"))
				val = "Threshold";
			return val;
		} else if (this.entity.equals("EgExecProcessInfoTest")) {
			String val = desc.substring(desc.lastIndexOf("=") + 1);
			if (val.equalsIgnoreCase("EgThresholdManager"))
				val = "Threshold manager";
			if (val.equalsIgnoreCase("EgTrendManager"))
				val = "Trend manager";
			if (val.equalsIgnoreCase("EgMailManager"))
				val = "Mail manager";
			return val;
		}
		// These two entities keep only the suffix after the last '='. No relabelling is done for
		// them.
		if ((this.entity.equals("EgClusterInfoTest"))
				|| (this.entity.equals("EgInfrastructureTest"))) {
			return desc.substring(desc.lastIndexOf("=") + 1);
		}
		return desc;
	}

	/**
	 * SimpleDateFormat.parse with a ParsePosition returns null instead of throwing when the text
	 * doesn't match. format(null) then throws, and the catch returns the input unchanged, so
	 * unparseable dates pass through as they are.
	 */
	private String changeDateFormat(String date, String from, String to) {
		String dummy;
		try {
			SimpleDateFormat dbdateformat = new SimpleDateFormat(from);
			SimpleDateFormat periodicdateformat = new SimpleDateFormat(to);
			dummy = date;
			Date out = dbdateformat.parse(dummy, new ParsePosition(0));
			dummy = periodicdateformat.format(out);
		} catch (Exception io) {
			dummy = date;
		}
		return dummy;

	}

	/**
	 * The result is a random UUID string, then "-", then the current epoch milliseconds. It is
	 * null only if that construction throws.
	 */
	public static String getRandomGuid() {
		String result = null;
		try {
			UUID uuid = UUID.randomUUID();
			result = String.valueOf(uuid) + "-" + System.currentTimeMillis();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * pat is a regular expression, and '$' and '\' in replaceStr are treated specially by
	 * String.replaceAll. An invalid pattern or a null target is printed and yields null.
	 */
	public static String stringReplaceAll(String targetStr, String pat,
			String replaceStr)
	{
		String tmp = null;
		try
		{
			tmp = targetStr.replaceAll(pat, replaceStr);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return tmp;
	}
}
