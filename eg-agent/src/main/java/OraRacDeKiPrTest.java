/*
 * Collects dead-process cleanup rows from an Oracle cluster's gv$dead_cleanup view and reports one
 * three-value measure row per entry, plus a "Summary" row. The constructor reads and normalizes
 * the test parameters and decrypts secrets. computeMeasures then optionally builds an SSL
 * parameter table, opens a connection through ConnectionManager, runs the query, and maps each row
 * to measures. The row names it emits are kept in prevInfoList between calls, so a later run that
 * cannot connect can report -1 values for the same names. main builds one instance from the
 * command-line arguments and runs a single collection.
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

public class OraRacDeKiPrTest extends GenericTest{

    private String oraSid = "";
    private String userName = "";
    private String userPasswd = "";

    private boolean service = true;
    private String serviceName = "";

    private String isSSL = "";
    private String trustStorePath = "";
    private String trustStoreType = "";
    private String trustStorePassword = "";
    private boolean isSSLEnabled = false;

    /**
     * Timestamp pattern used by printOut; the single formatter instance is shared by every
     * printOut call on this object.
     */
    final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
    final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);

    /**
     * Filled only when SSL is enabled and all three truststore values are non-blank; it is the
     * extra argument to the SSL variant of ConnectionManager.getOraClstrConn.
     */
    private Hashtable sslParametersHT = new Hashtable();
    /**
     * Row names from the last successful query, kept across computeMeasures calls; a failed
     * connection replays these names with DEFAULT_MINUS_ONE values.
     */
    private ArrayList prevInfoList = new ArrayList();
    private final static double DEFAULT_MINUS_ONE = -1;

    /**
     * Reads parameters by name and turns "NULL", "none" (any case) or empty into blank strings;
     * "username" falls back to "user" and "orasid" falls back to "sid" when absent.
     */
    public OraRacDeKiPrTest(String[] args) {
        super(args);

        needAgentlessDD = true;
        isNewDynamicInfoTest = true;
        isDynamicInfoTest = true;

        oraSid = getValueForParam("orasid");
        userName = getValueForParam("username");
        if (userName == null) {
            userName = getValueForParam("user");
        }
        userPasswd = getValueForParam("password");
        serviceName = getValueForParam("servicename");

        // A missing "debug" parameter sets debug to false and "true" or "yes" sets it to true; any
        // other value leaves the inherited debug value unchanged.
        String debugString = getValueForParam("debug");
        if (debugString == null) {
            debug = false;
        }
        if (debugString != null && (debugString.equalsIgnoreCase("true") || debugString.equalsIgnoreCase("yes"))) {
            debug = true;
        }

        if (oraSid == null) {
            oraSid = getValueForParam("sid");
        }

        if (userName == null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none") || userName.length() == 0) {
            userName = "";
        }
        if (oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none") || oraSid.length() == 0) {
            oraSid = "";
        }

        // The password is decrypted only when a real value is present, so a blank or "none"
        // password stays blank.
        if (userPasswd == null || userPasswd.equalsIgnoreCase("NULL") || userPasswd.equalsIgnoreCase("none") || userPasswd.length() == 0) {
            userPasswd = "";
        } else {
            userPasswd = EgCrypt.decrypt(userPasswd);
        }
        // Service-name mode stays on unless servicename is blank, "NULL" or "none"; in that case
        // the SID is used for the connection instead.
        if (serviceName == null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") || serviceName.length() == 0) {
            service = false;
        }

        isSSL = getValueForParam("ssl");
        // SSL is enabled by "true", "yes", "T" or "Y" in any case; every other value, including a
        // missing one, disables it.
        if (isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y"))) {
            isSSLEnabled = true;
        } else {
            isSSLEnabled = false;
        }

        trustStorePath = getValueForParam("truststore_path");
        // Unlike the fields above, an empty truststore value is kept as is here; the trim-length
        // check in computeMeasures rejects it later.
        if (trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none")) {
            trustStorePath = "";
        }
        trustStoreType = getValueForParam("truststore_type");
        if (trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none")) {
            trustStoreType = "";
        }
        trustStorePassword = getValueForParam("truststore_password");
        if (trustStorePassword == null || trustStorePassword.equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none")) {
            trustStorePassword = "";
        } else {
            trustStorePassword = EgCrypt.decrypt(trustStorePassword);
        }
    }

    public void computeMeasures(Hashtable measureTable) {

        if (isSSLEnabled) {
            printOut("SSL enabled");
            // All three truststore values must be non-blank; otherwise only a message is printed,
            // sslParametersHT stays unfilled, and the SSL connection call below still runs because
            // isSSLEnabled is true.
            if (trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0) {
                String protocol = "tcps";
                String host = targetHost;
                String port = portNo;
                String sid = "";
                String serviceName = "";
                String urlWithSSL = "";
                // Builds a TCPS descriptor URL addressed by SERVICE_NAME in service mode or by SID
                // otherwise, using the target host and port from the base test.
                if (service) {
                    serviceName = this.serviceName;
                    urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" + protocol + ")(HOST=" + host + ")(PORT=" + port + "))(CONNECT_DATA=(SERVICE_NAME=" + serviceName + ")))";
                } else {
                    sid = oraSid;
                    urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" + protocol + ")(HOST=" + host + ")(PORT=" + port + "))(CONNECT_DATA=(SID=" + sid + ")))";
                }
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

        Connection conn = null;
        Statement stmt = null;
        ResultSet rset = null;
        // The first column prefixes the instance id with "DB0", so inst_id 2 yields "DB02" and
        // inst_id 12 yields "DB012".
        String queryStmt = "select 'DB0'||inst_id db,"
                + "type, paddr, saddr, state Process_state, dead_time dead_time_secs, num_blocked "
                + "from gv$dead_cleanup";
        printOut(" queryStmt " + queryStmt);
        try {
            try {
                if (isSSLEnabled) {
                    conn = ConnectionManager.getOraClstrConn(entity, targetHost, portNo, oraSid, service, serviceName, userName, userPasswd, debug, sslParametersHT);
                } else {
                    conn = ConnectionManager.getOraClstrConn(entity, targetHost, portNo, oraSid, service, serviceName, userName, userPasswd, debug);
                }
                // When no connection is available, each name remembered from the last successful
                // run is reported with measureCount values of -1, and the method returns without a
                // Summary row.
                if (conn == null) {
                    printOut("Connection :false");
                    logToErrorFile("ERROR", entity, "Oracle connection  is null for host " + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
                    for (int i = 0; i < prevInfoList.size(); i++) {
                        ArrayList measure = new ArrayList();
                        String info = (String) prevInfoList.get(i);
                        for (int j = 0; j < measureCount; j++) {
                            measure.add(new Double(DEFAULT_MINUS_ONE));
                        }
                        printOut("info:" + info + " MeasureList :" + measure);
                        addNewMeasure(info, measure);
                    }
                    return;
                }
                try {
                    printOut("Connection :true");
                    stmt = conn.createStatement();
                    printOut("Create Statement :true");
                } catch (Exception e) {
                    printOut("create Statement :false");
                    logToErrorFile("Error :", "OraRacDeKiPrTest_ex Failed to Create Statement targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid, e.toString());
                    e.printStackTrace();
                    closeConn(conn);
                    return;
                }
                rset = stmt.executeQuery(queryStmt);
                printOut("result set :true");
                // The remembered names are reset before the rows are read, so only names from this
                // query are kept for the next run.
                prevInfoList = new ArrayList();
                String info = "";
                String db_id_pre = "";
                String type = "";
                String paddr = "";
                String paddr_pre = "";
                String saddr = "";
                String saddr_pre = "";
                String process_state = "";
                double dead_time_secs = 0;
                double num_blocked = 0;
                double total_blocked = 0;
                String dbId = null;
                boolean isNewVal = false;
                // getDouble returns 0 for a SQL NULL, so a missing dead time or blocked count is
                // reported as 0 and adds nothing to the total.
                while (rset.next()) {
                    ArrayList measure = new ArrayList();
                    dbId = rset.getString(1);
                    type = rset.getString(2);
                    paddr = rset.getString(3);
                    saddr = rset.getString(4);
                    process_state = rset.getString(5);
                    process_state = (process_state == null) ? "" : process_state.trim();
                    dead_time_secs = rset.getDouble(6);
                    num_blocked = rset.getDouble(7);
                    printOut("type  " + type);
                    // Rows with a null or blank type are skipped completely: they produce no
                    // measure row, no remembered name and no contribution to total_blocked.
                    if (type != null && type.trim().length() != 0) {
                        if (paddr == null || paddr.trim().length() == 0) {
                            paddr = "NULL";
                        }
                        if (saddr == null || saddr.trim().length() == 0) {
                            saddr = "NULL";
                        }
                        // Blank process or session addresses become "NULL" in the name, so an
                        // instance "DB01" row of type X with no addresses is named
                        // "DB01/X_NULL_NULL".
                        info = type + "_" + paddr + "_" + saddr;
                        // Cleanup state is mapped case-insensitively to a code: UNSAFE TO ATTEMPT
                        // 1, CLEANUP PENDING 2, RESOURCES FREED 3, RESOURCES FREED - PENDING ACK
                        // 4, PARTIAL CLEANUP 5; any other or null state gives -5.
                        if (process_state.equalsIgnoreCase("UNSAFE TO ATTEMPT")) {
                            measure.add(new Double(1));
                        } else if (process_state.equalsIgnoreCase("CLEANUP PENDING")) {
                            measure.add(new Double(2));
                        } else if (process_state.equalsIgnoreCase("RESOURCES FREED")) {
                            measure.add(new Double(3));
                        } else if (process_state.equalsIgnoreCase("RESOURCES FREED - PENDING ACK")) {
                            measure.add(new Double(4));
                        } else if (process_state.equalsIgnoreCase("PARTIAL CLEANUP")) {
                            measure.add(new Double(5));
                        } else {
                            measure.add(new Double(-5));
                        }
                        measure.add(new Double(dead_time_secs));
                        measure.add(new Double(num_blocked));
                        // total_blocked adds up num_blocked over the reported rows; rows blocking
                        // 2 and 3 sessions give a Summary value of 5.
                        total_blocked = total_blocked + num_blocked;
                        info = dbId + "/" + info;

                        printOut("info :" + info + " measure :" + measure);
                        addNewMeasure(info, measure);
                        prevInfoList.add(info);
                        isNewVal = true;
                    }
                }
                // The resources are closed here as soon as reading ends; the finally block closes
                // them again, which the close helpers tolerate.
                closeRset(rset);
                closeStmt(stmt);
                closeConn(conn);

                ArrayList measure = new ArrayList();
                // Runs only when the query returned no reportable rows but remembered names
                // remain, reporting -5 for all three values of each name.
                if ((isNewVal == false) && (prevInfoList != null) && (prevInfoList.size() > 0)) {
                    printOut("Assinging minus five for previous Infos  :");
                    info = "";
                    for (int i = 0; prevInfoList.size() > 0; i++) {
                        measure = new ArrayList();
                        info = prevInfoList.get(i) + "";
                        measure.add(new Double(-5));
                        measure.add(new Double(-5));
                        measure.add(new Double(-5));
                        addNewMeasure(info, measure);
                    }
                }

                // The Summary row always carries -5 for state and dead time, since neither has a
                // cluster-wide value, and the blocked total as its third value.
                measure = new ArrayList();
                measure.add(new Double(-5));
                measure.add(new Double(-5));
                measure.add(new Double(total_blocked));
                printOut("info :Summary  measure :" + measure);
                addNewMeasure("Summary", measure);

            } catch (SQLException sqe) {
                logToErrorFile("Error  :", entity + " ComputeMeasures() Could not connect to the database targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid, sqe.toString());
                printOut("Issue in collecting data from database : " + sqe.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                logToErrorFile("Error  :", entity + " ComputeMeasures() exception while uploading targetHost:" + targetHost + "  reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid, e.toString());
            }
        } finally {
            // Runs on every exit path, including the early returns above, releasing whatever is
            // still open.
            try {
                closeRset(rset);
                closeStmt(stmt);
                closeConn(conn);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Closes the result set when it is non-null and ignores any exception, so it can be called a
     * second time on an already closed result set.
     */
    void closeRset(ResultSet tempRset) {
        try {
            if (tempRset != null) {
                tempRset.close();
            }
            tempRset = null;
        } catch (Exception err) {
            tempRset = null;
        }
    }

    /**
     * Same pattern as closeRset for statements: closes a non-null statement and swallows any
     * exception from close.
     */
    void closeStmt(Statement tempStmt) {
        try {
            if (tempStmt != null) {
                tempStmt.close();
            }
            tempStmt = null;
        } catch (Exception err) {
            tempStmt = null;
        }
    }

    /**
     * Closes a non-null connection and swallows any close failure, so callers may call it on a
     * connection that is null or already closed.
     */
    void closeConn(Connection conn) {
        try {
            if (conn != null) {
                conn.close();
            }
            conn = null;
        } catch (Exception err) {
            conn = null;
        }
    }

    /**
     * Runs one collection with the command-line arguments; the table passed in is not read by
     * computeMeasures.
     */
    public static void main(String args[]) {
        OraRacDeKiPrTest oraEgDeKiPrTest = new OraRacDeKiPrTest(args);
        Hashtable dt = new Hashtable();
        oraEgDeKiPrTest.computeMeasures(dt);
    }

    /**
     * Prefixes each message with the current time, the reporting name and the entity, and writes
     * it to standard output.
     */
    public void printOut(String msg) {
        System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ] : [ " + reportingName + " ] : [ " + entity + " ] : >> " + msg);
    }
}
