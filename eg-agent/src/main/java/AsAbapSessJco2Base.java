/*
 * Collects workload statistics from one SAP application server instance over JCo and turns them
 * into measures per user, per transaction code and per task type, plus top-N detailed-diagnosis
 * (DD) rows. getData is the entry point: it serializes callers per target host, checks a
 * per-server timestamp to decide whether enough of the measure period has passed, and if so runs
 * collectDataFromSAP, which calls SAPWL_GET_STATRECS_FRAME for the elapsed window. addStepMetrics
 * merges each returned step into a record keyed by account, transaction, tcode, task type and
 * session. At the same time addStepDDInfo builds the step's DD row and files it under the matching
 * user, transaction and task entries. Each record then gets its derived times, is rolled up by
 * addMetrics, and postProcessMetrics turns the sums into per-step averages, activity and CPU
 * share. Results live in static per-server tables shared by all instances, which the DD getters
 * read under a lock on thisServer.
 */
import com.eg.EgCrypt;
import com.eg.EgTesterInfo;
import com.sap.mw.jco.JCO;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * Instance fields hold per-collection scratch state (DD character budget, per-account memory
 * maxima, per-account top response times), and collectDataFromSAP resets it at its start. Static
 * tables hold the results and the transaction-key ages across instances and across collections.
 */
public class AsAbapSessJco2Base extends AsAbapTblJco2Base
{
	long DDCharLengthini = 0;
	Hashtable totCharLengthForInfo = new Hashtable();
	boolean ddInvocation = false;
	/**
	 * When true, addDDInfo also keeps a DBREQTIME_DD list ordered by database time.
	 */
	boolean ddDatabase = false;
	/**
	 * When true, addDDInfo also keeps a MEMORY_DD list ordered by the step memory value.
	 */
	boolean ddTotmem = false;

	/**
	 * Reads the test parameters after the superclass has handled args. ht_NumCPUs must hold an
	 * Integer for thisServer, because the CPU count is unboxed without a check.
	 */
	public AsAbapSessJco2Base(String[] args)
	{
		super(args);
		// Set here and cleared again by each getData call.
		isDynamicInfoTest = true;
		printOut("Measure period is " + measurePeriod);
		// CPU capacity of one period in seconds. A 300000 ms period on a 4-CPU server gives 300000
		// × 4 / 1000 = 1200, the divisor postProcessMetrics uses for PCTCPU.
		totalTime = (measurePeriod * ((Integer)ht_NumCPUs.get(thisServer)).intValue()) / 1000.0d;
		printOut("Total measure period is " + totalTime);
		String maxsteps = getValueForParam("Maximum_Steps");
		try
		{
			origMaxSteps = Long.parseLong(maxsteps);
		}
		catch (Exception e)
		{
			// An absent or non-numeric Maximum_Steps makes parseLong throw, so the cutoff falls
			// back to 5000, not to the field's initial 2000.
			origMaxSteps = 5000;
			printOut("Error parsing maximum steps cutoff parameter : " + e.toString()
					+ ". Defaulting to " + origMaxSteps);
			logToErrorFile("ERROR", entity, "Error parsing maximum steps cutoff parameter : "
					+ e.toString() + ". Defaulting to " + origMaxSteps);
		}
		printOut("Orig Max steps is " + origMaxSteps);
		String incEgUser = getValueForParam("Include_eG_SAP_User");
		if (incEgUser != null)
		{
			// Only the text true, in any case, makes the steps of the monitoring account sapUser
			// count. Any other value leaves them skipped.
			if (incEgUser.equalsIgnoreCase("true")) Include_eG_SAP_User = true;
		}
		// detailed diagnostics parameters:
		// Show_Database_Time_DD, Show_Total_Memory_DD, Top_N_Slow_User_DD
		String showDatabaseTime_DD = getValueForParam("Show_Database_Time_DD");
		printOut("DD_Database_Time " + getValueForParam("Show_Database_Time_DD"));
		if (showDatabaseTime_DD != null)
		{
			// true or yes, in any case, switches on the database-time DD list; other values leave
			// it off.
			if (showDatabaseTime_DD.equalsIgnoreCase("true")
					|| showDatabaseTime_DD.equalsIgnoreCase("yes"))
			{
				ddDatabase = true;
			}
		}
		String showTotalMemory_DD = getValueForParam("Show_Total_Memory_DD");
		printOut("Show_Total_Memory_DD " + getValueForParam("Show_Total_Memory_DD"));
		if (showTotalMemory_DD != null)
		{
			// Same rule for the memory DD list: true or yes in any case.
			if (showTotalMemory_DD.equalsIgnoreCase("true")
					|| showTotalMemory_DD.equalsIgnoreCase("Yes")) ddTotmem = true;
		}
		String Top_N_Slow_User_DD = getValueForParam("Top_N_Slow_User_DD");
		printOut("Top_N_Slow_User_DD " + getValueForParam("Top_N_Slow_User_DD"));
		if (Top_N_Slow_User_DD != null)
		{
			// A non-null value must be an integer string. It limits how many distinct response
			// times keep their accounts' DD lists in getUserMaxRespTimeFinalList.
			maxuserCount = (new Integer(Top_N_Slow_User_DD)).intValue();
		}
		else if (Top_N_Slow_User_DD == null) maxuserCount = 100; // default is 100
		printOut("Include_eG_SAP_User = " + Include_eG_SAP_User + " and eG SAP user = " + sapUser);
		printOut("thisServer is " + thisServer);
	}

	/**
	 * Aggregation kinds for the parallel column lists. AVERAGE is summed per step and later
	 * divided by STEPS, MAX keeps the largest value, FIRST keeps the first step's text, SUM adds
	 * without dividing, and SPL marks columns counted outside the generic loops.
	 */
	public static final int AVERAGE = 1;
	public static final int MAX = 2;
	public static final int FIRST = 3;
	public static final int LATEST = 4;
	public static final int SUM = 5;
	public final static int NA = 6;
	public final static int SPL = 7;

	String startDate;
	String startTime;
	String sysName;
	double totalTime = 0.0;

	Hashtable ht_userData = new Hashtable();

	/**
	 * GUI network time of the previous step, keyed by TRANSID. Rebuilt empty before each step
	 * loop, so the carry-over never crosses collections.
	 */
	protected Hashtable ht_prevGuiNetTimes = null;

	/**
	 * Maps each targetHost to its own lock String. Static, so all instances polling one host share
	 * that lock.
	 */
	private static Hashtable syncHash = new Hashtable();
	/**
	 * Start time in ms of the last collection, keyed by thisServer. A missing entry reads as 0,
	 * which makes the first diff the whole current epoch time.
	 */
	private static Hashtable ht_lastTime = new Hashtable();

	/**
	 * Time of the last maxDDChars refresh. Its initial 0 forces a refresh on the first
	 * updateMaxDDChars call.
	 */
	public long lastMaxDDCharsCheck = 0;
	/**
	 * Character budget for the DD rows of one collection. Stays 200000 until updateMaxDDChars
	 * reads the configured limit.
	 */
	public long maxDDChars = 200000;
	/**
	 * Holds, under key total, the running character count of this collection's user DD rows.
	 * Replaced at each collection.
	 */
	public Hashtable htUpdMaxDDList = new Hashtable();
	/**
	 * Static flags keyed by reportingName plus targetHost. They make the DD-overflow warning reach
	 * the error file only once per process.
	 */
	public static Hashtable htDDTotCharList = new Hashtable();
	/**
	 * Set when the running DD count passes maxDDChars and cleared at the start of each collection.
	 */
	boolean blnMaxDDFlag = false;

	public static final String BLANK = "";
	/**
	 * Marker value -5 for a metric with no data. incrementField and maximizeField let any real
	 * value replace it.
	 */
	public static final Double NADbl = new Double(-5);
	public static final Double initDbl = new Double(0);

	/**
	 * new String gives two distinct lock objects. Registering a host lock and recording a
	 * collection time therefore never contend with each other, nor with code that locks the
	 * literal itself.
	 */
	private static final String syncString = new String("SAP");
	private static final String syncString2 = new String("SAP");

	/**
	 * Step-level columns read from each MAINREC structure. stepColTypesList holds the aggregation
	 * kind at the same index, so both lists must grow together.
	 */
	public static final ArrayList stepColsList = new ArrayList();
	public static final ArrayList stepColTypesList = new ArrayList();
	/**
	 * Columns rolled up from aggregated records into the user, transaction and task entries. They
	 * are again paired by index with transColTypesList.
	 */
	public static final ArrayList transColsList = new ArrayList();
	public static final ArrayList transColTypesList = new ArrayList();

	/**
	 * Order in which printOneTbl shows the final measures. It has 22 entries, matching the 22
	 * values put into dummyMeasuresList.
	 */
	protected static final ArrayList finalMetricsList = new ArrayList();

	/**
	 * Per-server result tables keyed by thisServer. Each inner table maps an account, a
	 * transaction-code description or a task-type name to one measure Hashtable.
	 */
	protected static Hashtable ht_transactions = new Hashtable();
	protected static Hashtable ht_users = new Hashtable();
	protected static Hashtable ht_tasks = new Hashtable();
	/**
	 * Age counters keyed by server, account, transaction, tcode, task type and session. A counter
	 * is set to 1 when a step is seen and lowered by one at each collection. A key absent from
	 * this table marks a new invocation.
	 */
	protected static Hashtable ht_transKeys = new Hashtable();

	/**
	 * Template in which every final metric is -5. Task entries start as a clone, so each task row
	 * carries every metric even when a column never receives data.
	 */
	protected static final Hashtable dummyMeasTbl = new Hashtable();
	protected static final ArrayList dummyMeasuresList = new ArrayList();
	/**
	 * Maps the task type code of a statistics record to its display name. Codes not listed are
	 * shown as TASKTYPE_ plus the code.
	 */
	private static final Hashtable taskTypeMappingTbl = new Hashtable();
	protected static final ArrayList taskTypesList = new ArrayList();

	/**
	 * While false, steps whose ACCOUNT equals sapUser (ignoring case) are skipped.
	 */
	protected boolean Include_eG_SAP_User = false;
	/**
	 * For each account, the largest MEMSUM, PRIVSUM and USEDBYTES seen in this collection, stored
	 * as one string joined by underscores.
	 */
	Hashtable memSumList = new Hashtable();
	/**
	 * Working step cutoff. It is reset to origMaxSteps at each collection and raised by one for
	 * each skipped monitoring-account step.
	 */
	protected long maxSteps = 2000;
	protected long origMaxSteps = 2000;

	/**
	 * Fills the lookup and column tables once per class load. Every add to a paired list must be
	 * matched by an add at the same position in its partner.
	 */
	static
	{
		taskTypeMappingTbl.put("01", "Dialog");
		taskTypesList.add("Dialog");
		taskTypeMappingTbl.put("02", "Updates");
		taskTypesList.add("Updates");
		taskTypeMappingTbl.put("03", "Print");
		taskTypesList.add("Print");
		taskTypeMappingTbl.put("04", "Background processing");
		taskTypesList.add("Background processing");
		taskTypeMappingTbl.put("05", "Enqueues");
		taskTypesList.add("Enqueues");
		taskTypeMappingTbl.put("06", "Buffer synchronization");
		taskTypesList.add("Buffer synchronization");
		taskTypeMappingTbl.put("07", "Auto Abap");
		taskTypesList.add("Auto Abap");
		taskTypeMappingTbl.put("08", "Updates v2");
		taskTypesList.add("Updates v2");
		taskTypeMappingTbl.put("09", "Native RFC");
		taskTypesList.add("Native RFC");
		taskTypeMappingTbl.put("0A", "External Plugins");
		taskTypesList.add("External Plugins");
		taskTypeMappingTbl.put("0B", "Auto task handler");
		taskTypesList.add("Auto task handler");
		taskTypeMappingTbl.put("0C", "RPC task handler");
		taskTypesList.add("RPC task handler");
		taskTypeMappingTbl.put("0D", "RFC in VMC");
		taskTypesList.add("RFC in VMC");
		taskTypeMappingTbl.put("0E", "DDLog cleanup");
		taskTypesList.add("DDLog cleanup");
		taskTypeMappingTbl.put("0F", "Delayed task handler call");
		taskTypesList.add("Delayed task handler call");
		taskTypeMappingTbl.put("10", "Auto Java");
		taskTypesList.add("Auto Java");
		taskTypeMappingTbl.put("11", "License server");
		taskTypesList.add("License server");
		taskTypeMappingTbl.put("12", "Auto CCMS");
		taskTypesList.add("Auto CCMS");
		taskTypeMappingTbl.put("13", "MS Administration");
		taskTypesList.add("MS Administration");
		taskTypeMappingTbl.put("14", "SYS startup");
		taskTypesList.add("SYS startup");
		taskTypeMappingTbl.put("15", "Background RFC scheduler");
		taskTypesList.add("Background RFC scheduler");
		taskTypeMappingTbl.put("16", "Background RFC units");
		taskTypesList.add("Background RFC units");
		taskTypeMappingTbl.put("17", "ABAP Push Channel");
		taskTypesList.add("ABAP Push Channel");
		taskTypeMappingTbl.put("18", "ABAP Messaging Channel");
		taskTypesList.add("ABAP Messaging Channel");
		taskTypeMappingTbl.put("21", "Other");
		taskTypesList.add("Other");
		taskTypeMappingTbl.put("22", "Dialog without GUI");
		taskTypesList.add("Dialog without GUI");
		taskTypeMappingTbl.put("23", "Batch inputs");
		taskTypesList.add("Batch inputs");
		taskTypeMappingTbl.put("65", "HTTP requests");
		taskTypesList.add("HTTP requests");
		taskTypeMappingTbl.put("66", "HTTPS requests");
		taskTypesList.add("HTTPS requests");
		taskTypeMappingTbl.put("67", "NNTP requests");
		taskTypesList.add("NNTP requests");
		taskTypeMappingTbl.put("68", "SMTP requests");
		taskTypesList.add("SMTP requests");
		taskTypeMappingTbl.put("69", "FTP requests");
		taskTypesList.add("FTP requests");
		taskTypeMappingTbl.put("6C", "Fast RFC");
		taskTypesList.add("Fast RFC");
		taskTypeMappingTbl.put("75", "JSP over HTTP");
		taskTypesList.add("JSP over HTTP");
		taskTypeMappingTbl.put("76", "JSP over HTTPS");
		taskTypesList.add("JSP over HTTPS");
		taskTypeMappingTbl.put("F8", "Number Range buffer calls");
		taskTypesList.add("Number Range buffer calls");
		taskTypeMappingTbl.put("F9", "Auto RFC");
		taskTypesList.add("Auto RFC");
		taskTypeMappingTbl.put("FA", "Web Services over RFC");
		taskTypesList.add("Web Services over RFC");
		taskTypeMappingTbl.put("FB", "Web Services over HTTP");
		taskTypesList.add("Web Services over HTTP");
		taskTypeMappingTbl.put("FC", "Enterprise Service Framework Repository");
		taskTypesList.add("Enterprise Service Framework Repository");
		taskTypeMappingTbl.put("FD", "IDoc processing");
		taskTypesList.add("IDoc processing");
		taskTypeMappingTbl.put("FE", "RFC");
		taskTypesList.add("RFC");
		taskTypeMappingTbl.put("FF", "CPIC communication");
		taskTypesList.add("CPIC communication");

		// Time columns are AVERAGE, memory columns MAX and identifying columns FIRST.
		// addStepMetrics divides most AVERAGE values by 1,000,000 and MAX values by 1000 as it
		// stores them.
		stepColsList.add("RESPTI");
		stepColTypesList.add(new Integer(AVERAGE));
		stepColsList.add("CPUTI");
		stepColTypesList.add(new Integer(AVERAGE));
		stepColsList.add("QUEUETI");
		stepColTypesList.add(new Integer(AVERAGE));
		stepColsList.add("GENERATETI");
		stepColTypesList.add(new Integer(AVERAGE));
		stepColsList.add("REPLOADTI");
		stepColTypesList.add(new Integer(AVERAGE));
		stepColsList.add("CUALOADTI");
		stepColTypesList.add(new Integer(AVERAGE));
		stepColsList.add("DYNPLOADTI");
		stepColTypesList.add(new Integer(AVERAGE));
		stepColsList.add("ROLLINTI");
		stepColTypesList.add(new Integer(AVERAGE));
		stepColsList.add("ROLLED_OUT");
		stepColTypesList.add(new Integer(AVERAGE));
		stepColsList.add("READDIRTI");
		stepColTypesList.add(new Integer(AVERAGE));
		stepColsList.add("READSEQTI");
		stepColTypesList.add(new Integer(AVERAGE));
		stepColsList.add("INSTI");
		stepColTypesList.add(new Integer(AVERAGE));
		stepColsList.add("UPDTI");
		stepColTypesList.add(new Integer(AVERAGE));
		stepColsList.add("DELTI");
		stepColTypesList.add(new Integer(AVERAGE));
		stepColsList.add("COMMITTI");
		stepColTypesList.add(new Integer(AVERAGE));
		stepColsList.add("DBPROCTI");
		stepColTypesList.add(new Integer(AVERAGE));
		stepColsList.add("LOCKTI");
		stepColTypesList.add(new Integer(AVERAGE));
		stepColsList.add("RFCTI");
		stepColTypesList.add(new Integer(AVERAGE));
		stepColsList.add("GUITIME");
		stepColTypesList.add(new Integer(AVERAGE));
		stepColsList.add("GUINETTIME");
		stepColTypesList.add(new Integer(AVERAGE));
		stepColsList.add("MEMSUM");
		stepColTypesList.add(new Integer(MAX));

		stepColsList.add("PRIVSUM");
		stepColTypesList.add(new Integer(MAX));

		stepColsList.add("USEDBYTES");
		stepColTypesList.add(new Integer(MAX));

		stepColsList.add("ROLLMEM");
		stepColTypesList.add(new Integer(MAX));

		stepColsList.add("TASKTYPE");
		stepColTypesList.add(new Integer(FIRST));

		stepColsList.add("ACCOUNT");
		stepColTypesList.add(new Integer(FIRST));

		stepColsList.add("MANDT");
		stepColTypesList.add(new Integer(FIRST));

		stepColsList.add("TCODE");

		stepColTypesList.add(new Integer(FIRST));

		// The derived columns DBREQTIME, PROCTIME, LOADGENTIME, ROLLTIME and USERRESPTIME exist in
		// aggregated records only after the first post-processing pass in collectDataFromSAP.
		// addMetrics must therefore run after that pass.
		transColsList.add("RESPTI");
		transColTypesList.add(new Integer(AVERAGE));
		transColsList.add("MAXSTEPRESPTI");
		transColTypesList.add(new Integer(MAX));
		transColsList.add("CPUTI");
		transColTypesList.add(new Integer(AVERAGE));
		transColsList.add("QUEUETI");
		transColTypesList.add(new Integer(AVERAGE));
		transColsList.add("ROLLTIME");
		transColTypesList.add(new Integer(AVERAGE));
		transColsList.add("LOCKTI");
		transColTypesList.add(new Integer(AVERAGE));
		transColsList.add("RFCTI");
		transColTypesList.add(new Integer(AVERAGE));
		transColsList.add("GUITIME");
		transColTypesList.add(new Integer(AVERAGE));
		transColsList.add("GUINETTIME");
		transColTypesList.add(new Integer(AVERAGE));
		transColsList.add("MEMSUM");
		transColTypesList.add(new Integer(MAX));
		transColsList.add("PRIVSUM");
		transColTypesList.add(new Integer(MAX));
		transColsList.add("USEDBYTES");
		transColTypesList.add(new Integer(MAX));

		transColsList.add("ACCOUNT");
		transColTypesList.add(new Integer(FIRST));

		transColsList.add("TCODE");
		transColTypesList.add(new Integer(FIRST));

		// STEPS and RESTARTS are SUM columns: added across records but never divided. STEPS is the
		// divisor for every AVERAGE column.
		transColsList.add("STEPS");
		transColTypesList.add(new Integer(SUM));
		transColsList.add("RESTARTS");
		transColTypesList.add(new Integer(SUM));
		transColsList.add("DBREQTIME");
		transColTypesList.add(new Integer(AVERAGE));
		transColsList.add("PROCTIME");
		transColTypesList.add(new Integer(AVERAGE));
		transColsList.add("LOADGENTIME");
		transColTypesList.add(new Integer(AVERAGE));
		transColsList.add("USERRESPTIME");
		transColTypesList.add(new Integer(AVERAGE));
		// The generic loops in addMetrics skip SPL columns. INVOCATIONS and NEW_INVOCATIONS are
		// counted by separate incrementField calls.
		transColsList.add("INVOCATIONS");
		transColTypesList.add(new Integer(SPL));

		transColsList.add("STEPRESPTIME");
		transColTypesList.add(new Integer(AVERAGE));
		transColsList.add("NEW_INVOCATIONS");
		transColTypesList.add(new Integer(SPL));
		transColsList.add("ROLLMEM");
		transColTypesList.add(new Integer(MAX));

		dummyMeasTbl.put("ACTIVITY", NADbl);
		finalMetricsList.add("ACTIVITY");
		dummyMeasTbl.put("PCTCPU", NADbl);
		finalMetricsList.add("PCTCPU");
		dummyMeasTbl.put("MEMSUM", NADbl);
		finalMetricsList.add("MEMSUM");
		dummyMeasTbl.put("PRIVSUM", NADbl);
		finalMetricsList.add("PRIVSUM");
		dummyMeasTbl.put("USEDBYTES", NADbl);
		finalMetricsList.add("USEDBYTES");
		dummyMeasTbl.put("RESTARTS", NADbl);
		finalMetricsList.add("RESTARTS");
		dummyMeasTbl.put("USERRESPTIME", NADbl);
		finalMetricsList.add("USERRESPTIME");
		dummyMeasTbl.put("MAXSTEPRESPTI", NADbl);
		finalMetricsList.add("MAXSTEPRESPTI");
		dummyMeasTbl.put("GUITIME", NADbl);
		finalMetricsList.add("GUITIME");
		dummyMeasTbl.put("GUINETTIME", NADbl);
		finalMetricsList.add("GUINETTIME");
		dummyMeasTbl.put("RESPTI", NADbl);
		finalMetricsList.add("RESPTI");
		dummyMeasTbl.put("PROCTIME", NADbl);
		finalMetricsList.add("PROCTIME");
		dummyMeasTbl.put("QUEUETI", NADbl);
		finalMetricsList.add("QUEUETI");
		dummyMeasTbl.put("LOADGENTIME", NADbl);
		finalMetricsList.add("LOADGENTIME");
		dummyMeasTbl.put("ROLLTIME", NADbl);
		finalMetricsList.add("ROLLTIME");
		dummyMeasTbl.put("DBREQTIME", NADbl);
		finalMetricsList.add("DBREQTIME");
		dummyMeasTbl.put("LOCKTI", NADbl);
		finalMetricsList.add("LOCKTI");
		dummyMeasTbl.put("RFCTI", NADbl);
		finalMetricsList.add("RFCTI");
		dummyMeasTbl.put("STEPRESPTIME", NADbl);
		finalMetricsList.add("STEPRESPTIME");
		dummyMeasTbl.put("INVOCATIONS", NADbl);
		finalMetricsList.add("INVOCATIONS");
		dummyMeasTbl.put("NEW_INVOCATIONS", NADbl);
		finalMetricsList.add("NEW_INVOCATIONS");
		dummyMeasTbl.put("ROLLMEM", NADbl);
		finalMetricsList.add("ROLLMEM");

		// The first value is zeroDbl and the other 21 are the -5 marker, one for each entry of
		// finalMetricsList.
		for (int i = 0; i < 22; i++)
		{
			if (i == 0) dummyMeasuresList.add(zeroDbl);
			else dummyMeasuresList.add(NADbl);
		}
	}

	/**
	 * Returns the per-server table for USERS, for TRANSACTIONS, or the tasks table for any other
	 * tableType. It collects fresh data first when at least 90% of measurePeriod has passed since
	 * the last collection for thisServer. The table returned is the shared one, possibly built by
	 * an earlier call. It is null when no collection has yet reached the point where the tables
	 * are created.
	 */
	Hashtable getData(String tableType)
	{
		long diff = 0;
		boolean collectData = false;
		long now = System.currentTimeMillis();

		Long ht_Get_lastTbal = null;

		// one lock object per target host, held until the result is returned
		String syncObject = (String)syncHash.get(targetHost);

		// Double-checked creation. The first read is unlocked; the second, under syncString, stops
		// two threads from registering different lock objects for the same host.
		if (syncObject == null)
		{
			synchronized (syncString)
			{
				syncObject = (String)syncHash.get(targetHost);
				if (syncObject == null)
				{
					syncHash.put(targetHost, new String(targetHost));
					syncObject = (String)syncHash.get(targetHost);
				}
			}
		}

		// Held through the collection and the return. A second caller for the same host waits,
		// then reads the tables the first caller just built instead of collecting again.
		synchronized (syncObject)
		{
			isDynamicInfoTest = false;
			if (isDebugOn) printOut("Coming in to setData " + entity);
			now = System.currentTimeMillis();

			try
			{
				ht_Get_lastTbal = (Long)ht_lastTime.get(thisServer);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			long actualMeasPer = 0;
			if (ht_Get_lastTbal != null)
			{
				actualMeasPer = ht_Get_lastTbal.longValue();
			}
			// With no entry yet, actualMeasPer stays 0 and diff becomes the current epoch time,
			// which always passes the threshold.
			diff = now - actualMeasPer;

			if (isDebugOn) printOut(entity + " diff " + diff + " mp " + (long)(0.9d * measurePeriod));

			// With measurePeriod 300000 ms the threshold is 270000. A call arriving about 10%
			// early still collects, while a second call within the same period returns the stored
			// tables.
			if (diff >= 0.9d * measurePeriod)
			{
				collectData = true;

				long now1 = now;
				synchronized (syncString2)
				{
					try
					{
						// The time is stored before collecting. A failed collection is therefore
						// not retried until the threshold has passed again.
						ht_lastTime.put(thisServer, new Long(now1));
					}
					catch (Exception e)
					{
						e.printStackTrace();
						// If the time cannot be recorded, the method returns null without
						// collecting.
						return null;
					}
				}
			}

			printOut("collectData ? :" + collectData);
			if (collectData)
			{
				// The boolean result is ignored. After a failure the caller gets whatever tables
				// collectDataFromSAP left, which may be freshly emptied.
				collectDataFromSAP(diff);
			}

			if (tableType.equals("USERS")) return (Hashtable)ht_users.get(thisServer);
			else if (tableType.equals("TRANSACTIONS")) return (Hashtable)ht_transactions
					.get(thisServer);
			else return (Hashtable)ht_tasks.get(thisServer);
		}
	}

	/**
	 * Refreshes the DD character budget at most once every 8,400,000 ms (140 minutes), from the
	 * configured upload length for AsAbapUsrLdTest.
	 */
	public void updateMaxDDChars()
	{
		if ((System.currentTimeMillis() - lastMaxDDCharsCheck) > 8400000L)
		{
			EgTesterInfo egTesterInfo = new EgTesterInfo("agent");
			maxDDChars = egTesterInfo.getMaxDDUploadLength("AsAbapUsrLdTest");
			if (maxDDChars > 200) // stay a little below the upload limit
			{
				// A configured 50000 becomes 49800. Values of 200 or less are used unchanged.
				maxDDChars = maxDDChars - 200;
			}
			printOut("Refreshing max DD length for AsAbapUpdReqTest = " + maxDDChars);
			lastMaxDDCharsCheck = System.currentTimeMillis();
		}
	}

	/**
	 * Runs one collection for a window that ends now and starts diffFromLastDataCollectTime
	 * earlier. Returns false if the connection, the function, the timestamps, the call or the
	 * record table fails. The sequence is: reset per-collection state, replace this server's three
	 * result tables with empty ones, merge steps, derive combined times, roll records up, average
	 * them, age transaction keys, then trim DD lists to the top users.
	 */
	boolean collectDataFromSAP(long diffFromLastDataCollectTime)
	{
		// Order matters: the DD budget and all per-collection maps must be reset before the step
		// loop, because addStepDDInfo and addMetrics write into them.
		updateMaxDDChars();
		htUpdMaxDDList = new Hashtable();
		blnMaxDDFlag = false;
		maxSteps = origMaxSteps;
		ht_users_resp_time_DD_list = new Hashtable();
		memSumList = new Hashtable();

		JCO.Client client = null;

		try
		{
			client = getConnection();
		}
		catch (Exception e)
		{
			printOut("ERROR : Exception while getting client  : " + e.toString());
			logToErrorFile("ERROR", entity, "Exception while getting client  : " + e.toString());
			releaseClient(client);
			return false;
		}

		printOut("DEBUG : Got client ");
		JCO.Function sapwl_function = createFunction("SAPWL_GET_STATRECS_FRAME");

		if (sapwl_function == null)
		{
			releaseClient(client);
			return false;
		}

		// From here on, a failure leaves the server with empty tables rather than the previous
		// collection's results.
		ht_users.put(thisServer, new Hashtable());
		ht_transactions.put(thisServer, new Hashtable());
		ht_tasks.put(thisServer, new Hashtable());

		// A gap of more than twice the period is cut to one measurePeriod, so the request does not
		// reach back indefinitely. This happens on the first call, when diff is the whole epoch
		// time.
		if (diffFromLastDataCollectTime > 2L * measurePeriod)
		{
			printOut("DEBUG : Looks like first time. Resetting cutoff from "
					+ diffFromLastDataCollectTime + " to " + measurePeriod);
			diffFromLastDataCollectTime = measurePeriod;
		}

		// The list is read as end date, end time, start date, start time. A null list aborts the
		// collection.
		ArrayList dateAndTimesList = getEndAndStartTimestamps(diffFromLastDataCollectTime);
		if (dateAndTimesList == null)
		{
			releaseClient(client);
			return false;
		}

		String endDate = (String)dateAndTimesList.get(0);
		String endTime = (String)dateAndTimesList.get(1);

		String correctStartDate = (String)dateAndTimesList.get(2);
		String correctStartTime = (String)dateAndTimesList.get(3);

		printOut("Trying to fetch records from : " + correctStartDate + " " + correctStartTime
				+ " To " + endDate + " " + endTime);
		sapwl_function.getImportParameterList().setValue(correctStartDate, "READ_START_DATE");
		sapwl_function.getImportParameterList().setValue(correctStartTime, "READ_START_TIME");

		sapwl_function.getImportParameterList().setValue(endDate, "READ_END_DATE");
		sapwl_function.getImportParameterList().setValue(endTime, "READ_END_TIME");

		String correctEndDate = endDate;
		String correctEndTime = endTime;

		// i.e. get data for this instance of the host
		JCO.Table extractTable = sapwl_function.getImportParameterList().getTable(
				"SELECT_FROM_SYSTEMS");
		extractTable.appendRow();
		extractTable.setValue(getInstanceName(), "ONLY_SERV");

		try
		{
			executeFunction(sapwl_function, client, false);
		}
		catch (Exception e)
		{
			printOut("Error : Exception while executing function : " + e.toString());
			logToErrorFile("ERROR", entity, "Exception while executing function : " + e.toString());
			releaseClient(client);
			return false;
		}

		JCO.Table records = sapwl_function.getExportParameterList().getTable("ALL_RECORDS_KB");

		// A missing records table or zero rows ends the collection with the emptied tables in
		// place.
		if (records == null || records.getNumRows() < 1)
		{
			printOut("Error : Records table is null or empty : " + records);
			releaseClient(client);
			return false;
		}

		printOut("Number of records in ALL STAT RECS table : " + records.getNumRows());
		printOut("===========================================================");

		// steps aggregated per account, transaction, tcode, task type and session
		Hashtable ht_Transactions_SingleStep = new Hashtable();

		// SYSTEMID and SERVERNAME come from the current row of the outer table and are only
		// logged.
		String systemId = records.getString("SYSTEMID");
		printOut("System : " + systemId);
		String machineName = records.getString("SERVERNAME");
		printOut("Instance : " + machineName);

		// The individual step records are in the STATRECS table nested in that row.
		JCO.Table statRecsTable = records.getTable("STATRECS");
		int numSteps = statRecsTable.getNumRows();
		printOut("Number of single statistics records = " + numSteps);
		// Exceeding the cutoff only produces a warning; the loop below still stops at maxSteps.
		if (numSteps > maxSteps)
		{
			printOut("WARNING : Number of steps returned (" + numSteps
					+ ") exceeds maximum number of steps limit (" + maxSteps
					+ "). Period : " + correctStartDate + " " + correctStartTime + " To "
					+ correctEndDate + " " + correctEndTime);
			logToErrorFile("WARNING", entity, "WARNING : Number of steps returned (" + numSteps
					+ ") exceeds maximum number of steps limit (" + maxSteps
					+ "). Period : " + correctStartDate + " " + correctStartTime + " To "
					+ correctEndDate + " " + correctEndTime);
		}

		ht_prevGuiNetTimes = new Hashtable();
		if (numSteps > 0)
		{
			for (int i = 0; i < numSteps; i++)
			{
				// maxSteps grows while monitoring-account rows are skipped. With origMaxSteps 5000
				// and 30 skipped rows, the loop can read up to 5030 rows and still process 5000.
				if (i >= maxSteps) break;

				statRecsTable.setRow(i);
				JCO.Structure result = statRecsTable.getStructure("MAINREC");

				String account = result.getString("ACCOUNT").trim();
				// steps of the monitoring user are skipped and do not count against the cutoff
				if (!Include_eG_SAP_User && account.equalsIgnoreCase(sapUser))
				{
					maxSteps += 1;

					continue;
				}

				String rollkey = result.getString("ROLLKEY");
				// The first six characters of ROLLKEY identify the session in the grouping key, so
				// the value must be at least six characters long.
				rollkey = rollkey.substring(0, 6);

				String transId = result.getString("TRANSID");

				String tCode = result.getString("TCODE");

				String taskType = result.getString("TASKTYPE");

				String taskTypeName = "";
				if (taskType != null)
				{
					// The mapped name is used only in the grouping key. The record itself stores
					// the raw code through the TASKTYPE FIRST column.
					taskTypeName = (String)taskTypeMappingTbl.get(taskType);
					if (taskTypeName != null) taskType = taskTypeName;
					else
					{
						printOut("Warning : No task type mapping for task type code " + taskType);
						taskType = "TASKTYPE_" + taskType;
					}
				}
				else
				{
					taskType = "TASKTYPE_UNKNOWN";
				}

				// Steps sharing account, transaction id, tcode, task type and session merge into
				// one record, under a key such as ACC1_T42_ABC_Dialog_123456.
				String arrayKey = account + "_" + transId + "_" + tCode + "_" + taskType + "_"
						+ rollkey;

				Hashtable oneTrans = (Hashtable)ht_Transactions_SingleStep.get(arrayKey);
				if (oneTrans == null)
				{
					oneTrans = new Hashtable();
					ht_Transactions_SingleStep.put(arrayKey, oneTrans);
				}

				try
				{
					// An exception for one step is logged and the loop continues. The failing step
					// can leave its record partly updated and produce no DD row.
					addStepMetrics(oneTrans, result);
				}
				catch (Exception e)
				{
					printOut("Error : Exception while executing method : " + e.toString());
					logToErrorFile("ERROR", entity, "Exception while executing method : "
							+ e.toString());
				}
			}

			printOut("Number of steps skipped since we are skipping eG SAP user steps = "
					+ (maxSteps - origMaxSteps));
		}

		// The overflow flag only produces a warning here. The DD rows already collected are kept.
		if (blnMaxDDFlag == true)
		{
			String logTotMs = "Max message Row count exceeds their limit";
			double maxDDTotChar = 0;
			if (htUpdMaxDDList.get("total") != null)
			{
				maxDDTotChar = ((Double)htUpdMaxDDList.get("total")).doubleValue();
			}
			printOut(entity + " : " + reportingName + "DD" + " " + logTotMs + "(" + maxDDChars
					+ " / " + maxDDTotChar + ")");
			// Locking on the literal sap uses the interned String, which every instance in the JVM
			// shares, so the check-and-set on htDDTotCharList is atomic across instances.
			synchronized ("sap")
			{ // htDDTotCharList is shared by all instances; the warning is logged only once

				if ((htDDTotCharList.get(reportingName + targetHost
						+ "totalOneTimeErrorLogWriter") == null)
						|| (!(htDDTotCharList.get(reportingName + targetHost
								+ "totalOneTimeErrorLogWriter").equals("true"))))
				{
					logToErrorFile("Warning", entity + " : " + reportingName, "DD " + logTotMs
							+ "(" + maxDDChars + " / " + maxDDTotChar + ")");
					htDDTotCharList.put(reportingName + targetHost
							+ "totalOneTimeErrorLogWriter", "true");
				}
			}
		}

		releaseClient(client);
		// These tables already hold entries that addStepDDInfo created during the step loop,
		// carrying DD lists and NEW_INVOCATIONS. addMetrics adds the measures to those same
		// entries.
		Hashtable ht_UserHashtable = (Hashtable)ht_users.get(thisServer);
		Hashtable ht_TransHashtable = (Hashtable)ht_transactions.get(thisServer);
		Hashtable ht_TasksHashTable = (Hashtable)ht_tasks.get(thisServer);
		// derive the combined times of each aggregated record and add them one level up
		Enumeration accountIDs_1 = ht_Transactions_SingleStep.keys();
		printOut("Post processing 1 : ");
		while (accountIDs_1.hasMoreElements())
		{
			String accountID = (String)accountIDs_1.nextElement();

			String accountID_new = thisServer + "_" + accountID;
			Hashtable ht_OneRec = (Hashtable)ht_Transactions_SingleStep.get(accountID);

			// TASKTYPE here is the raw code stored from the first step, so it is mapped again. For
			// code FE the name is RFC.
			String taskType = ((String)ht_OneRec.get("TASKTYPE")).trim();
			String taskTypeName = (String)taskTypeMappingTbl.get(taskType);
			if (taskTypeName == null)
			{
				printOut("Warning : No task type mapping for task type code " + taskType);
				taskTypeName = "TASKTYPE_" + taskType;
			}

			Double respTi = (Double)ht_OneRec.get("RESPTI");
			Double readdirti = (Double)ht_OneRec.get("READDIRTI");
			Double readseqti = (Double)ht_OneRec.get("READSEQTI");
			Double insTi = (Double)ht_OneRec.get("INSTI");
			Double updTi = (Double)ht_OneRec.get("UPDTI");
			Double deltiTi = (Double)ht_OneRec.get("DELTI");
			// Database request time is the sum of the five database columns, each already divided
			// by 1,000,000 in addStepMetrics.
			double dbRequestTime = readdirti.doubleValue() + readseqti.doubleValue()
					+ insTi.doubleValue() + updTi.doubleValue() + deltiTi.doubleValue();
			ht_OneRec.put("DBREQTIME", new Double(dbRequestTime));
			Double genITi = (Double)ht_OneRec.get("GENERATETI");
			Double reploadti = (Double)ht_OneRec.get("REPLOADTI");
			Double cualoadti = (Double)ht_OneRec.get("CUALOADTI");
			Double dynploadti = (Double)ht_OneRec.get("DYNPLOADTI");
			double loadgenTime = genITi.doubleValue() + reploadti.doubleValue()
					+ cualoadti.doubleValue() + dynploadti.doubleValue();
			ht_OneRec.put("LOADGENTIME", new Double(loadgenTime));

			Double lockTi_filtered = (Double)ht_OneRec.get("LOCKTI");

			Double rolledout_ir1;
			// For the RFC task type, rolled-out time is left out of the processing-time breakdown.
			if (taskTypeName.equals("RFC"))
			{
				rolledout_ir1 = zeroDbl;
			}
			else
			{
				rolledout_ir1 = (Double)ht_OneRec.get("ROLLED_OUT");
			}

			Double rollInti_filtered = (Double)ht_OneRec.get("ROLLINTI");
			Double queueTi_1 = (Double)ht_OneRec.get("QUEUETI");
			Double dbproctime = (Double)ht_OneRec.get("DBPROCTI");
			// Processing time is what remains of the response time after the other parts. For
			// example, RESPTI 2.0 minus LOCKTI 0, rolled-out 0.05, database 0.8, load 0.1, roll-in
			// 0.05, queue 0.2 and DBPROCTI 0 gives 0.8.
			double tt = respTi.doubleValue() - lockTi_filtered.doubleValue()
					- rolledout_ir1.doubleValue() - dbRequestTime - loadgenTime
					- rollInti_filtered.doubleValue() - queueTi_1.doubleValue()
					- dbproctime.doubleValue();
			// A negative remainder means the parts exceed RESPTI. It is clamped to 0 so the
			// averages stay non-negative.
			if (tt < 0)
			{
				printOut("Found transaction with inconsistent response time breakup. Processing time = "
						+ tt);

				tt = zeroDbl.doubleValue();
			}
			ht_OneRec.put("PROCTIME", new Double(tt));

			rollInti_filtered = (Double)ht_OneRec.get("ROLLINTI");

			Double rolledout_Ij;
			if (taskTypeName.equals("RFC"))
			{
				rolledout_Ij = zeroDbl;
			}
			else
			{
				rolledout_Ij = (Double)ht_OneRec.get("ROLLED_OUT");
			}
			// ROLLTIME is roll-in plus rolled-out time, with rolled-out again 0 for RFC.
			ht_OneRec.put("ROLLTIME", new Double(rollInti_filtered.doubleValue()
					+ rolledout_Ij.doubleValue()));

			Double guiNetTime_filtered = (Double)ht_OneRec.get("GUINETTIME");
			// User response time adds the GUI network time to RESPTI, e.g. 2.0 + 0.5 = 2.5.
			Double userRespTime_1 = new Double(respTi.doubleValue()
					+ guiNetTime_filtered.doubleValue());
			ht_OneRec.put("USERRESPTIME", userRespTime_1);
			// At this level STEPRESPTIME carries the NaDbl marker. postProcessMetrics then stores
			// NaDbl for it without logging.
			ht_OneRec.put("STEPRESPTIME", NaDbl);

			// Rolls the completed record into its user, transaction-code and task-type entries.
			addMetrics(ht_OneRec, ht_UserHashtable, ht_TransHashtable,
					ht_TasksHashTable, accountID_new);
		}

		printOut("FINAL POST PROCESSING FOR USERS TABLE");
		// Averaging must follow all addMetrics calls, because it divides each entry's summed
		// columns by that entry's total STEPS.
		postProcessMetrics(ht_UserHashtable);

		printOut("FINAL POST PROCESSING FOR TRANSACTIONS TABLE");
		postProcessMetrics(ht_TransHashtable);

		printOut("FINAL POST PROCESSING FOR TASK TABLE");
		postProcessMetrics(ht_TasksHashTable);

		// age the known transaction keys and forget those unseen for several cycles
		Enumeration transKeys = ht_transKeys.keys();
		// Keys seen this cycle were set to 1 and drop to 0. An unseen key goes 0, -1, -2, -3 and
		// is removed when it would reach -4, i.e. on the fourth cycle in a row without a step. The
		// table is static, so each collection by any instance ages the keys of every server.
		while (transKeys.hasMoreElements())
		{
			String key = (String)transKeys.nextElement();
			int numTimesInvoked = ((Integer)ht_transKeys.get(key)).intValue();
			if (numTimesInvoked < 1)
			{
				numTimesInvoked--;
				if (numTimesInvoked < -3)
				{
					ht_transKeys.remove(key);
				}
				else
				{
					ht_transKeys.put(key, new Integer(numTimesInvoked));
				}

			}
			else
			{
				numTimesInvoked--;
				ht_transKeys.put(key, new Integer(numTimesInvoked));
			}
		}

		// A null or empty list leaves every user's DD lists untouched.
		ArrayList topUserFinalList = getUserMaxRespTimeFinalList();

		Enumeration uEnum = ht_UserHashtable.keys();
		if (topUserFinalList != null)
		{
			if (topUserFinalList.size() > 0)
			{
				while (uEnum.hasMoreElements())
				{
					String uy = (String)uEnum.nextElement();
					// users outside the top list keep their measures but lose their DD lists
					if (topUserFinalList.contains(uy) == false)
					{
						Hashtable uhTblrem = (Hashtable)ht_UserHashtable.get(uy);

						// The replacement lists hold a single empty list, and the same list object
						// is shared by all three DD fields.
						ArrayList blankDD = new ArrayList();
						ArrayList topDDList = new ArrayList();

						String DDRemoved = "DD removed ,more than maximum of top user : ";
						printOut(DDRemoved + uy);

						topDDList.add(blankDD);
						uhTblrem.put("STEP_RESPTI_DD", topDDList);
						uhTblrem.put("DBREQTIME_DD", topDDList);
						uhTblrem.put("MEMORY_DD", topDDList);

						ht_UserHashtable.put(uy, uhTblrem);
					}
				}
			}
		}
		// Re-storing the same table objects keeps the map entries current; the tables were
		// modified in place above.
		ht_users.put(thisServer, ht_UserHashtable);
		ht_transactions.put(thisServer, ht_TransHashtable);
		ht_tasks.put(thisServer, ht_TasksHashTable);
		printOut("ht_users: " + ht_users);
		printOut("ht_transactions: " + ht_transactions);
		printOut("ht_tasks: " + ht_tasks);
		return true;
	}

	/**
	 * Debug helper that prints the given column names tab-separated on one line to standard
	 * output.
	 */
	void printColsList(ArrayList ll)
	{
		String col = null;
		for (int i = 0; i < ll.size(); i++)
		{
			col = (String)ll.get(i);
			System.out.print("\t" + col);
		}
		System.out.println();
	}

	/**
	 * Prints one list of step values the same way; each element must be a String.
	 */
	void printStepList(ArrayList ll)
	{
		String val = null;
		for (int i = 0; i < ll.size(); i++)
		{
			val = (String)ll.get(i);
			System.out.print("\t" + val);
		}
		System.out.println();
	}

	/**
	 * Prints one aggregated record in transColsList order. AVERAGE, SUM and MAX columns go through
	 * Double.toString and the others are cast to String, so a missing numeric column throws.
	 */
	void printTransaction(Hashtable ht)
	{
		String val = null;
		Double impliedVal = null;
		int colType = NA;
		String colName = null;
		for (int i = 0; i < transColsList.size(); i++)
		{
			colName = (String)transColsList.get(i);
			colType = ((Integer)transColTypesList.get(i)).intValue();
			if (colType == AVERAGE || colType == SUM || colType == MAX)
			{
				impliedVal = (Double)ht.get(colName);
				val = impliedVal.toString();
			}
			else
			{
				val = (String)ht.get(colName);
			}
			System.out.print("\t" + val);
		}
		System.out.println();
	}

	/**
	 * Prints the lists of step values stored under account, then the record itself.
	 * ht_OneTrans_SingStep must map account to a list of such lists.
	 */
	void printTransStepsAndSummary(Hashtable ht_OneTrans, Hashtable ht_OneTrans_SingStep,
			String account)
	{
		ArrayList al = (ArrayList)ht_OneTrans_SingStep.get(account);
		printColsList(transColsList);
		for (int j = 0; j < al.size(); j++)
		{
			printStepList((ArrayList)al.get(j));
		}

		printOut("Unprocessed Summary : ");
		printTransaction(ht_OneTrans);
	}

	/**
	 * Parses a step value and returns the -5 marker when the text is not a number. i must be a
	 * valid index into stepColsList; it is used only to name the column in the log.
	 */
	Double str2Dbl(String str, int i)
	{
		Double val = null;
		try
		{
			val = new Double(str);
		}
		catch (NumberFormatException e)
		{
			printOut("Error : Could not parse value " + str + " for "
					+ (String)stepColsList.get(i));
			val = NADbl;
		}

		return val;
	}

	/**
	 * Folds one step into its aggregated record. STEPS grows by one, AVERAGE columns add the value
	 * divided by 1,000,000, MAX columns keep the largest value divided by 1000, FIRST columns keep
	 * the first step's text, and MAXSTEPRESPTI keeps the slowest step. The step is then handed to
	 * addStepDDInfo.
	 */
	void addStepMetrics(Hashtable ht_OneTrans, JCO.Structure result)
	{
		Double val = null, existingVal = null;
		Integer colType = null;
		String colName = null;
		// ht_OneTrans is actually one record and result is the row (step) returned
		incrementField(ht_OneTrans, "STEPS", 1);
		Double wpRestartVal = getDblFromStruct(result, "WPRESTART");

		// The first step of a record only creates RESTARTS at 0, whatever its WPRESTART. Only
		// later steps with a non-zero WPRESTART add one.
		if ((Double)ht_OneTrans.get("RESTARTS") == null)
		{
			// if not set, set it to zero for first time
			incrementField(ht_OneTrans, "RESTARTS", 0);
		}
		else
		{
			if (wpRestartVal.doubleValue() != 0)
			{
				incrementField(ht_OneTrans, "RESTARTS", 1);
			}
		}
		String transId = result.getString("TRANSID");

		for (int i = 0; i < stepColsList.size(); i++)
		{
			colType = (Integer)stepColTypesList.get(i);
			colName = (String)stepColsList.get(i);
			// For three steps of one TRANSID with 0.1, 0.3 and 0.2, the record gains 0.1 (the
			// first step has no predecessor and uses its own value), then 0.1, then 0.3, for 0.5
			// in total. The map is keyed by TRANSID alone, so the carry-over also crosses records
			// that share it.
			if (colName.equalsIgnoreCase("GUINETTIME"))
			{
				// the GUI network time of the previous step of the same transaction is added
				Double prevGuiTime = (Double)ht_prevGuiNetTimes.get(transId);
				Double guiNet = getDblFromStruct(result, colName);
				if (guiNet.doubleValue() != NaDbl.doubleValue())
				{
					guiNet = new Double(guiNet.doubleValue() / 1000000.0d);
				}
				if (prevGuiTime == null)
				{
					prevGuiTime = guiNet;
				}
				incrementField(ht_OneTrans, colName, prevGuiTime.doubleValue());
				ht_prevGuiNetTimes.put(transId, guiNet);
			}
			else if (colType.intValue() == AVERAGE)
			{
				val = getDblFromStruct(result, colName);
				// Marker values are skipped, so a missing value adds nothing; a raw 2,500,000 adds
				// 2.5.
				if (val.doubleValue() != NaDbl.doubleValue())
				{
					val = new Double(val.doubleValue() / 1000000.0d);
					incrementField(ht_OneTrans, colName, val);
				}
			}

			else if (colType.intValue() == SUM)
			{
				val = getDblFromStruct(result, colName);
				if (val.doubleValue() != NaDbl.doubleValue())
					incrementField(ht_OneTrans, colName, val);
			}

			else if (colType.intValue() == MAX)
			{
				// ROLLMEM is derived from the MEMSUM, PRIVSUM and USEDBYTES values kept so far
				if (colName.equalsIgnoreCase("ROLLMEM"))
				{
					// ROLLMEM comes after the other MAX columns in stepColsList, so this record's
					// MEMSUM, PRIVSUM and USEDBYTES must already be stored. For example, 12.0 −
					// 4.0 − 2.5 = 5.5.
					Double memSum = Double.valueOf(ht_OneTrans.get("MEMSUM").toString());
					Double privSum = Double.valueOf(ht_OneTrans.get("PRIVSUM").toString());
					Double usedBytes = Double.valueOf(ht_OneTrans.get("USEDBYTES").toString());

					Double rollMem = new Double(memSum.doubleValue() - privSum.doubleValue()
							- usedBytes.doubleValue());
					rollMem = roundDouble(rollMem, 2);

					ht_OneTrans.put(colName, rollMem);
				}
				else
				{
					val = getDblFromStruct(result, colName);

					if (val.doubleValue() != NaDbl.doubleValue())
					{
						existingVal = (Double)ht_OneTrans.get(colName);
						// The stored value is the raw one divided by 1000, so the comparison
						// scales it back. A stored 5.0 from 5000 is replaced by 6.0 when a later
						// step reports 6000, but not when it reports 4000.
						if (existingVal == null
								|| val.doubleValue() > existingVal.doubleValue() * 1000.0d) ht_OneTrans
								.put(colName, new Double(val.doubleValue() / 1000.0d));
					}
					else
					{
						printOut("Got -5 val at step level column " + colName);
					}
				}

			}

			else if (colType.intValue() == FIRST)
			{
				// Only the first step's value is kept; a later step never overwrites it.
				if ((String)ht_OneTrans.get(colName) == null)
				{
					String strVal = result.getString(colName);
					// an empty value is treated as RFC
					if (strVal == null || strVal.trim().length() == 0)
					{
						strVal = "RFC";
					}
					ht_OneTrans.put(colName, strVal);
				}
			}
		}
		val = getDblFromStruct(result, "RESPTI");
		if (val.doubleValue() != NaDbl.doubleValue())
		{
			val = new Double(val.doubleValue() / 1000000.0d);

			existingVal = (Double)ht_OneTrans.get("MAXSTEPRESPTI");
			// Response time of the slowest single step in the record, in the same divided units as
			// RESPTI.
			if (existingVal == null || val.doubleValue() > existingVal.doubleValue()) ht_OneTrans
					.put("MAXSTEPRESPTI", val);
		}
		else
		{
			printOut("Got -5 val at step level column " + colName);
		}
		// Runs last, once the record holds this step's values. Each step that gets this far
		// produces one DD row.
		addStepDDInfo(result);
	}

	/**
	 * Adds one aggregated record to the entries for its account, transaction-code description and
	 * task type, creating them on demand. Task entries start from the -5 template, the others
	 * empty. AVERAGE and SUM columns are added, MAX columns maximised, and ROLLMEM recomputed from
	 * per-account maxima.
	 */
	void addMetrics(Hashtable ht_OneTrans, Hashtable ht_UserTbl, Hashtable ht_TransTbl,
			Hashtable ht_TaskTbl, String key_00)
	{
		Double val = null;
		Integer colType = null;
		String colName = null, account = (String)ht_OneTrans.get("ACCOUNT");
		Hashtable ht_OneUserRec = null;
		Hashtable ht_OneTransRec = null;
		Hashtable ht_OneTaskRec = null;
		String tcode = (String)ht_OneTrans.get("TCODE");
		String taskType = ((String)ht_OneTrans.get("TASKTYPE")).trim();
		String taskTypeName = (String)taskTypeMappingTbl.get(taskType);
		if (taskTypeName == null)
		{
			printOut("Warning : No task type mapping for task type code " + taskType);
			taskType = "TASKTYPE_" + taskType;
		}
		else taskType = taskTypeName;
		ht_OneUserRec = (Hashtable)ht_UserTbl.get(account);
		if (ht_OneUserRec == null)
		{
			ht_OneUserRec = new Hashtable();
			ht_UserTbl.put(account, ht_OneUserRec);
		}
		// The transaction entry is keyed by the description text from descOfTCode, the same key
		// addStepDDInfo uses.
		String tCodeDesc = descOfTCode(tcode);
		ht_OneTransRec = (Hashtable)ht_TransTbl.get(tCodeDesc);
		if (ht_OneTransRec == null)
		{
			ht_OneTransRec = new Hashtable();
			ht_TransTbl.put(tCodeDesc, ht_OneTransRec);
		}

		ht_OneTaskRec = (Hashtable)ht_TaskTbl.get(taskType);

		if (ht_OneTaskRec == null)
		{
			// Task entries start with every final metric at -5, and the first real value replaces
			// that marker.
			ht_OneTaskRec = (Hashtable)dummyMeasTbl.clone();
			ht_TaskTbl.put(taskType, ht_OneTaskRec);
		}

		// One invocation is counted per aggregated record, i.e. per combination of account,
		// transaction, tcode, task type and session in this collection.
		incrementField(ht_OneUserRec, "INVOCATIONS", 1);
		incrementField(ht_OneTransRec, "INVOCATIONS", 1);
		incrementField(ht_OneTaskRec, "INVOCATIONS", 1);

		for (int i = 0; i < transColsList.size(); i++)
		{
			colType = (Integer)transColTypesList.get(i);
			colName = (String)transColsList.get(i);
			if (colType.intValue() == AVERAGE || colType.intValue() == SUM)
			{
				val = (Double)ht_OneTrans.get(colName);
				// A missing column is logged and passed on as the NaDbl marker.
				if (val == null)
				{
					printOut("ht_OneTrans colname " + colName + " value is null");
					val = NaDbl;
				}
				incrementField(ht_OneUserRec, colName, val);
				incrementField(ht_OneTransRec, colName, val);
				incrementField(ht_OneTaskRec, colName, val);
			}
			else if (colType.intValue() == MAX)
			{
				val = (Double)ht_OneTrans.get(colName);

				// ROLLMEM gets the same figure in all three entries. It is derived from the
				// account's running maxima, not from each entry's own values.
				if (colName.equalsIgnoreCase("ROLLMEM"))
				{
					// per account the maxima of MEMSUM, PRIVSUM and USEDBYTES are kept as "memsum_privsum_usedbytes"
					if (memSumList.size() > 0 && memSumList.containsKey(account))
					{
						double userMemsum = 0;
						double userprivSum = 0;
						double userUsedbytes = 0;
						String prevVal = memSumList.get(account).toString();
						if (prevVal != null)
						{
							// The stored string always has exactly three parts, read in the order
							// MEMSUM, PRIVSUM, USEDBYTES.
							StringTokenizer st = new StringTokenizer(prevVal, "_");
							while (st.hasMoreElements())
							{
								userMemsum = roundDouble(Double.valueOf(st.nextElement().toString()),
										2);
								userprivSum = roundDouble(Double
										.valueOf(st.nextElement().toString()), 2);
								userUsedbytes = roundDouble(Double.valueOf(st.nextElement()
										.toString()), 2);
							}

							// With 10.0_4.0_2.0 stored and a record of 12.0, 3.0 and 2.5, the
							// maxima become 12.0, 4.0 and 2.5, and ROLLMEM becomes 12.0 − 4.0 −
							// 2.5 = 5.5.
							if (userMemsum < roundDouble(Double.valueOf(ht_OneTrans.get("MEMSUM")
									.toString()), 2))
							{
								userMemsum = roundDouble(Double.valueOf(ht_OneTrans.get("MEMSUM")
										.toString()), 2);
							}

							if (userprivSum < roundDouble(Double.valueOf(ht_OneTrans.get("PRIVSUM")
									.toString()), 2))
							{
								userprivSum = roundDouble(Double.valueOf(ht_OneTrans.get("PRIVSUM")
										.toString()), 2);
							}

							if (userUsedbytes < roundDouble(Double.valueOf(ht_OneTrans.get("USEDBYTES")
									.toString()), 2))
							{
								userUsedbytes = roundDouble(Double.valueOf(ht_OneTrans.get(
										"USEDBYTES").toString()), 2);
							}

							memSumList.put(account, userMemsum + "_" + userprivSum + "_"
									+ userUsedbytes);
							ht_OneUserRec.put(colName, roundDouble(userMemsum - userprivSum
									- userUsedbytes, 2));
							ht_OneTransRec.put(colName, roundDouble(userMemsum - userprivSum
									- userUsedbytes, 2));
							ht_OneTaskRec.put(colName, roundDouble(userMemsum - userprivSum
									- userUsedbytes, 2));
						}

						if (prevVal == null)
						{
							double userMemsumTot = roundDouble(Double.valueOf(ht_OneTrans
									.get("MEMSUM").toString()), 2);

							double privSumTot = roundDouble(Double.valueOf(ht_OneTrans.get("PRIVSUM")
									.toString()), 2);

							double userUsedbytesTot = roundDouble(Double.valueOf(ht_OneTrans.get(
									"USEDBYTES").toString()), 2);

							memSumList.put(account, userMemsumTot + "_" + privSumTot + "_"
									+ userUsedbytesTot);
							ht_OneUserRec.put(colName, roundDouble(userMemsumTot - privSumTot
									- userUsedbytesTot, 2));
							ht_OneTransRec.put(colName, roundDouble(userMemsumTot - privSumTot
									- userUsedbytesTot, 2));
							ht_OneTaskRec.put(colName, roundDouble(userMemsumTot - privSumTot
									- userUsedbytesTot, 2));
						}
					}
					else
					{
						// First record of this account in the collection: its own values start the
						// maxima.
						double userMemsumTot = roundDouble(Double.valueOf(ht_OneTrans.get("MEMSUM")
								.toString()), 2);

						double privSumTot = roundDouble(Double.valueOf(ht_OneTrans.get("PRIVSUM")
								.toString()), 2);

						double userUsedbytesTot = roundDouble(Double.valueOf(ht_OneTrans.get(
								"USEDBYTES").toString()), 2);

						memSumList.put(account, userMemsumTot + "_" + privSumTot + "_"
								+ userUsedbytesTot);
						ht_OneUserRec.put(colName, roundDouble(userMemsumTot - privSumTot
								- userUsedbytesTot, 2));
						ht_OneTransRec.put(colName, roundDouble(userMemsumTot - privSumTot
								- userUsedbytesTot, 2));
						ht_OneTaskRec.put(colName, roundDouble(userMemsumTot - privSumTot
								- userUsedbytesTot, 2));

					}
				}
				else
				{
					// The other MAX columns (MAXSTEPRESPTI, MEMSUM, PRIVSUM, USEDBYTES) are
					// maximised, and a value equal to NaDbl counts as 0.
					if (val.doubleValue() != NaDbl.doubleValue())
					{
						maximizeField(ht_OneUserRec, colName, val);
						maximizeField(ht_OneTransRec, colName, val);
						maximizeField(ht_OneTaskRec, colName, val);
					}
					else
					{
						maximizeField(ht_OneUserRec, colName, 0);
						maximizeField(ht_OneTransRec, colName, 0);
						maximizeField(ht_OneTaskRec, colName, 0);
					}
				}

			}

		}
	}

	/**
	 * Keeps sortedPrivSumDD as DD rows ordered by descending value at index ii, at most listSize
	 * long; a listSize of 0 or less means no limit. Rows are matched by a key made of the texts at
	 * indexes 16 and 18 joined with an underscore. Matching uses containment (indexOf), not
	 * equality. Any exception is logged and leaves the list as far as it got.
	 */
	protected void addToSortedList(ArrayList sortedPrivSumDD, int ii, ArrayList al_ddList,
			int listSize, String currCuaProg, String currNaStat)
	{
		int sortedDDListSize = sortedPrivSumDD.size();

		try
		{
			Double indPrivSumDbl = (Double)al_ddList.get(ii);

			ArrayList al_topSortedDD = null;
			String sortedDDCuaProg = null;
			String sortedDDNaStat = null;
			Double sortedPrivSum = null;
			double sortedPrivSumDbl = 0;
			boolean blnFound = false;
			ArrayList tempPrivSumDD_list = new ArrayList();
			// Scans from the smallest end. At the first row with a smaller value, the new row
			// takes its place. The displaced row is passed back through this method, with a key
			// chosen by whether the two keys match.
			for (int jj = sortedDDListSize - 1; jj >= 0; jj--)
			{
				al_topSortedDD = (ArrayList)sortedPrivSumDD.get(jj);
				sortedDDCuaProg = al_topSortedDD.get(16).toString().trim();
				sortedDDNaStat = al_topSortedDD.get(18).toString().trim();
				tempPrivSumDD_list.add(sortedDDCuaProg + "_" + sortedDDNaStat);
				sortedPrivSum = (Double)al_topSortedDD.get(ii);
				sortedPrivSumDbl = sortedPrivSum.doubleValue();
				if (indPrivSumDbl.doubleValue() > sortedPrivSumDbl && currCuaProg != null
						&& currNaStat != null && sortedDDCuaProg != null && sortedDDNaStat != null
						&& ((sortedDDCuaProg + "_" + sortedDDNaStat).indexOf((currCuaProg + "_" + currNaStat)) != -1))
				{
					sortedPrivSumDD.set(jj, al_ddList);
					addToSortedList(sortedPrivSumDD, ii, al_topSortedDD, listSize, sortedDDCuaProg,
							sortedDDNaStat);
					blnFound = true;
					break;
				}
				else if (indPrivSumDbl.doubleValue() > sortedPrivSumDbl && currCuaProg != null
						&& currNaStat != null && sortedDDCuaProg != null && sortedDDNaStat != null
						&& ((sortedDDCuaProg + "_" + sortedDDNaStat).indexOf((currCuaProg + "_" + currNaStat)) == -1))
				{
					sortedPrivSumDD.set(jj, al_ddList);
					tempPrivSumDD_list.remove(sortedDDCuaProg + "_" + sortedDDNaStat);
					addToSortedList(sortedPrivSumDD, ii, al_topSortedDD, listSize, currCuaProg,
							currNaStat);
					blnFound = true;
					break;
				}
			}

			// With no smaller row, the new one is appended only when there is room and either the
			// list is empty or its key is not among the keys scanned. For example, [9, 7] with
			// listSize 5 and a new 3 with another key becomes [9, 7, 3].
			if (blnFound == false)
			{
				if (listSize > 0)
				{
					if (sortedDDListSize < listSize)
					{
						if (sortedDDListSize == 0
								|| ((tempPrivSumDD_list.size() > 0) && (!tempPrivSumDD_list
										.contains(currCuaProg + "_" + currNaStat))))
						{
							sortedPrivSumDD.add(al_ddList);
						}
					}
				}
				else
				{
					sortedPrivSumDD.add(al_ddList);
				}
			}
			if (listSize > 0)
			{

				// Removes the row at position listSize, the first one past the limit.
				if (sortedPrivSumDD.size() > listSize)
				{
					sortedPrivSumDD.remove(listSize);
				}
			}

			// order descending and drop entries whose program/status is already listed
			ArrayList bigLoopDD = null;
			ArrayList smallLoopDD = null;
			double bigDDPrivSum = 0;
			double smallDDPrivSum = 0;
			// A later row is dropped when its key text occurs inside the key of an earlier row;
			// for example, ABC_X drops a later BC_X.
			if (sortedPrivSumDD != null && sortedPrivSumDD.size() > 0)
			{
				for (int i = 0; i < sortedPrivSumDD.size(); i++)
				{
					if (sortedPrivSumDD.size() > 1)
					{
						bigLoopDD = (ArrayList)sortedPrivSumDD.get(i);

						for (int j = i + 1; j < sortedPrivSumDD.size(); j++)
						{
							smallLoopDD = (ArrayList)sortedPrivSumDD.get(j);
							bigDDPrivSum = Double.parseDouble(bigLoopDD.get(ii).toString());
							smallDDPrivSum = Double.parseDouble(smallLoopDD.get(ii).toString());
							// Swapping each later, larger row into position i puts the largest
							// remaining value there, as in a selection sort.
							if (bigDDPrivSum < smallDDPrivSum)
							{
								sortedPrivSumDD.set(i, smallLoopDD);
								sortedPrivSumDD.set(j, bigLoopDD);
								smallLoopDD = bigLoopDD;
								bigLoopDD = (ArrayList)sortedPrivSumDD.get(i);
							}

							if (smallLoopDD != null && smallLoopDD.size() > 0)
							{
								String bigCuaProg = bigLoopDD.get(16).toString().trim();
								String bigNaStat = bigLoopDD.get(18).toString().trim();

								String smallCuaProg = smallLoopDD.get(16).toString().trim();
								String smallNaStat = smallLoopDD.get(18).toString().trim();

								if (((bigCuaProg + "_" + bigNaStat).indexOf((smallCuaProg + "_" + smallNaStat)) != -1))
								{
									sortedPrivSumDD.remove(j);
								}
							}

						}
					}
				}
			}
		}
		catch (Exception e)
		{
			printOut("ERROR : Error in addToSortedList method : " + e.toString());
			logToErrorFile("ERROR", entity + "  " + thisServer,
					"ERROR : Error in addToSortedList method : " + e.toString());
		}

	}

	/**
	 * Files one DD row into the entry's top-five lists. STEP_RESPTI_DD is ordered by index 2,
	 * MEMORY_DD by index 4 when ddTotmem is set, and DBREQTIME_DD by index 5 when ddDatabase is
	 * set. After the two prefix columns added by addStepDDInfo, those indexes hold response time,
	 * memory and database time. Indexes 16 and 18 hold REPORT and CUA_PROG, which form the
	 * duplicate key.
	 */
	void addDDInfo(Hashtable ht_UserRec, ArrayList al_ddInfo, boolean isNew, String recType,
			String account)
	{
		ArrayList arl = null;

		arl = (ArrayList)ht_UserRec.get("STEP_RESPTI_DD");
		if (arl == null)
		{
			arl = new ArrayList();
			ht_UserRec.put("STEP_RESPTI_DD", arl);
		}
		String currCuaProg = (al_ddInfo.get(16)).toString().trim();
		String currNaStat = (al_ddInfo.get(18)).toString().trim();
		// Each entry keeps at most five rows per list.
		addToSortedList(arl, 2, al_ddInfo, 5, currCuaProg, currNaStat);

		if (ddTotmem)
		{
			arl = (ArrayList)ht_UserRec.get("MEMORY_DD");
			if (arl == null)
			{
				arl = new ArrayList();
				ht_UserRec.put("MEMORY_DD", arl);
			}
			addToSortedList(arl, 4, al_ddInfo, 5, currCuaProg, currNaStat);
		}
		if (ddDatabase)
		{
			arl = (ArrayList)ht_UserRec.get("DBREQTIME_DD");
			if (arl == null)
			{
				arl = new ArrayList();
				ht_UserRec.put("DBREQTIME_DD", arl);
			}
			addToSortedList(arl, 5, al_ddInfo, 5, currCuaProg, currNaStat);
		}

	}

	/**
	 * Builds one DD row from a step, counts its characters against the DD budget, records the
	 * account's highest step response time, and files three prefixed copies under the step's user,
	 * transaction and task entries. It also marks the step's transaction key as seen, counting a
	 * NEW_INVOCATION when the key was not yet in ht_transKeys.
	 */
	void addStepDDInfo(JCO.Structure result)
	{
		ArrayList al_ddList = new ArrayList();
		Double val = null;

		val = getDblFromStruct(result, "RESPTI");
		// Negative inputs are clamped to 0 before use. Times are divided by 1,000,000 and rounded
		// to two places, so 1,234,567 becomes 1.23.
		val = (val.doubleValue() >= 0) ? val : new Double(0);
		if (val.doubleValue() != NaDbl.doubleValue())
		{
			val = new Double(val.doubleValue() / 1000000.0d);
			val = new Double(roundDouble(val.doubleValue(), 2));
		}
		Double respTime = val;
		al_ddList.add(val);

		val = getDblFromStruct(result, "QUEUETI");
		if (val.doubleValue() != NaDbl.doubleValue())
		{
			val = new Double(val.doubleValue() / 1000000.0d);
			val = new Double(roundDouble(val.doubleValue(), 2));

		}
		al_ddList.add(val);

		val = getDblFromStruct(result, "MEMSUM");
		if (val.doubleValue() != NaDbl.doubleValue())
		{
			// Memory is divided by 1000, so 52,480 becomes 52.48.
			val = new Double(val.doubleValue() / 1000.0d);
			val = new Double(roundDouble(val.doubleValue(), 2));
		}
		al_ddList.add(val);

		// database time components
		val = getDblFromStruct(result, "READDIRTI");
		val = (val.doubleValue() >= 0) ? val : new Double(0);

		Double readdirtiVal = val;
		val = getDblFromStruct(result, "READSEQTI");
		val = (val.doubleValue() >= 0) ? val : new Double(0);

		Double readseqtiVal = val;
		val = getDblFromStruct(result, "INSTI");
		val = (val.doubleValue() >= 0) ? val : new Double(0);

		Double instiVal = val;
		val = getDblFromStruct(result, "UPDTI");
		val = (val.doubleValue() >= 0) ? val : new Double(0);

		Double updtiVal = val;
		val = getDblFromStruct(result, "DELTI");
		val = (val.doubleValue() >= 0) ? val : new Double(0);

		// Database time is the sum of the five clamped database columns, so it is never negative.
		val = new Double(readdirtiVal.doubleValue() + readseqtiVal.doubleValue()
				+ instiVal.doubleValue() + updtiVal.doubleValue() + val.doubleValue());
		if (val.doubleValue() != NaDbl.doubleValue())
		{
			val = new Double(val.doubleValue() / 1000000.0d);
			val = new Double(roundDouble(val.doubleValue(), 2));
		}

		Double phyTime = val;

		al_ddList.add(phyTime);

		// load and generation time = gen + repload + cuaload + dynpload
		val = getDblFromStruct(result, "GENERATETI");
		val = (val.doubleValue() >= 0) ? val : new Double(0);

		Double genTime = val;
		val = getDblFromStruct(result, "REPLOADTI");
		val = (val.doubleValue() >= 0) ? val : new Double(0);

		Double repTime = val;
		val = getDblFromStruct(result, "CUALOADTI");
		val = (val.doubleValue() >= 0) ? val : new Double(0);

		Double cuaTime = val;
		val = getDblFromStruct(result, "DYNPLOADTI");
		val = (val.doubleValue() >= 0) ? val : new Double(0);

		val = new Double(genTime.doubleValue() + repTime.doubleValue() + cuaTime.doubleValue()
				+ val.doubleValue());

		if (val.doubleValue() != NaDbl.doubleValue())
		{
			val = new Double(val.doubleValue() / 1000000.0d);
			val = new Double(roundDouble(val.doubleValue(), 2));
		}
		Double loadGenTime = val;
		al_ddList.add(val);

		val = getDblFromStruct(result, "GUITIME");
		if (val.doubleValue() != NaDbl.doubleValue())
		{
			val = new Double(val.doubleValue() / 1000000.0d);
			val = new Double(roundDouble(val.doubleValue(), 2));
		}
		al_ddList.add(val);

		val = getDblFromStruct(result, "GUINETTIME");
		if (val.doubleValue() != NaDbl.doubleValue())
		{
			val = new Double(val.doubleValue() / 1000000.0d);
			val = new Double(roundDouble(val.doubleValue(), 2));
		}
		al_ddList.add(val);
		String task = result.getString("TASKTYPE");
		String taskType = "";
		if (task != null)
		{
			taskType = (String)taskTypeMappingTbl.get(task);
			if (taskType != null) task = taskType;
			else
			{
				printOut("Warning : No task type mapping for task type code " + task);
				task = "TASKTYPE_" + task;
			}
		}
		else
		{
			task = "TASKTYPE_UNKNOWN";
		}

		val = getDblFromStruct(result, "LOCKTI");
		val = (val.doubleValue() >= 0) ? val : new Double(0);
		Double lockTime = val;

		Double phyRolledOutTime = zeroDbl;
		if (!task.equalsIgnoreCase("RFC"))
		{
			val = getDblFromStruct(result, "ROLLED_OUT");
			val = (val.doubleValue() >= 0) ? val : new Double(0);
			phyRolledOutTime = val;
		}
		val = getDblFromStruct(result, "ROLLINTI");
		val = (val.doubleValue() >= 0) ? val : new Double(0);
		Double phyRollInTime = val;

		val = getDblFromStruct(result, "QUEUETI");
		val = (val.doubleValue() >= 0) ? val : new Double(0);

		Double queueti = val;
		val = getDblFromStruct(result, "DBPROCTI");
		val = (val.doubleValue() >= 0) ? val : new Double(0);

		Double dbproctime = val;

		// These parts are still raw and are divided once, together. respTime, phyTime and
		// loadGenTime are already converted.
		double dOtherTimes = lockTime.doubleValue() + phyRolledOutTime.doubleValue()
				+ phyRollInTime.doubleValue() + queueti.doubleValue() + dbproctime.doubleValue();
		dOtherTimes = dOtherTimes / 1000000.0d;
		// processing time is what remains of the response time
		Double diff = new Double(roundDouble(respTime.doubleValue() - phyTime.doubleValue()
				- loadGenTime.doubleValue() - dOtherTimes, 2));

		// For example, response 1.5, database 0.6, load 0.1 and other parts of 200,000 raw (0.2)
		// leave 0.6. A negative result is reset to 0.
		if (diff < 0)
		{
			printOut("Found record with inconsistent response time breakup. processing time = "
					+ diff);
			printOut("Partial DD : " + al_ddList);
			diff = zeroDbl;
		}
		al_ddList.add(diff);

		val = getDblFromStruct(result, "ROLLINTI");
		val = (val.doubleValue() >= 0) ? val : new Double(0);
		Double rollTime = val;
		val = zeroDbl;
		if (!task.equalsIgnoreCase("RFC"))
		{
			val = getDblFromStruct(result, "ROLLED_OUT");
			val = (val.doubleValue() >= 0) ? val : new Double(0);
		}
		// Roll time is roll-in plus rolled-out, with rolled-out left at 0 for RFC steps.
		rollTime = new Double(rollTime.doubleValue() + val.doubleValue());
		if (rollTime.doubleValue() != NaDbl.doubleValue())
		{
			rollTime = new Double(rollTime.doubleValue() / 1000000.0d);
			rollTime = new Double(roundDouble(rollTime.doubleValue(), 2));
		}

		al_ddList.add(rollTime);

		String startDate = result.getString("STARTDATE");
		String startTime = result.getString("STARTTIME");
		String endDate = result.getString("ENDDATE");
		String endTime = result.getString("ENDTIME");

		// Separators are stripped before date and time are joined with an underscore for the
		// format converters.
		startDate = removeString(startDate, "-");
		startTime = removeString(startTime, ":");
		endDate = removeString(endDate, "-");
		endTime = removeString(endTime, ":");

		String lastResTimeDate = convertDateOnlyFormatEG(startDate + "_" + startTime);
		String lastResTimeTime = convertTimeOnlyFormatEG(startDate + "_" + startTime);
		al_ddList.add((lastResTimeDate + " " + lastResTimeTime));
		al_ddList.add("-");

		String allocateDate = convertDateOnlyFormatEG(endDate + "_" + endTime);
		String allocateTime = convertTimeOnlyFormatEG(endDate + "_" + endTime);
		al_ddList.add((allocateDate + " " + allocateTime));
		al_ddList.add("-");

		al_ddList.add(result.getString("WPID"));

		al_ddList.add(result.getString("REPORT"));
		al_ddList.add(result.getString("MANDT"));

		String cuaProg = result.getString("CUA_PROG");
		// A blank CUA_PROG becomes OTHER and a blank TERMINALID becomes a dash, so neither the
		// duplicate key nor the display holds empty text.
		if (cuaProg.trim().length() == 0) cuaProg = "OTHER";
		al_ddList.add(cuaProg);

		String terminalId = result.getString("TERMINALID");
		if (terminalId.trim().length() == 0) terminalId = "-";
		al_ddList.add(terminalId);

		// Row layout from index 0: response, queue, memory, database, load, GUI, GUI network,
		// processing and roll time, start, a dash, end, a dash, WPID, REPORT, MANDT, CUA_PROG,
		// TERMINALID, then the NaDbl marker.
		al_ddList.add(NaDbl);

		// each DD row is prefixed with the two grouping values not shown by its own entity
		String account = result.getString("ACCOUNT");

		String taskTypeVal = result.getString("TASKTYPE");
		String taskTypeStr = (String)taskTypeMappingTbl.get(taskTypeVal);
		if (taskTypeStr == null) taskTypeStr = "TASKTYPE_" + taskTypeVal;
		taskTypeVal = taskTypeStr;
		String tcode = result.getString("TCODE").trim();
		String tCodeDesc = null;
		// A blank tcode is shown as RFC, matching the FIRST-column rule in addStepMetrics.
		if (tcode == null || tcode.length() == 0) tcode = "RFC";

		tCodeDesc = descOfTCode(tcode);

		ArrayList ddUserArrList = new ArrayList();
		ddUserArrList.add(tCodeDesc);
		ddUserArrList.add(taskTypeVal);
		// Each copy is a separate list, so changes to one entity's rows do not alter the others.
		ddUserArrList.addAll((ArrayList)al_ddList.clone());

		ArrayList ddTransArrList = new ArrayList();
		ddTransArrList.add(account);
		ddTransArrList.add(taskTypeVal);
		ddTransArrList.addAll((ArrayList)al_ddList.clone());

		ArrayList ddTaskTypeArrList = new ArrayList();
		ddTaskTypeArrList.add(account);
		ddTaskTypeArrList.add(tCodeDesc);
		ddTaskTypeArrList.addAll((ArrayList)al_ddList.clone());

		// calc max DD length --- start

		String DpNodeKey = "";

		// Joins the values of the user copy into one string to measure its upload size: ~!~
		// separators and a *~* terminator. The first value is followed by a separator and each
		// later one is preceded by one, so X, Y gives X~!~~!~Y*~*, 11 characters. Values of other
		// types count as empty text.
		for (int i = 0; i < ddUserArrList.size(); i++)
		{
			String sDDUser = "";
			if (ddUserArrList.get(i) instanceof String)
			{
				sDDUser = (String)ddUserArrList.get(i);
			}
			else if (ddUserArrList.get(i) instanceof Double)
			{
				sDDUser = String.valueOf((Double)ddUserArrList.get(i));
			}
			else if (ddUserArrList.get(i) instanceof Integer)
			{
				sDDUser = String.valueOf((Integer)ddUserArrList.get(i));
			}
			else if (ddUserArrList.get(i) instanceof Long)
			{
				sDDUser = String.valueOf((Long)ddUserArrList.get(i));
			}

			if (sDDUser == null && !DpNodeKey.equalsIgnoreCase(""))
			{
				DpNodeKey += "~!~" + "-";
			}
			else if (DpNodeKey.equalsIgnoreCase(""))
			{
				DpNodeKey += sDDUser + "~!~";
			}
			else
			{
				DpNodeKey += "~!~" + sDDUser;
			}
		}

		DpNodeKey += "*~*";
		double uValue = 0;
		if (htUpdMaxDDList.get("total") != null)
		{
			uValue = ((Double)htUpdMaxDDList.get("total")).doubleValue();
		}
		// The running total covers only the user copies of this collection. Once it exceeds
		// maxDDChars the flag is set, and it stays set until the next collection.
		uValue += DpNodeKey.length();

		htUpdMaxDDList.put("total", new Double(uValue));
		if (uValue > maxDDChars) blnMaxDDFlag = true;
		// Index 0 holds the rounded, clamped response time of the step.
		getUserMaxRespTime(((Double)al_ddList.get(0)).doubleValue(), account);
		// calc max DD length --- end

		Hashtable ht_UsersTbl = null;
		Hashtable ht_transTbl = null;
		Hashtable ht_TaskTbl = null;
		ht_UsersTbl = (Hashtable)ht_users.get(thisServer);

		// Normally these tables exist already, because collectDataFromSAP creates them before the
		// step loop.
		if (ht_UsersTbl == null)
		{
			synchronized (thisServer)
			{
				if (ht_UsersTbl == null) ht_UsersTbl = new Hashtable();
				ht_users.put(thisServer, ht_UsersTbl);
			}
		}

		ht_transTbl = (Hashtable)ht_transactions.get(thisServer);

		if (ht_transTbl == null)
		{
			synchronized (thisServer)
			{
				if (ht_transTbl == null) ht_transTbl = new Hashtable();
				ht_transactions.put(thisServer, ht_transTbl);
			}
		}

		ht_TaskTbl = (Hashtable)ht_tasks.get(thisServer);

		if (ht_TaskTbl == null)
		{
			synchronized (thisServer)
			{
				if (ht_TaskTbl == null) ht_TaskTbl = new Hashtable();
				ht_tasks.put(thisServer, ht_TaskTbl);
			}
		}

		Hashtable ht_userRec = (Hashtable)ht_UsersTbl.get(account);
		Hashtable ht_TransRec = (Hashtable)ht_transTbl.get(tCodeDesc);
		Hashtable ht_TaskRec = (Hashtable)ht_TaskTbl.get(taskTypeVal);

		if (ht_userRec == null)
		{
			ht_userRec = new Hashtable();
			ht_UsersTbl.put(account, ht_userRec);
		}

		if (ht_TransRec == null)
		{
			ht_TransRec = new Hashtable();
			ht_transTbl.put(tCodeDesc, ht_TransRec);
		}

		if (ht_TaskRec == null)
		{
			ht_TaskRec = (Hashtable)dummyMeasTbl.clone();
			ht_TaskTbl.put(taskTypeVal, ht_TaskRec);
		}

		String transId = result.getString("TRANSID");
		String rollId = result.getString("ROLLKEY");

		// The same six-character session prefix as the grouping key in collectDataFromSAP, stored
		// in the inherited sessID field.
		sessID = rollId.substring(0, 6);

		String newTransKey = "";

		// Prefixed with thisServer so that servers sharing the static ht_transKeys keep separate
		// ages.
		newTransKey = thisServer + "_" + account + "_" + transId + "_" + tcode + "_" + taskTypeVal
				+ "_" + sessID;
		boolean isNewTrans = false;

		// A key still present from an earlier step or cycle counts 0. Within one collection, only
		// the first step of a transaction-session can add a NEW_INVOCATION.
		Integer numTimesInvoked = ((Integer)ht_transKeys.get(newTransKey));
		if (numTimesInvoked == null)
		{
			isNewTrans = true;
			incrementField(ht_userRec, "NEW_INVOCATIONS", 1);
			incrementField(ht_TransRec, "NEW_INVOCATIONS", 1);
			incrementField(ht_TaskRec, "NEW_INVOCATIONS", 1);
		}
		else
		{
			// Adding 0 still creates the field at 0, so every entry reached here shows
			// NEW_INVOCATIONS.
			incrementField(ht_userRec, "NEW_INVOCATIONS", 0);
			incrementField(ht_TransRec, "NEW_INVOCATIONS", 0);
			incrementField(ht_TaskRec, "NEW_INVOCATIONS", 0);
		}

		ht_transKeys.put(newTransKey, new Integer(1)); // just set it to 1. we will decrement
														// each time and remove when necessary

		addDDInfo(ht_userRec, ddUserArrList, isNewTrans, "user", account);

		addDDInfo(ht_TransRec, ddTransArrList, isNewTrans, "trans", account);

		addDDInfo(ht_TaskRec, ddTaskTypeArrList, isNewTrans, "task", account);
	}

	protected Hashtable ht_users_resp_time_DD_list = new Hashtable();

	/**
	 * Keeps the highest DD response time seen in this collection for each account; a smaller value
	 * leaves the stored one.
	 */
	void getUserMaxRespTime(double respTime_ID, String account_ID)
	{
		double ex_respTime = 0;
		if (ht_users_resp_time_DD_list.get(account_ID) != null)
		{
			ex_respTime = ((Double)ht_users_resp_time_DD_list.get(account_ID)).doubleValue();
			if (ex_respTime > respTime_ID)
			{
				respTime_ID = ex_respTime;
			}
		}
		ht_users_resp_time_DD_list.put(account_ID, new Double(respTime_ID));
	}

	/**
	 * Number of distinct response times whose accounts keep their DD lists. Set in the
	 * constructor, 100 when Top_N_Slow_User_DD is absent.
	 */
	int maxuserCount = 0;

	/**
	 * Chooses the accounts whose DD lists survive. With more accounts than maxuserCount, it keeps
	 * every account whose highest response time is among the maxuserCount largest distinct values,
	 * so ties can keep more. With fewer accounts it keeps all. With exactly maxuserCount it
	 * returns an empty list, which the caller treats as keep everyone. Example: maxuserCount 2
	 * with A 3.0, B 5.0, C 5.0, D 1.0 gives [5.0, 3.0] and keeps A, B and C.
	 */
	ArrayList getUserMaxRespTimeFinalList()
	{
		ArrayList finalUserListWithMaxResp = new ArrayList();
		ArrayList arrlist = new ArrayList();
		Enumeration ruEnum = ht_users_resp_time_DD_list.keys();
		String ruRemProc = null;
		int iCount = ht_users_resp_time_DD_list.size();

		printOut("getUserMaxRespTimeFinalList : ht_users_resp_time_DD_list is : "
				+ ht_users_resp_time_DD_list);
		printOut("getUserMaxRespTimeFinalList : count : " + iCount + ", maxuserCount is : "
				+ maxuserCount);

		if (iCount > maxuserCount)
		{
			while (ruEnum.hasMoreElements())
			{
				ruRemProc = (String)ruEnum.nextElement();
				double ruInRemProc = ((Double)ht_users_resp_time_DD_list.get(ruRemProc))
						.doubleValue();
				arrlist.add(new Double(ruInRemProc));
			}

			// Duplicates are removed first, so tied accounts share one slot.
			HashSet hs = new HashSet(arrlist);
			arrlist.clear();
			arrlist.addAll(hs);

			ArrayList arrlistFiltered = SortList(arrlist);

			Enumeration ruEnum2 = null;
			String ruRemProc2 = null;

			ArrayList arrListFilteredDup = new ArrayList();
			ruEnum2 = ht_users_resp_time_DD_list.keys();
			while (ruEnum2.hasMoreElements())
			{
				ruRemProc2 = (String)ruEnum2.nextElement();
				double ruRemProc3 = ((Double)ht_users_resp_time_DD_list.get(ruRemProc2))
						.doubleValue();
				// The values are distinct, so each account is added at most once.
				for (int i = 0; i < arrlistFiltered.size(); i++)
				{
					double perUserChk = ((Double)arrlistFiltered.get(i)).doubleValue();
					if (perUserChk == ruRemProc3)
					{
						arrListFilteredDup.add(ruRemProc2);
					}
				}
			}
			finalUserListWithMaxResp = arrListFilteredDup;
			printOut("getUserMaxRespTimeFinalList : top user final list is : "
					+ finalUserListWithMaxResp);

		}
		else if (iCount < maxuserCount)
		{
			while (ruEnum.hasMoreElements())
			{
				ruRemProc = (String)ruEnum.nextElement();
				finalUserListWithMaxResp.add(ruRemProc);
			}
			printOut("getUserMaxRespTimeFinalList : else top user final list is : "
					+ finalUserListWithMaxResp);
		}
		return finalUserListWithMaxResp;
	}

	/**
	 * Returns the distinct values of arrlist in descending order, cut to the first maxuserCount.
	 * The TreeSet sorts ascending and the loop reverses it; with one distinct value or none, the
	 * result is empty. arrlist itself is replaced by its sorted distinct values.
	 */
	ArrayList SortList(ArrayList arrlist)
	{
		ArrayList arrlistFiltered = new ArrayList();
		printOut("SortList : arrlist is : " + arrlist);
		TreeSet hs = new TreeSet(arrlist);
		arrlist.clear();
		arrlist.addAll(hs);

		if (arrlist != null && arrlist.size() > 1)
		{
			for (int i = arrlist.size() - 1; i >= 0; i--)
			{
				double max = ((Double)arrlist.get(i)).doubleValue();
				arrlistFiltered.add(new Double(max));
			}
		}

		printOut("SortList : arrlist sorted is : " + arrlistFiltered);

		int arrlistFilteredSize = arrlistFiltered.size();

		// Drops the smallest values from the end, so [5, 3, 1] with maxuserCount 2 becomes [5, 3].
		while (arrlistFilteredSize > maxuserCount)
		{
			int idx = arrlistFiltered.size() - 1;
			printOut("SortList : arrlist removed least value is : " + arrlistFiltered.get(idx));
			arrlistFiltered.remove(idx);
			arrlistFilteredSize = arrlistFiltered.size();
		}

		printOut("SortList : arrlist final sorted is : " + arrlistFiltered);

		return arrlistFiltered;
	}

	/**
	 * Finalises every entry of one result table. Each AVERAGE column becomes its sum divided by
	 * the entry's STEPS, rounded to two places. ACTIVITY is STEPS per second of the period, and
	 * PCTCPU is the CPU total as a percentage of totalTime. SUM, MAX, FIRST and SPL columns are
	 * left as they are.
	 */
	void postProcessMetrics(Hashtable ht_TransTable)
	{
		Enumeration keys = null;
		String key = null;
		Hashtable ht_OneRec = null;
		String colName = null;
		Double val = null;
		Double steps = null;
		keys = ht_TransTable.keys();
		Integer colType = null;
		while (keys.hasMoreElements())
		{
			key = (String)keys.nextElement();
			ht_OneRec = (Hashtable)ht_TransTable.get(key);

			steps = (Double)ht_OneRec.get("STEPS");
			// Read before the loop turns CPUTI into an average, so PCTCPU uses the summed CPU
			// time.
			Double cpuTotal = (Double)ht_OneRec.get("CPUTI");

			for (int i = 0; i < transColsList.size(); i++)
			{
				colType = (Integer)transColTypesList.get(i);
				colName = (String)transColsList.get(i);

				if (colType.intValue() == AVERAGE)
				{
					if (steps != null && steps.doubleValue() > 0)
					{
						val = (Double)ht_OneRec.get(colName);
						if (val.doubleValue() != NaDbl.doubleValue())
						{
							// For example, a RESPTI sum of 12.0 over 8 steps becomes 1.5.
							ht_OneRec.put(colName, new Double(roundDouble(val.doubleValue()
									/ steps.doubleValue(), 2)));

						}
						else
						{
							if (!colName.equals("STEPRESPTIME"))
								printOut("Got negative count for colName " + colName + " for key "
										+ key + " !");
							ht_OneRec.put(colName, NaDbl);
						}
					}
					else
					{
						// Without a positive STEPS, every AVERAGE column becomes the NaDbl marker.
						printOut("ERROR : Got null or negative count " + steps + " for colName "
								+ colName + " for key " + key + " !");
						ht_OneRec.put(colName, NaDbl);

					}
				}

			}

			Double numSteps = ((Double)ht_OneRec.get("STEPS"));
			Double activity;

			if (numSteps != null)
			{
				printOut("STEPS DEBUG : Final post processing : key " + key
						+ ", Number Steps = " + numSteps.doubleValue());

				// For example, 600 steps in a 300000 ms period give 600 / 300 = 2.0 per second.
				activity = new Double(roundDouble(numSteps.doubleValue()
						/ (((double)measurePeriod) / 1000.0d), 2));
			}
			else
			{
				activity = NaDbl;
			}

			ht_OneRec.put("ACTIVITY", activity);

			Double pctCpu;
			val = cpuTotal;

			if (val != null)
			{
				// For example, 30 CPU seconds against a totalTime of 1200 give 2.5 percent.
				pctCpu = new Double(roundDouble((val.doubleValue() * 100) / totalTime, 2));
			}
			else
			{
				pctCpu = NaDbl;
			}

			ht_OneRec.put("PCTCPU", pctCpu);
		}
	}

	/**
	 * Returns the raw text of each stepColsList column for one step, in list order.
	 */
	private ArrayList getStepList(JCO.Structure result)
	{
		ArrayList stepValsList = new ArrayList();
		String columnName = null;
		for (int m = 0; m < stepColsList.size(); m++)
		{
			columnName = (String)stepColsList.get(m);
			stepValsList.add(result.getString(columnName));
		}
		return stepValsList;
	}

	/**
	 * Adds to a numeric field. A non-negative amount creates a missing field, adds to a
	 * non-negative value, or replaces a negative one such as the -5 marker. An amount of exactly
	 * -5 only creates a missing field; any other negative amount is logged and ignored. Results
	 * are rounded to two places: -5 plus 2.5 gives 2.5, and 1.25 plus 2.5 gives 3.75.
	 */
	void incrementField(Hashtable valuesTbl, String fieldName, double valToBeAdded)
	{
		Double val = (Double)valuesTbl.get(fieldName);
		double valToPut = 0;
		if (valToBeAdded >= 0)
		{
			if (val == null)
			{
				valToPut = valToBeAdded;
			}
			else if (val >= 0)
			{
				valToPut = val + valToBeAdded;
			}
			else
				// current value is negative, so only the new value is kept
				valToPut = valToBeAdded;

			valToPut = roundDouble(valToPut, 2);
			valuesTbl.put(fieldName, new Double(valToPut));
		}
		else if (valToBeAdded == -5)
		{
			// if current val is null, set it to val to be added
			if (val == null)
			{
				valToPut = roundDouble(valToBeAdded, 2);
				valuesTbl.put(fieldName, new Double(valToPut));
			}
		}
		else
		{
			printOut("ERROR !!!! TRYING TO INCREMENT WITH NEGATIVE VAL NOT -5. fieldName = "
					+ fieldName + ", Val = " + valToBeAdded + " tbl = " + valuesTbl);
		}
	}

	/**
	 * Same rules for a maximum. A non-negative value is stored when the field is missing, negative
	 * or smaller; -5 only fills a missing field; other negatives are logged. Only a changed value
	 * is rounded and written, so 3.0 against a stored 4.5 leaves 4.5.
	 */
	void maximizeField(Hashtable valuesTbl, String fieldName, double valToBeMaximized)
	{
		Double val = (Double)valuesTbl.get(fieldName);
		double valToPut = 0;
		boolean modifyFlag = false;
		if (valToBeMaximized >= 0)
		{
			if (val == null)
			{
				valToPut = valToBeMaximized;
				modifyFlag = true;
			}
			else if (val >= 0)
			{
				if (valToBeMaximized > val)
				{
					valToPut = valToBeMaximized;
					modifyFlag = true;
				}
			}
			else
			// current value is negative
			{
				valToPut = valToBeMaximized;
				modifyFlag = true;
			}
		}
		else if (valToBeMaximized == -5)
		{
			if (val == null)
			{
				valToPut = valToBeMaximized;
				modifyFlag = true;
			}
		}
		else
		{
			printOut("ERROR !!!! TRYING TO MAXIMIZE WITH NEGATIVE VAL NOT -5. fieldName = "
					+ fieldName + ", Val = " + valToBeMaximized + " tbl = " + valuesTbl);
		}

		if (modifyFlag)
		{
			valToPut = roundDouble(valToPut, 2);
			valuesTbl.put(fieldName, new Double(valToPut));
		}
	}

	/**
	 * Returns the DD list named ddListType for an account from this server's users table. Returns
	 * null when the table, the account entry or the list is missing or empty. The list returned is
	 * the stored one itself, not a copy.
	 */
	public ArrayList getUserDDLists(String account, String ddListType)
	{
		synchronized (thisServer)
		{
			Hashtable ht_UsersTbl = null;
			Hashtable ht_RecTbl = null;
			ArrayList ddList = null;
			ht_UsersTbl = (Hashtable)ht_users.get(thisServer);
			if (ht_UsersTbl != null && ht_UsersTbl.size() > 0)
			{
				ht_RecTbl = (Hashtable)ht_UsersTbl.get(account);
				if (ht_RecTbl != null && ht_RecTbl.size() > 0)
				{
					ddList = (ArrayList)ht_RecTbl.get(ddListType);
					if (ddList == null)
					{
						printOut("getUserDDLists : No ddList found for user " + account
								+ " and ddField " + ddListType);
						return null;
					}
					else return ddList;
				}
				else
				{
					printOut("getUserDDLists userTbl is empty for user " + account
							+ " and ddField " + ddListType);
					return null;
				}
			}
			else
			{
				printOut("getUserDDLists usersTbl is empty. Processing user " + account
						+ " and ddField " + ddListType);
				return null;
			}
		}
	}

	/**
	 * Same lookup in the transactions table, keyed by the transaction-code description used by
	 * addMetrics and addStepDDInfo.
	 */
	public ArrayList getTransDDLists(String tCode, String ddListType)
	{
		synchronized (thisServer)
		{
			Hashtable ht_TransTbl = null;
			Hashtable ht_RecTbl = null;
			ArrayList ddList = null;
			ht_TransTbl = (Hashtable)ht_transactions.get(thisServer);
			if (ht_TransTbl != null && ht_TransTbl.size() > 0)
			{
				ht_RecTbl = (Hashtable)ht_TransTbl.get(tCode);
				if (ht_RecTbl != null && ht_RecTbl.size() > 0)
				{
					ddList = (ArrayList)ht_RecTbl.get(ddListType);
					if (ddList == null)
					{
						printOut("getTransDDLists : No ddList found for tCode " + tCode
								+ " and ddField " + ddListType);
						return null;
					}
					else return ddList;
				}
				else
				{
					printOut("getTransDDLists : tranTbl is empty for tCode " + tCode
							+ " and ddField " + ddListType);
					return null;
				}
			}
			else
			{
				printOut("getTransDDLists:  transTbl is empty. Processing tCode " + tCode
						+ " and ddField " + ddListType);
				return null;
			}
		}
	}

	/**
	 * Same lookup in the task table, keyed by task-type name. Task entries built from the template
	 * are never empty, so for them only a missing list yields null.
	 */
	public ArrayList getTaskTypeDDLists(String taskName, String ddListType)
	{
		synchronized (thisServer)
		{
			Hashtable ht_TaskTbl = null;
			Hashtable ht_RecTbl = null;
			ArrayList ddList = null;
			ht_TaskTbl = (Hashtable)ht_tasks.get(thisServer);
			System.out.println("ht_tasks   JCo2    values  :" + ht_tasks);
			if (ht_TaskTbl != null && ht_TaskTbl.size() > 0)
			{
				ht_RecTbl = (Hashtable)ht_TaskTbl.get(taskName);
				if (ht_RecTbl != null && ht_RecTbl.size() > 0)
				{
					ddList = (ArrayList)ht_RecTbl.get(ddListType);
					if (ddList == null)
					{
						printOut("getTaskTypeDDList1s : No ddList found for taskType " + taskName
								+ " and ddField " + ddListType);
						return null;
					}
					else return ddList;
				}
				else
				{
					printOut("getTaskTypeDDList1s : taskTbl is empty for taskType " + taskName
							+ " and ddField " + ddListType);
					return null;
				}
			}
			else
			{
				printOut("getTaskTypeDDList1s:  tasksTbl is empty. Processing taskType "
						+ taskName + " and ddField " + ddListType);
				return null;
			}
		}
	}

	/**
	 * Same lookup as getUserDDLists, with different log text.
	 */
	public ArrayList getDDLists(String account, String ddListType)
	{
		synchronized (thisServer)
		{
			Hashtable ht_UsersTbl = null;
			Hashtable ht_RecTbl = null;
			ArrayList ddList = null;
			ht_UsersTbl = (Hashtable)ht_users.get(thisServer);
			if (ht_UsersTbl != null && ht_UsersTbl.size() > 0)
			{
				ht_RecTbl = (Hashtable)ht_UsersTbl.get(account);
				if (ht_RecTbl != null && ht_RecTbl.size() > 0)
				{
					ddList = (ArrayList)ht_RecTbl.get(ddListType);
					if (ddList == null)
					{
						printOut("getUserDD : No ddList found for user " + account
								+ " and ddField " + ddListType);
						return null;
					}
					else return ddList;
				}
				else
				{
					printOut("getUserDD userTbl is empty for user " + account + " and ddField "
							+ ddListType);
					return null;
				}
			}
			else
			{
				printOut("getUserDD usersTbl is empty. Processing user " + account
						+ " and ddField " + ddListType);
				return null;
			}
		}
	}

	/**
	 * Prints the final measures of each entry in one result table, one block per key.
	 */
	void printMeasForEntity(Hashtable ht_tbl, String type)
	{
		printOut("Printing measures for all " + type);
		Enumeration enumerWPs = null;
		String account;
		Hashtable ht_WP = null;
		enumerWPs = ht_tbl.keys();
		while (enumerWPs.hasMoreElements())
		{
			account = (String)enumerWPs.nextElement();
			printOut("printing measures for " + account);
			ht_WP = (Hashtable)ht_tbl.get(account);
			printOneTbl(ht_WP);
		}
	}

	/**
	 * Prints the finalMetricsList measures of one entry, numbered from 1; missing measures show as
	 * null.
	 */
	void printOneTbl(Hashtable ht_WP)
	{
		String metric = null;
		for (int i = 0; i < finalMetricsList.size(); i++)
		{
			metric = (String)finalMetricsList.get(i);
			printOut((i + 1) + ".) " + metric + " = " + ht_WP.get(metric));
		}
	}

	/**
	 * Caches the display text for a tcode under TCodeMapSync: the tcode, a dash and its
	 * description (so ABC becomes ABC - Demo), or the tcode alone when no description is found.
	 */
	public void updateTCodeDesc(String tCode)
	{
		synchronized (TCodeMapSync)
		{
			String tCodeDesc = lookupTCodeDesc(tCode);

			if (tCodeDesc == null) tCodeDesc = tCode;
			else tCodeDesc = tCode + " - " + tCodeDesc;
			ht_TCodeMap.put(tCode, tCodeDesc);
		}
	}

	/**
	 * Reads the description from table TSTCT, column TTEXT, for language E and the given tcode.
	 * Returns the first column of the first row, or null when there is no row.
	 */
	String lookupTCodeDesc(String tCode)
	{
		String tCodeDesc = null;
		ArrayList conditionsList = new ArrayList();
		// quotes in the code are doubled so they stay inside the literal
		String escapedTCode = (tCode == null) ? null : tCode.replace("'", "''");
		// A tcode O'K yields the condition TCODE = 'O''K'.
		conditionsList.add("SPRSL = 'E' AND TCODE = '" + escapedTCode + "'");
		ArrayList result = getTblData("TSTCT", "TTEXT", conditionsList);

		if (result.size() == 0) return null;
		tCodeDesc = (String)((ArrayList)result.get(0)).get(0);
		printOut("Looked up description for Tcode " + tCode + " to be '" + tCodeDesc + "'");
		return tCodeDesc;
	}

	// if we dont have the code in our cache, then look up sap table
	String descOfTCode(String tCode)
	{
		// updateTCodeDesc always stores an entry, even the bare tcode when no description exists.
		if (getTCodeDesc(tCode) == null) updateTCodeDesc(tCode);

		return getTCodeDesc(tCode);
	}

	/**
	 * Test driver that runs three collection rounds 15 s apart and prints the measures and DD
	 * lists of each entity type.
	 */
	public static void main(String[] args)
	{
		for (int i = 0; i < args.length; i++)
		{
			// The argument after -password is replaced by its decrypted form before the
			// constructor reads args, so -password must not be the last argument.
			if (args[i].equalsIgnoreCase("-password"))
			{
				args[i + 1] = EgCrypt.decrypt(args[i + 1]);
				break;
			}
		}
		long then = System.currentTimeMillis();
		AsAbapSessJco2Base sap = new AsAbapSessJco2Base(args);
		int delay = 15000;

		for (int i = 0; i < 3; i++)
		{
			// Passing the current epoch time as the gap makes collectDataFromSAP cap the window to
			// measurePeriod. This direct call records no time in ht_lastTime, so getData decides
			// on its own whether to collect again.
			boolean collectData = sap.collectDataFromSAP(System.currentTimeMillis());
			sap.printOut("Collect Data from SAP = " + collectData);

			Hashtable ht_users = sap.getData("USERS");
			sap.printOut("User measures");
			sap.printMeasForEntity(ht_users, "users");
			Hashtable ht_trans = sap.getData("TRANSACTIONS");
			sap.printOut("transaction measures");
			sap.printMeasForEntity(ht_trans, "transactions");
			Hashtable ht_tasks = sap.getData("TASKS");
			sap.printOut("task type measures");
			sap.printMeasForEntity(ht_tasks, "Tasks");

			sap.printOut("DD:");

			sap.printOut("User DD:");
			sap.printOut("*****************************************************");
			Enumeration accountIDs_ddTest;

			accountIDs_ddTest = ht_users.keys();

			while (accountIDs_ddTest.hasMoreElements())
			{
				String accountID = (String)accountIDs_ddTest.nextElement();
				sap.printOut("DD for user : " + accountID);
				sap.printOut("Response Time:");
				sap.printOut(sap.getUserDDLists(accountID, "RESPTI_DD") + "");
				sap.printOut("Memory :");
				sap.printOut(sap.getUserDDLists(accountID, "MEMORY_DD") + "");
				sap.printOut("DB Request Time:");
				sap.printOut(sap.getUserDDLists(accountID, "DBREQTIME_DD") + "");
				sap.printOut("Maximum step response Time:");
				sap.printOut(sap.getUserDDLists(accountID, "STEP_RESPTI_DD") + "");
				sap.printOut("New Trans DD:");
				sap.printOut(sap.getUserDDLists(accountID, "NEW_TRANS_DD") + "");
				sap.printOut("------------------------------------------------------");
			}

			sap.printOut("*****************************************************");
			sap.printOut("Trans DD:");
			Enumeration transIDs_ddTest = ht_trans.keys();
			while (transIDs_ddTest.hasMoreElements())
			{
				String transID = (String)transIDs_ddTest.nextElement();
				sap.printOut("DD for Tcode : " + transID);
				sap.printOut("Response Time:");
				sap.printOut(sap.getTransDDLists(transID, "RESPTI_DD") + "");
				sap.printOut("Memory :");
				sap.printOut(sap.getTransDDLists(transID, "MEMORY_DD") + "");
				sap.printOut("DB Request Time:");
				sap.printOut(sap.getTransDDLists(transID, "DBREQTIME_DD") + "");
				sap.printOut("Maximum step response Time:");
				sap.printOut(sap.getTransDDLists(transID, "STEP_RESPTI_DD") + "");
				sap.printOut("New Trans DD:");
				sap.printOut(sap.getUserDDLists(transID, "NEW_TRANS_DD") + "");
				sap.printOut("------------------------------------------------------");
			}

			sap.printOut("*****************************************************");
			sap.printOut("Task Types DD:");
			Enumeration tasksIDs_ddTest = ht_tasks.keys();
			while (tasksIDs_ddTest.hasMoreElements())
			{
				String taskID = (String)tasksIDs_ddTest.nextElement();
				sap.printOut("DD for Task type : " + taskID);
				sap.printOut("Response Time:");
				sap.printOut(sap.getTaskTypeDDLists(taskID, "RESPTI_DD") + "");
				sap.printOut("Memory :");
				sap.printOut(sap.getTaskTypeDDLists(taskID, "MEMORY_DD") + "");
				sap.printOut("DB Request Time:");
				sap.printOut(sap.getTaskTypeDDLists(taskID, "DBREQTIME_DD") + "");
				sap.printOut("Maximum step response Time:");
				sap.printOut(sap.getTaskTypeDDLists(taskID, "STEP_RESPTI_DD") + "");
				sap.printOut("New Trans DD:");
				sap.printOut(sap.getUserDDLists(taskID, "NEW_TRANS_DD") + "");
				sap.printOut("------------------------------------------------------");
			}
			sap.printOut("INFO : Total executing time in ms = "
					+ (System.currentTimeMillis() - then));
			try
			{
				Thread.sleep(delay);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}

	}

}
