/*
 * Reads wait and I/O counters for a configured set of Oracle segments and reports how much each
 * counter grew since the previous run. The constructor normalises the connection, SSL and
 * object-name parameters and turns the names into a quoted IN list. Each computeMeasures call
 * builds the SSL settings and retries the Data Guard and version detection until a version is
 * found. It then skips mounted non-primary standbys and container databases and queries
 * v$segment_statistics. Rows are keyed by owner.object_name, compared column by column with the
 * table kept from the last call, and that table is then replaced by the new one.
 */
import com.eg.EgCrypt;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class OraObjStatisticTest extends GenericTest {
  
	public String username = "";
	public String password = "";
	public String oraSid = "";
	/**
	 * objName is the raw comma-separated parameter; objNameStr is the SQL IN list built from it,
	 * for example 'SCOTT.EMP','HR.DEPT'.
	 */
	String objName = "";
	String objNameStr = "";
	/**
	 * Trimmed object names in parameter order, used only to seed placeholder measures in
	 * addDefaultMeasure.
	 */
	ArrayList userList = new ArrayList();
	/**
	 * Maps each object key to its last row list (name at index 0, then eight doubles); it is
	 * emptied on any query failure, so the next successful cycle only rebuilds the baseline.
	 */
	Hashtable previous = new Hashtable();
	/**
	 * One measure per SUM column of the query, eight in all.
	 */
	private static final int i_measureCount = 8;
	
	private boolean isOracle12c = false;
	private boolean isCDB = false;
	private int msgLogCounter = 0;
	
	private boolean isMultitenantDb = false;
	private boolean isDataguardEnabled = false;
	/**
	 * Stays true, so detection runs again on each call, until a version list with more than two
	 * entries comes back.
	 */
	private boolean isInitCheckNeeded = true;
	
	private String isSSL = "";
	private String trustStorePath = "";
	private String trustStoreType = "";
	private String trustStorePassword = "";
	
	private boolean isSSLEnabled = false;

	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
    final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
    
    /**
     * Filled only when SSL is enabled and all three truststore values are non-blank; it is a
     * field, so it keeps whatever an earlier call put there and is passed as-is to the SSL
     * overloads.
     */
    private Hashtable sslParametersHT = new Hashtable();
	  
	/**
	 * Every optional string parameter ends up as "" rather than null when it is missing or given
	 * as NULL/none in any case.
	 */
	public OraObjStatisticTest(String agrs[]) {
		
		super(agrs);
		
		setMeasureCount(i_measureCount);
		
		this.username = this.getValueForParam("username");
		
		if (this.username == null) {
			this.username = this.getValueForParam("user");
		}
		
		this.password 		= this.getValueForParam("password");
		this.oraSid 			= this.getValueForParam("info");
		this.objName 		= this.getValueForParam("object_name");
		
		this.isSSL = this.getValueForParam("ssl"); // Y or N
		
		// Only true/yes/T/Y (any case) enable SSL; a null or any other value disables it.
		if (this.isSSL != null && (this.isSSL.equalsIgnoreCase("true") || this.isSSL.equalsIgnoreCase("yes") 
				|| this.isSSL.equalsIgnoreCase("T") || this.isSSL.equalsIgnoreCase("Y"))) {
			isSSLEnabled = true;
		} else {
			isSSLEnabled = false;
		}
		
		this.trustStorePath = this.getValueForParam("truststore_path");
		if (this.trustStorePath == null || this.trustStorePath.equalsIgnoreCase("NULL") || this.trustStorePath.equalsIgnoreCase("none")) {
			this.trustStorePath = "";
		}
		
		this.trustStoreType = this.getValueForParam("truststore_type");
		if (this.trustStoreType == null || this.trustStoreType.equalsIgnoreCase("NULL") || this.trustStoreType.equalsIgnoreCase("none")) {
			this.trustStoreType = "";
		}
		
		this.trustStorePassword = this.getValueForParam("truststore_password");
		if (this.trustStorePassword == null || this.trustStorePassword.equalsIgnoreCase("NULL") || this.trustStorePassword.equalsIgnoreCase("none")) {
			this.trustStorePassword = "";
		} else {
			// Only a non-empty truststore password is passed through EgCrypt.decrypt; the
			// placeholder forms are never decrypted.
			this.trustStorePassword = EgCrypt.decrypt(this.trustStorePassword);
		}
		
		if (this.username == null || this.username.equalsIgnoreCase("NULL") || this.username.equalsIgnoreCase("none")) {
			this.username = "";
		}
		if (this.password == null || this.password.equalsIgnoreCase("NULL") || this.password.equalsIgnoreCase("none")) {
			this.password = "";
		} else {
			this.password = EgCrypt.decrypt(this.password);
		}
		
		if (this.oraSid == null || this.oraSid.equalsIgnoreCase("NULL") || this.oraSid.equalsIgnoreCase("none")) {
			this.oraSid = "";
		}
		
		// Runs after normalisation, so setSid receives "" instead of null.
		this.setSid(this.oraSid);

		// Example: "SCOTT.EMP, HR.DEPT" gives userList [SCOTT.EMP, HR.DEPT] and objNameStr
		// 'SCOTT.EMP','HR.DEPT',; StringTokenizer drops empty tokens such as the one in "A,,B".
		if (this.objName != null && this.objName.length() > 0) {
			StringTokenizer tokenizer = new StringTokenizer(this.objName, ",");
			// The count is taken once up front because each nextToken call consumes a token.
			int count = tokenizer.countTokens();
			for (int i = 0; i < count; i++) {
				String str = ((tokenizer.nextToken()).trim());
				this.userList.add(str);
				// quotes are doubled so the name stays a single SQL literal
				this.objNameStr += "'" + str.replace("'", "''") + "',";
			}
			// Removes the trailing comma added after the last literal.
			if (objNameStr.lastIndexOf(",") > -1) {
				this.objNameStr = this.objNameStr.substring(0, (this.objNameStr.length() - 1));
			}
		}

		this.isNewDynamicInfoTest = true;
	}

	/**
	 * Registers eight -5 entries for each configured name, in the same order as the query's
	 * measure columns, keyed by the name as typed after trimming.
	 */
	public void addDefaultMeasure() {
		int userCount = userList.size();
		for (int i = 0; i < userCount; i++) {
			String user = (String) userList.get(i);
			ArrayList defaultMeasure = new ArrayList();
			defaultMeasure.add(new Double(-5)); // ITL Waits
			defaultMeasure.add(new Double(-5)); // Buffer Busy Waits
			defaultMeasure.add(new Double(-5)); // Row Lock Waits
			defaultMeasure.add(new Double(-5)); // physical Reads
			defaultMeasure.add(new Double(-5)); // Logical Reads
			defaultMeasure.add(new Double(-5)); //physical reads direct
			defaultMeasure.add(new Double(-5)); //physical writes
			defaultMeasure.add(new Double(-5)); //physical writes direct
			this.addNewMeasure(user, defaultMeasure);
		}
	}
	
	public void printOut(String str){
		System.out.println(" >> [ "+MY_SDF.format(new Date())+" ]  : [ "+reportingName+" ] : [ "+entity+" ] : [ DEBUG ] : >> "+str);
	}

	/**
	 * The measureTable argument is not read; results go out through addNewMeasure.
	 */
	public void computeMeasures(Hashtable measureTable) {

		if(this.isSSLEnabled){
			this.printOut("SSL enabled");
			// All three truststore values must be non-blank before the SSL map is filled;
			// otherwise only a message is printed and the map keeps its previous contents.
			if(this.trustStorePath.trim().length() > 0 && this.trustStoreType.trim().length() > 0 && this.trustStorePassword.trim().length() > 0){
				String protocol = "tcps";
				String targetHost = this.targetHost;
				String portNo = this.portNo;
				String oraSid = this.oraSid;
				// A TCPS descriptor that puts oraSid in SERVICE_NAME, so with SSL the configured
				// SID is treated as a service name.
				String urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=" +
								"(ADDRESS=" +
										"(PROTOCOL="+protocol+")" +
										"(HOST="+targetHost+")" +
										"(PORT="+portNo+")" +
								")" +
								"(CONNECT_DATA=" +
									"(SERVICE_NAME="+oraSid+")" +
								")" +
								")";
				sslParametersHT.put("isSSLEnabled","True");
				sslParametersHT.put("urlWithSSL", urlWithSSL);
				sslParametersHT.put("trustStorePath",this.trustStorePath);
				sslParametersHT.put("trustStoreType",this.trustStoreType);
				sslParametersHT.put("trustStorePassword",this.trustStorePassword);
				sslParametersHT.put("egReportName",reportingName);
				sslParametersHT.put("eGTestName",entity);
			} else {
				this.printOut("Please provide valid key store details");
			}
		} else {
			this.printOut("SSL is not enabled");
		}

		if(isInitCheckNeeded) {
			if(isSSLEnabled){
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo,
						oraSid, username, password, debug, reportingName,sslParametersHT);
			} else {
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo,
						oraSid, username, password, debug, reportingName);
			}
			
			ArrayList<Object> oracleVersionList = new ArrayList<Object>();
	    	// Version details are looked up under the key reportingName:oraSid: index 0 is the
	    	// major version, 1 the CDB flag and 2 a flag read only for version 12 or later.
	    	oracleVersionList = ConnectionManager.getOracleVersionDetail(reportingName+":"+oraSid);
	    	if(oracleVersionList != null && oracleVersionList.size() > 2) {
	    		int version = (int) oracleVersionList.get(0);
	    		String isCdb = (String) oracleVersionList.get(1);
	    		if(isCdb.equalsIgnoreCase("true"))
	    			isCDB = true;
	    		
	    		if(version >= 12) {
	    			isOracle12c = true;
	    			String cdbValue = (String) oracleVersionList.get(2);
	    			if(cdbValue.equalsIgnoreCase("true")) {
	    				isMultitenantDb = true;
	    			}
	    		}
	    		isInitCheckNeeded = false;
	    	}else {
				// Throttled logging: the first failure logs, then the counter runs 1..5 silently
				// and the sixth failure logs again, so one message per six failures. The CDB check
				// below shares this counter.
				if(msgLogCounter > 5 || msgLogCounter == 0) {
					logToErrorFile("INFO ", entity+" Couldn't able to find oracle version, versionList :"+oracleVersionList
							, " targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
					msgLogCounter = 0;
				}
				msgLogCounter++;
			}
		} 
		
		// When Data Guard is detected, the cycle is skipped if no status comes back or if the role
		// is not PRIMARY and the open mode is MOUNTED; index 2 holds the role and index 3 the open
		// mode.
		if(isDataguardEnabled){
			Hashtable statusHashTable = new Hashtable();
			if(isSSLEnabled){
				statusHashTable = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, username, 
						password, debug, reportingName,sslParametersHT);
			} else {
				statusHashTable = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, username, 
						password, debug, reportingName);
			}
			
			if(statusHashTable != null && statusHashTable.size() != 0){
				ArrayList statusList = (ArrayList) statusHashTable.get(reportingName+":"+oraSid);
				if(statusList != null && statusList.size() > 0){
					String databaseRole = (String) statusList.get(2);
					String openMode = (String) statusList.get(3);
					
					if (!databaseRole.equalsIgnoreCase("PRIMARY") && openMode.equalsIgnoreCase("MOUNTED")) {
						return;
					}
				}else {
					return;
				}
			}else {
				return;
			}
		}
		
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		// Pivots each object's statistic rows into eight summed columns. The outer filter keeps
		// only objects with ITL or buffer busy waits above zero, so an object with neither drops
		// out of the baseline and starts over when it reappears.
		String queryStmt = "select * from ("+
					"  select  "+
					"  DECODE (GROUPING(a.owner||'.'||a.object_name), 1, 'All Objects', a.owner||'.'||a.object_name) AS \"Object\","+
					"sum(case when   a.statistic_name = 'ITL waits'"+
					"then   a.value else null end) \"ITL Waits\","+
					"sum(case when   a.statistic_name = 'buffer busy waits'"+
					"then   a.value else null end) \"Buffer Busy Waits\","+
					"sum(case when   a.statistic_name = 'row lock waits' "+
					"then   a.value else null end) \"Row Lock Waits\","+
					"sum(case when   a.statistic_name = 'physical reads'"+
					"then a.value else null end) \"Physical Reads\","+
					"sum(case when   a.statistic_name = 'logical reads'"+
					"then   a.value else null end) \"Logical Reads\","+
					"sum(case when   a.statistic_name = 'physical reads direct'"+
					"then   a.value else null end) \"physical reads direct\","+
					"sum(case when   a.statistic_name = 'physical writes'"+
					"then   a.value else null end) \"physical writes\","+
					"sum(case when   a.statistic_name = 'physical writes direct'"+
					"then   a.value else null end) \"physical writes direct\" "+
					"from   v$segment_statistics a "+
					"where a.owner||'.'||a.object_name in ("+this.objNameStr+")"+
					"group by (a.owner||'.'||a.object_name )"+
					") b where (b.\"ITL Waits\">0 or b.\"Buffer Busy Waits\">0)";

		System.out.println(" OraObjStatisticTest queryStmt ==>"+queryStmt);

		try {
			
			// In a multitenant setup a CDB is never queried; its message logs on the first call
			// and then every fourth call (counter 0, then 4).
			if(isMultitenantDb){
				if(isCDB) {
					if(msgLogCounter > 3 || msgLogCounter == 0) {
						logToErrorFile("INFO", "OraObjStatisticTest doesnot run for CDB : " ,
								 "targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
						msgLogCounter = 0;
					}
					msgLogCounter++;
					return;
				}

				if(isSSLEnabled){
					conn = ConnectionManager.getOraServiceConn(entity, targetHost, portNo, oraSid, username, password, debug,sslParametersHT);
				} else {
					conn = ConnectionManager.getOraServiceConn(entity, targetHost, portNo, oraSid, username, password, debug);
				}
				
			} else {
				
				if(isSSLEnabled){
					conn = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, username, password, debug,sslParametersHT);
				} else {
					conn = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, username, password, debug);
				}
			} 

			// A null connection ends the cycle without touching previous, so the next cycle still
			// compares against the older baseline.
			if(conn == null){
				logToErrorFile("Error  :", entity, "Connection is null "+
						 "targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
				return;
			}
			
			// If the statement cannot be created, the connection is closed here and the method
			// returns; the finally block closes it again.
			try {
				stmt = conn.createStatement();
			} catch(Exception ex) {
				logToErrorFile("Error :", "OraObjStatisticTest Failed to Create Statement "+
								"targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid, ex.toString());
				ex.printStackTrace();
				try {
					if(conn != null){
						conn.close();
					}
				} catch (Exception ignored) {}
				return;
			}
			
			
			rs = stmt.executeQuery(queryStmt);
			String str = "";

			double itlWaits = 0;
			double bufBusyWaits = 0;
			double rowLockWait = 0;
			double physicalReads = 0;
			double logicalReads = 0;
			double physicalReadsDirect = 0;
			double physicalWrites = 0;
			double writesDirect = 0;

			Hashtable current = new Hashtable();
			ArrayList measureList = new ArrayList();

			while (rs.next()) {

				measureList = new ArrayList();
				str = rs.getString("Object");
				// getDouble returns 0 for SQL NULL, so a statistic with no matching rows is read
				// as 0, not as a missing value.
				itlWaits = rs.getDouble("ITL Waits");
				bufBusyWaits = rs.getDouble("Buffer Busy Waits");
				rowLockWait = rs.getDouble("Row Lock Waits");
				physicalReads = rs.getDouble("Physical Reads");
				logicalReads = rs.getDouble("Logical Reads");
				physicalReadsDirect = rs.getDouble("physical reads direct");
				physicalWrites = rs.getDouble("physical writes");
				writesDirect = rs.getDouble("physical writes direct");

				measureList.add(str);
				measureList.add(new Double(itlWaits));
				measureList.add(new Double(bufBusyWaits));
				measureList.add(new Double(rowLockWait));
				measureList.add(new Double(physicalReads));
				measureList.add(new Double(logicalReads));
				measureList.add(new Double(physicalReadsDirect));
				measureList.add(new Double(physicalWrites));
				measureList.add(new Double(writesDirect));

				// Row lists are keyed by the Object column; a duplicate key would overwrite the
				// earlier row.
				current.put(str, measureList);
			}
			
			// Resources are released before the delta pass; the finally block repeats the closes
			// and any exceptions here are ignored.
			try {
				if(rs != null) {
					rs.close();
				}
				if(stmt != null) {
					stmt.close();
				}
				if(conn != null) {
					conn.close();
				}
			} catch (Exception ignored) {}
			

			Enumeration enumeration = current.keys();

			while (enumeration.hasMoreElements()) {
				String key = (String) enumeration.nextElement();
				ArrayList currentValues = (ArrayList) current.get(key);
				ArrayList previousValues = (ArrayList) previous.get(key);

				ArrayList<Object> measures = new ArrayList();

				// objects seen for the first time are reported from the next cycle on
				if (previousValues == null) {
					continue;
				}

				// Declared outside the column loop, so it carries over between columns. Example:
				// previous 10 and 5, current 12 and 3 gives 2 for ITL waits, and buffer busy waits
				// also reports 2.
				double measureValue = 0.0;
				if (previousValues != null) {

					int currentCount = currentValues.size();
					int previousCount = currentValues.size();

					// Starts at 1 to skip the object name at index 0.
					for (int i = 1; i < currentCount; i++) {
						double currentValue = ((Double) currentValues.get(i)).doubleValue();
						double previousValue = ((Double) previousValues.get(i)).doubleValue();

						// A negative value on either side leaves measureValue unchanged from the
						// previous column.
						if (currentValue >= 0 && previousValue >= 0) {
							if (currentValue >= previousValue) {
								measureValue = currentValue - previousValue;
							} else { // counter reset: the last computed delta is kept
							}
						}
						
						if (measureValue >= 0) {
							measures.add(new Double(measureValue));		
						}
					}
				}

				// The object key from the query becomes the measure's name, with one value per
				// column.
				this.addNewMeasure(key, measures);
			}
			// The new rows become the baseline; objects missing from this cycle are dropped from
			// it.
			this.previous = (Hashtable)current.clone();
		} catch (Exception e) {
			logToErrorFile("Error  :", entity + " ComputeMeasures() exception while uploading "+
							 "targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid, e.toString());
			e.printStackTrace();
			errorMsg = new String("Exception while executing  OraObjStatisticTest for target: " + this.targetHost);
			// Clearing the baseline means the next successful cycle reports nothing and only
			// records fresh values.
			this.previous = new Hashtable();
		}finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
				System.out.println("Exception Occured in [" + this.getClass().getName() + "].computeMeasures() in finally block :" + e.toString());
			}
		}
	}

	/**
	 * Runs a single cycle; because previous starts empty, this run only records a baseline and
	 * reports no deltas.
	 */
	public static void main(String args[]) {
		Hashtable table = new Hashtable();
		OraObjStatisticTest oracleTest = new OraObjStatisticTest(args);
		oracleTest.computeMeasures(table);
	}
}
