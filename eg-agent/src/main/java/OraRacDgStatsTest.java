/*
 * Reads Oracle connection settings from the test's parameters, then on each run asks
 * ConnectionManager whether the target database has Data Guard and what role it holds. For a
 * non-primary database it queries V$DATAGUARD_STATS, turns the apply lag, transport lag and apply
 * finish time from "+DD HH:MM:SS" text into minutes and the estimated startup time from seconds
 * into minutes, and reports the four values in that order through addNewMeasure. An empty status
 * table, a missing database entry or a PRIMARY role yields -5 for every measure instead, while an
 * unavailable Data Guard reports nothing. When SSL is on, a table of SSL settings built in
 * computeMeasures goes to every ConnectionManager call.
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

/**
 * Collects Data Guard lag statistics from a secondary Oracle database.
 */

public class OraRacDgStatsTest extends GenericTest {

	/**
	 * Each of these strings is taken from the test parameters in the constructor; "NULL" or "none"
	 * in any casing is turned into an empty string.
	 */
	private String oraSid = "";
	private String username = "";
	private String password = ""; 
	/**
	 * Static, so one separator is shared by every instance; it is filled once from EgTesterInfo
	 * under the sync0 lock.
	 */
	private static String fieldSep = new String("");
	private static String sync0 = new String("x");
	/**
	 * Recomputed on every computeMeasures call from ConnectionManager; false makes the run return
	 * before any measure is added.
	 */
	private boolean isDataguardEnabled = false;
	/**
	 * Throttles the repeated INFO log lines: a message is written when the counter is 0 or above
	 * 3, then reset and incremented, so with calls 1 to 9 the log is written on calls 1, 5 and 9.
	 */
	private int msgLogCounter = 0;
	/**
	 * Set to true as soon as the reported role is not PRIMARY and never reset back to false.
	 */
	private boolean isSecondaryRole = false;
	/**
	 * Multipliers that bring every part of an interval into minutes: a day counts 1440, an hour
	 * 60, a second 1/60.
	 */
	final int HOURS_TO_MINUTES_CONVERSION = 60;
	final int DAYS_TO_MINUTES_CONVERSION = 24 * HOURS_TO_MINUTES_CONVERSION;
	final double SECONDS_TO_MINUTES_CONVERSION = 1.0 / 60;
	private String serviceName="";
	private boolean service=true;
	private String isSSL = "";
	private String trustStorePath = "";
	private String trustStoreType = "";
	private String trustStorePassword = "";
	private boolean isSSLEnabled = false;
	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
	/**
	 * Per-instance formatter used only to timestamp printOut lines.
	 */
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
	/**
	 * Filled only when SSL is enabled and all three truststore values are non-blank; it lives
	 * across runs, and the same keys are overwritten each time.
	 */
	private Hashtable sslParametersHT = new Hashtable();
	
	/**
	 * Parameters are read in the order shown: "username" falls back to "user" and "info" falls
	 * back to "orasid" when the first name gives null.
	 */
	public OraRacDgStatsTest(String[] args) {
		super(args);
		
		setMeasureCount(this.measureCount);

		username = getValueForParam("username");
		if(username==null)
			username = getValueForParam("user");
		
		password = getValueForParam("password");
		oraSid = getValueForParam("info");

		if(oraSid==null)
			oraSid = getValueForParam("orasid");
			
		serviceName = getValueForParam("servicename");

		// A null username or the words NULL or none mean no user, so an empty string is passed to
		// the connection calls.
		if((username==null)||	(	username.equalsIgnoreCase("NULL")||
									username.equalsIgnoreCase("none")	)	)
			username = "";		
		
		// The password parameter holds an encrypted value; it is decrypted with EgCrypt only when
		// it is present and not NULL or none, otherwise it becomes empty.
		if(	(password!=null)&&
				(	!password.equalsIgnoreCase("NULL")&&
					!password.equalsIgnoreCase("none")	)	
			) {
			password = EgCrypt.decrypt(password);
		} else {
			password ="";
		}
			
		if(	(oraSid==null)||
			(	oraSid.equalsIgnoreCase("NULL")||
				oraSid.equalsIgnoreCase("none")	)	)
			oraSid = "";
		// A missing or blank service name makes every connection and lookup use the SID instead.
		if(	(serviceName==null) ||
			(	serviceName.equalsIgnoreCase("NULL")||
				serviceName.equalsIgnoreCase("none")||
				(serviceName.length()==0))	){
			//if serviceName is not specified by user, run this test  for sid
			service = false;
		}
		
		isSSL = getValueForParam("ssl");
	    // Accepts true, yes, T or Y in any casing; any other value, including null, leaves SSL
	    // off.
	    if((isSSL != null)  && ((isSSL.equalsIgnoreCase("true")) || (isSSL.equalsIgnoreCase("yes")) || (isSSL.equalsIgnoreCase("T")) || (isSSL.equalsIgnoreCase("Y")))) {
	    	isSSLEnabled = true;
	    } else {
	    	isSSLEnabled = false;
	    }
	    
		trustStorePath = this.getValueForParam("truststore_path");
	    if((trustStorePath==null) || (trustStorePath.equalsIgnoreCase("NULL") || (trustStorePath.equalsIgnoreCase("none")))) {
	    	trustStorePath ="";		
	    }

		trustStoreType = this.getValueForParam("truststore_type");
	    if((trustStoreType==null) || (trustStoreType.equalsIgnoreCase("NULL") || (trustStoreType.equalsIgnoreCase("none")))) {
	    	trustStoreType ="";
	    }
		
		trustStorePassword = this.getValueForParam("truststore_password");
	    if((trustStorePassword!=null) && (!trustStorePassword.equalsIgnoreCase("NULL") && (!trustStorePassword.equalsIgnoreCase("none")))) {
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);
	    } else {
	    	trustStorePassword = "";
	    }

		// Double-checked initialisation: the outer test skips the lock once the separator is set,
		// and the inner test stops a second thread from loading it again.
		if (fieldSep.length() == 0)
			synchronized (sync0) {
				if(fieldSep.length()==0) {
					EgTesterInfo egti = new EgTesterInfo("agent");
					fieldSep = egti.getDDSeparator1();
				}
			}
		
	}
	
	/**
	 * Runs one collection cycle; it relies on fields set by the constructor and on targetHost,
	 * portNo, entity and reportingName from GenericTest.
	 */
	@SuppressWarnings("unchecked")
	public void computeMeasures(Hashtable measureTable) {
		// if ssl connection is enabled then prepare ssl connection parameters and pass it to connection manager
		if(isSSLEnabled) {
			printOut("SSL enabled");
			String protocol = "tcps";
			String urlWithSSL = "";
			
			// All three truststore values must be non-blank; otherwise only a message is printed
			// and the SSL table stays as it was, though the SSL overloads are still used below.
			if((trustStorePath.trim().length() > 0) && (trustStoreType.trim().length() > 0) && (trustStorePassword.trim().length() > 0)) {

				if(service){
					urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+ protocol +")(HOST="+ targetHost +")(PORT="+ portNo +"))(CONNECT_DATA=(SERVICE_NAME="+ serviceName +")))";
				}else{
					urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+ protocol +")(HOST="+ targetHost +")(PORT="+ portNo +"))(CONNECT_DATA=(SID="+ oraSid +")))";
				}
				
				sslParametersHT.put("isSSLEnabled", "True");
				sslParametersHT.put("urlWithSSL", urlWithSSL);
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
			
		// Both branches call the same check; the SSL overload also receives the SSL settings
		// table.
		if(isSSLEnabled) {
			isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid,service, serviceName, username, password, debug, reportingName, sslParametersHT);
		} else {
			isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid,service, serviceName, username, password, debug, reportingName);
		}
		printOut("isDataguardEnabled :"+isDataguardEnabled);
		if(!isDataguardEnabled){
				// Data Guard not available: the throttled INFO line is logged and the method
				// returns without adding any measure.
				if(msgLogCounter>3||msgLogCounter==0){
					logToErrorFile("INFO :", entity + " will run only for  Data guard enabled Secondary Oracle database  ",  "targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName);
					msgLogCounter=0;
				}
			
			msgLogCounter++;	
			printOut("Due to Data guard enabled :"+isDataguardEnabled+", returning null");
			return;
		}else{
		
		// Maps "reportingName:serviceName" or "reportingName:SID" to a list whose entries 1, 2 and
		// 3 are read below as status, role and open mode.
		Hashtable dataGuardHash = new Hashtable();
		
		if(isSSLEnabled) {
			dataGuardHash = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, service, serviceName, username, password, debug, reportingName, sslParametersHT );
		} else {
			dataGuardHash = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, service, serviceName, username, password, debug, reportingName );
		}
		
		printOut(" dataGuardHash :"+dataGuardHash+ " targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName);
		// No status at all: every one of measureCount measures is reported as -5.
		if((dataGuardHash==null) ||(dataGuardHash.size()==0)){
			
			printOut("Due to Data guard Hash values are empty ,assigning default values -5 ");
			ArrayList measureList = new ArrayList();
			for(int i = 0;i<measureCount;i++){
				measureList.add(new Double(-5));
			}
			printOut(" MeasureList :"+measureList);
			addNewMeasure(measureList);
			return;
		}
		
		ArrayList dgResList = new ArrayList();
		
		// The key must match how the target was addressed, so service mode looks up by service
		// name and SID mode by SID.
		if(service)
			dgResList = (ArrayList) dataGuardHash.get(reportingName + ":"+ serviceName );
		else
			dgResList = (ArrayList) dataGuardHash.get(reportingName + ":"+ oraSid );
			
			printOut(entity+" dgResList :"+dgResList+ " targetHost :"+targetHost+" reportingName :"+ reportingName +" targetHost:"+targetHost+" reportingName :"+ reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName);
		
		// The entry for this target is missing or empty, so the throttled INFO line is logged and
		// -5 is reported for each measure.
		if((dgResList==null)||(dgResList.size()<=0)){
			if(msgLogCounter>3||msgLogCounter==0){
				logToErrorFile("INFO :", entity + " Data guard measures are empty in Oracle database ",  "targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName);
				msgLogCounter=0;
			}
			
		msgLogCounter++;	
		printOut("Due to Data guard measures are empty ,assigning default values -5 ");
		ArrayList measureList = new ArrayList();
		for(int i = 0;i<measureCount;i++){
			measureList.add(new Double(-5));
		}
		
		printOut(" MeasureList :"+measureList);
		addNewMeasure(measureList);
		return;
		}
		
		// Assumes the list has at least four entries; entry 0 is not read here.
		String databaseStatus  =(String)dgResList.get(1);
		String role =(String)dgResList.get(2);
		String openMode =(String)dgResList.get(3);
		
		printOut("dbRole :"+role+" targetHost :"+targetHost+" reportingName :"+ reportingName);
		printOut("openMode :"+openMode+" targetHost :"+targetHost+" reportingName :"+ reportingName);
		
		
		
		
		// Any role other than PRIMARY, for example PHYSICAL STANDBY or LOGICAL STANDBY, is treated
		// as a secondary database.
		if(!role.equalsIgnoreCase("PRIMARY")){
				isSecondaryRole = true;
				printOut("isSecondaryRole :"+isSecondaryRole+" targetHost :"+targetHost+" reportingName :"+ reportingName);

			if(isSecondaryRole){
				Connection con = null;
				Statement stmt = null;
				ResultSet rs = null;
				String statusQuery = "";
				ArrayList oraDataGuardStatusList = new ArrayList();
				 
				double hours =0;
				 double minutes =0;
				 double seconds =0;
				 double dayTime =0;
				 double secondsTimeValue = 0;
				 String secondsTime = "";
				 double totalTimeInMinutes= 0;
				 
				 double applyFinishTimeLag =0;
				 double applyLag =0;
				 double transportLag =0;
				 double startUpTimeLag =0;
			// Any exception inside this block is logged, and the finally clause closes whatever
			// was opened; a null connection logs an error and returns with no measures.
			try{
				if(isSSLEnabled) {
					con = ConnectionManager.getOraClstrConn(entity, targetHost, portNo, oraSid, service, serviceName, username, password, debug, sslParametersHT);
				} else {
					con = ConnectionManager.getOraClstrConn(entity, targetHost, portNo, oraSid, service, serviceName, username, password, debug);
				}
				if((con == null)){
					logToErrorFile("Error  :", entity ,  " Connection is null targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName);
					return;
				}
				
				// call statement
				try{
				stmt = con.createStatement();
				}catch(Exception e){
					logToErrorFile("Error :", entity+" Failed to Create Statement targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName, e.toString());
					e.printStackTrace();
					closeConn(con);
					return;
				}
				 	statusQuery = "select name,value from V$DATAGUARD_STATS";	
					printOut("StatusQuery:"+statusQuery+" targetHost :"+targetHost+" reportingName :"+ reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName);

					
					
					// Four "dummy" placeholders let set(0..3) work in any row order and keep a
					// slot filled when its row is absent or blank; a placeholder lacks "+", so its
					// lag stays 0.
					for(int i=0;i<=3;i++)
					oraDataGuardStatusList.add("dummy");
					printOut(entity+" oraDataGuardStatusList :"+oraDataGuardStatusList+" targetHost :"+targetHost+" reportingName :"+ reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName);
					
				
					// Each row is a statistic name and its text value; the names are matched
					// ignoring case after trimming.
					rs = stmt.executeQuery(statusQuery);
					
					    String measureName ="";
						String measureValue ="";
					

					  while(rs.next()){
						measureName =rs.getString(1);
						measureValue =rs.getString(2);
						
						printOut(entity+"measureName:"+ measureName);
						printOut(entity+"value:"+ measureValue);
						// Rows with a blank name are skipped, as are the four known names whose
						// value is blank, so their slot keeps its placeholder.
						if((measureName==null)||(measureName.trim().length()<=0)){
							continue;
						}else{
							measureName = measureName.trim();
							printOut(entity+" Trimmed measureName:"+ measureName+"::length::"+measureName.length());
						}
						
						
						// Slot order is fixed: 0 apply lag, 1 transport lag, 2 apply finish time,
						// 3 estimated startup time.
						if(measureName.equalsIgnoreCase("apply lag")){
							if((measureValue==null)||(measureValue.trim().length()<=0))
								continue;
							else
								oraDataGuardStatusList.set(0,measureValue);
						
						}else if(measureName.equalsIgnoreCase("transport lag")){

							if((measureValue==null)||(measureValue.trim().length()<=0))
								continue;
							else
								oraDataGuardStatusList.set(1,measureValue);
							
						}else if(measureName.equalsIgnoreCase("apply finish time")){
							
							if((measureValue==null)||(measureValue.trim().length()<=0))
								continue;
							else
								oraDataGuardStatusList.set(2,measureValue);
							
						}else if(measureName.equalsIgnoreCase("estimated startup time")){
							if((measureValue==null)||(measureValue.trim().length()<=0))
								continue;
							else
								oraDataGuardStatusList.set(3,measureValue);			

						}
					
					  }

					// Closed here once the data is read; the finally clause closes them again,
					// which JDBC treats as a no-op on already closed objects.
					closeRs(rs);
					closeStmt(stmt);
					closeConn(con);
					
					 printOut("Data Collected");
					 printOut("oraDataGuardStatusList :"+oraDataGuardStatusList+" targetHost :"+targetHost+" reportingName :"+ reportingName);
					
					 ArrayList measureList = new ArrayList();
					 
					 if((oraDataGuardStatusList!=null) && (oraDataGuardStatusList.size()>0)){
						 String hourTime = "";
						 String minuteTime = "";
						 String secondsTime_temp = "";
						 
						 // interval values look like "+DD HH:MM:SS"; the last entry is the startup time in seconds
						 for(int i = 0;i<oraDataGuardStatusList.size()-1;i++){
							 
							 String oraDataGuardStatus =(String) oraDataGuardStatusList.get(i);
							 printOut("line :"+oraDataGuardStatus);
							 // Only values starting with "+" are parsed as intervals; any other
							 // text leaves that lag at 0.
							 if(!oraDataGuardStatus.startsWith("+")){
								 if(i==0){
									 applyLag=0; 
								 }
								 if(i==1){
									 transportLag=0; 
								 }
								 if(i==2){
									 applyFinishTimeLag=0; 
								 }
								 
							}else{
								// Splits "+DD HH:MM:SS" on spaces, and each loop pass reads two
								// tokens: a day count and a clock time.
								StringTokenizer st = new StringTokenizer(oraDataGuardStatus," ");
								
								while(st.hasMoreElements()){
									
								String dayTimeStr_temp =st.nextToken();
								if((dayTimeStr_temp != null && dayTimeStr_temp.trim().length() > 0) ){
									// Drops the leading character of the day token when it
									// contains "+", so "+00" becomes "00".
									if(dayTimeStr_temp.indexOf("+") > -1) {
										dayTimeStr_temp = dayTimeStr_temp.substring(1, dayTimeStr_temp.length());
									}
								}
								 printOut(entity+"dayTime :"+dayTimeStr_temp);
								 // Days become minutes, for example "01" gives 1 × 1440 = 1440.
								 dayTime= getDoubleValue(dayTimeStr_temp);
								 if(dayTime != 0){
									dayTime = dayTime*DAYS_TO_MINUTES_CONVERSION; 
								 }
								// The last time token read is the one parsed below, so "+00
								// 01:30:15" leaves "01:30:15".
								secondsTime_temp =st.nextToken();
								 if((secondsTime_temp!=null)&&(secondsTime_temp.trim().length()>0))
									 secondsTime_temp = secondsTime_temp.trim();
								}
								 // Splits the clock time on ":" into hour, minute and second
								 // strings at indexes 0, 1 and 2.
								 ArrayList tokenizedValueList = getTokenizedValue(secondsTime_temp);
									
								 printOut(entity+"hourMinuteSecondsList :"+tokenizedValueList);
								 double secondsValue_temp = 0;
								 for(int j = 0 ;j<tokenizedValueList.size();j++){
									 
									 // Each pass of this loop reads the same three entries, so the
									 // sum comes out the same on every pass.
									 hourTime = (String)tokenizedValueList.get(0);
									 if((hourTime!=null)&&(hourTime.trim().length()>0)){
										 hours = getDoubleValue(hourTime);
										 if(hours != 0){
											 hours = hours * HOURS_TO_MINUTES_CONVERSION;
										 }
										 
										 
									 }
									 minuteTime = (String)tokenizedValueList.get(1);
									 if((minuteTime!=null)&&(minuteTime.trim().length()>0)){
										 minutes = getDoubleValue(minuteTime);
										 
									 }
									 String tempStr = (String)tokenizedValueList.get(2);
									 
									 
									 printOut(entity+"hourTime :"+hourTime);
									 printOut(entity+"minuteTime :"+minuteTime);
									 printOut(entity+"secondsTime :"+tempStr);
									 
									 if((tempStr!=null)&&(tempStr.trim().length()>0)){
										 secondsValue_temp= getDoubleValue(tempStr);
										 seconds= secondsValue_temp;
									 }
									 
									// Converts seconds to minutes only when positive, so a -5 from
									// a blank value is kept as -5.
									if(seconds>0){
										 seconds =  seconds * SECONDS_TO_MINUTES_CONVERSION;
									 }
									 
									 // Worked example for "+00 01:30:15": 0 + 60 + 30 + 15/60 =
									 // 90.25 minutes, stored by slot index into the matching lag.
									 totalTimeInMinutes=dayTime+hours+minutes+seconds;
									 printOut(entity+"dayTimeValue :"+ dayTime);
									 printOut(entity+"hourTimeValue :"+hours);
									 printOut(entity+"minuteTimeValue :"+minutes);
									 printOut(entity+"secondsTimeValue :"+seconds);
									 printOut(entity+"totalTimeInMinutes :"+totalTimeInMinutes);
									 if(i==0){
										 applyLag = totalTimeInMinutes;
										 printOut(entity+"applyLag :"+ applyLag);
									 }
									 if(i==1){
										 transportLag = totalTimeInMinutes;
										 printOut(entity+"transportLag :"+ transportLag);				 
									 }
									 if(i==2){
										 applyFinishTimeLag = totalTimeInMinutes;
										 printOut(entity+"applyFinishTimeLag :"+ applyFinishTimeLag);				 
									 }
									 
								 }
								 
							}
						 
					 }
					 
					 // Slot 3 is a plain number of seconds; a leftover "dummy" fails to parse and
					 // gives 0.
					 secondsTimeValue = getDoubleValue((String)oraDataGuardStatusList.get(3));
					 
					 printOut(entity+"secondsValue :"+secondsTimeValue);
					 
					 
					}
					 
					 
				 
					
					 // For a logical standby the startup time is reported as -5; otherwise seconds
					 // become minutes, so 120 gives 2.0.
					 if(role.equalsIgnoreCase("LOGICAL STANDBY")){

							startUpTimeLag= -5;
	
					 }else{
							startUpTimeLag= secondsTimeValue * SECONDS_TO_MINUTES_CONVERSION;
										 
					 }
					 
					 // Measures are added in a fixed order that must match the test's measure
					 // definitions: apply lag, transport lag, apply finish time, startup time.
					 measureList.add(new Double(applyLag));	
					 
					 measureList.add(new Double(transportLag));
					 
					 measureList.add(new Double(applyFinishTimeLag));		 
					 
					 measureList.add(new Double(startUpTimeLag));		
					 
					 addNewMeasure(measureList);
					 printOut(entity +" Adding measurelist "+measureList+" targetHost :"+targetHost+" reportingName :"+ reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName);
				
	}catch(Exception e){
		e.printStackTrace();
		logToErrorFile("ERROR :", entity+" Exception occured in  computeMeasures() targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName, e.toString());
	}finally{
			// Runs on every path out of the try, including the early returns, so resources are
			// released whether the query worked or failed.
			closeRs(rs);
			closeStmt(stmt);
			closeConn(con);
			
			}
			
		}else{
			printOut("isSecondaryRole :"+isSecondaryRole);
			
			if(msgLogCounter>3||msgLogCounter==0){
				logToErrorFile("INFO :", entity + " will run only for Data guard enabled Secondary Oracle database ",  "targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName);
				msgLogCounter=0;
			}
			
		msgLogCounter++;	
		}
		}else{
			// The PRIMARY role gets the INFO line on every run with no throttling, and -5 is
			// reported for every measure.
			logToErrorFile("INFO :", entity + " will run only for Data guard enabled Secondary Oracle database ",  "targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName);
			printOut("Due to SecondaryRole :false, assigning default values -5 ");
			ArrayList measureList = new ArrayList();
			for(int i = 0;i<measureCount;i++){
				measureList.add(new Double(-5));
			}
			
			printOut(" MeasureList :"+measureList);
			addNewMeasure(measureList);
			return;
		}
		}
		
		
	}
	
	/**
	 * Parses a decimal string: null or blank gives -5, text that fails to parse gives 0, and "1.5"
	 * gives 1.5.
	 */
	private double getDoubleValue(String dayTimeStr_temp) {
		double dayTime =0;	
		if((dayTimeStr_temp!=null)&&(dayTimeStr_temp.trim().length()>0)){
		try{
			dayTime= Double.parseDouble(dayTimeStr_temp);
		}catch(Exception e){}
		}else
			dayTime= -5;
		return dayTime;
	}


	/**
	 * Closes quietly; a null result set is ignored and any close error is swallowed.
	 */
	private void closeRs(ResultSet rs){
	if(rs!=null)
	try{
		rs.close();
		rs=null;
	}catch(Exception e){

	}
	}

	private void closeStmt(Statement stmt){
	if(stmt!=null)
	try{
		stmt.close();
		stmt=null;
	}catch(Exception e){
		e.printStackTrace();
	} catch (Throwable e) {
		e.printStackTrace();
	}
	}

	/**
	 * Closes the connection if present; errors are printed, not thrown, so cleanup never stops the
	 * caller.
	 */
	private void closeConn(Connection con){
	if(con!=null)
	try{
		con.close();
		con=null;
	}catch(Exception e){
		e.printStackTrace();
	} catch (Throwable e) {
		e.printStackTrace();
	}
	}
	
	/**
	 * Each loop pass reads three ":"-separated tokens, so "01:30:15" gives ["01", "30", "15"].
	 */
	private ArrayList getTokenizedValue(String secondsTime_temp){
	String x ="";
	ArrayList tokenizedValueList =new ArrayList();
	StringTokenizer st1 = new StringTokenizer(secondsTime_temp,":");
	while(st1.hasMoreElements()){
		tokenizedValueList.add(st1.nextToken());
		tokenizedValueList.add(st1.nextToken());
		tokenizedValueList.add(st1.nextToken());
		
	}
	return tokenizedValueList;
	}

	/**
	 * Writes to standard output, prefixed with the current time in dd/MM/yyyy HH:mm:ss.SSS form,
	 * the reporting name and the test entity.
	 */
	public void printOut(String msg){
		System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ] : [ " + reportingName + " ] : [ " + entity + " ] : >> " + msg);
		
	}

	/**
	 * Builds the test from command-line parameters and runs a single collection cycle with an
	 * empty measure table.
	 */
	public static void main(String[] args) {
		OraRacDgStatsTest ct = new OraRacDgStatsTest(args);
		Hashtable agentTechParams = new Hashtable();
		
		ct.computeMeasures(agentTechParams);
	}
		
	
	
	
}
