/*
 * Reads Oracle connection and trust-store parameters once at construction. Each computeMeasures
 * call then queries the recovery file destination view and reports, for each returned name, used
 * space, space limit, used percentage and free percentage. The connection comes from
 * ConnectionManager, which is given a TCPS descriptor when SSL is switched on. Names from the last
 * query that ran are kept in prevInfoList, so a later cycle that cannot connect still reports -1
 * for each of them. Any other exception reports one unnamed set of -1 values, and the result set,
 * statement and connection are closed in a finally block.
 */
import com.eg.EgCrypt;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class OraRacFlashAreaTest extends GenericTest {
    private String username = "";
    private String password = "";
    private String oraSid = "";
    private static final int i_measureCount = 4;
    private boolean service = true;
    private String serviceName = "";
    /**
     * Reported for every measure whose value cannot be obtained.
     */
    private static final double DEFAULT_MINUS_ONE = -1.0;
    /**
     * Names read from the first query column in the last cycle that connected. The list is
     * replaced only after a connection succeeds, so repeated connection failures keep reporting
     * the same names.
     */
    private ArrayList prevInfoList = new ArrayList();

    private String isSSL = "";
    private String trustStorePath = "";
    private String trustStoreType = "";
    private String trustStorePassword = "";
    private boolean isSSLEnabled = false;
    final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
    /**
     * Formats the timestamp printed by printOut as day/month/year, time and milliseconds.
     */
    final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
    /**
     * Filled by computeMeasures with the TCPS URL and trust-store settings, and handed to the SSL
     * overload of getOraClstrConn.
     */
    private Hashtable sslParametersHT = new Hashtable();

    public OraRacFlashAreaTest(String[] args) {
        super(args);
        setMeasureCount(measureCount);
        //set Params
        username = getValueForParam("username");
        // Falls back to the user parameter when username is absent.
        if (username == null) username = getValueForParam("user");
        password = getValueForParam("password");
        oraSid = getValueForParam("orasid");
        serviceName = getValueForParam("servicename");
        isSSL = getValueForParam("ssl");
        // SSL is on for true, yes, T or Y in any case; a missing value or anything else leaves it
        // off.
        if ((isSSL != null) && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y"))) {
            isSSLEnabled = true;
        } else {
            isSSLEnabled = false;
        }
        trustStorePath = getValueForParam("truststore_path");
        // The literal values NULL and none, in any case, are treated like a missing value and
        // become empty; the parameters below follow the same rule.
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
            // Only a real value is decrypted, so null and the placeholders never reach EgCrypt.
            trustStorePassword = EgCrypt.decrypt(trustStorePassword);
        }
        if (username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none")) {
            username = "";
        }
        if (password != null && !password.equalsIgnoreCase("NULL") && !password.equalsIgnoreCase("none")) {
            password = EgCrypt.decrypt(password);
        } else {
            password = "";
        }
        if (oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")) {
            oraSid = "";
        }
        // An empty or placeholder service name makes the connection use the SID instead; otherwise
        // service stays true.
        if (serviceName == null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") || serviceName.length() == 0) {
            service = false;
        }
        printOut("end of constractor");
    }

    public void printOut(String str) {
        System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ]  : [ " + reportingName + " ] : [ " + entity + " ] : [ " + "DEBUG" + " ] : >> " + str);
    }

    public void computeMeasures(Hashtable measureTable) {
        Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;
        ArrayList logInfoList = new ArrayList();

        if (isSSLEnabled) {
            printOut("SSL enabled");
            // This check runs before the try block. If any of path, type or password is blank,
            // only a message is printed and nothing is put in sslParametersHT.
            if (trustStorePath.trim().length() <= 0 || trustStoreType.trim().length() <= 0 || trustStorePassword.trim().length() <= 0) {
                printOut("Please provide valid key store details");
            } else {
                String protocol = "tcps";
                String host = targetHost;
                String port = portNo;
                String urlWithSSL = "";
                String cipherSpecs = "";
                if (service) {
                    String servicename = serviceName;
                    // Builds an Oracle Net descriptor with PROTOCOL=tcps, connecting by
                    // SERVICE_NAME here or by SID in the else branch.
                    urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" + protocol + ")(HOST=" + host + ")(PORT=" + port + "))(CONNECT_DATA=(SERVICE_NAME=" + servicename + ")))";
                } else {
                    String serviceNameThroughSID = oraSid;
                    urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" + protocol + ")(HOST=" + host + ")(PORT=" + port + "))(CONNECT_DATA=(SID=" + serviceNameThroughSID + ")))";
                }
                sslParametersHT.put("isSSLEnabled", "True");
                sslParametersHT.put("urlWithSSL", urlWithSSL);
                sslParametersHT.put("trustStorePath", trustStorePath);
                sslParametersHT.put("trustStoreType", trustStoreType);
                sslParametersHT.put("trustStorePassword", trustStorePassword);
                sslParametersHT.put("egReportName", reportingName);
                sslParametersHT.put("eGTestName", entity);

            }
        } else {
            printOut("SSL is not enabled");
        }

        try
        {
            // The view gives sizes in bytes; dividing by 1024 twice gives MB, so 10737418240 bytes
            // becomes 10240 MB.
            String qry = "select name, space_limit/1024/1024 space_limit_mb, space_used/1024/1024 space_used_mb from v$recovery_file_dest";
            printOut("OraRacFlashAreaTest before getting connection" + " targetHost:" + targetHost + " CurrentTime:" + new Date());

            // The overload is chosen by isSSLEnabled alone, whether or not the trust-store check
            // above filled sslParametersHT.
            if (isSSLEnabled) {
                con = ConnectionManager.getOraClstrConn(entity, targetHost, portNo, oraSid, service, serviceName, username, password, debug, sslParametersHT);
            } else {
                con = ConnectionManager.getOraClstrConn(entity, targetHost, portNo, oraSid, service, serviceName, username, password, debug);
            }

            if (con == null) {
                printOut("OraRacFlashAreaTest connection is null" + " targetHost:" + targetHost + " CurrentTime:" + new Date());
                logToErrorFile("[OraRacFlashAreaTest] compute Measure()", "database conn is null " , "TargetHost" + targetHost);
                // Each name remembered from the last successful cycle gets measureCount values of
                // -1, so those names are still reported; if no earlier cycle succeeded the list is
                // empty and nothing is added.
                for (int i = 0; i < prevInfoList.size(); i++) {
                    ArrayList tempListInfo = new ArrayList();
                    String instancename = (String)prevInfoList.get(i);
                    for (int j = 0; j < measureCount; j++) {
                        tempListInfo.add(new Double(DEFAULT_MINUS_ONE));
                    }
                    printOut("Adding MeasureList :" + tempListInfo);
                    addNewMeasure(instancename, tempListInfo);
                }
                return;
            }

            printOut("OraRacFlashAreaTest connection is established" + " targetHost:" + targetHost + " CurrentTime:" + new Date());

            String instancename = null;
            double used_space_in_mb = DEFAULT_MINUS_ONE;
            double space_limit_in_mb = DEFAULT_MINUS_ONE;
            double used_space_in_percentage = DEFAULT_MINUS_ONE;
            double free_space_in_percentage = DEFAULT_MINUS_ONE;

            // Cleared only once a connection exists, so the names seen in this cycle replace the
            // earlier ones.
            prevInfoList = new ArrayList();//reset

            try {
                stmt = con.createStatement();
            } catch (Exception e) {
                e.printStackTrace();
                // A statement failure is handled here rather than in the outer catch, so no -1
                // measures are added for it; the method returns and finally still runs.
                logToErrorFile("Error :", entity + " Failed to Create Statement" + " targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid + " serviceName:" + serviceName , e.toString());
                closeConn(con);
                return;
            }
            printOut("OraRacFlashAreaTest statement is created" + " targetHost:" + targetHost + " CurrentTime:" + new Date());
            printOut("OraRacFlashAreaTest before executing query" + " targetHost:" + targetHost + " CurrentTime:" + new Date());
            rs = stmt.executeQuery(qry);
            printOut("OraRacFlashAreaTest after executing query" + " targetHost:" + targetHost + " CurrentTime:" + new Date());

            while (rs.next()) {
                instancename = rs.getString(1);
                space_limit_in_mb = rs.getDouble(2);
                used_space_in_mb = rs.getDouble(3);
                // For example, 2048 MB used of a 10240 MB limit gives 20.0 used and 80.0 free.
                // Double division does not throw, so a zero limit yields Infinity, or NaN when
                // used is also zero.
                used_space_in_percentage = (used_space_in_mb / space_limit_in_mb) * 100.0;
                free_space_in_percentage = 100 - (used_space_in_percentage);
                // Values go in the order used MB, limit MB, used percent, free percent.
                ArrayList tempListInfo = new ArrayList();
                tempListInfo.add(new Double(used_space_in_mb));
                tempListInfo.add(new Double(space_limit_in_mb));
                tempListInfo.add(new Double(used_space_in_percentage));
                tempListInfo.add(new Double(free_space_in_percentage));
                printOut(" [OraRacFlashAreaTest] " + "(addNewMeasure)" + " Adding logInfoList :" + tempListInfo);
                addNewMeasure(instancename, tempListInfo);
                // Remembers the name so a later failed connection can still report it.
                prevInfoList.add(instancename);
            }
            // Closing here and again in finally does no harm, because the helpers catch every
            // exception and JDBC close on an already closed object has no effect.
            closeRset(rs);
            closeStmt(stmt);
            closeConn(con);
        } catch (Exception e) {
            printOut("Exception Occured in OraRacFlashAreaTest.computeMeasures():" + e.toString());
            e.printStackTrace();
            logToErrorFile("[OraRacFlashAreaTest] compute Measure()", "Exception " , e.toString());
            // Unlike the null-connection path, this adds a single measure list with no name,
            // holding measureCount values of -1.
            ArrayList tempListInfo = new ArrayList();
            for (int j = 0; j < measureCount; j++) {
                tempListInfo.add(new Double(DEFAULT_MINUS_ONE));
            }
            printOut("Adding MeasureList :" + tempListInfo);
            addNewMeasure(tempListInfo);
        } finally {
            closeRset(rs);
            closeStmt(stmt);
            closeConn(con);
        }
    }

    /**
     * Closes the result set when it is not null and swallows any exception from close, so cleanup
     * never propagates an error.
     */
    void closeRset(ResultSet rs) {
        try
        {
            if (rs != null)
                rs.close();
            rs = null;
        }
        catch (Exception x) {
            rs = null;
        }
    }

    /**
     * Closes the statement when it is not null, catching any exception from close.
     */
    void closeStmt(Statement st) {
        try
        {
            if (st != null) st.close();
            st = null;
        }
        catch (Exception x) {
            st = null;
        }
    }

    /**
     * Closes the connection when it is not null, catching any exception from close.
     */
    void closeConn(Connection con) {
        try
        {
            if (con != null)
                con.close();
            con = null;
        } catch (Exception x) {
            con = null;
        }
    }


    /**
     * Runs one measurement cycle, passing the command-line arguments straight to the constructor
     * and a new empty Hashtable to computeMeasures.
     */
    public static void main(String args[]) {
        OraRacFlashAreaTest test = new OraRacFlashAreaTest(args);
        Hashtable ht = new Hashtable();
        test.computeMeasures(ht);
    }
}
