/*
 * Polls the Oracle AWR segment history for objects above a size threshold and, between successive
 * polls, works out how much each owner's objects grew. The constructor reads and normalizes the
 * test parameters once. Each computeMeasures call checks version, Data Guard and container state,
 * then opens a plain or TCPS connection and loads current sizes into a keyed map. It compares that
 * map with the snapshot from the previous successful poll and, per owner, ranks objects by growth
 * share and by size. Ranked rows go into the two public detail hashes, which freeTest replaces;
 * per-owner and summary measures go to addNewMeasure, so growth needs at least two calls, as main
 * shows.
 */
import com.eg.EgCrypt;
import com.eg.EgTesterInfo;
import com.egurkha.util.EgSorter;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class OraTabGrwthTest extends GenericTest {
	
	private String username;
	private String password;
	private String oraSid;
	/**
	 * Static, so it is shared by every instance; the constructor fills it once from EgTesterInfo,
	 * and it joins the fields of each detail row.
	 */
	private static String fieldSep = new String("");
	/**
	 * Lock object used only to guard the one-time loading of fieldSep.
	 */
	private static String syncLock = new String("x");
	private boolean isOracle12c = false;
	private boolean checkOracleVersion = true;
	private boolean isCDB = false;
	/**
	 * Throttles repeated INFO messages; the version-lookup failure notice and the CDB notice both
	 * use this same counter.
	 */
	private int msgLogCounter =0;
	private boolean isMultitenantDb = false;
	/**
	 * Upper bound on detail rows kept per owner; it falls back to 10 when dd_row_count is missing
	 * or not an integer.
	 */
	private int ddRowCount = 10;
	/**
	 * Size threshold in GB for the history query; -1 or 0 switches to "any positive size", and a
	 * missing or "none" parameter keeps 1.0.
	 */
	private double table_size_GB = 1.0;
	final private double MILLISECONDS_TO_MINUTES_CONVERTION = 60000.0;
	private String excludeOwner = ""; 
	/**
	 * Owners to skip, stored trimmed and upper-cased; query rows are matched against it with an
	 * exact, case-sensitive contains.
	 */
	private ArrayList excludeOwnerList = new ArrayList(); 
	/**
	 * Owner key to a list of fieldSep-joined rows ranked by growth share, rebuilt per owner on
	 * each poll that has a prior snapshot.
	 */
	public Hashtable oraTabGrwthDDHash = new Hashtable();
	/**
	 * Owner key to a list of fieldSep-joined rows ranked by size, filled in step with
	 * oraTabGrwthDDHash.
	 */
	public Hashtable oraTabSizeDDHash = new Hashtable();
	/**
	 * Sizes in GB from the last poll that finished without an exception, keyed as
	 * owner#=#object#=#type; empty until then, which marks the first run.
	 */
	Hashtable prevHashTable = new Hashtable();
	private boolean isDataguardEnabled = false;
	/**
	 * Stays true until the version lookup returns more than two elements, so the Data Guard and
	 * version checks repeat on every poll until then.
	 */
	private boolean isInitCheckNeeded = true;
	private ArrayList excludeObjList = new ArrayList();
	private String isSSL = "";
	private String trustStorePath = "";
	private String trustStoreType = "";
	private String trustStorePassword = "";
	private boolean isSSLEnabled = false;
	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
	/**
	 * Connection settings passed to the SSL overloads; it is filled only when path, type and
	 * password are all non-blank.
	 */
	private Hashtable sslParametersHT = new Hashtable();

	/**
	 * Reads every parameter once; "NULL" and "none" (any case) count as absent, and password
	 * values are decrypted with EgCrypt only when present.
	 */
	public OraTabGrwthTest(String[] mArgs) {
		super(mArgs);
		setMeasureCount(measureCount);
		username = getValueForParam("user");
		password = getValueForParam("password");
		oraSid = getValueForParam("info");
		String rowNoStr = getValueForParam("dd_row_count");
		String removalDayStr = "";
		String table_size_GB_S = getValueForParam("table_size_GB");
		
		//Fall back to the object_size_GB parameter
		if(table_size_GB_S == null) {
			table_size_GB_S = getValueForParam("object_size_GB");
		}
		
		excludeOwner = getValueForParam("exclude_owner");
		String excludeObjectTypeStr = getValueForParam("exclude_object_type");
		
		isSSL = getValueForParam("ssl");
		// Accepts true, yes, T or Y in any case; anything else, including null, leaves SSL off.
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
		
		
			if(trustStorePassword != null && !trustStorePassword.equalsIgnoreCase("NULL") && !trustStorePassword.equalsIgnoreCase("none")) {
				trustStorePassword = EgCrypt.decrypt(trustStorePassword);
			} else {
				trustStorePassword = "";
			}

			if (username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none")) {
				username = "";
			}
			if (password != null && !password.equalsIgnoreCase("NULL") && !password.equalsIgnoreCase("none")) {
				password = EgCrypt.decrypt(password);
			} else {
				password = "";
			}
			if (oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none"))
				oraSid = "";
			try {
				// A null or non-numeric value throws here, so the catch restores the default of
				// 10.
				ddRowCount = Integer.parseInt(rowNoStr);
			} catch (Exception e) {
				ddRowCount = 10;
			}
			if (excludeOwner == null || excludeOwner.equalsIgnoreCase("NULL") || excludeOwner.equalsIgnoreCase("none"))
				excludeOwner = "none";
			// Parse failures keep 1.0, so a bad value never disables the threshold.
			if (table_size_GB_S != null && !table_size_GB_S.equalsIgnoreCase("none")) {
				try {
					table_size_GB = Double.parseDouble(table_size_GB_S);
				} catch (Exception e) {
					table_size_GB = 1.0;
				}

			}
			// A comma-separated list such as " sys, Scott " becomes [SYS, SCOTT].
			if (excludeOwner != null && excludeOwner.length() > 0 && !excludeOwner.equalsIgnoreCase("none")) {
				try {

					StringTokenizer stk = new StringTokenizer(excludeOwner, ",");
					while (stk.countTokens() > 0) {
						String owner = stk.nextToken().trim().toUpperCase();
						excludeOwnerList.add(owner);
					}
				} catch (Exception e) {
					logToErrorFile("Error :", entity + "  StringTokenizer ", e.toString());
					e.printStackTrace();
				}
			}
			// Object types are split and upper-cased the same way as owners, for example
			// "index,lob" becomes [INDEX, LOB].
			if (excludeObjectTypeStr != null && excludeObjectTypeStr.length() > 0 && !excludeObjectTypeStr.equalsIgnoreCase("none")) {
				try {
					StringTokenizer stk = new StringTokenizer(excludeObjectTypeStr, ",");
					while (stk.countTokens() > 0) {
						String mObjType = stk.nextToken().trim().toUpperCase();
						excludeObjList.add(mObjType);
					}
				} catch (Exception e) {
					logToErrorFile("Error :", entity + "  StringTokenizer ", e.toString());
					e.printStackTrace();
				}
			}
			setSid(oraSid);
			isNewDynamicInfoTest = true;
			// Double-checked load: the outer test skips the lock once fieldSep is set, and the
			// inner test stops a second thread that waited on the lock from loading it again.
			if(fieldSep.length() == 0){
				synchronized (syncLock) {
					 if(fieldSep.length() == 0)  {
						 EgTesterInfo tInfo = new EgTesterInfo("agent");
						 fieldSep = tInfo.getDDSeparator1();
					 }
				}

			}
	}
	
	public void printOut(String str) {
		// Prefixes each debug line with a millisecond timestamp, the reporting name and the
		// entity.
		System.out.println(" >> [ "+MY_SDF.format(new Date())+" ]  : [ "+reportingName+" ] : [ "+entity+" ] : [ DEBUG ] : >> "+str);
	}

	/**
	 * Runs one poll; measureTable is not read, and results leave only through addMeasures,
	 * addNewMeasure and the two detail hashes.
	 */
	public void computeMeasures(Hashtable measureTable) {
		
		if(isSSLEnabled) {
			printOut("SSL enabled");
			// Builds a TCPS descriptor URL that uses the info parameter as SERVICE_NAME; the table
			// is refilled on each poll, so changed host or port values carry through.
			if(trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0) {
				
				String protocol = "tcps";
				String host = targetHost;
				String portNumber = portNo;
				String sid = oraSid;
				String url = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+host+")(PORT="+portNumber+"))(CONNECT_DATA=(SERVICE_NAME="+sid+")))";
				
				sslParametersHT.put("isSSLEnabled", "True");
				sslParametersHT.put("urlWithSSL", url);
				sslParametersHT.put("trustStorePath", trustStorePath);
				sslParametersHT.put("trustStoreType", trustStoreType);
				sslParametersHT.put("trustStorePassword", trustStorePassword);
				sslParametersHT.put("egReportName", reportingName);
				sslParametersHT.put("eGTestName", entity);
			} else {
				printOut("Please provide valid key store details");
			}
		} else {
			printOut("SSL is not enabled");
		}
		
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String tableSizeQuery = "";
		Hashtable tableHash = new Hashtable();
		ArrayList growthRateAddedList;
		
		
		
		// Data Guard availability and version are looked up together and are retried on each poll
		// until a usable version list arrives.
		if (isInitCheckNeeded) {
			
			if(isSSLEnabled) {
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, username, password, debug, reportingName, sslParametersHT);
			} else {
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, username, password, debug, reportingName);
			}
			
			ArrayList oracleVersionDetails = new ArrayList();
			
			oracleVersionDetails = ConnectionManager.getOracleVersionDetail(reportingName+":"+oraSid);
			
			// Index 0 is the major version, index 1 the CDB flag and index 2 the multitenant flag,
			// the last honoured only from version 12 up.
			if(oracleVersionDetails != null && oracleVersionDetails.size() > 2) {
				int oracleVersion = (Integer) oracleVersionDetails.get(0);
				if(((String) oracleVersionDetails.get(1)).equalsIgnoreCase("true")) {
					isCDB = true;
				}
				if(oracleVersion >= 12) {
					isOracle12c = true;
					if(((String)oracleVersionDetails.get(2)).equalsIgnoreCase("true")) {
						isMultitenantDb = true;
					}
				}
				isInitCheckNeeded = false;
			}else {
				// Logs on the first failure and then on every sixth call, because the counter goes
				// back to 0 and is incremented right after each log.
				if(msgLogCounter > 5 || msgLogCounter == 0) {
					logToErrorFile("INFO ", entity+" Couldn't able to find oracle version, versionList :"+ oracleVersionDetails, " targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
					msgLogCounter = 0;
				}
				msgLogCounter++;
			}
		}
		if(isDataguardEnabled) {
			Hashtable dataGuardStatus = new Hashtable();
			if(isSSLEnabled) {
				dataGuardStatus = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, username, password, debug, reportingName, sslParametersHT);
			} else {
				dataGuardStatus = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, username, password, debug, reportingName);
			}
			if(dataGuardStatus == null || dataGuardStatus.size() == 0)
				return;
			
			ArrayList dgList = (ArrayList) dataGuardStatus.get(reportingName+":"+oraSid);
			if(dgList == null || dgList.size() <= 0)
				return;
			
			// Index 2 of the status list is the database role and index 3 the open mode.
			String databaseRole = (String) dgList.get(2);
			String openMode = (String) dgList.get(3);
			
			// A non-primary database that is only mounted cannot be queried, so the poll ends with
			// no measures and the previous snapshot is kept.
			if(!databaseRole.equalsIgnoreCase("PRIMARY") && openMode.equalsIgnoreCase("MOUNTED")) {
				return;
			}
		}
		
		// In a multitenant setup the root container is skipped; any other container is reached
		// through the service-name connection.
		if(isMultitenantDb) {
			if(isCDB) {
				if(msgLogCounter > 3 || msgLogCounter == 0) {
					logToErrorFile("INFO", "OraTabGrwthTest doesnot run for CDB : ", "targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
					msgLogCounter = 0;
				}
				msgLogCounter++;
				return;
			}
			
			if(isSSLEnabled) {
				conn = ConnectionManager.getOraServiceConn(entity, targetHost, portNo, oraSid, username, password, debug, sslParametersHT);
			}else {
				conn = ConnectionManager.getOraServiceConn(entity, targetHost, portNo, oraSid, username, password, debug);
			}
		}else {
			
			if(isSSLEnabled) {
				conn = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, username, password, debug, sslParametersHT);
			}else {
				conn = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, username, password, debug);
			}
		}
		
		
		// Without a connection nothing is reported, and prevHashTable keeps the older snapshot for
		// the next attempt.
		if(conn == null){
			logToErrorFile("Error  :", entity, "Connection is null "+ "targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
			return;
		}
		//Check table size
		try {
			
			// With any other threshold, for example 1.0, only objects larger than 1.0 GB are
			// returned.
			if(table_size_GB == -1d || table_size_GB == 0d){
				// row_number with r < 2 keeps only the newest snapshot row for each owner and object_name.
				tableSizeQuery =  "select * from "+
						"(select sn.snap_id,end_interval_time,owner,object_name,object_type,space_used_total/(1024*1024*1024),row_number() over (partition by owner,object_name"+
						" order by sn.snap_id desc,end_interval_time desc,object_name,space_used_total )  r "+
						"  from dba_hist_seg_stat s,dba_hist_seg_stat_obj o,dba_hist_snapshot sn"+
						" where "+
						"  s.obj# = o.obj#"+
						" and sn.snap_id = s.snap_id "+
						" and space_used_total/(1024*1024*1024) > 0"+
						" )"+
						"where r < 2";
			}else{
				tableSizeQuery =  "select * from "+
						"(select sn.snap_id,end_interval_time,owner,object_name,object_type,space_used_total/(1024*1024*1024),row_number() over (partition by owner,object_name"+
						" order by sn.snap_id desc,end_interval_time desc,object_name,space_used_total )  r "+
						"  from dba_hist_seg_stat s,dba_hist_seg_stat_obj o,dba_hist_snapshot sn"+
						" where "+
						"  s.obj# = o.obj#"+
						" and sn.snap_id = s.snap_id "+
						" and space_used_total/(1024*1024*1024) > "+table_size_GB+
						" )"+
						"where r < 2";
			}
			
			try{
				stmt = conn.createStatement();
			}catch(Exception e){
				logToErrorFile("Error :", entity+" Failed to Create Statement "+ "targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid, e.toString());
				e.printStackTrace();
				closeConn(conn);
				return;
			}
			System.out.println(entity+"::tableSizeQuery::"+tableSizeQuery+":"+"targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
			System.out.println(entity+"::excludeOwnerList::"+excludeOwnerList+":"+"targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
			System.out.println(entity+"::excludeObjList::"+excludeObjList+":"+"targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
			
			String dbName = "";
			String tableName = "";
			String tableType = "";
			double tableSizeInGB = 0d;
			String prevTableName = "";
			String prevDbName = "";
			
			// Columns 3 to 6 are owner, object name, object type and used space in GB, one row per
			// object after the r < 2 filter.
			rs = stmt.executeQuery(tableSizeQuery);
			while(rs.next()){
				dbName = rs.getString(3);
				tableName = rs.getString(4);
				tableType = rs.getString(5);
				tableSizeInGB = getDoubleValue(rs.getString(6));
				// Excluded owners and object types never reach tableHash, so they are left out of
				// growth, counts and the next snapshot.
				if(!excludeOwnerList.contains(dbName) && !excludeObjList.contains(tableType)){
					tableHash.put(dbName+"#=#"+tableName+"#=#"+tableType, new Double(tableSizeInGB));
				}
			}
			closeRs(rs);
			closeStmt(stmt);
			// The connection is released as soon as the rows are read; the finally block closes
			// everything again on every path, including early exceptions.
			closeConn(conn);
			System.out.println(entity+"::tableHash::"+tableHash+":"+"targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
			double totalObjectCount =0d;
			if(tableHash != null && tableHash.size() > 0){
				// With no snapshot from an earlier poll there is no growth to compare, so the else
				// branch reports three -5 values instead.
				if(prevHashTable != null && prevHashTable.size() > 0 ){// Check if this is first Run.
					double prevVal = 0d;
					double currVal = 0d;
					double growthRate = 0d;
					double growthInMB = 0d;
					prevTableName = "";
					prevDbName = "";
					Hashtable dbNameTableMap = new Hashtable();
					Hashtable dbNameTotalTableSizeMap = new Hashtable();
					
					String dbTableInfoStr = "";
					Enumeration keys = tableHash.keys();
					while(keys.hasMoreElements()){
						dbTableInfoStr = (String) keys.nextElement();
						growthRate = 0d;
						prevVal = 0d;
						growthInMB = 0d;
						currVal = (Double) tableHash.get(dbTableInfoStr);
						// An object missing from the previous snapshot keeps prevVal 0, so all of
						// its size counts as growth; for example a new 3 GB object adds 3 * 1024 =
						// 3072 MB.
						if(prevHashTable.containsKey(dbTableInfoStr)){
							prevVal = (Double) prevHashTable.get(dbTableInfoStr);
						}
						// growth since the previous poll, in MB
						if(currVal > prevVal){
							growthInMB = (currVal - prevVal) * 1024;
						}
						dbName = "";
						tableName ="";
						tableType = "";
						if(dbTableInfoStr.indexOf("#=#") > -1){
							System.out.println("Info::"+dbTableInfoStr);							
							ArrayList tempList = egTokenizer(dbTableInfoStr, "#=#");
							// A name that itself contains #=# splits into more than three parts,
							// and such an object is left out of the per-owner maps.
							if(tempList != null && tempList.size() == 3){
								dbName = (String) tempList.get(0);
								tableName = (String) tempList.get(1);
								tableType = (String) tempList.get(2);
								// Entry layout used by all later steps: 0 object name, 1 object
								// type, 2 current size in GB, 3 growth in MB; calcGrowth appends
								// 4, the growth share.
								ArrayList tableInfoList = new ArrayList();
								tableInfoList.add(tableName);
								tableInfoList.add(tableType);
								tableInfoList.add(new Double(currVal));
								tableInfoList.add(new Double(growthInMB));
								if(dbNameTableMap != null && dbNameTableMap.size() > 0){
									if(dbNameTableMap.containsKey(dbName)){
										ArrayList existingList = (ArrayList) dbNameTableMap.get(dbName);
										existingList.add(tableInfoList);
										dbNameTableMap.put(dbName, existingList);
									}else{
										ArrayList tempAL = new ArrayList();
										tempAL.add(tableInfoList);
										dbNameTableMap.put(dbName, tempAL);
									}
								}else{
									ArrayList tempAL = new ArrayList();
									tempAL.add(tableInfoList);
									dbNameTableMap.put(dbName, tempAL);
								}
								// Keeps the per-owner total of positive growth in MB, which
								// calcGrowth uses as the denominator for each object's share.
								if(dbNameTotalTableSizeMap != null && dbNameTotalTableSizeMap.size() > 0){
									if(dbNameTotalTableSizeMap.containsKey(dbName)){
										double mTotalTableSize = (Double) dbNameTotalTableSizeMap.get(dbName);
										if(growthInMB > 0){
											mTotalTableSize+= growthInMB; 
											dbNameTotalTableSizeMap.put(dbName, new Double(mTotalTableSize));
										}
									}else{
										dbNameTotalTableSizeMap.put(dbName, new Double(growthInMB));
									}
								}else{
									dbNameTotalTableSizeMap.put(dbName, new Double(growthInMB));
								}
							}
						
						}
					}
					// Each owner yields one measure row: the number of its objects above the
					// threshold, then index 3 and index 4 of the first entry in growth-share
					// order.
					Enumeration dbNameEnum = dbNameTableMap.keys();
					while(dbNameEnum.hasMoreElements()){
						dbName = (String)dbNameEnum.nextElement();
						ArrayList dbTableInfoList = (ArrayList) dbNameTableMap.get(dbName);
						double totalDBGrowthInMB = (Double) dbNameTotalTableSizeMap.get(dbName);
						System.out.println(entity+" :dbTableInfoList::"+dbTableInfoList+":"+"targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
						growthRateAddedList = calcGrowth(totalDBGrowthInMB,dbTableInfoList);
						System.out.println(entity+" :growthRateAddedList::"+growthRateAddedList+":"+"targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
						
						// Fills oraTabSizeDDHash for this owner; its sorted list is not used here.
						sortTablesBySizeGenDD(dbName, growthRateAddedList);
						ArrayList sortedTableList = sortTablesByGrowthGenDD(dbName, growthRateAddedList);
						// Each owner listed here has at least one entry, so get(0) on the sorted
						// list always has an element.
						ArrayList topEntityList = (ArrayList) sortedTableList.get(0);
						double oOraTabSize = (Double) topEntityList.get(3);
						double oOraTabGrowthRate = (Double) topEntityList.get(4);
						double tempDb = dbTableInfoList.size();
						totalObjectCount+=tempDb;
						ArrayList tempList = new ArrayList();
						tempList.add(new Double(tempDb));
						tempList.add(new Double(oOraTabSize));
						tempList.add(new Double(oOraTabGrowthRate));
						System.out.println(entity+" ::dbInfo:"+dbName+" :measureList:"+tempList+":"+"targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
						addNewMeasure(dbName, tempList);
					}
					
				}else{
					ArrayList temp = new ArrayList();
					temp.add(new Double(-5d));
					temp.add(new Double(-5d));
					temp.add(new Double(-5d));
					addMeasures(temp);
				}
			}else{
				ArrayList temp = new ArrayList();
				temp.add(new Double(-5d));
				temp.add(new Double(-5d));
				temp.add(new Double(-5d));
				addMeasures(temp);
			}
			// The Summary row is added on every poll that gets this far; on a first run its count
			// is 0, since only the growth branch adds to totalObjectCount.
			ArrayList summaryList = new ArrayList();
			summaryList.add(totalObjectCount);
			summaryList.add(-5d);
			summaryList.add(-5d);
			addNewMeasure("Summary", summaryList);
			// The snapshot is replaced only after a run with no exception, so the next poll
			// measures growth against this run's sizes.
			prevHashTable = (Hashtable) tableHash.clone();
		} catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("Error  :", entity+" ComputeMeasures() exception while uploading "+ "targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid, e.toString());
		}finally{
			closeRs(rs);
			closeStmt(stmt);
			closeConn(conn);
		}
		
	}
	
	/**
	 * Splits on a literal multi-character delimiter, unlike StringTokenizer, which treats each
	 * delimiter character separately. For example "SCOTT#=#EMP#=#TABLE" gives [SCOTT, EMP, TABLE].
	 * Adjacent or trailing delimiters produce empty strings, and a string without the delimiter
	 * gives a one-element list. Null or empty input returns null.
	 */
	public ArrayList egTokenizer(String str,String delimiter){

		if(str == null || str.length() == 0)
			return null;
		ArrayList tempList = new ArrayList();
		String[] tokenArray = null;
		int sepLength = delimiter.length();
		int index = 0;
		int nextIndex = 0;
		nextIndex = str.indexOf(delimiter);
		while (nextIndex >= 0){
			tempList.add(str.substring(index, nextIndex));
			index = nextIndex + sepLength;
			nextIndex = str.indexOf(delimiter, index);
		}
		tempList.add(str.substring(index));
		return tempList;
	}
	
	/**
	 * Appends each entry's share of the owner's total growth as index 4 and returns the same list.
	 * For example 50 MB of growth against an owner total of 200 MB gives 50 / 200 * 100 = 25.0.
	 */
	private ArrayList calcGrowth(double totalGrowthInMB, ArrayList dbTableInfoList){
		ArrayList tempList = null;
		double totalSize = 0d;
		double currSize = 0d;
		for (int i = 0; i < dbTableInfoList.size(); i++) {
			tempList = (ArrayList) dbTableInfoList.get(i);
			totalSize = (Double) tempList.get(3);
			currSize = totalSize / totalGrowthInMB * 100.0d;
			// When the owner grew by 0 MB in total, every share is set to 0.0 instead of the
			// division result.
			if(totalGrowthInMB <= 0)
				currSize = 0.0d;
			tempList.add(new Double(currSize));
			dbTableInfoList.set(i,tempList);
		}
		return dbTableInfoList;
	}
	/**
	 * Sorts the entries descending on index 4 (growth share) and returns the sorted list. Up to
	 * ddRowCount of them become detail rows for the owner, and ranking stops at the first share
	 * that is 0 or less.
	 */
	private ArrayList sortTablesByGrowthGenDD(String dbName, ArrayList growthRateAddedList) {
		EgSorter oSorter = new EgSorter(growthRateAddedList, 5);
		ArrayList sortedTableList = (ArrayList) oSorter.sort(4, "Double", "desc");
		ArrayList dbTableInfoList = new ArrayList();
		System.out.println("sortTablesByGrowthGenDD() sortedList::"+sortedTableList+":"+"targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
		ArrayList tempList = null;
		String dbName_ = "";
		String tableNameNdType_ = "";
		String tableSize = "";
		String tableGrowth = "";
		String tableGrowthRate = "";
		double growthRate = 0.0d;
		String tableName_ = "";
		for (int i = 0; i < sortedTableList.size()&& i != ddRowCount; i++) {
			tempList  = (ArrayList) sortedTableList.get(i);
			growthRate = (Double) tempList.get(4);
			
			if(growthRate <=0d)
				break;
			
			dbName_ = (String) tempList.get(0);
			tableName_ = (String) tempList.get(1);
			tableSize = ""+( removeExpAndRound((Double) tempList.get(2)));
			tableGrowth = ""+removeExpAndRound((Double) tempList.get(3));
			tableGrowthRate = ""+ removeExpAndRound(growthRate);
			tableNameNdType_ = "";
			// Row fields in order are entry index 0 (object name), a dash, the growth in MB, the
			// share, and entry index 1 (object type), joined by fieldSep.
			dbTableInfoList.add(dbName_ + fieldSep + "-" + fieldSep + tableGrowth + fieldSep + tableGrowthRate + fieldSep + tableName_);
		}
		System.out.println(entity+" :dbName::"+dbName+" ::ddList"+dbTableInfoList+":"+"targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
		oraTabGrwthDDHash.put(dbName, dbTableInfoList);
		return sortedTableList;
		
	}
	/**
	 * Sorts the entries descending on current size and stores up to ddRowCount rows for the owner
	 * in oraTabSizeDDHash, including objects that did not grow.
	 */
	private ArrayList sortTablesBySizeGenDD(String dbName,ArrayList growthRateAddedList) {
		EgSorter oSorter = new EgSorter(growthRateAddedList, 5);
		// The sort key is index 2 of the entry lists.
		ArrayList sortedTableList = (ArrayList) oSorter.sort(2, "Double", "desc");
		ArrayList dbTableInfoList = new ArrayList();
		System.out.println("sortTablesBySizeGenDD sortedList::"+sortedTableList+":"+"targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
		ArrayList tempList = null;
		String dbName_ = "";
		String tableNameNdType_ = "";
		String tableSize = "";
		String tableName_ = "";
		for (int i = 0; i < sortedTableList.size()&& i != ddRowCount; i++) {
			tempList  = (ArrayList) sortedTableList.get(i);
			dbName_ = (String) tempList.get(0);
			tableName_ = (String) tempList.get(1);
			tableSize = ""+( removeExpAndRound((Double) tempList.get(2)));
			tableNameNdType_ = "";
			// Row fields in order are entry index 0, the size in GB, two dashes, and entry index
			// 1, so size rows line up with the growth rows' columns.
			dbTableInfoList.add(dbName_ + fieldSep + tableSize + fieldSep + "-" + fieldSep + "-" + fieldSep + tableName_);
		}
		System.out.println(entity+" :dbName::"+dbName+" ::ddList"+dbTableInfoList+":"+"targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
		oraTabSizeDDHash.put(dbName, dbTableInfoList);
		return sortedTableList;
	}
	/**
	 * Replaces both detail hashes with empty tables, so rows from earlier polls are no longer
	 * visible through these fields.
	 */
	public void freeTest() {
		oraTabSizeDDHash = new Hashtable();
		oraTabGrwthDDHash = new Hashtable();
	}
	
	/**
	 * Null, empty, "none" or unparsable text all yield 0.0, so a bad size value adds an object
	 * with size 0 instead of failing the whole poll.
	 */
	private double getDoubleValue(String doubleStr){
		double returnVal = 0.0d;
		if(doubleStr == null || doubleStr.length() == 0 || doubleStr.equalsIgnoreCase("none")){
			returnVal = 0.0d;
		}else{
			try{
				returnVal = Double.parseDouble(doubleStr);
			}catch (Exception e) {
				returnVal = 0d;
			}
					
		}
		return returnVal;
	}
	/**
	 * Formats with at most four decimals and no exponent, for example 1234.567891 becomes
	 * "1234.5679" and 0.00001 becomes "0"; any exception returns "0.0".
	 */
	private static String removeExpAndRound(double doubleVal){
		String doubleStr = "0.0";
		try {
			doubleVal =  new BigDecimal(doubleVal).doubleValue();
			DecimalFormat df = new DecimalFormat("#.####");
			return df.format(doubleVal);
		} catch (Exception e) {
			return doubleStr;
		}
	}
	/**
	 * Close failures are ignored so that cleanup never interrupts the caller; closeStmt and
	 * closeConn print the error instead.
	 */
	private void closeRs(ResultSet rs){
		if (rs != null) {
			try {
				rs.close();
				rs= null;
			} catch (Exception e) {
				// ignore
			}
		}
	}
	private void closeStmt(Statement stmt){
		if (stmt != null) {
			try {
				stmt.close();
				stmt = null;
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			
		}
	}
	private void closeConn(Connection conn){
		if (conn != null) {
			try {
				conn.close();
				conn = null;
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			
		}
	}
    /**
     * Runs two polls ten seconds apart, so the second one has the first one's snapshot to compute
     * growth from.
     */
    public static void main(String arg[]) {
    	OraTabGrwthTest t_ = new OraTabGrwthTest(arg);
    	for(int i = 0; i < 2 ; i++){
	    	Hashtable res = new Hashtable();
	         try {
	        	t_.computeMeasures(res);
	        	Thread.sleep(10*1000);
	         } catch(Exception e){}
    	}
    }
}
