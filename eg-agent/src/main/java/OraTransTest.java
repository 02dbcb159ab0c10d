/*
 * Measures Oracle transaction activity by reading the cumulative "user commits" and "user
 * rollbacks" counters from V$SYSSTAT on each computeMeasures call, and reports per-interval deltas
 * plus a rollback percentage. The constructor reads the connection parameters. It decrypts
 * passwords with EgCrypt, turns null, "NULL" and "none" into empty strings, and derives the SSL
 * and cloud flags. Each run builds the SSL parameter table when SSL is on. Until version detection
 * succeeds, it also checks Data Guard and the Oracle version through ConnectionManager. It stops
 * early for a mounted non-primary database; otherwise it queries the counters, compares them with
 * the previous values kept in fields, and passes three values to addNewMeasure.
 */
import com.eg.EgCrypt;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class OraTransTest extends GenericTest
{

    private String oraSid, userName, userPasswd;
    /**
     * Returns at most two rows, one per statistic name; both values are cumulative, so only
     * differences between runs say anything about an interval.
     */
    private static String queryStmt2 = "SELECT NAME, VALUE FROM V$SYSSTAT WHERE  NAME IN ('user commits','user rollbacks')";
    /**
     * The value -1 means "no earlier sample"; prevCommits and prevRollbacks carry the last
     * counters from one computeMeasures call to the next.
     */
    private double currCommits,prevCommits,currRollbacks,prevRollbacks,defValue;
    private boolean isOracle12c;
    private boolean isCDB;
    private boolean isMultitenantDb;
    private boolean isDataguardEnabled;
    /**
     * Stays true until the version lookup returns at least three entries, so the Data Guard and
     * version checks repeat on every run until then.
     */
    private boolean isInitCheckNeeded;
    public boolean isOracleOnCloud;
    /**
     * Throttles the "version not found" log so it is not written on every failed run.
     */
    private int msgLogCounter;
    private String isSSL;
    private String trustStorePath;
    private String trustStoreType;
    private String trustStorePassword;
    private boolean isSSLEnabled;
	final String EG_TIME_FORMAT 		  = "dd/MM/yyyy HH:mm:ss.SSS";
	final SimpleDateFormat MY_SDF        = new SimpleDateFormat(EG_TIME_FORMAT);
    /**
     * Filled in computeMeasures only when SSL is enabled and all three truststore values are
     * non-empty; passed to the ConnectionManager overloads that take SSL settings.
     */
    private Hashtable sslParametersHT = new Hashtable();

    public static void main(String[] args)
    {
        // Runs a single measurement cycle with an empty measure table.
        new OraTransTest(args).computeMeasures(new Hashtable());
    }

    public OraTransTest(String args[])
    {
        super(args);
        // Starting every counter at -1 makes the first run report -5 instead of a difference
        // against zero.
        currCommits = prevCommits = currRollbacks = prevRollbacks = defValue = -1D;
        isOracle12c = false;
        isCDB = false;
        isMultitenantDb = false;
        isDataguardEnabled = false;
        isInitCheckNeeded = true;
        isOracleOnCloud = false;
        msgLogCounter = 0;
        isSSL = ""; trustStorePath=""; trustStoreType =""; trustStorePassword ="";
        isSSLEnabled = false;
        setMeasureCount(measureCount);
        // Accepts either "username" or "user" as the parameter name.
        userName = getValueForParam("username");
        if(userName == null)
            userName = getValueForParam("user");
        userPasswd = getValueForParam("password");
        oraSid = getValueForParam("info");
        oraSid = getValueForParam("info");
        // Falls back to "oracle_sid" when "info" is absent.
        if(oraSid == null)
            oraSid = getValueForParam("oracle_sid");
        String strIsOracleOnCloud = getValueForParam("cloud_hosted");

        //SSL parameters below
        isSSL = getValueForParam("ssl");
        // Only true, yes, T or Y (in any case) enable SSL; any other value, or a missing one,
        // leaves it off.
        if(isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y")) ){
            isSSLEnabled = true;
        }else{
            isSSLEnabled = false;
        }
        trustStorePath = getValueForParam("truststore_path");
        if(trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none")){
            trustStorePath = "";
        }
        trustStoreType = getValueForParam("truststore_type");
        if(trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none")){
            trustStoreType = "";
        }
        trustStorePassword = getValueForParam("truststore_password");
        // Decrypts only a real value; a missing value, "NULL" or "none" becomes an empty password.
        if(trustStorePassword != null && !trustStorePassword.equalsIgnoreCase("NULL") && !trustStorePassword.equalsIgnoreCase("none")){
            trustStorePassword = EgCrypt.decrypt(trustStorePassword);
        }else{
            trustStorePassword = "";
        }
        //end of sslParam

        if(userName == null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none")){
            userName = "";
        }
        if(userPasswd != null && !userPasswd.equalsIgnoreCase("NULL") && !userPasswd.equalsIgnoreCase("none")){
            userPasswd = EgCrypt.decrypt(userPasswd);
        }else{
            userPasswd = "";
        }
        if(oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")){
            oraSid = "";
        }

        // Values are trimmed before comparison, so " Yes " also marks the database as cloud
        // hosted.
        if(strIsOracleOnCloud != null && (strIsOracleOnCloud.trim().equalsIgnoreCase("true") ||
                strIsOracleOnCloud.trim().equalsIgnoreCase("yes") ||
                strIsOracleOnCloud.trim().equalsIgnoreCase("y")))
        {
            isOracleOnCloud = true;
        }
        // The SID is registered with setSid only for databases that are not cloud hosted.
        if(!isOracleOnCloud){
            setSid(oraSid);
        }

        if(isPassive)
            defValue = -5D;
        isNewDynamicInfoTest = true;
    }

    public void printOut(String str){
        // Writes a stamped debug line, e.g. " >> [ 05/03/2021 10:15:00.123 ]  : [ rep ] : [ ent ]
        // : [ DEBUG ] : >> text".
        System.out.println(" >> [ "+MY_SDF.format(new Date())+" ]  : [ "+reportingName+" ] : [ "+entity+" ] : [ DEBUG ] : >> "+str);
    }



    public void computeMeasures(Hashtable measureTable)
    {
        if(isSSLEnabled) {
            printOut("SSL enabled");
            // All three truststore values must be non-empty to fill the table. If one is missing,
            // only a message is printed, but the SSL overloads are still chosen below because
            // isSSLEnabled stays true.
            if(trustStorePath.trim().length()> 0 && trustStoreType.trim().length()> 0 && trustStorePassword.trim().length()> 0) {
                String protocol = "tcps";
                String strTargetHost = targetHost;
                String strPortNo = portNo;
                String strSidToConnect = oraSid;
                // The SID is sent as SERVICE_NAME. For host db1, port 2484 and SID ORCL this gives
                // jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=tcps)(HOST=db1)(PORT=2484))(CONNECT_DATA=(SERVICE_NAME=ORCL))).
                String urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+strTargetHost+")(PORT="+strPortNo+"))" +
                        "(CONNECT_DATA=(SERVICE_NAME="+strSidToConnect+")))";

                sslParametersHT.put("isSSLEnabled", "True");
                sslParametersHT.put("urlWithSSL", urlWithSSL);
                sslParametersHT.put("trustStorePath", trustStorePath);
                sslParametersHT.put("trustStoreType", trustStoreType);
                sslParametersHT.put("trustStorePassword", trustStorePassword);
                sslParametersHT.put("egReportName", reportingName);
                sslParametersHT.put("eGTestName", entity);
            }else{
                printOut("Please provide valid key store details");
            }
        } else {
            printOut("SSL is not enabled");
        }

        if(isInitCheckNeeded) {
            if(isSSLEnabled) {
                isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity,targetHost,portNo,oraSid,userName,userPasswd,debug,reportingName, sslParametersHT);
            }else {
                isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity,targetHost,portNo,oraSid,userName,userPasswd,debug,reportingName);
            }

            ArrayList versionList = new ArrayList();
            // Version details are looked up under the key "reportingName:oraSid". The expected
            // layout is an Integer major version at 0, a CDB flag string at 1 and a multitenant
            // flag string at 2.
            versionList = ConnectionManager.getOracleVersionDetail(reportingName+":"+oraSid);
            // Requiring more than two entries ensures that index 2 exists before it is read.
            if(versionList != null && versionList.size() > 2) {
                int majorVersion = ((Integer)versionList.get(0)).intValue();
                String strIsCDB = (String)versionList.get(1);
                if(strIsCDB.equalsIgnoreCase("true")) {
                    isCDB = true;
                }
                // The multitenant flag is read only for major version 12 or later.
                if(majorVersion >= 12) {
                    isOracle12c = true;
                    String strIsMultitenantDb = (String)versionList.get(2);
                    if(strIsMultitenantDb.equalsIgnoreCase("true")) {
                        isMultitenantDb = true;
                    }
                }
                isInitCheckNeeded = false;
            }
            else {
                // Logs on the first failure and then on every sixth one. The counter runs 1 to 6
                // after the first log, and the check 6 > 5 fires on the seventh failure, which
                // resets it.
                if(msgLogCounter > 5 || msgLogCounter == 0) {
                    logToErrorFile("INFO ",entity+" Couldn't able to find oracle version, versionList :"+versionList,
                            " targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
                    msgLogCounter = 0;
                }
                msgLogCounter++;
            }
        }

        if(isDataguardEnabled) {
            Hashtable dgStatHT = new Hashtable();
            if(isSSLEnabled) {
                dgStatHT = ConnectionManager.getDataGuardStatus(entity,targetHost,portNo,oraSid,userName,userPasswd,debug,reportingName, sslParametersHT);
            }else {
                dgStatHT = ConnectionManager.getDataGuardStatus(entity,targetHost,portNo,oraSid,userName,userPasswd,debug,reportingName);
            }

            if (dgStatHT == null || dgStatHT.size() == 0) {
                return;
            }

            // The status list comes from the same "reportingName:oraSid" key; the database role is
            // expected at index 2 and the open mode at index 3.
            ArrayList dgStatList = (ArrayList) dgStatHT.get(reportingName+":"+oraSid);
            if(dgStatList == null || dgStatList.size() <= 0) {
                return;
            }

            String dbRole = (String) dgStatList.get(2);
            String openMode = (String) dgStatList.get(3);

            // A mounted database whose role is not PRIMARY is skipped without measures, and the
            // previous counters are kept for the next run.
            if (!dbRole.equalsIgnoreCase("PRIMARY")  && openMode.equalsIgnoreCase("MOUNTED")) {
                return;
            }
        }

        ResultSet resultSet = null;
        Statement statement = null;

        Connection con = null;
        try
        {
            // A multitenant database that is not the container itself is reached through the
            // service-based connection.
            if(isMultitenantDb && !isCDB){
                if(isSSLEnabled) {
                    con = ConnectionManager.getOraServiceConn(entity,targetHost,portNo,oraSid,userName,userPasswd,debug, sslParametersHT);
                }else {
                    con = ConnectionManager.getOraServiceConn(entity,targetHost,portNo,oraSid,userName,userPasswd,debug);
                }
            } else {
                if(isSSLEnabled) {
                    con = ConnectionManager.getConnection(entity,targetHost,portNo,oraSid,userName,userPasswd,debug, sslParametersHT);
                }else {
                    con = ConnectionManager.getConnection(entity,targetHost,portNo,oraSid,userName,userPasswd,debug);
                }
            }

            // With no connection the run ends without measures and leaves the previous counters
            // unchanged.
            if(con == null){
                logToErrorFile("Error  :",entity,"Connection is null"+" targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
                return;
            }

            try{
                statement = con.createStatement();
            }catch(Exception e){
                logToErrorFile("Error :","OraTransTest Failed to Create Statement"+" targetHost:"+targetHost+"  reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid,e.toString());
                e.printStackTrace();
                try{
                    if(con!=null){
                        con.close();
                    }
                }catch(Exception e1){}
                return;
            }

            resultSet = statement.executeQuery(queryStmt2);
            while (resultSet.next())
            {
                String strQueryResult = resultSet.getString(1);
                // Rows are matched by name, so their order in the result does not matter.
                if(strQueryResult.equalsIgnoreCase("user commits"))
                    currCommits = resultSet.getDouble(2);
                else
                if(strQueryResult.equalsIgnoreCase("user rollbacks"))
                    currRollbacks = resultSet.getDouble(2);
            }
            resultSet.close();
            statement.close();
            con.close();

            double diffCommits = currCommits - prevCommits;
            // On the first run, or after a reset to -1, there is no baseline, so the delta is
            // forced negative.
            if(prevCommits < 0D)
                diffCommits = -1D;
            double diffRollbacks = currRollbacks - prevRollbacks;
            if(prevRollbacks < 0D)
                diffRollbacks = -1D;
            // Any negative delta becomes -5. This covers the no-baseline case and counters that
            // went down between runs.
            double newCommits = diffCommits < 0D ? -5D : diffCommits;
            double newRollbacks = diffRollbacks < 0D ? -5D : diffRollbacks;
            // The baseline is updated only after both deltas have been computed from the old
            // values.
            prevCommits = currCommits;
            prevRollbacks = currRollbacks;
            // Metrics are sent in a fixed order: commits, rollbacks, rollback percentage. For
            // example, previous 1000/20 and current 1180/40 give 180, 20 and 100*20/200 = 10.
            ArrayList myMetrics = new ArrayList();
            myMetrics.add(new Double(newCommits));
            myMetrics.add(new Double(newRollbacks));
            if(newCommits < 0D || newRollbacks < 0D)
            {
                // The percentage is -5 whenever either delta is unavailable.
                myMetrics.add(new Double(-5D));
            } else
            {
                double sum = newCommits + newRollbacks;
                // With no transactions in the interval the percentage is 0, which avoids dividing
                // by zero.
                if(sum == 0.0D)
                    myMetrics.add(new Double(0.0D));
                else
                    myMetrics.add(new Double(100D * newRollbacks / sum));
            }
            addNewMeasure(myMetrics);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            logToErrorFile("Error  :",entity+" ComputeMeasures() exception while uploading"+" targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid,e.toString());
            if(resultSet!=null)try{resultSet.close();}catch(Exception e1){}
            if(statement!=null)try{statement.close();}catch(Exception e1){}
            if(con!=null)try{con.close();}catch(Exception e1){}
            // Clearing the baseline after a failure makes the next run report -5 instead of a
            // delta spanning the failed interval.
            prevCommits = -1D;
            prevRollbacks = -1D;
            errorMsg = new String("Exception while executing  OraTransTest for target: " + targetHost);
        }
        finally {
            // Closes the JDBC objects on every path; closing an already-closed one is a no-op, and
            // any exception is swallowed.
            if(resultSet!=null)try{resultSet.close();}catch(Exception e){}
            if(statement!=null)try{statement.close();}catch(Exception e){}
            if(con!=null)try{con.close();}catch(Exception e){}
        }
    }
}
