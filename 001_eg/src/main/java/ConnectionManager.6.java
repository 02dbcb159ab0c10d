import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

public class ConnectionManager {

	private static String orcldgsync = new String("orcldgsync");
	private static Hashtable dgVersionHash = new Hashtable();
	private static Hashtable dgAvailHash = new Hashtable();

	private static String syncFlag = new String("syncFlag");

	private static Hashtable sapHanaDetHash = new Hashtable();

	private static HashMap syncHash = new HashMap();
	private static HashMap sqlSyncHash = new HashMap();

	/**
	 * Checks whether Data Guard is configured on the Oracle target, i.e.
	 * whether log_archive_config holds dg_config. The result is cached per
	 * reporting name and SID.
	 */
	public static boolean checkDataguardAvailability(String loggerName,
			String targetHost, String targetPort, String configSID,
			String userName, String password, boolean isTNS, String agentKey) {
		System.out
				.println(loggerName
						+ ":Inside the checkDataguardAvailability():: targetHost:"
						+ targetHost + "  reportingName :" + agentKey + " Port :"
						+ targetPort + " SID :" + configSID + ":Current time::"
						+ new Date());

		Connection tmpConn = null;
		String orclDgState = "";

		String syncInstance = agentKey + ":" + configSID;
		String tempSyncInstance = "no";

		// syncHash is a plain HashMap, so this first read is unsynchronized; the check is repeated
		// under orcldgsync before a lock object is put in, so each key keeps the first instance
		// stored for it.
		String userSyncInstance = (String) syncHash.get(syncInstance);
		if (userSyncInstance == null
				|| userSyncInstance.trim().length() == 0) {
			synchronized (orcldgsync) {
				userSyncInstance = (String) syncHash.get(syncInstance);
				if (userSyncInstance == null
						|| userSyncInstance.trim().length() == 0) {
					userSyncInstance = new String(syncInstance);
					syncHash.put(syncInstance, userSyncInstance);
				}
			}
		}

		if (dgAvailHash == null) {
			synchronized (orcldgsync) {
				if (dgAvailHash == null)
					dgAvailHash = new Hashtable();
			}
		}

		// Fast path without the per-key lock. Any stored value, including the empty string saved
		// after a failure, counts as already collected, and only "yes" (any case) returns true.
		tempSyncInstance = (String) dgAvailHash.get(agentKey + ":" + configSID);

		System.out.println(loggerName + ":dgAvailHash::" + dgAvailHash
				+ " targetHost:" + targetHost + "  reportingName :" + agentKey
				+ " Port :" + targetPort + " SID :" + configSID
				+ ":Current time::" + new Date());

		if (tempSyncInstance != null) {
			System.out.println(loggerName
					+ ":Data already collected for :" + agentKey + ":"
					+ configSID + " ::orclDgState::" + tempSyncInstance
					+ " targetHost:" + targetHost + "  reportingName :" + agentKey
					+ " Port :" + targetPort + " SID :" + configSID
					+ ":Current time::" + new Date());
			if (tempSyncInstance.equalsIgnoreCase("yes"))
				return true;
			else
				return false;
		}

		// Held per reporting name and SID, so different targets collect in parallel while a second
		// caller for the same key waits here. The lock object comes from syncHash, which keeps one
		// String instance per key; a fresh String built from the same text would not exclude
		// anyone.
		synchronized (userSyncInstance) {
			// Re-read under the lock: a caller that waited here finds the value stored by the
			// thread that ran the query and returns it without opening a second connection.
			tempSyncInstance = (String) dgAvailHash.get(agentKey + ":"
					+ configSID);
			System.out.println(loggerName + ":dgAvailHash::" + dgAvailHash
					+ " targetHost:" + targetHost + "  reportingName :" + agentKey
					+ " Port :" + targetPort + " SID :" + configSID
					+ ":Current time::" + new Date());
			if (tempSyncInstance != null) {
				System.out.println(loggerName
						+ ":Data already collected for :" + agentKey + ":"
						+ configSID + " ::orclDgState::" + tempSyncInstance
						+ " targetHost:" + targetHost + "  reportingName :"
						+ agentKey + " Port :" + targetPort + " SID :"
						+ configSID + ":Current time::" + new Date());

				if (tempSyncInstance.equalsIgnoreCase("yes"))
					return true;
				else
					return false;
			}

			System.out
					.println(loggerName
							+ ":collecting the dataguard availability measures:: targetHost:"
							+ targetHost + "  reportingName :" + agentKey
							+ " Port :" + targetPort + " SID :" + configSID
							+ ":Current time::" + new Date());

			Statement stmt = null;
			ResultSet rs = null;
			String sql = "";
			ArrayList oraVersList = new ArrayList();
			int targetVersion = 0;
			int CheckDG = 0;
			int multiTenancy = 0;
			try {
				java.util.Properties tempProp = new java.util.Properties();
				tempProp.put("user", userName);
				tempProp.put("password", password);
				System.out.println(loggerName + ":dgVersionHash::"
						+ dgVersionHash + " targetHost:" + targetHost
						+ "  reportingName :" + agentKey + " Port :" + targetPort
						+ " SID :" + configSID + ":Current time::" + new Date());
				oraVersList = (ArrayList) dgVersionHash.get(agentKey + ":"
						+ configSID);
				System.out.println(loggerName + ":oraVersList::" + oraVersList
						+ " targetHost:" + targetHost + "  reportingName :"
						+ agentKey + " Port :" + targetPort + " SID :"
						+ configSID + ":Current time::" + new Date());
				// Version details are fetched once per key and cached in dgVersionHash. Index 0
				// holds an Integer version, index 1 the string "true" or otherwise, and index 2 is
				// read only when the version is 12 or higher.
				if (oraVersList == null || oraVersList.size() == 0) {
					oraVersList = new ArrayList();
					// check for oracle version..
					oraVersList = checkOracleVersion(loggerName, targetHost,
							targetPort, configSID, userName, password, isTNS);
					System.out.println(loggerName + ":versionList::"
							+ oraVersList + " targetHost:" + targetHost
							+ "  reportingName :" + agentKey + " Port :"
							+ targetPort + " SID :" + configSID
							+ ":Current time::" + new Date());
					// An empty or null result leaves version, CheckDG and multiTenancy at 0, so
					// the plain connection is used. That result is still put into dgVersionHash,
					// and a later call with an empty list fetches the version again.
					if (oraVersList != null && oraVersList.size() > 0) {
						targetVersion = ((Integer) oraVersList.get(0))
								.intValue();
						if (((String) oraVersList.get(1))
								.equalsIgnoreCase("true"))
							CheckDG = 1;
						if (targetVersion >= 12) {
							if (((String) oraVersList.get(2))
									.equalsIgnoreCase("true"))
								multiTenancy = 1;
						}
					}
					dgVersionHash.put(agentKey + ":" + configSID, oraVersList);
				} else {
					targetVersion = ((Integer) oraVersList.get(0)).intValue();
					if (((String) oraVersList.get(1)).equalsIgnoreCase("true"))
						CheckDG = 1;
					if (targetVersion >= 12) {
						if (((String) oraVersList.get(2))
								.equalsIgnoreCase("true"))
							multiTenancy = 1;
					}
				}

				// Only a version 12 or later target whose index 2 is "true" and whose index 1 is
				// not "true" goes through getOraServiceConn; every other combination uses
				// getConnection with the user and password properties.
				if (multiTenancy != 0 && CheckDG == 0)
					tmpConn = getOraServiceConn(loggerName, targetHost,
							targetPort, configSID, userName, password, isTNS);
				else
					tmpConn = getConnection(loggerName, targetHost, targetPort,
							configSID, tempProp, isTNS);

				if (tmpConn == null) {
					logToErrorFile("ERROR: ", agentKey + ":"
							+ configSID, " Oracle connection  is null for host "
							+ targetHost);
					System.out.println(loggerName
							+ ":Connection is null targetHost:" + targetHost
							+ "  reportingName :" + agentKey + " Port :"
							+ targetPort + " SID :" + configSID
							+ ":Current time::" + new Date());
					System.out
							.println(loggerName
									+ ":End of the checkDataguardAvailability() orclDgState::"
									+ orclDgState + " targetHost:" + targetHost
									+ "  reportingName :" + agentKey + " Port :"
									+ targetPort + " SID :" + configSID
									+ ":Current time::" + new Date());
					return false;
				}

				try {
					stmt = tmpConn.createStatement();
				} catch (Exception se) {
					se.printStackTrace();
					closeConn(tmpConn);
				}
				// Data Guard is treated as configured when log_archive_config contains dg_config,
				// compared in lower case. A blank or null value gives "no"; with no row at all
				// orclDgState stays "".
				sql = "select name,value from v$parameter where lower(name)='log_archive_config'";

				rs = stmt.executeQuery(sql);
				// If several rows came back, the last row decides the state.
				while (rs.next()) {
					String archiveName = rs.getString(1);
					String archiveValue = rs.getString(2);
					if (archiveValue != null
							&& archiveValue.trim().length() > 0) {
						archiveValue = archiveValue.toLowerCase().trim();
						if (archiveValue.indexOf("dg_config") > -1) {
							orclDgState = "yes";
						} else {
							orclDgState = "no";
						}
					} else {
						orclDgState = "no";
					}
					System.out.println("archiveValue====>" + archiveValue
							+ ",orclDgState===>" + orclDgState);
				}

				// The result is cached with no expiry, so a later change to the target's Data
				// Guard setup is not seen by this class once a value is stored.
				dgAvailHash.put(agentKey + ":" + configSID, orclDgState);
				System.out.println("Solution rptName:" + agentKey + ":"
						+ configSID + " ::orclDgState::" + orclDgState);

				closeRs(rs);
				closeStmt(stmt);
				closeConn(tmpConn);
			} catch (Exception ex) {
				ex.printStackTrace();

				closeRs(rs);
				closeStmt(stmt);
				closeConn(tmpConn);
				// The state stored on failure is whatever was set before the exception, usually
				// "". Since the fast paths treat any non-null value as collected, later calls
				// return false without querying again.
				dgAvailHash.put(agentKey + ":" + configSID, orclDgState);
				logToErrorFile("ERROR: ", agentKey + ":" + configSID,
						" Executing dataguard availability " + targetHost);

				return false;
			}

			System.out.println(loggerName
					+ ":End of the checkDataguardAvailability() orclDgState::"
					+ orclDgState + " targetHost:" + targetHost + "  reportingName :"
					+ agentKey + " Port :" + targetPort + " SID :" + configSID
					+ ":Current time::" + new Date());

			// Only "yes" gives true; "no" and "" both give false.
			if (orclDgState.equalsIgnoreCase("yes"))
				return true;
			else
				return false;
		}
	}

	/**
	 * Same flow as the overload above, except that the version check and both connection helpers
	 * also receive the environment table, and a null connection is also reported through printOut.
	 * The cache keys and locks are shared, so a result stored by either overload is returned by
	 * both.
	 */
	public static boolean checkDataguardAvailability(String loggerName,
			String targetHost, String targetPort, String configSID,
			String userName, String password, boolean isTNS, String agentKey,
			Hashtable environment) {
		System.out
				.println(loggerName
						+ ":Inside the checkDataguardAvailability():: targetHost:"
						+ targetHost + "  reportingName :" + agentKey + " Port :"
						+ targetPort + " SID :" + configSID + ":Current time::"
						+ new Date());

		Connection tmpConn = null;
		String orclDgState = "";

		String syncInstance = agentKey + ":" + configSID;
		String tempSyncInstance = "no";

		String userSyncInstance = (String) syncHash.get(syncInstance);
		if (userSyncInstance == null
				|| userSyncInstance.trim().length() == 0) {
			synchronized (orcldgsync) {
				userSyncInstance = (String) syncHash.get(syncInstance);
				if (userSyncInstance == null
						|| userSyncInstance.trim().length() == 0) {
					userSyncInstance = new String(syncInstance);
					syncHash.put(syncInstance, userSyncInstance);
				}
			}
		}

		if (dgAvailHash == null) {
			synchronized (orcldgsync) {
				if (dgAvailHash == null)
					dgAvailHash = new Hashtable();
			}
		}

		tempSyncInstance = (String) dgAvailHash.get(agentKey + ":" + configSID);

		System.out.println(loggerName + ":dgAvailHash::" + dgAvailHash
				+ " targetHost:" + targetHost + "  reportingName :" + agentKey
				+ " Port :" + targetPort + " SID :" + configSID
				+ ":Current time::" + new Date());

		if (tempSyncInstance != null) {
			System.out.println(loggerName
					+ ":Data already collected for :" + agentKey + ":"
					+ configSID + " ::orclDgState::" + tempSyncInstance
					+ " targetHost:" + targetHost + "  reportingName :" + agentKey
					+ " Port :" + targetPort + " SID :" + configSID
					+ ":Current time::" + new Date());
			if (tempSyncInstance.equalsIgnoreCase("yes"))
				return true;
			else
				return false;
		}

		// Per-key lock taken from syncHash, as in the overload without an environment; the cache
		// is read again inside it before any connection is opened.
		synchronized (userSyncInstance) {
			tempSyncInstance = (String) dgAvailHash.get(agentKey + ":"
					+ configSID);
			System.out.println(loggerName + ":dgAvailHash::" + dgAvailHash
					+ " targetHost:" + targetHost + "  reportingName :" + agentKey
					+ " Port :" + targetPort + " SID :" + configSID
					+ ":Current time::" + new Date());
			if (tempSyncInstance != null) {
				System.out.println(loggerName
						+ ":Data already collected for :" + agentKey + ":"
						+ configSID + " ::orclDgState::" + tempSyncInstance
						+ " targetHost:" + targetHost + "  reportingName :"
						+ agentKey + " Port :" + targetPort + " SID :"
						+ configSID + ":Current time::" + new Date());

				if (tempSyncInstance.equalsIgnoreCase("yes"))
					return true;
				else
					return false;
			}

			System.out
					.println(loggerName
							+ ":collecting the dataguard availability measures:: targetHost:"
							+ targetHost + "  reportingName :" + agentKey
							+ " Port :" + targetPort + " SID :" + configSID
							+ ":Current time::" + new Date());

			Statement stmt = null;
			ResultSet rs = null;
			String sql = "";
			ArrayList oraVersList = new ArrayList();
			int targetVersion = 0;
			int CheckDG = 0;
			int multiTenancy = 0;
			try {
				java.util.Properties tempProp = new java.util.Properties();
				tempProp.put("user", userName);
				tempProp.put("password", password);
				System.out.println(loggerName + ":dgVersionHash::"
						+ dgVersionHash + " targetHost:" + targetHost
						+ "  reportingName :" + agentKey + " Port :" + targetPort
						+ " SID :" + configSID + ":Current time::" + new Date());
				oraVersList = (ArrayList) dgVersionHash.get(agentKey + ":"
						+ configSID);
				System.out.println(loggerName + ":oraVersList::" + oraVersList
						+ " targetHost:" + targetHost + "  reportingName :"
						+ agentKey + " Port :" + targetPort + " SID :"
						+ configSID + ":Current time::" + new Date());
				if (oraVersList == null || oraVersList.size() == 0) {
					oraVersList = new ArrayList();
					// check for oracle version..
					oraVersList = checkOracleVersion(loggerName, targetHost,
							targetPort, configSID, userName, password, isTNS,
							environment);
					System.out.println(loggerName + ":versionList::"
							+ oraVersList + " targetHost:" + targetHost
							+ "  reportingName :" + agentKey + " Port :"
							+ targetPort + " SID :" + configSID
							+ ":Current time::" + new Date());
					if (oraVersList != null && oraVersList.size() > 0) {
						targetVersion = ((Integer) oraVersList.get(0))
								.intValue();
						if (((String) oraVersList.get(1))
								.equalsIgnoreCase("true"))
							CheckDG = 1;
						if (targetVersion >= 12) {
							if (((String) oraVersList.get(2))
									.equalsIgnoreCase("true"))
								multiTenancy = 1;
						}
					}
					dgVersionHash.put(agentKey + ":" + configSID, oraVersList);
				} else {
					targetVersion = ((Integer) oraVersList.get(0)).intValue();
					if (((String) oraVersList.get(1)).equalsIgnoreCase("true"))
						CheckDG = 1;
					if (targetVersion >= 12) {
						if (((String) oraVersList.get(2))
								.equalsIgnoreCase("true"))
							multiTenancy = 1;
					}
				}

				// Same rule for choosing the connection as above: service connection only for
				// version 12 or later with index 2 "true" and index 1 not "true".
				if (multiTenancy != 0 && CheckDG == 0)
					tmpConn = getOraServiceConn(loggerName, targetHost,
							targetPort, configSID, userName, password, isTNS,
							environment);
				else
					tmpConn = getConnection(loggerName, targetHost, targetPort,
							configSID, tempProp, isTNS, environment);

				if (tmpConn == null) {
					logToErrorFile("ERROR: ", agentKey + ":"
							+ configSID, " Oracle connection  is null for host "
							+ targetHost);
					printOut("Connection is null for targetHost: " + targetHost
							+ "  reportingName :" + agentKey + " Port :"
							+ targetPort + " SID :" + configSID);
					System.out
							.println(loggerName
									+ ":End of the checkDataguardAvailability() orclDgState::"
									+ orclDgState + " targetHost:" + targetHost
									+ "  reportingName :" + agentKey + " Port :"
									+ targetPort + " SID :" + configSID
									+ ":Current time::" + new Date());
					return false;
				}

				try {
					stmt = tmpConn.createStatement();
				} catch (Exception se) {
					se.printStackTrace();
					closeConn(tmpConn);
				}
				sql = "select name,value from v$parameter where lower(name)='log_archive_config'";

				rs = stmt.executeQuery(sql);
				while (rs.next()) {
					String archiveName = rs.getString(1);
					String archiveValue = rs.getString(2);
					if (archiveValue != null
							&& archiveValue.trim().length() > 0) {
						archiveValue = archiveValue.toLowerCase().trim();
						if (archiveValue.indexOf("dg_config") > -1) {
							orclDgState = "yes";
						} else {
							orclDgState = "no";
						}
					} else {
						orclDgState = "no";
					}
					System.out.println("archiveValue====>" + archiveValue
							+ ",orclDgState===>" + orclDgState);
				}

				dgAvailHash.put(agentKey + ":" + configSID, orclDgState);
				System.out.println("Solution rptName:" + agentKey + ":"
						+ configSID + " ::orclDgState::" + orclDgState);

				closeRs(rs);
				closeStmt(stmt);
				closeConn(tmpConn);
			} catch (Exception ex) {
				ex.printStackTrace();

				closeRs(rs);
				closeStmt(stmt);
				closeConn(tmpConn);
				// As above, the partial state is stored on failure and stops further attempts for
				// this key.
				dgAvailHash.put(agentKey + ":" + configSID, orclDgState);
				logToErrorFile("ERROR: ", agentKey + ":" + configSID,
						" Executing dataguard availability " + targetHost);

				return false;
			}

			System.out.println(loggerName
					+ ":End of the checkDataguardAvailability() orclDgState::"
					+ orclDgState + " targetHost:" + targetHost + "  reportingName :"
					+ agentKey + " Port :" + targetPort + " SID :" + configSID
					+ ":Current time::" + new Date());

			if (orclDgState.equalsIgnoreCase("yes"))
				return true;
			else
				return false;
		}
	}

	/**
	 * Returns the cached version list for a key of the form reportingName:SID, or null when none
	 * was stored. The returned list is the same object held in the cache.
	 */
	public static ArrayList getOracleVersionDetail(String key) {
		if (dgVersionHash != null && dgVersionHash.containsKey(key)) {
			return (ArrayList) dgVersionHash.get(key);
		} else {
			return null;
		}
	}

	/**
	 * Collects the SAP HANA host name and whether the target is a tenant
	 * database, once per reporting name, host and port.
	 */
	public static void collectHanaHostDetails(String agentKey,
			String loggerName, String targetHost, String targetPort,
			String userName, String password, boolean isTNS) {
		// The key includes host and port, unlike the Oracle cache key, so one reporting name can
		// hold details for several HANA endpoints.
		String sapHanaDetailKey = agentKey + ":" + targetHost + ":"
				+ targetPort;
		System.out.println(loggerName
				+ " collectHanaHostDetails() indexKey::"
				+ sapHanaDetailKey + " targetHost :" + targetHost
				+ " reportingName :" + agentKey + " Port :" + targetPort);
		String sapHanaKey = "";

		// Same double-checked pattern as the Oracle path, with syncFlag guarding sqlSyncHash, so
		// that every caller for a key locks the same String instance.
		sapHanaKey = (String) sqlSyncHash.get(sapHanaDetailKey);
		if (sapHanaKey == null) {
			synchronized (syncFlag) {
				sapHanaKey = (String) sqlSyncHash.get(sapHanaDetailKey);
				if (sapHanaKey == null) {
					sapHanaKey = new String(sapHanaDetailKey);
					sqlSyncHash.put(sapHanaDetailKey, sapHanaKey);
				}
			}
		}

		if (sapHanaDetHash.get(sapHanaDetailKey) != null) {

			System.out.println(loggerName
					+ " collectHanaHostDetails() sapHanaDetHash::"
					+ sapHanaDetHash + " targetHost :" + targetHost
					+ " reportingName :" + agentKey + " Port :" + targetPort);

			return;
		}

		// Per-key lock: only one thread queries a given endpoint, and waiters return through the
		// re-check below once sapHanaDetHash holds an entry.
		synchronized (sapHanaKey) {

			if (sapHanaDetHash.get(sapHanaDetailKey) != null) {
				System.out.println(loggerName
						+ " collectHanaHostDetails() sapHanaDetHash::"
						+ sapHanaDetHash + " targetHost :" + targetHost
						+ " reportingName :" + agentKey + " Port :" + targetPort);

				return;
			}

			Connection conn = null;
			Statement stmt = null;
			ResultSet rs = null;
			String hostNameQuery = "SELECT host FROM M_CONNECTIONS where connection_id=current_connection";
			String dbNameQuery = "select database_name,active_status from m_databases";
			System.out.println(loggerName
					+ " collectHanaHostDetails() hostNameQuery::"
					+ hostNameQuery + " targetHost :" + targetHost
					+ " reportingName :" + agentKey + " Port :" + targetPort + " "
					+ System.currentTimeMillis());
			try {
				conn = getConnection(loggerName, targetHost, targetPort,
						userName, password, isTNS);
				// A null connection returns without caching, so the next call tries again. This
				// differs from the Oracle path, which caches the failure.
				if (conn == null) {
					logToErrorFile("ERROR :", loggerName,
							"Connection is null for targetHost :" + targetHost
									+ " reportingName :" + agentKey + " Port :"
									+ targetPort);
					return;
				}

				try {
					stmt = conn.createStatement();
				} catch (Exception se) {
					logToErrorFile("ERROR:", loggerName
							+ " Failed to Create Statement targetHost :"
							+ targetHost + " reportingName :" + agentKey + " Port :"
							+ targetPort, se.toString());
					closeStmt(stmt);
					closeConn(conn);
					se.printStackTrace();
					return;
				}

				String hostName = "";
				int databaseNo = 0;
				String isTenent = "false";

				rs = stmt.executeQuery(hostNameQuery);
				// With several rows the last host wins; with none, hostName stays "".
				while (rs.next()) {
					hostName = rs.getString(1);
				}
				closeRs(rs);

				System.out.println(loggerName
						+ " collectHanaHostDetails() dbNameQuery::"
						+ dbNameQuery + ":targetHost :" + targetHost
						+ " reportingName :" + agentKey + " Port :" + targetPort);

				boolean noResultsAvailabel = false;
				String databaseName = "";
				String activeStatus = "";

				rs = stmt.executeQuery(dbNameQuery);
				while (rs.next()) {
					databaseName = rs.getString(1);
					activeStatus = rs.getString(2);
					noResultsAvailabel = true;
					System.out
							.println(loggerName
									+ " Query results got, databaseName and Active Status::"
									+ noResultsAvailabel + ", " + databaseName
									+ ", " + activeStatus + "::targetHost :"
									+ targetHost + " reportingName :" + agentKey
									+ " Port :" + targetPort);

				}

				closeRs(rs);
				closeStmt(stmt);
				closeConn(conn);

				// No rows from m_databases are read as a tenant database; any row at all leaves
				// isTenent as "false", whatever its status.
				if (!noResultsAvailabel) {
					System.out.println(loggerName
							+ " Empty query results..so we consider as tenent ::targetHost :"
							+ targetHost + " reportingName :" + agentKey + " Port :"
							+ targetPort);
					isTenent = "true";
				}

				// Cached as [hostName, isTenent] with both as strings, and isTenent is "true" or
				// "false".
				ArrayList hostDetails = new ArrayList();
				hostDetails.add(hostName);
				hostDetails.add(isTenent);
				sapHanaDetHash.put(sapHanaDetailKey, hostDetails);

				System.out
						.println(loggerName
								+ " Data collected:: sapHanaDetHash :"
								+ sapHanaDetHash + "::targetHost :" + targetHost
								+ " reportingName :" + agentKey + " Port :"
								+ targetPort);
			} catch (Exception e) {
				e.printStackTrace();
				logToErrorFile("ERROR :", loggerName
						+ " collectHanaHostDetails() targetHost :" + targetHost
						+ " reportingName :" + agentKey + " Port :" + targetPort, e
						.toString());
				closeRs(rs);
				closeStmt(stmt);
				closeConn(conn);
				return;
			} finally {
				closeRs(rs);
				closeStmt(stmt);
				closeConn(conn);
			}

		}
	}

}
