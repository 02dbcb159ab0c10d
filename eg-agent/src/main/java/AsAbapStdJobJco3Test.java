/*
 * Monitors a fixed set of standard background jobs, plus an optional set named by the user, on one
 * instance, and produces four measures per job together with detailed-diagnosis text. The
 * constructor reads the parameters and sets the standard and custom flags. Each poll, through
 * computeMeasures or the main loop via debugComputeMeasures, seeds default measures, builds lists
 * of WHERE-condition lines for each job group and passes each list to
 * populatedJobwiseQueryResults. That method reads TBTCO rows through getTblData, drops scheduled
 * records, groups and sorts the rest per job, and fetches job log lines over XBP. It writes
 * measures into measureHashtable and diagnosis strings into statusDDHashtable and
 * prevStatusDDHashtable, and debugComputeMeasures then merges computed and default measures into
 * jCo3MeasureHashtable.
 */
import com.eg.EgCrypt;
import com.eg.EgTesterInfo;
import com.eg.EgLangInfo;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Relies on the base class for parameters, table reads, function execution, XMI logon and session
 * handling; all fields here are per instance except fieldNamesList, fieldSep and lock.
 */
public class AsAbapStdJobJco3Test extends AsAbapTblJco3Base {

	// XMI and XBP related stuff
	boolean loggedOnToXBP = false;

	/**
	 * Maps a job name to its four default measures; it is filled by createDefaultMeasuresForJobs
	 * and never cleared, so names added in earlier polls stay and are still reported.
	 */
	private Hashtable AllJobsHashtable = new Hashtable();

	/**
	 * Holds the result of the last poll when measures are kept: a trimmed job name mapped to
	 * [present status, previous status, run time, start delay]. It is replaced with a new table at
	 * the start of each poll.
	 */
	protected Hashtable jCo3MeasureHashtable = new Hashtable();

	// Field names, indices and names arraylist //

	public static final int JOBNAME = 0;
	public static final int JOBCOUNT = 1;
	public static final int SDLSTRTDT = 2;
	public static final int SDLSTRTTM = 3;
	public static final int STRTDATE = 4;
	public static final int STRTTIME = 5;
	public static final int ENDDATE = 6;
	public static final int ENDTIME = 7;
	public static final int STATUS = 8;
	public static final int JOBCLASS = 9;
	public static final int INTREPORT = 10;
	public static final int WPNUMBER = 11;

	/**
	 * The order must match the index constants above, because getFieldsCSV builds the column list
	 * from it and rows are read at those indices; its size, 12, is also the index of the column
	 * that calculateTimeInMillsecond appends.
	 */
	public static final ArrayList fieldNamesList = new ArrayList();

	/**
	 * Upper bound on job log rows read per job in getLogLines; the constructor overwrites it from
	 * MaxLogLines and falls back to 3.
	 */
	public int maxLogLines = 5;

	// create hourly, daily, weekly and monthly arraylists which holds the
	// separate set of jobs//
	private ArrayList customJobArrayList = new ArrayList();
	/**
	 * Each of these lists holds the lines of one query condition for getTblData and is rebuilt
	 * each poll by addJobNamesToArrayList.
	 */
	private ArrayList dailyJobArrayList = new ArrayList();
	private ArrayList hourlyJobArrayList = new ArrayList();
	private ArrayList weeklyJobArrayList = new ArrayList();
	private ArrayList monthlyJobArrayList = new ArrayList();
	/**
	 * Job names parsed from the userJobs parameter, or null when that parameter is empty, blank or
	 * none.
	 */
	private ArrayList userDefinedJobArrayList = new ArrayList();
	/**
	 * Largest time value given in userJobs; addCustomJobNameToArrayList derives its look-back
	 * value from it.
	 */
	private double cuttOffValue = 1;

	/**
	 * Maps a job name to a one-element list holding the diagnosis string of its newest record;
	 * prevStatusDDHashtable does the same for the second newest. Neither is cleared per poll, only
	 * by freeTest.
	 */
	public Hashtable statusDDHashtable = new Hashtable();
	public Hashtable prevStatusDDHashtable = new Hashtable();
	/**
	 * Measures computed from query results in the current poll, keyed by the job name exactly as
	 * it appears in the rows.
	 */
	private Hashtable measureHashtable = new Hashtable();

	// separator used between the detailed diagnosis fields
	private static String fieldSep;
	/**
	 * Shared monitor for the one-time load of fieldSep; fieldSep starts empty so the constructor
	 * can tell that it has not been loaded yet.
	 */
	private static String lock;

	/**
	 * Set when userJobs is given; debugComputeMeasures clears it if the parsed name list turns out
	 * empty.
	 */
	private boolean customJobFlag = false;
	/**
	 * Set unless standardJobMonitor is empty, blank, none or no.
	 */
	private boolean stdJobFlag = false;

	/**
	 * Instance name placed in the REAXSERVER condition of every query; it is refreshed at each
	 * poll.
	 */
	String strInstName;

	static {
		fieldNamesList.add("JOBNAME");
		fieldNamesList.add("JOBCOUNT");
		fieldNamesList.add("SDLSTRTDT");
		fieldNamesList.add("SDLSTRTTM");
		fieldNamesList.add("STRTDATE");
		fieldNamesList.add("STRTTIME");
		fieldNamesList.add("ENDDATE");
		fieldNamesList.add("ENDTIME");
		fieldNamesList.add("STATUS");
		fieldNamesList.add("JOBCLASS");
		fieldNamesList.add("INTREPORT");
		fieldNamesList.add("WPNUMBER");
		// Stays empty until the first constructor run loads the separator from EgTesterInfo.
		fieldSep = new String("");
		lock = new String("x");
	}

	// //////////////////////////////////////////////////////////////
	// Constructor
	// //////////////////////////////////////////////////////////////
	/**
	 * Constructor - Get parameter values and call super class constructor
	 */
	public AsAbapStdJobJco3Test(String argArray[]) {
		super(argArray);
		strInstName = "";
		strInstName = getInstanceName();
		// this is compulsary
		setMeasureCount(4);

		getValueForParam("HighDelayCutoff_Secs");

		String maxLines = getValueForParam("MaxLogLines");

		maxLogLines = 3;
		try {
			// parseInt throws on a null or non-numeric value, so a missing MaxLogLines also ends
			// at 3.
			maxLogLines = Integer.parseInt(maxLines);
		} catch (Exception e) {
			printOut("Exception while parsing MaxLogLines parameter " + maxLines + " : " + e.toString());
		    logToErrorFile("WARNING",
				thisServer + " " + entity,
				"Exception while parsing MaxLogLines parameter " + maxLines + " : " + e.toString());

		    maxLogLines = 3;
		}

		Object ctrModMon = null;

		String jobNameStr = getValueForParam("userJobs");
		

		// Empty, blank or none turns custom monitoring off; otherwise the value is parsed, e.g.
		// 'JOB_A:10,JOB_B:30' gives names [JOB_A, JOB_B] and cut-off 30.
		if (jobNameStr == null || jobNameStr.trim().length() == 0 || jobNameStr.equalsIgnoreCase("none")) {
			jobNameStr = "";
			userDefinedJobArrayList = null;
			customJobFlag = false;
		} else {
			ArrayList jobsWithCutoffList = splitJobsNamesAndTimeValue(jobNameStr);

			// Index 0 is the name list and index 1 the largest time value, as built by
			// splitJobsNamesAndTimeValue.
			userDefinedJobArrayList = (ArrayList) jobsWithCutoffList.get(0);
			cuttOffValue = ((Double) jobsWithCutoffList.get(1)).doubleValue();

			customJobFlag = true;
			printOut(" DEBUG  : userDefinedJobArrayList   :" + userDefinedJobArrayList);
			printOut(" DEBUG  : cuttOffValue  :" + cuttOffValue);
		}
		
		Object minss = null;

		String hasStdJobMonitor = getValueForParam("standardJobMonitor");
		if (hasStdJobMonitor == null || hasStdJobMonitor.trim().length() == 0
		        || hasStdJobMonitor.equalsIgnoreCase("none") || hasStdJobMonitor.equalsIgnoreCase("no")) {
			stdJobFlag = false;
		} else {
			stdJobFlag = true;
		}

		// With nothing to monitor, the test is marked as a dynamic info test.
		if (!customJobFlag && !stdJobFlag) {
			this.isDynamicInfoTest = true;
		}

		// Double-checked load: the outer check skips the lock once the separator is set, and the
		// inner check keeps two threads from both loading it.
		if (fieldSep.length() == 0) {
			synchronized (lock) {
				if (fieldSep.length() == 0) {
					EgTesterInfo testerInfo = new EgTesterInfo("agent");
					fieldSep = testerInfo.getDDSeparator1();
				}
			}
		}
	}

	// ////////////////////////////////////////////////////
	// Compute Measures to evaluate MpTest status
	// ////////////////////////////////////////////////////

	/**
	 * Queries the standard and the custom jobs and builds the list of 4
	 * measures for each job. If <i>keepMeasures</i> is true, the measures are
	 * stored in jCo3MeasureHashtable.
	 */
	void debugComputeMeasures(Hashtable measureTable, boolean keepMeasures) {

		// Fresh tables each poll keep measures from an earlier poll from being reported again,
		// except through the defaults held in AllJobsHashtable.
		strInstName = "";
		strInstName = getInstanceName();
		measureHashtable = new Hashtable();
		jCo3MeasureHashtable = new Hashtable();
		
		Object ctrMod = null;

		// The lookup only checks that destName resolves; on failure the poll ends early and leaves
		// jCo3MeasureHashtable empty.
		try {
			JCoDestinationManager.getDestination(destName);
		} catch (Exception e) {
			printOut("ERROR : Exception while getting destination with name " + destName + " : " + e.toString());
		    logToErrorFile("ERROR",
			    thisServer + " " + entity,
			    "Exception while getting destination with name " + destName + " : " + e.toString());

		    return;
		}
		printOut("DEBUG : Got destination " + destName);

		// Defaults are seeded before querying so that a monitored job with no returned records
		// still gets a measure list.
		createDefaultMeasuresForJobs();

		// The four groups are queried one after another; each call opens and closes its own
		// session and context.
		if (stdJobFlag) {
			addJobNamesToArrayList();
			// here call populatedJobwiseQueryResults() function 4 times for
			// hourly ,daily ,weekly and monthly joblist
			printOut("Querying hourly jobs: ");
			populatedJobwiseQueryResults(hourlyJobArrayList);
			printOut("Querying daily jobs: ");
			populatedJobwiseQueryResults(dailyJobArrayList);
			printOut("Querying weekly jobs: ");
			populatedJobwiseQueryResults(weeklyJobArrayList);
			printOut("Querying monthly jobs: ");
			populatedJobwiseQueryResults(monthlyJobArrayList);
		}

		// Conditions are built first, and the query runs only when at least one custom name was
		// parsed; otherwise custom monitoring is turned off for later polls too.
		if (customJobFlag) {
			addCustomJobNameToArrayList();
			if (userDefinedJobArrayList != null
					&& !userDefinedJobArrayList.isEmpty()
					&& userDefinedJobArrayList.size() > 0) {
				printOut("Querying custom jobs: ");
				populatedJobwiseQueryResults(customJobArrayList);
			} else {
				customJobFlag = false;
			}
		}

		// Only names in AllJobsHashtable are reported: a job with records gets its computed four
		// values, while a job with none keeps [-5.0, -5.0, -5.0, -5.0].
		Enumeration iterator = AllJobsHashtable.keys();
		System.out.println("allJobsHashtable value  :" + AllJobsHashtable);
		System.out.println("measureHashtable  value  :" + measureHashtable);
		while (iterator.hasMoreElements()) {
			// Keys are trimmed before the lookup, so a computed list is found only when
			// measureHashtable holds the same trimmed name.
			String realJobName = ((String) iterator.nextElement()).trim();

			ArrayList measureList = null;
			Object ctr4Mod = null;

			// use the computed measures of the job, else its default measures
			if (measureHashtable.containsKey(realJobName)) {
				measureList = (ArrayList) measureHashtable.get(realJobName);
			} else {
				measureList = (ArrayList) AllJobsHashtable.get(realJobName);
			}

			// main passes false here, so the command-line loop only prints results.
			if (keepMeasures) {
				jCo3MeasureHashtable.put(realJobName, measureList);
			}
			System.out.println("Info :" + realJobName + "   measureList  :" + measureList);
		}
		printOut(" DEBUG  : statusDDHashtable   :" + statusDDHashtable);
		printOut(" DEBUG  : prevStatusDDHashtable   :" + prevStatusDDHashtable);
	}

	// //////////////////////////////////////////////////////////
	// getMeasureHashtable () return measures hashtable created for all jobs //
	// //////////////////////////////////////////////////////////

	protected Hashtable getMeasureHashtable() {
		// Returns the table itself, as filled by the last computeMeasures call.
		return jCo3MeasureHashtable;
	}

	// /////////////////////////////////////////////////////////
	// Logon to XBP
	// /////////////////////////////////////////////////////////

	boolean logonToXBP() {

		// Logs on once and reuses that logon until logoffFromXBP or the reset at the start of
		// populatedJobwiseQueryResults; a failed logon leaves the flag false, so the next call
		// tries again.
		if (!loggedOnToXBP && logonToXMI("XBP", "2.0") == false) {
			return false;
		}
		printOut("DEEP DEBUG : Logged onto XBP");
		loggedOnToXBP = true;
		return true;
	}

	// /////////////////////////////////////////////////////////
	// Logout from XBP
	// /////////////////////////////////////////////////////////

	void logoffFromXBP() {
		// The flag is cleared even when no logon was done, so the next logonToXBP call logs on
		// again.
		if (loggedOnToXBP) {
			logoffFromXMI();
		}
		loggedOnToXBP = false;
	}

	// ////////////////////////////////////////////////////////////////////
	// Get Log from the system for the given job ID. We don't need to parse
	// ////////////////////////////////////////////////////////////////////

	public String getLogLines(String jobName, String jobCount) {

		// Returns null when logon fails, the function is not found or its execution throws; the
		// callers in this class replace null with '-'.
		if (logonToXBP() == false) {
			return null;
		}

		JCoFunction jCoFunction = getFunction("BAPI_XBP_JOB_JOBLOG_READ");

		if (jCoFunction == null) {
			return null;
		}

		// The job is identified by its name plus its job count, since one name has many runs.
		jCoFunction.getImportParameterList().setValue("JOBNAME", jobName);
		jCoFunction.getImportParameterList().setValue("JOBCOUNT", jobCount);
		jCoFunction.getImportParameterList().setValue("EXTERNAL_USER_NAME",
				thisServer);

		// Execute function on the server
		try {
			executeFunction(jCoFunction, true);
		} catch (Exception ee) {
			printOut("ERROR : Exception while executing log reader BAPI : "
					+ ee.toString());
		    logToErrorFile("ERROR",
			    thisServer + " " + entity,
			    "ERROR : Exception while executing log reader BAPI : " + ee.toString());
		    return null;

		}

		// read at most maxLogLines lines of the job log
		StringBuffer sBuff = new StringBuffer();
		// Rows are read from the first one, and each becomes 'ENTERDATE_ENTERTIME : TEXT' on its
		// own line; the loop stops at maxLogLines even if more rows exist.
		JCoTable jobProtocol = jCoFunction.getTableParameterList().getTable(
				"JOB_PROTOCOL");
		Object ctr5Mod = null;
		for (int i = 0; i < jobProtocol.getNumRows() && i < maxLogLines; i++) {
			sBuff.append(jobProtocol.getString("ENTERDATE") + "_"
					+ jobProtocol.getString("ENTERTIME") + " : "
					+ jobProtocol.getString("TEXT") + "\n");
			jobProtocol.nextRow();
		}

		printOut("DEEP DEBUG : Got log lines : " + sBuff.toString());

		// let's replace all "\n" occurrences with spaces
		String logLines = sBuff.toString();
		// The lines are rejoined with a leading space each and blank ones dropped, e.g. rows
		// 'd1_t1 : start' and 'd2_t2 : end' become ' d1_t1 : start d2_t2 : end'. With no rows the
		// result is an empty string, not '-'.
		StringBuffer newStrBuffer = new StringBuffer();
		if (logLines == null) {
			logLines = "-";
		} else {
			StringTokenizer tokenizer = new StringTokenizer(logLines, "\n");
			while (tokenizer.hasMoreTokens()) {
				String tok = tokenizer.nextToken();
				if (tok == null || tok.trim().length() <= 0
						|| tok.equalsIgnoreCase("")) {
					continue;
				}
				newStrBuffer.append(" " + tok);
			}
		}
		if (logLines.equalsIgnoreCase("-") == false) {
			logLines = newStrBuffer.toString();
		}
		return logLines;
	}

	// ///////////////////////////////////////////////////////////////////////
	// query the jobs and compute the measures and detailed diagnosis per job
	// ///////////////////////////////////////////////////////////////////////

	void populatedJobwiseQueryResults(ArrayList queryJobList) {

		// Now connect and get data for the above query
		loggedOnToXBP = false;
		ArrayList jobWiseDataLists = new ArrayList();

		// Reads the 12 columns from TBTCO with the given condition lines; a null result ends the
		// call before any session or context is started.
		jobWiseDataLists = getTblData("TBTCO", getFieldsCSV(), queryJobList);

		if (jobWiseDataLists == null) {
			printOut("Error : jobWiseDataLists is null");
			return;
		}

		// A new session id is set for each call; the context begun here is ended by the End
		// Context call below, and endSession runs on both the failure path and the normal path.
		setSessID();

		try {
			runThread(new ContextManager(sessID, destName, 1), "Begin Context");
		} catch (Exception e) {
			printOut("ERROR : Exception while Beginning context : "
					+ e.toString());
			logToErrorFile("ERROR",
					thisServer + " " + entity,
					"ERROR : Exception while Beginning context : " + e.toString());

			endSession();
			return;
		}

		// n is 12, the index of the scheduled-start column appended to every row, and it is passed
		// to addToSortedList as a column index.
		int n = fieldNamesList.size();

		ArrayList rowList = null;
		String intReport, jobClass, wpNumber;
		intReport = jobClass = wpNumber = "";

		String jbWise = null;

		ArrayList jobsArrayLists;

		printOut("Got " + jobWiseDataLists.size() + " rows");
		printOut("jobWiseDataLists is " + jobWiseDataLists.toString());

		// group the records by job name, skipping all scheduled records
		Hashtable jobNameHashTable = new Hashtable();

		// Each row gains the scheduled-start column and is then grouped under its untrimmed job
		// name; rows with status S are left out entirely, so a job with only scheduled records
		// gets no computed measures.
		for (int jBNmlp = 0; jBNmlp < jobWiseDataLists.size(); jBNmlp++) {
			// add extra column at end which contains the scheduled start time
			// in milliseconds
			rowList = calculateTimeInMillsecond((ArrayList) jobWiseDataLists
					.get(jBNmlp));

			// get job name from each record
			jbWise = (String) rowList.get(JOBNAME);

			String stts = ((String) rowList.get(STATUS)).trim();

			if (stts.equalsIgnoreCase("S")) {
				printOut("Skipping scheduled job for jobname " + jbWise);
				continue;
			}

			if (jobNameHashTable.containsKey(jbWise)) {
				jobsArrayLists = (ArrayList) jobNameHashTable.get(jbWise);

				if (jobsArrayLists == null || jobsArrayLists.isEmpty()
						|| jobsArrayLists.size() == 0) {
					printOut(" DEBUG  : jobsArrayLists  is empty");
					continue;
				}

				// have to add new job detail record .
				jobsArrayLists.add(rowList);
				// replace arraylist
				jobNameHashTable.put(jbWise, jobsArrayLists);
			} else {
				jobsArrayLists = new ArrayList();
				jobsArrayLists.add(rowList);
				// put new arraylist
				jobNameHashTable.put(jbWise, jobsArrayLists);
			}

		}// end of parsing work ;

		printOut(" DEBUG  : Job Name wise ArrayList :");

		Enumeration jobsIterator = jobNameHashTable.keys();
		// sort the records of each job
		Hashtable topLevelJobNameHashtable = new Hashtable();

		// Each group is rebuilt into a new list through addToSortedList, one row at a time, and
		// stored under the same job name.
		while (jobsIterator.hasMoreElements()) {
			String jobName_val = (String) jobsIterator.nextElement();
			jobsArrayLists = (ArrayList) jobNameHashTable.get(jobName_val);

			printOut(" DEBUG  : Job Name :" + jobName_val + "   Size   "
					+ jobsArrayLists.size());

			ArrayList secondSortedList = null;
			secondSortedList = new ArrayList();

			for (int ctrss = 0; ctrss < jobsArrayLists.size(); ctrss++) {
				addToSortedList(secondSortedList, n, (ArrayList) jobsArrayLists.get(ctrss));
			}
			topLevelJobNameHashtable.put(jobName_val, secondSortedList);
			printOut(" DEBUG  :  Top level arrayList values for key "
					+ jobName_val + " = " + secondSortedList);
		}// End While loop to put two level List.

		// START topLevelJobNameHashTable //

		Enumeration iterator = topLevelJobNameHashtable.keys();

		// For each job, statuses map through getStatusInDoubleValue, while start delay and run
		// time start at -5 and are set only from a finished (F) or cancelled (A) record.
		while (iterator.hasMoreElements()) {
			String jobName_val = (String) iterator.nextElement();
			ArrayList secondSortedList = (ArrayList) topLevelJobNameHashtable
					.get(jobName_val);

			boolean isFinish;
			isFinish = false;

			ArrayList measureList = new ArrayList();

			// the first record is the current one, the second the previous one
			ArrayList recordArrayList = (ArrayList) secondSortedList.get(0);
			String recordStatus = (String) recordArrayList.get(STATUS);
			double present_status = getStatusInDoubleValue(recordStatus);

			double start_delay = -5;
			double run_time = -5;
			double sprs_1 = 0;
			double sprs_2 = 0;
			double sprs_3 = 0;

			// start delay and run time are only known for finished or
			// cancelled jobs
			if (recordStatus.equalsIgnoreCase("F")
					|| recordStatus.equalsIgnoreCase("A")) {
				isFinish = true;
			}

			String jobName = (String) recordArrayList.get(JOBNAME);
			String jobCount = (String) recordArrayList.get(JOBCOUNT);
			String sdlStrtDt = (String) recordArrayList.get(SDLSTRTDT);
			String sdlStrtTm = (String) recordArrayList.get(SDLSTRTTM);
			String strtDt = (String) recordArrayList.get(STRTDATE);
			String strtTm = (String) recordArrayList.get(STRTTIME);
			String endDt = (String) recordArrayList.get(ENDDATE);
			String endTm = (String) recordArrayList.get(ENDTIME);
			jobClass = (String) recordArrayList.get(JOBCLASS);
			intReport = (String) recordArrayList.get(INTREPORT);
			wpNumber = (String) recordArrayList.get(WPNUMBER);

			// The start and end date and time are each derived from a combined 'date_time' value
			// for the diagnosis string.
			String switchedStrtDate = convertDateOnlyFormatEG(strtDt + "_"
					+ strtTm);
			String switchedStrtTime = convertTimeOnlyFormatEG(strtDt + "_"
					+ strtTm);
	
			String swictedEndDate = convertDateOnlyFormatEG(endDt + "_" + endTm);
			String switchedEndTime = convertTimeOnlyFormatEG(endDt + "_"
					+ endTm);

			// add 8 th cloum of job log.
			String logLines = getLogLines(jobName, jobCount);

			if (logLines == null) {
				logLines = "-";
			}

			if (isFinish == true) {

				double plnJobTime = timeStampToMillsecond(sdlStrtDt + "_"
						+ sdlStrtTm);
				double frcJobRunMillis = timeStampToMillsecond(strtDt + "_"
						+ strtTm);
				double endJobRunMillis = timeStampToMillsecond(endDt + "_"
						+ endTm);

				// Millisecond differences divided by 60000 give minutes, e.g. scheduled 10:00:00,
				// started 10:03:30 and ended 10:05:00 give a start delay of 210000/60000 = 3.5 and
				// a run time of 90000/60000 = 1.5; the delay keeps two decimals and the run time
				// three.
				start_delay = (frcJobRunMillis - plnJobTime) / (1000 * 60);

				start_delay = roundDouble(start_delay, 2);

				run_time = (endJobRunMillis - frcJobRunMillis) / (1000 * 60);
				run_time = roundDouble(run_time, 3);
											
			}

			// detailed diagnosis values of the current record

			String sttusVal = switchedStrtDate + fieldSep + switchedStrtTime
					+ fieldSep + swictedEndDate + fieldSep + switchedEndTime
					+ fieldSep + intReport + fieldSep + jobCount + fieldSep
					+ wpNumber + fieldSep + jobClass + fieldSep + logLines;
			
			// The string joins nine fields with fieldSep: start date, start time, end date, end
			// time, INTREPORT, job count, WPNUMBER, job class and log text. It replaces any
			// earlier entry for this job.
			ArrayList jobRecordArraList = new ArrayList();
			jobRecordArraList.add(sttusVal);
			statusDDHashtable.put(jobName_val, jobRecordArraList);
			// end dd values

			Object tsmwi = null;

			// Stays -5 when the job has only one non-scheduled record; prevStatusDDHashtable then
			// keeps whatever entry it held for this job before.
			double previous_status = -5;

			if (secondSortedList.size() > 1) {

				// The previous record overwrites the local fields, so from here on jobName,
				// jobCount and the dates refer to it.
				ArrayList previousRowList = (ArrayList) secondSortedList.get(1);
				recordStatus = (String) previousRowList.get(STATUS);

				previous_status = getStatusInDoubleValue(recordStatus);

				jobName = (String) previousRowList.get(JOBNAME);
				jobCount = (String) previousRowList.get(JOBCOUNT);
				sdlStrtDt = (String) previousRowList.get(SDLSTRTDT);
				sdlStrtTm = (String) previousRowList.get(SDLSTRTTM);
				strtDt = (String) previousRowList.get(STRTDATE);
				strtTm = (String) previousRowList.get(STRTTIME);
				endDt = (String) previousRowList.get(ENDDATE);
				endTm = (String) previousRowList.get(ENDTIME);
				jobClass = (String) previousRowList.get(JOBCLASS);
				intReport = (String) previousRowList.get(INTREPORT);
				wpNumber = (String) previousRowList.get(WPNUMBER);

				switchedStrtDate = convertDateOnlyFormatEG(strtDt + "_" + strtTm);
				switchedStrtTime = convertTimeOnlyFormatEG(strtDt + "_" + strtTm);
				swictedEndDate = convertDateOnlyFormatEG(endDt + "_" + endTm);
				switchedEndTime = convertTimeOnlyFormatEG(endDt + "_" + endTm);

				// add 8 th cloum of job log.
				logLines = getLogLines(jobName, jobCount);

				if (logLines == null) {
					logLines = "-";
				}

				// use the previous record for start delay and run time if the
				// current one has not ended yet
				if ((recordStatus.equalsIgnoreCase("F") || recordStatus
						.equalsIgnoreCase("A")) && isFinish == false) {

					// Reached only when the newest record has not ended but the previous one has,
					// e.g. newest R and previous F give status measures 4 and 5, with timings
					// taken from the previous run.
					double plnJobTime = timeStampToMillsecond(sdlStrtDt + "_"
							+ sdlStrtTm);
					double frcJobRunMillis = timeStampToMillsecond(strtDt + "_"
							+ strtTm);
					double endJobRunMillis = timeStampToMillsecond(endDt + "_"
							+ endTm);

					start_delay = (frcJobRunMillis - plnJobTime) / (1000 * 60);

					start_delay = roundDouble(start_delay, 2);

					run_time = (endJobRunMillis - frcJobRunMillis) / (1000 * 60);
					run_time = roundDouble(run_time, 3);
				}

				// detailed diagnosis values of the previous record
				ArrayList prevStatusArraList = new ArrayList();
				sttusVal = switchedStrtDate + fieldSep + switchedStrtTime
						+ fieldSep + swictedEndDate + fieldSep + switchedEndTime
						+ fieldSep + intReport + fieldSep + jobCount + fieldSep
						+ wpNumber + fieldSep + jobClass + fieldSep + logLines;

				prevStatusArraList.add(sttusVal);
				prevStatusDDHashtable.put(jobName_val, prevStatusArraList);

			}

			// The order of the four measures is present status, previous status, run time, start
			// delay; debugComputeMeasures passes this list on unchanged.
			measureList.add(new Double(present_status));
			measureList.add(new Double(previous_status));
			measureList.add(new Double(run_time));
			measureList.add(new Double(start_delay));

			printOut(" DEBUG  : Job Name  :" + jobName_val
					+ "  Measure ArrayList  :" + measureList);

			measureHashtable.put(jobName_val, measureList);

		}// end while loop for parsing each job arraylist .END topLevelJobNameHash

		// Logoff happens once after all jobs, and then the context and session opened above are
		// closed; an end-context failure is logged, but endSession still runs.
		logoffFromXBP();

		// Done. Now end the context

		try {
			runThread(new ContextManager(sessID, destName, 2), "End Context");
		} catch (Exception e) {
			printOut("ERROR : Exception while Ending context : " + e.toString());
			logToErrorFile("ERROR",
					thisServer + " " + entity,
					"ERROR : Exception while Ending context : " + e.toString());
		}

		endSession();

	}

	// //////////////////////////////////////////////////////////
	// append the scheduled start time in milliseconds to the row
	// //////////////////////////
	private ArrayList calculateTimeInMillsecond(ArrayList mRowList) {
		// Indices 2 and 3 are SDLSTRTDT and SDLSTRTTM; the row is changed in place and gains a
		// 13th element, the scheduled start as a Double.
		String tempDate = (String) mRowList.get(2);
		String tempTime = (String) mRowList.get(3);

		long timeInMillisec = timeStampToMillsecond(tempDate + "_" + tempTime);

		mRowList.add(new Double(timeInMillisec));
		return mRowList;

	}

	// /////////////////////////////////////////////
	// Comma separated list of the field names
	// /////////////////////////////

	String getFieldsCSV() {
		// Gives 'JOBNAME,JOBCOUNT,SDLSTRTDT,...,WPNUMBER' in the index order of the constants; the
		// first get needs fieldNamesList to be non-empty.
		StringBuffer fieldsBuff = new StringBuffer();

		fieldsBuff.append((String) fieldNamesList.get(0));
		for (int i = 1; i < fieldNamesList.size(); i++) {
			fieldsBuff.append(",").append((String) fieldNamesList.get(i));
		}
		return fieldsBuff.toString();
	}

	// ////////////////////////////////////////////
	// Build the query conditions for the standard jobs
	// ////////////////////////////////////////////
	private void addJobNamesToArrayList() {

		// Each group gets its own look-back value, and only the date at index 2 of the returned
		// list is used in these conditions. A null result returns at once, so this group and every
		// later one keep the conditions from the previous poll, or empty lists on the first.
		ArrayList endStartDatesList;

		// for hourly job
		printOut(" DEBUG  : Hourly  : ");

		// 150 minutes in milliseconds, 9,000,000, is passed to the one-argument overload; the
		// later groups use the two-argument overload with true.
		long hourlyCutoff = 150L * 60 * 1000;

		endStartDatesList = getEndAndStartTimestamps(hourlyCutoff);
		if (endStartDatesList == null) {
			printOut(" WARNING  :   endStartDatesList  is null test returned ");
			return;
		}

		String new_sys_date = (String) endStartDatesList.get(2);// System date
																// at positon 2
		String new_sys_time = (String) endStartDatesList.get(3);// System time
																// at positon 3

		hourlyJobArrayList = new ArrayList();
		// The lines are joined into one condition, e.g. REAXSERVER = 'inst' AND SDLSTRTDT GE
		// 'date' AND JOBNAME IN (...); names here must match those seeded in
		// createDefaultMeasuresForJobs for their results to be reported.
		hourlyJobArrayList.add("REAXSERVER = '" + strInstName + "'  AND ");
		hourlyJobArrayList.add("SDLSTRTDT GE '" + new_sys_date + "' AND  ");

		hourlyJobArrayList.add("JOBNAME  IN  ( 'SAP_COLLECTOR_FOR_PERFMONITOR',");
		hourlyJobArrayList.add("'SAP_COLLECTOR_FOR_NONE_R3_STAT',");
		hourlyJobArrayList.add("'SAP_CCMS_MONI_BATCH_DP',");
		hourlyJobArrayList.add("'SAP_CHECK_ACTIVE_JOBS') ");

		printOut("hourlyJobArrayList = " + hourlyJobArrayList.toString());

		// for daily job			
		printOut(" DEBUG  : Daily  : ");

		// 60 is used for the daily group, while weekly uses 17 * 24 = 408 and monthly 77 * 24 =
		// 1848, all with the flag true.
		long dailyHoursCutoff = 60L;

		endStartDatesList = getEndAndStartTimestamps(dailyHoursCutoff, true);
		if (endStartDatesList == null) {
			return;
		}

		new_sys_date = (String) endStartDatesList.get(2);// System date at
														// positon 2
		new_sys_time = (String) endStartDatesList.get(3);// System time at
														// positon 3

		dailyJobArrayList = new ArrayList();

		dailyJobArrayList.add("REAXSERVER = '" + strInstName + "'  AND ");
		dailyJobArrayList.add("SDLSTRTDT GE '" + new_sys_date + "'  AND  ");

		dailyJobArrayList.add("JOBNAME IN ('SAP_REORG_JOBS',");
		dailyJobArrayList.add("'SAP_REORG_SPOOL',");
		dailyJobArrayList.add("'SAP_REORG_BATCHINPUT',");
		dailyJobArrayList.add("'SAP_REORG_ABAPDUMPS',");
		dailyJobArrayList.add("'SAP_COLLECTOR_FOR_JOBSTATISTIC',");
		dailyJobArrayList.add("'SAP_SPOOL_CONSISTENCY_CHECK')  ");

		printOut("dailyJobArrayList = " + dailyJobArrayList.toString());
			
		printOut(" DEBUG  : Weekly  : ");

		// for weekly do the same thing
		long weeklyHoursCutoff = 17 * 24L;

		endStartDatesList = getEndAndStartTimestamps(weeklyHoursCutoff, true);
		if (endStartDatesList == null) {
			return;
		}		
		new_sys_date = (String) endStartDatesList.get(2);// System date at
														// positon 2
		new_sys_time = (String) endStartDatesList.get(3);// System time at
														// positon 3

		weeklyJobArrayList = new ArrayList();

		weeklyJobArrayList.add("REAXSERVER = '" + strInstName + "'  AND ");
		weeklyJobArrayList.add("SDLSTRTDT GE '" + new_sys_date + "' AND ");

		weeklyJobArrayList.add("JOBNAME IN ('SAP_REORG_XMILOG',");
		weeklyJobArrayList.add("'SAP_REORG_ORPHANED_JOBLOGS',");
		weeklyJobArrayList.add("'SAP_DELETE_ORPHANED_IVARIS',");
		weeklyJobArrayList.add("'SAP_REORG_ORPHANED_TEMSE_FILES')  ");

		printOut("weeklyJobArrayList = " + weeklyJobArrayList.toString());
				

		// for monthly do the same thing

		printOut(" DEBUG  : Monthly : ");

		long monthlyHoursCutoff = 77 * 24L;

		endStartDatesList = getEndAndStartTimestamps(monthlyHoursCutoff, true);
		if (endStartDatesList == null) {
			return;
		}

		new_sys_date = (String) endStartDatesList.get(2);// System date at
														// positon 2
		new_sys_time = (String) endStartDatesList.get(3);// System time at
														// positon 3

		monthlyJobArrayList = new ArrayList();

		monthlyJobArrayList.add("REAXSERVER = '" + strInstName + "'  AND ");
		monthlyJobArrayList.add("SDLSTRTDT GE '" + new_sys_date + "' AND ");

		monthlyJobArrayList.add("JOBNAME IN ('SAP_REORG_JOBSTATISTIC',");
		monthlyJobArrayList.add("'SAP_REORG_PRIPARAMS')");

		printOut("monthlyJobArrayList = " + monthlyJobArrayList.toString());
				

	}// End of addJobNamesToArrayList();

	/**
	 * Runs a poll that keeps its measures, so that getMeasureHashtable can return them afterwards.
	 */
	public void computeMeasures(Hashtable measureTable) {
		debugComputeMeasures(measureTable, true);
	}

	// ////////////////////////////////////////////////////////////////////
	// Main method for command line debug
	// ///////////////////////////////////////////////////////////////////

	public static void main(String argArray[]) {

		// Let's decrypt the password
		for (int i = 0; i < argArray.length; i++) {
			// Replaces the value after -password with its EgCrypt.decrypt result before the
			// arguments reach the constructor; only the first occurrence is handled.
			if (argArray[i].equalsIgnoreCase("-password")) {
				argArray[i + 1] = EgCrypt.decrypt(argArray[i + 1]);
				break;
			}
		}

		AsAbapStdJobJco3Test localTrans = new AsAbapStdJobJco3Test(
				argArray);

		// Polls every 5 seconds until the process stops, printing measures without keeping them;
		// an interrupt during sleep is ignored.
		while (true) {
			localTrans.printOut("Comp Meas : ");
			localTrans.debugComputeMeasures(new Hashtable(), false);

			try {
				Thread.sleep(5000);
			} catch (Exception ex) {
			}
		}// End While
	}

	// ///////////////////////////
	// // Possible values for status			//////////////////////////////////////////
	// P- Planned S-Scheduled Y- Ready R - Active F- Finished A- Cancilled //

	private double getStatusInDoubleValue(String stausVal) {
		// Maps the status letters, ignoring case, to 1 through 6 in the order listed above; any
		// other value, including one with spaces around it, gives 0 and a message.
		double measJobStatus = 0;
		if (stausVal.equalsIgnoreCase("P")) {

			measJobStatus = 1;
		} else if (stausVal.equalsIgnoreCase("S")) {
			measJobStatus = 2;
		} else if (stausVal.equalsIgnoreCase("Y")) {
			measJobStatus = 3;
		} else if (stausVal.equalsIgnoreCase("R")) {
			measJobStatus = 4;
		} else if (stausVal.equalsIgnoreCase("F")) {
			measJobStatus = 5;
		} else if (stausVal.equalsIgnoreCase("A")) {
			measJobStatus = 6;
		}

		if (measJobStatus == 0) {
			printOut("Could not map job status! status is 0");
		}
		return measJobStatus;
	}

	// ////////////////////////////////////////////////
	// Build the query conditions for the user defined jobs
	// ////////////////////////////////////////////////

	private void addCustomJobNameToArrayList() {

		// The look-back is about two and a half times the cut-off, with each part truncated to a
		// whole number first: a cut-off of 10 gives 20 + 5 = 25, 3 gives 6 + 1 = 7, and 2.7 gives
		// 4 + 1 = 5.
		ArrayList endStartDatesList;

		long latestReportingTime = (long) cuttOffValue * 2 + (long) cuttOffValue / 2;

		endStartDatesList = getEndAndStartTimestamps(latestReportingTime, true);

		if (endStartDatesList == null) {
			printOut(" DEBUG  : For custom jobs endStartDatesList  is null test returned ");
			return;
		}
		String new_sys_date = (String) endStartDatesList.get(2);// System
																// date at
																// positon 2
		String new_sys_time = (String) endStartDatesList.get(3);// System
																// time at
																// positon 3
		printOut(" DEBUG  : For custom jobs  Sys Back date   :" + new_sys_date);
		printOut(" DEBUG  : For custom jobs  Sys back time \t:" + new_sys_time);

		if (userDefinedJobArrayList != null
				&& !userDefinedJobArrayList.isEmpty()
				&& userDefinedJobArrayList.size() > 0) {

			customJobArrayList = new ArrayList();

			// Unlike the standard groups, this condition uses both the date and the time: it
			// matches records scheduled after the back date, or on it at or after the back time.
			customJobArrayList.add("REAXSERVER = '" + strInstName + "'  AND ");
			customJobArrayList.add("( SDLSTRTDT GT '" + new_sys_date
					+ "' OR ( SDLSTRTDT EQ '" + new_sys_date + "' ");
			customJobArrayList.add("AND SDLSTRTTM GE '" + new_sys_time + "' ) ) AND  ");

			String jobNameVal = null;
			int ArrayListSize = userDefinedJobArrayList.size();
			if (ArrayListSize > 0) {
				customJobArrayList.add(" JOBNAME  IN  ( ");
			}
			int kmp = 0;

			// Every name but the last ends with a comma and the last closes the list, e.g. [A, B,
			// C] gives 'A' , 'B' , 'C'); with one name the loop is skipped and kmp stays 0.
			for (kmp = 0; kmp < ArrayListSize - 1; kmp++) {
				jobNameVal = (String) userDefinedJobArrayList.get(kmp);
				customJobArrayList.add(" '" + jobNameVal + "' ,");
			}
			// add last element first time array size is one .
			jobNameVal = (String) userDefinedJobArrayList.get(kmp);
			customJobArrayList.add(" '" + jobNameVal + "')");

		}
	}

		
	/**
	 * Drops the diagnosis tables so the next poll starts them empty; the measure tables are not
	 * touched.
	 */
	public void freeTest() {

		statusDDHashtable = new Hashtable();
		prevStatusDDHashtable = new Hashtable();
	}

	/**
	 * One default list of four -5 values is shared by every key, so it must not be changed in
	 * place. The standard names are the 16 queried in addJobNamesToArrayList, and the custom names
	 * come from userDefinedJobArrayList.
	 */
	void createDefaultMeasuresForJobs() {
		// create array list of 4 default measures and put it in hashtable
		// for each job to be monitored

		ArrayList tempArray = new ArrayList();

		tempArray.add(new Double(-5));
		tempArray.add(new Double(-5));
		tempArray.add(new Double(-5));
		tempArray.add(new Double(-5));

		if (stdJobFlag) {

			AllJobsHashtable.put("SAP_COLLECTOR_FOR_PERFMONITOR", tempArray);
			AllJobsHashtable.put("SAP_COLLECTOR_FOR_NONE_R3_STAT", tempArray);
			AllJobsHashtable.put("SAP_CCMS_MONI_BATCH_DP", tempArray);
			AllJobsHashtable.put("SAP_CHECK_ACTIVE_JOBS", tempArray);

			AllJobsHashtable.put("SAP_REORG_JOBS", tempArray);
			AllJobsHashtable.put("SAP_REORG_SPOOL", tempArray);
			AllJobsHashtable.put("SAP_REORG_BATCHINPUT", tempArray);
			AllJobsHashtable.put("SAP_REORG_ABAPDUMPS", tempArray);
			AllJobsHashtable.put("SAP_COLLECTOR_FOR_JOBSTATISTIC", tempArray);
			AllJobsHashtable.put("SAP_SPOOL_CONSISTENCY_CHECK", tempArray);

			AllJobsHashtable.put("SAP_REORG_XMILOG", tempArray);
			AllJobsHashtable
					.put("SAP_REORG_ORPHANED_JOBLOGS", tempArray);
			AllJobsHashtable
					.put("SAP_DELETE_ORPHANED_IVARIS", tempArray);
			AllJobsHashtable.put("SAP_REORG_ORPHANED_TEMSE_FILES",
					tempArray);

			AllJobsHashtable.put("SAP_REORG_JOBSTATISTIC", tempArray);
			AllJobsHashtable.put("SAP_REORG_PRIPARAMS", tempArray);
		}// end stand job filter .

		// A true customJobFlag means userDefinedJobArrayList is not null, because the constructor
		// sets both in the same branch.
		if (customJobFlag) {
			int ArrayListSize = userDefinedJobArrayList.size();
			if (ArrayListSize > 0) {
				for (int ms = 0; ms < ArrayListSize; ms++) {
					String mkey = (String) userDefinedJobArrayList.get(ms);
					AllJobsHashtable.put(mkey, tempArray);
				}

			}
		}
	}

	// ////////////////////////////////////////////////////////////
	// this method return ArrayList conatining
	// the list of jobnames and the maximum cut off value
	// ////////////////////////////////////////////////////////////

	private ArrayList splitJobsNamesAndTimeValue(String jobsAndTime) {

		// Splits on commas, and each non-blank entry with a colon is split at its last colon into
		// a trimmed name and a value, so 'A:B:5' gives name 'A:B' and value 5. Entries without a
		// colon are dropped, and a value that getDoubleValue reports as -5 counts as 0.
		ArrayList jobsTimeArrayList = new ArrayList();
		StringTokenizer stringTok = new StringTokenizer(jobsAndTime, ",");

		ArrayList arrayHelper = new ArrayList();

		ArrayList jobsOnlyArrayList = new ArrayList();
		ArrayList timeOnlyArrayList = new ArrayList();
		double cut_off_mX = 1;

		while (stringTok.hasMoreTokens()) {
			arrayHelper.add(stringTok.nextToken());
		}

		int ArrayListSize = arrayHelper.size();
		for (int tks = 0; tks < ArrayListSize; tks++) {
			String currentPair = (String) arrayHelper.get(tks);

			if (currentPair == null || currentPair.trim().length() <= 0) {
				continue;
			}

			printOut("DEBUG     :   jobsAndTime  :" + currentPair);
			int colonPos = currentPair.lastIndexOf(":");
			if (colonPos > -1) {
				String onlyJobName = "";
				double onValue = 1;
				String onlyTimeValue = "";
				onlyJobName = currentPair.substring(0, currentPair
						.lastIndexOf(":"));

				onlyTimeValue = currentPair
						.substring(currentPair.lastIndexOf(":") + 1);

				jobsOnlyArrayList.add(onlyJobName.trim());
				onValue = EgLangInfo.getDoubleValue(onlyTimeValue);
								
				if (onValue == -5) {
					onValue = 0;
				}
				timeOnlyArrayList.add(new Double(onValue));
			}// End main If
		}// End Loop

		// The cut-off is the largest value among the entries, e.g. 10 and 30 give 30; with no
		// valid entry it stays 1.
		if (timeOnlyArrayList.size() > 0) {
			cut_off_mX = ((Double) Collections.max(timeOnlyArrayList))
					.doubleValue();
		}

		System.out.println("jobsOnlyArrayList: " + jobsOnlyArrayList);
		System.out.println("timeOnlyArrayList:  " + timeOnlyArrayList);

		// Index 0 holds the names and index 1 the cut-off, matching how the constructor reads
		// them.
		jobsTimeArrayList.add(jobsOnlyArrayList);

		jobsTimeArrayList.add(new Double(cut_off_mX));

		return jobsTimeArrayList;
	}

}
