/*
 * Measures Oracle full table scans for one database target. Each run reads the cumulative
 * short-table and long-table scan counters from V$SYSSTAT and turns them into per-run deltas plus
 * the share of long scans. It also collects up to ten full-scan SQL statements as detail rows. The
 * constructor reads and normalizes the connection parameters once. computeMeasures is then called
 * repeatedly: it learns version and container details, may skip the run, picks the query pair
 * once, runs three queries on one connection and hands the measure list to addNewMeasure. prevLong
 * and prevShort carry the counter baseline from one call to the next.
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
import java.util.StringTokenizer;

public class OraScanTest extends GenericTest {
    private String oraSid ;
    private String userName ;
    private String userPasswd ;
    /**
     * Detail rows from the latest run, each one string of eight fields joined by fieldSep;
     * replaced on every run that reaches the detail query, and emptied by freeTest.
     */
    public ArrayList ddList=null;
    private Hashtable ddHash=null;
    /**
     * Static, so every instance shares one separator; the constructor fills it once from
     * EgTesterInfo while it is still empty.
     */
    private static String  fieldSep =new String("");
    /**
     * Lock object that guards the one-time load of fieldSep.
     */
    private static String  sync0=new String("x");  //sync object
    private boolean foundVersion=false;
    private boolean isSql9=false;
    private boolean isSql10=false;
    /**
     * Returns two rows, each holding a cumulative counter; only their change between runs is
     * reported.
     */
    private static  String  queryStmt="SELECT NAME,VALUE FROM V$SYSSTAT WHERE  NAME IN ('table scans (long tables)', 'table scans (short tables)')";
    private String dd_query="";
    private String versionStr="";
    private String measureQuery="";
    /**
     * prevLong and prevShort hold the counters from the last successful run; -1 means no baseline,
     * so the next deltas fall back to defValue.
     */
    private double prevLong=-1;
    private double prevShort=-1;
    /**
     * Number of full-scan statements found by measureQuery; it is 0 when the detail query returns
     * nothing.
     */
    private double fullMeasureCount=-1;
    public double pctOut;
    public double longOut;
    public double shortOut=-1;
    /**
     * Marker for a measure that cannot be computed, such as the first run or a counter that went
     * down; negative, so it can never be mistaken for a real delta.
     */
    private double defValue=-5;
    private boolean isOracle12c=false;
    private boolean isCDB=false;
    private boolean isFirstTime=true;
    /**
     * Stays 9 until the version lookup succeeds; the query pair is chosen on the first run from
     * whatever value it holds at that moment.
     */
    private int versionNum=9;
    /**
     * Shared by two throttled log paths in computeMeasures, so their counts affect each other.
     */
    private int msgLogCounter=0;
    private boolean isMultitenantDb=false;
	private boolean isDataguardEnabled= false;
    /**
     * Stays true until a version detail list with more than two entries is found, so the Data
     * Guard check and version lookup repeat until then.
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
    private Hashtable sslParametersHT = new Hashtable();

    /**
     * Runs a single measurement cycle with the command-line arguments, for use outside the agent.
     */
    public static void main (String[] argv){
         Hashtable args =new Hashtable(); 
		 new OraScanTest(argv).computeMeasures(args);
    }

    public OraScanTest(String[] args) {
        super(args);
        this.setMeasureCount(measureCount);
        // "username" takes precedence; "user" is only read when "username" is absent.
        this.userName = this.getValueForParam("username");
        if(userName == null) {
            this.userName = this.getValueForParam("user");
        }
        this.userPasswd = this.getValueForParam("password");
        // The SID comes from "info" first, falling back to "oracle_sid".
        this.oraSid = this.getValueForParam("info");
        if(oraSid== null){
                 this.oraSid = this.getValueForParam("oracle_sid");
        }
        String valueId = this.getValueForParam("cloud_hosted");
        isSSL = this.getValueForParam("ssl");
        // Case-insensitive true, yes, T or Y turns SSL on; null or any other value leaves it off.
        if ((isSSL != null) && ((isSSL.equalsIgnoreCase("true")) || (isSSL.equalsIgnoreCase("yes")) || (isSSL.equalsIgnoreCase("T")) || (isSSL.equalsIgnoreCase("Y")))){
            isSSLEnabled = true;
        } else {
            isSSLEnabled = false;
        }
        trustStorePath = this.getValueForParam("truststore_path");
        // The literal values NULL and none are treated the same as a missing parameter, leaving an
        // empty string.
        if ((trustStorePath == null) || (trustStorePath.equalsIgnoreCase("NULL")) || (trustStorePath.equalsIgnoreCase("none"))){
            trustStorePath = "";
        }
        trustStoreType = this.getValueForParam("truststore_type");
        if ((trustStoreType == null) || (trustStoreType.equalsIgnoreCase("NULL")) || (trustStoreType.equalsIgnoreCase("none"))){
            trustStoreType = "";
        }
        trustStorePassword = this.getValueForParam("truststore_password");
        
        if ((trustStorePassword == null) || (trustStorePassword.equalsIgnoreCase("NULL")) || (trustStorePassword.equalsIgnoreCase("none"))){
            trustStorePassword = "";
        } else {
            // A truststore password that is present is passed through EgCrypt.decrypt before use;
            // the user password below is handled the same way.
            trustStorePassword = EgCrypt.decrypt(trustStorePassword);
        }
        if ( (userName == null) || (userName.equalsIgnoreCase("NULL")) || (userName.equalsIgnoreCase("none"))){
            userName = "";
        }
        if ( (userPasswd == null) || (userPasswd.equalsIgnoreCase("NULL")) || (userPasswd.equalsIgnoreCase("none"))){
            userPasswd = "";
        } else {
            userPasswd = EgCrypt.decrypt(userPasswd);
        }
        if ( (oraSid == null) || (oraSid.equalsIgnoreCase("NULL")) || (oraSid.equalsIgnoreCase("none"))){
            oraSid = "";
        }
        // cloud_hosted is trimmed before comparison and accepts true, yes or y in any case.
        if( valueId != null && ( ( valueId.trim().equalsIgnoreCase("true") ) || (valueId.trim().equalsIgnoreCase("yes")) || (valueId.trim().equalsIgnoreCase("y") ) )){
            this.isOracleOnCloud = true;
        }
        // The SID is registered only for targets that are not cloud hosted.
        if (!this.isOracleOnCloud ) {
            this.setSid(oraSid);
        }
        this.isNewDynamicInfoTest = true;
        if (isPassive) {defValue=-5;}
        // Double-checked loading: the outer test skips the lock once the separator is known, and
        // the inner test stops a second thread from loading it again after waiting on sync0.
        if (fieldSep.length()==0){
            synchronized (sync0){
                if (fieldSep.length()==0){
                 fieldSep =new EgTesterInfo("agent").getDDSeparator1();
                }
            }
        }
        this.needAgentlessDD =true;
    }
    
    public void printOut(String msg){
            System.out.println(" >> [ "+MY_SDF.format(new Date())+" ]  : [ "+reportingName+" ] : [ "+entity+" ] : [ DEBUG ] : >> "+msg);
    }
    
    /**
     * Runs one collection cycle. It may return early without measures when the target is a mounted
     * standby, a container database or unreachable. In those cases prevLong and prevShort are left
     * unchanged.
     */
    public void computeMeasures(Hashtable measureTable){
        if (isSSLEnabled) {
            printOut("SSL enabled");
            // All three truststore values must be non-blank for the SSL map to be filled.
            // Otherwise only a message is printed, yet the SSL overloads below are still chosen
            // because they key on isSSLEnabled alone.
            if (trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0) {
                String protocol = "tcps";
                String hostname = targetHost;
                String port = portNo;
                String sid = oraSid;
                // The SID is placed in SERVICE_NAME of a tcps descriptor, giving for example
                // (PROTOCOL=tcps)(HOST=db1)(PORT=2484) with CONNECT_DATA SERVICE_NAME set to the
                // SID.
                String urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+hostname+")(PORT="+port+"))(CONNECT_DATA=(SERVICE_NAME="+sid+")))";
                sslParametersHT.put("isSSLEnabled", "True");
                sslParametersHT.put("urlWithSSL", urlWithSSL) ;
                sslParametersHT.put("trustStorePath", trustStorePath);
                sslParametersHT.put("trustStoreType", trustStoreType);
                sslParametersHT.put("trustStorePassword", trustStorePassword);
                sslParametersHT.put("egReportName",reportingName);
                sslParametersHT.put("eGTestName", entity);
            } else {
                printOut("Please provide valid key store details");
            }
        } else {
            printOut("SSL is not enabled");
        }
        if(isInitCheckNeeded) {
            if (isSSLEnabled) {
                isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost,portNo,oraSid,userName,userPasswd,debug,reportingName,sslParametersHT);
            } else {
                isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost,portNo,oraSid,userName,userPasswd,debug,reportingName);
            }
            ArrayList retList = new ArrayList();
            // Version details are looked up by "reportingName:oraSid". Index 0 holds the version
            // as an Integer, index 1 a CDB flag string and index 2 a multitenant flag string, so
            // more than two entries are required.
            retList = ConnectionManager.getOracleVersionDetail(reportingName+":"+oraSid);
            if(retList != null && retList.size() > 2) {
                versionNum = (Integer) retList.get(0);
                if(((String) retList.get(1)).equalsIgnoreCase("true")){
                    isCDB =true;
                }
                // The multitenant flag is only honoured for version 12 or later; the CDB flag is
                // taken regardless of version.
                if (versionNum >= 12) {
                    isOracle12c = true;
                    if (((String) retList.get(2)).equalsIgnoreCase("true")) {
                        isMultitenantDb = true;
                    }
                }
                isInitCheckNeeded=false;
            } else {
                // Logs on the first failure and then whenever the counter passes 5. Tracing the
                // reset to 0 and the increment to 1, this logs on runs 1, 7, 13 and so on.
                if(msgLogCounter > 5  || msgLogCounter == 0){
                    logToErrorFile("INFO ", entity+" Couldn't able to find oracle version, versionList :"+retList, " targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
                    msgLogCounter = 0;
                }
                msgLogCounter++;
            }
        }
		  // A Data Guard target returns without measures when its detail lookup is empty, or when
		  // its entry shows a role other than PRIMARY (index 2) together with a MOUNTED status
		  // (index 3).
		  if(isDataguardEnabled) {
			  Hashtable dgDetailHash  = new Hashtable();
			  if (isSSLEnabled){
                  dgDetailHash = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, userName, userPasswd, debug,reportingName,sslParametersHT);
              }else  {
			      dgDetailHash = ConnectionManager.getDataGuardStatus(entity,targetHost,portNo,oraSid,userName,userPasswd,debug,reportingName);
              }
	     	  if(dgDetailHash == null || dgDetailHash.size() == 0) {return;}
		     	  ArrayList dgDetailList = (ArrayList) dgDetailHash.get(reportingName+":"+oraSid);
		     	  if(dgDetailList != null && dgDetailList.size() > 0){
		     		   String databaseRole = (String)dgDetailList.get(2);
		     		   String status = (String)dgDetailList.get(3);
		     		   if(!databaseRole.equalsIgnoreCase("PRIMARY") && status.equalsIgnoreCase("MOUNTED")){
		     			   return;
		     		   }
		     	  }
		     }

        double currShort=0;
        double currLong=0;
        Connection conn=null;
        Statement st=null;
        ResultSet rs0=null;
        ResultSet ddRs=null;
        ResultSet rs2=null;
        // Outputs are set to -1 before any early return, so a skipped run leaves -1 rather than
        // the previous values.
        longOut=-1;
        shortOut=-1;
        pctOut=-1;
        // Multitenant container databases are skipped. The log is throttled with a limit of 3, so
        // it appears on runs 1, 5, 9 and so on.
        if(isMultitenantDb && isCDB){
            if(msgLogCounter > 3 || msgLogCounter == 0) {
                this.logToErrorFile("INFO", "OraScanTest doesnot run for CDB : ", "targetHost:"+targetHost+"  reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
                msgLogCounter = 0;
            }
            msgLogCounter++;
            return ;
        }
		if(isFirstTime) {
            // Version 9 queries have no sql_id column, so they emit '-' and join plan rows on
            // address and hash_value. Later versions join on sql_id. Both detail queries keep the
            // top ten by executions (rownum < 11), while measureQuery counts every matching
            // statement.
            if(versionNum==9) {
                measureQuery = "select count(*) from (select '-' as sql_id,sq.address,sq.hash_value,sq.sql_text as sql_fulltext,sq.executions, sp.operation||' '||sp.options as access_mode,sp.object_name,sp.object_owner  from v$sql sq, v$sql_plan sp where sq.child_number = 0 and sp.child_number = 0 and sp.operation = 'TABLE ACCESS' and sp.options = 'FULL' and sq.address = sp.address  and sq.hash_value = sp.hash_value order by sq.executions desc)";
                dd_query="select * from (select '-' as sql_id,sq.address,sq.hash_value,sq.sql_text sql_fulltext,sq.executions, sp.operation||' '||sp.options as access_mode,sp.object_name,sp.object_owner  from v$sql sq, v$sql_plan sp where sq.child_number = 0 and sp.child_number = 0  and sp.operation = 'TABLE ACCESS' and sp.options = 'FULL' and sq.address = sp.address  and sq.hash_value = sp.hash_value order by sq.executions desc) where rownum < 11";
            } else {
                measureQuery = "select count(*) from (select sq.sql_id,sq.address,sq.hash_value,sq.sql_fulltext,sq.executions,sp.operation||' '||sp.options access_mode,sp.object_name, sp.object_owner from v$sql sq, v$sql_plan sp where sq.child_number = 0  and sp.child_number = 0 and sp.operation = 'TABLE ACCESS'  and sp.options = 'FULL' and sq.sql_id = sp.sql_id order by sq.executions desc)";
                dd_query = "select * from (select sq.sql_id,sq.address,sq.hash_value,sq.sql_fulltext,sq.executions,sp.operation||' '||sp.options access_mode,sp.object_name, sp.object_owner from v$sql sq, v$sql_plan sp where sq.child_number = 0  and sp.child_number = 0 and sp.operation = 'TABLE ACCESS'  and sp.options = 'FULL' and sq.sql_id = sp.sql_id order by sq.executions desc) where rownum < 11";
            }
            isFirstTime=false;
        }
      try{
          // Multitenant databases connect through getOraServiceConn; all others use getConnection.
          if (isMultitenantDb) {
              if (isSSLEnabled) {
                  conn = ConnectionManager.getOraServiceConn(entity, targetHost, portNo, oraSid, userName, userPasswd, debug, sslParametersHT);
              } else {
                  conn = ConnectionManager.getOraServiceConn(entity, targetHost, portNo, oraSid, userName, userPasswd, debug);
              }
          } else {
              if (isSSLEnabled) {
                  conn = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, userName, userPasswd, debug, sslParametersHT);
              } else {
                  conn = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, userName, userPasswd, debug);
              }
          }
          // Without a connection the run ends after logging, and the baseline is kept for the next
          // attempt.
          if(conn==null) {
              logToErrorFile("Error  :",entity,"Connection is null targetHost:"+targetHost+"  reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
              return;
          }
          try{
              st=conn.createStatement();
          }catch(Exception e) {
              logToErrorFile("Error :","OraScanTest Failed to Create Statement targetHost:"+targetHost+"  reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid,e.toString());
              e.printStackTrace();
              closeConn(conn);
              return;
          }
          String measureStr="";
          String entityName="";
          String address="";
          String hashValue="";
          
          String fullText="";
          StringBuffer tmpSb=new StringBuffer();
          StringTokenizer strTk=null;
          // If a counter row is missing, its current value stays 0, which later yields a negative
          // delta and therefore defValue.
          rs0=st.executeQuery(queryStmt);
          while(rs0.next()){
              entityName=rs0.getString(1);
              if(entityName.equalsIgnoreCase("table scans (short tables)")) {
                  currShort = rs0.getDouble(2);
              } else if(entityName.equalsIgnoreCase("table scans (long tables)")){
                  currLong= rs0.getDouble(2);
              }
          }
          closeRs(rs0);
          ddHash=new Hashtable();
          ddList=new ArrayList();
          String sqlId="";
          String execTime="";
          String exceuteCount="";
          String buffGets="";
          String diskReads="";
          String dirtyBuffers="";
          String ct="";
          String lastActiveTime="";
          ddRs=st.executeQuery(dd_query);
          while(ddRs.next()){
              sqlId = ddRs.getString("SQL_ID");
              // Null, empty or "none" column values become "-" so that every detail row keeps all
              // eight fields.
              if(sqlId==null ||sqlId.length()==0 || sqlId.equalsIgnoreCase("none")){
                  sqlId="-";
              }
              address= ddRs.getString("ADDRESS");
              if(address==null || address.length()==0 || address.equalsIgnoreCase("none")){
                  address="-";
              }
              hashValue = ddRs.getString("HASH_VALUE");
              if(hashValue==null || hashValue.length()==0 || hashValue.equalsIgnoreCase("none")){
                  hashValue="-";
              }
              
              fullText =  ddRs.getString("SQL_FULLTEXT");
              tmpSb=new StringBuffer();
              if(fullText==null || fullText.length()<=0 || fullText.equalsIgnoreCase("none")){
                  fullText="-";
              }else {
                  // Multi-line SQL is flattened by trimming each line and joining the lines with
                  // no separator; "SELECT *\n  FROM t" becomes "SELECT *FROM t".
                  strTk=new StringTokenizer(fullText,"\n");
                  while(strTk.hasMoreTokens()) {
                      tmpSb.append(strTk.nextToken().trim());
                  }
                  fullText=tmpSb.toString();
              }
              exceuteCount=ddRs.getString("EXECUTIONS");
              if(exceuteCount==null || exceuteCount.length()==0 || exceuteCount.equalsIgnoreCase("none")){
                  exceuteCount="-";
              }
              
              entityName=ddRs.getString("ACCESS_MODE");
              if(entityName==null || entityName.length()==0 || entityName.equalsIgnoreCase("none")){
                  entityName="-";
              }
              String objName=ddRs.getString("OBJECT_NAME");
              if(objName==null || objName.length()==0 || objName.equalsIgnoreCase("none")){
                  objName="-";
              }
              String objOwner=ddRs.getString("OBJECT_OWNER");
              if(objOwner==null || objOwner.length()==0 || objOwner.equalsIgnoreCase("none")){
                  objOwner="-";
              }
              
              // Field order is sql id, hash value, address, SQL text, access mode, object name,
              // owner, executions; hash value comes before address, unlike the query's column
              // order.
              String ss=sqlId+fieldSep +hashValue + fieldSep +address+fieldSep+fullText+fieldSep+entityName+fieldSep+objName+fieldSep+objOwner+fieldSep +exceuteCount;
              ddList.add(ss);
              System.out.println("[OraScanTest] ====> ddStr\t"+ss);
          }
          closeRs(ddRs);
          System.out.println("[OraScanTest]      ddList==================>"+ddList);
          System.out.println("[OraScanTest]    SID==> "+oraSid+"currShort==> "+currShort+"currLong==> "+currLong);
          // The count query runs only when the top-ten detail query found rows; otherwise the
          // count is set to 0 directly.
          if(ddList==null || ddList.size()==0) {
              fullMeasureCount=0;
          }else {
              rs2=st.executeQuery(measureQuery);
              while(rs2.next()){
                  // count(*) yields a single row; the value arrives as a string and is parsed to
                  // double.
                  fullMeasureCount=Double.parseDouble(rs2.getString(1));
                  System.out.println("[OraScanTest ] fullMeasureCount=========> "+fullMeasureCount);
              }
              closeRs(rs2);
          }
          
          // The statement and connection are closed before the deltas are computed, because the
          // remaining work uses only values already read.
          closeSt(st);
          closeConn(conn);
          double deltaLongTbl = defValue;
          double deltaShortTbl =defValue;
          // With no baseline (prev below 0), a delta keeps defValue.
          if(prevLong>=0) {
              deltaLongTbl=currLong - prevLong;
          }
          if(prevShort>=0) {
              deltaShortTbl=currShort - prevShort;
          }
          
          
          double totalDelta=0;
          // A counter that is lower than its previous value gives a negative delta, which is
          // replaced by defValue instead of being reported.
          if(deltaLongTbl<0) deltaLongTbl=defValue;
          if(deltaShortTbl<0) deltaShortTbl=defValue;
          // Example: long counter 100 to 130 and short counter 500 to 590 give deltas 30 and 90
          // and a total of 120, so pctDeltaOut is 30*100/120 = 25.
          if(deltaLongTbl>=0 && deltaShortTbl>=0) {
              totalDelta=deltaLongTbl+deltaShortTbl;
          } else {
              totalDelta=defValue;
          }
          double pctDeltaOut=0.0;
          // A zero total gives 0% rather than dividing by zero; a negative total, meaning at least
          // one delta is unavailable, gives defValue.
          if(totalDelta == 0){ pctDeltaOut=0; }
          else if(totalDelta<0){ pctDeltaOut=defValue;}else{pctDeltaOut= deltaLongTbl *100/totalDelta;}
          pctOut=pctDeltaOut;
          longOut=deltaLongTbl;
          shortOut=deltaShortTbl;
          System.out.println("[OraScanTest]==> numOutputFields........\t"+numOutputFields);
          ArrayList measureList=new ArrayList();
          measureList.add( new Double(pctDeltaOut));
          measureList.add( new Double(deltaLongTbl));
          measureList.add( new Double(deltaShortTbl));
          // List order is percentage, long delta, short delta, then the full-scan count, which is
          // added only when more than three measures are configured.
          if(measureCount>3){
              measureList.add(new Double(fullMeasureCount));
          }
          addNewMeasure(measureList);
          // The baseline moves forward only after the measures were handed to addNewMeasure, so a
          // failed run cannot shift it.
          prevLong=currLong;
          prevShort=currShort;
      } catch(Exception e) {e.printStackTrace();
          logToErrorFile("Error  :",entity+" ComputeMeasures() exception while uploading targetHost:"+targetHost+"  reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid,e.toString());
          try{if(rs2!=null)rs2.close();}catch(Exception f){}
          try{if(ddRs!=null)ddRs.close();}catch(Exception f){}
          try{if(rs0!=null)rs0.close();}catch(Exception f){}
          try{if(st!=null)st.close();}catch(Exception f){}
          try{if(conn!=null)conn.close();}catch(Exception f){}
          prevLong=-1;
          prevShort=-1;
          errorMsg= new String("Exception while executing  OraScanTest for target: "+targetHost);
      }
      
   }

   /**
    * Close helpers ignore null and swallow close exceptions so that cleanup never stops the run.
    */
   private void closeRs(ResultSet rs){
       try{if(rs!=null)rs.close();}catch(Exception f){}
   }
   private void closeSt(Statement st){
       if(st!=null){
           try{ st.close(); }catch(Exception f){}
       }
   }
   private void closeConn(Connection conn){
       if(conn!=null){
           try{ conn.close(); }catch(Exception f){}
       }
   }

   /**
    * Replaces the detail rows with an empty list; the next computeMeasures call builds a new one.
    */
   public void freeTest(){
       ddList=new ArrayList();
   }
    
    
    
    /**
     * Returns the major version as text, taken before the first dot of v$instance.version, so
     * "19.3.0.0.0" yields "19". It returns "" when there is no connection. It returns "11" when no
     * row is found or on any exception, including a version string that has no dot.
     */
    private String getVersion()
    {
        Connection conn = null;
        Statement st = null;
        ResultSet rs3 = null;
        String  oraVersion= "11";
        try {
            if (isSSLEnabled) {
                conn=ConnectionManager.getConnection(entity, targetHost,portNo,oraSid,userName,userPasswd,debug,sslParametersHT);
            } else {
                conn=ConnectionManager.getConnection(entity, targetHost,portNo,oraSid,userName,userPasswd,debug);
            }
            if(conn==null){
				return "";}
            st = conn.createStatement();
            rs3 = st.executeQuery("select version from v$instance");
            if (rs3 != null && rs3.next()){
                String str = rs3.getString("version");
                if(debug) {
                    System.out.println("[OraScanTest ] Oracle Version is : " + str);
                }
                oraVersion = str.substring(0, str.indexOf("."));
                if (oraVersion != null) oraVersion = oraVersion.trim();
            }
            rs3.close();
            st.close();
            conn.close();
            return oraVersion;
        } catch (Exception e) {
            System.out.println("OraScanTest - Failed to find version for "+reportingName);
            e.printStackTrace();
            try{ if(rs3!=null){rs3.close();} }catch(Exception f){}
            try{ if(st!=null){st.close();} }catch(Exception f){}
            try{ if(conn!=null){conn.close();} }catch(Exception f){}
            return "11";
        }
    }

}
