/*
 * Collects Oracle temporary-tablespace measures: for each tablespace it reports maximum size,
 * allocated size, used and free space, free space against the maximum, and a free percentage, plus
 * a detail list of the sessions using the most temp space. The constructor reads and normalises
 * the connection parameters once. Each computeMeasures run then builds optional SSL parameters,
 * checks Data Guard and the database version (until the version is known), and stops early on a
 * mounted non-primary database. It then runs a per-session detail query and a per-tablespace size
 * query on one statement. Detail rows are grouped, sorted and joined into strings in
 * usedSpaceDDHash, size rows go to addNewMeasure, and the result set, statement and connection are
 * closed at the end.
 */
import com.eg.EgCrypt;
import com.eg.EgTesterInfo;
import com.egurkha.util.EgSorter;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class OraTempTbsTest extends GenericTest
{
    private String oraSid = "";
    private String username = "";
    private String password = "";
    private static final int TEMP_DATAFILES_MEASURE_COUNT = 6;
	private boolean isOracle12c= false;
    private boolean isCDB = false;
    private boolean isAboveOracle10G = false;
    private boolean isMultitenantDb = false;
    private boolean isDataguardEnabled = false;
	/**
	 * Cleared only once the version details come back with at least three entries, so the Data
	 * Guard and version checks repeat on every run until then.
	 */
	private boolean isInitCheckNeeded = true;
	public boolean isOracleOnCloud = false;
	/**
	 * Static, so all instances share one separator; it is filled once, under the sync0 lock, from
	 * the agent's tester info.
	 */
	private static String fieldSep = new String("");
	private static String sync0 = new String("x");
	/**
	 * Maps a tablespace name to a list of separator-joined session rows; it is replaced at the
	 * start of every computeMeasures run and in freeTest.
	 */
	public Hashtable usedSpaceDDHash = new Hashtable();
    /**
     * Throttles the "version not found" log message so it does not appear on every failing run.
     */
    private int msgLogCounter = 0;
    private String isSSL="";
    private String trustStorePath="";
    private String trustStoreType="";
    private String trustStorePassword="";
    private boolean isSSLEnabled=false;
	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
	/**
	 * Filled only when SSL is on and all three truststore values are non-blank; the SSL overloads
	 * of ConnectionManager receive it whenever SSL is enabled.
	 */
	private Hashtable sslParametersHT=new Hashtable();

    public OraTempTbsTest(String[] args)
    {
        super(args);
        setMeasureCount(measureCount);
        username = getValueForParam("user");
        password = getValueForParam("password");
        // The SID comes from "info" and falls back to "oracle_sid" when that parameter is absent.
        oraSid = getValueForParam("info");
		if(oraSid == null){
			oraSid = getValueForParam("oracle_sid");
		}
		String hosted = getValueForParam("cloud_hosted");
		if(hosted != null && (hosted.trim().equalsIgnoreCase("true") || hosted.trim().equalsIgnoreCase("yes") || hosted.trim().equalsIgnoreCase("y")))
		{
			isOracleOnCloud = true;
		}
        // A cloud-hosted target is not given a SID through setSid.
        if(!isOracleOnCloud)
        {
            setSid(oraSid);
        }
        isSSL = getValueForParam("ssl");
        // SSL counts as on for "true", "yes", "T" or "Y" in any letter case; any other value, or
        // no value, turns it off.
        if(isSSL!=null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y"))){
        	isSSLEnabled=true;
        }else{
        	isSSLEnabled=false;
        }

        trustStorePath = getValueForParam("truststore_path");
        if (trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none")){
        	trustStorePath="";
        }
        trustStoreType = getValueForParam("truststore_type");
        if (trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none")){
        	trustStoreType="";
        }
        trustStorePassword = getValueForParam("truststore_password");
        // The truststore password, like the user password below, is decrypted only when it is
        // present and is not the literal "NULL" or "none".
        if (trustStorePassword != null && !trustStorePassword.equalsIgnoreCase("NULL") && !trustStorePassword.equalsIgnoreCase("none")){
        	trustStorePassword = EgCrypt.decrypt(trustStorePassword);
        }else{
        	trustStorePassword="";
        }

        if (username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none")){
        	username="";
        }
        if (password != null && !password.equalsIgnoreCase("NULL") && !password.equalsIgnoreCase("none")){
        	password = EgCrypt.decrypt(password);
        }else{
        	password="";
        }

        if (oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")){
        	oraSid="";
        }
		isNewDynamicInfoTest = true;
		// Double-checked locking: the outer test skips the lock once the shared separator is set,
		// and the inner test stops a second thread from loading it again.
		if(fieldSep.length()==0){
			synchronized (sync0){
				if(fieldSep.length()==0){
					EgTesterInfo tmpTestInfo = new EgTesterInfo("agent");
					fieldSep = tmpTestInfo.getDDSeparator1();
				}
			}
		}
		needAgentlessDD  = true;
    }
	 
	
	public void printOut(String msg){
		System.out.println(" >> [ "+MY_SDF.format(new Date())+" ] "+" : [ "+reportingName +" ] : [ "+entity+" ] : [ DEBUG ] : >> "+msg);
	}

    /**
     * Returns without adding any measures on a connection failure, on a statement failure, or when
     * a Data Guard database is not usable. Any SQLException from the detail query is logged, and
     * the size query still runs afterwards.
     */
    public void computeMeasures(Hashtable measureTable)
    {
        Connection conn = null;
        String qry = "";
		
		if(isSSLEnabled)
		{
			printOut("SSL enabled");
			// The TCPS descriptor URL uses targetHost, portNo and the SID as SERVICE_NAME, and it
			// is built only when all three truststore values are non-blank.
			if(trustStorePath.trim().length()>0 && trustStoreType.trim().length()>0 && trustStorePassword.trim().length()>0)
			{
				String protocol = "tcps";
				String host = targetHost;
				String port = portNo;
				String serviceName = oraSid;
				String urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" + protocol + ")(HOST=" + host + ")(PORT=" + port + "))(CONNECT_DATA=(SERVICE_NAME=" + serviceName + ")))";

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
		
		// Reset at the start of each run, so tablespaces that have no session rows in this run
		// carry no detail from an earlier run.
		usedSpaceDDHash = new Hashtable();
		if(isInitCheckNeeded)
		{
		    if(isSSLEnabled)
			{
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, username, password, debug, reportingName, sslParametersHT);
				
			}else{
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, username, password, debug, reportingName);
			}
			ArrayList oraVersionDetails = new ArrayList();
			oraVersionDetails = ConnectionManager.getOracleVersionDetail(reportingName + ":" + oraSid);
			// Expects entry 0 to be the major version as an Integer, entry 1 a CDB flag string and
			// entry 2 a multitenant flag string.
			if (oraVersionDetails != null && oraVersionDetails.size() > 2 ) {
				int version = (Integer)oraVersionDetails.get(0);
				boolean cdbEnable = (((String)oraVersionDetails.get(1)).equalsIgnoreCase("true"))? true : false ;
				if (cdbEnable) {
					isCDB = true;
				}
				if ( version >= 12 ) {
					isOracle12c=true;
					boolean multitenant = (((String)oraVersionDetails.get(2)).equalsIgnoreCase("true"))? true : false ;
					if (multitenant){
						isMultitenantDb = true;
					}
				}
				// A version above 10 selects the dba_temp_free_space query; version 10 or lower
				// selects the v$sort_segment query.
				if ( version > 10 ) {
					isAboveOracle10G = true;
				} else {
					isAboveOracle10G = false;
				}
				isInitCheckNeeded = false; 
			} else {
				// When the version is unknown, the newer query is assumed for this run and the
				// check is retried on the next run.
				isAboveOracle10G=true;
				// Logs on runs where the counter is 0 or above 5. Run 1 logs with the counter at
				// 0, runs 2 to 6 see 1 to 5 and stay silent, and run 7 sees 6 and logs again, so
				// the message appears on every sixth failing run.
				if ( msgLogCounter > 5 || msgLogCounter == 0 ) {
					logToErrorFile("INFO ", entity + " " + "Couldn't able to find oracle version, versionList :"+oraVersionDetails, " targetHost:"+targetHost +" reportingName :"+reportingName + " Port :" + portNo + " SID :"+ oraSid );
					msgLogCounter = 0;
				}
				msgLogCounter ++;
			}
		}
		

        // The status list stored under reportingName:oraSid holds the role at index 2 and the open
        // mode at index 3. A database that is mounted but not primary, or that has no status at
        // all, yields no measures.
        if (isDataguardEnabled)
        {
            Hashtable outputHT =  new Hashtable();
            String role ="";String openMode="";
			if(isSSLEnabled)
			{
				outputHT = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, username, password, debug, reportingName, sslParametersHT);
			}else{
				outputHT = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, username, password, debug, reportingName);
			}
            if (outputHT != null && outputHT.size() != 0 ) {
                ArrayList oraVersionDetails = (ArrayList)outputHT.get(reportingName + ":" + oraSid);
                if (oraVersionDetails != null && oraVersionDetails.size() > 0 ) {
                    role = (String)oraVersionDetails.get(2);
                    openMode = (String)oraVersionDetails.get(3);
                    if (!role.equalsIgnoreCase("PRIMARY") && openMode.equalsIgnoreCase("MOUNTED")) {
                        return;
                    }
                } else {
                    return;
                }
            } else {
                return;
            }			
        }

        Statement stmt = null;
        ResultSet rs = null;
		// The older query turns v$sort_segment block counts into MB using db_block_size. It pairs
		// them with the summed maxbytes of the temp files, giving name, max MB, allocated MB and
		// free MB.
		if ( !isAboveOracle10G ) { 
			qry = "select ss.tablespace_name," +
					"dtf.max_size_mb total_size_mb," +
					"(allocated_blocks*ss.block_size)/1024/1024 allocated_size_mb," +
					"(ss.free_blocks*ss.block_size)/1024/1024 free_allocated_size_mb " +
					"from (select tablespace_name," +
					"used_blocks," +
					"free_blocks," +
					"(used_blocks+free_blocks) allocated_blocks," +
					"(select value from v$parameter where lower(name)='db_block_size') block_size " +
					"from v$sort_segment) ss," +
					"(select tablespace_name, " +
					"sum(maxbytes)/1024/1024 Max_Size_MB from dba_temp_files " +
					"group by tablespace_name) dtf " +
					"where ss.tablespace_name = dtf.tablespace_name";
		} else {
			// The newer query returns the same four columns, rounding bytes from
			// dba_temp_free_space and DBA_TEMP_FILES to whole MB by dividing by 1048576.
			qry="select A.TABLESPACE_NAME,B.MAXSIZE_MB TOTAL_SIZE_MB," +
					"ROUND(A.TABLESPACE_SIZE / 1048576 ) ALLOCATED_SIZE_MB," +
					"ROUND(A.FREE_SPACE / 1048576 ) FREE_ALLOCATED_SIZE_MB " +
					"from dba_temp_free_space a," +
					"(select tablespace_name,round(sum(maxbytes / 1048576)) MAXSIZE_MB " +
					"FROM DBA_TEMP_FILES " +
					"GROUP BY TABLESPACE_NAME " +
					") B " +
					"WHERE A.TABLESPACE_NAME=B.TABLESPACE_NAME";
		}
        try
        {
			// A multitenant database that is not a CDB is reached through the service-name
			// connection; every other case uses the SID connection.
			if(isMultitenantDb && !isCDB) 
			{
				if(isSSLEnabled)
				{
					conn = ConnectionManager.getOraServiceConn(entity, targetHost, portNo, oraSid, username, password, debug, sslParametersHT);
				}else{
					conn = ConnectionManager.getOraServiceConn(entity, targetHost, portNo, oraSid, username, password, debug);
				}
            } else {
				if(isSSLEnabled)
				{
					conn = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, username, password, debug, sslParametersHT);
				}else{
					conn = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, username, password, debug);
				}
            }
        } catch(Exception e) {
            e.printStackTrace();
            return;
        }
        // A null connection is logged and ends the run, because both queries need it.
        if(conn == null )
        {
            logToErrorFile("Error  :", entity, "Connection is null targetHost:"+targetHost +" reportingName :"+reportingName + " Port :" + portNo + " SID :"+ oraSid );
            return;
        }

        // This one statement serves both the detail query and the size query, and it is closed
        // only in the final finally block.
        try {
            stmt = conn.createStatement();
        } catch(Exception e) {
              logToErrorFile("Error :", "OraTempTbsTest Failed to Create Statement targetHost:"+targetHost +" reportingName :"+reportingName + " Port :" + portNo + " SID :"+ oraSid , e.toString());
            e.printStackTrace();
			closeConn(conn);
            return;
        }
		
		
		// The inner joins keep only temp segments whose session, tablespace and SQL area entry all
		// match. The ascending MB order here is later replaced by the descending sort in
		// getSortedList.
		String ddQuery ="SELECT SID,SERIAL#,t.username,program,machine,T.tablespace," +
		"SUM (T.blocks) * TBS.block_size / 1024 / 1024 mb_used," +
		"s.sql_text " +
		" FROM v$tempseg_usage t,dba_tablespaces TBS,v$sqlarea s,V$SESSION se " +
		" where  se.saddr=t.session_addr and t.session_num=se.serial# and T.tablespace = TBS.tablespace_name and s.sql_id=t.sql_id "+
		"group by SID,SERIAL#,t.username,program,machine,TBS.block_size, T.tablespace,s.sql_text ORDER BY mb_used,username ";
		System.out.println(entity+ " ddQuery :"+ddQuery );
		Hashtable ddUsedSpaceHash = new Hashtable();
		ArrayList valuesList = new ArrayList();
		String sqlText = "";
		// These holders are declared outside the loop, so sqlText carries over from the previous
		// row, as the comment below notes.
		double sid = 0.0;
		double se_serial = 0.0;
		double mb_used = 0.0;
		String username = "";
		String tablspaceName= "";
		String program = "";
		String machine = "";
		try {
			rs = stmt.executeQuery(ddQuery);
			while (rs.next())
			{
				valuesList = new ArrayList();
				sid = rs.getDouble(1);
				se_serial = rs.getDouble(2);
				username = rs.getString(3);
				program = rs.getString(4);
				machine = rs.getString(5);
				tablspaceName  =  rs.getString(6);
				mb_used  =  rs.getDouble(7);
				String rawSqlText = rs.getString(8);
				// sqlText keeps its previous value when this row has no SQL text
				if ( rawSqlText != null && rawSqlText.trim().length() > 0 ) {
					StringBuffer fmtSqlText = new StringBuffer();
					// The SQL text is split on newlines and each line is trimmed before they are
					// joined without a space, so "SELECT *\n  FROM t" becomes "SELECT *FROM t".
					StringTokenizer st = new StringTokenizer(rawSqlText, "\n");
					while(st.hasMoreTokens()) {
						fmtSqlText.append(st.nextToken().trim());
					}
					sqlText = fmtSqlText.toString();
				}
				if (sqlText == null || sqlText.trim().equalsIgnoreCase("null") || sqlText.trim().length() == 0 ) {
					sqlText = "-";
				}

				if (username == null || username.trim().length() == 0 ) {
					username = "-";
				}

				// Rows without a tablespace name are dropped, because the grouping below is keyed
				// on that name.
				if ( tablspaceName == null || tablspaceName.trim().length() == 0 ) {
					continue;
				} else {
					tablspaceName = tablspaceName.trim();
				}

				// Fixed layout read by getSortedList: 0 SID, 1 serial, 2 user, 3 program, 4
				// machine, 5 MB used, 6 SQL text.
				valuesList.add(new Double(sid));
				valuesList.add(new Double(se_serial));
				valuesList.add(username);
				valuesList.add(program);
				valuesList.add(machine);
				valuesList.add(new Double(mb_used));
				valuesList.add(sqlText);


				// Rows from the same tablespace are gathered into one list of row lists.
				if(ddUsedSpaceHash.containsKey(tablspaceName)){
					ArrayList alreadyValues = new ArrayList();
					alreadyValues = (ArrayList)ddUsedSpaceHash.get(tablspaceName);
					alreadyValues.add(valuesList);
					ddUsedSpaceHash.put(tablspaceName,alreadyValues);
				}else{
					ArrayList tmpLi = new ArrayList();
					tmpLi.add(valuesList);
					ddUsedSpaceHash.put(tablspaceName,tmpLi);
				}
			}
			closeRs(rs);
			System.out.println(entity + " ddUsedSpaceHash :"+ddUsedSpaceHash ); 
	    }
		catch (SQLException e) {
			e.printStackTrace();
			logToErrorFile("Error  :", entity + " while executing ddQuery targetHost:"+targetHost +" reportingName :"+reportingName + " Port :" + portNo + " SID :"+ oraSid , e.toString());
		}
		finally{
			closeRs(rs);
		}


        try {
            rs = stmt.executeQuery(qry);

            String tableSpaceName = "";
            // the percentage keeps its previous value when a row cannot compute it; free MB against max is reset per row
            double maxSize = -5, const_temp_freeSpace = -5, FreeSpace = -5;

            while(rs.next())
            {
                ArrayList valueList =  new ArrayList();
                const_temp_freeSpace = -5;

                tableSpaceName = rs.getString(1);
                double maxSizeDb = stringToDouble(rs.getString(2));
                double AllocatedTotalSizeDb = stringToDouble(rs.getString(3));
                double freeSpaceInTempTbs = stringToDouble(rs.getString(4));
                double usedSpaceinTempTbs = 0;
                // Used space is the absolute difference between allocated and free, and it stays 0
                // when either is the -5 parse sentinel. For example, allocated 100 and free 30
                // give used 70.
                if ( AllocatedTotalSizeDb >= 0 && freeSpaceInTempTbs >= 0 ) {
                    if (AllocatedTotalSizeDb > freeSpaceInTempTbs) {
                        usedSpaceinTempTbs = AllocatedTotalSizeDb - freeSpaceInTempTbs;
                    } else {
                        usedSpaceinTempTbs = freeSpaceInTempTbs - AllocatedTotalSizeDb;
                    }
                }
                // With a maximum of 500 and used 70, the free space against the maximum is 430 and
                // the percentage is 86. With no positive maximum, the percentage is free over
                // allocated, so 30/100 gives 30.
                if (maxSizeDb > 0) {
                    const_temp_freeSpace = maxSizeDb - (usedSpaceinTempTbs);
                    FreeSpace = (const_temp_freeSpace / maxSizeDb) * 100;
                } else {
                    if (AllocatedTotalSizeDb > 0) {
                        FreeSpace = (freeSpaceInTempTbs / AllocatedTotalSizeDb) * 100;
                    }
                }
				
				// Detail is stored only for tablespaces that have session rows in this run, under
				// the same name used for the measure.
				if(ddUsedSpaceHash.containsKey(tableSpaceName)){
					ArrayList existedValues = new ArrayList();
					existedValues = (ArrayList)ddUsedSpaceHash.get(tableSpaceName);
					valuesList = getSortedList(existedValues);
					usedSpaceDDHash.put(tableSpaceName,valuesList);
				}
				System.out.println(entity + " UsedSpaceDDHash :"+usedSpaceDDHash ); 
				// The six values are added in this fixed order, matching the index notes beside
				// them.
				valueList.add(new Double (maxSizeDb));  //0
                valueList.add(new Double (AllocatedTotalSizeDb)); //1
                valueList.add(new Double(usedSpaceinTempTbs));  //2
				valueList.add(new Double (freeSpaceInTempTbs)); //3
                valueList.add(new Double(const_temp_freeSpace));  //4
                valueList.add(new Double(FreeSpace)); //5

				System.out.println("[OraTempTbsTest]info======>"+ tableSpaceName+"output"+valueList);
				addNewMeasure(tableSpaceName, valueList);

            }
        } catch(Exception e) {
            e.printStackTrace();
            logToErrorFile("Error  :", entity + " ComputeMeasures() exception while uploading targetHost:"+targetHost +" reportingName :"+reportingName + " Port :" + portNo + " SID :"+ oraSid , e.toString());
            System.out.println("Exception Occured in OraTempTbsTest.computeMeasures():" + e.toString());
        }
        finally
        {
            closeRs(rs);
            closeStmt(stmt);
            closeConn(conn);
        }
    }

    /**
     * Returns -5 for a null or unparsable value, because parseDouble throws on both and the catch
     * supplies the sentinel that the callers test for.
     */
    public double stringToDouble(String inputString){
        double col_freeSpace=-5.0;
        try{
            col_freeSpace = Double.parseDouble(inputString);
        }catch(Exception e){
            col_freeSpace = -5;
        }
        return col_freeSpace;
    }

    private void closeRs(ResultSet set) {
        if ( set != null ) {
            try {
                set.close();
                set = null;
            } catch (Exception e1) {
            }
        }
    }

    private void closeStmt(Statement stmt) {
        if ( stmt != null ) {
            try {
                stmt.close();
                stmt = null;
            } catch (Exception e1) {
                e1.printStackTrace();
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    private void closeConn(Connection conn) {
        if ( conn != null ) {
            try {
                conn.close();
                conn = null;
            } catch (Exception e1) {
                e1.printStackTrace();
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }
	
	/**
	 * Trims a non-blank value and turns null or blank into "-".
	 */
	private String getDDValue(String inputValue){
		String outvalue = "";
		if ( inputValue != null && inputValue.trim().length() != 0 ) {
			outvalue=inputValue.trim();
		} else {
			outvalue = "-";
		}
		return outvalue;
	}

	/**
	 * Hands the row lists to EgSorter, configured for seven columns, with a descending Double sort
	 * on column 6. Each non-empty row becomes one string of seven fields joined by the shared
	 * separator, with program, machine and SQL text passed through getDDValue. Loop exit is
	 * checked only after a row is added at position 4, so the list holds the first five rows when
	 * those are non-empty. SID, serial and MB appear in double form, for example "123.0".
	 */
	private ArrayList getSortedList(ArrayList values) {
		ArrayList ddList = new ArrayList();
		if ( values != null && values.size() > 0 ) {
			EgSorter sortvalues = new EgSorter(values, 7);
			ArrayList tmpList = (ArrayList)sortvalues.sort(6, "Double", "desc");
			ArrayList tmpValues = new ArrayList();
			for (int cnt = 0; cnt < tmpList.size(); cnt ++)
			{
				tmpValues = (ArrayList)tmpList.get(cnt);

				if ( tmpValues != null && tmpValues.size() > 0)
				{
					double col0 =  getDoubleVal((Double)tmpValues.get(0));
					double col1 =  getDoubleVal((Double)tmpValues.get(1));
					String col2 =  (String)tmpValues.get(2);
					String col3 =  (String)tmpValues.get(3);
					String col4 =  (String)tmpValues.get(4);
					double col5 =  getDoubleVal((Double)tmpValues.get(5));
					String col6 =  (String)tmpValues.get(6);
					String ddCol3 = getDDValue(col3);
					String ddCol4 = getDDValue(col4);
					String ddCol6 = getDDValue(col6);
					
					ddList.add(col0 + fieldSep + col1 + fieldSep + col2+ fieldSep +ddCol3+ fieldSep + ddCol4 + fieldSep + col5 + fieldSep + ddCol6);					
					if ( cnt == 4 ) {
						break;
					}
				}
			}
		}
		return ddList;
	}
	
		
	/**
	 * Treats a null Double as 0 so that joining a row never fails on a missing number.
	 */
	public double getDoubleVal(Double inVal){
		double outVal = 0;
		if(inVal != null){
			outVal = inVal.doubleValue();
		}
		return outVal;
	}
	
	/**
	 * Drops the detail map so the data from the last run is not kept.
	 */
	public void freeTest(){
		usedSpaceDDHash = new Hashtable();
	}
	
	/**
	 * Builds the test from the command-line parameters and runs one measurement pass with an empty
	 * measure table.
	 */
	public static void main(String args[]){
		new OraTempTbsTest(args).computeMeasures(new Hashtable());
	}
	
}
