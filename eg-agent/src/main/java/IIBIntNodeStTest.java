/*
 * Implements a monitoring test that reports the status of integration nodes by running a generated
 * script and parsing its output. The constructor reads the profile directory, command timeout and
 * node name from test parameters and a debug-log size limit from the agent ini file, then writes a
 * shell or batch script that loads the profile and runs the listing command. On each cycle,
 * debugComputeMeasures calls setDataNodeStatus, which runs the script at most once per refresh
 * window per reportingName and port. It parses lines starting with BIP codes into a table mapping
 * node name to a two-value list, and caches that table in static tables shared by all instances.
 * getDataNodeStatus reads the cache back, and each node becomes one reported row, or one row of -5
 * defaults when nothing is cached.
 */
import com.eg.EgCrypt;
import com.eg.EgInstallInfo;
import com.eg.IniFile;
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Uses targetHost, portNo, reportingName, entity, measurePeriod and measureCount from GenericTest
 * to key its shared caches and to size the default row.
 */
public class IIBIntNodeStTest extends GenericTest {
	
	
	/**
	 * Static scratch string shared by every instance; code assigns it just before printing and
	 * usually resets it to "" afterwards.
	 */
	protected static String logMessage = "";
	
	protected static String strLogSizeLimitInMB   = null;
	
	protected long collectionTimeout = 120;
	
	protected static final String TEST_NAME     = "IIBIntNodeStTest";
	protected static final String LOG_FILE_NAME = "IIBIntNodeStTestLog" ;
	protected static final String INI_ENTRY_FOR_LOG_FILE_SIZE  = "IIBIntNodeStTestLogSizeLimitInMB";
	
	/**
	 * Debug log file; debugLogToFile rotates it to this path plus ".1" once it reaches the
	 * configured size.
	 */
	protected static final String DEBUG_LOG_ABSOLUTE_PATH   = EgInstallInfo.getInstallDir() + "/agent/logs/" + LOG_FILE_NAME;
	
	
	protected static final String DEBUG         ="DEBUG    ";
	
	protected static final String ERROR         ="ERROR    ";
	
	protected static final String INFO          ="INFO     ";
	
	protected static final String CRITICAL      ="CRITICAL ";
	
	protected static final String WARNING       ="WARNING  ";
	
	protected static final String EG_TIME_FORMAT       = "dd/MM/yyyy HH:mm:ss";
	protected static final SimpleDateFormat MY_SDF             = new SimpleDateFormat(EG_TIME_FORMAT);
	
	
	/**
	 * 1048576, used to turn the ini megabyte value into bytes, e.g. 5 becomes 5242880.
	 */
	protected static final double MB_TO_BYTES             = 1024 * 1024;
	
	protected static final double MB_TO_TB                = MB_TO_BYTES;
	
	protected static final double BYTES_TO_GB             = 1024 * 1024 * 1024;
	
	
	/**
	 * Default limit of 0, which turns debug-file logging off because every writer checks for a
	 * limit above 0.
	 */
	protected static final double DEBUG_LOG_FILE_SIZE_IN_MB = 0;
	
	/**
	 * After the constructor this holds bytes, not megabytes, and it is passed straight to
	 * debugLogToFile as the rotation threshold.
	 */
	protected double debugLogSizeLimitInMB             = 0;
	
	/**
	 * Second value stored for BIP1325 and BIP1340 lines; -5 is also the literal used for default
	 * rows in debugComputeMeasures.
	 */
	protected static final double MINUS_FIVE = -5;
	protected static final double ZERO = 0;
	
	
	protected static final String DELIMITER = ":";
	protected static final String HYPHEN = "-";
	protected static final String NULL = "null";
	protected static final String NONE = "none";
	/**
	 * Separator used by the colon tokenizers in startsWithBIP and startsWithIntegrationNode.
	 */
	protected static final String COLONS = ":";
	
	protected static final int ASCII_CODE_FOR_SPACE  = 32;
	
	/**
	 * Separator used by the tokenizer in checkStringIsPresent.
	 */
	protected static final String SPACE = new String( " ");
	protected static String fieldSep = new String("");	
	
protected static String sync0 = new String("x");	
	
	/**
	 * Seconds passed to getExecOutputLines. It stays 60 when no timeout parameter is given and
	 * becomes 120 when the parameter cannot be parsed.
	 */
	protected int cmd_time_out = 60;
	
	
	/**
	 * After the constructor this ends with the platform separator, so createScript can append the
	 * file names directly.
	 */
	protected String mqsiprofile_location ="";
	
	/**
	 * A value of "none" in any case records every node found in the output; any other value
	 * records only the node whose name matches it case-insensitively.
	 */
	protected String nodeName ="";
	
	/**
	 * Set from os.name in the constructor. When neither flag is set, iib_file_path stays "" and
	 * createScript writes no content.
	 */
	boolean isWindowsOS = false;
	boolean isLinuxOS = false;	
	
	protected static final String IIB_FILE_NAME_WINDOWS  = "iib_eg.bat";
	
	
	protected static final String IIB_FILE_NAME_LINUX = "iib_eg.sh";
	
	
	/**
	 * The same path is both written by createScript and executed by getIntegrationNodeStatus().
	 */
	protected String iib_file_path = "";	
	
	boolean deep_debug = false;
	EgUtilities egutil = EgUtilities.createInstance();
	
	/**
	 * "BIP" is the token prefix that startsWithBIP looks for. Each code below is a line prefix
	 * that getIntegrationNodeStatus(ArrayList) maps to a fixed pair of values.
	 */
	private final String BIP = "BIP";
	private final String BIP1377 = "BIP1377";
	private final String BIP1326 = "BIP1326";
	private final String BIP1054 = "BIP1054";
	private final String BIP1376 = "BIP1376";
	private final String BIP1284 = "BIP1284";
	private final String BIP1325 = "BIP1325";
	private final String BIP1375 = "BIP1375";
	private final String BIP1285 = "BIP1285";
	private final String BIP1293 = "BIP1293";
	private final String BIP1340 = "BIP1340";
	
	/**
	 * Maps "targetHost_portNo" to a String used only as a lock, so collections for one target run
	 * one at a time while different targets can run in parallel.
	 */
	private static Hashtable syncHashA = new Hashtable();
	/**
	 * syncStringA guards adding entries to syncHashA; syncString2A guards every read and write of
	 * ht_ht_monValuesA and ht_lastTimeA.
	 */
	private static final String syncStringA = new String("IIB");
	private static final String syncString2A = new String("IIB1");
	/**
	 * Key "reportingName_portNo" maps to the time in milliseconds of the last refresh, or the last
	 * collection start.
	 */
	private static Hashtable ht_lastTimeA = new Hashtable();
	/**
	 * Key "reportingName_portNo" maps to a table holding NODE_STATUS, which maps node name to a
	 * list of two Doubles.
	 */
	protected static Hashtable ht_ht_monValuesA = new Hashtable();
	
	Hashtable measureDataA = new Hashtable();
		
	protected static final String NODE_STATUS = "NODE_STATUS";
	
	
	
	/**
	 * Order matters: the OS flags and mqsiprofile_location must be set before createScript writes
	 * the script. Messages logged before the ini limit is read go only to stdout, because
	 * debugLogSizeLimitInMB is still 0 at that point.
	 */
	public IIBIntNodeStTest( String[] args) {
		
		super( args);
		String thisMethod = methodNameTemplate("Constructor");
		
		// Test-specific settings.
		this.needAgentlessDD = true;
		this.isNewDynamicInfoTest = true;
		this.fixedTestPeriod = true;
		
		
		String os_name = System.getProperty("os.name").toLowerCase() ;	
		printOut(thisMethod + " Operating System : "+os_name	);
				
		if(os_name.contains("win")  ){
			isWindowsOS = true;
		}else if(os_name.contains("nix")  || os_name.contains("nux") || os_name.contains("aix")){
			isLinuxOS = true;		
		}
	
		
		if(isWindowsOS ){
			iib_file_path = EgInstallInfo.getInstallDir()+"\\lib\\"+IIB_FILE_NAME_WINDOWS;
		}else if(isLinuxOS){
			iib_file_path = EgInstallInfo.getInstallDir()+"/bin/"+IIB_FILE_NAME_LINUX;
		}
		
		printOut(thisMethod + " iib_file_path : "+iib_file_path	);
		
		mqsiprofile_location = getValueForParam("mqsiprofile_location");
		
		// Null, blank, "null" and "none" all count as absent. In that case the location stays ""
		// and the script names the profile and listing command without a directory.
		if(mqsiprofile_location == null || mqsiprofile_location.trim().length() ==0 || mqsiprofile_location.equalsIgnoreCase(NULL) || mqsiprofile_location.equalsIgnoreCase(NONE)){
			logMessage = thisMethod + "mqsiprofile location  is null or empty ";
			printOut(logMessage);
			logMessage = "";
			
		}else{
			logMessage = thisMethod + "mqsiprofile location  before :" +mqsiprofile_location; 
			printOut(logMessage);
			
			// For example, "C:/p/bin" becomes "C:\p\bin\"; a path that already ends in a backslash
			// gets none added.
			if(isWindowsOS ){
				mqsiprofile_location = mqsiprofile_location.replace('/', '\\');
				if(!mqsiprofile_location.endsWith("\\")) { 
					mqsiprofile_location = mqsiprofile_location+"\\";					
				}
			}else {
				
				// Every non-Windows case lands here, e.g. "/opt/p/bin" becomes "/opt/p/bin/".
				mqsiprofile_location = mqsiprofile_location.replace('\\', '/');
				if(!mqsiprofile_location.endsWith("/")) { 
					mqsiprofile_location = mqsiprofile_location+"/";					
				}				
			}
			logMessage = thisMethod + "mqsiprofile location  after append file separater  :" +mqsiprofile_location; 
			printOut(logMessage);
			
		}
		
		// "timeout_seconds" wins; "timeout" is consulted only when that parameter is null, blank,
		// "null" or "none".
		String timeOutStr = getValueForParam("timeout_seconds");
		if(isStringNull(timeOutStr)){
			timeOutStr = getValueForParam("timeout");
		}		
		
		// For example, "30" gives 30 seconds and "abc" gives 120; a missing value leaves the 60
		// default.
		if(timeOutStr!= null &&  timeOutStr.trim().length()>0	){
			
			logMessage = thisMethod + "Timeout string value in constructor : "+timeOutStr ;
			printOut(logMessage);
			logMessage = "";
			try{
				cmd_time_out = Integer.parseInt(timeOutStr);
				printOut(thisMethod + "Timeout value in constructor(After parse) : "+timeOutStr ); 
			} catch (NumberFormatException e) {
				cmd_time_out = 120;
				logMessage = thisMethod + "Timeout value parsing error ,so assigning default value : "+cmd_time_out ;
				printOut(logMessage);
				logMessage = "";
			}
			
		}else{
			logMessage = thisMethod + "Timeout value not provided by parameter ,so assigning default value : "+cmd_time_out ;
			printOut(logMessage);
			logMessage = "";
		}
		
		nodeName = getValueForParam("node_name");
		
		// isStringNull also treats "none" as null, so "none" logs the null message here but still
		// keeps its select-all meaning during parsing.
		if(!isStringNull(nodeName)){
			logMessage = thisMethod + "Node Name : "+nodeName;
			printOut(logMessage);
			logMessage = "";
			
		}else{
			logMessage = thisMethod + "Node Name is null : "+nodeName;
			printOut(logMessage);
			logMessage = "";
			
		}		
		
			logMessage = thisMethod + "Node Name  after check : "+nodeName;
		printOut(logMessage);
		
		IniFile iniFile = null;
		String iniFilePath =  EgInstallInfo.getInstallDir()+"/agent/config/eg_tests.ini";
		iniFile = new IniFile(iniFilePath, false);
		
		strLogSizeLimitInMB    = iniFile.getValue(  "AGENT_SETTINGS",  INI_ENTRY_FOR_LOG_FILE_SIZE);
		// A missing or non-numeric entry leaves the limit at 0, so no debug file is written. "2"
		// gives a limit of 2097152 bytes.
		if(strLogSizeLimitInMB == null || strLogSizeLimitInMB.length() <= 0){
			debugLogSizeLimitInMB = DEBUG_LOG_FILE_SIZE_IN_MB;
		}else{
			strLogSizeLimitInMB = strLogSizeLimitInMB.trim();
			try{
				debugLogSizeLimitInMB = Double.parseDouble(strLogSizeLimitInMB);
				debugLogSizeLimitInMB =  debugLogSizeLimitInMB * MB_TO_BYTES;				
				printOut(thisMethod + "strLogSizeLimitInMB value in bytes : "+debugLogSizeLimitInMB );
			}catch (Exception e) {
				printOut(thisMethod + "Conversion error for strLogSizeLimitInMB value to bytes : "+strLogSizeLimitInMB +" ,exception :"+e.toString());
				debugLogSizeLimitInMB = DEBUG_LOG_FILE_SIZE_IN_MB ;
			}
		}
		
		// An existing script file is kept unchanged, so a new mqsiprofile_location takes effect
		// only after that file is removed.
		boolean scriptCreated = createScript();
		logMessage =  thisMethod+" called createScript method and it is : "+scriptCreated ;
		putInfoMessageToLogfile( logMessage);
		logMessage = "";
		
	} // end of constructor
	

	
	/**
	 * Refreshes the shared cache for this reportingName and port when at least 0.9 of
	 * measurePeriod has passed since the last stamp. For example, with a measurePeriod of 300000,
	 * a refresh happens once 270000 ms have gone by. Otherwise it leaves the cached table for
	 * getDataNodeStatus. A first call always refreshes because the missing stamp counts as 0.
	 */
	protected void setDataNodeStatus( ){
		String thisMethod = methodNameTemplate("setDataNodeStatus");
		long startTime = 0;
		startTime = System.currentTimeMillis();
	
		boolean bData = false; 
		int iCtr = 0;
		String mySync = ""; 
		
		// Double-checked creation: the unlocked read avoids the global lock on most calls, and the
		// re-read under syncStringA keeps two threads from storing different lock objects for one
		// key.
		mySync = (String) syncHashA.get(targetHost+"_"+portNo);
		if ((mySync == null)||(mySync.trim().length() == 0)){
			synchronized (syncStringA) {
				mySync = (String) syncHashA.get(targetHost+"_"+portNo);
				if (mySync== null ){
					syncHashA.put(targetHost+"_"+portNo,new String(targetHost+"_"+portNo));
					mySync = (String) syncHashA.get(targetHost+"_"+portNo);
				}	
			}
		}
		printOut(thisMethod + "mySync  :"+ mySync);
		
		
		// Every caller for this host and port gets the same String instance from syncHashA, so
		// they all lock the same monitor.
		synchronized (mySync) {
			long now = System.currentTimeMillis();
			Long lTmp = null; 
			try{	
				lTmp = (Long)ht_lastTimeA.get(reportingName+"_"+portNo);
			}catch (Exception e){
				
			}
			long lastTime = 0;
			if (lTmp != null) {
				lastTime =lTmp.longValue() ;
			}
			// Refresh is needed when elapsed time reaches 0.9 of measurePeriod; the tolerance lets
			// a run that fires slightly early still collect.
			if (now - lastTime >= (0.9 * measurePeriod)) { // needs to refresh cache
			
				bData = false;		
				long myLast = now;
				
				// Stamping the time before the slow command runs keeps other callers that share
				// this key from starting their own refresh. Removing the old entry means readers
				// get null until the new table is stored.
				synchronized (syncString2A) {
						try{	
							if (ht_ht_monValuesA != null) {																		
							
								measureDataA = (Hashtable) ht_ht_monValuesA.get(reportingName+"_"+portNo);
								if (measureDataA != null) {
									ht_ht_monValuesA.remove(reportingName+"_"+portNo);
								}							
							
							} else {
							
								ht_ht_monValuesA = new Hashtable();
							}
							
							ht_lastTimeA.put(reportingName+"_"+portNo,new Long(myLast));
							
						}catch (Exception e){
							// Returns without collecting; the stamp may already be updated, so the
							// next attempt waits for the window.
							return;
						}
				}
			}else{
				bData = true;
			}	
	
			printOut(thisMethod + "IIB Node data status :"+bData);
			
			if (bData == false) {
							
				java.util.Hashtable  integrationNodeMeasureHT = null;
				long t_setData6 = 0;			
				try {		
					t_setData6 = System.currentTimeMillis();	
					measureDataA = new Hashtable();
					
					long begin = System.currentTimeMillis();
					ArrayList integrationNodeAL = new ArrayList();
					
					integrationNodeMeasureHT = new Hashtable();
					

					// Returns the script's stdout lines, or null when the command result lacks the
					// expected output and error lists.
					integrationNodeAL = getIntegrationNodeStatus( );
					
					long end = System.currentTimeMillis();
					long time_taken = end - begin;
					printOut(thisMethod +"Tracing - - getIntegrationNodeStatus  took " + (time_taken) + " millisecs");					
					printOut(thisMethod + "integrationNodeAL"+integrationNodeAL); 
					if (isArrayListNull( integrationNodeAL) == false ){						
						integrationNodeMeasureHT = getIntegrationNodeStatus( integrationNodeAL );
					}				
					
					
					// An empty result still stores an empty table under NODE_STATUS, which
					// debugComputeMeasures treats like missing data and reports as -5 defaults.
					if((integrationNodeMeasureHT == null) || integrationNodeMeasureHT.isEmpty() || (integrationNodeMeasureHT.size()<= 0)){
						
						printOut(thisMethod + "Data Collected for  "+targetHost+":"+portNo+"  for Node status  metrics  is null ,total time  :" + ((System.currentTimeMillis() - begin)) + "ms.");
						measureDataA.put(NODE_STATUS,new java.util.Hashtable());
					}else{
						
						printOut(thisMethod + "Data Collected for  "+targetHost+":"+portNo+"  for Node status  metrics "  + ((System.currentTimeMillis() - begin)) + "ms.");							
						measureDataA.put(NODE_STATUS,integrationNodeMeasureHT);
					}							
					
					integrationNodeMeasureHT = null;					
					
	
	
					// Publishes the new table and restamps with the completion time, so the next
					// window is measured from the end of collection.
					synchronized (syncString2A) {
							try {															
								if (ht_ht_monValuesA == null) {
									ht_ht_monValuesA = new Hashtable();
								}
								
								ht_ht_monValuesA.put(reportingName+"_"+portNo,measureDataA);												
								ht_lastTimeA.put(reportingName+"_"+portNo,new Long(System.currentTimeMillis()));
							}
							catch (Exception ge){
								printOutStackTrace(thisMethod + "Exception while setting data values  : ", ge);
							}
					}
	
				} catch (Exception e) {
					printOutStackTrace(thisMethod + "Exception   : ", e);	
				}
			}
			
			printOut(thisMethod + "setData took " + ((System.currentTimeMillis() - startTime)) + "ms.");	
			
		}
	}
	
	
	
	
	/**
	 * Returns the inner table stored under KPI for this reportingName and port, or null when
	 * nothing is cached, the key is absent or an exception occurs. It returns the cached table
	 * itself rather than a copy, read under syncString2A so it never sees a half-written entry.
	 */
	protected java.util.Hashtable getDataNodeStatus( String KPI){
		
		String thisMethod = methodNameTemplate("getDataNodeStatus");
		Hashtable result = null;
		synchronized (syncString2A) {
			try {
				
				if (ht_ht_monValuesA == null) {
					return null;
				}
				
				Hashtable dataValues = null;				
				dataValues = (Hashtable)ht_ht_monValuesA.get(reportingName+"_"+portNo);
				
				
				
				if ((dataValues==null) ||  (dataValues.size() == 0))  {
					putWarningMessageToLogfile(thisMethod +"No data for "+ this.entity);
					dataValues = null;
					return null;
				}
				
				Hashtable returnValues = new Hashtable();				
				
				returnValues = (Hashtable) dataValues.get(KPI);				
				if (returnValues != null) {									
						
						result = returnValues;					
						
				}
				
				return result; 
				
			}catch (Exception e){
				printOutStackTrace(thisMethod + "Exception in getData : ", e);
				return null;
			}
		}
	}
	
	
	
	
	/**
	 * Reports measures by delegating with is_info false.
	 */
	public void computeMeasures(java.util.Hashtable measureTable){		
		
		debugComputeMeasures(measureTable, false);
		
	}
	
	/**
	 * With is_info true, as main uses it, values are only logged and addNewMeasure is never
	 * called. Collection errors are caught so the cache or the default row is still used.
	 */
	public void debugComputeMeasures(java.util.Hashtable measureTable, boolean is_info){
		
		String thisMethod = methodNameTemplate("debugComputeMeasures");
		
		
		ArrayList measureAL = new ArrayList();
		
		Hashtable nodeStatusHT = new Hashtable();
		
		try {
			setDataNodeStatus( );
		}catch (Exception e){
			printOutStackTrace(thisMethod + "Error while  process setDataNodeStatus method ", e);
		}	
		
		nodeStatusHT = getDataNodeStatus(NODE_STATUS);
		
		// Each cached node becomes its own row via addNewMeasure(key, list), with the node name as
		// the row key; row order follows Hashtable enumeration.
		if(!isHashtableNull(nodeStatusHT)){
			
			Enumeration theInterNodeEnum = nodeStatusHT.keys();
			
			if((theInterNodeEnum != null) && (theInterNodeEnum.hasMoreElements())){				
				
				String key ;
				ArrayList measures;					
				
				while (theInterNodeEnum != null && theInterNodeEnum.hasMoreElements()) {
							
					key = (String) theInterNodeEnum.nextElement();
					measures = (ArrayList)nodeStatusHT.get(key);
					if ( !is_info) {	
						addNewMeasure(key, measures);	
					}
					printOut(thisMethod +" info :"+key + " : MeasureArrayList :"+measures);
				}			
				
			}
			
		} else {
			
			// No data: one row of measureCount values all equal to -5, reported without a key
			// through the one-argument addNewMeasure.
			printOut(thisMethod +" Measures for the integrationNodeMeasureHT is null or not available,Assigning default value ");
			measureAL = setDefaultValue(measureCount,  -5);
			
			if ( !is_info) {	
				addNewMeasure( measureAL);
			}
			printOut(thisMethod +"Default MeasureArrayList :"+measureAL);
		}
	}
	
	
	/**
	 * Turns command output lines into node name mapped to two Doubles: BIP1377, BIP1326 and
	 * BIP1054 give [0,0]; BIP1376 and BIP1284 give [100,100]; BIP1325 and BIP1340 give [100,-5];
	 * BIP1375 and BIP1293 give [90,100]; BIP1285 gives [0,0]. A later line for the same name
	 * overwrites an earlier one.
	 */
	public Hashtable getIntegrationNodeStatus( ArrayList MetricsDataAL ){
		
		
		
		String thisMethod = methodNameTemplate("getIntegrationNodeStatus");	
		
		String RuleName = "";
		String ThroughDisk = "";		
		
		double TotalCount = 0;
		double Elapsed = 0;
		
		String CommandOutputLine = "";
		ArrayList singleDataAL = new ArrayList();
		
		Hashtable measureDataHT = new Hashtable();
		
		try{
			if (isArrayListNull( MetricsDataAL) == false ){
				
				printOut(thisMethod +"Iteration of metricsDataAL Starts" );
				
				for ( int i = 0; i < MetricsDataAL.size(); i++){
					
					singleDataAL = new ArrayList();
					
					CommandOutputLine = (String) MetricsDataAL.get(i);
					// A null element would throw here; the outer catch then ends the loop and the
					// method returns what it has collected so far.
					CommandOutputLine = CommandOutputLine.trim();
					
					printOut(thisMethod +"CommandOutputLine  :"+i + ":"+CommandOutputLine );
					
					// startsWithBIP accepts a BIP token after any colon, but the prefix tests
					// below check the start of the whole line, so such lines match no branch and
					// add nothing.
					if (isStringNull( CommandOutputLine) == false && startsWithBIP( CommandOutputLine) == true){
						
						try{
						if(CommandOutputLine.startsWith(BIP1377) || CommandOutputLine.startsWith(BIP1326) || CommandOutputLine.startsWith(BIP1054)){
							
							// The name lies between the first single quote and the closing "' is".
							// For example, "BIP1377X 'ABC' is up" gives begin 10 and end 13, so
							// the name is "ABC". A line without that closing text throws and
							// reaches the catch below.
							String IIBKeyName = CommandOutputLine.substring(CommandOutputLine.indexOf("'")+1, CommandOutputLine.indexOf("' is"));
							
							printOut(thisMethod +BIP1377+"/"+BIP1326+"/"+BIP1054+" KeyName :"+IIBKeyName );
							// The name comparison ignores case, so "abc" in node_name matches
							// "ABC" in the output; the stored key keeps the output's spelling.
							if (IIBKeyName.equalsIgnoreCase(nodeName)){
								singleDataAL = new ArrayList();
								double completedWithFailure = ZERO;
								double CPUPct = ZERO;
							
								singleDataAL.add(new Double(completedWithFailure));
								singleDataAL.add(new Double(CPUPct));
							
								measureDataHT.put(IIBKeyName,singleDataAL);
							}else if (nodeName.equalsIgnoreCase(NONE)){
								singleDataAL = new ArrayList();
								double completedWithFailure = ZERO;
								double CPUPct = ZERO;
							
								singleDataAL.add(new Double(completedWithFailure));
								singleDataAL.add(new Double(CPUPct));
							
								measureDataHT.put(IIBKeyName,singleDataAL);
							}
							
						}else if(CommandOutputLine.startsWith(BIP1376)){
							
							String IIBKeyName = CommandOutputLine.substring(CommandOutputLine.indexOf("'")+1, CommandOutputLine.indexOf("' is"));
							
							printOut(thisMethod +BIP1376+" KeyName :"+IIBKeyName );
							
							if (IIBKeyName.equalsIgnoreCase(nodeName)){
								singleDataAL = new ArrayList();
							
								double completedWithFailure = 100;
								double CPUPct = 100;
							
								singleDataAL.add(new Double(completedWithFailure));
								singleDataAL.add(new Double(CPUPct));
							
								measureDataHT.put(IIBKeyName,singleDataAL);
							}else if (nodeName.equalsIgnoreCase(NONE)){
								singleDataAL = new ArrayList();
								
								double completedWithFailure = 100;
								double CPUPct = 100;
							
								singleDataAL.add(new Double(completedWithFailure));
								singleDataAL.add(new Double(CPUPct));
							
								measureDataHT.put(IIBKeyName,singleDataAL);
							}
							
						}else if(CommandOutputLine.startsWith(BIP1284)){
							
							// This prefix marks the end of the name with "' wi", BIP1325 uses "'
							// with" and BIP1285 uses "' on"; each marker must follow the name or
							// the substring throws.
							String IIBKeyName = CommandOutputLine.substring(CommandOutputLine.indexOf("'")+1, CommandOutputLine.indexOf("' wi"));
							
							printOut(thisMethod +BIP1284+" KeyName :"+IIBKeyName );
							if (IIBKeyName.equalsIgnoreCase(nodeName)){
								singleDataAL = new ArrayList();
							
								double completedWithFailure = 100;
								double CPUPct = 100;
							
								singleDataAL.add(new Double(completedWithFailure));
								singleDataAL.add(new Double(CPUPct));
							
								measureDataHT.put(IIBKeyName,singleDataAL);
							}else if (nodeName.equalsIgnoreCase(NONE)){
								singleDataAL = new ArrayList();
								
								double completedWithFailure = 100;
								double CPUPct = 100;
							
								singleDataAL.add(new Double(completedWithFailure));
								singleDataAL.add(new Double(CPUPct));
							
								measureDataHT.put(IIBKeyName,singleDataAL);
							}
							
						}else if(CommandOutputLine.startsWith(BIP1325)){
							
							String IIBKeyName = CommandOutputLine.substring(CommandOutputLine.indexOf("'")+1, CommandOutputLine.indexOf("' with"));
							
							printOut(thisMethod +BIP1325+" KeyName :"+IIBKeyName );
							if (IIBKeyName.equalsIgnoreCase(nodeName)){
								singleDataAL = new ArrayList();
							
								double completedWithFailure = 100;
								double CPUPct = MINUS_FIVE;
							
								singleDataAL.add(new Double(completedWithFailure));
								singleDataAL.add(new Double(CPUPct));
							
								measureDataHT.put(IIBKeyName,singleDataAL);
							}else if (nodeName.equalsIgnoreCase(NONE)){
								singleDataAL = new ArrayList();
								
								double completedWithFailure = 100;
								double CPUPct = MINUS_FIVE;
							
								singleDataAL.add(new Double(completedWithFailure));
								singleDataAL.add(new Double(CPUPct));
							
								measureDataHT.put(IIBKeyName,singleDataAL);
							}
							
						}else if(CommandOutputLine.startsWith(BIP1340)){
							
							String IIBKeyName = CommandOutputLine.substring(CommandOutputLine.indexOf("'")+1, CommandOutputLine.indexOf("' is"));
							
							printOut(thisMethod +BIP1340+" KeyName :"+IIBKeyName );
							if (IIBKeyName.equalsIgnoreCase(nodeName)){
								singleDataAL = new ArrayList();
							
								double completedWithFailure = 100;
								double CPUPct = MINUS_FIVE;
							
								singleDataAL.add(new Double(completedWithFailure));
								singleDataAL.add(new Double(CPUPct));
							
								measureDataHT.put(IIBKeyName,singleDataAL);
							}else if (nodeName.equalsIgnoreCase(NONE)){
								singleDataAL = new ArrayList();
								
								double completedWithFailure = 100;
								double CPUPct = MINUS_FIVE;
							
								singleDataAL.add(new Double(completedWithFailure));
								singleDataAL.add(new Double(CPUPct));
							
								measureDataHT.put(IIBKeyName,singleDataAL);
							}
							
						}else if(CommandOutputLine.startsWith(BIP1375) || CommandOutputLine.startsWith(BIP1293)){
							
							String IIBKeyName = CommandOutputLine.substring(CommandOutputLine.indexOf("'")+1, CommandOutputLine.indexOf("' is"));
							
							printOut(thisMethod +BIP1375+"/"+BIP1293+" KeyName :"+IIBKeyName );
							
							if (IIBKeyName.equalsIgnoreCase(nodeName)){
								singleDataAL = new ArrayList();
							
								double completedWithFailure = 90;
								double CPUPct = 100;
							
								singleDataAL.add(new Double(completedWithFailure));
								singleDataAL.add(new Double(CPUPct));
							
								measureDataHT.put(IIBKeyName,singleDataAL);
							}else  if (nodeName.equalsIgnoreCase(NONE)){
								singleDataAL = new ArrayList();
								
								double completedWithFailure = 90;
								double CPUPct = 100;
							
								singleDataAL.add(new Double(completedWithFailure));
								singleDataAL.add(new Double(CPUPct));
							
								measureDataHT.put(IIBKeyName,singleDataAL);
							}
							
						}else if(CommandOutputLine.startsWith(BIP1285)){
							
							String IIBKeyName = CommandOutputLine.substring(CommandOutputLine.indexOf("'")+1, CommandOutputLine.indexOf("' on"));
							
							printOut(thisMethod +BIP1285+" KeyName :"+IIBKeyName );
							
							if (IIBKeyName.equalsIgnoreCase(nodeName)){
								singleDataAL = new ArrayList();
							
								double completedWithFailure = 0;
								double CPUPct = 0;
							
								singleDataAL.add(new Double(completedWithFailure));
								singleDataAL.add(new Double(CPUPct));
							
								measureDataHT.put(IIBKeyName,singleDataAL);
							}else if (nodeName.equalsIgnoreCase(NONE)){
								singleDataAL = new ArrayList();
								
								double completedWithFailure = 0;
								double CPUPct = 0;
							
								singleDataAL.add(new Double(completedWithFailure));
								singleDataAL.add(new Double(CPUPct));
							
								measureDataHT.put(IIBKeyName,singleDataAL);
							}
							
						}			
						
					}catch (Exception e){
						// The list here is still the empty one created for this line, because the
						// failure happens before any branch replaces it. It is stored as [-1,-1]
						// under nodeName, which is the key "none" when all nodes are selected.
						printOut(thisMethod + "CommandOutputLine with error : " + i + " :"+CommandOutputLine);
						printOutStackTrace(thisMethod + "Error due to ," ,e );
						double completedWithFailure = -1;
						double CPUPct = -1;
						
						singleDataAL.add(new Double(completedWithFailure));
						singleDataAL.add(new Double(CPUPct));
						
						measureDataHT.put(nodeName,singleDataAL);
					}
					}//end if					
				}				
			}
		}catch(Exception e){
			
			// An error outside the per-line handling stops parsing; entries gathered before it are
			// still returned.
			printOut(thisMethod +"Error due to :" +e);
			
		}

		
		printOut(thisMethod +"measureDataHT  :" +measureDataHT);
		
		return measureDataHT;
	}

	
	/**
	 * Splits on colons and returns true if any trimmed token starts with "BIP". For example,
	 * "Note: BIP1234 text" passes on its second token, and null input is caught and gives false.
	 */
	public boolean startsWithBIP( String CommandOutputLine){
		
		String thisMethod = methodNameTemplate("startsWithBIP");
		
		String line = CommandOutputLine;
		try{
			StringTokenizer str_token = new StringTokenizer(line,COLONS);
			
			while (str_token.hasMoreTokens()){
				
				String tmp = str_token.nextToken();	
				tmp = tmp.trim();
				if ( tmp.startsWith(BIP)){
					printOut(thisMethod + BIP+  " is available at starting line : "+CommandOutputLine);
					return true;
				}							
				
			}
			
		}catch(Exception e){
			printOut(thisMethod + "StringTokenizer has error due to ,"+ e);
			
		}
		return false;
	}	
	
	

	/**
	 * Writes the script only when the file is missing and returns true in that case and when it
	 * already exists. The Linux script runs the profile with "." so its environment reaches the
	 * listing command. The Windows script calls the .cmd profile with its output discarded, so
	 * only listing output reaches the parser.
	 */
	private boolean createScript() {
		
		String thisMethod = methodNameTemplate("createScript");

		try {

			File iib_file = new File(iib_file_path);
			
			if (iib_file.exists()) {				
				
				logMessage = thisMethod + "File already available  :"+iib_file_path ;
				printOut(logMessage);					
				
				return true;
			}			
			
			PrintWriter out = null;
			
			try {									
					
					iib_file.createNewFile(); 
					
					out = new PrintWriter(new FileWriter(iib_file_path));	
					
					if ( isLinuxOS ){ //Linux
						out.println("#!/bin/sh");
						out.println( ". "+ quoteForShell(mqsiprofile_location+ "mqsiprofile"));
						out.println( quoteForShell(mqsiprofile_location +"mqsilist"));	
						out.close();
						
						String command = "chmod 755 "+iib_file_path;
						// The chmod result follows the same layout getExecCmd relies on, with
						// error lines at index 1; errors are logged but do not change the return
						// value.
						ArrayList command_res =egutil.getExecOutputLines(command);
						
						if(command_res != null){							
							ArrayList error = (ArrayList)command_res.get(1);
							if(error != null && error.size()>0){
								
								putErrorMessageToLogfile(thisMethod + iib_file_path + " ,  Temp script File permission error and error message : " + error);
								
							}
						}
						
					}
					
					if ( isWindowsOS ){					
						out.println("@call " + quoteForBatch(mqsiprofile_location + "mqsiprofile.cmd") + "   >NUL 2>NUL");						
						out.println(quoteForBatch(mqsiprofile_location + "mqsilist"));						
						out.close();
					}
				
			} catch (Exception e) {
				logMessage = thisMethod + "Inner Error while create the script content for "+ iib_file_path;
				printOutStackTrace(logMessage,  e);
				return false;
			} finally {
				try {
					if (out != null) {
						out.close();						
					}
				} catch (Exception ignore) {
				}
			}
			
			logMessage = thisMethod + "File created successfully and its  available  :"+iib_file_path ;
			printOut(logMessage);
			
		} catch (Exception e) {
			logMessage = thisMethod + "Error while create the script content for "+ iib_file_path;
			printOutStackTrace(logMessage,  e);
			return true;
		}	
		
		return true;
		
	}
	
	
	
	/**
	 * Wraps the value in single quotes and turns each embedded quote into '\'' so the shell keeps
	 * it literal. For example, /a/b'c becomes '/a/b'\''c'.
	 */
	private static String quoteForShell(String value) {
		return "'" + value.replace("'", "'\\''") + "'";
	}
	
	/**
	 * Drops double quotes, doubles percent signs so the batch file keeps them literal, and wraps
	 * the result in double quotes. For example, C:\p%x\mqsilist becomes "C:\p%%x\mqsilist".
	 */
	private static String quoteForBatch(String value) {
		return "\"" + value.replace("\"", "").replace("%", "%%") + "\"";
	}
	
	/**
	 * Runs cmd with cmd_time_out and expects a list of [stdout lines, stderr lines]. It returns
	 * the stdout list, returns null when the result is null or has fewer than two parts, and only
	 * logs stderr.
	 */
	private ArrayList getExecCmd(String cmd){
		String thisMethod = methodNameTemplate("getExecCmd");
		
		
		ArrayList returnLines = new ArrayList();
		ArrayList resultsAL = new ArrayList();
		resultsAL = egutil.getExecOutputLines(cmd, cmd_time_out, cmd, false);
		
		if(  resultsAL != null && resultsAL.size() >= 2){
			returnLines = (ArrayList)resultsAL.get(0);			
			ArrayList errorLines = (ArrayList)resultsAL.get(1);
			if(errorLines != null && !errorLines.isEmpty()){
			 
				printOut(thisMethod +"Error String is "+ errorLines);
				
			}
			
			if(returnLines==null){
				returnLines = null;	
			}			
		}else {
			
			returnLines = null;			
		}
		return returnLines;
		
	}
	
	/**
	 * Executes the generated script directly and returns its stdout lines, logging each line, or
	 * null when the run gave no usable result.
	 */
	public ArrayList getIntegrationNodeStatus( ){
		
		
		String thisMethod = methodNameTemplate("getIntegrationNodeStatus");
		
				
		String ErrorLine ="";	
		
		ArrayList commandResult = new ArrayList();
		
		String commandToExecute = iib_file_path;
		
		printOut(thisMethod +"CMD Command to run :"+commandToExecute );
		
		commandResult = getExecCmd(commandToExecute);
		printOut(thisMethod +"CMD Output :"+commandResult);
		
		if(commandResult != null){
			for(int i=0;i<commandResult.size();i++){
				printOut(thisMethod +"Line "+ i+" :"+commandResult.get(i));
				
			}
		}
		
		return commandResult;
	}
	

	
	/**
	 * Splits on spaces and returns true when any token starts with matchChar; input that throws,
	 * such as null, gives false.
	 */
	public boolean checkStringIsPresent( String inputLine, String matchChar){
		
		String thisMethod = methodNameTemplate("checkStringIsPresent");
		
		String line = inputLine;
		try{
			StringTokenizer str_token = new StringTokenizer(line,SPACE);
			
			while (str_token.hasMoreTokens()){
				
				String tmp = str_token.nextToken();				
				
				if ( tmp.startsWith(matchChar)){						
					printOut(thisMethod + matchChar +  "is available in "+inputLine);
					return true;
				}							
				
			}
			
		}catch(Exception e){
			printOut(thisMethod + "StringTokenizer has error due to ,"+ e);
			
		}
		return false;
	}
	
	
	
	/**
	 * True when any colon-separated, trimmed token starts with "Integration node"; input that
	 * throws gives false.
	 */
	public boolean startsWithIntegrationNode(String CommandOutputLine){
		
		String thisMethod = methodNameTemplate("startsWithIntegrationNode");
		
		String line = CommandOutputLine;
		try{
			StringTokenizer str_token = new StringTokenizer(line,COLONS);
			
			while (str_token.hasMoreTokens()){
				
				String tmp = str_token.nextToken();	
				tmp = tmp.trim();
				if ( tmp.startsWith("Integration node")){						
					printOut(thisMethod + "Integration node"+  "is available in line : "+CommandOutputLine);
					return true;
				}							
				
			}
			
		}catch(Exception e){
			printOut(thisMethod + "StringTokenizer has error due to ,"+ e);
			
		}
		return false;
	}	
	
	/**
	 * For example, (3, -5) gives [-5.0, -5.0, -5.0]; a size of 0 or less gives an empty list.
	 */
	public ArrayList setDefaultValue(int size, double value){
			
			methodNameTemplate("setDefaultValue");
			
			ArrayList arrOut = new ArrayList();
			for(int i=0;i<size;i++){				
				arrOut.add(new Double(value));
			}
				
			return arrOut;
		}
	
	
	/**
	 * The "null" and "none" tests ignore case, so "NONE" also counts as null.
	 */
	protected boolean isStringNull(String str) {
		
		if (str == null || str.trim().length() == 0 || str.equalsIgnoreCase(NULL) || str.equalsIgnoreCase(NONE)) {
			return true;
		}
			return false;
	}
	
	
	/**
	 * True for null or empty; the size test repeats isEmpty.
	 */
	protected boolean isArrayListNull(ArrayList al) {
			
		if (al == null || al.isEmpty() == true || al.size() == 0 ) {
			return true;
		}
			return false;
	}
	
	
	protected boolean isHashtableNull(Hashtable ht) {
		
		if (ht == null || ht.isEmpty() == true || ht.size() == 0 ) {
			return true;
		}
			return false;
	}
	
	
	
	/**
	 * For example, "createScript" becomes "[createScript] :", the prefix every log line in this
	 * class starts with.
	 */
	protected String methodNameTemplate( String methodName) {
		return "[" + methodName + "] :";
	}
	
	
	/**
	 * Writes to the debug file first, through the overload whose boolean is not used, then to
	 * stdout with the DEBUG tag.
	 */
	public void printOut(String line) {
		
		printOut(line, true);
		System.out.println(" >> [ "+MY_SDF.format(new Date())+" ] : [ "+reportingName+" ] : [ "+entity+" ] : [ "+DEBUG+" ] : >> "+line);
	}
	
	
	/**
	 * Writes nothing unless a positive byte limit was read from the ini file.
	 */
	public void printOut(String line, boolean ignore) {		
		
		if (debugLogSizeLimitInMB > 0)
		{
			debugLogToFile( ">> [ "+MY_SDF.format(new Date())+" ] : [ "+reportingName+" ] : [ "+entity+" ] : [ "+DEBUG+" ] : >> "+line, debugLogSizeLimitInMB);
		}
	}
	
	
	/**
	 * Sends the message to stdout, to the error file via logToErrorFile with an "ERROR :" label,
	 * and, when a limit is set, to the debug file; the INFO and WARNING variants below follow the
	 * same pattern.
	 */
	public void putErrorMessageToLogfile(String errmsg) {
		
		System.out.println(" >> [ "+MY_SDF.format(new Date())+" ] : [ "+reportingName+" ] : [ "+entity+" ] : [ "+ERROR+" ] : >> "+errmsg);
		
		logToErrorFile("ERROR :", reportingName  + " : " + entity, errmsg);
		
		if (debugLogSizeLimitInMB > 0)
		{
			debugLogToFile( ">> [ "+MY_SDF.format(new Date())+" ] : [ "+reportingName+" ] : [ "+entity+" ] : [ "+ERROR+" ] : >> "+errmsg, debugLogSizeLimitInMB);
		}
	}
	
	public void putInfoMessageToLogfile(String infoMsg) {
		
		
		System.out.println(" >> [ "+MY_SDF.format(new Date())+" ] : [ "+reportingName+" ] : [ "+entity+" ] : [ "+INFO+" ] : >> "+infoMsg);
		
		logToErrorFile("INFO :", reportingName  + " : " + entity, infoMsg);
		
		if (debugLogSizeLimitInMB > 0)
		{
			debugLogToFile( ">> [ "+MY_SDF.format(new Date())+" ] : [ "+reportingName+" ] : [ "+entity+" ] : [ "+INFO+" ] : >> "+infoMsg, debugLogSizeLimitInMB);
		}
	}
	
	
	public void putWarningMessageToLogfile(String warnMsg) {
		
		
		System.out.println(" >> [ "+MY_SDF.format(new Date())+" ] : [ "+reportingName+" ] : [ "+entity+" ] : [ "+WARNING+" ] : >> "+warnMsg);
		
		logToErrorFile("WARNING :", reportingName  + " : " + entity, warnMsg);
		
		if (debugLogSizeLimitInMB > 0)
		{
			debugLogToFile( ">> [ "+MY_SDF.format(new Date())+" ] : [ "+reportingName+" ] : [ "+entity+" ] : [ "+WARNING+" ] : >> "+warnMsg, debugLogSizeLimitInMB);
		}
	}

	/**
	 * Captures the full stack trace as text, falls back to e.toString() if that fails, and routes
	 * it through error logging so it reaches all three outputs.
	 */
	public void printOutStackTrace(String msg, Exception e) {
		String header = "[StackTrace] :" + msg+" :";
		String stackTrace = null;
		PrintWriter pw = null;
		try {
			StringWriter sr = new StringWriter();
			pw = new PrintWriter(sr);
			e.printStackTrace(pw);
			stackTrace = sr.toString();
			pw.close();
		} catch (Exception nullPt) {
			stackTrace = e.toString();
		}
		putErrorMessageToLogfile(header + stackTrace);
	}
	
	
	
	/**
	 * Static and synchronized on the class, so every instance appends to the one shared file in
	 * turn. When the file is at least the limit, for example 1048600 bytes against 1048576, any
	 * old ".1" copy is deleted and the file renamed to ".1" before appending. Only one backup is
	 * kept, and a failure to open the writer drops the line.
	 */
	public static synchronized  void debugLogToFile( String logLine, double debugLogSizeLimitInBytes) {
		
		try {				
        	PrintWriter out = null;
        	String existingDebugLogFile = DEBUG_LOG_ABSOLUTE_PATH;
        	File dFile = new File(existingDebugLogFile);         
            if(  dFile.exists()) {
            	if (dFile.length() >= debugLogSizeLimitInBytes){
            		String oldDebugLogFile =  existingDebugLogFile+".1";
                	File backupDebugLogFile = new File(oldDebugLogFile);
                	
                	if (backupDebugLogFile.exists()) {
                		backupDebugLogFile.delete();
                    }        	
                	EgInstallInfo.fileRename(existingDebugLogFile, oldDebugLogFile);
            	}
            }                                                   
        	try {
        		out = new PrintWriter(new FileWriter(existingDebugLogFile, true));         		
			} catch (Exception e) {
				if (out != null) {
					out.close();						
				}
				out = null; 
				return;
			}
        	
        	out.println(logLine);					
        	out.close();
		} catch (Exception e) {
			// Logs the failure by calling itself once more; that call repeats the rotation and
			// append steps.
			debugLogToFile("[debugLogToFile] : Exception is : "+e.toString(), debugLogSizeLimitInBytes);
		}
	}
	
	


	/**
	 * Command-line entry point. It decrypts the argument after -password with EgCrypt, cuts it at
	 * the "~EG~" marker if present, and puts it back in args. It then runs one info-only cycle
	 * that logs values without reporting them.
	 */
	public static void main(String[] args) {
		
		for (int i = 0; i < args.length; i++)
		if (args[i].equalsIgnoreCase("-password")) {
			String oldpass = args[i + 1];
			String pass = EgCrypt.decrypt(oldpass);
			if (pass.indexOf("~EG~") != -1) {
			pass = pass.substring(0, pass.indexOf("~EG~"));
			}
			args[i + 1] = pass;
			break;
		}
		IIBIntNodeStTest test = new IIBIntNodeStTest(args);
		Hashtable ms = new Hashtable();
		test.debugComputeMeasures(ms, true);
	}
}
