/*
 * Gathers MySQL cluster status for one monitored server and caches it in a static table that all
 * instances share, keyed by reporting name, port and database. The constructor reads the test
 * parameters, turns "null" or "none" values into defaults, builds the JDBC URL and connection
 * properties (SSL, keystores, public key retrieval) and a list of fallback nodes. collectMetrics
 * throttles runs per reporting name through a shared last-run table and then calls findDet.
 * findDet connects, trying the fallback nodes in turn if needed, and uses the version string to
 * tell an NDB build from InnoDB. For an InnoDB cluster it stores the group members and the
 * instance host:port pairs, which subclasses read back through getData.
 */
import com.eg.EgInstallInfo;
import com.eg.EgTesterInfo;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class EgMySQLCluExtBase extends GenericTest {

	/**
	 * Key into the per-server table that findDet builds; Member_list, Cluster_availability and the
	 * two engine constants below are keys into the same table.
	 */
	static final String Host_List = "Available_Nodes";
	private boolean isInnoDB = false;
	private boolean isInnoDBCluster = false;
	static final String Member_list = "MemberStatus";
	/**
	 * Shared by all instances: maps "reportingName:port:db" to the table built by findDet, and is
	 * emptied for that key when the primary connection fails.
	 */
	protected static Hashtable measureHash = new Hashtable();
	static final String Cluster_availability = "Cluster_Status";
	static final String NDB_ENGINE_STATUS = "NDB_Engine";
	static final String INNODB_ENGINE_STATUS = "INNODB_Engine";
	/**
	 * Maps reportingName to the last collection time in milliseconds, so instances with the same
	 * reporting name share one throttle.
	 */
	private static Hashtable lastTimeHash = new Hashtable();
	/**
	 * Lock held only while a per-target lock key is first created in syncHash.
	 */
	private static final Object syncFlag = new Object();
	/**
	 * Lock that getData holds while reading measureHash.
	 */
	private static String metricSync = new String("metricSync");
	protected static String myDatePattern = "dd/MM/yy hh:mm:ss a";
	/**
	 * Shared formatter used by printOut; the pattern gives a 12-hour clock with an AM/PM marker.
	 */
	protected static SimpleDateFormat mySDF = new SimpleDateFormat(
			myDatePattern);
	/**
	 * Empty until the first constructor loads the separator from EgTesterInfo while holding sync0;
	 * an empty value means it has not been loaded yet.
	 */
	protected static String fieldSep = new String("");
	protected static String sync0 = new String("x");
	private static Hashtable ht_metrics = new Hashtable();
	private static Hashtable htInnoDBMetrics = new Hashtable();

	final int BYTES_KB = 1024;
	final int BYTES_MB = 1024 * 1024;
	final int BYTES_GB = 1024 * 1024 * 1024;
	final double SECONDS_MINUTES_CONVERSION = 60;

	protected String db = null;
	protected String userName = null;
	protected String password = null;
	protected long timePeriod = 0;

	/**
	 * Per-instance copy of the time kept in lastTimeHash, read before and written back after each
	 * interval check.
	 */
	private long lastTime = 0;
	private static Hashtable ht_lastMeasurePeriod = new Hashtable();
	private static Hashtable maxConnHash = new Hashtable();
	protected boolean isSSL = false;
	protected String trustCertificate = "";
	protected String trustCertificatePassword = "";
	protected String verifyCA = "";
	protected boolean isVerifyCA = false;
	protected String keyCertificate = "";
	protected String keyCertificatePassword = "";
	protected String allowPublicKey = null;
	protected boolean isAllowPublicKey = false;
	/**
	 * URL of the primary target; findDet works on a local copy, so fallback URLs never replace it.
	 */
	protected String mySqlUrl = "";
	/**
	 * Holds the user, password and keystore settings for both the primary and the fallback
	 * connections.
	 */
	protected Properties props = new Properties();
	private static HashMap syncHash = new HashMap();
	protected String availableNodes = "";
	/**
	 * host:port strings from include_available_nodes, excluding the target itself, tried in order
	 * when the primary cannot be reached.
	 */
	protected ArrayList additionalNodeList = new ArrayList();

	public EgMySQLCluExtBase(String args[]) {
		super(args);
		// DB Info
		try {
			db = getValueForParam("db");
			userName = getValueForParam("username");
			password = getValueForParam("password");
			timePeriod = getValueForParam(measurePeriod);
			String sslValue = getValueForParam("ssl");
			verifyCA = getValueForParam("verify_ca");
			trustCertificatePassword = getValueForParam("truststore_password");
			keyCertificatePassword = getValueForParam("keystore_password");
			allowPublicKey = getValueForParam("allow_public_key");
			availableNodes = getValueForParam("include_available_nodes");

			if (db == null || db.equalsIgnoreCase("NULL")
					|| db.equalsIgnoreCase("none")) {
				db = "";

			}

			if (userName == null || userName.equalsIgnoreCase("NULL")
					|| userName.equalsIgnoreCase("none")) {
				userName = "";

			}

			// The password is compared after decryption, so an encrypted "none" also clears it;
			// the value is decrypted again when the properties are set.
			if (password == null
					|| com.eg.EgCrypt.decrypt(password)
							.equalsIgnoreCase("NULL")
					|| com.eg.EgCrypt.decrypt(password).equalsIgnoreCase(
							"none")) {
				password = "";

			}

			// Checking for public key retrieval requirement
			if (allowPublicKey != null
					&& (allowPublicKey.trim().equalsIgnoreCase("true")
							|| allowPublicKey.trim()
									.equalsIgnoreCase("y") || allowPublicKey
							.trim().equalsIgnoreCase("yes"))) {
				// true, y or yes, ignoring case and surrounding spaces, sets the flag; verify_ca
				// and ssl below use the same test.
				isAllowPublicKey = true;
			}

			// Checking for SSL Validation
			if (verifyCA != null
					&& (verifyCA.trim().equalsIgnoreCase("true")
							|| verifyCA.trim().equalsIgnoreCase("y") || verifyCA
							.trim().equalsIgnoreCase("yes"))) {
				isVerifyCA = true;
			}

			// Checking for SSL
			if (sslValue != null
					&& (sslValue.trim().equalsIgnoreCase("true")
							|| sslValue.trim().equalsIgnoreCase("y") || sslValue
							.trim().equalsIgnoreCase("yes"))) {
				isSSL = true;
			}

			if (availableNodes == null
					|| availableNodes.equalsIgnoreCase("NULL")
					|| availableNodes.equalsIgnoreCase("none")) {
				// Normalised to "none" so the single-value branch below adds nothing.
				availableNodes = "none";
			}
			StringTokenizer st = null;
			System.out.println(entity + " availableNodes::" + availableNodes);
			// A pipe takes precedence over a comma: "a:3306|b:3307,c" splits only on the pipe,
			// giving "a:3306" and "b:3307,c".
			if (availableNodes != null && availableNodes.indexOf("|") > -1) {
				st = new StringTokenizer(availableNodes, "|");
			} else if (availableNodes != null
					&& availableNodes.indexOf(",") > -1) {
				st = new StringTokenizer(availableNodes, ",");
			}

			// Tokens equal to this string, ignoring case, are skipped: with host db1 and port
			// 3306, "db1:3306" is left out. The comparison uses the untrimmed token, while added
			// tokens are trimmed.
			String hostandPort = (targetHost + ":" + portNo);
			if (st != null) {
				String hostAndPort = "";
				while (st.hasMoreTokens()) {
					String hostandPorts = st.nextToken();
					if (hostandPorts != null
							&& hostandPorts.trim().length() > 0
							&& !hostandPort.equalsIgnoreCase(hostandPorts)) {
						additionalNodeList.add(hostandPorts.trim());
					}

				}

			} else {
				// A value with no separator is added as it is, unless it is "none" or equals the
				// target.
				if (!availableNodes.equalsIgnoreCase("none")
						&& !hostandPort.equalsIgnoreCase(availableNodes)) {
					additionalNodeList.add(availableNodes);
				}
			}
			System.out.println(entity + " additionalNodeList :"
					+ additionalNodeList + " targetHost :" + targetHost
					+ " reportingName :" + reportingName + " Port :" + portNo);
			// Preparing URL
			if (isSSL) {
				if (isVerifyCA == true) {
					mySqlUrl = "jdbc:mysql://" + targetHost + ":" + portNo
							+ "/" + db
							+ "?verifyServerCertificate=true&useSSL=true&requireSSL=true"
							+ "&serverTimezone=UTC";
				} else {
					mySqlUrl = "jdbc:mysql://" + targetHost + ":" + portNo
							+ "/" + db
							+ "?verifyServerCertificate=false&useSSL=true&requireSSL=true"
							+ "&serverTimezone=UTC";
				}
			} else {
				mySqlUrl = "jdbc:mysql://" + targetHost + ":" + portNo + "/"
						+ db
						+ "?useSSL=false&serverTimezone=UTC";
			}

			// Adding Public Key
			if (isAllowPublicKey == true) {
				mySqlUrl += "&allowPublicKeyRetrieval=true";
			} else {
				mySqlUrl += "&allowPublicKeyRetrieval=false";
			}

			// Readying Decrypted password
			props.setProperty("user", userName);
			props.setProperty("password", com.eg.EgCrypt.decrypt(password));

			// Keystore paths are set only when SSL and CA checking are both on. They point into
			// the install directory's bundled JRE, chosen by OS name; for any other OS they stay
			// empty strings.
			if (isSSL && isVerifyCA) {
				String osName = System.getProperty("os.name").toLowerCase();
				if (osName.indexOf("win") > -1) {
					trustCertificate = EgInstallInfo.getInstallDir()
							+ "\\jre\\lib\\security\\cacerts";
					keyCertificate = EgInstallInfo.getInstallDir()
							+ "\\jre\\lib\\security\\keystore";
				} else if ((osName.indexOf("nix") > -1)
						|| (osName.indexOf("nux") > -1)
						|| (osName.indexOf("aix") > -1)) {
					trustCertificate = EgInstallInfo.getInstallDir()
							+ "/jre/lib/security/cacerts";
					keyCertificate = EgInstallInfo.getInstallDir()
							+ "/jre/lib/security/keystore";
				}
				if (trustCertificate == null
						|| trustCertificate.equalsIgnoreCase("none")
						|| trustCertificate.equalsIgnoreCase("NULL")) {
					trustCertificate = "";
					// An empty truststore path or password is logged, but setup continues and
					// still sets the keystore properties.
					logToErrorFile("Error : ", entity
							+ "trustCertificate key file is null or empty.",
							"targetHost :" + targetHost
							+ " reportingName :" + reportingName + " Port :"
							+ portNo);
				}
				if (trustCertificatePassword == null
						|| trustCertificatePassword.equalsIgnoreCase("none")
						|| trustCertificatePassword.equalsIgnoreCase("NULL")) {
					trustCertificatePassword = "";
					logToErrorFile("Error : ", entity
							+ "trustCertificatePassword is null or empty.",
							"targetHost :" + targetHost
							+ " reportingName :" + reportingName + " Port :"
							+ portNo);
				}
				if (keyCertificate == null
						|| keyCertificate.equalsIgnoreCase("none")
						|| keyCertificate.equalsIgnoreCase("NULL")) {
					keyCertificate = "";
				}
				if (keyCertificatePassword == null
						|| keyCertificatePassword.equalsIgnoreCase("none")
						|| keyCertificatePassword.equalsIgnoreCase("NULL")) {
					keyCertificatePassword = "";
				}

				// The truststore password is decrypted before it goes to the driver. The client
				// keystore is configured only when a non-blank keystore password was given.
				trustCertificatePassword = com.eg.EgCrypt
						.decrypt(trustCertificatePassword);

				props.setProperty("trustCertificateKeyStoreUrl", "file:"
						+ trustCertificate);
				props.setProperty("trustCertificateKeyStorePassword",
						trustCertificatePassword);
				if (keyCertificatePassword != null
						&& keyCertificatePassword.trim().length() > 0
						&& keyCertificate != null) {
					keyCertificatePassword = com.eg.EgCrypt
							.decrypt(keyCertificatePassword);
					props.setProperty("clientCertificateKeyStoreUrl", "file:"
							+ keyCertificate);
					props.setProperty("clientCertificateKeyStorePassword",
							keyCertificatePassword);
				}

			}
			System.out.println(entity + "" + " measureCount :" + measureCount
					+ " "
					+ "mysqlURL :" + mySqlUrl + " targetHost :" + targetHost
					+ " reportingName :" + reportingName + " Port :" + portNo);

			// Getting DD field separator
			if (fieldSep.length() == 0) {
				synchronized (sync0) {
					if (fieldSep.length() == 0) {
						EgTesterInfo ti = new EgTesterInfo("agent");
						fieldSep = ti.getDDSeparator1();
					}
				}
			}

			fixedTestPeriod = true;
			// Stores lastTime, still 0, under reportingName, which replaces any earlier time for
			// that name; the next interval check then compares the full epoch milliseconds with
			// the threshold.
			setLastExectionTime();
		} catch (Exception e) {
			e.printStackTrace();
			// A failure here is only logged, so the object keeps whatever fields were set before
			// the exception.
			printOutStackTrace(entity
					+ " Exception occured in constructor.."
					+ "targetHost :" + targetHost + " portNo :" + portNo, e);

		}
	}

	/**
	 * Runs findDet at most once per throttle window for each reporting name; calls for the same
	 * target are serialised on a lock object looked up by target key.
	 */
	public void collectMetrics() {
		String monRes = "";
		// Lock key is reportingName:targetHost:portNo, so only instances for the same target wait
		// on each other.
		String hashKey = reportingName + ":" + targetHost + ":" + portNo;
		String syncKeyObj = (String) syncHash.get(hashKey);
		if (syncKeyObj == null || syncKeyObj.trim().length() == 0) {
			synchronized (syncFlag) {
				syncKeyObj = (String) syncHash.get(hashKey);
				// Checked again inside the lock, so two threads that both found no key create only
				// one entry.
				if (syncKeyObj == null || syncKeyObj.trim().length() == 0) {
					syncKeyObj = new String(hashKey);
					syncHash.put(hashKey, hashKey);
				}
			}
		}

		synchronized (syncKeyObj) {
			getLastExectionTime();
			long crtTmVal = System.currentTimeMillis();
			long tmDiff = crtTmVal - lastTime;
			// Threshold is 90% of measurePeriod: with 300000 and a last run 280000 ms ago, 280000
			// >= 270000, so it collects, which allows a run to come up to 10% early.
			long tmVal = (long) (measurePeriod * 0.9);
			boolean isToCollect = false;
			if (tmDiff >= tmVal) {
				isToCollect = true;
				// Stamped before findDet, so another instance with the same reportingName that
				// gets here during the collection sees a small difference and skips.
				lastTime = crtTmVal;
				setLastExectionTime();
			}
			if (isToCollect == true) {
				findDet();
				// Stamped again after findDet, so the next interval counts from the end of this
				// collection.
				lastTime = System.currentTimeMillis();
				setLastExectionTime();

			}
		}
	}

	private void setLastExectionTime() {

		// Keyed by reportingName alone, not host or port.
		lastTimeHash.put(reportingName, new Long(lastTime));
	}

	private void getLastExectionTime() {

		Long val = (Long) lastTimeHash.get(reportingName);
		System.out.println("getLastExectionTime() : Long values " + val);
		// Auto-unboxing copies the shared time into the instance field.
		lastTime = val;
	}

	/**
	 * Connects to the primary or a fallback node, works out the cluster type and stores the result
	 * in measureHash; every exit path reaches the finally block that closes the JDBC objects.
	 */
	public void findDet() {

		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		ArrayList memberList = new ArrayList();
		Hashtable clusterMembDeatHash = new Hashtable();
		ArrayList hostAndPortList = new ArrayList();
		// Local copy, so fallback URLs built below don't change the field used on the next run.
		String mySqlUrl = this.mySqlUrl;
		try {
			try {
				con = DriverManager.getConnection(mySqlUrl, props);
			} catch (Exception es) {
				es.printStackTrace();
				printOutStackTrace(entity
						+ " exception while establish connection for targetHost :"
						+ targetHost + " portNo :" + portNo, es);
				con = null;
			}
			if (con == null) {
				putErrorMessageToLogfile(entity
						+ " Connection is null for targetHost :" + targetHost
						+ " portNo :" + portNo);
				// The previous result is dropped first. If a fallback node connects, the result is
				// rebuilt under the same key, which still uses the primary's reportingName and
				// port.
				if (measureHash != null && measureHash.size() > 0) {
					if (measureHash
							.containsKey(reportingName + ":" + portNo + ":" + db)) {
						measureHash.remove(reportingName + ":" + portNo + ":"
								+ db);

					}
				}
				// Fall back to the additional nodes until one connects
				if (additionalNodeList != null
						&& additionalNodeList.size() > 0) {
					// Nodes are tried in list order and the loop stops at the first connection.
					// The host:port entry goes straight into the URL, so an entry without a port
					// uses the driver's default port.
					for (int i = 0; i < additionalNodeList.size(); i++) {
						String hostAndPort = (String) additionalNodeList.get(i);
						System.out.println(entity + " hostAndPort :"
								+ hostAndPort + " targetHost :" + targetHost
								+ " portNo :" + portNo);
						if (hostAndPort != null
								&& hostAndPort.trim().length() > 0) {
							hostAndPort = hostAndPort.trim();
						}

						mySqlUrl = "";
						// Preparing URL
						if (isSSL) {
							if (isVerifyCA == true) {
								mySqlUrl = "jdbc:mysql://" + hostAndPort + "/"
										+ db
										+ "?verifyServerCertificate=true&useSSL=true&requireSSL=true"
										+ "&serverTimezone=UTC";
							} else {
								mySqlUrl = "jdbc:mysql://" + hostAndPort + "/"
										+ db
										+ "?verifyServerCertificate=false&useSSL=true&requireSSL=true"
										+ "&serverTimezone=UTC";
							}
						} else {
							mySqlUrl = "jdbc:mysql://" + hostAndPort
									+ "/"
									+ db
									+ "?useSSL=false&serverTimezone=UTC";
						}

						// Adding Public Key
						if (isAllowPublicKey == true) {
							mySqlUrl += "&allowPublicKeyRetrieval=true";
						} else {
							mySqlUrl += "&allowPublicKeyRetrieval=false";
						}

						try {
							con = DriverManager.getConnection(mySqlUrl, props);
						} catch (Exception es) {
							es.printStackTrace();
							printOutStackTrace(entity
									+ " exception while establish connection for hostandPort :"
									+ hostAndPort + " targetHost :" + targetHost
									+ " portNo :" + portNo, es);
							con = null;
						}

						if (con != null) {
							printOut(" mySqlUrl :" + mySqlUrl
									+ " targetHost :" + targetHost + " portNo :"
									+ portNo);
							printOut(" Connection established from additionalNodes hostandPort::"
									+ hostAndPort + " targetHost :" + targetHost
									+ " portNo :" + portNo);
							break;

						}

					}

				}
			}

			// No node could be reached: nothing is stored, and getData returns null for this key.
			if (con == null) {
				return;
			}

			String versionString;
			String innodbQuery;
			try {
				stmt = con.createStatement();
				
				versionString = "select @@version";
				innodbQuery = "select * from mysql_innodb_cluster_metadata.clusters";
			}

			catch (Exception e) {
				putErrorMessageToLogfile("MySQL Cluster Availability Failed to Create Statement");
				printOutStackTrace(
						"Error: MySQL Cluster Availability Failed to Create Statement",
						e);
				closeConn(con);
				return;

			}
			// A failure of the version query is printed here; the code then reads from the result
			// set.
			try {
				rs = stmt.executeQuery(versionString);

			} catch (Exception e) {
				e.printStackTrace();
			}
			String versionStr = "";
			while (rs.next()) {
				versionStr = rs.getString(1);
			}
			printOut(" versionString :" + versionStr + " targetHost :"
					+ targetHost + " portNo :" + portNo);

			closeRs(rs);

			// An empty version string leaves nothing to classify, so the method returns without
			// storing.
			if (versionStr == null || versionStr.trim().length() <= 0) {
				return;

			}
			// An NDB cluster build reports both "ndb" and "cluster" in its version
			if (versionStr != null && versionStr.indexOf("ndb") > -1
					&& versionStr.indexOf("cluster") > -1) {
				// For an NDB build only the engine flag is stored; there are no members or host
				// list.
				clusterMembDeatHash.put(NDB_ENGINE_STATUS, "Yes");
				measureHash.put(reportingName + ":" + portNo + ":" + db,
						clusterMembDeatHash);
				printOut(" clusterMembDeatHash :" + clusterMembDeatHash
						+ " targetHost :" + targetHost + " portNo :" + portNo);
			} else {
				// Any other version is treated as InnoDB. This flag and isInnoDBCluster are
				// instance fields that this class sets only to true, so they stay true for later
				// runs.
				isInnoDB = true;
				printOut(" innodbQuery :" + innodbQuery + " targetHost :"
						+ targetHost + " portNo :" + portNo);
				rs = stmt.executeQuery(innodbQuery);
				String clusterName1 = "";
				// Any row marks the server as part of an InnoDB cluster; the name kept is column 2
				// of the last row.
				while (rs.next()) {
					clusterName1 = rs.getString(2);
					isInnoDBCluster = true;
				}
				closeRs(rs);

				printOut(" clusterName :" + clusterName1 + " targetHost :"
						+ targetHost + " portNo :" + portNo);

				String executeQuery = "select * from  performance_schema.replication_group_members";
				if (isInnoDBCluster) {
					printOut(" query :" + executeQuery + " targetHost :"
							+ targetHost + " portNo :" + portNo);
					rs = stmt.executeQuery(executeQuery);
					// The first seven columns of each group member row are copied as strings, in
					// column order, into one list per member.
					while (rs.next()) {
						String str1 = rs.getString(1);
						String str2 = rs.getString(2);
						String str3 = rs.getString(3);
						String str4 = rs.getString(4);
						String str5 = rs.getString(5);
						String str6 = rs.getString(6);
						String str7 = rs.getString(7);
						ArrayList memberStatus = new ArrayList();
						memberStatus.add(str1);
						memberStatus.add(str2);
						memberStatus.add(str3);
						memberStatus.add(str4);
						memberStatus.add(str5);
						memberStatus.add(str6);
						memberStatus.add(str7);
						memberList.add(memberStatus);
					}
					closeRs(rs);

					// Tables stored for an InnoDB cluster carry the status "yes", the engine flag,
					// the member list and the host list; without cluster metadata rows only the
					// status "no" is stored.
					clusterMembDeatHash.put(Cluster_availability, "yes");
					clusterMembDeatHash.put(INNODB_ENGINE_STATUS, "yes");
					clusterMembDeatHash.put(Member_list, memberList);

					String executeQuery1 = "select * from mysql_innodb_cluster_metadata.instances";
					printOut(" executeQuery :" + executeQuery1
							+ " targetHost :" + targetHost + " portNo :"
							+ portNo);
					rs = stmt.executeQuery(executeQuery1);
					while (rs.next()) {
						// Column 5 of each instances row is read as a host:port address.
						String hostAndPort = rs.getString(5);
						printOut(" instanceName :" + hostAndPort
								+ " targetHost :" + targetHost + " portNo :"
								+ portNo);
						ArrayList values = new ArrayList();
						hostAndPortList.add(hostAndPort);
					}
					closeRs(rs);

					// Closed before the host list is parsed; the finally block calls close again
					// on the same objects.
					closeStmt(stmt);
					closeConn(con);
					String host = "";
					String port = "";
					String hostandPort1 = "";
					ArrayList allHostAndpportList = new ArrayList();
					for (int i = 0; i < hostAndPortList.size(); i++) {
						String hostandPort = (String) hostAndPortList.get(i);
						printOut(" hostAndPort :" + hostandPort
								+ " targetHost :" + targetHost + " portNo :"
								+ portNo);
						// Tokens are taken in pairs: "db2:3306" gives [db2, 3306]. An address with
						// an odd number of colon-separated parts throws on the second nextToken,
						// the outer catch ends the run, and nothing is stored.
						StringTokenizer st = new StringTokenizer(hostandPort,
								":");
						while (st.hasMoreTokens()) {
							ArrayList nodesList = new ArrayList();
							host = st.nextToken();
							port = st.nextToken();
							nodesList.add(host);
							nodesList.add(port);
							allHostAndpportList.add(nodesList);
						}

					}
					clusterMembDeatHash.put(Host_List, allHostAndpportList);
					printOut(" hostList :" + allHostAndpportList
							+ " targetHost :" + targetHost + " portNo :"
							+ portNo);

				} else {
					clusterMembDeatHash.put(Cluster_availability, "no");
				}
				// Replaces any earlier table under the key that getData reads with the same
				// reportingName:port:db form.
				measureHash.put(reportingName + ":" + portNo + ":" + db,
						clusterMembDeatHash);
				printOut(" clusterMembDeatHash :" + clusterMembDeatHash
						+ " targetHost :" + targetHost + " portNo :" + portNo);
				printOut(" measureHash :" + measureHash + " targetHost :"
						+ targetHost + " portNo :" + portNo);

			}

		} catch (Exception e) {
			// Any SQL or parsing failure ends the run, only printed, with measureHash left as it
			// was at that point.
			e.printStackTrace();

		} finally {

			closeRs(rs);
			closeStmt(stmt);
			closeConn(con);

		}

	}

	// Get the metric information from the collector thread
	protected Hashtable getData(String ip) {
		// Returns the cached table, or null if nothing has been collected yet or the last
		// connection attempt failed.
		Hashtable myBaseData = null;

		// Synchronize on the string metricSync so all threads can use
		synchronized (metricSync) {
			myBaseData = (Hashtable) measureHash.get(ip);
		}

		return myBaseData;
	}

	// Dummy method to enable the child classes to override the value
	protected long getValueForParam(long temp) {
		// Returns 0 in this class; the constructor uses this overload for timePeriod, so
		// subclasses override it to supply a value.
		return 0;
	}

	// Get the database version
	protected static double getDatabaseVersion(String hostName, String port,
			String databaseName, String userName, String password) {
		// Opens its own plain connection without the SSL or keystore settings; connection errors
		// are swallowed, which leaves the version empty and returns 0.
		Connection con = null;
		double version_double = 0;
		String version = "";
		String debug = "getDatabaseVersion :";

		try {

			String url = "jdbc:mysql://" + hostName + ":" + port + "/"
					+ databaseName + "?useSSL=false&serverTimezone=UTC";
			con = DriverManager.getConnection(url, userName, password);

			DatabaseMetaData dmd = con.getMetaData();
			version = dmd.getDatabaseProductVersion();

		} catch (Exception e) {

		} finally {
			try {
				if (con != null)
					con.close();

			} catch (Exception eg) {
			}
		}

		System.out.println(debug + " [EGMySqlStatTest]-dbversion : " + version);

		try {
			// Keeps major.minor when there are three or more parts: "8.0.33" gives 8.0, "5.7"
			// gives 5.0 and "5" gives 5.0. A part that is not numeric gives 0.
			StringTokenizer stoken = new StringTokenizer(version, ".");
			String major = "";
			String minor = "";
			int countTokens = stoken.countTokens();
			if (stoken.hasMoreTokens())
				major = stoken.nextToken();
			if (stoken.hasMoreTokens())
				minor = stoken.nextToken();
			String minor1 = "";
			if (countTokens >= 3)
				minor1 = major + "." + minor;
			else
				minor1 = major;

			String verStr = minor1.trim();
			try {
				if (verStr != null && verStr.length() > 0)
					return Double.parseDouble(verStr.trim());
			} catch (Exception ee) {
			}
		} catch (Exception e) {
		}
		return version_double;
	}

	// holder of the calculation of per second value
	protected double perSecCalc(double calcValue) {
		// Negative input, or timeSinceLastTest of zero or less, gives 0; otherwise 600 over 300
		// gives 2.0.
		double result = 0;
		if (calcValue >= 0) {
			if (timeSinceLastTest > 0) {
				result = calcValue / timeSinceLastTest;
			}
		}
		return result;

	}

	// debug print out
	public void printOut(String message) {
		printOut(message, true);
	}

	// debug print out overload
	public void printOut(String message, boolean toPrint) {
		if (toPrint) {
			// Each line carries reportingName, entity and a timestamp in the shared date pattern.
			System.out.println(" >> [ " + reportingName + " ] : [ " + entity
					+ " ] : [ " + mySDF.format(new java.util.Date())
					+ " ] : >> " + message);
		}

	}

	// Error log file entry
	public void putErrorMessageToLogfile(String message) {
		// Each helper passes its level label and "reportingName : entity" as the source to
		// logToErrorFile.
		logToErrorFile("ERROR :", reportingName + " : " + entity, message);
	}

	public void putInfoMessageToLogfile(String message) {
		logToErrorFile("INFO :", reportingName + " : " + entity, message);
	}

	public void putWarningMessageToLogfile(String message) {
		logToErrorFile("WARNING :", reportingName + " : " + entity,
				message);
	}

	// Print out stack trace
	public void printOutStackTrace(String message, Exception e) {
		// The console gets only e.toString(); the error log gets the full trace, or toString if
		// building the trace fails.
		String debug = "[StackTrace] :" + message + " :";
		String printStack = null;

		// Printout the stack trace
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			printStack = sw.toString();
			pw.close();
		} catch (Exception pe) {
			printStack = e.toString();
		}
		printOut(debug + e.toString());
		putErrorMessageToLogfile(debug + printStack);
	}

	// Close the result set
	protected void closeRs(ResultSet rs) {

		// Errors while closing are printed and not rethrown, so findDet's cleanup goes on to the
		// statement and the connection.
		if (rs != null) {
			try {
				rs.close();
				rs = null;
			} catch (Exception ste) {
				ste.printStackTrace();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

	}

	// Close the statement
	protected void closeStmt(Statement stmt) {

		if (stmt != null) {
			try {
				stmt.close();

				stmt = null;
			} catch (Exception ste) {

				ste.printStackTrace();
			} catch (Throwable t) {

				t.printStackTrace();

			}
		}

	}

	// Close the database connection
	protected void closeConn(Connection con) {

		if (con != null) {
			try {
				con.close();

				con = null;
			} catch (Exception ste) {

				ste.printStackTrace();
			} catch (Throwable t) {

				t.printStackTrace();

			}
		}
	}

	// Subtract the previous value from the current one; returns -5 if either
	// value is negative or the current value is smaller than the previous one
	protected double getDiff(double curPagesWritten,
			double preValue) {

		// Current 120 and previous 100 give 20; current 90 and previous 100 leave the -5 sentinel.
		double bdTransVal = -5;
		if (curPagesWritten >= 0 && preValue >= 0) {

			if (curPagesWritten >= preValue) {
				System.out.println("curValue :" + curPagesWritten
						+ "prevValue :" + preValue);
				bdTransVal = curPagesWritten - preValue;
				System.out.println("diffValue :" + bdTransVal);
			}
		}
		return bdTransVal;
	}

	// Check the return value for nulls
	protected String getValue(String value) {

		String val = "";
		if (value == null || value.trim().length() == 0) {
			// Null or blank input becomes "-"; any other value is returned trimmed.
			val = "-";
		} else {
			val = value.trim();
		}
		return val;
	}

	// main method
	public static void main(String[] argv) {

		// Create a test and collect its metrics
		EgMySQLCluExtBase test = new EgMySQLCluExtBase(argv);
		// Builds the test from the command-line arguments and runs a single collection.
		test.collectMetrics();
	}

}
