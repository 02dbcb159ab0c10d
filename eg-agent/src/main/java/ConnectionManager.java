/*
 * Opens JDBC connections to SQL Server through jTDS, to Oracle thin and to SAP HANA. Each attempt
 * runs on a DBConnectionThread that runThread waits on. On top of that it keeps cached probes: SQL
 * Server version details, Oracle version and container flags, Data Guard availability and status
 * for single instance and RAC, and HANA host details. All caches and lock tables are static and
 * shared by every caller. syncHash and dgVersionHash are filled only by the
 * checkDataguardAvailability overloads, so the Data Guard status methods need such a call first
 * for the same key. Messages go to the console, the agent error file and, for text starting with
 * "Ora", a rotating debug log.
 */
import com.eg.EgInstallInfo;
import com.eg.IPV6Helper;
import com.eg.IniFile;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.ArrayList;
import com.eg.EgConfigInfo;
import com.eg.EgDateInfo;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;
import com.eg.EgCrypt;
import java.io.File;
import java.io.StringWriter;

/**
 * ConnectionManager.java
 * The main class to manage database connectivity for both SID and service names.
 * Handles all the DB connections for all databases.
 * Makes database connections and returns them via JDBC.
 * Static helper for Oracle Data Guard status polling and for this class's own console and rotating
 * debug log output. All state is static and shared by every caller.
 */
public class ConnectionManager{
    /**
     * Maps a key (reporting name, ":" and SID or service name) to a Long holding the milliseconds
     * of the last Data Guard collection. The single-instance and RAC status methods both stamp it
     * with the same key format, so a stamp from one also gates the other for the same key.
     */
    private static Hashtable lastTimeHash    = new Hashtable();
    /**
     * Global monitor held only while a per-key lock String is created in syncHash, or while
     * dgAvailHash is created. The slow database work runs under the per-key locks instead, so
     * different targets do not block each other.
     */
    private static String orcldgsync = new String("orcldgsync");
    /**
     * Maps reporting name plus ":" plus SID (or instance name plus ":" plus database name) to an
     * ArrayList of guard_status, db_unique_name, database_role and open_mode read from v$database.
     * Callers receive this whole table, not a copy, and look up their own key.
     */
    private static Hashtable dataGuardHash = new Hashtable();
    /**
     * 3600000 / 12 = 300000 ms, five minutes. The status methods refresh a key once 0.9 of this,
     * 270000 ms, has passed since its last stamp in lastTimeHash.
     */
    private static long measureCalcPeriod = 60 * 60 * 1000 / 12;// 12 Time in the hour
    /**
     * Maps the Data Guard keys to the list the checkOracleVersion overloads return. Index 0 is an
     * Integer major version, index 1 is "true" when V$CONTAINERS lists CDB$ROOT, and index 2 is
     * "true" when v$database.cdb is YES. The status methods read these flags to choose between a
     * single service-form connection and the multi-attempt getConnection.
     */
    private static Hashtable dgVersionHash = new Hashtable();
	/**
	 * Maps reporting name plus SID or service name to "yes", "no" or "", according to whether
	 * log_archive_config mentions dg_config. Nothing in this class removes an entry, so the first
	 * stored answer is returned for the life of the process.
	 */
	private static Hashtable dgAvailHash = new Hashtable();
	private static String orcldgavail = new String("orcldgavail");
    private static String orclvers = new String("orclvers");
    //for storing the mssql version. Key is server+instance+database and value is HashMap containing
    //product series, service pack, compatibilityLevel and version String
    private static Hashtable sqlVersionHash = new Hashtable();
    /**
     * Global monitor held only while a per-key lock String is created in sqlSyncHash, by both
     * getVersion overloads and by collectHanaHostDetails.
     */
    private static String syncFlag = new String("syncFlag");
    /**
     * Maps agent key, host and port joined by ":" to an ArrayList of the HANA host name and a
     * "true"/"false" tenant flag. collectHanaHostDetails fills it once per key and
     * getHanaDbDetails reads it.
     */
    private static Hashtable sapHanaDetHash = new Hashtable();
    /**
     * Maps each Data Guard key to its own lock String. Entries are created only in
     * checkDataguardAvailability. The status methods fetch the lock from here and synchronize on
     * it, so that entry must already exist when they run.
     */
    private static HashMap syncHash = new HashMap();
    //key is server+instance+database, value is the lock object for that key
    private static HashMap sqlSyncHash = new HashMap();
	
	String logMessage = "";
	String strLogSizeLimitInMB = null;
    
    private static final String TEST_NAME = "ConnectionManager";
	/**
	 * Debug log file name "ConnectionManager_OracleDBLog"; debugLogToFile rotates it into a single
	 * ".1" backup.
	 */
	private static final String LOG_FILE_NAME = TEST_NAME + "_OracleDBLog";
	private static final String INI_ENTRY_FOR_LOG_FILE_SIZE = TEST_NAME + "LogSizeLimitInMB";
	/**
	 * Resolved once when the class loads, under the install directory's agent/logs folder.
	 */
	private static String DEBUG_LOG_LOCATION = EgInstallInfo.getInstallDir() + "/agent/logs/" + LOG_FILE_NAME;
    
	private static final String DEBUG    = "DEBUG    ";
	private static final String ERROR    = "ERROR    ";
	private static final String INFO     = "INFO     ";
	private static final String CRITICAL = "CRITICAL ";
    private static final String WARNING  = "WARNING  ";		
    
    private static final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
    /**
     * One shared formatter producing day/month/year hours:minutes:seconds.milliseconds stamps for
     * the console and debug log lines.
     */
    private static final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
    
    /**
     * 1024 × 1024; used to turn the 5 MB debug log limit into bytes.
     */
    private static final double MB_TO_BYTES = 1048576;
    private static final double MB_TO_TB = 1048576; //1024 * 1024;
    private static final double BYTES_TO_GB = 1073741824; //1024 * 1024 * 1024;
    
    /* Set the Debug file size to 5 MB or 5242880 bytes */
    private static final double DEBUG_LOG_FILE_SIZE_IN_MB = 5;
    /**
     * Holds a byte count, 5 × 1048576 = 5242880. debugLogToFile compares it against File.length()
     * to decide when to rotate, and the print helpers write to the debug log only while it is
     * above zero.
     */
    private static double debugLogSizeLimitInMB = DEBUG_LOG_FILE_SIZE_IN_MB * MB_TO_BYTES;
    
    /**
     * INI file whose AGENT_SETTINGS section holds IsDBThreadKillNeeded, read through
     * getDBConnectionAsThread each time runThread starts.
     */
    private static String testIniFile =EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini";
    private static String testINISection="AGENT_SETTINGS";
    //key format : productName:sid
    private static Hashtable racDataGuardHash = new Hashtable(); //value: instance id -> [guardStatus, dbUniqueName, dbRole, openMode]
     /**
      * Builds a new IniFile on every call and returns the IsDBThreadKillNeeded value from
      * AGENT_SETTINGS. runThread treats only "yes", in any case, as a request for timed waiting
      * and interruption of connection threads.
      */
     public static String getDBConnectionAsThread()
     {
		 IniFile dbThreadFlagFile=new IniFile(testIniFile);
		 return dbThreadFlagFile.getValue(testINISection,"IsDBThreadKillNeeded");
     }

    /**
    * This method returns a connection for MSSQL server. The Useverbose flag prints the
    * connection URL.
    */
    public static Connection getConnection(String egPath,
        String  host,String urlString,Properties properties, boolean Useverbose)
    {
        // Opens a SQL Server connection with the jTDS driver; newConnection runs the attempt on a
        // DBConnectionThread with a 120000 ms limit. A connection that comes back is switched to
        // manual commit and read-uncommitted isolation. A null result or any exception is logged
        // to the agent error file and null is returned.
        String url="";
        Connection conn = null;
        try {
            if (url == null) {
                     return null;
            }
            url=urlString;
            if(Useverbose) {
            System.out.println("URL is   "+url );
            }
            conn= newConnection(egPath,"net.sourceforge.jtds.jdbc.Driver",url,properties,Useverbose);
            if(conn==null){
            ConnectionManager.logToErrorFile("ERROR", egPath,"MSSQL connection  is null for host "+host+" Connection URL:"+url);
            return null;
            }
			// With auto-commit off and READ_UNCOMMITTED isolation, the monitoring queries read
			// rows without waiting on locks held by other sessions, at the cost of possibly seeing
			// uncommitted data.
			conn.setAutoCommit(false);
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED); 
            return conn;
        } catch (Exception e) {
            System.err
            .println("Failed to establish a MsSql db connection with " + host);
            ConnectionManager.logToErrorFile("ERROR", egPath,"Failed to Establish MsSql database connection. Host IP Address is  "+host+" URL is :"+url);
            e.printStackTrace();
			// Reached when setAutoCommit or setTransactionIsolation throws, so the half-configured
			// connection is closed before null is returned.
			closeConn(conn);
            return null;
        } 	
    }
      /**
    * This method returns the connection URL for MSSQL server for the specified instance or port,
    * or null when neither an instance nor a port is given.
    */
    public static String establishConnection(String egPath,
        String  host, String username, String password, String sqlServerInstance,String dbName,String portNo,String useSSLForSQLServerMonitors,
        boolean isNtlmv2,String strNtlmv2Domain,
        boolean Useverbose)
    {
        String baseUrl= "jdbc:jtds:sqlserver://";
        Connection conn = null;
        Properties properties =null;
        String sqlUrl= null;
        String testUrl= null;
        String strHost=IPV6Helper.getValidIPAddress(host);
        
        // "default", "none" and "NULL" in any case, null and "" all mean no named instance. The
        // equalsIgnoreCase calls come first but take the instance as their argument, so a null
        // instance just makes them false before the null test matches.
        if (("default".equalsIgnoreCase(sqlServerInstance))||("none".equalsIgnoreCase(sqlServerInstance))||("NULL".equalsIgnoreCase(sqlServerInstance))|| ((sqlServerInstance==null)||(sqlServerInstance.length() == 0))){
            // A port given as the text "NULL" counts as missing. With neither an instance nor a
            // port there is nothing to connect to, and null is returned.
            if ((portNo != null)&&(!"NULL".equalsIgnoreCase(portNo))){
                sqlUrl =baseUrl+strHost+":"+portNo+"/"+dbName+";charset=utf8";
            }else{
                return null;
            }
        }else if ((portNo != null)&&(!"NULL".equalsIgnoreCase(portNo))){
            // Try the instance URL first; fall back to the port URL if it cannot connect
            sqlUrl =baseUrl+strHost+"/"+dbName+";INSTANCE="+sqlServerInstance+";charset=utf8";
            // Credentials are built only here, for the probe connection; the returned URL carries
            // none of them.
            properties =getProperties(username, password,strNtlmv2Domain,isNtlmv2);
            testUrl =sqlUrl;
            if("true".equalsIgnoreCase(useSSLForSQLServerMonitors)){
                testUrl+= ";ssl=request";
            }
            // Probes the instance form with a limit of up to 120000 ms. A null result switches
            // sqlUrl to the host:port form, so a reachable port still yields a usable URL when the
            // instance lookup fails.
            conn= newConnection(egPath,"net.sourceforge.jtds.jdbc.Driver",testUrl,properties,Useverbose);
            if(conn==null){
                sqlUrl =baseUrl+strHost+":"+portNo+"/"+dbName+";charset=utf8";
            }
            // A successful probe connection is closed straight away, because callers receive only
            // the URL and open their own connection from it.
            if(conn!=null){
                try {
                    conn.close();
                } catch (Exception e) {
                }
            }
        }else{
            // Named instance without a port: the instance form is returned untested.
            sqlUrl =baseUrl+strHost+"/"+dbName+";INSTANCE="+sqlServerInstance+";charset=utf8";
        }
        // ";ssl=request" is added to whichever URL was chosen when the flag is "true" in any case,
        // separately from the same suffix added to the probe URL above.
        if("true".equalsIgnoreCase(useSSLForSQLServerMonitors)){
            sqlUrl+= ";ssl=request";
        }
        if(Useverbose){
            System.out.println("Useoption String   is "+sqlUrl );
        }
        
        return sqlUrl;
    }
      /**
    * This method returns the connection URL for MSSQL server for the specified instance or port,
    * or null when neither an instance nor a port is given.
    */
    public static String establishConnection(String egPath,
        String  host, String username, String password, String sqlServerInstance,String dbName,String portNo,String useSSLForSQLServerMonitors,
        boolean isNtlmv2,String strNtlmv2Domain,
        boolean Useverbose,Hashtable connHash)
    {
        // Same URL rules as the overload above. The only change is the probe, which goes through
        // the newConnection overload taking connHash, so the DBConnectionThread is built with its
        // SSL flag set and that table.
        String baseUrl= "jdbc:jtds:sqlserver://";
        Connection conn = null;
        Properties properties =null;
        String sqlUrl= null;
        String testUrl= null;
        String strHost=IPV6Helper.getValidIPAddress(host);
        
        if (("default".equalsIgnoreCase(sqlServerInstance))||("none".equalsIgnoreCase(sqlServerInstance))||("NULL".equalsIgnoreCase(sqlServerInstance))|| ((sqlServerInstance==null)||(sqlServerInstance.length() == 0))){
            if ((portNo != null)&&(!"NULL".equalsIgnoreCase(portNo))){
                sqlUrl =baseUrl+strHost+":"+portNo+"/"+dbName+";charset=utf8";
            }else{
                return null;
            }
        }else if ((portNo != null)&&(!"NULL".equalsIgnoreCase(portNo))){
            // Try the instance URL first; fall back to the port URL if it cannot connect
            sqlUrl =baseUrl+strHost+"/"+dbName+";INSTANCE="+sqlServerInstance+";charset=utf8";
            properties =getProperties(username, password,strNtlmv2Domain,isNtlmv2);
            testUrl =sqlUrl;
            if("true".equalsIgnoreCase(useSSLForSQLServerMonitors)){
                testUrl+= ";ssl=request";
            }
            // SSL-enabled probe, still limited to 120000 ms because this newConnection overload
            // uses the fixed limit.
            conn= newConnection(egPath,"net.sourceforge.jtds.jdbc.Driver",testUrl,properties,Useverbose,connHash);
            if(conn==null){
                sqlUrl =baseUrl+strHost+":"+portNo+"/"+dbName+";charset=utf8";
            }
            if(conn!=null){
                try {
                    conn.close();
                } catch (Exception e) {
                }
            }
        }else{
            sqlUrl =baseUrl+strHost+"/"+dbName+";INSTANCE="+sqlServerInstance+";charset=utf8";
        }
        if("true".equalsIgnoreCase(useSSLForSQLServerMonitors)){
            sqlUrl+= ";ssl=request";
        }
        if(Useverbose){
            System.out.println("Useoption String   is "+sqlUrl );
        }
        
        return sqlUrl;
    }
    /**
    * This method returns a Connection for MSSQL server using the given cached connection flag.
    */
    public static Connection getConnection(String egPath,
        String  host,String urlString,Properties properties, boolean Useverbose,int cachedConnection)
    {
        // The int goes to newConnection's conn_TimeOut parameter, which runThread uses as seconds:
        // a value of 30 gives a 30000 ms limit. Otherwise this matches the first getConnection:
        // manual commit and READ_UNCOMMITTED on success, null and a logged error on failure.
        String url="";
        Connection conn = null;
        try {
            if (url == null) {
                     return null;
            }
            url=urlString;
            if(Useverbose) {
            System.out.println("URL is   "+url );
            }
            // Overload resolution picks newConnection(String, String, String, Properties, boolean,
            // int), the variant whose timeout is counted in seconds.
            conn= newConnection(egPath,"net.sourceforge.jtds.jdbc.Driver",url,properties,Useverbose,cachedConnection);
            if(conn==null){
            ConnectionManager.logToErrorFile("ERROR", egPath,"MSSQL connection  is null for host "+host+" Connection URL:"+url);
            return null;
            }
			conn.setAutoCommit(false);
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED); 
            return conn;
        } catch (Exception e) {
            System.err
            .println("Failed to establish a MsSql db connection with " + host);
            ConnectionManager.logToErrorFile("ERROR", egPath,"Failed to Establish MsSql database connection. Host IP Address is  "+host+" URL is :"+url);
            e.printStackTrace();
			closeConn(conn);
            return null;
        } 	
    }
 /**
    * This method returns a Connection for MSSQL server. The Useverbose flag prints the
    * connection URL.
    */
    public static Connection getConnection(String egPath,
        String  host,String urlString,Properties properties, boolean Useverbose,Hashtable connHash)
    {
        // Passes connHash to the newConnection overload that builds the DBConnectionThread with
        // SSL turned on; the limit stays at 120000 ms.
        String url="";
        Connection conn = null;
        try {
            if (url == null) {
                     return null;
            }
            url=urlString;
            if(Useverbose) {
            System.out.println("URL is   "+url );
            }
            conn= newConnection(egPath,"net.sourceforge.jtds.jdbc.Driver",url,properties,Useverbose,connHash);
            if(conn==null){
            ConnectionManager.logToErrorFile("ERROR", egPath,"MSSQL connection  is null for host "+host+" Connection URL:"+url);
            return null;
            }
			conn.setAutoCommit(false);
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED); 
            return conn;
        } catch (Exception e) {
            System.err
            .println("Failed to establish a MsSql db connection with " + host);
            ConnectionManager.logToErrorFile("ERROR", egPath,"Failed to Establish MsSql database connection. Host IP Address is  "+host+" URL is :"+url);
            e.printStackTrace();
			closeConn(conn);
            return null;
        } 	
    }
    /**
    * This method returns a Connection for MSSQL server using the given cached connection flag.
    */
    public static Connection getConnection(String egPath,
        String  host,String urlString,Properties properties, boolean Useverbose,int cachedConnection,Hashtable connHash)
    {
        // Both extras reach newConnection: the int as the timeout in seconds and connHash as the
        // SSL parameters table. A value of 45 here gives an SSL attempt with a 45000 ms limit.
        String url="";
        Connection conn = null;
        try {
            if (url == null) {
                     return null;
            }
            url=urlString;
            if(Useverbose) {
            System.out.println("URL is   "+url );
            }
            conn= newConnection(egPath,"net.sourceforge.jtds.jdbc.Driver",url,properties,Useverbose,cachedConnection,connHash);
            if(conn==null){
            ConnectionManager.logToErrorFile("ERROR", egPath,"MSSQL connection  is null for host "+host+" Connection URL:"+url);
            return null;
            }
			conn.setAutoCommit(false);
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED); 
            return conn;
        } catch (Exception e) {
            System.err
            .println("Failed to establish a MsSql db connection with " + host);
            ConnectionManager.logToErrorFile("ERROR", egPath,"Failed to Establish MsSql database connection. Host IP Address is  "+host+" URL is :"+url);
            e.printStackTrace();
			closeConn(conn);
            return null;
        } 	
    }
      /**
    * This method returns the connection URL for MSSQL server for the specified instance or port,
    * or null when neither an instance nor a port is given.
    */
    public static String establishConnection(String egPath,
        String  host, String username, String password, String sqlServerInstance,String dbName,String portNo,String useSSLForSQLServerMonitors,
        boolean isNtlmv2,String strNtlmv2Domain,
        boolean Useverbose, int isCachedConnectionFlag)
    {
        // Same URL rules as the first establishConnection, but the probe uses the public
        // checkConnection with the int as its timeout in seconds. checkConnection swallows
        // exceptions thrown by runThread, so a timed-out probe just leads to the host:port
        // fallback URL.
        String baseUrl= "jdbc:jtds:sqlserver://";
        Connection conn = null;
        Properties properties =null;
        String sqlUrl= null;
        String testUrl= null;
        String strHost=IPV6Helper.getValidIPAddress(host);
        
        if (("default".equalsIgnoreCase(sqlServerInstance))||("none".equalsIgnoreCase(sqlServerInstance))||("NULL".equalsIgnoreCase(sqlServerInstance))|| ((sqlServerInstance==null)||(sqlServerInstance.length() == 0))){
            if ((portNo != null)&&(!"NULL".equalsIgnoreCase(portNo))){
                sqlUrl =baseUrl+strHost+":"+portNo+"/"+dbName+";charset=utf8";
            }else{
                return null;
            }
        }else if ((portNo != null)&&(!"NULL".equalsIgnoreCase(portNo))){
            // Try the instance URL first; fall back to the port URL if it cannot connect
            sqlUrl =baseUrl+strHost+"/"+dbName+";INSTANCE="+sqlServerInstance+";charset=utf8";
            properties =getProperties(username, password,strNtlmv2Domain,isNtlmv2);
            testUrl =sqlUrl;
            if("true".equalsIgnoreCase(useSSLForSQLServerMonitors)){
                testUrl+= ";ssl=request";
            }
            // A flag value of 20 gives the probe 20000 ms before the fallback URL is chosen.
            conn= checkConnection(egPath,"net.sourceforge.jtds.jdbc.Driver",testUrl,properties,Useverbose,isCachedConnectionFlag);
            if(conn==null){
                sqlUrl =baseUrl+strHost+":"+portNo+"/"+dbName+";charset=utf8";
            }
            if(conn!=null){
                try {
                    conn.close();
                } catch (Exception e) {
                }
            }
        }else{
            sqlUrl =baseUrl+strHost+"/"+dbName+";INSTANCE="+sqlServerInstance+";charset=utf8";
        }
        if("true".equalsIgnoreCase(useSSLForSQLServerMonitors)){
            sqlUrl+= ";ssl=request";
        }
        if(Useverbose){
            System.out.println("Useoption String   is "+sqlUrl );
        }
        
        return sqlUrl;
    }
    /**
    * This method returns the connection URL for MSSQL server for the specified instance or port,
    * or null when neither an instance nor a port is given.
    */
    public static String establishConnection(String egPath,
        String  host, String username, String password, String sqlServerInstance,String dbName,String portNo,String useSSLForSQLServerMonitors,
        boolean isNtlmv2,String strNtlmv2Domain,
        boolean Useverbose, int isCachedConnectionFlag,Hashtable connHash)
    {
        // Probes through the checkConnection overload that takes the table: SSL flag on, timeout
        // taken from the int in seconds. The URL rules are those of the overloads above.
        String baseUrl= "jdbc:jtds:sqlserver://";
        Connection conn = null;
        Properties properties =null;
        String sqlUrl= null;
        String testUrl= null;
        String strHost=IPV6Helper.getValidIPAddress(host);
        
        if (("default".equalsIgnoreCase(sqlServerInstance))||("none".equalsIgnoreCase(sqlServerInstance))||("NULL".equalsIgnoreCase(sqlServerInstance))|| ((sqlServerInstance==null)||(sqlServerInstance.length() == 0))){
            if ((portNo != null)&&(!"NULL".equalsIgnoreCase(portNo))){
                sqlUrl =baseUrl+strHost+":"+portNo+"/"+dbName+";charset=utf8";
            }else{
                return null;
            }
        }else if ((portNo != null)&&(!"NULL".equalsIgnoreCase(portNo))){
            // Try the instance URL first; fall back to the port URL if it cannot connect
            sqlUrl =baseUrl+strHost+"/"+dbName+";INSTANCE="+sqlServerInstance+";charset=utf8";
            properties =getProperties(username, password,strNtlmv2Domain,isNtlmv2);
            testUrl =sqlUrl;
            if("true".equalsIgnoreCase(useSSLForSQLServerMonitors)){
                testUrl+= ";ssl=request";
            }
            conn= checkConnection(egPath,"net.sourceforge.jtds.jdbc.Driver",testUrl,properties,Useverbose,isCachedConnectionFlag,connHash);
            if(conn==null){
                sqlUrl =baseUrl+strHost+":"+portNo+"/"+dbName+";charset=utf8";
            }
            if(conn!=null){
                try {
                    conn.close();
                } catch (Exception e) {
                }
            }
        }else{
            sqlUrl =baseUrl+strHost+"/"+dbName+";INSTANCE="+sqlServerInstance+";charset=utf8";
        }
        if("true".equalsIgnoreCase(useSSLForSQLServerMonitors)){
            sqlUrl+= ";ssl=request";
        }
        if(Useverbose){
            System.out.println("Useoption String   is "+sqlUrl );
        }
        
        return sqlUrl;
    }
    /**
    *Used to create properties
    */
    public static Properties getProperties(String userName, String pwd,String ntlmv2Domain,boolean useNtlmv2){
		// Builds jTDS connection properties. A domain of "none", in any case, gives only user and
		// password. Any other value also sets domain and useNTLMv2, which jTDS uses for Windows
		// authentication.
		Properties properties = new Properties();
        // ntlmv2Domain must not be null, because equalsIgnoreCase is called on it.
        if(!ntlmv2Domain.equalsIgnoreCase("none")){
            properties.put("user", userName);
            properties.put("password", pwd);
            properties.put("domain",ntlmv2Domain);
            // Concatenating with "" turns the boolean into the text "true" or "false" before it is
            // stored.
            properties.put("useNTLMv2",useNtlmv2+"");
        }else {
            properties.put("user", userName);
            properties.put("password", pwd);
        }
		return properties;
    }

	/**
	 * Closes quietly: any Exception or other Throwable from close is printed, not thrown, so
	 * cleanup paths can call it unconditionally and more than once.
	 */
	private static void closeStmt(Statement ps)  {
		if (ps!=null)  {
			try {
				ps.close();
				ps=null;
			}catch (Exception e)  {
			e.printStackTrace();
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}

		}
	}
    
    
    /**
     * Null-tolerant close of a result set; close failures are dropped without printing.
     */
    private static void closeRs(ResultSet rs)  {
		if (rs!=null) {
			try {
				rs.close();
				rs=null;
			}
			catch (Exception e) {}
		}
	}

	/**
	 * Null-tolerant close; errors are printed and swallowed, so callers can close both in catch
	 * and in finally blocks.
	 */
	private static void closeConn(Connection conn)  {
		if (conn!=null) {
		try {
			conn.close();
			conn=null;
			}
		catch (Exception e)  
	     {
			e.printStackTrace();
		 }
		 catch(Throwable e)
		{
			e.printStackTrace();
		}
		}
	}		
    
    public static HashMap getVersion(String logFile,
				        String targetHost,
					String url,
					Properties properties,
					boolean isVerboseOn,
                String version,
                String systemDB,
                String dbVersion,
                int isCachedConnectionFlag
                )
    {
        // Cache key built from the three parameters joined by ":". The same key names both the
        // lock in sqlSyncHash and the result in sqlVersionHash.
        String key = version+":"+systemDB+":"+dbVersion;
		String strKey = "";
		// One lock object per key, created once under the global sync flag
		String tmpSyncFlag = (String)sqlSyncHash.get(key);
		// Double-checked creation. The unlocked read skips the global lock once a key's lock
		// exists, and the second read under syncFlag stops two threads from each storing a
		// different lock for one key.
		if (tmpSyncFlag == null)
		{
			synchronized (ConnectionManager.syncFlag)
			{
				tmpSyncFlag = (String)sqlSyncHash.get(key);
				if (tmpSyncFlag == null)
				{
					// new String gives an object no other code holds, unlike an interned literal,
					// so only callers using this key contend on it.
					tmpSyncFlag = new String(key);
					sqlSyncHash.put(key,tmpSyncFlag);
				}
			}
		}
				
				
        // Unlocked fast path: once a result is cached, callers return it without waiting on the
        // per-key lock.
        HashMap tempMap = (HashMap)sqlVersionHash.get(version+":"+systemDB+":"+dbVersion);	
		System.out.println("tempMap :"+tempMap);
		if (tempMap != null)
		{
			return tempMap;
		}
                
		// Only one thread per key queries the server. Threads that waited here find the map stored
		// by the first thread and return it from the re-check below.
		synchronized (tmpSyncFlag)
		{
				tempMap = (HashMap)sqlVersionHash.get(version+":"+systemDB+":"+dbVersion);	
		System.out.println("tempMap :"+tempMap);
		if (tempMap != null)
				{
					return tempMap;
				}

            Connection conn = null;
            Statement stmt2 = null;
            ResultSet rset2 = null;
			String versionString = "SELECT SERVERPROPERTY('productversion'),SERVERPROPERTY('productlevel')";
            String versionDescription = "";
            String versionQuery = "select @@version";
            String servicePack = "sp1";
            // The fallback "7." is kept if the version query returns no row, which sends the
            // compatibility query to the older sysdatabases table.
            String productSeries = "7.";
            double compatibilityLevel = 80.0;
            String productVersion = "";
            
            HashMap returnMapValue = new HashMap();
            
            try
            {
               // The last argument reaches newConnection as a timeout in seconds.
               conn = ConnectionManager.getConnection(logFile,targetHost,
                                                 url,
                                                 properties,
                                                 isVerboseOn,isCachedConnectionFlag);
               // Nothing is cached when no connection is made, so the next call for this key tries
               // again; null is returned rather than an empty map.
               if(conn == null){
                 ConnectionManager.logToErrorFile("ConnectionManager:getVersion()",
                    "Connection is null"," for targetHost"+targetHost);
                 return null;
               }

               stmt2 = conn.createStatement();
               if (stmt2 != null)
               {
				   // The 20-second limit is set once and covers all three queries, which reuse
				   // this statement.
				   stmt2.setQueryTimeout(20);
                   rset2 = stmt2.executeQuery(versionString);
               }
               // SERVERPROPERTY returns one row: column 1 is the product version, such as
               // "15.0.2000.5", and column 2 is the product level, such as "RTM" or "SP1".
               while(rset2.next())
               {
                   productSeries = rset2.getString(1);
				   System.out.println("productSeries :"+productSeries);
                   String servicepack = rset2.getString(2);
				   returnMapValue.put("productSeries",productSeries);
				   returnMapValue.put("servicePack",servicepack); 
               }
               closeRs(rset2);
               String cquery = "";
               // Version strings starting "7." or "8." are read from sysdatabases.cmptlevel;
               // anything else, such as "15.0.2000.5", is read from
               // sys.databases.compatibility_level. The value is stored as a Double under
               // compatibilityLevel.
               if (productSeries.trim().startsWith("8.") || productSeries.trim().startsWith("7.") )
                   cquery = "select cmptlevel from sysdatabases where name='master'";
               else
                   cquery = "select compatibility_level from sys.databases where name='master'";
               if (stmt2 != null)
               {
                   rset2 = stmt2.executeQuery(cquery);
               }
               while(rset2.next())
               {
                   double compatLevel = rset2.getDouble(1);
                   returnMapValue.put("compatibilityLevel",new Double(compatLevel));
               }
               closeRs(rset2);
               if (stmt2 != null)
               {
                   rset2 = stmt2.executeQuery(versionQuery);
               }
               while(rset2.next())
               {
                   String versionDesc = rset2.getString(1);
                   // Only a non-empty @@version text is stored, so versionString is absent from
                   // the map when the server returns null or "".
                   if ((versionDesc != null) && (versionDesc.length() > 0))
					{
						returnMapValue.put("versionString",versionDesc);
					}
               }
			  		
			   closeRs(rset2);
			   closeStmt(stmt2);
			   closeConn(conn);
			   // Stored only after all three queries succeed; the same map object is then returned
			   // to every later caller with this key.
			   sqlVersionHash.put(version+":"+systemDB+":"+dbVersion,returnMapValue);
			   System.out.println("key :" + version+":" + systemDB +":"+dbVersion);
               
            }
            catch (Exception e)
            {
			   e.printStackTrace();
			   closeRs(rset2);
			   closeStmt(stmt2);
			   closeConn(conn);
                // On an exception the partly filled map is returned but not cached, so the next
                // call repeats the queries.
                return returnMapValue;
            }
		finally
            	{
                	// Runs on every path, including after the explicit closes above; the close
                	// helpers accept null or already-closed objects.
                	closeRs(rset2);
			closeStmt(stmt2);
                	closeConn(conn);
            	}
            	return returnMapValue;
    	}
    
    }

    /**
	 * Returns the mssql version details (productSeries, servicePack, compatibilityLevel, versionString),
	 * cached per server, instance and database.
	 */
	public static HashMap getVersion(String tag,String targetHost,String userPropFile,Properties prop,boolean debug, String serverName, String instanceName, String database, int timeout, Hashtable connHash)
	{
		// Same three queries as the overload above, but keyed by server, instance and database,
		// and the whole check-and-fill runs inside the per-key lock with no unlocked fast path.
		// userPropFile is passed where getConnection expects the JDBC URL, timeout is counted in
		// seconds, and connHash supplies the SSL parameters.
		Connection mssqlCon = null ;
		Statement stmt = null;
		ResultSet rs = null;
		HashMap tempMap = null;
		String versionQuery = "SELECT SERVERPROPERTY('productversion'),SERVERPROPERTY('productlevel')";
		String querystring = "";
		String versionQuery2000 = "select @@version";
		String pl ="sp1";
		
		String prodVer = "7.";// assuming 7 for LT versions
		String compatibilityLevelQuery = null;
		double compatibilityLevel = 80;
		String key = serverName+":"+instanceName+":"+database;
		String versionString = "";
       
		
        
		// Per-key lock created once under syncFlag with a double check, so concurrent callers for
		// one server, instance and database share a single monitor.
		String syncKey =  (String) sqlSyncHash.get(key);
		
		
		if (syncKey == null)
		{
			synchronized (syncFlag)
			{
				syncKey =	(String) sqlSyncHash.get(key);
				if (syncKey == null)
				{
					syncKey = new String(key);
					
					sqlSyncHash.put(key,syncKey);	
				}
				
			}
		}
		
		synchronized (syncKey)
		{
			tempMap = null;
			tempMap = (HashMap) sqlVersionHash.get(serverName+":"+instanceName+":"+database);
			
			System.out.println("tempMap :"+tempMap);
			
			if (tempMap != null)
			{
				return tempMap;
			}
			
			tempMap = new HashMap();
			try {

				// A null connection returns null without caching, so a later call retries.
				mssqlCon = getConnection(tag,targetHost,userPropFile,prop,debug,timeout,connHash);
				if(mssqlCon == null ){
					logToErrorFile("ConnectionManager:getVersion()","Connection is null"," for targetHost"+targetHost );
					return null;
				}

				stmt = mssqlCon.createStatement();
				if (stmt != null)
				{
					stmt.setQueryTimeout(20);
					rs = stmt.executeQuery(versionQuery);
				}
		
				while (rs.next())
				{
					prodVer = rs.getString(1);
					System.out.println("productSeries :"+prodVer);
					
					pl = rs.getString(2);
			
					tempMap.put("productSeries", prodVer);
					tempMap.put("servicePack", pl);
					
				}
				closeRs(rs);	
				
				if (prodVer.trim().startsWith("8.") || prodVer.trim().startsWith("7."))//sql2000
				{
					// Example: "8.00.2039" matches and uses sysdatabases.cmptlevel; "11.0.7001.0"
					// does not match and uses sys.databases.
					compatibilityLevelQuery ="select cmptlevel from sysdatabases where name='master'";
				}
				else
				{
					compatibilityLevelQuery ="select compatibility_level from sys.databases where name='master'";
				}
				
				rs = null;
				if (stmt != null)
				{
					rs = stmt.executeQuery(compatibilityLevelQuery);
				}
				while (rs.next())
				{
					compatibilityLevel = rs.getDouble(1);
					// Stored as a Double; a level of 150, for instance, becomes 150.0.
					tempMap.put("compatibilityLevel", new Double(compatibilityLevel));
				}
				closeRs(rs);
				
				if(stmt != null)
					rs = stmt.executeQuery(versionQuery2000);
				
				while(rs.next()){
					
					versionString = rs.getString(1);
		
					if(versionString != null && versionString.length() > 0)
					{					
						tempMap.put("versionString",versionString);				
					}
				}
				closeRs(rs);
				closeStmt(stmt);
	            closeConn(mssqlCon);
	            
				// Cached only after all queries complete; a failure leaves no entry, so the next
				// call retries.
				sqlVersionHash.put(serverName+":"+instanceName+":"+database,tempMap);
				
				System.out.println("key :"+serverName+":"+instanceName+":"+database);

			}catch (Exception e)
			{
				e.printStackTrace();
				
				closeRs(rs);
				closeStmt(stmt);
	            closeConn(mssqlCon);
				
				// Returns what was collected before the failure, without caching it.
				return tempMap;
			}
			finally
			{
				closeRs(rs);
				closeStmt(stmt);
				closeConn(mssqlCon);
			}
						
			return tempMap;
		}
	}
	
	
    /**
	 * validates if the database version is >= 2005
	 */
	public static boolean checkVersion(String tag,String targetHost,String userPropFile,Properties prop,boolean debug)
	{
		// Returns false for SQL Server 7 or 2000 (product version starting "7." or "8."). Returns
		// true for later versions, and also when the version comes back empty. A missing
		// connection or a query exception gives false. Connects through the getConnection overload
		// with the 120000 ms limit.
		Connection mssqlCon = null ;
		Statement stmt = null;
		ResultSet rs = null;
		String masterString = "SELECT SERVERPROPERTY('productversion')";
		String ms_sql_server_Str = "Microsoft SQL Server ";
       	String prodName="";
      	int beginIndex = 0;
       	beginIndex = ms_sql_server_Str.length();
       
       	 // The connection is made before the try, so a null connection returns false with no
       	 // error-file entry here; getConnection has already logged it.
       	 mssqlCon = getConnection(tag,targetHost,userPropFile,prop,debug);
       	if(mssqlCon==null){
       		return false;
       	}
       	    
	    try
	    {

			stmt = mssqlCon.createStatement();

	        rs = stmt.executeQuery(masterString);

	        // Keeps the last row's value; the query returns a single row.
	        while (rs != null && rs.next())
	        {
	        	prodName = rs.getString(1);
	        }
			// Everything is closed before the decision, so the returns below need no cleanup.
			closeRs(rs);
	        closeStmt(stmt);
            closeConn(mssqlCon);
	         if(debug)
	         {
		         	System.out.println(
			          "["+tag+"] querystring=====>" + prodName);
	          }
	          
	          // An empty answer is taken to mean a version after 2000 and returns true, with a
	          // note in the error file.
	          if(prodName == null || prodName.trim().length() == 0 ){
	    		logToErrorFile("ERROR",tag,"Query "+" "+ "SELECT SERVERPROPERTY('productversion')"+" returning null. Hence assuming that this mssql server "+ targetHost+" is >2000 version ");
	    		return true;				
	          }
	          
	          prodName = prodName.trim();	  
	          
	          // Example: "8.00.2039" returns false; "9.00.1399.06" returns true.
	          if (prodName.startsWith("7.") || prodName.startsWith("8."))
	          {
	        	  	return false;  
	          }
	          else
	          {
	        	  return true;
	          }
		}
		catch(Exception e)
	    {     
				closeRs(rs);
			    closeStmt(stmt);
			    closeConn(mssqlCon);
		        logToErrorFile("ERROR",tag," execute "+" "+ "version query "+e.toString());
		        e.printStackTrace();
		        return false;
	    }		     
	}	

     /**
	 * validates if the database version is >= 2005
	 */
	public static boolean checkVersion(String tag,String targetHost,String userPropFile,Properties prop,boolean debug, Hashtable connHash)
	{
		// Same decision as the overload above. The connection goes through the connHash overload
		// of getConnection, so it is opened with SSL and a 120000 ms limit.
		Connection mssqlCon = null ;
		Statement stmt = null;
		ResultSet rs = null;
		String masterString = "SELECT SERVERPROPERTY('productversion')";
		String ms_sql_server_Str = "Microsoft SQL Server ";
       	 String prodName="";
       	 int beginIndex = 0;
       	 beginIndex = ms_sql_server_Str.length();
       
       	 mssqlCon = getConnection(tag,targetHost,userPropFile,prop,debug,connHash);
       	if(mssqlCon==null){
       		return false;
       	}
       	    
	        try
	        {
			stmt = mssqlCon.createStatement();

	            rs = stmt.executeQuery(masterString);

	            while (rs != null && rs.next())
	            {
	            	prodName = rs.getString(1);
	            }
		     closeRs(rs);
		     closeStmt(stmt);
	             closeConn(mssqlCon);
	             if(debug)
	             {
		         	System.out.println(
			          "["+tag+"] querystring=====>" + prodName);
	          }
	          
	          if(prodName == null || prodName.trim().length() == 0 ){
	    		logToErrorFile("ERROR",tag,"Query "+" "+ "SELECT SERVERPROPERTY('productversion')"+" returning null. Hence assuming that this mssql server "+ targetHost+" is >2000 version ");
	    		return true;				
	          }
	          
	          prodName = prodName.trim();	  
	          
	          if (prodName.startsWith("7.") || prodName.startsWith("8."))
	          {
	        	  	return false;  
	          }
	          else
	          {
	        	  return true;
	          }
		     }
			catch(Exception e)
		      {     
			     closeRs(rs);
			     closeStmt(stmt);
			     closeConn(mssqlCon);
			      logToErrorFile("ERROR",tag," execute "+" "+ "version query "+e.toString());
			      e.printStackTrace();
			      return false;
			 }		     
		}	
     	/**
	 * validates if the database version is >= 2005
	 */
	public static ArrayList checkVersion(String tag,String targetHost,String userPropFile,Properties prop,boolean debug, int timeout)
	{
		// List form of the check, holding one element: "0" for 7.x or 8.x and "1" for later
		// versions. Unlike the boolean overloads, an empty version, a missing connection or an
		// exception all return null, so callers can tell "unknown" apart from "old". timeout is in
		// seconds.
		Connection mssqlCon = null ;
		Statement stmt = null;
		ResultSet rs = null;
		String masterString = "SELECT SERVERPROPERTY('productversion')";
		String ms_sql_server_Str = "Microsoft SQL Server ";
       	String prodName="";
       	int beginIndex = 0;
       	beginIndex = ms_sql_server_Str.length();
       
		ArrayList arrList = new ArrayList();
       	 mssqlCon = getConnection(tag,targetHost,userPropFile,prop,debug,timeout);
       	if(mssqlCon==null){
       			
   			return null;
    	
       	}
       
       	    
	    try
	    {

			stmt = mssqlCon.createStatement();

	        rs = stmt.executeQuery(masterString);

	        while (rs != null && rs.next())
	        {
	        	prodName = rs.getString(1);  
	        }
			closeRs(rs);
	        closeStmt(stmt);
            closeConn(mssqlCon);
	         if(debug)
	         {
		         	System.out.println(
			          "["+tag+"] querystring=====>" + prodName);
	          }
	          
	          if(prodName == null || prodName.trim().length() == 0 ){
	    		logToErrorFile("ERROR",tag,"Query "+" "+ "SELECT SERVERPROPERTY('productversion')"+" returning null. Hence assuming that this mssql server "+ targetHost+" is >2000 version ");
	    		// Returns null here, where the boolean overloads return true.
	    		return null;				
	          }
	          
	          prodName = prodName.trim();	  
	          
	          if (prodName.startsWith("7.") || prodName.startsWith("8."))
	          {
					arrList.add("0");
	          }
	          else
	          {
				  arrList.add("1");
	          }		  
		}
	   
		catch(Exception e)
	    {     
				closeRs(rs);
			    closeStmt(stmt);
			    closeConn(mssqlCon);
		        logToErrorFile("ERROR",tag," execute "+" "+ "version query "+e.toString());
		        e.printStackTrace();
		        return null;
	    }		     
		finally
		{
			closeRs(rs);
			closeStmt(stmt);
			closeConn(mssqlCon);
		   
		}
		// Reached only after the try finished normally, so the list holds exactly one element.
		return arrList;
	}	  
	 /**
	 * validates if the database version is >= 2005
	 */
	public static ArrayList checkVersion(String tag,String targetHost,String userPropFile,Properties prop,boolean debug, int timeout, Hashtable connHash)
	{
		// As the overload above, but the connection is opened with SSL through connHash, with a
		// limit of timeout seconds.
		Connection mssqlCon = null ;
		Statement stmt = null;
		ResultSet rs = null;
		String masterString = "SELECT SERVERPROPERTY('productversion')";
		String ms_sql_server_Str = "Microsoft SQL Server ";
       	String prodName="";
       	int beginIndex = 0;
       	beginIndex = ms_sql_server_Str.length();
       
		ArrayList arrList = new ArrayList();
       	 mssqlCon = getConnection(tag,targetHost,userPropFile,prop,debug,timeout,connHash);
       	if(mssqlCon==null){
       			
   			return null;
    	
       	}
       
       	    
	    try
	    {

			stmt = mssqlCon.createStatement();

	        rs = stmt.executeQuery(masterString);

	        while (rs != null && rs.next())
	        {
	        	prodName = rs.getString(1);  
	        }
			closeRs(rs);
	        closeStmt(stmt);
            closeConn(mssqlCon);
	         if(debug)
	         {
		         	System.out.println(
			          "["+tag+"] querystring=====>" + prodName);
	          }
	          
	          if(prodName == null || prodName.trim().length() == 0 ){
	    		logToErrorFile("ERROR",tag,"Query "+" "+ "SELECT SERVERPROPERTY('productversion')"+" returning null. Hence assuming that this mssql server "+ targetHost+" is >2000 version ");
	    		return null;				
	          }
	          
	          prodName = prodName.trim();	  
	          
	          if (prodName.startsWith("7.") || prodName.startsWith("8."))
	          {
					arrList.add("0");
	          }
	          else
	          {
				  arrList.add("1");
	          }		  
		}
	   
		catch(Exception e)
	    {     
				closeRs(rs);
			    closeStmt(stmt);
			    closeConn(mssqlCon);
		        logToErrorFile("ERROR",tag," execute "+" "+ "version query "+e.toString());
		        e.printStackTrace();
		        return null;
	    }		     
		finally
		{
			closeRs(rs);
			closeStmt(stmt);
			closeConn(mssqlCon);
		   
		}
		return arrList;
	}	

	public static Connection getConnection(String tag, String host,
			String port, String sid, String user, String password,
			boolean debug) {
		// Wraps user and password into Properties, then tries the SID form, the service form and
		// the SID form again.
		Connection conn = null;
		Properties prop = null;
		prop = new Properties();
		prop.put("user", user);
		prop.put("password", password);

		conn = getConnection(tag, host, port, sid, prop, debug);
		return conn;
	}

	public static Connection getConnection(String tag, String host,
			String port, String sid, String user, String password,
			boolean debug,Hashtable connHash) {
		// Same wrapper, with every attempt made through the SSL-enabled helpers that take
		// connHash.
		Connection conn = null;
		Properties prop = null;
		prop = new Properties();
		prop.put("user", user);
		prop.put("password", password);

		conn = getConnection(tag, host, port, sid, prop, debug,connHash);
		return conn;
	}

	public static Connection getOraServiceConn(String tag, String host,
			String port, String sid, String user, String password,
			boolean debug) {
		// Builds Properties and makes one service-form attempt with a 60-second limit.
		Connection conn = null;
		Properties prop = null;
		prop = new Properties();
		prop.put("user", user);
		prop.put("password", password);

		conn = getOraServiceConn(tag, host, port, sid, prop, debug);
		return conn;
	}

	public static Connection getOraServiceConn(String tag, String host,
			String port, String sid, String user, String password,
			boolean debug,Hashtable connHash) {
		// Service-form attempt with SSL through connHash.
		Connection conn = null;
		Properties prop = null;
		prop = new Properties();
		prop.put("user", user);
		prop.put("password", password);

		conn = getOraServiceConn(tag, host, port, sid, prop, debug,connHash);
		return conn;
	}

	/**
	 * Tries the SID form of the url, then the service name form, and finally
	 * retries the SID form with a 60 second timeout.
	 */
	public static Connection getConnection(String tag, String host,
			String port, String sid, Properties prop, boolean debug) {
		// Each of the three attempts gets a 60-second limit. The first two report failure only
		// through printOut. The third uses newConnection, which writes to the agent error file, so
		// one error line appears when all three attempts fail.
		String to_oracle_driver = null;
		String to_ip = null;
		String to_url = null;

		Connection oraCon = null;
		to_oracle_driver = "oracle.jdbc.driver.OracleDriver";
		to_ip = IPV6Helper.getValidIPAddress(host);
		// SID form: "jdbc:oracle:thin:@H:1521:ORCL" for host text H, port 1521 and SID ORCL.
		to_url = "jdbc:oracle:thin:@" + to_ip + ":" + port + ":" + sid;

		oraCon = checkOracleConnection(to_oracle_driver, to_url, prop, tag);
		if (oraCon != null)
			return oraCon;

		oraCon = null;
		
		// Service form: "jdbc:oracle:thin:@H:1521/ORCL", with the same value now used as a service
		// name.
		to_url = "jdbc:oracle:thin:@" + to_ip + ":" + port + "/" + sid;

		oraCon = checkOracleConnection(to_oracle_driver, to_url, prop, tag);
		if (oraCon != null)
			return oraCon;
		
		to_url = "jdbc:oracle:thin:@" + to_ip + ":" + port + ":" + sid;

		// The last attempt repeats the SID form with 60 seconds (runThread's limit is 60000 ms)
		// and returns its result, null on failure.
		oraCon = newConnection(tag, to_oracle_driver, to_url, prop, debug,
				60);

		return oraCon;

	}

	/**
	 * Tries the SID form of the url, then the service name form, and finally
	 * retries the SID form with a 60 second timeout.
	 */
	public static Connection getConnection(String tag, String host,
			String port, String sid, Properties prop, boolean debug,Hashtable connHash) {
		// Same three-step order as the overload above; each step passes connHash, so the
		// DBConnectionThread is built with SSL and those parameters.
		String to_oracle_driver = null;
		String to_ip = null;
		String to_url = null;

		Connection oraCon = null;
		to_oracle_driver = "oracle.jdbc.driver.OracleDriver";
		to_ip = IPV6Helper.getValidIPAddress(host);
		to_url = "jdbc:oracle:thin:@" + to_ip + ":" + port + ":" + sid;

		oraCon = checkOracleConnection(to_oracle_driver, to_url, prop, tag,connHash);
		if (oraCon != null)
			return oraCon;

		oraCon = null;
		
		to_url = "jdbc:oracle:thin:@" + to_ip + ":" + port + "/" + sid;

		oraCon = checkOracleConnection(to_oracle_driver, to_url, prop, tag,connHash);
		if (oraCon != null)
			return oraCon;
		
		to_url = "jdbc:oracle:thin:@" + to_ip + ":" + port + ":" + sid;

		oraCon = newConnection(tag, to_oracle_driver, to_url, prop, debug,
				60,connHash);

		return oraCon;

	}

	public static Connection getOraServiceConn(String tag, String host,
			String port, String sid, Properties prop, boolean debug) {
		// Single service-form attempt, "jdbc:oracle:thin:@H:port/sid", with no SID fallback and a
		// 60-second limit.
		String to_oracle_driver = null;
		String to_ip = null;
		String to_url = null;

		Connection oraCon = null;
		to_oracle_driver = "oracle.jdbc.driver.OracleDriver";
		to_ip = IPV6Helper.getValidIPAddress(host);
		to_url = "jdbc:oracle:thin:@" + to_ip + ":" + port + "/" + sid;

		oraCon = newConnection(tag, to_oracle_driver, to_url, prop,
				debug, 60);

		return oraCon;

	}

	public static Connection getOraServiceConn(String tag, String host,
			String port, String sid, Properties prop, boolean debug, Hashtable connHash) {
		// Service-form attempt as above, with SSL parameters taken from connHash.
		String to_oracle_driver = null;
		String to_ip = null;
		String to_url = null;

		Connection oraCon = null;
		to_oracle_driver = "oracle.jdbc.driver.OracleDriver";
		to_ip = IPV6Helper.getValidIPAddress(host);
		to_url = "jdbc:oracle:thin:@" + to_ip + ":" + port + "/" + sid;

		oraCon = newConnection(tag, to_oracle_driver, to_url, prop,
				debug, 60,connHash);

		return oraCon;

	}

	public static Connection getOraClstrConn(String tag, String to_ip,
			String port, String sid, boolean isService, String serviceName,
			String to_user, String to_password, boolean debug) {
		// isService selects "jdbc:oracle:thin:@//H:port/serviceName"; otherwise the URL is
		// "jdbc:oracle:thin:@H:port:sid". One attempt is made through newConnection with its
		// 120000 ms limit, using IPV6Helper's result in place of to_ip.
		String to_oracle_driver = null;
		Properties prop = null;
		String to_url = null;

		Connection to_con = null;
		prop = new Properties();
		prop.put("user", to_user);
		prop.put("password", to_password);
		to_oracle_driver = "oracle.jdbc.driver.OracleDriver";
		to_ip = IPV6Helper.getValidIPAddress(to_ip);
		to_url = "";

		if (isService) {
			to_url = "jdbc:oracle:thin:@//" + to_ip + ":" + port + "/"
					+ serviceName;
		} else {
			to_url = "jdbc:oracle:thin:@" + to_ip + ":" + port + ":" + sid;
		}
		to_con = newConnection(tag, to_oracle_driver, to_url, prop,
				debug);

		return to_con;
	}

	/**
	 * Same URL choice, with the attempt made through the SSL newConnection overload and connHash.
	 */
	public static Connection getOraClstrConn(String tag, String to_ip,
			String port, String sid, boolean isService, String serviceName,
			String to_user, String to_password, boolean debug, Hashtable connHash) {
		String to_oracle_driver = null;
		Properties prop = null;
		String to_url = null;

		Connection to_con = null;
		prop = new Properties();
		prop.put("user", to_user);
		prop.put("password", to_password);
		to_oracle_driver = "oracle.jdbc.driver.OracleDriver";
		to_ip = IPV6Helper.getValidIPAddress(to_ip);
		to_url = "";

		if (isService) {
			to_url = "jdbc:oracle:thin:@//" + to_ip + ":" + port + "/"
					+ serviceName;
		} else {
			to_url = "jdbc:oracle:thin:@" + to_ip + ":" + port + ":" + sid;
		}
		to_con = newConnection(tag, to_oracle_driver, to_url, prop,
				debug, connHash);

		return to_con;
	}

	public static Connection getConnection(String tag, String host,
	        String port, String user, String password, boolean debug)
	{
	    // HANA wrapper: builds Properties and always puts reconnect "false" into the URL.
	    Connection conn  = null;
	    Properties prop  = null;
	    prop = new Properties();
	    String reconnect = "false";
	    prop.put("user", user);
	    prop.put("password", password);
	    
	    conn = getConnection(tag, host, port, prop,
	            reconnect, debug);
	    return conn;
	}

	public static Connection getConnection(String tag, String host,
	        String port, String user, String password, boolean debug, Hashtable connHash)
	{
	    // Same as above, with the attempt made through the SSL helper and connHash.
	    Connection conn  = null;
	    Properties prop  = null;
	    prop = new Properties();
	    String reconnect = "false";
	    prop.put("user", user);
	    prop.put("password", password);
	    
	    conn = getConnection(tag, host, port, prop,
	            reconnect, debug,connHash);
	    return conn;
	}

	public static Connection getConnection(String tag, String to_ip,
	        String port, Properties prop, String reconnect, boolean debug)
	{
	    Connection conn = null;
	    
	    String hanaDriver = "com.sap.db.jdbc.Driver";
	    to_ip = IPV6Helper.getValidIPAddress(to_ip);
	    String to_url = "jdbc:sap://" + to_ip + ":" + port + "?reconnect="
	            + reconnect;
	    conn = newConnection(tag, hanaDriver, to_url, prop, debug);
	    return conn;
	}

	public static Connection getConnection(String tag, String to_ip,
	        String port, Properties prop, String reconnect, boolean debug, Hashtable connHash)
	{
	    Connection conn = null;
	    
	    // Same HANA URL, connected through the SSL newConnection overload.
	    String hanaDriver = "com.sap.db.jdbc.Driver";
	    to_ip = IPV6Helper.getValidIPAddress(to_ip);
	    String to_url = "jdbc:sap://" + to_ip + ":" + port + "?reconnect="
	            + reconnect;
	    conn = newConnection(tag, hanaDriver, to_url, prop, debug,connHash);
	    return conn;
	}

  static void runThread(DBConnectionThread i,
                        String msg,
                        long conn_timeout) throws Exception {

    // Starts the connection thread and waits for it. Without the INI flag it waits as long as the
    // thread takes and returns normally. With the flag it waits at most conn_timeout ms. If the
    // thread is still running, or ended without status 1, it interrupts the thread, waits a
    // bounded extra time and throws an Exception; the newConnection and check helpers turn that
    // into a null result.
    boolean interruptThread = false;
    // 300000 feeds the extra-wait calculation below. Unless elapsed exceeds about 299892499 ms,
    // that calculation caps the wait after interruption at 86001 ms.
    long check_timeOut = 300000;
    long sleepInMilliSeconds = 20;
    String modName = "ConnectionManager";
    String ConnectionThreadKill = getDBConnectionAsThread();
    String isThreadKillNeeded = "NO";
    if (null != ConnectionThreadKill &&
        ConnectionThreadKill.trim().length() > 0) {

      // Only the text "yes", in any case, turns kill mode on. Surrounding spaces are not trimmed
      // for this comparison, so " yes" leaves it off.
      if (ConnectionThreadKill.toLowerCase().equalsIgnoreCase("yes"))
        isThreadKillNeeded = ConnectionThreadKill;
    }

    long started = 0;
    String str = "";

    // The thread starts before the clock is read; the 20 ms sleep gives it a head start before the
    // first isAlive check.
    i.start();

    started = System.currentTimeMillis();
    try {
      Thread.sleep(sleepInMilliSeconds);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    long elapsed = System.currentTimeMillis() - started;

    // Wait for the thread to complete; when thread killing is enabled,
    // stop waiting once the connection timeout has passed.
    System.out.println(modName + " (runThread()) isThreadKillNeeded :" +
                       (isThreadKillNeeded.equalsIgnoreCase("YES") ? true :
                        false));
    // Kill mode off: polls every 500 ms until the thread ends, ignoring conn_timeout entirely.
    // interruptThread stays false, so this method returns normally whatever the outcome, and
    // callers read excpn instead.
    if (!(isThreadKillNeeded.equalsIgnoreCase("YES") ? true : false)) {
      while (i.isAlive()) {
        try {
          Thread.sleep(500);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        elapsed = System.currentTimeMillis() - started;
      }
    } else { // we go for checking for the connection_timeout at the
      // earliest than waiting for thread to complete and come back.
      while (i.isAlive() && elapsed < conn_timeout) {
        // Kill mode: polling stops when the thread ends or once conn_timeout ms have passed. With
        // a 60000 ms limit checked in 500 ms steps, the loop exits between 60000 and about 60500
        // ms.
        try {
          Thread.sleep(500);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        elapsed = System.currentTimeMillis() - started;
      }
      ;
      // Still alive after the limit: status -1 means the thread recorded an error in errMsg, which
      // is added to the message. Either way the thread will be interrupted.
      if (i.isAlive()) { // check the reason for not being available
        System.out.println("Thread " + i.getName() + " and the testName :" +
                           msg + " is still it is alive.");
        if (i.status == -1) {
          str = " timed out with exception : " + i.errMsg;
          interruptThread = true;
        } else {
          str = " timed out.";
          interruptThread = true;
        }
      } else {
        System.out.println("Thread " + i.getName() + " Thread " + msg +
                           " completed successfully in " + elapsed + " ms.");
        // Thread ended. Status 1 is success, and nothing else happens. Status -1 marks it for the
        // throw below with str still empty, because the isAlive test inside is false for a
        // finished thread. Any other status is logged as an abort.
        if (i.status != 1) {
          if (i.status == -1) {
            if (i.isAlive())
              str = " got done with exception : " + i.errMsg;
            interruptThread = true;
          } else { // here no exception got and thread got aborted.
            logToErrorFile("ERROR : ", modName,
                           "Thread aborted without exception. " + msg);
            str = "aborted without exception";
            interruptThread = true;
          }
        } else {
          //Then it got executed and completed successfully.
        }
      }

    }
    System.out.println(modName + " (runThread()) interruptThread :" +
                       interruptThread);
    System.out.println(modName + " Thread : " + i.getName() +
                       " (runThread()) execTime :" + elapsed +
                       " (runThread()) conn_timeOut :" + conn_timeout);
    // Every path into this block ends by throwing: either the exception from the interrupted-wait
    // catch or the final Exception.
    if (interruptThread) {
      // Logs only the over-time case; a thread that already ended with a bad status skips this
      // message.
      if (i.isAlive() && elapsed > conn_timeout) {
        System.out.println("DEBUG : Thread : " + i.getName() + " for " + msg +
                           " interrupted. Total thread execution time is = " +
                           elapsed + " ms");
        logToErrorFile("DEBUG : ", modName, " Thread :" + i.getName() +
                       " for " + msg +
                       " interrupted. Total thread execution time is = " +
                       elapsed + " ms");
      }
      // Interrupt the thread and wait for a long running thread, if any, to come back
      i.interrupt();

      // Start of the wait after interruption, reported in the messages if the waiting thread is
      // itself interrupted.
      long choutTimeInit = System.currentTimeMillis();
      try {
        Thread.yield();
        long con_timeOut = 0;
        boolean timedOut = false;
        //check_timeout calc if fail default to check timeout.
        long r= 0;
        // With check_timeOut at 300000 this is about (300000000 - elapsed) * 0.8, roughly 240000000,
        // so the cap below applies and the wait is 86001 ms.
        r = Math.round((check_timeOut * 1000 - elapsed) * .8);
        long maxCheckTimeOut = 86001;
        long check_timedOut = 0;
        // r between 1 and 86000 is used as is, and 86001 or more is capped. r of 0 or less needs
        // elapsed of at least 300000000 ms and falls back to 40000 ms.
        if (r < maxCheckTimeOut && r > 0) {
          check_timedOut = r;
        } else if (maxCheckTimeOut <= r) {
          check_timedOut = maxCheckTimeOut;
        } else {
          System.out.println("ERROR : " + modName +
                             " Cannot caluclate checkTime. So default to 40 sec wait");
          logToErrorFile("ERROR : ", modName, 
                         "Cannot caluclate checkTime. So default to 40 sec wait");
          check_timedOut = 40000;
        }
        
        // The clock restarts here, so check_timedOut measures only the time after the interrupt.
        started = System.currentTimeMillis();
        // wait for the thread until the check time has passed
        while (i.isAlive() && !timedOut) {
          elapsed = System.currentTimeMillis() - started;
          // Checked every 3000 ms, so the wait can run up to one sleep past check_timedOut. Once
          // over, the loop ends even though the thread may still be running.
          if (elapsed > check_timedOut) {
            timedOut = true;
            System.out.println("ERROR : Long running thread found. Thread name and total time ::" +
                               i.getName() + " and " + elapsed + " ms" +
                               " check time=" + check_timedOut + " ms");
            logToErrorFile("ERROR : ", modName, 
                           "Long running thread found. Thread name and total time ::" +
                           i.getName() + " and " + elapsed + " ms" +
                           " check time=" + check_timedOut + " ms");
          }
          if (!timedOut) {
            Thread.sleep(3000);
          }
        }


        ;
      } catch (InterruptedException ee) {
        // Reached when the waiting thread is interrupted during its sleep. The monitored thread's
        // state is then unknown, and an Exception naming the time waited is thrown.
        System.out.println("Error: Thread " + msg + " with status " +
                           str +
                           " itself got interrupted when joining monitored thread and waiting for it to get completed for " +
                           (System.currentTimeMillis() - choutTimeInit) +
                           " ms.");
        logToErrorFile("ERROR", modName, 
                       "Error: Thread " + msg + " with status " + str +
                       " itself got interrupted when joining monitored thread and waiting for it to get completed for " +
                       (System.currentTimeMillis() - choutTimeInit) +
                       " ms.");

        throw new Exception("Thread " + msg + " " + str +
                            " and could not terminate after " +
                            (System.currentTimeMillis() - choutTimeInit) +
                            " ms.");
      }
      System.out.println("Error: Thread " + msg + " " + str +
                         " Thread state = " + i.isAlive());
      logToErrorFile("ERROR", modName, "Thread " + msg + str +
                     " Thread state = " + i.isAlive());
      // excpn, set by the connection thread, is written in full to both the console and the error
      // file before the throw.
      if (null != i.excpn) {
        System.out.println("Exception stack trace : " +
                           EgInstallInfo.getStackTraceAsString(i.excpn));
        logToErrorFile("ERROR", modName, 
                       EgInstallInfo.getStackTraceAsString(i.excpn));
      }
      // Final outcome of kill-mode failures; callers catch this and return null.
      throw new Exception("Thread " + msg + " " + str);


    }
  }


  public static Connection newConnection(String testName, String driver,
                                         String URL, Properties info,
                                         boolean debug) {
    // Runs one connection attempt on a DBConnectionThread with a 120000 ms limit. The Connection
    // is returned when the thread recorded no exception; otherwise the failure is printed and
    // logged and null is returned. Exceptions from runThread, which occur only in kill mode, take
    // the same logging path.
    DBConnectionThread DBConn = null;

    Connection conn = null;
    Date starttime = null;
    Date endtime = null;
    long sTime = System.currentTimeMillis();
    try {
      DBConn =
          new DBConnectionThread(testName, driver, URL, info, debug);
      // msg "ConnectionManager" goes into runThread's messages; the 120000 ms limit matters only
      // in kill mode.
      runThread(DBConn, "ConnectionManager", 120000);

      conn = DBConn.connection;
      //Connection is created successfully
      if (DBConn.excpn == null) {
        return conn;
      } else {
        //Connection creation got failed.
        System.out.println("Error  while getting connection for " + testName +
                           "Test..." + DBConn.excpn.getMessage() +
                           "   URL  is " + URL);
        logToErrorFile("ERROR", testName, 
                       "Error while getting connection  URL is::" + URL +
                       " Exception" + DBConn.excpn.getMessage().toString());
        long ta = System.currentTimeMillis();
        // A failure reported 60000 ms or more after the start also gets a "got stuck" line, which
        // separates slow failures from quick refusals.
        if (ta - sTime >= 60000) {
          System.out.println(testName +
                             "  test got stuck while getting connection...");
          logToErrorFile("ERROR", testName, 
                         "got stuck while getting connection...  URL is::" +
                         URL + " Exception" +
                         DBConn.excpn.getMessage().toString());
          sTime = ta;
        }
        return null;
      }

    } catch (Exception ex) {
      //Catch any error and print.
      System.out.println("Error  while getting connection for " + testName +
                         "Test..." + ex.getMessage() + "   URL  is " + URL);
      logToErrorFile("ERROR", testName, 
                     "Error while getting connection  URL is::" + URL +
                     " Exception" + ex.getMessage().toString());
      //  Calculate the time taken by that test.
      long ta = System.currentTimeMillis();
      if (ta - sTime >= 60000) {
        System.out.println(testName +
                           "  test got stuck while getting connection...");
        logToErrorFile("ERROR", testName, 
                       "got stuck while getting connection...  URL is::" +
                       URL + " Exception" + ex.getMessage().toString());
        sTime = ta;
      }
      return null;
    }

  }

  /**
   * Same as the variant above, but the thread is built with SSL turned on and is given the SSL parameters
   * table.
   */
  public static Connection newConnection(String testName, String driver,
                                         String URL, Properties info,
                                         boolean debug, Hashtable sslParametersHT) {
    // Same as the variant above, but with the thread's SSL flag set; every failure path falls
    // through to the null return at the end.
    DBConnectionThread DBConn = null;

    Connection conn = null;
    Date starttime = null;
    Date endtime = null;
    long sTime = System.currentTimeMillis();
    boolean isSSLNeeded=true;
    try {
      DBConn =
          new DBConnectionThread(testName, driver, URL, info, debug,isSSLNeeded,sslParametersHT);
      runThread(DBConn, "ConnectionManager", 120000);

      conn = DBConn.connection;
      //Connection is created successfully
      if (DBConn.excpn == null) {
        return conn;
      } else {
        //Connection creation got failed.
        System.out.println("Error  while getting connection for " + testName +
                           "Test..." + DBConn.excpn.getMessage() +
                           "   URL  is " + URL);
        logToErrorFile("ERROR", testName, 
                       "Error while getting connection  URL is::" + URL +
                       " Exception" + DBConn.excpn.getMessage().toString());
        long ta = System.currentTimeMillis();
        if (ta - sTime >= 60000) {
          System.out.println(testName +
                             "  test got stuck while getting connection...");
          logToErrorFile("ERROR", testName, 
                         "got stuck while getting connection...  URL is::" +
                         URL + " Exception" +
                         DBConn.excpn.getMessage().toString());
          sTime = ta;
        }
      }

    } catch (Exception ex) {
      //Catch any error and print.
      System.out.println("Error  while getting connection for " + testName +
                         "Test..." + ex.getMessage() + "   URL  is " + URL);
      logToErrorFile("ERROR", testName, 
                     "Error while getting connection  URL is::" + URL +
                     " Exception" + ex.getMessage().toString());
      //  Calculate the time taken by that test.
      long ta = System.currentTimeMillis();
      if (ta - sTime >= 60000) {
        System.out.println(testName +
                           "  test got stuck while getting connection...");
        logToErrorFile("ERROR", testName, 
                       "got stuck while getting connection...  URL is::" +
                       URL + " Exception" + ex.getMessage().toString());
        sTime = ta;
      }
    }
    return null;

  }

  public static Connection newConnection(String testName, String driver,
                                         String URL, Properties info,
                                         boolean debug,
                                         int conn_TimeOut) {
    // Timeout variant: conn_TimeOut is in seconds and is multiplied by 1000 for runThread.
    // Failures also print an end time.
    DBConnectionThread DBConn = null;

    Connection conn = null;
    Date starttime = null;
    Date endtime = null;
    long sTime = System.currentTimeMillis();
    try {
      DBConn =
          new DBConnectionThread(testName, driver, URL, info, debug,
                                 conn_TimeOut);
      // A value of 60 becomes a 60000 ms limit in kill mode.
      runThread(DBConn, "ConnectionManager", conn_TimeOut * 1000);

      conn = DBConn.connection;
      //Connection is created successfully
      if (DBConn.excpn == null) {
        return conn;
      } else {
        //Connection creation got failed.
        System.out.println(testName + ":endtime:" + new Date());
        System.out.println("Error  while getting connection for " + testName +
                           "Test..." + DBConn.excpn.getMessage() +
                           "   URL  is " + URL);
        logToErrorFile("ERROR", testName, 
                       "Error while getting connection  URL is::" + URL +
                       " Exception::" + DBConn.excpn.getMessage().toString());
        long ta = System.currentTimeMillis();
        if (ta - sTime >= 60000) {
          System.out.println(testName +
                             "  test got stuck while getting connection...");
          logToErrorFile("ERROR", testName, 
                         "got stuck while getting connection...  URL is::" +
                         URL + " Exception::" +
                         DBConn.excpn.getMessage().toString());
          sTime = ta;
        }
      }
    } catch (Exception ex) {
      //Catch any error and print.
      System.out.println(testName + ":endtime:" + new Date());
      System.out.println("Error  while getting connection for " + testName +
                         "Test..." + ex.getMessage() + "   URL  is " + URL);
      logToErrorFile("ERROR", testName, 
                     "Error while getting connection  URL is::" + URL +
                     " Exception::" + ex.getMessage().toString());
      //  Calculate the time taken by that test.
      long ta = System.currentTimeMillis();
      if (ta - sTime >= 60000) {
        System.out.println(testName +
                           "  test got stuck while getting connection...");
        logToErrorFile("ERROR", testName, 
                       "got stuck while getting connection...  URL is::" +
                       URL + " Exception::" + ex.getMessage().toString());
        sTime = ta;
      }
    }
    return null;

  }
  public static Connection newConnection(String testName, String driver,
                                         String URL, Properties info,
                                         boolean debug,
                                         int conn_TimeOut,Hashtable sslParametersHT) {
    // Timeout-in-seconds variant with SSL. The msg "ConnectionManager_withSSL" marks these
    // attempts in runThread's messages.
    DBConnectionThread DBConn = null;

    Connection conn = null;
    Date starttime = null;
    Date endtime = null;
    long sTime = System.currentTimeMillis();
    boolean isSSLNeeded =true;
    try {
      DBConn =
          new DBConnectionThread(testName, driver, URL, info, debug,
                                 conn_TimeOut,isSSLNeeded,sslParametersHT);
      runThread(DBConn, "ConnectionManager_withSSL", conn_TimeOut * 1000);

      conn = DBConn.connection;
      //Connection is created successfully
      if (DBConn.excpn == null) {
        return conn;
      } else {
        //Connection creation got failed.
        System.out.println(testName + ":endtime:" + new Date());
        System.out.println("Error  while getting connection for " + testName +
                           "Test..." + DBConn.excpn.getMessage() +
                           "   URL  is " + URL);
        logToErrorFile("ERROR", testName, 
                       "Error while getting connection  URL is::" + URL +
                       " Exception::" + DBConn.excpn.getMessage().toString());
        long ta = System.currentTimeMillis();
        if (ta - sTime >= 60000) {
          System.out.println(testName +
                             "  test got stuck while getting connection...");
          logToErrorFile("ERROR", testName, 
                         "got stuck while getting connection...  URL is::" +
                         URL + " Exception::" +
                         DBConn.excpn.getMessage().toString());
          sTime = ta;
        }
      }
    } catch (Exception ex) {
      //Catch any error and print.
      System.out.println(testName + ":endtime:" + new Date());
      System.out.println("Error  while getting connection for " + testName +
                         "Test..." + ex.getMessage() + "   URL  is " + URL);
      logToErrorFile("ERROR", testName, 
                     "Error while getting connection  URL is::" + URL +
                     " Exception::" + ex.getMessage().toString());
      //  Calculate the time taken by that test.
      long ta = System.currentTimeMillis();
      if (ta - sTime >= 60000) {
        System.out.println(testName +
                           "  test got stuck while getting connection...");
        logToErrorFile("ERROR", testName, 
                       "got stuck while getting connection...  URL is::" +
                       URL + " Exception::" + ex.getMessage().toString());
        sTime = ta;
      }
    }
    return null;

  }

  /**
   * Opens a connection within the given timeout; any exception is
   * swallowed and null is returned.
   */
  public static Connection checkConnection(String testName, String driver,
                                           String URL, Properties info,
                                           boolean debug,
                                           int conn_timeOut) {
    // Like the timeout variant of newConnection, but exceptions thrown by runThread are swallowed
    // without logging; only a failure recorded by the thread reaches the error file. Returns null
    // on any failure.
    DBConnectionThread DBConn = null;

    Connection conn = null;
    Date starttime = null;
    Date endtime = null;
    long sTime = System.currentTimeMillis();
    try {
      DBConn =
          new DBConnectionThread(testName, driver, URL, info, debug,
                                 conn_timeOut);
      runThread(DBConn, "ConnectionManager", conn_timeOut * 1000);

      conn = DBConn.connection;

      //Connection is created successfully
      if (DBConn.excpn == null) {
        return conn;
      } else {
        //Connection creation got failed.
        System.out.println("Error  while getting connection for " + testName +
                           "Test..." + DBConn.excpn.getMessage() +
                           "   URL  is " + URL);
        logToErrorFile("ERROR", testName, 
                       "Error while getting connection  URL is::" + URL +
                       " Exception" + DBConn.excpn.getMessage().toString());
        long ta = System.currentTimeMillis();
        if (ta - sTime >= 60000) {
          System.out.println(testName +
                             "  test got stuck while getting connection...");
          logToErrorFile("ERROR", testName, 
                         "got stuck while getting connection...  URL is::" +
                         URL + " Exception" +
                         DBConn.excpn.getMessage().toString());
          sTime = ta;
        }
      }

    } catch (Exception ex) {
      // ignored; null is returned
    }
    return null;

  }
  public static Connection checkConnection(String testName, String driver,
                                           String URL, Properties info,
                                           boolean debug,
                                           int conn_timeOut,Hashtable sslParametersHT) {
    // SSL form of the method above; the timeout is in seconds and failures are handled the same
    // way.
    DBConnectionThread DBConn = null;

    Connection conn = null;
    Date starttime = null;
    Date endtime = null;
    long sTime = System.currentTimeMillis();
    boolean isSSLNeeded = true;
    try {
      DBConn =
          new DBConnectionThread(testName, driver, URL, info, debug,
                                 conn_timeOut,isSSLNeeded,sslParametersHT);
      runThread(DBConn, "ConnectionManager", conn_timeOut * 1000);

      conn = DBConn.connection;

      //Connection is created successfully
      if (DBConn.excpn == null) {
        return conn;
      } else {
        //Connection creation got failed.
        System.out.println("Error  while getting connection for " + testName +
                           "Test..." + DBConn.excpn.getMessage() +
                           "   URL  is " + URL);
        logToErrorFile("ERROR", testName, 
                       "Error while getting connection  URL is::" + URL +
                       " Exception" + DBConn.excpn.getMessage().toString());
        long ta = System.currentTimeMillis();
        if (ta - sTime >= 60000) {
          System.out.println(testName +
                             "  test got stuck while getting connection...");
          logToErrorFile("ERROR", testName, 
                         "got stuck while getting connection...  URL is::" +
                         URL + " Exception" +
                         DBConn.excpn.getMessage().toString());
          sTime = ta;
        }
      }

    } catch (Exception ex) {
      // ignored; null is returned
    }
    return null;

  }



  /**
   * Appends one line, "<date> <level> <testName>: <msg>", to the agent error file named by
   * EgConfigInfo.egAgentErrorFile. Being static synchronized, calls from different threads write
   * their lines one after another.
   */
  private static synchronized void logToErrorFile(String level,
                                                  String testName,
                                                  String msg) {
    String mName = "agent";
    EgDateInfo d = new EgDateInfo();
    EgConfigInfo ec = new EgConfigInfo(mName);
    // A null message writes nothing.
    if (msg == null)
      return;
    String timeDate = d.egetDate();
    // Open the file if necessary.
    PrintWriter pw;

    try {
      // Opened in append mode for each line and closed right after. If it cannot be opened, the
      // message is dropped with a console note.
      pw =
          new PrintWriter(new FileWriter(EgConfigInfo.egAgentErrorFile, true));
    } catch (Exception e) {
      System.err.println("Cannot open log file(ConnectionManager) ");
      return;
    }
    pw.println(new String(timeDate + " " + level + " " + testName + ": " +
                          msg));
    pw.close();
    pw = null;
  }


  //--------------------- Oracle Cluster Connection APIs -------------------------------------
  public static Connection getOraClstrConn(String TestName, String strHostName,
                                           String strPort, String strSID,
                                           boolean serviceUsed,
                                           String strServiceName,
                                           Properties strProperties,
                                           boolean debug) {
    // Takes ready-made Properties. serviceUsed chooses the "//H:port/service" form over
    // "H:port:SID", and the single attempt gets the 120000 ms limit.
    String strConnStr = null;
    String strOpenCmd = "";
    String modifiedIPv6String = IPV6Helper.getValidIPAddress(strHostName);
    if (serviceUsed) {
      strConnStr =
          "jdbc:oracle:thin:@//" + modifiedIPv6String + ":" + strPort + "/" +
          strServiceName;
    } else {
      strConnStr =
          "jdbc:oracle:thin:@" + modifiedIPv6String + ":" + strPort + ":" +
          strSID;
    }
    return newConnection(TestName, "oracle.jdbc.driver.OracleDriver",
                         strConnStr, strProperties, debug);
  }

  public static Connection getOraClstrConn(String TestName, String strHostName,
                                           String strPort, String strSID,
                                           boolean serviceUsed,
                                           String strServiceName,
                                           Properties strProperties,
                                           boolean debug,Hashtable sslParametersHT) {
    // Properties are passed through unchanged to the SSL attempt.
    String strConnStr = null;
    String strOpenCmd = "";
    String modifiedIPv6String = IPV6Helper.getValidIPAddress(strHostName);
    if (serviceUsed) {
      strConnStr =
          "jdbc:oracle:thin:@//" + modifiedIPv6String + ":" + strPort + "/" +
          strServiceName;
    } else {
      strConnStr =
          "jdbc:oracle:thin:@" + modifiedIPv6String + ":" + strPort + ":" +
          strSID;
    }
    // Same URL building as above, but this goes through the SSL-enabled newConnection together
    // with the SSL parameters.
    return newConnection(TestName, "oracle.jdbc.driver.OracleDriver",
                         strConnStr, strProperties, debug,sslParametersHT);
  }
	
	public static String getOracleHome(String logName,String targetHost,String portNumber,String serviceName,String  user,String password,boolean debug) {
		// Finds ORACLE_HOME from inside the database. Returns "" when no connection can be made,
		// for versions below 9, or when no library path matches. Errors are logged, and whatever
		// was found so far is returned.
		final String methodName 			= "getOracleHome()";
		java.sql.Statement stmt 			= null;
		java.sql.ResultSet rs 				= null;
		java.sql.Connection conn 			= null;
		// 11 is used when the version query or its parsing fails, which selects the dba_libraries
		// lookup below.
		int majorOracleVersion 				= 11;
		String oracHome 					= "";
		String version 						= "select version from v$instance";
		String qry 							= "";
		
		// Uses the three-attempt Oracle getConnection: SID form, service form, then SID form
		// again.
		conn = getConnection(logName,targetHost,portNumber,serviceName,user,password,debug);
		if ( conn == null ) 
		{
			return oracHome ;
		}
		
		try {
			stmt = conn.createStatement();
			try
			{
				// A failure here leaves rs null, so parsing is skipped and the default of 11
				// stands.
				rs = stmt.executeQuery(version);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				majorOracleVersion = 11;
				
				printOutStackTrace (logName + ":Inside the " + methodName + " Exception while executing for version query for targetHost :: " + "targetHost:" + targetHost+" Port :"+portNumber+" SID :"+serviceName ,e);
			}

			
			if ( rs != null ) 
			{
				if ( rs.next() ) 
				{
					String str = rs.getString("version");
					// The major version is the text before the first dot: "11.2.0.4.0" gives 11
					// and "19.0.0.0.0" gives 19.
					str = str.substring(0,str.indexOf("."));
					if ( str != null)
					{
	                    try
	                    {
	                        majorOracleVersion = Integer.parseInt(str);
	                    }
	                    catch(Exception e)
	                    {
	                    	majorOracleVersion = 11;
	                    }
					}
				}
			}
			
			closeRs(rs);
			rs = null;

			// Versions 9 to 11 read a library path; 12 and above ask SYS_CONTEXT directly.
			if (majorOracleVersion >= 9) {

				if (majorOracleVersion < 12) {
					// FILE_SPEC of DBMS_SUMADV_LIB is a library file path; cutting it before its
					// lib or bin folder yields the home directory.
					qry = "select FILE_SPEC from dba_libraries where library_name='DBMS_SUMADV_LIB'";
					System.out.println(logName + ":oraHomeQry::" + qry);
					rs = stmt.executeQuery(qry);

					// Each row can overwrite oracHome, so the last matching row wins; an empty
					// path ends the loop early.
					while (rs != null && rs.next()) {
						String trpath = rs.getString(1);

						// stop at the first empty library path
						if (trpath == null || trpath.trim().length() == 0) {
							break;
						}

						int indx = -1;
						int indx1 = -1;

						// Matching uses a lower-case copy while the substring comes from the
						// original, so the home keeps its case. Example: "/opt/Ora/Home/lib/x.so"
						// gives "/opt/Ora/Home", and "C:\Ora\bin\x.dll" gives "C:\Ora".
						String lowerPath = trpath.toLowerCase();
						// ************ For unix
						indx = lowerPath.indexOf("/lib/");
						// **** For windows
						if (indx < 0) {
							indx = lowerPath.indexOf("\\lib\\");
						}

						// ****** For windows
						indx1 = lowerPath.indexOf("\\bin\\");

						// ************ For unix
						if (indx1 < 0) {
							indx1 = lowerPath.indexOf("/bin/");
						}

						// A lib match is preferred over a bin match when both occur.
						if (indx > -1) {
							oracHome = trpath.substring(0, indx);
						} else if (indx1 > -1) {
							oracHome = trpath.substring(0, indx1);
						}
					}
				} else {
					// Version 12 and above: the session context returns ORACLE_HOME directly.
					qry = "select SYS_CONTEXT ('USERENV','ORACLE_HOME') from dual";
					System.out.println(logName + ":oraHomeQry::" + qry);
					rs = stmt.executeQuery(qry);
					while (rs != null && rs.next()) {
						oracHome = rs.getString(1);
					}
				}
			} else
				oracHome = "";
			System.out.println(logName + ":oracleHome::" + oracHome);

			closeRs(rs);
			closeStmt(stmt);
			closeConn(conn);
		} catch (Exception e) {
			closeRs(rs);
			closeStmt(stmt);
			closeConn(conn);
			logToErrorFile("ERROR",logName," execute  version query "+e.toString() );
			
			e.printStackTrace();
		}

		return oracHome;
	}

	/**
	 * Same lookup as the overload above, but it connects through the connHash-taking
	 * getConnection. A failed version query here is only printed, not logged.
	 */
	public static String getOracleHome(String logName,String targetHost,String portNumber,String serviceName,String  user,String password,boolean debug,Hashtable connHash) {
		java.sql.Statement stmt 			= null;
		java.sql.ResultSet rs 				= null;
		java.sql.Connection conn 			= null;
		int majorOracleVersion 				= 11;
		String oracHome 						= "";
		String version 						= "select version from v$instance";
		String qry 							= "";
		
		conn = getConnection(logName,targetHost,portNumber,serviceName,user,password,debug,connHash);
		if ( conn == null ) 
		{
			return oracHome ;
		}
		
		try {
			stmt = conn.createStatement();
			try 
			{
				rs = stmt.executeQuery(version);		
			}
			catch(Exception e)
			{
				e.printStackTrace();
				majorOracleVersion = 11;
			}

			
			if ( rs != null ) 
			{
				if ( rs.next() ) 
				{
					String str = rs.getString("version");
					str = str.substring(0,str.indexOf("."));
					if ( str != null)
					{
	                    try
	                    {
	                        majorOracleVersion = Integer.parseInt(str);
	                    }
	                    catch(Exception e)
	                    {
	                    	majorOracleVersion = 11;
	                    }
					}
				}
			}
			
			closeRs(rs);
			rs = null;

			// Same version split as in the overload above: 9 to 11 use dba_libraries, 12 and up
			// use SYS_CONTEXT, and below 9 the result is "".
			if (majorOracleVersion >= 9) {

				if (majorOracleVersion < 12) {

					qry = "select FILE_SPEC from dba_libraries where library_name='DBMS_SUMADV_LIB'";
					System.out.println(logName + ":oraHomeQry::" + qry);
					rs = stmt.executeQuery(qry);

					while (rs != null && rs.next()) {
						String trpath = rs.getString(1);

						// stop at the first empty library path
						if (trpath == null || trpath.trim().length() == 0) {
							break;
						}

						int indx = -1;
						int indx1 = -1;

						String lowerPath = trpath.toLowerCase();
						// ************ For unix
						indx = lowerPath.indexOf("/lib/");
						// **** For windows
						if (indx < 0) {
							indx = lowerPath.indexOf("\\lib\\");
						}

						// ****** For windows
						indx1 = lowerPath.indexOf("\\bin\\");

						// ************ For unix
						if (indx1 < 0) {
							indx1 = lowerPath.indexOf("/bin/");
						}

						if (indx > -1) {
							oracHome = trpath.substring(0, indx);
						} else if (indx1 > -1) {
							oracHome = trpath.substring(0, indx1);
						}
					}
				} else {
					qry = "select SYS_CONTEXT ('USERENV','ORACLE_HOME') from dual";
					System.out.println(logName + ":oraHomeQry::" + qry);
					rs = stmt.executeQuery(qry);
					while (rs != null && rs.next()) {
						oracHome = rs.getString(1);
					}
				}
			} else
				oracHome = "";
			System.out.println(logName + ":oracleHome::" + oracHome);

			closeRs(rs);
			closeStmt(stmt);
			closeConn(conn);
		} catch (Exception e) {
			closeRs(rs);
			closeStmt(stmt);
			closeConn(conn);
			logToErrorFile("ERROR",logName," execute  version query "+e.toString() );
			
			e.printStackTrace();
		}

		return oracHome;
	}
	
	public static ArrayList checkOracleVersion(String logName,String targetHost,String portNumber,String serviceName,String  user,String password,boolean debug) 
	{
		// Returns [Integer major version, "true"/"false" for CDB$ROOT seen in V$CONTAINERS,
		// "true"/"false" for v$database.cdb = YES]. An empty list means no connection. On a later
		// exception the list holds whatever was added, possibly only the version.
		System.out.println(logName + ":Inside the " + "checkOracleVersion()" + ":: "+"targetHost:" + targetHost+" Port :"+portNumber+" SID :"+serviceName+":Current time::"+new java.util.Date() );
			
		final String methodName 			= "checkOracleVersion()";
		java.sql.Statement stmt 			= null;
		java.sql.ResultSet rs 				= null;
		java.sql.Connection conn 			= null;
		String version 						= "select version from v$instance";
		String containerVersion				= "select name from V$CONTAINERS order by con_id";
		// Default when the version query or parse fails; 11 keeps the container queries from
		// running.
		int majorOracleVersion 				= 11;
		java.util.ArrayList verAryList 		= new java.util.ArrayList();
		String isContainerDatabase 			= "false";
		String containerName 				= "false";
		java.util.Properties props 			= new java.util.Properties();
		String validIpAddres 				= com.eg.IPV6Helper.getValidIPAddress(targetHost);	
		// SID form first.
		String url 							= "jdbc:oracle:thin:@"+validIpAddres+":"+portNumber+":"+serviceName;
		props.put("user",user);
		props.put("password",password);
		System.out.println(logName + ":Inside the " + methodName + " Before checkconnection()1:: "+"targetHost:" + validIpAddres +" Port :"+portNumber+" SID :"+serviceName+":Current time::"+new java.util.Date() );
		
		// Goes through the private checkConnection with a 60-second limit. The SID URL has no "/",
		// so a failure returns at once.
		conn = checkConnection("oracle.jdbc.driver.OracleDriver",url,props, logName);
		System.out.println(logName + ":Inside the " + methodName + " After checkconnection()1:: "+"targetHost:" + validIpAddres +" Port :"+portNumber+" SID :"+serviceName+":Current time::"+new java.util.Date() );
		if ( conn == null ) 
		{
			
			// Service form second. Its URL contains "/", so a failure here also logs a stack trace
			// and pauses 10 seconds inside checkConnection.
			url = "jdbc:oracle:thin:@"+validIpAddres+":"+portNumber+"/"+serviceName;
			System.out.println(logName + ":Inside the " + methodName + " Before checkconnection()2:: "+"targetHost:" + validIpAddres +" Port :"+portNumber+" SID :"+serviceName+":Current time::"+new java.util.Date() );

			conn = checkConnection("oracle.jdbc.driver.OracleDriver",url,props, logName);
			System.out.println(logName + ":Inside the " + methodName + " After checkconnection()2:: "+"targetHost:" + validIpAddres +" Port :"+portNumber+" SID :"+serviceName+":Current time::"+new java.util.Date() );
		}


         if ( conn == null ) 
         {
            	printOut(logName + ":Inside the " + methodName + " Connection is null for targetHost :: " + "targetHost:" + validIpAddres+" Port :"+portNumber+" SID :"+serviceName+":Current time::"+new java.util.Date());
            	putErrorMessageToLogfile(logName + ":Inside the " + methodName + " Connection is null for targetHost :: " + "targetHost:" + validIpAddres+" Port :"+portNumber+" SID :"+serviceName+":Current time::"+new java.util.Date());
            	
            	// Empty list when neither form connects.
            	return verAryList ;
         }
		
		
		try {
			stmt = conn.createStatement();
			try
			{
				rs = stmt.executeQuery(version);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				majorOracleVersion = 11;
				
				printOutStackTrace (logName + ":Inside the " + methodName + " Exception while executing for version query for targetHost :: " + "targetHost:" + validIpAddres+" Port :"+portNumber+" SID :"+serviceName ,e);
			}

			if ( rs != null ) 
			{
				if ( rs.next() ) 
				{
					String str = rs.getString("version");
					// Example: "12.2.0.1.0" gives "12"; a non-numeric prefix falls back to 11 and
					// logs a stack trace.
					str = str.substring(0,str.indexOf("."));
					if ( str != null)
					{
	                    try
	                    {
	                        majorOracleVersion = Integer.parseInt(str);
	                    }
	                    catch(Exception e)
	                    {
	                    	e.printStackTrace();
							majorOracleVersion = 11;
							printOutStackTrace (logName + ":Inside the " + methodName + " Exception while parsing for targetHost :: " + "targetHost:" + validIpAddres+" Port :"+portNumber+" SID :"+serviceName ,e);
	                    }
					}
				}
			}
			// The version is added before the container queries, so it sits at index 0 even if
			// those queries fail.
			verAryList.add(new Integer(majorOracleVersion));
			closeRs(rs);
			rs = null;

			// Container checks run only for 12 and above; earlier versions keep both flags at
			// "false".
			if (majorOracleVersion >= 12) 
			{
				// The cdb column holds YES or NO; the last row decides.
				rs = stmt.executeQuery("select cdb from v$database");
				while(rs.next())
				{
					if(rs.getString(1).trim().equalsIgnoreCase("yes"))
						isContainerDatabase = "true";
					else
						isContainerDatabase = "false";
				}
				rs = null;
				if(isContainerDatabase.equalsIgnoreCase("true"))
				{
					// Scans V$CONTAINERS in con_id order and stops at CDB$ROOT; if that name never
					// appears, the flag ends as "false".
					rs = stmt.executeQuery(containerVersion);
					while(rs != null && rs.next())
					{
						if(rs.getString(1).trim().equalsIgnoreCase("cdb$root"))
						{
							containerName = "true";
							break;
						}
						else
							containerName = "false";
					}
				}
			} 
			
			// Index 1, then index 2; every reader of dgVersionHash takes them in this order.
			verAryList.add(containerName);
			verAryList.add(isContainerDatabase);
			
			closeRs(rs);
			closeStmt(stmt);
			closeConn(conn);
			printOut(logName + ":oraVersion::" + verAryList+ " targetHost:" + validIpAddres +" Port :"+portNumber+" SID :"+serviceName+":Current time::"+new java.util.Date());
			System.out.println(logName + ":End of the " + "checkOracleVersion()" + ":: "+"targetHost:" + validIpAddres +" Port :"+portNumber+" SID :"+serviceName+":Current time::"+new java.util.Date() );
		} 
		catch(Exception e) 
		{
			// An exception after connecting leaves a partial list, which is returned unchanged.
			closeRs(rs);
			closeStmt(stmt);
			closeConn(conn);
			printOutStackTrace (logName + " Exception occured inside " + methodName + ", " + "execute version query for targetHost:" + validIpAddres+" Port :"+portNumber+" SID :"+serviceName,e);
			System.out.println(logName + ":Exception occured in "+"checkOracleVersion()" + ":: "+"targetHost:" + validIpAddres +" Port :"+portNumber+" SID :"+serviceName+":Current time::"+new java.util.Date() );
			
			e.printStackTrace();
		}

		return verAryList;
	}
	
	
	/**
	 * Same as the overload above, but both connection attempts go through the connHash-taking
	 * checkConnection.
	 */
	public static ArrayList checkOracleVersion(String logName,String targetHost,String portNumber,String serviceName,String  user,String password,boolean debug,Hashtable connHash) 
	{
		// Same result layout as the overload above; both attempts use the SSL checkConnection with
		// connHash and 60 seconds each.
		System.out.println(logName + ":Inside the " + "checkOracleVersion()" + ":: "+"targetHost:" + targetHost +" Port :"+portNumber+" SID :"+serviceName+":Current time::"+new java.util.Date() );
				
		final String methodName 			= "checkOracleVersion()";
		java.sql.Statement stmt 			= null;
		java.sql.ResultSet rs 				= null;
		java.sql.Connection conn 			= null;
		String version 						= "select version from v$instance";
		String containerVersion				= "select name from V$CONTAINERS order by con_id";
		int majorOracleVersion 				= 11;
		java.util.ArrayList verAryList 			= new java.util.ArrayList();
		String isContainerDatabase 			= "false";
		String containerName 				= "false";
		java.util.Properties props 			= new java.util.Properties();
		String validIpAddres 				= com.eg.IPV6Helper.getValidIPAddress(targetHost);
		String url 							= "jdbc:oracle:thin:@"+validIpAddres+":"+portNumber+":"+serviceName;

		props.put("user",user);
		props.put("password",password);
		System.out.println(logName + ":Inside the " + methodName + " Before checkconnection()1:: "+"targetHost:" + validIpAddres +" Port :"+portNumber+" SID :"+serviceName+":Current time::"+new java.util.Date() );
		
		// Same 60-second SID attempt as the overload above, run with SSL.
		conn = checkConnection("oracle.jdbc.driver.OracleDriver",url,props, logName,connHash);
		System.out.println(logName + ":Inside the " + methodName + " After checkconnection()1:: "+"targetHost:" + validIpAddres +" Port :"+portNumber+" SID :"+serviceName+":Current time::"+new java.util.Date() );
		if ( conn == null ) {
			 url = "jdbc:oracle:thin:@"+validIpAddres+":"+portNumber+"/"+serviceName;		

			 System.out.println(logName + ":Inside the " + methodName + " Before checkconnection()2:: "+"targetHost:" + validIpAddres +" Port :"+portNumber+" SID :"+serviceName+":Current time::"+new java.util.Date() );
			 
			 conn = checkConnection("oracle.jdbc.driver.OracleDriver",url,props,logName, connHash);
			 System.out.println(logName + ":Inside the " + methodName + " After checkconnection()2:: "+"targetHost:" + validIpAddres +" Port :"+portNumber+" SID :"+serviceName+":Current time::"+new java.util.Date() );
		}

         if ( conn == null ) 
         {
            	printOut(logName + ":Inside the " + methodName + " Connection is null for targetHost :: " + "targetHost:" + validIpAddres+" Port :"+portNumber+" SID :"+serviceName+":Current time::"+new java.util.Date());
            	putErrorMessageToLogfile(logName + ":Inside the " + methodName + " Connection is null for targetHost :: " + "targetHost:" + validIpAddres+" Port :"+portNumber+" SID :"+serviceName+":Current time::"+new java.util.Date());
            	
            	return verAryList ;
         }
		
		try {
			stmt = conn.createStatement();
			try
			{
				rs = stmt.executeQuery(version);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				majorOracleVersion = 11;
				
				printOutStackTrace (logName + ":Inside the " + methodName + " Exception while executing for version query for targetHost :: " + "targetHost:" + validIpAddres+" Port :"+portNumber+" SID :"+serviceName ,e);
			}

			if ( rs != null ) 
			{
				if ( rs.next() ) 
				{
					String str = rs.getString("version");
					str = str.substring(0,str.indexOf("."));
					if ( str != null)
					{
	                    try
	                    {
	                        majorOracleVersion = Integer.parseInt(str);
	                    }
	                    catch(Exception e)
	                    {
	                    	e.printStackTrace();
							majorOracleVersion = 11;
							
							printOutStackTrace (logName + ":Inside the " + methodName + " Exception while parsing for targetHost :: " + "targetHost:" + validIpAddres+" Port :"+portNumber+" SID :"+serviceName ,e);
	                    }
					}
				}
			}
			verAryList.add(new Integer(majorOracleVersion));
			closeRs(rs);
			rs = null;

			if (majorOracleVersion >= 12) 
			{
				rs = stmt.executeQuery("select cdb from v$database");
				while(rs.next())
				{
					if(rs.getString(1).trim().equalsIgnoreCase("yes"))
						isContainerDatabase = "true";
					else
						isContainerDatabase = "false";
				}
				rs = null;
				if(isContainerDatabase.equalsIgnoreCase("true"))
				{
					rs = stmt.executeQuery(containerVersion);
					while(rs != null && rs.next())
					{
						if(rs.getString(1).trim().equalsIgnoreCase("cdb$root"))
						{
							containerName = "true";
							break;
						}
						else
							containerName = "false";
					}
				}
			} 
			
			verAryList.add(containerName);
			verAryList.add(isContainerDatabase);
			
			closeRs(rs);
			closeStmt(stmt);
			closeConn(conn);
			
			printOut(logName + ":oraVersion::" + verAryList+ " targetHost:" + validIpAddres +" Port :"+portNumber+" SID :"+serviceName+":Current time::"+new java.util.Date());			
			System.out.println(logName + ":End of the " + "checkOracleVersion()" + ":: "+"targetHost:" + validIpAddres +" Port :"+portNumber+" SID :"+serviceName+":Current time::"+new java.util.Date() );
			
			
		} 
		catch(Exception e) 
		{
			closeRs(rs);
			closeStmt(stmt);
			closeConn(conn);
			
			printOutStackTrace (logName + " Exception occured inside " + methodName + ", " + "execute version query for targetHost:" + validIpAddres+" Port :"+portNumber+" SID :"+serviceName,e);
			System.out.println(logName + ":Exception occured in "+"checkOracleVersion()" + ":: "+"targetHost:" + validIpAddres +" Port :"+portNumber+" SID :"+serviceName+":Current time::"+new java.util.Date() );
			e.printStackTrace();
		}

		return verAryList;
	}
	
	/**
	 * Fills in the 60-second default.
	 */
	private static Connection checkConnection( String dbType, String url, Properties props ,String logName) {
		return checkConnection(dbType, url, props , 60, logName);
	}
	
	/**
	 * Uses the default 60-second connect timeout and passes connHash through.
	 */
	private static Connection checkConnection( String dbType, String url, Properties props ,String logName,Hashtable connHash) {
		return checkConnection(dbType, url, props , 60, logName, connHash);
	}

	/**
	 * Runs one attempt with the debug flag on and timeOut in seconds (60 gives 60000 ms). On
	 * failure, a URL containing "/" gets a stack trace, a stuck note after 60000 ms and a
	 * 10-second pause; any other URL just returns null.
	 */
	private static Connection checkConnection( String dbType, String url, Properties props, int timeOut, String logName ) {
		long stime = System.currentTimeMillis();
		try {
			DBConnectionThread checkConn = new DBConnectionThread(logName,dbType,url,props,true,timeOut);			
			runThread(checkConn,"ConnectionManager",timeOut*1000);	
			Connection conn = checkConn.connection;
			if ( checkConn.excpn != null ) {
				printOut(logName+" url:"+url);
				// Of the URL forms the callers build, only the service form contains "/". So only
				// service-form failures pause; an SID failure returns at once for the next
				// attempt.
				if ( url.indexOf("/") > -1 ) {
					printOut(logName+":endtime:"+(new java.util.Date()));
					printOutStackTrace(logName + " Error while getting connection " + " URL is::" + url + " Exception::" ,checkConn.excpn);
					
					long now = System.currentTimeMillis();
					if	(now-stime >= 60*1000) {
						System.out.println(logName+"  test got stuck while getting connection...");
						putErrorMessageToLogfile(" got stuck while getting connection... " + " URL is::" + url + " Exception::"+String.valueOf(checkConn.excpn.getMessage()));
						stime = now;
					}
					
					// The 10-second pause delays the caller's next attempt, for instance the SID
					// attempt in the checkOracleVersion overloads that try the service form first.
					try {Thread.sleep(10*1000);} catch(Exception exp){printOut(logName+exp.toString());}
					
					printOut(logName+" CheckConnection end:: After waits for 10 seconds.. "+(new java.util.Date()));
				}
				
				return null;
			}
			
			printOut(logName+" Connection established successfully.. "+"url:"+url+" "+(new java.util.Date()));
			return conn;
		} catch (Exception e) {
			printOut(logName+" url:"+url);
			if ( url.indexOf("/") > -1 ) {
				printOut(logName+":endtime:"+(new java.util.Date()));
				printOutStackTrace(logName + " Error while getting connection " + " URL is::" + url + " Exception::" ,e);
				
				long now = System.currentTimeMillis();
				if	(now-stime >= 60*1000) {
					System.out.println(logName+"  test got stuck while getting connection...");
					putErrorMessageToLogfile(" got stuck while getting connection... " + " URL is::" + url + " Exception::"+String.valueOf(e.getMessage()));
					stime = now;
				}
				
				try {Thread.sleep(10*1000);} catch(Exception exp){printOut(logName+exp.toString());}
				printOut(logName+" CheckConnection end:: After waits for 10 seconds.. "+(new java.util.Date()));
			}
			
			return null;
		}
	}
    
    /**
     * Opens a connection in a separate thread and waits for it up to the given timeout (in seconds).
     * On failure, waits 10 seconds before returning null.
     */
    private static Connection checkConnection(String driverClass , String connString ,Properties connProperties , int connectionTimeout  , String reportingName , Hashtable onlyPropsConfigData ){

        // SSL variant of the attempt above, with the same "/" rule and 10-second pause;
        // onlyPropsConfigData is given to the thread as its SSL parameters.
        Connection conn = null;
        long firstExpTime=System.currentTimeMillis();
        boolean isSSLNeeded = true;
        try{

            DBConnectionThread connThread = new DBConnectionThread(reportingName,driverClass, connString, connProperties, true, connectionTimeout, isSSLNeeded, onlyPropsConfigData);
            runThread(connThread, "ConnectionManager",(connectionTimeout * 1000));
            conn = connThread.connection;
            
            if(connThread.excpn!=null) {
                ConnectionManager.printOut(reportingName+" url:"+connString);
                if(connString.indexOf("/") > -1){
                    ConnectionManager.printOut(reportingName+":endtime:"+new Date());
                    
                    ConnectionManager.printOutStackTrace(reportingName+" Error while getting connection "+" URL is::"+connString+" Exception::", connThread.excpn);
                    long secExpTime=System.currentTimeMillis();
                    if ( (secExpTime - firstExpTime) >=  60000) {
                        System.out.println(reportingName+"  test got stuck while getting connection...");
                        ConnectionManager.putErrorMessageToLogfile(" got stuck while getting connection...  URL is::"+connString+" Exception::"+(connThread.excpn).getMessage().toString());
                        firstExpTime=secExpTime;
                    }
                    // Waits for 10 seconds
                    try {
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
    private static Connection checkOracleConnection(String driverClass , String connString ,Properties connProperties  , String reportingName ){
        
        Connection oracleConn = null; 
        return checkOracleConnection(driverClass , connString ,connProperties  , 60 , reportingName);
       
    }
    
    /**
     * Opens an Oracle connection with a default timeout of 60 seconds.
     */
    private static Connection checkOracleConnection(String driverClass , String connString ,Properties connProperties  , String reportingName , Hashtable onlyPropsData){
        
        Connection oracleConn = null; 
        return checkOracleConnection(driverClass , connString ,connProperties  , 60 , reportingName, onlyPropsData);
        
    }
    
    /**
     * Opens an Oracle connection in a separate thread; returns null on failure.
     */
    private static Connection checkOracleConnection(String driverClass , String connString ,Properties connProperties 
            , int connectionTimeout  , String reportingName ) {

        // Quiet attempt: a recorded failure is only printed through printOut, and a runThread
        // exception returns null silently, so getConnection can move on to its next URL form.
        Connection oracleConn = null;
      
        try {

            // This overload builds the thread without the SSL flag or properties table, unlike
            // the overload that takes onlyPropsData.
            DBConnectionThread connThread = new DBConnectionThread( reportingName, driverClass, connString, connProperties, true, connectionTimeout);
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
     * Opens an Oracle connection in a separate thread; returns null on failure.
     */
    private static Connection checkOracleConnection(String driverClass , String connString ,Properties connProperties 
            , int connectionTimeout  , String reportingName , Hashtable onlyPropsData) {

        // Same as above, with the SSL flag and onlyPropsData passed to the thread.
        Connection oracleConn = null;
        boolean isSSLNeeded = true;
        try {

            // The SSL flag is always true here.
            DBConnectionThread connThread = new DBConnectionThread( reportingName, driverClass, connString, connProperties, true, connectionTimeout, isSSLNeeded, onlyPropsData);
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
    
    public static Hashtable getDataGuardStatus(String callerObj ,String host , String port , String sid ,String user , String password , boolean debug , String reportingName) {
        // Returns the shared dataGuardHash, refreshing the entry for reportingName:sid at most
        // once per 270000 ms. A refresh connects using the flags cached in dgVersionHash and reads
        // v$database. syncHash must hold a lock, and dgVersionHash a version list, for this key
        // before a refresh; checkDataguardAvailability with the same reporting name and SID
        // creates both.
        System.out.println(callerObj+":Inside the getDataGuardStatus():: targetHost:"+host + "  reportingName :"+reportingName+ " Port :"+port + " SID :"+sid + ":Current time::"+new Date());
        String dbName = ""; 
        String lastExecObj = reportingName + ":"+sid;
        // Lock String for this key, created only by checkDataguardAvailability.
        String syncObj = (String) syncHash.get(lastExecObj);
        int refreshFlag = 0;
        if (!dataGuardHash.containsKey(reportingName + ":"+sid)) {
            refreshFlag = 1;
        }
        
        if (refreshFlag == 0) {
            // A key present in dataGuardHash has always been stamped in lastTimeHash before being
            // stored, so this read finds a value.
            long lastExectionTime = getLastExectionTime(reportingName + ":"+sid);
            long nowTime = System.currentTimeMillis();
            // Example: last stamp at 1000000 ms and now at 1200000 ms gives diff 200000, below
            // 270000, so the cached table is returned. At 1280000 ms, diff 280000 triggers a
            // refresh.
            long diff = nowTime - lastExectionTime;
            //Checks whether 90% of the measure period has passed
            if (diff >= (long) (0.9*measureCalcPeriod)) {
                refreshFlag = 1;
                // Stamping before taking the lock means callers arriving within the next 270000 ms
                // return the cached table instead of queueing for the refresh.
                setLastExectionTime(reportingName + ":"+sid,nowTime);
            } else {
                refreshFlag = 0;
            }
            
        }
        
         if (refreshFlag == 0 ) {
             return dataGuardHash;
         }

        // Records whether the key existed when this caller passed the gate. If it did, the caller
        // already won the stale-time check and must refresh, even though the stamp below resets
        // diff.
        boolean isCachedOnEntry = dataGuardHash.containsKey(reportingName + ":"+sid);
        // This chunk makes sure everyone waits for the synchronized block to be released before checking the time logic
        synchronized (syncObj) {

            System.out.println(callerObj+":dataGuardHash"+dataGuardHash+" :: targetHost:"+host + "  reportingName :"+reportingName+ " Port :"+port + " SID :"+sid + ":Current time::"+new Date());
            // The first stamp ever made for a key stores 0 (see setLastExectionTime), so diff
            // below equals the current time and forces collection. Later stamps store the real
            // time, and diff comes out close to 0.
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
            // Collects when the key is still missing, when this caller found it cached and stale
            // on entry, or when diff reaches 270000 ms. A caller that found the key missing, but
            // waited while another thread filled it, skips collection.
            boolean isCollectData = false;
            //Checks whether 90% of the measure period has passed
            if (!dataGuardHash.containsKey(reportingName + ":"+sid) || isCachedOnEntry || diff >= filterDiff) {
                isCollectData = true;
                setLastExectionTime(reportingName + ":"+sid, now);
            } else {
                isCollectData = false;
            }
            System.out.println(callerObj+":isCollectData"+isCollectData+" :: targetHost:"+host + "  reportingName :"+reportingName+ " Port :"+port + " SID :"+sid + ":Current time::"+new Date());
            if (isCollectData) {
                Connection oracleConn = null;
                Statement stmt = null;
                ResultSet rs = null;

                try {
                    int connType = 0;
                    int isDBCdb = 0;
                    int isDBContainer = 0;
                    Properties inProps = new Properties();
                    inProps.put("user", user);
                    inProps.put("password", password);

                    // Version list cached by checkDataguardAvailability for this key: index 0
                    // major version, index 1 CDB$ROOT flag, index 2 cdb flag.
                    ArrayList dataList = (ArrayList)dgVersionHash.get(reportingName + ":"+sid);
                    int dbVersion = ((Integer) dataList.get(0)).intValue();
                    String isCdbDBStr = (String) dataList.get(1);

                    // The container flag at index 2 is read only for version 12 and above; earlier
                    // versions always use a normal connection.
                    if (dbVersion >= 12) {
                        String isContainerDBStr = (String) dataList.get(2);

                        if (isContainerDBStr.equalsIgnoreCase("true")) {
                            isDBContainer = 1;
                        } 
                    } 

                    if (isCdbDBStr.equalsIgnoreCase("true")) {
                        isDBCdb = 1;
                    } 

                    // A service connection is used only when isDBContainer is set and isDBCdb is
                    // not.
                    if ((isDBContainer != 0) && (isDBCdb == 0) ) {
                        // Single service-form attempt for this combination; otherwise the
                        // three-attempt getConnection (SID, service, SID again).
                        oracleConn = getOraServiceConn(callerObj,host, port, sid, user, password, debug);
                    } else {
                        oracleConn = getConnection(callerObj,host, port, sid, inProps, debug);
                    }

                    // With no connection the old entry is removed, so callers find no status for
                    // this key. The method then returns at once, without the final done stamp.
                    if (oracleConn == null) {

                        if (dataGuardHash.containsKey(reportingName + ":"+sid)) {
                            dataGuardHash.remove(reportingName + ":"+sid);
                        }
                        logToErrorFile("ERROR: ", reportingName + ":"+sid , " Oracle connection  is null for host " + host);
                        return dataGuardHash;
                    }

                    try {
                        // If createStatement fails, the connection is closed and stmt stays null;
                        // the query below then throws and the outer catch cleans up.
                        stmt = oracleConn.createStatement();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        closeConn(oracleConn);
                    }

                    // v$database gives one row for the database; its four columns become the list
                    // stored under the key, replacing the previous list.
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
                        dataGuardHash.put(reportingName + ":"+sid, itemsList);
                        System.out.println(callerObj+":dataGuardHash::"+dataGuardHash+": targetHost:"+host + "  reportingName :"+reportingName+ " Port :"+port + " SID :"+sid + ":Current time::"+new Date());
                    }

                    closeRs(rs);
                    closeStmt(stmt);
                    closeConn(oracleConn);
                    
                    long doneTime = System.currentTimeMillis();
                    // Done stamp: the next refresh is due 270000 ms after collection finished, not
                    // after it started.
                    setLastExectionTime(reportingName + ":"+sid, doneTime);

                } catch (Exception e) {
                    // On a failed query the earlier entry, if any, stays in the table, and the
                    // stamp taken above still holds, so the next attempt waits another 270000 ms.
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

    public static Hashtable getDataGuardStatus(String callerObj ,String host , String port , String sid ,String user , String password , boolean debug , String reportingName , Hashtable onlyPropsData) {
    	
    	// Same refresh rules as the overload above. The Oracle connections are made through the
    	// SSL helpers using onlyPropsData, and the lock is fetched from syncHash inside the
    	// synchronized expression.
    	System.out.println(callerObj + ":Inside the getDataGuardStatus():: targetHost:"+host + "  reportingName :"+reportingName+ " Port :"+port + " SID :"+sid + ":Current time::"+new Date());
    	String dbName = "";			
    	String lastExecObj = reportingName + ":"+sid;
    	int refreshFlag = 0;
    	if (!dataGuardHash.containsKey(reportingName + ":"+sid) ) {
    		refreshFlag = 1;
    	} else {
    	
	    	long lastExectionTime = getLastExectionTime(reportingName + ":"+sid);
	    	long nowTime = System.currentTimeMillis();
	    	long diff = nowTime - lastExectionTime;
	    	//Checks whether 90% of the measure period has passed
	    	if (diff >= (long) (0.9*measureCalcPeriod)) {
	    		refreshFlag = 1;
	    		setLastExectionTime(reportingName + ":"+sid,nowTime);
	    	} else {
	    		refreshFlag = 0;
	    	}
    	}
    	
    	if (refreshFlag == 0 ) {
            return dataGuardHash;
        }
    	
    	boolean isCachedOnEntry = dataGuardHash.containsKey(reportingName + ":"+sid);
    	// This chunk makes sure everyone waits for the synchronized block to be released before checking the time logic
    	synchronized ((String) syncHash.get(lastExecObj)) {

	    	System.out.println(callerObj+":dataGuardHash" + dataGuardHash + " :: targetHost:"+ host + "  reportingName :"+reportingName+ " Port :"+port + " SID :"+sid + ":Current time::"+new Date());
	    	// The first stamp for a key stores 0, as in the overload above, which forces the
	    	// initial collection.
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
	    	boolean isCollectData = false;
	    	//Checks whether 90% of the measure period has passed
	    	if (!dataGuardHash.containsKey(reportingName + ":"+sid) || isCachedOnEntry || diff >= filterDiff) {
	    		 isCollectData = true;
	    		setLastExectionTime(reportingName + ":"+sid, now);
	    	} else {
	    		isCollectData = false;
	    	}
	    	System.out.println(callerObj + ":isCollectData" + isCollectData + " :: targetHost:" + host + "  reportingName :"+ reportingName + " Port :"
					+ port + " SID :" + sid + ":Current time::"
					+ new Date());
	    	if (isCollectData) {
	    		Connection oracleConn = null;
			    Statement stmt = null;
			    ResultSet rs = null;
			    
			    try {
			    	int connType = 0;
			    	int isDBCdb = 0;
			    	int isDBContainer = 0;
			    	Properties inProps = new Properties();
			    	inProps.put("user", user);
			    	inProps.put("password", password);
			    	
			    	ArrayList dataList = (ArrayList)dgVersionHash.get(reportingName + ":"+sid);
			    	int dbVersion = ((Integer) dataList.get(0)).intValue();
			    	String isCdbDBStr = (String) dataList.get(1);

			    	if (dbVersion >= 12) {
			    		String isContainerDBStr = (String) dataList.get(2);
			    		
			    		if (isContainerDBStr.equalsIgnoreCase("true")) {
			    			isDBContainer = 1;
			    		} 
			    	} 
			    	
			    	if (isCdbDBStr.equalsIgnoreCase("true")) {
			    		isDBCdb = 1;
			    	} 
			    	
			    	if ((isDBContainer != 0) && (isDBCdb == 0) ) {
			    		// Used only when isDBContainer is set and isDBCdb is not.
			    		oracleConn = getOraServiceConn(callerObj, host, port, sid, user, password, debug, onlyPropsData);
			    	} else {
			    		// Three-attempt connection with SSL through onlyPropsData.
			    		oracleConn = getConnection(callerObj, host, port, sid, inProps, debug, onlyPropsData);
			    	}
	
			    	if (oracleConn == null) {
	
			    		if (dataGuardHash.containsKey(reportingName + ":"+sid) ) {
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
						dataGuardHash.put(reportingName + ":"+sid, itemsList);
						System.out.println(callerObj+":dataGuardHash::"+dataGuardHash+": targetHost:"+host + "  reportingName :"+reportingName+ " Port :"+port + " SID :"+sid + ":Current time::"+new Date());
					}
					
					closeRs(rs);
		            closeStmt(stmt);
		            closeConn(oracleConn);
	
		            long doneTime = System.currentTimeMillis();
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
     * Stores newTime only when the key already exists; a new key gets 0. Example: a first call for
     * key K at 500000 stores 0, and the next call at 600000 stores 600000. That first 0 is what
     * makes the status methods collect on their very first pass.
     */
    private static void setLastExectionTime(String currentKey , long newTime) {
        if (lastTimeHash.containsKey(currentKey))
            lastTimeHash.put(currentKey,new Long(newTime));
        else 
            lastTimeHash.put(currentKey,new Long(0));
       
    }

    /**
     * Unboxes the stored Long; the key must have been stamped by setLastExectionTime first.
     */
    private static long getLastExectionTime(String currentKey) {
        return ((Long)lastTimeHash.get(currentKey)).longValue();
    }

	/**
	 * Checks whether Data Guard is configured on the Oracle target, i.e.
	 * whether log_archive_config holds dg_config. The result is cached per
	 * reporting name and SID.
	 */
	public static boolean checkDataguardAvailability(String loggerName,
			String targetHost, String targetPort, String configSID,
			String userName, String password, boolean debug, String agentKey) {
		System.out
				.println(loggerName
						+ ":Inside the checkDataguardAvailability():: targetHost:"
						+ targetHost + "  reportingName :" + agentKey + " Port :"
						+ targetPort + " SID :" + configSID + ":Current time::"
						+ new Date());

		Connection tmpConn = null;
		String orclDgState = "";

		// Key agentKey:configSID, shared by syncHash, dgAvailHash and dgVersionHash; the SID
		// status methods build the same key.
		String syncInstance = agentKey + ":" + configSID;
		String tempSyncInstance = "no";

		// Creates the per-key lock on first use, with a double check under orcldgsync. An empty
		// stored string is treated like a missing one.
		String userSyncInstance = (String) syncHash.get(syncInstance);
		if (userSyncInstance == null
				|| userSyncInstance.trim().length() == 0) {
			synchronized (orcldgsync) {
				userSyncInstance = (String) syncHash.get(syncInstance);
				if (userSyncInstance == null
						|| userSyncInstance.trim().length() == 0) {
					userSyncInstance = new String(syncInstance);
					syncHash.put(syncInstance, userSyncInstance);
				}
			}
		}

		// dgAvailHash is created when the class loads, so this block only guards against it being
		// null.
		if (dgAvailHash == null) {
			synchronized (orcldgsync) {
				if (dgAvailHash == null)
					dgAvailHash = new Hashtable();
			}
		}

		// Unlocked fast path: a stored answer is returned without taking any lock.
		tempSyncInstance = (String) dgAvailHash.get(agentKey + ":" + configSID);

		System.out.println(loggerName + ":dgAvailHash::" + dgAvailHash
				+ " targetHost:" + targetHost + "  reportingName :" + agentKey
				+ " Port :" + targetPort + " SID :" + configSID
				+ ":Current time::" + new Date());

		if (tempSyncInstance != null) {
			System.out.println(loggerName
					+ ":Data already collected for :" + agentKey + ":"
					+ configSID + " ::orclDgState::" + tempSyncInstance
					+ " targetHost:" + targetHost + "  reportingName :" + agentKey
					+ " Port :" + targetPort + " SID :" + configSID
					+ ":Current time::" + new Date());
			// Only "yes" gives true; "no" and "" both give false.
			if (tempSyncInstance.equalsIgnoreCase("yes"))
				return true;
			else
				return false;
		}

		// Threads that queued here re-read the cache, so only the first one for the key connects.
		synchronized (userSyncInstance) {
			tempSyncInstance = (String) dgAvailHash.get(agentKey + ":"
					+ configSID);
			System.out.println(loggerName + ":dgAvailHash::" + dgAvailHash
					+ " targetHost:" + targetHost + "  reportingName :" + agentKey
					+ " Port :" + targetPort + " SID :" + configSID
					+ ":Current time::" + new Date());
			if (tempSyncInstance != null) {
				System.out.println(loggerName
						+ ":Data already collected for :" + agentKey + ":"
						+ configSID + " ::orclDgState::" + tempSyncInstance
						+ " targetHost:" + targetHost + "  reportingName :"
						+ agentKey + " Port :" + targetPort + " SID :"
						+ configSID + ":Current time::" + new Date());

				if (tempSyncInstance.equalsIgnoreCase("yes"))
					return true;
				else
					return false;
			}

			System.out
					.println(loggerName
							+ ":collecting the dataguard availability measures:: targetHost:"
							+ targetHost + "  reportingName :" + agentKey
							+ " Port :" + targetPort + " SID :" + configSID
							+ ":Current time::" + new Date());

			Statement stmt = null;
			ResultSet rs = null;
			String sql = "";
			ArrayList oraVersList = new ArrayList();
			int targetVersion = 0;
			int isDBCdb = 0;
			int multiTenancy = 0;
			try {
				java.util.Properties tempProp = new java.util.Properties();
				tempProp.put("user", userName);
				tempProp.put("password", password);
				System.out.println(loggerName + ":dgVersionHash::"
						+ dgVersionHash + " targetHost:" + targetHost
						+ "  reportingName :" + agentKey + " Port :" + targetPort
						+ " SID :" + configSID + ":Current time::" + new Date());
				// Reuses the version list if some caller already stored a non-empty one for this
				// key.
				oraVersList = (ArrayList) dgVersionHash.get(agentKey + ":"
						+ configSID);
				System.out.println(loggerName + ":oraVersList::" + oraVersList
						+ " targetHost:" + targetHost + "  reportingName :"
						+ agentKey + " Port :" + targetPort + " SID :"
						+ configSID + ":Current time::" + new Date());
				if (oraVersList == null || oraVersList.size() == 0) {
					oraVersList = new ArrayList();
					// check for oracle version..
					oraVersList = checkOracleVersion(loggerName, targetHost,
							targetPort, configSID, userName, password, debug);
					System.out.println(loggerName + ":versionList::"
							+ oraVersList + " targetHost:" + targetHost
							+ "  reportingName :" + agentKey + " Port :"
							+ targetPort + " SID :" + configSID
							+ ":Current time::" + new Date());
					// An empty or null result leaves version, isDBCdb and multiTenancy at 0, so
					// the plain connection is used. That result is still put into dgVersionHash,
					// and a later call with an empty list fetches the version again.
					if (oraVersList != null && oraVersList.size() > 0) {
						// Index 1 sets isDBCdb; for version 12 and above, index 2 sets
						// multiTenancy.
						targetVersion = ((Integer) oraVersList.get(0))
								.intValue();
						if (((String) oraVersList.get(1))
								.equalsIgnoreCase("true"))
							isDBCdb = 1;
						if (targetVersion >= 12) {
							if (((String) oraVersList.get(2))
									.equalsIgnoreCase("true"))
								multiTenancy = 1;
						}
					}
					dgVersionHash.put(agentKey + ":" + configSID, oraVersList);
				} else {
					// A cached list is read the same way, without a new version query.
					targetVersion = ((Integer) oraVersList.get(0)).intValue();
					if (((String) oraVersList.get(1)).equalsIgnoreCase("true"))
						isDBCdb = 1;
					if (targetVersion >= 12) {
						if (((String) oraVersList.get(2))
								.equalsIgnoreCase("true"))
							multiTenancy = 1;
					}
				}

				// With multiTenancy set and isDBCdb clear, one service-form attempt is made; any
				// other mix uses the three-attempt getConnection.
				if (multiTenancy != 0 && isDBCdb == 0)
					tmpConn = getOraServiceConn(loggerName, targetHost,
							targetPort, configSID, userName, password, debug);
				else
					tmpConn = getConnection(loggerName, targetHost, targetPort,
							configSID, tempProp, debug);

				// No connection: returns false without caching, so the next call tries again.
				if (tmpConn == null) {
					logToErrorFile("ERROR: ", agentKey + ":"
							+ configSID, " Oracle connection  is null for host "
							+ targetHost);
					System.out.println(loggerName
							+ ":Connection is null targetHost:" + targetHost
							+ "  reportingName :" + agentKey + " Port :"
							+ targetPort + " SID :" + configSID
							+ ":Current time::" + new Date());
					System.out
							.println(loggerName
									+ ":End of the checkDataguardAvailability() orclDgState::"
									+ orclDgState + " targetHost:" + targetHost
									+ "  reportingName :" + agentKey + " Port :"
									+ targetPort + " SID :" + configSID
									+ ":Current time::" + new Date());
					return false;
				}

				try {
					stmt = tmpConn.createStatement();
				} catch (Exception se) {
					se.printStackTrace();
					closeConn(tmpConn);
				}
				// The parameter value is lower-cased and searched for "dg_config". Finding it
				// gives "yes"; any other or empty value gives "no".
				sql = "select name,value from v$parameter where lower(name)='log_archive_config'";

				rs = stmt.executeQuery(sql);
				while (rs.next()) {
					String archiveName = rs.getString(1);
					String archiveValue = rs.getString(2);
					if (archiveValue != null
							&& archiveValue.trim().length() > 0) {
						archiveValue = archiveValue.toLowerCase().trim();
						if (archiveValue.indexOf("dg_config") > -1) {
							orclDgState = "yes";
						} else {
							orclDgState = "no";
						}
					} else {
						orclDgState = "no";
					}
					System.out.println("archiveValue====>" + archiveValue
							+ ",orclDgState===>" + orclDgState);
				}

				// Stored permanently, since nothing in this class removes dgAvailHash entries. If
				// the query returned no row, "" is stored, and every later call returns false.
				dgAvailHash.put(agentKey + ":" + configSID, orclDgState);
				System.out.println("Solution rptName:" + agentKey + ":"
						+ configSID + " ::orclDgState::" + orclDgState);

				closeRs(rs);
				closeStmt(stmt);
				closeConn(tmpConn);
			} catch (Exception ex) {
				ex.printStackTrace();

				closeRs(rs);
				closeStmt(stmt);
				closeConn(tmpConn);
				// The state reached before the exception, "" if none, is cached too, so later
				// calls return false without retrying.
				dgAvailHash.put(agentKey + ":" + configSID, orclDgState);
				logToErrorFile("ERROR: ", agentKey + ":" + configSID,
						" Executing dataguard availability " + targetHost);

				return false;
			}

			System.out.println(loggerName
					+ ":End of the checkDataguardAvailability() orclDgState::"
					+ orclDgState + " targetHost:" + targetHost + "  reportingName :"
					+ agentKey + " Port :" + targetPort + " SID :" + configSID
					+ ":Current time::" + new Date());

			if (orclDgState.equalsIgnoreCase("yes"))
				return true;
			else
				return false;
		}
	}

	/**
	 * Same flow as the overload above, except that the version check and both connection helpers
	 * also receive the connHash table, and a null connection is also reported through printOut.
	 * The cache keys and locks are shared, so a result stored by either overload is returned by
	 * both.
	 */
	public static boolean checkDataguardAvailability(String loggerName,
			String targetHost, String targetPort, String configSID,
			String userName, String password, boolean debug, String agentKey,
			Hashtable connHash) {
		System.out
				.println(loggerName
						+ ":Inside the checkDataguardAvailability():: targetHost:"
						+ targetHost + "  reportingName :" + agentKey + " Port :"
						+ targetPort + " SID :" + configSID + ":Current time::"
						+ new Date());

		Connection tmpConn = null;
		String orclDgState = "";

		// Uses the same key, cache and lock as the overload above.
		String syncInstance = agentKey + ":" + configSID;
		String tempSyncInstance = "no";

		String userSyncInstance = (String) syncHash.get(syncInstance);
		if (userSyncInstance == null
				|| userSyncInstance.trim().length() == 0) {
			synchronized (orcldgsync) {
				userSyncInstance = (String) syncHash.get(syncInstance);
				if (userSyncInstance == null
						|| userSyncInstance.trim().length() == 0) {
					userSyncInstance = new String(syncInstance);
					syncHash.put(syncInstance, userSyncInstance);
				}
			}
		}

		if (dgAvailHash == null) {
			synchronized (orcldgsync) {
				if (dgAvailHash == null)
					dgAvailHash = new Hashtable();
			}
		}

		tempSyncInstance = (String) dgAvailHash.get(agentKey + ":" + configSID);

		System.out.println(loggerName + ":dgAvailHash::" + dgAvailHash
				+ " targetHost:" + targetHost + "  reportingName :" + agentKey
				+ " Port :" + targetPort + " SID :" + configSID
				+ ":Current time::" + new Date());

		if (tempSyncInstance != null) {
			System.out.println(loggerName
					+ ":Data already collected for :" + agentKey + ":"
					+ configSID + " ::orclDgState::" + tempSyncInstance
					+ " targetHost:" + targetHost + "  reportingName :" + agentKey
					+ " Port :" + targetPort + " SID :" + configSID
					+ ":Current time::" + new Date());
			if (tempSyncInstance.equalsIgnoreCase("yes"))
				return true;
			else
				return false;
		}

		// Per-key lock taken from syncHash, as in the overload without connHash; the cache
		// is read again inside it before any connection is opened.
		synchronized (userSyncInstance) {
			tempSyncInstance = (String) dgAvailHash.get(agentKey + ":"
					+ configSID);
			System.out.println(loggerName + ":dgAvailHash::" + dgAvailHash
					+ " targetHost:" + targetHost + "  reportingName :" + agentKey
					+ " Port :" + targetPort + " SID :" + configSID
					+ ":Current time::" + new Date());
			if (tempSyncInstance != null) {
				System.out.println(loggerName
						+ ":Data already collected for :" + agentKey + ":"
						+ configSID + " ::orclDgState::" + tempSyncInstance
						+ " targetHost:" + targetHost + "  reportingName :"
						+ agentKey + " Port :" + targetPort + " SID :"
						+ configSID + ":Current time::" + new Date());

				if (tempSyncInstance.equalsIgnoreCase("yes"))
					return true;
				else
					return false;
			}

			System.out
					.println(loggerName
							+ ":collecting the dataguard availability measures:: targetHost:"
							+ targetHost + "  reportingName :" + agentKey
							+ " Port :" + targetPort + " SID :" + configSID
							+ ":Current time::" + new Date());

			Statement stmt = null;
			ResultSet rs = null;
			String sql = "";
			ArrayList oraVersList = new ArrayList();
			int targetVersion = 0;
			int isDBCdb = 0;
			int multiTenancy = 0;
			try {
				java.util.Properties tempProp = new java.util.Properties();
				tempProp.put("user", userName);
				tempProp.put("password", password);
				System.out.println(loggerName + ":dgVersionHash::"
						+ dgVersionHash + " targetHost:" + targetHost
						+ "  reportingName :" + agentKey + " Port :" + targetPort
						+ " SID :" + configSID + ":Current time::" + new Date());
				oraVersList = (ArrayList) dgVersionHash.get(agentKey + ":"
						+ configSID);
				System.out.println(loggerName + ":oraVersList::" + oraVersList
						+ " targetHost:" + targetHost + "  reportingName :"
						+ agentKey + " Port :" + targetPort + " SID :"
						+ configSID + ":Current time::" + new Date());
				// When no list is cached, the version is fetched with SSL through connHash.
				if (oraVersList == null || oraVersList.size() == 0) {
					oraVersList = new ArrayList();
					// check for oracle version..
					oraVersList = checkOracleVersion(loggerName, targetHost,
							targetPort, configSID, userName, password, debug,
							connHash);
					System.out.println(loggerName + ":versionList::"
							+ oraVersList + " targetHost:" + targetHost
							+ "  reportingName :" + agentKey + " Port :"
							+ targetPort + " SID :" + configSID
							+ ":Current time::" + new Date());
					if (oraVersList != null && oraVersList.size() > 0) {
						targetVersion = ((Integer) oraVersList.get(0))
								.intValue();
						if (((String) oraVersList.get(1))
								.equalsIgnoreCase("true"))
							isDBCdb = 1;
						if (targetVersion >= 12) {
							if (((String) oraVersList.get(2))
									.equalsIgnoreCase("true"))
								multiTenancy = 1;
						}
					}
					dgVersionHash.put(agentKey + ":" + configSID, oraVersList);
				} else {
					targetVersion = ((Integer) oraVersList.get(0)).intValue();
					if (((String) oraVersList.get(1)).equalsIgnoreCase("true"))
						isDBCdb = 1;
					if (targetVersion >= 12) {
						if (((String) oraVersList.get(2))
								.equalsIgnoreCase("true"))
							multiTenancy = 1;
					}
				}

				// Same connection choice as the overload above, with SSL through connHash.
				if (multiTenancy != 0 && isDBCdb == 0)
					tmpConn = getOraServiceConn(loggerName, targetHost,
							targetPort, configSID, userName, password, debug,
							connHash);
				else
					tmpConn = getConnection(loggerName, targetHost, targetPort,
							configSID, tempProp, debug, connHash);

				if (tmpConn == null) {
					logToErrorFile("ERROR: ", agentKey + ":"
							+ configSID, " Oracle connection  is null for host "
							+ targetHost);
					printOut("Connection is null for targetHost: " + targetHost
							+ "  reportingName :" + agentKey + " Port :"
							+ targetPort + " SID :" + configSID);
					System.out
							.println(loggerName
									+ ":End of the checkDataguardAvailability() orclDgState::"
									+ orclDgState + " targetHost:" + targetHost
									+ "  reportingName :" + agentKey + " Port :"
									+ targetPort + " SID :" + configSID
									+ ":Current time::" + new Date());
					return false;
				}

				try {
					stmt = tmpConn.createStatement();
				} catch (Exception se) {
					se.printStackTrace();
					closeConn(tmpConn);
				}
				sql = "select name,value from v$parameter where lower(name)='log_archive_config'";

				rs = stmt.executeQuery(sql);
				while (rs.next()) {
					String archiveName = rs.getString(1);
					String archiveValue = rs.getString(2);
					if (archiveValue != null
							&& archiveValue.trim().length() > 0) {
						archiveValue = archiveValue.toLowerCase().trim();
						if (archiveValue.indexOf("dg_config") > -1) {
							orclDgState = "yes";
						} else {
							orclDgState = "no";
						}
					} else {
						orclDgState = "no";
					}
					System.out.println("archiveValue====>" + archiveValue
							+ ",orclDgState===>" + orclDgState);
				}

				dgAvailHash.put(agentKey + ":" + configSID, orclDgState);
				System.out.println("Solution rptName:" + agentKey + ":"
						+ configSID + " ::orclDgState::" + orclDgState);

				closeRs(rs);
				closeStmt(stmt);
				closeConn(tmpConn);
			} catch (Exception ex) {
				ex.printStackTrace();

				closeRs(rs);
				closeStmt(stmt);
				closeConn(tmpConn);
				dgAvailHash.put(agentKey + ":" + configSID, orclDgState);
				logToErrorFile("ERROR: ", agentKey + ":" + configSID,
						" Executing dataguard availability " + targetHost);

				return false;
			}

			System.out.println(loggerName
					+ ":End of the checkDataguardAvailability() orclDgState::"
					+ orclDgState + " targetHost:" + targetHost + "  reportingName :"
					+ agentKey + " Port :" + targetPort + " SID :" + configSID
					+ ":Current time::" + new Date());

			if (orclDgState.equalsIgnoreCase("yes"))
				return true;
			else
				return false;
		}
	}

	/**
	 * Returns the cached version list for a key, or null when no check has stored one.
	 */
	public static ArrayList getOracleVersionDetail(String key) {
		if (dgVersionHash != null && dgVersionHash.containsKey(key)) {
			return (ArrayList) dgVersionHash.get(key);
		} else {
			return null;
		}
	}

	/**
	 * Collects the SAP HANA host name and whether the target is a tenant
	 * database, once per reporting name, host and port.
	 */
	public static void collectHanaHostDetails(String agentKey,
			String loggerName, String targetHost, String targetPort,
			String userName, String password, boolean debug) {
		// Key agentKey:host:port, used both for the lock in sqlSyncHash and for the result in
		// sapHanaDetHash.
		String sapHanaDetailKey = agentKey + ":" + targetHost + ":"
				+ targetPort;
		System.out.println(loggerName
				+ " collectHanaHostDetails() indexKey::"
				+ sapHanaDetailKey + " targetHost :" + targetHost
				+ " reportingName :" + agentKey + " Port :" + targetPort);
		String sapHanaKey = "";

		// Per-key lock created once under syncFlag with a double check.
		sapHanaKey = (String) sqlSyncHash.get(sapHanaDetailKey);
		if (sapHanaKey == null) {
			synchronized (syncFlag) {
				sapHanaKey = (String) sqlSyncHash.get(sapHanaDetailKey);
				if (sapHanaKey == null) {
					sapHanaKey = new String(sapHanaDetailKey);
					sqlSyncHash.put(sapHanaDetailKey, sapHanaKey);
				}
			}
		}

		// Collected once per key: any stored entry ends the call early.
		if (sapHanaDetHash.get(sapHanaDetailKey) != null) {

			System.out.println(loggerName
					+ " collectHanaHostDetails() sapHanaDetHash::"
					+ sapHanaDetHash + " targetHost :" + targetHost
					+ " reportingName :" + agentKey + " Port :" + targetPort);

			return;
		}

		// Re-check under the lock, so only the first thread for the key queries the server.
		synchronized (sapHanaKey) {

			if (sapHanaDetHash.get(sapHanaDetailKey) != null) {
				System.out.println(loggerName
						+ " collectHanaHostDetails() sapHanaDetHash::"
						+ sapHanaDetHash + " targetHost :" + targetHost
						+ " reportingName :" + agentKey + " Port :" + targetPort);

				return;
			}

			Connection conn = null;
			Statement stmt = null;
			ResultSet rs = null;
			// M_CONNECTIONS filtered to the current connection gives the host this session is
			// attached to.
			String hostNameQuery = "SELECT host FROM M_CONNECTIONS where connection_id=current_connection";
			// m_databases lists databases with their active status; an empty result is taken below
			// to mean a tenant database.
			String dbNameQuery = "select database_name,active_status from m_databases";
			System.out.println(loggerName
					+ " collectHanaHostDetails() hostNameQuery::"
					+ hostNameQuery + " targetHost :" + targetHost
					+ " reportingName :" + agentKey + " Port :" + targetPort + " "
					+ System.currentTimeMillis());
			try {
				// HANA getConnection with reconnect=false and the 120000 ms limit.
				conn = getConnection(loggerName, targetHost, targetPort,
						userName, password, debug);
				// No connection: logged, and nothing is stored, so a later call retries.
				if (conn == null) {
					logToErrorFile("ERROR :", loggerName,
							"Connection is null for targetHost :" + targetHost
									+ " reportingName :" + agentKey + " Port :"
									+ targetPort);
					return;
				}

				try {
					stmt = conn.createStatement();
				} catch (Exception se) {
					logToErrorFile("ERROR:", loggerName
							+ " Failed to Create Statement targetHost :"
							+ targetHost + " reportingName :" + agentKey + " Port :"
							+ targetPort, se.toString());
					// If statement creation fails, the method closes what it opened and returns
					// without storing anything.
					closeStmt(stmt);
					closeConn(conn);
					se.printStackTrace();
					return;
				}

				String hostName = "";
				int databaseNo = 0;
				String isTenent = "false";

				rs = stmt.executeQuery(hostNameQuery);
				// Keeps the last row's host.
				while (rs.next()) {
					hostName = rs.getString(1);
				}
				closeRs(rs);

				System.out.println(loggerName
						+ " collectHanaHostDetails() dbNameQuery::"
						+ dbNameQuery + ":targetHost :" + targetHost
						+ " reportingName :" + agentKey + " Port :" + targetPort);

				boolean noResultsAvailabel = false;
				String databaseName = "";
				String activeStatus = "";

				rs = stmt.executeQuery(dbNameQuery);
				// Only whether any row came back is used; the names are printed, not stored.
				while (rs.next()) {
					databaseName = rs.getString(1);
					activeStatus = rs.getString(2);
					noResultsAvailabel = true;
					System.out
							.println(loggerName
									+ " Query results got, databaseName and Active Status::"
									+ noResultsAvailabel + ", " + databaseName
									+ ", " + activeStatus + "::targetHost :"
									+ targetHost + " reportingName :" + agentKey
									+ " Port :" + targetPort);

				}

				closeRs(rs);
				closeStmt(stmt);
				closeConn(conn);

				// An empty result sets isTenent to "true"; otherwise it stays "false".
				if (!noResultsAvailabel) {
					System.out.println(loggerName
							+ " Empty query results..so we consider as tenent ::targetHost :"
							+ targetHost + " reportingName :" + agentKey + " Port :"
							+ targetPort);
					isTenent = "true";
				}

				ArrayList hostDetails = new ArrayList();
				hostDetails.add(hostName);
				hostDetails.add(isTenent);
				// [hostName, isTenent] is stored for the life of the process; getHanaDbDetails
				// reads it with the same key.
				sapHanaDetHash.put(sapHanaDetailKey, hostDetails);

				System.out
						.println(loggerName
								+ " Data collected:: sapHanaDetHash :"
								+ sapHanaDetHash + "::targetHost :" + targetHost
								+ " reportingName :" + agentKey + " Port :"
								+ targetPort);
			} catch (Exception e) {
				// A query failure stores nothing, so a later call collects again.
				e.printStackTrace();
				logToErrorFile("ERROR :", loggerName
						+ " collectHanaHostDetails() targetHost :" + targetHost
						+ " reportingName :" + agentKey + " Port :" + targetPort, e
						.toString());
				closeRs(rs);
				closeStmt(stmt);
				closeConn(conn);
				return;
			} finally {
				closeRs(rs);
				closeStmt(stmt);
				closeConn(conn);
			}

		}
	}
  /**
   * Returns the stored [host name, tenant flag] list for agentKey:host:port, or null before
   * collection.
   */
  public static ArrayList getHanaDbDetails(String key){
    if(sapHanaDetHash != null && sapHanaDetHash.containsKey(key)){
      return (ArrayList)sapHanaDetHash.get(key);
    }
    return null;
  }

  public static boolean checkDataguardAvailability(String strProbeKey, String targetAddress, String port,
      String sid, boolean useServiceName, String serviceName, String uid, String password,
      boolean debug, String reportingName) {
    printOut(strProbeKey + ":Inside the checkDataguardAvailability():: targetHost:" +
        targetAddress + "  reportingName :" + reportingName + " Port :" + port + " SID :" + sid +
        " serviceName ::" + serviceName + ":Current time::" + new Date());

    // With a service name, everything is keyed by reportingName:serviceName; without one, the SID
    // overload handles the call at the end.
    if(useServiceName){
      String key = reportingName + ":" + serviceName;
      // Per-key lock created on first use under orcldgsync; empty strings count as missing.
      String syncVal = (String)syncHash.get(key);

      if (syncVal == null || syncVal.trim().length() == 0) {

        synchronized (orcldgsync) {
          syncVal = (String)syncHash.get(key);
          if (syncVal == null || syncVal.trim().length() == 0) {
            syncVal = new String(key);
            syncHash.put(key, syncVal);
          }
        }
      }

      if (dgAvailHash == null) {
        synchronized (orcldgsync) {
          if (dgAvailHash == null) {
            dgAvailHash = new Hashtable();
          }
        }
      }
      String dgAvail = null;
      // Unlocked read of a stored answer; only "yes" gives true.
      dgAvail = (String)dgAvailHash.get(reportingName + ":" + serviceName);
      if (dgAvail != null) {
        if (dgAvail.equalsIgnoreCase("yes")) {
          return true;
        }
        else {
          return false;
        }
      }

      // one lock per reporting name and service, so the state is collected only once
      synchronized (syncVal) {
        printOut(strProbeKey + ":dgAvailHash::" + dgAvailHash + " targetHost:" + targetAddress +
            "  reportingName :" + reportingName + " Port :" + port + " SID :" + sid +
            " serviceName ::" + serviceName + ":Current time::" + new Date());

        // Re-read under the lock, so only the first caller for the key connects.
        String orclDgState = (String)dgAvailHash.get(reportingName + ":" + serviceName);

        if (orclDgState != null) {
          if (orclDgState.equalsIgnoreCase("yes")) {
            return true;
          }
          else {
            return false;
          }
        }
        else {
          printOut(strProbeKey +
              ":collecting the dataguard availability measures:: targetHost:" +
              targetAddress + "  reportingName :" + reportingName + " Port :" + port + " SID :" + sid +
              " serviceName ::" + serviceName + ":Current time::" + new Date());
        }

        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
          boolean isOraVer11 = false;
          boolean isOraVer12 = false;
          boolean isOraContRootFlag = false;
          String archiveValue = null;
          Properties props = new Properties();
          props.put("user", uid);
          // password arrives encrypted; EgCrypt.decrypt produces the value placed in Properties.
          props.put("password", EgCrypt.decrypt(password));

          printOut(strProbeKey + ":dgVersionHash::" + dgVersionHash + " targetHost:" + targetAddress +
              "  reportingName :" + reportingName + " Port :" + port + " SID :" + sid +
              " serviceName ::" + serviceName + ":Current time::" + new Date());

          ArrayList oraVersList = (ArrayList)dgVersionHash.get(reportingName + ":" + serviceName);

          printOut(strProbeKey + ":oraVersList::" + oraVersList + " targetHost:" + targetAddress +
              "  reportingName :" + reportingName + " Port :" + port + " SID :" + sid +
              " serviceName ::" + serviceName + ":Current time::" + new Date());

          if (oraVersList == null || oraVersList.size() == 0) {
            oraVersList = new ArrayList();
            // The encrypted password is passed here because this checkOracleVersion overload
            // decrypts it itself; that overload tries the service form first.
            oraVersList = checkOracleVersion(strProbeKey, targetAddress, port, sid,
                serviceName, uid, password, debug);

            printOut(strProbeKey + ":versionList::" + oraVersList + " targetHost:" +
                targetAddress + "  reportingName :" + reportingName + " Port :" + port +
                " SID :" + sid + " serviceName ::" + serviceName + ":Current time::" +
                new Date());
            if (oraVersList != null && oraVersList.size() > 0) {
              // Index 1 sets isOraContRootFlag. For version 12 and above isOraVer12 is set, and
              // index 2 sets isOraVer11.
              int oraVersionVal = ( (Integer)oraVersList.get(0)).intValue();
              if ( ( (String)oraVersList.get(1)).equalsIgnoreCase("true")) {
                isOraContRootFlag = true;
              }
              if (oraVersionVal >= 12) {
                isOraVer12 = true;
                if ( ( (String)oraVersList.get(2)).equalsIgnoreCase("true")) {
                  isOraVer11 = true;
                }

              }
            }
            dgVersionHash.put(reportingName + ":" + serviceName, oraVersList);
          }
          else {
            int oraVersionVal = ( (Integer)oraVersList.get(0)).intValue();
            if ( ( (String)oraVersList.get(1)).equalsIgnoreCase("true")) {
              isOraContRootFlag = true;
            }
            if (oraVersionVal >= 12) {
              isOraVer12 = true;
              if ( ( (String)oraVersList.get(2)).equalsIgnoreCase("true")) {
                isOraVer11 = true;
              }

            }
          }
          // Service-form connection only when the version is 12 or more, index 2 is "true" and
          // index 1 is not. Otherwise the three-attempt getConnection is used, with the service
          // name in the SID position.
          if (isOraVer12 && isOraVer11 && !isOraContRootFlag) {

            conn = getOraServiceConn(strProbeKey, targetAddress, port, serviceName, uid, EgCrypt.decrypt(password), debug);
          }
          else {
            conn = getConnection(strProbeKey, targetAddress, port, serviceName, props, debug);
          }
          if (conn == null) {
            ConnectionManager.logToErrorFile("ERROR: ",
                reportingName + ":" + serviceName, " Oracle connection  is null for host " + targetAddress);
            printOut(strProbeKey + ":Connection is null targetHost:" + targetAddress +
                "  reportingName :" + reportingName + " Port :" + port + " SID :" + sid +
                " serviceName ::" + serviceName + ":Current time::" + new Date());

            printOut(strProbeKey + ":End of the checkDataguardAvailability() orclDgState::" +
                orclDgState + " targetHost:" + targetAddress + "  reportingName :" + reportingName +
                " Port :" + port + " SID :" + sid + " serviceName ::" + serviceName + ":Current time::" +
                new Date());

            return false;
          }

          try {
            stmt = conn.createStatement();
          }
          catch (Exception excp) {
            excp.printStackTrace();
            ConnectionManager.closeConn(conn);

          }
          rs = stmt.executeQuery(
              "select name,value from v$parameter where lower(name)='log_archive_config'");
          // Each row stores its verdict straight into dgAvailHash, so the last row decides the
          // cached answer.
          while (rs.next()) {
            String name_prop = rs.getString(1);
            archiveValue = rs.getString(2);
            if (archiveValue == null || archiveValue.trim().length() <= 0) {
              orclDgState = "no";
            }
            else {
              archiveValue = archiveValue.toLowerCase().trim();

              if (archiveValue.indexOf("dg_config") > -1) {
                orclDgState = "yes";
              }
              else {
                orclDgState = "no";
              }
            }
            printOut("archiveValue====>" + archiveValue + ",orclDgState===>" + orclDgState);

            dgAvailHash.put(reportingName + ":" + serviceName, orclDgState);
          }
          printOut("Solution rptName:" + reportingName + ":" + serviceName + " ::orclDgState::" +
              orclDgState);

          ConnectionManager.closeRs(rs);
          ConnectionManager.closeStmt(stmt);
          ConnectionManager.closeConn(conn);

        }
        catch (Exception e) {
          // A failure before the loop stores nothing, so a later call retries.
          e.printStackTrace();
          ConnectionManager.closeRs(rs);
          ConnectionManager.closeStmt(stmt);
          ConnectionManager.closeConn(conn);
          ConnectionManager.logToErrorFile("ERROR: ",
            reportingName + ":" + serviceName, " Executing dataguard availability " + targetAddress);

          return false;
        }

        printOut(strProbeKey + ":End of the checkDataguardAvailability() orclDgState::" +
            orclDgState + " targetHost:" + targetAddress + "  reportingName :" + reportingName +
            " Port :" + port + " SID :" + sid + " serviceName ::" + serviceName + ":Current time::" +
            new Date());

        if (orclDgState.equalsIgnoreCase("yes")) {
          return true;
        }
        else {
          return false;
        }
      }
    }
    // No service name: falls back to the SID overload, with password passed on unchanged.
    return checkDataguardAvailability(strProbeKey, targetAddress, port, sid, uid, password, debug,
        reportingName);
  }

  /**
   * Same flow as the overload above. connHash is passed through to the version check and the
   * connection helpers, and the same caches and per-key locks are shared.
   */
  public static boolean checkDataguardAvailability(String strProbeKey, String targetAddress, String port,
      String sid, boolean useServiceName, String serviceName, String uid, String password,
      boolean debug, String reportingName, Hashtable connHash) {
    printOut(strProbeKey + ":Inside the checkDataguardAvailability():: targetHost:" +
        targetAddress + "  reportingName :" + reportingName + " Port :" + port + " SID :" + sid +
        " serviceName ::" + serviceName + ":Current time::" + new Date());

    if(useServiceName){
      String key = reportingName + ":" + serviceName;
      String syncVal = (String)syncHash.get(key);

      if (syncVal == null || syncVal.trim().length() == 0) {

        synchronized (orcldgsync) {
          syncVal = (String)syncHash.get(key);
          if (syncVal == null || syncVal.trim().length() == 0) {
            syncVal = new String(key);
            syncHash.put(key, syncVal);
          }
        }
      }

      if (dgAvailHash == null) {
        synchronized (orcldgsync) {
          if (dgAvailHash == null) {
            dgAvailHash = new Hashtable();
          }
        }
      }
      String dgAvail = null;
      dgAvail = (String)dgAvailHash.get(reportingName + ":" + serviceName);
      if (dgAvail != null) {
        if (dgAvail.equalsIgnoreCase("yes")) {
          return true;
        }
        else {
          return false;
        }
      }

      // one lock per reporting name and service, so the state is collected only once
      synchronized (syncVal) {
        String orclDgState = (String)dgAvailHash.get(reportingName + ":" + serviceName);

        if (orclDgState != null) {
          if (orclDgState.equalsIgnoreCase("yes")) {
            return true;
          }
          else {
            return false;
          }
        }
        else {
          printOut(strProbeKey +
              ":collecting the dataguard availability measures:: targetHost:" +
              targetAddress + "  reportingName :" + reportingName + " Port :" + port + " SID :" + sid +
              " serviceName ::" + serviceName + ":Current time::" + new Date());
        }

        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
          boolean isOraVer11 = false;
          boolean isOraVer12 = false;
          boolean isOraContRootFlag = false;
          String archiveValue = null;
          Properties props = new Properties();
          props.put("user", uid);
          props.put("password", EgCrypt.decrypt(password));

          printOut(strProbeKey + ":dgVersionHash::" + dgVersionHash + " targetHost:" + targetAddress +
              "  reportingName :" + reportingName + " Port :" + port + " SID :" + sid +
              " serviceName ::" + serviceName + ":Current time::" + new Date());

          ArrayList oraVersList = (ArrayList)dgVersionHash.get(reportingName + ":" + serviceName);

          printOut(strProbeKey + ":oraVersList::" + oraVersList + " targetHost:" + targetAddress +
              "  reportingName :" + reportingName + " Port :" + port + " SID :" + sid +
              " serviceName ::" + serviceName + ":Current time::" + new Date());

          if (oraVersList == null || oraVersList.size() == 0) {
            oraVersList = new ArrayList();
            // Version check with SSL through connHash; the password stays encrypted because that
            // overload decrypts it.
            oraVersList = checkOracleVersion(strProbeKey, targetAddress, port, sid,
                serviceName, uid, password, debug, connHash);

            printOut(strProbeKey + ":versionList::" + oraVersList + " targetHost:" +
                targetAddress + "  reportingName :" + reportingName + " Port :" + port +
                " SID :" + sid + " serviceName ::" + serviceName + ":Current time::" +
                new Date());
            if (oraVersList != null && oraVersList.size() > 0) {
              int oraVersionVal = ( (Integer)oraVersList.get(0)).intValue();
              if ( ( (String)oraVersList.get(1)).equalsIgnoreCase("true")) {
                isOraContRootFlag = true;
              }
              if (oraVersionVal >= 12) {
                isOraVer12 = true;
                if ( ( (String)oraVersList.get(2)).equalsIgnoreCase("true")) {
                  isOraVer11 = true;
                }

              }
            }
            dgVersionHash.put(reportingName + ":" + serviceName, oraVersList);
          }
          else {
            int oraVersionVal = ( (Integer)oraVersList.get(0)).intValue();
            if ( ( (String)oraVersList.get(1)).equalsIgnoreCase("true")) {
              isOraContRootFlag = true;
            }
            if (oraVersionVal >= 12) {
              isOraVer12 = true;
              if ( ( (String)oraVersList.get(2)).equalsIgnoreCase("true")) {
                isOraVer11 = true;
              }

            }
          }
          if (isOraVer12 && isOraVer11 && !isOraContRootFlag) {

            // Service-form connection with SSL, given the decrypted password.
            conn = getOraServiceConn(strProbeKey, targetAddress, port, serviceName, uid, EgCrypt.decrypt(password), debug, connHash);
          }
          else {
            // Three-attempt connection with SSL; props already holds the decrypted password.
            conn = getConnection(strProbeKey, targetAddress, port, serviceName, props, debug, connHash);
          }
          if (conn == null) {
            ConnectionManager.logToErrorFile("ERROR: ",
                reportingName + ":" + serviceName, " Oracle connection  is null for host " + targetAddress);
            printOut(strProbeKey + ":Connection is null targetHost:" + targetAddress +
                "  reportingName :" + reportingName + " Port :" + port + " SID :" + sid +
                " serviceName ::" + serviceName + ":Current time::" + new Date());

            printOut(strProbeKey + ":End of the checkDataguardAvailability() orclDgState::" +
                orclDgState + " targetHost:" + targetAddress + "  reportingName :" + reportingName +
                " Port :" + port + " SID :" + sid + " serviceName ::" + serviceName + ":Current time::" +
                new Date());

            return false;
          }

          try {
            stmt = conn.createStatement();
          }
          catch (Exception excp) {
            excp.printStackTrace();
            ConnectionManager.closeConn(conn);

          }
          rs = stmt.executeQuery(
              "select name,value from v$parameter where lower(name)='log_archive_config'");
          while (rs.next()) {
            String name_prop = rs.getString(1);
            archiveValue = rs.getString(2);
            if (archiveValue == null || archiveValue.trim().length() <= 0) {
              orclDgState = "no";
            }
            else {
              archiveValue = archiveValue.toLowerCase().trim();

              if (archiveValue.indexOf("dg_config") > -1) {
                orclDgState = "yes";
              }
              else {
                orclDgState = "no";
              }
            }
            printOut("archiveValue====>" + archiveValue + ",orclDgState===>" + orclDgState);

            dgAvailHash.put(reportingName + ":" + serviceName, orclDgState);
          }
          printOut("Solution rptName:" + reportingName + ":" + serviceName + " ::orclDgState::" +
              orclDgState);

          ConnectionManager.closeRs(rs);
          ConnectionManager.closeStmt(stmt);
          ConnectionManager.closeConn(conn);

        }
        catch (Exception e) {
          e.printStackTrace();
          ConnectionManager.closeRs(rs);
          ConnectionManager.closeStmt(stmt);
          ConnectionManager.closeConn(conn);
          ConnectionManager.logToErrorFile("ERROR: ",
            reportingName + ":" + serviceName, " Executing dataguard availability " + targetAddress);

          return false;
        }

        printOut(strProbeKey + ":End of the checkDataguardAvailability() orclDgState::" +
            orclDgState + " targetHost:" + targetAddress + "  reportingName :" + reportingName +
            " Port :" + port + " SID :" + sid + " serviceName ::" + serviceName + ":Current time::" +
            new Date());

        if (orclDgState.equalsIgnoreCase("yes")) {
          return true;
        }
        else {
          return false;
        }
      }
    }
    // Without a service name, falls back to the SID overload, carrying connHash.
    return checkDataguardAvailability(strProbeKey, targetAddress, port, sid, uid, password, debug,
        reportingName, connHash);
  }

  public static ArrayList checkOracleVersion(String strProbeKey, String targetAddress,
      String port, String sid, String serviceName, String uid, String password,
      boolean debug) {
    // Service-form-first variant: tries "H:port/serviceName", then "H:port:serviceName", each
    // through the 60-second checkConnection. Returns the same three-item list as the other version
    // checks, or an empty list when no connection is made.
    printOut(strProbeKey + ":Inside the checkOracleVersion():: targetHost:" + targetAddress +
        " Port :" + port + " SID :" + sid + " serviceName :" + serviceName + ":Current time::" +
        new Date());
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    String containerFlag="false";
    String sqlCdbFlag="false";
    ArrayList oraVersionVect = new ArrayList();
    Properties props = new Properties();
    // Default of 11 when the version query fails; a version that does not parse becomes 8 in this
    // overload.
    int oraVersion = 11;
    String queryStr = "select version from v$instance";
    String containerStr = "select name from V$CONTAINERS order by con_id";

    String targetHost = IPV6Helper.getValidIPAddress(targetAddress);

    String orclUrl = "jdbc:oracle:thin:@" + targetHost + ":" + port + "/" + serviceName;

    props.put("user", uid);
    // The encrypted password is decrypted here.
    props.put("password", EgCrypt.decrypt(password));

    printOut(strProbeKey +":Inside the checkOracleVersion() Before checkconnection()1:: targetHost:" +
        targetHost + " Port :" + port + " SID :" + sid + " serviceName :" + serviceName +
        ":Current time::" + new Date());

    // The service URL contains "/", so if it fails, checkConnection logs a stack trace and waits
    // 10 seconds before the SID attempt below.
    conn = checkConnection("oracle.jdbc.driver.OracleDriver", orclUrl, props, strProbeKey);

    printOut(strProbeKey +":Inside the checkOracleVersion() After checkconnection()1:: targetHost:" +
        targetHost + " Port :" + port + " SID :" + sid + " serviceName :" + serviceName +
        ":Current time::" + new Date());

    if (conn == null) {

      // The SID form uses serviceName as the SID; sid itself appears only in messages.
      orclUrl = "jdbc:oracle:thin:@" + targetHost + ":" + port + ":" + serviceName;
      printOut(strProbeKey + ":Inside the checkOracleVersion() Before checkconnection()2:: targetHost:" +
          targetHost + " Port :" + port + " SID :" + sid + " serviceName :" + serviceName +
          ":Current time::" + new Date());

      conn = checkConnection("oracle.jdbc.driver.OracleDriver", orclUrl, props,  strProbeKey);

      printOut(strProbeKey + ":Inside the checkOracleVersion() After checkconnection()2:: targetHost:" +
          targetHost + " Port :" + port + " SID :" + sid + " serviceName :" + serviceName +
          ":Current time::" + new Date());

    }
    if (conn == null) {
      return oraVersionVect;
    }
    try {

        stmt = conn.createStatement();
        try{

          rs = stmt.executeQuery(queryStr);
        }
        catch(Exception excp){
          excp.printStackTrace();
          oraVersion = 11;
        }
        if (rs != null && rs.next()){
          String oraVer = rs.getString("version");
          String versionValue = oraVer.substring(0, oraVer.indexOf("."));
          if(versionValue != null){
            try{
              oraVersion = Integer.parseInt(versionValue);
            }
            catch(Exception excp){
              // An unparsable version prefix gives 8, which is below 12 and skips the container
              // queries.
              oraVersion = 8;
             }
          }
        }
        oraVersionVect.add(new Integer(oraVersion));

       closeRs(rs);
       rs= null;
        // From version 12, v$database.cdb decides sqlCdbFlag, and for a CDB, V$CONTAINERS is
        // scanned for CDB$ROOT.
        if(oraVersion >= 12){
            rs = stmt.executeQuery("select cdb from v$database");

                while(rs.next()){
                  String containerText = rs.getString(1);


                   if(containerText.trim().equalsIgnoreCase("yes")){
                      sqlCdbFlag="true";

                   }
                   else{

                     sqlCdbFlag = "false";
                   }

                }

            rs = null;
            if(sqlCdbFlag.equalsIgnoreCase("true")){

              rs = stmt.executeQuery(containerStr);
              while(rs != null && rs.next()){
                String contVal = rs.getString(1);

                if (contVal.trim().equalsIgnoreCase("cdb$root")) {
                  containerFlag = "true";
                  break;
                }
                else {
                  containerFlag = "false";
                }
              }
            }
        }
         else{
           containerFlag="false";
         }
         // Index 1 is containerFlag and index 2 is sqlCdbFlag, the layout every reader of
         // dgVersionHash expects.
         oraVersionVect.add(containerFlag);

         oraVersionVect.add(sqlCdbFlag);

         closeRs(rs);
         closeStmt(stmt);
         closeConn(conn);
         printOut(strProbeKey +":oraVersion::"+oraVersionVect+
                  " targetHost:" +
                  targetHost + " Port :" + port + " SID :" + sid + " serviceName :" + serviceName +
                  ":Current time::" + new Date());
         printOut(strProbeKey + ":End of the checkOracleVersion():: targetHost:" +
                  targetHost + " Port :" + port + " SID :" + sid + " serviceName :" + serviceName +
                  ":Current time::" + new Date());
       return oraVersionVect;
 }
  catch (Exception e) {
    // On an exception the partial list is returned after logging to the error file.
    closeRs(rs);
    closeStmt(stmt);
    closeConn(conn);
    ConnectionManager.logToErrorFile("ERROR", strProbeKey,
          " execute  version query "+e.toString());
      printOut(strProbeKey + ":Exception occured in checkOracleVersion():: targetHost:" +
          targetHost + " Port :" + port + " SID :" + sid + " serviceName :" + serviceName +
          ":Current time::" + new Date());
      e.printStackTrace();

    return oraVersionVect;
  }
  }
	
	/**
	 * Same order as the overload above, service form then SID form, but both attempts carry
	 * connAttrs, so the thread runs with SSL. An unparsable version gives 11 here.
	 */
	public static ArrayList checkOracleVersion(String testName, String targetHost, String targetPort, String sid, String serviceName, String oracleUser, String oraclePwd, boolean debug, Hashtable connAttrs) {
		printOut(testName + ":Inside the checkOracleVersion():: targetHost:" + targetHost + " Port :" + targetPort + " SID :" + sid + " serviceName :" + serviceName + ":Current time::" + new java.util.Date());
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String isContainer = "false";
		String isCdb = "false";
		// default to version 11g	
		int dbVersion = 11;
		ArrayList arr = new ArrayList();
		String containerStr  = "select name from V$CONTAINERS order by con_id";
		String oraQuery = "select version from v$instance";
		
		Properties props = new Properties();
		
		String tmpCheckTarget = IPV6Helper.getValidIPAddress(targetHost);
		String compositeConnStr = "jdbc:oracle:thin:@"
			+ tmpCheckTarget
			+ ":"
			+ targetPort
			+ "/"
			+ serviceName;
		props.put("user", oracleUser);
		props.put("password", EgCrypt.decrypt(oraclePwd));
			
		printOut(testName + ":Inside the checkOracleVersion() Before checkconnection()1:: targetHost:" + tmpCheckTarget + " Port :" + targetPort + " SID :" + sid + " serviceName :" + serviceName + ":Current time::" + new java.util.Date());
		conn = checkConnection("oracle.jdbc.driver.OracleDriver", compositeConnStr, props,  testName, connAttrs);
		printOut(testName + ":Inside the checkOracleVersion() After checkconnection()1:: targetHost:" + tmpCheckTarget + " Port :" + targetPort + " SID :" + sid + " serviceName :" + serviceName + ":Current time::" + new java.util.Date());
		if (conn == null) {
			compositeConnStr = "jdbc:oracle:thin:@" + tmpCheckTarget
				+ ":" + targetPort + ":" + serviceName;
			printOut(testName + ":Inside the checkOracleVersion() Before checkconnection()2:: targetHost:" + tmpCheckTarget + " Port :" + targetPort + " SID :" + sid + " serviceName :" + serviceName + ":Current time::" + new java.util.Date());
			conn = checkConnection("oracle.jdbc.driver.OracleDriver", compositeConnStr, props, testName, connAttrs);
			printOut(testName + ":Inside the checkOracleVersion() After checkconnection()2:: targetHost:" + tmpCheckTarget + " Port :" + targetPort + " SID :" + sid + " serviceName :" + serviceName + ":Current time::" + new java.util.Date());
		}			
		if (conn == null) {
			return arr;
		}
		try {	
			stmt = conn.createStatement();		
			try {
				rs = stmt.executeQuery(oraQuery);
			} catch (Exception q) {
				q.printStackTrace();
				dbVersion = 11;
			}			
			if (rs != null) {
				// Only the first row is read; break ends the loop.
				while (rs.next()) {
					String strtMp = rs.getString("version");					
					strtMp = strtMp.substring(0, strtMp.indexOf("."));
					try {
						dbVersion = Integer.parseInt(strtMp);
					} catch (Exception exxee) {
						dbVersion = 11;
					}
					break;
				}
			}
			arr.add(new Integer(dbVersion));
			
			closeRs(rs);
			rs = null;
			
			// Container checks only from version 12; below that isContainer stays "false".
			if (dbVersion >= 12) {
				rs = stmt.executeQuery("select cdb from v$database");
				while (rs.next()) {
					if (rs.getString(1).trim().equalsIgnoreCase("yes")) {
						isCdb = "true";
					} else {
						isCdb = "false";
					}
				}
				
				rs = null;
				
				if (isCdb.equalsIgnoreCase("true")) {
					rs = stmt.executeQuery(containerStr);
					while (rs != null && rs.next()) {
						if (rs.getString(1).trim().equalsIgnoreCase("cdb$root")) {
							isContainer = "true";
							break;
						} else {
							isContainer = "false";						
						}					
					}					
				} 
			} else {
				isContainer = "false";	
			}
			
			// Same [version, CDB$ROOT flag, cdb flag] layout as the other version checks.
			arr.add(isContainer);
			arr.add(isCdb);
						
			closeRs(rs);
			closeStmt(stmt);
			closeConn(conn);		    	
		    
			printOut(testName + ":oraVersion::" + arr + " targetHost:" + tmpCheckTarget + " Port :" + targetPort + " SID :" + sid + " serviceName :" + serviceName + ":Current time::" + new java.util.Date());
			printOut(testName + ":End of the checkOracleVersion():: targetHost:" + tmpCheckTarget + " Port :" + targetPort + " SID :" + sid + " serviceName :" + serviceName + ":Current time::" + new java.util.Date());
		} catch (Exception er) {
			closeRs(rs);
			closeStmt(stmt);
			closeConn(conn);		
			logToErrorFile("ERROR", testName, (new StringBuffer()).append(" execute  version query ").append(er.toString()).toString());
			printOut(testName + ":Exception occured in checkOracleVersion():: targetHost:" + tmpCheckTarget + " Port :" + targetPort + " SID :" + sid + " serviceName :" + serviceName + ":Current time::" + new java.util.Date());
			er.printStackTrace();
		}
		return arr;
	}
	
	/**
	 * Without CRS, the SID-based RAC overload does the work and its result is stored back into
	 * racDataGuardHash. With CRS, the key is reportingServer:dbServiceName, and the gv$database
	 * rows of all instances are collected at most once per 270000 ms.
	 */
	public static Hashtable getDataGuardRACStatus(String testName, String targetHost, String targetPortStr, String sid, boolean isCrs, String dbServiceName, String oracleUser, String oraclePwd, boolean debug, String reportingServer) {
		printOut(testName + ":Inside the getDataGuardStatus():: targetHost:" + targetHost + "  reportingName :" + reportingServer + " Port :" + targetPortStr + " SID :" + sid + " serviceName :" + dbServiceName + ":Current time::" + new java.util.Date());
		String statusStr = "";
		
		if (!isCrs) {
			racDataGuardHash = getDataGuardRACStatus(testName, targetHost, targetPortStr, sid, oracleUser, oraclePwd, debug, reportingServer);
			return racDataGuardHash;
		} else
			{
				boolean isCollectData = false;
				// Lock created by the service-name checkDataguardAvailability for the same
				// reporting name and service.
				String lck = (String) syncHash.get((new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString());
				if (!racDataGuardHash.containsKey((new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString()))
					isCollectData = true;
				else {
					long lastExecTime = getLastExectionTime((new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString());
					long currExecTime = System.currentTimeMillis();
					// Stale after 0.9 × 300000 = 270000 ms; the stamp here keeps later callers out
					// until the next window.
					if (currExecTime - lastExecTime >= (long) (0.9D * (double) measureCalcPeriod)) {
						isCollectData = true;
						setLastExectionTime((new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString(), currExecTime);
					}
				}
				// cached status is still fresh
				if (!isCollectData) {
					return racDataGuardHash;
				}
				long diff = 0L;
				long lastExecTime = 0L;
				long currExecTime = 0L;
				// Same role as in getDataGuardStatus: a caller that saw the key cached and stale
				// must collect, even though the stamp below makes diff near 0.
				boolean isCachedOnEntry = racDataGuardHash.containsKey((new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString());
				synchronized (lck) {						
					// The first stamp for a new key stores 0, forcing the first collection.
					setLastExectionTime((new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString(), System.currentTimeMillis());
					
					lastExecTime = getLastExectionTime((new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString());
					currExecTime = System.currentTimeMillis();
					diff = currExecTime - lastExecTime;
					if (!racDataGuardHash.containsKey((new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString()) || isCachedOnEntry || diff >= (long) (0.9D * (double) measureCalcPeriod)) {
						isCollectData = true;											
						setLastExectionTime((new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString(), currExecTime);
					} else {
                        isCollectData = false;
                    }
					printOut(testName + ":isCollectData" + isCollectData + " :: targetHost:" + targetHost + "  reportingName :" + reportingServer + " Port :" + targetPortStr + " SID :" + sid + ":Current time::" + new java.util.Date());
			
					if (isCollectData) {
						Connection conn = null;
						Statement stmt = null;
						ResultSet rs = null;
						
						try {
							int version = 0;
							int isDBCdb = 0;
							int isDBContainer = 0;
							Properties props = new Properties();
							props.put("user", oracleUser);
							// oraclePwd is encrypted and is decrypted here.
							props.put("password", EgCrypt.decrypt(oraclePwd));
							
							// Version list stored by the service-name checkDataguardAvailability;
							// index 2 is read only from version 12.
							ArrayList version_isContainer_isCdb = (ArrayList) dgVersionHash.get((new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString());
							version = ((Integer) version_isContainer_isCdb.get(0)).intValue();
							String isCdbDBStr = (String) version_isContainer_isCdb.get(1);
							if (version >= 12) {
								String isContainerDBStr = (String) version_isContainer_isCdb.get(2);
								if (isContainerDBStr.equalsIgnoreCase("true")) {
									isDBContainer = 1;
								}
							}
							
							if (isCdbDBStr.equalsIgnoreCase("true")) {
								isDBCdb = 1;
							}
							
							if (isDBContainer != 0 && isDBCdb == 0) {
								// The service name is passed as the SID argument, giving one
								// service-form attempt.
								conn = getOraServiceConn(testName, targetHost, targetPortStr, dbServiceName, oracleUser, EgCrypt.decrypt(oraclePwd), debug);
							} else {
								// Three attempts, with the service name in place of the SID.
								conn = getConnection(testName, targetHost, targetPortStr, dbServiceName, props, debug);
							}
							
	                        // No connection: the old per-instance map is removed and the method
	                        // returns without a done stamp.
	                        if (conn == null) {
	                            printOut("Connection :false for test " + testName + " and reportingName :" + reportingServer);
	                            if (racDataGuardHash.containsKey((new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString())) {
	                                racDataGuardHash.remove((new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString());
	                            }
	                            logToErrorFile("ERROR: ", (new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString(), (new StringBuffer()).append(" Oracle connection  is null for host ").append(targetHost).toString());
	                            return racDataGuardHash;
	                        }
	                        try {
	                        	printOut("Connection :true for test " + testName + " and reportingName :" + reportingServer);
	                        	stmt = conn.createStatement();		                        	
	                        	printOut("create Statement :true for test " + testName + " and reportingName :" + reportingServer);
	                        } catch (Exception e) {
	                        	printOut("create Statement :false for test " + testName + " and reportingName :" + reportingServer + ", Error :" + e);
	                        	e.printStackTrace();
	                        	closeConn(conn);
	                        }
						
							String qry = "";
							// Builds instance ids by prefixing inst_id with "DB0": inst_id 1 gives
							// "DB01" and inst_id 12 gives "DB012".
							qry = "select 'DB0'||inst_id instance_id, guard_status,db_unique_name, database_role, open_mode from gv$database";
							rs = stmt.executeQuery(qry);
	
							Hashtable gvdbHashTmp = new Hashtable();
							String instance = "";
							String pdbName = "";
							String pdbOpenStatus = "";
							String instance_id_dgStatusStr = "";
							String dbUniqName = "";
							String guardStatusStr = "";
							// One entry per instance: id → [guard_status, db_unique_name,
							// database_role, open_mode].
							while (rs.next()) {
								instance = rs.getString(1);
								guardStatusStr = rs.getString(2);
								dbUniqName = rs.getString(3);
								String dbRole = rs.getString(4);
								pdbOpenStatus = rs.getString(5);										
	
								ArrayList valueStr = new ArrayList();
								valueStr.add(guardStatusStr);
								valueStr.add(dbUniqName);									
								valueStr.add(dbRole);
								valueStr.add(pdbOpenStatus);
								gvdbHashTmp.put(instance, valueStr);
							}
							
							// The new map replaces the old one whole, so instances that
							// disappeared drop out.
							racDataGuardHash.put((new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString(), gvdbHashTmp);
							printOut(testName + ":racDataGuardHash::" + racDataGuardHash + ": targetHost:" + targetHost + "  reportingName :" + reportingServer + " Port :" + targetPortStr + " serviceName :" + dbServiceName + ":Current time::" + new java.util.Date());
	
							closeRs(rs);
							closeStmt(stmt);
							closeConn(conn);																																							
							long currTime2SetCache = System.currentTimeMillis();
							// Done stamp; it starts the next 270000 ms window.
							setLastExectionTime((new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString(), currTime2SetCache);
						} catch (Exception localException1) {
							// On failure the old map stays, and the stamp taken above holds.
							localException1.printStackTrace();
							closeRs(rs);
							closeStmt(stmt);
							closeConn(conn);	
						}	
					}					
				}
				printOut(testName + ": racDataGuardHash::" + racDataGuardHash + ": targetHost:" + targetHost + "  reportingName :" + reportingServer + " Port :" + targetPortStr + " SID :" + sid + ":Current time::" + new java.util.Date());
				printOut(testName + ":End of the getDataGuardStatus():: targetHost:" + targetHost + "  reportingName :" + reportingServer + " Port :" + targetPortStr + " SID :" + sid + ":Current time::" + new java.util.Date());
				return racDataGuardHash;				 
			}
	}
	
	/**
	 * Same as the overload above, with connAttrs passed to the SID fallback and to the connection
	 * helpers, so every attempt uses SSL.
	 */
	public static Hashtable getDataGuardRACStatus(String testName, String targetHost, String targetPortStr, String sid, boolean isCrs, String dbServiceName, String oracleUser, String oraclePwd, boolean debug, String reportingServer, Hashtable connAttrs) {
		printOut(testName + ":Inside the getDataGuardStatus():: targetHost:" + targetHost + "  reportingName :" + reportingServer + " Port :" + targetPortStr + " SID :" + sid + " serviceName :" + dbServiceName + ":Current time::" + new java.util.Date());
		String statusStr = "";
		
		if (!isCrs) {
			// The SID-based overload that takes the table keeps the shared cache and locks.
			racDataGuardHash = getDataGuardRACStatus(testName, targetHost, targetPortStr, sid, oracleUser, oraclePwd, debug, reportingServer, connAttrs);
			return racDataGuardHash;
		} else
			{
				boolean isCollectData = false;
				String lck = (String) syncHash.get((new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString());
				if (!racDataGuardHash.containsKey((new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString()))
					isCollectData = true;
				else {
					long lastExecTime = getLastExectionTime((new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString());
					long currExecTime = System.currentTimeMillis();
					if (currExecTime - lastExecTime >= (long) (0.9D * (double) measureCalcPeriod)) {
						isCollectData = true;
						setLastExectionTime((new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString(), currExecTime);
					}
				}
				// cached status is still fresh
				if (!isCollectData) {
					return racDataGuardHash;
				}
				long diff = 0L;
				long lastExecTime = 0L;
				long currExecTime = 0L;
				boolean isCachedOnEntry = racDataGuardHash.containsKey((new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString());
				synchronized (lck) {						
					setLastExectionTime((new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString(), System.currentTimeMillis());
					
					lastExecTime = getLastExectionTime((new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString());
					currExecTime = System.currentTimeMillis();
					diff = currExecTime - lastExecTime;
					if (!racDataGuardHash.containsKey((new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString()) || isCachedOnEntry || diff >= (long) (0.9D * (double) measureCalcPeriod)) {
						isCollectData = true;											
						setLastExectionTime((new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString(), currExecTime);
					} else {
                        isCollectData = false;
                    }
					printOut(testName + ":isCollectData" + isCollectData + " :: targetHost:" + targetHost + "  reportingName :" + reportingServer + " Port :" + targetPortStr + " SID :" + sid + ":Current time::" + new java.util.Date());
			
					if (isCollectData) {
						Connection conn = null;
						Statement stmt = null;
						ResultSet rs = null;
						
						try {
							int version = 0;
							int isDBCdb = 0;
							int isDBContainer = 0;
							Properties props = new Properties();
							props.put("user", oracleUser);
							props.put("password", EgCrypt.decrypt(oraclePwd));
							
							ArrayList version_isContainer_isCdb = (ArrayList) dgVersionHash.get((new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString());
							version = ((Integer) version_isContainer_isCdb.get(0)).intValue();
							String isCdbDBStr = (String) version_isContainer_isCdb.get(1);
							if (version >= 12) {
								String isContainerDBStr = (String) version_isContainer_isCdb.get(2);
								if (isContainerDBStr.equalsIgnoreCase("true")) {
									isDBContainer = 1;
								}
							}
							
							if (isCdbDBStr.equalsIgnoreCase("true")) {
								isDBCdb = 1;
							}
							
							if (isDBContainer != 0 && isDBCdb == 0) {
								conn = getOraServiceConn(testName, targetHost, targetPortStr, dbServiceName, oracleUser, EgCrypt.decrypt(oraclePwd), debug, connAttrs);
							} else {
								// Three attempts with SSL, using the decrypted password held in
								// props.
								conn = getConnection(testName, targetHost, targetPortStr, dbServiceName, props, debug, connAttrs);
							}
							
	                        if (conn == null) {
	                            printOut("Connection :false for test " + testName + " and reportingName :" + reportingServer);
	                            if (racDataGuardHash.containsKey((new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString())) {
	                                racDataGuardHash.remove((new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString());
	                            }
	                            logToErrorFile("ERROR: ", (new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString(), (new StringBuffer()).append(" Oracle connection  is null for host ").append(targetHost).toString());
	                            return racDataGuardHash;
	                        }
	                        try {
	                        	printOut("Connection :true for test " + testName + " and reportingName :" + reportingServer);
	                        	stmt = conn.createStatement();		                        	
	                        	printOut("create Statement :True for test " + testName + " and reportingName :" + reportingServer);
	                        } catch (Exception e) {
	                        	printOut("create Statement :false for test " + testName + " and reportingName :" + reportingServer + ", Error :" + e);
	                        	e.printStackTrace();
	                        	closeConn(conn);
	                        }
						
							String qry = "";
							qry = "select 'DB0'||inst_id instance_id, guard_status,db_unique_name, database_role, open_mode from gv$database";
							rs = stmt.executeQuery(qry);
	
							Hashtable gvdbHashTmp = new Hashtable();
							String instance = "";
							String pdbName = "";
							String pdbOpenStatus = "";
							String instance_id_dgStatusStr = "";
							String dbUniqName = "";
							String guardStatusStr = "";
							while (rs.next()) {
								instance = rs.getString(1);
								guardStatusStr = rs.getString(2);
								dbUniqName = rs.getString(3);
								String dbRole = rs.getString(4);
								pdbOpenStatus = rs.getString(5);										
	
								ArrayList valueStr = new ArrayList();
								valueStr.add(guardStatusStr);
								valueStr.add(dbUniqName);									
								valueStr.add(dbRole);
								valueStr.add(pdbOpenStatus);
								gvdbHashTmp.put(instance, valueStr);
							}
							
							racDataGuardHash.put((new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString(), gvdbHashTmp);
							printOut(testName + ":racDataGuardHash::" + racDataGuardHash + ": targetHost:" + targetHost + "  reportingName :" + reportingServer + " Port :" + targetPortStr + " serviceName :" + dbServiceName + ":Current time::" + new java.util.Date());
	
							closeRs(rs);
							closeStmt(stmt);
							closeConn(conn);																																							
							long currTime2SetCache = System.currentTimeMillis();
							setLastExectionTime((new StringBuffer()).append(reportingServer).append(":").append(dbServiceName).toString(), currTime2SetCache);
						} catch (Exception localException1) {
							localException1.printStackTrace();
							closeRs(rs);
							closeStmt(stmt);
							closeConn(conn);	
						}	
					}					
				}
				printOut(testName + ": racDataGuardHash::" + racDataGuardHash + ": targetHost:" + targetHost + "  reportingName :" + reportingServer + " Port :" + targetPortStr + " SID :" + sid + ":Current time::" + new java.util.Date());
				printOut(testName + ":End of the getDataGuardStatus():: targetHost:" + targetHost + "  reportingName :" + reportingServer + " Port :" + targetPortStr + " SID :" + sid + ":Current time::" + new java.util.Date());
				return racDataGuardHash;				 
			}
	}

	/**
	 * Keyed by productName:sid. Refreshes the per-instance map from gv$database at most once per
	 * 270000 ms. syncHash must already hold the lock, and dgVersionHash the version list, for the
	 * key.
	 */
	public static Hashtable getDataGuardRACStatus(String logPrefix,String dbServer, 
			String port, String sid, String username,
			String password, boolean debug,
			String productName) {

		printOut(logPrefix + ":Inside the getDataGuardStatus():: targetHost:"
				+ dbServer + "  reportingName :" + productName + " Port :"
				+ port + " SID :" + sid + ":Current time::" + new Date());

		Statement st = null;
		ResultSet rs = null;
		String reportArea = "";

		//flag to decide data collection for all instances
		boolean isCollectData = false;
		
		String key = productName + ":" + sid;
		
		// Lock created by the SID checkDataguardAvailability for agentKey:configSID with the same
		// values.
		String syncObject = (String) syncHash.get(key);

		
		boolean calculate = false;
		
		// A missing entry always triggers collection.
		if (! racDataGuardHash.containsKey(productName + ":" + sid)) {
			calculate = true;
		} else {
			long lastTime = getLastExectionTime(productName + ":" + sid);
			
			long now = System.currentTimeMillis();
			long diff = (now - lastTime);
			
			long calcCalcPeriod = (long) (0.9*measureCalcPeriod);
			
			printOut(logPrefix+":lastTime"+lastTime+" :: targetHost:"+ dbServer
					+ "  reportingName :" + productName + " Port :"+ port + " SID :" + sid + ":Current time::"
					+ new Date());
			printOut(logPrefix+":now"+now+" :: targetHost:"+ dbServer
					+ "  reportingName :" + productName + " Port :"+ port + " SID :" + sid + ":Current time::"
					+ new Date());
			printOut(logPrefix+":diff"+diff+" :: targetHost:"+ dbServer
					+ "  reportingName :" + productName + " Port :"+ port + " SID :" + sid + ":Current time::"
					+ new Date());
			printOut(logPrefix+":measureCalcPeriod"+measureCalcPeriod+" :: targetHost:"+ dbServer
					+ "  reportingName :" + productName + " Port :"+ port + " SID :" + sid + ":Current time::"
					+ new Date());
			printOut(logPrefix+":maxTime"+calcCalcPeriod+" :: targetHost:"+ dbServer
					+ "  reportingName :" + productName + " Port :"+ port + " SID :" + sid + ":Current time::"
					+ new Date());
			
			// Example: a stamp at 2000000 ms and a call at 2300000 ms give diff 300000, which
			// reaches 270000, so the method recalculates and stamps 2300000 at once.
			if ((now - lastTime) >= calcCalcPeriod) {
				calculate = true;
				setLastExectionTime(productName + ":" + sid, now);
			}
		}
		
		if (!calculate) {
			return racDataGuardHash; // its not yet time to calculate
		}

		// Taken after the gate, so it is true only for a caller that found the entry cached and
		// stale.
		boolean isCachedOnEntry = racDataGuardHash.containsKey(productName + ":" + sid);
		synchronized (syncObject) {
			
			long now = System.currentTimeMillis();
			// Re-stamping here and then comparing against this same stamp makes diff roughly 0, so
			// collection runs when the key was cached on entry or is missing from the cache.
			setLastExectionTime(productName + ":" + sid,now); //to ensure other threads stop updating
			
			// check for time one more time
			now = System.currentTimeMillis();
			
			long lastTime = getLastExectionTime(productName + ":" + sid);
			
				long diff = (now - lastTime);
				long calcCalcPeriod = (long) (0.9*measureCalcPeriod);
				
				printOut(logPrefix+":lastTime"+lastTime+" :: targetHost:"+ dbServer
						+ "  reportingName :" + productName + " Port :"+ port + " SID :" + sid + ":Current time::"
						+ new Date());
				printOut(logPrefix+":now"+now+" :: targetHost:"+ dbServer
						+ "  reportingName :" + productName + " Port :"+ port + " SID :" + sid + ":Current time::"
						+ new Date());
				printOut(logPrefix+":diff"+diff+" :: targetHost:"+ dbServer
						+ "  reportingName :" + productName + " Port :"+ port + " SID :" + sid + ":Current time::"
						+ new Date());
				printOut(logPrefix+":measureCalcPeriod"+measureCalcPeriod+" :: targetHost:"+ dbServer
						+ "  reportingName :" + productName + " Port :"+ port + " SID :" + sid + ":Current time::"
						+ new Date());
				printOut(logPrefix+":maxTime"+calcCalcPeriod+" :: targetHost:"+ dbServer
						+ "  reportingName :" + productName + " Port :"+ port + " SID :" + sid + ":Current time::"
						+ new Date());
				
				// Collects when the entry is missing, cached on entry or stale. A caller that
				// queued for a missing key skips once another thread has filled it.
				if (!racDataGuardHash.containsKey(productName + ":" + sid) || isCachedOnEntry || (now - lastTime) >= calcCalcPeriod) {
					isCollectData = true;
					setLastExectionTime(productName + ":" + sid, now);
				}
				printOut(logPrefix+":isCollectData"+isCollectData+" :: targetHost:"+ dbServer
						+ "  reportingName :" + productName + " Port :"+ port + " SID :" + sid + ":Current time::"
						+ new Date());
				
			if (isCollectData) {

				Connection conn = null ;

				try {
					
					int maxVersion = 0 ;
					
					boolean isDBCdb=false;
					boolean isDBContainer=false;
					
					Properties dbprops = new Properties();
					dbprops.put("user", username);
					// password is used as given, without decryption.
					dbprops.put("password", password);
					
					// Version list for the key: index 0 version, index 1 CDB$ROOT flag, index 2
					// cdb flag.
					ArrayList dbAttrList = (ArrayList)dgVersionHash.get(productName + ":" + sid); 
										
					int maxV = ((Integer)dbAttrList.get(0)).intValue();
					String isCdbDBStr = (String)dbAttrList.get(1);
					
					if (maxV >= 12) {
						maxVersion = 1;
						String isContainerDBStr = (String)dbAttrList.get(2);
						if (isContainerDBStr.equalsIgnoreCase("true")) {
							isDBContainer=true;
						}
					}
					
					if(isCdbDBStr.equalsIgnoreCase("true")) {
						isDBCdb = true;
					}
					
					// Service connection only when cdb is YES and CDB$ROOT was not seen; otherwise
					// the three-attempt getConnection.
					if(isDBContainer && !isDBCdb) {
						
						conn=ConnectionManager.getOraServiceConn(logPrefix, dbServer, port, sid, username, password, debug);
					} else {
						conn = ConnectionManager.getConnection(logPrefix, dbServer,
								port, sid, dbprops, debug);
					}
					
					if (conn != null) {
						try
						{
							// If this fails, the connection is closed and st stays null, so the
							// query below throws into the catch.
							st = conn.createStatement();
							
						}
						catch(Exception e)
						{
							e.printStackTrace();
							ConnectionManager.closeConn(conn);
						}
						
						
						
						// One row per RAC instance from gv$database, with ids formed as "DB0" plus
						// inst_id.
						String dataguardStatusSQL = "select 'DB0'||inst_id instance_id, guard_status,db_unique_name,"
								+ " database_role, open_mode from gv$database";


							rs = st.executeQuery(dataguardStatusSQL);
							
							String guardStatus = "";
							String dbUniqueName =  "";
							String dbRole = "";
							String openMode = "";
							
							Hashtable instanceHash = new Hashtable();
							
								while (rs.next()) {
									
									String instId = rs.getString(1);
									guardStatus = rs.getString(2);
									dbUniqueName = rs.getString(3);
									dbRole = rs.getString(4);
									openMode = rs.getString(5);
									
									ArrayList instAttrList = new ArrayList();
									instAttrList.add(guardStatus);
									instAttrList.add(dbUniqueName);
									instAttrList.add(dbRole);
									instAttrList.add(openMode);
									
									instanceHash.put(instId, instAttrList);
								}
								
								
								// Replaces the whole per-instance map for the key.
								racDataGuardHash.put(productName + ":" + sid, instanceHash);
								
								printOut(logPrefix+":racDataGuardHash::"+racDataGuardHash + ": targetHost:"
										+ dbServer + "  reportingName :" + productName + " Port :"
										+ port + " SID :" + sid + ":Current time::" + new Date());
							closeRs(rs);
							closeStmt(st);
							closeConn(conn);
							
							// Done stamp after collection.
							now = System.currentTimeMillis();
							setLastExectionTime(productName + ":" + sid, now);
					} else {
						// No connection: the stale map is removed and the method returns before
						// the final messages.
						if (racDataGuardHash.containsKey(productName + ":" + sid)) {
							racDataGuardHash.remove(productName + ":" + sid);
						}
						logToErrorFile("ERROR: ",productName + ":" + sid, " Oracle connection  is null for host " + dbServer);
						return racDataGuardHash;
					}
				} catch (Exception e) {
					// Any failure keeps the previous map and the early stamp.
					e.printStackTrace();
					closeRs(rs);
					closeStmt(st);
					closeConn(conn);
				}

			}

		}
		

		printOut(logPrefix+": racDataGuardHash::"+racDataGuardHash + ": targetHost:"
				+ dbServer + "  reportingName :" + productName + " Port :"
				+ port + " SID :" + sid + ":Current time::" + new Date());

		printOut(logPrefix + ":End of the getDataGuardStatus():: targetHost:"
				+ dbServer + "  reportingName :" + productName + " Port :"
				+ port + " SID :" + sid + ":Current time::" + new Date());

		return racDataGuardHash;

	}
	
	public static Hashtable getDataGuardRACStatus(String logPrefix,String dbServer, 
			String port, String sid, String username,
			String password, boolean debug,
			String productName, Hashtable alertHash) {

		// Computed before the staleness check, unlike in the overload above; it is used only once
		// that check has passed.
		boolean isCachedOnEntry = racDataGuardHash.containsKey(productName + ":" + sid);
		printOut(logPrefix + ":Inside the getDataGuardRACStatus():: targetHost:"
				+ dbServer + "  reportingName :" + productName + " Port :"
				+ port + " SID :" + sid + ":Current time::" + new Date());

		//flag to decide data collection for all instances
		boolean isCollectData = false;
		
		String key = productName + ":" + sid;
		
		// Same lock as the overload above for this key.
		String syncObject = (String) syncHash.get(key);

		
		boolean calculate = false;
		
		if (! racDataGuardHash.containsKey(productName + ":" + sid)) {
			calculate = true;
		} else {
			long lastTime = getLastExectionTime(productName + ":" + sid);
			
			long now = System.currentTimeMillis();
			long diff = (now - lastTime);
			
			long calcCalcPeriod = (long) (0.9*measureCalcPeriod);
			
			printOut(logPrefix+":lastTime"+lastTime+" :: targetHost:"+ dbServer
					+ "  reportingName :" + productName + " Port :"+ port + " SID :" + sid + ":Current time::"
					+ new Date());
			printOut(logPrefix+":now"+now+" :: targetHost:"+ dbServer
					+ "  reportingName :" + productName + " Port :"+ port + " SID :" + sid + ":Current time::"
					+ new Date());
			printOut(logPrefix+":diff"+diff+" :: targetHost:"+ dbServer
					+ "  reportingName :" + productName + " Port :"+ port + " SID :" + sid + ":Current time::"
					+ new Date());
			printOut(logPrefix+":measureCalcPeriod"+measureCalcPeriod+" :: targetHost:"+ dbServer
					+ "  reportingName :" + productName + " Port :"+ port + " SID :" + sid + ":Current time::"
					+ new Date());
			printOut(logPrefix+":maxTime"+calcCalcPeriod+" :: targetHost:"+ dbServer
					+ "  reportingName :" + productName + " Port :"+ port + " SID :" + sid + ":Current time::"
					+ new Date());
			
			if ((now - lastTime) >= calcCalcPeriod) {
				calculate = true;
				setLastExectionTime(productName + ":" + sid, now);
			}
		}
		
		if (!calculate) {
			return racDataGuardHash; // its not yet time to calculate
		}

		synchronized (syncObject) {
			
			printOut(logPrefix+":racDataGuardHash"+racDataGuardHash+" :: targetHost:"+ dbServer
					+ "  reportingName :" + productName + " Port :"+ port + " SID :" + sid + ":Current time::"
					+ new Date());
			
			long now = System.currentTimeMillis();
			// Same pattern as the first overload: stamping now and re-reading it leaves now -
			// lastTime near 0. Collection therefore also runs when the key was cached on entry or
			// is missing from the cache.
			setLastExectionTime(productName + ":" + sid,now); //to ensure other threads stop updating
			
			now = System.currentTimeMillis();
			
			long lastTime = getLastExectionTime(productName + ":" + sid);
			
			
			
			long calcCalcPeriod = (long) (0.9*measureCalcPeriod);
			
			
			// Same collection rule as the overload above: missing, cached on entry, or stale.
			if (!racDataGuardHash.containsKey(productName + ":" + sid) || isCachedOnEntry || (now - lastTime) >= calcCalcPeriod) {
				isCollectData = true;
				setLastExectionTime(productName + ":" + sid, now);
			}
			printOut(logPrefix+":isCollectData"+isCollectData+" :: targetHost:"+ dbServer
					+ "  reportingName :" + productName + " Port :"+ port + " SID :" + sid + ":Current time::"
					+ new Date());
			
			if (isCollectData) {
				
				
				Connection conn = null;
				Statement st = null;
				ResultSet  rs = null;

				try {
				
					int maxVersion = 0;
					
					boolean isDBCdb=false;
					boolean isDBContainer=false;
							
					Properties dbprops = new Properties();
					dbprops.put("user", username);
					dbprops.put("password", password);
					
					ArrayList dbAttrList = (ArrayList)dgVersionHash.get(productName + ":" + sid); 
										
					int maxV = ((Integer)dbAttrList.get(0)).intValue();
					String isCdbDBStr = (String)dbAttrList.get(1);
					
					
					if (maxV >= 12) {
						maxVersion = 1;
						String isContainerDBStr = (String)dbAttrList.get(2);
						if (isContainerDBStr.equalsIgnoreCase("true")) {
							isDBContainer=true;
						}
					}
					
					if(isCdbDBStr.equalsIgnoreCase("true")) {
						isDBCdb = true;
					}
					
					if(isDBContainer && !isDBCdb) {
						
						// Same connection choice as the overload above, through the plain helpers.
						conn = ConnectionManager.getOraServiceConn(logPrefix, dbServer, port, sid, username, password, debug);
					} else {
						
						conn = ConnectionManager.getConnection(logPrefix, dbServer,
								port, sid, dbprops, debug);
					}
					
					if (conn != null) {
						try
						{
							st = conn.createStatement();
							
						}
						catch(Exception e)
						{
							e.printStackTrace();
							ConnectionManager.closeConn(conn);
						}
						String dataguardStatusSQL = "select 'DB0'||inst_id instance_id, guard_status,db_unique_name,"
								+ " database_role, open_mode from gv$database";
						
						rs = st.executeQuery(dataguardStatusSQL);
							
							String guardStatus = "";
							String dbUniqueName =  "";
							String dbRole = "";
							String openMode = "";
							String instId = "";
							ArrayList instAttrList = new ArrayList();
							
							Hashtable instanceHash = new Hashtable();
							
								while (rs.next()) {
									
									instId = rs.getString(1);
									guardStatus = rs.getString(2);
									dbUniqueName = rs.getString(3);
									dbRole = rs.getString(4);
									openMode = rs.getString(5);
									
									instAttrList = new ArrayList();
									instAttrList.add(guardStatus);
									instAttrList.add(dbUniqueName);
									instAttrList.add(dbRole);
									instAttrList.add(openMode);
									
									instanceHash.put(instId, instAttrList);
								}
								
								// Replaces the per-instance map for the key.
								racDataGuardHash.put(productName + ":" + sid, instanceHash);
								
								printOut(logPrefix+":racDataGuardHash::"+racDataGuardHash + ": targetHost:"
										+ dbServer + "  reportingName :" + productName + " Port :"
										+ port + " SID :" + sid + ":Current time::" + new Date());
							
								closeRs(rs);
								closeStmt(st);
								closeConn(conn);
								
								now = System.currentTimeMillis();
								setLastExectionTime(productName + ":" + sid, now);
					} else {
						if (racDataGuardHash.containsKey(productName + ":" + sid)) {
							racDataGuardHash.remove(productName + ":" + sid);
						}
						logToErrorFile("ERROR: ",productName + ":" + sid, " Oracle connection  is null for host " + dbServer);
						return racDataGuardHash;
					}
				
				} catch (Exception e) {
					e.printStackTrace();
					closeRs(rs);
					closeStmt(st);
					closeConn(conn);
				}

			}

		}
		

		printOut(logPrefix+": racDataGuardHash::"+racDataGuardHash + ": targetHost:"
				+ dbServer + "  reportingName :" + productName + " Port :"
				+ port + " SID :" + sid + ":Current time::" + new Date());

		printOut(logPrefix + ":End of the getDataGuardStatus():: targetHost:"
				+ dbServer + "  reportingName :" + productName + " Port :"
				+ port + " SID :" + sid + ":Current time::" + new Date());

		return racDataGuardHash;

	}

    /**
     * With driverFlag true, the key is instanceName:dbName and dbName is used to connect. With
     * driverFlag false, the call is delegated to the SID overload, with serviceName as the SID and
     * instanceName as the reporting name.
     */
    public static Hashtable getDataGuardStatus(String callFrom, String targetHost, String port, String serviceName, boolean driverFlag, String dbName, String userName, String password, boolean debug, String instanceName) {
        printOut(callFrom + ":" + "Inside the getDataGuardStatus():: targetHost:" + targetHost + "  reportingName :" + instanceName + " Port :" + port + " SID :" + serviceName + " serviceName :" + dbName + ":Current time::" + new Date());
        String instName = "";
        if (driverFlag) {

            String hashKey = instanceName + ":" + dbName;
            // Lock created by checkDataguardAvailability for the same pair.
            String instLock = (String) syncHash.get(hashKey);
            boolean isCollectData = false;

            if (!dataGuardHash.containsKey(instanceName + ":" + dbName)) {
                isCollectData = true;
            } else {
                long lastTime = getLastExectionTime(instanceName + ":" + dbName);
                long now = System.currentTimeMillis();
                long diff = now - lastTime;
                // 0.9 × 300000 = 270000 ms, compared as a double here.
                double minPeriod = 0.9 * measureCalcPeriod;
                if (diff >= minPeriod) {
                    isCollectData = true;
                    setLastExectionTime(instanceName + ":" + dbName, now);
                }
            }
            if (!isCollectData) {
                return dataGuardHash;
            } else {
                // Same meaning as in the SID overload: an entry that was cached and stale on entry
                // forces collection.
                boolean isCachedOnEntry = dataGuardHash.containsKey(instanceName + ":" + dbName);
                synchronized (instLock) {

                    printOut(callFrom + ":" + "dataGuardHash" + dataGuardHash + " :: targetHost:" + targetHost + "  reportingName :" + instanceName + " Port :" + port + " SID :" + serviceName + " serviceName :" + dbName + ":Current time::" + new Date());

                    long beforColTime = System.currentTimeMillis();
                    // The first stamp ever made for the key stores 0, which makes the comparison
                    // below pass.
                    setLastExectionTime(instanceName + ":" + dbName, beforColTime);

                    isCollectData = false;
                    long lastTime = getLastExectionTime(instanceName + ":" + dbName);
                    long now = System.currentTimeMillis();
                    if (!dataGuardHash.containsKey(instanceName + ":" + dbName) || isCachedOnEntry || now - lastTime >= 0.9 * measureCalcPeriod) {
                        isCollectData = true;
                        setLastExectionTime(instanceName + ":" + dbName, now);
                    }

                    printOut(callFrom + ":" + "isCollectData" + isCollectData + " :: targetHost:" + targetHost + "  reportingName :" + instanceName + " Port :" + port + " SID :" + serviceName + ":Current time::" + new Date());

                    if (isCollectData) {
                        Connection conn = null;
                        Statement stmt = null;
                        ResultSet rs = null;
                        try {
                            String hostName = "";
                            int isDBCdb = 0;
                            int isApiConnVersion = 0;
                            int isDBContainer = 0;
                            Properties connProps = new Properties();
                            connProps.put("user", userName);
                            // password is used as given.
                            connProps.put("password", password);
                            ArrayList versionList =  (ArrayList)dgVersionHash.get(instanceName + ":" + dbName) ;
                            int version = ((Integer)versionList.get(0)).intValue();
                            String isCdbDBStr = (String)versionList.get(1);
                            if(version >= 12){
                                isApiConnVersion = 1;
                                if(((String)versionList.get(2)).equalsIgnoreCase("true")){
                                    isDBContainer = 1;
                                }
                            }
                            if(isCdbDBStr.equalsIgnoreCase("true")){
                                isDBCdb = 1;
                            }
                            
                            
                            // Service connection only when cdb is YES for version 12 and above and
                            // CDB$ROOT was not seen; otherwise the three-attempt connection with
                            // dbName as SID.
                            if (isDBContainer == 1 && isDBCdb==0) {
                                conn = getOraServiceConn(callFrom, targetHost, port, dbName, userName, password, debug);
                            } else {
                                conn = getConnection(callFrom, targetHost, port, dbName, connProps, debug);
                            }

                            if (conn != null) {
                                try {
                                    stmt = conn.createStatement();
                                } catch (Exception conn_exp) {
                                    conn_exp.printStackTrace();
                                    closeConn(conn);
                                }
                                // The v$database row is stored as [guard_status, db_unique_name,
                                // database_role, open_mode].
                                rs = stmt.executeQuery("select guard_status,db_unique_name, database_role, open_mode from v$database");
                                while (rs.next()) {
                                    String guardStatus = rs.getString(1);
                                    String uniqueName = rs.getString(2);
                                    String role = rs.getString(3);
                                    String openMode = rs.getString(4);
                                    ArrayList aInstValues = new ArrayList();
                                    aInstValues.add(guardStatus);
                                    aInstValues.add(uniqueName);
                                    aInstValues.add(role);
                                    aInstValues.add(openMode);
                                    dataGuardHash.put(instanceName + ":" + dbName, aInstValues);
                                    printOut(callFrom + ":" + "dataGuardHash::" + dataGuardHash + ": targetHost:" + targetHost + "  reportingName :" + instanceName + " Port :" + port + " SID :" + serviceName + ":Current time::" + new Date());
                                }
                                closeRs(rs);
                                closeStmt(stmt);
                                closeConn(conn);
                                long afterColTime = System.currentTimeMillis();
                                // Done stamp, starting the next 270000 ms window.
                                setLastExectionTime(instanceName + ":" + dbName, afterColTime);
                            } else {
                                // No connection: the old entry is removed and the table is
                                // returned at once.
                                if (dataGuardHash.containsKey(instanceName + ":" + dbName)) {
                                    dataGuardHash.remove(instanceName + ":" + dbName);
                                }
                                logToErrorFile("ERROR: ", instanceName + ":" + dbName, " Oracle connection  is null for host " + targetHost);
                                return dataGuardHash;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            closeRs(rs);
                            closeStmt(stmt);
                            closeConn(conn);
                        }
                    }
                }
            }
            printOut(callFrom + ": dataGuardHash::" + dataGuardHash + ": targetHost:" + targetHost + "  reportingName :" + instanceName + " Port :" + port + " SID :" + serviceName + ":Current time::" + new Date());
            printOut(callFrom + ":" + "End of the getDataGuardStatus():: targetHost:" + targetHost + "  reportingName :" + instanceName + " Port :" + port + " SID :" + serviceName + ":Current time::" + new Date());
        } else {
            // Falls back to the SID overload, where the key becomes instanceName:serviceName.
            dataGuardHash = getDataGuardStatus(callFrom, targetHost, port, serviceName, userName, password, debug, instanceName);
        }
        return dataGuardHash;
    }

    /**
     * Same as the overload above, with connArgs passed to both connection helpers and to the SID
     * fallback; the lock is fetched inside the synchronized expression.
     */
    public static Hashtable getDataGuardStatus(String callFrom, String targetHost, String port, String serviceName, boolean driverFlag, String dbName, String userName, String password, boolean debug, String instanceName, Hashtable connArgs) {
        printOut(callFrom + ":" + "Inside the getDataGuardStatus():: targetHost:" + targetHost + "  reportingName :" + instanceName + " Port :" + port + " SID :" + serviceName + " serviceName :" + dbName + ":Current time::" + new Date());
        String instName = "";
        if (driverFlag) {

            String hashKey = instanceName + ":" + dbName;

            boolean isCollectData = false;

            if (!dataGuardHash.containsKey(instanceName + ":" + dbName)) {
                isCollectData = true;
            } else {
                long lastTime = getLastExectionTime(instanceName + ":" + dbName);
                long now = System.currentTimeMillis();
                long diff = now - lastTime;
                double minPeriod = 0.9 * measureCalcPeriod;
                if (diff >= minPeriod) {
                    isCollectData = true;
                    setLastExectionTime(instanceName + ":" + dbName, now);
                }
            }

            if (!isCollectData) {
                return dataGuardHash;
            } else {
                boolean isCachedOnEntry = dataGuardHash.containsKey(instanceName + ":" + dbName);
                synchronized ((String) syncHash.get(hashKey)) {

                    printOut(callFrom + ":" + "dataGuardHash" + dataGuardHash + " :: targetHost:" + targetHost + "  reportingName :" + instanceName + " Port :" + port + " SID :" + serviceName + " serviceName :" + dbName + ":Current time::" + new Date());
                    long beforColTime = System.currentTimeMillis();
                    setLastExectionTime(instanceName + ":" + dbName, beforColTime);
                    long lastTime = getLastExectionTime(instanceName + ":" + dbName);
                    long now = System.currentTimeMillis();
                    long diff = now - lastTime;
                    // Here the threshold is truncated to a long, 270000 ms.
                    long minPeriod = (long) (0.9 * measureCalcPeriod);
                    printOut(callFrom + ":" + "lastTime" + lastTime + " :: targetHost:" + targetHost + "  reportingName :" + instanceName + " Port :" + port + " SID :" + serviceName + " serviceName :" + dbName + ":Current time::" + new Date());
                    printOut(callFrom + ":" + "now" + now + " :: targetHost:" + targetHost + "  reportingName :" + instanceName + " Port :" + port + " SID :" + serviceName + " serviceName :" + dbName + ":Current time::" + new Date());
                    printOut(callFrom + ":" + "diff" + diff + " :: targetHost:" + targetHost + "  reportingName :" + instanceName + " Port :" + port + " SID :" + serviceName + " serviceName :" + dbName + ":Current time::" + new Date());
                    printOut(callFrom + ":" + "measureCalcPeriod" + measureCalcPeriod + " :: targetHost:" + targetHost + "  reportingName :" + instanceName + " Port :" + port + " SID :" + serviceName + " serviceName :" + dbName + ":Current time::" + new Date());
                    printOut(callFrom + ":" + "maxTime" + minPeriod + " :: targetHost:" + targetHost + "  reportingName :" + instanceName + " Port :" + port + " SID :" + serviceName + " serviceName :" + dbName + ":Current time::" + new Date());

                    if (!dataGuardHash.containsKey(instanceName + ":" + dbName) || isCachedOnEntry || diff >= minPeriod) {
                        isCollectData = true;
                        setLastExectionTime(instanceName + ":" + dbName, now);
                    } else {
                        isCollectData = false;
                    }

                    printOut(callFrom + ":" + "isCollectData" + isCollectData + " :: targetHost:" + targetHost + "  reportingName :" + instanceName + " Port :" + port + " SID :" + serviceName + ":Current time::" + new Date());

                    if (isCollectData) {
                        Connection conn = null;
                        Statement stmt = null;
                        ResultSet rs = null;
                        try {
                            String hostName = "";
                            int isDBCdb = 0;
                            int isApiConnVersion = 0;
                            int isDBContainer = 0;
                            Properties connProps = new Properties();
                            connProps.put("user", userName);
                            connProps.put("password", password);
                            ArrayList versionList =  (ArrayList)dgVersionHash.get(instanceName + ":" + dbName) ;
                           int version = ((Integer)versionList.get(0)).intValue();
                           String isCdbDBStr = (String)versionList.get(1);
                           if(version >= 12){
                               isApiConnVersion = 1;
                                if(((String)versionList.get(2)).equalsIgnoreCase("true")){
                                    isDBContainer = 1;
                                }
                           }
                           if(isCdbDBStr.equalsIgnoreCase("true")){
                               isDBCdb = 1;
                           }
                           
                           
                           if (isDBContainer == 1  && isDBCdb==0) {
                                // Service-form attempt with SSL through connArgs.
                                conn = getOraServiceConn(callFrom, targetHost, port, dbName, userName, password, debug, connArgs);
                            } else {
                               conn = getConnection(callFrom, targetHost, port, dbName, connProps, debug, connArgs);
                           }


                            if (conn != null) {
                                try {
                                    stmt = conn.createStatement();
                                } catch (Exception conn_exp) {
                                    conn_exp.printStackTrace();
                                    closeConn(conn);
                                }

                                rs = stmt.executeQuery("select guard_status,db_unique_name, database_role, open_mode from v$database");
                                while (rs.next()) {
                                    String guardStatus = rs.getString(1);
                                    String uniqueName = rs.getString(2);
                                    String role = rs.getString(3);
                                    String openMode = rs.getString(4);
                                    ArrayList aInstValues = new ArrayList();
                                    aInstValues.add(guardStatus);
                                    aInstValues.add(uniqueName);
                                    aInstValues.add(role);
                                    aInstValues.add(openMode);
                                    dataGuardHash.put(instanceName + ":" + dbName, aInstValues);
                                    printOut(callFrom + ":" + "dataGuardHash::" + dataGuardHash + ": targetHost:" + targetHost + "  reportingName :" + instanceName + " Port :" + port + " SID :" + serviceName + ":Current time::" + new Date());
                                }
                                closeRs(rs);
                                closeStmt(stmt);
                                closeConn(conn);
                                long afterColTime = System.currentTimeMillis();
                                setLastExectionTime(instanceName + ":" + dbName, afterColTime);
                            } else {
                                if (dataGuardHash.containsKey(instanceName + ":" + dbName)) {
                                    dataGuardHash.remove(instanceName + ":" + dbName);
                                }
                                logToErrorFile("ERROR: ", instanceName + ":" + dbName, " Oracle connection  is null for host " + targetHost);
                                return dataGuardHash;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            closeRs(rs);
                            closeStmt(stmt);
                            closeConn(conn);
                        }
                    }
                }
            }
            printOut(callFrom + ": dataGuardHash::" + dataGuardHash + ": targetHost:" + targetHost + "  reportingName :" + instanceName + " Port :" + port + " SID :" + serviceName + ":Current time::" + new Date());
            printOut(callFrom + ":" + "End of the getDataGuardStatus():: targetHost:" + targetHost + "  reportingName :" + instanceName + " Port :" + port + " SID :" + serviceName + ":Current time::" + new Date());
        } else {
            // The SID fallback also receives connArgs.
            dataGuardHash = getDataGuardStatus(callFrom, targetHost, port, serviceName, userName, password, debug, instanceName, connArgs);
        }
        return dataGuardHash;
    }

    /**
     * Wraps a name as "[ name ] :"; for example "getOracleHome()" gives "[ getOracleHome() ] :".
     */
    protected static String methodNameTemplate(String methodName) {
        return new StringBuffer().append("[ ").append(methodName).append(" ] :").toString();
    }

    /**
     * Writes to the debug file first, subject to debugLogToFile's filter, then prints the console
     * line.
     */
    public static void printOut(String printStr) {
        printOut(printStr, true);

        System.out.println(new StringBuffer().append(" >> [ ").append(ConnectionManager.MY_SDF.format(new Date())).append(" ]  : [ ").append("ConnectionManager").append(" ] : [ ").append("DEBUG    ").append(" ] : >> ").append(printStr).toString());
    }

    public static void printOut(String printStr, boolean fileWrite) {
        // The file line has the console layout without the leading space. debugLogToFile keeps
        // only lines whose text after the last ">>" starts with "Ora".
        if (ConnectionManager.debugLogSizeLimitInMB > 0) {
            debugLogToFile(new StringBuffer().append(">> [ ").append(ConnectionManager.MY_SDF.format(new Date())).append(" ] :  [ ").append("ConnectionManager").append(" ] : [ ").append("DEBUG    ").append(" ] : >> ").append(printStr).toString(), ConnectionManager.debugLogSizeLimitInMB);
        }
    }

    /**
     * Three sinks: the console, the agent error file with level "ERROR : ", and the debug log.
     */
    public static void putErrorMessageToLogfile(String printStr) {
        System.out.println(new StringBuffer().append(" >> [ ").append(ConnectionManager.MY_SDF.format(new Date())).append(" ] : [ ").append("ConnectionManager").append(" ] : [ ").append("ERROR    ").append(" ] : >> ").append(printStr).toString());

        logToErrorFile("ERROR : ", "ConnectionManager", printStr);

        if (ConnectionManager.debugLogSizeLimitInMB > 0) {
            debugLogToFile(new StringBuffer().append(">> [ ").append(ConnectionManager.MY_SDF.format(new Date())).append(" ] : [ ").append("ConnectionManager").append(" ] : [ ").append("ERROR    ").append(" ] : >> ").append(printStr).toString(), ConnectionManager.debugLogSizeLimitInMB);
        }
    }

    /**
     * Info level, written to the same three sinks.
     */
    public static void putInfoMessageToLogfile(String printStr) {
        System.out.println(new StringBuffer().append(" >> [ ").append(ConnectionManager.MY_SDF.format(new Date())).append(" ]  [ ").append("ConnectionManager").append(" ] : [ ").append("INFO     ").append(" ] : >> ").append(printStr).toString());

        logToErrorFile("INFO : ", "ConnectionManager", printStr);

        if (ConnectionManager.debugLogSizeLimitInMB > 0) {
            debugLogToFile(new StringBuffer().append(">> [ ").append(ConnectionManager.MY_SDF.format(new Date())).append(" ] : [ ").append("ConnectionManager").append(" ] : [ ").append("INFO     ").append(" ] : >> ").append(printStr).toString(), ConnectionManager.debugLogSizeLimitInMB);
        }
    }

    /**
     * Warning level, written to the same three sinks.
     */
    public static void putWarningMessageToLogfile(String printStr) {
        System.out.println(new StringBuffer().append(" >> [ ").append(ConnectionManager.MY_SDF.format(new Date())).append(" ] : [ ").append("ConnectionManager").append(" ] : [ ").append("WARNING  ").append(" ] : >> ").append(printStr).toString());

        logToErrorFile("WARNING : ", "ConnectionManager", printStr);

        if (ConnectionManager.debugLogSizeLimitInMB > 0) {
            debugLogToFile(new StringBuffer().append(">> [ ").append(ConnectionManager.MY_SDF.format(new Date())).append(" ] : [ ").append("ConnectionManager").append(" ] : [ ").append("WARNING  ").append(" ] : >> ").append(printStr).toString(), ConnectionManager.debugLogSizeLimitInMB);
        }
    }

    /**
     * The full trace follows the "[StackTrace] :" marker, which debugLogToFile uses to decide what
     * to keep.
     */
    public static void printOutStackTrace(String errMsg, Exception e) {
        String methodName = "[StackTrace] :";
        String prefix = methodName + errMsg + " :";

        Object stackTrace = null;
        try {
            StringWriter errors = new StringWriter();
            PrintWriter pw = new PrintWriter(errors);
            e.printStackTrace(pw);
            stackTrace = errors.toString();
            pw.close();
        } catch (Exception ex) {
            // If rendering the trace fails, the exception's toString is used instead.
            stackTrace = e.toString();
        }

        putErrorMessageToLogfile(new StringBuffer().append(prefix).append(stackTrace).toString());
    }

    /**
     * Appends a line to the debug log when its message text starts with "Ora", rotating the file
     * into a single ".1" backup once it reaches minFileSizeToBackup bytes. Because the method is
     * static synchronized, rotation and appending from different threads happen one at a time.
     */
    public static synchronized void debugLogToFile(String printStr, double minFileSizeToBackup) {
        try {
            PrintWriter out = null;
            int maxBackupFiles = 0;
            String toWrite = "";
            // The marker "[StackTrace] :" is 14 characters long, and the text after its last
            // occurrence is examined. Example: errMsg "Oracle conn failed" gives toWrite starting
            // "Oracle conn failed :", which passes the filter.
            if (printStr.indexOf("[StackTrace] :") > -1) {
                int stInd = printStr.lastIndexOf("[StackTrace] :");
                toWrite = stInd > -1 ? printStr.substring(stInd + 14) : "";
            } else if (printStr.lastIndexOf(">>") > -1) {
                int stInd = printStr.lastIndexOf(">>");
                // Skips ">> " (3 characters) after the last ">>". Example: printOut("Oracle
                // ready") builds a line ending ">> Oracle ready", so toWrite is "Oracle ready".
                toWrite = stInd > -1 ? printStr.substring(stInd + 3) : "";
            }
            // Messages beginning with anything other than "Ora" are not written; a message
            // starting with a test name, for instance, is dropped unless that name starts with
            // "Ora".
            if (toWrite != null && toWrite.startsWith("Ora")) {
                String parserLog = DEBUG_LOG_LOCATION;
                File log = new File(parserLog);
                if (log.exists()) {
                    // The size check is in bytes. At 5242880 or more, the old .1 file is deleted
                    // and the current log is renamed to .1, so this line starts a new file.
                    if ((log.length() >= minFileSizeToBackup)) {
                        String backupParserLog = parserLog + ".1";
                        File backupLog = new File(backupParserLog);
                        if (backupLog.exists()) {
                            backupLog.delete();
                        }
                        EgInstallInfo.fileRename(parserLog, backupParserLog);
                    }
                }

                try {
                    // Append mode; if the file cannot be opened, the line is dropped.
                    out = new PrintWriter(new FileWriter(parserLog, true));
                } catch (Exception ex) {
                    if (out != null) {
                        out.close();
                    }

                    out = null;
                    return;
                }
                out.println(printStr);
                out.close();
            }
        } catch (Exception ex) {
            // The retry message contains neither the marker nor ">>", so toWrite stays "" and
            // nothing is written, which ends the recursion after one step.
            debugLogToFile(new StringBuffer().append("[debugLogToFile] : Exception is : ").append(ex.toString()).toString(), minFileSizeToBackup);
        }
    }
    
    
}
