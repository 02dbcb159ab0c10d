/*
 * Collects, for each wait event, how long sessions waited on objects in an Oracle database outside
 * the SYS, SYSTEM and SYSMAN schemas, reading active session history since the previous run. The
 * constructor normalizes connection and SSL parameters and decrypts passwords. Each
 * computeMeasures call checks the version once, skips when a mounted standby or a container
 * database is detected, and queries the time window since the last call. The first call only
 * records a timestamp, so measures appear from the second call on. Rows are grouped by event name
 * into average-wait and count measures, and per-row detail strings are kept in DDhash.
 */
import com.eg.EgCrypt;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class contains the object wait event measures for an Oracle DB, collected per wait event from the active
 *
 * session history.
 *
 * @see GenericTest GenericTest
 */

public class OraObjWaitEventTest extends GenericTest {


	public String username = "";
	public String password = "";
	public String oraSid = "";
	/**
	 * Whole minutes between the two latest runs; it sets the width of the query window.
	 */
	public long duration = -1;
	/**
	 * UTC time of the last run in milliseconds; zero or less means the next call only records the
	 * time and returns.
	 */
	private long prev_time = -1;
	public com.eg.EgDateInfo dateInfo = new com.eg.EgDateInfo();
	/**
	 * Maps event name to a list of "#"-joined detail strings; freeTest empties it and each
	 * successful run rebuilds it.
	 */
	public Hashtable DDhash;

	/**
	 * Each event reports two values, the average wait time and the number of sampled rows.
	 */
	private static final int i_measureCount = 2;

	private boolean isOracle12c = false;
	private boolean isCDB = false;
	/**
	 * Throttles repeated INFO log lines; the version-lookup message and the CDB message share this
	 * counter.
	 */
	private int msgLogCounter = 0;

	private boolean isMultitenantDb = false;
	private boolean isDataguardEnabled = false;
	/**
	 * Stays true until version details are found, so the Data Guard and version lookups repeat on
	 * every call until then.
	 */
	private boolean isInitCheckNeeded = true;

	private String isSSL = "";
	private String trustStorePath = "";
	private String trustStoreType = "";
	private String trustStorePassword = "";
	private boolean isSSLEnabled = false;
	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
	/**
	 * Filled in computeMeasures and passed to the ConnectionManager overloads that take SSL
	 * settings.
	 */
	private Hashtable sslParametersHT = new Hashtable();


	public void freeTest() {
		DDhash = new Hashtable();
	}


	/**
	 * Constructor
	 *
	 * @param argv
	 *            arguments passed to class
	 */

	public OraObjWaitEventTest(String argv[]) {

		super(argv);
		setMeasureCount(i_measureCount);
		username = getValueForParam("username");
		if (username == null) {
			username = getValueForParam("user");
		}
		password = getValueForParam("password");
		oraSid = getValueForParam("info");
		isSSL = getValueForParam("ssl");

		// Only "true", "yes", "T" or "Y", in any case, enable SSL; null or any other value leaves
		// it off.
		if (isSSL == null || !(isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y"))) {
			isSSLEnabled = false;
		} else {
			isSSLEnabled = true;
		}
		trustStorePath = getValueForParam("truststore_path");
		// The literal words "NULL" and "none" are treated like a missing value and become empty.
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
		} else {
			// Decryption runs only for a real value, so an absent password stays empty.
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);
		}

		if (username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none")) {
			username = "";
		}
		if (password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none")) {
			password = "";
		} else {
			// As with the truststore password, only a supplied value is decrypted.
			password = EgCrypt.decrypt(password);
		}



		if (oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")) {
			oraSid = "";
		}
		// Passes the normalized SID to the inherited setter.
		setSid(oraSid);


		isNewDynamicInfoTest = true;
	}

	public void printOut(String msg) {
		// Writes to standard output on every call, whether or not debug is set.
		System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ]  : [ " + reportingName + " ] : [ " + entity
		+ " ] : [ DEBUG ] : >> " + msg );

	}

	/**
	 * This method computes the real time measurments
	 *
	 * @param measureTable
	 *            previous measures (not used)
	 */

	public void computeMeasures(Hashtable measureTable) {


		if (isSSLEnabled) {
			printOut("SSL enabled");
			// The SSL map is filled only when all three truststore values are non-blank; otherwise
			// it keeps its earlier contents, while the SSL overloads below are still chosen.
			if (trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0) {
				String protocol = "tcps";
				// For example, host db1, port 2484 and SID ORCL give
				// ...(PROTOCOL=tcps)(HOST=db1)(PORT=2484))(CONNECT_DATA=(SERVICE_NAME=ORCL))).
				String urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" + protocol + ")(HOST=" + this.targetHost + ")(PORT=" + this.portNo + "))" + "(CONNECT_DATA=(SERVICE_NAME=" + this.oraSid + ")))";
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


		if (isInitCheckNeeded) {

			if (this.isSSLEnabled == true) {
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, username, password, debug, reportingName,sslParametersHT);
			} else {
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, username, password, debug, reportingName);
			}
			ArrayList versionList = new ArrayList();
			String dbKey = reportingName + ":" + oraSid;
			versionList = ConnectionManager.getOracleVersionDetail(dbKey);
			// Index 0 holds the Integer version, index 1 the CDB flag and index 2 the multitenant
			// flag; a size above 2 guarantees that index 2 exists.
			if (versionList != null && versionList.size() > 2) {
				int oraVersion = (Integer)versionList.get(0);
				String isCDbString = (String)versionList.get(1);
				if (isCDbString.equalsIgnoreCase("true")) {
					isCDB = true;
				}
				// The multitenant flag is read only for version 12 or later.
				if (oraVersion >= 12) {
					isOracle12c = true;
					String isMultitenantDbString = (String)versionList.get(2);
					if (isMultitenantDbString.equalsIgnoreCase("true")) {
						isMultitenantDb = true;
					}
				}
				isInitCheckNeeded = false;
			} else {

				// Traced: the counter starts at 0, so the first failure logs and the counter
				// becomes 1. It then climbs to 6 without logging, the next failure logs again, and
				// the cycle repeats, giving one line per six failures.
				if (msgLogCounter > 5 || msgLogCounter == 0) {

					String errMsg = entity+" Couldn't able to find oracle version, versionList :"+versionList;
					String extraMsg=" targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+this.portNo+" SID :"+this.oraSid;
					logToErrorFile("INFO ", errMsg, extraMsg);	
					msgLogCounter = 0;
				}
				msgLogCounter++;

			}
		}

		if (isDataguardEnabled) {

			Hashtable resultHt = new Hashtable();
			if (this.isSSLEnabled == true) {
				resultHt = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, username, password, debug, reportingName,sslParametersHT);				
			}else {
				resultHt = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, username, password, debug, reportingName);
			}
			// Without Data Guard status the run ends before prev_time is touched, so the next
			// window covers this gap as well.
			if (resultHt == null || resultHt.size() == 0) {
				return;
			}
			String key = reportingName + ":" + oraSid;
			ArrayList cache_entry = (ArrayList) resultHt.get(key);
			if (cache_entry != null && cache_entry.size() > 0) {
				String databaseRole = (String) (cache_entry.get(2));
				String openMode = (String) (cache_entry.get(3));
				// A non-primary database that is only mounted returns without collecting anything.
				if (!databaseRole.equalsIgnoreCase("PRIMARY") && openMode.equalsIgnoreCase("MOUNTED")) {
					return;
				}
			} else {
				return;
			}
		}

		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;

		// Get total time used to use in query and convert it to minut
		if (prev_time <= 0) {
			prev_time = dateInfo.egetUTCDate();
			return;
		} else {

			// get current time , to calculate duration time = ((current -
			// previous Test Time)/60000) min
			long curr_time = -1;
			curr_time = dateInfo.egetUTCDate();
			// A negative clock value clears prev_time, so the next call only reseeds.
			if (curr_time < 0) {
				prev_time = -1;
				return;
			} // end of if ()

			// Integer division truncates. For example, 150000 ms gives 2 minutes, and any gap
			// under 60000 ms gives 0, which makes the window sysdate - 0/1440 to sysdate.
			duration = (curr_time - prev_time) / 60000;
			prev_time = curr_time;

		}

		// compose the query
		String sqlStmtString = "select to_char(ash.sample_time,'dd-mon-yyyy hh24:mi:ss')  SAMPLE_TIME,"
		+ "o.object_name  OBJECT_NAME, o.object_type OBJECT_TYPE,"
		+ "o.owner OWNER, nvl(ash.event,'0') EVENT_NAME,"
		+ " (sum(ash.time_waited)/(1000*1000)) TOTAL_WAIT_TIME"
		+ " from v$active_session_history ash, dba_objects o"
		+ " where ash.sample_time between sysdate - "  + duration + "/1440 and sysdate"
		+ " and ash.current_obj# = o.object_id"
		+ " and ash.event > '0' and ash.time_waited > '0' and owner not in "
		+ "('SYS','SYSTEM','SYSMAN') group by o.object_name, o.object_type, ash.event,ash.sample_time,o.owner "
		+ "order by 5 ";

		// The query sums time_waited, divided by one million, per object, owner, event and sample
		// time over the last duration/1440 days, which is duration minutes. It keeps only rows
		// with an event and a positive wait, and orders them by column 5, the event name.
		try {

			if (isMultitenantDb) {
				// Container databases are skipped. Their log line is throttled like the version
				// message but every four calls, using the same counter.
				if(isCDB){
					if (msgLogCounter > 3 || msgLogCounter == 0) {

						String errMsg = "OraObjWaitEventTest doesnot run for CDB : ";
						String extraMsg="targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+this.portNo+" SID :"+this.oraSid;
						logToErrorFile("INFO", errMsg,extraMsg );

						msgLogCounter = 0;
					}
					msgLogCounter++;
					return;

				}else{
					if (this.isSSLEnabled == true) {
					// Multitenant non-CDB targets use the service-name connection, while other
					// targets use getConnection.
					con = ConnectionManager.getOraServiceConn(entity, targetHost, portNo, oraSid,username, password, debug,sslParametersHT);	
					}else {
					con = ConnectionManager.getOraServiceConn(entity, targetHost, portNo,oraSid, username, password, debug);
					}
				}
			} else {

				if (this.isSSLEnabled == true) {
					con = ConnectionManager.getConnection(entity, targetHost, portNo,oraSid, username, password, debug,sslParametersHT);
				}else {
					con = ConnectionManager.getConnection(entity, targetHost, portNo,oraSid, username, password, debug);
				}
			}

			// A null connection logs and returns, and the finally block then finds nothing to
			// close.
			if (con == null) {

				String errMsg1 =  entity;
				String extraMsg1="Connection is null"+" targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+this.portNo+" SID :"+this.oraSid;
				logToErrorFile("Error  :", errMsg1,extraMsg1 );

				return;
			}

			try {
				stmt = con.createStatement();

			} catch (Exception e) {
				String errMsg1 = "OraObjWaitEventTest Failed to Create Statement targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+this.portNo+" SID :"+this.oraSid;
				logToErrorFile("Error :", errMsg1,e.toString() );
				e.printStackTrace();
				// The connection is closed here before returning, and the finally block closes it
				// again.
				try{
					if(con!=null){
						con.close();
					}
				}catch(Exception closingException) {}
				return;
			}

			rs = stmt.executeQuery(sqlStmtString);

			String sample_time = "";
			String obj_name = "";
			String obj_type = "";
			String obj_owner = "";
			String event_name = "";
			double total_wait_time = 0.0;

			Hashtable objHt = new Hashtable();

			ArrayList objAList = new ArrayList();

			while (rs.next()) {

				ArrayList objInfo = new ArrayList();

				sample_time = rs.getString("SAMPLE_TIME");
				obj_name = rs.getString("OBJECT_NAME");

				obj_type = rs.getString("OBJECT_TYPE");
				obj_owner = rs.getString("OWNER");
				event_name = rs.getString("EVENT_NAME");
				total_wait_time = rs.getDouble("TOTAL_WAIT_TIME");

				objInfo.add(sample_time);
				objInfo.add(obj_name);
				objInfo.add(obj_type);
				objInfo.add(obj_owner);
				objInfo.add(event_name);
				objInfo.add(new Double(total_wait_time));

				// Rows are grouped by event name, and the first row for an event creates its list.
				if (!(objHt.containsKey(event_name))) {

					objAList = new ArrayList();
					objAList.add(objInfo);

					objHt.put(event_name, objAList);

				} else {

					objAList = (ArrayList) (objHt.get(event_name));
					objAList.add(objInfo);

					objHt.put(event_name, objAList);

				}

			} // end of while ()

			// Resources are released as soon as the rows are read, and the finally block repeats
			// the close.
			try {
                if (rs != null) rs.close();
                if (stmt != null) stmt.close();
                if (con != null) con.close();
            } catch (Exception closingException) {
            }

            // DDhash is reset only here, so a run that returns earlier leaves the previous details
            // in place.
            DDhash = new Hashtable();

			Enumeration enu = objHt.keys();
			String egObjKey = "";
			Hashtable totalHt = new Hashtable();

			while (enu.hasMoreElements()) {
				egObjKey = (String) (enu.nextElement());

				objAList = new ArrayList();
				objAList = (ArrayList) (objHt.get(egObjKey));

				int obj_count = objAList.size();

				// An event with no rows reports -5.0 for both values.
				if (objAList == null || obj_count <= 0) {

					ArrayList errAList = new ArrayList();
					errAList.add(new Double(-5.0));
					errAList.add(new Double(-5.0));

					addNewMeasure(egObjKey, errAList);

					continue;
				}

				ArrayList retAL = new ArrayList();
				ArrayList strAL = new ArrayList();
				String str = "";
				double totalWaitTime = 0.0;
				double totalCount = 0.0;

				for (int ii = 0; ii < obj_count; ii++) {
					// The count is the number of result rows for the event, one per object, owner
					// and sample-time group.
					totalCount = totalCount + 1;

					retAL = new ArrayList();
					retAL = (ArrayList) (objAList.get(ii));

					String sampleTime = (String) (retAL.get(0));
					String objName = (String) (retAL.get(1));
					String objType = (String) (retAL.get(2));
					String objOwner = (String) (retAL.get(3));
					String eventName = (String) (retAL.get(4));
					double eventTime = ((Double) (retAL.get(5))).doubleValue();

					totalWaitTime = totalWaitTime + eventTime;

					// Fields appear in query order, for example
					// sampleTime#EMP#TABLE#HR#eventName#0.25.
					str = sampleTime + "#" + objName + "#" + objType + "#"
					+ objOwner + "#" + eventName + "#" + eventTime;

					strAL.add(str);

				} // end of for ()-int ii

				ArrayList totalAL = new ArrayList();
				totalAL.add(new Double(totalWaitTime));
				totalAL.add(new Double(totalCount));

				totalHt.put(egObjKey, totalAL);

				DDhash.put(egObjKey, strAL);

			} // end of while ()- for Enumeration

			Enumeration enuTotal = totalHt.keys();
			String totalObjKey = "";
			ArrayList totalObjAList = new ArrayList();

			while (enuTotal.hasMoreElements()) {

				totalObjKey = (String) (enuTotal.nextElement());

				totalObjAList = new ArrayList();

				totalObjAList = (ArrayList) (totalHt.get(totalObjKey));

				double totalWaitTime = ((Double) (totalObjAList.get(0))).doubleValue();
				double totalCount = ((Double) totalObjAList.get(1)).doubleValue();

				double avgWaitTime = -5.0;

				// Each event holds at least one row, so the count is positive. For example, a
				// total wait of 1.5 seconds over 3 rows gives an average of 0.5 with a count of 3.
				if (totalCount > 0) {

					avgWaitTime = totalWaitTime / totalCount;
				}

				ArrayList retAList = new ArrayList();

				retAList.add(new Double(avgWaitTime));
				retAList.add(new Double(totalCount));

				// One measure per event name, holding the average first and the count second.
				addNewMeasure(totalObjKey, retAList);

			} // end of while ()

		} catch (Exception e) {


				// Any failure while querying or building measures is logged, and errorMsg is set
				// for the target host.
				String errMsg = entity+" ComputeMeasures() exception while uploading targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+this.portNo+" SID :"+this.oraSid;
				logToErrorFile("Error  :", errMsg,e.toString() );

			e.printStackTrace();
			errorMsg = new String("Exception while executing "
			+ " OraObjWaitEventTest for target: " + targetHost);

		} finally {

            try {
                // This runs on every exit from the try block, including the early returns and the
                // exception path.
                if (rs != null) rs.close();
                if (stmt != null) stmt.close();
                if (con != null) con.close();
            } catch (Exception e) {
                System.out.println("Exception Occured in [" + getClass().getName() + "].computeMeasures() in finally block :" + e.toString());
            }
        }

	} //end of computeMeasures()

	/**
	 * This method is being used to invoke Class functionalities from outside in
	 * general.
	 *
	 * @param argv
	 *            arguments passed while execution of the test.
	 */

	public static void main(String argv[]) {


		// Builds the test from command-line arguments and runs a single collection; since the
		// first call only records the start time, this run reports no measures.
		OraObjWaitEventTest objW = new OraObjWaitEventTest(argv);

		objW.computeMeasures(new Hashtable());

	}

}
