/*
 * Reads Oracle RAC response-time metrics for each instance and reports them as measures. The
 * constructor turns the command-line parameters into connection settings, clearing placeholder
 * values and decrypting passwords. computeMeasures then optionally builds SSL settings, opens a
 * cluster connection through ConnectionManager, and runs one query on gv$sysmetric. It groups the
 * rounded values by instance, reports one measure per instance plus a Summary measure, and closes
 * the result set, statement and connection in that order. roundDouble and printOut are used
 * throughout for rounding and time-stamped console output.
 */
import com.eg.EgCrypt;
import com.eg.EgDbInfo;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class OraRacSerResTest extends GenericTest
{
	private String oraSid = "";
	private String userName = "";
	private String userPasswd = "";
	private boolean service = true;
	private String serviceName = "";
	private String isSSL = "";
	private String trustStorePath = "";
	private String trustStoreType = "";
	private String trustStorePassword = "";
	private boolean isSSLEnabled = false; 
	/**
	 * The pattern gives day/month/year with milliseconds, for example 05/03/2024 14:07:09.123 in
	 * printOut.
	 */
	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
	/**
	 * Filled only when SSL is on and all three truststore values are non-blank; otherwise the SSL
	 * connection overload receives this table empty.
	 */
	private Hashtable sslParametersHT = new Hashtable();
	
	public OraRacSerResTest(String[] args)
	{
		super(args);
		needAgentlessDD = true;
		
		// Each lookup falls back to an alternate key when null: "user" for username and "sid" for
		// orasid.
		oraSid = getValueForParam("orasid");
		userName = getValueForParam("username");
		if(userName == null)
		{
			userName = getValueForParam("user");
		}
		userPasswd = getValueForParam("password");
		serviceName = getValueForParam("servicename");

		String debugOption = getValueForParam("debug");
		// A missing debug option forces false, while values other than true or yes leave debug as
		// the superclass set it.
		if(debugOption == null)
		{
			debug = false;
		}
		if(debugOption != null &&  (debugOption.equalsIgnoreCase("true") || debugOption.equalsIgnoreCase("yes")))
		{
			debug = true;
		}
		if(oraSid == null)
		{
			oraSid = getValueForParam("sid");
		}
		// Null, "NULL", "none" (case-insensitive) and empty all become "", so later code never
		// sees null for these fields.
		if(userName == null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none") || userName.length() == 0)
		{
			userName = "";
		}
		if(oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none") || oraSid.length() == 0)
		{
			oraSid = "";
		}
		if(userPasswd == null || userPasswd.equalsIgnoreCase("NULL") || userPasswd.equalsIgnoreCase("none") || userPasswd.length() == 0)
		{
			userPasswd = "";
		}
		else
		{
			// Only a real value is decrypted; placeholder passwords stay "" and are never passed
			// to EgCrypt.
			userPasswd = EgCrypt.decrypt(userPasswd);
		}
		// Without a usable service name, service stays false and the connection is addressed by
		// SID instead.
		if(serviceName == null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") || serviceName.length() == 0)
		{
			service = false;
		}
		
		
		// True, yes, T and Y (case-insensitive) enable SSL; anything else, including a missing
		// value, disables it.
		isSSL = getValueForParam("ssl");
		if(isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y")) )
		{ 
			isSSLEnabled = true ;
		}
		else
		{ 
			isSSLEnabled = false ;
		}
		trustStorePath = getValueForParam("truststore_path");
		// Unlike the fields above, an empty string is kept as is, but computeMeasures later
		// rejects blank values through its trim checks.
		if( trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none"))
		{
			trustStorePath = "";
		}
		
		trustStoreType = getValueForParam("truststore_type");
		if( trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none"))
		{
			trustStoreType = "";
		}
		trustStorePassword = getValueForParam("truststore_password");
		if( trustStorePassword == null || trustStorePassword.equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none"))
		{
			trustStorePassword = "";
		}
		else
		{
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);
		}
		
	}
	

	public void computeMeasures(Hashtable measureTable)
	{
		if(isSSLEnabled)
		{
			printOut("SSL enabled");
			
			// When any truststore value is blank, only a message is printed, and the SSL
			// connection is still attempted with an empty parameter table.
			if(  trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0)
			{
				String trustStoreProtocol = "tcps";
				String dbIP = targetHost;
				String dbPort =  portNo;
				String serviceName = "";
				String sid = "";
				String url = "";
				if (service)
				{
					serviceName = this.serviceName;
					// The descriptor uses protocol tcps and CONNECT_DATA with SERVICE_NAME, or
					// with SID in the else branch, matching the service flag from the constructor.
					url = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+ trustStoreProtocol +")(HOST="+ dbIP +")(PORT="+ dbPort +"))(CONNECT_DATA=(SERVICE_NAME="+ serviceName +")))";
				}
				else
				{
					 sid = this.oraSid;
					url = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+ trustStoreProtocol +")(HOST="+ dbIP +")(PORT="+ dbPort +"))(CONNECT_DATA=(SID="+ sid +")))";
				}
				sslParametersHT.put("isSSLEnabled","True");
				sslParametersHT.put("urlWithSSL",url);
				sslParametersHT.put("trustStorePath",trustStorePath);
				sslParametersHT.put("trustStoreType",trustStoreType);
				sslParametersHT.put("trustStorePassword",trustStorePassword);
				sslParametersHT.put("egReportName",this.reportingName);
				sslParametersHT.put("eGTestName",this.entity);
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
		
		// The prefix 'DB0'||inst_id names instances DB01, DB02 and so on. The filter intsize_csec
		// >= 6000 keeps intervals of at least 60 seconds. Rows are sorted by instance, then metric
		// name.
		String sqlStmt = "select 'DB0'||inst_id db,metric_name,value " +
			"from gv$sysmetric " +
			"where intsize_csec >= 6000 " +
			"and metric_name in ('SQL Service Response Time','Response Time Per Txn') " +
			"order by 1,2 ";

		Connection conn = null;
		Statement stmt = null;
		ResultSet resultSet  = null;

		try
		{
			if( isSSLEnabled)
			{
				conn = ConnectionManager.getOraClstrConn(entity, targetHost, portNo, oraSid, service, serviceName, userName, userPasswd,debug,sslParametersHT);
			}
			else
			{
				conn = ConnectionManager.getOraClstrConn(entity, targetHost, portNo, oraSid, service, serviceName, userName, userPasswd,debug);
			}
			// Returning here or after a statement failure adds no measures at all, not even
			// defaults; the finally block still closes whatever was opened.
			if( conn == null)
			{
				printOut("Connection :false");
				logToErrorFile("ERROR", entity, "Oracle connection  is null for host " + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
				return;
			}
			try
			{
				
				printOut("Connection :" + (conn != null));
				stmt = conn.createStatement();
				printOut("create Statement :" + (stmt != null));
			}
			catch(Exception e)
			{
				printOut("create Statement :" + (stmt != null));
				logToErrorFile("Error :", entity + " Failed to Create Statement targetHost:" + targetHost + "  reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid,e.toString());
				e.printStackTrace();
				return;
			}
			printOut("query :" + sqlStmt);
			resultSet = stmt.executeQuery(sqlStmt);
			
			printOut("result set :" + (resultSet != null));

			ArrayList summaryList = new ArrayList();
			double maxResponce = -5.0;
			double value = -5;
			String instName = "";
			String info ="";
			Hashtable measureHT = new Hashtable();
			ArrayList measureArrayList = new ArrayList();
			double summaryLowRespVal = 0;
			double summaryHighRespVal = 0;
			while(resultSet.next())
			{
				try
				{
					instName = resultSet.getString(1);
					info =resultSet.getString(2);
					value = resultSet.getDouble(3);
				}
				catch( Exception e)
				{
					// A failed read leaves instName and info at the previous row's values, and -5
					// becomes -0.05 after the division below.
					value = -5.0;
				}
				// Dividing by 100 turns the metric's centiseconds into seconds; for example, 250
				// becomes 2.5 and then rounds to 2.5.
				double secsValue = value / 100;
				printOut("secsValue :" + secsValue);
				double convSecsValue = roundDouble(secsValue);
				// The first row seen for an instance creates its list and feeds summaryLowRespVal;
				// every later row for it feeds summaryHighRespVal. Both keep the largest value
				// seen, starting from 0.
				if( measureHT.containsKey(instName))
				{
					if( convSecsValue > summaryHighRespVal)
					{
						summaryHighRespVal = convSecsValue;
					}
					ArrayList tempList = (ArrayList) measureHT.get(instName);
					tempList.add(new Double(convSecsValue));
					measureHT.put(instName, tempList);
				}
				else
				{
					if( convSecsValue > summaryLowRespVal)
					{
						summaryLowRespVal = convSecsValue;
					}
					// each instance gets its own list of measures
					measureArrayList = new ArrayList();
					measureArrayList.add(new Double(convSecsValue));
					measureHT.put(instName, measureArrayList);
				}
				
			}
			printOut("measureHT :" + measureHT);
			// Each instance's list holds its values in query order. An empty table adds no
			// per-instance measures, but the Summary measure below is still added with zeros.
			if(!isHashtableNull(measureHT))
			{
				Enumeration enumHT = measureHT.keys();
				if (enumHT != null && enumHT.hasMoreElements())
				{
					while (enumHT != null && enumHT.hasMoreElements())
					{
						instName = (String) enumHT.nextElement();
						measureArrayList =  (ArrayList) measureHT.get(instName);
						addNewMeasure(instName, measureArrayList);
						printOut(" info :" + instName + " : MeasureArrayList :" + measureArrayList);
					}
				}
			}
			else
			{
				printOut(" Measures for the test is null or not available,Assigning default value ");
			}

			ArrayList summaryMeasureList = new ArrayList();
			summaryMeasureList.add( new Double(summaryLowRespVal) );
			summaryMeasureList.add( new Double(summaryHighRespVal) );
			printOut("info :Summary measureList::" + summaryMeasureList);
			addNewMeasure("Summary", summaryMeasureList);

		}
		catch(Exception exp)
		{
			logToErrorFile("Error  :", entity + " ComputeMeasures() exception while uploading targetHost:" + targetHost + "  reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid,exp.toString());
			printOut("Exception Occured in [" + this.getClass().getName() + "].computeMeasures():" + exp.toString());
			exp.printStackTrace();
			if (isPassive)
			{ 
				// Defaults are added only for passive runs; otherwise a query failure leaves the
				// test with no measures.
				addDefaultMeasure(); 
			}
		}
		finally
		{
			try
			{
				if(resultSet != null){ resultSet.close(); }
				if(stmt != null) { stmt.close(); }
				if(conn != null) { conn.close(); }
			}
			catch(Exception e)
			{ printOut("Exception Occured in [" + this.getClass().getName() + "].computeMeasures() - finally block :" + e.toString());
			}
		}
	}
	
	/**
	 * Two -5 values fill both measure slots, matching the two-value shape of the Summary list.
	 */
	public void addDefaultMeasure()
	{
		ArrayList defaultMeasureList  = new ArrayList();
		defaultMeasureList.add( new Double(-5) );
		defaultMeasureList.add( new Double(-5) );
		
		addNewMeasure(defaultMeasureList);
	}

	public static void main(String args[])
	{
		Hashtable componentHT = new Hashtable();
		OraRacSerResTest orrt = new OraRacSerResTest(args) ;
		orrt.computeMeasures(componentHT);
	}
	
	protected double roundDouble(double dValue)
	{
		
		double toReturn = 0;
		// Rounds to three decimal places.
		return roundDouble(dValue, 3);
		
	}

	protected double roundDouble(double val, int precision)
	{
		double dToReturn = 0;
		try
		{
			String toReturn;
			if (precision <= 0)
			{
				// With no decimals, the value is rounded half away from zero: 2.5 gives 3, and
				// -2.5 gives -3.
				toReturn = (int)(val + (val > 0 ? 0.5 : -0.5)) + "";
			}
			else
			{
				String postfix = "";

				if (val < 0)
				{
					toReturn = "-";
			    	val = -val;
				}
				else
				{
					toReturn = "";
				}

				// For example, val 1.23456 with precision 3 gives temp 1.23506. The integer part 1
				// is appended, and temp becomes 0.23506. (1.23506*1000) truncates to 1235, and
				// dropping the leading 1 gives "235", so the result is 1.235.
				double temp = val + 0.5 * Math.pow(10.0, -precision);
				if (temp > 1.0)
				{
					int i = (int)temp;
					toReturn += i;
					temp -= i;
				}
				else
		    	{
					toReturn += "0";
		    	}

				if (temp > 0.0)
				{
					String str = "" + (int)((temp + 1.0) * Math.pow(10.0, precision));
					toReturn += "." + str.substring(1);
				}
				// The formatted text replaces the raw digits unless formatValue returns null or
				// blank, in which case the raw text is kept.
				String valueForDisplay = EgDbInfo.formatValue(toReturn);
				if((valueForDisplay == null) || (valueForDisplay.trim().length() == 0))
				{
					valueForDisplay = toReturn;
				}
				toReturn = valueForDisplay;
			}

			Double dtemp = new Double(toReturn);
			if (dtemp.isNaN())
			{
				dToReturn = 0.0;
			}
			else
			{
				dToReturn = dtemp.doubleValue();
			}
		}
		catch(Exception e)
		{
			printOut("Error in  roundDouble method :" + e.toString());
		}
		 printOut("  roundDouble method value :" + dToReturn );
		return dToReturn;

	}
	protected boolean isHashtableNull( Hashtable hashtableObj)
	{
		// Returns true for null or empty.
		if ( hashtableObj == null || hashtableObj.isEmpty() || hashtableObj.size() == 0)
		{
			return true;
		}
		return false;
	}
	public void printOut(String infoMessage)
	{
		// Every line is tagged with a timestamp, the reporting name and the entity so output from
		// different tests can be told apart.
		System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ] : [ " + reportingName + " ] : [ " + entity + " ] : >> " + infoMessage );
	}
}
