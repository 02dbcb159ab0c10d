import com.eg.EgInstallInfo;
import com.eg.EgTesterInfo;
import com.egurkha.util.LogFileReader;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

//props=filepath:Specify the path of the file to be monitored.
//props=isUTF16:If the file to be monitored is in UTF-16 format, set the "isUTF16" value as "true".Else set the value as false(default).
//props=ssl:Set the "ssl" value as "true" if you want to connect SSL to the MySQL database.
//props=keystore_password:If the client certificates are installed separately in keystore than we need to provide the password.
//props=truststore_password:If the trust certificates are installed separately in truststore than we need to provide the password
//props=allow_public_key:You need to provide the allow_public_key value as ("true/y/yes) to allow the retrieval of public key.

public class MySQLErrLogTest extends GenericTest {

	ArrayList al_logFileLines = new ArrayList(); // It contains the lines newly
	// read from the Log File
	// (Mandatory)

	private boolean isFirstTime = true;
	private long oldFileSize = 0; // It contains the old file size of the error
	// log file.(Mandatory)

	private long prevFileSize = 0;
	private double file_sizeMB = 0;
	private double growth_Rate = 0;
	private String logFilePath = ""; // It contains the path of the file(Mandatory)

	private String UTFString = ""; // To store what is being passed in the
	// parameter script
	private boolean isUTF16 = false; // To know wether UTF-16 or UTF-8

	private static String fieldSep = new String(""); // To separate the fields
	// when suppy details.(Mandatory)
	private static String syncLock = new String("x"); // lock for initializing
	// fieldSep(Mandatory)

	/**
	 * The variables <code>mysqlWarnMsgCount</code>,<code>mysqlErrMsgCount</code>
	 * count the warning and error messages found in the newly read lines; the
	 * variables <code>mysqlWarnMsgList</code>, <code>mysqlErrMsgList</code> are
	 * used to store the messages
	 */

	private int mysqlWarnMsgCount = 0;
	private int mysqlErrMsgCount = 0;
	public ArrayList mysqlWarnMsgList = new ArrayList();
	public ArrayList mysqlErrMsgList = new ArrayList();
	private String dbName = "";
	private String userName = "";
	private String password = "";
	/**
	 * Connection properties: credentials user,password and others for SSL connectivity
	 **/
	private Properties props = null;
	private String mysqlURL = "";
	private boolean isSSL = false;
	private String trustCertificate = "";
	private String trustCertificatePassword = "";
	private String verifyCA = "";
	private boolean isVerifyCA = false;
	private String keyCertificate = "";
	private String keyCertificatePassword = "";
	private String allowPublicKey = null;
	private boolean isAllowPublicKey = false;
	private boolean isWindows = false;
	private boolean isLinux = false;
	/**
	 * Constructor for reading the test parameters and building the MySQL
	 * connection URL and properties
	 * 
	 * @param args
	 *            Array of parameters
	 */
	public MySQLErrLogTest(String[] args) {
		super(args);
		setMeasureCount(measureCount);
		System.out.println(entity+" Inside const");
		dbName = getValueForParam("db");
		userName = getValueForParam("userName");
		password = getValueForParam("password");
		verifyCA = getValueForParam("verify_ca");
		trustCertificatePassword = getValueForParam("truststore_password");
		keyCertificatePassword = getValueForParam("keystore_password");
		allowPublicKey = getValueForParam("allow_public_key");
		if ((allowPublicKey != null) && ((allowPublicKey.trim().equalsIgnoreCase("true")) || (allowPublicKey.trim().equalsIgnoreCase("y")) || (allowPublicKey.trim().equalsIgnoreCase("yes")))) {
			isAllowPublicKey = true;
		} else {
			isAllowPublicKey = false;
		}
		if (dbName == null || dbName.equalsIgnoreCase("NULL") || dbName.equalsIgnoreCase("none")) {
			dbName = "";
		}
		if (userName == null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none")) {
			userName = "";
		}
		if (password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none")) {
			password = "";
		}
		logFilePath = getValueForParam("filepath");
		UTFString = getValueForParam("isUTF16");

		if (UTFString != null && (UTFString.equalsIgnoreCase("yes") || UTFString.equalsIgnoreCase("true"))) {
			UTFString = "UTF-16";
			isUTF16 = true;
		} else {
			UTFString = "UTF-8";
			isUTF16 = false;
		}

		if (fieldSep.length() == 0) { // To check whether fieldSep
			// is initialized.if not inside here will initialize it.

			synchronized (syncLock) {

				if (fieldSep.length() == 0) {

					EgTesterInfo egTesterInfoObj = new EgTesterInfo("agent"); // gives details of the tester to be run.Here
					// giving agent.this object is used to get the field
					// separator
					fieldSep = egTesterInfoObj.getDDSeparator1();

				}
			}
		}
		props = new Properties();
		props.setProperty("user", userName);
		props.setProperty("password", com.eg.EgCrypt.decrypt(password));

		String valueForParam = getValueForParam("ssl");
		if ((valueForParam != null) && ((valueForParam.trim().equalsIgnoreCase("true")) || (valueForParam.trim().equalsIgnoreCase("y")) || (valueForParam.trim().equalsIgnoreCase("yes")))) {
			isSSL = true;
		}
		if ((verifyCA != null) && ((verifyCA.trim().equalsIgnoreCase("true")) || (verifyCA.trim().equalsIgnoreCase("y")) || (verifyCA.trim().equalsIgnoreCase("yes")))) {
			isVerifyCA = true;
		}
		if (isSSL) {
			if (isVerifyCA) {
				mysqlURL = "jdbc:mysql://" + targetHost + ":" + portNo + "/" + dbName + "?"
						+ "verifyServerCertificate=true&useSSL=true&requireSSL=true&serverTimezone=UTC";
			} else {
				mysqlURL = "jdbc:mysql://" + targetHost + ":" + portNo + "/" + dbName + "?"
						+ "verifyServerCertificate=false&useSSL=true&requireSSL=true&serverTimezone=UTC";
			}
		} else {
			mysqlURL = "jdbc:mysql://" + targetHost + ":" + portNo + "/" + dbName + "?" + "useSSL=false&serverTimezone=UTC";
		}
		if (isAllowPublicKey) {
			mysqlURL = mysqlURL + "&allowPublicKeyRetrieval=true";
		} else {
			mysqlURL = mysqlURL + "&allowPublicKeyRetrieval=false";
		}
		String osName = System.getProperty("os.name").toLowerCase();
		if (osName.indexOf("win") > -1) {
			isWindows = true;
		} else if ((osName.indexOf("nix") > -1) || (osName.indexOf("nux") > -1) || (osName.indexOf("aix") > -1)) {
			isLinux = true;
		}
		if (isSSL && isVerifyCA) {
			if (isWindows) {
				trustCertificate = EgInstallInfo.getInstallDir() + "\\jre\\lib\\security\\cacerts";
				keyCertificate = EgInstallInfo.getInstallDir() + "\\jre\\lib\\security\\keystore";
			} else if (isLinux) {
				trustCertificate = EgInstallInfo.getInstallDir() + "/jre/lib/security/cacerts";
				keyCertificate = EgInstallInfo.getInstallDir() + "/jre/lib/security/keystore";
			}
			if (trustCertificate == null || trustCertificate.equalsIgnoreCase("none") || trustCertificate.equalsIgnoreCase("NULL")) {
				trustCertificate = "";
				logToErrorFile("Error : ", entity + "trustCertificate key file is null or empty.", "targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
			}
			if (trustCertificatePassword == null || trustCertificatePassword.equalsIgnoreCase("none") || trustCertificatePassword.equalsIgnoreCase("NULL")) {
				trustCertificatePassword = "";
				logToErrorFile("Error : ", entity + "trustCertificatePassword is null or empty.", "targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
			}
			if (keyCertificate == null || keyCertificate.equalsIgnoreCase("none") || keyCertificate.equalsIgnoreCase("NULL")) {
				keyCertificate = "";
			}
			if (keyCertificatePassword == null || keyCertificatePassword.equalsIgnoreCase("none") || keyCertificatePassword.equalsIgnoreCase("NULL")) {
				keyCertificatePassword = "";
			}

			trustCertificatePassword = com.eg.EgCrypt.decrypt(trustCertificatePassword);
			props.setProperty("trustCertificateKeyStoreUrl", "file:" + trustCertificate);
			props.setProperty("trustCertificateKeyStorePassword", trustCertificatePassword);
			if (keyCertificatePassword != null && keyCertificatePassword.trim().length() > 0 && keyCertificate != null) {
				keyCertificatePassword = com.eg.EgCrypt.decrypt(keyCertificatePassword);
				props.setProperty("clientCertificateKeyStoreUrl", "file:" + keyCertificate);
				props.setProperty("clientCertificateKeyStorePassword", keyCertificatePassword);
			}
		}
		needAgentlessDD = true;
	}

	/**
	 * This method is used to run the desired task for every device which will
	 * contain that tester.
	 * 
	 * @param measureTable
	 *            Hashtable object
	 */

	public void computeMeasures(Hashtable measureTable) {

		Connection connection = null;
		Statement statement = null;
		ResultSet resultSet = null;
		long fileSize;
		long newFileSize;
		double unit = 0;
		file_sizeMB = 0;
		try {

			if (logFilePath == null || logFilePath.equalsIgnoreCase("NULL") || logFilePath.equalsIgnoreCase("none")) {
				// No file path given: ask the server where its error log is
				try {
					try {
						Class.forName("com.mysql.cj.jdbc.Driver");
						connection = DriverManager.getConnection(mysqlURL, props);
					} catch (Exception exception) {
						exception.printStackTrace();
					}
					if (connection == null) {
						logToErrorFile("Error : ", entity, " Connection is null " + " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
						return;
					}
					try {
						statement = connection.createStatement();
					} catch (Exception exception) {
						exception.printStackTrace();
						return;
					}
					String filePath = "";
					String fileName = "";
					String findLogFileQuery = "select @@datadir";
					String findLogFileQuery1 = "show variables like 'log_error';";
					if (isWindows) {
						resultSet = statement.executeQuery(findLogFileQuery);
						while (resultSet.next()) {
							filePath = resultSet.getString(1);
						}
						closeRS(resultSet);
					}
					System.out.println(entity+" filePath:" + filePath+" isWindows :"+isWindows+" targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
					resultSet = statement.executeQuery(findLogFileQuery1);
					while (resultSet.next()) {
						fileName = resultSet.getString(2);
					}
					closeRS(resultSet);
					closeST(statement);
					closeConn(connection);
					System.out.println(entity+" fileName:" + fileName +" targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
					if (fileName.indexOf("\\") > -1 && !new File(fileName).isAbsolute()) {
						fileName = fileName.substring(fileName.indexOf("\\") + 1, fileName.length());
					}
					if (isWindows) {
						logFilePath = new File(fileName).isAbsolute() ? fileName : filePath + fileName;
					} else if (isLinux) {
						logFilePath = fileName;
					}
				} catch (Exception exception) {
					exception.printStackTrace();
				} finally {
					closeRS(resultSet);
					closeST(statement);
					closeConn(connection);
				}
			}
			System.out.println(entity+" logFilePath:" + logFilePath +" targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
			File loggingFile = new File(logFilePath);
			if (!loggingFile.exists()) {
				logToErrorFile("Error : ", entity, logFilePath + " - File Not Found " + " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
				return;
			}

			fileSize = loggingFile.length();
			file_sizeMB = (fileSize / 1048576.0D);
			if (!(firstTime)) {
				long sizeDifference = fileSize - prevFileSize;
				double timeDiffActual = 0;
				if (sizeDifference > 0) {
					growth_Rate = (sizeDifference / 1048576.0D) / (timeSinceLastTest);
				} else {
					growth_Rate = 0;
				}
			}
			prevFileSize = fileSize;

			loggingFile.lastModified();
			newFileSize = loggingFile.length(); // Here we are taking the recently added file size

			if (firstTime) { // If this is the first time of running, we will initialise the
				// values for oldFileSize
				oldFileSize = newFileSize;
				firstTime = false;
			}

			if (newFileSize <= oldFileSize) { // Nothing was added to the log file since the last run
				defaultMeasure();
				oldFileSize = newFileSize;
				return;
			}

			unit = newFileSize - oldFileSize; // Number of bytes added since the last run

			LogFileReader logFileReaderObj = new LogFileReader(logFilePath, oldFileSize, UTFString); // Reads from
			// the old file size onwards
			al_logFileLines = logFileReaderObj.readAllLines(); // It will read all the new lines in the file

			/*
			 * Update the file size to newFileSize for the next check.
			 */
			oldFileSize = newFileSize;
			System.out.println(entity+" al_logFileLines:" + al_logFileLines+" targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
			if (al_logFileLines == null) {
				return;
			} else {
				if (al_logFileLines.size() > 0) {
					addMeasure(); // we call the addMeasure() which add the details based on the
					// ArrayList
				} else {
					defaultMeasure(); // al_logFileLines is empty then we add the default values.

				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * it process the lines and counts the number of errors and warnings in the log file
	 */
	private void addMeasure() {
		int d = 0; // We are using the variable d to process each line in the
		// al_logFileLines
		String line;
		mysqlWarnMsgCount = 0;
		mysqlErrMsgCount = 0;

		/*
		 * Number of lines are every time getting added to the al_logFileLines . But the
		 * size of the al_logFileLines is not fixed it may vary
		 */
		for (d = 0; d < al_logFileLines.size(); d++) {

			line = (String) al_logFileLines.get(d);
			System.out.println(entity+" line:" + line);

			if (line != null && line.trim().length() != 0) { // if line is null or empty then don't process it
				String s = line.trim();
				int timeStmpEndIndex = 0;
				int typeEndIndex = 0;
				String y = "";
				String m = "";
				String d1 = "";

				if ((s.indexOf("[") > 0) && (s.indexOf("]") > 0)) {

					int typeStartIndex = s.indexOf("[");
					int typeLastIndex = s.indexOf("]");
					String type = s.substring(typeStartIndex + 1, typeLastIndex).trim();

					System.out.println("type::" + type);

					if ((type.equalsIgnoreCase("ERROR")) || (type.equalsIgnoreCase("WARNING"))) {

						String timeStmpStr = s.substring(0, typeStartIndex).trim();

						StringTokenizer stk = new StringTokenizer(timeStmpStr);
						if (stk.countTokens() == 2) {
							String timeStp = stk.nextToken();
							String timeStp1 = stk.nextToken();
							String message = s.substring(typeLastIndex + 1, s.length());

							// Following lines without a "[" belong to this message
							for (int k = d + 1; k < al_logFileLines.size(); k++) {
								String s1 = (String) al_logFileLines.get(k);
								if (s1.indexOf("[") > -1) {
									if (s1.indexOf("[") > -1) {
										break;
									}
								}

								message = message + " " + s1;

							}
							String st1 = getDateFormat(timeStp);
							String details = "";
							if (type.equalsIgnoreCase("ERROR")) {

								mysqlErrMsgCount++;
								details = st1 + fieldSep + "-" + fieldSep + message;
								mysqlErrMsgList.add(details);
							} else if (type.equalsIgnoreCase("WARNING")) {

								mysqlWarnMsgCount++;
								details = "-" + fieldSep + st1 + fieldSep + message;
								mysqlWarnMsgList.add(details);
							}
						}

					}

				}

			}

		}

		ArrayList measureList = new ArrayList();
		measureList.add(new Double(mysqlErrMsgCount));
		measureList.add(new Double(mysqlWarnMsgCount));
		measureList.add(new Double(file_sizeMB));
		measureList.add(new Double(growth_Rate));
		System.out.println(entity+":: measureList:" + measureList+" targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
		System.out.println(entity+":: mysqlErrMsgList:" + mysqlErrMsgList+" targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
		System.out.println(entity+":: mysqlWarnMsgList:" + mysqlWarnMsgList+" targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
		addNewMeasure(measureList);// Reports the collected measures.

	}

	/**
	 * Adds zero message counts along with the current file size and growth rate
	 * and pushes them as the measures
	 */
	private void defaultMeasure() {
		ArrayList defMeasureList = new ArrayList();
		System.out.println(entity+" Adding default values"+" targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
		int i = 0;
		for (i = 0; i < measureCount; i++) {
			if (i==2) {
				defMeasureList.add(new Double(file_sizeMB));
			} else if(i==3){
				defMeasureList.add(new Double(growth_Rate));
			}else{
				defMeasureList.add(new Double(0.0));
			}
		}
		System.out.println(entity+":: defMeasureList:" + defMeasureList+" targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
		addNewMeasure(defMeasureList); // Reports the default measures.
	}

	public String getDateFormat(String s) {

		String dateStr = s;
		String dateStr2 = "";
		try {

			Date current = new Date();

			Date date1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse(dateStr.replaceFirst("\\.[0-9]*", ""));
			dateStr2 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(date1);

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(this.getClass().getName() + ".getDateFormat() method : " + e.toString());
		}

		return dateStr2.trim();

	}

	void closeRS(ResultSet rs) {
		try {
			if(rs != null){
				rs.close();
				rs = null;
				}
		} catch (Exception e) {
			rs = null;
		}
	}

	void closeST(Statement st) {
		try {
			if(st != null){
				st.close();
				st = null;
				}
		} catch (Exception e) {
			st = null;
		}
	}

	void closeConn(Connection conn) {
		try {
			if(conn != null){
				conn.close();
				conn = null;
				}
		} catch (Exception e) {
			conn = null;
		}
	}

	/**
	 * This method is used to free the resources.
	 */

	public void freeTest() {
		mysqlWarnMsgList = new ArrayList();
		mysqlErrMsgList = new ArrayList();
	}

	public static void main(String[] args) {
		new MySQLErrLogTest(args).computeMeasures(new Hashtable());
	}

}
