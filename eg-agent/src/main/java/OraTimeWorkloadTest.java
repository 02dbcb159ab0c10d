/*
 * Collects Oracle database workload rates, one sample for each call of computeMeasures. The
 * constructor reads connection, SSL truststore and cloud flags from the argument array; values
 * given as NULL or none become blank, and passwords are decrypted. Each computeMeasures run builds
 * SSL parameters when enabled and repeats the Data Guard and version checks until a version is
 * found. It skips mounted standby databases, opens a connection and reads fourteen cumulative
 * v$sysstat counters through executeQry. It turns them into rates by differencing against prevList
 * from the previous run. A run with no earlier sample reports fifteen -5 placeholders.
 */
import com.eg.EgCrypt;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class OraTimeWorkloadTest extends GenericTest {
    private String oraSid = "";
    private String username = "";
    private String password = "";
    private Connection conn = null;
    private double defValue = -1;
    /**
     * Stays true until the first successful counter read, so the first sample only seeds prevList
     * and reports placeholders.
     */
    private boolean isFirstTime = true;
    /**
     * Holds -1 until a positive CPU count is read; the count is then cached for later runs through
     * isNumProcFound.
     */
    double numberOfProcessor = -1;
    /**
     * Raw counter values from the last successful run, in the order of the fourteen queries (CPU
     * seconds first, combined commits and rollbacks last); computeMeasures replaces it after every
     * read.
     */
    ArrayList prevList = new ArrayList();
    private boolean isOracle12c = false;
    private boolean isCDB = false;
    private boolean agentLessSupport = false;
    /**
     * Throttles the "version not found" log: it is logged on the 1st, 7th, 13th and so on
     * consecutive failure.
     */
    private int msgLogCounter = 0;
    private boolean isMultitenantDb = false;
    private boolean isDataguardEnabled = false;
    /**
     * Keeps the Data Guard and version lookups running on every cycle until a usable version list
     * is returned.
     */
    private boolean isInitCheckNeeded = true;
    private boolean isNumProcFound = false;
    private boolean isOracle10GAndAbove = false;
    public boolean isOracleOnCloud = false;
    private String isSSL = "";
    private String trustStorePath = "";
    private String trustStoreType = "";
    private String trustStorePassword = "";
    private boolean isSSLEnabled = false;
    final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
    final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
    /**
     * Filled with the tcps URL and truststore settings, and passed to every SSL variant of the
     * ConnectionManager calls.
     */
    private Hashtable sslParametersHT = new Hashtable();

    /**
     * Constructor for the Oracle Time Workload Test class. Reads the
     * connection, SSL and cloud parameters from the command-line arguments.
     */
    public OraTimeWorkloadTest(String argsMap[]) {
        super(argsMap);
        // Fifteen output values: the fourteen counters plus the per-processor CPU seconds, which
        // is added as the second value.
        setMeasureCount(15);
        username = getValueForParam("user");
        password = getValueForParam("password");
        oraSid = getValueForParam("info");
        oraSid = getValueForParam("info");
        if (oraSid == null) {
            oraSid = getValueForParam("oracle_sid");
        }
        String cloudHosted = getValueForParam("cloud_hosted");
        isSSL = getValueForParam("ssl");
        // Only true, yes, T or Y (any case) enable SSL; anything else, including a missing value,
        // leaves it off.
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
        if (trustStorePassword == null || trustStorePassword.equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none")) {
            trustStorePassword = "";
        } else {
            // Only a real truststore password is decrypted; blank, NULL and none stay empty, so
            // the SSL check in computeMeasures treats them as missing.
            trustStorePassword = EgCrypt.decrypt(trustStorePassword);
        }
        if (username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none")) {
            username = "";
        }
        if (password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none")) {
            password = "";
        } else {
            password = EgCrypt.decrypt(password);
        }
        if (oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")) {
            oraSid = "";
        }
        // Surrounding spaces are trimmed here, unlike the ssl flag, and single-letter T is not
        // accepted for cloud_hosted.
        if (cloudHosted != null && (cloudHosted.trim().equalsIgnoreCase("true") || cloudHosted.trim().equalsIgnoreCase("yes") || cloudHosted.trim().equalsIgnoreCase("y"))) {
            isOracleOnCloud = true;
        }
        // Cloud-hosted targets do not register the SID through setSid.
        if (!isOracleOnCloud) {
            setSid(oraSid);
        }
        isNewDynamicInfoTest = true;
        if (isPassive) {
            defValue = -5;
        }
    }
    
    /**
     * Simple print method to print a given String to standard output.
     *
     * @param s the String that is to be printed.
     */
    public void printOut(String s) {
        // Timestamps use MY_SDF, for example " >> [ 05/03/2024 10:15:00.123 ]" followed by the
        // reporting name, the entity and the message.
        System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ]  : [ " + reportingName + " ] : [ " + entity + " ] : [ DEBUG ] : >> " + s);
    }
    public void computeMeasures(Hashtable measureTable) {

        // The SSL map is filled only when path, type and password are all non-blank after
        // trimming. The URL connects over tcps to the service named by oraSid.
        if (isSSLEnabled) {
            printOut("SSL enabled");
            if (trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0) {
                String protocol = "tcps";
                String host = targetHost;
                String port_no = portNo;
                String service_name = oraSid;
                String urlString = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" + protocol + ")(HOST=" + host + ")(PORT=" + port_no + "))(CONNECT_DATA=(SERVICE_NAME=" + service_name + ")))";
                sslParametersHT.put("isSSLEnabled", "True");
                sslParametersHT.put("urlWithSSL", urlString);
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
                // The Data Guard flag is recomputed on every cycle while isInitCheckNeeded is set;
                // after the version is found, the last result is kept for the life of the object.
                isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, username, password, debug, reportingName, sslParametersHT);
            } else {
                isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, username, password, debug, reportingName);
            }
            ArrayList versionList = new ArrayList();
            // The version list is looked up by reportingName plus ":" plus the SID. Index 0 is the
            // major version as an Integer, index 1 the CDB flag and index 2 the multitenant flag,
            // both as strings.
            versionList = ConnectionManager.getOracleVersionDetail(reportingName + ":" + oraSid);

            // All three entries are needed. If fewer are returned, the flags keep their defaults
            // and the lookup is retried next cycle.
            if (versionList != null && versionList.size() > 2) {
                int version = (Integer) versionList.get(0);
                if (((String) versionList.get(1)).equalsIgnoreCase("true")) {
                    isCDB = true;
                }
                if (version >= 10) {
                    isOracle10GAndAbove = true;
                }
                // The multitenant flag is read only for version 12 and above. Older databases
                // always use getConnection below.
                if (version >= 12) {
                    isOracle12c = true;
                    if (((String) versionList.get(2)).equalsIgnoreCase("true")) {
                        isMultitenantDb = true;
                    }
                }
                isInitCheckNeeded = false;
            } else {
                // Trace: counter 0 logs, resets to 0 and becomes 1; failures two to six only
                // increment it; at 6 the seventh failure logs again.
                if (msgLogCounter > 5 || msgLogCounter == 0) {
                    logToErrorFile("INFO ", entity + " Couldn't able to find oracle version, versionList :" + versionList, " targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
                    msgLogCounter = 0;
                }
                msgLogCounter++;
            }
        }
        // On a Data Guard target, a missing status, missing metadata or a non-primary mounted
        // database ends the run. No measure is added and prevList is left as it was.
        if (isDataguardEnabled) {
            Hashtable dgStrings = new Hashtable();
            if (isSSLEnabled) {
                dgStrings = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, username, password, debug, reportingName, sslParametersHT);
            } else {
                dgStrings = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, username, password, debug, reportingName);
            }
            if (dgStrings == null || dgStrings.size() == 0) {
                return;
            } else {
                ArrayList metadata = new ArrayList();
                metadata = (ArrayList) dgStrings.get(reportingName + ":" + oraSid);
                if (metadata != null && metadata.size() > 0) {                  
                    // Metadata index 2 is the database role and index 3 its open status.
                    String currDbRole = (String) metadata.get(2);
                    String currDbStatus = (String) metadata.get(3);
                    // A mounted standby database is skipped
                    if (!currDbRole.equalsIgnoreCase("PRIMARY") && currDbStatus.equalsIgnoreCase("MOUNTED")) {
                        return;
                    }
                } else {
                    return;
                }
            }
        }

        Statement stmt = null;
        String cpuCountQry = "";
        ArrayList comList = new ArrayList();
        ArrayList prevGroupList = new ArrayList();
        // The CPU statistic is divided by 100 to turn centiseconds into seconds.
        String cpuTimePerQry = "select value/100 cpu_time_secs from v$sysstat where name='CPU used by this session'";
        String redoBytesQry = "select value redo_size_bytes from v$sysstat where name='redo size'";
        String buffGetsQry = "select value logical_reads_count from v$sysstat where name='session logical reads'";
        String blockChangesQry = "select value block_changes_count from v$sysstat where name='db block changes'";
        String directReadsQry = "select value physical_reads_count from v$sysstat where name='physical reads'";
        String directWritesQry = "select value physical_writes_count from v$sysstat where name='physical writes'";
        String userCallsQry = "select value user_calls_count from v$sysstat where name='user calls'";
        String parseCallsQry = "select value parse_count from v$sysstat where name='parse count (total)'";
        String hardParseQry = "select value hard_parse_count from v$sysstat where name ='parse count (hard)'";
        String workAreaQry = "select value/1024 WA_memory_MB from v$sysstat where name='workarea memory allocated'";
        String logonsQry = "select value as count_in_number from v$sysstat where lower(name) ='logons cumulative'";
        String executeCountQry = "select value execute_count from v$sysstat where name='execute count'";
        String transactionsRollbackQry = "select value transaction_rollbacks_count from v$sysstat where name='transaction rollbacks'";
        // Commits and rollbacks are summed into one counter, whose difference gives the
        // transaction rate.
        String TransactionQry = "select sum(value) from v$sysstat where NAME in ('user commits','transaction rollbacks')";

        try {
            try {
                // A multitenant database that is not the CDB root is reached through
                // getOraServiceConn; every other case uses getConnection.
                if (isMultitenantDb && !isCDB) {
                    if (isSSLEnabled) {
                        conn = ConnectionManager.getOraServiceConn(entity, targetHost, portNo, oraSid, username, password, debug, sslParametersHT);
                    } else {
                        conn = ConnectionManager.getOraServiceConn(entity, targetHost, portNo, oraSid, username, password, debug);
                    }
                } else {
                    System.out.println("OraTimeWorkloadTest before getting connection targetHost:" + targetHost + " CurrentTime:" + new Date());
                    if (isSSLEnabled) {
                        conn = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, username, password, debug, sslParametersHT);
                    } else {
                        conn = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, username, password, debug);
                    }
                }
            } catch (Exception nsue) {
                nsue.printStackTrace();
                logToErrorFile("[OraTimeWorkloadTest] compute Measure()", "failed to connect database" + "targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid, nsue.toString());
                return;
            }
            if (conn == null) {
                logToErrorFile("Error  :", entity, "Connection is null" + "targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
                return;
            }

            try {
                stmt = conn.createStatement();
            } catch (Exception e) {
                logToErrorFile("Error :", "OraTimeWorkloadTest Failed to Create Statement" + "targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid, e.toString());
                e.printStackTrace();
                closeConn(conn);
                return;
            }
            // The CPU count is queried until a positive value arrives. Version 10 and above read
            // v$osstat NUM_CPUS; older versions read the cpu_count parameter.
            if (!isNumProcFound) {
                cpuCountQry = "";
                if (isOracle10GAndAbove) {
                    cpuCountQry = "select VALUE from v$osstat where stat_name='NUM_CPUS'";
                } else {
                    cpuCountQry = "select value from v$parameter where name='cpu_count'";
                }
                System.out.println("OraTimeWorkloadTest cpuCountQuery:::" + cpuCountQry);
                numberOfProcessor = executeQry(stmt, cpuCountQry);
                if (numberOfProcessor > 0) {
                    isNumProcFound = true;
                }
            }
            System.out.println("OraTimeWorkloadTest numberOfProcessor:::" + numberOfProcessor);
            // Each query yields -5 when it fails or returns no row, so one bad counter does not
            // stop the others.
            double cpuTime = executeQry(stmt, cpuTimePerQry);
            double redoSize = executeQry(stmt, redoBytesQry);
            double buffGets = executeQry(stmt, buffGetsQry);
            double blockChanges = executeQry(stmt, blockChangesQry);
            double directReads = executeQry(stmt, directReadsQry);
            double directWrites = executeQry(stmt, directWritesQry);
            double userCalls = executeQry(stmt, userCallsQry);
            double parseCalls = executeQry(stmt, parseCallsQry);
            double hardParse = executeQry(stmt, hardParseQry);
            double workAreaMem = executeQry(stmt, workAreaQry);
            double logons = executeQry(stmt, logonsQry);
            double executeCount = executeQry(stmt, executeCountQry);
            double transactionRollback = executeQry(stmt, transactionsRollbackQry);
            double transactionRate = executeQry(stmt, TransactionQry);
            // First sample: all measureCount values are -5, and the raw counters are still stored
            // in prevList below for the next run.
            if (isFirstTime) {
                isFirstTime = false;
                ArrayList thisGroupList = new ArrayList();
                for (int i = 0; i < measureCount; i++) {
                    thisGroupList.add(new Double(-5.0));
                }
                comList = thisGroupList;
            } else {
                double cpuTimeRate;
                double redoSizeRate;
                double buffGetsRate;
                double blockChangesRate;
                double directReadsRate;
                double directWritesRate;
                double userCallsRate;
                double parseCallsRate;
                double hardParseRate;
                double workAreaMemRate;
                double logonsRate;
                double executeCountRate;
                double transactionRollbackRate;
                double transactionsRate;
                // prevList is always non-empty after the first run, so this branch is taken unless
                // the list was cleared.
                if (prevList != null && prevList.size() > 0) {

                    double prevCpuTime = ((Double) prevList.get(0)).doubleValue();
                    double prevRedoSize = ((Double) prevList.get(1)).doubleValue();
                    double prevBuffGets = ((Double) prevList.get(2)).doubleValue();
                    double prevBlockChanges = ((Double) prevList.get(3)).doubleValue();
                    double prevDirectReads = ((Double) prevList.get(4)).doubleValue();
                    double prevDirectWrites = ((Double) prevList.get(5)).doubleValue();
                    double prevUserCalls = ((Double) prevList.get(6)).doubleValue();
                    double prevParseCalls = ((Double) prevList.get(7)).doubleValue();
                    double prevHardParse = ((Double) prevList.get(8)).doubleValue();
                    double prevWorkAreaMem = ((Double) prevList.get(9)).doubleValue();
                    double prevLogons = ((Double) prevList.get(10)).doubleValue();
                    double prevExecuteCount = ((Double) prevList.get(11)).doubleValue();
                    double prevTransactionRollback = ((Double) prevList.get(12)).doubleValue();
                    double prevTransactionRate = ((Double) prevList.get(13)).doubleValue();

                    // getDiff returns -5 when the previous value is not positive or the counter
                    // went down, for example after an instance restart.
                    double currCpuDiff = getDiff(cpuTime, prevCpuTime);
                    double currRedoSizeDiff = getDiff(redoSize, prevRedoSize);
                    double currBuffGetsDiff = getDiff(buffGets, prevBuffGets);
                    double currBlockChangesDiff = getDiff(blockChanges, prevBlockChanges);
                    double currDirectReadsDiff = getDiff(directReads, prevDirectReads);
                    double currDirectWritesDiff = getDiff(directWrites, prevDirectWrites);
                    double currUserCallsDiff = getDiff(userCalls, prevUserCalls);
                    double currParseCallsDiff = getDiff(parseCalls, prevParseCalls);
                    double currHardParseDiff = getDiff(hardParse, prevHardParse);
                    double currWorkAreaMemDiff = getDiff(workAreaMem, prevWorkAreaMem);
                    double currLogonsDiff = getDiff(logons, prevLogons);
                    double currExecuteCountDiff = getDiff(executeCount, prevExecuteCount);
                    double currTransactionRollbackDiff = getDiff(transactionRollback, prevTransactionRollback);
                    double currTransactionRateDiff = getDiff(transactionRate, prevTransactionRate);

                    double defValue = -5;
                    double diff = defValue;
                    //Dividing CPUTime by no of processors...
                    if (numberOfProcessor > 0) {
                        currCpuDiff = (currCpuDiff / numberOfProcessor);
                    }
                    // Bytes become megabytes. For example, 10485760 bytes of redo becomes 10.
                    if (currRedoSizeDiff > 0) {
                        currRedoSizeDiff = currRedoSizeDiff / (1024.0 * 1024.0);
                    }
                    // Continuing the example, a timeSinceLastTest of 300 gives 50 / 300 * 100 =
                    // 16.67 percent CPU and 10 / 300 = 0.033 redo megabytes per time unit.
                    if (timeSinceLastTest > 0) {
                        cpuTimeRate = (currCpuDiff / timeSinceLastTest) * 100;
                        redoSizeRate = currRedoSizeDiff / timeSinceLastTest;
                        buffGetsRate = currBuffGetsDiff / timeSinceLastTest;
                        blockChangesRate = currBlockChangesDiff / timeSinceLastTest;
                        directReadsRate = currDirectReadsDiff / timeSinceLastTest;
                        directWritesRate = currDirectWritesDiff / timeSinceLastTest;
                        userCallsRate = currUserCallsDiff / timeSinceLastTest;
                        parseCallsRate = currParseCallsDiff / timeSinceLastTest;
                        hardParseRate = currHardParseDiff / timeSinceLastTest;
                        workAreaMemRate = currWorkAreaMemDiff / timeSinceLastTest;
                        logonsRate = currLogonsDiff / timeSinceLastTest;
                        executeCountRate = currExecuteCountDiff / timeSinceLastTest;
                        transactionRollbackRate = currTransactionRollbackDiff / timeSinceLastTest;
                        transactionsRate = currTransactionRateDiff / timeSinceLastTest;
                    } else {
                        cpuTimeRate = 0.0;
                        redoSizeRate = 0.0;
                        buffGetsRate = 0.0;
                        blockChangesRate = 0.0;
                        directReadsRate = 0.0;
                        directWritesRate = 0.0;
                        userCallsRate = 0.0;
                        parseCallsRate = 0.0;
                        hardParseRate = 0.0;
                        workAreaMemRate = 0.0;
                        logonsRate = 0.0;
                        executeCountRate = 0.0;
                        transactionRollbackRate = 0.0;
                        transactionsRate = 0.0;
                    }

                    // A -5 from getDiff stays negative after division, so every negative value is
                    // reset to exactly -5 here. For example, -5 / 4 processors = -1.25 becomes -5.
                    cpuTimeRate = (cpuTimeRate) < 0 ? diff : cpuTimeRate;
                    currCpuDiff = (currCpuDiff) < 0 ? diff : currCpuDiff;
                    redoSizeRate = (redoSizeRate) < 0 ? diff : redoSizeRate;
                    buffGetsRate = (buffGetsRate) < 0 ? diff : buffGetsRate;
                    blockChangesRate = (blockChangesRate) < 0 ? diff : blockChangesRate;
                    directReadsRate = (directReadsRate) < 0 ? diff : directReadsRate;
                    directWritesRate = (directWritesRate) < 0 ? diff : directWritesRate;
                    userCallsRate = (userCallsRate) < 0 ? diff : userCallsRate;
                    parseCallsRate = (parseCallsRate) < 0 ? diff : parseCallsRate;
                    hardParseRate = (hardParseRate) < 0 ? diff : hardParseRate;
                    workAreaMemRate = (workAreaMemRate) < 0 ? diff : workAreaMemRate;
                    logonsRate = (logonsRate) < 0 ? diff : logonsRate;
                    executeCountRate = (executeCountRate) < 0 ? diff : executeCountRate;
                    transactionRollbackRate = (transactionRollbackRate) < 0 ? diff : transactionRollbackRate;
                    transactionsRate = (transactionsRate) < 0 ? diff : transactionsRate;

                    // CPU percentage is capped at 100. Placeholders of -5 pass through unchanged.
                    cpuTimeRate = (cpuTimeRate > 100.00D) ? 100.00D : cpuTimeRate;

                    // The order here must match the measure order expected by addNewMeasure. The
                    // per-processor CPU seconds sit second, so each later value is one place ahead
                    // of its prevList index.
                    ArrayList thisGroupList = new ArrayList();
                    thisGroupList.add(new Double(cpuTimeRate));
                    thisGroupList.add(new Double(currCpuDiff));
                    thisGroupList.add(new Double(redoSizeRate));
                    thisGroupList.add(new Double(buffGetsRate));
                    thisGroupList.add(new Double(blockChangesRate));
                    thisGroupList.add(new Double(directReadsRate));
                    thisGroupList.add(new Double(directWritesRate));
                    thisGroupList.add(new Double(userCallsRate));
                    thisGroupList.add(new Double(parseCallsRate));
                    thisGroupList.add(new Double(hardParseRate));
                    thisGroupList.add(new Double(workAreaMemRate));
                    thisGroupList.add(new Double(logonsRate));
                    thisGroupList.add(new Double(executeCountRate));
                    thisGroupList.add(new Double(transactionRollbackRate));
                    thisGroupList.add(new Double(transactionsRate));
                    comList = thisGroupList;
                } else {
                    // Without a previous sample, every measure is reported as -5.
                    ArrayList thisGroupList = new ArrayList();
                    for (int i = 0; i < measureCount; i++) {
                        thisGroupList.add(new Double(-5.0));
                    }
                    comList = thisGroupList;
                }
            }
            addNewMeasure(comList);
            // Raw values, including any -5 from a failed query, become the baseline for the next
            // run. A -5 baseline makes that counter's next difference -5 again.
            prevList = new ArrayList();
            prevList.add(new Double(cpuTime));
            prevList.add(new Double(redoSize));
            prevList.add(new Double(buffGets));
            prevList.add(new Double(blockChanges));
            prevList.add(new Double(directReads));
            prevList.add(new Double(directWrites));
            prevList.add(new Double(userCalls));
            prevList.add(new Double(parseCalls));
            prevList.add(new Double(hardParse));
            prevList.add(new Double(workAreaMem));
            prevList.add(new Double(logons));
            prevList.add(new Double(executeCount));
            prevList.add(new Double(transactionRollback));
            prevList.add(new Double(transactionRate));
            closeStmt(stmt);
            closeConn(conn);
        } catch (Exception e) {
            e.printStackTrace();
            logToErrorFile("[OraTimeWorkloadTest] compute Measure()", "Exception ", e.toString());
            return;
        } finally {
            closeStmt(stmt);
            closeConn(conn);
        }
    }

    /**
     * Returns the first column of the last row returned, or -5 if there is no connection, no row
     * or an exception. When stmt is null, a new statement is created from conn.
     */
    private double executeQry(Statement stmt, String qry) {
        ResultSet rs = null;
        double value = -5.0D;
        try {
            if (conn == null) {
                System.out.println("OraTimeWorkloadTest Connection is null" + "targetHost:" + targetHost + " CurrentTime:" + new Date());
                logToErrorFile("Error  :", entity, " executeQry() Connection is null" + "targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
                return value;
            }
            if (stmt == null) {
                try {
                    stmt = conn.createStatement();
                } catch (Exception e) {
                    logToErrorFile("Error :", "OraTimeWorkloadTest executeQry() Failed to Create Statement" + "targetHost:" + targetHost + "  reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid, e.toString());
                    e.printStackTrace();
                    closeConn(conn);
                    return value;
                }
            }
            // Single-row queries are expected; with several rows, only the last value is kept.
            rs = stmt.executeQuery(qry);
            while (rs.next()) {
                value = rs.getDouble(1);
            }
            closeRs(rs);
        } catch (Exception er) {
            er.printStackTrace();
            return value;
        } finally {
            closeRs(rs);
        }
        return value;
    }

    /**
     * Only a positive baseline and a counter that did not decrease give a real difference. For
     * example, (150, 100) gives 50, (90, 100) gives -5 and (100, -5) gives -5.
     */
    private double getDiff(double currentValue, double prevValue) {
        double diff = -5.0;
        if (prevValue > 0 && currentValue >= prevValue)
        {
            diff = currentValue-prevValue;
        }
        return diff;
    }

    /**
     * Close errors are swallowed so that cleanup never throws.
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
     * Closes the given connection and prints any error. computeMeasures also reaches it from its
     * finally block, after the explicit close.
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
     * A single run on a new object takes the first-sample path, so it reports only -5
     * placeholders.
     */
    public static void main(String argsMap[]) {
        OraTimeWorkloadTest otwt = new OraTimeWorkloadTest(argsMap);
        otwt.computeMeasures(new Hashtable());
    }
}
