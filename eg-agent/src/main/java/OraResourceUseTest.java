/*
 * Collects Oracle session and process usage from v$resource_limit as five measures per resource.
 * The constructor reads the connection parameters and must run before computeMeasures. Each
 * computeMeasures call rebuilds the optional SSL parameter table and runs a one-time version and
 * CDB check that repeats until it succeeds. It skips collection when a non-primary Data Guard
 * instance is only mounted, then opens a connection, queries, and reports one measure row per
 * resource. Default rows of -5 are reported when the query returns nothing, or when it throws and
 * the test is passive.
 */
import com.eg.EgCrypt;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

/**
 * Reports one measure row per resource name ('sessions', 'processes'); each row holds five numbers
 * in the order shown below.
 */
public class OraResourceUseTest extends GenericTest {

	//0 : resource_name 
	//1 : initial_allocation 
	//2 : current_utilization 
	//3 : max_utilization 
	//4 : limit_value
	

	/** create class variable for parameters values */
	public String oraSid = "";
	/**
	 * Empty when the parameter is missing or set to NULL or none, in any case.
	 */
	public String username = "";
	/**
	 * Holds the decrypted value after construction, or empty when absent.
	 */
	public String password = "";
	
	/**
	 * These flags are set by the first successful version check in computeMeasures and then keep
	 * their values for later calls.
	 */
	private boolean isOracle12c=false;
	private boolean checkOracleVersion=true;
	private boolean isCDB=false;
	private boolean isMultitenantDb=false;
	private boolean isDataguardEnabled=false;
	
	/**
	 * Matches the five values added per row: initial allocation, current utilization, max
	 * utilization, limit, and utilization percent.
	 */
	private static final int i_measureCount = 5;
	/**
	 * Cleared only when the version list has at least three entries, so the version and Data Guard
	 * checks repeat on every call until then.
	 */
	private boolean isInitCheckNeeded = true;
	public boolean isOracleOnCloud=false;
	/**
	 * Throttles the version-failure log so that only one of every six consecutive failures is
	 * written.
	 */
	private int msgLogCounter=0;

	private String isSSL       = "";
	private String trustStorePath  = "";
	private String trustStoreType = "";
	private String trustStorePassword = "";

	private boolean isSSLEnabled=false;
	
	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);

	/**
	 * Filled only when SSL is enabled and all three truststore values are non-blank; it is passed
	 * to the ConnectionManager overloads that take SSL settings.
	 */
	private Hashtable sslParametersHT=new Hashtable();

	/**
	 * constructor for OraResourceUseTest() which assign the parameter values to class variables for creating Connection
	 */
	public OraResourceUseTest(String[] args) {
		super(args);

		/** assign count for measures */
		setMeasureCount(i_measureCount);

		// Falls back to the alternate parameter names user and oracle_sid when the primary names
		// are absent.
		username = getValueForParam("username");
		if(username == null){
			username = getValueForParam("user");
		}
		
		password = getValueForParam("password");
		oraSid = getValueForParam("info");
		if(oraSid == null){
			oraSid = getValueForParam("oracle_sid");
		}
		
		String cloudHostVal=getValueForParam("cloud_hosted");
		
		isSSL       = getValueForParam("ssl");
		
		// Accepts true, yes, T or Y in any case; anything else, including a missing value,
		// disables SSL.
		if(isSSL != null && 
				(isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") ||
						isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y"))
				)
		{
			isSSLEnabled = true;
		}else
		{
			isSSLEnabled = false;
		}
		trustStorePath  = getValueForParam("truststore_path");
		if(trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none"))
		{
			trustStorePath = "";
		}
		
		trustStoreType = getValueForParam("truststore_type");
		if(trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none"))
		{
			trustStoreType = "";
		}
		
		trustStorePassword = getValueForParam("truststore_password");
		if(trustStorePassword == null || trustStorePassword.equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none"))
		{
			trustStorePassword = "";
		}else
		{
			// Only real values are decrypted; NULL, none and missing values become empty first.
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);
		}
		
		if(username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none"))
			username ="";
		if(password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none"))
			password ="";
		else
			password = EgCrypt.decrypt(password);
		if(oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none"))
			oraSid ="";
		
		// Unlike the ssl flag, this value is trimmed and accepts only true, yes or y, so T is not
		// accepted here.
		if(cloudHostVal !=null && (cloudHostVal.trim().equalsIgnoreCase("true") || cloudHostVal.trim().equalsIgnoreCase("yes") || cloudHostVal.trim().equalsIgnoreCase("y")))
		{
			isOracleOnCloud=true;
		}
		
		// The SID is registered with the base class only for non-cloud databases.
		if(!isOracleOnCloud)
		{
			setSid(oraSid);
		}

		isNewDynamicInfoTest = true;
	}
	

	public void printOut(String message)
	{
		// Each message carries a timestamp, the reporting name and the entity, for example ">> [
		// ts ]  : [ rep ] : [ test ] : [ DEBUG ] : >> SSL enabled".
		System.out.println(" >> [ "+MY_SDF.format(new Date())+" ]  : [ "+reportingName+" ] : [ "+entity+" ] : [ DEBUG ] : >> "+message);
	}
	public void computeMeasures(Hashtable measureTable) {

		if(isSSLEnabled)
		{
			printOut("SSL enabled");
			// All three truststore values must be non-blank; otherwise only a message is printed
			// and the table is not filled on this call.
			if(trustStorePath.trim().length()>0 && trustStoreType.trim().length()>0 && trustStorePassword.trim().length()>0){
				
				String protocol ="tcps";
				String host = targetHost;
				String port = portNo;
				String serviceName = oraSid;
				
				// oraSid serves as the service name. For example, host db1, port 2484 and SID orcl
				// give
				// (ADDRESS=(PROTOCOL=tcps)(HOST=db1)(PORT=2484))(CONNECT_DATA=(SERVICE_NAME=orcl)).
				String urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION="
										+ "(ADDRESS=(PROTOCOL="+protocol+")(HOST="+host+")(PORT="+port+"))"
										+ "(CONNECT_DATA=(SERVICE_NAME="+serviceName+")))";
				
				sslParametersHT.put("isSSLEnabled","True");						
				sslParametersHT.put("urlWithSSL",urlWithSSL);
				sslParametersHT.put("trustStorePath",trustStorePath);
				sslParametersHT.put("trustStoreType",trustStoreType);
				sslParametersHT.put("trustStorePassword",trustStorePassword);
				sslParametersHT.put("egReportName",reportingName);
				sslParametersHT.put("eGTestName",entity);
				// keep the truststore password out of the debug output
				Hashtable loggedParams = new Hashtable(sslParametersHT);
				loggedParams.remove("trustStorePassword");
				printOut("SSL parameters :"+loggedParams);
				
			}else
			{
				printOut("Please provide valid key store details");
			}
		}else
		{
			printOut("SSL is not enabled");
		}
		
		/** check to find the oracle version  and role of instance**/
		if(isInitCheckNeeded)
		{
			
			if(isSSLEnabled)
			{
				// Data Guard availability is checked only while the init check is pending, so the
				// flag is fixed once the version lookup succeeds.
				isDataguardEnabled=ConnectionManager.checkDataguardAvailability(entity,targetHost,portNo, oraSid, username,password, debug,reportingName,sslParametersHT);
			}else
			{
				isDataguardEnabled=ConnectionManager.checkDataguardAvailability(entity,targetHost,portNo, oraSid, username,password, debug,reportingName);
			}
			
			ArrayList vList=new ArrayList();
			// The list is keyed by reportingName:oraSid. Index 0 holds the Integer version, 1 the
			// CDB flag and 2 the multitenant flag, both as strings.
			vList=ConnectionManager.getOracleVersionDetail(reportingName + ":" + oraSid);
			if(vList!=null && vList.size()>2)
			{
				int oracleVersion=((Integer)vList.get(0)).intValue();
				String isCDBStatus=(String)vList.get(1);
				if( isCDBStatus.equalsIgnoreCase("true"))
				{
					isCDB=true;
				}
				// The multitenant flag is read only for version 12 or later; older versions leave
				// it false.
				if(oracleVersion>=12)
				{
					isOracle12c=true;
					if(((String)vList.get(2)).equalsIgnoreCase("true"))
					{
						isMultitenantDb=true;
					}
				}
				isInitCheckNeeded=false;
			}else
			{
				// Starting from 0, the first failure logs, resets the counter and increments it to
				// 1. Failures two to six are not logged, and the seventh, with the counter at 6,
				// logs again.
				if(msgLogCounter >5|| msgLogCounter==0)
				{
					logToErrorFile("INFO ",entity + " Couldn't able to find oracle version, versionList :"+vList," targetHost:" + targetHost
							+ " reportingName :" + reportingName + " Port :"
							+ portNo + " SID :" + oraSid);
					msgLogCounter=0;
				}
				msgLogCounter++;
			}
		}
		
		if(isDataguardEnabled)
		{
			Hashtable dgStatus=new Hashtable();
			
			if(isSSLEnabled)
			{
				dgStatus =ConnectionManager.getDataGuardStatus(entity,targetHost,portNo, oraSid, username,password, debug,reportingName,sslParametersHT);
			}else
			{
				dgStatus =ConnectionManager.getDataGuardStatus(entity,targetHost,portNo, oraSid, username,password, debug,reportingName);
			}
			
			// Without role information no measures are reported at all, not even defaults.
			if(dgStatus==null || dgStatus.size()==0)
			{
				return;
			}
			ArrayList dgStatusList = new ArrayList();
					dgStatusList=(ArrayList)dgStatus.get(reportingName + ":" + oraSid);
			if (dgStatusList==null || dgStatusList.size()<=0)
			{
				return;
			}else
			{
				// Index 2 holds the database role and index 3 the open mode.
				String instanceRole=(String)dgStatusList.get(2);
				String instanceOpenMode=(String)dgStatusList.get(3);
				// a mounted standby instance cannot be queried
				if(!instanceRole.equalsIgnoreCase("PRIMARY") && instanceOpenMode.equalsIgnoreCase("MOUNTED"))
				{
					return;
				}				
			}
		}

		Connection conn = null;
		Statement stat = null;
		ResultSet rs = null;

		String query = "select resource_name,initial_allocation,current_utilization,max_utilization,limit_value from v$resource_limit where resource_name in ('sessions','processes') ";

		try {

			// A multitenant database that is not the CDB root uses a service connection and
			// queries only the sessions row.
			if(isMultitenantDb && !isCDB)
			{
				if(isSSLEnabled)
				{
					conn = ConnectionManager.getOraServiceConn(entity, targetHost, portNo, oraSid, username,
							password, debug,sslParametersHT);
				}else
				{
					conn = ConnectionManager.getOraServiceConn(entity, targetHost, portNo, oraSid, username,
							password, debug);
				}

				query = "select resource_name,initial_allocation,current_utilization,max_utilization,limit_value from v$resource_limit where resource_name in ('sessions') ";
			}else
			{
				if(isSSLEnabled)
				{
					conn = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, username,
							password, debug,sslParametersHT);
				}else
				{
					conn = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, username,
							password, debug);
				}
			}

			if (conn != null) {

				// When the statement cannot be created, the method returns without default
				// measures after closing the connection.
				try {
					stat = conn.createStatement();
				} catch (Exception e) {
					logToErrorFile("Error :", "OraResourceUseTest Failed to Create Statement" + " targetHost:"
							+ targetHost + "  reportingName :" + reportingName + " Port :" + portNo + " SID :"
							+ oraSid, e.toString());

					e.printStackTrace();
					try {
						if (conn != null) {
							conn.close();
						}
					} catch (Exception ce) {
					}
					return;

				}

				rs = stat.executeQuery(query);

				ArrayList mVect = new ArrayList();
				String resource_name="";
				double initial_allocation=-5;
				double current_utilization=-5;
				double max_utilization=-5;
				double limit_value=-5;
				double utilization=-5;
				
				// Each row becomes one measure keyed by its resource_name.
				while (rs.next()) {
					mVect = new ArrayList();

					resource_name = rs.getString(1);
					initial_allocation = Double.parseDouble(rs.getString(2));
					current_utilization = Double.parseDouble(rs.getString(3));
					max_utilization = Double.parseDouble(rs.getString(4));
					limit_value = Double.parseDouble(rs.getString(5));
					
					// Utilization is a percentage of the limit; for example, current 150 with a
					// limit of 300 gives 50.0.
					utilization = current_utilization/limit_value * 100;
					
					// The insertion order must match the measure order expected by addNewMeasure.
					mVect.add(new Double(initial_allocation));
					mVect.add(new Double(current_utilization));
					mVect.add(new Double(max_utilization));
					mVect.add(new Double(limit_value));
					mVect.add(new Double(utilization));
					addNewMeasure(resource_name, mVect);

				}

				// mVect starts empty and is replaced for each row, so it stays empty only when the
				// query returns no rows.
				if(mVect==null || mVect.size()==0)
				{
					addDefaultMeasure();
				}

			} // conn not null

			else // connection null
			{
				logToErrorFile("Error  :", entity, "Connection is null targetHost:" + targetHost
						+ "  reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
			}

		} catch (Exception e) {
			logToErrorFile("Error  :", entity + " ComputeMeasures() exception while uploading" + " targetHost:"
					+ targetHost + "  reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid,
					e.toString());
			System.out.println("Exception Occured in [" + this.getClass().getName()
					+ "].computeMeasures():" + e.toString());
			e.printStackTrace();
			// After an exception, defaults are added only in passive mode; otherwise nothing is
			// reported for this run.
			if (isPassive) {
				addDefaultMeasure();
			}

		} finally {

			try {
				if (rs != null) {
					rs.close();
				}
				if (stat != null) {
					stat.close();
				}
				if (conn != null) {
					conn.close();
				}

			} catch (Exception ce) {
				System.out.println("Exception Occured in [" + this.getClass().getName()
						+ "].computeMeasures() - finally block :" + ce.toString());
			}

		}

	}

	/**
	 * Reports both resources with -5 in all five positions, so consumers see a row for each
	 * expected resource even when no data was read.
	 */
	public void addDefaultMeasure() {

			ArrayList dVect2 = new ArrayList();
			String resource_name="sessions";
			dVect2.add(new Double(-5));
			dVect2.add(new Double(-5));
			dVect2.add(new Double(-5));
			dVect2.add(new Double(-5));
			dVect2.add(new Double(-5));
		
			addNewMeasure(resource_name, dVect2);
			
			resource_name="processes";
			addNewMeasure(resource_name, dVect2);
		
	}
	/**
	 * Runs one collection from command-line arguments; the table passed in is not read by
	 * computeMeasures.
	 */
	public static void main(String[] args) {
		OraResourceUseTest oru = new OraResourceUseTest(args);
		Hashtable hitTab= new Hashtable();
		oru.computeMeasures(hitTab);

	}
}
