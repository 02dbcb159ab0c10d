import com.eg.EgCrypt;
import com.sap.mw.jco.JCO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class AsAbapBGJobJco2Test extends AsAbapTblJco2Base
{
	/**
	 * True only between a successful logonToXBP and the next logoffFromXBP; while set, jc holds
	 * the XBP session that getLogLines reuses.
	 */
	boolean loggedOnToXBP = false;
	
	protected Hashtable jCo2MeasureHashtable = new Hashtable();
	JCO.Client jc = null;
	
	// Indices for fields that we will get
	public static final int JOBNAME = 0;
	/**
	 * Each index is a column position in the rows from getTblData. The list must stay in the same
	 * order as fieldNamesList, because getFieldsCSV builds the select list from that list.
	 */
	public static final int JOBCOUNT = JOBNAME + 1;
	public static final int SDLSTRTDT = JOBCOUNT + 1;
	public static final int SDLSTRTTM = SDLSTRTDT + 1;
	public static final int SDLUNAME = SDLSTRTTM + 1;
	public static final int RELUNAME = SDLUNAME + 1;
	public static final int STRTDATE = RELUNAME + 1;
	public static final int STRTTIME = STRTDATE + 1;
	public static final int ENDDATE = STRTTIME + 1;
	public static final int ENDTIME = ENDDATE + 1;
	public static final int PERIODIC = ENDTIME + 1;
	public static final int EMERGMODE = PERIODIC + 1;
	public static final int STATUS = EMERGMODE + 1;
	public static final int NEWFLAG = STATUS + 1;
	public static final int JOBCLASS = NEWFLAG + 1;
	public static final int PRIORITY = JOBCLASS + 1;
	public static final int REAXSERVER = PRIORITY + 1;
	public static final int INTREPORT = REAXSERVER + 1; // report name, shown in the DD
	
	/**
	 * The order is significant: getFieldsCSV selects columns in this order, and the index
	 * constants above read row values by it.
	 */
	public static final ArrayList fieldNamesList;
	
	/**
	 * This order fixes the order of values reported per descriptor, and setMeasureCount uses its
	 * size.
	 */
	public static final ArrayList measureNamesList;
	/**
	 * Zero values for a class that had no rows. There must be exactly one entry per name in
	 * measureNamesList (currently 8).
	 */
	public static final ArrayList dummyMeasList;
	public static final ArrayList infoList;
	
	static
	{
		fieldNamesList = new ArrayList();
		
		fieldNamesList.add("JOBNAME");//Background processing job name :
		fieldNamesList.add("JOBCOUNT");//Job identificationnumber :
		fieldNamesList.add("SDLSTRTDT");//Planned start date of a released job :
		fieldNamesList.add("SDLSTRTTM");//Planned time to start job :
		fieldNamesList.add("SDLUNAME");//User who defined job (scheduling) :
		fieldNamesList.add("RELUNAME");//User who released background job :
		fieldNamesList.add("STRTDATE");//Date when execution began :
		fieldNamesList.add("STRTTIME");//Start time of background job :
		fieldNamesList.add("ENDDATE");//Final date when job ends :
		fieldNamesList.add("ENDTIME");//Time when job ends :
		fieldNamesList.add("PERIODIC");//Flag for periodic job (not on app.servers) :
		fieldNamesList.add("EMERGMODE");//Job started in emergency mode, restart job :
		fieldNamesList.add("STATUS");//Job status :
		fieldNamesList.add("NEWFLAG");//Job initialized ("newly inserted") :
		fieldNamesList.add("JOBCLASS");//Job Class :
		fieldNamesList.add("PRIORITY");//Execution priority :
		fieldNamesList.add("REAXSERVER");//Application server where job is to run :
		fieldNamesList.add("INTREPORT"); //Report name
				
		measureNamesList = new ArrayList();
		
		measureNamesList.add("ACTIVE"); // Always first item
		measureNamesList.add("READY"); 
		measureNamesList.add("LONGRUNNING"); // counts 
		measureNamesList.add("NEW"); // once for measurePeriod
		measureNamesList.add("NEWVERYDELAYED"); // once for measurePeriod
		measureNamesList.add("ABORTED"); // once for measurePeriod
		measureNamesList.add("AVGDELAY"); // delay value calculation
		measureNamesList.add("FINISHED");
		
		dummyMeasList = new ArrayList();
		dummyMeasList.add(new Double(0));
		dummyMeasList.add(new Double(0));
		dummyMeasList.add(new Double(0));
		dummyMeasList.add(new Double(0));
		dummyMeasList.add(new Double(0));
		dummyMeasList.add(new Double(0));
		dummyMeasList.add(new Double(0));
		dummyMeasList.add(new Double(0));
		
		// These descriptors are always reported, with zeros when the queries return nothing for
		// them. Keys are "Class " plus the JOBCLASS value.
		infoList = new ArrayList();
		infoList.add("Class A");
		infoList.add("Class B");
		infoList.add("Class C");
	}
	
	// First part of the where clause for the finished/aborted jobs query
	public static final String timedWhereClause = new String("STATUS IN ('F','A') AND ");
	
	// Hashtables to store the various details - job details, measures, dd
	// Main table to store the various measures calculated
	public Hashtable mainTbl = new Hashtable();
	/**
	 * Aggregate of every class, reported as the "ALL" descriptor. incrementTbls adds to it
	 * whenever it adds to a class table.
	 */
	public Hashtable allOnlyTbl = new Hashtable();
	public Hashtable abortedDDTbl = new Hashtable(); // This will be to create the DD
	public Hashtable longRunningDDTbl = new Hashtable(); // This will be to create the DD
	public Hashtable newVeryDelayedDDTbl = new Hashtable(); // This will be to create the DD	
	
	/**
	 * In hours, compared with a job's running time. It stays POSITIVE_INFINITY when the parameter
	 * does not parse, so no job is counted as long running.
	 */
	public double longRunningCutoff;
	/**
	 * In milliseconds. For example, a parameter of 90 seconds gives 90000. Stays POSITIVE_INFINITY
	 * on a parse failure, so nothing is counted as very delayed.
	 */
	public double highDelayCutoff;
	public int maxLogLines = 5;
	
	String strInstName = "";
	/**
	 * The format every DD timestamp must match after convertTimeStampForEG. Durations in
	 * getCommonDD are computed by parsing with it.
	 */
	public SimpleDateFormat eGSDF = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
	
	//Thru the single argument constructor
	public AsAbapBGJobJco2Test(String[] args)
	{
		super(args);
		
		strInstName = getInstanceName();
		
		// 1. Set the measure count
		setMeasureCount(measureNamesList.size());

		// 2. Read the long running cutoff from the parameters
		String s1 = getValueForParam("LongRunningCutoff(hrs)");
		// Preset so that an unparsable value leaves the long-running check disabled rather than at
		// 0, which would flag every running job.
		longRunningCutoff = Double.POSITIVE_INFINITY;
		try
		{
			longRunningCutoff = Double.parseDouble(s1);
		}
		catch ( Exception e )
		{
			printOut("Exception while parsing LongRunningCutoff(hrs) parameter " + s1 + " : " + e.toString());
			logToErrorFile("WARNING", thisServer + " " + entity, "Exception while parsing LongRunningCutoff(hrs) parameter " + s1 + " : " + e.toString());
			longRunningCutoff = Double.POSITIVE_INFINITY; 
		}
		
		// 3. Read the high delay cutoff from the parameters
		s1 = getValueForParam("HighDelayCutoff(Secs)");
		highDelayCutoff = Double.POSITIVE_INFINITY;
		try
		{
			highDelayCutoff = Double.parseDouble(s1);
			// Converted here because getDateDiff delays are compared in milliseconds.
			highDelayCutoff *= 1000;	// convert it to milliseconds
		}
		catch ( Exception e )
		{
			printOut("Exception while parsing HighDelayCutoff(mins) parameter " + s1 + " : " + e.toString());
			logToErrorFile("WARNING", thisServer + " " + entity, "Exception while parsing highDelayCutoff(mins) parameter " + s1 + " : " + e.toString());
			highDelayCutoff = Double.POSITIVE_INFINITY; 
		}
		
		// 4. Read the max log lines cutoff from the parameters
		s1 = getValueForParam("MaxLogLines");
		// Fallback used when MaxLogLines is missing or not an integer. It caps how many job log
		// rows getLogLines reads.
		maxLogLines = 3; // Set a safe value
		try
		{
			maxLogLines = Integer.parseInt(s1);
		}
		catch ( Exception e )
		{
			printOut("Exception while parsing MaxLogLines parameter " + s1 + " : " + e.toString());
			logToErrorFile("WARNING", thisServer + " " + entity, "Exception while parsing MaxLogLines parameter " + s1 + " : " + e.toString());
			maxLogLines = 3;
		}
	}
	
	/**
	 * Opens the XBP session once and reuses it until logoffFromXBP. On a failed XMI logon the
	 * client is released right away, so no connection is left held. Returns false when no session
	 * is available.
	 */
	boolean logonToXBP()
	{
		if ( ! loggedOnToXBP )
		{
			jc = getConnection();
			if ( null == jc )
				return false;
				
			if ( ! logonToXMI("XBP", "2.0", jc) )
			{
				logoffAndReleaseClient( jc );
				return false;
			}
			
			loggedOnToXBP = true;
		}
		return true;
	}
	
	void logoffFromXBP()
	{
		if ( loggedOnToXBP )
		{
			logoffAndReleaseClient( jc );
			loggedOnToXBP = false;
		}
	}
	/**
	 * One measurement cycle. All tables are rebuilt from scratch, so counts cover only this cycle.
	 * The timed query runs first. The XBP logoff comes after both queries, because getLogLines
	 * logs on lazily while aborted jobs are processed.
	 */
	void debugComputeMeasures( Hashtable measureTable, boolean addToJcoHashtable )
	{
		// 1. Get an instance name for querying
		strInstName = getInstanceName();

		// 2. Reset all the hashtables
		jCo2MeasureHashtable = new Hashtable();
		mainTbl = new Hashtable();
		allOnlyTbl = new Hashtable();
		abortedDDTbl = new Hashtable();
		longRunningDDTbl = new Hashtable();
		newVeryDelayedDDTbl = new Hashtable();
		loggedOnToXBP = false;

		printOut("DEBUG : Got client");
		
		// 3. Get this to compute the timed measures
		populateTimedQueryResults();
		
		// 4. Get this to populate the mainTbl and compute the active, etc.
		populateNonTimedQueryResults();
		
		// 5. Logoff from XBP
		logoffFromXBP();
		
		// 6. Post processing
		printOut("Post processing : ");
		Hashtable tbl = null;
		ArrayList measureValues;
		
		// Emits a value list for every class in infoList, in measureNamesList order. Measures a
		// class never touched are written as 0, both into the list and back into its table.
		for(int i = 0; i < infoList.size(); i++)
		{
			String key = (String) infoList.get(i);
			printOut("Key = " + key);
			
			tbl = (Hashtable) mainTbl.get(key);
			
			if ( tbl == null )
			{
				mainTbl.put(key, dummyMeasList);
				printOut("No measures found for " + key + ". Populating dummy values for this class");
				printOut("Adding measure for info " + key);
				printOut(dummyMeasList.toString());
				
				if(addToJcoHashtable)
					jCo2MeasureHashtable.put(key, dummyMeasList);
			}
			else
			{
				measureValues = new ArrayList();
				
				Double measureVal = null;
				String measureName = null;
				for(int j = 0; j < measureNamesList.size(); j++)
				{
					measureName = (String) measureNamesList.get(j);
					measureVal = (Double) tbl.get(measureName);
					if ( measureVal == null )
					{
						tbl.put(measureName, new Double(0.0));
						measureVal = new Double(0.0);
					}
					measureValues.add(measureVal);	
				}
				
				printOut("Adding measure for info " + key);
				printOut(measureValues.toString());
				
				if(addToJcoHashtable)
					jCo2MeasureHashtable.put(key, measureValues);
			}
		}
		
		// The same filling is repeated for the ALL aggregate, reported under the key "ALL".
		measureValues = new ArrayList();
		
		Double measureVal = null;
		String measureName = null;
		
		for(int j = 0; j < measureNamesList.size(); j++)
		{
			measureName = (String) measureNamesList.get(j);
			measureVal = (Double) allOnlyTbl.get(measureName);			
			if ( measureVal == null )
			{
				allOnlyTbl.put(measureName, new Double(0.0));
				measureVal = new Double(0.0);
			}
			measureValues.add(measureVal);	
		}
		
		printOut("Adding measure for ALL descriptor : ");
		printOut(measureValues.toString());
		if(addToJcoHashtable)
			jCo2MeasureHashtable.put("ALL", measureValues);
	}
	
	protected Hashtable getMeasureHashtable()
	{
		return jCo2MeasureHashtable;
	}
	
	String fromDate = null, fromTime = null;
	
	/**
	 * 	Finished/aborted jobs that have ended since last checks
	 *  count no of finished jobs for each info
	 *  count no of aborted jobs for each info and create dd entries for each info
	 */
	void populateTimedQueryResults()
	{
		printOut("Trying to get timed query results and populate measures");
		// 1. Timestamp (true for both DB as well as app server) to be used as ending limit [REUSED thru class lifetime]
		ArrayList whereClauseList = new ArrayList();
		
		ArrayList currentTimeArrayList = null;
		
		// 2. Get the results for the query with ed < the current time and ed > previous time
		if ( fromDate == null && fromTime == null )
		{
			ArrayList sTimeArray = getEndAndStartTimestamps();
			if ( sTimeArray == null )
				return;
			fromDate = (String) sTimeArray.get(2);
			fromTime = (String) sTimeArray.get(3);
		}
		currentTimeArrayList = getSystemTimestamp();
		
		if (  currentTimeArrayList == null)
		{
			printOut("currentTimeArrayList  is null ,test returned "); 
			logToErrorFile("ERROR  :", reportingName + " : " + entity, " currentTimeArrayList  is null ,test returned ");
			return;
		} 
		
		// 3. Prepare the where clause
		String systemDate = (String) currentTimeArrayList.get(0);
		String systemTime = (String) currentTimeArrayList.get(1);
		// The fragments are concatenated in order. Every fragment except the last ends with a
		// connective (" AND " or " OR "), so a new condition must keep that pattern.
		whereClauseList.add(timedWhereClause);
		whereClauseList.add(" REAXSERVER = '" + strInstName + "' AND ");
		whereClauseList.add(" ( ENDDATE < '" + systemDate + "' OR ");
		whereClauseList.add(" ( ENDDATE = '" + systemDate + "' AND ");
		whereClauseList.add(" ENDTIME <= '" + systemTime + "' ) ) AND ");
		whereClauseList.add(" ( ENDDATE > '" + fromDate + "' OR ");
		whereClauseList.add(" ( ENDDATE = '" + fromDate + "' AND ");
		whereClauseList.add(" ENDTIME >= '" + fromTime + "' ) )");
		
		// The window start is advanced before the query runs, so the next cycle begins at this
		// cycle's end time even if this query returns no rows.
		fromDate = systemDate;
		fromTime = systemTime;
		printOut("populateTimedQueryResults : Where clause list " + whereClauseList.toString());
		
		ArrayList rowsList = getTblData("TBTCO", getFieldsCSV(), whereClauseList);
		
		printData(fieldNamesList, rowsList);
		String jobClass = null;
		Hashtable tbl;
		String desc;
		String statusStr;
		ArrayList rowDataArrayList = null;
		String jobName = null, jobCount = null;
		printOut("Executed query : Got " + rowsList.size() + " rows");
		for(int i = 0; i < rowsList.size(); i++)
		{
			rowDataArrayList = (ArrayList) rowsList.get(i);
			jobClass = (String) rowDataArrayList.get(JOBCLASS);
			jobName = (String) rowDataArrayList.get(JOBNAME);
			jobCount = (String) rowDataArrayList.get(JOBCOUNT);
			// 1.1 Get the correct measure table (also in the main Table)
			tbl = (Hashtable) mainTbl.get("Class " + jobClass);
			if ( tbl == null )
			{
				tbl = new Hashtable();
				mainTbl.put("Class " + jobClass, tbl);
				printOut("Created entries for class 'Class " + jobClass + "'");
			}
			// 1.2 Get the status. If it is 'F' increment FINISHED. If it is 'A', increment ABORTED and create a dd entry
			statusStr = (String) rowDataArrayList.get(STATUS);
			if ( statusStr.equalsIgnoreCase("F") )
				incrementTbls(tbl, "FINISHED", 1);
			else if ( statusStr.equalsIgnoreCase("A") )
			{
				incrementTbls(tbl, "ABORTED", 1); // count an aborted instance
				// Create a descriptor and add to DD
				desc = "Class " + jobClass;
				ArrayList ddDescriptorArrayList = (ArrayList) abortedDDTbl.get(desc);
				if ( ddDescriptorArrayList == null )
				{
					ddDescriptorArrayList = new ArrayList();
					abortedDDTbl.put(desc, ddDescriptorArrayList);
				}
				
				// A null from getLogLines, meaning logon or the BAPI failed, is shown as "-" in
				// the DD.
				String logLines = getLogLines(jobName, jobCount);
				if ( logLines == null )
					logLines = "-";
				ddDescriptorArrayList.add( getCommonDD(rowDataArrayList, logLines, null, null ) );
			}
		}
	}
	
	/**
	 * Queries for running jobs
	 *
	 * populate the longrunning tbl for ld and ld+
	 * populate the newdelayed for nd and nd+ 
	 * 
	 * count the active, longrunning, newdelayed, newveryDelayed and readyjobs
	 */
	void populateNonTimedQueryResults()
	{
		printOut("Trying to get non timed query results and populate measures");
		// 1. Running and ready jobs on this server
		ArrayList whereClauseList = new ArrayList();
		whereClauseList.add("STATUS IN ('R','Y')");
		whereClauseList.add(" AND REAXSERVER = '" + strInstName + "'");
		
		// 2. Run the query
		ArrayList rowsList = getTblData("TBTCO", this.getFieldsCSV(), whereClauseList);
		printData( fieldNamesList, rowsList );
		
		// 3. Get the time stamps - (fromDate, fromTime) and (toDate, toTime)
		ArrayList sTimeArray = getEndAndStartTimestamps();
		if ( sTimeArray == null )
			return;
		
		String statusStr = null, startDate = null, startTime = null;
		String jobClass = null, desc = null;
		ArrayList tmpTimeArray;
		Hashtable tbl = null;
		ArrayList rowDataArrayList = null;
		double measuredHours = 0;
		int i1 = (int) measurePeriod/60000;
		long runningMS = 0, delayMS = 0;
		double delaySecs = 0.0;
		
		printOut("Got " + rowsList.size() + " rows");
		
		for(int i = 0; i < rowsList.size(); i++)
		{
			rowDataArrayList = (ArrayList) rowsList.get(i);
			jobClass = (String) rowDataArrayList.get(JOBCLASS);
			
			tbl = (Hashtable) mainTbl.get("Class " + jobClass);
			if ( tbl == null )
			{
				tbl = new Hashtable();
				mainTbl.put("Class " + jobClass, tbl);
			}
			
			statusStr = (String) rowDataArrayList.get(STATUS);
			startDate = (String) rowDataArrayList.get(STRTDATE);
			startTime = (String) rowDataArrayList.get(STRTTIME);
			measuredHours = 0;
			
			if ( statusStr.equalsIgnoreCase("R") )
			{
				incrementTbls(tbl, "ACTIVE", 1);
				
				runningMS = getDateDiff(sTimeArray, startDate, startTime);
				
				// Converts milliseconds to hours. For example, 7,200,000 ms gives 2.0.
				measuredHours = runningMS / (3600.0 * 1000.0);
				
				// Check if this is long running job
				if ( measuredHours > this.longRunningCutoff )
				{
					printOut("DEBUG : Found long running job " + (String)rowDataArrayList.get(JOBNAME) + " and count " + (String)rowDataArrayList.get(JOBCOUNT));
					
					incrementTbls(tbl, "LONGRUNNING", 1);
					// Create a DD for this
					desc = "Class " + jobClass;
					ArrayList ddDescriptorArrayList = (ArrayList) longRunningDDTbl.get(desc);
					if ( ddDescriptorArrayList == null )
					{
						ddDescriptorArrayList = new ArrayList();
						longRunningDDTbl.put(desc, ddDescriptorArrayList);
					}
					ddDescriptorArrayList.add( getCommonDD(rowDataArrayList, "-", Double.toString(measuredHours), null) );
				}
				
				// Check if new job (<= m.p ago)
				if ( runningMS <= measurePeriod )
				{
					printOut("DEBUG : Found new job " + (String)rowDataArrayList.get(JOBNAME) + " and count " + (String)rowDataArrayList.get(JOBCOUNT));
					incrementTbls(tbl, "NEW", 1);

					// Get measures for delay
					// The delay is (start time - scheduled start time)
					tmpTimeArray = new ArrayList();
					tmpTimeArray.add(startDate);
					tmpTimeArray.add(startTime);
					// Delay is the actual start minus the scheduled start, in milliseconds. For
					// example, scheduled at 10:00:00 and started at 10:00:45 gives 45000 ms, which
					// is 45.0 seconds.
					delayMS = getDateDiff(tmpTimeArray, (String) rowDataArrayList.get(SDLSTRTDT), (String) rowDataArrayList.get(SDLSTRTTM) );
					delaySecs = roundDouble( delayMS / 1000.0, 2);
					
					// Check if this is a very delayed job
					if ( delayMS >= this.highDelayCutoff )
					{
						printOut("DEBUG : Found new DELAYED job " + (String)rowDataArrayList.get(JOBNAME) + " and count " + (String)rowDataArrayList.get(JOBCOUNT));
						incrementTbls(tbl, "NEWVERYDELAYED", 1);
						// Create a DD for this
						desc = "Class " + jobClass;
						ArrayList ddDescriptorArrayList = (ArrayList) newVeryDelayedDDTbl.get(desc);
						if ( ddDescriptorArrayList == null )
						{
							ddDescriptorArrayList = new ArrayList();
							newVeryDelayedDDTbl.put(desc, ddDescriptorArrayList);
						}
						ddDescriptorArrayList.add( getCommonDD(rowDataArrayList, "-", null, Double.toString(delaySecs)) );
						
						incrementTbls(tbl, "NEWDELAYED", 1);
					}
					
					// AVGDELAY holds the sum of delays here. The post-processing below turns it
					// into an average.
					incrementTbls(tbl, "AVGDELAY", delayMS);
				}
			}
			else if ( statusStr.equalsIgnoreCase("Y") )
				incrementTbls(tbl, "READY", 1);
		}
		
		
		printOut("Post processing ... ");
		Double avgD = null, numD = null;
		Enumeration keysEnum;
		String key;
		Double resultD = null;
		
		// Replaces each class's summed AVGDELAY with sum divided by count. For example, 12000 ms
		// over 3 jobs gives 4000. A missing operand, or the -5.0 marker, gives NaDbl. A count of 0
		// gives 0.
		keysEnum = this.mainTbl.keys();
		while(keysEnum.hasMoreElements()){
			key = (String) keysEnum.nextElement();
			printOut("Post processing for descriptor " + key);
			tbl = (Hashtable) mainTbl.get(key);
			avgD = (Double) tbl.get("AVGDELAY");
			numD = (Double) tbl.get("NEW");
			printOut(key + " : Avg delay is " + avgD + " and numDelayedDbl is " + numD );
			if ( avgD == null || numD == null || avgD.doubleValue() == -5.0 || numD.doubleValue() == -5.0 )
				resultD = this.NaDbl;
			else if( numD.doubleValue() == 0 )
			{ // Check for 0
				resultD = new Double(0.0);
			}
			else
				resultD = new Double( avgD.doubleValue() / numD.doubleValue() );
			
			printOut("INFO : Average delay calculated for class " + key + " is " + resultD.toString());
				
			tbl.put("AVGDELAY", resultD);
				
			ArrayList ddList = (ArrayList) this.newVeryDelayedDDTbl.get(key);
			
			ArrayList ddLineList = convDDList2DDStrings(ddList);
				
			newVeryDelayedDDTbl.put(key, ddLineList);
		}
		
		
		// The same average rule is applied to the ALL aggregate.
		avgD = (Double) allOnlyTbl.get("AVGDELAY");
		numD = (Double) allOnlyTbl.get("NEW");
		printOut("ALL : Avg delay is " + avgD + " and numDelayedDbl is " + numD );
		if ( avgD == null || numD == null || avgD.doubleValue() == -5.0 || numD.doubleValue() == -5.0 )
			resultD = this.NaDbl;
		else if( numD.doubleValue() == 0 ) // Check for 0
			resultD = new Double(0.0);
		else
			resultD = new Double( avgD.doubleValue() / numD.doubleValue() );
			
		allOnlyTbl.put("AVGDELAY", resultD);
		
		printOut("INFO : Average delay calculated for class ALL is " + resultD.toString());
	}

	ArrayList convDDList2DDStrings(ArrayList ddDescriptorArrayList)
	{
		ArrayList rowDataArrayList = null, ddArrayList = new ArrayList();
		rowDataArrayList = ddDescriptorArrayList;
		if ( rowDataArrayList == null || rowDataArrayList.size() == 0 )
			return ddArrayList;
		
		
		// Join the fields of each row into one DD line
		for(int j = 0; j < rowDataArrayList.size(); j++)
		{
			Object obj = rowDataArrayList.get(j);
			if ( obj instanceof String )
			{
				ddArrayList.add(obj);
				continue;
			}
			ArrayList list = (ArrayList) obj;
			StringBuffer strBuf = new StringBuffer();
			if ( list == null || list.size() == 0 )
				continue;
			
			strBuf.append( (String) (list.get(0) ));
			
			for(int i = 1; i < list.size(); i++)
			{
				strBuf.append(fieldSep).append( (String) list.get(i) );	// Add the rest of the parameters
			}
			ddArrayList.add(strBuf.toString());
		}
		rowDataArrayList.clear();
		
		return ddArrayList;
	}
	
	/**
	 * Builds one DD line in a fixed field order: job name, count, report, scheduling user,
	 * releasing user, then "-" plus timestamp for the scheduled start, start and end, then
	 * priority, periodic, emergency mode, log lines, hours and delay seconds. Consumers depend on
	 * this order.
	 */
	String getCommonDD( ArrayList rowDataArrayList, String logLines, String hours, String delaySecs )
	{
		StringBuffer strBuf = new StringBuffer();
		String st2 = null, st3 = null;
		String schedStartStr = null, startStr = null, endStr = null;
		
		strBuf.append( (String) rowDataArrayList.get(JOBNAME) );
		strBuf.append(fieldSep).append( (String) rowDataArrayList.get(JOBCOUNT) );
		strBuf.append(fieldSep).append( (String) rowDataArrayList.get(INTREPORT) );
		strBuf.append(fieldSep).append( (String) rowDataArrayList.get(SDLUNAME) );
		strBuf.append(fieldSep).append( (String) rowDataArrayList.get(RELUNAME) );
		st2 = (String) rowDataArrayList.get(SDLSTRTDT);
		st3 = (String) rowDataArrayList.get(SDLSTRTTM);
		// Date and time are joined with "_" before conversion. The result is expected in eGSDF
		// format, and the parse below only logs a mismatch.
		schedStartStr = convertTimeStampForEG(st2 + "_" + st3);
		strBuf.append(fieldSep).append("-");		// Not used now
		strBuf.append(fieldSep).append( schedStartStr );	// Scheduled start timestamp
		try
		{
			eGSDF.parse(schedStartStr);
		}
		catch(Exception e)
		{
			printOut("Error parsing scheduled start time " + schedStartStr + " : " + e.toString());
			logToErrorFile("ERROR", entity, "Error parsing scheduled start time " + schedStartStr + " : " + e.toString());
		}
		
		st2 = (String) rowDataArrayList.get(STRTDATE);
		st3 = (String) rowDataArrayList.get(STRTTIME);
		startStr = convertTimeStampForEG(st2 + "_" + st3);
		strBuf.append(fieldSep).append("-");		// Not used now
		strBuf.append(fieldSep).append( startStr );	// Start timestamp
		
		st2 = (String) rowDataArrayList.get(ENDDATE);
		st3 = (String) rowDataArrayList.get(ENDTIME);
		endStr = convertTimeStampForEG(st2 + "_" + st3);
		strBuf.append(fieldSep).append("-");		// Not used now
		strBuf.append(fieldSep).append( endStr );	// End timestamp

		strBuf.append(fieldSep).append( (String) rowDataArrayList.get(PRIORITY) );
		strBuf.append(fieldSep).append( (String) rowDataArrayList.get(PERIODIC) );
		strBuf.append(fieldSep).append( (String) rowDataArrayList.get(EMERGMODE) );
		
		strBuf.append(fieldSep).append( logLines );
		
		// With no hours given, the runtime is end minus start in hours, rounded to 2 places. For
		// example, 5,400,000 ms gives 1.5. It stays "-" if either timestamp does not parse.
		if ( hours == null )
		{
			Date startDate;
			try
			{
				startDate = eGSDF.parse(startStr);
			}
			catch(Exception e)
			{
				printOut("Error parsing start time " + startStr + " : " + e.toString());
				logToErrorFile("ERROR", entity, "Error parsing start time " + startStr + " : " + e.toString());
				startDate = null;
			}
			Date endDate;
			try
			{
				endDate = eGSDF.parse(endStr);
			}
			catch(Exception e)
			{
				printOut("Error parsing end time " + endStr + " : " + e.toString());
				logToErrorFile("ERROR", entity, "Error parsing end time " + endStr + " : " + e.toString());
				endDate = null;
			}
			
			String st4 = "-";
			if ( startDate != null && endDate != null )
			{
				st4 = Double.toString( roundDouble((endDate.getTime() - startDate.getTime())/(3600.0 * 1000.0),2));
			}
			strBuf.append(fieldSep).append( st4);
		}
		else
			strBuf.append(fieldSep).append( hours);
			
		// With no delay given, the delay is start minus scheduled start in seconds, rounded to 2
		// places. It stays "-" if either timestamp does not parse.
		if ( delaySecs == null )
		{
			String st4 = "-";
			Date startDate;
			try
			{
				startDate = eGSDF.parse(startStr);
			}
			catch(Exception e)
			{
				printOut("Error parsing start time " + startStr + " : " + e.toString());
				logToErrorFile("ERROR", entity, "Error parsing start time " + startStr + " : " + e.toString());
				startDate = null;
			}
			Date schedStartDate;
			try
			{
				schedStartDate = eGSDF.parse(schedStartStr);
			}
			catch(Exception e)
			{
				printOut("Error parsing scheduled start time " + schedStartStr + " : " + e.toString());
				logToErrorFile("ERROR", entity, "Error parsing scheduled start time " + schedStartStr + " : " + e.toString());
				schedStartDate = null;
			}
			if ( schedStartDate != null && startDate != null )
			{
				st4 = Double.toString( roundDouble( (startDate.getTime() - schedStartDate.getTime() )/1000.0, 2) );
			}
			strBuf.append(fieldSep).append( st4 );
		}
		else
			strBuf.append(fieldSep).append( delaySecs );
		
		st3 = strBuf.toString();
		printOut("Created DD line " + st3);
		return st3;
	}
	
	/**
	 * 
	 * @param tbl 	Input hashtable
	 * @param measure	Also tells the name of the measure
	 * @param change	Value to add to the measure
	 */
	
	void incrementTbls(Hashtable tbl, String measure, double change)
	{
		if ( change == -5.0 )
			return;
		
		Double measValObj = (Double) tbl.get(measure);
		
		if ( measValObj == null )
			measValObj = new Double(change);
		else
			measValObj = new Double(measValObj.doubleValue() + change);
			
		tbl.put(measure, measValObj);
		
		measValObj = (Double) allOnlyTbl.get(measure);
		
		if ( measValObj == null )
			measValObj = new Double(change);
		else
			measValObj = new Double(measValObj.doubleValue() + change);
			
		allOnlyTbl.put(measure, measValObj);
	}
	
	
	/**
	 * Returns a string with comma separated field names
	 */
	String getFieldsCSV()
	{
		StringBuffer strBuf = new StringBuffer();
		
		strBuf.append( (String) fieldNamesList.get(0) );
		for(int i = 1; i < fieldNamesList.size(); i++)
			strBuf.append(",").append( (String) fieldNamesList.get(i) );
		return strBuf.toString();
	}
	
	public void computeMeasures(Hashtable  measureTable) 
	{ 
		debugComputeMeasures(measureTable, true);
	}
	
	/**
	 * Returns up to maxLogLines job log entries as one line, each prefixed by a space, with blank
	 * entries dropped. Returns null if the XBP logon, function creation or BAPI call fails. An
	 * empty log gives "".
	 */
	public String getLogLines(String jobName, String jobCount)
	{
		if ( ! logonToXBP() )
			return null;
		JCO.Function function_ = createFunction("BAPI_XBP_JOB_JOBLOG_READ");

		if (function_ == null )
		{
			return null;
		}
		function_.getImportParameterList().setValue(jobName, "JOBNAME");
		function_.getImportParameterList().setValue(jobCount, "JOBCOUNT");
		function_.getImportParameterList().setValue(thisServer, "EXTERNAL_USER_NAME");
		
		try
		{
			executeFunction(function_, jc, true);
		}
		catch(Exception e)
		{
			printOut("ERROR : Exception while executing log reader BAPI : " + e.toString());
			logToErrorFile("ERROR", thisServer + " " + entity, "ERROR : Exception while executing log reader BAPI : " + e.toString());
			return null;
		}
		
		StringBuffer strBuf = new StringBuffer();
		String tmpStr;
		JCO.Table table = function_.getTableParameterList().getTable("JOB_PROTOCOL");
		printOut("DEBUG : log table size is " + table.getNumRows() + " and maxLogLines is " + maxLogLines );
		
		// Bounded by both the table size and maxLogLines. nextRow advances the JCO table cursor
		// that the getString calls read from.
		for(int i = 0; i < table.getNumRows() && i < maxLogLines; i++)
		{
			strBuf.append( table.getString("ENTERDATE") + "_" + table.getString("ENTERTIME") + " : " + table.getString("TEXT") + "\n" );
			table.nextRow();
		}
		printOut("Got log lines : " + strBuf.toString());
		
		tmpStr = strBuf.toString();
		StringBuffer sb = new StringBuffer();
		if ( tmpStr == null )
			tmpStr = "-";
		else
		{
			// The newlines added above only separate entries for this split; the returned text has
			// none.
			StringTokenizer st1 = new StringTokenizer(tmpStr,"\n");
			while(st1.hasMoreTokens())
			{
				String eachLogLine = st1.nextToken();
				if(	eachLogLine != null && eachLogLine.trim().length() > 0 && ! eachLogLine.equalsIgnoreCase(""))
				{
					sb.append(" " + eachLogLine);
				}
			}
		}
				
		if(! tmpStr.equalsIgnoreCase("-"))
		{
			tmpStr = sb.toString();
		}
		return tmpStr;
		
	}
	 
	void printDD()
	{
		printOut("Printing DD : ");
		
		Enumeration enumeration = null;
		String infoName = null;
		ArrayList ddList = null;
		
		printOut("Aborted jobs DD : ");
		
		enumeration = abortedDDTbl.keys();
		
		while(enumeration.hasMoreElements())
		{
			infoName = (String) enumeration.nextElement();
			ddList = (ArrayList) abortedDDTbl.get(infoName);
			
			printOut("DD for info : " + infoName);
			printOut(ddList.toString());
		}
		
		printOut("long Running jobs DD : ");
		
		enumeration = longRunningDDTbl.keys();
		
		while(enumeration.hasMoreElements())
		{
			infoName = (String) enumeration.nextElement();
			ddList = (ArrayList) longRunningDDTbl.get(infoName);
			
			printOut("DD for info : " + infoName);
			printOut(ddList.toString());
		}
		
		printOut("new Delayed jobs DD : ");
		
		enumeration = newVeryDelayedDDTbl.keys();
		
		while(enumeration.hasMoreElements())
		{
			infoName = (String) enumeration.nextElement();
			ddList = (ArrayList) newVeryDelayedDDTbl.get(infoName);
			
			printOut("DD for info : " + infoName);
			printOut(ddList.toString());
		}
		
		printOut("------------------------------");
	}
	
	/**
	 * Standalone check. The value after -password is decrypted in place before the constructor
	 * reads the arguments. Four cycles run 10 seconds apart, and the results are printed rather
	 * than added to the measure hashtable.
	 */
	public static void main(String[] args)
	{
		for(int i = 0; i < args.length; i++)
		{
			if ( args[i].equalsIgnoreCase("-password") )
			{
				args[i + 1] = EgCrypt.decrypt( args[i + 1]);
				break;
			}
		}
		AsAbapBGJobJco2Test test = new AsAbapBGJobJco2Test(args);
		
		int count = 0;
		while(count++ < 4)
		{
			test.debugComputeMeasures(new Hashtable(), false);
			test.printDD();
			try
			{
				Thread.sleep(10000);	// Sleep for 10 seconds
			}
			catch(InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}
}
