/*
 * Polls Oracle RAC instance-recovery statistics from gv$instance_recovery over JDBC and reports
 * seven values per instance, each keyed by "DB0" followed by the instance id. The constructor
 * normalises the connection parameters: "NULL", "none" and empty values become "", and the
 * passwords are decrypted. computeMeasures optionally builds a TLS connect descriptor, then reads
 * one row per instance. If the query returns no rows, it reports zeros for every instance listed
 * in gv$instance. prevInfoList holds the instance names from the last successful poll, so that a
 * failed connection or query reports -1 for each of them instead of dropping them.
 */
import com.eg.EgCrypt;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class OraRacMttrTest extends GenericTest 
{
	private String oraSid			= "";
	private String userName			= "";
	private String userPasswd		= "";
	private boolean service  		= true;
	private String serviceName 		= "";
	private static final double DEFAULT_MINUS_ONE   = -1.0f;
	/**
	 * Replaced only after a successful read, so a failed poll replays the previous names.
	 */
	private ArrayList prevInfoList 	= null;
	private String isSSL 			="";
	private String trustStorePath 	= "";
	private String trustStoreType 	= "";
	private String trustStorePassword = "";
	private boolean isSSLEnabled 	= false;


	final String EG_TIME_FORMAT 	= "dd/MM/yyyy HH:mm:ss.SSS";
	final SimpleDateFormat MY_SDF 	= new SimpleDateFormat (EG_TIME_FORMAT);
	/**
	 * Kept as a field, so entries written by one poll are still present on later polls.
	 */
	private  Hashtable sslParametersHT = new Hashtable();

	public OraRacMttrTest(String s[])
	{
		super(s);
		prevInfoList = new ArrayList();
		
		this.setMeasureCount(measureCount);
		oraSid = getValueForParam("orasid");
		userName = getValueForParam("username");
		// The "user" key is used only when "username" is absent.
		if (userName == null) {
			userName = getValueForParam("user");
		}
		userPasswd = getValueForParam("password");
		serviceName = getValueForParam("servicename");
		
		isSSL = getValueForParam("ssl");
		// "true", "yes", "T" and "Y" are accepted in any case; anything else, including absence,
		// disables SSL.
		if(isSSL!=null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y")))
			isSSLEnabled=true;
		else
			isSSLEnabled=false;
		
		trustStorePath = getValueForParam("truststore_path");
		if(trustStorePath==null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none")){
			trustStorePath = "";
		}
		
		trustStoreType = getValueForParam("truststore_type");
		if(trustStoreType==null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none")){
			trustStoreType = "";
		}
		trustStorePassword = getValueForParam("truststore_password");
		if(trustStorePassword!=null && !trustStorePassword.equalsIgnoreCase("NULL") && !trustStorePassword.equalsIgnoreCase("none")){
			trustStorePassword = EgCrypt.decrypt(trustStorePassword); 
		}else{
			trustStorePassword = "";
		}
		

		// The "sid" key is checked before normalisation, so a value missing under both keys ends
		// up as "".
		if(oraSid == null)
			oraSid = getValueForParam("sid");

		if(userName == null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none") || userName.length()==0)
			userName="";
		
		if(oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none") || oraSid.length()==0 )
			oraSid="";

		if(userPasswd != null && !userPasswd.equalsIgnoreCase("NULL") && !userPasswd.equalsIgnoreCase("none") && userPasswd.length()!=0)
			userPasswd = EgCrypt.decrypt(userPasswd);
		else
			userPasswd="";

		if(serviceName == null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") || serviceName.length()==0)
		{
			// When no service name is set, the SID is used both in the TLS URL and in the plain
			// connection.
			service = false;
		}
	}

	public void printOut(String s)
	{
		System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ]  : [ " + reportingName + " ] : [ " + entity + " ] : [ DEBUG ] : >> " + s);
	}

	public void computeMeasures(Hashtable measureTable)
	{
		// For example, inst_id 2 gives the key "DB02". The column order fixes the order of the
		// seven measure values.
		StringBuffer query=new StringBuffer("select 'DB0'||inst_id DB, ");
		query.append("TARGET_MTTR,ESTIMATED_MTTR,RECOVERY_ESTIMATED_IOS,TARGET_REDO_BLKS,ACTUAL_REDO_BLKS,");
		query.append("WRITES_LOGFILE_SIZE, WRITES_AUTOTUNE from gv$instance_recovery order by inst_id");
		
		/**
		 * Creating SSLParametersHT.
		 */ 
		
		if(isSSLEnabled){
				printOut("SSL enabled");
				// All three truststore values must be non-blank. Otherwise only a message is
				// printed, yet the SSL connection overload is still used below with the table's
				// current contents.
				if(trustStorePath.trim().length()>0 && trustStoreType.trim().length()>0 && trustStorePassword.trim().length()>0){
				String urlWithSSL= "";
				String protocol="tcps";
				String pHost = targetHost;
				String oHost = portNo;
				String sId= "";
				String serName = "";
				if(service){
					serName = this.serviceName;
					// Uses the tcps protocol with SERVICE_NAME when a service is configured, and
					// SID otherwise.
					urlWithSSL= "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+pHost+")(PORT="+oHost+"))(CONNECT_DATA=(SERVICE_NAME="+serName+")))";
				}else{
					sId = this.oraSid;
					urlWithSSL= "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+pHost+")(PORT="+oHost+"))(CONNECT_DATA=(SID="+sId+")))";
				}
				sslParametersHT.put("isSSLEnabled","True");
				sslParametersHT.put("urlWithSSL",urlWithSSL);
				sslParametersHT.put("trustStorePath",trustStorePath);
				sslParametersHT.put("trustStoreType",trustStoreType);
				sslParametersHT.put("trustStorePassword", trustStorePassword);
				sslParametersHT.put("egReportName",reportingName);
				sslParametersHT.put("eGTestName",entity);
			}else{
				printOut("Please provide valid key store details");
			}
		}else{
			printOut("SSL is not enabled");
		  };
		
		String result = query.toString();
		if(debug)
			printOut("OraRacMttrTest............" + result);

		// Fallback list of instance keys, used when the recovery view returns no rows.
		String instQuery 	= "select 'DB0'||inst_id from gv$instance";

		Connection con			= null;
		Statement stat1			= null;
		Statement stat2			= null;

		ResultSet rs1			= null;
		ResultSet rs2			= null;
		int cnt = 0;
		try
		{
			con= null;
			if(isSSLEnabled)
				con	= ConnectionManager.getOraClstrConn(entity,targetHost, portNo, oraSid, service, serviceName, userName, userPasswd,debug, sslParametersHT);
			else
				con	= ConnectionManager.getOraClstrConn(entity,targetHost, portNo, oraSid, service, serviceName, userName, userPasswd,debug);
			
			if( con == null)
			{
				printOut("Connection is null ");
				logToErrorFile("[OraRacMttrTest] compute Measure()", "database conn is null ", "TargetHost" + targetHost);
				// measureCount is the inherited number of values per row; each value is -1 for
				// every previously seen instance.
				for(int i=0;i<prevInfoList.size();i++)
				{
					ArrayList al= new ArrayList();
					String info = (String)prevInfoList.get(i);
					for(int j=0;j<measureCount;j++)
					{
						al.add(new Double(DEFAULT_MINUS_ONE));
					}
					printOut("Adding MeasureList :"+al);
					addNewMeasure(info,al);
				}
				return;
			}
			else
			{
				// Names are gathered in a new list that replaces the previous one only after a
				// successful read, so a failed poll still replays the previous names.
				ArrayList currInfoList = new ArrayList();
				try
				{
					stat1	= con.createStatement();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					logToErrorFile("Error :", entity + " Failed to Create Statement targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" +oraSid + " serviceName:" + serviceName,  e.toString());
					closeConn(con);
					// Rethrown after closing so that the outer catch replays the previous names
					// with -1.
					throw e;
				}

				rs1	= stat1.executeQuery(result);
				while (rs1.next())
				{
					// Marks that the recovery view returned at least one row.
					cnt=1;
					ArrayList al				= new ArrayList();
					String info					= rs1.getString(1).trim();
					String st_targetMttr		= rs1.getString(2);
					String st_estMttr			= rs1.getString(3);
					String st_recover			= rs1.getString(4);
					String st_tgtRedoBlks		= rs1.getString(5);
					String st_actRedoBlks		= rs1.getString(6);
					String st_writeLogSize		= rs1.getString(7);
					String st_writeAutoTune		= rs1.getString(8);

					// A SQL NULL or the literal "null" becomes -5, and "12 " becomes "12". A
					// non-numeric value makes new Double throw, which sends the poll to the outer
					// catch.
					String targetMttr			= (st_targetMttr != null && !st_targetMttr.equalsIgnoreCase("null")) ? st_targetMttr.trim() :  "-5";
					String estMttr	 			= (st_estMttr != null && !st_estMttr.equalsIgnoreCase("null")) ? st_estMttr.trim() : "-5";
					String recover	 			= (st_recover != null && !st_recover.equalsIgnoreCase("null")) ? st_recover.trim() : "-5";
					String tgtRedoBlks 			= (st_tgtRedoBlks != null && !st_tgtRedoBlks.equalsIgnoreCase("null")) ? st_tgtRedoBlks.trim() : "-5";
					String actRedoBlks 			= (st_actRedoBlks != null && !st_actRedoBlks.equalsIgnoreCase("null")) ? st_actRedoBlks.trim() : "-5";
					String writeLogSize 		= (st_writeLogSize != null && !st_writeLogSize.equalsIgnoreCase("null")) ? st_writeLogSize.trim() : "-5";
					String writeAutoTune 		= (st_writeAutoTune != null && !st_writeAutoTune.equalsIgnoreCase("null")) ? st_writeAutoTune.trim() : "-5";

					al.add(new Double(targetMttr));
					al.add(new Double(estMttr));
					al.add(new Double(recover));
					al.add(new Double(tgtRedoBlks));
					al.add(new Double(actRedoBlks));
					al.add(new Double(writeLogSize));
					al.add(new Double(writeAutoTune));

					if(debug)
					{
						printOut("[OraRacMttrTest]==>info=====" + info);
						printOut("[OraRacMttrTest]==>targetMttr=====" + targetMttr);
						printOut("[OraRacMttrTest]==>estMttr=====" + estMttr);
						printOut("[OraRacMttrTest]==>recover=====" +  recover);
						printOut("[OraRacMttrTest]==>tgtRedoBlks=====" +  tgtRedoBlks);
						printOut("[OraRacMttrTest]==>actRedoBlks=====" +  actRedoBlks);
						printOut("[OraRacMttrTest]==>writeLogSize=====" +  writeLogSize);
						printOut("[OraRacMttrTest]==>writeAutoTune=====" +  writeAutoTune);
						printOut("[OraRacMttrTest]==>measureList=====" +  al);
					}
					addNewMeasure(info, al);
					currInfoList.add(info);
				}//end of while rs1
				
				closeRS(rs1);
				closeST(stat1);

				// With no recovery rows, each instance from gv$instance is reported as seven
				// zeros, so its series continues.
				if(cnt==0)
				{
					stat2	= con.createStatement();
					rs2	= stat2.executeQuery(instQuery);
					while (rs2.next())
					{
						
						String info	= rs2.getString(1).trim();
						ArrayList al = new ArrayList(); 
						String targetMttr			= "0";
						String estMttr	 			= "0";
						String recover	 			= "0";
						String tgtRedoBlks 			= "0";
						String actRedoBlks 			= "0";
						String writeLogSize 		= "0";
						String writeAutoTune 		= "0";

						al.add(new Double(targetMttr));
						al.add(new Double(estMttr));
						al.add(new Double(recover));
						al.add(new Double(tgtRedoBlks));
						al.add(new Double(actRedoBlks));
						al.add(new Double(writeLogSize));
						al.add(new Double(writeAutoTune));
					
						addNewMeasure(info, al);
						currInfoList.add(info);

					}//end of while rs2
				}
				
				// Happens only after both queries succeed.
				prevInfoList = currInfoList;
				// rs2 and stat2 are still null when the first query returned rows; the close
				// helpers accept null.
				closeRS(rs2);
				closeST(stat2);
				closeConn(con);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			logToErrorFile("[OraRacMttrTest] compute Measure()", "Exception ", e.toString());
			// Rows added earlier in this poll remain, and prevInfoList keeps its old names because
			// it was not replaced.
			for(int i=0;i<prevInfoList.size();i++)
			{
				ArrayList al= new ArrayList();
				String info = (String)prevInfoList.get(i);
				for(int j=0;j<measureCount;j++)
				{
					al.add(new Double(DEFAULT_MINUS_ONE));
				}
				printOut("Adding MeasureList :"+al);
				addNewMeasure(info,al);
			}

		}
		finally
		{
			// Closes everything again on every path. Under JDBC, closing an already closed object
			// does nothing.
			closeRS(rs1);
			closeST(stat1);
			closeRS(rs2);
			closeST(stat2);
			closeConn(con);
		}
	}

	/**
	 * Close errors are swallowed, so cleanup never masks the poll result.
	 */
	void closeRS(ResultSet rs)
	{
		try
		{
			if(rs != null) rs.close();
			rs=null;
		}
		catch(Exception e){rs=null;}
	}
	void closeST(Statement st)
	{
		try
		{
			if(st != null) st.close();
			st=null;
		}
		catch(Exception e){st=null;}
	}
	void closeConn(Connection con){try{if(con != null) con.close();}catch(Exception e){con=null;}}

	/**
	 * Polls once a second without end, printing each exception and carrying on.
	 */
	public static void main(String args[])
	{
		OraRacMttrTest d = new OraRacMttrTest(args);
		while(true)
		{
			try
			{
				d.computeMeasures(new Hashtable());
				Thread.sleep(1000l);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
