/*
 * Polls an Oracle instance for redo-log activity and reports six measures on each call to
 * computeMeasures. The constructor reads connection and SSL parameters, decrypts both passwords
 * and turns missing, "NULL" or "none" values into empty strings. Each poll builds SSL settings and
 * repeats the version and Data Guard checks until the version is found. It returns early for a
 * mounted non-primary database or a container database, then runs three queries over one
 * statement. Counters kept from the previous poll turn the cumulative values into per-poll deltas
 * before addNewMeasure is called.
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

public class OraRedoLogTest extends GenericTest {

  public String oraSid ;        
  public String userName;
  public String userPasswd;
  /**
   * Static, so every instance shares the separator set up by the first constructor; it joins the
   * four columns of each waiting-session row.
   */
  public static String fieldSep=null;
  /**
   * Rebuilt on every poll; its size becomes the fifth measure.
   */
  public  ArrayList waitList=null;
  /**
   * Returns one row per named counter, matched by name in computeMeasures, so the row order does
   * not matter.
   */
  private static String q1 = 
      "SELECT name, value FROM v$sysstat " +
      "WHERE name IN ('redo buffer allocation retries', " +
                     "'redo entries'," +
                     "'redo log space requests')";
  
  private static String q2 =
      "SELECT sid, event, seconds_in_wait, state " +
      "FROM v$session_wait " +
      "WHERE event like 'log buffer space%'";
  
  /**
   * Self-join that puts redo entries and redo log space requests side by side in one row, giving
   * the pair used for the no-wait ratio.
   */
  private static String q3 = 
      "SELECT a.value,b.value FROM v$sysstat a, v$sysstat b WHERE a.name='redo entries' and b.name='redo log space requests'";
  
  /**
   * Cumulative counters from the previous successful poll; -1 means no baseline yet, so the first
   * poll reports -5 for each delta.
   */
  private double prevRetries = -1;
  private double prevSpaceReqs = -1;
  private double prevEntries = -1;
  private double defValue = -5.0;
  
  private boolean isOracle12c=false;
  private boolean isCDB=false;
  private int msgLogCounter=0;
  private boolean isMultitenantDb=false;
  private boolean isDataguardEnabled=false;
  /**
   * Stays true until the version lookup succeeds, so the version and Data Guard checks repeat on
   * every poll until then.
   */
  private boolean isInitCheckNeeded=true;
  public boolean isOracleOnCloud=false;
  
  private String isSSL = "";
  private String trustStorePath = "";
  private String trustStoreType = "";
  private String trustStorePassword = "";
  private boolean isSSLEnabled = false;
  final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
  final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
  /**
   * Filled only when SSL is on and all three truststore values are non-empty; it keeps the last
   * values put into it.
   */
  private Hashtable sslParametersHT=new Hashtable();
  /**
   * Redo entries and space requests from the previous poll, at indexes 0 and 1, cloned from each
   * poll's list.
   */
  public ArrayList prevRedoNoWaitList = new ArrayList();
  
  /**
   * Runs a test forever, polling every three seconds with an empty measure table; the counter i is
   * never read.
   */
  public static void main(String[] args) {
    OraRedoLogTest tester = new OraRedoLogTest(args);
    int i=0;
    while (true) {
      i++;
      try {
        Thread.sleep(3000);
      } catch (Exception e) {}
      tester.computeMeasures(new Hashtable());
    }  
  }
  
  /**
   * "username" falls back to "user" and "info" falls back to "oracle_sid" when the first name
   * returns null.
   */
  public OraRedoLogTest(String[] args) {
    super(args);
    setMeasureCount(measureCount);
    userName = getValueForParam("username");
    if(userName==null){
      userName = getValueForParam("user");
    }
    userPasswd = getValueForParam("password");
    oraSid = getValueForParam("info");
    if(oraSid==null){
      oraSid = getValueForParam("oracle_sid");
    }
    String isCloudHost = getValueForParam("cloud_hosted");
    
    isSSL=getValueForParam("ssl");
    // Only true, yes, T or Y, in any case, turn SSL on; null or anything else turns it off.
    if(isSSL!=null&&(isSSL.equalsIgnoreCase("true")||isSSL.equalsIgnoreCase("yes")||isSSL.equalsIgnoreCase("T")||isSSL.equalsIgnoreCase("Y"))){
          isSSLEnabled=true;
    }else{
          isSSLEnabled=false;
    }
    trustStorePath=getValueForParam("truststore_path");
    if(trustStorePath==null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none")){
          trustStorePath="";
    }
    trustStoreType=getValueForParam("truststore_type");
    if(trustStoreType==null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none")){
          trustStoreType="";
    }
    trustStorePassword=getValueForParam("truststore_password");
    // Decrypted only when a real value is given, so a missing password becomes an empty string and
    // is never passed to EgCrypt.
    if(trustStorePassword!=null && !trustStorePassword.equalsIgnoreCase("NULL") && !trustStorePassword.equalsIgnoreCase("none")){
          trustStorePassword=EgCrypt.decrypt(trustStorePassword);
    }else{
          trustStorePassword="";
    }
    if(userName==null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none")){
          userName="";
    }
    if(userPasswd!=null && !userPasswd.equalsIgnoreCase("NULL") && !userPasswd.equalsIgnoreCase("none")){
    userPasswd=EgCrypt.decrypt(userPasswd);
    }else{
          userPasswd="";
    }
    if(oraSid==null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")){
          oraSid="";
    }
    // The value is trimmed before matching, so " yes " counts, but unlike the SSL flag a lone "T"
    // does not.
    if(isCloudHost!=null&&(isCloudHost.trim().equalsIgnoreCase("true") || isCloudHost.trim().equalsIgnoreCase("yes")|| isCloudHost.trim().equalsIgnoreCase("y"))){
          isOracleOnCloud=true;
    }
    // For a cloud-hosted database setSid is not called.
    if(!isOracleOnCloud) 
    setSid(oraSid);
    // The separator from EgTesterInfo is looked up only while the shared field is null; if that
    // lookup also gives null, ";" is used.
    if(fieldSep==null){
      fieldSep=( new EgTesterInfo("agent") ).getDDSeparator1();
    }
    if(fieldSep == null)
       fieldSep = ";";
    isNewDynamicInfoTest = true;
    needAgentlessDD = true;
    if ( isPassive )
      defValue = -5.0;

  }
  
  /**
   * Prints a timestamped debug line tagged with the reporting name and entity; MY_SDF is a
   * SimpleDateFormat shared by this instance's calls.
   */
  public void printOut(String out)
  {
    System.out.println( " >> [ " + MY_SDF.format(new Date()) + " ]  : [ "+ reportingName +" ] : [ "+entity+" ] : [ DEBUG ] : >> " +out );
  }
  

  public void computeMeasures(Hashtable measureTable) {
    if(isSSLEnabled){
          printOut("SSL enabled");
          // If any truststore value is empty, no SSL parameters are stored, yet the SSL overloads
          // below are still chosen because only isSSLEnabled decides.
          if(trustStorePath.trim().length()>0 && trustStoreType.trim().length()>0 && trustStorePassword.trim().length()>0){      
          String protocol="tcps";
          String targetHost=this.targetHost;
          String portNo=this.portNo;
          String oraSid=this.oraSid;
          // The descriptor uses SERVICE_NAME with oraSid and the tcps protocol, rebuilt from the
          // current host and port on each poll.
          String urlWithSSL="jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+targetHost+")(PORT="+portNo+"))"+"(CONNECT_DATA=(SERVICE_NAME="+oraSid+")))";
          sslParametersHT.put("isSSLEnabled","True");
          sslParametersHT.put("urlWithSSL",urlWithSSL);
          sslParametersHT.put("trustStorePath",trustStorePath);
          sslParametersHT.put("trustStoreType",trustStoreType);
          sslParametersHT.put("trustStorePassword",trustStorePassword);
          sslParametersHT.put("egReportName",reportingName);
          sslParametersHT.put("eGTestName",entity);
          }
          else{
          printOut("Please provide valid key store details");
          }
    }else{
          printOut("SSL is not enabled");
    }
    if(isInitCheckNeeded){ 
          
          if(isSSLEnabled){
          // The Data Guard flag is only refreshed inside this block, so once the version is known
          // it keeps its last value.
          isDataguardEnabled=ConnectionManager.checkDataguardAvailability(entity,this.targetHost,this.portNo,this.oraSid,userName,userPasswd,debug,reportingName,sslParametersHT);
          }else{
          isDataguardEnabled=ConnectionManager.checkDataguardAvailability(entity,this.targetHost,this.portNo,this.oraSid,userName,userPasswd,debug,reportingName);
          }
          
          ArrayList versionList=new ArrayList();
          // The list is read by position: index 0 is the major version as an Integer, index 1 the
          // container flag, index 2 the multitenant flag. It needs at least three entries.
          versionList=ConnectionManager.getOracleVersionDetail(this.reportingName+":"+this.oraSid);
          if(versionList!=null && versionList.size()>2){
                int majorVersion=((Integer)versionList.get(0)).intValue();
                String cdb=(String)versionList.get(1);
                if(cdb.equalsIgnoreCase("true")) isCDB=true;
                if(majorVersion>=12){
                  isOracle12c=true;
                  String  multitenantcheck=(String)versionList.get(2);
                  // The multitenant flag is only read for major version 12 or later, so older
                  // versions never take the multitenant path.
                  if(multitenantcheck.equalsIgnoreCase("true")) isMultitenantDb=true;
                }
                isInitCheckNeeded=false;
          }else{   
                // The counter starts at 0, so the first failure logs; it then climbs 1 to 6, and
                // at 6 it logs again and resets, giving one log line every six failed polls.
                if(msgLogCounter>5 || msgLogCounter==0){
                logToErrorFile("INFO ",entity+" Couldn't able to find oracle version, versionList :"+versionList," targetHost:"+this.targetHost+" reportingName :"+ this.reportingName+" Port :"+this.portNo+" SID :"+this.oraSid);
                msgLogCounter=0;
                }
              msgLogCounter++;  
          }
    }
    if(isDataguardEnabled){
          Hashtable dataGuardDetails=new Hashtable();
          if(isSSLEnabled){
                dataGuardDetails= ConnectionManager.getDataGuardStatus(entity,this.targetHost,this.portNo,this.oraSid,userName,userPasswd,debug,reportingName,sslParametersHT);
          }else{
                dataGuardDetails= ConnectionManager.getDataGuardStatus(entity,this.targetHost,this.portNo,this.oraSid,userName,userPasswd,debug,reportingName);
          }
          // An empty Data Guard result ends the poll with no measures and leaves the stored
          // counters unchanged.
          if(dataGuardDetails==null || dataGuardDetails.size()==0){
                return;
          }  
          ArrayList infolist=(ArrayList)dataGuardDetails.get(this.reportingName+":"+this.oraSid);
          if(infolist==null || infolist.size()<=0){
                return;
          }
          // Role is read from index 2 and open mode from index 3 of the list stored under
          // "reportingName:oraSid".
          String databaseRole=(String)infolist.get(2);
          String openMode=(String)infolist.get(3);
          // A mounted standby database is skipped
          if(!(databaseRole.equalsIgnoreCase("PRIMARY")) && openMode.equalsIgnoreCase("MOUNTED")){
            return;
          }
    }
    
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    waitList=new ArrayList();    
    // -1 marks a counter not read this poll; -5.0 marks a percentage that could not be worked out.
    double retries     = -1;
    double spaceReqs   = -1;
    double entries     = -1;
    double spaceReqsPct  = -5.0;
    double prevReDoNoWaitAvg = -5.0;
    ArrayList redoNoWaitList = new ArrayList();
    // Local copies, so the multitenant versions below change only this poll and never the static
    // queries.
    String q1 = OraRedoLogTest.q1;
    String q2 = OraRedoLogTest.q2;
    String q3 = OraRedoLogTest.q3;
    try {
          if(isMultitenantDb){
                if(isCDB){
                      // Shares msgLogCounter with the version check; with the >3 limit the CDB
                      // notice is logged once every four polls.
                      if(msgLogCounter>3 || msgLogCounter==0){
                            logToErrorFile("INFO","OraRedoLogTest doesnot run for CDB : ","targetHost:"+this.targetHost+"  reportingName :"+ this.reportingName+" Port :"+this.portNo+" SID :"+this.oraSid);
                            msgLogCounter=0;
                      }
                      msgLogCounter++;
                return;
                }
                // In a multitenant database that is not the CDB, the statistics are limited to
                // rows with a positive con_id. These assignments replace the queries for this
                // poll only.
                q1="SELECT name, value FROM v$sysstat "+
                    "WHERE con_id > 0 and name IN ('redo buffer allocation retries', "+
                    "'redo entries',"+
                    "'redo log space requests')";
                q2=
                    "SELECT sid, event, seconds_in_wait, state "+
                    "FROM v$session_wait "+
                                       "WHERE con_id > 0 and event like 'log buffer space%'";

                q3 = "SELECT a.value,b.value FROM v$sysstat a, v$sysstat b "+
                     "WHERE a.con_id > 0 and b.con_id > 0 and a.name='redo entries' and b.name='redo log space requests' and a.con_id=b.con_id ";

                // Multitenant databases connect through getOraServiceConn, all others through
                // getConnection, each with an SSL and a plain overload.
                if(isSSLEnabled){
                  conn = ConnectionManager.getOraServiceConn(this.entity,this.targetHost,this.portNo,this.oraSid,userName,userPasswd,debug,sslParametersHT);
                }else{
                conn = ConnectionManager.getOraServiceConn(this.entity,this.targetHost,this.portNo,this.oraSid,userName,userPasswd,debug);
                }
          }else{
                if(isSSLEnabled){
                  conn = ConnectionManager.getConnection(entity,this.targetHost,this.portNo,this.oraSid,userName,userPasswd,debug,sslParametersHT);
                }else{
                conn = ConnectionManager.getConnection(entity,this.targetHost,this.portNo,this.oraSid,userName,userPasswd,debug);
                }
          }
          
        if (conn == null) {
            logToErrorFile("Error  :",entity,"Connection is null targetHost:"+this.targetHost+"  reportingName :"+ this.reportingName+" Port :"+this.portNo+" SID :"+this.oraSid);
            return;
        }
        // A failed statement closes the connection and ends the poll without touching the stored
        // counters.
        try{
        stmt = conn.createStatement();
        }catch(Exception e){
        logToErrorFile("Error :","OraRedoLogTest Failed to Create Statement targetHost:"+this.targetHost+"  reportingName :"+ this.reportingName+" Port :"+this.portNo+" SID :"+this.oraSid,e.toString());
        e.printStackTrace();
        try {if (conn != null) conn.close();} catch (Exception e1) {}
        return;
        }
        
      // First let's query the important intformation
        try{
        rs = stmt.executeQuery(q1);
        while (rs.next()) {
            String mesureName = rs.getString(1);
            String value = rs.getString(2);
            // A value that fails to parse is ignored, so that counter stays at -1 and its delta
            // becomes -5.
            if (mesureName.equalsIgnoreCase("redo buffer allocation retries")) {
              try{
                  retries = Double.parseDouble(value);
              }catch(Exception e){}
            } else if (mesureName.equalsIgnoreCase("redo log space requests")) {
              try{
                  spaceReqs = Double.parseDouble(value);
              }catch(Exception e){}
            } else if (mesureName.equalsIgnoreCase("redo entries")) {
              try{
                  entries = Double.parseDouble(value);
              }catch(Exception e){}
            }
        }
        rs.close();rs=null;
        }catch(Exception e){
          if (rs != null) try {rs.close();} catch (Exception e1) {}
        }
        try{
        // Now let me retrieve the waits for the user sessions
        rs = stmt.executeQuery(q2);
        while (rs.next()) {
          String sid      = rs.getString(1);
          String event    = rs.getString(2);
          String seconds  = rs.getString(3);
          String state    = rs.getString(4);
          // Rows whose state column is null still count, because string concatenation writes them
          // as "null".
          waitList.add(sid+fieldSep+event+fieldSep+seconds+fieldSep+state);
        }
        rs.close();rs=null;
        }catch(Exception e){
          if (rs != null) try {rs.close();} catch (Exception e1) {}
        }
        try{
        rs = stmt.executeQuery(q3);
        while (rs.next()) {
        double valReDoEntries = rs.getDouble(1);
        double valSpaceReqs = rs.getDouble(2);
        // Two values are added per row; only indexes 0 and 1, from the first row, are used below,
        // even when the multitenant query returns one row per container.
        redoNoWaitList.add(new Double(valReDoEntries));
        redoNoWaitList.add(new Double(valSpaceReqs));
        }
        rs.close();rs=null;
        }catch(Exception e){
        if (rs != null) try {rs.close();} catch (Exception e1) {}
        }
        stmt.close();
        conn.close();
        // A delta stays -5 when either reading is missing, and becomes -5 when a counter went down
        // since the last poll.
        double deltaRetries = -5;
        double deltaSpaceReqs = -5;
        double deltaEntries = -5;
        if (prevRetries >=0 && retries >= 0 ) {
            deltaRetries = retries - prevRetries ;
            if (deltaRetries < 0) deltaRetries = -5;
        }
        if (prevSpaceReqs >=0 && spaceReqs >= 0 ) {
            deltaSpaceReqs = spaceReqs - prevSpaceReqs ;
            if (deltaSpaceReqs < 0) deltaSpaceReqs = -5;
        }
        if (prevEntries >=0 && entries >= 0 ) {
            deltaEntries = entries - prevEntries ;
            if (deltaEntries < 0) deltaEntries = -5;
        }
        // Example: entries 1000 then 1500 and space requests 20 then 30 give deltas 500 and 10, so
        // the percentage is 10*100/500 = 2.
        if (deltaEntries > 0 && deltaSpaceReqs >= 0 ) {
            spaceReqsPct = (deltaSpaceReqs*100) / deltaEntries;
        }

    System.out.println("prevReDoNoWaitList :"+prevRedoNoWaitList);
    // Redo no-wait ratio from the change in redo entries and space requests
    if(redoNoWaitList!=null && redoNoWaitList.size()>0 && prevRedoNoWaitList!=null && prevRedoNoWaitList.size()>0){
    // Using the same readings as above, getDiff gives 500 entries and 10 space requests, so the
    // no-wait ratio is (1-10/500)*100 = 98.
    double curReDoNoWaitEntires=getDiff(((Double)redoNoWaitList.get(0)).doubleValue(),((Double)prevRedoNoWaitList.get(0)).doubleValue());
    double curReDoNoWaitSpaceReqs=getDiff(((Double)redoNoWaitList.get(1)).doubleValue(),((Double)prevRedoNoWaitList.get(1)).doubleValue());

    // A zero or -5 entries delta leaves the ratio at -5.0 instead of dividing by zero or a
    // negative.
    if(curReDoNoWaitEntires>0) prevReDoNoWaitAvg=(1-(curReDoNoWaitSpaceReqs/curReDoNoWaitEntires))*100; 
        }
    // Baselines are saved even when a reading was -1, so the next delta for that counter is -5
    // again.
    prevRetries = retries;
    prevSpaceReqs = spaceReqs;
    prevEntries = entries;
    // A clone is stored, so the next poll's new list cannot alter this baseline.
    prevRedoNoWaitList=(ArrayList)redoNoWaitList.clone();
    // Set the actual measures
    ArrayList measureList = new ArrayList();
    // Order is fixed: retries delta, space requests delta, entries delta, space request
    // percentage, number of waiting sessions, redo no-wait percentage.
    measureList.add(new Double(deltaRetries));
    measureList.add(new Double(deltaSpaceReqs));
    measureList.add(new Double(deltaEntries));
    measureList.add(new Double(spaceReqsPct));
    measureList.add(new Double(waitList.size()));
    measureList.add(new Double(prevReDoNoWaitAvg));
    System.out.println("measureList :"+measureList);
// Now add the measures
    addNewMeasure(measureList);
        } catch (Exception e) {
          e.printStackTrace();
      logToErrorFile("Error  :",entity+" ComputeMeasures() exception while uploading targetHost:"+this.targetHost+"  reportingName :"+ this.reportingName+" Port :"+this.portNo+" SID :"+this.oraSid,e.toString());
      // At least we can reset resources
            if (rs != null) try {rs.close();} catch (Exception e1) {}
            if (stmt!=null) try {stmt.close();} catch (Exception e1) {}
            if (conn!=null) try {conn.close();} catch (Exception e1) {}
          // Default values
          prevRetries     = -1;
            prevSpaceReqs   = -1;
            prevEntries     = -1;
       errorMsg = new String("Exception while executing  OraRedoLogTest for target: " + targetHost);
        } finally {
            // Really clean up
            if (rs != null) try {rs.close();} catch (Exception e1) {}
            if (stmt!=null) try {stmt.close();} catch (Exception e1) {}
            if (conn!=null) try {conn.close();} catch (Exception e1) {}
        }
  }
  /**
   * Returns currentVal minus prevVal, or -5 when either is negative or the value went down; for
   * example 1500 and 1000 give 500, while 900 and 1000 give -5.
   */
  private double getDiff(double currentVal,double prevVal){
        double retVal=-5;
        if(currentVal>=0 && prevVal>=0){
          if(currentVal>=prevVal) retVal=currentVal-prevVal;
		}
        return retVal;
  }
}
