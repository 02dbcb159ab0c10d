/*
 * Polls an Oracle database for SQL statements whose average elapsed time per execution is above a
 * configured threshold and that are attached to user sessions. It reports how many there are as a
 * single measure, and builds detail lines with an HTML execution-plan table for up to ten of them.
 * The constructor reads and normalises the parameters once. Each computeMeasures call then builds
 * optional SSL settings, runs a version and Data Guard check (repeated until the version lookup
 * succeeds), picks a query variant, and runs plan lookups on the same statement. Detail lines
 * build up in runningList across calls until freeTest replaces it.
 */
import com.eg.EgCrypt;
import com.eg.EgTesterInfo;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Each instance keeps its parsed parameters and version flags between computeMeasures calls, so
 * one instance is polled repeatedly, as main does every three seconds.
 */
public class OraLongRunQueryTest extends GenericTest{

	/**
	 * Hold values after the constructor has normalised them: a missing, "NULL" or "none" value
	 * becomes an empty string, except seconds, which becomes "6". passwd holds the decrypted
	 * password, and DDQueryFullText keeps the raw parameter.
	 */
	public String user,passwd,oraSid, seconds,DDQueryFullText;
	/**
	 * True when displayQuery_FullText is "true" or "yes" in any case. It makes the non-multitenant
	 * query read sq.sql_fulltext instead of sq.sql_text.
	 */
	private boolean QueryTextvalue=false;
	/**
	 * The single measure is the count of matching statements, passed to setMeasureCount.
	 */
	private static final int i_measureCount = 1;

	/**
	 * Shared by all instances and empty until the first constructor loads it from EgTesterInfo. It
	 * joins the fields of every detail line.
	 */
	private static String fieldSep = new String("");
	/**
	 * A distinct String object, so locking on it does not share a monitor with the interned
	 * literal "x".
	 */
	private static String sync0 = new String("x");
	/**
	 * computeMeasures appends finished detail lines here and never clears it; only freeTest
	 * replaces it.
	 */
	public ArrayList runningList = new ArrayList();
	/**
	 * Set, together with the three version flags below, from the major version returned by
	 * ConnectionManager.getOracleVersionDetail during the first successful init check.
	 */
	private boolean foundVersion = false;
	private boolean isSql9 = false;
	private boolean isSql10 = false;
	private boolean isOracle12c=false;
	/**
	 * True when the second version-detail element is "true". Together with isMultitenantDb, it
	 * makes computeMeasures return without querying.
	 */
	private boolean isCDB = false;
	/**
	 * Throttles the CDB skip message. It logs on the first call, then the counter runs 1, 2, 3, 4,
	 * and the next call sees 4 > 3, logs again and resets, so the message appears on every fourth
	 * call.
	 */
	private int msgLogCounter = 0;
	/**
	 * Only set when the major version is at least 12 and the third version-detail element is
	 * "true".
	 */
	private boolean isMultitenantDb=false;
	/**
	 * Found once during the init check; when true, every call fetches the Data Guard role and
	 * status before querying.
	 */
	private boolean isDataguardEnabled=false;
	/**
	 * Cleared only after the version lookup succeeds. A failed lookup returns early with this
	 * still true, so both the Data Guard check and the version check run again on the next call.
	 */
	private boolean isInitCheckNeeded = true;
	/**
	 * When true, the constructor does not call setSid.
	 */
	public boolean isOracleOnCloud = false;
	
	//SSL connection parameters
	private String isSSL = "";
	/**
	 * The trust-store settings become empty strings when the parameter is missing, "NULL" or
	 * "none"; the password is decrypted otherwise.
	 */
	private String trustStorePath = "";
	private String trustStoreType = "";
	private String trustStorePassword = "";
	/**
	 * Enabled by "true", "yes", "T" or "Y" in any case.
	 */
	private boolean isSSLEnabled = false;

	//formating the output
	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
	/**
	 * Used only by printOut to timestamp debug lines in EG_TIME_FORMAT.
	 */
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
	/**
	 * Filled on each call when SSL is enabled and all three trust-store values are non-blank. It
	 * is passed to the SSL overloads of every ConnectionManager call.
	 */
	private Hashtable sslParametersHT=new Hashtable();
	
	
	/**
	 * Discards the detail lines gathered by earlier computeMeasures calls by giving runningList a
	 * fresh empty list.
	 */
	public void freeTest() {
		
	        runningList = new ArrayList();
	    
	}

	/**
	 * Reads each parameter through getValueForParam, falls back to alternate names, then
	 * normalises and decrypts values before any computeMeasures call uses them.
	 */
	public OraLongRunQueryTest(String args[]) {
		super(args);
		setMeasureCount(i_measureCount);

		user = getValueForParam("user");
		passwd = getValueForParam("password");
		oraSid = getValueForParam("info");
		seconds = getValueForParam("elapsed_time");
		DDQueryFullText = getValueForParam("displayQuery_FullText");
		// Only "true" or "yes" enable full text; any other value, or no value, leaves the shorter
		// sql_text column in use.
		if ( DDQueryFullText !=null && (DDQueryFullText.equalsIgnoreCase("true") || DDQueryFullText.equalsIgnoreCase("yes"))){QueryTextvalue=true;}
		// The fallback names are tried before the NULL/none normalisation, so a missing
		// elapsed_time or info still picks up elapsed_seconds or oracle_sid.
		if (seconds == null) {
			seconds = getValueForParam("elapsed_seconds");
		}

		if (oraSid == null) {
			oraSid = getValueForParam("oracle_sid");
		}
		
		// Accepted as "true", "yes" or "y" after trimming, in any case.
		String cloudHosted = getValueForParam("cloud_hosted");
		
		isSSL = getValueForParam("ssl");
		if(isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y"))) {
			isSSLEnabled = true;
		} else {
			isSSLEnabled = false;
		}
		
		trustStorePath = getValueForParam("truststore_path");
		if(trustStorePath == null || (trustStorePath.equalsIgnoreCase("NULL")) || (trustStorePath.equalsIgnoreCase("none"))) {
			trustStorePath = "";
		}
		
		trustStoreType = getValueForParam("truststore_type");
		if(trustStoreType == null || (trustStoreType.equalsIgnoreCase("NULL")) || (trustStoreType.equalsIgnoreCase("none"))) {
			trustStoreType = "";
		}
		
		trustStorePassword = getValueForParam("truststore_password");
		if(trustStorePassword == null || (trustStorePassword.equalsIgnoreCase("NULL")) || (trustStorePassword.equalsIgnoreCase("none"))) {
			trustStorePassword = "";
		} else {
			// Only a real value is decrypted; the placeholders stay empty.
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);
		}

		if (user == null || user.equalsIgnoreCase("NULL")
				|| user.equalsIgnoreCase("none"))
			user = "";

		if (passwd == null || passwd.equalsIgnoreCase("NULL")
				|| passwd.equalsIgnoreCase("none")) {
			passwd = "";
		} else {
			passwd = EgCrypt.decrypt(passwd);
		}

		if (oraSid == null || oraSid.equalsIgnoreCase("NULL")
				|| oraSid.equalsIgnoreCase("none"))
			oraSid = "";

		// The default of "6" seconds becomes the threshold 6000000 microseconds in
		// computeMeasures.
		if (seconds == null || seconds.equalsIgnoreCase("NULL")
				|| seconds.equalsIgnoreCase("none"))
			seconds = "6";

		if (cloudHosted != null && (cloudHosted.trim().equalsIgnoreCase("true") || cloudHosted.trim().equalsIgnoreCase("yes") || cloudHosted.trim().equalsIgnoreCase("y"))) {
			isOracleOnCloud = true;
		}
		
		// A cloud-hosted target skips setSid, but oraSid is still used as the SID or service name
		// in connection calls.
		if (!isOracleOnCloud) {
			setSid(oraSid);
		}
		
		
		this.isNewDynamicInfoTest = true;

		// Double-checked loading: the outer test avoids taking the lock once the separator is
		// known, and the inner test stops two constructors that both passed the outer test from
		// loading it twice.
		if (fieldSep.length() == 0) {
			synchronized (sync0) {
				if (fieldSep.length() == 0) {
					EgTesterInfo ti = new EgTesterInfo("agent");
					fieldSep = ti.getDDSeparator1();
				}
			}
		}
		
	      this.needAgentlessDD = true;
	}

	/**
	 * Writes a debug line to standard output, tagged with the current time, reportingName and
	 * entity.
	 */
	public void printOut(String msg) {
		System.out.println(" >> [ "+ MY_SDF.format(new Date()) + " ]  : [ " + this.reportingName + " ] : [ "+this.entity+" ] : [ DEBUG ] : >> "+msg);
	}
	
	/**
	 * Runs one poll. It may return early without adding a measure: on a failed version lookup, a
	 * CDB, a mounted standby, missing Data Guard status, a null connection or any exception.
	 * Otherwise it adds the statement count and appends up to ten detail lines to runningList.
	 */
	public void computeMeasures(Hashtable measureTable) {

		if (isSSLEnabled) {
			printOut("SSL enabled");
			// All three trust-store values must be non-blank. Otherwise only a message is printed
			// and sslParametersHT is left as it was.
			if(trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0) {
				String tcpProtocol = "tcps";
				String host = this.targetHost;
				String portNo = this.portNo;
				String serviceName = this.oraSid;
				
				// Builds a TCPS descriptor that treats oraSid as a service name. For example, host
				// db1, port 2484 and SID ORCL give
				// ...(PROTOCOL=tcps)(HOST=db1)(PORT=2484))(CONNECT_DATA=(SERVICE_NAME=ORCL))).
				String JDBCurl = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+tcpProtocol+")(HOST="+host+")(PORT="+portNo+"))(CONNECT_DATA=(SERVICE_NAME="+serviceName+")))";
				
				sslParametersHT.put("isSSLEnabled", "True");
				sslParametersHT.put("urlWithSSL", JDBCurl);
				sslParametersHT.put("trustStorePath", trustStorePath);
				sslParametersHT.put("trustStoreType", trustStoreType);
				sslParametersHT.put("trustStorePassword", trustStorePassword);
				sslParametersHT.put("egReportName", reportingName);
				sslParametersHT.put("eGTestName", entity);
			} else {
				printOut("Please provide valid key store details");
			}
		} else {
			printOut("SSL is not enabled");
		}
		
		
		if(isInitCheckNeeded){
			
			if(isSSLEnabled) {
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, this.targetHost, this.portNo, this.oraSid,user, passwd, debug, reportingName, sslParametersHT);
			} else {	
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, this.targetHost,this.portNo,this.oraSid,user, passwd, debug,reportingName);
			}
			ArrayList oracleVersionDetail = new ArrayList();
			oracleVersionDetail = ConnectionManager.getOracleVersionDetail(reportingName+":"+oraSid);
			
			// The lookup result must have at least three elements: index 0 is an Integer major
			// version, index 1 the CDB flag string and index 2 the multitenant flag string.
			// Anything shorter is logged and ends this call.
			if(oracleVersionDetail == null || oracleVersionDetail.size() <= 2){
				logToErrorFile("Error  :",entity,  "Failed to find the Oracle version detail for targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+ portNo+" SID :"+oraSid);	
				return;
			}else {
				int majorVersion = ((Integer)oracleVersionDetail.get(0)).intValue();
				String CDBStatus = (String)oracleVersionDetail.get(1);
				if(CDBStatus.equalsIgnoreCase("true")) {
					isCDB = true;
				}
				
				// For example, 19 sets isOracle12c and isSql10, 9 sets isSql9, and 8 sets neither.
				if(majorVersion >= 12) {
					isOracle12c = true;
					String multiTenantDB = (String)oracleVersionDetail.get(2);
					if(multiTenantDB.equalsIgnoreCase("true")){isMultitenantDb = true;}
				}
				
				if (majorVersion >= 10) {
					isSql10 = true;
				}else if (majorVersion < 9) {
					isSql9 = false;
				}else if (majorVersion ==9) {
					isSql9 = true;
				}
				
				foundVersion = true;
			}
			isInitCheckNeeded=false;
		}
		// The status list is read by position: index 2 is the database role and index 3 the
		// instance status. A non-primary instance that is only MOUNTED ends the call without a
		// measure.
		if(isDataguardEnabled){
			Hashtable dataGuardHT = new Hashtable();
			if(isSSLEnabled)
				dataGuardHT = ConnectionManager.getDataGuardStatus(entity, this.targetHost,this.portNo,this.oraSid,user, passwd, debug,reportingName, sslParametersHT);
			else
				dataGuardHT = ConnectionManager.getDataGuardStatus(entity, this.targetHost,this.portNo,this.oraSid,user, passwd, debug,reportingName);
			if(dataGuardHT == null || dataGuardHT.size() ==0)
				return;
			ArrayList oracleDataGuardList = (ArrayList)dataGuardHT.get(reportingName+":"+oraSid);
			if(oracleDataGuardList == null || oracleDataGuardList.size() <= 0)
				return;
			String databaseRole = (String)oracleDataGuardList.get(2);
			String databaseInstanceStatus = (String)oracleDataGuardList.get(3); 
			if(!databaseRole.equalsIgnoreCase("PRIMARY")){ //Standby
				if(databaseInstanceStatus.equalsIgnoreCase("MOUNTED"))
					return;
			}
		}
		
		// Reused for each returned row, then joined into a detail line.
		ArrayList runningQueryDatas = new ArrayList();
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;

		int runningQueries = 0;
		String sid = "";
		String serial = "";
		String userName = "";
		String osuser = "";
		String machine = "";
		String program = "";
		String terminal = "";
		String elapsedTime = "";
		String elapsedTimeSeconds = "";
		String executions = "";
		String sql_text = "";
		String sql_text_value = "";
		String sql_id = "";
		String sql_child_number = "";
		String mounted_time = "";
		String active_state = "";
		String avg_time_per_exec_secs = "";
		// The threshold in seconds is converted below to microseconds for comparison with
		// elapsed_time/executions. Example: "6" becomes "6000000" and "1.5" becomes "1500000".
		String avg_micsec_exec_time = seconds;
				
			String getOracleRunningQuery = "";
		String queryText = "sq.sql_text sql_text";
		try {
			// A non-numeric threshold such as "abc" throws here, so the outer catch logs it and no
			// measure is added for the call.
			avg_micsec_exec_time = new java.math.BigDecimal(seconds.trim()).movePointRight(6).toPlainString();
			Properties props = new Properties();
			props.put("user", user);
			props.put("password", passwd);
			props.put("SetBigStringTryClob","true");
			
			// Joins per-statement averages from v$sqlarea with v$session rows that have a
			// username, matching on sql_id, hash value and address. "executions > 0" keeps the
			// division defined. For example, elapsed_time 12500000 over 2 executions gives 6250000
			// microseconds, which passes a "6" threshold and shows as 6.25 seconds.
			if(QueryTextvalue){
				queryText = "sq.sql_fulltext sql_text";
				
				getOracleRunningQuery = "SELECT se.sql_id,se.sql_child_number,se.sid,se.serial#,se.terminal"
					+",se.username,se.osuser,se.machine,se.program,sq.address,sq.hash_value,sq.elapsed_time,"
					+"sq.executions,round(sq.avg_time_per_exec_micsec/(1000*1000),4) avg_time_per_exec_secs,"
					+queryText+" FROM (select sql_fulltext,sql_id,address,hash_value,elapsed_time/executions avg_time_per_exec_micsec,elapsed_time"
					+",EXECUTIONS from v$sqlarea WHERE executions > 0) sq,"
					+"(select sid,serial#,sql_id,sql_child_number,sql_hash_value,sql_address,nvl(username,NULL) as username,osuser,machine,program,terminal" 
					+" from v$session where username IS NOT NULL) se where sq.sql_id=se.sql_id and sq.hash_value=se.sql_hash_value"
					+" and sq.address=se.sql_address and avg_time_per_exec_micsec > "+avg_micsec_exec_time+" ORDER BY avg_time_per_exec_micsec desc";
				}else{
					//for text only
					queryText = "sq.sql_text sql_text";
				
					// Same filter and order as the full-text variant but reads sql_text. The
					// column order differs, which is harmless because rows are read by column
					// name.
					getOracleRunningQuery = "SELECT se.sid,se.sql_id,se.sql_child_number,se.serial#,se.terminal"
						+",se.username,se.osuser,se.machine,se.program,sq.address,sq.hash_value,sq.elapsed_time,"
						+"sq.executions,round(sq.avg_time_per_exec_micsec/(1000*1000),4) avg_time_per_exec_secs,"
						+queryText+" FROM (select sql_text,sql_id,address,hash_value,elapsed_time/executions avg_time_per_exec_micsec,elapsed_time"
						+",EXECUTIONS from v$sqlarea WHERE executions > 0) sq,"
						+"(select sql_child_number,sid,serial#,sql_id,sql_hash_value,sql_address,nvl(username,NULL) as username,osuser,machine,program,terminal" 
						+" from v$session where username IS NOT NULL) se where sq.sql_id=se.sql_id and sq.hash_value=se.sql_hash_value"
						+" and sq.address=se.sql_address and avg_time_per_exec_micsec >"+avg_micsec_exec_time+" ORDER BY avg_time_per_exec_micsec desc";
				}
			// A CDB is skipped with a throttled log message. Any other multitenant database gets a
			// query limited to con_id > 0 in both views and always reads sql_text, then connects
			// through getOraServiceConn. A non-multitenant database connects through
			// getConnection.
			if (isMultitenantDb) {
				if (isCDB) {
					if (msgLogCounter > 3 || msgLogCounter == 0) {
						logToErrorFile("INFO","OraLongRunQueryTest doesnot run for CDB : ","targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
						msgLogCounter = 0;
					}
					msgLogCounter++;
					return;
				}else{
					if(QueryTextvalue){
						queryText = "sq.sql_text sql_text";
						
						getOracleRunningQuery = "SELECT se.sid,se.sql_id,se.sql_child_number,se.serial#,se.terminal"
							+",se.username,se.osuser,se.machine,se.program,sq.address,sq.hash_value,sq.elapsed_time,"
							+"sq.executions,round(sq.avg_time_per_exec_micsec/(1000*1000),4) avg_time_per_exec_secs,"
							+queryText+" FROM (select sql_text,sql_id,address,hash_value,elapsed_time/executions avg_time_per_exec_micsec,elapsed_time"
							+",EXECUTIONS from v$sqlarea WHERE con_id > 0 and executions > 0) sq,"
							+"(select sql_child_number,sid,serial#,sql_id,sql_hash_value,sql_address,nvl(username,NULL) as username,osuser,machine,program,terminal" 
							+" from v$session where con_id>0 and username IS NOT NULL) se where sq.sql_id=se.sql_id and sq.hash_value=se.sql_hash_value"
							+" and sq.address=se.sql_address and avg_time_per_exec_micsec >"+avg_micsec_exec_time+" ORDER BY avg_time_per_exec_micsec desc";					
						}else{
						//for text only
						queryText = "sq.sql_text sql_text";
					
						getOracleRunningQuery = "SELECT se.sql_id,se.sql_child_number,se.sid,se.serial#,se.terminal"
							+",se.username,se.osuser,se.machine,se.program,sq.address,sq.hash_value,sq.elapsed_time,"
							+"sq.executions,round(sq.avg_time_per_exec_micsec/(1000*1000),4) avg_time_per_exec_secs,"
							+queryText+" FROM (select sql_text,sql_id,address,hash_value,elapsed_time/executions avg_time_per_exec_micsec,elapsed_time"
							+",EXECUTIONS from v$sqlarea WHERE con_id>0 and executions > 0) sq,"
							+"(select sql_child_number,sid,serial#,sql_id,sql_hash_value,sql_address,nvl(username,NULL) as username,osuser,machine,program,terminal" 
							+" from v$session where con_id>0 and username IS NOT NULL) se where sq.sql_id=se.sql_id and sq.hash_value=se.sql_hash_value"
							+" and sq.address=se.sql_address and avg_time_per_exec_micsec >"+avg_micsec_exec_time+" ORDER BY avg_time_per_exec_micsec desc";
					}
					if (isSSLEnabled) {
						conn = ConnectionManager.getOraServiceConn(entity, this.targetHost,this.portNo, this.oraSid, props, debug, sslParametersHT);
					} else {
						conn = ConnectionManager.getOraServiceConn(entity, this.targetHost,this.portNo, this.oraSid, props, debug);
					}
				}
			} else {
				if (isSSLEnabled) {
					conn = ConnectionManager.getConnection(entity, this.targetHost, this.portNo, this.oraSid, props, debug, sslParametersHT);
				} else {
					conn = ConnectionManager.getConnection(entity, this.targetHost, this.portNo, this.oraSid, props, debug);
				}
			}
			if (conn == null) {
				logToErrorFile("Error  :",entity,  "Connection is null targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+ portNo+" SID :"+oraSid);	
				return;
			}
			// If the statement cannot be created, the connection is closed here and the call
			// returns without a measure.
			try{
			stmt = conn.createStatement();
			} catch (Exception ex) {
				logToErrorFile("Error :","OraLongRunQuery Failed to Create Statement targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+ portNo+" SID :"+oraSid, ex.toString());
				ex.printStackTrace();
				try {
					closeConn(conn);
				} catch (Exception de) {
				}
				return;
			}

			// The same Statement is reused for the plan queries below. Because executing a query
			// on a Statement closes its open ResultSet, this result is read to the end and closed
			// before the first plan query.
			rs = stmt.executeQuery(getOracleRunningQuery);
			System.out.println(this.entity+" [Query used for oracle Long run]===========>"+getOracleRunningQuery);
			String dataLine = null;
			int counter_dd = 0;
				
			ArrayList metricsDDList = new ArrayList();
			
			// Each row counts toward the measure, including rows later skipped for a missing
			// sql_id or child number.
			while (rs.next()) {
				runningQueries++;
				ArrayList al = new ArrayList();

				sid = rs.getString("sid");
				
				serial = rs.getString("serial#");
				
				terminal = rs.getString("terminal");
				// Blank values and the literal "null" are shown as "-", as are osuser, machine and
				// program below.
				if(terminal == null || terminal.trim().length() == 0 || terminal.trim().equalsIgnoreCase("null")){
					terminal = "-";
				}
				
				userName = rs.getString("username");
				osuser = rs.getString("osuser");
				if(osuser == null || osuser.trim().length() == 0 || osuser.trim().equalsIgnoreCase("null")){
					osuser = "-";
				}
				
				machine = rs.getString("machine");
				if(machine== null || machine.trim().length() == 0 || machine.trim().equalsIgnoreCase("null")){
					machine = "-";
				}
				
				program = rs.getString("program");
				if(program== null || program.trim().length() == 0 || program.trim().equalsIgnoreCase("null")){
					program = "-";
				}
				
				elapsedTime = rs.getString("elapsed_time");
				if(elapsedTime == null || elapsedTime.trim().length() == 0 || elapsedTime.trim().equalsIgnoreCase("null")){
					elapsedTime = "-";
				}
				
				// elapsedTime is never null or blank by this point. A value of "-" fails to parse,
				// so the catch sets "0", while 12500000 microseconds gives 12.5 before rounding to
				// four places.
				elapsedTimeSeconds = " ";
				
				avg_time_per_exec_secs = rs.getString("avg_time_per_exec_secs");

				executions = rs.getString("executions");

				// convert elapsed time from microseconds to seconds
				try {
					if (elapsedTime != null && elapsedTime.trim().length() > 0){
						elapsedTimeSeconds = round((Double.parseDouble(elapsedTime) / Double.parseDouble("1000000")),4);
					}
				} catch (Exception et) {
					elapsedTimeSeconds="0";
				}

				sql_text = rs.getString("sql_text");
				if(sql_text != null && sql_text.length() > 0){
					StringBuffer buf=new StringBuffer();
					// Removes line breaks by trimming each line and joining the lines with no
					// separator. For example, "SELECT *\n  FROM t" becomes "SELECT *FROM t".
					StringTokenizer strtok=new StringTokenizer(sql_text,"\n");
			        while(strtok.hasMoreTokens())
			        	buf.append(strtok.nextToken().trim());
				
			        sql_text=buf.toString();
				}
				sql_text_value = sql_text;
				if(sql_text_value == null || sql_text_value.trim().equalsIgnoreCase("null") || sql_text_value.trim().length() == 0){
					sql_text_value = "-";
				}
				
				sql_id=rs.getString("sql_id");
				sql_child_number=rs.getString("sql_child_number");
				if(sql_id == null || sql_id.trim().length() == 0)continue;
				if(sql_child_number == null || sql_child_number.trim().length() == 0)continue;
				
				// Joins eleven fields with fieldSep and appends "@sql_id/child_number". The plan
				// loop below strips that key off again before storing the line.
				dataLine = serial + fieldSep + sid + fieldSep + terminal + fieldSep + userName + fieldSep +  osuser + fieldSep +
				machine + fieldSep + program + fieldSep + avg_time_per_exec_secs + fieldSep + executions + fieldSep + elapsedTimeSeconds +
				fieldSep + sql_text_value+"@"+sql_id+"/"+sql_child_number;
				
				counter_dd++;
				// Only the first ten rows, which are the slowest because of the ORDER BY, get
				// detail lines; the count covers all rows.
				if (counter_dd<=10) metricsDDList.add(dataLine);
			}
			closeRs(rs);
			// The measure is the row count as a Double, so a poll that finds no statements reports
			// 0.
			runningQueryDatas.add(new Double((double) runningQueries));
			System.out.println(this.entity+" runningQueryDatas :"+runningQueryDatas);
			addNewMeasure(runningQueryDatas);
			System.out.println(this.entity+" metricsDDList :"+metricsDDList);
			System.out.println(this.entity+" metricsDDList :"+metricsDDList.size());
			 if (metricsDDList !=null && metricsDDList.size() >0){
				 for(int i=0;i< metricsDDList.size();i++){
					 dataLine=(String)metricsDDList.get(i);
					 // Splits at the last "@" because the SQL text may contain "@" itself. For
					 // example, "...a@b@abc123/0" gives the data "...a@b" and the key "abc123/0".
					 if(dataLine== null || dataLine.trim().length() == 0 || dataLine.lastIndexOf("@") <= -1 )continue;
					 String data = dataLine.substring(0,dataLine. lastIndexOf("@")); 
					 if(data == null || data.trim().length() == 0) continue;
					 String missingInstance = dataLine.substring(dataLine.lastIndexOf("@")+1,dataLine.length());
					 System.out.println("dataLine :"+missingInstance);
					 if(missingInstance == null || missingInstance.trim().length() == 0)continue;
					 StringTokenizer stMissingDatbase = new StringTokenizer(missingInstance,"/");
					 // The key must split on "/" into exactly a sql_id and a child number, or the
					 // line is dropped.
					 if(stMissingDatbase.countTokens() != 2) continue;
					 String planSqlId = stMissingDatbase.nextToken();
					 if(planSqlId == null || planSqlId.trim().length() == 0)continue;
					 String planChildNumber = stMissingDatbase.nextToken();
					 if(planChildNumber == null || planChildNumber.trim().length() == 0)continue;
					 System.out.println("sql_id :"+planSqlId);
					 System.out.println("sql_child_number :"+planChildNumber);
					 
					 // Fetches the fourteen plan columns of v$sql_plan for the exact child cursor
					 // taken from the key.
					 String explainQry = "SELECT child_number,id,operation,OPTIONS,object_name, optimizer,cardinality num_Rows,"
						                +"bytes,cost,partition_start,partition_stop,cpu_cost, io_cost,access_predicates  FROM v$sql_plan where sql_id='"+planSqlId+"'" 
						                + "  and child_number='"+planChildNumber+"'";
					 System.out.println(this.entity+" explainQry :"+explainQry);
					 try{
						    System.out.println("OraWorkloadTest before executing explainQry targetHost:"+targetHost+" CurrentTime:"+new Date());
							rs = stmt.executeQuery(explainQry);
							System.out.println("OraWorkloadTest after execting query explainQry targetHost:"+targetHost+" CurrentTime:"+new Date());
							StringBuffer sqlPlanInfo = new StringBuffer();
					
							sqlPlanInfo.append("<table border='0' cellspacing='0' cellpadding='0' width='100%'>");
							int indx = 0;
							String cell = "";
							
							// The header row is built from the column names on the first plan row
							// only. Every cell value goes through OraExePlnStTest.htmlEncode, and
							// blanks or "null" become "-".
							while(rs.next()){
								ResultSetMetaData rsm = rs.getMetaData();
								String hdChild_id = rsm.getColumnName(1);
								String hdId = rsm.getColumnName(2);
								String hdOperation = rsm.getColumnName(3);
								String hdOptions = rsm.getColumnName(4);
								String hdObjectName = rsm.getColumnName(5);
								String hdOptimizer = rsm.getColumnName(6);
								String hdCardinality = rsm.getColumnName(7);
								String hdByte = rsm.getColumnName(8);
								String hdCost = rsm.getColumnName(9);
								String hdPartitionStart = rsm.getColumnName(10);
								String hdPartitionStop = rsm.getColumnName(11);
								String hdCpuCost = rsm.getColumnName(12);
								String hdIoCost = rsm.getColumnName(13);
								String hdAccessPredicates = rsm.getColumnName(14);
								if(indx==0){
									
									
									sqlPlanInfo.append("<tr><td align='center' class='lineright padding4 table_head' style='font-size: 12px !important'>"+hdChild_id+"</td><td align='center' class='lineright padding4 table_head' style='font-size: 12px !important'>"+hdId+"</td><td align='center' class='lineright padding4 table_head' style='font-size: 12px !important'>"+hdOperation+"</td><td align='center' class='lineright padding4 table_head' style='font-size: 12px !important'>"+hdOptions+"</td><td align='center' class='lineright padding4 table_head' style='font-size: 12px !important'>"+hdObjectName+"</td><td class='lineright padding4 table_head' align='center'>"+hdOptimizer+"</td><td class='lineright padding4 table_head' align='center'>"+hdCardinality+"</td><td class='lineright padding4 table_head' align='center'>"+hdByte+"</td><td class='lineright padding4 table_head' align='center'>"+hdCost+"</td><td class='lineright padding4 table_head' align='center'>"+hdPartitionStart+"</td><td class='lineright padding4 table_head' align='center'>"+hdPartitionStop+"</td><td class='lineright padding4 table_head' align='center'>"+hdCpuCost+"</td><td class='lineright padding4 table_head' align='center'>"+hdIoCost+"</td><td class='lineright padding4 table_head' align='center'>"+hdAccessPredicates+"</td></tr>");
								
								}
								
								indx++;
					
								String col1 = OraExePlnStTest.htmlEncode(rs.getString(1));
								String col2 = OraExePlnStTest.htmlEncode(rs.getString(2));
								String col3 = OraExePlnStTest.htmlEncode(rs.getString(3));
								String col4 = OraExePlnStTest.htmlEncode(rs.getString(4));
								String col5 = OraExePlnStTest.htmlEncode(rs.getString(5));
								String col6 = OraExePlnStTest.htmlEncode(rs.getString(6));
								String col7 = OraExePlnStTest.htmlEncode(rs.getString(7));
								String col8 = OraExePlnStTest.htmlEncode(rs.getString(8));
								String col9 = OraExePlnStTest.htmlEncode(rs.getString(9));
								String col10 = OraExePlnStTest.htmlEncode(rs.getString(10));
								String col11 = OraExePlnStTest.htmlEncode(rs.getString(11));
								String col12 = OraExePlnStTest.htmlEncode(rs.getString(12));
								String col13 = OraExePlnStTest.htmlEncode(rs.getString(13));
								String col14 = OraExePlnStTest.htmlEncode(rs.getString(14));
								
								if(col1 == null || col1.trim().equalsIgnoreCase("null") ||col1.trim().length() == 0){
									col1 = "-";
								}
								if(col2 == null || col2.trim().equalsIgnoreCase("null") ||col2.trim().length() == 0){
									col2 = "-";
								}
								if(col3 == null || col3.trim().equalsIgnoreCase("null") ||col3.trim().length() == 0){
									col3 = "-";
								}
								if(col4 == null || col4.trim().equalsIgnoreCase("null") ||col4.trim().length() == 0){
									col4 = "-";
								}
								if(col5 == null || col5.trim().equalsIgnoreCase("null") ||col5.trim().length() == 0){
									col5 = "-";
								}
								if(col6 == null || col6.trim().equalsIgnoreCase("null") ||col6.trim().length() == 0){
									col6 = "-";
								}
								if(col7 == null || col7.trim().equalsIgnoreCase("null") ||col7.trim().length() == 0){
									col7 = "-";
								}
								if(col8 == null || col8.trim().equalsIgnoreCase("null") ||col8.trim().length() == 0){
									col8 = "-";
								}
								if(col9 == null || col9.trim().equalsIgnoreCase("null") ||col9.trim().length() == 0){
									col9 = "-";
								}
								if(col10 == null || col10.trim().equalsIgnoreCase("null") ||col10.trim().length() == 0){
									col10 = "-";
								}
								if(col11 == null || col11.trim().equalsIgnoreCase("null") ||col11.trim().length() == 0){
									col11 = "-";
								}
								if(col12 == null || col12.trim().equalsIgnoreCase("null") ||col12.trim().length() == 0){
									col12 = "-";
								}
								if(col13 == null || col13.trim().equalsIgnoreCase("null") ||col13.trim().length() == 0){
									col13 = "-";
								}
								if(col14 == null || col14.trim().equalsIgnoreCase("null") ||col14.trim().length() == 0){
									col14 = "-";
								}
								
								
								sqlPlanInfo.append("<tr><td align='center' class='padding2 tdborder_ad fontSizethrshold'>"+col1+"</td><td align='center' class='padding2 tdborder_ad fontSizethrshold'>"+col2+"</td><td align='center' class='padding2 tdborder_ad fontSizethrshold'>"+col3+"</td><td align='center' class='padding2 tdborder_ad fontSizethrshold'>"+col4+"</td><td align='center' class='padding2 tdborder_ad fontSizethrshold'>"+col5+"</td><td align='center' class='padding2 tdborder_ad fontSizethrshold'>"+col6+"</td><td align='center' class='padding2 tdborder_ad fontSizethrshold'>"+col7+"</td><td align='center' class='padding2 tdborder_ad fontSizethrshold'>"+col8+"</td><td align='center' class='padding2 tdborder_ad fontSizethrshold'>"+col9+"</td><td align='center' class='padding2 tdborder_ad fontSizethrshold'>"+col10+"</td><td align='center' class='padding2 tdborder_ad fontSizethrshold'>"+col11+"</td><td align='center' class='padding2 tdborder_ad fontSizethrshold'>"+col12+"</td><td align='center' class='padding2 tdborder_ad fontSizethrshold'>"+col13+"</td><td align='center' class='padding2 tdborder_ad fontSizethrshold'>"+col14+"</td></tr>");
								
								
								// At most ten plan rows go into each table.
								if(indx == 10) break;
							}
							closeRs(rs);
							
							sqlPlanInfo.append("</table>");
							String planSql = sqlPlanInfo.toString();
							String str = "";
							
							// The detail line is the data fields, then fieldSep, then the HTML
							// table. With no plan rows, the table holds only its opening and
							// closing tags.
							dataLine = data + fieldSep+ planSql;
								
							runningList.add(new String(dataLine));
				       
							System.out.println("<==================> ddLine :"+dataLine);
							System.out.println("<==================> runningList :"+runningList);
					 }catch(Exception ex){
						ex.printStackTrace();
					 }
					 
		
				 }
			 }
			// The finally block closes these again. The helpers tolerate nulls and swallow errors,
			// and closing an already closed JDBC object does nothing.
			closeRs(rs);
			closeStmt(stmt);
			closeConn(conn);

		} catch (Exception e) {
			logToErrorFile("Error  :", entity+" ComputeMeasures() exception while uploading targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+ portNo+" SID :"+oraSid, e.toString());	
			System.out.println("Exception occurred in OraLongRunQueryTest.computeMeasures() targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+ portNo+" SID :"+oraSid+ " "+e.toString());
			e.printStackTrace();
			return;
		}finally {
			closeRs(rs);
			closeStmt(stmt);
			closeConn(conn);
		}
	}
	

	/**
	 * Setting r to null only clears the local parameter; the caller's reference still points at
	 * the closed result set.
	 */
	private void closeRs(ResultSet r) {
		
		if (r != null) {
			try {
				r.close();
				r = null;
			} catch (Exception e) {
			}
		}
	}


	/**
	 * Errors while closing are printed and not rethrown, so cleanup in computeMeasures always
	 * continues to closeConn.
	 */
	private void closeStmt(Statement stmt) {
		if(stmt!=null){
			try {
				stmt.close();
				stmt=null;
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Like closeStmt, this prints failures instead of throwing them, so it is safe to call from
	 * the finally block after an earlier close.
	 */
	private void closeConn(Connection conn) {
		if(conn!=null){
			try {
				conn.close();
				conn=null;
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	//main function to run the test case directly from the java
	public static void main(String[] args) {
		// Builds the test from the command-line parameters, then polls forever, waiting three
		// seconds before each computeMeasures call with an empty table.
		OraLongRunQueryTest  oraLRQuery = new OraLongRunQueryTest(args);
		while (true) {
			int i = 0;
			i++;
			try {
				Thread.sleep(3000);
			} catch (Exception e) {
			}
			oraLRQuery.computeMeasures(new Hashtable());

		}	
	}
}
