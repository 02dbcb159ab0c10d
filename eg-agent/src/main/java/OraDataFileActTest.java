/*
 * Collects average read and write times for each Oracle datafile through ConnectionManager and
 * reports each file as one measure holding two values. The constructor reads and normalizes the
 * connection, SSL and truststore parameters, decrypting the two passwords with EgCrypt. Each
 * computeMeasures call builds the SSL settings when SSL is on and probes Dataguard and the version
 * until the version is known. It then skips collection for a mounted non-primary database or a
 * container database, and otherwise runs the metric query. Fields such as isInitCheckNeeded, the
 * version flags, msgLogCounter and sslParametersHT carry state from one call to the next.
 */
import com.eg.EgCrypt;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class OraDataFileActTest extends GenericTest {


    public String username = "";
    public String password = "";
    public String oraSid = "";
    /**
     * Two values are reported per datafile, average read time then average write time, matching
     * the two entries added in the result loop.
     */
    private static final int i_measureCount=2;
    private boolean isOracle12c=false;
    private boolean isCDB=false;
    /**
     * Shared throttle for the two repeated INFO messages; both the version message and the CDB
     * message use it, so each can start from a count the other left.
     */
    private int msgLogCounter=0;
    private boolean isMultitenantDb=false;
    private boolean isDataguardEnabled=false;
    /**
     * Stays true until a version list with more than two entries is obtained, so the Dataguard and
     * version probes repeat on every call until then.
     */
    private boolean isInitCheckNeeded=true;
    private String isSSL = "";
    private String trustStorePath = "";
    private String trustStoreType = "";
    private String trustStorePassword = "";
    private boolean isSSLEnabled=false;
    final String EG_TIME_FORMAT="dd/MM/yyyy HH:mm:ss.SSS";
    final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
    /**
     * Filled only when SSL is on and all three truststore values are non-blank, yet the SSL
     * overloads of ConnectionManager receive it whenever isSSLEnabled is true.
     */
    private Hashtable sslParametersHT=new Hashtable<String, String>();

    public OraDataFileActTest(String args[]) {
        super(args);
        this.setMeasureCount(i_measureCount);

        // Falls back to the "user" parameter when "username" is absent.
        username = this.getValueForParam("username");
        if (username == null)
            username = this.getValueForParam("user");
        password = this.getValueForParam("password");
        oraSid = this.getValueForParam("info");
        isSSL = this.getValueForParam("ssl");

        // Accepts true, yes, T or Y in any case; any other value, including null, leaves SSL off.
        if (isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y"))) {
            isSSLEnabled = true;
        }else{
         isSSLEnabled=false;
        }

        trustStorePath = this.getValueForParam("truststore_path");
        // Null, "NULL" and "none" in any case all become an empty string, which the blank checks
        // in computeMeasures then reject.
        if (trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none")) trustStorePath = "";

        trustStoreType = this.getValueForParam("truststore_type");
        if (trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none")) trustStoreType = "";

        trustStorePassword = this.getValueForParam("truststore_password");
        if (trustStorePassword == null || trustStorePassword.equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none")) {
            trustStorePassword = "";
        }else{
            // Decrypted only when a value was supplied; the decrypted form is what goes into
            // sslParametersHT.
            trustStorePassword=  EgCrypt.decrypt(trustStorePassword);
        }


        if(username==null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none"))  {
            username ="";
        }
        if(password==null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none"))  {
            password ="";
        }else{
            password= EgCrypt.decrypt(password);
        }
        if(oraSid==null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none"))  {
            oraSid ="";
        }
        setSid(oraSid);
        this.isNewDynamicInfoTest = true;
    }

    /**
     * Writes a timestamped debug line tagged with reportingName and entity to standard output.
     */
    public void printOut(String val) {
        System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ]  : [ " + this.reportingName + " ] : [ " + this.entity + " ] : [ DEBUG ] : >> " + val);
    }

    public void computeMeasures(Hashtable measureTable) {

        if(isSSLEnabled){
            printOut("SSL enabled");
            // Without all three truststore values, no SSL parameters are stored and only a message
            // is printed.
            if (trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0){
                String protocol = "tcps";
                String host = targetHost;
                String port = portNo;
                String sid = oraSid;
                // oraSid is used as SERVICE_NAME; for example, host db1, port 2484 and sid ORCL
                // give
                // jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=tcps)(HOST=db1)(PORT=2484))(CONNECT_DATA=(SERVICE_NAME=ORCL))).
                String urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=" + "(ADDRESS=(PROTOCOL=" + protocol + ")(HOST=" + host + ")(PORT=" + port + "))" + "(CONNECT_DATA=(SERVICE_NAME=" + sid + ")))";
                sslParametersHT.put("isSSLEnabled", "True");
                sslParametersHT.put("urlWithSSL", urlWithSSL);
                sslParametersHT.put("trustStorePath",trustStorePath);
                sslParametersHT.put("trustStoreType",trustStoreType);
                sslParametersHT.put("trustStorePassword",trustStorePassword);
                sslParametersHT.put("egReportName",this.reportingName);
                sslParametersHT.put("eGTestName",entity);
            }else{
                printOut("Please provide valid key store details");
            }
        }else{
            printOut("SSL is not enabled");
        }

        // check for dataguard and oracle version details until the version is known

        if (isInitCheckNeeded){
            // The Dataguard flag is recomputed every time the init check runs, not just once.
            if (isSSLEnabled) {
                  isDataguardEnabled =ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, username, password, debug, reportingName, sslParametersHT);
            }else{
                    isDataguardEnabled =ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, username, password, debug, reportingName);
            }

            ArrayList versionList=new ArrayList<>();
            // Looked up by reportingName:oraSid: entry 0 is the major version as an Integer, entry
            // 1 the CDB flag string, and entry 2 the multitenant flag, which is read only for
            // version 12 or later.
            versionList=ConnectionManager.getOracleVersionDetail(this.reportingName+":"+this.oraSid);
                if( versionList !=null && versionList.size()>2) {
                    int version = (int) versionList.get(0);
                    String multitenant = (String) versionList.get(1);
                    if (multitenant.equalsIgnoreCase("true")) {
                        isCDB = true;
                    }
                    if (version >= 12) {
                        isOracle12c = true;
                        String multitenantDB= (String) versionList.get(2);
                        if(multitenantDB.equalsIgnoreCase("true")) {
                            isMultitenantDb=true;
                        }
                    }
                    // Only a complete version list clears the flag, so a failed lookup retries on
                    // the next call.
                    isInitCheckNeeded=false;
                }
                else {
                    // The counter starts at 0, so the first failure logs; the count then climbs to
                    // 6 and the message repeats on the 7th, 13th and later failures, once every
                    // six calls.
                    if(msgLogCounter>5 ||  msgLogCounter==0) {
                        logToErrorFile("INFO ", entity + " Couldn't able to find oracle version, versionList :"+versionList, "targetHost:" + this.targetHost + " reportingName :"+reportingName+" Port :"+this.portNo +" SID :"+this.oraSid);
                        msgLogCounter=0;
                    }
                        msgLogCounter++;
                }
        }



        if(isDataguardEnabled) {

            // Entries are keyed by reportingName:oraSid; within the list, element 2 is the
            // database role and element 3 the open status.
            Hashtable dataguardStatus = new Hashtable<>();
            if (isSSLEnabled) {
                dataguardStatus = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, username, password, debug, reportingName, sslParametersHT);
            }else{
                dataguardStatus = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, username, password, debug, reportingName);
            }
            if (dataguardStatus != null && dataguardStatus.size() != 0) {
                ArrayList dataguardStatusList= new ArrayList();
                    dataguardStatusList = (ArrayList) dataguardStatus.get(reportingName+":"+this.oraSid);
                    if (dataguardStatusList != null && dataguardStatusList.size() > 0) {
                        String databaseRole = (String) dataguardStatusList.get(2);
                        String dbStatus = (String) dataguardStatusList.get(3);
                        // A non-primary database in MOUNTED state yields no measures; a primary or
                        // open standby goes on to collect. An empty status table or a missing
                        // entry also ends the call.
                        if (!databaseRole.equalsIgnoreCase("PRIMARY")) {
                            if (dbStatus.equalsIgnoreCase("MOUNTED")) {
                                return;
                            }
                        }
                    }else{
                        return;
                    }
                }else{
                return;
            }
        }
        Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;
        // Joins per-file metrics to datafile names on the file id; each row gives a file name and
        // the two averages as text.
        String query = "select b.name,a.average_read_time,a.average_write_time  from v$filemetric a,v$datafile b where a.file_id=b.file#";
        try {

            // isMultitenantDb is set only for version 12 or later. With the CDB flag also true,
            // the call logs at most every fourth time (counts 0, then above 3) and returns.
            // Otherwise it uses a service connection, and non-multitenant databases use
            // getConnection.
            if (isMultitenantDb) {
                if (isCDB){
                    if(msgLogCounter>3 ||  msgLogCounter==0) {
                        logToErrorFile("INFO", "[OraDataFileActTest] doesnot run for CDB : ", "targetHost:" + this.targetHost + " reportingName :"+reportingName+" Port :"+this.portNo +" SID :"+this.oraSid);
                        msgLogCounter=0;
                    }
                    msgLogCounter++;
                    return;
                }
                else {
                    if (isSSLEnabled){
                        con = ConnectionManager.getOraServiceConn(entity, targetHost, portNo, oraSid, username, password, debug, sslParametersHT);
                    }else {
                        con = ConnectionManager.getOraServiceConn(entity, targetHost, portNo, oraSid, username, password, debug);
                    }
                }
            }
            else {
                if (isSSLEnabled){
                    con = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, username, password, debug , sslParametersHT);
                }else{
                    con = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, username, password, debug);
                }
            }

            // A null connection is logged and the call ends before any statement is created.
            if(con == null){
                logToErrorFile("Error  :", entity, "Connection is null targetHost:" + this.targetHost + " reportingName :"+reportingName+" Port :"+this.portNo +" SID :"+this.oraSid);
                return;
            }

            try{
             stmt = con.createStatement();
            }catch(Exception exception){
                logToErrorFile("Error :", "OraDataFileActTest Failed to Create Statement targetHost:" + this.targetHost + " reportingName :"+reportingName+" Port :"+this.portNo +" SID :"+this.oraSid, exception.toString());
                exception.printStackTrace();
                return;
            }

            rs = stmt.executeQuery(query);
            String fileName = null;
            // -5 marks a value that could not be parsed; a null column makes Double.parseDouble
            // throw, so it also becomes -5.
            double avgReads = -5;
            double avgWrites = -5;

            while (rs.next()) {

                fileName = rs.getString(1);
                try {
                    avgReads = Double.parseDouble(rs.getString(2));
                }
                catch (Exception ex) {
                    avgReads = -5;
                }
                try {
                    avgWrites = Double.parseDouble(rs.getString(3));
                }
                catch (Exception ex) {
                    avgWrites = -5;
                }

                // Reads come before writes, in the order the two measures are counted;
                // addNewMeasure files the pair under the datafile name.
                ArrayList al = new ArrayList();
                al.add(new Double(avgReads));
                al.add(new Double(avgWrites));
                addNewMeasure(fileName,al);
                System.out.println("File name "+fileName+"  Measure List "+al);
            }
        }
        catch (Exception e) {
            logToErrorFile("Error :", "OraDataFileActTest.computeMeasures()  targetHost:" + this.targetHost + " reportingName :"+reportingName+" Port :"+this.portNo +" SID :"+this.oraSid, e.toString());
            System.out.println("Exception Occured in OraDataFileActTest.computeMeasures() :" + e.toString());
        }
        finally {
            // Resources close in reverse order of creation inside one try, so an exception closing
            // the result set leaves the statement and connection unclosed.
            try {
                if (rs != null)
                    rs.close();
                if (stmt != null)
                    stmt.close();
                if (con != null)
                    con.close();
            }
            catch (Exception ex) {
                System.out.println("Exception Occured in OraDataFileActTest.computeMeasures() - finally block :" + ex.toString());
            }
        }
    }

    /**
     * Runs a single collection cycle from command-line arguments, passing an empty measure table.
     */
    public static void main(String args[]) {
        OraDataFileActTest sfm = new OraDataFileActTest(args);
        sfm.computeMeasures(new Hashtable());
    }
}
