/*
 * Collects status and performance metrics of storage centers by launching a separate Java executor
 * process against a REST port, then turns its delimited JSON output into per-category tables for
 * subclasses to read. setData and setDataForPerformance run one collection at a time per target
 * host, collect at most about once per 90% of the measure period for a given reportingName, and
 * keep results in static maps keyed by reportingName under the syncString2 and syncString4 locks.
 * The getStorageCenter*Data accessors fetch one category from those maps through getData or
 * getDataPerformance, so they only return data after a collection has stored it. Parsing splits
 * the output with myTokenizer on "~!~", "~#~" and "~$~" and reads each payload with json-simple,
 * while helpers map missing values to "-" and text to doubles. Logging helpers write to standard
 * output, an error log and a debug file that rolls over to a ".1" copy at a size limit.
 */
import com.eg.EgCrypt;
import com.eg.EgDbInfo;
import com.eg.EgInstallInfo;
import com.eg.EgTesterInfo;
import com.eg.EgLangInfo;
import com.eg.IniFile;
import com.egurkha.util.EgUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Collected data lives in static tables keyed by reportingName and targetHost, so several
 * instances aimed at the same report share one executor run instead of each starting its own.
 */
public class DelCmplRESTBase extends GenericTest {
	/**
	 * TEST_NAME seeds the debug log file name, the ini key for its size limit and the executor
	 * class name, so changing it changes all three; for example the ini key becomes
	 * "DelCmplRESTBaseLogSizeLimitInMB".
	 */
	protected static final String TEST_NAME = "DelCmplRESTBase";
	/**
	 * Timeout in milliseconds: the constructor multiplies timeout_seconds by 1000, and
	 * getJSONDataFromExe passes the result to the executor as -timeout.
	 */
	private long collectionTimeout;

	/**
	 * Only printed by the constructor next to collectionTimeout; no collection logic in this class
	 * reads it.
	 */
	private static final long collectionTimeout_Chk = 50;

	protected static final int ASCII_CODE_FOR_SPACE = 32;

	/**
	 * One space character built from code 32; it pads the executor class name so the name can be
	 * spliced between the classpath and the argument list of the command line without extra
	 * spacing code.
	 */
	protected static final String SPACE = new String("" + (char) ASCII_CODE_FOR_SPACE + "");

	// REST executor class name surrounded by spaces
	protected static final String BASE_REST_EXECUTOR_CLASS = SPACE + TEST_NAME + "RESTExecutor" + SPACE;

	/**
	 * Debug log file name, placed under the agent logs folder by DEBUG_LOG_ABSOLUTE_PATH and
	 * rolled over to a ".1" copy by debugLogToFile once it reaches the size limit.
	 */
	protected static final String LOG_FILE_NAME = TEST_NAME + "Log";

	/**
	 * Ini key read from the AGENT_SETTINGS section in the constructor; its value is in megabytes
	 * and may be fractional because it is parsed as a double.
	 */
	protected static final String INI_ENTRY_FOR_LOG_FILE_SIZE = TEST_NAME + "LogSizeLimitInMB";

	// Debug Log File name with absolute path
	protected static final String DEBUG_LOG_ABSOLUTE_PATH = EgInstallInfo.getInstallDir() + "/agent/logs/"
			+ LOG_FILE_NAME;

	// 1024 * 1024 bytes = 1 MB
	protected static final double MB_TO_BYTES = 1024 * 1024;

	// DEBUG Log file size limit in MB
	protected static final double DEBUG_LOG_FILE_SIZE_IN_MB = 5;

	// Debug Log file size limit in Bytes..
	// it can be set by reading the value from property file entry
	// "DelCmplRESTBaseLogSizeLimitInMB"
	protected double debugLogSizeLimitInMB = DEBUG_LOG_FILE_SIZE_IN_MB * MB_TO_BYTES;

	/**
	 * Sentinel for a metric that was never filled: the capacity parser starts its doubles at this
	 * value, so a row whose JSON object failed to parse reports -5 in those columns, and
	 * getBytesToGBConverter leaves it as it is because it only divides positive numbers.
	 */
	protected static final double DEFAULT_MINUS_FIVE = -5.0;

	/**
	 * Boxed copy of the sentinel for places that need an object rather than a primitive.
	 */
	protected static final Double DEFAULT_MINUS_FIVE_OBJECT = new Double(DEFAULT_MINUS_FIVE);

	protected static final double BYTES_TO_TB = (1024 * 1024 * 1024 * 1024);

	// Constant value to convert bytes to GB
	protected static final double BYTES_TO_GB = (1024 * 1024 * 1024);

	// Constant value to convert bytes to MB
	protected static final double BYTES_TO_MB = (1024 * 1024);

	// Constant value to convert kilo bytes to GB
	protected static final double KILO_BYTES_TO_GB = (1024 * 1024);

	protected static final double MB_TO_GB = (1024 * 1024);

	// Constant to convert milli second value to seconds
	protected static final double MILLI_SEC_TO_SEC = 1000;

	// Hashtable for non-dynamic values
	Hashtable measureData = new Hashtable();

	/**
	 * Working table for one performance collection; setDataForPerformance rebuilds it, fills it
	 * with the four IO usage categories and then stores it in ht_ht_monValuesPerf under
	 * reportingName.
	 */
	Hashtable measureDataPerf = new Hashtable();

	/**
	 * Static map from reportingName to the Long time in milliseconds of the last status
	 * collection; shared by every instance and written under syncString2, it drives the 90% gate
	 * in setData.
	 */
	private static Hashtable ht_lastTime = new Hashtable();

	/**
	 * Performance twin of ht_lastTime, written under syncString4 and read by
	 * setDataForPerformance, so the two kinds of collection keep independent schedules.
	 */
	private static Hashtable ht_lastTime1 = new Hashtable();

	/**
	 * Static map from reportingName to the table of status categories (STORAGE_CENTER_CAPACITY and
	 * the others) produced by setData; getData reads it under syncString2.
	 */
	protected static Hashtable ht_ht_monValues = new Hashtable();

	/**
	 * Static map from reportingName to the performance category table built by
	 * setDataForPerformance; getDataPerformance reads it under syncString4.
	 */
	protected static Hashtable ht_ht_monValuesPerf = new Hashtable();

	/**
	 * Static map from targetHost to a String object used purely as a lock, so collections for
	 * different hosts can run in parallel while those for the same host run one after another.
	 */
	private static Hashtable syncHash = new Hashtable();

	/**
	 * Separate per-host lock map for performance collection, so a status collection and a
	 * performance collection for one host do not wait on each other.
	 */
	private static Hashtable syncHashPerf = new Hashtable();

	protected boolean isFirstTimeSSLEnabled = false;

	protected boolean isSSL = true;

	protected boolean isSSLEnabaled = false;

	/**
	 * Shared by setData and setDataForPerformance on this instance: whichever runs first clears it
	 * and uses the measure period as its look-back, and every later call of either method uses the
	 * inherited timeSinceLastTest.
	 */
	private boolean isFirstTime = true;

	/**
	 * Read from the username parameter; a blank value or the words "null"/"none" only log a
	 * warning, and the value is still passed to the executor as -username.
	 */
	protected String username = null;

	/**
	 * Read from the password parameter and passed through EgCrypt.encrypt in getJSONDataFromExe
	 * before the executor starts; main decrypts the field first before running setData.
	 */
	protected String password = null;

	/**
	 * REST port handed to the executor as -port; the constructor replaces a blank, "null" or
	 * "none" value with DEFAULT_PORT.
	 */
	protected String emcDellCMPLRESTPort = null;

	// Log Message information
	protected String logMessage = null;

	/**
	 * Static join string for the descriptive fields in alert, controller, cache card, port, volume
	 * and folder rows; it starts empty, and that empty value is the flag the constructor tests to
	 * fill it once from EgTesterInfo.
	 */
	protected static String fieldSep = new String("");

	/**
	 * Lock object for the one-time fill of fieldSep in the constructor.
	 */
	protected static String sync0 = new String("x");

	/**
	 * Day-first pattern with milliseconds, used by MY_SDF to stamp every log line written by this
	 * class.
	 */
	protected static final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";

	protected static final String DEFAULT_PORT = "3033";

	/**
	 * Placeholder for a missing value: getValueFromJSONObject and validateString return it, and
	 * convertToDouble and searchAndRemoveString treat it as meaning no value.
	 */
	protected static final String HYPHEN = "-";

	protected static final String GOOD = "Good";

	protected static final String SUSPECT = "Suspect";

	protected static final String BAD = "Bad";

	protected static final String TRUE = "true";

	protected static final String FALSE = "false";

	// Debug Message labels
	protected static final String DEBUG = "DEBUG    ";

	/**
	 * The labels are padded with spaces to nine characters so the columns of the log lines line
	 * up.
	 */
	protected static final String ERROR = "ERROR    ";

	protected static final String INFO = "INFO     ";

	protected static final String CRITICAL = "CRITICAL ";

	protected static final String WARNING = "WARNING  ";

	/**
	 * Written in upper case because searchAndRemoveString looks for it in an upper-cased copy of
	 * the text, so a lower-case search string would never match.
	 */
	protected static final String BYTES = "BYTES";

	protected static final String DEBUG_COMPUTE_MEASURE_METHOD_NAME = "[debugComputeMeasures] :";

	protected static final String OUTPUT_NULL_OR_EMPTY_INFO_MESSAGE = "command output null or size is zero or empty for ";

	protected static final String RETURNING_INFO_MESSAGE = ",So returning";

	// JSON Object parsing exception message
	private static final String JSON_OBJECT_PARSING_EXCEPTION_MESSAGE = "JSONException while parsing JSONObjects :";

	/**
	 * Lock for creating entries in syncHash. It is built with new String so it is a distinct
	 * object from syncString2, syncString3 and syncString4; four equal string literals would be
	 * one interned object and therefore one shared lock.
	 */
	private static final String syncString = new String("SYNC");

	/**
	 * Guards ht_ht_monValues and ht_lastTime in setData and getData, so a reader never looks at
	 * the map while a collection swaps its entry.
	 */
	private static final String syncString2 = new String("SYNC");

	/**
	 * Lock for creating entries in syncHashPerf, the performance counterpart of syncString.
	 */
	private static final String syncString3 = new String("SYNC");

	/**
	 * Guards ht_ht_monValuesPerf and ht_lastTime1 in setDataForPerformance and getDataPerformance.
	 */
	private static final String syncString4 = new String("SYNC");

	// Default collection timeout in seconds
	private static final String def_IdleTimeout = "120";

	/**
	 * Static formatter shared by all instances for the timestamps in printOut and the
	 * put*MessageToLogfile methods.
	 */
	private static final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);

	/**
	 * Utility instance whose getExecOutputLines runs the executor command built in
	 * getJSONDataFromExe.
	 */
	EgUtilities egutil = EgUtilities.createInstance();

	/**
	 * Command prefix; getJSONDataFromExe resets it to "java" on every call before appending JVM
	 * flags, so flags do not pile up across calls.
	 */
	String javaOptions = "java";

	/**
	 * JVM flags chosen from the Java version in getJSONDataFromExe; it stays null when no version
	 * branch matches, and then no flags are added.
	 */
	String heapDumpPath = null;

	/**
	 * When true, setData and setDataForPerformance also log the whole raw executor output, which
	 * can be large.
	 */
	boolean deep_debug = false;

	/**
	 * Keys of the status category table built by setData; the getStorageCenter*Data accessors pass
	 * the same constants to getData, so a key must match in both places.
	 */
	private static final String STORAGE_CENTER_CAPACITY = "STORAGE_CENTER_CAPACITY";

	private static final String STORAGE_CENTER_ALERTS = "STORAGE_CENTER_ALERTS";
	
	private static final String STORAGE_CENTER_CONTROLLER = "STORAGE_CENTER_CONTROLLER";
	
	private static final String STORAGE_CENTER_CACHE_CARD = "STORAGE_CENTER_CACHE_CARD";
	
	private static final String STORAGE_CENTER_CONTROLLER_PORT = "STORAGE_CENTER_CONTROLLER_PORT";
	
	private static final String STORAGE_CENTER_TEMPERATURE_SENSOR = "STORAGE_CENTER_TEMPERATURE_SENSOR";
	
	private static final String STORAGE_CENTER_VOLTAGE_SENSOR = "STORAGE_CENTER_VOLTAGE_SENSOR";
	
	private static final String STORAGE_CENTER_DISK = "STORAGE_CENTER_DISK";
	
	private static final String STORAGE_CENTER_ENCLOSURE = "STORAGE_CENTER_ENCLOSURE";
	
	private static final String STORAGE_CENTER_ENCLOSURE_IO_PORT = "STORAGE_CENTER_ENCLOSURE_IO_PORT";
	
	private static final String STORAGE_CENTER_REPLICATION = "STORAGE_CENTER_REPLICATION";
	
	private static final String STORAGE_CENTER_VOLUME = "STORAGE_CENTER_VOLUME";
	
	private static final String STORAGE_CENTER_VOLUME_FOLDER = "STORAGE_CENTER_VOLUME_FOLDER";
	
	private static final String STORAGE_CENTER_SERVER = "STORAGE_CENTER_SERVER";
	
	/**
	 * Colon appended to every output tag so the tag is set apart from its payload; setData strips
	 * the tag together with the colon.
	 */
	protected static final String COLONS = ":";
	
	/**
	 * Marker that begins the useful part of the executor output; setData drops everything before
	 * it and the "~!~" that follows it.
	 */
	private static final String EMC_DELL_CMPL_REST_OUTPUT = "EMC_DELL_CMPL_REST_OUTPUT"+COLONS;

	/**
	 * Segment tags in the executor output; setData tests each segment with startsWith against
	 * these and keeps the text after the tag as that category's JSON.
	 */
	private static final String STORAGE_CENTER_CAPACITY_OUTPUT = "STORAGE_CENTER_CAPACITY_OUTPUT"+COLONS;

	private static final String STORAGE_CENTER_ALERTS_OUTPUT = "STORAGE_CENTER_ALERTS_OUTPUT"+COLONS;
	
	private static final String STORAGE_CENTER_CONTROLLER_OUTPUT = "STORAGE_CENTER_CONTROLLER_OUTPUT"+COLONS;
	
	private static final String STORAGE_CENTER_CACHE_CARD_OUTPUT = "STORAGE_CENTER_CACHE_CARD_OUTPUT"+COLONS;
	
	private static final String STORAGE_CENTER_CONTROLLER_PORT_OUTPUT = "STORAGE_CENTER_CONTROLLER_PORT_OUTPUT"+COLONS;
	
	private static final String STORAGE_CENTER_TEMPERATURE_SENSOR_OUTPUT = "STORAGE_CENTER_TEMPERATURE_SENSOR_OUTPUT"+COLONS;
	
	private static final String STORAGE_CENTER_VOLTAGE_SENSOR_OUTPUT = "STORAGE_CENTER_VOLTAGE_SENSOR_OUTPUT"+COLONS;
	
	private static final String STORAGE_CENTER_DISK_OUTPUT = "STORAGE_CENTER_DISK_OUTPUT"+COLONS;
	
	private static final String STORAGE_CENTER_ENCLOSURE_OUTPUT = "STORAGE_CENTER_ENCLOSURE_OUTPUT"+COLONS;
	
	private static final String STORAGE_CENTER_ENCLOSURE_IO_PORT_OUTPUT = "STORAGE_CENTER_ENCLOSURE_IO_PORT_OUTPUT"+COLONS;
	
	private static final String STORAGE_CENTER_REPLICATION_OUTPUT = "STORAGE_CENTER_REPLICATION_OUTPUT"+COLONS;
	
	private static final String STORAGE_CENTER_VOLUME_OUTPUT = "STORAGE_CENTER_VOLUME_OUTPUT"+COLONS;
	
	private static final String STORAGE_CENTER_VOLUME_FOLDER_OUTPUT = "STORAGE_CENTER_VOLUME_FOLDER_OUTPUT"+COLONS;
	
	private static final String STORAGE_CENTER_SERVER_OUTPUT = "STORAGE_CENTER_SERVER_OUTPUT"+COLONS;
	
	/**
	 * Keys of the performance category table built by setDataForPerformance and read through
	 * getDataPerformance.
	 */
	private static final String STORAGE_CENTER_CONTROLLER_IO_USAGE = "STORAGE_CENTER_CONTROLLER_IO_USAGE";
	
	private static final String STORAGE_CENTER_CONTROLLER_PORT_IO_USAGE = "STORAGE_CENTER_CONTROLLER_PORT_IO_USAGE";
	
	private static final String STORAGE_CENTER_DISK_IO_USAGE = "STORAGE_CENTER_DISK_IO_USAGE";
	
	private static final String STORAGE_CENTER_VOLUME_IO_USAGE = "STORAGE_CENTER_VOLUME_IO_USAGE";
	
	/**
	 * Performance segment tags, matched and stripped in setDataForPerformance the same way as the
	 * status tags.
	 */
	private static final String STORAGE_CENTER_CONTROLLER_IO_USAGE_OUTPUT = "STORAGE_CENTER_CONTROLLER_IO_USAGE_OUTPUT"+COLONS;

	private static final String STORAGE_CENTER_CONTROLLER_PORT_IO_USAGE_OUTPUT = "STORAGE_CENTER_CONTROLLER_PORT_IO_USAGE_OUTPUT"+COLONS;
	
	private static final String STORAGE_CENTER_DISK_IO_USAGE_OUTPUT = "STORAGE_CENTER_DISK_IO_USAGE_OUTPUT"+COLONS;
	
	private static final String STORAGE_CENTER_VOLUME_IO_USAGE_OUTPUT = "STORAGE_CENTER_VOLUME_IO_USAGE_OUTPUT"+COLONS;
	
	/**
	 * Top-level separator between tagged segments of the executor output.
	 */
	private static final String SEPERATOR_1 = "~!~";

	/**
	 * Second-level separator: it splits the capacity segment into items and each performance
	 * segment into several JSON arrays.
	 */
	private static final String SEPERATOR_2 = "~#~";

	/**
	 * Third-level separator: it splits one capacity item into its two JSON object texts.
	 */
	private static final String SEPERATOR_3 = "~$~";
	
	/**
	 * Joins scName and an instance name or id into a row key, so "SC1" and "7" give "SC1/7".
	 */
	private static final String INFO_SEPERATOR = "/";
	
	/**
	 * Value words that the validation helpers treat as missing, compared ignoring case.
	 */
	protected static final String NULL="null";
	
	protected static final String NONE="none";
	
	
	/**
	 * Alert status names; getScAlertsHTFromJSONString matches alert statuses against them ignoring
	 * case and uses them as the keys of its result.
	 */
	protected static final String ALERT_CRITICAL = "Critical";
	
	protected static final String ALERT_DEGRADED = "Degraded";
	
	protected static final String ALERT_DELETING = "Deleting";
	
	protected static final String ALERT_DOWN = "Down";
	
	protected static final String ALERT_EMERGENCY = "Emergency";
	
	protected static final String ALERT_UNAVAILABLE = "Unavailable";
	
	protected static final String ALERT_UNDEFINED = "Undefined";
	
	protected static final String ALERT_WARNING = "Warning";

	/**
	 * Constructor to initialize the test
	 */
	public DelCmplRESTBase(String[] args) {
		super(args);
		needAgentlessDD = true;
		isNewDynamicInfoTest = true;
		fixedTestPeriod = true;

		// Prefix such as "[Constructor] :" for the log lines written below.
		final String debugName = methodNameTemplate("Constructor");

		// Agent test settings file under the install directory, read here only for the debug log
		// size limit.
		IniFile ini = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini", false);

		String strLogSizeLimitInMB = ini.getValue("AGENT_SETTINGS", INI_ENTRY_FOR_LOG_FILE_SIZE);

		// A missing or empty entry keeps the 5 MB default set in the else branch.
		if (strLogSizeLimitInMB != null && strLogSizeLimitInMB.length() > 0) {
			strLogSizeLimitInMB = strLogSizeLimitInMB.trim();

			try {
				// The entry is in megabytes and is converted to bytes on the next line, so the
				// field holds a byte count; "10" gives 10 × 1048576 = 10485760.
				debugLogSizeLimitInMB = Double.parseDouble(strLogSizeLimitInMB);
				debugLogSizeLimitInMB = debugLogSizeLimitInMB * MB_TO_BYTES;
				printOut(debugName + "strLogSizeLimitInMB value in bytes : " + debugLogSizeLimitInMB);
			} catch (Exception ex) {
				// A value that does not parse, such as "ten", is logged and replaced by the
				// default below.
				printOut(debugName + "Conversion error for strLogSizeLimitInMB value to bytes : "
						+ strLogSizeLimitInMB + " ,exception :" + ex.toString());
				// Default limit of 5 × 1048576 = 5242880 bytes, the size at which debugLogToFile
				// rolls the file over.
				debugLogSizeLimitInMB = DEBUG_LOG_FILE_SIZE_IN_MB * MB_TO_BYTES;
			}
		} else {
			debugLogSizeLimitInMB = DEBUG_LOG_FILE_SIZE_IN_MB * MB_TO_BYTES;
		}

		// Get the username
		username = getValueForParam("username");

		// The words "null" and "none" count as missing as well as blank text; a missing user name
		// only logs a warning and construction carries on.
		if ((username == null) || (username.trim().length() == 0) || username.equalsIgnoreCase(NULL)||username.equalsIgnoreCase(NONE)) {
			logMessage = debugName + "User name is null or empty ";
			putWarningMessageToLogfile(logMessage);
			logMessage = "";
		} else {
			logMessage = debugName + "User name :" + username ;
			printOut(logMessage);
		}
		
		
		// The password itself is never logged; only its absence is reported.
		password = getValueForParam("password");

		if ((password == null) || (password.trim().length() == 0) ||  password.equalsIgnoreCase(NULL)||password.equalsIgnoreCase(NONE)) {
			logMessage = debugName + "password is null or empty ";
			putWarningMessageToLogfile(logMessage);
			logMessage = "";
		}
		

		// Timeout in seconds taken from the test parameters.
		String timeoutSeconds = getValueForParam("timeout_seconds");

		printOut(debugName + "Timeout string value in constructor : " + timeoutSeconds);

		try {
			// "60" gives 60000 ms; a null or non-numeric value makes Long.parseLong throw
			// NumberFormatException, and the default below is used instead.
			collectionTimeout = Long.parseLong(timeoutSeconds) * 1000;
		} catch (NumberFormatException ne) {
			// If timed_out value is not supplied ,
			// use default value( i.e timed_out = 120 seconds)
			try {
				// The 120-second default gives 120000 ms; the constant always parses, so the inner
				// catch is not reached.
				collectionTimeout = Long.parseLong(def_IdleTimeout) * 1000;
			} catch (NumberFormatException nne) {

			}
		}

		// Port parameter of the REST API, checked the same way as the user name.
		emcDellCMPLRESTPort = getValueForParam("dell_rest_api_port");

		if ((emcDellCMPLRESTPort == null) || (emcDellCMPLRESTPort.trim().length() == 0)
				||  emcDellCMPLRESTPort.equalsIgnoreCase(NULL)||emcDellCMPLRESTPort.equalsIgnoreCase(NONE)) {
			logMessage = debugName + "EMC DELL CMPL REST API port is null or empty ,so assinging " + DEFAULT_PORT
					+ " as default port";
			putWarningMessageToLogfile(logMessage);
			logMessage = "";
			// Fallback port when the parameter is missing; the value reaches the executor as
			// -port.
			emcDellCMPLRESTPort = DEFAULT_PORT;
		} else {
			logMessage = debugName + "EMC DELL CMPL REST API Port  :" + emcDellCMPLRESTPort ;
			printOut(logMessage);
			
		}
		
		printOut(debugName + "collectionTimeout is " + collectionTimeout + " and collectionTimeout_Chk is "
				+ collectionTimeout_Chk);

		// Double-checked fill of the static fieldSep: the outer test skips the lock once it is
		// set, and the inner test stops two constructors that both saw it empty from fetching it
		// twice.
		if (fieldSep.length() == 0) {
			synchronized (sync0) {
				if (fieldSep.length() == 0) {
					// Separator text from the agent tester settings; in this class it is only used
					// as a join string between descriptive fields.
					fieldSep = (new EgTesterInfo("agent")).getDDSeparator1();
				}
			}
		}
	}

	/**
	 * Data collection active method. Collects the data.
	 */
	protected void setData() {
		// Runs at most one status collection per reportingName in a window of about 90% of the
		// measure period: the first caller starts the executor, parses its output into measureData
		// and stores it in ht_ht_monValues; callers inside the window only log, and readers fetch
		// the stored table through getData.
		final String debugName = methodNameTemplate("setData");

		long startTime = 0;
		// Start time for the elapsed-time log lines at the end of the method.
		long st_time = System.currentTimeMillis();

		int numDisplays = 0;

		printOut(debugName + "Entered in setData() block");

		String mySync = "";

		// Fetch this host's lock object; the unsynchronised read is checked again under syncString
		// below.
		mySync = (String) syncHash.get(targetHost);

		if (mySync == null || mySync.trim().length() == 0) {
			// Creating the per-host lock is serialised so that two threads reaching this point for
			// a new host end up sharing one lock object.
			synchronized (syncString) {

				mySync = (String) syncHash.get(targetHost);

				if (mySync == null) {
					// A fresh String copy of the host name, so the monitor is this map entry and
					// not the targetHost instance itself.
					syncHash.put(targetHost, new String(targetHost));
					// Re-read so mySync is exactly the object now held in the map, the same one
					// every later caller for this host will get.
					mySync = (String) syncHash.get(targetHost);

					printOut(debugName + "mySync value is :" + mySync);
				}
			}
		}

		boolean dataStatus = false;

		// Status collections for this host run one after another; a second caller for the same
		// reportingName waits here and then finds a recent timestamp and skips.
		synchronized (mySync) {
			long dTime = System.currentTimeMillis();

			Long obj = null;

			try {
				// A missing entry leaves obj null; only Long values are put into ht_lastTime in
				// this class.
				obj = (Long) ht_lastTime.get(reportingName);
			} catch (Exception exc) {

			}

			long lastTime = 0;

			// With no previous stamp lastTime stays 0, so diff is the whole current time and the
			// first call for a reportingName always collects.
			if (obj != null) {
				lastTime = obj.longValue();
			}

			// measurePeriod is in milliseconds here, since it is divided by 1000 for seconds
			// below; with 300000 the threshold is 270000, so a call 200000 ms after the last stamp
			// skips and one 280000 ms after it collects.
			long diff = dTime - lastTime;

			printOut(debugName + "   diff  value :" + diff);

			printOut(debugName + "   measurePeriod  value :" + measurePeriod);

			// Collect only when about 90% of the measure period is over
			if (diff >= (measurePeriod * 0.9)) {
				dataStatus = false;

				long collectionTime = dTime;

				// Before collecting, the old table for this reportingName is taken out and the
				// time is stamped, so from here until the store below getData finds no entry and
				// returns null.
				synchronized (syncString2) {
					try {
						if (ht_ht_monValues != null) {

							measureData = (Hashtable) ht_ht_monValues.get(reportingName);

							if (measureData != null)
								ht_ht_monValues.remove(reportingName);

						} else {
							ht_ht_monValues = new Hashtable();
						}

						// Stamped with the start time; the store below stamps again with the
						// finish time.
						ht_lastTime.put(reportingName, new Long(collectionTime));
					} catch (Exception e) {
						printOutStackTrace(debugName + "Inside syncString2 :", e);
						e.printStackTrace();

						// A failure here abandons this run without collecting and without reaching
						// the store step.
						return;
					}
				}
			} else {
				// true means the stored data is still fresh and this call only logs.
				dataStatus = true;
			}

			printOut(debugName + " data status :" + dataStatus);

			if (!dataStatus) {
				printOut(debugName
						+ "It is the time to collect measures(nearly 90% measure period over) ,and the test  who is invoke the collection is "
						+ entity);

				long startTime1 = System.currentTimeMillis();

				String outStr = null;

				try {

					printOut(debugName + "To getConnection for " + entity);

					// A new empty table; whatever was taken out of ht_ht_monValues above is
					// discarded.
					measureData = new Hashtable();

					double counterIntervalSeconds = 0;

					printOut(debugName + "   measurePeriod  value :" + measurePeriod);

					// First run: look back one measure period, so 300000 ms gives 300.0 seconds.
					if (isFirstTime == true) {
						// If test is run first time ,the counter should be
						// collected from the period( measurement period)
						// back from the current time

						// the equaton is (Measurement period / 1000)
						counterIntervalSeconds = (double) measurePeriod / 1000;

						printOut(debugName + "First time collected time for statistics( " + counterIntervalSeconds
								+ " seconds back time) ");

						// Cleared here; later calls of this method or of setDataForPerformance on
						// this instance use the inherited timeSinceLastTest instead.
						isFirstTime = false;
					} else {
						// Otherwise collect back from the last run of the test.
						counterIntervalSeconds = timeSinceLastTest;

						printOut(debugName + "After first time collected time for statistics("
								+ counterIntervalSeconds + " seconds delayed )");
					}

					// A zero or negative interval is only logged; the executor is still run with
					// it as -mea_period_in_sec.
					if (counterIntervalSeconds <= 0) {
						logMessage = debugName + "Counter value is zero or negative for " + targetHost + "";
						putWarningMessageToLogfile(logMessage);
						logMessage = "";
					}

					// Passed to the executor as -callMethod to select its status routine;
					// setDataForPerformance passes a different routine name.
					String moduleToCall = "getJSONDataFromURL";

					// Call execute method and call the corresponding module
					// in it and return the data

					printOut(debugName + " Going to call getExec method ");

					// Blocks until the executor finishes; the result is its output lines joined
					// without separators, with lines beginning "-" left out.
					String oData = getJSONDataFromExe(counterIntervalSeconds, moduleToCall);

					printOut(debugName + " Completed getExec method ");

					if (deep_debug) {
						printOut(debugName + " Data from getExec method :" + oData);
					}
					
					// Every category text starts empty, so a segment missing from the output gives
					// its parser empty input and hence an empty table.
					String oStorageCenterCapacityData = "";
					
					String oStorageCenterAlertData = "";
					
					String oStorageCenterControllerData = "";
					
					String oStorageCenterCacheCardData= "";
					
					String oStorageCenterControllerPortData = "";
					
					String oStorageCenterTemparatureSensorData = "";
					
					String oStorageCenterVoltageSensorData = "";
					
					String oStorageCenterDiskData = "";
					
					String oStorageCenterEnclosureData= "";

					String oStorageCenterEnclosureIOPortData = "";
					
					String oStorageCenterReplicationData = "";
					
					String oStorageCenterVolumeData = "";
					
					String oStorageCenterVolumeFolderData = "";
					
					String oStorageCenterServerData = "";
					
					// Empty output skips parsing but still falls through to the store step, so an
					// empty table replaces the old data.
					if (oData != null && (oData.trim().length() > 0)) {

						int dellStartIndex = oData.indexOf(EMC_DELL_CMPL_REST_OUTPUT);

						// Drops any text before the marker; if the marker is absent indexOf gives
						// -1, substring throws, and the outer catch logs it and skips the store
						// step.
						oData = oData.substring(dellStartIndex);

						// True whenever the marker was found, since the text now begins at it.
						if (oData.startsWith(EMC_DELL_CMPL_REST_OUTPUT)) {

							// Skips the marker and the "~!~" right after it, so
							// "MARKER:~!~TAG_A:[..]~!~TAG_B:[..]" becomes
							// "TAG_A:[..]~!~TAG_B:[..]".
							oData = oData.substring((EMC_DELL_CMPL_REST_OUTPUT).length() + SEPERATOR_1.length());

							printOut(debugName + "Text 1 :" + oData);

							try {

								// Splits into tagged segments; a trailing "~!~" leaves an empty
								// last segment, which goes to the warning branch below.
								ArrayList alTem1 = myTokenizer(oData, SEPERATOR_1);

								if(alTem1!=null && !alTem1.isEmpty() && alTem1.size()>0)
								{
									for (int t = 0; t < alTem1.size(); t++) {
										// Concatenating with "" turns the list element into a
										// String for the prefix tests.
										String s = "" + alTem1.get(t);
	
										if (s != null && (s.trim().length() > 0)) {
											printOut("********** S :" + s);

											// The first tag that matches wins and is cut off,
											// leaving the JSON text; segments with any other tag
											// are passed over.
											if (s.startsWith(STORAGE_CENTER_CAPACITY_OUTPUT)) {
												
												oStorageCenterCapacityData = s.substring(STORAGE_CENTER_CAPACITY_OUTPUT.length()); 
											} else if (s.startsWith(STORAGE_CENTER_ALERTS_OUTPUT)) {
												
												oStorageCenterAlertData = s.substring(STORAGE_CENTER_ALERTS_OUTPUT.length()); 
											} else if (s.startsWith(STORAGE_CENTER_CONTROLLER_OUTPUT)) {
												
													oStorageCenterControllerData = s.substring(STORAGE_CENTER_CONTROLLER_OUTPUT.length()); 
											} else if (s.startsWith(STORAGE_CENTER_CACHE_CARD_OUTPUT)) {
												
												oStorageCenterCacheCardData = s.substring(STORAGE_CENTER_CACHE_CARD_OUTPUT.length()); 
												
											} else if (s.startsWith(STORAGE_CENTER_CONTROLLER_PORT_OUTPUT)) {
												
												oStorageCenterControllerPortData = s.substring(STORAGE_CENTER_CONTROLLER_PORT_OUTPUT.length());  	
												
											} else if (s.startsWith(STORAGE_CENTER_TEMPERATURE_SENSOR_OUTPUT)) {
												
												oStorageCenterTemparatureSensorData = s.substring(STORAGE_CENTER_TEMPERATURE_SENSOR_OUTPUT.length());  
								  	
											} else if (s.startsWith(STORAGE_CENTER_VOLTAGE_SENSOR_OUTPUT)) {
												
												oStorageCenterVoltageSensorData = s.substring(STORAGE_CENTER_VOLTAGE_SENSOR_OUTPUT.length());  
											
											} else if (s.startsWith(STORAGE_CENTER_DISK_OUTPUT)) {
												
												oStorageCenterDiskData = s.substring(STORAGE_CENTER_DISK_OUTPUT.length());  
												
											} else if (s.startsWith(STORAGE_CENTER_ENCLOSURE_OUTPUT)) {
												
												oStorageCenterEnclosureData = s.substring(STORAGE_CENTER_ENCLOSURE_OUTPUT.length());  
										     	
											} else if (s.startsWith(STORAGE_CENTER_ENCLOSURE_IO_PORT_OUTPUT)) {
												
												oStorageCenterEnclosureIOPortData = s.substring(STORAGE_CENTER_ENCLOSURE_IO_PORT_OUTPUT.length());  
										     	
											} else if (s.startsWith(STORAGE_CENTER_REPLICATION_OUTPUT)) {
												
												oStorageCenterReplicationData = s.substring(STORAGE_CENTER_REPLICATION_OUTPUT.length());  
										     	
											} else if (s.startsWith(STORAGE_CENTER_VOLUME_OUTPUT)) {
												
												oStorageCenterVolumeData = s.substring(STORAGE_CENTER_VOLUME_OUTPUT.length());  
										     	
											} else if (s.startsWith(STORAGE_CENTER_VOLUME_FOLDER_OUTPUT)) {
												
												oStorageCenterVolumeFolderData = s.substring(STORAGE_CENTER_VOLUME_FOLDER_OUTPUT.length());  
										     	
											} else if (s.startsWith(STORAGE_CENTER_SERVER_OUTPUT)) {
												
												oStorageCenterServerData = s.substring(STORAGE_CENTER_SERVER_OUTPUT.length());  
										     	
											} 

										} else {
											logMessage = debugName + "tokenize error ";
											putWarningMessageToLogfile(logMessage);
											logMessage = "";
										}
									}
								}
								else
								{
									printOut(debugName + "Text 1  tokenize error :" + oData);	
								}
							} catch (Exception ex) {
								// A failure stops the scan; categories already cut keep their text
								// and the rest stay empty.
								printOutStackTrace(debugName + "Exception while parsing the json text value ", ex);
							}
							
							Hashtable ht_scCapacity = new Hashtable();
							
						
							// Capacity table: item index → (scName/instanceName → list of 13
							// numbers); see getScCapacityHTFromJSONString.
							ht_scCapacity = getScCapacityHTFromJSONString(oStorageCenterCapacityData);
							
							printOut(debugName + "Storage center capacity Metrics :" + ht_scCapacity);
						
							// Stored under the key that getStorageCenterCapacityData later passes
							// to getData.
							measureData.put(STORAGE_CENTER_CAPACITY, ht_scCapacity);
							
							
							Hashtable ht_scAlert = new Hashtable();
							// Alerts table: alert status name → list of joined alert descriptions.
							ht_scAlert = getScAlertsHTFromJSONString(oStorageCenterAlertData);
							printOut(debugName + "Storage center Alert Metrics :" + ht_scAlert);
							
							measureData.put(STORAGE_CENTER_ALERTS, ht_scAlert);
							
							Hashtable ht_scController = new Hashtable();
							// Controller rows: status score, available memory in GB, front-end
							// ports flag and a description string.
							ht_scController = getScControllerHTFromJSONString(oStorageCenterControllerData);
							printOut(debugName + "Storage center Controller Metrics :" + ht_scController);
							measureData.put(STORAGE_CENTER_CONTROLLER, ht_scController);
							
							
							Hashtable ht_scCacheCard = new Hashtable();
							// Cache card rows: status score, battery status score, battery charge
							// and a description string.
							ht_scCacheCard = getScCacheCardHTFromJSONString(oStorageCenterCacheCardData);
							printOut(debugName + "Storage center Cache card Metrics :" + ht_scCacheCard);
							measureData.put(STORAGE_CENTER_CACHE_CARD, ht_scCacheCard);
							
							
							Hashtable ht_scControllerPort = new Hashtable();
							// Controller port rows: status score, child status score and a
							// description string.
							ht_scControllerPort = getScControllerPortHTFromJSONString(oStorageCenterControllerPortData);
							printOut(debugName + "Storage center Controller Port Metrics :" + ht_scControllerPort);
							measureData.put(STORAGE_CENTER_CONTROLLER_PORT, ht_scControllerPort);
							
							
							Hashtable ht_scTemperatureSensor = new Hashtable();
							// Temperature sensor rows: status score and presence flag.
							ht_scTemperatureSensor = getScTemperatureSensorHTFromJSONString(oStorageCenterTemparatureSensorData);
							printOut(debugName + "Storage center Temparature Sensor Metrics :" + ht_scTemperatureSensor);
							measureData.put(STORAGE_CENTER_TEMPERATURE_SENSOR, ht_scTemperatureSensor);
							
							
							Hashtable ht_scVoltageSensor = new Hashtable();
							// Voltage sensor rows: status score only.
							ht_scVoltageSensor = getScVoltageSensorHTFromJSONString(oStorageCenterVoltageSensorData);
							printOut(debugName + "Storage center Voltage Sensor Metrics :" + ht_scVoltageSensor);
							measureData.put(STORAGE_CENTER_VOLTAGE_SENSOR, ht_scVoltageSensor);
							
							Hashtable ht_scEnclosure = new Hashtable();
							// Enclosure rows: status score and the two condition flags.
							ht_scEnclosure = getScEnclosureHTFromJSONString(oStorageCenterEnclosureData);
							printOut(debugName + "Storage center Enclosure Metrics :" + ht_scEnclosure);
							measureData.put(STORAGE_CENTER_ENCLOSURE, ht_scEnclosure);
							
							
							Hashtable ht_scEnclosureIOPort = new Hashtable();
							// Enclosure IO port rows: status, presence and child status scores
							// plus a description string.
							ht_scEnclosureIOPort = getScEnclosureIoPortHTFromJSONString(oStorageCenterEnclosureIOPortData);
							printOut(debugName + "Storage center Enclosure IO Port Metrics :" + ht_scEnclosureIOPort);
							measureData.put(STORAGE_CENTER_ENCLOSURE_IO_PORT, ht_scEnclosureIOPort);
							
							Hashtable ht_scVolume = new Hashtable();
							// Volume rows: status, active, live volume and mapped scores plus a
							// description string.
							ht_scVolume = getScVolumeHTFromJSONString(oStorageCenterVolumeData);
							printOut(debugName + "Storage center Volume Metrics :" + ht_scVolume);
							measureData.put(STORAGE_CENTER_VOLUME, ht_scVolume);
							
							
							Hashtable ht_scVolumeFolder = new Hashtable();
							// Volume folder rows: status score and a description string.
							ht_scVolumeFolder = getScVolumeFolderHTFromJSONString(oStorageCenterVolumeFolderData);
							printOut(debugName + "Storage center Volume FolderMetrics :" + ht_scVolumeFolder);
							measureData.put(STORAGE_CENTER_VOLUME_FOLDER, ht_scVolumeFolder);
							
							// Logs the whole status table just built.
							printOut(debugName + "Performance and status  measure data  :" + measureData);

						} else {
							logMessage = "Output not available ,please check the log from agent/logs folder for more details";
							putWarningMessageToLogfile(logMessage);
							logMessage = "";
						}
					} else {
						logMessage = "JSON Text Output is empty or null  ,please check the EMCDellCMPLLog from agent/logs folder for more details";
						putWarningMessageToLogfile(logMessage);
						logMessage = "";
					}

					// Publishing step: under syncString2 the new table becomes the entry for this
					// reportingName and the stamp moves to the finish time, so the next window is
					// measured from the end of this run.
					synchronized (syncString2) {

						try {
							if (ht_ht_monValues == null) {
								ht_ht_monValues = new Hashtable();
							}

							// Stored even when every category is empty.
							ht_ht_monValues.put(reportingName, measureData);

							ht_lastTime.put(reportingName, new Long(System.currentTimeMillis()));

						} catch (Exception ee) {
							ee.printStackTrace();
							printOutStackTrace(debugName + "Exception while setting data values  : ", ee);
						}
					}
				} catch (Exception e) {
					// Reached on any failure above, including a missing output marker; the store
					// step is skipped, leaving no entry for this reportingName until the next
					// successful run.
					e.printStackTrace();
					printOutStackTrace(debugName + "exception raised while data collection :", e);
				}
				printOut(debugName + "All of the data collection process is completed ,Total time took to collect "
						+ (System.currentTimeMillis() - st_time) + "ms.");

			} else {
				// Skip branch: another caller collected within the window, so this call only logs
				// its own timing.
				printOut(debugName
						+ "No need to invoke the data collection ,Data already collected and the test who is coming to collect the data is "
						+ entity);
				printOut(debugName + "setData took " + (System.currentTimeMillis() - st_time) + "ms.");
			}
		}
	}

	public String execCommandDuplicate(String cmd) {

		// Reads the file named cmd in the install directory's lib folder and returns its lines
		// joined and trimmed; no command is run. A missing or unreadable file prints a stack trace
		// and returns whatever was read, possibly "".
		String line = "";

		StringBuffer outputBuffer = new StringBuffer();

		BufferedReader input = null;

		try {
			input = new BufferedReader(new InputStreamReader(new FileInputStream(EgInstallInfo.getInstallDir() + "/"
					+ "lib" + "/" + cmd)));

			String s = null;

			while ((s = input.readLine()) != null) {
				// Line breaks are dropped, so lines "a" and "b" come back as "ab".
				outputBuffer.append(s);
			}
		}
		catch(Exception e)	{
			e.printStackTrace();

		}
		line = outputBuffer.toString();
		return line.trim();
	}



	public void setDataForPerformance() {
		// Performance counterpart of setData with the same 90% gate, but with its own per-host
		// locks (syncHashPerf, syncString3), timestamps (ht_lastTime1), store
		// (ht_ht_monValuesPerf, syncString4) and executor routine, so status and performance
		// schedules do not hold each other up.
		final String debugName = methodNameTemplate("setDataForPerformance");

		long startTime = 0;
		long st_time = System.currentTimeMillis();

		int numDisplays = 0;

		printOut(debugName + "Entered in setDataForPerformance() block");

		String mySync1 = "";

		// Fetch this host's performance lock object; checked again under syncString3 below.
		mySync1 = (String) syncHashPerf.get(targetHost);

		if (mySync1 == null || mySync1.trim().length() == 0) {
			// Creating the performance lock is serialised so two threads for a new host share one
			// object.
			synchronized (syncString3) {

				mySync1 = (String) syncHashPerf.get(targetHost);

				if (mySync1 == null) {
					// A fresh String copy of the host name, distinct from the status lock held in
					// syncHash for the same host.
					syncHashPerf.put(targetHost, new String(targetHost));
					mySync1 = (String) syncHashPerf.get(targetHost);

					printOut(debugName + "mySync1 value is :" + mySync1);
				}
			}
		}

		boolean dataStatus = false;

		// Performance collections for this host run one after another; a second caller waits here
		// and then finds a recent stamp.
		synchronized (mySync1) {
			long dTime = System.currentTimeMillis();

			Long oLast = null;

			try {
				// A missing entry leaves oLast null and lastTime 0, so the first call for a
				// reportingName always collects.
				oLast = (Long) ht_lastTime1.get(reportingName);
			} catch (Exception exc) {

			}

			long lastTime = 0;

			if (oLast != null) {
				lastTime = oLast.longValue();
			}

			long diff = dTime - lastTime;

			printOut(debugName + "   diff  value :" + diff);

			printOut(debugName + "   measurePeriod  value :" + measurePeriod);

			// Collect only when about 90% of the measure period is over
			if (diff >= (measurePeriod * 0.9)) {
				dataStatus = false;

				long collectionTime = dTime;

				// Takes out the previous performance table and stamps the start time, so
				// getDataPerformance returns null until the store below.
				synchronized (syncString4) {
					try {
						if (ht_ht_monValuesPerf != null) {

							measureDataPerf = (Hashtable) ht_ht_monValuesPerf.get(reportingName);

							if (measureDataPerf != null)
								ht_ht_monValuesPerf.remove(reportingName);

						} else {
							ht_ht_monValuesPerf = new Hashtable();
						}

						ht_lastTime1.put(reportingName, new Long(collectionTime));
					} catch (Exception e) {
						printOutStackTrace(debugName + "Inside syncString4 :", e);
						e.printStackTrace();
						// A failure here abandons this run without collecting or storing.
						return;
					}
				}
			} else {
				dataStatus = true;
			}

			printOut(debugName + " data status :" + dataStatus);

			if (!dataStatus) {
				printOut(debugName
						+ "It is the time to collect measures(nearly 90% measure period over) ,and the test  who is invoke the collection is "
						+ entity);

				long startTime1 = System.currentTimeMillis();

				String outStr = null;

				try {

					printOut(debugName + "To getConnection for " + entity);

				// A new empty table for this run; the one taken out above is discarded.
				measureDataPerf = new Hashtable();

					double counterIntervalSeconds = 0;

					printOut(debugName + "   measurePeriod  value :" + measurePeriod);

					// Shares isFirstTime with setData, so only the first of the two methods to run
					// on this instance uses the measure period as its look-back.
					if (isFirstTime == true) {
						// If test is run first time ,the counter should be
						// collected from the period( measurement period)
						// back from the current time

						// the equaton is (Measurement period / 1000)
						counterIntervalSeconds = (double) measurePeriod / 1000;

						printOut(debugName + "First time collected time for statistics( " + counterIntervalSeconds
								+ " seconds back time) ");

						isFirstTime = false;
					} else {
						// Otherwise collect back from the last run of the test.
						counterIntervalSeconds = timeSinceLastTest;

						printOut(debugName + "After first time collected time for statistics("
								+ counterIntervalSeconds + " seconds delayed )");
					}

					if (counterIntervalSeconds <= 0) {
						logMessage = debugName + "Counter value is zero or negative for " + targetHost + "";
						putWarningMessageToLogfile(logMessage);
						logMessage = "";
					}

					// Executor routine for the IO usage data, passed as -callMethod.
					String moduleToCall = "getJSONDataFromURLForPerformance";

					// Call execute method and call the corresponding module
					// in it and return the data

					printOut(debugName + " Going to call getExec method ");

					// Blocks until the executor finishes and returns its joined output.
					String oData = getJSONDataFromExe(counterIntervalSeconds, moduleToCall);

					printOut(debugName + " Completed getExec method ");

					if (deep_debug) {
						printOut(debugName + " Data from getExec method :" + oData);
					}
					
					// Every performance category text starts empty, giving an empty table when its
					// segment is missing.
					String oStorageCenterControllerIOUsageData = "";
					
					String oStorageCenterControllerPortIOUsageData= "";
					
					String oStorageCenterVolumeIOUsageData = "";
					
					String oStorageCenterDiskIOUsageData = "";
					
					
					if (oData != null && (oData.trim().length() > 0)) {

						// As in setData, a missing marker makes substring throw and the outer
						// catch skips the store step.
						int dellStartIndex = oData.indexOf(EMC_DELL_CMPL_REST_OUTPUT);

						oData = oData.substring(dellStartIndex);

						if (oData.startsWith(EMC_DELL_CMPL_REST_OUTPUT)) {

							// Skips the marker and the "~!~" after it, leaving only tagged
							// segments.
							oData = oData.substring((EMC_DELL_CMPL_REST_OUTPUT).length() + SEPERATOR_1.length());

							printOut(debugName + "Text 1 :" + oData);

							try {

								// Splits the remaining output into tagged performance segments.
								ArrayList alTem1 = myTokenizer(oData, SEPERATOR_1);

								if(alTem1!=null && !alTem1.isEmpty() && alTem1.size()>0)
								{
									for (int t = 0; t < alTem1.size(); t++) {
										String s = "" + alTem1.get(t);
	
										if (s != null && (s.trim().length() > 0)) {
											printOut("********** S Performance:" + s);

											// Controller, port and disk tags are matched in one
											// else-if chain, with the tag cut off to leave the
											// JSON text.
											if (s.startsWith(STORAGE_CENTER_CONTROLLER_IO_USAGE_OUTPUT)) {
												
												oStorageCenterControllerIOUsageData = s.substring(STORAGE_CENTER_CONTROLLER_IO_USAGE_OUTPUT.length()); 
											} else if (s.startsWith(STORAGE_CENTER_CONTROLLER_PORT_IO_USAGE_OUTPUT)) {
												
												oStorageCenterControllerPortIOUsageData = s.substring(STORAGE_CENTER_CONTROLLER_PORT_IO_USAGE_OUTPUT.length());  
												
											}  else if (s.startsWith(STORAGE_CENTER_DISK_IO_USAGE_OUTPUT)) {
												
												oStorageCenterDiskIOUsageData = s.substring(STORAGE_CENTER_DISK_IO_USAGE_OUTPUT.length());  
											} 

											// The volume tag is tested by a separate if; the four
											// tags are distinct and none is a prefix of another,
											// so at most one of them matches a segment.
											if (s.startsWith(STORAGE_CENTER_VOLUME_IO_USAGE_OUTPUT)) {
												
												oStorageCenterVolumeIOUsageData = s.substring(STORAGE_CENTER_VOLUME_IO_USAGE_OUTPUT.length());
												
											} 

										} else {
											logMessage = debugName + "tokenize error ";
											putWarningMessageToLogfile(logMessage);
											logMessage = "";
										}
									}
								}
								else
								{
									printOut(debugName + "Text 1  tokenize error :" + oData);	
								}
							} catch (Exception ex) {
								// A failure stops the scan; categories already cut keep their
								// text.
								printOutStackTrace(debugName + "Exception while parsing the json text value ", ex);
							}
							
							Hashtable ht_scControllerIOUsage = new Hashtable();
							
						
							// Controller IO rows: 11 numbers per "scName/instanceId" key, starting
							// with CPU and memory percentages.
							ht_scControllerIOUsage = getScControllerIOUsageHTFromJSONString(oStorageCenterControllerIOUsageData);
							
							printOut(debugName + "Storage center controller IO usage :" + ht_scControllerIOUsage);
						
							measureDataPerf.put(STORAGE_CENTER_CONTROLLER_IO_USAGE, ht_scControllerIOUsage);
							
							
							Hashtable ht_scControllerPortIOUsage = new Hashtable();
							// Controller port IO rows: 9 numbers per key, the read, write and
							// total figures.
							ht_scControllerPortIOUsage = getScControllerPortIOUsageHTFromJSONString(oStorageCenterControllerPortIOUsageData);
							printOut(debugName + "Storage center controller port IO usage :" + ht_scControllerPortIOUsage);
							measureDataPerf.put(STORAGE_CENTER_CONTROLLER_PORT_IO_USAGE, ht_scControllerPortIOUsage);

							Hashtable ht_scDiskIOUsage = new Hashtable();
							// Disk IO rows: 10 numbers per key, with pending IO first.
							ht_scDiskIOUsage = getScDiskIOUsageHTFromJSONString(oStorageCenterDiskIOUsageData);
							printOut(debugName + "Storage center disk IO usage :" + ht_scDiskIOUsage);
							measureDataPerf.put(STORAGE_CENTER_DISK_IO_USAGE, ht_scDiskIOUsage);
							
							
							Hashtable ht_scVolumeIOUsage = new Hashtable();
							// Volume IO rows: 14 numbers per key, with pending IO, the two QoS
							// limits and two latencies before the read, write and total figures.
							ht_scVolumeIOUsage = getScVolumeIOUsageHTFromJSONString(oStorageCenterVolumeIOUsageData);
							printOut(debugName + "Storage center volume IO usage :" + ht_scVolumeIOUsage);
							measureDataPerf.put(STORAGE_CENTER_VOLUME_IO_USAGE, ht_scVolumeIOUsage);
							
							printOut(debugName + "Performance and status  measure data  :" + measureData);

						} else {
							logMessage = "Output not available ,please check the log from agent/logs folder for more details";
							putWarningMessageToLogfile(logMessage);
							logMessage = "";
						}
					} else {
						logMessage = "JSON Text Output is empty or null  ,please check the EMCDellCMPLLog from agent/logs folder for more details";
						putWarningMessageToLogfile(logMessage);
						logMessage = "";
					}

					// Publishing step under syncString4: stores the new table and restamps with
					// the finish time.
					synchronized (syncString4) {

						try {
							if (ht_ht_monValuesPerf == null) {
								ht_ht_monValuesPerf = new Hashtable();
							}

							ht_ht_monValuesPerf.put(reportingName, measureDataPerf);

							ht_lastTime1.put(reportingName, new Long(System.currentTimeMillis()));

						} catch (Exception ee) {
							ee.printStackTrace();
							printOutStackTrace(debugName + "Exception while setting data values  : ", ee);
						}
					}
				} catch (Exception e) {
					// Reached on any failure above; the store step is skipped and no entry remains
					// for this reportingName until the next good run.
					e.printStackTrace();
					printOutStackTrace(debugName + "exception raised while data collection :", e);
				}
				printOut(debugName + "All of the data collection process is completed ,Total time took to collect "
						+ (System.currentTimeMillis() - st_time) + "ms.");

			} else {
				printOut(debugName
						+ "No need to invoke the data collection ,Data already collected and the test who is coming to collect the data is "
						+ entity);
				printOut(debugName + "setData took " + (System.currentTimeMillis() - st_time) + "ms.");
			}
		}
	}
	
	
	
	/**
	 * Populate storage center Capacity related data to hash table
	 * 
	 * @param jsonText
	 *            - json text
	 * @return - populated hastbale
	 */
	private Hashtable getScCapacityHTFromJSONString(String jsonText) {

		// Input is a list of capacity items separated by "~#~", each holding two JSON object texts
		// separated by "~$~": the first gives scName, instanceName and byte sizes, the second the
		// counts, status and flags. The result maps the last item index to a table keyed
		// "scName/instanceName" whose values are 13-number lists; null or empty input gives an
		// empty result.
		Hashtable valueHash = new Hashtable();

		String methodName = methodNameTemplate("getScCapacityHTFromJSONString");

		JSONParser parser = null;
		JSONObject jsonObject1 = null;
		JSONObject jsonObject2 = null;

		String itemKey = "";

		Hashtable dataHashtable = new Hashtable();

		// Null or empty text makes myTokenizer return null, so the loop is skipped and the result
		// stays empty.
		ArrayList expRetVal = myTokenizer(jsonText, SEPERATOR_2);

		printOut(methodName + " API Result from myTokenizer: " + expRetVal);

		if (expRetVal != null && !expRetVal.isEmpty() && expRetVal.size() > 0) {
			for (int i = 0; i < expRetVal.size(); i++) {

				// Key itemKey =1,2,3
				itemKey = "" + i;
				String disK = "" + expRetVal.get(i);

				if (disK != null && (disK.trim().length() > 0)) {

					// Every item must contain "~$~": with only one piece, get(1) below throws out
					// of this method into setData's outer handler.
					ArrayList disKRet = myTokenizer(disK, SEPERATOR_3);

					if (expRetVal != null && !expRetVal.isEmpty() && expRetVal.size() > 0) {

						String s1json = "" + disKRet.get(0);

						String s2json = "" + disKRet.get(1);

						printOut("s1 jsonText :  " + s1json);
						printOut("s2 jsonText :  " + s2json);

						if (disK != null && (disK.trim().length() > 0)) {

							String jsonObject1String = s1json;
							String jsonObject2String = s2json;

							try {

								// An empty first JSON text skips the item altogether.
								if (jsonObject1String != null && (jsonObject1String.length() > 0)) {

									parser = new JSONParser();

									jsonObject1 = null;
									jsonObject2 = null;

									try {
										// If either parse fails the stack trace is printed and the
										// object not parsed stays null, so its metrics keep -5
										// below.
										jsonObject1 = (JSONObject) parser.parse(jsonObject1String);
										jsonObject2 = (JSONObject) parser.parse(jsonObject2String);
										printOut("jsonObject1   :" + jsonObject1);
										printOut("jsonObject2   :" + jsonObject2);
									} catch (ParseException e) {
										e.printStackTrace();
									}

									String scName = null;
									String instanceName = null;
									String createdOn = null;
									String status = null;
									String instanceId = null;
									String name=null;
									String cardType = null;
									String lastBootTime = null;
									String statusDescription = null;
									String ipAddress = null;
									String direction = null;
									String domain = null;
									String internalIpAddress = null;
									String type = null;
									String portNumber = null;
									String transportType = null;
									String totalSpace = null;
									String allocatedSpace = null;
									String cacheSize = null;
									String freeSpace = null;
									String managedCount = null;
									String spareCount = null;
									String managed = null;
									String deleteAllowed = null;
									String unhealthyCount = null;
									String secureDataAllowed = null;
									String diskCount = null;
									String secureDataState = null;
									String folderPath = null;
									String lastPFDriveSpinDown = null;
									String lastComplete = null;
									String pctUsed = null;
									// Numbers start at -5, so metrics from an object that is null
									// or empty are reported as -5.
									double totalSpaceVal = DEFAULT_MINUS_FIVE;
									double allocatedSpaceVal = DEFAULT_MINUS_FIVE;
									double freeSpaceValVal = DEFAULT_MINUS_FIVE;
									double pctUsedVal = DEFAULT_MINUS_FIVE;
									double managedCountVal = DEFAULT_MINUS_FIVE;
									double spareCountVal = DEFAULT_MINUS_FIVE;
									double statusVal = DEFAULT_MINUS_FIVE;
									double managedValue = DEFAULT_MINUS_FIVE;
									double deleteAllowedValue = DEFAULT_MINUS_FIVE;
									double unhealthyCountValue = DEFAULT_MINUS_FIVE;
									double secureDataAllowedValue = DEFAULT_MINUS_FIVE;
									double diskCountValue = DEFAULT_MINUS_FIVE;
									double secureDataStateValue = DEFAULT_MINUS_FIVE;

									try {

										printOut(methodName + " API Result for capacity: " + jsonObject1, deep_debug);

										if (jsonObject1 != null && !jsonObject1.isEmpty() && jsonObject1.size() > 0) {
											scName = getValueFromJSONObject(jsonObject1, "scName");
											instanceName = getValueFromJSONObject(jsonObject1, "instanceName");
											totalSpace = getValueFromJSONObject(jsonObject1, "totalSpace");
											allocatedSpace = getValueFromJSONObject(jsonObject1, "allocatedSpace");
											freeSpace = getValueFromJSONObject(jsonObject1, "freeSpace");

											// The unit text is cut off and missing sizes become
											// "0": "2147483648 Bytes" gives "2147483648".
											totalSpace = searchAndRemoveString(totalSpace,BYTES,"0");
											allocatedSpace = searchAndRemoveString(allocatedSpace,BYTES,"0");
											freeSpace = searchAndRemoveString(freeSpace,BYTES,"0");
											
											// "0" or text that does not parse gives 0.0 through
											// convertToDouble.
											totalSpaceVal = convertToDouble(totalSpace);
											allocatedSpaceVal = convertToDouble(allocatedSpace);
											freeSpaceValVal = convertToDouble(freeSpace);
											
											// The percentage is taken from raw bytes before
											// conversion: 536870912 allocated of 2147483648 total
											// gives 25.0, after which the sizes become 0.5 GB and
											// 2.0 GB.
											pctUsedVal = (allocatedSpaceVal/totalSpaceVal)*100;
											
											// Convert to bytes to GB value
											totalSpaceVal = getBytesToGBConverter(totalSpaceVal);
											allocatedSpaceVal = getBytesToGBConverter(allocatedSpaceVal);
											freeSpaceValVal = getBytesToGBConverter(freeSpaceValVal);
											  
											// Rounds to two decimals after the four kept by
											// getBytesToGBConverter.
											totalSpaceVal = roundDouble(totalSpaceVal);
											allocatedSpaceVal = roundDouble(allocatedSpaceVal);
											freeSpaceValVal =  roundDouble(freeSpaceValVal);
											pctUsedVal = roundDouble(pctUsedVal);
										}

									} catch (Exception ex) {
										logMessage = methodName + JSON_OBJECT_PARSING_EXCEPTION_MESSAGE;
										printOutStackTrace(logMessage, ex);
										logMessage = "";
										ex.printStackTrace();
									}
								    
									
									try {
										
										printOut(methodName + " API Result for capacity: " + jsonObject2, deep_debug);

										// The second object supplies the counts, status and flags;
										// if it is null or empty these stay -5.
										if (jsonObject2 != null && !jsonObject2.isEmpty() && jsonObject2.size() > 0) {
											instanceId = getValueFromJSONObject(jsonObject2, "instanceId");
											managedCount = getValueFromJSONObject(jsonObject2, "managedCount");
											spareCount = getValueFromJSONObject(jsonObject2, "spareCount");
											status = getValueFromJSONObject(jsonObject2, "status");
											managed = getValueFromJSONObject(jsonObject2, "managed");
											deleteAllowed = getValueFromJSONObject(jsonObject2, "deleteAllowed");
											unhealthyCount = getValueFromJSONObject(jsonObject2, "unhealthyCount");
											secureDataAllowed = getValueFromJSONObject(jsonObject2, "secureDataAllowed");
											diskCount = getValueFromJSONObject(jsonObject2, "diskCount");
											secureDataState = getValueFromJSONObject(jsonObject2, "secureDataState");
											
											
											// Missing counts become 0 rather than -5, because
											// convertToDouble returns 0 for "-".
											managedCountVal = convertToDouble(managedCount);
											spareCountVal = convertToDouble(spareCount);
											unhealthyCountValue = convertToDouble(unhealthyCount);
											diskCountValue = convertToDouble(diskCount);
											
											
											// Status score: Up 100, Down 95, Degraded 90, Unknown
											// 0, matched ignoring case; any other text, including
											// "-", leaves -5.
											if(status.equalsIgnoreCase("Up")) 
											{
												statusVal = 100;

											} else if(status.equalsIgnoreCase("Down")) 
											{
												statusVal = 95;
												
											}else if(status.equalsIgnoreCase("Degraded")) 
											{
												statusVal = 90;
											}else if(status.equalsIgnoreCase("Unknown")) 
											{
												statusVal = 0;
												
											}
											
											// Secure data state score: NotSecured 0, SecurePending
											// 1, Secured 2, Securing 3; any other text leaves -5.
											if(secureDataState.equalsIgnoreCase("NotSecured")) 
											{
												secureDataStateValue = 0;

											} else if(secureDataState.equalsIgnoreCase("SecurePending")) 
											{
												secureDataStateValue = 1;
												
											}else if(secureDataState.equalsIgnoreCase("Secured")) 
											{
												secureDataStateValue = 2;
											}else if(secureDataState.equalsIgnoreCase("Securing")) 
											{
												secureDataStateValue = 3;
											} 
											
											// Flag texts become 1 for "true" and 0 for anything
											// else, including "-".
											managedValue = getDoubleFromBooleanString(managed);
											deleteAllowedValue = getDoubleFromBooleanString(deleteAllowed);
											secureDataAllowedValue = getDoubleFromBooleanString(secureDataAllowed);
											
											
										}

										printOut(methodName + " Storage Center CAPACITY Hashtable :  " + valueHash);

									} catch (Exception ex) {
										logMessage = methodName + JSON_OBJECT_PARSING_EXCEPTION_MESSAGE;
										printOutStackTrace(logMessage, ex);
										logMessage = "";
										ex.printStackTrace();
									}
									
									printOut(" strInstanceId             :" + instanceId);
									
									printOut(" totalSpace                :" + totalSpaceVal);
									
									printOut(" allocatedSpace            :" + allocatedSpaceVal);
							
									printOut(" freeSpace                 :" + freeSpaceValVal);
									
									
									printOut(" pctUsed                   :" + pctUsedVal);
									
									printOut(" managedCount              :" + managedCountVal);
							
									printOut(" spareCount                :" + spareCountVal);
								
									printOut(" status                    :" + statusVal);
									
									printOut(" managed                   :" + managedValue);
									
									printOut(" deleteAllowed             :" + deleteAllowedValue);
									
									printOut(" secureDataAllowed         :" + secureDataAllowedValue);
									
									printOut(" unhealthyCount            :" + unhealthyCountValue);
									
									printOut(" diskCount                 :" + diskCountValue);
									
									printOut(" secureDataState           :" + secureDataStateValue);


									// The order of these 13 values is the row layout and any
									// reader must index them this way: total, allocated and free
									// GB, percent used, managed and spare counts, status, managed,
									// delete allowed, secure data allowed, unhealthy count, disk
									// count, secure data state.
									ArrayList values1 = new ArrayList();

									values1.add(new Double(totalSpaceVal));
									values1.add(new Double(allocatedSpaceVal));
									values1.add(new Double(freeSpaceValVal));
									values1.add(new Double(pctUsedVal));
									values1.add(new Double(managedCountVal));
									values1.add(new Double(spareCountVal));
									values1.add(new Double(statusVal));
									values1.add(new Double(managedValue));
									values1.add(new Double(deleteAllowedValue));
									values1.add(new Double(secureDataAllowedValue));
									values1.add(new Double(unhealthyCountValue));
									values1.add(new Double(diskCountValue));
									values1.add(new Double(secureDataStateValue));
									
									// Row key scName/instanceName; a later item with the same pair
									// overwrites the earlier row.
									valueHash.put("" + (scName + INFO_SEPERATOR + instanceName) + "", values1);
									
									
									printOut(methodName + " Storage Center CAPACITY Hashtable :  " + valueHash);
								}
							} catch (Exception e) {
								e.printStackTrace();
								printOutStackTrace(methodName + "exception raised while parse the data :", e);
							}
						}
					}
				}
			}

			printOut(methodName + "  disk data hashtable   :" + valueHash);

			// valueHash gathers the rows of every item and is put under itemKey, which after the
			// loop is the last index; three items give the single key "2".
			dataHashtable.put(itemKey, valueHash);

		}

		printOut(methodName + "Final dataHashtable   to return :" + dataHashtable);

		return dataHashtable;
	}
	
	/**
	 * Populate storage center alerts related data to hash table
	 * 
	 * @param jsonText
	 *            - json text
	 * @return - populated hastbale
	 */
	private Hashtable getScAlertsHTFromJSONString(String jsonText) {

		// Parses a JSON array of alerts into a table from the eight ALERT_* status names to lists
		// of descriptions "scName, instanceName, createdOn, fruAlert, acknowledged, message"
		// joined by fieldSep. Alerts whose status matches none of the eight are dropped; null or
		// empty input gives an empty table.
		String methodName = methodNameTemplate("getScAlertsHTFromJSONString");
		Hashtable valueHash = new Hashtable();
		if (jsonText != null && (jsonText.length() > 0)) {
			JSONParser parser = new JSONParser();
			JSONArray jsonArray = null;
			JSONObject jsonObject = null;
			
			String scName = null;
			String instanceName = null;
			String createdOn = null;
			String status = null;
			String fruAlert = null;
			String acknowledged = null;
			String message = null;
			
			// One list per status name; after a good parse all eight are put into the result, even
			// when empty.
			ArrayList valDatCRIT=new ArrayList();
			ArrayList valDatDEGRAD = new ArrayList();
			ArrayList valDatDEL=new ArrayList();
			ArrayList valDatDO=new ArrayList();
			ArrayList valDatEM=new ArrayList();
			ArrayList valDatUNAV=new ArrayList();
			ArrayList valDatUNDEF=new ArrayList();
			ArrayList valDatWARN=new ArrayList();
			try {
			    
				// The whole text must be a single JSON array; a ParseException is caught at the
				// bottom and leaves the table empty.
				jsonArray = (JSONArray) parser.parse(jsonText);
				printOut(methodName + "jsonArray   :" + jsonArray);
				
				try {
					for (int i = 0; i < jsonArray.size(); i++) {

						jsonObject = (JSONObject) jsonArray.get(i);

						   scName = getValueFromJSONObject(jsonObject, "scName");
						   instanceName = getValueFromJSONObject(jsonObject, "instanceName");
						   createdOn = getValueFromJSONObject(jsonObject, "createdOn");
						   status = getValueFromJSONObject(jsonObject, "status");
						   fruAlert = getValueFromJSONObject(jsonObject, "fruAlert");
						   acknowledged = getValueFromJSONObject(jsonObject, "acknowledged");
						   message = getValueFromJSONObject(jsonObject, "message");
						   
						  // Missing fields appear as "-" in the joined description.
						  String alertData = scName+fieldSep+ instanceName+fieldSep+  createdOn+fieldSep+fruAlert
								                             + fieldSep  + acknowledged +fieldSep + message;
						   
						   
						   // status is never null, since getValueFromJSONObject returns "-" for a
						   // missing key, so trim is called directly.
						   String statusVal= status.trim();  
						   if(statusVal.equalsIgnoreCase(ALERT_CRITICAL))
						   {
							   // Both branches append the alert; the else branch only swaps an
							   // empty list for a new empty one first.
							   if(valDatCRIT!=null && !valDatCRIT.isEmpty()&& valDatCRIT.size()!=0)
							   {
								   valDatCRIT.add(alertData);
							   }
							   else
							   {
								   valDatCRIT = new ArrayList();
								   valDatCRIT.add(alertData);
							   }
						   }
						   else if(statusVal.equalsIgnoreCase(ALERT_DEGRADED))
						   {
							   if(valDatDEGRAD!=null && !valDatDEGRAD.isEmpty()&& valDatDEGRAD.size()!=0)
							   {
								   valDatDEGRAD.add(alertData);
							   }
							   else
							   {
								   valDatDEGRAD = new ArrayList();
								   valDatDEGRAD.add(alertData);
							   }
							   
						   }
						   else if(statusVal.equalsIgnoreCase(ALERT_DELETING))
						   { 
							   if(valDatDEL!=null && !valDatDEL.isEmpty()&& valDatDEL.size()!=0)
							   {
								   valDatDEL.add(alertData);
							   }
							   else
							   {
								   valDatDEL = new ArrayList();
								   valDatDEL.add(alertData);
							   }
						   }
						   else if(statusVal.equalsIgnoreCase(ALERT_DOWN))
						   {
							   if(valDatDO!=null && !valDatDO.isEmpty()&& valDatDO.size()!=0)
							   {
								   valDatDO.add(alertData);
							   }
							   else
							   {
								   valDatDO = new ArrayList();
								   valDatDO.add(alertData);
							   }
						   }
						   else if(statusVal.equalsIgnoreCase(ALERT_EMERGENCY))
						   {
							   if(valDatEM!=null && !valDatEM.isEmpty()&& valDatEM.size()!=0)
							   {
								   valDatEM.add(alertData);
							   }
							   else
							   {
								   valDatEM = new ArrayList();
								   valDatEM.add(alertData);
							   }
						   }
						   else if(statusVal.equalsIgnoreCase(ALERT_UNAVAILABLE))
						   {
							   if(valDatUNAV!=null && !valDatUNAV.isEmpty()&& valDatUNAV.size()!=0)
							   {
								   valDatUNAV.add(alertData);
							   }
							   else
							   {
								   valDatUNAV = new ArrayList();
								   valDatUNAV.add(alertData);
							   }
						   }
						   else if(statusVal.equalsIgnoreCase(ALERT_UNDEFINED))
						   {
							   if(valDatUNDEF!=null && !valDatUNDEF.isEmpty()&& valDatUNDEF.size()!=0)
							   {
								   valDatUNDEF.add(alertData);
							   }
							   else
							   {
								   valDatUNDEF = new ArrayList();
								   valDatUNDEF.add(alertData);
							   }
						   }
						   else if(statusVal.equalsIgnoreCase(ALERT_WARNING))
						   {
							   if(valDatWARN!=null && !valDatWARN.isEmpty()&& valDatWARN.size()!=0)
							   {
								   valDatWARN.add(alertData);
							   }
							   else
							   {
								   valDatWARN = new ArrayList();
								   valDatWARN.add(alertData);
							   }
						   }
					}
					// The puts come after the loop, so a failure on any alert leaves the table
					// with no keys rather than partly filled.
					valueHash.put(ALERT_CRITICAL, valDatCRIT);
					valueHash.put(ALERT_DEGRADED, valDatDEGRAD);
					valueHash.put(ALERT_DELETING, valDatDEL);
					valueHash.put(ALERT_DOWN, valDatDO);
					valueHash.put(ALERT_EMERGENCY, valDatEM);
					valueHash.put(ALERT_UNAVAILABLE, valDatUNAV);
					valueHash.put(ALERT_UNDEFINED, valDatUNDEF);
					valueHash.put(ALERT_WARNING, valDatWARN);
					
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		printOut(methodName + "Final dataHashtable   to return :" + valueHash);
		return valueHash;
	}
	
	
	/**
	 * Populate storage center controller related data to hash table
	 * 
	 * @param jsonText
	 *            - json text
	 * @return - populated hastbale
	 */
	private Hashtable getScControllerHTFromJSONString(String jsonText) {

		// Parses a JSON array of controllers into rows keyed "scName/instanceId" holding status
		// score, available memory in GB, a front-end ports flag and a description string; null or
		// empty input gives an empty table.
		String methodName = methodNameTemplate("getScControllerHTFromJSONString");
		Hashtable valueHash = new Hashtable();
		if (jsonText != null && (jsonText.length() > 0)) {
			JSONParser parser = new JSONParser();
			JSONArray jsonArray = null;
			JSONObject jsonObject = null;
			
			String scName = null;
			String instanceId = null;
			String availableMemory = null;
			String ipAddress = null;
			String activeFrontEndPortsPresent =null;
			String name = null;
			String lastBootTime = null;
			String status = null;
			
			// Declared outside the loop, so a status that matches none of the four words keeps the
			// score of the previous controller, or 0 for the first one.
			double statusVal = 0;
			String statusDescription =null;
			double activeFrontEndPortsPresentVal = 0;
			double availableMemoryVal = 100;
			
			try {
			    
				jsonArray = (JSONArray) parser.parse(jsonText);
				printOut(methodName + "jsonArray   :" + jsonArray);
				
				try {
					for (int i = 0; i < jsonArray.size(); i++) {

						jsonObject = (JSONObject) jsonArray.get(i);

						  scName = getValueFromJSONObject(jsonObject, "scName");
						  instanceId = getValueFromJSONObject(jsonObject, "instanceId");
						  availableMemory = getValueFromJSONObject(jsonObject, "availableMemory");
						  ipAddress = getValueFromJSONObject(jsonObject, "ipAddress");
						  activeFrontEndPortsPresent = getValueFromJSONObject(jsonObject, "activeFrontEndPortsPresent");
						  name = getValueFromJSONObject(jsonObject, "name");
						  lastBootTime = getValueFromJSONObject(jsonObject, "lastBootTime");
						  
						  printOut(methodName + "scName: "+ scName);
						  printOut(methodName + "instanceId: "+ instanceId);
						  printOut(methodName + "AvailableMemory: "+ availableMemory);
						  printOut(methodName + "IpAddress: "+ ipAddress);
						  printOut(methodName + "ActiveFrontEndPortsPresent: "+ activeFrontEndPortsPresent);

						  status = getValueFromJSONObject(jsonObject,"status");
						  
						  // Only the first space-separated token is converted, then bytes are
						  // turned into GB: "17179869184 Bytes" would give 16.0.
						  StringTokenizer st3 = new StringTokenizer(availableMemory, " ");
						  if(st3.hasMoreTokens()) 
							  availableMemory = st3.nextToken();
						  //get the bytes to GBconverter value
						  availableMemoryVal = getBytesToGBConverter(convertToDouble(availableMemory));
						  // The status description goes only into the description string.
						  statusDescription = getValueFromJSONObject(jsonObject, "statusDescription");

						  // Description order: scName, instanceId, name, lastBootTime,
						  // statusDescription, ipAddress, joined by fieldSep.
						  String controllerInfo = scName+fieldSep+instanceId+fieldSep+name+fieldSep
                                                    + lastBootTime +fieldSep+ statusDescription +fieldSep+ipAddress;	
						  
						
						  // Both texts are non-null because getValueFromJSONObject returns "-" for
						  // missing keys.
						  String statusV= status.trim();
						  String activeV=activeFrontEndPortsPresent.trim();
						  
						  // Status score: Up 100, Down 95, Degraded 90, Unknown 0.
						  if(statusV.equalsIgnoreCase("Up"))
							  statusVal = 100;
						  else if(statusV.equalsIgnoreCase("Down"))
							  statusVal = 95;
						  else if(statusV.equalsIgnoreCase("Degraded"))
							  statusVal = 90;
						  else if(statusV.equalsIgnoreCase("Unknown"))
							  statusVal = 0;
						  
						  // "true" gives 100; any other text, including "-", gives 0.
						  if(activeV.equalsIgnoreCase("true"))
							  activeFrontEndPortsPresentVal = 100;
						  else
							  activeFrontEndPortsPresentVal = 0;
						  
 
							
							
							// Row layout: status score, memory GB, ports flag, description.
							ArrayList valDat=new ArrayList();
								
							valDat.add(new Double(statusVal));
							valDat.add(new Double(availableMemoryVal));
							valDat.add(new Double(activeFrontEndPortsPresentVal));
							valDat.add(controllerInfo);
							
							// A later controller with the same key replaces the earlier row.
							valueHash.put(scName+INFO_SEPERATOR+instanceId, valDat);
							
						
						

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		printOut(methodName + "Final dataHashtable   to return :" + valueHash);
		return valueHash;
	}
	
	/**
	 * Populate storage center Cache card related data to hash table
	 * 
	 * @param jsonText
	 *            - json text
	 * @return - populated hastbale
	 */
	private Hashtable getScCacheCardHTFromJSONString(String jsonText) {

		// Parses a JSON array of cache cards into rows keyed "scName/instanceId" holding status
		// score, battery status score, battery charge and a description string; null or empty
		// input gives an empty table.
		String methodName = methodNameTemplate("getScCacheCardHTFromJSONString");
		Hashtable valueHash = new Hashtable();
		if (jsonText != null && (jsonText.length() > 0)) {
			JSONParser parser = new JSONParser();
			JSONArray jsonArray = null;
			JSONObject jsonObject = null;
			
			String scName = null;
			String instanceId = null;
			// Numbers are declared outside the loop, so an unmatched status keeps the previous
			// card's score.
			double batteryCharge =0.0;
			String status = null;
			String alert = null;
			String cacheSize = null;
			String batteryExpirationDate = null;
			double overallBatteryStatusVal = 0.0;
			double statusVal = 0.0;
			double batteryCharegeVal = 0.0;
			double batteryExpirationDateVal = 0.0;
			String alertVal =null;
			String batteryStatus = null;
			String statusDescription = null;
		
			
			try {
			    
				jsonArray = (JSONArray) parser.parse(jsonText);
				printOut(methodName + "jsonArray   :" + jsonArray);
				
				try {
					for (int i = 0; i < jsonArray.size(); i++) {

						jsonObject = (JSONObject) jsonArray.get(i);

						scName = getValueFromJSONObject(jsonObject, "scName");
						instanceId = getValueFromJSONObject(jsonObject, "instanceId");
						status = getValueFromJSONObject(jsonObject, "status");
						batteryStatus = getValueFromJSONObject(jsonObject, "batteryStatus");
						// The charge is converted directly; a missing value gives 0.
						batteryCharge = convertToDouble(getValueFromJSONObject(jsonObject, "batteryCharge"));
						cacheSize =getValueFromJSONObject(jsonObject, "cacheSize");
						statusDescription = getValueFromJSONObject(jsonObject, "statusDescription");
						alert=getValueFromJSONObject(jsonObject, "alert");
						batteryExpirationDate = getValueFromJSONObject(jsonObject, "batteryExpirationDate");
						
						
						
						// Description order: scName, instanceId, batteryExpirationDate, cacheSize,
						// statusDescription, alert, joined by fieldSep.
						String cacheCardData = scName+fieldSep+ instanceId +fieldSep+batteryExpirationDate+fieldSep+cacheSize
                                               + fieldSep + statusDescription +fieldSep+ alert;
					
						String statusV= status.trim();
					
						
						// Status score: Up 100, Down 95, Degraded 90, Unknown 0.
						if(statusV.equalsIgnoreCase("Up"))
							statusVal = 100;
						else if(statusV.equalsIgnoreCase("Down"))
							statusVal = 95;
						else if(statusV.equalsIgnoreCase("Degraded"))
							statusVal = 90;
						else if(statusV.equalsIgnoreCase("Unknown"))
							statusVal = 0;
						
						// Battery score: Normal 100, ExpirationPending 95, AboutToExpire 90,
						// Expired 85, NoBattery 0, matched ignoring case.
						if(batteryStatus.equalsIgnoreCase("Normal"))
							overallBatteryStatusVal = 100;
						else if(batteryStatus.equalsIgnoreCase("ExpirationPending"))
							overallBatteryStatusVal = 95;
						else if(batteryStatus.equalsIgnoreCase("AboutToExpire"))
							overallBatteryStatusVal = 90;
						else if(batteryStatus.equalsIgnoreCase("Expired"))
							overallBatteryStatusVal = 85;
						else if(batteryStatus.equalsIgnoreCase("NoBattery"))
							overallBatteryStatusVal = 0;
						
							
							
							// Row layout: status score, battery status score, charge, description.
							ArrayList valDat=new ArrayList();
								
							valDat.add(new Double(statusVal));
							valDat.add(new Double(overallBatteryStatusVal));
							valDat.add(new Double(batteryCharge));
							valDat.add(cacheCardData);
							
							// Row key scName/instanceId; duplicates overwrite.
							valueHash.put(scName+INFO_SEPERATOR+instanceId, valDat);
							
				
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		printOut(methodName + "Final dataHashtable   to return :" + valueHash);
		return valueHash;
	}
	
	/**
	 * Populate storage center Controller port related data to hash table
	 * 
	 * @param jsonText
	 *            - json text
	 * @return - populated hastbale
	 */
	private Hashtable getScControllerPortHTFromJSONString(String jsonText) {

		// Parses a JSON array of controller ports into rows keyed "scName/instanceId" holding
		// status score, child status score and a long description string; null or empty input
		// gives an empty table.
		String methodName = methodNameTemplate("getScControllerPortHTFromJSONString");
		Hashtable valueHash = new Hashtable();
		if (jsonText != null && (jsonText.length() > 0)) {
			JSONParser parser = new JSONParser();
			JSONArray jsonArray = null;
			JSONObject jsonObject = null;
			
			String scName = null;
			String instanceId = null;
			String virtual = null;
			String status = null;
			String embedded = null;
			String childStatus = null;
			String transportType = null;
			String iscsiIpAddress = null;
			String cabled = null;
			String frontEndCapable = null;
			String iscsiGateway= null;
			String iscsiSubnetMask= null;
			String iscsiName= null;
			String purpose = null;
			// Declared outside the loop, so unmatched statuses keep the previous port's scores.
			double statusVal = 0.0;
			double childStatusVal = 0.0;
			String statusMessage = null;
			
			try {
			    
				jsonArray = (JSONArray) parser.parse(jsonText);
				printOut(methodName + "jsonArray   :" + jsonArray);
				
				try {
					for (int i = 0; i < jsonArray.size(); i++) {

						jsonObject = (JSONObject) jsonArray.get(i);


						scName = getValueFromJSONObject(jsonObject, "scName");
						instanceId = getValueFromJSONObject(jsonObject, "instanceId");
						status = getValueFromJSONObject(jsonObject, "status");
						childStatus = getValueFromJSONObject(jsonObject, "childStatus");
						virtual = getValueFromJSONObject(jsonObject, "virtual");
						embedded = getValueFromJSONObject(jsonObject, "embedded");
						transportType =getValueFromJSONObject(jsonObject, "transportType");
						iscsiIpAddress = getValueFromJSONObject(jsonObject, "iscsiIpAddress");
						cabled = getValueFromJSONObject(jsonObject, "cabled");
						frontEndCapable = getValueFromJSONObject(jsonObject, "frontEndCapable");
						iscsiGateway=getValueFromJSONObject(jsonObject, "iscsiGateway");
						iscsiSubnetMask = getValueFromJSONObject(jsonObject, "iscsiSubnetMask");
						iscsiName = getValueFromJSONObject(jsonObject, "iscsiName");
						purpose = getValueFromJSONObject(jsonObject, "purpose");
						statusMessage = getValueFromJSONObject(jsonObject, "statusMessage");
						
						
						// Description order: scName, instanceId, virtual, embedded, transportType,
						// iscsiIpAddress, cabled, frontEndCapable, iscsiGateway, iscsiSubnetMask,
						// iscsiName, purpose, statusMessage.
						String portData = scName+fieldSep+instanceId+fieldSep+virtual+fieldSep+embedded
                                            + fieldSep + transportType+fieldSep+iscsiIpAddress+fieldSep+cabled
                                              +fieldSep + frontEndCapable+fieldSep+iscsiGateway+fieldSep+iscsiSubnetMask
                                              + fieldSep +iscsiName+fieldSep+purpose+fieldSep+statusMessage;

						
						String statusV= status.trim();
						String childStatusV= childStatus.trim();
						
						// ALERT_DOWN and ALERT_DEGRADED are "Down" and "Degraded", so the scores
						// are the same as elsewhere: Up 100, Down 95, Degraded 90, Unknown 0.
						if(statusV.equalsIgnoreCase("Up"))
							statusVal = 100;
						else if(statusV.equalsIgnoreCase(ALERT_DOWN))
							statusVal = 95;
						else if(statusV.equalsIgnoreCase(ALERT_DEGRADED))
							statusVal = 90;
						else if(statusV.equalsIgnoreCase("Unknown"))
							statusVal = 0;
						
						// The child status uses the same score scale as the port status.
						if(childStatusV.equalsIgnoreCase("Up"))
							childStatusVal = 100;
						else if(childStatusV.equalsIgnoreCase(ALERT_DOWN))
							childStatusVal = 95;
						else if(childStatusV.equalsIgnoreCase(ALERT_DEGRADED))
							childStatusVal = 90;
						else if(childStatusV.equalsIgnoreCase("Unknown"))
							childStatusVal = 0;
						
						
							// Row layout: status score, child status score, description.
							ArrayList valDat=new ArrayList();
							
							valDat.add(new Double(statusVal));
							valDat.add(new Double(childStatusVal));
							valDat.add(portData);
						
							valueHash.put(scName+INFO_SEPERATOR+instanceId, valDat);
							
					
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		printOut(methodName + "Final dataHashtable   to return :" + valueHash);
		return valueHash;
	}
	
	/**
	 * Populate storage center Temperature sensor related data to hash table
	 * 
	 * @param jsonText
	 *            - json text
	 * @return - populated hastbale
	 */
	private Hashtable getScTemperatureSensorHTFromJSONString(String jsonText) {

		// Parses a JSON array of temperature sensors into rows keyed "scName/instanceId" holding a
		// status score and a presence flag; null or empty input gives an empty table.
		String methodName = methodNameTemplate("getScTemperatureSensorHTFromJSONString");
		Hashtable valueHash = new Hashtable();
		if (jsonText != null && (jsonText.length() > 0)) {
			JSONParser parser = new JSONParser();
			JSONArray jsonArray = null;
			JSONObject jsonObject = null;
			
			String scName = null;
			String instanceId = null;
			String status = null;
			String present = null;
			
			// Declared outside the loop, so text that matches no case keeps the previous sensor's
			// value.
			double statusVal = 0.0;
			double presentVal =0.0;
		
			try {
			    
				jsonArray = (JSONArray) parser.parse(jsonText);
				printOut(methodName + "jsonArray   :" + jsonArray);
				
				try {
					for (int i = 0; i < jsonArray.size(); i++) {

						jsonObject = (JSONObject) jsonArray.get(i);

				          
						      scName = getValueFromJSONObject(jsonObject, "scName");
							  instanceId = getValueFromJSONObject(jsonObject, "instanceId");
							  status = getValueFromJSONObject(jsonObject, "status");
							  present = getValueFromJSONObject(jsonObject, "present");
							  
							  // Status score: Up 100, Down 95, Degraded 90, Unknown 0.
							  if(status.equalsIgnoreCase("Up"))
								  statusVal = 100;
							  else if(status.equalsIgnoreCase("Down"))
									statusVal = 95;
							  else if(status.equalsIgnoreCase("Degraded"))
									statusVal = 90;
							  else if(status.equalsIgnoreCase("Unknown"))
									statusVal = 0;
							  
							  // "true" gives 100 and "false" gives 0; "-" matches neither.
							  if(present.equalsIgnoreCase("true"))
								  presentVal = 100;
							  else if(present.equalsIgnoreCase("false"))
								  presentVal = 0;
							  
							 

							
							// Row layout: status score, presence flag.
							ArrayList valDat=new ArrayList();
								
							valDat.add(new Double(statusVal));
							valDat.add(new Double(presentVal));
						
							valueHash.put(scName+INFO_SEPERATOR+instanceId, valDat);
							
					
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		printOut(methodName + "Final dataHashtable   to return :" + valueHash);
		return valueHash;
	}
	
	/**
	 * Populate storage center Voltage sensor related data to hash table
	 * 
	 * @param jsonText
	 *            - json text
	 * @return - populated hastbale
	 */
	private Hashtable getScVoltageSensorHTFromJSONString(String jsonText) {

		// Parses a JSON array of voltage sensors into rows keyed "scName/instanceId" holding only
		// a status score; null or empty input gives an empty table.
		String methodName = methodNameTemplate("getScVoltageSensorHTFromJSONString");
		Hashtable valueHash = new Hashtable();
		if (jsonText != null && (jsonText.length() > 0)) {
			JSONParser parser = new JSONParser();
			JSONArray jsonArray = null;
			JSONObject jsonObject = null;
			
			String scName = null;
			String instanceId = null;
			String status = null;
			
			double statusVal = 0.0;
		
			try {
			    
				jsonArray = (JSONArray) parser.parse(jsonText);
				printOut(methodName + "jsonArray   :" + jsonArray);
				
				try {
					for (int i = 0; i < jsonArray.size(); i++) {

						jsonObject = (JSONObject) jsonArray.get(i);

			        
						      scName = getValueFromJSONObject(jsonObject, "scName");
							  instanceId = getValueFromJSONObject(jsonObject, "instanceId");
							  status = getValueFromJSONObject(jsonObject, "status");
							  
							  // Status score: Up 100, Down 95, Degraded 90, Unknown 0; other text
							  // keeps the previous sensor's score.
							  if(status.equalsIgnoreCase("Up"))
								  statusVal = 100;
							  else if(status.equalsIgnoreCase("Down"))
									statusVal = 95;
							  else if(status.equalsIgnoreCase("Degraded"))
									statusVal = 90;
							  else if(status.equalsIgnoreCase("Unknown"))
									statusVal = 0;
							  
							  
							  // Single-element row: the status score.
							  ArrayList valDat=new ArrayList();
							
							valDat.add(new Double(statusVal));
					
							valueHash.put(scName+INFO_SEPERATOR+instanceId, valDat);
							
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		printOut(methodName + "Final dataHashtable   to return :" + valueHash);
		return valueHash;
	}
	
	
	/**
	 * Populate storage center Enclosure related data to hash table
	 * 
	 * @param jsonText
	 *            - json text
	 * @return - populated hastbale
	 */
	private Hashtable getScEnclosureHTFromJSONString(String jsonText) {

		// Parses a JSON array of enclosures into rows keyed "scName/instanceId" holding a status
		// score and two condition flags; null or empty input gives an empty table.
		String methodName = methodNameTemplate("getScEnclosureHTFromJSONString");
		Hashtable valueHash = new Hashtable();
		if (jsonText != null && (jsonText.length() > 0)) {
			JSONParser parser = new JSONParser();
			JSONArray jsonArray = null;
			JSONObject jsonObject = null;
			
			String scName = null;
			String instanceId = null;
			String status = null;
			String criticalCondition = null;
			String unrecoverableCondition = null;
			double statusVal = 0.0;
			// The condition flags are set on every pass, so these starting values never reach a
			// row.
			double criticalConditionVal = 100 ;
			double unrecoverableConditionVal =100 ;
		
			try {
			    
				jsonArray = (JSONArray) parser.parse(jsonText);
				printOut(methodName + "jsonArray   :" + jsonArray);
				
				try {
					for (int i = 0; i < jsonArray.size(); i++) {

						jsonObject = (JSONObject) jsonArray.get(i);

						scName = getValueFromJSONObject(jsonObject, "scName");
						instanceId = getValueFromJSONObject(jsonObject, "instanceId");
						status = getValueFromJSONObject(jsonObject, "status");
						criticalCondition = getValueFromJSONObject(jsonObject, "criticalCondition");
						unrecoverableCondition = getValueFromJSONObject(jsonObject, "unrecoverableCondition");
						
						
						// Status score: Up 100, Down 95, Degraded 90, Unknown 0.
						if(status.equalsIgnoreCase("Up")) 
							statusVal = 100;
						else if(status.equalsIgnoreCase("Down")) 
							statusVal = 95;
						else if(status.equalsIgnoreCase("Degraded")) 
							statusVal = 90;
						else if(status.equalsIgnoreCase("Unknown")) 
							statusVal = 0;
						
						// The flag is 100 only when the condition is "false", meaning the
						// condition is absent; "true" or "-" give 0.
						if(criticalCondition.equalsIgnoreCase(FALSE)) 
							criticalConditionVal = 100;
						else
							criticalConditionVal = 0;
						
						// Same rule for the unrecoverable condition: "false" gives 100, anything
						// else 0.
						if(unrecoverableCondition.equalsIgnoreCase(FALSE)) 
							unrecoverableConditionVal = 100;
						else  
							unrecoverableConditionVal = 0;

						
						
							// Row layout: status score, critical flag, unrecoverable flag.
							ArrayList valDat=new ArrayList();
							
							valDat.add(new Double(statusVal));
							valDat.add(new Double(criticalConditionVal));
							valDat.add(new Double(unrecoverableConditionVal));
						
							valueHash.put(scName+INFO_SEPERATOR+instanceId, valDat);
							
					
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		printOut(methodName + "Final dataHashtable   to return :" + valueHash);
		return valueHash;
	}
	
	/**
	 * Populate storage center Enclosure IO port related data to hash table
	 * 
	 * @param jsonText
	 *            - json text
	 * @return - populated hastbale
	 */
	private Hashtable getScEnclosureIoPortHTFromJSONString(String jsonText) {

		// Parses a JSON array of enclosure IO ports into rows keyed "scName/instanceId" holding
		// status, presence and child status scores plus a description string; null or empty input
		// gives an empty table.
		String methodName = methodNameTemplate("getScEnclosureIoPortHTFromJSONString");
		Hashtable valueHash = new Hashtable();
		if (jsonText != null && (jsonText.length() > 0)) {
			JSONParser parser = new JSONParser();
			JSONArray jsonArray = null;
			JSONObject jsonObject = null;
			
			String scName = null;
			String instanceId = null;
			String status = null;
			String present = null;
			String childStatus = null;
			String ioModuleIndex = null;
			String ioModulePosition = null;
			String ioPortPosition = null;
			String ioPortSide = null;
			String phyLaneStatus = null;
			double statusVal = 0.0;
			double presentVal =0.0;
			double childStatusVal = 0.0;
		
			try {
			    
				jsonArray = (JSONArray) parser.parse(jsonText);
				printOut(methodName + "jsonArray   :" + jsonArray);
				
				try {
					for (int i = 0; i < jsonArray.size(); i++) {

						jsonObject = (JSONObject) jsonArray.get(i);

						scName = getValueFromJSONObject(jsonObject, "scName");
						instanceId = getValueFromJSONObject(jsonObject, "instanceId");
						status = getValueFromJSONObject(jsonObject, "status");
						present = getValueFromJSONObject(jsonObject, "present");
						childStatus = getValueFromJSONObject(jsonObject, "childStatus");
						ioModuleIndex = getValueFromJSONObject(jsonObject, "ioModuleIndex");
						ioModulePosition = getValueFromJSONObject(jsonObject, "ioModulePosition");
						ioPortPosition = getValueFromJSONObject(jsonObject, "ioPortPosition");
						ioPortSide = getValueFromJSONObject(jsonObject, "ioPortSide");
						phyLaneStatus = getValueFromJSONObject(jsonObject, "phyLaneStatus");
						
						// Description order: scName, instanceId, ioModuleIndex, ioModulePosition,
						// ioPortPosition, ioPortSide, phyLaneStatus.
						String portData = scName+fieldSep+instanceId+fieldSep+ioModuleIndex+fieldSep+ioModulePosition
                                           + fieldSep +ioPortPosition+fieldSep+ioPortSide+fieldSep +phyLaneStatus ;

						// Status score: Up 100, Down 95, Degraded 90, Unknown 0.
						if(status.equalsIgnoreCase("Up")) 
							statusVal = 100;
						else if(status.equalsIgnoreCase("Down")) 
							statusVal = 95;
						else if(status.equalsIgnoreCase("Degraded")) 
							statusVal = 90;
						else if(status.equalsIgnoreCase("Unknown")) 
							statusVal = 0;
						
						// "true" gives 100, "false" 0; other text keeps the previous port's value.
						if(present.equalsIgnoreCase("true")) 
							presentVal = 100;
						else if(present.equalsIgnoreCase("false")) 
							presentVal = 0;
						
						// Child status uses the same scale as status.
						if(childStatus.equalsIgnoreCase("Up")) 
							childStatusVal = 100;
						else if(childStatus.equalsIgnoreCase("Down")) 
							childStatusVal = 95;
						else if(childStatus.equalsIgnoreCase("Degraded")) 
							childStatusVal = 90;
						else if(childStatus.equalsIgnoreCase("Unknown")) 
							childStatusVal = 0;
						

							
							// Row layout: status, presence, child status, description.
							ArrayList valDat=new ArrayList();
							
							valDat.add(new Double(statusVal));
							valDat.add(new Double(presentVal));
							valDat.add(new Double(childStatusVal));
							valDat.add(portData);
						
							valueHash.put(scName+INFO_SEPERATOR+instanceId, valDat);				
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		printOut(methodName + "Final dataHashtable   to return :" + valueHash);
		return valueHash;
	}
	
	/**
	 * Populate storage center Volume related data to hash table
	 * 
	 * @param jsonText
	 *            - json text
	 * @return - populated hastbale
	 */
	private Hashtable getScVolumeHTFromJSONString(String jsonText) {

		// Parses a JSON array of volumes into rows keyed "scName/instanceId" holding status,
		// active, live volume and mapped scores plus a description string; null or empty input
		// gives an empty table.
		String methodName = methodNameTemplate("getScVolumeHTFromJSONString");
		Hashtable valueHash = new Hashtable();
		if (jsonText != null && (jsonText.length() > 0)) {
			JSONParser parser = new JSONParser();
			JSONArray jsonArray = null;
			JSONObject jsonObject = null;
			
			String scName = null;
			String instanceId = null;
			String status = null;
			String active = null;
			String liveVolume = null;
			String mapped = null;
			String migration = null;
			String cmmDestination = null;
			String cmmSource = null;
			String configuredSize =null;
			String deleteAllowed = null;
			String deviceId = null;
			String flashOptimized = null;
			String inRecycleBin = null;
			String replayAllowed = null;
			String replicationDestination = null;
			String secureDataUsed = null;
			String replicationSource = null;
			String volumeFolderPath = null;
			// Declared outside the loop, so text matching no case keeps the previous volume's
			// value.
			double statusVal = 0.0;
			double activeVal = 0.0;
			double liveVolumeVal = 0.0;
			double mappedVal = 0.0;
		
			try {
			    
				jsonArray = (JSONArray) parser.parse(jsonText);
				printOut(methodName + "jsonArray   :" + jsonArray);
				
				try {
					for (int i = 0; i < jsonArray.size(); i++) {

						jsonObject = (JSONObject) jsonArray.get(i);

						scName = getValueFromJSONObject(jsonObject, "scName");
						instanceId = getValueFromJSONObject(jsonObject, "instanceId");
						status = getValueFromJSONObject(jsonObject, "status");
						active = getValueFromJSONObject(jsonObject, "active");
						liveVolume = getValueFromJSONObject(jsonObject, "liveVolume");
						mapped = getValueFromJSONObject(jsonObject, "mapped");
						migration = getValueFromJSONObject(jsonObject, "migration");
						cmmDestination = getValueFromJSONObject(jsonObject, "cmmDestination");
						cmmSource = getValueFromJSONObject(jsonObject, "cmmSource");
						configuredSize = getValueFromJSONObject(jsonObject, "configuredSize");
						deleteAllowed = getValueFromJSONObject(jsonObject, "deleteAllowed");
						deviceId = getValueFromJSONObject(jsonObject, "deviceId");
						flashOptimized = getValueFromJSONObject(jsonObject, "flashOptimized");
						inRecycleBin = getValueFromJSONObject(jsonObject, "inRecycleBin");
						replayAllowed = getValueFromJSONObject(jsonObject, "replayAllowed");
						replicationDestination= getValueFromJSONObject(jsonObject, "replicationDestination");
						secureDataUsed= getValueFromJSONObject(jsonObject, "secureDataUsed");
						replicationSource = getValueFromJSONObject(jsonObject, "replicationSource");
						volumeFolderPath = getValueFromJSONObject(jsonObject, "volumeFolderPath");
						
				          
						// Description order: scName, instanceId, migration, cmmDestination,
						// cmmSource, configuredSize, deleteAllowed, deviceId, flashOptimized,
						// inRecycleBin, replayAllowed, replicationDestination, secureDataUsed,
						// replicationSource, volumeFolderPath.
						String volumeData = scName+fieldSep+instanceId+fieldSep+migration+fieldSep+cmmDestination
                               + fieldSep +cmmSource+fieldSep+configuredSize+fieldSep +deleteAllowed
                               + fieldSep +deviceId+fieldSep+flashOptimized+fieldSep + inRecycleBin 
                               + fieldSep +replayAllowed+fieldSep+ replicationDestination+fieldSep+secureDataUsed
                               + fieldSep +replicationSource+fieldSep+volumeFolderPath ;

						
							// Status score: Up 100, Down 95, Degraded 90, Unknown 0.
							if(status.equalsIgnoreCase("Up")) 
								statusVal = 100;
							else if(status.equalsIgnoreCase("Down")) 
								statusVal = 95;
							else if(status.equalsIgnoreCase("Degraded")) 
								statusVal = 90;
							else if(status.equalsIgnoreCase("Unknown")) 
								statusVal = 0;
							
							// Flags: "true" gives 100 and "false" gives 0, here and for liveVolume
							// and mapped.
							if(active.equalsIgnoreCase("true")) 
								activeVal = 100;
							else if(active.equalsIgnoreCase("false")) 
								activeVal = 0;
							
							if(liveVolume.equalsIgnoreCase("true")) 
								liveVolumeVal = 100;
							else if(liveVolume.equalsIgnoreCase("false")) 
								liveVolumeVal = 0;
							
							if(mapped.equalsIgnoreCase("true")) 
								mappedVal = 100;
							else if(mapped.equalsIgnoreCase("false")) 
								mappedVal = 0;

							
							// Row layout: status, active, live volume, mapped, description.
							ArrayList valDat=new ArrayList();
							
							valDat.add(new Double(statusVal));
							valDat.add(new Double(activeVal));
							valDat.add(new Double(liveVolumeVal));
							valDat.add(new Double(mappedVal));
							valDat.add(volumeData);
						
							valueHash.put(scName+INFO_SEPERATOR+instanceId, valDat);
							
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		printOut(methodName + "Final dataHashtable   to return :" + valueHash);
		return valueHash;
	}
	
	/**
	 * Populate storage center Volume folder related data to hash table
	 * 
	 * @param jsonText
	 *            - json text
	 * @return - populated hastbale
	 */
	private Hashtable getScVolumeFolderHTFromJSONString(String jsonText) {

		// Parses a JSON array of volume folders into rows keyed "scName/instanceId" holding a
		// status score and a description string; null or empty input gives an empty table.
		String methodName = methodNameTemplate("getScVolumeFolderHTFromJSONString");
		Hashtable valueHash = new Hashtable();
		if (jsonText != null && (jsonText.length() > 0)) {
			JSONParser parser = new JSONParser();
			JSONArray jsonArray = null;
			JSONObject jsonObject = null;
			
			String scName = null;
			String instanceId = null;
			String status = null;
			String folderPath = null;
			String parentIndex = null;
			String root = null;
			String okToDelete = null;
			String deleteAllowed = null;
			
			double statusVal = 0.0;
			
		
			try {
			    
				jsonArray = (JSONArray) parser.parse(jsonText);
				printOut(methodName + "jsonArray   :" + jsonArray);
				
				try {
					for (int i = 0; i < jsonArray.size(); i++) {

						jsonObject = (JSONObject) jsonArray.get(i);

						scName = getValueFromJSONObject(jsonObject, "scName");
						instanceId = getValueFromJSONObject(jsonObject, "instanceId");
						status = getValueFromJSONObject(jsonObject, "status");
						folderPath = getValueFromJSONObject(jsonObject, "folderPath");
						parentIndex = getValueFromJSONObject(jsonObject, "parentIndex");
						root = getValueFromJSONObject(jsonObject, "root");
						okToDelete = getValueFromJSONObject(jsonObject, "okToDelete");
						deleteAllowed = getValueFromJSONObject(jsonObject, "deleteAllowed");
										
				        // Description order: scName, instanceId, folderPath, parentIndex, root,
				        // okToDelete, deleteAllowed.
				        String folderData = scName+fieldSep+instanceId+fieldSep+folderPath+fieldSep+parentIndex
                              + fieldSep + root+fieldSep+okToDelete+fieldSep +deleteAllowed;

						
							// Status score: Up 100, Down 95, Degraded 90, Unknown 0; other text
							// keeps the previous folder's score.
							if(status.equalsIgnoreCase("Up")) 
								statusVal = 100;
							else if(status.equalsIgnoreCase("Down")) 
								statusVal = 95;
							else if(status.equalsIgnoreCase("Degraded")) 
								statusVal = 90;
							else if(status.equalsIgnoreCase("Unknown")) 
								statusVal = 0;

							
							// Row layout: status score, description.
							ArrayList valDat=new ArrayList();
							
							valDat.add(new Double(statusVal));
							valDat.add(folderData);
						
							valueHash.put(scName+INFO_SEPERATOR+instanceId, valDat);
							
						
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		printOut(methodName + "Final dataHashtable   to return :" + valueHash);
		return valueHash;
	}
	

	/**
	 * Populate storage center controller IO utilisation related data to hash table
	 * 
	 * @param jsonText
	 *            - json text
	 * @return - populated hastbale
	 */
	private Hashtable getScControllerIOUsageHTFromJSONString(String jsonText) {

		// Input is one or more JSON arrays separated by "~#~"; each element becomes a row keyed
		// "scName/instanceId" of 11 numbers in the order added below. Text without "~#~" gives an
		// empty table.
		String methodName = methodNameTemplate("getScControllerIOUsageHTFromJSONString");
		Hashtable valueHash = new Hashtable();
		if (jsonText != null && (jsonText.length() > 0)) {
			JSONParser parser = new JSONParser();
			JSONArray jsonArray = null;
			JSONObject jsonObject = null;
			
			String scName = null;
			String instanceId = null;
			String cpuPercentUsage = null;
			String memoryPercentUsage = null;
			String readIops = null;
			String readKbPerSecond = null;
			String readLatency = null;
			String writeIops = null;
			String writeKbPerSecond = null;
			String writeLatency = null;
			String totalIops = null;
			String totalKbPerSecond = null;
			String averageKbPerIo = null;
			
			// Every number is assigned before a row is built, and missing fields give 0 through
			// convertToDouble, so these -5 starting values do not reach a row.
			double cpuPercentUsageVal = DEFAULT_MINUS_FIVE;
			double memoryPercentUsageVal = DEFAULT_MINUS_FIVE;
			double readIopsVal = DEFAULT_MINUS_FIVE;
			double readKbPerSecondVal = DEFAULT_MINUS_FIVE;
			double readLatencyVal = DEFAULT_MINUS_FIVE;
			double writeIopsVal = DEFAULT_MINUS_FIVE;
			double writeKbPerSecondVal = DEFAULT_MINUS_FIVE;
			double writeLatencyVal = DEFAULT_MINUS_FIVE;
			double totalIopsVal = DEFAULT_MINUS_FIVE;
			double totalKbPerSecondVal = DEFAULT_MINUS_FIVE;
			double averageKbPerIoVal = DEFAULT_MINUS_FIVE;
			
			// A single array with no "~#~" at all is not parsed.
			if(jsonText.indexOf(SEPERATOR_2)>-1)
			{	
				// Each piece is parsed separately; a piece that fails to parse is logged and the
				// others are still read.
				ArrayList expRetVal = myTokenizer(jsonText, SEPERATOR_2);
				String disK = "";

				if (expRetVal != null && !expRetVal.isEmpty() && expRetVal.size() > 0) {
					for (int i = 0; i < expRetVal.size(); i++) {
						
						disK = "" + expRetVal.get(i);

					
						try {
							// A row from a later piece with the same key replaces the earlier one.
							jsonArray = (JSONArray) parser.parse(disK);
							printOut(methodName + "jsonArray   :" + jsonArray);

							try {
								for (int j = 0; j < jsonArray.size(); j++) {

									jsonObject = (JSONObject) jsonArray.get(j);

									
									scName = getValueFromJSONObject(jsonObject, "scName");
									instanceId = getValueFromJSONObject(jsonObject, "instanceId");
									cpuPercentUsage = getValueFromJSONObject(jsonObject, "cpuPercentUsage");
									memoryPercentUsage = getValueFromJSONObject(jsonObject, "memoryPercentUsage");
									readIops = getValueFromJSONObject(jsonObject, "readIops");
									readKbPerSecond = getValueFromJSONObject(jsonObject, "readKbPerSecond");
									readLatency = getValueFromJSONObject(jsonObject, "readLatency");
									writeIops = getValueFromJSONObject(jsonObject, "writeIops");
									writeKbPerSecond = getValueFromJSONObject(jsonObject, "writeKbPerSecond");
									writeLatency = getValueFromJSONObject(jsonObject, "writeLatency");
									totalIops = getValueFromJSONObject(jsonObject, "totalIops");
									totalKbPerSecond = getValueFromJSONObject(jsonObject, "totalKbPerSecond");
									averageKbPerIo = getValueFromJSONObject(jsonObject, "averageKbPerIo");
									
									// Figures are taken as reported, with no unit conversion or
									// rounding.
									cpuPercentUsageVal = convertToDouble(cpuPercentUsage);
									memoryPercentUsageVal = convertToDouble(memoryPercentUsage); 
									readIopsVal = convertToDouble(readIops);
									readKbPerSecondVal = convertToDouble(readKbPerSecond);
									readLatencyVal = convertToDouble(readLatency);
									writeIopsVal = convertToDouble(writeIops);
									writeKbPerSecondVal = convertToDouble(writeKbPerSecond);
									writeLatencyVal = convertToDouble(writeLatency);
									totalIopsVal = convertToDouble(totalIops);
									totalKbPerSecondVal = convertToDouble(totalKbPerSecond);
									averageKbPerIoVal = convertToDouble(averageKbPerIo);
							        
							        printOut(methodName + "scName: "+ scName);
							        printOut(methodName + "instanceId: "+ instanceId);
							        printOut(methodName + "cpuPercentUsage: "+ cpuPercentUsageVal);
							        printOut(methodName + "memoryPercentUsage: "+ memoryPercentUsageVal);
							        printOut(methodName + "readIops: "+ readIopsVal);
							        printOut(methodName + "readKbPerSecond: "+ readKbPerSecondVal);
							        printOut(methodName + "readLatency: "+ readLatencyVal);
							        printOut(methodName + "writeIops: "+ writeIopsVal);
							        printOut(methodName + "writeKbPerSecond: "+ writeKbPerSecondVal);
							        printOut(methodName + "writeLatency: "+ writeLatencyVal);
							        printOut(methodName + "totalIops: "+ totalIopsVal);
							        printOut(methodName + "totalKbPerSecond: "+ totalKbPerSecondVal);
							        printOut(methodName + "averageKbPerIo: "+ averageKbPerIoVal);
							
							        // Row layout: CPU %, memory %, read IOPS, read KB/s, read
							        // latency, write IOPS, write KB/s, write latency, total IOPS,
							        // total KB/s, average KB per IO.
							        ArrayList valDat=new ArrayList();
							
								    valDat.add(new Double(cpuPercentUsageVal));
								    valDat.add(new Double(memoryPercentUsageVal));
								    valDat.add(new Double(readIopsVal));
								    valDat.add(new Double(readKbPerSecondVal));
								    valDat.add(new Double(readLatencyVal));
								    valDat.add(new Double(writeIopsVal));
								    valDat.add(new Double(writeKbPerSecondVal));
								    valDat.add(new Double(writeLatencyVal));
								    valDat.add(new Double(totalIopsVal));
								    valDat.add(new Double(totalKbPerSecondVal));
								    valDat.add(new Double(averageKbPerIoVal));
								
								    valueHash.put(scName+INFO_SEPERATOR+instanceId, valDat);
									
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}
			}
			
		}
		printOut(methodName + "Final dataHashtable   to return :" + valueHash);
		return valueHash;
	}
	
	/**
	 * Populate storage center controller port IO utilisation related data to hash table
	 * 
	 * @param jsonText
	 *            - json text
	 * @return - populated hastbale
	 */
	private Hashtable getScControllerPortIOUsageHTFromJSONString(String jsonText) {

		// Same scheme as the controller IO parser, with rows of 9 numbers per "scName/instanceId";
		// text without "~#~" gives an empty table.
		String methodName = methodNameTemplate("getScControllerPortIOUsageHTFromJSONString");
		Hashtable valueHash = new Hashtable();
		if (jsonText != null && (jsonText.length() > 0)) {
			JSONParser parser = new JSONParser();
			JSONArray jsonArray = null;
			JSONObject jsonObject = null;
			
			String scName = null;
			String instanceId = null;
			String readIops = null;
			String readKbPerSecond = null;
			String readLatency = null;
			String writeIops = null;
			String writeKbPerSecond = null;
			String writeLatency = null;
			String totalIops = null;
			String totalKbPerSecond = null;
			String averageKbPerIo = null;
			
			double readIopsVal = DEFAULT_MINUS_FIVE;
			double readKbPerSecondVal = DEFAULT_MINUS_FIVE;
			double readLatencyVal = DEFAULT_MINUS_FIVE;
			double writeIopsVal = DEFAULT_MINUS_FIVE;
			double writeKbPerSecondVal = DEFAULT_MINUS_FIVE;
			double writeLatencyVal = DEFAULT_MINUS_FIVE;
			double totalIopsVal = DEFAULT_MINUS_FIVE;
			double totalKbPerSecondVal = DEFAULT_MINUS_FIVE;
			double averageKbPerIoVal = DEFAULT_MINUS_FIVE;
			
			// Only text containing "~#~" is split and parsed.
			if(jsonText.indexOf(SEPERATOR_2)>-1)
			{	
				ArrayList expRetVal = myTokenizer(jsonText, SEPERATOR_2);
				String disK = "";

				if (expRetVal != null && !expRetVal.isEmpty() && expRetVal.size() > 0) {
					for (int i = 0; i < expRetVal.size(); i++) {
						
						disK = "" + expRetVal.get(i);

					
						try {
							// A piece that fails to parse is logged and skipped.
							jsonArray = (JSONArray) parser.parse(disK);
							printOut(methodName + "jsonArray   :" + jsonArray);

							try {
								for (int j = 0; j < jsonArray.size(); j++) {

									jsonObject = (JSONObject) jsonArray.get(j);

									
									scName = getValueFromJSONObject(jsonObject, "scName");
									instanceId = getValueFromJSONObject(jsonObject, "instanceId");
									readIops = getValueFromJSONObject(jsonObject, "readIops");
									readKbPerSecond = getValueFromJSONObject(jsonObject, "readKbPerSecond");
									readLatency = getValueFromJSONObject(jsonObject, "readLatency");
									writeIops = getValueFromJSONObject(jsonObject, "writeIops");
									writeKbPerSecond = getValueFromJSONObject(jsonObject, "writeKbPerSecond");
									writeLatency = getValueFromJSONObject(jsonObject, "writeLatency");
									totalIops = getValueFromJSONObject(jsonObject, "totalIops");
									totalKbPerSecond = getValueFromJSONObject(jsonObject, "totalKbPerSecond");
									averageKbPerIo = getValueFromJSONObject(jsonObject, "averageKbPerIo");
									
									// Missing fields become 0, so the -5 starting values do not
									// reach a row.
									readIopsVal = convertToDouble(readIops);
									readKbPerSecondVal = convertToDouble(readKbPerSecond);
									readLatencyVal = convertToDouble(readLatency);
									writeIopsVal = convertToDouble(writeIops);
									writeKbPerSecondVal = convertToDouble(writeKbPerSecond);
									writeLatencyVal = convertToDouble(writeLatency);
									totalIopsVal = convertToDouble(totalIops);
									totalKbPerSecondVal = convertToDouble(totalKbPerSecond);
									averageKbPerIoVal = convertToDouble(averageKbPerIo);
							        
							        printOut(methodName + "scName: "+ scName);
							        printOut(methodName + "instanceId: "+ instanceId);
							        printOut(methodName + "readIops: "+ readIopsVal);
							        printOut(methodName + "readKbPerSecond: "+ readKbPerSecondVal);
							        printOut(methodName + "readLatency: "+ readLatencyVal);
							        printOut(methodName + "writeIops: "+ writeIopsVal);
							        printOut(methodName + "writeKbPerSecond: "+ writeKbPerSecondVal);
							        printOut(methodName + "writeLatency: "+ writeLatencyVal);
							        printOut(methodName + "totalIops: "+ totalIopsVal);
							        printOut(methodName + "totalKbPerSecond: "+ totalKbPerSecondVal);
							        printOut(methodName + "averageKbPerIo: "+ averageKbPerIoVal);
							
							        // Row layout: read IOPS, read KB/s, read latency, write IOPS,
							        // write KB/s, write latency, total IOPS, total KB/s, average
							        // KB per IO.
							        ArrayList valDat=new ArrayList();
							
								    valDat.add(new Double(readIopsVal));
								    valDat.add(new Double(readKbPerSecondVal));
								    valDat.add(new Double(readLatencyVal));
								    valDat.add(new Double(writeIopsVal));
								    valDat.add(new Double(writeKbPerSecondVal));
								    valDat.add(new Double(writeLatencyVal));
								    valDat.add(new Double(totalIopsVal));
								    valDat.add(new Double(totalKbPerSecondVal));
								    valDat.add(new Double(averageKbPerIoVal));
								
								    valueHash.put(scName+INFO_SEPERATOR+instanceId, valDat);
									
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}
			}
			
		}
		printOut(methodName + "Final dataHashtable   to return :" + valueHash);
		return valueHash;
	}
	
	/**
	 * Populate storage center disk IO utilisation related data to hash table
	 * 
	 * @param jsonText
	 *            - json text
	 * @return - populated hastbale
	 */
	private Hashtable getScDiskIOUsageHTFromJSONString(String jsonText) {

		// Same scheme as the controller IO parser, with rows of 10 numbers per
		// "scName/instanceId", pending IO first; text without "~#~" gives an empty table.
		String methodName = methodNameTemplate("getScDiskIOUsageHTFromJSONString");
		Hashtable valueHash = new Hashtable();
		if (jsonText != null && (jsonText.length() > 0)) {
			JSONParser parser = new JSONParser();
			JSONArray jsonArray = null;
			JSONObject jsonObject = null;
			
			String scName = null;
			String instanceId = null;
			String ioPending = null;
			String readIops = null;
			String readKbPerSecond = null;
			String readLatency = null;
			String writeIops = null;
			String writeKbPerSecond = null;
			String writeLatency = null;
			String totalIops = null;
			String totalKbPerSecond = null;
			String averageKbPerIo = null;
			
			double ioPendingVal = DEFAULT_MINUS_FIVE;
			double readIopsVal = DEFAULT_MINUS_FIVE;
			double readKbPerSecondVal = DEFAULT_MINUS_FIVE;
			double readLatencyVal = DEFAULT_MINUS_FIVE;
			double writeIopsVal = DEFAULT_MINUS_FIVE;
			double writeKbPerSecondVal = DEFAULT_MINUS_FIVE;
			double writeLatencyVal = DEFAULT_MINUS_FIVE;
			double totalIopsVal = DEFAULT_MINUS_FIVE;
			double totalKbPerSecondVal = DEFAULT_MINUS_FIVE;
			double averageKbPerIoVal = DEFAULT_MINUS_FIVE;
			
			// Only text containing "~#~" is split and parsed.
			if(jsonText.indexOf(SEPERATOR_2)>-1)
			{	
				ArrayList expRetVal = myTokenizer(jsonText, SEPERATOR_2);
				String disK = "";

				if (expRetVal != null && !expRetVal.isEmpty() && expRetVal.size() > 0) {
					for (int i = 0; i < expRetVal.size(); i++) {
						
						disK = "" + expRetVal.get(i);

					
						try {
							// A piece that fails to parse is logged and skipped.
							jsonArray = (JSONArray) parser.parse(disK);
							printOut(methodName + "jsonArray   :" + jsonArray);

							try {
								for (int j = 0; j < jsonArray.size(); j++) {

									jsonObject = (JSONObject) jsonArray.get(j);

									
									scName = getValueFromJSONObject(jsonObject, "scName");
									instanceId = getValueFromJSONObject(jsonObject, "instanceId");
									ioPending = getValueFromJSONObject(jsonObject, "ioPending");
									readIops = getValueFromJSONObject(jsonObject, "readIops");
									readKbPerSecond = getValueFromJSONObject(jsonObject, "readKbPerSecond");
									readLatency = getValueFromJSONObject(jsonObject, "readLatency");
									writeIops = getValueFromJSONObject(jsonObject, "writeIops");
									writeKbPerSecond = getValueFromJSONObject(jsonObject, "writeKbPerSecond");
									writeLatency = getValueFromJSONObject(jsonObject, "writeLatency");
									totalIops = getValueFromJSONObject(jsonObject, "totalIops");
									totalKbPerSecond = getValueFromJSONObject(jsonObject, "totalKbPerSecond");
									averageKbPerIo = getValueFromJSONObject(jsonObject, "averageKbPerIo");
									
									// Missing fields become 0, so the -5 starting values do not
									// reach a row.
									ioPendingVal = convertToDouble(ioPending);
									readIopsVal = convertToDouble(readIops);
									readKbPerSecondVal = convertToDouble(readKbPerSecond);
									readLatencyVal = convertToDouble(readLatency);
									writeIopsVal = convertToDouble(writeIops);
									writeKbPerSecondVal = convertToDouble(writeKbPerSecond);
									writeLatencyVal = convertToDouble(writeLatency);
									totalIopsVal = convertToDouble(totalIops);
									totalKbPerSecondVal = convertToDouble(totalKbPerSecond);
									averageKbPerIoVal = convertToDouble(averageKbPerIo);
									
							        
							        printOut(methodName + "scName: "+ scName);
							        printOut(methodName + "instanceId: "+ instanceId);
							        printOut(methodName + "ioPending: "+ ioPendingVal);
							        printOut(methodName + "readIops: "+ readIopsVal);
							        printOut(methodName + "readKbPerSecond: "+ readKbPerSecondVal);
							        printOut(methodName + "readLatency: "+ readLatencyVal);
							        printOut(methodName + "writeIops: "+ writeIopsVal);
							        printOut(methodName + "writeKbPerSecond: "+ writeKbPerSecondVal);
							        printOut(methodName + "writeLatency: "+ writeLatencyVal);
							        printOut(methodName + "totalIops: "+ totalIopsVal);
							        printOut(methodName + "totalKbPerSecond: "+ totalKbPerSecondVal);
							        printOut(methodName + "averageKbPerIo: "+ averageKbPerIoVal);
							
							        // Row layout: pending IO, then the nine read, write, total and
							        // average figures in the controller port order.
							        ArrayList valDat=new ArrayList();
							     
							        valDat.add(new Double(ioPendingVal));
								    valDat.add(new Double(readIopsVal));
								    valDat.add(new Double(readKbPerSecondVal));
								    valDat.add(new Double(readLatencyVal));
								    valDat.add(new Double(writeIopsVal));
								    valDat.add(new Double(writeKbPerSecondVal));
								    valDat.add(new Double(writeLatencyVal));
								    valDat.add(new Double(totalIopsVal));
								    valDat.add(new Double(totalKbPerSecondVal));
								    valDat.add(new Double(averageKbPerIoVal));
								
								    valueHash.put(scName+INFO_SEPERATOR+instanceId, valDat);
									
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}
			}
			
		}
		printOut(methodName + "Final dataHashtable   to return :" + valueHash);
		return valueHash;
	}


	/**
	 * Populate storage center volume IO utilisation related data to hash table
	 * 
	 * @param jsonText
	 *            - json text
	 * @return - populated hastbale
	 */
	private Hashtable getScVolumeIOUsageHTFromJSONString(String jsonText) {

		// Same scheme as the controller IO parser, with rows of 14 numbers per
		// "scName/instanceId"; text without "~#~" gives an empty table.
		String methodName = methodNameTemplate("getScVolumeIOUsageHTFromJSONString");
		Hashtable valueHash = new Hashtable();
		if (jsonText != null && (jsonText.length() > 0)) {
			JSONParser parser = new JSONParser();
			JSONArray jsonArray = null;
			JSONObject jsonObject = null;
			
			String scName = null;
			String instanceId = null;
			String ioPending = null;
			String maxIopsAllowed = null;
			String maxKbPerSecondAllowed = null;
			String qosLatency = null;
			String xferLatency = null;

			String readIops = null;
			String readKbPerSecond = null;
			String readLatency = null;
			String writeIops = null;
			String writeKbPerSecond = null;
			String writeLatency = null;
			String totalIops = null;
			String totalKbPerSecond = null;
			String averageKbPerIo = null;
			
			double ioPendingVal = DEFAULT_MINUS_FIVE;
			double maxIopsAllowedVal = DEFAULT_MINUS_FIVE;
			double maxKbPerSecondAllowedVal = DEFAULT_MINUS_FIVE;
			double qosLatencyVal = DEFAULT_MINUS_FIVE;
			double xferLatencyVal = DEFAULT_MINUS_FIVE;
			double readIopsVal = DEFAULT_MINUS_FIVE;
			double readKbPerSecondVal = DEFAULT_MINUS_FIVE;
			double readLatencyVal = DEFAULT_MINUS_FIVE;
			double writeIopsVal = DEFAULT_MINUS_FIVE;
			double writeKbPerSecondVal = DEFAULT_MINUS_FIVE;
			double writeLatencyVal = DEFAULT_MINUS_FIVE;
			double totalIopsVal = DEFAULT_MINUS_FIVE;
			double totalKbPerSecondVal = DEFAULT_MINUS_FIVE;
			double averageKbPerIoVal = DEFAULT_MINUS_FIVE;
			
			// Only text containing "~#~" is split and parsed.
			if(jsonText.indexOf(SEPERATOR_2)>-1)
			{	
				ArrayList expRetVal = myTokenizer(jsonText, SEPERATOR_2);
				String disK = "";

				if (expRetVal != null && !expRetVal.isEmpty() && expRetVal.size() > 0) {
					for (int i = 0; i < expRetVal.size(); i++) {
						
						disK = "" + expRetVal.get(i);

					
						try {
							// A piece that fails to parse is logged and skipped.
							jsonArray = (JSONArray) parser.parse(disK);
							printOut(methodName + "jsonArray   :" + jsonArray);

							try {
								for (int j = 0; j < jsonArray.size(); j++) {

									jsonObject = (JSONObject) jsonArray.get(j);

									
									scName = getValueFromJSONObject(jsonObject, "scName");
									instanceId = getValueFromJSONObject(jsonObject, "instanceId");
									ioPending = getValueFromJSONObject(jsonObject, "ioPending");
									maxIopsAllowed = getValueFromJSONObject(jsonObject, "maxIopsAllowed");
									maxKbPerSecondAllowed = getValueFromJSONObject(jsonObject, "maxKbPerSecondAllowed");
									qosLatency = getValueFromJSONObject(jsonObject, "qosLatency");
									xferLatency = getValueFromJSONObject(jsonObject, "xferLatency");
									readIops = getValueFromJSONObject(jsonObject, "readIops");
									readKbPerSecond = getValueFromJSONObject(jsonObject, "readKbPerSecond");
									readLatency = getValueFromJSONObject(jsonObject, "readLatency");
									writeIops = getValueFromJSONObject(jsonObject, "writeIops");
									writeKbPerSecond = getValueFromJSONObject(jsonObject, "writeKbPerSecond");
									writeLatency = getValueFromJSONObject(jsonObject, "writeLatency");
									totalIops = getValueFromJSONObject(jsonObject, "totalIops");
									totalKbPerSecond = getValueFromJSONObject(jsonObject, "totalKbPerSecond");
									averageKbPerIo = getValueFromJSONObject(jsonObject, "averageKbPerIo");
									
									// Missing fields become 0, so the -5 starting values do not
									// reach a row.
									ioPendingVal = convertToDouble(ioPending);
									maxIopsAllowedVal = convertToDouble(maxIopsAllowed);
									maxKbPerSecondAllowedVal = convertToDouble(maxKbPerSecondAllowed);
									qosLatencyVal = convertToDouble(qosLatency);
									xferLatencyVal = convertToDouble(xferLatency);
									readIopsVal = convertToDouble(readIops);
									readKbPerSecondVal = convertToDouble(readKbPerSecond);
									readLatencyVal = convertToDouble(readLatency);
									writeIopsVal = convertToDouble(writeIops);
									writeKbPerSecondVal = convertToDouble(writeKbPerSecond);
									writeLatencyVal = convertToDouble(writeLatency);
									totalIopsVal = convertToDouble(totalIops);
									totalKbPerSecondVal = convertToDouble(totalKbPerSecond);
									averageKbPerIoVal = convertToDouble(averageKbPerIo);

							        
							        printOut(methodName + "scName: "+ scName);
							        printOut(methodName + "instanceId: "+ instanceId);
							        printOut(methodName + "ioPending: "+ ioPendingVal);
							        printOut(methodName + "maxIopsAllowed: "+ maxIopsAllowedVal);
							        printOut(methodName + "maxKbPerSecondAllowed: "+ maxKbPerSecondAllowedVal);
							        printOut(methodName + "qosLatency: "+ qosLatencyVal);
							        printOut(methodName + "xferLatency: "+ xferLatencyVal);
							        printOut(methodName + "readIops: "+ readIopsVal);
							        printOut(methodName + "readKbPerSecond: "+ readKbPerSecondVal);
							        printOut(methodName + "readLatency: "+ readLatencyVal);
							        printOut(methodName + "writeIops: "+ writeIopsVal);
							        printOut(methodName + "writeKbPerSecond: "+ writeKbPerSecondVal);
							        printOut(methodName + "writeLatency: "+ writeLatencyVal);
							        printOut(methodName + "totalIops: "+ totalIopsVal);
							        printOut(methodName + "totalKbPerSecond: "+ totalKbPerSecondVal);
							        printOut(methodName + "averageKbPerIo: "+ averageKbPerIoVal);
							
							        ArrayList valDat=new ArrayList();
								
							        // Row layout: pending IO, max IOPS allowed, max KB/s allowed,
							        // QoS latency, transfer latency, then the nine read, write,
							        // total and average figures.
							        valDat.add(new Double(ioPendingVal));
							        valDat.add(new Double(maxIopsAllowedVal));
							        valDat.add(new Double(maxKbPerSecondAllowedVal));
							        valDat.add(new Double(qosLatencyVal));
							        valDat.add(new Double(xferLatencyVal));
								    valDat.add(new Double(readIopsVal));
								    valDat.add(new Double(readKbPerSecondVal));
								    valDat.add(new Double(readLatencyVal));
								    valDat.add(new Double(writeIopsVal));
								    valDat.add(new Double(writeKbPerSecondVal));
								    valDat.add(new Double(writeLatencyVal));
								    valDat.add(new Double(totalIopsVal));
								    valDat.add(new Double(totalKbPerSecondVal));
								    valDat.add(new Double(averageKbPerIoVal));
								
								    valueHash.put(scName+INFO_SEPERATOR+instanceId, valDat);
									
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}
			}
			
		}
		printOut(methodName + "Final dataHashtable   to return :" + valueHash);
		return valueHash;
	}
	
	protected String searchAndRemoveString(String cmdOutput, String searchStr,
			String replaceStr) {

		// Cuts the text at the first occurrence of searchStr and returns the trimmed part before
		// it, upper-cased: "2147483648 Bytes" with "BYTES" gives "2147483648". Missing input gives
		// replaceStr.
		String debugName = methodNameTemplate("searchAndRemoveString");
		
		// Null, blank, "null" and "none" give replaceStr; the capacity parser passes "0".
		if ((cmdOutput == null) || (cmdOutput.trim().length() == 0) 
				|| cmdOutput.equalsIgnoreCase(NULL)|| cmdOutput.equalsIgnoreCase(NONE)) {
			return replaceStr;
		}

		// Validate the input
		cmdOutput = validateString(cmdOutput);

		// After trimming, "-" alone also counts as missing.
		if (cmdOutput.equalsIgnoreCase(HYPHEN)) {
			return replaceStr;
		}

		// The search runs on an upper-cased copy, so searchStr must itself be upper case.
		String upperStr = cmdOutput.toUpperCase();

		int endIndex;

		// "512 bytes" becomes "512 BYTES", the match is at index 4, and "512" is returned.
		if (upperStr.indexOf(searchStr) > -1) {
			endIndex = upperStr.indexOf(searchStr);
			cmdOutput = upperStr.substring(0, endIndex).trim();
		}

		// With no match the trimmed text is returned in its original case.
		return cmdOutput;
	}
	
	
	protected Hashtable getStorageCenterCapacityData() {

		// Returns the capacity table stored for this reportingName, or null when nothing is stored
		// or a collection is in progress; it never starts a collection.
		String debugName = methodNameTemplate("getStorageCenterCapacityData");

		Hashtable valueHash = new Hashtable();

		try {
			try {

				valueHash = getData(STORAGE_CENTER_CAPACITY);
				

			} catch (Exception errExc) {
				printOutStackTrace(debugName + "Error ", errExc);
			}

		} catch (Exception e) {

			e.printStackTrace();
			printOutStackTrace(debugName + "exception raised while collect the data :", e);
		}

	
		return valueHash;
	}
	
	protected Hashtable getStorageCenterAlertData() {

		// Returns the alerts table for this reportingName, or null when none is stored.
		String debugName = methodNameTemplate("getStorageCenterAlertData");

		Hashtable valueHash = new Hashtable();

		try {
			try {

				valueHash = getData(STORAGE_CENTER_ALERTS);
				

			} catch (Exception errExc) {
				printOutStackTrace(debugName + "Error ", errExc);
			}

		} catch (Exception e) {

			e.printStackTrace();
			printOutStackTrace(debugName + "exception raised while collect the data :", e);
		}

	
		return valueHash;
	}
	
	protected Hashtable getStorageCenterControllerData() {

		// Returns the controller rows for this reportingName, or null when none are stored.
		String debugName = methodNameTemplate("getStorageCenterControllerData");

		Hashtable valueHash = new Hashtable();

		try {
			try {

				valueHash = getData(STORAGE_CENTER_CONTROLLER);
				

			} catch (Exception errExc) {
				printOutStackTrace(debugName + "Error ", errExc);
			}

		} catch (Exception e) {

			e.printStackTrace();
			printOutStackTrace(debugName + "exception raised while collect the data :", e);
		}

	
		return valueHash;
	}
	
	protected Hashtable getStorageCenterCacheCardData() {

		// Returns the cache card rows for this reportingName, or null when none are stored.
		String debugName = methodNameTemplate("getStorageCenterCacheCardData");

		Hashtable valueHash = new Hashtable();

		try {
			try {

				valueHash = getData(STORAGE_CENTER_CACHE_CARD);
				

			} catch (Exception errExc) {
				printOutStackTrace(debugName + "Error ", errExc);
			}

		} catch (Exception e) {

			e.printStackTrace();
			printOutStackTrace(debugName + "exception raised while collect the data :", e);
		}

	
		return valueHash;
	}
	
	protected Hashtable getStorageCenterControllerPortData() {

		// Returns the controller port rows for this reportingName, or null when none are stored.
		String debugName = methodNameTemplate("getStorageCenterControllerPortData");

		Hashtable valueHash = new Hashtable();

		try {
			try {

				valueHash = getData(STORAGE_CENTER_CONTROLLER_PORT);
				

			} catch (Exception errExc) {
				printOutStackTrace(debugName + "Error ", errExc);
			}

		} catch (Exception e) {

			e.printStackTrace();
			printOutStackTrace(debugName + "exception raised while collect the data :", e);
		}

	
		return valueHash;
	}
	
	protected Hashtable getStorageCenterTemperatureSensorData() {

		// Returns the temperature sensor rows for this reportingName, or null when none are
		// stored.
		String debugName = methodNameTemplate("getStorageCenterTemperatureSensorData");

		Hashtable valueHash = new Hashtable();

		try {
			try {

				valueHash = getData(STORAGE_CENTER_TEMPERATURE_SENSOR);
				

			} catch (Exception errExc) {
				printOutStackTrace(debugName + "Error ", errExc);
			}

		} catch (Exception e) {

			e.printStackTrace();
			printOutStackTrace(debugName + "exception raised while collect the data :", e);
		}

	
		return valueHash;
	}
	
	protected Hashtable getStorageCenterVoltageSensorData() {

		// Returns the voltage sensor rows for this reportingName, or null when none are stored.
		String debugName = methodNameTemplate("getStorageCenterVoltageSensorData");

		Hashtable valueHash = new Hashtable();

		try {
			try {

				valueHash = getData(STORAGE_CENTER_VOLTAGE_SENSOR);
				

			} catch (Exception errExc) {
				printOutStackTrace(debugName + "Error ", errExc);
			}

		} catch (Exception e) {

			e.printStackTrace();
			printOutStackTrace(debugName + "exception raised while collect the data :", e);
		}

	
		return valueHash;
	}
	
	protected Hashtable getStorageCenterEnclosureData() {

		// Returns the enclosure rows for this reportingName, or null when none are stored.
		String debugName = methodNameTemplate("getStorageCenterEnclosureData");

		Hashtable valueHash = new Hashtable();

		try {
			try {

				valueHash = getData(STORAGE_CENTER_ENCLOSURE);
				

			} catch (Exception errExc) {
				printOutStackTrace(debugName + "Error ", errExc);
			}

		} catch (Exception e) {

			e.printStackTrace();
			printOutStackTrace(debugName + "exception raised while collect the data :", e);
		}

	
		return valueHash;
	}
	
	protected Hashtable getStorageCenterEnclosureIOPortData() {

		// Returns the enclosure IO port rows for this reportingName, or null when none are stored.
		String debugName = methodNameTemplate("getStorageCenterEnclosureIOPortData");

		Hashtable valueHash = new Hashtable();

		try {
			try {

				valueHash = getData(STORAGE_CENTER_ENCLOSURE_IO_PORT);
				

			} catch (Exception errExc) {
				printOutStackTrace(debugName + "Error ", errExc);
			}

			

		} catch (Exception e) {

			e.printStackTrace();
			printOutStackTrace(debugName + "exception raised while collect the data :", e);
		}

	
		return valueHash;
	}
	
	protected Hashtable getStorageCenterVolumeData() {

		// Returns the volume rows for this reportingName, or null when none are stored.
		String debugName = methodNameTemplate("getStorageCenterVolumeData");

		Hashtable valueHash = new Hashtable();

		try {
			try {

				valueHash = getData(STORAGE_CENTER_VOLUME);
				

			} catch (Exception errExc) {
				printOutStackTrace(debugName + "Error ", errExc);
			}

		} catch (Exception e) {

			e.printStackTrace();
			printOutStackTrace(debugName + "exception raised while collect the data :", e);
		}

	
		return valueHash;
	}
	
	protected Hashtable getStorageCenterVolumeFolderData() {

		// Returns the volume folder rows for this reportingName, or null when none are stored.
		String debugName = methodNameTemplate("getStorageCenterVolumeFolderData");

		Hashtable valueHash = new Hashtable();

		try {
			try {

				valueHash = getData(STORAGE_CENTER_VOLUME_FOLDER);
				

			} catch (Exception errExc) {
				printOutStackTrace(debugName + "Error ", errExc);
			}

		} catch (Exception e) {

			e.printStackTrace();
			printOutStackTrace(debugName + "exception raised while collect the data :", e);
		}

	
		return valueHash;
	}
	
	protected Hashtable getStorageCenterControllerIOUsageData() {

		// Reads from the performance store: controller IO rows for this reportingName, or null
		// when none are stored.
		String debugName = methodNameTemplate("getStorageCenterControllerIOUsageData");

		Hashtable valueHash = new Hashtable();

		try {
			try {

				valueHash = getDataPerformance(STORAGE_CENTER_CONTROLLER_IO_USAGE);
				

			} catch (Exception errExc) {
				printOutStackTrace(debugName + "Error ", errExc);
			}

		} catch (Exception e) {

			e.printStackTrace();
			printOutStackTrace(debugName + "exception raised while collect the data :", e);
		}

	
		return valueHash;
	}
	
	protected Hashtable getStorageCenterControllerPortIOUsageData() {

		// Performance store: controller port IO rows, or null when none are stored.
		String debugName = methodNameTemplate("getStorageCenterControllerPortIOUsageData");

		Hashtable valueHash = new Hashtable();

		try {
			try {

				valueHash = getDataPerformance(STORAGE_CENTER_CONTROLLER_PORT_IO_USAGE);
				

			} catch (Exception errExc) {
				printOutStackTrace(debugName + "Error ", errExc);
			}

		} catch (Exception e) {

			e.printStackTrace();
			printOutStackTrace(debugName + "exception raised while collect the data :", e);
		}

	
		return valueHash;
	}
	
	protected Hashtable getStorageCenterDiskIOUsageData() {

		// Performance store: disk IO rows, or null when none are stored.
		String debugName = methodNameTemplate("getStorageCenterDiskIOUsageData");

		Hashtable valueHash = new Hashtable();

		try {
			try {

				valueHash = getDataPerformance(STORAGE_CENTER_DISK_IO_USAGE);
				

			} catch (Exception errExc) {
				printOutStackTrace(debugName + "Error ", errExc);
			}

		} catch (Exception e) {

			e.printStackTrace();
			printOutStackTrace(debugName + "exception raised while collect the data :", e);
		}

	
		return valueHash;
	}
	
	protected Hashtable getStorageCenterVolumeIOUsageData() {

		// Performance store: volume IO rows, or null when none are stored.
		String debugName = methodNameTemplate("getStorageCenterVolumeIOUsageData");

		Hashtable valueHash = new Hashtable();

		try {
			try {

				valueHash = getDataPerformance(STORAGE_CENTER_VOLUME_IO_USAGE);
				

			} catch (Exception errExc) {
				printOutStackTrace(debugName + "Error ", errExc);
			}

		} catch (Exception e) {

			e.printStackTrace();
			printOutStackTrace(debugName + "exception raised while collect the data :", e);
		}

	
		return valueHash;
	}

	protected String getValueFromJSONObject(JSONObject jsonObject, String paramName) {

		// Never returns null: a null object, a missing key, blank text or the words "null"/"none"
		// give "-", and any other value comes back as trimmed text.
		final String debugName = "[getValueFromJSONObject] :";

		String value = "";

		try {
			if (jsonObject == null) {
				printOut(debugName + "jsonObject is  null or empty for the parameter :" + paramName);

				value = HYPHEN;
			} else {
				// Concatenating with "" turns a missing key into the text "null", caught by the
				// check below; numbers and booleans become their text, so true gives "true".
				value = "" + jsonObject.get(paramName);

				if ((value == null) || (value.trim().length() == 0) 
						|| value.equalsIgnoreCase(NULL)|| value.equalsIgnoreCase(NONE)) {
					value = HYPHEN;
				} else {
					value = value.trim();
				}
			}

		} catch (Exception e) {

			// Any failure also yields "-", keeping the non-null contract.
			value = HYPHEN;
			logMessage = debugName + JSON_OBJECT_PARSING_EXCEPTION_MESSAGE;
			printOutStackTrace(logMessage, e);
			e.printStackTrace();
		}

		return value;
	}
	
	
	
	protected String validateString(String type) {

		// Short form that uses "-" as the default.
		String retValue = HYPHEN;

		return validateString(type, retValue);
	}

	protected String validateString(String type, String retValue) {
		// Null, blank, "null" and "none" give the default; anything else comes back trimmed, so "
		// Up " gives "Up".
		if ((type == null) || (type.trim().length() == 0) 
				|| type.equalsIgnoreCase(NULL)|| type.equalsIgnoreCase(NONE)) {

			type = retValue;

		} else {
			try {
				type = type.trim();
			} catch (Exception e) {
				type = retValue;
			}
		}

		return type;
	}
	
	protected double roundDouble(double d) {

		// Two-decimal form: 12.3456 gives 12.35.
		double num = 0;

		num = roundDouble(d, 2);

		return num;
	}

	

	protected double roundDouble(double d, int decimalPlace) {

		// Rounds half up on the magnitude by building the text of the rounded number and parsing
		// it back.
		final String debugName = methodNameTemplate("roundDouble");

		double finalRoundedNumber = 0;
		double tmpRoundNumb = 0;

		String formatedRetVelStr = "";

		String tmpDouble = "";

		try {

			// Zero or fewer places rounds half away from zero to an int: 2.5 gives 3 and -2.5
			// gives -3.
			if (decimalPlace <= 0) {

				tmpRoundNumb = d + ((d > 0) ? 0.5 : -0.5);

				tmpDouble = "" + (int) (tmpRoundNumb);

				formatedRetVelStr = tmpDouble;
			} else {
				double f_val = d;

				int i_val;

				boolean negative = false;

				String intString;

				String fracString;

				// The sign is set aside so the rest works on the magnitude and is put back in the
				// text.
				if (f_val < 0) {
					negative = true;
					f_val = -f_val;
				}

				// Adds half a unit of the last kept place: 12.3456 becomes 12.3506 for two places.
				f_val = f_val + (0.5 * Math.pow(10.0, -decimalPlace));

				// Splits off the whole part: 12 goes to intString and 0.3506 stays in f_val.
				if (f_val > 1.0) {
					i_val = (int) f_val;

					intString = "" + i_val;

					f_val = f_val - i_val;
				} else {
					/* need "0" for numbers < 1 */
					intString = "0";
				}

				tmpDouble = negative ? ("-" + intString) : intString;

				if (f_val > 0) {
					/*
					 * +1 to move non-0 to left of '.', stripped again below
					 */
					fracString = "" + (int) ((f_val + 1) * Math.pow(10.0, decimalPlace));

					// fracString is (0.3506 + 1) × 100 = 135.06, cut to 135; dropping its leading
					// 1 keeps "35", giving "12.35". The added 1 keeps leading zeros, as 0.05 gives
					// "105" and then "05".
					tmpDouble = tmpDouble + "." + fracString.substring(1);
				}

				// The text goes through EgDbInfo.formatValue; an empty result falls back to the
				// unformatted text.
				formatedRetVelStr = (EgDbInfo.formatValue(tmpDouble));

				if ((formatedRetVelStr == null) || (formatedRetVelStr.trim().length() == 0)) {
					formatedRetVelStr = "" + tmpDouble + "";
				}
			}

			// A NaN result is reported as 0.0.
			Double tmpdoubleObj = new Double(formatedRetVelStr);

			if (tmpdoubleObj.isNaN()) {
				finalRoundedNumber = 0.0;
			} else {
				finalRoundedNumber = tmpdoubleObj.doubleValue();
			}

		} catch (Exception exc) {
			// On any failure the error is logged and 0 is returned.
			putErrorMessageToLogfile("Error in  roundDouble method :" + exc.toString());
		}

		printOut(debugName + "  roundDouble method value :" + finalRoundedNumber);

		return finalRoundedNumber;
	}
	
	protected double convertToDouble(String valueStr)
	{
		// Returns 0 for null, blank, "null", "none", "-" or text that does not parse, so callers
		// cannot tell a missing value from a real zero.
		double valueDoub = 0;
		String debugName = methodNameTemplate("convertToDouble");
		
		
		if ((valueStr != null) && (valueStr.trim().length() > 0) 
				&& !valueStr.equalsIgnoreCase(NULL) && !valueStr.equalsIgnoreCase(NONE)) {
			
		
			valueStr = validateString(valueStr);

			if (valueStr.equalsIgnoreCase(HYPHEN)) {
				return valueDoub;
			}
		
			
				try {
					// Parsing goes through EgLangInfo.getDoubleValue.
					valueDoub = EgLangInfo.getDoubleValue(valueStr);
				} catch (Exception ne) {
					valueDoub = 0;
				}
		
			
		}	
		return valueDoub;
		
	}
	
	
	protected Hashtable getData(String valueName) {

		// Returns the table stored by setData under valueName for this reportingName, the stored
		// object itself, or null when the store, the report entry or the key is missing.
		String debugName = methodNameTemplate("getData");

		// Waits while setData is swapping or storing the entry under the same lock.
		synchronized (syncString2) {

			try {

				if (ht_ht_monValues == null) {
					return null;
				}

				Hashtable testValues = (Hashtable) ht_ht_monValues.get(reportingName);

				// No entry or an empty one, as between setData taking out the old table and
				// storing the new one, gives null.
				if (testValues == null || testValues.size() == 0) {
					printOut(debugName + "No data for the test key : " + valueName);
					return null;
				}

				Hashtable returnValues = new Hashtable();

				// The Hashtable created on the line above is replaced by the lookup result.
				returnValues = (Hashtable) testValues.get(valueName);

				if (returnValues != null)
					return returnValues;

			} catch (Exception e) {
				e.printStackTrace();
				printOutStackTrace(debugName + "Exception in getData for the test key : " + valueName, e);
			}
			return null;
		}
	}
	
	protected Hashtable getDataPerformance(String valueName) {

		// Performance twin of getData, reading ht_ht_monValuesPerf under syncString4 with the same
		// null cases.
		String debugName = methodNameTemplate("getDataPerformance");

		synchronized (syncString4) {

			try {

				if (ht_ht_monValuesPerf == null) {
					return null;
				}

				// No entry while setDataForPerformance is collecting, so null is returned.
				Hashtable testValues = (Hashtable) ht_ht_monValuesPerf.get(reportingName);

				if (testValues == null || testValues.size() == 0) {
					printOut(debugName + "No data for the test key : " + valueName);
					return null;
				}

				Hashtable returnValues = new Hashtable();

				returnValues = (Hashtable) testValues.get(valueName);

				if (returnValues != null)
					return returnValues;

			} catch (Exception e) {
				e.printStackTrace();
				printOutStackTrace(debugName + "Exception in getDataPerformance for the test key : " + valueName, e);
			}
			return null;
		}
	}
	
	public String replaceAll(String s, String seperator, String token) {
		// StringTokenizer treats seperator as a set of single characters and drops empty tokens:
		// replaceAll("a,,b", ",", ";") gives "a;b". Text with no tokens, such as "" or ",,", is
		// returned unchanged.
		String result = "";
		StringTokenizer st = new StringTokenizer(s, seperator);
		try {
		    result = st.nextToken();
		} catch (NoSuchElementException e) {
		    return s;
		}
		while (st.hasMoreTokens()) {
		    result += token + st.nextToken();
		}
		return result;
	}
	
	//To change the bytes to TB value
		protected double getBytesToTBConverter(double Bytes)
		{
			// Divides positive byte counts by 1024 to the fourth power and rounds to two places:
			// 1099511627776 gives 1.0. The divisor starts with 1024.0 so it is computed in double;
			// zero and negatives pass through unchanged.
			final String debugName = methodNameTemplate("getBytesToTBConverter");
			
				if(Bytes > 0 )
				{
					Bytes = Bytes/(1024.0 * 1024 * 1024 * 1024);
					Bytes = roundDouble(Bytes,2);
				}
				
				printOut(debugName + " Value :" +Bytes); 
				
				return Bytes;
		}
		
		//To change the bytes to GB value
		protected double getBytesToGBConverter(double Bytes)
		{
			// Divides positive byte counts by BYTES_TO_GB and rounds to four places: 2147483648
			// gives 2.0. Zero and negatives, including the -5 sentinel, pass through unchanged.
			final String debugName = methodNameTemplate("getBytesToGBConverter");
			
			printOut(debugName + " Value before :" +Bytes); 
			
				if(Bytes > 0 )
				{
					Bytes = Bytes/BYTES_TO_GB;
					Bytes = roundDouble(Bytes,4);
				}
				
				printOut(debugName + " Value :" +Bytes); 
				
				return Bytes;
		}
	
	
	// my own tokenizer method to tokenize the string with seperator of more than one character long.
		public ArrayList myTokenizer(final String str, final String delim) {
			// Null or empty text gives null rather than an empty list, so callers test for null
			// first.
			if (str == null || str.length() == 0) {
				return null;
			}
			
			ArrayList valueArrayList = new ArrayList();
			
			int start = 0;
			int end = -1;
			end = str.indexOf(delim);
			int delimLen = delim.length();
			
			// Splits on the whole delimiter, keeping empty pieces: "a~!~b~!~" gives "a", "b" and
			// "".
			while (end >= 0) {
				valueArrayList.add(str.substring(start, end));
				start = end + delimLen;
				end = str.indexOf(delim, start);
			}
			
			// The last piece is always added, so text without the delimiter gives a one-element
			// list.
			valueArrayList.add(str.substring(start));
			return valueArrayList;	
			}
		
		public String getJSONDataFromExe(double counterIntervalSeconds, String moduleToCall) {
			// Builds a java command line that runs the executor class with this test's parameters,
			// runs it through getExecOutputLines, and returns the output lines joined without
			// separators, leaving out lines that begin with "-". A failure gives an empty string.
			String debugName = methodNameTemplate("getJSONDataFromExe");

			String Result = "";

			// Reset on every call so flags from an earlier call are not appended twice.
			heapDumpPath = null;
			javaOptions = "java";
			try {
				String strOSName = java.lang.System.getProperty("os.name");
				String javaVersion = java.lang.System.getProperty("java.version");
				String jreARCHType = java.lang.System.getProperty("os.arch");

				// Versions are compared as text, not numbers: "11.0.2" and "9.0.4" both rank above
				// "10.0", while "1.8.0_292" ranks below it, since '.' sorts before '0', and falls
				// into the "1.7" branch.
				if (javaVersion.compareTo("10.0") > 0) {
					// These flags send the JVM error file and heap dump to the null device and
					// turn off core dumps; Windows uses NUL in place of /dev/null.
					heapDumpPath = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null -XX:-CreateCoredumpOnCrash";

					if (strOSName != null && strOSName.toLowerCase().indexOf("win") >= 0) {
						heapDumpPath = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateCoredumpOnCrash";
					}

					printOut(debugName + "javaVersion 10.0" + " HeapDumpPath :" + heapDumpPath);
				} else if (javaVersion.compareTo("1.7") > 0) {
					heapDumpPath = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null -XX:-CreateMinidumpOnCrash";

					if (strOSName != null && strOSName.toLowerCase().indexOf("win") >= 0) {
						heapDumpPath = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateMinidumpOnCrash";
					}

					printOut(debugName + "javaVersion 1.7" + "  HeapDumpPath :" + heapDumpPath);
				} else if (javaVersion.compareTo("1.6") > 0) {
					heapDumpPath = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null";

					if (strOSName != null && strOSName.toLowerCase().indexOf("win") >= 0) {
						heapDumpPath = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL";
					}

					printOut(debugName + "javaVersion 1.6" + " HeapDumpPath :" + heapDumpPath);
				}

				// With no branch matched the command starts with plain "java".
				if (heapDumpPath != null) {
					printOut(debugName + " HeapDumpPath :" + heapDumpPath);
					javaOptions = javaOptions + " " + heapDumpPath;
					printOut(debugName + " HeapDumpPath :" + heapDumpPath + " java options : " + javaOptions);
				}

			} catch (Exception e) {
				printOutStackTrace(debugName + "Error while set the heapDumpPath to call rexec process  :", e);
			}

			printOut(debugName + " javaOptions " + javaOptions);

			// Executor arguments: host, port, user name, timeout in ms, reportingName, entity, log
			// size limit in bytes, look-back in seconds and the routine name.
			String CMD_ARRAY = "";

			ArrayList outArrayList = new ArrayList();

			// The encrypted form is what is handed to the executor call and masked in the logged
			// command.
			String encryptedPassword = EgCrypt.encrypt(password);

			// The password goes to the executor on its standard input, not on its command line
			CMD_ARRAY = " -host " + targetHost + " -port " + emcDellCMPLRESTPort + " -username " + username
					+ " -timeout " + collectionTimeout + " -rptName " + reportingName + " -entity "
					+ entity + " -log_size " + debugLogSizeLimitInMB + " -mea_period_in_sec " + counterIntervalSeconds
					+ " -callMethod " + moduleToCall;

			String command = "";

			String mystring = "";

			boolean bJvmAbove15 = true;
			boolean isWindows = false;

			String osname = "";

			try {
				osname = System.getProperty("os.name").toLowerCase();
				String jvmversion = System.getProperty("java.version");

				// Text comparison again; versions ranked above "1.5" get the -client flag.
				bJvmAbove15 = ((jvmversion.compareTo("1.5") > 0) ? true : false);

				if (osname.indexOf("win") >= 0)
					isWindows = true;

				// Windows: backslash paths, ";" between classpath entries, and the classpath in
				// quotes.
				if (isWindows) {
					final String JREBINDIR = EgInstallInfo.getInstallDir() + "\\jre\\bin\\";

					final String CPATH = EgInstallInfo.getInstallDir() + "\\lib\\eg_agent.jar;"
							+ EgInstallInfo.getInstallDir() + "\\lib\\eg_util.jar;" + EgInstallInfo.getInstallDir()
							+ "\\lib\\commons-codec.jar;" + EgInstallInfo.getInstallDir()
							+ "\\agent\\lib\\json-simple-1.1.1.jar";

					if (bJvmAbove15) {
						command = JREBINDIR + javaOptions + " -client -cp " + "\"" + CPATH + "\""
								+ BASE_REST_EXECUTOR_CLASS + CMD_ARRAY;
					} else {
						command = JREBINDIR + javaOptions + " -cp " + "\"" + CPATH + "\""
								+ BASE_REST_EXECUTOR_CLASS + CMD_ARRAY;
					}
				} else if (osname.indexOf("aix") >= 0) {
					// AIX: ":" between classpath entries, a fixed absolute JRE path, and no
					// -client flag.
					final String CPATH = EgInstallInfo.getInstallDir() + "/lib/eg_agent.jar:"
							+ EgInstallInfo.getInstallDir() + "/lib/eg_util.jar:" + EgInstallInfo.getInstallDir()
							+ "/lib/commons-codec.jar" + ":" + EgInstallInfo.getInstallDir()
							+ "/agent/lib/json-simple-1.1.1.jar";

					command = "/opt/egurkha/jre/bin/" + javaOptions + " -cp " + CPATH + BASE_REST_EXECUTOR_CLASS
							+ CMD_ARRAY;
				} else {
					// Other systems: ":" classpath and the same fixed JRE path, with -client only
					// for versions ranked above "1.5".
					if (bJvmAbove15) {
						final String CPATH = EgInstallInfo.getInstallDir() + "/lib/eg_agent.jar:"
								+ EgInstallInfo.getInstallDir() + "/lib/eg_util.jar:" + EgInstallInfo.getInstallDir()
								+ "/lib/commons-codec.jar" + ":" + EgInstallInfo.getInstallDir()
								+ "/agent/lib/json-simple-1.1.1.jar";

						command = "/opt/egurkha/jre/bin/" + javaOptions + " -client -cp " + CPATH
								+ BASE_REST_EXECUTOR_CLASS + CMD_ARRAY;
					} else {
						final String CPATH = EgInstallInfo.getInstallDir() + "/lib/eg_agent.jar:"
								+ EgInstallInfo.getInstallDir() + "/lib/eg_util.jar:" + EgInstallInfo.getInstallDir()
								+ "/lib/commons-codec.jar" + ":" + EgInstallInfo.getInstallDir()
								+ "/agent/lib/json-simple-1.1.1.jar";

						command = "/opt/egurkha/jre/bin/" + javaOptions + " -cp " + CPATH
								+ BASE_REST_EXECUTOR_CLASS + CMD_ARRAY;
					}
				}

				// The password must not appear in the debug log
				String loggedCommand = command;
				if (encryptedPassword != null && encryptedPassword.length() > 0) {
					loggedCommand = command.replace(encryptedPassword, "********");
				}

				printOut(debugName + "Inside execute program " + loggedCommand);

				printOut(debugName + "Going to call getExecOutputLines to execute" + BASE_REST_EXECUTOR_CLASS);

				// The encrypted password is given as the third argument rather than being put in
				// the command text.
				ArrayList cmdOutputRetArrayList = egutil.getExecOutputLines(command, 0, encryptedPassword, 0);

				printOut(debugName + "Completed  getExecOutputLines method call for" + BASE_REST_EXECUTOR_CLASS);

				// Fewer than two lists is only logged; a null list makes get(0) below throw, which
				// the catch logs, leaving outArrayList empty and the result "".
				if (cmdOutputRetArrayList == null || cmdOutputRetArrayList.size() < 2) {
					logMessage = debugName + "Rexec process returned null or some exception " + cmdOutputRetArrayList;
					putWarningMessageToLogfile(logMessage);
					logMessage = "";
				}

				// Element 0 holds the executor's output lines.
				outArrayList = (ArrayList) cmdOutputRetArrayList.get(0);

				if (cmdOutputRetArrayList != null && !cmdOutputRetArrayList.isEmpty() && cmdOutputRetArrayList.size() > 0)
				{
					ArrayList errArrayList = new ArrayList();
					// Element 1 holds its error lines, which are logged as a warning but do not
					// stop the parse.
					errArrayList = (ArrayList) cmdOutputRetArrayList.get(1);

					if (errArrayList != null && !errArrayList.isEmpty() && errArrayList.size() > 0) {
						logMessage = debugName + "Rexec process some exception : errArrayList  " + errArrayList;
						putWarningMessageToLogfile(logMessage);
						logMessage = "";
					}
				}

			} catch (Exception ee) {
				printOutStackTrace(debugName + "Error while rexec process :", ee);
			}

			String sLine1 = "";

			printOut(debugName + "Output ArrayList  :" + outArrayList);

			if (outArrayList != null && !outArrayList.isEmpty() && outArrayList.size() > 0) {
				for (int k = 0; k < outArrayList.size(); k++) {
					sLine1 = "" + outArrayList.get(k);

					printOut(debugName + "Output ArrayList Before adding  :" + sLine1);

					// Lines beginning "-" are skipped; the rest are joined with nothing between
					// them, so text spread over several lines comes back as one string.
					if (sLine1.startsWith("-")) {
						printOut(debugName + "Skipping the line " + sLine1);
					} else {
						Result = Result + outArrayList.get(k);
					}
				}

			}
			printOut(debugName + "Output ArrayList After construct   :" + Result);

			return Result;
		}

	/**
	 * Returns the template string used for each method name in debug statements.
	 * 
	 * @param methodName
	 *            Name of the method calling the function.
	 * 
	 * @return method name template
	 */
	protected String methodNameTemplate(String methodName) {
		// "setData" gives "[setData] :".
		return "[" + methodName + "] :";
	}
	
	public void printOut(String msg) {
		// Writes the message to the debug file and also to standard output.
		printOut(msg, true);
		
		System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ] : [ " + reportingName + " ] : [ " + entity
				+ " ] : [ " + DEBUG + " ] : >> " + msg);
	}
	
	public void printOut(String msg, boolean compulsory) {

		// The second argument is not consulted; the debug file is written whenever the limit is
		// positive, so an ini value of "0" turns the debug file off.
		if (debugLogSizeLimitInMB > 0) {

			debugLogToFile(">> [ " + MY_SDF.format(new Date()) + " ] : [ " + reportingName + " ] : [ " + entity
					+ " ] : [ " + DEBUG + " ] : >> " + msg, debugLogSizeLimitInMB);
		}
	}

	/**
	 * Method to put out a message to the console, the error log and the debug
	 * log file with the time stamp and the error label.
	 * 
	 * @param msg
	 *            Message containing details of the error(s).
	 */
	public void putErrorMessageToLogfile(String msg) {
		// Error lines go to standard output, to the inherited error log through logToErrorFile,
		// and to the debug file when its limit is positive.
		System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ] : [ " + reportingName + " ] : [ " + entity
				+ " ] : [ " + ERROR + " ] : >> " + msg);

		logToErrorFile("ERROR :", reportingName + " : " + entity, msg);

		if (debugLogSizeLimitInMB > 0) {
			debugLogToFile(">> [ " + MY_SDF.format(new Date()) + " ] : [ " + reportingName + " ] : [ " + entity
					+ " ] : [ " + ERROR + " ] : >> " + msg, debugLogSizeLimitInMB);
		}
	}

	/**
	 * Method to put out a message to the console, the error log and the debug
	 * log file with the time stamp and the info label.
	 * 
	 * @param msg
	 *            Message to log.
	 */
	public void putInfoMessageToLogfile(String msg) {
		// Same three outputs as the error method, with the INFO label.
		System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ] : [ " + reportingName + " ] : [ " + entity
				+ " ] : [ " + INFO + " ] : >> " + msg);

		logToErrorFile("INFO :", reportingName + " : " + entity, msg);

		if (debugLogSizeLimitInMB > 0) {
			debugLogToFile(">> [ " + MY_SDF.format(new Date()) + " ] : [ " + reportingName + " ] : [ " + entity
					+ " ] : [ " + INFO + " ] : >> " + msg, debugLogSizeLimitInMB);
		}
	}

	/**
	 * Method to put out a message to the console, the error log and the debug
	 * log file with the time stamp and the warning label.
	 * 
	 * @param msg
	 *            Message containing details of the warning.
	 */
	public void putWarningMessageToLogfile(String msg) {
		// Same three outputs with the WARNING label; the collection methods use it for missing
		// output and bad parameters.
		System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ] : [ " + reportingName + " ] : [ " + entity
				+ " ] : [ " + WARNING + " ] : >> " + msg);

		logToErrorFile("WARNING :", reportingName + " : " + entity, msg);

		if (debugLogSizeLimitInMB > 0) {
			debugLogToFile(">> [ " + MY_SDF.format(new Date()) + " ] : [ " + reportingName + " ] : [ " + entity
					+ " ] : [ " + WARNING + " ] : >> " + msg, debugLogSizeLimitInMB);
		}
	}

	/**
	 * Prints the stack trace of the exception in the log files.
	 * 
	 * @param debugName
	 *            Function name that raised the exception.
	 * 
	 * @param e
	 *            Exception whose stack trace needs to be printed.
	 */
	public void printOutStackTrace(String debugName, Exception e) {

		// Tags the caller's prefix so stack traces stand out in the logs.
		debugName = "[StackTrace] :" + debugName + " :";

		StringWriter sw = null;

		PrintWriter pw = null;

		String stackTrace = null;

		try {
			sw = new StringWriter();

			pw = new PrintWriter(sw);

			// Renders the full trace into a string through the StringWriter.
			e.printStackTrace(pw);

			stackTrace = sw.toString();

			pw.close();
		} catch (Exception exc) {
			// If rendering fails, the exception's own text is logged instead.
			stackTrace = e.toString();
		}

		// Goes out through the error path, so traces reach standard output, the error log and the
		// debug file.
		putErrorMessageToLogfile(debugName + stackTrace);
	}
	
	public static synchronized void debugLogToFile(String message, double fileSizeLimit) {
		// Static and synchronized, so one writer at a time across every instance touches the
		// shared debug file.
		try {
			PrintWriter pw = null;

			String debugLogAbsolutePath = DEBUG_LOG_ABSOLUTE_PATH;

			File debugLog = new File(debugLogAbsolutePath);

			// Once the file reaches the limit it is renamed to the ".1" backup; with the default
			// limit a 5242880-byte file is rolled over before the next line.
			if (debugLog.exists() && (debugLog.length() >= fileSizeLimit)) {
				String firstBackup = debugLogAbsolutePath + ".1";

				File f = new File(firstBackup);

				if (f.exists()) {
					// The old backup is deleted first so the rename has a free name; only one
					// backup is kept.
					f.delete();
				}

				EgInstallInfo.fileRename(debugLogAbsolutePath, firstBackup);
			}

			try {
				// Opens in append mode; if the file cannot be opened the message is dropped
				// silently.
				pw = new PrintWriter(new FileWriter(debugLogAbsolutePath, true));
			} catch (Exception e) {
				if (pw != null) {
					pw.close();
					pw = null;
				}

				return;
			}

			pw.println(message);
			pw.close();
		} catch (Exception e) {
			// Any other failure writes a note about it through a recursive call with the same
			// limit.
			debugLogToFile("[debugLogToFile] : Exception is : " + e.toString(), fileSizeLimit);
		}
	}
	
	protected double getDoubleFromBooleanString(String data)
	{
		
		// Starts at -5, but the branch below always replaces it, so the result is 1 or 0.
		double value = DEFAULT_MINUS_FIVE;
		
		boolean booleanValue = getBooleanFromString(data);
		
		if(booleanValue)
			value =1;
		else
			value =0;
		
		// Value is either 1 or 0
		return value;
		
	}
	
	protected boolean getBooleanFromString(String str) {
		String debugName = methodNameTemplate("getBooleanFromString");

		// Only "true", trimmed and ignoring case, gives true; "false", "-", blanks, "null", "none"
		// and any other text give false.
		boolean booleanValue = false;
		if ((str != null) && (str.trim().length() != 0)) {
			if (str != null && (str.trim().length() > 0) && !str.equalsIgnoreCase(NULL)
					&& !(str.equalsIgnoreCase(NONE))) {
				String returnOutput = str.trim();

				try {
					if (returnOutput.equalsIgnoreCase("false")) {
						booleanValue = false;
					}
					else if (returnOutput.equalsIgnoreCase("true")) {
						booleanValue = true;
					}
				} catch (Exception e) {

					booleanValue = false;
				}

				printOut(debugName + " Value :" + booleanValue);
			}
		}

		return booleanValue;
	}

	/**
	 * Main method to test run
	 */
	public static void main(String[] args) {
		// Stand-alone run with command-line parameters: collect once and print the capacity table.
		DelCmplRESTBase storageCenter = new DelCmplRESTBase(args);

		Hashtable result = new Hashtable();

		// Decrypted here so the executor path, which encrypts it again, gets the right value.
		storageCenter.password = EgCrypt.decrypt(storageCenter.password);

		try {

			// Runs a full status collection and stores it under this instance's reportingName.
			storageCenter.setData();

			
			System.out.println("After collecting setData.......");
			
			Hashtable ht_scCapacity = new Hashtable();
			// Reads the stored capacity table back; null or empty means collection produced
			// nothing.
			ht_scCapacity = storageCenter.getData(STORAGE_CENTER_CAPACITY);
			 if (ht_scCapacity != null && !ht_scCapacity.isEmpty() && ht_scCapacity.size() > 0) 
			 {
				 Enumeration enu = ht_scCapacity.keys();
				 
				 while ((enu != null) && (enu.hasMoreElements())) 
				 {
					 String ki = (String) enu.nextElement();
				
					 // Prints each item index with its table of rows.
					 System.out.println(STORAGE_CENTER_CAPACITY + " : " + "" + ki + "  :" + ht_scCapacity.get(ki));
				 }
			 }
			 else
			 {
				 System.out.println(STORAGE_CENTER_CAPACITY + "  data not available ");
			 }

		} catch (Exception ne) {
			ne.printStackTrace();
		}

	}

}
