/*
 * Measures, for each instance of an Oracle cluster, how many sessions logged on within the last
 * measurement period, and reports it as a rate. The constructor reads the connection parameters
 * once, turns "NULL" or "none" into empty strings and decrypts passwords with EgCrypt. Each cycle,
 * computeMeasures (or main, in a three-second loop) calls debugComputeMeasures. That method may
 * build a TCPS JDBC URL, gets a connection from ConnectionManager, runs one grouped query on
 * gv$session and hands one value per instance to addNewMeasure. The fields isFirstTime and
 * prevInfoList carry state between cycles: the first successful cycle reports -5 placeholders, and
 * a failed connection reports -1 for each instance seen in the last successful query.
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

public class OraRacLisCTTest extends GenericTest {
  private String oraSid;
  private String userName;
  private String userPasswd;
  /**
   * The constructor clears this when servicename is absent, "NULL", "none" or empty. The SSL URL
   * then uses SID instead of SERVICE_NAME, and the flag is also passed to ConnectionManager.
   */
  private boolean service=true;
  private String serviceName = "";

  /**
   * Placeholder reported on the first successful cycle and when a session count cannot be parsed.
   */
  private static final double DEFAULT_MINUS_FIVE = -5.0;
  /**
   * Placeholder reported for every previously seen instance when no connection can be obtained.
   */
  private static final double DEFAULT_MINUS_ONE = -1.0;
  private boolean isFirstTime=true;
  /**
   * Look-back window in minutes, computed once on the first cycle that gets a statement.
   */
  private double measurePeriodForTest =0;
  /**
   * Instance labels from the last query. The list is reset only after a connection is obtained, so
   * a failed connection still reports the previous instances.
   */
  private ArrayList prevInfoList = new ArrayList();
  private String isSSL="";
  private String trustStorePath="";
  private String trustStoreType="";
  private String trustStorePassword="";
  
  private boolean isSSLEnabled=false;
  final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
  final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
  /**
   * Reused across calls and filled only when SSL is on and all three trust store values are
   * non-blank.
   */
  private Hashtable sslParametersHT = new Hashtable();
  
  public OraRacLisCTTest(String sa[]){
     super(sa);
     userName = getValueForParam("username");
     // Both the user name and the SID fall back to a second parameter name when the first is
     // absent, and both are normalized further below.
     if(userName == null){userName = getValueForParam("user");}
     userPasswd =  getValueForParam("password");
     oraSid = getValueForParam("info");
     if(oraSid == null){oraSid = getValueForParam("orasid");}
     serviceName = getValueForParam("servicename");
     
     isSSL=getValueForParam("ssl");
     // SSL is switched on by true, yes, T or Y in any case; anything else, including a missing
     // value, leaves it off.
     if(isSSL!=null && 	
    		 (
    				 isSSL.equalsIgnoreCase("true")
    				 ||
    				 isSSL.equalsIgnoreCase("yes")
    				 ||
    				 isSSL.equalsIgnoreCase("T")
    				 ||
    				 isSSL.equalsIgnoreCase("Y")
    		 )
    	)
     {
    	 isSSLEnabled=true;
     }
     else
     {
    	 isSSLEnabled=false;
     }
     trustStorePath=getValueForParam("truststore_path");
     if(trustStorePath == null ||
    		 trustStorePath.equalsIgnoreCase("NULL")
    		 ||
    		 trustStorePath.equalsIgnoreCase("none")){
    	 trustStorePath="";
    }
    
     trustStoreType=getValueForParam("truststore_type");
     if(trustStoreType == null ||
    		 trustStoreType.equalsIgnoreCase("NULL")
    		 ||
    		 trustStoreType.equalsIgnoreCase("none")){
    	 trustStoreType="";
    }
     
     trustStorePassword=getValueForParam("truststore_password");
     if(trustStorePassword == null ||
    		 trustStorePassword.equalsIgnoreCase("NULL")
    		 ||
    		 trustStorePassword.equalsIgnoreCase("none")){
    	 trustStorePassword="";
     }
     else{
    	 // Only real values are decrypted, so the placeholder words "NULL" and "none" are never
    	 // passed to EgCrypt.
    	 trustStorePassword = EgCrypt.decrypt(trustStorePassword);
     }
     
     if(userName == null ||
    		 userName.equalsIgnoreCase("NULL")
    		 ||
    		 userName.equalsIgnoreCase("none")){
    	 userName="";
    }
     
     if(userPasswd == null ||
    		 userPasswd.equalsIgnoreCase("NULL")
    		 ||
    		 userPasswd.equalsIgnoreCase("none")){
    	 userPasswd="";
     }
     else{
    	 userPasswd = EgCrypt.decrypt(userPasswd);
     }
     if(oraSid == null ||
    		 oraSid.equalsIgnoreCase("NULL")
    		 ||
    		 oraSid.equalsIgnoreCase("none")){
    	 oraSid="";
    }
     // serviceName itself may stay null; only the service flag records that it is unusable.
     if(serviceName == null ||
    		 serviceName.equalsIgnoreCase("NULL")
    		 ||
    		 serviceName.equalsIgnoreCase("none")
    		 ||
    		 serviceName.length()== 0
    		 ){
    	 service=false;
    }
  }
  
  /**
   * Writes one timestamped debug line to standard output, tagged with reportingName and entity.
   */
  public void printOut(String val){
	  System.out.println(" >> [ "+MY_SDF.format(new Date())+" ] "+" : "+
				"[ "+reportingName+" ] : " +
				"[ "+entity+" ] : " +
				"[ DEBUG ] : " +
				">> "+val);
  }
  
  /**
   * measureTable and enableDebug are not read here; results leave only through addNewMeasure.
   */
  public void debugComputeMeasures(Hashtable measureTable,boolean enableDebug) {
    Connection conn = null;
    Statement stmt= null;
    ResultSet rSet = null;
    try{
    	if(isSSLEnabled){
    		printOut("SSL enabled");
    		// If any trust store value is blank, the SSL table is not filled on this call, though
    		// the SSL overload of getOraClstrConn is still used below.
    		if(
    				trustStorePath.trim().length() > 0 &&
    				trustStoreType.trim().length() > 0 &&
    				trustStorePassword.trim().length() > 0 
    		  ){	
    			
    			String protocol="tcps";
    			String hostName=this.targetHost;
    			String port=this.portNo;
    			
    			String urlWithSSL="";
    			String sslParams="";
    			String serverDN="";
    			
    			// For example, host h, port 1521 and service s give
    			// jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=tcps)(HOST=h)(PORT=1521))(CONNECT_DATA=(SERVICE_NAME=s))).
    			if (service == true) {
    				String serviceName=this.serviceName;
    				urlWithSSL = "jdbc:oracle:thin:@" +
    				"(DESCRIPTION=" +
    				"(ADDRESS=(PROTOCOL="+protocol+")(HOST="+hostName+")(PORT="+port+"))" +
    				"(CONNECT_DATA=(SERVICE_NAME="+serviceName+")))";
    				
    			} else {
    				String sid=this.oraSid;
    				urlWithSSL = "jdbc:oracle:thin:@" +
    						"(DESCRIPTION=" +
    						"(ADDRESS=(PROTOCOL="+protocol+")(HOST="+hostName+")(PORT="+port+"))" +
    						"(CONNECT_DATA=(SID="+sid+")))";
    									
    			}
    			
    			// SSL settings handed over to the connection manager
    			sslParametersHT.put( "isSSLEnabled", "True");
    			sslParametersHT.put( "urlWithSSL", urlWithSSL);
    			sslParametersHT.put( "trustStorePath", trustStorePath);
    			sslParametersHT.put( "trustStoreType", trustStoreType);
    			sslParametersHT.put( "trustStorePassword",trustStorePassword);
    			sslParametersHT.put( "egReportName",reportingName);
    			sslParametersHT.put( "eGTestName",entity);
    		  } else {
    			  printOut("Please provide valid key store details");
    	     }
    		 } else {
    			printOut("SSL is not enabled");
    	   }
    	if(isSSLEnabled){
    		conn = ConnectionManager.getOraClstrConn(entity,this.targetHost,this.portNo,
    				this.oraSid,this.service,this.serviceName,
    				this.userName,this.userPasswd,this.debug,sslParametersHT);
    	}else{
    		conn = ConnectionManager.getOraClstrConn(entity,this.targetHost,this.portNo,
    				this.oraSid,this.service,this.serviceName,
    				this.userName,this.userPasswd,this.debug);
    	}		
      // With no connection, each instance from the last successful query gets measureCount values
      // of -1, and prevInfoList is kept for the next failure. Before any successful query the list
      // is empty, so nothing is reported.
      if(conn == null) {
    	logToErrorFile("Error  :",entity,"Connection is null for targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid+ " serviceName:"+serviceName);
    	printOut("Connection is null ");
        for(int i=0 ; i < prevInfoList.size(); i++){
          ArrayList newMeasureList = new ArrayList();
          String savedInfoName = (String)prevInfoList.get(i);
          for(int j=0 ; j<this.measureCount ;j++){
            newMeasureList.add(new Double(DEFAULT_MINUS_ONE));
          }
          printOut("Adding measureList :"+newMeasureList);
          addNewMeasure(savedInfoName, newMeasureList);
        }// End For
        return;
      }
      // Cleared only now that a connection exists, so the rows read below replace the previous
      // instance list.
      prevInfoList = new ArrayList();
      try{
         stmt = conn.createStatement();
      }catch(Exception e){
    	 logToErrorFile("Error :",entity+" Failed to Create Statement targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid+ " serviceName:"+serviceName,e.toString());
         e.printStackTrace();
         closeConn(conn);
         return;
      }
      if(isFirstTime){
    	 // The cast applies to measurePeriod before the division, so this is integer division to
    	 // whole minutes: 300000 gives 5, 90000 gives 1, and anything under 60000 gives 0.
    	 measurePeriodForTest = (int)measurePeriod/(1000*60);
      }
      // Counts, per instance, the sessions whose logon_time falls within the last
      // measurePeriodForTest minutes; dividing by 24*60 turns minutes into days for sysdate
      // arithmetic. Instance 1 is labelled "DB01".
      String query="select 'DB0'||inst_id ,count(case when logon_time >= sysdate - "+measurePeriodForTest+"/(24*60) then 1 end) from gv$session " +
      		" group by inst_id";
      printOut(entity+" query :"+query+" targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+this.portNo+" SID :"+this.oraSid+ " serviceName:"+this.serviceName);
      rSet = stmt.executeQuery(query);
      Hashtable metricHash = new Hashtable();
      double metricValue = 0.0;
      while(rSet.next()){
        String instId=rSet.getString(1); //DB0
        String sessCt = rSet.getString(2);
        // A null, blank or non-numeric count becomes -5.
        double tempDouble = getDoubleValue(sessCt);
        metricHash.put(instId, new Double(tempDouble));
        prevInfoList.add(instId);
      }
      // Closed as soon as the rows are read. The finally block closes them again, which JDBC
      // treats as a no-op.
      this.closeRset(rSet);
      this.closeStmt(stmt);
      this.closeConn(conn);

      printOut(" metricHash :"+metricHash+" targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+this.portNo+" SID :"+this.oraSid+ " serviceName:"+this.serviceName);

      if(metricHash != null && metricHash.size() > 0){
        Enumeration setKeys = metricHash.keys();
        // The first cycle reports -5 for each instance and then clears isFirstTime, so later
        // cycles report rates. If the first query returns no rows, isFirstTime stays set.
        if(isFirstTime){
          while(setKeys.hasMoreElements()){
        	String instanceID =	(String)setKeys.nextElement();
            ArrayList newMeasureList = new ArrayList();
            newMeasureList.add(new Double(DEFAULT_MINUS_FIVE));
            addNewMeasure(instanceID, newMeasureList);
            printOut(" instanceID :"+instanceID+" measureList :"+newMeasureList+" targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+this.portNo+" SID :"+this.oraSid+ " serviceName:"+this.serviceName);
          }//End while
          isFirstTime = false;
        }else{ // Not first time
          while(setKeys.hasMoreElements()){
            String instanceID =  (String)setKeys.nextElement();
            double currentValue = getDoubleVal((Double)metricHash.get(instanceID));
            // The raw count, not a difference, is divided by timeSinceLastTest: 30 sessions over
            // 60 gives 0.5, and a -5 from a bad parse gives 0.
            double measureCalc = perSecCalc(currentValue);
            ArrayList newMeasureList = new ArrayList();
            newMeasureList.add(new Double(measureCalc));
            printOut(" instanceID :"+instanceID+" measureList :"+newMeasureList+" targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+this.portNo+" SID :"+this.oraSid+ " serviceName:"+this.serviceName);
            addNewMeasure(instanceID, newMeasureList);
          }// End While
        } // End else Not first time
      }// End if metric hash not null
    }catch(Exception e){
        // Any SQL or other failure is logged and no measures are reported for this cycle; finally
        // still releases the resources.
        e.printStackTrace();
        logToErrorFile("Error :",entity+" computeMeasure() Exception while uploading targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid+ " serviceName:"+serviceName,e.toString());
        return;
    }finally {
       this.closeRset(rSet);
       this.closeStmt(stmt);
       this.closeConn(conn);
    }
  }
//========================================================================================================================================
  public double getDoubleVal(Double dVal){
      // A null input yields 0.
      double tempDoub = 0.0;
      if(dVal != null){
        tempDoub = dVal.doubleValue();
      }
      return tempDoub;
  }
//========================================================================================================================================
  private double getDiff(double currentVal , double lastVal){
      // Returns -5 when either value is negative or the current value is below the last, as with
      // 10 after 25. Otherwise it returns the difference, so 25 after 10 gives 15.
      double diff = DEFAULT_MINUS_FIVE;
      if(currentVal < 0 || lastVal < 0 || currentVal < lastVal){
        return diff;
      }
      diff = (currentVal - lastVal);
      return diff;
  }
//========================================================================================================================================
  private double perSecCalc(double diff){
    double valuePerSec = 0.0;
    // Negative input or a non-positive timeSinceLastTest yields 0 instead of a negative or
    // infinite rate.
    if(diff < 0 || timeSinceLastTest <= 0){
        return valuePerSec;
    }
    valuePerSec = (diff / timeSinceLastTest);
    return valuePerSec;
  }
//========================================================================================================================================
  private double getDoubleValue(String doubleVal){
    // Returns -5 for null, blank or unparsable text. Parse errors are printed and not rethrown.
    double tempDouble = DEFAULT_MINUS_FIVE;
    try{
      if(doubleVal == null || doubleVal.trim().length() <= 0){return tempDouble;}
      tempDouble = Double.parseDouble(doubleVal);
    }catch(Exception e){e.printStackTrace();}
    return tempDouble;
  }
//========================================================================================================================================
   void closeRset(ResultSet rSet){
     // Close failures are swallowed, so cleanup in finally never throws.
     try{
    	 if(rSet != null){rSet.close();}
       	rSet = null;
     }catch(Exception e){rSet = null;}
   }
   void closeStmt(Statement stmt){
     try{
    	 if(stmt != null){stmt.close();}
    	 stmt = null;
     }catch(Exception e){stmt = null;}
   }
   void closeConn(Connection conn){
     try{
    	 if(conn != null){conn.close();}
         conn = null;
       }catch(Exception e){conn = null;}
   }
//========================================================================================================================================

   public static void main(String[] args) {
	   // Standalone run: with the command-line parameters, repeats a measurement cycle every three
	   // seconds without end.
	   OraRacLisCTTest ot = new OraRacLisCTTest(args);
	   int i=0;
	   while(true){
	   i=i+1;
		    try{Thread.sleep(3000);}catch(Exception e){}
		    ot.debugComputeMeasures(new Hashtable(), true);			   
	   }
  }

public void computeMeasures(Hashtable measureTable) {
	// Agent entry point that delegates each cycle to debugComputeMeasures.
	debugComputeMeasures(measureTable,false);
	
}

}
