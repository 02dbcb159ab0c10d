/*
 * Monitors a MySQL server's slow query log. The constructor turns the test parameters into a JDBC
 * URL and connection properties. Each computeMeasures call asks the server whether slow_query_log
 * is ON and where its file lives, then reads that file from disk. The file size from one run is
 * kept in fields, so the next run can compute growth and pass the previous size as the starting
 * offset to LogFileReader. addMeasure groups the new lines into entries that start at "# Time:"
 * and turns each entry into a separator-joined row in slowQueryDDList, while a four-value measure
 * list goes out through addNewMeasure.
 */
import com.eg.EgInstallInfo;
import com.eg.EgTesterInfo;
import com.eg.EgCrypt;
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

/**
 * Holds state across runs on one instance: file offsets, the previous size and the last growth
 * rate all carry over between computeMeasures calls.
 */
public class MySQLSlowLgTest extends GenericTest{
	private String dbName = "";
	private String userName = "";
	private String password = "";
	private Properties props = null;
	private String mysqlURL = "";
	/**
	 * Shared by every instance and loaded lazily once from EgTesterInfo under syncLock; it joins
	 * the fields of each detail row.
	 */
	private static String fieldSep = new String("");
	private static String syncLock = new String("x");

	/**
	 * Lines returned by LogFileReader for the current run; addMeasure walks them by index.
	 */
	ArrayList al_logFileLines = new ArrayList();
	private boolean isFirstTime = true;
	/**
	 * Offset handed to LogFileReader; after each read it becomes the size just seen, so the next
	 * run starts where this one ended.
	 */
	private long oldFileSize = 0;
	/**
	 * Size seen on the previous run, used only for the growth rate.
	 */
	private long prevFileSize = 0;
	private double file_sizeMB = 0;
	private double growth_Rate = 0;
	private String logFilePath = "";
	/**
	 * After construction this is the charset name "UTF-16" or "UTF-8" that is passed to
	 * LogFileReader.
	 */
	private String UTFString = "";
	private boolean isUTF16 = false;
	private boolean isSlowQryLogEnabled = false;
	/**
	 * One row per slow log entry; addMeasure rebuilds it and freeTest clears it.
	 */
	public ArrayList slowQueryDDList = new ArrayList();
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


	public MySQLSlowLgTest(String[] args) {
		super(args);
		setMeasureCount(measureCount);
		dbName = getValueForParam("db");
		userName = getValueForParam("userName");
		password = getValueForParam("password");
		verifyCA = getValueForParam("verify_ca");
		trustCertificatePassword = getValueForParam("truststore_password");
		keyCertificatePassword = getValueForParam("keystore_password");
		UTFString = getValueForParam("isUTF16");
		allowPublicKey = getValueForParam("allow_public_key"); 
		// Accepts "true", "y" or "yes", trimmed and case-insensitive; null or any other value
		// leaves public key retrieval off.
		if ((allowPublicKey != null) && ((allowPublicKey.trim()).equalsIgnoreCase("true") || (allowPublicKey.trim()).equalsIgnoreCase("y") || (allowPublicKey.trim()).equalsIgnoreCase("yes"))) {
			isAllowPublicKey = true;
		} else {
			isAllowPublicKey = false;
		}
		// Unlike the other flags, only "yes" or "true" (untrimmed) select UTF-16; everything else,
		// null included, falls back to UTF-8.
		if((UTFString != null) && (UTFString.equalsIgnoreCase("yes") || UTFString.equalsIgnoreCase("true"))) {
			UTFString = "UTF-16";
			isUTF16 = true;
		} else {
			UTFString = "UTF-8";
			isUTF16 = false;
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
		// Outer check skips the lock once the separator is loaded; the inner check stops a second
		// instance that waited on the lock from loading it again.
		if (fieldSep.length() == 0) {
			synchronized(syncLock) {
				if (fieldSep.length() == 0) {
					EgTesterInfo egTesterInfo = new EgTesterInfo("agent");
					fieldSep = egTesterInfo.getDDSeparator1();
				}
			}
		}
		props =new Properties();
		props.setProperty("user", userName);
		// The password parameter is decrypted with EgCrypt before it is handed to the driver; the
		// empty string is passed through the same call.
		props.setProperty("password",EgCrypt.decrypt(password));
		String value = getValueForParam("ssl");
			if (value != null && ((value.trim()).equalsIgnoreCase("true") || (value.trim()).equalsIgnoreCase("y") || (value.trim()).equalsIgnoreCase("yes"))) {
				isSSL = true;
			}
			if(verifyCA != null && ((verifyCA.trim()).equalsIgnoreCase("true") || (verifyCA.trim()).equalsIgnoreCase("y") || (verifyCA.trim()).equalsIgnoreCase("yes"))) {
				isVerifyCA = true;
			}

	// Every URL already carries a '?' query, which is why the public key option below is appended
	// with '&'.
	if(isSSL) {
			if(isVerifyCA){
					mysqlURL = "jdbc:mysql://"+targetHost+":"+portNo+"/"+dbName+"?verifyServerCertificate=true&useSSL=true&requireSSL=true&serverTimezone=UTC";
			} else {
					mysqlURL = "jdbc:mysql://"+targetHost+":"+portNo+"/"+dbName+"?verifyServerCertificate=false&useSSL=true&requireSSL=true&serverTimezone=UTC";
			}
		}else {
				mysqlURL = "jdbc:mysql://"+targetHost+":"+portNo+"/"+dbName+"?useSSL=false&serverTimezone=UTC";
		}
		if (isAllowPublicKey) {
			mysqlURL +="&allowPublicKeyRetrieval=true";
		} else {
			mysqlURL +="&allowPublicKeyRetrieval=false";
		}
		// Neither flag is set on other systems, such as "mac os x"; then no keystore path is built
		// here and computeMeasures leaves logFilePath unset.
		String OS = (System.getProperty("os.name")).toLowerCase();
		if (OS.indexOf("win") > -1) {
			isWindows = true;
		} else if ((OS.indexOf("nix") > -1) || (OS.indexOf("nux") > -1) || (OS.indexOf("aix") > -1)) {
			isLinux = true;
		}
	        // Keystore paths are fixed under the agent's bundled JRE, and only when SSL with CA
	        // verification is requested.
	        if (isSSL && isVerifyCA) {
				if (isWindows) {
					trustCertificate = EgInstallInfo.getInstallDir() + "\\jre\\lib\\security\\cacerts";
					keyCertificate = EgInstallInfo.getInstallDir() + "\\jre\\lib\\security\\keystore";
				} else if (isLinux) {
					trustCertificate = EgInstallInfo.getInstallDir() + "/jre/lib/security/cacerts";
					keyCertificate = EgInstallInfo.getInstallDir() + "/jre/lib/security/keystore";
				}
			// "none" or "NULL" values are blanked, and the trust store gaps are written to the
			// error log.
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
			trustCertificatePassword = EgCrypt.decrypt(trustCertificatePassword);
			props.setProperty("trustCertificateKeyStoreUrl",  ("file:" + trustCertificate ));
			props.setProperty("trustCertificateKeyStorePassword", trustCertificatePassword);
			// A client certificate is sent only when a non-empty keystore password was given.
			if(keyCertificatePassword != null && keyCertificatePassword.trim().length() > 0 && (keyCertificate != null)) {
				keyCertificatePassword = EgCrypt.decrypt(keyCertificatePassword);
				props.setProperty("clientCertificateKeyStoreUrl",  ("file:" + keyCertificate ));
				props.setProperty("clientCertificateKeyStorePassword",keyCertificatePassword);
			}
		}
		needAgentlessDD = true;		
	}

	/**
	 * Runs in two phases: first the JDBC queries that find the log file, then file reading and
	 * measure output. Early returns in either phase emit no measures for that cycle.
	 */
	public void computeMeasures(Hashtable measureTable) {
		Statement st = null;
		Connection conn = null;
		ResultSet rs = null;
		long now = 0;
		long lastModified = 0;
		file_sizeMB = 0;
		isSlowQryLogEnabled = false;
		String filePath = "";
		String fileName = "";
		String query = "select @@datadir";
		String query2 = "show variables like '%slow_query_log_file%'";
		// The LIKE pattern also matches slow_query_log_file, so only the first row is read and its
		// Value column is compared to "ON".
		String query3 = "show variables like '%slow_query_log%'";
		String str = "";

		try {
			conn = null;
			st = null;
			rs = null;
			try {
				Class.forName("com.mysql.cj.jdbc.Driver");
				conn = DriverManager.getConnection(mysqlURL, props);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Without a connection, nothing is reported for this cycle.
			if(conn == null) {
				logToErrorFile("Error : ", entity ," Connection is null  targetHost :"+ targetHost + " reportingName :" +reportingName+" Port :"+portNo);
				return;
			}
			try {
				st = conn.createStatement();
			} catch(Exception e) {
				e.printStackTrace();
				return;
			}

			rs = st.executeQuery(query3);
			if(rs.next()) {
				String status = rs.getString(2);
				if(status != null && status.trim().length() > 0) {
					if(status.equalsIgnoreCase("ON")) {
						isSlowQryLogEnabled = true;
					}
				}
				System.out.println(entity+" status:"+status+" targetHost :"+ targetHost + " reportingName :" +reportingName+" Port :"+portNo);
			}
			closeRS(rs);

			if(isSlowQryLogEnabled) {
				// The data directory is only fetched on Windows, where it prefixes a relative log
				// file name.
				if(isWindows) {
					rs = st.executeQuery(query);
					while(rs.next()) {
						filePath = rs.getString(1);
					}
					closeRS(rs);
				}
				System.out.println(entity+" filePath:"+filePath+" targetHost :"+ targetHost + " reportingName :" +reportingName+" Port :"+portNo);
				rs = st.executeQuery(query2);
				// If several rows match, the last row's value is kept.
				while(rs.next()) {
					fileName = rs.getString(2);
				}
				closeRS(rs);
				// Closed early because the rest of the method is file work; the finally block
				// closes them again, and the close helpers ignore nulls and errors.
				closeST(st);
				closeConn(conn);
				System.out.println(entity+" fileName:"+fileName+" targetHost :"+ targetHost + " reportingName :" +reportingName+" Port :"+portNo);

				// A relative name with a backslash keeps only the part after the first one, e.g.
				// ".\host-slow.log" becomes "host-slow.log".
				if(fileName.indexOf("\\") > -1 && !new File(fileName).isAbsolute()) {
					fileName = fileName.substring(fileName.indexOf("\\")+1, fileName.length());
				}
				if(isWindows) { 
					// No separator is added, so the datadir value is expected to end with one,
					// e.g. "C:\Data\" + "host-slow.log".
					logFilePath = new File(fileName).isAbsolute() ? fileName : filePath + fileName;
				} else if (isLinux) {
					logFilePath = fileName;
				}

				System.out.println(entity+" logFilePath:"+logFilePath+" targetHost :"+ targetHost + " reportingName :" +reportingName+" Port :"+portNo);
			}
		} catch(Exception e) {
			e.printStackTrace();
			closeRS(rs);
			closeST(st);
			closeConn(conn);
			rs = null;
			st = null;
			conn = null;
			return;
		} finally {
			closeRS(rs);
			closeST(st);
			closeConn(conn);
			rs = null;
			st = null;
			conn = null;
		}
		try {
			if(isSlowQryLogEnabled) {
				File f = new File(logFilePath);
				if(!f.exists()){
					logToErrorFile("Error : ", entity ,logFilePath+" - File Not Found  targetHost :"+ targetHost + " reportingName :" +reportingName+" Port :"+portNo);
					return;
				}      
				long newFileSize = f.length();

				System.out.println(entity+" currentFileSize:"+newFileSize+" targetHost :"+ targetHost + " reportingName :" +reportingName+" Port :"+portNo);

				// Bytes to megabytes, e.g. 5242880 / 1048576.0 = 5.0.
				file_sizeMB = (newFileSize) / (1024 * 1024.0);
				System.out.println(" file_sizeMB :"+file_sizeMB);
				double growth_Rate_Temp = 0;
				// Growth is computed from the second run on: e.g. 1048576 new bytes is 1.0 MB, and
				// with timeSinceLastTest of 5 the rate is 0.2; a shrunk or unchanged file gives 0.
				if(!firstTime) {
					long growthSize = newFileSize - prevFileSize;
					if(growthSize > 0){
						growth_Rate_Temp = growthSize / (1024 * 1024.0);
						growth_Rate = (growth_Rate_Temp)/timeSinceLastTest;
					}else{
						growth_Rate = 0;
					}
				}
				prevFileSize = newFileSize;

				lastModified = f.lastModified();

				long currentFileSize = f.length(); 
				// On the first run the offset jumps to the current end, so entries already in the
				// file are never reported; only later appends are.
				if(firstTime) {
					oldFileSize = currentFileSize;
					firstTime = false;
				}
				// An unchanged or smaller file reports the default list, with real size and growth
				// values and zero entries.
				if(currentFileSize > oldFileSize) {
					// Do nothing
				}else {
					defaultMeasure();
				}

				long addedBytes = currentFileSize - oldFileSize;

				// Reads from the previous offset in the configured charset, then moves the offset
				// to the current size.
				LogFileReader lfr = new LogFileReader(logFilePath, oldFileSize, UTFString);
				al_logFileLines = lfr.readAllLines();
				oldFileSize = currentFileSize;
				System.out.println(entity+" al_logFileLines:"+al_logFileLines +" targetHost :"+ targetHost + " reportingName :" +reportingName+" Port :"+portNo);
				// A null result reports nothing this cycle, but the offset has already moved.
				if(al_logFileLines == null) {
					return;
				}else {		
					if(al_logFileLines.size() > 0) {
						addMeasure();
					} else {
						defaultMeasure();
					}
				}
			} else {
				// With the slow log off, the first value is 0 and the other three are -5.
				ArrayList defMeasureList = new ArrayList();
				defMeasureList.add(new Double(0));
				defMeasureList.add(new Double(-5));
				defMeasureList.add(new Double(-5));
				defMeasureList.add(new Double(-5));
				addNewMeasure(defMeasureList);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses each "# Time:" entry together with the "# User@Host:" and "# Query_time:" lines that
	 * must follow it directly; missing pieces stay empty and are written as "-".
	 */
	private void addMeasure() {
		slowQueryDDList = new ArrayList();
		for(int i = 0; i < al_logFileLines.size(); i++) {
			String _line = (String)al_logFileLines.get(i);

			if(_line == null || _line.trim().length() == 0) {
                continue;
            }
			// Each slow log entry: "# Time:", "# User@Host:", "# Query_time:" lines, then the SQL after "SET timestamp="
			if(_line.startsWith("# Time:")) {
				System.out.println("Line::"+_line);

				String userDet = "";
				String user = "";
				String host = "";
				String queryTime = "";
				String lockTime = "";
				String rowSent = "";
				String rowExamined = "";
				String sqlText = "";
				
				// Index 8 skips the "# Time: " prefix, which is 8 characters long including the
				// space.
				String date = _line.substring(8,_line.length());
				System.out.println("Received timestamp::"+date);
				// A timestamp that cannot be parsed comes back empty and so appears as "-" in the
				// row.
				date = getDateFormat(date);

				if(al_logFileLines.size() > i + 1) {
					int nextLine = i + 1;
					String userLine = (String)al_logFileLines.get(nextLine);
					if(userLine == null || userLine.trim().length() == 0) {
						continue;
					} else {
						if(userLine.startsWith("# User@Host:")) {
							 userDet = userLine.substring(13, userLine.indexOf("Id:"));
							 System.out.println("userDet::"+userDet);
//							# User@Host: root[root] @ localhost [127.0.0.1]  Id:    83468
							if(userDet.indexOf("@") > -1) {
								StringTokenizer tmp = new StringTokenizer(userDet, "@");
								// Only an exact user@host split is used, e.g. user "root[root] "
								// and host " localhost " once it is cut at "["; getValue trims
								// both later.
								if(tmp.countTokens() == 2) {
									while(tmp.hasMoreTokens()) {
										 user = tmp.nextToken();
										 host = tmp.nextToken();

										if(host.indexOf("[") > -1) {
											 host = host.substring(0, host.indexOf("["));
										}
									}
								} 
								System.out.println("user:"+user);
								System.out.println("host:"+host);
							}

							if(al_logFileLines.size() > nextLine + 1) {
								int nextLine2 = nextLine + 1;
								String qryLine = (String)al_logFileLines.get(nextLine2);
								System.out.println("queryLine::"+qryLine);
								// The offsets 11, 10, 10 and 14 are the label lengths, so each
								// value is the raw text between two labels, e.g. " 2.000123  " for
								// Query_time, trimmed later.
								if(qryLine.startsWith("# Query_time:")) {
									int index1, index2, index3, index4;
									index1 = qryLine.indexOf("Query_time:");
									index2 = qryLine.indexOf("Lock_time:");
									index3 = qryLine.indexOf("Rows_sent:");
									index4 = qryLine.indexOf("Rows_examined:");
									if(index1 > -1 && index2 > -1 && index3 > -1 && index4 > -1) {
										queryTime = qryLine.substring(index1+11,index2);
										lockTime = qryLine.substring(index2+10,index3);
										rowSent = qryLine.substring(index3+10,index4);
										rowExamined = qryLine.substring(index4+14,qryLine.length());
									}

									nextLine = nextLine2 + 1;
									if(al_logFileLines.size() > nextLine) {
										StringBuffer qryBuffer = new StringBuffer();
										// Finds "SET timestamp=" and joins the following lines up
										// to the next "# Time:". It sets i to k-1 so that the
										// outer loop's i++ lands on that header, and sets j to the
										// size to end this scan.
										for(int j = nextLine; j < al_logFileLines.size(); j++) {
											String qryStr = (String)al_logFileLines.get(j);
											if(qryStr.startsWith("SET timestamp=")) {
												for(int k = j+1; k < al_logFileLines.size(); k++) {
													String nextQryLine = (String)al_logFileLines.get(k);
													if(nextQryLine.startsWith("# Time:")) {
														i = k-1;
														j = al_logFileLines.size();
														break;
													} else {
														qryBuffer.append(nextQryLine);
														if(al_logFileLines.size() > k) {
															qryBuffer.append(" ");
														}
													}
												}
											} 
										}
										// With no later "# Time:" header, the SQL text runs to the
										// end of the lines read this cycle.
										sqlText = qryBuffer.toString().trim();
									} 
								} 
							}
						}
					}
				}

				System.out.println("queryTime::"+queryTime);
				System.out.println("lockTime::"+lockTime);
				System.out.println("rowSent::"+rowSent);
				System.out.println("rowExamined::"+rowExamined);
				System.out.println("sqlText::"+sqlText);
			
				// Row order is user, host, time, query time, lock time, rows sent, rows examined,
				// SQL.
				String ddLine = getValue(user)+fieldSep+getValue(host)+fieldSep+getValue(date)+fieldSep+getValue(queryTime)+fieldSep+getValue(lockTime)+fieldSep+getValue(rowSent)+fieldSep+getValue(rowExamined) + fieldSep+getValue(sqlText);
				System.out.println(entity+":: ddLine:"+ddLine+" targetHost :"+ targetHost + " reportingName :" +reportingName+" Port :"+portNo);
				slowQueryDDList.add(ddLine);
			}
		}
		double qryCount = slowQueryDDList.size();

		ArrayList measureList = new ArrayList();
		// The first value is 1 whenever the log is enabled, followed by size in MB, growth rate
		// and the number of parsed entries.
		measureList.add(new Double(1));
		measureList.add(new Double(file_sizeMB));
		measureList.add(new Double(growth_Rate)); 
		measureList.add(new Double(qryCount));
		System.out.println(entity+":: slowQueryDDList:"+slowQueryDDList+" targetHost :"+ targetHost + " reportingName :" +reportingName+" Port :"+portNo);
		System.out.println(entity+":: measureList:"+measureList+" targetHost :"+ targetHost + " reportingName :" +reportingName+" Port :"+portNo);
		addNewMeasure(measureList);
	}

	/**
	 * Emits measureCount values: 1, the current size, the current growth, then zeros for the rest.
	 */
	private void defaultMeasure() {
		ArrayList defMeasureList = new ArrayList();
		System.out.println(entity + " Adding default values targetHost :"+ targetHost + " reportingName :" +reportingName+" Port :"+portNo);
		for(int i = 0; i < measureCount; i++) {
			if(i == 0){
				defMeasureList.add(new Double(1));
			} else if(i == 1){
				defMeasureList.add(new Double(file_sizeMB));
			} else if(i == 2){
				defMeasureList.add(new Double(growth_Rate));
			} else {
				defMeasureList.add(new Double(0));
			}
		}
		System.out.println(entity+":: defMeasureList:"+defMeasureList+" targetHost :"+ targetHost + " reportingName :" +reportingName+" Port :"+portNo);
		addNewMeasure(defMeasureList);
	}

	/**
	 * Parses an ISO-8601 timestamp with a zone offset and outputs MM/dd/yyyy HH:mm:ss in the JVM
	 * default time zone. replaceFirst drops the first '.' and the digits after it, removing
	 * fractional seconds the pattern cannot parse. It returns "" on any failure.
	 */
	public String getDateFormat(String date) {
		Date d = null;
		String formattedDate = "";
		try {
			d = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
			date = date.replaceFirst("\\.[0-9]*", "");
			Date newDate = sdf.parse(date);

			sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
			formattedDate = sdf.format(newDate);
		} catch(Exception e) {
			e.printStackTrace();
			System.out.println(this.getClass().getName() + ".getDateFormat() method : " + e.toString());
		}
		return formattedDate.trim();
	}
	/**
	 * Closes quietly; any close error is swallowed so that cleanup in computeMeasures always
	 * reaches the next helper.
	 */
	void closeRS(ResultSet rs){
        try{
            if(rs != null)
                rs.close();
            rs = null;
        }catch(Exception e){
            rs = null;
        }
    }
    void closeST(Statement st){
        try{
            if(st != null)
                st.close();
            st = null;
        }catch(Exception e){
            st = null;
        }
    }
    void closeConn(Connection conn){
        try{
            if(conn != null)        	
                conn.close();
            conn = null;
        }catch(Exception e){
            conn = null;
        }
    }
	/**
	 * Blank or null fields become "-", so no field between separators is ever empty.
	 */
	private String getValue(String str) {
		String newStr = null;
		if(str == null || (str.trim()).length() == 0) {
            newStr = "-";
        } else {
			newStr = str.trim();
		}
		return newStr;
	}

	/**
	 * Clears the detail rows; the size offsets are kept so the next run continues from the same
	 * place.
	 */
	public void freeTest() {
		slowQueryDDList = new ArrayList();
	}

	/**
	 * Runs one measurement cycle with command-line parameters, using an empty measure table.
	 */
	public static void main(String args[]) {
		MySQLSlowLgTest sldm = new MySQLSlowLgTest(args);
		sldm.computeMeasures(new Hashtable());
	}
}
