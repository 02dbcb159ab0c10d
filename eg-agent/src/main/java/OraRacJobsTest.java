/*
 * Counts the Oracle jobs in dba_jobs that have failed but are not broken, and the jobs that are
 * broken. It reports the two counts as measures and keeps one detail row per job. The constructor
 * reads and normalises the connection, credential and SSL parameters once. Each computeMeasures
 * run then builds an SSL parameter table if needed, connects through ConnectionManager and runs
 * both queries on one statement. It also rebuilds failedJobsList_dd and brokenJobsList_dd as
 * separator-joined strings, and reports -1 for every measure if an exception is thrown.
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

public class OraRacJobsTest  extends GenericTest   {	

	private String oraSid="";	
	private String username="";	
	private String password="";	
	private boolean service = true;
	private String serviceName="";
	private static final int i_measureCount  = 2;

	/**
	 * Detail rows, one string per job; both lists are rebuilt from empty at the start of each
	 * computeMeasures run and stay filled after it.
	 */
	public ArrayList failedJobsList_dd = null;
	public ArrayList brokenJobsList_dd = null;
	/**
	 * Shared by all instances; it stays empty until the first constructor fetches the detail
	 * separator from EgTesterInfo, after which the length check skips the lookup.
	 */
	private static String fieldSep = new String("");
	/**
	 * Lock for that one-time fill; new String gives it an identity of its own rather than the
	 * shared interned literal.
	 */
	private static String syncLock = new String("x");
	/**
	 * Value reported for every measure when a run throws.
	 */
	private final static double DEFAULT_MINUS_ONE  = -1.0;

	private String isSSL="";
	private String trustStorePath = ""; 
	private String trustStoreType = ""; 
	private String trustStorePassword = "";
	private boolean isSSLEnabled=false ;
	final String EG_TIME_FORMAT= "dd/MM/yyyy HH:mm:ss.SSS";
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
	/**
	 * Filled by computeMeasures only when SSL is on and all three trust-store values are
	 * non-blank; entries are overwritten on each such run and never removed.
	 */
	private Hashtable sslParametersHT = new Hashtable();	

	/**
	 * Replaces both detail lists with new empty ones, dropping the rows of the last run.
	 */
	public void freeTest() {
		failedJobsList_dd = new ArrayList();
		brokenJobsList_dd = new ArrayList();

	}

	public OraRacJobsTest(final String[] parameters) {
		super(parameters);		
		setMeasureCount(measureCount);
		// The "username" parameter wins; "user" is read only when "username" is absent (null).
		username=getValueForParam("username");
		if(username ==null){
			username=getValueForParam("user");
		}
		password=getValueForParam("password");
		oraSid=getValueForParam("orasid");
		serviceName=getValueForParam("servicename");

		//*****************************************************************
						//To check ssl is enabled or not
						//************************************************
						isSSL = getValueForParam("ssl");
						// Only true, yes, T or Y, in any case, turn SSL on; a missing or any other
						// value leaves it off.
						if(isSSL!=null &&(isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y") ))
						{
							isSSLEnabled=true;
						}else{
							isSSLEnabled=false;							
						}
	
						trustStorePath=getValueForParam("truststore_path");
						// The strings "NULL" and "none", in any case, mean unset and, like a
						// missing value, become empty.
						if(trustStorePath ==null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none"))
						{
							trustStorePath="";
						}
						trustStoreType=getValueForParam("truststore_type");
						if(trustStoreType ==null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none"))
						{
							trustStoreType="";
						}
	
						trustStorePassword=getValueForParam("truststore_password");
						if(trustStorePassword ==null || trustStorePassword.equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none"))
						{
							trustStorePassword="";
						}else
							trustStorePassword=EgCrypt.decrypt(trustStorePassword);
		if(username ==null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none")){
			username= "";
		}
		// The password is decrypted only when it holds a real value; null, "NULL" or "none" give
		// an empty password with no decrypt call.
		if(password !=null && !password.equalsIgnoreCase("NULL") && !password.equalsIgnoreCase("none"))
				password=EgCrypt.decrypt(password); 
			else
				password= "";
		if(oraSid ==null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")){
			oraSid= "";
		}
		// A missing, empty or placeholder service name switches the test to a SID-based
		// connection; otherwise service stays true and the service name is used.
		if(serviceName ==null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") || serviceName.length()==0 ){
			service = false;
		}
		// Double-checked fill: the outer test avoids the lock once the separator is known, and the
		// inner test stops a thread that waited on the lock from fetching it a second time.
		if(fieldSep.length() == 0) {
			synchronized (syncLock) {
				if(fieldSep.length() == 0) {					
					EgTesterInfo tst = new EgTesterInfo("agent");
					fieldSep = tst.getDDSeparator1();
					tst = null;
				}
			}
		}

		needAgentlessDD = true;
	}


	/**
	 * Writes to standard output on every call, with no check of the debug flag.
	 */
	public void printOut(String msg) {
		System.out.println( " >> [ " + MY_SDF.format(new Date()) + " ]  "+ ": [ " + reportingName + " ] : [ " + entity + " ]" + " : [ "
				+ "DEBUG" + " ] : " + ">> " + msg);
	}
	public void computeMeasures(Hashtable measureTable) {
		// Failed-job query: failures above zero but not broken, so a job appears in at most one of
		// the two lists; the dates are formatted to text in SQL.
		String failedJobNCount_SQL = "Select log_user,job,to_char(last_date, 'mon dd, YYYY hh:mi:ss') last_date,to_char(next_date, 'mon dd, YYYY hh:mi:ss') next_date,failures,broken,what as jobname from dba_jobs where failures>0 and broken = 'N' ";
		// Broken-job query; next_date and failures are selected but not read below, and the
		// getString column numbers depend on this select order.
		String brokenJobsNCount_SQL = "Select log_user,job,to_char(last_date, 'mon dd, YYYY hh:mi:ss') last_date,next_date,failures,broken,what as jobname from dba_jobs where broken = 'Y' ";

		Connection connection  = null;
		Statement statement_failedJobs = null;
		ResultSet resultSet_failedJobs = null;	
		Statement statement_brokenJobs = null;
		ResultSet resultSet_brokenJobs=null;
		ArrayList measureList = new ArrayList();
		int failedJobs_count = 0;
		int brokenJobs_count = 0;
		// Both lists are reset here, so a run that returns early or fails leaves them empty rather
		// than holding the previous rows.
		failedJobsList_dd = new ArrayList();
		brokenJobsList_dd = new ArrayList();
		String failedJobLogUser = "";
		String failedJobId = "";		
		String failedJobLastRunOn = "";
		String failedJobnextRunOn = "";
		String failedJobCount = "";
		String failedJobDuration = "";		
		String failedJobname = "";
		String brokenJobLogUser = "";
		String brokenJobId = "";
		String brokenJobLastRunOn = "";
		String brokenJobStatus = "";
		String brokenJobname = "";
		if (isSSLEnabled){
			printOut("SSL enabled");
			// If any trust-store value is blank, only a message is printed; the SSL connect call
			// below still runs with the table as last filled, which is empty on a first run.
			if (!(trustStorePath.trim().length() > 0) || !(trustStoreType.trim().length() > 0) || !(trustStorePassword.trim().length() > 0)){
				printOut("Please provide valid key store details");
			}else{
				String protocol = "tcps";
				String host = this.targetHost;			
				String port = this.portNo;
				String dbNameWithSid = "";
				String dbNameWithService ="";
				String urlWithSSL="";
				// Builds a tcps descriptor URL; for example, host db1, port 2484 and service orcl
				// give ...(HOST=db1)(PORT=2484))(CONNECT_DATA=(SERVICE_NAME=orcl))).
				if(service){
					String serviceName = this.serviceName;
					urlWithSSL =     "jdbc:oracle:thin:@(DESCRIPTION="+
									"(ADDRESS=(PROTOCOL="+protocol+")(HOST="+host+")(PORT="+port+"))"+
									"(CONNECT_DATA=(SERVICE_NAME="+serviceName+")))";
				}else{
					dbNameWithSid = this.oraSid;
					urlWithSSL =     "jdbc:oracle:thin:@(DESCRIPTION="+
							"(ADDRESS=(PROTOCOL="+protocol+")(HOST="+host+")(PORT="+port+"))"+
							"(CONNECT_DATA=(SID="+dbNameWithSid+")))";	
				}					
				
				sslParametersHT.put("isSSLEnabled", "True");
				sslParametersHT.put("urlWithSSL", urlWithSSL);
				sslParametersHT.put("trustStorePath", trustStorePath);
				sslParametersHT.put("trustStoreType", trustStoreType);
				sslParametersHT.put("trustStorePassword", trustStorePassword);
				sslParametersHT.put("egReportName", reportingName);
				sslParametersHT.put("eGTestName", entity);
				
			}
		}else{
			printOut("SSL is not enabled");
		}
		try {
			printOut("OraRacJobsTest before getting connection"+" targetHost:"+this.targetHost+" CurrentTime:"+new Date());
			
			// The SSL overload also takes the parameter table; both calls pass the same
			// credentials and the service flag that picks SID or service name.
			if(isSSLEnabled){
				connection = ConnectionManager.getOraClstrConn(entity,this.targetHost, this.portNo, this.oraSid, service,
					serviceName, username, password, debug,sslParametersHT);
			}else{
			connection = ConnectionManager.getOraClstrConn(entity,this.targetHost, this.portNo, this.oraSid, service,
					serviceName, username, password, debug);
			}	

			
			// A null connection ends the run after logging and adds no measures, unlike the
			// exception path, which reports -1 for each.
			if (connection == null) {
				printOut("OraRacJobsTest connection is null"+" targetHost:"+this.targetHost+" CurrentTime:"+new Date());
					logToErrorFile("[" + "OraRacJobsTest" + "]"
							+ " compute Measure()", "connection is null targetHost ","TargetHost"+this.targetHost);
				return;
			}
			printOut("OraRacJobsTest connection is established"+" targetHost:"+this.targetHost+" CurrentTime:"+new Date());
			
			// If the statement cannot be created, the connection is closed and the run returns
			// without measures; the finally block closes it again, which JDBC treats as a no-op.
			try {
				statement_failedJobs = connection.createStatement();				
			} catch (Exception e) {
				e.printStackTrace();
				logToErrorFile("Error :", entity+ " Failed to Create Statement" + " targetHost:"
						+ this.targetHost + " reportingName :" + reportingName
						+ " Port :" + this.portNo + " SID :" + this.oraSid
						+ " serviceName:" + this.serviceName, e.toString());
				closeConn(connection);
				return;
			}
			printOut("OraRacJobsTest statement is created"+" targetHost:"+this.targetHost+" CurrentTime:"+new Date());
			printOut("OraRacJobsTest before executing query"+" targetHost:"+this.targetHost +" CurrentTime:"+new Date());
			resultSet_failedJobs = statement_failedJobs.executeQuery(failedJobNCount_SQL);
			printOut("OraRacJobsTest after executing query"+" targetHost:"+this.targetHost +" CurrentTime:"+new Date());
			while (resultSet_failedJobs.next()) {
				failedJobLogUser = resultSet_failedJobs.getString(1);
				failedJobId =  resultSet_failedJobs.getString(2);				
				failedJobLastRunOn =  resultSet_failedJobs.getString(3);	
				failedJobnextRunOn =  resultSet_failedJobs.getString(4);	
				failedJobCount =  resultSet_failedJobs.getString(5);
				// No duration is queried, so this field is always "-".
				failedJobDuration = "-";				
				failedJobname =  resultSet_failedJobs.getString(7);	
				
				// Seven fields joined by fieldSep: user, job id, last run, next run, failure
				// count, duration and job name.
				failedJobsList_dd.add(failedJobLogUser + fieldSep + failedJobId
						+ fieldSep + failedJobLastRunOn + fieldSep + failedJobnextRunOn + fieldSep+ failedJobCount + fieldSep
						+ failedJobDuration+ fieldSep + failedJobname);
				failedJobs_count++;			
			}
			
			// The result set is closed and nulled before the same statement runs the second query,
			// so the finally block skips it.
			closeRS(resultSet_failedJobs);
			resultSet_failedJobs = null;
			/*** broken Jobs List ***/
			resultSet_brokenJobs = statement_failedJobs.executeQuery(brokenJobsNCount_SQL);
			while (resultSet_brokenJobs.next()) {
				brokenJobLogUser = resultSet_brokenJobs.getString(1);
				brokenJobId =  resultSet_brokenJobs.getString(2);				
				brokenJobLastRunOn =  resultSet_brokenJobs.getString(3);				
				brokenJobStatus =  resultSet_brokenJobs.getString(6);	
				brokenJobname =  resultSet_brokenJobs.getString(7);											
				// Maps the broken flag to Yes or No; any other value, including blanks, gives "-".
				if(brokenJobStatus.trim().equalsIgnoreCase("Y")){
					brokenJobStatus = "Yes";		
				}else if(brokenJobStatus.trim().equalsIgnoreCase("N")){
					brokenJobStatus = "No";	
				}else{
					brokenJobStatus = "-";	
				}

				// Next run and failures are filled with "-", so broken rows keep the seven-field
				// layout of failed rows, with the status in the sixth field where failed rows hold
				// the duration.
				brokenJobsList_dd.add(brokenJobLogUser + fieldSep + brokenJobId+ fieldSep + brokenJobLastRunOn+ fieldSep + "-"+ fieldSep 
						+ "-" + fieldSep + brokenJobStatus + fieldSep + brokenJobname );
				brokenJobs_count++;
			}
			closeRS(resultSet_brokenJobs);
			closeST(statement_failedJobs);			
			closeConn(connection);

			// Measure order is the failed-but-not-broken count first and the broken count second;
			// for example, 3 failing jobs and 1 broken job give [3.0, 1.0].
			measureList.add(new Double(failedJobs_count));   
			measureList.add(new Double(brokenJobs_count));
			
			addNewMeasure(measureList);
		} catch (Exception e) {
			printOut("Exception Occured in OraRacJobsTest.computeMeasures():"+ e.toString());
			e.printStackTrace();
			logToErrorFile("[" + "OraRacJobsTest" + "]"
					+ " compute Measure()", "Exception ", e.toString());
			ArrayList _measureList = new ArrayList();
			// Adds one -1 per measure, taking the count from measureCount as set for this test.
			for (int i = 0; i < measureCount; i++) {
				_measureList.add(new Double(DEFAULT_MINUS_ONE));
			}
			addNewMeasure(_measureList);	
			return;
		} finally {
				// Runs on every path, including the early returns; objects already closed above
				// are closed again harmlessly, since each helper swallows exceptions.
				closeRS(resultSet_failedJobs);				
				closeRS(resultSet_brokenJobs);
				closeST(statement_failedJobs);			
				closeConn(connection);				
		}
	}	

	/**
	 * Closes quietly and ignores any exception from close; setting the parameter to null only
	 * changes the local copy, not the caller's variable.
	 */
	void closeRS(ResultSet rs){
		try {
			if(rs!=null)
				rs.close();
			rs = null;
		}catch (Exception e){
			rs = null;
		}
	}

	void closeST(Statement st){
		try {
			if(st!=null)
				st.close();
			st = null;
		}catch (Exception e){
			st = null;
		}
	}
	void closeConn(Connection con){
		try {
			if(con!=null)
				con.close();
			con = null;
		}catch (Exception e){
			con = null;
		}
	}

	/**
	 * Runs one measurement with the command-line arguments as test parameters; computeMeasures
	 * does not read the passed table.
	 */
	public static void main(String arg[]){
		OraRacJobsTest test = new OraRacJobsTest(arg);
		Hashtable ht = new Hashtable();
		test.computeMeasures(ht);
	}



}
