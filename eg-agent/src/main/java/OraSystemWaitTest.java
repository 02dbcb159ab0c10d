/*
 * Collects Oracle system-wide wait statistics per wait event and reports how they changed since
 * the previous run. The constructor reads the connection, SSL, cloud-hosting and exclusion
 * parameters once. Each computeMeasures call then checks the version and Data Guard role, opens a
 * connection, and queries v$system_event together with a CPU row from v$sysstat. It diffs each
 * event's counters against the snapshot held in previous. An event reports only from its second
 * appearance, because the first pass only stores its baseline. round formats the time per wait to
 * four places, and the close helpers keep cleanup errors from propagating.
 */
import com.eg.EgCrypt;
import com.eg.EgThresholdInfo;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class OraSystemWaitTest extends GenericTest 
{
	private String oraSid="";
	private String userName;
	private String userPasswd;
	private String queryStmt;
	private String queryStmt1;//not used
	/**
	 * Starts at -1 and is set to -5 in the constructor when the test is passive.
	 */
	private double defValue = -1;
	private boolean foundVersion = false; //not used
	private boolean isSql9=false;//not used
	private boolean isSql10=false;//not used
	/**
	 * Event names to skip, taken from the comma-separated "exclude" parameter; stays null when
	 * that parameter is absent or "none", so computeMeasures checks for null first.
	 */
	ArrayList excludeInfo;  
	/**
	 * Maps event name to [total_waits, total_timeouts, time_waited] from the last successful pass;
	 * it is emptied on an exception, so the pass after a failure only rebuilds baselines and
	 * reports nothing.
	 */
	Hashtable previous = new Hashtable();
	private boolean isOracle12c = false;
	private boolean isCDB = false;
	private boolean isMultitenantDb=false;
	private boolean isDataguardEnabled=false;
	/**
	 * Stays true until version detail is found, so the Data Guard and version checks repeat on
	 * every pass until then.
	 */
	private boolean isInitCheckNeeded=true;
	public boolean isOracleOnCloud=false;
	/**
	 * Throttles the "version not found" log: it logs when the counter is 0 or above 5, resets to 0
	 * and then increments, so logging happens on failed passes 1, 7, 13 and so on.
	 */
	private int msgLogCounter=0;
	private String isSSL="";
	private String trustStorePath="";
	private String trustStoreType="";
	private String trustStorePassword="";
	private boolean isSSLEnabled=false;
	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
	private Hashtable sslParametersHT=new Hashtable();

	public static void main(String args[])
	{
		OraSystemWaitTest st9 = new OraSystemWaitTest(args);
		st9.executeTest();
	}

	/**
	 * Writes a debug line to standard output stamped with the MY_SDF time, the reporting name and
	 * the entity.
	 */
	public void printOut(String printMsg) {
		System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ]  : "
				+ "[ " + reportingName + " ] : " + "[ " + entity + " ] : [ DEBUG ] : " + ">> " + printMsg);
	}

	public OraSystemWaitTest(String args[])
	{
		super(args);

		// Four measures per event, in the order out_vector fills them: waits, timeouts, time per
		// wait and time waited.
		setMeasureCount(4);
		isNewDynamicInfoTest=true;
		userName = getValueForParam("user");
		userPasswd = getValueForParam("password");
		// The password is decrypted unless it is null, "NULL" or "none" in any case; those three
		// become an empty string.
		if(userPasswd!=null && !(userPasswd.equalsIgnoreCase("NULL") || userPasswd.equalsIgnoreCase("none"))) {
			userPasswd=EgCrypt.decrypt(userPasswd);
		} else {
			userPasswd = "";
		}
		// The SID falls back from "info" to "sid" to "oracle_sid" and may still be null after all
		// three.
		oraSid = getValueForParam("info");
		if (oraSid == null) {
			oraSid = getValueForParam("sid");
		}
		if (oraSid == null) {
			oraSid = getValueForParam("oracle_sid");
		}

		/* Added to support agents for SSL connection
		 */


		isSSL=getValueForParam("ssl");


		// "true", "yes", "T" and "Y" in any case turn SSL on; anything else, including null,
		// leaves it off.
		if(isSSL!=null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y")))
		{
			isSSLEnabled=true;
		}else {
			isSSLEnabled=false;
		}

		trustStorePath=getValueForParam("truststore_path");

		// The empty branch keeps the given path; null, "NULL" and "none" become an empty string,
		// which computeMeasures treats as missing.
		if(trustStorePath!=null &&
				!(trustStorePath.equalsIgnoreCase("NULL")||
						trustStorePath.equalsIgnoreCase("none")))
		{

		}else {
			trustStorePath = "";
		}


		trustStoreType=getValueForParam("truststore_type");

		if(trustStoreType!=null &&
				!(trustStoreType.equalsIgnoreCase("NULL")||
						trustStoreType.equalsIgnoreCase("none")))
		{

		}else {
			trustStoreType = "";
		}


		trustStorePassword=getValueForParam("truststore_password");
		if(trustStorePassword!=null &&
				!(trustStorePassword.equalsIgnoreCase("NULL")||
						trustStorePassword.equalsIgnoreCase("none")))
		{

			// The trust store password is decrypted in the same way as the user password.
			trustStorePassword=EgCrypt.decrypt(trustStorePassword);
		} else {
			trustStorePassword = "";
		}

		String cloudHosted = getValueForParam("cloud_hosted");

		if (cloudHosted != null
				&&
				(cloudHosted.trim().equalsIgnoreCase("true")
						|| cloudHosted.trim().equalsIgnoreCase("yes")
						|| cloudHosted.trim().equalsIgnoreCase("y")
						)
				) {
			isOracleOnCloud = true;
		}
		// The SID is passed to setSid only when the database is not cloud hosted.
		if(!isOracleOnCloud)
			this.setSid(oraSid);
		String excList = getValueForParam("exclude");


		String sql = "";

		if (excList == null || excList.equalsIgnoreCase("none")) {
		} else {
			// Tokens are trimmed, and later matching against event names is exact and
			// case-sensitive, so "CPU Time" can be excluded too.
			StringTokenizer eList = new StringTokenizer(excList, ",");
			excludeInfo = new ArrayList();

			while (eList.countTokens() > 0) {
				String cnt = eList.nextToken().trim();
				excludeInfo.add(cnt);
			}
		}
		EgThresholdInfo threshHandler = new EgThresholdInfo(
				"agent");
		String[] metricList = threshHandler.getMeasurementsForTest("OraSystemWaitTest");
		// numOutputFields comes from the count of configured measurements and is left unchanged
		// when none are found.
		if (metricList != null)
			numOutputFields = metricList.length;
		queryStmt = "";
		if (this.isPassive){
			defValue=-5;
		}
	}

	public void computeMeasures(Hashtable measureTable)
	{

		Connection con = null;
		Statement st=null;
		ResultSet rs=null;
		if(isSSLEnabled) {
			printOut("SSL enabled");
			// All three trust store values must be non-blank to fill sslParametersHT; otherwise
			// only a message is printed and the table is left as it was.
			if(!trustStorePath.trim().isEmpty() && !trustStoreType.trim().isEmpty() && !trustStorePassword.trim().isEmpty()) {
				String connectionProtocol = "tcps";
				String hostName = this.targetHost;
				String port = this.portNo;
				String serviceName = this.oraSid;
				// Uses oraSid as the service name, so host db1, port 2484 and SID ORCL give
				// (PROTOCOL=tcps)(HOST=db1)(PORT=2484))(CONNECT_DATA=(SERVICE_NAME=ORCL)).
				String urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+connectionProtocol+")(HOST="+hostName+")(PORT="+port+"))(CONNECT_DATA=(SERVICE_NAME="+serviceName+")))";
				sslParametersHT.put("isSSLEnabled", "True");
				sslParametersHT.put("urlWithSSL", urlWithSSL);
				sslParametersHT.put("trustStorePath", trustStorePath);
				sslParametersHT.put("trustStoreType", trustStoreType);
				sslParametersHT.put("trustStorePassword", trustStorePassword);
				sslParametersHT.put("egReportName", reportingName);
				sslParametersHT.put("eGTestName", entity);
			}else {
				printOut("Please provide valid key store details");
			}
		}else {
			printOut("SSL is not enabled");
		}
		if(isInitCheckNeeded) {	
			if(isSSLEnabled) {
				isDataguardEnabled=ConnectionManager.checkDataguardAvailability(entity,this.targetHost,this.portNo,this.oraSid,userName, userPasswd,debug,reportingName,sslParametersHT);	
			}else {
				isDataguardEnabled=ConnectionManager.checkDataguardAvailability(entity,this.targetHost,this.portNo,this.oraSid,userName, userPasswd,debug,reportingName);
			}
			ArrayList versionDetail = new ArrayList();
			// The detail is keyed by reportingName:oraSid; index 0 holds the Integer major
			// version, index 1 holds "true" for a CDB and index 2 holds "true" for multitenant, so
			// more than two entries are required.
			versionDetail=ConnectionManager.getOracleVersionDetail(reportingName+":"+this.oraSid);
			if(versionDetail!=null && versionDetail.size()>2)
			{
				int majorVer = (Integer)versionDetail.get(0);

				if(((String)versionDetail.get(1)).equalsIgnoreCase("true"))
					isCDB=true;
				if(majorVer>=12)
				{
					isOracle12c=true;
					if(((String)versionDetail.get(2)).equalsIgnoreCase("true"))
						isMultitenantDb=true;
				}
				// The check is cleared only here, after the version detail was read.
				isInitCheckNeeded=false;
			}else {
				if(msgLogCounter>5||msgLogCounter==0) {
					logToErrorFile("INFO ", entity+" Couldn't able to find oracle version, versionList :"+ versionDetail," targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+this.portNo+" SID :"+this.oraSid);
					msgLogCounter=0;
				}
				msgLogCounter++;
			}
		}
		if(isDataguardEnabled) {
			Hashtable dataguardStatus=new Hashtable();
			if(isSSLEnabled) {
				dataguardStatus=ConnectionManager.getDataGuardStatus(entity,this.targetHost,this.portNo,this.oraSid,userName,userPasswd,debug,reportingName,sslParametersHT);
			}else {

				dataguardStatus=ConnectionManager.getDataGuardStatus(entity,this.targetHost,this.portNo,this.oraSid,userName,userPasswd,debug,reportingName);
			}
			// Without a Data Guard status the pass ends without reporting, and previous keeps its
			// old baseline.
			if(dataguardStatus ==null || dataguardStatus.size()==0){
				return;
			}
			// The list is looked up under the same reportingName:oraSid key; index 2 holds the
			// role and index 3 holds the open mode.
			ArrayList statusArray=(ArrayList)dataguardStatus.get(reportingName+":"+this.oraSid);
			if(statusArray==null || statusArray.size()<=0) {
				return;
			}
			String dbRole= (String)statusArray.get(2);
			String dbMode=(String)statusArray.get(3);
			// a mounted standby database cannot be queried
			if(!dbRole.equalsIgnoreCase("PRIMARY") && dbMode.equalsIgnoreCase("MOUNTED")) {
				return;
			}

		}
		try
		{

			// A multitenant database that is not the CDB goes through the service connection;
			// every other case uses the plain connection.
			if(isMultitenantDb&&!isCDB) {
				if(isSSLEnabled) {
					con=ConnectionManager.getOraServiceConn(entity,this.targetHost, this.portNo,this.oraSid,userName,userPasswd,debug,sslParametersHT);
				}else {
					con=ConnectionManager.getOraServiceConn(entity,this.targetHost, this.portNo,this.oraSid,userName,userPasswd,debug);
				}
			}else {
				if(isSSLEnabled) {
					con = ConnectionManager.getConnection(entity, this.targetHost,this.portNo, this.oraSid, userName, userPasswd, debug,sslParametersHT);

				}else {
					con = ConnectionManager.getConnection(entity, this.targetHost,this.portNo, this.oraSid, userName, userPasswd, debug);
				}

			}
			if (con == null)
			{

				// A null connection ends the pass without touching previous, so the next
				// successful pass diffs against the older baseline.
				logToErrorFile("Error  :",entity,"Connection is null targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+this.portNo+" SID :"+this.oraSid);

				return;
			}




			// Wait class number 6 is left out; the CPU row has zero waits and timeouts and
			// value/100 as time_waited, and it is named "CPU Time" so the loop below can single it
			// out.
			queryStmt = "Select Event, Total_waits,Total_timeouts,Time_waited from v$system_event where wait_class# <> 6 union " +
					" select 'CPU Time' Event, 0 total_waits,0 total_timeouts, value/100 time_waited from v$sysstat where name='CPU used by this session'"+
					" order by Time_waited desc";

			try{
				st=con.createStatement();
			}catch(Exception e){
				logToErrorFile("Error :","OraSystemWaitTest Failed to Create Statement targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+this.portNo+" SID :"+this.oraSid, e.toString());
				e.printStackTrace();
				closeConn(con);
				return;
			}
			rs=st.executeQuery(queryStmt);

			// Keyed by event name, so a repeated name keeps only its last row.
			Hashtable current =new Hashtable();
			while( rs.next())
			{

				ArrayList temp = new ArrayList();
				ArrayList temp1 = new ArrayList();
				String event=rs.getString("event");
				double total_waits=rs.getDouble("Total_waits");
				double total_timeouts=rs.getDouble("total_timeouts");
				double time_waited=rs.getDouble("time_waited");

				// Only exact matches are skipped, and skipped events never enter current.
				if ( excludeInfo != null && excludeInfo.size() > 0){
					if (excludeInfo.contains(event))
						continue;
				}

				temp.add(new Double(total_waits));
				temp.add(new Double(total_timeouts));
				temp.add(new Double(time_waited));
				current.put(event,temp);

			}
			rs.close();
			st.close();
			con.close();

			Enumeration keys = current.keys();

			while (keys.hasMoreElements())
			{
				String event=(String)keys.nextElement();

				ArrayList cur = (ArrayList)current.get(event);
				ArrayList pr = (ArrayList)previous.get(event);

				// An event without a baseline produces no output this pass; its current values
				// become the baseline.
				if (pr != null)
				{

					if ( pr != null && pr.size()>0)
					{
						ArrayList out_vector = new ArrayList();
						double print_total_waits=-1;
						double print_total_timeouts=-1;
						double print_time_waited=-1;
						double print_time_waited_per_transaction=-1;
						double time_waited_per_transaction = 0;
						double p_total_waits=((Double)pr.get(0)).doubleValue();
						double p_total_timeouts=((Double)pr.get(1)).doubleValue();
						double p_time_waited=((Double)pr.get(2)).doubleValue();
						double total_waits=((Double)cur.get(0)).doubleValue();
						double total_timeouts=((Double)cur.get(1)).doubleValue();
						double time_waited=((Double)cur.get(2)).doubleValue();

						// These are deltas since the last pass; a negative delta, as after a
						// counter reset, is turned into -5 below.
						print_total_waits = total_waits  - p_total_waits;
						print_total_timeouts = total_timeouts - p_total_timeouts;
						print_time_waited = time_waited - p_time_waited;
						// For the CPU row only the time waited delta is meaningful, so the other
						// three measures are set to -5.
						if (event.trim().equalsIgnoreCase("CPU Time")){
							print_total_waits=-5;
							print_total_timeouts=-5;
							print_time_waited_per_transaction=-5;
						}else{
							if (print_time_waited > 0){
								if(total_waits > 0) {
									// This uses cumulative totals, not deltas: time_waited 2500
									// over 1000 total waits gives 2500*0.01/1000 = 0.025.
									time_waited_per_transaction = ((time_waited * 0.01)/ total_waits);
								} else {
									time_waited_per_transaction = 0;
								}
							} else {
								// When the delta is zero or negative, the delta itself is used, so
								// 0 stays 0 and a negative value becomes -5 below.
								time_waited_per_transaction=print_time_waited;
							}
							if(time_waited_per_transaction < 0){
								time_waited_per_transaction=-5;
							}
							if(Double.isNaN(time_waited_per_transaction)){
								time_waited_per_transaction=0;
							}
							// The value is rounded to four places through the string form and
							// parsed back, so 0.025 becomes "0.0250" and then 0.025.
							time_waited_per_transaction = Double.parseDouble(round(time_waited_per_transaction,4));
							print_time_waited_per_transaction=time_waited_per_transaction;
						}
						if(print_total_waits<0){
							print_total_waits=-5;
						}
						if(print_total_timeouts<0){
							print_total_timeouts=-5;
						}
						if(print_time_waited_per_transaction<0){
							print_time_waited_per_transaction=-5;
						}
						if(print_time_waited<0){
							print_time_waited=-5;
						}
						// A row is reported only when at least one measure is positive, so events
						// with no new activity are left out.
						if((print_time_waited_per_transaction > 0) || (print_total_timeouts > 0) || (print_total_waits > 0) || (print_time_waited >0))
						{
							out_vector.add(new Double(print_total_waits));
							out_vector.add(new Double(print_total_timeouts));
							out_vector.add(new Double(print_time_waited_per_transaction));
							out_vector.add(new Double(print_time_waited));
							addNewMeasure(event,out_vector);

						}
					}
				}

			}

			// The baseline is replaced only after a fully successful pass. Excluded events never
			// enter current, so they never get a baseline.
			previous = (Hashtable)current.clone();
		}
		catch (Exception ex)
		{
			logToErrorFile("Error  :",entity+" ComputeMeasures() exception while uploading "+"targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+this.portNo+" SID :"+this.oraSid, ex.toString());
			ex.printStackTrace();
			errorMsg = new String(
					"Exception while executing  OraSystemWaitTest"
							+ " for target: " + this.targetHost);
			try {
				if(con != null)
					con.close();
			}catch(Exception e){}
			// After an exception all baselines are dropped, so no delta is taken against a
			// snapshot from before the failure.
			previous = new Hashtable();
			return;
		}
		finally
		{
			// This runs on every path through the try, including its early returns and the
			// exception path.
			closeRs(rs);
			closeStmt(st);
			closeConn(con);

		}
	}

	/**
	 * Rounds half up on the magnitude and puts the sign in front; with places <= 0 it rounds half
	 * away from zero to an int, so 2.5 gives "3" and -2.5 gives "-3".
	 */
	@Override
	public String round(double value, int places)
	{
		if(places > 0) {
			StringBuffer strBuf;
			if(value < 0)
			{
				strBuf = new StringBuffer("-");
				value = -value;
			}
			else
				strBuf = new StringBuffer("");
			// Adds half a unit in the last place so the truncations below do the rounding: 3.14159
			// with 2 places becomes 3.14659, giving "3" and then fraction digits "14", so the
			// result is "3.14".
			double rounded = value + 0.5D * Math.pow(10D, -places);
			if(rounded > 1.0D)
			{
				long intPart = (long)rounded;
				strBuf.append(intPart + "");
				rounded -= (double)intPart;
			} else
			{
				strBuf.append("0");
			}
			if(rounded > 0.0D)
			{
				// the leading "1" keeps the fraction's zeros and is cut off again
				String fracDigits = (long)((rounded + 1.0D) * Math.pow(10D, places)) + "";
				strBuf.append(".").append(fracDigits.substring(1));
			}
			return strBuf.toString();
		}else {
			int valueInInt = (int)(value + (value > 0 ? 0.5 : -0.5));
			return valueInInt+"";
		}
	}

	/**
	 * Closes a result set that may be null and ignores any error.
	 */
	private void closeRs(ResultSet rs)
	{
		try {
			if(rs != null) {
				rs.close();
				rs = null;
			}
		}catch(Exception e){}
	}



	/**
	 * Closes a statement that may be null and prints any error instead of throwing it.
	 */
	private void closeStmt(Statement st)
	{
		try {
			if(st != null) {
				st.close();
				st = null;
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}catch(Throwable err)
		{
			err.printStackTrace();
		}
	}

	/**
	 * Closes a connection that may be null and prints any error instead of throwing it, so it can
	 * be called again on a connection that was already closed.
	 */
	private void closeConn(Connection con)
	{
		try {
			if(con != null) {
				con.close();
				con = null;
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}catch(Throwable err)
		{
			err.printStackTrace();
		}
	}
}
