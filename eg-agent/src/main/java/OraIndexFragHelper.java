/*
 * Gathers Oracle table statistics for one schema object on a worker thread under a timeout, and
 * sorts rows from a caller-supplied fragmentation query into two threshold buckets. setConnection
 * opens conn through ConnectionManager and creates the shared statement csproc. executeThread
 * builds a RunThread that issues a DBMS_STATS.gather_table_stats call on csproc, while
 * monitorThread polls it; on timeout or failure it cancels csproc, interrupts the worker and
 * throws. The outcome is kept in executionFlag, which executeThread checks to log a failure, and
 * releaseConnection cancels and closes csproc and conn afterwards. getListOfTables and
 * getFragmentationStatistics run their own statements on conn, while checkIndexFragConnection
 * opens a separate connection that is returned but not stored.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;

public class OraIndexFragHelper extends EgTest {

    /**
     * Result of the last monitored run: monitorThread sets it true only when the worker ends with
     * SUCCESS and false on every abort path, and executeThread reads it afterwards to decide
     * whether to log a failure.
     */
    boolean executionFlag = false;
    /**
     * Shared connection opened by setConnection; RunThread, getListOfTables and
     * getFragmentationStatistics all check it for null before use.
     */
    Connection conn = null;
    /**
     * Single statement created from conn in setConnection; the worker executes the stats call on
     * it and monitorThread cancels it from the monitoring thread to stop that call.
     */
    Statement csproc = null;   

    /**
     * Gates the console trace output; the error-file logging runs regardless of this flag.
     */
    boolean debug = false;   
    
    protected static final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
    /**
     * Shared formatter used by printOut, producing timestamps like 05/03/2024 14:07:09.123 (day
     * first, then milliseconds after the dot).
     */
    protected static final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);


    public OraIndexFragHelper() {
    	
    }
    
    /**
     * Opens conn with user and password packed into Properties and, only if that succeeds, creates
     * csproc; returns false after calling releaseConnection whenever the connection is null or any
     * step throws, so callers must check the result before executeThread.
     */
    public boolean setConnection(String connectionstring, String username, String password)
    {  
        try
        {
            Properties properties = new Properties();
            properties.put("user", username);
            properties.put("password", password);
            conn = ConnectionManager.newConnection(entity, "oracle.jdbc.driver.OracleDriver", connectionstring, properties, debug);
            if(conn == null)
            {
            	logToErrorFile("Error  :" , entity, "Connection is null for targetHost:" + targetHost + " reportingName :" + reportingName + " connString:" + connectionstring);
                // Clears anything half-opened so a later releaseConnection or retry starts from a
                // known state.
                releaseConnection();
                return false;
            }
            if(debug) {
            System.out.println("OraIndexFragHelper: Database Connection Established Successfully");
            }
            // csproc is created only once a non-null connection exists; without this call
            // RunThread has no statement and its call fails into ERR.
            csproc = conn.createStatement();
            return true;
        }catch(Exception e)
        {
        	if(debug) {
        		System.out.println("OraIndexFragHelper: Database Connection Failed");
        	}
        	logToErrorFile("OraIndexFragHelper"," Failed to establish Connection for target "+targetHost , " "+e.toString());
            e.printStackTrace();
            releaseConnection();
            return false;
        }
    }
    
    /**
     * Same flow as the three-argument version, except that dbParameters is handed on to
     * ConnectionManager with the connection request.
     */
    public boolean setConnection(String connectionstring, String username, String password, Hashtable dbParameters)
    {  
        try
        {
          
            Properties properties = new Properties();
            properties.put("user", username);
            properties.put("password", password);
            conn = ConnectionManager.newConnection(entity, "oracle.jdbc.driver.OracleDriver", connectionstring, properties, debug, dbParameters);
            if(conn == null)
            {
            	logToErrorFile("Error  :" , entity, "Connection is null for targetHost:" + targetHost + " reportingName :" + reportingName + " connString:" + connectionstring);
                releaseConnection();
                return false;
            }
            if(debug) {
            System.out.println("OraIndexFragHelper: Database Connection Established Successfully");
            }
            csproc = conn.createStatement();
            return true;
        }catch(Exception e)
        {
        	if(debug) {
        		System.out.println("OraIndexFragHelper: Database Connection Failed");
        	}
        	logToErrorFile("OraIndexFragHelper"," Failed to establish Connection for target "+targetHost , " "+e.toString());
            e.printStackTrace();
            releaseConnection();
            return false;
        }
    }

    
    /**
     * Cancels then closes csproc, then closes conn; each call sits in its own try so a failure on
     * the statement never prevents the connection from being closed.
     */
    public void releaseConnection()
    {   
    	if(debug)
    	System.out.println("OraIndexFragHelper: release Connection called ");
        if(csproc != null){
            // Cancel comes first so a stats call still running on the worker thread is stopped
            // before the statement is closed.
            try { csproc.cancel(); } catch(Exception e3) { }
            try { csproc.close(); } catch(Exception e2) { csproc = null; }
        }
        
        if(conn!=null){
            try { conn.close(); } catch(Exception e) { conn = null; }
        }        
    }  
    
    /**
     * Convenience overload that always includes indexes, i.e. passes considerIndex as true.
     */
    public void executeThread(String schema, String objName, String factor, long qObjectTimeout, double highlimit, double veryhighlimit)
    {
    	
    	executeThread(schema, objName, factor, qObjectTimeout, highlimit, veryhighlimit, true);
    }
    
    /**
     * Runs one stats gather for schema.objName and blocks until it finishes or qObjectTimeout
     * milliseconds pass; highlimit and veryhighlimit are only stored on the worker and do not
     * affect the SQL.
     */
    public void executeThread(String schema, String objName, String factor, long qObjectTimeout, double highlimit, double veryhighlimit, boolean considerIndex)
    {   	

        RunThread t = new RunThread(schema, objName, factor, highlimit, veryhighlimit, considerIndex);
        if(debug)
        System.out.println("OraIndexFragHelper: executeThread RunThread created for schema "+schema+" objName "+objName);
        try
        {   
        	if(debug) {
        	System.out.println("OraIndexFragHelper: executeThread Going to create  monitorThread  for schema "+schema+" objName "+objName);
        	}
            // monitorThread throws on every abort, so this catch keeps executeThread returning
            // normally; the failure is then reported through executionFlag below.
            monitorThread(t, objName, qObjectTimeout);
        }catch(Exception e1)
        {   
        	if(debug) {
        		System.out.println("OraIndexFragHelper: Exception while creating monitorThread for schema "+schema+" objName "+objName);
        	}
            e1.printStackTrace();
        }
        
        // Also true when monitorThread threw, because each abort path clears executionFlag before
        // throwing.
        if(!executionFlag)
        {
        	if(debug) {
        		System.out.println("OraIndexFragHelper: Execution flag is flase for  for schema "+schema+" objName "+objName);
        	}
        	logToErrorFile("OraIndexFragHelper" , " Failed to estimate for schema "+schema+" for Object " , objName);
        }  
        
    }
    
    /**
     * Starts the worker, polls it every 10 seconds until it dies or qObjectTimeout elapses, then
     * returns true on SUCCESS or cancels, interrupts and throws otherwise.
     */
    protected boolean monitorThread(RunThread t, String name, long qObjectTimeout)throws Exception
    {
        t.start();
        long start = System.currentTimeMillis();   
        long waittime = 10000;      
        long elapsed = 0;
        // This first sleep always happens, so even a call that finishes in one second makes the
        // caller wait about 10 seconds.
        try{Thread.sleep(waittime);}catch(InterruptedException e3){ e3.printStackTrace();}
        elapsed = System.currentTimeMillis() - start;
        
         // With qObjectTimeout 25000 the checks fall at about 10000, 20000 and 30000 ms, so the
         // worker gets roughly 30 seconds; any timeout at or below 10000 skips the loop entirely.
         while(t.isAlive() && elapsed < qObjectTimeout)
        {
        	if(debug)
        	System.out.println("OraIndexFragHelper: Execution for "+name+" still alive "+new Date());
            try{Thread.sleep(waittime);}catch(InterruptedException e3){
				if (debug) {
					System.out.println("OraIndexFragHelper: Exception  for " + name + " still alive "
							+ new Date());
					}
            	e3.printStackTrace();}
            elapsed = System.currentTimeMillis() - start;
        }
        
        boolean aborted = false;
        String reason = "";
        // A worker still alive here has outlived the timeout, whatever status it has set so far.
        if(t.isAlive()){   
            if(t.status == t.ERR){                
                aborted = true;
                reason = " timed out with exception.";
                executionFlag = false;
            }
            else{                
                aborted = true;
                reason = " timed out.";                
            }
            
        }
        else{
        	if(debug)
            System.out.println("Execution for "+name+" completed successfully in "+elapsed+" ms.");
            // The worker has ended, so its status is final: SUCCESS passes, ERR is an error, and
            // UNSET means run returned without reaching either assignment.
            if(t.status == t.SUCCESS){
                if(debug) {
                	System.out.println("OraIndexFragHelper: Exception  for "+name+" Success "+new Date());
                	}
            }
            else if(t.status == t.ERR){   
                aborted = true;
                reason = " got done with exception.";     
                if(debug)
                {
                	System.out.println("OraIndexFragHelper: Exception  for "+name+"  "+reason+" "+new Date());
                }
            }
            else{   
                    aborted = true;
                    reason = " aborted without exception";      
                    if(debug)
                        {
                        	System.out.println("OraIndexFragHelper: Exception  for "+name+"  "+reason+" "+new Date());
                        }
            }
        }
        
        
        // Every abort path shares this cleanup: stop the SQL, stop the thread, log the reason and
        // throw it to the caller.
        if(aborted)
        {
            executionFlag = false;
            // cancel the running statement so the worker thread can stop
            try{
                if(csproc != null){
                	if(debug)
                    System.out.println("OraIndexFragHelper: Before calling calleaable statement.cancel "+new Date());
                    // Cancelling the shared statement is what ends a blocked JDBC call;
                    // interrupting the thread alone would leave it waiting on the database.
                    csproc.cancel();
                    
                    if(debug)
                    System.out.println("OraIndexFragHelper: After  calling calleaable statement.cancel "+new Date());
                }                
            }catch(Exception e){
            	if(debug)
                System.out.println("OraIndexFragHelper: Exception  calling calleaable statement.cancel   "+new Date());
                e.printStackTrace();
            }

            // Interrupt is sent after the cancel, by which point the worker should already be
            // returning from its failed call.
            t.interrupt();
            Thread.currentThread().yield();
            System.out.println("Error: Thread "+reason);                        
            logToErrorFile("ERROR", entity, "Object " + name + reason);
            // The message carries the reason text set above, such as " timed out." or " got done
            // with exception.".
            throw new Exception("Thread "+reason);
        }
         else
         {
        	executionFlag = true;
            return executionFlag;
         }   
    }   
    
    
    /**
     * Worker that runs a single gather_table_stats call on the outer csproc and records the result
     * in status for monitorThread to read once it has been polled or joined.
     */
    class RunThread extends Thread{
        /**
         * status starts as UNSET and the worker sets it once, to SUCCESS after the call or ERR on
         * a null connection or any exception.
         */
        protected static final int UNSET = 0;
        protected static final int SUCCESS = 1;
        protected static final int ERR = -1;

        protected int status = UNSET;
        String schema = "";
        String object = "";
        String factor = "";
        double highlimit = 30;
        double veryhighlimit = 50;
        /**
         * The five-argument constructor leaves this at true, so those runs always include indexes.
         */
        boolean includeIndexFrag = true;
        RunThread(String pschema, String pobject, String pfactor, double dhighlimit, double dveryhighlimit)
        {
            schema = pschema;
            object = pobject;
            factor = pfactor;
            highlimit = dhighlimit;
            veryhighlimit = dveryhighlimit;
        }
        
        RunThread(String pschema, String pobject, String pfactor, double dhighlimit, double dveryhighlimit, boolean qIncludeIndexFrag)
        {
            schema = pschema;
            object = pobject;
            factor = pfactor;
            highlimit = dhighlimit;
            veryhighlimit = dveryhighlimit;
            includeIndexFrag = qIncludeIndexFrag;
        }
        
        @Override
        public void run()
        {
            try{
            	System.out.println("Ima herererere ");
            	// Without a connection there is no statement to use, so the run is marked ERR and
            	// monitorThread reports it as " got done with exception.".
            	if(conn== null) {
            		System.out.println("OraIndexFragHelper:RunThread:run() method connection is null ");
            		status = ERR;
            		return;
            	}
            	if(debug)
            		System.out.println("OraIndexFragHelper: Before  before calling calleaable statement.Exeuctee   "+object +" "+new Date());
            	double factordouble = 0;
            	// An empty or non-numeric factor fails to parse and leaves factordouble at 0,
            	// which selects the automatic sample size below.
            	try {
            		factordouble = Double.parseDouble(factor);
            	}catch(Exception parseexc) {}
            	System.out.println("OraIndexFragHelper: Before  before calling calleaable statement.Exeuctee   "+object +" "+new Date());
            	// quotes are doubled so the names stay inside their SQL string literals
            	String schemaName = schema.toUpperCase().replace("'", "''");
            	String objectName = object.toUpperCase().replace("'", "''");
            	// Only the parsed value chooses the branch; the SQL text reuses the original
            	// factor string, so "10" yields ESTIMATE_PERCENT =>10, while "0", "-5" or "abc"
            	// all fall to DBMS_STATS.AUTO_SAMPLE_SIZE.
            	if(factordouble > 0) {
            		// When indexes are excluded, cascade=> FALSE is added so only the table itself
            		// is analysed; otherwise the call carries no cascade argument.
            		if(!includeIndexFrag) {
            			csproc.executeUpdate("{call DBMS_STATS.gather_table_stats('" + schemaName + "','" + objectName + 
		            			"',ESTIMATE_PERCENT =>" + factor + ",cascade=> FALSE)}");
            		}else {
            			csproc.executeUpdate("{call DBMS_STATS.gather_table_stats('" + schemaName + "','" + objectName + 
                    			"',ESTIMATE_PERCENT =>" + factor + ")}");
            		}
            		
            	}else {
            		// Same choice for the automatic sample size: cascade=> FALSE only when indexes
            		// are excluded.
            		if(!includeIndexFrag) {
            			csproc.executeUpdate("{call DBMS_STATS.gather_table_stats('" + schemaName + "','" + objectName + 
		            			"',ESTIMATE_PERCENT =>DBMS_STATS.AUTO_SAMPLE_SIZE,cascade=> FALSE)}");
            		}else {
            			csproc.executeUpdate("{call DBMS_STATS.gather_table_stats('" + schemaName + "','" + objectName + 
            					"',ESTIMATE_PERCENT =>DBMS_STATS.AUTO_SAMPLE_SIZE)}");
            		}
            		
            	}
            	System.out.println("OraIndexFragHelper: AFter  calling calleaable statement.Exeuctee   "+object +" "+new Date());
            	if(debug)
            		System.out.println("OraIndexFragHelper: AFter  calling calleaable statement.Exeuctee   "+object +" "+new Date());
                // Reached only if executeUpdate returned without throwing.
                status = SUCCESS;
            }
            catch(Exception e){
            	// Any SQL error, including a cancel issued by monitorThread, ends up here, so a
            	// cancelled run reports ERR.
            	logToErrorFile("ERROR", entity, "Exception while executing index fragmentation check for object " + object+"  "+e.toString());
                e.printStackTrace();
                status = ERR;
            }
        }
    }
    
    /**
     * Returns the table names that dba_tables lists for owner, an empty list when the owner has
     * none, and null when conn is null or the query fails.
     */
    public ArrayList getListOfTables(String owner)
    {
    	if(conn == null) {
    		logToErrorFile("ERROR", entity, " DB Connetion Object is null ");
    		return null;
    	}
    	PreparedStatement statement = null;
    	ResultSet rs = null;
    	String qtablenames = "select table_name from dba_tables where owner=?";
    	ArrayList list = new ArrayList();
    	try
        {   
    		String tableName = "";
    		statement = conn.prepareStatement(qtablenames);
    		// The owner is bound as a parameter, so its exact case must match how the dictionary
    		// stores it.
    		statement.setString(1, owner);
    		rs = statement.executeQuery();
    		while(rs.next()) {
    			list.add(rs.getString(1));
    		}
        }
        catch(Exception e){
            logToErrorFile("[OraIndexFragTest] compute Measure()", "Exception while getting table Names for schema " + owner, e.toString());
            // A partly filled list is thrown away on failure, so callers see either every name or
            // null.
            list = null;
        }
    	// Cleanup runs on both success and failure paths; both helpers accept null.
    	closeRS(rs);
    	closeStmt(statement);
    	return list;
    	
    }
    
    /**
     * Closes a result set if it is non-null and prints any close failure instead of throwing, so
     * it can sit in cleanup code after an error.
     */
    private void closeRS(ResultSet rs) {
    	
    	try {

            if (rs != null) {
                rs.close();
                rs = null;
            }

        } catch (Exception e) {
        	
        	e.printStackTrace();
        	rs = null;
        }
    }
    
    /**
     * Statement counterpart of closeRS; close failures, including non-Exception Throwables, are
     * printed and swallowed.
     */
    private void closeStmt(Statement st) {
    	
    	try {
    		if (st != null) {
    			st.close();
    			st = null;
    		}

    	} catch (Exception e) {
    		e.printStackTrace();
    		st = null;
    	} catch (Throwable e) {
    		e.printStackTrace();
    		st = null;
    	}
    }
    
    
    /**
     * Runs query on conn and expects four columns per row: name, owner, table or index, and a
     * fragmentation value as text; returns [counts, high-band rows, very-high-band rows], or null
     * when conn is null or anything throws.
     */
    public ArrayList[] getFragmentationStatistics(String query, String delimiter, 
    		double highlimit, double veryhighlimit, boolean includeSpaceThirdColumn)
    {
    	if(conn == null) {
    		return null;
    	}
    	ArrayList tableOrIndexLowList = new ArrayList();
    	ArrayList tableOrIndexHighList = new ArrayList();
    	ArrayList statisticsList = new ArrayList();
    	// Slots stay null until the loop completes, and on error the whole array is discarded in
    	// favour of null.
    	ArrayList finalList[] = new ArrayList[3];
    	finalList[0] = null;
    	finalList[1] = null;
    	finalList[2] = null;
    	int cntLow = 0;
    	int cntHigh = 0;
    	Statement stmt = null;
    	ResultSet rs = null;
    	
    	try {
    		
    		stmt = conn.createStatement();
    		if(debug) {
        		System.out.println("OraIndexFragHelper: getFragmentationStatistics method Before executeQuery"+ new Date());
        		System.out.println("OraIndexFragHelper: getFragmentationStatistics method .Query  is "+query);
        	}
    		rs = stmt.executeQuery(query);
    		if(debug) {
        		System.out.println("OraIndexFragHelper: getFragmentationStatistics method After executeQuery"+ new Date());
        		}
    		String indexName = "";
    		String owner = "";
    		String tableNandIndex = "";
    		double curFrag = 0.0;
    		while(rs.next()) {
    			indexName = rs.getString(1);
    			owner = rs.getString(2);
    			tableNandIndex = rs.getString(3);
    			// A null or non-numeric fourth column throws here, which aborts the whole read and
    			// makes the method return null.
    			curFrag = Double.parseDouble(rs.getString(4));
    			if(indexName == null) {
    				indexName = "-";
    			}else {
    				// Values longer than 64 characters are cut to their first 63, so a
    				// 70-character name becomes 63 characters.
    				if(indexName.length() > 64) {
    					indexName = indexName.substring(0,63);
    				}
    			}
    			
    			
    			if(owner == null) {
    				owner = "-";
    			}else {
    				if(owner.length() > 64) {
    					owner = owner.substring(0,63);
    				}
    			}
    			
    			
    			if(tableNandIndex == null) {
    				tableNandIndex = "-";
    			}else {
    				if(tableNandIndex.length() > 64) {
    					tableNandIndex = tableNandIndex.substring(0,63);
    				}
    			}
    			
    			// When the caller does not want the third column it is still emitted as "-",
    			// keeping four fields per row.
    			if(!includeSpaceThirdColumn) {
    				tableNandIndex = "-";
    			}
    			// With delimiter "~" a row reads like IDX1~SCOTT~EMP~43 for a fragmentation of
    			// 42.6, since the value is rounded.
    			String row = indexName + delimiter + owner+ delimiter+tableNandIndex+ delimiter+Math.round(curFrag);
    			// With limits 30 and 50, 42.6 lands in the low list, 50 or 55 in the high list,
    			// and 10 in neither.
    			if(curFrag>=highlimit && curFrag<veryhighlimit) {
    				cntLow++;
    				tableOrIndexLowList.add(row);
    			}else if(curFrag>=veryhighlimit) {
    				cntHigh++;
    				tableOrIndexHighList.add(row);
    			}
    		}
    		
    		// Counts are stored as Doubles in the order low then high, matching list slots 1 and
    		// 2.
    		statisticsList.add(new Double(cntLow));
    		statisticsList.add(new Double(cntHigh));
    		finalList[0] = statisticsList;
    		finalList[1] = tableOrIndexLowList;
    		finalList[2] = tableOrIndexHighList;
    		closeRS(rs);
    		closeStmt(stmt);
    		return finalList;
    		
    	}catch(Exception e) {
    		// Partial counts are dropped; the caller only sees null.
    		e.printStackTrace();
    		closeRS(rs);
    		closeStmt(stmt);
    		return null;
    	}
    	
    	
    }
    
    /**
     * Loads the driver class and opens a connection directly through DriverManager, returning null
     * on any failure.
     */
    public Connection checkIndexFragConnection(String qDriverClassName, String connectString,
			 Properties properties) {
    	Connection con = null;
    	try {
  			Class.forName(qDriverClassName);
  			con = DriverManager.getConnection(connectString, properties);
  		} catch (Exception e) {
  			con = null;
  		}
  		return con;
    }
    
    /**
     * Connects only when dbParameters has isSSLEnabled set to "true" in any case; otherwise, or on
     * any failure, it returns null after printing why.
     */
    public Connection checkIndexFragConnection(String qDriverClassName, String connectString,
			 Properties properties, Hashtable dbParameters) {
    	Connection con = null;
    	try {
    		Class.forName(qDriverClassName);
			// An empty table counts the same as null here, so no connection is attempted.
			if (!isHashtableNull(dbParameters)) {
				if (dbParameters.containsKey("isSSLEnabled")) {
					// Each value is read with + "", so a missing key becomes the text "null"
					// rather than a null reference.
					String isSSLEnabled_Str = dbParameters.get("isSSLEnabled") + "";
					if (isSSLEnabled_Str.equalsIgnoreCase("true")) {
						String urlWithSSL_Str = dbParameters.get("urlWithSSL") + "";
						String trustStorePath_Str = dbParameters.get("trustStorePath") + "";
						String trustStoreType_Str = dbParameters.get("trustStoreType") + "";
						String trustStorePassword_Str = dbParameters.get("trustStorePassword") + "";
						String egReportName_Str = dbParameters.get("egReportName") + "";
						String eGTestName_Str = dbParameters.get("eGTestName") + "";
						// In the SSL path the connectString argument is replaced by urlWithSSL,
						// and the trust store settings are written into the caller's own
						// Properties object.
						connectString = urlWithSSL_Str;
						properties.setProperty("javax.net.ssl.trustStore", trustStorePath_Str);

						properties.setProperty("javax.net.ssl.trustStoreType", trustStoreType_Str);

						properties.setProperty("javax.net.ssl.trustStorePassword", trustStorePassword_Str);

						printOut(
								"[ " + eGTestName_Str + " ] :  [ " + egReportName_Str + "  ] : [ checkConnection ] :"
										+ "isSSLEnabled     :" + isSSLEnabled_Str);

						printOut(
								"[ " + eGTestName_Str + " ] :  [ " + egReportName_Str + "  ] : [ checkConnection ] :"
										+ "trustStorePath     :" + trustStorePath_Str);

						printOut(
								"[ " + eGTestName_Str + " ] :  [ " + egReportName_Str + "  ] : [ checkConnection ] :"
										+ "trustStoreType     :" + trustStoreType_Str);
						
						// The connection is opened only on this SSL branch; every other branch
						// leaves con null.
						con = DriverManager.getConnection(connectString, properties);

						printOut("[ " + eGTestName_Str + " ] : [ newConnection ] :" + "Connection Successful :");

					} else {
						printOut(" [ newConnection ] : SSL not enabled.");
					}
				} else {
					printOut(" [ newConnection ] : Hashtable doesnt" + " contain key \"isSSLEnabled\" .");
				}
			} else {
				printOut("[ newConnection ] : Hashtable is null. No " + "connection possible");
			}
  			
  			return con;
	    } catch (Exception e2) {
	    	return null;
	    }

    }
    
    /**
     * True for a null or empty table, which makes the SSL connection method skip connecting.
     */
    protected static boolean isHashtableNull(Hashtable dbParameters) {
		if (dbParameters == null || dbParameters.isEmpty() || dbParameters.size() < 1) {
			return true;
		}

		return false;
    }

    /**
     * Prints to standard output with the current time formatted by MY_SDF and a fixed DbFnThread
     * tag in front of the message.
     */
    public static void printOut(String logMsg) {

		System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ]  : [ DbFnThread ]  : >> " + logMsg);
    }
    
}
