/*
 * Samples space usage of Oracle ASM disk groups and reports five values for each disk group as a
 * sub-entity. The constructor reads the parameters, decrypts the passwords and blanks values given
 * as "null" or "none". Each computeMeasures call may first build SSL connection settings. Until an
 * ASM instance name is found, it connects to the database to read that name from v$asm_client. It
 * then connects to the ASM instance, or straight to the database, and reads v$asm_diskgroup.
 * Fields such as flag, oraAsmSid, prevHash and prevInfoList carry state from one call to the next,
 * and main repeats the cycle about once a second.
 */
import com.eg.EgCrypt;
import com.egurkha.util.EgUtilities;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

class OraRacAsmDskSceTest extends GenericTest {

	private String sys_OS            = "";
	private String oracle_home       = ""; 
	private String oraSid            = "";	
	/**
	 * Name of the ASM instance from the last row of v$asm_client; once set, it stays set across
	 * calls and is used as the SID of the second connection.
	 */
	public  String oraAsmSid         = "";
	private String exeCmc            = "";
	private String debugFlag		 = ""; 
	private String [] envp 			 = null;
	private String userName  		 = ""; 
	private String userPasswd  		 = ""; 
	/**
	 * True only when a non-empty service name was given; it chooses SERVICE_NAME over SID when
	 * connecting to the database.
	 */
	private boolean service			 = true;
	private String  serviceName 	 = ""; 
	/**
	 * Becomes true only after v$asm_client returned a non-empty name, which stops the lookup from
	 * running again on later calls.
	 */
	private boolean flag             = false;
	public Hashtable curHash 		 = new Hashtable();
	/**
	 * Per-disk-group value lists from the last call that returned rows; the next call compares
	 * against them to derive the rate.
	 */
	public Hashtable prevHash 		 = new Hashtable();
	EgUtilities egutil=null;
	private boolean useAsmInstance = true; 
	private boolean isAsmInstanceAvailable = true;
	/**
	 * Throttles the "not configured with ASM" message in computeMeasures.
	 */
	private int msgLogCounter = 0;
	private static final double DEFAULT_MINUS_ONE = -1;
	/**
	 * Disk-group names reported in the last successful pass; the error paths use them to report -1
	 * for each one.
	 */
	private ArrayList prevInfoList   = new ArrayList();
	// SSl enabled specific 
	private String isSSL ="";
	private String trustStorePath = "";
	private String trustStoreType = "";
	private String trustStorePassword = "";
	private boolean isSSLEnabled = false ;
	
	final String EG_TIME_FORMAT     = "dd/MM/yyyy HH:mm:ss.SSS";	
	final SimpleDateFormat MY_SDF = new SimpleDateFormat (EG_TIME_FORMAT);
	/**
	 * Built in computeMeasures and passed to the SSL overload of
	 * ConnectionManager.getOraClstrConn.
	 */
	private Hashtable sslParametersHT    = new Hashtable() ;
	
	public OraRacAsmDskSceTest(String[] args) {
		super(args);
		// Five matches the five values reported for each disk group: used MB, free MB, free %,
		// used % and rate of change.
		setMeasureCount(5);
		
		oracle_home = getValueForParam("oracle_home");
		oraSid      = getValueForParam("orasid");		
		envp        =  new String[2];
		egutil = EgUtilities.createInstance();
		
		// encrypted username and password
		userName     = getValueForParam("username");
		// Falls back to the "user" parameter when "username" is absent.
		if( userName == null) {
			userName = getValueForParam("user");
		}
		userPasswd   = getValueForParam("password");
		serviceName	 = getValueForParam("servicename");
		
		// configuration file
		String asmInstance = getValueForParam("use_Asm_Instance");
		
		/*--------------code for SSL enabled---------------*/
		isSSL    = getValueForParam("ssl");
		// Accepts true, yes, T or Y in any case; any other value, or no value, leaves SSL off.
		if (isSSL != null && (isSSL.equalsIgnoreCase("true") || 
							 isSSL.equalsIgnoreCase("yes") || 
							 isSSL.equalsIgnoreCase("T") ||
							 isSSL.equalsIgnoreCase("Y") )){

			isSSLEnabled = true;
		} else {
			isSSLEnabled = false;
		}

		trustStorePath = getValueForParam("truststore_path");
		if(trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none")) {
			trustStorePath = ""; 
		}
		trustStoreType = getValueForParam("truststore_type");
		if(trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none")) {
			trustStoreType = ""; 
		}
		trustStorePassword    = getValueForParam("truststore_password");
		if(trustStorePassword == null || trustStorePassword.equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none")) {
			trustStorePassword = ""; 
		} else {
			// The password is decrypted only when a real value was given, so the literal "null" or
			// "none" is never passed to EgCrypt.
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);
		}
		
		if(userName == null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none")) {
			userName = ""; 
		}
		if(userPasswd == null || userPasswd.equalsIgnoreCase("NULL") || userPasswd.equalsIgnoreCase("none")) {
			userPasswd = ""; 
		} else {
			userPasswd = EgCrypt.decrypt(userPasswd);
		}
		if(oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")) {
			oraSid = ""; 
		}
		// Only an empty string counts as no service name here; whitespace alone still selects
		// service mode.
		if(serviceName == null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") || serviceName.length()== 0) {
			service = false;
		}
		
		// making decision based on configuration file instance.
		if (asmInstance != null && (asmInstance.trim().equalsIgnoreCase("false") ||
						asmInstance.trim().equalsIgnoreCase("no"))) {
			// Only an explicit "false" or "no" (trimmed, any case) turns the ASM path off; a
			// missing parameter keeps it on.
			useAsmInstance = false;
		} else {
			useAsmInstance = true;
		}
	}
	
	/**
	 * Every debug line carries a timestamp, the reporting name and the entity, so output from
	 * several tests can be told apart.
	 */
	public void printOut(String toPrint) {
		System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ]  : [ " + reportingName + " ] : [ " + entity + " ] : [ DEBUG ] : >> " + toPrint);
	}
	
	/**
	 * Reports through addNewMeasure; the table passed in is not read or filled.
	 */
	public void computeMeasures(Hashtable measureTable) {
		
		/*--------------code for SSL enabled---------------*/

		if(this.isSSLEnabled){
			printOut("SSL enabled");
			// All three truststore values must be non-blank before the SSL table is filled.
			// Otherwise only a message is printed, yet the SSL overload is still used later with
			// whatever the table holds.
			if(trustStorePath.trim().length()> 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length()> 0){
				
				String protocol = "tcps";
				String host = targetHost;
				String port = portNo;
				String service_name = "";
				String sid = "";
				String urlWithServiceName = "";
				String urlWithSid = "";
				if(this.service){	
					service_name = this.serviceName;
					// With host db1, port 2484 and service orcl, this gives a tcps descriptor URL
					// ending in (CONNECT_DATA=(SERVICE_NAME=orcl)). The SID branch differs only in
					// using (SID=...).
					urlWithServiceName = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+host+")(PORT="+port+"))(CONNECT_DATA=(SERVICE_NAME="+service_name+")))";
				} else {	
					sid = this.oraSid;
					urlWithSid = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+host+")(PORT="+port+"))(CONNECT_DATA=(SID="+sid+")))";
				}		
				/*Putting the derived url in Hashtable*/
				sslParametersHT.put("isSSLEnabled","True");
				if(this.service){
					sslParametersHT.put("urlWithSSL",urlWithServiceName);
				} else {
					sslParametersHT.put("urlWithSSL",urlWithSid);
				}
				sslParametersHT.put("trustStorePath",trustStorePath);
				sslParametersHT.put("trustStoreType",trustStoreType);
				sslParametersHT.put("trustStorePassword",trustStorePassword);
				/*----------adding params for error logging---------*/
				sslParametersHT.put("egReportName",reportingName);
				sslParametersHT.put("eGTestName",entity);	
			} else {
				printOut("Please provide valid key store details");
			}
		} else {
			printOut("SSL is not enabled");
		}
		if(flag && useAsmInstance) {
			if(!isAsmInstanceAvailable) {
				// When this branch runs, it logs on the first pass and then on every fourth call.
				// A counter of 0 logs and becomes 1, 1 to 3 stay quiet, and 4 logs, resets to 0
				// and then becomes 1.
				if(msgLogCounter > 3 || msgLogCounter == 0) {
					logToErrorFile("Info :",entity,"  Oracle instance is not configured with ASM instance " + 
											   "targetHost:" + targetHost + " reportingName :" + reportingName + 
											   " Port :" + portNo + " SID :" + oraSid +" serviceName:" + serviceName);	
					msgLogCounter = 0;
				}
				msgLogCounter ++;
				return;
			}
		}
		// A fresh local table on each call, so disk groups that no longer appear drop out of the
		// next comparison.
		Hashtable curHash = new Hashtable();
		EgUtilities.createInstance();
		sys_OS = (System.getProperty("os.name")).toUpperCase();
		
		printOut("[OraRacAsmDskSceTest] entring Query concept=======>");
		Connection 		con 	= null;
		Statement   	st 		= null; 
		ResultSet      rs    	= null;
		String infoName 		= "";
		String entNameTotal     = ""; 

		double freeMB 			= 0;
		double totalMB 			= 0;
		double usedMB       	= 0;
		double pfree 			= 0.00000;
		double pused 			= 0.00000;
		double deltaFreeMB   	= 0;
		double deltaUsedMB   	= 0;
		double deltaTotalMB     = 0;
		double totalMBVal       = 0;
		double freeMBval  		= 0;
		double usedMBval  		= 0;
		String freeMBstr        = "0.0";
		double pfValue    		= 0;
		double puValue    		= 0;
		double rateChangeF 		= 0;
		double rateChangeU 		= 0;
		double rateChangeT 		= 0;
		
		
		try{
		 	 if(!flag && useAsmInstance) {
				 
				// userName is a field, so the suffix check keeps later calls from adding " as
				// sysdba" twice. The ASM connection below reuses the suffixed name.
				if(!userName.endsWith("as sysdba")) {
					userName = userName + " as sysdba";
				}
				
				/*---------calling method checking SSL Enable---------*/
				if(this.isSSLEnabled){
					// The SSL overload takes the extra table carrying the tcps URL and truststore
					// settings.
					con = ConnectionManager.getOraClstrConn(entity,targetHost,portNo,oraSid,service,serviceName,userName,userPasswd,debug,sslParametersHT);	
				} else {
					con = ConnectionManager.getOraClstrConn(entity,targetHost,portNo,oraSid,service,serviceName,userName,userPasswd,debug);	
				}
				if(con == null) {
					logToErrorFile("Error :",entity," Connection is null " + 
											   "targetHost:" + targetHost + " reportingName :" + reportingName + 
											   " Port :" + portNo + " SID :" + oraSid +" serviceName:" + serviceName);	
					// If the database connection fails, each disk group reported last time gets -1
					// for all its values.
					ArrayList MeasureList = new ArrayList();
					for(int cnt = 0; cnt < prevInfoList.size(); cnt++) {
						MeasureList = new ArrayList();
						String subEntity = (String)prevInfoList.get(cnt);
						for(int i = 0;i < measureCount; i++) {
							MeasureList.add(new Double(DEFAULT_MINUS_ONE));
						}
						printOut("Adding MeasureList :" + MeasureList);
						addNewMeasure(subEntity,MeasureList);		
					}
					return;
				}
				// Cleared once the database connection succeeds. It is refilled only when
				// disk-group rows are reported.
				prevInfoList   = new ArrayList();
				try {
					st     = con.createStatement();
				}catch(Exception e) {
					logToErrorFile("Error :",entity+" Failed to Create Statement " + 
												"targetHost:" + targetHost + " reportingName :" + reportingName + 
												" Port :" + portNo + " SID :" + oraSid +" serviceName:" + serviceName,
												e.toString());
					e.printStackTrace();
					closeConn(con);
					return;
				}
				try{
					String asmIdQuery = "select instance_name from v$asm_client";
					printOut("[OraRacAsmDskSceTest] asmIdQuery=======>" + asmIdQuery);
					rs  = st.executeQuery(asmIdQuery);	 		
					// If several client rows come back, the last one wins.
					while(rs.next()){
							oraAsmSid = rs.getString(1);
							printOut("[OraRacAsmDskSceTest] oraAsmSid=======>" + oraAsmSid);
					}
					// If no ASM name is found, the call ends here with flag still false, so the
					// lookup is tried again on the next call.
					if(oraAsmSid == null || oraAsmSid.length() <= 0) {
						isAsmInstanceAvailable = false;
						logToErrorFile("Info :",entity," Oracle instance is not configured with ASM instance "+
													"targetHost:" + targetHost + " reportingName :" + reportingName +
													" Port :" + portNo + " SID :" + oraSid +" serviceName:" + serviceName);
						return;
					} 
					flag = true;
				}catch(Exception e) {
					// a failed ASM lookup still goes on to query the disk groups
					e.printStackTrace();
				} finally {
					// The lookup connection is closed here, before the second connection is opened
					// for the disk-group query.
					closeRs(rs);
					closeSt(st);
					closeConn(con);
				}
			 }
			printOut("[OraRacAsmDskSceTest] Before getting Connection " + 
											   "targetHost:" + targetHost + 
											   " CurrentTime:" + new Date());
			
			// The ASM instance is reached by SID using the name read from v$asm_client, so
			// this connection is made in SID mode.
			if(useAsmInstance) {
				// Forces SID mode, because the ASM instance is addressed by the name read from
				// v$asm_client.
				boolean asmService = false;
				
				/*----------Method Checking SSL Enabled---------*/
				if(this.isSSLEnabled){
					con = ConnectionManager.getOraClstrConn(entity,targetHost,portNo,oraAsmSid,asmService,serviceName,userName,userPasswd,debug,sslParametersHT);
				} else {
					con = ConnectionManager.getOraClstrConn(entity,targetHost,portNo,oraAsmSid,asmService,serviceName,userName,userPasswd,debug);
				}
			} else {
				
				/*----------Method Checking SSL Enabled---------*/
				if(this.isSSLEnabled){
					con = ConnectionManager.getOraClstrConn(entity,targetHost,portNo,oraSid,service,serviceName,userName,userPasswd,debug,sslParametersHT);
				} else {
					con = ConnectionManager.getOraClstrConn(entity,targetHost,portNo,oraSid,service,serviceName,userName,userPasswd,debug);
				}
			}
			if(con == null) {
				logToErrorFile("Error :",entity," Connection is null " + 
										   "targetHost:" + targetHost + " reportingName :" + reportingName + 
										   " Port :" + portNo + " SID :" + oraSid +" serviceName:" + serviceName);
				ArrayList MeasureList = new ArrayList();
				// Here the -1 values are reported against the parent entity, not per disk group:
				// measureCount copies, five in all.
				for(int cnt = 0; cnt <  measureCount; cnt++) {
					MeasureList.add(new Double(DEFAULT_MINUS_ONE));
				}
				printOut("Adding MeasureList :" + MeasureList);
				addNewMeasure(MeasureList);	
				return;
			}
			printOut("[OraRacAsmDskSceTest] Connection is established " + 
										   "targetHost:" + targetHost + 
										   " CurrentTime:" + new Date());
			String qryString= "select name,total_mb total_mb,free_mb free_mb from v$asm_diskgroup";
			
			printOut("[OraRacAsmDskSceTest]qryString========>"+qryString);

			try {
				st     = con.createStatement();
			}catch(Exception e) {
				logToErrorFile("Error :",entity+" Failed to Create Statement " +
											"targetHost:" + targetHost + " reportingName :" + reportingName + 
											" Port :" + portNo + " SID :" + oraSid +" serviceName:" + serviceName,
											e.toString());
				e.printStackTrace();
				closeConn(con);
				return;
			}
			printOut("[OraRacAsmDskSceTest] Statement is created " + 
										   "targetHost:" + targetHost + 
										   " CurrentTime:" + new Date());
			
			printOut("[OraRacAsmDskSceTest] Before executing connection " + 
										   "targetHost:" + targetHost + 
										   " CurrentTime:" + new Date());
			rs  = st.executeQuery(qryString);
			printOut("[OraRacAsmDskSceTest] After executing connection " + 
										   "targetHost:" + targetHost + 
										   " CurrentTime:" + new Date());
			// Each row is one disk group; a duplicate name overwrites the earlier entry in
			// curHash.
			while(rs.next()) {
				infoName = rs.getString(1).trim();
				String infoTotalMB = rs.getString(2);
				String infoFreeMB = rs.getString(3);
				
				printOut("infoName-------->"+infoName);
				printOut("totalMB-------->"+infoTotalMB );
				printOut("freeMB-------->"+infoFreeMB );
				
				double infoTotalMBD = 0; 
				double infoFreeMBD  = 0; 
				double infoUsedMBD  = 0; 
				double infoUsedPerc = 0; 
				double infoFrePerc  = 0; 
				try {
					// A null column makes parseDouble throw, so a missing value also becomes -5
					// rather than ending the pass.
					infoTotalMBD = Double.parseDouble(infoTotalMB);
				} catch (Exception e) {
					infoTotalMBD = -5; 
				}
				try {
					infoFreeMBD = Double.parseDouble(infoFreeMB);
				} catch (Exception e) {
					infoFreeMBD = -5; 
				}
				// The total must be positive and free space not negative; a parse failure gives -5 and a zero total is also
				// covered. Example: a total of 1000 and free of 250 gives 750 used, 25% free and
				// 75% used.
				if(infoTotalMBD > 0 && infoFreeMBD >= 0) {
					infoUsedMBD  = infoTotalMBD - infoFreeMBD;
					infoFrePerc  = (infoFreeMBD/infoTotalMBD)*100;
					infoUsedPerc = (infoUsedMBD/infoTotalMBD)*100;
				} else{
					infoUsedMBD =-5;
					// The free MB value keeps what was parsed; only the derived values become -5
					// here.
					infoFrePerc =-5;
					infoUsedPerc=-5;
				}
				
				ArrayList infoList = new ArrayList();
				
				// The list is ordered used MB, free MB, free %, used %; the rate code below reads
				// the values by these positions.
				infoList.add(new Double(infoUsedMBD)); 	//UsedMB
				infoList.add(new Double(infoFreeMBD)); //FreeMB
				infoList.add(new Double(infoFrePerc)); //Free %
				infoList.add(new Double(infoUsedPerc)); //Used%
				
				curHash.put(infoName, infoList);
			}
			// When the query returns no rows, nothing is reported and prevHash keeps the older
			// sample.
			if(curHash != null && curHash.size() > 0) {
				prevInfoList   = new ArrayList();
				Enumeration keys = curHash.keys();
				while(keys.hasMoreElements()) {
					String curKey = (String) keys.nextElement();
					
					ArrayList valueList = (ArrayList) curHash.get(curKey);
					if(prevHash != null && prevHash.size() > 0) {
						ArrayList MeasureList = new ArrayList();
						ArrayList prevValList = (ArrayList) prevHash.get(curKey);
						// A disk group new since the last sample is not reported this round. It
						// will be in prevHash next time.
						if(prevValList == null) {
							continue;
						}
						double totalMB_val=0;
						double freeMB_val=0;
						double pf_val=0;
						double pu_val=0;
						String rateChange="0.0";

						// Index 0 holds used MB, so despite the variable name the rate below
						// tracks growth in used space.
						totalMB_val= ((Double)valueList.get(0)).doubleValue();
						freeMB_val= ((Double)valueList.get(1)).doubleValue();
						pf_val= ((Double)valueList.get(2)).doubleValue();
						pu_val= ((Double)valueList.get(3)).doubleValue();
						
						double prevMB = ((Double)prevValList.get(0)).doubleValue();
						
						double deltaTotal=0;
						
						// The delta counts only growth from a valid previous value. If usage
						// shrank or the previous value was -5, the delta stays 0 and the rate is
						// 0.
						if(prevMB >= 0 && totalMB_val >= prevMB)
						{
							deltaTotal=totalMB_val-prevMB;
						}
						 
						double rateTotal=-5;
						
						if(deltaTotal >= 0){
							// Example: used MB going from 700 to 750 with timeSinceLastTest of 10
							// gives 5.0 per unit of that interval, rounded to four places.
							rateTotal = deltaTotal/timeSinceLastTest;
						}
						
						if(rateTotal >= 0){
							rateChange= round(rateTotal,4);
						}
						
						 // Any negative value, including a -5 marker from parsing, is reported as
						 // -5.
						 if(totalMB_val < 0){
							 totalMB_val=-5;
						 }
						 if(freeMB_val < 0){
							 freeMB_val=-5;
						 }
						 if(pf_val < 0){
							 pf_val=-5;
						 }
						 if(pu_val < 0){
							 pu_val=-5;
						 }
						 // An invalid current used-MB value also marks the rate -5, overriding the
						 // 0 that the delta check would give.
						 if(totalMB_val < 0){
							 rateChange = "-5"; 
						 }
						
						MeasureList.add(new Double(totalMB_val)); //UsedMB
						MeasureList.add(new Double(freeMB_val)); //FreeMB
						MeasureList.add(new Double(pf_val)); //Free %
						MeasureList.add(new Double(pu_val)); //Used %
						MeasureList.add(new Double(rateChange)); //Rate Change
						
						printOut("[OraRacAsmDskSceTest]key if====>"+curKey+" MeasureList "+MeasureList+
										" targetHost:" + targetHost + " currentTime:" + new Date());
					
						addNewMeasure(curKey,MeasureList);
						prevInfoList.add(curKey);
						
					} else {
						// no previous sample yet
						ArrayList valueList1=new ArrayList();
						
						// On the first sample there is nothing to compare with, so every value of
						// every disk group is reported as -5.
						valueList1.add(new Double(-5)); //UsedMB
						valueList1.add(new Double(-5)); //FreeMB
						valueList1.add(new Double(-5)); //Free %
						valueList1.add(new Double(-5)); //Used %
						valueList1.add(new Double(-5)); //Rate Change
						printOut("[OraRacAsmDskSceTest]key1=========>"+curKey+"valueList===========>"+valueList1);
					
						addNewMeasure(curKey, valueList1);
						prevInfoList.add(curKey);
					}
					
				}
				// The clone is shallow, but the lists are never changed after being stored, and
				// curHash is rebuilt each call.
				prevHash = (Hashtable)curHash.clone(); 
			}
	   		}catch (Exception e) {
				// Any other failure reports -1 for each disk group listed in prevInfoList.
				logToErrorFile("Error :",entity + " computeMeasure() Exception while uploading " +
												  "targetHost:" + targetHost + " reportingName :" + reportingName + 
												  " Port :" + portNo + " SID :" + oraSid +" serviceName:" + serviceName, e.toString());
				printOut("Error " + e);
				e.printStackTrace();
				ArrayList MeasureList = new ArrayList();
				for(int cnt = 0; cnt < prevInfoList.size(); cnt++) {
					MeasureList = new ArrayList();
					String subEntity = (String)prevInfoList.get(cnt);
					for(int i = 0;i < measureCount; i++) {
						MeasureList.add(new Double(DEFAULT_MINUS_ONE));
					}
					printOut("Adding MeasureList :" + MeasureList);
					addNewMeasure(subEntity,MeasureList);	
				}	
			} finally {
				// This closes the disk-group statement and connection; the lookup objects were
				// closed in the inner finally.
				try {
					closeRs(rs);
					closeSt(st);
					closeConn(con);
				}catch(Exception e){
					e.printStackTrace();
				}					
			}
	}
	/**
	 * Runs "net start" and takes the text after the first "+" in a line containing
	 * "OracleASMService+". For example, "OracleASMService+ASM" gives "ASM".
	 */
	private String windowsGetSid() {
		String SID = "";
		String command = "cmd.exe /c net start";
		if(debug)printOut("windowsGetSid Command=======>"+command);
		ArrayList freeCommndResultList = new ArrayList();
		freeCommndResultList = egutil.getExecOutputLines(command);
		
		for(int m = 0; m < freeCommndResultList.size(); m++)
		{
			ArrayList inc = (ArrayList)freeCommndResultList.get(m);
			
			for(int k = 0; k < inc.size(); k++)
			{
				String line 	  = (String)inc.get(k);
				
				if(line.indexOf("OracleASMService+") != -1) {
					SID 	    =line.substring(line.indexOf("+")+1).trim();
					if(debug)printOut("windowsGetSid asmSid====>"+SID);
					if(SID.length()>0) {
						// This leaves only the inner loop, so a match in a later output block
						// replaces an earlier one.
						break;
					}
				}
			}
		}
		return SID;
	}
	
	/**
	 * Reads process lines from a ps and grep pipe and returns the text after the first "+" of the
	 * first matching line with a non-empty remainder, otherwise an empty string.
	 */
	private String linuxGetSid() {
		String SID = "";
		String command = "ps -aef | grep asm_pmon_+";
		if(debug)printOut("linuxGetSid Command=======>"+command);
		ArrayList nagiosResultList = new ArrayList();	
		nagiosResultList = egutil.getCommandOutputLines(command, true);
		for(int m = 0; m < nagiosResultList.size(); m++)
		{
			String line = (String) nagiosResultList.get(m);
			if ((line.indexOf("asm_pmon_+") != -1))
			{
				SID 	    =line.substring(line.indexOf("+")+1).trim();
				if(debug)printOut("linuxGetSid asmSid====>"+SID);
				if(SID.length()>0) {
					return SID;
				}
			}
		}
		return SID;
	}
	/**
	 * Close failures are swallowed, so cleanup in finally blocks does not replace an earlier
	 * exception.
	 */
	private void closeRs(ResultSet rs) {
		try {
			if(rs != null){
				rs.close();
			}	
			rs = null;
		} catch(Exception e){}
	}
	private void closeSt(Statement st) {
		try {
			if(st != null){
				st.close();
			}
			st = null;
		} catch(Exception e){}
	}
	
	private void closeConn(Connection con) {
		try {
			if(con != null)
			{
				con.close();
			}
			con = null;
		} catch(Exception e) {}
	}
	
	/**
	 * Runs the test forever, sleeping one second after each pass. A failing pass is printed and
	 * the loop continues.
	 */
	public static void main(String args[]) {
		OraRacAsmDskSceTest test = new OraRacAsmDskSceTest(args);
		Hashtable result = null;
		
		while(true){
		try {
			result = new Hashtable();
			test.computeMeasures(result);
			Thread.sleep(1000);
		} catch(Exception e) {
			e.printStackTrace();
		}
		}

	}
}
