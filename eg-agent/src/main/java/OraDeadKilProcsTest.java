/*
 * Collects Oracle dead-process cleanup details from the v$dead_cleanup view and records one
 * measure per row, keyed by type, paddr and saddr. The constructor reads and normalizes the
 * connection and SSL parameters. Each computeMeasures call then builds the SSL settings, repeats
 * the version and Data Guard check until it succeeds, and skips collection for a mounted
 * non-primary standby, for versions below 12, and for a multitenant database not flagged as CDB.
 * Only then does it open a ConnectionManager connection and run the query. The init flags and the
 * shared msgLogCounter persist across calls and control how often these skips are logged.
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

public class OraDeadKilProcsTest extends GenericTest {

    /**
     * Read from "username", falling back to "user"; a missing value or "NULL"/"none" becomes the
     * empty string.
     */
    private String username = "";
    private String password = "";
    /**
     * Read from "info", falling back to "oracle_sid"; also used as SERVICE_NAME in the SSL URL and
     * as part of the "reportingName:oraSid" lookup keys.
     */
    private String oraSid = "";
    private boolean isOracle12c = false;
    private boolean isCDB = false;
    private boolean isDataguardEnabled = false;
    /**
     * One counter shared by the version, pre-12c and PDB log throttles, so a skip from one path
     * moves the count for the others.
     */
    private int msgLogCounter = 0;
    private boolean isMultitenantDb = false;
    /**
     * Stays true until getOracleVersionDetail returns at least three entries, so the version and
     * Data Guard checks are repeated on every call until then.
     */
    private boolean isInitCheckNeeded = true;
    public boolean isOracleOnCloud = false;

        private String isSSL = "";
private String trustStorePath = "";
private String trustStoreType = "";
private String trustStorePassword = "";
private boolean isSSLEnabled = false;

    final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
    final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
    /**
     * Filled only when SSL is on and all three truststore values are non-blank; it is passed to
     * every SSL overload of ConnectionManager.
     */
    private Hashtable sslParametersHT = new Hashtable();


    public OraDeadKilProcsTest(String[] args) {
        super(args);
        setMeasureCount(measureCount);
        
        // Each lookup can return null, so values are normalized below before use.
        username = getValueForParam("username");
        if (username == null) {
            username = getValueForParam("user");
        }

        password = getValueForParam("password");
        oraSid = getValueForParam("info");
        if (oraSid == null) {
            oraSid = getValueForParam("oracle_sid");
        }
        String cloud_hosted = getValueForParam("cloud_hosted");

        isNewDynamicInfoTest = true;

                isSSL=getValueForParam("ssl");
// Accepts true, yes, T or Y in any case; any other value, or no value, leaves SSL off.
if ( isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y"))) {
    isSSLEnabled = true;
}
else {
    isSSLEnabled = false;
}
trustStorePath = getValueForParam("truststore_path");
// "NULL" and "none" are treated like an absent value, and the same rule applies to all three
// truststore settings.
if(trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none")){ trustStorePath = "";}   
trustStoreType = getValueForParam("truststore_type");
if(trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none")){ trustStoreType = "";}   
trustStorePassword = getValueForParam("truststore_password");
if(trustStorePassword == null || trustStorePassword.equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none")){ trustStorePassword = "";}
else{ trustStorePassword = EgCrypt.decrypt(trustStorePassword); }
  
        
        if (username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none")) {
            username = "";
        }
        if (password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none")) {
            password = "";
        } else {
            // The password is decrypted here once, so later ConnectionManager calls receive the
            // plain value.
            password = EgCrypt.decrypt(password);
        }
        if (oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")) {
            oraSid = "";
        }

        // cloud_hosted is trimmed and accepts true, yes or y; unlike the ssl flag, a single "t" is
        // not accepted.
        if (cloud_hosted != null && (cloud_hosted.trim().equalsIgnoreCase("true") || cloud_hosted.trim().equalsIgnoreCase("yes") || cloud_hosted.trim().equalsIgnoreCase("y"))) {
            isOracleOnCloud = true;
        }
        // The SID is passed to setSid only for databases that are not cloud hosted.
        if (!isOracleOnCloud) setSid(oraSid);
    }

    public void printOut(String str) {
        // Writes a timestamped debug line in the dd/MM/yyyy HH:mm:ss.SSS format, tagged with the
        // reporting name and entity.
        System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ]  : [ " + reportingName + " ] : [ " + entity + " ] : [ DEBUG ] : >> " + str);
    }

    /* The measure-collecting method. */
    public void computeMeasures(Hashtable measureTable) {

/**************************************************************************** 
    *SSL connection parameters
    ****************************************************************************/
        if (isSSLEnabled) {
            printOut("SSL enabled");
            // If any truststore value is blank, the table is left as it was, but the SSL overloads
            // below are still called with it.
            if(trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0){
                String protocol = "tcps";
                String HOST = targetHost;
                String PORT = portNo;
                String ServiceName = oraSid;
                // For example, host db1, port 2484 and SID ORCL give
                // jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=tcps)(HOST=db1)(PORT=2484))(CONNECT_DATA=(SERVICE_NAME=ORCL))).
                String urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+HOST+")(PORT="+PORT+"))(CONNECT_DATA=(SERVICE_NAME="+ServiceName+")))";
                sslParametersHT.put("isSSLEnabled","True");  
                sslParametersHT.put("urlWithSSL",urlWithSSL);
                sslParametersHT.put("trustStorePath",trustStorePath);
                sslParametersHT.put("trustStoreType",trustStoreType);
                sslParametersHT.put("trustStorePassword",trustStorePassword);
                sslParametersHT.put("egReportName",reportingName);
                sslParametersHT.put("eGTestName",entity);
            }
            else{
                printOut("Please provide valid key store details");
            }
        } else {
            printOut("SSL is not enabled");
        }

        if (isInitCheckNeeded) {
            if(isSSLEnabled){
                isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, username, password, debug, reportingName, sslParametersHT);
            }else{
                isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, username, password, debug, reportingName);
            }
            ArrayList versionList = new ArrayList();
            // The list is read by position: index 0 is an Integer version, index 1 is the CDB flag
            // as "true"/"false", and index 2 is the PDB flag.
            versionList = ConnectionManager.getOracleVersionDetail(reportingName + ":" + oraSid);

            if (versionList != null && versionList.size() > 2) {
                int nVersion = ((Integer) versionList.get(0)).intValue();
                String isCDBDb = (String) versionList.get(1);
                if (isCDBDb.equalsIgnoreCase("true")) {
                    isCDB = true;
                }
                if (nVersion >= 12) {
                    isOracle12c = true;
                    // The PDB flag is read only for version 12 or above, so isMultitenantDb stays
                    // false on older releases.
                    String isPDB = (String) versionList.get(2);
                    if (isPDB.equalsIgnoreCase("true")) {
                        isMultitenantDb = true;
                    }
                }
                isInitCheckNeeded = false;
            } else {
                // The log fires when the counter is 0 or above 5, then resets it to 0 and
                // increments it to 1, so a message is written on the 1st, 7th, 13th failing call
                // and so on.
                if (msgLogCounter > 5 || msgLogCounter == 0) {
                    logToErrorFile("INFO ", entity + " Couldn't able to find oracle version, versionList :" + versionList,
                            "targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
                    msgLogCounter = 0;
                }
                msgLogCounter++;
            }
        }

        if (isDataguardEnabled) {
            Hashtable dataGuardStatusList = new Hashtable();
            if(isSSLEnabled){
                dataGuardStatusList = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, username, password, debug, reportingName, sslParametersHT);
            }else{
                dataGuardStatusList = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, username, password, debug, reportingName);
            }
            if (dataGuardStatusList == null || dataGuardStatusList.size() == 0) {
                return;
            }
            // The status entry is looked up under the same "reportingName:oraSid" key as the
            // version detail; index 2 is the role and index 3 is the open mode.
            ArrayList dataGuardStatus = (ArrayList) dataGuardStatusList.get(reportingName + ":" + oraSid);
            if (dataGuardStatus == null || dataGuardStatus.size() <= 0) {
                return;
            }
            String role = (String) dataGuardStatus.get(2);
            String openMode = (String) dataGuardStatus.get(3);
            // A non-primary database in MOUNTED mode returns without measures; a non-primary
            // database in any other open mode still goes on to the query.
            if (!role.equalsIgnoreCase("PRIMARY") && openMode.equalsIgnoreCase("MOUNTED")) {
                return;
            }
        }
        Connection dbConn = null;
        Statement stmt = null;
        ResultSet rset = null;
        String queryStmt = "select type, paddr, saddr, state Process_state, dead_time dead_time_secs, num_blocked from v$dead_cleanup";
        System.out.println("OraDeadKilProcsTest===>       queryStmt \t" + queryStmt);
        
        try {

            if (!isOracle12c) {
                // This throttle uses "above 3", so with no other path moving the counter, a
                // message is written once every four calls (counter 0, then 4, ...).
                if (msgLogCounter > 3 || msgLogCounter == 0) {
                    logToErrorFile("INFO :", " OraDeadKilProcsTest support from Oracle12C onwards ", "targetHost:" + targetHost + "  reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
                    msgLogCounter = 0;
                }
                msgLogCounter++;
                return;
            }
            if (isMultitenantDb) {
                // A multitenant database is queried only when it is also flagged as CDB; otherwise
                // nothing is collected.
                if (!isCDB) {
                    if (msgLogCounter > 3 || msgLogCounter == 0) {
                        logToErrorFile("INFO", "OraDeadKilProcsTest doesnot run for PDB : ", "targetHost:" + targetHost + "  reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
                        msgLogCounter = 0;
                    }
                    msgLogCounter++;
                    return;
                }

            }
            if(isSSLEnabled){
                dbConn = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, username, password, debug, sslParametersHT);
            }else{
                dbConn = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, username, password, debug);
            }
            if (dbConn == null) {
                logToErrorFile("Error  :", entity, "Connection is null targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
                return;
            }
            try {
                stmt = dbConn.createStatement();
            } catch (Exception e) {
                logToErrorFile("Error :", "OraDeadKilProcsTest Failed to Create Statement targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid, e.toString());
                e.printStackTrace();
                // The connection is closed here because the outer finally is not yet responsible
                // for a statement that was never created.
                closeConn(dbConn);
                return;
            }

           rset = stmt.executeQuery(queryStmt);
           String type = "";
           String paddr = "";
           String saddr = "";
           String stateStr = "";
           double deadTime = 0;
           double numBlocked = 0;
           ArrayList al = null;
            if(rset==null){
                System.out.println("OraDeadKilProcsTest===>      rset==null     ");
            }
            while (rset.next()) {
                al = new ArrayList();
                type = rset.getString(1);
                paddr = rset.getString(2);
                saddr = rset.getString(3);
                stateStr= rset.getString(4).trim();
                deadTime = rset.getDouble(5);
                numBlocked = rset.getDouble(6);
                // Rows with a blank type are skipped. Blank paddr or saddr become the literal
                // "NULL", so a row with type X, no paddr and saddr S gets the key X_NULL_S.
                if(type==null||type.trim().length()==0) continue;
                if(paddr ==null || paddr.trim().length()==0) paddr = "NULL";
                if(saddr ==null || saddr.trim().length()==0) saddr = "NULL";
                String newKey = type + "_" + paddr + "_" + saddr;
                // State text is mapped to a numeric code: UNSAFE TO ATTEMPT is 1, CLEANUP PENDING
                // 2, RESOURCES FREED 3, RESOURCES FREED - PENDING ACK 4, PARTIAL CLEANUP 5, and
                // anything else -5.
                if (stateStr.equalsIgnoreCase("UNSAFE TO ATTEMPT")) {
                    al.add(new Double(1));
                }else if (stateStr.equalsIgnoreCase("CLEANUP PENDING")) {
                    al.add(new Double(2));
                }else if (stateStr.equalsIgnoreCase("RESOURCES FREED")) {
                    al.add(new Double(3));
                }else if (stateStr.equalsIgnoreCase("RESOURCES FREED - PENDING ACK")) {
                    al.add(new Double(4));
                }else if (stateStr.equalsIgnoreCase("PARTIAL CLEANUP")) {
                    al.add(new Double(5));
                }else {
                    al.add(new Double(-5));
                }
                // Each measure list is therefore [stateCode, deadTimeSecs, numBlocked] in that
                // order.
                al.add(new Double(deadTime));
                al.add(new Double(numBlocked));
                // Rows that produce the same key each call addNewMeasure with that key.
                addNewMeasure(newKey, al);
            }
            closeRset(rset);
            closeStmt(stmt);
            closeConn(dbConn);
        } catch (SQLException sqle) {
            logToErrorFile("Error  :", entity + " ComputeMeasures() Could not connect to the database targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid, sqle.toString());
            System.out.println("OraDeadKilProcsTest==>  Could not connect to the database: " + sqle.getMessage());
            return;
        } catch (Exception e) {
            e.printStackTrace();
            logToErrorFile("Error  :", entity + " ComputeMeasures() exception while uploading targetHost:" + targetHost + "  reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid, e.toString());
        } finally {

            // This runs after the explicit closes on the success path as well, so each resource
            // can be closed twice.
            try {
                closeRset(rset);
                closeStmt(stmt);
                closeConn(dbConn);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Close failures are swallowed, so cleanup never throws back into computeMeasures.
     */
    void closeRset(ResultSet rset) {
        try {
            if (rset != null) {
                rset.close();
            }
            rset = null;
        } catch (Exception e) {
            rset = null;
        }

    }

    void closeStmt(Statement stmt) {
        try {
            if (stmt != null) {
                stmt.close();
            }
            stmt = null;
        } catch (Exception e) {
            stmt = null;
        }
    }

    void closeConn(Connection dbConn) {

        try {
            if (dbConn != null) {
                dbConn.close();
            }
            dbConn = null;
        } catch (Exception e) {
            dbConn = null;
        }
    }

    public static void main(String arg[]) {
        // Runs a single collection pass with the command-line parameters; measures are recorded
        // through addNewMeasure rather than through this table.
        OraDeadKilProcsTest newTest = new OraDeadKilProcsTest(arg);

        Hashtable testCompResults = new Hashtable();

        newTest.computeMeasures(testCompResults);
    }

}
