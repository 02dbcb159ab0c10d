/*
 * Counts Oracle data files whose headers need recovery or show an error, and gathers one detail
 * line per such file. The constructor reads and normalises connection and truststore parameters,
 * and each computeMeasures call then checks the version and Data Guard role, opens a JDBC
 * connection and runs two queries against V$DATAFILE_HEADER. The first query's count goes to
 * addNewMeasure, and the second fills ddMeasures with per-file rows. Flags learned on the first
 * successful version lookup are kept in fields and reused on later calls.
 */
import com.eg.EgCrypt;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class OraDatFileErTest extends GenericTest{

	public String username="";
	public String password="";
	public String oraSid="";
	private static String fieldSep = new String("");
	/**
	 * Detail rows from the latest run, one joined string per problem data file; it is replaced
	 * with a new list on each run before the detail query.
	 */
	public ArrayList ddMeasures = new ArrayList();
	private boolean isOracle12c=false;
	private boolean isCDB=false;
	/**
	 * Shared by both throttled log sites in computeMeasures, so logging at one site also resets
	 * the count seen by the other.
	 */
	private int msgLogCounter=0;
	private boolean isMultitenantDb=false;
	private boolean isDataguardEnabled=false;
	/**
	 * Stays true until a version lookup returns at least three entries, so a failed lookup is
	 * retried on every call.
	 */
	private boolean isInitCheckNeeded=true;
	private String isSSL="";
	private String trustStorePath="";
	private String trustStoreType="";
	private String trustStorePassword = "";
	private boolean isSSLEnabled = false;
	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
	private Hashtable<String, String> sslParametersHT = new Hashtable<String, String>();

	/**
	 * Any parameter that is absent or equal to "NULL" or "none" (any case) becomes an empty
	 * string; "user" is used only when "username" is absent. Both passwords go through
	 * EgCrypt.decrypt only when a real value is given.
	 */
	public OraDatFileErTest(String[] argv){
		super(argv);
		setMeasureCount(1);
		username =getValueForParam("username");
		if(username==null) username=getValueForParam("user");
		password =getValueForParam("password");
		oraSid =getValueForParam("info");
		isNewDynamicInfoTest=true;
		isSSL=getValueForParam("ssl");
		// SSL is on only for true, yes, T or Y, in any case; any other value or a missing one
		// leaves it off.
		if(isSSL!=null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y"))){
			isSSLEnabled=true;
		}else{
			isSSLEnabled=false;
		}
		trustStorePath = getValueForParam("truststore_path");
		if(trustStorePath==null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none")){
			trustStorePath="";
		}
		trustStoreType = getValueForParam("truststore_type");
		if(trustStoreType==null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none")){
			trustStoreType="";
		}
		trustStorePassword = getValueForParam("truststore_password");
		if(trustStorePassword==null || trustStorePassword.equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none")){
			trustStorePassword = "";
		}else {
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);
		}
		if(username==null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none")){
			username="";
		}
		if((password!=null) && (!password.equalsIgnoreCase("NULL")) && (!password.equalsIgnoreCase("none"))){
			password = EgCrypt.decrypt(password);
		}
		else {
			password = "";
		}
		if(oraSid==null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")){
			oraSid="";
		}
		setSid(oraSid);
	}

	public void printOut(String args) {
			System.out.println(" >> [ " + MY_SDF.format(new Date())  + " ]  : [ " + reportingName + " ] : [ " + entity + " ] : [ DEBUG ] : >> "+args);
	}

	/**
	 * A standby database that is only mounted, a container database in a multitenant setup, a null
	 * connection, or a failed statement ends the call before any measure is added.
	 */
	public void computeMeasures(Hashtable measureTable){

		// Checking If SSL enabled or not
		if(isSSLEnabled){
			printOut("SSL enabled");
			// The map is filled only when all three truststore values are non-blank; otherwise
			// this call adds no entries, yet the SSL variants below still receive the map.
			if(trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0){
				String protocol = "tcps";
				// Builds a tcps descriptor that uses the SID value as SERVICE_NAME.
				String urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" + protocol + ")(HOST=" + targetHost + ")(PORT=" + portNo + "))(CONNECT_DATA=(SERVICE_NAME=" + oraSid+ ")))";
				sslParametersHT.put("isSSLEnabled","True");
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
		if(isInitCheckNeeded){
			if(isSSLEnabled){
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, username, password, debug, reportingName, sslParametersHT);
			}else{
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, username, password, debug, reportingName);
			}
			ArrayList versionList = new ArrayList();
			versionList = ConnectionManager.getOracleVersionDetail(reportingName+":"+oraSid);
			// Needs at least three entries: index 0 is the major version as an Integer, index 1
			// the CDB flag and index 2 the multitenant flag, which is read only from version 12
			// on.
			if ( versionList != null  && versionList.size()>2) {
				int oraVersion= (int) versionList.get(0);
				String isCdb= (String) versionList.get(1);
				if(isCdb.equalsIgnoreCase("true")){
					isCDB=true;
				}
				if(oraVersion>=12){
					isOracle12c=true;
					String isMultitenant= (String) versionList.get(2);
					if(isMultitenant.equalsIgnoreCase("true")){
						isMultitenantDb=true;
					}
				}
				isInitCheckNeeded=false;
			}else{
				// Logs on the first failure and then once in every six: the counter goes 0, logs
				// and becomes 1, then 2 to 6 without logging, and at 6 it logs, resets and becomes
				// 1 again.
				if(msgLogCounter>5 || msgLogCounter == 0){
					logToErrorFile("INFO ",entity + " Couldn't able to find oracle version, versionList :"+versionList,"targetHost:" + this.targetHost + " reportingName :" + reportingName + " Port :" + this.portNo + " SID :" + oraSid);
					msgLogCounter = 0;
				}
				msgLogCounter++;
			}
		}
		if(isDataguardEnabled){
			Hashtable<String, ArrayList> dataGuardStatusHash = new Hashtable<String, ArrayList>();
			if(isSSLEnabled){
				dataGuardStatusHash = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, username, password, debug, reportingName, sslParametersHT);
			}else{
				dataGuardStatusHash = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, username, password, debug, reportingName);
			}
			if(dataGuardStatusHash==null || dataGuardStatusHash.size()==0){
				return;
			}
			ArrayList dataGuardStatusList = dataGuardStatusHash.get(reportingName+":"+oraSid);
			if(dataGuardStatusList==null || dataGuardStatusList.size()<=0){
				return ;
			}
			// Index 2 holds the database role and index 3 the open mode.
			String databaseRole = (String) dataGuardStatusList.get(2);
			String databaseOpenMode = (String) dataGuardStatusList.get(3);
			// Skip a standby database that is only mounted
			if(!databaseRole.equalsIgnoreCase("PRIMARY")){
				if(databaseOpenMode.equalsIgnoreCase("MOUNTED")){
					return;
				}
			}
		}
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		ResultSet rset1 = null;
		String queryStmt = null;
		String queryStmt1 = null;
		queryStmt = 
			"SELECT count(file#) l_missing_media_files "+
			"FROM v$datafile_header "+
			"WHERE recover ='YES' OR error is not null";
		queryStmt1 = 
			"SELECT FILE# as fileno, STATUS, ERROR, RECOVER, TABLESPACE_NAME, NAME  "+ 
			"FROM   V$DATAFILE_HEADER  "+
			"WHERE  RECOVER = 'YES' OR error is not null";
		System.out.println(" OraDatFileErTest: queryStmt            " + "\t" + queryStmt);

		try{

			// In a multitenant setup only a non-CDB target is queried, through a service
			// connection with con_id-filtered queries; a CDB target returns after a throttled log
			// that fires once in every four calls.
			if (isMultitenantDb){
				if(!isCDB){
					queryStmt = 
						"SELECT count(file#) l_missing_media_files "+
						"FROM v$datafile_header "+
						"WHERE con_id > 0 and recover ='YES' OR error is not null";
					queryStmt1 = 
						"SELECT FILE# as fileno, STATUS, ERROR, RECOVER, TABLESPACE_NAME, NAME  "+
						"FROM   V$DATAFILE_HEADER  "+
						"WHERE con_id > 0 and RECOVER = 'YES' OR error is not null";
					if(isSSLEnabled){
						conn =ConnectionManager.getOraServiceConn(entity,targetHost,portNo,oraSid,username,password, debug,sslParametersHT);
					}else{
						conn =ConnectionManager.getOraServiceConn(entity,targetHost,portNo,oraSid,username,password, debug);
					}
				}else{
					if(msgLogCounter>3 || msgLogCounter == 0){
						logToErrorFile("INFO","OraDatFileErTest doesnot run for CDB : ", "targetHost:" + this.targetHost + " reportingName :" + reportingName + " Port :" + this.portNo + " SID :" + oraSid);
						msgLogCounter = 0;
					}
					msgLogCounter++;
					return;
				}
			}else{
				if(isSSLEnabled){
					conn =ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, username, password, debug, sslParametersHT);
				}else{
					//Get the connection
					conn =ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, username, password, debug);
				}
			}

			if (conn == null){
				logToErrorFile("Error  :", entity,"Connection is null " + "targetHost:" + this.targetHost + " reportingName :" + reportingName + " Port :" + this.portNo + " SID :" + oraSid);
				return;
			}

			//Create statement
			try{
				stmt = conn.createStatement();
			}
			catch(Exception e){
				logToErrorFile("Error :","OraDatFileErTest Failed to Create Statement " + "targetHost:" + this.targetHost + " reportingName :" + reportingName + " Port :" + this.portNo + " SID :" + oraSid, e.toString());
				e.printStackTrace();
				closeConn(conn);
				return;
			}

			//Execute a query

			rset = stmt.executeQuery(queryStmt);
			ArrayList temp = new ArrayList();
			String pad = "";
			String pad1 = "";
			// Cleared before any rows are read, so rows from an earlier run never mix with this
			// one.
			this.ddMeasures = new ArrayList();

			if(rset != null){	

			}
			else { 
				System.out.println("OraDatFileErTest==>   rset==null ");
			}
			// The count query returns one row; if it returned several, only the last value would
			// be kept.
			while(rset.next()){
				pad=rset.getString("L_MISSING_MEDIA_FILES");
				System.out.println("OraDatFileErTest===>   count   " + "\t" + pad);
			}
			// Closed before the statement is reused for the detail query, since running a new
			// query on the same Statement closes its previous ResultSet.
			closeRset(rset);
			rset=null;

			if(pad != null){
				// A count such as "3" becomes 3.0 and is the single measure added for this run.
				temp.add(new Double(pad.trim()));

			}
			addNewMeasure(temp);

			rset1 = stmt.executeQuery(queryStmt1);

			if(rset1 != null){	

			}
			else { 
				System.out.println("OraDatFileErTest===>   dd query null   " + "\t");
			}
			String pad4 = "";
			String pad5 = "";
			String pad6 = "";
			String pad7 = "";
			String pad8 = "";
			String pad9 = "";

			while(rset1.next()){
				System.out.println("OraDatFileErTest===>   inside rset1 while loop   " + "\t");

				pad4 = rset1.getString("fileno");
				pad5=rset1.getString("status");
				pad6=rset1.getString("error");
				pad7=rset1.getString("recover");
				pad8=rset1.getString("tablespace_name");
				pad9=rset1.getString("name");
				// Six columns joined by fieldSep in the order of the SELECT list.
				String ddLine = pad4 + fieldSep + pad5 + fieldSep + pad6 +fieldSep +pad7 + fieldSep + pad8 +fieldSep +pad9;
				System.out.println("OraDatFileErTest===>   ddLine    " + "\t" + ddLine);
				ddMeasures.add(ddLine);
			}
			// Closed here on the normal path; the finally block closes everything again, which the
			// closers tolerate because they catch any exception.
			closeRset(rset1);
			closeStmt(stmt);
			closeConn(conn);

		}catch(SQLException e){System.out.println("OraDatFileErTest==> Could not connect to the database: "+ e.getMessage());

		}
		catch(Exception e){
			logToErrorFile("ERROR : [OraDatFileErTest] compute Measure()","Exception while uploading " + "targetHost:" + this.targetHost + " reportingName :" + reportingName + " Port :" + this.portNo + " SID :" + oraSid,e.toString());
		}
		finally{
			try{
				closeRset(rset);
				closeRset(rset1);
				closeStmt(stmt);
				closeConn(conn);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}



	//Close ResultSet
	void closeRset(ResultSet rset) {
		// Assigning null here changes only the local parameter, not the caller's variable.
		try {
			if(rset!=null) rset.close();
			rset=null;
		} catch (Exception ex) {
			rset=null;
		}
	}
	//Close Statement
	void closeStmt(Statement stmt) {
		try {
			if(stmt!=null) stmt.close();
			stmt=null;
		} catch (Exception ex) {
			stmt=null;
		}
	}
	//Close Connection
	void closeConn(Connection conn) {
		try {
			if(conn!=null) conn.close();
			conn=null;
		} catch (Exception ex) {
			conn=null;
		}
	}

	/**
	 * Runs a single measurement pass from the command line with an empty parameter table.
	 */
	public static void main(String argv[]){
		OraDatFileErTest  n = new OraDatFileErTest(argv);
		Hashtable paramHash =new Hashtable();
		n.computeMeasures(paramHash);
	} 

}
