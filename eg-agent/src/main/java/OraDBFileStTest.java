/*
 * Reports two numeric measures for every Oracle data file: its status and its access mode, each
 * turned into a small integer code. The constructor reads the test parameters once, turning null,
 * "NULL" or "none" into empty strings and decrypting the two passwords. Each call to
 * computeMeasures rebuilds the SSL settings and runs the version and Data Guard detection until
 * the version is found. It returns early for a mounted standby or a container database, then picks
 * a query and connection type and reads v$datafile. Rows are reported through addNewMeasure keyed
 * by file name, after statusCheck and access_modeCheck map their text by list position.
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

public class OraDBFileStTest extends GenericTest {
	/**
	 * Matches the two values added per row in computeMeasures: status code first, then access mode
	 * code.
	 */
	private static final int dbMeasureCount = 2;
	private String orclSID= "";
	private String user = "";		// username
	private String password = "";	// password
	/**
	 * Static, so every instance shares one separator; the constructor fills it once under a lock
	 * on sync0.
	 */
	private static String fieldSep = new String("");
	private static String sync0 = new String("x");

	private ArrayList measureList;	// Measure List
	private ArrayList statusArrayList; 
	private ArrayList modeArrayList;
	
	private boolean isOracle12c = false;
	private boolean isCDB = false;
	/**
	 * Throttles repeated INFO messages; the version-not-found and CDB-skip messages share this one
	 * counter.
	 */
	private int msgLogCounter = 0;
	
	private boolean isMultitenantDb = false;
	private boolean isDataguardEnabled = false;
	/**
	 * Stays true, so detection reruns every cycle, until the version lookup returns at least three
	 * entries.
	 */
	private boolean isInitCheckNeeded = true;

	public boolean isOracleOnCloud = false;
	
	// For SSL
	private String isSSL= "";
	private String trustStorePath = "";
	private String trustStoreType = "";
	private String trustStorePassword = "";
	private boolean isSSLEnabled = false;
	
	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
	
	/**
	 * Handed to the SSL overloads of ConnectionManager; it keeps whatever was put in it on earlier
	 * cycles.
	 */
	private java.util.Hashtable sslParametersHT = new java.util.Hashtable();
	

	public OraDBFileStTest(String[] arg) {
		super(arg);
		setMeasureCount(dbMeasureCount);
		user = getValueForParam("user");
		password = getValueForParam("password");
		orclSID = getValueForParam("info");
		String cloudHosted = getValueForParam("cloud_hosted");
		// The "info" parameter wins; "oracle_sid" is read only when "info" is absent.
		if(orclSID == null) {
			orclSID = getValueForParam("oracle_sid");
		}
		
		// SSL Parameters
		isSSL = getValueForParam("ssl");
		// Accepts true, yes, T or Y in any letter case; anything else, including a missing value,
		// leaves SSL off.
		if((isSSL != null) && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y"))){
			isSSLEnabled = true;
		}else{
			isSSLEnabled = false;
		}
		
		trustStorePath = getValueForParam("truststore_path");
		if((trustStorePath == null) || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none")) {
			trustStorePath = "";
		}
		trustStoreType = getValueForParam("truststore_type");
		if((trustStoreType == null) || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none")) {
			trustStoreType = "";
		}
		trustStorePassword = getValueForParam("truststore_password");
		if((trustStorePassword == null) || trustStorePassword.equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none")) {
			trustStorePassword = "";
		}else{
			// Only a real value is decrypted, so an empty or sentinel password never reaches
			// EgCrypt.
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);
		}
		// SSL Parameters_end
		
		isNewDynamicInfoTest = true;
		if(orclSID == null || orclSID.equalsIgnoreCase("NULL") || orclSID.equalsIgnoreCase("none")) {
			orclSID = "";
		}
		if(user == null || user.equalsIgnoreCase("NULL") || user.equalsIgnoreCase("none")) {
			user = "";
		}
		if(password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none")) {
			password = "";
		}else{
			password = EgCrypt.decrypt(password);
		}
		
		if(cloudHosted != null && (cloudHosted.trim().equalsIgnoreCase("true") || cloudHosted.trim().equalsIgnoreCase("yes") || cloudHosted.trim().equalsIgnoreCase("y"))) {
			isOracleOnCloud = true;
		}
		
		// For cloud-hosted databases the SID is not passed to setSid, though it is still used for
		// connections and lookup keys.
		if(!isOracleOnCloud) {
			setSid(orclSID);
		}
		
		// initializing field separator
		if ( fieldSep.length() == 0) {
			synchronized( sync0){
				if ( fieldSep.length() == 0){
						EgTesterInfo ti = new EgTesterInfo( "agent");
						fieldSep = ti.getDDSeparator1();
				}
			}
		}	
		
		// List position is the reported code: OFFLINE 0, SYSTEM 1, ONLINE 2, RECOVER 3.
		statusArrayList = new ArrayList();
		statusArrayList.add("OFFLINE"); 
		statusArrayList.add("SYSTEM");
		statusArrayList.add("ONLINE");
		statusArrayList.add("RECOVER");
		
		// List position is the reported code: DISABLED 0, READ ONLY 1, READ WRITE 2.
		modeArrayList = new ArrayList();
		modeArrayList.add("DISABLED");
		modeArrayList.add("READ ONLY");
		modeArrayList.add("READ WRITE");
	}

	
	/**
	 * Prints a timestamped debug line.
	 * @param outString
	 */
	public void printOut(String outString){
		System.out.println(" >> [ "+MY_SDF.format(new Date())+" ]"+"  : [ "+reportingName+" ]"+" : [ "+entity+" ]"+" : [ DEBUG ] : >> " + outString);
	}
	
	/**
	 * This method is called by the framework to compute and collect
	 * the status and access mode values for the Oracle data files.
	 */
	public void computeMeasures(Hashtable measureTable) {
		
		if(isSSLEnabled){
			printOut("SSL enabled");
			// All three truststore values must be non-blank to fill the map. Otherwise only a
			// message is printed, yet the SSL overloads below still get the map, empty on the
			// first cycle.
			if(trustStorePath.trim().length() >0 && trustStoreType.trim().length() >0 && trustStorePassword.trim().length() >0){
				String protocol = "tcps";
				String hostName = this.targetHost;
				String portNumber = this.portNo;
				String serviceName = this.orclSID;
				// For example, host db1, port 2484 and SID ORCL give a tcps descriptor with
				// HOST=db1, PORT=2484 and SERVICE_NAME=ORCL.
				String urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+hostName+")(PORT="+portNumber+"))(CONNECT_DATA=(SERVICE_NAME="+serviceName+")))";
				
				sslParametersHT.put("isSSLEnabled", "True");
				sslParametersHT.put("urlWithSSL", urlWithSSL);
				sslParametersHT.put("trustStorePath", trustStorePath);
				sslParametersHT.put("trustStoreType", trustStoreType);
				sslParametersHT.put("trustStorePassword", trustStorePassword);
				
				// Extra
				sslParametersHT.put("egReportName", reportingName);
				sslParametersHT.put("eGTestName", entity);
				
			}else{
				printOut("Please provide valid key store details");
			}
		}else{
			printOut("SSL is not enabled");
		}
		
		if(isInitCheckNeeded){
			
			if(isSSLEnabled){
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity,this.targetHost, this.portNo,this.orclSID, user, password, debug, reportingName,sslParametersHT);
			}else{
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity,this.targetHost, this.portNo,this.orclSID, user, password, debug, reportingName);
			}
			
			ArrayList versionList = new ArrayList();
			// Looked up by "reportingName:orclSID". Index 0 is the version number, 1 the CDB flag
			// and 2 the multitenant flag; the multitenant flag is read only for version 12 or
			// later.
			versionList = ConnectionManager.getOracleVersionDetail(reportingName+":"+orclSID);
			if(versionList != null && versionList.size() > 2){
				int oracleVersion = (Integer) versionList.get(0);
				String isCDBFlag = (String) versionList.get(1);
				if(isCDBFlag.equalsIgnoreCase("true")){
					isCDB = true;
				}

				if(oracleVersion >= 12){
					isOracle12c = true;
					String multiTenantFlag = (String) versionList.get(2);
					if(multiTenantFlag.equalsIgnoreCase("true")){
						isMultitenantDb = true; 
					}
				}
				// Information found, set the flag to false from initial state
				isInitCheckNeeded = false;

			}else{
				// Logs on the first failure, when the counter is 0, and again when it reaches 6.
				// It then resets to 0 and is incremented to 1, so after the first one a message
				// appears every sixth failing cycle.
				if(msgLogCounter > 5 || msgLogCounter == 0){
					logToErrorFile("INFO ",entity+" Couldn't able to find oracle version, versionList :"+versionList,"targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+orclSID);
					msgLogCounter = 0;
				}
				msgLogCounter++;
			}

		}
			
		// Index 2 of the Data Guard entry is the database role and index 3 the open mode. A
		// non-primary database in MOUNTED mode is skipped, and so is a cycle where no entry is
		// found.
		if(isDataguardEnabled){
			Hashtable dataGuardInfoHt = new Hashtable();
			if(isSSLEnabled){
			    dataGuardInfoHt = ConnectionManager.getDataGuardStatus(entity,this.targetHost, this.portNo,this.orclSID, user, password, debug, reportingName,sslParametersHT);
			}else{
				dataGuardInfoHt = ConnectionManager.getDataGuardStatus(entity,this.targetHost, this.portNo,this.orclSID, user, password, debug, reportingName);
			}
			
			if(dataGuardInfoHt != null && dataGuardInfoHt.size() != 0){
				ArrayList datagudardInfoList = (ArrayList) dataGuardInfoHt.get(reportingName+":"+orclSID);
				if( datagudardInfoList != null && datagudardInfoList.size() > 0){
					String databaseRole = (String) datagudardInfoList.get(2);
					String dbOpenMode = (String) datagudardInfoList.get(3);
					if(!databaseRole.equalsIgnoreCase("PRIMARY") && dbOpenMode.equalsIgnoreCase("MOUNTED")){
						return;
					}
				}else{
					return;
				}
			}else{
				return;
			}
		}

		Connection conn = null; // connection variable
		Statement stmt = null;
		ResultSet rs = null;
		
		String query = "";
		String fileNo = "";
		String fileName = ""; 	// contains dbf name 
		String dbfStatus = "";
		String dbfAccessMode = "";
		String tsName = "";
		
			// Default query for databases that are not multitenant.
			query = "select file#, name,status, enabled as access_mode from v$datafile";
		
		// Multitenant databases: skip the CDB, otherwise query container datafiles
		if(isMultitenantDb){
			
			// Container databases are never queried. The message is logged when the counter is 0
			// and again at 4, which is about every fourth cycle.
			if(isCDB){
				if (msgLogCounter > 3 || msgLogCounter == 0) {
					logToErrorFile("INFO","OraDBfileStTest doesnot run for CDB : ","targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+orclSID);
					msgLogCounter = 0;
				}
				msgLogCounter++;
				return;
			}else{
				// Keeps only data files that belong to a container, with con_id above zero.
				query ="select file#, name,status, enabled as access_mode from v$datafile where con_id > 0";
			}
			
			 // Multitenant databases use the service-name connection; the else branch uses the
			 // plain connection.
			 if (isSSLEnabled) {
				conn = ConnectionManager.getOraServiceConn(entity, this.targetHost, this.portNo, this.orclSID, user,
						password, debug, sslParametersHT);
			} else {
				conn = ConnectionManager.getOraServiceConn(entity, this.targetHost, this.portNo, this.orclSID, user,
						password, debug);
			}
		}else{
			 if (isSSLEnabled) {
				conn = ConnectionManager.getConnection(entity, this.targetHost, this.portNo, this.orclSID, user, password,
						debug, sslParametersHT);
			} else {
				conn = ConnectionManager.getConnection(entity, this.targetHost, this.portNo, this.orclSID, user, password,
						debug);
			}
		}
		
		// With no connection nothing is reported this cycle; only an error line is logged.
		if (conn == null) {
			logToErrorFile("Error  :", entity, "Connection is null"+ "targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+orclSID);
			return;
		}

		try {
			stmt = conn.createStatement();
		} catch (Exception e) {
			logToErrorFile("Error :", "OraDBFileStTest Failed to Create Statement"+ "targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+orclSID, e.toString());
			e.printStackTrace();
			// The connection is closed here because this early return skips the finally block
			// below.
			closeConn(conn);
			return;
		}

		try {
			System.out.println("[OraDBFileStTest ] Used Query is : "+query);
			rs = stmt.executeQuery(query);
			// Values are trimmed and upper-cased, so "online " maps the same as "ONLINE". A null
			// column throws, and the catch below logs it and stops reading the remaining rows.
			while (rs.next()) {
				fileNo = rs.getString(1).trim();
				fileName = rs.getString(2).trim();
				dbfStatus = rs.getString(3).trim().toUpperCase();
				dbfAccessMode = rs.getString(4).trim().toUpperCase();
				
				// A new list per row, because addNewMeasure is handed this list for each file.
				measureList = new ArrayList();
				
				int dbfStatusValue = statusCheck(dbfStatus);
				int dbfAccessModeValue = access_modeCheck(dbfAccessMode);
						
				measureList.add(new Double(dbfStatusValue));
				measureList.add(new Double(dbfAccessModeValue));
				
				System.out.println("[OraDBFileStTest] DBF name  "+fileName+"\t Measures "+measureList);
				// Keyed by full file name, so each data file becomes its own reported row.
				addNewMeasure(fileName,measureList);
				
			}
		} catch (Exception e) {
			logToErrorFile("Error :", " OraDBfileStTest computeMeasures() reportingName :"+reportingName+" Port :"+portNo+" SID :"+orclSID, e.toString());
			e.printStackTrace();
		} finally {
			// Closes in reverse order of creation: result set, then statement, then connection.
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
	} // end of compute measure

	/**
	 * Setting Status of DBFs as given
	 * OFFLINE =0, SYSTEM = 1,  ONLINE = 2, RECOVER = 3
	 * @param dbfStatus
	 * @return
	 */
	private int statusCheck(String dbfStatus){
		// indexOf compares exact strings, so any value not in the list falls to code 4. For
		// example "ONLINE" gives 2 and "SYSOFF" gives 4.
		int statusValue = statusArrayList.indexOf(dbfStatus);
		if(statusValue == -1){
			statusValue = 4;  // it means all other than the listed in arraylist 
		}else if(statusValue > -1 && statusValue <= 3 ){
			statusValue = statusValue;
		}else{
			statusValue = 4;
		}
		System.out.println("[OraDBFileStTest] Oracle DBF Status value is   :"+statusValue);
		return statusValue;
	}// end of status check 
	
	/**
	 * Setting Access mode of DBFs as given
	 * DISABLED = 0, READ ONLY =1, READ WRITE = 2
	 * @param dbfAccessMode
	 * @return
	 */
	private int access_modeCheck(String dbfAccessMode){
		// Same lookup as statusCheck: "READ WRITE" gives 2, and any value not in the list gives 3.
		int access_Value = modeArrayList.indexOf(dbfAccessMode);
		if(access_Value == -1){
			access_Value = 3; //it means all other then he listed in the arraylist
		}else if(access_Value > -1 && access_Value <= 2 ){
			access_Value = access_Value;
		}else {
			access_Value = 3;
		}
		System.out.println("[OraDBFileStTest] oracle DBF Access Mode Value is     :"+access_Value);
		return access_Value;
	} // end of access mode check 	
	// ------------------------
	// Other helper functions
	// ------------------------
	/**
	 * Closes Result Set Object
	 * 
	 * @param rs
	 *            ResultSet Object.
	 */
	private void closeRs(ResultSet rs) {
		if (rs != null) {
			// Close failures are ignored silently here, so cleanup continues to the statement and
			// connection.
			try {
				rs.close();
				rs = null;
			} catch (Exception e) {
			}
		}
	}

	// close statement
	/**
	 * Closes Statement
	 * 
	 * @param stmt
	 *            Statement Object.
	 */
	private void closeStmt(Statement stmt) {
		if (stmt != null) {
			// Exceptions and errors are only printed, so closing the connection afterwards still
			// runs.
			try {
				stmt.close();
				stmt = null;
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	// close Connection
	/**
	 * Closes Connection Object.
	 * 
	 * @param conn
	 *            Connection Object.
	 */
	private void closeConn(Connection conn) {
		if (conn != null) {
			// Exceptions and errors are only printed and never thrown, so computeMeasures ends
			// normally even when closing fails.
			try {
				conn.close();
				conn = null;
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	// --------------------------------
	// add supporting main method here
	// This method is used for server
	// side-testing only
	// ---------------------------------
	public static void main(String args[]) {
		// Builds the test from command-line parameters and runs one collection cycle with an empty
		// measure table.
		String[] arg = args;
		OraDBFileStTest mydbtest = new OraDBFileStTest(arg);
		Hashtable tempHt = new Hashtable();

		mydbtest.computeMeasures(tempHt);
	}
}
