/*
 * Counts active Oracle RAC user sessions that are waiting on non-idle events, per cluster
 * instance, and reports the counts plus a cluster-wide total. The constructor reads the
 * connection, debug and SSL truststore parameters once. computeMeasures opens a cluster connection
 * through ConnectionManager, runs one gv$session/gv$process query, tallies the rows per instance
 * key, and keeps each row's detail text in ddHash. The per-instance counts are then passed through
 * getAllInstanceMeasure, which matches them against the Data Guard RAC status. prevInfoList keeps
 * the instance names from the last successful run so that a later failed connection can report -1
 * for each of them; freeTest resets ddHash.
 */
import com.eg.EgCrypt;
import com.eg.EgTesterInfo;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;


public class OraRacActSesTest extends GenericTest
{
	
    private String oraSid="";
    private String userName="";
    private String userPasswd="";
    private boolean service=true;
    private String serviceName="";
    
    /**
     * Declared but never assigned; computeMeasures uses its own local lists of the same name.
     */
    ArrayList measureList=null;
    /**
     * Maps each instance key such as "DB01" to its session count held as a decimal string. It is
     * rebuilt for each successful run.
     */
    Hashtable measureHash = null;
    
    /**
     * Maps each instance key to the detail rows of its sessions, each row being ten fields joined
     * by fieldSep. Rows are appended on every computeMeasures call, and only freeTest replaces the
     * table.
     */
    public Hashtable <String,ArrayList<String>>ddHash= new Hashtable();
    /**
     * Shared by all instances and filled once, lazily in the constructor, from the agent's
     * descriptor separator.
     */
    private static String fieldSep = new String("");
	/**
	 * Lock object guarding the one-time initialisation of fieldSep.
	 */
	private static String sync0 = new String("x");
	/**
	 * Reported in place of a count when no value could be collected.
	 */
	private static final double DEFAULT_MINUS_ONE = -1.0d;
	
	/**
	 * Instance keys reported by the last run that connected; a run that fails to connect reports
	 * -1 for each of them.
	 */
	private ArrayList prevInfoList = new ArrayList();
	
	protected static final String NULL = "null";
	protected static final String NONE = "none";	
	protected static final String HYPHEN ="-";
	
	private String isSSL = "";
	private String trustStorePath = "";
	private String trustStoreType = "";
	private String trustStorePassword = "";
	private boolean isSSLEnabled = false;
	
	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
	
	/**
	 * Filled only when SSL is enabled and all three truststore values are present, then handed to
	 * the SSL overloads of ConnectionManager.
	 */
	private Hashtable sslParametersHT=  new Hashtable();

	
    public OraRacActSesTest( String[] args ) 
	{     
     super( args );
     // One measure per descriptor, the session count, so every default or error list built from
     // measureCount has one element.
     setMeasureCount( 1 );
     oraSid=getValueForParam("orasid");
     userName=getValueForParam("username");
     // Accepts "user" as an alternative parameter name when "username" is absent.
     if (userName==null)
		userName=getValueForParam("user");

     userPasswd=getValueForParam("password");  
     serviceName=getValueForParam("servicename");
     String szValYN=getValueForParam("debug");  
     if(szValYN==null)
    	 debug=false;
     if(szValYN!=null && (szValYN.equalsIgnoreCase("true")||szValYN.equalsIgnoreCase("yes"))) 
		debug=true;

    // Accepts "sid" as an alternative to "orasid".
    if(oraSid == null)
    	oraSid = getValueForParam("sid");
    // Treats null, empty, "null" and "none" (any case) as no user name.
    if (userName==null || userName.equalsIgnoreCase(NULL) || userName.equalsIgnoreCase(NONE) || userName.length()==0 )
 		userName="";
 	
 	if(oraSid==null || oraSid.equalsIgnoreCase(NULL) || oraSid.equalsIgnoreCase(NONE) || oraSid.length()==0)	
 		 oraSid="";
 		
 	if(userPasswd==null || userPasswd.equalsIgnoreCase(NULL) || userPasswd.equalsIgnoreCase(NONE) ||userPasswd.length()==0)
 		 userPasswd="";
 	else
 		userPasswd=EgCrypt.decrypt(userPasswd);
 		
 	// With no usable service name, connections address the instance by SID instead; otherwise
 	// service stays true.
 	if (serviceName==null || serviceName.equalsIgnoreCase(NULL) || serviceName.equalsIgnoreCase(NONE) || serviceName.length()==0)
 	 {
 		service=false;
 	 }
 	 
     isSSL =  getValueForParam("ssl");

 	// "true", "yes", "T" and "Y" in any case turn SSL on; any other value, or a missing parameter,
 	// leaves it off.
 	if(isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes")||isSSL.equalsIgnoreCase("T")
 			||isSSL.equalsIgnoreCase("Y")))
 	{
 		isSSLEnabled = true;
 	}
 	
 	else
 	{
 		isSSLEnabled = false;
 	}
 	trustStorePath = getValueForParam("truststore_path");	
	 // An empty truststore path is not cleared here; computeMeasures rejects blank values with its
	 // own trim check.
	 if( trustStorePath==null ||trustStorePath.equalsIgnoreCase(NULL) ||trustStorePath.equalsIgnoreCase(NONE))
	{
		trustStorePath = "";
	}
	
	trustStoreType = getValueForParam("truststore_type");	
	if( trustStoreType==null ||trustStoreType.equalsIgnoreCase(NULL) ||trustStoreType.equalsIgnoreCase(NONE))
	{
		trustStoreType = "";
	}
	
	trustStorePassword = getValueForParam("truststore_password");	
	if( trustStorePassword==null ||trustStorePassword.equalsIgnoreCase(NULL) ||trustStorePassword.equalsIgnoreCase(NONE))
	{
		trustStorePassword = "";
	}
	else
	{
		trustStorePassword = EgCrypt.decrypt(trustStorePassword);
	}
 		
   // Double-checked so that only the first instance to arrive reads the separator, while later
   // instances skip the lock once it is set.
   if( fieldSep.length() == 0 )	
	{
		synchronized(sync0)
		{   	
			if(fieldSep.length() == 0)
			{   	
		 		EgTesterInfo tInfo = new EgTesterInfo("agent");
		 		fieldSep=tInfo.getDDSeparator1();	
 			}	
		}
	}
	
	
	needAgentlessDD=true;
 }                                              

 public void computeMeasures( Hashtable measureTable )
 {
	if(isSSLEnabled)
	{
		 printOut("SSL enabled");
			
		 boolean allArgumentsPresent=false;
		 // All three truststore values must be non-blank after trimming. Otherwise the table keeps
		 // whatever it already held, and the SSL connection overload is still chosen below because
		 // isSSLEnabled stays true.
		 if(trustStorePath.trim().length()>0 && trustStoreType.trim().length()>0 && trustStorePassword.trim().length()>0)
		 {
			 allArgumentsPresent=true;			 
		 }
		 if(allArgumentsPresent)
		 {
			String protocol="tcps";		  
			
			String urlWithSSL="";
			String host=targetHost;
			String port=portNo;
			String curAgentName="";
			String database="";

			if(service) 
			{
				String serviceName_C=serviceName;
				// For host db1, port 2484 and service ORCL this yields
				// jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=tcps)(HOST=db1)(PORT=2484))(CONNECT_DATA=(SERVICE_NAME=ORCL))).
				urlWithSSL="jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+host+")(PORT="+port+"))(CONNECT_DATA=(SERVICE_NAME="+serviceName_C+")))";
			}
			else 
			{
				String sid_C=oraSid;
				urlWithSSL="jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+host+")(PORT="+port+"))(CONNECT_DATA=(SID="+sid_C+")))";
			}
			
			sslParametersHT.put("isSSLEnabled","True");				
			sslParametersHT.put("urlWithSSL",urlWithSSL);
				
			sslParametersHT.put("trustStorePath",trustStorePath);
			sslParametersHT.put("trustStoreType",trustStoreType);
			sslParametersHT.put("trustStorePassword",trustStorePassword);
			
			sslParametersHT.put("egReportName",reportingName);
			sslParametersHT.put("eGTestName",entity);
		}
		else
		{
			printOut("Please provide valid key store details");
		}
 	}
	else
	{
		printOut("SSL is not enabled");
	}

  	// The instance key is 'DB0' followed by inst_id, so instance 1 becomes DB01. The same
  	// expression appears in getAllInstancesSQL so that the keys from both queries match.
  	StringBuffer sbSql = new StringBuffer("select 'DB0'||b.inst_id db,");
    sbSql.append("b.sid sessionId,");
   
    
    sbSql.append("p.spid sessionPid,");
    sbSql.append("b.machine,");
    sbSql.append("substr(b.process, 1, 7) processId,");
    // Cuts the module name at its first '@' when one exists, then keeps at most 16 bytes.
    sbSql.append("substrb(decode(instrb(b.module, '@'), 0, b.module, substrb(b.module, 1, instrb(b.module, '@') - 1)), 1, 16) module_name,");
    sbSql.append("sql_id,");
    // Seconds in wait are counted only for sessions whose state is WAITING; all other sessions
    // report 0.
    sbSql.append("decode(b.state, 'WAITING', b.seconds_in_wait, 0) waits,");
    sbSql.append("substrb(b.event, 1, 22) event_name,");
    sbSql.append("substrb((select object_name from dba_objects c where c.object_id = b.row_wait_obj# ),1,15) object_name");
    // Builds text like "p1text=p1,p2text=p2,p3text=p3" from truncated wait parameters, leaving out
    // any part whose text name is null.
    sbSql.append(",decode(p1text,null,null,substr(p1text,1,6)||'='||rpad(substr(p1,1,8),5))||decode(p2text,null,null,','||substr(p2text,1,6)||'='||rpad(substr(p2,1,8),8))||decode(p3text,null,null,");
    // Excludes idle-looking events (message, SQL*Net, timer, null event, PX, and jobq slave wait)
    // and keeps only USER sessions joined to their own instance's process.
    sbSql.append("','||substr(p3text,1,6)||'='||substr(p3,1,10)) parameter from gv$session b,gv$process p where b.event not like '%message%' and b.event not like '%SQL*Net%'");
    sbSql.append(" and b.event not like '%timer%' and b.event not like '%null event%' and b.event not like 'PX%'");
    sbSql.append(" and b.event <> 'jobq slave wait' and b.type = 'USER' and p.inst_id = b.inst_id and p.addr = b.paddr");
    sbSql.append(" order by event, p1, p2");
	String sSql=sbSql.toString();   
	String getAllInstancesSQL = "select 'DB0'||inst_id from gv$instance";
	// Set on the first returned row; if it stays false, every instance is reported with a count of
	// zero instead.
	boolean instCountCheck = false;
	
	if (debug) printOut("OraRacActSesTest.............."+sSql);
	Connection connection= null;
	Statement statement=null;
	Statement stmtIN=null;
	ResultSet resultSet=null;
	ResultSet resultSetIN =null;
	double sumSessionCount=0;
	double totalTransaction=0;
	try
	{
	    if(isSSLEnabled)
		{
			connection=ConnectionManager.getOraClstrConn( entity, targetHost, portNo, oraSid, service, serviceName,userName, userPasswd, debug,sslParametersHT );	
		}
		else
		{
			connection=ConnectionManager.getOraClstrConn( entity, targetHost, portNo, oraSid, service, serviceName,userName, userPasswd, debug );
		}
		// On a failed connection, each instance from the previous successful run gets a list of -1
		// values. Nothing is reported on a first run, because prevInfoList is still empty.
		if(connection==null)
		{
			printOut("Connection is null ");
			logToErrorFile("Error  :", entity,"Connection is null for targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName);
			for(int i=0;i<prevInfoList.size();i++)
			{
				ArrayList measureList=new ArrayList();
				String info=(String) prevInfoList.get(i);
	
				for(int j=0;j<measureCount;j++)
				{
					measureList.add(new Double(DEFAULT_MINUS_ONE)); 
				}
				printOut("info:"+info+" MeasureList :"+measureList);
				addNewMeasure(info,measureList);				
			}
			return;
		}
		// Reset only after a connection succeeds, so a failed run keeps the previous instance list
		// for the next attempt.
		prevInfoList =new ArrayList();
		statement=connection.createStatement();
		resultSet=statement.executeQuery(sSql);
		measureHash = new Hashtable();
		ArrayList<String> activitylist = new ArrayList<String>();
		Hashtable racActSesMeasureHT = new Hashtable(); 
		Hashtable transcacheMeasureHT = new Hashtable(); 
		while(resultSet.next())		
		{
			instCountCheck = true;
			String db=resultSet.getString(1).trim();
			String sessionId=resultSet.getString(2);
            String sessionPid=resultSet.getString(3);			
            String machine=resultSet.getString(4);
            String processId=resultSet.getString(5);
            String moduleName=resultSet.getString(6);
            String sqlId=resultSet.getString(7);
            String waits=resultSet.getString(8);
            String eventName=resultSet.getString(9);
            String objectName=resultSet.getString(10);
            String parameter=resultSet.getString(11);
            
            String sessionIdStr = "";
            String sessionPidStr = "";
            String machineStr = "";
            String processIdStr ="";
            String moduleNameStr = "";
            String sqlIdStr = "";
            String waitsStr = "";
            String eventNameStr = "";
            String objectNameStr = "";
            String parameterStr="";
            
            // Null values and the literal "null" become "-" so that every row carries ten fields
            // and the separators stay aligned.
            if(sessionId !=null && !sessionId.equalsIgnoreCase(NULL))
            	sessionIdStr=sessionId.trim();
            else
            	sessionIdStr = HYPHEN;
            
            if(sessionPid !=null && !sessionPid.equalsIgnoreCase(NULL))
            	sessionPidStr=sessionPid.trim();
            else
            	sessionPidStr = HYPHEN;
            
            if(machine !=null && !machine.equalsIgnoreCase(NULL))
            	machineStr=machine.trim();
            else
            	machineStr = HYPHEN;
            
            if(processId !=null && !processId.equalsIgnoreCase(NULL))
            	processIdStr=processId.trim();
            else
            	processIdStr = HYPHEN;
            
            if(moduleName !=null && !moduleName.equalsIgnoreCase(NULL))
            	moduleNameStr=moduleName.trim();
            else
            	moduleNameStr = HYPHEN;
            if(sqlId !=null && !sqlId.equalsIgnoreCase(NULL))
            	sqlIdStr=sqlId.trim();
            else
            	sqlIdStr = HYPHEN;
            if(waits !=null && !waits.equalsIgnoreCase(NULL))
            	waitsStr=waits.trim();
            else
            	waitsStr = HYPHEN;
            if(eventName !=null && !eventName.equalsIgnoreCase(NULL))
            	eventNameStr=eventName.trim();
            else
            	eventNameStr = HYPHEN;
            if(objectName !=null && !objectName.equalsIgnoreCase(NULL))
            	objectNameStr=objectName.trim();
            else
            	objectNameStr = HYPHEN;
            if(parameter !=null && !parameter.equalsIgnoreCase(NULL))
            	parameterStr=parameter.trim();
            else
            	parameterStr = HYPHEN;
            
            String dds = sessionIdStr+fieldSep+
				sessionPidStr+fieldSep+
				machineStr+fieldSep+
				processIdStr+fieldSep+
				moduleNameStr+fieldSep+
				sqlIdStr+fieldSep+
				waitsStr+fieldSep+
				eventNameStr+fieldSep+
				objectNameStr+fieldSep+
				parameterStr;
			
            	// Counts are kept as strings: the first row for DB01 stores "1", and a second row
            	// parses it and stores "2". The detail row goes to the same key's list in ddHash.
            	if(measureHash.containsKey(db))
				{
            		int dbvalue=0;
            		ArrayList<String> ddRows = new ArrayList<String>();
					dbvalue = Integer.parseInt(((String)measureHash.get(db)).trim());
					++dbvalue;
					measureHash.put(db,Integer.toString(dbvalue));
					ddRows = ddHash.get(db);
					ddRows.add(dds);
					ddHash.put(db, ddRows);
				}				
				else
				{
					ArrayList<String> ddRows = new ArrayList<String>();
					measureHash.put(db,"1");
					ddRows.add(dds);
					ddHash.put(db, ddRows);
				}
		}
		closeRS(resultSet);
		closeST(statement);
		// Turns each instance's string count into a one-element list and adds it to the total. For
		// example, DB01=3 and DB02=2 give a Summary of 5.
		if(instCountCheck && measureHash!=null && measureHash.size()>0)
		{
			String instance = "";
			Iterator  iter = measureHash.keySet().iterator();
			while (iter.hasNext()) { 
			ArrayList infoList=new ArrayList();
				instance = (String)iter.next();
				String count = (String) measureHash.get(instance);
				double value=getDoubleValue(count);
	
				  infoList.add(new Double(value)); 
				  sumSessionCount+=value;
				if(debug){
					printOut("[OraRacActSesTest]:====>Info:=="+instance);
					printOut("[OraRacActSesTest]:====>count:=="+count);
					printOut("[OraRacActSesTest]:====>infoList:=="+infoList);
				}
				racActSesMeasureHT.put(instance, infoList); 
				prevInfoList.add(instance);	
			} 
		}else{
				 // No qualifying sessions were found, so every instance listed in gv$instance is
				 // reported with 0 and remembered for failure reporting.
				 stmtIN = connection.createStatement();
				 resultSetIN = stmtIN.executeQuery(getAllInstancesSQL);
				while (resultSetIN.next()) 
					{					
					String instance = resultSetIN.getString(1).trim();
					ArrayList infoList=new ArrayList();
					infoList.add(new Double(0));  
					racActSesMeasureHT.put(instance, infoList);

			    	prevInfoList.add(instance);
		   		}  
		}			
		printOut("sumSessionCount :"+sumSessionCount);
		ArrayList measureList = new ArrayList();
		measureList.add(new Double( sumSessionCount ));
		
		printOut("info :Summary measureList::"+measureList);
		// The Summary descriptor always carries the cluster-wide total, which is 0 when no rows
		// matched.
		addNewMeasure("Summary",measureList);
		printOut("racActSesMeasureHT :"+racActSesMeasureHT);
		// The per-instance table may be narrowed or padded here to the instances known from Data
		// Guard status before it is reported.
		Hashtable allInstancemeasureHT = getAllInstanceMeasure(racActSesMeasureHT);
		printOut("allInstancemeasureHT :"+allInstancemeasureHT);
			
		if(isHashtableNull(allInstancemeasureHT))
			printOut(" Measures for the OraRacActSesTest is null or not available.");
		else
		{
			Enumeration allInstanceElements = allInstancemeasureHT.keys();
			if(allInstanceElements != null &&  allInstanceElements.hasMoreElements())
			{		 			    		 
				while (allInstanceElements != null &&  allInstanceElements.hasMoreElements())
				{
		           String db=(String) allInstanceElements.nextElement();
		           ArrayList measureList1 =  (ArrayList) allInstancemeasureHT.get(db);
		           
		           printOut("info :"+db+" measure :"+measureList1);
		           addNewMeasure(db,measureList1);
				}
	           } 	    	   
		}	    

		closeRS(resultSetIN);
		closeST(stmtIN);
		closeConn(connection);
	}catch(Exception exception){
		printOut("compute Measure() Exception while uploading :"+exception);
		logToErrorFile("[OraRacActSesTest] compute Measure()","Exception while uploading ",exception.toString());
		exception.printStackTrace();
        
		// Any failure during collection reports one list of -1 values, added without an instance
		// descriptor.
		ArrayList measureList = new ArrayList();		 
        for(int i=0;i<measureCount;i++)
        {
        	measureList.add( new Double( DEFAULT_MINUS_ONE) ); 
        }
        
        printOut("Adding MeasureList :"+measureList);
        addNewMeasure(measureList);	
		
	}finally
	  {

        // Repeats the earlier closes; under JDBC, closing an already closed result set, statement
        // or connection does nothing.
        try {
            if (resultSet != null) {
                resultSet.close();
            }
            if (statement != null) {
                statement.close();
            }
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException e) {
            printOut("Could not connect to the database(2): " + e.getMessage());
        }
	  }
    
	return;
 }

 /**
  * The Data Guard status is looked up under reportingName + ":" + the service name, or the SID
  * when no service is used. If that yields no instance ids, the input table is returned as is.
  * Otherwise the result holds exactly those ids: measured ones keep their lists, and missing ones
  * get measureCount zeros. Instances that were measured but are not listed are dropped, and the
  * result is empty when measureHT is empty.
  */
 protected Hashtable getAllInstanceMeasure(Hashtable measureHT)
 {
 	 Hashtable allInstancemeasureHT = new Hashtable();
 	 Hashtable measureHT1s = new Hashtable();
 	 ArrayList measureList = new ArrayList();
 	 Hashtable dataGuardRACStatus = new Hashtable();

 	 Hashtable dataGuardStatus = new Hashtable();
 	 ArrayList instanceIds = new ArrayList();
 	 HashSet instanceIDs_hs = new HashSet();
	  	
	boolean isDataguardEnabled=false;
	
	if(isSSLEnabled)
	{
		// The SSL overload is chosen by isSSLEnabled alone, as with the connection in
		// computeMeasures.
		isDataguardEnabled=ConnectionManager.checkDataguardAvailability(entity,targetHost,portNo,oraSid, service,serviceName,userName, userPasswd, debug,reportingName,sslParametersHT);
	}
	else
	{
		isDataguardEnabled=ConnectionManager.checkDataguardAvailability(entity,targetHost,portNo,oraSid, service,serviceName,userName, userPasswd, debug,reportingName);		
	}
	printOut("getAllInstanceMeasure isDataguardEnabled :"+isDataguardEnabled);
	
   	 Hashtable racStatus = new Hashtable();
  	if(isSSLEnabled)
	{
		dataGuardRACStatus = ConnectionManager.getDataGuardRACStatus(entity,targetHost,portNo,oraSid, service,serviceName,userName, userPasswd, debug,reportingName,sslParametersHT);
	}
	else
	{
		dataGuardRACStatus = ConnectionManager.getDataGuardRACStatus(entity,targetHost,portNo,oraSid, service,serviceName,userName, userPasswd, debug,reportingName);		
	}
	 
	if(!isHashtableNull(dataGuardRACStatus))
	{
		dataGuardStatus = (Hashtable)dataGuardRACStatus.get(reportingName+":"+(service ? serviceName : oraSid));
		if(dataGuardStatus != null)
			instanceIds.addAll(dataGuardStatus.keySet());
	}
	
	if(isArrayListNull(instanceIds))
	{
		return measureHT;
	}
	else
	{
		if(!isHashtableNull(measureHT))
		{
			ArrayList<String> instanceIDsThread = new ArrayList<String>();
			for(int i=0;i<instanceIds.size();i++)
		 	{
		 		String instanceName = instanceIds.get(i)+"";
		 		if(measureHT.containsKey(instanceName))
		 		{
		 			measureList = (ArrayList)measureHT.get(instanceName);
		 			printOut("getAllInstanceMeasure info :"+instanceName+" measure :"+measureList);
		 			allInstancemeasureHT.put(instanceName,measureList);
		 		}
				else
				{
					measureList = new ArrayList();
					allInstancemeasureHT.put(instanceName,setDefaultValue(measureCount,0));
				}
			}
		}
	}
	 	
 	return allInstancemeasureHT;
 }
 
 /**
  * Builds a list of measureCount copies of the value; for example, (1, 0) gives [0.0].
  */
 public ArrayList setDefaultValue(int measureCount,double defaultvalue)
 {
 	ArrayList measureList = new ArrayList();
 	for(int i=0;i<measureCount;i++)
 	{
 		measureList.add(new Double( defaultvalue ));
 	} 
 	return measureList;
 }
 

 /**
  * Clears the detail rows accumulated by computeMeasures.
  */
 public void freeTest()
 {
   ddHash= new Hashtable();
 }
 
 /**
  * Closes quietly and ignores any exception. Assigning null only affects the local parameter.
  */
 void closeRS(ResultSet rs) {
		try {
				if (rs != null)rs.close();
				rs = null;
		} catch(Exception e) {
				rs = null;
        	}
}
    
void closeST(Statement st) {
		try {
				if (st != null)st.close();
				st = null;
		} catch(Exception e) {
				st = null;
    	}
}
    
void closeConn(Connection conn) {
		try {
				if (conn != null)conn.close();
				conn = null;
		} 
		catch(Exception e)
		{
			conn = null;
		}
}
  
 /**
  * Returns true for null, blank, or "null" or "none" in any case.
  */
 protected boolean isStringNull(String str)
 {
 	if( str!=null && str.trim().length()!=0 && !str.equalsIgnoreCase( NULL ) && !str.equalsIgnoreCase( NONE ) )
 		return false;
 	else
 		return true;	 		
 }
 /**
  * Returns true for a null or empty list.
  */
 protected boolean isArrayListNull (ArrayList aList)
 {
 	if( aList!=null && !aList.isEmpty() && aList.size()!=0 )
 	{
 		return false;
 	}
 	return true;
 } 
 protected boolean isHashtableNull (Hashtable aHTable)
 {
 	if( aHTable!=null && !aHTable.isEmpty() && aHTable.size()!=0 )
 	{
 		return false;
 	}
 	return true;
 }
	
 /**
  * Prefixes each message with a dd/MM/yyyy HH:mm:ss.SSS timestamp, the reporting name and the
  * entity.
  */
 public void printOut(String msg)
 {
 	System.out.println(" >> [ "+MY_SDF.format( new Date() )+" ] : [ "+reportingName+" ] : [ "+entity +" ] : >> "+msg);
 }
 
 /**
  * Returns 0.0 for null, blank or unparseable input, so a bad count adds nothing to the total.
  */
 private double getDoubleValue(String str){
	 
	 double value = 0.0D;
	 
	 try
		{
	 		if(str != null && str.trim().length()>0)
	 		{
				value=Double.parseDouble(str);
	 		}
		} catch( Exception e ){
		
			e.printStackTrace();
		}
	 return value;
 }
  /**
   * Runs one collection using the command-line arguments as test parameters; computeMeasures never
   * reads the table passed to it.
   */
  public static void main(String[] args)
  {
	  OraRacActSesTest test = new OraRacActSesTest(args);
	    Hashtable h = new Hashtable();
	    test.computeMeasures(h);
  }
 }
