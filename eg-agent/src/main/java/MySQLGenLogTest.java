/*
 * Checks whether a MySQL server's general query log is on and, if so, reports the log file's size
 * and growth as measures. The constructor reads the test parameters once, builds the JDBC URL and
 * connection properties (with optional SSL trust and client keystores), and finds the operating
 * system. Each computeMeasures call opens a fresh connection, reads the log status, data directory
 * and log file name, and closes the connection. It then sizes the file on disk and keeps
 * prevFileSize across calls so that the next call can work out a growth rate.
 */
import com.eg.EgInstallInfo;
import com.eg.EgTesterInfo;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

import com.eg.EgCrypt;

public class MySQLGenLogTest extends GenericTest
{

	private String dbName        = "";
	private String userName      = "";
	private String password      = "";
	private Properties props = null;

	private String mysqlURL = "";


	/**
	 * Shared by every instance; filled once per JVM from EgTesterInfo the first time a test is
	 * built, with sync0 as the lock.
	 */
	private static String fieldSep = new String("");
	private static String sync0    = new String("x");

	ArrayList al_logFileLines = new ArrayList();

	private boolean isFirstTime = true;
	private long oldFileSize = 0;
	private long prevFileSize = 0;

	/**
	 * Both are reset or recomputed on each run; growth_Rate keeps its last value between runs and
	 * stays 0.0 until a second run computes it.
	 */
	private double file_sizeMB = 0.0;
	private double growth_Rate = 0.0;
    
    private String logFilePath       = "";
    private String UTFString		 = "";
	private boolean isUTF16			 = false;

    private boolean isGeneralLogEnabled = false;

    //ssl variables of agent
    private boolean isSSL = false;
    private String trustCertificate = "";
    private String trustCertificatePassword = "";
    private String verifyCA = "";
    private boolean isVerifyCA = false;
    
    private String keyCertificate = "";
    private String keyCertificatePassword = "";

    private String allowPublicKey = null;
    private boolean isAllowPublicKey = false;
    
    private boolean isWindows = false;
	private boolean isLinux = false;

	/**
	 * Reads the parameters in a fixed order, because the URL and props built here depend on the
	 * credential and flag values set above them.
	 */
	public MySQLGenLogTest( String args[] )
	{
		super( args );

        setMeasureCount(measureCount);

		dbName	    = getValueForParam("db");
		userName    = getValueForParam("userName");
		password    = getValueForParam("password");
		
		//get ssl related password
		verifyCA = getValueForParam("verify_ca");
		trustCertificatePassword = getValueForParam("truststore_password");
		keyCertificatePassword = getValueForParam("keystore_password");
		
		allowPublicKey = getValueForParam("allow_public_key");
		// The flags here and for ssl and verify_ca are on only for "true", "y" or "yes", trimmed
		// and in any case; any other value or null leaves them off.
		if((allowPublicKey != null) && 
				(allowPublicKey.trim().equalsIgnoreCase("true")
						|| allowPublicKey.trim().equalsIgnoreCase("y") 
						|| allowPublicKey.trim().equalsIgnoreCase("yes"))){
			isAllowPublicKey = true;
		} else
			isAllowPublicKey = false;

		// The literals "NULL" and "none" in any case are treated the same as an absent value and
		// become empty strings.
		if( dbName == null || dbName.equalsIgnoreCase("NULL")  || dbName.equalsIgnoreCase("none") ) {
			dbName = "";
		}

		if( userName == null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none") ) {
			userName = "";
		}

		if( password == null || password.equalsIgnoreCase("NULL")  || password.equalsIgnoreCase("none") ) {
			password = "";
		}

		// The length is checked again inside the lock so that two tests built at once do not both
		// query EgTesterInfo.
		if(fieldSep.length() == 0)
		{
			synchronized(sync0)
			{
				if( fieldSep.length() == 0)
				{
					EgTesterInfo egTestInfoObj = new EgTesterInfo("agent");
					fieldSep = egTestInfoObj.getDDSeparator1();
				}
			}
		}

 		// connection properties for the mysql database
		props = new Properties();
		props.setProperty("user", userName);
		// The password parameter is stored encrypted and is decrypted only when placed into the
		// connection properties.
		props.setProperty("password", EgCrypt.decrypt(password) );

		//ssl related parameter
		String valueForParam = getValueForParam("ssl");
		if( valueForParam != null && ( valueForParam.trim().equalsIgnoreCase("true")
				|| valueForParam.trim().equalsIgnoreCase("y") || valueForParam.trim().equalsIgnoreCase("yes"))) {
			isSSL = true;
		}

		if( verifyCA != null && ( verifyCA.trim().equalsIgnoreCase("true")
				|| verifyCA.trim().equalsIgnoreCase("y") || verifyCA.trim().equalsIgnoreCase("yes"))) {
			isVerifyCA = true;
		}
		
		
		if(isSSL){
			if(isVerifyCA){
				mysqlURL = "jdbc:mysql://"+targetHost+":"+portNo+"/"+dbName+"?verifyServerCertificate="+"true"+"&useSSL=true&requireSSL=true&serverTimezone=UTC";
			}
			else {
				mysqlURL = "jdbc:mysql://"+targetHost+":"+portNo+"/"+dbName+"?verifyServerCertificate="+"false"+"&useSSL=true&requireSSL=true&serverTimezone=UTC";
			}
		}
		else {
			mysqlURL = "jdbc:mysql://"+targetHost+":"+portNo+"/"+dbName+"?useSSL=false&serverTimezone=UTC";
		}
		
		if(isAllowPublicKey){
			mysqlURL += "&allowPublicKeyRetrieval=true";
		} else
			mysqlURL += "&allowPublicKeyRetrieval=false";

		//set OS variable
		String os = System.getProperty("os.name").toLowerCase();
		// Any OS name with "nix", "nux" or "aix" counts as Linux; on any other non-Windows OS both
		// flags stay false and the keystore paths stay empty.
		if( os.indexOf("win") > -1 ) {
			isWindows = true;
		} else if( os.indexOf("nix") > -1 || os.indexOf("nux") > -1 
				|| os.indexOf("aix") > -1 ) {
			isLinux = true;
		}

		// Keystore paths point into the agent's bundled JRE security folder; errors are logged for
		// a missing trust path or password, but setup still goes on.
		if( isSSL && isVerifyCA ){
			if( isWindows ) {
				trustCertificate = EgInstallInfo.getInstallDir() + "\\jre\\lib\\security\\cacerts";
				keyCertificate = EgInstallInfo.getInstallDir() + "\\jre\\lib\\security\\keystore";
					
			} else if( isLinux ) {
				trustCertificate = EgInstallInfo.getInstallDir() + "/jre/lib/security/cacerts";
				keyCertificate = EgInstallInfo.getInstallDir() + "/jre/lib/security/keystore";
				
			}

			if( trustCertificate == null || trustCertificate.equalsIgnoreCase("none") 
					|| trustCertificate.equalsIgnoreCase("NULL") ){
				trustCertificate = "";
				logToErrorFile("Error : ", entity+  "trustCertificate key file is null or empty.", "targetHost :" + targetHost +
						" reportingName :" + reportingName + " Port :" + portNo);
			}
			if( trustCertificatePassword == null || trustCertificatePassword.equalsIgnoreCase("none") 
					|| trustCertificatePassword.equalsIgnoreCase("NULL") ){
				trustCertificatePassword = "";
				logToErrorFile("Error : ", entity+  "trustCertificatePassword is null or empty.", "targetHost :" + targetHost +
						" reportingName :" + reportingName + " Port :" + portNo);
			}
			if( keyCertificate == null || keyCertificate.equalsIgnoreCase("none") 
					|| keyCertificate.equalsIgnoreCase("NULL") ){
				keyCertificate = "";
				
			}
			if( keyCertificatePassword == null || keyCertificatePassword.equalsIgnoreCase("none") 
					|| keyCertificatePassword.equalsIgnoreCase("NULL") ){
				keyCertificatePassword = "";
				
			}
			if( isSSL && isVerifyCA ){
				trustCertificatePassword = EgCrypt.decrypt(trustCertificatePassword);
				props.setProperty("trustCertificateKeyStoreUrl", "file:"+trustCertificate);
				props.setProperty("trustCertificateKeyStorePassword", trustCertificatePassword);
				// The client keystore is sent only when a non-blank keystore password was given;
				// the trust store is always set in this branch.
				if( keyCertificatePassword != null && keyCertificatePassword.trim().length() > 0
						&& keyCertificate != null ){
					keyCertificatePassword = EgCrypt.decrypt(keyCertificatePassword);
					props.setProperty("clientCertificateKeyStoreUrl", "file:"+keyCertificate);
					props.setProperty("clientCertificateKeyStorePassword", keyCertificatePassword);
				}
			}
		}

        needAgentlessDD = true;

	}

	/**
	 * Reports three measures per run: an enabled flag, the file size in MB and the growth rate. It
	 * adds nothing when the connection fails, the statement cannot be created, a query throws, or
	 * the log file is missing.
	 */
	public void computeMeasures(Hashtable measureTable)
	{
        Connection con    = null;
        file_sizeMB = 0.0;
        isGeneralLogEnabled = false;
        try
		{
            Statement st  = null;
            ResultSet rs  = null;
            try
            {
				try	{
					// A failed driver load or connect is only printed; the null check below then
					// logs the error and ends the run.
					Class.forName("com.mysql.cj.jdbc.Driver");
					con = DriverManager.getConnection(mysqlURL, props);

				} catch(Exception e) {
					e.printStackTrace();
				}

				if(con == null) {
					logToErrorFile("Error : ", entity," Connection is null " + " targetHost :" + targetHost +
							" reportingName :" + reportingName + " Port :" + portNo);
					return;
				}

                try{
					st = con.createStatement();
				}
                catch(Exception ex){
                    ex.printStackTrace();
					return;
                }
				
				
				String res 		= "";
                String res1	 		= "";
                
				String query1 = "select @@datadir";
				String query2 = "show variables like '%general_log_file%'";
				String query3 = "show variables like '%general_log%'";
				String query4 = "";
				// The LIKE pattern may match more than one variable, but only the first row's
				// Value column (column 2) is checked against "ON".
				rs = st.executeQuery(query3);
				if(rs.next()) {
					String status = rs.getString(2);
					if(status != null && status.trim().length() > 0
							&& status.equalsIgnoreCase("ON")) {
						isGeneralLogEnabled = true;
					}

					System.out.println(entity + " status:"+status
            				+ " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
				}
				closeRS(rs); 

				System.out.println(entity + " isGeneralLogEnabled:"+isGeneralLogEnabled
        				+ " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
				
				if(isGeneralLogEnabled) 
				{

					// The data directory is only needed on Windows, where a relative log name is
					// joined onto it below.
					if( isWindows ) {
						//query with output
						rs = st.executeQuery(query1);
						while(rs.next()) {
							res = rs.getString(1);

						}
						closeRS(rs);
					}
					System.out.println(entity + " filePath:"+res
	        				+ " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
					
					//query with output
					rs = st.executeQuery(query2);
					while(rs.next()) {
						res1 = rs.getString(2);

					}
					closeRS(rs); 
					// Cleanup runs here and again in the finally block; the close helpers skip
					// null and swallow errors, and a second JDBC close is a no-op.
					closeST(st);
					closeConn(con);
					System.out.println(entity + " fileName:"+res1
	        				+ " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
					
					// A relative name with a backslash keeps only the text after the first one,
					// e.g. ".\\host.log" becomes "host.log". On Windows, a datadir of "C:\\data\\"
					// then gives "C:\\data\\host.log".
					if( res1.indexOf("\\") > -1 && !new File(res1).isAbsolute() ) {
						res1 = res1.substring(res1.indexOf("\\")+1,res1.length());
					}
					if( isWindows ) {
						logFilePath = new File(res1).isAbsolute() ? res1 : res+res1;
					} else if( isLinux ) {
						logFilePath = res1;
					}
				}
				
			}
            catch (Exception e)
			{
                e.printStackTrace();
                return;
            } finally  {

            	closeRS(rs); rs = null;
            	closeST(st); st = null;
            	closeConn(con); con = null;
            }

			if(isGeneralLogEnabled) {
				System.out.println(entity + " logFilePath:"+logFilePath
        				+ " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
				
				File file = new File(logFilePath);
				boolean exists = file.exists();
				if(!exists) {
					logToErrorFile("Error : ", entity, logFilePath + " - File Not Found "
							+ " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
					return;
				}

				long fileSize = file.length();
				file_sizeMB = (double)fileSize/(1024*1024);

				// Example: 1048576 bytes last run and 3145728 bytes now give a 2 MB difference;
				// with timeSinceLastTest of 10 the rate is 0.2. A file that stayed the same or
				// shrank gives 0.0.
				if (!firstTime)
				{
					long oldFileSize = fileSize - prevFileSize;
					if (oldFileSize > 0)
						growth_Rate = ((double)oldFileSize/(1024*1024))/timeSinceLastTest;
					else
						growth_Rate = 0.0;
				}

				prevFileSize = fileSize;

				file.lastModified();

				long newFileSize = file.length();

				// On the first run this stores the size in the oldFileSize field and clears
				// firstTime, so later runs compute a growth rate.
				if (firstTime)
				{
					oldFileSize = newFileSize;
					firstTime = false;
				}
            
				// The order of values must match the test's measure order: enabled flag, size in
				// MB, growth rate.
				ArrayList measureList = new ArrayList();

				measureList.add(new Double(1));		//General log enabled

				measureList.add(new Double(file_sizeMB));		//File Size MB

				measureList.add(new Double(growth_Rate));		//growth_Rate


				System.out.println(entity + " measureList:"+measureList
        				+ " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
				
				addNewMeasure(measureList);
			}
			else {
				// With the log off, the flag is 0 and both file measures are reported as -5.
				ArrayList measureList = new ArrayList();

				measureList.add(new Double(0));		//General log disabled

				measureList.add(new Double(-5));		//File Size MB

				measureList.add(new Double(-5));		//growth_Rate

				System.out.println(entity + " measureList:"+measureList
        				+ " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
				
				addNewMeasure(measureList);
			}
		}
        catch (Exception e)
		{
            e.printStackTrace();
        }
	}

    /**
     * Closes a result set if it is not null and ignores any error, so it can be called on cleanup
     * paths whatever their state.
     */
    void closeRS(ResultSet rs)
    {
        try
        {
            if(rs != null)
                rs.close();
            rs = null;
        }    
        catch(Exception ex)
        {
            rs = null;
        }
    }

    void closeST(Statement st)
    {
        try
        {
            if(st != null)
                st.close();
            st = null;
        }    
        catch(Exception ex)
        {
            st = null;
        }
    }

    void closeConn(Connection con)
    {
        try
        {
            if(con != null)
                con.close();
            con = null;
        }
        catch(Exception ex)
        {
            con = null;
        }
    }

	/**
	 * Builds the test from the command-line parameters and runs one measurement cycle with an
	 * empty table.
	 */
	public static void main( String args[] )
	{
		Hashtable ht =  new Hashtable();

		MySQLGenLogTest dt = new MySQLGenLogTest( args );
		dt.computeMeasures( ht );
	}

}
