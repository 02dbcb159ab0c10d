/*
 * Computes, for each Oracle RAC instance, two percentages that relate undo-related buffer waits to
 * block gets over the interval since the previous call. The constructor reads and normalizes the
 * connection settings: SID or service name, user, decrypted password and an optional SSL trust
 * store. computeMeasures then connects through ConnectionManager, runs one query on gv$waitstat
 * and one on gv$sysstat, and keys every value by "DB0" followed by the instance id. The counters
 * from the last successful run are kept in fields and subtracted from the new ones, so the first
 * run's deltas are taken against zero. When the connection or a query fails, each instance
 * reported by the last good run gets -1 for every measure.
 */
import com.eg.EgCrypt;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Relies on inherited members for parameter lookup, the target host, port, entity, reporting name,
 * measure count, debug flag and the addNewMeasure and logToErrorFile calls.
 */
public class OraRacRollbackTest extends GenericTest {
    private String oraSid = "";
    private String userName = "";
    private String userPasswd = "";

    /**
     * Stays true only when the constructor finds a usable service name, and decides whether the
     * connect descriptor uses SERVICE_NAME or SID.
     */
    private boolean service = true;
    private String serviceName = "";

    /* Hashtable for holding Previous Values Begins */
    private Hashtable prevSysUndoHeader = new Hashtable();
    /**
     * Each of the prev tables maps an instance key to a one-element list holding that counter from
     * the last successful run, and is replaced with a clone at the end of computeMeasures.
     */
    private Hashtable prevSysUndoBlock = new Hashtable();
    private Hashtable prevUndoHeader = new Hashtable();
    private Hashtable prevUndoBlock = new Hashtable();
    private Hashtable prevSumHash = new Hashtable();
    /* Hashtable for holding Previous Values Ends */

    private static final double DEFAULT_MINUS_ONE = -1;
    /* Array List holding Elements */
    private ArrayList prevInfoList = new ArrayList();

    private String isSSL = "";
    private String trustStorePath = "";
    private String trustStoreType = "";
    private String trustStorePassword = "";
    /**
     * Set from the "ssl" parameter, which counts as on only for true, yes, T or Y in any case.
     */
    private boolean isSSLEnabled = false;

    final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
    final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
    /**
     * Filled by computeMeasures only when SSL is on and all three trust store values are
     * non-blank, then handed to the SSL overload of getOraClstrConn.
     */
    private Hashtable sslParametersHT = new Hashtable();

    /**
     * Every string setting is read by name, and null, "NULL" (any case) and "none" all collapse to
     * an empty string. Passwords go through EgCrypt.decrypt only when an actual value was
     * supplied.
     */
    public OraRacRollbackTest(String[] args) {
        super(args);
        setMeasureCount(measureCount);
        oraSid = getValueForParam("orasid");
        userName = getValueForParam("username");
        // The "user" parameter is consulted only when "username" is absent; an empty "username" is
        // not replaced.
        if (userName == null)
            userName = getValueForParam("user");
        userPasswd = getValueForParam("password");
        serviceName = getValueForParam("servicename");

        isSSL = getValueForParam("ssl");
        if ((isSSL != null)
                && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes")
                        || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y"))) {
            isSSLEnabled = true;
        } else {
            isSSLEnabled = false;
        }

        trustStorePath = getValueForParam("truststore_path");
        // A literal "NULL" or "none" is treated as unset, so the blank check in computeMeasures
        // later rejects the SSL details.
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
        if (trustStorePassword == null || trustStorePassword.equalsIgnoreCase("NULL")
                || trustStorePassword.equalsIgnoreCase("none")) {
            trustStorePassword = "";
        } else {
            // Only a supplied trust store password is decrypted; the stored form is never kept.
            trustStorePassword = EgCrypt.decrypt(trustStorePassword);
        }

        // The "sid" fallback runs before the normalization below, so whichever name supplied the
        // value, it is cleaned the same way.
        if (oraSid == null)
            oraSid = getValueForParam("sid");
        if (userName == null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none")
                || userName.length() == 0)
            userName = "";
        if (oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")
                || oraSid.length() == 0)
            oraSid = "";
        if (userPasswd == null || userPasswd.equalsIgnoreCase("NULL") || userPasswd.equalsIgnoreCase("none")
                || userPasswd.length() == 0)
            userPasswd = "";
        else
            userPasswd = EgCrypt.decrypt(userPasswd);

        // Without a real service name, connections fall back to the SID in oraSid.
        if (serviceName == null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none")
                || serviceName.length() == 0) {
            service = false;
        }

    }

    /**
     * Writes a debug line to standard output, prefixed with a millisecond timestamp, the reporting
     * name and the entity.
     */
    public void printOut(String message) {
        System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ]  : [ " + this.reportingName + " ] : [ "
                + this.entity + " ] : [ DEBUG ] : >> " + message);
    }

    /**
     * Collects current counters per instance into local tables, turns them into two measures per
     * instance using the prev tables, then makes the local tables the new baseline. The baseline
     * moves only when both queries succeed.
     */
    public void computeMeasures(Hashtable measureTable) {
        Connection cn = null;
        Statement st = null;
        ResultSet rs = null;

        double sysUndoHeader = 0;
        double sysUndoBlock = 0;
        double undoHeader = 0;
        double undoBlock = 0;
        double sumGets = 0;
        double dbBlockGets = 0;
        double consistentGets = 0;

        double value5 = 0;
        double value6 = 0;
        double value7 = 0;

        double prevSysUndoHeaderValue = 0;
        double prevSysUndoBlockValue = 0;
        double prevUndoHeaderValue = 0;
        double prevUndoBlockValue = 0;
        double prevSumValue = 0;

        HashSet insthash = new HashSet();
        Hashtable sysUndoHeaderhash = new Hashtable();
        Hashtable sysUndoBlockhash = new Hashtable();
        Hashtable undoHeaderhash = new Hashtable();
        Hashtable undoBlockhash = new Hashtable();
        Hashtable sumGetshash = new Hashtable();

        // Rows come back as class, count and key; instance 2 gives key "DB02" and instance 12
        // gives "DB012".
        String gvWaitQuery = "select class, count,'DB0'||inst_id"
                + " from gv$waitstat where class in ('system undo header', 'system undo block', 'undo header', 'undo block')";
        // Adds db block gets and consistent gets per instance, giving the denominator of both
        // percentages.
        String gvSesQuery = "SELECT sum(value),'DB0'||inst_id"
                + " FROM gV$SYSSTAT WHERE name in ('db block gets', 'consistent gets')group by inst_id";
        String urlSID;

        // With SSL on, builds a full tcps connect descriptor from the host and port instead of a
        // plain host:port URL.
        if (isSSLEnabled) {
            printOut("SSL enabled");
            // All three trust store values must be non-blank. Otherwise only a message is printed,
            // and the SSL overload still receives sslParametersHT as earlier calls left it.
            if (trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0
                    && trustStorePassword.trim().length() > 0) {

                String protocol = "tcps";
                String hostAddress = this.targetHost;
                String portNumber = this.portNo;
                String serviceOrSid = "";
                String serviceNameTemp = "";
                // CONNECT_DATA names either SERVICE_NAME or SID, matching the choice made in the
                // constructor.
                if (service == true) {
                    serviceNameTemp = this.serviceName;
                    urlSID = "jdbc:oracle:thin:@" + "(DESCRIPTION="
                            + "(ADDRESS=(PROTOCOL=" + protocol + ")(HOST=" + hostAddress + ")(PORT=" + portNumber + "))"
                            + "(CONNECT_DATA=(SERVICE_NAME=" + serviceNameTemp + ")))";

                } else {
                    serviceNameTemp = this.oraSid;
                    urlSID = "jdbc:oracle:thin:@" + "(DESCRIPTION="
                            + "(ADDRESS=(PROTOCOL=" + protocol + ")(HOST=" + hostAddress + ")(PORT=" + portNumber + "))"
                            + "(CONNECT_DATA=(SID=" + serviceNameTemp + ")))";
                }
                sslParametersHT.put("isSSLEnabled", "True");
                sslParametersHT.put("urlWithSSL", urlSID);
                sslParametersHT.put("trustStorePath", trustStorePath);
                sslParametersHT.put("trustStoreType", trustStoreType);
                sslParametersHT.put("trustStorePassword", trustStorePassword);
                sslParametersHT.put("egReportName", this.reportingName);
                sslParametersHT.put("eGTestName", this.entity);
            } else {
                printOut("Please provide valid key store details");

            }

        } else {
            printOut("SSL is not enabled");
        }
        try {

            printOut("OraRacRollbackTest before getting connection targetHost:" + this.targetHost + " CurrentTime:"
                    + new Date());
            if (isSSLEnabled) {
                cn = ConnectionManager.getOraClstrConn(this.entity, this.targetHost, this.portNo, this.oraSid, this.service,
                        this.serviceName, this.userName, this.userPasswd, this.debug, this.sslParametersHT);
            } else {
                cn = ConnectionManager.getOraClstrConn(this.entity, this.targetHost, this.portNo, this.oraSid, this.service,
                        this.serviceName, this.userName, this.userPasswd, this.debug);
            }

            // No connection means no fresh counters, so each instance key from the last good run
            // gets measureCount values of -1. On a first run the list is empty and nothing is
            // added.
            if (cn == null) {
                printOut("Connection is null OraRacRollbackTest targetHost:" + this.targetHost + " CurrentTime:" + new Date());
                logToErrorFile("[OraRacRollbackTest] compute Measure()", "database conn is null ", "TargetHost"
                        + this.targetHost);
                for (int i = 0; i < prevInfoList.size(); i++) {
                    ArrayList temp1 = new ArrayList();
                    String hashKey = "";
                    hashKey = (String) prevInfoList.get(i);
                    for (int j = 0; j < this.measureCount; j++) {
                        temp1.add(new Double(this.DEFAULT_MINUS_ONE));
                    }
                    printOut("Adding MeasureList :" + temp1);
                    addNewMeasure(hashKey, temp1);
                }
                return;
            }
            printOut("OraRacRollbackTest connection is established targetHost:" + this.targetHost + " CurrentTime:"
                    + new Date());
            // A failed statement is logged and rethrown, so the outer catch still emits the -1
            // measures.
            try {
                st = cn.createStatement();
            } catch (Exception e) {
                e.printStackTrace();
                logToErrorFile("Error :", this.entity + " Failed to Create Statement targetHost:" + this.targetHost
                        + " reportingName :" + this.reportingName + " Port :" + this.portNo + " SID :" + this.oraSid + " serviceName:"
                        + this.serviceName, e.toString());
                closeConn(cn);
                throw e;
            }
            printOut("OraRacRollbackTest statement is created targetHost:" + this.targetHost + " CurrentTime:" + new Date());
            printOut("OraRacRollbackTest before executing query1 targetHost:" + this.targetHost + " CurrentTime:"
                    + new Date());

            rs = st.executeQuery(gvWaitQuery);
            printOut("OraRacRollbackTest after executing query1 targetHost:" + this.targetHost + " CurrentTime:"
                    + new Date());
            // The instance key is recorded before the class is tested. An instance seen only in
            // the gv$sysstat result is never reported.
            while (rs.next()) {
                String queryName = rs.getString(1);
                String hashKey = rs.getString(3);
                insthash.add(hashKey);
                if (queryName.equalsIgnoreCase("system undo header")) {
                    sysUndoHeader = rs.getDouble(2);
                    ArrayList temp = new ArrayList();
                    temp.add(new Double(sysUndoHeader));
                    sysUndoHeaderhash.put(hashKey, temp);
                } else if (queryName.equalsIgnoreCase("system undo block")) {
                    sysUndoBlock = rs.getDouble(2);
                    ArrayList temp = new ArrayList();
                    temp.add(new Double(sysUndoBlock));
                    sysUndoBlockhash.put(hashKey, temp);
                } else if (queryName.equalsIgnoreCase("undo header")) {
                    undoHeader = rs.getDouble(2);
                    ArrayList temp = new ArrayList();
                    temp.add(new Double(undoHeader));
                    undoHeaderhash.put(hashKey, temp);
                } else if (queryName.equalsIgnoreCase("undo block")) {
                    undoBlock = rs.getDouble(2);
                    ArrayList temp = new ArrayList();
                    temp.add(new Double(undoBlock));
                    undoBlockhash.put(hashKey, temp);
                }
            }
            // The first result set is closed before the same statement runs the second query.
            closeRS(rs);
            printOut("OraRacRollbackTest before executing query2 targetHost:" + this.targetHost + " CurrentTime:"
                    + new Date());
            rs = st.executeQuery(gvSesQuery);
            printOut("OraRacRollbackTest before executing query2 targetHost:" + this.targetHost + " CurrentTime:"
                    + new Date());
            while (rs.next()) {
                sumGets = rs.getDouble(1);
                String hashKey = rs.getString(2);
                ArrayList temp = new ArrayList();
                temp.add(new Double(sumGets));
                // A key missing here leaves temp6 null below, so sumGets reads 0 for it.
                sumGetshash.put(hashKey, temp);
            }
            // Resources are closed here and again in finally. Closing an already closed JDBC
            // object has no effect, so the second close is harmless.
            closeRS(rs);
            closeST(st);
            closeConn(cn);

            // Reset only once both queries are read, so a run that fails before this point still
            // reports -1 for the keys seen by the last good run.
            prevInfoList = new ArrayList();
            Iterator keys = insthash.iterator();
            while (keys.hasNext()) {
                String hashKey = (String) keys.next();
                ArrayList temp1 = (ArrayList) sysUndoHeaderhash.get(hashKey);
                ArrayList temp2 = (ArrayList) sysUndoBlockhash.get(hashKey);
                ArrayList temp3 = (ArrayList) undoHeaderhash.get(hashKey);
                ArrayList temp4 = (ArrayList) undoBlockhash.get(hashKey);
                ArrayList temp6 = (ArrayList) sumGetshash.get(hashKey);
                ArrayList temp7 = (ArrayList) prevSysUndoHeader.get(hashKey);
                ArrayList temp8 = (ArrayList) prevSysUndoBlock.get(hashKey);
                ArrayList temp9 = (ArrayList) prevUndoHeader.get(hashKey);
                ArrayList temp10 = (ArrayList) prevUndoBlock.get(hashKey);
                ArrayList temp12 = (ArrayList) prevSumHash.get(hashKey);

                // values not found for this instance read 0
                sysUndoHeader = temp1 != null ? ((Double) temp1.get(0)).doubleValue() : 0;
                prevSysUndoHeaderValue = temp7 != null ? ((Double) temp7.get(0)).doubleValue() : 0;
                sysUndoBlock = temp2 != null ? ((Double) temp2.get(0)).doubleValue() : 0;
                prevSysUndoBlockValue = temp8 != null ? ((Double) temp8.get(0)).doubleValue() : 0;
                undoHeader = temp3 != null ? ((Double) temp3.get(0)).doubleValue() : 0;
                prevUndoHeaderValue = temp9 != null ? ((Double) temp9.get(0)).doubleValue() : 0;
                undoBlock = temp4 != null ? ((Double) temp4.get(0)).doubleValue() : 0;
                prevUndoBlockValue = temp10 != null ? ((Double) temp10.get(0)).doubleValue() : 0;
                sumGets = temp6 != null ? ((Double) temp6.get(0)).doubleValue() : 0;
                prevSumValue = temp12 != null ? ((Double) temp12.get(0)).doubleValue() : 0;
                double undoheaderblock = 0;
                double undoheader = 0;

                // If any counter went down since the last run, the deltas are not meaningful, and
                // both measures become -1 for this instance.
                if (((prevSysUndoHeaderValue > sysUndoHeader)) || ((prevSysUndoBlockValue > sysUndoBlock))
                        || ((prevUndoHeaderValue > undoHeader)) || ((prevUndoBlockValue > undoBlock))
                        || ((prevSumValue > sumGets))) {
                    undoheaderblock = DEFAULT_MINUS_ONE;
                    undoheader = DEFAULT_MINUS_ONE;

                } else {

                    // Example: system undo header goes from 100 to 120 and system undo block from
                    // 40 to 50, a delta of 30. Gets go from 7000 to 10000, a delta of 3000. The
                    // result is 30*100/3000 = 1.0 percent.
                    undoheaderblock = ((sysUndoHeader - prevSysUndoHeaderValue) + (sysUndoBlock - prevSysUndoBlockValue));
                    undoheader = ((undoHeader - prevUndoHeaderValue) + (undoBlock - prevUndoBlockValue));
                    double value5In = sumGets - prevSumValue;

                    // With no gets in the interval, both measures are reported as 0 rather than
                    // divided by zero.
                    if (value5In == 0) {
                        undoheaderblock = 0;
                        undoheader = 0;
                    } else {
                        undoheaderblock = (undoheaderblock * 100) / value5In;
                        undoheader = (undoheader * 100) / value5In;

                    }
                }

                // The order is fixed: the system undo percentage comes first, then the plain undo
                // percentage.
                ArrayList tempAll = new ArrayList();
                tempAll.add(new Double(undoheaderblock));
                tempAll.add(new Double(undoheader));
                addNewMeasure(hashKey, tempAll);
                // Keys recorded here are the ones that receive -1 values if the next run fails. If
                // an exception is raised inside this loop, only the keys added so far remain.
                prevInfoList.add(hashKey);

            }
            // Hashtable.clone copies only the table, but each run builds new value lists, so later
            // runs never change these baselines.
            prevSysUndoHeader = (Hashtable) sysUndoHeaderhash.clone();
            prevSysUndoBlock = (Hashtable) sysUndoBlockhash.clone();
            prevUndoHeader = (Hashtable) undoHeaderhash.clone();
            prevUndoBlock = (Hashtable) undoBlockhash.clone();
            prevSumHash = (Hashtable) sumGetshash.clone();
            double prevSumGets = sumGets;
        } catch (Exception e) {
            e.printStackTrace();
            logToErrorFile("[OraRacRollbackTest] compute Measure()", "Exception while uploading ", e.toString());
            // Any failure during the queries reports -1 for the keys in prevInfoList.
            for (int i = 0; i < prevInfoList.size(); i++) {
                ArrayList temp1 = new ArrayList();
                String hashKey = "";
                hashKey = (String) prevInfoList.get(i);
                for (int j = 0; j < this.measureCount; j++) {
                    temp1.add(new Double(this.DEFAULT_MINUS_ONE));
                }
                printOut("Adding MeasureList :" + temp1);
                addNewMeasure(hashKey, temp1);
            }
            return;

        } finally {
            // Runs after every exit above, including the early returns. Each helper skips a null
            // argument.
            closeRS(rs);
            closeST(st);
            closeConn(cn);
        }
    }

    /**
     * Closes quietly: a null result set is skipped and any exception from close is swallowed, so
     * cleanup never throws. closeST and closeConn behave the same way.
     */
    void closeRS(ResultSet rs) {
        try {
            if (rs != null)
                rs.close();
            rs = null;
        } catch (Exception e) {

            rs = null;
        }
    }

    void closeST(Statement st) {
        try {
            if (st != null)
                st.close();
            st = null;
        } catch (Exception e) {

            st = null;
        }
    }

    void closeConn(Connection cn) {
        try {
            if (cn != null)
                cn.close();
            cn = null;
        } catch (Exception e) {

            cn = null;
        }
    }

    /**
     * Builds the test from the command-line parameters and runs a single pass of computeMeasures.
     */
    public static void main(String[] args) {
        OraRacRollbackTest ort = new OraRacRollbackTest(args);
        Hashtable h = new Hashtable();
        ort.computeMeasures(h);
    }

}
