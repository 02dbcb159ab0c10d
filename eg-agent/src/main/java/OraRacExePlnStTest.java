/*
 * Finds, for each instance of an Oracle cluster, the sessions whose current SQL child cursor runs
 * under a plan hash value missing from dba_hist_sqlstat for that sql_id although that sql_id has
 * history there, and reports a count and a rate per instance plus a Summary total. The constructor
 * reads and normalises the connection and trust store parameters. computeMeasures connects through
 * ConnectionManager, lists instances from gv$instance, groups session rows by instance key and
 * emits measures through addNewMeasure. For each instance it calls getExeplanDD, which renders up
 * to ten v$sql_plan rows as HTML into explainPlanHash. prevInfoList and prevMetricsHash carry
 * state from one run to the next.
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
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Fields such as entity, targetHost, portNo, reportingName, measureCount, debug and
 * timeSinceLastTest, and methods such as getValueForParam, addNewMeasure and logToErrorFile, are
 * not declared here and so come from GenericTest or its supertypes.
 */
public class OraRacExePlnStTest extends GenericTest 
{
	/**
	 * These are connection credentials. username and password become "" when they are absent or
	 * given as NULL or none, and a password that is present is passed through EgCrypt.decrypt
	 * first.
	 */
	private String oraSid,username,password;
	/**
	 * Separates the fields of every data line and plan line. Because it is static, the first
	 * constructor that finds it empty loads it once from EgTesterInfo, and all instances share it.
	 */
	private static String fieldSep = new String("");
	/**
	 * Monitor for that one-time load; being static, every instance locks the same object.
	 */
	private static String sync0=new String("x");
	/**
	 * Maps an instance key such as DB01 to a one-element list holding the display part of a data
	 * line, fieldSep and an HTML plan table. getExeplanDD fills it and freeTest empties it.
	 */
	public Hashtable explainPlanHash = new Hashtable();
	/**
	 * Holds the service name. The service flag below stays true unless this is missing, NULL, none
	 * or empty; that flag then chooses SERVICE_NAME over SID for the connection.
	 */
	private String serviceName = "";
	private boolean service =true;
	/**
	 * Instance keys from the last gv$instance query. They are kept between runs so that a failed
	 * connection can still report -1 values for the instances seen before.
	 */
	private ArrayList prevInfoList = new ArrayList();
	/**
	 * Written for every measure of an instance when a run cannot collect data.
	 */
	private static final double DEFAULT_MINUS_ONE = -1.0;
	/**
	 * Maps an instance key to its list of data lines from the previous run that found rows. Only
	 * the size of each list is read, as the previous count in the rate calculation.
	 */
	private Hashtable prevMetricsHash = new Hashtable();
	private String isSSL = "";
	private String trustStorePath = "";
	private String trustStoreType = "";
	private String trustStorePassword = "";
	/**
	 * Set true only when the ssl parameter is true, yes, T or Y, in any case.
	 */
	private boolean isSSLEnabled = false;
	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
	/**
	 * Formats the timestamp on printOut lines: day, month and year, then time down to
	 * milliseconds.
	 */
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
	/**
	 * Parameters handed to the SSL overload of ConnectionManager.getOraClstrConn. It is filled
	 * only when path, type and password are all non-blank, and it is never cleared, so entries
	 * once put stay for later runs.
	 */
	private Hashtable sslParametersHT = new Hashtable();

	public OraRacExePlnStTest(String[] args) 
	{
		// Initialize the components
		super(args);

		// Set required attributes for metrics
		setMeasureCount(measureCount);
		//define the specific parameters

		username=getValueForParam("username");
		// The user name may arrive as "username" or as "user"; "user" is read only when "username"
		// is absent.
		if(username==null)
			username=getValueForParam("user");
		password=getValueForParam("password");

		// The database identifier uses the same fallback: "info" first, then "orasid".
		oraSid=getValueForParam("info");
		if(oraSid==null)
			oraSid=getValueForParam("orasid");
		serviceName = getValueForParam("servicename");
		isSSL = getValueForParam("ssl");
		if(isSSL!=null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y")))
			isSSLEnabled = true;
		else
			isSSLEnabled = false;
		trustStorePath = getValueForParam("truststore_path");
		// NULL and none count as not given. The resulting empty string later makes computeMeasures
		// skip building the SSL parameters.
		if(trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none"))
		{
			trustStorePath = "";
		}

		trustStoreType = getValueForParam("truststore_type");
		if(trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none"))
		{
			trustStoreType = "";
		}

		trustStorePassword =getValueForParam("truststore_password");
		if(trustStorePassword == null || trustStorePassword.equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none"))
		{
			trustStorePassword = "";
		}
		else
		{
			// Only a real value goes through EgCrypt.decrypt; the sentinel values become ""
			// without it.
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);	
		}
		if(username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none"))
		{
			username = "";
		}
		if(password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none"))
		{
			password = "";
		}
		else
		{
			password = EgCrypt.decrypt(password);	
		}
		if(oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none"))
		{
			oraSid = "";
		}
		// Unlike the other parameters, an empty service name also counts as absent here, so
		// service stays true only for a non-empty name.
		if(serviceName == null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") || serviceName.length() == 0)
		{
			service = false;
		}

		// This is a double-checked load. The outer test avoids taking the lock once fieldSep is
		// set. The inner test, under sync0, stops two constructors racing here from both building
		// an EgTesterInfo.
		if (fieldSep.length()==0)
		{
			synchronized (sync0)
			{
				EgTesterInfo info = null;
				if (fieldSep.length()==0)
				{
					info = new EgTesterInfo("agent");
					fieldSep = info.getDDSeparator1();
				}
			}
		}
		printOut(entity + " measureCount ::" + measureCount +" targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo +" SID :" + oraSid + " serviceName:"+serviceName);

		needAgentlessDD = true;
	}

	public void printOut(String msg)
	{
		// Every debug line goes to standard output, whatever the debug flag, prefixed with the
		// time, reportingName and entity.
		System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ]  : [ " + reportingName + " ] : [ " + entity + " ] : [ DEBUG ] : >> "+msg);	
	}

	public void computeMeasures(Hashtable measureTable) 
	{
		// Results leave this method only through addNewMeasure and explainPlanHash. On every path,
		// including the early returns, the finally block closes the result set, statement and
		// connection.
		if(isSSLEnabled)
		{
			printOut("SSL enabled");
			// SSL parameters are built only when all three trust store values are non-blank.
			// Otherwise only a message is printed, but isSSLEnabled stays true, so the SSL
			// overload below still receives sslParametersHT as it stands.
			if(trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0)
			{
				String protocol = "tcps";
				String tempURL = null;
				tempURL = "";
				String targetHostName = targetHost;
				String targetportNumber = portNo;
				String keyStorePath="";
				String keyStoreType="";
				String keyStorePassWord="";
				if(service)
				{

					String serviceNameSSL = serviceName;
					// For example, host db1, port 2484 and service orcl give
					// jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=tcps)(HOST=db1)(PORT=2484))(CONNECT_DATA=(SERVICE_NAME=orcl))).
					tempURL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+targetHostName+")(PORT="+targetportNumber+"))(CONNECT_DATA=(SERVICE_NAME="+serviceNameSSL+")))";

				}
				else
				{

					String SIDSSL = oraSid;
					// Without a service name, the same descriptor carries SID= with oraSid
					// instead.
					tempURL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+targetHostName+")(PORT="+targetportNumber+"))(CONNECT_DATA=(SID="+SIDSSL+")))";
				}

				sslParametersHT.put("isSSLEnabled", "True");
				sslParametersHT.put("urlWithSSL", tempURL);
				sslParametersHT.put("trustStorePath", trustStorePath);
				sslParametersHT.put("trustStoreType", trustStoreType);
				sslParametersHT.put("trustStorePassword", trustStorePassword);
				sslParametersHT.put("egReportName", reportingName);
				sslParametersHT.put("eGTestName", entity);

			}
			else {
				printOut("Please provide valid key store details");
			}

		}				
		else {
			printOut("SSL is not enabled");
		}
		// uses ConnectionManager with the connection details passed from the GUI
		ResultSet result=null;
		Connection con = null;
		Statement stmt = null;
		try
		{ 
			// The overload is chosen by isSSLEnabled alone, not by whether sslParametersHT was
			// filled.
			if(isSSLEnabled)
			{
				con = ConnectionManager.getOraClstrConn(entity,targetHost,portNo,oraSid,service, serviceName,username, password,debug,sslParametersHT);
			}
			else
			{
				con = ConnectionManager.getOraClstrConn(entity,targetHost,portNo,oraSid,service, serviceName,username, password,debug);
			}

			// prevInfoList still holds the previous run's keys here, because it is replaced only
			// after a connection succeeds. Each key gets measureCount copies of -1 before the
			// return.
			if(con == null)
			{
				logToErrorFile("Error  :",entity,"Connection is null for targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo +" SID :" + oraSid + " serviceName:"+serviceName);
				printOut("Connection is null ");

				for (int i = 0; i < prevInfoList.size(); i++)
				{
					ArrayList measureList = new ArrayList();
					String key = (String) prevInfoList.get(i);
					for (int j = 0; j < measureCount; j++) 
					{
						measureList.add(new Double(DEFAULT_MINUS_ONE));
					}
					printOut("Adding MeasureList :" + measureList);
					addNewMeasure(key, measureList);
				}
				return;
			}
			printOut(entity + " Connection established successfully... targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo +" SID :" + oraSid + " serviceName:"+serviceName);

			// The list is reset only now, so the fallback above keeps last run's keys. From here
			// on, a failure reports against whatever keys the instance query below has added so
			// far.
			prevInfoList = new ArrayList();

			try
			{
				stmt = con.createStatement();
			}
			catch(Exception e)
			{
				logToErrorFile("Error :",entity + " Failed to Create Statement reportingName :" + reportingName + " Port :" + portNo +" SID :" + oraSid,e.toString());
				e.printStackTrace();
				closeConn(con);
				return;
			}
			printOut(entity + " Statement created successfully... targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo +" SID :" + oraSid + " serviceName:"+serviceName);

			// Keys are built as DB0 followed by inst_id, so inst_id 2 gives DB02. The session
			// query uses the same prefix, so its keys match these.
			String instanceQry = "select 'DB0'|| inst_id as inst_id from gv$instance";

			printOut(entity + " instanceQry ::" + instanceQry);

			String instanceIDKey = "",instanceIDValue="";
			result=stmt.executeQuery(instanceQry);
			while(result.next())
			{
				instanceIDValue= result.getString(1);
				// Adding instanceIDValue in prevInfoList 
				prevInfoList.add(instanceIDValue);
			}
			closeRs(result);

			printOut(entity + " prevInfoList ::" + prevInfoList +" targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo +" SID :" + oraSid + " serviceName:"+serviceName);

			// Keeps sessions whose current child cursor, joined on sql_id and child number, has a
			// plan hash value absent from dba_hist_sqlstat for that sql_id. The second subquery
			// also requires that sql_id to have at least one row there, so a statement with no
			// history at all is not counted.
			String selectQry = "select 'DB0'||vs.inst_id inst_id,vs.sid sid ,vs.serial# serial#,vs.username Username,vs.machine hostname,"
					+ "vs.sql_id sql_id,sq.child_number child_number,sq.plan_hash_value plan_hash_value,sq.sql_text sql_text from "
					+ " gv$session vs, gv$sql sq where "
					+ " vs.sql_id=sq.sql_id and vs.sql_child_number=sq.child_number and"
					+ " sq.plan_hash_value not in (select "
					+ " ss.plan_hash_value  from "
					+ " dba_hist_sqlstat ss where "
					+ " ss.sql_id=sq.sql_id) and 0 < "
					+ " (select "
					+ " count(ss.plan_hash_value)  from "
					+ " dba_hist_sqlstat ss "
					+ " where "
					+ " ss.sql_id=sq.sql_id)";
			printOut(entity + " selectQry :" + selectQry +" targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo +" SID :" + oraSid + " serviceName:"+serviceName);



			// The local username declared here shadows the field, so from here on username holds
			// the row's value, not the login name.
			String sid = "", serial ="", username="", hostName="",sql_Id="",child_number="",planHashValue="",sqlText="";
			double metricValue = 0;

			ArrayList measureList = new ArrayList();
			Hashtable metricHash = new Hashtable();
			result = stmt.executeQuery(selectQry);

			while(result.next())
			{
				instanceIDKey = result.getString(1);
				sid = result.getString(2);
				serial = result.getString(3);
				username = result.getString(4);
				hostName = result.getString(5);
				sql_Id = result.getString(6);
				child_number = result.getString(7);
				planHashValue = result.getString(8);
				sqlText = result.getString(9);


				// Line layout: sid, serial, escaped user, escaped host, sql_id and escaped SQL
				// text, joined by fieldSep, then @ and sql_id/child_number/plan_hash_value.
				// getExeplanDD splits at the last @, so an @ inside the SQL text stays in the
				// display part. For example, text ending select 1 from t@a1b2/0/99 yields the
				// display part ...select 1 from t and the key a1b2/0/99.
				String dataLine = sid+fieldSep+serial+fieldSep+escapeHtml(username)+fieldSep+escapeHtml(hostName)+fieldSep+sql_Id+fieldSep+escapeHtml(sqlText)+"@"+sql_Id+"/"+child_number+"/"+planHashValue;

				ArrayList val = (ArrayList) metricHash.get(instanceIDKey);
				if (val == null)
					val = new ArrayList();
				val.add(dataLine);
				// Each row is appended to the list stored for this instance, so the Count derived
				// from it below is the number of rows for that instance.
				metricHash.put(instanceIDKey,val);
			}
			closeRs(result);
			printOut(entity + " metricHash :" + metricHash +" targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo +" SID :" + oraSid + " serviceName :"+serviceName);
			// With no qualifying sessions, Summary and every key from the instance query all
			// receive the same list, [0, -5]. prevMetricsHash is not updated in this branch, so
			// the next rate still compares against the last run that had rows.
			if(metricHash != null && metricHash.size() == 0 )
			{
				printOut(entity + " We get empty results from select qry, So we sent Summary measure :: targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo +" SID :" + oraSid + " serviceName :"+serviceName);
				measureList = new ArrayList();
				measureList.add(new Double(0));
				measureList.add(new Double(-5));
				addNewMeasure("Summary",measureList);
				if(prevInfoList!=null && prevInfoList.size() > 0)
				{
					for (int i = 0; i < prevInfoList.size(); i++)
					{
						String instanceKey = (String) prevInfoList.get(i);
						addNewMeasure(instanceKey,measureList);
					}	
				}
			}
			else
			{
				double finalCount = 0;
				printOut(entity+ " prevMetricsHash :" + prevMetricsHash +" targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo +" SID :" + oraSid + " serviceName :"+serviceName);
				Enumeration<String> strKeys = metricHash.keys();
				while(strKeys.hasMoreElements()) 
				{
					String instanceIDKey1 = strKeys.nextElement();
					ArrayList dataList = (ArrayList) metricHash.get(instanceIDKey1);
					if(dataList != null && dataList.size() !=0)
					{
						// Count is the number of session rows for this instance.
						double Count = dataList.size();
						measureList = new ArrayList();
						// -5 is written unless a rate can be computed below.
						double measureValue = -5;
						if (prevMetricsHash != null && prevMetricsHash.containsKey(instanceIDKey1))
						{
							ArrayList tmpVal = ((ArrayList) prevMetricsHash.get(instanceIDKey1));
							double prevVal = tmpVal.size();
							// A rate is computed only when the previous count is positive and the
							// current count is larger. For example, 4 rows last run, 10 now and
							// timeSinceLastTest 300 give (10-4)/300 = 0.02. An equal or lower
							// count leaves -5.
							if ((prevVal > 0) && (Count > prevVal))
								measureValue = (Count- prevVal)/ timeSinceLastTest;
							measureList.add(new Double(Count));
							measureList.add(new Double(measureValue));
						}
						else
						{
							// Added for the first time
							measureList.add(new Double(Count));
							measureList.add(new Double(measureValue));
						}
						printOut(entity + " instanceIDKey :" + instanceIDKey1 + " measureList :" + measureList +" targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo +" SID :" + oraSid + " serviceName :"+serviceName);
						addNewMeasure(instanceIDKey1,measureList);
						// finalCount sums the rows over all instances for the Summary measure.
						finalCount = finalCount + Count;

						// getExeplanDD runs its plan queries on this same Statement, so it must be
						// called before closeStmt below.
						getExeplanDD(stmt,instanceIDKey1,dataList);
					}

				}
				// Resources are closed here, before the remaining measures are added. The finally
				// block closes them again, which JDBC treats as a no-op for objects already
				// closed.
				closeRs(result);
				closeStmt(stmt);
				closeConn(con);

				// Instances listed by gv$instance that had no qualifying sessions get [0, 0] here.
				// In the empty-result branch above they get [0, -5] instead.
				if(prevInfoList!=null && prevInfoList.size() > 0)
				{
					for (int i = 0; i < prevInfoList.size(); i++) 
					{
						String instanceKey = (String) prevInfoList.get(i);
						if ((metricHash != null) && !metricHash.containsKey(instanceKey)) 
						{
							ArrayList temp = new ArrayList();
							temp.add(new Double(0));
							temp.add(new Double(0));
							addNewMeasure(instanceKey,temp);
						}
					}
				}
				// Hashtable.clone is shallow, so the row lists are shared with metricHash. That is
				// harmless because metricHash is local and untouched after this point.
				prevMetricsHash =(Hashtable) metricHash.clone();
				measureList = new ArrayList();
				measureList.add(new Double(finalCount));
				measureList.add(new Double(-5));		
				// Summary carries the total row count and a fixed -5 as its second value.
				addNewMeasure("Summary",measureList);
			}
		}
		catch(Exception e)
		{
			logToErrorFile("Error :",entity + " ComputeMeasures() exception while uploading targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo +" SID :" + oraSid + "serviceName :"+serviceName,e.toString());
			e.printStackTrace();

			// On any exception, each key now in prevInfoList gets measureCount values of -1, and
			// prevMetricsHash keeps its older contents.
			for (int i = 0; i < prevInfoList.size(); i++)
			{
				ArrayList measureList = new ArrayList();
				String key = (String) prevInfoList.get(i);
				for (int j = 0; j < measureCount; j++) 
				{
					measureList.add(new Double(DEFAULT_MINUS_ONE));
				}
				printOut("Adding MeasureList :" + measureList);
				addNewMeasure(key, measureList);
			}

		}
		finally{
			closeRs(result);
			closeStmt(stmt);
			closeConn(con);
		}
	}

	// This method is used to populate DD
	private void getExeplanDD(Statement stmt,String instanceIDKey,ArrayList dataList)
	{
		// get explain plan DD
		String explainHtml = null;
		// For each data line of one instance, this splits off the display part and the
		// sql_id/child/plan key, queries v$sql_plan for that cursor and builds an HTML table. A
		// failure is printed and swallowed, so computeMeasures carries on with the other
		// instances.
		try
		{
			printOut(entity + " (getExeplanDD) instanceIDKey ::" + instanceIDKey + " dataList ::" + dataList +" targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo +" SID :" + oraSid + " serviceName :"+serviceName);

			for (int i = 0; i < dataList.size(); i++) 
			{
				String dataLine = (String) dataList.get(i);

				// Lines without @ carry no cursor key and are skipped.
				if (dataLine != null && dataLine.trim().length() != 0 && dataLine.lastIndexOf("@") > -1) 
				{
					String eXplanDD = dataLine.substring(0, dataLine.lastIndexOf("@"));
					if (eXplanDD != null	&& eXplanDD.trim().length() != 0) 
					{
						dataLine = dataLine.substring(dataLine.lastIndexOf("@") + 1, dataLine.length());

						printOut("dataLine :" + dataLine);
						if(dataLine != null && dataLine.trim().length()!=0)
						{

							// StringTokenizer drops empty tokens, so exactly three non-empty parts
							// are needed. For example, abc/0/123 passes, while abc//123 gives two
							// tokens and the line is skipped.
							StringTokenizer st = new StringTokenizer(dataLine,"/");
							if(st.countTokens() == 3)
							{
								String sql_id = st.nextToken();
								if(sql_id != null && sql_id.trim().length()!=0)
								{
									String sql_child_number = st.nextToken();
									if(sql_child_number != null && sql_child_number.trim().length()!=0)
									{
										String sql_planHashValue = st.nextToken();
										if(sql_planHashValue != null && sql_planHashValue.trim().length()!=0)
										{
											printOut("sql_id :" + sql_id +" targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo +" SID :" + oraSid + " serviceName :"+serviceName );
											printOut("sql_child_number :" + sql_child_number+" targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo +" SID :" + oraSid + " serviceName :"+serviceName );
											printOut("sql_planHashValue :" + sql_planHashValue+" targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo +" SID :" + oraSid + " serviceName :"+serviceName );
											// The three values are placed into the statement text
											// as quoted literals, filtering v$sql_plan to one
											// child cursor and plan.
											String explainQry = "SELECT child_number,id,operation,OPTIONS,object_name, optimizer,cardinality num_Rows,bytes,cost,partition_start,partition_stop,cpu_cost, io_cost,access_predicates FROM v$sql_plan where sql_id='"+sql_id+"' and child_number='"+sql_child_number+"' and plan_hash_value='"+sql_planHashValue+"'";

											printOut(entity + " explainQry :" + explainQry+" targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo +" SID :" + oraSid + " serviceName :"+serviceName );

											try
											{
												printOut(entity + " before executing explainQry"+ " targetHost:" + targetHost + " CurrentTime:" + new Date());
												ResultSet result = stmt.executeQuery(explainQry);
												printOut(entity + "  after execting query explainQry" + " targetHost:" + targetHost + " CurrentTime:" + new Date());

												StringBuffer htmlBuffer = new StringBuffer();

												htmlBuffer.append("<table border='0' cellspacing='0' cellpadding='0' width='100%'>");
												int count = 0;
												String colName1,colName2,colName3,colName4,colName5,colName6,colName7,colName8,colName9,colName10,colName11,colName12,colName13,colName14= "" ;
												String colValue1,colValue2,colValue3,colValue4,colValue5,colValue6,colValue7,colValue8,colValue9,colValue10,colValue11,colValue12,colValue13,colValue14= "";
												// at most 10 plan rows are rendered
												while(result!=null && result.next()) 
												{
													// Header cells come from the select-list names, for
													// example NUM_ROWS for the cardinality alias. They
													// are written only on the first row, when count is
													// still 0.
													ResultSetMetaData metaData = result.getMetaData();
													colName1 = metaData.getColumnName(1);
													colName2 = metaData.getColumnName(2);
													colName3 = metaData.getColumnName(3);
													colName4 = metaData.getColumnName(4);
													colName5 = metaData.getColumnName(5);
													colName6 = metaData.getColumnName(6);
													colName7 = metaData.getColumnName(7);
													colName8 = metaData.getColumnName(8);
													colName9 = metaData.getColumnName(9);
													colName10 = metaData.getColumnName(10);
													colName11 = metaData.getColumnName(11);
													colName12 = metaData.getColumnName(12);
													colName13 = metaData.getColumnName(13);
													colName14 = metaData.getColumnName(14);
													if (count == 0) 
													{
														htmlBuffer.append("<tr><td align='center' class='lineright padding4 table_head' style='font-size: 12px !important'>"+colName1+"</td>"
																+ "<td align='center' class='lineright padding4 table_head' style='font-size: 12px !important'>"+colName2+"</td>"
																+ "<td align='center' class='lineright padding4 table_head' style='font-size: 12px !important'>"+colName3+"</td>"
																+ "<td align='center' class='lineright padding4 table_head' style='font-size: 12px !important'>"+colName4+"</td>"
																+ "<td align='center' class='lineright padding4 table_head' style='font-size: 12px !important'>"+colName5+"</td>"
																+ "<td class='lineright padding4 table_head' align='center'>"+colName6+"</td>"
																+ "<td class='lineright padding4 table_head' align='center'>"+colName7+"</td>"
																+ "<td class='lineright padding4 table_head' align='center'>"+colName8+"</td>"
																+ "<td class='lineright padding4 table_head' align='center'>"+colName9+"</td>"
																+ "<td class='lineright padding4 table_head' align='center'>"+colName10+"</td>"
																+ "<td class='lineright padding4 table_head' align='center'>"+colName11+"</td>"
																+ "<td class='lineright padding4 table_head' align='center'>"+colName12+"</td>"
																+ "<td class='lineright padding4 table_head' align='center'>"+colName13+"</td>"
																+ "<td class='lineright padding4 table_head' align='center'>"+colName14+"</td></tr>");
													}
													count++;
													colValue1 = result.getString(1);
													colValue2 = result.getString(2);
													colValue3 = result.getString(3);
													colValue4 = result.getString(4);
													colValue5 = result.getString(5);
													colValue6 = result.getString(6);
													colValue7 = result.getString(7);
													colValue8 = result.getString(8);
													colValue9 = result.getString(9);
													colValue10 = result.getString(10);
													colValue11 = result.getString(11);
													colValue12 = result.getString(12);
													colValue13 = result.getString(13);
													colValue14 = result.getString(14);

													// A null value, a blank value or the literal text
													// null becomes "-", so every cell shows something.
													// escapeHtml then encodes markup characters in each
													// value.
													if (null==colValue1||colValue1.trim().equalsIgnoreCase("null")||colValue1.trim().length()==0)
														colValue1="-";
													if (null==colValue2||colValue2.trim().equalsIgnoreCase("null")||colValue2.trim().length()==0)
														colValue2="-";
													if (null==colValue3||colValue3.trim().equalsIgnoreCase("null")||colValue3.trim().length()==0)
														colValue3="-";
													if (null==colValue4||colValue4.trim().equalsIgnoreCase("null")||colValue4.trim().length()==0)
														colValue4="-";
													if (null==colValue5||colValue5.trim().equalsIgnoreCase("null")||colValue5.trim().length()==0)
														colValue5="-";
													if (null==colValue6||colValue6.trim().equalsIgnoreCase("null")||colValue6.trim().length()==0)
														colValue6="-";
													if (null==colValue7||colValue7.trim().equalsIgnoreCase("null")||colValue7.trim().length()==0)
														colValue7="-";
													if (null==colValue8||colValue8.trim().equalsIgnoreCase("null")||colValue8.trim().length()==0)
														colValue8="-";
													if (null==colValue9||colValue9.trim().equalsIgnoreCase("null")||colValue9.trim().length()==0)
														colValue9="-";
													if (null==colValue10||colValue10.trim().equalsIgnoreCase("null")||colValue10.trim().length()==0)
														colValue10="-";
													if (null==colValue11||colValue11.trim().equalsIgnoreCase("null")||colValue11.trim().length()==0)
														colValue11="-";
													if (null==colValue12||colValue12.trim().equalsIgnoreCase("null")||colValue12.trim().length()==0)
														colValue12="-";
													if (null==colValue13||colValue13.trim().equalsIgnoreCase("null")||colValue13.trim().length()==0)
														colValue13="-";
													if (null==colValue14||colValue14.trim().equalsIgnoreCase("null")||colValue14.trim().length()==0)
														colValue14="-";


													htmlBuffer.append("<tr><td align='center' class='padding2 tdborder_ad fontSizethrshold'>"+escapeHtml(colValue1)+"</td>"
															+ "<td align='center' class='padding2 tdborder_ad fontSizethrshold'>"+escapeHtml(colValue2)+"</td>"
															+ "<td align='center' class='padding2 tdborder_ad fontSizethrshold'>"+escapeHtml(colValue3)+"</td>"
															+ "<td align='center' class='padding2 tdborder_ad fontSizethrshold'>"+escapeHtml(colValue4)+"</td>"
															+ "<td align='center' class='padding2 tdborder_ad fontSizethrshold'>"+escapeHtml(colValue5)+"</td>"
															+ "<td align='center' class='padding2 tdborder_ad fontSizethrshold'>"+escapeHtml(colValue6)+"</td>"
															+ "<td align='center' class='padding2 tdborder_ad fontSizethrshold'>"+escapeHtml(colValue7)+"</td>"
															+ "<td align='center' class='padding2 tdborder_ad fontSizethrshold'>"+escapeHtml(colValue8)+"</td>"
															+ "<td align='center' class='padding2 tdborder_ad fontSizethrshold'>"+escapeHtml(colValue9)+"</td>"
															+ "<td align='center' class='padding2 tdborder_ad fontSizethrshold'>"+escapeHtml(colValue10)+"</td>"
															+ "<td align='center' class='padding2 tdborder_ad fontSizethrshold'>"+escapeHtml(colValue11)+"</td>"
															+ "<td align='center' class='padding2 tdborder_ad fontSizethrshold'>"+escapeHtml(colValue12)+"</td>"
															+ "<td align='center' class='padding2 tdborder_ad fontSizethrshold'>"+escapeHtml(colValue13)+"</td>"
															+ "<td align='center' class='padding2 tdborder_ad fontSizethrshold'>"+escapeHtml(colValue14)+"</td></tr>");
													if (count == 10) 
													{
														break;
													}

												}
												closeRs(result);
												htmlBuffer.append("</table>");
												explainHtml = htmlBuffer.toString();

												printOut(entity + " exePlan :" + explainHtml+" targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo +" SID :" + oraSid + " serviceName :"+serviceName );

												String ddLine=""; 
												// The plan line pairs the display part of the data
												// line with the rendered table, separated by
												// fieldSep.
												ddLine = eXplanDD + fieldSep	+ explainHtml;
												// Adding ddLine in explainPlanHash
												ArrayList tmp = new ArrayList();
												tmp.add(ddLine);


												// put replaces any earlier entry for this instance.
												// After the loop, the table therefore keeps only the
												// plan of the last data line whose plan query
												// succeeded.
												explainPlanHash.put(instanceIDKey,tmp);

												printOut(entity + " ddLine :" + ddLine +" targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo +" SID :" + oraSid + " serviceName :"+serviceName );
												printOut(entity + " explainPlanHash :" + explainPlanHash+" targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo +" SID :" + oraSid + " serviceName :"+serviceName );
											}
											catch(Exception e)
											{
												// A failed plan query affects only this data line;
												// the loop continues with the next one.
												printOut(entity + " (getExeplanDD) Exception while executing Explain plan query ::  targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo +" SID :" + oraSid + " serviceName :"+serviceName);
												e.printStackTrace();
											}	
										}	
									}
								}	
							}
						}
					}
				}

			}
		}
		catch(Exception e)
		{
			printOut(entity + " (getExeplanDD) Exception while processing for Explain plan ::  targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo +" SID :" + oraSid + " serviceName :"+serviceName);
			e.printStackTrace();
		}

	}

	/**
	 * Discards the plan lines collected by getExeplanDD. prevMetricsHash and prevInfoList are left
	 * as they are, so the next run still sees the previous counts and instance keys.
	 */
	public void freeTest()
	{
		//reinitialise the variables
		explainPlanHash = new Hashtable();
	}

	/**
	 * Close failures are ignored silently. Assigning null clears only the parameter, not the
	 * caller's variable, which is why callers may close the same object twice.
	 */
	private void closeRs(ResultSet rs)
	{
		// Release result set
		if (rs != null) {
			try {
				rs.close();
				rs = null;
			} catch (Exception ie) {
			}
		}
	}
	/**
	 * Any Exception or Throwable is printed rather than thrown, so calls from the finally block
	 * cannot replace an exception already in flight.
	 */
	private void closeStmt(Statement stmt)
	{
		// Release Statement
		if (stmt != null) {
			try {
				stmt.close();
				stmt = null;
			} catch (Exception ie) {
				ie.printStackTrace();
			}catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
	/**
	 * This follows the same pattern for the connection: errors are printed and never propagated.
	 */
	private void closeConn(Connection con)
	{
		// Release connection
		if (con != null) {
			try
			{
				con.close();
				con = null;
			} catch (Exception ie) {
				ie.printStackTrace();
			}catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * Returns null for null input. Otherwise it replaces the five markup characters with entities;
	 * for example, a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;.
	 */
	private String escapeHtml(String value)
	{
		if (value == null)
			return null;
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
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
	 * Returns the trimmed value, or "-" when the value is null or blank; for example, "  x " gives
	 * "x".
	 */
	private String getValue(String value) 
	{
		if (value != null && value.trim().length() != 0)
			return value.trim();
		else
			return "-";
	}

	/**
	 * Builds the test from the command-line arguments and runs a single collection cycle with an
	 * empty table.
	 */
	public static void main (String args[])
	{
		//testing the test locally
		OraRacExePlnStTest dp = new OraRacExePlnStTest(args);
		Hashtable ht = new Hashtable();
		dp.computeMeasures(ht);
	}
}
