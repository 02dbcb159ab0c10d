/*
 * Validates MySQL connection settings passed as "-name:value" arguments. The constructor parses
 * them into fields, decrypting the passwords, works out the SSL flags and keystore paths, and then
 * runs validate() at once. validate() calls checkMySqlConnectivity(), which first reads the server
 * version through getDatabaseVersion() and then opens another connection to run a status query. On
 * failure it uses isIPReachable() and isPortReachable() to pick which row reports the fault. Error
 * text passes between methods through validationErrorMap, and results build up as "label$#$value"
 * strings in validationMsgs. Each method opens and closes its own JDBC connection from the same
 * shared fields.
 */
import com.eg.EgCrypt;
import com.eg.EgInstallInfo;
import com.eg.IPV6Helper;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class MySqlValidator extends EgServerValidator
{

	public String reportingName = "";
	public String test = "";
	public String host = "";
	public String port = "";
	public String user = "";
	public String password = "";
	public String domain = "";
	public String isAgentLess = "";
	public String alMode = "";
	public String alUser = "";
	public String alPassword = "";
	public boolean isConnectivityOk = true;
	public boolean isExternalTest = false;
	public boolean meAgentLess = false;
	/**
	 * Raw "-ssl" value. isSSL is the flag the connection code actually reads.
	 */
	private String ssl = "false";
    /**
     * Defaults to the "mysql" schema unless a "-db" argument overrides it. It appears in
     * connection URLs and in the database privilege query.
     */
    private String dbName = "mysql";
	

	
	public String validationErrorMsg = "";
	/**
	 * Stays null until the end of the constructor, so validate() must not run before it is created
	 * there.
	 */
	public ArrayList validationMsgs = null;
	/**
	 * Holds error text under "MySql_Connectivity", "MySql_User_privileges" and
	 * "MySql_DB_privileges". Later checks overwrite earlier entries under the same key.
	 */
	public Hashtable validationErrorMap = new Hashtable();
	
	/**
	 * The trust and client keystore paths are filled only when both SSL and CA verification are
	 * on, and only on the operating systems matched in the constructor.
	 */
	private String trustCertificate = "";
	private String trustCertificatePassword = "";
	private String verifyCA = "";
	private boolean isVerifyCA = false;
	private String keyCertificate = "";
	private String keyCertificatePassword = "";
	private boolean isSSL = false;
	private String allowPublicKey = "";
	private boolean isAllowPublicKey = false;
	
	
	public MySqlValidator(String[] args, Boolean isEncrypted)
	{
		// The superclass receives the same raw arguments before this class parses them.
		super(args);
		
		if(args != null && args.length > 0)
		{
			for(int i = 0; i < args.length; i++)
			{
				String field = args[i];
				// Each argument is split at its first colon, so "-host:db1:3306" yields name
				// "-host" and value "db1:3306". An argument with no colon makes indexOf return -1,
				// and substring then throws.
				String name = field.substring(0, field.indexOf(":"));
				String value = field.substring(field.indexOf(":") + 1);
							
				// Only the name is trimmed. The value is kept exactly as given, including any
				// spaces.
				name  = name.trim();
			
				if(name != null && name.equalsIgnoreCase("-host"))
				{
					host = value;
				}
				else if(name != null && name.equalsIgnoreCase("-port"))
				{
					port = value;
				}
				else if(name != null && name.equalsIgnoreCase("-db"))
				{
					dbName = value;
				}				
				else if(name != null && name.equalsIgnoreCase("-rptname"))
				{
					reportingName = value;
				}
				else if(name != null && name.equalsIgnoreCase("-test"))
				{
					test = value;
				}
				else if(name != null && name.equalsIgnoreCase("-userName"))
				{
					user = value;
				}
				else if(name != null && name.equalsIgnoreCase("-password"))
				{
					// The decrypted text is cut at the first "~EG~" marker, and only the part
					// before it is kept as the password. The other three password arguments are
					// handled the same way.
					String pwd = EgCrypt.decrypt(value);
					if(pwd.indexOf("~EG~") != -1)
					{
						pwd = pwd.substring(0,pwd.indexOf("~EG~"));
					}
					password = pwd;
				} 				
				else if(name != null && name.equalsIgnoreCase("-agentless"))
				{
					isAgentLess = value;
					// Only "y", in any case, sets meAgentLess. Any other value, "yes" included,
					// rewrites isAgentLess to "false".
					if(isAgentLess != null && isAgentLess.equalsIgnoreCase("y"))
					{
						meAgentLess = true;
					}
					else
					{
						isAgentLess="false";
					}
				}
				else if(name != null && name.equalsIgnoreCase("-almode"))
				{
					alMode = value;
				}
				else if(name != null && name.equalsIgnoreCase("-aluser"))
				{
					alUser = value;
				}
				else if(name != null && name.equalsIgnoreCase("-alpassword"))
				{
					String alPwd = EgCrypt.decrypt(value);
					if(alPwd.indexOf("~EG~") != -1)
					{
						alPwd = alPwd.substring(0,alPwd.indexOf("~EG~"));
					}
					alPassword = alPwd;
				} 			
				// SSL 
				else if(name != null && name.equalsIgnoreCase("-ssl"))
				{
					ssl = value;
				}
				else if(name != null && name.equalsIgnoreCase("-truststore_password"))
				{
					String pwd1 = EgCrypt.decrypt(value);
					if(pwd1.indexOf("~EG~") != -1)
					{
						pwd1 = pwd1.substring(0,pwd1.indexOf("~EG~"));
					}
					trustCertificatePassword = pwd1;
				} 
				else if(name != null && name.equalsIgnoreCase("-keystore_password"))
				{
					String pwd2 = EgCrypt.decrypt(value);
					if(pwd2.indexOf("~EG~") != -1)
					{
						pwd2 = pwd2.substring(0,pwd2.indexOf("~EG~"));
					}
					keyCertificatePassword = pwd2;
				}
				else if(name != null && name.equalsIgnoreCase("-verify_ca"))
				{
					verifyCA = value;
				}
				else if(name != null && name.equalsIgnoreCase("-allow_public_key"))
				{
					allowPublicKey = value;
				}
				
				// These flags are rechecked after every argument, so "-ssl", "-verify_ca" and
				// "-allow_public_key" may come in any order. Each accepts "true" or "yes" in any
				// case, and once a flag is set it never goes back to false.
				if(ssl != null && "true".equalsIgnoreCase(ssl) || "yes".equalsIgnoreCase(ssl))
				{
					isSSL = true;
				}
				
				if(verifyCA != null && "true".equalsIgnoreCase(verifyCA) || "yes".equalsIgnoreCase(verifyCA))
				{
					isVerifyCA = true;
				}
				
				if(allowPublicKey != null && "true".equalsIgnoreCase(allowPublicKey) || "yes".equalsIgnoreCase(allowPublicKey))
				{
					isAllowPublicKey = true;
				}
				
				// The keystore paths depend on both flags. Because the check runs after every
				// argument, the paths get set as soon as the second of the two flags has been
				// parsed.
				if(isSSL && isVerifyCA){
					
					String osName = System.getProperty ("os.name").toLowerCase();
					// Windows names get backslash paths, and names containing "nix", "nux" or
					// "aix" get slash paths. Any other OS name leaves both paths empty.
					if (osName.indexOf("win") > -1)
					{
						trustCertificate = EgInstallInfo.getInstallDir()+"\\jre\\lib\\security\\cacerts";
						keyCertificate = EgInstallInfo.getInstallDir()+"\\jre\\lib\\security\\keystore";
					}
					else if(osName.indexOf("nix") > -1 || osName.indexOf("nux") > -1 || osName.indexOf("aix") > -1)
					{
						trustCertificate = EgInstallInfo.getInstallDir()+"/jre/lib/security/cacerts";
						keyCertificate = EgInstallInfo.getInstallDir()+"/jre/lib/security/keystore";  	
						
					}
				
				}
			}   		
		}
		// Validation runs inside the constructor, so results are ready as soon as the object
		// exists.
		validationMsgs = new ArrayList();
		validate();
	}
	
	/**
	 * Always tries to add three rows in this order: connectivity, host, port. When the connection
	 * fails, the first failing check among IP and then port decides the wording.
	 */
	public void validate()
	{
		try
		{
			if(!checkMySqlConnectivity())
			{
				if(!isIPReachable()) 
				{
					validationMsgs.add("MySQL Server Connectivity$#$Failed");
					validationMsgs.add("Host IP/Name$#$Host IP/Name  '"+host+"' is invalid or Host IP/Name is unreachable");
					validationMsgs.add("Port$#$NA");
				}
				else if(!isPortReachable())
				{
					validationMsgs.add("MySQL Server Connectivity$#$Failed");    
					validationMsgs.add("Host IP/Name$#$OK");
					validationMsgs.add("Port$#$Port settings is incorrect");
				}
				else
				{
					// Reads the error text stored under "MySql_Connectivity" by
					// checkMySqlConnectivity() or getDatabaseVersion().
					String value = (String)validationErrorMap.get("MySql_Connectivity"); 
					validationMsgs.add("MySQL Server Connectivity$#$"+value);
					validationMsgs.add("Host IP/Name$#$OK");
					validationMsgs.add("Port$#$OK");
				}      	
			}
			else
			{
				validationMsgs.add("MySQL Server Connectivity$#$OK");
				validationMsgs.add("Host IP/Name$#$OK");
				validationMsgs.add("Port$#$OK");
			}

		}
		catch(Exception ex)
		{
			// Exceptions are printed and swallowed, so validationMsgs can end up with fewer than
			// three rows.
			ex.printStackTrace();      
		}

	}
  

	/**
	 * Returns the isConnectivityOk field. It starts true and is only ever set to false, so once
	 * set false it stays false across later calls.
	 */
	public boolean checkMySqlConnectivity()
	{
		int errorCode = 0;
		ResultSet rs = null;
		Statement st = null;
		Connection con = null;
		String version_query = "show global status";
		double dbVersion = getDatabaseVersion();
		// A version of 0 means getDatabaseVersion() failed to connect or parse. Any connection
		// error text is already in validationErrorMap by then, so no second connection is tried.
		if(dbVersion <= 0)
		{
			return false;
		}
	
		
		
		// Servers from version 5 on get "show global status", and older ones get "show status".
		if(dbVersion >= 5)
		{
			version_query = "show global status";
		}
		else
		{
			version_query = "show status";
		}
		
		try
		{
			// change host name
			host = IPV6Helper.getValidIPAddress(host);
			Class.forName("com.mysql.cj.jdbc.Driver");

			String connStr = "";
			if (isSSL){

				if (isVerifyCA){
					connStr = "jdbc:mysql://" + host + ":" + port + "/"+dbName+"?verifyServerCertificate=true&useSSL=true&requireSSL=true&serverTimezone=UTC";
				}else {
					connStr = "jdbc:mysql://" + host + ":" + port + "/"+dbName+"?verifyServerCertificate=false&useSSL=true&requireSSL=true&serverTimezone=UTC";
				}

			} else {
				connStr = "jdbc:mysql://" + host + ":" + port + "/"+dbName+"?useSSL=false&serverTimezone=UTC";
			}
			
			// Every branch above already ends in a query string that starts with "?", so this
			// option is always appended with "&".
			if (isAllowPublicKey){
				connStr = connStr + "&allowPublicKeyRetrieval=true";
			} else{
				connStr = connStr + "&allowPublicKeyRetrieval=false";
			}
			
			String url = new String(connStr);
			
			System.out.println(" MySQL Validator.. url :" + url);

			// Credentials go in Properties, not the URL, so the printed URL carries no user or
			// password.
			Properties props = new Properties();
			props.put("user", user);
			props.put("password", password);
			
			if (isSSL && isVerifyCA){
				
				props.setProperty("trustCertificateKeyStoreUrl","file:"+ trustCertificate + "");
				props.setProperty("trustCertificateKeyStorePassword", trustCertificatePassword);
				
				// A client keystore password of "none", in any case, skips the client keystore and
				// sends only the trust store.
				if(keyCertificatePassword != null && ! keyCertificatePassword.equalsIgnoreCase("none") && keyCertificate != null){
					props.setProperty("clientCertificateKeyStoreUrl","file:"+ keyCertificate);
					props.setProperty("clientCertificateKeyStorePassword", keyCertificatePassword);		 
				}
			}

			con = DriverManager.getConnection(url, props);

			con.setAutoCommit(false);
			// Auto-commit is off, so the commit below ends the read-only transaction before the
			// connection is closed.
			con.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

			// Create a statement object that we can use for running various
			// SQL statements commands against the database.
			st = con.createStatement();
			rs = st.executeQuery(version_query);
			// The first value is read and thrown away. Success here means only that the query ran.
			if(rs.next())
			{
				rs.getString(1);
			}
			rs.close();
			st.close();
			con.commit();
			con.close();
		}		
		catch(SQLException ex)
		{
			ex.printStackTrace();
			errorCode = ex.getErrorCode();
			String msg = ex.getMessage();
			isConnectivityOk  = false;
			String sqlerr =  getStackTraceAsString(ex);	
			// set when missing privileges explain the failure
			boolean isRevoke = false;
			
			// Privilege checks run only for version 5 and up. If the user lacks user-level
			// privileges, the database-level message replaces that text whenever the database
			// check also returns "NO".
			if(dbVersion >= 5.0)
			{
				String priviliges = checkMySqlUserPrivilleges();
				if(priviliges != null && priviliges.equalsIgnoreCase("NO"))
				{
					msg = (String)validationErrorMap.get("MySql_User_privileges");
					
					String dbPrivileges = checkDBPrivilleges();
					if(dbPrivileges != null && dbPrivileges.equalsIgnoreCase("NO"))
					{
						msg = (String)validationErrorMap.get("MySql_DB_privileges");
					}
					
					isRevoke = true;
				}

			}

			// Keeps only the text before the first occurrence of "at" in the stack trace string,
			// which drops the frame lines.
			if(sqlerr != null && sqlerr.indexOf("at") > 0)
			{
				sqlerr = sqlerr.substring(0, sqlerr.indexOf("at"));
			}

			// When privileges explain the failure, msg holds text taken from validationErrorMap,
			// and only that text is trimmed.
			if(isRevoke)
			{
				msg = msg.trim();
			}
			
			validationErrorMsg  = (isRevoke) ? msg : sqlerr;
			
			// Colons are replaced by spaces: "java.sql.SQLException: Access denied" becomes
			// "java.sql.SQLException Access denied".
			if(validationErrorMsg != null && validationErrorMsg.indexOf(":") > 0)
			{
				StringTokenizer st1 = new StringTokenizer(validationErrorMsg,":");
				StringBuffer sb = new StringBuffer();
				while(st1.hasMoreTokens())
				{
					String s1 = st1.nextToken();
					sb.append(s1.trim()+" ");
				}
				validationErrorMsg = sb.toString();
				validationErrorMsg = validationErrorMsg.trim();
			}
			
			validationErrorMap.put("MySql_Connectivity",validationErrorMsg);
			
			if(rs != null)
			{
				try{rs.close();}
				catch(Exception e){}
			}
			if(st != null)
			{
				try{st.close();}
				catch(Exception e){}
			}
			
			// No null check is needed here, because a failure from a null connection is caught and
			// ignored.
			try{con.close();}
			catch(Exception e){}
		}		

		catch (Exception ex)
		{
			// Covers failures outside SQLException, such as the driver class not loading. The raw
			// truncated trace is stored, with no privilege lookup.
			isConnectivityOk = false;
			String sqlerr =  getStackTraceAsString(ex);
			if(sqlerr != null && sqlerr.indexOf("at") > 0)
			{
				sqlerr = sqlerr.substring(0, sqlerr.indexOf("at"));
			}
			validationErrorMsg = sqlerr;
			validationErrorMap.put("MySql_Connectivity",validationErrorMsg);
		}

		finally
		{
			if(rs != null)
			{
				try{rs.close();}
				catch(Exception e){}
			}
			if(st != null)
			{
				try{st.close();}
				catch(Exception e){}
			}
			if(con != null)
			{
				try{con.close();}
				catch(Exception e){}
			}
		}
		return isConnectivityOk;
	}

	
	/**
	 * Returns the server version as major.minor in a double, or 0.0 when the connection or the
	 * parsing fails.
	 */
	public double getDatabaseVersion()
    {
		Connection con = null;
        double dbVer = 0.0;
        String ver = "";
        int errorCode = 0;
        String sqlerr = "";
		try
        {
            // change host name
        	host = IPV6Helper.getValidIPAddress(host);
        	Class.forName("com.mysql.cj.jdbc.Driver");
            
            String connStr = "";
			if (isSSL){

				if (isVerifyCA){
					connStr = "jdbc:mysql://" + host + ":" + port + "/"+dbName+"?verifyServerCertificate=true&useSSL=true&requireSSL=true&serverTimezone=UTC";
				}else {
					connStr = "jdbc:mysql://" + host + ":" + port + "/"+dbName+"?verifyServerCertificate=false&useSSL=true&requireSSL=true&serverTimezone=UTC";
				}

			} else {
				connStr = "jdbc:mysql://" + host + ":" + port + "/"+dbName+"?useSSL=false&serverTimezone=UTC";
			}
			
			if (isAllowPublicKey){
				connStr = connStr + "&allowPublicKeyRetrieval=true";
			} else{
				connStr = connStr + "&allowPublicKeyRetrieval=false";
			}
			
			String url = new String(connStr);

			Properties props = new Properties();
			props.put("user", user);
			props.put("password", password);
			
			if (isSSL && isVerifyCA){
				
				props.setProperty("trustCertificateKeyStoreUrl","file:"+ trustCertificate + "");
				props.setProperty("trustCertificateKeyStorePassword", trustCertificatePassword);
				
				if(keyCertificatePassword != null && ! keyCertificatePassword.equalsIgnoreCase("none") && keyCertificate != null){
					props.setProperty("clientCertificateKeyStoreUrl","file:"+ keyCertificate);
					props.setProperty("clientCertificateKeyStorePassword", keyCertificatePassword);		 
				}
			}
			
            con = DriverManager.getConnection(url, props);
            java.sql.DatabaseMetaData dmt = con.getMetaData();
			ver = dmt.getDatabaseProductVersion();
		}
       
		catch(SQLException ex)
		{
			ex.printStackTrace();
			errorCode = ex.getErrorCode();
			String msg = ex.getMessage();
			isConnectivityOk  = false;
			sqlerr =  getStackTraceAsString(ex);
			String msg1 = "";
			
			// MySQL error codes 1044, 1045, 1049 and 1146 get fixed readable messages. Any other
			// code falls back to the truncated stack trace text.
			switch (errorCode)
			{
			case 1044:
				msg1 = " User '"+user+"' doesn't have privilege to access database";
				msg = msg1;
				break;
			case 1045:
				msg1 = " Invalid username/password; logon denied Or User Permission denied on database";
				msg = msg1;
				break;
			case 1049:
				msg1 = " Invalid database Or database unavailable";		
				msg = msg1;
				break;
			case 1146:
				msg1 = " User '"+user+"' doesn't have privilege to access database";
				msg = msg1;
				break;
			default:
				break;
			}

			if(sqlerr != null && sqlerr.indexOf("at") > 0)
			{
				sqlerr = sqlerr.substring(0, sqlerr.indexOf("at"));
			}

			validationErrorMsg  = msg1;
			
			if(errorCode == 1044 || errorCode == 1045 || errorCode == 1049 || errorCode == 1146)
			{
				// The fixed messages begin with a space, which is trimmed here.
				validationErrorMsg  = validationErrorMsg.trim();
			}
			else
			{
				validationErrorMsg  = sqlerr;
			}
			if(validationErrorMsg != null && validationErrorMsg.indexOf(":") > 0)
			{
				StringTokenizer st = new StringTokenizer(validationErrorMsg,":");
				StringBuffer sb = new StringBuffer();
				while(st.hasMoreTokens())
				{
					String s1 = st.nextToken();
					sb.append(s1.trim()+" ");
				}
				validationErrorMsg = sb.toString();
				validationErrorMsg = validationErrorMsg.trim();
			}
			validationErrorMap.put("MySql_Connectivity",validationErrorMsg);
		}

		catch (Exception ex)
		{
			// Unlike the SQLException path, this path leaves isConnectivityOk unchanged.
			sqlerr =  getStackTraceAsString(ex);
			if(sqlerr != null && sqlerr.indexOf("at") > 0)
			{
				sqlerr = sqlerr.substring(0, sqlerr.indexOf("at"));
			}
			validationErrorMsg = sqlerr;
			validationErrorMap.put("MySql_Connectivity",validationErrorMsg);
		}

		finally
		{
			try
			{
				if(con != null)
				{
					con.close();
				}
			}
			catch(Exception e)
			{}
		}
		System.out.println("[EGMySqlStatTest]-dbversion : "+ver);
		// "8.0.33" has three tokens, so major "8" and minor "0" give "8.0", parsed as 8.0. With
		// only two tokens, as in "10.4", just the major part is kept and the result is 10.0. After
		// a failed connection ver is empty, so the result stays 0.0.
		StringTokenizer st = new StringTokenizer(ver,".");
		int count = 0;
		String major = "";
		String minor = "";
		count = st.countTokens();
		String dbver = "";
		// At most two tokens are taken: the first is the major part, and the loop stops after the
		// second.
		while(st.hasMoreTokens())
		{
			if(major.equalsIgnoreCase(""))
			{
				major = st.nextToken();
			}
			else 
			{
				minor = st.nextToken();
				break;
			}
		}
		
		

		if( count >= 3)
		{
			dbver = major + "." + minor;
		}
		else
		{
			dbver = major;
		}
		dbver = dbver.trim();
		try
		{
			if (dbver != null && dbver.length() > 0) 
			{    
				dbVer = Double.parseDouble(dbver);
			}
		}
		catch(Exception e)
		{
			// A version that cannot be parsed, such as "5-log", is treated like a failed
			// connection.
			dbVer = 0.0;
		}   
		return dbVer;
    }	
	
	/**
	 * Returns "NO" when SELECT, PROCESS or RELOAD is missing as a grantable privilege, and stores
	 * a message under "MySql_User_privileges". Otherwise it returns "NA", including on any error,
	 * and the caller acts only on "NO".
	 */
	public String checkMySqlUserPrivilleges( )
	{
		int errorCode = 0;
		ResultSet rs = null;
		PreparedStatement st = null;
		Connection con = null;
		String result = "NA";
		int isSelectPriv = 0;
		int isProcessPriv = 0;
		int isReloadPriv = 0;
		
		String privName = "";
		String grantable = "";
		

		String privileges_query = "select PRIVILEGE_TYPE,IS_GRANTABLE from USER_PRIVILEGES where GRANTEE in(?,?) or REPLACE(GRANTEE,'''','') = CURRENT_USER()";
		// Quoted as 'user'@'host' to match the format of the GRANTEE column. The query also
		// matches the unquoted grantee against CURRENT_USER().
		String remoteGrantee = "'"+user+"'@'"+host+"'";
		String localGrantee = "'"+user+"'@'localhost'";
		
		try
		{
			Class.forName("com.mysql.cj.jdbc.Driver");
			String connStr = "";
			if (isSSL){

				if (isVerifyCA){
					connStr = "jdbc:mysql://" + host + ":" + port + "/information_schema?verifyServerCertificate=true&useSSL=true&requireSSL=true&serverTimezone=UTC";
				}else {
					connStr = "jdbc:mysql://" + host + ":" + port + "/information_schema?verifyServerCertificate=false&useSSL=true&requireSSL=true&serverTimezone=UTC";
				}

			} else {
				connStr = "jdbc:mysql://" + host + ":" + port + "/information_schema?useSSL=false&serverTimezone=UTC";
			
			}
			
			if (isAllowPublicKey){
				connStr = connStr + "&allowPublicKeyRetrieval=true";
			} else{
				connStr = connStr + "&allowPublicKeyRetrieval=false";
			}
			
			String url = new String(connStr);
			Properties props = new Properties();
			props.put("user", user);
			props.put("password", password);
			
			if (isSSL && isVerifyCA){
				
				props.setProperty("trustCertificateKeyStoreUrl","file:"+ trustCertificate + "");
				props.setProperty("trustCertificateKeyStorePassword", trustCertificatePassword);
				
				if(keyCertificatePassword != null && ! keyCertificatePassword.equalsIgnoreCase("none") && keyCertificate != null){
					props.setProperty("clientCertificateKeyStoreUrl","file:"+ keyCertificate);
					props.setProperty("clientCertificateKeyStorePassword", keyCertificatePassword);		 
				}
			}
			
			con = DriverManager.getConnection(url, props);

			con.setAutoCommit(false);
			con.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

			// Create a statement object that we can use for running various
			// SQL statements commands against the database.
			st = con.prepareStatement(privileges_query);
			st.setString(1, remoteGrantee);
			st.setString(2, localGrantee);
			rs = st.executeQuery();
		
			while(rs.next())
			{
				privName = rs.getString(1);
				grantable = rs.getString(2);
				if(privName != null)
				{
					if(privName.equalsIgnoreCase("SELECT"))  
					{
						// A privilege counts only when IS_GRANTABLE is "YES", so a privilege held
						// without the grant option is reported as missing.
						if(grantable.equalsIgnoreCase("YES"))  
						{
							isSelectPriv = 1;
						}
					}
					else if(privName.equalsIgnoreCase("PROCESS"))  
					{
						if(grantable.equalsIgnoreCase("YES"))  
						{
							isProcessPriv = 1;
						}
					}
					else if(privName.equalsIgnoreCase("RELOAD"))  
					{
						if(grantable.equalsIgnoreCase("YES"))  
						{
							isReloadPriv = 1;
						}
					}
				}
			}
			String privsName = "";
			String message = "";
			
			// Missing all three gives "User lacks in  Select ,Process,Reload Privileges". Missing
			// only Process gives "User lacks in Process Privilege Privileges". Missing Process and
			// Reload gives "User lacks in Process Privilege,Reload Privileges".
			if(isSelectPriv == 0)
				privsName = "User lacks in  Select ";
			if(isProcessPriv == 0)
				privsName = (isSelectPriv == 0) ? privsName+",Process" : "User lacks in Process Privilege";
			if(isReloadPriv == 0 )
				privsName = (isSelectPriv == 0 || isProcessPriv == 0 ) ? privsName+",Reload" : "User lacks in  Reload Privilege";
			
			
			
			if(isSelectPriv == 0 || isProcessPriv == 0 || isReloadPriv == 0 )
			{
				message = privsName+" Privileges";
				validationErrorMap.put("MySql_User_privileges",message);
				result = "NO";
			}
			
			rs.close();
			st.close();
			con.commit();
			con.close();
									
		}
		catch(SQLException ex)
		{			
			// A failed lookup returns "NA", so the caller keeps the original SQL error text.
			errorCode = ex.getErrorCode();
			String msg = ex.getMessage();
			String sqlerr =  getStackTraceAsString(ex);			
			result = "NA";	
		}
		
		catch(Exception ex)
		{
			result = "NA";
			String sqlerr =  getStackTraceAsString(ex);				
		}
		
		finally
		{
			if(rs != null)
			{
				try{rs.close();}
				catch(Exception e){}
			}
			if(st != null)
			{
				try{st.close();}
				catch(Exception e){}
			}
			if(con != null)
			{
				try{con.close();}
				catch(Exception e){}
			}
		}
			

		return result;

	}
	
	/**
	 * Looks up the select_priv flag for dbName in the db table. Returns "YES" if any matching row
	 * has "Y", "NO" with a stored message if none does or no row matches, and "NA" on any error.
	 */
	public String checkDBPrivilleges( )
	{
		int errorCode = 0;
		ResultSet rs = null;
		PreparedStatement st = null;
		Connection con = null;
		String result = "NA";
		int isSelectPriv = 0;
		
		String privName = "";
		

		// Rows match when "user:host" equals one of the two forms built below, or when "user@host"
		// equals CURRENT_USER().
		String db_privileges_query = "select select_priv from db where db=? and (concat(user,':',host) in (?,?) or concat(user,'@',host) = CURRENT_USER())";
		String remoteUser = user+":"+host;
		String localUser = user+":localhost";

		try
		{
			Class.forName("com.mysql.cj.jdbc.Driver");

			String connStr = "";
			if (isSSL){

				if (isVerifyCA){
					connStr = "jdbc:mysql://" + host + ":" + port + "/"+dbName+"?verifyServerCertificate=true&useSSL=true&requireSSL=true&serverTimezone=UTC";
				}else {
					connStr = "jdbc:mysql://" + host + ":" + port + "/"+dbName+"?verifyServerCertificate=false&useSSL=true&requireSSL=true&serverTimezone=UTC";
				}

			} else {
				// Without SSL the URL always names the mysql schema. The SSL branches use dbName,
				// and the unqualified db table is looked up in whichever schema the URL names.
				connStr = "jdbc:mysql://" + host + ":" + port + "/"+"mysql" +"?useSSL=false&serverTimezone=UTC";
			}
			
			if (isAllowPublicKey){
				connStr = connStr + "&allowPublicKeyRetrieval=true";
			} else{
				connStr = connStr + "&allowPublicKeyRetrieval=false";
			}
			
			String url = new String(connStr);
			Properties props = new Properties();
			props.put("user", user);
			props.put("password", password);
			
			if (isSSL && isVerifyCA){
				
				props.setProperty("trustCertificateKeyStoreUrl","file:"+ trustCertificate + "");
				props.setProperty("trustCertificateKeyStorePassword", trustCertificatePassword);
				
				if(keyCertificatePassword != null && ! keyCertificatePassword.equalsIgnoreCase("none") && keyCertificate != null){
					props.setProperty("clientCertificateKeyStoreUrl","file:"+ keyCertificate);
					props.setProperty("clientCertificateKeyStorePassword", keyCertificatePassword);		 
				}
			}

			con = DriverManager.getConnection(url, props);

			con.setAutoCommit(false);
			con.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

			// Create a statement object that we can use for running various
			// SQL statements commands against the database.
			st = con.prepareStatement(db_privileges_query);
			st.setString(1, dbName);
			st.setString(2, remoteUser);
			st.setString(3, localUser);
			rs = st.executeQuery();
		
			while(rs.next())
			{
				privName = rs.getString(1);
				
				if(privName != null)
				{
					// One row with "Y" is enough. Later rows cannot reset the result.
					if(privName.equalsIgnoreCase("Y"))  
					{
						isSelectPriv = 1;
						result = "YES";
					}
				}
			}
			
			String message = "";
			
			if(isSelectPriv == 0)
			{
				message = "User doesn't  Select Privilege on '"+dbName+"' database ";
				validationErrorMap.put("MySql_DB_privileges",message);
				result = "NO";
			}
			
			rs.close();
			st.close();
			con.commit();
			con.close();
									
		}
		catch(SQLException ex)
		{			
			errorCode = ex.getErrorCode();
			String msg = ex.getMessage();
			String sqlerr =  getStackTraceAsString(ex);			
			result = "NA";			
			
		}
		
		catch(Exception ex)
		{
			result = "NA";
			String sqlerr =  getStackTraceAsString(ex);				
		}
		
		finally
		{
			if(rs != null)
			{
				try{rs.close();}
				catch(Exception e){}
			}
			if(st != null)
			{
				try{st.close();}
				catch(Exception e){}
			}
			if(con != null)
			{
				try{con.close();}
				catch(Exception e){}
			}
		}
			

		return result;

	}
	
	/**
	 * Returns the live list after printing it. Each entry has the form "label$#$value".
	 */
	public ArrayList getValidationMsgs()
	{
		System.out.println("########getting Validation Hashtable---->"+validationMsgs);
		return validationMsgs; 

	}
    

}
