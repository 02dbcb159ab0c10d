import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;

/*
* This class attempts one new connection to the database in its own thread.
* It calls its <code>newConnection</code> method to connect to the database
* and keeps the resulting connection object.
*/
class DBConnectionThread extends Thread {
	
	/**
	 * Result of run(): stays UNSET until run finishes, then becomes SUCCESS or ERR.
	 */
	protected static final int UNSET = 0;
	protected static final int SUCCESS = 1;
	protected static final int ERR = -1;

	protected int status = UNSET;
	
	// This is to have a formatted print format for debug statements
	protected static final String EG_TIME_FORMAT ="dd/MM/yyyy HH:mm:ss.SSS";
	/**
	 * SimpleDateFormat is not thread-safe, and this shared instance is used from every thread that
	 * calls printOut.
	 */
	protected static final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT); 
	String errMsg;

	Exception excpn;

	boolean checkErr = true;
	
	/**
	 * These static fields are not read by the code here; the SSL settings in use come from
	 * sslParametersHT.
	 */
	static boolean   ifSSLEnabled = false;
	static String    urlWithSSL = "";
	static String    keyStorePath = "";
	static String    keyStoreType = "";
	static String    keyStorePassword = "";
	static String    egReportName = "";


	String testName;
	String driverClass;
	String url;
	Properties infoProperties;
	boolean debug;
	/**
	 * 0 means no login timeout is set and the DriverManager default applies.
	 */
	int  timeoutSecs = 0;
	Connection connection=null;
	boolean isSSLEnabled = false;
	Hashtable  sslParametersHT = new Hashtable();

//	Constructors
//	NOSSL:INSTANTIATING WITHOUT SSL:
	/**
	* This construtor initialises the creates object of the class
	* @param testName (String) The refernce name for the test.
	* @param driverClass (String) The name of the driver class.
	* @param url (String) The url for the connection to the Database.
	* @param infoProperties the properties object refernece.
	* @param debug (boolean) enables additional print statements.
	*/
	DBConnectionThread(String testName, String driverClass,
				  	   String url, Properties infoProperties, boolean debug) {

		this.testName = testName;
		this.driverClass = driverClass;
		this.url = url;
		this.infoProperties = infoProperties;
		this.debug = debug;
	}

//	WITHSSL:INSTANTIATING WITH SSL:
	/**
	* This construtor initialises the creates object of the class
	* @param testName (String) The refernce name for the test.
	* @param driverClass (String) The name of the driver class.
	* @param url (String) The url for the connection to the Database.
	* @param infoProperties the properties object refernece.
	* @param debug (boolean) enables additional print statements.
	* @param isSSLEnabled (boolean) Inicates whether SSL is enabled or not. 
	* @param sslParametersHT(HashTable) These are ssl parameters.
	*/
	DBConnectionThread(String testName, String driverClass,
				  	   String url, Properties infoProperties, boolean debug,boolean     isSSLEnabled,
				  	   Hashtable sslParametersHT) {

		this.testName = testName;
		this.driverClass = driverClass;
		this.url = url;
		this.infoProperties = infoProperties;
		this.debug = debug;
		this.isSSLEnabled=isSSLEnabled;
		this.sslParametersHT = sslParametersHT;
	}

//						NOSSL:INSTANTIATING WITHOUT SSL:
	/**
	* This construtor initialises the creates object of the class
	* @param testName (String) The refernce name for the test.
	* @param driverClass (String) The name of the driver class.
	* @param url (String) The url for the connection to the Database.
	* @param infoProperties the properties object refernece.
	* @param debug (boolean) enables additional print statements.
	* @param timeoutSecs (int) waiting time for the connection.
	*/
	DBConnectionThread(String testName, String driverClass,
				  	   String url, Properties infoProperties, boolean debug,
				  	   int timeoutSecs) {

		this.testName = testName;
		this.driverClass = driverClass;
		this.url = url;
		this.infoProperties = infoProperties;
		this.debug = debug;
//		Connection Timeout
		this.timeoutSecs = timeoutSecs;
	}
//						WITHSSL:INSTANTIATING WITH SSL :
	/**
	* This construtor initialises the creates object of the class
	* @param testName (String) The refernce name for the test.
	* @param driverClass (String) The name of the driver class.
	* @param url (String) The url for the connection to the Database.
	* @param infoProperties the properties object refernece.
	* @param debug (boolean) enables additional print statements.
	* @param timeoutSecs (int) waiting time for the connection.
	* @param isSSLEnabled (boolean) Inicates whether SSL is enabled or not. 
	* @param sslParametersHT(HashTable) These are ssl parameters.
	*/
	DBConnectionThread(String testName, String driverClass,
				  	   String url, Properties infoProperties, boolean debug,
					    int timeoutSecs,boolean isSSLEnabled,Hashtable sslParametersHT) {

		this.testName = testName;
		this.driverClass = driverClass;
		this.url = url;
		this.infoProperties = infoProperties;
		this.debug = debug;
//		Connection Timeout
		this.timeoutSecs = timeoutSecs;
		this.isSSLEnabled = isSSLEnabled;
		this.sslParametersHT = sslParametersHT;
	}


//				NOSSL:

	/**
	* This method makes connection the database and creates an object of connection class.
	* @param testName (String) The refernce name for the test.
	* @param driverName (String) The name of the driver class.
	* @param url (String) The url for the connection to the Database.
	* @param info the properties object refernece.
	* @param debug (boolean) enables additional print statements.
	* @return connection (Connection)
	*/
  public Connection newConnection(String testName, String driverName, String url,
								  Properties info, boolean debug) {

	Object driverInstance = null;
	long startTime = System.currentTimeMillis();

	try {

		// Loading the class by name lets the driver register itself with DriverManager before
		// getConnection is called.
		Class.forName(driverName);
		if(debug)
			printOut( "Driver Name is " + driverName);

		} catch(Exception excp) {

			excpn = excp;
			printOut("Error  " + "while create Instance..." +
					excp.getMessage() + " for the test  " + testName );
			return null;
		}

		// get the connection

		String dbURL = url;
		try {

			if(debug)
				printOut(" URL  in newConnection method  " + dbURL);

			if(timeoutSecs > 0){
//				Connection Timeout:	timeoutSecs>0:
				printOut(testName + ":URL::" + dbURL + " :With timeout value::" + timeoutSecs);
				// setLoginTimeout is global to DriverManager, so it also applies to connections
				// opened afterwards by other threads.
				DriverManager.setLoginTimeout(timeoutSecs);
			}

			// On failure the exception is kept in excpn and null is returned; the caller sees that
			// as status ERR.
			connection = DriverManager.getConnection(dbURL, info);
			printOut ("[ " + testName + " ] : [ newConnection ] :" + "Connection Successful :");
		} catch (SQLException sqle) {
			printOut("[DBConnectionThread]>>newConnection>>error :"+sqle);

			excpn = sqle;
			return null;
		}

	return connection;
	} // end newConnection

//				WITHSSL:

	/**
	* This method makes connection the database and creates an object of connection class.
	* @param testName (String) The refernce name for the test.
	* @param driverName (String) The name of the driver class.
	* @param url (String) The url for the connection to the Database.
	* @param info the properties object refernece.
	* @param debug (boolean) enables additional print statements.
	* @param sslParametersHT(HashTable) These are ssl parameters.
	* @return connection (Connection)
	*/
  public Connection newConnection(String testName, String driverName, String url,
								  Properties info, boolean debug, 
								  Hashtable sslParametersHT) {

	Object driverInstance = null;
	long startTime = System.currentTimeMillis();

	try {

		Class.forName(driverName);
		if(debug)
			printOut( "Driver Name is " + driverName);

		} catch(Exception excp) {

			excpn = excp;
			printOut("Error  " + "while create Instance..." +
					excp.getMessage() + " for the test  " + testName );
			return null;
		}

		// get the connection

		String dbURL = url;
		try {

			if(debug)
				printOut( " URL  in newConnection method  " + dbURL);

			if(timeoutSecs > 0){
//				Connection Timeout:	timeoutSecs>0:
				printOut(testName + ":URL::" + dbURL + " :With timeout value::" + timeoutSecs);
				DriverManager.setLoginTimeout(timeoutSecs);
			}
//			SSLPARAM:
			if (!isHashtableNull(sslParametersHT)) {
				
				if (sslParametersHT.containsKey("isSSLEnabled")) {
					// Concatenating with "" turns a missing entry into the text "null", so an
					// absent key never throws here but is read as not true.
					String _isSSLEnabled = sslParametersHT.get("isSSLEnabled")+"";
							  
					if ( _isSSLEnabled.equalsIgnoreCase("true") ) {
//						 This means SSL is enabled:
						String sslUrl = sslParametersHT.get("urlWithSSL")+"";
						String trustStorePath =  sslParametersHT.get("trustStorePath")+"";
						String trustStoreType =  sslParametersHT.get("trustStoreType")+"";
						String trustStorePassword = sslParametersHT.get("trustStorePassword")+"";
						String reportName = sslParametersHT.get("egReportName")+"";
						String eGTestName = sslParametersHT.get("eGTestName")+"";
						// With SSL on, the url argument is replaced by urlWithSSL. A missing
						// urlWithSSL entry becomes the text "null" and the connection then fails.
						dbURL = sslUrl;
    					// The trust store settings go into the caller's Properties object, so they
    					// stay set there after this call.
    					info.setProperty("javax.net.ssl.trustStore", trustStorePath);
 					    info.setProperty("javax.net.ssl.trustStoreType", trustStoreType);
 					    info.setProperty("javax.net.ssl.trustStorePassword", trustStorePassword);
 					    
						printOut ("[ " + eGTestName +" ] :  [ " + reportName + "  ] : [ checkConnection ] :"
						+ "isSSLEnabled     :" + _isSSLEnabled );
						printOut ("[ " + eGTestName +" ] :  [ " + reportName + "  ] : [ checkConnection ] :"
						+ "trustStorePath     :" + trustStorePath );
						printOut ("[ " + eGTestName +" ] :  [ " + reportName + "  ] : [ checkConnection ] :"
						+ "trustStoreType     :" + trustStoreType );
					}else{
						printOut(" [ newConnection ] : SSL not enabled.");
					}
				}else{
						printOut(" [ newConnection ] : Hashtable doesnt contain key \"isSSLEnabled\" .");
				}
			}else{
					printOut("[ newConnection ] : Hashtable is null.");
			}
//			SSLPARAM:END

			connection = DriverManager.getConnection(dbURL, info);
			printOut ("[ " + testName + " ] : [ newConnection ] :" + "Connection Successful :");
		} catch (SQLException sqle) {
			printOut ("[ " + testName + " ] : [ newConnection ] :" + "[error]:"+sqle);

			excpn = sqle;
			return null;
		}

	return connection;
	} // end newConnection

	/**
	 * Runs one attempt. Poll status after the thread ends; a null connection or any exception
	 * gives ERR.
	 */
	public void run() {

		try {
			// The constructor flag chooses the path; the table's own isSSLEnabled entry is then
			// checked again inside the SSL path.
			if(this.isSSLEnabled){
//				SSLPARAM:
				connection = newConnection(testName, driverClass, url, infoProperties, debug, sslParametersHT);
			}else{
				connection = newConnection(testName, driverClass, url, infoProperties, debug);
			}
			if(connection == null) {
				status = ERR;
			}
			else {
				status = SUCCESS;
			}
		} catch(Exception novalue) {
			status = ERR;
		}
	}

//utility method:

	protected static boolean isHashtableNull(Hashtable hashTable){

		// size()<1 repeats isEmpty(); null or empty both count as absent.
		if ( hashTable == null || hashTable.isEmpty() || hashTable.size()<1 )
			return true;
		else
			return false;
	}
//	Printing the time stamp before each debug statement
	public static void printOut (String print) {
		
		System.out.println(" >> [ "+ MY_SDF.format( new Date() ) +" ]  : [ DbFnThread ]  : >> " + print);
	}
}
