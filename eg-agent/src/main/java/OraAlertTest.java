/*
 * Monitors a database alert log and turns the error lines added since the previous run into
 * measures, one per ORA- error code plus a summary. The constructor parses the test parameters
 * into parallel pattern, info and context-line lists. Each computeMeasures call runs in a fixed
 * order: it detects the database version and container status once, finds the alert file from a
 * parameter or a query, reads only the lines added since the stored size, matches them against
 * include and exclude patterns with surrounding context, and groups the matches by error code. The
 * stored timestamp and size, the version flags and the log throttle counter carry over between
 * calls, so a single instance must be reused.
 */
import com.eg.EgConfigInfo;
import com.eg.EgCrypt;
import com.egurkha.util.LogFileReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class OraAlertTest extends GenericTest{
	public String oraSid;
	public String username = "";
	public String password = "";
	/**
	 * Exclude patterns from the comma-separated "excludePattern" parameter, trimmed; a line
	 * matching any of them is never treated as a match itself.
	 */
	ArrayList excludeList = new ArrayList();
	private String fileName;
	
	
	/**
	 * Alert file location, normalised to forward slashes; "none" means it is looked up through the
	 * database on the next computeMeasures call.
	 */
	String path = null;
	/**
	 * Timestamp and size seen on the last read; -1 means no baseline yet, so the first read only
	 * records the current values.
	 */
	long oldTimeStamp;
	long oldFileSize;
	/**
	 * Context specs such as "2:3" (lines before:lines after), either one per search pattern or,
	 * when the counts differ, only the first entry is used for every pattern.
	 */
	ArrayList al_prevPostLines;
	/**
	 * Parallel to al_infos: entry i of each comes from the same "info:pattern" token of
	 * searchPattern.
	 */
	ArrayList al_patterns;
	ArrayList al_infos;
	
	/**
	 * Error code to its matched line groups, rebuilt on every computeMeasures call.
	 */
	public Hashtable h_patternsAL;
	/**
	 * Lines added to the alert file since the last read; computeErrorCount scans this list.
	 */
	ArrayList al_alertFileLines = new ArrayList();
	boolean b_readFile  = false;
	private long defValue = -1;
	long longErrorTypes[] = {};

	private boolean isAll = false;

	private ArrayList interestedErrorTypes = new ArrayList();
	/**
	 * Set by readAlertFile when the file cannot be opened, which makes the summary total -1.
	 */
	private boolean errorOccured = false;
	private boolean isOracle12c = false;
	private boolean checkOracleVersion = true;
	private boolean isCDB = false;
	/**
	 * One counter throttles both the version-lookup message and the PDB message, so they share the
	 * same count.
	 */
	private int msgLogCounter = 0;
	private boolean isMultitenantDb = false;
	private String isSSL = "";
	private String trustStorePath = "";
	private String trustStoreType = "";
	private String trustStorePassword = "";
	private boolean isSSLEnabled = false;
	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS" ;
	final SimpleDateFormat MY_SDF = new SimpleDateFormat( EG_TIME_FORMAT );


	private Hashtable sslParametersHT = new Hashtable();

	/**
	 * Reads and normalises the parameters; values of null, "NULL" or "none" become empty strings,
	 * and encrypted passwords are decrypted. If the alert file path is missing, it returns early
	 * and leaves the pattern lists unset.
	 */
	public OraAlertTest(String args[]){
		super(args);
		setMeasureCount(measureCount);

		// Falls back to the "user" parameter when "username" is absent.
		username  = getValueForParam("username");
		if(username == null)
			username = getValueForParam("user");
		password = getValueForParam("password");
		oraSid = getValueForParam("info");
		
		// Get alert file Path
		this.path = getValueForParam("alertFile");
		// Expands a leading %VAR% before the empty-path check, so a path that is only an
		// environment variable still passes.
		this.path = getCorrectPath(path);

		if((path == null) || (path.length() == 0)){
			System.err.println("OraAlertTest: error in getting alert file path for " + getValueForParam("alertFile") + " hence returning");
			return;
		}

		String searchPattern = getValueForParam("searchPattern");
		String excludePatterns = getValueForParam("excludePattern");

		// Comma-separated context specs, e.g. "2:3,0:0", split below without further checks.
		String prePostLines = getValueForParam("lines");
		// SSL flag and the truststore details used for the TCPS connection
		isSSL = getValueForParam("ssl");

		// Accepts true, yes, T or Y in any case; anything else, including null, turns SSL off.
		if (isSSL != null &&  (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y"))) {
			isSSLEnabled = true;
		} else {
			isSSLEnabled = false;
		}
		
		// truststore path
		trustStorePath = getValueForParam("truststore_path");
		if (trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none")) {
			trustStorePath = "";
		}
		
		trustStoreType = getValueForParam("truststore_type");
		if (trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none")) {
			trustStoreType = "";
		}
		
		trustStorePassword = getValueForParam("truststore_password");
		if (trustStorePassword == null || trustStorePassword.equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none")) {
			trustStorePassword = "";
		} else {
			// call decrypt method and store in String trustStorePassword.
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);
		}
		if(username == null || username .equalsIgnoreCase("NULL")||username.equalsIgnoreCase("none"))
			username = "";
		if(password == null || password.equalsIgnoreCase("NULL")||password.equalsIgnoreCase("none"))
			password = "";
		else
			password = EgCrypt.decrypt(password);

		if(oraSid == null || oraSid.equalsIgnoreCase("NULL")||oraSid.equalsIgnoreCase("none"))
			oraSid = "";

		// if searchpattern is all then we'll consider all ORA patterns.
		if (searchPattern.equalsIgnoreCase("all") || searchPattern.startsWith("all:")) {
			// "all" becomes the single token "all:*ORA-*", giving info "all" and pattern "*ORA-*".
			isAll = true;
			searchPattern = "all:*ORA-*" ;
		}

		if (excludePatterns != null && excludePatterns.equalsIgnoreCase("none")) {
			excludePatterns = null;
		}


		setSid(oraSid);

		excludeList = new ArrayList();
		if(excludePatterns != null){
			StringTokenizer st_exPattern = new StringTokenizer(excludePatterns, ",");
			int count = st_exPattern.countTokens();
			for(int j=0;j<count;j++){
				String tempStr = st_exPattern.nextToken().trim();
				excludeList.add(tempStr);
			}
		}

		al_prevPostLines = new ArrayList();
		StringTokenizer st_temp = new StringTokenizer(prePostLines, ",");
		int count = st_temp.countTokens();
		for(int j = 0; j < count; j++){
			al_prevPostLines.add(st_temp.nextToken());
		}

		//Get search pattern info (This includes search pattern and info for the searchpattern)
		
		al_patterns = new ArrayList();
		al_infos = new ArrayList();
	
		StringTokenizer st1 = new StringTokenizer(searchPattern, ",");
		int u = st1.countTokens();
		
		// Each token is split on ':' into an info name and a pattern; e.g. "crit:*ORA-006*" gives
		// info "crit" and pattern "*ORA-006*". Any further colon-separated part of the token is
		// dropped.
		for(int j = 0; j < u; j++){
			String tempStr = st1.nextToken();
			StringTokenizer st2 = new StringTokenizer(tempStr, ":");
			
			al_infos.add(st2.nextToken());
			al_patterns.add(st2.nextToken());
		}
	
		oldTimeStamp = -1;
		oldFileSize = -1;

		this.path = findAndReplaceString(this.path, "\\", "/");
		// Backslashes become forward slashes, so "C:\logs\alert.log" is stored as
		// "C:/logs/alert.log".
		isNewDynamicInfoTest = true;
	
		//set defValue to -5 in case of PASSIVE
		if(isPassive)
			defValue = -5;
	}
	
	public void printOut(String logText) {
		System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ]  : [ " + reportingName + " ] : [ " + entity + " ] : [ DEBUG ] : >> " + logText);
	}
	/**
	 * Reports one measure per error code with a positive count, and when measureCount > 1 also a
	 * "Summary" of total, file size in MB and growth rate. It returns early for a pluggable
	 * database, when no path can be found, or when the file does not exist.
	 */
	public void computeMeasures(Hashtable measureTable){
		double total = 0;

		ArrayList tempInfoList = new ArrayList();

		if(isSSLEnabled) {
			printOut("SSL enabled");
			// The SSL table is filled only when path, type and password are all non-blank;
			// otherwise the SSL overloads below still receive it unfilled.
			if((trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0)) {
				String protocol = "tcps";
				String host = this.targetHost;
				String portNo = this.portNo;
				String sid = this.oraSid;
				String urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" + protocol + ")(HOST=" + host + ")(PORT=" + portNo +
				"))(CONNECT_DATA=(SERVICE_NAME=" + sid + ")))";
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
		// The version lookup repeats on every call until it succeeds, then is skipped for the rest
		// of the instance's life.
		if(checkOracleVersion){

			if(isSSLEnabled) {
				ConnectionManager.checkDataguardAvailability(entity,targetHost, portNo, oraSid, username, password,debug, reportingName, sslParametersHT);
			} else {
				ConnectionManager.checkDataguardAvailability(entity,targetHost, portNo, oraSid, username, password,debug, reportingName);
			}
	
			ArrayList alId = ConnectionManager.getOracleVersionDetail(reportingName + ":" + oraSid);

			// The list is read as: major version (Integer), CDB flag, multitenant flag (both
			// "true"/"false" strings).
			if((alId != null) && (alId.size() > 2)){

				int majorVersion = ((Integer) alId.get(0)).intValue();

				if(((String)alId.get(1)).equalsIgnoreCase("true"))
					isCDB = true;

				if( majorVersion >= 12){
					isOracle12c = true;
					if(((String)alId.get(2)).equalsIgnoreCase("true"))
						isMultitenantDb = true;
				}
				checkOracleVersion = false;
			}else{
				// Logs on the first failure and then once every six calls: after logging, the
				// counter resets to 0 and then goes up to 1; it logs again when it reaches 6.
				if(msgLogCounter > 5 || msgLogCounter == 0){
					logToErrorFile("INFO ", entity + " Couldn't able to find oracle version, versionList :" + alId, "targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid );
					msgLogCounter = 0;
				}
				msgLogCounter++;
			}
		}

		// A multitenant database that is not the CDB root is skipped, since the alert log belongs
		// to the container.
		if(isMultitenantDb && !isCDB){
			if(msgLogCounter > 3 || msgLogCounter == 0){
				logToErrorFile("INFO", "OraAlertTest doesnot run for PDB : ", "targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid );
				msgLogCounter = 0;
			}
			msgLogCounter++;
			return;
		}

		// Runs after the version check because getPath picks its query from isOracle12c.
		if(path.equalsIgnoreCase("none") && username != null && ! username.equalsIgnoreCase("none")){
			path = getPath(targetHost, portNo, username, password);
		}else{
			this.path = findAndReplaceString(this.path, "\\", "/");
		}

		// Setting the path back to "none" makes the next call query the database again.
		if( path == null ){
			path = "none";
			System.err.println("******Connection is null");
			logToErrorFile("INFO", "OraAlertTest Path is nulll for: ", "targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid );
			return ;
		}
		ArrayList al_patternInfo = new ArrayList();
		h_patternsAL = new Hashtable();
		
		try{

			File f1 = new File(path);
			if (f1.exists()) {

				long timeStamp = f1.lastModified();
				long fileSize  = f1.length();
				double filegrowthRate = 0;
				double interimGrowthRate = 0;
				// Growth is in MB per unit of timeSinceLastTest and uses the size before
				// readAlertFile updates it; e.g. 1 MB then 3 MB with timeSinceLastTest 2 gives
				// 1.0. It stays 0 on the first run or when the file shrank.
				if(oldFileSize > 0 && oldFileSize < fileSize ){
					filegrowthRate = (((double)fileSize/(1024.0 * 1024.0)) - ((double)oldFileSize/(1024.0 * 1024.0)))/(timeSinceLastTest);
				}

				ArrayList al_errorLines;
				ArrayList al_plusLines;
			
				// Returns false without reading when nothing changed, on the first call, or on an
				// access error; the empty lists below then produce no per-code measures.
				boolean readFile = readAlertFile(timeStamp, fileSize);
				for(int i = 0; i < al_infos.size(); i++){
					al_errorLines = null;
					al_plusLines = new ArrayList();
					// Pattern i gets context spec i only when both lists are the same length;
					// otherwise every pattern uses spec 0.
					if(al_infos.size() == al_prevPostLines.size()){
						if(readFile){
							String as_prePost = (String)al_prevPostLines.get(i);
							al_errorLines = computeErrorCount((String) al_patterns.get(i), as_prePost, excludeList);
						}else{
							al_errorLines = new ArrayList();
							al_plusLines = new ArrayList();
						}
					}else{
						if(readFile){
							String as_prePost = (String)al_prevPostLines.get(0);
							al_errorLines = computeErrorCount((String) al_patterns.get(i), as_prePost, excludeList);
						}else{
							al_errorLines = new ArrayList();
							al_plusLines = new ArrayList();
						}
					}

					Hashtable uniqueMappedErrors = new Hashtable();
					if(al_errorLines != null){
						// Flattens the groups into one line list; parseErrors needs the group
						// sizes to map each flat line back to its group.
						for(int j = 0; j < al_errorLines.size(); j++){
							ArrayList temp = (ArrayList) al_errorLines.get(j);
							for(int k = 0; k < temp.size(); k++){
								al_plusLines.add((String)temp.get(k));
							}
						}
						
						uniqueMappedErrors = parseErrors(al_errorLines, al_plusLines, uniqueMappedErrors);
						
					}
					System.out.println("results::" + uniqueMappedErrors);
					
					Enumeration errCodes = uniqueMappedErrors.keys();

					String sentence = siteName + siteAndInfoSeparator + oraSid + EgConfigInfo.infoFieldSeparator;
					
					while(errCodes.hasMoreElements()){
						String reqErrCode = (String)errCodes.nextElement();
						ArrayList tempForError = (ArrayList)uniqueMappedErrors.get(reqErrCode);
						if(tempForError == null)
							continue;
						// The value is the number of lines across all groups that carried this
						// code, not the number of distinct groups.
						double m_value = tempForError.size();
						
						if(errorOccured)
							m_value = -1;

						String sentence1 = oraSid + EgConfigInfo.infoFieldSeparator + reqErrCode;
						
						// Zero counts are not reported; the two -5.0 entries fill the per-code
						// rows' other columns when the test has more than one measure.
						if(m_value > 0){
							ArrayList tempArr = new ArrayList();
							tempArr.add(new Double (m_value) );
							if( measureCount > 1 ){
								tempArr.add(new Double (-5.0) );
								tempArr.add(new Double (-5.0) );
							}
							
							total += m_value;
							addNewMeasure(reqErrCode, tempArr);
						}

						// The map is shared by every pattern, so a code found by a later pattern
						// replaces the earlier entry.
						h_patternsAL.put(reqErrCode, tempForError);
						

					}
				}
				if( measureCount > 1 ){
					if(errorOccured)
						total = -1;
					ArrayList al = new ArrayList();
					al.add(new Double (total));
					al.add(new Double ((double)fileSize/(1024.0 * 1024.0)));
					al.add(new Double (filegrowthRate));
					addNewMeasure("Summary",al );
				}
			}				
					
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("Error in Compute measures");
			
			errorMsg = "Exception " + e.toString() + " in OraAlertTest";
			logToErrorFile( "Error  :", entity + " ComputeMeasures() exception while uploading targetHost:" + targetHost + "  reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid, e.toString() );
		}
	}
	
	/**
	 * Builds code -> list of groups from the flattened lines. The start of the code is "ORA-" and
	 * the end is the next ':', so "ORA-00600: internal error" gives "ORA-00600". Lines without
	 * either are skipped. Context lines are parsed too, so a code in a before or after line also
	 * counts.
	 */
	private Hashtable parseErrors(ArrayList al_temp, ArrayList al_lines, Hashtable h_uniqueErrors){
		System.out.println("Lines found in parseErrors " + al_lines);
		System.out.println("al_temp in parseErrors " + al_temp);
		if(al_lines == null)
			return h_uniqueErrors;
		
		int len = al_lines.size();
		String temp = "ORA-";
		int grp = -1;
		int grpEnd = 0;
		for(int g = 0; g < len; g++){
			while(g >= grpEnd && grp + 1 < al_temp.size()){
				grp++;
				grpEnd += ((ArrayList)al_temp.get(grp)).size();
			}
			String error = (String)al_lines.get(g);
			int start = error.indexOf(temp);
			if( start < 0){
				System.out.println("Search failed ...");
				continue;
			}
			int end = error.indexOf(':', (start + 1));
			if(end < 0)
				continue;
			String db_err = error.substring(start, end);
			
			String mapped_key = db_err;
			ArrayList alForError = (ArrayList)h_uniqueErrors.get(mapped_key);
			if(alForError == null){
				alForError = new ArrayList();
			}

			// Each line is credited to the entry of al_temp that contains it.
			alForError.add((ArrayList)al_temp.get(grp));				
			h_uniqueErrors.put(mapped_key, alForError);
		}
		return h_uniqueErrors;
	}
	
	/**
	 * Returns true only when new content was read into al_alertFileLines; it always clears that
	 * list first, so a false return leaves it empty.
	 */
	private boolean readAlertFile(long timeStamp, long fileSize){
			int linesRead = 0;	
			long lastReadPos = 0;
			
			// On the first call the baseline becomes the current values, so the next check returns
			// false and existing content is never reported.
			if(oldTimeStamp == -1 || oldFileSize == -1){
				this.oldTimeStamp = timeStamp;
				this.oldFileSize = fileSize;
			}
			
			al_alertFileLines= new ArrayList();
			
			errorOccured = false;
			errorOccured = checkFileAccess(path);
			if(errorOccured)
				return false;

			// Skips reading if either the timestamp or the size is unchanged.
			if(timeStamp == oldTimeStamp || fileSize == oldFileSize){
				return false;
			}
			
			LogFileReader myLogFileReader = null;
			try{
				myLogFileReader = new LogFileReader(path,oldFileSize);
				al_alertFileLines = myLogFileReader.readAllLines();
				// The baseline advances to the size the reader reports, so the next run starts
				// after what was just read.
				oldFileSize = myLogFileReader.getFileSize();
				oldTimeStamp = timeStamp;
				myLogFileReader = null;
				return true;
			}catch(Exception e){
					e.printStackTrace();
					// On a read failure the baseline still moves to the current values, so those
					// bytes are not tried again.
					oldTimeStamp = timeStamp;
					oldFileSize = fileSize;
			}
		return false;

	}
	/**
	 * Replaces every occurrence of Search by scanning left to right and rebuilding the string;
	 * e.g. ("a\b\c", "\", "/") gives "a/b/c".
	 */
	private String findAndReplaceString(String Source, String Search,
			String Replace) {
		String DestString = "";
		StringBuffer stringBuffer = new StringBuffer();
		while (Source.indexOf(Search) > -1) {
			stringBuffer
					.append(Source.substring(0, Source.indexOf(Search))
							+ Replace);
			Source = Source.substring(Source.indexOf(Search)
					+ Search.length(), Source.length());

		}
		if (Source.length() > 0)
			stringBuffer.append(Source);
		DestString = stringBuffer.toString();
		return DestString;

	}
	/**
	 * Case-insensitive indexOf done by upper-casing both strings; null or empty input gives -1.
	 */
	private int indexOfIgnoreCase(String p_Source,String p_Search) {
		if (p_Source == null || p_Source.equals("")) {
			return -1;
		}
		if (p_Search == null || p_Search.equals("")) {
			return -1;
		}
	
		String as_source = p_Source.toUpperCase();
		String as_search = p_Search.toUpperCase();
	
		int pos = -1;
		pos = as_source.indexOf(as_search);
		return pos;
	}
	
	/**
	 * Case-insensitive prefix test; null or empty input gives false.
	 */
	private boolean startsWithIgnoreCase(String p_Source,String p_Search) {
		
		if (p_Source == null || p_Source.equals("")) {
			return false;
		}
		if (p_Search == null || p_Search.equals("")) {
			return false;
		}
		String as_source = p_Source.toUpperCase();
		String as_search = p_Search.toUpperCase();
		return as_source.startsWith(as_search);
	}
	/**
	 * Case-insensitive suffix test; null or empty input gives false.
	 */
	private boolean endsWithIgnoreCase(String p_Source,String p_Search) {
		if (p_Source == null || p_Source.equals("")) {
			return false;
		}
		if (p_Search == null || p_Search.equals("")) {
			return false;
		}
	
		String as_source = p_Source.toUpperCase();
		String as_search = p_Search.toUpperCase();
		return as_source.endsWith(as_search);
	}
	
	/**
	 * Asks the database for its trace directory and appends "//alert_<sid>.log". With no rows it
	 * returns the empty string, which is not null, so computeMeasures keeps it and stops querying.
	 */
	private String getPath(String m_host, String m_port, String m_uName, String m_pswd){
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		String query = "";
		String logPath = "";
		try{
			if(isSSLEnabled) {
				con = ConnectionManager.getConnection(entity, m_host, m_port, oraSid, m_uName, m_pswd, debug, sslParametersHT);						
			} else {
				con = ConnectionManager.getConnection(entity, m_host, m_port, oraSid, m_uName, m_pswd, debug);						
			}	
			// A missing connection yields null, which computeMeasures treats as no path; a later
			// query failure yields null too.
			if(con == null){
				logToErrorFile( "Error", "OraAlertTest connection is null for : ", "targetHost:" + m_host + " reportingName :" + reportingName + " Port :" + m_port + " SID :" + oraSid );
				return null;
			}
			// 12c and later report the directory under 'Diag Trace' in v$diag_info; older versions
			// use background_dump_dest.
			if(isOracle12c)
				query = "select name,value from v$diag_info where name='Diag Trace'";
			else
				query = "select name, value from v$parameter where name='background_dump_dest'";
			if(debug)
			System.out.println("[OraAlertTest] Query  is " + query);
			try{
				stmt = null;
				stmt = con.createStatement();
				
			}catch(Exception e){
				logToErrorFile( "Error :", "OraAlertTest Failed to Create Statement targetHost:" + m_host + " reportingName :" + reportingName + " Port :" + m_port + " SID :" + oraSid, e.toString() );
				e.printStackTrace();
				try{ if(con != null) con.close(); }catch(Exception e1){}
				return null;
			}
			rs = stmt.executeQuery(query);
			
			double m_value = -5;
			
			// GET DATA ROW BY ROW
			while (rs != null) {
				if(! rs.next())
					break;
				// Column 2 is the directory value; if several rows come back, the last one wins.
				logPath = rs.getString(2);
				logPath = logPath+ "//alert_"+oraSid+".log";
			}
		}catch (Exception e) {
			e.printStackTrace();
			logToErrorFile( "Error :", "OraAlertTest Failed to get alert log path targetHost:" + m_host + " reportingName :" + reportingName + " Port :" + m_port + " SID :" + oraSid, e.toString() );
			logPath = null;
		}finally{
			try{
				if(rs != null)try{rs.close();}catch(Exception e){}
				if(stmt != null)try{stmt.close();}catch(Exception e){}
				if(con != null)try{con.close();}catch(Exception e){}
			}catch(Exception e1){
				System.out.println("[OraAlertTest]   Could not connect to the database: "+e1.getMessage());
			}
		}
			
		if(debug)
			System.out.println("[OraAlertTest] Alert Log Dir path is " + logPath);
		
		return logPath;
	}
	
	// Returns {details, matched line with its surrounding lines} or null when the line at pos does not match
	private ArrayList isMatch(String pattern, ArrayList details, int pos, int foundBefore, int foundPost){
		int len = 0;
		int start = 0;
		int end = 0;
		String temp = (String) details.get(pos);
	
		// The two-argument isMatch decides whether the line matches the pattern; no context is
		// built otherwise.
		if( ! isMatch(temp, pattern))
				return null;
	
		ArrayList plusLines = new ArrayList();
		
		start = pos - (foundBefore);
		if(start < 0)
			start = 0;
		
		for(int i = start; i <= pos; i++){
			plusLines.add( (String) details.get(i) );
		}
	
		len = details.size();
		end = (pos + foundPost );
		if( end >= len)
			end = len - 1;
			
		for(int i = (pos + 1); i <= end; i++){
			plusLines.add( (String) details.get(i) );
		}
		
		ArrayList errorDetails = new ArrayList();
		errorDetails.add(details );
		errorDetails.add(plusLines);
		return errorDetails;
	}
	
	/**
	 * Scans al_alertFileLines and returns one list per matching line, holding the line and its
	 * context. The pattern may list alternatives joined by '+', and the first alternative that
	 * matches is used.
	 */
	public ArrayList computeErrorCount(String eachPattern, String prevPost, ArrayList excList){
		int foundBefore = 0;
		int foundPost = 0;
		// "before:after" sets the context size; a spec without ':' gives 0 and 0, that is, the
		// matching line only.
		StringTokenizer st = new StringTokenizer(prevPost, ":");
		if(prevPost.indexOf(":") > -1 ){
			foundBefore = Integer.parseInt(st.nextToken());
			foundPost = Integer.parseInt(st.nextToken());
		}
		st = new StringTokenizer(eachPattern, "+");
		int count = st.countTokens();
		
		ArrayList patterns = new ArrayList();
		for(int  r = 0; r < count; r++){
			patterns.add(st.nextToken());
		}
		count = excList.size();
		boolean isExclude = false;
		ArrayList errorDetails = new ArrayList();
		// Exclusion is checked before any pattern, so an excluded line is never a match, although
		// it can still appear as context of a nearby match.
		for(int i = 0; i < al_alertFileLines.size(); i++){
			String fileLine =  (String) al_alertFileLines.get(i);
			
			isExclude = false;
			for(int j = 0; j < count; j++){
				String pattern = (String) excList.get(j);
				if(isMatch(fileLine, pattern)){
					isExclude = true;
					break;
				}
			}
			if(isExclude)
				continue;

					ArrayList al_temp = new ArrayList();
					ArrayList plusLines = new ArrayList();
					
						// isMatch returns either null or a two-element list, so the loop stops at
						// the first matching alternative.
						for(int j = 0; j < patterns.size(); j++){
							String pattern =  (String) patterns.get(j);
							al_temp = isMatch(pattern, al_alertFileLines, i, foundBefore, foundPost );
							if(al_temp == null)
								continue;
							if(al_temp.size() == 2){
									break;
							}
						}
					if(al_temp != null && al_temp.size() == 2){
						// The first element is the list that was passed in, so al_alertFileLines
						// keeps referring to the same lines.
						al_alertFileLines = (ArrayList) al_temp.get(0);
						plusLines= (ArrayList) al_temp.get(1);
						if(plusLines != null && plusLines.size() > 0){
							errorDetails.add(plusLines);
						}
					}
			}
		return errorDetails;
	}
	
	/**
	 * Returns true when the file cannot be opened or read; it reads at most one line just to prove
	 * access.
	 */
	private boolean checkFileAccess(String fileName){
		BufferedReader in = null;
		String sampleText = "";
		try {
			in = new BufferedReader( new FileReader( fileName ) );
			while ((sampleText = in.readLine()) != null) {
				break;
			}
			in.close();
			in = null;
		} catch ( IOException e ) {
			logToErrorFile("Error : ", "[AlertLogTest]", " exception occured while reading a file:" + e.toString() );
			e.printStackTrace();
			return true;
		}catch(Exception e){
			e.printStackTrace();
			return true;
		}finally {
			try {
				if ( in != null ) {
					in.close();
					in = null;
				}
			} catch ( IOException e ) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Runs ten cycles 15 seconds apart on one instance, so the baseline from the first cycle lets
	 * later cycles report new lines.
	 */
	public static void main(String args[]){
	OraAlertTest dg = new OraAlertTest(args);
	for(int i = 0; i < 10; i++){
		dg.computeMeasures( new Hashtable() );
		try{
			Thread.sleep(15 *1000);
		}catch(Exception e){}
	}
		
	}

	/**
	 * Expands a leading %VAR% from the environment: "%LOGS%/alert.log" with LOGS=/var/log gives
	 * "/var/log/alert.log".
	 */
	public String getCorrectPath(String path) {
		
		if (path != null && path.length() > 0 && path.startsWith("%")) {
			String workPath = path.substring(1);
			int index = workPath.indexOf("%");
			
			// index > 0 requires a non-empty name and a closing '%'; "%%x" or a path with no
			// closing '%' is returned unchanged.
			if (index > 0) {
				String remainder = "";
				if(index + 1 < workPath.length()) {
					remainder = workPath.substring(index + 1);
				}
				String var =  workPath.substring(0, index);
				String value = System.getenv(var);
				
				// The path is kept as it is when the variable is unset, empty or equal to its own
				// name.
				if(value != null && value.length() > 0 && !value.equalsIgnoreCase(var)) {
						path = value + remainder;
				}
			}
		}
		return path;
	}
}
