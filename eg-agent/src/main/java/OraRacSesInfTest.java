/*
 * Collects per-instance Oracle wait-class load, in average active sessions, and reports one row
 * per instance plus a "Summary" row holding the column sums. The constructor reads the parameters,
 * blanks out placeholder values, decrypts the passwords and decides between SSL and plain, and
 * between service name and SID. computeMeasures builds an SSL descriptor when asked, gets a
 * connection from ConnectionManager, runs one aggregate query and calls addNewMeasure for each
 * row. prevInfoList carries instance ids from one call to the next, so a failed run can report -1
 * values for the instances last seen. main builds the test from command-line arguments and runs a
 * single pass.
 */
import com.eg.EgCrypt;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class OraRacSesInfTest extends GenericTest {
    /**
     * Read from "orasid", or from "sid" when that is null; ends up "" when missing, "NULL", "none"
     * or empty.
     */
    private String oraSid = "";
    private String userName = "";
    private String userPasswd = "";
    /**
     * True unless the servicename parameter is missing, "NULL", "none" or empty; picks
     * SERVICE_NAME over SID in the SSL descriptor and is passed to ConnectionManager.
     */
    private boolean service = true;
    private String serviceName = "";
    /**
     * Written for every measure of an instance when a run cannot produce real values.
     */
    private static final double DEFAULT_MINUS_ONE = -1;
    /**
     * Trimmed instance ids from the last run whose result loop finished; read only by the two
     * failure paths to emit -1 rows.
     */
    private ArrayList prevInfoList = new ArrayList();

    // Added for SSL
    private String isSSL = "";
    private String trustStorePath = "";
    private String trustStoreType = "";
    private String trustStorePassword = "";
    /**
     * Set from the "ssl" parameter; true only for true, yes, T or Y in any case.
     */
    private boolean isSSLEnabled=false;
    //The following parameters will be used for logging
    final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
    final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
    /**
     * Filled only when SSL is enabled and the path, type and password are all non-blank, then
     * handed to the SSL overload of ConnectionManager; keys are overwritten on each run.
     */
    private Hashtable sslParametersHT = new Hashtable();

    public OraRacSesInfTest(String[] args) {
        super(args);
        this.setMeasureCount(measureCount);

        // The "user" parameter is consulted only when "username" returns null, so a "none" value
        // does not trigger the fallback.
        this.oraSid = getValueForParam("orasid");
        this.userName = getValueForParam("username");
        if (this.userName == null) {
            this.userName = getValueForParam("user");
        }
        this.userPasswd = getValueForParam("password");

        // As with the user name, this fallback runs before normalization and only for null.
        if (this.oraSid == null) {
            this.oraSid = getValueForParam("sid");
        }

        this.serviceName = getValueForParam("servicename");

        //SSL Param Details
        this.isSSL = getValueForParam("ssl");
        if(this.isSSL!=null && (this.isSSL.equalsIgnoreCase("true") || this.isSSL.equalsIgnoreCase("yes") || this.isSSL.equalsIgnoreCase("T") || this.isSSL.equalsIgnoreCase("Y"))){
            this.isSSLEnabled=true;
        }else{
            this.isSSLEnabled=false;
        }

        //Getting the details of parameters
        this.trustStorePath= getValueForParam("truststore_path");
        // Trust store values of null, "NULL" or "none" become "", which the check in
        // computeMeasures treats as missing.
        if(this.trustStorePath==null || this.trustStorePath.equalsIgnoreCase("NULL") || this.trustStorePath.equalsIgnoreCase("none")){
            this.trustStorePath="";
        }

        this.trustStoreType= getValueForParam("truststore_type");
        if(this.trustStoreType==null || this.trustStoreType.equalsIgnoreCase("NULL") || this.trustStoreType.equalsIgnoreCase("none")){
            this.trustStoreType="";
        }

        this.trustStorePassword= getValueForParam("truststore_password");
        // Unlike userPasswd, an empty string is not listed as absent here, so only null, "NULL"
        // and "none" skip decryption.
        if(this.trustStorePassword==null || this.trustStorePassword.equalsIgnoreCase("NULL") || this.trustStorePassword.equalsIgnoreCase("none")){
            this.trustStorePassword="";
        }else{
            this.trustStorePassword=EgCrypt.decrypt(this.trustStorePassword);
        }

        // Normalization runs after both lookups so the fallback keys are covered too.
        if (this.userName == null || this.userName.equalsIgnoreCase("NULL") || this.userName.equalsIgnoreCase("none") || this.userName.length() == 0) {
            this.userName = "";
        }
        if (this.oraSid == null || this.oraSid.equalsIgnoreCase("NULL") || this.oraSid.equalsIgnoreCase("none") || this.oraSid.length() == 0) {
            this.oraSid = "";
        }

        if (this.userPasswd == null || this.userPasswd.equalsIgnoreCase("NULL") || this.userPasswd.equalsIgnoreCase("none") || this.userPasswd.length() == 0) {
            this.userPasswd = "";
        }else{
            // Only a real stored value is passed to EgCrypt.decrypt; a blanked password stays "".
            this.userPasswd=EgCrypt.decrypt(this.userPasswd);
        }

        // Only the flag changes; serviceName keeps whatever was read, and it is still passed to
        // ConnectionManager.
        if (this.serviceName == null || this.serviceName.equalsIgnoreCase("NULL") || this.serviceName.equalsIgnoreCase("none") || this.serviceName.length() == 0) {
            this.service = false;
        }

    }



    /**
     * The println method.
     *
     * @param s
     */
    public void printOut(String s) {
        // Each line carries a timestamp from MY_SDF, the reporting name and the entity, so output
        // from several tests can be told apart.
        System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ]  : [ " + this.reportingName + " ] : [ " + this.entity + " ] : [ DEBUG ] : >> " + s);
    }



    /**
     * This method binds the required variables and then connects to the
     * database.
     *
     * @param measureTable - parameters for test.
     */
    @Override
    public void computeMeasures(Hashtable measureTable) {

        if(this.isSSLEnabled){
            printOut("SSL enabled");
            // All three trust store values must be non-blank after trimming; otherwise only a
            // message is printed and sslParametersHT is left as it was.
            if(!(this.trustStorePath.trim().length()>0 && this.trustStoreType.trim().length()>0 && this.trustStorePassword.trim().length()>0)){
                printOut("Please provide valid key store details");
            }else{
                // tcps is the TLS variant of the Oracle TCP protocol in a connect descriptor.
                String protocol="tcps";
                String host=this.targetHost;
                String port=this.portNo;
                String sid="";
                String serviceName="";
                String urlWithSSL="";

                if(this.service){
                    serviceName=this.serviceName;
                    // With service name S the descriptor ends in (CONNECT_DATA=(SERVICE_NAME=S));
                    // the else branch uses (SID=...) instead, host and port coming from the
                    // inherited target fields.
                    urlWithSSL="jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+host+")(PORT="+port+"))(CONNECT_DATA=(SERVICE_NAME="+serviceName+")))";
                }else{
                    sid=this.oraSid;
                    urlWithSSL="jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+host+")(PORT="+port+"))(CONNECT_DATA=(SID="+sid+")))";
                }

                sslParametersHT.put("isSSLEnabled","True");
                sslParametersHT.put("urlWithSSL",urlWithSSL);
                sslParametersHT.put("trustStorePath",this.trustStorePath);
                sslParametersHT.put("trustStoreType",this.trustStoreType);
                sslParametersHT.put("trustStorePassword",this.trustStorePassword);
                sslParametersHT.put("egReportName",this.reportingName);
                sslParametersHT.put("eGTestName",this.entity);
            }
        }else{
        	printOut("SSL is not enabled");
        }

        // Column 1 is 'DB0' joined to inst_id, so instance 2 is reported as DB02; columns 2 to 11
        // are the wait classes in the order read below and column 12 is their sum.
        StringBuffer tmpBuf = new StringBuffer("SELECT 'DB0'||inst_id,");
        // Each decode passes asl through only for its own class and 0 otherwise, so the outer sum
        // pivots the per-class rows of one instance into columns.
        tmpBuf.append("sum(decode(class,'CPU Usage Per Sec', asl, 0)) ");
        tmpBuf.append("\"CPU\",sum(decode(class,'User I/O', asl, 0)) \"I/O\",");
        tmpBuf.append("sum(decode(class,'Cluster', asl, 0)) \"Cluster\",");
        tmpBuf.append("sum(decode(class,'Commit', asl, 0)) \"Commit\",");
        tmpBuf.append("sum(decode(class,'Application', asl, 0)) \"TXLock\",");
        tmpBuf.append("sum(decode(class,'Concurrency', asl, 0)) \"Latch\",");
        tmpBuf.append("sum(decode(class,'Configuration', asl, 0)) \"Config\",");
        tmpBuf.append("sum(decode(class,'System I/O', asl, 0)) \"SYS I/O\", ");
        tmpBuf.append("sum(decode(class,'Network', asl, 0)) \"Network\",");
        tmpBuf.append("sum(decode(class,'Other', asl, 0)) \"Other\",");
        tmpBuf.append("sum(asl) \"Sub total\"  FROM  ");
        tmpBuf.append("(SELECT inst_id, en.wait_class class,");
        // Average active sessions per wait class: time waited divided by the metric interval, both
        // in centiseconds. For example, 1200 cs waited over a 6000 cs interval gives 0.2.
        tmpBuf.append("SUM(wc.time_waited)/AVG(wc.intsize_csec) ASL ");
        tmpBuf.append(" FROM gv$waitclassmetric wc,");
        // UNIQUE keeps one row per wait class pair, so the join does not repeat a metric row once
        // per event of that class.
        tmpBuf.append("(SELECT UNIQUE wait_class,wait_class#  FROM  v$event_name)");
        tmpBuf.append(" en");
        // Idle waits are left out, so the per-class columns and the subtotal count only non-idle
        // time.
        tmpBuf.append(" WHERE wc.wait_class# = en.wait_class# AND en.wait_class != 'Idle'  GROUP BY inst_id, en.wait_class ");
        tmpBuf.append("UNION ALL SELECT inst_id, metric_name class,");
        // This metric is in centiseconds per second, so dividing by 100 gives CPU sessions; a
        // value of 250 becomes 2.5.
        tmpBuf.append("SUM(value)/100 ASL  FROM gv$sysmetric");
        tmpBuf.append(" WHERE metric_name='CPU Usage Per Sec'  GROUP BY inst_id, metric_name)  GROUP BY inst_id ORDER BY inst_id");

        String query = tmpBuf.toString();
        Connection oraConn = null;
        Statement oraST = null;
        ResultSet oraRS = null;

        if (debug) {
            printOut("OraRacSesInfTest..............." + query);
        }
        try {
            // The SSL overload is chosen by isSSLEnabled alone, even when the trust store check
            // above left sslParametersHT unfilled.
            if(isSSLEnabled){
                oraConn = ConnectionManager.getOraClstrConn(entity, targetHost, portNo, oraSid, service, serviceName, userName, userPasswd, debug,sslParametersHT);
            }else {
                oraConn = ConnectionManager.getOraClstrConn(entity, targetHost, portNo, oraSid, service, serviceName, userName, userPasswd, debug);
            }
            // With no connection, every instance from the last good run gets -1 values;
            // prevInfoList is not changed, so repeated failures keep reporting the same ids.
            if (oraConn == null) {
                printOut("Connection is null ");
                logToErrorFile("[OraRacSgaTest] compute Measure()", "database conn is null ", "TargetHost" + targetHost);

                //if you see failure insert -1 values for the previously seen instances
                for (int index = 0; index < prevInfoList.size(); index++) {
                    ArrayList measureList = new ArrayList();
                    String previousInstId = (String) prevInfoList.get(index);
                    // measureCount is inherited; every failure row has that many -1 entries.
                    for (int m = 0; m < measureCount; m++) {
                        measureList.add(new Double(OraRacSesInfTest.DEFAULT_MINUS_ONE));
                    }
                    printOut("Adding MeasureList :" + measureList);
                    addNewMeasure(previousInstId, measureList);
                }
                // The finally block still runs, and the close helpers skip null arguments.
                return;
            } //end connection is null

            //new ArrayList
            ArrayList currInfoList = new ArrayList();


            // A failure here closes the connection and returns without writing -1 rows; the
            // finally block then closes it again.
            try {
                oraST = oraConn.createStatement();

            } catch (Exception ex) {
                ex.printStackTrace();
                logToErrorFile("Error :", this.entity + " Failed to Create Statement" + " targetHost:" + targetHost + " reportingName :" + this.reportingName + " Port :" + portNo + " SID :" + this.oraSid + " serviceName:" + this.serviceName, ex.toString());
                closeConn(oraConn);
                return;
            }

            oraRS = oraST.executeQuery(query);
            ArrayList allMeasureList = new ArrayList();
            // Running totals across all instances, later reported under "Summary".
            double summary_cpu = 0, summary_io = 0, summary_cluster = 0, summary_commit = 0, summary_txlock = 0, summary_latch = 0, summary_config = 0, summary_syio = 0, summary_nw = 0, summary_other = 0, summary_tot = 0;
            while (oraRS.next()) {
                String instance_id = null, cpu = null, io = null, cluster = null, commit = null, txlock = null, latch = null, config = null, syio = null, nw = null, other = null, total = null;
                ArrayList measureList = new ArrayList();

                instance_id = oraRS.getString(1);
                // The trimmed id is both the key for addNewMeasure and the entry kept in
                // currInfoList.
                instance_id = instance_id.trim();
                cpu = oraRS.getString(2);
                io = oraRS.getString(3);
                cluster = oraRS.getString(4);
                commit = oraRS.getString(5);
                txlock = oraRS.getString(6);
                latch = oraRS.getString(7);
                config = oraRS.getString(8);
                syio = oraRS.getString(9);
                nw = oraRS.getString(10);
                other = oraRS.getString(11);
                total = oraRS.getString(12);

                // A null column here throws NullPointerException and a non-numeric one
                // NumberFormatException; the outer catch then writes -1 rows, even though rows
                // already added this run keep their values.
                summary_cpu += Double.parseDouble(cpu.trim());
                summary_io += Double.parseDouble(io.trim());
                summary_cluster += Double.parseDouble(cluster.trim());
                summary_commit += Double.parseDouble(commit.trim());
                summary_txlock += Double.parseDouble(txlock.trim());
                summary_latch += Double.parseDouble(latch.trim());
                summary_config += Double.parseDouble(config.trim());
                summary_syio += Double.parseDouble(syio.trim());
                summary_nw += Double.parseDouble(nw.trim());
                summary_other += Double.parseDouble(other.trim());
                summary_tot += Double.parseDouble(total.trim());

                // The list follows columns 2 to 12 in order, and the Summary list below uses the
                // same order.
                measureList.add(new Double(cpu.trim()));
                measureList.add(new Double(io.trim()));
                measureList.add(new Double(cluster.trim()));
                measureList.add(new Double(commit.trim()));
                measureList.add(new Double(txlock.trim()));
                measureList.add(new Double(latch.trim()));
                measureList.add(new Double(config.trim()));
                measureList.add(new Double(syio.trim()));
                measureList.add(new Double(nw.trim()));
                measureList.add(new Double(other.trim()));
                measureList.add(new Double(total.trim()));

                if (debug) {
                    printOut("[OraRacSesInfTest]:====>instId:==" + instance_id);
                    printOut("[OraRacSesInfTest]:====>cpu:==" + cpu);
                    printOut("[OraRacSesInfTest]:====>io:==" + io);
                    printOut("[OraRacSesInfTest]:====>cluster:==" + cluster);
                    printOut("[OraRacSesInfTest]:====>commit:==" + commit);
                    printOut("[OraRacSesInfTest]:====>txLock:==" + txlock);
                    printOut("[OraRacSesInfTest]:====>latch:==" + latch);
                    printOut("[OraRacSesInfTest]:====>config:==" + config);
                    printOut("[OraRacSesInfTest]:====>sysIO:==" + syio);
                    printOut("[OraRacSesInfTest]:====>network:==" + nw);
                    printOut("[OraRacSesInfTest]:====>other:==" + other);
                    printOut("[OraRacSesInfTest]:====>subtotal:==" + total);
                    printOut("[OraRacSesInfTest]:====>measureList:==" + measureList);
                }

                addNewMeasure(instance_id, measureList);
                // currInfoList collects only ids whose row was fully parsed and added.
                currInfoList.add(instance_id);

            } //end while
            // Swapped in only after the loop finishes; a query with no rows empties the list and
            // still reports a Summary of zeros.
            prevInfoList = currInfoList;

            allMeasureList.add(new Double(summary_cpu));
            allMeasureList.add(new Double(summary_io));
            allMeasureList.add(new Double(summary_cluster));
            allMeasureList.add(new Double(summary_commit));
            allMeasureList.add(new Double(summary_txlock));
            allMeasureList.add(new Double(summary_latch));
            allMeasureList.add(new Double(summary_config));
            allMeasureList.add(new Double(summary_syio));
            allMeasureList.add(new Double(summary_nw));
            allMeasureList.add(new Double(summary_other));
            allMeasureList.add(new Double(summary_tot));

            if (debug) {
                printOut("[OraRacSesInfTest]:====>sumCpu:==" + summary_cpu);
                printOut("[OraRacSesInfTest]:====>sumIo:==" + summary_io);
                printOut("[OraRacSesInfTest]:====>sumCluster:==" + summary_cluster);
                printOut("[OraRacSesInfTest]:====>sumCommit:==" + summary_commit);
                printOut("[OraRacSesInfTest]:====>sumTxlock:==" + summary_txlock);
                printOut("[OraRacSesInfTest]:====>sumLatch:==" + summary_latch);
                printOut("[OraRacSesInfTest]:====>sumConfig:==" + summary_config);
                printOut("[OraRacSesInfTest]:====>sumSysIo:==" + summary_syio);
                printOut("[OraRacSesInfTest]:====>sumNetwork:==" + summary_nw);
                printOut("[OraRacSesInfTest]:====>sumOther:==" + summary_other);
                printOut("[OraRacSesInfTest]:====>sumSubTotal:==" + summary_tot);
                printOut("[OraRacSesInfTest]:====>sumList:==" + allMeasureList);
            }

            // Summary is sent after all instance rows, as one more row keyed "Summary".
            addNewMeasure("Summary", allMeasureList);
            // These closes run on success; the finally block closes the same objects again.
            closeRS(oraRS);
            closeST(oraST);
            closeConn(oraConn);


        } catch (Exception e) {
            //exception
            e.printStackTrace();
            // Catches failures from the query, row reading or parsing, so this method never
            // throws.
            logToErrorFile("[OraRacTimeWorkloadTest] compute Measure()", "Exception " , e.toString());
            // prevInfoList still holds the instances seen in the last completed run, so the -1
            // rows cover those instances.
            for (int index = 0; index < prevInfoList.size(); index++) {
                ArrayList measureList = new ArrayList();
                String previousInstId = (String) prevInfoList.get(index);
                for (int m = 0; m < measureCount; m++) {
                    measureList.add(new Double(OraRacSesInfTest.DEFAULT_MINUS_ONE));
                }
                printOut("Adding MeasureList :" + measureList);
                addNewMeasure(previousInstId, measureList);
            }
            return;
        } finally {
            closeRS(oraRS);
            closeST(oraST);
            closeConn(oraConn);
        }


    }

    /**
     * Closes the result set when present and swallows any error, so the double closes in
     * computeMeasures cannot throw.
     */
    void closeRS(ResultSet rs) {
        try {
            if (rs != null) {
                rs.close();
            }
            rs = null;
        } catch (Exception ignore) {
            rs = null;
        }
    }

    /**
     * Same pattern as closeRS, applied to the statement.
     */
    void closeST(Statement st) {
        try {
            if (st != null) {
                st.close();
            }
            st = null;
        } catch (Exception ignore) {
            st = null;
        }
    }

    /**
     * Same pattern as closeRS; closing an already closed JDBC connection has no effect.
     */
    void closeConn(Connection conn) {
        try {
            if (conn != null) {
                conn.close();
            }
            conn = null;
        } catch (Exception ignore) {
            conn = null;
        }
    }


    /**
     * Runs one collection pass with an empty measure table.
     */
    public static void main(String args[]) {
        OraRacSesInfTest sesInfTest = new OraRacSesInfTest(args);
        sesInfTest.computeMeasures(new Hashtable());
    }
}
