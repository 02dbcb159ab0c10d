/*
 * Finds SQL statements on every Oracle RAC instance whose average elapsed time per execution
 * exceeds a configured number of seconds, and reports per-instance measures plus detail rows. The
 * constructor normalises parameters and loads the shared detail-field separator. Each
 * computeMeasures call connects, learns the instance names and database version on first success,
 * runs a version-specific gv$session/gv$sqlarea join, and groups rows by instance. It then emits,
 * per instance, a count, the highest average, and optionally the mean average. Detail rows
 * accumulate in ddHash and last-reported instances in prevInfoList, which feeds the -1 values sent
 * when no connection can be made.
 */
import com.eg.EgCrypt;
import com.eg.EgTesterInfo;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class OraRacLngRunQrTest extends GenericTest{
   
	private String user;
	private String passwd;
	private String oraSid;
	private String seconds;
	private String DDQueryFullText;
	private boolean QueryTextvalue = false;
	/**
	 * Static and so shared by every instance of this test; it is filled once, lazily, by the
	 * constructor and used to join the fields of each detail row.
	 */
	private static String fieldSep = new String("");
	private static String sync0 =  new String("x");
	/**
	 * Maps an instance name such as DB01 to its list of detail strings; it persists across
	 * computeMeasures calls until freeTest replaces it.
	 */
	public Hashtable ddHash = new Hashtable();
	/**
	 * Set once the version query succeeds; together with isSql9 and isSql10 it selects the query
	 * text and whether the instance is reported as unsupported.
	 */
	private boolean foundVersion = false;
	private boolean isSql9 = false;
	private boolean isSql10 = false;
	private boolean service = true;
	private String serviceName = "";
	/**
	 * Instance names from gv$instance, loaded only while isFirstTime is still true; every later
	 * measure loop walks this list.
	 */
	private ArrayList instanceList = new ArrayList();
	/**
	 * Cleared only when the instance query returns at least one row, so an empty result is retried
	 * on the next call.
	 */
	private boolean isFirstTime = true;
	private static final double DEFAULT_MINUS_ONE = -1.0;
	/**
	 * Instances reported by the last call that got a connection; when the connection fails, each
	 * of them gets -1 values instead.
	 */
	private ArrayList prevInfoList = new ArrayList();
	private String isSSL = "";
	private String trustStorePath = "";
	private String trustStoreType = "";
	private String trustStorePassword="";
	private boolean isSSLEnabled = false; 
	private final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
	private final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
	private Hashtable sslParametersHT = new Hashtable();
	
	/**
	 * Drops the accumulated detail rows so the next computeMeasures call starts from empty lists.
	 */
	public void freeTest(){
		ddHash = new Hashtable();
	}

	public OraRacLngRunQrTest(String[] params){
		super(params);
		setMeasureCount(measureCount);
		user = getValueForParam("username");
		passwd = getValueForParam("password");
		oraSid = getValueForParam("orasid");
		serviceName = getValueForParam("servicename");
		seconds = getValueForParam("elapsed_time");
		DDQueryFullText = getValueForParam("displayQuery_FullText");
		// Accepts true or yes in any case; any other value keeps the shorter of the two otherwise
		// identical 10g query forms.
		if(DDQueryFullText!=null && (DDQueryFullText.equalsIgnoreCase("true") || DDQueryFullText.equalsIgnoreCase("yes"))){
			QueryTextvalue = true;
		 }

		// elapsed_seconds is read only when elapsed_time is absent.
		if(seconds==null){
			seconds = getValueForParam("elapsed_seconds");
		}
		
		isSSL = getValueForParam("ssl");
		// true, yes, T and Y are accepted, ignoring case; anything else, including null, disables
		// the tcps connection path.
		if (isSSL != null
				&& (isSSL.equalsIgnoreCase("true")
						|| isSSL.equalsIgnoreCase("yes")
						|| isSSL.equalsIgnoreCase("T")
						|| isSSL.equalsIgnoreCase("Y"))) {
			isSSLEnabled = true;
		} else {
			isSSLEnabled = false;
		}

		trustStorePath = getValueForParam("truststore_path");
		if (trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL")
				|| trustStorePath.equalsIgnoreCase("none")) {
			trustStorePath = "";
		}

		trustStoreType = getValueForParam("truststore_type");
		if (trustStoreType == null
				|| trustStoreType.equalsIgnoreCase("NULL")
				|| trustStoreType.equalsIgnoreCase("none")) {
			trustStoreType = "";
		}

		trustStorePassword = getValueForParam("truststore_password");
		// The password arrives encrypted, so it is decrypted before comparing with NULL or none;
		// when kept, it stays encrypted here.
		if (trustStorePassword == null
				|| (EgCrypt.decrypt(trustStorePassword)).equalsIgnoreCase("NULL")
				|| (EgCrypt.decrypt(trustStorePassword)).equalsIgnoreCase("none")) {
			trustStorePassword = "";
		}

		if (user == null || user.equalsIgnoreCase("NULL") || user.equalsIgnoreCase("none")){
			user = "";
		}

		if (passwd == null || (EgCrypt.decrypt(passwd)).equalsIgnoreCase("NULL") || (EgCrypt.decrypt(passwd)).equalsIgnoreCase("none")){
			passwd = "";
		}

		if (oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")){
			oraSid = "";
		}

		// With no threshold given, 6 seconds is used, which becomes 6000000 microseconds in
		// computeMeasures.
		if (seconds == null || seconds.equalsIgnoreCase("NULL") || seconds.equalsIgnoreCase("none")) {
			seconds = "6";
		}

		// A blank service name makes the connection use the SID instead.
		if (serviceName == null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") || serviceName.length() == 0) {
			service = false;
		}

		// Double-checked load: the unlocked test skips the lock once the separator is set, and the
		// second test under sync0 stops two constructors that both saw it empty from loading it
		// twice.
		if (fieldSep.length() == 0) {
			synchronized (sync0) {
				if (fieldSep.length() == 0) {
					EgTesterInfo egti = new EgTesterInfo("agent");
					fieldSep = egti.getDDSeparator1();
				}
			}
		}

		needAgentlessDD = true;
	}
	
	/**
	 * Prints a debug line shaped as a timestamp, reporting name, entity and DEBUG in brackets,
	 * then the message.
	 */
	public void printOut(String msg){
		System.out.println(" >> [ "+ MY_SDF.format(new Date())+" ] "+" : [ "+reportingName+" ]"+" : [ "+entity+" ]"+" : [ "+"DEBUG"+" ]"+" : >> "+msg);
	}

	public void computeMeasures(Hashtable measureTable){
		
  		ArrayList aliveCheckTrueList = new ArrayList();
  	    Connection conn = null;
  	    Statement st = null;
		ResultSet rs=null;
		double numerator=0;
		double denominator=0;
		double elapsed_time=0;
	    Hashtable numberOfQueryHash = new Hashtable();
	    // The tcps descriptor and truststore values are placed in sslParametersHT only when path,
	    // type and password are all non-blank. For example, host db1, port 1521 and service ORCL
	    // give
	    // jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=tcps)(HOST=db1)(PORT=1521))(CONNECT_DATA=(SERVICE_NAME=ORCL))).
	    if (isSSLEnabled) {
			printOut("SSL enabled");
			if (trustStorePath.trim().length() > 0
					&& trustStoreType.trim().length() > 0
					&& trustStorePassword.trim().length() > 0) {
				String protocolString = "tcps";
				String host = targetHost;
				String port = portNo;
				String urlStr = "";
				String driverName = "";
				if (this.service) {
					driverName = serviceName;
					urlStr = "jdbc:oracle:thin:" + "@(DESCRIPTION="
							+ "(ADDRESS=(PROTOCOL=" + protocolString + ")"
							+ "(HOST=" + host + ")" + "(PORT=" + port + ")"
							+ ")" + "(CONNECT_DATA=" + "(SERVICE_NAME="
							+ driverName + ")"
							+ "))";
				} else {
					driverName = oraSid;
					urlStr = "jdbc:oracle:thin:" + "@(DESCRIPTION="
							+ "(ADDRESS=(PROTOCOL=" + protocolString + ")"
							+ "(HOST=" + host + ")" + "(PORT=" + port + ")"
							+ ")" + "(CONNECT_DATA=" + "(SID=" + driverName
							+ ")" + "))";
					}
				sslParametersHT.put("isSSLEnabled", "True");
				sslParametersHT.put("urlWithSSL", urlStr);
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
		// On calls after a version below 9 was detected, each known instance gets -5 values and no
		// connection is made.
		if (foundVersion && !isSql9 && !isSql10) {
			for (int i = 0; i < instanceList.size(); i++) {
				String temp_str = (String)instanceList.get(i);
				aliveCheckTrueList = new ArrayList();
				aliveCheckTrueList.add(new Double(-5.0D));
				aliveCheckTrueList.add(new Double(-5.0D));
				if (measureCount > 2)
					aliveCheckTrueList.add(new Double(-5.0D));
				addNewMeasure(temp_str, aliveCheckTrueList);
			}
			return;
		}
		String osUser = "";
		String machine = "";
		String userName = "";
		String targetIS = "";
		String program = "";
		String terminal = "";
		double elapsedTime = 0.0D;
		// configured threshold in seconds, converted to microseconds below
		String elapsedTimeSeconds = seconds;
		double measureVal = 0.0D;
		String sql_text = "";
		try{
			Properties props = new Properties();
			props.put("user", user);
			// The stored password is encrypted, so it is decrypted only for the connection
			// properties.
			props.put("password", EgCrypt.decrypt(passwd));
			props.put("SetBigStringTryClob", "true");
	
			printOut("OraRacLngRunQrTest before getting connection targetHost:"+this.targetHost+" CurrentTime:"+new Date());
			if (isSSLEnabled) {
				conn = ConnectionManager.getOraClstrConn(entity, targetHost,
						portNo, oraSid, service, serviceName, props, debug,
						sslParametersHT);
			} else {
				conn = ConnectionManager.getOraClstrConn(entity, targetHost,
						portNo, oraSid, service, serviceName, props, debug);

			}

			// With no connection, every instance reported by the last good call gets one -1 per
			// measure. prevInfoList is not cleared on this path, so repeated failures keep
			// reporting the same instances.
			if (conn == null) {
				printOut("OraRacLngRunQrTest connection is null targetHost:"+this.targetHost+" CurrentTime:"+new Date());
				logToErrorFile("[OraRacLngRunQrTest] compute Measure()",
						"database conn is null ", "Target" + "Host"
								+ targetHost);
				for(int i=0; i<prevInfoList.size(); i++){	
					ArrayList tempList = new ArrayList();	
					String temp_instName = (String)prevInfoList.get(i);	
					for(int idx=0; idx < measureCount; idx++){	
						tempList.add(new Double(DEFAULT_MINUS_ONE));	
					 }
					 printOut("Adding MeasureList :" + tempList);
					 addNewMeasure(temp_instName, tempList);	
				}	
				return;
			}

			printOut("OraRacLngRunQrTest before getting connection targetHost:"+this.targetHost+" CurrentTime:"+new Date());
			// Cleared only after a connection exists, then rebuilt from instanceList at the end of
			// a successful pass.
			prevInfoList = new ArrayList();
			if(isFirstTime){
				try{	
					try {
						st = conn.createStatement();
					} catch (Exception e) {
						e.printStackTrace();
						logToErrorFile(	"Error :", entity+ " Failed to Create Statement"+ " targetHost:"+ targetHost+ " reportingName :"+ reportingName+ " Port :"+portNo+" SID :"+ oraSid+ " serviceName:"+ serviceName, e.toString());
						closeConn(conn);
						return;
					}
					printOut("OraRacLngRunQrTest statement is created targetHost:"+this.targetHost+" CurrentTime:"+new Date());
					printOut("OraRacLngRunQrTest before executing query targetHost:"+this.targetHost+" CurrentTime:"+new Date());	
					// Names are built as DB0 followed by inst_id, so instance 1 becomes DB01; the
					// main query builds its first column the same way, so the keys match.
					rs = st.executeQuery("select 'DB0'||inst_id from gv$instance");
					printOut("OraRacLngRunQrTest after executing query targetHost:"+this.targetHost+" CurrentTime:"+new Date());	
					while (rs.next()) {
						isFirstTime = false;
						String temp_str = rs.getString(1);
						instanceList.add(temp_str);
					}
					closeRS(rs);
					closeST(st);
				}catch(Exception e){
					e.printStackTrace();
					closeRS(rs);
					closeST(st);
					closeConn(conn);
					return;
				}
			}
			if(!foundVersion){
				try{
					st = conn.createStatement();
					rs = st.executeQuery("select version from v$instance");
					if (rs != null && rs.next()) {
						String version = rs.getString("version");
						// Keeps the major number only: 19.0.0.0.0 becomes 19 and sets isSql10,
						// 9.2.0 becomes 9 and sets isSql9, and 8.1.7 becomes 8 and leaves both
						// flags false.
						version = version.substring(0, version.indexOf("."));
						if (version != null) {
							double versionDouble = Double.parseDouble(version);
							foundVersion = true;
							if (version.startsWith("6")
									|| version.startsWith("7")
									|| version.startsWith("8")) {
								isSql9 = false;
							} else if (version.startsWith("9")) {
								isSql9 = true;
							} else if (versionDouble >= 10) {
								isSql10 = true;
							}

						}
					}
					closeRS(rs);
					closeST(st);
				}catch(Exception e){
					printOut("OraRacLngRunQrTest - Failed to find version for "+ reportingName);
					e.printStackTrace();
					closeRS(rs);
					closeST(st);
					closeConn(conn);
				}
				// Same -5 reporting as at the top, used on the call where the old version is first
				// found.
				if (foundVersion && !isSql9 && !isSql10) {
				for (int i = 0; i < instanceList.size(); i++) {
					String temp_str = (String)instanceList.get(i);
					aliveCheckTrueList = new ArrayList();
					aliveCheckTrueList.add(new Double(-5.0D));
					aliveCheckTrueList.add(new Double(-5.0D));
					if (measureCount > 2)
						aliveCheckTrueList.add(new Double(-5.0D));
					addNewMeasure(temp_str, aliveCheckTrueList);
					}
					return;
				}
			}
			st = conn.createStatement();

			// the threshold is concatenated into the query, so it must be numeric
			elapsedTimeSeconds = new BigDecimal(seconds.trim()).movePointRight(6).toPlainString();
			String selectQuery = "";
			// From 10g the join also matches sql_id, and the average is computed inside the
			// subquery only for rows with executions above zero, so no division by zero occurs.
			if(isSql10){
				if (QueryTextvalue){
				selectQuery="SELECT 'DB0'||se.inst_id,se.sid,se.serial#,se.terminal,se.username,se.osuser,se.machine,se.program,sq.address,sq.hash_value,sq.elapsed_time,sq.executions,round(sq.avg_time_per_exec_micsec/(1000*1000),4) avg_time_per_exec_secs,sq.sql_fulltext sql_text FROM (select inst_id,sql_fulltext,sql_id,address,hash_value,elapsed_time/executions avg_time_per_exec_micsec,elapsed_time,EXECUTIONS from gv$sqlarea WHERE executions > 0) sq,(select inst_id,sid,serial#,sql_id,sql_hash_value,sql_address,nvl(username,NULL) as username,osuser,machine,program,terminal from gv$session where username IS NOT NULL) se where sq.inst_id=se.inst_id and sq.sql_id=se.sql_id and sq.hash_value=se.sql_hash_value and sq.address=se.sql_address and avg_time_per_exec_micsec > "+elapsedTimeSeconds+" ORDER BY avg_time_per_exec_micsec desc";
				}else{
				selectQuery="SELECT 'DB0'||se.inst_id,se.sid,se.serial#,se.terminal,se.username,se.osuser,se.machine,se.program,sq.address,sq.hash_value,sq.elapsed_time,sq.executions,round(sq.avg_time_per_exec_micsec/(1000*1000),4) avg_time_per_exec_secs,sq.sql_fulltext sql_text FROM (select inst_id,sql_fulltext,sql_id,address,hash_value,elapsed_time/executions avg_time_per_exec_micsec,elapsed_time,EXECUTIONS from gv$sqlarea WHERE executions > 0) sq,(select inst_id,sid,serial#,sql_id,sql_hash_value,sql_address,nvl(username,NULL) as username,osuser,machine,program,terminal from gv$session where username IS NOT NULL) se where sq.inst_id=se.inst_id and sq.sql_id=se.sql_id and sq.hash_value=se.sql_hash_value and sq.address=se.sql_address and avg_time_per_exec_micsec >  "+elapsedTimeSeconds+" ORDER BY avg_time_per_exec_micsec desc"; 
				}
			}else{
				// Before 10g, decode turns zero executions into null, so the division yields null
				// and the comparison drops those rows. Statement text comes from sql_text instead
				// of sql_fulltext.
				selectQuery="select 'DB0'||se.inst_id,se.sid,se.serial#,se.terminal,se.username,se.osuser,se.machine,se.program,sq.address,sq.hash_value,sq.elapsed_time,sq.executions,round((sq.elapsed_time/sq.executions)/(1000*1000),4) avg_time_per_exec_secs,sq.sql_text sql_text"+
							" from "+
							 " (select inst_id,sid,serial#, sql_hash_value,sql_address,nvl(username,NULL) as username,osuser,machine,program,terminal"+
							 " from gv$session where username IS NOT NULL ) se,"+
							 " (select inst_id,sql_text,address,hash_value,decode(executions,0,null,executions) executions, "+
							 " elapsed_time from  gv$sqlarea where  executions is not null "+
							 ") sq where se.inst_id=sq.inst_id and se.sql_address=sq.address and "+
							 "se.sql_hash_value=sq.hash_value and (sq.elapsed_time/sq.executions) > "+
							elapsedTimeSeconds+ " order by sq.elapsed_time/sq.executions desc ";
			}
			printOut("OraRacLngRunQrTest before executing dd query targetHost:"+this.targetHost+" CurrentTime:"+new Date());	
			double temp_instName_elapsed_time = 0;
			double temp_instName_elapsed_SEC = 0;	
			printOut(entity + " selectQuery ::"+selectQuery+ " targetHost:"+ targetHost+ " reportingName :"+ reportingName+" Port :"+portNo+" SID :"+ oraSid);
			rs = st.executeQuery(selectQuery);
			printOut("OraRacLngRunQrTest after executing dd query targetHost:"+this.targetHost+" CurrentTime:"+new Date());
			while (rs.next()) {
				ArrayList temp_ArrayList1 = new ArrayList();
				String temp_instName =  rs.getString(1);
				String temp_sid =  rs.getString("sid");
				String temp_sno =  rs.getString("serial#");
				String temp_term =  rs.getString("terminal");
				if(temp_term==null || temp_term.trim().length()==0 || temp_term.trim().equalsIgnoreCase("null")) temp_term = "-";
				String temp_username =	rs.getString("username");
				String temp_osuser =  rs.getString("osuser");
				if(temp_osuser==null || temp_osuser.trim().length()==0 || temp_osuser.trim().equalsIgnoreCase("null")) temp_osuser = "-";
				String temp_machine =  rs.getString("machine");
				if(temp_machine==null || temp_machine.trim().length()==0 || temp_machine.trim().equalsIgnoreCase("null")) temp_machine = "-";
				String temp_prgrm =  rs.getString("program");
				if(temp_prgrm==null || temp_prgrm.trim().length()==0 || temp_prgrm.trim().equalsIgnoreCase("null")) temp_prgrm = "-";
				String temp_elapsd_tim =  rs.getString("elapsed_time");
				if(temp_elapsd_tim==null || temp_elapsd_tim.trim().length()==0 || temp_elapsd_tim.trim().equalsIgnoreCase("null")) temp_elapsd_tim = "-";
				String temp_elapsd_AvgNoExecTim = " ";
				// Already converted to seconds and rounded to four places by the query, so 7250000
				// microseconds arrives as 7.25.
				double temp_ElapsedTime = rs.getDouble("avg_time_per_exec_secs");
				double temp_Executions = rs.getDouble("executions");
				// This is a running maximum over the rows of one instance, restarted at its first
				// row. Because the query sorts by average time in descending order, it is
				// fixed by that first row.
				if(numberOfQueryHash.get(temp_instName)==null || temp_ElapsedTime > temp_instName_elapsed_time){
					temp_instName_elapsed_time = temp_ElapsedTime;
				}

				try{
				if(temp_elapsd_tim!=null && temp_elapsd_tim.trim().length() > 0){
					// Total elapsed microseconds become seconds, so 2500000 gives 2.5 before round
					// is applied with 4 places. A dash from a null column fails to parse and
					// yields 0.
					temp_elapsd_AvgNoExecTim = round(((Double.parseDouble(temp_elapsd_tim))/1000000),4);
				}
				}catch(Exception e){
					temp_elapsd_AvgNoExecTim = "0";
					
				}

				sql_text = rs.getString("sql_text");
					if(sql_text!=null && sql_text.length()>0){
						StringBuffer sb = new StringBuffer();
						// Each line is trimmed and the lines are joined with nothing between them,
						// so select *, a newline, and two spaces before from t becomes select
						// *from t.
						StringTokenizer st1 = new StringTokenizer(sql_text,"\n");
						while (st1.hasMoreTokens()){
							sb.append(st1.nextToken().trim());
						}
						sql_text = sb.toString();
					}
				if(sql_text==null || sql_text.trim().equalsIgnoreCase("null") || sql_text.trim().length()==0) sql_text = "-";
				
				// The first row of an instance starts its counters and detail list; later rows
				// update them.
				ArrayList oldConnList = (ArrayList)ddHash.get(temp_instName);
				if(oldConnList==null)
				{
					numerator = 1;
					ArrayList recordDetailsList = new ArrayList();
					ArrayList tmpList = null;
					ArrayList numberOfQueryList = null;
					numberOfQueryList = new ArrayList();
					recordDetailsList.add(new Double(numerator));
					// Set only at the instance's first row and never updated, so this slot holds
					// that row's average, the largest for the instance.
					recordDetailsList.add(new Double(temp_instName_elapsed_time));
					if(measureCount > 2 ){
						// The third slot starts as a sum of per-row averages; it is divided by the
						// row count when the measures are built.
						recordDetailsList.add(new Double(temp_ElapsedTime));
					}
					numberOfQueryHash.put(temp_instName,recordDetailsList);
					tmpList = new ArrayList();
					// Detail fields in order: serial#, sid, terminal, username, osuser, machine,
					// program, average seconds, executions, statement text and total elapsed
					// seconds.
					tmpList.add(temp_sno +	 fieldSep + temp_sid + fieldSep + temp_term + fieldSep + temp_username + fieldSep + temp_osuser + fieldSep + temp_machine + fieldSep + temp_prgrm + fieldSep +temp_ElapsedTime + fieldSep + temp_Executions + fieldSep + sql_text + fieldSep + temp_elapsd_AvgNoExecTim);
					ddHash.put(temp_instName,tmpList);
				}else{
					ArrayList tmpList = null;
					ArrayList numberOfQueryList = null;
					numberOfQueryList = (ArrayList)numberOfQueryHash.get(temp_instName);
					if(numberOfQueryList!=null && numberOfQueryList.size() > 0){
						// The count is read back from the instance's own entry, so rows of
						// different instances may arrive interleaved.
						numerator = ((Double)numberOfQueryList.get(0)).doubleValue() + 1;
						numberOfQueryList.set(0,new Double(numerator));
						if(measureCount > 2 ){
							temp_instName_elapsed_SEC = ((Double)numberOfQueryList.get(2)).doubleValue() + temp_ElapsedTime;
							numberOfQueryList.set(2,new Double(temp_instName_elapsed_SEC));
						}
						numberOfQueryHash.put(temp_instName,numberOfQueryList);
					}
					// Caps the detail list at ten rows per instance; the count and sum still
					// include every row.
					if(numerator <= 10){
						oldConnList.add(temp_sno +	 fieldSep + temp_sid + fieldSep + temp_term + fieldSep + temp_username + fieldSep + temp_osuser + fieldSep + temp_machine + fieldSep + temp_prgrm + fieldSep +temp_ElapsedTime + fieldSep + temp_Executions + fieldSep + sql_text + fieldSep + temp_elapsd_AvgNoExecTim);
						ddHash.put(temp_instName,oldConnList);
					}
				}
			}  // end of while
			closeRS(rs);
			closeST(st);
			closeConn(conn);

			printOut(entity + " numberOfQueryHash ::"+numberOfQueryHash+ " targetHost:"+ targetHost+ " reportingName :"+ reportingName+" Port :"+portNo+" SID :"+ oraSid);
			printOut(entity + " ddHash ::"+ddHash+ " targetHost:"+ targetHost+ " reportingName :"+ reportingName+" Port :"+portNo+" SID :"+ oraSid);
			numberOfQueryHash.keys();
			// Walks instanceList rather than the query results, so an instance with no slow
			// statement still reports zeros.
			for (int idx=0; idx<instanceList.size(); idx++){
				String temp_instName = (String)instanceList.get(idx);
				ArrayList tempList = (ArrayList)numberOfQueryHash.get(temp_instName);
				if(tempList==null){
					ArrayList recordDetailsList = new ArrayList();
					recordDetailsList.add(new Double(0));
					recordDetailsList.add(new Double(0));
					if(measureCount > 2 ){
						recordDetailsList.add(new Double(0));
					}
					addNewMeasure(temp_instName,recordDetailsList);
					prevInfoList.add(temp_instName);
				}else{
					if(tempList!=null && tempList.size()>0){
						ArrayList measureList = new ArrayList();
						double ttlProcs = ((Double)tempList.get(0)).doubleValue();
						double ttlelapsedTime = ((Double)tempList.get(1)).doubleValue();
						double callsPerProcess = 0;
						measureList.add(new Double(ttlProcs));
						measureList.add(new Double(ttlelapsedTime));
						if(measureCount > 2 ){
							double avgTimeCalls = ((Double)tempList.get(2)).doubleValue();
							// Turns the summed averages into their mean: a count of 3 and a sum of
							// 12.6 give 4.2. The guard skips the division when the count is zero.
							if ( ttlProcs > 0 ){
								avgTimeCalls = avgTimeCalls/ttlProcs;
							}
							measureList.add(new Double(avgTimeCalls));
						}
						printOut(entity + " temp_instName :"+ temp_instName + " measureList  :"+ measureList);
						addNewMeasure(temp_instName,measureList);
					}
					prevInfoList.add(temp_instName);
				}
			}
		}catch(Exception ev){
			printOut("Exception occurred in OraRacLngRunQrTest.computeMeasures():"+ev.toString());
			ev.printStackTrace();
			logToErrorFile("[OraRacLngRunQrTest]","Exception Occured in OraRacPgaTest.computeMeasures():e",ev.toString());
			// Any failure in the pass reports a single list of -1 values without an instance name.
			ArrayList measureList = new ArrayList();	
			for(int idx=0; idx<measureCount; idx++){	
				measureList.add(new Double(DEFAULT_MINUS_ONE));	
			}	
			printOut("Adding MeasureList :"+measureList);	
			addNewMeasure(measureList);	
		}finally{
			closeRS(rs);
			closeST(st);
			closeConn(conn);
		}
	}





/**
 * Ignores null and swallows any close failure, so cleanup can be called on every exit path.
 */
void closeRS(ResultSet inRs){
try{	
if(inRs!=null){
inRs.close();
inRs=null;
}	
}catch(Exception ignore){inRs=null;}
}

void closeST(Statement inSt){
try{	
if(inSt!=null){
inSt.close();
inSt=null;
}	
}catch(Exception ignore){inSt=null;}
}

void closeConn(Connection inConn){
try{
if(inConn!=null){
inConn.close();
inConn=null;
}
}catch(Exception ignore){inConn=null;}
}

/**
 * Builds the test from command-line parameters and runs one computeMeasures pass.
 */
public static void main(String args[]){
	OraRacLngRunQrTest OraRaclngRunQr = new OraRacLngRunQrTest(args);
	Hashtable topHash = new Hashtable();
	OraRaclngRunQr.computeMeasures(topHash);
	}
}
