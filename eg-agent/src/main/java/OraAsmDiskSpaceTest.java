/*
 * Measures space in Oracle ASM disk groups and reports five values per disk group on each run:
 * used MB, free MB, free percent, used percent and the growth of used MB per unit of
 * timeSinceLastTest. The constructor reads and normalizes the parameters. computeMeasures then
 * builds SSL settings, runs a repeated version and Data Guard check, and finds the ASM SID on its
 * first run. It then takes one of two paths: it runs an asmtest script under the Oracle home and
 * parses its column output, or it queries v$asm_diskgroup over JDBC through ConnectionManager.
 * Both paths fill a map from disk group name to four numbers and compare it with prevHash, kept
 * from the previous call, to derive the rate before replacing prevHash.
 */
import com.eg.EgCrypt;
import com.eg.EgInstallInfo;
import com.egurkha.util.EgUtilities;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Relies on inherited state and helpers (reportingName, entity, targetHost, portNo, debug,
 * timeSinceLastTest, round, addNewMeasure, logToErrorFile), so computeMeasures only works once
 * GenericTest has set them from the arguments.
 */
class OraAsmDiskSpaceTest extends GenericTest {

	/**
	 * Upper-cased os.name, re-read on every call; a "WIN" prefix selects the Windows commands, and
	 * anything else selects the Unix ones.
	 */
	private String sys_OS = "";
	private String oracle_home = "";
	private String oraSid = "";
	/**
	 * ASM instance SID found on the first call when useAsmInstance is true; it stays empty if no
	 * ASM service or process was found.
	 */
	public String oraAsmSid = "";
	private String exeCmc = "";
	/**
	 * Two-entry environment for the Unix script, filled only on the non-Windows branch before the
	 * script runs.
	 */
	private String[] envp = null;
	private String userName = "";
	private String userPasswd = "";
	/**
	 * True unless the parameter is "false" or "no". When true, " as sysdba" is appended to the
	 * user, the ASM SID is discovered, and either the script runs or the connection goes to the
	 * ASM SID.
	 */
	private boolean useAsmInstance = true;
	/**
	 * Set after the single ASM SID discovery so it is not repeated; together with
	 * isAsmInstanceAvailable it makes later calls stop early when discovery found nothing.
	 */
	private boolean flag = false;
	public Hashtable curHash = new Hashtable();
	/**
	 * Per-disk-group lists from the previous call in the order used MB, free MB, free %, used %;
	 * the rate uses only the first entry.
	 */
	public Hashtable prevHash = new Hashtable();
	EgUtilities egutil = null;
	private boolean isOracle12c = false;
	private boolean isCDB = false;
	private boolean isAsmInstanceAvailable = true;
	/**
	 * Shared throttle for three repeated info messages. A message is logged when the counter is 0
	 * or above the threshold, then reset to 0 and incremented, so with threshold 3 it logs on
	 * calls 1, 5, 9 and so on.
	 */
	private int msgLogCounter = 0;
	private boolean isMultitenantDb = false;
	private boolean isDataguardEnabled = false;
	/**
	 * Stays true until ConnectionManager returns a version list with at least three entries, so
	 * the version and Data Guard checks are retried on every call until then.
	 */
	private boolean isInitCheckNeeded = true;
	/**
	 * False when oracle_home is missing, blank, "NULL" or "none"; the query path is then used even
	 * when useAsmInstance is true.
	 */
	private boolean isOracleHomeAvailable = true;
	// SSL
	private String isSSL = "";
	private String trustStorePath = "";
	private String trustStoreType = "";
	private String trustStorePassword = "";
	private boolean isSSLEnabled = false;

	// SimpleDateFormat
	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);

	/**
	 * Filled in computeMeasures only when SSL is enabled and all three truststore values are
	 * non-empty; it is passed to the SSL overloads of ConnectionManager whenever isSSLEnabled is
	 * true.
	 */
	private Hashtable sslParametersHT = new Hashtable();

	/** Specifies the information required to create this test */
	public OraAsmDiskSpaceTest(String[] args) {
		// Call the Super Class
		super(args);
		// Set Number of Measure
		setMeasureCount(5);
		// Get Command line Parameter
		oracle_home = getValueForParam("oracle_home");
		// The "info" parameter carries the database SID.
		oraSid = getValueForParam("info");
		// Sized for the PATH and LD_LIBRARY_PATH entries that the Unix branch of computeMeasures
		// writes.
		envp = new String[2];
		egutil = EgUtilities.createInstance();
		// Extract the parameter values from the specified arguments
		userName = getValueForParam("username");
		// "user" is only consulted when "username" is absent.
		if (userName == null)
			userName = getValueForParam("user");

		userPasswd = getValueForParam("password");

		// Two parameter spellings are accepted; the value is interpreted further down, after the
		// other parameters.
		String asmParam = getValueForParam("use_Asm_Instance");
		if (asmParam == null)
			asmParam = getValueForParam("useAsmInstance");

		isSSL = getValueForParam("ssl");

		// SSL is on only for true, yes, T or Y, in any case; a missing parameter leaves it off.
		if (isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y"))) {
			isSSLEnabled = true;
		} else {
			isSSLEnabled = false;
		}
		trustStorePath = getValueForParam("truststore_path");
		// "NULL" and "none" are treated like a missing value and become empty, which later fails
		// the truststore validation in computeMeasures.
		if (trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none")) {
			trustStorePath = "";
		}
		trustStoreType = getValueForParam("truststore_type");
		if (trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none")) {
			trustStoreType = "";
		}
		trustStorePassword = getValueForParam("truststore_password");
		// Decryption is applied only to a real value; the placeholders and a missing value become
		// empty.
		if (trustStorePassword != null && !trustStorePassword.equalsIgnoreCase("NULL") && !trustStorePassword.equalsIgnoreCase("none")) {
			// decrypt password
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);
		} else {
			trustStorePassword = "";
		}

		if (userName == null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none")) {
			userName = "";
		}

		if (userPasswd != null && !userPasswd.equalsIgnoreCase("NULL") && !userPasswd.equalsIgnoreCase("none")) {
			// decrypt password
			userPasswd = EgCrypt.decrypt(userPasswd);
		} else {
			userPasswd = "";
		}

		// The normalized SID is handed to setSid and later used as the SERVICE_NAME in the SSL URL
		// and as the key prefix for version and Data Guard lookups.
		if (oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")) {
			oraSid = "";
		}
		setSid(oraSid);
		// The "NULL" and length checks trim the value, while the "none" check does not.
		if (oracle_home == null || oracle_home.trim().equalsIgnoreCase("NULL") || oracle_home.equalsIgnoreCase("none") || oracle_home.trim().length() == 0) {
			isOracleHomeAvailable = false;
		}
		// Only an explicit false or no disables ASM; a missing parameter or any other text keeps
		// the default true.
		if (asmParam != null && (asmParam.trim().equalsIgnoreCase("false") || asmParam.trim().equalsIgnoreCase("no"))) {
			useAsmInstance = false;

		} else {
			useAsmInstance = true;
		}

		isNewDynamicInfoTest = true;

	}

	/**
	 * Writes one console line of the form " >> [ dd/MM/yyyy HH:mm:ss.SSS ]  : [ reportingName ] :
	 * [ entity ] : [ DEBUG ] : >> text".
	 */
	public void printOut(String text) {
		System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ]  : [ " + reportingName + " ] : [ " + entity + " ] : [ DEBUG ] : >> " + text);
	}

	/**
	 * This method is calls periodically at sample interval. In that method,
	 * value for the measure is calculated and returned to agent.
	 */
	public void computeMeasures(Hashtable measureTable) {
		
		// The SSL map is rebuilt on every call. Without all three truststore values it stays
		// empty, yet the SSL flag still routes calls to the SSL overloads.
		if(isSSLEnabled){
			
			printOut("SSL enabled");
			// validation
			
			if(trustStorePath.trim().length()>0 && trustStoreType.trim().length()>0 && trustStorePassword.trim().length()>0){
				
				// Builds a tcps descriptor URL; for host db1, port 2484 and SID ORCL it yields
				// jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=tcps)(HOST=db1)(PORT=2484))(CONNECT_DATA=(SERVICE_NAME=ORCL))).
				String protocol="tcps";
				String targetHost1=targetHost;
				String portNo1=portNo;
				String oraSid1=oraSid;
			
			   String urlWithSSL="jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+targetHost1+")(PORT="+portNo1+"))(CONNECT_DATA=(SERVICE_NAME="+oraSid1+")))";
			   
			   sslParametersHT.put("isSSLEnabled", "True");
			   sslParametersHT.put("urlWithSSL", urlWithSSL);
			   sslParametersHT.put("trustStorePath", trustStorePath);
			   sslParametersHT.put("trustStoreType", trustStoreType);
			   sslParametersHT.put("trustStorePassword", trustStorePassword);
			   sslParametersHT.put("egReportName", reportingName);
			   sslParametersHT.put("eGTestName", entity);
				
			}else{
				printOut("Please provide valid key store details");
			}
		}else{
			printOut("SSL is not enabled");
		}
		// Runs on each call until the version lookup succeeds, so the Data Guard flag is also
		// refreshed on each of those calls.
		if (isInitCheckNeeded) {
			if (useAsmInstance) {
				// The endsWith guard keeps repeated init checks from producing "as sysdba as
				// sysdba"; an empty user becomes " as sysdba".
				if (!userName.endsWith("as sysdba"))
					userName = userName + " as sysdba";
			}

			/* check for dataguard secondary */
			if (isSSLEnabled) {
				// Decides whether the Data Guard status must be checked before measuring on this
				// and later calls.
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, userName, userPasswd, debug, reportingName, sslParametersHT);
			} else {
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, userName, userPasswd, debug, reportingName);
			}

			/* Check for oracle version */
			ArrayList versionList = new ArrayList();
			// The list is read by position: 0 is the Integer version, 1 the CDB flag text and 2
			// the PDB flag text, so at least three entries are required.
			versionList = ConnectionManager.getOracleVersionDetail(reportingName + ":" + oraSid);

			if (versionList != null && versionList.size() > 2) {
				int version = (Integer) versionList.get(0);
				String isCDBString = (String) versionList.get(1);
				if (isCDBString.equalsIgnoreCase("true")) {
					isCDB = true;
				}
				// The PDB flag is read only for version 12 or later, so older versions never count
				// as multitenant.
				if (version >= 12) {
					isOracle12c = true;
					String isPDBString = (String) versionList.get(2);
					if (isPDBString.equalsIgnoreCase("true")) {
						isMultitenantDb = true;
					}
				}
				isInitCheckNeeded = false;
			} else {
				// With threshold 5 the message is logged on calls 1, 7, 13 and so on while the
				// lookup keeps failing.
				if (msgLogCounter > 5 || msgLogCounter == 0) {
					logToErrorFile("INFO ", entity + " Couldn't able to find oracle version, versionList :" + versionList, "targetHost:" + targetHost + " reportingName :"
							+ reportingName + " Port :" + portNo + " SID :" + oraSid);
					msgLogCounter = 0;
				}
				msgLogCounter++;

			}
		}

		/*
		 * Because of dataguard secondary db we are not able to proceed return
		 */

		if (isDataguardEnabled) {

			// The status is fetched on every call, because the database role can change between
			// runs.
			Hashtable dataguardHt = new Hashtable();
			if (isSSLEnabled) {
				dataguardHt = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, userName, userPasswd, debug, reportingName, sslParametersHT);
			} else {
				dataguardHt = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, userName, userPasswd, debug, reportingName);
			}

			// No status means nothing is measured on this call.
			if (dataguardHt == null || dataguardHt.size() == 0) {
				return;
			}

			// The list is keyed by reportingName:oraSid and is read at positions 2 (role) and 3
			// (state), so a non-empty list must have at least four entries.
			ArrayList arrLen = (ArrayList) dataguardHt.get(reportingName + ":" + oraSid);

			if (arrLen != null && arrLen.size() > 0) {

				String dataguardRole = (String) arrLen.get(2);
				String databaseState = (String) arrLen.get(3);
				// Only a non-primary database in MOUNTED state stops the run; a primary database,
				// or a standby in any other state, is still measured.
				if (!dataguardRole.equalsIgnoreCase("PRIMARY")) {
					if (databaseState.equalsIgnoreCase("MOUNTED"))
						return;
				}

			}

		}
		// Reached on the calls after a discovery that found no ASM SID; the shared throttle logs
		// the message on calls 1, 5, 9 of this condition and so on.
		if (flag && useAsmInstance && !isAsmInstanceAvailable) {
			if (msgLogCounter > 3 || msgLogCounter == 0) {
				logToErrorFile("Info :", " OraAsmDiskSpaceTest Oracle instance is not configured with ASM instance ", "targetHost:" + targetHost + " reportingName :"
						+ reportingName + " Port :" + portNo + " SID :" + oraSid);
				msgLogCounter = 0;
			}
			msgLogCounter++;
			return;
		}

		Hashtable newHash = new Hashtable();
		sys_OS = System.getProperty("os.name").toUpperCase();
		// A multitenant database that is not the CDB is not measured at all.
		if (isMultitenantDb) {
			if (!isCDB) {
				if (msgLogCounter > 3 || msgLogCounter == 0) {
					logToErrorFile("INFO", "OraAsmDiskSpaceTest doesnot run for PDB : ", "targetHost:" + targetHost + " reportingName :" + reportingName + " Port :"
							+ portNo + " SID :" + oraSid);
					msgLogCounter = 0;
				}
				msgLogCounter++;
				return;
			}
		}
		// Discover the ASM SID once
		if (useAsmInstance) {
			if (!flag) {
				if (sys_OS.trim().startsWith("WIN")) {
					oraAsmSid = windowsGetSid();

					System.out.println("[OraAsmDiskSpaceTest]windows winSID========>" + oraAsmSid + " targetHost:" + targetHost + " currentTime:" + new Date());
				} else {
					oraAsmSid = linuxGetSid();
					System.out.println("[OraAsmDiskSpaceTest]linux sid========>" + oraAsmSid + " targetHost:" + targetHost + " currentTime:" + new Date());
				}
				flag = true;
				// An empty SID marks ASM as unavailable and ends this call before any command is
				// built.
				if (oraAsmSid.length() == 0) {
					isAsmInstanceAvailable = false;
					logToErrorFile("Info :", " OraAsmDiskSpaceTest Oracle instance is not configured with ASM instance ", "targetHost:" + targetHost + " reportingName :"
							+ reportingName + " Port :" + portNo + " SID :" + oraSid);
					return;
				}
			}
		}
		System.out.println("[OraAsmDiskSpaceTest]ORACLE HOME--------->:" + oracle_home + " targetHost:" + targetHost + " currentTime:" + new Date());
		System.out.println("[OraAsmDiskSpaceTest]oraAsmSid--------->:" + oraAsmSid + " targetHost:" + targetHost + " currentTime:" + new Date());
		// Builds the script command line from the install directory, Oracle home and ASM SID; for
		// install dir /opt/eg, home /u01/grid and SID +ASM the Unix form is
		// "/opt/eg/bin/asmtest.sh /u01/grid +ASM". If the home is unset, exeCmc is never built,
		// but the script path is then skipped as well because isOracleHomeAvailable is false.
		if (oracle_home != null && !oracle_home.equalsIgnoreCase("NULL") && !oracle_home.equalsIgnoreCase("none") && oracle_home.trim().length() > 0) {
			if (sys_OS.trim().startsWith("WIN")) {
				oracle_home.replace('/', '\\');
				exeCmc = EgInstallInfo.getInstallDir() + "\\lib\\asmtest.bat " + oracle_home + " " + oraAsmSid;
				System.out.println("[OraAsmDiskSpaceTest]windows exeCmc========>" + exeCmc);
			} else {
				oracle_home.replace('\\', '/');
				envp[0] = "PATH=" + EgInstallInfo.getInstallDir() + "/bin";
				envp[1] = "LD_LIBRARY_PATH=/usr/lib";
				exeCmc = EgInstallInfo.getInstallDir() + "/bin/asmtest.sh " + oracle_home + " " + oraAsmSid;
				System.out.println("[OraAsmDiskSpaceTest]linux exeCmc========>" + exeCmc);
			}
		}
		System.out.println("ORACLE HOME-outside-------->:" + oracle_home);
		// The script path needs both ASM mode and an Oracle home; every other combination goes to
		// the JDBC query below.
		if (useAsmInstance && isOracleHomeAvailable) {
			System.out.println("[OraAsmDiskSpaceTest]entering Script Concept--------->");
			double totalMB1 = 0.0;
			double freeMB1 = 0.0;
			double totalMB2 = 0.0;
			double freeMB2 = 0.0;
			double usedMB1 = 0.0;
			double usedMB2 = 0.0;
			double usedMB3 = 0.0;
			double freeMBPerSec = 0.0;
			double freePercentage = 0.0;
			String diskGroupRate = "-5";
			// -5 never equals a 1-based token position, so a column missing from the heading
			// leaves its field as an empty string.
			int totalMbTokenIndex = -5;
			int freeMbTokenIndex = -5;
			int nameTokenIndex = -5;
			ArrayList tempArrayList = new ArrayList();
			if (sys_OS.trim().startsWith("WIN")) {
				// The utility's result is used as a list whose first element is the list of output
				// lines.
				tempArrayList = egutil.getExecOutputLines(exeCmc);
				System.out.println("inside of Windows========>");
			} else {
				tempArrayList = egutil.getExecOutputLinesForUnix(exeCmc, envp);
				System.out.println("inside of Linux========>");
			}
			System.out.println("[OraAsmDiskSpaceTest]tempArrayList========>" + tempArrayList);
			if (tempArrayList != null && tempArrayList.size() != 0) {
				ArrayList outputArrayList = (ArrayList) tempArrayList.get(0);
				System.out.println("[OraAsmDiskSpaceTest]out========>" + outputArrayList);

				if (outputArrayList != null && outputArrayList.size() != 0) {

					// The first output line is the heading, and column positions are counted from
					// 1; a heading "NAME TOTAL_MB FREE_MB" gives name 1, total 2 and free 3.
					String basicInfoHeading = (String) outputArrayList.get(0);
					StringTokenizer tokenizerBasicInfo = new StringTokenizer(basicInfoHeading, " ");
					int headingCountToken = tokenizerBasicInfo.countTokens();
					int tempCountToken = 0;
					while (tokenizerBasicInfo.hasMoreElements()) {
						tempCountToken++;
						String headingToken = tokenizerBasicInfo.nextToken().trim().toUpperCase();

						if (headingToken.equalsIgnoreCase("Total_MB")) {
							totalMbTokenIndex = tempCountToken;

						} else if (headingToken.equalsIgnoreCase("Free_MB")) {
							freeMbTokenIndex = tempCountToken;

						} else if (headingToken.equalsIgnoreCase("Name")) {
							nameTokenIndex = tempCountToken;

						}

					}

					// Data rows start after the heading, and blank rows are skipped. Tokens are
					// matched to columns by position, which is why a row is parsed only when its
					// token count equals the heading's.
					for (int i = 1; i < outputArrayList.size(); i++) {

						String outputLine = (String) outputArrayList.get(i);
						if (outputLine == null || outputLine.trim().length() == 0)
							continue;
						StringTokenizer tokenizer = new StringTokenizer(outputLine, " ");
						int curCountToken = tokenizer.countTokens();
						int curtempCountToken = 0;

						if (curCountToken == headingCountToken) {
							String diskGroupName = "";
							String totalMB = "";
							String freeMB = "";

							while (tokenizer.hasMoreElements()) {
								curtempCountToken++;

								if (curtempCountToken == totalMbTokenIndex) {
									totalMB = tokenizer.nextToken();

								} else if (curtempCountToken == freeMbTokenIndex) {
									freeMB = tokenizer.nextToken();

								} else if (curtempCountToken == nameTokenIndex) {
									diskGroupName = tokenizer.nextToken();

								} else {
									tokenizer.nextToken();

								}
							}
							// Drops everything from the last slash, so "DATA/" becomes "DATA".
							int slashIndex = diskGroupName.lastIndexOf('/');
							if (slashIndex != -1)
								diskGroupName = diskGroupName.substring(0, slashIndex);
							// For total 10240 and free 2048 this gives used 8192, free 20% and
							// used 80%.
							totalMB1 = Double.parseDouble(totalMB);
							freeMB1 = Double.parseDouble(freeMB);
							usedMB1 = totalMB1 - freeMB1;
							freePercentage = (freeMB1 / totalMB1) * 100.00;
							usedMB2 = (usedMB1 / totalMB1) * 100.00;

							ArrayList diskInfo = new ArrayList();
							diskInfo.add(new Double(usedMB1));
							diskInfo.add(new Double(freeMB1));
							diskInfo.add(new Double(freePercentage));
							diskInfo.add(new Double(usedMB2));
							newHash.put(diskGroupName, diskInfo);
						} else {
							// A row whose token count differs from the heading is logged and left
							// out of this call's results.
							logToErrorFile("ERROR", "OraAsmDiskSpaceTest", "Column Heading token count and outline token count got difference curCountToken " + curCountToken + " headingCount:" + headingCountToken + " targetHost :"+targetHost);

						}

					}

					if (newHash != null && newHash.size() > 0) {

						Enumeration keysEnum = newHash.keys();

						while (keysEnum.hasMoreElements()) {

							String key = (String) keysEnum.nextElement();

							ArrayList valueList = (ArrayList) newHash.get(key);

							// An empty prevHash, as on the first call, makes every disk group
							// report -5 for all five measures, since no rate can be derived yet.
							if (prevHash != null && prevHash.size() > 0) {

								ArrayList MeasureList = new ArrayList();
								ArrayList oldvalueList = new ArrayList();

								// A disk group missing from the previous sample reports nothing on
								// this call; it is stored in prevHash and measured on the next
								// call.
								oldvalueList = (ArrayList) prevHash.get(key);
								if (oldvalueList == null) {
									continue;
								}
								usedMB1 = ((Double) valueList.get(0)).doubleValue();
								freeMB1 = ((Double) valueList.get(1)).doubleValue();
								freePercentage = ((Double) valueList.get(2)).doubleValue();
								usedMB2 = ((Double) valueList.get(3)).doubleValue();

								// When used space falls the rate is negative and diskGroupRate
								// is reported as "-5".
								freeMBPerSec = (usedMB1 - ((Double) oldvalueList.get(0)).doubleValue()) / timeSinceLastTest;

								if (freeMBPerSec >= 0)
									diskGroupRate = round(freeMBPerSec, 4);
								else
									diskGroupRate = "-5";

								// Negative values are replaced by the -5 sentinel before
								// reporting.
								if (usedMB1 < 0.0)
									usedMB1 = -5.0;
								if (freeMB1 < 0.0)
									freeMB1 = -5.0;
								if (freePercentage < 0.0)
									freePercentage = -5.0;
								if (usedMB2 < 0.0)
									usedMB2 = -5.0;

								MeasureList.add(new Double(usedMB1));
								MeasureList.add(new Double(freeMB1));
								MeasureList.add(new Double(freePercentage));
								MeasureList.add(new Double(usedMB2));

								// The rate text, either rounded or "-5", is parsed back into a
								// Double as the fifth measure.
								MeasureList.add(new Double(diskGroupRate));

								System.out.println("[OraAsmDiskSpaceTest]key if====>" + key + " MeasureList " + MeasureList + " targetHost:" + targetHost + " currentTime:"
										+ new Date());
								addNewMeasure(key, MeasureList);

							} else {
								ArrayList MeasureList = new ArrayList();
								MeasureList.add(new Double(-5.0));
								MeasureList.add(new Double(-5.0));
								MeasureList.add(new Double(-5.0));
								MeasureList.add(new Double(-5.0));
								MeasureList.add(new Double(-5.0));
								System.out.println("[OraAsmDiskSpaceTest]key1=========>" + key + "valueList===========>" + MeasureList + " targetHost:" + targetHost
										+ " currentTime:" + new Date());
								addNewMeasure(key, MeasureList);
							}

						}

						// The previous sample is replaced only when this call produced at least
						// one disk group, so an empty run keeps the older sample for the next
						// comparison.
						prevHash = (Hashtable) newHash.clone();
					}

				}
			}
		} else {

			System.out.println("[OraAsmDiskSpaceTest] entring Query concept=======>");
			Connection con = null;
			Statement st = null;
			ResultSet rs = null;
			String qryString = "";
			String diskGroupName = "";
			String totalMB = "";
			String freeMB = "";
			double totalMB1 = 0.0;
			double freeMB1 = 0.0;
			double totalMB2 = 0.0;
			double freeMB2 = 0.0;
			double usedMB1 = 0.0;
			double usedMB2 = 0.0;
			double usedMB3 = 0.0;
			double freeMBPerSec = 0.0;
			double freePercentage = 0.0;
			// growth of used space for the current disk group
			double usedDelta = 0.0;
			String diskGroupRate = "0.0";
			try {

				// With ASM mode on but no Oracle home, the connection goes to the ASM SID
				// discovered locally; otherwise it goes to the database SID.
				if (useAsmInstance) {
					if (isSSLEnabled) {
						con = ConnectionManager.getConnection(entity, targetHost, portNo, oraAsmSid, userName, userPasswd, debug, sslParametersHT);
					} else {
						con = ConnectionManager.getConnection(entity, targetHost, portNo, oraAsmSid, userName, userPasswd, debug);
					}

				} else {

					if (isSSLEnabled) {
						con = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, userName, userPasswd, debug, sslParametersHT);
					} else {
						con = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, userName, userPasswd, debug);
					}
				}

				// Without a connection the call returns before any query, and prevHash keeps its
				// older sample.
				if (con == null) {
					logToErrorFile("Error  :", entity, "Connection is null targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo
							+ " SID :" + oraSid);
					System.out.println("[OraAsmDiskSpaceTest] connection is null for:" + targetHost + " currentTime:" + new Date());
					return;
				}

				qryString = "select name,total_mb total_mb,free_mb free_mb from v$asm_diskgroup";
				System.out.println("[OraAsmDiskSpaceTest]qryString========>" + qryString);

				// If statement creation fails, the connection is closed here; the finally block
				// below also runs on this return.
				try {
					st = con.createStatement();
				} catch (Exception ex) {
					logToErrorFile("Error :", "OraAsmDiskSpaceTest Failed to Create Statement targetHost:" + targetHost + " reportingName :" + reportingName + " Port :"
							+ portNo + " SID :" + oraSid, ex.toString());
					ex.printStackTrace();
					closeConn(con);
					return;
				}
				rs = st.executeQuery(qryString);

				while (rs.next()) {
					diskGroupName = rs.getString(1).trim();
					totalMB = rs.getString(2);
					freeMB = rs.getString(3);

					System.out.println("infoName-------->" + diskGroupName);
					System.out.println("totalMB-------->" + totalMB);
					System.out.println("freeMB-------->" + freeMB);
					// A null or non-numeric column becomes -5; for example,
					// Double.parseDouble(null) throws NullPointerException, which is caught here.
					try {
						totalMB1 = Double.parseDouble(totalMB);
					} catch (Exception ex) {
						totalMB1 = -5.0;
					}

					try {
						freeMB1 = Double.parseDouble(freeMB);
					} catch (Exception ex) {
						freeMB1 = -5.0;
					}
					// The total must be positive and free space non-negative to derive used space
					// and percentages; a parse failure (-5) sends -5 for all three.
					if (totalMB1 > 0.0 && freeMB1 >= 0.0) {
						usedMB1 = totalMB1 - freeMB1;
						freePercentage = (freeMB1 / totalMB1) * 100.00;
						usedMB2 = (usedMB1 / totalMB1) * 100.00;

					} else {
						usedMB1 = -5.0;
						freePercentage = -5.0;
						usedMB2 = -5.0;
					}

					ArrayList diskInfo = new ArrayList();

					diskInfo.add(new Double(usedMB1));
					diskInfo.add(new Double(freeMB1));
					diskInfo.add(new Double(freePercentage));
					diskInfo.add(new Double(usedMB2));

					newHash.put(diskGroupName, diskInfo);

				}
				System.out.println("[OraAsmDiskSpaceTest]curHash========>" + newHash + " targetHost:" + targetHost + " currentTime:" + new Date());
				if (newHash != null && newHash.size() > 0) {

					Enumeration keysEnum = newHash.keys();

					while (keysEnum.hasMoreElements()) {

						String key = (String) keysEnum.nextElement();

						ArrayList valueList = (ArrayList) newHash.get(key);

						if (prevHash != null && prevHash.size() > 0) {

							ArrayList MeasureList = new ArrayList();
							ArrayList oldvalueList = new ArrayList();

							oldvalueList = (ArrayList) prevHash.get(key);
							if (oldvalueList == null) {
								continue;
							}
							usedMB1 = ((Double) valueList.get(0)).doubleValue();
							freeMB1 = ((Double) valueList.get(1)).doubleValue();
							freePercentage = ((Double) valueList.get(2)).doubleValue();
							usedMB2 = ((Double) valueList.get(3)).doubleValue();

							// Holds the previous sample's first entry, which is its used MB, not a
							// total.
							double oldTotalMB = ((Double) oldvalueList.get(0)).doubleValue();

							// A delta is taken only when the old used value is non-negative and
							// used space did not shrink, so a shrinking disk group or a sentinel
							// of -5 in the old sample never produces a rate and reports -5.
							if (oldTotalMB >= 0.0 && usedMB1 >= oldTotalMB) {
								usedDelta = usedMB1 - oldTotalMB;
							} else {
								usedDelta = -5.0;
								diskGroupRate = "-5";
							}
							// Starts at -5 so that a skipped delta never yields a rate.
							// diskGroupRate is declared outside the key loop, so each key must
							// reassign it; taking used MB from 8192 down to 8100 sets it to "-5".
							freeMBPerSec = -5.0;
							if (usedDelta >= 0.0) {
								freeMBPerSec = usedDelta / timeSinceLastTest;
							}

							if (freeMBPerSec >= 0)
								diskGroupRate = round(freeMBPerSec, 4);

							if (usedMB1 < 0.0)
								usedMB1 = -5.0;
							if (freeMB1 < 0.0)
								freeMB1 = -5.0;
							if (freePercentage < 0.0)
								freePercentage = -5.0;
							if (usedMB2 < 0.0)
								usedMB2 = -5.0;
							// A used value carrying the sentinel always forces the rate sentinel,
							// even if a rate was computed above.
							if (usedMB1 < 0) {
								diskGroupRate = "-5";
							}

							MeasureList.add(new Double(usedMB1));
							MeasureList.add(new Double(freeMB1));
							MeasureList.add(new Double(freePercentage));
							MeasureList.add(new Double(usedMB2));

							MeasureList.add(new Double(diskGroupRate));

							System.out.println("[OraAsmDiskSpaceTest]key if====>" + key + " MeasureList " + MeasureList + " targetHost:" + targetHost + " currentTime:"
									+ new Date());
							addNewMeasure(key, MeasureList);

						} else {
							ArrayList MeasureList = new ArrayList();

							MeasureList.add(new Double(-5.0));
							MeasureList.add(new Double(-5.0));
							MeasureList.add(new Double(-5.0));
							MeasureList.add(new Double(-5.0));
							MeasureList.add(new Double(-5.0));

							System.out.println("[OraAsmDiskSpaceTest]key1=========>" + key + "valueList===========>" + MeasureList);

							addNewMeasure(key, MeasureList);

						}

					}

					// Same replacement rule as on the script path: only a non-empty sample becomes
					// the new baseline.
					prevHash = (Hashtable) newHash.clone();
				}

			} catch (SQLException se) {
				logToErrorFile("Error :", "OraAsmDiskSpaceTest computeMeasures() targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo
						+ " SID :" + oraSid, se.toString());
				System.out.println("SQL Error  " + se);
			} catch (Exception e) {
				logToErrorFile("Error :", "OraAsmDiskSpaceTest computeMeasures() targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo
						+ " SID :" + oraSid, e.toString());
				System.out.println("Error " + e);
			} finally {
				// The result set, statement and connection are closed in reverse order of opening,
				// each through a helper that ignores null and swallows close errors.
				try {
					closeRs(rs);
					closeSt(st);
					closeConn(con);

				} catch (Exception e) {
					e.printStackTrace();

				}
			}

		}
	}

	/**
	 * Lists started Windows services with "net start" and returns the text from the first "+" of a
	 * line containing "OracleASMService+"; "   OracleASMService+ASM" gives "+ASM". The break
	 * leaves only the inner loop, so a match in a later output list replaces an earlier one. Empty
	 * means no match.
	 */
	private String windowsGetSid() {

		String ASMSid = "";
		ArrayList temp = new ArrayList();
		ArrayList getTemp;
		String sidCommand = "cmd.exe /c net start";
		System.out.println("windowsGetSid Command=======>" + sidCommand + " targetHost:" + targetHost + " currentTime:" + new Date());
		temp = egutil.getExecOutputLines(sidCommand);
		System.out.println("windowsGetSid Command output=======>" + temp + " targetHost:" + targetHost + " currentTime:" + new Date());

		for (int i = 0; i < temp.size(); i++) {
			getTemp = (ArrayList) temp.get(i);
			System.out.println("windowsGetSid temp=======>" + getTemp + " targetHost:" + targetHost + " currentTime:" + new Date());
			for (int j = 0; j < getTemp.size(); j++) {
				String tempSid = (String) getTemp.get(j);
				System.out.println("windowsGetSid getTemp=======>" + tempSid + " targetHost:" + targetHost + " currentTime:" + new Date());
				if (tempSid.indexOf("OracleASMService+") != -1) {
					ASMSid = tempSid.substring(tempSid.indexOf("+")).trim();
					if (ASMSid != null && ASMSid.length() > 0) {
						ASMSid = ASMSid.trim();
					}
					System.out.println("windowsGetSid asmSid====>" + ASMSid);
					if (ASMSid.length() > 0) {
						break;
					}

				}
			}

		}
		return ASMSid;
	}

	/**
	 * Runs ps piped through grep and takes the text from the first "+" of a matching line; "oracle
	 * 4242 1 0 10:00 ? 00:00:01 asm_pmon_+ASM" gives "+ASM". Returns empty when no line matches.
	 */
	private String linuxGetSid() {

		String ASMSid = "";
		ArrayList temp = new ArrayList();
		ArrayList getTemp;
		String sidCommand = "ps -aef | grep asm_pmon_+";
		System.out.println("linuxGetSid Command=======>" + sidCommand + " targetHost:" + targetHost + " currentTime:" + new Date());
		temp = egutil.getCommandOutputLines(sidCommand, true);
		System.out.println("linuxGetSid Command output=======>" + temp + " targetHost:" + targetHost + " currentTime:" + new Date());

		for (int j = 0; j < temp.size(); j++) {
			String tempSid = (String) temp.get(j);
			System.out.println("linuxGetSid tempSid=======>" + tempSid + " targetHost:" + targetHost + " currentTime:" + new Date());
			// Excluding lines that contain "grep" drops the grep command's own process line, which
			// also contains the pattern.
			if (tempSid.indexOf("asm_pmon_+") != -1 && tempSid.indexOf("grep") == -1) {
				System.out.println("linuxGetSid tempSid.indexOf(asm_pmon_+) tempSid=======>" + tempSid + " targetHost:" + targetHost + " currentTime:" + new Date());
				ASMSid = tempSid.substring(tempSid.indexOf("+")).trim();
				if (ASMSid != null && ASMSid.length() > 0) {
					ASMSid = ASMSid.trim();
				}
				System.out.println("linuxGetSid asmSid====>" + ASMSid + " targetHost:" + targetHost + " currentTime:" + new Date());
				if (ASMSid.length() > 0) {
					break;
				} else {
					continue;
				}

			}
		}

		return ASMSid;
	}

	/**
	 * Null-safe close that swallows any exception, so cleanup in finally never throws.
	 */
	private void closeRs(ResultSet rs) {
		try {
			if (rs != null)
				rs.close();
			rs = null;
		} catch (Exception ex) {
		}
	}

	/**
	 * Same null-safe, exception-swallowing close for a Statement.
	 */
	private void closeSt(Statement st) {
		try {
			if (st != null)
				st.close();
			st = null;
		} catch (Exception ex) {
		}
	}

	/**
	 * Same null-safe, exception-swallowing close for a Connection; the statement failure path also
	 * uses it.
	 */
	private void closeConn(Connection con) {
		try {
			if (con != null)
				con.close();
			con = null;
		} catch (Exception ex) {
		}
	}

	/**
	 * Runs the test standalone with the given arguments, computing measures about once a second
	 * until the process ends. Exceptions are printed and the loop continues, skipping that
	 * iteration's sleep.
	 */
	public static void main(String[] args) {
		OraAsmDiskSpaceTest iota = new OraAsmDiskSpaceTest(args);
		while (true) {
			try {
				iota.computeMeasures(new Hashtable());
				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
