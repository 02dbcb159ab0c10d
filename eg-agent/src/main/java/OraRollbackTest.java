/*
 * Measures undo (rollback) contention on an Oracle database as two percentages per run: waits on
 * system undo header and block, and waits on ordinary undo header and block, each relative to the
 * growth in logical block reads since the previous run. The constructor reads connection and SSL
 * parameters, turning "null" or "none" into empty strings and decrypting passwords through
 * EgCrypt. computeMeasures builds an SSL parameter table when needed, detects Data Guard and
 * version details until they are found, skips mounted standby and CDB instances, then queries two
 * views and reports deltas against counters kept in fields from the previous successful run.
 */
import com.eg.EgCrypt;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class OraRollbackTest extends GenericTest {

    private String oraSid, userName, userPasswd;
    private String queryStmt;
    private String queryStmt1;
    /**
     * Cumulative counters from the last successful run, starting at zero, so the first run reports
     * totals since instance start against total reads; defValue is -1 unless the test is passive,
     * when the constructor sets -5.
     */
    private double prevSUH = 0, prevSUB = 0, prevUH = 0, prevUB = 0, prevS = 0, defValue = -1;
    /**
     * Filled from ConnectionManager version details during the init check in computeMeasures.
     */
    private boolean isOracle12c = false, isCDB = false ;
    /**
     * Throttles repeated INFO log lines; both the missing-version message and the CDB message
     * count with it.
     */
    private int msgLogCounter = 0;
    //Properties for Dataguard
    private boolean isMultitenantDb = false, isDataguardEnabled = false, isInitCheckNeeded = true;
    /**
     * When true, the constructor does not call setSid.
     */
    public boolean isOracleOnCloud = false;
    private String isSSL = "";
    private String trustStorePath = "";
    private String trustStoreType = "" ;
    private String trustStorePassword = "";
    private boolean isSSLEnabled = false;
    final  String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
    final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);

    /**
     * Filled in computeMeasures only when SSL is on and all truststore values are non-blank;
     * passed to the ConnectionManager overloads that take SSL parameters.
     */
    private Hashtable sslParametersHT = new Hashtable();

    /**
     * Builds the test from command-line arguments and runs a single measurement with an empty
     * table.
     */
    public static void main(String[] args) {
        OraRollbackTest oraRollbackTest = new OraRollbackTest(args);
        oraRollbackTest.computeMeasures(new Hashtable());
    }



    /*
    * Prints a timestamped debug line tagged with the reporting name and the test entity.
     */
    public void printOut(String strTxt){
        System.out.println( " >> [ " + MY_SDF.format(new Date()) + " ]  : [ " + reportingName + " ] : [ " +  entity + " ] : [ DEBUG ] : " + ">> " + strTxt);
    }

    public OraRollbackTest(String[] args) {
        super(args);
        // Two measures: the header ratio and the block ratio, in the order they are added before
        // addNewMeasure.
        setMeasureCount(2);
        // "username" takes precedence; "user" is read only when it is absent, and "info" and
        // "oracle_sid" follow the same pattern below.
        userName = getValueForParam("username");
        if (userName == null) {
            userName = getValueForParam("user");
        }
        userPasswd = getValueForParam("password");
        oraSid = getValueForParam("info");
        if (oraSid == null) {
            oraSid = getValueForParam("oracle_sid");
        }
        String probeParamCloudHosted = getValueForParam("cloud_hosted");

        isSSL = getValueForParam("ssl");
        // Accepts true, yes, T or Y in any case; anything else, including a missing value, leaves
        // SSL off.
        if (isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") ||
                isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y"))) {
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
            // Only a real value is decrypted; placeholder or missing values become empty strings
            // without a decrypt call.
            trustStorePassword = EgCrypt.decrypt(trustStorePassword);
        }
        if (userName == null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none")) {
            userName = "";
        }
        if (userPasswd == null || userPasswd.equalsIgnoreCase("NULL") || userPasswd.equalsIgnoreCase("none")) {
            userPasswd = "";
        } else {
            userPasswd = EgCrypt.decrypt(userPasswd);
        }
        if (oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")) {
            oraSid = "";
        }
        // Values are trimmed before comparison, so " yes " also marks the database as cloud
        // hosted.
        if (probeParamCloudHosted != null && (probeParamCloudHosted.trim().equalsIgnoreCase("true") ||
                probeParamCloudHosted.trim().equalsIgnoreCase("yes") ||
                probeParamCloudHosted.trim().equalsIgnoreCase("y"))) {
            isOracleOnCloud = true;
        }
        if (!isOracleOnCloud) {
            setSid(oraSid);
        }
        isNewDynamicInfoTest = true;
        if (isPassive) {
            defValue = -5;
        }
        // v$waitstat counts are cumulative since instance start, so only differences between runs
        // are meaningful; a class missing from the result keeps its count at zero.
        queryStmt = "select class, count from v$waitstat where class in ('system undo header', 'system undo block', 'undo header', 'undo block')";
        // The sum of db block gets and consistent gets is the total of logical reads, used as the
        // divisor for both ratios.
        queryStmt1 = "SELECT sum(value) FROM V$SYSSTAT WHERE name in ('db block gets', 'consistent gets')";
    }
    public void computeMeasures(Hashtable measureTable) {
        if (isSSLEnabled) {
            printOut("SSL enabled");
            // check if key store file and type and password have values or not
            if (trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0) {
                String protocol = "tcps";
                String targetHost = this.targetHost;
                String portNo = this.portNo;
                String oraSid = this.oraSid;
                // The TCPS descriptor uses the SID parameter as a service name.
                String urlWithSsl = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+targetHost+")(PORT="+portNo+"))(CONNECT_DATA=(SERVICE_NAME="+oraSid+")))";
                sslParametersHT.put("isSSLEnabled","True");
                sslParametersHT.put("urlWithSSL",urlWithSsl);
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

        if (isInitCheckNeeded) {
            if (isSSLEnabled) {
                isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, this.targetHost, this.portNo, this.oraSid, userName, userPasswd, debug, reportingName,this.sslParametersHT);
            } else {
                isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, this.targetHost, this.portNo, this.oraSid, userName, userPasswd, debug, reportingName);
            }
            ArrayList versionList = new ArrayList();
            versionList = ConnectionManager.getOracleVersionDetail(reportingName + ":"+ this.oraSid);
            // The list is read as [major version as Integer, CDB flag string, multitenant flag
            // string], so at least three elements are required before indexing.
            if(versionList != null &&  versionList.size() > 2){
                int majorVersion = (int) versionList.get(0);
                if(((String)versionList.get(1)).equalsIgnoreCase("true")){
                    isCDB = true;
                }
                if (majorVersion >= 12) {
                    isOracle12c = true;
                    if (((String) versionList.get(2)).equalsIgnoreCase("true")) {
                        isMultitenantDb = true;
                    }
                }
                isInitCheckNeeded = false;
            }else {
                // Logs on the first failure, then once every six runs: the counter goes 0 to 1
                // after logging, climbs to 6 without logging, and the seventh run logs and resets.
                if (msgLogCounter > 5 || msgLogCounter == 0) {
                    logToErrorFile("INFO ",entity +" Couldn't able to find oracle version, versionList :" + versionList, " targetHost:" + this.targetHost + " reportingName :" + reportingName + " Port :" +this.portNo + " SID :" + this.oraSid);
                    msgLogCounter = 0;
                }
                msgLogCounter++;
            }
        }
        if (isDataguardEnabled) {
            Hashtable dataguardInfoHT = new Hashtable();
            if (isSSLEnabled) {
                dataguardInfoHT = ConnectionManager.getDataGuardStatus(entity, this.targetHost, this.portNo, this.oraSid, userName, userPasswd, debug, reportingName,this.sslParametersHT);
            } else {
                dataguardInfoHT = ConnectionManager.getDataGuardStatus(entity, this.targetHost, this.portNo, this.oraSid, userName, userPasswd, debug, reportingName);
            }
            // A missing or empty Data Guard status ends the run without any measure.
            if (dataguardInfoHT != null && dataguardInfoHT.size() != 0) {
                ArrayList dataguardInfoList = (ArrayList) dataguardInfoHT.get(reportingName + ":"+ this.oraSid);
                if (dataguardInfoList != null && dataguardInfoList.size() > 0) {
                    // Index 2 holds the database role and index 3 the open mode.
                    String dbRole = (String) dataguardInfoList.get(2);
                    String dbMode = (String) dataguardInfoList.get(3);
                    // a mounted standby instance is not measured
                    if (!dbRole.equalsIgnoreCase("PRIMARY") && dbMode.equalsIgnoreCase("MOUNTED")) {
                        return;
                    }
                } else {
                    return;
                }
            } else {
                return;
            }
        }

        double sysUndoHeaders, sysUndoBlocks, undoHeaders, undoBlocks, totalGets, getsDiff;
        double ratioUndoHeaders = 0, ratioUndoBlocks = 0;
        sysUndoHeaders = 0;
        sysUndoBlocks = 0;
        undoHeaders = 0;
        undoBlocks = 0;
        totalGets = 0;
        getsDiff = 0;
        ResultSet rs1 = null;
        Statement st1 = null;
        Connection con2 = null;
        try {
            // A multitenant non-CDB database is reached through a service connection; a CDB is
            // never measured, and its INFO message repeats once every four runs by the same
            // counter scheme as above.
            if (isMultitenantDb) {
                if (isCDB) {
                    if (msgLogCounter > 3 || msgLogCounter == 0) {
                        logToErrorFile("INFO", "OraRollbackTest doesnot run for CDB : ", "targetHost:" + this.targetHost + " reportingName :" + reportingName + " Port :" +this.portNo + " SID :" + this.oraSid);
                        msgLogCounter = 0;
                    }
                    msgLogCounter++;
                    return;
                } else {
                    if (isSSLEnabled) {
                        con2 = ConnectionManager.getOraServiceConn(entity, this.targetHost, this.portNo, this.oraSid, userName, userPasswd, debug, this.sslParametersHT);
                    } else {
                        con2 = ConnectionManager.getOraServiceConn(entity, this.targetHost, this.portNo, this.oraSid, userName, userPasswd, debug);
                    }
                }
            } else {
                if (isSSLEnabled) {
                    con2 = ConnectionManager.getConnection(entity, this.targetHost, this.portNo, this.oraSid, userName, userPasswd, debug, this.sslParametersHT);
                } else {
                    con2 = ConnectionManager.getConnection(entity, this.targetHost, this.portNo, this.oraSid, userName, userPasswd, debug);
                }
            }
            // No statement can be created without a connection, so the run ends after logging and
            // reports nothing.
            if (con2 == null) {
                logToErrorFile("Error  :" , entity,"Connection is null targetHost:" + this.targetHost + " reportingName :" + reportingName + " Port :" +this.portNo + " SID :" + this.oraSid);
                return;
            }
            try {
                st1 = con2.createStatement();
            } catch (Exception e) {
                logToErrorFile("Error :" , "OraRollbackTest Failed to Create Statement targetHost:" + this.targetHost + "  reportingName :" + reportingName + " Port :" +this.portNo + " SID :" + this.oraSid, e.toString());
                e.printStackTrace();
                return;
            }
            rs1 = st1.executeQuery(queryStmt);
            while (rs1.next()) {
                String waitClass = rs1.getString(1);
                if (waitClass.equalsIgnoreCase("system undo header")) {
                    sysUndoHeaders = rs1.getDouble(2);
                } else if (waitClass.equalsIgnoreCase("system undo block")) {
                    sysUndoBlocks = rs1.getDouble(2);
                } else if (waitClass.equalsIgnoreCase("undo header")) {
                    undoHeaders = rs1.getDouble(2);
                } else if (waitClass.equalsIgnoreCase("undo block")) {
                    undoBlocks = rs1.getDouble(2);
                }
            }
            rs1.close();

            rs1 = st1.executeQuery(queryStmt1);
            // The sum query yields one row; if it yields none, totalGets stays zero.
            while (rs1.next()) {
                totalGets = rs1.getDouble(1);
            }

            // Any counter lower than its baseline, as after an instance restart resets the views,
            // makes both ratios -1 instead of a negative delta.
            if ((prevSUH > sysUndoHeaders) || (prevSUB > sysUndoBlocks) || (prevUH > undoHeaders) || (prevUB > undoBlocks) || (prevS > totalGets)) {
                ratioUndoHeaders = ratioUndoBlocks = -1;
            } else {
                // Example: system undo header grows from 10 to 16 and system undo block from 5 to
                // 9, giving 10 waits; reads grow from 100000 to 120000, so getsDiff is 20000 and
                // the ratio is 10 * 100 / 20000 = 0.05 percent.
                ratioUndoHeaders = sysUndoHeaders - prevSUH + (sysUndoBlocks - prevSUB);
                ratioUndoBlocks = undoHeaders - prevUH + (undoBlocks - prevUB);
                getsDiff = totalGets - prevS;
                // With no new reads the ratios are set to zero to avoid dividing by zero.
                if (getsDiff == 0) {
                    ratioUndoHeaders = ratioUndoBlocks = 0;
                } else {
                    ratioUndoHeaders = ratioUndoHeaders * 100 / getsDiff;
                    ratioUndoBlocks = ratioUndoBlocks * 100 / getsDiff;
                }
            }
            ArrayList values = new ArrayList();
            values.add(new Double(ratioUndoHeaders));
            values.add(new Double(ratioUndoBlocks));
            addNewMeasure(values);

            rs1.close();
            st1.close();
            con2.close();

            // Baselines move only after a measure has been added; if an exception occurs earlier
            // they keep the older values, so the next delta spans both intervals.
            prevS = totalGets;
            prevSUH = sysUndoHeaders;
            prevSUB = sysUndoBlocks;
            prevUH = undoHeaders;
            prevUB = undoBlocks;
        } catch (Exception e) {
            e.printStackTrace();
            logToErrorFile("Error  :" , entity + " ComputeMeasures() exception while uploading targetHost:" + this.targetHost + "  reportingName :" + reportingName + " Port :" +this.portNo + " SID :" + this.oraSid, e.toString());
            try {
                if (rs1 != null) {
                    rs1.close();
                }
                if (st1 != null) {
                    st1.close();
                }
                if (con2 != null) {
                    con2.close();
                }
            } catch (Exception ignored) {
            }
            // errorMsg records the failure for the target host after the resources are closed.
            errorMsg = new String("Exception while executing  OraRollbackTest for target: " + this.targetHost);
        }finally {
            try {
                if (rs1 != null) {
                    rs1.close();
                }
                if (st1 != null) {
                    st1.close();
                }
                if (con2 != null) {
                    con2.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

}
