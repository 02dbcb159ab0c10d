/*
 * Samples Oracle RAC active session history once per call and reports, for each module, how many
 * of the newest foreground samples fall into each of seven wait categories, plus a Summary row
 * across all modules. The constructor reads and normalizes the connection parameters and decrypts
 * passwords. computeMeasures optionally builds SSL connection details, gets a cluster connection
 * and runs one query. It then folds the rows by module and hands each module's seven values to
 * addNewMeasure. Module names from the last successful run are kept so that a later call which
 * cannot connect or query reports -1 for each of them; main repeats computeMeasures every second.
 */
import com.eg.EgCrypt;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

public class OraRacSesModuleTest extends GenericTest
{
	/**
	 * Oracle SID; empty when neither orasid nor sid was given, or when the value was NULL, none or
	 * empty.
	 */
	private String oraSid = "";
	private String userName = "";
	private String userPasswd = "";
	/**
	 * True while a usable service name is configured; when false the SID addresses the database
	 * instead.
	 */
	private boolean service = true;
	private String serviceName = "";
	private int timeCount    = 0;
	private String time      = "";
  private static final double DEFAULT_MINUS_ONE = -1.0d;
	/**
	 * Module names reported by the last successful run; the null-connection and exception paths
	 * emit one row of -1 values per name held here.
	 */
	private ArrayList prevInfoList = new ArrayList();
	private String isSSL					= "";
	private String trustStorePath 		 	= "";
	private String trustStoreType 		 	= "";
	private String trustStorePassword 	= "";
	/**
	 * Set by the constructor from the ssl parameter; it chooses which getOraClstrConn overload
	 * computeMeasures calls.
	 */
	private boolean isSSLEnabled		      = false;
	final String EG_TIME_FORMAT		    ="dd/MM/yyyy HH:mm:ss.SSS";
	/**
	 * Formats the timestamp that printOut puts at the start of each debug line.
	 */
	final SimpleDateFormat MY_SDF	     =new SimpleDateFormat(EG_TIME_FORMAT);
	/**
	 * Filled only when SSL is enabled and all three trust store values are non-blank; as a field,
	 * its entries carry over from one call to the next.
	 */
	private Hashtable sslParametersHT = new Hashtable();

	public OraRacSesModuleTest (String args[])
	{
		super(args);
		setMeasureCount(measureCount);
		// Parameter fallbacks: username falls back to user, and orasid falls back to sid, when the
		// first name is absent.
		oraSid  	  = getValueForParam("orasid");
		userName      = getValueForParam("username");
		if(userName==null) userName = getValueForParam("user");
		userPasswd    = getValueForParam("password");
		if(oraSid==null) oraSid  	= getValueForParam("sid");
		serviceName   = getValueForParam("servicename");

		//checking for incoming params....
		isSSL = getValueForParam("ssl");
		// SSL is on only for true, yes, T or Y in any letter case; any other value, or no value,
		// turns it off.
		if (isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y") ))
			isSSLEnabled = true;
		else
			isSSLEnabled = false;

		trustStorePath = getValueForParam("truststore_path");
		if(trustStorePath==null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none"))
			trustStorePath = "";

		trustStoreType = getValueForParam("truststore_type");
		if(trustStoreType==null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none"))
			trustStoreType = "";

		trustStorePassword = getValueForParam("truststore_password");
		// Passwords arrive encrypted and are decrypted only when a real value is present; NULL or
		// none in any case mean no password.
		if(trustStorePassword==null || trustStorePassword.equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none"))
			trustStorePassword = "";
		else
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);

		if(userName==null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none") || userName.length()==0)
			userName = "";

		if(oraSid==null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none") || oraSid.length()==0)
			oraSid = "";

		if(userPasswd==null || userPasswd.equalsIgnoreCase("NULL") || userPasswd.equalsIgnoreCase("none") || userPasswd.length()==0)
			userPasswd = "";
		else
			userPasswd = EgCrypt.decrypt(userPasswd);

		// Without a usable service name the connection is addressed by SID, while serviceName
		// keeps its raw value for the error log.
		if(serviceName==null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") || serviceName.length()==0)
			service = false;
	}
	public void printOut(String s)
	{
		// Writes one timestamped debug line to standard output, tagged with the report name and
		// the entity.
		System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ]  : [ " + reportingName + " ] : [ " + entity + " ] : [ " + "DEBUG" + " ] : >> " + s);
	}

	@Override
	public void computeMeasures(Hashtable measureTable)
	{
		// Per-module running totals: each module name maps to a seven-element list in the order
		// cpu, user I/O, cluster, commit, application lock, concurrency, other.
		Hashtable infoHT   		     = new Hashtable();
		Connection con     		     = null;
		Statement stmt     		     = null;
		ResultSet rs       		     = null;
		ResultSet rs1      		     = null;

		//SSL Parameters
		if (isSSLEnabled)
		{
			printOut("SSL enabled");
			// All three trust store values must be non-blank; otherwise sslParametersHT keeps its
			// previous contents and is still passed to the SSL overload.
			if (trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0  && trustStorePassword.trim().length() > 0)
			{

				String protocol = "tcps";
				String hostName = targetHost;
				String port     = portNo;
				String urlWithSSLEnabled = "";
				String SID_description_construct  = "";
				String Service_desciption_construct = "";

				// Builds a TNS descriptor URL over tcps; for example host db1, port 2484 and
				// service orcl give
				// jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=tcps)(HOST=db1)(PORT=2484))(CONNECT_DATA=(SERVICE_NAME=orcl))).
				if (service)
				{
					String serv1 = serviceName;
					Service_desciption_construct = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+hostName+")(PORT="+port+"))(CONNECT_DATA=(SERVICE_NAME="+serv1+")))";
				}
				else
				{
					String sid1 = oraSid;
					SID_description_construct = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+hostName+")(PORT="+port+"))(CONNECT_DATA=(SID="+sid1+")))";
				}
				// Only one of the two descriptors was built, so this picks the SID form when it
				// exists and the service form otherwise.
				urlWithSSLEnabled   = (!SID_description_construct.equalsIgnoreCase("")) ? SID_description_construct : Service_desciption_construct;
				sslParametersHT.put("isSSLEnabled", "True");
				sslParametersHT.put("urlWithSSL", urlWithSSLEnabled);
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

		 String query = "";

        // For each instance, the query takes the ASH rows at that instance's latest foreground
        // sample id within the last five seconds. It skips programs matching oracle@g% and the
        // module mon, then counts rows per module and wait class, with a null wait class counted
        // as CPU. Result columns are time, module, total, cpu, user I/O, cluster, commit,
        // application, concurrency and other. Sub total rows and rows with a total of 1 or less
        // are dropped, and the rest are ordered by the cpu column.
        query = "select time,decode(module,'','sub total',module) module,total,cpu,userio,cluste,commit,txlock,latch,other from (select time,decode(time,'','total',module) module, sum(decode(class, '', asl, 0)) cpu,sum(decode(class, 'User I/O', asl, 0)) userio,sum(decode(class, 'Cluster', asl, 0)) cluste,sum(decode(class, 'Commit', asl, 0)) commit, sum(decode(class, 'Application', asl, 0)) txlock,sum(decode(class, 'Concurrency', asl, 0)) latch,sum(decode(class, 'Other', asl, 0)) other,  sum(asl) total from      (select substr(to_char(max(a.sample_time),'YYMMDD HH24MISS'),1,12)||'0' time,nvl(a.module,'*') module,  a.wait_class class, count(*) asl from      gv$active_session_history a,(select inst_id,max(sample_id) max_sid from      gv$active_session_history where   sample_time > sysdate-(5/(60*60*24)) and session_type='FOREGROUND' group by inst_id  ) b where   a.inst_id=b.inst_id and a.sample_id=b.max_sid and a.program not like 'oracle@g%' and module != 'mon' group by substr(to_char(a.sample_time,'HH24MISS'),1,5), a.module, a.wait_class ) s group by time,module  )where   module != 'sub total' and  total > 1 order by 4";

		 if(debug) 	printOut("OraRacSesModuleTest..............."+query);
		 // The label lets a null connection break out of the try block while the finally block
		 // still closes resources.
		 l1:
			try
			{

				if (isSSLEnabled)
				{
					con =ConnectionManager.getOraClstrConn(entity,targetHost,portNo,oraSid,service,serviceName,userName,userPasswd,debug,sslParametersHT);
				}
				else
				{
					con      = ConnectionManager.getOraClstrConn(entity,targetHost,portNo,oraSid,service,serviceName,userName,userPasswd,debug);
				}

				if(con==null)
				{
					printOut("Connection is null ");
					logToErrorFile("Error :",entity," Connection is null targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName);
					// No connection: each module from the last successful run is reported with
					// measureCount values of -1, so each keeps a row marked as unavailable.
					for(int i=0;i<prevInfoList.size();i++)
					{
						ArrayList temp = new ArrayList();

						String category = (String)prevInfoList.get(i);

						for(int j=0;j<measureCount;j++)
						{
							temp.add(new Double(DEFAULT_MINUS_ONE));
						}
						printOut("Adding MeasureList :"+temp);
						addNewMeasure(category,temp);

					}
					break l1;
				}

				// Totals over all rows regardless of module; they become the Summary row.
				double cpuSummary	= 0.0d;
				double userIoSummary	= 0.0d;
				double clusterSummary	= 0.0d;
				double commitSummary	= 0.0d;
				double txlockSummary	= 0.0d;
				double latchSummary 	= 0.0d;
				double otherSummary 	= 0.0d;
				try
				{
					stmt = con.createStatement();
				}
				catch(Exception ce)
				{
					ce.printStackTrace();
					logToErrorFile("Error :",entity+" Failed to Create Statement targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName,ce.toString());
					closeConn(con);
					// Rethrown so the outer catch reports -1 rows for the previous modules; the
					// connection is closed here and closed again in finally.
					throw ce;
				}
				rs = stmt.executeQuery(query);
				// Cleared only after the query has run, so a failed connection, statement or query
				// keeps the previous module list.
				prevInfoList = new ArrayList();


				while(rs.next())
				{
					ArrayList temp = new ArrayList();

					 // Columns are read by position as listed in the query; column 1 (time) and
					 // column 3 (total) are not used.
					 String modName =  rs.getString(2).trim();
					 String cpuStr =  rs.getString(4).trim();
					 String userioStr = rs.getString(5).trim();
					 String clusterStr =  rs.getString(6).trim();
					 String commitStr = rs.getString(7).trim();
					 String txlockStr =  rs.getString(8).trim();
					 String latchStr = rs.getString(9).trim();
					 String otherStr =  rs.getString(10).trim();

					if(debug)
					{
					printOut("[OraRacSesModuleTest]:====>modName:=="+modName);
					printOut("[OraRacSesModuleTest]:====>cpu:=="+cpuStr);
					printOut("[OraRacSesModuleTest]:====>userIO:=="+userioStr);
					printOut("[OraRacSesModuleTest]:====>cluster:=="+clusterStr);
					printOut("[OraRacSesModuleTest]:====>commit:=="+commitStr);
					printOut("[OraRacSesModuleTest]:====>txlock:=="+txlockStr);
					printOut("[OraRacSesModuleTest]:====>latch:=="+latchStr);
					printOut("[OraRacSesModuleTest]:====>other:=="+otherStr);
					}


					// The Summary accumulates every row; for example, cpu values 2, 3 and 1 across
					// three rows give a Summary cpu of 6.
					cpuSummary += Double.parseDouble(cpuStr);
					userIoSummary += Double.parseDouble(userioStr);
					clusterSummary += Double.parseDouble(clusterStr);
					commitSummary += Double.parseDouble(commitStr);
					txlockSummary += Double.parseDouble(txlockStr);
					latchSummary += Double.parseDouble(latchStr);
					otherSummary += Double.parseDouble(otherStr);


					// A module can appear in several rows, one per time value, so a repeated name
					// is added element-wise; for example, module X with cpu 2 and then 3 is stored
					// as cpu 5.
					if(infoHT.containsKey(modName))
					{
						 ArrayList prevValues = (ArrayList)infoHT.get(modName);

						 double hashPreCpu  = ((Double)prevValues.get(0)).doubleValue();
						 double hashPreUIO  = ((Double)prevValues.get(1)).doubleValue();
						 double hashPreClus = ((Double)prevValues.get(2)).doubleValue();
						 double hashPreComm = ((Double)prevValues.get(3)).doubleValue();
						 double hashPreTxn  = ((Double)prevValues.get(4)).doubleValue();
						 double hashPrelatc = ((Double)prevValues.get(5)).doubleValue();
						 double hashPreother = ((Double)prevValues.get(6)).doubleValue();
						 double sumCpu      =  hashPreCpu+Double.valueOf(cpuStr.trim()).doubleValue();
						 double sumUIO      =  hashPreUIO+Double.valueOf(userioStr.trim()).doubleValue();
						 double sumClust    =  hashPreClus+Double.valueOf(clusterStr.trim()).doubleValue();
						 double sumCommit   =  hashPreComm+Double.valueOf(commitStr.trim()).doubleValue();
						 double sumTxlock   =  hashPreTxn+Double.valueOf(txlockStr.trim()).doubleValue();
						 double sumlatch    =  hashPrelatc+Double.valueOf(latchStr.trim()).doubleValue();
						 double sumOther    =  hashPreother+Double.valueOf(otherStr.trim()).doubleValue();

						 temp.add(new Double(sumCpu));
						 temp.add(new Double(sumUIO));
						 temp.add(new Double(sumClust));
						 temp.add(new Double(sumCommit));
						 temp.add(new Double(sumTxlock));
						 temp.add(new Double(sumlatch));
						 temp.add(new Double(sumOther));

						 if(debug)
						 {
						  printOut("[OraRacSesModuleTest]:====>modName:=="+modName);
						  printOut("[OraRacSesModuleTest]:====>prewait:=="+sumCpu);
						  printOut("[OraRacSesModuleTest]:====>curwait:=="+sumUIO);
						  printOut("[OraRacSesModuleTest]:====>pretime:=="+sumClust);
						  printOut("[OraRacSesModuleTest]:====>curtime:=="+sumCommit);
						  printOut("[OraRacSesModuleTest]:====>totWait:=="+sumTxlock);
						  printOut("[OraRacSesModuleTest]:====>totTime:=="+sumlatch);
						  printOut("[OraRacSesModuleTest]:====>average:=="+sumOther);
						 }
						 infoHT.put(modName,temp);

					}
					else
					{
						temp.add(new Double(cpuStr));
						temp.add(new Double(userioStr));
						temp.add(new Double(clusterStr));
						temp.add(new Double(commitStr));
						temp.add(new Double(txlockStr));
						temp.add(new Double(latchStr));
						temp.add(new Double(otherStr));
						infoHT.put(modName,temp);
					}

				} // end of outter while
					closeRS(rs);
					closeST(stmt);

					// Hashtable order is unspecified, so modules reach addNewMeasure in no fixed
					// order; each name is also recorded in prevInfoList for the failure paths of
					// later calls.
					if(infoHT!=null && infoHT.size()>0)
					{
						Iterator iter = infoHT.keySet().iterator();
						while(iter.hasNext())
						{
							 String cat = (String)iter.next();
							 ArrayList temp = (ArrayList)infoHT.get(cat);

							 if(debug)
							 {
								 printOut("[OraRacSesModuleTest]:====>temp................."+temp);
							 }
							 if(temp!=null && temp.size() >0)
							 {
								addNewMeasure(cat,temp);
							 }
							prevInfoList.add(cat);

						}

					 }

					//calculating summary
					ArrayList sum = new ArrayList();
					sum.add(new Double(cpuSummary));
					sum.add(new Double(userIoSummary));
					sum.add(new Double(clusterSummary));
					sum.add(new Double(commitSummary));
					sum.add(new Double(txlockSummary));
					sum.add(new Double(latchSummary));
					sum.add(new Double(otherSummary));

					printOut("[OraRacSesModuleTest]:====>sum................."+sum);
					// The Summary row is added even when the query returned no rows, and then all
					// seven of its values are 0.
					addNewMeasure("Summary",sum);
					closeConn(con);
			}//end try
			catch(Exception e)
			{
				// Any exception after the connection attempt lands here, and modules currently
				// held in prevInfoList each get a row of -1 values.
				e.printStackTrace();
				 logToErrorFile("[OraRacSesModuleTest] compute Measure()","Exception while uploading ",e.toString());
				for(int i=0;i<prevInfoList.size();i++)
				{
					ArrayList temp = new ArrayList();

					String category = (String)prevInfoList.get(i);

					for(int j=0;j<measureCount;j++)
					{
						temp.add(new Double(DEFAULT_MINUS_ONE));
					}
					printOut("Adding MeasureList :"+temp);
					addNewMeasure(category,temp);

				}
			}
	  		finally
			{
				// Closes everything again whichever path was taken; JDBC close on an already
				// closed object has no effect, and the helpers swallow exceptions.
				try
				{
					 closeRS(rs);
					 closeRS(rs1);
					 closeST(stmt);
					 closeConn(con);

				}catch(Exception cesql)
				{
					cesql.printStackTrace();
				}
		  }

	}//end of computeMethod

	/**
	 * Closes the result set only if it is non-null and swallows any exception thrown by close.
	 */
	void closeRS( ResultSet rs )
	{
	  try {
	    if(rs != null) rs.close();
	    rs = null;
	  }
	  catch (Exception e)
		{ rs = null;
		}
	}


  /**
   * Closes the statement only if it is non-null and swallows any exception thrown by close.
   */
  void closeST(Statement st)
	{
	  try {
	    if(st != null) st.close();
	    st = null;
	  }
	  catch (Exception e)
		{ st = null;
		}
	}


  /**
   * Closes the connection only if it is non-null and swallows any exception thrown by close.
   */
  void closeConn(Connection conn)
	{
	  try {
	    if(conn != null) conn.close();
	    conn = null;
	  }
	  catch (Exception e)
		{ conn = null;
		}
	}
  /**
   * Runs forever: one computeMeasures call with an empty table each second, printing any exception
   * and continuing.
   */
  public static void main (String[] args)
  {
		OraRacSesModuleTest cpuTest = new OraRacSesModuleTest(args);
		while (true)
		{
		 	try
		 	{
		 		cpuTest.computeMeasures(new Hashtable());
		 		Thread.sleep(1000);
		 	}
		 	catch(Exception e)
		 	{
		 		e.printStackTrace();
		 	}
	  }
	}

}//end of class
