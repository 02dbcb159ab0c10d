/*
 * Polls an Oracle ASM instance for each disk's cumulative read, write, read-error and write-error
 * counters and reports them as per-second rates keyed by "diskgroup:disk". The constructor reads
 * the connection and SSL parameters, maps the placeholders "NULL" and "none" to empty strings and
 * decrypts the passwords. Each computeMeasures call opens a fresh connection, either through a
 * TCPS descriptor or a plain one, and runs one query. It then compares the counters with the
 * snapshot kept in prevhash from the previous successful call and divides the differences by
 * timeSinceLastTest. When the connection or query fails, every key held in prevInfoList is
 * reported with -1 for each measure instead.
 */
import com.eg.EgCrypt;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class OraRacAsmDiskIOTest  extends GenericTest{

    private String oraSid = "";
    private String username = "";
    private String password = "";
    private String debugFlag = "";
    private boolean debug = false;
    private long defValue = -1;
    private boolean service = true;
    private String serviceName = "";
    /**
     * Counters from the last successful pass, keyed by label. It stays empty until the first pass
     * finishes, and that empty state is what routes the first pass into the branch that computes
     * no rates.
     */
    public Hashtable prevhash = new Hashtable();
    /**
     * Value reported for every measure of a known key when no fresh data could be read.
     */
    private static final double DEFAULT_MINUS_ONE = -1;
    /**
     * Keys reported in the current or latest pass, so the failure paths know which keys need -1
     * placeholders.
     */
    private ArrayList prevInfoList = new ArrayList();

    private String isSSL ="";

    private String trustStorePath ="";
    private String trustStoreType ="";
    private String trustStorePassword ="";

    private boolean isSSLEnabled = false;

    final  String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
    final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);

    /**
     * Extra settings for the SSL overload of ConnectionManager.getOraClstrConn. It is filled in a
     * pass only when all three truststore values are non-blank.
     */
    private Hashtable sslParametersHT =  new Hashtable();


    public OraRacAsmDiskIOTest(String args[]){
        super(args);
        setMeasureCount(measureCount);
        username = getValueForParam("username");
        password = getValueForParam("password");
        oraSid = getValueForParam("orasid");
        debugFlag = getValueForParam("debug");
        serviceName = getValueForParam("servicename");

        //SSL Changes Start
        isSSL = getValueForParam("ssl");
        // Accepts true, yes, T or Y in any case; null or any other value leaves SSL off.
        if(isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL
                .equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T")
                || isSSL.equalsIgnoreCase("Y")))
        {
            isSSLEnabled  = true;
        }else{
            isSSLEnabled  = false;
        }
        trustStorePath =  getValueForParam("truststore_path");
        // An empty value is treated as missing by the SSL branch of computeMeasures.
        if(trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL")
                || trustStorePath.equalsIgnoreCase("none"))
        {
            trustStorePath="";
        }
        trustStoreType = getValueForParam("truststore_type");
        if(trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL")
                || trustStoreType.equalsIgnoreCase("none"))
        {
            trustStoreType="";
        }
        trustStorePassword =  getValueForParam("truststore_password");
        if(trustStorePassword == null || trustStorePassword.equalsIgnoreCase("NULL")
                || trustStorePassword.equalsIgnoreCase("none"))
        {
            trustStorePassword="";
        }else{
            // Only a real value is decrypted; the placeholders become an empty string.
            trustStorePassword=EgCrypt.decrypt(trustStorePassword);
        }
        //SSL Changes End

        if(oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none"))
            oraSid = "";
        if(username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none"))
            username = "";
        if(password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none"))
            password = "";
        else
            password = EgCrypt.decrypt(password);
        // A blank or placeholder service name switches the connection to use the SID; otherwise
        // service stays true.
        if(serviceName == null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") || serviceName.length() == 0)
            service = false;

    }
    /**
     * Prints unconditionally to standard output, with a millisecond timestamp, reportingName and
     * entity.
     */
    public void printOut(String out)
    {
        System.out.println(" >> [ " + MY_SDF.format(new Date())+ " ]  : [ " + reportingName + " ] : [ "+entity+" ] : [ DEBUG ] : >> " + out);
    }

    /**
     * Runs one polling pass. It connects, reads all disks, computes rates against the previous
     * pass, emits measures and always closes the JDBC resources. The measureTable argument is not
     * read.
     */
    public void computeMeasures(Hashtable measureTable)  {
        String label = "";
        String label1 = "";
        String label2 = "";
        String label3 = "";
        String label4 = "";
        // Declared outside the row loop, so the rates keep their last values from one disk to the
        // next within a pass.
        double readsPerSec = 0;
        double writesPerSec = 0;
        double readErrsPerSec = 0;
        double writeErrsPerSec = 0;
        String tmpValue1 = "";
        String tmpValue2 = "";
        String tmpValue3 = "";
        String tmpValue4 = "";
        Hashtable ht = new Hashtable();
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        String sqlQuery = "";
        if(isSSLEnabled)
        {
            String URL = "";

            printOut("SSL enabled");
            // All three truststore values must be non-blank. If any is blank, sslParametersHT is
            // not refilled in this pass, yet the SSL overload is still called below because
            // isSSLEnabled stays true.
            if (trustStorePath.trim().length() > 0 && trustStoreType.trim().length()> 0 && trustStorePassword.trim().length() > 0) {
                String protocol = "tcps";
                String theHost = this.targetHost;
                String thePort = this.portNo;
                String theSID = "";
                String theServiceName ="";
                if(service) {
                    theServiceName = this.serviceName;
                    // Example: host db1, port 2484, service orcl gives
                    // jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=tcps)(HOST=db1)(PORT=2484))(CONNECT_DATA=(SERVICE_NAME=orcl))).
                    URL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" + protocol + ")(HOST="
                            + theHost + ")(PORT=" + thePort + "))(CONNECT_DATA=(SERVICE_NAME=" + theServiceName + ")))";
                } else {
                    theSID = this.oraSid;
                    URL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" + protocol + ")(HOST="
                            + theHost + ")(PORT=" + thePort + "))(CONNECT_DATA=(SID=" + theSID + ")))";
                }
                sslParametersHT.put("isSSLEnabled","True");
                sslParametersHT.put("urlWithSSL",URL);
                sslParametersHT.put("trustStorePath",trustStorePath);
                sslParametersHT.put("trustStoreType",trustStoreType);
                sslParametersHT.put("trustStorePassword",trustStorePassword);
                sslParametersHT.put("egReportName",reportingName);
                sslParametersHT.put("eGTestName",entity);

            } else {
                printOut("Please provide valid key store details");
            }

        } else {
            printOut("SSL is not enabled");
        }
        try{

            printOut("OraRacAsmDiskIOTest Before Getting Connection targetHost:" + this.targetHost + " CurrentTime:" + new Date());
            if(isSSLEnabled)
                conn = ConnectionManager.getOraClstrConn(entity,this.targetHost,this.portNo,this.oraSid,service,serviceName,username,password,debug,sslParametersHT);
            else
                conn = ConnectionManager.getOraClstrConn(entity,this.targetHost,this.portNo,this.oraSid,service,serviceName,username,password,debug);
            // Column 1 is the "diskgroup:disk" label and columns 9 to 12 are the cumulative reads,
            // writes, read errors and write errors. The other columns are fetched but not read.
            sqlQuery = "select b.name||':'||a.name diskgp_diskname,a.group_number,a.disk_number,a.mount_status,a.header_status,a.mode_status,a.state,a.path phy_filepath,a.reads,a.writes,a.read_errs,a.write_errs from v$asm_disk a,v$asm_diskgroup b where a.group_number = b.group_number";

            // With no connection, each key remembered from earlier passes gets measureCount values
            // of -1. The method then returns, and prevhash stays the same so the next pass still
            // has a baseline.
            if(conn == null)
            {
                printOut("OraRacAsmDiskIOTest Connection is null targetHost:" + this.targetHost + " CurrentTime:" + new Date());
                logToErrorFile("Error  :",entity,"Connection is null for targetHost:" + this.targetHost + " reportingName :" + reportingName + " Port :" + this.portNo + " SID :" + this.oraSid +" serviceName:"+this.serviceName);
                {

                    for(int i=0;i<prevInfoList.size();i++) {
                        ArrayList MeasureList = new ArrayList();
                        String key = (String)prevInfoList.get(i);
                        for(int j=0;j<measureCount;j++){
                            MeasureList.add(new java.lang.Double(DEFAULT_MINUS_ONE));
                        }
                        printOut("Adding MeasureList :"+MeasureList);
                        addNewMeasure(key,MeasureList);
                    }
                }
                return;
            }
            printOut("OraRacAsmDiskIOTest Connection established targetHost:" + this.targetHost + " CurrentTime:" + new Date());
            // Reset only after a connection exists, so the list holds just the keys reported in
            // this pass.
            prevInfoList = new ArrayList();
            try
            {

                stmt = conn.createStatement();
            }
            catch(Exception e)
            {
                e.printStackTrace();
                logToErrorFile("Error :",entity + " Failed to Create Statement" + " targetHost:" + this.targetHost + " reportingName :" + reportingName + " Port :" + this.portNo + " SID :" + this.oraSid +" serviceName:"+this.serviceName ,e.toString());
                closeConn(conn);
                return;
            }
            printOut("OraRacAsmDiskIOTest Statement is created targetHost:" + this.targetHost + " CurrentTime:" + new Date());
            printOut("OraRacAsmDiskIOTest Before executing query targetHost:" + this.targetHost + " CurrentTime:" + new Date());
            rs = stmt.executeQuery(sqlQuery);
            printOut("OraRacAsmDiskIOTest After executing query targetHost:" + this.targetHost + " CurrentTime:" + new Date());
            // A null or non-numeric counter makes the Double constructor throw, which sends the
            // whole pass to the outer catch. If two rows share a label, the later row replaces the
            // earlier one in ht.
            while(rs.next()){
                label = rs.getString(1);
                tmpValue1 = rs.getString(9);
                tmpValue2 = rs.getString(10);
                tmpValue3 = rs.getString(11);
                tmpValue4 = rs.getString(12);
                ArrayList l1 = new ArrayList();
                l1.add(new java.lang.Double(tmpValue1));
                l1.add(new java.lang.Double(tmpValue2));
                l1.add(new java.lang.Double(tmpValue3));
                l1.add(new java.lang.Double(tmpValue4));
                ht.put(label,l1);

            }

            if(ht!=null)
            {
                Enumeration e = ht.keys();
                for(;e.hasMoreElements();)
                {
                    String key = (String)e.nextElement();
                    // First pass: the -5 values are emitted only when debug is set. The key is
                    // still recorded so that a failure on the next pass reports -1 for it.
                    if(prevhash == null || prevhash.size() ==0) {
                        // no previous sample yet, so no rates can be computed
                        ArrayList l1 = new ArrayList();
                        l1.add(new java.lang.Double(-5));
                        l1.add(new java.lang.Double(-5));
                        l1.add(new java.lang.Double(-5));
                        l1.add(new java.lang.Double(-5));
                        if(debug)
                            addNewMeasure(key,l1);
                        prevInfoList.add(key);

                    } else {
                        // A disk missing from the previous snapshot has a null templist. It is
                        // skipped in this pass and not added to prevInfoList, and gets a rate from
                        // the next pass onward.
                        ArrayList templist = (ArrayList)prevhash.get(key);
                        ArrayList currentlist = (ArrayList)ht.get(key);
                        if(templist!=null && currentlist!=null){
                            double cread = ((Double)currentlist.get(0)).doubleValue();
                            double cwrite = ((Double)currentlist.get(1)).doubleValue();
                            double creaderr = ((Double)currentlist.get(2)).doubleValue();
                            double cwriteerr = ((Double)currentlist.get(3)).doubleValue();

                            double pread = ((Double)templist.get(0)).doubleValue();
                            double pwrite = ((Double)templist.get(1)).doubleValue();
                            double preaderr = ((Double)templist.get(2)).doubleValue();
                            double pwriteerr = ((Double)templist.get(3)).doubleValue();

                            // Example: reads going from 1000 to 1600 with timeSinceLastTest of 60
                            // gives 600 / 60 = 10 reads per second. A counter that drops between
                            // samples yields a negative rate.
                            double readDiff = cread - pread;
                            double writeDiff = cwrite - pwrite;
                            double readErrDiff = creaderr - preaderr;
                            double writeErrDiff = cwriteerr - pwriteerr;

                            // When timeSinceLastTest is zero or negative, the rates are not
                            // recomputed. They stay 0 for the first such disk, or keep the
                            // previous disk's values.
                            if(timeSinceLastTest>0){
                                readsPerSec = readDiff/timeSinceLastTest;
                                writesPerSec = writeDiff/timeSinceLastTest;
                                readErrsPerSec = readErrDiff/timeSinceLastTest;
                                writeErrsPerSec = writeErrDiff/timeSinceLastTest;
                            }
                            // Rounds to at most four decimals. Locale.ROOT keeps '.' as the
                            // separator so the text parses back into a Double, for example 2/3
                            // becomes "0.6667" and then 0.6667.
                            DecimalFormat df = new DecimalFormat("#.####", new java.text.DecimalFormatSymbols(java.util.Locale.ROOT));
                            String formattedRead = df.format(readsPerSec);
                            String formattedWrite = df.format(writesPerSec);
                            String formattedReadErr = df.format(readErrsPerSec);
                            String formattedWriteErr = df.format(writeErrsPerSec);
                            ArrayList l1 = new ArrayList();
                            l1.add(new java.lang.Double(formattedRead));
                            l1.add(new java.lang.Double(formattedWrite));
                            l1.add(new java.lang.Double(formattedReadErr));
                            l1.add(new java.lang.Double(formattedWriteErr));
                            addNewMeasure(key,l1);
                            prevInfoList.add(key);
                        }

                    }
                }
                // Reached only when the query succeeds, so the baseline advances only on complete
                // reads of all rows.
                prevhash = (Hashtable)ht.clone();
            }

        }catch(Exception e)
        {
            // Any failure after connecting lands here. The -1 placeholders then cover only the
            // keys added to prevInfoList so far in this pass.
            logToErrorFile("[OraRacAsmDiskIOTest] compute Measure()","Exception while uploading " ,e.toString());
            e.printStackTrace();
            {
                for(int i=0;i<prevInfoList.size();i++) {
                    ArrayList MeasureList = new ArrayList();
                    String key = (String)prevInfoList.get(i);
                    for(int j=0;j<measureCount;j++){
                        MeasureList.add(new java.lang.Double(DEFAULT_MINUS_ONE));
                    }
                    printOut("Adding MeasureList :"+MeasureList);
                    addNewMeasure(key,MeasureList);
                }
            }

        }finally{
            // Closes in reverse order of opening; each helper tolerates null and swallows its own
            // close errors.
            try {
                closeRS(rs);
                closeST(stmt);
                closeConn(conn);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Setting rs to null only clears the local parameter, not the caller's variable.
     */
    void closeRS(ResultSet rs){
        try{
            if(rs!=null){
                rs.close();
                rs=null;
            }
        }catch(Exception rs_e){
            rs=null;
        }
    }
    /**
     * Same pattern as closeRS: a null statement is ignored and close errors are swallowed.
     */
    void closeST(Statement st){
        try{
            if(st!=null){
                st.close();
                st=null;
            }
        }catch(Exception st_e){
            st=null;
        }
    }
    /**
     * Same pattern for the connection, so calling it twice on one connection does not throw.
     */
    void closeConn(Connection conn){
        try{
            if(conn!=null){
                conn.close();
                conn=null;
            }
        }catch(Exception conn_e){
            conn=null;
        }
    }

    /**
     * Stand-alone driver that polls forever with a one-second pause, printing any exception and
     * continuing.
     */
    public static void main(String[] args){
        OraRacAsmDiskIOTest test = new OraRacAsmDiskIOTest(args);
        while(true){
            try{
                test.computeMeasures(new Hashtable());
                Thread.sleep(1000);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }



}
