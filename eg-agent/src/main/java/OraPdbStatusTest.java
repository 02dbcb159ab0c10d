/*
 * Monitors the pluggable databases (PDBs) of an Oracle container database over JDBC. It turns each
 * PDB's status, open mode and uptime into measures and records a downtime line when a PDB has
 * restarted. The constructor reads and normalises the connection, SSL and report-time parameters.
 * computeMeasures then runs the version and Data Guard checks, queries the PDB list, and compares
 * each PDB's seconds-since-open with the value saved on the previous run. That saved state is a
 * per-target file of "name=openTime;seconds" lines: readDoubleFromFile loads it before the
 * comparison and writeDoubleToFile rewrites it afterwards.
 */
import com.eg.EgCrypt;
import com.eg.EgInstallInfo;
import com.eg.EgTesterInfo;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * This class will be used to monitor the oracle pdb status for a given database instance.It connects to the 
 * Container database using jdbc.
 */
public class OraPdbStatusTest extends GenericTest {
	private String username = "";
	private String password = "";
	private String oraSid = "";
	double prevCount = -5;
	/**
	 * Set from the version lookup when the major version is 12 or higher; while false,
	 * computeMeasures returns before connecting.
	 */
	private boolean isOracle12c = false;
	private boolean isCDB = false;
	private boolean isDataguardEnabled = false;
	/**
	 * Throttles the three "not supported" messages: a message is logged when the counter is 0 or
	 * above 3, then the counter resets, so it appears on calls 1, 5, 9 and so on.
	 */
	private int msgLogCounter = 0 ;
	private boolean isMultitenantDb = false;
	private DataOutputStream dos = null;
	private DataInputStream dis = null;
	private File f = null;
	/**
	 * Maps a PDB name to a one-element list holding its latest downtime line; an entry is
	 * overwritten by a later restart and cleared only by freeTest.
	 */
	public Hashtable ddPdbStatHash = new Hashtable();
	/**
	 * PDB name to the "openTime;seconds" string loaded from the state file; readDoubleFromFile
	 * adds to it and never empties it.
	 */
	private Hashtable prevHashUptime = new Hashtable();
	/**
	 * PDB name to "openTime;seconds" for every row the query returned, including rows with an
	 * unrecognised status or mode; this is what the state file receives.
	 */
	private Hashtable curUptime = new Hashtable();
	/**
	 * Matches the text form of open_time as read with getString; only getDateToSecs uses it.
	 */
	private SimpleDateFormat ssdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
	private Date startDate = null;
	private static com.eg.EgDateInfo  dateInfo= new com.eg.EgDateInfo();
	/**
	 * Static, so every instance shares one separator, loaded lazily under a lock on sync0.
	 */
	private static String fieldSep = new String("");
	private static String sync0 = new String("x");
	private String reportMgrTime = new String("");
	/**
	 * Chooses whether downtime timestamps come from dateInfo's UTC clock or from local time
	 * formatted with a SimpleDateFormat.
	 */
	private boolean isReportMgrTime = true;
	/**
	 * Holds the full path of the state file, set in the constructor.
	 */
	private String installdir ="";
	/**
	 * Stays true until the version lookup returns at least three entries, so the Data Guard and
	 * version checks repeat on every call until then.
	 */
	private boolean isInitCheckNeeded = true;
	public boolean isOracleOnCloud = false;
	/**
	 * Throttles the version-lookup failure message: it is logged when the counter is 0 or above 5,
	 * which means once every six calls.
	 */
	private int msgLogCounter1 = 0;
	private String isSSL = "";
	private String trustStorePath ="";
	private String trustStoreType ="";
	private String trustStorePassword ="";
	private boolean isSSLEnabled = false;
	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
    final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
	/**
	 * Filled only when SSL is enabled and all three truststore values are non-blank; it is handed
	 * to the SSL overloads of ConnectionManager.
	 */
	private Hashtable sslParametersHT = new Hashtable();
	/**
	 * This method is the constructor of OraPdbStatusTest class
	 * @param args the string object
	 */
	public OraPdbStatusTest(String[] args) {
		super(args);
		setMeasureCount( super.measureCount );
		// The "user" parameter is consulted only when "username" is absent, not when it holds
		// "none".
		username = getValueForParam("username");
		if (username == null)
			username = getValueForParam("user");
		password = getValueForParam("password");	
		// As with the user name, "oracle_sid" is only a fallback for a missing "info".
		oraSid = getValueForParam("info");
		if (oraSid == null)
			oraSid = getValueForParam("oracle_sid");
		String msraOnCloudStr = getValueForParam("cloud_hosted");
		isNewDynamicInfoTest = true;
		/**SSL support parameters start**/
		isSSL = getValueForParam("ssl");
		// Accepts true, yes, T or Y in any case; any other value, or no value, disables SSL.
		if(isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") 
			|| isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y")))
			isSSLEnabled = true;
		else 
			isSSLEnabled = false;
		
		// The literal strings "NULL" and "none" mean not supplied and become an empty string.
		trustStorePath = getValueForParam("truststore_path");
		if (trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL")
				|| trustStorePath.equalsIgnoreCase("none"))
			trustStorePath ="";
		
		trustStoreType = getValueForParam("truststore_type");
		if (trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL")
				|| trustStoreType.equalsIgnoreCase("none"))
			trustStoreType ="";
		
		// The parameter holds an encrypted password, so it is decrypted only when a real value was
		// given.
		trustStorePassword = getValueForParam("truststore_password");
		if (trustStorePassword == null || trustStorePassword.equalsIgnoreCase("NULL")
				|| trustStorePassword.equalsIgnoreCase("none"))
			trustStorePassword ="";
		else 
			trustStorePassword=EgCrypt.decrypt(trustStorePassword);

		/**SSL support parameters end**/
		if (username == null || username.equalsIgnoreCase("NULL")
				|| username.equalsIgnoreCase("none"))
			username = "";
		if (password == null || password.equalsIgnoreCase("NULL")
				|| password.equalsIgnoreCase("none"))
			password = "";
		else 
			password = EgCrypt.decrypt(password);
		if (oraSid == null || oraSid.equalsIgnoreCase("NULL")
				|| oraSid.equalsIgnoreCase("none"))
			oraSid = "";
		
		// Defaults to the report-manager clock unless the parameter is explicitly "no" or "false".
		reportMgrTime = getValueForParam( "reportmanagertime" );
		if( reportMgrTime != null && (reportMgrTime.equalsIgnoreCase("no") || reportMgrTime.equalsIgnoreCase("false")) )
			isReportMgrTime = false;
		else
			isReportMgrTime = true;
	
		// The value is trimmed before matching true, yes or y; the flag only decides whether the
		// SID is passed to setSid.
		if(msraOnCloudStr != null && (msraOnCloudStr.trim().equalsIgnoreCase("true") ||
				msraOnCloudStr.trim().equalsIgnoreCase("yes") || msraOnCloudStr.trim().equalsIgnoreCase("y")))
				isOracleOnCloud = true;
		
		if( !isOracleOnCloud ){
			setSid(oraSid);
		}	
		fixedTestPeriod = true;
		// Double-checked initialisation: the outer test avoids taking the lock once the separator
		// is known, and the inner test stops two constructors that are racing from both loading
		// it.
		if( fieldSep.length() == 0) {
			synchronized( sync0 ){
				if( fieldSep.length() == 0){
					EgTesterInfo tesInfo = new EgTesterInfo("agent");
					fieldSep = tesInfo.getDDSeparator1();
				}
			}
		}
		// One state file per host, port and SID. For example, host db1, port 1521 and SID ORCL
		// give logs/orapdbstatus_db1_1521_ORCL.log, so separately monitored instances never read
		// each other's uptimes.
		installdir = EgInstallInfo.getInstallDir()+"/agent/logs/orapdbstatus_"+targetHost+"_"+portNo+"_"+oraSid+".log";
		f = new File(installdir);
		needAgentlessDD = true;
	}

	public void printOut(String msg) 
	{		
			// Prefixes each message with the local time in MY_SDF format, the reporting name and
			// the entity.
			System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ] "+" : " + "[ " + reportingName + " ] : [ " + entity + " ] : [ DEBUG ] : >> " + msg);		
		
	}
	/**
	 * This method is used to collect the pdb status data
	 * @param measureTable Hashtable object
	 */
	public void computeMeasures(Hashtable measureTable) {
		/**SSL support parmamerters start**/
		 if (isSSLEnabled) {
			 printOut( "SSL enabled");
			// If any truststore value is blank, sslParametersHT keeps its earlier contents (empty
			// on the first call), yet the SSL overloads are still chosen below because
			// isSSLEnabled stays true.
			if (trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0) {
				String protocol = "tcps";
				String hostname = targetHost;
				String port = portNo;
				String serviceName = oraSid;
				// Builds a TCPS connect descriptor and uses the SID value as SERVICE_NAME.
				String urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS="
						+ "(PROTOCOL=" + protocol + ")(HOST=" + hostname + ")(PORT=" + port + "))"
						+ "(CONNECT_DATA=(SERVICE_NAME=" + serviceName + ")))";
				sslParametersHT.put("isSSLEnabled", "True");
				sslParametersHT.put("urlWithSSL", urlWithSSL);
				sslParametersHT.put("trustStorePath", trustStorePath);
				sslParametersHT.put("trustStoreType", trustStoreType);
				sslParametersHT.put("trustStorePassword", trustStorePassword);				
				sslParametersHT.put("egReportName", reportingName);
				sslParametersHT.put("eGTestName", entity);
			}else 
				printOut( "Please provide valid key store details");
		} else {
			printOut( "SSL is not enabled");
		}
		/**SSL support parmamerters end**/
		if(isInitCheckNeeded){
			if(isSSLEnabled){
				// Data Guard availability is checked only during the init phase, so once init
				// succeeds the flag stays fixed for the life of the object.
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity,targetHost, portNo, oraSid,username, password,debug,reportingName, sslParametersHT);	
			}else{
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity,targetHost, portNo, oraSid,username, password,debug,reportingName);
			}
			ArrayList<Object> oracleVerList = new ArrayList<Object>();
			// The list is read by index: 0 is the Integer major version, 1 is "true" for a CDB and
			// 2 is "true" for multitenant. Fewer than three entries leaves init pending for the
			// next call.
			oracleVerList = (ArrayList<Object>) ConnectionManager.getOracleVersionDetail(reportingName + ":" + oraSid);
			if(oracleVerList!=null && oracleVerList.size()> 2){
				int majorVer = (Integer)oracleVerList.get(0);
				if(((String) oracleVerList.get(1)).equalsIgnoreCase("true")){
					isCDB = true;
				}
				// The multitenant flag is honoured only for major version 12 or above.
				if(majorVer >= 12){
					isOracle12c = true;
					if(((String) oracleVerList.get(2)).equalsIgnoreCase("true")){
						isMultitenantDb = true;
					}
				}
				isInitCheckNeeded=false;
			}
			else{
				if(msgLogCounter1 > 5  || msgLogCounter1==0){
					logToErrorFile("INFO ", entity +" Couldn't able to find oracle version, versionList :" + oracleVerList, " targetHost:"+targetHost+ " reportingName :"+reportingName+" Port :"+portNo+ " SID :"+oraSid );
					msgLogCounter1=0;
				}
				msgLogCounter1++;
			}	
		}		
		// Under Data Guard, index 2 of the status list is the role and index 3 is the open mode. A
		// missing or empty status, or a standby that is only mounted, skips the whole run, leaving
		// the measures and the state file untouched.
		if (isDataguardEnabled) {
			Hashtable activeFlagHash = new Hashtable();
			if(isSSLEnabled){
				activeFlagHash = ConnectionManager.getDataGuardStatus(entity,targetHost, portNo, oraSid,username, password,debug,reportingName, sslParametersHT);
			}else{
				activeFlagHash = ConnectionManager.getDataGuardStatus(entity,targetHost, portNo, oraSid,username, password,debug,reportingName);
			}
			if (activeFlagHash == null || activeFlagHash.size() == 0) {
				return;
			}
			ArrayList statusList = null;
			statusList = (ArrayList) activeFlagHash.get(reportingName + ":" + oraSid);
			if (statusList != null && statusList.size() > 0) {
				String roleName = (String) statusList.get(2);
				String openMode = (String) statusList.get(3);
				// a standby database that is only mounted is not monitored
				if (!roleName.equalsIgnoreCase("PRIMARY") && openMode.equalsIgnoreCase("MOUNTED")) {
					return;
				}
	
			} else {
				return;
			}
		}	

		Connection con = null;
		Statement stmt = null;
		ResultSet rset = null;
		// Joins on con_uid and drops any PDB name containing "$", which excludes the seed
		// container.
		final String queryStmt = "select pdb_name,status ,open_mode,open_time from dba_pdbs a,v$containers b where a.con_uid=b.con_uid and pdb_name not like '%$%'";
		System.out.println("OraPdbStatusTest===>       queryStmt \t" + queryStmt);
		try {
			// Three gates run in order (version 12 or above, multitenant, CDB), and all of them
			// share msgLogCounter for throttling. Each gate returns before any connection is
			// opened.
			if (!isOracle12c) {
				if (msgLogCounter > 3  || msgLogCounter==0){
					logToErrorFile("INFO :", " OraPdbStatusTest support from Oracle12C onwards ","targetHost:"+targetHost+ "  reportingName :"+reportingName+" Port :"+portNo+ " SID :"+oraSid );
					msgLogCounter=0;
				}
				msgLogCounter++;
				return;
			}
			
			if (!isMultitenantDb) {
				if (msgLogCounter > 3  || msgLogCounter==0){
					logToErrorFile("INFO", "OraPdbStatusTest run only for Oracle12C Multitenant CDB database : ", "targetHost:"+targetHost+ "  reportingName :"+reportingName+" Port :"+portNo+ " SID :"+oraSid );
					msgLogCounter=0;
				}
				msgLogCounter++;
				return;
			}
			if (!isCDB) {
				if (msgLogCounter > 3  || msgLogCounter==0){
					logToErrorFile("INFO", "OraPdbStatusTest doesnot run for PDB : ", "targetHost:"+targetHost+ "  reportingName :"+reportingName+" Port :"+portNo+ " SID :"+oraSid );
					msgLogCounter=0;
				}
				msgLogCounter++;
				return;
			}
			
			if(isSSLEnabled){
				con = ConnectionManager.getConnection(entity, targetHost, portNo,oraSid, username, password, debug,sslParametersHT);
			}else{
				con = ConnectionManager.getConnection(entity, targetHost, portNo,oraSid, username, password, debug);
			}
			// A null connection is logged on every call, without throttling.
			if (con == null) {
				logToErrorFile("Error  :", entity, "Connection is null"+" targetHost:"+targetHost+ " reportingName :"+reportingName+" Port :"+portNo+ " SID :"+oraSid );
				return;
			}			
			try {
				stmt = con.createStatement();
			} catch (Exception e) {
				logToErrorFile("Error :", "OraPdbStatusTest Failed to Create Statement"+" targetHost:"+targetHost+ " reportingName :"+reportingName+" Port :"+portNo+ " SID :"+oraSid,e.toString());
				e.printStackTrace();
				closeConn(con);
				return;
			}
			rset = stmt.executeQuery(queryStmt);
			String pdbName = "";
			String pdbOpenTime = "";
			String pdbStatus = "";
			String pdbMode = "";
			java.util.ArrayList temp = null;
			String col1Val = "0.0";
			Hashtable currHash = new Hashtable();
			// Taken before the file is rewritten, so this is when the previous successful run
			// ended; File.lastModified gives 0 if the file does not exist yet. It becomes the
			// start of any downtime window.
			long modTime = f.lastModified();
			if(rset==null){
				System.out.println("OraPdbStatusTest===>      rset==null     "+"targetHost:"+targetHost+ "  reportingName :"+reportingName+" Port :"+portNo+ " SID :"+oraSid );
			}
			// Each row builds a list of status code, mode code and then "openTime;seconds".
			while (rset.next()) {
				temp = new java.util.ArrayList();
				pdbName = rset.getString(1);
				pdbStatus = rset.getString(2).trim();
				pdbMode = rset.getString(3).trim();
				pdbOpenTime = rset.getString(4);
				System.out.println("pdbName::"+pdbName+" targetHost:"+targetHost+ "  reportingName :"+reportingName+" Port :"+portNo+ " SID :"+oraSid);
				System.out.println("status::"+pdbStatus +" targetHost:"+targetHost+ "  reportingName :"+reportingName+" Port :"+portNo+ " SID :"+oraSid);
				System.out.println("mode::"+pdbMode +" targetHost:"+targetHost+ "  reportingName :"+reportingName+" Port :"+portNo+ " SID :"+oraSid);
				System.out.println("openTime::"+pdbOpenTime +" targetHost:"+targetHost+ "  reportingName :"+reportingName+" Port :"+portNo+ " SID :"+oraSid);
				// Status codes run from NEW=1 to UNUSABLE=6. Any other status leaves the list
				// empty, so no mode code is added and the row is kept only in curUptime.
				if (pdbStatus.equalsIgnoreCase("NEW")) {
					temp.add(new Double(1.0));
				} else if (pdbStatus.equalsIgnoreCase("NORMAL")) {
					temp.add(new Double(2.0));
				} else if (pdbStatus.equalsIgnoreCase("UNPLUGGED")) {
					temp.add(new Double(3.0));
				} else if (pdbStatus.equalsIgnoreCase("NEEDS UPGRADE")) {
					temp.add(new Double(4.0));
				} else if (pdbStatus.equalsIgnoreCase("CONVERTING")) {
					temp.add(new Double(5.0));
				} else if (pdbStatus.equalsIgnoreCase("UNUSABLE")) {
					temp.add(new Double(6.0));
				}
				if (temp.size() > 0) {
					// Mode codes run from READ WRITE=1 to MIGRATE=4; an unknown mode leaves the
					// list one entry short.
					if (pdbMode.equalsIgnoreCase("READ WRITE")) {
						temp.add(new Double(1.0));
					} else if (pdbMode.equalsIgnoreCase("READ ONLY")) {
						temp.add(new Double(2.0));
					} else if (pdbMode.equalsIgnoreCase("MOUNTED")) {
						temp.add(new Double(3.0));
					} else if (pdbMode.equalsIgnoreCase("MIGRATE")) {
						temp.add(new Double(4.0));
					}
				}
				String Coldata = "";

				double openSecs = 0.0;
				// && binds tighter than ||, so seconds are computed whenever an open time is
				// present or the mode is not MOUNTED. Only a MOUNTED PDB with no open time gets
				// "0.0" and zero seconds.
				if (pdbOpenTime != null && pdbOpenTime.length() != 0 || !pdbMode.equalsIgnoreCase("MOUNTED"))
					openSecs = getDateToSecs(pdbOpenTime);
				else
				{				
					pdbOpenTime = "0.0"; 				
				}
				// stored as "<open time>;<seconds since open>"
				Coldata = pdbOpenTime + ";" + openSecs;
				// For example, a PDB opened 90 minutes ago yields "<open time>;5400.0".
				temp.add(Coldata);
				// A size above 2 means both status and mode were recognised; only those PDBs
				// become measures.
				if (temp.size() > 2)
					currHash.put(pdbName, temp);
				curUptime.put(pdbName, Coldata);
			}
			// Resources are released before the file work; the finally block repeats these calls,
			// and JDBC close on an already closed object has no effect.
			closeRset(rset);
			closeStmt(stmt);
			closeConn(con);
			// Leaves prevHashUptime unchanged when no state file exists, so on the first run it is
			// empty.
			readDoubleFromFile();				
			// First-run branch. The uptime in seconds becomes minutes rounded to two places (5400
			// s becomes 90.0), -5.0 stands in for the growth since the last run, and 0.0 is the
			// restart flag. The measure is therefore [status, mode, minutes, growth, restarted].
			if (prevHashUptime.size() == 0) {
				Enumeration keyVal = currHash.keys();
				String storedUptime =""; 
				while (keyVal.hasMoreElements()) {
					String plugDbName = (String) keyVal.nextElement();
					ArrayList temp1 = (ArrayList) currHash.get(plugDbName);
					String currPlugUptime = (String) temp1.get(2);
					double uptimeSecs = 0.0;
					StringTokenizer stk = new StringTokenizer(currPlugUptime,";");
					String pdbdatetime = stk.nextToken();
					storedUptime=stk.nextToken();
					try{
						uptimeSecs = Double.parseDouble(storedUptime);
					}catch(Exception e){}
					// round returns a String, which the Double constructor then parses.
					String upTOSecs= round(uptimeSecs / 60,2);
					temp1.set(2, new Double(upTOSecs));
					temp1.add(new Double(-5.0));
					temp1.add(new Double(0.0));
					addNewMeasure(plugDbName, temp1);
				}
			} else if (currHash != null && currHash.size() > 0) {
				Enumeration keyVal = currHash.keys();
				if (prevHashUptime != null && prevHashUptime.size() > 0) {
					while (keyVal.hasMoreElements()) {
						String plugDbName = (String) keyVal.nextElement();
						ArrayList temp1 = (ArrayList) currHash.get(plugDbName);
						System.out.println("currPlugDetList::" + temp1 + " Size::"	+ temp1.size());
						String prePdbDateTime = (String) prevHashUptime.get(plugDbName);
						// A PDB missing from the previous file keeps upTimeSecs at -5.0 and
						// prevUptimeSecs at 0, so it can never take the restart branch.
						boolean noVal = (prePdbDateTime == null || prePdbDateTime.length() == 0) ? true : false;
						double currUptimeSecs = 0.0;
						double prevUptimeSecs = 0.0;
						double upTimeSecs = -5.0;
						String presUptime = (String) temp1.get(2);
						StringTokenizer st = new StringTokenizer(presUptime, ";");
						String presDateTime = st.nextToken();
						String presDiffUptime = st.nextToken();
						try {
							currUptimeSecs = Double.parseDouble(presDiffUptime);
						} catch (Exception e) {
	
						}
						if (!noVal) {
							System.out.println("prePdbDateTime::" + prePdbDateTime);
							StringTokenizer st1 = new StringTokenizer(prePdbDateTime, ";");
							String prevDiffUptime = st1.nextToken();
							String prevDiffUptime1 = st1.nextToken();
							try {
								prevUptimeSecs = Double.parseDouble(prevDiffUptime1);
							} catch (Exception e) {
	
							}
							// Growth since the last run; for example, 5400 before and 5700 now
							// gives 300. Equal values leave -5.0.
							if (currUptimeSecs > prevUptimeSecs) {
								upTimeSecs = (currUptimeSecs - prevUptimeSecs);
							}
						}
						System.out.println("currUptimeSecs::" + currUptimeSecs);
						System.out.println("prevUptimeSecs::" + prevUptimeSecs);
						// a shorter uptime than last time means the PDB was restarted
						if (currUptimeSecs < prevUptimeSecs) {
							// In the restart branch the uptime measure is unrounded minutes, the
							// fourth value is the total seconds since open rather than growth, and
							// the restart flag is 1.
							String downDateTimeStr = "";
							double dd = getDateToSecs(presDateTime);
							double uupTOSecs = dd / 60;
							temp1.set(2, new Double(uupTOSecs));
							temp1.add(new Double(dd));
							temp1.add(new Double(1));
							addNewMeasure(plugDbName, temp1);
							SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			            	Date cdate = null;
			            	long calValue =0;
			            	long calValue1=0;
			            	String startTimeStr="";
			            	String endTimeStr="";
							long s2InMs = 0;
							long s1InMs = System.currentTimeMillis();
							long diffMs = 0;
							// The downtime window runs from the end of the previous run to the
							// moment the PDB opened, which is now minus its current uptime. With
							// the report-manager clock, both ends are shifted onto egetUTCDate by
							// the elapsed times. Example: file written 600 s ago and PDB open for
							// 120 s gives 600000 - 120000 = 480000 ms, which is 8.0 minutes.
							if( isReportMgrTime ) {
								calValue = dateInfo.egetUTCDate() - (s1InMs - modTime);
								startTimeStr = dateInfo.egetDate( calValue );
			            		calValue1= dateInfo.egetUTCDate() - (long)currUptimeSecs * 1000;
			            		endTimeStr = dateInfo.egetDate( calValue1 );
								s2InMs = calValue1;
							}else {
								calValue = modTime;
								startTimeStr  = format.format( new Date( calValue ) );
			            		calValue1= s1InMs - (long)currUptimeSecs * 1000;
			            		endTimeStr = format.format( new Date( calValue1 ) );
								s2InMs = calValue1;
							}
							diffMs = s2InMs - calValue;
							
							System.out.println("this is down duration"+diffMs);
							
							
							// Only a positive window is recorded; if the PDB reopened before the
							// previous file write, no line is added.
							if( diffMs > 0 ) {
								double diff1 = ((double)diffMs) / 1000;
								double uptime = diff1 / 60;
		   	            	
			   	            String maintenanceStr = "No";   	            	
		   	            	if( checkMaintenance() ) {
		   	            		maintenanceStr= "Yes";
		   	            	}
		   	            
		   	            	// The line holds start, end, minutes rounded to four places and the
		   	            	// maintenance flag, joined by the shared separator.
		   	            	String ddLine = startTimeStr+fieldSep+endTimeStr+fieldSep+round(uptime,4)+fieldSep+maintenanceStr;
		   	            
		   	            	System.out.println("PDBNAME::"+plugDbName+"--->DDLine ::"+ddLine);
		   	            	ArrayList ddLineList = new ArrayList();
		   	            	ddLineList.add(ddLine);
		   	            	ddPdbStatHash.put( plugDbName,ddLineList);	
							}
							
						} else {
							// In the normal branch, uptime minutes are recomputed from the
							// open-time text rather than from the stored seconds, and the restart
							// flag is 0.
							String currUptime = (String) temp1.get(2);
							StringTokenizer st3 = new StringTokenizer(currUptime, ";");
							String currDateTime = st3.nextToken();
							String currDiUptime = st3.nextToken();
							double currDiUptimeDbl = getDateToSecs(currDateTime) / 60;
	
							String uptimeVal = round(currDiUptimeDbl,2);
							temp1.set(2, new Double(uptimeVal));
							temp1.add(new Double(upTimeSecs));
							temp1.add(new Double(0));
							System.out.println("plugDbName::" + plugDbName
									+ " MeasureList::" + temp1);
							addNewMeasure(plugDbName, temp1);
						}
					}
				}
			}
			// The file is rewritten even when no PDB became a measure; its modification time
			// becomes the next run's modTime.
			writeDoubleToFile();
		}catch (SQLException ex){	
			ex.printStackTrace();
			logToErrorFile("Error  :", entity+" ComputeMeasures() Could not connect to the database"+" targetHost:"+targetHost+ " reportingName :"+reportingName+" Port :"+portNo+ " SID :"+oraSid, ex.toString());
			System.out.println("OraPdbStatusTest==>  Could not connect to the database: " + ex.getMessage());
			return;
		}catch (Exception ex) {
			ex.printStackTrace();
			logToErrorFile("ERROR  :", entity+" ComputeMeasures() exception while uploading"+" targetHost:"+targetHost+ " reportingName :"+reportingName+" Port :"+portNo+ " SID :"+oraSid,ex.toString());
			return;			
		} finally {
			try {
				closeRset(rset);
				closeStmt(stmt);
				closeConn(con);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	

	}

	void closeRset(ResultSet rset) {
		// Close failures are swallowed so that this helper can be called from finally blocks
		// without throwing.
		try {
			if (rset != null) {
				rset.close();
			}
			rset = null;
		} catch (Exception e) {
			rset = null;
		}
	}

	void closeStmt(Statement stmt) {
		try {
			if (stmt != null) {
				stmt.close();
			}
			stmt = null;
		} catch (Exception e) {
			stmt = null;
		}
	}

	void closeConn(Connection con) {
		try {
			if (con != null) {
				con.close();
			}
			con = null;
		} catch (Exception e) {
			con = null;
		}
	}

	private double getDateToSecs(String strDate) {
		// Returns the whole seconds from the parsed open time to now; integer division truncates,
		// so 5400999 ms gives 5400. An unparseable string returns 0.0. The parsed date is also
		// stored in startDate.
		double diff = 0.0;
		try {
			startDate = ssdf.parse(strDate);
			long dateTimeStart = startDate.getTime();
			long diffInstart = System.currentTimeMillis() - dateTimeStart;
			diff = diffInstart / (1000); // change to sec
		} catch (ParseException e) {
		}
		return diff;
	}

	private void readDoubleFromFile() {
		String data1 ="";
		try {
			if( !f.exists() ){
				return;
			}
			dis = new DataInputStream(new FileInputStream(f));
			// Each line is split on "=" into the name and "openTime;seconds". A line without "="
			// throws and ends the read early, keeping the entries read so far.
			while ((data1 = dis.readLine()) != null) {
				StringTokenizer stk = new StringTokenizer(data1, "=");
					String pdbDiUp = stk.nextToken();
					String pdbDiUpTime = stk.nextToken();
					prevHashUptime.put(pdbDiUp, new String(pdbDiUpTime));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				dis.close();
			} catch (Exception e) {
			}
			dis = null;
		}

	}

	private void writeDoubleToFile() {
		try {
			// Truncates the file and writes one line per curUptime entry; writeBytes keeps only
			// the low byte of each char.
			dos = new DataOutputStream(new FileOutputStream(f));
			Enumeration keyVal = curUptime.keys();
			while (keyVal.hasMoreElements()) {
				String pdbName = (String) keyVal.nextElement();
				String dateAndTime = (String) curUptime.get(pdbName);
				String datanew = pdbName+"="+dateAndTime;
				dos.writeBytes(datanew);
				dos.writeBytes("\n");
				dos.flush();
			} 
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				dos.close();
			} catch (Exception e) {
			}
			dos = null;
		}

	}
	
	public void freeTest() {
		// Replacing the table drops the downtime lines of the finished cycle so they are not
		// reported again.
		ddPdbStatHash = new Hashtable();

	}

	/**
	 * This method will be used for testing purpose.
	 * @param args the string object
	 */
	public static void main(String[] args) {
		// Runs one cycle from command-line arguments; computeMeasures does not read the table
		// passed to it.
		OraPdbStatusTest ts = new OraPdbStatusTest(args);
		Hashtable measures=new Hashtable();
		ts.computeMeasures(measures);
	}

}
