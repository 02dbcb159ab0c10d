import com.eg.EgInstallInfo;
import com.eg.EgTesterInfo;
import com.eg.IniFile;
import com.egurkha.util.EgUtilities;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.mongodb.BasicDBObject;
import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.MongoException;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.MongoIterable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.bson.BsonDocument;
import org.bson.BsonInt64;
import org.bson.Document;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Test base that collects MongoDB cluster, replica-set or single-instance metrics. One test per
 * reporting name, host and port runs the collection and publishes the results in static tables.
 * Other tests with the same key read those results through getData().
 */
public class MongoCluBase extends GenericTest {
	EgUtilities egutil = EgUtilities.createInstance();
	protected String className = this.getClass().getName();
	protected String logMessage = null;
	/**
	 * Seconds allowed for a local mongo shell command. It can be overridden by the timeout_seconds
	 * parameter in the constructor.
	 */
	protected long collectionTimeout = 120;
	private static final long collectionTimeout_Chk = 50;
	
	protected static final int ASCII_CODE_FOR_SPACE = 32;	
	protected static final String SPACE = new String(" ") ;
	
	protected static final String TEST_NAME =  "MongoCluBase";
	
	protected static final String MONGODB_CLU_BASE_CLI_EXECUTOR_CLASS = SPACE + TEST_NAME + "CLIExecutor" + SPACE ;

	protected static final String LOG_FILE_NAME = TEST_NAME + "Log" ;

	protected static final String INI_ENTRY_FOR_LOG_FILE_SIZE = TEST_NAME + "LogSizeLimitInMB";

	protected static final String DEBUG_LOG_ABSOLUTE_PATH = EgInstallInfo.getInstallDir() + "/agent/logs/" + LOG_FILE_NAME;

	protected static final double MB_TO_BYTES = 1048576.0d;

	protected static final double DEBUG_LOG_FILE_SIZE_IN_MB = 5;

	/**
	 * Despite the name, this holds bytes: 5 * 1048576 = 5242880. Zero or a negative value turns
	 * off the debug file in printOut and the put*MessageToLogfile methods.
	 */
	protected double debugLogSizeLimitInMB = (DEBUG_LOG_FILE_SIZE_IN_MB * MB_TO_BYTES);

	protected static final double DEFAULT_MINUS_FIVE = -5.0;

	protected static final Double DEFAULT_MINUS_FIVE_OBJECT = new Double(DEFAULT_MINUS_FIVE);

	protected static final double BYTES_TO_TB 				= (0.0d * MB_TO_BYTES);

	protected static final double BYTES_TO_GB 				= (1024.0d * MB_TO_BYTES);

	protected static final double BYTES_TO_MB 				= 1048576.0d;

	protected static final double KILO_BYTES_TO_GB			= 1048576.0d;

	protected static final double MB_TO_GB 					= 1048576.0d;

	protected static final double MILLI_SEC_TO_SEC 			= 1000.0d;

	protected boolean isFirstTimeSSLEnabled = false;
	protected boolean isSSL = true;
	protected boolean isSSLEnabaled = false;

	protected boolean showInAll = false;

	protected static String fieldSep = new String("");
	/**
	 * Lock for the one-time setup of the shared fieldSep.
	 */
	protected static String sync0 = new String("x");

	protected static final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";

	protected static final String DEFAULT_PORT = "3033";
	protected static final String HYPHEN = "-";
	protected static final String GOOD = "Good";
	protected static final String SUSPECT = "Suspect";
	protected static final String BAD = "Bad";
	protected static final String TRUE = "true";
	protected static final String FALSE = "false";
	protected static final String DEBUG = "DEBUG    ";
	protected static final String ERROR = "ERROR    ";
	protected static final String INFO = "INFO     ";
	protected static final String CRITICAL = "CRITICAL ";
	protected static final String WARNING = "WARNING  ";
	protected static final String BYTES = "BYTES";

	protected static final String DEBUG_COMPUTE_MEASURE_METHOD_NAME = "[debugComputeMeasures] :";
	protected static final String OUTPUT_NULL_OR_EMPTY_INFO_MESSAGE = "command output null or size is zero or empty for ";
	protected static final String RETURNING_INFO_MESSAGE = ",So returning";

	private static final String JSON_OBJECT_PARSING_EXCEPTION_MESSAGE = "JSONException while parsing JSONObjects :";

	private static final Object sync = new Object();
	/**
	 * Maps each "reportingName:host:port" key to one String instance. collectMetrics synchronizes
	 * on that instance, so every test with the same key shares the lock.
	 */
	private static Hashtable syncHash = new Hashtable();
	/**
	 * Per key, the time in milliseconds when collection last started or finished. collectMetrics
	 * uses it to decide whether a new collection is due.
	 */
	private static Hashtable ht_lastTime = new Hashtable();
	/**
	 * Per key, the result table of the last execute() call. It is removed when a new collection
	 * starts and written back when that collection finishes.
	 */
	protected static Hashtable ht_ht_monValues = new Hashtable();

	private static final String syncString = new String("MONGODB_CLUSTER_1");
	private static final String syncString2 = new String("MONGODB_CLUSTER_2");
	private static final String syncExecute = new String("EXECUTE");
	

	private static final String def_IdleTimeout = "120";

	/**
	 * SimpleDateFormat is not thread-safe. This shared instance is used from every test's logging
	 * methods.
	 */
	private static final SimpleDateFormat MY_SDF =
			new SimpleDateFormat(EG_TIME_FORMAT);

	String javaOptions = "java";
	String heapDumpPath = null;
	boolean deep_debug = false;
	
	protected static final String COLONS = ":";
	protected static final String NULL = "NULL";
	protected static final String NONE = "NONE";

	protected String dbName = "admin";
	protected String userName = "";
	protected String passWord = "";
	protected String awsKeyId = "";
	protected String awsSecretKey = "";
	protected String atlasUri = "";
	protected String authMechanism = NONE;
	protected String caPemFile = NONE;
	protected String clientPemFile = NONE;
	protected String caCertFile = NONE;
	protected String clientCertFile = NONE;
	protected String clientCertPwd = "changeit";
	protected String ssl = "false";
	protected boolean isMongoSSLEnabled = false;

	protected String externalOS = "Linux";
	protected String externalMode = "ssh";
	protected String externalUser = "root";
	protected String externalPWD = "1234";
	protected String externalIP = "";
	protected int externalPort = 22;
	protected double d_collSize = 0.0d;

	protected String reportMgrTime = "";
	protected boolean isReportMgrTime = true;
	protected static final String DEFAULT_DESC = "DESCRIPTOR";
	protected static final String DEFAULT_DD = "DDTGMEASURE";	

    String rsSetNodeString = NONE;
	Hashtable rsSetCACertHash = new Hashtable();
	Hashtable rsSetClientCertHash = new Hashtable();
	Hashtable rsSetCertPassHash = new Hashtable();
	private int msgLogCounter =0;
	

	/**
	 * Per-instance table filled by the three-argument getEntrySetValues. It is reset at the start
	 * of each collectMetrics call.
	 */
	private Hashtable topMongoOperationHash = new Hashtable();
	/**
	 * Shared list of top time and count values. parseEntrySetValue and the three-argument
	 * getEntrySetValues replace it on every call.
	 */
	private ArrayList measureList = new ArrayList();
	
	public static void main(String[] args){
		MongoCluBase mongoTest = new MongoCluBase(args);
		try {
			mongoTest.collectMetrics();
		} catch (Exception e) {}
	}
	
	/**
	 * Reads all connection parameters. An empty, "null" or "none" username is kept as NONE (no
	 * credentials in the URI), and such a password as "".
	 */
	public MongoCluBase(String[] args) {
		super(args);
		needAgentlessDD = true;
        isNewDynamicInfoTest = true;
        fixedTestPeriod = true;

        String prefix = methodNameTemplate("Constructor");

        printOut(prefix + "collectionTimeout is " + collectionTimeout + " and collectionTimeout_Chk is " + collectionTimeout_Chk );

        dbName = this.getValueForParam("Database_name");
        if (dbName == null || dbName.trim().length() == 0 || dbName.equalsIgnoreCase(NULL) || dbName.equalsIgnoreCase(NONE) ) {
        	logMessage = prefix + "Database_name is null or empty. set default targetDB (admin) ";
        	putWarningMessageToLogfile(logMessage);
        	dbName = "admin";        	
        } else {
        	logMessage = prefix + "MongoDB default targetDB name is :" + dbName;
        	printOut(logMessage);
        }

        userName = this.getValueForParam("username");
        if (userName == null || userName.trim().length() == 0|| userName.equalsIgnoreCase(NULL) || userName.equalsIgnoreCase(NONE)) {
        	logMessage = prefix + "username is null or empty. ";
        	putWarningMessageToLogfile(logMessage);
            userName = NONE;
        } else {
        	logMessage = prefix + "MongoDB userName is :" + userName;
        	printOut(logMessage);
        }

		passWord =  this.getValueForParam("password");
        if (passWord == null || passWord.trim().length() == 0 || passWord.equalsIgnoreCase(NULL) || passWord.equalsIgnoreCase(NONE)) {
        	logMessage = prefix + "password is null or empty. ";
        	putWarningMessageToLogfile(logMessage);
            passWord = "";
        } else {
            // The password parameter arrives encrypted and is kept decrypted from here on.
            passWord = com.eg.EgCrypt.decrypt(passWord);
            logMessage = prefix + "passWord : ********";
            printOut(logMessage);
        } 

        ssl = this.getValueForParam("ssl");
        // SSL is on for "true", "yes" or "y", case-insensitive. Any other value leaves ssl holding
        // that text and isMongoSSLEnabled false.
        if (ssl != null && (ssl.equalsIgnoreCase(TRUE) || ssl.equalsIgnoreCase("yes") || ssl.equalsIgnoreCase("y"))) {
        	isMongoSSLEnabled = true;

        	caPemFile = this.getValueForParam("ca_pem_file");
        	if (caPemFile == null || caPemFile.trim().length() == 0 || caPemFile.equalsIgnoreCase(NULL) || caPemFile.equalsIgnoreCase(NONE)) {
        		logMessage = prefix + "ca_pem_file is null or empty. for targetHost : " + targetHost;
        		putWarningMessageToLogfile(logMessage);
        		caPemFile = NONE;
        	} else {
        		logMessage = prefix + "ca_pem_file location is :" + caPemFile;
        		printOut(logMessage);
        	}

        	clientPemFile = this.getValueForParam("client_pem_file");
        	if (clientPemFile == null || clientPemFile.trim().length() == 0 || clientPemFile.equalsIgnoreCase(NULL) || clientPemFile.equalsIgnoreCase(NONE)) {
        		logMessage = prefix + "client_pem_file is null or empty. for targetHost : " + targetHost;
        		putWarningMessageToLogfile(logMessage);
        		clientPemFile = NONE;
        	} else {
        		logMessage = prefix + "client_pem_file location is :" + clientPemFile;
        		printOut(logMessage);
        	}

        	caCertFile = this.getValueForParam("ca_cert_file");
        	if (caCertFile == null || caCertFile.trim().length() == 0 || caCertFile.equalsIgnoreCase(NULL) || caCertFile.equalsIgnoreCase(NONE)) {
        		logMessage = prefix + "ca_cert_file is null or empty. for targetHost : " + targetHost;
        		putWarningMessageToLogfile(logMessage);
        		caCertFile = NONE;
        	} else {
        		logMessage = prefix + "ca_cert_file location is :" + caCertFile;
        		printOut(logMessage);
        	}

        	clientCertFile = this.getValueForParam("client_cert_file");
        	if (clientCertFile == null || clientCertFile.trim().length() == 0 || clientCertFile.equalsIgnoreCase(NULL) || clientCertFile.equalsIgnoreCase(NONE)) {
        		logMessage = prefix + "client_cert_file is null or empty. for targetHost : " + targetHost;
        		putWarningMessageToLogfile(logMessage);
        		clientCertFile = NONE;
        	} else {
        		logMessage = prefix + "client_cert_file location is :" + clientCertFile;
        		printOut(logMessage);
        	}

        	clientCertPwd = this.getValueForParam("client_cert_pwd");
        	if (clientCertPwd == null || clientCertPwd.trim().length() == 0 || clientCertPwd.equalsIgnoreCase(NULL) || clientCertPwd.equalsIgnoreCase(NONE)) {
        		logMessage = prefix + "client_cert_pwd is null or empty. ";
        		putWarningMessageToLogfile(logMessage);
        	} else {
        		// When no client_cert_pwd is given, clientCertPwd is left at whatever the
        		// parameter held, which is null or the "null"/"none" text.
        		clientCertPwd = com.eg.EgCrypt.decrypt(clientCertPwd);
        		logMessage = prefix + "client_cert_pwd : ********";
        		printOut(logMessage);
        	}

        	rsSetNodeString = this.getValueForParam("rs_node_cert_info");
        	if (rsSetNodeString == null || rsSetNodeString.trim().length() == 0 || rsSetNodeString.equalsIgnoreCase(NULL) || rsSetNodeString.equalsIgnoreCase(NONE)) {
        		logMessage = prefix + "rs_node_cert_info is null or empty. for targetHost : " + targetHost;
        		putWarningMessageToLogfile(logMessage);
        		rsSetNodeString = NONE;
        	} else {
        		logMessage = prefix + "rs_node_cert_info location is :" + rsSetNodeString;
        		printOut(logMessage);
        	}

        	// Certificate tables are built only when SSL is on. getSSLContext reads them per node.
        	genCertHash(rsSetNodeString, caCertFile, clientCertFile, clientCertPwd);
        }

        authMechanism = this.getValueForParam("Authentication_mechanism");
        if (authMechanism == null || authMechanism.trim().length() == 0 || authMechanism.equalsIgnoreCase(NULL) || authMechanism.equalsIgnoreCase(NONE)) {
        	logMessage = prefix + "auth_mechanism is null or empty. set 'NONE' ";
        	putWarningMessageToLogfile(logMessage);
        	authMechanism = NONE;        	
        } else {
        	logMessage = prefix + "MongoDB connection auth_mechanism is :" + authMechanism;
        	printOut(logMessage);
        }

        awsKeyId = this.getValueForParam("aws_key_id");
        if (awsKeyId == null || awsKeyId.trim().length() == 0 || awsKeyId.equalsIgnoreCase(NULL) || awsKeyId.equalsIgnoreCase(NONE)) {
        	logMessage = prefix + "aws_key_id is null or empty. set 'NONE' ";
        	putWarningMessageToLogfile(logMessage);
        	awsKeyId = NONE;        	
        } else {
        	logMessage = prefix + "aws_key_id is : " + awsKeyId;
        	printOut(logMessage);
        }

        awsSecretKey = this.getValueForParam("aws_secret_key");
        if (awsSecretKey == null || awsSecretKey.trim().length() == 0 || awsSecretKey.equalsIgnoreCase(NULL) || awsSecretKey.equalsIgnoreCase(NONE)) {
        	logMessage = prefix + "aws_secret_key is null or empty. set 'NONE' ";
        	putWarningMessageToLogfile(logMessage);
        	awsSecretKey = NONE;        	
        } else {
            // The secret key is decrypted in the same way as the password.
            awsSecretKey = com.eg.EgCrypt.decrypt(awsSecretKey);
        	logMessage = prefix + "aws_secret_key : ********";
        	printOut(logMessage);
        }

        atlasUri = this.getValueForParam("atlas_uri");
        if (atlasUri == null || atlasUri.trim().length() == 0 || atlasUri.equalsIgnoreCase(NULL) || atlasUri.equalsIgnoreCase(NONE)) {
        	logMessage = prefix + "atlas_uri is null or empty. set 'NONE' ";
        	putWarningMessageToLogfile(logMessage);
        	atlasUri = NONE;        	
        } else {
        	logMessage = prefix + "atlas_uri is : " + atlasUri;
        	printOut(logMessage);
        }

        
        printOut(prefix + " meAgentless is "+ meAgentless);
        // Agentless mode runs shell commands over SSH using the agentless credentials. Agent mode
        // uses the monitored port number instead, and portNo must parse as an int or the
        // constructor throws.
        if(meAgentless){
        	printOut(prefix + " user set Agentless manner." );
	        externalUser = aluser;
	        externalPWD = alpassword;
	        externalIP = targetHost;
	        externalPort = remotePort;

	        if(isSSH){
	        	externalMode = "ssh";
	        }

            printOut(prefix + " Agentless settings :: externalUser : " + externalUser 
            		+ " , externalPWD : ********" 
            		+ " , externalIP : " + externalIP 
            		+ " , externalPort : " + externalPort
            		+ " , externalMode : " + externalMode
            		);        	

        } else {
        	printOut(prefix + " user set Agent-base manner." );

        	externalIP = targetHost;
        	externalPort = Integer.parseInt(portNo);
            printOut(prefix + " Agent-base settings :: externalIP : " + externalIP + " , externalPort : " + externalPort);
        }


        String updInfLbl = "Collection_size_in_GB";
        String myStr = this.getValueForParam(updInfLbl);
        
        if( (myStr == null)||(myStr.trim().length() == 0) || myStr.equalsIgnoreCase(NULL) || myStr.equalsIgnoreCase(NONE)){
        	logMessage = prefix+ "Collection_size_in_GB is null or empty. set 10 ";
        	putWarningMessageToLogfile(logMessage);
        	d_collSize = 10;
        } else {
        	// A value that is not numeric throws NumberFormatException out of the constructor.
        	d_collSize = Double.parseDouble(myStr);           	
        	logMessage = prefix+ "d_collSize is : " + d_collSize;
        	printOut(logMessage);
        }

        reportMgrTime = this.getValueForParam("reportmanagertime");
        // Only "no" or "false" turns off isReportMgrTime. Null or any other value leaves it on.
        if (reportMgrTime != null && (reportMgrTime.equalsIgnoreCase("no") || reportMgrTime.equalsIgnoreCase("false"))) {
        	isReportMgrTime = false;
        } else {
        	isReportMgrTime = true;
        }

		logMessage = "";
		String configFileName = EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini";
		IniFile ini = new IniFile(configFileName, false);
		String strLogSizeLimitInMB =  ini.getValue("AGENT_SETTINGS", INI_ENTRY_FOR_LOG_FILE_SIZE);
		if( strLogSizeLimitInMB == null || strLogSizeLimitInMB.length() <= 0 ){
			// The ini value is in megabytes and is stored in bytes. An empty or unparsable value
			// falls back to 5 MB = 5242880 bytes.
			debugLogSizeLimitInMB = DEBUG_LOG_FILE_SIZE_IN_MB * MB_TO_BYTES;
		}else{
			try{
				debugLogSizeLimitInMB = Double.parseDouble(strLogSizeLimitInMB.trim());
				debugLogSizeLimitInMB = debugLogSizeLimitInMB * MB_TO_BYTES;
				printOut(prefix+"strLogSizeLimitInMB value in bytes : " + debugLogSizeLimitInMB);
			}catch(Exception exc){
				printOutStackTrace(prefix+"Conversion error for strLogSizeLimitInMB value to bytes", exc);
				debugLogSizeLimitInMB = DEBUG_LOG_FILE_SIZE_IN_MB * MB_TO_BYTES;
			}
		}

		
		String timeoutStr = this.getValueForParam("timeout_seconds");
        if (timeoutStr != null && timeoutStr.trim().length() > 0) {
            logMessage = prefix + "Timeout string value in constructor : " + timeoutStr;
            printOut(logMessage);

            logMessage = "";
            try {
            	// A timeout that does not parse falls back to def_IdleTimeout, which is 120
            	// seconds.
            	collectionTimeout = Long.parseLong(timeoutStr);
            } catch (NumberFormatException nfe) {
                try {
                	collectionTimeout = Long.parseLong(def_IdleTimeout);
                } catch (NumberFormatException e) {
                }
            }
        } else {
            logMessage = prefix + "Timeout value not provided by parameter ,so assigning default value : "+collectionTimeout;
            printOut(logMessage);
            logMessage = "";
        }


        // Double-checked so the separator is fetched only once for all instances. The inner check
        // covers a thread that filled it while this thread waited for sync0.
        if(fieldSep.length()==0)
    	    synchronized (sync0) {
    	      	if(fieldSep.length()==0)
    	    		fieldSep = new EgTesterInfo("agent").getDDSeparator1();
    	    	}

	}

	/**
	 * Runs at most one collection per key and period. The first caller after about 90% of
	 * measurePeriod has passed calls execute(). Callers inside that window return and rely on the
	 * stored results.
	 */
	public void collectMetrics(){

		String prefix = methodNameTemplate("collectMetrics");
		Hashtable commonMetricHash = new Hashtable();;
		long INVALID_TIME = 0l ;
	    long startTime = System.currentTimeMillis();
		int collection_count = 0;
	    printOut(prefix + "Entered in collectMetrics() block");
		String mySync = "";
		// Look up the canonical lock string for this key. A new entry is created under syncString,
		// and the key is re-checked there so two threads cannot put different instances.
		mySync = reportingName  + COLONS + targetHost + COLONS  + portNo;
		mySync = (String)syncHash.get(mySync);
		if(mySync==null || mySync.trim().length() == 0){
			synchronized(syncString){
				 mySync = reportingName  + COLONS + targetHost + COLONS  + portNo;
				 mySync = (String)syncHash.get(mySync);
				 if(mySync==null || mySync.trim().length() == 0){
	                mySync = reportingName  + COLONS + targetHost + COLONS  + portNo;
	                // Store a fresh String and reread it, so every later caller gets this exact
	                // object to lock on.
	                syncHash.put(mySync,new String(mySync));
	                mySync = (String)syncHash.get(mySync);
                    printOut(prefix + " mySync[null], new value is : " + mySync);
				}else{
                    printOut(prefix + " mySync[not null], existing value is : " + mySync);
				}
			}
		}

      // one lock per reporting name / host / port, so only one test collects the shared data
      synchronized(mySync){

          topMongoOperationHash = new Hashtable();
          long systemTime = System.currentTimeMillis();
          Long myLastLong = null;
          try{
          // A missing time means no collection has run yet, so myLastTime stays 0 and diff is
          // large enough to collect.
          myLastLong = (Long) ht_lastTime.get(mySync);
          }catch(Exception e){}
          long myLastTime = 0;

          if(myLastLong != null){
              myLastTime = myLastLong;
          }

          long diff = systemTime-myLastTime;

          printOut(prefix + "   diff  value :"+diff);
          printOut(prefix + "   measurePeriod  value :"+measurePeriod);
          boolean dataNotCollt = true;
          long currentTime = systemTime;

          // Example: with a 300000 ms measurePeriod, collection runs once 270000 ms have passed
          // since the last mark. The 10% slack lets a test that runs slightly early still collect.
          if(diff >= (0.9 * measurePeriod)) {
              dataNotCollt = false;
              currentTime = systemTime;

            synchronized(syncString2){

                  try{
                      if(ht_ht_monValues != null)
                      {
                          commonMetricHash = (Hashtable) ht_ht_monValues.get(mySync);
                          printOut(prefix + " getting commonMetricHash in syncString2 : " + commonMetricHash);
                          if(commonMetricHash != null)
                          {
                              // The old results are removed, so getData returns null for this key
                              // until execute() finishes.
                              ht_ht_monValues.remove(mySync);
                              printOut(prefix + " removed index : " + mySync+", ht_ht_monValues : "+ht_ht_monValues);
                          }
                      }
                      else
                      {
                          ht_ht_monValues = new Hashtable();
                      }

                     // The time is marked before collecting, so other tests with the same key that
                     // arrive during a long execute() see a small diff and skip.
                     ht_lastTime.put(mySync,new Long(currentTime));
                  }catch(Exception e){
                      printOutStackTrace(prefix + " Inside syncString2 :", e);
                      return;
                  }

            }
            }

          printOut(prefix + " data status : " + dataNotCollt);
          if(!dataNotCollt)
          {
              printOut(prefix + "It is the time to collect measures(nearly 90% measure period over) ,and the test  who is invoke the collection is " + entity);
              try {
            	   commonMetricHash = new Hashtable();
              // If execute() throws, commonMetricHash keeps the empty table from the line above,
              // and that empty table is stored.
              commonMetricHash = execute();

              } catch (Exception e) {
            	  printOutStackTrace(prefix + "exception raised while data collection :", e);
              }

              printOut(prefix + "Performance and status measure data(commonMetricHash) :: " +  commonMetricHash);
             synchronized (syncString2) {

                 try {
                      if (ht_ht_monValues == null)
                          ht_ht_monValues = new Hashtable();

                     ht_ht_monValues.put(mySync,commonMetricHash);
                     // The time is marked again at completion, so the next period is measured from
                     // the end of this collection.
                     ht_lastTime.put(mySync, new Long(System.currentTimeMillis()));

                      printOut(prefix + "   after data set ht_ht_monValues : "+ ht_ht_monValues);
                      printOut(prefix + "   after data set ht_lastTime set : "+ ht_lastTime);

                 } catch (Exception ex) {
                    printOutStackTrace(prefix + "Exception while setting data values. ", ex);
                 }
             }
              printOut(prefix + " All of the data collection process is completed ,Total time took to collect " + (System.currentTimeMillis() - startTime)+"ms.");
          }
          else
          {
        	  printOut(prefix + " No need to invoke the data collection ,Data already collected and the test who is coming to collect the data is " + entity);
        	  printOut(prefix + " collectMetrics() method took " + (System.currentTimeMillis() - startTime)+"ms.");
          }
      }
	}

	/**
	 * Returns this key's stored results. Returns null when nothing is stored, when the table is
	 * empty or when lookup fails, so callers must handle null.
	 */
	protected Hashtable getData(){
		String prefix = methodNameTemplate("getData");
        Hashtable myMonValues = null;
        String mySync = reportingName  + COLONS + targetHost + COLONS  + portNo;

        try{
            if(ht_ht_monValues == null)
              return null;

            myMonValues = (Hashtable) ht_ht_monValues.get(mySync);

          if(myMonValues == null || myMonValues.size() == 0){
          
          printOut(prefix + " No data for index : " + mySync);
          myMonValues = null;
          }
           
          }catch(Exception e){
        	  printOutStackTrace(prefix + " Exception in getData for index : " + mySync, e);
              myMonValues = null;
          }

          return myMonValues;
	}
	


	/**
	 * Finds the cluster nodes, then connects to each node in turn and gathers node status, server,
	 * host, log, top and per-database statistics. The result holds "clusterStatus",
	 * "MongoCluAvaTest_DD" and "rsSetNodesHash", plus "clusterNodeStatus" and "serverStatus", each
	 * keyed by set and then by node. The per-node keys are present only when nodes were found.
	 */
	public Hashtable execute(){
		String prefix = methodNameTemplate("execute");

		Hashtable serverStatus = new Hashtable();
		Hashtable dbSpaceMap = new Hashtable();
		Hashtable collectionStatsMap = new Hashtable();
		MongoClient mongoShellExecuteClient=null;
		Hashtable res = new Hashtable();
		Hashtable rsSetNodesHash = new Hashtable();
		Hashtable clusterNodeStatusHash = new Hashtable();
		Hashtable perNodeStatusHash = new Hashtable();
		Hashtable srvStatsHT = new Hashtable();

		printOut(prefix + " START Collecting data in execute() method. ");

		try {
			
			try {
				res = getClusterStatus(dbName, targetHost, portNo, externalIP, externalPort, externalUser, externalPWD);
			} catch (Exception ex) {
				printOutStackTrace(prefix + " MongoCluBase Exception while getting cluster available for targetHost : " + targetHost,  ex);
			}

            // Without nodes only the discovery data is returned. The per-node keys are then absent
            // from the result.
            if (res.isEmpty() || !res.containsKey("rsSetNodesHash")) {
                printOut(prefix + " rsSetNodesHash is empty :: rsSetNodesHash : " + rsSetNodesHash);
                printOut(prefix + " Please check getClusterStatus() method was generate cluster nodes.");
            } else {
                printOut(prefix + " rsSetNodesHash(After call getClusterStatus()) : " + res);
                rsSetNodesHash = (Hashtable) res.get("rsSetNodesHash");
                if (rsSetNodesHash == null || rsSetNodesHash.isEmpty() || rsSetNodesHash.size() <= 0) {
                    printOut(prefix + " rsSetNodesHash is empty :: rsSetNodesHash : " + rsSetNodesHash);
                    printOut(prefix + " Please check getClusterStatus() method was generate cluster nodes.");
                } else {
                    printOut(prefix + " rsSetNodesHash is not empty :: rsSetNodesHash : " + rsSetNodesHash);
                    clusterNodeStatusHash = new Hashtable();
                    Hashtable serverStatusHash = new Hashtable();
                    for (Iterator iter = rsSetNodesHash.keySet().iterator(); iter.hasNext();) {
                        String rsSetKey = (String) iter.next();
                        Hashtable rsSetNodesValues = (Hashtable) rsSetNodesHash.get(rsSetKey);
                        perNodeStatusHash = new Hashtable();
                        srvStatsHT = new Hashtable();
                        for (Iterator nodeIter = rsSetNodesValues.keySet().iterator(); nodeIter.hasNext();) {

                            String node = (String) nodeIter.next();
                            // Node values are "host:port" strings, as stored by getClusterStatus.
                            // A value without a colon throws here and ends the whole collection
                            // through the outer catch.
                            node = (String) rsSetNodesValues.get(node);

                            String hostIP = node.split(":")[0];
                            String port = node.split(":")[1];

                            // release the previous node's client before connecting to the next node
                            if(mongoShellExecuteClient != null){
                                mongoShellExecuteClient.close();
                                mongoShellExecuteClient = null;
                            }

        					try {
        						String uri = genURIString(dbName, hostIP, port);
        						// getDBClient returns null on failure. Each call below then throws
        						// inside its own try and is logged, so one failed node does not
        						// stop the others.
        						mongoShellExecuteClient = getDBClient(hostIP+":"+port, uri);
        					} catch (Exception ex) {
        						printOutStackTrace(prefix + " MongoCluBase Exception while create MongoDB Client for nodeIP :" + hostIP,  ex);
        					}

		        		    try {
		        		        perNodeStatusHash.put(node, getClusterNodeStatus(mongoShellExecuteClient,dbName,node));
		        			} catch (Exception ex) {
		        				printOutStackTrace(prefix + " MongoCluBase Exception while getting server statistics for nodeIP :" + hostIP,  ex);
		        			}
							try {
		        				serverStatus = mergeHashtable(serverStatus,getServerStats(mongoShellExecuteClient, dbName));		        				
		        		    }catch (Exception ex) {
		        				printOutStackTrace(prefix + " MongoCluBase Exception while getting server statistics for nodeIP :" + hostIP,  ex);
		        			}		        				        		        
        						
        		        	try {
        		        		serverStatus = mergeHashtable(serverStatus,getHostInfo(mongoShellExecuteClient, dbName));
        		        	}catch (Exception ex) {
        		        		printOutStackTrace(prefix + " MongoCluBase Exception while getting HOSTINFO for nodeIP :" + hostIP,  ex);
        		        	}
        		        	try {
        		        		serverStatus = mergeHashtable(serverStatus,getLogInfo(mongoShellExecuteClient, dbName));
        		        	}catch (Exception ex) {
        		        		printOutStackTrace(prefix + " MongoCluBase Exception while getting LOGINFO for nodeIP :" + hostIP,  ex);
        		        	}
        		        		
							try {
								serverStatus = mergeHashtable(serverStatus,topMongoOperations(mongoShellExecuteClient, dbName));
		        			}catch (Exception ex){
		        				printOutStackTrace(prefix + " MongoCluBase Exception while getting top mongo operations for nodeIP :" + hostIP,  ex);
		        			}		        				

        					try {
			        			MongoCursor<String> dbsCursor = mongoShellExecuteClient.listDatabaseNames().iterator();
			        			while(dbsCursor.hasNext()){
			        				String databaseName = dbsCursor.next();
			        				if(databaseName != null && databaseName.length() != 0){
										try {
						        			dbSpaceMap.put(databaseName, getDbSpaceDetails(mongoShellExecuteClient,databaseName));
				        		        }catch (Exception ex){
				        		        	printOutStackTrace(prefix + " MongoCluBase Exception while getting DB space details for the Database :" + dbName + " at nodeIP :" + hostIP,  ex);
				        		        }

										try {
				        		        	ArrayList collectionStats = getDbCollectionStats(mongoShellExecuteClient,databaseName);
				            		        if(collectionStats != null && !collectionStats.isEmpty() && collectionStats.size() > 0){
				                				collectionStatsMap.put(databaseName, collectionStats);
				            		        }
										}catch (Exception ex){
			        		        		printOutStackTrace(prefix + " MongoCluBase Exception while getting collection statistics for the Database :" + dbName + " at nodeIP :" + hostIP,  ex);
			        		        	}

										// These are put after each database. dbSpaceMap and
										// collectionStatsMap are the same objects across all
										// nodes, so entries for the same database name from a
										// later node replace earlier ones.
										serverStatus.put("DbSpace", dbSpaceMap);
			        		        	serverStatus.put("Collections", collectionStatsMap);
			        				}
			        			}
        		            } catch (Exception ex) {
        		            	printOutStackTrace(prefix + " MongoCluBase Exception while getting and iterating database :" + dbName + " at nodeIP :" + hostIP,  ex);
        					}

        		            srvStatsHT.put(node, serverStatus);
        		            printOut(" OUTPUT : MongoCluBase reportingName::"+reportingName+"  srvStatsHT::"+srvStatsHT);
                        }
                        clusterNodeStatusHash.put(rsSetKey,perNodeStatusHash);
                        serverStatusHash.put(rsSetKey,srvStatsHT);
                    }
                    res.put("clusterNodeStatus",clusterNodeStatusHash);
                    res.put("serverStatus",serverStatusHash);
                    
                    printOut(prefix + " OUTPUT : MongoCluBase index:: "+reportingName  + COLONS + targetHost + COLONS  + portNo+
                    		" , commonMetricHash:: "+res);
                }
			}			

		} catch(Exception ex){
			printOutStackTrace(prefix + " MongoCluBase Occurred unexpected exception while executing cluster command : " + dbName + " at targetHost :" + targetHost,  ex);
		} finally {
			// Closes the client of the last node visited. Earlier clients are closed at the top of
			// the node loop.
			if(mongoShellExecuteClient != null){
				mongoShellExecuteClient.close();
				mongoShellExecuteClient = null;
			}
		} 
		return res;
	}
	

	/**
	 * Decides the cluster type from sh.status() output. It treats the target as sharded
	 * (clusterType 1), replica set (2, when replSetGetStatus has "members") or single instance
	 * (0), then lists the member nodes of each shard or set. When the shell output is empty, it
	 * goes straight to replSetGetStatus.
	 */
	protected Hashtable getClusterStatus(String dbName,String host, String port,String sshHost, int sshPort,  String sshUser,String sshPassword) 
	{
		String prefix = methodNameTemplate("getClusterStatus");
		Hashtable ht = new Hashtable();
		Hashtable ddHt = new Hashtable();
		Hashtable rsSetNodesHash = new Hashtable();
		String cmdName="";
		ArrayList  commandOutArr  = new ArrayList();
		JSONObject jsonData = new JSONObject();

		JSONArray ddJsonArr = new JSONArray();
		boolean setDDdata = false;
		String clusterInfoStr = "";

        MongoClient mongoShellExecuteClient = null;
		JSONObject shStatJSONObject = new JSONObject();
		JSONObject rsStatJsonObj = new JSONObject();
		
		// matchStrArr and matchJsKeyArr are parallel. The text at index k in sh.status() output
		// fills the measure named at index k.
		String[] matchStrArr = {"Currently enabled:", "Currently running:","Failed balancer rounds in last 5 attempts:", ": Success" , ": Failed with" };
		String[] matchJsKeyArr = {"isBalancerEnabled", "isBalancerRunning", "failBalancerCount", "succMigrationCount","failedMigrationCount" };
		
		try {
			cmdName = "sh.status()";
			commandOutArr = executeShellCommand(sshHost, sshPort, sshUser, sshPassword, cmdName);
            printOut(prefix + " command output - sh.status() ::::::::: " + commandOutArr);
		}catch (Exception ex) {
			logMessage = prefix+" Occurred error while getting " + cmdName + " data and parsing metric." ;
			printOutStackTrace(logMessage, ex);
        	logMessage="";
		} 

		try{
			printOut(prefix + " Inside try part : set MongoDB Cluster Metrics data");
			printOut(prefix + "\t commandOutArr.size() : " + commandOutArr.size());

			if(commandOutArr.size() > 0){
				printOut(prefix + " commandOutArr.size() is not 0 or less case. " );

				boolean isSharededCluster = false;
				boolean isBalancerStarted = false;
				for (int i = 0; i < commandOutArr.size(); i++) {
					String outputLine = String.valueOf(commandOutArr.get(i)) ;
					printOut(prefix + " outputLine -> (after String.valueOf()) \t: " + outputLine);
					outputLine = outputLine.trim();
					printOut(prefix + " outputLine -> (after trim()) \t\t\t: " + outputLine);
					
					// Banner lines from the mongo shell carry no status and are skipped.
					if(outputLine.contains("MongoDB shell version") || outputLine.contains("connecting to") ||
					outputLine.contains("Implicit session: session") || outputLine.contains("MongoDB server version")	
							) continue;
					
					if(outputLine.startsWith("--- Sharding Status ---") || outputLine.contains("--- Sharding Status ---")){
						printOut(prefix + " [Shared Cluster] target MongoDB Cluster is Sharding Cluster type. will generate node list using listShards ");
						
						isSharededCluster = true;
						jsonData.put("isCluster", new Double (1.0));
						jsonData.put("clusterType", new Double (1.0));
						setDDdata = true;

        				try {
		    				String uri = genURIString(dbName,host,port);
		    				mongoShellExecuteClient = getDBClient(host+":"+port,uri);
        		        	cmdName = "listShards";
        		        	shStatJSONObject = executeDBCommand(mongoShellExecuteClient, "admin", cmdName);
        		        	printOut(prefix + " [Shared Cluster] listShards ::::::::: " + shStatJSONObject);
        		        }catch (Exception ex) {
        		        	logMessage = prefix+" Occurred error while getting " + cmdName + " data and parsing metric." ;
        		        	printOutStackTrace(logMessage, ex);
        		        	logMessage="";
        		        }  finally {
        		        	if(mongoShellExecuteClient != null){
        		        		mongoShellExecuteClient.close();
        		        		mongoShellExecuteClient = null;
        		        	}
        		        }  							
					}
					else if(outputLine.startsWith("balancer:")){
						printOut(prefix + " [Shared Cluster] There is blancer: line. so, turn on the isBalancer to true for parsing String line data ");
						isBalancerStarted = true;
					}
					else if(isSharededCluster){
						printOut(prefix + " [Shared Cluster] isSharedCluster flag turn to true. will start parsing outputLine using matchArr ");
						for(int k = 0; k < matchStrArr.length; k++){
							String targetKey = matchJsKeyArr[k];
							String targetValue = matchStrArr[k];
							double val = 0.0d;
							printOut(prefix + " [Shared Cluster] outputLine[" + k + "] : " + outputLine );
							// Balancer lines are read only after a "balancer:" line has been seen.
							// The value after the first colon is Yes/No (mapped to 1/0) or a count,
							// else it is left at 0.
							if(outputLine.contains(targetValue) && isBalancerStarted && outputLine.endsWith(": Success")== false && outputLine.endsWith(": Failed with") == false ){
								String valStr = outputLine.split(":")[1].trim();
								if(valStr.equalsIgnoreCase("Yes") || valStr.equalsIgnoreCase("No"))
									val = convertHealthStatus(valStr);
								else if(isConvertToDouble(valStr))
									val = Double.parseDouble(valStr);
								jsonData.put(targetKey, val);
							}
							else if(outputLine.contains(targetValue) && (outputLine.endsWith(": Success") || outputLine.endsWith(": Failed with")) ){
								// Migration lines start with the count, so the number before the
								// first colon is taken.
								val = Double.parseDouble(outputLine.split(":")[0].trim());
								jsonData.put(targetKey, val);
							} else if(outputLine.startsWith("No recent migrations")) {
								// Both migration counts are zeroed when the shell reports none.
								jsonData.put("succMigrationCount", new Double (0.0));
								jsonData.put("failedMigrationCount", new Double (0.0));
							}
							else{
								printOut(prefix + " match pattern is not defeined in matchStrArr[]. ");
							}
						}
					} else {
						printOut(prefix + " outputLine is \"[]\". that means, target MongoDB <is not enabled Sharding-Cluster>. " );
						printOut(prefix + " Start collect cluster status using replSetGetStatus command from connection(DB Client Object) ");
						try {
							printOut(prefix + " [Replica-Set] target system maybe Replica-set or SingleInstance type.");
							printOut(prefix + " [Replica-Set] base class will be execute replSetGetStatus command");
	
							String uri = genURIString(dbName,host,port);
	
							mongoShellExecuteClient = getDBClient(host+":"+port,uri);
							cmdName = "replSetGetStatus";
							rsStatJsonObj = executeDBCommand(mongoShellExecuteClient, "admin", cmdName);
							  
							printOut(prefix + " [Replica-Set] replSetGetStatus command output is : " + rsStatJsonObj);
	                            
						}catch (Exception ex) {
							logMessage = prefix+" Occurred error while getting " + cmdName + " data and parsing metric." ;
							printOutStackTrace(logMessage, ex);
					        logMessage="";
						} finally {
							if(mongoShellExecuteClient != null){
								mongoShellExecuteClient.close();
								mongoShellExecuteClient = null;
							}
						}		
						if(isJSONObjHasKey(rsStatJsonObj, "members")){
							
							printOut(prefix + " [Replica-Set] rsStatJsonObj has members. so, this will set clusterType to Replica-set");
							jsonData.put("isCluster", new Double (1.0));
							jsonData.put("clusterType", new Double (2.0));
							jsonData.put("isBalancerEnabled", new Double (0.0));
							jsonData.put("isBalancerRunning", new Double (0.0));
							jsonData.put("failBalancerCount", new Double (0.0));
							jsonData.put("succMigrationCount", new Double (0.0));
							jsonData.put("failedMigrationCount", new Double (0.0));
							jsonData.put("shardsCount", new Double (1.0));
							setDDdata = true;
						} else {

							printOut(prefix + " [SingleInstance] In this case, target server is SingleInstance or other envrionment.");
							jsonData.put("isCluster", new Double (0));
							jsonData.put("clusterType", new Double (0));
							jsonData.put("isBalancerEnabled", new Double (0));
							jsonData.put("isBalancerRunning", new Double (0));
							jsonData.put("failBalancerCount", new Double (0));
							jsonData.put("succMigrationCount", new Double (0));
							jsonData.put("failedMigrationCount", new Double (0));
							jsonData.put("shardsCount", new Double (0));
							setDDdata = false;
						}
						// the first line that is not sharding output decides the cluster type
						break;
					}

				}

				printOut(prefix + " [CASE 2] measJSONObj data : " + jsonData + " , setDDdata flag : " + setDDdata);
			}
			else {
				printOut(prefix + " commandOutArr.size() is 0 or less case. targetServer is not Sharded cluster environment." );
				try {
					printOut(prefix + " [Replica-Set] target system maybe Replica-set or SingleInstance type.");
					printOut(prefix + " [Replica-Set] base class will be execute replSetGetStatus command");

					String uri = genURIString(dbName,host,port);
	
					mongoShellExecuteClient = getDBClient(host+":"+port,uri);
					cmdName = "replSetGetStatus";
					rsStatJsonObj = executeDBCommand(mongoShellExecuteClient, "admin", cmdName);
							  
					printOut(prefix + " [Replica-Set] replSetGetStatus command output is : " + rsStatJsonObj);
	                            
				}catch (Exception ex) {
					logMessage = prefix+" Occurred error while getting " + cmdName + " data and parsing metric." ;
					printOutStackTrace(logMessage, ex);
					logMessage="";
				} finally {
					if(mongoShellExecuteClient != null){
						mongoShellExecuteClient.close();
						mongoShellExecuteClient = null;
					}
				}		
				if(isJSONObjHasKey(rsStatJsonObj, "members")){
							
					printOut(prefix + " [Replica-Set] rsStatJsonObj has members. so, this will set clusterType to Replica-set");
					jsonData.put("isCluster", new Double (1.0));
					jsonData.put("clusterType", new Double (2.0));
					jsonData.put("isBalancerEnabled", new Double (0.0));
					jsonData.put("isBalancerRunning", new Double (0.0));
					jsonData.put("failBalancerCount", new Double (0.0));
					jsonData.put("succMigrationCount", new Double (0.0));
					jsonData.put("failedMigrationCount", new Double (0.0));
					jsonData.put("shardsCount", new Double (1.0));
					setDDdata = true;
				} else {

					printOut(prefix + " [SingleInstance] In this case, target server is SingleInstance or other envrionment.");
					jsonData.put("isCluster", new Double (0));
					jsonData.put("clusterType", new Double (0));
					jsonData.put("isBalancerEnabled", new Double (0));
					jsonData.put("isBalancerRunning", new Double (0));
					jsonData.put("failBalancerCount", new Double (0));
					jsonData.put("succMigrationCount", new Double (0));
					jsonData.put("failedMigrationCount", new Double (0));
					jsonData.put("shardsCount", new Double (0));
					setDDdata = false;
				}			

				printOut(prefix + " [CASE 1] measJSONObj data : " + jsonData + " , setDDdata flag : " + setDDdata);
			}

		} catch (Exception ex) {
			logMessage = prefix+" Occurred error while parsing metric from sh.status() command out" ;
			printOutStackTrace(logMessage, ex);
        	logMessage="";
		}	

		ht.put("clusterStatus",jsonData);

		try {
		// jsonData holds Double values, so the type is compared as "1.0" or "2.0" text.
		if(setDDdata && jsonData.get("clusterType").toString().trim().equalsIgnoreCase("1.0")){

			JSONArray resArray = (JSONArray)shStatJSONObject.get("shards");
			printOut(prefix + " [Shared Cluster] target System is sharded cluster. shards (JSONArray) is :: " + resArray);
			int listSize = resArray.size();
			jsonData.put("shardsCount", new Double (listSize));

			try {

				String[] shardArr = null;
				for(int i=0;i<listSize;i++){

					JSONObject tempObj = (JSONObject)resArray.get(i);
					clusterInfoStr = String.valueOf(tempObj.get("host"));

					String shardId = String.valueOf(tempObj.get("_id"));
					String shardState =String.valueOf(tempObj.get("state"));

					// The shard host is expected as "<set>/<host:port>,<host:port>…", and the part
					// after the first '/' is split on commas. A host without '/' throws, is caught
					// below, and leaves the shards parsed so far.
					shardArr = clusterInfoStr.split("\\/")[1].split(",");
					Hashtable shardNodesHash = new Hashtable();
					
					for(int j=0;j<shardArr.length;j++){

						JSONObject ddJsonObj = new JSONObject();
						String shardRecord = shardArr[j];
						String ip = shardRecord.split(":")[0];
						String port1 = shardRecord.split(":")[1];

						ddJsonObj.put("ShardID", shardId);
						ddJsonObj.put("IP", ip);
						ddJsonObj.put("Port", port1);
						ddJsonObj.put("State", shardState);

						ddJsonArr.add(ddJsonObj);
						printOut(prefix + " [Sharded Cluster] ddJSONArr : " + ddJsonArr);

						// Node keys are "<shardId>_<index>", with the index counting from 0 within
						// each shard.
						shardNodesHash.put(shardId+"_"+(j),shardRecord);

					}
					rsSetNodesHash.put(shardId, shardNodesHash);
				}

			} catch (Exception ex) {
				logMessage = prefix+" Occurred error while parsing DD data from detail Shard information(JSONObject)." ;
				printOutStackTrace(logMessage, ex);
				logMessage="";
			}			

		} else if(setDDdata && jsonData.get("clusterType").toString().trim().equalsIgnoreCase("2.0")){

			JSONArray memberInfoAry = (JSONArray) rsStatJsonObj.get("members");
			String name = "";
			String state ="";
			// For a replica set, the set name serves as the single shard ID.
			String shardName = (String) rsStatJsonObj.get("set");
			Hashtable shardNodesHash = new Hashtable();
			for(int i=0;i<memberInfoAry.size();i++){

				JSONObject ddJsonObj = new JSONObject();
				JSONObject tempJSON = (JSONObject)memberInfoAry.get(i);
				name = String.valueOf(tempJSON.get("name"));
				state =String.valueOf(tempJSON.get("state"));
				String ip = name.split(":")[0];
				String port1 = name.split(":")[1];

				ddJsonObj.put("ShardID", shardName);
				ddJsonObj.put("IP", ip);
				ddJsonObj.put("Port", port1);
				ddJsonObj.put("State", state);

				ddJsonArr.add(ddJsonObj);
				printOut(prefix + " [Replica-set Cluster] ddJSONArr : " + ddJsonArr);
				shardNodesHash.put(shardName+"_"+i,name);

			}

			rsSetNodesHash.put(shardName, shardNodesHash);
					
		}else{
			// A single instance gets one empty descriptor and one node, built from the configured
			// target host and port.
			ddJsonArr.add(new JSONObject());
			Hashtable shardNodesHash = new Hashtable();
			shardNodesHash.put("SI_01", targetHost+":"+portNo);
			rsSetNodesHash.put("SI", shardNodesHash);
		}	
		} 	catch (Exception ex) {
			logMessage = prefix+" Occurred error while parsing DD data from listShards command out : set DD data for Shards Count" ;
			printOutStackTrace(logMessage, ex);
			logMessage="";
		}
		
		printOut(prefix + " [ shardsCount DD ] : ddJSONArr : " + ddJsonArr);
		ddHt.put("shardsCount",ddJsonArr);

		ht.put("MongoCluAvaTest_DD",ddHt);

		ht.put("rsSetNodesHash",rsSetNodesHash);
		return ht;
	}


	/**
	 * Returns isPrimary (the member's numeric state), nodeHealth and nodeState (coded by
	 * convertMongoNodeState) for the member whose name equals name, case-insensitive. Without
	 * "members", it returns the text defaults "2", "0.0" and "6". An empty object is returned when
	 * no member matches.
	 */
	protected JSONObject getClusterNodeStatus(MongoClient mongoClient,String dbName,String name){
		String prefix = methodNameTemplate("getClusterNodeStatus");
		JSONObject resJsonObj = new JSONObject();
		JSONObject jsonDataJSONObj = new JSONObject();
		String[] keyArr = {"state", "health", "stateStr"};
		String[] jsKeyArr = {"isPrimary", "nodeHealth", "nodeState"};
		try {
			resJsonObj = executeDBCommand(mongoClient,"admin","replSetGetStatus");
		}catch (Exception ex) {
			logMessage = prefix+" Occurred error while getting replSetGetStatus command output." ;
			printOutStackTrace(logMessage, ex);
			logMessage="";
		}

		try{
			if(isJSONObjHasKey(resJsonObj, "members")){
				JSONArray resJSONArr = (JSONArray) resJsonObj.get("members");
				JSONObject el = new JSONObject();
				for(int i=0; i < resJSONArr.size(); i++){
					el = (JSONObject) resJSONArr.get(i);

					if(((String) el.get("name")).equalsIgnoreCase(name)){
						for(int j=0;j<keyArr.length;j++){
							double val;
							String myKeyVal = String.valueOf(el.get(keyArr[j]));
							if((""+jsKeyArr[j]).equalsIgnoreCase("nodeState")){
								val = convertMongoNodeState(myKeyVal);
							}else {
								try {
									val = Double.parseDouble(myKeyVal);
								}catch (Exception ex){
									logMessage = prefix+" Occurred error while parsing String to Double using Double.parseDouble(). set 0.0 as default" ;
									printOutStackTrace(logMessage, ex);
							        logMessage="";
									val = 0.0d;
								}
							}

							jsonDataJSONObj.put(""+jsKeyArr[j],val);
						}
						// Ends the member loop after the first match.
						i = resJSONArr.size();
						
					}
				}
			} else {
				jsonDataJSONObj.put("isPrimary", "2");
				jsonDataJSONObj.put("nodeHealth", "0.0");
				jsonDataJSONObj.put("nodeState", "6");
			}
			
		} catch (Exception ex) {
			logMessage = prefix+" Occurred error while parsing Replica-set nodes metrics data from replSetGetStatus command out" ;
			printOutStackTrace(logMessage, ex);
			logMessage="";
		}	

		return jsonDataJSONObj;
	}


	
	/**
	 * Runs serverStatus and keeps uptime and version as they are. The remaining sections are
	 * expanded through getServerMeasures, which ignores names it does not list.
	 */
	private Hashtable getServerStats(MongoClient mongoClient, String dbName) {
		
		String prefix = methodNameTemplate("getServerStats");
		Hashtable serverHash = new Hashtable();
		try {
			JSONObject resultJSON = executeDBCommand(mongoClient,dbName,"serverStatus");
			printOut(prefix + "  \"serverStatus\" output, resultJSONStr: " + resultJSON +" targetHost :"+targetHost);
			for (Iterator iter = resultJSON.entrySet().iterator(); iter.hasNext();) {
				Map.Entry entry = (Map.Entry) iter.next();

				String key = (String) entry.getKey();
				Object value = entry.getValue();
				if (key != null && (key.equalsIgnoreCase("uptime")|| key.equalsIgnoreCase("version"))) {
					String strVal;
					strVal = value.toString();

					serverHash.put(key, value);
				}
				if (key != null && value != null) {
					
					Hashtable serverMeasures =
						getServerMeasures(key, value);
					serverHash = mergeHashtable(serverHash,serverMeasures);
				}
			}
			
		} catch (Exception ex) { 
			printOutStackTrace(prefix + " MongoCluBase Exception while getting server statistics for targetHost :" + targetHost,  ex);
		}
		printOut(prefix + "  \"serverStatus\" output, serverHash: " + serverHash +" targetHost :"+targetHost);
		return serverHash;
	}
	
	protected Hashtable getHostInfo(MongoClient mongoClient, String dbName) {
		String prefix = methodNameTemplate("getHostInfo");
        Hashtable serverHash = new Hashtable();
        try {
            JSONObject resultJSON = executeDBCommand(mongoClient,dbName,"hostInfo");

          for (Iterator iter = resultJSON.entrySet().iterator(); iter.hasNext();) {

              Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();
                Object value = entry.getValue();
                if (key != null && value != null) {

                    Hashtable serverMeasures =
                        getServerMeasures(key, value);
                    serverHash = mergeHashtable(serverHash,
                                                        serverMeasures);
                }
            }
        } catch (Exception ex) {
        	printOutStackTrace(prefix + " MongoDbBaseTest Exception while getting HOSTINFO for targetHost :"+targetHost,  ex);
        }    
        return serverHash;
	}
	
	/**
	 * Only the "parsed" section of getCmdLineOpts is expanded.
	 */
	protected Hashtable getLogInfo(MongoClient mongoClient, String dbName) {
		
		String prefix = methodNameTemplate("getLogInfo");
        Hashtable serverHash = new Hashtable();

        try {
            JSONObject resultJSON = executeDBCommand(mongoClient,dbName,"getCmdLineOpts");
          for (Iterator iter = resultJSON.entrySet().iterator(); iter.hasNext();) {
              Map.Entry entry = (Map.Entry) iter.next();

                String key = (String) entry.getKey();
                Object value = entry.getValue();
                if (key != null && value != null && key.equalsIgnoreCase("parsed")) {
                	serverHash = mergeHashtable(serverHash,parseEntrySetValue(key, value));
                }
            }
        } catch (Exception ex) {
        	printOutStackTrace(prefix + " MongoDbBaseTest Exception while getting LOGINFO for targetHost :"+targetHost,  ex);
        }
        return serverHash;		
	}
	
	protected Hashtable topMongoOperations(MongoClient mongoClient, String dbname) {
		
		String prefix = methodNameTemplate("topMongoOperations");
        Hashtable mongoTopHash = new Hashtable();
        try {
            JSONObject resultJSON = executeDBCommand(mongoClient,dbname,"top");
            for (Iterator iter = resultJSON.entrySet().iterator(); iter.hasNext();) {
              Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();
                // These entries are reply metadata, not operation totals.
                if(key!=null && (key.equalsIgnoreCase("serverUsed") || key.equalsIgnoreCase("ok")))
                	continue;
                Object value = entry.getValue();

                if (key != null && value != null) {
                	// Timestamp values are skipped before parsing, since they are not operation
                	// documents.
                	if(value.toString().startsWith("{\"$timestamp\""))
                		continue;
                	mongoTopHash = mergeHashtable(mongoTopHash,getMongoTopOperation(key,value));
                }
            }
        } catch (Exception ex) {
        	printOutStackTrace(prefix + " MongoDbBaseTest Exception while getting top mongo operations for targetHost :"+targetHost,  ex);
        }
        return mongoTopHash;
		
	}
	
	
    /**
     * Parses one "top" entry and expands every sub-document value through parseEntrySetValue. The
     * first key starts the namespace, and both branches store the key, so every key except "note"
     * is kept.
     */
    public Hashtable getMongoTopOperation(String operationName, Object operationValue){
    	
    	String prefix = methodNameTemplate("getMongoTopOperation");
    	Hashtable mongoTopHash = new Hashtable();
    	String nameSpace = "";
        boolean isNsMatch = true;
        Hashtable tempHash = new Hashtable();
        try{
        	BasicDBObject resultBasicDBObj = BasicDBObject.parse(operationValue.toString());
			for (Iterator iter = resultBasicDBObj.entrySet().iterator(); iter.hasNext();) {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();
                
				if(key!=null && (key.equalsIgnoreCase("note"))){
					continue;
				}                
                
                Object value = entry.getValue();
                if (isNsMatch) {
                    nameSpace = key;
                    isNsMatch = false;
                }
                if(key!=null && key.indexOf(nameSpace)>=0){
               		tempHash.put(key,value);	
                }
                else{
                    tempHash.put(key,value);
               		nameSpace = key;
                }
            }
            // only sub-documents carry the per-operation time and count values
            if(tempHash!=null && !tempHash.isEmpty() && tempHash.size()>0){
            	Enumeration enu = tempHash.keys();
            	while(enu.hasMoreElements()){
             		String enuKey = (String)enu.nextElement();
             		Object enuValue = tempHash.get(enuKey);
             		// Only sub-documents carry the per-operation time and count values, so other
             		// values are skipped.
             		if(!enuValue.toString().startsWith("{"))
             			continue;
             		Hashtable mongoTopMeasures = parseEntrySetValue(enuKey, enuValue);
             		mongoTopHash = mergeHashtable(mongoTopHash,mongoTopMeasures);
             	}
            }
        } catch (Exception ex) {
        	printOutStackTrace(prefix + " MongoDbBaseTest Exception while getting top mongo top operations for targetHost :"+targetHost,  ex);
        }
        return mongoTopHash;
    }
	
	
	/**
	 * Returns 11 dbStats values in a fixed order: avgObjSize, dataSize, storageSize, numExtents,
	 * indexes, indexSize, fileSize, nsSizeMB, ok, fsUsedSize, fsTotalSize. Values that are missing
	 * or not numeric stay -5.
	 */
	protected ArrayList getDbSpaceDetails(MongoClient mongoClient, String dbName){
		
		String prefix = methodNameTemplate("getDbSpaceDetails");
	    ArrayList dbSpaceDetails = new ArrayList();
		try {
			dbSpaceDetails.add(new Double (DEFAULT_MINUS_FIVE));
			dbSpaceDetails.add(new Double (DEFAULT_MINUS_FIVE));
			dbSpaceDetails.add(new Double (DEFAULT_MINUS_FIVE));
			dbSpaceDetails.add(new Double (DEFAULT_MINUS_FIVE));
			dbSpaceDetails.add(new Double (DEFAULT_MINUS_FIVE));
			dbSpaceDetails.add(new Double (DEFAULT_MINUS_FIVE));
			dbSpaceDetails.add(new Double (DEFAULT_MINUS_FIVE));
			dbSpaceDetails.add(new Double (DEFAULT_MINUS_FIVE));
			dbSpaceDetails.add(new Double (DEFAULT_MINUS_FIVE));
			dbSpaceDetails.add(new Double (DEFAULT_MINUS_FIVE));
			dbSpaceDetails.add(new Double (DEFAULT_MINUS_FIVE));
			
			JSONObject resultJSON = executeDBCommand(mongoClient,dbName,"dbStats");
			
          for (Iterator iter = resultJSON.entrySet().iterator(); iter.hasNext();) {
              Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();
                String value = entry.getValue().toString();
                double myVal = DEFAULT_MINUS_FIVE;
                try{
                	myVal = Double.parseDouble(value);
                }catch(Exception ex){
                	
                }
                if (key != null){
	                if(key.equalsIgnoreCase("avgObjSize"))
	                	dbSpaceDetails.set(0,myVal);
	                else if (key.equalsIgnoreCase("dataSize"))
	                	dbSpaceDetails.set(1,myVal);
	                else if (key.equalsIgnoreCase("storageSize"))
	                	dbSpaceDetails.set(2,myVal);
	                else if (key.equalsIgnoreCase("numExtents"))
	                	dbSpaceDetails.set(3,myVal);
	                else if (key.equalsIgnoreCase("indexes"))
	                	dbSpaceDetails.set(4,myVal);
	                else if (key.equalsIgnoreCase("indexSize"))
	                	dbSpaceDetails.set(5,myVal);
	                else if (key.equalsIgnoreCase("fileSize"))
	                	dbSpaceDetails.set(6,myVal);
	                else if (key.equalsIgnoreCase("nsSizeMB"))
	                	dbSpaceDetails.set(7,myVal);
	                else if (key.equalsIgnoreCase("ok"))
	                	dbSpaceDetails.set(8,myVal);
	                else if (key.equalsIgnoreCase("fsUsedSize"))
	                	dbSpaceDetails.set(9,myVal);
	                else if (key.equalsIgnoreCase("fsTotalSize"))
	                	dbSpaceDetails.set(10,myVal);
                }
            }
        } catch (Exception ex) {
        	logToErrorFile(prefix + "ERROR : ", "MongoDbBaseTest Exception while getting mongo DB space detail for targetHost :"+targetHost + " Exception is : " ,ex.toString()   );
        	printOut(prefix + "ERROR : MongoDbBaseTest Exception while getting mongo DB space detail for targetHost :"+targetHost + " Exception is :" + ex.toString());
        }

		return dbSpaceDetails;

	}

	/**
	 * Returns one list per collection, holding collStats values in reply order. A collection with
	 * count 0 gets seven "0" entries. Otherwise the list is kept only when 7 or 8 of the listed
	 * fields were found.
	 */
	protected ArrayList getDbCollectionStats(MongoClient mongoClient, String dbName){

		String prefix = methodNameTemplate("getDbCollectionStats");
	    ArrayList dbStats = new ArrayList();

		try{
	    	MongoDatabase db = mongoClient.getDatabase(dbName);
	    	MongoIterable<String> collNames = db.listCollectionNames();

			if(collNames != null){
				MongoCursor<String> collItr = collNames.iterator();
	    		while (collItr.hasNext()){
                    String colName = collItr.next();
                    Document docOut = db.runCommand(new Document("collStats", colName));
                    // The command has already run for "me" before this skip, so only its result is
                    // discarded.
                    if(colName.equalsIgnoreCase("me"))
                    	continue;
                    String key = null;
					ArrayList dbStatObj = new ArrayList();
					for (Iterator iter = docOut.entrySet().iterator(); iter
							.hasNext();) {
						Map.Entry entry = (Map.Entry) iter.next();
						key = (String) entry.getKey();
                        String myStatsVal = "-5";
                        try{
							myStatsVal = entry.getValue().toString();
                        }
                        catch(Exception ex2){
                        	printOutStackTrace(prefix + " MongoCluBase Exception while getting targetDB's collections statistics measures value using " + key, ex2);
                        }

						if (key != null && key.equalsIgnoreCase("count")
								&& myStatsVal.equalsIgnoreCase("0")) {
							// An empty collection is reported as zeros, and the rest of its stats
							// are not read.
							dbStatObj.add("0");
							dbStatObj.add("0");
							dbStatObj.add("0");
							dbStatObj.add("0");
							dbStatObj.add("0");
							dbStatObj.add("0");
							dbStatObj.add("0");
							dbStats.add(new ArrayList(dbStatObj));
							break;
						}
						if (key != null && key.trim().length() > 0&& (key.equalsIgnoreCase("ns")
										|| key.equalsIgnoreCase("size")
										|| key.equalsIgnoreCase("count")
										|| key.equalsIgnoreCase("storageSize")
										|| key.equalsIgnoreCase("totalIndexSize")
										|| key.equalsIgnoreCase("nindexes")
										|| key.equalsIgnoreCase("lastExtentSize")
										|| key.equalsIgnoreCase("avgObjSize"))) {
							dbStatObj.add(new String(myStatsVal));
						}
					}
					if (dbStatObj != null
							&& (dbStatObj.size() == 8 || dbStatObj.size() == 7)) {
						dbStats.add(new ArrayList(dbStatObj));
					}
				}

			}
		}catch(Exception ex){
			printOutStackTrace(prefix + " MongoCluBase Exception while getting targetDB's collections statistics measures. ",  ex);
		}	    
		return dbStats;
	}

        
	/**
	 * Sends the named serverStatus sections to the flat or the nested parser. Other section names
	 * yield an empty table. Despite its name, the dbName argument is the section name.
	 */
	protected Hashtable getServerMeasures(String dbName,Object dbDetails){
		String prefix = methodNameTemplate("getServerMeasures");
		Hashtable serverHash = new Hashtable();
		try{
		
		if(dbName!=null && (dbName.equalsIgnoreCase("asserts") || dbName.equalsIgnoreCase("connections")
				|| dbName.equalsIgnoreCase("cursors")|| dbName.equalsIgnoreCase("indexCounters")
				|| dbName.equalsIgnoreCase("network") || dbName.equalsIgnoreCase("opcounters")
				|| dbName.equalsIgnoreCase("opcountersRepl") || dbName.equalsIgnoreCase("mem")
				|| dbName.equalsIgnoreCase("backgroundFlushing")|| dbName.equalsIgnoreCase("dur")
                                || dbName.equalsIgnoreCase("extra_info")|| dbName.equalsIgnoreCase("storageEngine")
                                || dbName.equalsIgnoreCase("extra"))){
			serverHash = mergeHashtable(serverHash, getEntrySetValues(dbName,dbDetails));
            
            }else if(dbName!=null && (dbName.equalsIgnoreCase("globalLock")
    				|| dbName.equalsIgnoreCase("metrics")|| dbName.equalsIgnoreCase("wiredTiger")|| dbName.equalsIgnoreCase("locks"))){
                serverHash = mergeHashtable(serverHash, parseEntrySetValue(dbName,dbDetails));

            }
		}catch(Exception ex){
    		printOutStackTrace(prefix + " MongoCluBase Exception while getting server statistics measures for targetHost :"+targetHost,  ex);
		} 
    
		return serverHash;

	}


	/**
	 * Expands a nested section into measure tables. Totals and lock times are dropped. Nested lock
	 * groups are handled only when the parent is not WiredTiger.
	 */
	protected Hashtable parseEntrySetValue(String dbName,Object dbDetails){
		String prefix = methodNameTemplate("parseEntrySetValue");
		Hashtable serverHash = new Hashtable();
		// Resetting here means each top operation's time and count list starts empty.
		measureList = new ArrayList();
		try{
			
			BasicDBObject resultJSONObj = BasicDBObject.parse(dbDetails.toString());

		for (Iterator iter = resultJSONObj.entrySet().iterator(); iter.hasNext();) {
		    
            Map.Entry entry = (Map.Entry) iter.next();
            String version = (String) entry.getKey();
            Object verValue = entry.getValue();

			if (version != null && (version.equalsIgnoreCase("totalTime")|| version.equalsIgnoreCase("lockTime"))) {
			
		} else if (version != null && (version.equalsIgnoreCase("currentQueue")
					||version.equalsIgnoreCase("activeClients") || version.equalsIgnoreCase("cursor")
					||version.equalsIgnoreCase("cache") || version.equalsIgnoreCase("transaction")||version.equalsIgnoreCase("concurrentTransactions")
                        ||version.equalsIgnoreCase("systemLog") ||version.equalsIgnoreCase("thread-state") || version.equalsIgnoreCase("thread-yield")
                        ||version.equalsIgnoreCase("session"))) 
				{
					serverHash = mergeHashtable(serverHash, getEntrySetValues(version,verValue));
					
		} else if (version != null && (version.equalsIgnoreCase("total")
				|| version.equalsIgnoreCase("readLock")
				|| version.equalsIgnoreCase("writeLock")
				|| version.equalsIgnoreCase("queries")
				|| version.equalsIgnoreCase("getmore")
				|| version.equalsIgnoreCase("insert")
				|| version.equalsIgnoreCase("update")
				|| version.equalsIgnoreCase("remove")
				|| version.equalsIgnoreCase("commands"))) {
			serverHash = mergeHashtable(serverHash, getEntrySetValues(dbName,version,verValue));
			
		}
		else if (version != null && (version.equalsIgnoreCase("Global") 
		|| version.equalsIgnoreCase("MMAPV1Journal")|| version.equalsIgnoreCase("Database")|| version.equalsIgnoreCase("Collection")
				|| version.equalsIgnoreCase("Metadata") || version.equalsIgnoreCase("oplog")) && !dbName.equalsIgnoreCase("WiredTiger")) {
            Hashtable lockHash = getLockEntrySetValues(dbName,version,verValue);
            if(serverHash.get(dbName) instanceof Hashtable && lockHash.get(dbName) instanceof Hashtable)
                ((Hashtable) serverHash.get(dbName)).putAll((Hashtable) lockHash.get(dbName));
            else
                serverHash = mergeHashtable(serverHash, lockHash);
		}
	 } 

	} catch (Exception ex) {
    	printOutStackTrace(prefix + " MongoCluBase Exception while getting server statistics for targetHost :"+targetHost,  ex);
    	return serverHash;
    } 
        return serverHash;

	}

	/**
	 * Builds a fixed-length list for the section named by dbName, with each slot preset to -5.
	 * Each known field then overwrites its slot by index, so the number of placeholders must cover
	 * the highest index set. Example: "cache" has 12 placeholders for indexes 0 to 11. Sections
	 * without placeholders, such as "systemLog", get values appended in reply order.
	 */
	protected Hashtable getEntrySetValues(String dbName, Object dbDetails) {
		String prefix = methodNameTemplate("getEntrySetValues");
        ArrayList tempList;
        Hashtable portHash = new Hashtable();
        try {
        	tempList = new ArrayList();
        	BasicDBObject resultJSONObj = BasicDBObject.parse(dbDetails.toString());
			int invalid = -5;
        	if (dbName!= null && dbName.equalsIgnoreCase("cache")) {
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
				tempList.add(new Integer(invalid));
				tempList.add(new Integer(invalid));
				tempList.add(new Integer(invalid));
				tempList.add(new Integer(invalid));
			} else if (dbName!= null && dbName.equalsIgnoreCase("transaction")) {
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
			} else if (dbName!= null && dbName.equalsIgnoreCase("asserts")) {
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
			} else if (dbName!= null && dbName.equalsIgnoreCase("network")) {
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
			} else if (dbName!= null && dbName.equalsIgnoreCase("connections")) {
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
			} else if (dbName!= null && dbName.equalsIgnoreCase("cursor")) {
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
			} else if (dbName!= null && dbName.equalsIgnoreCase("currentQueue")) {
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
			} else if (dbName!= null && dbName.equalsIgnoreCase("opcounters")) {
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
			} else if (dbName!= null && dbName.equalsIgnoreCase("activeClients")) {
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
			} else if (dbName!= null && dbName.equalsIgnoreCase("concurrentTransactions")) {
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
			} else if (dbName!= null && dbName.equalsIgnoreCase("mem")) {
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
            }else if (dbName!= null && dbName.equalsIgnoreCase("extra_info")) {
                tempList.add("-5");
                tempList.add(new Integer(invalid));
            }
            else if(dbName!=null && dbName.equalsIgnoreCase("opcountersRepl")){
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
            }
            else if(dbName!=null && dbName.equalsIgnoreCase("thread-state")){
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
            }
            else if(dbName!=null && dbName.equalsIgnoreCase("thread-yield")){
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
            }
            else if(dbName!=null && dbName.equalsIgnoreCase("session")){
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
                tempList.add(new Integer(invalid));
            }
            for (Iterator portIter = resultJSONObj.entrySet().iterator(); portIter.hasNext();) {
                Map.Entry portEntry = (Map.Entry) portIter.next();
                String portKey = (String) portEntry.getKey();
                Object portValue = portEntry.getValue();
                if(portKey!=null && (portKey.equalsIgnoreCase("timeMs") || portKey.equalsIgnoreCase("open") || portKey.equalsIgnoreCase("read") || portKey.equalsIgnoreCase("write"))){
                	// These four keys hold sub-documents, and their fields fill slots 0 to 5. open
                	// sets slots 1 and 2, write sets 0 to 2, read sets 3 to 5, and timeMs appends.
                	BasicDBObject resultObj = (BasicDBObject)portValue;
                	for (Iterator itr = resultObj.entrySet().iterator(); itr.hasNext();) {
                    	Map.Entry entryObj = (Map.Entry) itr.next();
                    	String attName = (String) entryObj.getKey();
                    	String attValue = entryObj.getValue().toString();
                        if(portKey.equalsIgnoreCase("open")){
                        	if(attName!=null){
                	     		if(attName.equalsIgnoreCase("noTimeout")){
                		    		tempList.set(1, attValue);
                	        	}else if(attName.equalsIgnoreCase("total")){
                		    		tempList.set(2,attValue);
								}
							}
						}else if(portKey.equalsIgnoreCase("write")){
                        	if(attName!=null){
                      			if(attName.equalsIgnoreCase("out")){
                        			tempList.set(0, attValue);
                      			}else if(attName.equalsIgnoreCase("available")){
                        			tempList.set(1, attValue);
                      			}else if(attName.equalsIgnoreCase("totaltickets")){
                        			tempList.set(2,attValue);
                    			}
                    		}
                    	}else if(portKey.equalsIgnoreCase("read")){
                        	if(attName!=null){
                      			if(attName.equalsIgnoreCase("out")){
                        			tempList.set(3, attValue);
                      			}else if(attName.equalsIgnoreCase("available")){
                        			tempList.set(4, attValue);
                      			}else if(attName.equalsIgnoreCase("totaltickets")){
                        			tempList.set(5,attValue);
                    			}
                    		}
                    	}else{
                			tempList.add(attValue);
                		}
                	}
                }
                else{
                	if(portValue!=null){
	            		String attValue = portValue.toString();
                		// For these sections only one value is wanted, so the method returns it at
                		// the first match instead of building a list.
                		if(dbName.equalsIgnoreCase("storageEngine")){
        		        	if(portKey!=null){
                    	   		if(portKey.equalsIgnoreCase("name")){
                    				portHash.put(dbName,attValue);
                    				return portHash;
                    	   		}
                			}
     			        	else{
                    			portHash.put(dbName,attValue);
                    			return portHash;
                    	  	}
                		}else if (dbName.equalsIgnoreCase("extra")){
                			// "extra" returns on its first non-null field, keyed by that field
                			// name.
                			portHash.put(portKey,attValue);
                    		return portHash;
                		}else if (dbName.equalsIgnoreCase("systemlog") && portKey.equalsIgnoreCase("path")){
                    		portHash.put(portKey,attValue);
                        	return portHash;
                		}
                    	else if(dbName.equalsIgnoreCase("transaction")){
                    		if(portKey!=null){
	                    		if(portKey.equalsIgnoreCase("transaction begins")){
	                    			tempList.set(0, attValue);
	                    		}
	                    		else if(portKey.equalsIgnoreCase("transaction checkpoint max time (msecs)")){
	                    			tempList.set(1,attValue);
					    		}
								else if(portKey.equalsIgnoreCase("transaction checkpoint min time (msecs)")){
	                    			tempList.set(2,attValue);
	                    		}else if(portKey.equalsIgnoreCase("transaction checkpoint most recent time (msecs)")){
									tempList.set(3,attValue);
					    		}
								else if(portKey.equalsIgnoreCase("transactions committed")){
	                    			tempList.set(4,attValue);
	                    		}else if(portKey.equalsIgnoreCase("transactions rolled back")){
									tempList.set(5,attValue);
					    		}
                          	}
                      	}
                    	else if(dbName.equalsIgnoreCase("cache")){
                    		if(portKey!=null){
	                    		if(portKey.equalsIgnoreCase("bytes currently in the cache")){
	                    			tempList.set(0, attValue);
	                    		}
	                    		else if(portKey.equalsIgnoreCase("maximum bytes configured")){
	                    			tempList.set(1,attValue);
					    		}else if(portKey.equalsIgnoreCase("modified pages evicted")){
	                    			tempList.set(2,attValue);
	                    		}else if(portKey.equalsIgnoreCase("pages read into cache")){
	                    			tempList.set(3,attValue);
	                    		}else if(portKey.equalsIgnoreCase("pages written from cache")){
	                    			tempList.set(4,attValue);
	                    		}else if(portKey.equalsIgnoreCase("tracked dirty bytes in the cache")){
	                    			tempList.set(5,attValue);
	                    		}else if(portKey.equalsIgnoreCase("tracked dirty pages in the cache")){
	                    			tempList.set(6,attValue);
	                    		}else if(portKey.equalsIgnoreCase("unmodified pages evicted")){
	                    			tempList.set(7,attValue);
	                    		}else if(portKey.equalsIgnoreCase("application threads page read from disk to cache count")){
	                    			tempList.set(8,attValue);
	                    		}else if(portKey.equalsIgnoreCase("application threads page read from disk to cache time (usecs)")){
	                    			tempList.set(9,attValue);
	                    		}else if(portKey.equalsIgnoreCase("application threads page write from cache to disk count")){
	                    			tempList.set(10,attValue);
	                    		}else if(portKey.equalsIgnoreCase("application threads page write from cache to disk time (usecs)")){
	                    			tempList.set(11,attValue);
	                    		}
                          	}
                      	}
                    	else if(dbName.equalsIgnoreCase("asserts")){
          	            	if(portKey!=null){
                          		if(portKey.equalsIgnoreCase("regular")){
                    	    		tempList.set(0, attValue);
                          		}else if(portKey.equalsIgnoreCase("warning")){
                    	    		tempList.set(1,attValue);
                        		}else if(portKey.equalsIgnoreCase("msg")){
                    	    		tempList.set(2,attValue);
                				}else if(portKey.equalsIgnoreCase("user")){
                					tempList.set(3,attValue);
                    			}else if(portKey.equalsIgnoreCase("rollovers")){
                    				tempList.set(4,attValue);
								}
                          	}
                    	}
                    	else if(dbName.equalsIgnoreCase("network")){
                    		if(portKey!=null){
                          		if(portKey.equalsIgnoreCase("bytesIn")){
                        			tempList.set(0, attValue);
                          		}else if(portKey.equalsIgnoreCase("bytesOut")){
                    	    		tempList.set(1,attValue);
                        		}else if(portKey.equalsIgnoreCase("numRequests")){
                    	    		tempList.set(2,attValue);
                				}else if(portKey.equalsIgnoreCase("numSlowDNSOperations")){
                					tempList.set(3,attValue);
                    			}else if(portKey.equalsIgnoreCase("numSlowSSLOperations")){
                    				tempList.set(4,attValue);
								}
                          	}
                    	}
                    	else if(dbName.equalsIgnoreCase("connections")){
                      		if(portKey!=null){
                         		if(portKey.equalsIgnoreCase("current")){
                           			tempList.set(0, attValue);
                         		}else if(portKey.equalsIgnoreCase("available")){
                           			tempList.set(1,attValue);
                       			}
                       		}
                    	}else if(dbName.equalsIgnoreCase("cursor")){
                    		if(portKey!=null && portKey.equalsIgnoreCase("timedOut")){
                            	tempList.set(0, attValue);
                        	}
                    	}else if(dbName.equalsIgnoreCase("currentQueue")){
                    		if(portKey!=null){
                    	  		if(portKey.equalsIgnoreCase("total")){
                    		 		tempList.set(0, attValue);
                    	  		}else if(portKey.equalsIgnoreCase("readers")){
                    		 		tempList.set(1,attValue);
                    	  		}else if(portKey.equalsIgnoreCase("writers")){
                    		 		tempList.set(2,attValue);
                          		}
                       		}
                    	}else if(dbName.equalsIgnoreCase("opcounters")){
                    		if(portKey!=null){
                    	  		if(portKey.equalsIgnoreCase("insert")){
                    		 		tempList.set(0, attValue);
                    	  		}else if(portKey.equalsIgnoreCase("query")){
                    		 		tempList.set(1,attValue);
                    	  		}else if(portKey.equalsIgnoreCase("update")){
                    		 		tempList.set(2,attValue);
                          		}else if(portKey.equalsIgnoreCase("delete")){
                      		 		tempList.set(3,attValue);
                          		}
                    	 		else if(portKey.equalsIgnoreCase("getmore")){
                      		 		tempList.set(4,attValue);
                          		}
                    	 		else if(portKey.equalsIgnoreCase("command")){
                      		 		tempList.set(5,attValue);
                          		}
                       		}
                    	}else if(dbName.equalsIgnoreCase("activeClients")){
                    		if(portKey!=null){
                      	   		if(portKey.equalsIgnoreCase("total")){
                      		 		tempList.set(0, attValue);
                      	   		}else if(portKey.equalsIgnoreCase("readers")){
                      		 		tempList.set(1,attValue);
                      	   		}else if(portKey.equalsIgnoreCase("writers")){
                      		 		tempList.set(2,attValue);
                            	}
                         	}
                      	}
                      	else if(dbName.equalsIgnoreCase("mem")){
                    	  	if(portKey!=null){
                        	  	if(portKey.equalsIgnoreCase("bits")){
                        		 	tempList.set(0, attValue);
                        	  	}else if(portKey.equalsIgnoreCase("resident")){
                        		 	tempList.set(1,attValue);
                        	  	}else if(portKey.equalsIgnoreCase("virtual")){
                        		 	tempList.set(2,attValue);
                              	}else if(portKey.equalsIgnoreCase("supported")){
                          		 	tempList.set(3,attValue);
                              	}
                        	 	else if(portKey.equalsIgnoreCase("mapped")){
                          		 	tempList.set(4,attValue);
                              	}
                        	 	else if(portKey.equalsIgnoreCase("mappedWithJournal")){
                          		 	tempList.set(5,attValue);
                              	}
                           	}
                      	}
                      	else if(dbName.equalsIgnoreCase("extra_info")){
                    	  	if(portKey!=null){
                        	  	if(portKey.equalsIgnoreCase("heap_usage_bytes")){
                        		 	tempList.set(0, attValue);
                        	  	}else if(portKey.equalsIgnoreCase("page_faults")){
                        		 	tempList.set(1,attValue);
                        	  	}
                           	}
                      	}
                      	else if(dbName.equalsIgnoreCase("opcountersRepl")){
                    	  	if(portKey!=null){
                      	  		if(portKey.equalsIgnoreCase("insert")){
                      		 		tempList.set(0, attValue);
                      	  		}else if(portKey.equalsIgnoreCase("query")){
                      		 		tempList.set(1,attValue);
                      	  		}else if(portKey.equalsIgnoreCase("update")){
                      		 		tempList.set(2,attValue);
                            	}else if(portKey.equalsIgnoreCase("delete")){
                        		 	tempList.set(3,attValue);
                            	}
                      	 		else if(portKey.equalsIgnoreCase("getmore")){
                        		 	tempList.set(4,attValue);
                            	}
                      	 		else if(portKey.equalsIgnoreCase("command")){
                        		 	tempList.set(5,attValue);
                            	}
                         	}
                      	}
                      	else if(dbName.equalsIgnoreCase("thread-state")){
                    	  	if(portKey!=null){
                        	  	if(portKey.equalsIgnoreCase("active filesystem fsync calls")){
                        		 	tempList.set(0, attValue);
                        	  	}else if(portKey.equalsIgnoreCase("active filesystem read calls")){
                        		 	tempList.set(1,attValue);
                        	  	}else if(portKey.equalsIgnoreCase("active filesystem write calls")){
                        		 	tempList.set(2,attValue);
                              	}
                           	}
                      	}
                      	else if(dbName.equalsIgnoreCase("thread-yield")){
                    	  	if(portKey!=null){
                          	  	if(portKey.equalsIgnoreCase("application thread time evicting (usecs)")){
                          		 	tempList.set(0, attValue);
                          	  	}else if(portKey.equalsIgnoreCase("application thread time waiting for cache (usecs)")){
                          		 	tempList.set(1,attValue);
                          	  	}
                            }
                        }
                      	else if(dbName.equalsIgnoreCase("session")){
                    	  	if(portKey!=null){
                          	  	if(portKey.equalsIgnoreCase("table alter failed calls")){
                          		 	tempList.set(0, attValue);
                          	  	}else if(portKey.equalsIgnoreCase("table alter successful calls")){
                          		 	tempList.set(1,attValue);
                          	  	}else if(portKey.equalsIgnoreCase("table alter unchanged and skipped")){
                          		 	tempList.set(2,attValue);
                          	  	}else if(portKey.equalsIgnoreCase("table compact failed calls")){
                          		 	tempList.set(3,attValue);
                          	  	}else if(portKey.equalsIgnoreCase("table compact successful calls")){
                          		 	tempList.set(4,attValue);
                          	  	}else if(portKey.equalsIgnoreCase("table create failed calls")){
                          		 	tempList.set(5,attValue);
                          	  	}else if(portKey.equalsIgnoreCase("table create successful calls")){
                          		 	tempList.set(6,attValue);
                          	  	}else if(portKey.equalsIgnoreCase("table drop failed calls")){
                          		 	tempList.set(7,attValue);
                          	  	}else if(portKey.equalsIgnoreCase("table drop successful calls")){
                          		 	tempList.set(8,attValue);
                          	  	}else if(portKey.equalsIgnoreCase("table rename failed calls")){
                          		 	tempList.set(9,attValue);
                          	  	}else if(portKey.equalsIgnoreCase("table rename successful calls")){
                          		 	tempList.set(10,attValue);
                          	  	}else if(portKey.equalsIgnoreCase("table salvage failed calls")){
                          		 	tempList.set(11,attValue);
                          	  	}else if(portKey.equalsIgnoreCase("table salvage successful calls")){
                          		 	tempList.set(12,attValue);
                          	  	}else if(portKey.equalsIgnoreCase("table truncate failed calls")){
                          		 	tempList.set(13,attValue);
                          	  	}else if(portKey.equalsIgnoreCase("table truncate successful calls")){
                          		 	tempList.set(14,attValue);
                          	  	}else if(portKey.equalsIgnoreCase("table verify failed calls")){
                          		 	tempList.set(15,attValue);
                          	  	}else if(portKey.equalsIgnoreCase("table verify successful calls")){
                          		 	tempList.set(16,attValue);
                            	}
                            }
                      	}
                      	else{
             	          	tempList.add(attValue);
                        }
                    }
                }
    	    }
			portHash.put(dbName, tempList);
		} catch (Exception ex) {
        	printOutStackTrace(prefix + " MongoCluBase Exception while getting server statistics for targetHost :"+targetHost,  ex);
       	}
        return portHash;
		
	}

	
	/**
	 * Collects the time and count of one top operation into the shared measureList. It then stores
	 * that list under the operation name in topMongoOperationHash. Each operation gets its own
	 * list.
	 */
	protected Hashtable getEntrySetValues(String dbName,String svName,Object svDetails){
		String prefix = methodNameTemplate("getEntrySetValues");
		String attValue = null;
		String tsValue = null;
		String attName=null;
		Hashtable projectHash = new Hashtable();
		measureList = new ArrayList();
		try {		
            BasicDBObject resultJSONObj = BasicDBObject.parse(svDetails.toString());
            for (Iterator itr = resultJSONObj.entrySet()
					.iterator(); itr.hasNext();) {
                Map.Entry entryObj = (Map.Entry) itr.next();
                attName = (String)entryObj.getKey();
			    if(attName.equalsIgnoreCase("time")){
                   tsValue =  entryObj.getValue().toString();
                }else if(attName.equalsIgnoreCase("count")){
                   attValue = entryObj.getValue().toString();
                }

            }
		    if(tsValue!=null)
			   measureList.add(tsValue);
		    if(attValue!=null)
               measureList.add(attValue);
            topMongoOperationHash.put(svName,measureList);
            projectHash.put("Top",topMongoOperationHash);
		} catch (Exception ex) {
			printOutStackTrace(prefix + " MongoCluBase Exception while getting server statistics for targetHost :"+targetHost,  ex);
		}
		return projectHash;

	}
	

	/**
	 * Flattens a lock group into "<mode>:<field>:<lockName>" keys, stored under the parent section
	 * name. Every value in the group must be a sub-document, or the cast throws and the group is
	 * dropped.
	 */
	protected Hashtable getLockEntrySetValues(String dbName,String lockName, Object dbDetails){
		
		String prefix = methodNameTemplate("getLockEntrySetValues");
		Hashtable serverHash = new Hashtable();
	  	try {
          BasicDBObject resultJSONObj = BasicDBObject.parse(dbDetails.toString());
          Hashtable portHash = new Hashtable();
	      for (Iterator iter = resultJSONObj.entrySet().iterator(); iter.hasNext();) {
	             Map.Entry entry = (Map.Entry) iter.next();
	             String version = (String) entry.getKey();
	             BasicDBObject nestedJSON = (BasicDBObject)entry.getValue();
	             
	             for (Iterator iterObj = nestedJSON.entrySet().iterator(); iterObj.hasNext();) {
			         Map.Entry entryObj = (Map.Entry) iterObj.next();
			         String attName = (String) entryObj.getKey();
			         String attValue = entryObj.getValue().toString();
			         if(attValue != null)
			        	 portHash.put(version+":"+attName+":"+lockName,attValue);
             	}
          }
          serverHash.put(dbName, portHash);
        } catch (Exception ex) {
        	printOutStackTrace(prefix + " MongoCluBase Exception while getting server statistics for targetHost :"+targetHost,  ex);
    	} 
        return serverHash;
	}
	
	/**
	 * Reformats a date-time from the "EEE MMM d HH:mm:ss z yyyy" pattern into "dd/MM/yyyy
	 * HH:mm:ss". Returns null when parsing fails.
	 */
	public String dateFormat(String dateTime) {
		
		String prefix = methodNameTemplate("dateFormat");
		String newTime = null;
            
            try{
             SimpleDateFormat oldSdf = new SimpleDateFormat("EEE MMM d HH:mm:ss z yyyy");
     		 SimpleDateFormat newSdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		     newTime = newSdf.format(oldSdf.parse(dateTime));
            } catch (Exception ex){
        		printOutStackTrace(prefix + " MongoCluBase Exception while convert dateFormat",  ex);
            }
            return newTime;

	}

	/**
	 * Builds the connection URI for the configured auth mechanism. SCRAM uses the target database
	 * as authSource only when no Atlas URI is set. AWS connects to atlasUri instead of the node
	 * address. X509 and PLAIN authenticate against $external. When SSL is on, every mechanism
	 * except X509 gets "&tls=true".
	 */
	protected String genURIString(String dbName,String hostIP, String portNo) {
		
		String prefix = methodNameTemplate("genURIString");
		String uriString = "";
		if((authMechanism.equalsIgnoreCase("SCRAM-SHA-256") || authMechanism.equalsIgnoreCase("SCRAM-SHA-1")) && atlasUri.equalsIgnoreCase("NONE")) {
			uriString = "mongodb://" + encodeUriPart(userName) + ":" + encodeUriPart(passWord) + "@" + hostIP + ":" + portNo +"/" + "?" + "authSource=" + dbName + "&authMechanism=" + authMechanism;
		} else if (authMechanism.equalsIgnoreCase("MONGODB-AWS")) {

			uriString = "mongodb://" + encodeUriPart(awsKeyId) + ":" + encodeUriPart(awsSecretKey) + "@" + atlasUri + "?authMechanism=" + authMechanism;

		}
		
		else if (authMechanism.equalsIgnoreCase("MONGODB-X509")) {

			uriString = "mongodb://" + hostIP + ":" + portNo + "/?authSource=$external&" + "authMechanism=" + authMechanism + "&tls=true" ;

		} else if (authMechanism.equalsIgnoreCase("GSSAPI")) {

			uriString = "mongodb://" + encodeUriPart(userName) + "@" + hostIP + ":" + portNo + "/?authSource=$external&authMechanism=" + authMechanism  ;

		} else if (authMechanism.equalsIgnoreCase("PLAIN")) {

			uriString = "mongodb://" + encodeUriPart(userName) + ":" + encodeUriPart(passWord) + "@" + hostIP + ":" + portNo + "/?authSource=$external&authMechanism=" + authMechanism  ;

		} else {
			uriString = "mongodb://" + (userName.equals(NONE) ? "" : encodeUriPart(userName) + ":" + encodeUriPart(passWord) + "@") + hostIP + ":" + portNo + "/" + "?" + "authSource=" + dbName ;
		} 
		
		if(isMongoSSLEnabled && !authMechanism.equalsIgnoreCase("MONGODB-X509")) {
			uriString = uriString + "&tls=true" ;
		} 

		// log the URI with the credential part encrypted
		if(uriString.indexOf(":")> -1 && uriString.indexOf("//") > -1 && uriString.indexOf("@") > -1) {
			// The part between "//" and "@" is user:password. Everything after its first colon is
			// encrypted, for the log line only. The returned URI keeps the plain value.
			String encryptTarget = uriString.substring(uriString.indexOf("//") + 2, uriString.indexOf("@"));
			String myencryptTarget = encryptTarget.substring(encryptTarget.indexOf(":") + 1 , encryptTarget.length());
			if(uriString.indexOf(myencryptTarget) > -1) {

				String notEncrypted = uriString.replace(myencryptTarget, com.eg.EgCrypt.encrypt(myencryptTarget));
				printOut(prefix + " FINAL URI String for MongoDB : encrypted " + notEncrypted + " targetHost :" + targetHost);

			}
		}

		return uriString;

	}

	
	private String encodeUriPart(String part) {
		try {
			return URLEncoder.encode(part, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return part;
		}
	}

 	/**
 	 * Returns a client for one node, or null when creation or SSL setup fails. SSL setup is used
 	 * when SSL is on or the mechanism is X509.
 	 */
 	protected MongoClient getDBClient(String ipPort, String uri) {
 		
 		String prefix = methodNameTemplate("getDBClient");
		MongoClient myMongoClient=null;
		String node = ipPort;

		if(!isMongoSSLEnabled && !authMechanism.equalsIgnoreCase("MONGODB-X509")) {
		
		try {
			
			myMongoClient = MongoClients.create(uri);
			printOut(prefix + " Connected successfully to server. (Non-SSL) targetNode :" + node);
					
		} catch (Exception e) {
			printOutStackTrace(prefix + " Occurred Exception while create MongoClients Object  targetNode :" + "+targetNode", e);
		}	
		} else {
            try {
                SSLContext sslContext = getSSLContext(node);
                MongoClientSettings settings = MongoClientSettings.builder()
                		.applyConnectionString(new ConnectionString(uri))
                		.applyToSslSettings(builder -> builder.context(sslContext))
                		.build();
        		try {
        			myMongoClient = MongoClients.create(settings);
        			printOut(prefix + " Connected successfully to server. (SSL) : targetNode ::" + node);          			
        		} catch (Exception e) {
        			printOutStackTrace(prefix + " Occurred Exception while create MongoClients Object  targetNode ::" + node, e);
        		}	
            }catch(Exception e) {
    			printOutStackTrace(prefix + " Failed to generate SSLContext. ", e);            	
            }
		}

		return myMongoClient;
	}


	/**
	 * The mongo shell --eval command used for sh.status().
	 */
	protected String genMongoShellCommand(String hostIP, String port, String command){
		
		String prefix = methodNameTemplate("genCommandForMongoDB");
		return "mongo mongodb://" + hostIP + ":" +  port +  " --eval " + command ;
	}

	protected JSONObject executeDBCommand(MongoClient mongoClient,String dbName, String cmd) {
		String prefix = methodNameTemplate("executeDBCommand");
		printOut(prefix + " Called executeDBCommand method for MongoDBClient Object command. not for shell command");
		printOut(prefix + " target commandString is [ " + cmd + " ]");
		JSONObject reJSONObject = new JSONObject();
		
		MongoDatabase database = mongoClient.getDatabase(dbName);
		try {
			// Runs the command as { cmd: 1 } against dbName and converts the reply to JSON. On a
			// MongoException, an empty object is returned.
			Document commandResult = database.runCommand(new BsonDocument(cmd, new BsonInt64(1)));
			printOut(prefix + " Document type commandResult : " + commandResult);

			reJSONObject = convertStringToJSONObject(commandResult.toJson());
			printOut(prefix + " finaly result JSON data (resultJSONStr) - inside try part : " + reJSONObject);
		} catch (MongoException eme) {
			String exString = eme.toString();
			if( (exString.contains("NoReplicationEnabled"))||(exString.contains("not running with --replSet"))){
				// The "replication not enabled" notice is logged on the first occurrence and again
				// once the counter passes 3. This keeps a standalone server from filling the log
				// on every cycle.
				if(msgLogCounter>3 || msgLogCounter==0){ 
				   putInfoMessageToLogfile(" Replication not enabled for the targetHost :"+targetHost);
				}
				msgLogCounter++;
			}else{
				printOutStackTrace(prefix + " MongoCluBase Exception while execute command for targetHost :" + targetHost, eme);
			}
		}
		
		printOut(prefix + " finaly reult JSON data (resultJSONStr) : " + reJSONObject);
		return reJSONObject;

	}
	
	/**
	 * Runs the shell command locally through EgUtilities in agent mode, or over SSH in agentless
	 * mode. It returns non-empty lines. The command always targets targetHost and portNo, even
	 * when host and port are the SSH endpoint.
	 */
	protected ArrayList executeShellCommand(String host, int port, String sshUser, String sshPassword, String command) {
		
		String prefix = methodNameTemplate("executeShellCommand");
		printOut(prefix + " execute() called executeShellCommand for executing mongo shell command");
		String finalCommand = genMongoShellCommand(targetHost, portNo, command) ;

		printOut(prefix + " default command : " + finalCommand);

		if(isMongoSSLEnabled) {
			printOut(prefix + " ssl is true");
			finalCommand = finalCommand + " --tls --tlsCertificateKeyFile " + clientPemFile + " --tlsCAFile " + caPemFile ;
		}
		printOut(prefix + " Generated command for execute on Mongo Shell : " + finalCommand);

		ArrayList commandResult;

		if(meAgentless==false){
			// Only the first output element is used, split on ", " into lines.
			commandResult = convertStringToArray(egutil.getExecOutputLines(finalCommand, collectionTimeout, finalCommand, false).get(0).toString(),", ");
			printOut(prefix + " Internal agent base [outputArr] :" + commandResult);
		} else {
			printOut(prefix + " In this case, need execute command as external type. will collect data using JSCH package");

			String outputLine = "";
			Session session = null;
			Channel channel = null;

			try {
				JSch jsch = new JSch();
				jsch.setKnownHosts(System.getProperty("user.home") + File.separator + ".ssh" + File.separator + "known_hosts");
				session = jsch.getSession(sshUser, host, port);

				session.setPassword(sshPassword);
				Properties config = new Properties();
				// The host key must already be in the user's known_hosts file, or connect() fails
				// and an empty list is returned.
				config.put("StrictHostKeyChecking", "yes");
				session.setConfig(config);
				session.connect();

				channel = session.openChannel("exec");

				((ChannelExec) channel).setPty(false);
				((ChannelExec) channel).setCommand(finalCommand);
				channel.connect();

				StringBuffer outputBuffer = new StringBuffer();

				InputStream commandOutput = channel.getInputStream();

				int readByte; 
				byte[] buffer=new byte[1024];
				// Reads until the stream reports end of output.
				while((readByte=commandOutput.read(buffer,0,1024))>0){
					outputBuffer.append(new String(buffer,0,readByte));
				}

				outputLine = outputBuffer.toString();

				channel.disconnect();
				session.disconnect();

			} catch (MongoException | JSchException | IOException e) {
				printOutStackTrace(prefix + " Occurred Exception while executing MongoDB extend(shell) command ", e);
			} finally {
		        if (channel != null) {
		            channel.disconnect();
		        }
		        if (session != null) {
		            session.disconnect();
		        }
			}
			commandResult = convertStringToArray(outputLine,"\n");
			printOut(prefix + " External agent base [outputArr] :" + commandResult);
		}	

		return commandResult;
	}

    /**
     * Maps each node to its CA cert, client cert and password. A comma-separated node list is
     * paired with the comma-separated cert and password lists by position, so all four lists need
     * the same length. Otherwise the index goes out of range, the exception is caught, and only
     * the nodes before it are mapped. Without a node list, the single set is keyed by the target
     * host and port.
     */
    protected void genCertHash(String rsNodes,String nodeCACert,String nodeClientCert,String nodeCertPwd){
    	
    	String prefix = methodNameTemplate("genCertHash");
    	try {
    	if(!rsNodes.equalsIgnoreCase("") && !rsNodes.equalsIgnoreCase(NONE) && rsNodes != "") {
    		if(!rsNodes.equalsIgnoreCase(NONE) && rsNodes != "" && rsNodes.contains(",") == false) {
    			rsSetCACertHash.put(rsNodes, nodeCACert);
    			rsSetClientCertHash.put(rsNodes, nodeClientCert);
    			rsSetCertPassHash.put(rsNodes, nodeCertPwd);
    		} else if (!rsNodes.equalsIgnoreCase(NONE) && rsNodes != "" && rsNodes.contains(",") == true) {
    			String[] nodeArr = rsNodes.split(",");
    			String[] caCertArr =nodeCACert.split(",");
    			String[] clientCertArr =nodeClientCert.split(",");
    			String[] certPwdArr =nodeCertPwd.split(",");
    			
    			for(int i = 0; i < nodeArr.length; i++ ) {
    				if(nodeArr[i].trim() != "" && nodeArr[i].trim() != null && (!nodeArr[i].trim().equalsIgnoreCase("") && nodeArr[i].trim().length() > 0)) {
    					String node = nodeArr[i];
    					String caCert = caCertArr[i].trim();
    					String clientCert = clientCertArr[i].trim();
    					String certPwd = certPwdArr[i].trim();
        				rsSetCACertHash.put(node, caCert);
        				rsSetClientCertHash.put(node, clientCert);
        				rsSetCertPassHash.put(node, certPwd);    					
    				}
    			}
    		}else {
    			printOut(prefix + " ERROR : MongoCluBase occurred unexpected exception while generate Hashtable that incldue certification information for SSL. ");
    		}

    	} else {
    		String node = targetHost + ":" + portNo ;
			rsSetCACertHash.put(node, nodeCACert);
			rsSetClientCertHash.put(node, nodeClientCert);
			rsSetCertPassHash.put(node, nodeCertPwd);   		
    	}
    	} catch (Exception ex) {
    		printOutStackTrace(prefix + " MongoCluBase Exception while generate Hashtable that incldue certification information for SSL. ",  ex);
    	}			
    }   	
    

    /**
     * Builds a TLS context that trusts only the node's CA certificate and presents the node's
     * PKCS12 client certificate. The same password opens the store and the key. Returns null when
     * any step fails.
     */
    protected SSLContext getSSLContext(String node) throws IOException, CertificateException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException, UnrecoverableKeyException {

    	String prefix = methodNameTemplate("getSSLContext");

        // a single configured certificate set is used for every node
        if(rsSetCACertHash.size() == 1 && rsSetClientCertHash.size() == 1 && rsSetCertPassHash.size() ==1)
            node = (String) rsSetCACertHash.keySet().iterator().next();

        String caCertPath = (String) rsSetCACertHash.get(node);
        String clientCertPath = (String) rsSetClientCertHash.get(node);
        String certPwd = (String) rsSetCertPassHash.get(node);
    	SSLContext sslContext = null;

        try (FileInputStream caCertInputStream = new FileInputStream(caCertPath);
             FileInputStream clientCertInputStream = new FileInputStream(clientCertPath)) {

            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(clientCertInputStream, certPwd.toCharArray());
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keyStore, certPwd.toCharArray());
            KeyManager[] keyManagers = keyManagerFactory.getKeyManagers();

            X509Certificate caCert = (X509Certificate) CertificateFactory.getInstance("X509").generateCertificate(caCertInputStream);
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty store, so the one CA certificate is the only
            // trusted entry.
            trustStore.load(null);
            trustStore.setCertificateEntry("caCert", caCert);
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(trustStore);

            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagers, trustManagerFactory.getTrustManagers(), null);
        } catch (Exception ex) {
        	printOutStackTrace(prefix + " MongoCluBase Exception while generate SSLContext ",  ex);
    	}
        return sslContext;
    }    
	
	
	/**
	 * Copies htMerge's entries into htTarget and returns htTarget, overwriting equal keys. When
	 * the target already has entries, null values from htMerge are skipped. When the target is
	 * empty, a null target makes the method return htMerge.
	 */
	protected Hashtable mergeHashtable(Hashtable htTarget, Hashtable htMerge){

		String prefix = methodNameTemplate("mergeHashtable");
		Object obj;

		try {
			
			if(htTarget!=null && !htTarget.isEmpty() && htTarget.size() > 0){

				for (Enumeration e1 = htMerge.keys(); (e1 !=null && e1.hasMoreElements()); ) {
				    Object key = e1.nextElement();
				    obj = htMerge.get(key);
				    if(obj!=null){
				    	htTarget.put(key, obj);
				    }
				}

			}else if(htMerge!=null && !htMerge.isEmpty() && htMerge.size() > 0){

				for (Enumeration e1 = htMerge.keys(); (e1 !=null && e1.hasMoreElements()); ) {
				    Object key = e1.nextElement();
				    htTarget.put(key, htMerge.get(key));
				}
			}

			return htTarget;

		}catch (Exception e) {
			printOutStackTrace(prefix + " Occurred exception while merget two Hashtable in "+prefix+" method. ",  e);
			return htMerge;
		}
	}

	protected JSONArray convertStringToJSONArray(String jsonData){

		String prefix = methodNameTemplate("convertStringToJSONArray");
		Object data;
		JSONArray jsonArrData = new JSONArray();
		JSONParser parser;
		try {
			parser = new JSONParser();
			data = parser.parse(jsonData);
			jsonArrData = (JSONArray)data;
		} catch ( Exception ex) {
			printOutStackTrace(prefix + "Exception while json Type String data convert to JSONArray in"+prefix+" method. ",  ex);
		}
		return jsonArrData;

	}
	
	protected JSONObject convertStringToJSONObject(String jsonData){
		
		String prefix = methodNameTemplate("convertStringToJSONObject");
		Object data;
		JSONParser parser;
		JSONObject jsonObjData = new JSONObject();
			
			try {
				parser = new JSONParser();
				data = parser.parse(jsonData);
				jsonObjData = (JSONObject)data;
			} catch (Exception ex) {
				printOutStackTrace(prefix + "Exception while json Type String data convert to JSONObject in"+prefix+" method. || dataString : " + jsonData,  ex);
			}

			return jsonObjData;

	}
	
	protected ArrayList convertJSONObjectToArray(JSONObject jsObj,String[] jsKeyArr){
		
		String prefix = methodNameTemplate("convertJSONObjectToArray");
        ArrayList jsArr = new ArrayList();
		for(int i=0; i<jsKeyArr.length;i++){
	    double val;
		String myKeyVal = jsObj.get(jsKeyArr[i]).toString();

		try {
			val = Double.parseDouble(myKeyVal);
		}catch (Exception ex){
			logMessage = prefix+" Occurred error while parsing String to Double using Double.parseDouble(). set 0.0 as default" ;
			printOutStackTrace(logMessage, ex);
	        logMessage="";
			val = 0.0d;
		}
		jsArr.add(val);
		}

		return  jsArr;

	}

	/**
	 * Splits by a regular expression and drops empty pieces, single spaces and the text "NULL" in
	 * any case.
	 */
	protected ArrayList convertStringToArray(String str, String splKey){

		String prefix = methodNameTemplate("convertStringToArray");
		ArrayList targetArr = new ArrayList();

		try {
		    String[] tempArr = str.split(splKey);

		    for(int idx=0; idx < tempArr.length; idx++){
		    	if(tempArr[idx] != "" && tempArr[idx] != " " && 0 < tempArr[idx].length() && !tempArr[idx].equalsIgnoreCase("") && !tempArr[idx].equalsIgnoreCase(NULL))
		    		targetArr.add(tempArr[idx]);

		     }

		    } catch (Exception ex) {
			printOutStackTrace("Exception while json Type String data convert to ArrayList in "+prefix+" method",  ex);
		    }
		return  targetArr;

	}

	public String convertEpochToFormat(String pattern, long epochTime) {
		SimpleDateFormat resType;
		String resTime = "";
		try {
			resType = new SimpleDateFormat(pattern);
			resTime = resType.format(new Date(epochTime));
		} catch (Exception ex) {
			printOutStackTrace(methodNameTemplate("convertEpochToFormat")+" Exception while epoch time to specific format.",  ex);
		}

		return resTime;
	}

	/**
	 * Maps Yes/Up to 1, No/Down to 0 and anything else to -1.
	 */
	protected Double convertHealthStatus(String health){

		methodNameTemplate("convertYesNo");
        double result = 0.0d;

        if(health.trim().equalsIgnoreCase("Yes") || health.trim().equalsIgnoreCase("Up")){
        	result =  1.0d;
		 }else if(health.trim().equalsIgnoreCase("No") || health.trim().equalsIgnoreCase("Down")){
			 result =  0.0d;
		 }else{
			 result =  -1.0d;
		 }
        return result;

	}


    /**
     * Maps a replica-set state name to a code from 0 to 10. Unmatched names give 6.
     */
    protected Double convertMongoNodeState(String targetStatus){

    	methodNameTemplate("convertMongoNodeState");
        double result = 6.0d;

        if(targetStatus.trim().equalsIgnoreCase("STARTUP")) result = 0.0d;
        else if(targetStatus.trim().equalsIgnoreCase("PRIMARY")) result = 1.0d;
        else if(targetStatus.trim().equalsIgnoreCase("SECONDARY")) result = 2.0d;
        else if(targetStatus.trim().equalsIgnoreCase("RECOVERING")) result = 3.0d;
        else if(targetStatus.trim().equalsIgnoreCase("UNKNOWN")) result = 4.0d;
        else if(targetStatus.trim().equalsIgnoreCase("STARTUP2")) result = 5.0d;
        else if(targetStatus.trim().equalsIgnoreCase("UNKNOWN")) result = 6.0d;
        else if(targetStatus.trim().equalsIgnoreCase("ARBITER")) result = 7.0d;
        else if(targetStatus.trim().equalsIgnoreCase("DOWN")) result = 8.0d;
        else if(targetStatus.trim().equalsIgnoreCase("ROLLBACK")) result = 9.0d;
        else if(targetStatus.trim().equalsIgnoreCase("REMOVED")) result = 10.0d;

        return result;

    }

    protected boolean isJSONObjHasKey(JSONObject jsObj, String targetKey){

    	boolean res = false;
		if(!(jsObj==null) && !jsObj.isEmpty() && jsObj.size()>0){

			if(jsObj.containsKey(targetKey)){
				res = true;
			}
		}

    	return res;
	}
	
	protected boolean isHashtableHasKey(Hashtable hashtable, String key){
		boolean res = false;
		if(hashtable.containsKey(key)){
			res = true;
		}
		return res;
	}
	

	protected boolean isStringNull(String targetStr){

		boolean res = false; 
		if(targetStr == null || targetStr.trim().length() == 0 || targetStr.equalsIgnoreCase(NULL) || targetStr.equalsIgnoreCase(NONE))
			res = true;
		return res;
	}
	
	protected boolean isArrayListNull(ArrayList targetArr){
		boolean res = false; 
		
		if(targetArr == null || targetArr.isEmpty() == true || targetArr.size() == 0)
			res = true;
			
		return res;
	}	

	protected boolean isHashtableNull(Hashtable targetHt){
		boolean res = false; 
		
		if(targetHt == null || targetHt.isEmpty() == true || targetHt.size() == 0)
			res = true;
			
		return res;
	}	
	
	/**
	 * True only for text that parses to zero or more. Negative numbers count as not convertible.
	 */
	protected boolean isConvertToDouble(String val){
		boolean res = false;
		
		try {
			double convVal = Double.parseDouble(val);
			if(convVal >= 0.0d){
				res = true;
			} else {
				res = false;
			}
		}
		catch(NumberFormatException ex) {
			res = false;
		}
		
		return res;
	}
	
 
  protected String methodNameTemplate(String methodName) {
	  return ("[" + methodName + "] :");
  }


  /**
   * Writes to the size-limited debug file when that is enabled, and always to standard output.
   */
  public void printOut(String msg){
		 
		 printOut(msg, true);
		 System.out.println(" >> [ " + MY_SDF.format(new Date()) +
				" ] : [ " + reportingName +
				" ] : [ " + entity + 
				" ] : [ " + DEBUG +
				" ] : >> " + msg);
		
	 }

	 public void printOut(String msg, boolean showInAll){

			if(debugLogSizeLimitInMB > 0){
				
				debugLogToFile(">> [ " + MY_SDF.format(new Date()) +
						" ] : [ " + reportingName +
						" ] : [ " + entity + 
						" ] : [ " + DEBUG +
						" ] : >> " + msg, debugLogSizeLimitInMB);
				
			}
					
	}
	 
	 public void putErrorMessageToLogfile(String message)
	 {
		 System.out.println(" >> [ " + MY_SDF.format(new Date()) +
					" ] : [ " + reportingName +
					" ] : [ " + entity + 
					" ] : [ " + ERROR +
					" ] : >> " + message);			
		 		logToErrorFile("ERROR :",reportingName + " : " +entity,message);
			if(debugLogSizeLimitInMB > 0){
				debugLogToFile(">> [ " + MY_SDF.format(new Date()) +
						" ] : [ " + reportingName +
						" ] : [ " + entity + 
						" ] : [ " + ERROR +
						" ] : >> " + message, debugLogSizeLimitInMB);
				
			}
	 }
	 
	 public void putInfoMessageToLogfile(String message)
	 {
		 System.out.println(" >> [ " + MY_SDF.format(new Date()) +
					" ] : [ " + reportingName +
					" ] : [ " + entity + 
					" ] : [ " + INFO +
					" ] : >> " + message);			
		 		logToErrorFile("INFO :",reportingName + " : " +entity,message);
			if(debugLogSizeLimitInMB > 0){
				debugLogToFile(">> [ " + MY_SDF.format(new Date()) +
						" ] : [ " + reportingName +
						" ] : [ " + entity + 
						" ] : [ " + INFO +
						" ] : >> " + message, debugLogSizeLimitInMB);
				
			}
	 }
	 
	 public void putWarningMessageToLogfile(String message)
	 {
		 System.out.println(" >> [ " + MY_SDF.format(new Date()) +
					" ] : [ " + reportingName +
					" ] : [ " + entity + 
					" ] : [ " + WARNING +
					" ] : >> " + message);			
		 		logToErrorFile("WARNING :",reportingName + " : " +entity,message);
			if(debugLogSizeLimitInMB > 0){
				debugLogToFile(">> [ " + MY_SDF.format(new Date()) +
						" ] : [ " + reportingName +
						" ] : [ " + entity + 
						" ] : [ " + WARNING +
						" ] : >> " + message, debugLogSizeLimitInMB);
				
			}
	 }	 
	 
	 	 
	 public void printOutStackTrace(String msg, Exception ex){

		 String newMsg = "[StackTrace] :"+msg+" :";
		 
		 String strMsg = null;

		 try{
			StringWriter errStr = new StringWriter();
			PrintWriter pw = new PrintWriter(errStr);
			ex.printStackTrace(pw);
			strMsg = errStr.toString();
			pw.close();

		}catch(Exception exc){
			strMsg = ex.toString();
		}
		
		putErrorMessageToLogfile(newMsg + strMsg);
	 }
	 

		/**
		 * Static and synchronized, so all tests in the JVM write one file in order. Once the file
		 * reaches sizeLimit bytes, it is renamed to ".1", replacing any older backup, and a new
		 * file is started.
		 */
		public static synchronized void debugLogToFile(String line,double sizeLimit){
			try{
				PrintWriter pw =null;

				String trgPath = DEBUG_LOG_ABSOLUTE_PATH;
				File dLog = new File(trgPath);
				if(dLog.exists() && dLog.length() >= sizeLimit){
					String bkp = trgPath + ".1";
					File old = new File(bkp);
					if(old.exists()){
						old.delete();
					}
					EgInstallInfo.fileRename( trgPath, bkp);
				}

				try{
					pw = new PrintWriter( new FileWriter( trgPath, true));

				}catch(Exception ex){
					if(pw!=null) pw.close();
					pw = null;
					return;
				}

				pw.println(line);
				pw.close();

				pw = null;
				dLog = null;

		}catch(Exception e){
			// A failure is logged by calling this method again. If that call also fails, it
			// recurses again.
			debugLogToFile( "[debugLogToFile] : Exception is : " + e.toString(), sizeLimit);
		}
	}
	 
	/**
	 * Returns 1 for "true" in any case. It returns 0 for anything else, including null and empty
	 * text, so the -5 default is never returned.
	 */
	protected double getDoubleFromBooleanString(String booleanString){
		double doubleValue = DEFAULT_MINUS_FIVE;
		boolean boolVal = getBooleanFromString(booleanString);
		if(boolVal == true){
			doubleValue = 1;
		}else{
			doubleValue = 0;
		}
		return doubleValue;
	}
	

    protected boolean getBooleanFromString(String booleanString){

        String prefix = methodNameTemplate("getBooleanFromString");
        boolean flag = false;
                
        if((booleanString == null) || booleanString.trim().length() == 0){
            return flag;
        }

        if(!(booleanString == null) || booleanString.trim().length() > 0){
            if (booleanString.equalsIgnoreCase(NULL) || booleanString.equalsIgnoreCase(NONE)){
                return flag;
            }
        }

        booleanString = booleanString.trim();  

        try{
            if (booleanString.equalsIgnoreCase("false")) {
                flag = false;
            } else if (booleanString.equalsIgnoreCase("true")) {
                flag = true;         
            }
        }catch(Exception ex){
            flag = false;
        }
        
        printOut(prefix + " Value :" + flag);    
        return flag;       
    }	    
	
}
