/*
 * Checks whether an Oracle database instance is up and how long it has been running. It does this
 * by writing a Windows batch script that runs sqlplus against v$instance and parsing the script's
 * output on each cycle. The constructor normalizes parameters, decrypts the passwords and deletes
 * any script left for the same host, port and SID. Each computeMeasures call first asks
 * ConnectionManager for Data Guard status, version and container type, which can end the cycle
 * without measures. It then writes the script if absent, runs it and reports availability, uptime,
 * uptime since the last cycle and a restart flag, keeping state in prevTime and isFirstCycle.
 */
import com.eg.EgCrypt;
import com.eg.EgInstallInfo;
import com.eg.EgTesterInfo;
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

/**
 *  This class is used to test the Oracle Instance Status
 */
public class OraInstStatusTest extends GenericTest {

	private String encodingFormat = null;
	private String userName = "";
	private String userPasswd = "";
	private String oraSid = "";
	private String eg_dir = "";
    
      private ArrayList aList = new ArrayList();

     /**
      * Path of the batch script to execute; it is copied from fileName on the first cycle and
      * reused afterwards.
      */
     String cmd = "";
     String oracleHome = "";

    private static final int oraInstStatusMeasureCount = 4;
    /**
     * Uptime in seconds seen on the previous successful cycle; a smaller or equal value on the
     * next cycle counts as a restart.
     */
    private double prevTime = 0.0;
    private boolean isFirstTime = true;
    /**
     * Script path for this host, port and SID under the install's lib folder, so separate tests
     * don't overwrite each other's script.
     */
    private String fileName = "";
	private boolean isOracle12c = false;
	private boolean isCDB = false;
	/**
	 * Throttles the two INFO messages for a missing version and for a PDB; both paths share this
	 * one counter.
	 */
	private int msgLogCounter = 0;
	private boolean isMultitenantDb = false;
	private boolean isDataguardEnabled = false;
	/**
	 * Separate throttle for the message about a missing Oracle home on a mounted standby.
	 */
	private int orclHomeMsgLogCounter = 0;

	/**
	 * Static and shared by every instance; it is filled once under syncLock.
	 */
	private static String fieldSep = new String("");;
	private static String syncLock = new String("x");
	/**
	 * Collects every non-empty, upper-cased output line across cycles, with error lines after a
	 * marker, until freeTest replaces it.
	 */
	public  ArrayList    instDDList = new ArrayList();

	/**
	 * Stays true until a version lookup returns at least three entries, so the Data Guard and
	 * version checks repeat until then.
	 */
	private boolean isInitCheckNeeded = true;
    /**
     * Makes the first uptime reading report -5.0 as uptime since last, because no previous value
     * exists yet.
     */
    private boolean isFirstCycle = true; 
    
    EgUtilities egutil = null;
    
	private String isSSL = "";
	private String trustStorePath = "";
	private String trustStoreType = "";
	private String trustStorePassword = "";
    private boolean isSSLEnabled = false;
    final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
    final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
    /**
     * Rebuilt on each cycle when SSL is on; it is passed to the SSL-aware ConnectionManager
     * overloads.
     */
    private Hashtable sslParametersHT = new Hashtable();

	public OraInstStatusTest(String args[]) {

		super(args);

		userName = getValueForParam("user");
		userPasswd = getValueForParam("password");
		oraSid = getValueForParam("info");
		oracleHome = getValueForParam("oracle_home");
		isSSL = getValueForParam("ssl");
		// Accepts true, yes, T or Y in any case; anything else, including a missing value, leaves
		// SSL off.
		if (isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y")))
			isSSLEnabled = true;
		else
			isSSLEnabled = false;

		trustStorePath = getValueForParam("truststore_path");
		// A missing value, or the text NULL or none in any case, means unset; the other parameters
		// below follow the same rule.
		if (trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none"))
			trustStorePath = "";
		trustStoreType = getValueForParam("truststore_type");
		if (trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none"))
			trustStoreType = "";
		trustStorePassword = getValueForParam("truststore_password");
		// Only a real value is decrypted, so the placeholder words never reach the decrypt call.
		if (trustStorePassword != null && !trustStorePassword.equalsIgnoreCase("NULL") && !trustStorePassword.equalsIgnoreCase("none"))
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);
		else
			trustStorePassword = "";
		if (userName == null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none"))
			userName = "";
		if (userPasswd != null && !userPasswd.equalsIgnoreCase("NULL") && !userPasswd.equalsIgnoreCase("none"))
			userPasswd = EgCrypt.decrypt(userPasswd);
		else
			userPasswd = "";
		if (oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none"))
			oraSid = "";
		setSid(oraSid);

		isNewDynamicInfoTest = true;

		eg_dir = EgInstallInfo.getInstallDir();
			// For example, host db1, port 1521 and SID orcl give
			// <install>\lib\db1_1521_orcl_inst_status_.bat.
			fileName = eg_dir + "\\lib\\" +  targetHost + "_" + portNo + "_" + oraSid 
				+  "_inst_status_.bat";
		
		
		File file = new File(fileName);

		try {
			// Removing a stale script forces the first cycle to write a fresh one from the current
			// parameters, since computeMeasures only writes when the file is absent.
			if(file.exists())
				file.delete();

            file = null;

		}catch(Exception exception) {
            if(file != null) file = null;
		}


		// Double-checked so only the first instance reads the separator, and concurrent
		// constructors don't read it twice.
		if (fieldSep.length() == 0) {
			synchronized (syncLock) {
				if (fieldSep.length() == 0)
					fieldSep = new EgTesterInfo("agent").getDDSeparator1();
			}
		}
		
		egutil = EgUtilities.createInstance();
	}

	public void printOut(String msg) 
	{
		
		// Debug line prefixed with the current time, the reporting name and the entity.
		System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ] "+" : [ " + reportingName + " ] : [ " + entity + " ] : [ DEBUG ] : >> " + msg);

	}

	
	public void computeMeasures(Hashtable measureTable) {


        double availability = 0.0;
        String startDate = "";
        double uptimeMinutes = 0.0;
        double uptimeSinceLast = 0.0;
        double rebootFlag = 0.0;
        String dbRole = "";
        
        if(isSSLEnabled) {
        	printOut("SSL enabled");
			// The SSL table is filled only when all three truststore values are non-empty;
			// otherwise the SSL-aware calls below still get the table as it stands.
			if(trustStorePath.trim().length() > 0  && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0 ) {
				String protocol = "tcps";
				// Uses the tcps protocol and treats the SID as a service name.
				String urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" + 
				protocol+")(HOST="+targetHost+")(PORT="+portNo+"))(CONNECT_DATA=(SERVICE_NAME="+oraSid+")))";
				sslParametersHT.put("isSSLEnabled","True");
				sslParametersHT.put("urlWithSSL",urlWithSSL);
				sslParametersHT.put("trustStorePath",trustStorePath);
				sslParametersHT.put("trustStoreType",trustStoreType);
				sslParametersHT.put("trustStorePassword",trustStorePassword);
				sslParametersHT.put("egReportName",reportingName);
				sslParametersHT.put("eGTestName",entity);
			}
			else
				printOut("Please provide valid key store details");
        }
        else
        	printOut("SSL is not enabled");

		if(isInitCheckNeeded) 
		{

			if(isSSLEnabled)
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity,targetHost,portNo,oraSid,userName,userPasswd,debug,reportingName,sslParametersHT);
			else
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity,targetHost,portNo,oraSid,userName,userPasswd,debug,reportingName);

			ArrayList versionList = new ArrayList();

			// Entries are keyed by reportingName:SID: index 0 is the major version as an Integer,
			// index 1 is "true" for a CDB, index 2 is the multitenant flag.
			versionList = ConnectionManager.getOracleVersionDetail(reportingName+":"+oraSid);
			if (versionList != null && versionList.size() > 2) 
			{
				int versionNumber = ((Integer) versionList.get(0)).intValue();
				String isCDB =  (String)versionList.get(1);
				if (isCDB.equalsIgnoreCase("true"))
					this.isCDB = true;

				// The multitenant flag is honoured only from version 12 onwards.
				if (versionNumber >= 12) 
				{
					isOracle12c = true;
					String isMulitenentDb =  (String)versionList.get(2);
					if (isMulitenentDb.equalsIgnoreCase("true"))
						isMultitenantDb = true;
				}
				isInitCheckNeeded = false;
			} 
			else
			{
				// Logs on the first miss and then on every sixth call: the counter runs 1..5
				// silently, and at 6 it logs and resets.
				if(msgLogCounter > 5 || msgLogCounter == 0)
				{
					logToErrorFile("INFO ", entity + " Couldn't able to find oracle version, versionList :" + versionList , " targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
					msgLogCounter = 0;
				}
				msgLogCounter++;
			}
		}
		
		// When Data Guard is on, a missing or empty status entry ends the cycle with no measures
		// at all.
		if (isDataguardEnabled) {
			Hashtable ret_table = new Hashtable();
			if(isSSLEnabled)
				ret_table = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, userName, userPasswd, debug, reportingName,sslParametersHT);
			else
				ret_table = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, userName, userPasswd, debug, reportingName);

			if (ret_table != null && ret_table.size() > 0) 
			{
				// Index 2 holds the database role and index 3 the open mode.
				ArrayList dataList = (ArrayList) ret_table.get(reportingName + ":" + oraSid);
				if (dataList != null && dataList.size() > 0) 
				{
					//Examples Of databate base role --> PRIMARY, PHYSICAL STANDBY, LOGICAL STANDBY, SNAPSHOT
					//Examples Of Database open mode --> OPEN, MOUNTED
					boolean isValidOracleHome = true;

					dbRole   = (String) dataList.get(2);
					String dbOpenMode = (String) dataList.get(3);

					// A standby that is only mounted can't be queried the usual way, so the script
					// route needs a configured Oracle home.
					if(!dbRole.equalsIgnoreCase("PRIMARY") && dbOpenMode.equalsIgnoreCase("MOUNTED"))
					{
						if(oracleHome == null || oracleHome.equalsIgnoreCase("NULL") || oracleHome.equalsIgnoreCase("none"))
						{
							// Logs on the first miss and then on every fourth cycle.
							if(orclHomeMsgLogCounter > 3 || orclHomeMsgLogCounter == 0)
							{
								logToErrorFile("INFO", "OraInstStatusTest Oracle Home can not be none in secondary of Oracle Data guard setup , Configure the Oracle Home : " , "targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
								orclHomeMsgLogCounter = 0;
							}
							orclHomeMsgLogCounter++;
							isValidOracleHome = false;
						}
					}else{
						// Any other role or mode clears the throttle, so a later problem is logged
						// at once.
						if(orclHomeMsgLogCounter > 0)
							orclHomeMsgLogCounter = 0;
					}

					if(isValidOracleHome == false)
						return;
				} 
				else
					return;
			} 
			else
				return;
			
		}

		// A pluggable database (multitenant but not the container) is skipped with no measures.
		if(isMultitenantDb && !isCDB) 
		{
			if(msgLogCounter > 3 || msgLogCounter == 0)
			{
				logToErrorFile("INFO", "OraInstStatusTest doesnot run for PDB : " , "targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);			
				msgLogCounter = 0;
			}
			msgLogCounter++;
			return;
		}

		// The flag is cleared before the checks, so a cycle that returns below doesn't repeat home
		// discovery; later cycles go straight to the script.
		if (isFirstTime) {

			isFirstTime = false;

			// With no configured home, the code asks the database for it.
			if (oracleHome == null || oracleHome.equalsIgnoreCase("NULL") || oracleHome.equalsIgnoreCase("none")
				|| oracleHome.trim().length() == 0) 
			{
				String qryOraHome = "";

				if(isSSLEnabled)
					qryOraHome = ConnectionManager.getOracleHome(entity, targetHost, portNo,
						oraSid, userName, userPasswd,false,sslParametersHT);
				else
					qryOraHome = ConnectionManager.getOracleHome(entity, targetHost, portNo,
						oraSid, userName, userPasswd,false);

				System.out.println("qryOraHome::"+qryOraHome);

				if (qryOraHome != null && qryOraHome.trim().length() > 0) {
					oracleHome  =   qryOraHome;
				} 

			}
			if(  oracleHome != null) {
				// Forward slashes are used because the path is written into the script as
				// <home>/bin/sqlplus.exe.
				oracleHome =  oracleHome.replace('\\', '/');
				
			}

			cmd = fileName;
			if (oracleHome == null || oracleHome.trim().equalsIgnoreCase("NULL") || oracleHome.equalsIgnoreCase("none")
				|| oracleHome.trim().length() == 0) 
			{
				logToErrorFile("INFO", entity,
					" Oracle Home not found "+ " targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid );
				return;
			}
			isFirstTime = false;

		}
		PrintWriter pr = null;

		try {

			System.out.println("oracleHome::"+oracleHome);

			
			File file = new File(fileName);

			

			// The script is written only once and reused while the file exists.
			if (!file.exists()) {
				pr = new PrintWriter(new FileOutputStream(file));
				pr.println("@echo off");
				pr.println("set username=%1%");
				// The suffix is removed from userName itself; for "system as sysdba", indexOf
				// gives 10, substring(0,7) gives "system " and trim gives "system". The suffix
				// then goes back into the connect line.
				if(userName != null && userName.endsWith("as sysdba"))
				{
					int index = userName.indexOf("sysdba");
					userName = userName.substring(0,(index-3)).trim();
					// Each echo appends one line to <SID>dummy.bat, which sqlplus then runs as its
					// input script.
					pr.println("echo connect %username% as sysdba"+" >"+ this.oraSid	+ "dummy.bat");
				}else{
					pr.println("echo connect %username%"+" >"+ this.oraSid	+ "dummy.bat");
				}
				pr.println("echo col status for a10" + " >>"+ this.oraSid	+ "dummy.bat");
				pr.println("echo col startup_time for a30" + " >>"+ this.oraSid	+ "dummy.bat");
				// The a10 column format keeps the status in a fixed-width field ahead of the
				// dd-mm-yyyy hh24:mi:ss start time; the parsing below relies on that layout.
				pr.println("echo select status, to_char(startup_time,'dd-mm-yyyy hh24:mi:ss') startup_time from v$instance;" +  " >>"+ this.oraSid	+ "dummy.bat");
				pr.println("echo exit" +  " >>"+ this.oraSid	+ "dummy.bat");
				// Sets ORACLE_SID so sqlplus connects to this instance locally.
				pr.println("set oracle_sid=" + this.oraSid );
				if( oracleHome == null  || oracleHome.trim().equalsIgnoreCase("NULL") || oracleHome.equalsIgnoreCase("none")
					|| oracleHome.trim().length() == 0) {
					pr.println( "sqlplus.exe" + " /nolog @"+ this.oraSid + "dummy.bat");
				}
				else {
					pr.println( oracleHome + "/bin/sqlplus.exe" + " /nolog @"+ this.oraSid + "dummy.bat");
				}
				// Deletes the generated SQL script after sqlplus exits.
				pr.println("del " + this.oraSid	+ "dummy.bat /f >nul 2>nul");
				pr.close();
                    pr = null;
			}
			
			file = null;

		} catch (Exception exception) {
			
			if(pr != null) {
			  try {
			  	pr.close();
                  pr = null;
			  } catch(Exception exception2) {}
			}
			exception.printStackTrace();
		}

		try {
			ArrayList aList= new ArrayList();
			 
			System.out.println("Before executing command :"+cmd);
			// the password goes to standard input, where sqlplus reads it for the connect
			aList= egutil.getExecOutputLines(cmd+" "+userName, 0, userPasswd+"\n", 0);
			System.out.println("Command executed ");
			int statusFound = 0;
			String resultline ="";
			
			System.out.println("OraInstStatusTest ArrayList values are "+aList);
		// The code treats index 0 as the output lines and index 1 as the error lines; any other
		// shape is recorded under the error marker only.
		if(aList != null && aList.size() == 2)
		{
			if(aList.get(0) != null && ((ArrayList)aList.get(0)).size() > 0 )
			{
				ArrayList ddList = ((ArrayList)aList.get(0));
				
				for (int mCount = 0; mCount < ddList.size(); mCount++) {

					resultline = ((String) ddList.get(mCount)).trim().toUpperCase();
					if(resultline.length() > 0 )
					{
							this.instDDList.add(resultline);
					}
				}

				// After a STATUS header line, the first row containing OPEN marks the instance up.
				// An ERROR line whose next line mentions EXPIRE is skipped along with that line;
				// any other ERROR line marks it down.
				for(int i=0;i<ddList.size();i++) 
				{
					resultline = ((String) ddList.get(i)).trim().toUpperCase();

					if (resultline.length() == 0) {
						continue;
					} else if ( resultline.indexOf("STATUS") > -1) {
					
						statusFound = 1;
						continue;
					} 
					else if (statusFound != 0 && resultline.indexOf("OPEN") > -1)
					{
						availability = 100.0;
						startDate   =  resultline.substring(8,resultline.length());
						break;
					} 
					else if(isDataguardEnabled && statusFound != 0 &&  resultline.indexOf("MOUNTED") > -1 && !dbRole.equalsIgnoreCase("PRIMARY")){
						// On a standby that isn't primary, MOUNTED also counts as up.
						availability = 100.0;
						System.out.println("strTemp :"+resultline);
						startDate   =  resultline.substring(8,resultline.length());
						System.out.println("startDateString :"+startDate);
						break;
						
					} 
					else if ( resultline.indexOf("ERROR") > -1) 
					{
						resultline = ((String) ddList.get(i+1)).toUpperCase();
						System.out.println("nextElement :"+resultline);
						if(resultline.indexOf("EXPIRE") > -1) {
							System.out.println(resultline+" Skipping this error message ");
							i++;
							continue;
						}
						else {
							availability = 0.0;
							break;
						}
					}
					else
						continue;
				}
				
			}
			// Error lines are appended after the marker so they stay apart from the normal output.
			ArrayList errorList= (ArrayList)aList.get(1);
			if(errorList != null && errorList.size() > 0 )
			{
				this.instDDList.add("#####ERROR#####");
				for (int eCount = 0; eCount < errorList.size(); eCount++) 
				{
					resultline = ((String) errorList.get(eCount)).trim().toUpperCase();
					if(resultline.length() > 0 )
						this.instDDList.add(resultline);
				}
			}
		}else
		{
				this.instDDList.add("#####ERROR#####");
			if(aList.get(0) != null && ((ArrayList)aList.get(0)).size() > 0 )
			{
				ArrayList ddList = ((ArrayList)aList.get(0));
				
				for (int mCount = 0; mCount < ddList.size(); mCount++) {

					resultline = ((String) ddList.get(mCount)).trim().toUpperCase();
					if(resultline.length() > 0 )
					{
							this.instDDList.add(resultline);
					}	
				}
			}
		}	

		} catch (Exception exception) {
			 
			logToErrorFile("ERROR", entity+" targetHost:"+targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid, exception.toString());
			availability = 0.0;
			exception.printStackTrace();

		}

		// Uptime figures are worked out only when more than one measure is configured.
		if (measureCount > 1) 
		{
			if (availability == 100.0d)
			{
				try
				{
					startDate = startDate.trim();
					long timestamp = 0;
					// The pattern matches the to_char format the script selects.
					timestamp = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse(startDate).getTime();
					long diff = System.currentTimeMillis() - timestamp;
					// Integer division keeps whole minutes: 150000 ms gives 2.0.
					uptimeMinutes = (diff / 60000L);
					System.out.println("uptime in secs" + (uptimeMinutes*60));
					if (isFirstCycle) 
					{
						uptimeSinceLast = -5.0;
						isFirstCycle = false;
					} else 
					{
						// For example, prevTime 600 and a new uptime of 15 minutes (900 s) give
						// 300; a restart to 2 minutes gives -480. That sets the flag and reports
						// 120. A zero difference also counts as a restart.
						uptimeSinceLast = ((uptimeMinutes * 60) -  prevTime);
						if (uptimeSinceLast <= 0) 
						{
							// reboot occurred                                     
							System.out.println("db instance rebooted");
							rebootFlag = 1.0;
							uptimeSinceLast = (uptimeMinutes * 60);
						}
					}
					prevTime = (uptimeMinutes * 60);   
			}catch(java.text.ParseException pe)
			{
                logToErrorFile("Error : ",entity + " targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid, " Failed to convert Date & Time format " + pe);
				pe.printStackTrace();
				// A start time that can't be parsed ends the cycle without reporting measures.
				return;
			}
		}
      
		// A negative uptime means the start time lies ahead of the local clock.
		if (availability == 100.0d  &&  uptimeMinutes >= 0) {

			System.out.println("availability is " + availability);
			System.out.println("Start Date is   " + startDate);
			System.out.println("Current Instance  starts  "+ uptimeMinutes +"  minutes  ");
			System.out.println("uptime since last measure  "+ uptimeSinceLast +"  secs  ");
		} 
		else if(availability == 100.0d  && uptimeMinutes < 0) 
		{
			System.out.println("availability is " + availability);
			System.out.println("Start Date is   " + startDate);
			System.out.println("Server time has been changed");
		}
		else
		{
			System.out.println("Instance  is Down ");

		}
		}

		// Availability comes first; with more than one measure it is followed by uptime in
		// minutes, uptime since last in seconds and the restart flag. When the instance is down or
		// the clock went back, those last three are all reported as -5.0.
		ArrayList msmtArrayList = new ArrayList();
		if(availability == 100.0d)
		{
			if(uptimeMinutes >= 0)
			{
				msmtArrayList.add(new Double(availability));
				if (measureCount > 1) {
					msmtArrayList.add(new Double(uptimeMinutes));
					msmtArrayList.add(new Double(uptimeSinceLast));
					msmtArrayList.add(new Double(rebootFlag));
				}
			}
			else
			{
				msmtArrayList.add(new Double(availability));
				if (measureCount > 1) {
					msmtArrayList.add(new Double(-5.0));
					msmtArrayList.add(new Double(-5.0));
					msmtArrayList.add(new Double(-5.0));
				}
			}
		}else{
			msmtArrayList.add(new Double(availability));
			if (measureCount > 1) {
				msmtArrayList.add(new Double(-5.0));
				msmtArrayList.add(new Double(-5.0));
				msmtArrayList.add(new Double(-5.0));
			}
		}
		addNewMeasure(msmtArrayList);
	}
   public void freeTest()
   {
	 // Drops the lines gathered so far by replacing the list.
	 this.instDDList = new ArrayList();
   }
 public static void main(String[] args) {

		// Runs one measurement cycle with the command-line parameters.
		new OraInstStatusTest(args).computeMeasures(new Hashtable());
	}
}
