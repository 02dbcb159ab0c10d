/*
 * Polls an Oracle cluster's gv$sysstat for two global cache counters per instance and turns each
 * pair of consecutive readings into an average send time per current block served. The constructor
 * reads and normalises the connection parameters and decrypts the secrets. computeMeasures
 * connects, either plainly or over TCPS with truststore details, and collects one counter table
 * per statistic keyed by instance label. It then diffs these against the tables kept from the
 * previous successful poll and reports each instance plus a "Summary" total. The saved tables and
 * instance list are replaced only when a poll completes, so failures report -1 for the instances
 * last seen.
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

public class OraCurReqTest extends GenericTest {

    public String username = "";
    public String password = "";
    public String oraSid = "";
    /**
     * Starts true and is cleared in the constructor when no service name is given, which makes the
     * connection use oraSid instead.
     */
    private boolean service = true;
    private String serviceName = "";

    /**
     * Counter readings from the last completed poll, keyed by instance label such as "DB01"; they
     * are empty until the first poll finishes.
     */
    private Hashtable prevBlkSrvdCnt_ht = new Hashtable();
    private Hashtable prevBlkSendTime_ht = new Hashtable();
    /**
     * Placeholder reported for every measure of a known instance when the connection or query
     * fails.
     */
    private static final double DEFAULT_MINUS_ONE = -1;
    /**
     * Instance labels that received a ratio in the last completed poll; the failure paths report
     * against these.
     */
    private ArrayList prevInfoList = new ArrayList();
    
 //DBInside required details    
    private String isSSL                =   "";
    private String trustStorePath       =   "";
    private String trustStoreType       =   "";
    private String trustStorePassword   =   "";
    private boolean isSSLEnabled = false;
    
    final String    EG_TIME_FORMAT =  "dd/MM/yyyy HH:mm:ss.SSS";
    final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
    /**
     * Filled by computeMeasures only when SSL is on and all three truststore values are non-blank,
     * then handed to ConnectionManager.
     */
    private Hashtable sslParametersHT = new Hashtable();

    public OraCurReqTest(String args[]) {
        super(args);
        setMeasureCount(measureCount);

        username = getValueForParam("username");
        // Falls back to the "user" parameter when "username" is absent.
        if(username == null) {
            username = getValueForParam("user");
        }
        password = getValueForParam("password");
        oraSid= getValueForParam("orasid");
        serviceName= getValueForParam("servicename");
 
        //************SSL related parameters for DBInSight ****************
        isSSL                =   getValueForParam("ssl");
        // Accepts true, yes, T or Y in any case; any other value, or no value, leaves SSL off.
        if((isSSL != null) && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y"))){
            isSSLEnabled    =   true;
        }else{
            isSSLEnabled    =   false;
        }
        trustStorePath      =   getValueForParam("truststore_path");
        // The literal words NULL and none, in any case, are treated the same as a missing value,
        // here and for the other parameters.
        if(trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none")){
            trustStorePath   =   "";
        }
        
        trustStoreType      =   getValueForParam("truststore_type");
        if(trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none")){
            trustStoreType  =   "";
        }
        
        trustStorePassword  =   getValueForParam("truststore_password");
        // The truststore password is decrypted only when an actual value was supplied; otherwise
        // it becomes empty.
        if(trustStorePassword != null && !trustStorePassword.equalsIgnoreCase("NULL") && !trustStorePassword.equalsIgnoreCase("none")){
            trustStorePassword = EgCrypt.decrypt(trustStorePassword);
        }else{
            trustStorePassword   =   "";
        }        
        
        //******************************************************************
        
        if(username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none") || username.length() == 0){
            username = "";
        }
        // Unlike the truststore password, an empty string is also skipped here, so EgCrypt.decrypt
        // is never called with "".
        if(password != null && !password.equalsIgnoreCase("NULL") && !password.equalsIgnoreCase("none") && password.length() != 0){
            password = EgCrypt.decrypt(password);
        }else {
            password = "";
        }

        if(oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none") || oraSid.length() == 0){
            oraSid = "";
        }

        if(serviceName == null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") || serviceName.length() == 0){
            service = false;
        }
        // A missing debug parameter forces debug off, true or yes turns it on, and any other value
        // leaves the inherited setting unchanged.
        String debugString=getValueForParam("debug");
        if(debugString==null){
            debug = false;
        }
        if(debugString!=null && (debugString.equalsIgnoreCase("true")||debugString.equalsIgnoreCase("yes"))) {
            debug = true;
        }
    }

    public void printOut(String message){
        // Prints unconditionally to standard output, whatever the debug flag says; only some
        // callers check debug first.
        System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ]  : [ "+reportingName+" ] : [ "+ entity +" ] : [ DEBUG ] : >> " + message );
    }
    
    /**
     * Runs one poll and reports through addNewMeasure; the measureTable argument is not read here.
     */
    public void computeMeasures(Hashtable measureTable) {

        if(isSSLEnabled){
            printOut("SSL enabled");
            // If any truststore value is blank, only a message is printed and sslParametersHT is
            // not refilled, but the SSL branch below still picks the SSL overload of
            // getOraClstrConn.
            if(trustStorePath.trim().length()<=0 || trustStoreType.trim().length()<=0 || trustStorePassword.trim().length()<=0){
                printOut("Please provide valid key store details");
            }else{
                
                
                
                String protocolTcps = "tcps";
                String targetHost = this.targetHost;
                String portNo = this.portNo;
                String serviceName = "";
                String oraSID = "";
                
                String urlWithTCPS = "";
                // Example: host db1, port 2484 and service ORCL give
                // ...(ADDRESS=(PROTOCOL=tcps)(HOST=db1)(PORT=2484))(CONNECT_DATA=(SERVICE_NAME=ORCL)));
                // without a service name, SID=oraSid is used instead.
                if(service){
                    serviceName  = this.serviceName;
                    urlWithTCPS = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocolTcps+")(HOST="+targetHost+")(PORT="+portNo+"))(CONNECT_DATA=(SERVICE_NAME="+serviceName+")))";
                }else{
                    oraSID  = this.oraSid;
                    urlWithTCPS = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocolTcps+")(HOST="+targetHost+")(PORT="+portNo+"))(CONNECT_DATA=(SID="+oraSID+")))";
                }
                sslParametersHT.put("isSSLEnabled", ("True"));
                sslParametersHT.put("urlWithSSL", (urlWithTCPS));
                sslParametersHT.put("trustStorePath", (trustStorePath));
                sslParametersHT.put("trustStoreType", (trustStoreType));
                sslParametersHT.put("trustStorePassword", (trustStorePassword));
                sslParametersHT.put("egReportName", reportingName);
                sslParametersHT.put("eGTestName", entity);
                    
            }
        }else{
            printOut("SSL is not enabled");
        }
        
        Connection con = null;
        Statement stmt = null;
        ResultSet rset = null;

        // Each row holds an instance label made by prefixing "DB0" to inst_id (inst_id 2 gives
        // DB02), the statistic name and its cumulative value.
        String queryStmt = "select 'DB0'||inst_id as Instance,name, value from gv$sysstat where name in ('gc current block send time' , 'gc current blocks served') order by 1";
        if (debug) {
            printOut("queryStmt    :" + queryStmt);
        }
        
        try {
            if(isSSLEnabled){
                con = ConnectionManager.getOraClstrConn(entity, targetHost, portNo, oraSid, service, serviceName, username, password,debug, sslParametersHT);
            }else{
                con = ConnectionManager.getOraClstrConn(entity, targetHost, portNo, oraSid, service, serviceName, username, password,debug);
            }
            if (con == null) {
                printOut("Connection :false");
        
                logToErrorFile("Error :", entity, " Connection is null targetHost:" + targetHost +" reportingName :" +reportingName +" Port :" + portNo + " SID :"+ oraSid + " serviceName:" + serviceName);
                
                // The instances from the last completed poll each get measureCount values of -1.
                // The method then returns without touching the saved state, so repeated failures
                // keep reporting the same instances.
                for(int i=0; i< prevInfoList.size(); i++){
                    ArrayList measureList = new ArrayList();
                    String info = (String) prevInfoList.get(i);
                    for (int j = 0; j < measureCount; j++) {
                        measureList.add(new Double(DEFAULT_MINUS_ONE));
                    }
                    printOut("info:"+info+" MeasureList :"+measureList);
                    addNewMeasure(info, measureList);
                }
                return;
            }
            // The list is replaced only after a successful poll, so a failure can still
            // report -1 for the instances seen last time.
            ArrayList currInfoList = new ArrayList();
            // A failure to create the statement closes the connection and rethrows, so the outer
            // catch reports -1 for the previous instances.
            try {
                printOut("Connection :true");
                stmt = con.createStatement();
                printOut("create Statement :true");
            } catch (Exception e) {
                printOut("create Statement :false with error :"+e);   
                e.printStackTrace();
                
                logToErrorFile("Error :", entity + " Failed to Create Statement targetHost:" + targetHost +" reportingName :" +reportingName +" Port :" + portNo + " SID :"+ oraSid + " serviceName:" + serviceName,e+"");
                closeConn(con);
                throw e;
            }

            // Any SQL error here or while reading rows also lands in the outer catch.
            rset = stmt.executeQuery(queryStmt);
            printOut("result set :true");

            Hashtable pvt_blkSrvdCnt_ht = new Hashtable();
            Hashtable pvt_blkSendTime_ht = new Hashtable();

            String blkSrvdCntStr = "";
            String blkSendTimeStr = "";
            String NAME = "";
            String VALUE = "";
            String INST_ID = "";



            // keeps the last parsed value when a row has no value
            double value = 0;
            double ratioSum=  0;
            while (rset.next()) {
                INST_ID = rset.getString("Instance");
                NAME = rset.getString("NAME");
                VALUE = rset.getString("VALUE");
                // value initialisation..>>
                if (VALUE != null && VALUE.trim().length() > 0) {
                    // A non-numeric value throws NumberFormatException and so also ends in the
                    // outer catch.
                    value = Double.parseDouble(VALUE);
                }
                // Names must match exactly; rows with any other name are ignored.
                if ("gc current blocks served".equals(NAME)) {
                    if(INST_ID!=null){
                        pvt_blkSrvdCnt_ht.put(INST_ID, new Double(value));
                    }
                } else if ("gc current block send time".equals(NAME)) {
                    if(INST_ID!=null){
                        pvt_blkSendTime_ht.put(INST_ID, new Double(value));
                    }
                }
            }

            // Resources are released as soon as the rows are read. The finally block closes them
            // again, and the close helpers swallow any error from that.
            closeRset(rset);
            closeStmt(stmt);
            closeConn(con);

            blkSrvdCntStr+="blkSrvdCnt_ht     :" +pvt_blkSrvdCnt_ht;
            blkSendTimeStr+="blkSendTime_ht    :" +pvt_blkSendTime_ht;

            printOut(blkSrvdCntStr);
            printOut(blkSendTimeStr);
            boolean newCurrentWait  =   false;
            // Ratios are computed only when both statistics returned at least one row.
            if(pvt_blkSrvdCnt_ht !=null && pvt_blkSrvdCnt_ht.size()>0 && pvt_blkSendTime_ht != null && pvt_blkSendTime_ht.size()>0){
                // Iteration follows the served-count table, so an instance that only has a
                // send-time row gets no ratio.
                Enumeration  es = pvt_blkSrvdCnt_ht.keys();
                while (es.hasMoreElements()) {
                    String key  =   (String)es.nextElement();
                    double pvt_blkSendTimeDbl  =   0;
                    double pvt_blkSrvdCntDbl = 0;
                    double diffRatio = 0;
                    // On the first completed poll the previous tables are empty, so no instance
                    // gets a ratio and only a Summary of 0 is reported.
                    if(prevBlkSrvdCnt_ht != null && prevBlkSrvdCnt_ht.size()>0 && prevBlkSendTime_ht!=null && prevBlkSendTime_ht.size()>0 && key != null){
                        // initialize the previous data...
                        double  prevBlkSendTimeDbl  =   getDoubleValue((Double)prevBlkSendTime_ht.get(key));
                        // An instance missing from a previous table reads as 0 through
                        // getDoubleValue, so its first ratio spans the whole cumulative value.
                        double prevBlkSrvdCntDbl =   getDoubleValue((Double)prevBlkSrvdCnt_ht.get(key));
                        // update with current data
                        double  pvt_blkSendTimeDbl1  =   getDoubleValue((Double)pvt_blkSendTime_ht.get(key));
                        double pvt_blkSrvdCntDbl1 =   getDoubleValue((Double)pvt_blkSrvdCnt_ht.get(key));
                        
                        // Send time diff is for the total period of time
                        double pvt_blkSendTimeDiff  =   getDiff(pvt_blkSendTimeDbl1,prevBlkSendTimeDbl);
                        double pvt_blkSrvdCntDiffer =   getDiff(pvt_blkSrvdCntDbl1,prevBlkSrvdCntDbl);
                        
                        // Example: send time 1200 to 1500 (diff 300) and blocks served 100 to 160
                        // (diff 60) give 300/60 = 5. A served diff of 0 or -5 leaves the ratio at
                        // 0, while a -5 send-time diff with a positive served diff gives a
                        // negative ratio such as -5/60.
                        if(pvt_blkSrvdCntDiffer >0){
                            diffRatio = (pvt_blkSendTimeDiff)/(pvt_blkSrvdCntDiffer);
                        }

                        ArrayList measureList = new ArrayList();
                        measureList.add(new Double(diffRatio));
                        
                        // The Summary is the plain sum of the per-instance ratios, not their
                        // average.
                        ratioSum += diffRatio;
                        
                                                       
                        if (debug) {
                            printOut("MeasureList    :" + measureList);
                        }
                        printOut("Info:"+key+", MeasureList :"+measureList +" CurrentTime:"+new Date());


                        addNewMeasure(key, measureList);
                        currInfoList.add(key);
                        newCurrentWait  =   true;
                    }
                }
            }
            
            // When no instance got a ratio this time but some did last time, each of those is
            // reported with a single -5 value. The -1 failure paths instead send measureCount
            // values.
            if(!newCurrentWait && prevInfoList != null && prevInfoList.size()>0){
                printOut("Assinging minus five for previous Infos  :");
                String prevInfo = "";
                int i = 0;
                while(i < prevInfoList.size()){
                    ArrayList measureList = new ArrayList();
                    prevInfo+="";
                    prevInfo    =   prevInfoList.get(i)+"";                    
                    measureList.add(new Double(-5));
                    addNewMeasure(prevInfo, measureList);
                    i++;
                }                
            }
            
            
            ArrayList measureList2  =   new ArrayList();
            measureList2.add(new Double(ratioSum));
            printOut("info :Summary "+" measure :"+measureList2 );
            // Summary is reported on every poll that reaches this point, including the first,
            // where it is 0.
            addNewMeasure("Summary", measureList2);
            
            // The next call diffs against these tables. Instances seen now but skipped for lack of
            // previous data still get ratios next time.
            prevBlkSendTime_ht = pvt_blkSendTime_ht;
            prevBlkSrvdCnt_ht = pvt_blkSrvdCnt_ht;
            prevInfoList = currInfoList;


        } catch (Exception e) {
          // The saved tables and instance list are left as they were, so the next completed poll
          // still diffs against the last good readings.
          logToErrorFile("Compute Measure()", "Exception while uploading ", e.toString());
          e.printStackTrace();
          for(int i=0; i< prevInfoList.size(); i++){
              ArrayList measureList = new ArrayList();
              String info = (String) prevInfoList.get(i);
              for (int j = 0; j < measureCount; j++) {
                  measureList.add(new Double(DEFAULT_MINUS_ONE));
              }
              printOut("Adding MeasureList :"+measureList);
              addNewMeasure(info, measureList);
          }
          
        } finally {
            try {
                // Runs on every exit, including the early return when there is no connection.
                closeRset(rset);
                closeStmt(stmt);
                closeConn(con);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns a missing table entry (null) into 0.
     */
    private double getDoubleValue(Double eachD){
        double pvtDbl   =   0;
        if (eachD != null){
            pvtDbl = eachD.doubleValue();
        }
        return pvtDbl;
    }

    /**
     * Examples: (150, 100) gives 50; (90, 100) gives -5 because the counter fell; (-1, 5) gives -5
     * because a reading is negative.
     */
    private double getDiff(double dblV1, double dblV2){
        double diffV    =   -5;
        if(dblV1>= 0 && dblV2 >= 0){
            if(dblV1 >= dblV2){
                diffV   =   dblV1 - dblV2;
            }
        }
        return diffV;
    }


    /**
     * Tolerates null and swallows any error from close, so it can be called on resources that are
     * already closed.
     */
    void closeRset(ResultSet rs) {
        try {
            if (rs != null) {
                rs.close();
            }
            rs = null;
        } catch (Exception ignore) {
            rs = null;
        }
    }

    void closeStmt(Statement stmt) {
        try {
            if (stmt != null) {
                stmt.close();
            }
            stmt = null;
        } catch (Exception ignore) {
            stmt = null;
        }
    }

    void closeConn(Connection con) {
        try {
            if (con != null) {
                con.close();
            }
            con = null;
        } catch (Exception ignore) {
            con = null;
        }
    }

    /**
     * Builds the test from the command-line parameters and runs computeMeasures every three
     * seconds forever, each time passing a fresh empty Hashtable. Sleep interruptions are ignored.
     */
    public static void main(String args[]) {
        OraCurReqTest oraSqlRun = new OraCurReqTest(args);
        int sum = 0;
        while (true) {
            sum = 0;
            try {
                sum++;
                Thread.sleep(3000);
            } catch (Exception e) {
            }
            oraSqlRun.computeMeasures(new Hashtable());
        }
    }
}
