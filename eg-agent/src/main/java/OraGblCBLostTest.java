/*
 * Reports, per cluster instance, the change between runs in the Global Cache Blocks Lost metric
 * read from gv$sysmetric. The constructor normalizes the credentials, SID or service name, and SSL
 * trust store settings once. Each computeMeasures call then connects through ConnectionManager,
 * optionally with a tcps descriptor, and reads one value per instance. It compares that value with
 * the table kept from the previous successful pass and emits the result with addNewMeasure.
 * prevInfoList remembers which instances to fill with -1 when a later pass cannot connect or
 * throws while processing.
 */
import com.eg.EgCrypt;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class OraGblCBLostTest extends GenericTest {

	public String username = "";
	public String password = "";
	public String oraSid = "";

	/**
	 * Baseline of raw values from the last successful pass, keyed by instance name. Each value is
	 * a one-element ArrayList holding a Double.
	 */
	Hashtable prevMeasure_ht =new Hashtable();

	private boolean service = true;
	private String serviceName = "";

	private static final double DEFAULT_MINUS_ONE = -1;
	/**
	 * Instance names emitted on the last successful pass; these are the names replayed with -1
	 * values on failure.
	 */
	private ArrayList prevInfoList = new ArrayList();
	private String isSSL="",trustStorePath="",trustStoreType="",trustStorePassword="";
 	private boolean isSSLEnabled=false;
 	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
	/**
	 * Written only when SSL is enabled and the trust store settings are complete; entries persist
	 * between calls because nothing clears them.
	 */
	private Hashtable sslParametersHT = new Hashtable();

	public OraGblCBLostTest(String[] args) {
		super(args);
		setMeasureCount(measureCount);

		// A null username falls back to the user parameter before the NULL/none normalization
		// below.
		username = getValueForParam("username");
		if( username == null )
			username = getValueForParam("user");

		password = getValueForParam("password");
		oraSid = getValueForParam("orasid");
		serviceName = getValueForParam("servicename");
		isSSL = getValueForParam("ssl");
		// SSL is enabled by true, yes, T or Y, ignoring case; a missing parameter leaves it
		// disabled.
		if(isSSL!=null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y") )) {
			isSSLEnabled = true;
		}else {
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
		// NULL, none or a missing value becomes an empty string; anything else is decrypted with
		// EgCrypt.
		if(trustStorePassword != null && !trustStorePassword.equalsIgnoreCase("NULL") && !trustStorePassword.equalsIgnoreCase("none") ){
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);
		}else {
			trustStorePassword = "";
		}

		// The literal strings NULL and none count as unset, the same as null or empty.
		if (username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none") || username.length()==0 ) {
			username = "";
		}

		if (password != null && !password.equalsIgnoreCase("NULL") &&  !password.equalsIgnoreCase("none") && password.length()!=0 ) {
			password = EgCrypt.decrypt(password);
		}else {
			password = "";
		}
		if (oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none") || oraSid.length()==0 ) {
			oraSid = "";
		}
		// Without a usable service name, service becomes false and the SID is used to reach the
		// database.
		if (serviceName == null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") || serviceName.length()==0 ) {
			service = false;
		}

	}

	/**
	 * Prints a timestamped line tagged with reportingName and entity; it is used for both debug
	 * and unconditional messages.
	 */
	public void printOut(String value) {
		System.out.println(" >> [ "+MY_SDF.format(new Date()) + " ]  : [ " + reportingName + " ] : [ " + entity  + " ] : [ DEBUG ] : >> " + value);
	}

	public void computeMeasures(Hashtable measureTable) {

		if (isSSLEnabled) {
			printOut("SSL enabled");

			// If any of the three settings is blank after trimming, only a message is printed. The
			// connection is still attempted, passing sslParametersHT as it stands.
			boolean hasTrustStoreDetails = (trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0);

			if(hasTrustStoreDetails) {
				String urlWithSSL = null;

				String protocol = "tcps";
				String host = this.targetHost;
				String port = this.portNo;
				String user = "";
				String password = "";

				if (service) {
					String serviceName = this.serviceName;
					urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION="
					    + "(ADDRESS=(PROTOCOL="+protocol+")(HOST="+host+")(PORT="+port+"))"
					    + "(CONNECT_DATA=(SERVICE_NAME="+serviceName+")))";
				} else {
					String oraSid = this.oraSid;
					// Example: SID ORCL1 on host dbhost, port 2484 gives
					// (CONNECT_DATA=(SID=ORCL1)) inside the same tcps DESCRIPTION.
					urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION="
					    + "(ADDRESS=(PROTOCOL="+protocol+")(HOST="+host+")(PORT="+port+"))"
					    + "(CONNECT_DATA=(SID="+oraSid+")))";
				}


				sslParametersHT.put("isSSLEnabled", "True");
				sslParametersHT.put("urlWithSSL", urlWithSSL);
				sslParametersHT.put("trustStorePath", trustStorePath);
				sslParametersHT.put("trustStoreType", trustStoreType);
				sslParametersHT.put("trustStorePassword", trustStorePassword);
				sslParametersHT.put("egReportName", reportingName);
				sslParametersHT.put("eGTestName", entity);
			}else {
				printOut("Please provide valid key store details");
			}
		}else {
			printOut("SSL is not enabled");
		}
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;

		// The instance column prefixes inst_id with DB0, so instance 2 is keyed DB02.
		String queryStmt = "select 'DB0'||inst_id as Instance,metric_name, value from gv$sysmetric  where metric_name = 'Global Cache Blocks Lost'";


		if(debug) {
			printOut("OraGblCBLostTest===>         queryStmt    :"+queryStmt);
		}
		try {

			// Step 2: Open a connection

			// Step 3: Execute a query
			try {
				if (isSSLEnabled)
					con = ConnectionManager.getOraClstrConn(entity, this.targetHost,
							this.portNo,oraSid, service, serviceName,username, password, debug,sslParametersHT);
				else
					con = ConnectionManager.getOraClstrConn(entity, this.targetHost,
												this.portNo,oraSid, service, serviceName,username, password, debug);
				// No exception is raised for a null connection, so this branch replays -1 rows for
				// the previous instances itself.
				if(con == null) {
					printOut("Connection is null ");
					logToErrorFile("Error :", entity," Connection is null targetHost:"+ this.targetHost + " reportingName :" + reportingName + " Port :" + this.portNo +" SID :"+this.oraSid+" serviceName:"+this.serviceName);

					for (int i = 0; i < prevInfoList.size(); i++) {
						ArrayList tempList = new ArrayList();
						String nm = (String) prevInfoList.get(i);
						for (int mc = 0; mc < measureCount; mc++) {
							tempList.add(new Double(DEFAULT_MINUS_ONE));
						}
						printOut("Adding MeasureList :" + tempList);

						addNewMeasure(nm, tempList);
					}
				} else {
					// If the statement cannot be created, nothing is emitted for this pass and the
					// method returns. The finally block still closes the connection again.
					try{
						stmt = con.createStatement();
					}catch(Exception e){
						e.printStackTrace();
						logToErrorFile("Error :", entity+" Failed to Create Statement targetHost:"+ this.targetHost + " reportingName :" + reportingName + " Port :" + this.portNo +" SID :"+this.oraSid+" serviceName:"+this.serviceName , e.toString());
						closeConn(con);
						return;
					}
					rs = stmt.executeQuery(queryStmt);

					Hashtable cntPerInfo_ht = new Hashtable();

					String instInfo = "";
					String metricName = "";
					String value = "";
					while (rs.next()) {
						ArrayList list = new ArrayList();

						instInfo = rs.getString("Instance");

						metricName = rs.getString("METRIC_NAME");

						value = rs.getString("VALUE");
						// A null or non-numeric VALUE throws here and reaches the generic catch,
						// which emits -1 rows.
						list.add(new Double(value));

						// A second row for the same instance overwrites the first in the table.
						if ("Global Cache Blocks Lost".equals(metricName) && instInfo != null) {
							cntPerInfo_ht.put(instInfo, list);
						}

					}
					closeRset(rs);
					closeStmt(stmt );
					closeConn(con);
					// The list is reset only once the rows are read, so a failed statement, query
					// or value still leaves the instances from the last successful run to replay.
					prevInfoList = new ArrayList();

					// This debug print comes after the connection is closed, so it reflects only
					// what the rows loop collected.
					if(debug) {
						printOut("OraGblCBLostTest===>    cntPerInfo_ht    :"+cntPerInfo_ht);
					}
					Enumeration enu = cntPerInfo_ht.keys();

					double tempCurrCnt = 0.0d;
					double tempPrevCnt = 0.0d;

					while (enu.hasMoreElements()) {
						value = (String) enu.nextElement();

						ArrayList tmpList = (ArrayList) cntPerInfo_ht.get(value);

						double tmpCurCnt = 0;
						if (tmpList != null) {
							tmpCurCnt = ((Double) tmpList.get(0)).doubleValue();
						}

						// On the first pass the baseline is empty, and each instance gets -5
						// rather than a delta.
						if (prevMeasure_ht != null && prevMeasure_ht.size() > 0) {

							double tmpPrevCnt = 0;
							ArrayList measList = new ArrayList();

							ArrayList tmpPrevList = (ArrayList) prevMeasure_ht.get(value);

							if (tmpPrevList != null) {
								tmpPrevCnt = ((Double) tmpPrevList.get(0)).doubleValue();
							}

							double perValue = 0.0d;
							// Both counts must be positive. Current 7 after 4 gives 3, and 2 after
							// 4 gives -2. A current 0, or an instance absent from the baseline,
							// gives 0.
							if(tmpCurCnt > 0 && tmpPrevCnt > 0){
								perValue = tmpCurCnt-tmpPrevCnt;
							}

							measList.add(new Double(perValue));
							if(debug) {
								printOut("OraGblCBLostTest===>    measureList    :" + measList);
							}
							addNewMeasure(value, measList);
							prevInfoList.add(value);
						} else {

							ArrayList tempList = new ArrayList();
							tempList.add(new Double(-5));

							addNewMeasure(value, tempList);
							prevInfoList.add(value);

						}
					}
					// The next pass compares against this copy. If a pass fails earlier, the
					// previous baseline is kept.
					prevMeasure_ht = (Hashtable) cntPerInfo_ht.clone();

				}
			} catch (SQLException ex) {
				// SQLExceptions, such as a failed query or row read, are only printed here; no -1
				// rows are emitted for them.
				printOut("Could not connect to the database: " + ex.getMessage());
			} catch (Exception e) {
				logToErrorFile("[OraGblCBLostTest] compute Measure()", "Exception while uploading ", e.toString());
				e.printStackTrace();

				for (int i = 0; i < prevInfoList.size(); i++) {
					ArrayList tempList = new ArrayList();
					String nm = (String) prevInfoList.get(i);
					for (int mc = 0; mc < measureCount; mc++) {
						tempList.add(new Double(DEFAULT_MINUS_ONE));
					}
					printOut("Adding MeasureList :" + tempList);

					addNewMeasure(nm, tempList);
				}
			}

		} finally {
			// Runs on every path, including the early return, so objects already closed above are
			// closed a second time.
			try {
				closeRset(rs);
				closeStmt(stmt );
				closeConn(con);
			}catch(Exception e2){
				e2.printStackTrace();
			}
		}
	}

	/*for closing resultset*/
	void closeRset(ResultSet rst){
		// Exceptions from close are swallowed, which lets the finally block repeat the close
		// safely.
		try{
			if (rst != null)
				rst .close();
			rst  = null;
		}catch (Exception ex2) {
			rst  = null;
		}
	}

	/*for closing statement*/
	void closeStmt(Statement stmt){
		// Close failures are ignored, so a second close during cleanup cannot throw.
		try{
			if (stmt != null )
				stmt.close();
			stmt  = null;
		}catch (Exception ex2) {
			stmt  = null;
		}
	}

	/*for closing connection*/
	void closeConn(Connection con){
		// Used both on the early-return path and in cleanup; any exception is dropped.
		try{
			if (con != null)
				con .close();
			con = null;
		}catch (Exception ex2) {
			con = null;
		}
	}

	/**
	 * Performs one pass with the given arguments; since no baseline exists yet, each instance
	 * found reports -5.
	 */
	public static void main(String[] args) {
		OraGblCBLostTest OraGblCBLostTest = new OraGblCBLostTest(args);
		Hashtable measurementGroup_ht = new Hashtable();
		OraGblCBLostTest.computeMeasures( measurementGroup_ht);
	}

}
