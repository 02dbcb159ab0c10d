/*
 * Collects MySQL database usage measures: per schema it reports the size in MB, how fast that size
 * grows, and the total, free and used percentage of the disk volume that holds the server's data
 * directory. The constructor turns test parameters into a JDBC URL and connection properties. Each
 * computeMeasures call reads the data directory and the per-schema sizes, asks collectDiskDetails
 * for volume figures, and passes one list per schema to addNewMeasure. Volume figures come from a
 * remote VBScript over NetBIOS, from df over SSH or rexec, or from a local VBScript, depending on
 * agent mode. prevDbSizeHash carries sizes from one call to the next, so a growth rate needs two
 * successful runs; the value -5 marks a measure that could not be computed.
 */
import com.eg.EgInstallInfo;
import com.eg.EgLangInfo;
import com.egurkha.util.EgUtilities;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class MySqlDbUsaTest extends GenericTest {
	private String dbName = "";
	private String userName = "";
	private String password = "";
	private String debugFlag = "";
	private String mysqlURL = "";
	private Properties props = null;
	private String encodingFormat = null;
	private boolean isWindows = true;
	/**
	 * Counts remote Windows disk collections. The script's presence on the remote host is checked
	 * only while this is 0, which is the first call and every maxCheckCt-th call after it; the
	 * count also drops back to 0 after unexpected script output.
	 */
	private int checkCt = 0;
	private boolean isVersionCheckNeed = true;
	private static int maxCheckCt = 24;
	private String osName = null;
	private EgJavaSSH ssh = null;
	private EgUtilities egu = null;
	/**
	 * Maps each schema name to a one-element list holding its size in MB from the last successful
	 * run. An empty table means the next run is treated as the first.
	 */
	Hashtable prevDbSizeHash = new Hashtable();
	private boolean isSSL = false;
	private String trustCertificate = "";
	private String trustCertificatePassword = "";
	private String verifyCA = "";
	private boolean isVerifyCA = false;
	private String keyCertificate = "";
	private String keyCertificatePassword = "";
	private String allowPublicKey = null;
	private boolean isAllowPublicKey = false;

	/**
	 * Reads the test parameters into fields and builds the URL and properties before any
	 * computeMeasures call. Parameters given as "NULL" or "none", in any case, become empty
	 * strings.
	 */
	public MySqlDbUsaTest(String argsfromperl[]) {
		super(argsfromperl);
		setMeasureCount(measureCount);
		props = new Properties();
		dbName = getValueForParam("db");
		userName = getValueForParam("userName");
		password = getValueForParam("password");
		debugFlag = getValueForParam("debug");
		String sslStr = getValueForParam("ssl");
		verifyCA = getValueForParam("verify_ca");
		trustCertificatePassword = getValueForParam("truststore_password");
		keyCertificatePassword = getValueForParam("keystore_password");
		allowPublicKey = getValueForParam("allow_public_key");
		// allow_public_key, ssl and verify_ca each accept true, y or yes, trimmed and in any case;
		// anything else, including null, leaves the flag false.
		if ((allowPublicKey != null) && ((allowPublicKey.trim().equalsIgnoreCase("true"))
				|| (allowPublicKey.trim().equalsIgnoreCase("y")) || (allowPublicKey.trim().equalsIgnoreCase("yes")))) {
			isAllowPublicKey = true;
		} else {
			isAllowPublicKey = false;
		}

		if ((sslStr != null) && (sslStr.trim().equalsIgnoreCase("true") || sslStr.trim().equalsIgnoreCase("y")
				|| sslStr.trim().equalsIgnoreCase("yes"))) {
			isSSL = true;
		}
		if ((dbName == null) || (dbName.equalsIgnoreCase("NULL") || dbName.equalsIgnoreCase("none"))) {
			dbName = "";
		}
		if ((userName == null) || (userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none"))) {
			userName = "";
		}
		if ((password == null) || (password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none"))) {
			password = "";
		}

		if ((verifyCA != null) && ((verifyCA.trim().equalsIgnoreCase("true"))
				|| (verifyCA.trim().equalsIgnoreCase("y")) || (verifyCA.trim().equalsIgnoreCase("yes")))) {
			isVerifyCA = true;
		}

		if (isSSL) {
			System.out.println(" isVerifyCA ::" + isVerifyCA);
			if (isVerifyCA) {
				mysqlURL = "jdbc:mysql://" + targetHost + ":" + portNo + "/" + dbName
						+ "?verifyServerCertificate=true&useSSL=true&requireSSL=true&serverTimezone=UTC";
			} else {
				mysqlURL = "jdbc:mysql://" + targetHost + ":" + portNo + "/" + dbName
						+ "?verifyServerCertificate=false&useSSL=true&requireSSL=true&serverTimezone=UTC";
			}
		} else {
			mysqlURL = "jdbc:mysql://" + targetHost + ":" + portNo + "/" + dbName
					+ "?useSSL=false&serverTimezone=UTC";
		}
		// Appending with "&" works because every branch above has already opened the query string
		// with "?".
		if (isAllowPublicKey) {
			mysqlURL = mysqlURL + "&allowPublicKeyRetrieval=true";
		} else {
			mysqlURL = mysqlURL + "&allowPublicKeyRetrieval=false";
		}
		// Unlike the other flags, debug accepts only true or yes, in any case; y does not switch
		// it on.
		if (debugFlag == null) {
			// set debug off
			debug = false;
		} else if ((debugFlag != null)
				&& ((debugFlag.equalsIgnoreCase("true")) || (debugFlag.equalsIgnoreCase("yes")))) {
			// set debug on
			debug = true;
		} else {
			// set debug off
			debug = false;
		}
		// Decryption runs after the NULL/none normalization, so the connection properties hold the
		// decrypted password.
		password = com.eg.EgCrypt.decrypt(password);
		props.setProperty("user", userName);
		props.setProperty("password", password);
		// Keystores are configured only when SSL and CA verification are both on. Their paths are
		// fixed under the install directory's bundled JRE and chosen by the JVM's OS name; an OS
		// name matching neither branch leaves both paths empty.
		if (isSSL && isVerifyCA) {
			String osImpl = System.getProperty("os.name");
			osImpl = osImpl.toLowerCase();

			if (osImpl.indexOf("win") > -1) {
				trustCertificate = EgInstallInfo.getInstallDir() + "\\jre\\lib\\security\\cacerts";
				keyCertificate = EgInstallInfo.getInstallDir() + "\\jre\\lib\\security\\keystore";

			} else if ((osImpl.indexOf("nix") > -1) || (osImpl.indexOf("nux") > -1) || (osImpl.indexOf("aix") > -1)) {
				trustCertificate = EgInstallInfo.getInstallDir() + "/jre/lib/security/cacerts";
				keyCertificate = EgInstallInfo.getInstallDir() + "/jre/lib/security/keystore";

			}
			if ((trustCertificate == null) || trustCertificate.equalsIgnoreCase("none")
					|| trustCertificate.equalsIgnoreCase("NULL")) {
				trustCertificate = "";
				logToErrorFile("Error : ", entity + "trustCertificate key file is null or empty.", "targetHost :"
						+ targetHost + " reportingName :" + reportingName + " Port :" + portNo);
			}
			if ((trustCertificatePassword == null) || trustCertificatePassword.equalsIgnoreCase("none")
					|| trustCertificatePassword.equalsIgnoreCase("NULL")) {
				trustCertificatePassword = "";
				logToErrorFile("Error : ", entity + "trustCertificatePassword is null or empty.",
						"targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
			}
			if ((keyCertificate == null) || keyCertificate.equalsIgnoreCase("none")
					|| keyCertificate.equalsIgnoreCase("NULL")) {
				keyCertificate = "";
			}
			if ((keyCertificatePassword == null) || keyCertificatePassword.equalsIgnoreCase("none")
					|| keyCertificatePassword.equalsIgnoreCase("NULL")) {
				keyCertificatePassword = "";
			}
			trustCertificatePassword = com.eg.EgCrypt.decrypt(trustCertificatePassword);
			props.setProperty("trustCertificateKeyStoreUrl", "file:" + trustCertificate);
			props.setProperty("trustCertificateKeyStorePassword", trustCertificatePassword);

			// A client keystore is added only when a non-blank keystore password was given;
			// otherwise only the truststore is used.
			if ((keyCertificatePassword != null) && (keyCertificatePassword.trim().length() > 0)
					&& keyCertificate != null) {
				keyCertificatePassword = com.eg.EgCrypt.decrypt(keyCertificatePassword);
				props.setProperty("clientCertificateKeyStoreUrl", "file:" + keyCertificate);
				props.setProperty("clientCertificateKeyStorePassword", keyCertificatePassword);
			}

		}
		if (!EgLanguageHelper.isDone)
			EgLanguageHelper.getEncodingFormat();
		encodingFormat = EgLanguageHelper.encoding;
		// The SSH client is built only for SSH or rexec monitoring with real credentials;
		// collectDiskDetails depends on it for the df branch.
		if ((isSSH || isRexec) && !aluser.equalsIgnoreCase("NONE") && !alpassword.equalsIgnoreCase("none")) {
			ssh = new EgJavaSSH(targetHost, sshPort, aluser, alpassword);
		}
	}

	/**
	 * Runs one collection pass. If the connection cannot be opened, the failure is logged and no
	 * measures are added for this pass.
	 */
	public void computeMeasures(Hashtable measureTable) {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String MethodName = "computeMeasures()";
		Hashtable keyInfoList = new Hashtable();

		// Size sums data_length and index_length per schema and divides by 1024 twice. Example:
		// 5,242,880 bytes give 5 MB.
		StringBuffer queryBuf = new StringBuffer("SELECT table_schema ");
		queryBuf.append("\"egsample\"");
		queryBuf.append(" ,sum( data_length + index_length ) / 1024 /1024 \"Data Base Size in MB\"");
		queryBuf.append(" ,sum( data_free )/ 1024 / 1024 \"Free Space in MB\" FROM information_schema.TABLES ");
		queryBuf.append("GROUP BY table_schema");
		String query = queryBuf.toString();
		System.out.println(entity + ":query::" + query + ":targetHost :" + targetHost + " reportingName :"
				+ reportingName + " Port :" + portNo);
		String driverClass = "com.mysql.cj.jdbc.Driver";
		Hashtable currDbSizeHash = new Hashtable();
		try {
			Class.forName(driverClass);
			try {
				conn = DriverManager.getConnection(mysqlURL, props);
			} catch (Exception exp) {
				exp.printStackTrace();
			}
			if (conn == null) {
				logToErrorFile("Error : ", entity, " Connection is null  targetHost :" + targetHost + " reportingName :"
						+ reportingName + " Port :" + portNo);

			} else {
				try {
					stmt = conn.createStatement();
				} catch (Exception ex) {
					ex.printStackTrace();
					closeConn(conn);
					return;
				}
				// The data directory decides which volume's disk figures belong to these schemas.
				rs = stmt.executeQuery("select @@datadir");
				String dataDirPth = "";
				String dataDirDrive = "";
				// Windows data directories are reduced to their drive letter, others keep the full path
				while (rs.next()) {
					String dataDir = rs.getString(1);
					// Example: "C:\data\" becomes "C", matching the drive keys built by
					// processWindowsOutputForVolume, while "/var/lib/mysql/" is kept whole and
					// matches the key that the df branch stores under the path it was given.
					if (dataDir.indexOf(":") > -1) {
						dataDirDrive = dataDir.substring(0, dataDir.indexOf(":"));
					} else if (dataDir.indexOf("/") > -1) {
						dataDirDrive = dataDir;
					}
				}
				closeRS(rs);
				rs = stmt.executeQuery(query);
				while (rs.next()) {
					String scheme = rs.getString(1);
					String diskSize = rs.getString(2);
					String diskFreeSize = rs.getString(3);
					// Schemas whose size sum is null get no entry and are not reported.
					if (diskSize == null)
						continue;
					ArrayList tempList = new ArrayList();
					tempList.add(new Double(diskSize));
					if (debug)
						System.out.println("[MySqlDbUsaTest]====>tempList............" + tempList);
					currDbSizeHash.put(scheme, tempList);
				}
				closeRS(rs);
				closeST(stmt);
				closeConn(conn);
				System.out.println(entity + ":currDbSizeHash::" + currDbSizeHash + ":targetHost :" + targetHost
						+ " reportingName :" + reportingName + " Port :" + portNo);
				Hashtable sizeHash = new Hashtable();
				double freeSpace = 0.0d;
				double totalSpace = 0.0d;
				double usedSpacePrcen = 0.0d;
				double perUsedSpacePrcen = 0.0d;
				boolean isDrivePresent = false;
				// Disk details are fetched only when more than two measures are configured,
				// because only then are the volume figures added to each list.
				if (measureCount > 2) {
					sizeHash = collectDiskDetails(dataDirDrive);
				}
				System.out.println(entity + ":sizeHash::" + sizeHash + ":targetHost :" + targetHost + " reportingName :"
						+ reportingName + " Port :" + portNo);
				if (sizeHash != null && sizeHash.size() > 0) {
					// A missing drive key leaves isDrivePresent false, and all three volume
					// measures are then reported as -5.
					ArrayList tempList = (ArrayList) sizeHash.get(dataDirDrive);
					System.out.println(entity + ":sizeList::" + tempList + ":targetHost :" + targetHost
							+ " reportingName :" + reportingName + " Port :" + portNo);
					if (tempList != null && tempList.size() > 0) {
						totalSpace = ((Double) tempList.get(0)).doubleValue();
						freeSpace = ((Double) tempList.get(1)).doubleValue();
						isDrivePresent = true;
					}
				}
				if (currDbSizeHash != null && currDbSizeHash.size() > 0) {
					Enumeration en = currDbSizeHash.keys();
					while (en.hasMoreElements()) {
						String keyInfo = (String) en.nextElement();
						ArrayList curList = (ArrayList) currDbSizeHash.get(keyInfo);
						double diffVal = 0.0d;
						double timeDiff = 0.0d;
						ArrayList tempList = new ArrayList();
						// First run with no previous sizes: the size is reported and the rate is
						// -5.
						if ((curList != null) && (curList.size() > 0) && (prevDbSizeHash.size() == 0)) {
							diffVal = ((Double) curList.get(0)).doubleValue();
							timeDiff = -5;
						} else if ((prevDbSizeHash != null) && (prevDbSizeHash.size() > 0)) {
							ArrayList prevList = (ArrayList) prevDbSizeHash.get(keyInfo);
							ArrayList rateList = new ArrayList();
							if (prevList == null || prevList.size() == 0) {
								continue;
							}
							curList = (ArrayList) currDbSizeHash.get(keyInfo);

							if (curList == null || curList.size() == 0) {
								continue;
							}

							diffVal = ((Double) curList.get(0)).doubleValue();
							// Example: 120 MB now, 100 MB before and timeSinceLastTest of 300 give
							// 20 / 300, about 0.067 MB per unit of that interval. A size that
							// shrank makes getDiff return -5, and perSecCalc then gives 0.
							timeDiff = perSecCalc(
									getDiff(((Double) curList.get(0)).doubleValue(), ((Double) prevList.get(0)).doubleValue()));
						}
						if (isDrivePresent) {
							// Example: total 500 MB and free 125 MB give (500 - 125) / 500 * 100 =
							// 75. A zero total leaves the percentage from the previous schema, or
							// 0 for the first one.
							if (totalSpace > 0d)
								usedSpacePrcen = ((totalSpace - freeSpace) / totalSpace) * 100;
						} else {
							totalSpace = -5;
							freeSpace = -5;
							usedSpacePrcen = -5;
						}
						// List order is size, rate, total, free and used percent, cut to one, two
						// or five entries by measureCount.
						tempList.add(new Double(diffVal));
						if (measureCount > 1) {
							tempList.add(new Double(timeDiff));
							if (measureCount > 2) {
								tempList.add(new Double(totalSpace));
								tempList.add(new Double(freeSpace));
								tempList.add(new Double(usedSpacePrcen));
							}
						}
						addNewMeasure(keyInfo, tempList);
						System.out.println(entity + "::keyInfo::" + keyInfo + "::measureList::" + tempList);

					}
				}

				// store back for next iteration.
				prevDbSizeHash = (Hashtable) currDbSizeHash.clone();
			}
		} catch (Exception exp) {
			// Any failure ends the pass before prevDbSizeHash is replaced, so the next rate is
			// measured against the last successful pass.
			logToErrorFile("[MySqlDbUsaTest] compute Measure()", "Exception while uploading ", exp.toString());
		} finally {
			// The resources may already be closed on the normal path; the close helpers swallow
			// exceptions, so the second close does not stop cleanup.
			try {
				closeRS(rs);
				closeST(stmt);
				closeConn(conn);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	/**
	 * Returns a map from drive letter or path to [total MB, free MB], or null when the figures
	 * cannot be gathered. The chosen branch depends on meAgentless, isSSH and isRexec.
	 */
	private Hashtable collectDiskDetails(String dataDirPth) {

		Hashtable list = new Hashtable();

		System.out.println(entity + "::collectDiskDetails::" + dataDirPth);
		System.out.println(entity + "::meAgentless::" + meAgentless + "targetHost :" + targetHost + " reportingName :"
				+ reportingName + " Port :" + portNo);
		System.out.println(entity + "::isPerfmon::" + isPerfmon + "targetHost :" + targetHost + " reportingName :"
				+ reportingName + " Port :" + portNo);
		System.out.println(entity + "::isSSH::" + isSSH + "targetHost :" + targetHost + " reportingName :"
				+ reportingName + " Port :" + portNo);
		System.out.println(entity + "::isRexec::" + isRexec + "targetHost :" + targetHost + " reportingName :"
				+ reportingName + " Port :" + portNo);
		// Agentless Windows without SSH or rexec needs a NetBIOS name. If none is found, the error
		// is logged, updateAllResultSets is called and null is returned.
		if (meAgentless && !isSSH && !isRexec) {
			System.out.println("NBT NAME " + nbtName);
			checkNbt();
			if (nbtName == null) {
				errorMsg = "Failed to get the NETBios name for  " + targetHost;
				logToErrorFile("ERROR", entity, errorMsg);
				updateAllResultSets();
				return null;
			}
			ArrayList retList = null;
			String outFile = null;
			XCmdGeneric xcmd = new XCmdGeneric(nbtName);
			String localFile = EgInstallInfo.getInstallDir() + "/lib/volume.vbs";

			// Copying the script is skipped on most calls to avoid a remote presence check each
			// time.
			if (checkCt == 0) {
				if (!xcmd.checkForExeOnRemote("volume.vbs"))
					xcmd.copyExeToRemote(localFile, true);
				System.out.println("Before executing vbscript");
			}
			checkCt++;
			if (checkCt >= maxCheckCt) {
				checkCt = 0;
			}
			retList = xcmd.executeRemoteCommand(
					"cscript.exe " + EgMainAgent.strCScriptOptionalParamters + " " + EgInstallInfo.getXCmdRemoteDirectory()
							+ "volume.vbs //Nologo");
			System.out.println("after executing vbscript " + retList);
			// Output is expected as a two-element list whose first element holds the script's
			// lines; any other shape resets checkCt so the next call checks the script again.
			if ((retList != null) && (retList.size() == 2))
				retList = (ArrayList) retList.get(0);
			else
				checkCt = 0;

			if (retList == null || retList.size() == 0) {
				return null;
			}

			list = processWindowsOutputForVolume(retList);

		} // end of remote windows check
		else if (isSSH || isRexec) {

			if (aluser.equalsIgnoreCase("NONE") || alpassword.equalsIgnoreCase("none")) {
				errorMsg = " is configured in Agentless and os/aluser can't  be NONE for " + targetHost;
				logToErrorFile("ERROR", entity, errorMsg);
				return null;
			}
			ArrayList outputList = null;
			try {

				String cmd = "";

				// df -k reports 1 KB blocks and -l limits it to local file systems. alos values
				// other than solaris or linux leave the command empty.
				if (alos.equalsIgnoreCase("solaris"))
					cmd = "df -k -l " + shellQuote(dataDirPth);
				else if (alos.equalsIgnoreCase("linux"))
					cmd = "df -k -P -l " + shellQuote(dataDirPth);

				outputList = ssh.executeCommand(cmd);
				System.out.println("Command output::" + outputList);
				if (outputList == null) {
					return null;
				}
				outputList = (ArrayList) outputList.get(0);
				System.out.println("outputList::" + outputList.size());
				if (outputList == null || outputList.size() == 0) {
					return null;
				}
				for (int i = 0; i < outputList.size(); i++) {
					String line = (String) outputList.get(i);
					if (line == null)
						continue;
					if (line.trim().length() == 0)
						continue;
					if (line.startsWith("Filesystem"))
						continue;
					StringTokenizer st = new StringTokenizer(line);

					// Only six-column df lines are used: filesystem, total, used, available,
					// capacity and mount point.
					if (st.countTokens() == 6) {

						double totalSpace = 0.0d;
						double fSpace = 0.0d;
						double perSpace = 0.0d;

						// Tokens are read two at a time across three passes. The filesystem name,
						// the capacity and the mount point fail to parse and keep the earlier
						// value, so totalSpace ends as used KB and fSpace ends as available KB.
						while (st.hasMoreTokens()) {
							try {
								totalSpace = Double.parseDouble(st.nextToken().trim());
							} catch (Exception ex1) {
							}
							try {
								fSpace = Double.parseDouble(st.nextToken().trim());
							} catch (Exception ex1) {
							}

						}
						// Example: 2,097,152 KB used and 1,048,576 KB available give 2048 + 1024 =
						// 3072 MB total with 1024 MB free. The entry is keyed by the path passed
						// in, which is the one computeMeasures looks up.
						double usedSpace = totalSpace / 1024;
						double totalSpaceInMb = fSpace / 1024;

						double totalDiskSize = usedSpace + totalSpaceInMb;
						ArrayList tempList = new ArrayList();
						tempList.add(new Double(totalDiskSize));
						tempList.add(new Double(totalSpaceInMb));
						list.put(dataDirPth, tempList);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}

		} else if (!meAgentless) {
			// Local agent: the script runs on this machine, decoded with the detected encoding
			// when one is known. The first output element holds the lines.
			String cmd = "cmd /c cscript.exe " + EgMainAgent.strCScriptOptionalParamters + " "
					+ EgInstallInfo.getInstallDir() + "/lib/volume.vbs //Nologo";
			ArrayList output = new ArrayList();
			EgUtilities eg = EgUtilities.createInstance();
			if ((encodingFormat != null) && (encodingFormat.length() > 0)) {
				output = eg.getExecOutputLines(cmd, encodingFormat);
			} else {
				output = eg.getExecOutputLines(cmd);
			}
			System.out.println(output);
			list = processWindowsOutputForVolume((ArrayList) output.get(0));
			System.out.println(list);
		}
		return list;
	}

	/**
	 * Wraps the argument in single quotes so the shell takes it as one word; each embedded quote
	 * becomes '\''. Example: a'b gives 'a'\''b'. Null gives ''.
	 */
	private static String shellQuote(String arg) {
		if (arg == null)
			return "''";
		return "'" + arg.replace("'", "'\\''") + "'";
	}

	/**
	 * Parses VBScript volume lines whose fields are separated by "#~#" into a map from drive to
	 * [total MB, free MB]. Lines with fewer than five fields are ignored.
	 */
	private Hashtable processWindowsOutputForVolume(ArrayList outputList) {
		if (outputList == null)
			return null;

		double totalSpace = 0.0d;
		double fSpace = 0.0d;
		double perSpace = 0.0d;
		String prName = "";
		String logName = "";
		ArrayList tempList = null;
		Hashtable volumeList = new Hashtable();
		for (int i = 0; i < outputList.size(); i++) {
			String line = (String) outputList.get(i);
			System.out.println("[DiskSpaceTest] Volume line is " + line);
			ArrayList tokenList = myTokenizer(line, "#~#");
			int tknSize = 0;

			if (tokenList != null) {
				tknSize = tokenList.size();
			}
			if (tknSize >= 5) {
				logName = ((String) tokenList.get(0)).trim();
				prName = ((String) tokenList.get(1)).trim();
				String fsType = ((String) tokenList.get(2)).trim();
				String tSpace = ((String) tokenList.get(3)).trim();
				String f_Space = ((String) tokenList.get(4)).trim();

				double usedSpace = -5;
				double totalSpaceInMb = -5;
				double totalDiskSize = -5;
				// Field 1 becomes the total and field 2 the free space, stored in that order
				// because computeMeasures reads index 0 as total and 1 as free. An empty field
				// leaves -5.
				if (prName.length() > 0)
					usedSpace = EgLangInfo.getDoubleValue(prName);

				if (fsType.length() > 0)
					totalSpaceInMb = EgLangInfo.getDoubleValue(fsType);
				if (tSpace.length() > 0)
					totalDiskSize = EgLangInfo.getDoubleValue(tSpace);

				// Example: "C:\" becomes "C" and "D\" becomes "D", matching the drive letter taken
				// from the data directory.
				if (logName.endsWith(":\\")) {
					logName = logName.substring(0, logName.lastIndexOf(":\\"));
				} else if (logName.endsWith("\\")) {
					logName = logName.substring(0, logName.lastIndexOf("\\"));
				}
				System.out.println("Drive::" + logName);
				tempList = new ArrayList();
				tempList.add(new Double(usedSpace));
				tempList.add(new Double(totalSpaceInMb));
				volumeList.put(logName, tempList);
			}
		}

		return volumeList;
	}

	/**
	 * Splits the line on the given delimiter and returns the trimmed tokens.
	 */
	private static ArrayList myTokenizer(String strLine, String deli) {
		// Null or empty input gives an empty list. Otherwise the result always has one more
		// element than there are delimiters. Example: "a#~##~#b" gives ["a", "", "b"]. A trailing
		// delimiter adds a final empty token.
		if (strLine == null || strLine.length() == 0)
			return new ArrayList();

		ArrayList pv = new ArrayList();
		String sub = null;
		int lastIndex = 0;
		int index = strLine.indexOf(deli);
		while (index >= 0) {
			sub = strLine.substring(lastIndex, index);
			pv.add(sub.trim());
			lastIndex = index + deli.length();
			index = strLine.indexOf(deli, lastIndex);
		}
		sub = strLine.substring(lastIndex);
		pv.add(sub.trim());
		return pv;
	}

	/**
	 * Local agent: returns the JVM's os.name unless the Windows helper reports a non-blank name.
	 * Agentless: returns null without a NetBIOS name, and the helper's answer otherwise.
	 */
	private String getOSName() {
		if (!meAgentless) {
			String osName = System.getProperties().getProperty("os.name");
			String newOSName = null;
			WindowsOsHelper wosh = new WindowsOsHelper(reportingName, meAgentless);
			newOSName = wosh.setOs();
			if ((newOSName == null) || (newOSName.trim().length() <= 0)) {
				// do nothing
			} else {
				osName = newOSName;
			}
			return osName;
		} else {
			checkNbt();
			if ((nbtName == null) || (nbtName.length() == 0)) {
				return null;
			}

			String osName = "unknown";
			// first get the os name from the server
			WindowsOsHelper wosh = new WindowsOsHelper(nbtName, reportingName, meAgentless);
			return wosh.setOs();
		}
	}

	/**
	 * Returns -5 when either value is negative or the value went down. Example: 120 and 100 give
	 * 20, while 100 and 120 give -5.
	 */
	private double getDiff(double newValue, double oldValue) {
		double difference = -5;
		if ((newValue >= 0) && (oldValue >= 0)) {
			if (newValue >= oldValue) {
				System.out.println("curValue :" + newValue + "prevValue :" + oldValue);
				difference = newValue - oldValue;
				System.out.println("diffValue :" + difference);
			}
		}
		return difference;
	}

	/**
	 * Gives 0 for a negative difference or for a non-positive timeSinceLastTest, so a shrinking
	 * size shows as a zero rate.
	 */
	protected double perSecCalc(double diff) {
		double rate = 0;

		if (diff >= 0) {
			if (timeSinceLastTest > 0) {
				rate = diff / timeSinceLastTest;
			}
		}
		return rate;
	}

	/**
	 * Accepts null and swallows exceptions from close, so cleanup code can call it on any path.
	 */
	void closeRS(ResultSet rs) {
		try {
			if (rs != null)
				rs.close();
			rs = null;
		} catch (Exception e) {
			rs = null;
		}
	}

	/**
	 * Same contract as closeRS, for statements.
	 */
	void closeST(Statement st) {
		try {
			if (st != null)
				st.close();

			st = null;

		} catch (Exception e) {
			st = null;
		}
	}

	/**
	 * Same contract as closeRS, for connections.
	 */
	void closeConn(Connection conn) {
		try {
			if (conn != null)
				conn.close();
			conn = null;
		} catch (Exception e) {
			conn = null;
		}
	}

	/**
	 * Builds the test from command-line arguments and runs one pass, so the rate measure shows -5.
	 */
	public static void main(String argv[]) {
		MySqlDbUsaTest test = new MySqlDbUsaTest(argv);
		Hashtable measureList = new Hashtable();
		test.computeMeasures(measureList);
	}
}
