/*
 * Collects two Oracle cursor measures for one database: the total of open cursors and a
 * utilization percentage, plus detail strings for the largest cursor holders. The constructor
 * reads the connection parameters, decrypts passwords and turns null or none values into empty
 * strings. Each computeMeasures call builds the SSL settings, runs version and Data Guard checks
 * through ConnectionManager, skips mounted standby and container databases, then runs three
 * queries on one statement. It hands the two measures to addNewMeasure, and keeps the detail rows
 * in cursorDDList until the next run or freeTest replaces it.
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

/*
 * Metrics: 1) No of cursors    2) Cursors Utilization
 */

public class OraCursorTest extends GenericTest {

    private String oraSid;
    private String userName;
    private String userPasswd;
    /**
     * Column 2 is the open_cursors parameter as a number; computeMeasures reads only that column
     * and keeps the last row's value.
     */
    static private String maxCursorQry = " SELECT a.value,to_number(b.value)  FROM v$sysstat a, v$parameter b" + "  WHERE a.name='opened cursors current' " + "and b.name='open_cursors'";
    /**
     * Gives one row per group with its cursor count in column 3, sorted by that count descending,
     * so the first ddCount rows are the largest holders.
     */
    static private String currCursorQry = "select  A.sid ,A.user_name, count(*) as \"OPEN CURSORS\",A.CURSOR_TYPE, B.sql_text from v$open_cursor A,V$SQLAREA B WHERE A.SQL_ID=B.SQL_ID  group by A.sid ,A.sql_text,B.sql_text,A.user_name,A.CURSOR_TYPE  order by 3 desc";
    /**
     * Column 3 is active plus inactive sessions that have a username; the utilization divides by
     * it together with open_cursors.
     */
    static private String totalSessionQry = "SELECT x.user_active \"USER ACTIVE\", y.user_inactive \"USER INACTIVE\", x.user_active + y."
            + "user_inactive \"TOTAL SESSION\" FROM ( SELECT COUNT(*) AS USER_ACTIVE from v$session where status='ACTIVE' "
            + "AND USERNAME IS NOT NULL) X, (SELECT COUNT (*) AS USER_INACTIVE from v$session where " + "status='INACTIVE' AND USERNAME IS NOT NULL) Y";

    /**
     * Value reported when a measure cannot be computed; the constructor changes it to -5 for
     * passive runs.
     */
    long defValue = -1L;
    private boolean isOracle12c = false;
    private boolean isCDB = false;
    /**
     * Throttles repeated INFO logs; the version-lookup failure path and the CDB skip path share it
     * but use different thresholds.
     */
    private int msgLogCounter = 0;
    private boolean isMultitenantDb = false;
    private boolean isDataguardEnabled = false;
    /**
     * Stays true until a version lookup returns more than two entries, so the Data Guard and
     * version checks repeat on every call until then.
     */
    private boolean isInitCheckNeeded = true;
    /**
     * Upper bound on detail rows kept per run, taken from the ddCount parameter with a default of
     * 5.
     */
    private double ddCount = 5D;
    public ArrayList cursorDDList = new ArrayList();
    /**
     * Separator placed between detail fields and shared by all instances; empty means not yet
     * loaded, and sepLock guards the one-time load in the constructor.
     */
    private static String fieldSep = new String("");
    private static String sepLock = new String("x");

    private String isSSL = "";
    private String trustStorePath = "";
    private String trustStoreType = "";
    private String trustStorePassword = "";
    private boolean isSSLEnabled = false;
    final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
    final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
    /**
     * Filled only when SSL is on and all three trust store values are non-empty; the SSL overloads
     * of ConnectionManager receive it.
     */
    private Hashtable sslParametersHT = new Hashtable();

    /**
     * Prints a debug line with a millisecond timestamp, the reporting name and the entity.
     */
    public void printOut(String message) {
        System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ]  : [ " + reportingName + " ] : [ " + entity + " ] : [ DEBUG ] : >> " + message);
    }

    /**
     * Runs a single measurement from command-line arguments with an empty measure table.
     */
    public static void main(String arg[]) {
        OraCursorTest ot1 = new OraCursorTest(arg);
        ot1.computeMeasures(new Hashtable());
    }

    public OraCursorTest(String[] args) {
        super(args);
        setMeasureCount(measureCount);
        // The user parameter is read only when username is absent.
        userName = getValueForParam("username");
        if (userName == null) {
            userName = getValueForParam("user");
        }
        userPasswd = getValueForParam("password");
        oraSid = getValueForParam("info");
        String ddCountStr = getValueForParam("ddCount");
        isSSL = getValueForParam("ssl");

        // true, yes, T or Y in any letter case turn SSL on; any other value, or no value, turns it
        // off.
        if (isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y"))) {
            isSSLEnabled = true;
        } else {
            isSSLEnabled = false;
        }

        trustStorePath = getValueForParam("truststore_path");
        if (trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none")) {
            trustStorePath = "";
        }

        trustStoreType = getValueForParam("truststore_type");
        if (trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none")) {
            trustStoreType = "";
        }

        trustStorePassword = getValueForParam("truststore_password");
        if (trustStorePassword != null && !trustStorePassword.equalsIgnoreCase("NULL") && !trustStorePassword.equalsIgnoreCase("none")) {
            // Non-empty stored passwords are decrypted with EgCrypt; null, NULL and none become
            // empty strings.
            trustStorePassword = EgCrypt.decrypt(trustStorePassword);
        } else {
            trustStorePassword = "";
        }

        if (userName == null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none")) {
            userName = "";
        }
        if (userPasswd != null && !userPasswd.equalsIgnoreCase("NULL") && !userPasswd.equalsIgnoreCase("none")) {
            userPasswd = EgCrypt.decrypt(userPasswd);
        } else {
            userPasswd = "";
        }
        if (oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")) {
            oraSid = "";
        }
        setSid(oraSid);
        isNewDynamicInfoTest = true;
        if (isPassive) {
            defValue = -5L;
        }
        // A ddCount that is not an integer falls back to 5; an absent or none value keeps the
        // field default of 5.
        if (!(ddCountStr == null || ddCountStr.equalsIgnoreCase("none"))) {
            try {
                this.ddCount = Integer.parseInt(ddCountStr);
            } catch (NumberFormatException e) {
                this.ddCount = 5D;
                e.printStackTrace();
            }
        }
        // Checked again inside the lock so that only the first constructor to hold the lock loads
        // the separator from EgTesterInfo.
        if (fieldSep.length() == 0) {
            synchronized (sepLock) {
                if (fieldSep.length() == 0) {
                    EgTesterInfo info = new EgTesterInfo("agent");
                    fieldSep = info.getDDSeparator1();
                }
            }
        }
    }

    public void computeMeasures(Hashtable measureTable) {

        if (isSSLEnabled) {
            printOut("SSL enabled");
        } else {
            printOut("SSL is not enabled");
        }

        if (isSSLEnabled) {
            // When any trust store value is blank, the method only prints a message and the table
            // gets no entries.
            if (trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0) {
                String oraProtocol = "tcps";
                String hostName = targetHost;
                String portNumber = portNo;
                String serviceName = oraSid;

                // Builds a TCPS descriptor URL from the target host, the port and the info
                // parameter, which serves as the service name.
                final String urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" + oraProtocol + ")(HOST=" + hostName + ")(PORT=" + portNumber
                        + "))(CONNECT_DATA=(SERVICE_NAME=" + serviceName + ")))";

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
        }

        if (isInitCheckNeeded) {
            if (isSSLEnabled) {
                this.isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, userName, userPasswd, debug, reportingName, sslParametersHT);
            } else {
                this.isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, userName, userPasswd, debug, reportingName);
            }
            ArrayList versionList = new ArrayList();
            // Looked up by reportingName:oraSid; entry 0 is the major version and entry 1 the CDB
            // flag, and entry 2, the multitenant flag, is read only for version 12 or higher.
            ArrayList list = ConnectionManager.getOracleVersionDetail(reportingName + ":" + oraSid);
            if (list != null && list.size() > 2) {
                int oraHomeVersion = (Integer) list.get(0);
                String isCDBVersion = (String) list.get(1);
                if (isCDBVersion.equalsIgnoreCase("true")) {
                    isCDB = true;
                }
                if (oraHomeVersion >= 12) {
                    this.isOracle12c = true;
                    String isMultiDb = (String) list.get(2);
                    if (isMultiDb.equalsIgnoreCase("true")) {
                        this.isMultitenantDb = true;
                    }
                }
                isInitCheckNeeded = false;
            } else {
                // Logs on the first failure and then on every sixth: the counter runs from 1 to 5
                // silently, reaches 6, logs, and restarts at 0.
                if (msgLogCounter > 5 || msgLogCounter == 0) {
                    logToErrorFile("INFO ", entity + " Couldn't able to find oracle version, versionList :" + list, "targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
                    msgLogCounter = 0;
                }
                msgLogCounter++;
            }
        }
        if (this.isDataguardEnabled) {
            Hashtable dgStatusTable = new Hashtable();
            if (isSSLEnabled) {
                dgStatusTable = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, userName, userPasswd, debug, reportingName, sslParametersHT);
            } else {
                dgStatusTable = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, userName, userPasswd, debug, reportingName);
            }
            if (dgStatusTable == null || dgStatusTable.size() == 0) {
                return;
            }
            // Entry 2 is the database role and entry 3 its open status; when there is no entry for
            // this database, the run ends without measures.
            ArrayList list = (ArrayList) dgStatusTable.get(reportingName + ":" + oraSid);
            if (list != null && list.size() > 0) {
                String databaseRole = (String) list.get(2);
                String dbOpenStatus = (String) list.get(3);
                if (!databaseRole.equalsIgnoreCase("PRIMARY") && dbOpenStatus.equalsIgnoreCase("MOUNTED")) {
                    return;// a mounted non-primary database is skipped
                }
            } else {
                return;
            }
        }

        ResultSet rsObject = null;
        Connection connObject = null;
        Statement stmtObject = null;
        ArrayList oraCursorList = new ArrayList();
        String ddStr = "";
        try {
            // Container databases in a multitenant setup are skipped with a throttled log on the
            // first call and then every fourth; other multitenant databases connect through a
            // service connection.
            if (isMultitenantDb) {
                if (isCDB) {
                    if (msgLogCounter > 3 || msgLogCounter == 0) {
                        logToErrorFile("INFO", "[OraCursorTest] doesnot run for CDB : ", "targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
                        msgLogCounter = 0;
                    }
                    msgLogCounter++;
                    return;
                }
                if (isSSLEnabled) {
                    connObject = ConnectionManager.getOraServiceConn(entity, targetHost, portNo, oraSid, userName, userPasswd, debug, sslParametersHT);
                } else {
                    connObject = ConnectionManager.getOraServiceConn(entity, targetHost, portNo, oraSid, userName, userPasswd, debug);
                }
            } else {
                if (isSSLEnabled) {
                    connObject = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, userName, userPasswd, debug, sslParametersHT);
                } else {
                    connObject = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, userName, userPasswd, debug);
                }
            }
            if (connObject == null) {
                logToErrorFile("Error  :", entity, "Connection is null targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
                return;
            }

            // If the statement cannot be created, the connection is closed here and the method
            // returns; the finally block still runs.
            try {
                stmtObject = connObject.createStatement();
            } catch (Exception ex) {
                logToErrorFile("Error :", "OraCumLogonTest Failed to Create Statement reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid, ex.toString());
                ex.printStackTrace();
                try {
                    if (connObject != null) {
                        connObject.close();
                    }
                    return;
                } catch (Exception e) {
                    return;
                }
            }

            rsObject = stmtObject.executeQuery(maxCursorQry);
            // Both start at defValue, so a query that returns no rows leaves the failure marker in
            // place.
            double maxCursor = defValue;
            double currCursors = defValue;
            // If the query returns more than one row, only the last row's value is kept.
            while (rsObject.next()) {
                maxCursor = rsObject.getDouble(2);
            }
            closeRs(rsObject);
            double activeSession = 0D;
            rsObject = stmtObject.executeQuery(totalSessionQry);
            while (rsObject.next()) {
                activeSession = rsObject.getDouble(3);

            }
            closeRs(rsObject);
            String usrName = "";
            String cursrType = "";
            double cursrCnt = 0D;
            String sqlTxt = "";
            String errMsg = "";
            int counter = 0;
            cursorDDList = new ArrayList();
            rsObject = stmtObject.executeQuery(currCursorQry);
            // currCursors leaves defValue at the first row and sums column 3 over all rows, but
            // only the first ddCount rows, which are the largest given the query's order, become
            // detail strings.
            while (rsObject.next()) {
                double cursc = rsObject.getDouble(3);
                if (currCursors < 0)
                    currCursors = 0;
                currCursors += cursc;
                if (counter < ddCount) {
                    usrName = getValue(rsObject.getString(1));
                    cursrType = getValue(rsObject.getString(2));
                    cursrCnt = cursc;
                    sqlTxt = getValue(rsObject.getString(4));
                    // Column 5 is capped at 2048 characters by checkSize.
                    errMsg = checkSize(rsObject.getString(5), 2048);
                    // Joins five fields with fieldSep; the count is formatted as a double, for
                    // example 12.0.
                    ddStr = usrName + fieldSep + cursrType + fieldSep + cursrCnt + fieldSep + sqlTxt + fieldSep + errMsg;
                    cursorDDList.add(ddStr);
                    counter++;
                }
            }
            closeRs(rsObject);
            closeStmt(stmtObject);
            closeConn(connObject);
            System.out.println(entity + ":cursorDDList:" + cursorDDList);
            // Measure 1 is the summed open cursors and measure 2 the utilization, in that order.
            oraCursorList.add(new Double(currCursors));
            // A negative value means a query returned no rows, so the utilization reports
            // defValue; an open_cursors of zero gives 0 and avoids dividing by it.
            if (maxCursor < 0 || currCursors < 0) {
                oraCursorList.add(new Double(defValue));
            } else if (maxCursor == 0) {
                oraCursorList.add(new Double(0));
            } else {
                double cursorUtilize = 0D;
                if (activeSession > 0) {
                    // Percent of a capacity of open_cursors times sessions: 600 cursors, an
                    // open_cursors of 300 and 4 sessions give 600*100/(300*4) = 50. With no
                    // sessions it stays 0.
                    cursorUtilize = (currCursors * 100) / (maxCursor * activeSession);
                }

                oraCursorList.add(new Double(cursorUtilize));
            }

            System.out.println(entity + ":measureList:" + oraCursorList);
            super.addNewMeasure(oraCursorList);

        } catch (Exception excp) {
            logToErrorFile("Error :", entity + " ComputeMeasures() exception while uploading targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid, excp.toString());
            excp.printStackTrace();
            return;
        } finally {
            closeRs(rsObject);
            closeStmt(stmtObject);
            closeConn(connObject);
        }

    } // end of function

    /**
     * Drops the detail rows from the last run; computeMeasures also starts a fresh list on each
     * run.
     */
    public void freeTest() {
        cursorDDList = new ArrayList();
    }

    /**
     * Ignores any close error silently, while closeStmt and closeConn print the stack trace.
     */
    private void closeRs(ResultSet rsObj) {
        if (rsObj != null) {
            try {
                rsObj.close();
                rsObj = null;
            } catch (Exception ignored) {
            }
        }
    }

    // Close All The Objects related to Database.
    private void closeStmt(Statement stmt) {
        if (stmt != null) {
            try {
                stmt.close();
                stmt = null;
            } catch (Exception sqlex) {
                sqlex.printStackTrace();
            } catch (Throwable tr1) {
                tr1.printStackTrace();
            }
        }
    }

    private void closeConn(Connection con) {
        if (con != null) {
            try {
                con.close();
                con = null;
            } catch (Exception sqlex) {
                sqlex.printStackTrace();
            } catch (Throwable tr1) {
                tr1.printStackTrace();
            }
        }
    }

    // For Null and empty String
    private String getValue(String ddval) {
        // Returns the trimmed value, or - for null or whitespace-only input.
        if (ddval == null || ddval.trim().length() == 0) {
            ddval = "-";
        } else {
            ddval = ddval.trim();
        }
        return ddval;
    }

    // For Null and empty String; longer values are truncated
    private String checkSize(String ddval, int len) {
        // Keeps values up to len characters; longer ones keep len-4 characters plus two dots, so a
        // 3000-character text becomes 2046 characters. Null or empty becomes -, and whitespace is
        // not trimmed.
        if (ddval == null || ddval.length() <= 0) {
            ddval = "-";
        } else if (ddval.length() > len) {
            ddval = ddval.substring(0, len - 4) + "..";
        }
        return ddval;
    }

} // end of class
