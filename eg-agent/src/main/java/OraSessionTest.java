/*
 * Collects Oracle session counts for a monitoring test. The constructor reads and normalises the
 * connection parameters. Each computeMeasures call connects through ConnectionManager, reads
 * v$lock and v$session (and v$sql on newer versions), sorts each session into a per-status list,
 * and passes the list sizes to addNewMeasure. Version, container and Data Guard details are
 * fetched on early calls and kept in instance fields until a version is found. Each list entry is
 * a string of session fields joined by a static separator shared by all instances.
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
import java.util.Set;
import java.util.TreeSet;

public class OraSessionTest extends GenericTest {
	/**
	 * Used both as the SID for setSid and as the SERVICE_NAME in the SSL URL. Taken from the info
	 * parameter, falling back to oracle_sid, and set to empty when missing or NULL/none.
	 */
	public String oraSid;
	public String userName;
	public String userPasswd;
	private String queryStmt;
	private String oracleVersion = "-";
	public double numActive, numInactive, numTotal, numKilled, numCached,
			numSniped, numBlocked, 	numBackground;
	public Hashtable dataForDDTable = null;
	/**
	 * Maps a blocked session's sid to the sid blocking it. Rebuilt at the start of each
	 * computeMeasures and filled from v$lock; on the version 11 path it is also filled from
	 * v$session.blocking_session.
	 */
	public Hashtable blockerTable = null;

	private double defValue = -1.0;
	private boolean isOracle12c = false;
	private boolean isCDB = false;
	/**
	 * Defaults to 11, so until ConnectionManager reports a version, computeMeasures takes the
	 * version 11 query path.
	 */
	private int versionNum = 11;
	/**
	 * Throttles repeated INFO log lines and is shared by the missing-version and
	 * container-database messages.
	 */
	private int msgLogCounter = 0;

	private boolean isMultitenantDb = false;

	private boolean isDataguardEnabled = false;
	/**
	 * Stays true until a version list with at least three entries is read, so the Data Guard and
	 * version checks repeat on every call until then.
	 */
	private boolean isInitCheckNeeded = true;
	public boolean isOracleOnCloud = false;

	/**
	 * Per-status lists of session strings for one run, whose sizes become the measures. They are
	 * replaced at the start of each computeMeasures and by freeTest.
	 */
	ArrayList activeList = new ArrayList();
	ArrayList inactiveList = new ArrayList();
	ArrayList killedList = new ArrayList();
	ArrayList cachedList = new ArrayList();
	ArrayList snipedList = new ArrayList();
	ArrayList totalList = new ArrayList();
	ArrayList blockingList = new ArrayList();
	ArrayList backgroundList = new ArrayList();
	/**
	 * Static, so every instance shares one separator. An empty value means it has not yet been
	 * loaded from EgTesterInfo.
	 */
	private static String fieldSep = new String("");
	private static String syncLock = new String("x");

	private String isSSL = "";
	private String trustStorePath = "";
	private String trustStoreType = "";
	private String trustStorePassword = "";
	private boolean isSSLEnabled = false;
	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
	private Hashtable sslParametersHT = new Hashtable();

	/**
	 * Runs a single measurement from command-line arguments, passing an empty table.
	 */
	public static void main(String[] args) {
		new OraSessionTest(args).computeMeasures(new Hashtable());
	}

	/**
	 * Parameters that read NULL or none, in any case, become empty strings. Passwords that are
	 * present are decrypted with EgCrypt before use.
	 */
	public OraSessionTest(String[] args) {
		super(args);
		setMeasureCount(measureCount);
		userName = getValueForParam("user");
		userPasswd = getValueForParam("password");
		oraSid = getValueForParam("info");
		if (oraSid == null)
			oraSid = getValueForParam("oracle_sid");
		
		String isCloudHosted = getValueForParam("cloud_hosted");
		
		isSSL = getValueForParam("ssl");
		// ssl is enabled by true, yes, T or Y in any case; anything else, including a missing
		// value, disables it.
		if (isSSL != null
				&& (isSSL.equalsIgnoreCase("true")
						|| isSSL.equalsIgnoreCase("yes")
						|| isSSL.equalsIgnoreCase("T") || isSSL
							.equalsIgnoreCase("Y"))) {
			isSSLEnabled = true;
		} else {
			isSSLEnabled = false;
		}

		trustStorePath = getValueForParam("truststore_path");
		if (trustStorePath == null
				|| trustStorePath.equalsIgnoreCase("NULL")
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
		if (trustStorePassword == null
				|| trustStorePassword.equalsIgnoreCase("NULL")
				|| trustStorePassword.equalsIgnoreCase("none")) {
			trustStorePassword = "";
		} else {
			// Only a present, non-placeholder truststore password is decrypted. Placeholders stay
			// empty, so the truststore details check in computeMeasures fails for them.
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);
		}
		// handle empty credentials (username/password) and None values
		if (userName == null || userName.equalsIgnoreCase("NULL")
				|| userName.equalsIgnoreCase("none")) {
			userName = "";
		}
		if (userPasswd == null || userPasswd.equalsIgnoreCase("NULL")
				|| userPasswd.equalsIgnoreCase("none")) {
			userPasswd = "";
		} else {
			userPasswd = EgCrypt.decrypt(userPasswd);
		}
		if (oraSid == null || oraSid.equalsIgnoreCase("NULL")
				|| oraSid.equalsIgnoreCase("none")) {
			oraSid = "";
		}
		

		// Unlike ssl, the cloud flag is trimmed first and does not accept T; only true, yes or y
		// enable it.
		if(isCloudHosted !=null && (isCloudHosted.trim().equalsIgnoreCase("true") || isCloudHosted.trim().equalsIgnoreCase("yes") || isCloudHosted.trim().equalsIgnoreCase("y"))){
			isOracleOnCloud =true;
		}

		// setSid is skipped for cloud-hosted databases.
		if (!isOracleOnCloud) {
			setSid(oraSid);
		}
		
		if (numOutputFields > 2)
			queryStmt = "select  se.status, se.type, se.sid, se.serial#, se.username, se.osuser,se.machine, se.terminal, se.program, se.module, se.last_call_et,se.blocking_session, sq.sql_fulltext from  v$session se,v$sql sq where  se.sql_address = sq.address and se.sql_id = sq.sql_id  and  se.sql_child_number = sq.child_number and  se.sql_hash_value = sq.hash_value union all select  se.status, se.type, se.sid, se.serial#, se.username, se.osuser,se.machine, se.terminal, se.program, se.module, se.last_call_et,se.blocking_session, null sql_fulltext from  v$session se order  by 1,2";
		else
			queryStmt = "select distinct (status ||';;' || nvl(username,'-') || ';;' ||  nvl(osuser,'-') || ';;' || nvl(program,'-')) as data, count (*) from v$session where username is not null group by (status ||';;' || nvl(username,'-') || ';;' ||  nvl(osuser,'-') || ';;' || nvl(program,'-')) order by 2 desc";
		if (numOutputFields <= 2) {
			numOutputFields = 2;
		}
		// Double-checked load: the outer test avoids locking once the separator is set, and the
		// inner test stops two constructors that wait on the lock from both loading it.
		if (fieldSep.length() == 0) {
			synchronized (syncLock) {
				if (fieldSep.length() == 0) {
					fieldSep = new EgTesterInfo("agent").getDDSeparator1();
				}
			}
		}
		if (isPassive) {
			defValue = -5.0;
		}
		needAgentlessDD = true;
		System.out.println(entity + " measureCount :" + measureCount
				+ " targetHost :" + targetHost + " reportingName :"
				+ reportingName + " portNo :" + portNo);

	}

	/**
	 * Writes a debug line to standard output, stamped with the current time in dd/MM/yyyy
	 * HH:mm:ss.SSS form and tagged with the reporting name and test entity.
	 */
	public void printOut(String strMsg) {
		System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ]  : [ "
				+ reportingName  + " ] : [ " + entity
				+ " ] : [ DEBUG ] : >> " + strMsg);
	}

	/**
	 * Returns without adding a measure when Data Guard status is unavailable or shows a mounted
	 * standby, when the target is a container database, when no connection or statement is
	 * obtained, or when an exception occurs.
	 */
	public void computeMeasures(Hashtable measureTable) {
		if (isSSLEnabled) {
			printOut("SSL enabled");
			// The SSL parameter table is filled only when path, type and password are all
			// non-blank. Otherwise only a message is printed, and the SSL overloads below are
			// still chosen because isSSLEnabled stays true.
			if (trustStorePath.trim().length() > 0
					&& trustStoreType.trim().length() > 0
					&& trustStorePassword.trim().length() > 0) {
				String tlsVersion = "tcps";
				String newHost = targetHost;
				String newPort = portNo;
				String newSID = oraSid;
				// Builds a TCPS descriptor that connects by SERVICE_NAME using the configured SID.
				// For example, host db1, port 2484 and SID ORCL give
				// (PROTOCOL=tcps)(HOST=db1)(PORT=2484) with (SERVICE_NAME=ORCL).
				String url = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="
						+ tlsVersion
						+ ")(HOST="
						+ newHost
						+ ")(PORT="
						+ newPort + "))(CONNECT_DATA=(SERVICE_NAME=" + newSID + ")))";
				sslParametersHT.put("isSSLEnabled", "True");
				sslParametersHT.put("urlWithSSL", url);
				sslParametersHT.put("trustStorePath", trustStorePath);
				sslParametersHT.put("trustStoreType", trustStoreType);
				sslParametersHT.put("trustStorePassword", trustStorePassword);
				sslParametersHT.put("egReportName", reportingName);
				sslParametersHT.put("eGTestName", entity);
			} else {
				printOut("Please provide valid key store details");
			}

		} else
			printOut("SSL is not enabled");
		blockerTable = new Hashtable();

		activeList = new ArrayList();
		inactiveList = new ArrayList();
		killedList = new ArrayList();
		cachedList = new ArrayList();
		snipedList = new ArrayList();
		totalList = new ArrayList();
		blockingList = new ArrayList();
		backgroundList = new ArrayList();

		if (isInitCheckNeeded) {

			if (isSSLEnabled) {
				isDataguardEnabled = ConnectionManager
						.checkDataguardAvailability(entity, targetHost, portNo,
								oraSid, userName, userPasswd, debug,
								reportingName, sslParametersHT);
			} else {
				isDataguardEnabled = ConnectionManager
						.checkDataguardAvailability(entity, targetHost, portNo,
								oraSid, userName, userPasswd, debug,
								reportingName);
			}
			ArrayList versionList = new ArrayList();
			versionList = ConnectionManager.getOracleVersionDetail(reportingName
					+ ":" + oraSid);
			System.out.println(entity + " versionList :" + versionList
					+ " targetHost :" + targetHost + " reportingName :"
					+ reportingName + " portNo :" + portNo);

			// The version list is read by position. Index 0 is an Integer version, index 1 reads
			// true for a container database, and index 2, consulted only from version 12, reads
			// true for a multitenant database. Fewer than three entries count as not found.
			if (versionList != null && versionList.size() > 2) {
				versionNum = (Integer) versionList.get(0);
				if (((String) versionList.get(1)).equalsIgnoreCase("true"))
					isCDB = true;

				if (versionNum >= 12) {
					isOracle12c = true;
					if (((String) versionList.get(2)).equalsIgnoreCase("true"))
						isMultitenantDb = true;
				}
				isInitCheckNeeded = false;

			} else {
				// Logs on the first failure and then on every sixth. The counter goes 0 (log,
				// reset, becomes 1), then 1 through 5, and on the seventh call it reads 6, which
				// exceeds 5, so it logs again.
				if ((msgLogCounter > 5) || (msgLogCounter == 0)) {
					logToErrorFile("INFO ", entity
							+ " Couldn't able to find oracle version, versionList :"
							+ versionList, " targetHost:" + targetHost
							+ " reportingName :" + reportingName + " Port :"
							+ portNo + " SID :" + oraSid);
					msgLogCounter = 0;
				}
				msgLogCounter++;
			}

		}

		// Skipping execution on standby database where dataguard is enabled
		if (isDataguardEnabled) {
			Hashtable dgHash = new Hashtable();
			if (isSSLEnabled) {
				dgHash = ConnectionManager.getDataGuardStatus(entity,
						targetHost, portNo, oraSid, userName, userPasswd,
						debug, reportingName, sslParametersHT);
			} else {
				dgHash = ConnectionManager.getDataGuardStatus(entity,
						targetHost, portNo, oraSid, userName, userPasswd,
						debug, reportingName);
			}
			// Without a Data Guard status for this reporting name and SID, the run is skipped
			// entirely.
			if (dgHash == null || dgHash.size() == 0) {
				return;
			}
			ArrayList dgStatusList = (ArrayList) dgHash.get(reportingName + ":"
					+ oraSid);
			if (dgStatusList == null || dgStatusList.size() <= 0) {
				return;
			}
			// Indexes 2 and 3 of the status list hold the database role and open mode. Only a
			// non-primary database that is mounted is skipped, so a primary or an open standby is
			// still measured.
			String currentState = (String) dgStatusList.get(2);
			String openMode = (String) dgStatusList.get(3);
			if (!currentState.equalsIgnoreCase("PRIMARY")
					&& openMode.equalsIgnoreCase("MOUNTED")) {
				return;
			}

		}

		Connection oraServiceConn = null;
		Statement st = null;

		ResultSet rs = null;
		System.out.println(entity + " versionNum :" + versionNum
				+ " targetHost :" + targetHost + " reportingName :"
				+ reportingName + " portNo :" + portNo);
		try {
			// On a multitenant database at version 12 or later, the test refuses to run against
			// the container itself and otherwise connects through the service connection. All
			// other databases use getConnection.
			if (isOracle12c && isMultitenantDb) {
				// the test is not run against a container database
				if (isCDB) {
					// Same throttling pattern with a limit of 3: it logs on the first call and
					// then on every fourth, sharing msgLogCounter with the version message.
					if ((msgLogCounter > 3) || (msgLogCounter == 0)) {
						logToErrorFile("INFO", "OraSessionTest doesnot run for CDB : ",
								"targetHost:" + targetHost + " reportingName :"
										+ reportingName + " Port :" + portNo
										+ " SID :" + oraSid);
						msgLogCounter = 0;
					}
					msgLogCounter++;
					return;
				}
				queryStmt = "select  se.status, se.type, se.sid, se.serial#, se.username, se.osuser,se.machine, se.terminal, se.program, se.module, se.last_call_et,se.blocking_session, sq.sql_fulltext from  v$session se,v$sql sq where  se.con_id > 0 and sq.con_id > 0 and se.sql_address = sq.address and se.sql_id = sq.sql_id  and  se.sql_child_number = sq.child_number and  se.sql_hash_value = sq.hash_value union all select  se.status, se.type, se.sid, se.serial#, se.username, se.osuser,se.machine, se.terminal, se.program, se.module, se.last_call_et,se.blocking_session, null sql_fulltext from  v$session se order  by 1,2";
				if (isSSLEnabled) {
					oraServiceConn = ConnectionManager.getOraServiceConn(entity,
							targetHost, portNo, oraSid, userName, userPasswd,
							debug, sslParametersHT);
				} else {
					oraServiceConn = ConnectionManager.getOraServiceConn(
							entity, targetHost, portNo, oraSid, userName,
							userPasswd, debug);
				}
			} else {
				if (isSSLEnabled) {
					oraServiceConn = ConnectionManager.getConnection(entity,
							targetHost, portNo, oraSid, userName, userPasswd,
							debug, sslParametersHT);
				} else {
					oraServiceConn = ConnectionManager.getConnection(entity,
							targetHost, portNo, oraSid, userName, userPasswd,
							debug);
				}

			}

			if (oraServiceConn == null) {
				logToErrorFile("Error  :", entity,
						"Connection is null targetHost:" + targetHost
								+ " reportingName :" + reportingName
								+ " Port :" + portNo + " SID :" + oraSid);
				return;
			}

			// If no statement can be created, the connection is closed here and the run ends; the
			// finally block still runs on return.
			try {
				st = oraServiceConn.createStatement();
			} catch (Exception e) {
				logToErrorFile("Error :",
						"OraSessionTest Failed to Create Statement targetHost:"
								+ targetHost + "  reportingName :"
								+ reportingName + " Port :" + portNo
								+ " SID :" + oraSid, e.toString());
				e.printStackTrace();
				try {
					if (oraServiceConn != null)
						oraServiceConn.close();
					return;
				} catch (Exception e1) {
					return;
				}
			}
			try {
				// Self-joins v$lock on id1/id2 to pair each lock held in blocking mode (block = 1)
				// with a session requesting the same resource (request > 0). Column 1 is the
				// waiting sid and column 2 the holder. A failure here is only printed, so the run
				// continues with whatever blockerTable holds.
				String lockQuery = "SELECT /*+ORDERED */"
						+ "lock2.sid, lock1.sid AS blockers " + "FROM "
						+ "v$lock lock1 " + "INNER JOIN v$lock lock2 "
						+ "ON lock1.id1 = lock2.id1 " + " AND\tlock1.id2 = lock2.id2 "
						+ " WHERE lock1.block = 1 and lock2.request > 0";
				System.out.println(entity + " lockQuery :" + lockQuery
						+ " targetHost :" + targetHost + " reportingName :"
						+ reportingName + " Port :" + portNo + " SID :"
						+ oraSid);
				rs = st.executeQuery(lockQuery);
				while (rs.next()) {

					String blockedSid = rs.getString(1);
					String blockingSid = rs.getString(2);
					blockerTable.put(blockedSid, blockingSid);
				}

				System.out.println(entity + " blockerTable :" + blockerTable
						+ " targetHost :" + targetHost + " reportingName :"
						+ reportingName + " Port :" + portNo + " SID :"
						+ oraSid);
			} catch (Exception e) {
				System.out
						.println("Exception while getting blocked / blocking session");
			}

			// oracleVersion starts as - and is not changed in this class, so the choice rests on
			// versionNum alone; with the default of 11, the version 11 path is used.
			boolean isB11GVersion = false;
			if (oracleVersion != null && versionNum >= 11)
				isB11GVersion = true;
			// Oracle date arithmetic counts in days, so the queries below subtract minutes/(24*60)
			// from sysdate. A 300000 ms period gives 5, which reaches back five minutes.
			double measurePeriodInMins = measurePeriod / (60 * 1000); // converting
																		// period
																		// into
																		// minutes
			String sessionsQry = "";

			// Remembers each sid seen. In both query paths a later row with the same sid is
			// skipped, so the first row for a sid wins.
			Set hset = new TreeSet();

			double activeCount = 0.0;
			double inactiveCount = 0.0;
			double totalCount = 0.0;
			double numSniped = 0.0;
			double numCached = 0.0;
			double numKilled = 0.0;
			double numBlocking = 0.0;
			double numBackground = 0.0;
			if (isB11GVersion) {
				// Only sessions whose previous execution started within the period are read. SQL
				// text comes from a second query and is matched in memory by statement key.
				sessionsQry = "select status, type, sid, serial#, username, osuser,machine, terminal, program, module,last_call_et,blocking_session,sql_id,sql_child_number  from v$session where PREV_EXEC_START >= sysdate - ("
						+ measurePeriodInMins + "/(24* 60))";
				// Reads SQL text for statements loaded within the period. Sessions whose statement
				// was loaded earlier find no text and show -.
				String sqlQry = "select  sql_id,child_number ,sql_fulltext from v$sql where to_date(last_Load_Time, 'yyyy-mm-dd/hh24:mi:ss') >= sysdate - ("
						+ measurePeriodInMins
						+ "/(24* 60)) order by sql_id";
				System.out.println(entity + " selectQuery :" + sessionsQry
						+ " targetHost :" + targetHost + " reportingName :"
						+ reportingName + " Port :" + portNo + " SID :"
						+ oraSid);
				System.out.println(entity + " sqlTextQuery :" + sqlQry
						+ " targetHost :" + targetHost + " reportingName :"
						+ reportingName + " Port :" + portNo + " SID :"
						+ oraSid);

				String statusValue = "";
				String serialValue = "";
				String userName = "";
				String osUser = "";
				String terminal = "";
				String program = "";
				String module = "";
				String sessionLastCallET = "";
				String blockedBy = "";
				String sqlID = "";
				String childNumber = "";

				String info = "";
				String currTxtVal = "";

				Hashtable infoHash = new Hashtable();
				Hashtable infoBlockingHash = new Hashtable();

				rs = st.executeQuery(sessionsQry);

				while (rs.next()) {
					int blockedFlag = 0;

					// status, type, sid, serial#, username, osuser,machine,
					// terminal, program, module,last_call_et,blocking_session,
					// sql_id, sql_child_number
					String statusInfo = rs.getString(1);
					String typeInfo = rs.getString(2);
					String sidInfo = rs.getString(3);
					String serialInfo = rs.getString(4);
					String usernameInfo = rs.getString(5);
					String osUserName = rs.getString(6);
					String machineInfo = rs.getString(7);
					String terminalInfo = rs.getString(8);
					String programInfo = rs.getString(9);
					String moduleInfo = rs.getString(10);
					String lastCallET = rs.getString(11);
					String blockingSession = rs.getString(12);
					String sqlIDInfo = rs.getString(13);
					String childID = rs.getString(14);

					statusValue = getValue(statusInfo);
					serialValue = getValue(serialInfo);

					// checkSize turns null or blank values into - and caps lengths, so the capped
					// columns never carry null into the keys and comparisons below.
					userName = checkSize(usernameInfo, 32);
					osUser = checkSize(osUserName, 128);
					serialValue = checkSize(serialValue, 32);
					terminal = checkSize(terminalInfo, 128);
					program = checkSize(programInfo, 128);
					module = checkSize(moduleInfo, 128);
					sessionLastCallET = checkSize(lastCallET, 32);
					blockedBy = checkSize(blockingSession, 32);
					sqlID = checkSize(sqlIDInfo, 32);
					childNumber = checkSize(childID, 32);

					if (hset.contains(sidInfo))
						continue;
					hset.add(sidInfo);

					String blockValue = "";

					// For background sessions the first field is the type rather than the status;
					// the distribution loop below reads this first field to choose the list.
					if (typeInfo != null
							&& typeInfo.equalsIgnoreCase("BACKGROUND")) {
						info = typeInfo + fieldSep + sidInfo + fieldSep
								+ serialValue + fieldSep + userName
								+ fieldSep + osUser + fieldSep + machineInfo
								+ fieldSep + terminal + fieldSep + program
								+ fieldSep + module + fieldSep
								+ sessionLastCallET + fieldSep
								+ blockedBy;
					} else {
						info = statusValue + fieldSep + sidInfo + fieldSep
								+ serialValue + fieldSep + userName
								+ fieldSep + osUser + fieldSep + machineInfo
								+ fieldSep + terminal + fieldSep + program
								+ fieldSep + module + fieldSep
								+ sessionLastCallET + fieldSep
								+ blockedBy;
					}

					// Sessions are keyed by sql_id%child_number%sid, so sessions running the same
					// statement keep separate entries in infoHash, and each of them reaches the lists.
					currTxtVal = sqlID + "%" + childNumber;
					infoHash.put(currTxtVal + "%" + sidInfo, info);

					// Record sessions that are blocked by another session
					if (!blockedBy.equalsIgnoreCase("-")
							&& !sidInfo.equalsIgnoreCase("-")) {
						blockerTable.put(sidInfo, blockedBy);
						blockedFlag = 1;
					}

					if (blockedFlag == 1) {
						if (infoBlockingHash.containsKey(currTxtVal)) {
							ArrayList tempList = (ArrayList) infoBlockingHash
									.get(currTxtVal);
							tempList.add(info);
							infoBlockingHash.put(currTxtVal, tempList);
						} else {
							ArrayList currList = new ArrayList();
							currList.add(info);
							infoBlockingHash.put(currTxtVal, currList);
						}
					}
				}
				closeRs(rs);

				System.out.println(entity + " infoHash :" + infoHash
						+ " targetHost :" + targetHost + " reportingName :"
						+ reportingName + " Port :" + portNo + " SID :"
						+ oraSid);

				String sstSqlID = "";
				String sstChildNumber = "";
				String sstSqlTextInformation = "";
				Hashtable sqlTextDDHash = new Hashtable();

				rs = st.executeQuery(sqlQry);
				while (rs.next()) {
					sstSqlID = rs.getString(1);
					sstChildNumber = rs.getString(2);
					sstSqlTextInformation = rs.getString(3);

					sstSqlID = checkSize(sstSqlID, 32);
					sstChildNumber = checkSize(sstChildNumber, 32);
					sstSqlTextInformation = checkSize(sstSqlTextInformation,
							2048);

					// A later row with the same sql_id%child_number key replaces the earlier text.
					sqlTextDDHash.put(sstSqlID + "%" + sstChildNumber,
							sstSqlTextInformation);
				}

				closeRs(rs);

				System.out.println(entity + " sqlTextDDHash :" + sqlTextDDHash
						+ " targetHost :" + targetHost + " reportingName :"
						+ reportingName + " Port :" + portNo + " SID :"
						+ oraSid);

				String sqlTextValue = "-";
				String blockKey = "";
				Enumeration itr = infoHash.keys();
				while (itr.hasMoreElements()) {
					String infoKey = (String) itr.nextElement();
					String infoObject = (String) infoHash.get(infoKey);
					// Drops the sid suffix to get the statement key. For example, abc%0%12 becomes
					// abc%0, which matches the sqlTextDDHash keys; a key with no stored text gets
					// -.
					String key = infoKey.substring(0, infoKey.lastIndexOf("%"));
					String sqlTextObject = "-";
					if (sqlTextDDHash.get(key) != null)
						sqlTextObject = (String) sqlTextDDHash.get(key);

					String ddData = infoObject + fieldSep + sqlTextObject;
					// Splits off the first field (status, or BACKGROUND). The + 3 step expects a
					// three-character separator, so that sessionData starts at the sid.
					String sessionStatus = ddData.substring(0,
							ddData.indexOf(fieldSep));
					String sessionData = ddData.substring(
							ddData.indexOf(fieldSep) + 3, ddData.length());
					// A session whose status is outside these six goes into no list, so it is left
					// out of every count.
					if (sessionStatus.equalsIgnoreCase("BACKGROUND")) {
						backgroundList.add(sessionData);
					} else if (sessionStatus.equalsIgnoreCase("ACTIVE")) {
						activeList.add(sessionData);
					} else if (sessionStatus.equalsIgnoreCase("INACTIVE")) {
						inactiveList.add(sessionData);
					} else if (sessionStatus.equalsIgnoreCase("KILLED")) {
						killedList.add(sessionData);
					} else if (sessionStatus.equalsIgnoreCase("CACHED")) {
						cachedList.add(sessionData);
					} else if (sessionStatus.equalsIgnoreCase("SNIPED")) {
						snipedList.add(sessionData);
					}

					blockKey = "-";
					// Only the first blocked session recorded for a statement key reaches
					// blockingList. The key is removed on its first match, so other sessions
					// sharing that key add nothing.
					if (infoBlockingHash.containsKey(key)) {
						ArrayList tempList = (ArrayList) infoBlockingHash
								.remove(key);
						sqlTextValue = (String) tempList.get(0);
						if (sqlTextValue == null
								|| sqlTextValue.trim().length() == 0)
							sqlTextValue = "-";
						sqlTextObject = (String) sqlTextDDHash.get(key);
						if (sqlTextObject == null
								|| sqlTextObject.trim().length() == 0)
							sqlTextObject = "-";
						blockKey = sqlTextValue + fieldSep + sqlTextObject;

						if (!blockKey.equalsIgnoreCase("-")) {
							String currSID = blockKey.substring(0,
									blockKey.indexOf(fieldSep));
							// Keeps everything after the first field of the stored info: the
							// session fields followed by the SQL text, matching the shape of the
							// other list entries.
							String currDDKey = blockKey.substring(blockKey
									.indexOf(fieldSep) + 3, blockKey.length());
							blockingList.add(currDDKey);
						}
					}

				}

			}

			else {
				// Older versions read every session with no time filter. The left outer join keeps
				// sessions that have no matching v$sql row, with null text that checkSize turns
				// into -.
				sessionsQry = "select  se.status, se.type, se.sid, se.serial#, se.username, se.osuser,se.machine, se.terminal, se.program, se.module, se.last_call_et,se.blocking_session, sq.sql_fulltext from  v$session se left outer join v$sql sq on se.sql_id = sq.sql_id and se.sql_child_number = sq.child_number order by 1,2 ";

				System.out.println(entity + " selectQuery :" + sessionsQry
						+ " targetHost :" + targetHost + " reportingName :"
						+ reportingName + " Port :" + portNo + " SID :"
						+ oraSid);

				String currStatus = "";
				String sidValue = "";
				String machine = "";
				String serial = "";
				String input_type = "";
				String notSet = "";
				String sessionData = "";
				String user = "";
				String os_user = "";
				String terminal = "";
				String program = "";
				String module = "";
				String last_call_et = "";
				String remarks = "";
				String sqlText = "";
				String blockingSession = "";

				rs = st.executeQuery(sessionsQry);

				while (rs.next()) {
					int blockedFlag = 0;

					// status, type, sid, serial#, username, osuser,machine,
					// terminal, program, module,last_call_et,blocking_session,
					// sql_fulltext
					currStatus = rs.getString(1);
					input_type = rs.getString(2);
					sidValue = rs.getString(3);
					serial = rs.getString(4);
					user = rs.getString(5);
					os_user = rs.getString(6);
					machine = rs.getString(7);
					terminal = rs.getString(8);
					program = rs.getString(9);
					module = rs.getString(10);
					last_call_et = rs.getString(11);
					blockingSession = rs.getString(12);
					sqlText = rs.getString(13);

					if (hset.contains(sidValue))
						continue;
					hset.add(sidValue);

					currStatus = getValue(currStatus);
					serial = getValue(serial);
					user = checkSize(user, 32);
					os_user = checkSize(os_user, 128);
					serial = checkSize(serial, 32);
					terminal = checkSize(terminal, 128);
					program = checkSize(program, 128);
					module = checkSize(module, 128);
					last_call_et = checkSize(last_call_et, 32);
					blockingSession = checkSize(blockingSession, 32);
					sqlText = checkSize(sqlText, 2048);

					String blockerSession = "-";
					// On this path, blocked sessions come only from the v$lock results gathered
					// above.
					if (blockerTable.containsKey(sidValue)) {
						blockerSession = (String) blockerTable.get(sidValue);
						blockedFlag = 1;
					}

					sessionData = "";
					if (input_type != null
							&& input_type.equalsIgnoreCase("BACKGROUND")) {
						sessionData = sidValue + fieldSep + serial + fieldSep
								+ user + fieldSep + os_user + fieldSep
								+ machine + fieldSep + terminal + fieldSep
								+ program + fieldSep + module + fieldSep
								+ last_call_et + fieldSep + blockingSession
								+ fieldSep + sqlText;
					} else {
						sessionData = sidValue + fieldSep + serial + fieldSep
								+ user + fieldSep + os_user + fieldSep
								+ machine + fieldSep + terminal + fieldSep
								+ program + fieldSep + module + fieldSep
								+ last_call_et + fieldSep + blockingSession
								+ fieldSep + sqlText;
					}

					// Background sessions go to backgroundList whatever their status. Each blocked
					// session is also added to blockingList with the same string.
					if (input_type.equalsIgnoreCase("BACKGROUND")) {
						backgroundList.add(sessionData);
					} else if (currStatus.equalsIgnoreCase("ACTIVE")) {
						activeList.add(sessionData);
					} else if (currStatus.equalsIgnoreCase("INACTIVE")) {
						inactiveList.add(sessionData);
					} else if (currStatus.equalsIgnoreCase("KILLED")) {
						killedList.add(sessionData);
					} else if (currStatus.equalsIgnoreCase("CACHED")) {
						cachedList.add(sessionData);
					} else if (currStatus.equalsIgnoreCase("SNIPED")) {
						snipedList.add(sessionData);
					}

					if (blockedFlag == 1) {
						blockingList.add(sessionData);
					}
				}
			}
			System.out.println(entity + " backgroundList :" + backgroundList
					+ " targetHost :" + targetHost + " reportingName :"
					+ reportingName + " Port :" + portNo + " SID :" + oraSid);
			System.out.println(entity + " activeList :" + activeList
					+ " targetHost :" + targetHost + " reportingName :"
					+ reportingName + " Port :" + portNo + " SID :" + oraSid);
			System.out.println(entity + " inactiveList :" + inactiveList
					+ " targetHost :" + targetHost + " reportingName :"
					+ reportingName + " Port :" + portNo + " SID :" + oraSid);
			System.out.println(entity + " killedList :" + killedList
					+ " targetHost :" + targetHost + " reportingName :"
					+ reportingName + " Port :" + portNo + " SID :" + oraSid);
			System.out.println(entity + " cachedList :" + cachedList
					+ " targetHost :" + targetHost + " reportingName :"
					+ reportingName + " Port :" + portNo + " SID :" + oraSid);
			System.out.println(entity + " snipedList :" + snipedList
					+ " targetHost :" + targetHost + " reportingName :"
					+ reportingName + " Port :" + portNo + " SID :" + oraSid);
			System.out.println(entity + " blockingList :" + blockingList
					+ " targetHost :" + targetHost + " reportingName :"
					+ reportingName + " Port :" + portNo + " SID :" + oraSid);

			activeCount = (double) activeList.size();
			numBackground = (double) backgroundList.size();
			inactiveCount = (double) inactiveList.size();
			numKilled = (double) killedList.size();
			numCached = (double) cachedList.size();
			numSniped = (double) snipedList.size();
			numBlocking = (double) blockingList.size();

			// Blocked sessions are also counted under their own status, so the total leaves them
			// out.
			totalCount = activeCount + numBackground + inactiveCount
					+ numKilled + numCached + numSniped;

			// Measure order is total, active, then, only when measureCount exceeds 2, background,
			// inactive, killed, cached, sniped and blocking. For example, 3 active, 10 inactive
			// and 20 background give a total of 33.
			ArrayList listobj = new ArrayList();
			listobj.add(new Double(totalCount));
			listobj.add(new Double(activeCount));
			if (measureCount > 2) {
				listobj.add(new Double(numBackground));
				listobj.add(new Double(inactiveCount));
				listobj.add(new Double(numKilled));
				listobj.add(new Double(numCached));
				listobj.add(new Double(numSniped));
				listobj.add(new Double(numBlocking));
			}

			System.out.println(entity + " measureList :" + listobj
					+ " targetHost :" + targetHost + " reportingName :"
					+ reportingName + " Port :" + portNo + " SID :" + oraSid);

			addNewMeasure(listobj);
		}
		catch (Exception e) {
			// Any failure after connecting leaves this run with no measures.
			System.out
					.println("Exception Occured in computeMeasure of OraSessionTest");
			logToErrorFile("Error  :", entity
					+ " ComputeMeasures() exception while uploading targetHost:"
					+ targetHost + " reportingName :" + reportingName
					+ " Port :" + portNo + " SID :" + oraSid, e.toString());
			e.printStackTrace();
			return;
		} finally {
			// Runs on every exit from the try, including the early returns, so the result set,
			// statement and connection are closed even when no measure is added.
			closeRs(rs);
			closeStmt(st);
			closeConn(oraServiceConn);
		}
	}

	/**
	 * Null or blank input becomes -. Longer strings keep allowedSize - 4 characters plus .., so a
	 * 40-character value with a limit of 32 becomes 28 characters plus .., 30 in all. Values
	 * within the limit are returned untrimmed.
	 */
	private String checkSize(String currStr, int allowedSize) {
		if (currStr == null || currStr.trim().length() <= 0) {
			currStr = "-";
		} else {
			if (currStr.length() > allowedSize) {
				currStr = currStr.substring(0, allowedSize - 4) + "..";
			}
		}

		return currStr;
	}

	/**
	 * Returns - for null or blank input and otherwise the trimmed value; unlike checkSize, it
	 * applies no length limit.
	 */
	public String getValue(String value) {
		String retValue = "-";
		if (value == null || value.trim().length() == 0) {
			value = "-";
			retValue = value;
		} else {
			value = value.trim();
			retValue = value;
		}
		return retValue;
	}

	/**
	 * Close failures are ignored silently here, while closeStmt and closeConn print them.
	 */
	private void closeRs(ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
				rs = null;
			} catch (Exception e) {

			}
		}
	}

	private void closeStmt(Statement st) {
		if (st != null) {
			try {
				st.close();
				st = null;
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	private void closeConn(Connection conn) {
		if (conn != null) {
			try {
				conn.close();
				conn = null;
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * Replaces every session list with a fresh empty one. blockerTable and the cached version and
	 * Data Guard flags are kept.
	 */
	public void freeTest() {

		activeList = new ArrayList();
		inactiveList = new ArrayList();
		killedList = new ArrayList();
		cachedList = new ArrayList();
		snipedList = new ArrayList();
		totalList = new ArrayList();
		blockingList = new ArrayList();
		backgroundList = new ArrayList();

	}

}
