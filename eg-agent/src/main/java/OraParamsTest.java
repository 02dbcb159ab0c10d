/*
 * Reports one measure: the number of Oracle initialization parameters whose ISDEFAULT column in
 * V$PARAMETER is 'FALSE'. The constructor reads the connection parameters, turns missing ones into
 * empty strings and decrypts passwords through EgCrypt. Each computeMeasures call may build a TCPS
 * URL and SSL settings, then runs a version and Dataguard check through ConnectionManager until
 * one version lookup succeeds. It then returns early for mounted non-primary Dataguard targets and
 * for multitenant CDBs, and otherwise queries and passes each row to addNewMeasure. Flags set by
 * the first successful version check persist, so later calls reuse them.
 */
import com.eg.EgCrypt;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

/**
 * EG based Oracle Test - Parameters(OraParams)
 */

public class OraParamsTest extends GenericTest {
	public String oraSid;
	public String userName;
	public String userPasswd;
	private String queryStmt = null;
	/**
	 * Starts at -1; the constructor sets it to -5 in passive mode.
	 */
	private double defValue = -1;
	public boolean isOracle12c = false;
	public boolean isCDB = false;
	/**
	 * Shared by two log throttles: the failed version lookup and the CDB skip. Each logs when the
	 * counter is 0 or above its limit, then resets it to 0 and increments.
	 */
	private int msgLogCounter = 0;
	public boolean isMultitenantDb = false;
	private boolean isDataguardEnabled = false;
	/**
	 * Stays true, so the Dataguard and version checks repeat on every call, until a version list
	 * with more than two entries is returned.
	 */
	private boolean isInitCheckNeeded = true;
    private String  isSSL = "";
    private String  trustStorePath = "";
    private  String trustStoreType = "";
    private String  trustStorePassword = "";
	private boolean isSSLEnabled = false;
    final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
    final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
    /**
     * Filled in computeMeasures only when SSL is on and all three truststore values are non-blank.
     * It is still passed to the SSL overloads whenever isSSLEnabled is true, even if it is empty.
     */
    private Hashtable sslParametersHT = new Hashtable();


/**
 * Main for standalone testing
 */
	public static void main(String args[]) {
		// Runs a single collection cycle with an empty measure table.
		OraParamsTest obj = new OraParamsTest(args);
		Hashtable params = new Hashtable();

		obj.computeMeasures(params);
	}
	

/**
 * Constructor, check & save parameters, construct query statement
 */
	public OraParamsTest(String args[]) {
		super(args);
		setMeasureCount(1);

		userName = getValueForParam("username");
		// Falls back to the "user" parameter when "username" is absent.
		if (userName == null)
			userName = getValueForParam("user");
		userPasswd = getValueForParam("password");
		oraSid = getValueForParam("info");
		isSSL = getValueForParam("ssl");

		// Accepts true, yes, T or Y in any case; anything else, including a missing value, leaves
		// SSL off.
		if ((isSSL != null) && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y"))) {
			isSSLEnabled = true;
		} else {
			isSSLEnabled = false;
		}

		trustStorePath = getValueForParam("truststore_path");
		// Treats a missing value, "NULL" or "none" (any case) as not set and stores "" so later
		// trim() calls cannot hit null.
		if ((trustStorePath == null) || (trustStorePath.equalsIgnoreCase("NULL")) || (trustStorePath.equalsIgnoreCase("none"))) {
			trustStorePath = "";
		}
		trustStoreType = getValueForParam("truststore_type");
		if ((trustStoreType == null) || (trustStoreType.equalsIgnoreCase("NULL")) || (trustStoreType.equalsIgnoreCase("none"))) {
			trustStoreType = "";
		}

		trustStorePassword = getValueForParam("truststore_password");
		if ((trustStorePassword == null) || (trustStorePassword.equalsIgnoreCase("NULL")) || (trustStorePassword.equalsIgnoreCase("none"))) {
			trustStorePassword = "";
		} else {
			// Only a real value is decrypted; the empty replacement is never passed to decrypt.
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);
		}

		if ((userName == null) || (userName.equalsIgnoreCase("NULL")) || (userName.equalsIgnoreCase("none")))
			userName = "";

		if ((userPasswd == null) || (userPasswd.equalsIgnoreCase("NULL")) || (userPasswd.equalsIgnoreCase("none")))
			userPasswd = "";
		else
			userPasswd = EgCrypt.decrypt(userPasswd);

		if ((oraSid == null) || (oraSid.equalsIgnoreCase("NULL")) || (oraSid.equalsIgnoreCase("none")))
			oraSid = "";

		// Called after normalization, so a missing SID is registered as "".
		setSid(oraSid);

		// COUNT(*) yields one row, so one value is reported per run.
		queryStmt = "SELECT COUNT(*) FROM V$PARAMETER WHERE ISDEFAULT='FALSE'"; 
		this.isNewDynamicInfoTest = true;
		// Passive mode uses -5 as default value
		if(this.isPassive)
			this.defValue=-5;
	}

/**
 * Utilize printOut() method for debugging
 */
	public void printOut(String sMsg) {
		System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ]  :"+" ["+" "+reportingName+" ]"+" : ["+" "+entity+" ] : [ DEBUG ] : >> " + sMsg);
	}

/**
 * ComputeMeasures: prepares SSL settings, checks Oracle Dataguard status and
 * reports the number of non-default parameters
 */
	public void computeMeasures(Hashtable measureTable) {

if (isSSLEnabled) {
	printOut("SSL enabled");

		// If any truststore value is blank, only a message is printed and the SSL map keeps its
		// earlier contents.
		if ((trustStorePath.trim().length() > 0) && (trustStoreType.trim().length() > 0) && (trustStorePassword.trim().length() > 0)) {

		String protocol = "tcps";
		String targetHost = this.targetHost;
		String portNo = this.portNo;
		String oraSid = this.oraSid;
		// For host h, port 2484 and SID s this yields
		// ...(PROTOCOL=tcps)(HOST=h)(PORT=2484))(CONNECT_DATA=(SERVICE_NAME=s)), using the SID as
		// a service name.
		String url = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+targetHost+")(PORT="+portNo+"))(CONNECT_DATA=(SERVICE_NAME="+oraSid+")))";

		sslParametersHT.put("isSSLEnabled", "True");
		sslParametersHT.put("urlWithSSL", url);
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

	if (isInitCheckNeeded) {
		if (isSSLEnabled) {
			isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, this.targetHost, this.portNo, this.oraSid, userName, userPasswd, debug, reportingName, sslParametersHT);
		} else {
			isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, this.targetHost, this.portNo, this.oraSid, userName, userPasswd, debug, reportingName);
		}

		ArrayList versionList = new ArrayList();
		versionList =  ConnectionManager.getOracleVersionDetail(reportingName + ":" + this.oraSid);
		// Expects index 0 to be the major version as an Integer, index 1 the CDB flag and index 2
		// the multitenant flag. For example, [19, "false", "true"] sets isOracle12c and
		// isMultitenantDb but not isCDB, which leads to a service-level connection. The
		// multitenant flag is read only for version 12 or later.
		if(versionList != null && versionList.size() > 2) {
			int oracleMajorVersion = ((Integer)versionList.get(0)).intValue();
			String isCdb = (String)versionList.get(1);
			if(isCdb.equalsIgnoreCase("true")) {
				isCDB = true;
			}			
			if (oracleMajorVersion >= 12) {
				isOracle12c = true;
				String isMultitenentEnabled = (String)versionList.get(2);
				if(isMultitenentEnabled.equalsIgnoreCase("true")) {
					isMultitenantDb = true;
				}
			}

			isInitCheckNeeded = false;
		} else {
			// With a limit of 5, the first failure logs and then a log follows every six failures.
			if (msgLogCounter > 5 || msgLogCounter == 0) {
				logToErrorFile("INFO ", entity +" "+ "Couldn't able to find oracle version, versionList :"+versionList,
				" targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+this.portNo+" SID :"+this.oraSid);
				msgLogCounter = 0;
			}
			msgLogCounter++;
		}
	}

	if (isDataguardEnabled) {
		Hashtable result = new Hashtable();
		if (isSSLEnabled) {
			result = ConnectionManager.getDataGuardStatus(entity, this.targetHost, this.portNo, this.oraSid, userName, userPasswd, debug, reportingName, sslParametersHT);
		} else {
			result = ConnectionManager.getDataGuardStatus(entity, this.targetHost, this.portNo, this.oraSid, userName, userPasswd, debug, reportingName);
		}
		if (result == null || result.size() == 0) {
			return;
		}
		// Results are keyed by reportingName:SID. Entries 2 and 3 hold the primary and standby
		// states.
		ArrayList tempList = (ArrayList) result.get(reportingName + ":" + this.oraSid);
		if (tempList == null || tempList.size() <= 0) {
			return;
		}
		String primaryState = (String) tempList.get(2);
		String standbyState = (String) tempList.get(3);
		// A standby such as ("PHYSICAL STANDBY", "MOUNTED") returns without a measure. An empty
		// result does the same.
		if (!(primaryState.equalsIgnoreCase("PRIMARY")) && standbyState.equalsIgnoreCase("MOUNTED")) {
			return;
		}
	}

		// Variable declaration
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		ArrayList ar = null; // double
		
		try {

			// A multitenant CDB is skipped, with a log every four skips. A non-CDB multitenant
			// target uses a service connection, and every other target uses a plain connection.
			if (isMultitenantDb) {
				if (isCDB) {
					if (msgLogCounter > 3 || msgLogCounter == 0) {
						logToErrorFile("INFO", "OraParamsTest doesnot run for CDB : ",
						"targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+this.portNo+" SID :"+this.oraSid);
						msgLogCounter = 0;
					}
					msgLogCounter++;
					return;
				} else {
					// Service level connection for version >= 12c
					if (isSSLEnabled) {
						conn = ConnectionManager.getOraServiceConn(entity, this.targetHost, this.portNo, this.oraSid, userName, userPasswd, debug, sslParametersHT);
					} else {
						conn = ConnectionManager.getOraServiceConn(entity, this.targetHost, this.portNo, this.oraSid, userName, userPasswd, debug);
					}
				}
			}  else { 
				if (isSSLEnabled) {
					conn = ConnectionManager.getConnection(entity, this.targetHost, this.portNo, this.oraSid, userName, userPasswd, debug, sslParametersHT);
				} else {
					conn = ConnectionManager.getConnection(entity, this.targetHost, this.portNo, this.oraSid, userName, userPasswd, debug);
				}
			}


			// Event - Connection is null
			if (conn == null) {
				logToErrorFile("Error  :", this.entity, "Connection is null"+" targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+this.portNo+" SID :"+this.oraSid);
				return;

			}

			// Event - Exception while creating statement
			try {
				stmt = conn.createStatement();
			} catch (Exception e) {
				logToErrorFile("Error :", "OraParamsTest Failed to Create Statement"+" targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+this.portNo+" SID :"+this.oraSid, e.toString());
				e.printStackTrace();
				return;
			}

			
			rset = stmt.executeQuery(queryStmt);
			// Processing query output
			while (rset.next()) {
				ar = new ArrayList();
				double temp1 = rset.getDouble(1);
				ar.add(new Double(temp1));
				addNewMeasure(ar);
			}
			// Closing  opened sqlconnections
			rset.close();
			stmt.close();
			conn.close();

		} catch (Exception e) {
			// Events of Exceptions & Errors While running OraParamsTest
			e.printStackTrace();
			// Sets errorMsg for the failed run. Resources that were never opened are null, so
			// their close calls throw and are ignored.
			logToErrorFile("Error  :", this.entity + " ComputeMeasures() exception while uploading"+" targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+this.portNo+" SID :"+this.oraSid, e.toString());
			
			try {
				rset.close();
			} catch (Exception e1) {}
			try {
				stmt.close();
			} catch (Exception e1) {}
			try {
				conn.close();
			} catch (Exception e1) {}
			
			// Event - Exception while connecting DB
			this.errorMsg = new String("Exception while executing OraParamsTest for target: " + this.targetHost);
		} finally {
			// Runs after every exit from the try, including the early returns, so each resource
			// may be closed a second time or be null. Any error from that is swallowed.
			try {
				rset.close();
			} catch (Exception e1) {}
			try {
				stmt.close();
			} catch (Exception e1) {}
			try {
				conn.close();
			} catch (Exception e1) {}
	       
        } 
	}

}
