/*
 * Reads Oracle connection, credential, SSL and lock-filter parameters once at construction and
 * builds one SQL query that joins v$lock, v$session, v$locked_object and dba_objects to list held
 * locks per session and object. Each computeMeasures call builds SSL connection settings when SSL
 * is on. It also runs the Data Guard and Oracle version checks through ConnectionManager until
 * version details are found. It skips a standby database that is only mounted and a multitenant
 * container database. Otherwise it runs the query and appends one separator-joined detail record
 * per row to al_LockDDData, then reports total lock count and average lock time as two measures.
 * Flags and msgLogCounter persist across calls, and freeTest replaces the detail list.
 */
import com.eg.EgCrypt;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class OraLockTest extends GenericTest {
    public String oraSid;
    public String userName;
    public String userPasswd;
    /**
     * Comma-separated, single-quoted lock types to exclude, built in the constructor; for
     * excludeLocks "TM, TX" it becomes 'TM','TX', and it stays empty when nothing is given.
     */
    public String notInList = "";
    public String inList = "";
    private String queryStmt;
    private String fieldSep = "";
    /**
     * One string per query row, fields joined by fieldSep. computeMeasures only appends, and only
     * freeTest replaces the list.
     */
    public ArrayList al_LockDDData = new ArrayList();
    /**
     * -1 normally; the constructor sets it to -5 when the test is passive.
     */
    private double defValue = -1.0;
    /**
     * Reset to -1 just before the query path. It holds the summed lock count only after a query
     * completes, and an early return before the reset leaves the previous value.
     */
    public double totalLocks = -1.0;
    private boolean isOracle12c = false;
    private boolean isCDB = false;
    /**
     * Shared by the version-not-found log and the CDB log to throttle how often each message is
     * written.
     */
    private int msgLogCounter = 0;
    private boolean isMultitenantDb = false;
    private boolean isDataguardEnabled = false;
    /**
     * Stays true until version details are read, so the Data Guard check and version lookup repeat
     * on every call until then.
     */
    private boolean isInitCheckNeeded = true;
    public boolean isOracleOnCloud = false;
    private String isSSL = "";
    private String trustStorePath = "";
    private String trustStoreType = "";
    private String trustStorePassword = "";
    private boolean isSSLEnabled = false;
    final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
    final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
    /**
     * Filled only when SSL is enabled and all three truststore values are non-empty, and passed to
     * the SSL overloads of ConnectionManager whenever isSSLEnabled is true.
     */
    private Hashtable sslParametersHT = new Hashtable();

	/**
	 * Runs the test from command-line arguments, calling computeMeasures with an empty table once
	 * a second; every exception is swallowed, so the loop never ends.
	 */
	public static void main(String[] args) {
		OraLockTest obj = new OraLockTest(args);
		for(;;){
			try{
				obj.computeMeasures(new Hashtable());
				Thread.sleep(1000);
			}catch(Exception e){
			}
		}
	}

    public void printOut(String p_Msg) {
        System.out.println(" >> [ " + this.MY_SDF.format(new Date()) + " ]  : [ " + this.reportingName + " ] : [ " + this.entity + " ] : [ DEBUG ] : >> " + p_Msg);
    }

    /**
     * Parameter precedence: "username" wins over "user" and "info" over "oracle_sid". A missing
     * value or the words NULL or none in any case become an empty string, and passwords are
     * decrypted with EgCrypt only when a real value is present.
     */
    public OraLockTest(String args[]) {
        super(args);
        // Two measures, matching the two values computeMeasures adds: total locks and average lock
        // time.
        this.setMeasureCount(2);
        this.al_LockDDData = new ArrayList();
        ArrayList excludedLocks = new ArrayList();
        ArrayList includedLocks = new ArrayList();
        this.isNewDynamicInfoTest = true;
        this.userName = this.getValueForParam("username");
        if (this.userName == null) {
            this.userName = this.getValueForParam("user");
        }
        this.userPasswd = this.getValueForParam("password");
        this.oraSid = this.getValueForParam("info");
        String toBeExcluded = this.getValueForParam("excludeLocks");
        String toBeIncluded = this.getValueForParam("includeLocks");
        if (this.oraSid == null) {
            this.oraSid = this.getValueForParam("oracle_sid");
        }
        String cloud_hosted = this.getValueForParam("cloud_hosted");
        /* SSL parameters */
        this.isSSL = this.getValueForParam("ssl");
        // SSL counts as enabled for true, yes, T or Y in any case; anything else, including a
        // missing value, leaves it off.
        if (this.isSSL != null && (this.isSSL.equalsIgnoreCase("true") || this.isSSL.equalsIgnoreCase("yes") || this.isSSL.equalsIgnoreCase("T") || this.isSSL.equalsIgnoreCase("Y"))) {
            this.isSSLEnabled = true;
        } else {
            this.isSSLEnabled = false;
        }
        this.trustStorePath = this.getValueForParam("truststore_path");
        if (this.trustStorePath == null || this.trustStorePath.equalsIgnoreCase("NULL") || this.trustStorePath.equalsIgnoreCase("none")) {
            this.trustStorePath = "";
        }
        this.trustStoreType = this.getValueForParam("truststore_type");
        if (this.trustStoreType == null || this.trustStoreType.equalsIgnoreCase("NULL") || this.trustStoreType.equalsIgnoreCase("none")) {
            this.trustStoreType = "";
        }
        this.trustStorePassword = this.getValueForParam("truststore_password");
        if (this.trustStorePassword == null || this.trustStorePassword.equalsIgnoreCase("NULL") || this.trustStorePassword.equalsIgnoreCase("none")) {
            this.trustStorePassword = "";
        } else {
            this.trustStorePassword = EgCrypt.decrypt(this.trustStorePassword);
        }
        //Decrypting the password
        if (this.userName == null || this.userName.equalsIgnoreCase("NULL") || this.userName.equalsIgnoreCase("none")) {
            this.userName = "";
        }
        if (this.userPasswd == null || this.userPasswd.equalsIgnoreCase("NULL") || this.userPasswd.equalsIgnoreCase("none")) {
            this.userPasswd = "";
        } else {
            this.userPasswd = EgCrypt.decrypt(this.userPasswd);
        }
        
        if(this.oraSid == null || this.oraSid.equalsIgnoreCase("NULL") || this.oraSid.equalsIgnoreCase("none")) {
            this.oraSid = "";
        }

        // Tokens are trimmed, deduplicated and the word none dropped; "TX, TM,TX,none" yields [TX,
        // TM].
        if (toBeExcluded != null && toBeExcluded.trim().length() > 0) {
            StringTokenizer st2 = new StringTokenizer(toBeExcluded, ",");
            while (st2.hasMoreTokens()) {
                String l = st2.nextToken().trim();
                if (!l.equalsIgnoreCase("none")) {
                    if (!excludedLocks.contains(l)) {
                        excludedLocks.add(l);
                    }

                }

            }

        }
        if (toBeIncluded != null && toBeIncluded.trim().length() > 0) {
            StringTokenizer st = new StringTokenizer(toBeIncluded, ",");
            while (st.hasMoreTokens()) {
                String l = st.nextToken().trim();
                // Both all and none are dropped, so includeLocks of all produces no TYPE IN filter
                // and every type not excluded is kept.
                if (!l.equalsIgnoreCase("all") && !l.equalsIgnoreCase("none")) {
                    if (!includedLocks.contains(l)) {
                        includedLocks.add(l);
                    }

                }

            }

        }
        // Cloud hosting is accepted as true, yes or y after trimming, in any case.
        if(cloud_hosted != null && (cloud_hosted.trim().equalsIgnoreCase("true")
         || cloud_hosted.trim().equalsIgnoreCase("yes") || cloud_hosted.trim().equalsIgnoreCase("y"))  ) {
             isOracleOnCloud = true;
        }
        // The SID is handed to the base class only for databases that are not cloud hosted.
        if(!isOracleOnCloud) {
            this.setSid(oraSid);
        }
        if (this.isPassive) {
            defValue = -5;
        }
        this.notInList = "";
        int count = excludedLocks.size();
        for (int i = 0; i < count; i++) {
            // Single quotes inside a token are doubled so the SQL literal stays closed; a token
            // O'X becomes 'O''X'.
            this.notInList = this.notInList + "'" + ((String) excludedLocks.get(i)).replace("'", "''") + "'";
            if (i != count - 1) {
                this.notInList = this.notInList + ",";
            }

        }
        this.inList = "";
        count = includedLocks.size();
        for (int i = 0; i < count; i++) {
            this.inList = this.inList + "'" + ((String) includedLocks.get(i)).replace("'", "''") + "'";
            if (i != count - 1) {
                this.inList = this.inList + ",";
            }

        }

        // Lock query, filtered by the included/excluded lock types
        String locksQueryForOracle10Lst = "select b.username,b.osuser,a.lock_mode,c.object_name,c.object_type,c.owner,b.machine," +
                "b.terminal,b.program,a.lock_time,a.number_of_lock,b.sid,b.serial# " +
                "from (select /*+ordered*/" +
                "sid,id1," +
                "decode(lmode," +
                "0,'NONE'," +
                "1,'NULL'," +
                "2,'ROW SHARE'," +
                "3,'ROW EXCLUSIVE'," +
                "4,'SHARE'," +
                "5,'SHARE ROW  EXCLUSIVE'," +
                "6,'EXCLUSIVE')" +
                "\tas \"LOCK_MODE\"," +
                "count(lmode) AS \"NUMBER_OF_LOCK\" ," +
                "sum(ctime) AS \"LOCK_TIME\" " +
                "from v$lock ";
        // The flag decides whether the next filter starts with WHERE or AND. With only inList =
        // 'TX' the inner filter reads WHERE TYPE IN ('TX') AND LMODE > 1, and with no lists it is
        // just WHERE LMODE > 1.
        boolean where = false;
        if (inList.length() > 0) {
            where = true;
            locksQueryForOracle10Lst += " WHERE TYPE IN (" + inList + ") ";
        }
        if (notInList.length() > 0) {
            if (!where) {
                locksQueryForOracle10Lst += " WHERE ";
                where = true;
            } else {
                locksQueryForOracle10Lst += " AND ";
            }
            locksQueryForOracle10Lst += " TYPE NOT IN (" + notInList + ") ";
        }
        if (where) {
            locksQueryForOracle10Lst += "" + "AND ";
        } else {
            locksQueryForOracle10Lst += "" + " WHERE ";
        }
        // LMODE > 1 drops the NONE and NULL modes. The inner grouping by lmode, ctime, sid and id1
        // makes NUMBER_OF_LOCK the count per group, and id1 is matched to the locked object's id
        // and the session to its sid. Rows come out ordered by mode, then longest lock time first.
        locksQueryForOracle10Lst += "LMODE > 1 " +
                "group by lmode,ctime,sid,id1) a," +
                "v$session b," +
                "(select x.session_id,y.object_id,y.object_name,y.object_type,y.owner " +
                "from v$locked_object x,dba_objects y " +
                "where x.object_id=y.object_id) c " +
                "where a.sid=b.sid and c.object_id=a.id1 " +
                "and b.sid=c.session_id " +
                "order by lock_mode asc,lock_time desc";

        this.queryStmt = locksQueryForOracle10Lst;
        com.eg.EgTesterInfo tsInfo = new com.eg.EgTesterInfo("agent");
        // The detail-record field separator comes from the agent's tester info and must match what
        // reads al_LockDDData.
        this.fieldSep = tsInfo.getDDSeparator1();
        this.needAgentlessDD = true;
    }

    /**
     * Connection route: SSL settings are prepared first because every later ConnectionManager call
     * picks its SSL or plain overload from isSSLEnabled. Any early return leaves no new measure
     * for the run.
     */
    public void computeMeasures(Hashtable measureTable) {
        if (isSSLEnabled) {
            printOut("SSL enabled");
            // All three truststore values must be non-empty. The URL uses the tcps protocol with
            // oraSid as SERVICE_NAME, not as a SID.
            if (trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0) {
                String protocol = "tcps";
                String hostName = this.targetHost;
                String port = this.portNo;
                String serviceName = oraSid;
                final String urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" + protocol + ")(HOST=" + hostName + ")(PORT=" + port + "))(CONNECT_DATA=(SERVICE_NAME=" + serviceName + ")))";
                this.sslParametersHT.put("isSSLEnabled", "True");
                this.sslParametersHT.put("urlWithSSL", urlWithSSL);
                this.sslParametersHT.put("trustStorePath", trustStorePath);
                this.sslParametersHT.put("trustStoreType", trustStoreType);
                this.sslParametersHT.put("trustStorePassword", trustStorePassword);
                this.sslParametersHT.put("egReportName", reportingName);
                this.sslParametersHT.put("eGTestName", entity);
            } else {
                printOut("Please provide valid key store details");
            }
        } else {

            printOut("SSL is not enabled");
        }

        double totalLocksTemp = 0;
        double totalLocksDuration = 0;
        double AVGLockTime = 0;
        Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;
        if (this.isInitCheckNeeded) {
            if (isSSLEnabled)
                this.isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, this.targetHost, this.portNo, oraSid, userName, userPasswd, debug, reportingName, this.sslParametersHT);
            else
                this.isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, this.targetHost, this.portNo, oraSid, userName, userPasswd, debug, reportingName);
            ArrayList versionDetail = new ArrayList();
            versionDetail = ConnectionManager.getOracleVersionDetail(reportingName + ":" + oraSid);
            // Expects at least three entries: index 0 the major version as an Integer, index 1 the
            // CDB flag and index 2 the multitenant flag as strings. The multitenant flag is read
            // only for version 12 or later.
            if (versionDetail != null && versionDetail.size() > 2) {
                int tmpVersion = (Integer) versionDetail.get(0);
                if (((String) versionDetail.get(1)).equalsIgnoreCase("true"))
                    this.isCDB = true;
                if (tmpVersion >= 12) {
                    this.isOracle12c = true;
                    if (((String) versionDetail.get(2)).equalsIgnoreCase("true"))
                        this.isMultitenantDb = true;
                    else
                        this.isMultitenantDb = false;
                }
                this.isInitCheckNeeded = false;
            } else {
                // Throttles the log. A counter of 0 logs, resets and steps to 1; the next five
                // failed calls only increment; the sixth sees 6 and logs again, so one message is
                // written per six failed calls.
                if (this.msgLogCounter > 5 || this.msgLogCounter == 0) {
                    logToErrorFile("INFO ", entity + " Couldn't able to find oracle version, versionList :" + versionDetail, " targetHost:" + this.targetHost + " reportingName :" + reportingName + " Port :" + this.portNo + " SID :" + oraSid);
                    this.msgLogCounter = 0;
                }
                this.msgLogCounter++;
            }
        }

        if (this.isDataguardEnabled) {
            Hashtable dataGuardAvailableList = new Hashtable();
            if (isSSLEnabled)
                dataGuardAvailableList = ConnectionManager.getDataGuardStatus(entity, this.targetHost, this.portNo, oraSid, userName, userPasswd, debug, reportingName, this.sslParametersHT);
            else                       
                dataGuardAvailableList = ConnectionManager.getDataGuardStatus(entity, this.targetHost, this.portNo, oraSid, userName, userPasswd, debug, reportingName);
            // With no Data Guard status the run is skipped entirely, before totalLocks is reset.
            if (dataGuardAvailableList == null || dataGuardAvailableList.size() == 0) {
                return;
            }
            ArrayList tmpArrList = (ArrayList) dataGuardAvailableList.get(reportingName + ":" + oraSid);
            if (tmpArrList != null && tmpArrList.size() > 0) {
                // Index 2 of the status list holds the database role and index 3 its open state; a
                // non-primary database in MOUNTED state is skipped.
                String dataGuardStatus = (String) tmpArrList.get(2);
                String dbStatus = (String) tmpArrList.get(3);
                // A standby database that is only mounted is not queried
                if (!dataGuardStatus.equalsIgnoreCase("PRIMARY") && dbStatus.equalsIgnoreCase("MOUNTED")) {
                    return;
                }
            } else {
                return;
            }
        }
        this.totalLocks = -1;
        // Equivalent to not both multitenant and CDB, so only a multitenant container database
        // skips the query.
        if (!this.isMultitenantDb || this.isMultitenantDb && !this.isCDB) {
            try {
                // A multitenant database that is not a CDB is reached through a service
                // connection; every other case uses a plain connection.
                if (this.isMultitenantDb) {
                    if (isSSLEnabled)
                        con = ConnectionManager.getOraServiceConn(entity, this.targetHost, this.portNo, oraSid, userName, userPasswd, debug, this.sslParametersHT);
                    else
                        con = ConnectionManager.getOraServiceConn(entity, this.targetHost, this.portNo, oraSid, userName, userPasswd, debug);
                } else if (isSSLEnabled)
                    con = ConnectionManager.getConnection(entity, this.targetHost, this.portNo, oraSid, userName, userPasswd, debug, this.sslParametersHT);
                else
                    con = ConnectionManager.getConnection(entity, this.targetHost, this.portNo, oraSid, userName, userPasswd, debug);
                if (con == null) {
                    logToErrorFile("Error  :", entity, "Connection is null targetHost:" + this.targetHost + " reportingName :" + reportingName + " Port :" + this.portNo + " SID :" + oraSid);
                    return;
                }
                try {
                    stmt = con.createStatement();
                } catch (Exception e) {
                    logToErrorFile("Error :", "OraLockTest Failed to Create Statement targetHost:" + this.targetHost + " reportingName :" + reportingName + " Port :" + this.portNo + " SID :" + oraSid, e.toString());
                    e.printStackTrace();
                    return;
                }
                System.out.println("OraLockTest Query ; "+this.queryStmt);
                rs = stmt.executeQuery(this.queryStmt);
                String username = "";
                String osuser = "";
                String lock_mode = "";
                String object_name = "";
                String object_type = "";
                String owner = "";
                String machine = "";
                String terminal = "";
                String program = "";
                String lock_time = "";
                String sr = "";
                String ssid = "";
                // Column indices follow the select list: 10 lock_time, 11 number_of_lock, 12 sid,
                // 13 serial#. sr therefore carries the session sid and ssid the serial#.
                while (rs.next()) {
                    // Counts and lock times are summed across all rows to feed the two measures.
                    totalLocksTemp += rs.getDouble(11);
                    totalLocksDuration += rs.getDouble(10);
                    username = rs.getString(1);
                    osuser = rs.getString(2);
                    lock_mode = rs.getString(3);
                    object_name = rs.getString(4);
                    object_type = rs.getString(5);
                    owner = rs.getString(6);
                    machine = rs.getString(7);
                    terminal = rs.getString(8);
                    sr = rs.getString(12);
                    ssid = rs.getString(13);
                    // Blank, null or literal "null" values become "-". lock_mode, object_name,
                    // object_type, owner, machine and lock_time are passed through as returned.
                    if (username == null || username.trim().length() == 0 || username.trim().equalsIgnoreCase("null")) {
                        username = "-";
                    }
                    if (terminal == null || terminal.trim().length() == 0 || terminal.trim().equalsIgnoreCase("null")) {
                        terminal = "-";
                    }

                    program = rs.getString(9);

                    if (program == null || program.trim().length() == 0 || program.trim().equalsIgnoreCase("null")) {
                        program = "-";
                    }
                    if (osuser == null || osuser.trim().length() == 0 || osuser.trim().equalsIgnoreCase("null")) {
                        osuser = "-";
                    }
                    lock_time = rs.getString(10);

                    if (sr == null || sr.trim().length() == 0 || sr.trim().equalsIgnoreCase("null")) {
                        sr = "-";
                    }
                    if (ssid == null || ssid.trim().length() == 0 || ssid.trim().equalsIgnoreCase("null")) {
                        ssid = "-";
                    }

                    // Record field order: sid, serial#, username, osuser, lock mode, object name,
                    // object type, owner, machine, terminal, program, lock time.
                    String tempLockDD = sr + this.fieldSep + ssid + this.fieldSep + username + this.fieldSep + osuser + this.fieldSep + lock_mode + this.fieldSep + object_name + this.fieldSep + object_type + this.fieldSep + owner + this.fieldSep + machine + this.fieldSep + terminal +
                            this.fieldSep + program + this.fieldSep + lock_time;
                    this.al_LockDDData.add(tempLockDD);

                }
                rs.close();
                stmt.close();
                con.close();
                // Two rows with counts 1 and 3 and times 10 and 50 give 60 / 4 = 15. No rows gives
                // 0 instead of dividing by zero.
                if (totalLocksTemp == 0) {
                    AVGLockTime = 0;
                } else {
                    AVGLockTime = totalLocksDuration / totalLocksTemp;
                }
                // Order must match the measure order: total lock count first, then average lock
                // time.
                ArrayList data = new ArrayList();
                this.totalLocks = totalLocksTemp;
                data.add(new Double(totalLocksTemp));
                data.add(new Double(AVGLockTime));

                this.addNewMeasure(data);
            }
            catch (Exception e) {
                e.printStackTrace();
                if (rs != null) {
                    try {
                        rs.close();
                    } catch (Exception ex) {
                    }
                }
                if (stmt != null) {
                    try {
                        stmt.close();
                    } catch (Exception ex) {
                    }
                }
                try {
                    con.close();
                } catch (Exception ex) {
                }
                logToErrorFile("Error  :", entity + " ComputeMeasures() exception while uploading targetHost:" + this.targetHost + " reportingName :" + reportingName + " Port :" + this.portNo + " SID :" + oraSid,
                        e.toString());
                this.errorMsg = new String("Exception while executing OraLockTest for target: " + this.targetHost);
            } finally {
                if (rs != null) {
                    try {
                        rs.close();
                    } catch (Exception ex) {
                    }
                }
                if (stmt != null) {
                    try {
                        stmt.close();
                    } catch (Exception ex) {
                    }
                }
                try {
                    con.close();
                } catch (Exception ex) {
                }
            }
        } else {
            // Same throttle as the version log with a lower limit: one INFO message per four calls
            // against a container database.
            if (this.msgLogCounter > 3 || this.msgLogCounter == 0) {
                logToErrorFile("INFO", "OraLockTest doesnot run for CDB : ", "targetHost:" + this.targetHost + " reportingName :" + reportingName + " Port :" + this.portNo + " SID :" + oraSid);
                this.msgLogCounter = 0;
            }
            this.msgLogCounter++;
        }
    }

    /**
     * Drops all accumulated lock detail records by replacing the list.
     */
    public void freeTest() {
        this.al_LockDDData = new ArrayList();
    }
}
