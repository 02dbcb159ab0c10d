/*
 * Measures how fragmented the indexes or tables of chosen Oracle schemas are, and reports the
 * results as measures and detailed-diagnosis tables. The constructor reads and normalizes the test
 * parameters: credentials, SID, object list, SSL truststore, timeouts and limits. On each poll,
 * computeMeasures first checks the version and Data Guard state, then connects through
 * OraIndexFragHelper. For each listed object it gathers statistics with
 * estimateStatisticsForSchema or estimateStatisticsForObject, then runs the fragmentation query.
 * The fragmentation query is built once in the constructor, and the helper, connection string and
 * SID/service flags are reused across polls.
 */
import com.eg.EgCrypt;
import com.eg.EgTesterInfo;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class OraIndexFragTest extends GenericTest{
	
	/**
	 * Replaced with a new instance on every computeMeasures call, so nothing in it outlives one
	 * poll.
	 */
	OraIndexFragHelper helper = null;
	private String username = "";
	private String password = "";
	private String oraSid = "";
	private String objectName = "";
	private String debugFlag = "";
	private String fragQuery = "";
	private String defEstFactor = "";
	/**
	 * Holds the parsed default estimate factor, but the per-object statistics calls are given the
	 * raw string defEstFactor instead.
	 */
	private double def_EstFactor = 30.0;
	private boolean needIndexFrag=true;
	
	private ArrayList tableList = null;
	private ArrayList asteriskList = null;
	private ArrayList pureAsteriskList = null;
	private StringTokenizer strToken = null;

	private Hashtable finalHash = null;
	/**
	 * Maps each descriptor to its high-fragmentation rows. Rebuilt at the start of each poll and
	 * emptied by freeTest.
	 */
	public Hashtable highFragDDHash = null;
	public Hashtable veryHighFragDDHash = null;
	private StringBuffer strBuff = null;

	/**
	 * Static and shared by all instances; it is filled once from EgTesterInfo by the lock on sync0
	 * in the constructor.
	 */
	static String fieldSep="";
	private static String sync0 = new String("x");

	double highlimit = 30;
	double veryhighlimit = 50;

	/**
	 * The timeout is in milliseconds. The default of 30 minutes is 1,800,000.
	 */
	long queryTimeout = 60 * 30 * 1000L;
	private boolean isOracle12c = false;
	private boolean checkOracleVersion = true;
	private boolean isCDB = false;
	private int msgLogCounter = 0;
	/**
	 * Set from the version details fetched in computeMeasures. A multitenant CDB skips the poll,
	 * while a non-CDB multitenant database connects by service name.
	 */
	private boolean isMultitenantDb = false;
	private boolean isDataguardEnabled = false;
	/**
	 * Stays true until a version list with at least three entries is read, so the Data Guard and
	 * version checks run again on each poll until then.
	 */
	private boolean isInitCheckNeeded = true;
	/**
	 * Cleared once a connection succeeds only in the host:port/service form, so later polls keep
	 * that form and skip the probe.
	 */
	private boolean isSidBased = true;
	private String connString = "";
	private boolean isServiceChecked = false;
	private String isSSL="";
	private String trustStorePath="";
	private String trustStoreType="";
	private String trustStorePassword="";
	private boolean isSSLEnabled=false;
	final String EG_TIME_FORMAT="dd/MM/yyyy HH:mm:ss.SSS";
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
	private Hashtable sslParametersHT = new Hashtable();
	
	/**
	 * Parameters whose value is null, "NULL" or "none" become empty strings. The exception is
	 * object_name, which becomes "none". Encrypted password values are decrypted with EgCrypt.
	 */
	public OraIndexFragTest(String[] arg){
		super(arg);
		setMeasureCount(2);
		tableList = new ArrayList();
		asteriskList = new ArrayList();
		finalHash = new Hashtable();
		username = getValueForParam("username");
		// Falls back to the "user" parameter when "username" is absent.
		if(username == null){
			username = getValueForParam("user");		
		}
		password = getValueForParam("password");
		oraSid = getValueForParam("info");
		objectName = getValueForParam("object_name");
		String queryTime = getValueForParam("Query_Time_out");	
		isSSL= getValueForParam("ssl");
		// Any case of "true", "yes", "T" or "Y" turns SSL on, and every other value turns it off.
		if(isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y"))) {
			isSSLEnabled=true;
		} else {
			isSSLEnabled=false;
		}
		
		trustStorePath= getValueForParam("truststore_path");
		if(trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none")) {
			trustStorePath = "";
		}
		trustStoreType= getValueForParam("truststore_type");
		if(trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none")) {
			trustStoreType = "";
		}
		 
		trustStorePassword= getValueForParam("truststore_password");
		if(trustStorePassword == null || trustStorePassword.equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none")) {
			trustStorePassword = "";
		} else {
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);
		}
		  
		if((queryTime == null) || (queryTime.trim().length() == 0)){
			queryTimeout = 60 * 30 * 1000L;
		}else{
			try{
				// The parameter is in minutes. For example, "10" gives 10 * 60 * 1000 = 600,000
				// ms, and a value that does not parse falls back to 30 minutes.
				queryTimeout = Long.parseLong(queryTime.trim()) * 60 * 1000;
			}catch(Exception e){
				queryTimeout = 60 * 30 * 1000L;
				e.printStackTrace();
			}
		}

		defEstFactor = getValueForParam("Default_Estimate_Factor");
		
		if((defEstFactor == null) || (defEstFactor.trim().length() == 0) || (defEstFactor.equalsIgnoreCase("none"))){
			def_EstFactor = 30.0;
		}else{
			try{
				def_EstFactor = Double.parseDouble(defEstFactor.trim());
			}catch(Exception e){
				def_EstFactor = 30.0;
				e.printStackTrace();
			}
		}
		String minHighLimit = "";
		minHighLimit = getValueForParam("Min_High_Fragment_Limit");
		if((minHighLimit == null) || (minHighLimit.trim().length() == 0)){
			highlimit = 30;
		}else{
			try{
				// Parsed as a long, so a decimal such as "30.5" throws and the limit falls back to
				// 30.
				highlimit = Long.parseLong(minHighLimit.trim());
			}catch(Exception e){
				highlimit = 30;
				e.printStackTrace();
			}
		}

		String minVeryHighLimit = "";
		minVeryHighLimit = getValueForParam("Min_Very_High_Fragment_Limit");
		if((minVeryHighLimit == null) || (minVeryHighLimit.trim().length() == 0)){
			veryhighlimit = 50;
		}else{
			try{
				veryhighlimit = Long.parseLong(minVeryHighLimit.trim());
			}catch(Exception e){
				veryhighlimit = 50;
				e.printStackTrace();
			}
		}

		// Ends with "and " so each poll can append an owner or table filter. The value is the
		// clustering factor as a percent of the row count, so 5000 over 10000 rows gives 50.
		fragQuery = "select owner,table_name,INDEX_NAME,(CLUSTERING_FACTOR/NUM_ROWS)*100 as fragmentation_info from dba_indexes where num_rows > 0 and ";
		
		if(username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none"))
			username = "";
		if(password== null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none")) 
			password = "";
		else
			password = EgCrypt.decrypt(password);

		if(oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none"))
			oraSid = "";

		if(objectName == null || objectName.equalsIgnoreCase("NULL") || objectName.equalsIgnoreCase("none"))
			objectName = "none";

		setSid(oraSid);
		String includeIndex = getValueForParam("include_index");
		if((includeIndex == null) || (includeIndex.trim().length() == 0)){
			needIndexFrag = true;
		}else{
			// Only "no" or "false", in any case, turns index fragmentation off, and any other
			// nonblank value keeps it on.
			if(includeIndex.equalsIgnoreCase("no") || includeIndex.equalsIgnoreCase("false"))
				needIndexFrag = false;
			else 
				needIndexFrag = true;
		}

		isNewDynamicInfoTest = true;

		// The length is checked again inside the lock, so only the first instance to get the lock
		// fetches the separator.
		if(fieldSep.length() == 0) {
			synchronized(sync0) {
				if(fieldSep.length() == 0) {
					EgTesterInfo helper = new EgTesterInfo("agent");
					fieldSep = helper.getDDSeparator1();
				}
			}
		}
		// Without index fragmentation, measure table fragmentation instead
		if (!needIndexFrag)
			fragQuery = "select owner,table_name,'index_name' index_name, (round(((blocks*8/1024)-(num_rows*avg_row_len/1024/1024)),2) / round(((blocks*8/1024)),2)) * 100 fragment_pct from dba_tables where num_rows > 0 and ";
	}

	/**
	 * Writes a debug line of the form " >> [ dd/MM/yyyy HH:mm:ss.SSS ] : [ report ] : [ test ] : [
	 * DEBUG ] : >> text" to standard output.
	 */
	public void printOut(String pString) {
		System.out.println(" >> [ "+MY_SDF.format(new Date())+" ] "+" : [ "+reportingName+" ] : [ "+entity+" ] : [ DEBUG ] : "+">> "+pString);
	}

	/**
	 * Every early return leaves the measure table untouched. These returns happen on a mounted
	 * standby, a CDB or a failed connection. measureTable itself is not read here, and results go
	 * out through addNewMeasure and the two DD tables.
	 */
	public void computeMeasures(Hashtable measureTable){
		
		if(isSSLEnabled) {
			printOut("SSL enabled");
			// The SSL parameter table is filled only when the truststore path, type and password
			// are all nonblank. The URL it holds always uses the tcps protocol and SERVICE_NAME.
			if(!(trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0)) {
				printOut("Please provide valid key store details");
			} else {
				String protocol = "tcps";
				String targetHost = this.targetHost;
				String portNo = this.portNo;
				String oraSid = this.oraSid;
				String urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+targetHost+")(PORT="+portNo+"))(CONNECT_DATA=(SERVICE_NAME="+oraSid+")))";
				sslParametersHT.put("isSSLEnabled","True");
				sslParametersHT.put("urlWithSSL",urlWithSSL);
				sslParametersHT.put("trustStorePath",trustStorePath);
				sslParametersHT.put("trustStoreType",trustStoreType);
				sslParametersHT.put("trustStorePassword",trustStorePassword);
				sslParametersHT.put("egReportName",reportingName);
				sslParametersHT.put("eGTestName",entity);
			}
		} else {
			printOut("SSL is not enabled");
		}

		if(isInitCheckNeeded) {
			if(isSSLEnabled) {
				isDataguardEnabled=ConnectionManager.checkDataguardAvailability(entity,targetHost,portNo,oraSid,username, password,debug,reportingName,sslParametersHT);
			} else {
				isDataguardEnabled=ConnectionManager.checkDataguardAvailability(entity,targetHost,portNo,oraSid,username, password,debug,reportingName);
			}
			ArrayList versionArrayList = new ArrayList();
			ArrayList oracleVersionDetailList = ConnectionManager.getOracleVersionDetail(reportingName+":"+oraSid);
			
			// The list must hold the major version as an Integer, then the CDB flag and the
			// multitenant flag as strings, so fewer than three entries counts as unknown.
			if(oracleVersionDetailList == null || oracleVersionDetailList.size() <= 2) {
				// The counter is shared with the CDB message. Here it logs on the 1st, 7th, 13th
				// call and so on: a log resets it to 0, it is then incremented, and it logs again
				// once it is past 5.
				if(msgLogCounter >5 || msgLogCounter == 0)  {
					String senderKey = "INFO "; 
					String message = entity+" Couldn't able to find oracle version, versionList :"+oracleVersionDetailList; 
					String exception = " targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid;
					logToErrorFile(senderKey, message, exception);
					msgLogCounter = 0;
				}
				msgLogCounter++;			
			} else {
				int majorVersion = (Integer) oracleVersionDetailList.get(0);
				String versionString = (String)oracleVersionDetailList.get(1);
				if(versionString.equalsIgnoreCase("true")) {
					isCDB = true;
				}
				if(majorVersion >= 12) {
					isOracle12c = true;
					// The multitenant flag is read only for version 12 or later. Earlier versions
					// leave isMultitenantDb false.
					String multiTenantString = (String)oracleVersionDetailList.get(2);
					if(multiTenantString.equalsIgnoreCase("true")) {
						isMultitenantDb = true;
					}
				}
				isInitCheckNeeded = false;				
			}
		}

		if(isDataguardEnabled){
			Hashtable dataGuardHT = new Hashtable();
			if(isSSLEnabled) {
				dataGuardHT = ConnectionManager.getDataGuardStatus(entity,targetHost,portNo,oraSid,username, password, debug,reportingName,sslParametersHT);
			} else {
				dataGuardHT = ConnectionManager.getDataGuardStatus(entity,targetHost,portNo,oraSid,username, password, debug,reportingName);
			}
			if(dataGuardHT == null || dataGuardHT.size() == 0)
				return;
			// The Data Guard entry is keyed by "reportingName:SID". Its third element is the
			// database role and its fourth is the open mode.
			ArrayList dataGuardArray = (ArrayList)dataGuardHT.get(reportingName+":"+oraSid);						
			if(dataGuardArray == null || dataGuardArray.size() <= 0)
				return;
			String databaseRole = (String)dataGuardArray.get(2);
			String openMode = (String)dataGuardArray.get(3);
			// A mounted standby cannot be queried
			if(!databaseRole.equalsIgnoreCase("PRIMARY") && openMode.equalsIgnoreCase("MOUNTED")) {
				return;
			}
		}
	
		String schemaName = "";
		String tableName = "";
		highFragDDHash = new Hashtable();
		veryHighFragDDHash = new Hashtable();
		
		ArrayList infoArry[] = new ArrayList[3];
		String data = "";
		String superData = "";
		String veryHighData = "";

		if(isMultitenantDb) {
			if(isCDB) {
				// With the past-3 threshold, a CDB is logged on calls 1, 5, 9 and so on, while the
				// poll still returns each time.
				if(msgLogCounter >3 || msgLogCounter == 0)  {
					String senderKey = "INFO"; 
					String message = "OraIndexFragTest doesnot run for CDB : "; 
					String exception = " targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid;
					logToErrorFile(senderKey, message, exception);
					msgLogCounter = 0;
				}
				msgLogCounter++;							
				return;
			} else {
				// A pluggable database is reached by service name, for example host:1521/PDB1. A
				// non-multitenant database uses host:1521:SID while isSidBased holds.
				connString = "jdbc:oracle:thin:@"+targetHost+":"+portNo+"/"+oraSid;
			}
		} else if(isSidBased) {
			connString = "jdbc:oracle:thin:@"+targetHost+":"+portNo+":"+oraSid;
		}


		helper = new OraIndexFragHelper();

		if(debug)
			helper.debug = true;

		// Probes the SID form once. A success marks it checked. A failure retries with the last
		// colon replaced by "/", so host:1521:ORCL becomes host:1521/ORCL.
		if(isSidBased && !isServiceChecked ){
			Properties props = new Properties();
			props.put("user",username);
			props.put("password",password);
			Connection conn = null;
			if(isSSLEnabled) {
				conn = helper.checkIndexFragConnection("oracle.jdbc.driver.OracleDriver", connString, props,sslParametersHT);
			} else {
				conn = helper.checkIndexFragConnection("oracle.jdbc.driver.OracleDriver", connString, props);
			}
			// If the SID form fails, retry with the value as a service name
			if(conn == null){
				if (connString.indexOf("/") < 0) {
					String beforecolon = connString.substring(0, connString.lastIndexOf(":"));
					String aftercolon = connString.substring(connString.lastIndexOf(":") + 1, connString.length());
					System.out.println(beforecolon);
					System.out.println(aftercolon);
					String newVal = beforecolon + "/" + aftercolon;
					if(isSSLEnabled) {
						conn = helper.checkIndexFragConnection("oracle.jdbc.driver.OracleDriver", newVal, props,sslParametersHT);
					} else {
						conn = helper.checkIndexFragConnection("oracle.jdbc.driver.OracleDriver", newVal, props);
					}
					if(conn != null){
						connString = newVal;
						isServiceChecked = true;
						isSidBased = false;
					}	
				}
			} else {
				isServiceChecked = true;
			}
			// The probe connection is only a test and is closed here. Queries go through the
			// connection opened by setConnection below.
			closeConn(conn);
		}
		boolean bool = false;
		if(isSSLEnabled) {
			bool =  helper.setConnection(connString, username, password,sslParametersHT);
		} else {
			bool =  helper.setConnection(connString, username, password);
		}
		if(!bool){
			System.out.println("Unable to establish connection");
			String senderKey = "ERROR"; 
			String message = "OraIndexFragTest"; 
			String exception = "Unable to establish connection"+" targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid;
			logToErrorFile(senderKey, message, exception);
			return;
		}

		int i = 0;

		System.out.println("OraIndexFrgTest:computeMeasures objectName is " + objectName);
		// Each token: [descriptor:]schema.table or schema.*, optionally followed by @estimateFactor
		strToken = new StringTokenizer(objectName,",");
		while(strToken.hasMoreTokens()){
			String actualStr = strToken.nextToken();
			System.out.println("OraIndexFrgTest:computeMeasures token " + actualStr);	
			String desc = null;
			infoArry = null;
			
			// A separator at position 0 is not treated as one, because both checks need an index
			// above zero.
			if(actualStr.indexOf(":") > 0){
				desc = actualStr.substring(0,actualStr.indexOf(":"));
				actualStr = actualStr.substring(actualStr.indexOf(":") + 1);
			}else{
				desc = actualStr;
			}
			System.out.println("OraIndexFrgTest:computeMeasures desc " + desc);				
			String str = "";
			String estFactor = "";
			if(actualStr.indexOf("@") > 0){
				estFactor = actualStr.substring(actualStr.indexOf("@") + 1);
				actualStr = actualStr.substring(0,actualStr.indexOf("@"));
			}else
				estFactor = defEstFactor;				

			if(estFactor == null){
				estFactor = defEstFactor;
			}
			System.out.println("OraIndexFrgTest:computeMeasures estFactor " + estFactor);				
			// The factor must parse as an integer. A decimal or non-numeric value falls back to
			// the raw Default_Estimate_Factor string.
			try{
				estFactor = estFactor.trim();
				Integer cnt = Integer.parseInt(estFactor);
			}catch(Exception e){
				estFactor = defEstFactor;
			}

			/****************************************************************************************/                                                                
			/********************** For complete schema records              ************************/
			/****************************************************************************************/

			if(actualStr.indexOf("*") > 0){

				if(actualStr.indexOf(":") > 0){
					// Drops the character before "*", which assumes the "schema.*" form. For
					// example, "HR.*" gives schema "HR".
					schemaName = actualStr.substring(actualStr.indexOf(":")+1,actualStr.indexOf("*")-1);
				}else{
					schemaName = actualStr.substring(0,actualStr.indexOf("*")-1);
				}				
				System.out.println("OraIndexFrgTest:computeMeasures need metrics for complete schema " + schemaName);
				// Statistics are gathered for every table in the schema before fragmentation is
				// queried. If any table fails, no rows are fetched for this token.
				boolean boolFlag = estimateStatisticsForSchema(schemaName, estFactor);
				if(!boolFlag){
					System.out.println("OraIndexFrgTest:computeMeasures Unable to proceed to collect statistics for Schema " + schemaName);
					logToErrorFile("OraIndexFragTest","Unable to proceed to collect statistics ",schemaName);						
				}else{
					// Names are upper-cased and their single quotes doubled before being spliced
					// into the SQL literal. Rows are ordered by the fragmentation column, highest
					// first.
					infoArry = helper.getFragmentationStatistics(fragQuery + " owner = '" + schemaName.toUpperCase().replace("'", "''") + "' order by 4 desc",fieldSep,highlimit,veryhighlimit,needIndexFrag);
				}				
				
			/****************************************************************************************/                                                                
			/********************** For specific table for a schema              *********************/
			/****************************************************************************************/
				
			}else{
				// Without a dot the whole object list becomes the table name, and schemaName keeps
				// its value from the previous token.
				tableName = objectName;
				if (actualStr != null && actualStr.indexOf(".") != -1) {
				     	schemaName = actualStr.substring(0, actualStr.indexOf("."));
					tableName= actualStr.substring(actualStr.indexOf(".") + 1);
				}
				System.out.println("OraIndexFrgTest:computeMeasures need metrics for  schema " + schemaName + " and for Obect "+tableName);
				boolean boolFlag = estimateStatisticsForObject(schemaName, tableName, estFactor);
				if(!boolFlag){								
					System.out.println("OraIndexFrgTest:computeMeasures estimate statistics for   schema " + schemaName + " and object " + tableName + " Failed or timedout");									
					logToErrorFile("OraIndexFragTest","estimate statistics for schema " + schemaName,"failed and timed out ");	
				}else{
					infoArry =  helper.getFragmentationStatistics(fragQuery + " table_name='" + tableName.toUpperCase().replace("'", "''") + "' and owner = '" + schemaName.toUpperCase().replace("'", "''") + "' order by 4 desc",fieldSep,highlimit,veryhighlimit,needIndexFrag);
				}				
			}

			if(infoArry == null){
				System.out.println("OraIndexFragTest:Metrics for schema " + schemaName + " is null ");
				logToErrorFile("OraIndexFragTest","Metrics for schema " +schemaName," is null "+" targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
				continue;
			}
			
			// The result array is read as measure values at index 0, high DD rows at index 1 and
			// very-high DD rows at index 2. DD rows are stored only when nonempty, and a repeated
			// descriptor replaces the earlier entry.
			for(int k = 0; k < 3; k++){

				if(infoArry != null){
                                       System.out.println("OraIndexFrgTest:computeMeasures Measure list for descriptor " + desc + " is " + infoArry[0]);
					addNewMeasure(desc, infoArry[0]);
				}
				if(infoArry[1] != null && infoArry[1].size() > 0){
                                       System.out.println("OraIndexFrgTest:computeMeasures DD high Measure list for descriptor " + desc + " is " + infoArry[1]);
					highFragDDHash.put(desc,infoArry[1]);
				}

				if(infoArry[2] != null && infoArry[2].size() > 0){
                                       System.out.println("OraIndexFrgTest:computeMeasures DD very high Measure list for descriptor " + desc + " is " + infoArry[2]);
					veryHighFragDDHash.put(desc,infoArry[2]);
				}
			}
		}	

		// Reached only after the object loop, so the early returns above skip it.
		helper.releaseConnection();
		
	}

	/**
	 * Fetches the schema's tables through the helper and gathers statistics for each in turn. It
	 * stops at the first failure. An empty or null table list, or any exception, also returns
	 * false.
	 */
	private boolean estimateStatisticsForSchema(String schemaName, String estFactor){
		try{
			ArrayList tableNameList = new ArrayList();
			tableNameList = helper.getListOfTables(schemaName);
		        if(tableNameList == null || tableNameList.size() == 0){
				System.out.println("OraIndexFrgTest:estimateStatisticsForSchema getListOfTables for  schemaName " + schemaName + " is null ");
				logToErrorFile("OraIndexFragTest:","Error getListOfTables for  schemaName :" + schemaName ,"is null or empty");
				return false;
                        }else
                        	System.out.println("OraIndexFrgTest:estimateStatisticsForSchema getListOfTables for  schemaName " + schemaName + " is " + tableNameList);
			int tableNameListSize = tableNameList.size();
			String tableName = "";
			boolean compoundBool = true;
			
			for(int i = 0; i < tableNameListSize; i++){
				tableName = (String)tableNameList.get(i);
				boolean boolFlag = estimateStatisticsForObject(schemaName, tableName, estFactor);
				if(!boolFlag){
					compoundBool = false;
					logToErrorFile("OraIndexFragTest:estimateStatisticsForSchema :"+schemaName," and for object "+tableName," timed out and executon cancelled"+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
					return compoundBool;
				}
			}
			return compoundBool;
		}catch(Exception e){
			logToErrorFile("OraIndexFragTest:","Error for estimateStatisticsForSchema method :" + schemaName +" targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid,e.toString());
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Runs the statistics job through the helper with the query timeout, limits and mode. It
	 * reports success from helper.executionFlag as left by executeThread, and an exception returns
	 * false.
	 */
	private boolean estimateStatisticsForObject(String schemaName, String tableName, String estFactor){
		try{
			System.out.println("OraIndexFrgTest:Inside estimateStatisticsForObject  for  object " + tableName);
			helper.executeThread(schemaName, tableName, estFactor, queryTimeout,highlimit,veryhighlimit,needIndexFrag);
			System.out.println("OraIndexFrgTest:After excuting estimateStatisticsForObject  for  object " + tableName + " and the result is " + helper.executionFlag);
			if(helper.executionFlag){
				return true;
			}else{
				return false;
			}
		}catch(Exception e){
			logToErrorFile("[OraIndexFragTest] proc.execute()", "Exception finding fragmentation for table" + tableName +" targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid,e.toString());
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * A null connection is ignored, and an error on close is printed rather than passed on.
	 */
	private void closeConn(Connection conn){
		if(conn != null){
			try{
				conn.close();
				conn = null;
			}catch(Exception e){
				e.printStackTrace();
			}catch(Throwable t){
				t.printStackTrace();
			}
		}
	}
	
	/**
	 * Clears the DD tables between runs. The helper and connection state are untouched.
	 */
	public void freeTest(){
		highFragDDHash = new Hashtable();
		veryHighFragDDHash = new Hashtable();
	}

	/**
	 * Builds the test from command-line parameters and runs a single poll with an empty measure
	 * table.
	 */
	public static void main(String args[]) {
		OraIndexFragTest obj = new OraIndexFragTest(args);
		Hashtable hash = new Hashtable();
		obj.computeMeasures(hash);
	}

}
