/*
 * Counts Oracle RAC sessions per database user and status from gv$session and keeps per-session
 * detail lines for drill-down. The constructor normalises the connection parameters and picks one
 * of two queries: a per-session query when more than three output fields are configured, or a
 * grouped count query otherwise. computeMeasures opens a connection (plain, or over tcps when SSL
 * is on), may detect the server version and collect blocker pairs, then runs the query. It builds
 * one measure list per user plus a "Summary" total and passes each one to addNewMeasure. The
 * public detail tables and prevInfoList carry state from one run to the next; freeTest empties the
 * detail tables.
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
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

public class OraRacConnTest extends GenericTest {

	private String user = new String("");
	private String passwd = new String("");
	private String oraSid = new String("");
	private String query = new String("");
	private String excludeUser = "none";
	private ArrayList al_excludeUsers = new ArrayList();
	private boolean service = true;
	private String serviceName="";
	/**
	 * Shared by every instance and filled once from the agent's tester info on first construction;
	 * it separates the fields of each detail line.
	 */
	private static String fieldSep = new String("");
	/**
	 * Static monitor that guards the one-time load of fieldSep across instances.
	 */
	private static String syncLock = new String("x");
	/**
	 * "-" means the version has not been read yet. Once a row is read, the string is replaced, so
	 * the version query is not repeated by later runs of the same instance.
	 */
	private String oracleVersion = "-";

	//this hashtable contains details for active and inactive processes
	public Hashtable activeDDHash = new Hashtable();
	/**
	 * Each detail table maps a user name to its list of detail lines for the current status;
	 * entries are overwritten per user on each run but never removed here.
	 */
	public Hashtable inactiveDDHash = new Hashtable();
	public Hashtable killedDDHash = new Hashtable();
	public Hashtable cachedDDHash = new Hashtable();
	public Hashtable snipedDDHash = new Hashtable();
	public Hashtable blockedDDHash = new Hashtable();
	public Hashtable backgroundDDHash = new Hashtable();
	/**
	 * Maps a waiting session id to the id of the session blocking it; it is rebuilt at the start
	 * of every computeMeasures call.
	 */
	public Hashtable blockerTable = null;
	private static final double DEFAULT_MINUS_ONE = -1.0;
	/**
	 * Keys reported by the last run that got a connection; when no connection is obtained, each of
	 * these keys is reported with -1 for every measure.
	 */
	private ArrayList prevInfoList = new ArrayList();
	/**
	 * Major version number parsed from v$instance; 9 switches to the older query and the v$lock
	 * blocker lookup, and 8 is used when the number cannot be parsed.
	 */
	private int oraVersion=0;
	private String isSSL = "";
	private String trustStorePath = "";
	private String trustStoreType = "";
	private String trustStorePassword = "";
	private boolean isSSLEnabled = false;
	
	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
	/**
	 * Connection options handed to ConnectionManager when SSL is on; it is filled in
	 * computeMeasures only when the trust store path, type and password are all non-blank.
	 */
	private Hashtable sslParametersHT = new Hashtable();
	/**
	 * Writes a timestamped debug line tagged with the report name and entity to standard output.
	 */
	public void printOut(String str) {
	    System.out.println(" >> [ "+MY_SDF.format(new Date())+" ]  : [ "+reportingName+" ] : [ "+entity+" ] : [ DEBUG ] : >> "+str);
 	}	
	/**
	 * Reads every parameter through getValueForParam; the values "NULL" and "none" (any case) are
	 * treated as unset and become empty strings.
	 */
	public OraRacConnTest(String args[]) {

		super(args);
		this.setMeasureCount(measureCount);
		user = getValueForParam("username");
		passwd = getValueForParam("password");
		oraSid = getValueForParam("orasid");
		excludeUser = getValueForParam("exclude_user");
		serviceName = getValueForParam("servicename");
		isSSL= getValueForParam("ssl");
		// "true", "yes", "T" and "Y" in any case turn SSL on; any other value, or a missing one,
		// leaves it off.
		if(isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y"))) {
			isSSLEnabled = true;
		}else {
			isSSLEnabled = false;
		}
		
		trustStorePath = getValueForParam("truststore_path");
		if(trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none")) {
			trustStorePath = "";
		}
		trustStoreType= getValueForParam("truststore_type");
		if(trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none")) {
			trustStoreType = "";
		}
		trustStorePassword = getValueForParam("truststore_password");
		if(trustStorePassword != null && !trustStorePassword.equalsIgnoreCase("NULL") && !trustStorePassword.equalsIgnoreCase("none")) {
			// Only a real value is decrypted; unset values become empty, which later blocks the
			// SSL parameters from being filled.
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);
		}else {
			trustStorePassword = "";
		}
		if (user == null || user.equalsIgnoreCase("NULL") || user.equalsIgnoreCase("none"))
			user = "";
		if (passwd != null && !passwd.equalsIgnoreCase("NULL") && !passwd.equalsIgnoreCase("none"))
			passwd = EgCrypt.decrypt(passwd);
		else
			passwd = "";
		if (oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none"))
			oraSid = "";
		if (excludeUser == null || excludeUser.equalsIgnoreCase("NULL") || excludeUser.equalsIgnoreCase("none")) {
			excludeUser = "";
		}
		// With no usable service name the connection uses the SID instead.
		if (serviceName == null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") || serviceName.length()==0){
			service = false;
		}
		StringBuffer strBuf = new StringBuffer();
		
		// The detailed query returns 14 columns: status, type, sid, serial#, username, osuser,
		// machine, terminal, program, module, last_call_et, blocking_session, sql_fulltext, and
		// the instance label. The outer join keeps sessions that have no matching SQL row.
		if(this.numOutputFields>3) {
			strBuf.append("select se.status, se.type, se.sid, se.serial#, se.username, se.osuser,");
            strBuf.append("se.machine, se.terminal, se.program, se.module, se.last_call_et,");
            strBuf.append("se.blocking_session, sq.sql_fulltext ,'DB0'||se.inst_id from gv$session se left outer join gv$sql sq on se.inst_id=sq.inst_id and se.sql_id = sq.sql_id ");
			strBuf.append("and se.sql_child_number = sq.child_number order by 1,2");
		}else {
			// Grouped query: one row per instance, user, status, program and machine, with the
			// number of sessions in that group. inst_id 2 becomes the label "DB02".
			strBuf.append(" select 'DB0'||inst_id inst_id,username, count(username) tot_login, status, program, machine ");
			strBuf.append("  from gv$session group by inst_id,username, status, program, machine ");
		}
		query = strBuf.toString();		
		// Double-checked load: the outer check avoids taking the lock once the separator is known,
		// and the inner check stops a second thread from loading it again.
		if (fieldSep.length() == 0) {
			synchronized (syncLock) {
				if (fieldSep.length() == 0) {
					EgTesterInfo eti = new EgTesterInfo("agent");
					fieldSep = eti.getDDSeparator1();
				}
			}
		}
		needAgentlessDD = true;
	}

	/**
	 * Runs one collection cycle: connect, optionally read version and blockers, run the main
	 * query, group the rows by user, then report. All eight counters are doubles because they go
	 * straight into Double measure values.
	 */
	public void computeMeasures(Hashtable measureTable) {
		double activeCount = 0;
		double inactiveCount = 0;
		double killedCount = 0;
		double cachedCount = 0;
		double snipedCount = 0;
		double blockedCount = 0;
		double totalCount = 0;
		double backgroundCount=0;

		Connection con = null;

		String measureKey = "";
		ArrayList measureList = new ArrayList();
		Hashtable measureHash = new Hashtable();
		Statement stmt = null;
		ResultSet rs = null;
		
		blockerTable = new Hashtable();
		String buffer = "";
		if(isSSLEnabled) {
			printOut("SSL enabled");
			
			// The tcps descriptor is only built when all three trust store values are present;
			// otherwise just a message is printed.
			if(trustStorePath.trim().length()>0 && trustStoreType.trim().length()>0 && trustStorePassword.trim().length()>0) {
				String protocol="tcps";
				String hostAddress=this.targetHost;
				String portNumber=this.portNo;
				String oracleServiceName="";
				String oracleSidName = "";
				if(service){
					oracleServiceName = this.serviceName;
					// For example, host db1, port 2484 and service ORCL give
					// jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=tcps)(HOST=db1)(PORT=2484))(CONNECT_DATA=(SERVICE_NAME=ORCL))).
					hostAddress="jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")"+"(HOST="+hostAddress+")"+"(PORT="+portNumber+"))(CONNECT_DATA=(SERVICE_NAME="+oracleServiceName+")))";	
				}else{
					oracleSidName = this.oraSid;
					hostAddress="jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")"+"(HOST="+hostAddress+")"+"(PORT="+portNumber+"))(CONNECT_DATA=(SID="+oracleSidName+")))";	
				}
				sslParametersHT.put("isSSLEnabled", "True"); 
				sslParametersHT.put("urlWithSSL", hostAddress);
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
		// The exclusion list is parsed again on every run from the normalised parameter.
		if (excludeUser != null)
			this.setExcludeUser(excludeUser);
		try {
			printOut("Before getting connection targetHost:" + this.targetHost +" CurrentTime:"+( new Date() ) );
			// With SSL on, the overload that takes sslParametersHT is used, and the table is
			// passed as it stands.
			if(isSSLEnabled) {
				con = ConnectionManager.getOraClstrConn(entity, this.targetHost, this.portNo, this.oraSid, service, this.serviceName, user, passwd, debug,sslParametersHT);
			}else {
				con = ConnectionManager.getOraClstrConn(entity, this.targetHost, this.portNo, this.oraSid, service, this.serviceName, user, passwd, debug);
			}
		} catch (Exception e) {
				e.printStackTrace();
				return ;
		}
		// No connection: every key from the previous successful run is reported as -1 for each of
		// the measureCount measures, and prevInfoList is kept so that the next failure does the
		// same.
		if (con == null) {
			printOut("connection is null targetHost:" + this.targetHost +" CurrentTime:"+( new Date() ));
			logToErrorFile("[OraRacDBTmeSpntTest] compute Measure()","database conn is null ","TargetHost"+this.targetHost);
			for (int i = 0; i < prevInfoList.size(); i++) {
				measureList = new ArrayList();
				measureKey = (String) prevInfoList.get(i);
				for (int j = 0; j < measureCount; j++)
					measureList.add(new Double(DEFAULT_MINUS_ONE));
				printOut("Adding MeasureList :"+measureList);
				addNewMeasure(measureKey, measureList);
			}
			return;
		}
		printOut("Connection established targetHost:" + this.targetHost +" CurrentTime:"+( new Date() ));	
		// From here prevInfoList is rebuilt from the keys that this run reports.
		prevInfoList = new ArrayList();

		stmt = null;
		printOut("Statement is created targetHost:" + this.targetHost +" CurrentTime:"+( new Date() ));	
		printOut("Before executing query targetHost:" + this.targetHost +" CurrentTime:"+( new Date() ));
		rs = null;
		printOut("After executing query targetHost:" + this.targetHost +" CurrentTime:"+( new Date() ));
		// Version detection and the blocker lookup are only needed by the detailed query.
		if(this.numOutputFields >3 ) {
			if(oracleVersion.equals("-") ){
				try{
					String versionQuery = "select version from v$instance";
					try{
					stmt = con.createStatement();
					}catch(Exception e){
						e.printStackTrace();
						logToErrorFile("Error :", entity
								+ " Failed to Create Statement targetHost:" + this.targetHost
								+ " reportingName :" + reportingName
								+ " Port :" + this.portNo + " SID :"+ this.oraSid
								+ " serviceName:" + this.serviceName, e.toString());
						this.closeConn(con);
						return;
					}
					rs = stmt.executeQuery(versionQuery);
					if (rs.next()) { 
						oracleVersion = rs.getString(1);
						// Only the part before the first dot is kept; for example "19.0.0.0.0"
						// gives 19. A value without a dot is stored as is and leaves oraVersion
						// unchanged.
						if(oracleVersion != null && oracleVersion.trim().length()>0 && oracleVersion.indexOf(".")> -1) {
							oracleVersion = oracleVersion.substring(0,oracleVersion.indexOf("."));
							try{
								oraVersion = Integer.parseInt(oracleVersion);
							}catch(Exception e){
								oraVersion = 8;
							}
						}
						// Version 9 uses a 13-column query with no blocking_session column. It
						// joins on the current SQL address and hash, or on the previous ones when
						// the current ones are empty.
						if(oraVersion == 9) {
							query = "select se.status, se.type , se.sid, se.serial#, se.username, se.osuser, se.machine, se.terminal, se.program, se.module, se.last_call_et, sq.sql_text,'DB0'||se.inst_id from gv$session se left outer join gv$sql sq on decode(se.sql_address,'00',se.prev_sql_addr,se.sql_address)=sq.address and decode(se.sql_hash_value,0, se.prev_hash_value, se.sql_hash_value)=sq.hash_value order by se.status, se.sid";
						}
					}
					printOut(" oracleVersion :"+oracleVersion);
				}catch(Exception e){
					printOut("Cann't find Oracle version in OraRacConnTest .....");
					e.printStackTrace();
					this.closeConn(con);
					return;
				}
				finally {
					try {
						if (rs != null) rs.close();
						if (stmt !=null) stmt.close();
						rs = null;stmt = null;
					}catch(Exception ex) { }
				}
				
			}
			
			// This runs on every call once the version is known to be 9, because blocking
			// information then comes only from v$lock.
			if(oraVersion == 9) {
				try{
					// Pairs a session that is requesting a lock (lock2) with the session that
					// holds a blocking lock on the same id1/id2 resource (lock1).
					String blockersQuery="SELECT /*+ORDERED */lock2.sid, lock1.sid AS blockers FROM v$lock lock1 "+
							"INNER JOIN v$lock lock2 ON lock1.id1 = lock2.id1  AND\tlock1.id2 = lock2.id2  "+
							"WHERE lock1.block = 1 and lock2.request > 0";
					
					try{
					stmt = con.createStatement();
					}catch(Exception e){
						e.printStackTrace();
						logToErrorFile("Error :", entity
								+ " Failed to Create Statement targetHost:" + this.targetHost
								+ " reportingName :" + reportingName
								+ " Port :" + this.portNo + " SID :"+ this.oraSid
								+ " serviceName:" + this.serviceName, e.toString());
						this.closeConn(con);
						return;
					}
					rs = stmt.executeQuery(blockersQuery);
					while (rs.next()) { 
						String blocked	= rs.getString(1);
						String blocker = rs.getString(2);
						// Keyed by the waiting session; if a session waits on several blockers,
						// the last row read wins.
						blockerTable.put(blocked,blocker);
					}
				}catch(Exception e){
					printOut("OraRacConnsTest:Exception while getting blocked / blocking session");
				}
				finally {
					try {
						if (rs != null) rs.close();
						if (stmt !=null) stmt.close();
						rs = null;stmt = null;
					}catch(Exception ex) { }
				}
			}
			
		}
		// The main query always runs on a fresh statement, because any earlier statement was
		// closed in the finally blocks above.
		try {
			stmt = con.createStatement();
		} catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("Error :", entity
					+ " Failed to Create Statement targetHost:" + this.targetHost
					+ " reportingName :" + reportingName
					+ " Port :" + this.portNo + " SID :"+ this.oraSid
					+ " serviceName:" + this.serviceName, e.toString());
			this.closeConn(con);
			return;
		}
		try {
			rs = stmt.executeQuery(query);
		
			// Detailed parsing is chosen by measureCount, while the query was chosen by
			// numOutputFields, so the two settings are expected to agree.
			if(this.measureCount >3) {
				// The column count tells the two detailed layouts apart: 14 for the default query
				// and 13 for the version 9 query.
				int numColumns =  rs.getMetaData().getColumnCount();
				Hashtable processByUserHash = new Hashtable();
				Hashtable processBlockedByUserHash = new Hashtable();
				Set sidSet = new TreeSet();
				while (rs.next()) {
					buffer = "";
					boolean isBlocked = false;
					String instanceStatus = rs.getString(1);
					String type		= rs.getString(2);
					String session_id	= rs.getString(3);
					String serial	= rs.getString(4);
					String username	= rs.getString(5);
					String osUserName = "";
					String sqlText	= "";
					// Despite its name, sqlText receives the last column in both layouts, which is
					// the "DB0" instance label, so the label becomes the second field of every
					// detail line.
					if(numColumns > 13){
						sqlText	= rs.getString(14);
					}else{
						sqlText	= rs.getString(13);
					}
					boolean bgType = false;
					// Background sessions are grouped under the pseudo user "_BACKGROUND", and
					// their first field is the type rather than the status, so they are sorted
					// into the background list later. Foreground rows without a user name are
					// dropped.
					if(type != null && type.equalsIgnoreCase("BACKGROUND")) {
						username="_BACKGROUND";
						bgType = true;
					}else{					
						if(username == null || username.equalsIgnoreCase("null") || username.length() == 0 ) {
							continue;
						}
					}
					// The lower-cased name is matched against the lower-cased exclusion list, so
					// "_background" can also be excluded.
					if(al_excludeUsers.contains(username.toLowerCase()))
						continue;
					// Sessions are deduplicated by sid and instance across the whole result, so a
					// second row for the same session is dropped when the SQL join yields more
					// than one match.
					String sidKey = session_id + fieldSep + rs.getString(numColumns);
					if(sidSet.contains(sidKey)) 
						continue;
					else 
						sidSet.add(sidKey);

					if(serial == null || serial.equalsIgnoreCase("null") || serial.length() == 0) {
						serial = "-";
					}
					if(bgType){
						buffer += type + fieldSep;
					}else{					
						buffer += instanceStatus + fieldSep;
					}
					// The resulting line is: status or type, instance label, sid, serial#, then
					// the loop fields, all joined by fieldSep.
					buffer += sqlText + fieldSep + checkSize(session_id,32) + fieldSep + checkSize(serial,32) + fieldSep ;
					if(numColumns > 13) {
						// Columns 6 to 13 of the 14-column layout. Column 12 (blocking_session)
						// marks the row as blocked, and no separator follows the last column, the
						// SQL text.
						for(int i = 6; i <= numColumns -1 ; i++){
							String tmpTxt = rs.getString(i);
							if(tmpTxt == null)
								tmpTxt="-";
							else if(tmpTxt.trim().length()==0 || tmpTxt.equalsIgnoreCase("null") || tmpTxt.equalsIgnoreCase("unknown"))
								tmpTxt="-";
							
							if(i == numColumns -2 && !tmpTxt.equals("-")){
								blockerTable.put(session_id,tmpTxt);
								isBlocked = true;
							}
							if(!tmpTxt.equals("-")){
								// Columns 6 to 10 are capped at 128 characters, last_call_et and
								// blocking_session at 32, and the SQL text at 2048.
								if(i == 6 || i == 7 || i == 8 || i == 9 || i == 10 ){
									tmpTxt = checkSize(tmpTxt,128) ;
								}else if(i == 11 || i == 12  ){
									tmpTxt = checkSize(tmpTxt,32) ;
								} else if(i == 13){
									tmpTxt = checkSize(tmpTxt,2048) ;
								}
							}
							buffer +=	tmpTxt;
							if(i != numColumns -1){
								buffer += fieldSep;
							}
						}
					}else if(numColumns > 12) {
						for(int i = 6; i <= numColumns -2 ; i++){
							String tmpTxt = rs.getString(i);
							if(tmpTxt == null)
								tmpTxt="-";
							else if(tmpTxt.trim().length()==0 || tmpTxt.equalsIgnoreCase("null") || tmpTxt.equalsIgnoreCase("unknown"))
								tmpTxt="-";
							if(!tmpTxt.equals("-")){
								if(i == 6 || i == 7 || i == 8 || i == 9 || i == 10 ){
									tmpTxt = checkSize(tmpTxt,128) ;
								}else if(i == 11  ){
									tmpTxt = checkSize(tmpTxt,32) ;
								} 
							}
							buffer +=	tmpTxt + fieldSep;
						}
						String blockComment = "-";
						if(blockerTable.containsKey(session_id)) {
							blockComment = (String)blockerTable.get(session_id);
							isBlocked = true;
						}
						buffer +=	checkSize(blockComment,32) + fieldSep;
						String tmpTxt = rs.getString(numColumns -1);
						if(tmpTxt == null)
							tmpTxt="-";
						buffer += checkSize(tmpTxt,2048) ;
					}
					if(processByUserHash.containsKey(username)){
						ArrayList tmpList = (ArrayList)processByUserHash.get(username);
						tmpList.add(buffer.toString());
						processByUserHash.put(username,tmpList);
					}else{
						ArrayList tmpList = new ArrayList();
						tmpList.add(buffer.toString());
						processByUserHash.put(username,tmpList);
					}
					// A blocked session is kept in both tables, so it is counted once under its
					// status and once as blocked.
					if(isBlocked){
						if(processBlockedByUserHash.containsKey(username)){
							ArrayList tmpList = (ArrayList)processBlockedByUserHash.get(username);
							tmpList.add(buffer.toString());
							processBlockedByUserHash.put(username,tmpList);
						}else{
							ArrayList tmpList = new ArrayList();
							tmpList.add(buffer.toString());
							processBlockedByUserHash.put(username,tmpList);
						}
					}
				}
				for(Iterator iter=processByUserHash.keySet().iterator();iter.hasNext();){
					String userName = (String)  iter.next();
					ArrayList processInfo = (ArrayList)  processByUserHash.get(userName);
					if(processInfo == null || processInfo.size() == 0)
						continue;
					ArrayList activeDetailsList = new ArrayList();
					ArrayList inactiveDetailsList = new ArrayList();
					ArrayList killedDetailsList = new ArrayList();
					ArrayList cachedDetailsList = new ArrayList();
					ArrayList snipedDetailsList = new ArrayList();
					ArrayList blockedDetailsList = new ArrayList();
					ArrayList backgroundDetailsList = new ArrayList();
					for(int j=0;j<processInfo.size();j++){
						String detailsInfo = (String)processInfo.get(j);
						// The first field (the status, or BACKGROUND) decides the list and is then
						// removed from the stored detail line.
						String statusInfo = detailsInfo.substring(0,detailsInfo.indexOf(fieldSep));
						String dataInfo = detailsInfo.substring(detailsInfo.indexOf(fieldSep)+fieldSep.length());
						if(statusInfo.equalsIgnoreCase("BACKGROUND")){
							backgroundDetailsList.add(dataInfo);
							continue;
						}
						// Statuses other than the five named here are not added to any list, so
						// they do not appear in the counts.
						if(statusInfo.equalsIgnoreCase("ACTIVE")){
							activeDetailsList.add(dataInfo);
						}else if(statusInfo.equalsIgnoreCase("INACTIVE")){
							inactiveDetailsList.add(dataInfo);
						}else if(statusInfo.equalsIgnoreCase("KILLED")){
							killedDetailsList.add(dataInfo);
						}else if(statusInfo.equalsIgnoreCase("CACHED")){
							cachedDetailsList.add(dataInfo);
						}else if(statusInfo.equalsIgnoreCase("SNIPED")){
							snipedDetailsList.add(dataInfo);
						}
					}
					if(processBlockedByUserHash.containsKey(userName)) {
						ArrayList processBlockedInfo = (ArrayList)  processBlockedByUserHash.get(userName);
						if(processBlockedInfo != null && processBlockedInfo.size() >0){
							for(int i=0;i< processBlockedInfo.size();i++) {
								String detailsInfo = (String)processBlockedInfo.get(i);
								// Blocked lines lose their status field the same way, so they
								// match the lines in the status lists.
								blockedDetailsList.add(detailsInfo.substring(detailsInfo.indexOf(fieldSep)+fieldSep.length()));
							}
						}
					}
					this.activeDDHash.put(userName,activeDetailsList);
					this.inactiveDDHash.put(userName,inactiveDetailsList);
					this.killedDDHash.put(userName,killedDetailsList);
					this.cachedDDHash.put(userName,cachedDetailsList);
					this.snipedDDHash.put(userName,snipedDetailsList);
					this.blockedDDHash.put(userName,blockedDetailsList);
					this.backgroundDDHash.put(userName,backgroundDetailsList);

					int numActive = activeDetailsList.size();
					int numInActive = inactiveDetailsList.size();
					int numKilled = killedDetailsList.size();
					int numCached = cachedDetailsList.size();
					int numSniped = snipedDetailsList.size();
					int numBlocked = blockedDetailsList.size();
					int numBackground = backgroundDetailsList.size();
					// The blocked count is left out of the total because blocked sessions are
					// already counted under their status.
					int totalCountVal = numActive + numInActive + numKilled + numCached + numSniped + numBackground;
					activeCount += numActive;
					inactiveCount += numInActive;
					killedCount += numKilled;
					cachedCount += numCached;
					snipedCount += numSniped;
					blockedCount += numBlocked;
					backgroundCount += numBackground;	
					totalCount += totalCountVal;
					// The order of the measures is total, active, inactive, killed, cached,
					// sniped, blocked, background, and Summary uses the same order.
					measureList = new ArrayList();
					measureList.add(new Double(totalCountVal));
					measureList.add(new Double(numActive));
					measureList.add(new Double(numInActive));
					measureList.add(new Double(numKilled));
					measureList.add(new Double(numCached));
					measureList.add(new Double(numSniped));
					measureList.add(new Double(numBlocked));
					measureList.add(new Double(numBackground));
					measureHash.put(userName, measureList);
				}
				measureList = new ArrayList();
				measureList.add(new Double(totalCount));
				measureList.add(new Double(activeCount));
				measureList.add(new Double(inactiveCount));
				measureList.add(new Double(killedCount));
				measureList.add(new Double(cachedCount));
				measureList.add(new Double(snipedCount));
				measureList.add(new Double(blockedCount));
				measureList.add(new Double(backgroundCount));
				measureHash.put("Summary", measureList);
				
			}else{
			
				// The grouped query can return several rows for one user (different instance,
				// status, program or machine). measureHash holds the running total per user, and
				// tot, act and inact hold the running totals across all users.
				int tot = 0;
				int act = 0;
				int inact = 0; 
				while (rs.next()) {
					String instanceName1 = rs.getString("inst_id");
					String userName = rs.getString("username");
					// A tot_login value that is not a number throws here, which sends the run to
					// the catch below.
					int totalCount1 = Integer.parseInt(rs.getString("tot_login"));
					String status = rs.getString("status");
					String program = rs.getString("program");
					String machine = rs.getString("machine");
					
					int activeCount1 = 0;
					int inactiveCount1 = 0; 
					if(instanceName1 != null && instanceName1.length() > 0)
						instanceName1 = instanceName1.trim();
					if(userName != null && userName.length() > 0)
						userName = userName.trim();
					if(status != null && status.length() > 0)
						status = status.trim();
					if(program != null && program.length() > 0)
						program = program.trim();
					if(machine != null && machine.length() > 0)
						machine = machine.trim();

					if(userName == null || userName.equalsIgnoreCase("null") || userName.length() == 0) {

						continue;
					}
					if(al_excludeUsers.contains(userName.toLowerCase()))
						continue;

					if(instanceName1 == null || instanceName1.equalsIgnoreCase("null") || instanceName1.length() == 0) {
						instanceName1 = "-";
					}
					if(status == null || status.equalsIgnoreCase("null") || status.length() == 0) {
						status = "-";
					}
					if(program == null || program.equalsIgnoreCase("null") || program.length() == 0) {
						program = "-";
					}
					if(machine == null || machine.equalsIgnoreCase("null") || machine.length() == 0) {
						machine = "-";
					}

					// Detail line: instance label, user, session count, status, program and
					// machine, joined by fieldSep.
					String trcInfo = instanceName1+ fieldSep + userName + fieldSep + totalCount1 + fieldSep + status + fieldSep
					+ program + fieldSep + machine;
					ArrayList prevList = new ArrayList();
					prevList.add(trcInfo);

					// For example, user SCOTT with an ACTIVE row of 3 gives [3,3,0] and tot=3. A
					// following INACTIVE row of 2 reads oldAct=3 and oldInact=0 and stores
					// [5,3,2]. The totals become tot=3-3+5=5, act=3, inact=2.
					if (measureHash != null && measureHash.containsKey(userName)) {
						ArrayList prevMeasureList = (ArrayList) measureHash.get(userName);
						int oldAct = 0, oldInact = 0;

						if ( prevMeasureList != null && prevMeasureList.size() > 0) {
							oldAct = ((Double) prevMeasureList.get(1)).intValue();
							oldInact = ((Double) prevMeasureList.get(2)).intValue();
						}
						if (status.equalsIgnoreCase("ACTIVE")) {
							activeCount1 = oldAct + totalCount1;
							inactiveCount1 = oldInact;
							ArrayList details = (ArrayList) activeDDHash.get(userName);
							if ( details == null) {
								details = new ArrayList();
								details.add(trcInfo);
							} else {
								details.add(trcInfo);
							}
							activeDDHash.put(userName, details);

						} else if (status.equalsIgnoreCase("INACTIVE")) {
							inactiveCount1 = oldInact + totalCount1;
							activeCount1 = oldAct;
							ArrayList details = (ArrayList) inactiveDDHash.get(userName);
							if ( details == null) {
								details = new ArrayList();
								details.add(trcInfo);
							} else {
								details.add(trcInfo);
							}
							inactiveDDHash.put(userName, details);

						}
					} else {
						if (status.equalsIgnoreCase("ACTIVE")) {
							activeCount1 = totalCount1;
							// A user's first row this run replaces any detail list left from an
							// earlier run.
							activeDDHash.put(userName, prevList);
						} else if (status.equalsIgnoreCase("INACTIVE")) {
							inactiveCount1 = totalCount1;
							inactiveDDHash.put(userName, prevList);
						}
					}
						
	
					totalCount1 = activeCount1 + inactiveCount1;
					
					// The user's old entry is subtracted before the new one is added, so each user
					// contributes only its latest running sum to the totals.
					ArrayList oldSumList = (ArrayList) measureHash.get(userName);
					if (oldSumList != null && oldSumList.size() > 2) {
						tot = tot - ((Double) oldSumList.get(0)).intValue();
						act = act - ((Double) oldSumList.get(1)).intValue();
						inact = inact - ((Double) oldSumList.get(2)).intValue();
					}
					tot = tot + totalCount1;
					act = act + activeCount1;
					inact = inact + inactiveCount1;
					measureList = new ArrayList();
					measureList.add(new Double(totalCount1));
					measureList.add(new Double(activeCount1));
					measureList.add(new Double(inactiveCount1));
					measureHash.put(userName, measureList);
				}
				measureList = new ArrayList();
				measureList.add(new Double(tot));
				measureList.add(new Double(act));
				measureList.add(new Double(inact));
				
				measureHash.put("Summary",measureList);
			
			}	
			printOut("measureHash :"+measureHash);
			closeRs(rs);
			closeStmt(stmt);
			closeConn(con);
		} catch (Exception e) {
	
			// A query or parsing failure is logged. The closing steps in finally still run, and
			// whatever reached measureHash is reported below.
			logToErrorFile("Error :", " OraRacConnTest execute query : ",e.toString());
			e.printStackTrace();
			printOut("Exception OraRacConnTest execute query:" + e.toString());
			
			for (int i = 0; i < prevInfoList.size(); i++) {
				measureList = new ArrayList();
				measureKey = (String) prevInfoList.get(i);
				for (int j = 0; j < measureCount; j++)
					measureList.add(new Double(DEFAULT_MINUS_ONE));
				printOut("Adding MeasureList :"+measureList);
				addNewMeasure(measureKey, measureList);
			}
		}finally{
			if(rs != null)
				closeRs(rs);
			if(stmt != null)
				closeStmt(stmt);
			if(con != null)
				closeConn(con);
		}		
		
		// Every key (user names plus "Summary") with a non-empty list is reported and recorded as
		// a key of this run.
		for (Enumeration e = measureHash.keys(); e.hasMoreElements();) {
			String instInfo = (String) e.nextElement();
			measureList = (ArrayList) measureHash.get(instInfo);
			if(measureList == null)
				continue;
			if (measureList != null && measureList.size() > 0) {
				addNewMeasure(instInfo, measureList);
			}
			prevInfoList.add(instInfo);	
		}
	}
	/**
	 * Truncates text longer than size to size-4 characters plus "..", so a 40-character value with
	 * size 32 becomes 30 characters. Null or empty values become "-". Every caller passes a size
	 * of 32 or more.
	 */
	private String checkSize(String str ,int size){
		if(str != null && str.length()>0){
			if(str.length()>size)
				str = str.substring(0,size-4)+"..";
		}else
			str = "-" ;
		return str;
	}

	/**
	 * Replaces every detail table and the blocker table with an empty one. computeMeasures only
	 * overwrites entries per user, so users missing from later runs keep their entries until this
	 * is called.
	 */
	public void freeTest() {
		activeDDHash = new Hashtable();
		inactiveDDHash = new Hashtable();
		killedDDHash = new Hashtable();
		cachedDDHash = new Hashtable();
		snipedDDHash = new Hashtable();
		blockedDDHash = new Hashtable();
		backgroundDDHash = new Hashtable();
		blockerTable = new Hashtable();
	}

	/**
	 * Splits the list on commas, colons and semicolons and stores each name in lower case; for
	 * example "SYS,dbsnmp;Scott" gives sys, dbsnmp, scott. An empty string gives an empty list.
	 */
	private void setExcludeUser(String excludeUser) {
		if (excludeUser != null && !excludeUser.equalsIgnoreCase("none")) {
			al_excludeUsers = new ArrayList();
			StringTokenizer st = new StringTokenizer(excludeUser, ",:;");
			while (st.hasMoreTokens())
				al_excludeUsers.add(st.nextToken().toLowerCase());
		}
	}
	/**
	 * Closing errors are ignored; setting the parameter to null only clears the local copy.
	 */
	private void closeRs(ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
				rs = null;
			} catch (Exception e) {
			}
		}
	}
	/**
	 * Closing errors are printed but not passed on, so the connection can still be closed
	 * afterwards.
	 */
	private void closeStmt(Statement stmt) {
		if (stmt != null) {
			try {
				stmt.close();
				stmt = null;
			} catch (Exception sq) {
				sq.printStackTrace();
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}
	}
	/**
	 * Closes the connection and prints any failure instead of throwing it, so the close steps in
	 * the finally block can run even after an earlier close.
	 */
	private void closeConn(Connection con) {
		if (con != null) {
			try {
				con.close();
				con = null;
			} catch (Exception sq) {
				sq.printStackTrace();
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}
	}
	/**
	 * Builds the test from command-line parameters and runs one collection cycle; the table passed
	 * in is not used by computeMeasures.
	 */
	public static void main(String args[]) {
		OraRacConnTest test = new OraRacConnTest(args);
		Hashtable info = new Hashtable();
		test.computeMeasures(info);
	}
}
