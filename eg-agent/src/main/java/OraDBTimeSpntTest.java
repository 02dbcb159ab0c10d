/*
 * Collects per-wait-class waiting time for user sessions of an Oracle database and reports each
 * class's share of the total as a measure. The constructor reads the parameters, turns missing,
 * "NULL" or "none" values into empty strings, decrypts the passwords and loads a separator that
 * all instances share. computeMeasures then builds SSL settings if asked. Until version detection
 * succeeds, it also checks Data Guard and the version. It skips container databases and mounted
 * non-primary databases, queries v$session_wait_class joined to v$session, and groups the rows by
 * wait class and sid. It sums each class, turns the sums into percentages and passes them to
 * addNewMeasure. ddhash keeps per-class detail lines from call to call until freeTest replaces it.
 */
import com.eg.EgCrypt;
import com.eg.EgTesterInfo;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class OraDBTimeSpntTest extends GenericTest	{
    

    public String username="";
    public String password="";
    public String oraSid="";
    /**
     * ddline holds the last detail line built. ddhash maps a wait class name to an ArrayList of
     * such lines and is only reset by freeTest.
     */
    public String ddline="";
    public Hashtable ddhash = new Hashtable();

    private final static int i_measureCount=1;
    /**
     * Static and shared by every instance: it stays empty until a constructor loads it from
     * EgTesterInfo, and the loading is guarded by syncLock.
     */
    private static String fieldSep = new String ("");
    private static String syncLock = new String ("x");
    
    private boolean isOracle12c = false;
    private boolean isCDB = false;
    /**
     * Throttles repeated log messages. A message is written when the counter is 0 or above a
     * threshold, the counter is reset to 0 and then incremented. With threshold 5 this logs on
     * calls 1, 7, 13 and so on. With threshold 3 it logs on calls 1, 5, 9. Both throttled paths
     * share this one counter.
     */
    private int msgLogCounter = 0;  
    private boolean isMultitenantDb = false;
    private boolean isDataguardEnabled = false;  
    /**
     * Stays true until the version list comes back with more than two entries, so Data Guard and
     * version detection are retried on every call until then.
     */
    private boolean isInitCheckNeeded = true; 
    private String isSSL = "";
	private String trustStorePath = "";
	private String trustStoreType = "";
	private String trustStorePassword = "";
	private boolean isSSLEnabled = false;
	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
	
	/**
	 * Filled by computeMeasures only when SSL is on and all three truststore values are non-blank,
	 * then handed to every SSL variant of the ConnectionManager calls.
	 */
	private Hashtable sslParametersHT = new Hashtable();
	
    public OraDBTimeSpntTest(String[] args) {

      super(args);

      setMeasureCount(i_measureCount);

      // Falls back to the "user" parameter when "username" is absent.
      username = getValueForParam("username");
		if (username == null) {
			username = getValueForParam("user");

		}

		password = getValueForParam("password");
		oraSid = getValueForParam("info");
		
		isSSL = getValueForParam("ssl");
		// SSL is on only for "true", "yes", "T" or "Y" in any case. A missing value or any other
		// value turns it off.
		if(isSSL != null  && (isSSL.equalsIgnoreCase("true")  || isSSL.equalsIgnoreCase("yes")  || isSSL.equalsIgnoreCase("T")  || isSSL.equalsIgnoreCase("Y"))){
			isSSLEnabled = true ;
		}
		else {
			isSSLEnabled = false ;
		}

		trustStorePath = getValueForParam("truststore_path");
		// The empty branch keeps the value as given. Only null, "NULL" or "none" become empty,
		// which later makes the SSL settings incomplete.
		if (!(trustStorePath == null) && 
				!(trustStorePath.equalsIgnoreCase("NULL")) && 
				!(trustStorePath.equalsIgnoreCase("none"))) {
			
		}
		else {
			trustStorePath = "";
		}

		trustStoreType = getValueForParam("truststore_type");
		if (!(trustStoreType == null) && 
				!(trustStoreType.equalsIgnoreCase("NULL")) && 
				!(trustStoreType.equalsIgnoreCase("none"))) {
			
		}
		else {
			trustStoreType = "";
		}

		trustStorePassword = getValueForParam("truststore_password");
		if (!(trustStorePassword == null) && 
				!(trustStorePassword.equalsIgnoreCase("NULL")) && 
				!(trustStorePassword.equalsIgnoreCase("none"))) {
			
			// Decrypted only when a real value was supplied, so an empty password is never passed
			// to EgCrypt.
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);
			
		}
		else {
			trustStorePassword = "";
		}
		
		isNewDynamicInfoTest=true;
		
		if (username == null) {
	    	  username="";
	      } else {
	    	  if ((username.equalsIgnoreCase("NULL")) || (username.equalsIgnoreCase("none"))) {
	    		  username ="";
	    	  }
	      }

		if (password == null) {
			password="";
		} else {
			if ((password.equalsIgnoreCase("NULL")) || (password.equalsIgnoreCase("none"))) {
				password ="";
			} else {
				// Only a real password is decrypted. Null, "NULL" and "none" all become the empty
				// string first.
				password = EgCrypt.decrypt(password); 
			}
		}

		if (oraSid == null) {
			oraSid="";
		} else {
			if ((oraSid.equalsIgnoreCase("NULL")) || (oraSid.equalsIgnoreCase("none"))) {
				oraSid ="";
			}
		}

		this.setSid(oraSid);

		// The outer check avoids taking the lock once the separator is loaded. The recheck inside
		// the lock stops a second constructor from loading it again after waiting on syncLock.
		if (fieldSep.length()==0) {
			synchronized (syncLock) { // test again to protect synch. block
				if (fieldSep.length()==0) {
					EgTesterInfo teInfo = new EgTesterInfo("agent");  
					fieldSep=teInfo.getDDSeparator1();
				}
			}
				
		}
		
    }
    
    public void printOut(String pstrMsg)
    {
    	System.out.println(" >> [ " +MY_SDF.format(new Date())+ " ]  : [ "+reportingName+" ] : [ "+this.entity+" ] : [ DEBUG ] : >> " +pstrMsg);
    }
    public void computeMeasures(Hashtable measureTable) {

		if (isSSLEnabled){
			printOut("SSL enabled");
			// If any truststore value is blank, this only prints a message and sslParametersHT
			// keeps whatever it held. The SSL branches below still run because isSSLEnabled stays
			// true.
			if (trustStorePath.trim().length() <= 0 ||trustStoreType.trim().length() <= 0 || trustStorePassword.trim().length() <= 0) {

				printOut("Please provide valid key store details");
			} else {
				
				String protocol = "tcps";
		    	String host = this.targetHost;
		    	String Port = this.portNo;
		    	String instancename = this.oraSid;
		    	// Builds a tcps descriptor with the sid used as SERVICE_NAME. For example, host
		    	// db1, port 2484 and sid ORCL give
		    	// ...(HOST=db1)(PORT=2484))(CONNECT_DATA=(SERVICE_NAME=ORCL))).
		    	String urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="
						+ protocol
						+ ")"
						+ "(HOST="
						+ host
						+ ")(PORT="
						+ Port
						+ "))"
						+ "(CONNECT_DATA=(SERVICE_NAME=" + instancename + ")))";
		    	sslParametersHT.put("isSSLEnabled", "True");
		    	sslParametersHT.put("urlWithSSL",urlWithSSL );
		    	sslParametersHT.put("trustStorePath", trustStorePath);
		    	sslParametersHT.put("trustStoreType", trustStoreType);
		    	sslParametersHT.put("trustStorePassword", trustStorePassword);
		    	sslParametersHT.put("egReportName", reportingName);
		    	sslParametersHT.put("eGTestName", entity);

			}
		}else{ 
			printOut("SSL is not enabled");
		}

	  
	  if(isInitCheckNeeded){

			if (isSSLEnabled){

				// The Data Guard result is computed only during the init phase and kept for all
				// later calls.
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(this.entity,this.targetHost,this.portNo,this.oraSid,this.username,this.password,this.debug,this.reportingName,sslParametersHT);
			} else {

				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(this.entity,this.targetHost,this.portNo,this.oraSid,this.username,this.password,this.debug,this.reportingName);
			}

			ArrayList versionList = new ArrayList();

			// The list is keyed by reportingName:oraSid. Index 0 is the major version as an
			// Integer, index 1 is "true" for a CDB, and index 2 is "true" for multitenant. Index 2
			// is read only when the version is 12 or higher.
			versionList = ConnectionManager.getOracleVersionDetail(reportingName+":"+oraSid);

			if(versionList != null && versionList.size() > 2){
				int versionNo = ((Integer)versionList.get(0)).intValue();
				if(((String) versionList.get(1)).equalsIgnoreCase("true")){
					isCDB = true;
				}
				if(versionNo >= 12){
					isOracle12c = true;
					if(((String) versionList.get(2)).equalsIgnoreCase("true")){
						isMultitenantDb = true;
					}
				}
				isInitCheckNeeded = false;
				
			}else{
				
				// With the > 5 threshold this message appears on the first failing call and then
				// once every sixth call.
				if(msgLogCounter > 5 || msgLogCounter == 0){
					logToErrorFile("INFO ",entity+" Couldn't able to find oracle version, versionList :"+versionList,"targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
					msgLogCounter = 0 ; 
				}
				msgLogCounter++;	
				
			}
			
		}
		
		if(isDataguardEnabled){

			Hashtable dataGuardDetail = new Hashtable();

			if (isSSLEnabled){

				dataGuardDetail = ConnectionManager.getDataGuardStatus(this.entity,this.targetHost,this.portNo,this.oraSid,this.username,this.password,this.debug,this.reportingName,sslParametersHT);
			} else {

				dataGuardDetail = ConnectionManager.getDataGuardStatus(this.entity,this.targetHost,this.portNo,this.oraSid,this.username,this.password,this.debug,this.reportingName);
			}	
			
			// No measures are reported this cycle when the status lookup returns nothing for this
			// database.
			if(dataGuardDetail == null || dataGuardDetail.size() == 0){
				return;
			}
			
		    ArrayList<String> dataGuardDetailList = (ArrayList) dataGuardDetail.get(reportingName+":"+oraSid);
		    
		    if(dataGuardDetailList == null || dataGuardDetailList.size() <= 0){ 
		    	return;
		    }
			
		    // Index 2 is read as the database role and index 3 as the open mode. A non-primary
		    // database that is only mounted is skipped because it cannot run the query below.
		    String dbRole = dataGuardDetailList.get(2);
			String dbOpenMode = dataGuardDetailList.get(3);
			
			if(!dbRole.equalsIgnoreCase("PRIMARY") && dbOpenMode.equalsIgnoreCase("MOUNTED")){
				return;
			}
			
		}

		Connection oraconn = null;
		Statement stmt = null;
		ResultSet rs = null;

		ArrayList ddlineValues = new ArrayList();
		
		// Rows are joined on both sid and serial#. The username > '0' filter drops sessions whose
		// username is null, and only rows with time_waited above 0 are kept.
		String query="select a.sid,a.serial#,nvl(b.username,'0') username,b.machine,b.program,"
			+"a.wait_class, a.total_waits, a.time_waited from "
			+"v$session_wait_class a,v$session b where "
			+"a.sid=b.sid and a.serial#=b.serial# and b.username > '0' and a.time_waited > 0";
		
		double TotalPriority = -1d * (double) 5;
		double class_sql_cpm = - (double) 5; // arbitrary low value
		
		
        try {

			String sidInString  ="";
			String serialNoInString ="";
			String usernameInString ="";
			String programInString  ="";
			String waitClassInString =""; 
			double TOTAL_WAITS =0;
			double TIME_WAITED = 0;
			    
			  // A CDB returns without measures. A multitenant non-CDB connects by service, and
			  // every other database uses getConnection.
			  if(isMultitenantDb){
				  if(isCDB){
					  
					  if(msgLogCounter > 3 || msgLogCounter == 0){
						  logToErrorFile("INFO","OraDBTimeSpntTest doesnot run for CDB : ","targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
						  msgLogCounter = 0 ; 
					  }
					  msgLogCounter++;	
					  
					  return ;
				  }else{
					  //Connecting Multitenant DB
					  if (isSSLEnabled){
					    	//connect using SSL
						  oraconn = ConnectionManager.getOraServiceConn(entity,this.targetHost, this.portNo, oraSid, username, password, debug,sslParametersHT);
					  }else {
						  oraconn = ConnectionManager.getOraServiceConn(entity,this.targetHost, this.portNo, oraSid, username, password, debug);
						
					  }
				  }
				  
			  }else{
				  
				  if (isSSLEnabled){
				    	//connect using SSL
					  oraconn = ConnectionManager.getConnection(entity,this.targetHost, this.portNo, oraSid, username, password, debug,sslParametersHT);
				  }
				  else {
					  oraconn = ConnectionManager.getConnection(entity,this.targetHost, this.portNo, oraSid, username, password, debug);
					  
				  }
			  }
		     // Without a connection nothing has been opened yet, so returning here leaves the
		     // finally block nothing to close.
		     if (oraconn == null) {
		    	 logToErrorFile("Error  :",entity,"Connection is null targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
		    	 return;
		     }

		   try {
			  stmt = oraconn.createStatement();
		   }
		   catch(Exception ssEx) {
	    	   logToErrorFile("Error :","OraDBTimeSpntTest Failed to Create Statement targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid,ssEx.toString());
	    	   ssEx.printStackTrace();

			   // close connection
			   try {
				   if (oraconn!=null) oraconn.close();
			   } catch (Exception check) { }

			   return;

		   }
		   rs = stmt.executeQuery(query);
	      
	      	String colValue1="";
			String colValue2="";
			String colValue3="";
			String colValue4="";
			String colValue5="";
			double colValue6 = 0.0;
			double colValue7 = 0.0;

			Hashtable hashtables = new Hashtable();
			ArrayList lstMeasDiffValues = new ArrayList();

				while (rs.next()) {
					ArrayList waitClassList = new ArrayList();

					sidInString = rs.getString("SID");
					serialNoInString = rs.getString("SERIAL#");
					usernameInString = rs.getString("USERNAME");
					programInString = rs.getString("PROGRAM");

					waitClassInString = rs.getString("WAIT_CLASS");
					TOTAL_WAITS  = rs.getDouble("TOTAL_WAITS");
					TIME_WAITED  = rs.getDouble("TIME_WAITED");

					// A null, blank or literal "null" program name becomes "-" in both the list
					// and the detail line.
					if(programInString == null || programInString.trim().equalsIgnoreCase("null") || programInString.trim().length() == 0){
						programInString = "-";
					}
					
					// Positions matter: 0 is sid, 1 is wait class, 2 is total waits, 3 is time
					// waited, 4 is username and 5 is program. The summing loop below reads them by
					// these indexes.
					waitClassList.add(sidInString);	//0
					waitClassList.add(waitClassInString);
					waitClassList.add(new Double(TOTAL_WAITS));
					waitClassList.add(new Double(TIME_WAITED));
					waitClassList.add(usernameInString);
					waitClassList.add(programInString);
					
					// Detail fields, in this order and joined with fieldSep, are username, sid,
					// serial#, total waits, time waited and program.
					ddline=usernameInString + fieldSep + sidInString + fieldSep + serialNoInString + fieldSep +  TOTAL_WAITS + fieldSep + TIME_WAITED + fieldSep + programInString;

					if(!ddhash.containsKey(waitClassInString)){

						ArrayList arrDD = new ArrayList();
						arrDD.add(ddline);
						ddhash.put(waitClassInString,arrDD);
					}else{
						ArrayList arrDD = (ArrayList) ddhash.get(waitClassInString);
						arrDD.add(ddline);
						ddhash.put(waitClassInString,arrDD);
					}
 
					// The inner table is keyed by sid alone, so a later row with the same wait
					// class and sid replaces the earlier one in the sums, although both lines stay
					// in ddhash.
					if(!hashtables.containsKey(waitClassInString)){
						
						Hashtable ht  = new Hashtable();
						ht.put(sidInString, waitClassList);
						hashtables.put(waitClassInString,ht);
					}else{
						
						Hashtable ht = (Hashtable) hashtables.get(waitClassInString);
						ht.put(sidInString, waitClassList); //adding sid  
						hashtables.put(waitClassInString,ht);
					}
				}
				
				System.out.println("[OraDBTimeSpntTest]First - HashTable --->>>>"+hashtables);
				
				// Resources are closed as soon as the rows are read. The finally block closes them
				// again and ignores any errors.
				try {
					if(rs != null){
						rs.close();
					}
					if(stmt != null){
						stmt.close();
					}	
					
					if(oraconn!=null) {
						oraconn.close() ; // close connection
					}
		       } 
		       catch (Exception ex) {
		       }
		
				Enumeration e = hashtables.keys();	
				Hashtable ht = new Hashtable();
				
				double TotalA = 0.0 ;
				
				while(e.hasMoreElements()){
					
					String session = (String) e.nextElement();
					Hashtable tempHT = (Hashtable) hashtables.get(session);
					double TotalTWTimeWaited = 0.0;
					double A;
					double B; 
					double AvgA=0.0;
					double subCount=0.0;
					Enumeration ee = tempHT.keys();	
					while(ee.hasMoreElements()){
						
						ArrayList waitClassListTemp  = (ArrayList) tempHT.get((String) ee.nextElement());
						A = 0.0;
						B = 0.0;
						TOTAL_WAITS = ((Double) waitClassListTemp.get(2)).doubleValue();
						TIME_WAITED = ((Double) waitClassListTemp.get(3)).doubleValue();
						ArrayList lstMeasurements = new ArrayList();
						waitClassInString = (String) waitClassListTemp.get(1);
						usernameInString = (String) waitClassListTemp.get(4);
						programInString =  (String) waitClassListTemp.get(5);
						
						
							
							// Example: 250 centiseconds over 5 waits gives A = 2.5 seconds added
							// to AvgA, and 0.5 seconds per wait added to TotalTWTimeWaited. AvgA
							// ends as the class's summed seconds, and subCount counts the rows
							// that contributed.
							if(TOTAL_WAITS >0 && TIME_WAITED > 0){
							    B = TIME_WAITED;
							    subCount++;
							    A = B / (double) 100  ;
							    AvgA = AvgA+A ;
							    TIME_WAITED= A;  // divide by 100 to reduce Big numbers, Time is in Centisecond
							    double TIME_WAITED_temp=TIME_WAITED/TOTAL_WAITS;
							    
							    TotalTWTimeWaited  = TotalTWTimeWaited + TIME_WAITED_temp;
							}

						}
					
					
						
						// TotalA sums the seconds of every class, including Idle, and is the
						// denominator for every percentage below.
						TotalA = TotalA + AvgA;

						ArrayList waitClassListFinal = new ArrayList();
						waitClassListFinal.add(new Double(TotalTWTimeWaited));
						waitClassListFinal.add(new Double(AvgA));
						waitClassListFinal.add(new Double(subCount));
						ht.put(session, waitClassListFinal);
				}

				e = ht.keys();	
				
				while(e.hasMoreElements()){
					
					
					ArrayList waitClassListFinal = new ArrayList();
					
					String session = (String) e.nextElement();
					
					ArrayList lstMeasurementsTemp = (ArrayList) ht.get(session);
					
					// Each class's seconds are taken as a percentage of TotalA. For example, Idle
					// at 30 s and User I/O at 10 s give TotalA = 40 and User I/O = 25.0.
					double subLoopTime=((Double) lstMeasurementsTemp.get(1)).doubleValue()/TotalA*100;
					
					waitClassListFinal.add(new Double(subLoopTime));
					System.out.println("["+this.getClass().getName() + "]"+"- INFO-"+session+"-MEASURELIST--"+waitClassListFinal);
					
					// idle waits are not reported as a measure
					if ("Idle".equals(session)) {
						// Idle time stays in TotalA, so the reported classes add up to less than
						// 100 whenever sessions were idle.
						continue;
					}
				addNewMeasure(session,waitClassListFinal);
				
				}

	} catch (Exception e) {
	
		logToErrorFile("Error :","OraDBTimeSpntTest computeMeasures() targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid,e.toString());
		e.printStackTrace();
    	// errorMsg records the failure. The finally block still closes whatever was opened.
    	errorMsg = new String("Exception while executing  OraDBTimeSpntTest for target: "+targetHost);
    	
    	return;
    } finally {

		try {
			if(rs != null){
				rs.close();
			}
			
			if (stmt != null) {
				stmt.close();

			}
			//close connection
			if (oraconn!=null) {
				oraconn.close();
			}

		} catch (Exception ex) {
			System.out.println("Exception Occured in ["+this.getClass().getName() + "].computeMeasures() in finally block :"+ex.toString());
		}
    }
}

   public void freeTest() {
	         // Discards all detail lines collected by earlier computeMeasures calls.
	         ddhash = new Hashtable();
   }

  public static void main(String argv[]) {
   	
    // Runs a single collection cycle using the command-line arguments as test parameters.
    OraDBTimeSpntTest tst = new OraDBTimeSpntTest(argv) ;
    
    Hashtable measures = new Hashtable()  ;
    
    tst.computeMeasures(measures)     ;

  }
  
}
