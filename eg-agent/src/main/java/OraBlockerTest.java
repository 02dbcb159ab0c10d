/*
 * Computes lock-contention measures for one Oracle database target. The constructor reads and
 * normalises the connection, SSL and threshold parameters. Each computeMeasures run connects
 * through ConnectionManager, joins v$lock with v$session to find blocker–waiter pairs, and groups
 * them by blocking session id. getExePlanTable then turns the v$sql_plan rows for each known SQL
 * id into an HTML table, which becomes the last field of a detail line. Blockers that meet the
 * blocked-count or blocking-time threshold add their lines to the public lists, and the counts
 * plus the longest blocking time go to addNewMeasure. Version, CDB and Data Guard facts are probed
 * at the start of each run until a version is found, then kept in fields.
 */
import com.eg.EgCrypt;
import com.eg.EgTesterInfo;
import com.eg.EgThresholdInfo;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * OraBlockerTest is invoked to generate measures for Lockes reported by the
 * Oracle DB rdbms session monitoring tables.
 *
 */
public class OraBlockerTest extends GenericTest {
    /**
     * Connection credentials and SID after the constructor's normalisation: the parameter values
     * NULL or none become empty strings, and the password field holds the decrypted value.
     */
    private String username = "";
    private String password = "";
    private String oraSid = "";
    private boolean version = false;
    /** ArrayList to hold blocked session details. */
    public ArrayList blockedddList = null;
    /** ArrayList to hold blocking session details. */
    public ArrayList blockingddlist = null;
    /**
     * Replaced with a new empty list on every run that gets past the Data Guard early returns.
     */
    private ArrayList measureList = null;
    /**
     * Shared by all instances. It is the separator placed between the fields of every detail line,
     * loaded from EgTesterInfo by the first constructor that finds it empty.
     */
    private static String fieldSep = new String("");
    /**
     * Lock object for that one-time separator load. Being static, it serialises the load across
     * all instances.
     */
    private static String syncLock = new String("x");
    private boolean foundVersion = false;
    /**
     * The query shape is chosen from these flags with ora10g checked first. The init block sets
     * ora10g for version 10 and above and whenever no version could be read, and ora9g for a
     * version below 10. If both end up set, the 10g query is used.
     */
    private boolean ora10g = false;
    private boolean ora9g = false;
    /**
     * Static, so the value set by the most recently constructed instance applies to all. The
     * default of two covers the blocking and blocked counts. A third value, the longest blocking
     * time, is reported only when the test defines more than two measures.
     */
    private static int numMeasures = 2;
    /**
     * Thresholds: a blocker is reported when it has at least blockedCount kept blocked lines, or
     * has held its lock for at least blockingTime seconds. Both default to 1.
     */
    private int blockedCount = 1;
    private int blockingTime = 1;
    private boolean isOracle12c = false;
    private boolean isCDB = false;
    /**
     * Throttles repeated INFO log entries. It is shared by the version-not-found message and the
     * CDB message, which log when it is 0 and again once it passes 5 or 3 respectively.
     */
    private int msgLogCounter = 0;
    private boolean isMultitenantDb = false;
    /**
     * Set only by the init probe, so once the version has been found this flag keeps the value
     * from the last probe.
     */
    private boolean isDataguardEnabled = false;
    /**
     * Stays true until the version lookup succeeds. While it is true, every run repeats the Data
     * Guard and version probes.
     */
    private boolean isInitCheckNeeded = true;
    /** Boolean flag for checking Oracle on Cloud Monitoring. */
    public boolean isOracleOnCloud = false;
    /**
     * Raw ssl parameter. isSSLEnabled becomes true only when it reads true, yes, T or Y in any
     * letter case.
     */
    private String isSSL = "";
    private String trustStorePath = "";
    private String trustStoreType = "";
    private String trustStorePassword = "";
    private boolean isSSLEnabled = false;
    // SimpleDateFormat for logging
    final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
    /**
     * One formatter per instance, used only by printOut.
     */
    final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);

    /**
     * Settings handed to the SSL overloads of ConnectionManager. When SSL is on and the truststore
     * path, type and password are all non-blank, every run writes the same seven keys, so values
     * are overwritten rather than accumulated.
     */
    private Hashtable sslParametersHT = new Hashtable<>();

    /**
     * Create an OraBlockerTest instance. This is the constructor for this class.
     *
     * @param parameters String array which contains all the parameters that
     *                   this test requires.
     */
    public OraBlockerTest(String[] parameters) {
        super(parameters);
        // The measure names registered for this test decide how many values addNewMeasure
        // receives. When none are found, numMeasures keeps its current value, which is 2 unless an
        // earlier instance changed it.
        EgThresholdInfo egThresholdInfo = new EgThresholdInfo("agent");
        // retrieves the names of the measures of this test
        String[] measureList = egThresholdInfo.getMeasurementsForTest("OraBlockerTest");
        if (measureList != null) {
            numMeasures = measureList.length;
        }
        // setting the max measure count
        setMeasureCount(numMeasures);

        // retrieves the user name parameter
        this.username = getValueForParam("username");
        // Parameter name fallbacks: user stands in for username and, further down, oracle_sid for
        // info. Each fallback is consulted only when the first lookup returns null.
        if (this.username == null) {
            this.username = getValueForParam("user");
        }
        // retrieves the encrypted_password field
        this.password = getValueForParam("password");
        // retrieves the SID parameter
        this.oraSid = getValueForParam("info");
        // retrieves the blocked_session_count field
        String blockedCountVal = getValueForParam("blocked_session_count");
        // retrieves the max_blocking_time_secs field
        String blockingTimeVal = getValueForParam("max_blocking_time_secs");
        // retrieves the cloud_hosted field
        String isOracleOnCloudStr = getValueForParam("cloud_hosted");
        if (this.oraSid == null) {
            this.oraSid = getValueForParam("oracle_sid");
        }
        this.isDynamicInfoTest = true;

        // retrieves the SSL value from Entity Information Array
        isSSL = getValueForParam("ssl");
        if (isSSL != null) {
            // Any other value, including an empty string, leaves SSL off.
            if (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T")
                    || isSSL.equalsIgnoreCase("Y")) {
                this.isSSLEnabled = true;
            } else {
                this.isSSLEnabled = false;
            }
        } else {
            this.isSSLEnabled = false;
        }

        // retrieves the truststore_path field
        trustStorePath = getValueForParam("truststore_path");
        // The literal values NULL and none, in any case, mean the field was not set. The same rule
        // applies to the truststore type and password, and to the username, password and SID
        // below.
        if (trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL")
                || trustStorePath.equalsIgnoreCase("none")) {
            trustStorePath = "";
        }

        // retrieves the truststore_type field
        trustStoreType = getValueForParam("truststore_type");
        if (trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL")
                || trustStoreType.equalsIgnoreCase("none")) {
            trustStoreType = "";
        }

        // retrieves the truststore_password field
        trustStorePassword = getValueForParam("truststore_password");
        // Only a real value is passed to EgCrypt.decrypt. Blanks and placeholders become empty
        // strings without decryption.
        if (trustStorePassword == null || trustStorePassword.equalsIgnoreCase("NULL")
                || trustStorePassword.equalsIgnoreCase("none")) {
            trustStorePassword = "";
        } else {
            // decrypt the password
            trustStorePassword = EgCrypt.decrypt(trustStorePassword);
        }

        if (username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none")) {
            username = "";
        }
        if (password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none")) {
            password = "";
        } else {
            // decrypt the password
            password = EgCrypt.decrypt(password);
        }
        if (oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")) {
            oraSid = "";
        }

        // checks if the value exists for the key field 'blocked_session_count'
        if (blockedCountVal != null && (!blockedCountVal.equalsIgnoreCase("none"))
                && (blockedCountVal.trim().length() != 0)) {
            try {
                // setting the value of blocked count
                blockedCount = Integer.parseInt(blockedCountVal);
            } catch (NumberFormatException ne) {
                blockedCount = 1;
            }
        }

        // checks if the value exists for the key field 'max_blocking_time_secs'
        if (blockingTimeVal != null && (!blockingTimeVal.equalsIgnoreCase("none"))
                && (blockingTimeVal.trim().length() != 0)) {
            try {
                // setting the value of blocking time
                blockingTime = Integer.parseInt(blockingTimeVal);
            } catch (NumberFormatException ne) {
                blockingTime = 1;
            }
        }

        // checks if the value exists for the key field 'cloud_hosted'
        if (isOracleOnCloudStr != null
                && (isOracleOnCloudStr.trim().equalsIgnoreCase("true")
                || isOracleOnCloudStr.trim().equalsIgnoreCase("yes")
                || isOracleOnCloudStr.trim().equalsIgnoreCase("y"))) {
            isOracleOnCloud = true;
        }

        // setSid is skipped for cloud-hosted targets. The SID is still used in every connection
        // and lookup key in computeMeasures.
        if (!isOracleOnCloud) {
            setSid(oraSid);
        }

        // Double-checked load. The unsynchronised test skips the lock once fieldSep is set, and
        // the second test inside the lock keeps two racing constructors from both loading it.
        if (fieldSep.length() == 0) {
            synchronized (syncLock) {
                if (fieldSep.length() == 0) {
                    EgTesterInfo testerInfo = new EgTesterInfo("agent");
                    // returns the 'Field separators'
                    fieldSep = testerInfo.getDDSeparator1();
                }
            }
        }
        this.needAgentlessDD = true;
    }

    /**
     * Prints to Screen, debugging information from this class
     *
     * @param strMsg (String) Message to be printed to screen.
     */
    public void printOut(String strMsg) {
        // Each line carries the time, reportingName and entity, and goes to standard output rather
        // than through logToErrorFile.
        System.out.println(
                " >> [ " + MY_SDF.format(new Date()) + " ] " + " : [ " + reportingName + " ] : " + "[ " + entity
                        + " ] : [ DEBUG ] : >> " + strMsg);
    }

    /**
     * The core function of this class, which generate the measures of TestClass:
     * OraBlockerTest.
     *
     * @param measureTable Hashtable containing information about current measures for
     *                 the Test
     */
    public void computeMeasures(Hashtable measureTable) {
        // SSL settings are rebuilt at the top of every run, before the probes, because the SSL
        // overloads of the Data Guard and connection calls below read them from sslParametersHT.
        if (isSSLEnabled) {
            printOut("SSL enabled");
            if (trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0
                    && trustStorePassword.trim().length() > 0) {

                String prot = "tcps";
                String server = this.targetHost;
                String port = this.portNo;
                String sid = this.oraSid;
                // The TCPS descriptor connects by SERVICE_NAME, taken from the SID parameter. For
                // example, host db1, port 2484 and SID ORCL give
                // (HOST=db1)(PORT=2484))(CONNECT_DATA=(SERVICE_NAME=ORCL))).
                String urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" + prot + ")(HOST=" + server
                        + ")(PORT=" + port + "))(CONNECT_DATA=(SERVICE_NAME=" + sid + ")))";

                sslParametersHT.put("isSSLEnabled", "True");
                sslParametersHT.put("urlWithSSL", urlWithSSL);
                sslParametersHT.put("trustStorePath", trustStorePath);
                sslParametersHT.put("trustStoreType", trustStoreType);
                sslParametersHT.put("trustStorePassword", trustStorePassword);
                sslParametersHT.put("egReportName", this.reportingName);
                sslParametersHT.put("eGTestName", this.entity);

            } else {
                // With SSL enabled but an incomplete truststore, sslParametersHT is left as it
                // was, and the SSL overloads below are still the ones called.
                printOut("Please provide valid key store details");
            }
        } else {
            printOut("SSL is not enabled");
        }
        
        // the dataguard and version checks repeat until the version has been found
        if (isInitCheckNeeded) {
            // checks for dataguard availability
            if (isSSLEnabled) {
                isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid,
                        username, password, debug, reportingName, sslParametersHT);
            } else {
                isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid,
                        username, password, debug, reportingName);
            }

            // version number, CDB flag and multitenant flag of the database
            ArrayList oraVerArrList = new ArrayList();
            // The lookup key is reportingName and SID joined by a colon, the same key used for the
            // Data Guard status below. The list must hold at least three entries: an Integer major
            // version, then the CDB and multitenant flags as strings.
            oraVerArrList = ConnectionManager.getOracleVersionDetail(this.reportingName + ":" + this.oraSid);
            if (oraVerArrList != null && oraVerArrList.size() > 2) {
                int version = (int) oraVerArrList.get(0);
                if (((String) oraVerArrList.get(1)).equalsIgnoreCase("true")) {
                    isCDB = true;
                }
                // Example: version 19 with both flags true sets isCDB, isOracle12c,
                // isMultitenantDb and ora10g, while version 9 sets only ora9g (plus isCDB if its
                // flag is true). The multitenant flag is read only for version 12 and above.
                if (version >= 12) {
                    isOracle12c = true;
                    if (((String) oraVerArrList.get(2)).equalsIgnoreCase("true")) {
                        isMultitenantDb = true;
                    }
                }
                if (version >= 10) {
                    this.ora10g = true;
                } else {
                    this.ora9g = true;
                }
                // Only a successful lookup ends the init probes. The fallback branch leaves the
                // flag true so the next run tries again.
                isInitCheckNeeded = false;
            } else {
                // if can't find version information then defaulting to OracleBlockerTest
                // target to support version 10g
                this.ora10g = true;
                // Logs on the first miss and then on every sixth run. The counter goes from 0
                // (log) to 1, climbs to 6 over five silent runs, and the seventh run logs and
                // restarts it.
                if ((msgLogCounter > 5) || (msgLogCounter == 0)) {
                    logToErrorFile("INFO ", entity + " Couldn't able to find oracle version, versionList :"
                            + oraVerArrList, "targetHost:" + targetHost + " reportingName :" + reportingName + " Port :"
                            + portNo + " SID :" + oraSid);
                    msgLogCounter = 0;
                }
                msgLogCounter++;
            }
        }
        
        // Data Guard status is fetched fresh on every run while the flag is set. An empty result,
        // or no entry under the reportingName:SID key, ends the run without any measure.
        if (isDataguardEnabled) {
            ArrayList dataGuardStat = null;
            Hashtable dataGuardDetailsHt = new Hashtable();
            if (isSSLEnabled) {
                dataGuardDetailsHt = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, username,
                        password, debug, reportingName, sslParametersHT);
            } else {
                dataGuardDetailsHt = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, username,
                        password, debug, reportingName);
            }

            if (dataGuardDetailsHt == null || dataGuardDetailsHt.size() == 0) {
                return;
            }
            dataGuardStat = ((ArrayList) dataGuardDetailsHt.get(this.reportingName + ":" + this.oraSid));
            if (dataGuardStat == null || dataGuardStat.size() <= 0) {
                return;
            }
            // Index 2 of the status list holds the database role and index 3 the open mode. The
            // return below happens before any connection is opened, so that run adds no measure.
            String role = (String) dataGuardStat.get(2);
            String openMode = (String) dataGuardStat.get(3);
            // a mounted standby database is skipped
            if (!role.equalsIgnoreCase("PRIMARY") && openMode.equalsIgnoreCase("MOUNTED")) {
                return;
            }
        }
        
        ArrayList tableStrings = new ArrayList();
        Hashtable blockingHash = new Hashtable();
        // Per-run maps keyed by blocking session id. blockedDDHash collects one line per waiter,
        // blockingDDHash one line per blocker, and blockingCtimeHash the blocker's lock age.
        // blockingKeysList keeps the ids in first-seen order, which Hashtable enumeration does not
        // preserve.
        Hashtable blockingDDHash = new Hashtable();
        Hashtable blockedDDHash = new Hashtable();
        Hashtable blockingCtimeHash = new Hashtable();
        ArrayList blockingKeysList = new ArrayList();
        Properties connProps = null;
        connProps = new Properties();
        String selectBlocker = "";
        double maxWaitTime = 0.0;
        java.util.ArrayList aqList = new ArrayList();
        measureList = new ArrayList();

        // Declared outside the try so the finally block can close whatever was opened before a
        // failure.
        Connection conn = null;
        Statement stmt = null;
        ResultSet rset = null;
        int rsetSize = 0;

        // ORACLE username/password
        connProps.put("user", this.username);
        connProps.put("password", this.password);
        connProps.put("SetBigStringTryClob", "true");

        // Both queries self-join v$lock and v$session. l1 is a lock held with BLOCK=1 and l2 a
        // lock requested on the same id1/id2 resource, so each row is one blocker–waiter pair.
        // Rows are ordered by the blocker's ctime in seconds, longest first. Columns 1 to 10 are
        // read by position below, so their order must stay as written.
        if (ora10g) {
            StringBuffer selectBlockerBuffer = new StringBuffer(
                    "select s1.username blocking_username , l1.ctime blocking_ctime_secs,");
            // When the blocker's current sql_id is null, DECODE falls back to prev_sql_id, the
            // last statement that session ran.
            selectBlockerBuffer.append(" s1.sid blocking_sid, DECODE (s1.sql_id, null, " + "s1.prev_sql_id, "
                    + "s1.sql_id) blocking_sql_id,");
            selectBlockerBuffer.append(" (select sql_text from v$sqlarea s where s.sql_id = DECODE (s1.sql_id, "
                    + "null, " + "s1.prev_sql_id, " + "s1.sql_id) " + ") blocking_sql_text,");
            selectBlockerBuffer.append(" s2.username waiting_username , l2.ctime waiting_ctime_secs, s2.sid "
                    + "waiting_sid,s2.sql_id waiting_sql_id, (select sql_fulltext sql_text ");
            selectBlockerBuffer.append(" from v$sqlarea where sql_id=s2.sql_id ) as waiting_sql_text");
            selectBlockerBuffer.append(" from v$lock l1, v$session s1, v$lock l2, v$session s2");
            selectBlockerBuffer.append(" where s1.sid=l1.sid ");
            selectBlockerBuffer.append(" and s2.sid=l2.sid and l1.BLOCK=1" + " and l2.request > 0 and l1.id1 ="
                    + " l2.id1 and l1.id2 = l2.id2 order by blocking_ctime_secs desc");
            selectBlocker = selectBlockerBuffer.toString();
        } else if (ora9g) {
            // Pre-10g branch: columns 4 and 9 carry SQL hash values instead of SQL ids. Statement
            // text is matched on address plus hash value, using the previous statement's values
            // when the current address is null or the hash is 0.
            StringBuffer selectBlockerBuffer = new StringBuffer(
                    "select /*+ORDERED */s1.username blocking_username , l1.ctime blocking_ctime_secs, ");
            selectBlockerBuffer.append(
                    "s1.sid blocking_sid, decode(s1.sql_hash_value,0,s1.prev_hash_value,s1.sql_hash_value) "
                            + "blocking_sql_hash_value , ");
            selectBlockerBuffer.append(" (select sql_text from v$sqlarea where address=decode(s1.sql_address,null,"
                    + "s1.prev_sql_addr,s1.sql_address)  and hash_value=decode(s1.sql_hash_value,0,"
                    + "s1.prev_hash_value,s1.sql_hash_value)) as blocking_sql_text,");
            selectBlockerBuffer.append(" s2.username waiting_username , l2.ctime waiting_ctime_secs, s2.sid "
                    + "waiting_sid,s2.sql_hash_value waiting_sql_hash_value ,");
            selectBlockerBuffer.append(" (select sql_text from v$sqlarea where address=s2.sql_address and "
                    + "hash_value=s2.sql_hash_value ");
            selectBlockerBuffer.append(
                    " ) as waiting_sql_text from v$lock l1, v$session s1, " + "v$lock l2, v$session s2");
            selectBlockerBuffer.append(
                    " where s1.sid=l1.sid and " + "s2.sid=l2.sid and l1.BLOCK=1" + " and l2.request > 0 ");
            selectBlockerBuffer
                    .append(" and l1.id1 = l2.id1 and l1.id2 = " + "l2.id2 order by blocking_ctime_secs desc");
            selectBlocker = selectBlockerBuffer.toString();
        }
        System.out.println(entity + " query :" + selectBlocker);

        try {
            // Only the combination of multitenant and CDB stops the run. A multitenant non-CDB
            // connects through getOraServiceConn and everything else through getConnection, each
            // with an SSL overload.
            if (isMultitenantDb) {
                if (isCDB) {
                    // the test does not run against a CDB
                    if ((msgLogCounter > 3) || (msgLogCounter == 0)) {
                        // Throttled like the version message but with a limit of 3: it logs on the
                        // first CDB run and then on every fourth run, sharing msgLogCounter with
                        // that message.
                        logToErrorFile("INFO", "[OraBlockerTest] doesnot run for CDB : ", "targetHost:" + targetHost
                                + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
                        msgLogCounter = 0;
                    }
                    msgLogCounter++;
                    return;
                } else {
                    // non CDB proceed
                    if (isSSLEnabled) {
                        conn = ConnectionManager.getOraServiceConn(entity, targetHost, portNo, oraSid, connProps, debug,
                                sslParametersHT);
                    } else {
                        conn = ConnectionManager.getOraServiceConn(entity, targetHost, portNo, oraSid, connProps, debug);
                    }
                }
            } else {
                // non-multitenant database
                if (isSSLEnabled) {
                    conn = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, connProps, debug,
                            sslParametersHT);
                } else {
                    conn = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, connProps, debug);
                }
            }

            // A null connection is logged, and the run ends before any statement exists, so no
            // measure is added.
            if (conn == null) {
                logToErrorFile("Error  :", entity, "Connection is null targetHost:" + targetHost + " reportingName :"
                        + reportingName + " Port :" + portNo + " SID :" + oraSid);
                // don't continue
                return;
            }

            try {
                stmt = conn.createStatement();
            } catch (Exception failCreateStmtEx) {
                logToErrorFile("Error :",
                        "OraBlockerTest Failed to Create Statement targetHost:" + targetHost + " reportingName :"
                                + reportingName + " Port :" + portNo + " SID :" + oraSid,
                        failCreateStmtEx.toString());
                failCreateStmtEx.printStackTrace();
                // The connection is closed here and again by the outer finally. JDBC defines close
                // on an already closed connection as having no effect.
                closeConn(conn);
                return;
            }

            // execute query
            rset = stmt.executeQuery(selectBlocker);

            double waitTime = 0.0;
            String blockingTimeStr = "";
            String rsBlockingUsername = "";
            String rsBlockingCtime = "";
            String rsBlockingSid = "";
            String rsBlockingSqlId = "";
            String rsBlockingSqlText = "";
            String blockingUsername = "";
            String blockingCtime = "";
            String blockingSid = "";
            String blockingSqlId = "";
            String blockingSqlText = "";

            String rsWaitUsername = "";
            String rsWaitCtime = "";
            String rsWaitSid = "";
            String rsWaitSqlId = "";
            String rsWaitSqlText = "";

            String waitUsername = "";
            String waitCtime = "";
            String waitSid = "";
            String waitSqlId = "";
            String waitSqlText = "";

            int blockingCnt = 0;
            int blockedCnt = 0;
            // formating resultset to be displayed to front end
            blockedddList = new ArrayList();
            blockingddlist = new ArrayList();
            while (rset.next()) {
                // Columns are read by position as strings. In the pre-10g query, columns 4 and 9
                // are hash values, which then fill the same SQL-id slots.
                rsBlockingUsername = rset.getString(1);
                rsBlockingCtime = rset.getString(2);
                rsBlockingSid = rset.getString(3);
                rsBlockingSqlId = rset.getString(4);
                rsBlockingSqlText = rset.getString(5);

                rsWaitUsername = rset.getString(6);
                rsWaitCtime = rset.getString(7);
                rsWaitSid = rset.getString(8);
                rsWaitSqlId = rset.getString(9);
                rsWaitSqlText = rset.getString(10);

                // All ten values are normalised the same way: null, the text null or NaN in any
                // case, or an empty string becomes "-". Only the SQL id checks trim first, so an
                // all-space SQL id becomes "-" while an all-space username is kept.
                if ((rsBlockingUsername != null) && (!rsBlockingUsername.equalsIgnoreCase("null"))
                        && (!rsBlockingUsername.equalsIgnoreCase(""))
                        && (!rsBlockingUsername.equalsIgnoreCase("NaN"))
                        && (rsBlockingUsername.length() != 0)) {
                    blockingUsername = rsBlockingUsername;
                } else {
                    blockingUsername = "-";
                }
                if ((rsBlockingCtime != null) && (!rsBlockingCtime.equalsIgnoreCase("null"))
                        && (!rsBlockingCtime.equalsIgnoreCase("")) && (!rsBlockingCtime.equalsIgnoreCase("NaN"))
                        && (rsBlockingCtime.length() != 0)) {
                    blockingCtime = rsBlockingCtime;
                } else {
                    blockingCtime = "-";
                }
                if ((rsBlockingSid != null) && (!rsBlockingSid.equalsIgnoreCase("null"))
                        && (!rsBlockingSid.equalsIgnoreCase("")) && (!rsBlockingSid.equalsIgnoreCase("NaN"))
                        && (rsBlockingSid.length() != 0)) {
                    blockingSid = rsBlockingSid;
                } else {
                    blockingSid = "-";
                }
                if ((rsBlockingSqlId != null) && (!rsBlockingSqlId.equalsIgnoreCase("null"))
                        && (!rsBlockingSqlId.equalsIgnoreCase("")) && (!rsBlockingSqlId.equalsIgnoreCase("NaN"))
                        && (rsBlockingSqlId.trim().length() != 0)) {
                    blockingSqlId = rsBlockingSqlId;
                } else {
                    blockingSqlId = "-";
                }
                if ((rsBlockingSqlText != null) && (!rsBlockingSqlText.equalsIgnoreCase("null"))
                        && (!rsBlockingSqlText.equalsIgnoreCase("")) && (!rsBlockingSqlText.equalsIgnoreCase("NaN"))
                        && (rsBlockingSqlText.length() != 0)) {
                    blockingSqlText = rsBlockingSqlText;
                } else {
                    blockingSqlText = "-";
                }

                if ((rsWaitUsername != null) && (!rsWaitUsername.equalsIgnoreCase("null"))
                        && (!rsWaitUsername.equalsIgnoreCase("")) && (!rsWaitUsername.equalsIgnoreCase("NaN"))
                        && (rsWaitUsername.length() != 0)) {
                    waitUsername = rsWaitUsername;
                } else {
                    waitUsername = "-";
                }
                if ((rsWaitCtime != null) && (!rsWaitCtime.equalsIgnoreCase("null"))
                        && (!rsWaitCtime.equalsIgnoreCase("")) && (!rsWaitCtime.equalsIgnoreCase("NaN"))
                        && (rsWaitCtime.length() != 0)) {
                    waitCtime = rsWaitCtime;
                } else {
                    waitCtime = "-";
                }
                if ((rsWaitSid != null) && (!rsWaitSid.equalsIgnoreCase("null"))
                        && (!rsWaitSid.equalsIgnoreCase("")) && (!rsWaitSid.equalsIgnoreCase("NaN"))
                        && (rsWaitSid.length() != 0)) {
                    waitSid = rsWaitSid;
                } else {
                    waitSid = "-";
                }
                if ((rsWaitSqlId != null) && (!rsWaitSqlId.equalsIgnoreCase("null"))
                        && (!rsWaitSqlId.equalsIgnoreCase("")) && (!rsWaitSqlId.equalsIgnoreCase("NaN"))
                        && (rsWaitSqlId.trim().length() != 0)) {
                    waitSqlId = rsWaitSqlId;
                } else {
                    waitSqlId = "-";
                }
                if ((rsWaitSqlText != null) && (!rsWaitSqlText.equalsIgnoreCase("null"))
                        && (!rsWaitSqlText.equalsIgnoreCase("")) && (!rsWaitSqlText.equalsIgnoreCase("NaN"))
                        && (rsWaitSqlText.length() != 0)) {
                    waitSqlText = rsWaitSqlText;
                } else {
                    waitSqlText = "-";
                }

                // Blocking line: sid, user, ctime, SQL id and SQL text joined by fieldSep, plus a
                // "#" suffix carrying the SQL id whose plan is fetched later. The suffix is split
                // off with lastIndexOf, so a "#" inside the SQL text does not break it.
                String ddStr1 = blockingSid + fieldSep + blockingUsername + fieldSep + blockingCtime + fieldSep
                        + blockingSqlId + fieldSep + blockingSqlText + "#" + blockingSqlId;

                // Blocked line: the five blocking fields followed by the waiter's sid, user,
                // ctime, SQL id and text, suffixed with "#" and the waiter's SQL id.
                String ddStr2 = blockingSid + fieldSep + blockingUsername + fieldSep + blockingCtime + fieldSep
                        + blockingSqlId + fieldSep + blockingSqlText + fieldSep + waitSid + fieldSep + waitUsername
                        + fieldSep + waitCtime + fieldSep + waitSqlId + fieldSep + waitSqlText + "#" + waitSqlId;
                System.out.println("OracleBlockerTest=====ddStr1=======>" + ddStr1);
                System.out.println("OracleBlockerTest=======ddStr2====>" + ddStr2);

                // Rows arrive sorted by descending blocking ctime, so keeping first-seen order
                // puts the longest-held blockers first in the output lists.
                if (!blockingKeysList.contains(blockingSid)) {
                    blockingKeysList.add(blockingSid);
                }

                // Every row adds one blocked line under its blocker, so a blocker with three
                // waiters ends up with a list of three. The put in the else branch stores the same
                // list object again.
                ArrayList blockedSessionList = (ArrayList) blockedDDHash.get(blockingSid);
                if (blockedSessionList == null) {
                    ArrayList ddList = new ArrayList();
                    ddList.add(ddStr2);
                    blockedDDHash.put(blockingSid, ddList);
                } else {
                    blockedSessionList.add(ddStr2);
                    blockedDDHash.put(blockingSid, blockedSessionList);
                }

                // Only the first row for a blocker creates its blocking line and records its
                // ctime. Later rows for that blocker are ignored here, so each blocker has at most
                // one blocking line.
                ArrayList blockingList = (ArrayList) blockingDDHash.get(blockingSid);
                if (blockingList == null) {
                    ArrayList ddList = new ArrayList();
                    ddList.add(ddStr1);
                    blockingDDHash.put(blockingSid, ddList);
                    blockingCtimeHash.put(blockingSid, blockingCtime);
                }
            }

            System.out.println("OracleBlockerTest=====blkCnt=======>" + blockingCnt);
            System.out.println("OracleBlockerTest=====blkedCnt=======>" + blockedCnt);
            System.out.println("OracleBlockerTest=====blockingDDHash=======>" + blockingDDHash);
            System.out.println("OracleBlockerTest=====blockedDDHash=======>" + blockedDDHash);

            // Second pass over the blocked lines. The "#" suffix is cut off, and when the waiter
            // SQL id is not "-", the plan from getExePlanTable is appended as the last field.
            // Lines whose waiter SQL id is "-" are not carried over. When no plan exists,
            // getExePlanTable returns "-" rather than an empty string, so the line is still kept
            // with "-" as its plan field.
            Hashtable newblockedDDHash = new Hashtable();
            Hashtable newblockingDDHash = new Hashtable();
            double waitTimeVal = 0;
            if (blockedDDHash != null && blockedDDHash.size() > 0) {
                Enumeration ddKeysEnum = blockedDDHash.keys();
                while (ddKeysEnum.hasMoreElements()) {
                    String ddKey = (String) ddKeysEnum.nextElement();
                    if (ddKey != null && ddKey.trim().length() != 0) {
                        ArrayList dataDDList = (ArrayList) blockedDDHash.get(ddKey);
                        System.out.println(entity + " dataddlist :" + dataDDList);
                        if (dataDDList != null && dataDDList.size() != 0) {
                            ArrayList ddAL = new ArrayList();
                            for (int i = 0; i < dataDDList.size(); i++) {
                                String str = (String) dataDDList.get(i);
                                if (str != null && str.trim().length() != 0) {
                                    int end = str.lastIndexOf("#");
                                    if (end > -1) {
                                        String ddStr = str.substring(0, str.lastIndexOf("#"));
                                        if (ddStr != null && ddStr.trim().length() != 0) {
                                            // Everything after the last "#" is the waiter's SQL
                                            // id, or "-" when the row had none.
                                            String blkWaitSqlID = str.substring(str.lastIndexOf("#") + 1, str.length());
                                            System.out.println(entity + " blkWaitSqlID :" + blkWaitSqlID);
                                            if (!blkWaitSqlID.equalsIgnoreCase("-")) {
                                                // One v$sql_plan query per line on the still open
                                                // connection. A SQL id shared by several waiters is
                                                // queried once for each of their lines.
                                                String exePlanStr = getExePlanTable(blkWaitSqlID, conn);
                                                System.out.println(entity + " exePlanStr :" + exePlanStr);
                                                if (exePlanStr != null && exePlanStr.trim().length() != 0) {
                                                    String val = "";
                                                    // Appending the plan gives eleven fields: the ten
                                                    // row fields followed by the plan.
                                                    String dataDDStr = ddStr + fieldSep + exePlanStr;
                                                    ddAL.add(new String(dataDDStr));
                                                    // The list is put under its key after each appended
                                                    // line. Repeated puts store the same list, so the
                                                    // map ends up holding every kept line for that
                                                    // blocker.
                                                    newblockedDDHash.put(ddKey, ddAL);
                                                    System.out.println(entity + " ddLine :" + dataDDStr);
                                                    System.out.println(entity + " dataDDList :" + dataDDList);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            System.out.println(entity + " newBlockedDDHash :" + newblockedDDHash);

            // Same pass for the blocking lines, keyed by the blocker's own SQL id.
            if (blockingDDHash != null && blockingDDHash.size() > 0) {
                Enumeration ddKeysEnum = blockingDDHash.keys();
                while (ddKeysEnum.hasMoreElements()) {
                    String ddKey = (String) ddKeysEnum.nextElement();
                    if (ddKey != null && ddKey.trim().length() != 0) {
                        ArrayList dataDDList = (ArrayList) blockingDDHash.get(ddKey);
                        System.out.println(" ========> dataddlist :" + dataDDList);
                        if (dataDDList != null && dataDDList.size() != 0) {
                            ArrayList ddAL = new ArrayList();
                            for (int i = 0; i < dataDDList.size(); i++) {
                                String str = (String) dataDDList.get(i);
                                if (str != null && str.trim().length() != 0) {
                                    System.out.println(entity + " lines :" + str);
                                    int end = str.lastIndexOf("#");
                                    if (end > -1) {
                                        String ddStr = str.substring(0, str.lastIndexOf("#"));
                                        if (ddStr != null && ddStr.trim().length() != 0) {
                                            String blkSqlID = str.substring(str.lastIndexOf("#") + 1, str.length());
                                            System.out.println(entity + " blkSqlID :" + blkSqlID);
                                            if (!blkSqlID.equalsIgnoreCase("-")) {
                                                String exePlanStr = getExePlanTable(blkSqlID, conn);
                                                System.out.println(entity + " exePlanStr :" + exePlanStr);
                                                if (exePlanStr != null && exePlanStr.trim().length() != 0) {
                                                    String val = "";
                                                    // Five "-" fields fill the positions where a blocked
                                                    // line has the waiter sid, user, ctime, SQL id and
                                                    // text, so both kinds of line have eleven fields
                                                    // with the plan last.
                                                    String dataDDStr = ddStr + fieldSep + "-" + fieldSep + "-"
                                                            + fieldSep + "-" + fieldSep + "-" + fieldSep + "-"
                                                            + fieldSep + exePlanStr;
                                                    ddAL.add(new String(dataDDStr));
                                                    newblockingDDHash.put(ddKey, ddAL);
                                                    System.out.println(
                                                            entity + " newBlockingDDHash ddLine :" + dataDDStr);
                                                    System.out.println(entity + " dataDDList :" + dataDDList);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            System.out.println(entity + " newBlockingDDHash :" + newblockingDDHash);

            // Threshold selection in blocker order. Example with blockedCount 2 and blockingTime
            // 60: blocker 101 held its lock 90 s with two kept blocked lines, and blocker 88 held
            // 12 s with one. 101 qualifies (2 ≥ 2, and 90 ≥ 60) and sets maxWaitTime to 90. 88
            // fails both tests and contributes nothing.
            for (int i = 0; i < blockingKeysList.size(); i++) {
                int blkedSize = 0;
                String pkey = (String) blockingKeysList.get(i);
                // Counts come from the plan-augmented map, so waiters whose SQL id was "-" do not
                // count toward blockedCount.
                ArrayList blkedList = (ArrayList) newblockedDDHash.get(pkey);
                if (blkedList != null) {
                    blkedSize = blkedList.size();
                }
                String blockingTimeStrVal = (String) blockingCtimeHash.get(pkey);
                // A "-" ctime does not parse, so getDoubleValue gives 0. Such a blocker can then
                // qualify only by its blocked count, unless blockingTime is 0 or less.
                waitTime = getDoubleValue(blockingTimeStrVal);

                if (blkedSize >= blockedCount || waitTime >= blockingTime) {
                    if (maxWaitTime < waitTime) {
                        maxWaitTime = waitTime;
                    }
                    ArrayList blkingList = (ArrayList) newblockingDDHash.get(pkey);
                    // A qualifying blocker can add blocked lines without a blocking line when its
                    // own SQL id was "-", and a blocking line without blocked lines when none of
                    // its waiters kept a line.
                    if (blkedList != null) {
                        for (int j = 0; j < blkedList.size(); j++) {
                            blockedddList.add(blkedList.get(j));
                        }
                    }
                    if (blkingList != null) {
                        for (int j = 0; j < blkingList.size(); j++) {
                            blockingddlist.add(blkingList.get(j));
                        }
                    }
                }
            }

            // Measures in fixed order: the number of blocking lines, the number of blocked lines,
            // then the longest blocking time in seconds among qualifying blockers (0 when none).
            // In the example above, with known SQL ids, they are 1, 2 and 90.
            int blckingVal = blockingddlist.size();
            int blkedVal = blockedddList.size();
            ArrayList threshilist = new ArrayList();
            threshilist.add(new Double(blckingVal));
            System.out.println("[OraBlockerTest]====> tempList====>" + threshilist);
            // The extra values are added only when numMeasures allows them, so the list length
            // follows the count given to setMeasureCount.
            if (numMeasures > 1) {
                threshilist.add(new Double(blkedVal));
            }
            if (numMeasures > 2) {
                threshilist.add(new Double(maxWaitTime));
            }
            // Reached only when every query succeeded. Any exception above skips addNewMeasure, so
            // a failing run reports nothing.
            addNewMeasure(threshilist);
            // Closed here and again in finally; closing an already closed JDBC object has no
            // effect, and the helpers catch their own errors.
            closeRs(rset);
            closeStmt(stmt);
            closeConn(conn);
        } catch (Exception ex) {
            // Failures from the connection, main query or row handling land here and are logged
            // with the target's host, reporting name, port and SID.
            logToErrorFile("Error",
                    "OraBlockerTest error occured in computeMeasures :targetHost:" + targetHost + " reportingName :"
                            + reportingName + " Port :" + portNo + " SID :" + oraSid,
                    ex.toString());
            ex.printStackTrace();
        } finally {
            try {
                closeRs(rset);
                closeStmt(stmt);
                closeConn(conn);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the execution plan of one SQL id as an HTML table: a header row from the result
     * set's column names, then one row per v$sql_plan row. Each value is HTML-encoded by
     * OraExePlnStTest.htmlEncode and shown as "-" when blank. The result is "-" when the
     * connection is null, the statement cannot be prepared, the query fails, or no plan row
     * exists. The caller's connection stays open; only the statement and result set are closed
     * here.
     */
    private String getExePlanTable(String sqlId, Connection conn) {

        String ddLine = "-";
        PreparedStatement stmt = null;
        ResultSet expRset = null;

        // execution plan of the statement from v$sql_plan
        String query = "SELECT id,operation,OPTIONS,object_name, optimizer,cardinality num_Rows,bytes,"
                + "cost,partition_start,partition_stop,cpu_cost, io_cost,access_predicates  FROM v$sql_plan where sql_id=?";

        System.out.println(entity + " explainQry :" + query);
        try {
            if (conn == null) {
                System.out.println("OraBlockerTest Connection is null targetHost:" + targetHost + " CurrentTime:"
                        + new Date());
                logToErrorFile("[OraBlockerTest] getExePlanTable method ", "conn is null ", "TargetHost:" + targetHost);
                return ddLine;
            }
            try {
                stmt = conn.prepareStatement(query);
            } catch (Exception e) {
                System.out.println("OraBlockerTest Exception while creating Statement targetHost:" + targetHost
                        + " CurrentTime:" + new Date());
                logToErrorFile("[OraBlockerTest] getExePlanTable method ", "Exception while creating Statement ",
                        "TargetHost:" + targetHost);
                e.printStackTrace();
                return ddLine;
            }
            System.out.println(
                    "OraBlockerTest before executing explainQry targetHost:" + targetHost + " CurrentTime:" + new Date());
            // The SQL id is bound as a parameter rather than concatenated into the query text.
            stmt.setString(1, sqlId);
            expRset = stmt.executeQuery();
            System.out.println("OraBlockerTest after execting query explainQry targetHost:" + targetHost
                    + " CurrentTime:" + new Date());
            StringBuffer sb = new StringBuffer();
            sb.append("<table border='0' cellspacing='0' cellpadding='0' width='100%'>");

            int ix = 0;
            String ColumnName = "";
            boolean isResultAval = false;
            while (expRset.next()) {
                // Column names are read from the metadata on every row, but only the first row (ix
                // 0) turns them into the header, so an empty plan gets no header.
                ResultSetMetaData rsmd = expRset.getMetaData();
                String plan_id = rsmd.getColumnName(1);
                String operationStr = rsmd.getColumnName(2);
                String optionsStr = rsmd.getColumnName(3);
                String object_nameStr = rsmd.getColumnName(4);
                String optimizerStr = rsmd.getColumnName(5);
                String cardinalityStr = rsmd.getColumnName(6);
                String bytesStr = rsmd.getColumnName(7);

                String costStr = rsmd.getColumnName(8);
                String partitionStartStr = rsmd.getColumnName(9);
                String partitionStopStr = rsmd.getColumnName(10);

                String cpuCostStr = rsmd.getColumnName(11);
                String ioCostStr = rsmd.getColumnName(12);
                String accessPredicatesStr = rsmd.getColumnName(13);

                if (ix == 0) {
                    ColumnName = "<tr><td align='center' class='lineright padding4 table_head' "
                            + "style='font-size: 12px !important'>" + plan_id
                            + "</td><td align='center' class='lineright " + "padding4 table_head' style='font-size: 12px !important'"
                            + ">" + operationStr + "</td><td align='center' class='lineright padding4 table_head' style='font-size:"
                            + " 12px !important'>" + optionsStr + "</td><td align='center' class='lineright padding4 table_head' "
                            + "style='font-size: 12px !important'>" + object_nameStr + "</td>"
                            + "<td class='lineright padding4 table_head' align='center'>" + optimizerStr
                            + "</td><td class='lineright padding4 table_head' align='center'>" + cardinalityStr + "</td>"
                            + "<td class='lineright padding4 table_head' align='center'>" + bytesStr
                            + "</td><td class='lineright padding4 table_head' align='center'>" + costStr + "</td>"
                            + "<td class='lineright padding4 table_head' align='center'>" + partitionStartStr
                            + "</td><td class='lineright padding4 table_head' align='center'>" + partitionStopStr + "</td>"
                            + "<td class='lineright padding4 table_head' align='center'>" + cpuCostStr
                            + "</td><td class='lineright padding4 table_head' align='center'>" + ioCostStr + "</td>"
                            + "<td class='lineright padding4 table_head' align='center'>" + accessPredicatesStr
                            + "</td></tr>";
                    sb.append(ColumnName);
                }
                ix++;
                isResultAval = true;

                String plan_idVal = OraExePlnStTest.htmlEncode(expRset.getString(1));
                String operationVal = OraExePlnStTest.htmlEncode(expRset.getString(2));
                String optionsVal = OraExePlnStTest.htmlEncode(expRset.getString(3));
                String object_nameVal = OraExePlnStTest.htmlEncode(expRset.getString(4));
                String optimizerVal = OraExePlnStTest.htmlEncode(expRset.getString(5));
                String cardinalityVal = OraExePlnStTest.htmlEncode(expRset.getString(6));
                String bytesVal = OraExePlnStTest.htmlEncode(expRset.getString(7));

                String costVal = OraExePlnStTest.htmlEncode(expRset.getString(8));
                String partitionStartVal = OraExePlnStTest.htmlEncode(expRset.getString(9));
                String partitionStopVal = OraExePlnStTest.htmlEncode(expRset.getString(10));

                String cpuCostVal = OraExePlnStTest.htmlEncode(expRset.getString(11));
                String ioCostVal = OraExePlnStTest.htmlEncode(expRset.getString(12));
                String accessPredicatesVal = OraExePlnStTest.htmlEncode(expRset.getString(13));

                // Each value becomes "-" when it is null, the text null, or blank after trimming.
                if ((plan_idVal == null) || (plan_idVal.trim().equalsIgnoreCase("null"))
                        || (plan_idVal.trim().length() == 0)) {
                    plan_idVal = "-";
                }
                if ((operationVal == null) || (operationVal.trim().equalsIgnoreCase("null"))
                        || (operationVal.trim().length() == 0)) {
                    operationVal = "-";
                }
                if ((optionsVal == null) || (optionsVal.trim().equalsIgnoreCase("null"))
                        || (optionsVal.trim().length() == 0)) {
                    optionsVal = "-";
                }
                if ((object_nameVal == null) || (object_nameVal.trim().equalsIgnoreCase("null"))
                        || (object_nameVal.trim().length() == 0)) {
                    object_nameVal = "-";
                }
                if ((optimizerVal == null) || (optimizerVal.trim().equalsIgnoreCase("null"))
                        || (optimizerVal.trim().length() == 0)) {
                    optimizerVal = "-";
                }
                if ((cardinalityVal == null) || (cardinalityVal.trim().equalsIgnoreCase("null"))
                        || (cardinalityVal.trim().length() == 0)) {
                    cardinalityVal = "-";
                }
                if ((bytesVal == null) || (bytesVal.trim().equalsIgnoreCase("null"))
                        || (bytesVal.trim().length() == 0)) {
                    bytesVal = "-";
                }
                if ((costVal == null) || (costVal.trim().equalsIgnoreCase("null"))
                        || (costVal.trim().length() == 0)) {
                    costVal = "-";
                }
                if ((partitionStartVal == null) || (partitionStartVal.trim().equalsIgnoreCase("null"))
                        || (partitionStartVal.trim().length() == 0)) {
                    partitionStartVal = "-";
                }
                if ((partitionStopVal == null) || (partitionStopVal.trim().equalsIgnoreCase("null"))
                        || (partitionStopVal.trim().length() == 0)) {
                    partitionStopVal = "-";
                }
                if ((cpuCostVal == null) || (cpuCostVal.trim().equalsIgnoreCase("null"))
                        || (cpuCostVal.trim().length() == 0)) {
                    cpuCostVal = "-";
                }
                if ((ioCostVal == null) || (ioCostVal.trim().equalsIgnoreCase("null"))
                        || (ioCostVal.trim().length() == 0)) {
                    ioCostVal = "-";
                }
                if ((accessPredicatesVal == null) || (accessPredicatesVal.trim().equalsIgnoreCase("null"))
                        || (accessPredicatesVal.trim().length() == 0)) {
                    accessPredicatesVal = "-";
                }
                ColumnName = "<tr></td><td align='center' class='padding2 tdborder_ad fontSizethrshold'>" + plan_idVal
                        + "</td><td align='center' class='padding2 tdborder_ad fontSizethrshold'>" + operationVal
                        + "</td><td align='center' class='padding2 tdborder_ad fontSizethrshold'>" + optionsVal
                        + "</td><td align='center' class='padding2 tdborder_ad fontSizethrshold'>" + object_nameVal
                        + "</td><td align='center' class='padding2 tdborder_ad fontSizethrshold'>" + optimizerVal
                        + "</td><td align='center' class='padding2 tdborder_ad fontSizethrshold'>" + cardinalityVal
                        + "</td><td align='center' class='padding2 tdborder_ad fontSizethrshold'>" + bytesVal
                        + "</td><td align='center' class='padding2 tdborder_ad fontSizethrshold'>" + costVal + "</td>"
                        + "<td align='center' class='padding2 tdborder_ad fontSizethrshold'>" + partitionStartVal
                        + "</td><td align='center' class='padding2 tdborder_ad fontSizethrshold'>" + partitionStopVal
                        + "</td><td align='center' class='padding2 tdborder_ad fontSizethrshold'>" + cpuCostVal
                        + "</td><td align='center' class='padding2 tdborder_ad fontSizethrshold'>" + ioCostVal
                        + "</td><td align='center' class='padding2 tdborder_ad fontSizethrshold'>" + accessPredicatesVal
                        + "</td></tr>";

                sb.append(ColumnName);
            }

            // Closing early and nulling expRset leaves the finally block nothing to close for the
            // result set. The statement is still closed there.
            if (expRset != null) {
                closeRs(expRset);
                expRset = null;
            }

            sb.append("</table>");
            String buffer = sb.toString();
            // isResultAval stays false when the query returned no rows. The bare table tags are
            // then discarded and "-" is returned.
            if (isResultAval) {
                if (buffer != null && buffer.trim().length() > 0) {
                    ddLine = buffer;
                }
            }
        } catch (Exception sqlex) {
            logToErrorFile("[OraBlockerTest] getExePlanTable method ",
                    " Exception during execution plan table formation", "TargetHost:" + targetHost);
            sqlex.printStackTrace();
            return ddLine;
        } finally {
            if (expRset != null)
                closeRs(expRset);
            if (stmt != null)
                closeStmt(stmt);
        }
        return ddLine;
    }


    /**
     * Close helpers used by both query methods. Each ignores null and prints rather than rethrows
     * any close failure, so they can run from finally blocks without replacing an earlier
     * exception. closeStmt and closeConn also catch any Throwable.
     */
    private void closeRs(ResultSet rsetObj) {
        if (rsetObj != null) {
            try {
                rsetObj.close();
                rsetObj = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void closeStmt(Statement stmt) {
        if (stmt != null) {
            try {
                stmt.close();
                stmt = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
        }
    }

    private void closeConn(Connection conn) {
        if (conn != null) {
            try {
                conn.close();
                conn = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
        }
    }

    /**
     * Parses a numeric string, giving 0 for null, empty, none in any case, or any unparsable text.
     * For example, "42" gives 42.0 and "-" gives 0.
     */
    private double getDoubleValue(String valStr) {
        double ret = 0;
        if (valStr != null) {
            if (valStr.length() != 0) {
                if (valStr != null && !valStr.equalsIgnoreCase("none")) {
                    try {
                        ret = Double.parseDouble(valStr);
                    } catch (Exception ex) {
                        ret = 0;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * deletes any information stored in blocking and blocked sessions list.
     */
    public void freeTest() {
        // Replaces both public lists with new empty ones. computeMeasures also starts each run
        // with fresh lists.
        blockedddList = new ArrayList();
        blockingddlist = new ArrayList();
    }

    /**
     * Runs the test every 3 seconds.
     */
    public static void main(String[] args) {
        // Standalone run: builds the test from the command-line parameters, then calls
        // computeMeasures every 3000 ms without end, starting after the first sleep. An
        // interrupted sleep is ignored and the loop continues.
        OraBlockerTest oraBLockerTest = new OraBlockerTest(args);
        while (true) {
            int count = 0;
            count++;
            // sleep for 3 sec
            try {
                Thread.sleep(3000);
            } catch (Exception e) {
            }
            Hashtable measures = new Hashtable();
            oraBLockerTest.computeMeasures(measures);
        }
    }
}
