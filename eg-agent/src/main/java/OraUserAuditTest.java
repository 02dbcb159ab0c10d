/*
 * Polls an Oracle database's DBA_AUDIT_SESSION view on each run. New session audit rows become
 * counts of logons, logoffs and failed logons, a count of locked-account logons when more than
 * three measures are configured, and per-session detail lists. The constructor reads and
 * normalises the connection, SSL truststore and detail-row parameters. computeMeasures then runs a
 * version and Data Guard probe through ConnectionManager until the version is found, skips mounted
 * standbys, connects and queries. The state carried between runs is prevTimeStamp: when it is
 * empty, a run only records the newest audit timestamp and reports -5 for each measure; once it is
 * set, the next run reads only rows newer than it.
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

public class OraUserAuditTest extends GenericTest {
    private String username;
    private String password, oraSid;
    /**
     * Static, so one separator is shared by every instance; an empty value means it has not been
     * fetched yet. syncLock is the monitor that guards that first fetch.
     */
    private static String fieldSep = new String(""),
            syncLock = new String("x");
    private boolean isOracle12c = false, checkOracleVersion = true, isCDB = false;
    /**
     * Counts consecutive runs where the version lookup failed, so the error-file message is
     * written only on some of those runs.
     */
    private int msgLogCounter = 0;
    private boolean isMultitenantDb = false;
    /**
     * Newest audit timestamp seen so far, in the text form the audit query's TO_DATE mask expects.
     * An empty value makes the next computeMeasures run take a baseline instead of counting.
     */
    private String prevTimeStamp = "";
    public ArrayList loginSessList = new ArrayList();
    public ArrayList logOffSessList = new ArrayList();
    public ArrayList loginFailSessList = new ArrayList();
    /**
     * Caps how many rows go into loginSessList and logOffSessList per run unless showAllDD is set.
     * The constructor overwrites this default.
     */
    private int ddCount = 10;
    private boolean showAllDD = false;
    public boolean isOracleOnCloud = false;
    /**
     * isInitCheckNeeded keeps the Data Guard and version probe running on every call until a
     * version list with at least three entries comes back.
     */
    private boolean isDataguardEnabled = false, isInitCheckNeeded = true;
    public ArrayList lockedUserInfoList = new ArrayList();
    private String isSSL = "", trustStorePath = "", trustStoreType = "",
            trustStorePassword = "";
    private boolean isSSLEnabled = false;
    final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
    final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
    private Hashtable sslParametersHT = new Hashtable();

    /**
     * Each text parameter treats null, "NULL" and "none" (any case) as absent and stores an empty
     * string. The password and truststore password are passed through EgCrypt.decrypt only when
     * present.
     */
    public OraUserAuditTest(String[] componentArgs) {
        super(componentArgs);
        setMeasureCount(measureCount);
        username = getValueForParam("user");
        password = getValueForParam("password");
        oraSid = getValueForParam("info");
        String ddRowCount = getValueForParam("dd_row_count");
        // If "info" is absent, the SID falls back to the "oracle_sid" parameter.
        oraSid = getValueForParam("info");
        if (oraSid == null)
            oraSid = getValueForParam("oracle_sid");

        String cloudHostValue = getValueForParam("cloud_hosted");

        //SSL
        isSSL = getValueForParam("ssl");
        // Any of true, yes, T or Y, ignoring case, turns SSL on; any other value, including a
        // missing one, leaves it off.
        if (isSSL != null
                && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes")
                || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y"))) {
            isSSLEnabled = true;
        } else {
            isSSLEnabled = false;
        }

        trustStorePath = getValueForParam("truststore_path");
        if (trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL")
                || trustStorePath.equalsIgnoreCase("none")) {
            trustStorePath = "";
        }

        trustStoreType = getValueForParam("truststore_type");
        if (trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL")
                || trustStoreType.equalsIgnoreCase("none")) {
            trustStoreType = "";
        }

        trustStorePassword = getValueForParam("truststore_password");
        if (trustStorePassword == null
                || trustStorePassword.equalsIgnoreCase("NULL")
                || trustStorePassword.equalsIgnoreCase("none")) {
            trustStorePassword = "";
        } else {
            trustStorePassword = EgCrypt.decrypt(trustStorePassword);
        }

        if (username == null || username.equalsIgnoreCase("NULL")
                || username.equalsIgnoreCase("none")) {
            username = "";
        }

        if (password == null || password.equalsIgnoreCase("NULL")
                || password.equalsIgnoreCase("none")) {
            password = "";
        } else {
            password = EgCrypt.decrypt(password);
        }

        if (oraSid == null || oraSid.equalsIgnoreCase("NULL")
                || oraSid.equalsIgnoreCase("none"))
            oraSid = "";

        // "all" keeps every logon and logoff detail row. Otherwise the value must parse as an
        // integer: a missing or non-numeric value makes parseInt throw, and ddCount becomes 0, so
        // neither capped list keeps any rows.
        if (ddRowCount != null && ddRowCount.equalsIgnoreCase("all")) {
            showAllDD = true;
        } else {
            try {
                ddCount = Integer.parseInt(ddRowCount);
            } catch (Exception e) {
                ddCount = 0;
            }
        }

        // Surrounding spaces are ignored, and true, yes or y switch cloud mode on. In cloud mode
        // setSid is not called with the SID.
        if (cloudHostValue != null
                && (cloudHostValue.trim().equalsIgnoreCase("true")
                || cloudHostValue.trim().equalsIgnoreCase("yes") ||
                cloudHostValue.trim().equalsIgnoreCase("y"))) {
            isOracleOnCloud = true;
        }
        if (!isOracleOnCloud)
            setSid(oraSid);

        isNewDynamicInfoTest = true;
        // Double-checked lazy fetch of the shared separator. Only the first instance to find it
        // empty inside the lock calls EgTesterInfo, and later instances skip the lock entirely.
        if (fieldSep.length() == 0) {
            synchronized (syncLock) {
                if (fieldSep.length() == 0) {
                    EgTesterInfo egti = new EgTesterInfo("agent");
                    fieldSep = egti.getDDSeparator1();
                }
            }
        }
        needAgentlessDD = true;
    }

    /**
     * Writes a debug line to standard output stamped with the current time in EG_TIME_FORMAT,
     * tagged with the reporting name and entity.
     */
    public void printOut(String msg) {
        System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ]  : [ " +
                reportingName + " ] : [ " + entity + " ] : [ DEBUG ] : >> " + msg);
    }

    /**
     * A run either records a baseline timestamp or counts the rows newer than the last one. It
     * returns early with no measures when the probe shows a mounted non-primary database, when the
     * Data Guard status is empty, or when no connection is obtained.
     */
    public void computeMeasures(Hashtable measureTable) {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        String query;
        ArrayList measureList;
        // The detail lists are replaced on every run, so each run's lists describe only that run's
        // rows.
        loginSessList = new ArrayList();
        logOffSessList = new ArrayList();
        loginFailSessList = new ArrayList();
        lockedUserInfoList = new ArrayList();
        if (isSSLEnabled) {
            printOut("SSL enabled");
            // The SSL table is filled only when all three truststore values are non-blank. If one
            // is missing, isSSLEnabled stays true and the SSL overloads below still receive
            // sslParametersHT with whatever it already holds.
            if (trustStorePath.trim().length() > 0
                    && trustStoreType.trim().length() > 0
                    && trustStorePassword.trim().length() > 0) {
                String protocol = "tcps";
                // The connect descriptor uses the tcps protocol and takes the SID as the
                // SERVICE_NAME.
                String urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" +
                        protocol + ")(HOST=" + targetHost + ")(PORT=" + portNo +
                        "))(CONNECT_DATA=(SERVICE_NAME=" + oraSid + ")))";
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
        if (isInitCheckNeeded) {
            if (isSSLEnabled) {
                isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, username, password, debug, reportingName, sslParametersHT);
            } else {
                isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, username, password, debug, reportingName);
            }
            ArrayList versionList = new ArrayList();
            versionList = ConnectionManager.getOracleVersionDetail(reportingName + ":" + oraSid);
            // The version list must have at least three entries. Index 0 is an Integer version,
            // index 1 says whether CDB is supported, and index 2, read only when the version is 12
            // or higher, says whether the database is multitenant.
            if (versionList != null && versionList.size() > 2) {
                int version = (Integer) versionList.get(0);
                String isCDB12cSupportedStr = (String) versionList.get(1);
                if (isCDB12cSupportedStr.equalsIgnoreCase("true"))
                    isCDB = true;
                if (version >= 12) {
                    isOracle12c = true;
                    String multiTenantStr = (String) versionList.get(2);
                    if (multiTenantStr.equalsIgnoreCase("true")) {
                        isMultitenantDb = true;
                    }
                }
                isInitCheckNeeded = false;
            } else {
                // The throttle logs when the counter is 0 or above 5. Trace: the first failing run
                // logs and leaves the counter at 1; runs two to six move it to 6 without logging;
                // the seventh logs and resets it. So one message is written every sixth failing
                // run.
                if (msgLogCounter > 5 || msgLogCounter == 0) {
                    logToErrorFile("INFO ", entity +
                                    " Couldn't able to find oracle version, versionList :" +
                                    versionList,
                            " targetHost:" + targetHost + " reportingName :" +
                                    reportingName + " Port :" + portNo + " SID :" + oraSid);
                    msgLogCounter = 0;
                }
                msgLogCounter++;
            }
        }

        // Skip standby databases that are only mounted
        if (isDataguardEnabled) {
            Hashtable allDgStatusInfoHT = new Hashtable();
            if (isSSLEnabled) {
                allDgStatusInfoHT = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, username, password, debug, reportingName, sslParametersHT);
            } else {
                allDgStatusInfoHT = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, username, password, debug, reportingName);
            }
            if (allDgStatusInfoHT == null || allDgStatusInfoHT.size() == 0)
                return;

            ArrayList dgStatusList = (ArrayList) allDgStatusInfoHT.get(reportingName + ":" + oraSid);
            if (dgStatusList == null || dgStatusList.size() <= 0)
                return;

            // Index 2 of the status list is read as the database role and index 3 as the open
            // mode.
            String databaseRole = (String) dgStatusList.get(2);
            String openMode = (String) dgStatusList.get(3);
            if (!databaseRole.equalsIgnoreCase("PRIMARY") && (openMode.equalsIgnoreCase("MOUNTED"))) {
                return;
            }
        }

        // A multitenant database that is not flagged as CDB is reached through the service
        // connection; every other case uses the ordinary connection.
        if ((isMultitenantDb) && (!isCDB)) {
            if (isSSLEnabled) {
                conn = ConnectionManager.getOraServiceConn(entity, targetHost, portNo, oraSid, username, password, debug, sslParametersHT);
            } else {
                conn = ConnectionManager.getOraServiceConn(entity, targetHost, portNo, oraSid, username, password, debug);
            }
        } else {
            if (isSSLEnabled) {
                conn = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, username, password, debug, sslParametersHT);
            } else {
                conn = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, username, password, debug);
            }
        }
        if (conn == null) {
            logToErrorFile("Error  :", entity, "Connection is null" +
                    " targetHost:" + targetHost + " reportingName :" +
                    reportingName + " Port :" + portNo + " SID :" + oraSid);
            return;
        }

        try {
            // If the statement cannot be created, the connection is closed and the run ends
            // without calling addNewMeasure.
            try {
                stmt = conn.createStatement();
            } catch (Exception e) {
                logToErrorFile("Error :",
                        entity + " Failed to Create Statement" + " targetHost:" +
                                targetHost + " reportingName :" + reportingName + " Port :" +
                                portNo + " SID :" + oraSid, e.toString());
                e.printStackTrace();
                closeConn(conn);
                return;
            }
            measureList = new ArrayList();
            // A non-empty prevTimeStamp means a baseline exists, so only rows after it are read.
            // The query filters with a strict greater-than, so the row that set the baseline is
            // not counted again.
            if (prevTimeStamp != null && prevTimeStamp.length() > 0) {
                boolean isFirstRec = true;
                // Rows come back newest first. That order lets the first row update prevTimeStamp,
                // and it makes the capped lists keep the newest sessions.
                query = "select sessionid, os_username, os_process," + "username ,"
                        + " userhost, terminal, timestamp," +
                        "logoff_time,action_name,returncode from dba_audit_session where timestamp > " +
                        "TO_DATE('" + prevTimeStamp + "', " +
                        "'yyyy-mm-dd HH24:MI:SS ') " + " order by timestamp desc ";

                System.out.println(entity + " userAuditQry::" + query);
                rs = stmt.executeQuery(query);
                String sessionid = "";
                String os_username = "";
                String os_process = "";
                String user_name = "";
                String userhost = "";
                String terminal = "";
                String timestamp = "";
                String logoffTime = "";
                String actionName = "";
                String returnCode = "";
                String diagInfo = "";
                double loginSessCount = 0;
                double logOffSessCount = 0;
                double loginFailSessCount = 0;
                double lockedSessCount = 0;
                System.out.println(entity + " showAllDD::" + showAllDD);
                System.out.println(entity + " ddCount::" + ddCount);
                while (rs.next()) {
                    sessionid = getValue(rs.getString(1));
                    os_username = getValue(rs.getString(2));
                    os_process = getValue(rs.getString(3));
                    user_name = getValue(rs.getString(4));
                    userhost = getValue(rs.getString(5));
                    terminal = getValue(rs.getString(6));
                    timestamp = getValue(rs.getString(7));
                    logoffTime = getValue(rs.getString(8));
                    actionName = getValue(rs.getString(9));
                    returnCode = getValue(rs.getString(10));
                    logoffTime = checkDateFormat(logoffTime);
                    timestamp = checkDateFormat(timestamp);
                    // Logon rows are split by return code: 1017 goes to the failure list, 28000 to
                    // the locked list, and any other code to the logon list. Only the logon list
                    // is capped by ddCount.
                    if (actionName.equalsIgnoreCase("LOGON")) {
                        // loginTime is the display form, while timestamp keeps the database text,
                        // because timestamp may later become prevTimeStamp.
                        String loginTime = timestamp;
                        if (!loginTime.equalsIgnoreCase("-"))
                            loginTime = getDateFormat(timestamp);
                        if (returnCode != null && returnCode.equalsIgnoreCase("1017")) {
                            // Each detail row joins nine fields with fieldSep: session id, OS
                            // user, OS process, database user, host, terminal, logon time, logoff
                            // time and return code.
                            diagInfo = sessionid + fieldSep +
                                    os_username + fieldSep + os_process + fieldSep +
                                    user_name + fieldSep + userhost + fieldSep +
                                    terminal + fieldSep + loginTime + fieldSep +
                                    logoffTime + fieldSep + returnCode;
                            loginFailSessCount++;
                            loginFailSessList.add(diagInfo);
                        } else if (returnCode != null && returnCode.equalsIgnoreCase("28000")) {
                            diagInfo = sessionid + fieldSep +
                                    os_username + fieldSep + os_process + fieldSep +
                                    user_name + fieldSep + userhost + fieldSep +
                                    terminal + fieldSep + loginTime + fieldSep +
                                    logoffTime + fieldSep + returnCode;
                            lockedSessCount++;
                            lockedUserInfoList.add(diagInfo);
                        } else {
                            diagInfo = sessionid + fieldSep +
                                    os_username + fieldSep + os_process + fieldSep +
                                    user_name + fieldSep + userhost + fieldSep +
                                    terminal + fieldSep + loginTime + fieldSep +
                                    logoffTime + fieldSep + returnCode;
                            // Counts include every row even when the list is capped. For example,
                            // with ddCount 10 and 25 ordinary logons, the count is 25 and the list
                            // holds the 10 newest.
                            loginSessCount++;
                            if (showAllDD)
                                loginSessList.add(diagInfo);
                            else if (loginSessList.size() < ddCount) {
                                loginSessList.add(diagInfo);
                            }
                        }
                    } else {
                        // Rows with any other action are treated as logoffs. Their logon field is
                        // written as "-", and their logoff time is reformatted unless it is "-".
                        if (!logoffTime.equalsIgnoreCase("-"))
                            logoffTime = getDateFormat(logoffTime);
                        diagInfo = sessionid + fieldSep +
                                os_username + fieldSep + os_process + fieldSep +
                                user_name + fieldSep + userhost + fieldSep +
                                terminal + fieldSep + "-" + fieldSep +
                                logoffTime + fieldSep + returnCode;
                        logOffSessCount++;
                        if (showAllDD) {
                            logOffSessList.add(diagInfo);
                        } else if (logOffSessList.size() < ddCount) {
                            logOffSessList.add(diagInfo);
                        }
                    }
                    // Rows are newest first; remember the newest timestamp for the next run
                    if (isFirstRec) {
                        System.out.println(entity + " timeStamp::" + timestamp);
                        // A row with no timestamp clears prevTimeStamp and leaves isFirstRec true,
                        // so the next row may set it. If every row lacks a timestamp, the next run
                        // takes a baseline; if there are no rows, prevTimeStamp is unchanged.
                        if (!timestamp.equalsIgnoreCase("-")) {
                            prevTimeStamp = timestamp;
                            isFirstRec = false;
                        } else {
                            prevTimeStamp = "";
                        }

                    }
                }
                // Measures are added in a fixed order: logons, logoffs, failed logons, then locked
                // logons only when measureCount is above 3.
                measureList.add(new Double(loginSessCount));
                measureList.add(new Double(logOffSessCount));
                measureList.add(new Double(loginFailSessCount));
                if (measureCount > 3)
                    measureList.add(new Double(lockedSessCount));
            } else {
                // The baseline query fetches only the single newest audit timestamp. On an empty
                // audit table, getString is never called, timeStamp stays "", and the next run
                // baselines again.
                query = "select * from (select TIMESTAMP from DBA_AUDIT_SESSION ORDER BY TIMESTAMP DESC) " +
                        "where ROWNUM <= 1";
                System.out.println(entity + " timeFrameQry::" + query);
                rs = stmt.executeQuery(query);
                String timeStamp = "";
                while (rs.next()) {
                    timeStamp = rs.getString(1);
                }
                timeStamp = checkDateFormat(timeStamp);
                // A baseline run reports -5 for each measure, since there is no earlier point to
                // count from.
                measureList.add(new Double(-5));
                measureList.add(new Double(-5));
                measureList.add(new Double(-5));
                if (measureCount > 3)
                    measureList.add(new Double(-5));
                prevTimeStamp = timeStamp;
            }

            closeRs(rs);
            closeStmt(stmt);
            closeConn(conn);
            System.out.println(entity + " prevTimeStamp::" + prevTimeStamp +
                    " targetHost:" + targetHost + " reportingName :" +
                    reportingName + " Port :" + portNo + " SID :" + oraSid);
            System.out.println(entity + " measureList::" + measureList +
                    " targetHost:" + targetHost + " reportingName :" +
                    reportingName + " Port :" + portNo + " SID :" + oraSid);
            System.out.println(entity + " loginSessList::" + loginSessList +
                    " targetHost:" + targetHost + " reportingName :" +
                    reportingName + " Port :" + portNo + " SID :" + oraSid);
            System.out.println(entity + " logOffSessList::" + logOffSessList +
                    " targetHost:" + targetHost + " reportingName :" +
                    reportingName + " Port :" + portNo + " SID :" + oraSid);
            System.out.println(entity + " loginFailSessList::" +
                    loginFailSessList + " targetHost:" + targetHost +
                    " reportingName :" + reportingName + " Port :" + portNo +
                    " SID :" + oraSid);
            System.out.println(entity + " lockedUserInfoList::" +
                    lockedUserInfoList + " targetHost:" + targetHost +
                    " reportingName :" + reportingName + " Port :" + portNo +
                    " SID :" + oraSid);
            // Measures are published only here, after all rows are read. The exception path below
            // never publishes a partial list.
            addNewMeasure(measureList);
        } catch (Exception e) {
            e.printStackTrace();
            logToErrorFile("Error  :",
                    entity + " ComputeMeasures() exception while uploading" +
                            " targetHost:" + targetHost + " reportingName :" +
                            reportingName + " Port :" + portNo + " SID :" + oraSid,
                    e.toString());
            // Clearing the timestamp after a failure makes the next run take a fresh baseline and
            // report -5 instead of counting from the old point.
            prevTimeStamp = "";
        } finally {
            closeRs(rs);
            closeStmt(stmt);
            closeConn(conn);
        }
    }

    /**
     * Cuts the text at the first dot, so the fractional seconds drop and what remains matches the
     * query's TO_DATE mask. For example, "12:30:45.0" becomes "12:30:45". Null or empty input
     * returns an empty string.
     */
    private String checkDateFormat(String timeStamp) {
        String timeText = "";
        if (timeStamp != null && timeStamp.length() > 0) {
            if (timeStamp.indexOf(".") > -1)
                timeText =
                        timeStamp.substring(0, timeStamp.indexOf("."));
            else
                timeText = timeStamp;
        }
        return timeText;
    }

    /**
     * Resets the four detail lists to new empty lists.
     */
    public void freeTest() {
        loginSessList = new ArrayList();
        logOffSessList = new ArrayList();
        loginFailSessList = new ArrayList();
        lockedUserInfoList = new ArrayList();

    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" text and returns it as "MM/dd/yyyy HH:mm:ss". If parsing fails,
     * it prints the error and returns "-".
     */
    private String getDateFormat(String input) {
        String in = input;
        String finalDateStr = "-";
        try {
            Date today = new Date();
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(in);
            java.text.SimpleDateFormat sdf =
                    new java.text.SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            finalDateStr = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(this.getClass().getName() +
                    ".getDateFormat() method : " + e.toString());
        }
        return (finalDateStr.trim());
    }


    /**
     * Maps null or blank column text to "-" and trims anything else. That is why later steps
     * compare values against "-".
     */
    private String getValue(String val) {
        if (val == null || val.trim().length() == 0) {
            return "-";
        }
        return val.trim();
    }


    /**
     * Closes the result set and swallows any exception. computeMeasures calls it both after
     * success and in finally, so the same result set can be closed twice.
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
     * Closes the statement, printing any exception or other throwable instead of passing it on.
     */
    private void closeStmt(Statement stmt) {
        if (stmt != null) {
            try {
                stmt.close();
                stmt = null;
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Closes the connection, printing any exception or other throwable instead of passing it on.
     */
    private void closeConn(Connection conn) {
        if (conn != null) {
            try {
                conn.close();
                conn = null;
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Builds a test from the command-line arguments and runs a single pass with an empty measure
     * table.
     */
    public static void main(String[] args) {
        OraUserAuditTest oot = new OraUserAuditTest(args);
        oot.computeMeasures(new Hashtable());
    }
}
