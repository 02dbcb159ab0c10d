/*
 * Polls an Oracle database for the statements that rank highest per execution in disk reads,
 * buffer gets, CPU time and elapsed time, and reports the top value of each as one of four
 * measures. The constructor reads and normalizes connection, SSL and count parameters once. Each
 * computeMeasures call checks the version and Data Guard state, opens a connection, reads the
 * database clock, then runs the four getX methods on one shared Statement. Those methods append to
 * measureList in a fixed order and leave detail lines in explainQryHash, which computeMeasures
 * extends with an HTML table of each statement's V$SQL_PLAN rows and adds to the public
 * per-category lists. The database time read on one call becomes the lower bound on
 * LAST_ACTIVE_TIME for the next.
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
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Instances are long-lived: isInitCheckNeeded, isFirstTime, last_exec_time and msgLogCounter carry
 * state from one computeMeasures call to the next, so a new instance starts again with the version
 * check and a first report of -5 values.
 */
public class OraWorkloadTest extends GenericTest {
	/*
	 * disk_reads vs executions 
	 * buffer_gets vs executions 
	 * cpu time vs executions 
	 * elapsed time vs executions
	 */

	private String oraSid = "";
	private String username = "";
	private String password = "";
	/**
	 * Row limit for each top-N query, applied through rownum; stays 5 unless the ddCount parameter
	 * parses as an int.
	 */
	private int ddCount = 5;
	/**
	 * Opened again on every poll by computeMeasures and read by the four getX methods, which each
	 * add -5.0 when it is null.
	 */
	private Connection conn = null;
	/**
	 * Scratch field for the detail line most recently built by any getX method; each method
	 * assigns it before reading it.
	 */
	private String ddLine = "";
	/**
	 * Static, so one lock object guards the one-time load of fieldSep across every instance.
	 */
	private static String syncLock = new String("x");
	/**
	 * Static separator placed between detail fields; the first constructor that finds it empty
	 * loads it from EgTesterInfo, and all later instances reuse that value.
	 */
	private static String fieldSep = new String("");
	
	/**
	 * Public detail lists, one per category; computeMeasures appends one explained line per
	 * statement, and only the first poll or freeTest empties them.
	 */
	public ArrayList disk_reads = new ArrayList(); 
	public ArrayList buffer_gets = new ArrayList(); 
	public ArrayList cpu_time = new ArrayList(); 
	public ArrayList elapsed_time = new ArrayList();
	
	/**
	 * Holds the four measure values in the order disk reads, buffer gets, CPU time, elapsed time;
	 * rebuilt on each poll by the getX calls and handed to addNewMeasure.
	 */
	private ArrayList measureList = new ArrayList();
	/**
	 * Stays true until the first poll reaches the reporting step; that poll's results are then
	 * replaced by -5 values.
	 */
	private boolean isFirstTime = true;
	/**
	 * Database time, as YYYY-MM-DD HH24:MI:SS text, read on the previous poll; the four queries
	 * only consider statements active after it.
	 */
	private String last_exec_time = "";
	private double defValue = -1;
	private boolean isOracle12c = false;
	private boolean isCDB = false;
	/**
	 * Counts polls since the last throttled INFO message; the version-failure message and the
	 * container-database message share this one counter.
	 */
	private int msgLogCounter = 0;
	
	/**
	 * Set by the version check; it can only become true on version 12 or later, since the
	 * pluggable flag is read just in that branch.
	 */
	private  boolean isMultitenantDb = false;
	/**
	 * Filled by the Data Guard availability check, which repeats on every poll while
	 * isInitCheckNeeded stays true.
	 */
	private  boolean isDataguardEnabled = false;
	/**
	 * Cleared only once a version list with at least three entries arrives, so the version and
	 * Data Guard checks repeat every poll until then.
	 */
	private boolean isInitCheckNeeded = true;
	/**
	 * When true the constructor skips setSid.
	 */
	public boolean isOracleOnCloud = false;
	
	/**
	 * Maps the keys DiskReads, BufferGets, CpuData and ElapsedData to the detail lines each getX
	 * method produced; recreated at the start of every poll so no earlier poll's lines are
	 * explained again.
	 */
	private Hashtable explainQryHash = new Hashtable();
	
	//SSL parameters
	private String isSSL	= "";
	private String trustStorePath	= "";
	private String trustStoreType	= "";	
	private String trustStorePassword	= "";
	/**
	 * Derived from the ssl parameter in the constructor and decides which ConnectionManager
	 * overloads computeMeasures calls.
	 */
	private boolean isSSLEnabled	= false;
	
	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
	/**
	 * Used only by printOut to stamp debug lines with local time to the millisecond.
	 */
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
	
	// global for oracle db
	private Hashtable sslParametersHT = new Hashtable();
	
	
	/**
	 * Reads every parameter through getValueForParam. For user, the SID and the truststore
	 * settings, a null value or the text NULL or none in any case collapses to the empty string;
	 * the password and truststore password go through EgCrypt.decrypt only when a real value is
	 * left.
	 */
	public OraWorkloadTest(String[] testParams) {
		super(testParams);

		// Four measures, matching the four values the getX methods add to measureList on each
		// poll.
		setMeasureCount(4);

		username = getValueForParam("user");
		password = getValueForParam("password");
		oraSid = getValueForParam("info");
		String ddCntStr = getValueForParam("ddCount");
		
		oraSid = getValueForParam("info");
		// A missing info parameter falls back to oracle_sid before the null and none normalization
		// further down.
		if(oraSid==null){
			oraSid = getValueForParam("oracle_sid");
		}
		
		String isCloudHostedParam =  getValueForParam("cloud_hosted");

		
		//SSL
		isSSL	= getValueForParam("ssl");
		// ssl accepts true, yes, T or Y in any case; any other value, or a missing one, leaves SSL
		// off.
		if(isSSL!=null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y"))) {
			isSSLEnabled = true;
		}else {
			isSSLEnabled = false;
		} 
		
		// Truststore path, type and password must all end up non-blank for computeMeasures to fill
		// the SSL parameter table.
		trustStorePath = getValueForParam("truststore_path");
		if(trustStorePath==null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none")) trustStorePath = "";
		
		trustStoreType = getValueForParam("truststore_type");
		if(trustStoreType==null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none")) trustStoreType = "";
		
		trustStorePassword = getValueForParam("truststore_password");
		if(trustStorePassword==null || trustStorePassword.equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none")) trustStorePassword = "";
		else{trustStorePassword = EgCrypt.decrypt(trustStorePassword);
		}
		
		
		//  deal with no params.
		if (username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none")) {
			username = "";
		}
		// Only a real password is decrypted; a missing one or the words NULL or none become the
		// empty string.
		if (password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none")) {
			password = "";
		}else {
			password =  EgCrypt.decrypt(password);
		}
		
		if (oraSid == null || oraSid.equalsIgnoreCase("NULL") 	|| oraSid.equalsIgnoreCase("none"))	 oraSid = "";
		
		
		// cloud_hosted is trimmed and compared without regard to case against true, yes and y.
		if(isCloudHostedParam!=null && (isCloudHostedParam.trim().equalsIgnoreCase("true") || 
				isCloudHostedParam.trim().equalsIgnoreCase("yes") ||
				isCloudHostedParam.trim().equalsIgnoreCase("y"))){
			isOracleOnCloud = true;
		}
		
		// the SID is not set for cloud hosted oracle
		if(!isOracleOnCloud) setSid(oraSid);
		
		// number of top queries to report
		if (ddCntStr != null && !ddCntStr.equalsIgnoreCase("none")) {
			// A value such as 10 sets the rownum limit to 10; text such as ten throws
			// NumberFormatException, prints the trace and restores the default of 5.
			try {
				ddCount = Integer.parseInt(ddCntStr);
			} catch (NumberFormatException ex) {
				ddCount = 5;
				ex.printStackTrace();
			}
		}

		isNewDynamicInfoTest = true;

		// seperator will be string, by spliting string you can get disk_reads fields
		if (fieldSep.length() == 0) {
			synchronized (syncLock) {
				// Checked again inside the lock so that when several constructors race, only the
				// first to enter loads the separator and the rest see it set.
				if (fieldSep.length() == 0) {
					EgTesterInfo egti = new EgTesterInfo("agent");
					fieldSep = egti.getDDSeparator1();
				}
			}
		}
		
		// Passive instances switch defValue to -5.
		if(isPassive) defValue = -5;
		needAgentlessDD = true;
	}
	
	/**
	 * Prefixes the debug text with the local time, reportingName and entity, and writes it to
	 * standard output.
	 */
	public void printOut(String opstr) { // debug output with the current time
		System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ]  : [ "+ reportingName+" ] : [ "+entity+" ] : [ DEBUG ] : >> " + opstr);
	}

	/**
	 * Runs one poll in a fixed order: SSL table, one-time version and Data Guard checks, early
	 * exit for a mounted non-primary standby or a container database, connection, database time,
	 * the four top-N queries, explain plans, then reporting. Every return inside the outer try
	 * still passes through its finally, which closes the result set, statement and connection.
	 */
	public void computeMeasures(Hashtable measureTable) {

		// The four getX results land here, while the explained lines reach the public lists
		// through explainQryHash.
		ArrayList disk_rds_ddinfo = new ArrayList();
		ArrayList buf_gets_ddinfo = new ArrayList();
		ArrayList cpu_tm_ddinfo = new ArrayList();
		ArrayList elapsed_tm_ddinfo = new ArrayList();

		//SSL
		if(isSSLEnabled) {
			printOut("SSL enabled");
			// SSL settings are stored only when path, type and password are all non-blank;
			// otherwise sslParametersHT keeps what it held before, empty on the first poll, and
			// the SSL overloads below still receive it.
			if(trustStorePath.trim().length() >0 && trustStoreType.trim().length() >0 && trustStorePassword.trim().length() >0) {		
		         String protocol = "tcps";
		         String url = "";
		         String targetHostStr = this.targetHost;
		         String portNoStr = this.portNo;
			  	 String oraSidStr = this.oraSid;
			  	 
		  	     // Builds a TCPS descriptor that names oraSid as SERVICE_NAME; host db1, port 2484
		  	     // and sid ORCL give ADDRESS with PROTOCOL=tcps, HOST=db1, PORT=2484 and
		  	     // CONNECT_DATA with SERVICE_NAME=ORCL.
		  	     url = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+targetHostStr+")(PORT="+portNoStr+"))(CONNECT_DATA=(SERVICE_NAME="+oraSidStr+")))";
		  	     
			  	 sslParametersHT.put("isSSLEnabled","True");
			  	 sslParametersHT.put("urlWithSSL",url);
				 sslParametersHT.put("trustStorePath",trustStorePath);
				 sslParametersHT.put("trustStoreType",trustStoreType);
				 sslParametersHT.put("trustStorePassword",trustStorePassword);
				 sslParametersHT.put("egReportName",reportingName);
				 sslParametersHT.put("eGTestName",entity);
			}else {
				printOut("Please provide valid key store details");
			}
		}else {
			printOut("SSL is not enabled");
		}
		// Handling for multitenant oracle database
		if(isInitCheckNeeded){
			//First time only lets check oracle version greater than or equal to 12c
			if(isSSLEnabled)
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity,targetHost,portNo,oraSid,username,password,debug,reportingName,sslParametersHT);
			else isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity,targetHost,portNo,oraSid,username,password,debug,reportingName);

			ArrayList versionList = new ArrayList();
			// Version details are looked up by reportingName:oraSid; entry 0 is read as the major
			// version Integer, entry 1 as the container flag and entry 2 as the pluggable flag,
			// both compared with true.
			versionList = ConnectionManager.getOracleVersionDetail(reportingName+":"+oraSid);
			printOut("versionList :"+versionList);
			// Three or more entries end the init checks for good; anything shorter, or null,
			// leaves isInitCheckNeeded true so the next poll tries again.
			if(versionList !=null && versionList.size() >2){
				int orVerInt =  (Integer)versionList.get(0);
				// Added CDB Check
				String containerCheckStr =  (String)versionList.get(1);
				if(containerCheckStr.equalsIgnoreCase("true")){
					isCDB = true;
				}
				if(orVerInt >= 12){
					isOracle12c = true;
					String pluggableDbCheckStr =  (String)versionList.get(2);
					if(pluggableDbCheckStr.equalsIgnoreCase("true")) isMultitenantDb = true;
				}
				isInitCheckNeeded = false;
			}else{
				// Throttles the INFO message: at counter 0 it logs, resets and steps to 1; polls
				// that find 1 through 5 stay silent, and the one that finds 6 logs again, so one
				// message per six failing polls.
				if(msgLogCounter >5 || msgLogCounter == 0){
					logToErrorFile("INFO ",  entity +" Couldn't able to find oracle version, versionList :"+ versionList, 
							" targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
					msgLogCounter  =0;
				}
				msgLogCounter++;
			}
		}
		
		// With Data Guard present, an empty status table or a missing entry ends the poll before
		// any connection, and so does a role other than PRIMARY while the database is only
		// MOUNTED; no measures are added for that poll.
		if(isDataguardEnabled){
			Hashtable statusDataTable = new Hashtable();
			if(isSSLEnabled) //SSL
				statusDataTable = ConnectionManager.getDataGuardStatus(entity,targetHost,portNo,oraSid,username,password,debug,reportingName,sslParametersHT);
			else 
				statusDataTable = ConnectionManager.getDataGuardStatus(entity,targetHost,portNo,oraSid,username,password,debug,reportingName);
			
			if(statusDataTable == null || statusDataTable.size() == 0) return;
			
			// Status rows are keyed by reportingName:oraSid; entry 2 holds the database role and
			// entry 3 the open mode.
			ArrayList statusDataList =(ArrayList)statusDataTable.get(reportingName+":"+oraSid);
			if(statusDataList== null || statusDataList.size() <=0)  return;
				
			String dgDbRole = (String)statusDataList.get(2);
			String dbOpenMode = (String)statusDataList.get(3);		
			if(!dgDbRole.equalsIgnoreCase("PRIMARY") && dbOpenMode.equalsIgnoreCase("MOUNTED")) return;
		}

		Statement schemaStmt = null;
		ResultSet schemaRs = null;

		String dbtime = "";
		// Reads the database clock in the same pattern the top-N queries pass to to_date, so the
		// value can be placed back into them unchanged.
		String timeQry  = "SELECT TO_CHAR (SYSDATE, 'YYYY-MM-DD HH24:MI:SS') FROM DUAL";
		
		// Fresh measure list and explain map for each poll, so values from an earlier poll never
		// mix into this one.
		measureList = new ArrayList();
		explainQryHash = new Hashtable();
		
		try {
			try {
				
				// A multitenant container database is skipped with its own throttled message,
				// logged at counter 0 and then once every four skipped polls; a pluggable database
				// is reached through the service connection instead.
				if(isMultitenantDb){
					if(isCDB){ 
						if(msgLogCounter >3 || msgLogCounter == 0){
							logToErrorFile("INFO",  "OraWorkloadTest doesnot run for CDB : ", 
									"targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
							msgLogCounter  =0;
						}
						msgLogCounter++;
						return;
					}

					System.out.println("OraWorkloadTest before getting connection" + " targetHost:" + targetHost+" CurrentTime:"+new Date());
					if(isSSLEnabled) //SSL
						conn = ConnectionManager.getOraServiceConn(entity,targetHost, portNo, oraSid, username, password,debug,sslParametersHT);
					else 
						conn = ConnectionManager.getOraServiceConn(entity,targetHost, portNo, oraSid, username, password,debug);
				}else{
					System.out.println("OraWorkloadTest before getting connection" + " targetHost:" + targetHost+" CurrentTime:"+new Date());
					if(isSSLEnabled) //SSL
						conn = ConnectionManager.getConnection(entity,targetHost, portNo, oraSid, username,password, debug,sslParametersHT);
					else 
						conn = ConnectionManager.getConnection(entity,targetHost, portNo, oraSid, username,password, debug);
				}
			} catch (Exception e1) {
				// A connection failure ends the poll without measures; the outer finally still
				// runs.
				e1.printStackTrace();
				return;
			}
			// A null connection is logged and ends the poll, so no measures are reported for it.
			if (conn == null) {
				logToErrorFile("Error  :", entity  , "Connection is null" +  " targetHost:" + targetHost +
						" reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
				
				System.out.println("OraWorkloadTest Connection is null" + " targetHost:" + targetHost+" CurrentTime:"+new Date());
				return;
			}else {
				System.out.println("OraWorkloadTest connection is established" + " targetHost:" + targetHost+" CurrentTime:"+new Date());
			}
			// Create Statement
			try {
				// A failed createStatement closes the new connection before returning, so the next
				// poll starts without it.
				schemaStmt = conn.createStatement();
			} catch (Exception ex) {
				logToErrorFile("Error :", "OraWorkloadTest Failed to Create Statement" 
						+ " targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo
						+ " SID :" + oraSid, ex.toString());
				ex.printStackTrace();
				closeConn(conn);
				return;
			}
			
			System.out.println("OraWorkloadTest statement is created" + " targetHost:" + targetHost+" CurrentTime:"+new Date());
			// read the current database time
			try {
				System.out.println("OraWorkloadTest before executing query dbtime" + " targetHost:" + targetHost+" CurrentTime:"+new Date());
				// DUAL yields one row, so the loop keeps that single time. If the query fails,
				// dbtime keeps its initial value, which then becomes last_exec_time below.
				schemaRs =  schemaStmt.executeQuery(timeQry);
				System.out.println("OraWorkloadTest after execting query dbtime" + " targetHost:" + targetHost+" CurrentTime:"+new Date());
				while (schemaRs.next()) {
					dbtime = schemaRs.getString(1);
				}
				
				closeRs(schemaRs);
				
			}catch (Exception e) {
				System.out.println("Exception Occured in OraWorkloadTest.computeMeasures():"+e.toString());
				logToErrorFile("Error  :", entity + " ComputeMeasures() exception " + 
						" targetHost:" + targetHost + " reportingName :" + 
						reportingName + " Port :" + portNo + " SID :" + 
						oraSid, e.toString());
				e.printStackTrace();
			}
			
			// All four queries share schemaStmt, and each closes its own result set in finally
			// before the next one runs. Their call order fixes the order of measureList: disk
			// reads, buffer gets, CPU, elapsed.
			disk_rds_ddinfo = getDiskReads(schemaStmt);
			buf_gets_ddinfo = getBufferGets(schemaStmt);
			cpu_tm_ddinfo = getCpuTime(schemaStmt);
			elapsed_tm_ddinfo = getElapsedTime(schemaStmt);
			
			// Updated only after the four queries, so they still use the previous poll's time as
			// the start of their window; setting it before them would shrink that window to almost
			// nothing.
			last_exec_time = dbtime;
			
			System.out.println(entity + " explainQryHash :" + explainQryHash);
			//Check whether we are recived explain plan quries or not
			if(explainQryHash != null && explainQryHash.size() != 0){
				// Categories come out in Hashtable order, which is not fixed; each explained line
				// still goes to the list that matches its own key, so the order does not change
				// the result.
				Enumeration enumKeys = explainQryHash.keys();
				while(enumKeys.hasMoreElements()){
					ArrayList explainQryList =  new ArrayList();
					String ddName = (String)enumKeys.nextElement();
					if(ddName.equalsIgnoreCase("CpuData")){
						explainQryList = (ArrayList)explainQryHash.get(ddName);
					}else if(ddName.equalsIgnoreCase("ElapsedData")){
						explainQryList = (ArrayList)explainQryHash.get(ddName);
					}else if(ddName.equalsIgnoreCase("BufferGets")){
						explainQryList = (ArrayList)explainQryHash.get(ddName);
					}else if(ddName.equalsIgnoreCase("DiskReads")){
						explainQryList = (ArrayList)explainQryHash.get(ddName);
					}
					
					// An empty category is skipped, and the other categories and addNewMeasure
					// still run.
					if(explainQryList == null || explainQryList.size() == 0) continue;
					boolean isNotHeadder =false;
					
					for(int l=0;l<explainQryList.size();l++){
						String ddFldsStr = (String)explainQryList.get(l);
						if(ddFldsStr == null || ddFldsStr.trim().length() ==0) continue;
						
						// Splits at the last #: the part before is the detail line up to the SQL
						// text, the part after is sqlId/childNo. Using the last # keeps any #
						// inside the SQL text in the display part; for a line ending in select 1
						// from t#4x7k2/0, the display ends at t and the key is 4x7k2/0.
						String ddDisplayStr = ddFldsStr.substring(0,ddFldsStr.lastIndexOf("#"));
						if(ddDisplayStr == null || ddDisplayStr.trim().length() ==0) continue;
						
						String pSqlIDAndChld = ddFldsStr.substring(ddFldsStr.lastIndexOf("#")+1,ddFldsStr.length());
						// A / must separate the sql id from the child number; the check below then
						// requires exactly two non-empty tokens, so a key such as 4x7k2/ or
						// 4x7k2/0/1 is skipped.
						if(pSqlIDAndChld == null || pSqlIDAndChld.trim().length() <=0 || pSqlIDAndChld.indexOf("/") <=-1) continue;
						
						StringTokenizer tokens = new StringTokenizer(pSqlIDAndChld,"/");
						if(tokens.countTokens()!=2) continue;
						
						String pSqlID = tokens.nextToken();
						String pChldNo = tokens.nextToken();
						if(pSqlID  == null || pSqlID.trim().length() ==0  || pChldNo  == null || pChldNo.trim().length() ==0 ) continue;
						
						//print explain plan.
						String explainQry = "SELECT child_number,id,operation,OPTIONS,object_name, optimizer,cardinality num_Rows,bytes,cost,partition_start,partition_stop,cpu_cost, io_cost,access_predicates  FROM v$sql_plan where sql_id='"+pSqlID+"'  and child_number='"+pChldNo+"'";
						System.out.println(entity +  " explainQry :" + explainQry);
						// Reuses schemaStmt; running a new query on it closes the previous result
						// set on that statement, as JDBC specifies.
						try {
							System.out.println("OraWorkloadTest before executing explainQry" + " targetHost:" + targetHost+" CurrentTime:"+new Date());
							schemaRs =  schemaStmt.executeQuery(explainQry);
							System.out.println("OraWorkloadTest after execting query explainQry" + " targetHost:" + targetHost+" CurrentTime:"+new Date());
							String explanPlanStr = "";
							int explainRowCount = 0;
							
							StringBuffer sb = new StringBuffer();
							// The header row is written from result-set metadata on the first data
							// row only, so a plan with no rows yields just the opening and closing
							// table tags.
							sb.append("<table border='0' cellspacing='0' cellpadding='0' width='100%'>");
							while (schemaRs.next()) {
								
								// All 14 column names are read on every row but used only while
								// explainRowCount is still 0.
								ResultSetMetaData rsmd  = schemaRs.getMetaData();
								String col1 = rsmd.getColumnName(1);
								String col2 = rsmd.getColumnName(2);
								String col3 = rsmd.getColumnName(3);
								String col4 = rsmd.getColumnName(4);
								String col5 = rsmd.getColumnName(5);
								String col6 = rsmd.getColumnName(6);
								String col7 = rsmd.getColumnName(7);
								String col8 = rsmd.getColumnName(8);
								String col9 = rsmd.getColumnName(9);
								String col10 = rsmd.getColumnName(10);
								String col11 = rsmd.getColumnName(11);
								String col12 = rsmd.getColumnName(12);
								String col13 = rsmd.getColumnName(13);
								String col14 = rsmd.getColumnName(14);
								
								if(explainRowCount ==0){
									sb.append("<tr>");
									sb.append("<td align='center' class='lineright padding4 table_head' style='font-size: 12px !important'>" + col1 +"</td>");
									sb.append("<td align='center' class='lineright padding4 table_head' style='font-size: 12px !important'>" + col2 +"</td>");
									sb.append("<td align='center' class='lineright padding4 table_head' style='font-size: 12px !important'>" + col3 +"</td>");
									sb.append("<td align='center' class='lineright padding4 table_head' style='font-size: 12px !important'>" + col4 +"</td>");
									sb.append("<td align='center' class='lineright padding4 table_head' style='font-size: 12px !important'>" + col5 +"</td>");
									
									sb.append("<td class='lineright padding4 table_head' align='center'>" + col6 +"</td>");
									sb.append("<td class='lineright padding4 table_head' align='center'>" + col7 +"</td>");
									sb.append("<td class='lineright padding4 table_head' align='center'>" + col8 +"</td>");
									sb.append("<td class='lineright padding4 table_head' align='center'>" + col9 +"</td>");
									sb.append("<td class='lineright padding4 table_head' align='center'>" + col10 +"</td>");
									
									sb.append("<td class='lineright padding4 table_head' align='center'>" + col11 +"</td>");
									sb.append("<td class='lineright padding4 table_head' align='center'>" + col12 +"</td>");
									sb.append("<td class='lineright padding4 table_head' align='center'>" + col13 +"</td>");
									sb.append("<td class='lineright padding4 table_head' align='center'>" + col14 +"</td>");
									sb.append("</tr>");
								}
								
								explainRowCount++;
								
								// Each value passes through OraExePlnStTest.htmlEncode before it
								// is placed in a cell.
								col1 = OraExePlnStTest.htmlEncode(schemaRs.getString(1));
								col2 = OraExePlnStTest.htmlEncode(schemaRs.getString(2));
								col3 = OraExePlnStTest.htmlEncode(schemaRs.getString(3));
								col4 = OraExePlnStTest.htmlEncode(schemaRs.getString(4));
								col5 = OraExePlnStTest.htmlEncode(schemaRs.getString(5));
								col6 = OraExePlnStTest.htmlEncode(schemaRs.getString(6));
								col7 = OraExePlnStTest.htmlEncode(schemaRs.getString(7));
								col8 = OraExePlnStTest.htmlEncode(schemaRs.getString(8));
								col9 = OraExePlnStTest.htmlEncode(schemaRs.getString(9));
								col10 = OraExePlnStTest.htmlEncode(schemaRs.getString(10));
								
								col11 = OraExePlnStTest.htmlEncode(schemaRs.getString(11));
								col12 = OraExePlnStTest.htmlEncode(schemaRs.getString(12));
								col13 = OraExePlnStTest.htmlEncode(schemaRs.getString(13));
								col14 = OraExePlnStTest.htmlEncode(schemaRs.getString(14));
								
								// A null value, a blank one or the literal text null shows as a
								// dash, so every row keeps all 14 cells.
								if(col1 == null || col1.trim().equalsIgnoreCase("null") || col1.trim().length() == 0) col1 = "-";
								if(col2 == null || col2.trim().equalsIgnoreCase("null") || col2.trim().length() == 0) col2 = "-";
								if(col3 == null || col3.trim().equalsIgnoreCase("null") || col3.trim().length() == 0) col3 = "-";
								if(col4 == null || col4.trim().equalsIgnoreCase("null") || col4.trim().length() == 0) col4 = "-";
								if(col5 == null || col5.trim().equalsIgnoreCase("null") || col5.trim().length() == 0) col5 = "-";
								if(col6 == null || col6.trim().equalsIgnoreCase("null") || col6.trim().length() == 0) col6 = "-";
								if(col7 == null || col7.trim().equalsIgnoreCase("null") || col7.trim().length() == 0) col7 = "-";
								if(col8 == null || col8.trim().equalsIgnoreCase("null") || col8.trim().length() == 0) col8 = "-";
								if(col9 == null || col9.trim().equalsIgnoreCase("null") || col9.trim().length() == 0) col9 = "-";
								if(col10 == null || col10.trim().equalsIgnoreCase("null") || col10.trim().length() == 0) col10 = "-";

								if(col11== null || col11.trim().equalsIgnoreCase("null") || col11.trim().length() == 0) col11 = "-";
								if(col12== null || col12.trim().equalsIgnoreCase("null") || col12.trim().length() == 0) col12 = "-";
								if(col13== null || col13.trim().equalsIgnoreCase("null") || col13.trim().length() == 0) col13 = "-";
								if(col14== null || col14.trim().equalsIgnoreCase("null") || col14.trim().length() == 0) col14 = "-";
								
								sb.append("<tr>");
								sb.append("<td align='center' class='padding2 tdborder_ad fontSizethrshold'>" + col1 +"</td>");
								sb.append("<td align='center' class='padding2 tdborder_ad fontSizethrshold'>" + col2 +"</td>");
								sb.append("<td align='center' class='padding2 tdborder_ad fontSizethrshold'>" + col3 +"</td>");
								sb.append("<td align='center' class='padding2 tdborder_ad fontSizethrshold'>" + col4 +"</td>");
								sb.append("<td align='center' class='padding2 tdborder_ad fontSizethrshold'>" + col5 +"</td>");
									
								sb.append("<td align='center' class='padding2 tdborder_ad fontSizethrshold'>" + col6 +"</td>");
								sb.append("<td align='center' class='padding2 tdborder_ad fontSizethrshold'>" + col7 +"</td>");
								sb.append("<td align='center' class='padding2 tdborder_ad fontSizethrshold'>" + col8 +"</td>");
								sb.append("<td align='center' class='padding2 tdborder_ad fontSizethrshold'>" + col9 +"</td>");
								sb.append("<td align='center' class='padding2 tdborder_ad fontSizethrshold'>" + col10 +"</td>");
								
								sb.append("<td align='center' class='padding2 tdborder_ad fontSizethrshold'>" + col11 +"</td>");
								sb.append("<td align='center' class='padding2 tdborder_ad fontSizethrshold'>" + col12 +"</td>");
								sb.append("<td align='center' class='padding2 tdborder_ad fontSizethrshold'>" + col13 +"</td>");
								sb.append("<td align='center' class='padding2 tdborder_ad fontSizethrshold'>" + col14 +"</td>");
								
								sb.append("</tr>");
							}
							
							closeRs(schemaRs);
							sb.append("</table>");
							explanPlanStr = sb.toString();
							// Forming Data String
							String tmpDdLine = "";
							tmpDdLine =   explanPlanStr;
							
							// Joins the display part, the separator and the plan table, so the
							// explained line carries one more field than the 15 the getX methods
							// built.
							String ddExplainLine = ddDisplayStr+fieldSep+tmpDdLine;
							
							// Appended to the public list for its category; these lists keep
							// growing across polls until the first-poll reset or freeTest empties
							// them.
							if(ddName.equalsIgnoreCase("CpuData"))  cpu_time.add(new String(ddExplainLine));
							else if(ddName.equalsIgnoreCase("ElapsedData")) elapsed_time.add(new String(ddExplainLine));
							else if(ddName.equalsIgnoreCase("BufferGets")) buffer_gets.add(new String(ddExplainLine));
							else if(ddName.equalsIgnoreCase("DiskReads")) disk_reads.add(new String(ddExplainLine));
	
						}catch (Exception e) {
							// A failed plan query is logged and the loop moves on to the next
							// statement, so one bad plan does not stop the others or the reporting
							// step.
							System.out.println("Exception Occured in OraWorkloadTest.computeMeasures():"+e.toString());
							logToErrorFile("Error  :", entity + " ComputeMeasures() exception " + 
									" targetHost:" + targetHost + " reportingName :" + 
									reportingName + " Port :" + portNo + " SID :" + 
									oraSid, e.toString());
							e.printStackTrace();
						}
						
					}
				}
			
				// Store ddinfo from SQL_AREA into the buffer
				if (isFirstTime) {
					// The first poll's detail lines and measures are dropped and four -5.0 values
					// are reported instead, since its queries ran against the initial
					// last_exec_time rather than a time read from the database.
					isFirstTime = false;
					disk_reads = new ArrayList();
					buffer_gets = new ArrayList();
					cpu_time = new ArrayList();
					elapsed_time = new ArrayList();
					measureList = new ArrayList();
					
					measureList.add(new Double(-5.0));
					measureList.add(new Double(-5.0));
					measureList.add(new Double(-5.0));
					measureList.add(new Double(-5.0));
					addNewMeasure(measureList);

				} else {
					// Later polls report whatever the four getX methods placed in measureList.
					addNewMeasure(measureList);
				}
				
				System.out.println(entity+" measureList :"+measureList);
				
				// Closed here after reporting; the finally below closes them again, which JDBC
				// treats as a no-op on objects already closed.
				closeStmt(schemaStmt);
				closeConn(conn);
			}
		} catch (Exception e) {
			
			// Catches failures anywhere in the poll, including a detail line without # or a bad
			// cast, and logs them together with host, port and SID.
			e.printStackTrace();

			logToErrorFile("Error  :", entity + " ComputeMeasures() exception while uploading"+ 
					" targetHost:" + targetHost + " reportingName :" +
					reportingName + " Port :" + portNo + " SID :" + 
					oraSid, e.toString());
		
		} finally {
			closeRs(schemaRs);
			closeStmt(schemaStmt);
			closeConn(conn);
		}

	}

	// Get top N Query from Disk Reads
	private ArrayList getDiskReads(Statement sm) {

		// Ranks statements by disk reads per execution and adds the top value to measureList; its
		// rows also go into explainQryHash under DiskReads.
		ResultSet diskRds_rs = null;
		double execution_d = 0;
		double cpu_time_d = 0;
		double elapsed_time_d = 0;
		double ela_micro_d = 0;
		double disk_reads_expr = 0;
		int isFrstTime = 1;
		String mod_p = "";
		String rows_processed_s = ""; 
		String parsing_user_id_s = "";
		String command_type_s = "" ;
		String first_load_time_s = "" ;
		String disk_reads_qry = "";
		String rolecheckqry = "";
		String sqlStr = "" ;
		String sid="";
		String userName="";
		String machine="";
		String program="";
		double disk_rds = 0D;
		String sqlIdStr = "" ;
		String childNoStr = "";
				
		// Joins V$SQLAREA with v$session on sql_id, so a statement run by two sessions yields two
		// rows. Rows need at least one execution and one disk read and must have been active after
		// last_exec_time; they are sorted by disk reads per execution, highest first, and the
		// outer rownum keeps the top ddCount. Example: 1200 reads over 4 executions ranks at 300.
		disk_reads_qry = "select * from (select b.sid,b.USERNAME,b.machine,b.program,a.DISK_READS,a.EXECUTIONS,a.CPU_TIME,a.ELAPSED_TIME,a.sql_id,b.sql_child_number,a.sql_text,(a.DISK_READS/a.EXECUTIONS) diskreadperexec from V$SQLAREA a,v$session b where a.sql_id=b.sql_id and Executions > 0 and DISK_READS > 0 and a.LAST_ACTIVE_TIME > to_date('"
				+ last_exec_time + "','yyyy-mm-dd hh24:mi:ss') order by diskreadperexec desc) where rownum <= " + ddCount + "";
		
		System.out.println(" (getDiskReads) query :" + disk_reads_qry);
		ArrayList v = new ArrayList();
		try {

			// With no connection this method still adds -5.0, keeping the later measures in their
			// positions.
			if (conn == null) {
				System.out.println("OraWorkloadTest connection is null");
				measureList.add(new Double(-5.0));
				return v;
			}
			// A null statement is replaced by a new one created from conn; a failure there also
			// adds -5.0 and returns.
			if (sm == null) {
				try {
					sm = conn.createStatement();
				} catch (Exception ex) {
					logToErrorFile("Error :", "OraWorkloadTest Failed to Create Statement" 
							+  " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid , ex.toString());
					ex.printStackTrace();
					measureList.add(new Double(-5.0));
					return v;
				}
			}
			System.out.println("OraWorkloadTest before executing diskreads query" + " targetHost:" + targetHost+" CurrentTime:"+new Date());
			diskRds_rs = sm.executeQuery(disk_reads_qry);
			System.out.println("OraWorkloadTest after executing diskreads query" + " targetHost:" + targetHost+" CurrentTime:"+new Date());

			int rowCount = 0;
			ArrayList explainQryList =  new ArrayList();
			while (diskRds_rs.next()) {
				
				rowCount++;
				
				sid=diskRds_rs.getString(1);
				userName = diskRds_rs.getString(2);
				machine = diskRds_rs.getString(3);
				program = diskRds_rs.getString(4);
				disk_rds = diskRds_rs.getDouble(5);
				execution_d = diskRds_rs.getDouble(6);  
				cpu_time_d = diskRds_rs.getDouble(7); 
				elapsed_time_d = diskRds_rs.getDouble(8);
				sqlIdStr = diskRds_rs.getString(9); 
				childNoStr = diskRds_rs.getString(10); 
				sqlStr = diskRds_rs.getString(11);
				disk_reads_expr = diskRds_rs.getDouble(12);

				// Missing user, sid and program values become dashes so no detail field is ever
				// empty or null.
				if (userName == null        || userName.trim().equalsIgnoreCase("null") || userName.trim().length() == 0 ) userName="-";
				if (sid == null             || sid.trim().equalsIgnoreCase("null")      || sid.trim().length() == 0) sid="-";
				if (program == null         || program.trim().equalsIgnoreCase("null")  || program.trim().length() == 0) program="-";
				
				// rows without sql id or child number can't be explained
				if(sqlIdStr == null || sqlIdStr.trim().length() ==0 || childNoStr == null || childNoStr.trim().length() ==0) continue;
				
				// V$SQLAREA times are in microseconds; 2,500,000 becomes 2.5 seconds. The check
				// skips the division for zero.
				if (cpu_time_d > 0) {
					cpu_time_d = cpu_time_d / 1000000;
				}
				if (elapsed_time_d > 0) {
					elapsed_time_d = elapsed_time_d / 1000000;
				}

				String mxspl_s = round(disk_reads_expr, 4);
				String cputm_s = round(cpu_time_d, 4);
				String ela_tm = round(elapsed_time_d, 4);

				// Rows arrive highest first, so the first row kept supplies the measure, the
				// largest disk reads per execution among the rows kept.
				if (isFrstTime == 1) {
					isFrstTime = 0;
					measureList.add(new Double(disk_reads_expr));
				}
				// Builds 15 fields at the noted positions; this method fills 4 and 9 and leaves 5,
				// 10, 11 and 12 as dashes, so all four categories share one layout. The last field
				// ends with #sqlId/childNo, which computeMeasures splits off to find the plan.
				ddLine = sid + fieldSep //0
						+ userName + fieldSep //1
						+ machine + fieldSep //2
						+ program + fieldSep //3
						+ disk_rds + fieldSep //4
						+ "-" + fieldSep       //5
						+ cputm_s + fieldSep //6
						+ ela_tm + fieldSep //7
						+ execution_d + fieldSep//8
						+ mxspl_s + fieldSep//9
						+ "-" + fieldSep       //10
						+ "-" + fieldSep       //11
						+ "-" + fieldSep       //12
						+ sqlIdStr + fieldSep //13
						+ sqlStr+"#"+sqlIdStr+"/"+childNoStr;//14
				
				v.add(ddLine);
				
				explainQryList.add(new String(ddLine));
			}
			
			// When no row was kept, this adds the value left from the last row read, or 0 when the
			// query returned no rows at all.
			if (isFrstTime == 1) {
				measureList.add(new Double(disk_reads_expr));
			}
			
			// Stored even when empty; computeMeasures skips categories with no lines.
			explainQryHash.put("DiskReads",explainQryList);
		} catch (Exception e) {

			e.printStackTrace();

			// A query failure adds -5.0 for this measure and returns whatever lines were built so
			// far.
			measureList.add(new Double(-5.0));
			
			return v;
		} finally {
			// Only the result set is closed here; the statement is shared and computeMeasures
			// closes it.
			closeRs(diskRds_rs);
		}
		return v;
	}

	// Get top N Query from Buffer Gets
	private ArrayList getBufferGets(Statement sm) {

		ResultSet bufGets_rs = null;
		double execution_d = 0;
		double cpu_time_d = 0;
		double elapsed_time_d = 0;
		double ela_micro_d = 0;
		double buff_gets_expr = 0;
		int isFrstTime = 1;
		String mod_p = "";
		String rows_processed_s = ""; 
		String parsing_user_id_s = "";
		String comman_type_s = "" ;
		String first_load_time_s = "" ;
		String sqlStr = "" ;
		String buffer_gets_qry = "" ;
		String sid="";
		String userName="";
		String machine = "";
		String program = "";
		double buffer_gets = 0D;
		String sqlIdStr = "" ;
		String childNoStr = "";
		String orgSqlText = "" ;
		String pqlst = "";
		
		// Same shape as the disk read query, ranked by buffer gets per execution; 5000 gets over
		// 10 executions ranks at 500.
		buffer_gets_qry = "select * from (select b.sid,b.USERNAME,b.machine,b.program,a.BUFFER_GETS,a.EXECUTIONS,a.CPU_TIME,a.ELAPSED_TIME,a.sql_id,b.sql_child_number,a.sql_text ,(a.BUFFER_GETS/a.EXECUTIONS) getsperexec from V$SQLAREA a,v$session b where a.sql_id=b.sql_id and  Executions > 0 and BUFFER_GETS > 0 and a.LAST_ACTIVE_TIME > to_date('"
				+ last_exec_time + "','yyyy-mm-dd hh24:mi:ss') order by getsperexec desc) where rownum <= " + ddCount + "";
		
		ArrayList v = new ArrayList();
		
		try {

			// With no connection this method adds -5.0, keeping the CPU and elapsed measures in
			// their positions.
			if (conn == null) {
				
				System.out.println("OraWorkloadTest connection is null");
				
				measureList.add(new Double(-5.0));
				
				return v;
			}

			if (sm == null) {
				try {
					sm = conn.createStatement();
				} catch (Exception ex) {
					
					logToErrorFile("Error :", "OraWorkloadTest Failed to Create Statement" + 
							" reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid, ex.toString());
					
					ex.printStackTrace();
					
					measureList.add(new Double(-5.0));
					
					return v;
				}
			}
			
			System.out.println("OraWorkloadTest before executing buffergets query" + " targetHost:" + targetHost+" CurrentTime:"+new Date());
			bufGets_rs = sm.executeQuery(buffer_gets_qry);
			System.out.println("OraWorkloadTest after executing buffergets query" + " targetHost:" + targetHost+" CurrentTime:"+new Date());

			ArrayList explainQryList =  new ArrayList();
			while (bufGets_rs.next()) {
				
				sid=bufGets_rs.getString(1);
				userName = bufGets_rs.getString(2);
				machine = bufGets_rs.getString(3);
				program = bufGets_rs.getString(4);
				buffer_gets = bufGets_rs.getDouble(5);
				execution_d = bufGets_rs.getDouble(6);  
				cpu_time_d = bufGets_rs.getDouble(7); 
				elapsed_time_d = bufGets_rs.getDouble(8);
				sqlIdStr = bufGets_rs.getString(9); 
				childNoStr = bufGets_rs.getString(10); 
				sqlStr = bufGets_rs.getString(11);
				buff_gets_expr = bufGets_rs.getDouble(12);

				if (userName == null        || userName.trim().equalsIgnoreCase("null") || userName.trim().length() == 0 ) userName="-";
				if (sid == null             || sid.trim().equalsIgnoreCase("null")      || sid.trim().length() == 0) sid="-";
				if (program == null         || program.trim().equalsIgnoreCase("null")  || program.trim().length() == 0) program="-";
				
				// rows without sql id or child number can't be explained
				if(sqlIdStr == null || sqlIdStr.trim().length() ==0 || childNoStr == null || childNoStr.trim().length() ==0) continue;
				
				
				// Microseconds to seconds, as in getDiskReads; 1,500,000 becomes 1.5.
				if (cpu_time_d > 0) {
					cpu_time_d = cpu_time_d / 1000000;
				}
				if (elapsed_time_d > 0) {
					elapsed_time_d = elapsed_time_d / 1000000;
				}
				
				// mxspl_s holds gets per execution and goes to field 10, while the raw buffer gets
				// go to field 5.
				String mxspl_s = round(buff_gets_expr, 4);
				String cputm_s = round(cpu_time_d, 4);
				String ela_tm = round(elapsed_time_d, 4);

				// The first row kept carries the highest gets per execution and becomes the second
				// measure.
				if (isFrstTime == 1) {
					isFrstTime = 0;
					measureList.add(new Double(buff_gets_expr));
				}
				
				// This category fills fields 5 and 10 and leaves 4, 9, 11 and 12 as dashes.
				ddLine = sid + fieldSep //0
				+ userName + fieldSep //1
				+ machine + fieldSep //2
				+ program + fieldSep //3
				+ "-" + fieldSep       //4
				+ buffer_gets + fieldSep//5
				+ cputm_s + fieldSep  //6
				+ ela_tm + fieldSep   //7
				+ execution_d  + fieldSep//8
				+ "-" + fieldSep       //9
				+ mxspl_s + fieldSep//10
				+ "-" + fieldSep      //11
				+ "-" + fieldSep      //12
				+ sqlIdStr + fieldSep //13
				+ sqlStr+"#"+sqlIdStr+"/"+childNoStr;//14
				
				v.add(ddLine);
				explainQryList.add(new String(ddLine));
			}
			
			// When no row was kept, this adds the value left from the last row read, or 0 when
			// none came back.
			if (isFrstTime == 1) {
				measureList.add(new Double(buff_gets_expr));
			}
			
			explainQryHash.put("BufferGets",explainQryList);
			
		} catch (Exception e) {

			e.printStackTrace();
			
			// A query failure adds -5.0 for the buffer gets measure.
			measureList.add(new Double(-5.0));
			
			return v;
		} finally {
			closeRs(bufGets_rs);
		}

		return v;
	}

	// Get top N cpu time queries
	private ArrayList getCpuTime(Statement sm) {

		ResultSet cpu_time_expr_rs = null;
		double cpu_time_expr = 0.0d;
		double cputimeexp_micro = 0.0d;
		double execution_d = 0.0d;
		double cpu_time_d = 0.0d;
		double elapsed_time_d = 0.0d;
		int isFrstTime = 1;
		String mod_p = "";
		String rows_processed_s = "";
		String parsing_user_id_s = "";
		String first_load_time_s = "";
		String command_type_s = "";
		String sqlStr = "" ;
		String cpu_time_qry = "";
		String sid="";
		String userName="";
		String machine = "";
		String program = "";
		String sqlIdStr = "" ;
		String childNoStr = "";
		String orgSqlText = "" ;
		String pqlst = "";

		// Ranks by CPU time per execution among statements with some CPU time that were active
		// after last_exec_time, keeping the top ddCount rows.
		cpu_time_qry = "select * from (select b.sid,b.USERNAME,b.machine,b.program,a.EXECUTIONS,a.CPU_TIME,a.ELAPSED_TIME,a.sql_id,b.sql_child_number,a.sql_text ,(a.CPU_TIME/a.EXECUTIONS) cpuperexec from V$SQLAREA a,v$session b where a.sql_id=b.sql_id and Executions > 0 and CPU_TIME > 0 and a.LAST_ACTIVE_TIME > to_date('"
				+ last_exec_time + "','yyyy-mm-dd hh24:mi:ss') order by cpuperexec desc)where rownum <= " + ddCount + "";
		System.out.println(" query getCpuTime() :" + cpu_time_qry);
		ArrayList v = new ArrayList();
		try {

			if (conn == null) {
				System.out.println("OraWorkloadTest connection is null");
				
				measureList.add(new Double(-5.0));
				
				return v;
			}
			if (sm == null) {
				try {
					sm = conn.createStatement();
				} catch (Exception ex) {
					logToErrorFile("Error :", "OraWorkloadTest Failed to Create Statement" + 
							" reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid, ex.toString());
					ex.printStackTrace();
					
					measureList.add(new Double(-5.0));
					
					return v;
				}
			}
			System.out.println("OraWorkloadTest before executing cpu time query" + " targetHost:" + targetHost+" CurrentTime:"+new Date());
			cpu_time_expr_rs = sm.executeQuery(cpu_time_qry);
			System.out.println("OraWorkloadTest after executing cpu time query" + " targetHost:" + targetHost+" CurrentTime:"+new Date());
			
			ArrayList explainQryList =  new ArrayList();
			while (cpu_time_expr_rs.next()) {
				
				sid=cpu_time_expr_rs.getString(1);
				userName = cpu_time_expr_rs.getString(2);
				machine = cpu_time_expr_rs.getString(3);
				program = cpu_time_expr_rs.getString(4);
				execution_d = cpu_time_expr_rs.getDouble(5);  
				cpu_time_d = cpu_time_expr_rs.getDouble(6); 
				elapsed_time_d = cpu_time_expr_rs.getDouble(7);
				sqlIdStr = cpu_time_expr_rs.getString(8); 
				childNoStr = cpu_time_expr_rs.getString(9); 
				sqlStr = cpu_time_expr_rs.getString(10);
				cpu_time_expr = cpu_time_expr_rs.getDouble(11);

				if (userName == null        || userName.trim().equalsIgnoreCase("null") || userName.trim().length() == 0 ) userName="-";
				if (sid == null             || sid.trim().equalsIgnoreCase("null")      || sid.trim().length() == 0) sid="-";
				if (program == null         || program.trim().equalsIgnoreCase("null")  || program.trim().length() == 0) program="-";
				
				// rows without sql id or child number can't be explained
				if(sqlIdStr == null || sqlIdStr.trim().length() ==0 || childNoStr == null || childNoStr.trim().length() ==0) continue;
				
				
				// cpu_time_expr becomes per-execution seconds for the measure and field 11, while
				// cputimeexp_micro is total CPU in seconds for field 6. Example: CPU_TIME
				// 3,000,000 over 4 executions gives 0.75 per execution and 3.0 in total. The
				// query's CPU_TIME > 0 filter keeps these inputs positive.
				cpu_time_expr = (cpu_time_expr / 1000000);
				cputimeexp_micro = (cpu_time_d / 1000000);

				if (elapsed_time_d > 0) {
					elapsed_time_d = elapsed_time_d / 1000000;
				}

				String cputm_s = round(cpu_time_expr, 4);
				String cputimeexp_s = round(cputimeexp_micro, 4);
				String ela_tm = round(elapsed_time_d, 4);

				// The first row kept becomes the third measure, in seconds per execution.
				if (isFrstTime == 1) {
					isFrstTime = 0;
					measureList.add(new Double(cpu_time_expr));
				}
				
				// This category fills fields 6 and 11 and leaves 4, 5, 9, 10 and 12 as dashes.
				ddLine = sid + fieldSep //0
				+ userName + fieldSep //1
				+ machine + fieldSep //2
				+ program + fieldSep //3
				+ "-" + fieldSep       //4
				+ "-" + fieldSep       //5
				+ cputimeexp_s + fieldSep  //6
				+ ela_tm + fieldSep   //7
				+ execution_d + fieldSep//8
				+ "-" + fieldSep       //9
				+ "-" + fieldSep       //10
				+ cputm_s + fieldSep  //11
				+ "-" + fieldSep       //12
				+ sqlIdStr + fieldSep //13
				+ sqlStr+"#"+sqlIdStr+"/"+childNoStr;//14
				
				v.add(ddLine);
				explainQryList.add(new String(ddLine));
			}
			
			// When no row was kept, this adds the value left from the last row read, or 0 when
			// none came back.
			if (isFrstTime == 1) {
				measureList.add(new Double(cpu_time_expr));
			}
			
			explainQryHash.put("CpuData",explainQryList);
		} catch (Exception e) {

			e.printStackTrace();
			
			measureList.add(new Double(-5.0));
			
			return v;
		} finally {
			closeRs(cpu_time_expr_rs);
		}

		return v;
	}

	// Get top N elapsed time queries
	private ArrayList getElapsedTime(Statement sm) {

		ResultSet cpu_time_eval_rs = null;
		double cpu_time_eval = 0.0d;
		double elapsed_time_expr = 0.0d;
		double elapse_mirco = 0.0d;
		double execution_d = 0;
		double cpu_time_d = 0;
		double elapsed_time_d = 0;
		int isFrstTime = 1;
		String mod_p = "";
		String rows_processed_s = "";
		String parsing_user_id_s = "";
		String comman_type_s = "";
		String first_load_time_s = "";
		String sqlStr = "" ;
		String elapsed_time_qry = "";
		String sid="";
		String userName="";
		String machine = "";
		String program = "";
		String sqlIdStr = "" ;
		String childNoStr = "";
		String orgSqlText = "" ;
		String pqlst = "";
		
		// Ranks by elapsed time per execution among statements active after last_exec_time,
		// keeping the top ddCount rows.
		elapsed_time_qry = "select * from (select b.sid,b.USERNAME,b.machine,b.program,a.EXECUTIONS,a.CPU_TIME,a.ELAPSED_TIME,a.sql_id,b.sql_child_number,a.sql_text, (a.ELAPSED_TIME/a.EXECUTIONS) elapperexec from V$SQLAREA a,v$session b where a.sql_id=b.sql_id and Executions > 0 and ELAPSED_TIME > 0 and a.LAST_ACTIVE_TIME > to_date('"
				+ last_exec_time + "','yyyy-mm-dd hh24:mi:ss') order by elapperexec desc) where rownum <= " + ddCount + "";

		ArrayList v = new ArrayList();
		try {

			if (conn == null) {
				
				System.out.println("OraWorkloadTest connection is null");
				
				measureList.add(new Double(-5.0));
				
				return v;
			}
			
			if (sm == null) {
				try {
					sm = conn.createStatement();
				} catch (Exception ex) {
					logToErrorFile("Error :", "OraWorkloadTest Failed to Create Statement" + 
							" reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid, ex.toString());
					ex.printStackTrace();
					
					measureList.add(new Double(-5.0));
					
					return v;
				}
			}
			System.out.println("OraWorkloadTest before executing elapsed time query" + " targetHost:" + targetHost+" CurrentTime:"+new Date());
			cpu_time_eval_rs = sm.executeQuery(elapsed_time_qry);
			System.out.println("OraWorkloadTest after executing elapsed time query" + " targetHost:" + targetHost+" CurrentTime:"+new Date());
			
			ArrayList explainQryList =  new ArrayList();
			while (cpu_time_eval_rs.next()) {
				
				sid=cpu_time_eval_rs.getString(1);
				userName = cpu_time_eval_rs.getString(2);
				machine = cpu_time_eval_rs.getString(3);
				program = cpu_time_eval_rs.getString(4);
				execution_d = cpu_time_eval_rs.getDouble(5);  
				cpu_time_d = cpu_time_eval_rs.getDouble(6); 
				elapsed_time_d = cpu_time_eval_rs.getDouble(7);
				sqlIdStr = cpu_time_eval_rs.getString(8); 
				childNoStr = cpu_time_eval_rs.getString(9); 
				sqlStr = cpu_time_eval_rs.getString(10);
				elapsed_time_expr = cpu_time_eval_rs.getDouble(11);

				if (userName == null        || userName.trim().equalsIgnoreCase("null") || userName.trim().length() == 0 ) userName="-";
				if (sid == null             || sid.trim().equalsIgnoreCase("null")      || sid.trim().length() == 0) sid="-";
				if (program == null         || program.trim().equalsIgnoreCase("null")  || program.trim().length() == 0) program="-";
				
				// rows without sql id or child number can't be explained
				if(sqlIdStr == null || sqlIdStr.trim().length() ==0 || childNoStr == null || childNoStr.trim().length() ==0) continue;
				
				// Per-execution elapsed time in seconds becomes the measure and field 12, and
				// elapse_mirco is total elapsed seconds for field 7. Example: ELAPSED_TIME
				// 9,000,000 over 3 executions gives 3.0 per execution and 9.0 in total.
				elapsed_time_expr = (elapsed_time_expr / 1000000);

				if (cpu_time_d > 0) {
					cpu_time_d = cpu_time_d / 1000000;
				}

				elapse_mirco = (elapsed_time_d / 1000000);

				String elapse_eval = round(elapsed_time_expr, 4);
				String cputm_s = round(cpu_time_d, 4);
				String elapse_mirco_s = round(elapse_mirco, 4);
				
				// The first row kept becomes the fourth and last measure.
				if (isFrstTime == 1) {
					isFrstTime = 0;
					measureList.add(new Double(elapsed_time_expr));
				}
				
				// This category fills field 12 and leaves 4, 5, 9, 10 and 11 as dashes.
				ddLine = sid + fieldSep //0
				+ userName + fieldSep //1
				+ machine + fieldSep //2
				+ program + fieldSep //3
				+ "-" + fieldSep        //4
				+ "-" + fieldSep        //5
				+ cputm_s + fieldSep   //6
				+ elapse_mirco_s + fieldSep    //7
				+ execution_d + fieldSep //8
				+ "-" + fieldSep        //9
				+ "-" + fieldSep        //10
				+ "-" + fieldSep        //11
				+ elapse_eval + fieldSep  //12
				+ sqlIdStr + fieldSep //13
				+ sqlStr+"#"+sqlIdStr+"/"+childNoStr;//14
				
				v.add(ddLine);
				explainQryList.add(new String(ddLine));
			}
			
			// When no row was kept, this adds the value left from the last row read, or 0 when
			// none came back.
			if (isFrstTime == 1) {
				measureList.add(new Double(elapsed_time_expr));
			}
			
			// Stored under ElapsedData, the key computeMeasures uses to route these lines into
			// elapsed_time.
			explainQryHash.put("ElapsedData",explainQryList);
		} catch (Exception e) {

			e.printStackTrace();
			
			measureList.add(new Double(-5.0));
			
			return v;
		} finally {
			closeRs(cpu_time_eval_rs);
		}

		return v;
	}
	
	/**
	 * Empties the four detail lists and measureList, dropping the explained lines that pile up
	 * across polls; isFirstTime and last_exec_time stay as they are, so the next poll keeps the
	 * stored time window.
	 */
	public void freeTest() {
		disk_reads = new ArrayList();
		buffer_gets = new ArrayList();
		cpu_time = new ArrayList();
		elapsed_time = new ArrayList();
		measureList  = new ArrayList();
	}
	

	/**-----Utility functions------*/
	   private void closeRs(ResultSet rs) {
	       // Close failures are swallowed silently, so finally blocks can call this on any result
	       // set, null or already closed.
	       if (rs != null)
	           try {
	               rs.close();
	               rs = null;
	           }
	           catch (Exception e) {
	           }
	   }
	 
	   /**
	    * Catches Throwable as well as Exception and prints either, so a failed close never escapes
	    * a finally block.
	    */
	   private void closeStmt(Statement stmt) {
		   if (stmt != null)
	           try {
	               stmt.close();
	               stmt = null;
	           }
	           catch (Exception e) {
	               e.printStackTrace();
	           }
	      catch (Throwable t) {
	               t.printStackTrace();
	           }
	   }

	   /**
	    * The parameter shadows the conn field, so the field keeps referring to the closed
	    * connection until the next poll assigns it again.
	    */
	   private void closeConn(Connection conn) {
	       if (conn != null)
	           try {
	               conn.close();
	               conn = null;
	           }
	           catch (Exception e) {
	               e.printStackTrace();
	           }
	      catch (Throwable t) {
	               t.printStackTrace();
	           }
	  }
	   
	/**
	 * Runs the test on its own with command-line test parameters, polling until the process is
	 * stopped; the first poll reports -5 values and later polls report real ones.
	 */
	public static void main(String[] args) {

		
		int iters = 0;
		
		OraWorkloadTest awr_test = new OraWorkloadTest(args);

		while (true) {
			iters++;
			try {
				// The sleep comes before each poll, so the first poll starts after 3 seconds; an
				// interrupt only cuts the wait short.
				Thread.sleep(3 * 1000);
			} catch (Exception ex) {
			}

			// Passes an empty table; the shown computeMeasures does not read its argument.
			awr_test.computeMeasures(new Hashtable());

		}

	}

}
