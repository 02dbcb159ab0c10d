/*
 * Collects Oracle Data Guard archive log gap measures for each active archive destination. Until
 * Oracle version detection succeeds, each run checks whether Data Guard is available and caches
 * the version, CDB and multitenant flags from ConnectionManager. Each later run then checks the
 * database role and open mode, opens a plain or SSL connection, queries v$archive_dest_status and
 * reports four numbers per destination through addNewMeasure. Credentials, SID and truststore
 * settings are normalised once in the constructor and reused by every run, while ddLogGapHash is
 * rebuilt on each run.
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

public class  OraDgLogGapTest extends GenericTest{

private String oraSid = "";
private String username = "";
private String password = "";
private boolean isOracle12c = false;
private boolean isCDB = false; 
/**
 * Filled once per JVM from EgTesterInfo under the sync0 lock in the constructor, so every instance
 * shares the same separator.
 */
private static String fieldSep= new String(""); 

/**
 * Maps a destination name to a one-element list holding its synchronization status, only for
 * destinations whose gap code is positive; it is replaced with an empty table at the start of each
 * measured run and by freeTest.
 */
public Hashtable ddLogGapHash = new Hashtable();

private boolean isOracleAbove10G  = false ;
private boolean isDataguardEnabled  = false ;
private boolean isMultitenantDb = false ;
/**
 * Throttles the "not Data Guard enabled" log: it is written on the first call and then on every
 * fourth call (calls 1, 5, 9, ...).
 */
private int msgLogCounter = 0;
/**
 * Stays true until the version list comes back with at least three entries, so a failed detection
 * is retried on the next run.
 */
private boolean isInitCheckNeeded = true;
public boolean isOracleOnCloud = false;

/**
 * Throttles the "version not found" log: it is written on the first failing call and then on every
 * sixth one (calls 1, 7, 13, ...).
 */
private int msgLogCounter1 = 0 ;

private String isSSL = "" ;
private String trustStorePath = "" ;
private String trustStoreType = "" ;
private String trustStorePassword = "" ;
private boolean isSSLEnabled = false ;

final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
final SimpleDateFormat  MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);

private static String sync0 =new String("x");
private Hashtable sslParametersHT = new Hashtable();

/**
 * Parameters "user" and "oracle_sid" serve as fallbacks for "username" and "info". Any value that
 * is null, "NULL" or "none" (case-insensitive) becomes an empty string, and non-empty passwords
 * are passed through EgCrypt.decrypt.
 */
public OraDgLogGapTest(String[] args) {
 super(args);
 setMeasureCount(measureCount);
 
    this.username = getValueForParam ("username");
    if ( this.username == null ) {
        this.username = getValueForParam ("user");
    }
    this.password = getValueForParam ("password");
    this.oraSid = getValueForParam ("info");
    if ( this.oraSid == null ) {
        this.oraSid = getValueForParam ("oracle_sid");  
    }
    
 String isCloudHosted = getValueForParam ("cloud_hosted");
 
 
 this.isSSL = getValueForParam ("ssl");
 // SSL is turned on by true, yes, T or Y in any case; any other value, or no value, leaves it off.
 if( ( this.isSSL != null) && (  isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") ||  isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y")) )
 {
  this.isSSLEnabled = true;
  }else
  {
  this.isSSLEnabled = false;
  }
  
   this.trustStorePath = getValueForParam ("truststore_path");
   if (trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none")) {
   trustStorePath = "";
   }
 
  this.trustStoreType = getValueForParam ("truststore_type");
  if (trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none")) {
  trustStoreType = "";
  }
  
  this.trustStorePassword = getValueForParam ("truststore_password");
  if (trustStorePassword == null || trustStorePassword.equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none")) {
  trustStorePassword = "";
  }else
  {
   this.trustStorePassword =  EgCrypt.decrypt(trustStorePassword);
  }
 
 
 if (this.username == null || this.username.equalsIgnoreCase("NULL") || this.username.equalsIgnoreCase("none")) {
   this.username = "";
 }
 if ( this.password == null || this.password.equalsIgnoreCase("NULL") || this.password.equalsIgnoreCase("none")) {
   this.password = "";
 }else
 {
    this.password = EgCrypt.decrypt(this.password);
 }
 
 if (this.oraSid == null || this.oraSid.equalsIgnoreCase("NULL") || this.oraSid.equalsIgnoreCase("none")) {
   this.oraSid = "";
 }
 
 
 // The cloud flag accepts true, yes or y after trimming; a cloud-hosted target skips setSid.
 if (( isCloudHosted != null ) && (isCloudHosted.trim().equalsIgnoreCase("true") || isCloudHosted.trim().equalsIgnoreCase("yes") || isCloudHosted.trim().equalsIgnoreCase("y"))) {
      this.isOracleOnCloud = true;
  }
  
 if ( !this.isOracleOnCloud ){
        setSid ( this.oraSid );
    }
    
 isNewDynamicInfoTest = true ;
 // Double-checked so only the first constructor pays for building EgTesterInfo; the inner test
 // stops a second thread from reloading after waiting on sync0.
 if ( this.fieldSep.length() == 0) {
             synchronized(sync0) {
                 if ( this.fieldSep.length() == 0 ) {
                      EgTesterInfo etObj = new EgTesterInfo("agent");
                      this.fieldSep = etObj.getDDSeparator1();

                 }
             }
         }
    needAgentlessDD = true ;
}

/**
 * Prints one debug line to standard output, for example " >> [ 05/03/2020 14:07:09.123 ]  : [ rep
 * ] : [ ent ] : [ DEBUG ] : >> SSL enabled".
 */
public void printOut (String printStr) {
   System.out.println ( " >> [ "+  MY_SDF.format(new Date()) + " ]  "  + ": [ "+reportingName+ " ]" + " : [ "+entity + " ] : [ DEBUG ] : >> "+printStr ); 
}

public void computeMeasures(Hashtable measureTable) {

if ( this.isSSLEnabled )
 {
  printOut("SSL enabled");
  
  // SSL parameters are stored only when path, type and password are all non-blank. The URL uses
  // the tcps protocol and passes oraSid as SERVICE_NAME rather than as a SID.
  if((this.trustStorePath.trim().length() > 0) && (this.trustStoreType.trim().length() > 0) && (this.trustStorePassword.trim().length() > 0))
  {
 String protcolSS = "tcps";
 String hostName = this.targetHost;
 String portNoSQlPlus = this.portNo;  
 String sidSSL = this.oraSid;
   
   String urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION="+
                      "(ADDRESS="+
                      "(PROTOCOL="+protcolSS+")"+
                      "(HOST="+hostName+")"+
                     "(PORT="+portNoSQlPlus+")"+
                     ")"+
                     "(CONNECT_DATA="+
                     "(SERVICE_NAME="+sidSSL+")"+
                     ")"+
                     ")";
                     
   this.sslParametersHT.put("isSSLEnabled", "True");
   this.sslParametersHT.put("urlWithSSL", urlWithSSL);
   this.sslParametersHT.put("trustStorePath", this.trustStorePath);
   this.sslParametersHT.put("trustStoreType", this.trustStoreType);
   this.sslParametersHT.put("trustStorePassword", this.trustStorePassword);
   this.sslParametersHT.put("egReportName", this.reportingName);
   this.sslParametersHT.put("eGTestName", this.entity);
     
  }else
  {
  printOut("Please provide valid key store details");
  }
 }else
 {
  printOut("SSL is not enabled");
 } 
 
if ( this.isInitCheckNeeded) {
  if(this.isSSLEnabled)
  {
   this.isDataguardEnabled = ConnectionManager.checkDataguardAvailability(this.entity,this.targetHost,this.portNo,this.oraSid,this.username,this.password, this.debug,this.reportingName,this.sslParametersHT);
  }else
  {
   this.isDataguardEnabled = ConnectionManager.checkDataguardAvailability(this.entity,this.targetHost,this.portNo,this.oraSid,this.username,this.password, this.debug, this.reportingName);
  }

  ArrayList versionList = new ArrayList();
  versionList = ConnectionManager.getOracleVersionDetail(this.reportingName +":"+this.oraSid);
  
  // The list is read by position: index 0 is the major version as an Integer, index 1 is "true"
  // for a CDB, and index 2 is "true" for a multitenant database. Fewer than three entries counts
  // as unknown.
  if(versionList == null || versionList.size() <= 2 )
  {

  if ( this.msgLogCounter1 > 5 || this.msgLogCounter1  == 0) {
  logToErrorFile("INFO ", this.entity+" Couldn't able to find oracle version, versionList :"+versionList, "targetHost:"+targetHost+" reportingName :"+reportingName +" Port :"+this.portNo+" SID :"+this.oraSid);
    
  this.msgLogCounter1 = 0 ;
  }
  this.msgLogCounter1++;
  }else
  {
   int orcleVersionInInt = ((Integer)versionList.get(0)).intValue();
   if(((String)versionList.get(1)).equalsIgnoreCase("true"))
   {
    this.isCDB=true;
   }
  
  
  
  // For example, version 11 sets only isOracleAbove10G, version 19 also sets isOracle12c, and
  // version 10 sets neither, which drops gap_status from the query.
  if ( orcleVersionInInt > 10 )
  {
  this.isOracleAbove10G = true ;
  }
   
  if ( orcleVersionInInt >= 12 )
  {
  this.isOracle12c = true ;
  if(((String)versionList.get(2)).equalsIgnoreCase("true"))
  {
    this.isMultitenantDb=true;
  }
  
  }
  this.isInitCheckNeeded = false;
  }
  }
 
 if ( this.isDataguardEnabled) 
 {
    Hashtable getDataGuardStatusHT= new Hashtable();
    if(this.isSSLEnabled)
    {
      getDataGuardStatusHT = ConnectionManager.getDataGuardStatus(this.entity,this.targetHost,this.portNo,this.oraSid,this.username,this.password,this.debug, this.reportingName,this.sslParametersHT);
    }else
    {
     getDataGuardStatusHT = ConnectionManager.getDataGuardStatus(this.entity,this.targetHost,this.portNo,this.oraSid,this.username,this.password,this.debug, this.reportingName);
     
    }
    ArrayList tmpArList = null;
    if ( getDataGuardStatusHT != null && getDataGuardStatusHT.size() != 0 )
    {
       // The status list for this reportingName:oraSid key holds the database role at index 2 and
       // the open mode at index 3. A missing table, key or list ends the run without measures.
       tmpArList = (ArrayList)getDataGuardStatusHT.get(this.reportingName +":"+this.oraSid);
       if(tmpArList != null && tmpArList.size() > 0)
       {
          String dbRole = (String)tmpArList.get(2);
          String dbMode = (String)tmpArList.get(3);
          // A standby that is only MOUNTED yields no measures; a primary, or a standby in any
          // other mode, goes on to the query.
          if(!dbRole.equalsIgnoreCase("PRIMARY") && dbMode.equalsIgnoreCase("MOUNTED"))
          {
           return;
          }
       }else
       {
        return;
       }
    }else
    {
     return;
    }

    String sql = "";
    int statusInNumber= -5;
    String  destName = "";

  ddLogGapHash = new Hashtable();
  ResultSet rs = null;
  Statement stmt = null;
  Connection conn = null;
  try {
   String syncronizedCurValue = "_";
   
   // A multitenant database that is not the CDB is reached through the service-name connection;
   // every other case uses the ordinary connection.
   if(this.isMultitenantDb && !this.isCDB)
   {
     if(this.isSSLEnabled)
     {
      conn = ConnectionManager.getOraServiceConn (this.entity, this.targetHost , this.portNo , this.oraSid ,this.username,this.password, debug,this.sslParametersHT);
     }else
     {
      conn = ConnectionManager.getOraServiceConn (this.entity, this.targetHost , this.portNo , this.oraSid ,this.username,this.password, debug);
     }
   
   }else
   {
    if(this.isSSLEnabled)
     {
      conn = ConnectionManager.getConnection (this.entity, this.targetHost , this.portNo , this.oraSid ,this.username,this.password, debug,this.sslParametersHT);
     }else
     {
      conn = ConnectionManager.getConnection (this.entity, this.targetHost , this.portNo , this.oraSid ,this.username,this.password, debug);
     }
   }
   
   if ( conn == null) {
   logToErrorFile("Error  :", entity, "Connection is null targetHost:"+targetHost+" reportingName :"+reportingName +" Port :"+this.portNo+" SID :"+this.oraSid);
   return ;
  }
  
  
     if(this.isOracleAbove10G)
        {
 // Column 4 is archived_seq# minus applied_seq#, so archived 120 and applied 117 give a log gap of
 // 3. Rows with status INACTIVE are excluded.
 sql = "select dest_name,  archived_seq# \"AR S#\", applied_seq# \"AP S#\","+
 "(archived_seq# - applied_seq#) log_gap, standby_logfile_count \"LOG CNT\", standby_logfile_active \"LOG ACT\","+
 "synchronization_status, gap_status "+
 "  from v$archive_dest_status where status <> 'INACTIVE'";
        }
     else
     {
     sql = "select dest_name,  archived_seq# \"AR S#\", applied_seq# \"AP S#\","+
 "(archived_seq# - applied_seq#) log_gap, standby_logfile_count \"LOG CNT\", standby_logfile_active \"LOG ACT\","+
 "synchronization_status  from v$archive_dest_status where status <> 'INACTIVE'";
     }
  // If the statement cannot be created, the connection is closed and the run ends; the finally
  // block still runs.
  try {
   stmt = conn.createStatement();
  } catch(Exception e) {
   logToErrorFile("Error :", "OraDgLogGapTest Failed to Create Statement targetHost:"+targetHost+" reportingName :"+reportingName +" Port :"+this.portNo+" SID :"+this.oraSid, e.toString());
   e.printStackTrace();
   closeConn(conn);
   return;
  }
  rs = stmt.executeQuery(sql);
 while(rs.next()) {
  destName = rs.getString(1);
     
  int logArchSQNo = rs.getInt(2);
  int logAppSQNo = rs.getInt(3);
  int dDiff = rs.getInt(4); 
  syncronizedCurValue = rs.getString(7);     
  String gapStatusStr="";
  // Reset for each row, so a destination with no gap_status column, a null status or an
  // unrecognised status reports -5.
  statusInNumber = -5;

  if (this.isOracleAbove10G) 
  {
      gapStatusStr = rs.getString(8); 
   if (gapStatusStr !=null && gapStatusStr.length() > 0) 
      {
      // Gap codes: NO GAP is 0, RESOLVABLE GAP is 1, LOG SWITCH GAP is 2, UNRESOLVABLE GAP is 3
      // and LOCALLY UNRESOLVABLE GAP is 4, all compared case-insensitively.
      if (gapStatusStr.equalsIgnoreCase("NO GAP") ) 
      {
      statusInNumber = 0;
      }else if (gapStatusStr.equalsIgnoreCase("RESOLVABLE GAP") )
      {
       statusInNumber = 1; 
      }
     else if (gapStatusStr.equalsIgnoreCase("LOG SWITCH GAP") )
      {
       statusInNumber = 2;  
      }else if (gapStatusStr.equalsIgnoreCase("UNRESOLVABLE GAP") )
      {
      statusInNumber = 3;
      }else if (gapStatusStr.equalsIgnoreCase("LOCALLY UNRESOLVABLE GAP") )
      {
       statusInNumber = 4;
      }

      if(statusInNumber > 0 ) 
      {
       // An empty, null or "none" synchronization status is stored as "-" so the entry always
       // holds a value.
       if ( syncronizedCurValue == null || syncronizedCurValue.length() == 0 || syncronizedCurValue.equalsIgnoreCase("none")  ) 
       {
        syncronizedCurValue = "-";
       }
       ArrayList instList = new ArrayList();
       instList.add(syncronizedCurValue);
       ddLogGapHash.put(destName, instList); 
      } 
    }
  }

     // Each destination reports archived sequence, applied sequence, log gap and gap code as
     // Doubles, in that order, keyed by destination name.
     ArrayList instList = new ArrayList();
     instList.add(new Double(logArchSQNo));
     instList.add(new Double(logAppSQNo ));
         
  if ( this.isOracleAbove10G) {
  instList.add(new Double(dDiff ));
  instList.add(new Double(statusInNumber ));  
  }else
  {
   instList.add(new Double(dDiff ));
   instList.add(new Double(statusInNumber ));
  }
   
  addNewMeasure(destName , instList);
 }
  
 closeRs(rs);
 closeStmt(stmt);
 closeConn (conn);
 
}
 catch(Exception e) {
 System.out.println ( "Exception Occured in [" + this.getClass().getName() + "].computeMeasures():" + e.toString());
 e.printStackTrace();
 logToErrorFile("Error  :", entity+" ComputeMeasures() exception while uploading targetHost:"+targetHost+" reportingName :"+reportingName +" Port :"+this.portNo+" SID :"+this.oraSid, e.toString());
}
finally {
 // Closes whatever is still open on every path, including after an exception in the query loop;
 // errors while closing are printed, not thrown.
 try {
            if ( rs != null ) {
                rs.close();
            }
            if( stmt != null ) {
                stmt.close();
            }
            if( conn != null ) {
                conn.close();
            }
        }
        catch(Exception e) {
            System.out.println ( "Exception Occured in [" + this.getClass().getName() + "].computeMeasures() - finally block :" + e.toString());
        }
    }
}else 
{
  // Reached when Data Guard is not available; no measures are added in that case.
  if ( this.msgLogCounter >3 || this.msgLogCounter  == 0) {
  logToErrorFile("INFO", "OraDgLogGapTest will run only for  Data guard enabled Oracle database  ","targetHost:"+targetHost+" reportingName :"+reportingName +" Port :"+this.portNo+" SID :"+this.oraSid);
    
  this.msgLogCounter = 0 ;
  }
  this.msgLogCounter++;
}

}

/**
 * Closes the result set and ignores any exception it throws.
 */
private void closeRs( ResultSet rs ) {
 if ( rs != null ) {
  try {
   rs.close();
  }catch(Exception e ) {
  }
  rs = null;
 }
}

/**
 * Closes the statement and prints, rather than throws, any exception or error it raises.
 */
private void closeStmt( Statement stmt ) {
 if ( stmt != null ) {
  try {
   stmt.close();
  }catch(Exception e ) {
   e.printStackTrace();
  }catch (Throwable te ) {
   te.printStackTrace();
  }
  stmt = null;
 }
}
 
/**
 * Closes the connection and prints, rather than throws, any exception or error it raises.
 */
private void closeConn( Connection conn ) {
 if ( conn != null )  {
  try {
   conn.close();
  }catch(Exception e ) {
   e.printStackTrace();
  } catch (Throwable te ) {
   te.printStackTrace();
  }
  conn = null;
 }
}

/**
 * Drops the gap table built by the last run so no destination data is kept between runs.
 */
public void freeTest() {
 ddLogGapHash = new Hashtable();
}
/**
 * Builds the test from command-line arguments and runs one measurement pass with an empty measure
 * table.
 */
public static void main(String[] args) 
{
OraDgLogGapTest ts = new OraDgLogGapTest(args);
ts.computeMeasures(new Hashtable());  
}
}
