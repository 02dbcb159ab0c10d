/*
 * Collects Oracle PGA memory figures for one database and reports them as one measure list per
 * result row. The constructor reads the login, SID, cloud and truststore settings. It turns "NULL"
 * or "none" into empty strings and decrypts the two passwords. Each computeMeasures call may build
 * an SSL parameter table, looks up the version and Data Guard details until a lookup succeeds, and
 * skips standby databases that are not primary and mounted, as well as pluggable databases. It
 * then connects, reads the memory and SGA targets from v$parameter and the PGA figures from
 * v$pgastat, and passes the derived percentages to addNewMeasure. msgLogCounter is shared by two
 * throttled log paths.
 */
import com.eg.EgCrypt;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

class OraPgaTest extends GenericTest{
	private String oraSid="",username="",password="";
	private int oraVersion=11;
	private boolean isFirstTime=true,errorOccured=false;
	private boolean isOracle12c=false, isCDB=false;	
	private int msgLogCounter=0;
	/**
	 * isInitCheckNeeded becomes false only after a version lookup returns more than two entries,
	 * so the Data Guard and version checks run again on every call until then.
	 */
	private boolean isMultitenantDb=false,isDataguardEnabled=false,isInitCheckNeeded=true;
	/**
	 * Set only in the constructor; when true, setSid is never called.
	 */
	public boolean isOracleOnCloud=false;
	
	private String isSSL="";
	private String trustStorePath="";
	private String trustStoreType="";
	private String trustStorePassword="";
	private boolean isSSLEnabled=false;
	
	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
	
	/**
	 * Filled only when SSL is enabled and all three truststore values are non-blank; it is handed
	 * to the SSL overloads of the ConnectionManager calls.
	 */
	private Hashtable sslParametersHT=new Hashtable();
	
	public OraPgaTest(String args[]){
		super(args);
		setMeasureCount(measureCount);
		
		username = getValueForParam("user");
		password = getValueForParam("password");
		oraSid = getValueForParam("info");
		// The "oracle_sid" parameter is read only when "info" is absent (null).
		if(oraSid ==null)
			oraSid = getValueForParam("oracle_sid");
		
		String isOracleCloudHosted = getValueForParam("cloud_hosted");
		
		isSSL = getValueForParam("ssl");
		// Case-insensitive, so "Y" or "yes" enables SSL, while "1" or an absent value leaves it
		// off.
		if(isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y")))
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
		// Decryption runs only on a real value; null, "NULL" or "none" become the empty string
		// without decrypting.
		if(trustStorePassword==null || trustStorePassword.equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none"))
			trustStorePassword = "";
		else
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);
		
		if(username==null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none"))
			username = "";
		
		if(password ==null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none"))
			password = "";
		else
			password = EgCrypt.decrypt(password);
		if(oraSid ==null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none"))
			oraSid = "";
		
		if(isOracleCloudHosted!=null){
			// Trimmed before comparing, and unlike the ssl flag, "t" is not accepted here.
			if(isOracleCloudHosted.trim().equalsIgnoreCase("true") || isOracleCloudHosted.trim().equalsIgnoreCase("yes") || isOracleCloudHosted.trim().equalsIgnoreCase("y"))
				isOracleOnCloud = true;
		}	
		
		if(!isOracleOnCloud){
			setSid(oraSid);
		}
		
		isNewDynamicInfoTest = true;
		
	}
	 public void printOut(String message)
	 {
	    System.out.println(" >> [ " + MY_SDF.format(new Date()) +" ]  : [ " + reportingName + " ] : [ " + entity +" ] : [ DEBUG ] : >> " + message);
	 }
	public void computeMeasures(Hashtable measureTable) {
		
		
		if(isSSLEnabled){
			printOut("SSL enabled");
			// If any truststore value is blank, only a message is printed and the SSL table stays
			// unfilled.
			if(trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0){
				String protocol = "tcps";
				String hostIp = targetHost;
				String portNum = portNo;
				String dbName = this.oraSid;
				
				String urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+hostIp+")(PORT="+portNum+"))(CONNECT_DATA=(SERVICE_NAME="+dbName+")))";
				sslParametersHT.put("isSSLEnabled", "True");
				sslParametersHT.put("urlWithSSL", urlWithSSL);
				sslParametersHT.put("trustStorePath", trustStorePath);
				sslParametersHT.put("trustStoreType", trustStoreType);
				sslParametersHT.put("trustStorePassword", trustStorePassword);
				sslParametersHT.put("egReportName", reportingName);
				sslParametersHT.put("eGTestName", entity);
			}else{
				printOut("Please provide valid key store details");
			}
		}else{
			printOut("SSL is not enabled");
		}
		
		if(isInitCheckNeeded) {
			if(isSSLEnabled)
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, username, password, debug, reportingName, sslParametersHT);
			else
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, username, password, debug, reportingName);
			//getting Oracle_Version, isCDB or Multitendant DB or not
			ArrayList versionList = new ArrayList();
			versionList = ConnectionManager.getOracleVersionDetail(reportingName+":"+oraSid);
			// Index 2 is read for version 12 and above, so at least three entries are required:
			// index 0 the major version as Integer, index 1 the CDB flag text, index 2 the
			// multitenant flag text.
			if(versionList!=null && versionList.size() >2) {
				int majorVersion = ((Integer)versionList.get(0)).intValue();
				String isCDBStr = (String)versionList.get(1);
				if(isCDBStr.equalsIgnoreCase("true"))
					isCDB = true;
				if(majorVersion>=12) {
					isOracle12c = true;
					String isMTDB = (String)versionList.get(2);
					if(isMTDB.equalsIgnoreCase("true"))
						isMultitenantDb = true;
				}
				
				oraVersion = majorVersion;
				isInitCheckNeeded = false;
			} else {
				// Throttled: with the counter at 0 the first failure logs, and the counter then
				// climbs until it exceeds 5, so failures 1, 7, 13 and so on are logged.
				if (msgLogCounter>5 ||msgLogCounter==0 ) {
					logToErrorFile("INFO ",entity+" Couldn't able to find oracle version, versionList :"+versionList, " targetHost:"+targetHost+" reportingName :" +reportingName +" Port :"+portNo+" SID :"+oraSid);
					msgLogCounter =0;
				}
				msgLogCounter++;
			}
		}
		
		if(isDataguardEnabled) {
			Hashtable statusHt = new Hashtable();
			if(isSSLEnabled)
				statusHt = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, username, password, debug, reportingName, sslParametersHT);
			else
				statusHt = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, username, password, debug, reportingName);
			if(statusHt !=null && statusHt.size() >0) {
				// Entries 2 and 3 of the status list are the database role and state; a missing
				// table or list also ends the call without measures.
				ArrayList statusList = (ArrayList) statusHt.get(reportingName+":"+oraSid);
				String dbRole ="",dbState="";
				if(statusList !=null && statusList.size()>0) {
					dbRole = (String)statusList.get(2);
					dbState = (String)statusList.get(3);
					if(!dbRole.equalsIgnoreCase("PRIMARY") && dbState.equalsIgnoreCase("MOUNTED"))
						return;
				} else {
					return;
				}
			} else {
				return;
			}
		}
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		ArrayList measureList = new ArrayList();
		
		double PGA_hit_pct=-5;
		// Joins v$pgastat to itself three times by row name to get one row of target MB, in-use MB
		// and hit percentage, plus usage percentage as in-use over target times 100, or -5 when
		// the target is 0.
		String PGA_usage_query = "select round(a.value/1024/1024,2) initial_pga_allocated_mb, round(b.value/1024/1024,2) current_pga_size_mb, c.value pga_hit_pct, "+
		                         "case when a.value >0 then round((b.value/a.value)*100,2) else -5 end  "+
								  "as pga_usage_pct from v$pgastat a,v$pgastat b, v$pgastat c where "+
								  "a.name='aggregate PGA target parameter' and b.name='total PGA inuse' and c.name='cache hit percentage'";
		System.out.println(entity+ " query :"+PGA_usage_query);
		// -5 marks a value that was never read.
		double initial_pga_allocated_mb=-5;
		double current_pga_size_mb=-5;
		double pga_hit_pct=-5;
		double pga_usage_pct=-5;
		try {
			// A multitenant database that is not a CDB gets no measures; with the shared counter
			// and threshold 3, the message appears on calls 1, 5, 9 and so on.
			if(isMultitenantDb && !isCDB) {
				if (msgLogCounter>3 ||msgLogCounter==0 ) {
					logToErrorFile("INFO","OraPgaTest doesnot run for PDB : ", "targetHost:"+targetHost+" reportingName :" +reportingName +" Port :"+portNo+" SID :"+oraSid);
					msgLogCounter=0;
				}
				msgLogCounter++;
				return;
			}
			
			if(isSSLEnabled)
				conn = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, username, password, debug, sslParametersHT);
			else
				conn = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, username, password, debug);
		} catch(Exception e) {
			e.printStackTrace();
			logToErrorFile("[OraPgaTest] compute Measure()","failed to connect database", e.toString());
			return;
		}
		if(conn ==null){
            System.out.println("OraPgaTest Connection is null targetHost:"+targetHost+" CurrentTime:"+new Date());
			logToErrorFile("Error  :", entity,"Connection is null targetHost:"+targetHost+" reportingName :" +reportingName +" Port :"+portNo+" SID :"+oraSid);                
            return;
        }

		try{
			stmt = conn.createStatement();
		}catch(Exception ef){
			logToErrorFile("Error :", "OraPgaTest"+ " Failed to Create Statement targetHost:"+targetHost+" reportingName :" +reportingName +" Port :"+portNo+" SID :"+oraSid,ef.toString());
		    ef.printStackTrace();
		    // The connection is closed here because the later finally block is never reached on
		    // this path.
		    closeConn(conn);
	        return;
		}
		try{
			String memory_target_size_mb_query ="";
			String sga_target_size_mb_query ="";
			double memory_target_size_mb=0;
            double sga_target_size_mb=0;
			double pga_target_size_mb = 0;
			// Each loop keeps the last row's value; if a parameter row is missing its target stays
			// 0.
			if(oraVersion>=11) { 
				memory_target_size_mb_query = "select round(VALUE/1024/1024,2) memory_target_SIZE_MB from v$parameter where name='memory_target'";
				sga_target_size_mb_query = "select round(VALUE/1024/1024,2) SGA_target_SIZE_MB from v$parameter where name='sga_target'";
				rs = stmt.executeQuery(memory_target_size_mb_query);
				while(rs.next())
					memory_target_size_mb = rs.getDouble(1);
				closeRs(rs); rs = null;
				rs = stmt.executeQuery(sga_target_size_mb_query);
				while(rs.next())
					sga_target_size_mb = rs.getDouble(1);
				closeRs(rs); rs = null;
					
			}
			rs = stmt.executeQuery(PGA_usage_query);
			while(rs.next()){
				// A new list per row, so each row is reported on its own through addNewMeasure.
				measureList = new ArrayList();
				initial_pga_allocated_mb = rs.getDouble(1);
				current_pga_size_mb = rs.getDouble(2);
				pga_hit_pct = rs.getDouble(3);
				if(oraVersion>=11) {
					// Example: memory_target 4096 MB and sga_target 3072 MB give a 1024 MB PGA
					// target, so 512 MB in use is 50%; when memory_target is unset the difference
					// is not positive and the query's own percentage is used.
					pga_target_size_mb = memory_target_size_mb - sga_target_size_mb;
					if(pga_target_size_mb >0)
						pga_usage_pct = (current_pga_size_mb/pga_target_size_mb)*100;
					else
						pga_usage_pct = rs.getDouble(4);
				} else {
					pga_usage_pct = rs.getDouble(4);
				}
				double diffPgaUsgae = -5;
				// Above 100 the percentage is capped and the overflow in MB is kept, e.g. 1200 MB
				// in use against a 1000 MB aggregate target gives 200; below 100 the overflow is
				// 0, and exactly 100 leaves it at -5.
				if(pga_usage_pct>100) {
					pga_usage_pct = 100;
					diffPgaUsgae = current_pga_size_mb - initial_pga_allocated_mb;
				} else if(pga_usage_pct<100) {
					diffPgaUsgae = 0;
				}
				measureList.add(new Double(current_pga_size_mb));
				measureList.add(new Double(pga_hit_pct));
				measureList.add(new Double(pga_usage_pct));
				// The fourth value is added only when more than three measures are configured, and
				// a negative overflow is reported as -5.
				if(measureCount>3) {
					if(diffPgaUsgae<00) diffPgaUsgae = -5;
					measureList.add(new Double(diffPgaUsgae));
				}
				System.out.println(entity + " measureList :"+measureList);
				addNewMeasure(measureList);
			}

			// The finally block closes these again; closing an already closed JDBC object has no
			// effect.
			closeRs(rs);
			closeStmt(stmt);
			closeConn(conn);

		}catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error  :", entity + " ComputeMeasures() exception while uploading targetHost:"+targetHost+" reportingName :" +reportingName +" Port :"+portNo+" SID :"+oraSid,e.toString());
			System.out.println("Exception Occured in OraPgaTest.computeMeasures():"+e.toString());
		}finally{
			closeRs(rs);
			closeStmt(stmt);
			closeConn(conn);
		}

	}

	/**
	 * Returns -5 when the text does not parse, including null, so "12.5" gives 12.5 and "abc"
	 * gives -5.
	 */
	public double stringToDouble(String oldVal) {
		double newVal=-5;
		try {
			newVal = Double.parseDouble(oldVal);
		} catch(Exception e) {
			newVal=-5;
		}
		return newVal; 
	}
	/**
	 * Errors on close are ignored; setting rs to null changes only this parameter, so callers
	 * reset their own variable as computeMeasures does after each query.
	 */
	private void closeRs(ResultSet rs) {
		try {
			if(rs!=null) {
				rs.close();
				rs=null;
			}
		} catch (Exception e) {}

	}
	/**
	 * Catches Throwable as well, so a failure while closing never reaches the caller and is only
	 * printed.
	 */
	private void closeStmt(Statement stmt) {
		try {
			if(stmt !=null) {
				stmt.close();
				stmt = null;
			}
		}catch(Exception e) {
			e.printStackTrace();
		} catch(Throwable e) {
			e.printStackTrace();
		}
	}
	private void closeConn(Connection conn) {
		try {
			if(conn !=null) {
				conn.close();
				conn = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	/**
	 * computeMeasures does not read the table passed to it; results go through addNewMeasure.
	 */
	public static void main(String args[]){
		OraPgaTest pga = new OraPgaTest(args);
		Hashtable measuresHt = new Hashtable();
		pga.computeMeasures(measuresHt);
	}	
}
