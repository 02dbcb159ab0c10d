/*
 * Runs SAP remote functions for the monitoring tests of one component and keeps what they share in
 * static tables keyed by thisServer. The constructor reads the test parameters, builds that key,
 * registers the destination under a global lock, and caches the processor count and the instance
 * name. Tests get a function with getFunction, fill it and hand it to executeFunction, which runs
 * it in a JFnThread watched by runThread. SAP system time is queried at most once a day per
 * component; between queries, the time from the last call is moved on locally. The time and list
 * helpers then turn those timestamps into measurement windows and top-N lists.
 */
import com.eg.EgDbInfo;
import com.egurkha.util.EgJNIUtil;
import com.egurkha.util.EgUtilities;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;

import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Base of the SAP ABAP tests over JCo 3. The connection is a destination named after the
 * component (thisServer) whose logon properties DestDataPrvdr holds; every function runs in a
 * thread that is given up when it takes longer than the timeout.
 */
public class AsAbapJco3Base extends GenericTest {

	/**
	 * Set by a successful logonToXMI and cleared by logoffFromXMI even when the logoff fails.
	 */
	protected boolean isBapiLoggedIn = false;

	protected String clt;
	protected String user;
	protected String pass;
	protected String sysnr;
	protected String saprouter;
	protected String appSrvr;
	protected String msgSrvr;
	protected String logongroup;
	protected String sapsid;
	protected String connectionType;
	protected String instanceName;
	/**
	 * From the "os" parameter; findNumProcessors replaces a blank or "none" value with the agent's
	 * own os.name.
	 */
	private String targetOS = "";

	/** Pool settings of the destination, from the agent settings (times in ms). */
	protected String max_concurrent;
	protected String max_idle_conns;
	protected String idle_close_time;
	protected String idle_chk_period;
	protected String max_conn_wait;

	/** Name of the destination of this component. */
	protected String destName = null;
	/** Session of the stateful calls in progress, set by setSessID and cleared by endSession. */
	protected String sessID = null;
	/**
	 * Key of this component in every static table and the name of its destination;
	 * getSystemTimestamp also locks on it.
	 */
	protected String thisServer = null;
	/**
	 * Built in the constructor from the system number (or the SID for a logon group), the user and
	 * the client.
	 */
	protected String eGSapXMIUser = null;

	/**
	 * Marks an instance name that could not be found; getInstanceName looks again while this value
	 * is stored.
	 */
	private String unknown_inst = "UNKNOWN";

	/**
	 * Joins the SAP date and time with a blank, as in "yyyyMMdd HHmmss", so one parse gives both.
	 */
	public final SimpleDateFormat timestampSDF = new SimpleDateFormat("yyyyMMdd HHmmss");
	public final SimpleDateFormat dateOnlySDF = new SimpleDateFormat("yyyyMMdd");
	public final SimpleDateFormat timeOnlySDF = new SimpleDateFormat("HHmmss");
	public final SimpleDateFormat mySDF = new SimpleDateFormat("dd/MM/yy hh:mm:ss a");

	/**
	 * Returned by getIntFromTable when a field cannot be read; NaDbl plays the same part for
	 * getDblFromStruct.
	 */
	public static final int NaInt = -5;
	protected static final Double NaDbl = new Double(-5.0);
	protected static final Double zeroDbl = new Double(0.0);
	protected static final Integer oneInt = new Integer(1);

	/**
	 * Seconds, used when the "timeout" parameter is missing or not a number; it gives a wait of
	 * 120 * 800 = 96000 ms.
	 */
	private static final String def_IdleTimeout = "120";
	/**
	 * Milliseconds that runThread waits for a function thread before giving it up.
	 */
	private long comm_Timeout;
	/**
	 * Milliseconds of each join in runThread, and the time above which executeFunction logs how
	 * long a call took.
	 */
	private static final long comm_Timeout_Chk = 50;
	private static final long oneDayMillis = 24 * 60 * 60 * 1000;

	/**
	 * Read by timeStampToMillsecond and convertTimeOnlyFormatEG; the length of eGDateOnlyFormat
	 * also sets how much convertTimeOnlyFormatEG cuts off.
	 */
	protected final String timeFormat = "yyyyMMdd_HHmmss";
	protected final String dateOnlyFormat = "yyyyMMdd";
	protected final String eGTimeFormat = "MM/dd/yyyy HH:mm:ss";
	private final String eGDateOnlyFormat = "MM/dd/yyyy";

	/**
	 * Static, so only one instance in the JVM at a time registers or updates a destination.
	 */
	private static final String syncString = new String("SAP_R3_SERVER_JCO3");
	public static final String TCodeMapSync = new String("TCODE_MAP");
	/**
	 * Guards instanceSyncHashtable, which holds the instance name for each thisServer.
	 */
	private static final String instanceSyncString = new String("SAP_R3_INSTANCE_JCO3");
	private static Hashtable instanceSyncHashtable = new Hashtable();

	/** Transaction code descriptions. */
	static Hashtable ht_TCodeMap = new Hashtable();
	static {
		// getTCodeDesc returns null for any code not put here.
		ht_TCodeMap.put("RFC", "RFC - Remote Function Call");
	}

	/**
	 * Calendar holding the SAP system time for each thisServer, moved forward by
	 * getSystemTimestamp.
	 */
	protected static Hashtable ht_SapTimeCal = new Hashtable();
	/**
	 * Local time of the last getSystemTimestamp call per component; ht_QueryTimeMillis below holds
	 * the time of the last real query to SAP.
	 */
	protected static Hashtable ht_GetTimeMillis = new Hashtable();
	protected static Hashtable ht_QueryTimeMillis = new Hashtable();
	/**
	 * Processor count per component, found once by the first constructor and reused by later
	 * instances.
	 */
	protected static final Hashtable ht_NumCPUs = new Hashtable();

	/** Separator of the detailed diagnosis fields, shared by the tests. */
	protected static String fieldSep = new String("");
	protected boolean isDebugOn = true;

	private EgUtilities egutil = null;
	/**
	 * Static and raised only under the class lock, so each sessID is unique within the JVM.
	 */
	private static long sessCounter = 0;

	/**
	 * Starts as "SUCCESS" and is overwritten with the message of the last failure in
	 * getDestination, getConnection, getFunction or executeCommandValidation.
	 */
	private String errorMsgForValidation = new String("SUCCESS");
	private String instanceNameForValidation = new String("none");

	/**
	 * A call run in its own thread, watched by runThread.
	 */
	static class MonitoredThread extends Thread {
		/**
		 * A thread still at UNSET when runThread looks has either not finished or ended without
		 * setting a result; runThread reports the latter as aborted.
		 */
		protected static final int UNSET = 0;
		protected static final int SUCCESS = 1;
		protected static final int ERR = -1;

		/**
		 * Written by the worker thread and read by runThread after the join loop ends.
		 */
		protected int status = UNSET;
		String errMsg;
		Exception excpn;
	}

	/**
	 * Runs one function on a destination that is looked up by name inside the thread, so the
	 * lookup time counts toward the timeout.
	 */
	class JFnThread extends MonitoredThread {
		final JCoFunction jFn;
		final String dest;
		boolean checkErr = true;

		JFnThread(JCoFunction jFn, String dest, boolean doErrChk) {
			this.jFn = jFn;
			this.dest = dest;
			this.checkErr = doErrChk;
		}

		public void run() {
			long strtExec = System.currentTimeMillis();
			try {
				jFn.execute(JCoDestinationManager.getDestination(dest));
				if (checkErr) {
					JCoStructure retStruct = jFn.getExportParameterList().getStructure("RETURN");
					String type = retStruct.getString("TYPE").trim();
					if (type.length() > 0 && !type.equals("S") && !type.equals("I")) {
						String errorType = retStruct.getString("ID") + " " + retStruct.getString("NUMBER");
						if (errorType.equals("RA 340"))
							status = SUCCESS;
						else {
							// Appends the entry of AsAbapJco2Base.errCodeTbl for the "ID NUMBER"
							// key; when there is no entry, the text "null" is appended.
							errMsg = retStruct.getString("MESSAGE") + "." + AsAbapJco2Base.errCodeTbl.get(errorType);
							printOut("ERROR : BAPI method " + jFn.getName() + " did not execute successfully : " + errMsg);
							status = ERR;
						}
					} else
						status = SUCCESS;
				} else
					status = SUCCESS;
			} catch (Exception e) {
				printOut("Exception while executing JCO function " + jFn.getName() + " : " + e.toString());
				logToErrorFile("ERROR", entity, " Exception while executing JCO function " + jFn.getName() + " : " + e.toString());
				errMsg = "Exception while executing JCO function " + jFn.getName() + " : " + e.toString() + " : ";
				excpn = e;
				status = ERR;
			} finally {
				// Logs slow calls whether they succeeded or failed.
				long elapse = System.currentTimeMillis() - strtExec;
				if (elapse > 5000)
					printOut("Function " + jFn.getName() + " took more than 5 seconds to execute. Actual time taken = " + elapse + " ms.");
			}
		}
	}

	public AsAbapJco3Base(String[] args) {
		super(args);
		fixedTestPeriod = true;
		needAgentlessDD = true;

		clt = getValueForParam("clientname");
		user = getValueForParam("sapuser");
		pass = getValueForParam("password");
		sysnr = getValueForParam("sysno");
		targetOS = getValueForParam("os");
		saprouter = getValueForParam("router");
		// An empty router keeps the "router + server" text of the log messages to the server
		// alone, and is what gets registered.
		if (saprouter == null || saprouter.equalsIgnoreCase("none"))
			saprouter = "";
		appSrvr = getValueForParam("Application_server");
		sapsid = getValueForParam("sid");
		logongroup = getValueForParam("logon_group");
		connectionType = getValueForParam("Connection_type");
		msgSrvr = getValueForParam("Message_Server");
		// The connection type defaults to application_server and the logon group to SPACE; a
		// missing application or message server falls back to targetHost.
		if (connectionType == null || connectionType.length() == 0)
			connectionType = "application_server";
		if (logongroup == null || logongroup.length() == 0)
			logongroup = "SPACE";
		if (appSrvr == null || appSrvr.length() == 0 || appSrvr.equalsIgnoreCase("none"))
			appSrvr = targetHost;
		if (msgSrvr == null || msgSrvr.length() == 0)
			msgSrvr = targetHost;

		// The key differs by connection type. For example, reporting name sap1, client 800, user
		// MON, system number 00, host h1 and port 3200 give "sap1#800#MON#00#h1#3200" for an
		// application server; a logon group puts the SID and the message server in place of the
		// number and the host.
		if (connectionType.equalsIgnoreCase("group_server")) {
			thisServer = reportingName + "#" + clt + "#" + user + "#" + sapsid + "#" + msgSrvr + "#" + portNo;
			eGSapXMIUser = "eGAgt" + sapsid + "#" + user + "#" + clt;
		} else {
			thisServer = reportingName + "#" + clt + "#" + user + "#" + sysnr + "#" + targetHost + "#" + portNo;
			eGSapXMIUser = "eGAgt" + sysnr + "#" + user + "#" + clt;
		}
		// Instances with the same key share one destination and one set of static entries.
		destName = thisServer;
		printOut("INFO : SAP destination, thisServer = " + thisServer);
		egutil = EgUtilities.createInstance();

		// The first check skips the lock once the count is known; the second, inside the lock,
		// stops two instances from counting at the same time. A failure stores 1.
		if (ht_NumCPUs.get(thisServer) == null) {
			synchronized (ht_NumCPUs) {
				if (ht_NumCPUs.get(thisServer) == null) {
					try {
						ht_NumCPUs.put(thisServer, new Integer(findNumProcessors()));
					} catch (Exception e) {
						ht_NumCPUs.put(thisServer, oneInt);
					}
				}
			}
		}

		// For example, "timeout" 60 gives a comm_Timeout of 48000 ms.
		String tmStr = getValueForParam("timeout");
		if (tmStr == null)
			tmStr = def_IdleTimeout;
		try {
			// Seconds, of which 80% is waited, in ms.
			comm_Timeout = Long.parseLong(tmStr) * 800;
		} catch (NumberFormatException ne) {
			// A non-numeric timeout falls back to 120 s, giving 96000 ms.
			comm_Timeout = Long.parseLong(def_IdleTimeout) * 800;
		}

		// Must run before registration, because the pool settings are handed to DestDataPrvdr
		// below.
		readJCOiniParams();
		synchronized (syncString) {
			try {
				if (connectionType.equalsIgnoreCase("group_server"))
					DestDataPrvdr.checkAndUpdateDestinationLogonGroup(destName, user, pass, clt, msgSrvr, sapsid, logongroup, saprouter,
							max_concurrent, idle_close_time, idle_chk_period, max_idle_conns, max_conn_wait);
				else
					DestDataPrvdr.checkAndUpdateDestination(destName, user, pass, sysnr, clt, appSrvr, saprouter, max_concurrent,
							idle_close_time, idle_chk_period, max_idle_conns, max_conn_wait);
			} catch (Exception e) {
				printOut("ERROR : Could not register destination " + destName + " : " + e.toString());
				logToErrorFile("ERROR", entity, "Could not register destination " + destName + " : " + e.toString());
			}
		}

		// A given name other than blank, "none" or "default" is stored as it is; otherwise any
		// earlier entry is dropped and setInstanceName asks SAP. getInstanceName then reads the
		// stored value back.
		String instName = getValueForParam("instancename");
		if (instName != null && instName.trim().length() != 0 && !instName.equalsIgnoreCase("none") && !instName.equalsIgnoreCase("default")) {
			synchronized (instanceSyncString) {
				instanceSyncHashtable.put(thisServer, new String(instName));
			}
		} else {
			synchronized (instanceSyncString) {
				instanceSyncHashtable.remove(thisServer);
			}
			setInstanceName();
		}
		instanceName = getInstanceName();
		printOut("INSTANCE is " + instanceName + " for " + entity);
	}

	/**
	 * The pool settings of the destination: 25 connections at most, 14 kept idle, idle ones closed
	 * after 30 s and checked every 5 s, a caller waiting at most 30 s for a connection.
	 */
	private void readJCOiniParams() {
		com.eg.EgTesterInfo tinfo = new com.eg.EgTesterInfo("agent");
		// For example, JCOConnTimeout "45" gives "45000", a missing value gives 30 * 1000 =
		// "30000", and "abc" is logged and also gives "30000".
		max_concurrent = parseIniParam("JCOMaxConns", tinfo.getValueFor("AGENT_SETTINGS", "JCOMaxConns"), 25, 1);
		max_idle_conns = parseIniParam("JCOMaxIdleConns", tinfo.getValueFor("AGENT_SETTINGS", "JCOMaxIdleConns"), 14, 1);
		idle_close_time = parseIniParam("JCOConnTimeout", tinfo.getValueFor("AGENT_SETTINGS", "JCOConnTimeout"), 30, 1000);
		idle_chk_period = parseIniParam("JCOTimeoutCheckPeriod", tinfo.getValueFor("AGENT_SETTINGS", "JCOTimeoutCheckPeriod"), 5, 1000);
		max_conn_wait = parseIniParam("JCOMaxWaitTime", tinfo.getValueFor("AGENT_SETTINGS", "JCOMaxWaitTime"), 30, 1000);
	}

	private String parseIniParam(String name, String val, long defVal, int multiplier) {
		// Computed first, so a failed parse leaves the default in place.
		long result = defVal * multiplier;
		if (val != null) {
			try {
				result = Long.parseLong(val.trim()) * multiplier;
			} catch (NumberFormatException e) {
				printOut("Error : Could not parse " + name + " value " + val + ". Defaulting to " + result);
			}
		}
		return String.valueOf(result);
	}

	/**
	 * The destination of that name, or null when it cannot be had.
	 */
	protected JCoDestination getDestination(String name) {
		try {
			// Null comes only from an exception, whose message is kept for validation.
			return JCoDestinationManager.getDestination(name);
		} catch (Exception e) {
			printOut("ERROR : Exception while getting destination with name " + name + " : " + e.toString());
			logToErrorFile("ERROR", entity, "Exception while getting destination with name " + name + " : " + e.toString());
			setErrorMsgForValidation(e.toString());
			return null;
		}
	}

	/**
	 * True when the destination could be had; a failed logon is kept for the validation to read
	 * (getErrorMsgForValidation).
	 */
	public boolean getConnection() {
		JCoDestination dest = getDestination(destName);
		if (dest == null)
			return false;
		try {
			// A failing ping is logged, and its message is kept for getErrorMsgForValidation.
			dest.ping();
			return true;
		} catch (Exception e) {
			printOut("ERROR : Exception while connecting to SAP R/3 at " + saprouter + appSrvr + " : " + e.toString());
			logToErrorFile("ERROR", entity, "Exception while connecting to SAP R/3 at " + saprouter + appSrvr + " : " + e.toString());
			setErrorMsgForValidation(e.toString());
			return true;
		}
	}

	/**
	 * A function of the destination's repository, or null.
	 */
	protected JCoFunction getFunction(String fnName) {
		try {
			// The destination is looked up on every call, and the name is upper-cased, so
			// "bapi_xmi_logon" also works. A function missing from the repository is logged and
			// returned as null.
			JCoDestination dest = JCoDestinationManager.getDestination(destName);
			JCoFunction function = dest.getRepository().getFunction(fnName.toUpperCase());
			if (function == null) {
				printOut("ERROR : Function " + fnName + " not found in repository");
				logToErrorFile("ERROR", entity, "Function " + fnName + " not found in repository");
			}
			return function;
		} catch (Exception e) {
			printOut("ERROR : Could not get function " + fnName + " : " + e.toString());
			logToErrorFile("ERROR", entity, "Could not get function " + fnName + " : " + e.toString());
			setErrorMsgForValidation(e.toString());
			return null;
		}
	}

	/**
	 * Locks the class as well, because sessCounter is static. For example, the fifth session of
	 * key K becomes "K#5#<current millis>".
	 */
	protected synchronized void setSessID() {
		synchronized (AsAbapJco3Base.class) {
			sessID = thisServer + "#" + (++sessCounter) + "#" + System.currentTimeMillis();
		}
	}

	protected void endSession() {
		// Only clears the field; nothing is sent to SAP.
		sessID = null;
	}

	protected void executeFunction(JCoFunction function, boolean doErrCheck) throws Exception {
		executeFunction(function, doErrCheck, destName);
	}

	/**
	 * Runs the function on the named destination in a watched thread; an error or a timeout is
	 * thrown. With doErrCheck, a RETURN structure of type other than S or I is an error.
	 */
	protected void executeFunction(JCoFunction function, boolean doErrCheck, String dest) throws Exception {
		// The measured time covers starting the thread and waiting for it, and is logged when it
		// is over 50 ms.
		long startExec = System.currentTimeMillis();
		runThread(new JFnThread(function, dest, doErrCheck), function.getName());
		long timeThreadExec = System.currentTimeMillis() - startExec;
		if (timeThreadExec > comm_Timeout_Chk)
			printOut("Time taken to execute function " + function.getName() + " is " + timeThreadExec + " ms.");
	}

	protected void runThread(MonitoredThread thr, String fnName) throws Exception {
		runThread(thr, fnName, comm_Timeout_Chk);
	}

	/**
	 * Starts the thread and waits for it, checking every chkTimeout ms, for at most the
	 * timeout. A thread that ends without success or is still running is interrupted and the
	 * failure is thrown.
	 */
	protected void runThread(MonitoredThread thr, String fnName, long chkTimeout) throws Exception {
		// Joins for chkTimeout ms at a time until the thread ends or comm_Timeout has passed since
		// the start. The last join can overrun comm_Timeout by up to chkTimeout; with 96000 and 50
		// that is up to 1920 joins.
		thr.start();
		long startTime = System.currentTimeMillis();
		long elapse = 0;
		while (thr.isAlive() && elapse < comm_Timeout) {
			try {
				thr.join(chkTimeout);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			elapse = System.currentTimeMillis() - startTime;
			if (thr.isAlive() && isDebugOn)
				printOut("Thread " + fnName + " still alive");
		}
		String execType = null;
		// Still running means timed out (with the message if the thread already failed); ended
		// with ERR means failed; ended at UNSET means aborted. Only SUCCESS returns normally.
		if (thr.isAlive())
			execType = thr.status == MonitoredThread.ERR ? " timed out with exception : " + thr.errMsg : " timed out.";
		else if (thr.status == MonitoredThread.ERR)
			execType = " got done with exception : " + thr.errMsg;
		else if (thr.status != MonitoredThread.SUCCESS)
			execType = " aborted without exception";
		if (execType == null) {
			printOut("Thread " + fnName + " completed successfully in " + elapse + " ms.");
			return;
		}
		// Interrupting only requests a stop; the thread may keep running after the exception is
		// thrown.
		thr.interrupt();
		printOut("Error: Thread " + fnName + execType + " Thread state = " + thr.isAlive());
		logToErrorFile("ERROR", entity + " : " + thisServer, "Thread " + fnName + execType + " Thread state = " + thr.isAlive());
		if (thr.excpn != null)
			printOut("Exception stack trace : " + com.eg.EgInstallInfo.getStackTraceAsString(thr.excpn));
		throw new Exception("Thread " + fnName + " " + execType);
	}

	protected boolean logonToXMI(String interfaceName, String version) {
		// Run with the RETURN check, so SAP's return type decides whether the logon counts.
		JCoFunction function = getFunction("BAPI_XMI_LOGON");
		if (function == null)
			return false;
		try {
			function.getImportParameterList().setValue("EXTCOMPANY", "eGInnovations");
			function.getImportParameterList().setValue("EXTPRODUCT", "eG");
			function.getImportParameterList().setValue("INTERFACE", interfaceName);
			function.getImportParameterList().setValue("VERSION", version);
			executeFunction(function, true);
			isBapiLoggedIn = true;
			printOut("INFO : Logged onto " + version + " version of the " + interfaceName + " interface");
			return true;
		} catch (Exception e) {
			printOut("Exception while trying to logon to " + version + " version of the " + interfaceName + " interface: " + e.toString());
			logToErrorFile("ERROR", entity + "  " + thisServer, "Exception while trying to logon to " + version + " version of the " + interfaceName + " interface: " + e.toString());
			return false;
		}
	}

	/**
	 * True when the XMI session was closed.
	 */
	protected boolean logoffFromXMI() {
		JCoFunction function = getFunction("BAPI_XMI_LOGOFF");
		if (function == null)
			return false;
		boolean done = false;
		try {
			// The interface is always XAL, whatever logonToXMI was given.
			function.getImportParameterList().setValue("INTERFACE", "XAL");
			executeFunction(function, true);
			printOut("Executed XMI Logoff");
			done = true;
		} catch (Exception e) {
			printOut("Exception while executing XMI Logoff! : " + e.toString());
			logToErrorFile("ERROR", entity, "Exception while Logging off from XMI : " + e.toString());
		}
		isBapiLoggedIn = false;
		return done;
	}

	/**
	 * Only for testing the connection: runs STFC_CONNECTION and finds the instance name.
	 */
	public boolean executeCommandValidation() {
		JCoFunction function = getFunction("STFC_CONNECTION");
		if (function == null)
			return false;
		try {
			// Run without the RETURN check; on success, the instance name is looked up and stored
			// for the validation to read.
			function.getImportParameterList().setValue("REQUTEXT", "eG");
			executeFunction(function, false);
			setInstanceNameForValidation(collectInstanceName());
			return true;
		} catch (Exception e) {
			logToErrorFile("ERROR", entity, "Exception in executeCommandValidation method : " + e.toString());
			printOut("ERROR : Exception in executeCommandValidation method : " + e.toString());
			setErrorMsgForValidation(e.toString());
			return false;
		}
	}

	/**
	 * Returns [yyyyMMdd, HHmmss] as SAP system time, or null. SAP (MSS_GET_SY_DATE_TIME) is asked
	 * once a day; in between the time asked last is moved on by the time passed.
	 */
	protected ArrayList getSystemTimestamp() {
		String sAPDate = null;
		String sAPTime = null;
		// Holds the lock while reading and updating the three time tables, so two calls for one
		// component do not both move the calendar.
		synchronized (thisServer) {
			Calendar sapTmCal = (Calendar) ht_SapTimeCal.get(thisServer);
			Long lastQuery = (Long) ht_QueryTimeMillis.get(thisServer);
			if (sapTmCal == null) {
				sapTmCal = Calendar.getInstance();
				ht_SapTimeCal.put(thisServer, sapTmCal);
			}
			long currTimeMillis = System.currentTimeMillis();
			long diffQueryMillis = currTimeMillis - (lastQuery == null ? 0 : lastQuery.longValue());
			// On the first call, lastQuery is null and the difference is the whole epoch time, so
			// SAP is always asked then.
			if (diffQueryMillis > oneDayMillis) {
				JCoFunction jfunc = getFunction("MSS_GET_SY_DATE_TIME");
				if (jfunc == null)
					return null;
				try {
					executeFunction(jfunc, false);
				} catch (Exception e) {
					printOut("Error : Exception while executing MSS_GET_SY_DATE_TIME : " + e.toString());
					logToErrorFile("ERROR", entity + "  " + thisServer, "Exception while executing RFM MSS_GET_SY_DATE_TIME : " + e.toString());
					return null;
				}
				// Removes the separators so that the values fit timestampSDF as yyyyMMdd and
				// HHmmss.
				sAPDate = removeString(jfunc.getExportParameterList().getString("SAPDATE"), "-");
				sAPTime = removeString(jfunc.getExportParameterList().getString("SAPTIME"), ":");
				printOut("Got SAP system date time : " + sAPDate + " " + sAPTime);
				try {
					sapTmCal.setTime(timestampSDF.parse(sAPDate + " " + sAPTime));
				} catch (Exception e) {
					printOut("Exception while parsing SAP system timestamp '" + sAPDate + " " + sAPTime + "' : " + e.toString());
					logToErrorFile("ERROR", entity + " " + thisServer, "Exception while parsing SAP system timestamp '" + sAPDate + " " + sAPTime + "' : " + e.toString());
					return null;
				}
				ht_QueryTimeMillis.put(thisServer, new Long(currTimeMillis));
			} else {
				// Adds the time since the previous call. For example, 120000 at the last call and
				// 90 s later gives 120130. The gap is never more than a day of ms, which fits in
				// an int.
				sapTmCal.add(Calendar.MILLISECOND, (int) (currTimeMillis - ((Long) ht_GetTimeMillis.get(thisServer)).longValue()));
				String currTms = timestampSDF.format(sapTmCal.getTime());
				int idx = currTms.indexOf(" ");
				sAPDate = currTms.substring(0, idx);
				sAPTime = currTms.substring(idx + 1);
			}
			// Recorded on both paths, so the next call adds only the newly passed time.
			ht_GetTimeMillis.put(thisServer, new Long(currTimeMillis));
		}
		ArrayList thisSysTm = new ArrayList();
		thisSysTm.add(sAPDate);
		thisSysTm.add(sAPTime);
		return thisSysTm;
	}

	protected ArrayList getEndAndStartTimestamps(long measurePeriod) {
		return getEndAndStartTimestamps(measurePeriod, false);
	}

	/**
	 * Returns [endDate, endTime, startDate, startTime]: the end is the SAP system time, the start
	 * measurePeriod (ms, or hours with useHrs) earlier.
	 */
	protected ArrayList getEndAndStartTimestamps(long measurePeriod, boolean useHrs) {
		// For example, an end of 120000 with measurePeriod 300000 ms gives a start of 115500; with
		// useHrs and 2, it gives 100000. The start date moves back a day when the window crosses
		// midnight.
		ArrayList systemTimestamp = getSystemTimestamp();
		if (systemTimestamp == null)
			return null;
		Date sysDate = null;
		try {
			sysDate = timestampSDF.parse(systemTimestamp.get(0) + " " + systemTimestamp.get(1));
		} catch (ParseException e) {
			printOut("Error : Exception while parsing date " + systemTimestamp + " : " + e.toString());
			logToErrorFile("ERROR", entity + "  " + thisServer, "Error : Exception while parsing date " + systemTimestamp + " : " + e.toString());
			return null;
		}
		ArrayList timeArray = new ArrayList();
		timeArray.add(dateOnlySDF.format(sysDate));
		timeArray.add(timeOnlySDF.format(sysDate));
		Calendar cal = Calendar.getInstance();
		cal.setTime(sysDate);
		if (!useHrs)
			cal.add(Calendar.SECOND, (int) -(measurePeriod / 1000));
		else
			cal.add(Calendar.HOUR, (int) -measurePeriod);
		timeArray.add(dateOnlySDF.format(cal.getTime()));
		timeArray.add(timeOnlySDF.format(cal.getTime()));
		return timeArray;
	}

	protected ArrayList getEndAndStartTimestamps() {
		// Uses the test's own measurePeriod in ms.
		return getEndAndStartTimestamps(measurePeriod);
	}

	protected long getDateDiff(ArrayList sysTms, String userDate, String userTime) {
		return getDateDiff((String) sysTms.get(0), (String) sysTms.get(1), userDate, userTime);
	}

	/**
	 * System minus user time in ms; Long.MAX_VALUE when either does not parse.
	 */
	protected long getDateDiff(String sysDate, String sysTime, String userDate, String userTime) {
		try {
			Date datSys = timestampSDF.parse(sysDate + " " + sysTime);
			Date datUsr = timestampSDF.parse(userDate + " " + userTime);
			// Positive when the user time is earlier. Long.MAX_VALUE on failure looks like a very
			// old time to any caller that checks against a limit.
			return datSys.getTime() - datUsr.getTime();
		} catch (ParseException pe) {
			printOut("ERROR: could not parse timestamps '" + sysDate + " " + sysTime + "' and '" + userDate + " " + userTime + "' : " + pe.toString());
			return Long.MAX_VALUE;
		}
	}

	protected void addToSortedList(ArrayList list, int sortIndex, ArrayList item) {
		addToSortedList(list, sortIndex, item, 3);
	}

	/**
	 * Puts the item in the list, kept sorted by descending value at sortIndex and at most topN
	 * long (no limit when topN is 0).
	 */
	protected void addToSortedList(ArrayList list, int sortIndex, ArrayList item, int topN) {
		try {
			// The value at sortIndex must be a Double; otherwise the exception is logged and the
			// item is left out.
			Double newItemVal = (Double) item.get(sortIndex);
			boolean done = false;
			// The item replaces the first entry with a smaller value, and the displaced entry is
			// inserted again from the top, cascading down; equal values go after existing ones.
			// With topN 3 and [9,5,2], adding 6 gives [9,6,5].
			for (int i = 0; i < list.size(); i++) {
				ArrayList kickedItem = (ArrayList) list.get(i);
				if (newItemVal.doubleValue() > ((Double) kickedItem.get(sortIndex)).doubleValue()) {
					list.set(i, item);
					addToSortedList(list, sortIndex, kickedItem, topN);
					done = true;
					break;
				}
			}
			if (!done && (topN <= 0 || list.size() < topN))
				list.add(item);
			// Drops whatever the cascade pushed past the limit.
			if (topN > 0 && list.size() > topN)
				list.remove(topN);
		} catch (Exception e) {
			printOut("ERROR : Error in addToSortedList method : " + e.toString());
			logToErrorFile("ERROR", entity + "  " + thisServer, "ERROR : Error in addToSortedList method : " + e.toString());
		}
	}

	/**
	 * True when the user time (HHmmss, today or else yesterday) is at most maxMinutes before the
	 * system time.
	 */
	protected boolean isClassifiedActive(ArrayList sysDateTm, String userTime, long maxMinutes) {
		if (sysDateTm == null)
			return false;
		// Compares the system time with the user time on the system's date. A negative result
		// means the user time is later today, so it is taken as yesterday: system 000500 and user
		// 235800 give 7 minutes.
		long milliSecDiff = getDateDiff(sysDateTm, (String) sysDateTm.get(0), userTime);
		if (milliSecDiff < 0) {
			try {
				Calendar tmpCal = Calendar.getInstance();
				tmpCal.setTime(timestampSDF.parse(((String) sysDateTm.get(0)) + " " + userTime));
				tmpCal.add(Calendar.DATE, -1);
				milliSecDiff = getDateDiff(sysDateTm, dateOnlySDF.format(tmpCal.getTime()), userTime);
			} catch (ParseException pe) {
				printOut("ERROR: could not parse timestamp '" + sysDateTm.get(0) + " " + userTime + "' : " + pe.toString());
				return false;
			}
		}
		// Whole minutes, truncated, so 59 s counts as 0; a negative difference is never active.
		long mins = milliSecDiff / (60 * 1000);
		return mins <= maxMinutes && mins >= 0;
	}

	/**
	 * Number of processors of the target (at least 1).
	 */
	public int findNumProcessors() {
		int numProcessors = 1;
		try {
			if (targetOS == null || targetOS.trim().length() == 0 || targetOS.equalsIgnoreCase("none"))
				targetOS = System.getProperty("os.name");
			String os = targetOS.trim().toLowerCase();
			ArrayList lines = null;
			if (os.indexOf("win") != -1) {
				// Counts the Processor instance names without "total", asking appSrvr when running
				// agentless.
				String[] procs = meAgentless ? EgJNIUtil.discoverPdhInstances("Processor", appSrvr) : EgJNIUtil.discoverInstances("Processor", false);
				numProcessors = 0;
				for (int i = 0; procs != null && i < procs.length; i++)
					if (procs[i] != null && procs[i].toLowerCase().indexOf("total") == -1)
						numProcessors++;
			} else if (os.indexOf("hpux") != -1) {
				// Counts the lines starting with "processor" in the first output list of ioscan.
				lines = egutil.getExecOutputLines("/usr/sbin/ioscan -fkn -C processor");
				numProcessors = 0;
				ArrayList out = lines == null || lines.isEmpty() ? null : (ArrayList) lines.get(0);
				for (int i = 0; out != null && i < out.size(); i++)
					if (((String) out.get(i)).toLowerCase().startsWith("processor"))
						numProcessors++;
			} else {
				// Other systems: parses the last non-blank line of the pipeline's output as the
				// count.
				lines = egutil.getExecOutputLines("cat /proc/cpuinfo | grep processor | wc -l");
				ArrayList out = lines == null || lines.isEmpty() ? null : (ArrayList) lines.get(0);
				for (int i = 0; out != null && i < out.size(); i++)
					if (out.get(i) != null && ((String) out.get(i)).trim().length() > 0)
						numProcessors = Integer.parseInt(((String) out.get(i)).trim());
			}
		} catch (Exception e) {
			printOut("Exception raised inside findNumProcessors : " + e.toString());
			logToErrorFile("ERROR :", reportingName + " : " + entity, "Exception raised inside findNumProcessors method " + e.toString());
		}
		// Zero or a negative count gives 1, returned before logging.
		if (numProcessors < 1)
			return 1;
		printOut("Num Processors : " + numProcessors);
		return numProcessors;
	}

	/**
	 * Removes every occurrence: "12:30:45" with ":" gives "123045".
	 */
	protected String removeString(String orig, String strToRemove) {
		StringBuffer removed = new StringBuffer();
		int lastIdx = 0;
		int firstIdx = orig.indexOf(strToRemove);
		while (firstIdx != -1) {
			removed.append(orig.substring(lastIdx, firstIdx));
			lastIdx = firstIdx + strToRemove.length();
			firstIdx = orig.indexOf(strToRemove, lastIdx);
		}
		removed.append(orig.substring(lastIdx));
		return removed.toString();
	}

	/**
	 * Blank gives "" and "_" gives "-"; otherwise yyyyMMdd is turned into MM/dd/yyyy, or "" when
	 * it does not parse.
	 */
	protected String convertDateOnlyFormatEG(String sapTimeStamp) {
		if (sapTimeStamp.trim().length() < 1)
			return "";
		if (sapTimeStamp.trim().equals("_"))
			return "-";
		try {
			return new SimpleDateFormat(eGDateOnlyFormat).format(new SimpleDateFormat(dateOnlyFormat).parse(sapTimeStamp));
		} catch (Exception e) {
			printOut(entity + " " + reportingName + "    Error  in convertDateOnlyFormatEG()  :" + e.toString());
			logToErrorFile("Error  ", entity + " " + reportingName, "Error  in convertDateOnlyFormatEG()  :" + e.toString());
			return "";
		}
	}

	/**
	 * The time (HH:mm:ss) of a yyyyMMdd_HHmmss timestamp.
	 */
	protected String convertTimeOnlyFormatEG(String sapTimeStamp) {
		if (sapTimeStamp.length() < 2)
			return "";
		if (sapTimeStamp.trim().equals("_"))
			return "-";
		try {
			// Formats the whole timestamp as MM/dd/yyyy HH:mm:ss and cuts the date and blank (11
			// characters), so "..._143005" gives "14:30:05".
			String result = new SimpleDateFormat(eGTimeFormat).format(new SimpleDateFormat(timeFormat).parse(sapTimeStamp));
			return result.substring(eGDateOnlyFormat.length() + 1).trim();
		} catch (Exception e) {
			printOut(entity + " " + reportingName + "    Error  in convertTimeOnlyFormatEG()  :" + e.toString());
			logToErrorFile("Error  ", entity + " " + reportingName, "Error  in convertTimeOnlyFormatEG()  :" + e.toString());
			return "";
		}
	}

	protected long timeStampToMillsecond(String sapTimeStamp) {
		return timeStampToMillsecond(sapTimeStamp, new SimpleDateFormat(timeFormat));
	}

	protected long timeStampToMillsecond(String sapTimeStamp, SimpleDateFormat sdf2SAP) {
		try {
			return sdf2SAP.parse(sapTimeStamp).getTime();
		} catch (Exception e) {
			printOut(entity + " " + reportingName + "    Error  in timeStampToMillsecond()  :" + e.getMessage());
			logToErrorFile("Error  ", entity + " " + reportingName, "Error  in timeStampToMillsecond()  :" + e.getMessage());
			// A timestamp that does not parse gives 0 ms.
			return 0;
		}
	}

	public void printOut(String str) {
		System.out.println(" >> " + reportingName + " : " + entity + ": [ " + mySDF.format(new Date()) + " ] : >> " + str);
	}

	/**
	 * Rounds to Rpl decimal places (to an int when Rpl is 0 or less).
	 */
	protected double roundDouble(double Rval, int Rpl) {
		if (Double.isNaN(Rval))
			return 0;
		// Rounds half away from zero to an int: 2.5 gives 3 and -2.5 gives -3.
		if (Rpl <= 0)
			return (int) (Rval + ((Rval > 0) ? 0.5 : -0.5));
		double m = Math.pow(10.0, Rpl);
		// For example, 3.14159 with 2 places: 314.159 rounds to 314, giving 3.14. The
		// EgDbInfo.formatValue text is used when it parses as a number.
		double rounded = Math.round(Rval * m) / m;
		String formatted = EgDbInfo.formatValue(String.valueOf(rounded));
		if (formatted != null && formatted.trim().length() != 0) {
			try {
				return Double.parseDouble(formatted);
			} catch (NumberFormatException e) {
			}
		}
		return rounded;
	}

	protected int getIntFromTable(JCoTable table, String fieldName) {
		return getIntFromTable(table, fieldName, NaInt);
	}

	protected int getIntFromTable(JCoTable table, String fieldName, int defaultVal) {
		try {
			return table.getInt(fieldName);
		} catch (Exception e) {
			printOut("ERROR : Could not obtain field " + fieldName + " from table : " + e.toString());
			logToErrorFile("ERROR", entity + "  " + thisServer, "Could not obtain field " + fieldName + " from table : " + e.toString());
			return defaultVal;
		}
	}

	protected Double getDblFromStruct(JCoStructure structure, String fieldName) {
		String tmp = null;
		try {
			tmp = structure.getString(fieldName);
			// Read as text and parsed, so a blank or non-numeric field gives NaDbl.
			return new Double(tmp);
		} catch (Exception e) {
			printOut("Exception while reading double value " + tmp + " for field " + fieldName + " : " + e.toString());
			logToErrorFile("ERROR", entity + "  " + thisServer, "Exception while reading double value " + tmp + " for field " + fieldName + " : " + e.toString());
			return NaDbl;
		}
	}

	public String getTCodeDesc(String tcode) {
		return (String) ht_TCodeMap.get(tcode);
	}

	public static String getHostName(String strIP) {
		try {
			// Reverse lookup; on failure the address is returned unchanged.
			return InetAddress.getByName(strIP).getHostName().toLowerCase();
		} catch (Exception e) {
			return strIP;
		}
	}

	public boolean isIPAddress(String strTargetHost) {
		if (strTargetHost == null)
			return false;
		// Only the dotted four-number shape counts; IPv6 addresses and host names give false.
		return strTargetHost.matches("[0-9]+\\.[0-9]+\\.[0-9]+\\.[0-9]+");
	}

	/**
	 * The instance of the system this component reads, from TH_SERVER_LIST: for a logon group
	 * the first one listed, else the first whose name holds the system number (and, when the
	 * host was given as an IP address, whose host part is in the host's name). UNKNOWN on failure.
	 */
	private String collectInstanceName() {
		String instName = unknown_inst;
		JCoFunction jFunc = getFunction("TH_SERVER_LIST");
		if (jFunc == null)
			return unknown_inst;
		try {
			executeFunction(jFunc, false);
		} catch (Exception e) {
			printOut("Error : Exception while executing TH_SERVER_LIST : " + e.toString());
			logToErrorFile("ERROR", entity + " : " + thisServer, "Exception while executing TH_SERVER_LIST : " + e.toString());
			return unknown_inst;
		}
		// Uses LIST, falling back to LIST_IPV6 when LIST has no rows.
		JCoTable instTable = jFunc.getTableParameterList().getTable("LIST");
		if (instTable.getNumRows() == 0)
			instTable = jFunc.getTableParameterList().getTable("LIST_IPV6");
		String strHostName = "";
		String server = connectionType.equalsIgnoreCase("group_server") ? msgSrvr : appSrvr;
		// A host name is looked up only when the server was given as an address; a failed lookup
		// returns the address, which the check in the loop below sends to the system-number match
		// alone.
		if (isIPAddress(server))
			strHostName = getHostName(server).toLowerCase();
		for (int i = 0; i < instTable.getNumRows(); i++) {
			instTable.setRow(i);
			String hostName = instTable.getString("NAME").trim();
			if (hostName.length() == 0)
				continue;
			if (connectionType.equalsIgnoreCase("group_server")) {
				instName = hostName;
				break;
			}
			// The part of NAME before the first "_": a NAME of "app1_PRD_00" matches system number
			// 00 on a host whose name holds "app1".
			String firstPart = new StringTokenizer(hostName, "_").nextToken().toLowerCase();
			if (strHostName.length() > 0 && !isIPAddress(strHostName)) {
				if (hostName.indexOf(sysnr) > -1 && strHostName.indexOf(firstPart) > -1) {
					instName = hostName;
					break;
				}
			} else if (hostName.indexOf(sysnr) > -1) {
				instName = hostName;
				break;
			}
		}
		printOut("DEBUG : Determined the instance name to be " + instName);
		return instName;
	}

	/**
	 * The constructor drops the entry first, so getInstanceName gives null here and SAP is asked;
	 * a stored UNKNOWN is also asked again.
	 */
	private void setInstanceName() {
		String instNameIn = getInstanceName();
		if (instNameIn != null && !instNameIn.equalsIgnoreCase(unknown_inst))
			return;
		synchronized (instanceSyncString) {
			instanceSyncHashtable.put(thisServer, new String(collectInstanceName()));
		}
	}

	/**
	 * The instance name; while it is UNKNOWN it is looked for again on every call.
	 */
	protected String getInstanceName() {
		synchronized (instanceSyncString) {
			String name = (String) instanceSyncHashtable.get(thisServer);
			// Only UNKNOWN is looked up again, under the lock, so every call runs TH_SERVER_LIST
			// until a name is found; a missing entry stays null.
			if (name != null && name.equalsIgnoreCase(unknown_inst)) {
				name = collectInstanceName();
				instanceSyncHashtable.put(thisServer, new String(name));
			}
			return name;
		}
	}

	public String getErrorMsgForValidation() {
		return errorMsgForValidation;
	}

	public void setErrorMsgForValidation(String errorMsgForValidation) {
		this.errorMsgForValidation = errorMsgForValidation;
	}

	public String getInstanceNameForValidation() {
		return instanceNameForValidation;
	}

	public void setInstanceNameForValidation(String instanceNameForValidation) {
		this.instanceNameForValidation = instanceNameForValidation;
	}
}
