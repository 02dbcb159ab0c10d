/*
 * Collects lock-blocking measures from an Oracle cluster through the Gv$ views. The constructor
 * reads connection, SSL and threshold parameters, and each computeMeasures call then connects,
 * optionally over TCPS. computeMeasures calls getVersion until it succeeds so that the
 * ora10g/ora9g flags pick one of two queries. Each query row pairs a session holding a blocking
 * lock with a session waiting on the same lock ids. Rows are grouped by blocking SID, and groups
 * that reach either threshold are kept. The run reports the blocking and blocked totals through
 * addNewMeasure and fills the two public detail lists, which freeTest empties.
 */
import com.eg.EgCrypt;
import com.eg.EgTesterInfo;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class OraRacBlockerTest extends GenericTest {

	private String username = "";
	private String password = "";
	private String oraSid ="";
	private String debugFlag = "";
	/**
	 * Stays true unless servicename is null, "NULL", "none" or empty; it decides whether
	 * connections use SERVICE_NAME or SID.
	 */
	private boolean service = true;
	private String serviceName = "";
	/**
	 * Set from getVersion's result; until a version query completes, every computeMeasures call
	 * repeats the version lookup.
	 */
	private boolean version = false;
	private boolean debug  = false;
	/**
	 * Full twelve-field blocker-plus-waiter rows of every qualifying blocking SID, rebuilt on each
	 * successful query.
	 */
	public ArrayList blockedddList = null;
	/**
	 * One summary row per qualifying blocking SID, with the six waiter fields set to "-".
	 */
	public ArrayList blockingddlist = null;
	/**
	 * Static, so all instances share it; it is filled once from EgTesterInfo by the first
	 * constructor that finds it empty.
	 */
	private static String fieldSep = new String("");
	/**
	 * Static monitor guarding the one-time fill of fieldSep.
	 */
	private static String separatorLock = new String("x");	
	private boolean foundVersion = false;	
	/**
	 * ora10g and ora9g are set by getVersion from the major version number (10 and above, or below
	 * 10) and choose which query text is built.
	 */
	private boolean ora10g = false;
	private boolean ora9g = false;
	/**
	 * Static value 2, so the measure list carries blocking and blocked totals; the maximum
	 * blocking time is appended only when this exceeds 2.
	 */
	private static int  numMeasures = 2;
	/**
	 * Minimum number of waiting rows under one blocking SID that makes the group count; defaults
	 * to 1.
	 */
	private int blockedCount=1;
	/**
	 * Blocking lock age in seconds that also makes a group count; defaults to 1.
	 */
	private int blockingTime=1;
	/**
	 * Placed in every measure slot when collection throws.
	 */
	private static final double DEFAULT_MINUS_ONE = -1;	
	//SSL params
	private String isSSL = "";
	private String trustStorePath = "";
	private String trustStoreType = "";
	private String trustStorePassword = "";	
	private boolean isSSLEnabled = false;	
	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
	final SimpleDateFormat MY_SDF = new SimpleDateFormat (EG_TIME_FORMAT);
	/**
	 * Filled in computeMeasures only when SSL is enabled and all three truststore values are
	 * non-blank, then handed to ConnectionManager.
	 */
	private Hashtable sslParametersHT = new Hashtable();
	/**
	 * Prints unconditionally to standard output with a millisecond timestamp; it is not gated by
	 * the debug flag.
	 */
	public void printOut(String str){
		System.out.println(" >> [ " + MY_SDF.format (new Date()) + " ]  : [ " + reportingName +" ] : [ " + entity + " ] : [ DEBUG ] : >> " + str );
	}

	public OraRacBlockerTest(String[] argv) {
		super(argv);
		
		
		setMeasureCount( measureCount );
		debugFlag = getValueForParam("debug");
		
		username = getValueForParam("username");
		// Falls back to the "user" parameter when "username" is absent.
		if(username == null){
			username = getValueForParam("user");
		}
		
		password = getValueForParam("password");
		oraSid = getValueForParam("orasid");
		String blocked_session_count  = getValueForParam("blocked_session_count");
		serviceName = getValueForParam("servicename");
		String max_blocking_time_secs  = getValueForParam("max_blocking_time_secs");

		 isSSL = getValueForParam("ssl");
		 // SSL is on for "true", "yes", "T" or "Y" in any case; null or any other value turns it
		 // off.
		 if(null != isSSL && (isSSL.equalsIgnoreCase("true") ||isSSL.equalsIgnoreCase("yes")||isSSL.equalsIgnoreCase("T")||isSSL.equalsIgnoreCase("Y"))){
			 this.isSSLEnabled = true;
		 }else{
			 isSSLEnabled = false;
		 }		 
		 this.trustStorePath = getValueForParam("truststore_path");
		 // null, "NULL" and "none" are normalized to an empty string; the same rule is applied to
		 // the other text parameters below.
		 if(trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none")){
			 trustStorePath = "";
		 }
		 
		 this.trustStoreType = getValueForParam("truststore_type");
		 if(trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none")){
			 trustStoreType = "";
		 }
		 
		 this.trustStorePassword = getValueForParam("truststore_password");
		 // Only an actual value is passed to EgCrypt.decrypt; absent or placeholder values become
		 // empty.
		 if(null != this.trustStorePassword && !this.trustStorePassword.equalsIgnoreCase("NULL") && !this.trustStorePassword.equalsIgnoreCase("none")){
			 this.trustStorePassword = EgCrypt.decrypt(this.trustStorePassword);
		 }else{
			 trustStorePassword = "";
		 }
				
		if(null == this.username || this.username.equalsIgnoreCase("NULL") || this.username.equalsIgnoreCase("none")){
			this.username = "";
		}
		if(null != this.password && !this.password.equalsIgnoreCase("NULL") && !this.password.equalsIgnoreCase("none")){
			this.password = EgCrypt.decrypt(this.password);
		}else{
			password = "";
		}
		
		if(null == this.oraSid || this.oraSid.equalsIgnoreCase("NULL") || this.oraSid.equalsIgnoreCase("none")){
			this.oraSid = "";
		}
		
		// A blank or "none" value keeps the default of 1, and a non-numeric value also resets it
		// to 1; for example "5" gives 5 and "abc" gives 1.
		if(blocked_session_count != null && !blocked_session_count.equalsIgnoreCase("none") && blocked_session_count.trim().length() != 0){
			try{
				blockedCount = Integer.parseInt(blocked_session_count);
	    	 }catch(NumberFormatException nfe){
	    		 blockedCount = 1;
	    	 }
		}
		
		if(max_blocking_time_secs != null && !max_blocking_time_secs.equalsIgnoreCase("none") && max_blocking_time_secs.trim().length() != 0){
			try{
				blockingTime = Integer.parseInt(max_blocking_time_secs);
	    	 }catch(NumberFormatException nfe){
	    		 blockingTime = 1;
	    	 }
		}
		
		// With no usable service name, connections are made by SID.
		if(serviceName == null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") ||serviceName.length() ==0 ){
			service = false;
		}
		// Double-checked lazy fill: the unsynchronized test skips the lock once the separator is
		// set, and the second test under the lock stops two constructors from both fetching it.
		if (fieldSep.length() == 0) {
			synchronized (separatorLock) {
				if (fieldSep.length() == 0) {
					fieldSep = new EgTesterInfo("agent").getDDSeparator1();
				}
			}
		}
		needAgentlessDD = true;		
	}
	
	public void computeMeasures(Hashtable measureTable) {

		Hashtable miscInfo = new Hashtable();		
		// Maps each blocking SID to a list holding only its first summary row.
		Hashtable blockingMultimap = new Hashtable();
		// Maps each blocking SID to all of its blocker-waiter pair rows.
		Hashtable blockedMultimap = new Hashtable();
		// Maps each blocking SID to the blocking lock ctime from its first row, which is compared
		// against blockingTime later.
		Hashtable blockingCtimeHash = new Hashtable();
		// Keeps blocking SIDs in first-seen order, which follows the query's ordering by blocking
		// ctime descending.
		ArrayList  orderedKeys = new ArrayList();
		String  sql_text = "";
		double maxBlocking = 0.0;
		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;		
		String ddStr1="";
		String ddStr2="";
		ArrayList ddList = new ArrayList();
		// Connection properties shared by the version lookup and the main query.
		Properties p = new Properties();
		p.put("user", username);
		p.put("password", password);	
		p.put( "SetBigStringTryClob", "true" );
		
		 if(this.isSSLEnabled){ 
			 printOut("SSL enabled");
			 //prepare ht for ssl requirements
			 String url = null; 
			 String protocol = "tcps";
			 String hostName = this.targetHost;
			 String port = this.portNo;
			 String userName = "";
			 String password = "";
			 // All three truststore values must be non-blank; otherwise only a message is printed
			 // and sslParametersHT keeps whatever it already held, while the SSL connection branch
			 // below still runs.
			 if(this.trustStorePath != null && this.trustStorePath.trim().length()>0 && this.trustStoreType != null && this.trustStoreType.trim().length()>0 && this.trustStorePassword != null && this.trustStorePassword.trim().length()>0  ){ 
				 if (service) {
						String service_name = this.serviceName;
						// For example, host db1, port 2484 and service orcl give
						// jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=tcps)(HOST=db1)(PORT=2484))(CONNECT_DATA=(SERVICE_NAME=orcl))).
						url = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" + protocol + ")(HOST="
								+ hostName + ")(PORT=" + port + "))(CONNECT_DATA=(SERVICE_NAME="
								+ service_name + ")))";

					} else {
						String oraSid = this.oraSid;
						url = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" + protocol + ")(HOST="
								+ hostName + ")(PORT=" + port + "))(CONNECT_DATA=(SID="
								+ oraSid + ")))";
					}

					sslParametersHT.put("isSSLEnabled", "True");
					sslParametersHT.put("urlWithSSL", url);
					sslParametersHT.put("trustStorePath", trustStorePath);
					sslParametersHT.put("trustStoreType", trustStoreType);
					sslParametersHT.put("trustStorePassword", trustStorePassword);
					sslParametersHT.put("egReportName", this.reportingName);
					sslParametersHT.put("eGTestName", this.entity);
			 }else{
				 printOut("Please provide valid key store details");
			 }
		 }else{
			 printOut("SSL is not enabled");
		 }
		 
		 // compute the version only at the beginning, no need to compute it again and again
		 
		if(!this.version){
			this.foundVersion = true;
			this.version = this.getVersion(this.entity, this.targetHost, this.portNo, this.oraSid, this.service, this.serviceName, p, this.debug);
		}						
		// Self-join of Gv$lock and Gv$session: l1 holds a lock with BLOCK=1 and l2 requests the
		// same id1/id2, so each result row is one blocker-waiter pair. SQL text comes from
		// v$sqlarea by sql_id, using prev_sql_id when the current one is null. Columns 11 and 12
		// label instances, so inst_id 2 becomes "DB02".
		if(ora10g){
			sql_text = "select " +
				" s1.username blocking_username , l1.ctime blocking_ctime_secs," +
				"s1.sid blocking_sid, DECODE (s1.sql_id, null, s1.prev_sql_id, s1.sql_id) blocking_sql_id," +
				"(select " +
				"\tsql_fulltext from" +
				"\tv$sqlarea s where" +
				"\ts.sql_id = DECODE (s1.sql_id, null, s1.prev_sql_id, s1.sql_id) " +
				"\t) blocking_sql_text," +
				"s2.username waiting_username , l2.ctime waiting_ctime_secs," +
				"s2.sid waiting_sid,s2.sql_id waiting_sql_id, " +
				"\t(select sql_fulltext sql_text " +
				"\tfrom" +
				"\tv$sqlarea where" +
				"\tsql_id=s2.sql_id ) as waiting_sql_text,\t" +
				"'DB0'||s1.inst_id,'DB0'||s2.inst_id from"+
				"\tGv$lock l1, " +
				"\tGv$session s1, " +
				"\tGv$lock l2, " +
				"\tGv$session s2 where" +
				"\tl1.inst_id=s1.inst_id and" +
				"\tl2.inst_id=s2.inst_id and" +
				"\ts1.sid=l1.sid and" +
				"\ts2.sid=l2.sid and" +
				"\tl1.BLOCK=1 and" +
				"\tl2.request > 0 and" +
				"\tl1.id1 = l2.id1 and" +
				"\tl1.id2 = l2.id2 order by blocking_ctime_secs desc";		
		}
		else if (ora9g){
			
			// Same pairing, but SQL is identified by hash value and address, falling back to the
			// previous ones when the current hash is 0 or the address is null. Columns 4 and 9
			// therefore hold hash values, which are read into the sql-id variables.
			sql_text = "select s1.username blocking_username , l1.ctime blocking_ctime_secs,"+
				" s1.sid blocking_sid,"+
				"decode(s1.sql_hash_value,0,s1.prev_hash_value,s1.sql_hash_value)"+
				" blocking_sql_hash_value ,"+
				"(select sql_text from v$sqlarea where address=decode(s1.sql_address,null,s1.prev_sql_addr,s1.sql_address) "+
				"and hash_value=decode(s1.sql_hash_value,0,s1.prev_hash_value,s1.sql_hash_value)) as blocking_sql_text,"+
				"s2.username waiting_username , l2.ctime waiting_ctime_secs, s2.sid waiting_sid, "+
				"s2.sql_hash_value waiting_sql_hash_value ,"+
				"(select sql_text from v$sqlarea where address=s2.sql_address and hash_value=s2.sql_hash_value )"+
				" as waiting_sql_text, 'DB0'||s1.inst_id,'DB0'||s2.inst_id from Gv$lock l1, Gv$session s1, "+
				" Gv$lock l2, Gv$session s2 "+
				"  where l1.inst_id=s1.inst_id and l2.inst_id=s2.inst_id and s1.sid=l1.sid and s2.sid=l2.sid and l1.BLOCK=1"+
				" and l2.request > 0 and l1.id1 = l2.id1 and l1.id2 = l2.id2 order by blocking_ctime_secs desc";
		}

		try{
			printOut("OraRacBlockerTest Before getting connection targetHost:"+this.targetHost+" CurrentTime:"+new Date());
			 if(this.isSSLEnabled){
				 cn = ConnectionManager.getOraClstrConn(entity, this.targetHost, this.portNo, this.oraSid,service,this.serviceName,p,this.debug,sslParametersHT);
			 }else{
				 cn = ConnectionManager.getOraClstrConn(entity, this.targetHost, this.portNo, this.oraSid,service,this.serviceName,p,this.debug);
			 }
			// A null connection logs the details and returns without calling addNewMeasure, so no
			// measures are added for this run.
			if(cn==null){
				printOut("OraRacBlockerTest Connection is null!!!! targetHost:"+this.targetHost+" CurrentTime:"+new Date());
				logToErrorFile("Error  :", entity, "Connection is null for targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName);
				return;
			}else{
				printOut("OraRacBlockerTest Connection is established targetHost:"+this.targetHost+" CurrentTime:"+new Date());
				stmt = cn.createStatement();
				printOut("OraRacBlockerTest Statement is created targetHost:"+this.targetHost+" CurrentTime:"+new Date());
				printOut("OraRacBlockerTest before executing query targetHost:"+this.targetHost+" CurrentTime:"+new Date());
				printOut(this.entity+" query :" + sql_text +" targetHost :"+ this.targetHost +" PortNo :"+ this.portNo);
				rs = stmt.executeQuery(sql_text);
				printOut("OraRacBlockerTest after executing query targetHost:"+this.targetHost+" CurrentTime:"+new Date());
				// process the result set here..!!!!
				String blockingCtime = "";
				String blockingSqlText = "";
				String waitingSqlText = "";
				String waitingSqlId = "";
				String blockingSqlId = "";
				String waitingCtime = "";
				String blockingSid = "";
				String waitingSid = "";
				String blockingUser = "";
				String waitingUser = "";
				String blockingInst="";
				String waitingInst="";
				
				int blockingTotal = 0;
				int blockedTotal = 0 ;
				int blkCnt = 0;
				int blkedCnt = 0;
				blockedddList = new ArrayList();
				blockingddlist = new ArrayList();
				// One row per blocker-waiter pair: a blocker holding up three sessions yields
				// three rows with the same blocking SID.
				while(rs.next()){
					
					 blockingUser = rs.getString(1);
					 blockingCtime = rs.getString(2);
					 blockingSid = rs.getString(3);
					 blockingSqlId = rs.getString(4);
					 blockingSqlText = rs.getString(5);	
					 waitingUser = rs.getString(6);
					 waitingCtime = rs.getString(7);
					 waitingSid = rs.getString(8);
					 waitingSqlId = rs.getString(9);
					 waitingSqlText = rs.getString(10);
					 blockingInst=rs.getString(11);
					 waitingInst=rs.getString(12);
					 
					 // Missing or placeholder values become "-" so that no detail field is empty;
					 // the two instance columns are used as returned.
					 if(null == blockingUser || blockingUser.equalsIgnoreCase("null") || blockingUser.equalsIgnoreCase("") || blockingUser.equalsIgnoreCase("NaN") || blockingUser.length() ==0 )
					 {
						 blockingUser = "-";
					 }
					 if(null == blockingCtime || blockingCtime.equalsIgnoreCase("null") || blockingCtime.equalsIgnoreCase("") || blockingCtime.equalsIgnoreCase("NaN") || blockingCtime.length() ==0 )
					 {
						 blockingCtime = "-";
					 }					 
					 if(null == blockingSid || blockingSid.equalsIgnoreCase("null") || blockingSid.equalsIgnoreCase("") || blockingSid.equalsIgnoreCase("NaN") || blockingSid.length() ==0 )
					 {
						 blockingSid = "-";
					 }
					 if(null == blockingSqlId || blockingSqlId.equalsIgnoreCase("null") || blockingSqlId.equalsIgnoreCase("") || blockingSqlId.equalsIgnoreCase("NaN") || blockingSqlId.length() ==0 )
					 {
						 blockingSqlId = "-";
					 }
					 
					 if(null == blockingSqlText || blockingSqlText.equalsIgnoreCase("null") || blockingSqlText.equalsIgnoreCase("") || blockingSqlText.equalsIgnoreCase("NaN") || blockingSqlText.length() ==0 )
					 {
						 blockingSqlText = "-";
					 }					 
					 if(null == waitingUser || waitingUser.equalsIgnoreCase("null") || waitingUser.equalsIgnoreCase("") || waitingUser.equalsIgnoreCase("NaN") || waitingUser.length() ==0 )
					 {
						 waitingUser = "-";
					 }					 					 
					 if(null == waitingCtime || waitingCtime.equalsIgnoreCase("null") || waitingCtime.equalsIgnoreCase("") || waitingCtime.equalsIgnoreCase("NaN") || waitingCtime.length() ==0 )
					 {
						 waitingCtime = "-";
					 }				
					 if(null == waitingSid || waitingSid.equalsIgnoreCase("null") || waitingSid.equalsIgnoreCase("") || waitingSid.equalsIgnoreCase("NaN") || waitingSid.length() ==0 )
					 {
						 waitingSid = "-";
					 }					 					 					 
					 if(null == waitingSqlId || waitingSqlId.equalsIgnoreCase("null") || waitingSqlId.equalsIgnoreCase("") || waitingSqlId.equalsIgnoreCase("NaN") || waitingSqlId.length() ==0 )
					 {
						 waitingSqlId = "-";
					 }		
					 
					 if(null == waitingSqlText || waitingSqlText.equalsIgnoreCase("null") || waitingSqlText.equalsIgnoreCase("") || waitingSqlText.equalsIgnoreCase("NaN") || waitingSqlText.length() ==0 )
					 {
						 waitingSqlText = "-";
					 }										 						 						 
					
					 // Twelve fields: the six blocking fields followed by six "-" placeholders for
					 // the waiter half.
					 ddStr1 = blockingInst + fieldSep + blockingSid + fieldSep + blockingUser + fieldSep + blockingCtime + fieldSep + blockingSqlId + fieldSep + blockingSqlText + fieldSep 
						 +"-"+ fieldSep + "-" + fieldSep +"-" + fieldSep + "-" + fieldSep  + "-" + fieldSep + "-";						
						
					 // Twelve fields with both halves filled, in the same column order as ddStr1.
					 ddStr2 = blockingInst + fieldSep + blockingSid + fieldSep + blockingUser + fieldSep + blockingCtime + fieldSep + blockingSqlId + fieldSep + blockingSqlText + fieldSep 
					 + waitingInst + fieldSep + waitingSid + fieldSep + waitingUser + fieldSep + waitingCtime + fieldSep + waitingSqlId + fieldSep + waitingSqlText;
					 
					 if(debug){
						 printOut("OraRacBlockerTest=====ddStr1=======>"+ddStr1);
						 printOut("OraRacBlockerTest=======ddStr2====>" +ddStr2);
					 }

					 // A linear contains check, so each SID is added once at its first row.
					 if(!orderedKeys.contains(blockingSid))
						 orderedKeys.add(blockingSid);

					 // group the blocked session details by blocking sid
					 ArrayList alist = (ArrayList)blockedMultimap.get(blockingSid);
				     if ( alist == null ) {
				           alist = new ArrayList();
				           alist.add(ddStr2);
				           blockedMultimap.put(blockingSid, alist);
				     }else{
				    	   alist.add(ddStr2);
				    	   blockedMultimap.put(blockingSid, alist);
				     }
				     // Only the first row of a blocking SID creates its summary row and records
				     // its ctime. Because rows are sorted by blocking ctime descending, that is
				     // the largest ctime seen for the SID.
				     ArrayList alistBlkng = (ArrayList)blockingMultimap.get(blockingSid);
					 if ( alistBlkng == null ) {
						 alistBlkng = new ArrayList();
						 // adding only if blocking sessions list summary is null
						 alistBlkng.add(ddStr1);
						 blockingMultimap.put(blockingSid, alistBlkng);
						 blockingCtimeHash.put(blockingSid, blockingCtime); 
				     }
					
				}
				if(debug){
					printOut("OraRacBlockerTest=====blkCnt=======>"+blkCnt);
					printOut("OraRacBlockerTest=====blkedCnt=======>"+blkedCnt);
				}
								
				// based on blockeddCount  and blocking time.. populate blocked and blocking list
				ArrayList alist1 = new ArrayList();
				ArrayList alistBlkng1 = new ArrayList();
				// A group qualifies if its waiter rows reach blockedCount or its blocking ctime
				// reaches blockingTime. With thresholds 3 and 60, SID 45 with 2 waiters held for
				// 90 s qualifies on time, while SID 51 with 2 waiters held for 10 s is skipped.
				for(int k=0;k< orderedKeys.size();k++){
					int alistSize=0;
					String result= ((String)orderedKeys.get(k));		
					alist1 = (ArrayList)blockedMultimap.get(result);
					if ( !(alist1 == null) ) { 
						alistSize = alist1.size();
					}
					// get the blocking sql ctime from hash
					double blockingSqlCTimeLong = getDoubleValue(((String)blockingCtimeHash.get(result)));
					if ( alistSize >= blockedCount   || blockingSqlCTimeLong >= blockingTime ) {
						// getting in to if .. means ..we have blocking session + blocked session combination  which we want to consider for raising a critical alert
						// get the list of blocked and blocking sessions details...
						
						if ( maxBlocking  < blockingSqlCTimeLong) {
							maxBlocking = blockingSqlCTimeLong;
						}
	
						alistBlkng1 = (ArrayList)blockingMultimap.get(result);
						
						 if (!(alist1 == null)){
							for(int i1=0;i1<alist1.size();i1++){
								blockedddList.add(alist1.get(i1)); 
							}
						 }
						 
						 
						 
						 if (!(alistBlkng1 == null)){
							for(int i1=0;i1<alistBlkng1.size();i1++){
								blockingddlist.add(alistBlkng1.get(i1)); 
							}
						 }
						 			
					}
				}
				// blockingTotal counts qualifying blocking SIDs; blockedTotal counts pair rows,
				// not distinct waiting sessions.
				blockingTotal = blockingddlist.size();
				blockedTotal = blockedddList.size();
				
				ArrayList tempList = new ArrayList();
				// Measure order is fixed: blocking total first, then blocked total.
				tempList.add(new Double(blockingTotal));
				if(debug){
					printOut("[OraRacBlockerTest]====> tempList====>" + tempList);
				}
				if( numMeasures > 1 ){
				tempList.add(new Double(blockedTotal));

				}
				if(numMeasures > 2){
					
					tempList.add(new Double(maxBlocking));
					
				}
				
	
				printOut("[OraRacBlockerTest]====> measureList====>" + tempList +" targetHost :"+ this.targetHost +" portNo :"+ this.portNo);
				addNewMeasure( tempList );				

				// These closes run again in finally; JDBC allows close on objects that are already
				// closed.
				closeRs(rs);
				closeStmt(stmt);
				closeConn(cn);						
			}			
		}catch(Exception e){
				logToErrorFile("[OraRacBlockerTest] compute Measure()", "Exception while uploading ", e.toString());
				e.printStackTrace();
				// measureCount is inherited, so the failure list has one -1 per configured
				// measure.
				ArrayList tempList = new ArrayList();
				Double eValue = new Double(DEFAULT_MINUS_ONE );
				for(int i=0;i<measureCount;i++){
					tempList.add(eValue);
				}
				printOut("Adding MeasureList :"+tempList);
				addNewMeasure( tempList );
			}finally{
				try{
					closeRs(rs);
					closeStmt(stmt);
					closeConn(cn);				
				}catch(Exception e2){
					e2.printStackTrace();
				}
			}		
	}
	/**
	 * Returns true only when the version query runs without an exception. A null connection
	 * returns false, and so does the catch block, because its return value is fixed before finally
	 * sets retVal. The major version is the text before the first dot: "11.2.0.4.0" gives 11 and
	 * sets ora10g, "9.2.0.8.0" gives 9 and sets ora9g.
	 */
	public boolean getVersion(String reportName,String hostName,String port,String oraSid,boolean service, String serviceName,Properties p,boolean debug){
		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String querystring = "";
		boolean retVal =false;
		String version_query= "select version from v$instance";
		if(this.isSSLEnabled){
			cn = ConnectionManager.getOraClstrConn(reportName+"getVersion()", hostName, port, oraSid,service,serviceName,p,debug,this.sslParametersHT);
		 }else{
			 cn = ConnectionManager.getOraClstrConn(reportName+"getVersion()", hostName, port, oraSid,service,serviceName,p,debug);
		 }
		if(cn==null){
			return retVal;
		}else{
			try{
				stmt = cn.createStatement();
				rs = stmt.executeQuery(version_query);
				// If several rows come back, the last one wins.
				while(rs!=null && rs.next()){
					querystring = rs.getString(1);
				}
				closeRs(rs);
				closeStmt(stmt);
				closeConn(cn);						
				if(debug){
					printOut("[OraRacBlockerTest] querystring=====>"+querystring);
				}
				if(null != querystring && querystring.trim().length() != 0)
				{
					StringTokenizer st = new StringTokenizer(querystring,".");
					if(st.countTokens() > 0){
						querystring = st.nextToken();
					}
				}
				else
				{
					// With an empty result neither version flag is set, but the method still
					// returns true.
					logToErrorFile("OraRacBlockerTest:","Query  select @@version returning null ","Hence assuming that the result set is empty");
				}

				if(querystring != null && querystring.length() > 0 ){
					// A non-numeric major part throws NumberFormatException, which the catch turns
					// into a false return.
					if(Integer.parseInt(querystring) >= 10){
						this.ora10g = true;
					}else{ 
						this.ora9g = true;						
					}
				}
			}catch(Exception e){
				closeRs(rs);
				closeStmt(stmt);
				closeConn(cn);						
				e.printStackTrace();
				return retVal;
			}finally{
				try{
					retVal = true;	
					closeRs(rs);
					closeStmt(stmt);
					closeConn(cn);
				}catch(Exception e1){
					e1.printStackTrace();
				}
			}		
		}		
		return retVal;
	}
	
	/**
	 * Setting the parameter to null affects only the local copy; failures are printed rather than
	 * thrown so that cleanup continues.
	 */
	private void closeRs(ResultSet rs){
		try{
			if(rs != null){
				rs.close();
				rs = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Also catches Throwable, so even errors during close do not escape the cleanup.
	 */
	private void closeStmt(Statement stmt){
		try{
			if(stmt!=null){
				stmt.close();
				stmt = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}catch(Throwable te){
			te.printStackTrace();
		}
	}
	private void closeConn(Connection cn){
		try{
			if(cn!=null){
				cn.close();
				cn = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}catch(Throwable te){
			te.printStackTrace();
		}		
	}
	
	/**
	 * null, empty, "none" and unparsable text all give 0; "120" gives 120.0.
	 */
	private double getDoubleValue (String inputStr){
		double retVal = 0;
		if(null != inputStr && inputStr.length() != 0 && !inputStr.equalsIgnoreCase("none")){
			try{
				retVal = Double.parseDouble(inputStr);
			}catch(Exception e){
				retVal =0;
			}
		}else{
			retVal =0;
		}
		return retVal;
	}
	
	/**
	 * Replaces both detail lists with empty ones between runs.
	 */
	public void freeTest() {
		blockedddList = new ArrayList();
		blockingddlist = new ArrayList();
	}	

	/**
	 * Builds the test from command-line arguments and runs one collection.
	 */
	public static void main(String[] argv) {
		OraRacBlockerTest lw = new OraRacBlockerTest(argv);
		lw.computeMeasures(new Hashtable()); 
	}
}
