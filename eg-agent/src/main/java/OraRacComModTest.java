/*
 * Collects, on each cycle, a per-instance count from an Oracle cluster: the count covers active
 * sessions waiting on 'log file sync' whose statistic 4 value is above zero. The constructor
 * normalises and decrypts the connection parameters. computeMeasures then connects through
 * ConnectionManager, with an SSL parameter table when a trust store is given, and seeds a zero
 * count for every instance. It counts the matching sessions, keeps one detail row per session in
 * ddHash, and reports one value per instance plus a "Summary" total. prevInfoList carries the
 * instance labels from one call to the next, so that a failed cycle can report -1 for each of
 * them.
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
import java.util.Iterator;

public class OraRacComModTest extends GenericTest {

    private String 		oraSid      		= "";
    private String     	userName        	= "";
    private String     	userPasswd      	= "";
    private boolean		service 			= true;
    private String		serviceName			= "";
    /**
     * Static, so all instances share it; it stays empty until the first constructor loads it under
     * the sync0 lock.
     */
    private static String fieldSep 			= new String("");
    private static String sync0 			= new String("x");
    /**
     * Maps an instance label such as "DB01" to its list of detail rows; rows keep adding up over
     * calls until freeTest replaces the table.
     */
    public  Hashtable 	ddHash 				= new Hashtable();
    ArrayList	 		measureList			= null;
    ArrayList	 		ddList		 		= null;
    /**
     * Maps an instance label to its session count, stored as a string; it is rebuilt at the start
     * of each computeMeasures call.
     */
    Hashtable	 		measureHash			= null;
    /**
     * Written for every measure of a previously reported instance when no fresh data can be read.
     */
    private static final double DEFAULT_MINUS_ONE 	= -1;

    /**
     * Labels reported by the last successful loop, replayed with -1 values when the connection is
     * null or a query fails.
     */
    private ArrayList prevInfoList 				= new ArrayList();

    private String isSSL 					 	= "";
    private String trustStorePath 			 	= "";
    private String trustStoreType 			 	= "";
    private String trustStorePassword 			= "";
    private boolean isSSLEnabled	 			= false;
    final String EG_TIME_FORMAT 				= "dd/MM/yyyy HH:mm:ss.SSS";
    final SimpleDateFormat MY_SDF 				= new SimpleDateFormat(EG_TIME_FORMAT);
    /**
     * Filled only when SSL is on and all three trust store values are non-blank; it is handed to
     * the SSL overload of getOraClstrConn.
     */
    private Hashtable sslParametersHT           = new Hashtable();

    public OraRacComModTest(String args[]) {
        super (args);
        setMeasureCount(measureCount);
        oraSid  = getValueForParam("orasid");
        // "username" takes precedence, and "user" is read only when it is absent.
        userName = getValueForParam("username");
        if(userName == null) {
            userName = getValueForParam("user");
        }
        userPasswd = getValueForParam("password");
        serviceName    = getValueForParam("servicename");


        isSSL              = getValueForParam("ssl");
        // Any of true, yes, T or Y, in any case, turns SSL on; every other value, null included,
        // leaves it off.
        if(isSSL!=null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") ||isSSL.equalsIgnoreCase("Y"))){
            this.isSSLEnabled = true;
        }else{
            this.isSSLEnabled = false;
        }

        trustStorePath 		   = getValueForParam("truststore_path");
        // A missing value or the words NULL or none, in any case, mean no trust store path.
        if(trustStorePath == null || (trustStorePath).equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none")) {
            trustStorePath = ("");
        }

        trustStoreType 		   = getValueForParam("truststore_type");
        if(trustStoreType == null || (trustStoreType).equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none")) {
            trustStoreType = ("");
        }

        trustStorePassword     = getValueForParam("truststore_password");
        if(trustStorePassword == null|| (trustStorePassword).equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none")) {
            trustStorePassword = ("");
        }else{
            // Only a real value is passed to EgCrypt.decrypt; the null, NULL and none cases keep
            // the password empty.
            trustStorePassword = EgCrypt.decrypt(trustStorePassword);
        }

        if(oraSid == null) {
            // "sid" is a fallback alias when "orasid" is not supplied.
            oraSid = getValueForParam("sid");
        }

        if((userName == null) || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none") || userName.length() == 0) {
            userName = "";
        }

		if((oraSid == null) || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none") || oraSid.length() == 0) {
            oraSid = "";
        }

        if((userPasswd == null) || userPasswd.equalsIgnoreCase("NULL") || userPasswd.equalsIgnoreCase("none") || userPasswd.length() == 0) {
            userPasswd = "";
        }else {
            // The password is decrypted only when one was given, so a blank one never reaches
            // EgCrypt.
            userPasswd = EgCrypt.decrypt(userPasswd);
        }

        if((serviceName == null) || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") || serviceName.length() == 0) {
            // A blank service name switches the connection to SID mode; otherwise service stays
            // true.
            service = false ;
        }

        // The check is repeated inside the lock so that concurrent constructors load the separator
        // only once.
        if(fieldSep.length() == 0) {
            synchronized(sync0) {
                if(fieldSep.length() == 0) {
                    fieldSep = ( new EgTesterInfo("agent") ).getDDSeparator1();
                }
            }
        }

        needAgentlessDD = true;
    }

    /**
     * Prefixes each message with a millisecond timestamp, the reporting name and the entity, and
     * writes it to standard output.
     */
    public void printOut(String text) {
        System.out.println(" >> [ " +  MY_SDF.format(new Date()) + " ]  : [ " + reportingName + " ] : [ " + entity + " ] : [ DEBUG ] : >> " + text);
    }

    public void computeMeasures(Hashtable measureTable) {
        if (isSSLEnabled) {
            printOut("SSL enabled");
            // All three trust store values must be non-blank; otherwise only a message is printed
            // and no parameters are stored.
            if (trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0) {
                String protocol = "tcps";
                String host = this.targetHost;
                String port = this.portNo;
                String serviceName = "";
                String sid = "";
                String urlWithSSL = "";

                // For example, service ORCL on host h and port 2484 gives
                // "...(PROTOCOL=tcps)(HOST=h)(PORT=2484))(CONNECT_DATA=(SERVICE_NAME=ORCL)))",
                // while SID mode puts SID= and oraSid in the same place.
                if(this.service){
                    sid = this.serviceName;
                    urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" + protocol + ")(HOST=" + host + ")(PORT=" + port + "))(CONNECT_DATA=(SERVICE_NAME=" + sid + ")))";
                }else{
                    serviceName = this.oraSid;
                    urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" + protocol + ")(HOST=" + host + ")(PORT=" + port + "))(CONNECT_DATA=(SID=" + serviceName + ")))";
                }
                sslParametersHT.put("isSSLEnabled", "True");
                sslParametersHT.put("urlWithSSL", urlWithSSL);
                sslParametersHT.put("trustStorePath", trustStorePath);
                sslParametersHT.put("trustStoreType", trustStoreType);
                sslParametersHT.put("trustStorePassword", trustStorePassword);
                sslParametersHT.put("egReportName", this.reportingName);
                sslParametersHT.put("eGTestName", this.entity);
            } else {
                printOut("Please provide valid key store details");
            }
        } else {
            printOut("SSL is not enabled");
        }
        StringBuffer queryBuf = new StringBuffer();

        // The query labels each row 'DB0' joined to the instance id, so inst_id 1 becomes "DB01".
        // It joins session statistics to sessions on both inst_id and sid.
        queryBuf.append("select 'DB0'||se.inst_id db,");
        queryBuf.append("se.machine,se.sid,se.process sap_pid,substr(se.program,1,22) program,se.module, se.action step,");
        queryBuf.append("se.sql_id,st.value from gv$sesstat  st,gv$session  se where st.inst_id = se.inst_id and st.sid = se.sid");
        queryBuf.append(" and st.statistic# = 4 and se.status = 'ACTIVE' and se.event = 'log file sync' and st.value > 0");
        queryBuf.append("order by se.inst_id, se.sid");

        // Lists every instance, so that instances with no matching sessions are still reported,
        // with a count of 0.
        String instanceCountQuery = "select 'DB0'||inst_id from gv$instance";
        String query = queryBuf.toString();

        Connection        conn = null;
        Statement         stmt = null;
        Statement         stmt1 = null;
        ResultSet         rs   = null;
        ResultSet         rs1   = null;

        if(debug) {
            printOut("OraRacComModTest.............." + query);
        }

        try {
            measureHash  = new Hashtable();
            if (isSSLEnabled) {
                conn = ConnectionManager.getOraClstrConn(entity, this.targetHost, this.portNo, this.oraSid, service, this.serviceName, userName, userPasswd, debug, sslParametersHT);
            } else {
                conn = ConnectionManager.getOraClstrConn(entity, this.targetHost, this.portNo, this.oraSid, service, this.serviceName, userName, userPasswd, debug);
            }

            // With no connection, each label from the last good cycle gets measureCount values of
            // -1 and the method returns. On a first failed cycle nothing is reported at all, not
            // even Summary.
            if (conn == null)
            {
                printOut("Connection is null ");
                logToErrorFile("[OraRacCursorTest] compute Measure()", "database conn is null ", "TargetHost" + this.targetHost);
                for (int j = 0; j < prevInfoList.size(); j++)
                {
                    ArrayList measureList = new ArrayList() ;
                    String infoString = (String) prevInfoList.get(j);
                    for (int k = 0; k < measureCount; k++)
                    {
                        measureList.add(new Double(DEFAULT_MINUS_ONE));
                    }
                    printOut("Adding MeasureList :" + measureList);
                    addNewMeasure(infoString, measureList);
                }
                return;
            }

            stmt = conn.createStatement();
            rs1 = stmt.executeQuery(instanceCountQuery);
            // Seeds each instance with "0"; for instances 1 and 2 this gives {DB01:"0", DB02:"0"}.
            while(rs1.next()) {
                String dbName = rs1.getString(1).trim();
                measureHash.put(dbName , "0" );
            }
            closeRS(rs1);
            closeST(stmt);

            stmt1 = conn.createStatement();
            rs = stmt1.executeQuery(query);
            // The previous key list is cleared only once both queries have run, so the failure
            // paths above and in the catch block can still replay it.
            prevInfoList = new ArrayList();
            while (rs.next() ) {
                // A fresh list is used only when the instance has no list in ddHash yet; otherwise
                // the existing list is fetched and appended to.
                ddList = new ArrayList();
                String dbName      = rs.getString(1).trim();
                String machine     = rs.getString(2);
                String sap_sid     = rs.getString(3);
                String sap_pid    = rs.getString(4);
                String program    = rs.getString(5);
                String module     = rs.getString(6);
                String step     = rs.getString(7);
                String sql_id   = rs.getString(8);
                String value    = rs.getString(9);

                String sapSid 	   = "";
                String machineName = "";
                String processID 	= "";
                String moduleName  = "";
                String stepName	   = "";
                String sqlId 	= "";
                String programName	   = "";
                String reqCount	   = "";

                // Each column that is null, or the literal text null in any case, becomes "-"; the
                // others are trimmed, so every row has eight fields.
                if(sap_sid == null || sap_sid.equalsIgnoreCase("null")) {
                    sapSid = "-";
                } else {
                    sapSid  = sap_sid.trim();
                }

                if(machine == null || machine.equalsIgnoreCase("null")) {
                    machineName = "-";
                } else {
                    machineName = machine.trim();
                }

                if(sap_pid == null || sap_pid.equalsIgnoreCase("null")) {
                    processID = "-";
                } else {
                    processID = sap_pid.trim();
                }

                if(module == null || module.equalsIgnoreCase("null")) {
                    moduleName  = "-";
                } else {
                    moduleName  = module.trim();
                }

                if(step == null || step.equalsIgnoreCase("null")) {
                    stepName  	 = "-";
                } else {
                    stepName  = step.trim();
                }

                if(sql_id == null || sql_id.equalsIgnoreCase("null")) {
                    sqlId 	 = "-";
                } else {
                    sqlId  	 = sql_id.trim();
                }

                if(program == null || program.equalsIgnoreCase("null")) {
                    programName 	 = "-";
                } else {
                    programName  	 = program.trim();
                }

                if(value == null || value.equalsIgnoreCase("null")) {
                    reqCount 	 = "-";
                } else {
                    reqCount  	 = value.trim();
                }

                // The fields are joined in this order, which differs from the query's column
                // order: session id, process, program, machine, module, step, sql id, statistic
                // value.
                String row = (sapSid + fieldSep + processID + fieldSep + programName + fieldSep + machineName + fieldSep + moduleName + fieldSep+ stepName +
                        fieldSep + sqlId + fieldSep + reqCount);

                // The count is kept as a string and parsed to increment it. Two sessions on DB01
                // take it from "0" to "1" and then to "2".
                if (measureHash.containsKey(dbName )) {
                    String count = (String) measureHash.get(dbName );
                    int incr = Integer.parseInt(count.trim()) + 1;
                    measureHash.put(dbName  , Integer.toString(incr) );
                    if (ddHash.containsKey(dbName )) {
                        ddList = (ArrayList)ddHash.get(dbName );
                        ddList.add(row);
                        ddHash.put(dbName , ddList);
                    } else {
                        ddList.add(row);
                        ddHash.put(dbName , ddList);
                    }
                } else {
                    // A label missing from gv$instance's seed list starts at "1", so it is still
                    // counted.
                    measureHash.put(dbName , "1" );
                    ddList.add(row);
                    ddHash.put(dbName , ddList);
                }
            }//end while
            closeRS(rs);
            closeST(stmt1);
            closeConn(conn) ;

            double sumNumberOfSession = 0;
            double sumNumberOfUserSession = 0;

            // Each instance yields a one-value list with its count, adds that count to the total,
            // and is recorded for replay on a later failure.
            if (measureHash != null && measureHash.size() > 0) {
                Iterator iter = measureHash.keySet().iterator();
                double	numberOfSession 		= 0;
                while (iter.hasNext()) {
                    ArrayList infoList = new ArrayList() ;
                    String info = (String) iter.next();
                    numberOfSession = getDoubleValue((String) measureHash.get(info));
                    infoList.add(new Double(numberOfSession));
                    sumNumberOfSession += numberOfSession;
                    if (debug) {
                        printOut("info=====" + info);
                        printOut("count=====" + numberOfSession);
                        printOut("infoList=====" + infoList);
                    }
                    printOut("info :" + info + " infoList:" + infoList);
                    addNewMeasure(info, infoList);
                    prevInfoList.add(info);
                }//end while
            }

            printOut("sumNumberOfSession :" + sumNumberOfSession );
            // Summary is the sum over all instances, for example DB01=2 and DB02=0 give 2.0. It is
            // not added to prevInfoList, so it is never replayed with -1.
            ArrayList summaryMeasureList = new ArrayList() ;
            summaryMeasureList.add(new Double(sumNumberOfSession));
            printOut("info :Summary measureList::" + summaryMeasureList);
            addNewMeasure("Summary", summaryMeasureList);

        } catch (Exception e) {
            e.printStackTrace();
            printOut("Exception Occured in OraRacComModTest.computeMeasures():" + e.toString());
            logToErrorFile("Error :", entity + " computeMeasure() Exception while uploading reportingName :" + reportingName + " Port :" + this.portNo + " SID :" + this.oraSid + " serviceName:" + this.serviceName, e.toString());
            // This is the same -1 replay as the null-connection path. If the failure came while
            // the rows were read, only the keys added so far in this cycle are replayed.
            for (int j = 0; j < prevInfoList.size(); j++)
            {
                ArrayList measureList = new ArrayList() ;
                String infoString = (String) prevInfoList.get(j);
                for (int k = 0; k < measureCount; k++)
                {
                    measureList.add(new Double(DEFAULT_MINUS_ONE));
                }
                printOut("Adding MeasureList :" + measureList);
                addNewMeasure(infoString, measureList);
            }
        } finally {
            // Closing the resources again here covers any exit taken before the in-line closes
            // ran.
            try {
                closeRS(rs1);
                closeST(stmt);
                closeRS(rs);
                closeST(stmt1);
                closeConn(conn);
            } catch (Exception e) {
                printOut("Could not connect to the database(2): " + e.getMessage());
            }
        }
    }//End computeMeasures

    /**
     * Drops every detail row gathered since the last reset; the counts and prevInfoList are left
     * as they are.
     */
    public void freeTest() {
        ddHash = new Hashtable();
        return;
    }

    /**
     * Close failures are swallowed, so the cleanup of the later resources still runs.
     */
    void closeRS(ResultSet rs) {
        try {
            if (rs != null) {
                rs.close();
                rs = null;
            }
        } catch (Exception e) {
            rs = null;
        }
    }

    void closeST(Statement stmt) {
        try {
            if (stmt != null) {
                stmt.close();
                stmt = null;
            }
        } catch (Exception e) {
            stmt = null;
        }
    }

	void closeConn(Connection conn) {
        try {
            if (conn != null) {
                conn.close();
                conn = null;
            }
        } catch (Exception e) {
            conn = null;
        }
    }

    /**
     * A null or blank value gives 0. An unparseable value prints its stack trace and also gives 0.
     */
    private double getDoubleValue(String value) {
        double val = 0;
        try {
            if(value != null && value.trim().length() > 0) {
                val = Double.parseDouble(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }

	/**
	 * Builds the test from the command-line parameters and runs a single collection cycle.
	 */
	public static void main (String args[]) {
		OraRacComModTest test = new OraRacComModTest(args);
		test.computeMeasures(new Hashtable());
	}
}
