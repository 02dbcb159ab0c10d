/*
 * Measures, for each Oracle RAC instance and wait class, that class's share of the time waited by
 * user sessions. The constructor reads and normalizes the connection parameters. computeMeasures
 * then connects through ConnectionManager (over TCPS when SSL is on) and runs one query across the
 * gv$ views. It groups the rows by instance and wait class, keeps a capped list of detail lines
 * per group in ddhash, and reports one percentage per group through addNewMeasure. The keys it
 * reported are remembered in prevInfoList, so a later run that fails reports -1 for each of them;
 * freeTest empties ddhash.
 */
import com.eg.EgCrypt;
import com.eg.EgTesterInfo;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class OraRacDBTmeSpntTest extends GenericTest {
	
	/**
	 * Set from the "username" parameter, or from "user" when that is absent; "NULL" or "none"
	 * becomes "".
	 */
	private String username = "";
	private String password = "";
	private String oraSid = "";
	private String ddline = "";
	/**
	 * Maximum number of detail lines kept per instance/wait-class key in ddhash; a missing, "none"
	 * or non-numeric ddCount parameter leaves it at 5.
	 */
	private int ddCount = 5;

	/**
	 * Maps each "DB0<inst_id>_<wait class>" key to an ArrayList of detail lines. computeMeasures
	 * only adds to it, so lines from earlier runs stay until freeTest replaces it.
	 */
	public Hashtable ddhash=new Hashtable();

	private static final int i_measureCount = 1;
	/**
	 * Shared by all instances and filled once from EgTesterInfo; it separates the fields of each
	 * detail line.
	 */
	private static String fieldSep = new String("");
	/**
	 * Lock object that guards the one-time setup of fieldSep.
	 */
	private static String sync0 = new String("x");
	
	private boolean service = true;
	private String serviceName = "";
	
	private static final double DEFAULT_MINUS_ONE = -1;
	/**
	 * Keys reported by the last run that got past the query; if a later run has no connection or
	 * throws, each of these gets -1 values.
	 */
	private ArrayList prevInfoList = new ArrayList();
	
	private String isSSL = "";
	private String trustStorePath = "";
	private String trustStoreType = "";
	private String trustStorePassword = "";
	private boolean isSSLEnabled = false;
	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
	/**
	 * Reused across runs: each SSL run with full truststore details overwrites the same entries,
	 * and nothing ever removes them.
	 */
	private Hashtable sslParametersHT = new Hashtable();
	/**
	 * Decrypts the password and truststore password with EgCrypt only when they are present and
	 * not "NULL"/"none"; otherwise they become "". Any of "true", "yes", "T" or "Y" (any case)
	 * turns SSL on, and a missing or blank service name makes the connection use the SID.
	 */
	public OraRacDBTmeSpntTest(String args[]) {

		super(args);

		setMeasureCount(measureCount);

		username = getValueForParam("username");
		if(username == null)
		{
			username = getValueForParam("user");
		}
		password = getValueForParam("password");
		oraSid = getValueForParam("orasid");
		serviceName=getValueForParam("servicename");
		String temp = getValueForParam("ddCount");
		
		isSSL = getValueForParam("ssl");

		if (isSSL != null && (isSSL.equalsIgnoreCase("true")
				|| isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y")))
			isSSLEnabled = true;
		else
			isSSLEnabled = false;

		trustStorePath =getValueForParam("truststore_path");
		if(trustStorePath ==null || trustStorePath.equalsIgnoreCase("NULL") ||trustStorePath.equalsIgnoreCase("none"))
			trustStorePath ="";
		trustStoreType =getValueForParam("truststore_type");
		if(trustStoreType ==null || trustStoreType.equalsIgnoreCase("NULL") ||trustStoreType.equalsIgnoreCase("none"))
			trustStoreType ="";
		trustStorePassword =getValueForParam("truststore_password");
			if(trustStorePassword !=null && !trustStorePassword.equalsIgnoreCase("NULL") &&!trustStorePassword.equalsIgnoreCase("none"))
		{
			trustStorePassword=EgCrypt.decrypt(trustStorePassword);
		}
		else
		{
			trustStorePassword= "";
		}

		if(username == null 
				|| username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none"))
			username = "";
	
		if(password != null && !password.equalsIgnoreCase("NULL") && !password.equalsIgnoreCase("none"))
		{
			password=EgCrypt.decrypt(password);
		}
		else
		{
			password="";
		}

		if(oraSid == null 
				|| oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none"))
			oraSid = "";
		if(serviceName == null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") || serviceName.length() == 0)
			service = false;
		
		// For example, "10" sets the cap to 10, while "abc" prints the stack trace and keeps 5.
		if (temp != null && !temp.equalsIgnoreCase("none")) {
			try {
				ddCount = Integer.parseInt(temp);
			} catch (NumberFormatException nfe) {
				ddCount = 5;
				nfe.printStackTrace();
			}
		}

		
		// Checked again inside the lock so that only the first instance to get there calls
		// EgTesterInfo, even when several are built at once.
		if(fieldSep.length() == 0)
	
			synchronized(sync0){
	
				if(fieldSep.length() == 0){
	
					EgTesterInfo test = new EgTesterInfo("agent");

					fieldSep = test.getDDSeparator1();
	
				}
	
			}

		needAgentlessDD = true;

	}
	/**
	 * Prints a debug line to standard output, prefixed with the current time formatted by MY_SDF,
	 * the reporting name and the entity.
	 */
	public void printOut(String mesg2print) {

		System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ] "
				+ " : [ " + reportingName + " ] : [ " + entity + " ] : [ "
				+ "DEBUG" + " ] : " + ">> " + mesg2print);

	}
	public void computeMeasures(Hashtable measureTable) {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String sql;
		String instId = "";
		String sid = "";
		String serial = "";
		String userName = "";
		String state = "";
		String evnt = "";
		String waitClass = "";
		String machine = "";
		String program = "";
		String status = "";
		String osUser = "";
		String sqlText = "";
		String info = "";
		double totalWaits =  0;
		double timeWaited = 0;
		Hashtable instTable = new Hashtable();
		ArrayList measureList = new ArrayList();
		// Only sessions that have a username (not null, mapped to '0') and positive time waited
		// are returned. Joining on sql_id drops sessions with no current SQL in their instance's gv$sqlarea.
		sql = "select 'DB0'||a.inst_id,a.sid,a.serial#,nvl(b.username,'0')username,b.machine,b.program,b.status,b.osuser,b.event, b.seconds_in_wait,b.sql_fulltext,a.wait_class,a.total_waits,a.time_waited from gv$session_wait_class a,(select se.inst_id,se.sid,se.serial#,se.username,se.machine,se.program,se.status,se.osuser,se.sql_id,se.event,se.seconds_in_wait,sq.sql_fulltext from gv$session se,gv$sqlarea sq where se.sql_id=sq.sql_id and se.inst_id=sq.inst_id) b "
				+ "where	a.sid=b.sid and a.serial#=b.serial# and	a.inst_id=b.inst_id and	b.username > '0' and a.time_waited > 0 order by a.wait_class,a.time_waited desc";
		double secondsInWait = -5;
		double state_id = -5;
		if (isSSLEnabled) {
			printOut("SSL enabled");
			// The URL and truststore entries are stored only when all three truststore values are
			// non-blank; otherwise sslParametersHT is left as it was.
			if (trustStorePath.trim().length() > 0
					&& trustStoreType.trim().length() > 0
					&& trustStorePassword.trim().length() > 0) {
				String protcol = "tcps";
				String hostNam = targetHost;
				String portNo = this.portNo;
				String sid_servc = "";
				String port_servc = "";
				String urlWithSSL = "";
				
				if (service) {
					urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION="
							+ "(ADDRESS=(PROTOCOL=" + protcol + ")"
							+ "(HOST=" + hostNam + ")" + "(PORT="
							+ portNo + "))" 
							+ "(CONNECT_DATA=(SERVICE_NAME="
							+ serviceName + ")))";

				} else {
					urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION="
							+ "(ADDRESS=(PROTOCOL=" + protcol + ")"
							+ "(HOST=" + hostNam + ")" + "(PORT="
							+ portNo + "))" 
							+ "(CONNECT_DATA=(SID="
							+ oraSid + ")))";

				}

				sslParametersHT.put("isSSLEnabled", "True");
				sslParametersHT.put("urlWithSSL", urlWithSSL);
				sslParametersHT.put("trustStorePath", trustStorePath);
				sslParametersHT.put("trustStoreType", trustStoreType);
				sslParametersHT.put("trustStorePassword",
						trustStorePassword);
				sslParametersHT.put("egReportName", reportingName);
				sslParametersHT.put("eGTestName", entity);
			} else {
				printOut("Please provide valid key store details");
			}
		} else {
			printOut("SSL is not enabled");
		}

		try
		{
			Properties props = new Properties();
			props.put("user", username);
			props.put("password", password);	
			props.put("SetBigStringTryClob", "true");
			printOut("OraRacDBTmeSpntTest before getting connection targetHost:"+targetHost+" CurrentTime:"+new Date());
			
			if (isSSLEnabled) {
				// Which overload is used depends only on isSSLEnabled. So when the truststore
				// check above failed, the table passed is whatever an earlier run stored, and it
				// is empty on the first run.
				conn = ConnectionManager.getOraClstrConn(entity, targetHost, portNo, oraSid, service, serviceName, props, debug, sslParametersHT);
			} else {
				conn = ConnectionManager.getOraClstrConn(entity, targetHost, portNo, oraSid, service, serviceName, props, debug);
			}
		
			if(conn == null)
			{
				printOut("OraRacDBTmeSpntTest connection is null targetHost:"+targetHost+" CurrentTime:"+new Date());
				logToErrorFile("[OraRacDBTmeSpntTest] compute Measure()","database conn is null ","TargetHost"+targetHost);
				
				// With no connection, each key reported last time gets measureCount values of -1
				// so that it stays visible; the finally block still runs after the return.
				for(int i = 0 ; i < prevInfoList.size() ; i++){
					
					String inst =(String) prevInfoList.get(i) ;
					
					measureList = new ArrayList();
					for(int k =0 ; k < measureCount ; k++){

						measureList.add(new Double(DEFAULT_MINUS_ONE));
					}
					printOut("Adding MeasureList :"+ measureList);
					addNewMeasure(inst, measureList);
				}
				return;
			}
			else
			{
				printOut("OraRacDBTmeSpntTest connection is established targetHost:"+targetHost+" CurrentTime:"+new Date());
				try
				{
					stmt = conn.createStatement();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					String emsg = entity+ " Failed to Create Statement"+" targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+ oraSid+" serviceName:"+serviceName;
					logToErrorFile(
							"Error :",
							emsg,
							e.toString());
					closeConn(conn);
					// Rethrown so the outer catch logs the error and reports -1 for the previous
					// keys.
					throw e;
				}
				printOut("OraRacDBTmeSpntTest statement is created targetHost:"+targetHost+" CurrentTime:"+new Date());
				printOut("OraRacDBTmeSpntTest before executing query targetHost:"+targetHost+" CurrentTime:"+new Date());
				rs = stmt.executeQuery(sql);
				printOut("OraRacDBTmeSpntTest after executing query targetHost:"+targetHost+" CurrentTime:"+new Date());
				// Cleared only once the query has run, so if statement creation or the query
				// fails, the keys of the last good run still get -1 values.
				prevInfoList = new ArrayList();
				while(rs.next())
				{
					ArrayList list = new ArrayList();
					instId = rs.getString(1) ;
					sid = rs.getString("SID");
					serial = rs.getString("SERIAL#");
					userName = rs.getString("USERNAME");
					machine = rs.getString("MACHINE");
					program = rs.getString("PROGRAM");
					status = rs.getString("STATUS");
					osUser = rs.getString("OSUSER");
					evnt = rs.getString("EVENT");
					rs.getString("SECONDS_IN_WAIT");
					sqlText = rs.getString("SQL_FULLTEXT");
					waitClass = rs.getString("WAIT_CLASS");
					totalWaits = rs.getDouble("TOTAL_WAITS");
					timeWaited = rs.getDouble("TIME_WAITED");
					
					// For example, inst_id 2 with wait class "User I/O" gives "DB02_User I/O";
					// Idle rows are grouped here too and dropped only when reporting.
					String key = instId+"_"+waitClass;
					// A null, blank or literal "null" program becomes "-" before it goes into the
					// list and the detail line.
					if(program == null || program.trim().equalsIgnoreCase("null") || program.trim().length() == 0){
						program="-";
					}
			
					list.add(sid);
					list.add(key);
					list.add(new Double(totalWaits));
					list.add(new Double(timeWaited));
					list.add(userName);
					list.add(program);
					String ddfields = userName+fieldSep+sid+fieldSep+serial+fieldSep
					+osUser+fieldSep+machine+fieldSep+program+fieldSep+status+fieldSep
					+evnt+fieldSep+totalWaits+fieldSep+timeWaited+fieldSep+sqlText;
					ddline = ddfields;

					// The first row for a key creates its list; later rows are appended only while
					// the list holds fewer than ddCount lines. Because query order is wait class
					// and then time waited descending, the kept lines are the longest waiters seen
					// first.
					if(!ddhash.containsKey(key)){

						ArrayList al=new ArrayList();

						al.add(ddline);

						ddhash.put(key,al);

					}else{

						ArrayList al=(ArrayList)ddhash.get(key);

						if(al.size()<ddCount){

							al.add(ddline);

							ddhash.put(key,al);

						}

					}
					// Sessions are stored under their SID within a key, so a second row with the
					// same SID and key replaces the first.
					if(!instTable.containsKey(key)){
						Hashtable instance = new Hashtable();
						instance.put(sid,list);
						instTable.put(key, instance);
					}else{
						Hashtable instance = (Hashtable)instTable.get(key);
						instance.put(sid,list);
						instTable.put(key, instance);
					}
				}
				
				try{
					if(rs != null){
						rs.close();
					}
					if(stmt != null){
						stmt.close();
					}
					if(conn != null){
						conn.close();
					}
				}
				catch(Exception e){							
				}
				// For each key, sums time waited divided by 100 over sessions where both total
				// waits and time waited are positive. It also adds up each such session's ratio of
				// that value to its wait count and counts those sessions. Only the summed time
				// (index 1) is used for the reported value.
				Enumeration en = instTable.keys();
				Hashtable mainHashtable = new Hashtable();
				double tmpTotal = 0 ; 
				while (en.hasMoreElements()) {
					String instkey = (String) en.nextElement();
					Hashtable instance = (Hashtable)instTable.get(instkey);
					double sum = 0 ; 
					double tot = 0 ;
					double totalInstSessions = 0;
					Enumeration te = instance.keys();
					while(te.hasMoreElements()){
						double totWaits = 0 ; 
						double totTime = 0 ;
						String sessionkey = (String)te.nextElement();
						ArrayList list = (ArrayList)instance.get(sessionkey);
						
						totWaits = ((Double)list.get(2)).doubleValue();
						totTime = ((Double)list.get(3)).doubleValue();
						waitClass = (String)list.get(1);
						String  username= (String)list.get(4);
						String program1 = (String)list.get(5);
						// Example: time waited 300 and total waits 60 give 3.0 added to tot, 0.05
						// added to sum, and one more counted session.
						if(totWaits > 0 && totTime > 0){
							totalInstSessions = totalInstSessions+1;
							double pecntVal = totTime/100; 
							tot = tot+ pecntVal;
							double ratio = pecntVal/totWaits;
							sum = sum+ratio;
						}
					}
					// tmpTotal adds up every key's time, Idle included, so it is the denominator
					// for all the shares below.
					tmpTotal = tmpTotal+tot;
					ArrayList instList = new ArrayList();
					instList.add(new Double(sum));
					instList.add(new Double(tot));
					instList.add(new Double(totalInstSessions));
					mainHashtable.put(instkey, instList);
				}
				// share of each wait class in the total time waited, idle class excluded
				Enumeration instKey = mainHashtable.keys();
				while (instKey.hasMoreElements()) {
					double pecntVal = 0 ; 
					ArrayList instList = new ArrayList();
					String keyI = (String) instKey.nextElement();
					ArrayList list = (ArrayList)mainHashtable.get(keyI);
					// Example: keys with tot 5 and 15 give tmpTotal 20, so the first reports 25.0.
					// If every session had zero waits, tmpTotal stays 0 and the double division
					// gives NaN.
					pecntVal = ((Double)list.get(1)).doubleValue()/tmpTotal;
					instList.add(new Double(pecntVal*100));
					String type = keyI.substring(keyI.indexOf("_")+1, keyI.length());
					
					// The share of an Idle key is computed but not reported and not remembered in
					// prevInfoList.
					if(type.equals("Idle")) continue;
					
					addNewMeasure(keyI, instList);
					prevInfoList.add(keyI);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			errorMsg = new String("Exception while executing " +
					" OraRacDBTmeSpntTest for target: " +
					targetHost);
			logToErrorFile(
					"[OraRacDBTmeSpntTest]",
					"Exception Occured in OraRacPgaTest.computeMeasures():e",
					e.toString());
			// Any failure, including a failure to create the statement, reports -1 for whatever
			// keys prevInfoList holds at that point.
			for(int i = 0 ; i < prevInfoList.size() ; i++){
				
				String inst =(String) prevInfoList.get(i) ;
				
				measureList = new ArrayList();
				for(int k =0 ; k < measureCount ; k++){

					measureList.add(new Double(DEFAULT_MINUS_ONE));
				}
				printOut("Adding MeasureList :"+ measureList);
				addNewMeasure(inst, measureList);
			}
			return;
		}finally {

			try {
                // Runs on every path out of the try; the resources may already have been closed
                // above.
                closeRS(rs);
				closeST(stmt);
				closeConn(conn);

			} catch (Exception e) {
				printOut("Exception Occured in ["
						+ this.getClass().getName()
						+ "].computeMeasures() in finally block :"
						+ e.toString());
			}
		}
	}
	/**
	 * Closes the result set if it is non-null and ignores any error from closing. Setting the
	 * parameter to null does not change the caller's variable; closeST and closeConn below follow
	 * the same pattern.
	 */
	void closeRS(ResultSet rs) {
		try {

			if (rs != null) {

				rs.close();
				rs = null;

			}

		} catch (Exception e) {
			rs = null;

		}

	}
	void closeST(Statement st) {
		try {

			if (st != null) {

				st.close();
				st = null;

			}

		} catch (Exception e) {
			st = null;

		}

	}
	void closeConn(Connection con) {
		try {

			if (con != null) {

				con.close();

				con = null;

			}

		} catch (Exception e) {
			con = null;

		}

	}
	/**
	 * The only place ddhash is emptied, which discards every stored detail line before the next
	 * run.
	 */
	public void freeTest() {

		ddhash=new Hashtable();

	}
	/**
	 * Builds the test from the command-line arguments and runs one measurement cycle; the table
	 * passed in is not read by computeMeasures.
	 */
	public static void main(String[] args) {

		Hashtable hashtable=new Hashtable();

		OraRacDBTmeSpntTest or=new OraRacDBTmeSpntTest(args);

		or.computeMeasures(hashtable);

	}
}
