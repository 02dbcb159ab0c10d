/*
 * Measures uptime and open mode for each instance of an Oracle cluster database over JDBC, and
 * records a downtime period whenever an instance has restarted since the previous run. The
 * constructor reads and normalizes the connection, SSL and reporting parameters. computeMeasures
 * then queries gv$instance and gv$database, derives each instance's uptime from its startup time
 * and the current database time, and compares it with the uptime saved in a per-test state file.
 * readDoubleFromFile and writeDoubleToFile keep that state between calls, and the file's
 * modification time is used as the time of the last run. Results go out through addNewMeasure as
 * one list per instance plus a Summary list of open-mode counts.
 */
import com.eg.EgCrypt;
import com.eg.EgInstallInfo;
import com.eg.EgTesterInfo;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class OraRacUptimeTest extends GenericTest
{
	private String 		username 					= "";
	private String 		password 					= "";
	private String 		oraSid 						= "";
	/**
	 * Parameter values "null" and "none", in any letter case, are treated as not given.
	 */
	protected static final String NULL				= "null" ;
	protected static final String NONE				= "none" ;
	protected static final String HYPHEN			= "-" ; 
    /**
     * Cleared when no service name is given; it picks SERVICE_NAME over SID in the SSL URL and is
     * passed to ConnectionManager.
     */
    private	boolean 	service						= true ;
	private String      serviceName					= "" ;
	private DataOutputStream dos = null;
	private DataInputStream dis = null;
	/**
	 * State file holding each instance's last uptime in ms as one id=value line per instance; its
	 * modification time is read as the time of the previous run.
	 */
	private File f = null;
	/**
	 * Chooses whether downtime start and end come from dateInfo's UTC clock or from the database
	 * clock and the file time.
	 */
	private boolean isReportMgrTime = true ; 
	/**
	 * Downtime records keyed by instance id, each a list of separator-joined strings; it keeps
	 * growing across calls until freeTest replaces it.
	 */
	public Hashtable 	ddHash 					= new Hashtable() ;
	private String      installdir								= "" ;
	private static com.eg.EgDateInfo dateInfo = new com.eg.EgDateInfo() ;
	/**
	 * Shared by all instances and loaded once from EgTesterInfo's DD separator; sync0 serves only
	 * as the lock for that load.
	 */
	private static String fieldSep = new String("") ;
	private static String sync0 = new String("x") ;
	private String reportMgrTime = new String("") ;
	/**
	 * Uptimes saved by the previous run, filled by readDoubleFromFile and replaced with an empty
	 * table at the start of each computeMeasures.
	 */
	private Hashtable htprevuptimevalue = new Hashtable() ;
	/**
	 * Stays true until a call reads at least one instance row; while it is true, no comparison is
	 * made, even if the state file already exists.
	 */
	private boolean isFirst = true ;
	/**
	 * Current uptimes in ms as strings, keyed by instance id; writeDoubleToFile saves exactly this
	 * table.
	 */
	private Hashtable curUptime = new Hashtable() ;
	private static final double DEFAULT_MINUS_ONE= -1.0;
	/**
	 * Instance ids that received measures since the last successful connection; used to emit -1
	 * lists when a later call cannot connect or fails.
	 */
	private ArrayList prevInfoList = new ArrayList() ;
	
	// FOR SSL ----------------- Start
	private String isSSL ="";
	private String trustStorePath = "";
	private String trustStoreType = "";
	private String trustStorePassword = "";
	private boolean isSSLEnabled = false;
	// FOR SSL ----------------- END
	
	// DATE format parameters
	final String EG_TIME_FORMAT  = "dd/MM/yyyy HH:mm:ss.SSS" ; 
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT ) ;
	/**
	 * Filled only when SSL is on and all three trust store values are non-blank; keys persist
	 * across calls.
	 */
	private Hashtable sslParametersHT = new Hashtable();
	/**
	 * Any parameter that is absent, "null" or "none" is blanked, and passwords are decrypted with
	 * EgCrypt. The state file path is built from reporting name, host, port, SID and service name,
	 * so each configured test keeps its own saved uptimes.
	 */
	public OraRacUptimeTest(String[] args)
	{
		super(args) ;
		setMeasureCount(measureCount) ;		
		username = getValueForParam("username") ;
		if(username == null)
		{
			username = getValueForParam("user") ;
		}
		password = getValueForParam("password") ;
		oraSid = getValueForParam("orasid") ;
		serviceName =	getValueForParam("servicename");
		isSSL =	getValueForParam("ssl");
		
		// true, yes, T and Y, in any case, turn SSL on; any other value turns it off.
		if(isSSL!= null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y") ))
		{
			isSSLEnabled = true;
		}else {
			isSSLEnabled = false;
		}
		trustStorePath = getValueForParam("truststore_path");
		
		if(trustStorePath ==null ||  trustStorePath.equalsIgnoreCase(NULL) || trustStorePath.equalsIgnoreCase(NONE))
		{
			trustStorePath = "";
		}
		
		trustStoreType = getValueForParam("truststore_type");
		
		if(trustStoreType ==null ||  trustStoreType.equalsIgnoreCase(NULL) || trustStoreType.equalsIgnoreCase(NONE))
		{
			trustStoreType = "";
		}
		
		trustStorePassword =  getValueForParam("truststore_password");
		
		if(trustStorePassword != null && !(trustStorePassword.equalsIgnoreCase(NULL)) && !(trustStorePassword.equalsIgnoreCase(NONE)))
		{
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);
		}else {
			trustStorePassword = "";
		}
		
		if (username == null || (username.equalsIgnoreCase(NULL)) || (username.equalsIgnoreCase(NONE)))
		{
			username= "";	
		}
	
		if (password != null && !(password.equalsIgnoreCase(NULL)) && !(password.equalsIgnoreCase(NONE)))
		{
			password = EgCrypt.decrypt(password);
		}
		else
		{
			password = "";	
		}
		
		if (oraSid == null || (oraSid.equalsIgnoreCase(NULL)) || (oraSid.equalsIgnoreCase(NONE)))
		{
			oraSid = "";
		}
		// An empty service name also counts as absent, so the SID is used.
		if(serviceName == null || serviceName.equalsIgnoreCase(NULL) || serviceName.equalsIgnoreCase(NONE) || serviceName.length() == 0)
		{
				service			= false ;
		}
		reportMgrTime =	getValueForParam("reportmanagertime");
		// Only "no" or "false" turn report-manager time off; any other value, or none, keeps it
		// on.
		if(reportMgrTime != null && (reportMgrTime.equalsIgnoreCase("no") || reportMgrTime.equalsIgnoreCase("false")))
		{
			isReportMgrTime = false ;
		}
		else
			isReportMgrTime = true ;
		
		installdir	=	EgInstallInfo.getInstallDir() + "/agent/logs/oraracuptime_" + reportingName + "_" + targetHost + "_" + portNo + "_" +oraSid + "_" +  serviceName + ".log";
		f = new File(installdir);
		fixedTestPeriod = true ;
		// The outer test skips the lock once the separator is known, and the inner test stops a
		// second constructor from loading it again after waiting on the lock.
		if(fieldSep.length() == 0)
		{
			synchronized (sync0)
			{
				if(fieldSep.length() == 0)
				{
					EgTesterInfo tinfo = new EgTesterInfo("agent") ;
					fieldSep = tinfo.getDDSeparator1();
				}
			}
		}
		needAgentlessDD = true ;
	}

	public void printOut(String line)
	{
		System.out.println(" >> [ "+ MY_SDF.format(new java.util.Date()) +" ]  : [ "+ reportingName + " ] : [ " + entity + " ] : [ DEBUG ] : >> " +line) ;
	}

	
	/**
	 * The measureTable argument is not read. Each instance list holds nine values: a restart flag
	 * (1 after a restart, else 0), seconds of uptime gained since the last run (the whole uptime
	 * in seconds after a restart, -5 on a first run), uptime in minutes, the open mode code, and
	 * five -5 placeholders.
	 */
	public void computeMeasures(Hashtable measureTable)
	{
		
		
		Connection connection = null;
		Statement statement = null ;
		Statement statInst = null ;
		ResultSet result = null ;
		ResultSet resultInst = null ; 
		
		String query = "" ;
		double guardStatus_val = -5.0 ;
        double upTime =  -5.0 ;
        double upTime1  = -5.0 ;
        double upTimeDelta  = -5.0 ;
		double openMode_Val = -5.0 ;	
		// Read before this call rewrites the file, so it is the time the previous call last wrote
		// it.
		long lastRunAt = f.lastModified();
		String info = "" ;
		String instanceID = "" ;
		htprevuptimevalue = new Hashtable();
		curUptime = new Hashtable() ;
		ArrayList measureList = new ArrayList();
		ArrayList infoList = new ArrayList();
		Hashtable uptimeMeasuresHT = new Hashtable() ;
		Hashtable openModeMeasureHT = new Hashtable() ;
		if(isSSLEnabled) {
			printOut("SSL enabled");
			// All three trust store values must be non-blank; otherwise sslParametersHT keeps
			// whatever it held before, and the SSL connect call below still runs.
			if(trustStorePath.trim().length() >0 && trustStoreType.trim().length() >0 && trustStorePassword.trim().length() >0)
			{
				String protocol ="tcps";
				String urlWithSSL = "";
				String host = targetHost;
				String portCSV = portNo;
				// Format "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=TCPS)(HOST=<host>)(PORT=<port>))(CONNECT_DATA=(SERVICE_NAME=<service>)))" 
				String sid = "";
				String service_name="";
				if (service)
				{
					service_name = serviceName;
					urlWithSSL ="jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+host+")(PORT="+portCSV+"))(CONNECT_DATA=(SERVICE_NAME="+service_name+")))";
				}else {
					sid = oraSid;
					urlWithSSL ="jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+host+")(PORT="+portCSV+"))(CONNECT_DATA=(SID="+sid+")))";
				}
				
				sslParametersHT.put("isSSLEnabled", "True");
				sslParametersHT.put("urlWithSSL", urlWithSSL);
				sslParametersHT.put("trustStorePath", trustStorePath);
				sslParametersHT.put("trustStoreType", trustStoreType);
				sslParametersHT.put("trustStorePassword", trustStorePassword);
				sslParametersHT.put("egReportName", reportingName);
				sslParametersHT.put("eGTestName", entity);
			}else {
				printOut("Please provide valid key store details") ; 
			}
			
		}else {
			printOut("SSL is not enabled");
		}
		
		try
		{
				// For inst_id 1 the id is "DB01"; the startup and current database times share one
				// text format so one pattern parses both.
				query = "select 'DB0'||inst_id,to_char(startup_time,'dd-mm-yyyy hh24:mi:ss') startup_time,(SELECT TO_CHAR (SYSDATE, 'DD-MM-YYYY HH24:MI:SS') FROM DUAL )from gv$instance" ;
				// Uses the same "DB0" prefix, so its rows match the uptime rows by key.
				String query2 = "select 'DB0'||inst_id instance_id, guard_status,db_unique_name, database_role, open_mode from gv$database" ;
		
				printOut("Before getting connection" + " targetHost:" + targetHost + " CurrentTime:" + new java.util.Date());
				if(isSSLEnabled) {
					connection = ConnectionManager.getOraClstrConn(entity, targetHost , portNo, oraSid, service , serviceName, username, password ,debug , sslParametersHT) ;
				}else {
					connection = ConnectionManager.getOraClstrConn(entity, targetHost, portNo, oraSid, service, serviceName, username, password , debug) ;
				}
				
				// Without a connection, each instance in prevInfoList gets measureCount values of
				// -1, and the list is kept for the next failure.
				if(connection == null)
				{
					this.printOut("Connection :false") ;
					logToErrorFile("Error  :", entity, "Connection is null" + " for targetHost:" + targetHost + " reportingName :" + reportingName+ " Port :" + portNo + " SID :" +oraSid + " serviceName:" + serviceName) ;
					
					for(int i = 0 ; i < prevInfoList.size() ; i++ )
					{
						measureList = new ArrayList();
						info = (String) prevInfoList.get(i) ;
						for(int j= 0 ; j<measureCount ; j++)
							measureList.add(new Double(DEFAULT_MINUS_ONE)) ;
						printOut("Adding MeasureList :" + measureList) ;
						this.addNewMeasure(info , measureList) ;
					}
					return ;
				}
				this.printOut("Connection :true");
				// Cleared only after the connection succeeds, so the -1 fallback above still
				// covers the instances from the last good run.
				prevInfoList =  new ArrayList() ;
				try
				{
					statement = connection.createStatement() ;
					statInst = connection.createStatement() ;
					printOut("create Statement :true");

				}
				catch (Exception e1)
				{
					printOut("create Statement :false , Failed to Create Statement due to Error :" + e1);
					e1.printStackTrace();
					logToErrorFile("Error :", entity + " Failed to Create Statement" + " targetHost:" + targetHost + " reportingName :" + reportingName+ " Port :" + portNo + " SID :" +oraSid + " serviceName:" + serviceName,e1.toString()) ;
					closeConn(connection) ;
					return;
				}
				printOut("Statement is created" + " targetHost:" + targetHost + " CurrentTime:" + new java.util.Date());
				printOut("Before executing query" + " targetHost:" + targetHost + " CurrentTime:" + new java.util.Date());
				result = statement.executeQuery(query);
				printOut("After executing query" + " targetHost:" + targetHost + " CurrentTime:" + new java.util.Date());
				resultInst = statInst.executeQuery(query2);
				printOut("result set :true");

			while(result.next())
			{
				instanceID = result.getString(1) ;
				String startuptime_str = result.getString(2) ;
				String CurSysDate = result.getString(3) ;
				startuptime_str = startuptime_str.trim() ;
				java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("dd-MM-yyyy HH:mm:ss") ;
				
				// Example: startup at 08:00:00 and current time 10:30:00 on the same day give
				// 9,000,000 ms, so upTime is 150.0 minutes.
				long startuptime_val = sdf.parse(startuptime_str).getTime();
				long curSysDate_val =	sdf.parse(CurSysDate.trim()).getTime();
				long upTime_val = 	(curSysDate_val -startuptime_val);
				upTime = upTime_val / 60000.0;
				upTime1 = (double)upTime_val ;
				String 	upTimer = Double.toString(upTime1);
				curUptime.put(instanceID , new String(upTimer)) ;
				// On the first reading call nothing is compared: the file is rewritten with the
				// rows read so far, and the delta slot keeps -5.
				if(isFirst)
				{
					writeDoubleToFile() ;
					measureList = new ArrayList();
					measureList.add(new Double(0.0));
					measureList.add(new Double(upTimeDelta));
					measureList.add(new Double(upTime));
					uptimeMeasuresHT.put(instanceID , measureList) ;
					printOut("isFirst uptimeMeasuresHT :" + uptimeMeasuresHT) ;
					prevInfoList.add(instanceID) ;
				}
				else
				{
					// Rereads the file for every row. Rows already handled now hold this call's
					// values there, but htprevuptimevalue is not cleared between rows, so other
					// instances keep the values from the first read.
					readDoubleFromFile() ;

					String prev_upTimer = (String)htprevuptimevalue.get(instanceID) ;
					// An instance with no saved value gets no uptime list here; it later gets -5
					// defaults only if gv$database lists it.
					if(prev_upTimer == null)
						printOut("Previous uptime is null in OraRacUptimeTest") ;
					else
					{
						printOut("Previous uptime is :" + prev_upTimer) ;
						printOut("Current uptime is  :" + upTime1) ;

						double prev_up_time =Double.parseDouble(prev_upTimer) ; 
						// A smaller uptime than last time means the instance restarted in between.
						if(upTime1 < prev_up_time)
						{
							measureList = new ArrayList();
							measureList.add(new Double(1.0));
							measureList.add(new Double((upTime1)/1000));
							measureList.add(new Double(upTime));
									
							uptimeMeasuresHT.put(instanceID , measureList) ;
							printOut("cur_upTime < prev_up_time uptimeMeasuresHT :" + uptimeMeasuresHT) ;
							prevInfoList.add(instanceID) ;
							
							/* add the DD */
							String ddStr = "" ;
							String ddstartTimeStr = "";
							String ddendTimeStr = "";
							long ddstartTime = 0 ;
							long ddendTime = 0 ;
							double ddInterval = 0.0 ;
							double upTime2 = ((double)upTime_val / 1000) ; 
							if(isReportMgrTime)
							{
								// Start is the UTC clock moved back by how long ago the last run
								// was by the database clock; end is the UTC clock minus the
								// uptime, the moment of the restart.
								ddstartTime =  dateInfo.egetUTCDate() - (curSysDate_val - lastRunAt);
								ddstartTimeStr = dateInfo.egetDate(ddstartTime) ;	
								
								ddendTime = (dateInfo.egetUTCDate() - (long) upTime2 * 1000) ;
								ddendTimeStr = dateInfo.egetDate(ddendTime) ;
							}
						else
							{
								// Start is the last run time; end is the database time minus the
								// uptime, which is the startup time.
								ddstartTime =  lastRunAt;
								ddstartTimeStr =sdf.format(new java.sql.Date(ddstartTime));
								ddendTime = curSysDate_val - (long) upTime2 * 1000 ;
								ddendTimeStr = sdf.format(new java.sql.Date(ddendTime));
							}
							ddInterval = (double)ddendTime - (double)ddstartTime ;
							
							// Example: last run at 10:00:00 and startup at 10:03:00 give 180,000
							// ms, so 3.0 minutes. A startup before the last run gives an interval
							// of zero or less and no record.
							if(ddInterval > 0 )
							{
								double ddIntervalMin = (ddInterval/1000 ) / 60 ;
								String isMaintenance = "No";
								if(checkMaintenance())
									isMaintenance = "Yes";
							
								// The record holds the start, the end, the minutes rounded to four
								// places, and Yes or No from checkMaintenance, joined by the
								// shared separator.
								ddStr = ddstartTimeStr +fieldSep + ddendTimeStr +   fieldSep + round(ddIntervalMin , 4) + fieldSep + isMaintenance ;
								ArrayList ddArray = (ArrayList) ddHash.get(instanceID) ;
								if(ddArray == null)
								{
									ddArray = new ArrayList() ;
									ddArray.add(ddStr) ;
									ddHash.put(instanceID ,ddArray) ;
								}
								else
								{
									ddArray.add(ddStr) ;
									ddHash.put(instanceID ,ddArray) ;
								}
							}
						}
						else
						{
							measureList = new ArrayList();
							 // Example: a saved 600,000 ms and a current 900,000 ms give 300.0
							 // seconds.
							 upTimeDelta = (upTime1 - prev_up_time)/1000;
							
							measureList.add(new Double(0.0));
							measureList.add(new Double(upTimeDelta));
							measureList.add(new Double(upTime));
							uptimeMeasuresHT.put(instanceID , measureList) ;
							printOut("notFirst uptimeMeasuresHT :" + uptimeMeasuresHT) ;
							prevInfoList.add(instanceID) ;
						}
					}
					// The flag is also cleared here after a row that compared against saved state.
					// On the first run that gets rows, it is cleared once all rows are read.
					isFirst = false ;
				}
				// Rewrites the whole file after each row with every uptime read so far in this
				// call, which also moves its modification time.
				writeDoubleToFile() ;
			}
			// If no instance rows came back, isFirst stays set, and the next call again skips the
			// comparison.
			if(!curUptime.isEmpty())
				isFirst = false ;
		
		
			String instance_id ="";
			String guard_Status ="" ;
			String db_name = "";
			String role = "";
			String open_mode = "";
	
			
			while(resultInst.next()){
				instance_id =resultInst.getString(1);
				guard_Status =resultInst.getString(2);
				db_name = resultInst.getString(3);
				role = resultInst.getString(4);
				open_mode = resultInst.getString(5);
				
				measureList = new ArrayList();
				measureList.add(guard_Status);
				measureList.add(db_name);
				measureList.add(role);
				measureList.add(open_mode);
				
				openModeMeasureHT.put(instance_id , measureList) ;
			}
			closeRs(result) ;
			closeStmt(statement) ;
			closeConn(connection) ;

			printOut("openModeMeasureHT :" + openModeMeasureHT) ;
			printOut("uptimeMeasuresHT  :" + uptimeMeasuresHT) ;
			
			String openModeOracle = "MOUNTED";
			String openModeReadWrite = "READ WRITE" ;
			String openModeReadOnly = "READ ONLY" ;
			String openModeReadOnlyApply = "READ ONLY WITH APPLY" ;
			
			double vm_Count = 0.0 ;
			double rw_Count = 0.0 ;
			double ro_Count = 0.0 ;
			double rap_Count = 0.0 ;
			double totCount = 0.0 ;
			measureList = new ArrayList();
			
			
			if(!isHashtableNull(openModeMeasureHT))
			{
				Enumeration e = openModeMeasureHT.keys() ;
				if(e != null && e.hasMoreElements())
				{
					while(e != null && e.hasMoreElements())
					{
						String instID = (String) e.nextElement() ;
						ArrayList opMList = (ArrayList) openModeMeasureHT.get(instID) ;
						if(opMList != null && opMList.size() > 0)
						{
							guard_Status = (String) opMList.get(0) ;
							db_name = (String) opMList.get(1) ;
							role = (String) opMList.get(2) ;
							open_mode = (String) opMList.get(3) ;
						}
						// Known modes map to codes 0 to 3 and each adds to its own count; any
						// other mode adds to no count.
						if(open_mode.equalsIgnoreCase(openModeOracle))
						{
							openMode_Val = 0.0 ;
							vm_Count++ ; 
						}
						else if(open_mode.equalsIgnoreCase(openModeReadWrite))
						{
							openMode_Val = 1.0 ;
							rw_Count++ ;
						}

						else if(open_mode.equalsIgnoreCase(openModeReadOnly))
						{
							openMode_Val = 2.0 ;
							ro_Count++ ;
						}
						else if(open_mode.equalsIgnoreCase(openModeReadOnlyApply))
						{
							openMode_Val = 3.0 ;
							rap_Count++ ;
						}
							
						
						// Brings the list to nine values: the three uptime values, the open mode
						// code and five -5 placeholders.
						if(uptimeMeasuresHT.containsKey(instID))
						{
							measureList = (ArrayList) uptimeMeasuresHT.get(instID) ;
							measureList.add(new Double(openMode_Val));
							measureList.add(new Double(-5.0));
							measureList.add(new Double(-5.0));
							measureList.add(new Double(-5.0));
							measureList.add(new Double(-5.0));
							measureList.add(new Double(-5.0));
							uptimeMeasuresHT.put(instID , measureList) ;
						}
						else
						{
							// Instances seen only in gv$database get nine -5 values; instances
							// seen only in gv$instance keep their three-value list.
							measureList = setDefaultValue(3, -5.0) ;
				            measureList.add(new Double(-5.0));
				            measureList.add(new Double(-5.0));
				            measureList.add(new Double(-5.0));
				            measureList.add(new Double(-5.0));
				            measureList.add(new Double(-5.0));
				            measureList.add(new Double(-5.0));
							uptimeMeasuresHT.put(instID , measureList) ;
						}
					}
					
					// The Summary list holds four -5 placeholders, then the counts of mounted,
					// read-write, read-only and read-only-with-apply instances, and their total;
					// it is sent only when gv$database returned rows.
					measureList = new ArrayList();
					totCount = vm_Count+ rw_Count+ro_Count+rap_Count;
					
					measureList.add(new Double(-5.0));
					measureList.add(new Double(-5.0));
					measureList.add(new Double(-5.0));
					measureList.add(new Double(-5.0));
					
					measureList.add(new Double(vm_Count));
					measureList.add(new Double(rw_Count));
					measureList.add(new Double(ro_Count));
					measureList.add(new Double(rap_Count));
					measureList.add(new Double(totCount));
					printOut("info : Summary , measure :" + measureList) ;
					this.addNewMeasure("Summary" , measureList) ;
						
				}
			}
			
			Hashtable tmpHT = uptimeMeasuresHT ;
			
			
			printOut("allUptimeMeasuresHT :" + tmpHT) ;
			if(!isHashtableNull(tmpHT))
			{
					Enumeration e = tmpHT.keys() ;
					if(e != null && e.hasMoreElements())
					{
							while(e != null && e.hasMoreElements())
							{
								String instID = (String) e.nextElement() ;
								measureList = (ArrayList) tmpHT.get(instID) ;
								printOut("info :" + instID + " measure :" + measureList) ;
								this.addNewMeasure(instID , measureList) ;
							}
					}
			}
			else
			{
				// populate with defaultvalue , in case the measures for Instance is null
				printOut(" Measures for the test is null or not available,Assigning default value ");
				for(int i = 0 ; i < prevInfoList.size() ; i++ )
				{
					measureList = new ArrayList();
					info = (String) prevInfoList.get(i) ;
					for(int j= 0 ; j<measureCount ; j++)
						measureList.add(new Double(DEFAULT_MINUS_ONE)) ;
					printOut("info :" + info + " Adding MeasureList :" + measureList) ;
					this.addNewMeasure(info , measureList) ;
				}
			}
		}
		catch(Exception e)
		{
			printOut( "Exception Occured in OraRacUptimeTest.computeMeasures():" +  e.toString()) ;
			logToErrorFile("[OraRacUptimeTest] compute Measure()", "Exception while uploading ", e.toString()) ;
			e.printStackTrace();
			// On any failure, each id in prevInfoList gets measureCount values of -1. These are
			// this call's ids once connected, otherwise those from the last good run.
			for(int i = 0 ; i < prevInfoList.size() ; i++ )
			{
				measureList = new ArrayList();
				info = (String) prevInfoList.get(i) ;
				for(int j= 0 ; j<measureCount ; j++)
					measureList.add(new Double(DEFAULT_MINUS_ONE)) ;
				printOut("info :" + info + " Adding MeasureList :" + measureList) ;
				this.addNewMeasure(info , measureList) ;
			}
			return ;
		}
		finally
		{
				
				// Runs even after the explicit closes and early returns; the closers skip null and
				// swallow errors, so a second close does no harm.
				closeRs(result) ;
				closeStmt(statement) ;
				closeConn(connection) ;
		}
	}

	/**
	 * Merges the id=value lines of the state file into htprevuptimevalue; a missing file leaves
	 * the table unchanged. A line without '=' throws inside the loop, and the catch ends the read
	 * there.
	 */
	private void readDoubleFromFile()
	{
		StringTokenizer st = null;
		String data = null;	
		try 
		{
			if (!f.exists()) return ;
			dis  = new DataInputStream(new FileInputStream(f));
			while ((data = dis.readLine()) != null) 
			{
				st = new StringTokenizer(data, "=");
	        	String instID = st.nextToken();
				String time =  st.nextToken();
				htprevuptimevalue.put(instID, new String(time));
			}
		} 
		catch (Exception chkex)  {chkex.printStackTrace() ;}
		finally
		{
			try
			{	dis.close() ;}catch(Exception e){}
			dis = null ;
		}
	}
	/**
	 * Truncates the state file and writes each curUptime entry as id=value on its own line;
	 * writeBytes keeps only the low byte of each char. Errors are printed and swallowed, so the
	 * file may hold partial data.
	 */
	private void  writeDoubleToFile() 
	{
		
		try
		{
			dos = new DataOutputStream(new FileOutputStream(f));
			Enumeration e = curUptime.keys() ;
			while(e.hasMoreElements())
			{
				String key = (String) e.nextElement() ;
				String data = (String) curUptime.get(key) ;
				String finalRecord = key + "=" + data ;
				dos.writeBytes(finalRecord) ;
				dos.writeBytes("\n") ;
				dos.flush();
			}
		}
		catch (Exception e)  {e.printStackTrace() ;}
		finally
		{
			try {dos.close() ;}catch(Exception e){}
			dos = null ;
		}
	}

	/**
	 * Replaces the downtime records with an empty table, so later calls start collecting afresh.
	 */
	public void freeTest()
	{
			ddHash = new Hashtable() ;
	}


	/**
	 * Closes quietly: null is skipped and a close error is swallowed.
	 */
	void closeRs(ResultSet rs)
	{
		try
		{
			if (rs != null)
				rs.close();
			rs = null ;
		}
		catch (Exception e)
		{
			rs = null ;
		}

	}

	void closeStmt(Statement stmt)
	{
		try
		{
			if (stmt != null)
				stmt.close();
			stmt = null;
		}
		catch (Exception e)
		{
			stmt = null;
		}
	}
	void closeConn(Connection conn)
	{
		try
		{
			if (conn != null)
				conn.close();
			conn = null;
		}
		catch (Exception e)
		{
			conn = null;
		}
	}

	/**
	 * True for null, blank text, or "null" or "none" in any letter case.
	 */
	protected boolean isStringNull(String value)
	{
		if (value == null || value.trim().length() == 0 || value.equalsIgnoreCase(NULL) || value.equalsIgnoreCase(NONE) ) return true;
		else return false;
	}
	protected boolean isArrayListNull(ArrayList value)
	{
		if (value == null || value.isEmpty() || value.size() == 0) return true;
		else return false;
	}
	protected boolean isHashtableNull(Hashtable value)
	{
		if (value == null || value.isEmpty() || value.size() == 0) return true;
		else return false;
	}

	/**
	 * Returns size copies of d; a size of zero or less gives an empty list. Example: (3, -5.0)
	 * gives [-5.0, -5.0, -5.0].
	 */
	public ArrayList setDefaultValue(int size, double d)
	{
		ArrayList retAl = new ArrayList() ;
		for (int i=0;i<size;i++) {
			retAl.add(new Double(d)) ;
		}
		return retAl ;
	}

	/**
	 * Builds the test from the command-line arguments and runs one measurement pass with an empty
	 * table.
	 */
	public static void main(String[] args)
	{
		OraRacUptimeTest op = new OraRacUptimeTest(args);
		Hashtable parameters = new Hashtable();
		op.computeMeasures(parameters);
	}

}
