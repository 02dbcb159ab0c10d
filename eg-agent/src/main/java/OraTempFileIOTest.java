/*
 * Collects I/O statistics for each Oracle temporary file and turns them into six measures per
 * file. The constructor reads and normalizes the connection, credential and SSL parameters. Each
 * computeMeasures call then fills the SSL details, checks the version, container and Data Guard
 * state, queries the tempfile I/O views and diffs the cumulative counters against the snapshot
 * that the previous call left in prevHash. Derived values go to addNewMeasure, keyed by tempfile
 * name, with -5 marking a value that could not be derived. The first poll with data reports only
 * -5, because no earlier snapshot exists.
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

public class OraTempFileIOTest extends GenericTest {

	private String oraSid = "";
	private String username = "";
	private String password = "";
	int defValue = -1;

	/**
	 * Static, so every instance shares it. The constructor fills it once from EgTesterInfo, and
	 * sync0 serves as the lock for that.
	 */
	private static String fieldSep = new String("");
	private static String sync0 = new String("x");

	private String ddLine = "";
	/**
	 * Maps each tempfile name to the 11 Double counters read by the last query that returned rows.
	 * Each computeMeasures call diffs against it.
	 */
	private Hashtable prevHash = new Hashtable();

	private boolean isOracle12c = false;
	private boolean isCDB = false;
	private boolean isDataguardEnabled = false;
	/**
	 * Throttles the repeated INFO messages. Three log sites share this one counter, so each site
	 * resets it for the others.
	 */
	private int msgLogCounter = 0;
	private boolean isMultitenantDb = false;
	/**
	 * Stays true, and the version lookup is repeated on every call, until ConnectionManager
	 * returns a version list with more than two entries.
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
	 * Filled only when SSL is on and all three trust-store values are non-blank. Otherwise the SSL
	 * overloads receive whatever the table already holds, which is empty on the first call.
	 */
	private Hashtable sslParametersHT = new Hashtable();

	/**
	 * Parameter lookups fall back from "username" to "user" and from "info" to "oracle_sid". A
	 * null, "NULL" or "none" value becomes an empty string, and the passwords are decrypted only
	 * when a real value is given.
	 */
	public OraTempFileIOTest(String args[]) {
		super(args);
		setMeasureCount(6);

		username = getValueForParam("username");
		if (username == null) {
			username = getValueForParam("user");
		}

		password = getValueForParam("password");

		oraSid = getValueForParam("info");
		if (oraSid == null) {
			oraSid = getValueForParam("oracle_sid");
		}

		// Oracle On Cloud
		String cloud_hosted = getValueForParam("cloud_hosted");
		// Accepts "true", "yes" or "y" after trimming, ignoring case. Any other value leaves the
		// target treated as not cloud hosted.
		if ((cloud_hosted != null && (cloud_hosted.trim().equalsIgnoreCase(
				"true")
				|| cloud_hosted.trim().equalsIgnoreCase("yes") || cloud_hosted
				.trim().equalsIgnoreCase("y")))) {
			isOracleOnCloud = true;
		}

		if (!isOracleOnCloud) {
			// Receives oraSid as read, before the NULL/none normalization further down.
			setSid(oraSid);
		}

		// SSL Changes
		isSSL = getValueForParam("ssl");
		// Unlike cloud_hosted, the value is not trimmed. It accepts "true", "yes", "T" or "Y",
		// ignoring case.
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
			// Decrypts only a real value, so the "NULL" and "none" placeholders never reach
			// EgCrypt.
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);
		}

		if (username == null || username.equalsIgnoreCase("NULL")
				|| username.equalsIgnoreCase("none")) {
			username = "";
		}

		if (password == null || password.equalsIgnoreCase("NULL")
				|| password.equalsIgnoreCase("none")) {
			password = "";
		} else {
			password = EgCrypt.decrypt(password);
		}

		if (oraSid == null || oraSid.equalsIgnoreCase("NULL")
				|| oraSid.equalsIgnoreCase("none")) {
			oraSid = "";
		}

		isNewDynamicInfoTest = true;

		// Double-checked so that only the first instance pays for the lookup. The second check
		// inside the lock keeps two racing constructors from both assigning the field.
		if (fieldSep.length() == 0) {
			synchronized (sync0) {
				if (fieldSep.length() == 0) {
					EgTesterInfo info = new EgTesterInfo("agent");
					fieldSep = info.getDDSeparator1();
				}
			}
		}

		if (isPassive) {
			defValue = -5;
		}

	}

	/*
	 * Function used to print the Debugs
	 * 
	 * @param object
	 */

	public void printOut(String object) {
		// Writes a timestamped debug line to standard output, tagged with the report name and
		// entity.
		System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ] "
				+ " : [ " + reportingName + " ] : [ " + entity
				+ " ] : [ DEBUG ] : >> " + object);

	}

	/**
	 * Takes no data from measureTable; it reports results only through addNewMeasure. An early
	 * return leaves prevHash unchanged, so the next successful poll diffs against an older
	 * snapshot.
	 */
	public void computeMeasures(Hashtable measureTable) {

		if (isSSLEnabled) {
			printOut("SSL enabled");
			// The tcps URL puts oraSid in SERVICE_NAME, so with SSL on the oraSid value is used as
			// a service name, not a SID.
			if (trustStorePath.trim().length() > 0
					&& trustStoreType.trim().length() > 0
					&& trustStorePassword.trim().length() > 0) {
				// protocol=tcps
				String protocol = "tcps";
				String ora_target = this.targetHost;
				String ora_port = this.portNo;
				String ora_SID = this.oraSid;
				String urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="
						+ protocol
						+ ")(HOST="
						+ ora_target
						+ ")(PORT="
						+ ora_port
						+ "))(CONNECT_DATA=(SERVICE_NAME="
						+ ora_SID
						+ ")))";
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
		/***
		 * Database Version Check for the below as this feature is not supported
		 * in previous DB versions
		 */

		// chk version only if true

		if (isInitCheckNeeded) {
			// Runs only while isInitCheckNeeded is true, so a known version stops further Data
			// Guard and version lookups. isDataguardEnabled then keeps its last value.
			if (isSSLEnabled) {
				isDataguardEnabled = ConnectionManager
						.checkDataguardAvailability(entity,
								this.targetHost, this.portNo,
								this.oraSid, username, password, debug,
								reportingName, sslParametersHT);
			} else {
				isDataguardEnabled = ConnectionManager
						.checkDataguardAvailability(entity,
								this.targetHost, this.portNo,
								this.oraSid, username, password, debug,
								reportingName);
			}
			ArrayList verList = new ArrayList();
			verList = ConnectionManager.getOracleVersionDetail(reportingName
					+ ":" + this.oraSid);
			// When there is no usable version detail, the code assumes 12c or later and leaves
			// isInitCheckNeeded true, so the lookup is retried on the next call.
			if (verList == null || verList.size() <= 2) {
				isOracle12c = true;
				// Logs on the first call and then on every sixth. Trace: 0 logs and becomes 1,
				// calls at 1 to 5 stay silent and reach 6, then 6 logs, resets to 0 and increments
				// back to 1.
				if ((msgLogCounter > 5) || msgLogCounter == 0) {
					logToErrorFile("INFO ", entity
							+ " Couldn't able to find oracle version, "
							+ "versionList :" + verList, " targetHost:"
							+ this.targetHost + " " + "reportingName :"
							+ reportingName + " " + "Port :"
							+ this.portNo + " " + "SID :"
							+ this.oraSid);

					msgLogCounter = 0;
				}
				msgLogCounter++;
			} else {
				// The version list holds the major version as an Integer at index 0, then
				// "true"/"false" strings for CDB at index 1 and multitenant at index 2. Index 2 is
				// read only for version 12 or later.
				int majorVersion = (Integer) verList.get(0);
				String isCDbString = (String) verList.get(1);

				if (isCDbString.equalsIgnoreCase("true")) {
					isCDB = true;
				}

				if (majorVersion >= 12) {
					isOracle12c = true;
					String isMultitentDBString = (String) verList.get(2);

					if (isMultitentDBString.equalsIgnoreCase("true")) {
						isMultitenantDb = true;
					}

				}

				isInitCheckNeeded = false;
			}
		}

		if (isDataguardEnabled) {

			Hashtable statusHash = new Hashtable();
			if (isSSLEnabled) {
				statusHash = ConnectionManager.getDataGuardStatus(entity,
						this.targetHost, this.portNo,
						this.oraSid, username, password, debug,
						reportingName, sslParametersHT);
			} else {
				statusHash = ConnectionManager.getDataGuardStatus(entity,
						this.targetHost, this.portNo,
						this.oraSid, username, password, debug,
						reportingName);
			}

			// The list for this database is looked up under reportingName plus ":" plus oraSid. No
			// status at all, or no entry under that key, skips the poll.
			if (statusHash == null || statusHash.size() == 0) {
				return;
			} else {
				ArrayList list = (ArrayList) statusHash.get(reportingName + ":"
						+ this.oraSid);
				// In some case Database is in mounted state, we need to run
				// only if it is open

				if (list != null && list.size() > 0) {

					// Index 2 holds the role and index 3 the open mode. The poll is skipped only
					// when the database is both non-primary and MOUNTED; a primary always
					// proceeds.
					String dbRole = (String) list.get(2);
					String openMode = (String) list.get(3);

					// Database Role should be Primary
					if (!dbRole.equalsIgnoreCase("PRIMARY")) {
						// Open Mode Should be Open not mount state
						if (openMode.equalsIgnoreCase("MOUNTED")) {
							return;
						}
					}
				} else {
					return;
				}
			}
		}

		/**
		 * Get the IO statistics of temporary files
		 */

		ResultSet rs = null;
		Statement st = null;
		Connection conn = null;

		String parameter = new String("");

		double v_1 = 0;
		double v_2 = 0;
		double v_3 = 0;
		double v_4 = 0;
		double v_5 = 0;
		double v_6 = 0;
		double v_7 = 0;
		double v_8 = 0;
		double v_9 = 0;
		double v_10 = 0;

		ArrayList list = new ArrayList();
		Hashtable result_Hash = new Hashtable();

		if (isOracle12c) {

			// A multitenant database that is not the CDB is skipped. The same shared counter
			// throttles this message to the first call and every fourth call after it.
			if (isMultitenantDb && !isCDB) {
				if ((msgLogCounter > 3) || msgLogCounter == 0) {
					logToErrorFile("INFO", "OraTempFileIOTest "
							+ "doesnot run for PDB : ", "targetHost:"
							+ this.targetHost + "  " + "reportingName :"
							+ reportingName + " " + "Port :"
							+ this.portNo + " " + "SID :"
							+ this.oraSid);

					msgLogCounter = 0;
				}
				msgLogCounter++;
				return;
			}

			// The 14 selected columns in order are file#, name, filetype_name, large and small
			// read requests, large and small read service times, large and small write requests,
			// large and small write service times, small sync read latency, total_io_seconds and
			// small sync read requests. total_io_seconds is the sum of the four service times
			// divided by 1000 and rounded to two decimals.
			String QRY_GET_TEMP_IO = "select file#,name,filetype_name,large_read_reqs,small_read_reqs,large_read_servicetime,small_read_servicetime,large_write_reqs,small_write_reqs, large_write_servicetime,small_write_servicetime,small_sync_read_latency ,round((  small_read_servicetime+large_read_servicetime + small_write_servicetime + large_write_servicetime)/ 1000, 2)  total_io_seconds,small_sync_read_reqs from (select a.file#, a.name,filetype_name, sum(b.large_read_reqs) large_read_reqs,sum(b.large_read_servicetime) large_read_servicetime,sum(large_write_reqs) large_write_reqs,sum(large_write_servicetime) large_write_servicetime,sum(small_read_reqs) small_read_reqs,sum(small_read_servicetime) small_read_servicetime,sum(small_sync_read_latency) small_sync_read_latency,sum(small_sync_read_reqs) small_sync_read_reqs,sum(small_write_reqs) small_write_reqs,sum(small_write_servicetime) small_write_servicetime,sum(retries_on_error) retries_on_error from v$tempfile a, v$iostat_file b where   a.file#=b.file_no and filetype_id = 6 group by a.file#,a.name,filetype_name)";

			try {
				if (isSSLEnabled) {

					conn = ConnectionManager.getConnection(entity,
							this.targetHost, this.portNo,
							this.oraSid, username, password, debug,
							sslParametersHT);
				} else {
					conn = ConnectionManager.getConnection(entity,
							this.targetHost, this.portNo,
							this.oraSid, username, password, debug);
				}
			} catch (Exception te) {
				// A failed connection only prints the stack trace. No entry goes to the error
				// file, unlike the null-connection case below.
				te.printStackTrace();
				return;
			}

			if (conn == null) {

				logToErrorFile("Error  :", entity, "Connection is null " + ""
						+ "targetHost:" + this.targetHost + " "
						+ "reportingName :" + reportingName + " " + "Port :"
						+ this.portNo + " " + "SID :"
						+ this.oraSid);

				System.out.println("Connection is null in "
						+ "OraTempFileIOTest: " + "targetHost:"
						+ this.targetHost + "  " + "reportingName :"
						+ reportingName + " " + "Port :" + this.portNo
						+ " " + "SID :" + this.oraSid);
				return;
			}

			try {
				st = conn.createStatement();
			} catch (Exception e) {

				logToErrorFile("Error :", "OraTempFileIOTest "
						+ "Failed to Create Statement " + "targetHost:"
						+ this.targetHost + " " + "reportingName :"
						+ reportingName + " " + "Port :" + this.portNo
						+ " " + "SID :" + this.oraSid, "" + e.toString()
						+ "");

				e.printStackTrace();
				closeConn(conn);
				return;
			}

			try {
				rs = st.executeQuery(QRY_GET_TEMP_IO);
				while (rs.next()) {
					list = new ArrayList();
					// Rows are keyed by tempfile name (column 2). Two rows with the same name
					// would leave only the last one in result_Hash.
					parameter = rs.getString(2);
					v_1 = rs.getDouble(4);
					v_2 = rs.getDouble(5);
					v_3 = rs.getDouble(6);
					v_4 = rs.getDouble(7);
					v_5 = rs.getDouble(8);
					v_6 = rs.getDouble(9);
					v_7 = rs.getDouble(10);
					v_8 = rs.getDouble(11);
					v_9 = rs.getDouble(12);
					v_10 = rs.getDouble(13);

					// The list stores v_1 to v_11 in column order 4 to 14. The diff code below
					// reads them back by index 0 to 10, so this order must stay aligned with it.
					double v_11 = rs.getDouble(14);
					list.add(new Double(v_1));
					list.add(new Double(v_2));
					list.add(new Double(v_3));
					list.add(new Double(v_4));
					list.add(new Double(v_5));
					list.add(new Double(v_6));
					list.add(new Double(v_7));
					list.add(new Double(v_8));
					list.add(new Double(v_9));
					list.add(new Double(v_10));
					list.add(new Double(v_11));

					result_Hash.put(parameter, list);
				}

				// Closing here and again in the finally block is harmless, because each close
				// helper catches its own exceptions.
				closeRs(rs);
				closeStmt(st);
				closeConn(conn);

				if (result_Hash == null || (result_Hash.size() <= 0))
					return;
				else {
					Enumeration enum_MyHash = result_Hash.keys();
					while (enum_MyHash.hasMoreElements()) {
						parameter = (String) enum_MyHash.nextElement();
						// Compute differences
						list = (ArrayList) result_Hash.get(parameter);
						// check prev hash
						if (prevHash == null || (prevHash.size() <= 0)) {
							// if prev hash doesn't contains values
							ArrayList newlist = new ArrayList();
							// With no previous snapshot, every file reports six -5 values,
							// matching the six measures set in the constructor.
							newlist.add(new Double(-5));
							newlist.add(new Double(-5));
							newlist.add(new Double(-5));
							newlist.add(new Double(-5));
							newlist.add(new Double(-5));
							newlist.add(new Double(-5));
							addNewMeasure(parameter, newlist);
							continue;
						}

						// A file absent from the previous snapshot reports nothing this poll. It
						// still enters prevHash below, so it is reported from the next poll on.
						ArrayList prevList = (ArrayList) prevHash
								.get(parameter);

						if (prevList == null)
							continue;

						v_1 = (Double) list.get(0);
						v_2 = (Double) list.get(1);
						v_3 = (Double) list.get(2);
						v_4 = (Double) list.get(3);
						v_5 = (Double) list.get(4);
						v_6 = (Double) list.get(5);
						v_7 = (Double) list.get(6);
						v_8 = (Double) list.get(7);
						v_9 = (Double) list.get(8);
						v_10 = (Double) list.get(9);
						double v_11 = (Double) list.get(10);

						double pv_1 = (Double) prevList.get(0);
						double pv_2 = (Double) prevList.get(1);
						double pv_3 = (Double) prevList.get(2);
						double pv_4 = (Double) prevList.get(3);
						double pv_5 = (Double) prevList.get(4);
						double pv_6 = (Double) prevList.get(5);
						double pv_7 = (Double) prevList.get(6);
						double pv_8 = (Double) prevList.get(7);
						double pv_9 = (Double) prevList.get(8);
						double pv_10 = (Double) prevList.get(9);
						double pv_11 = (Double) prevList.get(10);

						// Every counter becomes its increase since the last poll, or -5 when it
						// dropped. The later divisions check for positive or non-negative values
						// so that a -5 passes through unchanged.
						v_1 = getDiffValue(v_1, pv_1);
						v_2 = getDiffValue(v_2, pv_2);
						v_3 = getDiffValue(v_3, pv_3);
						v_4 = getDiffValue(v_4, pv_4);
						v_5 = getDiffValue(v_5, pv_5);
						v_6 = getDiffValue(v_6, pv_6);
						v_7 = getDiffValue(v_7, pv_7);
						v_8 = getDiffValue(v_8, pv_8);
						v_9 = getDiffValue(v_9, pv_9);
						v_10 = getDiffValue(v_10, pv_10);
						v_11 = getDiffValue(v_11, pv_11);

						// average latency per small synchronous read
						if (v_11 > 0) {
							v_9 = v_9 / v_11;
						}

						// A -5 latency divided by a positive request count turns small and
						// negative, for example -5 / 100 = -0.05, so it is forced back to -5.
						if (v_9 < 0) {
							v_9 = -5;
						}

						// service times from milliseconds to seconds
						if (v_3 > 0) {
							v_3 = v_3 / 1000;
						}

						if (v_4 > 0) {
							v_4 = v_4 / 1000;
						}

						if (v_7 > 0) {
							v_7 = v_7 / 1000;
						}

						if (v_8 > 0) {
							v_8 = v_8 / 1000;
						}

						// v_1 and v_2 are replaced by requests per second, while v_3 and v_4 are
						// divided by the request counts saved before that. Example: 200 large
						// reads and 4000 ms gives v_3 = 4 s, then v_1 = 200 / 4 = 50, then
						// v_3 = 4 / 200 = 0.02.
						double largeReadReqs = v_1;
						double smallReadReqs = v_2;
						// A divisor of -5 or 0 leaves the numerator as it is. So when a service
						// time is missing, the request rate stays the raw request count.
						if (v_1 >= 0 && v_3 > 0) {
							v_1 = v_1 / v_3;
						}

						if (v_2 >= 0 && v_4 > 0) {
							v_2 = v_2 / v_4;
						}

						if (v_3 >= 0 && v_1 > 0) {
							v_3 = v_3 / largeReadReqs;
						}

						if (v_4 >= 0 && v_2 > 0) {
							v_4 = v_4 / smallReadReqs;
						}

						// Write columns follow the same pattern: v_5 and v_6 become requests per
						// second, then v_7 and v_8 become seconds per request using the saved
						// request counts.
						double largeWriteReqs = v_5;
						double smallWriteReqs = v_6;
						if (v_5 >= 0 && v_7 > 0) {
							v_5 = v_5 / v_7;
						}

						if (v_6 >= 0 && v_8 > 0) {
							v_6 = v_6 / v_8;
						}

						if (v_7 >= 0 && v_5 > 0) {
							v_7 = v_7 / largeWriteReqs;
						}

						if (v_6 > 0 && v_8 >= 0) {
							v_8 = v_8 / smallWriteReqs;
						}

						// The six reported values in order are seconds per large read, seconds per
						// small read, seconds per large write, seconds per small write, average
						// small sync read latency and the change in total_io_seconds. The
						// per-second rates in v_1, v_2, v_5 and v_6 are not reported.
						ArrayList newlist = new ArrayList();
						newlist.add(new Double(v_3));
						newlist.add(new Double(v_4));
						newlist.add(new Double(v_7));
						newlist.add(new Double(v_8));
						newlist.add(new Double(v_9));
						newlist.add(new Double(v_10));

						addNewMeasure(parameter, newlist);
					}
					// Replaced only after a poll that returned rows, so an empty result keeps the
					// older snapshot. The clone is shallow, which is enough because each poll
					// builds new lists.
					prevHash = (Hashtable) result_Hash.clone();
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.out
						.println("Exception Occured in "
								+ "OraTempFileIOTest.computeMeasures():"
								+ e.toString());

				logToErrorFile("Error  :", entity
						+ " ComputeMeasures() exception while uploading"
						+ " targetHost:" + this.targetHost + " "
						+ "reportingName :" + reportingName + " " + "Port :"
						+ this.portNo + " " + "SID :"
						+ this.oraSid, "" + e.toString() + "");

				return;
			} finally {
				// Runs on success, on exception and on the empty-result return alike, so the
				// statement and connection are always released once the connection has been
				// opened.
				closeRs(rs);
				closeStmt(st);
				closeConn(conn);
			}
		} else { // old DB version

			// For versions before 12c, nothing is measured. The notice is logged on the first call
			// and then on every fourth call.
			if ((msgLogCounter > 3) || msgLogCounter == 0) {
				logToErrorFile("INFO :",
						" OraTempFileIOTest support from Oracle12C onwards ",
						"targetHost:" + this.targetHost + "  "
								+ "reportingName :" + reportingName + " "
								+ "Port :" + this.portNo + " " + "SID :"
								+ this.oraSid);

				msgLogCounter = 0;
			}
			msgLogCounter++;
			return;
		}
	}

	/**
	 * Closing errors are swallowed without a trace. Setting the parameter to null affects only the
	 * local copy.
	 */
	private void closeRs(ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
				rs = null;
			} catch (Exception ex) {
			}
		}
	}

	private void closeStmt(Statement pst) {
		if (pst != null) {
			try {
				pst.close();
				pst = null;
			} catch (Exception ex) {
				ex.printStackTrace();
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
			} catch (Exception ex) {
				ex.printStackTrace();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * Returns 0 for null, empty, "none" or unparsable text, otherwise the parsed number.
	 */
	private double getDoubleValue(String doubleStr) {
		double valDouble = 0;
		try {
			if (doubleStr == null || doubleStr.length() == 0
					|| doubleStr.equalsIgnoreCase("none")) {
				valDouble = 0;
			} else {
				valDouble = Double.parseDouble(doubleStr);
			}
		} catch (Exception e) {
			valDouble = 0;
		}
		return valDouble;
	}

	/**
	 * Returns current minus previous, or -5 when the counter went down. Example: 150 after 100
	 * gives 50, while 90 after 100 gives -5.
	 */
	private double getDiffValue(double currentValue, double prevValue) {
		double diffValue = -5;
		if (currentValue >= prevValue) {
			diffValue = currentValue - prevValue;
			if (diffValue < 0) {
				diffValue = -5;
			}
		} else {
			diffValue = -5;
		}
		return diffValue;
	}

	/**
	 * Runs one poll with the command-line arguments as test parameters. Since prevHash starts
	 * empty, any files it finds are reported only with -5 values.
	 */
	public static void main(String[] t) {
		OraTempFileIOTest fileIOTest = new OraTempFileIOTest(t);
		fileIOTest.computeMeasures(new Hashtable());
	}
}
