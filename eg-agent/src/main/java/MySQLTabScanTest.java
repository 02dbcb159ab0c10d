/*
 * Finds the statements now running on one MySQL server that used no index, and reports two totals
 * plus a capped, sorted list of detail rows, one per statement. The constructor reads the test
 * parameters and normalises them. It then builds the JDBC URL and connection properties, adding
 * key stores when SSL with certificate verification is on. Each computeMeasures call opens a fresh
 * connection, reads performance_schema, keys each row by thread and statement id, and compares it
 * with the previous run's map. It then hands the surviving rows to getSortedDDList, which formats
 * the top ddCount of them into ddrowsExamineList.
 */
import com.eg.EgInstallInfo;
import com.eg.EgTesterInfo;
import com.egurkha.util.EgSorter;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
* Reports currently running MySQL statements that used no index,
* read from performance_schema.events_statements_current
*/
public class MySQLTabScanTest extends GenericTest
{
	private String dbName = "";
	private String userName = "";
	private String password = "";
	private Properties props = null;
	private String mysqlURL = "";
	/**
	 * Shared by all instances and loaded once from EgTesterInfo on first construction; the empty
	 * string means it has not been loaded yet.
	 */
	private static String fieldSep = new String("");
	/**
	 * Lock object guarding the one-time load of fieldSep across instances.
	 */
	private static String syncLock = new String("x");
	private boolean isSSL = false;
	/**
	 * Maximum number of detail rows formatted per run; it stays 5 when ddrowcount is absent,
	 * "none" or unparsable.
	 */
	private double ddCount = 5;

	/**
	 * Formatted detail strings, one per reported statement. getSortedDDList appends to this list
	 * and computeMeasures never clears it; only freeTest replaces it.
	 */
	public ArrayList ddrowsExamineList = new ArrayList();
	/**
	 * Rows kept by the previous computeMeasures run, keyed by "threadId:statementId", each holding
	 * the same 14-value list built in that run.
	 */
	private Hashtable prevQueryDurationHash = new Hashtable();
	private String trustCertificate ="";
	private String trustCertificatePassword ="";
	private String verifyCA = "";
	private boolean isVerifyCA = false;
	private String keyCertificate ="";
	private String keyCertificatePassword ="";
	private String allowPublicKey = null;
	private boolean isAllowPublicKey = false;
  
	public MySQLTabScanTest(String[] args)
	{
		super(args);
		setMeasureCount(measureCount);
	    dbName = getValueForParam("db");
	    userName = getValueForParam("userName");
	    password = getValueForParam("password");
	    String sslValue = getValueForParam("ssl");
	    String ddRowCountValue = getValueForParam("ddrowcount");
		verifyCA =  getValueForParam("verify_ca");
		trustCertificatePassword = getValueForParam("truststore_password");
		keyCertificatePassword = getValueForParam("keystore_password");
		allowPublicKey =  getValueForParam("allow_public_key");
	    
		// Only "true", "y" or "yes", in any case and with surrounding spaces, switch the flag on;
		// anything else, including null, leaves it off.
		if(allowPublicKey != null && (allowPublicKey.trim().equalsIgnoreCase("true")||allowPublicKey.trim().equalsIgnoreCase("y") || allowPublicKey.trim().equalsIgnoreCase("yes")))
	    {
	    	isAllowPublicKey= true;
	    }
	    else
	    {
	    	isAllowPublicKey= false;
	    }  
	    // A missing value or the word "NULL" or "none" in any case becomes empty, so the URL gets
	    // an empty database path and the driver gets an empty user or password.
	    if(dbName==null || dbName.equalsIgnoreCase("NULL") || dbName.equalsIgnoreCase("none") )
	    {
	    	dbName = "";
	    }
	    if(userName==null || userName.equalsIgnoreCase("NULL")|| userName.equalsIgnoreCase("none"))
	    {
	    	userName = "";
	    }
	    if(password==null || password.equalsIgnoreCase("NULL")|| password.equalsIgnoreCase("none"))
	    {
	    	password = "";
	    }
	    if(sslValue != null && (sslValue.trim().equalsIgnoreCase("true")||sslValue.trim().equalsIgnoreCase("y") || sslValue.trim().equalsIgnoreCase("yes")))
	    {
	    	isSSL= true;
	    }
	    if(ddRowCountValue != null && !ddRowCountValue.equalsIgnoreCase("none"))
	    {
	    	try
	    	{
	    		// For example, "10" gives ddCount 10, while "abc" is caught and falls back to 5.
	    		ddCount=Integer.parseInt(ddRowCountValue);
	    	}
	    	catch (NumberFormatException e)
	    	{
	    		ddCount=5;
	    		e.printStackTrace();
			}
	    }
		// Decrypted only after normalisation, so the clear value is what goes into the connection
		// properties.
		password = com.eg.EgCrypt.decrypt(password);
	    props = new Properties();
		props.setProperty("user",userName);
		props.setProperty("password",password);
		if(verifyCA !=null && (verifyCA.trim().equalsIgnoreCase("true") ||verifyCA.trim().equalsIgnoreCase("y") || verifyCA.trim().equalsIgnoreCase("yes"))){
			isVerifyCA = true;
		}
		System.out.println(" isSSL ::"+isSSL);
	    if(isSSL)
		{
			System.out.println(" isVerifyCA ::"+isVerifyCA);
            if(isVerifyCA){
                // Both SSL branches require SSL; they differ only in whether the server
                // certificate is verified.
                mysqlURL = "jdbc:mysql://"+targetHost+":"+portNo+"/"+dbName+"?verifyServerCertificate=true&useSSL=true&requireSSL=true&serverTimezone=UTC";
            }else{
				mysqlURL = "jdbc:mysql://"+targetHost+":"+portNo+"/"+dbName+"?verifyServerCertificate=false" +
						"&useSSL=true&requireSSL=true&serverTimezone=UTC" ;
            }
	    }
	    else
	    {
	    	mysqlURL = "jdbc:mysql://"+targetHost+":"+portNo+"/"+dbName+ "?useSSL=false&serverTimezone=UTC";
	    }
		// Every URL built above already ends its path with '?', so this parameter is joined with
		// '&'.
		if(isAllowPublicKey){
			mysqlURL=mysqlURL+"&allowPublicKeyRetrieval=true";
		}else{
			mysqlURL=mysqlURL+"&allowPublicKeyRetrieval=false";
		}
		if(isSSL && isVerifyCA){

	    	// Key store paths are taken from the install directory's JRE for Windows or Unix-like
	    	// OS names; for any other OS name they stay empty.
	    	String osName = System.getProperty("os.name").toLowerCase();
	    	if (osName.indexOf("win") > -1)
	    	{
	    		trustCertificate = EgInstallInfo.getInstallDir()+"\\jre\\lib\\security\\cacerts";
				keyCertificate = EgInstallInfo.getInstallDir()+"\\jre\\lib\\security\\keystore";
	    	}
			else if (osName.indexOf("nix") > -1 || osName.indexOf("nux") > -1 || osName.indexOf("aix") > -1)
	    	{
	    		trustCertificate =  EgInstallInfo.getInstallDir()+"/jre/lib/security/cacerts";
				keyCertificate = EgInstallInfo.getInstallDir()+"/jre/lib/security/keystore";
	    	}
			if(trustCertificate==null || trustCertificate.equalsIgnoreCase("none")|| trustCertificate.equalsIgnoreCase("NULL")){
				trustCertificate="";
				logToErrorFile("Error : ", entity+"trustCertificate key file is null or empty.", "targetHost :"+targetHost+" reportingName :"+ reportingName+" Port :"+portNo);
			}
			if(trustCertificatePassword==null || trustCertificatePassword.equalsIgnoreCase("none")|| trustCertificatePassword.equalsIgnoreCase("NULL")){
				trustCertificatePassword="";
				logToErrorFile("Error : ", entity+"trustCertificatePassword is null or empty.", "targetHost :"+targetHost+" reportingName :"+ reportingName+" Port :"+portNo);
			}
			if(keyCertificate==null || keyCertificate.equalsIgnoreCase("none")|| keyCertificate.equalsIgnoreCase("NULL")){
				keyCertificate="";
			}
			if(keyCertificatePassword==null || keyCertificatePassword.equalsIgnoreCase("none")|| keyCertificatePassword.equalsIgnoreCase("NULL")){
				keyCertificatePassword="";
			}
			trustCertificatePassword = com.eg.EgCrypt.decrypt(trustCertificatePassword);
			props.setProperty("trustCertificateKeyStoreUrl","file:"+trustCertificate);
			props.setProperty("trustCertificateKeyStorePassword",trustCertificatePassword);
			// The client certificate is set only when a key store password was given, so
			// server-only verification works without a client key store.
			if(keyCertificatePassword!=null && keyCertificatePassword.trim().length()>0 && keyCertificate!=null) {
				keyCertificatePassword = com.eg.EgCrypt.decrypt(keyCertificatePassword);
				props.setProperty("clientCertificateKeyStoreUrl", "file:" + keyCertificate);
				props.setProperty("clientCertificateKeyStorePassword", keyCertificatePassword);
			}
		}
		// Checked again inside the lock so that only the first of several constructing threads
		// loads the separator.
		if(fieldSep.length()==0){
			synchronized (syncLock) {
			     if(fieldSep.length()==0){
					EgTesterInfo ti = new EgTesterInfo("agent");
					fieldSep = ti.getDDSeparator1();
			     }
			}
		}


		System.out.println(entity+" measureCount ::"+measureCount+ " targetHost :"+targetHost+" reportingName :"+ reportingName+ " portNo :"+portNo);   
	    needAgentlessDD = true;
	}

	public void computeMeasures(Hashtable measureTable)
	{
		Connection conn =null;
		Statement st=null;
		ResultSet rs = null;        
		try
		{
			try
			{
				// Any failure in loading the driver or connecting is only printed and leaves conn
				// null, which the next check handles.
				Class.forName("com.mysql.cj.jdbc.Driver");
				conn = DriverManager.getConnection(mysqlURL,props);
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			// With no connection the run adds no measures and leaves the previous-run map
			// unchanged.
			if(conn ==null)
			{
				logToErrorFile("Error : ", entity, "  Connection is null  targetHost : :"+targetHost+" reportingName :"+ reportingName+" Port :"+portNo);
				return;
			}

			try
			{
				st = conn.createStatement();
			} catch (Exception e)
			{
				e.printStackTrace();
				closeConn(conn);
				return;
			}   
			// Only statements with a schema, SQL text and no_index_used above zero are read,
			// largest rows_examined first.
			String selectQry = "select "+
					"thread_id,"+
					"statement_id,"+
					"current_schema,"+
					"TIMER_WAIT,"+  // in picoseconds
					"LOCK_TIME,"+  // in picoseconds
					"rows_affected,"+
					"rows_sent,"+
					"rows_examined,"+
					"created_tmp_disk_tables,"+
					"created_tmp_tables,"+
					"no_index_used,"+
					"select_scan,"+
					"sort_scan,"+
					"sql_text "+         
                " from  performance_schema.events_statements_current where current_schema is not null and sql_text is not null and no_index_used>0 order by rows_examined desc";

			System.out.println(entity+" selectQry ::"+selectQry+ " targetHost :"+targetHost+" reportingName :"+ reportingName+" portNo :"+portNo);                        

			String threadId = "";
			String statementId = "";
			String currentSchema = "";
			double timerWait = 0;
			double lockTime = 0;
			double rowsAffected = 0;
			double rowsSent = 0;
			double rowsExamined = 0;

			double createdTmpDiskTables = 0;
			double createdTmpTables = 0;
			double noIndexUsed = 0;
			double selectScan = 0;
			double sortScan = 0;
			String sqlText = "";

			ArrayList metricsList = null;
			Hashtable currentMetricsHash = null;
			double totalNoIndexUsed = 0;
			double totalRowsExamined = 0;
			boolean isFirst = true;


			String uniqueKey = "";
			metricsList = new ArrayList();
			currentMetricsHash = new Hashtable();

			rs = st.executeQuery(selectQry);
			while (rs.next())
			{
				threadId = rs.getString(1);
				statementId = rs.getString(2);
				currentSchema = rs.getString(3);
				timerWait = rs.getDouble(4);
				lockTime = rs.getDouble(5);
				rowsAffected = rs.getDouble(6);
				rowsSent = rs.getDouble((7));
				rowsExamined = rs.getDouble(8);

				createdTmpDiskTables = rs.getDouble(9);
				createdTmpTables = rs.getDouble(10);
				noIndexUsed = rs.getDouble(11);
				selectScan = rs.getDouble(12);
				sortScan = rs.getDouble(13);
				sqlText = rs.getString(14);

				// Picoseconds to seconds: for example, 2,500,000,000,000 ps becomes 2.5 s.
				timerWait = timerWait * 0.000000000001;
				lockTime = lockTime * 0.000000000001;

				threadId = getValue(threadId);
				statementId = getValue(statementId);
				currentSchema = getValue(currentSchema);
				sqlText = getValue(sqlText);
				    // Rows without a thread or statement id cannot form a key, so they add nothing
				    // to either total.
				    if(("-".equalsIgnoreCase(threadId))||("-".equalsIgnoreCase(statementId)))
					{
						continue;
					}
				    uniqueKey = threadId+":"+statementId;
				    // rows are ordered by rows_examined desc, so the first row holds the highest value
				    if(isFirst)
				    {
				    	isFirst = false;
				    	totalRowsExamined = rowsExamined;
				    }
				    // For example, kept rows with rows_examined 900 and 300 and no_index_used 1
				    // each give totals of 2 and 900.
				    totalNoIndexUsed = totalNoIndexUsed+noIndexUsed;
				    
					metricsList = new ArrayList();
					metricsList.add(threadId);
					metricsList.add(statementId);
					metricsList.add(currentSchema);
					metricsList.add(new Double(timerWait));
					metricsList.add(new Double(lockTime));
					metricsList.add(new Double(rowsAffected));
					metricsList.add(new Double(rowsSent));
					metricsList.add(new Double(rowsExamined));
					metricsList.add(new Double(createdTmpDiskTables));
					metricsList.add(new Double(createdTmpTables));
					metricsList.add(new Double(noIndexUsed));
					
					metricsList.add(new Double(selectScan));
					metricsList.add(new Double(sortScan));
					metricsList.add(sqlText);
					double prevdur = 0;
					// a statement seen in the previous run is reported again only if its duration grew
					if(prevQueryDurationHash != null && prevQueryDurationHash.containsKey(uniqueKey))
					{
						ArrayList prevList = (ArrayList) prevQueryDurationHash.get(uniqueKey);
						if(prevList !=null && prevList.size()>0)
						{
							prevdur = getDoubleVal((Double) prevList.get(3));
							// For example, a previous duration of 2.0 s and a current one of 3.5 s
							// keeps the row. If the duration did not grow, the row is left out of
							// this run's map, so it is also missing from the next run's comparison
							// and is treated there as new.
							if((timerWait-prevdur)>0)
							{
								metricsList.set(3, new Double(timerWait));	
								currentMetricsHash.put(uniqueKey, metricsList);							
							}
						}
					}
					else
					{
						currentMetricsHash.put(uniqueKey, metricsList);						
					}
			}

			// Resources are closed here and again in finally; the close helpers ignore null and
			// swallow errors, so the second close does not throw.
			closeConn(conn);
			closeST(st);        	
			closeRS(rs);  

			// The clone copies the map but shares the row lists, which are not changed after this
			// point.
			prevQueryDurationHash = (Hashtable)currentMetricsHash.clone(); 	

			ArrayList measureList = new ArrayList();
			measureList.add(new Double(totalNoIndexUsed));
			measureList.add(new Double(totalRowsExamined));			

			// The measure order is the no-index total followed by the largest rows_examined; both
			// are 0 when no row was kept.
			addNewMeasure(measureList);
			System.out.println(entity+" measureList ::"+measureList+ " targetHost :"+targetHost+" reportingName :"+ reportingName+" portNo :"+portNo);                        
			System.out.println(entity+" currentMetricsHash ::"+currentMetricsHash+ " targetHost :"+targetHost+" reportingName :"+ reportingName+" portNo :"+portNo);
			if(currentMetricsHash !=null && currentMetricsHash.size()>0)
			{
				ArrayList ddConsolidatedList = new ArrayList();
				
				String key = "";
				// Hashtable enumeration order is undefined, which is why the rows are sorted again
				// before formatting.
				for (Enumeration e = currentMetricsHash.keys() ; e.hasMoreElements();) 
				{
					key =  (String)e.nextElement();
					metricsList = (ArrayList)currentMetricsHash.get(key);	 
					System.out.println(entity+" metricsList ::"+metricsList+ " targetHost :"+targetHost+" reportingName :"+ reportingName);
					if(metricsList ==null || metricsList.size() ==0)
					{
						continue;
					}						
					ddConsolidatedList.add(metricsList);
				}
				System.out.println(entity+" ddConsolidatedList ::"+ddConsolidatedList+ " targetHost :"+targetHost+" reportingName :"+ reportingName);
				getSortedDDList(ddConsolidatedList);
			}
		}
		catch(Exception e1)
		{
			e1.printStackTrace();
			logToErrorFile("Error : ", entity+" Exception occured in  computeMeasures() targetHost :"+targetHost+" reportingName :"+ reportingName +" Port :"+portNo, e1.toString());
		}
		finally
		{
			closeConn(conn);
			closeST(st);        	
			closeRS(rs);  
		}        	
	}

	/**
	 * Sorts the kept rows and appends at most ddCount of them to ddrowsExamineList, each as one
	 * fieldSep-joined string. The lists from computeMeasures are read by position, in the same
	 * 14-value order in which they were built.
	 */
	private void getSortedDDList(ArrayList ddConsolidatedList)
	{
		ArrayList metricsList = new ArrayList();
		if(ddConsolidatedList !=null && ddConsolidatedList.size()>0)
		{
			// Asks EgSorter to order the 14-column rows by index 7, the rows_examined value, as
			// Double in descending order.
			EgSorter sorter = new EgSorter(ddConsolidatedList, 14);
			ddConsolidatedList = (ArrayList)sorter.sort(7,"Double","desc");
			
			String threadId = "";
			String statementId = "";
			String currentSchema = "";
			double timerWait = 0;
			double lockTime = 0;
			double rowsAffected = 0;
			double rowsSent = 0;
			double rowsExamined = 0;

			double createdTmpDiskTables = 0;
			double createdTmpTables = 0;
			double noIndexUsed = 0;
			double selectScan = 0;
			double sortScan = 0;
			String sqlText = "";
			String measureStr = "";
			int i=0;

			for(int j=0;j<ddConsolidatedList.size();j++)
			{
				metricsList = (ArrayList)ddConsolidatedList.get(j);
				threadId = (String)metricsList.get(0);
				statementId = (String)metricsList.get(1);
				currentSchema = (String)metricsList.get(2);
				timerWait = getDoubleVal((Double)metricsList.get(3));
				lockTime = getDoubleVal((Double)metricsList.get(4));
				rowsAffected = getDoubleVal((Double)metricsList.get(5));
				rowsSent = getDoubleVal((Double)metricsList.get(6));
				rowsExamined = getDoubleVal((Double)metricsList.get(7));

				createdTmpDiskTables = getDoubleVal((Double)metricsList.get(8));
				createdTmpTables = getDoubleVal((Double)metricsList.get(9));
				noIndexUsed = getDoubleVal((Double)metricsList.get(10));
				selectScan = getDoubleVal((Double)metricsList.get(11));
				sortScan = getDoubleVal((Double)metricsList.get(12));
				sqlText = (String)metricsList.get(13);

				// Long SQL is cut to its first 2047 characters; for example, 3000 characters
				// become 2047.
				if(sqlText !=null && sqlText.length()>2048)
				{
					sqlText = sqlText.substring(0, 2047);
				}
				System.out.println(entity+" rows_Examined ::"+rowsExamined);
				
				i++;

				// i counts the rows seen in sorted order, so with 8 rows and ddCount 5 only the
				// first five are formatted.
				if(i <=ddCount)
				{
					// The fields keep the order of the row list, so any change must stay in step
					// with the list built in computeMeasures.
					measureStr = threadId+fieldSep+statementId+fieldSep+currentSchema+fieldSep+timerWait+fieldSep+lockTime+fieldSep+rowsAffected+fieldSep+rowsSent+fieldSep+rowsExamined+fieldSep 
                    + createdTmpDiskTables + fieldSep + createdTmpTables + fieldSep + noIndexUsed+fieldSep+selectScan+fieldSep+sortScan+fieldSep+ sqlText;
					ddrowsExamineList.add(measureStr);
				}
			}  				
			System.out.println(entity+" ddrowsExamineList ::"+ddrowsExamineList+ " targetHost :"+targetHost+" reportingName :"+ reportingName);	                
		}    		
	}

	/**
	 * Blank or null text becomes "-", which computeMeasures uses to spot rows without ids; any
	 * other text is trimmed.
	 */
	public String getValue(String value)
	{
		if(value ==null ||value.trim().length()==0)
		{
			value = "-";
		}
		else
		{
			value = value.trim();
		}
		return value;	
	}

	/**
	 * A null value counts as 0.
	 */
	private double getDoubleVal(Double val)
	{
		double dVal = 0;
		if(val !=null)
		{
			dVal = val;
		}
		return dVal;
	}

	/**
	 * Closes the result set if present and ignores any error; the same pattern is used for the
	 * statement and connection below.
	 */
	void closeRS(ResultSet rs)
	{

		try
		{
			if (rs != null)
			{
				rs.close();
			}
			rs = null;
		} catch (Exception x)
		{
			rs = null;
		}
	}
	void closeST(Statement st)
	{
		try
		{
			if (st != null)
			{
				st.close();
			}
			st = null;
		} catch (Exception x)
		{
			st = null;
		}

	}
	void closeConn(Connection conn)
	{

		try
		{
			if (conn != null)
			{
				conn.close();
			}
			conn = null;
		} catch (Exception x)
		{
			conn = null;
		}
	}  
	/**
	 * Starts a new, empty list of detail strings so the next run's rows are not mixed with earlier
	 * ones.
	 */
	public void freeTest()
	{
		ddrowsExamineList = new ArrayList(); 
	}  

	/**
	 * Builds the test from command-line arguments and runs one collection with an empty measure
	 * table.
	 */
	public static void main(String args[]) 
	{

		MySQLTabScanTest rq = new MySQLTabScanTest(args);  
		Hashtable params = new Hashtable();		 
		rq.computeMeasures(params);
	}

}
