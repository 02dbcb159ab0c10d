/*
 * Reports one measure per Oracle tablespace from its status in dba_tablespaces. The constructor
 * reads the connection parameters, treating missing, "NULL" or "none" values as empty and
 * decrypting stored passwords. computeMeasures builds the SSL parameter table when asked, and runs
 * the Data Guard check and the version lookup through ConnectionManager until the lookup succeeds.
 * It then skips a mounted non-primary standby or a container database, and otherwise queries and
 * reports each tablespace. Flags set by the detection step are kept in fields across calls.
 */
import com.eg.EgCrypt;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

/**
 * Tablespace online /offline status monitor.
 */
public class OraTsStatusTest extends GenericTest {
	String username = null;
	String password = null;
	String oraSid = null;

	private boolean isOracle12c = false;
	private boolean isCDB = false;
	/**
	 * Shared by both throttled log messages: a message is written when the counter is 0 or past
	 * its threshold, then the counter restarts at 1.
	 */
	private int msgLogCounter =0;	
	private boolean isMultitenantDb = false;
	private boolean isDataguardEnabled = false;
	/**
	 * Stays true until the version lookup returns more than two entries, so the Data Guard check
	 * and the version lookup repeat on every call until then.
	 */
	private boolean isInitCheckNeeded = true;

	//SSL Changes
	private String isSSL ="";
	private String trustStorePath ="";
	private String trustStoreType = "";
	private String trustStorePassword ="";
	private boolean isSSLEnabled=false;
	
	// timestamp format with milliseconds for debug output
	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
	/**
	 * Filled only when SSL is on and all three truststore values are non-empty; the SSL overloads
	 * of ConnectionManager receive this table in every SSL case, even when it is empty.
	 */
	private Hashtable sslParametersHT = new Hashtable();
	
	/**
	 * Writes to standard output on every call, whether or not debug is set.
	 */
	public void printOut(String messageToPrint){

		System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ]  : [ " + reportingName + " ] : [ "+ entity + " ] : "
				+ "[ DEBUG ] : >> " + messageToPrint);
	}

	/**
	 * Constructor.
	 *
	 * @param args[] command line arguments.
	 */
	public OraTsStatusTest(String args[]) {
		super(args);
		// One measure value per tablespace descriptor.
		setMeasureCount(1);

		// read parameters.
		username = getValueForParam("user");
		password = getValueForParam("password");
		oraSid = getValueForParam("info");
		
		// Hookup code for setting the parameter values required by SSL JDBC Connection
		this.isSSL =getValueForParam("ssl");
		// Accepts "true", "yes", "T" or "Y" in any case; any other value, or no value, leaves SSL
		// off.
		if (this.isSSL != null && (this.isSSL.equalsIgnoreCase("true") || this.isSSL.equalsIgnoreCase("yes") || this.isSSL.equalsIgnoreCase("T") || this.isSSL.equalsIgnoreCase("Y")) ) {
			this.isSSLEnabled = true;
		}
		else {
			
			this.isSSLEnabled = false;
		}
		this.trustStorePath =getValueForParam("truststore_path");
		if (this.trustStorePath == null || this.trustStorePath.equalsIgnoreCase("NULL") || this.trustStorePath.equalsIgnoreCase("none")) {
			
			this.trustStorePath= "";
		}
		this.trustStoreType =getValueForParam("truststore_type");
		if (this.trustStoreType == null || this.trustStoreType.equalsIgnoreCase("NULL") || this.trustStoreType.equalsIgnoreCase("none")) {
			
			this.trustStoreType= "";
		}
		this.trustStorePassword =getValueForParam("truststore_password");
		// Decrypted only when a real value is present; placeholders become empty.
		if (this.trustStorePassword != null &&
				(!this.trustStorePassword.equalsIgnoreCase("NULL")) && 
				(!this.trustStorePassword.equalsIgnoreCase("none"))) {
		 
			// Decrypt Truststore when stored
	         this.trustStorePassword = EgCrypt.decrypt(this.trustStorePassword);
	        }
		else
	      
			this.trustStorePassword ="";
		

		if (username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none")) {
			username = "";
		}
		if (password != null && (!password.equalsIgnoreCase("NULL")) && (!password.equalsIgnoreCase("none"))) {
			/* decrypt the password before using it. */
			password = EgCrypt.decrypt(password);
		} else {
			password = "";
		}

		if (oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")) {
			oraSid = "";
		}
		setSid(oraSid);
		isNewDynamicInfoTest =true ;
	}

	/**
	 * Overrides method from GenericTest to do the Jdbc connection and compute measures.
	 */
	public void computeMeasures(Hashtable measureTable) {
		if (this.isSSLEnabled) {
			
			printOut("SSL enabled");
			// trim() makes values made only of spaces count as missing.
			if (this.trustStorePath.trim().length() > 0 && this.trustStoreType.trim().length() > 0 && this.trustStorePassword.trim().length() > 0 ) {
				
				String protocol = "tcps";
				String targetHost =this.targetHost;
				String portNo =this.portNo;
				String oraSid =this.oraSid;
				
				// Uses the tcps protocol and passes oraSid as SERVICE_NAME, not SID. For example,
				// host db1, port 2484 and ORCL give
				// ...(HOST=db1)(PORT=2484))(CONNECT_DATA=(SERVICE_NAME=ORCL)).
				String urlWithSSL ="jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+ protocol +")(HOST="+ targetHost +")(PORT="+ portNo + "))(CONNECT_DATA=(SERVICE_NAME="+ oraSid +")))";
				sslParametersHT.put("isSSLEnabled", "True");
				sslParametersHT.put("urlWithSSL", urlWithSSL);
				sslParametersHT.put("trustStorePath", this.trustStorePath);
				sslParametersHT.put("trustStoreType", this.trustStoreType);
				sslParametersHT.put("trustStorePassword", this.trustStorePassword);
				sslParametersHT.put("egReportName", this.reportingName);
				sslParametersHT.put("eGTestName", this.entity);
			} else {
				printOut("Please provide valid key store details");
			}
		}	else {
			printOut("SSL is not enabled");
		}
		
		
		if(isInitCheckNeeded){
			// ssl support
			if(this.isSSLEnabled){
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity,targetHost,portNo,oraSid,username,password,debug,reportingName,sslParametersHT);
			}else {
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity,targetHost,portNo,oraSid,username,password,debug,reportingName);
			}
			
			/* get oracle db version details
			 * 1. whether CDB or not
			 * 2. is it a mulitenant db
			 */
			ArrayList versionList = new ArrayList();
			// Keyed by "reportingName:oraSid". Entry 0 is the Integer version, entry 1 the CDB
			// flag and entry 2 the multitenant flag, both as strings.
			versionList = ConnectionManager.getOracleVersionDetail(this.reportingName + ":" + oraSid);

			// More than two entries are needed because entry 2 is read below.
			if(versionList != null && versionList.size() > 2){
				int dbVersion = (Integer) versionList.get(0);

				// for CDB true | false
				if( (((String)versionList.get(1)).equalsIgnoreCase("true"))){
					isCDB = true;
				}
				// for Multitenant DB true | false
				if( dbVersion >= 12){
					isOracle12c = true;
					if(((String)versionList.get(2)).equalsIgnoreCase("true")){
						isMultitenantDb = true;
					}
				}
				isInitCheckNeeded = false;
			}else{
				// With a threshold of 5, this logs on the 1st, 7th and 13th failed lookup, unless
				// the CDB message changes the shared counter.
				if(msgLogCounter > 5 || msgLogCounter == 0){
					logToErrorFile("INFO ",entity + " Couldn't able to find oracle version, versionList :" + versionList , " targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" +portNo+ " SID :" +oraSid);
					msgLogCounter  = 0 ;
				}
				msgLogCounter++;
			}
		}

		if (isDataguardEnabled) {
			Hashtable dataguardStatusTable = new Hashtable();
			
			// ssl support
			if(this.isSSLEnabled){
				dataguardStatusTable = ConnectionManager.getDataGuardStatus(entity,targetHost,portNo, oraSid,username,password, debug,reportingName,sslParametersHT);
			}else {
				dataguardStatusTable = ConnectionManager.getDataGuardStatus(entity,targetHost,portNo, oraSid,username,password, debug,reportingName);
			}

			if (dataguardStatusTable == null || dataguardStatusTable.size() == 0) {
				return ;
			}

			// Same key as the version lookup. Entry 2 holds the database role and entry 3 the open
			// mode.
			ArrayList instDetails = (ArrayList) dataguardStatusTable.get(this.reportingName + ":" + oraSid);

			if (instDetails == null || instDetails.size() <= 0) {
				return ;
			}

			String databaseRole = (String) instDetails.get(2);
			String dataguardOpenmode = (String) instDetails.get(3);
			// A standby that is only mounted is not open, so the method returns without adding any
			// measures.
			if (!databaseRole.equalsIgnoreCase("PRIMARY") && dataguardOpenmode.equalsIgnoreCase("MOUNTED")) {
				// mounted standby: skip
				return ;
			}
		}

		java.sql.Connection con = null;
		Statement stmt = null;
		ResultSet rset = null;
		String query = "select tablespace_name,status from dba_tablespaces";
		
		try {
			// In a multitenant database a CDB is skipped and other databases connect by service. A
			// database that is not multitenant uses the plain connection.
			if (this.isMultitenantDb) {
				if (this.isCDB) {
					
					// With a threshold of 3, this logs on the 1st, 5th and 9th skipped run,
					// counting through the same counter as the version message.
					if(msgLogCounter > 3 || msgLogCounter == 0 ){
						logToErrorFile("INFO", "OraTsStatusTest doesnot run for CDB : " ,"targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" +portNo+ " SID :" +oraSid);
						msgLogCounter = 0;
					}
					msgLogCounter++;
					
					return ;
				}
				// ssl support
				if(this.isSSLEnabled){
					con = ConnectionManager.getOraServiceConn(entity,targetHost, portNo,oraSid,username,password,debug,sslParametersHT);
				}else{
					con = ConnectionManager.getOraServiceConn(entity,targetHost, portNo,oraSid,username,password,debug);
				}
				
			}
			else
			{	// ssl support 
				if(this.isSSLEnabled){
					con = ConnectionManager.getConnection(entity,targetHost, portNo,oraSid,username,password,debug,sslParametersHT);
				}else {
					con = ConnectionManager.getConnection(entity,targetHost, portNo,oraSid,username,password,debug);
				}
			}
			
			// A null connection ends the cycle with no measures and nothing to close.
			if(con == null)
			{
				logToErrorFile("Error  :", entity, "Connection is null targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" +portNo+ " SID :" +oraSid);
				return ;
			}
			
			// Creating the statement is wrapped on its own because the return below skips the
			// outer catch, so the connection is closed here.
			try {
				stmt = con.createStatement();
			} catch (Exception e) {
				logToErrorFile("Error :", "OraTsStatusTest Failed to Create Statement targetHost:" + targetHost + "  reportingName :" + reportingName + " Port :" +portNo+ " SID :" +oraSid,e.toString());
				e.printStackTrace();
				try {
					if (con != null) {
						con.close();
					}
				} catch (Exception e1) {
					
				}
				return ;
			}

			rset = stmt.executeQuery(query);

			String tsName = null;
			double measure = 0 ;
			String tsStatus = "";
			
			// Each row gives one tablespace. The statuses map to 100 for online, 10 for read only,
			// 20 for read write and 0 for offline.
			while (rset.next()) {
				tsName = rset.getString(1);
				tsStatus	=	rset.getString(2);
				ArrayList status	=	new ArrayList();
				
				if	(tsStatus.equalsIgnoreCase("online"))	{
					measure	=	100.0;
					status.add	(new Double(measure));
				}	else if	(tsStatus.equalsIgnoreCase("read only"))	{
					measure	=	10.0;
					status.add	(new Double(measure));
				}	else if	(tsStatus.equalsIgnoreCase("read write"))	{
					measure	=	20.0;
					status.add	(new Double(measure));
				}	else	if	(tsStatus.equalsIgnoreCase("offline"))	{
					measure	=	0.0;
					status.add	(new Double(measure));
				}	else	{
					if(isPassive){
						measure = -5.0;
					}
					status.add	(new Double(measure));
				}	

				System.out.println("[OraTsStatusTest] INFO NAME ==>" + tsName + "==" +"measure==>"+status);
				
				// The tablespace name is the descriptor, and it carries a list holding one Double.
				addNewMeasure(tsName, status);
			}

			// Closes in reverse order of opening and ignores close failures.
			try { rset.close(); } catch (Exception e) { }
			try { stmt.close(); } catch (Exception e) { } 
			try { con.close(); } catch (Exception e) { }

		} catch (Exception e) {
			logToErrorFile("Error  :", entity + " ComputeMeasures() exception while uploading targetHost:" + targetHost + "  reportingName :" + reportingName + " Port :" +portNo+ " SID :" +oraSid, e.toString());
			e.printStackTrace();
			// Any of these may still be null when the exception happens. The resulting exception
			// is caught and ignored just like a close failure.
			try { rset.close(); } catch (Exception e1) { /* ignore this. */ }
			try { stmt.close(); } catch (Exception e1) { /* ignore this. */ }
			try { con.close(); } catch (Exception e1) { /* ignore this. */ }
		}

	}

	/**
	 * Sample test program for bug testing.
	 * 
	 * @param args[] Command line arguments.
	 */
	public static void main(String[] args) {
		// Runs a single cycle with an empty table; computeMeasures never reads its argument.
		OraTsStatusTest myTest = new OraTsStatusTest(args);
		Hashtable	dynamicHashTable	=	new	Hashtable();
		myTest.computeMeasures(dynamicHashTable);
	}
}
