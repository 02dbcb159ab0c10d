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

public class ConnectionManager{
    private static Hashtable lastTimeHash    = new Hashtable();
    private static String orcldgsync = new String("orcldgsync");
    private static Hashtable dataGuardHash = new Hashtable();
    private static long measureCalcPeriod = 300000;
    private static Hashtable dgVersionHash = new Hashtable();
	private static Hashtable dgAvailHash = new Hashtable();
	private static String orcldgavail = new String("orcldgavail");
    private static String orclvers = new String("orclvers");
    private static Hashtable sqlVersionHash = new Hashtable();
    private static String syncFlag = new String("syncFlag");
    private static Hashtable sapHanaDetHash = new Hashtable();
    private static HashMap syncHash = new HashMap();
    private static HashMap sqlSyncHash = new HashMap();
	
	String logMessage = "";
	String strLogSizeLimitInMB = null;
    
    private static final String TEST_NAME = "ConnectionManager";
	private static final String LOG_FILE_NAME = TEST_NAME + "_OracleDBLog";
	private static final String INI_ENTRY_FOR_LOG_FILE_SIZE = TEST_NAME + "LogSizeLimitInMB";
	private static String DEBUG_LOG_LOCATION = EgInstallInfo.getInstallDir() + "/agent/logs/" + LOG_FILE_NAME;
    
	private static final String DEBUG    = "DEBUG    ";
	private static final String ERROR    = "ERROR    ";
	private static final String INFO     = "INFO     ";
	private static final String CRITICAL = "CRITICAL ";
    private static final String WARNING  = "WARNING  ";		
    
    private static final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
    /**
     * SimpleDateFormat is not thread-safe, so this shared instance must not be used from several
     * threads at once without locking.
     */
    private static final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
    
    private static final double MB_TO_BYTES = 1048576;
    /**
     * Same factor as MB_TO_BYTES, because one terabyte is 1024 times 1024 megabytes.
     */
    private static final double MB_TO_TB = 1048576; //1024 * 1024;
    private static final double BYTES_TO_GB = 1073741824; //1024 * 1024 * 1024;
    
    /* Set the Debug file size to 5 MB or 5242880 bytes */
    private static final double DEBUG_LOG_FILE_SIZE_IN_MB = 5;
    /**
     * Limit kept in bytes despite the name: 5 MB times 1048576 gives 5242880 bytes.
     */
    private static double debugLogSizeLimitInMB = DEBUG_LOG_FILE_SIZE_IN_MB * MB_TO_BYTES;
    
    private static String testIniFile =EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini";
    private static String testINISection="AGENT_SETTINGS";
    private static Hashtable racDataGuardHash = new Hashtable();
     /**
      * Returns the raw IsDBThreadKillNeeded value from the AGENT_SETTINGS section of eg_tests.ini,
      * read fresh from the file on every call.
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
        // url starts as an empty string, so the null check below never returns; a null urlString
        // is passed straight to newConnection.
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
			// Connections are handed out with auto-commit off and dirty reads allowed, so
			// monitoring queries do not wait on locks held by the server's own workload.
			conn.setAutoCommit(false);
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED); 
            return conn;
        } catch (Exception e) {
            System.err
            .println("Failed to establish a MsSql db connection with " + host);
            ConnectionManager.logToErrorFile("ERROR", egPath,"Failed to Establish MsSql database connection. Host IP Address is  "+host+" URL is :"+url);
            e.printStackTrace();
			// On failure any half-opened connection is closed before returning null, so callers
			// never receive a connection that failed setup.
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
        
        // An instance of "default", "none", "NULL", empty or null means no named instance; in that
        // case a port is required and the URL is host:port, otherwise null is returned.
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
            // The test URL gets the SSL suffix separately so sqlUrl is suffixed exactly once at
            // the end, whichever URL is chosen.
            testUrl =sqlUrl;
            if("true".equalsIgnoreCase(useSSLForSQLServerMonitors)){
                testUrl+= ";ssl=request";
            }
            // This connection is opened only to probe whether the instance URL works and is closed
            // right away; the caller receives the URL, not a connection.
            conn= newConnection(egPath,"net.sourceforge.jtds.jdbc.Driver",testUrl,properties,Useverbose);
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
            // Instance given but no port: the instance URL is used without probing, since there is
            // no port to fall back to.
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
        boolean Useverbose,Hashtable connHash)
    {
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
            // Same probe as the overload without connHash, with the connection table passed to
            // newConnection.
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
            // Same as the basic overload, but the cached connection flag is forwarded to
            // newConnection.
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
            // Same as the basic overload, but the connection table is forwarded to newConnection.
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
            // Forwards both the cached connection flag and the connection table to newConnection.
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
            // The probe goes through checkConnection with the cached connection flag instead of
            // newConnection.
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
            // Same probe as above, with the connection table also passed to checkConnection.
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
		Properties properties = new Properties();
        // The domain must not be null; a null value throws here. "none", in any case, means plain
        // SQL login, so only user and password are set.
        if(!ntlmv2Domain.equalsIgnoreCase("none")){
            properties.put("user", userName);
            properties.put("password", pwd);
            properties.put("domain",ntlmv2Domain);
            // Stored as the text "true" or "false", since jTDS reads connection properties as
            // strings.
            properties.put("useNTLMv2",useNtlmv2+"");
        }else {
            properties.put("user", userName);
            properties.put("password", pwd);
        }
		return properties;
    }

	/**
	 * Close helpers: they accept null and swallow close errors, so cleanup never masks the
	 * original failure. Setting the parameter to null has no effect on the caller's variable.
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
    
    
    private static void closeRs(ResultSet rs)  {
		if (rs!=null) {
			try {
				rs.close();
				rs=null;
			}
			catch (Exception e) {}
		}
	}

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
    
    /**
     * Returns product version, service pack, compatibility level and the full version text for a
     * SQL Server, caching the result per version:systemDB:dbVersion key. Returns null only when no
     * connection could be opened.
     */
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
        // Cache and lock key, e.g. version "v1", systemDB "master", dbVersion "15" gives
        // "v1:master:15".
        String key = version+":"+systemDB+":"+dbVersion;
		String strKey = "";
		// One lock object per key, created once under the global sync flag
		String tmpSyncFlag = (String)sqlSyncHash.get(key);
		// Double-checked creation of the per-key lock: the first read is unlocked, and the second
		// read under syncFlag ensures two threads racing on a new key end up holding the same lock
		// object rather than each creating its own.
		if (tmpSyncFlag == null)
		{
			synchronized (ConnectionManager.syncFlag)
			{
				tmpSyncFlag = (String)sqlSyncHash.get(key);
				if (tmpSyncFlag == null)
				{
					// A new String instance, not the key itself, so the lock object is distinct
					// from any interned literal and only code that fetches it from sqlSyncHash can
					// lock on it.
					tmpSyncFlag = new String(key);
					sqlSyncHash.put(key,tmpSyncFlag);
				}
			}
		}
				
				
        // Cache hit path: read without the per-key lock, so repeated calls for the same
        // version:systemDB:dbVersion key skip the database entirely once a map has been stored.
        HashMap tempMap = (HashMap)sqlVersionHash.get(version+":"+systemDB+":"+dbVersion);	
		System.out.println("tempMap :"+tempMap);
		if (tempMap != null)
		{
			return tempMap;
		}
                
		// Only one thread per key queries the server; the others wait here and then find the
		// stored map on the re-check below.
		synchronized (tmpSyncFlag)
		{
				// Re-check after acquiring the lock, because another thread may have filled the
				// cache while this one was waiting.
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
            String productSeries = "7.";
            double compatibilityLevel = 80.0;
            String productVersion = "";
            
            HashMap returnMapValue = new HashMap();
            
            try
            {
               conn = ConnectionManager.getConnection(logFile,targetHost,
                                                 url,
                                                 properties,
                                                 isVerboseOn,isCachedConnectionFlag);
               if(conn == null){
                 ConnectionManager.logToErrorFile("ConnectionManager:getVersion()",
                    "Connection is null"," for targetHost"+targetHost);
                 // Returns null rather than an empty map, so callers must handle both null and a
                 // map missing some keys.
                 return null;
               }

               stmt2 = conn.createStatement();
               if (stmt2 != null)
               {
				   // Limits the version query to 20 seconds so an unresponsive server does not
				   // hold the per-key lock indefinitely, blocking other threads on the same key.
				   stmt2.setQueryTimeout(20);
                   rset2 = stmt2.executeQuery(versionString);
               }
               // If the statement was null, rset2 is still null here and next() throws, which is
               // caught below and yields an empty map.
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
               // Servers reporting a 7.x or 8.x product version are queried through
               // sysdatabases.cmptlevel, all others through sys.databases.compatibility_level.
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
                   // Empty or null version descriptions are skipped, so "versionString" may be
                   // absent from the returned map.
                   if ((versionDesc != null) && (versionDesc.length() > 0))
					{
						returnMapValue.put("versionString",versionDesc);
					}
               }
			  		
			   closeRs(rset2);
			   closeStmt(stmt2);
			   closeConn(conn);
			   // Stored only when all three queries succeed; on an exception the partial map is
			   // returned but not cached, so the next call retries.
			   sqlVersionHash.put(version+":"+systemDB+":"+dbVersion,returnMapValue);
			   System.out.println("key :" + version+":" + systemDB +":"+dbVersion);
               
            }
            catch (Exception e)
            {
			   e.printStackTrace();
			   closeRs(rset2);
			   closeStmt(stmt2);
			   closeConn(conn);
                // The finally block still runs after this return and closes the same objects a
                // second time; the close helpers swallow any resulting exception.
                return returnMapValue;
            }
		finally
            	{
                	closeRs(rset2);
			closeStmt(stmt2);
                	closeConn(conn);
            	}
            	return returnMapValue;
    	}
    
    }
    
    
}
