import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Handles all the DB connections for all databases.
 * Makes database connections and returns them via JDBC.
 */
public class ConnectionManager {

    /**
     * Maps "reportingName:sid" to the last execution time as a Long; getLastExectionTime fails on
     * a key that was never set here.
     */
    private static Hashtable lastTimeHash = new Hashtable();
    /**
     * Shared cache keyed "reportingName:sid" to a list of guard_status, db_unique_name,
     * database_role and open_mode; both getDataGuardStatus overloads return this same table.
     */
    private static Hashtable dataGuardHash = new Hashtable();
    /**
     * Measure period in milliseconds: 5*60*1000 = 300000; the refresh checks use 90% of it, 270000
     * ms (4.5 minutes).
     */
    private static long measureCalcPeriod = 5*60*1000;
    /**
     * Keyed "reportingName:sid" to a list of the Integer DB version, the Data Guard flag as a
     * String and, for version 12 and above, a RAC flag as a String.
     */
    private static Hashtable dgVersionHash = new Hashtable();
    /**
     * Keyed "reportingName:sid" to the object that getDataGuardStatus locks on; a key with no
     * entry makes the synchronized block throw.
     */
    private static HashMap syncHash = new HashMap();
    
    /**
     * Opens a connection in a separate thread and waits for it up to the given timeout (in seconds).
     * On failure, waits 10 seconds before returning null.
     */
    private static Connection checkConnection(String user , String connString ,Properties connProperties , int connectionTimeout  , String reportingName , Hashtable onlyPropsConfigData ){

        Connection conn = null;
        long firstExpTime=System.currentTimeMillis();
        boolean proxy = true;
        try{

            DBConnectionThread connThread = new DBConnectionThread(reportingName,user, connString, connProperties, true, connectionTimeout, proxy, onlyPropsConfigData);
            // The timeout is given in seconds and runThread takes milliseconds, so 60 becomes
            // 60000.
            runThread(connThread, "ConnectionManager",(connectionTimeout * 1000));
            conn = connThread.connection;
            
            if(connThread.excpn!=null) {
                ConnectionManager.printOut(reportingName+" url:"+connString);
                // The error logging and the 10 second pause happen only when the URL contains a
                // "/"; for other URLs the method returns null at once.
                if(connString.indexOf("/") > -1){
                    ConnectionManager.printOut(reportingName+":endtime:"+new Date());
                    
                    ConnectionManager.printOutStackTrace(reportingName+" Error while getting connection "+" URL is::"+connString+" Exception::", connThread.excpn);
                    long secExpTime=System.currentTimeMillis();
                    // Writes the "stuck" entry to the log file only when 60 seconds or more have
                    // passed since this call started.
                    if ( (secExpTime - firstExpTime) >=  60000) {
                        System.out.println(reportingName+"  test got stuck while getting connection...");
                        ConnectionManager.putErrorMessageToLogfile(" got stuck while getting connection...  URL is::"+connString+" Exception::"+(connThread.excpn).getMessage().toString());
                        firstExpTime=secExpTime;
                    }
                    // Waits for 10 seconds
                    try {
                        // The pause delays the caller's next attempt, since this method returns
                        // only after the sleep.
                        Thread.sleep(10 * 1000);
                    } catch (Exception exp) {
                        ConnectionManager.printOut(reportingName+exp.toString());
                    }
                    ConnectionManager.printOut(reportingName+" CheckConnection end:: After waits for 10 seconds.. "+  new Date());
                }
                return null;
            }

            ConnectionManager.printOut(reportingName+" Connection established successfully.. url:"+connString+" "+  new Date());   
            return conn;

        } catch (Exception excp) {

            ConnectionManager.printOut(reportingName+" url:"+connString);

            // Same rule as the thread error path: only URLs containing "/" are logged and paused.
            if(connString.indexOf("/") > -1){
                ConnectionManager.printOut(reportingName+":endtime:"+new Date());
                ConnectionManager.printOutStackTrace(reportingName+" Error while getting connection "+" URL is::"+connString+" Exception::", excp);
                long secExpTime=System.currentTimeMillis();
                if ( (secExpTime - firstExpTime) >=  60000) {
                    System.out.println(reportingName+"  test got stuck while getting connection...");
                    ConnectionManager.putErrorMessageToLogfile(" got stuck while getting connection...  URL is::"+connString+" Exception::"+excp.getMessage().toString());
                    firstExpTime=secExpTime;
                }
                // Waits for 10 seconds
                try {
                    Thread.sleep(10 * 1000);
                } catch (Exception e1) {
                    ConnectionManager.printOut(reportingName+e1.toString());
                }

                ConnectionManager.printOut(reportingName+" CheckConnection end:: After waits for 10 seconds.. "+  new Date());
            }
            
            return null;
        } 

    }

    /**
     * Opens an Oracle connection with a default timeout of 60 seconds.
     */
    private static Connection checkOracleConnection(String user , String connString ,Properties connProperties  , String reportingName ){
        
        Connection oracleConn = null; 
        // Delegates with a connection timeout of 60 seconds.
        return checkOracleConnection(user , connString ,connProperties  , 60 , reportingName);
       
    }
    
    /**
     * Opens an Oracle connection with a default timeout of 60 seconds.
     */
    private static Connection checkOracleConnection(String user , String connString ,Properties connProperties  , String reportingName , Hashtable onlyPropsData){
        
        Connection oracleConn = null; 
        // Delegates with a connection timeout of 60 seconds and passes the properties table on.
        return checkOracleConnection(user , connString ,connProperties  , 60 , reportingName, onlyPropsData);
        
    }
    
    /**
     * Opens an Oracle connection in a separate thread; returns null on failure.
     */
    private static Connection checkOracleConnection(String user , String connString ,Properties connProperties 
            , int connectionTimeout  , String reportingName ) {

        Connection oracleConn = null;
      
        try {

            // This overload builds the thread without the proxy flag or properties table, unlike
            // the overload that takes onlyPropsData.
            DBConnectionThread connThread = new DBConnectionThread( reportingName, user, connString, connProperties, true, connectionTimeout);
            runThread(connThread, "ConnectionManager",(connectionTimeout * 1000));
            oracleConn = connThread.connection;

            if (connThread.excpn==null) {
                return oracleConn;
            }
            ConnectionManager.printOut("Error  while getting connection for "+reportingName+"Test..."+connThread.excpn.getMessage()+"   URL  is "+ connString);
            return null;

        } catch (Exception excp) {
            // A thrown exception gives null with nothing printed; only errors reported by the
            // thread are printed.
            return null;
        } 

    }
    
    /**
     * Opens an Oracle connection in a separate thread; returns null on failure.
     */
    private static Connection checkOracleConnection(String user , String connString ,Properties connProperties 
            , int connectionTimeout  , String reportingName , Hashtable onlyPropsData) {

        Connection oracleConn = null;
        boolean proxy = true;
        try {

            // The proxy flag is always true here.
            DBConnectionThread connThread = new DBConnectionThread( reportingName, user, connString, connProperties, true, connectionTimeout, proxy, onlyPropsData);
            runThread(connThread, "ConnectionManager",(connectionTimeout * 1000));
            oracleConn = connThread.connection;

            if (connThread.excpn==null) {
                return oracleConn;
            }
            ConnectionManager.printOut("Error  while getting connection for "+reportingName+"Test..."+connThread.excpn.getMessage()+"   URL  is "+ connString);
            return null;

        } catch (Exception excp) {
            return null;
        } 

    }
    
    /**
     * Returns the shared dataGuardHash, not a copy, for every caller. The database is queried only
     * when no entry exists for "reportingName:sid" or when 270000 ms have passed since the stored
     * time; otherwise the cached table comes back unchanged.
     */
    public static Hashtable getDataGuardStatus(String callerObj ,String host , String port , String sid ,String user , String password , boolean ora8i , String reportingName) {
        System.out.println(callerObj+":Inside the getDataGuardStatus():: targetHost:"+host + "  reportingName :"+reportingName+ " Port :"+port + " SID :"+sid + ":Current time::"+new Date());
        String dbName = ""; 
        String lastExecObj = reportingName + ":"+sid;
        // Must be non-null before the synchronized block or the lock throws a
        // NullPointerException.
        String syncObj = (String) syncHash.get(lastExecObj);
        int sawtooth = 0;
        if (!dataGuardHash.containsKey(reportingName + ":"+sid)) {
            // With no cached entry the time check is skipped, so a missing entry always leads to
            // the locked section.
            sawtooth = 1;
        }
        
        if (sawtooth == 0) {
            // Needs an entry in lastTimeHash for this key; one is stored the first time
            // setLastExectionTime runs for it.
            long lastExectionTime = getLastExectionTime(reportingName + ":"+sid);
            long nowTime = System.currentTimeMillis();
            long diff = nowTime - lastExectionTime;
            //Checks whether 90% of the measure period has passed
            if (diff >= (long) (0.9*measureCalcPeriod)) {
                sawtooth = 1;
                setLastExectionTime(reportingName + ":"+sid,nowTime);
            } else {
                sawtooth = 0;
            }
            
        }
        
         if (sawtooth == 0 ) {
             return dataGuardHash;
         }

        // This chunk makes sure everyone waits for the synchronized block to be released before checking the time logic
        synchronized (syncObj) {

            System.out.println(callerObj+":dataGuardHash"+dataGuardHash+" :: targetHost:"+host + "  reportingName :"+reportingName+ " Port :"+port + " SID :"+sid + ":Current time::"+new Date());
            // On the first call for a key this stores 0, not the current time, so diff equals the
            // current time and the query runs.
            setLastExectionTime(reportingName + ":"+sid, System.currentTimeMillis());
            long lastTime = getLastExectionTime(reportingName + ":"+sid);
            long now = System.currentTimeMillis();
            long diff = now - lastTime;
            long filterDiff = (long) (0.9*measureCalcPeriod);
     
            System.out.println(callerObj+":lastTime"+lastTime+" :: targetHost:"+host + "  reportingName :"+reportingName+ " Port :"+port + " SID :"+sid + ":Current time::"+new Date());
            System.out.println(callerObj+":now"+now+" :: targetHost:"+host + "  reportingName :"+reportingName+ " Port :"+port + " SID :"+sid + ":Current time::"+new Date());
            System.out.println(callerObj+":diff"+diff+" :: targetHost:"+host + "  reportingName :"+reportingName+ " Port :"+port + " SID :"+sid + ":Current time::"+new Date());
            System.out.println(callerObj+":measureCalcPeriod"+measureCalcPeriod+" :: targetHost:"+host + "  reportingName :"+reportingName+ " Port :"+port + " SID :"+sid + ":Current time::"+new Date());
            System.out.println(callerObj+":maxTime"+filterDiff+" :: targetHost:"+host + "  reportingName :"+reportingName+ " Port :"+port + " SID :"+sid + ":Current time::"+new Date());
            boolean getApplyRate = false;
            //Checks whether 90% of the measure period has passed
            if (diff >= filterDiff) {
                getApplyRate = true;
                setLastExectionTime(reportingName + ":"+sid, now);
            } else {
                getApplyRate = false;
            }
            System.out.println(callerObj+":isCollectData"+getApplyRate+" :: targetHost:"+host + "  reportingName :"+reportingName+ " Port :"+port + " SID :"+sid + ":Current time::"+new Date());
            if (getApplyRate) {
                Connection oracleConn = null;
                Statement stmt = null;
                ResultSet rs = null;

                try {
                    int connType = 0;
                    int ora8iVar = 0;
                    int rac = 0;
                    Properties inProps = new Properties();
                    inProps.put("user", user);
                    inProps.put("password", password);

                    // A missing entry or a missing list element throws here; the catch below
                    // prints the trace and the cache stays as it was.
                    ArrayList dataList = (ArrayList)dgVersionHash.get(reportingName + ":"+sid);
                    int dbVersion = ((Integer) dataList.get(0)).intValue();
                    String dgStatus = (String) dataList.get(1);

                    // The RAC flag at index 2 is read only for version 12 and above; earlier
                    // versions always use a normal connection.
                    if (dbVersion >= 12) {
                        String isRac = (String) dataList.get(2);

                        if (isRac.equalsIgnoreCase("true")) {
                            rac = 1;
                        } 
                    } 

                    if (dgStatus.equalsIgnoreCase("true")) {
                        ora8iVar = 1;
                    } 

                    // A service connection is used only when RAC is set and the Data Guard flag is
                    // not "true".
                    if ((rac != 0) && (ora8iVar == 0) ) {
                        oracleConn = getOraServiceConn(callerObj,host, port, sid, user, password, ora8i);
                    } else {
                        oracleConn = getConnection(callerObj,host, port, sid, inProps, ora8i);
                    }

                    if (oracleConn == null) {

                        if (dataGuardHash.containsKey(reportingName + ":"+sid)) {
                            // Removing the entry makes the next call query again at once, since a
                            // missing key skips the time check.
                            dataGuardHash.remove(reportingName + ":"+sid);
                        }
                        logToErrorFile("ERROR: ", reportingName + ":"+sid , " Oracle connection  is null for host " + host);
                        // Returns while still holding the lock; leaving the synchronized block on
                        // return releases it.
                        return dataGuardHash;
                    }

                    try {
                        stmt = oracleConn.createStatement();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        closeConn(oracleConn);
                    }

                    String viewStr = "select guard_status,db_unique_name, database_role, open_mode from v$database";
                    // v$database has one row; if there were more, the last row would overwrite the
                    // entry for this key.
                    rs = stmt.executeQuery(viewStr);
                    String guardStatus = null,role= null;
                    while (rs.next()) {
                        guardStatus = rs.getString(1);
                        dbName = rs.getString(2);
                        role = rs.getString(3);
                        String openMode = rs.getString(4);
                        // Element order is guard_status, db_unique_name, database_role, open_mode,
                        // matching the query columns.
                        ArrayList itemsList = new ArrayList();
                        itemsList.add(guardStatus);
                        itemsList.add(dbName);
                        itemsList.add(role);
                        itemsList.add(openMode);
                        dataGuardHash.put(reportingName + ":"+sid, itemsList);
                        System.out.println(callerObj+":dataGuardHash::"+dataGuardHash+": targetHost:"+host + "  reportingName :"+reportingName+ " Port :"+port + " SID :"+sid + ":Current time::"+new Date());
                    }

                    closeRs(rs);
                    closeStmt(stmt);
                    closeConn(oracleConn);
                    
                    long doneTime = System.currentTimeMillis();
                    // The time is stored only after a successful read, so the next refresh is
                    // counted from the end of this query.
                    setLastExectionTime(reportingName + ":"+sid, doneTime);

                } catch (Exception e) {
                    e.printStackTrace();
                    closeRs(rs);
                    closeStmt(stmt);
                    closeConn(oracleConn);
                }
            }// end for if
        }//end of synchronization
        System.out.println(callerObj+": dataGuardHash::"+dataGuardHash+": targetHost:"+host + "  reportingName :"+reportingName+ " Port :"+port + " SID :"+sid + ":Current time::"+new Date());
        System.out.println(callerObj+":End of the getDataGuardStatus():: targetHost:"+host + "  reportingName :"+reportingName+ " Port :"+port + " SID :"+sid + ":Current time::"+new Date());
        return dataGuardHash;
    }

    /**
     * Same caching and refresh rules as the overload above; onlyPropsData is passed to the
     * connection calls.
     */
    public static Hashtable getDataGuardStatus(String callerObj ,String host , String port , String sid ,String user , String password , boolean ora8i , String reportingName , Hashtable onlyPropsData) {
    	
    	System.out.println(callerObj + ":Inside the getDataGuardStatus():: targetHost:"+host + "  reportingName :"+reportingName+ " Port :"+port + " SID :"+sid + ":Current time::"+new Date());
    	String dbName = "";			
    	String lastExecObj = reportingName + ":"+sid;
    	int sawtooth = 0;
    	// A missing entry goes straight to the locked section; otherwise the 270000 ms check
    	// decides.
    	if (!dataGuardHash.containsKey(reportingName + ":"+sid) ) {
    		sawtooth = 1;
    	} else {
    	
	    	long lastExectionTime = getLastExectionTime(reportingName + ":"+sid);
	    	long nowTime = System.currentTimeMillis();
	    	long diff = nowTime - lastExectionTime;
	    	//Checks whether 90% of the measure period has passed
	    	if (diff >= (long) (0.9*measureCalcPeriod)) {
	    		sawtooth = 1;
	    		setLastExectionTime(reportingName + ":"+sid,nowTime);
	    	} else {
	    		sawtooth = 0;
	    	}
    	}
    	
    	if (sawtooth == 0 ) {
            return dataGuardHash;
        }
    	
    	// This chunk makes sure everyone waits for the synchronized block to be released before checking the time logic
    	synchronized ((String) syncHash.get(lastExecObj)) {

	    	System.out.println(callerObj+":dataGuardHash" + dataGuardHash + " :: targetHost:"+ host + "  reportingName :"+reportingName+ " Port :"+port + " SID :"+sid + ":Current time::"+new Date());
	    	// The first call for a key stores 0, so diff equals the current time and the query
	    	// runs.
	    	setLastExectionTime(reportingName + ":"+sid, System.currentTimeMillis());
	    	long lastTime = getLastExectionTime(reportingName + ":"+sid);
	    	long now = System.currentTimeMillis();
	    	long diff = now - lastTime;
	    	long filterDiff = (long) (0.9*measureCalcPeriod);

	    	System.out.println(callerObj+":lastTime"+lastTime+" :: targetHost:"+host + "  reportingName :"+reportingName+ " Port :"+port + " SID :"+sid + ":Current time::"+new Date());
	    	System.out.println(callerObj+":now"+now+" :: targetHost:"+host + "  reportingName :"+reportingName+ " Port :"+port + " SID :"+sid + ":Current time::"+new Date());
	    	System.out.println(callerObj+":diff"+diff+" :: targetHost:"+host + "  reportingName :"+reportingName+ " Port :"+port + " SID :"+sid + ":Current time::"+new Date());
	    	System.out.println(callerObj+":measureCalcPeriod"+measureCalcPeriod+" :: targetHost:"+host + "  reportingName :"+reportingName+ " Port :"+port + " SID :"+sid + ":Current time::"+new Date());
	    	System.out.println(callerObj+":maxTime"+filterDiff+" :: targetHost:"+host + "  reportingName :"+reportingName+ " Port :"+port + " SID :"+sid + ":Current time::"+new Date());
	    	boolean getApplyRate = false;
	    	//Checks whether 90% of the measure period has passed
	    	if (diff >= filterDiff) {
	    		 getApplyRate = true;
	    		setLastExectionTime(reportingName + ":"+sid, now);
	    	} else {
	    		getApplyRate = false;
	    	}
	    	System.out.println(callerObj + ":isCollectData" + getApplyRate + " :: targetHost:" + host + "  reportingName :"+ reportingName + " Port :"
					+ port + " SID :" + sid + ":Current time::"
					+ new Date());
	    	if (getApplyRate) {
	    		Connection oracleConn = null;
			    Statement stmt = null;
			    ResultSet rs = null;
			    
			    try {
			    	int connType = 0;
			    	int ora8iVar = 0;
			    	int rac = 0;
			    	Properties inProps = new Properties();
			    	inProps.put("user", user);
			    	inProps.put("password", password);
			    	
			    	ArrayList dataList = (ArrayList)dgVersionHash.get(reportingName + ":"+sid);
			    	int dbVersion = ((Integer) dataList.get(0)).intValue();
			    	String dgStatus = (String) dataList.get(1);

			    	if (dbVersion >= 12) {
			    		String isRac = (String) dataList.get(2);
			    		
			    		if (isRac.equalsIgnoreCase("true")) {
			    			rac = 1;
			    		} 
			    	} 
			    	
			    	if (dgStatus.equalsIgnoreCase("true")) {
			    		ora8iVar = 1;
			    	} 
			    	
			    	if ((rac != 0) && (ora8iVar == 0) ) {
			    		// Used only when RAC is set and the Data Guard flag is not "true".
			    		oracleConn = getOraServiceConn(callerObj, host, port, sid, user, password, ora8i, onlyPropsData);
			    	} else {
			    		oracleConn = getConnection(callerObj, host, port, sid, inProps, ora8i, onlyPropsData);
			    	}
	
			    	if (oracleConn == null) {
	
			    		if (dataGuardHash.containsKey(reportingName + ":"+sid) ) {
			    			// Dropping the entry forces a query on the next call.
			    			dataGuardHash.remove(reportingName + ":"+sid);
			    		}
			    		logToErrorFile("ERROR: ", reportingName + ":"+sid , " Oracle connection  is null for host " + host);
			    		return dataGuardHash;
			    	}
					
					try {
						stmt = oracleConn.createStatement();
					} catch (Exception e) {
						e.printStackTrace();
						closeConn(oracleConn);
		            }
					
					String viewStr = "select guard_status,db_unique_name, database_role, open_mode from v$database";
					rs = stmt.executeQuery(viewStr);
					String guardStatus = null,role= null;
					while (rs.next()) {
						guardStatus = rs.getString(1);
						dbName = rs.getString(2);
						role = rs.getString(3);
						String openMode = rs.getString(4);
						ArrayList itemsList = new ArrayList();
						itemsList.add(guardStatus);
						itemsList.add(dbName);
						itemsList.add(role);
						itemsList.add(openMode);
						// Element order is guard_status, db_unique_name, database_role, open_mode.
						dataGuardHash.put(reportingName + ":"+sid, itemsList);
						System.out.println(callerObj+":dataGuardHash::"+dataGuardHash+": targetHost:"+host + "  reportingName :"+reportingName+ " Port :"+port + " SID :"+sid + ":Current time::"+new Date());
					}
					
					closeRs(rs);
		            closeStmt(stmt);
		            closeConn(oracleConn);
	
		            long doneTime = System.currentTimeMillis();
		            // Stored only after a successful read.
		            setLastExectionTime(reportingName + ":"+sid, doneTime);
	
	    		} catch(Exception e ) {
	    			e.printStackTrace();
					closeRs(rs);
		            closeStmt(stmt);
		            closeConn(oracleConn);
	    		}		
	    	}// end of if
    	} // end of synchronization
    	System.out.println(callerObj+": dataGuardHash::"+dataGuardHash+": targetHost:"+host + "  reportingName :"+reportingName+ " Port :"+port + " SID :"+sid + ":Current time::"+new Date());
    	System.out.println(callerObj + ":End of the getDataGuardStatus():: targetHost:"
	                + host + "  reportingName :" + reportingName + " Port :"
	                + port + " SID :" + sid + ":Current time::"
	                + new Date());
    return dataGuardHash;
  }
    
    /**
     * The first call for a key stores 0 whatever newTime is; only later calls store newTime. A
     * zero time makes any later check see the full current time as elapsed.
     */
    private static void setLastExectionTime(String currentKey , long newTime) {
        if (lastTimeHash.containsKey(currentKey))
            lastTimeHash.put(currentKey,new Long(newTime));
        else 
            lastTimeHash.put(currentKey,new Long(0));
       
    }

    private static long getLastExectionTime(String currentKey) {
        // Throws a NullPointerException if the key was never set.
        return ((Long)lastTimeHash.get(currentKey)).longValue();
    }
    
    
}
