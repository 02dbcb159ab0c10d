/*
 * Counts the rows in the Oracle sys.deftran view and reports that count as the single measure,
 * while keeping one separator-joined line per transaction in ddMeasures. The constructor reads and
 * normalises the connection parameters once. Each computeMeasures call then builds optional SSL
 * settings, runs a version and Data Guard probe until one succeeds, and skips the query for
 * version 18 and above, for mounted non-primary instances and for pluggable databases. The result
 * set, statement and connection are closed in reverse order by the three close helpers in the
 * finally block, and one counter, msgLogCounter, throttles the repeated skip messages.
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
import java.util.Hashtable;

public class OraDeferTransTest extends GenericTest{

	public String username = "";
	public String password = "";
	public String oraSid = "";
	public ArrayList ddMeasures = new ArrayList();
	/**
	 * Shared by every instance and filled from EgTesterInfo by the first constructor that finds it
	 * empty; syncLock guards the second check so concurrent constructors load it only once.
	 */
	private static String fieldSep = new String("");
	private static String syncLock = new String("sync");   	
	private boolean isOracle12c = false;
	private boolean isCDB = false;
	/**
	 * Throttle shared by the version-failure, 18c and PDB skip paths; the checks in
	 * computeMeasures show the resulting intervals.
	 */
	private int msgLogCounter = 0;
	private boolean isMultitenantDb = false ;
	private boolean isDataguardEnabled = false;
	/**
	 * Stays true until a version list with at least three entries is read, so the Data Guard and
	 * version probes repeat on every run until then.
	 */
	private boolean isInitCheckNeeded = true;
	private boolean isOracle18cAndAbove = false;

	private String isSSL = "";
	private String trustStorePath = "";
	private String trustStoreType = "";
	private String trustStorePassword = "";
	private boolean isSSLEnabled = false;
	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
	/**
	 * Filled by computeMeasures only when SSL is on and all three truststore values are non-blank,
	 * then passed to the SSL overloads of ConnectionManager.
	 */
	private Hashtable sslParametersHT = new Hashtable();


	public void printOut(String msg) {
		System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ]  : [ " + reportingName + " ] : " + "[ " + entity + " ] : [ DEBUG ] : "  +  ">> " + msg);
	}


	public OraDeferTransTest(String[] args) {
		super(args);
		setMeasureCount(1);
		// A missing username parameter falls back to the user parameter before the NULL/none
		// normalisation below.
		username = getValueForParam("username");
		if(username==null){
			username=getValueForParam("user");			
		}
		password = getValueForParam("password");
		oraSid = getValueForParam("info");
		this.isNewDynamicInfoTest = true;

		isSSL = getValueForParam("ssl");
		// Accepts true, yes, T or Y in any case; anything else, including a missing parameter,
		// leaves SSL off.
		if(isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y"))) {
			isSSLEnabled = true;
		} else {
			isSSLEnabled = false;
		}
		trustStorePath = getValueForParam("truststore_path");
		if(trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none")) {
			trustStorePath = "";
		}
		trustStoreType = getValueForParam("truststore_type");
		if(trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none")) {
			trustStoreType = "";
		}
		trustStorePassword = getValueForParam("truststore_password");
		// Only a real value is decrypted; missing, NULL or none (any case) becomes an empty
		// string, and the password below follows the same rule.
		if(trustStorePassword != null && !trustStorePassword.equalsIgnoreCase("NULL") && !trustStorePassword.equalsIgnoreCase("none")) {
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);
		} else {
			trustStorePassword = "";
		}

		if(username==null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none")){
			username="";
		}
		if(password!=null && !password.equalsIgnoreCase("NULL") && !password.equalsIgnoreCase("none")){
			password = EgCrypt.decrypt(password);
		}
		else{
			password="";
		}
		if(oraSid==null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")){
			oraSid = "";
		}
		setSid(oraSid);

		// The outer test avoids locking once the separator is set; the inner one stops a second
		// load by a thread that waited on syncLock.
		if (fieldSep.length() == 0) {
			synchronized (syncLock) {
				if (fieldSep.length() == 0) {
					EgTesterInfo tInfo = new EgTesterInfo("agent");
					fieldSep = tInfo.getDDSeparator1();
				}
			}
		}
	}

	public void computeMeasures(Hashtable measureTable) {

		if(isSSLEnabled) {
			printOut("SSL enabled");
			if(trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0) {
				String protocol = "tcps";
				String targetHost = this.targetHost;
				String portNo = this.portNo;
				String oraSid = this.oraSid;
				// Uses the tcps protocol with the SID as SERVICE_NAME; host db1 and port 1522, for
				// example, give ...(HOST=db1)(PORT=1522)...
				String urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+targetHost+")(PORT="+portNo+"))(CONNECT_DATA=(SERVICE_NAME="+oraSid+")))";
				sslParametersHT.put("isSSLEnabled","True");
				sslParametersHT.put("urlWithSSL",urlWithSSL);
				sslParametersHT.put("trustStorePath",trustStorePath);
				sslParametersHT.put("trustStoreType",trustStoreType);
				sslParametersHT.put("trustStorePassword",trustStorePassword);
				sslParametersHT.put("egReportName",reportingName);
				sslParametersHT.put("eGTestName",entity);
			} else {
				printOut("Please provide valid key store details");
			}
		} else {
			printOut("SSL is not enabled");
		}


		if(isInitCheckNeeded){

			if(isSSLEnabled) {
				// Only the SSL branch passes sslParametersHT; the result is kept in
				// isDataguardEnabled and is not rechecked once the init check succeeds.
				this.isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, this.targetHost, this.portNo, this.oraSid, this.username, this.password,this.debug, this.reportingName, this.sslParametersHT);
			} else {
				this.isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, this.targetHost, this.portNo, this.oraSid, this.username, this.password,this.debug, this.reportingName);
			}

			ArrayList oracleVersionList = new ArrayList();
			oracleVersionList  = ConnectionManager.getOracleVersionDetail(reportingName+":"+oraSid);
			// Index 0 must hold an Integer major version, and indexes 1 and 2 must hold
			// "true"/"false" strings; a shorter or null list leaves isInitCheckNeeded true so the
			// probe retries next run.
			if(oracleVersionList == null || oracleVersionList.size()<3) {
				// Logs on the first failure and then on every sixth. The counter is reset to 0 and
				// incremented to 1; calls that find 1 to 5 only increment, and the call that finds
				// 6 logs again.
				if(msgLogCounter>5 || msgLogCounter == 0){
					logToErrorFile("INFO ",entity + " Couldn't able to find oracle version, versionList :" + oracleVersionList , "targetHost:"
									+ this.targetHost + " reportingName :"+ reportingName + " Port :"+ this.portNo + " SID :"+ this.oraSid);
					msgLogCounter = 0;
				}
				msgLogCounter++;
			} else {
				int majorVersion = (Integer)oracleVersionList.get(0);
				String isCDBStr = (String)oracleVersionList.get(1);
				if(isCDBStr.equalsIgnoreCase("true")) isCDB = true;

				// The multitenant flag at index 2 is read only from version 12 on; major version
				// 19, for example, sets both the 12c and the 18c flags.
				if(majorVersion >= 12) {
					this.isOracle12c = true;
					String isMultitenantStr = (String)oracleVersionList.get(2);
					if(isMultitenantStr.equalsIgnoreCase("true")) isMultitenantDb = true;
				}

				if (majorVersion >= 18){
					this.isOracle18cAndAbove = true;
				}
				isInitCheckNeeded = false;
			}
		}

		// From version 18 on, every run returns here before any query, logging with the same
		// one-in-six throttle.
		if (this.isOracle18cAndAbove) {
			if(msgLogCounter>5 || msgLogCounter == 0){
				logToErrorFile("INFO","OraDeferTransErrTest doesnot run from oracle version 18c onwards : " , "targetHost:"
								+ this.targetHost + " reportingName :"+ reportingName + " Port :"+ this.portNo + " SID :"+ this.oraSid);
				msgLogCounter = 0;
			}
			msgLogCounter++;
			return;		
		}

		if(isDataguardEnabled){

			Hashtable dgInstanceHt = new Hashtable();

			if(isSSLEnabled) {
				dgInstanceHt = ConnectionManager.getDataGuardStatus(entity, this.targetHost, this.portNo, this.oraSid, this.username, this.password,this.debug, this.reportingName, this.sslParametersHT);
			} else {
				dgInstanceHt = ConnectionManager.getDataGuardStatus(entity, this.targetHost, this.portNo, this.oraSid, this.username, this.password,this.debug, this.reportingName);
			}
			if(dgInstanceHt== null || dgInstanceHt.size() == 0) return;

			// The list is keyed by reportingName:SID; index 2 holds the role and index 3 the open
			// mode.
			ArrayList dgInstanceList = (ArrayList)dgInstanceHt.get(reportingName+":"+this.oraSid);
			if(dgInstanceList== null || dgInstanceList.size() <=0) return;

			String role =  (String)dgInstanceList.get(2);
			String openMode =  (String)dgInstanceList.get(3);
			// A non-PRIMARY instance that is only MOUNTED is skipped; a primary or an open standby
			// goes on to the query.
			if( (!role.equalsIgnoreCase("PRIMARY")) && openMode.equalsIgnoreCase("MOUNTED")) {
				//skip the testcase for ADG-MOUNTED instance
				return;
			}
		}

		Connection con = null;
		Statement s = null;
		ResultSet rs = null;
		final String queryStmt = "select deferred_tran_id, delivery_order, destination_list, to_char(start_time,'mm/dd/yyyy HH24:MI:SS') as Stime from sys.deftran order by start_time desc";
				
		System.out.println("        queryStmt          \t" + queryStmt);

		try  
		{ 


			// Multitenant but not CDB means the target is a pluggable database; the >3 throttle
			// here logs on the first run and on every fourth after it.
			if(isMultitenantDb && !isCDB) {
				if(msgLogCounter>3 || msgLogCounter == 0){
					logToErrorFile("INFO","OraDeferTransTest doesnot run for PDB : ", "targetHost:"
									+ this.targetHost + " reportingName :"+ reportingName + " Port :"+ this.portNo + " SID :"+ this.oraSid);
					msgLogCounter = 0;
				}
				msgLogCounter++;
				return;				
			}

			if(isSSLEnabled) {
				con = ConnectionManager.getConnection(entity,this.targetHost, this.portNo, this.oraSid, this.username, this.password, debug, this.sslParametersHT);
			} else {
				con = ConnectionManager.getConnection(entity,this.targetHost, this.portNo, this.oraSid, this.username, this.password, debug);
			}

			if(con==null)
			{
				logToErrorFile("Error  :",entity,"Connection is null targetHost:"
								+ this.targetHost + " reportingName :"+ reportingName + " Port :"+ this.portNo + " SID :"+ this.oraSid);
				return;
			}
			// On failure the connection is closed and nulled here, so the finally block's
			// closeConn then does nothing.
			try {
				s = con.createStatement();
			} catch (Exception e) {
				logToErrorFile("Error :","OraDeferTransTest Failed to Create Statement targetHost:"
								+ this.targetHost + " reportingName :"+ reportingName + " Port :"+ this.portNo + " SID :"+ this.oraSid,e.toString());
				e.printStackTrace();
				try {
					if (con != null) {
						con.close();
						con = null;
					}
				} catch (Exception ex) {
				}
				s = null;
				con = null;
				return;
			}
			rs = s.executeQuery(queryStmt);
			String deferred_tran_id="";
            String delivery_order = "";
            String destination_list= "";
            String Stime = "";
			double transactionCount=0;			

			// Replaced on each run so the detail list always matches the count reported below.
			ddMeasures = new ArrayList();

			while (rs.next()) {

				transactionCount = transactionCount+1;
				deferred_tran_id = rs.getString("deferred_tran_id");
                delivery_order = rs.getString("delivery_order");
                destination_list= rs.getString("destination_list");
			    Stime = rs.getString("Stime");

				// Null or blank columns become "-" so each detail line keeps four
				// separator-delimited fields.
				if(deferred_tran_id==null || deferred_tran_id.trim().length()==0){
					deferred_tran_id = "-";
				}
				if(delivery_order == null || delivery_order.trim().length()==0){
					delivery_order = "-";
				}
				if(destination_list ==null || destination_list.trim().length()==0){
					destination_list  = "-";
				}
				if(Stime ==null || Stime.trim().length()==0){
					Stime  = "-";
				}
				String valueStr = deferred_tran_id + fieldSep + delivery_order+ fieldSep + destination_list+ fieldSep +Stime;
				ddMeasures.add(valueStr);
			}
			System.out.println("OraDeferTransTest: Number of transactions "+transactionCount);
			ArrayList<Object> measures = new ArrayList<Object>();
			// The row count is the only value reported, in line with setMeasureCount(1); no rows
			// gives 0.0.
			measures.add(new Double(transactionCount));
			this.addNewMeasure(measures);


		} catch (SQLException e) {
			// SQL errors from executeQuery or from reading rows are logged here as connection
			// failures.
			logToErrorFile("Error :","OraDeferTransTest Could not connect to the database: targetHost:"
							+ this.targetHost + " reportingName :"+ reportingName + " Port :"+ this.portNo + " SID :"+ this.oraSid,e.toString());;
			System.out.println("[OraDeferTransTest] Could not connect to the database: "+e.getMessage());
		} catch (Exception e) {
			logToErrorFile("Error :","OraDeferTransTest compute Measure() targetHost:"
							+ this.targetHost + " reportingName :"+ reportingName + " Port :"+ this.portNo + " SID :"+ this.oraSid,e.toString());
			logToErrorFile("[OraDeferTransTest] compute Measure()","Exception while uploading ",e.toString());
		}
		finally {
			// Each helper swallows its own exception, so a failed close does not stop the next
			// one.
			try {
				closeRset(rs);
				closeStmt(s);
				closeConn(con);
			} catch (Exception re) {
				re.printStackTrace();
			}
		} 
	}

	/**
	 * A null argument is ignored, and any exception from close is discarded.
	 */
	void closeRset(ResultSet rs) {
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (Exception e) {
		} finally {
			rs = null;
		}
	}
    void closeStmt(Statement stmt) {
		try {
			if (stmt != null) {
				stmt.close();
			}
		} catch (Exception e) {
		} finally {
			stmt = null;
		}
	}
	void closeConn(Connection con) {
		try {
			if (con != null) {
				con.close();
			}
		} catch (Exception e) {
		} finally {
			con = null;
		}
	}

	/**
	 * Runs one measurement cycle from the command-line parameters with an empty measure table.
	 */
	public static void main(String[] args)
	{
		Hashtable ht      = new Hashtable();
		OraDeferTransTest XM = new OraDeferTransTest(args);
		XM.computeMeasures(ht);
	}
}
