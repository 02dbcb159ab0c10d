/*
 * Counts Oracle Data Guard status messages from the last five minutes for each archive
 * destination, split by severity, and keeps the detail of error rows. The constructor reads the
 * connection and SSL parameters, turns "NULL" or "none" into empty strings, decrypts passwords and
 * loads the shared field separator once. Each computeMeasures call builds the SSL settings if they
 * are complete. Until version details come back, it rechecks Data Guard availability and the
 * database version. When Data Guard is enabled and the database is not a mounted standby, it
 * queries v$dataguard_status and reports four counts per destination, while ddHash collects error
 * lines until freeTest replaces it.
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

public class OraDgErrorTest extends GenericTest {
	
		private String oraSid;
		private String username;
		private String password;
		private boolean isOracle12c;
		private boolean isCDB;
		/**
		 * Shared by all instances; an empty value means the separator has not been loaded yet, and
		 * the constructor fills it at most once under the sync0 lock.
		 */
		private static String fieldSep = new String("");
		private static String sync0 = new String("x");
		/**
		 * Maps a destination name to the detail strings of its Error rows; rebuilt on every query
		 * pass.
		 */
		public Hashtable ddHash;
		private boolean isDataguardEnabled;
		private boolean isMultitenantDb;
		/**
		 * Throttles the "Data Guard not enabled" log so it is written on the first call and then
		 * every fourth call.
		 */
		private int msgLogCounter;
		/**
		 * Stays true until version details arrive with more than two entries, so availability and
		 * version checks repeat on each call until then.
		 */
		private boolean isInitCheckNeeded;
		public boolean isOracleOnCloud;
		/**
		 * Throttles the "version not found" log so it is written on the first failure and then
		 * every sixth call.
		 */
		private int msgLogCounter1;
		private String isSSL;
		private String trustStorePath;
		private String trustStoreType;
		private String trustStorePassword;
		private boolean isSSLEnabled;
		final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
		final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
		/**
		 * Filled in computeMeasures and passed to every SSL variant of the ConnectionManager
		 * calls.
		 */
		private Hashtable sslParametersHT;
		public OraDgErrorTest(String[] args) {
			super(args);

			oraSid = "";
			username = "";
			password = "";
			isOracle12c = false;
			isCDB = false;
			ddHash = new Hashtable();
			isDataguardEnabled = false;
			isMultitenantDb = false;
	 		msgLogCounter = 0;
	 		isInitCheckNeeded = true;
			isOracleOnCloud = false;
			msgLogCounter1 = 0;
			isSSL = "";
			trustStorePath = "";
			trustStoreType = "";
			trustStorePassword = "";
			isSSLEnabled = false;
			sslParametersHT = new Hashtable();

			setMeasureCount(measureCount);
			// A missing "username" falls back to "user", and a missing "info" falls back to
			// "oracle_sid".
			username = getValueForParam("username");
			if (username == null) {
				username = getValueForParam("user");
			}
			password = getValueForParam("password");
			oraSid = getValueForParam("info");
			if (oraSid == null) {
				oraSid = getValueForParam("oracle_sid");
			}

			String isOTaaSMonitored = getValueForParam("cloud_hosted");
			isSSL = getValueForParam("ssl");
			trustStorePath = getValueForParam("truststore_path");
			trustStoreType = getValueForParam("truststore_type");
			trustStorePassword = getValueForParam("truststore_password");

			// SSL is on only for true, yes, T or Y in any case; null or any other text turns it
			// off.
			if(isSSL!= null && 
			   (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y"))) {
			   isSSLEnabled = true;
			} else {
				isSSLEnabled = false;
			}
			
			// "NULL" and "none" count as unset, as does null, so later length checks see an empty
			// string.
			if (trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none")) {
				trustStorePath = "";
			}
	
			if (trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none")) {
				trustStoreType = "";
			}
	
			if (trustStorePassword == null || trustStorePassword.equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none")) {
				trustStorePassword = "";
			} else {
				// Decrypted only when a real value was given, so an unset password stays empty
				// rather than being passed to decrypt.
				trustStorePassword = EgCrypt.decrypt(trustStorePassword);
			}

			if (username == null 
				|| username.equalsIgnoreCase("NULL")
				|| username.equalsIgnoreCase("none")) {
					username = "";
			}

			if (password == null
				|| password.equalsIgnoreCase("NULL")
				|| password.equalsIgnoreCase("none")) {
					password = "";
			} else {
				password = EgCrypt.decrypt(password);				
			}

			if (oraSid == null
				|| oraSid.equalsIgnoreCase("NULL")
				|| oraSid.equalsIgnoreCase("none")) {
					oraSid = "";
			}
			// cloud-hosted databases skip setSid()
			if(isOTaaSMonitored != null) {
				// The cloud flag accepts true, yes or y after trimming; unlike the SSL flag, a
				// plain "t" is not accepted.
				if(isOTaaSMonitored.trim().equalsIgnoreCase("true") || isOTaaSMonitored.trim().equalsIgnoreCase("yes") || 
							isOTaaSMonitored.trim().equalsIgnoreCase("y")) {
					isOracleOnCloud = true;
				}
			}
			
	 		if(!isOracleOnCloud) {
		 		setSid(oraSid);
		 	}
		 	
	 		isNewDynamicInfoTest = true;
		 	// The outer check skips locking once the separator is loaded; the inner check stops a
		 	// second thread that waited on the lock from loading it again.
		 	if (fieldSep.length() == 0) {
		 		synchronized (sync0) {
		 			if (fieldSep.length() == 0) {
		 				EgTesterInfo egti = new EgTesterInfo("agent");
			 			fieldSep = egti.getDDSeparator1();
			 		}
		 		}
		 	}
		 	needAgentlessDD = true;
		}

		/**
		 * Prints a debug line stamped with the current time, reportingName and entity.
		 */
		public void printOut(String msg){
			System.out.println(" >> [ "+ MY_SDF.format(new Date()) + " ]  : [ " + reportingName + " ] : [ "+ entity + " ] : [ DEBUG ] : >> " + msg);
		}
		public void computeMeasures(Hashtable measureTable) {
			if(isSSLEnabled) {
				printOut("SSL enabled");
				
				// The TCPS URL is built only when all three truststore values are non-blank, using
				// oraSid as SERVICE_NAME; for example, host h1, port 2484 and sid ORCL give
				// (ADDRESS=(PROTOCOL=tcps)(HOST=h1)(PORT=2484))(CONNECT_DATA=(SERVICE_NAME=ORCL)).
				if(trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0) {
					String portNo = "";
					String urlWithSSL = "";
					String protocol = "tcps";
					
					String dbHost = targetHost;
					portNo  = this.portNo;

					String sid = oraSid;
					urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" + protocol + ")(HOST=" + dbHost + ")(PORT=" + portNo + "))(CONNECT_DATA=(SERVICE_NAME=" + sid + ")))";
					
					sslParametersHT.put("isSSLEnabled", "True");
					sslParametersHT.put("urlWithSSL",urlWithSSL);
					sslParametersHT.put("trustStorePath",trustStorePath);
					sslParametersHT.put("trustStoreType",trustStoreType);
					sslParametersHT.put("trustStorePassword",trustStorePassword);
					sslParametersHT.put("egReportName",reportingName);
					sslParametersHT.put("eGTestName",entity);
				} else {
					printOut("Please provide valid key store details");
				}
			} else {
				printOut("SSL is not enabled");
			}

			if (isInitCheckNeeded) {
				if(isSSLEnabled) {
					isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, this.targetHost, this.portNo, this.oraSid, username, password, debug, reportingName,sslParametersHT);
				} else {
					isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, this.targetHost, this.portNo, this.oraSid, username, password, debug, reportingName);
				}
				ArrayList versionList = new ArrayList();
				versionList = ConnectionManager.getOracleVersionDetail(reportingName + ":" + this.oraSid);
				
				// The list is read as [major version, CDB flag, PDB flag]; for example, [19,
				// "false", "true"] sets isOracle12c and isMultitenantDb but not isCDB, so the
				// query later uses getOraServiceConn.
				if(versionList != null && versionList.size() > 2) {
					int version = (Integer) versionList.get(0);
					String cdbFlag = (String) versionList.get(1);
					
					if (cdbFlag.equalsIgnoreCase("true")) {
						isCDB = true;
					}

					if (version >= 12) {
						isOracle12c = true;
						String pdbFlag = (String) versionList.get(2);

						if (pdbFlag.equalsIgnoreCase("true")) {
							isMultitenantDb = true;
						}
					}
					isInitCheckNeeded = false;
				} else {
	        		// With the counter at 0 the message is logged and the counter becomes 1; calls
	        		// two to six only increment it, and the seventh call sees 6, logs and resets
	        		// it.
	        		if ((msgLogCounter1 > 5) || (msgLogCounter1 == 0)) {
						logToErrorFile("INFO ", entity + " Couldn't able to find oracle version, versionList :" + versionList, "targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
						msgLogCounter1 = 0;
					}
					msgLogCounter1++;
				}
			}
			
			if (isDataguardEnabled) {
				Hashtable dgHT = new Hashtable();
 				if(isSSLEnabled) {
					dgHT = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, username, password, debug, reportingName,sslParametersHT);
				} else {
					dgHT = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, username, password, debug,reportingName);	
				}
				if(dgHT != null && dgHT.size() != 0) {
					// Entries 2 and 3 of the per-database list hold the role and open mode.
					ArrayList dgValuesList = (ArrayList) dgHT.get(reportingName + ":" + oraSid);
					if(dgValuesList!= null && dgValuesList.size() > 0){
						String dbRole = (String) dgValuesList.get(2);
						String openMode = (String) dgValuesList.get(3);
					
						// A non-primary database in MOUNTED mode returns before any query, so no
						// measure is added on that call.
						if (!dbRole.equalsIgnoreCase("PRIMARY") && openMode.equalsIgnoreCase("MOUNTED")) {
							return;
						}
						
						// Replaced on each pass so that ddHash holds only the error rows from this
						// query.
						ddHash = new Hashtable();

						// Messages from the last five minutes only, since 5/1440 of a day is five
						// minutes; rows are joined to v$archive_dest to get the destination name.
						String queryStr = "select b.dest_name,a.facility,a.severity,a.dest_id,a.message_num,a.error_code,to_char(a.timestamp,'dd-mm-yyyy hh24:mi:ss') msg_timestamp,a.message from v$dataguard_status a, v$archive_dest b where  a.dest_id=b.dest_id and a.timestamp >= sysdate - (5/1440)";
						
						Connection   conn = null;
						Statement    stmt = null;
						ResultSet    rs = null;
						try {
							
							// A pluggable database that is not a container is reached through a
							// service connection; every other case uses getConnection.
							if (isMultitenantDb && !isCDB) {
								if(isSSLEnabled) {
									conn = ConnectionManager.getOraServiceConn(entity, this.targetHost, this.portNo, this.oraSid, username, password, debug,sslParametersHT);
								} else {
									conn = ConnectionManager.getOraServiceConn(entity, this.targetHost, this.portNo, this.oraSid, username, password, debug);	
								}
							} else {
				 				if(isSSLEnabled) {
									conn = ConnectionManager.getConnection(entity, this.targetHost, this.portNo, this.oraSid, username, password, debug,sslParametersHT);
								} else {
									conn = ConnectionManager.getConnection(entity, this.targetHost, this.portNo, this.oraSid, username, password, debug);
								}
							}
							
							// A null connection ends the pass without adding any measure.
							if(conn == null) {
				    			logToErrorFile("Error  :", entity, "Connection is null targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
								return;
				    		}
							
				    		try {
				    			stmt = conn.createStatement();
				    		}catch(Exception ec) {
								// If the statement cannot be created, the connection is closed
								// here and the pass ends without measures.
								logToErrorFile("Error :", "OraDgErrorTest Failed to Create Statement targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid, ec.toString());
								ec.printStackTrace();
								closeConn(conn);
								return;
				   			}
				    		rs = stmt.executeQuery(queryStr);

				    		Hashtable statusMetric = new Hashtable();
				    		
				    		// order = [informational, warning, fatal, error]
				    		ArrayList tempList = new ArrayList();
				    		tempList.add(new Double(0));
				    		tempList.add(new Double(0));
				    		tempList.add(new Double(0));
				    		tempList.add(new Double(0));
				    		while(rs.next()) {
				    			String destName = rs.getString(1);
				    			String facility = rs.getString(2);
				    			String severity = rs.getString(3);
				    			int destId = rs.getInt(4);
				    			int messageNum = rs.getInt(5);
				    			int errCode = rs.getInt(6);
				    			String message = rs.getString(8);
				    			
				    			ArrayList rowList = new ArrayList();
				    			
				    			// Rows with no severity are skipped, and severities other than the
				    			// four named ones match no branch, so they are never counted.
				    			if (severity == null || severity.length() <= 0)
				    				continue;
				    			
				    			if(severity.equalsIgnoreCase("Informational") ) {
				    				// Each severity branch adds one to its slot in the
				    				// destination's list, or starts a new list with 1 in that
				    				// slot; for example, Warning, Warning, Error rows for one
				    				// destination give [0, 2, 0, 1].
				    				if(statusMetric != null && statusMetric.size() > 0) {
				    					
				    					ArrayList st = (ArrayList) statusMetric.get(destName);
				    					if(st != null && st.size() == 4) {
					    					double cnt = ((Double) st.get(0)).doubleValue();	
					    					cnt = cnt+1;
					    					st.set(0, new Double(cnt));
											statusMetric.put(destName, st);
				    					} else {
							    			tempList = newCounts(0);
							    			statusMetric.put(destName, tempList);
				    					}
				    				} else {
						    			tempList = newCounts(0);
						    			statusMetric.put(destName, tempList);				    				}					    				
				    			} else if(severity.equalsIgnoreCase("Warning") ) {
				    				if(statusMetric != null && statusMetric.size() > 0) {
				    					
				    					ArrayList st = (ArrayList) statusMetric.get(destName);
				    					if(st != null && st.size() == 4) {
					    					double cnt = ((Double) st.get(1)).doubleValue();	
					    					cnt = cnt+1;
					    					st.set(1, new Double(cnt));
											statusMetric.put(destName, st);
				    					} else {
							    			tempList = newCounts(1);
							    			statusMetric.put(destName, tempList);
				    					}
				    				} else {
						    			tempList = newCounts(1);
						    			statusMetric.put(destName, tempList);				    				}					    					
				    			} else if(severity.equalsIgnoreCase("Fatal") ) {
				    				if(statusMetric != null && statusMetric.size() > 0) {
				    					ArrayList st = (ArrayList) statusMetric.get(destName);
				    					if(st != null && st.size() == 4) {
					    					double cnt = ((Double) st.get(2)).doubleValue();	
					    					cnt = cnt+1;
					    					st.set(2, new Double(cnt));
											statusMetric.put(destName, st);
				    					} else {
							    			tempList = newCounts(2);
							    			statusMetric.put(destName, tempList);
				    					}
				    				} else {
						    			tempList = newCounts(2);
						    			statusMetric.put(destName, tempList);				    				}						    				
				    			} else if(severity.equalsIgnoreCase("Error") ) {
				    				if(statusMetric != null && statusMetric.size() > 0) {
				    					ArrayList st = (ArrayList) statusMetric.get(destName);
				    					if(st != null && st.size() == 4) {
					    					double cnt = ((Double) st.get(3)).doubleValue();	
					    					cnt = cnt+1;
					    					st.set(3, new Double(cnt));
											statusMetric.put(destName, st);
				    					} else {
							    			tempList = newCounts(3);
							    			statusMetric.put(destName, tempList);
				    					}
				    				} else {
						    			tempList = newCounts(3);
						    			statusMetric.put(destName, tempList);				    				}					    					
				    				
				    				String processName = "";
				    				// Only Error rows are kept in detail: dest id, facility,
				    				// message number, error code and message joined with the
				    				// shared separator.
				    				String ddStr = destId + fieldSep + facility + fieldSep + messageNum + fieldSep + errCode + fieldSep + message;
				    				if(ddHash.containsKey(destName)) {
				    					ArrayList lst = (ArrayList) ddHash.get(destName);
				    					lst.add(ddStr);
				    					ddHash.put(destName, lst);
				    				} else {
				    					// rowList is created fresh for each row, so a new
				    					// destination starts its own list.
				    					rowList.add(ddStr);
				    					ddHash.put(destName, rowList);
				    				}
				    			} 
				    		}
				    		
				    		// Adds one measure per destination with counts in the order
				    		// informational, warning, fatal, error; the order of the destinations
				    		// follows the Hashtable enumeration.
				    		if(statusMetric != null && statusMetric.size() > 0) {
				    			String key = "";
				    			
				    			Enumeration en = statusMetric.keys();
				    			
				    			while(en.hasMoreElements()) {
				    				key = (String) en.nextElement();
				    				
					    			ArrayList tempRows = new ArrayList();
				    				
				    				tempRows  = (ArrayList) statusMetric.get(key);
				    				
				    				ArrayList ktList = new ArrayList();
				    							    				
				    				double p_one 		= ((Double) tempRows.get(0)).doubleValue();
									double p_two		= ((Double) tempRows.get(1)).doubleValue();
									double p_three		= ((Double) tempRows.get(2)).doubleValue();
									double p_four		= ((Double) tempRows.get(3)).doubleValue();
									
									ktList.add(new Double(p_one));		    	
							    	ktList.add(new Double(p_two)); 		    	
							    	ktList.add(new Double(p_three)); 	
						    		ktList.add(new Double(p_four));
						    		addNewMeasure(key, ktList);

				    			}
				    		} else {
					    		// If no row was counted, a single row of four zeros is reported
					    		// without a destination key.
					    		addNewMeasure(tempList);
				    		}	    		   		
			    			
				    		// Resources are closed here on success, and the finally block closes
				    		// them again.
				    		closeRs(rs);
				    		closeStmt(stmt);
				    		closeConn(conn);
						}catch(Exception ne) {
							System.out.println("Exception Occured in " + "[" + getClass().getName() + "].computeMeasures():" + ne.toString());
							ne.printStackTrace();
				    		
				    		// Any failure during connection, query or reporting adds a row with -5
				    		// in all four slots and logs the exception.
				    		ArrayList rowList = new ArrayList();
				    		rowList.add(new Double(-5));
				    		rowList.add(new Double(-5));
				    		rowList.add(new Double(-5));
				    		rowList.add(new Double(-5));
				    		addNewMeasure(rowList);
				    		logToErrorFile("Error  :", entity + " ComputeMeasures() exception while uploading targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid, ne.toString());
						}
						finally {
							// Closes whatever was opened, whether the pass succeeded or failed;
							// exceptions from closing are only printed.
							try {
								if (rs != null) rs.close();
								if (stmt != null) stmt.close();
								if (conn != null) conn.close();
							} catch(Exception e) {
				    			System.out.println("Exception Occured in " + "[" + getClass().getName() + "].computeMeasures() - finally block :" + e.toString());
							}
						}
					}
				}
			} else {
				// Logged on the first call and then every fourth call, because the counter is
				// reset once it passes 3.
				if ((msgLogCounter > 3) || (msgLogCounter == 0)) {
					logToErrorFile("INFO", entity + " will run only for  Data guard enabled Oracle database  ", "targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
					msgLogCounter = 0;
				}
				msgLogCounter++;
			}
		}
		/**
		 * Close failures are ignored; setting the parameter to null changes only this method's
		 * local copy.
		 */
		private void closeRs(ResultSet rs) {
			if(rs != null) {
				try {
					rs.close();
					rs = null;
				}catch(Exception e) { }	
			}
		}
		/**
		 * Close failures are printed but not rethrown, so cleanup continues.
		 */
		private void closeStmt(Statement stmt) {
			if(stmt != null) {
				try {
					stmt.close();
					stmt = null;
				}catch(Exception e) {e.printStackTrace();}
				catch(Throwable e) { e.printStackTrace();}
			}			
		}
		private void closeConn(Connection conn) {
			if(conn != null) {
				try {
					conn.close();
					conn = null;
				}catch(Exception e) {e.printStackTrace();}
				catch(Throwable e) { e.printStackTrace();}
			}
		}
		/**
		 * Returns four Doubles with 1 in the given slot and 0 in the others; for example, slot 2
		 * gives [0, 0, 1, 0], and a slot outside 0 to 3 gives all zeros.
		 */
		static ArrayList newCounts(int slot) {
			ArrayList counts = new ArrayList();
			for (int i = 0; i < 4; i++) {
				counts.add(new Double(i == slot ? 1 : 0));
			}
			return counts;
		}
		/**
		 * Drops the error details collected by the last pass.
		 */
		public void freeTest() {
			ddHash = new Hashtable();
		}

		/**
		 * Runs a single measurement pass with the command-line parameters.
		 */
		public static void main(String[] args) {
			new OraDgErrorTest(args).computeMeasures(new Hashtable());
		}
}
