/*
 * Collects statistics on the ten Oracle RAC transactions holding the most undo blocks and reports
 * them per instance through the GenericTest measure methods. The constructor reads the connection,
 * credential and SSL trust-store parameters once. computeMeasures builds optional tcps settings,
 * opens a cluster connection through ConnectionManager and runs one gv$transaction query. It folds
 * the rows into a per-instance duration total and row count, and into detailed-diagnosis rows in
 * ddHash. getAllInstanceMeasure then fits those results to the instance list ConnectionManager
 * reports, and addNewMeasure receives each entry plus a Summary entry.
 */
import com.eg.EgCrypt;
import com.eg.EgTesterInfo;
import com.eg.EgLangInfo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class OraRacUnTbsTest extends GenericTest {

    private String oraSid = "";
    private String userName = "";
    private String userPasswd = "";
    /**
     * Starts true and is cleared when servicename is blank, so the connect descriptor and the
     * ConnectionManager calls use the SID instead.
     */
    private boolean service = true;
    private String serviceName = "";
    ArrayList measureList = null;
    /**
     * Rebuilt on each run once the transaction query has executed; its keys are the 'DB0'||inst_id
     * labels returned by that query.
     */
    Hashtable measureHash = null;
    // detailed diagnosis rows per instance
    public Hashtable ddHash = new Hashtable();
    /**
     * Detailed-diagnosis separator shared by every instance of the test; length zero means it has
     * not been loaded yet, and the constructor loads it once from EgTesterInfo.
     */
    private static String fieldSep = new String("");
    /**
     * Monitor guarding the one-time load of fieldSep.
     */
    private static String syncLock = new String("x");
    /**
     * Written for every measure of a previously reported instance when a run has no connection or
     * ends in an exception.
     */
    protected static final double DEFAULT_MINUS_ONE = -1.0;
    /**
     * Instance labels that received per-instance measures in the last aggregation; read only by
     * the failure paths that emit -1 lists.
     */
    private ArrayList prevInfoList = new ArrayList();
    /**
     * NULL and NONE are compared case-insensitively, so parameter values such as "NULL" or "None"
     * also count as absent.
     */
    protected static final String NULL = "null";
    protected static final String NONE = "none";
    /**
     * Placeholder for missing diagnosis columns; convertToDouble maps it to 0.
     */
    protected static final String HYPHEN = "-";

    private String isSSL = "";
    private String trustStorePath = "";
    private String trustStoreType = "";
    private String trustStorePassword = "";
    /**
     * Set only from the ssl parameter; it alone decides which ConnectionManager overloads are
     * called.
     */
    private boolean isSSLEnabled = false;
    final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
    /**
     * Read only by printOut to stamp each line.
     */
    final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
    /**
     * Filled by computeMeasures with the tcps URL, trust-store settings, reporting name and test
     * name, then handed to the SSL overloads of ConnectionManager; each run overwrites the entries
     * rather than clearing the table.
     */
    private Hashtable sslParametersHT = new Hashtable();

    /**
     * Reads every parameter up front. Absent or null/none values become "" in the connection
     * fields, so later concatenation sees text instead of null; serviceName is the exception and
     * only clears the service flag.
     */
    public OraRacUnTbsTest(String args[]) {
        super(args);
        setMeasureCount(measureCount);
        oraSid = getValueForParam("orasid");
        userName = getValueForParam("username");
        // The username parameter wins; user is consulted only when username is missing entirely,
        // and the same order applies to orasid before sid.
        if (userName == null)
            userName = getValueForParam("user");
        userPasswd = getValueForParam("password");
        serviceName = getValueForParam("servicename");
        if (oraSid == null)
            oraSid = getValueForParam("sid");
        if (userName == null || userName.equalsIgnoreCase(NULL)
                || userName.equalsIgnoreCase(NONE) || userName.length() == 0)
            userName = "";
        if (oraSid == null || oraSid.equalsIgnoreCase(NULL)
                || oraSid.equalsIgnoreCase(NONE) || oraSid.length() == 0)
            oraSid = "";
        // Only a real value is decrypted; blank, null or none leaves an empty password without
        // calling EgCrypt.
        if (userPasswd != null && !userPasswd.equalsIgnoreCase(NULL)
                && !userPasswd.equalsIgnoreCase(NONE)
                && userPasswd.length() != 0)
            userPasswd = EgCrypt.decrypt(userPasswd);
        else
            userPasswd = "";

        // serviceName itself is left as given, possibly null, so code must check service before
        // relying on it.
        if (serviceName == null || serviceName.equalsIgnoreCase(NULL)
                || serviceName.equalsIgnoreCase(NONE)
                || serviceName.length() == 0)
            service = false;
        
        isSSL = getValueForParam("ssl");
        
        // Accepts true, yes, T or Y in any case; any other value, including a missing parameter,
        // disables SSL.
        if (isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes")
                || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y"))) {
            isSSLEnabled = true;
        } else {
            isSSLEnabled = false;
        }
        trustStorePath = getValueForParam("truststore_path");
        if (trustStorePath == null || trustStorePath.equalsIgnoreCase(NULL)
                || trustStorePath.equalsIgnoreCase(NONE))
            trustStorePath = "";
        trustStoreType = getValueForParam("truststore_type");
        if (trustStoreType == null || trustStoreType.equalsIgnoreCase(NULL)
                || trustStoreType.equalsIgnoreCase(NONE))
            trustStoreType = "";

        trustStorePassword = getValueForParam("truststore_password");
        if (trustStorePassword != null && !trustStorePassword.equalsIgnoreCase(NULL)
                && !trustStorePassword.equalsIgnoreCase(NONE))
            trustStorePassword = EgCrypt.decrypt(trustStorePassword);
        else
            trustStorePassword = "";
        
        // Double-checked load: the outer test avoids locking once the separator is known, and the
        // inner test stops a thread that waited on the lock from loading it a second time.
        if (fieldSep.length() == 0)
            synchronized (syncLock) {
                if (fieldSep.length() == 0) {
                    EgTesterInfo ei = new EgTesterInfo("agent");
                    fieldSep = ei.getDDSeparator1();
                }
            }
        needAgentlessDD = true;
    }

    public void computeMeasures(Hashtable measureTable) {

        if (isSSLEnabled) {
            printOut("SSL enabled");
            // All three trust-store values must be non-blank after trimming for the tcps settings
            // to be built.
            if (trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0) {
                String sslProtocol = "tcps", connPortNumber = portNo;
                String connTargetHost = targetHost;
                String connOraSid = "";
                String connServiceName = "";
                String ssl_url_tns = "";
                // The descriptor carries SERVICE_NAME when a service was given and SID otherwise;
                // host and port are the test's own target values.
                if (service) {
                    connServiceName = serviceName;
                    ssl_url_tns = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" + sslProtocol + ")(HOST=" + connTargetHost + ")(PORT=" + connPortNumber + "))(CONNECT_DATA=(SERVICE_NAME=" + connServiceName + ")))";
                } else {
                    connOraSid = oraSid;
                    ssl_url_tns = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" + sslProtocol + ")(HOST=" + connTargetHost + ")(PORT=" + connPortNumber + "))(CONNECT_DATA=(SID=" + connOraSid + ")))";
                }

                sslParametersHT.put("isSSLEnabled", "True");
                sslParametersHT.put("urlWithSSL", ssl_url_tns);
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

        StringBuffer buffer = new StringBuffer();
        // The inner select orders gv$transaction rows from all instances by used_ublk and keeps
        // the first ten, so the limit covers the whole cluster rather than each instance. The
        // outer (+) joins keep a transaction even when no matching session or process row exists.
        // 'DB0'||inst_id turns instance 1 into the label DB01, which keys measureHash, ddHash and
        // the reported measures.
        buffer.append("select 'DB0'||t.inst_id db,s.username,");
        buffer.append("s.sid sessionId,s.serial#,substrb(p.spid, 1, 8) session_pid,s.machine machine,substrb(s.process, 1, 8) processId,");
        buffer.append("substrb(s.module, 1, 16) module,s.sql_id,substrb(t.status, 1, 8) status,t.used_ublk undo_blocks,");
        buffer.append(
                "t.used_urec undo_records,t.duration from (select * from (select inst_id, ses_addr, status, ");
        // sysdate - start_date is a number of days, so multiplying by 86400 and rounding gives
        // whole seconds; a transaction open for 90 seconds yields 90.
        buffer.append(
                "start_date, round((sysdate - start_date) * 86400) duration,used_ublk, used_urec,");
        buffer.append(
                "log_io,phy_io,cr_get,cr_change from gv$transaction t order by used_ublk desc) t where  ");
        buffer.append(
                "rownum <= 10) t, gv$session s,gv$process p where  t.inst_id = s.inst_id(+) and t.ses_addr = s.saddr(+)");
        buffer.append(
                " and s.inst_id = p.inst_id(+) and s.paddr = p.addr(+) order by used_ublk desc");

        String qryString = buffer.toString();
        Connection connection = null;
        Statement statement = null;
        Statement stacheck = null;
        ResultSet rs = null;
        ResultSet rscheck = null;
        // Local switch; while false, the query text and the per-instance traces are not printed.
        boolean debug = false;
        if (debug) {
            printOut("OraRacUnTbsTest.............." + qryString);
        }

        // Read only when the transaction query returns no rows; lists one label per running
        // instance in the same DB0 format.
        String qrystacheck = "select 'DB0'||inst_id from gv$instance";
        ArrayList templist = new ArrayList();
        Hashtable racUnTbsMeasureHT = new Hashtable();//final list which go to client side.
        Hashtable dataGuardRACStatus = new Hashtable();
        try {     

            // The SSL overload is chosen from isSSLEnabled alone.
            if(isSSLEnabled){
                connection = ConnectionManager.getOraClstrConn(entity,
                        targetHost, portNo, oraSid, service, serviceName,
                        userName, userPasswd, debug,sslParametersHT);
            }else
                connection = ConnectionManager.getOraClstrConn(entity,
                    targetHost, portNo, oraSid, service, serviceName,
                    userName, userPasswd, debug);

            // Without a connection, each label reported last time gets measureCount values of -1,
            // and the method returns before the Summary entry and the instance mapping; on a first
            // run prevInfoList is empty, so nothing is added. The finally block still runs.
            if (connection == null) {
                printOut("Connection is null ");
                logToErrorFile(
                        "Error  :",
                        entity,
                        "Connection is null for targetHost:"
                        + targetHost
                        + " reportingName :"
                        + reportingName
                        + " Port :"
                        + portNo
                        + " SID :"
                        + oraSid
                        + " serviceName:"
                        + serviceName);
                for (int i = 0; i < prevInfoList.size(); i++) {
                    ArrayList tempList = new ArrayList();
                    String key = (String) prevInfoList.get(i);
                    for (int k = 0; k < measureCount; k++) {
                        tempList.add(new Double(DEFAULT_MINUS_ONE));
                    }
                    printOut("Adding MeasureList :" + tempList);
                    addNewMeasure(key, tempList);
                }
                return;
            }

            // If statement creation fails, the connection is closed here and the method returns;
            // no -1 lists are emitted on this path.
            try {
                printOut("Connection :true");
                statement = connection.createStatement();
                printOut("create Statement :true");

            } catch (Exception e) {
                printOut("create Statement :false");
                e.printStackTrace();
                logToErrorFile(
                        "Error :",
                        entity
                        + " Failed to Create Statement targetHost:"
                        + targetHost
                        + " reportingName :"
                        + reportingName
                        + " Port :"
                        + portNo
                        + " SID :"
                        + oraSid
                        + " serviceName:" + serviceName,
                        e.toString());
                closeConn(connection);
                return;
            }

            printOut("qryString :" + qryString);

            rs = statement.executeQuery(qryString);
            // The list is reset only after the query has run, so the failure paths still see
            // the keys from the previous run.
            prevInfoList = new ArrayList();

            // values are kept as "<total duration>#<row count>" per instance
            measureHash = new Hashtable();            
            // kstr, temp and measure are scratch strings reused across rows and in the aggregation
            // loop below.
            String kstr = "";
            String Instance = "";
            String Username = "";
            String SessionId = "";
            String Serial = "";
            String Session_pid = "";
            String Machine = "";
            String ProssId = "";
            String Module = "";
            String SqlId = "";
            String Status = "";
            String UndoBlocks = "";
            String UndoRecords = "";
            String Duration = "";
            String temp = "";
            String measure = "";
            // Set by the first row; it chooses between aggregation and the gv$instance fallback
            // below.
            boolean flagrs = false;
            while (rs.next()) {
                flagrs = true;
                Instance = rs.getString(1);
                // Trimmed before use as a hash key so padding cannot create a separate entry.
                Instance = Instance.trim();
                Username = rs.getString(2);
                SessionId = rs.getString(3);
                Serial = rs.getString(4);
                Session_pid = rs.getString(5);
                Machine = rs.getString(6);
                ProssId = rs.getString(7);
                Module = rs.getString(8);
                SqlId = rs.getString(9);
                Status = rs.getString(10);
                UndoBlocks = rs.getString(11);
                UndoRecords = rs.getString(12);
                Duration = rs.getString(13);
                // Every column follows the same rule: a SQL NULL, or the text null in any case,
                // becomes "-", and any other value is trimmed.
                if (Username != null && !Username.equalsIgnoreCase("null")) {
                    Username = Username.trim();
                } else {
                    Username = "-";
                }
                if (SessionId != null && !SessionId.equalsIgnoreCase("null")) {
                    SessionId = SessionId.trim();
                } else {
                    SessionId = "-";
                }
                if (Serial != null && !Serial.equalsIgnoreCase("null")) {
                    Serial = Serial.trim();
                } else {
                    Serial = "-";
                }
                if (Session_pid != null && !Session_pid.equalsIgnoreCase("null")) {
                    Session_pid = Session_pid.trim();
                } else {
                    Session_pid = "-";
                }
                
                if (Machine != null && !Machine.equalsIgnoreCase("null")) {
                    Machine = Machine.trim();
                } else {
                    Machine = "-";
                }
                if (ProssId != null && !ProssId.equalsIgnoreCase("null")) {
                    ProssId = ProssId.trim();
                } else {
                    ProssId = "-";
                }
                if (Module != null && !Module.equalsIgnoreCase("null")) {
                    Module = Module.trim();
                } else {
                    Module = "-";
                }
                if (SqlId != null && !SqlId.equalsIgnoreCase("null")) {
                    SqlId = SqlId.trim();
                } else {
                    SqlId = "-";
                }
                if (Status != null && !Status.equalsIgnoreCase("null")) {
                    Status = Status.trim();
                } else {
                    Status = "-";
                }
                if (UndoBlocks != null && !UndoBlocks.equalsIgnoreCase("null")) {
                    UndoBlocks = UndoBlocks.trim();
                } else {
                    UndoBlocks = "-";
                }
                if (UndoRecords != null && !UndoRecords.equalsIgnoreCase("null")) {
                    UndoRecords = UndoRecords.trim();
                } else {
                    UndoRecords = "-";
                }
                if (Duration != null && !Duration.equalsIgnoreCase("null")) {
                    Duration = Duration.trim();
                } else {
                    Duration = "-";
                }
                // The twelve values after the label form one diagnosis row joined by fieldSep, in
                // query column order from username to duration.
                String concatinatedTempResualt = Username + fieldSep + SessionId + fieldSep + Serial + fieldSep + Session_pid
                                + fieldSep + Machine + fieldSep + ProssId + fieldSep + Module + fieldSep + SqlId + fieldSep + Status + fieldSep
                                + UndoBlocks + fieldSep + UndoRecords + fieldSep + Duration;
                if (measureHash.containsKey(Instance)) {
                    ArrayList tempList = new ArrayList();
                    kstr = (String) measureHash.get(Instance);
                    if (kstr.equalsIgnoreCase("-5#0")) {
                        temp = Duration + "#" + 1;
                        measureHash.put(Instance, temp);
                        tempList.add(concatinatedTempResualt);
                        ddHash.put(Instance, tempList);
                    } else {

                        // Adds this row's duration to the running total and increments the count,
                        // so "30#1" followed by a row lasting 50 becomes "80#2"; the row is then
                        // appended to that instance's ddHash list.
                        kstr = (String) measureHash.get(Instance);
                        measure = kstr.substring(0, kstr.indexOf("#"));
                        temp = kstr.substring(kstr.indexOf("#") + 1);
                        int count = Integer.parseInt(temp);
                        count = count + 1;
                        int totalQuan = Integer.parseInt(measure) + Integer.parseInt(Duration);
                        String resualt = Integer.toString(totalQuan) + "#"
                                + Integer.toString(count);
                        measureHash.put(Instance, resualt);
                        tempList = (ArrayList) ddHash.get(Instance);
                        tempList.add(concatinatedTempResualt);
                        ddHash.put(Instance, tempList);
                    }

                } else {
                    // First row for an instance in this run: the total starts at this row's
                    // duration, and ddHash gets a fresh list that replaces any rows kept from an
                    // earlier run under that label.
                    ArrayList tempList = new ArrayList();
                    temp = Duration + "#" + 1;
                    measureHash.put(Instance, temp);
                    tempList.add(concatinatedTempResualt);
                    ddHash.put(Instance, tempList);

                }
            } //end while
            // Closed as soon as the rows are read; finally closes them again, and closing an
            // already closed JDBC object has no effect.
            closeRS(rs);
            closeST(statement);
            double totalUndoBlocksAllInstcnce = 0.0;
            int tempUndoBlcs = 0;
            double tempCurrentUndoBlcs = 0.0;
            // Runs only when at least one row was read; every row puts an entry, so flagrs already
            // implies a non-empty measureHash.
            if (!(flagrs == false) && measureHash != null && measureHash.size() > 0) {
                Set set = measureHash.keySet();
                for (Iterator it = set.iterator(); it.hasNext();) {
                    Object key = it.next();
                    String undoBlcs = (String) measureHash.get((String) key);
                    measure = undoBlcs.substring(0, undoBlcs.indexOf("#"));
                    temp = undoBlcs.substring(undoBlcs.indexOf("#") + 1);
                    // Integer division of total duration by row count: "80#2" gives 40 and "7#2"
                    // gives 3. The count is at least 1 because every entry in this run starts at
                    // 1.
                    tempUndoBlcs = Integer.parseInt(measure) / Integer.parseInt(temp);
                    // The second measure is the row count itself, converted back from text, so
                    // each instance's list is [average duration in seconds, number of its
                    // transactions among the top ten]; the counts summed over instances become the
                    // Summary value.
                    tempCurrentUndoBlcs = convertToDouble(temp);
                    totalUndoBlocksAllInstcnce = totalUndoBlocksAllInstcnce + tempCurrentUndoBlcs;
                    templist = new ArrayList();
                    templist.add(new Double(tempUndoBlcs));
                    templist.add(new Double(tempCurrentUndoBlcs));

                    if (debug) {
                        printOut("key===" + (String) key);
                        printOut("avg===" + measure);
                        printOut("count==" + temp);
                        printOut("average==" + tempUndoBlcs);
                        printOut("tempList==" + templist);
                    }
                    racUnTbsMeasureHT.put((String) key, templist);
                    // Remembered so that a later failing run can report -1 under this label.
                    prevInfoList.add((String) key);

                } //end for

            } else {
                // With no transaction rows, each instance from gv$instance gets "-5#0" in
                // measureHash, while racUnTbsMeasureHT and prevInfoList stay empty, so the
                // reporting step below falls back to defaults.
                stacheck = connection.createStatement();
                rscheck = stacheck.executeQuery(qrystacheck);
                while (rscheck.next()) {
                    String instance = rscheck.getString(1);
                    instance = instance.trim();
                    measureHash.put(instance, "-5#0");
                }
            }

            closeRS(rscheck);
            closeST(stacheck);

            // Summary is emitted on every run that reaches this point, with the fixed first value
            // -5.0 and the cluster-wide row count: 3 rows on DB01 and 2 on DB02 give [-5.0, 5.0],
            // and no rows give [-5.0, 0.0].
            templist = new ArrayList();
            templist.add(new Double(-5.0));
            templist.add(new Double(totalUndoBlocksAllInstcnce));
            printOut("info :Summary measureList::" + templist);
            addNewMeasure("Summary", templist);

        } //end try
        catch (Exception e) {
            // SQL, parse and runtime failures all land here. Once the query has run, prevInfoList
            // holds only labels already aggregated in this run, possibly none; after finally,
            // execution continues to the instance mapping with whatever racUnTbsMeasureHT holds.
            logToErrorFile("[OraRacUnTbsTest] compute Measure()", "Exception while uploading ",
                    e.toString());
            e.printStackTrace();
            for (int i = 0; i < prevInfoList.size(); i++) {
                ArrayList tempList = new ArrayList();
                String key = (String) prevInfoList.get(i);
                for (int k = 0; k < measureCount; k++) {
                    tempList.add(new Double(DEFAULT_MINUS_ONE));
                }
                printOut("Adding MeasureList :" + tempList);
                addNewMeasure(key, tempList);
            }
        } finally {
            // Repeats the closes on every exit, including the early returns above.
            closeRS(rs);
            closeST(statement);
            closeRS(rscheck);
            closeST(stacheck);
            closeConn(connection);
        }

        printOut("racUnTbsMeasureHT :" + racUnTbsMeasureHT);
        // Fits the results to the cluster's instance list; an empty result falls through to the
        // default branch below.
        racUnTbsMeasureHT = getAllInstanceMeasure(racUnTbsMeasureHT);
        printOut("allInstancemeasureHT :" + racUnTbsMeasureHT);  
        
        // Each label's list is reported under its own key.
        if (!isHashtableNull(racUnTbsMeasureHT)) {
            Enumeration enumKey = racUnTbsMeasureHT.keys();
            if (enumKey != null && enumKey.hasMoreElements()) {
                while (enumKey != null && enumKey.hasMoreElements()) {
                    Object value = enumKey.nextElement();
                    String key = (String) value;
                    ArrayList list = (ArrayList) racUnTbsMeasureHT.get(key);
                    printOut("info :" + key + " measure :" + list);
                    addNewMeasure(key, list);
                }
            }

        } else 
        {
            // With nothing to report, a single unkeyed list of measureCount values of -5.0 is
            // emitted instead.
            printOut(" Measures for the OraRacUnTbsTest is null or not available,Assigning default value ");
            ArrayList tempList = setDefaultValue(measureCount, -5.0);
            addNewMeasure(tempList);
            printOut("Default MeasureArrayList :" + tempList);
            
        }
    }

    /**
     * Builds the final per-instance table from the instance names ConnectionManager returns. With
     * no names the input comes back unchanged. With names and a non-empty input, each named
     * instance gets its measured list or zeros, and labels not named are dropped; with names and
     * an empty input the result is empty. Names DB01 and DB02 with input {DB01:[40,2]} and a
     * measureCount of 2 give {DB01:[40,2], DB02:[0,0]}.
     */
    protected Hashtable getAllInstanceMeasure(Hashtable racUnTbsMeasureHT) {

        Hashtable tempMeasureHT = new Hashtable();
        Hashtable clstrToInstHT = new Hashtable();
        ArrayList instanceNameList = new ArrayList();
        boolean isDataguardEnabled = false;

        ArrayList instanceList = new ArrayList();

        // The returned flag is only printed; the instance names come from the next call.
        if(isSSLEnabled){
            isDataguardEnabled = ConnectionManager.checkDataguardAvailability(
                entity, targetHost, portNo, oraSid, service, serviceName, userName,
                userPasswd, debug, reportingName,sslParametersHT);
        }else
            isDataguardEnabled = ConnectionManager.checkDataguardAvailability(
                entity, targetHost, portNo, oraSid, service, serviceName, userName,
                userPasswd, debug, reportingName);

        printOut("getAllInstanceMeasure isDataguardEnabled :" + isDataguardEnabled);


         Hashtable dataGuardRACStatus = new Hashtable();
        
       if(isSSLEnabled){
            dataGuardRACStatus = ConnectionManager.getDataGuardRACStatus(
            entity, targetHost, portNo, oraSid, service, serviceName, userName,
            userPasswd, debug, reportingName,sslParametersHT);
        }else
            dataGuardRACStatus = ConnectionManager.getDataGuardRACStatus(
            entity, targetHost, portNo, oraSid, service, serviceName, userName,
            userPasswd, debug, reportingName);

        if(!isHashtableNull(dataGuardRACStatus))  {
             // The outer table is keyed by reporting name, a colon and then the service name or
             // SID, following the same choice as the connection; only the inner table's keys are
             // read, as instance names.
             Hashtable instanceHT = (Hashtable) dataGuardRACStatus.get(reportingName+":"+(service ? serviceName : oraSid));
             if(instanceHT != null)
                 instanceNameList.addAll(instanceHT.keySet());
        }   

        if (isArrayListNull(instanceNameList)) {
           return racUnTbsMeasureHT;
        } else {


            if (!isHashtableNull(racUnTbsMeasureHT)) {
              
                instanceList =  new ArrayList();
                
                for (int i = 0; i < instanceNameList.size(); i++) {

                    // Concatenating "" turns each key into a String, so matching against the
                    // measure labels is exact, case-sensitive string equality.
                    String instance = instanceNameList.get(i) + "";
                    
                    if(racUnTbsMeasureHT.containsKey(instance)) {
                        ArrayList list = (ArrayList) racUnTbsMeasureHT.get(instance);
                        printOut("getAllInstanceMeasure info :" + instance + " measure :" + list);
                        tempMeasureHT.put(instance, list);
                    } else {    
                        instanceList =  new ArrayList();
                        // Instances with no top transaction in this run report zeros rather than
                        // the -5.0 default.
                        tempMeasureHT.put(instance, setDefaultValue(measureCount, 0.0));
                    }
                }
            }
        }
        return tempMeasureHT;
    }


    /**
     * Returns size Double objects, each equal to defaultValue; a size of zero or less yields an
     * empty list.
     */
    public ArrayList setDefaultValue(int size, double defaultValue) {
        ArrayList list = new ArrayList();
        for (int index = 0; index < size; index++) {
            list.add(new Double(defaultValue));
        }
        return list;
    }

    /**
     * Blank, null, none or a lone hyphen give 0. Other text is trimmed and parsed by
     * EgLangInfo.getDoubleValue, and any exception also gives 0, so " 2 " becomes 2.0.
     */
    protected double convertToDouble(String str) {
        double x = 0;

        if (str != null && str.trim().length() > 0 && !str.equalsIgnoreCase(NULL)
                && !str.equalsIgnoreCase(NONE)) {

            str = validateString(str);

            if (str.equalsIgnoreCase(HYPHEN)) {
                return x;
            }

            try {
                x = EgLangInfo.getDoubleValue(str);

            } catch (Exception e) {
                x = 0;
            }
        }
        return x;

    }

    protected String validateString(String str) {
        return validateString(str, HYPHEN);
    }

    /**
     * Returns defStr for null, whitespace-only, null or none text, and otherwise the trimmed
     * string, so " DB01 " becomes "DB01".
     */
    protected String validateString(String str, String defStr) {

        String result = defStr;

        if (str == null || str.trim().length() == 0 || str.equalsIgnoreCase(NULL)
                || str.equalsIgnoreCase(NONE) ) {
            return result;
        }

        try {
            result = str.trim();
        } catch (Exception e) {
            result = defStr;
        }
        return result;
    }



    /**
     * Drops every detailed-diagnosis row collected so far, so the next run starts with an empty
     * ddHash.
     */
    public void freeTest() {
        ddHash = new Hashtable();
    }

    /**
     * closeRS, closeST and closeConn each accept null and swallow exceptions from close, so the
     * finally block can call all of them however far the run got.
     */
    void closeRS(ResultSet rs) {
        try {
            if (rs != null)
                rs.close();
            rs = null;
        } catch (Exception ignored) {
            rs = null;
        }

    }

    void closeST(Statement st) {
        try {
            if (st != null)
                st.close();
            st = null;

        } catch (Exception ignored) {
            st = null;
        }

    }

    void closeConn(Connection con) {
        try {

            if (con != null) {
                con.close();
            }

            con = null;
        } catch (Exception e) {
            con = null;
        }

    }

    /**
     * True for null, whitespace-only, or null/none in any case; validateString uses the same test
     * to choose its default.
     */
    protected boolean isStringNull(String str) {

        if (str == null || str.trim().length() == 0 || str.equalsIgnoreCase(NULL)
                || str.equalsIgnoreCase(NONE) ) {
            return true;
        }
        return false;

    }

    /**
     * Treats a null list the same as an empty one, so callers need no separate null check.
     */
    protected boolean isArrayListNull(ArrayList list) {

        if (list == null || list.isEmpty() || list.size() == 0) {
            return true;
        }
        return false;

    }

    /**
     * Treats a null table the same as an empty one; the reporting and mapping steps use it to
     * choose their default branches.
     */
    protected boolean isHashtableNull(Hashtable tb) {

        if (tb == null || tb.isEmpty() || tb.size() == 0) {
            return true;
        }

        return false;
    }

     /**
      * Each line takes the form " >> [ time ] : [ reportingName ] : [ entity ] : >> message", with
      * the time written in EG_TIME_FORMAT.
      */
     public void printOut(String spr) {    
            System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ] : [ "+ reportingName +" ] : [ "+ entity +" ] : >> " + spr);
        
    }

    /**
     * Standalone entry: passes the command-line arguments as test parameters and runs a single
     * collection cycle.
     */
    public static void main(String s[]) {
        Hashtable tbMsrs = new Hashtable();
        OraRacUnTbsTest oraRacUnTbsTest = new OraRacUnTbsTest(s);
        oraRacUnTbsTest.computeMeasures(tbMsrs);
    }

}
