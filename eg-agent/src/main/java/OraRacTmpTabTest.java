/*
 * Measures temporary (sort) space per database instance and tablespace in an Oracle cluster, plus
 * an overall summary row. The constructor reads and normalizes the connection parameters,
 * decrypting the passwords, and builds one fixed query. computeMeasures then optionally builds a
 * TCPS connect string, opens a connection, and reports six values for each result row through
 * addNewMeasure. The descriptors it reports are kept in prevInfoList between calls, so that a
 * later failed run can report the same descriptors again with -1 values. main builds the test from
 * its arguments and runs one measurement.
 */
import com.eg.EgCrypt;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class OraRacTmpTabTest extends GenericTest {
	private String oraSid = "";
	private String userName = "";
	private String userPasswd = "";
	/**
	 * Stays true unless the constructor finds no usable service name; it decides whether
	 * connections use SERVICE_NAME or SID.
	 */
	private boolean service = true;
	private String serviceName = "";
	/**
	 * Value given to every measure of a descriptor when no fresh reading could be taken.
	 */
	private static final double DEFAULT_MINUS_ONE = -1L;
	/**
	 * Descriptors reported by the last run whose query succeeded; read by the failure paths in
	 * computeMeasures.
	 */
	private ArrayList prevInfoList = new ArrayList();
	private String qryString = "";
	private String isSSL="";
	private String trustStorePath="";
	private String trustStoreType="";
	private String trustStorePassword="";
	private boolean isSSLEnabled=false;
	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
	/**
	 * Filled only when SSL is on and all three trust store values are non-blank; it is passed to
	 * the connection call whenever SSL is on.
	 */
	private Hashtable sslParametersHT=new Hashtable();
	public OraRacTmpTabTest(String[] mainParamValues) {
		super(mainParamValues);
		setMeasureCount(measureCount);
		oraSid = getValueForParam("orasid");
		userName = getValueForParam("username");
		// Each of "username" and "orasid" falls back to an alternate parameter name ("user",
		// "sid") when it is absent.
		if(userName == null){
			userName = getValueForParam("user");
		}
		userPasswd = getValueForParam("password");
		serviceName = getValueForParam("servicename");
		if(oraSid == null){
			oraSid = getValueForParam("sid");
		}
		isSSL=getValueForParam("ssl");
		// Case-insensitive "true", "yes", "T" or "Y" turn SSL on; anything else, including a
		// missing value, leaves it off.
		if(isSSL!=null&&(isSSL.equalsIgnoreCase("true")||isSSL.equalsIgnoreCase("yes")||isSSL.equalsIgnoreCase("T")||isSSL.equalsIgnoreCase("Y"))){
			isSSLEnabled=true;
		}else{
			isSSLEnabled=false;
		}
		trustStorePath=getValueForParam("truststore_path");
		// A missing value or the words NULL or none become an empty string, so later length checks
		// treat them as unset.
		if(trustStorePath==null||trustStorePath.equalsIgnoreCase("NULL")||trustStorePath.equalsIgnoreCase("none")){
			trustStorePath="";
		}
		trustStoreType=getValueForParam("truststore_type");
		if(trustStoreType==null||trustStoreType.equalsIgnoreCase("NULL")||trustStoreType.equalsIgnoreCase("none")){
			trustStoreType="";
		}
		trustStorePassword=getValueForParam("truststore_password");
		if(trustStorePassword==null||trustStorePassword.equalsIgnoreCase("NULL")||trustStorePassword.equalsIgnoreCase("none")){
			trustStorePassword="";
		}else{
			// Only a real value is decrypted; the sentinels stay empty and are never passed to
			// EgCrypt.
			trustStorePassword=EgCrypt.decrypt(trustStorePassword);
		}
		if(userName == null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none") || userName.length() == 0){
			userName = "";
		}
		if(oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none") || oraSid.length() == 0){
			oraSid = "";
		}
		if(userPasswd == null || userPasswd.equalsIgnoreCase("NULL") || userPasswd.equalsIgnoreCase("none") || userPasswd.length() == 0){
			userPasswd = "";
		}else{
			userPasswd = EgCrypt.decrypt(userPasswd);
		}
		// Without a usable service name the connection falls back to the SID.
		if(serviceName == null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") || serviceName.length() == 0){
			service = false;
		}
		// The query sums used and free blocks from gv$sort_segment per instance and tablespace,
		// converts blocks to MB with the tempfile block size, and takes max size as the greater of
		// the summed bytes and maxbytes. Its six columns are descriptor, tablespace, used, free
		// (max minus used), allocated and max. A null instance id becomes "DB0Sum", otherwise for
		// example instance 1 gives "DB01".
		qryString =
				"select db,tablespace_name,max(used_mbytes),max(maxsize_mb-used_mbytes) free_mbytes,max(allocated_size_mb),max(maxsize_mb)"
				+ " from (select 'DB0'||decode(inst_id,null,'Sum',inst_id) db,s.tablespace_name,(used_blocks*c.block_size)/1024/1024 used_mbytes,(free_blocks*c.block_size)/1024/1024"
				+ " free_mbytes,c.allocated_size_mb,c.mb_total maxsize_mb from (select inst_id,tablespace_name,sum(used_blocks) used_blocks,sum(free_blocks) free_blocks from gv$sort_segment"
				+ " group by inst_id,tablespace_name) s,(SELECT B.name,C.block_size,b.allocated_size_mb,b.tab_max_size_mb mb_total FROM (select a.ts#,a.name, sum(d.bytes)/1024/1024 allocated_size_mb,"
				+ "greatest(sum(d.bytes),sum(d.maxbytes))/1024/1024 tab_max_size_mb from v$tablespace a, dba_temp_files d where a.name=d.tablespace_name group by a.ts#,a.name) b,v$tempfile C WHERE B.ts#= C.ts#) C where s.tablespace_name "
				+ "= C.name) a group by db,tablespace_name order by 1, 2";
	}
	/**
	 * compute the required values by processing the resultSet
	 */
	public void computeMeasures(Hashtable measureTable) {
		String status = "";
		Connection con = null;
		Statement st = null;
		ResultSet rs = null;
		if (isSSLEnabled) {
			printOut("SSL enabled");
			// All three trust store values must be non-blank; otherwise only a message is printed
			// and the SSL table keeps whatever it held before.
			if(trustStorePath.trim().length()>0&&trustStoreType.trim().length()>0&&trustStorePassword.trim().length()>0){
				String protocol="tcps";
				String hostName=targetHost;
				String port=portNo;
				String databaseName=oraSid;
				String serviceName="";
				String urlWithSSL="";
				// For example host h, port p and service s give
				// jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=tcps)(HOST=h)(PORT=p))(CONNECT_DATA=(SERVICE_NAME=s))).
				if(service){
					serviceName=this.serviceName;
					urlWithSSL="jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+hostName+")(PORT="+port+"))"+
							"(CONNECT_DATA=(SERVICE_NAME="+serviceName+")))";
				}else{
					databaseName=this.oraSid;
					urlWithSSL="jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+hostName+")(PORT="+port+"))"+
							"(CONNECT_DATA=(SID="+databaseName+")))";
				}
				sslParametersHT.put("isSSLEnabled", "True");	
				sslParametersHT.put("urlWithSSL", urlWithSSL);
				sslParametersHT.put("trustStorePath", trustStorePath);
				sslParametersHT.put("trustStoreType", trustStoreType);
				sslParametersHT.put("trustStorePassword", trustStorePassword);
				sslParametersHT.put("egReportName", reportingName);
				sslParametersHT.put("eGTestName", entity);
			}
			else{
				printOut("Please provide valid key store details");
			}
		}else{
			printOut("SSL is not enabled");
		}
		printOut(" qryString :" + qryString + " for targetHost:" + this.targetHost + " reportingName :" + reportingName + " Port :" + this.portNo
		+ " SID :" + this.oraSid + " serviceName:" + this.serviceName);
		try {
			// The SSL overload also receives the SSL table; both calls share the same host, port,
			// SID, service and credentials.
			if(isSSLEnabled)
			con = ConnectionManager.getOraClstrConn(entity, this.targetHost, this.portNo, this.oraSid, service, this.serviceName, userName, userPasswd, debug, sslParametersHT);
			else
			con = ConnectionManager.getOraClstrConn(entity, this.targetHost, this.portNo, this.oraSid, service, this.serviceName, userName, userPasswd, debug);	
			// With no connection, each previously reported descriptor gets measureCount values of
			// -1; on the first run the list is empty, so nothing is reported.
			if(con == null){
				printOut("Connection is null ");
				this.logToErrorFile("[OraRacTmpTabTest] compute Measure()", "database conn is null ", "TargetHost" + this.targetHost);
				ArrayList measureList;
				String info;
				for (int c = 0; c < prevInfoList.size();){
					measureList = new ArrayList();
					info = (String)prevInfoList.get(c++);
					for (int i = 0; i < measureCount; i++){
						measureList.add(new Double(DEFAULT_MINUS_ONE));
					}
					printOut("info:" + info + " MeasureList :" + measureList);
					addNewMeasure(info, measureList);
				}
				return;
			}
			st = null;
			double overAllUsed = 0L;
		    double overAllFree = 0L;
		    double overAllTotal = 0L;
		    double overAllMax = 0L;
		    // Tracks tablespace names already counted, so that allocated and max size enter the
		    // overall sums once per tablespace.
		    Hashtable seenTabs = new Hashtable();
			try{
				st = con.createStatement();
			}catch (Exception e){
				e.printStackTrace();
				this.logToErrorFile("Error :", entity + " Failed to Create Statement targetHost:" + this.targetHost + "  reportingName :" + reportingName
						+ " Port :" + this.portNo + " SID :" + this.oraSid, e.toString());
				// A failed createStatement reports nothing at all, not even the -1 replay, before
				// returning.
				closeConn(con);
				return;
			}
			// If the query fails, the statement is closed and the error is passed on, so the last
			// known descriptors are reported again with -1.
			try{
				rs = null;
				rs = st.executeQuery(qryString);
				// The list is reset only after the query succeeds, so the failure paths above and
				// below can still replay the last known descriptors.
				prevInfoList = new ArrayList();
			}catch (Exception e){
				this.logToErrorFile("Error :", entity + " Exception while execute Query for targetHost:" + this.targetHost + " reportingName :" + reportingName
						+ " Port :" + this.portNo + " SID :" + this.oraSid + " serviceName:" + this.serviceName, e.toString());
				e.printStackTrace();
				closeST(st);
				throw e;
			}
			String usedStr = null;
			String freeStr = null;
			String totalStr = null;
			String maxStr = null;
			if (rs != null){
				while (rs.next()){
					ArrayList measureList = new ArrayList();
					String tmpInfo = rs.getString(1);
					// Rows with a blank descriptor or tablespace name are skipped and do not reach
					// the summary.
					if (tmpInfo != null && tmpInfo.trim().length() > 0){
						String info = tmpInfo.trim();
						tmpInfo = rs.getString(2);
						if(tmpInfo != null && tmpInfo.trim().length() > 0){
							usedStr = rs.getString(3);
							freeStr = rs.getString(4);
							totalStr = rs.getString(5);
							maxStr = rs.getString(6);
							double used = 0.0;
							double free = 0.0;
							double total = 0.0;
							double max = 0.0;
							double usedPer = 0.0;
							double freePer = 0.0;
							// A null numeric column makes trim throw, which ends the loop in the
							// outer catch and triggers the -1 replay.
							used = Double.valueOf(usedStr.trim()).doubleValue();
							free = Double.valueOf(freeStr.trim()).doubleValue();
							total = Double.valueOf(totalStr.trim()).doubleValue();
							max = Double.valueOf(maxStr.trim()).doubleValue();

							// For example used 200 and max 1000 give usedPer 20 and freePer 80;
							// both are taken against max size, not allocated size.
							usedPer = (used / max) * 100L;
							freePer = ((max - used) / max) * 100L;
							measureList.add(new Double(used));
							measureList.add(new Double(free));
							measureList.add(new Double(total));
							measureList.add(new Double(max));
							measureList.add(new Double(usedPer));
							measureList.add(new Double(freePer));
					        
							overAllUsed += used;
							// Used space adds up on every row, but total and max only on the first
							// row of each tablespace name. For example, TEMP with used 100 on
							// instance 1 and 50 on instance 2, max 1000, gives overall used 150
							// and max 1000.
							if (!seenTabs.containsKey(tmpInfo.trim())){
								seenTabs.put(tmpInfo.trim(), "");
								overAllTotal += total;
								overAllMax += max;
							}
							if (debug){
								printOut("info:==" + info + "_" + tmpInfo.trim());
								printOut("used:==" + used);
								printOut("free:==" + free);
								printOut("total:==" + total);
								printOut("max:==" + max);
								printOut("usedPer:==" + usedPer);
								printOut("freePer:==" + freePer);
								printOut("measureList:==" + measureList);
							}
							if(measureList != null && measureList.size() > 0){
								String schName = "";
								// the instance column holds "Sum" for the cluster-wide row
								if (info.indexOf("Sum") > -1){
										schName = info.substring(info.indexOf("Sum"), info.length());
										info = "Summary";
								}
								else{	
									// A per-instance descriptor joins instance and tablespace, for
									// example "DB01_TEMP"; it is also recorded for replay.
									info = info + "_" + tmpInfo.trim();
								}
								printOut(entity + " info :" + info + " measureList ::" + measureList + " targetHost :" + this.targetHost + " portNo :" + this.portNo);
								addNewMeasure(info, measureList);
								prevInfoList.add(info);
							}
						}
					}
				}
			}
			// Closed here and closed again in finally; the helpers only skip nulls, and JDBC close
			// on an already closed object has no effect.
			closeRS(rs);
			closeST(st);
			closeConn(con);
			// The overall percentages use the same formula as each row, applied to the overall
			// amounts, where each tablespace's allocated and max size count once.
			overAllFree = overAllMax - overAllUsed;
			// For example overall used 150 and max 1000 give 15 percent used and 85 percent free.
			double overAllUsedPer = (overAllUsed / overAllMax * 100L);
			double overAllFreePer = ((overAllMax - overAllUsed) / overAllMax * 100L);
			ArrayList summaryList = new ArrayList();
			summaryList.add(new Double(overAllUsed));
			summaryList.add(new Double(overAllFree));
			summaryList.add(new Double(overAllTotal));
			summaryList.add(new Double(overAllMax));
			summaryList.add(new Double(overAllUsedPer));
			summaryList.add(new Double(overAllFreePer));
			printOut(" Summary summaryList :" + summaryList + " for targetHost:" + this.targetHost + " reportingName :" + reportingName
					+ " Port :" + this.portNo + " SID :" + this.oraSid + " serviceName:" + this.serviceName);
			addNewMeasure("Summary", summaryList);
		}catch (Exception e){
			this.logToErrorFile(entity, " Exception  while executing computeMeasures() for targetHost :" + this.targetHost + " Port :" + this.portNo, e.toString());
			e.printStackTrace();
			ArrayList measureList;
			String info;
			// Any exception from the query, the parsing or the summary lands here, and each
			// descriptor from the last successful run is reported with measureCount values of -1.
			for (int c = 0; c < prevInfoList.size();){
				measureList = new ArrayList();
				info = (String)prevInfoList.get(c++);
				for (int i = 0; i < measureCount; i++){
					measureList.add(new Double(DEFAULT_MINUS_ONE));
				}
				printOut("Adding MeasureList :" + measureList);
				addNewMeasure(info, measureList);
			}
		}finally{
			try{
				closeRS(rs);
				closeST(st);
				closeConn(con);
			}catch (Exception ex){
				ex.printStackTrace();
			}
		}
	}
	/**
	 * Closes the result set if present and swallows any close error; the closeST and closeConn
	 * helpers below follow the same pattern for statements and connections.
	 */
	void closeRS(ResultSet rs){
		try{
			if (rs != null){
				rs.close();
			}
			rs = null;
		}catch (Exception e){
			rs = null;
		}
	}
	void closeST(Statement st){
		try{
			if (st != null){
				st.close();
			}
			st = null;
		}catch (Exception e){
			st = null;
		}
	}
	void closeConn(Connection con){
		try{
			if (con != null){
				con.close();
			}
			con = null;
		}catch (Exception e){
			con = null;
		}
	}
	/**
	 * Prints to standard output on every call, whatever the debug flag, prefixed with a
	 * millisecond timestamp, the reporting name and the entity.
	 */
	public void printOut(String s){
		System.out.println(" >> [ " + MY_SDF.format(new Date()) +" ] " + " : [ " + reportingName + " ] " + " : [ " + entity +" ] " +" : [ DEBUG ] : >> " + s);
	}
	/**
	 * Creates the test from the given parameters and runs computeMeasures() once.
	 *
	 * @param args
	 *            the test parameters
	 */
	public static void main(String[] args){
		// The table passed in starts empty; computeMeasures reports its results through
		// addNewMeasure, not through this table.
		Hashtable retHashTable = new Hashtable();
		OraRacTmpTabTest obj = new OraRacTmpTabTest(args);
		obj.computeMeasures(retHashTable);
	}
}
