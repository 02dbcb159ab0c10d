import java.sql.Connection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

public class ConnectionManager{
	
	/**
	 * Returns the database home directory for the target, or "" when no connection is made, the
	 * release is below 9, or any query step fails.
	 */
	public static String getOracleHome(String logName,String targetHost,String portNumber,String serviceName,String  user,String password,boolean deployAgentOnHost) {
		final String methodName 			= "getOracleHome()";
		java.sql.Statement stmt 			= null;
		java.sql.ResultSet rs 				= null;
		java.sql.Connection conn 			= null;
		int majorOracleVersion 				= 11;
		String oracHome 					= "";
		String version 						= "select version from v$instance";
		String qry 							= "";
		
		conn = getConnection(logName,targetHost,portNumber,serviceName,user,password,deployAgentOnHost);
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
				// If the version query fails, the code assumes release 11. That routes it to the
				// dba_libraries lookup below.
				majorOracleVersion = 11;
				
				printOutStackTrace (logName + ":Inside the " + methodName + " Exception while executing for version query for targetHost :: " + "targetHost:" + targetHost+" Port :"+portNumber+" SID :"+serviceName ,e);
			}

			
			if ( rs != null ) 
			{
				if ( rs.next() ) 
				{
					String str = rs.getString("version");
					// Keeps only the major number, for example "11.2.0.4.0" becomes "11" and
					// "19.0.0.0.0" becomes "19". A version without a dot throws here, and the
					// outer catch then returns whatever oracHome holds so far, which is "".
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

			// Releases below 9 always give "". Releases 9 to 11 derive the home from a library
			// path, and 12 and up ask the instance directly.
			if (majorOracleVersion >= 9) {

				if (majorOracleVersion < 12) {
					qry = "select FILE_SPEC from dba_libraries where library_name='DBMS_SUMADV_LIB'";
					System.out.println(logName + ":oraHomeQry::" + qry);
					rs = stmt.executeQuery(qry);

					// Each non-empty row overwrites oracHome, so the last usable path wins. An
					// empty or null path ends the scan but keeps any earlier result.
					while (rs != null && rs.next()) {
						String trpath = rs.getString(1);

						// stop at the first empty library path
						if (trpath == null || trpath.trim().length() == 0) {
							break;
						}

						int indx = -1;
						int indx1 = -1;

						// Matching runs on a lowercased copy, but the cut is taken from trpath, so
						// the home keeps its original case.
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

						// A lib separator takes priority over bin. For example
						// "/u01/app/oracle/product/11.2.0/dbhome_1/lib/libqsmashr.so" cuts at
						// "/lib/" to "/u01/app/oracle/product/11.2.0/dbhome_1". A path with
						// neither separator leaves oracHome unchanged.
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
					// If several rows come back, the last one wins. A null column value is
					// returned as null rather than "".
					while (rs != null && rs.next()) {
						oracHome = rs.getString(1);
					}
				}
			} else
				oracHome = "";
			System.out.println(logName + ":oracleHome::" + oracHome);

			// Resources are closed on both paths, so the connection never outlives this call.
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
	 * Same lookup as the overload above, but it connects through the mapIPaddr-aware
	 * getConnection. A failed version query here is only printed, not logged.
	 */
	public static String getOracleHome(String logName,String targetHost,String portNumber,String serviceName,String  user,String password,boolean deployAgentOnHost,Hashtable mapIPaddr) {
		java.sql.Statement stmt 			= null;
		java.sql.ResultSet rs 				= null;
		java.sql.Connection conn 			= null;
		int majorOracleVersion 				= 11;
		String oracHome 						= "";
		String version 						= "select version from v$instance";
		String qry 							= "";
		
		conn = getConnection(logName,targetHost,portNumber,serviceName,user,password,deployAgentOnHost,mapIPaddr);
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
	
	/**
	 * Returns [Integer major version, containerName, isContainerDatabase], where both flags are
	 * the strings "true" or "false". The list is empty when no connection can be made. If an
	 * exception occurs after the version is added, the list holds only that one element.
	 */
	public static ArrayList checkOracleVersion(String logName,String targetHost,String portNumber,String serviceName,String  user,String password,boolean deployAgentOnHost) 
	{
		System.out.println(logName + ":Inside the " + "checkOracleVersion()" + ":: "+"targetHost:" + targetHost+" Port :"+portNumber+" SID :"+serviceName+":Current time::"+new java.util.Date() );
			
		final String methodName 			= "checkOracleVersion()";
		java.sql.Statement stmt 			= null;
		java.sql.ResultSet rs 				= null;
		java.sql.Connection conn 			= null;
		String version 						= "select version from v$instance";
		String containerVersion				= "select name from V$CONTAINERS order by con_id";
		int majorOracleVersion 				= 11;
		java.util.ArrayList verAryList 		= new java.util.ArrayList();
		String isContainerDatabase 			= "false";
		String containerName 				= "false";
		java.util.Properties props 			= new java.util.Properties();
		String validIpAddres 				= com.eg.IPV6Helper.getValidIPAddress(targetHost);	
		// Tries the SID form host:port:sid first. Only on failure does it try the service-name
		// form host:port/service below.
		String url 							= "jdbc:oracle:thin:@"+validIpAddres+":"+portNumber+":"+serviceName;
		props.put("user",user);
		props.put("password",password);
		System.out.println(logName + ":Inside the " + methodName + " Before checkconnection()1:: "+"targetHost:" + validIpAddres +" Port :"+portNumber+" SID :"+serviceName+":Current time::"+new java.util.Date() );
		
		conn = checkConnection("oracle.jdbc.driver.OracleDriver",url,props, logName);
		System.out.println(logName + ":Inside the " + methodName + " After checkconnection()1:: "+"targetHost:" + validIpAddres +" Port :"+portNumber+" SID :"+serviceName+":Current time::"+new java.util.Date() );
		if ( conn == null ) 
		{
			
			// The "/" in this URL is what makes checkConnection log the failure and pause 10
			// seconds. A failure with the first URL returns without waiting.
			url = "jdbc:oracle:thin:@"+validIpAddres+":"+portNumber+"/"+serviceName;
			System.out.println(logName + ":Inside the " + methodName + " Before checkconnection()2:: "+"targetHost:" + validIpAddres +" Port :"+portNumber+" SID :"+serviceName+":Current time::"+new java.util.Date() );

			conn = checkConnection("oracle.jdbc.driver.OracleDriver",url,props, logName);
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
			// The version is added before the container checks, so it is present even when the CDB
			// queries throw.
			verAryList.add(new Integer(majorOracleVersion));
			closeRs(rs);
			rs = null;

			// Container detection runs only for release 12 and up. Older releases always report
			// "false" for both flags.
			if (majorOracleVersion >= 12) 
			{
				rs = stmt.executeQuery("select cdb from v$database");
				while(rs.next())
				{
					// CDB is "YES" or "NO"; if several rows come back, the last one decides.
					if(rs.getString(1).trim().equalsIgnoreCase("yes"))
						isContainerDatabase = "true";
					else
						isContainerDatabase = "false";
				}
				rs = null;
				if(isContainerDatabase.equalsIgnoreCase("true"))
				{
					rs = stmt.executeQuery(containerVersion);
					// containerName becomes "true" as soon as any container is named CDB$ROOT.
					// Rows come back in con_id order, so the root is normally found on the first
					// row.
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
			
			// The order of these two adds is the contract read by callers: containerName first,
			// then isContainerDatabase.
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
	 * Same as the overload above, but both connection attempts go through the mapIPaddr-aware
	 * checkConnection.
	 */
	public static ArrayList checkOracleVersion(String logName,String targetHost,String portNumber,String serviceName,String  user,String password,boolean deployAgentOnHost,Hashtable mapIPaddr) 
	{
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
		
		conn = checkConnection("oracle.jdbc.driver.OracleDriver",url,props, logName,mapIPaddr);
		System.out.println(logName + ":Inside the " + methodName + " After checkconnection()1:: "+"targetHost:" + validIpAddres +" Port :"+portNumber+" SID :"+serviceName+":Current time::"+new java.util.Date() );
		if ( conn == null ) {
			 url = "jdbc:oracle:thin:@"+validIpAddres+":"+portNumber+"/"+serviceName;		

			 System.out.println(logName + ":Inside the " + methodName + " Before checkconnection()2:: "+"targetHost:" + validIpAddres +" Port :"+portNumber+" SID :"+serviceName+":Current time::"+new java.util.Date() );
			 
			 conn = checkConnection("oracle.jdbc.driver.OracleDriver",url,props,logName, mapIPaddr);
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
			// The version is added first so that it survives an exception in the container queries
			// below.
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
			
			// containerName always sits at index 1 and isContainerDatabase at index 2.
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
	 * Uses the default 60-second connect timeout.
	 */
	private static Connection checkConnection( String dbType, String url, Properties props ,String logName) {
		return checkConnection(dbType, url, props , 60, logName);
	}
	
	/**
	 * Uses the default 60-second connect timeout and passes mapIPaddr through.
	 */
	private static Connection checkConnection( String dbType, String url, Properties props ,String logName,Hashtable mapIPaddr) {
		return checkConnection(dbType, url, props , 60, logName, mapIPaddr);
	}

	/**
	 * Connects on a separate DBConnectionThread bounded by timeOut seconds. It returns the
	 * connection, or null on any failure. The caller owns the returned connection and must close
	 * it.
	 */
	private static Connection checkConnection( String dbType, String url, Properties props, int timeOut, String logName ) {
		long stime = System.currentTimeMillis();
		try {
			DBConnectionThread checkConn = new DBConnectionThread(logName,dbType,url,props,true,timeOut);			
			// The timeout is given in seconds but runThread takes milliseconds, so 60 becomes
			// 60000.
			runThread(checkConn,"ConnectionManager",timeOut*1000);	
			Connection conn = checkConn.connection;
			// A failure inside the thread is reported through excpn rather than thrown. A null
			// connection with no excpn is returned as is.
			if ( checkConn.excpn != null ) {
				printOut(logName+" url:"+url);
				// Only service-name URLs, which contain "/", are logged and followed by the
				// 10-second pause. SID URLs fail quietly so that the caller can retry with the
				// other form.
				if ( url.indexOf("/") > -1 ) {
					printOut(logName+":endtime:"+(new java.util.Date()));
					printOutStackTrace(logName + " Error while getting connection " + " URL is::" + url + " Exception::" ,checkConn.excpn);
					
					long now = System.currentTimeMillis();
					// Writes the "stuck" message to the error file only when this attempt,
					// including the thread wait, took at least 60 seconds.
					if	(now-stime >= 60*1000) {
						System.out.println(logName+"  test got stuck while getting connection...");
						putErrorMessageToLogfile(" got stuck while getting connection... " + " URL is::" + url + " Exception::"+String.valueOf(checkConn.excpn.getMessage()));
						stime = now;
					}
					
					try {Thread.sleep(10*1000);} catch(Exception exp){printOut(logName+exp.toString());}
					
					printOut(logName+" CheckConnection end:: After waits for 10 seconds.. "+(new java.util.Date()));
				}
				
				return null;
			}
			
			printOut(logName+" Connection established successfully.. "+"url:"+url+" "+(new java.util.Date()));
			return conn;
		} catch (Exception e) {
			printOut(logName+" url:"+url);
			// The thrown-exception path mirrors the excpn path: it logs and pauses only for "/"
			// URLs, and always returns null.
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
}
