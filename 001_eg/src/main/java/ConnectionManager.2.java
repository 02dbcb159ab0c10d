import com.eg.IPV6Helper;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

public class ConnectionManager
{

    //for storing the mssql version. Key is server+instance+database and value is HashMap containing
    //product series, service pack, compatibilityLevel and version String
	
	private static Hashtable sqlVersionHash = new Hashtable();

	private static String syncFlag = new String("syncFlag");
	//key is server+instance+database, value is the lock object for that key
	private static HashMap sqlSyncHash = new HashMap();

    /**
	 * Returns the mssql version details (productSeries, servicePack, compatibilityLevel, versionString),
	 * cached per server, instance and database.
	 */
	public static HashMap getVersion(String tag,String targetHost,String userPropFile,Properties prop,boolean debug, String serverName, String instanceName, String database, int timeout, Hashtable connHash)
	{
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
       
		
        
		// Each server:instance:database key gets its own lock object, so lookups for different
		// databases never wait on each other, while concurrent lookups for one database run the
		// queries only once.
		String syncKey =  (String) sqlSyncHash.get(key);
		
		
		// Double-checked creation of the per-key lock. The second lookup inside the syncFlag block
		// makes sure two threads that both saw null still end up sharing a single lock object.
		if (syncKey == null)
		{
			synchronized (syncFlag)
			{
				syncKey =	(String) sqlSyncHash.get(key);
				if (syncKey == null)
				{
					// A new String instance is made so the lock is a distinct object, not the key
					// string passed in by the caller.
					syncKey = new String(key);
					
					sqlSyncHash.put(key,syncKey);	
				}
				
			}
		}
		
		// The cache check, the queries and the cache insert all run under the per-key lock. A
		// second caller for the same key waits here, then finds the cached map and returns it
		// without querying again.
		synchronized (syncKey)
		{
			tempMap = null;
			tempMap = (HashMap) sqlVersionHash.get(serverName+":"+instanceName+":"+database);
			
			System.out.println("tempMap :"+tempMap);
			
			// Once a map is cached it is returned for that key on every later call, and it is
			// never refreshed.
			if (tempMap != null)
			{
				return tempMap;
			}
			
			tempMap = new HashMap();
			try {

				mssqlCon = getConnection(tag,targetHost,userPropFile,prop,debug,timeout,connHash);
				if(mssqlCon == null ){
					logToErrorFile("ConnectionManager:getVersion()","Connection is null"," for targetHost"+targetHost );
					// A null connection returns null and caches nothing, so the next call for this
					// key tries again.
					return null;
				}

				stmt = (Statement) mssqlCon.createStatement();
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
				
				// The compatibility level comes from sysdatabases for 7.x and 8.x, and from
				// sys.databases for every other version string. If no row came back, prodVer keeps
				// its "7." default and the sysdatabases query is used.
				if (prodVer.trim().startsWith("8.") || prodVer.trim().startsWith("7."))//sql2000
				{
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
					// compatibilityLevel starts at 80. The "compatibilityLevel" entry is only put
					// into the map when a row is returned.
					compatibilityLevel = rs.getDouble(1);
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
	            
				// The map is cached only after all three queries succeed.
				sqlVersionHash.put(serverName+":"+instanceName+":"+database,tempMap);
				
				System.out.println("key :"+serverName+":"+instanceName+":"+database);

			}catch (Exception e)
			{
				e.printStackTrace();
				
				closeRs(rs);
				closeStmt(stmt);
	            closeConn(mssqlCon);
				
				// On an exception the partly filled map is returned but not cached, so the next
				// call runs the queries again.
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
		Connection mssqlCon = null ;
		Statement stmt = null;
		ResultSet rs = null;
		// Only the productversion column is read; product names such as ms_sql_server_Str are
		// never used for the check.
		String masterString = "SELECT SERVERPROPERTY('productversion')";
		String ms_sql_server_Str = "Microsoft SQL Server ";
       	String prodName="";
      	int beginIndex = 0;
       	beginIndex = ms_sql_server_Str.length();
       
       	 mssqlCon = getConnection(tag,targetHost,userPropFile,prop,debug);
       	if(mssqlCon==null){
       		return false;
       	}
       	    
	    try
	    {

			stmt = mssqlCon.createStatement();

	        rs = stmt.executeQuery(masterString);

	        // If several rows come back, the last one wins.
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
	          
	          // An empty or null version is taken to mean a server newer than 2000, and the method
	          // returns true.
	          if(prodName == null || prodName.trim().length() == 0 ){
	    		logToErrorFile("ERROR",tag,"Query "+" "+ "SELECT SERVERPROPERTY('productversion')"+" returning null. Hence assuming that this mssql server "+ targetHost+" is >2000 version ");
	    		return true;				
	          }
	          
	          prodName = prodName.trim();	  
	          
	          // Prefix match on the trimmed version string, for example "8.00.2039" gives false
	          // and "9.00.1399" gives true.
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
		        // Any failure while querying is reported as false, the same result as a 7.x or 8.x
		        // server.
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
			stmt = (Statement) mssqlCon.createStatement();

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
	          
	          // An empty or null version is taken to mean a server newer than 2000, and the method
	          // returns true.
	          if(prodName == null || prodName.trim().length() == 0 ){
	    		logToErrorFile("ERROR",tag,"Query "+" "+ "SELECT SERVERPROPERTY('productversion')"+" returning null. Hence assuming that this mssql server "+ targetHost+" is >2000 version ");
	    		return true;				
	          }
	          
	          prodName = prodName.trim();	  
	          
	          // Prefix match on the trimmed version string, for example "8.00.2039" gives false
	          // and "10.50.1600" gives true.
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
			      // Any failure while querying is reported as false, the same result as a 7.x or
			      // 8.x server.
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
		Connection mssqlCon = null ;
		Statement stmt = null;
		ResultSet rs = null;
		String masterString = "SELECT SERVERPROPERTY('productversion')";
		String ms_sql_server_Str = "Microsoft SQL Server ";
       	String prodName="";
       	int beginIndex = 0;
       	beginIndex = ms_sql_server_Str.length();
       
		// The list holds exactly one entry, "0" for 7.x or 8.x and "1" for any other version. It
		// is null when there is no connection, no version or an exception.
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
	          
	          // Unlike the boolean overloads, an empty version returns null here instead of
	          // assuming a newer server.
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
	 /**
	 * validates if the database version is >= 2005
	 */
	public static ArrayList checkVersion(String tag,String targetHost,String userPropFile,Properties prop,boolean debug, int timeout, Hashtable connHash)
	{
		Connection mssqlCon = null ;
		Statement stmt = null;
		ResultSet rs = null;
		String masterString = "SELECT SERVERPROPERTY('productversion')";
		String ms_sql_server_Str = "Microsoft SQL Server ";
       	String prodName="";
       	int beginIndex = 0;
       	beginIndex = ms_sql_server_Str.length();
       
		// The list holds exactly one entry, "0" for 7.x or 8.x and "1" for any other version. It
		// is null when there is no connection, no version or an exception.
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
	          
	          // Unlike the boolean overloads, an empty version returns null here instead of
	          // assuming a newer server.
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

	/**
	 * Wraps user and password into Properties, then uses the SID, service name and retry fallback
	 * chain.
	 */
	public static Connection getConnection(String tag, String sybserver,
			String sybport, String sid, String user, String password,
			boolean debug) {
		Connection conn = null;
		Properties prop = null;
		prop = new Properties();
		prop.put("user", user);
		prop.put("password", password);

		conn = getConnection(tag, sybserver, sybport, sid, prop, debug);
		return conn;
	}

	public static Connection getConnection(String tag, String sybserver,
			String sybport, String sid, String user, String password,
			boolean debug,Hashtable connHash) {
		Connection conn = null;
		Properties prop = null;
		prop = new Properties();
		prop.put("user", user);
		prop.put("password", password);

		conn = getConnection(tag, sybserver, sybport, sid, prop, debug,connHash);
		return conn;
	}

	public static Connection getOraServiceConn(String tag, String sybserver,
			String sybport, String sid, String user, String password,
			boolean debug) {
		Connection conn = null;
		Properties prop = null;
		prop = new Properties();
		prop.put("user", user);
		prop.put("password", password);

		conn = getOraServiceConn(tag, sybserver, sybport, sid, prop, debug);
		return conn;
	}

	public static Connection getOraServiceConn(String tag, String sybserver,
			String sybport, String sid, String user, String password,
			boolean debug,Hashtable connHash) {
		Connection conn = null;
		Properties prop = null;
		prop = new Properties();
		prop.put("user", user);
		prop.put("password", password);

		conn = getOraServiceConn(tag, sybserver, sybport, sid, prop, debug,connHash);
		return conn;
	}

	/**
	 * Tries the SID form of the url, then the service name form, and finally
	 * retries the SID form with a 60 second timeout.
	 */
	public static Connection getConnection(String tag, String host,
			String port, String sid, Properties prop, boolean debug) {
		String to_oracle_driver = null;
		String to_ip = null;
		String to_url = null;

		Connection oraCon = null;
		to_oracle_driver = "oracle.jdbc.driver.OracleDriver";
		to_ip = IPV6Helper.getValidIPAddress(host);
		to_url = "jdbc:oracle:thin:@" + to_ip + ":" + port + ":" + sid;

		oraCon = checkOracleConnection(to_oracle_driver, to_url, prop, tag);
		if (oraCon != null)
			return oraCon;

		oraCon = null;
		
		to_url = "jdbc:oracle:thin:@" + to_ip + ":" + port + "/" + sid;

		oraCon = checkOracleConnection(to_oracle_driver, to_url, prop, tag);
		if (oraCon != null)
			return oraCon;
		
		// Last attempt goes back to the SID form through newConnection with 60. Its result, null
		// or not, is returned as is.
		to_url = "jdbc:oracle:thin:@" + to_ip + ":" + port + ":" + sid;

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
		
		// Service name form host:port/sid. The same sid value is used as the service name.
		to_url = "jdbc:oracle:thin:@" + to_ip + ":" + port + "/" + sid;

		oraCon = checkOracleConnection(to_oracle_driver, to_url, prop, tag,connHash);
		if (oraCon != null)
			return oraCon;
		
		// Last attempt goes back to the SID form through newConnection with 60 and connHash. Its
		// result is returned as is.
		to_url = "jdbc:oracle:thin:@" + to_ip + ":" + port + ":" + sid;

		oraCon = newConnection(tag, to_oracle_driver, to_url, prop, debug,
				60,connHash);

		return oraCon;

	}

	/**
	 * Only the service name form is used here, with no fallback to the SID form.
	 */
	public static Connection getOraServiceConn(String tag, String host,
			String port, String sid, Properties prop, boolean debug) {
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
			String to_user, String to_password, boolean cRetryFlag) {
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

		// The service url uses the @//host:port/service form, and sid is ignored. Otherwise
		// serviceName is ignored and the url is @host:port:sid.
		if (isService) {
			to_url = "jdbc:oracle:thin:@//" + to_ip + ":" + port + "/"
					+ serviceName;
		} else {
			to_url = "jdbc:oracle:thin:@" + to_ip + ":" + port + ":" + sid;
		}
		to_con = newConnection(tag, to_oracle_driver, to_url, prop,
				cRetryFlag);

		return to_con;
	}

	public static Connection getOraClstrConn(String tag, String to_ip,
			String port, String sid, boolean isService, String serviceName,
			String to_user, String to_password, boolean cRetryFlag, Hashtable connHash) {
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
				cRetryFlag, connHash);

		return to_con;
	}

	public static Connection getConnection(String tag, String siebelserver,
	        String siebelport, String user, String password, boolean debug)
	{
	    Connection conn  = null;
	    Properties prop  = null;
	    prop = new Properties();
	    // reconnect is always "false" for connections made through these user and password
	    // overloads.
	    String reconnect = "false";
	    prop.put("user", user);
	    prop.put("password", password);
	    
	    conn = getConnection(tag, siebelserver, siebelport, prop,
	            reconnect, debug);
	    return conn;
	}

	public static Connection getConnection(String tag, String siebelserver,
	        String siebelport, String user, String password, boolean debug, Hashtable connHash)
	{
	    Connection conn  = null;
	    Properties prop  = null;
	    prop = new Properties();
	    String reconnect = "false";
	    prop.put("user", user);
	    prop.put("password", password);
	    
	    conn = getConnection(tag, siebelserver, siebelport, prop,
	            reconnect, debug,connHash);
	    return conn;
	}

	public static Connection getConnection(String tag, String to_ip,
	        String port, Properties prop, String reconnect, boolean debug)
	{
	    Connection conn = null;
	    
	    String siebelDriver = "com.sap.db.jdbc.Driver";
	    to_ip = IPV6Helper.getValidIPAddress(to_ip);
	    String to_url = "jdbc:sap://" + to_ip + ":" + port + "?reconnect="
	            + reconnect;
	    conn = newConnection(tag, siebelDriver, to_url, prop, debug);
	    return conn;
	}

	public static Connection getConnection(String tag, String to_ip,
	        String port, Properties prop, String reconnect, boolean debug, Hashtable connHash)
	{
	    Connection conn = null;
	    
	    String siebelDriver = "com.sap.db.jdbc.Driver";
	    to_ip = IPV6Helper.getValidIPAddress(to_ip);
	    String to_url = "jdbc:sap://" + to_ip + ":" + port + "?reconnect="
	            + reconnect;
	    conn = newConnection(tag, siebelDriver, to_url, prop, debug,connHash);
	    return conn;
	}

}
