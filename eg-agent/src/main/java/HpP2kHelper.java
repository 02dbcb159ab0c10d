/*
 * Collects performance and health data from a storage array's HTTP management API and caches it in
 * static tables keyed by reportingName. setData and setStatusData follow the same path: log in
 * through createSession, which hashes the credentials into the login URL, then fetch a fixed list
 * of api/show endpoints one at a time. Each fetch runs on a DataCollectionThread that runThread
 * supervises, and parses its XML into a reusable SAX handler. The handlers' tables are then
 * published to the static caches, and the session is closed with removeSession. getData and
 * getStatusData read those caches under the same lock, so a set method must run before the
 * matching get returns anything. A per-host lock and a per-reportingName timestamp let a call
 * collect only when about one measurePeriod has passed, and a second controller address is tried
 * when login on the first fails.
 */
import com.eg.EgCrypt;
import com.eg.EgInstallInfo;
import com.eg.EgLangInfo;
import com.eg.EgSSL;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class HpP2kHelper extends GenericTest {

    // Hash tables to store/aid in performance measure data collection
    private static Hashtable ht_lastTime = new Hashtable();
    /**
     * Time of the last status cycle per reportingName. It is static, so every instance in this JVM
     * that shares a reporting name shares it, and setStatusData compares it with measurePeriod to
     * decide whether a call collects or only reuses the cache.
     */
    private static Hashtable ht_Status_lastTime = new Hashtable();
    // Used for performance data
    protected static Hashtable ht_ht_monValues = new Hashtable();
    // Used for status data
    protected static Hashtable ht_ht_Status_monValues = new Hashtable();
    /**
     * Maps targetHost to the String object that setData locks on. Instances aimed at the same host
     * therefore serialize their performance collection, while different hosts run in parallel;
     * entries are added once and never removed.
     */
    private static Hashtable syncHash = new Hashtable();
    /**
     * Same role as syncHash but for setStatusData, so a host's status cycle and its performance
     * cycle have separate locks and may overlap in time.
     */
    private static Hashtable syncStatusHash = new Hashtable();
    /**
     * Built with new String, so the lock object is distinct from the interned literal of the same
     * text; it guards only the creation of entries in syncHash and syncStatusHash.
     */
    private static final String syncString = new String("HpP2kStorage");
    /**
     * Guards every read and write of the two static caches and their timestamp tables; it is held
     * only around table operations, never across a network request.
     */
    private static final String syncString2 = new String("HpP2kStorage1");
    /**
     * In seconds; the constructor multiplies it by 1000 when the timeout parameter is null or not
     * a number.
     */
    private static final String def_IdleTimeout = "120"; // Default Idle
                                                 // Connection Timeout
    private long collectionTimeout;
    /**
     * Milliseconds that the two-argument runThread sleeps between checks of whether the worker is
     * still alive.
     */
    private static final long collectionTimeout_Chk = 50; // Timeout for 'alive status'
                                                 // check.
    String dataType = "ipa";
    String basic = "basic";

    /**
     * 2^30 bytes, a divisor for divide(); for example divide(3221225472, BYTES_TO_GB) works on the
     * quotient 3.0.
     */
    public static final double BYTES_TO_GB = 1073741824;
    /**
     * 2^20 bytes, the megabyte divisor; divide(5242880, BYTES_TO_MB) works on the quotient 5.0.
     */
    public static final double BYTES_TO_MB = 1048576;
    public static final double MILLI_SEC_TO_SEC = 1000;
    private static String myDatePattern = "dd/MM/yy hh:mm:ss a";
    /**
     * Formatter for the timestamp in printOut lines: two-digit day, month and year, then 12-hour
     * clock time with an AM/PM marker. It is static and shared by all instances.
     */
    private static SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern);

    // Flag to enable the XML printing for DEBUG
    boolean printXML = false;
    /**
     * Credentials used only to build the login hash; the constructor stores the password as given,
     * and only main passes it through EgCrypt.decrypt first.
     */
    String user = "";
    String password = "";
    /**
     * Port used for every URL built here, for HTTP and HTTPS alike; the constructor falls back to
     * 80 and does not change it when ssl is on.
     */
    String servicePort = "80";

    // URI Strings
    String controllerStatUrl = "api/show/controller-statistics";
    /**
     * Endpoint paths are relative and are appended to urlPrefix, which already ends with a slash.
     */
    String diskStatUrl = "api/show/disk-statistics";
    String hostPortStatUrl = "api/show/host-port-statistics";
    String vdiskStatUrl = "api/show/vdisk-statistics";
    String volStatUrl = "api/show/volume-statistics";
    String powerSuppliesStatUrl = "api/show/power-supplies";
    String controllerStatusUrl = "api/show/controllers";   
    /**
     * diskStatusUrl and sensorStatUrl are not constant: setStatusData overwrites them with
     * alternative paths when the first request fails.
     */
    String diskStatusUrl = "api/show/disks";   
    String vDiskStatusUrl = "api/show/vdisks";   
    String volumeStatusUrl = "api/show/volumes";   
    String expanderStatusUrl = "api/show/expanders";   
    String sensorStatUrl = "api/show/sensor-status";
    /**
     * Lower-case hex alphabet indexed by a 4-bit value in byteToHex.
     */
    static char[] hexDigit = { '0', '1', '2', '3', '4', '5', '6', '7',  '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Scheme, controller address and port with a trailing slash, rebuilt before each login and
     * after each controller switch. It is shared by setData and setStatusData, and removeSession
     * receives the value current when the session was made.
     */
    String urlPrefix = "";
    /**
     * Full URL of the request in progress, kept in a field so the catch blocks can include it in
     * their log messages.
     */
    String statsUrl = "";

    // Various handlers
    HpP2kControllerHandler ctrlHandle = new HpP2kControllerHandler();
    /**
     * Each handler is a SAX ContentHandler that a DataCollectionThread fills from one endpoint's
     * XML, after which setData reads the result through getMeasureData. The same handler objects
     * serve every cycle of this instance.
     */
    HpP2kDiskHandler diskHandle = new HpP2kDiskHandler();
    HpP2kVolumeHandler volHandle = new HpP2kVolumeHandler();
    HpP2kHostPortHandler hportHandle = new HpP2kHostPortHandler();
    HpP2kVDiskHandler vDiskHandle = new HpP2kVDiskHandler();
    /**
     * Latest performance results keyed CONTROLLER, DISK, HOSTPORT, VDISK and VOLUME. setData
     * replaces it with a new table each cycle and publishes that table into ht_ht_monValues.
     */
    Hashtable measureData = new Hashtable(5);

    // Various status handlers
    HpP2kCtrlrStatusHandler ctrlStatusHandle = new HpP2kCtrlrStatusHandler();
    HpP2kDiskStatusHandler diskStsHandle = new HpP2kDiskStatusHandler();
    HpP2kVDiskStatusHandler vDiskStsHandle = new HpP2kVDiskStatusHandler();
    HpP2kVolumeStatusHandler volumeStsHandle = new HpP2kVolumeStatusHandler();
    HpP2kExpanderHandler expanderStsHandle = new HpP2kExpanderHandler();
    HpP2kSensorHandler sensorHandle = new HpP2kSensorHandler();
    /**
     * Latest status results, keyed by the controller, disk, virtual disk, volume, expander and
     * sensor status names that setStatusData puts.
     */
    Hashtable measureStatusData = new Hashtable(6);

    // Additional Controller IP address
    protected String connectControllerIP = null;
    /**
     * Holds "none" when no second controller is configured; otherwise it is the address tried
     * after a failed login on the current one.
     */
    String otherSANIP = null;
    
    // For ssl enabled set it into true
    public boolean isSsl=false;
    private String ssl = null;
    /**
     * Set once enableSSLForHPP2KAPI has run, so the process-wide HTTPS defaults are installed only
     * at this instance's first collection.
     */
    private  boolean isFirstTimeSSLEnabled=false;    
    /**
     * Algorithm name handed to MessageDigest.getInstance when hashing the credentials; the
     * constructor replaces this default from the authentication_type parameter.
     */
    private  String authenticationType = "MD5";

    public HpP2kHelper(String[] args) {
  	   super(args);
  	   fixedTestPeriod = true;
  	   isNewDynamicInfoTest = true;
         String methodName = "Constructor";
         methodName = methodNameTemplate(methodName);
      
        user = getValueForParam("user");
        password = getValueForParam("password");
        servicePort = getValueForParam("serviceport");
		
		// Blank, "none" and "null" in any case fall back to 80; any other text, numeric or not,
		// goes into the URLs unchanged.
		if((servicePort == null) || (servicePort.trim().length() == 0) || (servicePort.equalsIgnoreCase("none")) ||
		(servicePort.equalsIgnoreCase("null")) )
			servicePort = "80";

		// Additional ControllerIP for HP P2000 monitoring.
		otherSANIP = getValueForParam("additional_controller_IP");
		// "none" is the sentinel that setData and setStatusData test to decide whether controller
		// failover is possible.
		if((otherSANIP == null) || (otherSANIP.trim().length() == 0) ){
			otherSANIP = "none";
		}
		// Collection starts against the primary host; a failed login in setData or setStatusData
		// may move this to otherSANIP for later cycles.
		connectControllerIP = targetHost;
	
        String idleTimeout = getValueForParam("timeout");
        if (idleTimeout == null) {
         	idleTimeout = def_IdleTimeout;
        }

        // Seconds become milliseconds: "120" gives 120000. A non-numeric or empty value such as
        // "abc" throws here and falls back to the 120-second default.
        try {
            collectionTimeout = Long.parseLong(idleTimeout) * 1000;
        } catch (NumberFormatException nfe) {
            try {
                collectionTimeout = Long.parseLong(def_IdleTimeout) * 1000;
            } catch (NumberFormatException nfe2) {
            }
        }
        printOut(methodName + "collectionTimeout is " + collectionTimeout
           + " and collectionTimeout_Chk is " + collectionTimeout_Chk);	
        
        ssl = getValueForParam("ssl");
        // Only yes, y or true (any case) switch HTTPS on. Every other value, recognised as "off"
        // or not, leaves isSsl false.
        if((ssl == null) || (ssl.trim().length() == 0) || (ssl.equalsIgnoreCase("none")) ||
                (ssl.equalsIgnoreCase("null")) || (ssl.equalsIgnoreCase("No")) || 
                (ssl.equalsIgnoreCase("N")) || (ssl.equalsIgnoreCase("false")) ){
            	isSsl=false;
        }else if((ssl != null) && (ssl.trim().length() > 0)){
			if((ssl.equalsIgnoreCase("yes"))||(ssl.equalsIgnoreCase("y"))||(ssl.equalsIgnoreCase("true")))
				isSsl=true;
		// Now still isSsl is not recognised its resetting into false.
			else
				isSsl=false;
		}	
       	
        authenticationType = getValueForParam("authentication_type");
        // Blank, "none" and "null" keep MD5; any other value is trimmed and used as the digest
        // algorithm name, so an unsupported name makes every login fail in getHexHash.
        if((authenticationType == null ) || (authenticationType.trim().length() == 0) || (authenticationType.equalsIgnoreCase("none")) ||
            (authenticationType.equalsIgnoreCase("null")) ) {
           authenticationType = "MD5";      
        }else if((authenticationType != null) && (authenticationType.trim().length() > 0)){
           authenticationType = authenticationType.trim(); 
        }
        
         printOut(methodName + "Authentication Type  is " + authenticationType);

    }  // constructor closed

    // Inner class which represents all of the monitoring
    // threads that are spawned
    abstract class MonitoredThread extends Thread {

       // STATUS VALUES
       protected static final int UNSET = 0;
       /**
        * runThread treats any status other than SUCCESS on a finished thread as failure.
        * Subclasses must therefore set SUCCESS explicitly, and UNSET after completion means the
        * thread returned early.
        */
       protected static final int SUCCESS = 1;
       protected static final int ERR = -1;

       // Track the status of the thread in this
       protected int status = UNSET;

      // run() method
       public abstract void run();

    }

    // setData() method which is the most important method during the
    // data collection methods.
    protected void setData() {

        String methodName = "setData";
        methodName = methodNameTemplate(methodName);
        long startTime = 0;
        // Measures the whole call, including any time spent waiting for the per-host lock.
        long totalStartTime = System.currentTimeMillis();

        // Becomes true when the cache is still fresh, in which case this call does no network work
        // at all.
        boolean dataStatus = false;	

        printOut(methodName + "Entered in setData() block");  
      
	    // Install the HTTPS defaults before any URL is opened; this happens only on this
	    // instance's first call.
	    if((isSsl) && (!isFirstTimeSSLEnabled)){
	    	this.enableSSLForHPP2KAPI();
			isFirstTimeSSLEnabled=true;
	    }

        String mySync = "";
        // Unlocked fast path. Only when no lock object exists yet does the code enter syncString
        // and check again, so racing threads still end up sharing one lock object per host.
        mySync = (String) syncHash.get(targetHost);

        if ((mySync == null) || (mySync.trim().length() == 0)) {
            // synchronized group
            synchronized (syncString) {
                mySync = (String) syncHash.get(targetHost);
                if (mySync == null) {
                    syncHash.put(targetHost, new String(targetHost));
                    mySync = (String) syncHash.get(targetHost);
                    printOut(methodName + "mySync value is :" + mySync);
                }
            }
        }

        // Synchronize again with instance specific SyncString
        synchronized (mySync) {
            // The per-host lock is held for the whole collection. A second caller for the same
            // host waits here, and if it shares the reportingName it then sees the fresh timestamp
            // and skips collecting.
            long now = System.currentTimeMillis();
            Long l = null;
            try {
                l = (Long) ht_lastTime.get(reportingName);
            } catch (Exception grr) {
            }
            long lastTime = 0;
            if (l != null) {
                lastTime = l.longValue();
            }

            long diff = now - lastTime;
            // Collects only when at least 90% of measurePeriod has passed since the recorded run.
            // With measurePeriod 300000 the threshold is 270000, so a call 200000 after the last
            // run skips. A missing timestamp counts as 0, so the first call collects.
            if (diff >= 0.9 * measurePeriod) {
                dataStatus = false;
                lastTime = now;
                synchronized (syncString2) {
                    try {
                        if (ht_ht_monValues != null) {
                            // The previous cycle's table is removed before collecting, so getData
                            // returns null for this reportingName until the new table is stored at
                            // the end of the cycle.
                            measureData = (Hashtable) ht_ht_monValues.get(reportingName);
                            if (measureData != null) {
                                ht_ht_monValues.remove(reportingName);
                            }
                        } else {
                            ht_ht_monValues = new Hashtable();
                        }
                        // The start time is recorded before any network work, so a cycle that
                        // later fails part way still makes the next attempt wait out the
                        // threshold.
                        ht_lastTime.put(reportingName, new Long(lastTime));
                    } catch (Exception grr) {
                        return;
                    }
                }
            } else {
                // Too soon: this call skips collection, and the cached table from the previous run
                // stays in place.
                dataStatus = true;
            }

             printOut(methodName + "[In setData block] HpP2k San data status :" + dataStatus);
            if (!dataStatus) {
                long t1 = System.currentTimeMillis();
                String session = null;
                boolean authFailed = false;
                try {
                      printOut(methodName + "[In setData block] To getConnection for " + entity);

					  // The URL is rebuilt from the current connectControllerIP, which may still
					  // point at the second controller after an earlier failover.
					  if(isSsl)
						urlPrefix = "https://" + connectControllerIP + ":" + servicePort + "/";
					  else
						urlPrefix = "http://" + connectControllerIP + ":" + servicePort + "/";

                    printOut(methodName + "[In setData block]  Before creating the session ");
                	// createSession runs the login on its own thread through runThread and returns
                	// null on a timeout, a thread failure or an empty session ID.
                	session = createSession();
                
                    printOut(methodName + "[In setData block] After create the session Session ID  : " + session);
               	// True here means login failed: either no session came back, or the returned text
               	// reports an unsuccessful authentication.
               	authFailed = isSessionAuthValid(session);
				if(authFailed)
	                    printOut(methodName + "[In setData block] is Authentication failed with Controller IP " + connectControllerIP);
                                              
               	// If connect Controller ID is only one,it means ,we should not do anything		
				if(!otherSANIP.equalsIgnoreCase("none")){
	                 // Failover, used only when a second address is configured and the first login
	                 // failed: switch connectControllerIP, rebuild urlPrefix and log in once more.
	                 // A successful switch stays in the instance field, so later cycles start with
	                 // the controller that last worked.
	                 printOut(methodName + "[In setData] --->  Storage have configured with two IP address for eG_monitoring");
					if(authFailed){
	                	      printOut(methodName + "[In setData block] Authorization unsucessfull with IP :" + connectControllerIP);
						// This toggles the address: from targetHost to otherSANIP, or from
						// whatever other address is in use back to targetHost.
						if((connectControllerIP).equalsIgnoreCase(targetHost)){
							connectControllerIP = otherSANIP;
							if(isSsl)
								urlPrefix = "https://" + connectControllerIP + ":" + servicePort + "/";
							else
								urlPrefix = "http://" + connectControllerIP + ":" + servicePort + "/";
		 	                		printOut(methodName + "[In setData block] Connect controller  IP :" + targetHost + " changed into " + otherSANIP);
						}
						else{	
							connectControllerIP = targetHost;
							if(isSsl)
								urlPrefix = "https://" + connectControllerIP + ":" + servicePort + "/";
							else
								urlPrefix = "http://" + connectControllerIP + ":" + servicePort + "/";
	               		          printOut(methodName + "[In setData block] Connect controller  IP :" + otherSANIP + " changed into " + targetHost);
                        		}
		                    printOut(methodName + "[In setData block] Before create the second time session ID ");
		                	// Second and last login attempt of this cycle, against the other
		                	// address.
		                	session = createSession();
		                
                        		printOut(methodName + "[In setData block] After create the second time  Session ID  : " + session);
		               	authFailed = isSessionAuthValid(session);
		               	
                          printOut(methodName + "[In setData block] In second time  is Authentication failed  ?  :" + authFailed + "  with Controller IP " + connectControllerIP);

						// Both addresses refused: give up for this cycle and point back at
						// targetHost so the next cycle starts from the primary again.
						if(authFailed){
                        		printOut(methodName + "[In setData block] Authentication failed  with both Controller IP ,So test returned ");	
						session = null;
						connectControllerIP = targetHost;
							if(isSsl)
								urlPrefix = "https://" + connectControllerIP + ":" + servicePort + "/";
							else
								urlPrefix = "http://" + connectControllerIP + ":" + servicePort + "/";
		 		  	    	}
				      }
				  }
				  else if(authFailed)	
				  	session = null;

		// No usable session: record the attempt time and stop.
                    if (session == null) {
                        // Refreshing the timestamp makes the next attempt wait out the 90%
                        // threshold again instead of retrying at once. The old cache was already
                        // removed, so getData returns null until a later cycle succeeds.
                        synchronized (syncString2) {
                            try {
                                     ht_lastTime.put(reportingName, new Long(System.currentTimeMillis()));
                            } catch (Exception grr) {
                                printOutStackTrace("[In setData block] Exception while setting data values (after connection failure) : ", grr);
                            }
                        }
                   
                         printOut(methodName + "[In setData block] server:" + reportingName);
                        return;
                    }
                    
                    // A fresh table for each cycle, so the table published by the previous cycle
                    // is not modified by this one.
                    measureData = new Hashtable();
                    startTime = System.currentTimeMillis();
                    printOut(methodName + "Tracing - - getConnection  took " + (startTime - t1) + " millisecs");

                    // For each monitored parameter, make a separate thread to fetch the details for it
                    try {
					// Each endpoint has its own try. runThread throws when the worker times out or
					// does not report SUCCESS, which skips the put, so that key is missing from
					// measureData while the remaining endpoints are still fetched.
					statsUrl = urlPrefix + controllerStatUrl;
					printOut(methodName + "INFO:CONTROLLER statsUrl =========> " + statsUrl);
					// The 20 is runThread's polling interval in milliseconds; the overall limit on
					// each request is collectionTimeout.
					runThread((new DataCollectionThread(statsUrl, ctrlHandle, session)), "DataCollection", 20);
					printOut(methodName + "INFO:Data Collected for  " + targetHost + " service for Controller metrics "
                                           + (System.currentTimeMillis() - startTime) + "ms.");	
					Hashtable controllerMetrics = new Hashtable();
					// Read only after runThread has returned normally, that is, after the worker
					// finished parsing into ctrlHandle.
					controllerMetrics = ctrlHandle.getMeasureData();
					printOut(methodName + "INFO:CONTROLLER statsUrl =========> " + statsUrl + " controllerMetrics :" + controllerMetrics);
					measureData.put("CONTROLLER", controllerMetrics);
                    } catch (Exception e) {
                       printOutStackTrace(methodName + "INFO:CONTROLLER statsUrl =========> " + statsUrl +" ,Exception raised ", e);
                    }

                   try {
                       startTime = System.currentTimeMillis();
 	               statsUrl = urlPrefix + diskStatUrl;
	               printOut(methodName + "INFO:DISK statsUrl =========> " + statsUrl);
                       // Same pattern as the controller block, now feeding the disk handler; the
                       // disk, host port, virtual disk and volume blocks differ only in path,
                       // handler and key.
                       runThread(new DataCollectionThread(statsUrl, diskHandle, session), "DataCollection", 20);
	               printOut(methodName + "INFO:Data Collected for  " + targetHost + " service for disk metrics " + (System.currentTimeMillis() - startTime) + "ms.");
		       Hashtable diskMetrics = new Hashtable();
		       diskMetrics = diskHandle.getMeasureData();
		       printOut(methodName + "INFO:DISK statsUrl =========> " + statsUrl + ", diskMetrics :" + diskMetrics);
		       measureData.put("DISK", diskMetrics);
                   } catch (Exception e) {
                        printOutStackTrace(methodName + "INFO:DISK statsUrl =========> " + statsUrl + " ,Exception raised ", e);
                   }

                   try {
	               startTime = System.currentTimeMillis();
 		       statsUrl = urlPrefix + hostPortStatUrl;
	               printOut(methodName + "INFO:HOSTPORT statsUrl =========> " + statsUrl );
                       runThread(new DataCollectionThread(statsUrl, hportHandle, session), "DataCollection", 20);
		       printOut(methodName + "INFO:Data Collected for  " + targetHost + " service for host port metrics " + (System.currentTimeMillis() - startTime) + "ms.");
		       Hashtable hPortMetrics = new Hashtable();
		       hPortMetrics = hportHandle.getMeasureData();
		       printOut(methodName + "INFO:HOSTPORT statsUrl =========> " + statsUrl + " ,hPortMetrics :" + hPortMetrics);	
                       measureData.put("HOSTPORT", hPortMetrics);
                   } catch (Exception e) {
                        printOutStackTrace(methodName + "INFO:HOSTPORT statsUrl =========> " + statsUrl + " ,Exception raised ", e);               
                   }

                   try {
	               startTime = System.currentTimeMillis();
 		       statsUrl = urlPrefix + vdiskStatUrl;
	               printOut(methodName + "INFO:VDISK statsUrl =========> " + statsUrl );
	               runThread((new DataCollectionThread(statsUrl, vDiskHandle, session)), "DataCollection", 20);
                       printOut(methodName + "INFO:Data Collected for  " + targetHost + " service for virtual disk metrics " + (System.currentTimeMillis() - startTime) + "ms.");
		       Hashtable vDiskMetrics = new Hashtable();
		       vDiskMetrics = vDiskHandle.getMeasureData();
		       printOut(methodName + "INFO:VDISK statsUrl =========> " + statsUrl +" ,vDiskMetrics :" + vDiskMetrics);
		        measureData.put("VDISK", vDiskMetrics);
                   } catch (Exception e) {
                        printOutStackTrace(methodName + "INFO:VDISK statsUrl =========> " + statsUrl + " ,Exception raised ", e);               
                   }

                   try {

	               startTime = System.currentTimeMillis();
	               statsUrl = urlPrefix + volStatUrl;
	               printOut(methodName + "INFO:VOLUME statsUrl =========> " + statsUrl);
		        runThread((new DataCollectionThread(statsUrl, volHandle, session)), "DataCollection", 20);
                       printOut(methodName + "INFO:Data Collected for  " + targetHost + " service for volume metrics " + (System.currentTimeMillis() - startTime) + "ms.");
		       Hashtable volumeMetrics = new Hashtable();
		       volumeMetrics = volHandle.getMeasureData();
		       printOut(methodName + "INFO:VOLUME statsUrl =========> " + statsUrl + " ,volumeMetrics :" + volumeMetrics);
		       measureData.put("VOLUME", volumeMetrics);
                   } catch (Exception e) {
                        printOutStackTrace(methodName + "INFO:VOLUME statsUrl =========> " + statsUrl + " ,Exception raised ", e);
                   }

                   printOut(methodName + "Performance measure data  :" + measureData);
                    // The new table and the completion time are published together under
                    // syncString2, so a getData caller sees either no table or the complete one.
                    synchronized (syncString2) {
                        try {
                            if (ht_ht_monValues == null) {
                                ht_ht_monValues = new Hashtable();
                            }
                            ht_ht_monValues.put(reportingName, measureData);
                            ht_lastTime.put(reportingName, new Long(System.currentTimeMillis()));

                        } catch (Exception grr) {
                            printOutStackTrace(methodName + "[In setData block] Exception while setting data values  : ", grr);
                        }
                    }

            } catch (Exception err) {
            	   // A step that throws outside the per-endpoint catches still leads to a logout,
            	   // so the session does not stay open on the array.
            	   printOutStackTrace(methodName + " exception raised while data collection ,so removing session  :", err);
		     removeSession(urlPrefix, session);
                }

            printOut(methodName + " All of the data collection process is completed ,going to remove the session ,but please check, is data collected properly ?");
         	// Each cycle that obtained a session ends with a logout through api/exit; the early
         	// return for a null session never reaches this line.
         	removeSession (urlPrefix, session);
            }       // end of if (!dataStatus) loop
		
            printOut(methodName + "setData took " + (System.currentTimeMillis() - totalStartTime) + "ms.");
        }
    }

	// Returns true when no session was obtained or the login response reports an unsuccessful authentication.
	boolean isSessionAuthValid(String session){
           String methodName = "isSessionAuthValid";
           methodName = methodNameTemplate(methodName);
		boolean authFailed = false;

		printOut(methodName + "session  string value :" + session);

		// Null or blank means createSession could not log in at all, whether from a timeout, a
		// thread error or no ID in the response.
		if((session == null)|| (session.trim().length() <= 0)){
			authFailed = true;
		} else if (session.equalsIgnoreCase ("Authentication Unsuccessful")){
			authFailed = true;
		} else { 	
		      // Splits on whitespace and looks for "Unsuccessful" after "Authentication" (any
		      // case). "Login Authentication was Unsuccessful" gives true, "Unsuccessful
		      // Authentication" gives false because the order is reversed, and an ordinary session
		      // key gives false.
		      StringTokenizer st = new StringTokenizer(session);
		      boolean authFlag = false;
			
		      while(st.hasMoreTokens()){
			 	String token = (String)st.nextElement();
				 if((token != null) &&(token.trim().length() > 0)){
					if( token.equalsIgnoreCase("Authentication"))
						authFlag = true;
					if((authFlag) && (token.equalsIgnoreCase("Unsuccessful"))){
						authFailed = true;
						return authFailed;
				         }
		             }		
               }
		}

		return authFailed;
	}

// setStatusData() method which is the collects status data
  protected void setStatusData() {

      String methodName = "setStatusData";
      methodName = methodNameTemplate(methodName);
      long startTime = 0;
      long totalStartTime = System.currentTimeMillis();

      boolean dataStatus = false;

      printOut(methodName + "Inside  ");

	if((isSsl) && (!isFirstTimeSSLEnabled)){
	    	this.enableSSLForHPP2KAPI();
		isFirstTimeSSLEnabled=true;
	}

      String mySync = "";
      // Status collection uses syncStatusHash and ht_Status_lastTime instead of setData's tables.
      // A status cycle and a performance cycle for the same host can therefore run at once, while
      // each kind is limited to one at a time.
      mySync = (String) syncStatusHash.get(targetHost);

      if ((mySync == null) || (mySync.trim().length() == 0)) {
          // synchronized group
          synchronized (syncString) {
              mySync = (String) syncStatusHash.get(targetHost);
              if (mySync == null) {
            	  syncStatusHash.put(targetHost, new String(targetHost));
                  mySync = (String) syncStatusHash.get(targetHost);
              }
          }
      }

      // Synchronize again with instance specific SyncString
      synchronized (mySync) {
          long now = System.currentTimeMillis();
          Long l = null;
          try {
              l = (Long) ht_Status_lastTime.get(reportingName);
          } catch (Exception grr) {
        	  // do nothing
          }
          long lastTime = 0;
          if (l != null) {
              lastTime = l.longValue();
          }

          long diff = now - lastTime;
          // Same 90% gate as setData, applied to the status timestamp; a missing entry counts as
          // 0, so the first call collects.
          if (diff >= 0.9 * measurePeriod) {
              dataStatus = false;
              lastTime = now;
              synchronized (syncString2) {
                  try {
                      if (ht_ht_Status_monValues != null) {
                    	  // The previous status table is dropped now, so getStatusData returns
                    	  // null until this cycle publishes its result.
                    	  measureStatusData = (Hashtable) ht_ht_Status_monValues.get(reportingName);
                          if (measureStatusData != null) {
                              ht_ht_Status_monValues.remove(reportingName);
                          }
                      } else {
                    	  ht_ht_Status_monValues = new Hashtable();
                      }
                      ht_Status_lastTime.put(reportingName, new Long(lastTime));
                  } catch (Exception grr) {
                      return;
                  }
              }
          } else {
              dataStatus = true;
          }
          printOut(methodName + "[In setStatusData block] HpP2k San  Status data status :" + dataStatus);
          if (!dataStatus) {
              long t1 = System.currentTimeMillis();
              String session = null;
              boolean authFailed = false;
              try {
            	  printOut(methodName + "[In setStatusData block] To getConnection for " + entity);
				  if(isSsl)
					urlPrefix = "https://" + connectControllerIP + ":" + servicePort + "/";
								  else
					urlPrefix = "http://" + connectControllerIP + ":" + servicePort + "/";

                  printOut(methodName + "[In setStatusData block] Before creating the session ");
              	// Same login sequence as setData, using the controller address left by whichever
              	// method ran last.
              	session = createSession();
                  printOut(methodName + "[In setStatusData block] After create the session Session ID  : " + session);
             	authFailed = isSessionAuthValid(session);
				if(authFailed)
	                    printOut(methodName + "[In setStatusData block] is Authentication failed with Controller IP " + connectControllerIP);
                                                  
					
				// Same failover as setData. Both methods write connectControllerIP and urlPrefix,
				// so a switch made by one is seen by the other on its next cycle.
				if(!otherSANIP.equalsIgnoreCase("none")){
	                 printOut(methodName + "[In setStatusData] --->  Storage have configured with two IP address for eG_monitoring");	
					if(authFailed){
	                	      printOut(methodName + "[In setStatusData block] Authorization unsucessfull with IP :" + connectControllerIP);
						if((connectControllerIP).equalsIgnoreCase(targetHost)){
							connectControllerIP = otherSANIP;
							if(isSsl)
								urlPrefix = "https://" + connectControllerIP + ":" + servicePort + "/";
							else
								urlPrefix = "http://" + connectControllerIP + ":" + servicePort + "/";
	               		          printOut(methodName + "[In setStatusData block] Connect controller  IP :" + targetHost + " changed into " + otherSANIP);
                        		}
						else{	
							connectControllerIP = targetHost;
							if(isSsl)
								urlPrefix = "https://" + connectControllerIP + ":" + servicePort + "/";
							else
								urlPrefix = "http://" + connectControllerIP + ":" + servicePort + "/";	
	               		          printOut(methodName + "[In setStatusData block] Connect controller  IP :" + otherSANIP + " changed into " + targetHost);
                        		}
          			 	printOut(methodName + "[In setStatusData block] Before create the second time session ID ");
                          	session = createSession();
                        		printOut(methodName + "[In setStatusData block] After create the second time  Session ID  : " + session);
               			authFailed = isSessionAuthValid(session);
               			printOut(methodName + "[In setStatusData block] In second time  is Authentication failed  ?  :" + authFailed + "  with Controller IP " + connectControllerIP);

					if(authFailed){
							printOut(methodName + "[In setStatusData block] Authentication failed  with both Controller IP ,So test returned ");	
							session = null;
							connectControllerIP = targetHost;
							if(isSsl)
								urlPrefix = "https://" + connectControllerIP + ":" + servicePort + "/";
							else
								urlPrefix = "http://" + connectControllerIP + ":" + servicePort + "/";
	 		   	  }
			      }
             	   }
                 else if(authFailed)	
		  	   session = null;
                   
				
                  // No usable session: record the attempt so the next status call waits out the
                  // threshold, then return without touching the cache.
                  if (session == null) {
                      synchronized (syncString2) {
                          try {
                                   ht_Status_lastTime.put(reportingName, new Long(System.currentTimeMillis()));
                          } catch (Exception grr) {
                              printOutStackTrace("[In setStatusData block] Exception while setting data values (after connection failure) : ", grr);
                          }
                      }
                 
                       printOut(methodName + "[In setStatusData block] server:" + reportingName);
                      return;
                  }
                  
                  // A new status table each cycle; a key whose request fails is simply absent from
                  // it.
                  measureStatusData = new Hashtable();
                  startTime = System.currentTimeMillis();
                  printOut(methodName + "Tracing - - getConnection  took " + (startTime - t1) + " millisecs");

                  // For each monitored parameter, make a separate thread to fetch the details for it
                  try {
					statsUrl = urlPrefix + controllerStatusUrl;
					printOut(methodName + "INFO:CONTROLLER statsUrl =========> " + statsUrl);
					// One controllers request fills four tables: the handler collects controller,
					// port, network and expander-port entries, which are read through its four
					// getters below.
					runThread((new DataCollectionThread(statsUrl, ctrlStatusHandle, session)), "DataCollection", 20);
					printOut(methodName + "INFO:Data Collected for  " + targetHost + " service for Controller metrics "
                                         + (System.currentTimeMillis() - startTime) + "ms.");
	
					Hashtable ctrltStatusMetrics = new Hashtable();
					ctrltStatusMetrics = ctrlStatusHandle.getMeasureData();
					Hashtable ctrltPortStatusMetrics = new Hashtable();
					ctrltPortStatusMetrics = ctrlStatusHandle.getPortMeasureData();
					Hashtable ctrltNetworkStatusMetrics = new Hashtable();
					ctrltNetworkStatusMetrics = ctrlStatusHandle.getNetworkMeasureData();
					Hashtable ctrltExpPortStatusMetrics = new Hashtable();
					ctrltExpPortStatusMetrics = ctrlStatusHandle.getExpanderPortkMeasureData();
						
					// The four controller tables are put only if all four getters return without
					// throwing; any exception skips all of them together.
					measureStatusData.put("CONTROLLER_STATUS", ctrltStatusMetrics);
					measureStatusData.put("CONTROLLER_PORT_STATUS", ctrltPortStatusMetrics);
					measureStatusData.put("CONTROLLER_NETWORK_STATUS", ctrltNetworkStatusMetrics);
					measureStatusData.put("CONTROLLER_EXP_PORT_STATUS", ctrltExpPortStatusMetrics);
						
					printOut(methodName + "INFO:CONTROLLER statsUrl =========> " + statsUrl + " ,ctrltStatusMetrics :" + ctrltStatusMetrics);
					printOut(methodName + "INFO:CONTROLLER_PORT_STATUS statsUrl =========> " + statsUrl + " ,ctrltPortStatusMetrics :" + ctrltPortStatusMetrics);
					printOut(methodName + "INFO:CONTROLLER_NETWORK_STATUS statsUrl =========> " + statsUrl + " ,ctrltNetworkStatusMetrics :" + ctrltNetworkStatusMetrics);
					printOut(methodName + "INFO:CONTROLLER_EXP_PORT_STATUS statsUrl =========> " + statsUrl + " ,ctrltExpPortStatusMetrics :" + ctrltExpPortStatusMetrics);

                  } catch (Exception e) {
                     printOutStackTrace(methodName + "INFO:CONTROLLER_PORT_STATUS =========> " + statsUrl +" ,Exception raised ", e);
                  }

                     // The disk status request uses diskStatusUrl, which may already have been
                     // switched to the drives path by an earlier failure.
                     try {
                         startTime = System.currentTimeMillis();
 	                  statsUrl = urlPrefix + diskStatusUrl;
	                  printOut(methodName + "INFO:DISK_STATUS statsUrl =========> " + statsUrl);
                           runThread(new DataCollectionThread(statsUrl, diskStsHandle, session), "DataCollection", 20);
	                  printOut(methodName + "INFO:Data Collected for  " + targetHost + " service for Disk_status metrics " + (System.currentTimeMillis() - startTime) + "ms.");
		         	Hashtable diskStatusMetrics = new Hashtable();
		         	diskStatusMetrics = diskStsHandle.getMeasureData();

		         	printOut(methodName + "INFO:DISK_STATUS statsUrl =========> " + statsUrl + " ,diskStatusMetrics :" + diskStatusMetrics);	
		         	measureStatusData.put("DISK_STATUS", diskStatusMetrics);	
                     } catch (Exception e) {
					printOutStackTrace(methodName + "INFO:DISK_STATUS  =========> " + statsUrl + " ,Exception raised ", e);
		    	
		              // If the disks path fails, the same handler is retried on api/show/drives.
		              // diskStatusUrl is overwritten, so every later cycle of this instance goes
		              // straight to drives, even if that retry also fails.
		              try{
						diskStatusUrl = "api/show/drives";
						printOut(methodName + "INFO:Got exception for DISK_STATUS API ,so going to run with DRIVES API URI ");
                             	startTime = System.currentTimeMillis();
 	                         	statsUrl = urlPrefix + diskStatusUrl;
	                         	printOut(methodName + "INFO:DRIVES statsUrl =========> " + statsUrl);
                             	runThread(new DataCollectionThread(statsUrl, diskStsHandle, session), "DataCollection", 20);
	                         	printOut(methodName + "INFO:Data Collected for  " + targetHost + " service for drives metrics " + (System.currentTimeMillis() - startTime) + "ms.");
		               	Hashtable diskStatusMetrics = new Hashtable();
		         	     diskStatusMetrics = diskStsHandle.getMeasureData();
		         	     printOut(methodName + "INFO:DRIVES statsUrl =========> " + statsUrl + " ,diskStatusMetrics :" + diskStatusMetrics);	
		         	     measureStatusData.put("DISK_STATUS", diskStatusMetrics);
		              } catch (Exception e1) {
	                        printOutStackTrace(methodName + "INFO:DRIVES  =========> " + statsUrl + " ,Exception raised ", e1);               
          	        }            
                   }
                   
                   // Virtual disk, volume and expander status follow the plain pattern: one
                   // request, one handler, one key.
                   try {
	               startTime = System.currentTimeMillis();
 		       statsUrl = urlPrefix + vDiskStatusUrl;
	               printOut(methodName + "INFO:VDISK_STATUS statsUrl =========> " + statsUrl );
	               runThread((new DataCollectionThread(statsUrl, vDiskStsHandle, session)), "DataCollection", 20);
                       printOut(methodName + "INFO:Data Collected for  " + targetHost + " service for VDisk_status metrics " + (System.currentTimeMillis() - startTime) + "ms.");
		       	Hashtable vDiskStatusMetrics = new Hashtable();
		       	vDiskStatusMetrics = vDiskStsHandle.getMeasureData();
		       	printOut(methodName + "INFO:VDISK_STATUS statsUrl =========> " + statsUrl +" ,vDiskStatusMetrics :" + vDiskStatusMetrics);
			measureStatusData.put("VDISK_STATUS", vDiskStatusMetrics);
                   } catch (Exception e) {
                        printOutStackTrace(methodName + "INFO:VDISK_STATUS  =========> " + statsUrl + " ,Exception raised ", e);               
                   }

                   try {
	               startTime = System.currentTimeMillis();
 		       statsUrl = urlPrefix + volumeStatusUrl;
	               printOut(methodName + "INFO:VOLUME_STATUS statsUrl =========> " + statsUrl );
	               runThread((new DataCollectionThread(statsUrl, volumeStsHandle, session)), "DataCollection", 20);
                       printOut(methodName + "INFO:Data Collected for  " + targetHost + " service for Volume_status metrics " + (System.currentTimeMillis() - startTime) + "ms.");
		       	Hashtable volumeStatusMetrics = new Hashtable();
		       	volumeStatusMetrics = volumeStsHandle.getMeasureData();
		       	printOut(methodName + "INFO:VOLUME_STATUS statsUrl =========> " + statsUrl +" ,volumeStatusMetrics :" + volumeStatusMetrics);
		        	measureStatusData.put("VOLUME_STATUS", volumeStatusMetrics);
                   } catch (Exception e) {
                        printOutStackTrace(methodName + "INFO:VOLUME_STATUS  =========> " + statsUrl + " ,Exception raised ", e);               
                   }

                   try {
	               startTime = System.currentTimeMillis();
 		       	statsUrl = urlPrefix + expanderStatusUrl;
	               printOut(methodName + "INFO:EXPANDER_STATUS statsUrl =========> " + statsUrl );
                       runThread((new DataCollectionThread(statsUrl, expanderStsHandle, session)), "DataCollection", 20);
                       printOut(methodName + "INFO:Data Collected for  " + targetHost + " service for Expander_status  metrics " + (System.currentTimeMillis() - startTime) + "ms.");
			Hashtable expanderStatusMetrics = new Hashtable();
			expanderStatusMetrics = expanderStsHandle.getMeasureData();
			printOut(methodName + "INFO:EXPANDER_STATUS statsUrl =========> " + statsUrl + " ,expanderStatusMetrics :" + expanderStatusMetrics);	
			measureStatusData.put("EXPANDER_STATUS", expanderStatusMetrics);
                   } catch (Exception e) {
                        printOutStackTrace(methodName + "INFO:EXPANDER_STATUS  =========> " + statsUrl + " ,Exception raised ", e);               
                   }

                   try {
	               startTime = System.currentTimeMillis();
 		       statsUrl = urlPrefix + sensorStatUrl;
	               printOut(methodName + "INFO:SENSOR_STATUS statsUrl =========> " + statsUrl );
	               runThread((new DataCollectionThread(statsUrl, sensorHandle, session)), "DataCollection", 20);
                       printOut(methodName + "INFO:Data Collected for  " + targetHost + " service for sensor metrics " + (System.currentTimeMillis() - startTime) + "ms.");
		        	Hashtable sensorMetrics = new Hashtable();
		       	sensorMetrics = sensorHandle.getMeasureData();
		       	printOut(methodName + "INFO:SENSOR_STATUS statsUrl =========> " + statsUrl +" ,sensorMetrics :" + sensorMetrics);
		       	measureStatusData.put("SENSOR_STATUS", sensorMetrics);
                   } catch (Exception e) {
                        printOutStackTrace(methodName + "INFO:SENSOR_STATUS  =========> " + statsUrl + " ,Exception raised ", e);    
                        // If sensor-status fails, retry with api/show/sensors through the same
                        // handler. sensorStatUrl is overwritten, so later cycles use the sensors
                        // path directly, and success stores the data under the same SENSOR_STATUS
                        // key.
                        try{
								printOut(methodName + "INFO:Got exception for SENSOR_STATUS API ,so going to run with SENSORS API URI ");
                             		startTime = System.currentTimeMillis();
								sensorStatUrl = "api/show/sensors";
 	                         		statsUrl = urlPrefix + sensorStatUrl;
                             		printOut(methodName + "INFO:SENSORS statsUrl =========> " + statsUrl);
                             		runThread(new DataCollectionThread(statsUrl, sensorHandle, session), "DataCollection", 20);
                             		printOut(methodName + "INFO:Data Collected for  " + targetHost + " service for sensors metrics " + (System.currentTimeMillis() - startTime) + "ms.");
			                	Hashtable sensorMetrics = new Hashtable();
		         			sensorMetrics = sensorHandle.getMeasureData();
			         		printOut(methodName + "INFO:SENSORS statsUrl =========> " + statsUrl +" ,sensorMetrics :" + sensorMetrics);
			         		measureStatusData.put("SENSOR_STATUS", sensorMetrics);
						
                             } catch (Exception e1) {
                        	   printOutStackTrace(methodName + "INFO:SENSORS  =========> " + statsUrl + " ,Exception raised ", e1); 		              				  
			}
                   }
				
                   printOut(methodName + "Status  measure data  :" + measureStatusData);
                    // Publishes the status table and its completion time together, the same way
                    // setData does for performance data.
                    synchronized (syncString2) {
                        try {
                            if (ht_ht_Status_monValues == null) {
                            	ht_ht_Status_monValues = new Hashtable();
                            }
                            ht_ht_Status_monValues.put(reportingName, measureStatusData);
                            ht_Status_lastTime.put(reportingName, new Long(System.currentTimeMillis()));

                        } catch (Exception grr) {
                            printOutStackTrace("[In setStatusData block] Exception while setting data values  : ", grr);
                        }
                    }

            } catch (Exception err) {
            	   printOutStackTrace(methodName + " exception raised while status data collection ,so removing session  :", err);
		     removeSession(urlPrefix, session);
                }

            	printOut(methodName + " All of the status data collection process is completed ,going to remove the session ,but please check, is status data collected properly ?");
         	// Closes the session at the end of every status cycle that obtained one.
         	removeSession (urlPrefix, session);
            }       // end of if (!dataStatus) loop
		
            printOut(methodName + "setStatusData took " + (System.currentTimeMillis() - totalStartTime) + "ms.");
        }
    }

// Once session used ,destroy it
    protected void removeSession (String urlPrefix, String session){

        String methodName = "removeSession";
        methodName = methodNameTemplate(methodName);
	  String urlStr ="";
       // A null session means no login happened, so there is nothing to log out.
       if(session != null){
       URL loginURL = null;
       
	   try{
		// The caller passes the urlPrefix the session was created under, so the logout reaches the
		// controller that issued the session.
		urlStr = urlPrefix + "api/exit";
		loginURL = new URL(null, urlStr);
                printOut(methodName + "INFO:EXIT URl :" +loginURL);
           } catch (MalformedURLException mfe){
		printOutStackTrace(methodName, mfe);
           }

		HttpURLConnection conn =null;
       try {
		conn = (HttpURLConnection) loginURL.openConnection();
	 }catch(IOException e){
		e.printStackTrace();
	 }

	// The session travels in the sessionKey header, as in DataCollectionThread; this request sends
	// datatype "api", whereas the data requests send the dataType field.
	conn.setRequestProperty("sessionKey", session);
	conn.setRequestProperty("datatype","api");
	try{	
		conn.connect();
		// getResponseCode waits for the array's reply, so the logout completes before disconnect
		// closes the connection; the response body is ignored.
		conn.getResponseCode();
	       }catch (IOException ioe1){
		printOutStackTrace(methodName,ioe1);
	       }
		conn.disconnect();
	}
    }

    // Returns the cached performance data stored under the given key
    protected Hashtable getData(String testKey) {
        String methodName = "getData";
        methodName = methodNameTemplate(methodName);
        Hashtable ht_monValues = null;
        synchronized (syncString2) {
            try {
                // A null outer cache, no entry for this reportingName, an empty entry or a missing
                // key all give null, so callers test only for null.
                if (ht_ht_monValues == null) {
                    return null;
                }
                // The outer table is keyed by reportingName and the inner one by an endpoint key
                // such as DISK. The inner table is returned as stored, not as a copy.
                ht_monValues = (Hashtable) ht_ht_monValues.get(reportingName);
                if ((ht_monValues == null) || (ht_monValues.size() == 0)) {
                    printOut(methodName + "No data for " + entity);
                    return null;
                }
                Hashtable h_Measures = new Hashtable();
                h_Measures = (Hashtable) ht_monValues.get(testKey);
                if (h_Measures == null) {
                    return null;
                }
                return h_Measures;
            } catch (Exception grr) {
                printOutStackTrace("Exception in getData : ", grr);
            }
        }
        // Reached only when an exception was caught inside the lock.
        return null;
    }
    // Returns the cached status data stored under the given key
    protected Hashtable getStatusData(String testKey) {
        String methodName = "getStatusData";
        methodName = methodNameTemplate(methodName);
        Hashtable ht_monValues = null;
        synchronized (syncString2) {
            try {
                if (ht_ht_Status_monValues == null) {
                    return null;
                }
                // Mirror of getData over the status cache; valid keys are the ones setStatusData
                // puts, such as CONTROLLER_STATUS, DISK_STATUS and SENSOR_STATUS.
                ht_monValues = (Hashtable) ht_ht_Status_monValues.get(reportingName);
                if ((ht_monValues == null) || (ht_monValues.size() == 0)) {
                    printOut(methodName + "No data for " + entity);
                    return null;
                }
                Hashtable h_Measures = new Hashtable();
                h_Measures = (Hashtable) ht_monValues.get(testKey);
                if (h_Measures == null) {
                    return null;
                }
                return h_Measures;
            } catch (Exception grr) {
                printOutStackTrace("Exception in getData : ", grr);
            }
        }
        return null;
    }

    /**
     * Uses collectionTimeout_Chk (50 ms) as the interval between checks, with the same overall
     * limit as the three-argument form.
     */
    protected void runThread(final MonitoredThread mt, final String tName) throws Exception {
       runThread(mt, tName, collectionTimeout_Chk); // Default behavior.
    }


    protected void runThread(final MonitoredThread mt, final String tName, long custTimeout) throws Exception {
       String methodName = "runThread";
       methodName = methodNameTemplate(methodName);
       // Starts the worker and supervises it from the calling thread, so the caller blocks until
       // the worker ends or collectionTimeout has passed.
       mt.start();
       long start = System.currentTimeMillis();
	// Sleep for some time,otherwise our thread will be not alive
	long smallTime = 20;
	try{
 		Thread.sleep(smallTime);
        }catch(InterruptedException ie){
		printOutStackTrace(methodName, ie);
        }	

       long execTime = System.currentTimeMillis() - start;
       // custTimeout is only the pause between checks, and the total wait is bounded by
       // collectionTimeout. With the default 120000 and an interval of 20, a hung request is
       // checked about every 20 ms for two minutes before it is given up.
       while (mt.isAlive() && (execTime < collectionTimeout)) {
           printOut(methodName + "Thread " + tName + " still alive");
           try {
               Thread.sleep(custTimeout);
           } catch (InterruptedException ie) {
               ie.printStackTrace();
           }
           execTime = System.currentTimeMillis() - start;
       }
       boolean interruptThread = false;
       String msg = "";

       // A thread still alive has timed out, and the message records whether it had already set
       // ERR. A finished thread with ERR caught an exception, and a finished thread with UNSET
       // returned early. Only a finished thread with SUCCESS lets this method return normally.
       if (mt.isAlive()) {
          if (mt.status == mt.ERR) {
              interruptThread = true;
              msg = " timed out with exception.";
           } else {
              interruptThread = true;
              msg = " timed out.";
          }
        } else if (mt.status != mt.SUCCESS) {
          if (mt.status == mt.ERR) {
              interruptThread = true;
              msg = " got done with exception.";
          } else {
              interruptThread = true;
              msg = " aborted without exception";
          }
      }
     if (interruptThread) {
         // interrupt does not wait for the worker to end. The thrown exception is what tells the
         // caller to skip this endpoint's result, and it is also written to the error log.
         mt.interrupt();
         Thread.currentThread().yield();
         printOut(methodName + "Error: Thread " + tName + " " + msg);
         putErrorMessageToLogfile("Thread " + tName + msg);
         throw new Exception("Thread " + tName + " " + msg);
      }
  }

  /**
   * Single-argument form used throughout this class; it always passes true.
   */
  public void printOut(String msg) {
      printOut(msg, true);
  }

    private String getHexHash(String uName, String password) {

        String methodName = "getHexHash";
        methodName = methodNameTemplate(methodName);

        // The login token is the digest of user, an underscore and password: user "a" with
        // password "b" hashes the text "a_b".
        String credStr = uName + "_" + password;
        String hexHash = "";
        byte[] credHashBytes;
        byte[] credStrBytes = null;
        try {
            // Encodes with the JVM's file.encoding first, then with UTF-8 if that fails. A null
            // return makes CreateSessionThread end with ERR before any request is sent.
            credStrBytes = credStr.getBytes(System.getProperty("file.encoding"));
        } catch (Exception e) {
               printOutStackTrace("DEBUG: Exception while getting credential bytes : ", e);
            // Trying UTF-8
            try {
                credStrBytes = credStr.getBytes("UTF-8");
            } catch (Exception en) {
                printOutStackTrace("DEBUG : Exception while getting credential bytes for UTF-8 also : ", en);
                return null;
            }
        }
        printOut(methodName + "DEBUG Obtained bytes");

        try {
                 printOut(methodName + "DEBUG Authentication type  : "  + authenticationType);
	           // authenticationType must be a MessageDigest algorithm name; an unknown name throws
	           // here and the method returns null. MD5 yields 16 bytes, which become 32 hex
	           // characters.
	           MessageDigest md5 = MessageDigest.getInstance(authenticationType);
            credHashBytes = md5.digest(credStrBytes);
            printOut(methodName + "DEBUG Digested bytes");
            StringBuffer hexHashSB = new StringBuffer();
            for (int i = 0; i < credHashBytes.length; i++) {
                hexHashSB.append(byteToHex(credHashBytes[i]));
            }
            hexHash = hexHashSB.toString();
            printOut(methodName + "DEBUG Hex value of hash computed");
            return hexHash;
        } catch (Exception ex) {
            printOutStackTrace("DEBUG: Exception while creating digest : ", ex);
            return null;
        }
    }

    private String byteToHex(byte b) {
        // High nibble then low nibble, each masked with 0x0f so negative bytes index correctly.
        // Byte -1 (0xFF) gives (-1 >> 4) & 0x0f = 15 and -1 & 0x0f = 15, that is "ff"; byte 0x3C
        // gives "3c".
        char[] digits = {hexDigit[((b >> 4) & 0x0f)], hexDigit[b & 0x0f]};
        return new String(digits);
    }


    protected String createSession() {

        String methodName = "createSession";
        methodName = methodNameTemplate(methodName);
	  printOut (methodName + "Entered into createSession() block");
        String sessID = null;

        try {
            long startTime = System.currentTimeMillis();
            // The login runs on a worker so a hung controller blocks the caller no longer than
            // collectionTimeout. runThread throws unless the worker ends with SUCCESS, and the
            // catch turns that into null.
            CreateSessionThread cst = new CreateSessionThread();
            runThread(cst, "createAndConnect", 20);
            // Read only after runThread has confirmed that the worker finished with SUCCESS, which
            // run sets only for a non-blank ID.
            sessID = cst.getSessionID();
            printOut(methodName + "INFO:Client created and connected to "
                                + targetHost + " service in " + (System.currentTimeMillis() - startTime) + "ms.");	
            return sessID;
        } catch (Exception e) {
            printOutStackTrace("Error while getting connection ,Could not create client or Could not connect with created client"
                                              + ",Exception details", e);
            return null;
        }
    }

    // Inner class for the thread running the client creation and connection
    class CreateSessionThread extends MonitoredThread {

		/**
		 * Filled by run from the login reply, and read by createSession once the thread has
		 * finished.
		 */
		String sessId = null;
		CreateSessionThread() {
           // do nothing
		}

		public void run() {
			String methodName = "CreateSessionThread::run";
			methodName = methodNameTemplate(methodName);
			BufferedReader br = null;
                  InputStream is = null;
			try {
                    setName("createAndConnect");

			    // A null or blank hash means the digest could not be computed, so the thread ends
			    // with ERR without contacting the array.
			    String hexHash = getHexHash(user, password);
			    if ((hexHash == null) || (hexHash.trim().length() == 0)){
					status = ERR;
					return;
			    }
				
			    // The login reply is XML, and HpP2kSessHandler picks the session ID out of it
			    // during the parse.
			    XMLReader reader = XMLReaderFactory.createXMLReader();
			    HpP2kSessHandler handler = new HpP2kSessHandler();
			    reader.setContentHandler(handler);
			
			    String loginURLStr = null;

			    // Login is a plain GET whose last path segment is the credential hash; no header
			    // or body is sent.
			    if(isSsl)
                     loginURLStr= "https://" + connectControllerIP + ":" + servicePort + "/api/login/" + hexHash;
			    else
				loginURLStr= "http://" + connectControllerIP + ":" + servicePort + "/api/login/" + hexHash;
		    	// Logs the URL with everything after the last slash replaced by ****, so the hash
		    	// is not written to the log.
		    	printOut(methodName + "INFO:LOGIN URL :" + loginURLStr.substring(0, loginURLStr.lastIndexOf('/') + 1) + "****");	
			   URL loginURL = new URL(null,loginURLStr);
			   // Opened directly from the URL, so over HTTPS it uses the default socket factory
			   // and host name verifier set by enableSSLForHPP2KAPI.
			   HttpURLConnection URLConn = (HttpURLConnection) loginURL.openConnection();
				
               is = URLConn.getInputStream();
               br = new BufferedReader(new InputStreamReader(is));
			    if (br == null) {
                       return;
			    }
			    // parse blocks until the whole reply has been read; if runThread's limit runs out
			    // first, the thread is still alive and createSession gets null.
			    reader.parse(new InputSource(br));
				
		         if(br != null){
		              br.close();
		              br = null;
		         }		
				
		         if(is != null){
		              is.close();
		              is = null;
		         }		
				
		         URLConn.disconnect();
			    // Set sessionID, its ready for data collection
			    sessId = handler.getSessionID();
					
			    // SUCCESS only with a non-blank session ID, which createSession relies on because
			    // runThread accepts nothing else.
			    if ((sessId == null) || (sessId.trim().length() == 0)){
                      status = ERR;
			    } else {
                      status = SUCCESS;
			     } 	
			} catch (Exception eq) {
                // Streams are closed on failure before ERR is recorded; errors while closing are
                // ignored because the thread is already failing.
                try{
                	if(br != null){
				  br.close();
                              br = null;
                         }

                         if(is != null){
				  is.close();
                              is = null;
                         }
                	}catch(Exception e){}   

			    printOutStackTrace("Exception while creating client or connecting with created client", eq);
                 // set status to error
                 status = ERR;
			}
	   }

		// Return the session ID, which is grabbed when the connection is made.
		protected String getSessionID() {
			// Blank IDs are turned into null, so callers test only for null.
			if ((sessId == null) || (sessId.trim().length() == 0)){
			       sessId = null;	
			}
			return sessId;
		}
	}

   // Prints the input XML stream received from the P2000 server.
   // Note that this creates a new connection separate from the ones used by
   // the actual data collection threads.
 public void printTheInputStream(URL loginURL, String urlStr, String session) {

        String methodName = "printTheInputStream";
        methodName = methodNameTemplate(methodName);

        try {
            // Opens a second request to the same URL with the same headers only to echo the raw
            // XML; this response is printed line by line and not parsed.
            URLConnection conn = loginURL.openConnection();
            conn.setRequestProperty("sessionKey", session);
            conn.setRequestProperty("datatype", dataType);
            conn.connect();
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line = null;
            printOut(methodName + "----------------------------------------------------------------------");
            printOut(methodName + "Output for URL '" + urlStr + "'  : ");
            while ((line = br.readLine()) != null) {
                printOut(methodName + line);
            }
            printOut(methodName + "----------------------------------------------------------------------");
            try {
                if (br != null) {
                    br.close();
                }
            } catch (Exception e) {
            }

        } catch (IOException ioe) {
            printOutStackTrace(methodName + "Exception while trying to print Input Stream : ", ioe);
        }
    }

    // Inner class for fetching data from each end-point and parsing
    class DataCollectionThread extends MonitoredThread {

        URL url;
        XMLReader reader;
        String session_id = "";
	  String urlStr = null;

        /**
         * Prepares everything before start: the parsed URL, the session key and a SAX reader wired
         * to the handler that receives this endpoint's data.
         */
        DataCollectionThread(String urlString, ContentHandler contentHandler, String session) {
            super();
            // Construction errors are swallowed and leave url or reader null. run then throws
            // inside its try and status stays UNSET, which runThread reports as "aborted without
            // exception".
            try {
                // Every collection thread of one reportingName gets this same name; the login
                // worker is named createAndConnect instead.
                setName("DataCollection_" + reportingName);

		url = new URL(null,urlString);
                session_id = session;
                reader = XMLReaderFactory.createXMLReader();
                reader.setContentHandler(contentHandler);
                urlStr = urlString;
            } catch (Exception e) {
                // ignore
            }
        }

	  public void run() {
	      String methodName = "DataCollectionThread::run";
	      methodName = methodNameTemplate(methodName);
            BufferedReader br = null;
            InputStream is = null;	

	      try {
			// A null session ends the thread with status UNSET, so runThread raises an error for
			// this endpoint.
			if(session_id == null){
				putErrorMessageToLogfile(methodName + " Session ID is null.Exiting data collection");
				return;
			}
			
                  HttpURLConnection connection = (HttpURLConnection)url.openConnection();
 	    	   // Each request is authenticated only by the sessionKey header obtained at login;
 	    	   // datatype carries the dataType field.
 	    	   connection.setRequestProperty("sessionKey", session_id);
	           connection.setRequestProperty("datatype",dataType);
			   
		         // The reply is parsed straight into the handler, so the handler holds this
		         // endpoint's results once parse returns.
		         connection.connect();
	                 is = connection.getInputStream();
                    br = new BufferedReader(new InputStreamReader(is));
		
			    if(br == null)
				     return;

			    // Actual parsing occurs here.
			    reader.parse(new InputSource(br));

			    // If the information has to be printed enable the printXML flag.
			    // this calls up a new connection.
			    if(printXML)
				 printTheInputStream(url,urlStr, session_id);

			    // To indicate success of data collection.
			    status = SUCCESS;
			
		         // SUCCESS is set before the streams are closed, so an error while closing is
		         // logged but still leaves SUCCESS.
		         if(br != null){
		              br.close();
		              br = null;
		         }		
				
		         if(is != null){
		              is.close();
		              is = null;
		         }		
				
		        connection.disconnect();

	    	} catch (Exception ee) {
                // Cleanup on failure closes what was opened and leaves status unchanged, normally
                // UNSET, so runThread reports the endpoint as failed.
                try{
                if(br != null){
		      br.close();
                       br = null;
                }

                if(is != null){
		      is.close();
                       is = null;
                }}catch(Exception ex){
                       br = null;
                }        
		printOutStackTrace(methodName + "Exception inside the thread run method",ee);
	    }
      }
   }

    protected double getStatus(String key, HashMap tempHash){

    	  // -5 is the sentinel these helpers use for "no value". It is returned for a blank key or
    	  // a key missing from tempHash, and keys are trimmed first, so " cpu " finds "cpu".
    	  Double doubleObj = null;
    	  double value = -5;
    	  if((key == null) || (key.trim().length() == 0)){ 
               	  return value; 
           }else key = key.trim();

    	  // Values must be Double; any other type throws ClassCastException to the caller.
    	  doubleObj = (Double)tempHash.get(key);
    	  if ( doubleObj == null ) 
    		 return value; 

          value = doubleObj.doubleValue();

          return value;
    }


    // Divides a measure, returning -5 for a negative measure or a zero divisor
    protected double divide(double measureValue, double div) {	
	 double value = -5;
	 String strValue = "";

	 // Any negative measure, including a -5 sentinel passed in, yields -5, and a zero divisor
	 // yields -5 rather than Infinity or NaN.
	 if((measureValue < 0) || (div == 0))
		 value = -5;
	else{  
    	    // The quotient is turned into text and read back through EgLangInfo.getDoubleValue;
    	    // divide(5242880, BYTES_TO_MB) builds the text "5.0".
    	    strValue = "" + (measureValue/div);
          value = EgLangInfo.getDoubleValue(strValue);  
        }  
    	   return value;
    }

    // parses the double value "validMeasure"
    protected double validMeasure(String strValue) {
    	double value = 0.0D;
    	// Null or blank text gives -5. Otherwise the trimmed text is converted with
    	// EgLangInfo.getDoubleValue, and any exception from it also gives -5.
    	if((strValue == null) || (strValue.trim().length() == 0)){
             value = -5;
       }
   	   else{
  		try{
   			strValue = strValue.trim();
 		      value = EgLangInfo.getDoubleValue(strValue);
		   }catch(Exception e){
			value = -5;
			e.printStackTrace();		
     		}         
        }			
   	  return value;
    }	

    // gets the double "diff" of the metrics
     protected double diffMeasures(String prev, String curr) {

    	double diffValue = 0.0D;
    	double prevValue = 0.0D;
    	double currValue = 0.0D;
			
    	// Each side is read like validMeasure: missing or unparsable text becomes -5.
    	if((prev == null) || (prev.trim().length() == 0)){
           prevValue = -5;
       }
   	   else{
  		try{
   			prev = prev.trim();
  			prevValue = EgLangInfo.getDoubleValue(prev);
		    }catch(Exception e){
			prevValue = -5;
     	      }         
       }

       if((curr == null) || (curr.trim().length() == 0)){
           currValue = -5;
       }
   	   else{
  		try{
   			curr = curr.trim();
  			currValue = EgLangInfo.getDoubleValue(curr);
		    }catch(Exception e){
			currValue = -5;
                     e.printStackTrace();
                }         
       }
		
       // A -5 on either side gives -5, so ("100", "") gives -5 while ("100", "150") gives 50.0. An
       // input that really parses to -5 is handled the same way, and a drop such as ("150", "100")
       // returns -50.0.
       if((prevValue == -5)||(currValue == -5))
		diffValue = -5;
	else
		diffValue = currValue-prevValue;
	
	 return diffValue;	
     }


    public static void main(String args[]) {

        HpP2kHelper test = new HpP2kHelper(args);

        Hashtable data = new Hashtable();
		
        // printXML makes every DataCollectionThread fetch its endpoint a second time and print the
        // raw XML.
        test.printXML = true;	// For DEBUGING
	// The password parameter goes through EgCrypt.decrypt before any login here; the constructor
	// stores it as given.
	test.password = EgCrypt.decrypt(test.password);

        try {

                // Status collection runs first. The empty timestamp table makes lastTime 0, so the
                // 90% gate passes and the call collects.
                test.setStatusData();
                System.out.println("After setStatusData");
		
				
                // Each status key is read back and its entries cast to the value class that key's
                // handler stores; an unexpected class throws and ends main through the outer
                // catch.
                data = test.getStatusData("EXPANDER_STATUS");
			
                if((data == null)||(data.size() == 0)||(data.isEmpty()))
 				System.out.println("There is no data  for EXPANDER_STATUS");
                else{
			    System.out.println("EXPANDER_STATUS data");
			    Enumeration keys = data.keys();
				
			    while(keys.hasMoreElements()){
				 String key = (String)keys.nextElement();
				 System.out.println("Measures for the Descriptor :" + key);
				 HpP2kExpanderStatus controller = (HpP2kExpanderStatus)data.get(key);

		   	   System.out.println("HpP2kExpanderStatus . statusNumeric  :" + controller.status);
				 System.out.println("HpP2kExpanderStatus . elemStatusNumeric  :" + controller.elemStatus);
				 System.out.println("HpP2kExpanderStatus . elemReasonNumeric  :" + controller.elemReasonNumeric);
				}	
			}

                // Sleeps one second between report sections.
                setSleep();

  
                data = new Hashtable();
                data = test.getStatusData("VOLUME_STATUS");
			
                if((data == null)||(data.size() == 0)||(data.isEmpty()))
 				System.out.println("There is no data  for VOLUME_STATUS");
                else{
			    System.out.println("VOLUME_STATUS data    ");
			    Enumeration keys = data.keys();
				
			    while(keys.hasMoreElements()){
				 String key = (String)keys.nextElement();
				 System.out.println("Measures for the Descriptor :" + key);
				 HpP2kVolumeStatus controller = (HpP2kVolumeStatus)data.get(key);

		   	   System.out.println("HpP2kVolumeStatus . healthNumeric  :" + controller.health);
				 System.out.println("HpP2kVolumeStatus . healthReason  :" + controller.healthReason);
				}	
			}

                setSleep();



                data = new Hashtable();
                data = test.getStatusData("VDISK_STATUS");
			
                if((data == null)||(data.size() == 0)||(data.isEmpty()))
 				System.out.println("There is no data  for VDISK_STATUS");
                else{
			    System.out.println("VDISK_STATUS data    ");
			    Enumeration keys = data.keys();
				
			    while(keys.hasMoreElements()){
				 String key = (String)keys.nextElement();
				 System.out.println("Measures for the Descriptor :" + key);
				 HpP2kVDiskStatus controller = (HpP2kVDiskStatus)data.get(key);

		   	   System.out.println("HpP2kVDiskStatus . statusNumeric  :" + controller.status);
				 System.out.println("HpP2kVDiskStatus . healthNumeric  :" + controller.health);
				 System.out.println("HpP2kVDiskStatus . healthReason  :" + controller.healthReason);
				}	
			}

                setSleep();



                data = new Hashtable();
                data = test.getStatusData("DISK_STATUS");
			
                if((data == null)||(data.size() == 0)||(data.isEmpty()))
 				System.out.println("There is no data  for DISK_STATUS");
                else{
			    System.out.println("DISK_STATUS  data");
			    Enumeration keys = data.keys();
				
			    while(keys.hasMoreElements()){
				 String key = (String)keys.nextElement();
				 System.out.println("Measures for the Descriptor :" + key);
				 HpP2kDiskStatus controller = (HpP2kDiskStatus)data.get(key);

		   	   System.out.println("HpP2kDiskStatus . statusNumeric  :" + controller.status);
		   	   System.out.println("HpP2kDiskStatus . ledStatusNumeric  :" + controller.ledStatus);
				 System.out.println("HpP2kDiskStatus . healthNumeric  :" + controller.health);
				 System.out.println("HpP2kDiskStatus . healthReason  :" + controller.healthReason);
				}	
			}
	
                setSleep();                



                data = new Hashtable();
                data = test.getStatusData("CONTROLLER_STATUS");
			
                if((data == null)||(data.size() == 0)||(data.isEmpty()))
 				System.out.println("There is no data for CONTROLLER_STATUS ");
                else{
				System.out.println("CONTROLLER_STATUS data");
                		Enumeration keys = data.keys();
				
	                	while(keys.hasMoreElements()){
				   	 String key = (String)keys.nextElement();
					 System.out.println("Measures for the Descriptor :" + key);
					 HpP2kCtrlrStatus controller = (HpP2kCtrlrStatus)data.get(key);

		   	   	   System.out.println("HpP2kCtrlrStatus . status :" + controller.status);
			   	   System.out.println("HpP2kCtrlrStatus . failedOver  :" + controller.failedOver);
			           System.out.println("HpP2kCtrlrStatus . failOverReason  :" + controller.failOverReason);
			           System.out.println("HpP2kCtrlrStatus . health  :" + controller.health);
			           System.out.println("HpP2kCtrlrStatus . healthReason  :" + controller.healthReason);
			     	}
			}  	

                setSleep();

	
                data = new Hashtable();
                data = test.getStatusData("CONTROLLER_PORT_STATUS");
			
                if((data == null)||(data.size() == 0)||(data.isEmpty()))
 				System.out.println("There is no data for CONTROLLER_PORT_STATUS ");
                else{
			    System.out.println("CONTROLLER_PORT_STATUS data");
			    Enumeration keys = data.keys();
				
			    while(keys.hasMoreElements()){
				 String key = (String)keys.nextElement();
				 System.out.println("Measures for the Descriptor :" + key);
				 HpP2kCtrlPortStatus controller = (HpP2kCtrlPortStatus)data.get(key);
				 
		   	   System.out.println("HpP2kCtrlPortStatus . status  :" + controller.status);
		           System.out.println("HpP2kCtrlPortStatus . health  :" + controller.health);
		           System.out.println("HpP2kCtrlPortStatus . healthReason  :" + controller.healthReason);
				}	
			}

                setSleep();


  
                data = new Hashtable();
                data = test.getStatusData("CONTROLLER_NETWORK_STATUS");
			
                if((data == null)||(data.size() == 0)||(data.isEmpty()))
 				System.out.println("There is no data for CONTROLLER_NETWORK_STATUS ");
                else{
			    System.out.println("CONTROLLER_NETWORK_STATUS data    ");
			    Enumeration keys = data.keys();
				
			    while(keys.hasMoreElements()){
				 String key = (String)keys.nextElement();
				 System.out.println("Measures for the Descriptor :" + key);
				 HpP2kNetworkStatus controller = (HpP2kNetworkStatus)data.get(key);
				 
		   	   System.out.println("HpP2kNetworkStatus . health  :" + controller.health);
		           System.out.println("HpP2kNetworkStatus . healthReason  :" + controller.healthReason);
				}	
			}

                setSleep();

                data = new Hashtable();
                data = test.getStatusData("CONTROLLER_EXP_PORT_STATUS");
			
                if((data == null)||(data.size() == 0)||(data.isEmpty()))
 				System.out.println("There is no data for CONTROLLER_EXP_PORT_STATUS ");
                else{
			    System.out.println("CONTROLLER_EXP_PORT_STATUS  data ");
			    Enumeration keys = data.keys();
				
			    while(keys.hasMoreElements()){
				 String key = (String)keys.nextElement();
				 System.out.println("Measures for the Descriptor :" + key);
				 HpP2kCtrlrExpanderPortStatus controller = (HpP2kCtrlrExpanderPortStatus)data.get(key);
				 
		   	   System.out.println("HpP2kCtrlrExpanderPortStatus . statusNumeric  :" + controller.status);
		           System.out.println("HpP2kCtrlrExpanderPortStatus . healthNumeric  :" + controller.health);
		           System.out.println("HpP2kCtrlrExpanderPortStatus . healthReason  :" + controller.healthReason);
				}	
			}

                    // setData uses its own timestamp table, so the status run just finished does
                    // not make it skip.
                    test.setData();

                System.out.println("After collecting setData.......");
               
                data = test.getData("CONTROLLER");

                if(data == null || data.isEmpty() || (data.size() <= 0))
                    System.out.println("CONTROLLER performance  data not available ");
                else{
                    Enumeration keys = data.keys();
                        while(keys.hasMoreElements()){
                           String key = (String)keys.nextElement();
                           System.out.println("Measures for the Descriptor :" + key);
                           HpP2kController controller = (HpP2kController)data.get(key);

                           System.out.println("HpP2kController . cpuLoad  :" + controller.cpuLoad);
                           System.out.println("HpP2kController . bytesPerSecNumeric  :" + controller.bytesPerSecNumeric);
                           System.out.println("HpP2kController . iops  :" + controller.iops);
                           System.out.println("HpP2kController . numReads  :" + controller.numReads);
                           System.out.println("HpP2kController . readCacheHits  :" + controller.readCacheHits);
                           System.out.println("HpP2kController . readCacheMisses  :" + controller.readCacheMisses);
                           System.out.println("HpP2kController . numWrites  :" + controller.numWrites);
                           System.out.println("HpP2kController . writeCacheHits  :" + controller.writeCacheHits);
                           System.out.println("HpP2kController . dataRead  :" + controller.dataRead);
                           System.out.println("HpP2kController . dataWrites  :" + controller.dataWrites);
                        }
                   }

                    setSleep();

               Hashtable diskData = test.getData("DISK");

          		if(diskData == null || diskData.isEmpty() || (diskData.size() <= 0))
          			System.out.println("DISK performance  data not available ");
        		else{
                   		Enumeration keys = diskData.keys();
                          while(keys.hasMoreElements()){

                		   String key = (String)keys.nextElement();
		                   HpP2kDisk disk = (HpP2kDisk)diskData.get(key);
			 	     System.out.println("Measures for the Descriptor :" + key);

          			   System.out.println("HpP2kDisk . bytesPerSecNumeric  :" + disk.bytesPerSecNumeric);
               		   System.out.println("HpP2kDisk . iops  :" + disk.iops);
                     	   System.out.println("HpP2kDisk . numReads  :" + disk.numReads);
                      	   System.out.println("HpP2kDisk . numWrites  :" + disk.numWrites);
                      	   System.out.println("HpP2kDisk . queueDepth  :" + disk.queueDepth);
                      	   System.out.println("HpP2kDisk . dataRead  :" + disk.dataRead);
                           System.out.println("HpP2kDisk . dataWrites  :" + disk.dataWrites);
                  		}
          		}

                    setSleep();

               Hashtable hostPortData = null;
               hostPortData = test.getData("HOSTPORT");

          		if(hostPortData == null || hostPortData.isEmpty() || (hostPortData.size() <= 0))
          			System.out.println("HOSTPORT performance data not available ");
        		else{
                   		Enumeration keys = hostPortData.keys();
                          while(keys.hasMoreElements()){

                		   String key = (String)keys.nextElement();
		                   HpP2kHostPort port = (HpP2kHostPort)hostPortData.get(key);
			 	     System.out.println("Measures for the Descriptor :" + key);
          			
			 	     System.out.println("HpP2kHostPort . bytesPerSecNumeric  :" + port.bytesPerSecNumeric);
               		     System.out.println("HpP2kHostPort . iops  :" + port.iops);
                     	   System.out.println("HpP2kHostPort . numReads  :" + port.numReads);
                      	   System.out.println("HpP2kHostPort . numWrites  :" + port.numWrites);
                      	   System.out.println("HpP2kHostPort . queueDepth  :" + port.queueDepth);
                      	   System.out.println("HpP2kHostPort . dataRead  :" + port.dataRead);
                           System.out.println("HpP2kHostPort . dataWrites  :" + port.dataWrites);
                  		}
          		}

                    setSleep();

          	  Hashtable vDiskData = null;
                vDiskData = test.getData( "VDISK");

          		if(vDiskData == null || vDiskData.isEmpty() || (vDiskData.size() <= 0))
            			System.out.println("VDISK performance data not available ");
		      else{
                         	Enumeration keys = vDiskData.keys();
                               while(keys.hasMoreElements()){

            				String key = (String)keys.nextElement();
       					HpP2kVDisk vdisk = (HpP2kVDisk)vDiskData.get(key);
                                System.out.println("Measures for the Descriptor :" + key);
          					
				    	System.out.println("HpP2kVDisk . bytesPerSecNumeric  :" + vdisk.bytesPerSecNumeric);
              			System.out.println("HpP2kVDisk . iops  :" + vdisk.iops);
              			System.out.println("HpP2kVDisk . numReads  :" + vdisk.numReads);
               			System.out.println("HpP2kVDisk . numWrites  :" + vdisk.numWrites);
               			System.out.println("HpP2kVDisk . dataRead  :" + vdisk.dataRead);
               			System.out.println("HpP2kVDisk . dataWrites  :" + vdisk.dataWrites);
           			}
         		}

                    setSleep();

 
          	  Hashtable volumeData = null;
                volumeData = test.getData("VOLUME");

          		if(volumeData == null || volumeData.isEmpty() || (volumeData.size() <= 0))
          			System.out.println("VOLUME performance data not available ");
        		else{
                   		Enumeration keys = volumeData.keys();
                          while(keys.hasMoreElements()){

				String key = (String)keys.nextElement();
		             	HpP2kVolume volume = (HpP2kVolume)volumeData.get(key);
                        	System.out.println("Measures for the Descriptor :" + key);
				 	
          			System.out.println("HpP2kVolume . bytesPerSecNumeric  :" + volume.bytesPerSecNumeric);
               		System.out.println("HpP2kVolume . iops  :" + volume.iops);
               		System.out.println("HpP2kVolume . numReads  :" + volume.numReads);
               		System.out.println("HpP2kVolume . numWrites  :" + volume.numWrites);
               		System.out.println("HpP2kVolume . dataRead  :" + volume.dataRead);
               		System.out.println("HpP2kVolume . dataWrites  :" + volume.dataWrites);
               		System.out.println("HpP2kVolume . readCacheHits  :" + volume.readCacheHits);
               		System.out.println("HpP2kVolume . readCacheMisses  :" + volume.readCacheMisses);
               		System.out.println("HpP2kVolume . writeCacheHits  :" + volume.writeCacheHits);
               		System.out.println("HpP2kVolume . writeCacheMisses  :" + volume.writeCacheMisses);
               		System.out.println("HpP2kVolume . smallDestages  :" + volume.smallDestages);
               		System.out.println("HpP2kVolume . fullStripeWriteDestages  :" + volume.fullStripeWriteDestages);
               		System.out.println("HpP2kVolume . writeCachePercent  :" + volume.writeCachePercent);
            		}
        		}
	            setSleep();

               Hashtable sensorData = null;
               // Sensor status entries are plain Strings, unlike the other keys whose values are
               // handler-specific objects.
               sensorData  = test.getStatusData ("SENSOR_STATUS");

		 String controller;

          	 if(sensorData == null || sensorData.isEmpty() || (sensorData.size() <= 0))
          		System.out.println("SENSOR_STATUS performance data not available ");
        	 else{
                        Enumeration keys = sensorData.keys();
                   while(keys.hasMoreElements()){

                		  String key = (String)keys.nextElement();
		                  controller = (String)sensorData.get(key);
			 	    System.out.println("Measures for the Descriptor :" + key);
             			System.out.println("Sensor .status:  :" + controller);
                  	  }
          	}
			
        }catch (Exception ex){
               ex.printStackTrace();
        }
    }

   /**
    * Thread.sleep is static, so calling it through currentThread() still pauses the caller for
    * 1000 ms unless interrupted.
    */
   static void setSleep(){
	try{
         Thread.currentThread().sleep(1000);
	 }catch(InterruptedException e){
		e.printStackTrace();
	 }
   }

    void enableSSLForHPP2KAPI() {
		String logMessage	=	null;
	    EgSSL.getInstance();
	    EgSSL.enableSSL();
	        SSLSocketFactory defaultSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
	        SSLSocket sock = null;
	        TrustManager manager = new MyX509TrustManager();
	        KeyManager[] keyManagers = null;
	        TrustManager[] trustManagers = { manager };
	        SSLContext sslContext = null;
	        try {
	            // Builds an SSL context whose only trust manager is MyX509TrustManager; the key
	            // managers are left null, which lets SSLContext.init choose the provider's
	            // default.
	            sslContext = SSLContext.getInstance("SSL");
	        } catch (NoSuchAlgorithmException e1) {
	        	logMessage	=	"[enableSSLForHPP2KAPI]";
	        	printOutStackTrace(logMessage, e1);
	        }
	        try {
	            sslContext.init(keyManagers, trustManagers, new SecureRandom());
	        } catch (KeyManagementException e1) {
	        	logMessage	=	"[enableSSLForHPP2KAPI]";
	        	printOutStackTrace(logMessage, e1);
	        }	
	        SSLSocketFactory socketFactory = sslContext.getSocketFactory();	       
	        // These setters change the defaults for every HttpsURLConnection created afterwards in
	        // this JVM, not only this helper's connections.
	        HttpsURLConnection.setDefaultSSLSocketFactory(socketFactory);
	        // Host name checks on those connections go through MyHostnameVerifier.
	        HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());
    }
   
    protected String methodNameTemplate(String str){
        // Wraps a method name as a log prefix: "setData" becomes "[setData] :".
        return new StringBuilder("[").append(str).append("] :").toString();
    }
      
    /**
     * Prints messages to the standard output, prefixed with the reporting
     * name, the entity and the current time.
     * 
     * @parm msg String to be displayed in the output stream.
     * @parm isDebug
     */
      
    public void printOut(String msg, boolean isDebug)
    {
        // Each line reads " >> [ reportingName ] : [ entity ] : [ time ] : >> msg" and is written
        // to standard output.
        String log = new StringBuilder(" >> [ ").append(reportingName).append(" ] : [ ").append(entity)
                .append(" ] : [ ").append(mySDF.format(new Date())).append(" ] : >> ").append(msg).toString();

            System.out.println(log);
    }

    /**
     * Helper method to log error messages to the error file.
     * 
     * @parm msg Error message string
     */
    public void putErrorMessageToLogfile(String msg)
    {
        // The error, info and warning helpers all pass through putDebugsMessageToErrorLogFile,
        // each with its own level tag.
        String level = "ERROR :";
        putDebugsMessageToErrorLogFile(level, msg);
    }
      
    /**
     * Helper method to log info messages to the error file.
     * 
     * @parm msg Info message string
     */
    public void putInfoMessageToLogfile(String msg)
    {
        String level = "INFO :";
        putDebugsMessageToErrorLogFile(level, msg);
    }
    
    
    /**
     * Helper method to log warning messages to the error file.
     * 
     * @parm msg Warning message string
     */
    public void putWarningMessageToLogfile(String msg)
    {
        String level = "WARNING :";
        putDebugsMessageToErrorLogFile(level, msg);
    }

    /**
     * Helper method to log messages with the given level to the error file,
     * tagged with the reporting name and the entity.
     * 
     * @parm msg Message string
     */
    public void putDebugsMessageToErrorLogFile(String level, String msg)
    {
        // The source tag is "reportingName : entity"; String.valueOf turns a null reportingName
        // into the text null.
        logToErrorFile(level, new StringBuilder(String.valueOf(reportingName))
                .append(" : ").append(entity).toString(), msg);
    }
     
    /**
     * Helper method to log the stacktrace of an exception to the error file.
     * 
     * @parm userMessage Error message string
     * @parm ex Exception object
     */
    public void printOutStackTrace(String userMessage, Exception ex)
    {
        String msg = new StringBuilder("[StackTrace] :")
                .append(userMessage).append(" :").toString();
        String execptionMessage = null;
        // Captures the full stack trace as text for the error file; if that fails, ex.toString()
        // is used instead.
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            execptionMessage = sw.toString();
            pw.close();
        } catch (Exception e2) {
            execptionMessage = ex.toString();
        }
        // The console receives only the one-line exception text, while the error file receives the
        // full trace.
        printOut(new StringBuilder(String.valueOf(msg)).append(ex.toString())
                .toString());
        putErrorMessageToLogfile(new StringBuilder(String.valueOf(msg))
                .append(execptionMessage).toString());
    }
     
    public static synchronized void specificDebugLogToFile(String msg)
    {
        try {
            PrintWriter logWriter = null;
            // Appends to agent/logs/HpP2kHelperLogs under the install directory. The method is
            // static and synchronized, so writers from all instances in this JVM take turns.
            String strlog = new StringBuilder(String.valueOf(EgInstallInfo
                    .getInstallDir())).append("/agent/logs/HpP2kHelperLogs")
                    .toString();
            File ff = new File(strlog);
            // Rotation: once the file reaches 20000000 bytes, any old .1 file is deleted and the
            // current file is renamed to .1, so at most two files remain.
            if (ff.exists() && ff.length() >= 20000000L) {
                String strlog1 = new StringBuilder(String.valueOf(strlog))
                        .append(".1").toString();
                File ff1 = new File(strlog1);
                if (ff1.exists())
                    ff1.delete();
                EgInstallInfo.fileRename(strlog, strlog1);
            }
            try {
                // FileWriter opens in append mode; if it cannot be opened, the message is dropped.
                logWriter = new PrintWriter(new FileWriter(strlog, true));
            } catch (Exception e) {
                if (logWriter != null)
                    logWriter.close();
                logWriter = null;
                return;
            }
            logWriter.println(msg);
            logWriter.close();
        } catch (Exception e) {
            specificDebugLogToFile(new StringBuilder(
                    "[specificDebugLogToFile] : Exception is : ").append(
                    e.toString()).toString());
        }
    }
 
}
