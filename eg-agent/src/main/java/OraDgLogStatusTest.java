/*
 * Reports the state of an Oracle database's archive log destinations. The constructor normalizes
 * the connection, credential and SSL settings taken from its arguments. Each computeMeasures call
 * then adds a measure for each row of v$archive_dest_status whose status is not INACTIVE, holding
 * a numeric status code and a numeric recovery-mode code. All database access goes through
 * ConnectionManager, and the SSL overloads are used whenever the ssl argument was set. An initial
 * check, repeated on later calls until version details are found, decides whether Data Guard is on
 * and which kind of connection to open. Destinations in a bad state also leave their error text in
 * ddLogStatusHash, which is rebuilt on each query run and cleared by freeTest.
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
import java.util.List;

/**
 * Extends GenericTest, whose inherited fields targetHost, portNo, entity, reportingName and debug
 * supply the target and labels used in every ConnectionManager call and log line here.
 */
public class OraDgLogStatusTest extends GenericTest {

    private String oraSid = "";
    private String username = "";
    private String password = "";
    private boolean isOracle12c = false;
    private boolean isCDB = false;
    /**
     * Separator shared by all instances, loaded by the first constructor that finds it unset, with
     * sync0 as the lock.
     */
    private static String fieldSep = new String("");
    private static String sync0 = new String("x");
    /**
     * Maps a destination name to a one-element list holding that row's error column text, only for
     * destinations whose status code is above 2 (FULL, ERROR, DISABLED, BAD PARAM); replaced by a
     * new table on each query run.
     */
    public Hashtable ddLogStatusHash = new Hashtable();
    private boolean isDataguardEnabled = false;
    private boolean isMultitenantDb = false;
    /**
     * Throttles the message that Data Guard is not enabled: it is logged on the first such call
     * and then on every fourth, e.g. calls 1, 5, 9, since the counter must pass 3 before logging
     * again.
     */
    private int msgLogCounter = 0;
    /**
     * Stays true until the version details are read successfully, so the Data Guard availability
     * check and the version lookup repeat on every call until then.
     */
    private boolean isInitCheckNeeded = true;
    public boolean isOracleOnCloud = false;
    /**
     * Throttles the missing-version message: it is logged on the first failure and then on every
     * sixth, e.g. failures 1, 7, 13, because the counter must pass 5 before logging again.
     */
    private int msgLogCounter1 = 0;
    private String isSSL = "";
    private String trustStorePath = "";
    private String trustStoreType = "";
    private String trustStorePassword = "";
    private boolean isSSLEnabled= false;
    final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
    final SimpleDateFormat MY_SDF = new java.text.SimpleDateFormat(EG_TIME_FORMAT);
    /**
     * Settings handed to the SSL overloads of ConnectionManager; computeMeasures fills them only
     * when the trust store path, type and password are all non-blank.
     */
    private Hashtable sslParametersHT = new Hashtable();

    public OraDgLogStatusTest(String args[]) {
        super(args);
        this.setMeasureCount(measureCount);

        // Each setting has a fallback key: the user name falls back to user, and the SID falls
        // back to oracle_sid when info gives null.
        username = this.getValueForParam("username");
        if (username == null)
            username = this.getValueForParam("user");
        password = this.getValueForParam("password");
        oraSid = this.getValueForParam("info");
        if (oraSid == null)
            oraSid = this.getValueForParam("oracle_sid");
        String isCloudHosted = this.getValueForParam("cloud_hosted");

        //for SSL
        isSSL = this.getValueForParam("ssl");

        // Accepts true, yes, T or Y in any case; any other value, or no value, leaves SSL off.
        if (isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.
                              equalsIgnoreCase("yes") || isSSL.
                              equalsIgnoreCase("T") || isSSL.
                              equalsIgnoreCase("Y"))) {

            isSSLEnabled = true;
        } else {
            isSSLEnabled = false;
        }

        trustStorePath = this.getValueForParam("truststore_path");
        // A missing value or the word NULL or none, in any case, becomes an empty string, so later
        // code only has to test the length.
        if (trustStorePath == null ||
            trustStorePath.equalsIgnoreCase("NULL") ||
            trustStorePath.equalsIgnoreCase("none"))
            trustStorePath = "";

        trustStoreType = this.getValueForParam("truststore_type");
        if (trustStoreType == null ||
            trustStoreType.equalsIgnoreCase("NULL") ||
            trustStoreType.equalsIgnoreCase("none"))
            trustStoreType = "";

        trustStorePassword = this.getValueForParam("truststore_password");
        // Decryption runs only when a real value remains, so a missing or placeholder password is
        // never passed to EgCrypt.decrypt.
        if (trustStorePassword == null ||
            trustStorePassword.equalsIgnoreCase("NULL") ||
            trustStorePassword.equalsIgnoreCase("none"))
            trustStorePassword = "";
        else
            trustStorePassword = EgCrypt.decrypt(trustStorePassword);


        if (username == null || username.equalsIgnoreCase("NULL") ||
            username.equalsIgnoreCase("none"))
            username = "";
        if (password == null || password.equalsIgnoreCase("NULL") ||
            password.equalsIgnoreCase("none"))
            password = "";
        else
            password = EgCrypt.decrypt(password);

        if (oraSid == null || oraSid.equalsIgnoreCase("NULL") ||
            oraSid.equalsIgnoreCase("none"))
            oraSid = "";
        // The value is trimmed before comparison, and unlike the ssl flag a bare t is not accepted
        // here.
        if ((isCloudHosted != null) &&
            ((isCloudHosted.trim().equalsIgnoreCase("true")) ||
             (isCloudHosted.trim().equalsIgnoreCase("yes")) ||
             (isCloudHosted.trim().equalsIgnoreCase("y")))) {
            isOracleOnCloud = true;
        }
        // For a cloud-hosted database setSid is skipped, though oraSid is still used in connection
        // calls and in the reportingName:oraSid lookup key.
        if (!isOracleOnCloud)
            this.setSid(oraSid);

        isNewDynamicInfoTest = true;

        // Double-checked initialisation: the second length test inside the lock stops a
        // constructor that waited on sync0 from loading the separator a second time.
        if (fieldSep.length() == 0) {
            synchronized (sync0) {
                if (fieldSep.length() == 0) {
                    EgTesterInfo eti = new EgTesterInfo("agent");
                    fieldSep = eti.getDDSeparator1();
                }
            }
        }

        needAgentlessDD = true;


    }

    /**
     * Writes a debug line to standard output with a day/month/year timestamp with milliseconds,
     * the reporting name and the entity, each in brackets, followed by the message.
     */
    public void printOut(String msg) {
        System.out.println(" >> [ " + MY_SDF.format(new Date()) +
                           " ]  : [ " + this.reportingName + " ] : [ " +
                           this.entity + " ] : [ DEBUG ] : >> " + msg);
    }

    /**
     * Runs in three stages: build the SSL settings, run the initial check while it is still
     * needed, then query the destinations if Data Guard is enabled and the instance passes the
     * role check. Every early return leaves no measures for that call, and results go out only
     * through addNewMeasure.
     */
    public void computeMeasures(Hashtable measureTable) {
      
      if (this.isSSLEnabled) {
          printOut("SSL enabled");
          if (trustStorePath.trim().length()>0
              && trustStoreType.trim().length()>0
              && trustStorePassword.trim().length()>0) {
              String protocol = "tcps";
              String host = this.targetHost;
              String port = this.portNo;
              String sid = this.oraSid;
              // Example: host db1, port 2484 and SID ORCL give
              // jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=tcps)(HOST=db1)(PORT=2484))(CONNECT_DATA=(SERVICE_NAME=ORCL)));
              // the SID is used as a service name.
              String urlWithSSL =
                  "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" +
                  protocol + ")(HOST=" + host + ")(PORT=" + port +
                  "))(CONNECT_DATA=(SERVICE_NAME=" + sid + ")))";
              sslParametersHT.put("isSSLEnabled","True");
              sslParametersHT.put("urlWithSSL", urlWithSSL);
              sslParametersHT.put("trustStorePath", this.trustStorePath);
              sslParametersHT.put("trustStoreType", this.trustStoreType);
              sslParametersHT.put("trustStorePassword", this.trustStorePassword);
              sslParametersHT.put("egReportName", this.reportingName);
              sslParametersHT.put("eGTestName", this.entity);
          } else {
              printOut("Please provide valid key store details");
          }
      } else {
          printOut("SSL is not enabled");
      }
      
      
        // isDataguardEnabled is set on every attempt, even when the version lookup below fails and
        // the whole check has to run again on the next call.
        if (isInitCheckNeeded) {
            if (isSSLEnabled)
              isDataguardEnabled =
              ConnectionManager.checkDataguardAvailability(entity, targetHost,
                                                           portNo, oraSid,
                                                           username, password,
                                                           debug, reportingName,sslParametersHT);
            else
              isDataguardEnabled =
              ConnectionManager.checkDataguardAvailability(entity, targetHost,
                                                           portNo, oraSid,
                                                           username, password,
                                                           debug, reportingName);
            List versionList = new ArrayList();
            // The version list is looked up by reportingName:oraSid, the same key used for the
            // Data Guard status below, and needs at least three entries: index 0 an Integer
            // version, index 1 the CDB flag and index 2 the multitenant flag.
            versionList =
                    ConnectionManager.getOracleVersionDetail(this.reportingName +
                                                             ":" + this.oraSid);
            if (versionList == null || versionList.size() <= 2) {
                if (msgLogCounter1 > 5 || msgLogCounter1 == 0) {
                    this.logToErrorFile("INFO ", entity +
                                        " Couldn't able to find oracle version, versionList :" +
                                        versionList,
                                        "targetHost:" + this.targetHost +
                                        " reportingName :" + this.reportingName +
                                        " Port :" + this.portNo + " SID :" +
                                        this.oraSid);
                    msgLogCounter1 = 0;
                }
                msgLogCounter1++;
            } else {

                int oraVerInt = (Integer)versionList.get(0);
                String isCDBStr = (String)versionList.get(1);

                if (isCDBStr.equalsIgnoreCase("true")) {
                    isCDB = true;
                }

                // Example: the list [19, "false", "true"] sets isOracle12c and isMultitenantDb and
                // leaves isCDB false, which later selects getOraServiceConn.
                if (oraVerInt >= 12) {
                    isOracle12c = true;
                    String isMultitenantDbStr = (String)versionList.get(2);
                    if (isMultitenantDbStr.equalsIgnoreCase("true"))
                        isMultitenantDb = true;
                }
                isInitCheckNeeded = false;
            }
        }

        if (isDataguardEnabled) {
            Hashtable dataGuardStatus = new Hashtable();
            if (isSSLEnabled)
              dataGuardStatus =
                  ConnectionManager.getDataGuardStatus(entity, targetHost,
                                                       portNo, oraSid,
                                                       username, password,
                                                       debug, reportingName,sslParametersHT);
            else
              dataGuardStatus =
                  ConnectionManager.getDataGuardStatus(entity, targetHost,
                                                       portNo, oraSid,
                                                       username, password,
                                                       debug, reportingName);
            // With no status table, or no entry for this database, there is nothing to check, so
            // the call ends without measures.
            if (dataGuardStatus == null || dataGuardStatus.size() == 0)
                return;
            List dbRoleList = new ArrayList();
            dbRoleList =
                    (ArrayList)dataGuardStatus.get(this.reportingName + ":" + this.oraSid);
            if (dbRoleList == null || dbRoleList.size() <= 0)
                return;

            //database role is position 2
            String dbRoleStr = (String)dbRoleList.get(2);
            //open_mode is position 3
            String dbOpenMode = (String)dbRoleList.get(3);
            // Is the instance mounted
            if (!dbRoleStr.equalsIgnoreCase("PRIMARY") &&
                dbOpenMode.equalsIgnoreCase("MOUNTED"))
                return;
            // Rebuilt before the query so that error texts from an earlier call do not remain for
            // destinations that are now healthy.
            ddLogStatusHash = new Hashtable();
            // The column positions read below are 1 for dest_name, 3 for status, 6 for
            // recovery_mode and 13 for error, so reordering the select list would shift them.
            final String DD_QRY_STR =
                    "select dest_name, destination, status, type archival_type, database_mode, recovery_mode, " +
                    "standby_logfile_count \"LOG CNT\", standby_logfile_active \"LOG ACT\",archived_thread# \"AR T#\", applied_thread# \"AP T#\", " +
                    "archived_seq# \"AR S#\", applied_seq# \"AP S#\" ,error from v$archive_dest_status where status <> 'INACTIVE'";
            Connection con = null;
            Statement stmt = null;
            ResultSet rs = null;
            try {
                
              // A multitenant database whose version list says it is not the CDB is reached
              // through getOraServiceConn; every other case uses getConnection, each in its SSL or
              // plain form.
              if (isMultitenantDb && !isCDB) {
                if (isSSLEnabled)
                con =
                        ConnectionManager.getOraServiceConn(entity, targetHost,
                                                            portNo, oraSid,
                                                            username, password,
                                                            debug,sslParametersHT);
                else
                con =
                        ConnectionManager.getOraServiceConn(entity, targetHost,
                                                            portNo, oraSid,
                                                            username, password,
                                                            debug);
                
              } else {
                if (isSSLEnabled)
                con =
                        ConnectionManager.getConnection(entity, targetHost,
                                                        portNo, oraSid,
                                                        username, password,
                                                        debug,sslParametersHT);
                else
                con =
                        ConnectionManager.getConnection(entity, targetHost,
                                                        portNo, oraSid,
                                                        username, password,
                                                        debug);
              }
                // A null connection is logged with the target details and ends the call without
                // measures.
                if (con == null) {
                    this.logToErrorFile("Error  :", entity,
                                        "Connection is null targetHost:" +
                                        this.targetHost + " reportingName :" +
                                        this.reportingName + " Port :" +
                                        this.portNo + " SID :" + this.oraSid);
                    return;
                }
                // If the statement cannot be created, the failure is logged with the target
                // details and the connection is closed before returning.
                try {
                    stmt = con.createStatement();
                } catch (Exception ee) {
                    this.logToErrorFile("Error :",
                                        "OraDgLogStatusTest Failed to Create Statement targetHost:" +
                                        this.targetHost + " reportingName :" +
                                        this.reportingName + " Port :" +
                                        this.portNo + " SID :" + this.oraSid,
                                        ee.toString());
                    ee.printStackTrace();
                    closeConn(con);
                    return;
                }
                rs = stmt.executeQuery(DD_QRY_STR);
                while (rs.next()) {
                    List ddValueList = null;
                    String ddDestName = rs.getString(1);
                    String ddStatus = rs.getString(3);
                    String ddRecoveryMode = rs.getString(6);
                    String errVal = rs.getString(13);
                    ddValueList = new ArrayList();
                    // -5 marks a name that matches none of those tested; it is not above 2, so
                    // such a row is reported but never records an error text.
                    int ddStatusInt = -5;
                    int ddRecoveryModenInt = -5;
                    // Example: ERROR maps to 4, so the row's error column goes into
                    // ddLogStatusHash; DEFERRED maps to 2 and is reported without an error entry.
                    if (ddStatus.equalsIgnoreCase("VALID"))
                        ddStatusInt = 0;
                    else if (ddStatus.equalsIgnoreCase("ALTERNATE"))
                        ddStatusInt = 1;
                    else if (ddStatus.equalsIgnoreCase("DEFERRED"))
                        ddStatusInt = 2;
                    else if (ddStatus.equalsIgnoreCase("FULL"))
                        ddStatusInt = 3;
                    else if (ddStatus.equalsIgnoreCase("ERROR"))
                        ddStatusInt = 4;
                    else if (ddStatus.equalsIgnoreCase("DISABLED"))
                        ddStatusInt = 5;
                    else if (ddStatus.equalsIgnoreCase("BAD PARAM"))
                        ddStatusInt = 6;
                    // Recovery mode names map to 0 through 4 in the order tested; for example,
                    // MANAGED REAL TIME APPLY gives 1 and IDLE gives 4.
                    if (ddRecoveryMode.equalsIgnoreCase("MANAGED"))
                        ddRecoveryModenInt = 0;
                    else if (ddRecoveryMode.equalsIgnoreCase("MANAGED REAL TIME APPLY"))
                        ddRecoveryModenInt = 1;
                    else if (ddRecoveryMode.equalsIgnoreCase("LOGICAL REAL TIME APPLY"))
                        ddRecoveryModenInt = 2;
                    else if (ddRecoveryMode.equalsIgnoreCase("LOGICAL APPLY"))
                        ddRecoveryModenInt = 3;
                    else if (ddRecoveryMode.equalsIgnoreCase("IDLE"))
                        ddRecoveryModenInt = 4;
                    if (ddStatusInt > 2) {
                        List errs = new ArrayList();
                        errs.add(errVal);
                        ddLogStatusHash.put(ddDestName, errs);
                    }
                    // Order matters to the measure: index 0 is the status code and index 1 the
                    // recovery-mode code, both as Double, under the destination name.
                    ddValueList.add(new Double(ddStatusInt));
                    ddValueList.add(new Double(ddRecoveryModenInt));
                    addNewMeasure(ddDestName, ddValueList);
                }
                // Closes the result set, the statement and the connection, in the reverse of the
                // order they were opened.
                closeRs(rs);
                closeStmt(stmt);
                closeConn(con);
            } catch (Exception e) {
                System.out.println("Exception Occured in [" +
                                   this.getClass().getName() +
                                   "].computeMeasures():" + e.toString());
                e.printStackTrace();
                this.logToErrorFile("Error  :", entity +
                                    " ComputeMeasures() exception while uploading targetHost:" +
                                    this.targetHost + " reportingName :" +
                                    this.reportingName + " Port :" +
                                    this.portNo + " SID :" + this.oraSid,
                                    e.toString());
            } finally {
                // Closes whatever was opened, whichever way the try block ended; a failure while
                // closing is only printed.
                try {
                    if (rs != null)
                        rs.close();
                    if (stmt != null)
                        stmt.close();
                    if (con != null)
                        con.close();
                } catch (Exception e) {
                    System.out.println("Exception Occured in [" +
                                       this.getClass().getName() +
                                       "].computeMeasures() - finally block :" +
                                       e.toString());
                }
            }
        } else {
            if (msgLogCounter > 3 || msgLogCounter == 0) {
                this.logToErrorFile("INFO", "OraDgLogStatusTest" +
                                    " will run only for  Data guard enabled Oracle database  ",
                                    "targetHost:" + this.targetHost +
                                    " reportingName :" + this.reportingName +
                                    " Port :" + this.portNo + " SID :" +
                                    this.oraSid);
                msgLogCounter = 0;
            }
            msgLogCounter++;
        }
    }

    /**
     * Closes the result set and silently ignores any failure.
     */
    private void closeRs(ResultSet rs) {
        if (rs != null) {
            try {
                rs.close();
                rs = null;
            } catch (Exception ee) {
                rs = null;
            }
        }
    }

    /**
     * Closes the statement, printing the stack trace of any Exception or other Throwable instead
     * of passing it on, so a failed close never ends computeMeasures.
     */
    private void closeStmt(Statement stmt) {
        if (stmt != null) {
            try {
                stmt.close();
                stmt = null;
            } catch (Exception ee) {
                ee.printStackTrace();
            } catch (Throwable tt) {
                tt.printStackTrace();
            }
        }
    }

    /**
     * Same pattern for the connection: any Exception or other Throwable from close is printed and
     * kept from reaching the caller.
     */
    private void closeConn(Connection con) {
        if (con != null) {
            try {
                con.close();
                con = null;
            } catch (Exception ee) {
                ee.printStackTrace();
            } catch (Throwable tt) {
                tt.printStackTrace();
            }
        }
    }

    /**
     * Empties the saved error texts by assigning a new table; other state, such as
     * isInitCheckNeeded and the log counters, is kept.
     */
    public void freeTest() {
        ddLogStatusHash = new Hashtable();
    }

    /**
     * Builds the test from the command-line arguments and runs a single computeMeasures pass with
     * an empty table.
     */
    public static void main(String[] args) {

        OraDgLogStatusTest t = new OraDgLogStatusTest(args);
        t.computeMeasures(new Hashtable());

    }
}
