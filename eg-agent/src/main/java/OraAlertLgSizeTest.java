/*
 * Samples, in megabytes, the size of an Oracle instance's alert log and reports it as a single
 * measure. The constructor reads the connection parameters and turns absent, "NULL" or "none"
 * values into empty strings, decrypting the two passwords. Each computeMeasures call builds SSL
 * settings when SSL is on and runs a Data Guard and version probe until a version is found. It
 * then skips mounted non-primary databases and PDBs, and otherwise reads background_dump_dest over
 * JDBC and scans that local directory. The main method repeats computeMeasures once a second.
 */
import com.eg.EgCrypt;
import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class OraAlertLgSizeTest extends GenericTest {

	private String oraSid = "";
	private String username = "";
	private String password = "";
	private String debugFlag = "";
	private boolean debug = false;
	private long defValue = -1;
	/**
	 * This flag and isCDB, isMultitenantDb and isDataguardEnabled are set only by the init check
	 * in computeMeasures and then keep their values across calls.
	 */
	private boolean isOracle12c = false;
	private boolean isCDB = false;
	/**
	 * The counter is shared by the version-missing and PDB log throttles, so each of the two
	 * branches resets the other's count.
	 */
	private int msgLogCounter = 0;
	private boolean isMultitenantDb = false;
	private boolean isDataguardEnabled = false;
	private boolean isInitCheckNeeded = true;

	private String isSSL = "";
	private String trustStorePath="";
	private String trustStoreType="";
	private String trustStorePassword="";	
	private boolean isSSLEnabled = false;
	
	final String EG_TIME_FORMAT="dd/MM/yyyy HH:mm:ss.SSS";
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
	/**
	 * Filled only when SSL is enabled and all three truststore values are non-blank; it is then
	 * passed to every SSL overload of ConnectionManager.
	 */
	private Hashtable sslParametersHT= new Hashtable();
	

	public OraAlertLgSizeTest(String[] args) {
		super(args);

		setMeasureCount(1);
		isNewDynamicInfoTest = true;

		username = getValueForParam("user");
		password = getValueForParam("password");
		oraSid = getValueForParam("info");
		
		isSSL = getValueForParam("ssl");
		
		// SSL is turned on by "true", "yes", "T" or "Y" in any case; any other value, or no value,
		// leaves it off.
		if(isSSL != null && (isSSL.equalsIgnoreCase("true") 
				|| isSSL.equalsIgnoreCase("yes") 
				|| isSSL.equalsIgnoreCase("T") 
				|| isSSL.equalsIgnoreCase("Y") )
				) {
			isSSLEnabled = true;
		}else {
			isSSLEnabled = false;
		}
		
		
		trustStorePath= getValueForParam("truststore_path");
		// An absent value, or "NULL" or "none" in any case, becomes an empty string, which
		// computeMeasures later treats as not configured.
		if (null != trustStorePath && !trustStorePath.equalsIgnoreCase("NULL") && !trustStorePath.equalsIgnoreCase("none")) {
			//do nothing
		} else {
			trustStorePath="";
		}
		
		trustStoreType= getValueForParam("truststore_type");
		if (null != trustStoreType && !trustStoreType.equalsIgnoreCase("NULL") && !trustStoreType.equalsIgnoreCase("none")) {
			//do nothing
		} else {
			trustStoreType="";
		}
		
		trustStorePassword= getValueForParam("truststore_password");
		if (null != trustStorePassword && !trustStorePassword.equalsIgnoreCase("NULL") && !trustStorePassword.equalsIgnoreCase("none")) {
			// Only a real value is decrypted, so the placeholder words are never passed to
			// EgCrypt.
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);
		} else {
			trustStorePassword="";
		}
		

		if (null != oraSid && !oraSid.equalsIgnoreCase("NULL")
				&& !oraSid.equalsIgnoreCase("none")) {
			// do nothing
		} else {
			oraSid = "";
		}
		if (null != username && !username.equalsIgnoreCase("NULL")
				&& !username.equalsIgnoreCase("none")) {
			// do nothing
		} else {
			username = "";
		}
		if (null != password && !password.equalsIgnoreCase("NULL")
				&& !password.equalsIgnoreCase("none")) {
			password = EgCrypt.decrypt(password);
		} else {
			password = "";
		}

		setSid(oraSid);

		if (isPassive) {
			defValue = -5;
		}
	}

	public void printOut(String msg) {
		System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ]  : [ "+reportingName+" ] : [ "+entity+" ] : [ DEBUG ] : >> "+ msg);
	}
	
	
	public void computeMeasures(Hashtable measureTable) {
		
		if(isSSLEnabled) {
			printOut("SSL enabled");
			// All three truststore details are required; if any is blank, a message is printed and
			// the later calls still take the SSL path because isSSLEnabled stays true.
			if(trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0) {
				String tcps = "tcps";
				String ipAddress = this.targetHost;
				String port = this.portNo;
				String oracleSid = this.oraSid;
				String urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+tcps+")(HOST="+ipAddress+")(PORT="+port+"))(CONNECT_DATA=(SERVICE_NAME="+oracleSid+")))";
				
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
		
		// The probe repeats on every call until a usable version list arrives, and the Data Guard
		// flag is refreshed on each of those calls.
		if(isInitCheckNeeded) {

			if(isSSLEnabled) {
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity,
						this.targetHost, this.portNo, this.oraSid, username, password, debug,
						reportingName, sslParametersHT);
			}else {
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity,
						this.targetHost, this.portNo, this.oraSid, username, password, debug,
						reportingName);
			}
			
			ArrayList oracleVersionList = new ArrayList();
			oracleVersionList = ConnectionManager
					.getOracleVersionDetail(reportingName + ":" +this.oraSid);
			// Fewer than three entries counts as unknown, which leaves isInitCheckNeeded true. The
			// log fires when the counter is 0 or above 5: on the first call it logs, resets and
			// increments to 1, and it next logs when the counter reaches 6, so once every six
			// failed calls.
			if (oracleVersionList == null || oracleVersionList.size() <= 2) {
				if (msgLogCounter > 5 || msgLogCounter == 0) {
					logToErrorFile("INFO ",
							entity
									+ " Couldn't able to find oracle version, versionList :"
									+ oracleVersionList,
							"targetHost:" + this.targetHost + " reportingName :"
									+ reportingName + " Port :" + this.portNo
									+ " SID :" + this.oraSid);
					msgLogCounter = 0;
				}
				msgLogCounter++;
			} else {
				// The list layout is version number, then the CDB flag as a string, then the PDB
				// flag, which is read only for version 12 and above.
				int versionInt = (Integer) oracleVersionList.get(0);
				String cdbEnabled = (String) oracleVersionList.get(1);

				if (cdbEnabled.equalsIgnoreCase("true")) {
					isCDB = true;
				}

				if (versionInt >= 12) {
					isOracle12c = true;
					String isPdb = (String) oracleVersionList.get(2);
					if (isPdb.equalsIgnoreCase("true")) {
						isMultitenantDb = true;
					}
				}

				isInitCheckNeeded = false;
			}
		}
		
		// A role of PRIMARY, or any mode other than MOUNTED, lets the test continue; a mounted
		// standby returns with no measure added.
		if(isDataguardEnabled) {
			Hashtable drValMap = new Hashtable();
			
			if(isSSLEnabled) {
				
				drValMap = ConnectionManager
						.getDataGuardStatus(entity, this.targetHost, this.portNo,
								this.oraSid, this.username, this.password, debug,
								reportingName, sslParametersHT);
				
			}else {
				drValMap = ConnectionManager
						.getDataGuardStatus(entity, this.targetHost, this.portNo,
								this.oraSid, this.username, this.password, debug,
								reportingName);	
			}
			
			if (drValMap == null || drValMap.size() == 0) {
				return;
			}
			// Status lists are keyed by reportingName and SID joined with a colon, the same key
			// used for the version lookup; index 2 holds the role and index 3 the open mode.
			ArrayList drStatuslist = (ArrayList) drValMap.get(reportingName+":"+this.oraSid);

			if (drStatuslist == null || drStatuslist.size() <= 0) {
				return;
			}
			String databaseRole = (String) drStatuslist.get(2);
			String databaseMode = (String) drStatuslist.get(3);
			if (!databaseRole.equalsIgnoreCase("PRIMARY") && databaseMode.equalsIgnoreCase("MOUNTED")) {
				return;
			}
		}

		
		Connection conn = null;
		Statement statement = null;
		ResultSet rs = null;
		String SQL = "";
		ArrayList measureList = new ArrayList();
		try {
			// A multitenant database that is not a CDB is only logged, with a threshold of 3 that
			// makes it log once every four calls.
			if (isMultitenantDb && !isCDB) {
				if (msgLogCounter > 3 || msgLogCounter == 0) {
					logToErrorFile(
							"INFO",
							"OraAlertLgSizeTest doesnot run for PDB : ",
							"targetHost:" + this.targetHost + " reportingName :"
									+ reportingName + " Port :" + this.portNo
									+ " SID :" + this.oraSid);

					msgLogCounter = 0;
				}
				msgLogCounter++;
			} else {
				if(isSSLEnabled) {
					conn = ConnectionManager.getConnection(entity,
							this.targetHost, this.portNo, this.oraSid, username,
							password, debug,sslParametersHT);
				}else {
					conn = ConnectionManager.getConnection(entity,
							this.targetHost, this.portNo, this.oraSid, username,
							password, debug);
				}
				
				if (conn == null) {
					logToErrorFile(
							"Error  :",
							entity,
							"Connection is null for targetHost:"
									+ this.targetHost + " reportingName :"
									+ reportingName + " Port :" + this.portNo
									+ " SID :" + this.oraSid);

				} else {

					SQL = "select name, value from v$parameter where name='background_dump_dest'";
					System.out.println("[OraAlertLgSizeTest] Query is ---- "+ SQL);

					// Statement creation has its own catch so that it can close the connection and
					// return before any query runs.
					try {
						statement = conn.createStatement();
					} catch (Exception e) {
						logToErrorFile(
								"Error :",
								"OraAlertLgSizeTest Failed to Create Statement targetHost:"
										+ this.targetHost + " reportingName :"
										+ reportingName + " Port :"
										+ this.portNo + " SID :"
										+ this.oraSid, e.toString());
						e.printStackTrace();
						try {
							if (conn != null)
								conn.close();
						} catch (Exception e1) {
						}
						return;
					}

					rs = statement.executeQuery(SQL);
					// -5 is reported when the query returns no rows, the path is null or the
					// directory does not exist locally on the agent host.
					double fileSize = -5;
					// With several rows, the last row whose directory exists sets the value.
					while (rs != null && rs.next()) {
						String filePath = rs.getString(2);
						// a null dump destination ends the scan
						if (filePath == null)
							break;
						filePath = filePath.trim();
						File dirFiles = new File(filePath);
						if (dirFiles.exists())
							fileSize = getFileSize(dirFiles);
					}
					
					// Exactly one value is added, matching setMeasureCount(1) in the constructor.
					measureList = new ArrayList();
					measureList.add(new Double(fileSize));
					System.out.println("[OraAlertLgSizeTest]measureList==============>"+ measureList);
					addNewMeasure(measureList);

				}
			}
		} catch (Exception err) {
			err.printStackTrace();
		} finally {
			// Each close is wrapped separately so that a failing ResultSet close still lets the
			// statement and connection close.
			try {
				if (rs != null) {
					try {
						rs.close();
					} catch (Exception r) {
					}
				}
				if (statement != null) {
					try {
						statement.close();
					} catch (Exception r) {
					}
				}
				if (conn != null) {
					try {
						conn.close();
					} catch (Exception r) {
					}
				}
			} catch (Exception e) {
				logToErrorFile("Error  :", entity
						+ " ComputeMeasures() exception while uploading "
						+ "targetHost:" + targetHost + " reportingName :"
						+ reportingName + " Port :" + portNo + " SID :"
						+ this.oraSid, e.toString());
				System.out
						.println(" [OraAlertLgSizeTest] Could not connect to the database:"
								+ " targetHost:"
								+ this.targetHost
								+ " reportingName :"
								+ this.reportingName
								+ " Port :"
								+ this.portNo
								+ " SID :"
								+ this.oraSid 
								+ " " + e.getMessage());
			}

		}
	}

	/**
	 * The directory is read on the local file system, so this measures the alert log only when the
	 * agent can see the database's dump path.
	 */
	private double getFileSize(File dir) {
		String newFile = "";
		double fileSize = -5;
		String alertLogFileName = "alert_"+this.oraSid +".log";
		File[] files = dir.listFiles();
		double size = 0.0d;
		String expectedFileSize = "-5";
		for (int i = 0; i < files.length; i++) {
			if (!files[i].isFile())
				continue;
			newFile = files[i].getName();
			// The name must begin with alert_<sid>.log and end in .log, which matches both the
			// plain log and longer names of that form; when several match, the last one in listing
			// order wins.
			if (newFile.startsWith(alertLogFileName) && newFile.endsWith(".log")) {
				size = files[i].length();
				// Bytes are divided by 1,048,576 and then rounded to four decimals; for example,
				// 3,670,016 bytes gives 3.5. The value goes through a String and is parsed back,
				// and -5 stays when no file matches.
				expectedFileSize = String.valueOf((round((size / (1024 * 1024)), 4)));
			}
		}
		return Double.parseDouble(expectedFileSize);
	}

	/**
	 * The loop keeps one instance alive, so the one-time init results and the log counter carry
	 * over between one-second cycles, and any exception is printed without stopping the loop.
	 */
	public static void main(String[] args) {
		OraAlertLgSizeTest rcc = new OraAlertLgSizeTest(args);

		while (true) {
			try {
				Hashtable ht = new Hashtable();
				rcc.computeMeasures(ht);

				Thread.sleep(1 * 1000);
			} catch (Exception Ex) {
				Ex.printStackTrace();
			}
		}
	}

}
