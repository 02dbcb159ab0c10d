/*
 * Counts the database sessions that have been inactive for longer than a configured number of
 * minutes and reports that count as the single measure. The constructor reads the connection,
 * truststore and threshold parameters once. Each call to computeMeasures first builds the SSL
 * connection settings. On runs until the version check succeeds, it also detects Data Guard and
 * the version, container and multitenant flags, which later runs reuse. It then skips mounted
 * standby databases and container databases. It opens a connection suited to the tenancy, runs the
 * query and records per-session details keyed by SID.
 */
import com.eg.EgCrypt;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class OraIdleSessionTest extends GenericTest {

	/**
	 * Raw user-supplied settings; period holds the idle threshold in minutes derived from
	 * inactive_period.
	 */
	public String user, passwd, oraSid, inactive_period;
	public int period;
	private static final int i_measureCount = 1;
	/**
	 * Maps each SID to a list of SID, username and idle minutes rounded to two decimals; replaced
	 * with an empty table by freeTest and at the start of each query run.
	 */
	public Hashtable idleSessionDetailsDD;
	private boolean isOracle12c = false;
	private boolean isCDB = false;
	/**
	 * Shared throttle for two log sites, so repeated failures do not write a log line on every
	 * run.
	 */
	private int msgLogCounter = 0;
	private boolean isMultitenantDb = false;
	private boolean isDataguardEnabled = false;
	/**
	 * Stays true, repeating the Data Guard and version checks on each run, until a version list
	 * with at least three entries is obtained.
	 */
	private boolean isInitCheckNeeded = true;
	private String isSSL = "",trustStorePath="",trustStoreType="",trustStorePassword="";
	private boolean isSSLEnabled = false;
	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
	/**
	 * Filled on each run only when SSL is on and all three truststore values are non-blank; passed
	 * to the SSL overloads of ConnectionManager.
	 */
	private Hashtable sslParametersHT = new Hashtable();

	public void freeTest() {
		idleSessionDetailsDD = new Hashtable();
	}

	public OraIdleSessionTest(String args[]) {

		super(args);
		setMeasureCount(i_measureCount);
		user = getValueForParam("user");
		passwd = getValueForParam("password");
		oraSid = getValueForParam("info");
		// A missing info parameter falls back to the sid parameter.
		if (oraSid == null) {
			oraSid = getValueForParam("sid");
		}
		inactive_period = getValueForParam("inactive_period");
		
		isSSL = getValueForParam("ssl");
		// Only true, yes, T or Y, in any case, enable SSL; any other value or absence disables it.
		if(isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y")) )
		{
			isSSLEnabled = true;
		}else
		{
			isSSLEnabled = false;
		}
		
		trustStorePath = getValueForParam("truststore_path");
		if(trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none") )
		{
			trustStorePath="";
		}
		
		trustStoreType = getValueForParam("truststore_type");
		if(trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none") )
		{
			trustStoreType="";
		}
		
		trustStorePassword = getValueForParam("truststore_password");
		if(trustStorePassword == null || trustStorePassword.equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none") )
		{
			trustStorePassword="";
		}else
		{
			// The password is decrypted only when a real value was given; NULL or none become an
			// empty string.
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);
		}
		
		if (user == null || user.equalsIgnoreCase("NULL") || user.equalsIgnoreCase("none"))
			user = "";
		if (passwd == null || passwd.equalsIgnoreCase("NULL") || passwd.equalsIgnoreCase("none"))
			passwd = "";
		else
			passwd = EgCrypt.decrypt(passwd);
		if (oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none"))
			oraSid = "";
		// Without a threshold the default is 10 minutes; otherwise the text is parsed as an
		// integer, so 30 gives 30, and non-numeric text makes the constructor throw
		// NumberFormatException.
		if (inactive_period == null || inactive_period.equalsIgnoreCase("NULL")
				|| inactive_period.equalsIgnoreCase("none"))
			period = 10; // 10 minutes
		else
			period = new Integer(inactive_period).intValue();

		setSid(oraSid);
		isNewDynamicInfoTest = true;
	}

	// Function to print message
	public void printOut(String debugMsg) {
		System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ]  : [ " + reportingName + " ] : [ " + entity + " ] : [ DEBUG ] : >> " + debugMsg);
	}
	
	public void computeMeasures(java.util.Hashtable measureTable) {

				if(isSSLEnabled)
				{
					printOut("SSL enabled");
					// Later branches test only isSSLEnabled, so they pass sslParametersHT whether
					// or not it was filled here.
					if(trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0 )
					{
						String protocol = "tcps";
						String targetHost = this.targetHost;
						String portNo = this.portNo;
						String oraSid = this.oraSid;
						// The SSL URL uses the tcps protocol and treats oraSid as a service name
						// rather than a SID.
						String new_urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+targetHost+")(PORT="+portNo+"))(CONNECT_DATA=(SERVICE_NAME="+oraSid+")))";

						sslParametersHT.put("isSSLEnabled", "True");
						sslParametersHT.put("urlWithSSL", new_urlWithSSL);
						sslParametersHT.put("trustStorePath", trustStorePath);
						sslParametersHT.put("trustStoreType", trustStoreType);
						sslParametersHT.put("trustStorePassword",  trustStorePassword);
						sslParametersHT.put("egReportName", reportingName);
						sslParametersHT.put("eGTestName", entity);
					}else
					{
						printOut("Please provide valid key store details");
					}
				}else
				{
					printOut("SSL is not enabled");
				}
		
		
		if (isInitCheckNeeded) {
			
			if (isSSLEnabled) {
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(
						entity, targetHost, portNo, this.oraSid, user, passwd,
						debug, reportingName,sslParametersHT);
			} else {
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(
						entity, targetHost, portNo, this.oraSid, user, passwd,
						debug, reportingName);
			}
			ArrayList versionList = new ArrayList();
			versionList = ConnectionManager.getOracleVersionDetail(this.reportingName +":"  +  this.oraSid);
			// The list is read positionally: index 0 is the integer major version, 1 the container
			// flag and 2 the multitenant flag, both as text.
			if (versionList != null && versionList.size() > 2) {
				int versionNo = (Integer) versionList.get(0);
				String isRunningOnCdb = (String) versionList.get(1);
				String isMultitenantOracleDb = (String) versionList.get(2);
				if (isRunningOnCdb.equalsIgnoreCase("true")) {
					isCDB = true;
				}
				// The multitenant flag is honoured only for version 12 or later.
				if (versionNo >= 12) {
					isOracle12c = true;
					if (isMultitenantOracleDb.equalsIgnoreCase("true")) {
						isMultitenantDb = true;
					}
				}
				
				isInitCheckNeeded = false;
			} else {
				// Logs on the first failure, then the counter climbs from 1 to 6, so at most one
				// line is written per six failed runs.
				if(msgLogCounter > 5 || msgLogCounter == 0)
				{
				
					logToErrorFile("INFO ", entity+" Couldn't able to find oracle version, versionList :"+versionList,
							" targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+this.oraSid);
					msgLogCounter = 0;
				}
				msgLogCounter++;
			}
		}
		
		// Entries 2 and 3 of the status list are the database role and open mode; a non-primary
		// database that is only mounted, or missing status, ends the run with no measure.
		if (isDataguardEnabled) {
			// skip the run on a standby database that is only mounted
			Hashtable dbStatus = new Hashtable ();
			if(isSSLEnabled)
			{
				dbStatus = ConnectionManager.getDataGuardStatus(entity,
						this.targetHost, this.portNo,
						this.oraSid, this.user, this.passwd, this.debug, this.reportingName,sslParametersHT);
			}else
			{
				dbStatus = ConnectionManager.getDataGuardStatus(entity,
						this.targetHost, this.portNo,
						this.oraSid, this.user, this.passwd, this.debug, this.reportingName);
			}
			if (dbStatus == null || dbStatus.size() == 0)
				return;

			ArrayList statusList = (ArrayList) dbStatus.get(this.reportingName + ":" + this.oraSid);
			if (statusList != null && statusList.size() > 0) {
				String databaseRole = (String) statusList.get(2);
				String openMode = (String) statusList.get(3);
				if (!databaseRole.equalsIgnoreCase("PRIMARY") && openMode.equalsIgnoreCase("MOUNTED")) {

					return;
				}
			} else {
				return;
			}

		}
		this.idleSessionDetailsDD = new Hashtable();
		ArrayList idleSessionList = new ArrayList();
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		int total_no_of_idle_session = 0;
		// LAST_CALL_ET is in seconds, so dividing by 60 gives minutes, and the test is strictly
		// greater. With period 10, a session idle 600 seconds (10.0) is excluded and one idle 660
		// seconds (11.0) is counted.
		String query = "SELECT  SID, USERNAME,"
				+ "(LAST_CALL_ET/60) idle_time " + "FROM  v$session "
				+ "WHERE  username IS NOT NULL "
				+ "AND (LAST_CALL_ET / 60) > " + this.period
				+ " AND  STATUS = 'INACTIVE' " + "order by idle_time";
		try {

			if (isMultitenantDb) {
				// A pluggable database adds con_id > 0 and connects through the service
				// connection. A container database is logged, throttled to one line per four runs,
				// and skipped.
				if (!isCDB) {
					query = "SELECT  SID, USERNAME,"
							+ "(LAST_CALL_ET/60) idle_time,con_id FROM  v$session WHERE con_id > 0 and "
							+ "username IS NOT NULL " + "AND (LAST_CALL_ET / 60) > " + this.period
							+ " AND  STATUS = 'INACTIVE' " + "order by idle_time";

					if(isSSLEnabled)
					{
						con = ConnectionManager.getOraServiceConn(entity, this.targetHost,
								this.portNo, this.oraSid, this.user, this.passwd, debug,sslParametersHT);
					}else
					{
						con = ConnectionManager.getOraServiceConn(entity, this.targetHost,
								this.portNo, this.oraSid, this.user, this.passwd, debug);
					}
				} else {
			
					if(msgLogCounter > 3 || msgLogCounter == 0)
					{
						logToErrorFile("INFO", "OraIdleSessionTest doesnot run for CDB : ", "targetHost:"+ targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + this.oraSid);
						msgLogCounter =0;
					}
					msgLogCounter++;
					return; // Don't want to monitor Container Database
				}
			}else
			{
			if(isSSLEnabled)
			{
				con = ConnectionManager.getConnection(entity, this.targetHost,
						this.portNo, this.oraSid, this.user, this.passwd, debug,sslParametersHT);
			}else
			{
				con = ConnectionManager.getConnection(entity, this.targetHost,
						this.portNo, this.oraSid, this.user, this.passwd, debug);
			}
			}
			// Without a connection the run ends with no measure.
			if (con == null) {
				logToErrorFile("Error  :", entity, "Connection is null"+ "targetHost:"+ targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + this.oraSid);
				return;
			}

			// A statement failure closes the connection and returns early; the finally block
			// attempts the close again.
			try {
				stmt = con.createStatement();
			} catch (Exception Me) {
				logToErrorFile("Error :", "OraIdleSessionTest Failed to Create Statement" + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + this.oraSid, Me.toString());
				Me.printStackTrace();
				try {

					if (con != null)
						con.close();

				} catch (Exception Cone) {
				}
				return;
			}
			rs = stmt.executeQuery(query);
			if (rs != null) {
				double idle_time = 0;
				while (rs.next()) {
					ArrayList tmpList = new ArrayList();
					String SID = "";
					SID = rs.getString("SID");
					tmpList.add(SID);
					tmpList.add(rs.getString("USERNAME"));
					idle_time = rs.getDouble("idle_time");
					BigDecimal value = new BigDecimal(idle_time);
					// Half-even rounding to two places, so a session idle 745 seconds gives
					// 12.41666… and is stored as 12.42.
					value = value.setScale(2, BigDecimal.ROUND_HALF_EVEN);
					double rounded = value.doubleValue();
					tmpList.add(new Double(rounded));
					// Writing value
					this.idleSessionDetailsDD.put(SID, tmpList);
					total_no_of_idle_session++;

				}

			}

			rs.close();
			stmt.close();
			// The measure list holds one value, the row count; a query with no matching rows
			// reports 0.
			idleSessionList.add(new Double(total_no_of_idle_session));
			addNewMeasure(idleSessionList);

		} catch (Exception e) {

			try {
				if (rs != null)
					rs.close();
			} catch (Exception re) {
			}
			;
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception se) {
			}
			;
			
			logToErrorFile("Error :", "OraIdleSessionTest.computeMeasures() targetHost:"+ targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + this.oraSid, e.toString());
			System.out.println("Exception Occured in OraIdleSessionTest.computeMeasures():" + e.toString());

		} finally {
			// Runs on every exit from the outer try, including the early returns, so the
			// connection is closed in each case.
			try {
				if (con != null)
					con.close();
			} catch (Exception cse) {
				System.out.println("Exception Occured in OraIdleSessionTest.computeMeasures().finally block:" + cse.toString());
			}

		}
	}
}
