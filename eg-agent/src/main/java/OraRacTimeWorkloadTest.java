/*
 * Samples cumulative gv$sysstat counters for every cluster instance on each run, keeps them until
 * the next run, and reports per-instance differences divided by timeSinceLastTest. The constructor
 * reads and normalizes the connection and SSL parameters. computeMeasures opens a connection,
 * detects the server version and CPU count once, and runs fourteen queries through executeQry;
 * each query appends one value per instance key to currHash in query order. From the third
 * successful run on, each key's list in prevHash is paired by position with its list in currHash,
 * differenced by getDiff and scaled. Negative or undefined results become -5, and connection
 * failures report -1 for the keys held in prevInfoList.
 */
import com.eg.EgCrypt;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * State kept in fields between computeMeasures calls holds the delta logic together: prevHash,
 * isFirstTime, prevInfoList and the once-only version and CPU lookups.
 */
public class OraRacTimeWorkloadTest extends GenericTest{

    //parameters to connect Oracle database for worth loading Test
    private String oraSid 			= "";
    /**
     * Set to an empty string in the constructor when the parameter is missing, "NULL" or "none".
     */
    private String user 	 		= "";
    /**
     * Holds the decrypted password after construction, or an empty string when no usable value was
     * given.
     */
    private String passwd	        = "";
    /**
     * Reassigned on every computeMeasures call. executeQry checks this field rather than its
     * statement argument to decide whether it can run.
     */
    private Connection conn	        = null;
    private double defValue         = -1;
    /**
     * Cleared on the first run that gets a statement. That run only collects values into currHash
     * and does not store them in prevHash.
     */
    private boolean isFirstTime = true;
    /**
     * Stays -1 until a positive CPU count is read. While it is not positive, the CPU rate is
     * reported as -5.
     */
    double numberOfProcessor = -1;
    private boolean agentLessSupport =false;

    /* serviceName for Oracle  */
    private String serviceName = "";
    /**
     * False when no service name was supplied, so the SID is used for the connect descriptor and
     * the connection call instead.
     */
    private boolean service = true;

    /* prevHash is used to store values from the last iteration. */
    private Hashtable prevHash = new Hashtable();
    /**
     * Rebuilt empty at the start of every computeMeasures call. It maps "DBO" plus the instance id
     * to a list of doubles, one for each query in execution order.
     */
    private Hashtable currHash;

    /**
     * Set only after a positive CPU count is read, so a failed or zero lookup is retried on the
     * next run.
     */
    private  boolean isNumProcFound = false;

    /**
     * Chooses between the v$osstat and v$parameter CPU-count queries. It is false until getVersion
     * parses a leading version number of 10 or more.
     */
    private boolean isOracle10GAndAbove =false;
    /**
     * True once getVersion completes its query without an exception. Until then the version lookup
     * is repeated on every run.
     */
    private boolean foundVersion =false;

    /**
     * Value reported for every measure of a previously seen instance when the connection or
     * collection fails.
     */
    private final static double DEFAULT_MINUS_ONE = -1.0;
    /**
     * Instance keys reported on the most recent successful delta run. They are replayed with -1
     * values when a later run cannot collect data.
     */
    private ArrayList prevInfoList = new ArrayList();

    // SSL settings

    private String isSSL = "";
    private String trustStorePath = "";
    private String trustStoreType = "";
    private String trustStorePassword = "";
    /**
     * Derived from the "ssl" parameter. It decides whether the connection calls receive
     * sslParametersHT.
     */
    private boolean isSSLEnabled = false;

    final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";

    /**
     * Formatter used by printOut for the timestamp on each debug line, following the
     * EG_TIME_FORMAT pattern.
     */
    final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);

    /**
     * Filled in computeMeasures only when all three trust store values are non-empty. It is passed
     * to both connection calls whenever SSL is enabled.
     */
    private Hashtable sslParametersHT = new Hashtable();


    /**
     * OraRacTimeWorkloadTest constructr.
     * @param args Command line parameters.
     */
    public OraRacTimeWorkloadTest(String args[]){
        super(args);
        printOut("OraRacTimeWorkloadTest constructor");
        setMeasureCount(measureCount);
        user 	 = getValueForParam("username");
        passwd	 = getValueForParam("password");
        oraSid	 = getValueForParam("orasid");
        serviceName=getValueForParam("servicename");

        // SSL parameters

        isSSL=getValueForParam("ssl");

        // Accepts true, yes, T or Y in any case. Any other text, or null, leaves SSL disabled.
        if(isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T")  || isSSL.equalsIgnoreCase("Y"))){

            isSSLEnabled=true;

        }else{
            isSSLEnabled=false;
        }
        // "NULL" and "none", in any case, are treated like a missing value so that later checks
        // only need to test for an empty string.
        trustStorePath=getValueForParam("truststore_path");
        if(trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none"))
            trustStorePath ="";

        trustStoreType=getValueForParam("truststore_type");
        if(trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none"))
            trustStoreType ="";

        trustStorePassword=getValueForParam("truststore_password");
        // Only a real supplied value is passed to EgCrypt.decrypt. Placeholders and null become an
        // empty string, which later stops the SSL map from being built.
        if(trustStorePassword != null && (!trustStorePassword.equalsIgnoreCase("NULL")) && (!trustStorePassword.equalsIgnoreCase("none"))){

            trustStorePassword=EgCrypt.decrypt(trustStorePassword);

        }else{
            trustStorePassword ="";
        }

        if(user == null  || user.equalsIgnoreCase("NULL")  || user.equalsIgnoreCase("none") )
            user= "";

        // Same rule as the trust store password: a real value is decrypted, and a missing or
        // placeholder value becomes empty.
        if(passwd != null && (!passwd.equalsIgnoreCase("NULL")) && (!passwd.equalsIgnoreCase("none"))){
            passwd=EgCrypt.decrypt(passwd);

        }else{
            passwd ="";
        }

        if(oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none") )
            oraSid = "";
        // An empty service name is treated like a missing one, so the connection falls back to the
        // SID.
        if(serviceName == null ||serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") || serviceName.length() == 0)
            service=false;
    }

    public void printOut(String m){
        // Each line carries the formatted current time, reportingName and entity, so output from
        // several tests can be told apart.
        System.out.println(" >> [ "+MY_SDF.format(new java.util.Date()) +" ]  :"+" [ "+reportingName +" ] :"+" [ "+entity+" ] :"+" [ DEBUG ] : >> "+m);
    }

    /**
     * Collects per-instance workload statistics from gv$sysstat and reports their rates.
     * @param measureTable Dummy value
     */
    public void computeMeasures(Hashtable measureTable){
        printOut("OraRacTimeWorkloadTest computer measure");
        // A fresh table is needed because executeQry appends to any list it finds for a key.
        // Reusing the old table would push this run's values past index 13.
        currHash= new Hashtable ();
        Statement stmt = null;
        String hostinfo ="";
        ArrayList measurelist= new ArrayList();


        // Divides the raw statistic by 100 before it is stored at index 0 of each instance list.
        String cpuTimeQry="select 'DBO'||inst_id,value/100 cpu_time_secs from gv$sysstat where name='CPU used by this session'";


        String redoSizeQry="select 'DBO'||inst_id,value redo_size_bytes from gv$sysstat where name='redo size'";


        String logReads_qry = "select 'DBO'||inst_id,value logical_reads_count from gv$sysstat where name='session logical reads'";


        String blockChanges_qry = "select 'DBO'||inst_id,value block_changes_count from gv$sysstat where name='db block changes'";

        String physicalReads_qry = "select 'DBO'||inst_id,value physical_reads_count from gv$sysstat where name='physical reads'";

        String physicalWrites_qry = "select 'DBO'||inst_id,value physical_writes_count from gv$sysstat where name='physical writes'";

        String user_calls_qry = "select 'DBO'||inst_id,value user_calls_count from gv$sysstat where name='user calls'";

        String parsecount_qry="select 'DBO'||inst_id,value parse_count from gv$sysstat where name='parse count (total)'";

        String parsehardqry="select 'DBO'||inst_id,value hard_parse_count from gv$sysstat where name ='parse count (hard)'";

        // The raw value is divided by 1024. The result is stored at index 9 and differenced like
        // the other counters.
        String wa_mem = "select 'DBO'||inst_id,value/1024 WA_memory_MB from gv$sysstat where name='workarea memory allocated'";

        String logons_cuml_qry = "select 'DBO'||inst_id,value as count_in_number from gv$sysstat where lower(name) ='logons cumulative'";

        String executeCountqry = "select 'DBO'||inst_id,value execute_count from gv$sysstat where name='execute count'";

        String transaction_rollbacks_qry = "select 'DBO'||inst_id,value transaction_rollbacks_count from gv$sysstat where name='transaction rollbacks'";

        // Adds user commits and transaction rollbacks per instance into one total, stored at index
        // 13. It is the only grouped query, so it yields one row per inst_id.
        String noTrnscationsQrys= "select 'DBO'||inst_id,sum(value) from gv$sysstat where NAME in ('user commits','transaction rollbacks') group by inst_id";

        // Build the SSL connection parameters

        if(isSSLEnabled)
        {
            printOut("SSL enabled");

            // All three trust store values must be present for the SSL map to be filled. Otherwise
            // only a message is printed, and the SSL connection call still receives the map as it
            // stands.
            if(trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0){

                String tcps_protocal = "tcps";
                String url ="";
                String thShostName =targetHost;
                String thPortNumber= portNo;
                String slashspace ="";
                String spspace ="";

                if(service){

                    String servicename = serviceName;
                    // spspace is empty, so with host h, port p and service s the URL is
                    // jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=tcps)(HOST=h)(PORT=p))(CONNECT_DATA=(SERVICE_NAME=s))).
                    url ="jdbc:oracle:thin:"+spspace+"@(DESCRIPTION="+spspace+"(ADDRESS="+spspace+"(PROTOCOL="+tcps_protocal+")(HOST="+thShostName+")(PORT="+thPortNumber+")"+spspace+")"+spspace+"(CONNECT_DATA="+spspace+"(SERVICE_NAME="+servicename+")"+spspace+")"+spspace+")";
                }else{
                    String sidName =oraSid;
                    // Same descriptor as the service form, with (SID=...) in place of SERVICE_NAME
                    // inside CONNECT_DATA.
                    url ="jdbc:oracle:thin:"+spspace+"@(DESCRIPTION="+spspace+"(ADDRESS="+spspace+"(PROTOCOL="+tcps_protocal+")(HOST="+thShostName+")(PORT="+thPortNumber+")"+spspace+")"+spspace+"(CONNECT_DATA="+spspace+"(SID="+sidName+")"+spspace+")"+spspace+")";
                }

                sslParametersHT.put("isSSLEnabled","True");
                sslParametersHT.put("urlWithSSL",url);
                sslParametersHT.put("trustStorePath",trustStorePath);
                sslParametersHT.put("trustStoreType",trustStoreType);
                sslParametersHT.put("trustStorePassword",trustStorePassword);
                sslParametersHT.put("egReportName",reportingName);
                sslParametersHT.put("eGTestName",entity);

            }else{

                printOut("Please provide valid key store details");
            }


        }else{

            printOut("SSL is not enabled");
        }

        try{
            try {
                printOut("OraRacTimeWorkloadTest before getting connection targetHost:"+targetHost+" CurrentTime:"+new java.util.Date());
                if(isSSLEnabled)
                {
                    // Both overloads receive the same target details. The SSL form adds the map
                    // built above.
                    conn = ConnectionManager.getOraClstrConn(entity,targetHost,portNo,oraSid,service,serviceName,user,passwd,debug,sslParametersHT);
                }else{
                    conn = ConnectionManager.getOraClstrConn(entity,targetHost,portNo,oraSid,service,serviceName,user,passwd,debug);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // A connection exception ends the run after logging, and no measures are reported.
                logToErrorFile("[OraRacTimeWorkloadTest] compute Measure()","failed to connect database",e.toString());
                return ;
            }

            // A null connection reports -1 for every measure of each key in prevInfoList, so
            // instances that were visible before stay present with error values.
            if (conn == null){
                printOut("OraRacTimeWorkloadTest Connection is null targetHost:"+targetHost+" CurrentTime:"+new java.util.Date());
                logToErrorFile("[OraRacTimeWorkloadTest] executeQry method ","database conn is null ","TargetHost"+targetHost);
                for (int i=0;i<prevInfoList.size();i++){
                    ArrayList otherList = new ArrayList();
                    String infoName = (String)prevInfoList.get(i); //get previous info in the Arraylist
                    for(int j=0;j<measureCount;j++)
                        otherList.add( new Double(DEFAULT_MINUS_ONE));//add DEFAULT_MINUS_ONE to all measure Column
                    printOut("Adding MeasureList :"+otherList);
                    addNewMeasure(infoName,otherList); //add New measure with info name as previous info name

                }

                return ;
            }
            // Cleared only after a connection exists, so failed runs keep replaying the keys from
            // the last good run.
            prevInfoList=new ArrayList();
            try{
                // One statement is shared by the CPU-count query and all fourteen statistic
                // queries.
                stmt = conn.createStatement();
            }catch(Exception e){
                e.printStackTrace();
                closeConn(conn);
                return;
            }

            // The version check opens its own connection through getVersion with a Properties
            // object holding the credentials.
            if(foundVersion == false) {


                Properties props = new Properties();
                props.put("user", user);
                props.put("password",passwd);
                foundVersion = getVersion( entity,targetHost, portNo, oraSid, service, serviceName, props,debug);
            }
            // Determine the number of CPUs once
            if(isNumProcFound == false){
                String query ="";
                String cpuCountQry = "";
                ResultSet rs1=null;
                // The choice relies on the version flag. Until a version is parsed, the
                // v$parameter query is used.
                if(isOracle10GAndAbove){
                    cpuCountQry = "select VALUE from v$osstat where stat_name='NUM_CPUS'";
                }else{
                    cpuCountQry="select value from v$parameter where name='cpu_count'";
                }
                printOut("OraTimeWorkloadTest cpuCountQuery:::"+cpuCountQry);
                rs1 = null;
                try {
                    rs1 = stmt.executeQuery(cpuCountQry);
                    // If several rows come back, the last one wins.
                    while(rs1.next()){
                        numberOfProcessor = rs1.getDouble(1);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
                // A zero or negative count leaves the flag clear, so the lookup is repeated next
                // run.
                if (numberOfProcessor >0){
                    isNumProcFound = true;
                }

            }

            printOut("OraRacTimeWorkloadTest numberOfProcessor:::"+numberOfProcessor);

            // Each query appends one value per instance to currHash
            executeQry(stmt,cpuTimeQry);
            executeQry(stmt,redoSizeQry);
            executeQry(stmt,logReads_qry);
            executeQry(stmt,blockChanges_qry);
            executeQry(stmt,physicalReads_qry);
            executeQry(stmt,physicalWrites_qry);
            executeQry(stmt,user_calls_qry);
            executeQry(stmt,parsecount_qry);
            executeQry(stmt,parsehardqry);
            executeQry(stmt,wa_mem);
            executeQry(stmt,logons_cuml_qry);
            executeQry(stmt,executeCountqry);
            executeQry(stmt,transaction_rollbacks_qry);
            executeQry(stmt,noTrnscationsQrys);


            // The first run with a statement only clears the flag and reports nothing. prevHash is
            // not filled here, so the next run takes the empty-prevHash branch below.
            if(isFirstTime){
                isFirstTime = false;
                ArrayList otherList = new ArrayList();
                for (int i = 0; i < measureCount; i++) {
                    otherList.add(new Double(DEFAULT_MINUS_ONE));
                }

            }else{

                // Both tables must be non-empty. On the second run prevHash is still empty, so
                // that run reports -5 values and then stores its values as the baseline.
                if(prevHash != null && prevHash.size() > 0 && currHash != null && currHash.size() > 0){
                    // A change in instance count skips reporting for this run, but currHash still
                    // replaces prevHash below, so the next run compares matching sets.
                    if(prevHash.size()==currHash.size()){

                        Enumeration e=prevHash.keys();
                        while(e.hasMoreElements()){
                            String key=(String) e.nextElement();
                            ArrayList prev= (ArrayList)prevHash.get(key);
                            ArrayList curr= (ArrayList)currHash.get(key);
                            // Each list must hold fourteen values. A shorter list throws, and the
                            // outer catch then reports -1 for the known keys.
                            double currCpuTimeSecs=((Double)curr.get(0)).doubleValue();
                            double currRedoSize=((Double)curr.get(1)).doubleValue();
                            double currLogical_reads_count=((Double)curr.get(2)).doubleValue();
                            double currBlock_changes_count=((Double)curr.get(3)).doubleValue();
                            double currPhysical_reads_count=((Double)curr.get(4)).doubleValue();
                            double currPhysical_writes_count=((Double)curr.get(5)).doubleValue();
                            double currUser_calls_count=((Double)curr.get(6)).doubleValue();
                            double currParse_count=((Double)curr.get(7)).doubleValue();
                            double currHard_parse_count=((Double)curr.get(8)).doubleValue();
                            double currWA_memory_MB=((Double)curr.get(9)).doubleValue();
                            double currCount_in_number=((Double)curr.get(10)).doubleValue();
                            double currExecute_count=((Double)curr.get(11)).doubleValue();
                            double currTransaction_rollbacks_count=((Double)curr.get(12)).doubleValue();
                            double currUser_commit=((Double)curr.get(13)).doubleValue();
                            double prevCpuTimeSecs=((Double)prev.get(0)).doubleValue();
                            double prevRedoSize=((Double)prev.get(1)).doubleValue();
                            double prevLogical_reads_count=((Double)prev.get(2)).doubleValue();
                            double prevBlock_changes_count=((Double)prev.get(3)).doubleValue();
                            double prevPhysical_reads_count=((Double)prev.get(4)).doubleValue();
                            double prevPhysical_writes_count=((Double)prev.get(5)).doubleValue();
                            double prevUser_calls_count=((Double)prev.get(6)).doubleValue();
                            double prevParse_count=((Double)prev.get(7)).doubleValue();
                            double prevHard_parse_count=((Double)prev.get(8)).doubleValue();
                            double prevWA_memory_MB=((Double)prev.get(9)).doubleValue();
                            double prevCount_in_number=((Double)prev.get(10)).doubleValue();
                            double prevExecute_count=((Double)prev.get(11)).doubleValue();
                            double prevTransaction_rollbacks_count=((Double)prev.get(12)).doubleValue();
                            double prevUser_commit=((Double)prev.get(13)).doubleValue();

                            // getDiff returns -5 when either sample is negative. For example, a
                            // prior -5 from a failed query keeps the delta at -5 instead of
                            // producing a wrong difference.
                            double cpuTimeDiff  = getDiff(currCpuTimeSecs,prevCpuTimeSecs);
                            double redoSizeDiff  = getDiff(currRedoSize, prevRedoSize);
                            double logicalReadsDiff= getDiff(currLogical_reads_count,prevLogical_reads_count);
                            double blockchngsDiff = getDiff(currBlock_changes_count,prevBlock_changes_count);
                            double physicalReadsDiff = getDiff(currPhysical_reads_count,prevPhysical_reads_count);
                            double physicalWritesDiff = getDiff(currPhysical_writes_count,prevPhysical_writes_count);
                            double userCallsDiff =  getDiff(currUser_calls_count,prevUser_calls_count);
                            double parseCntDiff =  getDiff(currParse_count,prevParse_count);
                            double prsHardCntDiff =  getDiff(currHard_parse_count,prevHard_parse_count);
                            double workAreaMemAlocDiff =  getDiff(currWA_memory_MB,prevWA_memory_MB);
                            double logonsCuml =   getDiff(currCount_in_number,prevCount_in_number);
                            double execCnt =   getDiff(currExecute_count,prevExecute_count);
                            double txnRollBackCnt =   getDiff(currTransaction_rollbacks_count,prevTransaction_rollbacks_count);
                            double noTxnCnt =   getDiff(currUser_commit,prevUser_commit);


                            // CPU time is shared across processors. For example, 120 units over 4
                            // CPUs gives 30, and with timeSinceLastTest at 300 the rate below
                            // becomes 30/300*100 = 10.
                            double cpuTimeID =-5.0;
                            if (numberOfProcessor > 0)
                                cpuTimeID = (cpuTimeDiff) / numberOfProcessor;

                            // Converts bytes to megabytes (1048576 is 1024*1024). A delta of
                            // 2097152 becomes 2 before the time division.
                            if(redoSizeDiff > 0)
                                redoSizeDiff = redoSizeDiff / 1048576 ;

                            double cpu_per_sec=0;
                            double Redo_size_per_sec=0;
                            double Logical_reads_per_sec=0;
                            double Block_changes_per_sec=0;
                            double Physicalreads_per_sec=0;
                            double PhysicalWrites_per_sec=0;
                            double UserCalls_per_sec=0;
                            double ParseCntsPerSec=0;
                            double HardParseCntPrSec=0;

                            double workAreaAlocated_per_sec=0;
                            double logons=0;
                            double executions_per_sec=0;
                            double transac_roll_back_cnt=0;
                            double noTransacPerSec=0;

                            // When timeSinceLastTest is not positive, every rate stays 0.
                            if(timeSinceLastTest > 0){
                                cpu_per_sec=cpuTimeID/timeSinceLastTest*100.0;
                                Redo_size_per_sec=redoSizeDiff/timeSinceLastTest;
                                Logical_reads_per_sec=logicalReadsDiff/timeSinceLastTest;
                                Block_changes_per_sec=blockchngsDiff/timeSinceLastTest;
                                Physicalreads_per_sec=physicalReadsDiff/timeSinceLastTest;
                                PhysicalWrites_per_sec=physicalWritesDiff/timeSinceLastTest;
                                UserCalls_per_sec=userCallsDiff/timeSinceLastTest;
                                ParseCntsPerSec=parseCntDiff/timeSinceLastTest;
                                HardParseCntPrSec=prsHardCntDiff/timeSinceLastTest;
                                workAreaAlocated_per_sec =workAreaMemAlocDiff/timeSinceLastTest;
                                logons =logonsCuml/timeSinceLastTest;
                                executions_per_sec =execCnt/timeSinceLastTest;
                                transac_roll_back_cnt =txnRollBackCnt/timeSinceLastTest;
                                noTransacPerSec =noTxnCnt/timeSinceLastTest;
                            }



                            // Any negative result is reported as -5. For example, a -5 delta over
                            // 300 gives about -0.017, which is clamped to -5. The same happens
                            // when a counter drops between samples.
                            if (cpu_per_sec < 0) cpu_per_sec=-5;
                            // The raw CPU delta is also reported unscaled, as the second value,
                            // beside the CPU rate.
                            if(cpuTimeDiff <0) cpuTimeDiff=-5;
                            if(Redo_size_per_sec <0) Redo_size_per_sec=-5;
                            if(Logical_reads_per_sec <0) Logical_reads_per_sec=-5;
                            if(Block_changes_per_sec <0) Block_changes_per_sec=-5;
                            if(Physicalreads_per_sec <0) Physicalreads_per_sec=-5;
                            if(PhysicalWrites_per_sec <0) PhysicalWrites_per_sec=-5;
                            if(UserCalls_per_sec <0) UserCalls_per_sec=-5;
                            if(ParseCntsPerSec <0) ParseCntsPerSec=-5;
                            if(HardParseCntPrSec <0) HardParseCntPrSec=-5;
                            if(workAreaAlocated_per_sec<0) workAreaAlocated_per_sec=-5;
                            if(logons <0) logons=-5;
                            if(executions_per_sec <0) executions_per_sec=-5;
                            if(transac_roll_back_cnt <0) transac_roll_back_cnt=-5;
                            if(noTransacPerSec <0) noTransacPerSec=-5;


                            // Fifteen values in a fixed order: CPU rate, raw CPU delta, then the
                            // thirteen rates following the query order from index 1.
                            ArrayList otherList = new ArrayList();

                            otherList.add(new Double(cpu_per_sec));
                            otherList.add(new Double(cpuTimeDiff));
                            otherList.add(new Double(Redo_size_per_sec));
                            otherList.add(new Double(Logical_reads_per_sec));
                            otherList.add(new Double(Block_changes_per_sec));
                            otherList.add(new Double(Physicalreads_per_sec));
                            otherList.add(new Double(PhysicalWrites_per_sec));
                            otherList.add(new Double(UserCalls_per_sec));
                            otherList.add(new Double(ParseCntsPerSec));
                            otherList.add(new Double(HardParseCntPrSec));
                            otherList.add(new Double(workAreaAlocated_per_sec));
                            otherList.add(new Double(logons));
                            otherList.add(new Double(executions_per_sec));
                            otherList.add(new Double(transac_roll_back_cnt));
                            otherList.add(new Double(noTransacPerSec));



                            addNewMeasure(key,otherList);
                            // Recorded so that a later failed run can report -1 under the same
                            // instance key.
                            prevInfoList.add(key);
                        }

                    }
                }else{

                    // Reached when either table is empty. The single-argument addNewMeasure is
                    // called once per measure with the growing list of -5 values.
                    ArrayList otherList = new ArrayList();
                    for(int i=0;i<measureCount;i++){
                        otherList.add(new Double(-5.0));
                        addNewMeasure(otherList);

                    }

                }

                // The baseline for the next run is replaced only when this run collected data, so
                // an empty run keeps the older baseline.
                if(currHash!=null && currHash.size() >0)
                    prevHash=(Hashtable) currHash.clone();

            }

            // Closed here on success, and closeStmt and closeConn are called again from the
            // finally block.
            closeStmt(stmt)	; 	
            closeConn(conn);

        }catch(Exception e){
            e.printStackTrace();
            logToErrorFile("[OraRacTimeWorkloadTest] compute Measure()","Exception ",e.toString());
            // Any exception during collection or computation reports -1 for each key in
            // prevInfoList. That list may already hold keys added earlier in this same run.
            for (int i=0;i<prevInfoList.size();i++){
                ArrayList otherList = new ArrayList();
                String infoName = (String)prevInfoList.get(i); //get previous info in the Arraylist
                for(int j=0;j<measureCount;j++)
                    otherList.add( new Double(DEFAULT_MINUS_ONE));//add DEFAULT_MINUS_ONE to all measure Column
                printOut("Adding MeasureList :"+otherList);
                addNewMeasure(infoName,otherList); //add New measure with info name as previous info name

            }
            return ;
        }
        finally
        {
            closeStmt(stmt)	; 	
            closeConn(conn);
        }




    }

    /**
     * Runs one query and appends column two to currHash under the key from column one. It returns
     * the last value read, or -5 when there is no connection or no row.
     */
    private double executeQry(Statement stmt,String query){
        ResultSet rs=null;
        double value=-5.0;
        try {
            // Checks the conn field, not the statement argument. With no connection, nothing is
            // appended and -5 is returned.
            if (conn == null){
                printOut("OraRacTimeWorkloadTest Connection is null targetHost:"+targetHost+" CurrentTime:"+new java.util.Date());
                logToErrorFile("[OraRacTimeWorkloadTest] executeQry method ","database conn is null ","TargetHost"+targetHost);

                return value;
            }
            if (stmt == null){
                // A statement created here is not closed by this method.
                stmt = conn.createStatement();
            }
            rs=stmt.executeQuery(query);
            while(rs.next())
            {
                ArrayList tempList= new ArrayList();
                // The key is "DBO" concatenated with inst_id by the SQL, for example DBO1. Keys
                // must match across all queries for the lists to line up.
                String info= rs.getString(1);
                value=rs.getDouble(2);
                ArrayList values=null;
                // Extends an existing list or starts a new one. For example, after the CPU query
                // DBO1 maps to [12.5], and the redo query then makes it [12.5, 4096.0].
                if(currHash!=null && currHash.size() >0){

                    values=(ArrayList)currHash.get(info);
                    if(values !=null &&  values.size() >0){
                        values.add(new Double(value));
                        currHash.put(info,values);

                    }else{

                        tempList.add(new Double(value));
                        currHash.put(info,tempList);

                    }

                }else{
                    tempList.add(new Double(value));
                    currHash.put(info,tempList);
                }

            }
            // The result set is closed here and again in finally. An exception is printed and
            // swallowed, leaving currHash with whatever rows were read.
            closeRs(rs);

        } catch (Exception e) {
            e.printStackTrace();
        }
        finally
        {
            closeRs(rs);
        }

        return value;

    }


    /**
     * Differences two samples only when both are non-negative. For example, curr 150 and prev 100
     * give 50, while prev -1 gives -5. A drop such as 80 after 100 gives -20, which
     * computeMeasures later clamps to -5.
     */
    private double getDiff(double curr,double prev){

        double diff=-5;
        if((curr >=0) && (prev >=0))
            diff= curr - prev;
        return diff;

    }
    /**
     * Ignores any exception from close, so cleanup never interrupts the caller.
     */
    private void closeRs(ResultSet rs){
        try {
            if (rs != null) {
                rs.close();
                rs = null;
            }
        } catch (Exception e) {
            rs = null;
        }
    }

    /**
     * Prints failures and continues. Catching Throwable means even errors raised during close do
     * not escape.
     */
    private void closeStmt(Statement stmt){
        try {
            if (stmt != null) {
                stmt.close();
                stmt = null;
            }
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        catch(Throwable t) {
            t.printStackTrace();
        }

    }

    /**
     * Same pattern as closeStmt, applied to the given connection.
     */
    private void closeConn(Connection conn){
        try {
            if (conn != null) {
                conn.close();
                conn = null;
            }
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        catch(Throwable t) {
            t.printStackTrace();
        }

    }
    /**
     * Opens a separate connection using the credentials in props and reads the version string from
     * v$instance. It sets isOracle10GAndAbove and returns true once the query and parsing finish
     * without an exception.
     */
    private boolean getVersion(String entity,String orahostName, String oraportNumber, String orasid,boolean service, String serviceName, Properties props,boolean debug){
        Connection conn=null;
        ResultSet rs=null;
        String version ="";
        Statement stm =null;
        boolean returnVal = false;
        String query ="select version from v$instance";
        if(isSSLEnabled)
        {
            conn = ConnectionManager.getOraClstrConn(entity+"getVersion()",orahostName, oraportNumber, orasid, service, serviceName, props, debug,sslParametersHT);
        }else{
            conn = ConnectionManager.getOraClstrConn(entity+"getVersion()",orahostName, oraportNumber, orasid, service, serviceName, props, debug);
        }
        // Without a connection it returns false, so computeMeasures repeats the lookup on the next
        // run.
        if(conn == null)
            return returnVal;

        try {
            stm=conn.createStatement();
            rs =  stm.executeQuery(query);
            // If several rows come back, the last one is kept.
            while(rs != null && rs.next()){
                version = rs.getString(1);
            }
            closeRs(rs);
            closeStmt(stm);
            closeConn(conn);
            // An empty version is logged and leaves the flag unchanged, yet the method still
            // returns true, so the lookup is not repeated.
            if(version == null || version.trim().length() == 0){
                logToErrorFile("OraRacTimeWorkloadTest:","Query  select version from v$instance returning null ","Hence assuming that the result set is empty");
            }else{
                // Only the text before the first dot is kept. A leading token of 12 sets the flag,
                // and 9 clears it.
                StringTokenizer stk = new StringTokenizer(version,".");
                if(stk.countTokens() > 0)
                    version = stk.nextToken();
            }

            if(version != null && version.length() >0){

                // A leading token that is not an integer throws NumberFormatException. The catch
                // block then leaves returnVal false.
                if(Integer.parseInt(version) >= 10){
                    isOracle10GAndAbove = true;
                }else{
                    isOracle10GAndAbove = false;

                }
            }

            returnVal = true;
        }catch(Exception e){
            closeRs(rs);
            closeStmt(stm);
            closeConn(conn);
            e.printStackTrace();
        }finally{
            try{
                closeRs(rs);
                closeStmt(stm);
                closeConn(conn);
            }catch(Exception  e){
                e.printStackTrace();
            }
        }

        return returnVal;
    }




    /**
     * Main method for OraRacTimeWorkloadTest.
     * @param argv Command line parameters.
     */
    public static void main(String[] argv) {


        // Builds the test from the command-line arguments and runs one collection. computeMeasures
        // does not read the table it is given.
        OraRacTimeWorkloadTest csc = new OraRacTimeWorkloadTest(argv);
        Hashtable ht =new Hashtable();


        csc.computeMeasures(ht);


    }


}
