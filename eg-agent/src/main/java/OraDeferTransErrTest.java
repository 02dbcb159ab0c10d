/*
 * Measures an Oracle database's deferred-transaction error queue. The constructor reads and
 * normalizes the connection parameters, decrypting the password and truststore password. Each
 * computeMeasures call is one collection cycle: it settles the SSL parameters, and until version
 * details are found it also checks Data Guard availability and the version and container flags,
 * which then persist in fields across cycles. A cycle stops early for version 18 and above, for a
 * standby that is only mounted, and for a non-CDB database in a multitenant setup. Otherwise it
 * queries the error and call views, reports the row count as the single measure and fills
 * ddMeasures with one separator-joined string per row.
 */
import com.eg.EgCrypt;
import com.eg.EgTesterInfo;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

// Test class for Oracle Deferred Transaction Errors

public class OraDeferTransErrTest extends GenericTest {

    public String username = "";
    public String password = "";
    public String oraSid = "";

    /**
     * Static, so every instance shares it; it stays empty until the first constructor copies the
     * agent's first separator into it, with sync0 as the lock guarding that one-time fill.
     */
    private static String fieldSep = new String("");
    private static String sync0 = new String("sync");

    /**
     * Rebuilt from scratch on each cycle that reaches the query, holding one detail string per
     * returned error row.
     */
    public ArrayList ddMeasures = new ArrayList();

    private boolean isOracle12c = false;
    private boolean isOracle18cAndAbove = false;

    //To support CDB/PDB
    private boolean isCDB = false;
    /**
     * One throttle shared by the version-not-found, version-18-and-above and non-CDB info
     * messages, so logging for one case also resets the cadence of the others.
     */
    private int msgLogCounter = 0;
    private boolean isMultitenantDb = false;
    private boolean isDataguardEnabled = false;
    /**
     * Cleared only after a usable version list is read, so the Data Guard and version lookups
     * repeat every cycle until one succeeds.
     */
    private boolean isInitCheckNeeded = true;

    private String isSSL = "";
    private String trustStorePath = "";
    private String trustStoreType = "";
    private String trustStorePassword = "";
    private boolean isSSLEnabled = false;
    final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
    /**
     * Used only by printOut to stamp debug lines with day-first dates and millisecond precision.
     */
    final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
    /**
     * Filled in computeMeasures only when SSL is enabled and all three truststore values are
     * nonblank, then handed to the SSL overloads of ConnectionManager.
     */
    private Hashtable sslParametersHT = new Hashtable();

    public OraDeferTransErrTest(String[] argv) {
        super(argv);
        // Matches the single value this test adds per cycle, the error row count.
        setMeasureCount(1);

        username = getValueForParam("username");
        // Falls back to the "user" parameter only when "username" yields null.
        if(username == null) {
            username = getValueForParam("user");
        }
        password = getValueForParam("password");
        oraSid = getValueForParam("info");
        isSSL = getValueForParam("ssl");
        // Accepts "true", "yes", "T" or "Y" in any case; any other value, such as "on", or a
        // missing parameter leaves SSL off.
        if (isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y"))) {
            isSSLEnabled = true;
        }else {
            isSSLEnabled = false;
        }

        trustStorePath = getValueForParam("truststore_path");
        // "NULL" and "none" in any case, or a missing value, all become an empty string, the same
        // rule applied to every parameter below.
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
        }else {
            // Decryption runs only for a real value, so the placeholders never reach decrypt.
            trustStorePassword = EgCrypt.decrypt(trustStorePassword);
        }

        // New/Dynamic Interface
        isNewDynamicInfoTest = true;

        // This normalization runs after the fallback above, so a username missing under both
        // parameter names ends up empty.
        if (username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none")) {
            username = "";
        }

        if (password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none")) {
            password = "";
        }else {
            password = EgCrypt.decrypt(password);
        }

        if (oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")) {
            oraSid = "";
        }

        // Passes the normalized SID, so "none" reaches setSid as an empty string.
        setSid(oraSid);

        // Get first data separator character from agent task & store for later
        if (fieldSep.length() == 0) {
            // The length is checked again inside the lock so that two constructors racing here
            // read the tester info only once.
            synchronized(sync0) {
                if (fieldSep.length() == 0) {
                    EgTesterInfo eti = new EgTesterInfo("agent");
                    fieldSep = eti.getDDSeparator1();
                }
            }
        }
    }
    
    public void printOut(String msg){
        // Each debug line carries the timestamp, the reporting name and the entity, in that order.
        System.out.println(" >> [ "+MY_SDF.format(new Date())+" ]  : [ "+reportingName+" ] : [ "+entity+" ] : [ DEBUG ] : >> "+msg);
    }

    public void computeMeasures(Hashtable measureTable) {

        Integer database_version_no = null;

        if(isSSLEnabled) {
            printOut("SSL enabled");
            // A blank truststore path, type or password only logs a message, leaving the SSL
            // parameter table without entries from this cycle.
            if((trustStorePath.trim().length()==0) || (trustStoreType.trim().length()==0) || (trustStorePassword.trim().length()==0)){
                printOut("Please provide valid key store details");
            }else {
                String protocol = "tcps";
                String targetHost = this.targetHost;
                String portNo = this.portNo;
                String oraSid = this.oraSid;

                // For host h, port p and SID s this yields a tcps DESCRIPTION address whose
                // CONNECT_DATA uses s as SERVICE_NAME, not as a SID.
                String urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+targetHost+")(PORT="+portNo+"))(CONNECT_DATA=(SERVICE_NAME="+oraSid+")))";
                sslParametersHT.put("isSSLEnabled","True");
                sslParametersHT.put("urlWithSSL",urlWithSSL);
                sslParametersHT.put("trustStorePath",trustStorePath);
                sslParametersHT.put("trustStoreType",trustStoreType);
                sslParametersHT.put("trustStorePassword",trustStorePassword);
                sslParametersHT.put("egReportName",reportingName);
                sslParametersHT.put("eGTestName",entity);
            }
        }else {
            printOut("SSL is not enabled");
        }

        if(isInitCheckNeeded){
            if(isSSLEnabled){
                // The SSL flag alone picks the overload, so the table is passed even when the
                // truststore check above failed.
                isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, username, password, debug,reportingName,sslParametersHT);
            }else {
                isDataguardEnabled =
                    ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, username, password, debug,
                                                                  reportingName);   
            }
            
            ArrayList versionList = new ArrayList();
            // Keyed by "reportingName:oraSid", the same key used below to read the Data Guard
            // details.
            versionList = ConnectionManager.getOracleVersionDetail(reportingName+":"+oraSid);
            System.out.println("versionList :"+versionList);
            // Expects index 0 as an Integer version, index 1 as the CDB flag text and index 2 as
            // the multitenant flag text, so a list of three or more items is required.
            if(versionList!=null && versionList.size()>2){
                database_version_no = (Integer) versionList.get(0);
                String isCdb = (String)versionList.get(1);
                if(isCdb.equalsIgnoreCase("true")){
                    isCDB =true; 
                }
                // For [19, "false", "true"], both the 12c and multitenant flags are set here and
                // the 18-and-above flag just below, so every later cycle returns early.
                if(database_version_no>=12){
                    isOracle12c =true;
                    String isMultiTenant = (String)versionList.get(2);
                    if(isMultiTenant.equalsIgnoreCase("true")){
                        isMultitenantDb = true;
                    }
                }
                if(database_version_no>=18){
                    isOracle18cAndAbove = true;
                }
                    
                isInitCheckNeeded=false;
            }else{
                // Logs on the first call and then whenever the counter exceeds 5: the counter goes
                // 0 to 1 after logging and then climbs to 6, so one message is written every six
                // failing cycles.
                if( (msgLogCounter > 5) || (msgLogCounter == 0)){
                    String identifier = entity+" Couldn't able to find oracle version, versionList :"+versionList;
                    String message = "targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid;
                    String status = "INFO ";
                    logToErrorFile(status, identifier, message);
                    msgLogCounter=0;
                }
                msgLogCounter++;
            }
        }
        // Once the version flags are known, this exit comes before any Data Guard or query work,
        // and it is reached again on every cycle.
        if(isOracle18cAndAbove){
            if( (msgLogCounter > 5) || (msgLogCounter == 0)){
                String identifier = "OraDeferTransErrTest doesnot run from oracle version 18c onwards : ";
                String message = "targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid;
                String status = "INFO";
                logToErrorFile(status, identifier, message);
                msgLogCounter=0;
            }
            msgLogCounter++;
            return;
        }
        
        
        if(isDataguardEnabled){
            Hashtable dataGuardDetail = new Hashtable();
            if(isSSLEnabled){
                dataGuardDetail = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, username, password, debug,reportingName,sslParametersHT);
            }else {
                dataGuardDetail = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, username, password, debug,reportingName);
            }
            if(dataGuardDetail == null || dataGuardDetail.size()==0){
                return;
            }
            // The list is read by position: index 2 is the database role and index 3 is the open
            // mode.
            ArrayList dataGuardDetailList =  (ArrayList) dataGuardDetail.get(reportingName+":"+oraSid);
            if(dataGuardDetailList== null || dataGuardDetailList.size()<=0){
                return;   
            }
            String role = (String) dataGuardDetailList.get(2);
            String openmode = (String)dataGuardDetailList.get(3);
            // Collection goes ahead for a primary or for any database not merely mounted; a
            // standby in "READ ONLY" proceeds, while a standby in "MOUNTED" ends the cycle with no
            // measure.
            if(role.equalsIgnoreCase("PRIMARY") || !(openmode.equalsIgnoreCase("MOUNTED"))){
                //Do nothing
            }else {
                return;   
            }
        }
        
        Connection conn = null;
        Statement stmt = null;
        ResultSet rset = null;

        // Each error is joined to the call that raised it by deferred_tran_id and call number,
        // sorted by start time, so each error gives one row and is counted once.
        String queryStmt =
            "select a.deferred_tran_id as deferred_tran_id, a.origin_tran_db as origin_tran_db,  a.origin_tran_id as origin_tran_id, a.callno as callno, a.destination as destination,to_char(a.start_time,'mm/dd/yyyy HH24:MI:SS') as Stime, a.error_number as error_number, a.error_msg as error_msg,a.receiver as receiver,b.schemaname as schemaname, b.packagename as packagename, b.procname  as procname from sys.deferror a, sys.defcall b where a.deferred_tran_id = b.deferred_tran_id and a.callno = b.callno order by a.start_time";
        System.out.println("OraDeferTransErrTest:queryStmt : "+queryStmt);
        try {

            // Not run for a PDB
            if (isMultitenantDb && !isCDB) {
                if( (msgLogCounter > 3) || (msgLogCounter == 0)){
                    String identifier = "OraDeferTransErrTest doesnot run for PDB : ";
                    String message = "targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid;
                    String status = "INFO";
                    logToErrorFile(status, identifier, message);
                    msgLogCounter=0;
                }
                msgLogCounter++;
                return;
            }
            if(isSSLEnabled){
                conn = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, username, password, debug,sslParametersHT);
            }else {
                conn = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, username, password, debug);
            }
            // A missing connection logs and returns before any statement exists, so the finally
            // block only sees nulls to close.
            if (conn == null) {
                String identifier = "Error  :";
                String message = "Connection is null targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid;
                logToErrorFile(identifier, entity, message);
                System.out.println("[OraDeferTransErrTest] connection is null for:" +
                                   targetHost + " currentTime:" + new Date());
                return;
            }

            // Statement creation has its own handler so that failure closes the connection and
            // returns without going through the outer catch.
            try {
                stmt = conn.createStatement();
            } catch (Exception e) {
                String identifier = "Error :";
                String message = "OraDeferTransErrTest Failed to Create Statement targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid;
                logToErrorFile(identifier, message, e.toString());
                e.printStackTrace();
                closeConn(conn);
                return;
            }

            // A query failure jumps to the outer catch, which logs it and adds no measure for this
            // cycle.
            rset = stmt.executeQuery(queryStmt);

            // First measure is the number of error rows returned
            int distinctDeferTrans = 0;
            
            ArrayList row = new ArrayList();

            String deferred_tran_id = "";
            String callno = "";
            String destination = "";
            String start_time = "";
            String error_number = "";
            String error_msg = "";
            String receiver = "";
            String schemaname = "";
            String packagename = "";
            String procname = "";
            // A fresh list replaces the previous cycle's rows, so a query with no rows leaves it
            // empty while the count measure is 0.
            ddMeasures = new ArrayList();
            String transenabled = "";
            while (rset.next()) {
                distinctDeferTrans++;
                deferred_tran_id = rset.getString("deferred_tran_id");
                callno = rset.getString("callno");
                destination = rset.getString("destination");
                start_time = rset.getString("Stime");
                error_number = rset.getString("error_number");
                error_msg = rset.getString("error_msg");
                receiver = rset.getString("receiver");
                schemaname = rset.getString("schemaname");
                packagename = rset.getString("packagename");
                procname = rset.getString("procname");

                // Null or whitespace-only columns become "-", so each detail string always has ten
                // nonblank fields.
                if (deferred_tran_id == null || deferred_tran_id.trim().length() == 0)
                    deferred_tran_id = "-";
                if (callno == null || callno.trim().length() == 0)
                    callno = "-";
                if (destination == null || destination.trim().length() == 0)
                    destination = "-";
                if (start_time == null || start_time.trim().length() == 0)
                    start_time = "-";
                if (error_number == null || error_number.trim().length() == 0)
                    error_number = "-";
                if (error_msg == null || error_msg.trim().length() == 0)
                    error_msg = "-";
                if (receiver == null || receiver.trim().length() == 0)
                    receiver = "-";
                if (schemaname == null || schemaname.trim().length() == 0)
                    schemaname = "-";
                if (packagename == null || packagename.trim().length() == 0)
                    packagename = "-";
                if (procname == null || procname.trim().length() == 0)
                    procname = "-";
                // A row with call number 2 and a null procedure name gives ten fields ending in
                // "-", joined by fieldSep with no separator at either end.
                String details = deferred_tran_id +
                    fieldSep + callno + 
                    fieldSep + destination +
                    fieldSep + start_time +
                    fieldSep + error_number +
                    fieldSep + error_msg +
                    fieldSep + receiver +
                    fieldSep + schemaname +
                    fieldSep + packagename +
                    fieldSep + procname;
                    
                    // DD Measure is always added to list
                ddMeasures.add(details);

            }

            ArrayList al = new ArrayList();
            // The count is wrapped as a Double inside a list, the form passed to addNewMeasure.
            al.add(new Double(distinctDeferTrans));
            addNewMeasure(al);

            // These closes run again in the finally block; closing an already closed JDBC result
            // set, statement or connection is a no-op, so the repeat is harmless.
            closeRset(rset);
            closeStmt(stmt);
            closeConn(conn);
        } catch (Exception ex) {
            String identifier = "Error :";
            String message = "OraDeferTransErrTest compute Measure() targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid;
            logToErrorFile(identifier, message, ex.toString());
        } finally {
            try {
                closeRset(rset);
                closeStmt(stmt);
                closeConn(conn);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Closes a possibly null result set and swallows any exception, so cleanup in the finally
     * block never throws.
     */
    void closeRset(ResultSet r) {
        try {
            if (r != null) {
                r.close();
            }
            ;
            r = null;
        } catch (Exception e) {
            r = null;
        }
    }

    /**
     * Same null-tolerant, exception-swallowing close for a statement.
     */
    void closeStmt(Statement s) {
        try {
            if (s != null) {
                s.close();
            }
            ;
            s = null;
        } catch (Exception e) {
            s = null;
        }
    }

    /**
     * Same null-tolerant, exception-swallowing close for a connection.
     */
    void closeConn(Connection c) {
        try {
            if (c != null) {
                c.close();
            }
            ;
            c = null;
        } catch (Exception e) {
            c = null;
        }
    }

    /**
     * Builds the test from command-line arguments and runs one collection cycle.
     */
    public static void main(String[] argv) {

        OraDeferTransErrTest r = new OraDeferTransErrTest(argv);
        Hashtable h = new Hashtable();
        r.computeMeasures(h);
    }

}
