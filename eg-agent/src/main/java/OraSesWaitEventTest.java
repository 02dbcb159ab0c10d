/*
 * Samples per-session wait totals by wait class from an Oracle database and reports, for each
 * class, the change since the previous sample. The constructor normalises connection parameters
 * once. Each computeMeasures call then runs these steps in order: it builds SSL settings, detects
 * the database version and Data Guard once, and skips the run when a non-primary database is only
 * mounted. It then queries the sessions, keys the rows by wait class and session id, diffs them
 * against the snapshot kept in previous, and uploads two values per class. Per-session detail goes
 * into DDhash for a separate drill-down step, and the new snapshot replaces previous only after a
 * run that succeeds.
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

public class OraSesWaitEventTest extends GenericTest
{
	public String username = "";
	public String password = "";
	public String oraSid = "";
	/**
	 * Snapshot from the last successful run: wait class to (sid to record list of sid, class,
	 * total waits, time waited, user, program). It is empty until the first run completes, so the
	 * first run yields no measures.
	 */
	Hashtable previous = new Hashtable();
	/**
	 * Per-run detail, rebuilt on each successful run: wait class to (sid to list of sid, class,
	 * user, program, waits delta, scaled time delta, time per wait). Only classes with at least
	 * one qualifying session appear.
	 */
	public Hashtable DDhash;
	/**
	 * Matches the two values passed to addNewMeasure for each wait class.
	 */
	private static final int i_measureCount = 2;
	private boolean isOracle12c = false;
	private boolean isCDB = false;
	/**
	 * Shared throttle for the two INFO messages. The version message logs on calls 1, 7, 13 and so
	 * on, and the CDB message logs every fourth call.
	 */
	private int msgLogCounter = 0;
	private boolean isMultitenantDb = false;
	private boolean isDataguardEnabled = false;
	/**
	 * Stays true until version details are found, so the Data Guard and version checks repeat on
	 * every call until then.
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
	 * Filled only when SSL is enabled and all three truststore values are non-empty. It is reused
	 * on later calls.
	 */
	private Hashtable sslParametersHT = new Hashtable();

	/**
	 * Clears the drill-down detail. The wait-class snapshot in previous is kept.
	 */
	public void freeTest()
	{	
		DDhash = new Hashtable();
	}

	

	/**
	 * Reads parameters through GenericTest. Each of "NULL", "none" (any case) and a missing value
	 * becomes an empty string. Only passwords that are actually supplied are passed to
	 * EgCrypt.decrypt.
	 */
	public OraSesWaitEventTest(String[] mArgs)
	{
		super(mArgs);
		setMeasureCount(i_measureCount);
		username = getValueForParam("username");
		// Falls back to the "user" parameter when "username" is absent.
		if(username == null)username = getValueForParam("user");
		password = getValueForParam("password");
		oraSid = getValueForParam("info");
		isNewDynamicInfoTest = true;
		isSSL = getValueForParam("ssl");
		// The values true, yes, T and Y, in any case, enable SSL. Anything else, including a
		// missing value, disables it.
		if(isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") ||  isSSL.equalsIgnoreCase("Y"))) isSSLEnabled = true;
		else  isSSLEnabled = false;
		trustStorePath = getValueForParam("truststore_path");
		if(trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none"))	trustStorePath = "";
		trustStoreType = getValueForParam("truststore_type");
		if(trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none"))	trustStoreType = "";
		trustStorePassword = getValueForParam("truststore_password");
		if(trustStorePassword == null || trustStorePassword.equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none"))	trustStorePassword = ""; else	trustStorePassword = EgCrypt.decrypt(trustStorePassword);
		
		if(username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none"))
			username = "";
		if(password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none"))
			password = "";
		else
			password = EgCrypt.decrypt(password);
		if(oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none"))
			oraSid = "";
		setSid(oraSid);
		
	}
	public void printOut(String msg) 
    {
        // Debug line tagged with the current time, reportingName and entity.
        System.out.println(" >> [ "+ MY_SDF.format(new Date()) +" ]  : [ "+reportingName+" ] : [ "+entity+" ] : [ DEBUG ] : >> " + msg);
    }

	/**
	 * measureTable is not read. Results reach the framework through addNewMeasure and DDhash
	 * instead.
	 */
	public void computeMeasures(Hashtable measureTable)
	{
		if(isSSLEnabled)
		{
			printOut("SSL enabled");
		// When any truststore value is empty, the table is left as it was. The SSL overloads
		// further down are still chosen by isSSLEnabled alone.
		if(trustStorePath.trim().length()>0 && trustStoreType.trim().length()>0 && trustStorePassword.trim().length()>0 ) {
			String protocol = "tcps";
			String hostName = this.targetHost;
			String hostPort = this.portNo;
			String serviceName = this.oraSid;
			// Builds a tcps descriptor URL that uses oraSid as the SERVICE_NAME.
			String urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+hostName+")(PORT="+hostPort+"))(CONNECT_DATA=(SERVICE_NAME="+serviceName+")))";
			sslParametersHT.put("isSSLEnabled","True");
			sslParametersHT.put("urlWithSSL",urlWithSSL);
			sslParametersHT.put("trustStorePath",trustStorePath);
			sslParametersHT.put("trustStoreType",trustStoreType);
			sslParametersHT.put("trustStorePassword",trustStorePassword);
			sslParametersHT.put("egReportName",reportingName);
			sslParametersHT.put("eGTestName",entity);
			
		}
		else
		{  printOut("Please provide valid key store details");}
		}
		else
		{
		
			printOut("SSL is not enabled");
		
		}

		if(isInitCheckNeeded){
			
			if(isSSLEnabled){isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity,this.targetHost, this.portNo, this.oraSid, username, password, debug, reportingName, sslParametersHT);}
			else{isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity,this.targetHost, this.portNo, this.oraSid, username, password, debug, reportingName);}
		
			ArrayList versionDetails = new ArrayList();
			versionDetails = ConnectionManager.getOracleVersionDetail(reportingName+":"+this.oraSid);
			
			// The code expects index 0 to hold the major version as an Integer, and indexes 1 and
			// 2 to hold "true"/"false" flag strings. Fewer than three entries count as not found.
			if(versionDetails != null && versionDetails.size() > 2){
				int majorVersion = ((Integer)versionDetails.get(0)).intValue();
				if(((String)versionDetails.get(1)).equalsIgnoreCase("true"))
					isCDB = true;
				// The multitenant flag is honoured only for major version 12 or later, and
				// isOracle12c is set but not read here.
				if(majorVersion >= 12){
					isOracle12c = true;
					if(((String)versionDetails.get(2)).equalsIgnoreCase("true"))
						isMultitenantDb = true;
				}
				isInitCheckNeeded = false;
			}else {
				if(msgLogCounter > 5 || msgLogCounter == 0){
					logToErrorFile("INFO ",entity+" Couldn't able to find oracle version, versionList :"+versionDetails, " targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+this.portNo+" SID :"+this.oraSid);
					msgLogCounter = 0;
				}
				msgLogCounter++;
			}
			
		}
		if(isDataguardEnabled){
			
			Hashtable dgStatus = new Hashtable();
			if(isSSLEnabled){dgStatus = ConnectionManager.getDataGuardStatus(entity,this.targetHost, this.portNo, this.oraSid, username, password, debug, reportingName, sslParametersHT);}
			else{dgStatus = ConnectionManager.getDataGuardStatus(entity,this.targetHost, this.portNo, this.oraSid, username, password, debug, reportingName);}
			
			// An empty or missing Data Guard status ends the run, so no measures are produced and
			// previous stays unchanged.
			if(dgStatus == null || dgStatus.size() == 0){
				return;
			}
			ArrayList dgConInfo = (ArrayList)dgStatus.get(reportingName+":"+this.oraSid);
			if(dgConInfo == null || dgConInfo.size() <= 0){
				return;
			}
			// Index 2 holds the role and index 3 holds the open state.
			String standByStatus = (String)dgConInfo.get(2);
			String dbStatus = (String)dgConInfo.get(3);
			// a non-primary database that is only mounted cannot be queried
			if(!standByStatus.equalsIgnoreCase("PRIMARY") && dbStatus.equalsIgnoreCase("MOUNTED"))
			{
				return;
			}
		}
		Connection conn = null;
		Statement stmt	= null;
		ResultSet rset	= null;
		
		// Joins per-session wait-class totals to session details on both sid and serial#. Rows
		// without a username are excluded through the nvl default and the comparison.
		String strsql = "select a.sid,a.serial#,nvl(b.username,'0') username,b.machine,b.program, a.wait_class,"+
				"a.total_waits,a.time_waited from v$session_wait_class a, v$session b where a.wait_class# <> 6 and "+
				"a.sid=b.sid and a.serial#=b.serial# and b.username > '0' ";

		// These two values are not used later in the method.
		double totTimeWaitedOLD = -5;
		double totTimeWaitedNew = -5;
		
		

		try 
		{
		
			// On a multitenant database, a container database is skipped and logged every fourth
			// call. Otherwise a service connection is used, and non-multitenant databases use a
			// plain connection.
			if(isMultitenantDb){
				
				if(isCDB){
					
					if(msgLogCounter > 3 || msgLogCounter == 0){
						logToErrorFile("INFO", "OraSesWaitEventTest doesnot run for CDB : ", "targetHost:"+this.targetHost+"  reportingName :"+reportingName+" Port :"+this.portNo+" SID :"+this.oraSid);
						msgLogCounter = 0;
					}
					
					msgLogCounter++;
					
					return;
				}else{
					if(isSSLEnabled){conn = ConnectionManager.getOraServiceConn(entity,this.targetHost, this.portNo, this.oraSid, username, password, debug, sslParametersHT);}
					else{conn = ConnectionManager.getOraServiceConn(entity,this.targetHost, this.portNo, this.oraSid, username, password, debug);}
				}
			}else{
				if(isSSLEnabled){conn = ConnectionManager.getConnection(entity,this.targetHost, this.portNo, this.oraSid, username, password, debug, sslParametersHT);}
				else{conn = ConnectionManager.getConnection(entity,this.targetHost, this.portNo, this.oraSid, username, password, debug);}
			}
			// A null connection ends the run quietly, apart from a log line, and leaves previous
			// unchanged.
			if(conn == null)
			{
				logToErrorFile("Error :", "OraSesWaitEventTest", " Connection is null"+" targetHost:"+this.targetHost+"  reportingName :"+reportingName+" Port :"+this.portNo+" SID :"+this.oraSid);
				return;
			}
		
			try
			{
				
				stmt = conn.createStatement();
			}
			catch(Exception e)
			{
				logToErrorFile("Error :", "OraSesWaitEventTest" + " Failed to Create Statement"+" targetHost:"+this.targetHost+"  reportingName :"+reportingName+" Port :"+this.portNo+" SID :"+this.oraSid, e.toString());
					e.printStackTrace();
					try
					{
						if(conn != null)
							conn.close();
					}
					catch(Exception ce)
					{
					}
					return;
			}
	
			// Query failures fall through to the outer catch, which also empties previous.
			rset = stmt.executeQuery(strsql);
	
			String sid = "";
			String sSERIAL = "";
			String sUSERNAME = "";
			String sPROGRAM	= "";
	
			String sWAIT_CLASS	= "";
			double dTOTAL_WAITS	= 0;
			double dTIME_WAITED	= 0;
			
			Hashtable hs 		= new Hashtable(); 
			Hashtable innerHs	= null;
			ArrayList arRec	= null;
	
			// Fills hs with wait class to (sid to record). The record's positions 2 and 3 are read
			// as Doubles in the diff loop, so the order here must match.
			while(rset.next())
	       		{
	       			arRec = new ArrayList();
	       			
	       			sid = rset.getString("SID");
	       			sSERIAL	= rset.getString("SERIAL#");
	       			sUSERNAME = rset.getString("USERNAME");
	       			sPROGRAM = rset.getString("PROGRAM");
	       			
	       			sWAIT_CLASS	= rset.getString("WAIT_CLASS");
	       			dTOTAL_WAITS = rset.getDouble("TOTAL_WAITS");
	       			dTIME_WAITED = rset.getDouble("TIME_WAITED");
	       			
	       			// Empty or "null" program names become "-" so that the drill-down always shows
	       			// a value.
	       			if(sPROGRAM == null || sPROGRAM.trim().equalsIgnoreCase("null") || sPROGRAM.trim().length() == 0)
	       			{
	       				sPROGRAM = "-";
	       			}
	       			
	       			arRec.add(sid);
	       			arRec.add(sWAIT_CLASS);
	       			arRec.add(new Double(dTOTAL_WAITS));
	       			arRec.add(new Double(dTIME_WAITED));
	       			arRec.add(sUSERNAME);
	       			arRec.add(sPROGRAM);
	       			
	       		
		
	       			// Within a class, a later row with the same sid replaces the earlier one.
	       			if(!hs.containsKey(sWAIT_CLASS))
	       			{
	       				innerHs = new Hashtable();
	       				innerHs.put(sid, arRec);
	       				hs.put(sWAIT_CLASS, innerHs);
	       				
	       			}
	       			else
	       			{
	       				innerHs = (Hashtable)hs.get(sWAIT_CLASS);
	       				innerHs.put(sid, arRec);
	       				hs.put(sWAIT_CLASS, innerHs);
	       			}
	       		}
	       		
	       		// Close result set and connection.
	       		try
	       		{
	       			if(rset != null)
	       			    rset.close();
	    			if(stmt != null)
	    				stmt.close();
	    			if(conn != null)
	    				conn.close();
	       		}
	       		catch(Exception ce)
	       		{
	       			
	       		}
	       		
	       		// DDhash is rebuilt only on a run that reaches this point. Early returns leave the
	       		// previous run's detail in place.
	       		DDhash = new Hashtable();
			
			Enumeration e = hs.keys();
			
			Hashtable innerHsOld = null;
			Hashtable innerHsNew = null;
			
			Hashtable hsAddLine	= new Hashtable();
			
			double waitClassPerOLD = 0, waitClassAvgTimeWait = 0, sessionCnt = 0;
			
			sWAIT_CLASS = "";
		
				
			while(e.hasMoreElements())
	  		{
	  			waitClassPerOLD = 0;
	  			waitClassAvgTimeWait = 0;
	  			
	  			sWAIT_CLASS	= (String)e.nextElement();
	  			innerHsNew = (Hashtable)hs.get(sWAIT_CLASS);
	  			
	  			// A class absent from the last snapshot has no baseline, so it is skipped and
	  			// reports nothing this run.
	  			innerHsOld = (Hashtable)previous.get(sWAIT_CLASS);
				
	  			if(innerHsOld == null){
	  				continue;
	  			}
	  			
	  			double stotalWaitsO = 0;
	  			
	  			double stotalWaitsN = 0;
	  			
	  			double stimeWaitedO = 0;
	  			
	  			double stimeWaitedN = 0;
	  			
	  			double tTimeO = 0;
	  			
	  			double tTimeN = 0;
	  			
	  			sessionCnt = 0;
			
	  			Enumeration e1 = innerHsNew.keys();
		
	  			Hashtable addLine = new Hashtable();
		
	  			while(e1.hasMoreElements())
	  			{	
	  				sid = (String)e1.nextElement();
	  				
	  				arRec = (ArrayList)innerHsNew.get(sid);
	  				
	  				// Sessions that are new since the last sample are skipped for the same reason.
	  				ArrayList prevArRec = (ArrayList)innerHsOld.get(sid);
	  				
	  				if(prevArRec == null)
	  				{
	  					continue;
	  				}
	  				
	  				if(prevArRec != null)
	  				{
	  					stotalWaitsO = 0.0;
	  					stotalWaitsN = 0.0;
	  					stimeWaitedO = 0.0;
	  					stimeWaitedN = 0.0;
	  					
	  					stotalWaitsN = ((Double)arRec.get(2)).doubleValue();
	  					stotalWaitsO = ((Double)prevArRec.get(2)).doubleValue();
	  					
	  					stimeWaitedN = ((Double)arRec.get(3)).doubleValue();
	  					stimeWaitedO = ((Double)prevArRec.get(3)).doubleValue();
						
	  					// deltas stay 0 on negative values or when the counters went backwards
	  					if((stotalWaitsN < 0) || (stotalWaitsO < 0))
	  					{
	  						stotalWaitsN = 0.0;
	  					}
	  					else
	  					{
	  						if(stotalWaitsN >= stotalWaitsO)
							stotalWaitsN = stotalWaitsN - stotalWaitsO;
	  						else
	  							stotalWaitsN = 0.0;
						
	  					}
						
	  					if((stimeWaitedN < 0) || (stimeWaitedO < 0))
	  						stimeWaitedN = 0.0;
	  					else
	  					{
	  						if(stimeWaitedN >= stimeWaitedO)
	  							stimeWaitedN = stimeWaitedN - stimeWaitedO;
	  						else
	  							stimeWaitedN = 0.0;
						
	  					}
	  					
	  					ArrayList alAddRec = new ArrayList();
		
	  					// The class is read back from the record. It equals the outer key, so
	  					// DDhash and hsAddLine stay keyed consistently.
	  					sWAIT_CLASS = (String)arRec.get(1);
	  					sUSERNAME = (String)arRec.get(4);
	  					sPROGRAM = (String)arRec.get(5);
	  					
	  					// A session counts only when both deltas are positive. Example: the
	  					// previous record has 40 waits and 300 time, and the current one has 50
	  					// waits and 550 time. The deltas are 10 and 250, so tTimeO is 2.5 and
	  					// tTimeN is 0.25, which adds 0.25 to the class sum.
	  					if((stotalWaitsN > 0) &&  (stimeWaitedN >0))
	  					{
	  						sessionCnt++;
	  						
	  						// Scales the time delta down by 100, so 250 becomes 2.5.
	  						tTimeO = stimeWaitedN / 100;
	  						
	  						
	  						alAddRec.add(sid);
	  						alAddRec.add(sWAIT_CLASS);
	  						alAddRec.add(sUSERNAME);
	  						alAddRec.add(sPROGRAM);
	  						alAddRec.add(new Double(stotalWaitsN));
	  						alAddRec.add(new Double(tTimeO));
		
	  						tTimeN = (tTimeO/stotalWaitsN);
	  						alAddRec.add(new Double(tTimeN));
		
	  						// The first measure is the sum of each session's time per wait, not an
	  						// average across sessions.
	  						waitClassPerOLD = waitClassPerOLD + (tTimeN);
	  						waitClassAvgTimeWait = waitClassAvgTimeWait + tTimeO;
		
	  						addLine.put(sid, alAddRec);
	  					}
	  				}	
	  			}
		
	  			if(addLine.size() > 0)
	  			{
	  				DDhash.put(sWAIT_CLASS, addLine);
	  			}
	  			
	  			// Every class that has a baseline gets an entry, even when no session qualified.
	  			// Such a class reports 0 and 0.
	  			ArrayList measureArray = new ArrayList();
	  			measureArray.add(new Double(waitClassPerOLD));
	  			measureArray.add(new Double(waitClassAvgTimeWait));
	  			measureArray.add(new Double(sessionCnt));
	  			hsAddLine.put(sWAIT_CLASS, measureArray);
		
	  		}
	  			
	  			Enumeration eMeasures = hsAddLine.keys();
	  			while(eMeasures.hasMoreElements())
	  			{
   					ArrayList measurevalues = new ArrayList();
	  				String waitclassName = (String)eMeasures.nextElement();
	  				ArrayList theMeasureValues = (ArrayList)hsAddLine.get(waitclassName);
	  				double pctTimeWaitedSS = ((Double)theMeasureValues.get(0)).doubleValue();
	  				double pctTimeWaitedSSAvgTimeWaited = ((Double)theMeasureValues.get(1)).doubleValue();
	  				double sessionIDsNo = ((Double)theMeasureValues.get(2)).doubleValue();
					
	  				// Only the summed time per wait and the session count are uploaded, in that
	  				// order.
	  				measurevalues.add(new Double(pctTimeWaitedSS));
	  				measurevalues.add(new Double(sessionIDsNo));
					
	  				addNewMeasure(waitclassName, measurevalues);
	  			}
	  			
	  			// A shallow copy of hs. The inner tables are shared, but hs is rebuilt on each
	  			// run, so this has no effect.
	  			previous = (Hashtable)hs.clone();
		}
		catch(Exception ex)
		{
			logToErrorFile("Error  :",entity+" ComputeMeasures() exception while uploading targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+this.portNo+" SID :"+this.oraSid, ex.toString());
			ex.printStackTrace();
			errorMsg = new String("Exception while executing  OraSesWaitEventTest for target: "+this.targetHost);
			// Resets the baseline so that the next successful run starts fresh and reports
			// nothing.
			previous = new Hashtable();
		}
		finally
		{
			try
			{
				if(rset != null)
					rset.close();
				if(stmt != null)
					stmt.close();
				if(conn != null)
					conn.close();
			}
			catch(Exception ex)
			{
				System.out.println("Exception Occured in ["+ this.getClass().getName() +"].computeMeasures() in finally block :"+ex.toString());
			}
			
		}
	}
	
	public static void main(String[] args)
	{
		// A single run only establishes the baseline, so it adds no measures.
		new OraSesWaitEventTest(args).computeMeasures(new Hashtable());
	}
}
