/*
 * Collects the MySQL sessions that are currently waiting on a schema object, groups them by wait
 * event name, and reports a count, average wait and longest wait per event, plus a "Summary" row
 * and per-event detail lines. The constructor turns the test parameters into a JDBC URL and a
 * connection Properties object once, and each computeMeasures run reuses them. computeMeasures
 * connects, checks the server version, reads performance_schema, converts picosecond timers to
 * seconds and emits measures through addNewMeasure. Detail lines go into maxWaitingSessionHash and
 * can carry an HTML EXPLAIN table from getExplainPlanDetails. The static field separator is shared
 * by all instances, and freeTest clears the detail map.
 */
import com.eg.EgInstallInfo;
import com.eg.EgTesterInfo;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class MySQLSesWaitEvtTest extends GenericTest{
	
	/**
	 * Connection settings. The values "NULL" and "none" (any case) are turned into empty strings,
	 * and an empty dbName leaves the URL path as just "/".
	 */
	private String dbName = "";
	private String userName = "";
	private String password ="";
	private String debugFlag = "";
	private String mysqlURL ="";
	/**
	 * Properties handed to DriverManager.getConnection. They hold the user and the decrypted
	 * password, and the keystore URLs and passwords only when both ssl and verify_ca are on.
	 */
	private Properties props = null;
	/**
	 * The empty string means "not loaded yet". Once loaded, the value joins the fields of every
	 * detail line.
	 */
	private static String fieldSep = new String("");
	/**
	 * Monitor for the one-time load of fieldSep. new String gives a distinct object, so no
	 * interned literal elsewhere shares this lock.
	 */
	private static String syncLock = new String("x");
	private boolean isSSL = false;
	private String mysqlDriver = "com.mysql.cj.jdbc.Driver";
	private boolean isExplainPlanNeeded = false;
	/**
	 * Largest number of detail lines kept per event name. It stays 5 unless dd_row_count parses,
	 * and a value of 0 or below keeps no detail lines at all.
	 */
	private int ddCount = 5;
	/**
	 * Maps each event name to an ArrayList of detail lines from the latest run. It is replaced at
	 * the start of every run and by freeTest.
	 */
	public Hashtable maxWaitingSessionHash = new Hashtable();
	/**
	 * performance_schema timers are in picoseconds, and each divisor is 1000 times the one before,
	 * so picoSecondsToSeconds is 1e12. For example, 2,500,000,000 ps becomes 0.0025 s.
	 */
	private double picoSecondsToNanoSeconds = 1000D;
	private double picoSecondsToMicroSeconds = picoSecondsToNanoSeconds * 1000D;
	private double picoSecondsToMilliSeconds = picoSecondsToMicroSeconds * 1000D;
	private double picoSecondsToSeconds = picoSecondsToMilliSeconds * 1000D;
	/**
	 * Keystore paths and passwords, used only when SSL with server-certificate verification is on.
	 */
	private String trustCertificate = "";
	private String trustCertificatePassword = "";
	private String verifyCA = "";
	private boolean isVerifyCA = false;
	private String keyCertificate = "";
	private String keyCertificatePassword = "";
	private String allowPublicKey = null;
	private boolean isAllowPublicKey = false;
	
	/**
	 * Every setting is worked out here once. mysqlURL and props are read, not rebuilt, by each
	 * later computeMeasures call.
	 */
	public MySQLSesWaitEvtTest(String[] testParams) {
		super(testParams);
		setMeasureCount(measureCount);
		props = new Properties();
		dbName = getValueForParam("db");
		userName = getValueForParam("userName");
		password = getValueForParam("password");
		verifyCA = getValueForParam("verify_ca");
		trustCertificatePassword = getValueForParam("truststore_password");
		keyCertificatePassword = getValueForParam("keystore_password");
		allowPublicKey = getValueForParam("allow_public_key");
		
		// Yes-flags accept "true", "y" or "yes" after trimming, ignoring case. Null or any other
		// value means false.
		if(allowPublicKey != null && (allowPublicKey.trim().equalsIgnoreCase("true") || allowPublicKey.trim().equalsIgnoreCase("y") || allowPublicKey.trim().equalsIgnoreCase("yes"))){
			isAllowPublicKey = true;
		}else{
			isAllowPublicKey = false;
		}
		
		if(dbName == null || dbName.equalsIgnoreCase("NULL") || dbName.equalsIgnoreCase("none"))
			dbName = "";
		if(userName == null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none"))
			userName = "";
		if(password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none"))
			password = "";
		
		String showExplain = getValueForParam("show_explain_plan");
		if(showExplain != null && (showExplain.trim().equalsIgnoreCase("true") || showExplain.trim().equalsIgnoreCase("y") ||
				showExplain.trim().equalsIgnoreCase("yes")))
			isExplainPlanNeeded = true;
		else
			isExplainPlanNeeded = false;
			
		String showSSL = getValueForParam("ssl");
		if(showSSL != null && (showSSL.trim().equalsIgnoreCase("true") || showSSL.trim().equalsIgnoreCase("y") ||
				showSSL.trim().equalsIgnoreCase("yes")))
			isSSL = true;
		else
			isSSL = false;
			
		// A missing value or "none" keeps the default. A value that does not parse also falls back
		// to 5, after printing the stack trace.
		String rowCount = getValueForParam("dd_row_count");
		if(rowCount != null && !rowCount.equalsIgnoreCase("none")) {
			try {
				ddCount = Integer.parseInt(rowCount);
			} catch (NumberFormatException e) {
				ddCount = 5;
				e.printStackTrace();
			}
		}
		
		// isVerifyCA only changes the URL and the keystore setup when isSSL is also true.
		if(verifyCA != null && (verifyCA.trim().equalsIgnoreCase("true") || verifyCA.trim().equalsIgnoreCase("y") ||verifyCA.trim().equalsIgnoreCase("yes"))){
			isVerifyCA = true;
		}
		
		System.out.println(" isSSL ::"+isSSL);
		
		// Three URL shapes: SSL with the server certificate verified, SSL without verification,
		// and no SSL. All three pin serverTimezone=UTC.
		if(isSSL){
			System.out.println(" isVerifyCA ::"+isVerifyCA);
			if(isVerifyCA){
				mysqlURL = "jdbc:mysql://"+targetHost+":"+portNo+"/"+dbName+"?verifyServerCertificate=true&useSSL=true&requireSSL=true&serverTimezone=UTC";
			}else{
				mysqlURL = "jdbc:mysql://"+targetHost+":"+portNo+"/"+dbName+"?verifyServerCertificate=false&useSSL=true&requireSSL=true&serverTimezone=UTC";
			}
		}else{
			mysqlURL = "jdbc:mysql://"+targetHost+":"+portNo+"/"+dbName+"?useSSL=false&serverTimezone=UTC";
		}
		// Every URL shape already has a '?' query part, so this option is appended with '&'.
		if(isAllowPublicKey){
			mysqlURL = mysqlURL+"&allowPublicKeyRetrieval=true";
		}else{
			mysqlURL = mysqlURL+"&allowPublicKeyRetrieval=false";
		}
		// The password is decrypted after the NULL/none normalisation, and only the decrypted
		// value goes into props.
		password =  com.eg.EgCrypt.decrypt(password);
		
		props.setProperty("user", userName);
		props.setProperty("password", password);
			
		// The truststore and client keystore paths point into the agent install's bundled JRE,
		// with the separator chosen by OS name. On an OS that matches neither branch, both paths
		// stay empty.
		if(isSSL && isVerifyCA){
			String osName = System.getProperty("os.name").toLowerCase();
			if(osName.indexOf("win") > -1 ){
				this.trustCertificate = EgInstallInfo.getInstallDir() + "\\jre\\lib\\security\\cacerts";
				this.keyCertificate = EgInstallInfo.getInstallDir() + "\\jre\\lib\\security\\keystore";
			}else if(osName.indexOf("nix") > -1 || osName.indexOf("nux") > -1 || osName.indexOf("aix") > -1){
				this.trustCertificate = EgInstallInfo.getInstallDir() + "/jre/lib/security/cacerts";
				this.keyCertificate = EgInstallInfo.getInstallDir() + "/jre/lib/security/keystore";
			}
			
			// "none" and "NULL" are treated as empty and logged as errors, but setup goes on and
			// the truststore URL is still set.
			if (this.trustCertificate == null || this.trustCertificate.equalsIgnoreCase("none") || this.trustCertificate.equalsIgnoreCase("NULL")) {
				this.trustCertificate = "";
				logToErrorFile("Error : ", entity + "trustCertificate key file is null or empty.","targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
			}
			
			if (trustCertificatePassword == null || trustCertificatePassword.equalsIgnoreCase("none") || trustCertificatePassword.equalsIgnoreCase("NULL")) {
				trustCertificatePassword = "";
				logToErrorFile("Error : ", entity + "trustCertificatePassword is null or empty.","targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
			}
			
			if (keyCertificate == null || keyCertificate.equalsIgnoreCase("none") || keyCertificate.equalsIgnoreCase("NULL")) {
				keyCertificate = "";
			}
			
			if (keyCertificatePassword == null || keyCertificatePassword.equalsIgnoreCase("none") || keyCertificatePassword.equalsIgnoreCase("NULL")) {
				keyCertificatePassword = "";
			}
			
			trustCertificatePassword = com.eg.EgCrypt.decrypt(trustCertificatePassword);
			props.setProperty("trustCertificateKeyStoreUrl", "file:"+this.trustCertificate);
			props.setProperty("trustCertificateKeyStorePassword", trustCertificatePassword);
			
			// Client-certificate properties are added only when a non-blank keystore password was
			// supplied.
			if (keyCertificatePassword!=null && keyCertificatePassword.trim().length()>0){
				if(keyCertificate != null){
					keyCertificatePassword = com.eg.EgCrypt.decrypt(keyCertificatePassword);
					props.setProperty("clientCertificateKeyStoreUrl", "file:"+this.keyCertificate);
					props.setProperty("clientCertificateKeyStorePassword", keyCertificatePassword);
				}
			}
		}
		// The DD field separator is shared by all instances and loaded only once.
		if( fieldSep.length() == 0) {
			// The outer length test avoids taking the lock once the separator is loaded. The inner
			// test stops two threads that both saw it empty from loading it twice.
			synchronized( syncLock) {
				if( fieldSep.length() == 0) {
					fieldSep = (new EgTesterInfo( "agent")).getDDSeparator1();
				}
			}
		}
		needAgentlessDD = true;
	}

	@Override
	public void computeMeasures(Hashtable measureTable) {
		Connection connection = null;
		ResultSet set = null;
		Statement statement = null;
		// A fresh map at the start of each run, so detail lines from the previous run never carry
		// over.
		maxWaitingSessionHash = new Hashtable();
		String versionQuery = "select version();";
		// Joins current waits with thread info, keeps only waits on a named schema, and orders
		// them longest first. The ordering matters: the first row per event is taken as its
		// longest wait, and only the first ddCount rows become detail lines. Columns are read by
		// position 1 to 13, so reordering the select list breaks the reads. number_of_bytes
		// (column 14) is selected but not read.
		String eventQuery = "select a.thread_id,nesting_event_type,event_name,b.processlist_user as Username,b.processlist_host as Hostname,object_schema,object_type,object_name,index_name,timer_start,timer_end,"+
		                     "timer_wait,b.processlist_info as Query_Text,number_of_bytes "+
		                     "from performance_schema.events_waits_current a,performance_schema.threads b where object_schema is not null and a.thread_id=b.thread_id " + 
		                     "order by timer_wait desc";
		System.out.println(entity+" query :"+eventQuery);
		
		try {			
			Class.forName(mysqlDriver);		
			
			// A connection failure is caught here and then handled by the null check below, which
			// logs it and returns without adding any measures.
			try{
				connection = DriverManager.getConnection(mysqlURL, props);
			}catch(Exception e){
				e.printStackTrace();
				logToErrorFile("Error :"+ entity ," Failed to get connection for targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" dbName :"+dbName,e.toString());
			}
			
			if(connection == null){
				System.out.println(entity+" Connection is null targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" dbName :"+dbName);
				logToErrorFile("Error  :", entity, " Connection is null targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" dbName :"+dbName);
				return;
			}else if(connection != null){
				System.out.println(entity+" Connection established successfully..");
			}
			// If no statement can be created, the connection is closed and the run ends with no
			// measures.
			try{
				statement = connection.createStatement();
			}catch(Exception e){
				e.printStackTrace();
				logToErrorFile("Error :"+ entity ," Failed to create statement for targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" dbName :"+dbName,e.toString());
				closeConn(connection);
				return;
			}
			int i = 0;
			String schema = "";
			String versionNo = "";
			String objectType = "";
			String objectName = "";
			String indexName = "";
			String userName = "";
			String hostName = "";
			String sqlText = "";
			String eventName = "";
			double timerStart = 0;
			double timerEnd = 0;
			double timerWait = 0;
			String numberofBytes = "";
			double numberofBytesPerThread = 0;
			Hashtable perfEventHash = new Hashtable();
            ArrayList eventKeyList = new ArrayList();
			
			// If several rows come back, the last one wins.
			set = statement.executeQuery(versionQuery);
			while (set.next()) {
				versionNo = set.getString(1);
			}
			closeRS(set);
			// Joins the first two dot-separated tokens into a number, for example "5.7.30-log"
			// gives "5"+"7" = 57, and "8.0.33" gives 80. A version with no dot leaves majorMinor
			// at 0. A non-numeric second token throws NumberFormatException, which ends the run in
			// the outer catch.
			StringTokenizer st = new StringTokenizer(versionNo,".");
			int count=0;
			int majorMinor=0;
			String majorMinorStr="";
			while(st.hasMoreTokens())
			{
				count++;
				String token=st.nextToken();
				if(count==2)
				{
					majorMinorStr=majorMinorStr+token;
					majorMinor=Integer.parseInt(majorMinorStr);
				}
				else if (count==1)
					majorMinorStr=token;
			}
			// This path adds one measure with no event key, unlike the "Summary" rows below.
			if (majorMinor <=55)
			{
				//if mysql database version is older than 5.6, then we are sending measures as -5.0
				ArrayList summaryList = new ArrayList();
				summaryList.add(new Double(-5.0));
				summaryList.add(new Double(-5.0));
				summaryList.add(new Double(-5.0));
				addNewMeasure(summaryList);
				logToErrorFile(entity, " Exception occuerd while executing computeMeasures() for targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" dbName :"+dbName,", mysql version is old ("+versionNo+"), so send -5.0 values");
			}
			else
			{
				// Each row is normalised, and rows that pass the filter are grouped by event name
				// in perfEventHash. Each group keeps the query's descending-wait order.
				set = statement.executeQuery(eventQuery);
				while (set.next()) {
					i=0;
					int thread_id = set.getInt(1);
					String nestingEventType = set.getString(2);
					String userNameStr = set.getString(4);
					String hostNameStr = set.getString(5); 
					
						eventName = set.getString(3);
						schema = set.getString(6);
						objectType = set.getString(7);
						objectName = set.getString(8);
						indexName = set.getString(9);
						timerStart = set.getDouble(10);
						timerEnd = set.getDouble(11);
						timerWait = set.getDouble(12);
						sqlText = set.getString(13);
						
						
						// Only positive timers are converted. A NULL timer reads as 0 through
						// getDouble and stays 0.
						if(timerStart > 0){
							timerStart =timerStart/picoSecondsToSeconds;
							System.out.println(entity+" timeStart :"+timerStart);
						}
						if(timerEnd > 0){
							timerEnd = timerEnd/picoSecondsToSeconds;
							System.out.println(entity+" timeEnd :"+timerEnd);
						}
						if(timerWait > 0){
							timerWait = timerWait/picoSecondsToSeconds;
							System.out.println(entity+" timeWait :"+timerWait);
						}
						
						// Null, blank, or the literal text "null" or "NaN" all become "-" for
						// display.
						if(nestingEventType == null || nestingEventType.equalsIgnoreCase("null") || nestingEventType.equalsIgnoreCase("NaN") || nestingEventType.trim().length() == 0){
							nestingEventType = "-";
						}
						
						if(userNameStr != null && !userNameStr.equalsIgnoreCase("null") && !userNameStr.equalsIgnoreCase("NaN") && userNameStr.trim().length() != 0)
		                	userNameStr = userNameStr;
		                else
		                    userNameStr = "-";
		                
		                if(hostNameStr != null && !hostNameStr.equalsIgnoreCase("null") && !hostNameStr.equalsIgnoreCase("NaN") && hostNameStr.trim().length() != 0)
		                	hostNameStr = hostNameStr;
		                else
		                    hostNameStr = "-";
		                
		                
		                if(schema == null || schema.equalsIgnoreCase("null") || schema.equalsIgnoreCase("NaN") || schema.trim().length() == 0){
		                	schema = "-";
		                }
		                
		                if(objectType == null || objectType.equalsIgnoreCase("null") || objectType.equalsIgnoreCase("NaN") || objectType.trim().length() == 0){
		                	objectType = "-";
		                }
		                
		                if(objectName == null || objectName.equalsIgnoreCase("null") || objectName.equalsIgnoreCase("NaN") || objectName.trim().length() == 0){
		                	objectName = "-";
		                }
		                
		                if(indexName == null || indexName.equalsIgnoreCase("null") || indexName.equalsIgnoreCase("NaN")|| indexName.trim().length() == 0){
		                	indexName = "-";
		                }
		                
		                if(sqlText == null || sqlText.equalsIgnoreCase("null") || sqlText.equalsIgnoreCase("NaN") || sqlText.trim().length() == 0){
		                	sqlText = "-";
		                }
		                
						// A row is kept only if it has an event name, a schema and SQL text.
						// Threads with no current statement text therefore drop out, even though
						// the query matched them.
						if(eventName != null && eventName.trim().length() != 0 && !schema.equalsIgnoreCase("-") && !sqlText.equalsIgnoreCase("-")){
							// Positions 0 to 11 are read back by index in the aggregation loop, so
							// the two orders must match. Position 1 holds nestingEventType, which
							// is read back into event_name.
							ArrayList measureList = new ArrayList();
							measureList.add(new Integer(thread_id));
							measureList.add(nestingEventType);
		                	measureList.add(userNameStr);
		                	measureList.add(hostNameStr);
		                	measureList.add(schema);
		                	measureList.add(objectType);
		                	measureList.add(objectName);
		                	measureList.add(indexName);
		                	measureList.add(new Double(timerStart));
		                	measureList.add(new Double(timerEnd));
		                	measureList.add(new Double(timerWait));
		                	measureList.add(sqlText);
		                	
		                	
							// The first row for an event creates its list, and later rows append
							// to it.
							if(perfEventHash != null && !perfEventHash.containsKey(eventName) ){
								ArrayList eventList = new ArrayList();
								eventList.add(measureList);
								perfEventHash.put(eventName, eventList);
							}else{
								ArrayList eventList = (ArrayList)perfEventHash.get(eventName);
								eventList.add(measureList);
								perfEventHash.put(eventName, eventList);
							}
						}
						i++;
				}
				closeRS(set);
				closeST(statement);
				System.out.println(entity+" metricsHash :"+perfEventHash);
				
				if(perfEventHash != null && perfEventHash.size() > 0){
					double timeStart =0;
					double timeEnd =0;
					double countPerfVal = 0;
					double countTotalPerfVal = 0;
					double counterWaitTimeInSecs = 0;
					// For each event: count = rows in the list, average = sum of waits / count,
					// and maximum = the wait of the first row. For example, waits 0.004, 0.002 and
					// 0.001 give count 3, average about 0.00233 and maximum 0.004.
					for (Enumeration pe = perfEventHash.keys(); pe.hasMoreElements();) {
						String perf_name = (String) pe.nextElement();
						
						if(perf_name != null && perf_name.trim().length() != 0){
							ArrayList dataddlist = (ArrayList)perfEventHash.get(perf_name);
							
							if(dataddlist != null && dataddlist.size() != 0){
								System.out.println(entity+" key :"+perf_name+" dataddlist :"+dataddlist);
								// countTotalPerfVal adds up the rows of every event and becomes
								// the first value of the Summary row.
								countPerfVal = dataddlist.size();
								countTotalPerfVal = countTotalPerfVal + countPerfVal;
								
								ArrayList ddList = new ArrayList();
								double counterWaitTime =0;
								for(int ddcount=0;ddcount<dataddlist.size();ddcount++){
									
									ArrayList rowMeasure = (ArrayList)dataddlist.get(ddcount);
									
									int thread_id = getIntegerVal((Integer)rowMeasure.get(0));
									String event_name = (String) rowMeasure.get(1);
									String processlist_user = (String)rowMeasure.get(2);
									String processlist_host = (String)rowMeasure.get(3);
									String object_schema = (String)rowMeasure.get(4);
									String object_type = (String)rowMeasure.get(5);
									String object_name = (String)rowMeasure.get(6);
									String index_name = (String)rowMeasure.get(7);
									double timer_start_ddinfo =  getDoubleVal((Double)rowMeasure.get(8));
									double timer_end_ddinfo =  getDoubleVal((Double)rowMeasure.get(9));
									double timer_wait_ddinfo =  getDoubleVal((Double)rowMeasure.get(10));
									String sql_text = (String)rowMeasure.get(11);
									counterWaitTime = counterWaitTime + timer_wait_ddinfo;
									// Resetting on the first row of each list stops one event's
									// maximum from leaking into the next.
									if(ddcount==0){
										counterWaitTimeInSecs = timer_wait_ddinfo;
									}
									// Rows beyond ddCount still count toward the sum and the
									// count. Only the detail lines are capped.
									if(ddcount < ddCount){		
										// Twelve fields joined by fieldSep, then a thirteenth
										// field that is either the explain table or "-".
										String ddLine = thread_id+fieldSep+event_name+fieldSep+processlist_user+fieldSep+processlist_host+fieldSep+object_schema+fieldSep+object_type+fieldSep+object_name+fieldSep+index_name+fieldSep+timer_start_ddinfo+fieldSep+timer_end_ddinfo+fieldSep+timer_wait_ddinfo+fieldSep+sql_text;
										String explainddLine = "";
										if(this.isExplainPlanNeeded){
											// The connection is still open here. EXPLAIN runs on
											// it and switches its default schema through USE, so
											// each call runs for that row's own schema.
											explainddLine = getExplainPlanDetails(connection, object_schema, sql_text);
											ddLine = ddLine+fieldSep+explainddLine;
										}else{
											ddLine = ddLine+fieldSep+"-";
										}
										System.out.println(" ddLine :"+ddLine);
										ddList.add(ddLine);
									}else{
										
										continue;
									}
								}
								maxWaitingSessionHash.put(perf_name, ddList);
								double aveTimeWait = 0;
								// countPerfVal is at least 1 here, because empty lists are skipped
								// above.
								aveTimeWait = counterWaitTime/countPerfVal;
								ArrayList measureList  = new ArrayList();
								measureList.add(new Double(countPerfVal));
								measureList.add(new Double(aveTimeWait));
								measureList.add(new Double(counterWaitTimeInSecs));
								System.out.println(entity+" event_name :"+perf_name+" measureList :"+measureList);
								addNewMeasure(perf_name,measureList);
								
							}
						}
					}
					// Closed here after all EXPLAIN calls are done. The finally block closes it
					// again, and closeConn swallows any error from doing so.
					closeConn(connection);
					System.out.println(entity+" maxWaitingSessionHash :"+maxWaitingSessionHash);
					// Summary row: total kept rows, then -5.0 for both the average and the
					// maximum. With no kept rows, the else branch reports a count of 0 instead.
					ArrayList summaryList = new ArrayList();
					summaryList.add(new Double(countTotalPerfVal));
					summaryList.add(new Double(-5.0));
					summaryList.add(new Double(-5.0));
					addNewMeasure("Summary", summaryList);
				}else{
					ArrayList summaryList = new ArrayList();
					summaryList.add(new Double(0));
					summaryList.add(new Double(-5.0));
					summaryList.add(new Double(-5.0));
					addNewMeasure("Summary", summaryList);
				}
			}
		} catch (Exception e) {
			logToErrorFile(entity, " Exception occuerd while executing computeMeasures() for targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" dbName :"+dbName,e.toString());
			e.printStackTrace();
		}finally {
			try{
				closeRS(set);
				closeST(statement);
				closeConn(connection);
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
		
		
	}
	
	/**
	 * Returns "-" when the statement cannot be created, when EXPLAIN fails or returns no rows, or
	 * on any other exception. Otherwise it returns one HTML table with a header row and one row
	 * per plan line. It runs USE on the given schema and then "EXPLAIN " + query on the caller's
	 * connection, so that connection's default schema stays changed afterwards.
	 */
	public String getExplainPlanDetails(Connection connection, String dbName, String query){
		
		String explainPlanDD = "-";
		Statement stmt = null;
		ResultSet rs = null;
		// Quote the schema name as an identifier
		String useDBQuery = "USE `"+String.valueOf(dbName).replace("`", "``")+"`";
		String explainStmt = "EXPLAIN ";
		
		try{
			try{
				stmt = connection.createStatement();
			}catch(Exception e){
				logToErrorFile("[MySQLSesWaitEvtTest] getExplainPlanDetails()", "Exception while create statement ",e.toString());
				e.printStackTrace();
				return "-";
			}
			
			System.out.println(entity+" useDbQuery :"+useDBQuery);
			System.out.println(entity+" Query with explain cmd :: "+explainStmt+query);
	
			stmt.execute(useDBQuery);
			rs = stmt.executeQuery(explainStmt+query);
			StringBuffer explainddBuf =  new StringBuffer();
			int rowCount = 0;
			boolean isExplainDetailsFound = false;
			explainddBuf.append("<table border='0' cellspacing='0' cellpadding='0' width='100%'>");
			while(rs.next()){
				// Twelve columns are read by position. A result with fewer columns makes
				// getColumnName or getString throw, which lands in the catch and yields "-".
				ResultSetMetaData rsmd = rs.getMetaData();
				String col1 = rsmd.getColumnName(1);
				String col2 = rsmd.getColumnName(2);
				String col3 = rsmd.getColumnName(3);
				String col4 = rsmd.getColumnName(4);
				String col5 = rsmd.getColumnName(5);
				String col6 = rsmd.getColumnName(6);
				String col7 = rsmd.getColumnName(7);
				String col8 = rsmd.getColumnName(8);
				String col9 = rsmd.getColumnName(9);
				String col10 = rsmd.getColumnName(10);
				String col11 = rsmd.getColumnName(11);
				String col12 = rsmd.getColumnName(12);
				
				// Header row only before the first data row
				if(rowCount == 0){
					explainddBuf.append("<tr><td align='center' class='lineright padding4 table_head' style='font-size: 12px !important'>"+col1+"</td><td align='center' class='lineright padding4 table_head' style='font-size: 12px !important'>"+col2+"</td>" +
							"<td align='center' class='lineright padding4 table_head' style='font-size: 12px !important'>"+col3+"</td><td align='center' class='lineright padding4 table_head' style='font-size: 12px !important'>"+col4+"</td>" +
							"<td align='center' class='lineright padding4 table_head' style='font-size: 12px !important'>"+col5+"</td><td class='lineright padding4 table_head' align='center'>"+col6+"</td>" +
							"<td class='lineright padding4 table_head' align='center'>"+col7+"</td><td class='lineright padding4 table_head' align='center'>"+col8+"</td>" +
							"<td class='lineright padding4 table_head' align='center'>"+col9+"</td><td class='lineright padding4 table_head' align='center'>"+col10+"</td>" +
							"<td class='lineright padding4 table_head' align='center'>"+col11+"</td><td class='lineright padding4 table_head' align='center'>"+col12+"</td></tr>");
				}
				rowCount++;
				isExplainDetailsFound = true;
				String id = rs.getString(1);
				String select_type = rs.getString(2);
				String table = rs.getString(3);
				String partitions = rs.getString(4);
				String type = rs.getString(5);
				String possible_keys = rs.getString(6);
				String keyStr = rs.getString(7);
				String key_len = rs.getString(8);
				String ref = rs.getString(9);
				String rows = rs.getString(10);
				String filtered = rs.getString(11);
				String extra = rs.getString(12);
				
				// The same "-" placeholder rule as the event rows, except that "NaN" is kept as
				// is.
				if(id == null || id.trim().equalsIgnoreCase("null") || id.trim().length() == 0){
					id = "-";
				}
				if(select_type == null || select_type.trim().equalsIgnoreCase("null") || select_type.trim().length() == 0){
					select_type = "-";
				}
				if(table == null || table.trim().equalsIgnoreCase("null") || table.trim().length() == 0){
					table = "-";
				}
				if(partitions == null || partitions.trim().equalsIgnoreCase("null") || partitions.trim().length() == 0){
					partitions = "-";
				}
				if(type == null || type.trim().equalsIgnoreCase("null") || type.trim().length() == 0){
					type = "-";
				}
				if(possible_keys == null || possible_keys.trim().equalsIgnoreCase("null") || possible_keys.trim().length() == 0){
					possible_keys = "-";
				}
				if(keyStr == null || keyStr.trim().equalsIgnoreCase("null") || keyStr.trim().length() == 0){
					keyStr = "-";
				}
				if(key_len == null || key_len.trim().equalsIgnoreCase("null") || key_len.trim().length() == 0){
					key_len = "-";
				}
				
				if(ref == null || ref.trim().equalsIgnoreCase("null") || ref.trim().length() == 0){
					ref = "-";
				}
				if(rows == null || rows.trim().equalsIgnoreCase("null") || rows.trim().length() == 0){
					rows = "-";
				}
				if(filtered == null || filtered.trim().equalsIgnoreCase("null") || filtered.trim().length() == 0){
					filtered = "-";
				}
				if(extra == null || extra.trim().equalsIgnoreCase("null") || extra.trim().length() == 0){
					extra = "-";
				}
				
				
				explainddBuf.append("<tr><td align='center' class='padding2 tdborder_ad fontSizethrshold'>"+id+"</td><td align='center' class='padding2 tdborder_ad fontSizethrshold'>"+select_type+"</td><td align='center' class='padding2 tdborder_ad fontSizethrshold'>"+table+"</td>" +
						"<td align='center' class='padding2 tdborder_ad fontSizethrshold'>"+partitions+"</td><td align='center' class='padding2 tdborder_ad fontSizethrshold'>"+type+"</td>" +
								"<td align='center' class='padding2 tdborder_ad fontSizethrshold'>"+possible_keys+"</td><td align='center' class='padding2 tdborder_ad fontSizethrshold'>"+keyStr+"</td>"+
										"<td align='center' class='padding2 tdborder_ad fontSizethrshold'>"+key_len+"</td><td align='center' class='padding2 tdborder_ad fontSizethrshold'>"+ref+"</td>"+
												"<td align='center' class='padding2 tdborder_ad fontSizethrshold'>"+rows+"</td><td align='center' class='padding2 tdborder_ad fontSizethrshold'>"+filtered+"</td>"+
														"<td align='center' class='padding2 tdborder_ad fontSizethrshold'>"+extra+"</td></tr>");
				
			}
			closeST(stmt);
			closeRS(rs);
			// The table markup is always built, but it is returned only if at least one plan row
			// was read.
			explainddBuf.append("</table>");
			if(isExplainDetailsFound){
				explainPlanDD = explainddBuf.toString();
			}
			System.out.println(" getExplainPlanDetails() explainPlanDD :"+explainPlanDD);
			
		}catch(Exception e){
			logToErrorFile("[MySQLSesWaitEvtTest] getExplainPlanDetails()", "Exception while uploading ",e.toString());
			e.printStackTrace();
			return explainPlanDD;
		}finally{
			closeRS(rs);
			closeST(stmt);
		}
			
		return explainPlanDD;
	}
	
	/**
	 * Empties the detail map, so reads after this see nothing until the next computeMeasures run
	 * fills it again.
	 */
	@Override
	public void freeTest() {
		maxWaitingSessionHash = new Hashtable();
	}
	
/**
 * Unboxes the value and maps null to 0.
 */
public double getDoubleVal(Double value){
		
		double doubleVal = 0;
		
		if(value != null){
			doubleVal = value;
		}
		
		return doubleVal;
	}
	
/**
 * Parses "H:M:S" into seconds, for example "01:02:03.5" gives 3723.5. "-" or any token count other
 * than 3 gives 0. The while loop runs once, because one pass uses up all three tokens. A
 * non-numeric part counts as -5.0 through stringToDouble, so "x:00:10" gives -17990. A null
 * argument throws NullPointerException.
 */
public double getTimetoSeconds(String timerStr){
	     
        double time = 0;
        System.out.println(" timeValue :"+timerStr);
        
        if(!timerStr.equalsIgnoreCase("-")){
	        StringTokenizer st = new StringTokenizer(timerStr,":");
	        int count = st.countTokens();
	        System.out.println(" tokenCount :"+count);
	        
	        if(count == 3){
		        while(st.hasMoreElements()){
		            double hours = stringToDouble(st.nextToken());
		            double min = stringToDouble(st.nextToken());
		            double sec = stringToDouble(st.nextToken());
		            time = hours*3600+(min*60)+sec;                    
		        }     
	        }
        }
        return time;
    }
	
	/**
	 * Any parse failure, including a null value, gives -5.0 instead of throwing.
	 */
	public double stringToDouble(String value) {
        double dVal=-5.0;
        try {     
        	dVal = Double.parseDouble(value);
        } catch(Exception e) {
            dVal = -5.0;
        }
        return dVal;
    }
	
	/**
	 * Unboxes the value and maps null to 0.
	 */
	public int getIntegerVal(Integer value){
		
		int intVal = 0;
		
		if(value != null){
			intVal = value;
		}
		
		return intVal;
	}
	
	/**
	 * Closes quietly and swallows exceptions, so cleanup in a finally block never throws. JDBC
	 * treats closing an already closed result set as a no-op, so calling this twice causes no
	 * error.
	 */
	void closeRS(ResultSet rs) {
		try {
			if (rs != null) {
				rs.close();
			}
			rs = null;
		} catch (Exception e) {
			rs = null;
		}
	}

	/**
	 * Same quiet-close rule as closeRS, for statements.
	 */
	void closeST(Statement st) {
		try {
			if (st != null) {
				st.close();
			}
			st = null;
		} catch (Exception e) {
			st = null;
		}
	}

	/**
	 * Same quiet-close rule as closeRS, for connections.
	 */
	void closeConn(Connection conn) {
		try {
			if (conn != null) {
				conn.close();
			}
			conn = null;
		} catch (Exception e) {
			conn = null;
		}
	}
	
	/**
	 * Runs one collection pass from the command line, passing the raw arguments as the test
	 * parameters and a fresh empty Hashtable to computeMeasures.
	 */
	public static void main(String[] strs){
		MySQLSesWaitEvtTest msqlSesWaitEvtDDTest = new MySQLSesWaitEvtTest(strs);
		msqlSesWaitEvtDDTest.computeMeasures(new Hashtable());
	}

}
