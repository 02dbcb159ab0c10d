/*
 * Polls an Oracle database's RMAN backup job view and turns the jobs that ended since the previous
 * poll into eight numeric measures plus per-status detail records. The constructor reads and
 * normalizes the test parameters once: credentials, SID, SSL trust store settings and the
 * elapsed-time threshold. After that, computeMeasures runs on each poll. The first call only
 * records the test time as the window start. Later calls query rows whose END_TIME is at or after
 * that start, count them by STATUS and against the threshold, report the counts through
 * addNewMeasure, and move the window forward. freeTest swaps the detail lists for empty ones.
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

public class OraRmanJobTest extends GenericTest {

	private String user = new String("");
	private String passwd = new String("");
	private String oraSid = new String("");
	private String query = new String("");
	private String s_elapsedTime = new String("");
	/**
	 * Holds seconds once the constructor finishes, because the parsed minutes are multiplied by
	 * 60; it is compared with each job's ELAPSED_SECONDS.
	 */
	private double d_elapsedTime = 0.00;
	private String s_debug = "false";
	private boolean isDebug = false;

	/**
	 * Static, so one separator is shared by every instance; the constructor fills it lazily under
	 * the sync0 lock.
	 */
	private static String fieldSep = new String("");
	private static String sync0 = new String("x");
	/**
	 * Lower bound of the query window, taken from testDateAndTime; start stays 0 until the first
	 * computeMeasures call has set it.
	 */
	private String prevTestDate = "";
	private int start = 0;
	/**
	 * Each list holds records of one job's columns joined by fieldSep. They keep growing across
	 * polls until freeTest replaces them.
	 */
	public  ArrayList  runningJobDDList      = new ArrayList();
	public  ArrayList  compledtedJobDDList   = new ArrayList();
	public  ArrayList  failedJobDDList       = new ArrayList();
	public  ArrayList  runErrorJobDDList     = new ArrayList();
	public  ArrayList  runWarnJobDDList      = new ArrayList();
	public  ArrayList  completeErrorJobDDList = new ArrayList();
	public  ArrayList  completeWarnJobDDList  = new ArrayList();
	public  ArrayList  exceededDDList  = new ArrayList();

	private   String				 isSSL					= "";
	private   String				 trustStorePath 		= "";
	private   String				 trustStoreType 		= "";
	private   String				 trustStorePassword 	= "";
	private   boolean				 isSSLEnabled 			= false;
	final     String                 EG_TIME_FORMAT		    = "dd/MM/yyyy HH:mm:ss.SSS";
	/**
	 * Used only by printOut to timestamp its messages.
	 */
	final     SimpleDateFormat       MY_SDF					= new SimpleDateFormat(EG_TIME_FORMAT);
	/**
	 * Filled in computeMeasures only when SSL is enabled and all three trust store values are
	 * non-blank, then handed to the SSL overload of ConnectionManager.getConnection.
	 */
	private   Hashtable 			 sslParametersHT 		= new Hashtable();

	public OraRmanJobTest(String[] args){
		super(args);
		// The count matches the eight values computeMeasures adds, in a fixed order.
		setMeasureCount(8);

		user 				= getValueForParam("user");
		passwd 				= getValueForParam("password");
		oraSid 				= getValueForParam("info");
		s_elapsedTime 		= getValueForParam("elapsedTime");
		s_debug 			= getValueForParam("isdebug");
		
		//Get SSL Details
		isSSL 				= getValueForParam("ssl");
		// Accepts true, yes, T or Y in any case; a null or any other value disables SSL.
		if(isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || 
		   isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y"))) {
			isSSLEnabled			= true;
		} else {
			isSSLEnabled 			= false;
		}

		//Ensure All the SSL parameters are provided
		trustStorePath 				= getValueForParam("truststore_path");
		// The strings "NULL" and "none" in any case are treated the same as a missing value and
		// become empty.
		if(trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none")) {
			trustStorePath 			= "";
		}

		//Ensure All the SSL parameters are provided
		trustStoreType 				= getValueForParam("truststore_type");
		if(trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none")) {
			trustStoreType 			= "";
		}

		//Ensure All the SSL parameters are provided
		trustStorePassword 			= getValueForParam("truststore_password");
		if(trustStorePassword == null || trustStorePassword.equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none")) {
			trustStorePassword 		= "";  
		} else {
			// Only a real value is decrypted, so the field holds the plain password from here on.
			trustStorePassword 		= EgCrypt.decrypt(trustStorePassword);
		}


		/* Take this to represent the schema name to connect to. Must be a 
		   better way of doing this */
		this.setSid(oraSid);
		// Only true or yes enable debug output; unlike the ssl flag, T and Y are not accepted
		// here.
		if(s_debug != null && (s_debug.equalsIgnoreCase("true") || s_debug.equalsIgnoreCase("yes"))){
			isDebug = true;
		}else{
			isDebug = false;
		}

		if(user == null || user.equalsIgnoreCase("NULL") || user.equalsIgnoreCase("none")){
			user = "";
		}
		if(passwd == null || passwd.equalsIgnoreCase("NULL") || passwd.equalsIgnoreCase("none")){
			passwd = "";
		}
		else{
			passwd = EgCrypt.decrypt(passwd);
		}
		// setSid above has already received the raw value, so this normalization affects only the
		// oraSid used later for the connection and the SSL URL.
		if(oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")){
			oraSid = "";
		}

		// A missing, empty or unparseable value falls back to 10 minutes.
		if(s_elapsedTime != null && s_elapsedTime.length() > 0){
			try {
				d_elapsedTime = new Double(s_elapsedTime).doubleValue();
			}catch (Exception e){
				d_elapsedTime = 10.0d;
			}
		}else{
			d_elapsedTime = 10.0d;
		}

		// Converts minutes to seconds, e.g. an input of 15 becomes 900, and the default 10 becomes
		// 600.
		d_elapsedTime = d_elapsedTime * 60;

		// The lock serializes the EgTesterInfo lookup that supplies the detail-record separator
		// for all instances.
		if(fieldSep == null || fieldSep.length() == 0){
			synchronized(sync0){
				EgTesterInfo ob1 = new EgTesterInfo("agent");
				fieldSep =  ob1.getDDSeparator1();
			}
		}
 	 }

	/**
	 * Reorders a day-first timestamp into month-first form to match the TO_DATE mask in the query.
	 * SimpleDateFormat.parse stops after the seconds, so trailing text such as milliseconds is
	 * ignored. On a parse failure it prints the error and returns an empty string.
	 */
	public String getDateFormat(String lastPolledOn){
		Date  finalDate    = null;
		String newEndTime = "";
		try {
			Date dCurDate = new Date();
			finalDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(lastPolledOn);
			newEndTime = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(finalDate);
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("[OraRmanJobTest].getDateFormat() method : " + e.toString());
		}
		
		return newEndTime.trim();
	}

	/**
	 * Prints regardless of isDebug, tagged with the current time, reportingName and entity.
	 */
	public void printOut(String mesaage) {
		System.out.println(" >> [ " + 
				MY_SDF.format(new Date()) + " ]  :" + 
				" [ " + reportingName + " ]" + " : [ " + entity +" ] : [ DEBUG ] : >> " + mesaage);
		
	}

	public void computeMeasures(Hashtable measureTable){
		//Pick the SSL Related parameters

		if(isSSLEnabled) {
			printOut("SSL enabled");
			// If any trust store value is blank, only a message is printed. isSSLEnabled stays
			// true, so the connection below still goes through the SSL overload with whatever the
			// map already holds.
			if(trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0) {
				String protocol 		= "tcps";
				String targetHost 		= this.targetHost;		// Input
				String portNo 			= this.portNo;			// Input
				String oraSid 			= this.oraSid;			// Input
				// Builds a TCPS connect descriptor that uses oraSid as the service name rather
				// than as a SID.
				String urlWithSSL 		= "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" + protocol + ")(HOST=" + targetHost + ")(PORT=" + portNo + "))(CONNECT_DATA=(SERVICE_NAME=" + oraSid + ")))";

				sslParametersHT.put("isSSLEnabled", "True");
				sslParametersHT.put("urlWithSSL", urlWithSSL);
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
		// On the first poll there is no previous time to bound the query, so it just records one
		// and reports nothing.
		if(start == 0){
			prevTestDate = testDateAndTime;
			start = 1;
			return;
		}

		Connection conn 		= null;
		Statement st 			= null;
		ResultSet rs 			= null;
		StringBuffer rmanQuery 	= new StringBuffer();
		rmanQuery.append("SELECT ");
		rmanQuery.append("SESSION_KEY,");
		rmanQuery.append("SESSION_STAMP,");
		rmanQuery.append("COMMAND_ID,");
		rmanQuery.append("INPUT_TYPE,");
		rmanQuery.append("STATUS,");
		rmanQuery.append("TO_CHAR(START_TIME,'mm/dd/yyyy hh24:mi:ss') as start_time,");
		rmanQuery.append("to_char(END_TIME ,'mm/dd/yyyy hh24:mi:ss') as end_time,");
		rmanQuery.append("ELAPSED_SECONDS,");
		rmanQuery.append("TIME_TAKEN_DISPLAY ");
		// The window start passes through getDateFormat so that its month-first text lines up with
		// the TO_DATE mask.
		rmanQuery.append("FROM v$RMAN_BACKUP_JOB_DETAILS where END_TIME >= TO_DATE('"+getDateFormat(prevTestDate)+"', 'MM/DD/YY HH24:MI:SS') ");
		// The ordering does not affect the counts, since each row is tallied independently.
		rmanQuery.append(" ORDER BY STATUS");


		query = rmanQuery.toString();
		
		String session_key 	 = "-";
		String session_stamp = "-";
		String command_id 	 = "-";
		String input_type 	 = "-";
		String status 		 = "-";
		String start_time 	 = "-";
		String end_time 	 = "-";
		String time_taken 	 = "-";
		String s_elapsedSecs = "-";
		double d_elapsedSecs = 0.000;
		
		int completedJobs    = 0;
		int failedJobs       = 0;
		int runningJobs      = 0;
		int runWithError     = 0;
		int runWithWarnings	 = 0;
		int completeWithError = 0;
		int compeleteWithWarning = 0;
		int longerThanExpectedTime = 0;
		ArrayList measureList = new ArrayList();

		
		if(isDebug) {
			System.out.println("[OraRmanJobTest].computeMeasures() TestDateAndTime ==> " +testDateAndTime);
			System.out.println("[OraRmanJobTest].computeMeasures() PreviousTestDateAndTime ==> " +prevTestDate);
			System.out.println("[OraRmanJobTest].computeMeasures() Query :"+query);

		}

		try {
			// If host or port is null, conn stays null and the check below returns without
			// reporting.
			if(targetHost != null && portNo != null){
				if(isSSLEnabled) {
					conn = ConnectionManager.getConnection(entity,targetHost,portNo,oraSid,user,passwd,debug, sslParametersHT);
				} else {
					conn = ConnectionManager.getConnection(entity,targetHost,portNo,oraSid,user,passwd,debug);
				}
			}

			// These early returns skip both addNewMeasure and the prevTestDate update, so the next
			// poll reuses the same window start.
			if(conn == null){
				return;
			}

			st = conn.createStatement();

			if(st == null){
				return;
			}

			rs = st.executeQuery(query);

			// A null result set is reported as eight zeros, and the window is left unchanged.
			if(rs == null){
				measureList.add(new Double(0));
				measureList.add(new Double(0));
				measureList.add(new Double(0));
				measureList.add(new Double(0));
				measureList.add(new Double(0));
				measureList.add(new Double(0));
				measureList.add(new Double(0));
				measureList.add(new Double(0));
				System.out.println("measureList is "+measureList);
				addNewMeasure(measureList);
				return;
			}

			while(rs.next()){
				session_key     	= rs.getString("SESSION_KEY");
				session_stamp  		= rs.getString("SESSION_STAMP");
				command_id 			= rs.getString("COMMAND_ID");
				input_type 			= rs.getString("INPUT_TYPE");
				status       		= rs.getString("STATUS");
				start_time     		= rs.getString("START_TIME");
				end_time       		= rs.getString("END_TIME");
				// getDouble yields 0 for an SQL NULL, which is why ELAPSED_SECONDS is not part of
				// the null check below.
				d_elapsedSecs       = rs.getDouble("ELAPSED_SECONDS");
				time_taken      	= rs.getString("TIME_TAKEN_DISPLAY");

				// Skip rows with any missing column
				if(
							session_key  == null  ||
							session_stamp == null ||
							command_id == null    ||
							input_type == null    ||
							status == null        ||
							start_time == null    ||
							end_time == null      ||
							time_taken == null
					){
					continue;
				}

				if(isDebug){
					System.out.println("[OraRmanJobTest]-session_key    : "+session_key);
					System.out.println("[OraRmanJobTest]-session_stamp  : "+session_stamp);
					System.out.println("[OraRmanJobTest]-command_id     : "+command_id);
					System.out.println("[OraRmanJobTest]-input_type     : "+input_type);
					System.out.println("[OraRmanJobTest]-RMAN Jobs Status : "+status);
					System.out.println("[OraRmanJobTest]-start_time       : "+start_time);
					System.out.println("[OraRmanJobTest]-end_time   : "+end_time);
					System.out.println("[OraRmanJobTest]-d_seconds  : "+d_elapsedSecs);
					System.out.println("[OraRmanJobTest]-time_taken : "+time_taken);
					System.out.println();
				}

				// ELAPSED_SECONDS is left out of the record; only the eight text columns are
				// joined.
				StringBuffer dd = new StringBuffer();

				dd.append(session_key);
				dd.append(fieldSep);
				dd.append(session_stamp);
				dd.append(fieldSep);
				dd.append(command_id);
				dd.append(fieldSep);
				dd.append(input_type);
				dd.append(fieldSep);
				dd.append(status);
				dd.append(fieldSep);
				dd.append(start_time);
				dd.append(fieldSep);
				dd.append(end_time);
				dd.append(fieldSep);
				dd.append(time_taken);
				String rec = dd.toString();
				if(isDebug){
					System.out.println("[OraRmanJobTest] User set Elapsed time ==> "+d_elapsedTime);
					System.out.println("[OraRmanJobTest] Job Elapsed Secs ==> "+d_elapsedSecs);
				}
				// The threshold check is independent of status. With a 600-second threshold, a
				// completed job of 900 seconds counts both as completed and as exceeded, and one
				// of exactly 600 seconds also counts, because the test is >=.
				if(d_elapsedSecs >= d_elapsedTime){
					longerThanExpectedTime++;
					exceededDDList.add(rec);
				}
				
				// Matches are exact apart from case, so a status not listed here is not counted in
				// any status bucket. It can still be counted by the threshold check above.
				if(status.equalsIgnoreCase("RUNNING")){
					runningJobs++;
					runningJobDDList.add(rec);
				}else if(status.equalsIgnoreCase("COMPLETED")){
					completedJobs++;
				compledtedJobDDList.add(rec);
				}else if(status.equalsIgnoreCase("FAILED")){
					failedJobs++;
					failedJobDDList.add(rec);
				}else if(status.equalsIgnoreCase("RUNNING WITH WARNINGS")){
					runWithWarnings++;
					runWarnJobDDList.add(rec);
				}else if(status.equalsIgnoreCase("RUNNING WITH ERRORS")){
					runWithError++;
					runErrorJobDDList.add(rec);
				}else if(status.equalsIgnoreCase("COMPLETED WITH WARNINGS")){
					compeleteWithWarning++;
					completeWarnJobDDList.add(rec);
				}else if(status.equalsIgnoreCase("COMPLETED WITH ERRORS")){
					completeWithError++;
					completeErrorJobDDList.add(rec);
				}

			}
		}catch(Exception e){
			// After an error, the counts gathered so far are still reported below, and the window
			// still advances.
			logToErrorFile("Error :"," OraRmanJobTest execute query : " ,e.toString());
			e.printStackTrace();
		}
		finally{
			// Closes in the reverse order of opening; each helper handles its own close failure.
			if(rs != null){
				closeRs(rs);
			}

			if(st != null){
				closeStmt(st);
			}

			if(conn != null){
				closeConn(conn);
			}
		}
		
		if(isDebug){
			System.out.println("[OraRmanJobTest]-runningJobDDList    : "+runningJobDDList);
			System.out.println("[OraRmanJobTest]-compledtedJobDDList : "+compledtedJobDDList);
			System.out.println("[OraRmanJobTest]-failedJobDDList     : "+failedJobDDList);
			System.out.println("[OraRmanJobTest]-runErrorJobDDList   : "+runErrorJobDDList);
			System.out.println("[OraRmanJobTest]-runWarnJobDDList    : "+runWarnJobDDList);
			System.out.println("[OraRmanJobTest]-completeErrorJobDDList : "+completeErrorJobDDList);
			System.out.println("[OraRmanJobTest]-completeWarnJobDDList  : "+completeWarnJobDDList);
			System.out.println("[OraRmanJobTest]-exceededDDList  : "+exceededDDList);
		}

		// This order defines which value goes to which of the eight measures, so it must stay
		// aligned with the measure definitions.
		measureList.add(new Double(completedJobs));
		measureList.add(new Double(failedJobs));
		measureList.add(new Double(runningJobs));
		measureList.add(new Double(runWithError));
		measureList.add(new Double(runWithWarnings));
		measureList.add(new Double(completeWithError));
		measureList.add(new Double(compeleteWithWarning));
		measureList.add(new Double(longerThanExpectedTime));

		if(isDebug){
			System.out.println("[OraRmanJobTest]-Final Measure List : "+measureList);
		}

		addNewMeasure(measureList);
		// The next poll will see only jobs that ended at or after this poll's time.
		prevTestDate = testDateAndTime;
	}

	/**
	 * Assigns new list objects rather than clearing the old ones, so any caller still holding an
	 * old list keeps its contents.
	 */
	public void freeTest(){
		    runningJobDDList      = new ArrayList();
			compledtedJobDDList   = new ArrayList();
			failedJobDDList       = new ArrayList();
			runErrorJobDDList     = new ArrayList();
			runWarnJobDDList      = new ArrayList();
			completeErrorJobDDList = new ArrayList();
			completeWarnJobDDList  = new ArrayList();
			exceededDDList  = new ArrayList();
	}

 	/**
 	 * Close failures here are ignored silently, whereas closeStmt and closeConn print the stack
 	 * trace.
 	 */
 	private void closeRs(ResultSet rs){
	  if(rs != null){
		try{
	  	  rs.close();
		  rs = null;
		}catch(Exception e){}
	  }
 	}

	private void closeStmt(Statement st){
	  if(st != null){
	    try{
	  	  st.close();
		  st = null;
		}catch(Exception e){
			e.printStackTrace();
		}
		catch(Throwable t){
			t.printStackTrace();
		}
	  }
 	}

 	private void closeConn(Connection conn){
	  if(conn != null){
		try{
	  	  conn.close();
		  conn = null;
		}catch(Exception e){
			e.printStackTrace();
		}
		catch(Throwable t){
			t.printStackTrace();
		}
	  }
 	}

	/**
	 * Runs three polls five seconds apart from the command-line arguments. The first poll only
	 * sets the window, so just the last two can report measures.
	 */
	public static void main(String[] args){
		OraRmanJobTest test = new OraRmanJobTest(args);
		for(int i = 0; i < 3; i++){
			System.out.println("Excecuting OraRmanJobTest "+i+" th time");
			test.computeMeasures(new Hashtable());
			try{
				Thread.currentThread().sleep(5000);
			}catch(Exception e){}
		}
	}
}
