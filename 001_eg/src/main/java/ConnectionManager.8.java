import com.eg.EgCrypt;
import com.eg.IPV6Helper;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

public class ConnectionManager {
	
	/**
	 * Five minutes in milliseconds (1000 * 60 * 5 = 300000). Refresh checks compare against 90% of
	 * this value, which is 270000 ms, or 4.5 minutes.
	 */
	private static long measureCalcPeriod = 1000 * 60 * 5;
	
	/**
	 * Holds entries keyed "reportingName:serviceName". The RAC status methods read index 0 of each
	 * entry as an Integer version and indexes 1 and 2 as "true"/"false" strings.
	 */
	private static Hashtable dgVersionHash = new Hashtable();
	
	// one lock object per "reportingName:serviceName" key
	private static HashMap syncHash = new HashMap();
	
	/**
	 * Returns [Integer version, isContainer, isCdb], with both flags as "true"/"false" strings.
	 * The list is empty when no connection can be made. It holds only the version when a later
	 * query throws.
	 */
	public static ArrayList checkOracleVersion(String testName, String targetHost, String targetPort, String sid, String serviceName, String oracleUser, String oraclePwd, boolean strict, Hashtable connAttrs) {
		printOut(testName + ":Inside the checkOracleVersion():: targetHost:" + targetHost + " Port :" + targetPort + " SID :" + sid + " serviceName :" + serviceName + ":Current time::" + new java.util.Date());
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String isContainer = "false";
		String isCdb = "false";
		// default to version 11g	
		int dbVersion = 11;
		ArrayList arr = new ArrayList();
		String containerStr  = "select name from V$CONTAINERS order by con_id";
		String oraQuery = "select version from v$instance";
		
		Properties props = new Properties();
		
		String tmpCheckTarget = IPV6Helper.getValidIPAddress(targetHost);
		// The first attempt uses the "host:port/service" URL form. The host goes through
		// IPV6Helper first so that an IPv6 literal can be placed in the URL.
		String compositeConnStr = "jdbc:oracle:thin:@"
			+ tmpCheckTarget
			+ ":"
			+ targetPort
			+ "/"
			+ serviceName;
		props.put("user", oracleUser);
		// The stored password is decrypted here, so callers must pass the encrypted form.
		props.put("password", EgCrypt.decrypt(oraclePwd));
			
		printOut(testName + ":Inside the checkOracleVersion() Before checkconnection()1:: targetHost:" + tmpCheckTarget + " Port :" + targetPort + " SID :" + sid + " serviceName :" + serviceName + ":Current time::" + new java.util.Date());
		conn = checkConnection("oracle.jdbc.driver.OracleDriver", compositeConnStr, props,  testName, connAttrs);
		printOut(testName + ":Inside the checkOracleVersion() After checkconnection()1:: targetHost:" + tmpCheckTarget + " Port :" + targetPort + " SID :" + sid + " serviceName :" + serviceName + ":Current time::" + new java.util.Date());
		if (conn == null) {
			// The fallback uses the "host:port:name" URL form, which still takes serviceName
			// rather than sid.
			compositeConnStr = "jdbc:oracle:thin:@" + tmpCheckTarget
				+ ":" + targetPort + ":" + serviceName;
			printOut(testName + ":Inside the checkOracleVersion() Before checkconnection()2:: targetHost:" + tmpCheckTarget + " Port :" + targetPort + " SID :" + sid + " serviceName :" + serviceName + ":Current time::" + new java.util.Date());
			conn = checkConnection("oracle.jdbc.driver.OracleDriver", compositeConnStr, props, testName, connAttrs);
			printOut(testName + ":Inside the checkOracleVersion() After checkconnection()2:: targetHost:" + tmpCheckTarget + " Port :" + targetPort + " SID :" + sid + " serviceName :" + serviceName + ":Current time::" + new java.util.Date());
		}			
		// With no connection by either URL form, the caller gets an empty list and cannot tell the
		// version.
		if (conn == null) {
			return arr;
		}
		try {	
			stmt = conn.createStatement();		
			try {
				rs = stmt.executeQuery(oraQuery);
			} catch (Exception q) {
				q.printStackTrace();
				// A failed version query leaves rs null. The row loop is then skipped and 11 is
				// reported.
				dbVersion = 11;
			}			
			if (rs != null) {
				while (rs.next()) {
					String strtMp = rs.getString("version");					
					// Keeps the text before the first dot, so "19.3.0.0.0" becomes "19". A version
					// string without a dot makes substring throw. That lands in the outer catch
					// with an empty list.
					strtMp = strtMp.substring(0, strtMp.indexOf("."));
					try {
						dbVersion = Integer.parseInt(strtMp);
					} catch (Exception exxee) {
						dbVersion = 11;
					}
					// Only the first row of v$instance is used.
					break;
				}
			}
			// The version is added before the container queries run. An exception after this point
			// returns a list with just this element.
			arr.add(new Integer(dbVersion));
			
			closeRs(rs);
			rs = null;
			
			// v$database.cdb and V$CONTAINERS are queried only for version 12 and above. Older
			// versions keep both flags "false".
			if (dbVersion >= 12) {
				rs = stmt.executeQuery("select cdb from v$database");
				while (rs.next()) {
					// The flag reflects the last row read, with "YES" matched case-insensitively
					// after trimming.
					if (rs.getString(1).trim().equalsIgnoreCase("yes")) {
						isCdb = "true";
					} else {
						isCdb = "false";
					}
				}
				
				rs = null;
				
				if (isCdb.equalsIgnoreCase("true")) {
					rs = stmt.executeQuery(containerStr);
					// isContainer becomes "true" only if some container row is named CDB$ROOT, and
					// the loop stops at that row.
					while (rs != null && rs.next()) {
						if (rs.getString(1).trim().equalsIgnoreCase("cdb$root")) {
							isContainer = "true";
							break;
						} else {
							isContainer = "false";						
						}					
					}					
				} 
			} else {
				isContainer = "false";	
			}
			
			arr.add(isContainer);
			arr.add(isCdb);
						
			closeRs(rs);
			closeStmt(stmt);
			closeConn(conn);		    	
		    
			printOut(testName + ":oraVersion::" + arr + " targetHost:" + tmpCheckTarget + " Port :" + targetPort + " SID :" + sid + " serviceName :" + serviceName + ":Current time::" + new java.util.Date());
			printOut(testName + ":End of the checkOracleVersion():: targetHost:" + tmpCheckTarget + " Port :" + targetPort + " SID :" + sid + " serviceName :" + serviceName + ":Current time::" + new java.util.Date());
		} catch (Exception er) {
			closeRs(rs);
			closeStmt(stmt);
			closeConn(conn);		
			logToErrorFile("ERROR", testName, (new StringBuffer()).append(" execute  version query ").append(er.toString()).toString());
			printOut(testName + ":Exception occured in checkOracleVersion():: targetHost:" + tmpCheckTarget + " Port :" + targetPort + " SID :" + sid + " serviceName :" + serviceName + ":Current time::" + new java.util.Date());
			er.printStackTrace();
		}
		return arr;
	}
	
	private static Hashtable racDataGuardHash = new Hashtable();
	
	/**
	 * Returns the shared status table, keyed "reportingName:serviceName". Each value maps an
	 * instance id to [guard_status, db_unique_name, database_role, open_mode]. Fresh data is
	 * collected at most about once per 270000 ms per key.
	 */
	public static Hashtable getDataGuardRACStatus(String testName, String targetHost, String targetPortStr, String sid, boolean isCrs, String dbServiceName, String oracleUser, String oraclePwd, boolean strict, String reportingServer) {
		printOut(testName + ":Inside the getDataGuardStatus():: targetHost:" + targetHost + "  reportingName :" + reportingServer + " Port :" + targetPortStr + " SID :" + sid + " serviceName :" + dbServiceName + ":Current time::" + new java.util.Date());
		String statusStr = "";
		
		if (!isCrs) {
			// The non-CRS path delegates to another overload and replaces the shared static table
			// with its result. That result is then seen by every key.
			racDataGuardHash = getDataGuardRACStatus(testName, targetHost, targetPortStr, sid, oracleUser, oraclePwd, strict, reportingServer);
			return racDataGuardHash;
		} else
			{
				boolean isCollectData = false;
				// The lock object comes from syncHash under the same "reportingName:serviceName"
				// key. It must already be registered, because synchronized on null throws
				// NullPointerException.
				String lck = (String) syncHash.get((new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString());
				// A key missing from the table forces collection. This includes a key removed
				// after an earlier failed connection.
				if (!racDataGuardHash.containsKey((new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString()))
					isCollectData = true;
				else {
					long lastExecTime = getLastExectionTime((new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString());
					long currExecTime = System.currentTimeMillis();
					// Collection is due once 270000 ms have passed since the recorded time. Given
					// a last run at 0 ms, a call at 269999 ms returns the cache and one at 270000
					// ms collects.
					if (currExecTime - lastExecTime >= (long) (0.9D * (double) measureCalcPeriod)) {
						isCollectData = true;
						setLastExectionTime((new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString(), currExecTime);
					}
				}
				// cached status is still fresh
				if (!isCollectData) {
					return racDataGuardHash;
				}
				long diff = 0L;
				long lastExecTime = 0L;
				long currExecTime = 0L;
				// Threads for the same key serialize here. Threads for different keys do not block
				// each other.
				synchronized (lck) {						
					setLastExectionTime((new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString(), System.currentTimeMillis());
					
					lastExecTime = getLastExectionTime((new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString());
					currExecTime = System.currentTimeMillis();
					diff = currExecTime - lastExecTime;
					if (diff >= (long) (0.9D * (double) measureCalcPeriod)) {
						isCollectData = true;											
						setLastExectionTime((new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString(), currExecTime);
					} else {
                        isCollectData = false;
                    }
					printOut(testName + ":isCollectData" + isCollectData + " :: targetHost:" + targetHost + "  reportingName :" + reportingServer + " Port :" + targetPortStr + " SID :" + sid + ":Current time::" + new java.util.Date());
			
					if (isCollectData) {
						Connection conn = null;
						Statement stmt = null;
						ResultSet rs = null;
						
						try {
							int version = 0;
							int isDBCdb = 0;
							int isDBContainer = 0;
							Properties props = new Properties();
							props.put("user", oracleUser);
							props.put("password", EgCrypt.decrypt(oraclePwd));
							
							// The entry must already be in dgVersionHash for this key. A missing
							// entry makes get return null, and the exception is caught below with
							// nothing collected.
							ArrayList version_isContainer_isCdb = (ArrayList) dgVersionHash.get((new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString());
							version = ((Integer) version_isContainer_isCdb.get(0)).intValue();
							String isCdbDBStr = (String) version_isContainer_isCdb.get(1);
							// Index 2 is read only for versions 12 and above. For older versions
							// isDBContainer stays 0.
							if (version >= 12) {
								String isContainerDBStr = (String) version_isContainer_isCdb.get(2);
								if (isContainerDBStr.equalsIgnoreCase("true")) {
									isDBContainer = 1;
								}
							}
							
							if (isCdbDBStr.equalsIgnoreCase("true")) {
								isDBCdb = 1;
							}
							
							// The service-style connection is used only when isDBContainer is set
							// and isDBCdb is not. Every other combination goes through
							// getConnection with the decrypted properties.
							if (isDBContainer != 0 && isDBCdb == 0) {
								conn = getOraServiceConn(testName, targetHost, targetPortStr, dbServiceName, oracleUser, oraclePwd, strict);
							} else {
								conn = getConnection(testName, targetHost, targetPortStr, dbServiceName, props, strict);
							}
							
	                        if (conn == null) {
	                            printOut("Connection :false for test " + testName + " and reportingName :" + reportingServer);
	                            // Dropping the cached entry on connection failure means the next
	                            // call finds no key and tries to collect again, without waiting
	                            // out the period.
	                            if (racDataGuardHash.containsKey((new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString())) {
	                                racDataGuardHash.remove((new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString());
	                            }
	                            logToErrorFile("ERROR: ", (new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString(), (new StringBuffer()).append(" Oracle connection  is null for host ").append(targetHost).toString());
	                            return racDataGuardHash;
	                        }
	                        try {
	                        	printOut("Connection :true for test " + testName + " and reportingName :" + reportingServer);
	                        	stmt = conn.createStatement();		                        	
	                        	printOut("create Statement :true for test " + testName + " and reportingName :" + reportingServer);
	                        } catch (Exception e) {
	                        	printOut("create Statement :false for test " + testName + " and reportingName :" + reportingServer + ", Error :" + e);
	                        	e.printStackTrace();
	                        	closeConn(conn);
	                        }
						
							String qry = "";
							// Instance ids are prefixed with 'DB0', so inst_id 1 becomes "DB01"
							// and inst_id 12 becomes "DB012".
							qry = "select 'DB0'||inst_id instance_id, guard_status,db_unique_name, database_role, open_mode from gv$database";
							rs = stmt.executeQuery(qry);
	
							Hashtable gvdbHashTmp = new Hashtable();
							String instance = "";
							String pdbName = "";
							String pdbOpenStatus = "";
							String instance_id_dgStatusStr = "";
							String dbUniqName = "";
							String guardStatusStr = "";
							// One row per RAC instance. A repeated instance id overwrites the
							// earlier row in gvdbHashTmp.
							while (rs.next()) {
								instance = rs.getString(1);
								guardStatusStr = rs.getString(2);
								dbUniqName = rs.getString(3);
								String dbRole = rs.getString(4);
								pdbOpenStatus = rs.getString(5);										
	
								// The value order is guard_status, db_unique_name, database_role,
								// open_mode. Readers depend on these positions.
								ArrayList valueStr = new ArrayList();
								valueStr.add(guardStatusStr);
								valueStr.add(dbUniqName);									
								valueStr.add(dbRole);
								valueStr.add(pdbOpenStatus);
								gvdbHashTmp.put(instance, valueStr);
							}
							
							// The whole per-key map is replaced, so instances that no longer
							// return rows disappear from the cache.
							racDataGuardHash.put((new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString(), gvdbHashTmp);
							printOut(testName + ":racDataGuardHash::" + racDataGuardHash + ": targetHost:" + targetHost + "  reportingName :" + reportingServer + " Port :" + targetPortStr + " serviceName :" + dbServiceName + ":Current time::" + new java.util.Date());
	
							closeRs(rs);
							closeStmt(stmt);
							closeConn(conn);																																							
							long currTime2SetCache = System.currentTimeMillis();
							// The timestamp is reset after a successful collection, so the 270000
							// ms window counts from when the data was actually stored.
							setLastExectionTime((new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString(), currTime2SetCache);
						} catch (Exception localException1) {
							localException1.printStackTrace();
							closeRs(rs);
							closeStmt(stmt);
							closeConn(conn);	
						}	
					}					
				}
				printOut(testName + ": racDataGuardHash::" + racDataGuardHash + ": targetHost:" + targetHost + "  reportingName :" + reportingServer + " Port :" + targetPortStr + " SID :" + sid + ":Current time::" + new java.util.Date());
				printOut(testName + ":End of the getDataGuardStatus():: targetHost:" + targetHost + "  reportingName :" + reportingServer + " Port :" + targetPortStr + " SID :" + sid + ":Current time::" + new java.util.Date());
				return racDataGuardHash;				 
			}
	}
	
	/**
	 * Same flow as the overload without connAttrs. The one difference is that connAttrs is passed
	 * on to every connection helper and to the non-CRS delegate.
	 */
	public static Hashtable getDataGuardRACStatus(String testName, String targetHost, String targetPortStr, String sid, boolean isCrs, String dbServiceName, String oracleUser, String oraclePwd, boolean strict, String reportingServer, Hashtable connAttrs) {
		printOut(testName + ":Inside the getDataGuardStatus():: targetHost:" + targetHost + "  reportingName :" + reportingServer + " Port :" + targetPortStr + " SID :" + sid + " serviceName :" + dbServiceName + ":Current time::" + new java.util.Date());
		String statusStr = "";
		
		if (!isCrs) {
			// As in the other overload, the delegate's result replaces the shared static table for
			// all keys.
			racDataGuardHash = getDataGuardRACStatus(testName, targetHost, targetPortStr, sid, oracleUser, oraclePwd, strict, reportingServer, connAttrs);
			return racDataGuardHash;
		} else
			{
				boolean isCollectData = false;
				// The lock must be registered in syncHash for this key, otherwise synchronized
				// throws NullPointerException.
				String lck = (String) syncHash.get((new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString());
				if (!racDataGuardHash.containsKey((new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString()))
					isCollectData = true;
				else {
					long lastExecTime = getLastExectionTime((new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString());
					long currExecTime = System.currentTimeMillis();
					if (currExecTime - lastExecTime >= (long) (0.9D * (double) measureCalcPeriod)) {
						isCollectData = true;
						setLastExectionTime((new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString(), currExecTime);
					}
				}
				// cached status is still fresh
				if (!isCollectData) {
					return racDataGuardHash;
				}
				long diff = 0L;
				long lastExecTime = 0L;
				long currExecTime = 0L;
				// Serializes collection per "reportingName:serviceName" key.
				synchronized (lck) {						
					setLastExectionTime((new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString(), System.currentTimeMillis());
					
					lastExecTime = getLastExectionTime((new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString());
					currExecTime = System.currentTimeMillis();
					diff = currExecTime - lastExecTime;
					if (diff >= (long) (0.9D * (double) measureCalcPeriod)) {
						isCollectData = true;											
						setLastExectionTime((new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString(), currExecTime);
					} else {
                        isCollectData = false;
                    }
					printOut(testName + ":isCollectData" + isCollectData + " :: targetHost:" + targetHost + "  reportingName :" + reportingServer + " Port :" + targetPortStr + " SID :" + sid + ":Current time::" + new java.util.Date());
			
					if (isCollectData) {
						Connection conn = null;
						Statement stmt = null;
						ResultSet rs = null;
						
						try {
							int version = 0;
							int isDBCdb = 0;
							int isDBContainer = 0;
							Properties props = new Properties();
							props.put("user", oracleUser);
							props.put("password", EgCrypt.decrypt(oraclePwd));
							
							// This relies on dgVersionHash already holding this key. If it is
							// missing, the cast list is null and nothing is collected.
							ArrayList version_isContainer_isCdb = (ArrayList) dgVersionHash.get((new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString());
							version = ((Integer) version_isContainer_isCdb.get(0)).intValue();
							String isCdbDBStr = (String) version_isContainer_isCdb.get(1);
							if (version >= 12) {
								String isContainerDBStr = (String) version_isContainer_isCdb.get(2);
								if (isContainerDBStr.equalsIgnoreCase("true")) {
									isDBContainer = 1;
								}
							}
							
							if (isCdbDBStr.equalsIgnoreCase("true")) {
								isDBCdb = 1;
							}
							
							// The service-style connection is used only for a container that is
							// not flagged as CDB.
							if (isDBContainer != 0 && isDBCdb == 0) {
								conn = getOraServiceConn(testName, targetHost, targetPortStr, dbServiceName, oracleUser, oraclePwd, strict, connAttrs);
							} else {
								conn = getConnection(testName, targetHost, targetPortStr, dbServiceName, props, strict, connAttrs);
							}
							
	                        if (conn == null) {
	                            printOut("Connection :false for test " + testName + " and reportingName :" + reportingServer);
	                            // Removing the key makes the next call collect again right away.
	                            if (racDataGuardHash.containsKey((new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString())) {
	                                racDataGuardHash.remove((new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString());
	                            }
	                            logToErrorFile("ERROR: ", (new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString(), (new StringBuffer()).append(" Oracle connection  is null for host ").append(targetHost).toString());
	                            return racDataGuardHash;
	                        }
	                        try {
	                        	printOut("Connection :true for test " + testName + " and reportingName :" + reportingServer);
	                        	stmt = conn.createStatement();		                        	
	                        	printOut("create Statement :True for test " + testName + " and reportingName :" + reportingServer);
	                        } catch (Exception e) {
	                        	printOut("create Statement :false for test " + testName + " and reportingName :" + reportingServer + ", Error :" + e);
	                        	e.printStackTrace();
	                        	closeConn(conn);
	                        }
						
							String qry = "";
							// The 'DB0' prefix turns inst_id 2 into "DB02".
							qry = "select 'DB0'||inst_id instance_id, guard_status,db_unique_name, database_role, open_mode from gv$database";
							rs = stmt.executeQuery(qry);
	
							Hashtable gvdbHashTmp = new Hashtable();
							String instance = "";
							String pdbName = "";
							String pdbOpenStatus = "";
							String instance_id_dgStatusStr = "";
							String dbUniqName = "";
							String guardStatusStr = "";
							while (rs.next()) {
								instance = rs.getString(1);
								guardStatusStr = rs.getString(2);
								dbUniqName = rs.getString(3);
								String dbRole = rs.getString(4);
								pdbOpenStatus = rs.getString(5);										
	
								ArrayList valueStr = new ArrayList();
								valueStr.add(guardStatusStr);
								valueStr.add(dbUniqName);									
								valueStr.add(dbRole);
								valueStr.add(pdbOpenStatus);
								gvdbHashTmp.put(instance, valueStr);
							}
							
							// This replaces the map for this key only. Other keys keep their
							// cached maps.
							racDataGuardHash.put((new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString(), gvdbHashTmp);
							printOut(testName + ":racDataGuardHash::" + racDataGuardHash + ": targetHost:" + targetHost + "  reportingName :" + reportingServer + " Port :" + targetPortStr + " serviceName :" + dbServiceName + ":Current time::" + new java.util.Date());
	
							closeRs(rs);
							closeStmt(stmt);
							closeConn(conn);																																							
							long currTime2SetCache = System.currentTimeMillis();
							// This marks the successful collection time that starts the next
							// 270000 ms window.
							setLastExectionTime((new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString(), currTime2SetCache);
						} catch (Exception localException1) {
							localException1.printStackTrace();
							closeRs(rs);
							closeStmt(stmt);
							closeConn(conn);	
						}	
					}					
				}
				printOut(testName + ": racDataGuardHash::" + racDataGuardHash + ": targetHost:" + targetHost + "  reportingName :" + reportingServer + " Port :" + targetPortStr + " SID :" + sid + ":Current time::" + new java.util.Date());
				printOut(testName + ":End of the getDataGuardStatus():: targetHost:" + targetHost + "  reportingName :" + reportingServer + " Port :" + targetPortStr + " SID :" + sid + ":Current time::" + new java.util.Date());
				return racDataGuardHash;				 
			}
	}
}
