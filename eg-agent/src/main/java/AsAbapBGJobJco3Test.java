/*
 * Polls the background-job table TBTCO over a JCo destination and turns its rows into per-class
 * job counts plus detail lines for aborted, long-running and very delayed jobs.
 * debugComputeMeasures clears the per-poll tables, checks that the destination exists, then runs
 * two passes. The timed pass covers finished and aborted jobs that ended since the previous poll,
 * reading job logs through an XMI logon for aborted ones. The non-timed pass covers running and
 * ready jobs. Every count goes through incrementTbls, which updates both the class table and the
 * "ALL" totals. Each descriptor's values are then laid out in measureNamesList order in
 * jCo3MeasureHashtable. fromDate and fromTime outlive a poll, so each timed query starts where the
 * previous one ended.
 */
import com.eg.EgCrypt;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class AsAbapBGJobJco3Test extends AsAbapTblJco3Base
{
	boolean createdContext = false;

	/**
	 * Maps each descriptor ("Class A", "Class B", "Class C", "ALL") to a list of eight Doubles in
	 * measureNamesList order; it is rebuilt on every debugComputeMeasures call and handed out by
	 * getMeasureHashtable.
	 */
	protected Hashtable jCo3MeasureHashtable = new Hashtable();
	
	/**
	 * Positions of the columns inside each row returned by getTblData; they hold only because
	 * getFieldsCSV requests the columns in fieldNamesList order, so row.get(STATUS) is the
	 * twelfth-based "STATUS" column.
	 */
	public static final int JOBNAME = 0;
	public static final int JOBCOUNT = 1;
	public static final int SDLSTRTDT = 2;
	public static final int SDLSTRTTM = 3;
	public static final int SDLUNAME = 4;
	public static final int RELUNAME = 5;
	public static final int STRTDATE = 6;
	public static final int STRTTIME = 7;
	public static final int ENDDATE = 8;
	public static final int ENDTIME = 9;
	public static final int PERIODIC = 10;
	public static final int EMERGMODE = 11;
	public static final int STATUS = 12;
	public static final int NEWFLAG = 13;
	public static final int JOBCLASS = 14; //class can be 'A','B' or 'C'
	public static final int PRIORITY = 15;
	public static final int REAXSERVER = 16;
	public static final int INTREPORT = 17;

	/**
	 * Column order for the TBTCO query; adding or moving a name here shifts every index constant
	 * above, which must be changed in step.
	 */
	public static final ArrayList fieldNamesList = new ArrayList();
	
	static
	{
		fieldNamesList.add("JOBNAME");
		fieldNamesList.add("JOBCOUNT");
		fieldNamesList.add("SDLSTRTDT");
		fieldNamesList.add("SDLSTRTTM");
		fieldNamesList.add("SDLUNAME");
		fieldNamesList.add("RELUNAME");
		fieldNamesList.add("STRTDATE");
		fieldNamesList.add("STRTTIME");
		fieldNamesList.add("ENDDATE");
		fieldNamesList.add("ENDTIME");
		fieldNamesList.add("PERIODIC");
		fieldNamesList.add("EMERGMODE");
		fieldNamesList.add("STATUS");
		fieldNamesList.add("NEWFLAG");
		fieldNamesList.add("JOBCLASS");
		fieldNamesList.add("PRIORITY");
		fieldNamesList.add("REAXSERVER");
		fieldNamesList.add("INTREPORT");
	}

	/**
	 * Order of the values in every descriptor list; its size (eight) is passed to setMeasureCount.
	 */
	public static final ArrayList measureNamesList = new ArrayList();

	static
	{
		measureNamesList.add("ACTIVE");
		measureNamesList.add("READY");
		measureNamesList.add("LONGRUNNING");	// running for more than a certain cutoff
		measureNamesList.add("NEW");
		measureNamesList.add("NEWVERYDELAYED");	// started > cutoff secs from its schedule time
		measureNamesList.add("ABORTED");
		measureNamesList.add("AVGDELAY");
		measureNamesList.add("FINISHED");
	}

	/**
	 * One zero per measure, used for a class with no rows; it must keep the same count as
	 * measureNamesList, and the same shared list object is put into every such slot.
	 */
	public static final ArrayList dummyMeasList = new ArrayList();

	static
	{
		dummyMeasList.add(new Double(0.0D));
		dummyMeasList.add(new Double(0.0D));
		dummyMeasList.add(new Double(0.0D));
		dummyMeasList.add(new Double(0.0D));
		dummyMeasList.add(new Double(0.0D));
		dummyMeasList.add(new Double(0.0D));
		dummyMeasList.add(new Double(0.0D));
		dummyMeasList.add(new Double(0.0D));
	}

	/**
	 * Descriptors that are always reported, even when no row carries that class; the keys built as
	 * "Class " + JOBCLASS must match these strings, e.g. class 'B' gives "Class B".
	 */
	public static final ArrayList infoList = new ArrayList();

	static
	{
		infoList.add("Class A");		
		infoList.add("Class B");		
		infoList.add("Class C");		
	}

	/**
	 * Limits the timed query to finished (F) and aborted (A) jobs, which are counted once per
	 * window instead of as a standing state.
	 */
	public static final String timedWhereClause = "STATUS IN ('F','A') AND ";

	//	instance data members
	public Hashtable mainTbl = new Hashtable();

	/**
	 * Same totals summed over all classes; only incrementTbls writes counters here, and it becomes
	 * the "ALL" descriptor.
	 */
	public Hashtable allOnlyTbl = new Hashtable();

	/**
	 * "Class X" mapped to a list of detail lines for aborted jobs built by getCommonDD.
	 */
	public Hashtable abortedDDTbl = new Hashtable();
	
	/**
	 * "Class X" mapped to detail lines of running jobs whose age exceeds longRunningCutoff.
	 */
	public Hashtable longRunningDDTbl = new Hashtable();
	
	/**
	 * "Class X" mapped to detail lines of new jobs whose start lagged their schedule by at least
	 * highDelayCutoff; after post-processing each entry is a list of strings.
	 */
	public Hashtable newVeryDelayedDDTbl = new Hashtable();
	
	/**
	 * In hours; POSITIVE_INFINITY when the parameter cannot be parsed, so no job is counted as
	 * long running.
	 */
	public double longRunningCutoff;
	/**
	 * Held in milliseconds once the constructor has scaled the seconds parameter;
	 * POSITIVE_INFINITY disables the very-delayed count.
	 */
	public double highDelayCutoff;
	/**
	 * Upper bound on job-log rows read per aborted job; the constructor sets 3 whenever the
	 * parameter cannot be parsed.
	 */
	public int maxLogLines = 5;

	/**
	 * Start of the next timed query window; null until the first poll, after which it holds the
	 * previous window's end.
	 */
	String fromDate = null;
	String fromTime = null;

	String strInstName = "";

	/**
	 * Format produced by convertTimeStamp and parsed back in getCommonDD.
	 */
	public SimpleDateFormat eGSDF = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

	/** constructor */
	public AsAbapBGJobJco3Test(String[] args)
	{
		super(args);
		strInstName = getInstanceName();
		// Tells the base class how many values each descriptor carries, here eight.
		setMeasureCount(measureNamesList.size());
		
		//read params LongRunningCutoff
		String longRunningCutoffStr = getValueForParam("LongRunningCutoff(hrs)");
		// The default survives if parsing throws, e.g. a missing parameter makes
		// Double.parseDouble(null) throw NullPointerException.
		longRunningCutoff = Double.POSITIVE_INFINITY; // initialize to max value
		try
		{
			longRunningCutoff = Double.parseDouble(longRunningCutoffStr);
		}
		catch (Exception e)
		{
			printOut("Exception while parsing LongRunningCutoff(hrs) parameter " + longRunningCutoffStr + " : " + e.toString());
			logToErrorFile("WARNING", thisServer + " " + entity, "Exception while parsing LongRunningCutoff(hrs) parameter " + longRunningCutoffStr + " : " + e.toString());
			longRunningCutoff = Double.POSITIVE_INFINITY;
		}
		
		// read params highDelayCutoff(Secs)
		String highDelayCutoffStr = getValueForParam("HighDelayCutoff(Secs)");
		highDelayCutoff = Double.POSITIVE_INFINITY; // initialize to max value
		try
		{
			highDelayCutoff = Double.parseDouble(highDelayCutoffStr);
			// The parameter is in seconds and the delays it is compared with are in milliseconds,
			// e.g. "30" becomes 30000.
			highDelayCutoff *= 1000; // convert to ms
		}
		catch (Exception e)
		{
			printOut("Exception while parsing HighDelayCutoff(mins) parameter " + highDelayCutoffStr + " : " + e.toString());
			logToErrorFile("WARNING", thisServer + " " + entity, "Exception while parsing highDelayCutoff(mins) parameter " + highDelayCutoffStr + " : " + e.toString());
			highDelayCutoff = Double.POSITIVE_INFINITY;
		}
		
		String strMaxLogLines = getValueForParam("MaxLogLines");
		// A fallback of 3 is set before parsing so it holds whenever the parse throws.
		maxLogLines = 3;
		try
		{
			maxLogLines = Integer.parseInt(strMaxLogLines);
		}
		catch (Exception e)
		{
			printOut("Exception while parsing MaxLogLines parameter " + strMaxLogLines + " : " + e.toString());
			logToErrorFile("WARNING", thisServer + " " + entity, "Exception while parsing MaxLogLines parameter " + strMaxLogLines + " : " + e.toString());
			maxLogLines = 3;
		}
	}

	/**
	 * The measureTable argument is not read; results go into jCo3MeasureHashtable only when
	 * sendToReaX is true, otherwise they are just printed.
	 */
	void debugComputeMeasures(Hashtable measureTable, boolean sendToReaX)
	{
		strInstName = getInstanceName();
		// Fresh tables on each poll make every count cover this poll only; fromDate and fromTime
		// are deliberately not reset.
		jCo3MeasureHashtable = new Hashtable();

		mainTbl = new Hashtable();
		allOnlyTbl = new Hashtable();
		abortedDDTbl = new Hashtable();
		longRunningDDTbl = new Hashtable();
		newVeryDelayedDDTbl = new Hashtable();
		createdContext = false;

		try
		{
			// The returned destination is discarded; the call only probes that destName resolves,
			// and on failure the method returns with jCo3MeasureHashtable left empty.
			JCoDestinationManager.getDestination(destName);
		}
		catch (Exception e)
		{
			printOut("ERROR : Exception while getting destination with name " + destName + " : " + e.toString());
			logToErrorFile("ERROR", thisServer + " " + entity, "Exception while getting destination with name " + destName + " : " + e.toString());
			return;
		}

		printOut("DEBUG : Got destination " + destName);

		// The timed pass runs first, so the classes it creates in mainTbl are also visited by the
		// average-delay post-processing at the end of the non-timed pass.
		populateTimedQueryResults();

		populateNonTimedQueryResults();

		printOut("Post processing : ");

		Hashtable infoTable = null;
		ArrayList currMeasXReax = null;

		String info = null;

		Double valueDbl = null;

		for (int i = 0; i < infoList.size(); i++)
		{
			info = (String) infoList.get(i);
			printOut("Key = " + info);
			infoTable = (Hashtable) mainTbl.get(info);
			if (infoTable == null)
			{

				// A class absent from both queries gets the shared eight-zero list instead of a
				// Hashtable; this happens after both passes, so post-processing never meets a list
				// here.
				mainTbl.put(info, dummyMeasList);
				printOut("No measures found for " + info + ". Populating dummy values for this class");				
			    printOut("Adding measure for info " + info);
			    printOut(dummyMeasList.toString());
				
				if (sendToReaX)
				{
					jCo3MeasureHashtable.put(info, dummyMeasList);
				}
			}
			else
			{
				// Get counter values from infoTable and set the measures				
				currMeasXReax = new ArrayList();
				String key = null;
				for (int j = 0; j < measureNamesList.size(); j++)
				{
					key = (String) measureNamesList.get(j);
					// A counter that no row touched is filled with 0.0, so every descriptor list
					// has exactly eight entries.
					valueDbl = (Double) infoTable.get(key);
					if (valueDbl == null)
					{
						valueDbl = new Double(0.0D);
						infoTable.put(key, valueDbl);
					}

					currMeasXReax.add(valueDbl);
					valueDbl = null;
				}
			    printOut("Adding measure for info " + info);
			    printOut(currMeasXReax.toString());
				
				// set measure
				if (sendToReaX)
				{
					jCo3MeasureHashtable.put(info, currMeasXReax);
				}
			}
		}

		//Get All descriptor
		ArrayList allOnlyMeasXReax = new ArrayList();

		String key = null;
		Double allOnlyDbl = null;

		// Builds the "ALL" list from allOnlyTbl in the same measure order, with zeros for counters
		// never incremented.
		for (int i = 0; i < measureNamesList.size(); i++)
		{
			key = (String) measureNamesList.get(i);
			allOnlyDbl = (Double) allOnlyTbl.get(key);
			if (allOnlyDbl == null)
			{
				allOnlyDbl = new Double(0.0D);
				allOnlyTbl.put(key, allOnlyDbl);
			}

			allOnlyMeasXReax.add(allOnlyDbl);
			allOnlyDbl = null;
		}

		printOut("Adding measure for ALL descriptor : ");
		printOut(allOnlyMeasXReax.toString());

		if (sendToReaX)
		{
			jCo3MeasureHashtable.put("ALL", allOnlyMeasXReax);
		}

		printDD();

		return;
	}


	protected Hashtable getMeasureHashtable()
	{
		return jCo3MeasureHashtable;
	}

	/**
	 * Counts finished and aborted jobs that ended within [fromDate fromTime, current system time].
	 * It reads job logs for aborted jobs inside a session context bracketed by ContextManager
	 * modes 1 and 2.
	 */
	void populateTimedQueryResults()
	{
		printOut("Trying to get timed query results and populate measures");
		ArrayList whereClauseList = new ArrayList();
		ArrayList tblData = null;
		boolean canGetLogs = true;

		//get start time for our query
		if (fromDate == null && fromTime == null)
		{
			// On the first poll the window start is taken from elements 2 and 3 of
			// getEndAndStartTimestamps; if that list is null, nothing is counted and the window
			// stays unset for the next try.
			ArrayList startAndEndTimeList = getEndAndStartTimestamps();

			if (startAndEndTimeList == null)
			{
				return;
			}
			fromDate = (String) startAndEndTimeList.get(2);
			fromTime = (String) startAndEndTimeList.get(3);
		}
		
		ArrayList currentTimeArrayList = getSystemTimestamp();

		if (currentTimeArrayList == null)
		{
			printOut("currentTimeArrayList  is null ,test returned ");
			logToErrorFile("ERROR  :", reportingName + " : " + entity, " currentTimeArrayList  is null ,test returned ");
			return;
		}
		
		// Elements 0 and 1 of the system timestamp become the window end; the clauses below
		// compare date first and time only when dates are equal, and both bounds are inclusive.
		String toDate = (String) currentTimeArrayList.get(0);
		String toTime = (String) currentTimeArrayList.get(1);

		whereClauseList.add(timedWhereClause);
		whereClauseList.add(" REAXSERVER = '" + strInstName + "' AND ");
		whereClauseList.add(" ( ENDDATE < '" + toDate + "' OR ( ENDDATE = '" + toDate + "' AND ");
		whereClauseList.add(" ENDTIME <= '" + toTime + "' ) ) AND ");
		whereClauseList.add(" ( ENDDATE > '" + fromDate + "' OR ( ENDDATE = '" + fromDate + "' AND ");
		whereClauseList.add(" ENDTIME >= '" + fromTime + "' ) )");

		// The window is advanced here, before the query runs, so the next poll begins at this
		// poll's end time.
		fromDate = toDate;
		fromTime = toTime;

		printOut("populateTimedQueryResults : Where clause list " + whereClauseList.toString());

		tblData = getTblData("TBTCO", getFieldsCSV(), whereClauseList);
		printData(fieldNamesList, tblData);

		ArrayList currList = null;
		String jobName = null;
		String jobCount = null;
		Hashtable classTable = null;
		String status = null;
		ArrayList abortedList = null;
		String logLines = null;
		String className = null;

		// A session id is set and a context begun before the XMI logon; any failure from here on
		// ends the session.
		setSessID();
		try
		{
			ContextManager cm = new ContextManager(sessID, destName, 1);
			runThread(cm, "Begin Context");
		}
		catch (Exception e)
		{
			printOut("ERROR : Exception while Beginning context : " + e.toString());
			logToErrorFile("ERROR", thisServer + " " + entity, "ERROR : Exception while Beginning context : " + e.toString());
			endSession();
			return;
		}

		//LOGON to XMI
		if (!logonToXMI("XBP", "2.0"))
		{
			canGetLogs = false;
			logoffFromXMI();
		}

		printOut("Executed query : Got " + tblData.size() + " rows");
		for (int i = 0; i < tblData.size(); i++)
		{
			currList = (ArrayList) tblData.get(i);
			className = (String) currList.get(JOBCLASS);
			jobName = (String) currList.get(JOBNAME);
			jobCount = (String) currList.get(JOBCOUNT);

			// Class tables are created on first use with key "Class " + JOBCLASS.
			classTable = (Hashtable) mainTbl.get("Class " + className);
			if (classTable == null)
			{
				classTable = new Hashtable();
				mainTbl.put("Class " + className, classTable);
				printOut("Created entries for class 'Class " + className + "'");
			}

			status = (String) currList.get(STATUS);
			// Only F and A rows come back from the where clause; each F adds 1 to FINISHED, and
			// each A adds 1 to ABORTED in the class and in ALL.
			if (status.equalsIgnoreCase("F"))
			{
				//finished job -- finished
				incrementTbls(classTable, "FINISHED", 1.0D);
			}
			else if (status.equalsIgnoreCase("A"))
			{
				//aborted job --  aborted
				incrementTbls(classTable, "ABORTED", 1.0D);

				//Add to DD
				abortedList = (ArrayList) abortedDDTbl.get("Class " + className);
				if (abortedList == null)
				{
					abortedList = new ArrayList();
					abortedDDTbl.put("Class " + className, abortedList);
				}

				logLines = null;
				if (canGetLogs)
				{
					logLines = getLogLines(jobName, jobCount);
				}
				
				if (logLines == null)
				{
					logLines = "-";
				}


				//Add this line to aborted list
				abortedList.add(getCommonDD(currList, logLines, null, null));
			}
		} // end: for i

		//LOGOFF from XMI
		logoffFromXMI();

		try
		{
			// Mode 2 ends the context begun with mode 1; a failure is only logged, and endSession
			// still runs.
			ContextManager cm = new ContextManager(sessID, destName, 2);
			runThread(cm, "End Context");
		}
		catch (Exception e)
		{
			printOut("ERROR : Exception while Ending context : " + e.toString());
			logToErrorFile("ERROR", thisServer + " " + entity, "ERROR : Exception while Ending context : " + e.toString());
		}

		endSession();

	}

	/**
	 * Counts running (R) and ready (Y) jobs regardless of time. For running jobs it also finds
	 * long-running, new and very delayed ones. It then turns the AVGDELAY sum into an average per
	 * descriptor.
	 */
	void populateNonTimedQueryResults()
	{
		printOut("Trying to get non timed query results and populate measures");		
		
		ArrayList whereClauseList = new ArrayList();
		whereClauseList.add("STATUS IN ('R','Y')");
		whereClauseList.add(" AND REAXSERVER = '" + strInstName + "'");

		ArrayList tblData = getTblData("TBTCO", getFieldsCSV(), whereClauseList);
		printData(fieldNamesList, tblData);

		// The timestamps are the reference for job age; if they are missing, the method returns
		// before counting any rows or computing averages.
		ArrayList startAndEndTimeList = getEndAndStartTimestamps();

		if (startAndEndTimeList == null)
		{
			return;
		}

		ArrayList currList = null;
		Hashtable classTable = null;
		String key = null;
		ArrayList longList = null;
		ArrayList newListReax = null;
		String status = null;
		String startDate = null;
		String startTime = null;
		String className = null;
		ArrayList newArrList = null;
		long endStartMillis = 0;
		long actualStartMillis = 0;
		double diffHrs = 0.0;
		int interval = (int) measurePeriod / 60000; // mins

		printOut("Got " + tblData.size() + " rows");
		
		for (int i = 0; i < tblData.size(); i++)
		{
			currList = (ArrayList) tblData.get(i);

			className = (String) currList.get(JOBCLASS);

			//classname = Class A, B or C
			classTable = (Hashtable) mainTbl.get("Class " + className);
			if (classTable == null)
			{
				classTable = new Hashtable();
				mainTbl.put("Class " + className, classTable);
			}

			status = (String) currList.get(STATUS);

			startDate = (String) currList.get(STRTDATE);
			startTime = (String) currList.get(STRTTIME);

			if (status.equalsIgnoreCase("R"))
			{
				//active jobs --  active, jobs running longer than threshold,  new jobs
				incrementTbls(classTable, "ACTIVE", 1.0D);
				//Check for long running
				endStartMillis = getDateDiff(startAndEndTimeList, startDate, startTime);
				diffHrs = endStartMillis / (1000.0D * 3600.0D);

				if (diffHrs > longRunningCutoff)
				{
					printOut("DEBUG : Found long running job " + (String) currList.get(JOBNAME) + " and count " + (String) currList.get(JOBCOUNT));
					incrementTbls(classTable, "LONGRUNNING", 1.0D);
					//Add long running job to DD
					longList = (ArrayList) longRunningDDTbl.get("Class " + className);
					if (longList == null)
					{
						longList = new ArrayList();
						longRunningDDTbl.put("Class " + className, longList);
					}

					longList.add(getCommonDD(currList, "-", Double.toString(diffHrs), null));
				} // end: if diffHrs 

				//is new ?
				if (endStartMillis <= measurePeriod)
				{
					printOut("DEBUG : Found new job " + (String) currList.get(JOBNAME) + " and count " + (String) currList.get(JOBCOUNT));
					incrementTbls(classTable, "NEW", 1.0D);

					//is it newVeryDelayed -- by configurable cutoff?
					newArrList = new ArrayList();
					newArrList.add(startDate);
					newArrList.add(startTime);
					actualStartMillis = getDateDiff(newArrList, (String) currList.get(SDLSTRTDT), (String) currList.get(SDLSTRTTM));
					
					double delayInSecs = roundDouble(actualStartMillis / 1000.0, 2); // secs
					
					// Both sides are in milliseconds, e.g. a 45000 ms delay with a 30 s cutoff
					// (30000) counts as very delayed, and its detail line carries "45.0" seconds.
					if (actualStartMillis >= highDelayCutoff)
					{
						printOut("DEBUG : Found new DELAYED job " + (String) currList.get(JOBNAME) + " and count " + (String) currList.get(JOBCOUNT));
						incrementTbls(classTable, "NEWVERYDELAYED", 1.0D);
						
						newListReax = (ArrayList) newVeryDelayedDDTbl.get("Class " + className);
						if (newListReax == null)
						{
							newListReax = new ArrayList();
							newVeryDelayedDDTbl.put("Class " + className, newListReax);
						}

						String commonDD = getCommonDD(currList, "-", null,  Double.toString(delayInSecs));
						newListReax.add(commonDD);
						
						incrementTbls(classTable, "NEWDELAYED", 1.0D);
					} // end: if newVeryDelayed

					// AVGDELAY is a sum of start delays in milliseconds over new jobs until
					// post-processing divides it by the NEW count.
					incrementTbls(classTable, "AVGDELAY", actualStartMillis);

				} // end: if new

			}
			else if (status.equalsIgnoreCase("Y"))
			{
				incrementTbls(classTable, "READY", 1.0D);
			}

		} // end: for i

		//post-processing like delay is AvgDelay
		printOut("Post processing ... ");
		
		Double avgDelayDbl = null;
		Double numDelayedDbl = null;
		Double currValue = null;
		classTable = null;

		// Every value in mainTbl is still a Hashtable here, because dummy lists are added only
		// later in debugComputeMeasures.
		Enumeration allKeys = mainTbl.keys();

		while (allKeys.hasMoreElements())
		{
			key = (String) allKeys.nextElement();
			printOut("Post processing for descriptor " + key);			
			classTable = (Hashtable) mainTbl.get(key);

			avgDelayDbl = (Double) classTable.get("AVGDELAY");
			numDelayedDbl = (Double) classTable.get("NEW");

			printOut(key + " : Avg delay is " + avgDelayDbl + " and numDelayedDbl is " + numDelayedDbl);

			if (avgDelayDbl != null && numDelayedDbl != null && avgDelayDbl.doubleValue() != -5.0D && numDelayedDbl.doubleValue() != -5.0D)

			{
				// The result is an average delay in milliseconds, e.g. a sum of 90000 over 3 new
				// jobs gives 30000. No new jobs gives 0.0, and a class with no AVGDELAY or NEW
				// entry, such as one with only finished jobs, gets NaDbl.
				if (numDelayedDbl.doubleValue() == 0.0D)
				{
					currValue = new Double(0.0D);
				}
				else
				{
					currValue = new Double(avgDelayDbl.doubleValue() / numDelayedDbl.doubleValue());
				}
			}
			else
			{
				currValue = NaDbl;
			}

			// set Avg delay
			printOut("INFO : Average delay calculated for class " + key + " is " + currValue.toString());
			classTable.put("AVGDELAY", currValue);

			//convert newVeryDelayed DD list to DD strings
			ArrayList delayedDDRows = convDDList2DDStrings((ArrayList) newVeryDelayedDDTbl.get(key));			

			//replace new Delayed tbl with the dd-list
			newVeryDelayedDDTbl.put(key, delayedDDRows);			
			
		} //end: while keys

		//post-process "All"
		avgDelayDbl = (Double) allOnlyTbl.get("AVGDELAY");
		// "ALL" is averaged the same way from the cross-class totals.
		numDelayedDbl = (Double) allOnlyTbl.get("NEW");

		printOut("ALL : Avg delay is " + avgDelayDbl + " and numDelayedDbl is " + numDelayedDbl);

		if (avgDelayDbl != null && numDelayedDbl != null && avgDelayDbl.doubleValue() != -5.0D && numDelayedDbl.doubleValue() != -5.0D)

		{
			if (numDelayedDbl.doubleValue() == 0.0D)
			{
				currValue = new Double(0.0D);
			}
			else
			{
				currValue = new Double(avgDelayDbl.doubleValue() / numDelayedDbl.doubleValue());
			}
		}
		else
		{
			currValue = NaDbl;
		}

		// set Avg delay for ALL
		allOnlyTbl.put("AVGDELAY", currValue);
		printOut("INFO : Average delay calculated for class ALL is " + currValue.toString());

		return;
	}

	/**
	 * Flattens a detail list into strings: String elements pass through unchanged, ArrayList
	 * elements are joined with fieldSep, and null or empty rows are dropped; a null or empty input
	 * gives a new empty list.
	 */
	ArrayList convDDList2DDStrings(ArrayList ddList)
	{
		ArrayList currArrList = null;
		ArrayList delayedDDArrList = null;
		StringBuffer DDLineInBuf = null;		
	
		// add to delayed DD tbl
		ArrayList DDStrCollection = null;
		
		delayedDDArrList = ddList;
		DDStrCollection = new ArrayList();
	
		if (delayedDDArrList == null || delayedDDArrList.size() == 0) {
			return DDStrCollection ;
		}
		
		for (int k = 0; k < delayedDDArrList.size(); k++)
		{
			if (delayedDDArrList.get(k) instanceof String)
			{
				DDStrCollection.add(delayedDDArrList.get(k));
				continue;
			}
			currArrList = (ArrayList) delayedDDArrList.get(k);
			if (currArrList == null || currArrList.size() == 0)

			{
				continue;
			}
			DDLineInBuf = new StringBuffer();
			DDLineInBuf.append((String) currArrList.get(0));

			for (int l = 1; l < currArrList.size(); l++)
			{
				DDLineInBuf.append(fieldSep).append((String) currArrList.get(l));
			}
			DDStrCollection.add(DDLineInBuf.toString());
		}
		
		// The input list is emptied after copying; callers replace the map entry with the returned
		// list, so nothing refers to the emptied one.
		delayedDDArrList.clear();

		return DDStrCollection;
	}
	
	/**
	 * Builds one fieldSep-joined detail line with job name, count, report, two user names, and
	 * three "-"/timestamp pairs for scheduled, actual start and end. It then adds priority,
	 * periodic flag, emergency mode and logLines. It ends with run time in hours and start delay
	 * in seconds, each computed from the row when the argument is null.
	 */
	String getCommonDD(ArrayList currList, String logLines, String runTime, String delayInSec)
	{
		StringBuffer DDLineInBuf = new StringBuffer(); //buffer to hold DDLine
		
		String schedStartTimeStamp = null;
		String startTimeStamp = null;
		String endTimeStamp = null;
		
		Date startTime = null;
		Date schedTime = null;
		Date endTime = null;

		//common DD for all aborted, long running and newVeryDelayed jobs
		DDLineInBuf.append((String) currList.get(JOBNAME));
		DDLineInBuf.append(fieldSep).append((String) currList.get(JOBCOUNT));
		DDLineInBuf.append(fieldSep).append((String) currList.get(INTREPORT));
		DDLineInBuf.append(fieldSep).append((String) currList.get(SDLUNAME));
		DDLineInBuf.append(fieldSep).append((String) currList.get(RELUNAME));

		schedStartTimeStamp = (String) currList.get(SDLSTRTDT);
		startTimeStamp = (String) currList.get(SDLSTRTTM);
		// Date and time are joined with "_" to match the yyyyMMdd_HHmmss pattern convertTimeStamp
		// expects.
		schedStartTimeStamp = convertTimeStamp(schedStartTimeStamp + "_" + startTimeStamp);
		DDLineInBuf.append(fieldSep).append("-");
		DDLineInBuf.append(fieldSep).append(schedStartTimeStamp);

		try
		{
			schedTime = eGSDF.parse(schedStartTimeStamp);
		}
		catch (Exception e)
		{
			printOut("Error parsing scheduled start time " + schedStartTimeStamp + " : " + e.toString());
			logToErrorFile("ERROR", entity, "Error parsing scheduled start time " + schedStartTimeStamp + " : " + e.toString());
			schedTime = null;
		}

		startTimeStamp = (String) currList.get(STRTDATE);
		String stTime = (String) currList.get(STRTTIME);
		startTimeStamp = convertTimeStamp(startTimeStamp + "_" + stTime);
		DDLineInBuf.append(fieldSep).append("-");
		DDLineInBuf.append(fieldSep).append(startTimeStamp);

		endTimeStamp = (String) currList.get(ENDDATE);
		String endTimeStr = (String) currList.get(ENDTIME);
		endTimeStamp = convertTimeStamp(endTimeStamp + "_" + endTimeStr);
		DDLineInBuf.append(fieldSep).append("-");
		DDLineInBuf.append(fieldSep).append(endTimeStamp);
		DDLineInBuf.append(fieldSep).append((String) currList.get(PRIORITY));
		DDLineInBuf.append(fieldSep).append((String) currList.get(PERIODIC));
		DDLineInBuf.append(fieldSep).append((String) currList.get(EMERGMODE));
		DDLineInBuf.append(fieldSep).append(logLines);

		// Run time in hours from start to end, e.g. start 10:00:00 and end 11:30:00 give 1.5; if
		// either timestamp converted to "-", the parse fails and "-" is written.
		if (runTime == null)
		{
			try
			{
				startTime = eGSDF.parse(startTimeStamp);
			}
			catch (Exception e)
			{
				printOut("Error parsing start time " + startTimeStamp + " : " + e.toString());
				logToErrorFile("ERROR", entity, "Error parsing start time " + startTimeStamp + " : " + e.toString());
				startTime = null;
			}

			try
			{
				endTime = eGSDF.parse(endTimeStamp);
			}
			catch (Exception e)
			{
				printOut("Error parsing end time " + endTimeStamp + " : " + e.toString());
				logToErrorFile("ERROR", entity, "Error parsing end time " + endTimeStamp + " : " + e.toString());
				endTime = null;
			}

			String diffHrsStr = "-";
			if (startTime != null && endTime != null)
			{
				double diffHrs = (endTime.getTime() - startTime.getTime()) * 1.0 / (1000 * 3600.0);
				diffHrsStr = Double.toString(diffHrs);
			}

			DDLineInBuf.append(fieldSep).append(diffHrsStr);
		}
		else
		{
			DDLineInBuf.append(fieldSep).append(runTime);
		}

		// Start delay is actual start minus scheduled start, rounded to two decimals, e.g. 12.3456
		// s becomes 12.35; a row lacking either time gets "-".
		if (delayInSec == null)
		{
			String delayInSecStr = "-";

			try
			{
				startTime = eGSDF.parse(startTimeStamp);
			}
			catch (Exception e)
			{
				printOut("Error parsing start time " + startTimeStamp + " : " + e.toString());
				logToErrorFile("ERROR", entity, "Error parsing start time " + startTimeStamp + " : " + e.toString());
				startTime = null;
			}

			try
			{
				schedTime = eGSDF.parse(schedStartTimeStamp);
			}
			catch (Exception e)
			{
				printOut("Error parsing scheduled start time " + schedStartTimeStamp + " : " + e.toString());
				logToErrorFile("ERROR", entity, "Error parsing scheduled start time " + schedStartTimeStamp + " : " + e.toString());
				schedTime = null;
			}

			if (schedTime != null && startTime != null)
			{
				double diffSecs = (startTime.getTime() - schedTime.getTime()) * 1.0 / (1000);
				diffSecs = roundDouble(diffSecs, 2);
				delayInSecStr = Double.toString(diffSecs);
			}
			DDLineInBuf.append(fieldSep).append(delayInSecStr);
		}
		else
		{
			DDLineInBuf.append(fieldSep).append(delayInSec);
		}

		String DDLine = DDLineInBuf.toString();
		printOut("Created DD line " + DDLine);
		return DDLine;
	}

	/**
	 * Converts yyyyMMdd_HHmmss to MM/dd/yyyy HH:mm:ss, returning "-" when the input cannot be
	 * parsed.
	 */
	protected String convertTimeStamp(String timeStamp)
	{
		String theDate = "-";

		// Blank date and time arrive as "_", which trims to length 1, so unset timestamps become
		// "-" without a parse error.
		if (timeStamp.trim().length() < 2)
		{
			printOut("Warning : Could not convert timestamp '" + timeStamp + "'");
			return theDate;
		}

		SimpleDateFormat formatter1 = new SimpleDateFormat("yyyyMMdd_HHmmss");
		SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

		try
		{
			Date date = formatter1.parse(timeStamp);
			theDate = formatter.format(date);

		}
		catch (Exception e)
		{

			printOut(entity + " " + reportingName + "    Error  in convertTimeStamp()  :" + e.toString());
			logToErrorFile("Error  ", entity + " " + reportingName, "Error  in convertTimeStamp()  :" + e.toString());

		}
		return theDate;
	}

	/**
	 * Adds val to the counter named key in both the class table and allOnlyTbl, creating it with
	 * val on first use; a val of exactly -5.0 changes neither table.
	 */
	void incrementTbls(Hashtable classTable, String key, double val)
	{
		// don't increment if its invalid table is returned or we didnt find matches

		if (val == -5.0D)
		{
			return;
		}

		Double currVal = (Double) classTable.get(key);
		
		Double newVal = null;
		
		if (currVal == null)
		{
			newVal = new Double(val);	
		}
		else
		{
			newVal = new Double(currVal.doubleValue() + val);			
		}
		
		classTable.put(key, newVal);		
				
		currVal = (Double) allOnlyTbl.get(key);
		
		if (currVal == null)
		{
			newVal = new Double(val);	
		}
		else
		{
			newVal = new Double(currVal.doubleValue() + val);			
		}
		
		allOnlyTbl.put(key, newVal);
		
	}
	
	/**
	 * Joins fieldNamesList with commas, giving "JOBNAME,JOBCOUNT,...,INTREPORT" in index-constant
	 * order.
	 */
	String getFieldsCSV()
	{
		StringBuffer fields = new StringBuffer();

		fields.append((String) fieldNamesList.get(0));

		for (int i = 1; i < fieldNamesList.size(); i++)
		{
			fields.append(",").append((String) fieldNamesList.get(i));
		}
		return fields.toString();
	}

	// public access method
	public void computeMeasures(Hashtable measureTable)
	{
		// The regular entry point always publishes the results into jCo3MeasureHashtable.
		debugComputeMeasures(measureTable, true);
	}

	/**
	 * Reads up to maxLogLines rows of a job's log through the XBP job-log BAPI and returns them as
	 * a single line. It returns null when the function is unavailable or its call throws; the
	 * caller then uses "-".
	 */
	public String getLogLines(String jobName, String jobCount)
	{
		// Get log lines for this aborted jobID
		JCoFunction function = getFunction("BAPI_XBP_JOB_JOBLOG_READ");
		if (function == null)
		{
			return null;
		}

		JCoParameterList inParas = function.getImportParameterList();
		inParas.setValue("JOBNAME", jobName);
		inParas.setValue("JOBCOUNT", jobCount);
		inParas.setValue("EXTERNAL_USER_NAME", thisServer);

		//call the function and commit
		try
		{
			executeFunction(function, true);
		}
		catch (Exception e)
		{
			printOut("ERROR : Exception while executing log reader BAPI : " + e.toString());
			logToErrorFile("ERROR", thisServer + " " + entity, "ERROR : Exception while executing log reader BAPI : " + e.toString());
			// A failed call ends the session, which the caller also ends after its loop.
			endSession();
			return null;
		}

		StringBuffer DD = new StringBuffer();
		JCoParameterList returnTblPL = function.getTableParameterList();
		JCoTable field_table = returnTblPL.getTable("JOB_PROTOCOL");

		String value = null;
		String enterDate = null;
		String enterTime = null;
		printOut("DEBUG : log table size is " + field_table.getNumRows() + " and maxLogLines is " + maxLogLines);
		// Stops at whichever limit comes first, e.g. 10 log rows with maxLogLines 3 give three
		// entries of the form ENTERDATE_ENTERTIME : TEXT.
		for (int i = 0; i < field_table.getNumRows() && i < maxLogLines; i++)
		{
			enterDate = field_table.getString("ENTERDATE");
			enterTime = field_table.getString("ENTERTIME");
			value = field_table.getString("TEXT");

			DD.append(enterDate + "_" + enterTime + " : " + value + "\n");
			field_table.nextRow();
		}

		printOut("Got log lines : " + DD.toString());

		String LogFreeText = DD.toString();

		StringBuffer formattedLogFreeText = new StringBuffer();

		if (LogFreeText == null)
		{
			LogFreeText = "-";
		}
		else
		{
			// Newlines are dropped and each non-blank entry is prefixed with a space, so "x : a\ny
			// : b\n" becomes " x : a y : b"; an empty log yields "".
			StringTokenizer LogFreeTextLines = new StringTokenizer(LogFreeText, "\n");
			while (LogFreeTextLines.hasMoreTokens())
			{
				String nextToken = LogFreeTextLines.nextToken();

				if (nextToken != null && nextToken.trim().length() > 0 && !nextToken.equalsIgnoreCase(""))
				{
					formattedLogFreeText.append(" " + nextToken);
				}
			}
		}
		if (!LogFreeText.equalsIgnoreCase("-"))
		{
			LogFreeText = formattedLogFreeText.toString();
		}

		return LogFreeText;
	}

	/**
	 * Prints the three detail tables for debugging; it does not change them.
	 */
	void printDD()
	{
		String info = null;
		ArrayList DDList = null;
				
		printOut("Printing DD : ");
		
		info = null;
		DDList = null;	
		Enumeration infoEnum = null;
		
		// printing aborted jobs DD
		
		printOut("Aborted jobs DD : ");
		infoEnum = abortedDDTbl.keys();
		while (infoEnum.hasMoreElements())
		{
			info = (String) infoEnum.nextElement();
			DDList = (ArrayList) abortedDDTbl.get(info);	
			printOut("DD for info : " + info);
			printOut(DDList.toString());
		}
		
		infoEnum = null;
		
		// printing long running jobs DD
		
		printOut("long Running jobs DD : ");
		infoEnum = longRunningDDTbl.keys();
		while (infoEnum.hasMoreElements())
		{
			info = (String) infoEnum.nextElement();
			DDList = (ArrayList) longRunningDDTbl.get(info);	
			printOut("DD for info : " + info);
			printOut(DDList.toString());
		}
		
		infoEnum = null;
		
		// printing new Delayed jobs DD
		
		printOut("new Delayed jobs DD : ");
		infoEnum = newVeryDelayedDDTbl.keys();
		while (infoEnum.hasMoreElements())
		{
			info = (String) infoEnum.nextElement();
			DDList = (ArrayList) newVeryDelayedDDTbl.get(info);	
			printOut("DD for info : " + info);
			printOut(DDList.toString());
		}
		
		printOut("------------------------------");
	}


	/** main for testing */
	public static void main(String args[])
	{
		// The value after "-password" is decrypted in place before the constructor reads the
		// arguments.
		for (int i = 0; i < args.length; i++)
		{
			if (args[i].equalsIgnoreCase("-password"))
			{
				args[i + 1] = EgCrypt.decrypt(args[i + 1]);
				break;
			}
		}
		AsAbapBGJobJco3Test test = new AsAbapBGJobJco3Test(args);
	
		int i = 0;
	
		// Four polls ten seconds apart without publishing; because the same instance is reused,
		// each timed query after the first covers only the time since the previous poll.
		while(i++ < 4)
		{				
			test.debugComputeMeasures(new Hashtable(), false);
			test.printDD();
			try 
			{
				Thread.sleep(10000);
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
			
		}
		
	}

}
