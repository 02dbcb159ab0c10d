/*
 * Counts, for each Oracle user, the database sessions that have been logged on longer than a
 * configured number of minutes, and reports these counts as measures. The constructor reads and
 * normalizes the test parameters (credentials, SID, SSL truststore, include and exclude user
 * lists) and loads a shared field separator once per JVM. computeMeasures may build SSL connection
 * settings, then checks Data Guard and version details through ConnectionManager and skips runs
 * that cannot see sessions. It then queries v$session, fills measureHash with per-user counts and
 * ddHash with per-session detail rows, and emits one measure per user in sorted order plus a
 * SUMMARY total.
 */
import com.eg.EgCrypt;
import com.eg.EgTesterInfo;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class OraLoginSessTest extends GenericTest
{
	private String username = "";
	private String password = "";
	private String oraSid = "";
	private String userLogintime = "";
	private String includeUser = "";
	private String excludeUser = "";

	/**
	 * Maps each counted username to an ArrayList of detail rows, one per session, built by
	 * computeMeasures; freeTest replaces it with an empty table.
	 */
	public Hashtable ddHash = null;
	/**
	 * Maps each counted username to an Integer session count; computeMeasures recreates it before
	 * querying and reads it to emit the measures.
	 */
	private Hashtable measureHash = null;
	
	/**
	 * Usernames taken from include_user; when non-empty, only these users are counted and
	 * excludeList is ignored.
	 */
	private ArrayList includeList = null;    
	private ArrayList excludeList = null;    

	/**
	 * Static, so every instance shares it. An empty value means it has not been loaded yet, and
	 * the constructor fills it from EgTesterInfo under a lock on sync0.
	 */
	private static String fieldSep = new String("");
	private static String sync0 = new String("x");
	
	/**
	 * Set from the version probe in computeMeasures; these flags persist across calls on the same
	 * instance.
	 */
	private boolean isOracle12c = false;
	private boolean isCDB = false;
	/**
	 * Throttles repeated INFO log lines. It is shared by the version-lookup failure path and the
	 * CDB skip path, so each path's rate depends on the other.
	 */
	private int msgLogCounter = 0;
	private boolean isMultitenantDb = false;
	private boolean isDataguardEnabled = false;
	private boolean isInitCheckNeeded = true;
	private String isSSL = "";
	
	private String trustStorePath ="";
	private String trustStoreType ="";
	private String trustStorePassword ="";
	private boolean isSSLEnabled = false;
	
	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
	
	private Hashtable sslParametersHT = new Hashtable();
		
	// constructor method
	public OraLoginSessTest(String[] args)
	{
		super(args);
		setMeasureCount(1);
		// Falls back to the "user" parameter only when "username" is absent (null), not when it is
		// "none".
		this.username = getValueForParam("username");
		if(username == null)
			this.username = getValueForParam("user");
		this.password = getValueForParam("password");
		this.oraSid = getValueForParam("info");
		this.userLogintime = getValueForParam("user_login_time");
		this.includeUser = getValueForParam("include_user");
		this.excludeUser = getValueForParam("exclude_user");
		
		this.isSSL = getValueForParam("ssl");
		// Accepts true, yes, T or Y in any letter case; any other value, including absence, leaves
		// SSL off.
		if(isSSL != null && ( isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y") )){
			this.isSSLEnabled = true;
		}else{
			this.isSSLEnabled = false;
		}
		
		this.trustStorePath =getValueForParam("truststore_path");
		if(trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none")){
			trustStorePath = "";
		}
		
		this.trustStoreType =getValueForParam("truststore_type");
		if(trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none")){
			trustStoreType = "";
		}
		
		this.trustStorePassword = getValueForParam("truststore_password");
		if(trustStorePassword == null || trustStorePassword.equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none")){
			trustStorePassword = "";
		}else{
			// The truststore password arrives encrypted and is decrypted only when a real value is
			// supplied; blank, "NULL" and "none" become an empty string.
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);
		}

		isNewDynamicInfoTest = true;

		if(this.username == null || this.username.equalsIgnoreCase("NULL") || this.username.equalsIgnoreCase("none"))
		{
			this.username = "";
		}
		if(this.password == null || this.password.equalsIgnoreCase("NULL") || this.password.equalsIgnoreCase("none"))
		{
			this.password = "";
		}
		else
		{
			this.password = EgCrypt.decrypt(this.password);
		}

		if(this.oraSid == null || this.oraSid.equalsIgnoreCase("NULL") || this.oraSid.equalsIgnoreCase("none"))
		{
			this.oraSid = "";
		}
		// Defaults to "0", which the query binds as the minute threshold, so every session with a
		// logon time in the past qualifies.
		if(this.userLogintime == null || this.userLogintime.equalsIgnoreCase("NULL") || this.userLogintime.equalsIgnoreCase("none"))
		{
			this.userLogintime = "0";
		}
		// Absent or "NULL" values are turned into "none" so the list-building checks below see a
		// single sentinel.
		if(this.includeUser == null || this.includeUser.equalsIgnoreCase("NULL") || this.includeUser.equalsIgnoreCase("none"))
		{
			this.includeUser = "none";
		}
		if(this.excludeUser == null || this.excludeUser.equalsIgnoreCase("NULL") || this.excludeUser.equalsIgnoreCase("none"))
		{
			this.excludeUser = "none";
		}
			
		setSid(this.oraSid);
		this.includeList = new ArrayList();
		this.excludeList = new ArrayList();
		
		if (this.includeUser != null && !this.includeUser.equalsIgnoreCase("none"))
		{
			// StringTokenizer skips empty tokens but does not trim. For example "SCOTT,,HR" gives
			// [SCOTT, HR], while "SCOTT, HR" gives [SCOTT, " HR"]; the space stays, and the later
			// contains() check matches exact, case-sensitive usernames.
			StringTokenizer st = new StringTokenizer(this.includeUser, ",");
			while(st.hasMoreTokens())
			{		    	   
				String inc_user = st.nextToken();
				this.includeList.add(inc_user);
			}
		}
		
		if (this.excludeUser != null && !this.excludeUser.equalsIgnoreCase("none"))
		{
			StringTokenizer st = new StringTokenizer(this.excludeUser, ",");
			while(st.hasMoreTokens())
			{		    	   
				String exc_user = st.nextToken();
				this.excludeList.add(exc_user);
			}
		}

		setSid(this.oraSid);

		// Double-checked locking: the outer test avoids taking the lock once the separator is
		// loaded, and the inner test stops two threads that both saw an empty value from loading
		// it twice.
		if(fieldSep.length() == 0)
		{
			synchronized (sync0)
			{
				if(fieldSep.length() == 0)
				{
					EgTesterInfo info = new EgTesterInfo("agent");
					fieldSep = info.getDDSeparator1();
				}
			}
		}

	}

	
/**
 * Writes a timestamped debug line to standard output, tagged with the reporting name and entity.
 */
public void printOut(String aMsg)
	{
	      System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ] " + 
			" : [ "+reportingName + " ] : [ " + entity + " ] : [ DEBUG ] : >> " + aMsg);
	}

	

	// ------------------------------- making the connection ------------- //
	public void computeMeasures(Hashtable measureTable)
	{
		if(this.isSSLEnabled)
		{
			printOut("SSL enabled");
			// The SSL settings are stored only when path, type and password are all non-blank.
			// Otherwise sslParametersHT keeps its previous contents, yet the SSL overloads below
			// are still used because isSSLEnabled stays true.
			if(this.trustStorePath.trim().length() > 0 && this.trustStoreType.trim().length() > 0 && this.trustStorePassword.trim().length() > 0){												
				
				//jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=tcps)(HOST=myhost)(PORT=2484))(CONNECT_DATA=(SERVICE_NAME=myserv)))										
				String _protocol = "tcps";							
				// Builds a tcps descriptor URL in which oraSid is used as the SERVICE_NAME, not as
				// a SID.
				String urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+_protocol+")(HOST="+this.targetHost+")(PORT="+this.portNo+"))(CONNECT_DATA=(SERVICE_NAME="+this.oraSid+")))";																				
				this.sslParametersHT.put("isSSLEnabled","True");																																						
				this.sslParametersHT.put("urlWithSSL",urlWithSSL);				
				this.sslParametersHT.put("trustStorePath",this.trustStorePath);
				this.sslParametersHT.put("trustStoreType",this.trustStoreType);
				this.sslParametersHT.put("trustStorePassword",this.trustStorePassword);
				this.sslParametersHT.put("egReportName",this.reportingName);
				this.sslParametersHT.put("eGTestName",this.entity);
			}else{
				printOut("Please provide valid key store details");
			}
		}else {
			printOut("SSL is not enabled");
		}
		
		// Runs on each call while the flag is true; its results decide whether Data Guard status
		// is checked and which query and connection type are used.
		if (this.isInitCheckNeeded) 
		{
			if(this.isSSLEnabled){
				this.isDataguardEnabled = ConnectionManager.checkDataguardAvailability (this.entity, this.targetHost, this.portNo, this.oraSid, this.username, this.password, this.debug, this.reportingName, this.sslParametersHT);						
			}else{
				this.isDataguardEnabled = ConnectionManager.checkDataguardAvailability (this.entity, this.targetHost, this.portNo, this.oraSid, this.username, this.password, this.debug, this.reportingName);						
			}
			
			
				ArrayList versionList = new ArrayList();
				versionList = ConnectionManager.getOracleVersionDetail(this.reportingName+":"+this.oraSid);
				// Expects index 0 to hold the major version as an Integer, index 1 a
				// "true"/"false" CDB flag, and index 2 the multitenant flag. Index 2 is read only
				// for version 12 or later, but the list needs more than two entries for any of
				// them to be used.
				if(versionList != null && versionList.size() > 2)
				{
					int versionNo = (Integer) versionList.get(0);
					String argsStr = (String)versionList.get(1);
					if(argsStr.equalsIgnoreCase("true"))
						isCDB = true;
					if(versionNo >= 12)
					{
						this.isOracle12c = true;
						argsStr = (String)versionList.get(2);
						if(argsStr.equalsIgnoreCase("true"))
							isMultitenantDb = true;
					}						
				}
				else
				{
					// Logs on the first failure and then once every six calls. The counter goes
					// 0→log→1, then reaches 6 after five silent calls, and the next call logs and
					// resets it.
					if(msgLogCounter > 5 || msgLogCounter == 0)
					{
						
						logToErrorFile("INFO ", entity + " Couldn't able to find oracle version, versionList :"+versionList," targetHost:"+targetHost+ " reportingName :"+ reportingName+" Port :"+portNo+ " SID :"+oraSid);
						msgLogCounter = 0;
					}
					msgLogCounter++;					
				}
			
		}

		if(this.isDataguardEnabled){

			/*
			 * gets essential dataguard status details.
			 */
			
			ArrayList tmpDAGList = null;
			Hashtable dataGuardInfoHash = new Hashtable();
			
			if(this.isSSLEnabled){
				dataGuardInfoHash = ConnectionManager.getDataGuardStatus(entity, this.targetHost, this.portNo, this.oraSid, this.username, this.password, this.debug, this.reportingName, this.sslParametersHT);
			}else{
				dataGuardInfoHash = ConnectionManager.getDataGuardStatus(entity, this.targetHost, this.portNo, this.oraSid, this.username, this.password, this.debug, this.reportingName);
			}
			
			// When Data Guard is enabled, missing status data ends the run without touching
			// measureHash or ddHash, so they keep the previous run's contents.
			if(dataGuardInfoHash != null && dataGuardInfoHash.size() != 0)
			{	
				tmpDAGList = (ArrayList) dataGuardInfoHash.get(this.reportingName+":"+this.oraSid);
				
				if(tmpDAGList != null && tmpDAGList.size() > 0)
				{
					String dataGuardState = (String) tmpDAGList.get(2); 	
					String database_role = (String) tmpDAGList.get(3);
					
					// Skips the run when element 2 is anything but PRIMARY and element 3 is
					// MOUNTED, since session data is not gathered from that database in this
					// state.
					if (!dataGuardState.equalsIgnoreCase("PRIMARY") && database_role.equalsIgnoreCase("MOUNTED") )
					{
						return;
					}
				}
				else
				{
					return;
				}
				
			}
			else
			{
				return;
			}
		}

		Properties pProps = new Properties();
		// (sysdate-logon_time) is in days, so *24*60 gives minutes; for example 0.5 day gives 720.
		// The threshold is bound to the "?" from userLogintime.
		String query = "select sid,serial#,username, machine, program, status, (sysdate-logon_time)*24*60 as session_time_mins from v$session where (sysdate-logon_time)*24*60 > ? order by username";
		boolean bindLoginTime = true;

		java.sql.Connection conn = null;
		PreparedStatement oDbStatement = null;
		ResultSet oDbResset = null;
		
		pProps.put("user",this.username);
		pProps.put("password",this.password);
		pProps.put("SetBigStringTryClob", "true");

		// Recreated on every run that reaches this point, so counts never carry over between polls
		// that get this far.
		this.measureHash = new Hashtable();
		this.ddHash = new Hashtable();
		
		try
		{
			if(isMultitenantDb)
			{      				
				if(isCDB)
				{
					// we are not connecting to container, so not able to get session details.
					if(msgLogCounter > 3 || msgLogCounter == 0)
					{
						logToErrorFile("INFO", "OraLoginSessTest doesnot run for CDB : " , this.targetHost);
						msgLogCounter = 0;
					}
					msgLogCounter++;
					return;
				}
				// The multitenant query binds user_login_time as well, and only sessions with
				// con_id > 0 are counted.
				query = "select sid,serial#,username, machine, program, status, (sysdate-logon_time)*24*60 as session_time_mins from v$session where con_id > 0 and (sysdate-logon_time)*24*60 > ? order by username";
				bindLoginTime = true;

				if(this.isSSLEnabled){
					// The multitenant path uses a service-name connection, while the other path
					// uses ConnectionManager.getConnection with the same SID value.
					conn = ConnectionManager.getOraServiceConn(this.entity,this.targetHost,this.portNo,this.oraSid,pProps,this.debug, this.sslParametersHT);
				}else{
					conn = ConnectionManager.getOraServiceConn(this.entity,this.targetHost,this.portNo,this.oraSid,pProps,this.debug);
				}
			}
			else
			{
				if(this.isSSLEnabled){
					conn = ConnectionManager.getConnection(this.entity,this.targetHost,this.portNo,this.oraSid,pProps,this.debug, this.sslParametersHT);
				}else{
					conn = ConnectionManager.getConnection(this.entity,this.targetHost,this.portNo,this.oraSid,pProps,this.debug);
				}
								
			}

			// A null connection is logged and ends the run with both maps left empty, so no
			// measures are added.
			if(conn == null)
			{
				logToErrorFile("Error  :", this.entity, "Connection is null targetHost:"+this.targetHost+ " reportingName :"+ this.reportingName+" Port :"+this.portNo+ " SID :"+oraSid);
				return;
			}

			try
			{
				oDbStatement = conn.prepareStatement(query);
				// Must stay consistent with the query text. Both queries have one "?"
				// placeholder to bind.
				if(bindLoginTime)
				{
					oDbStatement.setString(1, this.userLogintime);
				}
			}
			catch(Exception ex)
			{
				// The statement could not be prepared or bound, so only the connection needs
				// closing here; the finally block will also try again.
				logToErrorFile("Error :", "OraLoginSessTest Failed to Create Statement targetHost:"+this.targetHost+ " reportingName :"+ reportingName+" Port :"+this.portNo+ " SID :"+oraSid, ex.toString());
				ex.printStackTrace();
				closeConn(conn);
				return;
			}

			oDbResset = oDbStatement.executeQuery();

			String sessSid = null;
			String sessSerial = null;
			String sessUserName = null;
			String sessMachine = null;
			String sessProgram = null;
			String sessStatus = null;
			String sessTotalTime = null;

			while(oDbResset.next())
			{
				sessSid = oDbResset.getString(1);
				sessSerial = oDbResset.getString(2);
				sessUserName = oDbResset.getString(3);
				sessMachine = oDbResset.getString(4);
				sessProgram = oDbResset.getString(5);
				sessStatus = oDbResset.getString(6);
				sessTotalTime = oDbResset.getString(7);
				
				// Each column is normalized to "-" when it is null, empty, or the text
				// "null"/"NaN", so the detail row always has six filled fields.
				if(sessSid == null || sessSid.equalsIgnoreCase("null") || sessSid.equalsIgnoreCase("") || sessSid.equalsIgnoreCase("NaN")  || sessSid.length() == 0)
				{
					sessSid = "-";
				}
				if(sessSerial == null || sessSerial.equalsIgnoreCase("null") || sessSerial.equalsIgnoreCase("") || sessSerial.equalsIgnoreCase("NaN")  || sessSerial.length() == 0)
				{
					sessSerial = "-";
				}					
				if(sessUserName == null || sessUserName.equalsIgnoreCase("null") || sessUserName.equalsIgnoreCase("") || sessUserName.equalsIgnoreCase("NaN")  || sessUserName.length() == 0)
				{
					sessUserName = "-";
				}
				if(sessMachine == null || sessMachine.equalsIgnoreCase("null") || sessMachine.equalsIgnoreCase("") || sessMachine.equalsIgnoreCase("NaN")  || sessMachine.length() == 0)
				{
					sessMachine = "-";
				}
				if(sessProgram == null || sessProgram.equalsIgnoreCase("null") || sessProgram.equalsIgnoreCase("") || sessProgram.equalsIgnoreCase("NaN")  || sessProgram.length() == 0)
				{
					sessProgram = "-";
				}
				if(sessStatus == null || sessStatus.equalsIgnoreCase("null") || sessStatus.equalsIgnoreCase("") || sessStatus.equalsIgnoreCase("NaN")  || sessStatus.length() == 0)
				{
					sessStatus = "-";
				}
				if(sessTotalTime == null || sessTotalTime.equalsIgnoreCase("null") || sessTotalTime.equalsIgnoreCase("") || sessTotalTime.equalsIgnoreCase("NaN")  || sessTotalTime.length() ==0)
				{
					sessTotalTime ="-";
				}			

				// session time rounded to four decimals
				String roundedTotalTime = round(getDoubleValue(sessTotalTime),4);
				// Detail row with six fields joined by fieldSep: sid, serial#, machine, program,
				// status and rounded minutes. The username is not included because it is the
				// ddHash key.
				String msgTxt =	sessSid + fieldSep + sessSerial + fieldSep + sessMachine + fieldSep + sessProgram + fieldSep + sessStatus + fieldSep + roundedTotalTime;		
				// Filter priority: a non-empty include list wins and the exclude list is then
				// ignored; otherwise a non-empty exclude list applies; otherwise every user is
				// counted. In all three branches sessions with username "-" are never counted.
				if(this.includeList != null && sessUserName != null && this.includeList.size() > 0 && !sessUserName.equals("-"))
				{
					if(this.includeList.contains(sessUserName))
					{
						if(this.measureHash.containsKey(sessUserName))
						{
							int tempCount = ((Integer)this.measureHash.get(sessUserName)).intValue();
							tempCount++ ;
							this.measureHash.put(sessUserName,new Integer(tempCount));
						}
						else
						{
							this.measureHash.put(sessUserName,new Integer(1));
						}

						if(this.ddHash.containsKey(sessUserName))
						{
							ArrayList tempList = (ArrayList)this.ddHash.get(sessUserName);
							tempList.add(msgTxt);
							this.ddHash.put(sessUserName,tempList);
						}
						else
						{
							ArrayList tempList = new ArrayList();
							tempList.add(msgTxt);
							this.ddHash.put(sessUserName,tempList);
						}		
					}
				}
				else if(this.excludeList != null && sessUserName != null && this.excludeList.size() > 0 && !sessUserName.equals("-"))
				{
					if(!this.excludeList.contains(sessUserName))
					{
						if(this.measureHash.containsKey(sessUserName))
						{
							int tempCount = ((Integer)this.measureHash.get(sessUserName)).intValue();
							tempCount++ ;
							this.measureHash.put(sessUserName,new Integer(tempCount));
						}
						else
						{
							this.measureHash.put(sessUserName,new Integer(1));
						}

						if(this.ddHash.containsKey(sessUserName))
						{
							ArrayList tempList = (ArrayList)this.ddHash.get(sessUserName);
							tempList.add(msgTxt);
							this.ddHash.put(sessUserName,tempList);
						}
						else
						{
							ArrayList tempList = new ArrayList();
							tempList.add(msgTxt);
							this.ddHash.put(sessUserName,tempList);
						}		
					}
				}
				else if(sessUserName != null && !sessUserName.equals("-"))
				{
					if(this.measureHash.containsKey(sessUserName))
					{
						int tempCount = ((Integer)this.measureHash.get(sessUserName)).intValue();
						tempCount++ ;
						this.measureHash.put(sessUserName,new Integer(tempCount));
					}
					else
					{
						this.measureHash.put(sessUserName,new Integer(1));
					}

					if(this.ddHash.containsKey(sessUserName))
					{
						ArrayList tempList = (ArrayList)this.ddHash.get(sessUserName);
						tempList.add(msgTxt);
						this.ddHash.put(sessUserName,tempList);
					}
					else
					{
						ArrayList tempList = new ArrayList();
						tempList.add(msgTxt);
						this.ddHash.put(sessUserName,tempList);
					}		

				}
			}
			// Sorting gives a stable, alphabetical order of measures. For example, counts SCOTT=2
			// and HR=1 are emitted as HR 1.0, then SCOTT 2.0, then SUMMARY 3.0.
			ArrayList metricKeys = new ArrayList(this.measureHash.keySet());
			Collections.sort(metricKeys);
			int cnt = 0; String msgTxt ="";
			
			for(int k = 0; k < metricKeys.size(); k++) 
			{
				String metricKey = (String)metricKeys.get(k);
				int msgCount = ((Integer)this.measureHash.get(metricKey)).intValue();
				cnt = cnt + msgCount;
				ArrayList tempList = new ArrayList();
				tempList.add(new Double(msgCount));	    	
				System.out.println("[OraLoginSessTest]====> Key====>"+metricKey+"===tempList====>"+tempList);
				addNewMeasure(metricKey, tempList);				
			}			
			
			ArrayList tempList = new ArrayList();
			tempList.add(new Double(cnt));	    	
			System.out.println("[OraLoginSessTest]====> Key====>SUMMARY===tempList====>"+tempList);
			addNewMeasure("SUMMARY", tempList);
			// Closed here on success and again in finally; the helpers catch and print any
			// exception, so a second close cannot escape the method.
			closeRs(oDbResset);
			closeStmt(oDbStatement);
			closeConn(conn);
		}
		catch(Exception exception)
		{
			// Any SQL or parsing error after the connection is open ends the loop; measures
			// already added before the failure are kept.
			logToErrorFile("Error  :", entity + " ComputeMeasures() exception while uploading targetHost:"+targetHost+ " reportingName :"+ reportingName+" Port :"+portNo+ " SID :"+oraSid, exception.toString());
			exception.printStackTrace();
		}
		finally
		{
			try {
				closeRs(oDbResset);
				closeStmt(oDbStatement);
				closeConn(conn);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void closeRs(ResultSet oDbResset) {
		try
		{
			if(oDbResset != null)
			{
				oDbResset.close();
				// Only clears the local parameter; the caller's variable still refers to the
				// closed result set.
				oDbResset = null;
			}
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
	}


	private void closeStmt(Statement oDbStatement) {
		try
		{
			if(oDbStatement != null)
			{
				oDbStatement.close();
				oDbStatement = null;
			}
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
	}


	private void closeConn(java.sql.Connection conn) {
		try
		{
			if(conn != null )
			{
				conn.close();
				conn = null;
			}

		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
	}

	public void freeTest()
	{
		// Resets only the detail rows; measureHash is left as it is until the next computeMeasures
		// run recreates it.
		this.ddHash = new Hashtable();
	}

	private double getDoubleValue(String str)
	{
		double val = 0.0;		
		try
		{
			// Returns 0.0 for null, empty, "none" or any text that is not a number. For example
			// "12.5" gives 12.5 and "-" gives 0.0.
			if((str != null && str.length() != 0) && (!str.equalsIgnoreCase("none")))
				val =Double.parseDouble(str);
			else
				val = 0.0;
		}
		catch(Exception e)
		{
			val = 0.0;
		}

		return val;
	}

	/* Runs the test once from the command line - Usage - java <yourclassname> */
	public static void main(String[] args)
	{
		// The measure table passed in is empty and is not read by computeMeasures; results go
		// through addNewMeasure and the console output.
		OraLoginSessTest test = new OraLoginSessTest(args);
		Hashtable ipDetails = new Hashtable();
		test.computeMeasures(ipDetails);
	}
}
