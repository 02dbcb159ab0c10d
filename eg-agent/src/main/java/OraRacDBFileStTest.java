/*
 * Collects the status and access mode of each datafile in an Oracle cluster database and reports
 * them as two numeric measures per file. The constructor reads the connection, SSL and display
 * parameters and normalizes them. computeMeasures then builds optional tcps settings and gets a
 * connection from ConnectionManager. It runs a join of v$datafile and dba_data_files, turns each
 * row into a "tablespace:file" descriptor, and maps the status and mode strings to codes.
 * Descriptors reported earlier are kept in prevInfoList, so a failed connection or query can still
 * report -1 for each of them.
 */
import com.eg.EgCrypt;
import com.eg.EgTesterInfo;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class OraRacDBFileStTest extends GenericTest {

	private static final int dbMeasureCount = 2;

	private String orclSID = "";

	private String user = "";

	private String password = "";
	/**
	 * Shared by all instances and filled once, by the first instance built, from the agent's
	 * tester info under syncLock.
	 */
	private static String fieldSep = new String("");

	private static String syncLock = new String("x");

	private ArrayList measureList;

	private ArrayList statusArrayList;

	private ArrayList modeArrayList;

	private boolean debugFlag = false;

	public String sys_OS = "";

	/**
	 * When true the descriptor keeps the full path, shortened if over 128 characters. When false
	 * it keeps only the file name after the tablespace.
	 */
	private boolean location = false;

	/**
	 * Set false when no service name is given. The SSL URL then uses the SID instead, and the flag
	 * is also passed to ConnectionManager.
	 */
	private boolean service = true;

	private String serviceName = "";
	
	/**
	 * Value reported for every measure of a file whose data could not be collected.
	 */
	private static final double DEFAULT_MINUS_ONE = -1;
	
	/**
	 * Descriptors added in the current or last run, used to report -1 rows when the connection or
	 * query fails.
	 */
	private ArrayList prevInfoList = new ArrayList();
	
	private String isSSL = "";
	
	private String trustStorePath = "";
	
	private String trustStoreType = "";
	
	private String trustStorePassword = "";
	
	private boolean isSSLEnabled = false;
	
	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS"; 
	
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
	
	/**
	 * Filled only when SSL is on and all three truststore values are non-blank. It is passed to
	 * the SSL variant of getOraClstrConn.
	 */
	private Hashtable sslParametersHT = new Hashtable();

	

	public OraRacDBFileStTest(String[] args) {
		
		super(args);
		
			
		setMeasureCount(measureCount);
		user = getValueForParam("username");
		password = getValueForParam("password");
		orclSID = getValueForParam("orasid");
		serviceName = getValueForParam("servicename");
		
		isSSL = getValueForParam("ssl");
		// Accepts true, yes, T or Y in any case; any other value, or no value, turns SSL off.
		if(isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y"))){
			isSSLEnabled = true;
		}else{
			isSSLEnabled = false;
		}
		
		trustStorePath = getValueForParam("truststore_path");
		// "NULL" or "none", in any case, means the parameter is unset and becomes an empty string.
		if(trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none")){
			trustStorePath ="";
		}
		
		trustStoreType = getValueForParam("truststore_type");
		if(trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none")){
			trustStoreType ="";
		}
		
		trustStorePassword = getValueForParam("truststore_password");
		if(trustStorePassword == null ||trustStorePassword.equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none")){
			trustStorePassword ="";
		} else {
			// Only a real value is decrypted; the unset placeholders stay empty.
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);
		}

		if (orclSID == null || orclSID.equalsIgnoreCase("NULL") || orclSID.equalsIgnoreCase("none")) {
			orclSID = "";
		}

		if (user == null || user.equalsIgnoreCase("NULL") || user.equalsIgnoreCase("none")) {
			user = "";
		}

		if (password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none")) {
			password = "";
		} else {
			password = EgCrypt.decrypt(password);
		}

		// Unlike the SID, an empty service name also counts as unset here.
		if (serviceName == null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") || serviceName.length() == 0) {
			service = false;
		}

		// Show_datafile_path
		String datapathName = getValueForParam("show_datafile_path");
				
		if ((null != datapathName) && ((datapathName.trim().equalsIgnoreCase("true")) || (datapathName.trim().equalsIgnoreCase("yes")))) {
			location = true;
		} else {
			// by default
			location = false;
		}

		// The first check skips the lock once the separator is loaded. The second, inside the
		// lock, stops two threads that both saw it empty from loading it twice.
		if (fieldSep.length() == 0) {
			synchronized (syncLock) {
				if (fieldSep.length() == 0) {
					fieldSep = new EgTesterInfo("agent").getDDSeparator1();
				}
			}
		}

		// A status's position in this list is the code reported for it: OFFLINE 0, SYSTEM 1,
		// ONLINE 2, RECOVER 3. modeArrayList works the same way.
		statusArrayList = new ArrayList();
		statusArrayList.add("OFFLINE");
		statusArrayList.add("SYSTEM");
		statusArrayList.add("ONLINE");
		statusArrayList.add("RECOVER");

		modeArrayList = new ArrayList();
		modeArrayList.add("DISABLED");
		modeArrayList.add("READ ONLY");
		modeArrayList.add("READ WRITE");
		// Upper-cased so the later "WIN" prefix test matches names such as "Windows Server".
		sys_OS = System.getProperty("os.name").toUpperCase();

	}
	
	/**
	 * Writes a timestamped debug line with the report and test names to standard output.
	 */
	public void printOut(String msg){
		System.out.println(" >> [ "+ MY_SDF.format(new java.util.Date()) +" ]  : [ "+reportingName+" ] : [ "+entity+" ] : [ DEBUG ] : >> "+msg);
	}

	public void computeMeasures(Hashtable measureTable) {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String query = "";
		String filnum = "";
		String filname = "";
		String fnmen = "";
		String status = "";
		String access_mode = "";
		String cfilname = "";
		String tbsnam = "";
		
		if(isSSLEnabled) {
			printOut("SSL enabled");
			// If any of the three values is blank the table is not filled in this run, but the SSL
			// connection call below is still made.
			if(trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0){
				String protocol  = "tcps";
	        	String sslHostName = this.targetHost;
	        	String port = this.portNo;
	        	String sid = "";
	        	String serviceNameTemp = "";
	        	String urlWithSSL = "";
				if(service){
					serviceNameTemp = this.serviceName;
					// The host and port come from the base test; only the protocol is fixed to
					// tcps.
					urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+sslHostName+")(PORT="+port+"))(CONNECT_DATA=(SERVICE_NAME="+serviceNameTemp+")))";	
				}else{
					sid = this.orclSID;
					urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+sslHostName+")(PORT="+port+"))(CONNECT_DATA=(SID="+sid+")))";
				}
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
		
		// Joining on file number gives one row per datafile together with its tablespace name.
		query = "select a.file#, a.name," + "a.status, a.enabled as access_mode,b.tablespace_name" + " from v$datafile a, dba_data_files b where a.file#=b.file_id ";

		printOut("OraRacDBFileStTest before getting connection targetHost:" + targetHost+" CurrentTime:"+new Date());
		
		if(isSSLEnabled){
			conn = ConnectionManager.getOraClstrConn(entity, targetHost, portNo, orclSID, service, serviceName, user, password, debugFlag,sslParametersHT);
		}
		else{
			conn = ConnectionManager.getOraClstrConn(entity, targetHost, portNo, orclSID, service, serviceName, user, password, debugFlag);
		}


		if (conn == null) {
			printOut("OraRacDBFileStTest connection is null targetHost:" + targetHost+" CurrentTime:"+new Date());
			logToErrorFile("[OraRacDBFileStTest]"+ " compute Measure()", "database conn is null ", "TargetHost" + targetHost);
			// Each descriptor in prevInfoList gets one -1 per measure, so those files show as
			// unavailable rather than disappearing.
			for(int x=0; x<prevInfoList.size(); x++){
			ArrayList prevMeasureList = new ArrayList();
			String prevInfo = (String)prevInfoList.get(x);
			for(int i=0; i<measureCount; i++){
				prevMeasureList.add(new Double(DEFAULT_MINUS_ONE));
			}
			printOut("Adding MeasureList :"+prevMeasureList);
			addNewMeasure(prevInfo, prevMeasureList);
			}
			return;
			
		} 
		printOut("OraRacDBFileStTest connection is established targetHost:" + targetHost+" CurrentTime:"+new Date());
		
		try {
			stmt = conn.createStatement();
		} catch (Exception e) {

			// A failed statement ends the run after closing the connection, without any -1 rows.
			logToErrorFile("Error : ", "OraRacDBFileStTest ", " Failed to create Statement ");
			e.printStackTrace();
			closeConn(conn);
			return;
		}
		printOut("OraRacDBFileStTest statement is created targetHost:" + targetHost+" CurrentTime:"+new Date());
		try {

			printOut("OraRacDBFileStTest before excuting query targetHost:" + targetHost+" CurrentTime:"+new Date());
			rs = stmt.executeQuery(query);
			printOut("OraRacDBFileStTest after excuting query targetHost:" + targetHost+" CurrentTime:"+new Date());
			// The list is only reset after the query succeeds. A failed connection or query can
			// then still report -1 for the files seen last time.
			prevInfoList = new ArrayList();

			while (rs.next()) {
				filnum = rs.getString(1).trim();
				filname = rs.getString(2).trim();
				status = rs.getString(3).trim().toUpperCase();
				access_mode = rs.getString(4).trim().toUpperCase();
				tbsnam = rs.getString(5);
				// The descriptor is tablespace, colon, full path, so index len is the position of
				// the colon. For example, "USERS" gives len 5, and fnmen[5] is ':'.
				fnmen = tbsnam + ":" + filname;
				int len = tbsnam.length();
				// metric key is built from the tablespace name length
				fnmen.toUpperCase();

				if (sys_OS.trim().startsWith("WIN")) {
					// Backslashes become forward slashes so that the '/' search below works on
					// both platforms.
					filname = myTokenizer(fnmen, "\\");
					if (!location) {
						int filedLen = filname.length();
						int cnt = filname.lastIndexOf('/');
						// Cuts from the colon through the last slash. For
						// "USERS:/u01/oradata/users01.dbf", len is 5 and cnt is 18, so
						// ":/u01/oradata/" is replaced by ":" and the result is
						// "USERS:users01.dbf". A path with no '/' makes substring throw, and the
						// catch below handles it.
						cfilname = filname.substring(len, cnt + 1);
						fnmen = findAndReplaceString(filname, cfilname, ":");

					} else {
						// Removes the characters just before the last slash and puts "..." in
						// their place. For a 150-character name, startLen is 26; those 26
						// characters become "..." and the result is 127 characters long.
						if (filname.length() > 128) {
							int fnglen = filname.length();
							int fn = 124;
							int startLen = fnglen - fn;
							int enLen = filname.lastIndexOf('/');
							cfilname = filname.substring(enLen - startLen, enLen);
							fnmen = findAndReplaceString(filname, cfilname, "...");
							// Turns the forward slashes back into backslashes for the reported
							// name on Windows.
							fnmen = myTokenizer(fnmen, "/");
						}
					}

				} else {

					filname = fnmen;
					if (!location) {
						int filedLen = filname.length();
						int cnt = filname.lastIndexOf('/');
						cfilname = filname.substring(len, cnt + 1);
						fnmen = findAndReplaceString(filname, cfilname, ":");

					} else {
						if (filname.length() > 128) {
							int fnglen = filname.length();
							int fn = 124;
							int startLen = fnglen - fn;
							int enLen = filname.lastIndexOf('/');
							cfilname = filname.substring(enLen - startLen, enLen);
							fnmen = findAndReplaceString(filname, cfilname, "...");
						}
					}

				}
				measureList = new ArrayList();
				int status_val = statusCheck(status);
				int access_mode_val = access_modeCheck(access_mode);

				measureList.add(new Double(status_val));
				measureList.add(new Double(access_mode_val));
				// Rows are reported and remembered only when debugFlag is off.
				if (!debugFlag) {
					addNewMeasure(fnmen, measureList);
					prevInfoList.add(fnmen);
				}
			}

			// The finally block closes these again; each close helper catches any error that a
			// second close raises.
			closeRs(rs);
			closeStmt(stmt);
			closeConn(conn);

		} catch (Exception e) {
			printOut("Exception Occured in OraRacDBFileStTest.computeMeasures():"+e.toString());
			logToErrorFile("Error :", " Exception Occured in OraRacDBFileStTest.computeMeasures() ", e.toString());
			e.printStackTrace();
			// If the rows were being read, only files already read in this run are in
			// prevInfoList. Files not yet reached get no -1 row.
			for(int x=0; x<prevInfoList.size(); x++){
				ArrayList prevMeasureList = new ArrayList();
				String prevInfo = (String)prevInfoList.get(x);
				for(int i=0; i<measureCount; i++){
					prevMeasureList.add(new Double(DEFAULT_MINUS_ONE));
				}
				printOut("Adding MeasureList :"+prevMeasureList);
				addNewMeasure(prevInfo, prevMeasureList);
			}
			return;
			
		} finally {
			if (rs != null) {
				closeRs(rs);
			}
			if (stmt != null) {
				closeStmt(stmt);
			}
			if (conn != null) {
				closeConn(conn);
			}

		}

	}

	/**
	 * Returns the position of the status in statusArrayList, 0 to 3. Any other string maps to 4;
	 * for example, "RECOVER" gives 3 and "UNKNOWN" gives 4.
	 */
	private int statusCheck(String status) {

		int status_value = -1;
		status_value = statusArrayList.indexOf(status);
		if (status_value == -1) {
			status_value = 4;
		} else if (status_value <= -1 || status_value > 3) {
			status_value = 4;
		}

		if (debugFlag)
			printOut("[OraRacDBFileStTest] Oracle DBF Status value is   :" + status_value);

		return status_value;
	}

	/**
	 * Returns 0 to 2 for DISABLED, READ ONLY and READ WRITE. Any other mode maps to 3.
	 */
	private int access_modeCheck(String access_mode) {
		int access_mode_value = -1;
		access_mode_value = modeArrayList.indexOf(access_mode);
		if (access_mode_value == -1) {
			access_mode_value = 3;
		} else if (access_mode_value <= -1 || access_mode_value > 2) {
			access_mode_value = 3;
		}

		if (debugFlag)
			printOut("[OraRacDBFileStTest] oracle DBF Access Mode Value is     :" + access_mode_value);
		return access_mode_value;
	}

	/**
	 * Any close error is ignored silently. The statement and connection helpers print the stack
	 * trace instead.
	 */
	private void closeRs(ResultSet rs) {

		try {
			if (rs != null) {
				rs.close();

				rs = null;
			}
		} catch (Exception e) { // Ignoring
		}
	}

	private void closeStmt(Statement stmt) {
		try {
			if (stmt != null) {
				stmt.close();
				stmt = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void closeConn(Connection conn) {
		try {
			if (conn != null) {
				conn.close();
				conn = null;
			}
		}

		catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces every non-overlapping occurrence of old, from left to right, and keeps the tail
	 * after the last match. old must be non-empty, because indexOf of an empty string is always 0
	 * and the loop would not end.
	 */
	private String findAndReplaceString(String input, String old, String newString) {
		StringBuffer output = new StringBuffer();
		String temp = input;
		while (temp.indexOf(old) > -1) {
			String before = temp.substring(0, temp.indexOf(old));
			output.append(before + newString);
			String after = temp.substring(temp.indexOf(old) + old.length(), temp.length());
			temp = after;
		}

		if(temp.length()>0){
			output.append(temp);
		}

		return output.toString();

	}

	/**
	 * Swaps one separator style for the other. Splitting on "/" joins the parts with a backslash;
	 * splitting on anything else joins them with "/". For example, "C:\ora\a.dbf" with a backslash
	 * delimiter gives "C:/ora/a.dbf". Null or empty input returns "".
	 */
	private static String myTokenizer(String pattern, String delimiter) {

		StringBuffer patternBuff = new StringBuffer();

		if (pattern == null || pattern.length() == 0) {
			return "";
		}
		String[] tokens = null;
		int startindex = 0;
		int endindex = 0;
		endindex = pattern.indexOf(delimiter);
		int delimiterLength = delimiter.length();
		if (delimiter.equals("/")) {

			while (endindex >= 0) {

				String token = pattern.substring(startindex, endindex);
				patternBuff.append(token + "\\");
				startindex = endindex + delimiterLength;
				endindex = pattern.indexOf(delimiter, startindex);

			}
			patternBuff.append(pattern.substring(startindex));
		} else {
			while (endindex >= 0) {

				String token = pattern.substring(startindex, endindex);
				patternBuff.append(token + "/");
				startindex = endindex + delimiterLength;
				endindex = pattern.indexOf(delimiter, startindex);

			}
			patternBuff.append(pattern.substring(startindex));
		}
		return patternBuff.toString();

	}

	/**
	 * Builds the test from command-line parameters and runs a single collection.
	 */
	public static void main(String[] args) {
		OraRacDBFileStTest odt = new OraRacDBFileStTest(args);

		Hashtable ht = new Hashtable();
		odt.computeMeasures(ht);
	}

}
