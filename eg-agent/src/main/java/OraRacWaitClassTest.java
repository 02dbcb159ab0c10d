/*
 * Collects, for each cluster instance and wait class, how many active sessions are waiting and for
 * how long, and reports these as measures with per-session detail lines. The constructor
 * normalizes and decrypts the connection parameters. computeMeasures then checks the database
 * version through getVersion on its own connection, opens a second connection and runs one
 * gv$session query. It aggregates the rows into a table keyed by instance and wait class, filters
 * that table through getAllInstanceMeasure and passes each entry to addNewMeasure. prevInfoList
 * and ddHashtable carry state from one run to the next, and freeTest clears the detail lines.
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

public class OraRacWaitClassTest extends GenericTest
{	
	
	private String oraSid = "";
	private String username = "";
	private String password = "";
	int defValue = -1;
	
	/**
	 * Static, so every instance shares one separator; the constructor fills it lazily under a lock
	 * on the static sync0 object.
	 */
	private static String fieldSep = new String("");
	private static String sync0  = new String("x");
	private String ddLine = "";
	/**
	 * Chooses SERVICE_NAME over SID both in the SSL URL and in the ConnectionManager calls; it
	 * turns false when servicename is null, "null", "none" or empty.
	 */
	private boolean service = true;//service is default
	private String serviceName = "";
	
	private boolean isFirstTime = true;
	/**
	 * Maps an instance-and-wait-class key to its detail lines built with fieldSep; it survives
	 * across runs until freeTest replaces it.
	 */
	public Hashtable ddHashtable = new Hashtable();

	/**
	 * Holds five keys that are always reported, with zero values if no session matched them; it is
	 * filled only on the first call through isFirstTime.
	 */
	private ArrayList waitClassList = new ArrayList();
	
	private boolean isVaildTest = false;
	private static final double DEFAULT_MINUS_ONE = -1;
	/**
	 * Keys reported by the last successful query, used to report -1 for each measure when a later
	 * run cannot connect or fails.
	 */
	private ArrayList prevInfoList = new ArrayList();
	protected static final String NULL = "null";
	protected static final String NONE = "none";
	protected static final String HYPHEN = "-";
	
	private String isSSL = "";
	private String trustStorePath = ""; 
	private String trustStoreType = ""; 
	private String trustStorePassword = "";
	private boolean isSSLEnabled = false;
	
	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
    final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
    
    /**
     * Filled only when SSL is on and all three truststore values are non-blank, but it is passed
     * to ConnectionManager whenever SSL is on, even if empty.
     */
    private Hashtable sslParametersHT = new Hashtable();
	
	
	
	/**
	 * Each text parameter that is null, "null" or "none" (any case) becomes empty; the two
	 * passwords are decrypted only when they are neither. The ssl flag is on for "true", "yes",
	 * "T" or "Y" in any case.
	 */
	public OraRacWaitClassTest(String[] args)
	{
		super(args);
		setMeasureCount(measureCount);
		
		//connection parameters
		username 	= 	getValueForParam("username");
		password 	= 	getValueForParam("password");
		oraSid 		= 	getValueForParam("orasid");
		serviceName = 	getValueForParam("servicename");
		
		if(username == null || username.equalsIgnoreCase(NULL) || username.equalsIgnoreCase(NONE))
			username = "";
		
		if(password != null && !password.equalsIgnoreCase(NULL) && !password.equalsIgnoreCase(NONE))
			password = EgCrypt.decrypt(password);
		else
			password = "";
		
		if(oraSid == null || oraSid.equalsIgnoreCase(NULL) || oraSid.equalsIgnoreCase(NONE))
			oraSid = "";
		
		if(serviceName == null || serviceName.equalsIgnoreCase(NULL) || serviceName.equalsIgnoreCase(NONE) || serviceName.length()==0)
			service = false;
		
		
		isSSL = getValueForParam("ssl");
		if(isSSL != null && (isSSL.equalsIgnoreCase("true") || 
				isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y")))
		{
			isSSLEnabled = true;
		}
		else
			isSSLEnabled = false;
		
		trustStorePath = getValueForParam("truststore_path");
		if(trustStorePath == null || trustStorePath.equalsIgnoreCase(NULL) || trustStorePath.equalsIgnoreCase(NONE))
			trustStorePath = ""; 
		trustStoreType = getValueForParam("truststore_type");
		if(trustStoreType == null || trustStoreType.equalsIgnoreCase(NULL) || trustStoreType.equalsIgnoreCase(NONE))
			trustStoreType = "";
		trustStorePassword = getValueForParam("truststore_password");

		if(trustStorePassword != null && !trustStorePassword.equalsIgnoreCase(NULL) && !trustStorePassword.equalsIgnoreCase(NONE))
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);
		else
			trustStorePassword = "";
		
		// Double-checked so that only the first constructed test reads the separator from
		// EgTesterInfo; later tests skip the lock once fieldSep is non-empty.
		if (fieldSep.length()==0) 
		{
			synchronized (sync0) 
			{
				if (fieldSep.length()==0) {
					EgTesterInfo tester = new EgTesterInfo("agent");
					fieldSep = tester.getDDSeparator1();
				}//if
			}//synchronized
		}//if
		
		needAgentlessDD=true;
	}
	
	/**
	 * True for null, blank after trimming, or the words "null" or "none" in any case.
	 */
	protected boolean isStringNull(String str)
	{
		
		if(str == null || str.trim().length() == 0 || str.equalsIgnoreCase(NULL) || str.equalsIgnoreCase(NONE))
		{
			return true;
		}
		return false;
		
	}
	
	protected boolean isArrayListNull(ArrayList al)
	{
		if(al == null || al.isEmpty() || al.size() == 0)
			return true;
		else
			return false;
	}
	
	protected boolean isHashtableNull(Hashtable ht)
	{
		if(ht == null || ht.isEmpty() || ht.size() == 0)
			return true;
		else
			return false;
	}
	
	/**
	 * computeMeasures never reads measureTable; results go out through addNewMeasure. Each run
	 * opens two connections: one inside getVersion and one for the session query.
	 */
	public void computeMeasures(Hashtable measureTable)
	{
		if(isSSLEnabled)
		{
			printOut("SSL enabled");
			if(trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0)
			{
				// With host h, port p and service S this builds
				// jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=tcps)(HOST=h)(PORT=p))(CONNECT_DATA=(SERVICE_NAME=S)));
				// without a service name it uses SID= with oraSid instead.
				String s2 = "tcps";
				String s3 = targetHost;
				String s4 = portNo;
				String s5 = "";
				String s6 = "";
				String urlWithSSL = "";
				if(service)
				{
					s5 = serviceName;
					urlWithSSL = (new StringBuilder()).append("jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+s2+")(HOST=").append(s3)
							.append(")(PORT=").append(s4).append("))(CONNECT_DATA=(SERVICE_NAME=")
							.append(s5).append(")))").toString();
				} 
				else
				{
					s6 = oraSid;
					urlWithSSL = (new StringBuilder()).append("jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+s2+")(HOST=").append(s3)
							.append(")(PORT=").append(s4).append("))(CONNECT_DATA=(SID=")
							.append(s6).append(")))").toString();
				}
				sslParametersHT.put("isSSLEnabled", "True");
				sslParametersHT.put("urlWithSSL", urlWithSSL);
				sslParametersHT.put("trustStorePath", trustStorePath);
				sslParametersHT.put("trustStoreType", trustStoreType);
				sslParametersHT.put("trustStorePassword", trustStorePassword);
				sslParametersHT.put("egReportName", reportingName);
				sslParametersHT.put("eGTestName", entity);
			}
			else
				printOut("Please provide valid key store details");
		}
		else
			printOut("SSL is not enabled");
		
		Statement stmt = null;
		ResultSet rs = null;

		String sid = "";
		String serialNo = "";
		String userName = "";
		String osUserName = "";
		String machine = "";
		String program = "";
		String sql_id = "";
		String event = "";
		String wait_class="";
		String seconds_in_wait="";
		String sqlText = "";
		
		Hashtable counterHT = new Hashtable();
		Hashtable allInstanceMeasureHT = new Hashtable();
		
		ArrayList resultArrayList=null;
		String resultInstanceName = "";
		
		if(isFirstTime)
		{
			waitClassList.add("DB01_Administrative");
			waitClassList.add("DB01_Application");
			waitClassList.add("DB01_Cluster");
			waitClassList.add("DB01_Commit");
			waitClassList.add("DB01_Concurrency");
			
			isFirstTime = false;
		}
		
		//check for valid version of Oracle	
		isVaildTest = getVersion();
		
		if(!isVaildTest)
			return;
		
		
		// Keeps only active sessions that have waited longer than zero seconds, excluding the wait
		// class numbers 0 and 6. Each session is joined to its SQL text on the same instance. The
		// last column gives names like "DB01" for inst_id 1, and the descending sort puts the
		// longest wait first in each group.
		String sql = "select  se.sid, se.serial#, se.username, se.osuser, se.machine, se.program,"+
		"se.wait_class#,se.wait_class,se.event,se.seconds_in_wait, se.sql_id,"+
		" sq.sql_fulltext,'DB0'||se.inst_id from gv$session se, gv$sqlarea sq "+
		"where se.wait_class# <> 6 and se.status='ACTIVE' and se.wait_class# <> 0 and se.sql_id=sq.sql_id and se.inst_id=sq.inst_id and se.seconds_in_wait > 0 "+
		"order by se.seconds_in_wait desc";

		Connection con;
		try
		{
			printOut("OraRacWaitClassTest before getting connection targetHost:"+targetHost+" CurrentTime:"+new Date());
			if(isSSLEnabled)
				con = ConnectionManager.getOraClstrConn( entity, targetHost,portNo,oraSid,service, serviceName,username,password,debug, sslParametersHT);
			else
				con = ConnectionManager.getOraClstrConn( entity, targetHost,portNo,oraSid,service, serviceName,username,password,debug);
		}
	    catch ( Exception e )
	    {
	    	e.printStackTrace();
	      return;
	    }
	    
	    // When connecting fails, every key from the last successful run is reported with
	    // measureCount values of -1, so earlier rows are marked as unavailable rather than
	    // dropped.
	    if(con == null)
	    {
	    	printOut("Connection is null");
        	String errMsg = "Connection is null for targetHost:"+targetHost+" reportingName :"+reportingName +" Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName;
	    	logToErrorFile("Error  :", entity, errMsg);
	    	for(int infoListSize=0; infoListSize <prevInfoList.size(); infoListSize ++)
    		{
    			ArrayList measureList = new ArrayList();
    			String info= (String)prevInfoList.get(infoListSize);
    			for(int measureListSize=0; measureListSize< measureCount; measureListSize++)
    				measureList.add(new Double(DEFAULT_MINUS_ONE));
    			
    			printOut("info:"+ info+" MeasureList :" +measureList);
    			addNewMeasure(info,measureList);	 

    		}
	    	return;
	    }
	    printOut("OraRacWaitClassTest connection is established targetHost:"+targetHost+" CurrentTime:"+new Date());
	    // Reset after connecting, so it is refilled only from this run's results at the end of the
	    // query loop.
	    prevInfoList = new ArrayList();
	 
	    try
	    {
	    	stmt = con.createStatement();
	    }
	    catch (Exception e)
	    {
	    	e.printStackTrace();
	    	return;
	    }
	    printOut("OraRacWaitClassTest statement is created targetHost:"+targetHost+" CurrentTime:"+new Date());
		try
		{
			printOut("OraRacWaitClassTest before executing query targetHost:"+targetHost+" CurrentTime:"+new Date());
			rs = stmt.executeQuery( sql);
			printOut("OraRacWaitClassTest after executing query targetHost:"+targetHost+" CurrentTime:"+new Date());
			String connectionInstName="";
			while ( rs.next() )
			{
				// Every row counts as one waiting session; the first row for a key stores [1, its
				// wait], and later rows only raise the count.
				double waitSession = 1;
				sid = rs.getString(1);
				serialNo = rs.getString(2);
				userName = rs.getString(3);
				osUserName = rs.getString(4);
				machine = rs.getString(5);
				program = rs.getString(6);
	
				wait_class = rs.getString(8);
				event = rs.getString(9);
				seconds_in_wait = rs.getString(10);
				double sessionWaitTime = getDoubleValue(seconds_in_wait);
				sql_id = rs.getString(11);
				sqlText = rs.getString(12);
				connectionInstName = rs.getString(13);
				
				// Key example: inst_id 2 with wait class Application gives "DB02_Application",
				// which getAllInstanceMeasure later matches by instance prefix.
				resultInstanceName = connectionInstName + "_" + wait_class;				
				resultArrayList = (ArrayList)counterHT.get(resultInstanceName);				
				
				// The first row for a key adds a detail line only if ddHashtable has no entry yet,
				// so after an earlier run without freeTest, the old lines stay and new ones are
				// appended.
				if(resultArrayList == null)
				{
					resultArrayList = new ArrayList();
					ArrayList queryResultArrayList = new ArrayList();							
					queryResultArrayList = (ArrayList)ddHashtable.get(resultInstanceName);
					
					if(ddHashtable.get(resultInstanceName)==null)
					{
						queryResultArrayList = new ArrayList();
					
						ddLine = sid + fieldSep +					
						serialNo + fieldSep +						
						userName + fieldSep +						
						osUserName + fieldSep +						
						machine + fieldSep +						
						program + fieldSep +						
						event + fieldSep +
						seconds_in_wait + fieldSep +
						sql_id + fieldSep +
						sqlText;
	
						queryResultArrayList.add(ddLine);
						ddHashtable.put(resultInstanceName, queryResultArrayList);
						
					}
					
					resultArrayList.add(new Double(waitSession));
					resultArrayList.add(new Double(sessionWaitTime));
					
					counterHT.put(resultInstanceName,resultArrayList);
				}
				
				else
				{
					// A new list replaces the stored one. Trace: waits 40, 25 and 10 for one key
					// give [1,40], then [2,40], then [3,40]; the count grows, and the wait of the
					// first row stays.
					ArrayList prevResultArrayList = resultArrayList;
					resultArrayList = new ArrayList();
					ArrayList queryResultArrayList = new ArrayList();
				
					queryResultArrayList = (ArrayList)ddHashtable.get(resultInstanceName);
					double sessionCount = (Double)prevResultArrayList.get(0);
					// the wait time of the first (longest waiting) session is kept
					double sessionsWaitTime = (Double)prevResultArrayList.get(1);
					
					sessionCount = sessionCount + 1;
					
					// detail lines are kept for at most five sessions per wait class
					if(sessionCount < 6)
					{
						ddLine = sid + fieldSep +						
						serialNo + fieldSep +						
						userName + fieldSep +
						osUserName + fieldSep +						
						machine + fieldSep +						
						program + fieldSep +						
						event + fieldSep + seconds_in_wait + fieldSep +
						sql_id + fieldSep +
						sqlText;
	
						queryResultArrayList.add(ddLine);
						ddHashtable.put(resultInstanceName,queryResultArrayList);
					}
					
					resultArrayList.add(new Double(sessionCount));
					resultArrayList.add(new Double(sessionsWaitTime));
					
					counterHT.put(resultInstanceName,resultArrayList);
				}
			}
			
			// Adds [0,0] for each fixed key the query did not produce, so these five keys always
			// appear in counterHT.
			for(int i=0; i< waitClassList.size(); i++)
			{
				String currWaitList = (String)waitClassList.get(i);
				ArrayList QueryInsSession = (ArrayList)counterHT.get(currWaitList);
				if(QueryInsSession == null)
				{
					QueryInsSession = new ArrayList();
					QueryInsSession.add(new Double(0));
					QueryInsSession.add(new Double(0));
					counterHT.put(currWaitList,QueryInsSession);
				}
			}
			
    		// Each key is copied to allInstanceMeasureHT and recorded in prevInfoList for the
    		// failure path of the next run.
    		Enumeration htKeys = counterHT.keys();
			while(htKeys.hasMoreElements())
			{
				String key = (String)htKeys.nextElement();
				String instanceNameKey = key;
				ArrayList measList = (ArrayList)counterHT.get(key);
				allInstanceMeasureHT.put(instanceNameKey,measList);
				prevInfoList.add(instanceNameKey);
			}
		}//try
		catch (Exception e)
		{
			printOut("Exception Occured in OraRacWaitClassTest.computeMeasures():"+e.toString());
			logToErrorFile("[OraRacWaitClassTest] compute Measure()", "Exception while uploading ", e.toString());
			e.printStackTrace();
			// Reports -1 measures for whatever keys prevInfoList holds at this point, then
			// returns. The finally block still closes the result set, statement and connection.
			for(int infoListSize=0; infoListSize <prevInfoList.size(); infoListSize ++)
    		{
    			ArrayList measureList = new ArrayList();
    			String info= (String)prevInfoList.get(infoListSize);
    			for(int measureListSize=0; measureListSize< measureCount; measureListSize++)
    				measureList.add(new Double(DEFAULT_MINUS_ONE));
    			
    			printOut("info:"+ info+" MeasureList :" +measureList);
    			addNewMeasure(info,measureList);	 

    		}
	    	return;
		}
		finally
		{
			closeRs(rs);
			closeStmt(stmt);
			closeConn(con);
		}
		
		printOut("racWaitClassMeasureHT :"+allInstanceMeasureHT);
		// Keeps only the keys that belong to instances known to ConnectionManager; an instance
		// without any key gets zeros.
		Hashtable measureHT = getAllInstanceMeasure(allInstanceMeasureHT);
		printOut("allInstancemeasureHT :"+measureHT);
		
		// An empty result, for example when the query returned nothing and filtering dropped every
		// key, is reported as one unnamed list of -5 values.
		if(isHashtableNull(measureHT))
		{
			printOut(" Measures for the OraRacWaitClassTest is null or not available,Assigning default value ");
			ArrayList al = setDefaultValue(measureCount, -5);
			addNewMeasure(al);	
			printOut("Default MeasureArrayList :" +al);
		}
		else
		{
			Enumeration htKeys  = measureHT.keys();
			if(htKeys != null && htKeys.hasMoreElements())
			{
				while(htKeys != null && htKeys.hasMoreElements())
				{
					String info = (String)htKeys.nextElement();
					ArrayList measureArrayList = (ArrayList)measureHT.get(info);
					printOut("info :"+ info + " measure :" +measureArrayList);
					addNewMeasure(info, measureArrayList);
				}
			}
		}
	}
	/**
	 * Close errors are ignored here, while the statement and connection helpers print their stack
	 * traces.
	 */
	private void closeRs(ResultSet rs) 
	{
		if( rs != null )
		{
			try
			{
				rs.close();
				rs = null;
			}
			catch(Exception ex) {}
		}
	}
	private void closeStmt(Statement stmt) 
	{
		if(stmt != null)
		{
			try
			{
				stmt.close();
				stmt = null;
			}
			catch(Exception ex) 
			{
				ex.printStackTrace();
			}
			catch (Throwable t) 
			{
				t.printStackTrace();
			}
		}
	}
	private void closeConn(Connection conn) 
	{
		if( conn != null)
		{
			try
			{
				conn.close();
				conn = null;
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			catch (Throwable t) 
			{
				t.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Replacing the table means that in the next run the first row of each key writes a fresh
	 * detail line.
	 */
	public void freeTest()
	{
		ddHashtable = new Hashtable();
	}
	
	/**
	 * Null, empty, "none" or unparsable input gives 0. For example "12" gives 12.0, and "abc"
	 * gives 0.
	 */
	private double getDoubleValue(String value)
	{
		double returnValue;
		if(value == null || value.length() == 0 || value.equalsIgnoreCase(NONE))
			returnValue =0;
		else
		{
			try
			{
				returnValue = Double.parseDouble(value);
			}
			catch(Exception ex)
			{
				returnValue = 0;
			}
		}
		return returnValue;
	}
	
	/**
	 * Takes the text before the first dot of v$instance.version, so "19.0.0.0.0" becomes 19 and
	 * passes the check of 10 or more. With no row, the default "9" fails and is logged. A version
	 * without a dot makes substring throw, and the catch returns false. Each call opens and closes
	 * its own connection.
	 */
	private boolean getVersion()
	{
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String version = "9";
		boolean validVersion = false;
		
		try
		{
			printOut("Get version ");
			if(isSSLEnabled)
				conn = ConnectionManager.getOraClstrConn( entity, targetHost,portNo,oraSid,service, serviceName,username,password,debug, sslParametersHT);
			else
				conn = ConnectionManager.getOraClstrConn( entity, targetHost,portNo,oraSid,service, serviceName,username,password,debug);	    	
	    	
			if(conn == null)
			{
				printOut("Get version : Connection is null ");
				return validVersion;
			}
	    	
			String sqlVersion = "select version from v$instance";
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sqlVersion);

			//version keeps its default if the query does not return anything
			if(rs!= null && rs.next())
			{
				String verStr = rs.getString("version");
				version = verStr.substring(0, verStr.indexOf("."));
				if(null!=version)
					version = version.trim();
			}
			double ver = getDoubleValue(version);
			
			if(ver >=10)
			{
				validVersion = true;
			}
			else
			{
				validVersion = false;
				logToErrorFile("Error :","OraRacWaitClassTest ", "Support from oracle 10g onwards " + reportingName);
			}
			
			closeRs(rs);
        	closeStmt(stmt);
        	closeConn(conn);
        	printOut("is Valid Version :"+validVersion);
        	return validVersion;
		}//try
		catch(Exception ex)
		{
			printOut("OraScanTest - Failed to find version for "+reportingName);
			ex.printStackTrace();
        	closeRs(rs);
        	closeStmt(stmt);
        	closeConn(conn);
			return false;
		}
	}
	
	/**
	 * The instance names come from the entry in the ConnectionManager result keyed by
	 * reportingName, ":" and the service name or SID. isDataguardEnabled is only printed. If no
	 * instances are found, the input table is returned unchanged.
	 */
	protected Hashtable getAllInstanceMeasure(Hashtable overAllMeasureHT) 
	{
		Hashtable allInstanceMeasureHT = new Hashtable();
		ArrayList overAllInstances = new ArrayList();
		boolean isDataguardEnabled =false;
		
		//if ssl enabled call ssl method 
		if(isSSLEnabled)
			isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost,portNo,oraSid,service,serviceName,username,password,debug,reportingName,sslParametersHT);
		else
			isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost,portNo,oraSid,service,serviceName,username,password,debug,reportingName);
		
		printOut("getAllInstanceMeasure isDataguardEnabled :"+isDataguardEnabled);
		Hashtable dgRacHT = new Hashtable();
		{
			//if ssl enabled call ssl method
			if(isSSLEnabled)
				dgRacHT = ConnectionManager.getDataGuardRACStatus(entity, targetHost,portNo,oraSid,service,serviceName,username,password,debug,reportingName,sslParametersHT);
			else
				dgRacHT = ConnectionManager.getDataGuardRACStatus(entity, targetHost,portNo,oraSid,service,serviceName,username,password,debug,reportingName);
			if(!isHashtableNull(dgRacHT))	
			{
				Hashtable instanceHT = (Hashtable)dgRacHT.get(reportingName + ":"+ (service ? serviceName : oraSid));
				if(instanceHT != null)
					overAllInstances.addAll(instanceHT.keySet());
			}
		}
		
		if(isArrayListNull(overAllInstances))
			return overAllMeasureHT;
		
		if(!isHashtableNull(overAllMeasureHT))
		{
			ArrayList overAllMeasureInstances = new ArrayList();
			overAllMeasureInstances.addAll(overAllMeasureHT.keySet());
			String instanceName = "";
			String overAllInstanceName = "";
			
			// Each measure key that starts with an instance name is copied. Trace: instances
			// {DB01, DB02} and keys {DB01_Commit, DB01_Cluster} give both DB01 keys plus "DB02"
			// with zeros; keys that match no instance are dropped. An empty input yields an empty
			// table.
			for(int i=0; i < overAllInstances.size(); i++)
			{
				instanceName = (overAllInstances.get(i))+ "";
				boolean matched = false;
				
				for(int j=0; j<overAllMeasureInstances.size(); j++)
				{
					overAllInstanceName = (overAllMeasureInstances.get(j))+ "";
				
					if(overAllInstanceName.startsWith(instanceName))
					{
						matched = true;
						ArrayList measureArrayList = (ArrayList)overAllMeasureHT.get(overAllInstanceName);
						printOut("getAllInstanceMeasure info :"+ overAllInstanceName + " measure :"+measureArrayList);
						allInstanceMeasureHT.put(overAllInstanceName, measureArrayList);
					}
					// An instance none of whose keys matched is reported once, with zeros,
					// under its own name.
					else if(!matched && j == overAllMeasureInstances.size() - 1)
					{
						allInstanceMeasureHT.put(instanceName,setDefaultValue(measureCount, 0));
					}
				}
			}
		}
		return allInstanceMeasureHT;
	}
	
	/**
	 * Returns a new list of size copies of value, for example (3, 0) gives [0.0, 0.0, 0.0].
	 */
	public ArrayList setDefaultValue(int size, double value)
	{
		ArrayList defaultValueList = new ArrayList();
		for(int i=0;i<size;i++)
			defaultValueList.add(new Double(value));
		return defaultValueList;
	}
	
	/**
	 * Each line carries a millisecond timestamp, the reporting name and the entity, so output from
	 * concurrent tests can be told apart.
	 */
	public void printOut(String msg)
    {
    	 System.out.println(" >> [ "+ MY_SDF.format(new Date())+" ] : [ "+reportingName+" ] : [ "+entity+ " ] : >> "+msg);
    }
	/**
	 * Runs one measurement cycle from the command-line arguments; the empty table is passed only
	 * because the signature requires one.
	 */
	public static void main(String[] args)
	{
		Hashtable argsHT = new Hashtable();
		OraRacWaitClassTest orwct= new OraRacWaitClassTest(args);
		orwct.computeMeasures(argsHT);
	}
	
}
