/*
 * Reads Oracle connection settings from the test parameters, then on each computeMeasures call
 * queries the active session history for wait time per SQL statement and wait event over the
 * minutes since the previous call. For each event it reports the average wait per SQL and the
 * number of SQLs that waited. The first call only records a start time, and later calls derive the
 * query window from the UTC clock. Version, container and Data Guard checks through
 * ConnectionManager decide whether to query at all and which kind of connection to open. Per-event
 * SQL details go into DDhash, and optional SSL settings are gathered into sslParametersHT for the
 * SSL variants of every ConnectionManager call.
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

/**
 * Collects the SQL wait event statistics of an oracle server
 * from its active session history.
 */
public class OraSqlWaitEventTest extends GenericTest {

    /**
     * Connection parameters; the constructor turns null, "NULL" and "none" into empty strings.
     */
    public String username = "";
    public String password = "";
    public String oraSid = "";
    /**
     * Query window in whole minutes, set in computeMeasures from the gap between the current and
     * previous UTC time; it stays -1 until the second run.
     */
    public long duration = -1;
    /**
     * UTC time in milliseconds of the previous run; zero or below means there is no start point
     * yet, so the next run only records the time.
     */
    private long prev_time = -1;
    public com.eg.EgDateInfo dateInfo = new com.eg.EgDateInfo();

    /**
     * Detailed diagnosis: maps each event name to a table keyed by SQL_ID whose values list SQL
     * text, SQL_ID, event name, sample time and summed wait seconds.
     */
    public Hashtable DDhash;
    // no of measures for this test
    private static final int i_measureCount = 2;

    private boolean isOracle12c = false;
    private boolean isCDB = false;
    /**
     * Shared by both throttled INFO logs. A message is written when the counter is 0 or above the
     * limit, then the counter is reset and incremented, so with limit 5 a message appears on runs
     * 1, 7, 13 and so on.
     */
    private int msgLogCounter = 0;
    private boolean isMultitenantDb = false;
    private boolean isDataguardEnabled = false;
    /**
     * Stays true until a version lookup returns at least three entries, so the Data Guard and
     * version checks are repeated on every run until then.
     */
    private boolean isInitCheckNeeded = true;
    
    // SSL connection support
    private String isSSL = "";
    private String trustStorePath = "";
    private String trustStoreType = "";
    private String trustStorePassword = "";
    private boolean isSSLEnabled = false;
    final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
    final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
    /**
     * Filled only when SSL is on and all three trust store values are non-blank, yet it is passed
     * to the SSL calls in either case.
     */
    private Hashtable sslParametersHT = new Hashtable();
    

    /**
     * Drops the detailed diagnosis data by replacing DDhash with an empty table.
     */
    public void freeTest() {
        DDhash = new Hashtable();
    }
    
    /**
     * Reads and normalizes the parameters; "user" is a fallback when "username" is missing.
     */
    public OraSqlWaitEventTest(String [] args)
    {
        super(args);
        setMeasureCount(i_measureCount);
        username = getValueForParam("username");
        if (username == null) {
            username = getValueForParam("user");
        }
        password = getValueForParam("password");        
        oraSid = getValueForParam("info");

        // SSL connection support
        isSSL = getValueForParam("ssl");
        // SSL is on for true, yes, T or Y in any case; any other value, including null, turns it
        // off.
        if (isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y"))) {
            isSSLEnabled = true;
        }
        else {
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
        }
        else {
            // A trust store password other than null, "NULL" or "none" is passed through
            // EgCrypt.decrypt, as the database password is below.
            trustStorePassword = EgCrypt.decrypt(trustStorePassword);
        }
        // must do this
        isNewDynamicInfoTest = true;
    	 
        if (username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none")) {
            username = "";
        }
         if (password != null && (!password.equalsIgnoreCase("NULL") && !password.equalsIgnoreCase("none"))) {
            password = EgCrypt.decrypt(password);
        } else {
            password = "";
        }
        if (oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")) {
            oraSid = "";
        }
        setSid(oraSid);
    }
  
   
  
  /**
   * Writes a timestamped line tagged with the reporting name and entity to standard output; it
   * prints on every call, with no debug check.
   */
  public void printOut(String message) {
      System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ]  : [ " + reportingName + " ] : [ " + entity + " ] : [ DEBUG ] : >> " + message);
  }
  
/**
 * Collects the wait time per SQL wait event since the previous run and adds the measures.
 * @param measureTable the hashtable of measurements
 */
    public void computeMeasures(Hashtable measureTable) {
    
      // The SSL table is rebuilt on every run; with SSL on but a blank trust store value, it keeps
      // whatever it held before.
      if (isSSLEnabled) {
          printOut("SSL enabled");
          // key store details can't be empty
          if (trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0) {

            String protocol = "tcps";
            String targetHost = this.targetHost;
            String portNo = this.portNo;
            String oraSid = this.oraSid;
            // The tcps URL passes the SID as SERVICE_NAME.
            String url = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" + protocol + ")(HOST=" + targetHost + ")(PORT=" + portNo + "))(CONNECT_DATA=(SERVICE_NAME=" + oraSid + ")))";
            sslParametersHT.put("isSSLEnabled", "True");
            sslParametersHT.put("urlWithSSL", url);
            sslParametersHT.put("trustStorePath", trustStorePath);
            sslParametersHT.put("trustStoreType", trustStoreType);
            sslParametersHT.put("trustStorePassword", trustStorePassword);
            sslParametersHT.put("egReportName", reportingName);
            sslParametersHT.put("eGTestName", entity);
             
          } else {
            printOut("Please provide valid key store details");
          }
        } else {
          printOut("SSL is not enabled");
        }

        if(isInitCheckNeeded)
        {
            ArrayList versionList = new ArrayList();
        	if(isSSLEnabled){
              isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, username, password, debug, reportingName, sslParametersHT);
        	}else{
                isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, username, password, debug, reportingName);
        	}
            versionList = new ArrayList();
            versionList = ConnectionManager.getOracleVersionDetail(reportingName + ":" + oraSid);
            // The version list is read as major version (Integer), CDB flag and multitenant flag;
            // with fewer than three entries the check is retried on the next run, and the message
            // is logged only at throttled intervals.
            if(versionList != null && versionList.size() > 2) {
                int majorVersion = (Integer)versionList.get(0);
                String containsCDB = (String) versionList.get(1);
                if(containsCDB.equalsIgnoreCase("true")) {
                      isCDB = true;
                }                
                // The multitenant flag is read only for major version 12 or above, so older
                // versions leave isMultitenantDb false.
                if(majorVersion >= 12) {
                    isOracle12c = true;                    
                                        
                    String isMultiDB = (String) versionList.get(2);
                    if(isMultiDB.equalsIgnoreCase("true")) {
                        isMultitenantDb = true;
                    }
                                        
                }
                
                isInitCheckNeeded = false;
            } else {
                if(msgLogCounter > 5 || msgLogCounter == 0)
                {
                logToErrorFile("INFO ", entity + " Couldn't able to find oracle version, versionList :"+versionList  , " targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
                msgLogCounter = 0;
                }
                msgLogCounter++;
            }
        }
         
        // On a Data Guard setup the run stops early when the status lookup gives null, an empty
        // table or no entry for the reportingName:oraSid key. It also stops when the database role
        // (index 2) is not PRIMARY and its status (index 3) is MOUNTED.
        if(isDataguardEnabled)
        {   
            Hashtable dataGuardStatusHT = new Hashtable();                                     	             
            if(isSSLEnabled){
                dataGuardStatusHT = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, username, password, debug, reportingName, sslParametersHT);
            }else{
                dataGuardStatusHT = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, username, password, debug, reportingName);            	
            }               
            if(dataGuardStatusHT != null)
            {
                if(dataGuardStatusHT.size() == 0) {return;}
                else {
                    ArrayList APIStatusDataList = (ArrayList)dataGuardStatusHT.get(reportingName + ":" + oraSid);                                        
                    if(APIStatusDataList != null && APIStatusDataList.size() > 0) {
                        String  m_dbRole = (String) APIStatusDataList.get(2);
                        String m_db_status = (String) APIStatusDataList.get(3);

                        if(!m_dbRole.equalsIgnoreCase("PRIMARY") && m_db_status.equalsIgnoreCase("MOUNTED")) {
                            return;
                        }
                    }
                    else {
                        return;
                    }
                }
            }
            else {
                return;
            }                    
        }
        
        Connection connection = null;
        Statement stat = null;
        ResultSet rs = null;
        
        // The first run, or one after a failed clock read, only stores the start time and adds no
        // measures.
        if(prev_time <= 0 )
        {
            prev_time = dateInfo.egetUTCDate();
            return;
        }
        
        long current_time = dateInfo.egetUTCDate();
        if(current_time < 0) {
            prev_time = -1;
            return;
        }
                
        // Integer division truncates to whole minutes. Runs 350000 ms apart give 5, so the query
        // looks back 5/1440 of a day, while prev_time still moves by the full gap; a gap under a
        // minute gives 0, an empty window.
        duration = (current_time - prev_time)/60000;
        prev_time = current_time;
        
        // Wait time is summed per SQL text, event, SQL_ID and sample time, and TIME_WAITED in
        // microseconds is divided by one million to give seconds; rows with no wait are left out.
        String selectSql  = "SELECT to_char(a.sample_time,'dd-mon-yyyy hh24:mi:ss') "
                + "SAMPLE_TIME,"
                + "SQL_TEXT,"
                + "C.SQL_ID SQL_ID, "
                + "B.NAME NAME, (SUM(TIME_WAITED)/(1000*1000)) TIME_WAITED_SECS "
                + "FROM v$ACTIVE_SESSION_HISTORY A, v$EVENT_NAME B, v$SQLAREA C "
                + "WHERE A.EVENT# = B.EVENT# "
                + "AND A.SQL_ID = C.SQL_ID "
                + "AND a.sample_time BETWEEN sysdate - "+duration+"/1440 AND sysdate "
                + "and TIME_WAITED > 0 GROUP BY C.SQL_TEXT, B.NAME, C.SQL_ID, a.sample_time";
        

        try {
            // A multitenant database is queried through a service connection unless it is the
            // container database, which is skipped with a throttled log (limit 3); other databases
            // use a plain connection.
            if(isMultitenantDb) {
                if(isCDB) {
                    if(msgLogCounter > 3 || msgLogCounter == 0)
                    {
                        logToErrorFile("INFO", "OraSqlWaitEventTest doesnot run for CDB : ", "targetHost:" + targetHost + "  reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
                        msgLogCounter = 0;
                    }
                    msgLogCounter++;
                    return;
                } else {
                    if(isSSLEnabled) {                      
                         connection = ConnectionManager.getOraServiceConn(entity,targetHost,portNo,oraSid,username,password,debug, sslParametersHT);
                    } else {                      
                         connection = ConnectionManager.getOraServiceConn(entity,targetHost,portNo,oraSid,username,password,debug);
                    }
               }
            } else {
               if(isSSLEnabled){
                  connection = ConnectionManager.getConnection(entity,targetHost,portNo,oraSid,username,password,debug, sslParametersHT);
               }else{                
                  connection = ConnectionManager.getConnection(entity,targetHost,portNo,oraSid,username,password,debug);
               }
           }        
           if (connection == null){
             logToErrorFile("Error  :", entity, "Connection is null" + " targetHost:" + targetHost + "  reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
             return;
           }
           // If the statement cannot be created, the connection is closed and the run ends with no
           // measures.
           try
           {
              stat = connection.createStatement();
   	   }
           catch (Exception ste)
           {
             logToErrorFile("Error :", "OraSqlWaitEventTest Failed to Create Statement" + " targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid, ste.toString());
   	     ste.printStackTrace();
             try{
               if(connection!=null) connection.close();
             }catch(Exception e){}
   	     return;
           }	         	  
           rs = stat.executeQuery(selectSql);

           String SQL_TEXT = "";
           String SQL_ID = "";
           String NAME = "";
           String SAMPLE_TIME = "";
           double TIME_WAITED_SECS = 0;
           // Main hashtable with event as key containing another hashtable with sql id as the key.
           Hashtable mainHashTable = new Hashtable();
           Hashtable eventHashtable;
           ArrayList rstDataList = new ArrayList();
           while (rs.next())
           {
                // Each row becomes a list in the fixed order SQL text, SQL_ID, event name, wait
                // seconds, sample time; later code reads index 3 for the wait and index 4 for the
                // sample time.
                rstDataList = new ArrayList();
                SAMPLE_TIME = rs.getString("SAMPLE_TIME");
                SQL_TEXT = rs.getString("SQL_TEXT");
                SQL_ID = rs.getString("SQL_ID");
                NAME = rs.getString("NAME");
                TIME_WAITED_SECS = rs.getDouble("TIME_WAITED_SECS");

                rstDataList.add(SQL_TEXT);
                rstDataList.add(SQL_ID);
                rstDataList.add(NAME);
                rstDataList.add(new Double(TIME_WAITED_SECS));
                rstDataList.add(SAMPLE_TIME);
                
                // add the rstDataList data to the hashtable.
                if (!mainHashTable.containsKey(NAME)) {
                    eventHashtable = new Hashtable();
                    eventHashtable.put(SQL_ID,rstDataList);
                    mainHashTable.put(NAME,eventHashtable);
                }
                else {
                    // add the data to the existing hashtable and put it back again into main hashtable.
                    eventHashtable = (Hashtable) mainHashTable.get(NAME);
                    // A later row for the same event and SQL_ID replaces the earlier one and adds
                    // the earlier wait to its own, so one summed entry per SQL is kept for each event.
                    ArrayList prevDataList = (ArrayList) eventHashtable.get(SQL_ID);
                    if (prevDataList != null) {
                        rstDataList.set(3, new Double(((Double) prevDataList.get(3)).doubleValue() + TIME_WAITED_SECS));
                    }
                    eventHashtable.put(SQL_ID,rstDataList);
                    mainHashTable.put(NAME,eventHashtable);
                }
           }
           // close the connection right away.
           try
           {
          	 if (rs != null) rs.close();
                 if (stat != null) stat.close();
                 if (connection!=null) connection.close();
           }
           catch (Exception e){}
           // DDhash is replaced only after a query result has been read, so a run that returns
           // earlier leaves the previous run's detail in place.
           DDhash = new Hashtable();
           double TimeWaitedInSecs,avgSess;
           double sessCount;
           Hashtable AvgSessHash = new Hashtable();
           //loop through the eventHashtable for giving the stats
           for (Enumeration enumerator = mainHashTable.keys() ; enumerator.hasMoreElements() ;) {
                 String event = (String)enumerator.nextElement();
                 eventHashtable = (Hashtable) mainHashTable.get(event);
                 if (eventHashtable == null) {
                     ArrayList arrVal = new ArrayList();
                     arrVal.add(new Double(-5));
                     arrVal.add(new Double(-5));
                     addNewMeasure(event,arrVal);
                     continue;
                 }
                 TimeWaitedInSecs = 0;
                 sessCount = 0;
                 // sql details of this event with a positive wait time
                 Hashtable waitedSqlHashtable = new Hashtable();
                 for(Enumeration enum2 = eventHashtable.keys() ; enum2.hasMoreElements() ;) {
                   String Sql_ID_Name = (String)enum2.nextElement();
                   rstDataList = (ArrayList) eventHashtable.get(Sql_ID_Name);
                   if (rstDataList == null){continue;}
                   if (rstDataList == null) {continue;}
                   // Non-negative waits add to the event total, while only positive waits count
                   // the SQL and keep its detail list. That list is reordered as text, SQL_ID,
                   // event, sample time, wait.
                   double timeWait = ((Double)rstDataList.get(3)).doubleValue();
                   if(timeWait >= 0) { TimeWaitedInSecs += timeWait; }
                   ArrayList sqlDetailList = new ArrayList();
                   SQL_TEXT = (String) rstDataList.get(0);
                   SQL_ID = (String) rstDataList.get(1);
                   NAME = (String) rstDataList.get(2);
                   SAMPLE_TIME = (String) rstDataList.get(4);
                   if(timeWait > 0) {
                       sessCount++;
                       sqlDetailList.add(SQL_TEXT);
                       sqlDetailList.add(SQL_ID);
                       sqlDetailList.add(NAME);
                       sqlDetailList.add(SAMPLE_TIME);
                       sqlDetailList.add(new Double(timeWait));
                       waitedSqlHashtable.put(Sql_ID_Name,sqlDetailList);
                   }
                   
               }
               // An event whose SQLs all have zero wait gets no detail entry.
               if(waitedSqlHashtable.size() > 0) { DDhash.put(event,waitedSqlHashtable); }
               
               // The total and the SQL count are carried as a "total:count" string and split apart
               // again in the next loop.
               if(TimeWaitedInSecs >= 0) { String evt_sess = TimeWaitedInSecs + ":" + sessCount;
                                          AvgSessHash.put(event,evt_sess);
                                        }
           }
           
               Enumeration enum3 = AvgSessHash.keys();
               while(enum3.hasMoreElements()) {
                   ArrayList arrVal = new ArrayList();
                   String event = (String) enum3.nextElement();
                   String evt_timeWt_sess = (String) AvgSessHash.get(event);
                   String[] time_sess = evt_timeWt_sess.split(":");
                   avgSess = Double.parseDouble(time_sess[0]);
                   sessCount = Double.parseDouble(time_sess[1]);
                   // Each event yields two values: the total wait divided by the count of SQLs
                   // that waited, or -5 when either number is zero, and then the count. For
                   // example, waits of 1.0 and 3.0 seconds give 2.0 and 2.
                   if(sessCount > 0 && avgSess > 0) {
                       avgSess = avgSess / sessCount;
                   }
                   else {
                       avgSess = -5;
                   }
                   arrVal.add(new Double(avgSess));
                   arrVal.add(new Double(sessCount));
                   addNewMeasure(event,arrVal);
               }           
        }
        catch(Exception e){
            // Any failure while querying or building measures is logged and sets errorMsg for the
            // target host; the finally block still closes the result set, statement and
            // connection.
            logToErrorFile("Error  :", entity + " ComputeMeasures() exception while uploading" + " targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid , e.toString());
            e.printStackTrace();
            errorMsg = new String("Exception while executing  OraSqlWaitEventTest for target: " + targetHost);
            return;
        }
        finally {
            try
            {
              if (rs != null) rs.close();
              if (stat != null) stat.close();
              if (connection!=null) connection.close();
            } catch (Exception e){
                System.out.println("Exception Occured in [" + this.getClass().getName() + "].computeMeasures() in finally block :" + e.toString());
            }
        }   
            
    }

    /**
     * Builds the test from command-line arguments and runs one collection; since the first run
     * only records the start time, this single call adds no measures.
     */
    public static void main(String[] args) {
        OraSqlWaitEventTest p;
        p = new OraSqlWaitEventTest(args);
        p.computeMeasures(new Hashtable());
    }
}
