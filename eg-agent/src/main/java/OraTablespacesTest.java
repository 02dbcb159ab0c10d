/*
 * Collects per-tablespace Oracle storage and I/O figures on each scheduled run and hands one list
 * of doubles per tablespace to addNewMeasure. The constructor normalises parameters, decrypts the
 * password values with EgCrypt and builds the SQL text once. Each computeMeasures call then does
 * four things in order: it sets up the SSL connection map, runs a one-time version check, stops
 * early for a mounted standby, and runs the undo, recycle-bin, size, file-I/O and autoextend
 * queries. The undo, recycle-bin and size queries build the per-tablespace lists, and the file-I/O
 * and autoextend queries fill in the slots those lists leave as -1. Read and write counters are
 * carried between calls in three index-aligned lists, so the same instance must be reused to get
 * rates.
 */
import com.eg.EgCrypt;
import com.eg.EgDbInfo;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Extends GenericTest, which supplies targetHost, portNo, entity, reportingName,
 * timeSinceLastTest, measureCount and the logging and measure hooks used below.
 */
public class OraTablespacesTest extends GenericTest {

	// Input parameters
	private String oraSid;
	/**
	 * Read from "username" or, failing that, "user"; null, "NULL" and "none" all become the empty
	 * string.
	 */
	private String userName;
	/**
	 * Stored decrypted; null, "NULL" and "none" become the empty string instead of being
	 * decrypted.
	 */
	private String userPasswd;
	/**
	 * The constructor overwrites this default with the "mode" parameter, which can be null.
	 */
	private String mode = "All";
	/**
	 * When set to a real name, this replaces dba_free_space in the free-space subquery of query4.
	 */
	private String viewName;

	// State information preserved across method calls
	private ArrayList tableSpaceNames = new ArrayList();
	/**
	 * Cumulative PHYRDS total from the previous run, at the same index as the name in
	 * tableSpaceNames; prevPhysWrites below holds the PHYWRTS total the same way.
	 */
	private ArrayList prevPhysReads = new ArrayList();
	private ArrayList prevPhysWrites = new ArrayList();
	/**
	 * query1 sums reads and writes per tablespace, query3 gives the autoextend flag and query4
	 * gives the sizes; query2 is never assigned here.
	 */
	private String query1 = null;
	private String query2 = null;
	private String query3 = null;
	private String query4 = null;
	/**
	 * True for cluster or external targets and for cloud-hosted ones; when true, setSid is not
	 * called.
	 */
	private boolean isExternal = false;
	/**
	 * Divisor for byte values, for example 2097152 bytes / 1048576 = 2 MB for the biggest or
	 * smallest free extent.
	 */
	private static double bToMb = (double) 1024 * (double) 1024;
	private static double kbToMb = (double) 1024;
	private double defValue = -1;
	private boolean isOracle12c = false;
	private boolean isCDB = false;
	private boolean isMultitenantDb = false;
	private boolean isDataguardEnabled = false;
	/**
	 * Stays true until a version lookup returns at least three entries, so the Data Guard and
	 * version checks repeat on every run until then.
	 */
	private boolean isInitCheckNeeded = true;
	public boolean isOracleOnCloud = false;

	
	/**
	 * Throttles the "version not found" log: it logs on failures 1, 7, 13 and so on, because the
	 * counter is logged at 0 and reset only after it passes 5.
	 */
	private int msgLogCounter = 0;

// SSL parameter start
		private String isSSL = "";
		private String trustStorePath = "";
		private String trustStoreType = "";
		private String trustStorePassword = "";
		/**
		 * True when "ssl" is true, yes, T or Y, ignoring case.
		 */
		private boolean isSSLEnabled=false;
// SSL parameter end

            final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
	/**
	 * Used only by printOut to stamp debug lines with day, month, year and milliseconds.
	 */
	final  SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
	/**
	 * Filled in computeMeasures only when SSL is on and all three truststore values are non-blank.
	 * The SSL overloads of ConnectionManager are called whenever SSL is on, even if this map
	 * stayed empty.
	 */
	private Hashtable sslParametersHT = new Hashtable();

	/**
	 * Runs one collection pass with the command-line arguments and an empty measure table.
	 */
	public static void main (String args[]){
		new OraTablespacesTest(args).computeMeasures(new Hashtable());
	}
	
	/* Constructor is called from program to set the attributes like Host, Uname, Passwd, Port etc.
	* parse the parameters to get individual values
	*/
	
	public OraTablespacesTest(String args[]){
		// The base constructor parses args; everything below reads its values through
		// getValueForParam.
		super(args);
		
		// Uses the inherited measureCount; a count above 11 adds the recycle-bin size as a twelfth
		// value per tablespace.
		setMeasureCount(measureCount);
		userName = getValueForParam("username");
		
		// Fall back to the "user" key
		if(userName == null)
		userName = getValueForParam("user");
		
		userPasswd = getValueForParam("password");
		oraSid = getValueForParam("info");
		mode = getValueForParam("mode");
		viewName = getValueForParam("alternate_view");
		String isClusterDb = getValueForParam("isCluster");
		
		// Fall back to the "isExternal" key
		if(isClusterDb == null)
			isClusterDb = getValueForParam("isExternal");
		
		// "true" or "yes", trimmed and ignoring case, from "isCluster" or else from "isExternal",
		// marks the target as external.
		if(isClusterDb != null && (isClusterDb.trim().equalsIgnoreCase("true") ||
				isClusterDb.trim().equalsIgnoreCase("yes"))){
			isExternal = true;
		}
		
		// "info" is tried first, then "oracle_sid".
		if(oraSid == null) // Fall back to the "oracle_sid" key
			oraSid = getValueForParam("oracle_sid");
		
		// Cloud hosting is recognised from true, yes or y and is applied further down, after the
		// SSL values are read.
		String cloudHostedValue = getValueForParam("cloud_hosted");

// SSL parameter start		
			isSSL = getValueForParam("ssl");
			if((isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y")))) {
				isSSLEnabled=true;
			}else {
				isSSLEnabled=false;
			}
			
			trustStorePath = getValueForParam("truststore_path");
			// Null, "NULL" and "none" all mean no truststore path, and the SSL branch in
			// computeMeasures then treats it as missing.
			if(trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none"))
				trustStorePath="";
			
			trustStoreType = getValueForParam("truststore_type");
			if(trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none"))
				trustStoreType="";
			
			trustStorePassword = getValueForParam("truststore_password");
			if(trustStorePassword != null && !trustStorePassword.equalsIgnoreCase("NULL") && !trustStorePassword.equalsIgnoreCase("none")) {
				// Only a real value is decrypted; placeholders become the empty string, which also
				// fails the SSL completeness check.
				trustStorePassword = EgCrypt.decrypt(trustStorePassword);
			}else {
				trustStorePassword="";
			}
		
			// Credentials and SID are normalised only after the SSL block, so the placeholders
			// "NULL" and "none" never reach ConnectionManager.
			if(userName == null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none"))	
				userName="";
			
		
			if(userPasswd != null && !userPasswd.equalsIgnoreCase("NULL") && !userPasswd.equalsIgnoreCase("none")) {
					userPasswd = EgCrypt.decrypt(userPasswd);
			}else {
				userPasswd = "";
			}
			
			if(oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none"))		
				oraSid="";

// SSL paramter end

		if(cloudHostedValue != null && (cloudHostedValue.trim().equalsIgnoreCase("true") ||
				cloudHostedValue.trim().equalsIgnoreCase("yes") || 
				cloudHostedValue.trim().equalsIgnoreCase("y"))){
			isOracleOnCloud = true;
		}
		
		// A cloud-hosted database is handled like an external one.
		if(!isExternal && isOracleOnCloud)
			isExternal = isOracleOnCloud;
		
		// The SID is registered only for local targets.
		if(!isExternal)
			setSid(oraSid);
		
		// A passive agent makes defValue -5 rather than -1.
		isNewDynamicInfoTest = true;
		if (isPassive)
			defValue = -5;
		
		String tablespaceClause = "" ;
		if ((mode != null) && (mode.equalsIgnoreCase("All"))) {
			tablespaceClause = "";
		}else if ((mode != null) && (mode.equalsIgnoreCase("Read/Write"))) {
			tablespaceClause = " and ts.status = 'ONLINE' ";
		}else if ((mode != null) && (mode.equalsIgnoreCase("ReadOnly"))) {
			tablespaceClause = " and ts.status = 'READ ONLY' ";
		}else{
			tablespaceClause = "";
		}
	

		 // The PHYRDS and PHYWRTS values in V$FILESTAT are running totals, so this query gives
		 // totals per tablespace that computeMeasures turns into per-interval rates.
		 query1 = " SELECT TS.NAME,SUM(FS.PHYRDS) AS PHYSICAL_READS,SUM(FS.PHYWRTS) AS PHYSICAL_WRITES"+ 
                	" FROM V$FILESTAT FS,V$DATAFILE DF,V$TABLESPACE TS,DBA_DATA_FILES DDF"+
                	" WHERE FS.FILE#=DF.FILE# AND" +
                	" \tDDF.FILE_ID=DF.FILE# AND" + 
                	" \tDDF.TABLESPACE_NAME=TS.NAME GROUP BY  TS.NAME ";
                	
              	// MAX over 'YES' and 'NO' yields 'YES' when at least one datafile of the
              	// tablespace is autoextensible, since 'YES' sorts after 'NO'.
              	query3 ="SELECT   TABLESPACE_NAME, MAX(AUTOEXTENSIBLE) AS AUTOEXTENSIBLE "+
             		" FROM DBA_DATA_FILES GROUP BY TABLESPACE_NAME ";

			// A null, empty, "NULL" or "none" view name selects dba_free_space as the free-space
			// source.
			if (viewName == null || viewName.equals("") || viewName.equalsIgnoreCase("NULL") || viewName.equalsIgnoreCase("none"))
				{		
				// Columns are name, size MB, biggest and smallest free extent in bytes, max size
				// MB (sum of GREATEST(maxbytes, bytes)), extents left as (max - size + free) /
				// largest next_extent with -3 when null, and used MB, which for UNDO tablespaces
				// is the size of their non-expired undo extents. The undo subquery is
				// outer-joined, so tablespaces without undo extents stay in the result.
				query4= "SELECT nvl(max_size.tablespace_name,0),nvl(\"SIZE\"/(1024*1024),0) \"SIZE(MB)\",nvl(free_size.biggest,0),nvl(free_size.smallest,0), nvl(max_size.max_extend / (1024 * 1024),0) \"MAX_SIZE(MB)\",nvl(TRUNC ((max_size.max_extend - \"SIZE\" + free)/ seg_max_next.next_extent),-3) \"EXHAUST_AFTER\",decode(free_size.contents,'UNDO',undo_size.undo_used_size_mb,((\"SIZE\"-free_size.free)/1024/1024)) \"USED\" FROM (SELECT B.tablespace_NAME as tablespace_name, " +
				"nvl(A.FREE,0) as free,nvl(A.BIGGEST,0) as biggest,nvl(A.SMALLEST,0) as smallest,b.contents " +
				"FROM (SELECT /*+ use_hash (A.ts A.fi) */ tablespace_name,SUM (BYTES) \"FREE\",MAX (BYTES) \"BIGGEST\",MIN (BYTES) \"SMALLEST\" FROM dba_free_space A GROUP BY tablespace_name) A," +
				"(SELECT TABLESPACE_NAME,CONTENTS FROM DBA_TABLESPACES ) B " +
				"WHERE A.TABLESPACE_NAME(+)=B.tablespace_NAME) free_size," +
				"(SELECT B.NAME as tablespace_name, nvl(A.\"SIZE\",0) as \"SIZE\" FROM (SELECT tablespace_name,SUM (BYTES) \"SIZE\" " +
				"FROM dba_data_files GROUP BY tablespace_name) A,(SELECT NAME FROM V$TABLESPACE ) B " +
				"WHERE A.TABLESPACE_NAME(+)=B.NAME ) phy_size, " +
				"(SELECT B.NAME as tablespace_name,  A.NEXT_EXTENT  as next_extent " +
				"FROM (SELECT tablespace_name, MAX (next_extent) next_extent FROM dba_segments GROUP BY tablespace_name ) A," +
				"(SELECT NAME FROM V$TABLESPACE ) B WHERE A.TABLESPACE_NAME(+)=B.NAME ) seg_max_next," +
				"(SELECT B.NAME as tablespace_name,a.max_extend FROM (SELECT ts.tablespace_name,SUM (ts_size) max_extend FROM " +
				"dba_tablespaces ts,(SELECT tablespace_name, autoextensible,GREATEST (maxbytes,BYTES) \"TS_SIZE\" FROM dba_data_files ) df " +
				"WHERE df.tablespace_name = ts.tablespace_name GROUP BY ts.tablespace_name) A,  "+ 
				"(SELECT NAME FROM V$TABLESPACE) B WHERE B.NAME(+)=A.TABLESPACE_NAME) max_size," +
				"(SELECT\ttablespace_name,sum(bytes)/1024/1024 undo_used_size_mb "+
				"\tfrom dba_undo_extents\twhere\tstatus <> 'EXPIRED' group by tablespace_name ) undo_size "+
				"WHERE max_size.tablespace_name = seg_max_next.tablespace_name AND max_size.tablespace_name = phy_size.tablespace_name AND max_size.tablespace_name = free_size.tablespace_name and\tmax_size.tablespace_name = undo_size.tablespace_name(+)";
				}
			else 
			{
				// Same columns and joins as the default query; only the free-space source is the
				// configured view.
				query4 = "SELECT nvl(max_size.tablespace_name,0),nvl(\"SIZE\"/(1024*1024),0) \"SIZE(MB)\", nvl(free_size.biggest,0),nvl(free_size.smallest,0), nvl(max_size.max_extend / (1024 * 1024),0) \"MAX_SIZE(MB)\",nvl(TRUNC ((max_size.max_extend - \"SIZE\" + free)/ seg_max_next.next_extent),-3) \"EXHAUST_AFTER\",decode(free_size.contents,'UNDO',undo_size.undo_used_size_mb,((\"SIZE\"-free_size.free)/1024/1024)) \"USED\" FROM (SELECT B.tablespace_NAME as tablespace_name, nvl(A.FREE,0) as free,nvl(A.BIGGEST,0) as biggest,nvl(A.SMALLEST,0) as smallest,b.contents FROM (SELECT /*+ use_hash (A.ts A.fi) */ tablespace_name,SUM (BYTES) \"FREE\",MAX (BYTES) \"BIGGEST\",MIN (BYTES) \"SMALLEST\" FROM " +viewName+" A GROUP BY tablespace_name) A,(SELECT TABLESPACE_NAME,CONTENTS FROM DBA_TABLESPACES ) B WHERE A.TABLESPACE_NAME(+)=B.tablespace_NAME) free_size,(SELECT B.NAME as tablespace_name, nvl(A.\"SIZE\",0) as \"SIZE\" FROM (SELECT tablespace_name,SUM (BYTES) \"SIZE\" FROM dba_data_files GROUP BY tablespace_name) A,(SELECT NAME FROM V$TABLESPACE ) B WHERE A.TABLESPACE_NAME(+)=B.NAME ) phy_size, (SELECT B.NAME as tablespace_name,  A.NEXT_EXTENT  as next_extent FROM (SELECT tablespace_name, MAX (next_extent) next_extent FROM dba_segments GROUP BY tablespace_name ) A,(SELECT NAME FROM V$TABLESPACE ) B WHERE A.TABLESPACE_NAME(+)=B.NAME ) seg_max_next,(SELECT B.NAME as tablespace_name,a.max_extend FROM (SELECT ts.tablespace_name,SUM (ts_size) max_extend FROM dba_tablespaces ts,(SELECT tablespace_name, autoextensible,GREATEST (maxbytes,BYTES) \"TS_SIZE\" FROM dba_data_files ) df WHERE df.tablespace_name = ts.tablespace_name GROUP BY ts.tablespace_name) A,  (SELECT NAME FROM V$TABLESPACE) B WHERE B.NAME(+)=A.TABLESPACE_NAME) max_size,(SELECT\ttablespace_name,sum(bytes)/1024/1024 undo_used_size_mb \tfrom dba_undo_extents\twhere\tstatus <> 'EXPIRED' group by tablespace_name ) undo_size WHERE max_size.tablespace_name = seg_max_next.tablespace_name AND max_size.tablespace_name = phy_size.tablespace_name AND max_size.tablespace_name = free_size.tablespace_name and\tmax_size.tablespace_name = undo_size.tablespace_name(+)";	
			}
	}
	
	/**
	 * Debug line written to standard output, carrying the time, reportingName and entity.
	 */
	public void printOut(String message) {
		System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ]  : [ "+ reportingName + " ] : [ " + entity + " ] : [ DEBUG ] : >> " + message);
	}

	/* This is main function, this method is called for every schedule to get
	* the measure values and set them using addNewMeasure() function.
	*/
	public void computeMeasures(Hashtable measureTable){

// SSL Connections start
		
				if(isSSLEnabled) {
					printOut("SSL enabled");
					// With all three truststore values present it builds a TCPS descriptor that
					// uses oraSid as SERVICE_NAME, e.g. host db1, port 2484, SID ORCL gives
					// (PROTOCOL=tcps)(HOST=db1)(PORT=2484)...(SERVICE_NAME=ORCL).
					if (trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0 ) {
						String protocol = "tcps";
						String serverName = this.targetHost;
						String portNumber = this.portNo;
						String dbName = this.oraSid;
						
						String urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" + protocol + ")(HOST="+serverName+")(PORT="+portNumber+"))(CONNECT_DATA=(SERVICE_NAME=" + dbName + ")))";		
								
						// These keys are how the SSL overloads of ConnectionManager receive the
						// URL, the truststore settings and the identifiers of the test.
						sslParametersHT.put("isSSLEnabled","True");
						sslParametersHT.put("urlWithSSL",urlWithSSL);		
						sslParametersHT.put("trustStorePath",trustStorePath);
						sslParametersHT.put("trustStoreType",trustStoreType);
						sslParametersHT.put("trustStorePassword",trustStorePassword);
						sslParametersHT.put("egReportName", reportingName);
						sslParametersHT.put("eGTestName", entity);			
										
					}else {
						printOut("Please provide valid key store details");
				}
				
			}else {
				printOut("SSL is not enabled"); 
			}
			
			
// SSL Connections End
		
		if(isInitCheckNeeded){
			if(isSSLEnabled) {
				// Decides once, together with the version lookup, whether each later run must
				// check the Data Guard role.
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, this.targetHost, this.portNo, this.oraSid, userName,userPasswd, this.debug, reportingName,sslParametersHT);
			}else {
			isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, this.targetHost, this.portNo, this.oraSid, userName,userPasswd, this.debug, reportingName);
			}
	
			ArrayList versionList = new ArrayList();
			// The version detail is keyed by reportingName:oraSid. Index 0 is the integer major
			// version, index 1 the CDB flag and index 2 the multitenant flag, both as strings.
			ArrayList oracleVersionDetail = ConnectionManager.getOracleVersionDetail(reportingName + ":" + oraSid);

			// Fewer than three entries leaves isInitCheckNeeded true, so the lookup is retried
			// next run.
			if(oracleVersionDetail != null && oracleVersionDetail.size() > 2){
				int oracleVersion = (int)oracleVersionDetail.get(0);
				if(((String)oracleVersionDetail.get(1)).equalsIgnoreCase("true"))
					isCDB = true;
				if(oracleVersion >= 12){
					isOracle12c = true;
					if(((String)oracleVersionDetail.get(2)).equalsIgnoreCase("true"))
						isMultitenantDb = true;
				}
				isInitCheckNeeded = false;
			}else{
				// Logs only on the first miss and then once per six misses.
				if((msgLogCounter > 5) || (msgLogCounter == 0)){
					logToErrorFile("INFO ", entity + " Couldn't able to find oracle version, versionList :" + oracleVersionDetail, " targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
					msgLogCounter = 0;
				}
				msgLogCounter++;
			}		
		}
		
		// The run ends without measures when no Data Guard status comes back or when this database
		// is a non-primary in MOUNTED state.
		if(isDataguardEnabled) {
			Hashtable dgStatusHT = new Hashtable();
			if(isSSLEnabled) {
			dgStatusHT = ConnectionManager.getDataGuardStatus(entity, this.targetHost, this.portNo, oraSid, userName, userPasswd, this.debug, reportingName,sslParametersHT);
			}else {
			dgStatusHT = ConnectionManager.getDataGuardStatus(entity, this.targetHost, this.portNo, oraSid, userName, userPasswd, this.debug, reportingName);
			}
			if(dgStatusHT == null || dgStatusHT.size()==0)
				return;
			ArrayList dgInfoList = (ArrayList)dgStatusHT.get(reportingName + ":" + oraSid);
			if(dgInfoList == null || dgInfoList.size() <=0){
				return;
			}
			// Index 2 of the status list is the database role and index 3 its open status.
			String dgDbRole = (String)dgInfoList.get(2);
			String dgDbStatus = (String)dgInfoList.get(3);
			// Failover Scenario
			if(!dgDbRole.equalsIgnoreCase("PRIMARY") && dgDbStatus.equalsIgnoreCase("MOUNTED")){
				return;
			}
		}
		// Declared once for the whole run, so a row whose current size is 0 reports the value left
		// by the previous row, or -5 if it is the first.
		double usedPct = -5 ;
		// Holds the names returned by query4 in this run; only those names get I/O rates from
		// query1, and the list is cleared before measures are added.
		ArrayList tabSpaceNames = new ArrayList();
		Statement stmnt = null;
		ResultSet rs = null;
		
		// Object of the Hashtable is ArrayList of double values
		Hashtable resultHashTable = new Hashtable();
		Connection ora_conn = null;
		String connUrl = null;
		try {
			// A multitenant database that is not the CDB root is reached through a service
			// connection; every other case uses the plain connection.
			if(isMultitenantDb && !isCDB){
				if(isSSLEnabled) {
					ora_conn = ConnectionManager.getOraServiceConn(entity, this.targetHost, this.portNo, this.oraSid, userName,userPasswd, this.debug, sslParametersHT);
				}else {
					ora_conn = ConnectionManager.getOraServiceConn(entity, this.targetHost, this.portNo, this.oraSid, userName,userPasswd, this.debug);
				}
			}else{
				if(isSSLEnabled) {
					ora_conn = ConnectionManager.getConnection(entity, this.targetHost, this.portNo, this.oraSid, userName,userPasswd, this.debug, sslParametersHT);
				}else {
					ora_conn = ConnectionManager.getConnection(entity, this.targetHost, this.portNo, this.oraSid, userName,userPasswd, this.debug);
				}	
			}
			
			// Without a connection nothing is measured; the finally block still runs.
			if(ora_conn == null){
				logToErrorFile("Error  :",entity, "Connection is null targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
				return;
			}
			
			// A statement failure closes the connection and ends the run with no measures.
			try{
				
				stmnt = ora_conn.createStatement();
			}catch(Exception e){ 
				logToErrorFile("Error :","OraTableSpacesTest Failed to Create Statement targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid,e.toString());
				e.printStackTrace();
				try{
					if(ora_conn != null)
						ora_conn.close();
				}catch(Exception ee){}
				return;
			}
			
			// Recycle-bin space is counted in blocks and multiplied by the block size, e.g. 2560
			// blocks × 8192 bytes = 20 MB.
			String recycleBinTabSpcSizeQry = "select b.tablespace_name, (space*block_size)/1024/1024 size_in_MB from (select ts_name, sum(space) space from dba_recyclebin " +" group by ts_name)a , (select tablespace_name, block_size from dba_tablespaces "+ ") b where a.ts_name=b.tablespace_name";
			String undoTSQry = "select tablespace_name, contents from dba_tablespaces where contents='UNDO'";
			String tablespaceNameStr = "";
			String contentsStr = "";
			double tablespaceSize = 0.0;
			Hashtable recycleBinTableSpcHT = new Hashtable();
			String tablespaceClause = "";
			String main_query="";
			ArrayList undoTabspaceList = new ArrayList();
			// Names are trimmed before storing, and query4 names are matched against this list
			// exactly as returned.
			rs = stmnt.executeQuery(undoTSQry);
			while(rs.next()){
				tablespaceNameStr = rs.getString(1);
				contentsStr = rs.getString(2);
				if(tablespaceNameStr != null)
					undoTabspaceList.add(tablespaceNameStr.trim());
			}
			closeRs(rs);
			
			System.out.println(entity+": undoTabspaceList:"+undoTabspaceList+": targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
			
			
			// Rows are keyed by tablespace name, with the size as a Double in MB.
			rs = stmnt.executeQuery(recycleBinTabSpcSizeQry);
			while(rs.next()){
				tablespaceNameStr = rs.getString(1);
				tablespaceSize = getDoubleValue(rs.getString(2));
				recycleBinTableSpcHT.put(tablespaceNameStr, new Double(tablespaceSize));
			}
			closeRs(rs);
			rs = stmnt.executeQuery(query4);
			String tSpaceName = "";
			ArrayList tableSpacesList = new ArrayList();
			
			// Each row becomes one list of measures, keyed by tablespace name in resultHashTable.
			while(rs.next()){
				ArrayList tabAttrValues=new ArrayList();
				tSpaceName = rs.getString(1);
				double currSize = rs.getDouble(2);
				double biggestExtent = rs.getDouble(3)/bToMb;
				double smallestExtent = rs.getDouble(4)/bToMb;
				double maxSize = rs.getDouble(5);
				// Rows whose MAX_SIZE(MB) is 0 produce no measure and are not tracked for I/O.
				if(maxSize == 0)
					continue;
				double exhaustAfter = rs.getDouble(6);
				double receivedUsedSize = rs.getDouble(7);
				double free=0;
				double pctUsed=0;
				double usedSize = 0;
				double recycleBinTabSpcSize = 0;
				System.out.println(entity+": Tablespacename:"+tSpaceName+": targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
				System.out.println(entity+": Current size:"+currSize +": targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
				System.out.println(entity+":  Biggest extent:"+biggestExtent +": targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
				System.out.println(entity+": Smalles extent:"+smallestExtent +": targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
				System.out.println(entity+": Max size:"+maxSize +": targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
				System.out.println(entity+": receivedUsedSize:"+receivedUsedSize+": targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
				// Undo tablespaces take their used size from undo extents directly, and the
				// recycle-bin slot is set to -5 for them.
				if(undoTabspaceList.contains(tSpaceName)){
					usedSize = receivedUsedSize;
					
					recycleBinTabSpcSize = -5;
				}else if(recycleBinTableSpcHT != null && recycleBinTableSpcHT.size() > 0){
					if(recycleBinTableSpcHT.containsKey(tSpaceName)){
						recycleBinTabSpcSize = (double)recycleBinTableSpcHT.get(tSpaceName);
						// Recycle-bin space is taken out of used space, e.g. 500 MB used minus 20
						// MB in the recycle bin gives 480 MB.
						usedSize = receivedUsedSize - recycleBinTabSpcSize;
						System.out.println(entity+": recycleBinTabSpcSize:"+recycleBinTabSpcSize+": targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
						System.out.println(entity+":Exact usedSize:"+usedSize+": targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
					}else{
						usedSize = receivedUsedSize;
					}
				}else{
					usedSize = receivedUsedSize;
				}
				
				
				// Free space is measured against the maximum size, e.g. max 1000 and used 480 give
				// 520 MB free and 52 percent later.
				free = maxSize - usedSize;
				System.out.println(entity+": free:"+free+": targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
				if(currSize > 0){
					// The used percentage is taken against the current size, not the maximum, e.g.
					// 480 / 600 × 100 = 80.
					usedPct = usedSize / currSize * 100;
				}
				System.out.println(entity+": pctUsed:"+usedPct+": targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
				if((null != tabSpaceNames) &&
				!(tabSpaceNames.contains(tSpaceName))){
					tabSpaceNames.add(tSpaceName);
				}
				double freePct = 0;
				/*
				 * Reset the Free space value to ZERO if the value is
				 * negative number.
				 */
				if (free < 0){
					free=0;
					freePct = 0;
				} else {
					// maxSize is non-zero here because zero rows were skipped above.
					freePct = (free * 100d) / maxSize;
				}
				System.out.println(entity+": Free percentage:"+freePct+": targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);

				// Slot layout: 0 used %, 1 read rate, 2 write rate, 3 autoextend flag, 4 max MB, 5
				// current MB, 6 free MB, 7 free %, 8 biggest and 9 smallest extent MB, 10 extents
				// left. Slots 1 to 3 start at -1 and are filled by the later queries.
				tabAttrValues.add(new Double(usedPct));//0
				tabAttrValues.add(new Double(-1));//1
				tabAttrValues.add(new Double(-1));//2
				tabAttrValues.add(new Double(-1));//3
				tabAttrValues.add(new Double(maxSize));//4
				tabAttrValues.add(new Double(currSize));//5
				tabAttrValues.add(new Double(free));//6
				tabAttrValues.add(new Double(freePct));//7
				tabAttrValues.add(new Double(biggestExtent));//8
				tabAttrValues.add(new Double(smallestExtent));//9
				tabAttrValues.add(new Double(exhaustAfter));//10
				// Slot 11 exists only when the test declares more than 11 measures.
				if(measureCount>11)
					tabAttrValues.add(new Double(recycleBinTabSpcSize));
				resultHashTable.put(tSpaceName,tabAttrValues);
			}
			closeRs(rs);
			
			// A query1 row updates the stored counters only if its tablespace also came from
			// query4 in this run.
			rs = stmnt.executeQuery(query1);
			
			while(rs.next()){
				String name = rs.getString(1); //#1
				if((null != tableSpacesList) &&
				!(tableSpacesList.contains(name))){
					tableSpacesList.add(name);
				}
				double phyReadCur = rs.getDouble(2);  //#2
				double phyWrtCur = rs.getDouble(3);   //#3
					
				// A tablespace seen for the first time only records baseline counters, so its read
				// and write rates stay -1 this run.
				if(tabSpaceNames.contains(name)){
					int index = tableSpaceNames.indexOf(name);
					if(index == -1){
						tableSpaceNames.add(name);
						prevPhysReads.add(new Double(phyReadCur));
						prevPhysWrites.add(new Double(phyWrtCur));
						continue;
					}else{

						/* No valid interval since the last run; only record the current values.*/
	
						if(timeSinceLastTest < 0){
							prevPhysReads.set(index,new Double(phyReadCur));
							prevPhysWrites.set(index,new Double(phyWrtCur));
							continue;
						}
						
	
						// Get Previous Physical Reads
						double phyReadPrev = ((Double)prevPhysReads.get(index)).doubleValue();
						// Get Previous Physical Writes
						double phyWrtPrev = ((Double)prevPhysWrites.get(index)).doubleValue();
	
						// The rate is the counter difference over the elapsed time, e.g. from 1000
						// to 1600 over 300 gives 2. A negative result is reported as -1.
						double phyReadRateRcvd = (phyReadCur - phyReadPrev)/(timeSinceLastTest);
						double phyReadRate = (phyReadRateRcvd < 0) ? -1 : phyReadRateRcvd;
	
						double phyWrtRateRcvd = (phyWrtCur - phyWrtPrev)/(timeSinceLastTest);
						double phyWrtRate = (phyWrtRateRcvd < 0) ? -1 : phyWrtRateRcvd;
	
						// Update table
						ArrayList tabAttrList=(ArrayList)resultHashTable.get(name);
	
						// Stored counters advance even when the tablespace has no list in
						// resultHashTable.
						if(tabAttrList!=null){
							tabAttrList.set(1,new Double(phyReadRate));
							tabAttrList.set(2,new Double(phyWrtRate));
							resultHashTable.put(name,tabAttrList);
						}
						prevPhysReads.set(index,new Double(phyReadCur));
						prevPhysWrites.set(index,new Double(phyWrtCur));
					}
				}
			}
			
			
			closeRs(rs);
			// Autoextend results are applied only to tablespaces that already have a measure list.
			rs = stmnt.executeQuery(query3);
			while(rs.next()){
				String tablespaceNamestr = rs.getString(1);
				ArrayList tabAttrValues=(ArrayList)resultHashTable.get(tablespaceNamestr);
				if(tabAttrValues!=null){
					// The flag is 1 only for "Yes", ignoring case; null or any other value gives
					// 0.
					int isAutoExt=0;
					String isAutoExtStr = rs.getString(2);
					if((isAutoExtStr != null) &&(isAutoExtStr.equalsIgnoreCase("Yes")) )
						isAutoExt=1;
					else
						isAutoExt=0;
					  
					tabAttrValues.set(3,new Double(isAutoExt));
					resultHashTable.put(tablespaceNamestr,tabAttrValues);
				}
			}
			/*
			 * Adding Measurement Values to the Local Cache ...
			 */
			tabSpaceNames.clear();
			//Iterate through attribute values and add to the test result
	 		Enumeration resultEnumeration=resultHashTable.keys();
			// Hashtable enumeration order is unspecified, so measures are added in no fixed
			// tablespace order.
			while(resultEnumeration.hasMoreElements()){
				String tSapceName=(String)resultEnumeration.nextElement();

				ArrayList attributes = (ArrayList)resultHashTable.get(tSapceName);
				if(attributes != null)
					addNewMeasure(tSapceName, attributes);
			}
			// The resources are closed here and again in finally; the helpers ignore a null
			// argument and swallow exceptions from close.
			closeRs(rs);
			closeStmt(stmnt);
			closeConn(ora_conn);	
		} catch (Exception e) {
			// Any SQL or cast failure ends the run with whatever measures were already added and
			// sets errorMsg for the target.
			System.out.println("GET CONN FAILED!!!");
			e.printStackTrace();
			logToErrorFile("Error  :", entity + " ComputeMeasures() exception while uploading"+" targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid, e.toString());
			closeRs(rs);
			closeStmt(stmnt);
			closeConn(ora_conn);				
			errorMsg = new String("Exception while executing OraTablespacesTest for target: " + targetHost);
		} finally{
			// Also runs after the early returns inside the try block, so the connection is
			// released on every path.
			closeRs(rs);
			closeStmt(stmnt);
			closeConn(ora_conn);
		}
	}

	/**
	 * Parses a numeric string and returns 0 for null or unparsable input instead of throwing.
	 */
	private double getDoubleValue(String str){
		double dVal = 0;
		try{
			dVal = new Double(str).doubleValue(); 
		}catch(Exception e){
			dVal = 0;
		}
		return dVal;
	}
	
	/**
	 * Rounds to two decimal places.
	 */
	protected double roundDouble(double _d){
		double answer=0.0;
		return roundDouble(_d, 2);
	}

	/**
	 * A non-positive nDec rounds half away from zero to an integer, e.g. 2.5 to 3 and -2.5 to -3.
	 * Otherwise, for 3.14159 and 2 places, 0.005 is added, the integer 3 is split off, and
	 * (0.14659 + 1) × 100 truncates to 114, giving "3.14". The added 1.0 keeps leading zeros, as
	 * in 105 becoming "05". The text then goes through EgDbInfo.formatValue, with a blank result
	 * falling back to the unformatted text. NaN or any exception gives 0.0.
	 */
	protected double roundDouble(double _d, int nDec){
		final String methodName="roundDouble";
		double answer=0.0;
		try
		{
			String sAns;
			if(nDec <= 0)
			{
				String s1 = ""+(int)(_d + (_d <= 0.0 ? -0.5 : 0.5));
				sAns = s1;
			} else
			{
				String sValue = "";
				if(_d < 0.0)
				{
					sValue += "-";
					_d = -_d;
				}
				double d1 = _d + 0.5 * Math.pow(10D, -nDec);
				if(d1 > 1.0)
				{
					int i = (int)d1;
					sValue += i;
					d1 -= i;
				} else
				{
					sValue += "0";
				}
				if(d1 > 0.0)
				{
					String s1 = ""+(int)((d1 + 1.0) * Math.pow(10D, nDec));
					sValue = sValue + "." + s1.substring(1);
				}
				String sN = EgDbInfo.formatValue(sValue);
				if(sN == null || sN.trim().length() == 0)
				{
					sAns = sValue;
				} else
				{
					sAns = sN;
				}
			}
			Double dAns = new Double(sAns);
			if(dAns.isNaN()){
				answer= 0.0;
			}else{
				answer=dAns;
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return answer;
	}
	
	/**
	 * closeRs, closeStmt and closeConn accept null, ignore exceptions from close and can be called
	 * repeatedly on the same object.
	 */
	void closeRs(ResultSet rs) {
		try {
			if (rs != null) {
				rs.close();
			}
			rs = null;
		} catch (Exception e) {
			rs = null;
		}
	}

	void closeStmt(Statement st) {
		try {
			if (st != null) {
				st.close();
			}
			st = null;
		} catch (Exception e) {
			st = null;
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

}
