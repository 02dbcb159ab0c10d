/*
 * Collects deferred-transaction statistics from an Oracle database for the monitoring agent. The
 * constructor reads connection and SSL settings from the test parameters. Each computeMeasures
 * call opens a JDBC connection, counts the rows of sys.deftran and of sys.deferror joined to
 * sys.defcall, and reports the two counts as measures. Alongside the counts it builds one
 * separator-delimited detail record per transaction in ddMeasures and per error in err_ddMeasures,
 * both in the same twelve-column layout. On the first connection that returns a version it reads
 * the instance version, and when that is above 12.1 it stops querying on that run and every later
 * one.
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
import java.util.StringTokenizer;

/**
 * The version flag, the first-run flag and the log counter live on the instance, so their values
 * carry over from one computeMeasures call to the next.
 */
public class OraRacDferTrnTest extends GenericTest {
    private String username = "";
    private String password = "";
    private String oraSid = "";
    /**
     * Replaced at the start of every run; each entry holds id, delivery order, destination list,
     * two dashes, start time, then six dashes.
     */
    public ArrayList ddMeasures = new ArrayList();
    /**
     * Each entry holds id, two dashes, call number, destination, start time, error number,
     * message, receiver, schema, package and procedure, so column six is a time in both lists.
     */
    public ArrayList err_ddMeasures = new ArrayList();
    /**
     * Starts empty so the constructor can tell the separator has not yet been loaded from
     * EgTesterInfo.
     */
    private static String fieldSeparator = new String("");
    private static String syncLock = new String("sync");
    /**
     * Cleared when no usable service name is given, which makes both the SSL URL and
     * ConnectionManager connect by SID instead.
     */
    private boolean service = true;
    private String serviceName = "";
    private boolean isFirstTime = true;
    /**
     * Set once the instance version is found to be above 12.1; from then on computeMeasures
     * returns before connecting.
     */
    private boolean isOracle12OneAndAbove = false;
    /**
     * Throttles the "above 12.1" log line to the first skipped run and then one in every six.
     */
    private int msgLogCounter = 0;
    private static final double DEFAULT_MINUS_ONE = -1.0;

    private String isSSL = "";
    private String trustStorePath = "";
    private String trustStoreType = "";
    private String trustStorePassword = "";
    private boolean isSSLEnabled = false;
    final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
    final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);

    /**
     * Filled by computeMeasures only when SSL is on and all three trust store values are
     * non-blank; the same table goes to ConnectionManager on every SSL run.
     */
    private Hashtable sslParametersHT = new Hashtable();

    public OraRacDferTrnTest(String args[]) {
        super(args);
        setMeasureCount(measureCount);
        username = getValueForParam("username");
        // Falls back to the "user" parameter only when "username" is absent, not when it is "NULL"
        // or "none".
        if (username == null)
            username = getValueForParam("user");
        password = getValueForParam("password");
        oraSid = getValueForParam("orasid");

        serviceName = getValueForParam("servicename");

        isSSL = getValueForParam("ssl");
        // Any case of true, yes, T or Y turns SSL on; every other value, including a missing one,
        // leaves it off.
        if ((isSSL != null) && ((isSSL.equalsIgnoreCase("true")) || (isSSL.equalsIgnoreCase("yes")) || (isSSL.equalsIgnoreCase("T")) || (isSSL.equalsIgnoreCase("Y"))))
            isSSLEnabled = true;
        else
            isSSLEnabled = false;

        trustStorePath = getValueForParam("truststore_path");
        // "NULL" or "none" in any case is treated as unset and becomes an empty string.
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
            // Decrypted only when a real value was given, so the empty placeholder never reaches
            // EgCrypt.
            trustStorePassword = EgCrypt.decrypt(trustStorePassword);
        }

        if ((username == null) || (username.equalsIgnoreCase("NULL")) || (username.equalsIgnoreCase("none"))) {
            username = "";
        }
        if ((password == null) || (password.equalsIgnoreCase("NULL")) || (password.equalsIgnoreCase("none"))) {
            password = "";
        } else {
            password = EgCrypt.decrypt(password);
        }
        if ((oraSid == null) || (oraSid.equalsIgnoreCase("NULL")) || (oraSid.equalsIgnoreCase("none")))
            oraSid = "";

        // Unlike the SID check, an empty service name also counts as absent here.
        if ((serviceName == null) || (serviceName.equalsIgnoreCase("NULL")) || (serviceName.equalsIgnoreCase("none")) || (serviceName.length() == 0))
            this.service = false;

        // The separator is shared by all instances and loaded once
        if (fieldSeparator.length() == 0) {
            synchronized (syncLock) {
                // Checked again under the lock so an instance that waited for it does not load the
                // separator a second time.
                if (fieldSeparator.length() == 0) {
                    EgTesterInfo egInfo = new EgTesterInfo("agent");
                    fieldSeparator = egInfo.getDDSeparator1();
                    egInfo = null;
                }
            }
        }
        needAgentlessDD = true;
    }

    /**
     * Prints whether or not debug is set, tagged with the report name and test entity.
     */
    public void printOut(String logMsg) {
        System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ]  : [ " + reportingName + " ] : [ " + entity + " ] : [ DEBUG ] : >> " + logMsg);
    }

    /**
     * Runs one poll: builds SSL settings, connects, checks the version once, reads transactions
     * then errors, and adds either the two counts or a row of -1 values as the new measures.
     */
    public void computeMeasures(Hashtable measureTable) {

        Connection conn = null;
        Statement stmt = null;
        ResultSet rset = null;
        double tranCount = 0;
        String deftranId = "";
        String delivery_order = "";
        String destination_list = "";
        String stime = "";
        String out = "";

        ddMeasures = new ArrayList();

        if (isSSLEnabled) {
            printOut("SSL enabled");
            // Values that are only whitespace fail this check, so the SSL parameters are left as
            // they were and only a message is printed.
            if ((trustStorePath == null || trustStorePath.trim().length() <= 0) || (trustStoreType == null || trustStoreType.trim().length() <= 0) || (trustStorePassword == null || trustStorePassword.trim().length() <= 0)) {
                printOut("Please provide valid key store details");
            } else {
                String proto = "tcps";
                String host = targetHost;
                String port = portNo;
                String user = "";
                String pass = "";
                String url = "";
                if (service) {
                    String service_name = serviceName;
                    // For example host db1, port 2484 and service ORCL give
                    // (ADDRESS=(PROTOCOL=tcps)(HOST=db1)(PORT=2484))(CONNECT_DATA=(SERVICE_NAME=ORCL)).
                    url = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" + proto + ")(HOST=" + host + ")(PORT=" + port + "))" + "(CONNECT_DATA=(SERVICE_NAME=" + service_name + ")))";
                } else {
                    String sid = oraSid;
                    url = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" + proto + ")(HOST=" + host + ")(PORT=" + port + "))" + "(CONNECT_DATA=(SID=" + sid + ")))";
                }
                sslParametersHT.put("isSSLEnabled", "True");
                sslParametersHT.put("urlWithSSL", url);
                sslParametersHT.put("trustStorePath", trustStorePath);
                sslParametersHT.put("trustStoreType", trustStoreType);
                sslParametersHT.put("trustStorePassword", trustStorePassword);
                sslParametersHT.put("egReportName", reportingName);
                sslParametersHT.put("eGTestName", entity);
            }
        } else {
            printOut("SSL is not enabled");
        }

        // Newest transactions come first; the error query below lists the oldest first.
        String sqldeftran = "select deferred_tran_id, delivery_order, destination_list, " +
                "to_char(start_time,'mm/dd/yyyy HH24:MI:SS') as Stime " +
                "from sys.deftran order by start_time desc";

        // Each error is joined to the call that raised it by deferred_tran_id and call number,
        // so each error yields one row and is counted once.
        String sqldeferror = "select a.deferred_tran_id as deferred_tran_id, " +
                "a.origin_tran_db as origin_tran_db, " +
                " a.origin_tran_id as origin_tran_id, " +
                "a.callno as callno, a.destination as destination," +
                "to_char(a.start_time,'mm/dd/yyyy HH24:MI:SS') as Stime, " +
                "a.error_number as error_number, a.error_msg as error_msg," +
                "a.receiver as receiver," +
                "b.schemaname as schemaname, b.packagename as packagename, b.procname " +
                " as procname " +
                "from sys.deferror a, sys.defcall b where a.deferred_tran_id = b.deferred_tran_id " +
                "and a.callno = b.callno " +
                "order by a.start_time";
        try {
            printOut("OraRacDferTrnTest before getting connection " + "targetHost:" + targetHost + " CurrentTime:" + new Date());
            // Monitoring is skipped on Oracle versions above 12.1
            if (isOracle12OneAndAbove) {
                // Trace: the counter starts at 0, so the first run logs and leaves it at 1; runs
                // two to six raise it to 6; the seventh sees 6 > 5, logs, and resets it.
                if (msgLogCounter > 5 || msgLogCounter == 0) {
                    logToErrorFile("INFO", entity + " doesnot run from oracle version above 12.1 onwards : ", "targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
                    msgLogCounter = 0;
                }
                msgLogCounter++;
                return;
            }
            // The SSL overload also gets sslParametersHT, which may still be empty if the trust
            // store check above failed.
            if (isSSLEnabled)
                conn = ConnectionManager.getOraClstrConn(entity, targetHost, portNo, oraSid, service, serviceName, username, password, debug, sslParametersHT);
            else
                conn = ConnectionManager.getOraClstrConn(entity, targetHost, portNo, oraSid, service, serviceName, username, password, debug);
            // A null connection ends the run without adding any measures.
            if (conn == null) {
                printOut("OraRacDferTrnTest connection is null " + "targetHost:" + targetHost + " CurrentTime:" + new Date());
                logToErrorFile("[OraRacDferTrnTest] compute Measure()", "database conn is null ", "TargetHost" + targetHost);
                return;
            }
            printOut("OraRacDferTrnTest connection is established " + "targetHost:" + targetHost + " CurrentTime:" + new Date());
            try {
                stmt = conn.createStatement();
            } catch (Exception se) {
                logToErrorFile("Error :", "OraRacDferTrnTest Failed to Create Statement " + "targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid, se.toString());
                se.printStackTrace();
                closeConn(conn);
                return;
            }
            // The version query runs on the same statement that the two data queries use later.
            if (isFirstTime) {
                String versionDetails = "select version from v$instance";

                String version = "";
                double version_in_d = 8;
                rset = stmt.executeQuery(versionDetails);
                if (rset != null && rset.next()) {
                    version = rset.getString("version");
                    // Keep only "major.minor" of the version string
                    String tempVersion = "";
                    // For "12.2.0.1.0" the first two tokens give "12.2", which parses to 12.2.
                    StringTokenizer strTokenizer = new StringTokenizer(version, ".");
                    String token1 = "";
                    String token2 = "";
                    if (strTokenizer.hasMoreTokens()) {
                        token1 = strTokenizer.nextToken();
                        token2 = strTokenizer.nextToken();
                        tempVersion = token1 + "." + token2;
                    }
                    if (tempVersion != null) {
                        try {
                            version_in_d = Double.parseDouble(tempVersion);
                        } catch (Exception e) {
                            // An unparsable version falls back to 8, which keeps monitoring on.
                            version_in_d = 8;
                        }
                    }
                    // Exactly 12.1, as from "12.1.0.2.0", does not count as above, so such
                    // instances are still queried.
                    if (version_in_d > 12.1) {
                        isOracle12OneAndAbove = true;
                    }
                    // Cleared only when v$instance returned a row, so an empty result makes the
                    // next run try again.
                    isFirstTime = false;
                }
            }

            // Catches the run that has just found the version, which skipped the check at the top
            // because the flag was still false then.
            if (isOracle12OneAndAbove) {
                if (msgLogCounter > 5 || msgLogCounter == 0) {
                    logToErrorFile("INFO", entity + " doesnot run from oracle version above 12.1 onwards : ", "targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
                    msgLogCounter = 0;
                }
                msgLogCounter++;
                closeRset(rset);
                closeStmt(stmt);
                closeConn(conn);
                return;
            }

            // The version result set is closed before the statement is reused for the next query.
            closeRset(rset);
            rset = null;

            printOut("OraRacDferTrnTest statement is created " + "targetHost:" + targetHost + " CurrentTime:" + new Date());
            printOut("OraRacDferTrnTest before executing query " + "targetHost:" + targetHost + " CurrentTime:" + new Date());
            rset = stmt.executeQuery(sqldeftran);
            printOut("OraRacDferTrnTest after executing query " + "targetHost:" + targetHost + " CurrentTime:" + new Date());

            while (rset.next()) {
                tranCount = tranCount + 1;
                deftranId = rset.getString("deferred_tran_id");
                delivery_order = rset.getString("delivery_order");
                destination_list = rset.getString("destination_list");
                stime = rset.getString("Stime");

                // A dash stands in for each missing or blank value so every record keeps all
                // twelve columns.
                if ((deftranId == null) || (deftranId.trim().length() == 0))
                    deftranId = "-";
                if ((delivery_order == null) || (delivery_order.trim().length() == 0))
                    delivery_order = "-";
                if ((destination_list == null) || (destination_list.trim().length() == 0))
                    destination_list = "-";
                if ((stime == null) || (stime.trim().length() == 0))
                    stime = "-";

                // The dashes in columns four, five and seven to twelve hold the places that only
                // error records fill.
                out = deftranId + fieldSeparator + delivery_order + fieldSeparator + destination_list
                        + fieldSeparator + "-" + fieldSeparator + "-" + fieldSeparator
                        + stime + fieldSeparator + "-" + fieldSeparator + "-" + fieldSeparator
                        + "-" + fieldSeparator + "-" + fieldSeparator + "-" + fieldSeparator
                        + "-";

                ddMeasures.add(out);
            }
            if (debug)
                printOut("OraRacDferTrnTest: Number of transactions " + tranCount);
            closeRset(rset);
            rset = null;

            double errCount = 0;
            String DeftranId = "";
            String TraniId = "";
            String TranDb = "";
            String CallNo = "";
            String Destination = "";
            String Time = "";
            String ErrorNum = "";
            String ErrorMsg = "";
            String Receiver = "";
            String SchemaName = "";
            String PackageName = "";
            String ProcName = "";

            // Reset only once the transaction query has succeeded, so an earlier failure leaves
            // the previous run's error records in place.
            err_ddMeasures = new ArrayList();
            out = "";

            printOut("OraRacDferTrnTest before executing error query " + "targetHost:" + targetHost + " CurrentTime:" + new Date());
            rset = stmt.executeQuery(sqldeferror);
            printOut("OraRacDferTrnTest after executing error query " + "targetHost:" + targetHost + " CurrentTime:" + new Date());
            while (rset.next()) {
                // The join on both deferred_tran_id and callno gives one row per error, so this
                // counts errors, not calls.
                errCount = errCount + 1;
                DeftranId = rset.getString("deferred_tran_id");
                CallNo = rset.getString("callno");
                Destination = rset.getString("destination");
                Time = rset.getString("Stime");
                ErrorNum = rset.getString("error_number");
                ErrorMsg = rset.getString("error_msg");
                Receiver = rset.getString("receiver");
                SchemaName = rset.getString("schemaname");
                PackageName = rset.getString("packagename");
                ProcName = rset.getString("procname");

                if ((DeftranId == null) || (DeftranId.trim().length() == 0))
                    DeftranId = "-";
                if ((CallNo == null) || (CallNo.trim().length() == 0))
                    CallNo = "-";
                if ((Destination == null) || (Destination.trim().length() == 0))
                    Destination = "-";
                if ((Time == null) || (Time.trim().length() == 0))
                    Time = "-";
                if ((ErrorNum == null) || (ErrorNum.trim().length() == 0))
                    ErrorNum = "-";
                if ((ErrorMsg == null) || (ErrorMsg.trim().length() == 0))
                    ErrorMsg = "-";
                if ((Receiver == null) || (Receiver.trim().length() == 0))
                    Receiver = "-";
                if ((SchemaName == null) || (SchemaName.trim().length() == 0))
                    SchemaName = "-";
                if ((PackageName == null) || (PackageName.trim().length() == 0))
                    PackageName = "-";
                if ((ProcName == null) || (ProcName.trim().length() == 0))
                    ProcName = "-";

                // Origin database and origin transaction id are read by the query but not placed
                // in the record; dashes fill columns two and three.
                out = DeftranId + fieldSeparator + "-" + fieldSeparator + "-" + fieldSeparator + CallNo + fieldSeparator + Destination + fieldSeparator +
                        Time + fieldSeparator + ErrorNum + fieldSeparator +
                        ErrorMsg + fieldSeparator + Receiver + fieldSeparator +
                        SchemaName + fieldSeparator + PackageName + fieldSeparator + ProcName;

                err_ddMeasures.add(out);
            }

            closeRset(rset);
            closeStmt(stmt);
            closeConn(conn);

            ArrayList measureList = new ArrayList();
            // Measure order is fixed: transaction count first, then error count.
            measureList.add(new Double(tranCount));
            measureList.add(new Double(errCount));
            addNewMeasure(measureList);

        } catch (Exception e) {
            logToErrorFile("[OraRacDferTrnTest] compute Measure()", "Exception while uploading ", e.toString());
            e.printStackTrace();
            ArrayList measureList = new ArrayList();
            // Every measure gets -1 on any exception, including a failed query after the
            // connection was made.
            for (int i = 0; i < measureCount; i++) {
                measureList.add(new Double(DEFAULT_MINUS_ONE));
            }
            printOut("Adding MeasureList :" + measureList);
            addNewMeasure(measureList);
        } finally {
            try {
                // Runs after every path, including the early returns; rset was set to null after
                // each close, and closing JDBC objects that are already closed has no effect.
                closeRset(rset);
                closeStmt(stmt);
                closeConn(conn);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ignores a null argument and swallows any exception from close, so cleanup paths need no try
     * of their own.
     */
    void closeRset(ResultSet rSet) {
        try {
            if (rSet != null)
                rSet.close();
            rSet = null;
        } catch (Exception se) {
            rSet = null;
        }
    }

    /**
     * Same pattern as closeRset, for the statement shared by all queries in a run.
     */
    void closeStmt(Statement st) {
        try {
            if (st != null)
                st.close();
            st = null;
        } catch (Exception se) {
            st = null;
        }
    }

    /**
     * Same pattern again, for the connection returned by ConnectionManager.
     */
    void closeConn(Connection cn) {
        try {
            if (cn != null)
                cn.close();
            cn = null;
        } catch (Exception se) {
            cn = null;
        }
    }

    public static void main(String args[]) {
        // Runs a single poll using the command-line arguments as test parameters; the table passed
        // in is not read by computeMeasures.
        OraRacDferTrnTest test = new OraRacDferTrnTest(args);
        Hashtable ht = new Hashtable();
        test.computeMeasures(ht);
    }
}
