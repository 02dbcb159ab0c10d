/*
 * Polls cumulative per-instance statistics from an Oracle cluster through gv$sysstat and reports,
 * for each instance, how much of each statistic was used per committed or rolled-back transaction
 * between two polls. The constructor reads and normalises the login, connection and truststore
 * parameters once. Each computeMeasures call opens a connection and runs thirteen queries through
 * executeQry, which append values into measureHash keyed by instance. It then turns the difference
 * against prevHash into per-transaction ratios handed to addNewMeasure. measureHash, prevHash,
 * prevInfoList and isFirstTime carry state from one call to the next, so calls must run one after
 * another on the same object.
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

public class OraRacTranWorkloadTest extends GenericTest {

	private String oraSid = "";
	private String user = "";
	private String passwd = "";
	private Connection conn = null;
	/**
	 * Starting value of each per-instance difference; every one is overwritten by getDiff before
	 * it is read.
	 */
	private double defValue = -1.0;
	private boolean isFirstTime = true;
	private String serviceName = "";
	/**
	 * Starts true and is cleared by the constructor when no usable service name is given;
	 * connections then use the SID in oraSid instead.
	 */
	private boolean service = true;
	/**
	 * Instance key to the list of thirteen raw values from an earlier run; compared with
	 * measureHash to get the differences.
	 */
	private Hashtable prevHash = new Hashtable();
	/**
	 * Replaced by a new table at the start of each computeMeasures call; executeQry appends one
	 * value per query to each instance's list, so a value's position equals the order in which its
	 * query ran.
	 */
	private Hashtable measureHash = new Hashtable();
	/**
	 * Reported for every measure of an instance when no connection or an exception prevents
	 * reading it; -5.0 is used instead when values were read but no difference can be taken.
	 */
	private static final double DEFAULT_MINUS_ONE = -1.0;
	/**
	 * Instance keys reported by the latest diff pass; tells the failure paths which instances to
	 * mark with -1.
	 */
	private ArrayList prevInfoList = new ArrayList();
	private String isSSL = "";
	private String trustStorePath = "";
	private String trustStoreType = "";
	private String trustStorePassword = "";
	private boolean isSSLEnabled = false;
	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
	/**
	 * Kept across runs; each SSL run with full truststore details overwrites the same seven keys,
	 * and the table is handed to ConnectionManager whenever SSL is enabled.
	 */
	private Hashtable sslParametersHT = new Hashtable();
	

    /**
     * Each parameter is treated as absent when it is null or the text NULL or none in any case,
     * and then becomes an empty string; the two secrets are passed through EgCrypt.decrypt only
     * when present.
     */
    public OraRacTranWorkloadTest( String []  args ) {
		
        super ( args ) ;
		setMeasureCount(measureCount);

		user = getValueForParam("username");
		passwd = getValueForParam("password");
		oraSid = getValueForParam("orasid");
		serviceName = getValueForParam("servicename");
		isSSL = getValueForParam("ssl");
		// Any of true, yes, T or Y, ignoring case, turns SSL on; anything else, including a
		// missing value, leaves it off.
		if(isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes")
				|| isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y")))
		{
			isSSLEnabled = true;
		}
		else
		{
			isSSLEnabled = false;
		}

		trustStorePath = getValueForParam("truststore_path");
		if(trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL")
				|| trustStorePath.equalsIgnoreCase("none"))
		{
			trustStorePath = "";
		}

		trustStoreType = getValueForParam("truststore_type");
		if(trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL")
				|| trustStoreType.equalsIgnoreCase("none"))
		{
			trustStoreType = "";
		}

		trustStorePassword = getValueForParam("truststore_password");
		if(trustStorePassword == null || trustStorePassword.equalsIgnoreCase("NULL")
				|| trustStorePassword.equalsIgnoreCase("none")) {
			trustStorePassword = "";
		}
		else
		{
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);
		}

		if(user == null || user.equalsIgnoreCase("NULL")
				|| user.equalsIgnoreCase("none"))
		{
			user = "";
		}

		if(passwd == null || passwd.equalsIgnoreCase("NULL") || passwd.equalsIgnoreCase("none"))
		{
			passwd = "";
		}
		else
		{
			//password is encrypted
			passwd = EgCrypt.decrypt(passwd);
		}

		if(oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none"))
		{
			oraSid = "";
		}

		// Unlike the other parameters, an empty service name also counts as absent here, so the
		// SID path is chosen.
		if(serviceName == null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") || serviceName.length() == 0)
		{
			service = false;
		}

	}

	public void printOut(String msg) {
		System.out.println(" >> [ " +  MY_SDF.format(new java.util.Date())  + " ]  : [ " + reportingName + " ] : [ "  + entity + " ] : [ DEBUG ] : >> " + msg);
	}

    /**
     * Connects, gathers one round of statistics and reports ratios; every exit inside the outer
     * try, including the early returns, passes through the finally block that closes the statement
     * and connection.
     */
    public void computeMeasures ( Hashtable measureTable ) {

        Statement stmt = null;
		ArrayList measureList =  new ArrayList();
		measureHash = new Hashtable();

		// Each query yields one row per instance, keyed as DBO followed by inst_id; the order in
		// which they run below fixes the list index, from 0 for redo size to 12 for the commit
		// plus rollback total.
		String queryRedoSizeBytes="select 'DBO'||inst_id,value redo_size_bytes from gv$sysstat where name='redo size'";
		String queryLogicalReadCnt="select 'DBO'||inst_id,value logical_reads_count from gv$sysstat where name='session logical reads'";
		String queryBlockChanges="select 'DBO'||inst_id,value block_changes_count from gv$sysstat where name='db block changes'";
		String queryPhysicalReadCnt="select 'DBO'||inst_id,value physical_reads_count from gv$sysstat where name='physical reads'";

		String queryPhysicalWriteCnt="select 'DBO'||inst_id,value physical_writes_count from gv$sysstat where name='physical writes'";
		String queryUserCalls="select 'DBO'||inst_id,value user_calls_count from gv$sysstat where name='user calls'";
		String queryParseCnt="select 'DBO'||inst_id,value parse_count from gv$sysstat where name='parse count (total)'";
		String queryHardParseCnt="select 'DBO'||inst_id,value hard_parse_count from gv$sysstat where name ='parse count (hard)'";


		// The division by 1024 happens in SQL, so index 8 already holds the scaled value.
		String queryWorkAreaMemoryInMB="select 'DBO'||inst_id,value/1024 WA_memory_MB from gv$sysstat where name='workarea memory allocated'";
		String queryLogins="select 'DBO'||inst_id,value as count_in_number from gv$sysstat where lower(name) ='logons cumulative'";
		String queryExecuteCount="select 'DBO'||inst_id,value execute_count from gv$sysstat where name='execute count'";
		String queryRollbacks="select 'DBO'||inst_id,value transaction_rollbacks_count from gv$sysstat where name='transaction rollbacks'";
		// Summing user commits and transaction rollbacks per instance gives the transaction count
		// that every other difference is divided by.
		String queryCommitRollbackCnt="select 'DBO'||inst_id,sum(value) from gv$sysstat where NAME in ('user commits','transaction rollbacks') group by inst_id";

		if(isSSLEnabled)
		{
			printOut("SSL enabled");
			// The SSL table is filled only when all three truststore details are non-blank;
			// otherwise a message is printed and the table keeps whatever it held before.
			if(trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0
					&& trustStorePassword.trim().length() > 0)
			{
				String protocol = "tcps";
				String url = "";
				String trustStore = "";

				String host = targetHost;
				String port = portNo;
				// This local String shadows the boolean field, which is why this.service is used
				// for the choice below.
				String service = "";
				String nw_role = "";
				String node = "";

				// For host db1, port 2484 and service orcl this builds
				// jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=tcps)(HOST=db1)(PORT=2484))(CONNECT_DATA=(SERVICE_NAME=orcl))).
				if(this.service)
				{
					service = serviceName;
					url = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol
							+")(HOST="+host+")(PORT="+port+"))(CONNECT_DATA=(SERVICE_NAME="
							+service+")))";
				}
				else
				{
					node = oraSid;
					url = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol
							+")(HOST="+host+")(PORT="+port+"))(CONNECT_DATA=(SID="
							+node+")))";
				}
				sslParametersHT.put("isSSLEnabled", "True");
				sslParametersHT.put("urlWithSSL", url);

				sslParametersHT.put("trustStorePath", trustStorePath);
				sslParametersHT.put("trustStoreType", trustStoreType);
				sslParametersHT.put("trustStorePassword", trustStorePassword);
				sslParametersHT.put("egReportName", reportingName);
				sslParametersHT.put("eGTestName", entity);
			}
			else
			{
				printOut("Please provide valid key store details");
			}
		}
		else
		{
			printOut("SSL is not enabled");
		}

        try {
			try {
				printOut("OraRacTranWorkloadTest before getting connection targetHost:" + this.targetHost + " CurrentTime:" + new java.util.Date());
				if(isSSLEnabled)
				{
					conn = ConnectionManager.getOraClstrConn(entity, targetHost, portNo, oraSid, service, serviceName,user,passwd,debug,sslParametersHT);
				}
				else
				{
					conn = ConnectionManager.getOraClstrConn(entity, targetHost, portNo, oraSid, service, serviceName,user,passwd,debug);
				}

			} catch(Exception e){
				e.printStackTrace() ;
				logToErrorFile("[OraRacTranWorkloadTest] compute Measure()", "failed to connect database", e.toString()) ;
				// Nothing is reported for this run; the finally block still runs.
				return ;
			}

			// Without a connection, each instance listed in prevInfoList gets measureCount values
			// of -1.0.
			if(conn == null) {
					printOut("OraRacTranWorkloadTest Connection is null targetHost:" + this.targetHost + " CurrentTime:" + new java.util.Date());
					logToErrorFile("[OraRacTranWorkloadTest] compute Measure()", "database conn is null ", "TargetHost" +targetHost) ;
					for(int c = 0; c < prevInfoList.size(); c++) {
						ArrayList tempList =  new ArrayList();
						String key = (String)prevInfoList.get(c);
						for (int i = 0; i < measureCount; i++) {
							 tempList.add(new Double(DEFAULT_MINUS_ONE));
						}
						printOut("Adding MeasureList :" + tempList );
						addNewMeasure(key,tempList);
					}
			} else {

				// Cleared only once a connection exists, so a null connection keeps the previous
				// run's instances for marking.
				prevInfoList = new ArrayList();
				try {
					stmt = conn.createStatement();
				} catch(Exception e){
					e.printStackTrace() ;
					closeConn(conn);
					return ;
				}
				// Each call appends to every instance list in measureHash, so reordering these
				// calls reorders the indexes read below.
				double redoSize = executeQry(stmt,queryRedoSizeBytes);
				double logicalReadCnt = executeQry(stmt,queryLogicalReadCnt);
				double blockChanges = executeQry(stmt,queryBlockChanges);
				double physicalReadCnt = executeQry(stmt,queryPhysicalReadCnt);
				double physicalWriteCnt = executeQry(stmt,queryPhysicalWriteCnt);
				double userCnt = executeQry(stmt,queryUserCalls);
				double parseCnt = executeQry(stmt,queryParseCnt);
				double hardParseCnt = executeQry(stmt,queryHardParseCnt);
				double workAreaMemory = executeQry(stmt,queryWorkAreaMemoryInMB);
				double logins = executeQry(stmt,queryLogins);
				double executeCnt = executeQry(stmt,queryExecuteCount);
				double rollbacks = executeQry(stmt,queryRollbacks);
				double commitRollbackTot = executeQry(stmt,queryCommitRollbackCnt);

				//if first time
				if(isFirstTime)
				{
					isFirstTime = false;
					ArrayList tempList =  new ArrayList();
					for(int i = 0; i < measureCount; i++)
					{
						tempList.add(new Double(-5.0));
					}
					addNewMeasure(tempList);
				}
				else
				{
					//if not first time
					if((prevHash != null && prevHash.size() > 0) && (measureHash != null && measureHash.size() > 0))
					{
						// When the number of instances changed between runs, nothing is reported
						// for any instance, but prevHash is still replaced below.
						if(prevHash.size() == measureHash.size())
						{
							Enumeration keys = prevHash.keys();
							while(keys.hasMoreElements())
							{
								double redoSizeDiff = defValue;
								double logicalReadCntDiff = defValue;
								double blockChangesDiff = defValue;
								double physicalReadCntDiff = defValue;
								double physicalWriteCntDiff = defValue;
								double userCntDiff = defValue;
								double parseCntDiff = defValue;
								double hardParseCntDiff = defValue;
								double workAreaMemoryDiff = defValue;
								double loginsDiff = defValue;
								double executeCntDiff = defValue;
								double rollbacksDiff = defValue;
								double commitRollbackTotDiff = defValue;

								String instKey = (String)keys.nextElement();

								ArrayList list0 = (ArrayList)prevHash.get(instKey);
								ArrayList list1 = (ArrayList)measureHash.get(instKey);

								// list1 holds this run's values and list0 the previous run's, both
								// indexed in query order.
								double list1ItembyIndex0 = ((Double)list1.get(0)).doubleValue();
								double list1ItembyIndex1 = ((Double)list1.get(1)).doubleValue();
								double list1ItembyIndex2 = ((Double)list1.get(2)).doubleValue();
								double list1ItembyIndex3 = ((Double)list1.get(3)).doubleValue();
								double list1ItembyIndex4 = ((Double)list1.get(4)).doubleValue();
								double list1ItembyIndex5 = ((Double)list1.get(5)).doubleValue();
								double list1ItembyIndex6 = ((Double)list1.get(6)).doubleValue();
								double list1ItembyIndex7 = ((Double)list1.get(7)).doubleValue();
								double list1ItembyIndex8 = ((Double)list1.get(8)).doubleValue();
								double list1ItembyIndex9 = ((Double)list1.get(9)).doubleValue();
								double list1ItembyIndex10 = ((Double)list1.get(10)).doubleValue();
								double list1ItembyIndex11 = ((Double)list1.get(11)).doubleValue();
								double list1ItembyIndex12 = ((Double)list1.get(12)).doubleValue();

								double list0ItembyIndex0 = ((Double)list0.get(0)).doubleValue();
								double list0ItembyIndex1 = ((Double)list0.get(1)).doubleValue();
								double list0ItembyIndex2 = ((Double)list0.get(2)).doubleValue();
								double list0ItembyIndex3 = ((Double)list0.get(3)).doubleValue();
								double list0ItembyIndex4 = ((Double)list0.get(4)).doubleValue();
								double list0ItembyIndex5 = ((Double)list0.get(5)).doubleValue();
								double list0ItembyIndex6 = ((Double)list0.get(6)).doubleValue();
								double list0ItembyIndex7 = ((Double)list0.get(7)).doubleValue();
								double list0ItembyIndex8 = ((Double)list0.get(8)).doubleValue();
								double list0ItembyIndex9 = ((Double)list0.get(9)).doubleValue();
								double list0ItembyIndex10 = ((Double)list0.get(10)).doubleValue();
								double list0ItembyIndex11 = ((Double)list0.get(11)).doubleValue();
								double list0ItembyIndex12 = ((Double)list0.get(12)).doubleValue();

								// getDiff yields -5.0 whenever either side is negative, so a -5.0
								// marker from either run carries through.
								redoSizeDiff = getDiff(list1ItembyIndex0,list0ItembyIndex0);
								logicalReadCntDiff = getDiff(list1ItembyIndex1,list0ItembyIndex1);
								blockChangesDiff = getDiff(list1ItembyIndex2,list0ItembyIndex2);
								physicalReadCntDiff = getDiff(list1ItembyIndex3,list0ItembyIndex3);
								physicalWriteCntDiff = getDiff(list1ItembyIndex4,list0ItembyIndex4);
								userCntDiff = getDiff(list1ItembyIndex5,list0ItembyIndex5);
								parseCntDiff = getDiff(list1ItembyIndex6,list0ItembyIndex6);
								hardParseCntDiff = getDiff(list1ItembyIndex7,list0ItembyIndex7);
								workAreaMemoryDiff = getDiff(list1ItembyIndex8,list0ItembyIndex8);
								loginsDiff = getDiff(list1ItembyIndex9,list0ItembyIndex9);
								executeCntDiff = getDiff(list1ItembyIndex10,list0ItembyIndex10);
								rollbacksDiff = getDiff(list1ItembyIndex11,list0ItembyIndex11);
								commitRollbackTotDiff = getDiff(list1ItembyIndex12,list0ItembyIndex12);

								double roundedRedoSizeDiff = 0.00;
								// Positive redo byte differences become megabytes, e.g. 3145728
								// bytes gives 3.0; a zero or negative difference, such as the -5.0
								// marker, passes through unchanged.
								if(redoSizeDiff > 0)
								{
									roundedRedoSizeDiff = redoSizeDiff/(1024.00*1024.00);
								}
								else
								{
									roundedRedoSizeDiff = redoSizeDiff;
								}

								double newRedoSize = 0.0;
								double newLogicalReadCnt = 0.0;
								double newBlockChange = 0.0;
								double newPhysicalReadCnt = 0.0;
								double newPhysicalWriteCnt = 0.0;
								double newUserCnt = 0.0;
								double newParseCnt = 0.0;
								double newHardParseCnt = 0.0;
								double newWorkAreaMemoryAllocated = 0.0;
								double newLogins = 0.0;
								double newExecuteCnt=0.0;
								double newRollbacks =0.0;

								// per-transaction values since the previous poll
								if(commitRollbackTotDiff > 0.0)
								{
									newRedoSize = roundedRedoSizeDiff/commitRollbackTotDiff;
									newLogicalReadCnt = logicalReadCntDiff/commitRollbackTotDiff;
									newBlockChange = blockChangesDiff/commitRollbackTotDiff;
									newPhysicalReadCnt = physicalReadCntDiff/commitRollbackTotDiff;
									newPhysicalWriteCnt = physicalWriteCntDiff/commitRollbackTotDiff;
									newUserCnt = userCntDiff/commitRollbackTotDiff;
									newParseCnt = parseCntDiff/commitRollbackTotDiff;
									newHardParseCnt = hardParseCntDiff/commitRollbackTotDiff;
									newWorkAreaMemoryAllocated = workAreaMemoryDiff/commitRollbackTotDiff;
									newLogins = loginsDiff/commitRollbackTotDiff;
									newExecuteCnt = executeCntDiff/commitRollbackTotDiff;
									newRollbacks = rollbacksDiff/commitRollbackTotDiff;
								}

								// A negative ratio comes from a -5.0 difference or a counter that
								// went down; each such value is reported as -5.0.
								if(newRedoSize < 0.0)
								{
									newRedoSize = -5.0;
								}
								if(newLogicalReadCnt < 0.0)
								{
									newLogicalReadCnt = -5.0;
								}
								if(newBlockChange < 0.0)
								{
									newBlockChange = -5.0;
								}
								if(newPhysicalReadCnt < 0.0)
								{
									newPhysicalReadCnt = -5.0;
								}
								if(newPhysicalWriteCnt < 0.0)
								{
									newPhysicalWriteCnt = -5.0;
								}
								if(newUserCnt < 0.0)
								{
									newUserCnt = -5.0;
								}
								if(newParseCnt < 0.0)
								{
									newParseCnt = -5.0;
								}
								if(newHardParseCnt < 0.0)
								{
									newHardParseCnt = -5.0;
								}
								if(newWorkAreaMemoryAllocated < 0.0)
								{
									newWorkAreaMemoryAllocated = -5.0;
								}
								if(newLogins < 0.0)
								{

									newLogins = -5.0;
								}
								if(newExecuteCnt < 0.0)
								{
									newExecuteCnt = -5.0;
								}
								if(newRollbacks < 0.0)
								{
									newRollbacks = -5.0;
								}

								// Twelve values are reported; the commit plus rollback total
								// serves only as the divisor and is not reported itself.
								ArrayList tempList =  new ArrayList();
								tempList.add(new Double(newRedoSize));

								tempList.add(new Double(newLogicalReadCnt));
								tempList.add(new Double(newBlockChange));

								tempList.add(new Double(newPhysicalReadCnt));
								tempList.add(new Double(newPhysicalWriteCnt));
								tempList.add(new Double(newUserCnt));

								tempList.add(new Double(newParseCnt));
								tempList.add(new Double(newHardParseCnt));
								tempList.add(new Double(newWorkAreaMemoryAllocated));

								tempList.add(new Double(newLogins));
								tempList.add(new Double(newExecuteCnt));
								tempList.add(new Double(newRollbacks));

								addNewMeasure(instKey,tempList);

								// Only instances that reached this point are recorded, so the
								// failure paths mark exactly these keys next time.
								prevInfoList.add(instKey);
							}
						}
					}
					else//else add default value
					{
						ArrayList tempList =  new ArrayList();
						for(int i = 0; i < measureCount; i++)
						{
							tempList.add(new Double(-5.0));
						}
						addNewMeasure(tempList);
					}

					//replace the hash with new values
					if(measureHash != null && measureHash.size() > 0)
					{
						// Hashtable.clone is shallow, but measureHash is replaced by a new table
						// with new lists on the next run, so these lists are not appended to
						// afterwards.
						prevHash = (Hashtable)measureHash.clone();
					}
				}
				closeStmt(stmt);
				closeConn(conn);
			}
        }
        catch (Exception e) {
            e.printStackTrace() ;
            logToErrorFile("[OraRacTranWorkloadTest]","Exception Occured in OraRacTranWorkloadTest.computeMeasures():",e.toString()) ;
			// prevInfoList holds keys added earlier in this run, or the previous run's keys if the
			// failure came before it was reset; each gets measureCount values of -1.0.
			for(int c = 0; c < prevInfoList.size(); c++) {
				ArrayList tempList =  new ArrayList();
				String key = (String)prevInfoList.get(c);
				for (int i = 0; i < measureCount; i++) {
					 tempList.add(new Double(DEFAULT_MINUS_ONE));
				}
				printOut("Adding MeasureList :" + tempList );
				addNewMeasure(key,tempList);
			}
        }       
		finally {
			closeStmt(stmt);
			closeConn(conn);
		}
     
    }

	/**
	 * Returns the value of the last row read, or -5.0 when no row came back, the connection is
	 * missing or the query throws; a query error is only printed and does not reach the caller.
	 */
	private double executeQry(Statement stmt,String qry){
		ResultSet rs = null;
		double count = -5.0;
		try{
			if(conn == null) {
				printOut("OraRacTranWorkloadTest Connection is null targetHost:" + targetHost + " CurrentTime:" + new java.util.Date());
				logToErrorFile("[OraRacTranWorkloadTest] executeQry method ", "database conn is null ", "TargetHost" +targetHost) ;
				return count;
			}
			if(stmt == null) {
				stmt = conn.createStatement();
			}
			rs = stmt.executeQuery(qry);
			String instNo;
			double value;
			while(rs.next()){
				ArrayList tempList =  new ArrayList();
				instNo = rs.getString(1);
				value = rs.getDouble(2);
				count = value;
				// When the table is empty or the instance is new, a one-item list is stored;
				// otherwise the value is appended to the existing list in place.
				if(measureHash != null && measureHash.size() > 0)
				{
					ArrayList list = (ArrayList)measureHash.get(instNo);
					if(list != null && list.size() > 0)
					{
						list.add(new Double(value));
						measureHash.put(instNo,list);
					}
					else
					{
						tempList.add(new Double(value));
						measureHash.put(instNo,tempList);
					}
				}
				else
				{
					tempList.add(new Double(value));
					measureHash.put(instNo,tempList);
				}
			}
			closeRs(rs);

		}catch(Exception e){
			e.printStackTrace();
		}finally{
			closeRs(rs);
		}
		return count;
	}


	/**
	 * Returns x minus y only when both are at least zero, e.g. 1500 and 1000 give 500; if either
	 * is below zero the result is -5.0. A negative result is still possible when x is smaller than
	 * y.
	 */
	private double getDiff(double x, double y)
	{
		double diff = -5.0;
		if(x >= 0.0 && y >= 0.0)
		{
			diff = x - y;
		}
		return diff;
	}

	private void closeRs(ResultSet rs) {
		if (rs != null ) {
			try {
				rs.close() ;
				rs = null ;
			} catch(Exception inre) {}
		}
	}
	
	/**
	 * Errors while closing are printed and not passed on, so cleanup never interrupts the caller.
	 */
	private void closeStmt(Statement stmt) {
		if (stmt!= null ) {
			try {
				stmt.close() ;
				stmt = null ;
			} catch(Exception inre) {
                inre.printStackTrace() ;    
            }  catch(Throwable t) {
               t.printStackTrace() ;    
            } 
        }
    }
 
	/**
	 * Called at the end of the successful path and again in finally, so the same connection can be
	 * closed twice; JDBC defines close on an already closed connection as having no effect.
	 */
	private void closeConn(Connection conn) {
		if (conn!= null ) {
			try {
				conn.close() ;
				conn = null ;
			} catch(Exception inre) {
                inre.printStackTrace() ;    
            }  catch(Throwable t) {
               t.printStackTrace() ;    
            } 
        }
    }
 
    /**
     * Runs two polls two seconds apart; because of the first-run handling both report -5.0 values
     * when the connection succeeds.
     */
    public static void main ( String [] args ) {

        OraRacTranWorkloadTest ot  = new OraRacTranWorkloadTest ( args ) ; 
        ot.computeMeasures(new Hashtable());
        try{
            Thread.sleep(2000);
        }catch(InterruptedException e){}
        ot.computeMeasures(new Hashtable());
    }

}
