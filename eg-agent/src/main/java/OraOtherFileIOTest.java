/*
 * Polls Oracle's v$iostat_file view for I/O counters summed per file type, and turns the rise
 * since the previous poll into six measures per file type, which it reports through addNewMeasure.
 * The constructor normalises the connection, SSL and cloud parameters. Each computeMeasures call
 * then works in order. It builds the SSL parameter table, runs a one-time version and Data Guard
 * lookup through ConnectionManager, and returns early on pre-12c databases, on a PDB of a
 * multitenant setup, and on a mounted standby. It then queries, diffs against prevHash and stores
 * the new snapshot. prevHash and the init flags are the state kept between polls.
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

/**
 * Each instance keeps its own snapshot and flags between polls, so one instance must be reused for
 * successive polls of the same database for the diffs to work.
 */
public class OraOtherFileIOTest extends GenericTest {
	private String oraSid = "";
	private String username = "";
	private String password = "";

	int defValue = -1;
	/**
	 * Static and shared by every instance, so the separator is fetched once per JVM by the first
	 * constructor that finds it empty.
	 */
	private static String fieldSeparator = new String("");
	private static String syncLock = new String("x");
	private String ddLine = "";
	/**
	 * Maps a file type name to the ArrayList of eleven Doubles read for it on the last poll that
	 * returned rows; it is the baseline for the next diff.
	 */
	private Hashtable prevHash = new Hashtable();
	private boolean isOracle12c = false;
	private boolean isCDB = false;
	private boolean isDataguardEnabled = false;
	private int msgLogCounter = 0;
	private boolean isMultitenantDb = false;
	/**
	 * Stays true until a version lookup returns at least three entries, so the Data Guard check
	 * and the version lookup repeat on every poll until then.
	 */
	private boolean isInitCheckNeeded = true;  
	public boolean isOracleOnCloud = false;
	private int  msgLogCounter1 = 0;
	
	private String isSSL = "";
	private String trustStorePath = "";
	private String trustStoreType = "";
	private String trustStorePassword = "";
	private boolean isSSLEnabled = false;
	
	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
	
	/**
	 * Filled during computeMeasures and handed to the SSL overloads of ConnectionManager; entries
	 * put on an earlier poll remain when later trust store details are blank.
	 */
	private Hashtable sslParametersHT = new Hashtable();
	
	/**
	 * The SimpleDateFormat is per instance and not synchronised, so concurrent calls on one
	 * instance could share its formatter.
	 */
	public void printOut(String outStr)
    {
    	System.out.println(" >> [ "+MY_SDF.format(new Date())+" ]  : [ "+reportingName+" ] : [ "+entity+" ] : [ DEBUG ] : >> " + outStr);
    }
	
	/**
	 * Reads and normalises parameters. Null, "NULL" and "none" become "", and only the passwords
	 * present are decrypted with EgCrypt.decrypt.
	 */
	public OraOtherFileIOTest(String testParams[]) {
		super(testParams);
		setMeasureCount(6);
		// Falls back to the "user" parameter, and for the SID to "oracle_sid" when "info" is
		// absent.
		username = getValueForParam("username");
		if(username == null)
			username = getValueForParam("user");
		password = getValueForParam("password");

		oraSid = getValueForParam("info");
		if (oraSid == null) {
			oraSid = getValueForParam("oracle_sid");;
		}

		String isCloudHosted = getValueForParam("cloud_hosted");
		
		isSSL = getValueForParam("ssl");
		trustStorePath = getValueForParam("truststore_path");
		trustStoreType = getValueForParam("truststore_type");
		trustStorePassword = getValueForParam("truststore_password");
		
		// Accepts "true", "yes", "T" or "Y" in any case; any other value, empty or null leaves SSL
		// off.
		if (isSSL != null && !isSSL.equalsIgnoreCase("")) 
		{
		  if(isSSL.equalsIgnoreCase("true") || 
		     isSSL.equalsIgnoreCase("yes") || 
		     isSSL.equalsIgnoreCase("T") || 
		     isSSL.equalsIgnoreCase("Y"))
		  {
			isSSLEnabled = true;
		  }
		  else
		  {
			isSSLEnabled = false;
		  }
		}
		else
		{
		  isSSLEnabled = false;
		}
		
		// The empty branch keeps a usable path as is; only null, "NULL" or "none" clear it.
		if (trustStorePath != null && !trustStorePath.equalsIgnoreCase("NULL") && !trustStorePath.equalsIgnoreCase("none")) 
		{
		} 
		else 
		{
			trustStorePath = "";
		}
		
		if (trustStoreType != null && !trustStoreType.equalsIgnoreCase("NULL") && !trustStoreType.equalsIgnoreCase("none")) 
		{
		} 
		else 
		{
			trustStoreType = "";
		}
		
		if (trustStorePassword != null && !trustStorePassword.equalsIgnoreCase("NULL") && !trustStorePassword.equalsIgnoreCase("none")) {
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);
		} else {
			trustStorePassword = "";
		}
				
		if (username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none")) {
			username = "";
		}

		if (password != null && !password.equalsIgnoreCase("NULL") && !password.equalsIgnoreCase("none")) {
			password = EgCrypt.decrypt(password);
		} else {
			password = "";
		}

		if (oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")) {
			oraSid = "";
		}

		// The value is trimmed before matching, so " Yes " counts as cloud hosted, while "T" does
		// not, unlike the SSL flag.
		if (isCloudHosted != null && (isCloudHosted.trim().equalsIgnoreCase("true") || isCloudHosted.trim().equalsIgnoreCase("yes") || 
			isCloudHosted.trim().equalsIgnoreCase("y")))
		{
			isOracleOnCloud = true;
		}
		
		// Cloud-hosted targets skip setSid, though oraSid is still used as the service or SID in
		// every ConnectionManager call.
		if(!isOracleOnCloud)
		{
		  setSid(oraSid);
		}
		isNewDynamicInfoTest = true;
		// Double-checked on syncLock so that only one thread builds the EgTesterInfo, and later
		// constructors skip the lock.
		if (fieldSeparator.length() == 0) {
			synchronized (syncLock) {
				if (fieldSeparator.length() == 0) {
					EgTesterInfo tInfo = new EgTesterInfo("agent");
					fieldSeparator = tInfo.getDDSeparator1();
				}
			}
		}

		// isPassive comes from GenericTest.
		if (isPassive)
			defValue = -5;
	}

	/**
	 * Runs one poll; every early return leaves prevHash untouched, so the next full poll diffs
	 * against the last good snapshot.
	 */
	@Override
	public void computeMeasures(Hashtable measureTable) {
		
		if (isSSLEnabled) 
		{
			printOut("SSL enabled");
			
			// All three trust store values must be non-blank after trimming; otherwise only a
			// message is printed and connections still take the SSL overloads.
			if(trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0)
			{
			  String protocol = "tcps";
			  String host = this.targetHost;
			  String port = this.portNo;
			  String servicename = this.oraSid;
			  // The thin-driver descriptor uses tcps and passes oraSid as SERVICE_NAME, not as a
			  // SID.
			  String urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+host+")(PORT="+port+"))(CONNECT_DATA=(SERVICE_NAME="+servicename+")))";
			  
			  sslParametersHT.put("isSSLEnabled", "True");
			  sslParametersHT.put("urlWithSSL", urlWithSSL);
			  sslParametersHT.put("trustStorePath", trustStorePath);
			  sslParametersHT.put("trustStoreType", trustStoreType);
			  sslParametersHT.put("trustStorePassword", trustStorePassword);
			  sslParametersHT.put("egReportName", this.reportingName);
			  sslParametersHT.put("eGTestName", this.entity);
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
		
		if (isInitCheckNeeded) 
		{
			if (isSSLEnabled) 
			{
			  isDataguardEnabled = ConnectionManager.checkDataguardAvailability(this.entity, this.targetHost, this.portNo, this.oraSid, username, password, this.debug, this.reportingName, sslParametersHT);
			}
			else
			{
			  isDataguardEnabled = ConnectionManager.checkDataguardAvailability(this.entity, this.targetHost, this.portNo, this.oraSid, username, password, this.debug, this.reportingName);
			}
			ArrayList oracleVersionDetail = new ArrayList();
			// Keyed by "reportingName:oraSid". Index 0 holds an Integer major version, index 1 the
			// CDB flag as a string and index 2 the multitenant flag, which is read only for
			// version 12 and up.
			oracleVersionDetail = ConnectionManager.getOracleVersionDetail(reportingName + ":" + this.oraSid);
			if (oracleVersionDetail != null && oracleVersionDetail.size() > 2) 
			{
				int version = ((Integer) oracleVersionDetail.get(0)).intValue();
				if (((String) oracleVersionDetail.get(1)).equalsIgnoreCase("true")) 
				{
					isCDB = true;
				}
				if (version >= 12) 
				{
					isOracle12c = true;
					if (((String) oracleVersionDetail.get(2)).equalsIgnoreCase("true")) 
					{
						isMultitenantDb = true;
					}
				}
				isInitCheckNeeded = false;
			} 
			else 
			{
				// Logs on the first miss and then on every sixth call: the counter resets to 0,
				// climbs 1 to 6, and the check passes again once it exceeds 5.
				if (msgLogCounter1 > 5 || msgLogCounter1 == 0) 
				{
					logToErrorFile("INFO ", entity + " Couldn't able to find oracle version, versionList :" + oracleVersionDetail," targetHost:" + this.targetHost + " reportingName :" + reportingName + " Port :" + this.portNo + " SID :" + this.oraSid);
					msgLogCounter1 = 0;
				}
				msgLogCounter1++;
			}
		}
		// The status is fetched on every poll, since the role can change after the one-time check.
		if (isDataguardEnabled == true) 
		{
			Hashtable ht = new Hashtable();
			if (isSSLEnabled) 
			{
			  ht = ConnectionManager.getDataGuardStatus(this.entity, this.targetHost, this.portNo, this.oraSid, username, password, this.debug, this.reportingName, sslParametersHT);
			}
			else
			{
			  ht = ConnectionManager.getDataGuardStatus(this.entity, this.targetHost, this.portNo, this.oraSid, username, password, this.debug, this.reportingName);
			}
			// Without a known Data Guard state, or on a mounted standby, nothing is measured
			if (ht != null && ht.size() != 0) 
			{
				// Index 2 is read as the database role and index 3 as the open mode; a list for
				// this key that is missing or empty also stops the poll.
				ArrayList dataGuardStatusList = (ArrayList) ht.get(reportingName + ":" + this.oraSid);
				if (dataGuardStatusList != null && dataGuardStatusList.size() > 0) 
				{
					String database_role = (String) dataGuardStatusList.get(2);
					String open_mode = (String) dataGuardStatusList.get(3);
					if (!database_role.equalsIgnoreCase("PRIMARY") && open_mode.equalsIgnoreCase("MOUNTED")) 
					{
						return;
					}
				}
				else
				{
					return;
				}
			}
			else
			{
				return;
			}
		}

		// The eleven doubles hold the raw cumulative values of the current row before they are
		// boxed into measureValueList.
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String qry = "";
		double largeReadReqs = 0D;
		double smallReadReqs = 0D;
		double largeReadTime = 0D;
		double smallReadTime = 0D;
		double largeWriteReqs = 0D;
		double smallWriteReqs = 0D;
		double largeWriteTime = 0D;
		double smallWriteTime = 0D;
		double smallSyncReadReqs = 0D;
		double smallSyncReadLatency = 0D;
		double total_io_seconds = 0d;
		ArrayList measureValueList = new ArrayList();
		Hashtable currentHash = new Hashtable();
		ArrayList currentList = new ArrayList();
		ArrayList prevList = new ArrayList();
		
		// msgLogCounter is shared with the PDB check below; logging happens on calls 1, 5, 9 and
		// so on, because the counter must pass 3 before logging again.
		if(!isOracle12c){
		 	if (msgLogCounter > 3 || msgLogCounter == 0){
                logToErrorFile("INFO :", " OraOtherFileIOTest support from Oracle12C onwards ","targetHost:" + this.targetHost + "  reportingName :" + reportingName + " Port :" + this.portNo + " SID :" + this.oraSid);
                msgLogCounter = 0;
            }
            msgLogCounter++;
			return;
		}
	
		// Only a multitenant database that reports itself as a CDB is measured; a multitenant PDB
		// returns here.
		if(isMultitenantDb && !isCDB){
		 	if (msgLogCounter > 3 || msgLogCounter == 0){
                logToErrorFile("INFO", "OraOtherFileIOTest doesnot run for PDB : " ,"targetHost:" + this.targetHost + "  reportingName :" + reportingName + " Port :" + this.portNo + " SID :" + this.oraSid);
                msgLogCounter = 0;
            }
            msgLogCounter++;
			return;
		}
		
		// The inner select sums each counter per filetype_name, leaving out filetype_id 6 and 2.
		// The outer select adds total_io_seconds, the four service times summed, divided by 1000
		// and rounded to two places. Columns 1 to 12 are read by position below.
		qry =  new StringBuilder().
	            append("select filetype_name,large_read_reqs,small_read_reqs,large_read_servicetime,small_read_servicetime,large_write_reqs,small_write_reqs, large_write_servicetime,small_write_servicetime,small_sync_read_reqs,small_sync_read_latency ,round(( "). 
	            append(" small_read_servicetime+large_read_servicetime + small_write_servicetime + large_write_servicetime)/ 1000, 2)  total_io_seconds,small_sync_read_reqs from ("). 
	            append("select filetype_name,sum(large_read_reqs) large_read_reqs,sum(large_read_servicetime) large_read_servicetime,sum(large_write_reqs) large_write_reqs,sum(large_write_servicetime) large_write_servicetime,sum(small_read_reqs) small_read_reqs,sum(small_read_servicetime) small_read_servicetime,sum(small_sync_read_latency) small_sync_read_latency,sum(small_sync_read_reqs) small_sync_read_reqs,sum(small_write_reqs) small_write_reqs,sum(small_write_servicetime) small_write_servicetime,sum(retries_on_error) retries_on_error "). 
	            append(" from v$iostat_file  where filetype_id not in(6,2) group by filetype_name)").
	            toString();

		try 
		{
			if (isSSLEnabled) 
			{
			  // The SSL overload receives the table built above, with whatever it holds.
			  conn = ConnectionManager.getConnection(entity, this.targetHost, this.portNo, this.oraSid, username, password, this.debug, sslParametersHT);
			}
			else
			{
			  conn = ConnectionManager.getConnection(entity, this.targetHost, this.portNo, this.oraSid, username, password, this.debug);
			}
		} 
		catch (Exception e2) 
		{
			e2.printStackTrace();
			return;
		}
		// A null connection is logged and the poll ends without measures.
		if (conn == null) 
		{
			logToErrorFile("Error  :", entity, "Connection is null" + " targetHost:" + this.targetHost + " reportingName :" + reportingName + " Port :" + this.portNo + " SID :" + this.oraSid);
			System.out.println("Connection is null in OraOtherFileIOTest:" + this.targetHost);
			return;
		}
		try {

			// On failure the connection is closed here, because the finally block further down
			// covers only the query stage.
			stmt = conn.createStatement();
		} catch (Exception e1) {
			logToErrorFile("Error :", "OraOtherFileIOTest Failed to Create Statement"
					+ " targetHost:" + this.targetHost + " reportingName :" + reportingName
					+ " Port :" + this.portNo + " SID :" + this.oraSid, e1.toString());
			e1.printStackTrace();
			if (conn != null)
				closeConn(conn);
			return;
		}

		try {
			rs = stmt.executeQuery(qry);

			// A fresh list per row is needed, since currentHash holds a reference to each one;
			// reusing a single list would make every file type share the last row.
			while (rs.next()) 
			{
				measureValueList = new ArrayList();
				String dataFileName = rs.getString(1);
				largeReadReqs = rs.getDouble(2);
				smallReadReqs = rs.getDouble(3);
				largeReadTime = rs.getDouble(4);
				smallReadTime = rs.getDouble(5);
				largeWriteReqs = rs.getDouble(6);
				smallWriteReqs = rs.getDouble(7);
				largeWriteTime = rs.getDouble(8);
				smallWriteTime = rs.getDouble(9);
				smallSyncReadReqs = rs.getDouble(10);
				smallSyncReadLatency = rs.getDouble(11);
				total_io_seconds = rs.getDouble(12);
				
				measureValueList.add(new Double(largeReadReqs));
				measureValueList.add(new Double(smallReadReqs));

				measureValueList.add(new Double(largeReadTime));
				measureValueList.add(new Double(smallReadTime));

				measureValueList.add(new Double(largeWriteReqs));
				measureValueList.add(new Double(smallWriteReqs));

				measureValueList.add(new Double(largeWriteTime));
				measureValueList.add(new Double(smallWriteTime));

				measureValueList.add(new Double(smallSyncReadReqs));
				measureValueList.add(new Double(smallSyncReadLatency));
				measureValueList.add(new Double(total_io_seconds));
				
				// GROUP BY makes each filetype_name unique, so no key is overwritten.
				currentHash.put(dataFileName, measureValueList);
			}
			// Resources are released before the diff work; the finally block closes them again.
			closeRs(rs);
			closeStmt(stmt);
			closeConn(conn);
			if (currentHash != null && currentHash.size() > 0) {
				Enumeration currentHashKeys = currentHash.keys();
				while (currentHashKeys.hasMoreElements()) {
					String fileType = (String) currentHashKeys.nextElement();
					currentList = (ArrayList) currentHash.get(fileType);
					// On the first poll prevHash is empty and the else branch reports -5 for every
					// measure. Later, a file type missing from the baseline is skipped for this
					// poll.
					if (prevHash != null && prevHash.size() > 0) {
						prevList = (ArrayList) prevHash.get(fileType);
						if (prevList == null) // continue if list is null
							continue;

						// Values are boxed Doubles, turned back to numbers via toString;
						// getDoubleValue would yield 0.0 for anything unparsable.
						double largeReadReqsiostats1fil = getDoubleValue(currentList.get(0).toString());
						double smallReadReqsiostats1fil = getDoubleValue(currentList.get(1).toString());
						double largeReadTimeiostats1fil = getDoubleValue(currentList.get(2).toString());
						double smallReadTimeiostats1fil = getDoubleValue(currentList.get(3).toString());
						double largeWriteReqsiostats1fil = getDoubleValue(currentList.get(4).toString());
						double smallWriteReqsiostats1fil = getDoubleValue(currentList.get(5).toString());
						double largeWriteTimeiostats1fil = getDoubleValue(currentList.get(6).toString());
						double smallWriteTimeiostats1fil = getDoubleValue(currentList.get(7).toString());
						double smallSyncReadReqsiostats1fil = getDoubleValue(currentList.get(8).toString());
						double smallSyncReadLatencyiostats1fil = getDoubleValue(currentList.get(9).toString());
						double total_io_seconds1fil = getDoubleValue(currentList.get(10).toString());
						double largeReadReqsiostatsvfil = getDoubleValue(prevList.get(0).toString());
						double smallReadReqsiostatsvfil = getDoubleValue(prevList.get(1).toString());
						double largeReadTimeiostatsvfil = getDoubleValue(prevList.get(2).toString());
						double smallReadTimeiostatsvfil = getDoubleValue(prevList.get(3).toString());
						double largeWriteReqsiostatsvfil = getDoubleValue(prevList.get(4).toString());
						double smallWriteReqsiostatsvfil = getDoubleValue(prevList.get(5).toString());
						double largeWriteTimeiostatsvfil = getDoubleValue(prevList.get(6).toString());
						double smallWriteTimeiostatsvfil = getDoubleValue(prevList.get(7).toString());
						double smallSyncReadReqsiostatsvfil = getDoubleValue(prevList.get(8).toString());
						double smallSyncReadLatencyiostatsvfil = getDoubleValue(prevList.get(9).toString());
						double total_io_secondsvfil = getDoubleValue(prevList.get(10).toString());
						
						// Each counter becomes the rise since the last poll, or -5 when it fell.
						// For example, 120 now and 100 before give 20.
						double largeReadReqs1 = getDiffValue(largeReadReqsiostats1fil, largeReadReqsiostatsvfil);
						double smallReadReqs1 = getDiffValue(smallReadReqsiostats1fil, smallReadReqsiostatsvfil);
						double largeReadTime1 = getDiffValue(largeReadTimeiostats1fil, largeReadTimeiostatsvfil);
						double smallReadTime1 = getDiffValue(smallReadTimeiostats1fil, smallReadTimeiostatsvfil);

						double largeWriteReqs1 = getDiffValue(largeWriteReqsiostats1fil, largeWriteReqsiostatsvfil);
						double smallWriteReqs1 = getDiffValue(smallWriteReqsiostats1fil, smallWriteReqsiostatsvfil);
						double largeWriteTime1 = getDiffValue(largeWriteTimeiostats1fil, largeWriteTimeiostatsvfil);
						double smallWriteTime1 = getDiffValue(smallWriteTimeiostats1fil, smallWriteTimeiostatsvfil);

						double smallSyncReadReqs1 = getDiffValue(smallSyncReadReqsiostats1fil, smallSyncReadReqsiostatsvfil);
						double smallSyncReadLatency1 = getDiffValue(smallSyncReadLatencyiostats1fil, smallSyncReadLatencyiostatsvfil);
						double total_io_seconds2 = getDiffValue(total_io_seconds1fil, total_io_secondsvfil);
						
						// With 40 new sync reads and a total_io_seconds rise of 8, totalIOs is
						// 40/8 = 5. With no time rise it stays the raw count, and a -5 count stays
						// -5.
						double totalIOs = smallSyncReadReqs1;
						if (total_io_seconds2 > 0) {
							totalIOs = smallSyncReadReqs1 / total_io_seconds2;
						}
						if(totalIOs < 0)
							totalIOs = -5.0;
						
						// Only positive times are divided, so a -5 marker from getDiffValue passes
						// through unchanged.
						if (largeReadTime1 > 0)
							largeReadTime1 = largeReadTime1 / 1000;

						if (smallReadTime1 > 0)
							smallReadTime1 = smallReadTime1 / 1000;

						if (largeWriteTime1 > 0)
							largeWriteTime1 = largeWriteTime1 / 1000;
						if (smallWriteTime1 > 0)
							smallWriteTime1 = smallWriteTime1 / 1000;

						// The request count is turned into requests per unit of time, and the
						// time is divided by the request count saved before that. Example: 50
						// requests and 2000 of service time give 2000/1000 = 2, then 50/2 = 25,
						// then 2/50 = 0.04.
						double largeReadCount = largeReadReqs1;
						double smallReadCount = smallReadReqs1;
						if (largeReadReqs1 >= 0 && largeReadTime1 > 0) {
							largeReadReqs1 = largeReadReqs1 / largeReadTime1;
						}

						if (smallReadReqs1 >= 0 && smallReadTime1 > 0) {
							smallReadReqs1 = smallReadReqs1 / smallReadTime1;
						}

						if (largeReadTime1 >= 0 && largeReadReqs1 > 0) {
							largeReadTime1 = largeReadTime1 / largeReadCount;
						}
						if (smallReadTime1 >= 0 && smallReadReqs1 > 0) {
							smallReadTime1 = smallReadTime1 / smallReadCount;
						}

						double largeWriteCount = largeWriteReqs1;
						double smallWriteCount = smallWriteReqs1;
						if (largeWriteReqs1 >= 0 && largeWriteTime1 > 0) {
							largeWriteReqs1 = largeWriteReqs1 / largeWriteTime1;
						}
						if (smallWriteReqs1 >= 0 && smallWriteTime1 > 0) {
							smallWriteReqs1 = smallWriteReqs1 / smallWriteTime1;
						}

						// As for reads: the write time is divided by the saved write request count.
						if (largeWriteReqs1 > 0 && largeWriteTime1 >= 0) {
							largeWriteTime1 = largeWriteTime1 / largeWriteCount;
						}
						if (smallWriteReqs1 > 0 && smallWriteTime1 >= 0) {
							smallWriteTime1 = smallWriteTime1 / smallWriteCount;
						}
						
						// This order is the order of the six measures set by setMeasureCount(6):
						// large and small read time, large and small write time, totalIOs, then
						// the raw small sync read latency difference.
						ArrayList aList1 = new ArrayList();
						aList1.add(new Double(largeReadTime1));
						aList1.add(new Double(smallReadTime1));
						aList1.add(new Double(largeWriteTime1));
						aList1.add(new Double(smallWriteTime1));
						aList1.add(new Double(totalIOs));
						aList1.add(new Double(smallSyncReadLatency1));
						
						addNewMeasure(fileType, aList1);
					} else {
						// First poll: no previous values to diff against
						ArrayList aList1 = new ArrayList();
						aList1.add(new Double(-5.0));
						aList1.add(new Double(-5.0));
						aList1.add(new Double(-5.0));
						aList1.add(new Double(-5.0));
						aList1.add(new Double(-5.0));
						aList1.add(new Double(-5.0));
						addNewMeasure(fileType, aList1);
					}
				}
				// The clone becomes the next baseline. It is replaced only when this poll returned
				// rows, so an empty result keeps the older snapshot.
				prevHash = (Hashtable) currentHash.clone();
			}
		} catch (Exception e) {
			// Any failure while reading rows or computing measures is logged, and prevHash is not
			// replaced, since the clone is the last step of the try.
			e.printStackTrace();
			System.out.println("Exception Occured in OraOtherFileIOTest.computeMeasures():" + e.toString());
			logToErrorFile("Error  :", entity + " ComputeMeasures() exception while uploading" + " targetHost:" + this.targetHost + " reportingName :" + reportingName + " Port :" + this.portNo + " SID :" + this.oraSid, e.toString());
		} finally {
			// Resources already closed above are closed again here; on the exception path this is
			// the first close.
			if (rs != null)
				closeRs(rs);
			if (stmt != null)
				closeStmt(stmt);
			if (conn != null)
				closeConn(conn);
		}
	}

	/**
	 * Close failures are ignored silently. Setting rs to null changes only the local parameter,
	 * not the caller's variable.
	 */
	private void closeRs(ResultSet rs) {
		try {
			if (rs != null) {
				rs.close();
				rs = null;
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Unlike closeRs, failures here are printed, including Errors caught as Throwable, and never
	 * rethrown.
	 */
	private void closeStmt(Statement stmt) {
		try {
			if (stmt != null) {
				stmt.close();
				stmt = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same handling as closeStmt; the caller's reference is left as it was.
	 */
	private void closeConn(Connection conn) {
		try {
			if (conn != null) {
				conn.close();
				conn = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null, empty, "none" or unparsable input yield 0.0. Otherwise the value is trimmed and
	 * parsed, so " 3.5 " gives 3.5.
	 */
	private double getDoubleValue(String value)
	{
    	double retValue = 0.0;
    	if(value != null && value.length() != 0 && !value.equalsIgnoreCase("none"))
        {
    		try
    		{
    			value = value.trim();
    			retValue = Double.parseDouble(value);
    		}
    		catch(Exception e)
    		{
    			retValue = 0.0;
    		}
        }
    	return retValue;
    }

	// Increase since the previous poll, or -5 when the counter went down
	private double getDiffValue(double a1, double a2) {
		// For 90 now against 100 before, a1 < a2 skips the subtraction and -5 is returned; equal
		// values give 0.
		double retVal = -5;
		if (a1 >= a2) {
			retVal = a1 - a2;
			if (retVal < 0) {
				retVal = -5;
			}
		}
		return retVal;
	}


	/**
	 * Runs a single poll from command-line parameters. With no baseline, each file type returned
	 * reports -5 for all six measures.
	 */
	public static void main(String[] args) {
		OraOtherFileIOTest tester1 = new OraOtherFileIOTest(args);
		tester1.computeMeasures(new Hashtable());
	}

}
