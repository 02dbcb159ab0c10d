/*
 * Detects Oracle sessions whose current SQL runs on an execution plan hash that is missing from
 * the statement's dba_hist_sqlstat history, although that history has at least one row. Each run
 * reports how many such sessions exist and how fast that count grew, then builds an HTML table of
 * up to ten v$sql_plan rows for each one. The constructor reads and normalises the connection
 * parameters. computeMeasures then settles SSL, does one-time version and Data Guard checks,
 * connects through ConnectionManager, queries, reports measures and appends detail entries to
 * explainPlanList. Several fields carry state from one computeMeasures call to the next.
 */
import com.eg.EgCrypt;
import com.eg.EgTesterInfo;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Instances keep prevExePlanCount, isInitCheckNeeded, msgLogCounter and explainPlanList between
 * computeMeasures calls, so one instance should serve every run for the same database.
 */
public class OraExePlnStTest extends GenericTest
{
	/*
	 * Fields
	 * */
	private String oraSid;
	/**
	 * After the constructor, this holds "" when the parameter was missing or given as NULL or none
	 * in any case; otherwise it holds the value as passed.
	 */
	private String userName;
	/**
	 * Holds the decrypted password, or "" when the parameter was missing, NULL or none.
	 */
	private String userPasswd;
	/**
	 * Becomes true once the version lookup reports 12 or higher. Multitenant mode is only read
	 * from the version list in that case.
	 */
	private	boolean isOracle12c = false;
	private	boolean isCDB = false;
	/**
	 * One counter drives two log throttles: the failed version lookup and the skipped CDB run.
	 * Either throttle can reset the count the other one relies on.
	 */
	private int msgLogCounter = 0;
	private boolean isMultitenantDb = false;
	private	boolean isDataguardEnabled = false;
	/**
	 * Cleared only after a version lookup returns at least three entries. Until then, every run
	 * repeats both the Data Guard check and the version lookup.
	 */
	private boolean isInitCheckNeeded = true;

	/**
	 * Shared by all instances and filled once from EgTesterInfo. It joins the fields of each
	 * detail row and separates a row's key part from its HTML table.
	 */
	private static String fieldSep = new String("");
	/**
	 * Static monitor for the double-checked fill of fieldSep, so concurrent constructors resolve
	 * the separator only once.
	 */
	private static String syncLock = new String("x");

	/**
	 * Starts at -1 and is overwritten after every successful query run. A rate is only computed
	 * when this value is greater than zero.
	 */
	private double prevExePlanCount = -1;

	/**
	 * When true, the constructor skips setSid.
	 */
	public boolean isOracleOnCloud = false;

	/**
	 * Each entry is the session and statement fields, then fieldSep, then an HTML table. Entries
	 * are appended on every run.
	 */
	public ArrayList explainPlanList = new ArrayList();

	/* Variables for making ssl connection to oracle 
	 * isSSL - raw value of the ssl parameter
	 * trustStorePath - path of trust store
	 * trustStoreType - type of trust store
	 * trustStorePassword - password for trust store
	 * isSSLEnabled - true if SSL is enabled
	 * sslParametersHT - hashtable having all SSL parameters
	 */
	private String isSSL = "";
	private String trustStorePath = "";
	private String trustStoreType  = "";
	private String trustStorePassword = "";
	private boolean isSSLEnabled = false;
	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
	/**
	 * Used only by printOut to timestamp debug lines.
	 */
	final SimpleDateFormat MY_SDF = new SimpleDateFormat (EG_TIME_FORMAT);
	/**
	 * Filled in computeMeasures only when SSL is on and all three trust store values are
	 * non-blank. The SSL overloads of the ConnectionManager calls receive it.
	 */
	private Hashtable sslParametersHT = new Hashtable();
	
	/**
	 * Parameter fallbacks apply: username falls back to user, and info falls back to oracle_sid.
	 * Passwords are decrypted only when a real value was supplied.
	 */
	public OraExePlnStTest(String[] args) {
		super(args);
		this.setMeasureCount(measureCount);
		userName   = getValueForParam ( "username");
		if(userName == null)
		 userName  = getValueForParam ( "user");
		userPasswd = getValueForParam ( "password");
		oraSid	   = getValueForParam ( "info");
		if(oraSid == null)
			oraSid	   = getValueForParam ( "oracle_sid");
		String isOraCloud = getValueForParam("cloud_hosted");	
		
		
		isSSL = getValueForParam("ssl");
		// Only true, yes, T and Y, in any case, enable SSL. A missing parameter or any other value
		// leaves SSL off.
		if(isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y"))){
			isSSLEnabled = true;
		}else
			isSSLEnabled = false; 
		
		trustStorePath = getValueForParam("truststore_path"); // path of trust store
		if(trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none"))
			trustStorePath = "";		
		
		trustStoreType = getValueForParam("truststore_type");  // type of trust store
		if(trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none"))
			trustStoreType = "";
			
		trustStorePassword = getValueForParam("truststore_password");  // truststore password
		if(trustStorePassword == null || trustStorePassword.equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none"))
			trustStorePassword = "";
		else
			trustStorePassword	  = EgCrypt.decrypt( trustStorePassword );	
		
		if( userName == null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none") )
		{
			userName 	  = "";
		}

		if( userPasswd == null || userPasswd.equalsIgnoreCase("NULL") || userPasswd.equalsIgnoreCase("none") )
		{
			userPasswd 	  = "";
		}
		else
			userPasswd	  = EgCrypt.decrypt( userPasswd );

		
		if( oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none") )
		{
			oraSid 	  = "";
		}
		// The cloud flag is trimmed and accepts true, yes or y. Unlike the ssl flag, it does not
		// accept t.
		if (isOraCloud != null && (isOraCloud.trim().equalsIgnoreCase("true") || isOraCloud.trim().equalsIgnoreCase("yes") || isOraCloud.trim().equalsIgnoreCase("y"))) {
			isOracleOnCloud = true;
		}
		if(!isOracleOnCloud)
			this.setSid(oraSid);
		System.out.println( this.entity + " measureCount :"+measureCount+" targetHost:"+this.targetHost+" reportingName :"+this.reportingName+" Port :"+this.portNo+" SID :"+this.oraSid);
		
		// The outer check lets later instances skip the lock once the separator is set. The inner
		// check stops a second thread from fetching it again after it waited on the lock.
		if(fieldSep.length() == 0) 
		{
			synchronized (syncLock) 
			{
				if(fieldSep.length() == 0)
				{
					fieldSep = (new EgTesterInfo("agent")).getDDSeparator1();	
				}
			}
		}
		this.needAgentlessDD = true;
	}
	/**
	 * Writes a debug line with a timestamp, the reportingName and the entity, in that order, to
	 * standard output.
	 */
	public void printOut(String str) {
	System.out.println( " >> [ " + MY_SDF.format(new Date()) + " ]  : [ " + this.reportingName + " ] : [ " + this.entity + " ] : [ DEBUG ] : >> " + str );
	}
	/**
	 * Runs once per collection. A Data Guard standby in MOUNTED mode, a CDB, a failed connection
	 * or statement creation, or any exception before addNewMeasure ends the call without reporting
	 * measures.
	 */
	public void computeMeasures(Hashtable measureTable)
	{
		Connection conn = null;
		ResultSet rs = null;
		Statement stmt = null;
		
		// When SSL is on but a trust store value is blank, only a message is printed.
		// sslParametersHT keeps its earlier contents, and the SSL overloads below are still chosen
		// because they test only isSSLEnabled.
		if(isSSLEnabled){
			printOut("SSL enabled");
			if(trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0 ) {
				String jdbcSSLUrl = "";
				String protocol = "tcps";
				String target = this.targetHost;
				String port = this.portNo;
				String oracleSID = this.oraSid;
				// Example: host db1, port 2484 and SID ORCL give
				// jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=tcps)(HOST=db1)(PORT=2484))(CONNECT_DATA=(SERVICE_NAME=ORCL))).
				// The SID is passed as the service name.
				jdbcSSLUrl = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+target+")(PORT="+port+"))(CONNECT_DATA=(SERVICE_NAME="+oracleSID+")))";
				sslParametersHT.put("isSSLEnabled","True");
				sslParametersHT.put("urlWithSSL",jdbcSSLUrl );
				sslParametersHT.put("trustStorePath",trustStorePath);
				sslParametersHT.put("trustStoreType", trustStoreType);
				sslParametersHT.put("trustStorePassword", trustStorePassword);
				sslParametersHT.put("egReportName", reportingName);
				sslParametersHT.put("eGTestName", entity);
			}else {
				printOut("Please provide valid key store details");
			}
		}else{
			printOut("SSL is not enabled");
		}
		if(isInitCheckNeeded)
		{
			Hashtable DG_HT = new Hashtable();
			if(isSSLEnabled){
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity,targetHost,portNo,oraSid,userName,userPasswd,debug,reportingName,sslParametersHT);
			}else{
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity,targetHost,portNo,oraSid,userName,userPasswd,debug,reportingName);
			}

			// Get the Multitenant info
			ArrayList DB_versionDetailList = new ArrayList();
			// The version list is keyed by reportingName:oraSid. Index 0 must be an Integer
			// version, index 1 is "true" for a CDB, and index 2 is "true" for multitenant. The
			// (int) cast unboxes index 0, so another type there throws.
			DB_versionDetailList = ConnectionManager.getOracleVersionDetail(reportingName+":"+oraSid);
			if(DB_versionDetailList != null && DB_versionDetailList.size()>2)
			{
				int dbVersion = (int)DB_versionDetailList.get(0);
				if(((String)DB_versionDetailList.get(1)).equalsIgnoreCase("true"))
					isCDB = true;
				if(dbVersion >=12)
				{
					isOracle12c = true;
					if(((String)DB_versionDetailList.get(2)).equalsIgnoreCase("true"))
						isMultitenantDb = true;
				}
				isInitCheckNeeded = false;
			}else{
				// The message is logged on the first failure and then whenever the counter has
				// passed 5. Traced: a log on run 1 leaves the counter at 1. Runs 2 to 6 raise it
				// to 6. Run 7 logs again, so consecutive failures log on runs 1, 7, 13 and so on.
				if(msgLogCounter > 5 || msgLogCounter == 0){
					logToErrorFile ( "INFO " ,entity + " Couldn't able to find oracle version, versionList :"+DB_versionDetailList ,"targetHost:"+this.targetHost+" reportingName :"+this.reportingName+" Port :"+this.portNo+" SID :"+this.oraSid);
					msgLogCounter = 0;
				}
				msgLogCounter++;
			}
		}

		// isDataguardEnabled is set only during the init check, but the role and open mode are
		// fetched again on every run, so a switchover is noticed at the next collection.
		if(isDataguardEnabled)
		{
			String dbRole = "";
			String dbOpenMode = "";
			// Check whether current realod is on primary DB or not. If current load is not on primary DB then don't execute query
			// Get the DB_Status
			Hashtable DG_HT = new Hashtable();
			if(isSSLEnabled){
				DG_HT = ConnectionManager.getDataGuardStatus(entity,targetHost,portNo,oraSid,userName,userPasswd,debug,reportingName,sslParametersHT);
			}else{
				DG_HT = ConnectionManager.getDataGuardStatus(entity,targetHost,portNo,oraSid,userName,userPasswd,debug,reportingName);
			}
			if(DG_HT == null || DG_HT.size() == 0)
			{
				return;
			}
			ArrayList DB_rolelist = (ArrayList)DG_HT.get(reportingName+":"+oraSid);
			if(DB_rolelist == null || DB_rolelist.size()<=0)
			{
				return;
			}
			// The status list must carry the database role at index 2 and the open mode at index
			// 3. A shorter non-empty list throws IndexOutOfBoundsException here, which no catch in
			// this method covers.
			dbRole = (String)DB_rolelist.get(2);
			dbOpenMode = (String)DB_rolelist.get(3); 
			// If DB is a non-primary DB in mounted mode, then don't execute the test
			if(!dbRole.equalsIgnoreCase("PRIMARY") && dbOpenMode.equalsIgnoreCase("MOUNTED"))
			{
				return;
			}
		}

		String sessionId = "";
		String serial = "";
		String sessionUser = "";
		String machine = "";
		String exePlanSqlId = "";

		try
		{	
			// isMultitenantDb can only be true when the version was 12 or higher. For a CDB the
			// run is skipped, logging on runs 1, 5, 9 and so on because the counter resets once it
			// passes 3.
			if(isMultitenantDb)
			{
				if(isCDB)
				{
					if(msgLogCounter > 3 || msgLogCounter == 0){
						logToErrorFile ( "INFO" ,entity + " doesnot run for CDB : " ,"targetHost:"+this.targetHost+" reportingName :"+this.reportingName+" Port :"+this.portNo+" SID :"+this.oraSid);
						msgLogCounter = 0;
					}
					msgLogCounter++;
					return;
				}else{
					Hashtable PDBHT = new Hashtable();
					if(isSSLEnabled){
						// A pluggable database is reached through the service-based connection.
						// Non-multitenant databases take the plain getConnection path below.
						conn = ConnectionManager.getOraServiceConn(entity,targetHost,portNo,oraSid,userName,userPasswd,debug,sslParametersHT);
					}else{
						conn = ConnectionManager.getOraServiceConn(entity,targetHost,portNo,oraSid,userName,userPasswd,debug);
					}
				}

			}else{
				if(isSSLEnabled){
					conn = ConnectionManager.getConnection(entity,targetHost,portNo,oraSid,userName,userPasswd,debug,sslParametersHT);
				}else{
					conn = ConnectionManager.getConnection(entity,targetHost,portNo,oraSid,userName,userPasswd,debug);
				}
			}

		
			if(conn == null)
			{
				String err = "Connection is null targetHost:"+this.targetHost+" reportingName :"+this.reportingName+ " Port :"+this.portNo+" SID :"+this.oraSid;
				logToErrorFile ( "Error  :" ,entity ,err );
				return;
			}
			System.out.println(this.entity + " Connection established Successfully... targetHost:"+this.targetHost+" reportingName :"+this.reportingName+ " Port :"+this.portNo+" SID :"+this.oraSid);
			
			// A statement failure closes the connection itself before returning. The finally block
			// would close it again, and closeConn tolerates that.
			try
			{
				stmt = conn.createStatement();
			}
			catch(Exception ex)
			{
				String err = entity + " Failed to Create Statement"  + " reportingName :"+this.reportingName + " Port :"+this.portNo+" SID :"+this.oraSid;
				logToErrorFile ( "Error :" ,err , ex.toString());
				ex.printStackTrace();
				// Release Resource
				closeConn(conn);					
				return;
			}
			System.out.println(this.entity + " Statement Created Successfully... targetHost:"+this.targetHost+" reportingName :"+this.reportingName+ " Port :"+this.portNo+" SID :"+this.oraSid);

			// Joins v$session and v$sql on sql_id and child number. A row is kept only when its
			// plan_hash_value is absent from dba_hist_sqlstat for that sql_id and that sql_id has
			// at least one history row. Statements with no history are never counted as using a
			// new plan.
			String selectQry = "select vs.sid,vs.serial#,vs.username Username," 
					+"vs.machine hostname, vs.sql_id sql_id,sq.child_number child_number,sq.plan_hash_value plan_hash_value,sq.sql_fulltext sql_text "
					+"from  v$session vs, v$sql sq "
					+"where  vs.sql_id=sq.sql_id and vs.sql_child_number=sq.child_number and "
					+"sq.plan_hash_value not in (select  ss.plan_hash_value  from  dba_hist_sqlstat ss where  ss.sql_id=sq.sql_id) "
					+"and 0 <  (select  count(ss.plan_hash_value)  from  dba_hist_sqlstat ss  where  ss.sql_id=sq.sql_id)";

			System.out.println(this.entity + " selectQry :"+selectQry+" targetHost:"+this.targetHost+" reportingName :"+this.reportingName+" Port :"+this.portNo+" SID :"+this.oraSid);
			
			double exePlanCount = 0;
			boolean collectDDDetails = false;
			String errMsg = "";
			ArrayList metricsList = new ArrayList();
			ArrayList ddListData = new ArrayList();

			String sql_id = "";
			String sql_child_number = "";
			String sql_planHashValue = "";
			rs = stmt.executeQuery(selectQry);			
			// Each matching session becomes one string. The same statement in two sessions
			// therefore yields two rows, and both count toward exePlanCount.
			while(rs.next())
			{
				sessionId 			= rs.getString(1);
				serial 				= rs.getString(2);
				sessionUser			= rs.getString(3);
				machine 			= rs.getString(4);
				exePlanSqlId 		= rs.getString(5);
				sql_child_number 	= rs.getString(6);
				sql_planHashValue 	= rs.getString(7);
				String sql_fulltext	= rs.getString(8);
				// DD row fields, then '@' followed by sql_id/child_number/plan_hash_value
				metricsList.add(sessionId+fieldSep+serial+fieldSep+sessionUser+fieldSep+machine+fieldSep+exePlanSqlId+fieldSep+sql_fulltext+"@"+exePlanSqlId+"/"+sql_child_number+"/"+sql_planHashValue);
			}
			closeRs(rs);
			// With no matching rows the count stays 0 and the detail pass below does nothing, but
			// the zero measures are still reported.
			if(metricsList != null && metricsList.size()>0)
			{
				exePlanCount = metricsList.size();
				collectDDDetails = true;
				errMsg = "";
			}

			double exePlanRate = 0;
			ArrayList measureList = new ArrayList();

			// No previous count exists on the first run, so the rate slot is filled with -5
			// instead of a computed value.
			if(firstTime)
			{
				firstTime = false;
				measureList.add(new Double ( exePlanCount ));
				measureList.add(new Double ( -5 ));
			}
			else
			{
				// A rate is computed only when the count grew from a positive previous value.
				// Example: 4 previously, 10 now and a timeSinceLastTest of 300 give 6/300 = 0.02.
				// A falling or unchanged count, or a previous count of 0, reports a rate of 0.
				if(prevExePlanCount > 0 && exePlanCount > prevExePlanCount)
				{
					double countDiff = exePlanCount - prevExePlanCount;
					exePlanRate = countDiff/timeSinceLastTest;
				}
				// logic for differential graph calculation
				measureList.add(new Double ( exePlanCount ));
				measureList.add(new Double ( exePlanRate ));
			}
			// Stored even when the count is 0. A following run that finds rows then reports a rate
			// of 0, because the previous value is not positive.
			prevExePlanCount = exePlanCount;

			System.out.println(this.entity + " measureList :"+measureList+" targetHost:"+this.targetHost+" reportingName :"+this.reportingName+" Port :"+this.portNo+" SID :"+this.oraSid);
			// The measures are added in a fixed order: count first, then rate.
			addNewMeasure ( measureList );

			System.out.println(this.entity + " collectDDDetails :"+collectDDDetails+" metricsList :"+metricsList+" targetHost:"+this.targetHost+" reportingName :"+this.reportingName+" Port :"+this.portNo+" SID :"+this.oraSid);
				if( metricsList != null && metricsList.size()>0 )
				{
					String ddLine = "";
					String ddParamName = "";
					String planDataLine = "";
					for(int i=0; i<metricsList.size();i++)
					{
						ddLine = (String ) metricsList.get(i);	
						// The split uses the last "@". Any "@" inside the SQL text, such as a
						// database link, therefore stays in the key part, because the suffix built
						// above never contains one.
						if(ddLine == null || ddLine.trim().length() == 0 || ddLine.lastIndexOf("@")<= -1)
							continue;
						ddParamName = ddLine.substring(0,ddLine.lastIndexOf("@"));
						if(ddParamName == null || ddParamName.trim().length() == 0)
							continue;
						planDataLine = ddLine.substring(ddLine.lastIndexOf("@")+1,ddLine.length());
						System.out.println("dataLine :"+planDataLine);
						if(planDataLine == null || planDataLine.trim().length() == 0)
							continue;
						// StringTokenizer drops empty tokens. A suffix like abc//123 yields two
						// tokens, and that row gets no plan table.
						StringTokenizer tokenPlanInfo = new StringTokenizer(planDataLine,"/");
						if(tokenPlanInfo.countTokens() == 3)
						{
							sql_id = tokenPlanInfo.nextToken();
							if(sql_id == null || sql_id.trim().length() == 0)
								continue;
							sql_child_number = tokenPlanInfo.nextToken();
							if(sql_child_number == null || sql_child_number.trim().length() == 0)
								continue;
							sql_planHashValue = tokenPlanInfo.nextToken();
							if(sql_planHashValue == null || sql_planHashValue.trim().length() == 0)
								continue;
			
						System.out.println(this.entity + " sql_id :"+sql_id+" targetHost:"+this.targetHost+" reportingName :"+this.reportingName+" Port :"+this.portNo+" SID :"+this.oraSid);
							
						System.out.println(this.entity + " sql_child_number :"+sql_child_number+" targetHost:"+this.targetHost+" reportingName :"+this.reportingName+" Port :"+this.portNo+" SID :"+this.oraSid);
						
						System.out.println(this.entity + " sql_planHashValue :"+sql_planHashValue+" targetHost:"+this.targetHost+" reportingName :"+this.reportingName+" Port :"+this.portNo+" SID :"+this.oraSid);
						
								// The plan rows are fetched with the three values just parsed.
								// Only that one child cursor and plan hash is matched.
								String selectQryForAllPlan = "SELECT child_number,id,operation,OPTIONS,object_name, "
										+"optimizer,cardinality num_Rows,bytes,cost,partition_start,partition_stop,cpu_cost, "
										+"io_cost,access_predicates FROM v$sql_plan where sql_id='"+sql_id+"' and child_number='"+sql_child_number+"' and plan_hash_value='"+sql_planHashValue+"'";				
								
														
							System.out.println(this.entity + " explainQry :"+selectQryForAllPlan+" targetHost:"+this.targetHost+" reportingName :"+this.reportingName+" Port :"+this.portNo+" SID :"+this.oraSid);
							
							String childNumber = "";
							
							// An error while fetching one plan is printed, and the loop moves on
							// to the next row. The remaining statements still get their tables.
							try
							{
								System.out.println(this.entity + " before executing explainQry targetHost:"+this.targetHost+" CurrentTime:"+(new Date()));
								rs = stmt.executeQuery(selectQryForAllPlan);
								System.out.println(this.entity + "  after execting query explainQry targetHost:"+this.targetHost+" CurrentTime:"+(new Date()));
								{
									StringBuffer explainDataSB = new StringBuffer();
									explainDataSB.append("<table border='0' cellspacing='0' cellpadding='0' width='100%'>");
								
									int count = 0;
									String Id = "";
									String Operation = "";
									String options = "";
									String object_name = "";
									String optimizer = "";
									String cardinality = "";
									String bytes = "";
									String cost = "";
									String partition_start = "";
									String partition_stop = "";
									String cpu_cost = "";
									String io_cost = "";
									String access_predicates = "";
			
									
									// Column names come from the result metadata and are written
									// as a header row only before the first data row. If the plan
									// query returns nothing, the table is just the open and close
									// tags, and it is still appended.
									while(rs.next())
									{
										ResultSetMetaData rsmd = rs.getMetaData();
										String colName0 = rsmd.getColumnName(1);
										String colName1 = rsmd.getColumnName(2);
										String colName2 = rsmd.getColumnName(3);
										String colName3 = rsmd.getColumnName(4);
										String colName4 = rsmd.getColumnName(5);
										String colName5 = rsmd.getColumnName(6);
										String colName6 = rsmd.getColumnName(7);
										String colName7 = rsmd.getColumnName(8);
										String colName8 = rsmd.getColumnName(9);
										String colName9 = rsmd.getColumnName(10);
								        String colName10 = rsmd.getColumnName(11);
								        String colName11 = rsmd.getColumnName(12);
								        String colName12 = rsmd.getColumnName(13);
								        String colName13 = rsmd.getColumnName(14);
										if(count==0)
										{
											explainDataSB.append("<tr><td align='center' class='lineright padding4 table_head' style='font-size: 12px !important'>"+colName0+"</td><td align='center' class='lineright padding4 table_head' style='font-size: 12px !important'>"+colName1+"</td>"
													+"<td align='center' class='lineright padding4 table_head' style='font-size: 12px !important'>"+colName2+"</td><td align='center' class='lineright padding4 table_head' style='font-size: 12px !important'>"+colName3+"</td>"
													+"<td align='center' class='lineright padding4 table_head' style='font-size: 12px !important'>"+colName4+"</td><td class='lineright padding4 table_head' align='center'>"+colName5+"</td>"
													+"<td class='lineright padding4 table_head' align='center'>"+colName6+"</td><td class='lineright padding4 table_head' align='center'>"+colName7+"</td><td class='lineright padding4 table_head' align='center'>"+colName8 +"</td>"
													+"<td class='lineright padding4 table_head' align='center'>"+colName9+"</td><td class='lineright padding4 table_head' align='center'>"+colName10+"</td>"
													+"<td class='lineright padding4 table_head' align='center'>"+colName11+"</td><td class='lineright padding4 table_head' align='center'>"+colName12+"</td>"
													+"<td class='lineright padding4 table_head' align='center'>"+colName13+"</td></tr>");
										}
										count++;
										
										childNumber = rs.getString(1);
										Id = rs.getString(2);
										Operation =  rs.getString(3);
										options =  rs.getString(4);
										object_name =  rs.getString(5);
										optimizer =  rs.getString(6);
										cardinality =  rs.getString(7);
										bytes =  rs.getString(8);
										cost =  rs.getString(9);
										partition_start =  rs.getString(10);
										partition_stop =  rs.getString(11);
										cpu_cost =  rs.getString(12);
										io_cost =  rs.getString(13);
										access_predicates =  rs.getString(14);
										
										// Each column gets the same treatment: a null, blank or
										// literal "null" value is shown as "-".
										if(childNumber==null || childNumber.trim().equalsIgnoreCase("null")||childNumber.trim().length()==0)
										{
											childNumber ="-";
										}
									
										if(Id==null || Id.trim().equalsIgnoreCase("null")||Id.trim().length()==0)
										{
											Id ="-";
										}
									
										if(Operation==null || Operation.trim().equalsIgnoreCase("null")||Operation.trim().length()==0)
										{
											Operation ="-";
										}
									
										if(options==null || options.trim().equalsIgnoreCase("null")||options.trim().length()==0)
										{
											options ="-";
										}	
										
										if(object_name==null || object_name.trim().equalsIgnoreCase("null")||object_name.trim().length()==0)
										{
											object_name ="-";
										}
										
										if(optimizer==null || optimizer.trim().equalsIgnoreCase("null")||optimizer.trim().length()==0)
										{
											optimizer ="-";
										}
										
										if(cardinality==null || cardinality.trim().equalsIgnoreCase("null")||cardinality.trim().length()==0)
										{
											cardinality ="-";
										}
										
										if(bytes==null || bytes.trim().equalsIgnoreCase("null")||bytes.trim().length()==0)
										{
											bytes ="-";
										}
										
										if(cost==null || cost.trim().equalsIgnoreCase("null")||cost.trim().length()==0)
										{
											cost ="-";
										}
			
										if(partition_start==null || partition_start.trim().equalsIgnoreCase("null")||partition_start.trim().length()==0)
										{
											partition_start ="-";
										}
										
										if(partition_stop==null || partition_stop.trim().equalsIgnoreCase("null")||partition_stop.trim().length()==0)
										{
											partition_stop ="-";
										}
										if(cpu_cost==null || cpu_cost.trim().equalsIgnoreCase("null")||cpu_cost.trim().length()==0)
										{
											cpu_cost ="-";
										}
										
										if(io_cost==null || io_cost.trim().equalsIgnoreCase("null")||io_cost.trim().length()==0)
										{
											io_cost ="-";
										}
										
										if(access_predicates==null || access_predicates.trim().equalsIgnoreCase("null")||access_predicates.trim().length()==0)
										{
											access_predicates ="-";
										}
										
										
										// Each cell is passed through htmlEncode, so SQL text and
										// predicates containing < or & cannot break the table
										// markup.
										explainDataSB.append("<tr><td align='center' class='padding2 tdborder_ad fontSizethrshold'>"+htmlEncode(childNumber)+"</td>"
												+"<td align='center' class='padding2 tdborder_ad fontSizethrshold'>"+htmlEncode(Id)+"</td>"
												+"<td align='center' class='padding2 tdborder_ad fontSizethrshold'>"+htmlEncode(Operation)+"</td><td align='center' class='padding2 tdborder_ad fontSizethrshold'>"+htmlEncode(options)+"</td>"
												+"<td align='center' class='padding2 tdborder_ad fontSizethrshold'>"+htmlEncode(object_name)+"</td><td align='center' class='padding2 tdborder_ad fontSizethrshold'>"+htmlEncode(optimizer)+"</td>"
												+"<td align='center' class='padding2 tdborder_ad fontSizethrshold'>"+htmlEncode(cardinality)+"</td><td align='center' class='padding2 tdborder_ad fontSizethrshold'>"+htmlEncode(bytes)+"</td>"
												+"<td align='center' class='padding2 tdborder_ad fontSizethrshold'>"+htmlEncode(cost)+"</td><td align='center' class='padding2 tdborder_ad fontSizethrshold'>"+htmlEncode(partition_start)+"</td>"
												+"<td align='center' class='padding2 tdborder_ad fontSizethrshold'>"+htmlEncode(partition_stop)+"</td><td align='center' class='padding2 tdborder_ad fontSizethrshold'>"+htmlEncode(cpu_cost)+"</td>"
												+"<td align='center' class='padding2 tdborder_ad fontSizethrshold'>"+htmlEncode(io_cost)+"</td><td align='center' class='padding2 tdborder_ad fontSizethrshold'>"+htmlEncode(access_predicates)+"</td></tr>");
										// Stops after the tenth row has been appended. Further
										// plan lines are neither read nor shown.
										if(count == 10){
											break;
										}
									}
				
									// The result set is closed before the next loop pass runs
									// executeQuery on the same statement.
									closeRs(rs);		
									explainDataSB.append("</table>");
									String ddValue = explainDataSB.toString ();
									String DD_finalString ="";
									// The entry joins the session and statement fields, everything
									// before the last "@", to the HTML table with fieldSep.
									DD_finalString = ddParamName+fieldSep+ddValue;
									explainPlanList.add(new String(DD_finalString));
									System.out.println(entity + "<==================> ddLine :"+DD_finalString+" targetHost:"+this.targetHost+" reportingName :"+this.reportingName+" Port :"+this.portNo+" SID :"+this.oraSid);
									System.out.println(entity + "<==================> explainPlanList :"+explainPlanList+" targetHost:"+this.targetHost+" reportingName :"+this.reportingName+" Port :"+this.portNo+" SID :"+this.oraSid);
								}
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
						}
				}
				// These closes run on the normal path, and the finally block repeats them. By the
				// JDBC contract, calling close on an already closed object has no effect.
				closeRs(rs);
				closeStmt(stmt);
				closeConn(conn);
			}
			}catch ( Exception eUpload )
		{
			String err = entity + " ComputeMeasures() exception while uploading"+ " targetHost:"+this.targetHost+" reportingName :"+this.reportingName+" Port :"+this.portNo+" SID :"+this.oraSid;
			logToErrorFile ( "Error :" ,err ,eUpload.toString() );
			eUpload.printStackTrace();
		}
		finally
		{ 
			closeRs(rs);
			closeStmt(stmt);
			closeConn(conn);
		}
	}

	/**
	 * Releases nothing here; every connection is opened and closed inside a single computeMeasures
	 * call.
	 */
	@Override
	public void freeTest() 
	{

	}


	/**
	 * Close errors are ignored. Setting rs to null only changes the local parameter, never the
	 * caller's reference.
	 */
	private void closeRs(ResultSet rs) 
	{
		if ( rs != null ) 
		{ 
			try
			{
				rs.close(); 
				rs = null; 
			}
			catch ( Exception ignore ){}
		}
	}

	/**
	 * Unlike closeRs, this prints any exception or Throwable raised by close.
	 */
	private void closeStmt(Statement stmt) 
	{

		if(stmt != null)
		{
			try 
			{
				stmt.close();
				stmt = null;
			} 
			catch (Exception eStmt) 
			{
				eStmt.printStackTrace();
			}
			catch(Throwable eThrowable)
			{
				eThrowable.printStackTrace();
			}
		}
	}


	private void closeConn(Connection conn) 
	{

		if(conn != null)
		{
			try 
			{
				conn.close();
				conn = null;
			} 
			catch (Exception eConn) 
			{
				eConn.printStackTrace();
			}
			catch(Throwable eThrowable)
			{
				eThrowable.printStackTrace();
			}
		}
	}

	/**
	 * Replaces the five HTML-special characters. For example, a<b & 'c' becomes a&lt;b &amp;
	 * &#39;c&#39;. A null input is returned as null, and an empty string comes back empty.
	 */
	static String htmlEncode(String str) 
	{
		if(str == null)
			return str;
		StringBuilder sb = new StringBuilder(str.length());
		for(int i = 0; i < str.length(); i++)
		{
			char c = str.charAt(i);
			switch(c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Returns the trimmed value, or "-" when the value is null or blank.
	 */
	private String getValue(String value) 
	{
		String result = "-";
		if (value != null && value.trim().length() != 0)
			result = value.trim();
		else
			result = "-";      	
		return result;
	}

	/**
	 * Strings longer than maxSize keep their first maxSize - 4 characters plus "..". For example,
	 * a 12-character string with maxSize 10 becomes the first 6 characters plus "..", 8 in total.
	 * A maxSize below 4 makes substring throw. A null or empty input gives "-".
	 */
	private String checkSize(String str,int maxSize) 
	{
		if(str != null && str.length()>0)
		{
			if(str.length()>maxSize)
			{
				str = str.substring(0,(maxSize - 4)) + "..";
			}          
		}
		else
		{
			str = "-";
		}
		return str;
	}      

	/**
	 * Builds the test from command-line arguments and runs a single collection with an empty
	 * measure table.
	 */
	public static void main(String[] argc)
	{                 
		OraExePlnStTest Plan = new OraExePlnStTest( argc ) ;
		Hashtable h = new Hashtable();
		Plan.computeMeasures( h );
	}  
}
