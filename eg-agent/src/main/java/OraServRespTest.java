/*
 * Collects two Oracle response-time figures from v$sysmetric for one database target and reports
 * them as a pair of measures. The constructor reads and normalizes the connection parameters once.
 * Each computeMeasures call then fills the SSL parameter table and, until the version lookup
 * succeeds, checks Data Guard and reads the version and container flags into fields that later
 * calls reuse. Those flags decide whether a mounted non-primary site is skipped and whether a
 * service connection or a plain connection is opened. The results reach addNewMeasure as a
 * two-element list, and addDefaultMeasure supplies two -5 values instead.
 */
import com.eg.EgCrypt;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;


public class OraServRespTest extends GenericTest {

    /**
     * Filled from "info", falling back to "oracle_sid"; it is also used as the SERVICE_NAME in the
     * SSL URL and as the key suffix for version and Data Guard lookups.
     */
    public String oraSid = "";
    public String username = "";
    public String password = "";
    private boolean isOracle12c = false;
    private boolean isCDB = false;
    private boolean isMultitenantDb = false;
    /**
     * Matches the two values that addNewMeasure receives: one per metric row in the query, or the
     * two -5 defaults.
     */
    private final static int i_measureCount = 2;
    private boolean isDataguardEnabled = false;
    /**
     * Stays true until getOracleVersionDetail returns more than two entries, so the Data Guard and
     * version checks repeat on every call until then.
     */
    private boolean isInitCheckNeeded = true;
    public boolean isOracleOnCloud = false;
    /**
     * Throttles the version-failure log: it logs on the 1st failure, then again on the 7th, 13th
     * and so on.
     */
    private int msgLogCounter = 0;
    private String isSSL = "";
    private String trustStorePath = "";
    private String trustStoreType = "";
    private String trustStorePassword = "";
    private boolean isSSLEnabled = false;
    final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
    final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
    /**
     * Reused across calls and only overwritten, never cleared, so it keeps the last complete
     * truststore set.
     */
    private Hashtable sslParametersHT = new Hashtable();

    public OraServRespTest(String args[]) {
        super(args);
        setMeasureCount(i_measureCount);
        // Each parameter below treats null, "NULL" or "none" (any case) as empty; the password and
        // truststore password are passed to EgCrypt.decrypt only when a real value is present.
        username = getValueForParam("username");
        if (username == null)
            username = getValueForParam("user");
        password = getValueForParam("password");
        oraSid = getValueForParam("info");
        if (oraSid == null)
            oraSid = getValueForParam("oracle_sid");
        String i_isOracleOnCloud = getValueForParam("cloud_hosted");
        isSSL = getValueForParam("ssl");

        // Accepts true, yes, T or Y in any case; unlike cloud_hosted, the value is not trimmed
        // first.
        if ((isSSL != null) && ((isSSL.equalsIgnoreCase("true")) || (isSSL.equalsIgnoreCase("yes")) || (isSSL.equalsIgnoreCase("T")) || (isSSL.equalsIgnoreCase("Y"))))
            isSSLEnabled = true;
        else
            isSSLEnabled = false;

        trustStorePath = getValueForParam("truststore_path");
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

        if ((oraSid == null) || (oraSid.equalsIgnoreCase("NULL")) || (oraSid.equalsIgnoreCase("none"))) {
            oraSid = "";
        }
        if (i_isOracleOnCloud != null &&
                (i_isOracleOnCloud.trim().equalsIgnoreCase("true") || i_isOracleOnCloud.trim().equalsIgnoreCase("yes") || i_isOracleOnCloud.trim().equalsIgnoreCase("y"))) {
            isOracleOnCloud = true;
        }
        // Cloud-hosted targets skip setSid, so the SID is kept only in oraSid.
        if (!isOracleOnCloud)
            setSid(oraSid);
        isNewDynamicInfoTest = true;
    }

    public void printOut(String msg) {
        System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ]  : [ " + reportingName + " ] : [ " + entity + " ] : [ DEBUG ] : >> " + msg);
    }

    public void computeMeasures(Hashtable measureTable) {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        if (isSSLEnabled) {// adding KeystoreDetail related to SSL
            printOut("SSL enabled");
            // All three truststore values must be non-blank before the table is filled. Otherwise
            // the table keeps its earlier contents, or stays empty on the first call, yet the SSL
            // overloads below are still chosen because only isSSLEnabled is checked.
            if ((trustStorePath.trim().length() > 0) && (trustStoreType.trim().length() > 0) && (trustStorePassword.trim().length() > 0)) {
                String url = "tcps";
                String host = targetHost;
                String port = portNo;
                String sn = oraSid;
                // Builds a TCPS descriptor URL from the target host, port and oraSid used as the
                // service name.
                String fullUrl = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" + url + ")(HOST=" + host + ")(PORT=" + port + "))(CONNECT_DATA=(SERVICE_NAME=" + sn + ")))";
                sslParametersHT.put("isSSLEnabled", "True");
                sslParametersHT.put("urlWithSSL", fullUrl);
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
            if (isSSLEnabled)
                isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, username, password, debug, reportingName, sslParametersHT);
            else
                isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, username, password, debug, reportingName);
            ArrayList versionList = new ArrayList();
            versionList = ConnectionManager.getOracleVersionDetail(reportingName + ":" + oraSid);
            // Expects index 0 to be an Integer major version, index 1 "true" for a container
            // database, and index 2 "true" for multitenant. isCDB is set at any version, but
            // isMultitenantDb is set only at version 12 or above.
            if (versionList != null && versionList.size() > 2) {
                int intVersion = ((Integer) versionList.get(0)).intValue();
                if (((String) versionList.get(1)).equalsIgnoreCase("true")) {
                    isCDB = true;
                }
                if (intVersion >= 12) {
                    isOracle12c = true;
                    if (((String) versionList.get(2)).equalsIgnoreCase("true")) {
                        isMultitenantDb = true;
                    }
                }
                isInitCheckNeeded = false;
            } else {
                // Trace: the counter starts at 0, so the first failure logs and the counter
                // becomes 1. Failures two to six only count up to 6. The seventh failure sees 6 >
                // 5, logs, resets to 0 and counts to 1.
                if (msgLogCounter > 5 || msgLogCounter == 0) {
                    logToErrorFile("INFO ", entity + " Couldn't able to find oracle version, versionList :" + versionList, " targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
                    msgLogCounter = 0;
                }
                msgLogCounter++;
            }
        }

        if (isDataguardEnabled) {
            Hashtable dgStatusHt = new Hashtable();
            if (isSSLEnabled)
                dgStatusHt = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, username, password, debug, reportingName, sslParametersHT);
            else
                dgStatusHt = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, username, password, debug, reportingName);
            // An empty or missing status returns without adding any measure for this cycle.
            if (dgStatusHt == null || dgStatusHt.size() == 0)
                return;

            ArrayList dgStatusList = (ArrayList) dgStatusHt.get(reportingName + ":" + oraSid);
            if (dgStatusList == null || dgStatusList.size() <= 0)
                return;
            // Index 2 holds the database role and index 3 its status. A site that is not PRIMARY
            // and is MOUNTED returns early with no measure.
            String siTeRole = (String) dgStatusList.get(2);
            String siTeStatus = (String) dgStatusList.get(3);
            if (!siTeRole.equalsIgnoreCase("PRIMARY") && siTeStatus.equalsIgnoreCase("MOUNTED"))
                return;
        }

        // ORDER BY 1 sorts by metric name, so 'Response Time Per Txn' comes before 'SQL Service
        // Response Time', and captures[0] and captures[1] follow that order.
        String Query = "select metric_name,value from v$sysmetric where intsize_csec >= 6000 and metric_name in ('SQL Service Response Time',"
                + "'Response Time Per Txn') order by 1";

        try {
            // A multitenant database that is not the container uses a service-based connection.
            // Every other case, including the case where the version lookup has not yet succeeded,
            // uses the plain connection.
            if (isMultitenantDb && !isCDB) {
                if (isSSLEnabled)
                    conn = ConnectionManager.getOraServiceConn(entity, targetHost, portNo, oraSid, username, password, debug, sslParametersHT);
                else
                    conn = ConnectionManager.getOraServiceConn(entity, targetHost, portNo, oraSid, username, password, debug);
            } else {
                if (isSSLEnabled)
                    conn = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, username, password, debug, sslParametersHT);
                else
                    conn = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, username, password, debug);
            }
            if ( conn == null ) {
                logToErrorFile("ERROR", entity, "Oracle connection  is null for host " + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
                return;
            }

            // A failure to create the statement closes the connection itself and returns before
            // the finally block's later work matters, adding no measure.
            try {
                stmt = conn.createStatement();
            } catch (Exception eSt) {
                logToErrorFile("Error :", "OraServRespTest Failed to Create Statement targetHost:" + targetHost + "  reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid, eSt.toString());
                eSt.printStackTrace();
                try {
                    if ( conn != null ) conn.close();
                } catch (Exception e) {
                }
                return;
            }
            rs = stmt.executeQuery( Query );
            double dRptValue = -5;
            ArrayList captures = new ArrayList();
            while( rs.next() ) {
                try {
                    dRptValue = rs.getDouble( 2 );
                } catch( Exception e ) {
                    dRptValue = -5;
                }
                // Each value is divided by 100; for example, 250 becomes 2.5. A failed read sets
                // -5, which this step turns into -0.05.
                dRptValue = (dRptValue / 100);
                captures.add(new Double(dRptValue));
            }

            // Anything other than exactly two rows, such as a metric missing from the view,
            // reports the -5 defaults instead.
            if (captures != null && captures.size() == 2)
                addNewMeasure(captures);
            else
                addDefaultMeasure();
        } catch( Exception e ) {
            logToErrorFile("Error  :", entity + " ComputeMeasures() exception while uploading targetHost:" + targetHost + "  reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid, e.toString());
            System.out.println("Exception Occured in [" + getClass().getName() + "].computeMeasures():" + e.toString() );
            e.printStackTrace();
            // After an exception, defaults are reported only for passive tests; otherwise this
            // cycle adds nothing.
            if (isPassive)
                addDefaultMeasure();
        } finally {
            // The result set, statement and connection are closed in that order inside one try.
            try {
                if( rs   != null ) rs.close();
                if( stmt != null ) stmt.close();
                if( conn != null ) conn.close();
            } catch(Exception ex2) {
                System.out.println("Exception Occured in [" + getClass().getName() + "].computeMeasures() - finally block :" + ex2.toString());
            }
        }
    }

    /**
     * Reports -5 for both measures so that the pair keeps the same size as a normal result.
     */
    public void addDefaultMeasure() {
        ArrayList captures = new ArrayList();
        captures.add(new Double(-5));
        captures.add(new Double(-5));
        addNewMeasure(captures);
    }

    public static void main(String[] args) {
        // Runs one measurement from the command-line parameters with an empty table.
        OraServRespTest myTest = new OraServRespTest(args);
        myTest.computeMeasures(new Hashtable());
    }
}
