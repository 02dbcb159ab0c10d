/*
 * Reports whether an Oracle database runs in archive-log mode, as one measure that is 100 for
 * ARCHIVELOG and 0 otherwise. The constructor reads the connection parameters, turns "NULL" or
 * "none" into empty strings and decrypts the passwords. computeMeasures then builds SSL settings,
 * and until it succeeds it looks up Data Guard status and version detail through
 * ConnectionManager. It skips a mounted non-primary database and a pluggable database, then
 * queries V$database. The init flags, the tenancy flags and the log counter persist on the
 * instance between calls to computeMeasures.
 */
import com.eg.EgCrypt;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class OraArchiveTest extends GenericTest {
	public String oraSid;
	public String userName;
	public String userPasswd;
	private String queryStmt;
	/**
	 * Default is -1, or -5 in passive mode. It is overwritten by the queried value once a row is
	 * read and is not reset afterwards.
	 */
	private double defValue = -1;
	/**
	 * Starts at 11 and is replaced by the version number from ConnectionManager once the init
	 * check succeeds.
	 */
	private double version = 11;
	private boolean isOracle12c = false;
	private boolean isCDB = false;
	/**
	 * Shared by two log throttles, the version-lookup miss and the pluggable-database skip, so
	 * either path can shift the other's timing.
	 */
	private int msgLogCounter = 0;
	private boolean isMultitenantDb = false;
	private boolean isDataguardEnabled = false;
	/**
	 * Stays true until version detail with more than two entries arrives, so the Data Guard check
	 * and the version lookup repeat on every call until then.
	 */
	private boolean isInitCheckNeeded = true;
	private String isSSL = "";
	private String trustStorePath = "";
	private String trustStoreType = "";
	private String trustStorePassword = "";

	private boolean isSSLEnabled = false;
	
	final  String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
	final  SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);

	/**
	 * Filled only by computeMeasures, so findVersion's SSL branch passes an empty table unless
	 * computeMeasures has already run.
	 */
	private Hashtable sslParametersHT = new Hashtable();
	/**
	 * This function find the version of the Oracle database
	 * 
	 * @return version
	 */
	public double findVersion() {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		String strSql = "select version from v$instance";
		double version = 0;
		try {

			if (isSSLEnabled) {
				conn = ConnectionManager.getConnection(entity, this.targetHost, this.portNo, oraSid, this.userName,
						this.userPasswd, debug, sslParametersHT);
			} else {
				conn = ConnectionManager.getConnection(entity, this.targetHost, this.portNo, oraSid, this.userName,
						this.userPasswd, debug);
			}

			if (conn == null) {
				logToErrorFile("Error  :", entity, "Connection is null targetHost:" + this.targetHost
						+ " reportingName :" + this.reportingName + " Port :" + this.portNo + " SID :" + oraSid);
				return version;
			}
			try {
				stmt = conn.createStatement();
			} catch (Exception ex) {
				logToErrorFile("Error :", (new StringBuilder()).append("OraArchiveTest Failed to Create Statement targetHost:").append(this.targetHost).append(" reportingName :").append(this.reportingName).append(" Port :").append(this.portNo).append(" SID :").append(oraSid).toString(),
						ex.toString());
				ex.printStackTrace();
				try {
					if (conn != null)
						conn.close();
				} catch (Exception ex1) {
				}
			}
			rset = stmt.executeQuery(strSql);
			while (rset.next()) {
				String strtemp = rset.getString(1);
				// Keeps the digits before the first dot, so "19.3.0.0.0" gives 19.0. If several
				// rows come back, the last one wins.
				version = Double.parseDouble(strtemp.substring(0, strtemp.indexOf(".")));
			}
			rset.close();
			stmt.close();
			conn.close();
		} catch (Exception e) {
			e.printStackTrace();
			errorMsg = new String("Exception while executing  OraArchiveTest for target: " + this.targetHost);

			try {
				if (rset != null)
					rset.close();
			} catch (Exception ex) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception ex) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (Exception ex) {
			}
		}
		return version;
	}

	public OraArchiveTest(String arguments[]) {
		super(arguments);
		setMeasureCount(measureCount);
		// "username" is preferred, with "user" as the fallback.
		this.userName = getValueForParam("username");
		if (this.userName == null)
			this.userName = getValueForParam("user");
		this.userPasswd = getValueForParam("password");
		this.oraSid = getValueForParam("info");
		isSSL = getValueForParam("ssl");
		
		// Accepts true, yes, T or Y in any case. Anything else, or a missing value, disables SSL.
		if(isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y")))
			isSSLEnabled = true;
		else
			isSSLEnabled = false;
		
		trustStorePath = getValueForParam("truststore_path");
		
		if(trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none"))
			trustStorePath = "";
		
		trustStoreType = getValueForParam("truststore_type");
		
		if(trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL")|| trustStoreType.equalsIgnoreCase("none"))
			trustStoreType = "";
		
		trustStorePassword = getValueForParam("truststore_password");
		// The password is stored encrypted and is decrypted only when a real value is present.
		// Otherwise it becomes empty.
		if (trustStorePassword != null && !trustStorePassword.equalsIgnoreCase("NULL") && !trustStorePassword.equalsIgnoreCase("none"))
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);
		else
			trustStorePassword = "";

		if (this.userName == null || this.userName.equalsIgnoreCase("NULL") || this.userName.equalsIgnoreCase("none"))
			this.userName = "";
		if (this.userPasswd != null && !this.userPasswd.equalsIgnoreCase("NULL") && !this.userPasswd.equalsIgnoreCase("none"))
			this.userPasswd = EgCrypt.decrypt(this.userPasswd);
		else
			this.userPasswd = "";
		if (this.oraSid == null || this.oraSid.equalsIgnoreCase("NULL") || this.oraSid.equalsIgnoreCase("none"))
			this.oraSid = "";

		setSid(oraSid);
		isNewDynamicInfoTest = true;
		if (isPassive)
			defValue = -5;
	}

	/**
	 * Runs a single collection with an empty table.
	 */
	public static void main(String[] args) {

		OraArchiveTest me = new OraArchiveTest(args);
		Hashtable prevData = new Hashtable();
		me.computeMeasures(prevData);

	}
	
	//Printing Data With Timestamp
	public void printOut(String msg){
        System.out.println(" >> [ "+MY_SDF.format(new Date())+" ] "  +" : [ "+ reportingName +" ] : [ " +entity + " ] : [ DEBUG ] : >> " + msg );
    }

	/**
	 * This function collects the measure for the database.
	 */
	public void computeMeasures(Hashtable measureTable) {		
		//For SSL
		if(isSSLEnabled){
			printOut("SSL enabled");
			// All three truststore fields must be non-blank. Otherwise only a message is printed,
			// and isSSLEnabled stays true, so the SSL overloads receive an empty table.
			if(this.trustStorePath.trim().length()>0 && this.trustStoreType.trim().length()>0 && this.trustStorePassword.trim().length()>0){
			        String protocol = "tcps";
					String targetHost = this.targetHost;
					String portNo = this.portNo;
					String oraSid = this.oraSid;
			   
					// Uses TCPS and passes the SID as SERVICE_NAME. For example, host db1, port
					// 2484 and SID ORCL give (HOST=db1)(PORT=2484) and (SERVICE_NAME=ORCL).
					String urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+targetHost+")(PORT="+portNo+"))(CONNECT_DATA=(SERVICE_NAME="+oraSid+")))";
					sslParametersHT.put("isSSLEnabled", "True");
					sslParametersHT.put("urlWithSSL", urlWithSSL);
					sslParametersHT.put("trustStorePath", trustStorePath);
					sslParametersHT.put("trustStoreType", trustStoreType);
					sslParametersHT.put("trustStorePassword", trustStorePassword);
					sslParametersHT.put("egReportName", reportingName);
					sslParametersHT.put("eGTestName",entity);
					
			}else{
				printOut("Please provide valid key store details" );
			}
		}else{
			printOut("SSL is not enabled");
		}
		
		if (isInitCheckNeeded) {
			
			if(isSSLEnabled){
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, this.targetHost, this.portNo,
						this.oraSid, this.userName, this.userPasswd, debug, reportingName,sslParametersHT);
			}
			else{
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, this.targetHost, this.portNo,
						this.oraSid, this.userName, this.userPasswd, debug, reportingName);	
			}

			ArrayList oraVersionDetails = new ArrayList();
			oraVersionDetails = ConnectionManager.getOracleVersionDetail(
					this.reportingName + ":" + this.oraSid);
			// Expects index 0 to be an Integer version, index 1 a CDB flag and index 2 a
			// multitenant flag. The multitenant flag is read only when the version is 12 or
			// higher.
			if (oraVersionDetails != null && oraVersionDetails.size() > 2) {
				int versionNo = (Integer) oraVersionDetails.get(0);

				String isCdb = (String) oraVersionDetails.get(1);
				if (isCdb.equalsIgnoreCase("true"))
					isCDB = true;
				if (versionNo >= 12) {
					isOracle12c = true;
					String isMultiTenant = (String) oraVersionDetails.get(2);
					if (isMultiTenant.equalsIgnoreCase("true"))
						isMultitenantDb = true;
				}
				version = versionNo;
				isInitCheckNeeded = false;
			} else {
				// Logs when the counter is 0 or above 5, then resets it. The counter goes to 1
				// after the first miss and reaches 6 after five more, so the log is written on the
				// 1st, 7th, 13th miss and so on.
				if (msgLogCounter > 5 || msgLogCounter == 0) {
					logToErrorFile("INFO ",
							entity + " Couldn't able to find oracle version, versionList :" + oraVersionDetails,
							"targetHost:" + this.targetHost + " reportingName :" + this.reportingName + " Port :"
									+ this.portNo + " SID :" + this.oraSid);
					msgLogCounter = 0;
				}
				msgLogCounter++;
			}

		}

		// Index 2 of the Data Guard entry holds the role and index 3 the state. A non-primary
		// database in MOUNTED state is skipped, and so is any target with no status entry at all.
		if (isDataguardEnabled) {
			Hashtable allARCInfo = new Hashtable();
			if(isSSLEnabled)
				allARCInfo = ConnectionManager.getDataGuardStatus(entity, this.targetHost, this.portNo, this.oraSid, this.userName, this.userPasswd, debug, this.reportingName, sslParametersHT);
			else
				allARCInfo = ConnectionManager.getDataGuardStatus(entity, this.targetHost, this.portNo, this.oraSid, this.userName, this.userPasswd, debug, this.reportingName);	
			if (allARCInfo != null && allARCInfo.size() != 0) {
				ArrayList arcInfo = (ArrayList) allARCInfo
						.get(this.reportingName + ":" + this.oraSid);
				if (arcInfo != null && arcInfo.size() > 0) {
					String roleName = (String) arcInfo.get(2);
					String dbState = (String) arcInfo.get(3);
					if (!roleName.equalsIgnoreCase("PRIMARY") && dbState.equalsIgnoreCase("MOUNTED")) {
						return;
					}
				} else
					return;
			} else
				return;
		}

		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		// Only a pluggable database in a multitenant setup is skipped. A container database or a
		// non-multitenant database goes on to the query.
		if (isMultitenantDb) {
			if (!isCDB) {
				// The threshold here is above 3, so the skip is logged on every fourth call.
				// Because the counter is shared, earlier version-lookup misses can shift this
				// count.
				if (msgLogCounter > 3 || msgLogCounter == 0) {
					logToErrorFile("INFO",
							"OraArchiveTest doesnot run for PDB : ",
							"targetHost:" + this.targetHost + " reportingName :"
									+ this.reportingName + " Port :" + this.portNo + " SID :" + this.oraSid);
					msgLogCounter = 0;
				}
				msgLogCounter++;
				return;
			}
		}
		System.out.println("[OraArcheiveTest]version=====>" + version);

		// DECODE maps ARCHIVELOG to 100 and every other log mode to 0.
		queryStmt = "SELECT DECODE(log_mode,'ARCHIVELOG',100,'NOARCHIVELOG',0,0) AS ARCHIVE_LOG_ON FROM V$database";

		try {
			if(isSSLEnabled)
				conn = ConnectionManager.getConnection(entity, this.targetHost, this.portNo, this.oraSid, this.userName,
						this.userPasswd, debug,sslParametersHT);
			else
				conn = ConnectionManager.getConnection(entity, this.targetHost, this.portNo, this.oraSid, this.userName,
						this.userPasswd, debug);
			
			if (conn == null) {
				logToErrorFile("Error  :", entity, "Connection is null targetHost:" + this.targetHost
						+ " reportingName :" + this.reportingName + " Port :" + this.portNo + " SID :" + this.oraSid);
				return;
			}
			try {
				stmt = conn.createStatement();
			} catch (Exception ex) {
				logToErrorFile("Error :",
						(new StringBuilder()).append("OraArchiveTest Failed to Create Statement reportingName :").append(this.reportingName).append(" Port :").append(this.portNo).append(" SID :").append(this.oraSid).toString(),
						ex.toString());
				ex.printStackTrace();
				try {
					if (conn != null)
						conn.close();
				} catch (Exception ex1) {
				}
				// If the statement cannot be created, the connection is closed and no measure is
				// added for this run.
				return;
			}

			rset = stmt.executeQuery(queryStmt);

			// Only the first row is used. If there are no rows, no measure is added, and defValue
			// keeps its previous value.
			if (rset.next()) {
				defValue = rset.getDouble(1);
				ArrayList list = new ArrayList();
				list.add(new Double(defValue));
				addNewMeasure(list);
			}
			rset.close();
			stmt.close();
			conn.close();
		} catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("Error  :", (new StringBuilder()).append(entity).append(" ComputeMeasures() exception while uploading targetHost:").append(this.targetHost).append(" reportingName :").append(this.reportingName).append(" Port :").append(this.portNo).append(" SID :").append(this.oraSid).toString(),
					e.toString());

			try {
				if (rset != null)
					rset.close();
			} catch (Exception ex) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception ex) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (Exception ex) {
			}
			errorMsg = new String("Exception while executing OraArchiveTest for target: " + this.targetHost);
		} finally {
			try {
				if (rset != null)
					rset.close();
			} catch (Exception ex) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception ex) {
			}
			try {
				if (conn != null)
					conn.close();
			} catch (Exception ex) {
			}

		}
	}
}
