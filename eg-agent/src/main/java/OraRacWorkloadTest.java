/*
 * Collects per-SQL workload figures from an Oracle RAC cluster for the agent. The constructor
 * reads and normalises the test parameters. computeMeasures opens a cluster connection, plain or
 * over tcps, and reads the database clock. It then runs four top-N queries over gV$SQLAREA joined
 * with gv$session, ranked by disk reads, buffer gets, CPU time and elapsed time per execution.
 * Each query method turns its rows into separator-joined detail lines and normally appends one
 * headline value to the shared measureList, which computeMeasures uploads with addNewMeasure. The
 * database time read in one cycle becomes the activity cut-off for the next cycle's queries.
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

public class OraRacWorkloadTest extends GenericTest {

	
	private String oraSid = "";
	private String username = "";
	private String password = "";
	/**
	 * Top-N row limit for every detail query; stays 5 when the parameter is missing, none, or not
	 * a number.
	 */
	private int ddCount = 5;
	private Connection conn = null;
	/**
	 * Holds the most recent detail line built by a query method; each line is also added to that
	 * method's result list.
	 */
	private String ddLine = "";
	/**
	 * fieldSep is static and shared by all instances, and syncLock guards its one-time lookup in
	 * the constructor.
	 */
	private static String syncLock = new String("x");
	private static String fieldSep = new String("");
	/**
	 * True when a usable service name was given; selects SERVICE_NAME instead of SID in the
	 * connection.
	 */
	private boolean service = true;
	private String serviceName = "";
	
	/**
	 * Detail lines from the latest cycle, one list per ranking; computeMeasures replaces them each
	 * cycle and empties them on the first one.
	 */
	public ArrayList disk_reads = new ArrayList();
	public ArrayList buffer_gets = new ArrayList();
	public ArrayList cpu_time = new ArrayList();
	public ArrayList elapsed_time = new ArrayList();
	
	/**
	 * Headline values for one upload, appended in call order by the query methods: disk reads,
	 * buffer gets, CPU time and elapsed time per execution.
	 */
	private ArrayList measureList = new ArrayList();
	/**
	 * Makes the first computeMeasures call upload placeholders, because last_exec_time does not
	 * yet hold a database time from an earlier cycle.
	 */
	private boolean isFirstTime = true;
	/**
	 * Database time, as YYYY-MM-DD HH24:MI:SS, read at the start of the previous cycle; the
	 * queries keep only statements whose LAST_ACTIVE_TIME is later than it.
	 */
	private String last_exec_time ="";
	
	/**
	 * Value uploaded for a measure that could not be obtained.
	 */
	private static final double DEFAULT_MINUS_ONE = -1;
	private String isSSL = "";
	private String trustStorePath = "";
	private String trustStoreType = "";
	private String trustStorePassword = "";
	private boolean isSSLEnabled = false;
	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
	/**
	 * Day-first timestamp with milliseconds, used only by printOut.
	 */
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
	/**
	 * Passed to ConnectionManager only when SSL is on; the SSL entries are added only when all
	 * three trust-store values are non-blank.
	 */
	private Hashtable sslParametersHT = new Hashtable();
	
	/**
	 * Writes a debug line to standard output tagged with the time, reportingName and entity.
	 */
	public void printOut(String str) {
			System.out.println(" >> [ "+MY_SDF.format(new Date())+" ]  : [ "+reportingName +" ] : [ "+entity+" ] : [ DEBUG ] : >> "+str);
	}
	
	/**
	 * Reads all parameters once, so later cycles depend only on the values fixed here.
	 */
	public OraRacWorkloadTest(String[] args) {
		super(args);
		
		setMeasureCount(measureCount);
		
		username = getValueForParam("username");
		password = getValueForParam("password");
		String ddCountString = getValueForParam("ddCount");
		this.oraSid = getValueForParam("orasid");
		this.serviceName = getValueForParam("servicename");
		
		// Accepts true, yes, T or Y in any case; any other value, including a missing one, leaves
		// SSL off.
		isSSL = getValueForParam("ssl");
		
		if(isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y") ))
		{
			isSSLEnabled = true;
		}
		else
		{
			isSSLEnabled = false;
		}
		
		// Trust-store values follow the same rule as the credentials: null, NULL or none become
		// empty.
		trustStorePath = getValueForParam("truststore_path");
		if( trustStorePath==null || trustStorePath.equalsIgnoreCase("NULL")  || trustStorePath.equalsIgnoreCase("none"))
			trustStorePath = "";
		
		trustStoreType = getValueForParam("truststore_type");
		if( trustStoreType==null || trustStoreType.equalsIgnoreCase("NULL")  || trustStoreType.equalsIgnoreCase("none"))
			trustStoreType = "";
	
		trustStorePassword = getValueForParam("truststore_password");
		// The stored trust-store password is decrypted only when a real value is present.
		if( trustStorePassword==null || trustStorePassword.equalsIgnoreCase("NULL")  || trustStorePassword.equalsIgnoreCase("none"))
			trustStorePassword = "";
		else			
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);
		
		if (username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none")) {
			username = "";
		}
			
		// The password is decrypted the same way; a missing one stays empty.
		if(password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none")) {
			password = "";
		}else{
			password = EgCrypt.decrypt(password);
		}
		
		if(oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")) {
			oraSid = "";
		}
		// A missing or none value keeps the default of 5; any non-numeric text, such as NULL, also
		// ends up as 5 through the catch.
		if(ddCountString != null && !ddCountString.equalsIgnoreCase("none") ) {
			try {
				ddCount = Integer.parseInt(ddCountString);
			} catch(NumberFormatException nfe) {
				ddCount = 5; // default is 5
				nfe.printStackTrace();
			}
		}
		// An empty service name also counts as absent, so the connection falls back to the SID.
		if(serviceName == null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") || serviceName.length()==0) {
			service = false;
		}
		// Fetches the agent's detail separator once per JVM. The outer check skips locking after
		// the first instance. The inner check stops a thread that waited on the lock from fetching
		// it again.
		if(fieldSep.length() == 0) {
			synchronized (syncLock) {
				if(fieldSep.length() == 0) {
					EgTesterInfo testerInfo = new EgTesterInfo("agent");
					fieldSep = testerInfo.getDDSeparator1();
				}
			}
		}
		needAgentlessDD = true;
	}
	
	
	/**
	 * Runs one polling cycle: connect, read the database clock, run the four ranked queries on one
	 * Statement, upload measureList, then close everything.
	 */
	public void computeMeasures(Hashtable measureTable) {
		printOut("inside an compute measures");
		Statement stmt = null;
		ResultSet myRS = null;
		
		String host = "";
		String lastExecTime = "";
		String query9 = "SELECT TO_CHAR (SYSDATE, 'YYYY-MM-DD HH24:MI:SS') FROM DUAL";
		// Starts from an empty list each cycle so the four query methods append their values in a
		// fixed order.
		measureList = new ArrayList();
		
		// SSL connection parameters
		if(isSSLEnabled)
		{
			printOut("SSL enabled");
			// All three trust-store values must be non-blank; otherwise only a message is printed
			// and no SSL entries are added.
			if(trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0 )
			{						
				String protocolName = "tcps";
				String urlWithSSL = "";
				String hostname = this.targetHost;
				String port = this.portNo;
				String serviceName = "";
				String sid = "";
				if(service) {
					serviceName = this.serviceName;
					// With service mode, host db1, port 2484 and service orcl, this yields a
					// DESCRIPTION with PROTOCOL=tcps, HOST=db1, PORT=2484 and CONNECT_DATA
					// SERVICE_NAME=orcl.
					urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocolName+")(HOST="+hostname+")(PORT="+port+"))(CONNECT_DATA=(SERVICE_NAME="+serviceName+")))";
				} else {
					sid = this.oraSid;
					urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocolName+")(HOST="+hostname+")(PORT="+port+"))(CONNECT_DATA=(SID="+sid+")))";
				}
				
				sslParametersHT.put("isSSLEnabled", "True");
				sslParametersHT.put("urlWithSSL", urlWithSSL);
				sslParametersHT.put("trustStorePath", trustStorePath);
				sslParametersHT.put("trustStoreType", trustStoreType);
				sslParametersHT.put("trustStorePassword", trustStorePassword);
				sslParametersHT.put("egReportName", reportingName);
				sslParametersHT.put("eGTestName", entity);				
			}
			else
			{
				printOut("Please provide valid key store details");				
			}
		}
		else
		{
			printOut("SSL is not enabled");
		}
		
		try {
			try {
				printOut("OraRacWorkloadTest before getting connection targetHost:"+this.targetHost+" CurrentTime:"+new Date());
				// The SSL overload gets sslParametersHT even when the trust-store check above
				// added nothing to it in this call.
				if(isSSLEnabled){
					conn = ConnectionManager.getOraClstrConn(entity, this.targetHost,this.portNo,this.oraSid,service,this.serviceName,username,password,debug,sslParametersHT);
				}
				else{
					conn = ConnectionManager.getOraClstrConn(entity, this.targetHost,this.portNo,this.oraSid,service,this.serviceName,username,password,debug);
				}
			}catch(Exception e) {
				e.printStackTrace();
				return;
			}
			
			// A null connection is written to the error file and also ends the cycle with no
			// upload.
			if(conn == null) {
				printOut("OraRacWorkloadTest Connection is null targetHost:"+this.targetHost+" CurrentTime:"+new Date());
				logToErrorFile("Error  :", entity, "Connection is null for targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+this.portNo+" SID :"+this.oraSid+" serviceName:"+this.serviceName);
				return;
			}
			printOut("OraRacWorkloadTest connection is established targetHost:"+this.targetHost+" CurrentTime:"+new Date());
			try{
				stmt = conn.createStatement();
			}catch(Exception e) {
				e.printStackTrace();
				return;
			}
			printOut("OraRacWorkloadTest statement is created targetHost:"+this.targetHost+" CurrentTime:"+new Date());
			try {
				printOut("OraRacWorkloadTest before executing query dbtime targetHost:"+this.targetHost+" CurrentTime:"+new Date());
				// Reads the database clock rather than the agent's, so the next cycle's cut-off
				// uses the server's own time; a failure here is only printed and the queries still
				// run.
				myRS = stmt.executeQuery(query9);
				printOut("OraRacWorkloadTest after execting query dbtime targetHost:"+this.targetHost+" CurrentTime:"+new Date());
				while(myRS.next())
				{
					lastExecTime = myRS.getString(1);
				}
				closeRs(myRS);
			}
			catch(Exception e)
			{
				printOut("Exception Occured in OraRacWorkloadTest.computeMeasures():"+e.toString());
				e.printStackTrace();
			}
			
			
			
			
			// All four methods filter on the previous cycle's last_exec_time, so the cut-off must
			// be replaced only after they have run.
			disk_reads = getDiskReads(stmt);
			
			
			buffer_gets = getBufferGets(stmt);
			cpu_time = getCpuTime(stmt);
			elapsed_time = getElapsedTime(stmt);
			
			// Stores this cycle's database time as the cut-off for the next cycle; if the clock
			// query failed, lastExecTime is still empty here.
			this.last_exec_time = lastExecTime;
			
			// On the first cycle the query results are discarded and four -5 values are uploaded
			// instead of the real measures.
			if (isFirstTime){
				isFirstTime = false;
				disk_reads = new ArrayList();
				buffer_gets = new ArrayList();
				cpu_time = new ArrayList();
				elapsed_time = new ArrayList();
				measureList = new ArrayList();
				measureList.add(new Double(-5));  // so as to uniquely identify error
				measureList.add(new Double(-5));
				measureList.add(new Double(-5));
				measureList.add(new Double(-5));
				printOut("[OraRacWorkloadTest] measureList :"+measureList);
				addNewMeasure(measureList);
				
			}else{
				printOut("[OraRacWorkloadTest] measureList :"+measureList);
				addNewMeasure(measureList);
			}	
			// Explicit closes; the finally block closes the same objects again.
			closeStmt(stmt);
			closeConn(conn);
		}catch(Exception e) {
			logToErrorFile("[OraRacWorkloadTest] compute Measure()", "Exception while uploading ", e.toString());
			e.printStackTrace();
			ArrayList failureArrayList=new ArrayList();
			for(int index=0;index<this.measureCount;index++){
				failureArrayList.add(new Double(DEFAULT_MINUS_ONE));
			}
			printOut("Adding MeasureList :"+failureArrayList);
			addNewMeasure(failureArrayList);
		}finally{
			//Release all resources
			closeRs(myRS);
			closeStmt(stmt);
			closeConn(conn);
		}
	}
	
	/**
	 * Returns up to ddCount detail lines for the statements with the most disk reads per
	 * execution, and appends that ratio from the top row to measureList.
	 */
	private ArrayList getDiskReads(Statement stmt){
		
		ResultSet myRS = null;
		
		String sqlId ="";
		String sqlText = "",lastExecTime ="";
		double cpuTimeD = 0.0;
		double elapsedTimeD = 0.0;
		double executions = 0.0;
		double IoGetsPerExec = 0.0;
		double total_read_timeD = 0.0;
		String perExecStr = "";
		double cpuPerExecD = 0.0;
		double elapsedPerExecD = 0.0;
		String PerExecStr="";
		String PerCpuTimeStr="";
		String PerElapsedTimeStr="";
		String executionStr="";
		boolean initialCall = true;
		// Executions > 0 keeps the ratio from dividing by zero. rownum is applied after the inner
		// ORDER BY, so it keeps the largest ratios. The last column prefixes the instance number
		// with DB0, so instance 2 becomes DB02.
		String query9 = "select * from (select b.sid,b.USERNAME,b.machine,b.program,a.DISK_READS,a.EXECUTIONS,a.CPU_TIME,a.ELAPSED_TIME,a.sql_id,a.sql_text,(a.DISK_READS/a.EXECUTIONS) diskreadperexec,'DB0'||(a.inst_id) from gV$SQLAREA a,gv$session b where a.sql_id=b.sql_id and a.inst_id=b.inst_id and Executions > 0 and DISK_READS > 0 and a.LAST_ACTIVE_TIME > to_date('"+last_exec_time+"','yyyy-mm-dd hh24:mi:ss')order by diskreadperexec desc)where rownum <= "+ddCount+"";
		String instanceName="";
		double io_per_execD = 0.0;
		ArrayList result=new ArrayList();
		try{
			
			// On a null connection, -1 is appended so measureList keeps one value for this
			// ranking.
			if(conn==null){
				printOut("OraRacWorkloadTest connection is null");
				measureList.add(new Double(DEFAULT_MINUS_ONE));
				return result;
			}
			
			if(stmt == null){
				stmt = conn.createStatement();
			}
			printOut("OraRacWorkloadTest before executing diskreads query targetHost:"+this.targetHost+" CurrentTime:"+new Date());
			myRS = stmt.executeQuery(query9);
			printOut("OraRacWorkloadTest after executing diskreads query targetHost:"+this.targetHost+" CurrentTime:"+new Date());
			while (myRS.next()) {
				String sid = myRS.getString(1);
				String userName = myRS.getString(2); 
				String machine = myRS.getString(3);
				String program = myRS.getString(4);
				// Column 5 holds the raw DISK_READS total; the per-execution ratio comes from
				// column 11.
				double io_per_exec = myRS.getDouble(5);
				executions = myRS.getDouble(6);
				double cpuTime = myRS.getDouble(7);
				double elapsedTime = myRS.getDouble(8);
				sqlId = myRS.getString(9);
				sqlText = myRS.getString(10);
				io_per_execD = myRS.getDouble(11);
				String inst_id=myRS.getString(12);
				
				// A null, blank or literal null value shows as a dash in the detail line; machine
				// is passed through unchanged.
				if(userName == null || userName.trim().equalsIgnoreCase("null") || userName.trim().length() == 0) {
					userName = "-";
				}
				if(sid == null || sid.trim().equalsIgnoreCase("null") || sid.trim().length() == 0) {
					sid = "-";
				}
				if(program == null || program.trim().equalsIgnoreCase("null") || program.trim().length() == 0) {
					program = "-";
				}
				if(sqlId == null || sqlId.trim().equalsIgnoreCase("null") || sqlId.trim().length() == 0) {
					sqlId = "-";
				}
					// CPU and elapsed times are in microseconds and only positive values are
					// converted to seconds, so 2,500,000 becomes 2.5.
					cpuTimeD = cpuTime;
					if(cpuTimeD>0)
					cpuTimeD = cpuTime/(1*1000*1000);
				//Values are in micro secs; convert to seconds
				elapsedTimeD = elapsedTime;
				if(elapsedTimeD > 0)
				{	
				elapsedTimeD = elapsedTime/(1*1000*1000);
				}
				
				PerExecStr = round(io_per_execD, 4);
				PerCpuTimeStr = round(cpuTimeD, 4);
				PerElapsedTimeStr = round(elapsedTimeD, 4);
				//Instance name for RAC              
				instanceName=inst_id;
				
					// Only the first row, the highest ratio given the descending order, supplies
					// the headline measure.
					if(initialCall == true )            
					{                               
						initialCall = false;
						measureList.add(new Double(io_per_execD));                       
					}
				// The detail line has sixteen fields: instance, sid, user, machine, program, disk
				// reads, buffer gets, CPU s, elapsed s, executions, then four per-execution
				// ratios, sql id and sql text. This ranking fills the disk-read columns and puts
				// dashes in the others.
				ddLine =	instanceName+fieldSep+sid+fieldSep+userName+fieldSep+machine+fieldSep+program+fieldSep+io_per_exec+fieldSep+"-"+fieldSep+PerCpuTimeStr+fieldSep+PerElapsedTimeStr+fieldSep+executions+fieldSep+PerExecStr+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+sqlId+fieldSep+sqlText;
				result.add(ddLine);
					
			}			
			// With no matching rows, io_per_execD still holds its initial 0.0, so 0 is uploaded
			// for this measure.
			if(initialCall == true ) {                              
				measureList.add(new Double(io_per_execD));
			}
		}catch(Exception e){
			// A query failure appends -1 and returns whatever lines were built before it.
			e.printStackTrace();
			measureList.add(new Double(DEFAULT_MINUS_ONE));
			return result;
		}finally{
			// Only the ResultSet is closed; the Statement stays open for the next query method.
			closeRs(myRS);
		}
		
		return result;
	}
	
	/**
	 * Same flow as getDiskReads, ranked by buffer gets per execution; appends that ratio from the
	 * top row to measureList.
	 */
	private ArrayList getBufferGets(Statement stmt){
		
		ResultSet myRS = null;
		
		String sqlId = ""; 
		String sqlText = ""; 
		String lastExecTime = ""; 
		double cpuTimeD = 0.0; 
		double elapsedTimeD = 0.0; 
		double executions = 0.0; 
		double IoGetsPerExec = 0.0; 
		double total_read_timeD = 0.0; 
		double io_per_execPerSec = 0.0;
		boolean initialCall = true;
		String query9 = "select * from (select b.sid,b.USERNAME,b.machine,b.program,a.BUFFER_GETS,a.EXECUTIONS,a.CPU_TIME,a.ELAPSED_TIME,a.sql_id,a.sql_text ,(a.BUFFER_GETS/a.EXECUTIONS) getsperexec,'DB0'||(a.inst_id) from gV$SQLAREA a,gv$session b where a.sql_id=b.sql_id and a.inst_id=b.inst_id and  Executions > 0 and BUFFER_GETS > 0 and a.LAST_ACTIVE_TIME > to_date('"+last_exec_time+"','yyyy-mm-dd hh24:mi:ss')order by getsperexec desc)where rownum <= "+ddCount+"";
		String instanceName="";
		ArrayList result=new ArrayList();
		try{
			
			if(conn==null){
				printOut("OraRacWorkloadTest connection is null");
				measureList.add(new Double(DEFAULT_MINUS_ONE));
				return result;
			}
			
			if(stmt == null){
				stmt = conn.createStatement();
			}
			
			printOut("OraRacWorkloadTest before executing buffergets query targetHost:"+this.targetHost+" CurrentTime:"+new Date());
			myRS = stmt.executeQuery(query9);
			printOut("OraRacWorkloadTest after executing buffergets query targetHost:"+this.targetHost+" CurrentTime:"+new Date());
			while (myRS.next()) {
				String sid = myRS.getString(1);
				String userName = myRS.getString(2); 
				String machine = myRS.getString(3);
				String program = myRS.getString(4);
				double buffer_gets = myRS.getDouble(5);
				executions = myRS.getDouble(6);
				double cpuTime = myRS.getDouble(7);
				double elapsedTime = myRS.getDouble(8);
				sqlId = myRS.getString(9);
				sqlText = myRS.getString(10);
				// Column 11 is the buffer-gets-per-execution ratio despite the variable name;
				// column 5 is the raw BUFFER_GETS total.
				io_per_execPerSec = myRS.getDouble(11);
				String inst_id=myRS.getString(12);
				
				
				if(userName == null || userName.trim().equalsIgnoreCase("null") || userName.trim().length() == 0) {
					userName = "-";
				}
				if(sid == null || sid.trim().equalsIgnoreCase("null") || sid.trim().length() == 0) {
					sid = "-";
				}
				if(program == null || program.trim().equalsIgnoreCase("null") || program.trim().length() == 0) {
					program = "-";
				}
				if(sqlId == null || sqlId.trim().equalsIgnoreCase("null") || sqlId.trim().length() == 0) {
					sqlId = "-";
				}
					cpuTimeD = cpuTime;
					if(cpuTimeD>0)
					cpuTimeD = cpuTime/(1*1000*1000);
				//Values are in micro secs; convert to seconds
				elapsedTimeD = elapsedTime;
				if(elapsedTimeD > 0)
				{	
				elapsedTimeD = elapsedTime/(1*1000*1000);
				}
				
				String PerExecStr = round(io_per_execPerSec, 4);
				String PerCpuTimeStr = round(cpuTimeD, 4);
				String PerElapsedTimeStr = round(elapsedTimeD, 4);
				//Instance name for RAC              
				instanceName=inst_id;
				
					if(initialCall == true )            
					{                               
						initialCall = false;
						measureList.add(new Double(io_per_execPerSec));                       
					}
				// Fills the buffer-gets total in field 7 and gets per execution in field 12, with
				// dashes in the other rankings' columns.
				ddLine =	instanceName+fieldSep+sid+fieldSep+userName+fieldSep+machine+fieldSep+program+fieldSep+"-"+fieldSep+buffer_gets+fieldSep+PerCpuTimeStr+fieldSep+PerElapsedTimeStr+fieldSep+executions+fieldSep+"-"+fieldSep+PerExecStr+fieldSep+"-"+fieldSep+"-"+fieldSep+sqlId+fieldSep+sqlText;
					
				result.add(ddLine);
			
			
			}			
			// No matching rows leaves io_per_execPerSec at 0.0, which is uploaded for this
			// measure.
			if(initialCall == true ) {                              
				measureList.add(new Double(io_per_execPerSec));
			}
		}catch(Exception e){
			e.printStackTrace();
			measureList.add(new Double(DEFAULT_MINUS_ONE));
			return result;
		}finally{
			closeRs(myRS);
		}
		
		return result;
	}
	
	/**
	 * Same flow, ranked by CPU time per execution; this query has no separate total column, so
	 * executions is column 5 and the ratio is column 10.
	 */
	private ArrayList getCpuTime(Statement stmt){
		
		ResultSet myRS = null;
		
		String sqlId =""; 
		String sqlText = ""; 
		String lastExecTime = ""; 
		double cpuTimeD = 0.0; 
		double elapsedTimeD = 0.0; 
		double executions = 0.0; 
		double IoGetsPerExec = 0.0; 
		double total_read_timeD = 0.0; 
		double cpu_per_execD = 0.0;
		boolean initialCall = true;
		String query9 = "select * from (select b.sid,b.USERNAME,b.machine,b.program,a.EXECUTIONS,a.CPU_TIME,a.ELAPSED_TIME,a.sql_id,a.sql_text ,(a.CPU_TIME/a.EXECUTIONS) cpuperexec,'DB0'||(a.inst_id) from gV$SQLAREA a,gv$session b where a.sql_id=b.sql_id and a.inst_id=b.inst_id and  Executions > 0 and CPU_TIME > 0 and a.LAST_ACTIVE_TIME > to_date('"+last_exec_time+"','yyyy-mm-dd hh24:mi:ss')order by cpuperexec desc)where rownum <= "+ddCount+"";
		String instanceName=""; 
		
		ArrayList result=new ArrayList();
		try{
			
			if(conn==null){
				printOut("OraRacWorkloadTest connection is null");
				measureList.add(new Double(DEFAULT_MINUS_ONE));
				return result;
			}
			
			if(stmt == null){
				stmt = conn.createStatement();
			}
			
			printOut("OraRacWorkloadTest before executing cpu time query targetHost:"+this.targetHost+" CurrentTime:"+new Date());
			myRS = stmt.executeQuery(query9);
			printOut("OraRacWorkloadTest after executing cpu time query targetHost:"+this.targetHost+" CurrentTime:"+new Date());
			while (myRS.next()) {
				String sid = myRS.getString(1);
				String userName = myRS.getString(2); 
				String machine = myRS.getString(3);
				String program = myRS.getString(4);
				executions = myRS.getDouble(5);
				double cpuTime = myRS.getDouble(6);
				double elapsedTime = myRS.getDouble(7);
				 sqlId = myRS.getString(8);
				 sqlText = myRS.getString(9);
				double cpu_per_exec = myRS.getDouble(10);
				String inst_id=myRS.getString(11);
				
				
				
				if(userName == null || userName.trim().equalsIgnoreCase("null") || userName.trim().length() == 0) {
					userName = "-";
				}
				if(sid == null || sid.trim().equalsIgnoreCase("null") || sid.trim().length() == 0) {
					sid = "-";
				}
				if(program == null || program.trim().equalsIgnoreCase("null") || program.trim().length() == 0) {
					program = "-";
				}
				if(sqlId == null || sqlId.trim().equalsIgnoreCase("null") || sqlId.trim().length() == 0) {
					sqlId = "-";
				}
					// These divide without a sign check because the query keeps only CPU_TIME > 0;
					// for example, 3,000,000 µs over 4 executions gives 750,000 µs per execution,
					// which becomes 0.75 s.
					cpu_per_execD = cpu_per_exec/(1*1000*1000);
					cpuTimeD = cpuTime/(1*1000*1000);
				elapsedTimeD = elapsedTime;	
				//Values are in micro secs; convert to seconds
				if(elapsedTimeD > 0)
				{	
					elapsedTimeD = elapsedTime/(1*1000*1000);
				}
				
				String PerExecStr = round(cpu_per_execD, 4);
				String PerCpuTimeStr = round(cpuTimeD, 4);
				String PerElapsedTimeStr = round(elapsedTimeD, 4);
				//Instance name for RAC              
				instanceName=inst_id;
				
					if(initialCall == true )            
					{                               
						initialCall = false;
						measureList.add(new Double(cpu_per_execD));                       
					}
				// The CPU-per-execution value goes in field 13, and both count columns hold
				// dashes.
				ddLine =	instanceName+fieldSep+sid+fieldSep+userName+fieldSep+machine+fieldSep+program+fieldSep+"-"+fieldSep+"-"+fieldSep+PerCpuTimeStr+fieldSep+PerElapsedTimeStr+fieldSep+executions+fieldSep+"-"+fieldSep+"-"+fieldSep+PerExecStr+fieldSep+"-"+fieldSep+sqlId+fieldSep+sqlText;
					
			result.add(ddLine);
				
			
			}			
			// With no rows, cpu_per_execD is still 0.0, so 0 is uploaded.
			if(initialCall == true ) {                              
				measureList.add(new Double(cpu_per_execD));
			}
		}catch(Exception e){
			e.printStackTrace();
			measureList.add(new Double(DEFAULT_MINUS_ONE));
			return result;
		}finally{
			closeRs(myRS);
		}
		
		return result;
	}
	
	/**
	 * Same flow, ranked by elapsed time per execution, with the same column positions as
	 * getCpuTime.
	 */
	private ArrayList getElapsedTime(Statement stmt){
		
		ResultSet myRS = null;
		
		String sqlId = ""; 
		String sqlText = ""; 
		String lastExecTime = ""; 
		double cpuTimeD = 0.0; 
		double elapsedTimeD = 0.0; 
		double executions = 0.0; 
		double IoGetsPerExec = 0.0; 
		double total_read_timeD = 0.0; 
		double elapsed_per_exec = 0.0; 
		boolean initialCall = true;
		String query9 = "select * from (select b.sid,b.USERNAME,b.machine,b.program,a.EXECUTIONS,a.CPU_TIME,a.ELAPSED_TIME,a.sql_id,a.sql_text, (a.ELAPSED_TIME/a.EXECUTIONS) elapperexec,'DB0'||(a.inst_id) from gV$SQLAREA a,gv$session b where a.sql_id=b.sql_id and a.inst_id=b.inst_id and  Executions > 0 and ELAPSED_TIME > 0 and a.LAST_ACTIVE_TIME > to_date('"+last_exec_time+"','yyyy-mm-dd hh24:mi:ss')order by elapperexec desc)where rownum <= "+ddCount+"";
		String instanceName="";
		ArrayList result=new ArrayList();
		try{
			
			if(conn==null){
				printOut("OraRacWorkloadTest connection is null");
				measureList.add(new Double(DEFAULT_MINUS_ONE));
				return result;
			}
			
			if(stmt == null){
				stmt = conn.createStatement();
			}
			printOut("OraRacWorkloadTest before executing elapsed time query targetHost:"+this.targetHost+" CurrentTime:"+new Date());
			myRS = stmt.executeQuery(query9);
			printOut("OraRacWorkloadTest after executing elapsed time query targetHost:"+this.targetHost+" CurrentTime:"+new Date());
			while (myRS.next()) {
				String sid = myRS.getString(1);
				String userName = myRS.getString(2); 
				String machine = myRS.getString(3);
				String program = myRS.getString(4);
				executions = myRS.getDouble(5);
				double cpuTime = myRS.getDouble(6);
				double elapsedTime = myRS.getDouble(7);
				 sqlId = myRS.getString(8);
				 sqlText = myRS.getString(9);
				
				double elapsed_per_exec_rs = myRS.getDouble(10);
				String inst_id=myRS.getString(11);
				
				
				if(userName == null || userName.trim().equalsIgnoreCase("null") || userName.trim().length() == 0) {
					userName = "-";
				}
				if(sid == null || sid.trim().equalsIgnoreCase("null") || sid.trim().length() == 0) {
					sid = "-";
				}
				if(program == null || program.trim().equalsIgnoreCase("null") || program.trim().length() == 0) {
					program = "-";
				}
				if(sqlId == null || sqlId.trim().equalsIgnoreCase("null") || sqlId.trim().length() == 0) {
					sqlId = "-";
				}
					elapsed_per_exec = elapsed_per_exec_rs/(1*1000*1000);
				//Values are in micro secs; convert to seconds
				cpuTimeD = cpuTime;
				if(cpuTimeD>0)
				cpuTimeD = cpuTime/(1*1000*1000);
				// This divides without a sign check because the query keeps only ELAPSED_TIME > 0;
				// CPU time is converted only when it is positive.
				elapsedTimeD = elapsedTime/(1*1000*1000);	
				
				String PerExecStr = round(elapsed_per_exec, 4);
				String PerCpuTimeStr = round(cpuTimeD, 4);
				String PerElapsedTimeStr = round(elapsedTimeD, 4);
				//Instance name for RAC              
				instanceName=inst_id;
				
					if(initialCall == true )            
					{                               
						initialCall = false;
						measureList.add(new Double(elapsed_per_exec));                       
					}
				// The elapsed-per-execution value goes in field 14, the last of the four ratio
				// columns.
				ddLine =	instanceName+fieldSep+sid+fieldSep+userName+fieldSep+machine+fieldSep+program+fieldSep+"-"+fieldSep+"-"+fieldSep+PerCpuTimeStr+fieldSep+PerElapsedTimeStr+fieldSep+executions+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+PerExecStr+fieldSep+sqlId+fieldSep+sqlText;
					
			result.add(ddLine);
				
			
			}			
			// No rows leaves elapsed_per_exec at 0.0, which is uploaded for this measure.
			if(initialCall == true ) {                              
				measureList.add(new Double(elapsed_per_exec));
			}
		}catch(Exception e){
			e.printStackTrace();
			measureList.add(new Double(DEFAULT_MINUS_ONE));
			return result;
		}finally{
			closeRs(myRS);
		}
		
		return result;
	}
	
	/**
	 * Empties the per-cycle lists but keeps isFirstTime and last_exec_time, so the next cycle
	 * still uses the stored cut-off.
	 */
	public void freeTest() {

		disk_reads = new ArrayList();
		buffer_gets = new ArrayList();
		cpu_time = new ArrayList();
		elapsed_time = new ArrayList();
		measureList = new ArrayList();
	}
	
	/**
	 * Close failures are ignored. Setting the parameter to null clears only this method's copy,
	 * not the caller's reference.
	 */
	private void closeRs(ResultSet myRS) {
		if(myRS != null) {
			try {
				myRS.close();
				myRS = null;
			}catch(Exception r8exp){
			}
		}
	}
	/**
	 * Errors are printed, not rethrown, so cleanup in a finally block cannot replace the cycle's
	 * outcome.
	 */
	private void closeStmt(Statement stmt) {
		if(stmt != null) {
			try {
				stmt.close();
				stmt = null;
			}catch(Exception r8exp){
				r8exp.printStackTrace();
			}catch(Throwable r8exp){
				r8exp.printStackTrace();

			}
		}
	}
	/**
	 * Same rules as closeStmt; the null assignment affects only the parameter, not the conn field.
	 */
	private void closeConn(Connection conn) {
		if(conn != null) {
			try {
				conn.close();
				conn = null;
			}catch(Exception r8exp){
				r8exp.printStackTrace();
			}catch(Throwable r8exp){
				r8exp.printStackTrace();

			}
		}
	}
	
	/**
	 * Runs one cycle from command-line arguments; on a new instance this is the first call, so it
	 * uploads the -5 markers.
	 */
	public static void main(String[] args) {
		OraRacWorkloadTest main =
		new OraRacWorkloadTest(args);
		
		Hashtable agentLessDDHT = new Hashtable();
		main.computeMeasures(agentLessDDHT);
	}
	
}
