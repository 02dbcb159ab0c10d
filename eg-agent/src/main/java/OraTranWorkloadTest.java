/*
 * Samples thirteen cumulative Oracle system statistics on each run and reports twelve
 * per-transaction rates. The constructor reads connection, SSL and cloud parameters, and
 * computeMeasures does the rest. That method first checks the database version and Data Guard
 * state, then connects and reads every counter through one Statement using executeQry. It
 * differences each counter against the previous run's raw values, held in prevList, and divides by
 * the change in commits plus rollbacks. The first run, or a run with no usable earlier sample,
 * reports -5 for every measure. Each run then replaces prevList with the new raw values.
 */
import com.eg.EgCrypt;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

/**
 * Collects the transaction workload information of the oracle database.
 */
public class OraTranWorkloadTest extends GenericTest {

	/**
	 * Each of these is set to "" when the parameter is missing or is "NULL" or "none" in any
	 * letter case, so later string calls never see null.
	 */
	private String oraSid="", username="", password="";
	/**
	 * Set on every computeMeasures run; executeQry reads this field, not a parameter, to decide
	 * whether a connection exists.
	 */
	private Connection conn = null;
	private double defValue = -1;
	private boolean isFirstTime = true;
	/**
	 * Holds the previous run's thirteen raw counters in query order, with the transaction total
	 * last; empty until one run has finished sampling.
	 */
	ArrayList prevList = new ArrayList();
	
	private boolean isOracle12c = false;
	private boolean isCDB = false;
	private boolean isMultitenantDb = false;
	private boolean isDataguardEnabled = false;
	/**
	 * Stays true, so the version lookup repeats on every run, until a lookup returns more than two
	 * entries.
	 */
	private boolean isInitCheckNeeded = true;
	public boolean isOracleOnCloud = false;
	/**
	 * Counts failed version lookups so the log line is written only once every six failing runs.
	 */
	private int msgLogCounter = 0;
	
	private String isSSL ="";
	private String trustStorePath = "";
	private String trustStoreType = "";
	private String trustStorePassword = "";
	private boolean isSSLEnabled = false;

	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
	
	 /**
	  * Filled by computeMeasures only when SSL is on and all three truststore values are
	  * non-blank; it is passed to the SSL overloads of ConnectionManager.
	  */
	 private Hashtable sslParametersHT = new Hashtable();
	
	/**
	 * K'tor
	 */
	public OraTranWorkloadTest(String[] parameters) {
		super(parameters);
		// Twelve reported measures; the thirteenth query, the transaction total, serves only as
		// the divisor.
		this.setMeasureCount(12);
		username = getValueForParam("user");
		password = getValueForParam("password");
		oraSid = getValueForParam("info");	//Pass SID in info parameter
		oraSid = getValueForParam("info");
		// When "info" is absent, the SID is taken from "oracle_sid".
		if (oraSid == null)
			oraSid = getValueForParam("oracle_sid");
		String isOracleOnCloudParam = getValueForParam("cloud_hosted");
		
		isSSL = getValueForParam("ssl");
		// Accepts true, yes, T or Y in any case; the value is not trimmed, so surrounding spaces
		// leave SSL off.
		if (isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y"))) {
			isSSLEnabled = true;
		}
		else {
			isSSLEnabled = false;
		}
		trustStorePath = getValueForParam("truststore_path");
		if (trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none")) {
			trustStorePath = "";
		}
		
		trustStoreType = getValueForParam("truststore_type");
		if (trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none")) {
			trustStoreType = "";
		}
		
		trustStorePassword = getValueForParam("truststore_password");
		if (trustStorePassword == null || trustStorePassword.equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none")) {
			trustStorePassword = "";
		}
		else {
			// A stored truststore password is passed through EgCrypt.decrypt before use; the
			// placeholders "NULL" and "none" are not decrypted.
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);
		}
		
		if(username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none"))
		{
			username = "";
		}
		if(password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none"))
		{
			password = "";
		}
		else {
			password = EgCrypt.decrypt(password);			
		}
			
		if(oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none"))
		{
			oraSid = "";
		}
		// Unlike the SSL flag, this value is trimmed and accepts true, yes or y.
		if (isOracleOnCloudParam != null && (isOracleOnCloudParam.trim().equalsIgnoreCase("true") || isOracleOnCloudParam.trim().equalsIgnoreCase("yes") || isOracleOnCloudParam.trim().equalsIgnoreCase("y")))
			isOracleOnCloud = true;

		// For a cloud-hosted database the SID is not registered through setSid; it is still used
		// for connections and lookup keys.
		if (!isOracleOnCloud)
			this.setSid(oraSid);
		isNewDynamicInfoTest = true;
		// A passive instance raises defValue from -1 to -5.
		if (isPassive)
			defValue = -5;
	}

	/**
	 * Prints the debug data to standard output
	 *
	 * @param message
	 */
	public void printOut(String message)
	{
		// Writes on every call, whether or not debug output is on.
		System.out.println(" >> [ "+MY_SDF.format(new Date()) + " ]  : [ " +this.reportingName + " ] : [ " +
				this.entity + " ] : [ DEBUG ] : >> " + message);
	}
	
	public void computeMeasures(Hashtable measureTable) {
		
		if(isSSLEnabled) {
			printOut("SSL enabled");

			// Trimmed length is checked, so a value made only of spaces counts as missing.
			if(this.trustStorePath.trim().length() >0  && this.trustStoreType.trim().length()>0  && this.trustStorePassword.trim().length()>0) {

				String protocol="tcps";
				String host=this.targetHost;
				String port = this.portNo;
				String oraSIDName = this.oraSid;

				// SID goes in SERVICE_NAME over tcps; for example host db1, port 2484 and SID ORCL
				// give (HOST=db1)(PORT=2484) and SERVICE_NAME=ORCL.
				String urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+host+")(PORT="+port+"))(CONNECT_DATA=(SERVICE_NAME="+oraSIDName+")))";
				
				sslParametersHT.put("isSSLEnabled","True");
				sslParametersHT.put("urlWithSSL", urlWithSSL );
				
				sslParametersHT.put("trustStorePath", this.trustStorePath);
				sslParametersHT.put("trustStoreType", this.trustStoreType);
				sslParametersHT.put("trustStorePassword", this.trustStorePassword);
				
				sslParametersHT.put("egReportName", this.reportingName);
				sslParametersHT.put("eGTestName", this.entity);				
			}
			else {
				printOut("Please provide valid key store details");
			}
		}
		
		else {
			printOut("SSL is not enabled");
		}
		
		if (isInitCheckNeeded)
		{
			if (isSSLEnabled ==true) {
			// The choice of overload here and below rests on isSSLEnabled alone, so the SSL path
			// is taken even when the table was not filled above.
			isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity,this.targetHost,this.portNo,this.oraSid,username, password,debug,reportingName,sslParametersHT);	
			}
			else {
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity,this.targetHost,this.portNo,this.oraSid,username, password,debug,reportingName);
			}
			ArrayList verList = new ArrayList();
			// Looked up under the key "reportingName:SID", the same key form used for the Data
			// Guard status below.
			verList = ConnectionManager.getOracleVersionDetail(reportingName + ":" +this.oraSid);

			// Index 0 holds the major version as an Integer, index 1 the CDB flag as a string, and
			// index 2 the multitenant flag, read only when the version is 12 or higher.
			if ((verList != null && verList.size() > 2))
			{
				int verInt = (Integer)verList.get(0);
				String isCDBStr = (String)verList.get(1);
				if (isCDBStr.equalsIgnoreCase("true"))
					isCDB = true;
				if (verInt >= 12)
				{
					isOracle12c = true;
					String isMultiStr = (String)verList.get(2);
					if (isMultiStr.equalsIgnoreCase("true"))
						isMultitenantDb = true;
				}
				isInitCheckNeeded = false;
			}
			else {
				// Trace: the first failure logs with the counter at 0 and leaves it at 1; failures
				// two to six raise it to 6 without logging; the seventh sees 6 > 5, logs and
				// restarts the cycle.
				if (msgLogCounter > 5 || msgLogCounter == 0)
				{
					this.logToErrorFile("INFO ", this.entity + " Couldn't able to find oracle version, versionList :" + verList, " targetHost:"+this.targetHost+" reportingName :"+this.reportingName+" Port :"+this.portNo+" SID :"+this.oraSid);
					msgLogCounter = 0;
				}
				msgLogCounter++;
			}
		}
		// The Data Guard check in this run uses isDataguardEnabled from the most recent version
		// check; once the version lookup succeeds, that value is never refreshed.
		if (isDataguardEnabled) {
			Hashtable ht = new Hashtable();
			if (isSSLEnabled == true)
			{
				ht = ConnectionManager.getDataGuardStatus(entity,this.targetHost,this.portNo,this.oraSid,username, password,debug,reportingName,sslParametersHT);

			}
			else {
				ht = ConnectionManager.getDataGuardStatus(entity,this.targetHost,this.portNo,this.oraSid,username, password,debug,reportingName);

			}
			if (ht == null || ht.size() == 0)
			{
				return;
			}
			ArrayList dgList = (ArrayList) ht.get(reportingName + ":" +this.oraSid);
			if (dgList == null || dgList.size() <= 0)
			{
				return;
			}
			// Index 2 is the database role and index 3 its open mode.
			String role = (String) dgList.get(2);
			String open_mode = (String) dgList.get(3);
			// A mounted standby database cannot be queried
			if (!role.equalsIgnoreCase("PRIMARY") && open_mode.equalsIgnoreCase("MOUNTED"))
			{
				// An early return here, like those above, skips sampling and leaves prevList as it
				// was, so the next delta covers a longer interval.
				return;
			}
		}
		

		Statement pstmt = null;
		String sql = "";
		ArrayList aList = null;

		String redoSizeSql = "select value redo_size_bytes from v$sysstat where name='redo size'";
		String logicalReadsSql = "select value logical_reads_count from v$sysstat where name='session logical reads'";
		String blockChangesSql = "select value block_changes_count from v$sysstat where name='db block changes'";
		String physicalReadsSql = "select value physical_reads_count from v$sysstat where name='physical reads'";
		String physicalWritesSql = "select value physical_writes_count from v$sysstat where name='physical writes'";
		String usercallsql = "select value user_calls_count from v$sysstat where name='user calls'";
		String parsecountsql = "select value parse_count from v$sysstat where name='parse count (total)'";
		String hardParseSql = "select value hard_parse_count from v$sysstat where name ='parse count (hard)'";
		String workMemsql = "select value/1024 WA_memory_MB from v$sysstat where name='workarea memory allocated'";
		String logssql = "select value as count_in_number from v$sysstat where lower(name) ='logons cumulative'";
		String otransql = "select value execute_count from v$sysstat where name='execute count'";
		String rollbacksSql = "select value transaction_rollbacks_count from v$sysstat where name='transaction rollbacks'";
		String transactionsSql = "select sum(value) from v$sysstat where NAME in ('user commits','transaction rollbacks')";

		try
		{
			try
			{
				// A multitenant database that is not the container database gets a service
				// connection; every other case gets an ordinary connection.
				if(isMultitenantDb && !isCDB)
				{
					System.out.println("OraTranWorkloadTest before getting connection targetHost:"+this.targetHost+" CurrentTime:"+new Date());
					if (isSSLEnabled) {
						conn = ConnectionManager.getOraServiceConn(entity, this.targetHost, this.portNo, this.oraSid, username, password, debug,sslParametersHT);
					}
					else {
						conn = ConnectionManager.getOraServiceConn(entity, this.targetHost, this.portNo, this.oraSid, username, password, debug);
					}
				}
				else
				{
					System.out.println("OraTranWorkloadTest before getting connection targetHost:"+this.targetHost+" CurrentTime:"+new Date());
					if (isSSLEnabled) {
						conn = ConnectionManager.getConnection(entity, this.targetHost, this.portNo, this.oraSid, username, password, debug,sslParametersHT);
					}
					else {
						conn = ConnectionManager.getConnection(entity, this.targetHost, this.portNo, this.oraSid, username, password, debug);
					}
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				this.logToErrorFile("[OraTranWorkloadTest] compute Measure()", "failed to connect database targetHost:"+this.targetHost+" reportingName :"+this.reportingName+" Port :"+this.portNo+" SID :"+this.oraSid, ex.toString());
				return;
			}
			// The connection helpers may return null instead of throwing, so both outcomes end the
			// run without sampling.
			if (conn == null)
			{
				System.out.println("OraTranWorkloadTest Connection is null targetHost:"+this.targetHost+" CurrentTime:"+new Date());
				this.logToErrorFile("Error  :", this.entity, "Connection is null targetHost:"+this.targetHost+" reportingName :"+this.reportingName+" Port :"+this.portNo+" SID :"+this.oraSid);
				return;
			}
			try
			{
				pstmt = conn.createStatement();
			}
			catch (Exception ex)
			{
				this.logToErrorFile("Error :", "OraTranWorkloadTest Failed to Create Statement targetHost:"+this.targetHost+" reportingName :"+this.reportingName+" Port :"+this.portNo+" SID :"+this.oraSid, ex.toString());
				ex.printStackTrace();
				closeConn(conn);
				return;
			}

			// All queries share one Statement; any that fails yields -5 rather than throwing, so
			// later counters are still read.
			double r0 = executeQry(pstmt, redoSizeSql); // Redotraffic
			double r1 = executeQry(pstmt, logicalReadsSql);
			double r2 = executeQry(pstmt, blockChangesSql);
			double r3 = executeQry(pstmt, physicalReadsSql);
			double r4 = executeQry(pstmt, physicalWritesSql);
			double r5 = executeQry(pstmt, usercallsql);
			double r6 = executeQry(pstmt, parsecountsql);
			double r7 = executeQry(pstmt, hardParseSql);
			double r8 = executeQry(pstmt, workMemsql);
			double r9 = executeQry(pstmt, logssql);
			double r10= executeQry(pstmt, otransql);
			double r11= executeQry(pstmt, rollbacksSql);
			double r12= executeQry(pstmt, transactionsSql); // Transactions
			
			
			ArrayList measures;
			// A first run has no baseline, so every measure is -5 and only the raw values are
			// kept.
			if (isFirstTime)
			{
				isFirstTime = false;
				measures = new ArrayList();
				for(int i = 0; i < this.measureCount; i++)
				{
					measures.add(new Double(-5.0));
				}
			}
			else if (prevList != null && prevList.size() > 0)
			{
				double m0, m1,  m2, m3, m4, m5, m6, m7, m8, m9,m10,m11,m12;
				// Prev value
				double p0 = ((Double) prevList.get(0)).doubleValue(); // Redotraffic
				double p1 = ((Double) prevList.get(1)).doubleValue();
				double p2 = ((Double) prevList.get(2)).doubleValue();
				double p3 = ((Double) prevList.get(3)).doubleValue();
				double p4 = ((Double) prevList.get(4)).doubleValue();
				double p5 = ((Double) prevList.get(5)).doubleValue();
				double p6 = ((Double) prevList.get(6)).doubleValue();
				double p7 = ((Double) prevList.get(7)).doubleValue();
				double p8 = ((Double) prevList.get(8)).doubleValue();
				double p9 = ((Double) prevList.get(9)).doubleValue();
				double p10 = ((Double) prevList.get(10)).doubleValue();
				double p11 = ((Double) prevList.get(11)).doubleValue();
				double p12 = ((Double) prevList.get(12)).doubleValue(); // Transactions

				// Difference
				m0 = getDiff(r0,p0); // Redotraffic
				// getDiff returns -5 if either sample is negative, so a failed query on either run
				// marks that delta invalid.
				m1 = getDiff(r1,p1);
				m2 = getDiff(r2,p2);
				m3 = getDiff(r3,p3);
				m4 = getDiff(r4,p4);
				m5 = getDiff(r5,p5);
				m6 = getDiff(r6,p6);
				m7 = getDiff(r7,p7);
				m8 = getDiff(r8,p8);
				m9 = getDiff(r9,p9);
				m10 = getDiff(r10,p10);
				m11 = getDiff(r11,p11);
				m12 = getDiff(r12,p12); // Transactions

				// Redo size in MB
				if (m0 > 0)
				{
					// Bytes become megabytes before the per-transaction division; a delta of
					// 2097152 bytes becomes 2.0.
					m0 = m0 / (1024 * 1024);
				}
				// Values per transaction (commits + rollbacks)
				if (m12 > 0)
				{
					// Example: 2.0 MB of redo over 4 commits and rollbacks gives 0.5 MB per
					// transaction; other deltas are divided the same way.
					m0 = m0 / m12;
					m1 = m1 / m12;
					m2 = m2 / m12;
					m3 = m3 / m12;
					m4 = m4 / m12;
					m5 = m5 / m12;
					m6 = m6 / m12;
					m7 = m7 / m12;
					m8 = m8 / m12;
					m9 = m9 / m12;
					m10 = m10 / m12;
					m11 = m11 / m12;
				}
				else
				{
					// Reached when no transactions occurred and also when the transaction delta is
					// -5, so an invalid divisor reports zeros rather than -5.
					m0 = 0;
					m1 = 0;
					m2 = 0;
					m3 = 0;
					m4 = 0;
					m5 = 0;
					m6 = 0;
					m7 = 0;
					m8 = 0;
					m9 = 0;
					m10 = 0;
					m11 = 0;
				}

				// -5 marks a value that is not valid.
				m0 = m0 < 0 ? -5.0 : m0;
				m1 = m1 < 0 ? -5.0 : m1;
				m2 = m2 < 0 ? -5.0 : m2;
				m3 = m3 < 0 ? -5.0 : m3;
				m4 = m4 < 0 ? -5.0 : m4;
				m5 = m5 < 0 ? -5.0 : m5;
				m6 = m6 < 0 ? -5.0 : m6;
				m7 = m7 < 0 ? -5.0 : m7;
				m8 = m8 < 0 ? -5.0 : m8;
				m9 = m9 < 0 ? -5.0 : m9;
				m10 = m10 < 0 ? -5.0 : m10;
				m11 = m11 < 0 ? -5.0 : m11;

				// Only twelve values are added, matching setMeasureCount(12); the transaction
				// delta is left out.
				measures = new ArrayList();
				measures.add(new Double(m0));
				measures.add(new Double(m1));
				measures.add(new Double(m2));
				measures.add(new Double(m3));
				measures.add(new Double(m4));
				measures.add(new Double(m5));
				measures.add(new Double(m6));
				measures.add(new Double(m7));
				measures.add(new Double(m8));
				measures.add(new Double(m9));
				measures.add(new Double(m10));
				measures.add(new Double(m11));

			} else {
				measures = new ArrayList();
				for(int i = 0; i < this.measureCount; i++)
				{
					measures.add(new Double(-5.0));
				}
			}
			
			this.addNewMeasure(measures);
			// The baseline is replaced only after reporting and only on runs that reach this
			// point; early returns keep the old baseline.
			prevList = new ArrayList();

			prevList.add(new Double(r0)); // RedoTraffic
			prevList.add(new Double(r1));
			prevList.add(new Double(r2));
			prevList.add(new Double(r3));
			prevList.add(new Double(r4));
			prevList.add(new Double(r5));
			prevList.add(new Double(r6));
			prevList.add(new Double(r7));
			prevList.add(new Double(r8));
			prevList.add(new Double(r9));
			prevList.add(new Double(r10));
			prevList.add(new Double(r11));
			prevList.add(new Double(r12)); // Transactions

			// Closing here and again in finally is harmless, since both helpers swallow errors
			// from a second close.
			closeStmt(pstmt);
			closeConn(conn);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			this.logToErrorFile("Error  :", this.entity+" ComputeMeasures() exception while uploading targetHost:"+this.targetHost+" reportingName :"+this.reportingName+" Port :"+this.portNo+" SID :"+this.oraSid, ex.toString());
			return;
		}
		finally
		{
			// Runs on every path through the try, including the early returns, so the statement
			// and connection are released on failure too.
			closeStmt(pstmt);
			closeConn(conn);
		}
	}


	/**
	 * Executes the query and returns the results
	 * 
	 * @param stmt
	 * @param qry
	 * @return
	 */
	private double executeQry(Statement stmt, String qry)
	{
		ResultSet rs = null;
		// -5 is returned when there is no connection, the statement cannot be made, the query
		// fails or it returns no rows.
		double val = -5.0;
		try
		{
			if (conn == null)
			{
				System.out.println("OraTranWorkloadTest Connection is null targetHost:"+this.targetHost+" CurrentTime:"+new Date());
				this.logToErrorFile("Error  :", this.entity, " executeQry() Connection is null targetHost:"+this.targetHost+" reportingName :"+this.reportingName+" Port :"+this.portNo+" SID :"+this.oraSid);
				return val;
			}
			// Only a null argument makes a new Statement here; a Statement created this way is not
			// closed by this method.
			if (stmt == null)
			{
				try
				{
					stmt = conn.createStatement();
				}
				catch (Exception ex)
				{
					this.logToErrorFile("Error :", "OraTranWorkloadTest executeQry() Failed to Create Statement targetHost:"+this.targetHost+"  reportingName :"+this.reportingName+" Port :"+this.portNo+" SID :"+this.oraSid, ex.toString());
					ex.printStackTrace();
					return val;
				}
			}
			rs = stmt.executeQuery(qry);
			// Every row is read and the last row's first column wins; each v$sysstat query here is
			// expected to match a single row.
			while (rs.next())
			{
				val = rs.getDouble(1);
			}
			// The result set is closed before returning so the shared Statement can run the next
			// query.
			closeRs(rs);
		}
		catch (Exception ex)
		{
			this.logToErrorFile("Error  :", this.entity+" executeQry() targetHost:"+this.targetHost+"  reportingName :"+this.reportingName+" Port :"+this.portNo+" SID :"+this.oraSid, ex.toString());
			ex.printStackTrace();
			return val;
		}
		finally
		{
			closeRs(rs);
		}
		return val;
	}

	/**
	 * Computes the difference and the output value is +ve for valid
	 * difference otherwise the default value -5
	 * 
	 * @param currFQD
	 * @param prevFQD
	 * @return
	 */
	private double getDiff(double currFQD, double prevFQD)
	{
		double diff = -5.0;
		// Negative input means a failed read, so a valid difference needs both samples at zero or
		// above; for example, 150 and 100 give 50, while 150 and -5 give -5.
		if ((currFQD >= 0) && (prevFQD >= 0))
		{
			// A counter that fell, for example after an instance restart, gives a negative
			// difference that the caller later turns into -5.
			diff = currFQD - prevFQD;
		}
		return diff;

	}


	/**
	 * @param rs
	 */
	private void closeRs(ResultSet rs)
	{
		if (rs != null)
		{
			try
			{
				rs.close();
				// Clearing the parameter does not touch the caller's variable; the finally block
				// in executeQry closes the same result set again, and that second close is
				// swallowed.
				rs = null;
			}
			catch (Exception ex)
			{
			}
		}

	}

	/**
	 * Closes statement
	 * 
	 * @param stmt
	 */
	private void closeStmt(Statement stmt)
	{
		if (stmt != null)
		{
			try
			{
				stmt.close();
				stmt = null;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			catch (Throwable ex1)
			{
				ex1.printStackTrace();
			}
		}
	}

	/**
	 * Closes connection
	 * 
	 * @param connection
	 */
	private void closeConn(Connection connection)
	{
		if (connection != null)
		{
			try
			{
				connection.close();
				// The caller's variable, including the conn field, still refers to the closed
				// connection after this returns.
				connection = null;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();

			}
			catch (Throwable ex1)
			{
				ex1.printStackTrace();
			}
		}
	}

	public static void main(String[] args)
	{

		// Runs two samples two seconds apart, because the first only sets the baseline and the
		// second produces deltas.
		OraTranWorkloadTest test = new OraTranWorkloadTest(args);
		test.computeMeasures(new Hashtable());
		try
		{
			Thread.sleep(2000);
		}
		catch (InterruptedException e)
		{
		}
		test.computeMeasures(new Hashtable());

	}


}
