/*
 * Counts Oracle sessions for each database user, split by session status, and reports each user's
 * counts plus a "Summary" row through addNewMeasure. The constructor reads and normalises the
 * connection parameters, the exclude list and the SSL trust store values, then picks the session
 * query by numOutputFields. computeMeasures runs a version and Data Guard check until it succeeds,
 * skips container databases and mounted standbys, connects through ConnectionManager, runs the
 * query and fills the per-status detail tables keyed by SID plus user. freeTest swaps those detail
 * tables for empty ones.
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
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

public class OraConnectionsTest extends GenericTest {
	private String user = new String("");
	private String passwd = new String("");
	private String oraSid = new String("");
	private String query = new String("");
	/**
	 * Starts as "none" but the constructor overwrites it with the "exclude_user" parameter,
	 * turning a missing, "NULL" or "none" value into "".
	 */
	private String excludeUser = "none";
	/**
	 * Lower-cased user names to skip, rebuilt by setExcludeUser on every computeMeasures call and
	 * matched against lower-cased session user names.
	 */
	private ArrayList al_excludeUsers = new ArrayList();
	/**
	 * Static, so every instance shares one separator; it is fetched once by the first constructor
	 * that finds it empty.
	 */
	private static String fieldSep = new String("");
	/**
	 * Lock object that guards the one-time load of fieldSep.
	 */
	private static String sync0 = new String("x");
	/**
	 * Key into the detail tables: "SID+USER" normally, just the user name when the database is
	 * cloud hosted.
	 */
	String sidWithUserName = "";
	private String oracleVersion = "-";

	/**
	 * Each detail table maps a SID+user key to that user's session lines with the leading status
	 * field stripped off.
	 */
	public Hashtable activeDDHash = new Hashtable();
	public Hashtable inactiveDDHash = new Hashtable();

	public Hashtable killedDDHash = new Hashtable();
	public Hashtable cachedDDHash = new Hashtable();
	public Hashtable snipedDDHash = new Hashtable();
	public Hashtable blockedDDHash = new Hashtable();
	public Hashtable backgroundDDHash = new Hashtable();
	/**
	 * Maps a blocked session's SID to the SID blocking it; replaced with a new table on every
	 * computeMeasures call.
	 */
	public Hashtable blockerTable = null;

	private boolean isOracle12c = false;
	private boolean isCDB = false;
	/**
	 * Stays 8 until the version list is read; the value 9 switches to its own session query and a
	 * v$lock blocker lookup.
	 */
	private int versionNum = 8;
	/**
	 * Throttles repeated log messages: a message is written when the counter is 0 or past a limit,
	 * and the counter is then reset. With the limit of 5 the first failing call logs, calls two to
	 * six stay quiet and the seventh logs again.
	 */
	private int msgLogCounter = 0;

	private boolean isMultitenantDb = false;
	private boolean isDataguardEnabled = false;
	/**
	 * Stays true until a usable version list is read, so the Data Guard and version checks repeat
	 * on each call until then.
	 */
	private boolean isInitCheckNeeded = true;
	public boolean isOracleOnCloud = false;

	private String isSSL = "";
	private String trustStorePath = "";
	private String trustStoreType = "";
	private String trustStorePassword = "";
	private boolean isSSLEnabled = false;
	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);

	/**
	 * Passed to the SSL overloads of ConnectionManager; it is filled only when SSL is on and all
	 * three trust store values are non-blank.
	 */
	private Hashtable sslParametersHT = new Hashtable();

	/**
	 * Every parameter that is missing or set to "NULL" or "none" (any case) becomes "", and the
	 * password and trust store password are run through EgCrypt.decrypt only when a real value is
	 * present.
	 */
	public OraConnectionsTest(String[] inputArg) {
		super(inputArg);
		isDynamicInfoTest = true;

		user = getValueForParam("user");
		passwd = getValueForParam("password");
		oraSid = getValueForParam("info");
		excludeUser = this.getValueForParam("exclude_user");
		String isOracleCloudSetup = getValueForParam("cloud_hosted");

		// The "oracle_sid" fallback is used only when "info" is absent entirely, and is checked
		// before the NULL/none normalisation below.
		if (this.oraSid == null) {
			oraSid = this.getValueForParam("oracle_sid");
		}

		isSSL = this.getValueForParam("ssl");
		// SSL is on for "true", "yes", "T" or "Y" in any case; any other value, or none, leaves it
		// off.
		if (isSSL != null && ((isSSL.equalsIgnoreCase("true")) || (isSSL.equalsIgnoreCase("yes"))
				|| (isSSL.equalsIgnoreCase("T")) || (isSSL.equalsIgnoreCase("Y")))) {
			isSSLEnabled = true;
		} else {
			isSSLEnabled = false;
		}

		trustStorePath = this.getValueForParam("truststore_path");
		if (trustStorePath == null || (trustStorePath != null && (trustStorePath.equalsIgnoreCase("NULL")
				|| (trustStorePath.equalsIgnoreCase("none"))))) {
			trustStorePath = "";
		}

		trustStoreType = this.getValueForParam("truststore_type");
		if (trustStoreType == null || (trustStoreType != null && (trustStoreType.equalsIgnoreCase("NULL")
				|| (trustStoreType.equalsIgnoreCase("none"))))) {
			trustStoreType = "";
		}

		trustStorePassword = this.getValueForParam("truststore_password");
		if (trustStorePassword != null && !trustStorePassword.equalsIgnoreCase("NULL")
				&& !trustStorePassword.equalsIgnoreCase("none")) {
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);
		} else {
			trustStorePassword = "";
		}

		if (user == null || (user != null && (user.equalsIgnoreCase("NULL") || (user.equalsIgnoreCase("none"))))) {
			user = "";
		}

		if (passwd != null && !passwd.equalsIgnoreCase("NULL") && !passwd.equalsIgnoreCase("none")) {
			passwd = EgCrypt.decrypt(passwd);
		} else {
			passwd = "";
		}

		if (oraSid == null || (oraSid != null && (oraSid.equalsIgnoreCase("NULL") || (oraSid.equalsIgnoreCase("none")))))
 {
			oraSid = "";
		}

		if (excludeUser == null || (excludeUser != null
				&& (excludeUser.equalsIgnoreCase("NULL") || (excludeUser.equalsIgnoreCase("none"))))) {
			excludeUser = "";
		}

		// The cloud flag accepts "true", "yes" or "y" after trimming, but not "T".
		if (isOracleCloudSetup != null && (isOracleCloudSetup.trim().equalsIgnoreCase("true")
				|| isOracleCloudSetup.trim().equalsIgnoreCase("yes")
				|| isOracleCloudSetup.trim().equalsIgnoreCase("y"))) {
			isOracleOnCloud = true;
		}

		// setSid is called only for non-cloud setups, which also keep the SID in the detail table
		// keys.
		if (!isOracleOnCloud) {
			setSid(oraSid);
		}

		StringBuffer sql = new StringBuffer();

		// With more than three output fields each session is read on its own: the union adds every
		// session twice, once joined to its SQL text and once with null text, and the ordering
		// puts rows with text first inside each status and type, so the duplicate check in
		// computeMeasures keeps the row that has the text. Otherwise sessions are only counted per
		// user, status, program and machine.
		if (numOutputFields > 3) {
			sql.append(
					"select * from (select  se.status, se.type, se.sid, se.serial#, se.username, se.osuser,se.machine, se.terminal, se.program, se.module, se.last_call_et,se.blocking_session, sq.sql_fulltext from  v$session se,v$sql sq where  se.sql_address = sq.address and se.sql_id = sq.sql_id  and  se.sql_child_number = sq.child_number and  se.sql_hash_value = sq.hash_value union all select  se.status, se.type, se.sid, se.serial#, se.username, se.osuser,se.machine, se.terminal, se.program, se.module, se.last_call_et,se.blocking_session, null sql_fulltext from  v$session se) order  by 1,2, case when sql_fulltext is null then 1 else 0 end");
		} else {
			sql.append(" select username, count(username) tot_login, status, program, machine ");
			sql.append("  from v$session group by username, status, program, machine ");
		}

		query = sql.toString();

		if (fieldSep.length() == 0) {
			// fieldSep is static and read only once for all instances
			synchronized (sync0) {
				// Re-checked inside the lock so two constructors that both saw an empty separator
				// fetch it only once.
				if (fieldSep.length() == 0) {
					fieldSep = new EgTesterInfo("agent").getDDSeparator1();
				}
			}
		}
		needAgentlessDD = true;
	}

	/**
	 * Writes a debug line to standard output with a timestamp, reportingName and entity.
	 */
	public void printOut(String msg){
		System.out.println(" >> [ "+MY_SDF.format(new Date()) +" ]  : [ "+reportingName+" ] : [ "+entity+" ] : [ DEBUG ] : >> " + msg);
	}

	@SuppressWarnings({ "rawtypes", "unchecked", "unused" })
	public void computeMeasures(Hashtable measureTable) {
		// checking SSL Information
		if (isSSLEnabled) {
			printOut("SSL enabled");
			// When a trust store value is blank only a message is printed; sslParametersHT keeps
			// whatever it held before, and the SSL overloads below still receive it because
			// isSSLEnabled stays true.
			if (trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0
					&& trustStorePassword.trim().length() > 0) {

				String protocol = "tcps";
				String targetHost = this.targetHost;
				String portNo = this.portNo;
				String oraSid = this.oraSid;

				// The SID is used as the service name over tcps; for host db1, port 2484 and SID
				// orcl this gives (PROTOCOL=tcps)(HOST=db1)(PORT=2484) with SERVICE_NAME=orcl.
				String urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" + protocol + ")(HOST="
						+ targetHost + ")(PORT=" + portNo + "))(CONNECT_DATA=(SERVICE_NAME=" + oraSid + ")))";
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
			if (isSSLEnabled) {
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid,
						user, passwd, debug, reportingName, sslParametersHT);
			} else {
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid,
						user, passwd, debug, reportingName);
			}

			ArrayList versionList = new ArrayList();
			// The list is looked up by "reportingName:SID" and must hold more than two entries:
			// the version number as an Integer, a CDB flag string and a multitenant flag string.
			versionList = ConnectionManager.getOracleVersionDetail(reportingName + ":" + oraSid);

			if (versionList != null && versionList.size() > 2) {
				versionNum = ((Integer) versionList.get(0)).intValue();

				String isCDBStr = (String) versionList.get(1);
				if (isCDBStr.equalsIgnoreCase("true")) {
					isCDB = true;
				}
				if (versionNum >= 12) {
					isOracle12c = true;
					// The multitenant flag is read only for version 12 and above, so earlier
					// versions never use the multitenant path.
					String mualtitenantStr = (String) versionList.get(2);
					if (mualtitenantStr.equalsIgnoreCase("true")) {
						isMultitenantDb = true;
					}
				}
				isInitCheckNeeded = false;
			} else {
				// A missing version list leaves isInitCheckNeeded true, so the next call retries;
				// the log line is throttled through msgLogCounter.
				if (msgLogCounter > 5 || msgLogCounter == 0) {
					logToErrorFile("INFO ",
							this.entity + " Couldn't able to find oracle version, versionList :" + versionList,
							"targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo
									+ " SID :" + oraSid);
					msgLogCounter = 0;
				}
				msgLogCounter++;
			}
		}
		// on a dataguard setup, run only on the primary or an open standby
		if (isDataguardEnabled) {
			Hashtable resHt = new Hashtable();

			if (isSSLEnabled) {
				resHt = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, user, passwd, debug,
						reportingName, sslParametersHT);
			} else {
				resHt = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, user, passwd, debug,
						reportingName);
			}

			// A missing or empty Data Guard status ends the call with no measures.
			if (resHt == null || resHt.size() == 0)
				return;

			ArrayList tempList = (ArrayList) resHt.get(reportingName + ":" + oraSid);
			if (tempList == null || tempList.size() <= 0)
				return;

			// Entry 2 of the status list is the database role and entry 3 its open mode;
			// collection goes on for a primary or for any database not in MOUNTED mode and stops
			// otherwise.
			String role = (String) tempList.get(2);
			String openMode = (String) tempList.get(3);
			if (role.equalsIgnoreCase("PRIMARY") || !openMode.equalsIgnoreCase("MOUNTED")) {
			} else {
				return;
			}
		}

		String status = "";
		String usrname = "";
		String blocking_session = "";
		String last_called_id = "";
		String type = "";

		int inact_total = 0;
		int act_total = 0;
		int user_total = 0;

		int active_cnt = 0;
		int inactive_cnt = 0;

		int killed_cnt = 0;
		int cached_cnt = 0;
		int sniped_cnt = 0;

		ArrayList pidList = new ArrayList();
		ArrayList cmdList = new ArrayList();
		Hashtable usrPrcsCntTable = new Hashtable();
		blockerTable = new Hashtable();
		ArrayList current_proc_line = new ArrayList();
		Statement statement = null;
		ResultSet resultSet = null;
		Connection con = null;

		// The exclude list is rebuilt from excludeUser on every call.
		if (excludeUser != null) {
			setExcludeUser(excludeUser);
		}

		try {

			// the test does not run on a CDB
			if (isMultitenantDb) {
				// Container databases return before any connection is opened; this log shares
				// msgLogCounter with a limit of 3, so it appears on the first call and then on
				// every fourth.
				if (isCDB) {
					if (msgLogCounter > 3 || msgLogCounter == 0) {
						logToErrorFile("INFO", "[OraConnectionsTest] doesnot run for CDB : ",
								"targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo
										+ " SID :" + oraSid);
						msgLogCounter = 0;
					}
					msgLogCounter++;
					return;
				}

				// The multitenant query adds con_id > 0 filters on both views; because it
				// overwrites the query field, later calls keep it.
				if (numOutputFields > 3)
					query = "select * from (select  se.status, se.type, se.sid, se.serial#, se.username, se.osuser,se.machine, se.terminal, se.program, se.module, se.last_call_et,se.blocking_session, sq.sql_fulltext from  v$session se,v$sql sq where  se.con_id > 0 and sq.con_id > 0 and se.sql_address = sq.address and se.sql_id = sq.sql_id  and  se.sql_child_number = sq.child_number and  se.sql_hash_value = sq.hash_value union all select  se.status, se.type, se.sid, se.serial#, se.username, se.osuser,se.machine, se.terminal, se.program, se.module, se.last_call_et,se.blocking_session, null sql_fulltext from  v$session se) order  by 1,2, case when sql_fulltext is null then 1 else 0 end";
				// Multitenant targets connect through getOraServiceConn and the rest through
				// getConnection, each with an SSL overload that takes sslParametersHT.
				if (isSSLEnabled) {
					con = ConnectionManager.getOraServiceConn(entity, targetHost, portNo, oraSid, user, passwd, debug,
							sslParametersHT);
				} else {
					con = ConnectionManager.getOraServiceConn(entity, targetHost, portNo, oraSid, user, passwd, debug);
				}
			} else {
				if (isSSLEnabled) {
					con = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, user, passwd, debug,
							sslParametersHT);
				} else {
					con = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, user, passwd, debug);
				}
			}

		} catch (Exception e) {
			// A failure while connecting is only printed, and the call ends without measures.
			e.printStackTrace();
			return;
		}
		if (con == null) {
			logToErrorFile("Error  :", entity,
					"Connection is null targetHost:" + targetHost + " reportingName :" + reportingName + " Port :"
							+ portNo + " SID :" + oraSid);
			return;
		}

		Statement s = null;
		ResultSet rs = null;

		// version 9 uses its own session query and reads blockers from v$lock
		if (numOutputFields > 3 && versionNum == 9) {
			// The version 9 query returns 12 columns with no blocking session, left-joins the SQL
			// text and falls back to the previous SQL address or hash when the current one is '00'
			// or 0.
			query = "select se.status, se.type , se.sid, se.serial#, se.username, se.osuser, se.machine, se.terminal, se.program, se.module, se.last_call_et, sq.sql_text from v$session se left outer join v$sql sq on decode(se.sql_address,'00',se.prev_sql_addr,se.sql_address)=sq.address and decode(se.sql_hash_value,0, se.prev_hash_value, se.sql_hash_value)=sq.hash_value order by se.status, se.sid";
		}

		if (numOutputFields > 3 && versionNum == 9) {
			try {
				// Pairs each lock holder (block = 1) with a waiter (request > 0) on the same id1
				// and id2 and stores waiter SID to holder SID; if one SID waits on several locks,
				// the last row read wins.
				String queryForBlockers = "SELECT /*+ORDERED */lock2.sid, lock1.sid AS blockers "
						+ "FROM v$lock lock1 INNER JOIN v$lock lock2 ON lock1.id1 = lock2.id1  AND\tlock1.id2 = lock2.id2  WHERE lock1.block = 1 and lock2.request > 0";
				s = con.createStatement();
				rs = s.executeQuery(queryForBlockers);
				while (rs.next()) {
					String sid = rs.getString(1);
					String blockerSid = rs.getString(2);
					blockerTable.put(sid, blockerSid);
				}
			} catch (Exception e) {
				// A failure here only prints a message; blockerTable keeps whatever rows were read
				// before the error.
				System.out.println("Exception while getting blocked / blocking session");
			} finally {
				try {
					if (rs != null)
						rs.close();
					if (s != null)
						s.close();
				} catch (Exception e) {
					// ignore
				}
			}
		}

		try {
			// If no statement can be created, the connection is closed and the call ends without
			// measures.
			statement = con.createStatement();

		} catch (Exception e) {
			logToErrorFile("Error :",
					"OraConnectionsTest Failed to Create Statement targetHost:" + targetHost + " reportingName :"
							+ reportingName + " Port :" + portNo + " SID :" + oraSid,
					e.toString());
			e.printStackTrace();

			try {
				if (con != null)
					con.close();
			} catch (Exception e2) {
				// ignore
			}
			return;
		}

		try {
			resultSet = statement.executeQuery(query);

			if (numOutputFields > 3) {
				// 13 columns means the main detailed query and 12 the version 9 query; the two
				// cases fill the same line layout differently.
				int colNum = resultSet.getMetaData().getColumnCount();

				Hashtable usr_value_ht = new Hashtable();
				Hashtable usr_blocked_value_ht = new Hashtable();
				// Holds the SIDs already taken, so the null-text duplicate from the union is
				// skipped.
				Set sids = new TreeSet();
				while (resultSet.next()) {

					StringBuffer value = new StringBuffer();
					boolean isBlocked = false;
					status = resultSet.getString(1);
					type = resultSet.getString(2);
					String sid = resultSet.getString(3);
					String serial = resultSet.getString(4);
					usrname = resultSet.getString(5);
					boolean isBackground = false;
					// Background sessions are grouped under "_BACKGROUND" whatever their user
					// name; other sessions with no user name go under "UNKNOWN".
					if (type != null && (type.equalsIgnoreCase("BACKGROUND"))) {
						usrname = "_BACKGROUND";
						isBackground = true;
					} else if (usrname == null || usrname.equalsIgnoreCase("null") || usrname.length() == 0) {
						usrname = "UNKNOWN";
					}
					// skip excluded users and sessions already seen
					if (al_excludeUsers.contains(usrname.toLowerCase()) || sids.contains(sid)) {
						continue;
					}
					sids.add(sid);

					if (serial == null || serial.equalsIgnoreCase("null") || serial.length() == 0) {
						serial = "-";
					}

					// first field is the status, or the type for background sessions
					if (isBackground) {
						value.append(type + fieldSep);
					} else {
						value.append(status + fieldSep);
					}
					// Each line is status or type, SID, serial, then the remaining columns, all
					// joined with fieldSep; SID and serial are cut to 32 characters.
					value.append(checkSize(sid, 32) + fieldSep + checkSize(serial, 32) + fieldSep);

					// Columns 6 to 10 (OS user, machine, terminal, program, module) are cut to 128
					// characters, 11 and 12 (last call time and blocking session) to 32, and the
					// SQL text in 13 to 2048.
					if (colNum == 13) {
						for (int i = 6; i <= colNum; i++) {

							String val = resultSet.getString(i);
							if (val == null) {
								val = "-";
							} else if (val.trim().length() == 0 || val.equalsIgnoreCase("null")
									|| val.equalsIgnoreCase("unknown")) {
								val = "-";
							}

							// the column before the sql text is the blocking session
							if (i == colNum - 1 && !val.equals("-")) {
								blockerTable.put(sid, val);
								isBlocked = true;
							}

							if (!val.equals("-")) {
								if (i == 6 || i == 7 || i == 8 || i == 9 || i == 10) {
									val = checkSize(val, 128);
								} else if (i == 11 || i == 12) {
									val = checkSize(val, 32);
								} else if (i == 13) {
									val = checkSize(val, 2048);
								}
							}
							value.append(val);
							if (i != colNum)
								value.append(fieldSep);
						}
					} else if (colNum == 12) {
						// Reads columns 6 to 11, then inserts the blocker from the v$lock lookup,
						// then the SQL text from column 12, so the line has the same layout as in
						// the 13-column case.
						for (int i = 6; i <= colNum - 1; i++) {

							String val = resultSet.getString(i);
							if (val == null) {
								val = "-";
							} else if (val.trim().length() == 0 || val.equalsIgnoreCase("null")
									|| val.equalsIgnoreCase("unknown")) {
								val = "-";
							}

							if (!val.equals("-")) {
								if (i == 6 || i == 7 || i == 8 || i == 9 || i == 10) {
									val = checkSize(val, 128);
								} else if (i == 11) {
									val = checkSize(val, 32);
								}
							}
							value.append(val);
							value.append(fieldSep);
						}
						// the blocking session comes from the v$lock lookup
						String blocker = "-";
						if (blockerTable.containsKey(sid)) {
							blocker = (String) blockerTable.get(sid);
							isBlocked = true;
						}
						value.append(checkSize(blocker, 32));
						value.append(fieldSep);
						String sqlText = resultSet.getString(colNum);
						if (sqlText == null) {
							sqlText = "-";
						}
						value.append(checkSize(sqlText, 2048));
					}

					// Every line goes into that user's list; blocked lines are also copied into
					// the blocked list, so a blocked session is counted twice, once under its
					// status and once as blocked.
					if (usr_value_ht.containsKey(usrname)) {
						ArrayList temp_value = (ArrayList) usr_value_ht.get(usrname);
						temp_value.add(value.toString());
						usr_value_ht.put(usrname, temp_value);
					} else {
						ArrayList temp_value = new ArrayList();
						temp_value.add(value.toString());
						usr_value_ht.put(usrname, temp_value);
					}
					if (isBlocked) {
						if (usr_blocked_value_ht.containsKey(usrname)) {
							ArrayList temp_value = (ArrayList) usr_blocked_value_ht.get(usrname);
							temp_value.add(value.toString());
							usr_blocked_value_ht.put(usrname, temp_value);
						} else {
							ArrayList temp_value = new ArrayList();
							temp_value.add(value.toString());
							usr_blocked_value_ht.put(usrname, temp_value);
						}
					}

				}

				Iterator itr = usr_value_ht.keySet().iterator();
				int tot_all_all_cnt = 0;
				int tot_all_active_cnt = 0;
				int tot_all_inactive_cnt = 0;
				int tot_all_killed_cnt = 0;
				int tot_all_cached_cnt = 0;
				int tot_all_sniped_cnt = 0;
				int tot_all_blocked_cnt = 0;
				int tot_all_backgrounded_cnt = 0;

				while (itr.hasNext()) {
					String username = (String) itr.next();
					ArrayList tot_list = (ArrayList) usr_value_ht.get(username);
					if (tot_list == null || (tot_list != null && tot_list.size() == 0)) {
						continue;
					}
					ArrayList active_list = new ArrayList();
					ArrayList inctv_list = new ArrayList();

					ArrayList killed_list = new ArrayList();
					ArrayList cached_list = new ArrayList();
					ArrayList sniped_list = new ArrayList();
					ArrayList blocked_list = new ArrayList();
					ArrayList backgrounded_list = new ArrayList();

					// split each line into its leading status and the rest
					for (int j = 0; j < tot_list.size(); j++) {
						String temp_str = (String) tot_list.get(j);

						// The text before the first separator is the status; with a separator of
						// "|", the line "ACTIVE|123|45|..." splits into "ACTIVE" and "123|45|...".
						// Statuses other than the six checked below are neither listed nor
						// counted.
						String temp_status = temp_str.substring(0, temp_str.indexOf(fieldSep));
						String temp_line = temp_str.substring(temp_str.indexOf(fieldSep) + fieldSep.length());

						if (temp_status.equalsIgnoreCase("BACKGROUND")) {
							backgrounded_list.add(temp_line);
						} else if (temp_status.equalsIgnoreCase("ACTIVE")) {
							active_list.add(temp_line);
						} else if (temp_status.equalsIgnoreCase("INACTIVE")) {
							inctv_list.add(temp_line);
						} else if (temp_status.equalsIgnoreCase("KILLED")) {
							killed_list.add(temp_line);
						} else if (temp_status.equalsIgnoreCase("CACHED")) {
							cached_list.add(temp_line);
						} else if (temp_status.equalsIgnoreCase("SNIPED")) {
							sniped_list.add(temp_line);
						}

					}
					// begin for calculating blocked
					if (usr_blocked_value_ht.containsKey(username)) {
						ArrayList temp_blocked_list = (ArrayList) usr_blocked_value_ht.get(username);
						if (temp_blocked_list != null && temp_blocked_list.size() > 0) {
							for (int k = 0; k < temp_blocked_list.size(); k++) {
								String temp_str = (String) temp_blocked_list.get(k);
								// Blocked lines lose their leading status field in the same way
								// before they are stored.
								String temp_line = temp_str.substring(temp_str.indexOf(fieldSep) + fieldSep.length());
								blocked_list.add(temp_line);
							}
						}
					}
					// end for calculating blocked

					if (isOracleOnCloud) {
						sidWithUserName = username;
					} else {
						sidWithUserName = oraSid + "+" + username;
					}

					// Each user's lists replace those from the previous call; keys for users not
					// seen in this call stay until freeTest replaces the tables.
					activeDDHash.put(sidWithUserName, active_list);
					inactiveDDHash.put(sidWithUserName, inctv_list);
					killedDDHash.put(sidWithUserName, killed_list);
					cachedDDHash.put(sidWithUserName, cached_list);
					snipedDDHash.put(sidWithUserName, sniped_list);
					blockedDDHash.put(sidWithUserName, blocked_list);
					backgroundDDHash.put(sidWithUserName, backgrounded_list);

					int active_count = active_list.size();
					int inactive_count = inctv_list.size();
					int killed_count = killed_list.size();
					int cached_count = cached_list.size();
					int sniped_count = sniped_list.size();

					int blockedCount = blocked_list.size();

					int backgrounded_count = backgrounded_list.size();

					// blocked sessions are already counted under their status
					int u_total = active_count + inactive_count + killed_count + cached_count + sniped_count
							+ backgrounded_count;
					tot_all_all_cnt += u_total;
					tot_all_active_cnt += active_count;
					tot_all_inactive_cnt += inactive_count;
					tot_all_killed_cnt += killed_count;
					tot_all_cached_cnt += cached_count;
					tot_all_sniped_cnt += sniped_count;
					tot_all_blocked_cnt += blockedCount;
					tot_all_backgrounded_cnt += backgrounded_count;

					// Values are in this order: total, active, inactive, killed, cached, sniped,
					// blocked, background. A user with two active and one inactive session, one of
					// them blocked, gets 3, 2, 1, 0, 0, 0, 1, 0.
					ArrayList list = new ArrayList();
					list.add(new Double(u_total));
					list.add(new Double(active_count));
					list.add(new Double(inactive_count));
					list.add(new Double(killed_count));
					list.add(new Double(cached_count));
					list.add(new Double(sniped_count));
					list.add(new Double(blockedCount));
					list.add(new Double(backgrounded_count));
					usrPrcsCntTable.put(username, list);
				}
				// The "Summary" entry holds the sums over all users in the same eight-value order.
				ArrayList tot_all_list = new ArrayList();
				tot_all_list.add(new Double(tot_all_all_cnt));
				tot_all_list.add(new Double(tot_all_active_cnt));
				tot_all_list.add(new Double(tot_all_inactive_cnt));
				tot_all_list.add(new Double(tot_all_killed_cnt));
				tot_all_list.add(new Double(tot_all_cached_cnt));
				tot_all_list.add(new Double(tot_all_sniped_cnt));
				tot_all_list.add(new Double(tot_all_blocked_cnt));
				tot_all_list.add(new Double(tot_all_backgrounded_cnt));
				usrPrcsCntTable.put("Summary", tot_all_list);

			} else {
				// In grouped mode each row is one user, status, program and machine combination
				// with its session count, and only three values are reported: total, active and
				// inactive.
				int tot_all_all_cnt = 0;
				int tot_all_active_cnt = 0;
				int tot_all_inactive_cnt = 0;

				while (resultSet.next()) {
					StringBuffer value = new StringBuffer();

					String username = resultSet.getString("username");
					// tot_login is parsed as an int from the string form of the count column.
					int cnt = Integer.parseInt(resultSet.getString("tot_login"));
					status = resultSet.getString("status");
					String program = resultSet.getString("program");
					String machine = resultSet.getString("machine");

					int active = 0;
					int inactive = 0;

					if (username != null && username.length() > 0) {
						username = username.trim();
					}
					if (status != null && status.length() > 0) {
						status = status.trim();
					}
					if (program != null && program.length() > 0) {
						program = program.trim();
					}
					if (machine != null && machine.length() > 0) {
						machine = machine.trim();
					}

					// Rows with no user name are skipped here, unlike the detailed mode, which
					// files them under "UNKNOWN".
					if (username == null || username.equalsIgnoreCase("null") || username.length() == 0
							|| al_excludeUsers.contains(username.toLowerCase())) {
						continue;
					}

					if (status == null || status.equalsIgnoreCase("null") || status.length() == 0) {
						status = "-";
					}

					if (program == null || program.equalsIgnoreCase("null") || program.length() == 0) {
						program = "-";
					}

					if (machine == null || machine.equalsIgnoreCase("null") || machine.length() == 0) {
						machine = "-";
					}

					// The detail line is user, count, status, program and machine joined with
					// fieldSep.
					value.append(username).append(fieldSep).append(cnt).append(fieldSep).append(status)
							.append(fieldSep).append(program).append(fieldSep).append(machine);

					ArrayList list = new ArrayList();
					list.add(value.toString());

					if (isOracleOnCloud) {
						sidWithUserName = username;
					} else {
						sidWithUserName = oraSid + "+" + username;
					}

					// a user can come in several rows; add to the counts already found
					int prev_active = 0;
					int prev_inactive = 0;
					// Counts from earlier rows of the same user are added to. For SCOTT with an
					// ACTIVE row of 2 and then an INACTIVE row of 3, the first row stores 2, 2, 0
					// and the second finds 2 and 0 and stores 5, 2, 3.
					if (usrPrcsCntTable != null && usrPrcsCntTable.containsKey(username)) {
						ArrayList tempDetails = (ArrayList) usrPrcsCntTable.get(username);
						if (tempDetails != null && tempDetails.size() > 0) {
							prev_active = (int) ((Double) tempDetails.get(1)).doubleValue();
							prev_inactive = (int) ((Double) tempDetails.get(2)).doubleValue();
						}

						if (status.equalsIgnoreCase("ACTIVE")) {
							active = prev_active + cnt;
							inactive = prev_inactive;
							ArrayList info_list_this_cycle = (ArrayList) activeDDHash.get(sidWithUserName);
							if (info_list_this_cycle == null) {
								info_list_this_cycle = new ArrayList();
								info_list_this_cycle.add(value.toString());
							} else {
								info_list_this_cycle.add(value.toString());
							}
							activeDDHash.put(sidWithUserName, info_list_this_cycle);
						} else if (status.equalsIgnoreCase("INACTIVE")) {
							inactive = prev_inactive + cnt;
							active = prev_active;
							ArrayList info_list_this_cycle = (ArrayList) inactiveDDHash.get(sidWithUserName);
							if (info_list_this_cycle == null) {
								info_list_this_cycle = new ArrayList();
								info_list_this_cycle.add(value.toString());
							} else {
								info_list_this_cycle.add(value.toString());
							}
							inactiveDDHash.put(sidWithUserName, info_list_this_cycle);
						} else {
							active = prev_active;
							inactive = prev_inactive;
						}
					} else if (status.equalsIgnoreCase("ACTIVE")) {
						active = cnt;
						activeDDHash.put(sidWithUserName, list);
					} else if (status.equalsIgnoreCase("INACTIVE")) {
						inactive = cnt;
						inactiveDDHash.put(sidWithUserName, list);
					}

					int total = active + inactive;
					// the summary takes only what this row adds
					tot_all_all_cnt += total - (prev_active + prev_inactive);
					tot_all_active_cnt += active - prev_active;
					tot_all_inactive_cnt += inactive - prev_inactive;

					ArrayList list_temp = new ArrayList();
					list_temp.add(new Double(total));
					list_temp.add(new Double(active));
					list_temp.add(new Double(inactive));
					usrPrcsCntTable.put(username, list_temp);
				}
				ArrayList list_temp = new ArrayList();
				list_temp.add(new Double(tot_all_all_cnt));
				list_temp.add(new Double(tot_all_active_cnt));
				list_temp.add(new Double(tot_all_inactive_cnt));
				usrPrcsCntTable.put("Summary", list_temp);
			}
		} catch (Exception ex) {

			// A query or parsing failure is logged; the finally block still closes everything, and
			// whatever counts were gathered before the error are still reported below.
			logToErrorFile("Error :",
					"OraConnectionsTest computeMeasure() targetHost:" + targetHost + " reportingName :" + reportingName
							+ " Port :" + portNo + " SID :" + oraSid,
					ex.toString());
			ex.printStackTrace();
		} finally {
			if (resultSet != null)
				closeRs(resultSet);
			if (statement != null)
				closeStmt(statement);
			if (con != null)
				closeConn(con);

		}

		// Each user and the "Summary" key are reported through addNewMeasure; entries with an
		// empty list are skipped, and Hashtable gives no fixed order.
		Enumeration en = usrPrcsCntTable.keys();

		while (en.hasMoreElements()) {
			String keyName = (String) en.nextElement();
			ArrayList tempDetails = (ArrayList) usrPrcsCntTable.get(keyName);

			if (tempDetails == null || (tempDetails != null && tempDetails.size() <= 0))
				continue;
			addNewMeasure(keyName, tempDetails);
		}
	}

	/**
	 * Values longer than size keep their first size minus 4 characters plus "..", so a
	 * 40-character value with size 32 becomes 28 characters plus ".."; null or empty values become
	 * "-".
	 */
	private String checkSize(String val, int size) {
		if (val != null && val.length() > 0) {
			if (val.length() > size)
				val = val.substring(0, size - 4) + "..";
		} else
			val = "-";

		return val;
	}

	/**
	 * Replaces each detail table and the blocker table with an empty one, dropping the lines from
	 * earlier calls.
	 */
	public void freeTest() {

		activeDDHash = new Hashtable();
		inactiveDDHash = new Hashtable();

		killedDDHash = new Hashtable();
		cachedDDHash = new Hashtable();
		snipedDDHash = new Hashtable();
		blockedDDHash = new Hashtable();
		backgroundDDHash = new Hashtable();
		blockerTable = new Hashtable();

	}

	/**
	 * Splits on commas, colons and semicolons and lower-cases each name, so "SYS,System;dbsnmp"
	 * gives sys, system and dbsnmp; "none" or null keeps the previous list, while "" gives an
	 * empty one.
	 */
	private void setExcludeUser(String excludeUser) {
		if (!(excludeUser == null || excludeUser.equalsIgnoreCase("none"))) {
			al_excludeUsers = new ArrayList();
			StringTokenizer st = new StringTokenizer(excludeUser, ",:;");

			while (st.hasMoreTokens()) {
				al_excludeUsers.add(st.nextToken().toLowerCase());
			}
		}
	}

	/**
	 * Close errors on the result set are ignored without output.
	 */
	private void closeRs(ResultSet rs) {
		try {
			if (rs != null)
				rs.close();
			rs = null;
		} catch (Exception ex1) {
		}
	}

	/**
	 * Close errors on the statement are printed, including errors that are not exceptions.
	 */
	private void closeStmt(Statement stmt) {
		try {
			if (stmt != null)
				stmt.close();
			stmt = null;
		} catch (Exception ex3) {
			ex3.printStackTrace();
		} catch (Throwable th3) {
			th3.printStackTrace();
		}
	}

	/**
	 * Close errors on the connection are printed in the same way as for the statement.
	 */
	private void closeConn(java.sql.Connection conn) {
		try {
			if (conn != null)
				conn.close();
			conn = null;
		} catch (Exception ex4) {
			ex4.printStackTrace();
		} catch (Throwable th4) {
			th4.printStackTrace();
		}
	}

	/**
	 * Builds the test from command-line arguments and runs one collection pass.
	 */
	public static void main(String[] args) {
		OraConnectionsTest test = new OraConnectionsTest(args);
		test.computeMeasures(new Hashtable());
	}

}
