/*
 * Polls the ABAP system log over JCo and turns each log line into per-category counts and detail
 * lines. collectDataFromSyslog first loads the TSL1D, TSL1T and TSL4T lookup tables into
 * hashtables, and retries the load until all three succeed. It then calls RSLG_FILEINFO_INIT_ALV
 * and feeds its file info into RSLG_READ_FILE_ALV for the window from startDate/startTime to the
 * current system time. Each row is classified into the measures named in measureNameArrayList
 * under its TSL4T category, under "All", and under any matching custom pattern. computeMeasures
 * publishes the result through jCo3MeasureHashtable, and the DD hashtables keep the detail lines
 * for the same call.
 */
import com.eg.EgCrypt;
import com.eg.EgTesterInfo;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

public class AsAbapSyslgJco3Test extends AsAbapTblJco3Base {

	/**
	 * Cache keyed "AREA_SUBID" holding the TSL1D values [CLASID, SUBCLASID, SEVERITY, MONBEW,
	 * MONKAT], in that order; the row loop reads them by position.
	 */
	private Hashtable tSL1DDataHashtable = new Hashtable();
	/**
	 * Cache mapping a TSL4T key (RSLGNKKY) to its trimmed English text; these texts are the
	 * category names that key measureHashtable.
	 */
	private Hashtable tSL4TDataHashtable = new Hashtable();
	/**
	 * Cache mapping "AREA_SUBID" to the untrimmed English message text from TSL1T.
	 */
	private Hashtable tSL1TDataHashtable = new Hashtable();
	/**
	 * Stays true until all three lookup tables load at least one row, so a failed load is retried
	 * on the next collection.
	 */
	private boolean isFirstTime = true;

	private ArrayList descArrayList = new ArrayList();// This arraylist will holds all kind of descriptions/categories for ddHastable
	/**
	 * Filled by computeMeasures with the category-to-measure-list map from the latest collection.
	 */
	protected Hashtable jCo3MeasureHashtable = new Hashtable();
	/**
	 * Each DD table maps a category or custom-pattern name to the list of separator-joined detail
	 * lines counted under that measure; freeTest replaces all of them at the start of every
	 * collection.
	 */
	public Hashtable asAbapSyslogWarningDDHashtable = new Hashtable();
	public Hashtable asAbapSyslogTransactionsDDHashtable = new Hashtable();
	public Hashtable asAbapSyslogDumpsDDHashtable = new Hashtable();
	public Hashtable asAbapSyslogASProblemDDHashtable = new Hashtable();
	public Hashtable asAbapSyslogMemoryProblemDDHashtable = new Hashtable();
	public Hashtable asAbapSyslogDBCriticalDDHashtable = new Hashtable();
	public Hashtable asAbapSyslogErrorsDDHashtable = new Hashtable();

	/**
	 * Longest detail text placed in a DD line; longer text is cut to this many characters before
	 * the line is built.
	 */
	public static final int DD_TXT_COL_MAX_LEN = 2000;

	/**
	 * Custom pattern name mapped to its keyword list, built once in the constructor from the
	 * CustomPatterns parameter.
	 */
	Hashtable newDescHT = new Hashtable();
	/**
	 * Start of the next read window; null until the first collection, and moved to the end of each
	 * successful window so that calls read consecutive ranges.
	 */
	String startDate;
	String startTime;
	String sysName;

	/**
	 * Maps a MONBEW code to the label written into the DD line; codes missing from it yield a null
	 * label.
	 */
	private static final Hashtable alertCategoryHashtable = new Hashtable();
	private static final double DEFAULT_SEVERITY_CUT_OFF=0.0;

	static
	{
	    alertCategoryHashtable.put("GR", "Green");
	    alertCategoryHashtable.put("RA", "Red with alert");
	    alertCategoryHashtable.put("RE", "Red without alert");
	    alertCategoryHashtable.put("WH", "white (no assessment)");
	    alertCategoryHashtable.put("YA", "Yellow with alert");
	    alertCategoryHashtable.put("YE", "Yellow without alert");
	}
	

	
	/** Field Nmaes are from the table TSL1D **/
	public static final ArrayList fieldNamesList= new ArrayList();
	static {
		// Order must match the AREA..MONKAT index constants below, because getTblData rows are
		// read by these positions.
		fieldNamesList.add("AREA");
		fieldNamesList.add("SUBID");
		fieldNamesList.add("CLASID");
	    fieldNamesList.add("SUBCLASID");
		fieldNamesList.add("SEVERITY");
		fieldNamesList.add("MONBEW");
		fieldNamesList.add("MONKAT");
	}
	
	
	private static final ArrayList dbErrorList=new ArrayList();
	static{
		dbErrorList.add("1034");
		dbErrorList.add("10709");
		dbErrorList.add("30012");
	}

	/**
	 * Positions of the TSL1D columns within each row returned for fieldNamesList.
	 */
	public static final int AREA=0;
	public static final int SUBID=1;
	public static final int CLASID=2;
	public static final int SUBCLASID=3;
	public static final int SEVERITY=4;
	public static final int MONBEW=5;
	public static final int MONKAT=6;

	/** Field Names are from the table TSL4T **/
	public static final ArrayList fieldNamesList1= new ArrayList();
	static {
		// Order must match RSLGNKKY..RSLGNKVA below; only rows with RSLGSPRA 'E' are requested.
		fieldNamesList1.add("RSLGNKKY"); //key
		fieldNamesList1.add("RSLGSPRA");//E for English
		fieldNamesList1.add("RSLGNKVA");//value  
	}
	
	public static final int RSLGNKKY=0;
	public static final int RSLGSPRA=1;
	public static final int RSLGNKVA=2;

	/** Field Names are from the table TSL1T **/
	public static final ArrayList fieldNamesList2= new ArrayList();
	static {
		// Order must match SPRAS..TXT below; AREA2 and SUBID2 avoid clashing with the TSL1D
		// constants.
		fieldNamesList2.add("SPRAS"); //language key..E for english
		fieldNamesList2.add("AREA"); //  key..AS ABAP
		fieldNamesList2.add("SUBID");//SUBID
		fieldNamesList2.add("TXT");// description  
	}
	
	public static final int SPRAS=0;
	public static final int AREA2=1;
	public static final int SUBID2=2;
	public static final int TXT=3;

	/**
	 * Indexes into every measure list; they must agree with the positions in measureNameArrayList,
	 * where index 6 (ALL) has no constant and DBCRITICAL sits at 7.
	 */
	private static final int TRANSACTIONS = 0;
	private static final int WARNINGS = 1;
	private static final int DUMPS = 2;
	private static final int ASPROBLEMS = 3;
	private static final int MEMORY = 4;
	private static final int ERRORS = 5;
	private static final int DBCRITICAL = 7;
	private static ArrayList measureNameArrayList;

	/**
	 * Separator placed between DD line fields, shared by all instances and filled once from
	 * EgTesterInfo by the first constructor; sync0 is the lock object for that fill.
	 */
	private static String fieldSep;
	private static String sync0;

	private boolean showAlerts = true;
	/**
	 * When true, every collection discards the stored window start and asks
	 * getEndAndStartTimestamps for a fresh one.
	 */
	protected boolean modifiedMode = false;
	private double severityCutoff = DEFAULT_SEVERITY_CUT_OFF;

	String customPattern = "";//custom patterns are comma separated
	String strShowAlerts = "yes";
	String strSeverityCutOff = "0";

	static {
			// Eight measure names; each measure list has one Double per name, so list size and
			// these positions must stay in step.
			measureNameArrayList = new ArrayList();
			measureNameArrayList.add("TRANSACTIONS");// 0
			measureNameArrayList.add("WARNINGS");// 1
			measureNameArrayList.add("DUMPS");// 2
			measureNameArrayList.add("ASPROBLEMS");//3
			measureNameArrayList.add("MEMORY");//4
			measureNameArrayList.add("ERRORS");//5
			measureNameArrayList.add("ALL"); // 6
			measureNameArrayList.add("DBCRITICAL");// 7
			fieldSep=new String("");
			sync0=new String("x");
	}


	
	/**
	 * Reads the CustomPatterns, showAlertsOnly and severityCutOff parameters into fields, and sets
	 * the shared field separator if it is still empty.
	 */
	public AsAbapSyslgJco3Test(String[] args) {
		
		super(args);
		
		// Declares one measure per entry of measureNameArrayList, which is eight.
		setMeasureCount(measureNameArrayList.size());
		
		/** Get the new description which is essentially collection of keywords and texts with partial wildcard support **/
		
		customPattern = this.getValueForParam("CustomPatterns");
		printOut("customPatterns = " + customPattern);

		// A null, blank or "none" value (in any case) disables custom patterns.
		if (customPattern == null || (customPattern.trim().length() == 0) || customPattern.equalsIgnoreCase("none"))
			customPattern = "";

		if ((!customPattern.equalsIgnoreCase("")) || (customPattern.trim().length() > 0)) 
		{
			printOut("Custom Patterns are " + customPattern);
		  
			// Each comma-separated entry is either "name=kw1*kw2" or just "kw1*kw2"; e.g.
			// "Lock=ENQUEUE*failed" gives key "Lock" with keywords [ENQUEUE, failed], while
			// "SQL*timeout" gives key "SQL*timeout" with [SQL, timeout].
			StringTokenizer customPatStr = new StringTokenizer(customPattern, ","); // Custom patterns are comma seperated
			String singleDescr = null;
			
			while (customPatStr.hasMoreTokens()) 
			{
				singleDescr = customPatStr.nextToken().trim(); // one single description which may have keyword(s)
				int indexOfEqualSign = singleDescr.indexOf("=");
				
				String key;
				 
				ArrayList keywordArrayList;
				if (indexOfEqualSign > (-1)) 
				{
					key = singleDescr.substring(0, indexOfEqualSign);
					String keyword = singleDescr.substring(indexOfEqualSign + 1);
					keywordArrayList = new ArrayList(); // Store
					StringTokenizer kwords = new StringTokenizer(keyword,"*");
					int len2 = kwords.countTokens();
					for (int i2 = 0; i2 < len2; i2++) {

						keywordArrayList.add(kwords.nextToken());
					}
				} else {
					key = singleDescr;
					keywordArrayList = new ArrayList();
					StringTokenizer kwords = new StringTokenizer(key,"*");
					int len2 = kwords.countTokens();
					for (int i2 = 0; i2 < len2; i2++) {

						keywordArrayList.add(kwords.nextToken());
					}

				}
				
				// A repeated pattern name replaces the keyword list stored earlier under that
				// name.
				newDescHT.put(key, keywordArrayList);
			}
		}

		printOut("New descriptors is " + newDescHT.toString());
		
		strShowAlerts = this.getValueForParam("showAlertsOnly");
		printOut("strShowAlerts = " + strShowAlerts);

		// Null, blank or "no" turns alert-only filtering off; any other value, such as "yes",
		// turns it on.
		if (strShowAlerts == null || strShowAlerts.trim().length() == 0 || strShowAlerts.equalsIgnoreCase("no")) {
			showAlerts = false;
		} else {
			showAlerts = true;
		}

		printOut("showAlerts = " + showAlerts);

		strSeverityCutOff = getValueForParam("severityCutOff");
		printOut("strSeverityCutOff = " + strSeverityCutOff);
		// The cutoff must parse as an integer; a value such as "2.5" throws inside parseInt and
		// falls back to 0, which filters nothing.
		if (strSeverityCutOff == null || strSeverityCutOff.trim().length() == 0) {
			severityCutoff = 0;
		} else {
			try {
				severityCutoff = Integer.parseInt(strSeverityCutOff);
			} catch (Exception e) {
				severityCutoff = 0;
			}
		}

		printOut("severityCutoff = " + severityCutoff);

		// Double-checked fill: the inner test under sync0 keeps two constructors running at once
		// from both loading the separator.
		if (fieldSep.length() == 0) {
			synchronized (sync0) 
			{
				if (fieldSep.length() == 0) 
				{
					EgTesterInfo eti = new EgTesterInfo("agent");
					fieldSep = eti.getDDSeparator1();
				}
			}
		}
	}


	/**
	 * Returns a new list of eight zero Doubles; each category gets its own list because the lists
	 * are changed in place later.
	 */
	private ArrayList createDefaultArrayList() {
		ArrayList retArrayList = new ArrayList();
		for (int i = 0; i < measureNameArrayList.size(); i++) {
			retArrayList.add(new Double(0));
		}

		return retArrayList;
	}

	/**
	 * Runs one collection and returns category or pattern name mapped to eight counts, or null
	 * when the lookup tables, destination, function modules or timestamps cannot be obtained. The
	 * stored window start moves forward only after RSLG_READ_FILE_ALV has run.
	 */
	private Hashtable collectDataFromSyslog() {
		// Clears the detail tables so they only hold lines from this call.
		freeTest();// free measures and DD Hashtable

		Hashtable measureHashtable = new Hashtable();// This is the hashtable which will hold all the data
		String eid = "";
		/***
		Fetch all data from Syslog Tables for the very first time
		 **/
		if (isFirstTime) {
			// All three loads run on each attempt; any one that returns no rows keeps isFirstTime
			// true, so the next call reloads all of them.
			boolean gotsL1DData= getDataFromTSL1DTable();
			boolean gotsL1TData= getDataFromTSL1TTable();
			boolean gotsL4TData= getDataFromTSL4TTable();

			if (gotsL1DData && gotsL1TData && gotsL4TData)
			isFirstTime = false;	
		}

		// Without TSL4T texts no category keys exist, so the collection stops here.
		if (tSL4TDataHashtable == null || (tSL4TDataHashtable.size() == 0)) {
			printOut("Error : Could not get contents of tSL4T table. Aborting");
			return null;
		}

		Enumeration tSL4TKeysEnum = tSL4TDataHashtable.keys();

		/** Put all known descriptions to measureHashtable with all default zero values for all measures **/
		while (tSL4TKeysEnum.hasMoreElements()) {
			String eachKey = (String) tSL4TKeysEnum.nextElement();
			String description = (String) tSL4TDataHashtable.get(eachKey);
			descArrayList.add(description);
			eid = description;
			// Each TSL4T text becomes a category key with zeroed measures; keys whose texts are
			// equal share a single entry.
			measureHashtable.put(eid, createDefaultArrayList());
		}

		// Put tot keyword also
		measureHashtable.put("All", createDefaultArrayList());

		if (newDescHT != null && newDescHT.size() > 0) 
		{
			Enumeration newDescHTKeysEnum = newDescHT.keys();
			String oneDescKey = null;
			while (newDescHTKeysEnum.hasMoreElements()) 
			{
				oneDescKey = (String) newDescHTKeysEnum.nextElement();
				measureHashtable.put(oneDescKey, createDefaultArrayList());// each custom pattern gets its own zeroed measures
			}
		}

		try {
			// Checks only that the destination can be obtained; an exception stops the collection
			// with null.
			JCoDestinationManager.getDestination(destName);
		} catch (Exception e)  {
			printOut("ERROR : Exception while getting destination with name " + destName + " : " + e.toString());
			logToErrorFile("ERROR", entity, "Exception while getting destination with name "+ destName + " : " + e.toString());
			return null;
		}

		printOut("DEBUG : Got destination " + destName);

		// call function module RSLG_FILEINFO_INIT_ALV
		// so that the results of this function module
		// can be used as inputs for the next function module

        JCoFunction functionFileInfoInit=getFunction("RSLG_FILEINFO_INIT_ALV");
         if(functionFileInfoInit==null)
         return null;

        JCoParameterList importParamFileInfoInit = functionFileInfoInit.getImportParameterList();
        JCoStructure fim1=importParamFileInfoInit.getStructure("INFO_BEFORE");
        // WHICHLOG "L" selects the system log, and an empty POS is passed in INFO_BEFORE.
        fim1.setValue("WHICHLOG","L");
        fim1.setValue("POS","");

        JCoParameterList inputImpParamList = functionFileInfoInit.getImportParameterList();
        inputImpParamList.setValue("WHICHLOG", "L");// WHICHLOG must be "L" for syslog

        try
        {
          // setSessID must come before executeFunction and endSession after it, for both function
          // modules.
          setSessID();
          executeFunction(functionFileInfoInit,false);
        }
        catch(Exception e)
        {
            printOut("Error : Exception while executing function : " + e.toString());
            logToErrorFile("ERROR", entity, "Exception while executing function : " + e.toString());
              return null;
        }
        endSession();

        JCoParameterList exportParamFileInfoInit = functionFileInfoInit.getExportParameterList();
        
        JCoStructure fim2=exportParamFileInfoInit.getStructure("INFO_AFTER");

        String WHICHLOG=null;
        int POS=0;
        int MAXSIZE=0;
        int WRAPCOUNT=0;
        int NOOFFILES=0;
        int READ_POSI=0;
        String OLDFILENAM=null;
        String ACTFILENAM = null;
        int OLDCFILENO=0;
        int ACTCFILENO=0;
        int RECORDSIZE=0;


        // The INFO_AFTER fields are copied one by one into FILE_INFO of RSLG_READ_FILE_ALV below,
        // so both function modules refer to the same log file and position.
        WHICHLOG=fim2.getString("WHICHLOG");
        POS=fim2.getInt("POS");
        MAXSIZE=fim2.getInt("MAXSIZE");
        WRAPCOUNT=fim2.getInt("WRAPCOUNT");
        NOOFFILES=fim2.getInt("NOOFFILES");
        READ_POSI=fim2.getInt("READ_POSI");
        OLDFILENAM=fim2.getString("OLDFILENAM");
        ACTFILENAM=fim2.getString("ACTFILENAM");
        OLDCFILENO=fim2.getInt("OLDCFILENO");
        ACTCFILENO=fim2.getInt("ACTCFILENO");
        RECORDSIZE=fim2.getInt("RECORDSIZE");


        printOut(" DEBUG  : WHICHLOG  :"    +    WHICHLOG);
        printOut(" DEBUG  : POS  :"    +    POS);
        printOut(" DEBUG  : MAXSIZE  :"    +    MAXSIZE);
        printOut(" DEBUG  : WRAPCOUNT  :"    +    WRAPCOUNT);
        printOut(" DEBUG  : NOOFFILES  :"    +    NOOFFILES);
        printOut(" DEBUG  : READ_POSI  :"    +    READ_POSI);
        printOut(" DEBUG  : OLDFILENAM  :"   +     OLDFILENAM);
        printOut(" DEBUG  : ACTFILENAM   :"  +    ACTFILENAM);
        printOut(" DEBUG  : OLDCFILENO   :"  +    OLDCFILENO);
        printOut(" DEBUG  : ACTCFILENO  :"   +    ACTCFILENO);
        printOut(" DEBUG  : RECORDSIZE  :"   +    RECORDSIZE);

        //Now that we have got the information about the current log file to read from,
        // Read the Log File contents from the SYSLOG

		try {
			JCoDestinationManager.getDestination(destName);
		} catch (Exception e)  {
			printOut("ERROR : Exception while getting destination with name " + destName + " : " + e.toString());
			logToErrorFile("ERROR", entity, "Exception while getting destination with name "+ destName + " : " + e.toString());
			return null;
		}

		printOut("DEBUG : Got destination " + destName);

		// call function module RSLG_READ_FILE_ALV with the file information obtained above

        JCoFunction function=getFunction("RSLG_READ_FILE_ALV");
         if(function==null)
         return null;

        JCoParameterList importParam = function.getImportParameterList();
        JCoStructure fim3=importParam.getStructure("FILE_INFO");

        fim3.setValue("WHICHLOG",WHICHLOG);
        fim3.setValue("POS",POS);
        fim3.setValue("MAXSIZE",MAXSIZE);
        fim3.setValue("WRAPCOUNT",WRAPCOUNT);
        fim3.setValue("NOOFFILES",NOOFFILES);
        fim3.setValue("READ_POSI",READ_POSI);
        fim3.setValue("OLDFILENAM",OLDFILENAM);
        fim3.setValue("ACTFILENAM",ACTFILENAM);
        fim3.setValue("OLDCFILENO",OLDCFILENO);
        fim3.setValue("ACTCFILENO",ACTCFILENO);
        fim3.setValue("RECORDSIZE",RECORDSIZE);

        JCoStructure selectionCriteriajCoStructure=importParam.getStructure("SELECTION");

		ArrayList currentTimeArrayList;

		// In modified mode the window start is recomputed on every call rather than carried over.
		if (modifiedMode == true) {
			startDate = null;
			startTime = null;
		}
		printOut("DEBUG : modifiedMode" + modifiedMode);
		
		if ((startDate == null) && (startTime == null)) {
			ArrayList firstTimestampList = getEndAndStartTimestamps();
			printOut("Calling first time getEndAndStartTimestamps  method ");
			if (firstTimestampList == null) {
				return null;
			}
			// Entries 2 and 3 of the returned list give the start date and start time.
			startDate = (String) firstTimestampList.get(2);
			startTime = (String) firstTimestampList.get(3);
		}

		currentTimeArrayList = getSystemTimestamp();

		if (currentTimeArrayList == null) {
			printOut("currentTimeArrayList  is null ,test returned ");
			logToErrorFile("ERROR  :", reportingName + " : "+ entity,   " currentTimeArrayList  is null ,test returned ");
			return null;
		} 

		// Entries 0 and 1 of the system timestamp list give the end date and end time of this
		// window.
		String enddate = (String) (currentTimeArrayList.get(0));
		String endtime = (String) (currentTimeArrayList.get(1));

		printOut("Trying to fetch records from : " + startDate + " " + startTime + " To " + enddate + " " + endtime);

		// selection stamps are date + time followed by two zero digits
		String startDateStr = startDate + startTime + "00";
		// Both selection stamps are date, then time, then "00".
		String enddateStr = enddate + endtime + "00";

		selectionCriteriajCoStructure.setValue("WHICHLOG","L");// WHICHLOG = "L" for Syslog

		selectionCriteriajCoStructure.setValue("STARTDATE",startDateStr);
		selectionCriteriajCoStructure.setValue("STOP_DATE",enddateStr);
		selectionCriteriajCoStructure.setValue("INST",getInstanceName());

        // Now execute the function
        try
        {
          setSessID();
          executeFunction(function,false);
        }
        catch(Exception e)
        {
            printOut("Error : Exception while executing function : " + e.toString());
          logToErrorFile("ERROR", entity, "Exception while executing function : " + e.toString());
          return null;
        }
		//set the startDate and endDate so that the data collected by this invocation can be used for next one
		startDate = enddate;
		startTime = endtime;
		endSession();


        JCoTable sysTbl=function.getTableParameterList().getTable("SYSLOG_IN_TABLE");
        
        printOut(" DEBUG : sysTbl is :" + sysTbl);

		String areaSubId = "";
		String severity = "";
		String classId = "";
		String category = "";
		double parsedSeverity=0.0;
		String initMONBEW="";
		String monKat="";
		String prevMonKat="";

		ArrayList tempdescArrayList;

		String prevTxtMsg=null;
		int lastIndSeparator;
		int numTimesAdded=0;

		boolean noMsgMatch;
		boolean noClassMatch;
		
		int i=0;		
		String prevCentData=null;

		String prevDetail = "";
		String prevClient = "";
		String prevUser = "";
		String prevTerminal = "";
		String prevSeverity = "";
		String prevDate = "";
		String prevTime = "";
		String prevProgram = "";
		String prevCategory = "";
		String prevClassId = null;
		String prevDumpType="";
		
		int numDumpParamnLines=0;
		int numFilt=0;
		int numSubordinate=0;
		int numDetailLines=0;
		int numOtherSkipped=0;
		boolean filtered;
		int numNotAdded=0;
		int numAdded=0;
		boolean dumpPending=false;

		// Rows are handled in order; a detail row whose text starts with ">" is merged into the
		// row before it through the prev* variables, which are cleared after each counted row.
		int numRows=sysTbl.getNumRows();

		String nextAreaSubId=null;
		String nextTxtMsg=null;

		for(i=0; i<numRows; i++)
		{
			filtered = false;
			sysTbl.setRow(i);

			ArrayList costumizedArrayList=new ArrayList();// custom patterns matched by this line

		  String tempStr="";

		  areaSubId = sysTbl.getString("AREA") + "_" + sysTbl.getString("SUBID");

		  String tempCentData = sysTbl.getString("CENTDATA");

		  printOut("--------------- Processing line " + (i + 1) + ". tempCentData :" + tempCentData  + ", Area SubId  :" + areaSubId);

		  // A CENTDATA value starting with "p" is a parameter line; it is only appended,
		  // space-joined, to prevCentData and passed on to the next counted row's rule check.
		  if(tempCentData.startsWith("p"))//if this is data parameter line, then ..
		  {
			  if (prevCentData != null && prevCentData.trim().length() > 0 ) 
			  {
			  	prevCentData = prevCentData + " " + tempCentData;
			  } else {
				  prevCentData = tempCentData;
			  }
	
			  printOut("parameter line found. Continuing. prevCentData is now " + prevCentData);
			  numDumpParamnLines++;
			  continue;
		  }

		  String centData = tempCentData;
		
		  printOut(" DEBUG  : centData  : " + centData);

		  if(areaSubId==null || areaSubId.trim().length()==0){
			  printOut(" DEBUG  : Area SubID for this line is null. Resetting and continuing.. ");
			  continue;
		  }	 

		   // Rows whose AREA_SUBID has no TSL1D entry are skipped and counted in numOtherSkipped.
		   tempdescArrayList=(ArrayList)tSL1DDataHashtable.get(areaSubId);

		   /** If no record from TSL1D table is found for this area sub ID, skip that row **/
		   if( tempdescArrayList == null || (tempdescArrayList.isEmpty()) || (tempdescArrayList.size() == 0))
		   {
			   logToErrorFile("ERROR", entity, "While checking this areaSubID '" + areaSubId + "' we found null or empty arraylist");
			   printOut("ERROR "   + entity + "  While checking this area subid '" + areaSubId + "' we found null or empty arraylist");
			   numOtherSkipped++;//number of areas that we skipped
			   continue;
		   }
		   // stored TSL1D values are CLASID, SUBCLASID, SEVERITY, MONBEW, MONKAT
		   classId=(String)(tempdescArrayList.get(0));
		   initMONBEW=(String)(tempdescArrayList.get(3));
		
		   severity=(String)(tempdescArrayList.get(2));

		   monKat=(String)(tempdescArrayList.get(4));

		   printOut(" Class ID  :" + classId + ", severity  :" + severity + ",   MONBEW  :" + initMONBEW + ",   MONKAT  :" + monKat);

		   // Severity must be numeric; a non-numeric value throws NumberFormatException, which
		   // leaves this method.
		   parsedSeverity=Double.parseDouble(severity);

		   // The MONKAT code is looked up in TSL4T to get the category text; every MONKAT is
		   // expected to have an entry, otherwise trim fails on null.
		   category=(String)tSL4TDataHashtable.get(monKat);

		   category=category.trim();
		   
		   // Hashtable.contains tests values, not keys, so this checks that the category is a
		   // known TSL4T text.
		   if(tSL4TDataHashtable.contains(category))
		   {
				if(showAlerts)
				{
					// With alert-only mode on, a row is filtered unless its MONBEW is RA or YA,
					// the codes labelled "Red with alert" and "Yellow with alert" in
					// alertCategoryHashtable.
					if(!initMONBEW.trim().equalsIgnoreCase("RA") && !initMONBEW.trim().equalsIgnoreCase("YA") ) 
					{
						printOut(" FILTERING line since we are showing only alerts and this line does not generate alerts");
						filtered=true;
						numFilt++;
					}
					else
					{
						printOut(" INFO  :  user selected show alerts only yes option");
					}
				}
				// Both filters can hit the same row, so numFilt may rise by two for one line.
				if(parsedSeverity < severityCutoff)
				{
					printOut(" FILTERING line since we severity value " + parsedSeverity + " is less than cutoff " + severityCutoff);
					filtered=true;
					numFilt++;
				}				
		   }
		   
		   // A filtered row is still checked against custom patterns; it is only kept out of its
		   // default category and out of "All".
		   if (filtered) 
		   { 
			   printOut("Syslog line has been filtered from inclusion in default categories");
		   }
		   
		   ArrayList a=(ArrayList)measureHashtable.get(category);
		   if(a==null)
		   {
			printOut(" INFO  : measureHashtable  arraylist value is null ");
		}//end if

		// Message text comes from TSL1T by the same AREA_SUBID key and is expected to exist for
		// every row.
		tempStr=(String)tSL1TDataHashtable.get(areaSubId);

		tempStr=tempStr.trim();

			// CENTDATA is read at fixed positions: timestamp 4–20 (8-char date then 6-char time),
			// terminal 32–40, user 40–52, program 72–112, client 112–115 and details from 116. It
			// must be at least 116 characters long.
			String timeStamp=centData.substring(4,20);
			String terminalName=centData.substring(32,40);

			if(terminalName.trim().length()!=0){
				printOut(" DEBUG  : " +terminalName);
			}
			else
				terminalName="-";

			String userN=centData.substring(40,52);
			if(userN.trim().length()==0)
					userN="-";
			String programName=centData.substring(72,112);
			if(programName==null || programName.equals("")|| programName.trim().length()==0)
				programName="UNKNOWN";
			String client=centData.substring(112,115);
			if(client.trim().length()==0)
					client="-";

			String centDataPt2 = centData.substring(116);

			String dates=timeStamp.substring(0,8);
			String times=timeStamp.substring(8,14);

			String timeOnly = convertTimeOnlyFormatEG(dates + "_" + times);
			String dateOnly=convertDateOnlyFormatEG(dates);

			printOut(" DEBUG  : txtMsg = " + tempStr + ", Category  :" + category + ",   centDataPt2   :" + centDataPt2  + ",   Time Stamp :" + timeStamp  + ",  dateOnly  :" + dateOnly + "  ,timeOnly  : " + timeOnly +  ",  Terminal name :" + terminalName + ",  User name :" + userN + ",  Client :" + client + ",  Program Name :" + programName);

			String newTempStr=null;
			String tempPrevCentData=null;
			
			// When parameter lines were gathered, their text from position 116 is handed to the
			// rule helper together with this row's details.
			if (prevCentData != null) {
				tempPrevCentData = prevCentData.substring(116);
			}
			
			
			newTempStr=AsAbapSysLogTestHelper.checkWhichRulesToApply(centDataPt2, tempStr, tempPrevCentData);	

			printOut(" DEBUG : After centDataDetails :" + newTempStr);

			// Dump type is the third space-separated token of the detail text with one leading
			// quote removed; e.g. `x y "ABC z` gives ABC, and text with two tokens or fewer keeps
			// "-".
			StringTokenizer st = new StringTokenizer(newTempStr," ");

			String typ = "-";

			if (st.countTokens() > 2) {
				//skip 2 tokens
				st.nextToken();
				st.nextToken();
				typ = st.nextToken();
				//Cut out the leading quote
				if (typ.startsWith("\"")) {
					typ = typ.substring(1);	
				}
			}
			
			printOut(" DEBUG : dumpType :" + typ);

		  Enumeration newDescHTKeysEnum = newDescHT.keys();

		  String oneDescKey = null;
	
		  // Null when MONBEW is not one of the six codes in alertCategoryHashtable.
		  String categoryShort = (String) alertCategoryHashtable.get(initMONBEW);
		  
		  //If there is more than one line of details, check if the next lines begin with '>', and if yes, 
		  // Combine those lines to create full detail and add only that as a detail
		  
		  if (i < (numRows -1)) {
			  
			  // Looks ahead one row; if the next row's TSL1T text starts with ">", this row is
			  // saved into the prev* variables and not counted, so its details can be joined with
			  // the next row's.
			  sysTbl.setRow(i + 1);
			  nextAreaSubId = sysTbl.getString("AREA") + "_" + sysTbl.getString("SUBID");
			  nextTxtMsg = (String) tSL1TDataHashtable.get(nextAreaSubId);
			  nextTxtMsg = nextTxtMsg.trim();
			  
			  if (nextTxtMsg.startsWith(">")) 
			  {
			  
				  //Found a case where we have to dump out the current line and go to the next line, so that issue details will line up
				  dumpPending = true;
				  printOut("Found case where additional data is in forthcoming line. Storing data and continuing without adding this line");
				  printOut("nextAreaSubID = " + nextAreaSubId + ", nextTxtMsg = " + nextTxtMsg);
				  // Store the data in the current record to variables
				  prevClient = client;
				  prevUser  = userN;
				  prevTerminal = terminalName;
				  prevSeverity  = severity;
				  prevMonKat = categoryShort; 
				  prevDate = dateOnly;
				  prevTime = timeOnly;
				  prevProgram = programName;
				  prevCategory = category;
				  prevDumpType = typ;
				  prevCentData = centData;
				  prevClassId = classId;
				  prevTxtMsg = tempStr;
				  
				  // Check also if the current line has data mark and if yes add that to prevDetail
				  if (dumpPending && newTempStr.startsWith(">")) 
				  {
					  // When a chain of ">" rows continues, each new detail is appended to the
					  // details saved so far, separated by " ,".
					  newTempStr = prevDetail + " ," + newTempStr;
				  }
				  prevDetail = newTempStr;
				  
				  continue; //Go to next line
			  }
			  // Moves the table cursor back to the current row after the look-ahead.
			  sysTbl.setRow(i);
		  } //If not last line
		
		  // Check also if the current line has data mark and if yes add that to prevDetail
		  if (dumpPending && newTempStr.startsWith(">")) 
		  {
			  printOut("For dump : Adding information from previous line");
			  newTempStr = prevDetail + " ," + newTempStr;
			  
			  // Also add the prev centData after this one
			  centData = prevCentData + " ," + centData;
			  
			  client = prevClient + " ";
			  userN = prevUser + " ";
			  terminalName = prevTerminal + " ";
			  severity = prevSeverity;
			  categoryShort =prevMonKat;
			  dateOnly = prevDate;
			  timeOnly = prevTime;
			  programName = prevProgram + " ";
			  category = prevCategory + "";
			  typ = prevDumpType + "";
			  classId = prevClassId;
			  
			  if (programName == null || programName.equals("")) {
				  programName = "UNKNOWN";
			  }
			
			  // A merged row that is the last table row counts as subordinate; otherwise it counts
			  // as a detail line.
			  if (i == sysTbl.getNumRows() -1 ) {
				  numSubordinate++;
			  } else {
				  numDetailLines++;
			  }
			  
			  dumpPending = false;
			
		  } 

		  String newDetail = newTempStr;
		  if (newDetail.length() > DD_TXT_COL_MAX_LEN) { 
			  newDetail = newDetail.substring(0, DD_TXT_COL_MAX_LEN); 
			  printOut(" Truncated DD text column value for " + newTempStr); 
		  } 
		  
		  // DD line with ten fields joined by fieldSep: client, user, terminal, severity, alert
		  // label, date and time, a fixed "-", program, details (at most 2000 chars) and dump
		  // type.
		  String tempValue = client + fieldSep + userN + fieldSep + terminalName + fieldSep + severity + fieldSep + categoryShort + fieldSep + dateOnly + " " + timeOnly + fieldSep + "-" + fieldSep + programName
		  + fieldSep + newDetail + fieldSep + typ;
		  printOut(" DEBUG : DD Line :" + tempValue);

		  ArrayList matchedArrayList;

		  // A pattern matches when each of its keywords is found, case-sensitively, in either the
		  // TSL1T text or the detail text.
		  boolean yesAllKeywordssMatch = false;//keywords
		  int numCustPatternsMatched = 0;
		  
		  printOut("Checking for presence of custom patterns:");
		 
		  while (newDescHTKeysEnum.hasMoreElements())
		  {
			oneDescKey = (String) newDescHTKeysEnum.nextElement();
			//Check if all keywords of oneDescKey are found in the message text or the details
			
			matchedArrayList = (ArrayList) newDescHT.get(oneDescKey);
			
			for (int q1 = 0; q1 < matchedArrayList.size(); q1++) {
			
				String eachKeyword = (String) matchedArrayList.get(q1);

				if( tempStr.indexOf(eachKeyword)>-1 || newTempStr.indexOf(eachKeyword)>-1 )
				{
					yesAllKeywordssMatch = true;//matches
				}
				else
				{
					yesAllKeywordssMatch = false;
					break;
				}
			}
			
			if (yesAllKeywordssMatch) {
				costumizedArrayList.add(oneDescKey);
				printOut("DEBUG : Found pattern " + oneDescKey);
				numCustPatternsMatched++;
			}
		
		  }
		  printOut("numCustPatternsMatched = " + numCustPatternsMatched);
		  numTimesAdded = 0;
		  noMsgMatch=true;
		  noClassMatch=true; 
		  
		  boolean gotDump = false;
		  
		  boolean gotDB = false;
		  
		  boolean gotMemoryError = false;
		  
		  
		  // Rows with blank details are not classified, so they end up in numNotAdded.
		  if (newTempStr.trim().length() > 0 )  { //if length of text column > 0
			  lastIndSeparator = tempValue.lastIndexOf(fieldSep);//get the last separator, which precedes the dump type
			  
			  if(lastIndSeparator==(-1))
			  {
				  numOtherSkipped++;
				  continue;
			  }
			  
			  // Dropping the type field and then taking the text from the last separator leaves
			  // the detail field with its leading separator; e.g. with "|" as separator,
			  // "...|p|DETAIL|TYP" yields "|DETAIL".
			  String fqlStmtTmp = tempValue.substring(0,lastIndSeparator);
			  
			  String tempMessage=fqlStmtTmp.substring(fqlStmtTmp.lastIndexOf(fieldSep));
				
				if(tempMessage==null || tempMessage.trim().length()==0)
				{
					numOtherSkipped++;
					continue;
				}
				tempMessage=tempMessage.toUpperCase();
				printOut("tempMessage = " + tempMessage);
		
				// Classification uses the TSL1D class for transactions (T), warnings (W) and AS
				// problems (K), and the uppercased detail text for the other measures, so one row
				// can be counted under several measures.
				if(classId.equalsIgnoreCase("T"))    
				{
					noClassMatch=false;
					//Transactions
					if (!filtered) {
	    				// Default-category adds also bump "All"; the pattern adds in the loop
	    				// below pass true and leave "All" unchanged.
	    				addToMeasureHash(category,TRANSACTIONS,asAbapSyslogTransactionsDDHashtable, tempValue, measureHashtable, false);
	    				numTimesAdded++;
					}
	    			for (int q1 = 0; q1 < costumizedArrayList.size(); q1++) {
						String tmpStr = (String) costumizedArrayList.get(q1);
						addToMeasureHash(tmpStr,TRANSACTIONS,asAbapSyslogTransactionsDDHashtable, tempValue, measureHashtable, true);
						numTimesAdded++;
					}  
			   }
				
				if(classId.equalsIgnoreCase("W"))
				{
					noClassMatch=false;
					//warnings
					if (!filtered) {
	    				addToMeasureHash(category,WARNINGS, asAbapSyslogWarningDDHashtable, tempValue, measureHashtable, false);// warning Details
	    				numTimesAdded++;
					}

					  for (int q1 = 0; q1 < costumizedArrayList.size(); q1++) {
					  	String tmpStr = (String) costumizedArrayList.get(q1);
					  	addToMeasureHash(tmpStr,WARNINGS,asAbapSyslogWarningDDHashtable, tempValue, measureHashtable, true);
					  	numTimesAdded++;
					  }
				}

				if((tempMessage.indexOf("RUN-TIME ERROR")>-1) || (tempMessage.indexOf("RUNTIME ERROR")>-1)) // dumps
				{
					noMsgMatch=false;
					gotDump = true;
					if (!filtered) {
	    			  	addToMeasureHash(category, DUMPS,asAbapSyslogDumpsDDHashtable, tempValue, measureHashtable, false);
	    			  	numTimesAdded++;
					}
					
						for (int q1 = 0; q1 < costumizedArrayList.size(); q1++) {
					  	 String tmpStr = (String) costumizedArrayList.get(q1);
					  	 addToMeasureHash(tmpStr,DUMPS,asAbapSyslogDumpsDDHashtable, tempValue, measureHashtable, true);
					  	 numTimesAdded++;
					  }	
				}

			  	if(classId.equalsIgnoreCase("K")) //AS problems
			  	{
    			  noClassMatch=false;
    			  if (!filtered) {
    			  	addToMeasureHash(category,ASPROBLEMS, asAbapSyslogASProblemDDHashtable, tempValue, measureHashtable, false);
    			  	numTimesAdded++;
    			  }
    			  
				  	for (int q1 = 0; q1 < costumizedArrayList.size(); q1++) {
				  	 String tmpStr = (String) costumizedArrayList.get(q1);
				  	 addToMeasureHash(tmpStr,ASPROBLEMS,asAbapSyslogASProblemDDHashtable, tempValue, measureHashtable, true);
				  	 numTimesAdded++;
				  	}
			  	}
				   
			   if(tempMessage.indexOf("MEMORY")>-1) 
		  		{
				   noMsgMatch=false;
				   if (!filtered) {
		  			 addToMeasureHash(category,MEMORY, asAbapSyslogMemoryProblemDDHashtable, tempValue, measureHashtable, false);
		  			 numTimesAdded++;
					}
				   
			  	   for (int q1 = 0; q1 < costumizedArrayList.size(); q1++) {
			  	 	String tmpStr = (String) costumizedArrayList.get(q1);
			  	 	addToMeasureHash(tmpStr,MEMORY,asAbapSyslogMemoryProblemDDHashtable, tempValue, measureHashtable, true);
			  	 	numTimesAdded++;
			  	   }
			   }
			   
			   // DB critical needs both phrases in the same detail text.
			   if((tempMessage.indexOf("SQL ERROR")>-1) && (tempMessage.indexOf("WORK PROCESS IN RECONNECT STATUS")>-1))
			   {
			   			noMsgMatch=false;
			   			gotDB = true;
					    if (!filtered) {
			   		 		addToMeasureHash(category,DBCRITICAL,asAbapSyslogDBCriticalDDHashtable, tempValue, measureHashtable, false);
			   		 		numTimesAdded++;
			   		 	}
				  	 for (int q1 = 0; q1 < costumizedArrayList.size(); q1++) {
					  	 	String tmpStr = (String) costumizedArrayList.get(q1);
					  	  	addToMeasureHash(tmpStr,DBCRITICAL,asAbapSyslogDBCriticalDDHashtable, tempValue, measureHashtable, true);
					  	  	numTimesAdded++;
				  	 }
			   }

			   // Other errors, unless already counted as dump or DB critical
			   if (!gotDump && (tempMessage.indexOf("ERROR") > -1) && !gotMemoryError && !gotDB) {
		   			noMsgMatch=false;

					if (!filtered) {
				    	addToMeasureHash(category, ERRORS, asAbapSyslogErrorsDDHashtable, tempValue, measureHashtable, false);
				    	numTimesAdded++;
					}
			  	 for (int q1 = 0; q1 < costumizedArrayList.size(); q1++) {
				  			String tmpStr = (String) costumizedArrayList.get(q1);
				  			addToMeasureHash(tmpStr, ERRORS, asAbapSyslogErrorsDDHashtable, tempValue, measureHashtable, true);
				  			numTimesAdded++;
			  	 }
			   }
			  
		  }//if length of text column > 0
		  
		  // Counted when the row matched no class and no message rule.
		  if (noMsgMatch && noClassMatch) {
			  numNotAdded ++;
		  }
		  
		  printOut("noMsgMatch = " + noMsgMatch + ", noClassMatch = " + noClassMatch + ", numTimesAdded = " + numTimesAdded);
		  if (numTimesAdded > 0) {
		  	numAdded++;
		  }
		  
		  //Reset all the values since we have processed this line
		  prevDetail = "";
		  prevClient = "";
		  prevUser = "";
		  prevTerminal = "";
		  prevSeverity = "";
		  prevMonKat = "";
		  prevDate = "";
		  prevTime = "";
		  prevProgram = "";
		  prevCategory = "";
		  prevDumpType = "";
		  prevCentData = null;
		  prevClassId = null;
		  
		}//end for 	
		
		printOut("Stats: numRows = " + numRows + ", numAdded = " + numAdded + ", numDetailLines = " + numDetailLines + ",numParamLines = " + numDumpParamnLines + ", numFilt = " + numFilt + " numSubordinate = " + numSubordinate + ", numOtherSkipped = " + numOtherSkipped + ", numNotAdded = " + numNotAdded);
		
		// ALL sums transactions, warnings and AS problems
		 
		Set srcSet = measureHashtable.keySet();
		Iterator iter1 = srcSet.iterator();
		String eachKey1 = null;
		 
		ArrayList counts = null;
		double allGot = 0.0;
		
		double notAvailable = -5.0;
		
		while (iter1.hasNext()) {
			
			eachKey1 = (String) iter1.next();
			counts = (ArrayList) measureHashtable.get(eachKey1);
			allGot = 0.0;

			// ALL (index 6, size-2) is transactions + warnings + AS problems; e.g. counts
			// [2,1,4,3,0,0,0,0] give 2+1+3 = 6, and the 4 dumps are left out.
			allGot += ((Double) counts.get(TRANSACTIONS)).doubleValue();
			allGot += ((Double) counts.get(WARNINGS)).doubleValue();
			allGot += ((Double) counts.get(ASPROBLEMS)).doubleValue();
			
			
			counts.set(counts.size() - 2, new Double(allGot));
			
			// DBCRITICAL (index 7, size-1) is overwritten with notAvailable for every key except
			// "database" and "all", compared ignoring case.
			if (!eachKey1.equalsIgnoreCase("database") && !eachKey1.equalsIgnoreCase("all")) {
				counts.set(counts.size() - 1, new Double(notAvailable));
			} 
			
			measureHashtable.put(eachKey1, counts);
			
		}
		
		printOut(" DEBUG  : measureHashtable  values are  :" + measureHashtable);
		printMeasures(measureHashtable);
		printOut(" DEBUG  : Number of records in SYSLOG_IN_TABLE table : " + numRows);
		printOut(" DEBUG  : asAbapSyslogTransactionsDDHashtable  :" + asAbapSyslogTransactionsDDHashtable);
		printOut(" DEBUG  : asAbapSyslogWarningDDHashtable  :" + asAbapSyslogWarningDDHashtable);
		printOut(" DEBUG  : asAbapSyslogDumpsDDHashtable  :" + asAbapSyslogDumpsDDHashtable);		
		printOut(" DEBUG  : asAbapSyslogASProblemDDHashtable  :" + asAbapSyslogASProblemDDHashtable);
		printOut(" DEBUG  : asAbapSyslogMemoryProblemDDHashtable  :" + asAbapSyslogMemoryProblemDDHashtable);				
		printOut(" DEBUG  : asAbapSyslogDBCriticalDDHashtable  :" + asAbapSyslogDBCriticalDDHashtable);	
		printOut(" DEBUG  : asAbapSyslogErrorsDDHashtable  :" + asAbapSyslogErrorsDDHashtable);				

		return measureHashtable;
	}//end collect Data from SAP
	
	/**
	 * Logs each key's eight measures as name = value pairs, in measureNameArrayList order.
	 */
	void printMeasures(Hashtable ht) {

		printOut("Measures are : ");

		ArrayList measureList;

		String eType = null;
		String measureName = null;
		Double measureValue = null;
		Enumeration eventsHashEnum = ht.keys();
		while (eventsHashEnum.hasMoreElements()) {
			eType = (String) eventsHashEnum.nextElement();
			measureList = (ArrayList) ht.get(eType);
			StringBuffer line = new StringBuffer();
			printOut("Measures for info " + eType);
			
			for (int i = 0; i < measureNameArrayList.size(); i++) {
				
				measureName = (String) measureNameArrayList.get(i);
				measureValue = (Double) measureList.get(i);
				line.append(measureName).append(" = ").append(measureValue).append(", ");
			}

			printOut(line.toString());
		}
	}

	/**
	 * Adds one to measure MEAS of descr, appends ddLine to ddTbl under descr, and for
	 * default-category calls also adds one to the same measure of "All". The size check only logs,
	 * and the increment that follows still needs a list with at least MEAS+1 entries.
	 */
	void addToMeasureHash(String descr, int MEAS, Hashtable ddTbl, String ddLine, Hashtable measureHashtable, boolean fromPattern) {

		printOut("DEBUG : Adding to measure hash for descr " + descr + ", measure " + MEAS + ", ddTbl = " + ddTbl + ", ddLine = " + ddLine + ", measureHashtable = " + measureHashtable);
		ArrayList measList = (ArrayList) measureHashtable.get(descr);
		
		if (measList == null || measList.size() != measureNameArrayList.size()) {
			printOut("Error : measList found to be null or of unexpected size for descr " + descr + ", MEAS " + MEAS + ", ddLine " + ddLine + ", measureHashtable " + measureHashtable);
		}
		
		double curr = ((Double )measList.get(MEAS)).doubleValue();
		
		measList.set(MEAS, new Double(curr +1));
		
		ArrayList arr1 = (ArrayList) ddTbl.get(descr);
		
		if (arr1 == null) {
			arr1 = new ArrayList();
			ddTbl.put(descr, arr1);
		}
		
		arr1.add(ddLine);
		
		if (!fromPattern) {
			ArrayList allList = (ArrayList) measureHashtable.get("All");
			
			if (allList == null || allList.size() != measureNameArrayList.size()) {
				printOut("Error : measList found to be null or of unexpected size for descr " + "All" + ", MEAS " + MEAS + ", measureHashtable " + measureHashtable);
			}

			double currforAll = ((Double )allList.get(MEAS)).doubleValue();
		
			allList.set(MEAS, new Double(currforAll +1));
	
		}
	}

	/**
	 * Replaces every DD table with an empty one rather than clearing it, so maps handed out
	 * earlier keep their contents.
	 */
	public void freeTest()
	{
		asAbapSyslogTransactionsDDHashtable = new Hashtable();
		asAbapSyslogWarningDDHashtable = new Hashtable();
		asAbapSyslogDumpsDDHashtable = new Hashtable();
		asAbapSyslogASProblemDDHashtable = new Hashtable();
		asAbapSyslogMemoryProblemDDHashtable = new Hashtable();
		asAbapSyslogDBCriticalDDHashtable = new Hashtable();
		asAbapSyslogErrorsDDHashtable = new Hashtable();
	}


	/** TSL1D table **/
	private boolean getDataFromTSL1DTable()
	{
		String tbleName="TSL1D";
		ArrayList retArr=new ArrayList();
		String fldCSV=getFldCSV(fieldNamesList);
		retArr=getTblData(tbleName, fldCSV,null);
		printOut("DEBUG : Got  " + retArr.size() + " rows of " + tbleName  + " table data");
		
		tSL1DDataHashtable=new Hashtable();
		int size=retArr.size();

		for(int j=0;j<size;j++)
		{

			ArrayList returnArrayList=(ArrayList)retArr.get(j);

			String area=(String)returnArrayList.get(AREA);
			String subId=(String)returnArrayList.get(SUBID);
			String clasId=(String)returnArrayList.get(CLASID);
			String subClasId=(String)returnArrayList.get(SUBCLASID);	
			String severity=(String)returnArrayList.get(SEVERITY);
			String monBew=(String)returnArrayList.get(MONBEW);
			String monKat=(String)returnArrayList.get(MONKAT);

			String SUID=area + "_" + subId;

			ArrayList a=new ArrayList();
			a.add(clasId);
			a.add(subClasId);
			a.add(severity);
			a.add(monBew);
			a.add(monKat);
			tSL1DDataHashtable.put(SUID,a);
		}

		 int hashLen=tSL1DDataHashtable.size();

		 if(hashLen==0)
		 {
            logToErrorFile("Error", entity +" : " + reportingName, "tSL1DDataHashtable is empty");
            printOut("Error : tSL1DDataHashtable is empty");
			return false;
		 }

		 return true;
	}

	/** TSL4T table **/
	private boolean getDataFromTSL4TTable()
	{
		String tbleName="TSL4T";
		ArrayList retArr=new ArrayList();
		ArrayList optionArray=new ArrayList();
		optionArray.add("RSLGSPRA = 'E'");
		String fldCSV=getFldCSV(fieldNamesList1);

		retArr=getTblData(tbleName, fldCSV,optionArray);

		printOut("DEBUG : Got " + retArr.size() + " rows of " + tbleName  + "  table data");


		tSL4TDataHashtable=new Hashtable();
		int size=retArr.size();

		for(int j=0;j<size;j++)
		{

			ArrayList returnArrayList=(ArrayList)retArr.get(j);

			String key=(String)returnArrayList.get(RSLGNKKY);
			String lang=(String)returnArrayList.get(RSLGSPRA);
			String value=(String)returnArrayList.get(RSLGNKVA);

			value=value.trim();
			tSL4TDataHashtable.put(key,value);
		}

		int hashLen=tSL4TDataHashtable.size();

		if(hashLen==0)
		{
			logToErrorFile("Error", entity +" : " + reportingName, "tSL4TDataHashtable is empty");
            printOut("Error : tSL4TDataHashtable is empty");
			return false;
		}

		return true;
	}

	/** TSL1T table **/
	private boolean getDataFromTSL1TTable()
	{
		String tbleName="TSL1T";
		ArrayList retArr=new ArrayList();
		ArrayList optionArray=new ArrayList();
		optionArray.add("SPRAS = 'E'"); 
		String fldCSV=getFldCSV(fieldNamesList2);

		retArr=getTblData(tbleName, fldCSV,optionArray);
		int size=retArr.size();

		printOut("DEBUG : Got " + retArr.size() + " rows of " + tbleName  + " table data");

		tSL1TDataHashtable=new Hashtable();

		for(int j=0;j<size;j++)
		{
			ArrayList returnArrayList=(ArrayList)retArr.get(j);
			String spras=(String)returnArrayList.get(SPRAS);
			String area=(String)returnArrayList.get(AREA2);
			String subId=(String)returnArrayList.get(SUBID2);
			String txt=(String)returnArrayList.get(TXT);	
			
			String SUID=area + "_" + subId;

			tSL1TDataHashtable.put(SUID,txt);
		}

		 int hashLen=tSL1TDataHashtable.size();
		 
		 if(hashLen==0)
		 {
			 logToErrorFile("Error", entity +" : " + reportingName, "Error : tSL1TDataHashtable is empty");
             printOut("Error : tSL1TDataHashtable is empty");
			 return false;
		 }
		 return true;
	}

	/**
	 * Joins field names with commas, e.g. [SPRAS, AREA, SUBID, TXT] gives "SPRAS,AREA,SUBID,TXT";
	 * it reads the last element after the loop, so the list needs at least one name.
	 */
	private String getFldCSV(ArrayList fldArr)
	{

		StringBuffer temp=new StringBuffer();
		int k=0;
		for ( k=0;k<fldArr.size()-1;k++)
		{
			temp.append((String)fldArr.get(k)).append(",");
		}
		temp.append((String)fldArr.get(k));

		return temp.toString();
	}

	/**
	 * Runs one collection and copies its entries into a fresh jCo3MeasureHashtable. A null result
	 * instead registers eight zero values under "All" through addNewMeasure, and an empty result
	 * adds nothing.
	 */
	public void computeMeasures(Hashtable measureTable)   {

              jCo3MeasureHashtable=new Hashtable();

              Hashtable retHastable=collectDataFromSyslog();

              if(retHastable!=null && retHastable.size()>0 && !retHastable.isEmpty())
              {

                  String something=null;
                  // The Hashtable key enumeration is cast to Iterator and walked with
                  // hasNext/next.
                  Iterator iter=(Iterator)retHastable.keys();

                  while(iter.hasNext())
                  {
                    something=(String)iter.next();
                    ArrayList retArr1=(ArrayList)retHastable.get(something);
                    printOut(" DEBUG  : Key   :" + something+ " ,  ArrayList   :" + retArr1);
                    jCo3MeasureHashtable.put(something,retArr1);
                  }//end while
              }//end if

              else if(retHastable==null)//If collection failed, report zero values for the All category
              {
                    ArrayList defArr=new ArrayList();

                    for(int k=0;k<measureNameArrayList.size();k++)
                    {
                      defArr.add(new Double(0));
                    }//end for

                    addNewMeasure("All",defArr);
            
             }
      }//end computeMeasures

      /**
       * Returns the map built by the latest computeMeasures call.
       */
      protected Hashtable getMeasureHashtable()
      {  
          return jCo3MeasureHashtable;	
      } 
      
    /**
     * Runs the collector on its own: the value after "-password" is decrypted in place before the
     * constructor reads the arguments, then a collection runs every two seconds without end.
     */
    public static void main(String[] args) {

		for (int i = 0; i < args.length; i++) {
			if (args[i].equalsIgnoreCase("-password")) {
				args[i + 1] = EgCrypt.decrypt(args[i + 1]);
				break;
			}
		}

		AsAbapSyslgJco3Test t = new AsAbapSyslgJco3Test(args);
		
		int k = 0;
		while (true) {

			t.printOut("Try #" + (k+1));
			Hashtable tHash = t.collectDataFromSyslog();
			t.printOut("Calling collectDataFromSyslog  :" + tHash);

			try {
				Thread.sleep(2000L);
			    } catch(InterruptedException ex) {
			    ex.printStackTrace();
			}

			k++;
		}

	}//end main


}
