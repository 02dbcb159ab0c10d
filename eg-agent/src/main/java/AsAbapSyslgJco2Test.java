/*
 * Reads new entries from an SAP ABAP system log over a JCo connection on each run, sorts every
 * entry into fixed problem categories, and counts them per category text, per configured custom
 * pattern and for an overall "All" entry. The constructor parses the CustomPatterns,
 * showAlertsOnly and severityCutOff settings. computeMeasures calls collectDataFromSyslog, which
 * loads three lookup tables on the first successful run, calls RSLG_FILEINFO_INIT_ALV and then
 * RSLG_READ_FILE_ALV, and walks the returned rows. For each matching category it calls
 * addToMeasureHash, which bumps a counter and stores a detail line. startDate and startTime carry
 * the read window from one run to the next, and freeTest clears the detail tables at the start of
 * every run.
 */
import com.eg.EgCrypt;
import com.eg.EgTesterInfo;
import com.sap.mw.jco.JCO;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Subclass of AsAbapTblJco2Base, which supplies the connection, function, table-read, logging and
 * measure-registration helpers used throughout.
 */
public class AsAbapSyslgJco2Test extends AsAbapTblJco2Base 
{
	/**
	 * Keyed by "AREA_SUBID"; each value is a five-element list in the order CLASID, SUBCLASID,
	 * SEVERITY, MONBEW, MONKAT, built by getDataFromTSL1DTable.
	 */
	private Hashtable tSL1DDataHashtable =new Hashtable();
	/**
	 * Maps a category key (RSLGNKKY) to its trimmed category text; its texts also become the
	 * descriptors of the measure table.
	 */
	private Hashtable tSL4TDataHashtable =new Hashtable();
	/**
	 * Maps "AREA_SUBID" to the untrimmed message text for that log entry type; a leading ">" in
	 * that text marks a row that continues the previous one.
	 */
	private Hashtable tSL1TDataHashtable = new Hashtable();
	
	/**
	 * Stays true until all three lookup tables have loaded non-empty, so a failed load is retried
	 * on the next run.
	 */
	private boolean isFirstTime = true ;


	/**
	 * Collects category texts; collectDataFromSyslog appends to it on every run and the shown code
	 * never reads it.
	 */
	private ArrayList descArrayList = new ArrayList();
	
	/**
	 * Filled by computeMeasures and handed back through getMeasureHashtable; each value has one
	 * Double per entry of measureNameArrayList.
	 */
	protected Hashtable jCo2MeasureHashtable = new Hashtable();
 
	/**
	 * Detail (DD) tables, one per problem class; each maps a descriptor to the list of DD lines
	 * that were counted for it. freeTest replaces them with new tables at the start of every run.
	 */
	public Hashtable asAbapSyslogWarningDDHashtable = new Hashtable();
	public  Hashtable asAbapSyslogTransactionsDDHashtable = new  Hashtable();
	public  Hashtable asAbapSyslogDumpsDDHashtable = new  Hashtable();
	public  Hashtable asAbapSyslogASProblemDDHashtable = new  Hashtable();
	public  Hashtable asAbapSyslogMemoryProblemDDHashtable= new  Hashtable();
	public  Hashtable asAbapSyslogDBCriticalDDHashtable= new  Hashtable();
	public  Hashtable asAbapSyslogErrorsDDHashtable= new  Hashtable();
	/**
	 * Longest details column that goes into a DD line; longer text is cut to this many characters.
	 */
	public  static final int DD_TXT_COL_MAX_LEN =2000;

	// Config properties
	Hashtable newDescHT = new Hashtable();
	//  To get system timestamp
	String startDate;
	/**
	 * startDate and startTime hold the start of the next read window; while both are null, the
	 * window start is fetched again through getEndAndStartTimestamps.
	 */
	String startTime ;
	String sysName ;
	
	
	

	/**
	 * Maps a two-letter MONBEW code to the text shown in the alert column of a DD line; a code not
	 * in the table yields null, which string concatenation prints as "null".
	 */
	private static final Hashtable alertCategoryHashtable  = new Hashtable();
	/**
	 * With a cutoff of 0, no line is filtered out for its severity unless the severity is
	 * negative.
	 */
	private static final double DEFAULT_SEVERITY_CUT_OFF = 0;
	static  {

		alertCategoryHashtable.put("GR","Green"); 
		alertCategoryHashtable.put("RA","Red with alert"); 
		alertCategoryHashtable.put("RE","Red without alert"); 
		alertCategoryHashtable.put("WH","white (no assessment)"); 
		alertCategoryHashtable.put("YA","Yellow with alert"); 
		alertCategoryHashtable.put("YE","Yellow without alert");               
	}

	// Instance variables for configuration parameters
	private boolean showAlerts = true;
	
	/** When set, the read window is recomputed on every run */
	protected boolean modifiedMode = false;
	
	/**
	 * Lines whose SEVERITY value is below this number are left out of the category and "All"
	 * counts; custom pattern counts still include them.
	 */
	private double severityCutoff = DEFAULT_SEVERITY_CUT_OFF;
	
	// Array lists which store information field names
	public static final ArrayList fieldNamesList = new ArrayList();
	/**
	 * Column order for the TSL1D read; the index constants below must match this order because the
	 * rows come back in it.
	 */
	static
	{
		fieldNamesList.add("AREA");
		fieldNamesList.add("SUBID");
		fieldNamesList.add("CLASID");
		fieldNamesList.add("SUBCLASID");
		fieldNamesList.add("SEVERITY");
		fieldNamesList.add("MONBEW");
		fieldNamesList.add("MONKAT");
	}
	
	/**
	 * These indices address the raw TSL1D rows. The stored lists drop AREA and SUBID, so their
	 * indices are two lower.
	 */
	public static final int AREA = 0;
	public static final int SUBID = 1;
	public static final int CLASID = 2;
	public static final int SUBCLASID = 3;
	public static final int SEVERITY = 4;
	public static final int MONBEW = 5;
	public static final int MONKAT = 6;
	
	private final static ArrayList dbErrorList = new  ArrayList();
	static {
		dbErrorList.add("1034");
		dbErrorList.add("10709");  
		dbErrorList.add("30012");
	}
	
	/**
	 * Columns read from TSL4T: category key, language and category text.
	 */
	public static final ArrayList fieldNamesList1 = new ArrayList();
	static
	{
		fieldNamesList1.add("RSLGNKKY");
		fieldNamesList1.add("RSLGSPRA");
		fieldNamesList1.add("RSLGNKVA");
	}
	
	public static final int RSLGNKKY = 0;
	public static final int RSLGSPRA = 1;
	public static final int RSLGNKVA = 2;
	
	/**
	 * Columns read from TSL1T: language, AREA, SUBID and message text.
	 */
	public static final ArrayList fieldNamesList2 = new ArrayList();
	static
	{
		fieldNamesList2.add("SPRAS");
		fieldNamesList2.add("AREA");
		fieldNamesList2.add("SUBID");
		fieldNamesList2.add("TXT");
		
	}
	
	public static final int SPRAS = 0;
	public static final int AREA2 = 1;
	public static final int SUBID2 = 2;
	public static final int TXT = 3;
	
	

	
	/**
	 * Slot indices into each measure list; they follow the order of measureNameArrayList. Index 6
	 * ("ALL") has no constant and is written only in the final tally.
	 */
	private static final int TRANSACTIONS = 0;
	private static final int WARNINGS = 1;
	private static final int DUMPS = 2;
	private static final int ASPROBLEMS = 3;
	private static final int MEMORY = 4;
	private static final int ERRORS = 5;
	/**
	 * DBCRITICAL is 7, the last slot. The final tally overwrites that slot with -5 for every
	 * descriptor except "database" and "All".
	 */
	private static final int DBCRITICAL = 7;
	
	/**
	 * Its size, 8, sets the measure count and the length of every measure list.
	 */
	private static ArrayList measureNameArrayList = new ArrayList();
	/**
	 * Static, so all instances share one separator; it is filled once from EgTesterInfo and joins
	 * the columns of each DD line.
	 */
	private static String fieldSep = new String("");
	/**
	 * Lock object for the one-time separator load in the constructor.
	 */
	private static String sync0 = new String("x");
	/**
	 * Raw CustomPatterns setting; "none", blank or a missing value are stored as an empty string.
	 */
	String customPattern = "";
	static
	{
		measureNameArrayList.add("TRANSACTIONS");
		measureNameArrayList.add("WARNINGS");
		measureNameArrayList.add("DUMPS");
		measureNameArrayList.add("ASPROBLEMS");
		measureNameArrayList.add("MEMORY");
		measureNameArrayList.add("ERRORS");
		measureNameArrayList.add("ALL");
		measureNameArrayList.add("DBCRITICAL");
	}

	
	
	/**************************************************************************
	 * Constructor 
	 * 
	 * @param theArgs Arguments passed to this run
	 *************************************************************************/
	public AsAbapSyslgJco2Test(String [] theArgs)
	{
		// super must run first; the base class needs the arguments before getValueForParam can
		// read any setting.
		super(theArgs);
		// Tells the base class how many measures each descriptor reports, which is 8.
		setMeasureCount(measureNameArrayList.size());
		
		//******************   Get Value for Config param CustomPatterns  *******************//
		customPattern = getValueForParam("CustomPatterns");
		printOut("customPatterns = " + customPattern );
		if(customPattern == null || customPattern.trim().length() == 0 || customPattern.equalsIgnoreCase("none")) {
			customPattern = "";
		}
		// Each comma-separated entry becomes one custom pattern. "name=a*b" stores "name" with the
		// substrings ["a","b"]; an entry without "=" uses the whole entry as the name and splits
		// that same text on "*". For example, "disk*full" gives the name "disk*full" with
		// ["disk","full"].
		if ((!customPattern.equalsIgnoreCase("")) ||(customPattern.trim().length()>0)){
			printOut("Custom Patterns are "+customPattern);
			StringTokenizer mainSt = new StringTokenizer(customPattern, ",");
			String name="", values ="";
			ArrayList aList1_2 = null ;
			String aLine1 ="";
			StringTokenizer st1 = null;
			String request;
			int indexOf =-1;
			while(mainSt.hasMoreTokens())
			{
				aLine1 = mainSt.nextToken().trim();
				indexOf = aLine1.indexOf("=");
				if(indexOf > -1)
				{
					name=aLine1.substring(0,indexOf);
					// Everything after the first "=" is the pattern text, so any later "=" is kept
					// as part of the substrings.
					values=aLine1.substring(indexOf+1);
					aList1_2=new ArrayList();
					st1=new StringTokenizer(values,"*");
					int count = st1.countTokens();
					for(int i=0; i<count; i++)
					{
						request=st1.nextToken();
						aList1_2.add(request);
					}
				}else {
					name=aLine1;
					aList1_2=new ArrayList();
					st1=new StringTokenizer(name,"*");
					int count = st1.countTokens();
					for(int i=0; i<count; i++)
					{
						request=st1.nextToken();
						aList1_2.add(request);
					}
				}
				// A repeated name replaces the earlier entry's substring list, because it is put
				// under the same key.
				newDescHT.put(name, aList1_2) ;
				
			}
		}
		printOut("New descriptors is " + newDescHT.toString());
		//*************************************************************************************//
		
		//******************   Get Value for Config param showAlertsOnly   ******************//
		strShowAlerts = getValueForParam("showAlertsOnly");
		printOut("strShowAlerts = " + strShowAlerts);
		// Only a missing value, a blank value or "no" (in any case) turns the alert-only filter
		// off; any other text, such as "false", turns it on.
		if(strShowAlerts == null || strShowAlerts.trim().length() == 0 || 
											strShowAlerts.equalsIgnoreCase("no")) {
			showAlerts = false;
		} else {
			showAlerts = true;
		}
		printOut("showAlerts = " + showAlerts);
		//*****************************************************************************************//
		
		//******************   Get Value for Config param severityCutOff   ******************//
		strSeverityCutOff = getValueForParam("severityCutOff");
		printOut("strSeverityCutOff = " + strSeverityCutOff);
		// Parsed with Integer.parseInt, so "3" gives 3.0, while "2.5" or other non-integer text
		// falls back to 0.
		if(strSeverityCutOff == null || strSeverityCutOff.trim().length() == 0) {
			severityCutoff = DEFAULT_SEVERITY_CUT_OFF;
		} else {
			try {
				severityCutoff = Integer.parseInt(strSeverityCutOff);
			} catch (Exception e) {
				severityCutoff = DEFAULT_SEVERITY_CUT_OFF;
			}
		}
		printOut("severityCutoff = " + severityCutoff);
		//*************************************************************************************//
		
		// Initialize the DD  separator if required from EgTesterInfo object
		if (fieldSep.length() == 0) {
			// Separator not set yet. Synchronize on sync0 so that two
			// threads don't both fetch it at the same time
			synchronized (sync0) {
				// Recheck in case another thread set it
				// while waiting on synchronized block
				if (fieldSep.length() == 0) {
					// Checked again inside the lock, so EgTesterInfo is asked for the separator
					// only once per class load.
					EgTesterInfo myTesterInfo = new EgTesterInfo("agent");
					fieldSep = myTesterInfo.getDDSeparator1();
				}
			}
		}
	}
	
	String strShowAlerts = "yes";
	String strSeverityCutOff = "0" ;
	
	
	/**********************************************************************
	 * Local method for creating default arrayList with zeros
	 **********************************************************************/
	private ArrayList createDefaultArrayList()
	{
		// One Double zero per measure name, giving 8 zeros that addToMeasureHash later increments
		// in place.
		ArrayList recList = new ArrayList();
		for(int i=0;i<measureNameArrayList.size();i++)
			recList.add(new Double(0));
		return recList;
	}	
	
	
	/**********************************************************************
	 * This method reads the SAP system log entries written since the
	 * previous run and counts them per category and per custom pattern,
	 * filling the detailed diagnosis hashtables on the way.
	 * @return measureHashtable holding the measure values per descriptor,
	 * or null on failure
	 **********************************************************************/
	private Hashtable collectDataFromSyslog() 
	{
		// Runs first so that the DD tables hold only this run's lines.
		freeTest();
		Hashtable measureHashtable  = new Hashtable();
		String resultFromIncLog  = "";
		
		// Loads all three lookup tables. The flag is cleared only when every load succeeds, so any
		// failure makes the next run load all of them again.
		if(isFirstTime) {
			boolean resultOfMethod1 = getDataFromTSL1DTable() ;
			boolean resultOfMethod2 = getDataFromTSL1TTable() ;
			boolean resultOfMethod3 = getDataFromTSL4TTable() ;
			
				if (resultOfMethod1 && resultOfMethod2 && resultOfMethod3) 
					{ /* All must have run OK */
						isFirstTime = false;
					}
		}
				
			// Without category texts no row can be given a category, so the run ends here and
			// computeMeasures receives null.
			if(tSL4TDataHashtable == null || tSL4TDataHashtable.size() == 0) {
				printOut("Error : Could not get contents of tSL4T table. Aborting");
				return null;
			}
		
		
		// Each category text gets its own zeroed measure list. Two keys with the same text share
		// one list, because the second put replaces the first.
		Enumeration hTKeys = tSL4TDataHashtable.keys();
		while(hTKeys.hasMoreElements())
		{
			String hTKey = (String)hTKeys.nextElement();
			String description = (String)tSL4TDataHashtable.get(hTKey);
			descArrayList.add(description);
			ArrayList measList = createDefaultArrayList();
			measureHashtable.put(description,measList);
		}
		
		// "All" collects the category counts of every non-custom add; addToMeasureHash increments
		// it alongside the category.
		ArrayList measList = createDefaultArrayList();
		measureHashtable.put("All",measList);
		
		// Each custom pattern name gets its own descriptor, so a pattern named the same as a
		// category text or "All" replaces that descriptor's list.
		if (newDescHT != null && newDescHT.size() > 0)
		{
			Enumeration configDescHT = newDescHT.keys();
			String newDescription = null;
			while (configDescHT.hasMoreElements())
			{
				newDescription = (String)configDescHT.nextElement();
				measList = createDefaultArrayList();
				measureHashtable.put(newDescription,measList);
			}
		}
		
		
		// On a connection failure the client is still passed to releaseClient (it is null here)
		// and the run returns null.
		JCO.Client myCon = null;
		try {
			myCon = getConnection();
		}
		catch(Exception e)
			{
				printOut("ERROR : Exception while getting connection from pool " 
														+ thisServer + " : " + e.toString());
				  logToErrorFile("ERROR", entity + "  " + thisServer, 
					"Exception while getting connection from pool " 
																+ thisServer + " : "+ e.toString());
			  releaseClient(myCon);
			  return null;
			}
			
			/******************     method1     ********************/
			//----1. RSLG_FILEINFO_INIT_ALV, 
			JCO.Function function = createFunction("RSLG_FILEINFO_INIT_ALV");
			// createFunction returns null when the function cannot be created, and the run ends
			// after releasing the connection.
			if(function == null) {
				releaseClient(myCon);
				return null;
			}

			// Asks for information on the "L" log, with POS set to an empty value; the function
			// answers with the current file state in INFO_AFTER.
			JCO.Structure firstImportStructure = 
				 function.getImportParameterList().getStructure("INFO_BEFORE");
			
			
			firstImportStructure.setValue("L","WHICHLOG");
			firstImportStructure.setValue("","POS");
			
			function.getImportParameterList().setValue("L","WHICHLOG");
			try
			{
		    		executeFunction(function, myCon, false);
			}catch(Exception e)
			{
		    	printOut("Error : Exception while executing function : " + e.toString());
		    	logToErrorFile("ERROR", entity, "Exception while executing function : " + e.toString());
		    	releaseClient(myCon);
		    	return null;
			}
			
			// These fields describe the log file state (position, size, wrap count, file names and
			// numbers, record size) and are copied unchanged into FILE_INFO of the read call
			// below.
			JCO.Structure sysLogOutTable = function.getExportParameterList().getStructure("INFO_AFTER");
			
			String whichLog = sysLogOutTable.getString("WHICHLOG");
			int pos = sysLogOutTable.getInt("POS");
			int maxsize = sysLogOutTable.getInt("MAXSIZE"); 
			int wrapcount =  sysLogOutTable.getInt("WRAPCOUNT");
			int noOfFiles =  sysLogOutTable .getInt("NOOFFILES");
			int readPosi =  sysLogOutTable .getInt("READ_POSI");
			String oldFileNam =   sysLogOutTable.getString("OLDFILENAM");
			String actFileNam =   sysLogOutTable .getString("ACTFILENAM");
			int oldCFileNo    =   sysLogOutTable .getInt("OLDCFILENO");
			int actCFileNo      =  sysLogOutTable .getInt("ACTCFILENO");
			int recordSize  =   sysLogOutTable.getInt("RECORDSIZE");
			
			printOut(" DEBUG  : WHICHLOG  :"+whichLog);
			printOut(" DEBUG  : POS  :"+pos);
			printOut(" DEBUG  : MAXSIZE  :"+maxsize);
			printOut(" DEBUG  : WRAPCOUNT  :"+wrapcount);
			printOut(" DEBUG  : NOOFFILES  :"+noOfFiles);
			printOut(" DEBUG  : READ_POSI  :"+readPosi);
			printOut(" DEBUG  : OLDFILENAM  :"+oldFileNam );
			printOut(" DEBUG  : ACTFILENAM   :"+actFileNam);
			printOut(" DEBUG  : OLDCFILENO   :"+oldCFileNo);
			printOut(" DEBUG  : ACTCFILENO  :"+actCFileNo);
			printOut(" DEBUG  : RECORDSIZE  :"+recordSize);
			
			// 2. RSLG_READ_FILE_ALV
			JCO.Function functionRSLG_READ_FILE_ALV = createFunction("RSLG_READ_FILE_ALV");
			// Same failure handling as the first function: release and return null.
			if(functionRSLG_READ_FILE_ALV == null) {
				releaseClient(myCon);
				return null;
			}


			JCO.Structure fileInfo = 
				 functionRSLG_READ_FILE_ALV.getImportParameterList().getStructure("FILE_INFO");
			
			// The read call needs the exact file state that RSLG_FILEINFO_INIT_ALV reported, so
			// every field is passed back one to one.
			fileInfo.setValue(whichLog,"WHICHLOG");
			fileInfo.setValue(pos,"POS");
			fileInfo.setValue(maxsize,"MAXSIZE");
			fileInfo.setValue(wrapcount,"WRAPCOUNT");
			fileInfo.setValue(noOfFiles,"NOOFFILES");
			fileInfo.setValue(readPosi,"READ_POSI");
			fileInfo.setValue(oldFileNam,"OLDFILENAM");
			fileInfo.setValue(actFileNam,"ACTFILENAM");
			fileInfo.setValue(oldCFileNo,"OLDCFILENO");
			fileInfo.setValue(actCFileNo,"ACTCFILENO");
			fileInfo.setValue(recordSize,"RECORDSIZE");
					
			JCO.Structure selection = 
				 functionRSLG_READ_FILE_ALV.getImportParameterList().getStructure("SELECTION");
			
			JCO.Table selectOptTable  = null ;

	// In modified mode both values are cleared, so the window start is fetched again on every run
	// instead of following on from the previous run's end.
	if (modifiedMode )
	{
		startDate = null;
		startTime = null; 
	}
		printOut("DEBUG : modifiedMode" + modifiedMode);
			
// Only in the case of first time the following code will execute which gets the 
// startDate and startTime.
			
			if(startDate == null && startTime == null)
			{
				
				// Elements 2 and 3 of the returned list are used as the window's start date and
				// start time; a null list ends the run.
				ArrayList timeStampList = getEndAndStartTimestamps() ;
				printOut("Calling first time getEndAndStartTimestamps  method ");
				if(timeStampList == null)
				 {
				 	releaseClient(myCon);
			return null;
				 }
				 
				 startDate=(String)timeStampList.get(2);
				 startTime=(String)timeStampList.get(3);
				 
			}
						
			
			// Elements 0 and 1 are the current system date and time, which become the end of this
			// window and the start of the next one.
			ArrayList currentTimeArrayList = getSystemTimestamp();
			if(currentTimeArrayList == null) {
				printOut("currentTimeArrayList  is null ,test returned ");
			logToErrorFile("ERROR  :",  reportingName +" : "+ entity,
													   " currentTimeArrayList  is null ,test returned ");
				releaseClient(myCon);
				return null;
			}
			String currentDATESTRING = (String)currentTimeArrayList.get(0);
			String currentTIMESTRING =(String)currentTimeArrayList.get(1);
			
			printOut("Trying to fetch records from : " +startDate+" " + startTime  +
										       " To " + currentDATESTRING + " " + currentTIMESTRING);
			// Each stamp is the date string, then the time string, then two zeros, which fill the
			// seconds position.
			String startStamp = startDate + startTime + "00";
			String stopStamp = currentDATESTRING + currentTIMESTRING + "00";
			
			// Limits the read to the "L" log, the window between the two stamps, and the instance
			// reported by getInstanceName.
			selection.setValue("L","WHICHLOG");
		      selection.setValue(startStamp ,"STARTDATE");
		      selection.setValue(stopStamp ,"STOP_DATE");
		      selection.setValue(getInstanceName(),"INST");
		      
		      // ** The date/time for the next start is set once the read below succeeds.
      
		try
		{
	    		// If this call throws, startDate and startTime stay unchanged, so the next run
	    		// asks for the same window again.
	    		executeFunction(functionRSLG_READ_FILE_ALV, myCon, false);
		}catch(Exception e)
		{
	    	printOut("Error : Exception while executing function : " + e.toString());
	    	logToErrorFile("ERROR", entity, "Exception while executing function : " + e.toString());
	    	releaseClient(myCon);
	    	return null;
		}
			
			
		// ** Set the date/time for the next start.
		startDate = currentDATESTRING ;
		// Only a read that did not throw gets here, so each window is read once after a success;
		// rows the loop later skips are not read again.
		startTime = currentTIMESTRING ;
		try {
		// Each row of SYSLOG_IN_TABLE is one raw log record, with AREA, SUBID and the fixed-width
		// CENTDATA text.
		JCO.Table sysTbl = functionRSLG_READ_FILE_ALV.getTableParameterList().getTable("SYSLOG_IN_TABLE");
		
		printOut(" DEBUG : sysTbl is :"+sysTbl);
				
		String areaSubID = "";
		String category = "";
		String clientNo = "";
		String userName = "";
		String terminal = "";
		String severity = "";
		String  monbew = "";
		String  monkat = "";
		String  txtMsg = "";
		String classId = "";
		String alertCategory = "";
		String date = "";
		String time = "";
		String program = "";
		String dumpType = "";
		String centData = "";
		String centDataDetails ="";
		
		// The prev* values hold a record whose data continues in the next row(s); they are written
		// just before a continue and cleared after each completed record.
		String prevCentDataDetails = "";
		String prevClient = "";
		String prevUser = "";
		String prevTerminal = "";
		String prevSeverity = "";
		String prevAlertCategory = "";
		String prevCategory = "";
		String prevDate = "";
		String prevTime = "";
		String prevProgram = "";
		String prevDumpType ="";
		String prevCentData = null;
		String prevClassId = null ;
		
		// pendingDump is true while a record is waiting for its continuation row. The two match
		// flags record whether any message-text or class rule fired for the current row.
		boolean pendingDump = false;
		boolean noMsgMatch = true;
		boolean noClassMatch = true;
		
		int numAdded =0;
		
		int numNotAdded = 0;
		int numOtherSkipped = 0;
		int numSubordinate = 0;
		int numFoundAll = 0;
		int numFiltered = 0;
		int numParamLines = 0;
		int numDetailLines = 0;
		
		
		
		 // Row statistics printed after the loop. numParamLines counts parameter rows,
		 // numOtherSkipped counts rows with no lookup data or no usable message, numNotAdded
		 // counts rows no rule matched, and numAdded counts rows added at least once.
		 int  totalRecord = sysTbl.getNumRows();
		
		for(int i=0; i<totalRecord;  i++)
		{
			// The row cursor is moved for each index; the look-ahead further down moves it to i+1
			// and then back.
			sysTbl.setRow( i );
			
			// Names of the custom patterns this row matched; every matching class adds one extra
			// count per name.
			ArrayList pattrernNameHold = new ArrayList();
			
		   areaSubID = sysTbl.getString("AREA")+ "_" + sysTbl.getString("SUBID");				
         centData = sysTbl.getString("CENTDATA");
         printOut("--------------- Processing line " + (i+1) +". tempCentData :"+centData+", Area SubId  :"+areaSubID);
         
         	boolean addedToPrev = false;
			
			// CENTDATA starting with "p" is a parameter row. Its text is appended to prevCentData
			// with a space, and the next record passes its part from position 116 on to the rule
			// helper.
			if (centData.startsWith("p"))
			{
				addedToPrev = true;
				if (prevCentData != null && prevCentData.trim().length() > 0)
				{
					prevCentData = prevCentData + " " + centData;
				} else
				{
					prevCentData = centData;
				}
				printOut("parameter line found. Continuing. prevCentData is now " + prevCentData);
				numParamLines++;
				continue;
			}
			
			  String tempCentData = centData;
           boolean check = false;
           centData = tempCentData ;
    		
    		printOut(" DEBUG  : centData  : "+centData);
    	    
     if( areaSubID!= null && areaSubID.trim().length() != 0)
     	{        		
    		// The row's AREA_SUBID must exist in TSL1D with a non-empty entry; otherwise the row
    		// is logged and skipped, because class, severity and category all come from it.
    		ArrayList tSL1DDataArrayList = (ArrayList)tSL1DDataHashtable.get(areaSubID);
    		if(tSL1DDataArrayList == null || tSL1DDataArrayList.isEmpty() || tSL1DDataArrayList.size() == 0) {
    			String msg = "While checking this areaSubID '" + areaSubID 
    						+ "' we found null or empty arraylist" ;
    			logToErrorFile("ERROR", entity, msg);
    			printOut("ERROR " + entity + "  While checking this area subid '" + areaSubID
    						+ "' we found null or empty arraylist");
    			numOtherSkipped++;
    			continue; 
    		}
    		
    		// Entries hold CLASID, SUBCLASID, SEVERITY, MONBEW, MONKAT in this order
    		classId = (String)tSL1DDataArrayList.get(0);
			// Positions 2, 3 and 4 of the stored list are SEVERITY, MONBEW and MONKAT. Position 1,
			// SUBCLASID, is not used.
			severity = (String)tSL1DDataArrayList.get(2);
			monbew = (String)tSL1DDataArrayList.get(3);
			monkat = (String)tSL1DDataArrayList.get(4);

		printOut(" Class ID  :"+classId+", severity  :"+severity+",   MONBEW  :"+monbew+",   MONKAT  :"+monkat);
		
		// The severity text must parse as a number; it is compared with severityCutoff below.
		double severityInt = Double.parseDouble(severity);
		
		// MONKAT is looked up among the TSL4T category keys, and the text found becomes the
		// descriptor the row counts under.
		category = (String)tSL4TDataHashtable.get(monkat);
		if (category == null) {
			printOut("ERROR " + entity + "  No category text found for MONKAT '" + monkat + "'");
			numOtherSkipped++;
			continue;
		}
				 category  = category.trim();
		 
				
			boolean filterOut = false;

		
		// Hashtable.contains searches the values. category was just read from this table and
		// trimmed, and the stored values are trimmed too, so the filters below apply to every row
		// that reaches here.
		if (tSL4TDataHashtable.contains(category))
		{
			if (showAlerts)
			{
				// With alert-only on, only MONBEW "RA" or "YA" rows, the two "with alert" codes,
				// count in the category and "All" totals.
				if (!(monbew.trim().equalsIgnoreCase("RA") || monbew.trim().equalsIgnoreCase("YA")))
				{
					printOut(" FILTERING line since we are showing only alerts and this line does not generate alerts");
					filterOut = true;
					numFiltered++;
				} else
				{
					printOut(" INFO  :  user selected show alerts only yes option");
				}
			}
			// For example, with a cutoff of 3, a severity of 2.0 filters the row out. A row that
			// fails both tests raises numFiltered twice.
			if (severityInt < severityCutoff)
			{
				printOut(" FILTERING line since we severity value " + severityInt + " is less than cutoff "+severityCutoff);
				filterOut = true;
				numFiltered++;
			}
		}
		
		if (filterOut)
		{
			printOut("Syslog line has been filtered from inclusion in default categories");
		}
		
		if( (ArrayList)measureHashtable.get(category) == null)
		{
			printOut(" INFO  : measureHashtable  arraylist value is null ");
		}			
		
		// Reference text of the entry type; it is used for custom pattern matching, for the rule
		// helper, and for the ">" look-ahead.
		txtMsg = (String)tSL1TDataHashtable.get(areaSubID);
		if (txtMsg == null) {
			txtMsg = "";
		}
		txtMsg = txtMsg.trim();

		// CENTDATA uses fixed columns. Positions 4–19 hold the timestamp (8 date characters, then
		// 6 time characters), 32–39 the terminal, 40–51 the user, 72–111 the program, 112–114 the
		// client, and 116 onward the message details.
		String timeStamp = centData.substring(4, 20);
		terminal =  centData.substring(32, 40);
		
		
		if(terminal.trim().length() == 0) {
			terminal = "-";
		}

		// Blank terminal, user and client fields become "-" so that every DD column holds some
		// text.
		userName = centData.substring(40, 52);
		if(userName.trim().length() == 0) {
			userName = "-";
		}
		program = centData.substring(72, 112);
		
		if(program == null || program.equals("") || program.trim().length() == 0) {
			program = "UNKNOWN";							
		}

		clientNo = centData.substring(112, 115);
		if(clientNo.trim().length() == 0) {
			clientNo = "-";
		}
		centDataDetails = centData.substring(116);
		String d = timeStamp.substring(0, 8);
		time = timeStamp.substring(8,14);

		// The 8-character date part and the 6-character time part are joined with "_" for the time
		// conversion; the date conversion uses the date part alone.
		time = convertTimeOnlyFormatEG(d+"_"+time);
		date = convertDateOnlyFormatEG(d);
		
		
		
		printOut(" DEBUG  : txtMsg = " + txtMsg + ", Category  :"+category+",   centDataPt2   :"+centDataDetails+",   Time Stamp :"+timeStamp+",  dateOnly  :"+date+"  ,timeOnly  : "+time
		+",  Terminal name :"+terminal+",  User name :"+userName+",  Client :"+clientNo +",  Program Name :"+program);
		
		
		///////////////// Common code for checking msg //////////////
		
		String prevCentDataPart = null;
		// Only the part of prevCentData from position 116 onward, its details area, is passed to
		// the helper.
		if (prevCentData != null)
		{
			prevCentDataPart = prevCentData.substring(116);
		}
		// The helper builds the final details text from the raw details, the reference text and
		// the previous row's details part; everything after this uses its result.
		String tempCentDataDetails  = AsAbapSysLogTestHelper.checkWhichRulesToApply(centDataDetails,txtMsg,prevCentDataPart);
		centDataDetails =  tempCentDataDetails;				
		
		printOut(" DEBUG : After centDataDetails :"+centDataDetails);				
		
		// When the details hold more than two space-separated tokens, the third is the dump type.
		// For example, "X Y \"ABC more" gives ABC. With two or fewer tokens the dump type is "-".
		StringTokenizer stUserRole = new StringTokenizer(centDataDetails, " ");
		if(stUserRole.countTokens()>2) {
			 String uRole = stUserRole.nextToken();
			 String aUser = stUserRole.nextToken();
			 dumpType = stUserRole.nextToken();
			 if(dumpType.startsWith("\"")) {
			 	dumpType = dumpType.substring(1);
			 }
			 
		} else {
			dumpType = "-";
		}
		
		printOut(" DEBUG : dumpType :"+dumpType);
		
		Enumeration configDescHT = newDescHT.keys();
		String newDescription = null;
		
		// Unknown MONBEW codes give null here.
		alertCategory = (String)alertCategoryHashtable.get(monbew);
	
		
	
		// Checks the next row. If its reference text starts with ">", that row carries more data
		// for this record, so this row's fields are saved and nothing is counted for it yet.
		if (i<totalRecord - 1)
		{
			sysTbl.setRow(i+1);
			String nextAreaSubID = sysTbl.getString("AREA")+ "_" + sysTbl.getString("SUBID");
		    String nextTxtMsg = (String)tSL1TDataHashtable.get(nextAreaSubID);
		    if (nextTxtMsg == null) {
		    	nextTxtMsg = "";
		    }
		    nextTxtMsg = nextTxtMsg.trim();
		    if (nextTxtMsg.startsWith(">"))
		    {
		    	pendingDump = true;
		    	printOut("Found case where additional data is in forthcoming line. Storing data and continuing without adding this line");
		    	printOut("nextAreaSubID = " + nextAreaSubID + ", nextTxtMsg = " + nextTxtMsg);
		    	
				prevClient = clientNo;
				prevUser = userName;
				prevTerminal = terminal;
				prevSeverity = severity;
				prevAlertCategory = alertCategory;
				prevDate = date;
				prevTime = time;
				prevProgram = program;
				prevCategory = category;
				prevDumpType = dumpType;
				prevCentData = centData;
				prevClassId = classId;
		    	
		    	String t = txtMsg;
		    	// When this row is itself a continuation (its details start with ">"), its details
		    	// are chained after the saved ones, so a run of continuation rows builds up one
		    	// details text.
		    	if (pendingDump && centDataDetails.startsWith(">")){
			    	centDataDetails = prevCentDataDetails + " ," + centDataDetails;
			    }
		    	prevCentDataDetails = centDataDetails;
		    	continue;
		    } 
		    
		    // Puts the cursor back on the current row when there is no continuation.
		    sysTbl.setRow(i);
		    
		}
		
		// A saved record is merged only when this row's details start with ">". The merged line
		// keeps the saved row's client, user, terminal, severity, alert, time, program, category,
		// dump type and class, and joins the details of both rows with " ,".
		if (pendingDump && centDataDetails.startsWith(">"))
		{	
			printOut("For dump : Adding information from previous line");
			centDataDetails = prevCentDataDetails + " ," + centDataDetails;
			centData = prevCentData + " ," + centData;
			clientNo = prevClient + " ";
			userName = prevUser + " ";
			terminal = prevTerminal + " ";
			severity = prevSeverity; 
			alertCategory = prevAlertCategory;
			date = prevDate; 
			time = prevTime;
			program = prevProgram + " ";
			category = prevCategory + "";
			dumpType = prevDumpType + "";
			classId = prevClassId;
			if(program == null || program.equals("")) {
				program = "UNKNOWN";							
			}
			// A merged record counts as subordinate when it ends on the last row of the table, and
			// as a detail line otherwise.
			if (i == sysTbl.getNumRows() - 1)
			{
				numSubordinate++;
			} else
			{
				numDetailLines++;
			}
			pendingDump = false;
		}
		
		
		/////////////////// Now we will start making the dd string and then adding this to each category
		
		String cDetails = centDataDetails;
		// Only the DD copy of the details is truncated; the full text is still used below for
		// pattern and message matching.
		if (cDetails.length() > DD_TXT_COL_MAX_LEN)
		{

			cDetails = cDetails.substring(0, DD_TXT_COL_MAX_LEN);
			
			printOut(" Truncated DD text column value for " + centDataDetails);
		}
		
		// Ten columns joined by fieldSep: client, user, terminal, severity, alert category, date
		// and time, a fixed "-", program, details and dump type.
		String ddString = 
			clientNo+fieldSep+userName+fieldSep+terminal+fieldSep+severity+fieldSep+
			alertCategory+fieldSep+date+" "+time+fieldSep+"-"+fieldSep+
			program+fieldSep+cDetails+fieldSep+dumpType;

		printOut(" DEBUG : DD Line :"+ddString);
		
		Hashtable tempDDTable = null;
		ArrayList tempMeasArrayList = null ;
		String tempMessage = "";
		
	// Counts how many custom patterns this line matched.
	int numCustPatternsMatched = 0;
	
	// A pattern matches only when each of its substrings occurs in either the reference text or
	// the details. The inner loop stops at the first substring that is missing.
	boolean conditionMet = false;
	printOut("Checking for presence of custom patterns:");
	// Patterns are checked in Hashtable key order, which does not depend on the order in the
	// setting.
	Enumeration e = newDescHT.keys();
	while (e.hasMoreElements())
	{
		String pName = (String)e.nextElement();
		ArrayList patternArrayList = (ArrayList)newDescHT.get(pName);
		int patternLen = patternArrayList.size();
		for(int k=0; k<patternLen; k++)
		{
			String requiredStr = (String)patternArrayList.get(k);
			if(txtMsg.indexOf(requiredStr) > -1 || centDataDetails.indexOf(requiredStr) > -1)
			{
				conditionMet = true;
			}else{
				conditionMet = false;
				break;
			}
		}
		// Example: a pattern with ["user","locked"] matches "user X locked", because both
		// substrings are found, but not "user X", because "locked" is missing.
		if(conditionMet == true){ /* Pattern Matched */
			pattrernNameHold.add(pName);
			printOut("DEBUG : Found pattern " + pName);
			numCustPatternsMatched++;
		}
		
	}
printOut("numCustPatternsMatched = " + numCustPatternsMatched);
	
	// Number of counter increments this row caused across categories and patterns; any positive
	// value counts the row in numAdded.
	int numTimesAdded = 0;
	
	// dump and dbcritical keep the ERRORS check from counting rows that a more specific message
	// rule already counted. reserved is never set, so it never blocks the ERRORS check.
	boolean dump = false;
	boolean dbcritical = false;
	boolean reserved = false;
		
		// Rows with blank details get no category counts, although their flags and custom pattern
		// list are still reset below.
		if (centDataDetails.trim().length() > 0)
		{
								// The last separator starts the dump type column. The text before
								// it ends with the details column, and lastIndexOf on that text
								// finds the separator in front of the details.
								int ed = ddString.lastIndexOf(fieldSep);		    	
												if (ed == -1) 
											{
												numOtherSkipped++;
												continue;
											}
									// key starts with the separator itself followed by the
									// details, which is why it is only tested for blank text
									// before being upper-cased for the matches.
									String tempDDstr = ddString.substring(0, ed);
									
									// The message column: text between the last two separators
									String key = tempDDstr.substring(tempDDstr.lastIndexOf(fieldSep));
									if(key == null || key.trim().length() == 0){
											numOtherSkipped++;
											continue;
									}
									// The upper-cased text makes the message rules below ignore
									// case.
									tempMessage = key.toUpperCase();
									printOut("tempMessage = " + tempMessage);
									
			/*********************TRANSACTIONS********************/
								if(classId.equalsIgnoreCase("T")){		
									
									/* Add for non-filtered. */			
									noClassMatch = false;
									// Class "T" counts as TRANSACTIONS. Category and "All" counts
									// need the row to pass the filters, while every matched custom
									// pattern is counted regardless.
									if ((filterOut == false))
									{			
										addToMeasureHash(category, TRANSACTIONS, asAbapSyslogTransactionsDDHashtable, ddString, measureHashtable, false);
										numTimesAdded++;	
									}
									
									for(int x = 0; x < pattrernNameHold.size(); x++)
									{
										String patternName = (String)pattrernNameHold.get(x);
										
										addToMeasureHash(patternName, TRANSACTIONS, asAbapSyslogTransactionsDDHashtable, ddString, measureHashtable, true);
										numTimesAdded++;	
									}
								}
								/*********************WARNINGS********************/
								if(classId.equalsIgnoreCase("W")){
								
									// Class "W" counts as WARNINGS, with the same filter and
									// pattern handling.
									noClassMatch = false;
									if ((filterOut == false)) 
									{
										addToMeasureHash(category, WARNINGS, asAbapSyslogWarningDDHashtable, ddString, measureHashtable, false);
										numTimesAdded++;	
									}
									
									
									for(int x = 0; x < pattrernNameHold.size(); x++)
									{
										String patternName = (String)pattrernNameHold.get(x);
										
										addToMeasureHash(patternName, WARNINGS, asAbapSyslogWarningDDHashtable, ddString, measureHashtable, true);
										numTimesAdded++;	
									}
								}		 		
								
								/*********************DUMPS********************/
								if (tempMessage.indexOf("RUN-TIME ERROR") > -1 || tempMessage.indexOf("RUNTIME ERROR") > -1) {

									// "RUN-TIME ERROR" or "RUNTIME ERROR" anywhere in the details
									// counts as a dump. A row can count as a dump and also as a
									// class T, W or K entry.
									dump = true;
									 
									  noMsgMatch = false;
									 if ((filterOut == false)) 
									 {
											addToMeasureHash(category, DUMPS, asAbapSyslogDumpsDDHashtable, ddString, measureHashtable, false);
											numTimesAdded++;
									}
									
									for(int x = 0; x < pattrernNameHold.size(); x++)
									{
										String patternName = (String)pattrernNameHold.get(x);
										
											addToMeasureHash(patternName, DUMPS, asAbapSyslogDumpsDDHashtable, ddString, measureHashtable, true);
											numTimesAdded++;
									}	
								}
								
								/*********************ASPROBLEMS********************/
								if(classId.equalsIgnoreCase("K")){	
								
									  // Class "K" counts as ASPROBLEMS.
									  noClassMatch = false;
									 if ((filterOut == false)) 
									 {
										addToMeasureHash(category, ASPROBLEMS, asAbapSyslogASProblemDDHashtable, ddString, measureHashtable, false);
										numTimesAdded++;	
									}
									
									for(int x = 0; x < pattrernNameHold.size(); x++)
									{
										String patternName = (String)pattrernNameHold.get(x);
										
											addToMeasureHash(patternName, ASPROBLEMS, asAbapSyslogASProblemDDHashtable, ddString, measureHashtable, true);
											numTimesAdded++;	
									}
									
									
								} 	
								/*********************MEMORY********************/
								if(tempMessage.indexOf("MEMORY")>-1){
									
									// Any text containing "MEMORY" counts here, and it can also
									// count as ERRORS. For example, "MEMORY ERROR" increases both
									// MEMORY and ERRORS.
									noMsgMatch = false;
									if ((filterOut == false)) 
									 {
										addToMeasureHash(category, MEMORY, asAbapSyslogMemoryProblemDDHashtable, ddString, measureHashtable, false);
										numTimesAdded++;
									}
								
									
									for(int x = 0; x < pattrernNameHold.size(); x++)
									{
										String patternName = (String)pattrernNameHold.get(x);
										
											addToMeasureHash(patternName, MEMORY, asAbapSyslogMemoryProblemDDHashtable, ddString, measureHashtable, true);
											numTimesAdded++;
									}	
									
								} 	
								
								/*********************DBCRITICAL********************/			
								if (tempMessage.indexOf("SQL ERROR") > -1 && tempMessage.indexOf("WORK PROCESS IN RECONNECT STATUS") > -1)
								{
									// Both phrases must appear. For example, "SQL ERROR 123" alone
									// goes to ERRORS, but with "WORK PROCESS IN RECONNECT STATUS"
									// it goes to DBCRITICAL only.
									dbcritical = true;
								
									noMsgMatch = false;
									if ((filterOut == false)) 
									 {
										addToMeasureHash(category, DBCRITICAL, asAbapSyslogDBCriticalDDHashtable, ddString, measureHashtable, false);
										numTimesAdded++;
									}
								
									for(int x = 0; x < pattrernNameHold.size(); x++)
									{
										String patternName = (String)pattrernNameHold.get(x);
										
											addToMeasureHash(patternName, DBCRITICAL, asAbapSyslogDBCriticalDDHashtable, ddString, measureHashtable, true);
											numTimesAdded++;	
									}	

								}
								
								/*********************ERRORS********************/			
								if (!dump && tempMessage.indexOf("ERROR") > -1 && !reserved && !dbcritical)
								{
									// Any remaining text containing "ERROR" counts here, unless
									// the row was already counted as a dump or as DB critical.
									noMsgMatch = false;
									if ((filterOut == false)) 
									 {
										addToMeasureHash(category, ERRORS, asAbapSyslogErrorsDDHashtable, ddString, measureHashtable, false);
										numTimesAdded++;
									}
								
									
									for(int x = 0; x < pattrernNameHold.size(); x++)
									{
										String patternName = (String)pattrernNameHold.get(x);
										
											addToMeasureHash(patternName, ERRORS, asAbapSyslogErrorsDDHashtable, ddString, measureHashtable, true);
											numTimesAdded++;	
									}	
								}
					} // check IF
								
								
								
								
								// A row that neither a class rule nor a message rule matched is
								// counted as not added.
								if((noMsgMatch && noClassMatch)) {
									numNotAdded++;
								}
								printOut("noMsgMatch = " + noMsgMatch + ", noClassMatch = " + noClassMatch
										+	", numTimesAdded = " + numTimesAdded); 
								
								
								
												
		// Re init for each record.
						
		if (numTimesAdded > 0)
		{
			numAdded++;
		}
						
	// Values are cleared after each completed record so nothing carries into the next row. The
	// continue statements above skip this reset, and that is how saved continuation data survives
	// to the next row.
	clientNo = ""; userName = "";  terminal = ""; severity = ""; alertCategory = "";				
	date = ""; time = "";  program = ""; category = ""; dumpType = "";classId = "";
	 centData = ""; centDataDetails = ""; ddString = "";
	 
// Re init the flags for each record.					
	
	 noMsgMatch = true;
	 // These per-record flags are cleared only here, so a row skipped by an earlier continue
	 // leaves them as they were.
	 noClassMatch = true;
	 
	 // Clearing the saved fields here means a merge can only follow directly on the row that saved
	 // them.
	 prevCentDataDetails = "";
	 prevClient = "";
	 prevUser = "";
	 prevTerminal = "";
	 prevSeverity = "";
	 prevAlertCategory = "";
	 prevCategory = "";
	 prevDate = "";
	 prevTime = "";
	 prevProgram = "";
	 prevDumpType = "";
	 prevClassId = null;
	 prevCentData = null;
	 
	}
	else
	{
		// Clears the per-row values when the AREA_SUBID text is blank.
		printOut(" DEBUG  : Area SubID for this line is null. Resetting and continuing.. ");
		classId = "";
		severity = "";
		monbew = "";
		monkat = "";
		category = "";
		txtMsg = "";
		date = "";
		terminal = "";
		userName = "";
	}			
	 
}
		
		// One summary line per run, giving the row counts kept during the loop.
		printOut("Stats: numRows = " + totalRecord + ", numAdded = " + numAdded
				+ ", numDetailLines = " + numDetailLines + ",numParamLines = " + numParamLines
				+ ", numFilt = " + numFiltered
				+ " numSubordinate = " + numSubordinate + 
				", numOtherSkipped = " + numOtherSkipped + ", numNotAdded = " + numNotAdded);
				
		/*************************************Main for ends now*******************************/
		

		
		/************************
		* Calculate TOM and Operations. 
		*************************/
		
		double tom = 0;
		
		// Final pass over every descriptor, including "All" and the custom patterns.
		Enumeration measKeys = measureHashtable.keys();
		String currKey = null;
		
		while(measKeys.hasMoreElements()){
			
		currKey = (String)measKeys.nextElement();			
		measList = (ArrayList)measureHashtable.get(currKey);
	
		// Example: 2 transactions, 3 warnings and 1 AS problem give 6.0, stored in slot 6 ("ALL").
		tom = ((Double)measList.get(TRANSACTIONS)).doubleValue() +
				((Double)measList.get(WARNINGS)).doubleValue() +
				((Double)measList.get(ASPROBLEMS)).doubleValue();
		
			// Slot size()-2 is 6 for an 8-element list, which is the "ALL" slot.
			measList.set(measList.size()-2,(new Double (tom))) ;
			
		// Slot size()-1 is 7, DBCRITICAL. The comparison ignores case, so "Database" and "ALL"
		// keep their counted value and every other descriptor gets -5.
		if(currKey.equalsIgnoreCase("database") == false  && currKey.equalsIgnoreCase("all") == false  ){
			measList.set(measList.size()-1,(new Double (-5))) ;
 		}
																											
		measureHashtable.put(currKey,measList);
	}
	printOut(" DEBUG  : measureHashtable  values are  :"+measureHashtable);
	
	/*********************************
	* Code to print all measure values which 
	* are collected for all the descriptors
	*********************************/
	printMeasures(measureHashtable);
	/*******************************/
	
	printOut(" DEBUG  : Number of records in SYSLOG_IN_TABLE table : "+totalRecord);
	printOut(" DEBUG  : asAbapSyslogTransactionsDDHashtable  :"+ asAbapSyslogTransactionsDDHashtable);
	printOut(" DEBUG  : asAbapSyslogWarningDDHashtable  :"+asAbapSyslogWarningDDHashtable);
	printOut(" DEBUG  : asAbapSyslogDumpsDDHashtable  :"+asAbapSyslogDumpsDDHashtable);
	printOut(" DEBUG  : asAbapSyslogASProblemDDHashtable  :"+asAbapSyslogASProblemDDHashtable);
	printOut(" DEBUG  : asAbapSyslogMemoryProblemDDHashtable  :"+asAbapSyslogMemoryProblemDDHashtable);
	printOut(" DEBUG  : asAbapSyslogDBCriticalDDHashtable  :"+asAbapSyslogDBCriticalDDHashtable);
	printOut(" DEBUG  : asAbapSyslogErrorsDDHashtable  :"+asAbapSyslogErrorsDDHashtable);
		} finally {
		// The connection is released here whether the row processing finishes or throws.
		releaseClient(myCon);
		}
 
	// Each descriptor maps to 8 Doubles in measureNameArrayList order.
	return measureHashtable;	
	}
	
	/**
	 * Prints one line per descriptor, pairing each measure name with the value at the same index;
	 * the lists must have at least as many elements as there are names.
	 */
	void printMeasures(Hashtable measureHashtable){
		printOut("Measures are : ");
		StringBuffer sb;
		Enumeration e = measureHashtable.keys();
		while (e.hasMoreElements())
		{
			String key = (String)e.nextElement();
			ArrayList values = (ArrayList)measureHashtable.get(key);
			sb = new StringBuffer();
			printOut("Measures for info " + key);
			for (int i=0; i<measureNameArrayList.size(); i++)
			{
				String measName = (String) measureNameArrayList.get(i);
				Double d = (Double)values.get(i);
				sb.append(measName).append(" = ").append(d).append(", ");
			}
			printOut(sb.toString());
		}
		
		
	}
	
	/**
	 * desc selects the measure list and DD list, and MEAS is the slot to increment.
	 * fromCustPattern is true for pattern names, and then the "All" list is left alone.
	 */
	void addToMeasureHash(String desc, int MEAS, Hashtable dDTable, String ddString, Hashtable measureHashtable, boolean fromCustPattern)
	{
		printOut("DEBUG : Adding to measure hash for descr " + desc + ", measure " + MEAS
				+ ", ddTbl = " + dDTable + ", ddLine = " + ddString + ", measureHashtable = " + measureHashtable);
		double value = 0;
		ArrayList measList = (ArrayList)measureHashtable.get(desc);
		// A missing or wrongly sized list is only reported; execution continues to the get below.
		if (measList == null || measList.size() != measureNameArrayList.size())
		{
			printOut("Error : measList found to be null or of unexpected size for descr " 
					+ desc + ", MEAS " + MEAS + ", ddLine " + ddString + ", measureHashtable " 
					+ measureHashtable);
		}
		// Counts are Doubles and are replaced by a new Double one higher, so the list in
		// measureHashtable is changed in place.
		value=(((Double)measList.get(MEAS)).doubleValue());
		measList.set(MEAS, new Double(value + 1));
		// The DD list for a descriptor is created the first time it gets a line and keeps lines in
		// the order they were added.
		ArrayList ddList = (ArrayList)dDTable.get(desc);
		if (ddList == null)
		{
			ddList = new ArrayList();
			dDTable.put(desc, ddList);
		}
		ddList.add(ddString);
		
		// For category adds, "All" is incremented in the same slot but gets no DD line of its own.
		if (!fromCustPattern)
		{
			measList = (ArrayList)measureHashtable.get("All");
			if (measList == null || measList.size() != measureNameArrayList.size())
			{
				printOut("Error : measList found to be null or of unexpected size for descr " 
						+ "All" + ", MEAS " + MEAS
						+ ", measureHashtable " 
						+ measureHashtable);
			}
			value=(((Double)measList.get(MEAS)).doubleValue());
			measList.set(MEAS, new Double(value + 1));
			
		}
	}
	
	/**
	 * Assigns new empty tables to all seven DD fields; any code still holding a previous table
	 * keeps that run's contents.
	 */
	public void freeTest(){
		asAbapSyslogTransactionsDDHashtable  = new Hashtable()	;
		asAbapSyslogWarningDDHashtable = new Hashtable()	;
		asAbapSyslogDumpsDDHashtable  = new Hashtable()	;
		asAbapSyslogASProblemDDHashtable  = new Hashtable()	;
		asAbapSyslogMemoryProblemDDHashtable  = new Hashtable()	;
		asAbapSyslogDBCriticalDDHashtable  = new Hashtable()	;
		asAbapSyslogErrorsDDHashtable  = new Hashtable()	;
	
}
/**************************************************************************
	 * This method gets data from the TSL1d.
	 * @return boolean value yes or no depending on success or failure of this 
	 * method 				
	 *************************************************************************/
	private boolean getDataFromTSL1DTable() {
		// Reads every row of TSL1D with no condition; the base class helper returns each row as a
		// list of Strings in field order.
		String tableName = "TSL1D";		
		
		ArrayList whereConditionList = new ArrayList();
		
		// For example, the field list becomes
		// "AREA,SUBID,CLASID,SUBCLASID,SEVERITY,MONBEW,MONKAT".
		String fldCSV = getFldCSV(fieldNamesList);
		
		ArrayList dataList = getTblData(tableName,fldCSV,null);
	
		printOut("DEBUG : Got  " + dataList.size() + " rows of " + tableName + " table data");
		
		// A new table is built, so reloading after a partial failure replaces the old contents
		// instead of adding to them.
		tSL1DDataHashtable = new Hashtable();
		
		for(int i=0; i<dataList.size(); i++) {

		   ArrayList aRow = (ArrayList)dataList.get(i);
		   String areaStr = (String)aRow.get(0);
			   String subIDStr = (String)aRow.get(1);
		   String classIDStr = (String)aRow.get(CLASID);
		   String subClassIDStr = (String)aRow.get(SUBCLASID);
		   String severityStr = (String)aRow.get(SEVERITY);
		   String monbewStr = (String)aRow.get(MONBEW);
		   String monkatStr = (String)aRow.get(MONKAT);

		   // The same "AREA_SUBID" form is built from each log row, so the two must match
		   // character for character.
		   String key = areaStr+"_"+subIDStr;
		   
		   ArrayList aAl = new ArrayList();
		   aAl.add(classIDStr);
		   aAl.add(subClassIDStr);
		   aAl.add(severityStr);
		   aAl.add(monbewStr);
		   aAl.add(monkatStr);
		   
		   // A duplicate AREA_SUBID keeps the last row read.
		   tSL1DDataHashtable.put(key,aAl);
		}
		
		// An empty result is logged and returns false, which keeps isFirstTime set.
		if(tSL1DDataHashtable.size() == 0) {
			String msg = "tSL1DDataHashtable is empty";
			logToErrorFile("Error", entity + " : " +reportingName, msg);
			printOut("Error : " + msg);
			return false;
		}
		return true;
	}
	
	/**************************************************************************
	 * This method gets data from the  tSL4T.
	 * @return boolean value yes or no depending on success or failure of this 
	 * method 				
	 *************************************************************************/
	private boolean getDataFromTSL4TTable() {
		String tableName = "TSL4T";		
		
		ArrayList whereConditionList = new ArrayList();
		// Only texts in language 'E' are read, so each category key has one text.
		whereConditionList.add("RSLGSPRA = 'E'");
		
		String fldCSV = getFldCSV(fieldNamesList1);
		
		ArrayList dataList = getTblData(tableName,fldCSV,whereConditionList);
	
		printOut("DEBUG : Got " + dataList.size() + " rows of " + tableName + "  table data");
		
		tSL4TDataHashtable = new Hashtable();
		
		for(int i=0; i<dataList.size(); i++) {

		   ArrayList aRow = (ArrayList)dataList.get(i);
		   
		   String nkky = (String)aRow.get(0);
		   String spra = (String)aRow.get(1);
		   String nkva = (String)aRow.get(2);
		   
		   // The text is trimmed before storing; the contains check in the row loop depends on
		   // that.
		   nkva = nkva.trim();
		
		   // Keyed by RSLGNKKY, the value that TSL1D's MONKAT column is looked up with.
		   tSL4TDataHashtable.put(nkky, nkva);
		}
		
		if(tSL4TDataHashtable.size() == 0) {
			String msg = "tSL4TDataHashtable is empty";
			logToErrorFile("Error", entity + " : " +reportingName, msg);
			printOut("Error : " + msg);
			return false;
		}
		return true;
	}
	
	/**************************************************************************
	 * This method gets data from the  tSL1T.
	 * @return boolean value yes or no depending on success or failure of this 
	 * method 				
	 *************************************************************************/
	private boolean getDataFromTSL1TTable() {
		String tableName = "TSL1T";		
		
		ArrayList whereConditionList = new ArrayList();
		// Only message texts in language 'E' are loaded.
		whereConditionList.add("SPRAS = 'E'");
		
	String fldCSV = getFldCSV(fieldNamesList2);
		
	ArrayList dataList = getTblData(tableName,fldCSV,whereConditionList);
	
		printOut("DEBUG : Got " + dataList.size() + " rows of " + tableName + " table data");
		
		tSL1TDataHashtable = new Hashtable();
		
		for(int i=0; i<dataList.size(); i++) {

		   ArrayList aRow = (ArrayList)dataList.get(i);
		   String spras = (String)aRow.get(0);
		   String area = (String)aRow.get(1);
		   String subId = (String)aRow.get(2);
		   String txt = (String)aRow.get(3);
		   
		   String area_subid = area + "_" + subId;
		
		   // Stored untrimmed; users trim it themselves, including the ">" look-ahead.
		   tSL1TDataHashtable.put(area_subid, txt);
		}
		
		if(tSL1TDataHashtable.size() == 0) {
			String msg = "Error : tSL1TDataHashtable is empty";
			logToErrorFile("Error", entity + " : " +reportingName, msg);
			printOut(msg);
			return false;
		}

		return true;
	}
	
	
	
	
	/**************************************************************************
	 * This method gets the field int CSV form.
	 * @param ArrayList fieldList .
	* @return String separated the arraylist values  by comma 				
	 *************************************************************************/
	private String getFldCSV(ArrayList fieldList)
	{	
		// Joins the names with commas and no trailing comma; for example ["A","B","C"] gives
		// "A,B,C". The list must not be empty, because the last element is read with get.
		StringBuffer sBuff = new StringBuffer();
		int i=0;
		for(; i<fieldList.size()-1; i++) {
			sBuff.append((String)fieldList.get(i)).append(",") ;
		}
		sBuff.append((String)fieldList.get(i));
	
		return sBuff.toString();
	}
		
	/**************************************************************************
	 * computeMeasures - this method needs to be supplied by all agents utilizing
	 * this class.  This method collects data by opening a JCO2 connection to
	 * the SAP system, and obtaining the information that is needed to compute
	 * the audits that are being performed.
	 * @param measureTable
	 * @return void
	 *************************************************************************/
	public void computeMeasures(Hashtable measureTable)
	{
		// A new table on each call, so descriptors from an earlier run do not carry over.
		jCo2MeasureHashtable  = new Hashtable();
		
		//Get the values for the measure hashtable by doing JCO stuff
		
		// Have to get the arraylist values 
		// All arraylist value will be having same number of elements.
		Hashtable tempHT = collectDataFromSyslog(); 

		// Each descriptor's list from this run is copied into jCo2MeasureHashtable under the same
		// key.
		if(tempHT != null && tempHT.size() > 0 && !tempHT.isEmpty()) 
		{
			
			for(Iterator i = (Iterator) tempHT.keys(); i.hasNext(); ){
				String key  = (String)i.next();
				ArrayList measList = new ArrayList();
				measList = (ArrayList)tempHT.get(key);
				printOut(" DEBUG  : Key   :"+key+" ,  ArrayList   :"+measList);
				jCo2MeasureHashtable.put(key,measList);											   
			}				
		} else if(tempHT == null)
		{
			// When the run failed, a single "All" descriptor with 8 zeros is registered through
			// addNewMeasure instead.
			ArrayList tempal = new ArrayList();
			int size = measureNameArrayList.size();
			for(int m = 0; m < size; m++ ){
				tempal.add(new Double(0) );
			}
			addNewMeasure("All",tempal);
				
		} 
	}
		
		
	/**********************************************************************************************
	* This method will return the JCO2 measure hashtable to the calling agent so it can
	* convert this data into the object format passed back from the agent's computMeasures routine
	***********************************************************************************************/
	protected Hashtable getMeasureHashtable()
	{
		// Returns whatever the last computeMeasures call built; it is empty before the first call.
		return jCo2MeasureHashtable;
	}


	
	/**************************************************************************
	 * Main method to test this audit stand-alone
	 * @param String[]  args - arguments passed to this class
	 *************************************************************************/
	public static void main(String [] args)
	{	

		// Decrypt the password
		for (int i1=0; i1<args.length; i1++)
		{
			// The value after "-password" is replaced in place by its EgCrypt.decrypt result
			// before the test is built, so the constructor sees the decrypted value.
			if (args[i1].equalsIgnoreCase("-password"))
			{
				String pass = args[i1+1];
				String newPass = EgCrypt.decrypt(pass);
				args[i1+1] = newPass;
				break;
			}
		}
		
		// Create the test
		AsAbapSyslgJco2Test bwtest  = new AsAbapSyslgJco2Test(args);					
		int count=0;
		
		// Runs a collection every two seconds until the process stops. Each pass reads the window
		// since the previous successful pass.
		while(true)
		{				
			// The returned table (or null) is printed through its toString.
			bwtest.printOut("Calling collectDataFromSyslog  :"+bwtest.collectDataFromSyslog());	
			
			try{ Thread.sleep(2000) ; } catch(InterruptedException ie) 	{ ie.printStackTrace(); }
		}
	}  
}
