/*
 * Collects session-level wait statistics from an Oracle server and reports, for each wait event,
 * the new waits, new timeouts, average wait time and peak wait seen since the previous run. The
 * constructor reads the connection, SSL truststore and exclusion parameters. Each computeMeasures
 * call looks up the server version until it is found, checks the Data Guard role when Data Guard
 * is present, then queries V$SESSION_EVENT joined to V$SESSION and groups the rows by event and
 * SID. Measures are differences against the snapshot kept in previous from the last successful
 * run, so the first run only records a baseline. Per-session deltas go to DDhash and per-event
 * totals go to addNewMeasure.
 */
import com.eg.EgCrypt;
import com.eg.EgThresholdInfo;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/*
 *############################################################################
 It returns the summary measures for session level wait events of an Oracle server

 The combinations of Event(s) can be excluded by specifying the names of Event(s) in a concatenated string, separated by "|".

 Format:  exclude:<Event Name> | <Event Name> | ....(optional)
 e.g. exclude: DFS lock handle | PX Deq: Table Q Sample

##################################################################################
 */

public class OraSessionWaitTest extends GenericTest {
  /**
   * Used in every connection call and in the reportingName:oraSid key for ConnectionManager
   * lookups. The constructor tries "info" first, then "sid", then "oracle_sid".
   */
  private String oraSid="";
  private String userName;
  /**
   * Holds the decrypted password after the constructor runs. It is empty when the parameter is
   * absent, "NULL" or "none".
   */
  private String userPasswd=null;
  /**
   * Query used for collection. computeMeasures replaces it once with a variant that drops the Idle
   * wait class when version is 10 or above.
   */
  private String queryStmt;
  /**
   * Snapshot from the last successful run. It maps an event name to a table of Integer SID to a
   * six-item row: sid, username, total waits, total timeouts, time waited and max wait. The times
   * are still unscaled.
   */
  Hashtable previous=new Hashtable();
  /**
   * Maps an event name to Integer SID to a row of sid, username, waits, timeouts, seconds waited
   * and max wait in seconds. It holds only sessions whose waits or timeouts rose, is rebuilt on
   * each run that reads the query, and is emptied by freeTest.
   */
  public Hashtable DDhash;
  /**
   * Trimmed tokens of the "exclude" parameter. It stays null, which turns exclusion off, when the
   * parameter is absent or "none".
   */
  ArrayList excludeInfo;
  /**
   * Starts at -1 and becomes -5 when the test is passive.
   */
  private double defValue=-1;
  /**
   * Set by the first computeMeasures call that reaches query selection, so queryStmt is chosen
   * only once.
   */
  boolean versionFound = false;

  private boolean isOracle12c = false;

  private boolean isCDB = false;

  /**
   * Throttle counter shared by the version-lookup message and the CDB message. It is reset to 0
   * whenever either one logs.
   */
  private int msgLogCounter = 0;

  private boolean isMultitenantDb = false;

  private boolean isDataguardEnabled = false;

  /**
   * Major version taken from ConnectionManager. It starts at 11, so if the first lookup fails the
   * Idle-filtered query is still chosen.
   */
  private int version = 11;

  /**
   * Stays true until ConnectionManager returns a usable version list. Until then the Data Guard
   * availability check and the version lookup repeat on every call.
   */
  private boolean isInitCheckNeeded = true;

  public boolean isOracleOnCloud = false;

  /*SSL Parameters*/
  private String isSSL="";

  private String trustStorePath="";

  private String trustStoreType="";

  private String trustStorePassword="";

  /**
   * True when the "ssl" parameter is true, yes, T or Y, ignoring case.
   */
  private boolean isSSLEnabled = false;

  final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";

  /**
   * Formats the timestamp printed by printOut.
   */
  final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);


  /**
   * Passed to the SSL overloads of ConnectionManager. It is filled only when the truststore path,
   * type and password are all non-blank. Otherwise it keeps its earlier contents, yet the SSL
   * overloads are still called.
   */
  private Hashtable sslParametersHT = new Hashtable();

  /*
  SSL Configuration parameters details
  a) isSSLEnabled
  b) trustStorePath
  c) trustStoreType
  d)trustStorePassword
   */

  public static void main(String args[])  {
    // Runs the test from the command line with the given arguments, using the superclass's
    // executeTest.
    OraSessionWaitTest obj=new OraSessionWaitTest(args);
    obj.executeTest();
  }
  public void freeTest(){
    // Drops the per-session results of the last run.
    DDhash = new Hashtable();
  }

  /**
   * Reads every parameter up front and decrypts both passwords, so the stored fields hold plain
   * text for the ConnectionManager calls.
   */
  public OraSessionWaitTest(String args[])    {
    super(args);
    setMeasureCount(4);
    isNewDynamicInfoTest = true;

    userName=getValueForParam("user");
	userPasswd=getValueForParam("password");
	oraSid = getValueForParam("info");
	
    // Falls through to the next key only when the previous one gave null.
    if(oraSid == null)
        oraSid = getValueForParam("sid");
    if(oraSid == null)
        oraSid = getValueForParam("oracle_sid");
		
    String cloudFlag = getValueForParam("cloud_hosted");
    if(cloudFlag != null){
        if (cloudFlag.trim().equalsIgnoreCase("true") || cloudFlag.trim().equalsIgnoreCase("yes") || cloudFlag.trim().equalsIgnoreCase("y")) {
            this.isOracleOnCloud = true;
        }
    }

    // For cloud-hosted servers (cloud_hosted is true, yes or y) the SID is not passed to setSid.
    if(!isOracleOnCloud){
        setSid(oraSid);
    }
    String excludeStr=getValueForParam("exclude");

     isSSL=getValueForParam("ssl");
	if (isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y")) ) {
        isSSLEnabled = true;
    } else {
        isSSLEnabled = false;
    }

    trustStorePath = getValueForParam("truststore_path");
    if(trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none")) {
        trustStorePath = "";
    }

    trustStoreType = getValueForParam("truststore_type");
    if(trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none")) {
        trustStoreType  = "";
    }

    trustStorePassword = getValueForParam("truststore_password");

    if(trustStorePassword == null || trustStorePassword.equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none")) {
        trustStorePassword = "";
    } else {
        trustStorePassword = EgCrypt.decrypt(trustStorePassword);
    }


    if(userPasswd == null || userPasswd.equalsIgnoreCase("NULL") || userPasswd.equalsIgnoreCase("none"))
        userPasswd = "";
    else
        userPasswd = EgCrypt.decrypt(userPasswd);

    // For example "A | B" becomes ["A", "B"]. Matching in computeMeasures uses equals, so it is
    // exact and case-sensitive against the event column.
    if(excludeStr!=null && !excludeStr.equalsIgnoreCase("none")){
      StringTokenizer stInexclude = new StringTokenizer(excludeStr,"|");
        excludeInfo =new ArrayList();
        while(stInexclude.countTokens()>0) {
          excludeInfo.add(stInexclude.nextToken().trim());
        }
    }
	
	// When the threshold configuration lists this test's measurements, their count replaces the
	// initial 4.
	EgThresholdInfo td1 = new EgThresholdInfo("agent");
    String[] arrMeasureName = td1.getMeasurementsForTest("OraSessionWaitTest");
    if(arrMeasureName!=null){
      setMeasureCount(arrMeasureName.length);
    }

    // Default query. V$SESSION_EVENT counters are cumulative per session, which is why
    // computeMeasures diffs them against the previous run.
    queryStmt="SELECT A.SID, B.USERNAME, A.EVENT, A.TOTAL_WAITS,A.TOTAL_TIMEOUTS, A.TIME_WAITED,A.MAX_WAIT "+
      "FROM V$SESSION_EVENT A, V$SESSION B "+
      "WHERE A.SID=B.SID AND B.USERNAME IS NOT NULL "+
      "ORDER BY EVENT,SID";


    if (isPassive)    {
      defValue=-5;
    }
	needAgentlessDD = true;
  }


  /**
   * Opens its own connection and reads the V$VERSION banners that contain ORACLE. It returns the
   * leading number of the last dotted token found: a token "11.2.0.4.0" gives 11.0. A piece that
   * fails to parse sets 8 and the next piece is tried. Returns 0.0 when no connection is made, and
   * whatever was parsed so far if an exception occurs.
   */
  public double findVersion(){
    Connection conn = null;
    Statement stmt=null;
    String oracleversionQuery="select * from V$version where instr(upper(banner),'ORACLE')>0";

    double version=0.0;
    try{

      if(isSSLEnabled) {
          conn = ConnectionManager.getConnection(entity, targetHost,portNo, oraSid,userName,userPasswd,debug,sslParametersHT);
      }else{
          conn=ConnectionManager.getConnection(entity,targetHost,portNo, oraSid,userName,userPasswd,debug);
      }

      if(conn == null)
        return 0.0;
      stmt=conn.createStatement();
      ResultSet rs1 = stmt.executeQuery(oracleversionQuery);
      while ( rs1.next() ){
        String versionToken=rs1.getString(1);
        StringTokenizer st =  new StringTokenizer(versionToken," ");
        while(st.hasMoreTokens()){
          String tok=st.nextToken();
          StringTokenizer st1 =  new StringTokenizer(tok,".");
          // Only tokens with at least one dot are treated as version strings.
          if(st1.countTokens()>1){
            while(st1.hasMoreTokens()){
                try{
                  version=Double.parseDouble(st1.nextToken());
                  break;
                }catch(Exception e){
                  version=8;
                }
            }
          }
        }
      }
      rs1.close();
      stmt.close();
      conn.close();

    }catch(Exception e){
      e.printStackTrace();
      errorMsg = new String( "Exception while executing  OraSessionWaitTest for target: " + targetHost);

      // conn may still be null here; any failure while closing is swallowed.
      try{conn.close();}catch(Exception e1){}
    }
    return version;
  }// end of findVersion()

  public void printOut(String str){
    String output = "";
    // Prefixes each debug line with a millisecond timestamp, the reporting name and the entity.
    output =" >> [ " +MY_SDF.format(new Date())+" ] "+" : "+"[ "+reportingName+" ] : [ "+entity+" ]"+" :" +" [ DEBUG ] : "+">> "+str;
    System.out.println(output);
  }

  public void computeMeasures(Hashtable measureTable){

    /**
     * getting connection for SSL
     * creating sslParametersHT if required
     */
    if(isSSLEnabled){
        printOut("SSL enabled");
        // The SSL URL uses the tcps protocol and passes oraSid as SERVICE_NAME.
        if(trustStorePath.trim().length() >0 && trustStoreType.trim().length() >0 && trustStorePassword.trim().length()>0) {

            String protocol = "tcps",hostNameForUrl= targetHost , portNo = this.portNo, sidURL = this.oraSid;
            String urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+hostNameForUrl+")(PORT="+portNo+"))(CONNECT_DATA=(SERVICE_NAME="+sidURL+")))";
            sslParametersHT.put("isSSLEnabled", "True");
            sslParametersHT.put("urlWithSSL", urlWithSSL );
            sslParametersHT.put("trustStorePath", trustStorePath );
            sslParametersHT.put("trustStoreType", trustStoreType );
            sslParametersHT.put("trustStorePassword" ,trustStorePassword);
            sslParametersHT.put("egReportName",reportingName);
            sslParametersHT.put("eGTestName",entity);
        }else{
            printOut("Please provide valid key store details");
        }
    } else {
        printOut("SSL is not enabled");
    }
    
    /**
     * Identify Oracle Version
     */
    if(isInitCheckNeeded) {
        if(isSSLEnabled){
            isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, this.targetHost, this.portNo, this.oraSid, userName, userPasswd, debug, reportingName, sslParametersHT);
        }else{
            isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, this.targetHost, this.portNo, this.oraSid, userName, userPasswd, debug, reportingName);
        }
        // The list, keyed reportingName:oraSid, must hold at least three items: an Integer major
        // version, "true" for a CDB, and "true" for multitenant. The third is read only for
        // version 12 and above.
        ArrayList verionfoList = new ArrayList();
        verionfoList = ConnectionManager.getOracleVersionDetail(reportingName+":"+this.oraSid);
        if(verionfoList != null && verionfoList.size()>2) {
            int _version = (Integer)verionfoList.get(0);String cdbdb="";
            cdbdb = (String)verionfoList.get(1);
            if(cdbdb.equalsIgnoreCase("true")) {
                isCDB = true;
            }

            if(_version >= 12){
                isOracle12c = true;
                String multiTenantDb = (String)verionfoList.get(2);
                if(multiTenantDb.equalsIgnoreCase("true")) {
                    isMultitenantDb = true;
                }
            }
            version = _version;
            isInitCheckNeeded= false;
        }else{
            // Logs on the first failed call and then on every sixth. Counter 0 logs and becomes 1,
            // later calls raise it to 6, and the next call logs again, so calls 1, 7 and 13 log.
            if(msgLogCounter >5 || msgLogCounter==0){
                String errMsg = entity + " Couldn't able to find oracle version, versionList :"+verionfoList;
                logToErrorFile("INFO ",errMsg," targetHost:"+this.targetHost+ " reportingName :"+reportingName+" Port :"+this.portNo+" SID :"+this.oraSid);
                msgLogCounter=0;
            }
            msgLogCounter++;
        }
    }

    // The run ends with no measures, leaving previous as it was, when the status cannot be read or
    // the database is a non-primary in MOUNTED mode.
    if ( isDataguardEnabled ) {
        ArrayList dgConList = new ArrayList();
        Hashtable dgDetailsResultTable = new Hashtable();
        if(isSSLEnabled) {
            dgDetailsResultTable = ConnectionManager.getDataGuardStatus(entity, this.targetHost, this.portNo, this.oraSid, userName, userPasswd, debug, reportingName, sslParametersHT);
        }else{
            dgDetailsResultTable = ConnectionManager.getDataGuardStatus(entity, this.targetHost, this.portNo, this.oraSid, userName, userPasswd, debug, reportingName);
        }
        if (dgDetailsResultTable == null || dgDetailsResultTable.size() == 0) {
            return;
        }
        dgConList = (ArrayList) dgDetailsResultTable.get(reportingName + ":" + this.oraSid);
        if (dgConList == null || dgConList.size() <= 0) {
            return;
        }
        // Items 2 and 3 of the status list hold the database role and the open mode.
        String dbRole = (String) dgConList.get(2);
        String openMode = (String) dgConList.get(3);
        if(!dbRole.equalsIgnoreCase("PRIMARY") && openMode.equalsIgnoreCase("MOUNTED")) {
            return;
        }
    }

    Connection conn = null;
	// Uses whatever version holds at this moment and is never revisited, even if the version
	// lookup succeeds later.
	if(!versionFound){
		if(version >=10)
			queryStmt="SELECT A.SID, B.USERNAME, A.EVENT, A.TOTAL_WAITS, A.TOTAL_TIMEOUTS, A.TIME_WAITED, A.MAX_WAIT FROM V$SESSION_EVENT A, V$SESSION B WHERE A.SID=B.SID AND B.USERNAME IS NOT NULL AND A.WAIT_CLASS<>'Idle' ORDER BY EVENT,SID";
		versionFound=true;
    }

    double total_waits=-5;
    double total_timeouts=-5;
    double time_waited=-5;
    double max_wait=-5;
    Statement stmt = null;
    ResultSet rs = null;
    try{
        // A CDB in a multitenant setup is not collected. Its message follows the same counter
        // pattern with threshold 3, logging on calls 1, 5 and 9 when nothing else changes the
        // counter. Non-CDB multitenant databases use the service connection.
        if(isMultitenantDb) {
            if(isCDB) {
                if(msgLogCounter >3 || msgLogCounter==0){
                    logToErrorFile("INFO","OraSessionWaitTest doesnot run for CDB : ","targetHost:"+this.targetHost+ " reportingName :"+reportingName+" Port :"+this.portNo+" SID :"+this.oraSid);
                    msgLogCounter=0;
                }
                msgLogCounter++;
                return;
            }else{
                if(isSSLEnabled) {
                    conn = ConnectionManager.getOraServiceConn(entity, this.targetHost,portNo, this.oraSid, userName, userPasswd, debug, sslParametersHT);
                }else{
                    conn = ConnectionManager.getOraServiceConn(entity, this.targetHost,portNo, this.oraSid, userName, userPasswd, debug);
                }
            }
        }else{
            if(isSSLEnabled) {
                conn = ConnectionManager.getConnection(entity,this.targetHost,this.portNo, this.oraSid,userName,userPasswd,debug,sslParametersHT);
            }
            else {
                conn = ConnectionManager.getConnection(entity,this.targetHost,this.portNo, this.oraSid,userName,userPasswd,debug);
            }
        }

        if ( conn==null ){
        	logToErrorFile("Error  :",entity,"Connection is null targetHost:"+this.targetHost+ " reportingName :"+reportingName+" Port :"+this.portNo+" SID :"+this.oraSid);
            return;
        }
    	// If creating the statement fails, the connection is closed and the run ends without
    	// touching previous.
    	try {
        	stmt = conn.createStatement();
        } catch (Exception e) {
        	logToErrorFile("Error :","OraSessionWaitTest Failed to Create Statement targetHost:"+this.targetHost+ " reportingName :"+reportingName+" Port :"+this.portNo+" SID :"+this.oraSid,e.toString());
        	e.printStackTrace();
        	try {
                if(conn!=null) conn.close();
            } catch (Exception e1) {}
            return;
        }
        rs = stmt.executeQuery(queryStmt);
        Hashtable recentDataTable=new Hashtable();
        String event;
        int sid;
        String username;
        ArrayList groupRow=new ArrayList();
        Hashtable rowhash = new Hashtable();

        //Populate this session into the Values Hashtable for use later
        while(rs.next()){
            // A new list is needed per row because each one is stored in the table.
            groupRow = new ArrayList();
            rowhash = new Hashtable();

            event=rs.getString("event");
            total_waits = rs.getDouble("Total_waits");
            total_timeouts = rs.getDouble("total_timeouts");
            time_waited = rs.getDouble("time_waited");

            sid = rs.getInt("sid");
            username=rs.getString("username");
            max_wait=rs.getDouble("Max_wait");

            if(excludeInfo != null && excludeInfo.size()>0){
                if (excludeInfo.contains(event))
                    continue;    // skip this event
            }

            groupRow.add ( new Integer(sid));
            groupRow.add(username);
            groupRow.add(new Double(total_waits));
            groupRow.add(new Double(total_timeouts));
            groupRow.add(new Double(time_waited));
            groupRow.add(new Double(max_wait));

            // A later row for the same event and SID replaces the earlier one.
            if(!recentDataTable.containsKey(event)){
                Hashtable innerRecentData = new Hashtable();
                innerRecentData.put(new Integer(sid),groupRow);
                recentDataTable.put(event,innerRecentData);
            }
            else{
                Hashtable innerRecentData=(Hashtable)recentDataTable.get(event);
                innerRecentData.put(new Integer(sid),groupRow);
                recentDataTable.put(event,innerRecentData);
            }
        } // end of while(rs.next())

		//close the set , statemnet and connection
        rs.close();
        stmt.close();
        conn.close();

        // Rebuilt here so sessions from an earlier run do not linger.
        DDhash=new Hashtable();		
		// iterate over all the events now
        Enumeration recentDataTableKeys = recentDataTable.keys();
        while(recentDataTableKeys.hasMoreElements()){
            String srid = (String)recentDataTableKeys.nextElement();
            Hashtable innerRecentData2=(Hashtable)recentDataTable.get(srid);
            // Events with no previous entry are skipped, so a new event first reports on the
            // second run that sees it.
            Hashtable innerPreviousData=(Hashtable)previous.get(srid);

            // if this event is new, add it to previous, skip
            if(innerPreviousData == null)
                continue;    // skip this event

            double t_SessNewWaits=0;             // waits since last try
            double t_SessNewTimeouts=0;             // timeouts since last try
            double t_CntMCS=0;                     // wait time
            double t_CntMCSpS;                    // meanTime!
            double t_CntMaxWaitInPeriod = 0;     // max wait in any session

            Enumeration e2=innerRecentData2.keys();
            Hashtable rowhash1 = new Hashtable();
            while ( e2.hasMoreElements()){		// go through each session individually
                sid = ((Integer)e2.nextElement()).intValue();
                groupRow=(ArrayList)innerRecentData2.get(new Integer(sid));
                // Sessions missing from the previous snapshot are skipped. Their current counters
                // become the baseline through previous.
                ArrayList _groupRow=(ArrayList)innerPreviousData.get(new Integer(sid));

                // if session is new; just skip it;
                // we process sessions which are already there.
                if(_groupRow == null)
                    continue;

                double sessMaxWait = 0;         // max wait time
                double totalwaits=0;
                double totaltimeouts=0;
                double totaltimewaited=0;
                double maxwait=0;

                double presentTotalWaits    =    ((Double)groupRow.get(2)).doubleValue();
                double previousTotalWaits   =    ((Double)_groupRow.get(2)).doubleValue();

                double presentTotalTimeowts    =    ((Double)groupRow.get(3)).doubleValue();
                double previousTotalTimeouts   =    ((Double)_groupRow.get(3)).doubleValue();

                double presentTimeWaited   =    ((Double)groupRow.get(4)).doubleValue();
                double previousTimeWaited   =    ((Double)_groupRow.get(4)).doubleValue();

                double presentMaxWait   =    ((Double)groupRow.get(5)).doubleValue();
                double previousMaxWait   =    ((Double)_groupRow.get(5)).doubleValue();

                // A counter that went down yields 0 instead of a negative delta. For example,
                // previous 100 and present 130 give 30.
                if ( presentTotalWaits >= 0 && previousTotalWaits >= 0)
                {
                    if(presentTotalWaits >= previousTotalWaits)
                        totalwaits = presentTotalWaits - previousTotalWaits;

                    t_SessNewWaits += totalwaits;
                }

                if ( presentTotalTimeowts >= 0 && previousTotalTimeouts >= 0)
                {
                    if(presentTotalTimeowts >= previousTotalTimeouts)
                        totaltimeouts = presentTotalTimeowts - previousTotalTimeouts;

                    t_SessNewTimeouts += totaltimeouts;
                }

                // For example, 250 rising to 400 gives 150 × 0.01 = 1.5 seconds, added into
                // t_CntMCS and rounded to 4 decimals.
                if ( presentTimeWaited >= 0 && previousTimeWaited >= 0)
                {
                    if(presentTimeWaited >= previousTimeWaited)
                        totaltimewaited = presentTimeWaited - previousTimeWaited;

                    //System returns centiseconds, convert it to seconds
                    double val = 0.01;
                    totaltimewaited *= val ;
                    if(Double.isNaN(totaltimewaited) ) totaltimewaited = 0.0;

                    t_CntMCS = Double.parseDouble(round(t_CntMCS + totaltimewaited, 4));
                }

                // Uses the present cumulative MAX_WAIT, not a delta, scaled to seconds. The
                // event's peak is the largest value across its sessions. sessMaxWait is reset for
                // each session, so it equals maxwait here.
                if ( presentMaxWait > 0 )
                {
                    maxwait = presentMaxWait;

                    //System returns centiseconds, convert it to seconds
                    double val = 0.01;
                    if(maxwait >= 0)
                        maxwait *= val;

                    if(maxwait > sessMaxWait)
                        sessMaxWait = maxwait; // max value of waits

                    // would be propagated for this event
                    if(sessMaxWait > t_CntMaxWaitInPeriod)
                        t_CntMaxWaitInPeriod = sessMaxWait;
                }

                // The labeled block lets break skip the detail row when neither waits nor timeouts
                // rose. The session's time still counts toward the event totals.
                statement:
                {
                    ArrayList groupRow1 = new ArrayList();

                    if(!((totalwaits > 0) || (totaltimeouts > 0)))
                        break statement;

                    totaltimewaited  = Double.parseDouble(round(totaltimewaited, 4)); // round off
                    maxwait  = Double.parseDouble(round(maxwait, 4)); // round off

                    username=(String)groupRow.get(1);
                    groupRow1.add(new Integer(sid));
                    groupRow1.add(username);
                    groupRow1.add(new Double(totalwaits));
                    groupRow1.add(new Double(totaltimeouts));
                    groupRow1.add(new Double(totaltimewaited));
                    groupRow1.add(new Double(maxwait));
                    rowhash1.put(new Integer(sid),groupRow1);
                }
            }//end of while(e2.hasMoreElements())
            // Events with no qualifying session get no DDhash entry.
            if(rowhash1.size()>0){
                DDhash.put(srid,rowhash1);
            }
            // Average seconds per wait. For example, 2.0 seconds over 40 waits gives 0.05. With
            // time waited but no new waits, the total time itself is reported.
            t_CntMCSpS = t_CntMCS;
            if ( t_CntMCS > 0 && t_SessNewWaits > 0 )
                t_CntMCSpS = t_CntMCS / t_SessNewWaits;

            t_CntMCSpS  = Double.parseDouble(round(t_CntMCSpS, 4)); // round off
            t_CntMaxWaitInPeriod  = Double.parseDouble(round(t_CntMaxWaitInPeriod, 4)); // round off

            // t_SessNewWaits is a sum of non-negative deltas, so this holds for every event in
            // both snapshots. Events with no new activity still report zeros, in the order waits,
            // timeouts, average and peak.
            if ( t_SessNewWaits >= 0)
            {
                ArrayList wrowhash = new ArrayList();
                wrowhash.add(new Double(t_SessNewWaits));
                wrowhash.add(new Double(t_SessNewTimeouts));
                wrowhash.add(new Double(t_CntMCSpS));
                wrowhash.add(new Double(t_CntMaxWaitInPeriod));
                addNewMeasure(srid,wrowhash);
            }            
        }
        // The baseline is replaced only after a complete pass. A shallow clone is enough because
        // recentDataTable is built fresh on each run.
        previous = (Hashtable)recentDataTable.clone(); //Store the New values into previous
    }catch(Exception e){
    	logToErrorFile("Error  :",entity+" ComputeMeasures() exception while uploading targetHost:"+this.targetHost+ " reportingName :"+reportingName+" Port :"+this.portNo+" SID :"+this.oraSid, e.toString());
    	e.printStackTrace();
        errorMsg = new String( "Exception while executing  OraSessionWaitTest for target: " + this.targetHost);
        System.out.println("OraSessionWaitTest - Error "+errorMsg);
        try{conn.close();}catch(Exception e1){}
        // Clearing previous makes the next run a baseline-only run.
        previous = new Hashtable();
    }
    finally
        {
            // Closes whatever is still open, including after the normal path has closed it, and
            // swallows any errors.
            try { if(rs != null)  rs.close();} catch(Exception ignore){}
            try {if(stmt != null)  stmt.close();} catch(Exception ignore){}
            try {if(conn != null)  conn.close();} catch(Exception ignore){}
        }
    }

  /**
   * Rounds half away from zero and returns a string that callers parse back. For example,
   * round(1.23456, 4) adds 0.00005 to get 1.23461, takes integer part 1, leaves 0.23461, and
   * computes (0.23461 + 1.0) × 10000 = 12346.1, truncated to 12346. Dropping the leading 1 gives
   * "1.2346". The added 1.0 keeps leading zeros, so 0.0123 gives the digits "0123".
   */
  @Override
  public String round(double d, int decimal )
  {
      // With no decimals the value is rounded to an int: 2.5 gives 3 and -2.5 gives -3.
      if(decimal <= 0 )
        return ((int) (d + (d>0?0.5:-0.5))) + "" ;

      String rtnVal = "";
      if(d < 0)
      {
        rtnVal += "-";
        d = -d;
      }
      d += 0.5 * Math.pow(10, -decimal);

      if(d > 1)
      {
        long intPart = (long) d;
        d -= intPart;
        rtnVal += intPart;
      }
      else rtnVal += "0";

      if(d > 0)
      {
        long decimalPart = (long) ((d + 1.0) * Math.pow(10, decimal));
        rtnVal += "." + ("" + decimalPart).substring(1);
      }

      return rtnVal ;
  }


}
