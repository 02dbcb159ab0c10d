/*
 * Reports each Oracle data file's total, used and free size in megabytes, plus used and free space
 * as percentages, as one set of five measures per file name. The constructor reads and normalises
 * the connection and SSL parameters once. Each computeMeasures call builds optional SSL settings
 * and runs a version and Data Guard check until the version lookup succeeds. It then skips a
 * non-primary database that is only mounted, opens a connection, queries DBA_DATA_FILES and passes
 * each row to addNewMeasure. The container flags set by the version check persist across calls and
 * decide which kind of connection is opened.
 */
import com.eg.EgCrypt;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

/**
 * This class will get all info for all files.
 */

public class OraDBFileGrowthTest extends GenericTest {

    /**
     * Connection credentials and database identifier. After the constructor each is non-null,
     * "NULL" or "none" becomes an empty string, and the password is already decrypted.
     */
    public String user, passwd, oraSid;
    /**
     * Read from the alternate_view parameter and may stay null.
     */
    public String viewName;

    /*
     * Measure count fields
     */
    // number of measures
    private static final int i_measureCount = 5;
    /**
     * Divisor 1024 * 1024 = 1,048,576, which turns the byte counts returned by the query into
     * megabytes.
     */
    private static double gbConvertor = Math.pow(1024, 2);

    /**
     * Version and container flags set by the one-time check in computeMeasures. isMultitenantDb
     * can only become true for version 12 or later.
     */
    private boolean isOracle12c = false;
    private boolean isCDB = false;
    private boolean isMultitenantDb = false;
    /**
     * Recomputed only while isInitCheckNeeded is true, so it keeps its last value once the version
     * check succeeds.
     */
    private boolean isDataguardEnabled = false;
    /**
     * Cleared after the first successful version lookup, so later calls skip both the Data Guard
     * and version checks.
     */
    private boolean isInitCheckNeeded = true;
    /**
     * Throttles the "version not found" log, so it is written on the first failure and then once
     * every six failed calls.
     */
    private int msgLogCounter = 0;
    private String isSSL = "";
    private String trustStorePath = "";
    private String trustStoreType = "";
    private String trustStorePassword = "";
    /**
     * True only when the ssl parameter is true, yes, T or Y, in any case.
     */
    private boolean isSSLEnabled = false;

    /*
     * End measure count fields
     */

    final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
    /**
     * Timestamp pattern for the debug lines written by printOut.
     */
    final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);

    /**
     * Filled by computeMeasures only when SSL is enabled and all three truststore values are
     * non-blank, then passed to the SSL overloads of ConnectionManager. As an instance field, its
     * entries persist across calls.
     */
    private Hashtable sslParametersHT = new Hashtable();

    /**
     * CONSTRUCTOR
     * 
     * @param args: Arguments supported are (user, password, info), if info is
     *        not present then SID will be used as info.
     */
    public OraDBFileGrowthTest(String[] args) {
        super(args);
        // computeMeasures adds exactly five values per file, matching this count.
        this.setMeasureCount(i_measureCount);
        // read arguments
        user = getValueForParam("user");
        passwd = getValueForParam("password");
        oraSid = getValueForParam("info");
        viewName = getValueForParam("alternate_view");

        // try another parameter for info
        if (oraSid == null) {
            // Falls back to the sid parameter only when info is absent (null), not when it is
            // "NULL" or "none".
            oraSid = getValueForParam("sid");
        }
        isNewDynamicInfoTest = true;

        /**
         * Get SSL parameters with validation
         */

        isSSL = getValueForParam("ssl");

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

        if (trustStorePassword == null || trustStorePassword.equalsIgnoreCase("NULL")
                || trustStorePassword.equalsIgnoreCase("none")) {

            trustStorePassword = "";
        } else {
            // Decrypted with EgCrypt only when a real value is given, so ConnectionManager
            // receives the decrypted form.
            trustStorePassword = EgCrypt.decrypt(trustStorePassword);
        }

        if (user == null || user.equalsIgnoreCase("NULL") || user.equalsIgnoreCase("none")) {

            user = "";
        }

        if (passwd == null || passwd.equalsIgnoreCase("NULL") || passwd.equalsIgnoreCase("none")) {

            passwd = "";
        } else {
            // Same rule as the truststore password: "NULL" or "none" gives an empty string,
            // anything else is decrypted.
            passwd = EgCrypt.decrypt(passwd);
        }

        if (oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")) {

            oraSid = "";
        }

        // The normalised identifier, possibly empty, is handed to the base class.
        setSid(oraSid);

    }

    /**
     * Writes a debug line to standard output, tagged with the current time, reportingName and
     * entity.
     */
    public void printOut(String logString) {

        System.out.println(
                " >> [ " + MY_SDF.format(new Date()) + " ]  : [ " + reportingName + " ] : [ "
                        + entity + " ] : [ DEBUG ] : >> " + logString);
    }

    // Collects the size details of every data file and adds them as measures
    @SuppressWarnings("unchecked")
    public void computeMeasures(Hashtable measureTable) {

        if (isSSLEnabled) {
            printOut("SSL enabled");

            // The SSL table is built only when path, type and password are all non-blank after
            // trimming. Otherwise only a message is printed, and the table keeps whatever it held
            // before.
            if (trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0
                    && trustStorePassword.trim().length() > 0) {

                String protocol = "tcps";
                String targetHost = this.targetHost;
                String portNo = this.portNo;
                String oraSid = this.oraSid;
                // Example: host h, port 1522 and SID ORCL give
                // jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=tcps)(HOST=h)(PORT=1522))(CONNECT_DATA=(SERVICE_NAME=ORCL))),
                // so the SID is used as a service name.
                String urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="
                        + protocol + ")(HOST=" + targetHost + ")(PORT=" + portNo
                        + "))(CONNECT_DATA=(SERVICE_NAME=" + oraSid + ")))";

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

        // Runs on every call until the version lookup succeeds, and the Data Guard check is
        // repeated each of those times.
        if (isInitCheckNeeded) {

            if (isSSLEnabled) {

                isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity,
                        this.targetHost, this.portNo, this.oraSid, user, passwd, debug,
                        reportingName, sslParametersHT);

            } else {

                isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity,
                        this.targetHost, this.portNo, this.oraSid, user, passwd, debug,
                        reportingName);

            }

            ArrayList versionList = new ArrayList();

            // The lookup key is reportingName and the SID joined by a colon. Index 0 is read as an
            // Integer version, index 1 as the container flag and index 2 as the multitenant flag,
            // so at least three entries are required.
            versionList = ConnectionManager.getOracleVersionDetail(reportingName + ":" + oraSid);
            if (versionList != null && versionList.size() > 2) {
                int version = (Integer) versionList.get(0);
                if (((String) versionList.get(1)).equalsIgnoreCase("true")) {
                    isCDB = true;
                }
                // The multitenant flag is read only for version 12 or above. For example, version
                // 11 with index 2 set to "true" leaves isMultitenantDb false.
                if (version >= 12) {
                    isOracle12c = true;
                    if (((String) versionList.get(2)).equalsIgnoreCase("true")) {
                        isMultitenantDb = true;
                    }
                }

                isInitCheckNeeded = false;
            } else {
                // Trace: at counter 0 it logs, resets and becomes 1. Calls at 1 to 5 stay silent.
                // At 6 it logs, resets and becomes 1 again.
                if (msgLogCounter > 5 || msgLogCounter == 0) {
                    logToErrorFile("INFO ",
                            entity + " Couldn't able to find oracle version, versionList :"
                                    + versionList,
                            "targetHost:" + targetHost + " reportingName :" + reportingName
                                    + " Port :" + portNo + " SID :" + oraSid);
                    msgLogCounter = 0;
                }
                msgLogCounter++;
            }
        }

        if (isDataguardEnabled) {

            Hashtable dataGuardInfoHT = new Hashtable();

            if (isSSLEnabled) {

                dataGuardInfoHT = ConnectionManager.getDataGuardStatus(entity, this.targetHost,
                        this.portNo, this.oraSid, user, passwd, debug, reportingName,
                        sslParametersHT);

            } else {

                dataGuardInfoHT = ConnectionManager.getDataGuardStatus(entity, this.targetHost,
                        this.portNo, this.oraSid, user, passwd, debug, reportingName);
            }

            // When no Data Guard status comes back, the call ends with no measures.
            if (dataGuardInfoHT == null || dataGuardInfoHT.size() == 0) {
                dataGuardInfoHT = null;
                return;
            }

            // The status list is keyed by reportingName.
            ArrayList dataGuardValueList = (ArrayList) dataGuardInfoHT.get(reportingName);
            if (dataGuardValueList == null || dataGuardValueList.size() <= 0) {
                dataGuardValueList = null;
                dataGuardInfoHT = null;
                return;
            }

            // index 2 holds the database role, index 3 the open mode
            String dbStatus = (String) dataGuardValueList.get(2);
            String dbStatusStr = (String) dataGuardValueList.get(3);

            // A database whose role is not PRIMARY and whose open mode is MOUNTED is skipped,
            // since data dictionary views such as DBA_DATA_FILES are not readable in mount state.
            if (!dbStatus.equalsIgnoreCase("PRIMARY")) {
                if (dbStatusStr.equalsIgnoreCase("MOUNTED")) {
                    dataGuardValueList = null;
                    dataGuardInfoHT = null;
                    return;
                }
            }
        }

        ArrayList measureValues = new ArrayList();

        Connection conn = null;
        Statement st = null;
        ResultSet rs = null;

        // Variables for file sizes
        double fileSizeMb = 0.0;
        // Despite their names, these hold the raw byte values read from the query until they are
        // divided by gbConvertor.
        double usedSizeMb = 0.0;
        double freeSizeMb = 0.0;
        String queryStr = "";

        try {

            // Per FILE_ID and FILE_NAME, the query takes size as the larger of MAXBYTES and BYTES,
            // used as current BYTES, and free as their difference, all in bytes. NVL turns nulls
            // into 0, and rows come back sorted by used space, largest first.
            if (viewName == null || viewName.equals("") || viewName.equalsIgnoreCase("NULL")
                    || viewName.equalsIgnoreCase("none")) {
                queryStr = "SELECT FILE_NAME,"
                        + "NVL(FILE_SIZE_MB,0) \"FILE_SIZE(MB)\","+
                        "NVL(USED_SIZE_MB,0) AS \"USED_SIZE(MB)\", NVL(FREE_SIZE_MB,0) AS \"FREE_SIZE(MB)\" "
                        + "FROM (SELECT FILE_NAME FILE_NAME,"
                        + "FILE_SIZE FILE_SIZE_MB,"
                        + "USED_SIZE USED_SIZE_MB,"
                        + "(FILE_SIZE - USED_SIZE) FREE_SIZE_MB "
                        + "FROM "
                        + "(SELECT FILE_ID,FILE_NAME,SUM(GREATEST(MAXBYTES,BYTES)) "
                        + "FILE_SIZE,sum(bytes) used_size FROM DBA_DATA_FILES "
                        + "GROUP BY FILE_ID,FILE_NAME) B )order by \"USED_SIZE(MB)\" desc";
            } else {
                queryStr =
                        "SELECT FILE_NAME,NVL(FILE_SIZE_MB,0) \"FILE_SIZE(MB)\","
                                + "NVL(USED_SIZE_MB,0) AS \"USED_SIZE(MB)\", NVL(FREE_SIZE_MB,0) AS \"FREE_SIZE(MB)\" "
                                + "FROM (SELECT FILE_NAME FILE_NAME,"
                                + "FILE_SIZE FILE_SIZE_MB,"
                                + "USED_SIZE USED_SIZE_MB,"
                                + "(FILE_SIZE - USED_SIZE) FREE_SIZE_MB "
                                + "FROM "
                                + "(SELECT FILE_ID,FILE_NAME,SUM(GREATEST(MAXBYTES,BYTES)) "
                                + "FILE_SIZE,sum(bytes) " + "used_size FROM DBA_DATA_FILES "
                                + "GROUP BY FILE_ID,FILE_NAME) B "
                                + ")order by \"USED_SIZE(MB)\" desc";
            }

            // get the connection - service connection for a pluggable database
            if (isMultitenantDb && !isCDB) {
                // A pluggable database (multitenant and not the container) is reached through a
                // service connection. Every other case uses a plain connection, including calls
                // made before the version check has succeeded.
                if (isSSLEnabled) {
                    conn = ConnectionManager.getOraServiceConn(entity, this.targetHost, this.portNo,
                            this.oraSid, user, passwd, debug, sslParametersHT);

                } else {
                    conn = ConnectionManager.getOraServiceConn(entity, this.targetHost, this.portNo,
                            this.oraSid, user, passwd, debug);
                }

            } else {
                if (isSSLEnabled) {
                    conn = ConnectionManager.getConnection(entity, this.targetHost, this.portNo,
                            this.oraSid, user, passwd, debug, sslParametersHT);

                } else {
                    conn = ConnectionManager.getConnection(entity, this.targetHost, this.portNo,
                            this.oraSid, user, passwd, debug);
                }

            }

            // Without a connection the call ends with no measures. The finally block still runs
            // but finds nothing to close.
            if (conn == null) {
                logToErrorFile("Error  :", entity,
                        "Connection is null " + "targetHost:" + targetHost + " reportingName :"
                                + reportingName + " Port :" + portNo + " SID :" + oraSid);
                return;
            }

            // collect the results using an sql query
            try {
                // If the statement cannot be created, the call returns and the finally block
                // closes the connection.
                st = conn.createStatement();
            } catch (Exception e1) {
                logToErrorFile("Error :",
                        "OraDBFileGrowthTest Failed to Create Statement " + "targetHost:" + targetHost
                                + " reportingName :" + reportingName + " Port :" + portNo + " SID :"
                                + oraSid,
                        e1.toString());
                e1.printStackTrace();
                return;
            }

            rs = st.executeQuery(queryStr);
            System.out.println("[OraDBFileGrowthTest]query--------->" + queryStr);

            // Worked row: size 2,097,152,000 bytes is 2000 MB, used 1,048,576,000 bytes is 1000
            // MB, and free is 1000 MB, giving 50.00 used % and 50.00 free %.
            while (rs.next()) {
                ArrayList fileVrdList = new ArrayList();
                String fileName = rs.getString("FILE_NAME");
                double fileSizeMBCalculated = 0;
                double usedMBCalculated = 0;
                double freeMBCalculated = 0;

                fileSizeMb = rs.getDouble("FILE_SIZE(MB)");
                fileSizeMBCalculated = (fileSizeMb / gbConvertor);
                fileVrdList.add(new Double(fileSizeMBCalculated));

                usedSizeMb = rs.getDouble("USED_SIZE(MB)");
                usedMBCalculated = (usedSizeMb / gbConvertor);
                fileVrdList.add(new Double(usedMBCalculated));

                freeSizeMb = rs.getDouble("FREE_SIZE(MB)");
                freeMBCalculated = (freeSizeMb / gbConvertor);
                fileVrdList.add(new Double(freeMBCalculated));

                // Percentages are rounded half-even to two places. A zero size yields -5.0 for
                // both percentages instead of dividing by zero.
                if (fileSizeMBCalculated != 0) {
                    BigDecimal bd1 = new BigDecimal((usedMBCalculated / fileSizeMBCalculated) * 100);
                    bd1 = bd1.setScale(2, BigDecimal.ROUND_HALF_EVEN);
                    fileVrdList.add(new Double(bd1.doubleValue()));
                } else {
                    fileVrdList.add(new Double(-5.0));
                }

                if (fileSizeMBCalculated != 0) {
                    BigDecimal bd2 = new BigDecimal((freeMBCalculated / fileSizeMBCalculated) * 100);
                    bd2 = bd2.setScale(2, BigDecimal.ROUND_HALF_EVEN);
                    fileVrdList.add(new Double(bd2.doubleValue()));
                } else {
                    fileVrdList.add(new Double(-5.0));
                }
                // Values are keyed by file name, in the order size, used, free, used % and free %.
                addNewMeasure(fileName, fileVrdList);

            }

            // Closed here on success and again in finally. Closing an already closed JDBC
            // ResultSet or Statement has no effect.
            rs.close();
            st.close();

        }

        catch (Exception e) {
            // A query or read failure is logged and ends the call, but measures already added for
            // earlier rows stay.
            logToErrorFile("Error :",
                    "OraDBFileGrowthTest computeMeasures() " + "targetHost:" + targetHost
                            + " reportingName :" + reportingName + " Port :" + portNo + " SID :"
                            + oraSid,
                    e.toString());
            System.out.println(
                    "Exception Occured in OraDBFileGrowthTest.computeMeasures():" + e.toString());

        } finally {

            // rs and st are closed in their own try blocks, so a failure closing one does not stop
            // the others. A failure closing the connection is only printed.
            try {
                if (rs != null) {
                    try {
                        rs.close();
                    } catch (Exception e) {
                    }
                }
                if (st != null) {
                    try {
                        st.close();
                    } catch (Exception e) {
                    }
                }
                if (conn != null) {
                    conn.close();
                }
            }

            catch (Exception e) {
                System.out.println(
                        "Exception Occured in OraDBFileGrowthTest.computeMeasures() in finllay block:"
                                + e.toString());
            }

        }
    }
}
