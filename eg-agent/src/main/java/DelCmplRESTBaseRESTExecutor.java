/*
 * Runs one collection pass against a storage array's REST API from the command line and prints
 * every result as a single delimited line on standard output. The constructor turns flags into
 * instance fields, and main then picks one of two collection runs by -callMethod. Each run
 * installs process-wide HTTPS defaults, logs in for a session cookie, issues its requests, logs
 * out and prints. Every HTTP call runs on its own MonitoredThread subclass; runThread starts it,
 * polls it until it ends or collectionTimeout passes, and turns any status other than SUCCESS into
 * an exception for the caller. List responses become Hashtables of ids through the get...GetList
 * parsers, and per-item follow-up replies are joined with the SEPERATOR constants, while
 * diagnostics go to a size-rotated debug file under the install directory.
 */
import com.eg.EgCrypt;
import com.eg.EgInstallInfo;
import com.eg.EgSSL;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * One instance holds the settings for one run. Values set in the constructor are read by the
 * collection methods and also by the inner thread classes, which reach the outer instance's fields
 * (baseURLString, authEncoded, collectionTimeout, deep_debug, logMessage) directly rather than
 * receiving copies.
 */
public class DelCmplRESTBaseRESTExecutor {
	
	//Encryption/Decryption
	private static final int DECRYPT_KEY	=	124;
	
	// Command line arguments
	String port = null;
	/**
	 * Combined with the decrypted password into authEncoded at the end of the constructor, and not
	 * read again after that.
	 */
	String username = null; 
	/**
	 * Arrives encrypted, either from -password or as one line on standard input. It is decrypted
	 * only inside the Base64 step that builds authEncoded.
	 */
	String password = null;

	String baseURLString = null;
	
	/**
	 * Milliseconds that runThread waits for any one worker thread. The default is 120 seconds ×
	 * 1000 = 120000, and -timeout 30 would make it 30000. The initializer can read def_IdleTimeout
	 * even though that field is declared below, because a static final String holding a literal is
	 * a compile-time constant.
	 */
	private long collectionTimeout = Long.parseLong(def_IdleTimeout)*1000;
	private static final String def_IdleTimeout		 = "120"; //in second
	String tmp_timeout = null;
	/**
	 * Written into every log line and into the names of the data threads, for identification only.
	 * It never changes a request.
	 */
	String reportingName = null;
	/**
	 * Read only when building log lines, where it sits next to reportingName.
	 */
	String entity = null;
	/**
	 * Chooses the run in main. It is compared case-insensitively with the names of the two
	 * collection methods.
	 */
	String callMethod		=null;

	/**
	 * Pattern for the timestamp at the start of each debug-log line, with milliseconds included.
	 */
	private static final String EG_TIME_FORMAT		=		"dd/MM/yyyy HH:mm:ss.SSS";
	/**
	 * One formatter shared by every logging call, both from the main thread and from the worker
	 * threads.
	 */
	private static final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);

	/**
	 * Shared scratch field that the main thread and the worker threads both write. Each use sets
	 * it, logs it, and resets it to the empty string.
	 */
	String logMessage = "";
	String className = this.getClass().getName();
	String targetHost = null;

	/**
	 * Walks args as flag/value pairs. A recognised flag takes the next element through ++i, so a
	 * flag that is the last element is ignored, and unknown elements are skipped one at a time.
	 * Any exception while parsing, reading standard input or building credentials is logged and
	 * swallowed, which leaves later fields at their defaults.
	 */
	public DelCmplRESTBaseRESTExecutor(String[] args) {

		try {
			for (int i=0 ; i<args.length; i++) {
				if (args[i].equals("-host") && i + 1 < args.length) {
					targetHost = new String(args[++i]);
					if ( targetHost != null) {
						targetHost = targetHost.trim();
					}
				}

				if (args[i].equals("-port") && i + 1 < args.length) {
					port = new String(args[++i]);
					if ( port != null) {
						port = port.trim();
					}
				}else if (args[i].equals("-username") && i + 1 < args.length) {
					username = new String(args[++i]);
					if ( username != null) {
						username = username.trim();
					}
				}else if (args[i].equals("-password") && i + 1 < args.length) {
					password = new String(args[++i]);
					if ( password != null) {
						password = password.trim();
					}
				} else if(args[i].equals("-timeout") && i + 1 < args.length) {
					String strTimeout = new String(args[++i]);
					try {
						// Seconds are converted to milliseconds here. For example, -timeout 45
						// gives 45000, which is the bound that runThread compares elapsed time
						// against.
						collectionTimeout = Long.parseLong(strTimeout)*1000;
					}catch (NumberFormatException nfe) {
						// A non-numeric -timeout goes back to the 120-second default instead of
						// failing the run.
						try {
							collectionTimeout = Long.parseLong(def_IdleTimeout)*1000;
						}catch (NumberFormatException nfe1) {
						}
					}
				}else if(args[i].equals("-rptName") && i + 1 < args.length) {
					reportingName = new String(args[++i]);
					if ( reportingName != null) {
						reportingName = reportingName.trim();
					}
				}  else if(args[i].equals("-entity") && i + 1 < args.length) {
					entity = new String(args[++i]);
					if ( entity != null) {
						entity = entity.trim();
					}
				}else if (args[i].equals("-log_size") && i + 1 < args.length) {
					String strLogSizeLimitInMB = new String(args[++i]);
					if ( strLogSizeLimitInMB != null && strLogSizeLimitInMB.length() > 0) {
						strLogSizeLimitInMB = strLogSizeLimitInMB.trim();
						try {
							// The value is given in megabytes and stored in bytes. For example,
							// -log_size 2 gives 2 × 1024 × 1024 = 2097152, which debugLogToFile
							// compares with the log file's length. An empty value leaves the
							// current limit unchanged.
							debugLogSizeLimitInMB = Double.parseDouble(strLogSizeLimitInMB);
							debugLogSizeLimitInMB = debugLogSizeLimitInMB * 1024 * 1024;
						} catch (Exception e) {
							printOut("["+className+"]: [Constructor ]: strLogSizeLimitInMB : "+strLogSizeLimitInMB+" ,exception :"+e.toString());
							// On a bad number the limit falls back to 5000000 bytes, the same as
							// the field's initial value.
							debugLogSizeLimitInMB = 5000000;
						}
					}
					printOut("["+className+"]: [Constructor ]: debugLogSizeLimitInMB : "+debugLogSizeLimitInMB);
				} else if (args[i].equals("-mea_period_in_sec") && i + 1 < args.length) {
					String strLastMeaPeriodInSeconds = new String(args[++i]);
					if ( strLastMeaPeriodInSeconds != null && strLastMeaPeriodInSeconds.length() > 0) {
						strLastMeaPeriodInSeconds = strLastMeaPeriodInSeconds.trim();
						try {
							// Seconds of history that each historical IO request covers, ending at
							// the current time. getLastMeasurementTime later truncates a
							// fractional value to whole seconds, and a negative value makes that
							// method return null.
							lastMeaPeriodInSec = Double.parseDouble(strLastMeaPeriodInSeconds);
						} catch (Exception e) {
							printOut("["+className+"]: [Constructor ]: strLastMeaPeriodInSeconds : "+strLastMeaPeriodInSeconds+" ,exception :"+e.toString());
							//Default to last 5 minutes
							lastMeaPeriodInSec = 300;
						}
					}
				} else if(args[i].equals("-callMethod") && i + 1 < args.length) {
					callMethod = new String(args[++i]);
					if ( callMethod != null) {
						callMethod = callMethod.trim();
					}
				} else if(args[i].equals("-useFilter") && i + 1 < args.length) {
					// The raw flag text is kept in its own field. Only the boolean decided below
					// is used when the run builds its request bodies.
					strGetHistoricalFilterFlag = new String(args[++i]);

					// Empty text, none or null (in any case) turns the flag off. Text equal to
					// yes, or starting with y, Y or true, turns it on. Text equal to no, or
					// starting with n, N or false, turns it off. Any other value leaves it at
					// false. For example, Yes matches startsWith("Y"), and None is already caught
					// by the first test.
					if ( strGetHistoricalFilterFlag == null || strGetHistoricalFilterFlag.trim().length() == 0 || strGetHistoricalFilterFlag.equalsIgnoreCase(NONE) || strGetHistoricalFilterFlag.equalsIgnoreCase(NULL) ) {
						getHistoricalFilterFlag = false;
					} else if ( strGetHistoricalFilterFlag != null && strGetHistoricalFilterFlag.trim().length() > 0 && ( ! strGetHistoricalFilterFlag.equalsIgnoreCase(NONE) ) && ( ! strGetHistoricalFilterFlag.equalsIgnoreCase(NULL) )
									&& ( strGetHistoricalFilterFlag.equalsIgnoreCase("yes") || strGetHistoricalFilterFlag.startsWith("y") || strGetHistoricalFilterFlag.startsWith("Y") || strGetHistoricalFilterFlag.startsWith("true") ) ) {
						// When the flag is on, getHistoricalFilter reads the POST body from a file
						// instead of building it. deep_debug is set too, so every request body and
						// reply is written to the debug log.
						getHistoricalFilterFlag = true;
						//Always print the final URL in debug log
						deep_debug = true;
					} else if ( strGetHistoricalFilterFlag != null && strGetHistoricalFilterFlag.trim().length() > 0 && ( ! strGetHistoricalFilterFlag.equalsIgnoreCase(NONE) ) && ( ! strGetHistoricalFilterFlag.equalsIgnoreCase(NULL) )
							&& ( strGetHistoricalFilterFlag.equalsIgnoreCase("no") || strGetHistoricalFilterFlag.startsWith("n") || strGetHistoricalFilterFlag.startsWith("N") || strGetHistoricalFilterFlag.startsWith("false") ) ) {
						getHistoricalFilterFlag = false;
					}
				}
			}

			// Without -password the encrypted password comes on the standard input
			if (password == null) {
				password = new BufferedReader(new InputStreamReader(System.in)).readLine();
			}

			baseURLString = "https://" + targetHost + ":" + port + "/api/rest";
			// Forms user:password using the decrypted password and Base64-encodes it.
			// CreateSessionThread sends the result after the Basic prefix in the Authorization
			// header. Only the login uses it, because later calls authenticate with the session
			// cookie.
			authEncoded		=	com.eg.Base64Coder.encodeString(username + ":" + EgCrypt.decrypt(password));

		}catch (Exception e) {
			printOutStackTrace("["+className+"]: [Constructor ]: error ", e);
		}
	}
	
	// Each ':' separated token encodes one byte; the bytes are stored in reverse order
	public String decrypt(String encryptedPassword) {
		// A null input passes both checks and reaches myTokenizer, which returns null, so
		// decrypt(null) returns null. Input shorter than two characters, or with no ':', is
		// returned unchanged.
		if(encryptedPassword != null && encryptedPassword.length() < 2) {
			return encryptedPassword;
		}
		if(encryptedPassword != null && encryptedPassword.indexOf(":") == -1) {
			return encryptedPassword;
		}
		ArrayList asciiArray = myTokenizer(encryptedPassword, ":");

		if(asciiArray == null || asciiArray.size() == 0) {
			return null;
		}
		int tokensLen	= 	asciiArray.size();
		int len			= 	tokensLen;
		byte[] passBytes=	new byte[len];
		String tempString = null;
		int tempValue = 0;

		int multiVal = 	tokensLen-1;
		int finalVal=	0;
		for(int i=0; i<tokensLen; i++) {
			tempString = (String)asciiArray.get(i);
			
			try{
				// A token that is not an integer stops the work, and the original input is
				// returned unchanged.
				tempValue = Integer.parseInt(tempString);
			} catch(Exception e) {
				return encryptedPassword;
			}
			
			// The first token is paired with the highest multiplier and written to the last slot.
			// For example, with tokens 10:20, the first gives 124 - 10 + 1×3 = 117 in slot 1, and
			// the second gives 124 - 20 + 0 = 104 in slot 0. The byte cast keeps only the low 8
			// bits of the result.
			finalVal	=	DECRYPT_KEY - tempValue + (multiVal * 3) ;
			multiVal--;
			passBytes[--len] = (byte)finalVal;
		}

		// The bytes are turned back into text using the platform default charset.
		return (new String(passBytes));
	}
	/**
	 * Splits on exact occurrences of the separator, treated as a literal string and not as a
	 * pattern, and keeps empty pieces. For example, 1::2 gives [1, "", 2], and a trailing
	 * separator adds a final empty piece. After each match the scan steps forward one character,
	 * which suits the single ':' that decrypt passes in.
	 */
	private ArrayList myTokenizer(String str, String regex) {
		if(str == null || str.length() == 0) {
			return null;
		}
		ArrayList<String> list	= 	new ArrayList();
		String split			= 	null;
		
		int startIndex	=	0;
		int endIndex	=	str.indexOf(regex);

		while(endIndex >= 0) {
			split = str.substring(startIndex,endIndex);
			list.add(split);
			startIndex = endIndex+1;
			endIndex = str.indexOf(regex, startIndex);
		}

		split = str.substring(startIndex);
		list.add(split);

		return list;
	}

	/**
	 * Expects -callMethod among the arguments. Each collection method prints its one result line
	 * itself, so main only has to choose which one to run.
	 */
	public static void main(String arg[]) {

		DelCmplRESTBaseRESTExecutor runner = new DelCmplRESTBaseRESTExecutor(arg);
		
		// The two tests are independent, but their names differ, so at most one run happens. Any
		// other value runs nothing and prints nothing.
		if(runner.callMethod.equalsIgnoreCase("getJSONDataFromURL")) {
			runner.getJSONDataFromURL();
		}
		if(runner.callMethod.equalsIgnoreCase("getJSONDataFromURLForPerformance")) {
			runner.getJSONDataFromURLForPerformance();
		}
		

	}

	/**
	 * Runs the inventory pass. It sets up HTTPS, logs in, and then collects fourteen sections one
	 * after another, each inside its own try. When a section fails, its slot keeps the LABEL:none
	 * placeholder and the remaining sections still run. At the end it logs out and prints the
	 * combined line.
	 */
	public void getJSONDataFromURL() {
		String methodName = "getJSONDataFromURL";
		String logPrefix = methodNameTemplate(methodName);

		String urlStr = null;
		String responseStr = null;

		long startTimeMillis = System.currentTimeMillis();
		long methodStartTimeMillis = startTimeMillis;
		// Has to run before the first HTTPS connection, because it replaces the default socket
		// factory and host-name verifier that HttpsURLConnection uses.
		enableSSLForHTTPSConnection();

		//Before creating the session
		printOut(logPrefix+"Before creating the session ");

		// The returned value is the raw Set-Cookie header from the login reply. When it is null
		// the method returns before collecting anything, so nothing is printed on standard output
		// for that run.
		String session_id = createSession();
		long endTimeMillis = System.currentTimeMillis();
		printOut(logPrefix+"Tracing - - createSession  took "+(endTimeMillis-startTimeMillis)+" millisecs");
		printOut(logPrefix+"After create the session Session ID  : "+(session_id == null ? null : "********"));
		if(session_id == null ) {
			printOut(logPrefix+" Session value is null  "+",So returning");
			return;
		}

		//Initialize measurement output 
		String diskFolderOutPut = "STORAGE_CENTER_CAPACITY_OUTPUT:none";
		// Each section starts as LABEL:none and is replaced only when its call chain completes.
		// This means every label always has a slot in the final line, even when its request
		// failed.
		String alertOutPut ="STORAGE_CENTER_ALERTS_OUTPUT:none";
		String controllerOutPut = "STORAGE_CENTER_CONTROLLER_OUTPUT:none";
		String cacheCardOutPut = "STORAGE_CENTER_CACHE_CARD_OUTPUT:none";
		String scControllerPortOutPut = "STORAGE_CENTER_CONTROLLER_PORT_OUTPUT:none";
		String temperatureSensorOutPut = "STORAGE_CENTER_TEMPERATURE_SENSOR_OUTPUT:none";
		String voltageSensorOutPut = "STORAGE_CENTER_VOLTAGE_SENSOR_OUTPUT:none";
		String scDiskOutPut = "STORAGE_CENTER_DISK_OUTPUT:none";
		String scEnclosureOutPut = "STORAGE_CENTER_ENCLOSURE_OUTPUT:none";
		String scEnclosureIoPortOutPut = "STORAGE_CENTER_ENCLOSURE_IO_PORT_OUTPUT:none";
		String scReplicationOutPut = "STORAGE_CENTER_REPLICATION_OUTPUT:none";
		String scVolumeOutPut = "STORAGE_CENTER_VOLUME_OUTPUT:none";
		String scVolumeFolderOutPut = "STORAGE_CENTER_VOLUME_FOLDER_OUTPUT:none";
		String scServerOutPut = "STORAGE_CENTER_SERVER_OUTPUT:none";

		String last_mea_time = null;
		String current_mea_time = null;
		String historicCapacityReq = "none";
		last_mea_time = getLastMeasurementTime(lastMeaPeriodInSec);
		current_mea_time = getCurrentMeasurementTime();


		printOut(logPrefix+"------------------------------------------------------------------------------------------------------------");
		//Collect ScDiskFolder
		try {
			startTimeMillis = System.currentTimeMillis();

			// The disk-folder section is the only one in this run that makes two levels of calls:
			// it lists the folders, then requests StorageUsage for each folder id found.
			urlStr	=	baseURLString	+ "/StorageCenter/ScDiskFolder";
			printOut(logPrefix+"ScDiskFolder/GetList  URL before call data collection thread  =========> "+urlStr+" Request method :"+REQUEST_METHOD_GET);
			DataCollectionThread diskFolderDC_T =new DataCollectionThread(urlStr, session_id, REQUEST_METHOD_GET, historicCapacityReq);
			// runThread throws when the worker times out or ends without SUCCESS. Control then
			// jumps to this section's catch block, so the section keeps its placeholder.
			runThread(diskFolderDC_T,"DataCollection",20);
			endTimeMillis = System.currentTimeMillis();
			printOut(logPrefix+"Data Collected for  " +targetHost+" for ScDiskFolder/GetList "+ (endTimeMillis - startTimeMillis)+ "ms.");

			String diskFolderResponseString = diskFolderDC_T.getResponseString();

			// Returns a map from instanceId to [instanceId, full folder JSON text]. A missing,
			// empty or unparsable reply gives an empty map, and the else branch below handles
			// that.
			Hashtable allScDiskFolderIds = getDiskFolderGetList(diskFolderResponseString);
			if(allScDiskFolderIds != null && !allScDiskFolderIds.isEmpty() && allScDiskFolderIds.size() > 0) {
				int i = 0;

				String allScDiskFolderIdsData ="";
				// Hashtable key enumeration has no defined order, so the folders can appear in the
				// output in a different order from the list reply.
				Enumeration allScDiskFolderIdsKeysEnum = allScDiskFolderIds.keys();
				if(allScDiskFolderIdsKeysEnum != null && allScDiskFolderIdsKeysEnum.hasMoreElements()) {
					
					while(allScDiskFolderIdsKeysEnum != null && allScDiskFolderIdsKeysEnum.hasMoreElements()) {
						// SEPERATOR_2 is written before every folder after the first one. For two
						// folders the section body is usage1~$~folder1~#~usage2~$~folder2.
						if(i != 0) {
							allScDiskFolderIdsData = allScDiskFolderIdsData + SEPERATOR_2;
						}
						Object iscsiKey = allScDiskFolderIdsKeysEnum.nextElement();
						ArrayList scDiskFolderArr = (ArrayList)allScDiskFolderIds.get(""+iscsiKey);
						if(scDiskFolderArr != null && !scDiskFolderArr.isEmpty() && scDiskFolderArr.size() > 0) {

							String scDiskFolderId = "";

							// Index 0 holds the id used in the URL, and index 1 holds the folder's
							// own JSON, which is appended after its usage reply.
							scDiskFolderId = ""+scDiskFolderArr.get(0);
							String scDiskFolderResponse = ""+scDiskFolderArr.get(1);

							// Storage usage of the individual disk folder
							urlStr	=	baseURLString + "/StorageCenter/ScDiskFolder/"+scDiskFolderId+"/StorageUsage";
							printOut(logPrefix+"ScDiskFolder/StorageUsage  URL before call data collection thread  =========> "+urlStr);
							DataCollectionThread diskFolderStorageUsage_T =new DataCollectionThread(urlStr, session_id, REQUEST_METHOD_GET, historicCapacityReq);
							// If a folder's call fails, the exception leaves the loop, the folders
							// gathered so far are dropped, and the whole section stays at none.
							runThread(diskFolderStorageUsage_T,"DataCollection",20);
							endTimeMillis = System.currentTimeMillis();
							// startTimeMillis is not reset inside the loop, so each logged
							// duration counts from the start of the section and grows with every
							// folder.
							printOut(logPrefix+"Data Collected for  " +targetHost+" for ScDiskFolder/StorageUsage "+ (endTimeMillis - startTimeMillis)+ "ms.");

							String diskFolderStorageUsage_responseString = diskFolderStorageUsage_T.getResponseString();

							allScDiskFolderIdsData = allScDiskFolderIdsData + diskFolderStorageUsage_responseString + SEPERATOR_3 + scDiskFolderResponse;
							i++;
						} 
					}

					diskFolderOutPut = allScDiskFolderIdsData;
				}else {
					putWarningMessageToLogfile(logPrefix+"There is no elements in while iterate the disk data ");
				}

			} else {
				printOut(logPrefix+"There is no disk information in this StorageCenter");
			}
			// The label is added only once, after the loop, so the folder entries inside the
			// section carry no prefixes of their own.
			diskFolderOutPut = "STORAGE_CENTER_CAPACITY_OUTPUT:"+diskFolderOutPut;
		} catch (Exception e) {
			e.printStackTrace();
			printOutStackTrace(logPrefix+"ScDiskFolder /StorageUsage URL =========> "+urlStr+" ,Exception raised ",e);
		}

		printOut(logPrefix+"------------------------------------------------------------------------------------------------------------");
		//Collect  ScAlert
		try {
			startTimeMillis = System.currentTimeMillis();

			// Only the active alerts are monitored
			urlStr	=	baseURLString	+ "/StorageCenter/ScAlert?active=true";

			printOut(logPrefix+"ScAlert/GetList  URL before call data collection thread  =========> "+urlStr+" Request method :"+REQUEST_METHOD_GET);

			DataCollectionThread alertDC_T =new DataCollectionThread(urlStr, session_id, REQUEST_METHOD_GET, historicCapacityReq);
			runThread(alertDC_T,"DataCollection",20);
			endTimeMillis = System.currentTimeMillis();
			printOut(logPrefix+"Data Collected for  " +targetHost+" for ScAlert/GetList "+ (endTimeMillis - startTimeMillis)+ "ms.");

			String alert_responseString = alertDC_T.getResponseString();

			// The alert reply is stored as returned, apart from line breaks, with no parsing.
			alertOutPut = "STORAGE_CENTER_ALERTS_OUTPUT:"+alert_responseString;

		} catch (Exception e) {
			e.printStackTrace();
			printOutStackTrace(logPrefix+"StorageCenter/ScAlert URL =========> "+urlStr+" ,Exception raised ",e);
		}

		printOut(logPrefix+"------------------------------------------------------------------------------------------------------------");
		//Collect  ScController
		try {
			startTimeMillis = System.currentTimeMillis();

			// From here to the end of this run, each section stores its list reply exactly as
			// received (line breaks removed) behind its label, with no follow-up calls.
			urlStr	=	baseURLString	+ "/StorageCenter/ScController";
			printOut(logPrefix+"ScController/GetList  URL before call data collection thread  =========> "+urlStr+" Request method :"+REQUEST_METHOD_GET);
			DataCollectionThread controllerDC_T =new DataCollectionThread(urlStr, session_id, REQUEST_METHOD_GET, historicCapacityReq);
			runThread(controllerDC_T,"DataCollection",20);
			endTimeMillis = System.currentTimeMillis();
			printOut(logPrefix+"Data Collected for  " +targetHost+" for ScController/GetList "+ (endTimeMillis - startTimeMillis)+ "ms.");

			String controller_responseString = controllerDC_T.getResponseString();

			controllerOutPut = "STORAGE_CENTER_CONTROLLER_OUTPUT:"+controller_responseString;
			printOut(logPrefix+controllerOutPut);

		} catch (Exception e) {
			e.printStackTrace();
			printOutStackTrace(logPrefix+"StorageCenter/ScController URL =========> "+urlStr+" ,Exception raised ",e);
		}


		printOut(logPrefix+"------------------------------------------------------------------------------------------------------------");
		//Collect  ScControllerCacheCard
		try {
			startTimeMillis = System.currentTimeMillis();

			urlStr	=	baseURLString	+ "/StorageCenter/ScControllerCacheCard";

			printOut(logPrefix+"ScControllerCacheCard/GetList  URL before call data collection thread  =========> "+urlStr+" Request method :"+REQUEST_METHOD_GET);

			DataCollectionThread cacheCard_DC_T =new DataCollectionThread(urlStr, session_id, REQUEST_METHOD_GET, historicCapacityReq);
			runThread(cacheCard_DC_T,"DataCollection",20);
			endTimeMillis = System.currentTimeMillis();
			printOut(logPrefix+"Data Collected for  " +targetHost+" for ScControllerCacheCard/GetList "+ (endTimeMillis - startTimeMillis)+ "ms.");

			String cacheCard_responseString = cacheCard_DC_T.getResponseString();

			cacheCardOutPut = "STORAGE_CENTER_CACHE_CARD_OUTPUT:"+cacheCard_responseString;

		} catch (Exception e) {
			e.printStackTrace();
			printOutStackTrace(logPrefix+"StorageCenter/ScControllerCacheCard URL =========> "+urlStr+" ,Exception raised ",e);
		}

		printOut(logPrefix+"------------------------------------------------------------------------------------------------------------");
		//Collect  ScControllerPort
		try {
			startTimeMillis = System.currentTimeMillis();

			urlStr	=	baseURLString	+ "/StorageCenter/ScControllerPort";

			printOut(logPrefix+"ScControllerPort/GetList  URL before call data collection thread  =========> "+urlStr+" Request method :"+REQUEST_METHOD_GET);

			DataCollectionThread controllerPort_DC_T =new DataCollectionThread(urlStr, session_id, REQUEST_METHOD_GET, historicCapacityReq);
			runThread(controllerPort_DC_T,"DataCollection",20);
			endTimeMillis = System.currentTimeMillis();
			printOut(logPrefix+"Data Collected for  " +targetHost+" for ScControllerPort/GetList "+ (endTimeMillis - startTimeMillis)+ "ms.");

			String controllerPort_responseString = controllerPort_DC_T.getResponseString();

			scControllerPortOutPut = "STORAGE_CENTER_CONTROLLER_PORT_OUTPUT:"+controllerPort_responseString;

		} catch (Exception e) {
			e.printStackTrace();
			printOutStackTrace(logPrefix+"StorageCenter/ScControllerPort URL =========> "+urlStr+" ,Exception raised ",e);
		}

		printOut(logPrefix+"------------------------------------------------------------------------------------------------------------");
		//Collect  ScControllerTemperatureSensor
		try {
			startTimeMillis = System.currentTimeMillis();

			urlStr	=	baseURLString	+ "/StorageCenter/ScControllerTemperatureSensor";

			printOut(logPrefix+"ScControllerTemperatureSensor/GetList  URL before call data collection thread  =========> "+urlStr+" Request method :"+REQUEST_METHOD_GET);

			DataCollectionThread controllerTempSensorPort_DC_T =new DataCollectionThread(urlStr, session_id, REQUEST_METHOD_GET, historicCapacityReq);
			runThread(controllerTempSensorPort_DC_T,"DataCollection",20);
			endTimeMillis = System.currentTimeMillis();
			printOut(logPrefix+"Data Collected for  " +targetHost+" for ScControllerTemperatureSensor/GetList "+ (endTimeMillis - startTimeMillis)+ "ms.");

			String controllerTempSensorPort_responseString = controllerTempSensorPort_DC_T.getResponseString();

			temperatureSensorOutPut = "STORAGE_CENTER_TEMPERATURE_SENSOR_OUTPUT:"+controllerTempSensorPort_responseString;

		} catch (Exception e) {
			e.printStackTrace();
			printOutStackTrace(logPrefix+"StorageCenter/ScControllerTemperatureSensor URL =========> "+urlStr+" ,Exception raised ",e);
		}

		printOut(logPrefix+"------------------------------------------------------------------------------------------------------------");
		//Collect  ScControllerVoltageSensor
		try {
			startTimeMillis = System.currentTimeMillis();

			urlStr	=	baseURLString	+ "/StorageCenter/ScControllerVoltageSensor";

			printOut(logPrefix+"ScControllerVoltageSensor/GetList  URL before call data collection thread  =========> "+urlStr+" Request method :"+REQUEST_METHOD_GET);

			DataCollectionThread controllerVoltageSensorPort_DC_T =new DataCollectionThread(urlStr, session_id, REQUEST_METHOD_GET, historicCapacityReq);
			runThread(controllerVoltageSensorPort_DC_T,"DataCollection",20);
			endTimeMillis = System.currentTimeMillis();
			printOut(logPrefix+"Data Collected for  " +targetHost+" for ScControllerVoltageSensor/GetList "+ (endTimeMillis - startTimeMillis)+ "ms.");

			String controllerVoltageSensorPort_responseString = controllerVoltageSensorPort_DC_T.getResponseString();

			voltageSensorOutPut = "STORAGE_CENTER_VOLTAGE_SENSOR_OUTPUT:"+controllerVoltageSensorPort_responseString;

		} catch (Exception e) {
			e.printStackTrace();
			printOutStackTrace(logPrefix+"StorageCenter/ScControllerVoltageSensor URL =========> "+urlStr+" ,Exception raised ",e);
		}

		printOut(logPrefix+"------------------------------------------------------------------------------------------------------------");
		//Collect  ScDisk
		try {
			startTimeMillis = System.currentTimeMillis();

			urlStr	=	baseURLString	+ "/StorageCenter/ScDisk";

			printOut(logPrefix+"ScDisk/GetList  URL before call data collection thread  =========> "+urlStr+" Request method :"+REQUEST_METHOD_GET);

			DataCollectionThread scDisk_DC_T =new DataCollectionThread(urlStr, session_id, REQUEST_METHOD_GET, historicCapacityReq);
			runThread(scDisk_DC_T,"DataCollection",20);
			endTimeMillis = System.currentTimeMillis();
			printOut(logPrefix+"Data Collected for  " +targetHost+" for ScDisk/GetList "+ (endTimeMillis - startTimeMillis)+ "ms.");

			String scDisk_responseString = scDisk_DC_T.getResponseString();

			scDiskOutPut = "STORAGE_CENTER_DISK_OUTPUT:"+scDisk_responseString;

		} catch (Exception e) {
			e.printStackTrace();
			printOutStackTrace(logPrefix+"StorageCenter/ScDisk URL =========> "+urlStr+" ,Exception raised ",e);
		}


		printOut(logPrefix+"------------------------------------------------------------------------------------------------------------");
		//Collect  ScEnclosure
		try {
			startTimeMillis = System.currentTimeMillis();

			urlStr	=	baseURLString	+ "/StorageCenter/ScEnclosure";

			printOut(logPrefix+"ScEnclosure/GetList  URL before call data collection thread  =========> "+urlStr+" Request method :"+REQUEST_METHOD_GET);

			DataCollectionThread scEnclosure_DC_T =new DataCollectionThread(urlStr, session_id, REQUEST_METHOD_GET, historicCapacityReq);
			runThread(scEnclosure_DC_T,"DataCollection",20);
			endTimeMillis = System.currentTimeMillis();
			printOut(logPrefix+"Data Collected for  " +targetHost+" for ScEnclosure/GetList "+ (endTimeMillis - startTimeMillis)+ "ms.");

			String scEnclosure_responseString = scEnclosure_DC_T.getResponseString();

			scEnclosureOutPut = "STORAGE_CENTER_ENCLOSURE_OUTPUT:"+scEnclosure_responseString;

		} catch (Exception e) {
			e.printStackTrace();
			printOutStackTrace(logPrefix+"StorageCenter/ScEnclosure URL =========> "+urlStr+" ,Exception raised ",e);
		}

		printOut(logPrefix+"------------------------------------------------------------------------------------------------------------");
		//Collect  ScEnclosureIoPort
		try {
			startTimeMillis = System.currentTimeMillis();

			urlStr	=	baseURLString	+ "/StorageCenter/ScEnclosureIoPort";

			printOut(logPrefix+"ScEnclosureIoPort/GetList  URL before call data collection thread  =========> "+urlStr+" Request method :"+REQUEST_METHOD_GET);

			DataCollectionThread scEnclosureIoPort_DC_T =new DataCollectionThread(urlStr, session_id, REQUEST_METHOD_GET, historicCapacityReq);
			runThread(scEnclosureIoPort_DC_T,"DataCollection",20);
			endTimeMillis = System.currentTimeMillis();
			printOut(logPrefix+"Data Collected for  " +targetHost+" for ScEnclosureIoPort/GetList "+ (endTimeMillis - startTimeMillis)+ "ms.");

			String scEnclosureIoPort_responseString = scEnclosureIoPort_DC_T.getResponseString();

			scEnclosureIoPortOutPut = "STORAGE_CENTER_ENCLOSURE_IO_PORT_OUTPUT:"+scEnclosureIoPort_responseString;

		} catch (Exception e) {
			e.printStackTrace();
			printOutStackTrace(logPrefix+"StorageCenter/ScEnclosureIoPort URL =========> "+urlStr+" ,Exception raised ",e);
		}

		printOut(logPrefix+"------------------------------------------------------------------------------------------------------------");
		//Collect  ScReplication
		try {
			startTimeMillis = System.currentTimeMillis();

			urlStr	=	baseURLString	+ "/StorageCenter/ScReplication";

			printOut(logPrefix+"ScReplication/GetList  URL before call data collection thread  =========> "+urlStr+" Request method :"+REQUEST_METHOD_GET);

			DataCollectionThread scReplication_DC_T =new DataCollectionThread(urlStr, session_id, REQUEST_METHOD_GET, historicCapacityReq);
			runThread(scReplication_DC_T,"DataCollection",20);
			endTimeMillis = System.currentTimeMillis();
			printOut(logPrefix+"Data Collected for  " +targetHost+" for ScReplication/GetList "+ (endTimeMillis - startTimeMillis)+ "ms.");

			String scReplication_responseString = scReplication_DC_T.getResponseString();

			scReplicationOutPut = "STORAGE_CENTER_REPLICATION_OUTPUT:"+scReplication_responseString;

		} catch (Exception e) {
			e.printStackTrace();
			printOutStackTrace(logPrefix+"StorageCenter/ScReplication URL =========> "+urlStr+" ,Exception raised ",e);
		}

		printOut(logPrefix+"------------------------------------------------------------------------------------------------------------");
		//Collect  ScVolume
		try {
			startTimeMillis = System.currentTimeMillis();

			urlStr	=	baseURLString	+ "/StorageCenter/ScVolume";

			printOut(logPrefix+"ScVolume/GetList  URL before call data collection thread  =========> "+urlStr+" Request method :"+REQUEST_METHOD_GET);

			DataCollectionThread scVolume_DC_T =new DataCollectionThread(urlStr, session_id, REQUEST_METHOD_GET, historicCapacityReq);
			runThread(scVolume_DC_T,"DataCollection",20);
			endTimeMillis = System.currentTimeMillis();
			printOut(logPrefix+"Data Collected for  " +targetHost+" for ScVolume/GetList "+ (endTimeMillis - startTimeMillis)+ "ms.");

			String scVolume_responseString = scVolume_DC_T.getResponseString();

			scVolumeOutPut = "STORAGE_CENTER_VOLUME_OUTPUT:"+scVolume_responseString;

		} catch (Exception e) {
			e.printStackTrace();
			printOutStackTrace(logPrefix+"StorageCenter/ScVolume URL =========> "+urlStr+" ,Exception raised ",e);
		}


		printOut(logPrefix+"------------------------------------------------------------------------------------------------------------");
		//Collect  ScVolumeFolder
		try {
			startTimeMillis = System.currentTimeMillis();

			urlStr	=	baseURLString	+ "/StorageCenter/ScVolumeFolder";

			printOut(logPrefix+"ScVolumeFolder/GetList  URL before call data collection thread  =========> "+urlStr+" Request method :"+REQUEST_METHOD_GET);

			DataCollectionThread scVolumeFolder_DC_T =new DataCollectionThread(urlStr, session_id, REQUEST_METHOD_GET, historicCapacityReq);
			runThread(scVolumeFolder_DC_T,"DataCollection",20);
			endTimeMillis = System.currentTimeMillis();
			printOut(logPrefix+"Data Collected for  " +targetHost+" for ScVolumeFolder/GetList "+ (endTimeMillis - startTimeMillis)+ "ms.");

			String scVolumeFolder_responseString = scVolumeFolder_DC_T.getResponseString();

			scVolumeFolderOutPut = "STORAGE_CENTER_VOLUME_FOLDER_OUTPUT:"+scVolumeFolder_responseString;

		} catch (Exception e) {
			e.printStackTrace();
			printOutStackTrace(logPrefix+"StorageCenter/ScVolumeFolder URL =========> "+urlStr+" ,Exception raised ",e);
		}


		printOut(logPrefix+"------------------------------------------------------------------------------------------------------------");
		//Collect  ScServer
		try {
			startTimeMillis = System.currentTimeMillis();

			urlStr	=	baseURLString	+ "/StorageCenter/ScServer";

			printOut(logPrefix+"ScServer/GetList  URL before call data collection thread  =========> "+urlStr+" Request method :"+REQUEST_METHOD_GET);

			DataCollectionThread scServer_DC_T =new DataCollectionThread(urlStr, session_id, REQUEST_METHOD_GET, historicCapacityReq);
			runThread(scServer_DC_T,"DataCollection",20);
			endTimeMillis = System.currentTimeMillis();
			printOut(logPrefix+"Data Collected for  " +targetHost+" for ScServer/GetList "+ (endTimeMillis - startTimeMillis)+ "ms.");

			String scServer_responseString = scServer_DC_T.getResponseString();

			scServerOutPut = "STORAGE_CENTER_SERVER_OUTPUT:"+scServer_responseString;

		} catch (Exception e) {
			e.printStackTrace();
			printOutStackTrace(logPrefix+"StorageCenter/ScServer URL =========> "+urlStr+" ,Exception raised ",e);
		}

		printOut(logPrefix+"------------------------------------------------------------------------------------------------------------");


		// Final layout: the overall prefix, then SEPERATOR_1 before each of the fourteen sections
		// in this fixed order, so a reader can split on SEPERATOR_1 and match sections by their
		// labels.
		printOut(logPrefix+"------------------------------------------------------------------------------------------------------------");
		//Combine all the results as Required.
		String allOutPutData = "EMC_DELL_CMPL_REST_OUTPUT:"+SEPERATOR_1+diskFolderOutPut+SEPERATOR_1+alertOutPut+SEPERATOR_1+controllerOutPut+SEPERATOR_1+cacheCardOutPut+SEPERATOR_1+scControllerPortOutPut+SEPERATOR_1+temperatureSensorOutPut+SEPERATOR_1
				+voltageSensorOutPut+SEPERATOR_1+scDiskOutPut+SEPERATOR_1+scEnclosureOutPut+SEPERATOR_1+scEnclosureIoPortOutPut+SEPERATOR_1+scReplicationOutPut+SEPERATOR_1+scVolumeOutPut+SEPERATOR_1
				+scVolumeFolderOutPut+SEPERATOR_1+scServerOutPut;


		// Logout happens before printing. If logout fails it is only logged, and the collected
		// line is still printed.
		printOut(logPrefix+" All of the data collection process is completed ,going to remove the session ,but please check data collected properly ");
		//Delete the Session
		deleteSession(session_id);
		// The only write to standard output in this run. The whole result goes out as one line
		// because getResponseString has already removed line breaks from every reply.
		System.out.println(allOutPutData);
		endTimeMillis = System.currentTimeMillis();
		printOut(logPrefix+"Data collection for all process for   "+targetHost+" took  "+(endTimeMillis - methodStartTimeMillis)+ "ms.");

	}

	//Controller, ScControllerPort,  ScVol, ScDisk
	public void getJSONDataFromURLForPerformance() {
		// Runs the performance pass. For controllers, controller ports, disks and volumes, in that
		// order, it lists the items and then POSTs a GetHistoricalIoUsage request for each item id
		// with a time-window body. Each resource's section fails on its own, as in the inventory
		// run.
		String methodName = "getJSONDataFromURLForPerformance";
		String logPrefix = methodNameTemplate(methodName);

		String urlStr = null;
		String responseStr = null;
		

		long startTimeMillis = System.currentTimeMillis();
		long methodStartTimeMillis = startTimeMillis;
		enableSSLForHTTPSConnection();

		//Before creating the session
		printOut(logPrefix+"Before creating the session ");

		String session_id = createSession();
		long endTimeMillis = System.currentTimeMillis();
		printOut(logPrefix+"Tracing - - createSession  took "+(endTimeMillis-startTimeMillis)+" millisecs");
		printOut(logPrefix+"After create the session Session ID  : "+(session_id == null ? null : "********"));
		if(session_id == null ) {
			printOut(logPrefix+" Session value is null  "+",So returning");
			return;
		}

		//Initialize measurement output 
		String scControllerIoUsageOutPut = "STORAGE_CENTER_CONTROLLER_IO_USAGE_OUTPUT:none";
		String scControllerPortIoUsageOutPut ="STORAGE_CENTER_CONTROLLER_PORT_IO_USAGE_OUTPUT:none";
		String scVolumeIoUsageOutPut = "STORAGE_CENTER_VOLUME_IO_USAGE_OUTPUT:none";
		String scDiskIoUsageOutPut = "STORAGE_CENTER_DISK_IO_USAGE_OUTPUT:none";

		String last_mea_time = null;
		String current_mea_time = null;
		// Passed as the body argument for the GET list calls. DataCollectionThread writes a body
		// only for POST, so this value is never sent.
		String historicFilter = "none";
		// Both times are computed once, so every item in this run asks for the same window. For
		// example, with the default 300 seconds the window is the five minutes ending when this
		// line ran.
		last_mea_time = getLastMeasurementTime(lastMeaPeriodInSec);
		current_mea_time = getCurrentMeasurementTime();


		printOut(logPrefix+"------------------------------------------------------------------------------------------------------------");
		//Collect ScController
		try {
			startTimeMillis = System.currentTimeMillis();

			urlStr	=	baseURLString	+ "/StorageCenter/ScController";
			printOut(logPrefix+"ScController/GetList  URL before call data collection thread  =========> "+urlStr+" Request method :"+REQUEST_METHOD_GET);
			DataCollectionThread controllerDC_T =new DataCollectionThread(urlStr, session_id, REQUEST_METHOD_GET, historicFilter);
			runThread(controllerDC_T,"DataCollection",20);
			endTimeMillis = System.currentTimeMillis();
			printOut(logPrefix+"Data Collected for  " +targetHost+" for ScController/GetList "+ (endTimeMillis - startTimeMillis)+ "ms.");

			String controllerResponseString = controllerDC_T.getResponseString();

			// Maps instanceId to a list holding just that id. Duplicate ids collapse into one
			// entry, and an item without an id is keyed by "-".
			Hashtable allControllerIds = getControllerGetList(controllerResponseString);

			if(allControllerIds != null && !allControllerIds.isEmpty() && allControllerIds.size() > 0) {
				int i = 0;
				String allControllerIdsData ="";
				Enumeration allControllerIdsKeysEnum = allControllerIds.keys();
				if(allControllerIdsKeysEnum != null && allControllerIdsKeysEnum.hasMoreElements()) {

					while(allControllerIdsKeysEnum != null && allControllerIdsKeysEnum.hasMoreElements()) {
						if(i != 0) {
							allControllerIdsData = allControllerIdsData + SEPERATOR_2;
						}
						Object controllerKey = allControllerIdsKeysEnum.nextElement();
						ArrayList controllerArr = (ArrayList)allControllerIds.get(""+controllerKey);
						if(controllerArr != null && !controllerArr.isEmpty() && controllerArr.size() > 0) {

							String controllerId = "";

							controllerId = ""+controllerArr.get(0);

							// Historical IO usage of the controller, posted with the measurement time range
							String controllerIoUsageResponseString = "";
							// In the default mode this builds the same JSON window body for every
							// item. With -useFilter on, it reads the first line of the filter file
							// instead.
							String controllerHistoricFilter = getHistoricalFilter(last_mea_time, current_mea_time, "none");
							urlStr	=	baseURLString+"/StorageCenter/ScController/"+controllerId+"/GetHistoricalIoUsage";
							printOut(logPrefix+"ScControllerIoUsage/ScController  URL before call data collection thread  =========> "+urlStr);
							// POST sends the window body. The reply is stored raw, and consecutive
							// items are joined only by SEPERATOR_2, with no item id included.
							DataCollectionThread controllerIoUsageDC_T =new DataCollectionThread(urlStr, session_id, REQUEST_METHOD_POST, controllerHistoricFilter);
							runThread(controllerIoUsageDC_T,"DataCollection",20);
							endTimeMillis = System.currentTimeMillis();
							printOut(logPrefix+"Data Collected for  " +targetHost+" for ScControllerIoUsage/ScController "+ (endTimeMillis - startTimeMillis)+ "ms.");
							controllerIoUsageResponseString = controllerIoUsageDC_T.getResponseString();


							// Item replies are concatenated in Hashtable enumeration order, so the
							// position of a reply in the output does not follow the list order.
							allControllerIdsData = allControllerIdsData + controllerIoUsageResponseString;

							i++;
						} 
					}

					scControllerIoUsageOutPut = allControllerIdsData;
				}else {
					putWarningMessageToLogfile(logPrefix+"There is no elements in while iterate the controller data ");
				}

			} else {
				printOut(logPrefix+"There is no controller information in this StorageCenter");
			}
			// The label is added after the loop. If a single item's call fails, the exception
			// skips this line and the section keeps its initial placeholder.
			scControllerIoUsageOutPut = "STORAGE_CENTER_CONTROLLER_IO_USAGE_OUTPUT:"+scControllerIoUsageOutPut;
			printOut(logPrefix+scControllerIoUsageOutPut);
		} catch (Exception e) {
			e.printStackTrace();
			printOutStackTrace(logPrefix+"StorageCenter/ScController URL =========> "+urlStr+" ,Exception raised ",e);
		}
		//Collect ScControllerPort
		try {
			startTimeMillis = System.currentTimeMillis();

			urlStr	=	baseURLString	+ "/StorageCenter/ScControllerPort";
			printOut(logPrefix+"ScControllerPort/GetList  URL before call data collection thread  =========> "+urlStr+" Request method :"+REQUEST_METHOD_GET);
			DataCollectionThread scControllerPortDC_T =new DataCollectionThread(urlStr, session_id, REQUEST_METHOD_GET, historicFilter);
			runThread(scControllerPortDC_T,"DataCollection",20);
			endTimeMillis = System.currentTimeMillis();
			printOut(logPrefix+"Data Collected for  " +targetHost+" for ScControllerPort/GetList "+ (endTimeMillis - startTimeMillis)+ "ms.");

			String scControllerPortResponseString = scControllerPortDC_T.getResponseString();

			// These keys are scName/instanceId, but the URL uses only the instanceId stored at
			// index 0 of each list.
			Hashtable allScControllerPortIds = getScControllerPortGetList(scControllerPortResponseString);

			if(allScControllerPortIds != null && !allScControllerPortIds.isEmpty() && allScControllerPortIds.size() > 0) {
				int i = 0;
				String allScControllerPortIdsData ="";
				Enumeration allScControllerPortIdsKeysEnum = allScControllerPortIds.keys();
				if(allScControllerPortIdsKeysEnum != null && allScControllerPortIdsKeysEnum.hasMoreElements()) {

					while(allScControllerPortIdsKeysEnum != null && allScControllerPortIdsKeysEnum.hasMoreElements()) {
						if(i != 0) {
							allScControllerPortIdsData = allScControllerPortIdsData + SEPERATOR_2;
						}
						Object volConfigKey = allScControllerPortIdsKeysEnum.nextElement();
						ArrayList controllerPortArr = (ArrayList)allScControllerPortIds.get(""+volConfigKey);
						if(controllerPortArr != null && !controllerPortArr.isEmpty() && controllerPortArr.size() > 0) {

							String scControllerPortId = "";

							scControllerPortId = ""+controllerPortArr.get(0);

							// Historical IO usage of the controller port, posted with the measurement time range
							String scControllerPortIoUsageResponseString = "";
							String controllerPortHistoricFilter = getHistoricalFilter(last_mea_time, current_mea_time, "none");
							urlStr	=	baseURLString+"/StorageCenter/ScControllerPort/"+scControllerPortId+"/GetHistoricalIoUsage";
							printOut(logPrefix+"ScControllerIoUsage/ScControllerPort  URL before call data collection thread  =========> "+urlStr);
							DataCollectionThread controllerPortIoUsageDC_T =new DataCollectionThread(urlStr, session_id, REQUEST_METHOD_POST, controllerPortHistoricFilter);
							runThread(controllerPortIoUsageDC_T,"DataCollection",20);
							endTimeMillis = System.currentTimeMillis();
							printOut(logPrefix+"Data Collected for  " +targetHost+" for ScControllerPortIoUsage/ScControllerPort "+ (endTimeMillis - startTimeMillis)+ "ms.");
							scControllerPortIoUsageResponseString = controllerPortIoUsageDC_T.getResponseString();


							allScControllerPortIdsData = allScControllerPortIdsData + scControllerPortIoUsageResponseString;

							i++;
						} 
					}

					scControllerPortIoUsageOutPut = allScControllerPortIdsData;
				}else {
					putWarningMessageToLogfile(logPrefix+"There is no elements in while iterate the controller port io data ");
				}

			} else {
				printOut(logPrefix+"There is no controller port uo information in this StorageCenter");
			}
			scControllerPortIoUsageOutPut = "STORAGE_CENTER_CONTROLLER_PORT_IO_USAGE_OUTPUT:"+scControllerPortIoUsageOutPut;
			printOut(logPrefix+scControllerPortIoUsageOutPut);
		} catch (Exception e) {
			e.printStackTrace();
			printOutStackTrace(logPrefix+"StorageCenterControllerPortIOUsage/ScControllerPort URL =========> "+urlStr+" ,Exception raised ",e);
		}

		//Collect ScDisk
		try {
			startTimeMillis = System.currentTimeMillis();

			urlStr	=	baseURLString	+ "/StorageCenter/ScDisk";
			printOut(logPrefix+"ScDisk/GetList  URL before call data collection thread  =========> "+urlStr+" Request method :"+REQUEST_METHOD_GET);
			DataCollectionThread scDiskDC_T =new DataCollectionThread(urlStr, session_id, REQUEST_METHOD_GET, historicFilter);
			runThread(scDiskDC_T,"DataCollection",20);
			endTimeMillis = System.currentTimeMillis();
			printOut(logPrefix+"Data Collected for  " +targetHost+" for ScDisk/GetList "+ (endTimeMillis - startTimeMillis)+ "ms.");

			String scDiskResponseString = scDiskDC_T.getResponseString();

			// Same scName/instanceId keying as for ports. Disks with equal keys collapse into one
			// request.
			Hashtable allScDiskIds = getScDiskGetList(scDiskResponseString);

			if(allScDiskIds != null && !allScDiskIds.isEmpty() && allScDiskIds.size() > 0) {
				int i = 0;
				String allScDiskIdsData ="";
				Enumeration allScDiskIdsKeysEnum = allScDiskIds.keys();
				if(allScDiskIdsKeysEnum != null && allScDiskIdsKeysEnum.hasMoreElements()) {

					while(allScDiskIdsKeysEnum != null && allScDiskIdsKeysEnum.hasMoreElements()) {
						if(i != 0) {
							allScDiskIdsData = allScDiskIdsData + SEPERATOR_2;
						}
						Object volConfigKey = allScDiskIdsKeysEnum.nextElement();
						ArrayList scDiskArr = (ArrayList)allScDiskIds.get(""+volConfigKey);
						if(scDiskArr != null && !scDiskArr.isEmpty() && scDiskArr.size() > 0) {

							String scDiskId = "";

							scDiskId = ""+scDiskArr.get(0);

							// Historical IO usage of the disk, posted with the measurement time range
							String scDiskIoUsageResponseString = "";
							String scDiskHistoricFilter = getHistoricalFilter(last_mea_time, current_mea_time, "none");
							urlStr	=	baseURLString+"/StorageCenter/ScDisk/"+scDiskId+"/GetHistoricalIoUsage";
							printOut(logPrefix+"ScDiskIoUsage/ScDisk  URL before call data collection thread  =========> "+urlStr);
							DataCollectionThread scDiskIoUsageDC_T =new DataCollectionThread(urlStr, session_id, REQUEST_METHOD_POST, scDiskHistoricFilter);
							runThread(scDiskIoUsageDC_T,"DataCollection",20);
							endTimeMillis = System.currentTimeMillis();
							printOut(logPrefix+"Data Collected for  " +targetHost+" for SScDiskIoUsage/ScDisk "+ (endTimeMillis - startTimeMillis)+ "ms.");
							scDiskIoUsageResponseString = scDiskIoUsageDC_T.getResponseString();


							allScDiskIdsData = allScDiskIdsData + scDiskIoUsageResponseString;

							i++;
						} 
					}

					scDiskIoUsageOutPut = allScDiskIdsData;
				}else {
					putWarningMessageToLogfile(logPrefix+"There is no elements in while iterate the disk io data ");
				}

			} else {
				printOut(logPrefix+"There is no disk io information in this StorageCenter");
			}
			scDiskIoUsageOutPut = "STORAGE_CENTER_DISK_IO_USAGE_OUTPUT:"+scDiskIoUsageOutPut;
			printOut(logPrefix+scDiskIoUsageOutPut);
		} catch (Exception e) {
			e.printStackTrace();
			printOutStackTrace(logPrefix+"StorageCenterScDiskIOUsage/ScDisk URL =========> "+urlStr+" ,Exception raised ",e);
		}

		//Collect ScVolume
		try {
			startTimeMillis = System.currentTimeMillis();

			urlStr	=	baseURLString	+ "/StorageCenter/ScVolume";
			printOut(logPrefix+"ScVolume/GetList  URL before call data collection thread  =========> "+urlStr+" Request method :"+REQUEST_METHOD_GET);
			DataCollectionThread scVolumeDC_T =new DataCollectionThread(urlStr, session_id, REQUEST_METHOD_GET, historicFilter);
			runThread(scVolumeDC_T,"DataCollection",20);
			endTimeMillis = System.currentTimeMillis();
			printOut(logPrefix+"Data Collected for  " +targetHost+" for ScVolume/GetList "+ (endTimeMillis - startTimeMillis)+ "ms.");

			String scVolumeResponseString = scVolumeDC_T.getResponseString();

			// Same keying and per-item POST pattern as for disks.
			Hashtable allScVolumeIds = getScVolumeGetList(scVolumeResponseString);

			if(allScVolumeIds != null && !allScVolumeIds.isEmpty() && allScVolumeIds.size() > 0) {
				int i = 0;
				String allScVolumeIdsData ="";
				Enumeration allScVolumeIdsKeysEnum = allScVolumeIds.keys();
				if(allScVolumeIdsKeysEnum != null && allScVolumeIdsKeysEnum.hasMoreElements()) {

					while(allScVolumeIdsKeysEnum != null && allScVolumeIdsKeysEnum.hasMoreElements()) {
						if(i != 0) {
							allScVolumeIdsData = allScVolumeIdsData + SEPERATOR_2;
						}
						Object volConfigKey = allScVolumeIdsKeysEnum.nextElement();
						ArrayList scVolumeArr = (ArrayList)allScVolumeIds.get(""+volConfigKey);
						if(scVolumeArr != null && !scVolumeArr.isEmpty() && scVolumeArr.size() > 0) {

							String scVolumeId = "";

							scVolumeId = ""+scVolumeArr.get(0);

							// Historical IO usage of the volume, posted with the measurement time range
							String scVolumeIoUsageResponseString = "";
							
							String scVolumeHistoricFilter = getHistoricalFilter(last_mea_time, current_mea_time, "none");
							
							urlStr	=	baseURLString+"/StorageCenter/ScVolume/"+scVolumeId+"/GetHistoricalIoUsage";
							printOut(logPrefix+"ScVolumeIoUsage/ScVolume  URL before call data collection thread  =========> "+urlStr);
							DataCollectionThread scVolumeIoUsageDC_T =new DataCollectionThread(urlStr, session_id, REQUEST_METHOD_POST, scVolumeHistoricFilter);
							runThread(scVolumeIoUsageDC_T,"DataCollection",20);
							endTimeMillis = System.currentTimeMillis();
							printOut(logPrefix+"Data Collected for  " +targetHost+" for ScVolumeIoUsage/ScVolume "+ (endTimeMillis - startTimeMillis)+ "ms.");
							scVolumeIoUsageResponseString = scVolumeIoUsageDC_T.getResponseString();


							allScVolumeIdsData = allScVolumeIdsData + scVolumeIoUsageResponseString;

							i++;
						} 
					}

					scVolumeIoUsageOutPut = allScVolumeIdsData;
				}else {
					putWarningMessageToLogfile(logPrefix+"There is no elements in while iterate the volume io data ");
				}

			} else {
				printOut(logPrefix+"There is no volume io information in this StorageCenter");
			}
			scVolumeIoUsageOutPut = "STORAGE_CENTER_VOLUME_IO_USAGE_OUTPUT:"+scVolumeIoUsageOutPut;
			printOut(logPrefix+scVolumeIoUsageOutPut);
		} catch (Exception e) {
			e.printStackTrace();
			printOutStackTrace(logPrefix+"StorageCenterScDiskIOUsage/ScDisk URL =========> "+urlStr+" ,Exception raised ",e);
		}

		// The output order is controller, controller port, volume, disk. Volume comes before disk
		// here, although disks are collected before volumes.
		printOut(logPrefix+"------------------------------------------------------------------------------------------------------------");
		//Combine all the results as Required.
		String allOutPutData = "EMC_DELL_CMPL_REST_OUTPUT:"+SEPERATOR_1+scControllerIoUsageOutPut+SEPERATOR_1+scControllerPortIoUsageOutPut+SEPERATOR_1+scVolumeIoUsageOutPut+SEPERATOR_1+scDiskIoUsageOutPut;

		// Logs out before printing, as the inventory run does. A logout failure does not stop the
		// result line from being printed.
		printOut(logPrefix+" All of the data collection process is completed ,going to remove the session ,but please check data collected properly ");
		//Delete the Session
		deleteSession(session_id);
		System.out.println(allOutPutData);
		endTimeMillis = System.currentTimeMillis();
		printOut(logPrefix+"Data collection for all process for   "+targetHost+" took  "+(endTimeMillis - methodStartTimeMillis)+ "ms.");

	}

	//-------------------------Utility Methods--------------------------------------------- 

	protected Hashtable getDiskFolderGetList(String scDiskFolderGetListResponseString) {
		// Parses a JSON array of disk folders into instanceId → [instanceId, the folder's JSON
		// text]. A later element with the same instanceId replaces the earlier one. A null, blank
		// or unparsable input returns an empty table.
		Hashtable diskFolderIdHash = new Hashtable();
		String MET_NAME = "getDiskFolderGetList";
		String logPrefix = methodNameTemplate(MET_NAME);
		JSONParser parser = new JSONParser();
		JSONObject jsonObject = null;
		JSONArray jsonScDiskFolderArr = null;
		if(scDiskFolderGetListResponseString != null && scDiskFolderGetListResponseString.trim().length() > 0) {
			try {
				// A parse error, or a top-level value that is not an array, is caught here. That
				// leaves the array null and the table empty.
				jsonScDiskFolderArr		=	(JSONArray)parser.parse(scDiskFolderGetListResponseString);
			} catch (Exception e) {
				printOutStackTrace(logPrefix+"Exception while parsing string to  JSONArray ", e);
			}
			if ( jsonScDiskFolderArr == null || jsonScDiskFolderArr.isEmpty() || jsonScDiskFolderArr.size() <= 0) {
			} else {
				for(int j=0 ; j<jsonScDiskFolderArr.size() ; j++) {
					String scDiskFolderId = "";
					try {
						// When an element cannot be cast, jsonObject keeps the previous element's
						// value, or null for the first element. With null, every field reads as
						// "-".
						jsonObject	=	(JSONObject) jsonScDiskFolderArr.get(j);
					} catch (Exception e) {
						printOutStackTrace(logPrefix+"Exception while get JSONObject from JSONArray ", e);
					}
					String scDiskFolderResponse = ""+jsonObject;
					// These fields are only written to the debug log. Only instanceId and the full
					// text go into the table.
					String diskCount = getValueFromJSONObject(jsonObject, "diskCount");
					String spareCount = getValueFromJSONObject(jsonObject, "spareCount");
					String status = getValueFromJSONObject(jsonObject, "status");
					String scName = getValueFromJSONObject(jsonObject, "scName");
					String instanceId = getValueFromJSONObject(jsonObject, "instanceId");

					printOut(logPrefix+"scName:"+scName);
					printOut(logPrefix+"instanceId:"+instanceId);
					printOut(logPrefix+"status:"+status);
					printOut(logPrefix+"diskCount:"+diskCount);
					printOut(logPrefix+"spareCount:"+spareCount);
					printOut(logPrefix+"---------------------------------------------------------------------------");

					ArrayList infoArr = new ArrayList();
					infoArr.add(instanceId);
					infoArr.add(scDiskFolderResponse);

					// An element without instanceId is keyed by "-", so several such elements
					// collapse into one entry.
					diskFolderIdHash.put(instanceId, infoArr);
				}
			}
		} 
		printOut(logPrefix+"All disk space  information  :"+diskFolderIdHash);
		return diskFolderIdHash;
	}
	protected Hashtable getAlertGetList(String scAlertGetListResponseString) {
		// Same shape as getDiskFolderGetList but for alert objects: instanceId → [instanceId, the
		// alert's JSON text], and duplicate ids keep the last one.
		Hashtable diskFolderIdHash = new Hashtable();
		String MET_NAME = "getAlertGetList";
		String logPrefix = methodNameTemplate(MET_NAME);
		JSONParser parser = new JSONParser();
		JSONObject jsonObject = null;
		JSONArray jsonScDiskFolderArr = null;
		if(scAlertGetListResponseString != null && scAlertGetListResponseString.trim().length() > 0) {
			try {
				jsonScDiskFolderArr		=	(JSONArray)parser.parse(scAlertGetListResponseString);
			} catch (Exception e) {
				printOutStackTrace(logPrefix+"Exception while parsing string to  JSONArray ", e);
			}
			if ( jsonScDiskFolderArr == null || jsonScDiskFolderArr.isEmpty() || jsonScDiskFolderArr.size() <= 0) {
			} else {
				for(int j=0 ; j<jsonScDiskFolderArr.size() ; j++) {
					String scDiskFolderId = "";
					try {
						jsonObject	=	(JSONObject) jsonScDiskFolderArr.get(j);
					} catch (Exception e) {
						printOutStackTrace(logPrefix+"Exception while get JSONObject from JSONArray ", e);
					}
					String scFullInfoMsg = ""+jsonObject;
					String active = getValueFromJSONObject(jsonObject, "active");
					String alertDefinition = getValueFromJSONObject(jsonObject, "alertDefinition");
					String alertStatus = getValueFromJSONObject(jsonObject, "alertStatus");
					String controller = getValueFromJSONObject(jsonObject, "controller");
					String scName = getValueFromJSONObject(jsonObject, "scName");
					String instanceId = getValueFromJSONObject(jsonObject, "instanceId");
					String status = getValueFromJSONObject(jsonObject, "status");


					printOut(logPrefix+"scName:"+scName);
					printOut(logPrefix+"instanceId:"+instanceId);
					printOut(logPrefix+"AlertStatus:"+alertStatus);
					printOut(logPrefix+"AlertDefinition:"+alertDefinition);
					printOut(logPrefix+"Active:"+active);
					printOut(logPrefix+"Status:"+status);
					printOut(logPrefix+"---------------------------------------------------------------------------");

					ArrayList infoArr = new ArrayList();
					infoArr.add(instanceId);
					infoArr.add(scFullInfoMsg);

					diskFolderIdHash.put(instanceId, infoArr);
				}
			}
		} 
		printOut(logPrefix+"All alert information  :"+diskFolderIdHash);
		return diskFolderIdHash;
	}
	
	protected Hashtable getControllerGetList(String scControllerGetListResponseString) {
		// Like the folder parser, but each list holds only the instanceId. That is all the
		// performance run needs to build the per-controller URLs.
		Hashtable diskFolderIdHash = new Hashtable();
		String MET_NAME = "getControllerGetList";
		String logPrefix = methodNameTemplate(MET_NAME);
		JSONParser parser = new JSONParser();
		JSONObject jsonObject = null;
		JSONArray jsonScDiskFolderArr = null;
		if(scControllerGetListResponseString != null && scControllerGetListResponseString.trim().length() > 0) {
			try {
				jsonScDiskFolderArr		=	(JSONArray)parser.parse(scControllerGetListResponseString);
			} catch (Exception e) {
				printOutStackTrace(logPrefix+"Exception while parsing string to  JSONArray ", e);
			}
			if ( jsonScDiskFolderArr == null || jsonScDiskFolderArr.isEmpty() || jsonScDiskFolderArr.size() <= 0) {
			} else {
				for(int j=0 ; j<jsonScDiskFolderArr.size() ; j++) {
					String scDiskFolderId = "";
					try {
						jsonObject	=	(JSONObject) jsonScDiskFolderArr.get(j);
					} catch (Exception e) {
						printOutStackTrace(logPrefix+"Exception while get JSONObject from JSONArray ", e);
					}
					String scFullInfoMsg = ""+jsonObject;
					
					String scName = getValueFromJSONObject(jsonObject, "scName");
					
					String instanceId = getValueFromJSONObject(jsonObject, "instanceId");
					String availableMemory = getValueFromJSONObject(jsonObject, "availableMemory");
					String ipAddress = getValueFromJSONObject(jsonObject, "ipAddress");
					String activeFrontEndPortsPresent = getValueFromJSONObject(jsonObject, "activeFrontEndPortsPresent");
					String name = getValueFromJSONObject(jsonObject, "name");

					printOut(logPrefix+"scName: "+scName);
					printOut(logPrefix+"instanceId: "+instanceId);
					printOut(logPrefix+"AvailableMemory: "+availableMemory);
					printOut(logPrefix+"IpAddress: "+ipAddress);
					printOut(logPrefix+"ActiveFrontEndPortsPresent: "+activeFrontEndPortsPresent);
					printOut(logPrefix+"Name: "+name);
					
					printOut(logPrefix+"---------------------------------------------------------------------------");

					ArrayList infoArr = new ArrayList();
					infoArr.add(instanceId);

					diskFolderIdHash.put(instanceId, infoArr);
				}
			}
		} 
		printOut(logPrefix+"All Controller information  :"+diskFolderIdHash);
		return diskFolderIdHash;
	}
	
	/**
	 * Parses a list reply into scName/instanceId → [instanceId]. For example,
	 * {"scName":"A","instanceId":"7"} becomes key A/7 with list [7]. Including scName in the key
	 * keeps items from different systems apart when they share an id.
	 */
	private  Hashtable getScControllerPortGetList(String scControllerPortPageGetListResponse_str) {
		String methodName = "getScControllerPortGetList";
		String logPrefix = methodNameTemplate(methodName);
		
		Hashtable dataHashtable  = new Hashtable();
		if(scControllerPortPageGetListResponse_str != null && scControllerPortPageGetListResponse_str.length() > 0) {
		
			JSONParser parser=new JSONParser();
			JSONObject json_obj = null;
			
			JSONArray jsonArray = null;
			JSONObject jsonobject = null;
			
			String scControllerPortId = null;
			
			String scName = null;
			String instanceId = null;
			
			ArrayList dataListArr = null;
			
			try {
				// Only a ParseException is caught at this level, in which case the table stays
				// empty.
				jsonArray = (JSONArray)parser.parse(scControllerPortPageGetListResponse_str);
				printOut(logPrefix+"jsonArray   :"+jsonArray);
				
				try {
					// An exception part-way through the loop ends it, but entries already added
					// are kept and returned.
					for(int i = 0; i < jsonArray.size(); i++) {
						jsonobject = ((JSONObject)jsonArray.get(i));
						
						scName = getValueFromJSONObject(jsonobject, "scName");
						
						instanceId = getValueFromJSONObject(jsonobject, "instanceId");
						
						dataListArr = new ArrayList();
						dataListArr.add(instanceId);
						
						dataHashtable.put(scName + "/" +instanceId, dataListArr);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		printOut(logPrefix+"Final dataHashtable   to return :"+dataHashtable);
		return  dataHashtable;
	}
	
	/**
	 * Same logic as getScControllerPortGetList, applied to the disk list reply.
	 */
	private  Hashtable getScDiskGetList(String scControllerPortPageGetListResponse_str) {
		String methodName = "getScDiskGetList";
		String logPrefix = methodNameTemplate(methodName);
		
		Hashtable dataHashtable  = new Hashtable();
		if(scControllerPortPageGetListResponse_str != null && scControllerPortPageGetListResponse_str.length() > 0) {
		
			JSONParser parser=new JSONParser();
			JSONObject json_obj = null;
			
			JSONArray jsonArray = null;
			JSONObject jsonobject = null;
			
			String scControllerPortId = null;
			
			String scName = null;
			String instanceId = null;
			
			ArrayList dataListArr = null;
			
			try {
				jsonArray = (JSONArray)parser.parse(scControllerPortPageGetListResponse_str);
				printOut(logPrefix+"jsonArray   :"+jsonArray);
				
				try {
					for(int i = 0; i < jsonArray.size(); i++) {
						jsonobject = ((JSONObject)jsonArray.get(i));
						
						scName = getValueFromJSONObject(jsonobject, "scName");
						
						instanceId = getValueFromJSONObject(jsonobject, "instanceId");
						
						dataListArr = new ArrayList();
						dataListArr.add(instanceId);
						
						dataHashtable.put(scName + "/" +instanceId, dataListArr);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		printOut(logPrefix+"Final dataHashtable   to return :"+dataHashtable);
		return  dataHashtable;
	}
	
	/**
	 * Same logic as getScControllerPortGetList, applied to the volume list reply.
	 */
	private  Hashtable getScVolumeGetList(String scControllerPortPageGetListResponse_str) {
		String methodName = "getScVolumeGetList";
		String logPrefix = methodNameTemplate(methodName);
		
		Hashtable dataHashtable  = new Hashtable();
		if(scControllerPortPageGetListResponse_str != null && scControllerPortPageGetListResponse_str.length() > 0) {
		
			JSONParser parser=new JSONParser();
			JSONObject json_obj = null;
			
			JSONArray jsonArray = null;
			JSONObject jsonobject = null;
			
			String scControllerPortId = null;
			
			String scName = null;
			String instanceId = null;
			
			ArrayList dataListArr = null;
			
			try {
				jsonArray = (JSONArray)parser.parse(scControllerPortPageGetListResponse_str);
				printOut(logPrefix+"jsonArray   :"+jsonArray);
				
				try {
					for(int i = 0; i < jsonArray.size(); i++) {
						jsonobject = ((JSONObject)jsonArray.get(i));
						
						scName = getValueFromJSONObject(jsonobject, "scName");
						
						instanceId = getValueFromJSONObject(jsonobject, "instanceId");
						
						dataListArr = new ArrayList();
						dataListArr.add(instanceId);
						
						dataHashtable.put(scName + "/" +instanceId, dataListArr);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		printOut(logPrefix+"Final dataHashtable   to return :"+dataHashtable);
		return  dataHashtable;
	}
	
	/**
	 * Reads one key as trimmed text and returns "-" whenever there is no usable value. For
	 * example, {"diskCount":12} gives "12", and a missing key gives "-".
	 */
	protected String getValueFromJSONObject(JSONObject jsonObject, String requiredKey) {

		String MET_NAME = "getValueFromJSONObject";
		String logPrefix = methodNameTemplate(MET_NAME);
		String value = "-";

		try {
			if(jsonObject == null){
				printOut(logPrefix + "jsonObject is  null or empty for the parameter :" + requiredKey);
				return value;
			}

			Object object = jsonObject.get(requiredKey);
			// String concatenation turns an absent key or a JSON null into the text "null". That
			// text is then caught by the NULL check below, so the null test in that check never
			// fires.
			String requiredValue	= 	""+object;
			if ( requiredValue == null || requiredValue.trim().length() == 0 || requiredValue.equalsIgnoreCase(NULL) || requiredValue.equalsIgnoreCase(NONE)) {
				requiredValue = HYPHEN;
			}
			// The value is trimmed only after the checks, so " 12 " becomes "12". A value made
			// only of spaces was already replaced by "-" above.
			requiredValue	=	requiredValue.trim();

			value	=	requiredValue;

		}catch(Exception e) {
			// Any failure also gives "-", so callers can always concatenate the result without a
			// null check.
			value = HYPHEN;
			logMessage	=	logPrefix+JSON_OBJECT_PARSING_EXCEPTION_MESSAGE;
			printOutStackTrace(logMessage, e);
			e.printStackTrace();
		}

		return value;
	}
	
	// Prepare Collectors - threads


	abstract class MonitoredThread extends Thread {
		/**
		 * Status starts as UNSET. A worker's run must set SUCCESS for runThread to accept the
		 * result, and ERR marks a failure that the worker detected.
		 */
		protected static final int UNSET = 0;
		protected static final int SUCCESS = 1;
		protected static final int ERR = -1;
		/**
		 * Written by the worker thread and read by runThread on the calling thread after the
		 * polling loop.
		 */
		protected int status = UNSET;

		/**
		 * Subclasses do the HTTP work and store their result in their own fields, which callers
		 * read only after runThread returns without throwing.
		 */
		public abstract void run();
	}
	
	/**
	 * Starts the worker and blocks the caller until it ends or collectionTimeout elapses. It
	 * returns normally only when the worker has ended with SUCCESS, and otherwise throws with a
	 * reason. Each call site handles that exception by keeping its default value.
	 */
	protected void runThread(MonitoredThread mt, String threadName, long retrySleep) throws Exception {

		String methodName = "runThread";
		String logPrefix = methodNameTemplate(methodName);

		mt.start();
		long started = System.currentTimeMillis();
		// The first wait is a fixed 20 ms, independent of retrySleep, so a fast reply is noticed
		// without entering the polling loop.
		long sleepTime = 20; 
		try {
			Thread.sleep(sleepTime);
		} catch (InterruptedException ie) {
			ie.printStackTrace();
			printOutStackTrace(logPrefix, ie);
		}

		long now = System.currentTimeMillis();
		long elapsed = now - started;

		// Polls every retrySleep ms and logs each pass. With the default 120000 ms timeout and a
		// retrySleep of 20, a stuck worker causes about 6000 passes and log lines.
		while (mt.isAlive() && elapsed < collectionTimeout) {
			printOut(logPrefix+"Thread " + threadName + " still alive");
			try {
				Thread.sleep(retrySleep);
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
			now = System.currentTimeMillis();
			elapsed = now - started;
		}

		boolean break_loop = false;
		String reason =""; 

		printOut(logPrefix+"mt.status   :"+mt.status);
		printOut(logPrefix+"mt.isAlive   :"+mt.isAlive());
		// Four outcomes throw: still alive with ERR, still alive otherwise, finished with ERR, and
		// finished while still UNSET. Only a finished worker with SUCCESS falls through.
		if (mt.isAlive()) {
			if (mt.status == MonitoredThread.ERR) {
				break_loop = true;
				reason = " timed out with exception.";
			}else {
				break_loop = true;
				reason = " timed out.";
			}
		}else if (mt.status != MonitoredThread.SUCCESS) {
			if (mt.status == MonitoredThread.ERR) {
				break_loop = true;
				reason = " got done with exception.";
			}else {
				break_loop = true;
				reason = " aborted without exception";
			}
		}

		printOut(logPrefix+"interruptThread   :"+break_loop);

		if (break_loop) {
			// The worker is interrupted so it can stop early. Its fields are not read after a
			// failure.
			mt.interrupt();
			Thread.currentThread().yield();

			printOut(logPrefix + "Error: Thread " + threadName + " " + reason);
			putErrorMessageToLogfile("Thread " + threadName + reason);
			// The exception message carries the thread name and the reason, for example "Thread
			// DataCollection  timed out.".
			throw new Exception("Thread " + threadName + " " + reason);
		}

	}
	
	
	/**
	 * Returns the login cookie text, or null when the login thread fails or times out. The caller
	 * treats null as the signal to stop the whole run.
	 */
	protected String createSession() {
		String methodName = "createSession";
		String logPrefix = methodNameTemplate(methodName);
		printOut(logPrefix+"Entered into "+methodName+"() block");

		try {
			long start = System.currentTimeMillis();
			
			CreateSessionThread clientConnThread = new CreateSessionThread();
			runThread(clientConnThread,"createAndConnect",20);
			// This is the raw Set-Cookie header value. Every later request sends it back unchanged
			// as its Cookie header.
			String session_id = clientConnThread.getSessionID();
			printOut(logPrefix+"Client created and connected to " + targetHost + " service in "	+ (System.currentTimeMillis() - start) + "ms.");
			return session_id;
		} catch (Exception e) {
			e.printStackTrace();
			printOutStackTrace("Error while getting connection ,Could not create client or Could not connect with created client,Exception details", e);
		}

		return null;
	}
	
	/**
	 * Logs out the given session and returns the worker's fixed success text. It returns null when
	 * logout did not end with SUCCESS, and the callers ignore that result.
	 */
	protected String deleteSession(String session_id) {
		String methodName = "deleteSession";
		String logPrefix = methodNameTemplate(methodName);
		printOut(logPrefix+"Entered into "+methodName+"() block");

		try {
			long start = System.currentTimeMillis();
			
			DeleteSessionThread clientConnThread = new DeleteSessionThread(session_id);
			// The thread label is used only in the polling log and the failure message. The worker
			// gives itself the same name in run.
			runThread(clientConnThread,"createAndDelete",20);
			String responseStr = clientConnThread.getResponseString();
			printOut(logPrefix+"Client created and connected to " + targetHost + " service in "	+ (System.currentTimeMillis() - start) + "ms.");
			return responseStr;
		} catch (Exception e) {
			e.printStackTrace();
			printOutStackTrace("Error while getting connection ,Could not delete client or Could not delete with created client,Exception details", e);
		}

		return null;
	}
	
	/**
	 * Performs the login POST and keeps the Set-Cookie value that createSession reads once the
	 * thread has finished.
	 */
	class CreateSessionThread extends MonitoredThread {
		
		String sessId	=	null;
		
		public String responseString = null;
		String valueSetCookie	= "";
		
		CreateSessionThread() {
		}
		
		public void run() {
			String MET_NAME = "CreateSessionThread::run";
			String logPrefix = methodNameTemplate(MET_NAME);
			HttpURLConnection conn = null;

			try {
				setName("createAndConnect"); 
				
				String uriStr	=	baseURLString	+ "/ApiConnection/Login";
				
				printOut(logPrefix + "URL String   :" + uriStr);
				URL apiLoginUrl = new URL(null, uriStr);
				
				printOut(logPrefix + "Before cookie handler:" + uriStr);
				// Installs a process-wide CookieManager that accepts all cookies. From then on,
				// every HttpURLConnection in this JVM also stores and sends cookies by itself, in
				// addition to the explicit Cookie header that the data threads add.
				CookieManager manager = new CookieManager();
                manager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
                CookieHandler.setDefault(manager);
                printOut(logPrefix + "After cookie handler:" + uriStr);
			
				conn = (HttpURLConnection)apiLoginUrl.openConnection();
				
                    // The login uses POST with Basic credentials and JSON headers. No body is
                    // written, so getResponseCode sends the request.
                    conn.setRequestMethod(REQUEST_METHOD_POST);
                    conn.setDoInput(true);
                    conn.setDoOutput(true);

                    conn.setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT);
                    
					conn.addRequestProperty(CONTENT_TYPE, CONTENT_TYPE_APPLICATION_JSON);
					conn.setRequestProperty(AUTHORIZATION,BASIC+authEncoded);
					conn.setRequestProperty(ACCEPT,ACCEPT_CONTENT_TYPE_APPLICATION_JSON);
					// Every request in this class sends the same API version header, so the server
					// answers in that version's format.
					conn.setRequestProperty(X_DELL_API_VERSION, API_VERSION);
					
				try {
					// A failed connect is only logged. The getResponseCode call below retries the
					// connection and raises its own error.
					conn.connect();
				} catch (Exception e) {
					printOutStackTrace(logPrefix+"Error while connect the server", e);
				}

				int responseCode = 0;
				try {
					responseCode	= conn.getResponseCode();

					logMessage = logPrefix+" and its Response code :"+responseCode+" for the URL  :"+uriStr;
					printOut(logMessage);
					if(responseCode > 300) {
						putInfoMessageToLogfile(logMessage);
					}
					logMessage = "";
				} catch (Exception e) {
					printOutStackTrace(logPrefix+"Error while get the response code the server", e);
				}

				InputStream response	=	null;
				try {
					// A 200 reply is read from the input stream and anything else from the error
					// stream, so a rejected login's message still reaches responseString for the
					// debug log.
					response	=	responseCode == 200 ? conn.getInputStream() : conn.getErrorStream();
					responseString = decodeResponse(response);	
				} catch (Exception e) {
					printOutStackTrace(logPrefix+"Error while get the response info from the server", e);
				}
				
				if(response != null ) {
					// The session cookie identifies the session for the following requests
					valueSetCookie = conn.getHeaderField(SET_COOKIE);

					if (valueSetCookie == null) {
						printOut(logPrefix + "Key '" + SET_COOKIE + "' is not found!");
                    } else {
                    	printOut(logPrefix + SET_COOKIE + " - " + "********");
                    }
					
					try {
						response.close();
						response	=	null;
					} catch (Exception e) {
						printOutStackTrace(logPrefix+"Error while close the response", e);
					}
				}

				try {
					conn.disconnect();
					conn	= 	null;
				} catch (Exception e) {
					printOutStackTrace(logPrefix+"Error while disconnect", e);
				}
				
				if ( deep_debug ) {
					logMessage = logPrefix+" responseString :"+responseString;
					printOut(logMessage);
					logMessage = "";
				}
				
				// Success depends only on a non-blank Set-Cookie header, whatever the response
				// code was.
				if ( valueSetCookie == null || valueSetCookie.trim().length() == 0 ) {
					status = ERR;
				} else {
					status = SUCCESS;
				}
			} catch (Exception e) {
				printOutStackTrace("Exception while creating client or connecting with created client", e);
				status = ERR;
				e.printStackTrace();
			}
		}
		/**
		 * Returns "" until run has set the header, and null if the reply had no Set-Cookie header.
		 */
		protected String getSessionID() {

			return valueSetCookie;
		}
	}
	
	/**
	 * Reads a whole response stream as text with Scanner, which uses the platform default charset.
	 * It returns "" for an empty stream and null when the stream is null or reading fails.
	 */
	protected String decodeResponse(InputStream response) {

		String MET_NAME = "decodeResponse";
		String logPrefix = methodNameTemplate(MET_NAME);

		try {

			// A null stream is the usual case here when the connection gave no error stream. It is
			// logged as a warning rather than treated as an exception.
			if ( response != null && response.toString().trim().length() > 0 ) {

				// "\\A" makes the scanner return the whole stream as one token
				Scanner scan = new Scanner(response);
				scan.useDelimiter("\\A");

				if(scan.hasNext()) {
					return scan.next();
				}else {
					return "";
				}
			} else {
				logMessage = logPrefix+" Response is null or empty";
				printOut(logMessage);
				putWarningMessageToLogfile(logMessage);
				logMessage = "";
			}

		} catch (Exception e) {
			printOutStackTrace("Exception while decoding the  response", e);
			e.printStackTrace();
		}
		return null;

	}
	
	/**
	 * Performs one GET or POST with the session cookie and keeps the decoded reply. The
	 * constructor only stores the request, and nothing is sent until runThread starts the thread.
	 */
	class DataCollectionThread extends MonitoredThread {

		URL url =	null;
		String urlString = null;
		String session_id =	null;
		String responseString = null;
		String requestType = null;
		String postData = null;
		InputStream is = null;
		OutputStream out = null;
		
		/**
		 * If the URL cannot be built, url stays null. openConnection in run then throws, the
		 * status becomes ERR, and runThread reports the failure.
		 */
		DataCollectionThread(String urlStr, String session_id, String requestType, String postData) {

			String MET_NAME = "DataCollectionThread::Constructor";
			String logPrefix = methodNameTemplate(MET_NAME);

			try {
				// reportingName appears in the thread name so that concurrent agent runs can be
				// told apart in thread dumps.
				setName("DataCollection_"+reportingName);
				url	=	new URL(null, urlStr);
			} catch (Exception e) {
				printOutStackTrace("Exception while construct the URL", e);
				e.printStackTrace();
			}

			this.session_id	=	session_id;
			this.urlString	=	urlStr;
			this.requestType	=	requestType;
			this.postData = postData;

			printOut(logPrefix + "urlStr  : "+urlStr);
			printOut(logPrefix + "session_id : "+(this.session_id == null ? null : "********"));
			printOut(logPrefix+"requestType  :"+requestType);
			printOut(logPrefix+"postData  :"+postData);
		}

		public void run() {
			String MET_NAME = "DataCollectionThread::run";
			String logPrefix = methodNameTemplate(MET_NAME);
			HttpURLConnection conn = null;

			try {
				// Without a session there is no request: the status becomes ERR straight away, so
				// runThread throws for this section.
				if ( session_id == null || session_id.trim().length() == 0 ) {
					putErrorMessageToLogfile(logPrefix + " Session value is null.Exiting data collection");
					status = ERR;
					return;
				} 


				conn	= (HttpURLConnection)url.openConnection();
				conn = (HttpURLConnection)url.openConnection();
	            
				conn.setDoInput(true);
	            conn.setDoOutput(true);
	            conn.setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT);
	            
	            conn.addRequestProperty(CONTENT_TYPE, CONTENT_TYPE_APPLICATION_JSON);
	            // Sends the login's Set-Cookie text back as the Cookie header, which is how the
	            // server recognises the session on every data call.
	            conn.addRequestProperty(COOKIE,session_id);
				conn.setRequestProperty(ACCEPT,ACCEPT_CONTENT_TYPE_APPLICATION_JSON);
				conn.setRequestProperty(X_DELL_API_VERSION, API_VERSION);
				
				// Only GET and POST are handled. requestType is compared case-insensitively with
				// both constants.
				if(requestType.equalsIgnoreCase(REQUEST_METHOD_GET)){
					printOut(logPrefix+"Request type  - "+REQUEST_METHOD_GET+" - process here");
					
					conn.setRequestMethod(REQUEST_METHOD_GET);
					try {
						conn.connect();
					} catch (Exception e) {
						printOutStackTrace(logPrefix+" Request type  - "+REQUEST_METHOD_GET+" - Error while connect the server", e);
					}
				}

				if (requestType.equalsIgnoreCase(REQUEST_METHOD_POST)){
					printOut(logPrefix+"Request type  - "+REQUEST_METHOD_POST+" - process here");
					conn.setRequestMethod(REQUEST_METHOD_POST);
					// The body is trimmed and sent as UTF-8. If postData is null, trim throws, the
					// outer catch sets ERR, and runThread reports that item as failed.
					String tmp_postData	= postData.trim();

					printOut(logPrefix+" Monitor URL data for "+REQUEST_METHOD_POST+" method : "+tmp_postData);

					byte[] outbytes			=	null;
					try {
						outbytes	= tmp_postData.getBytes("UTF-8");
					} catch (UnsupportedEncodingException e) {
						logMessage = logPrefix+" URL Encoding error ";
						printOutStackTrace(logMessage, e);
						logMessage = "";
						e.printStackTrace();
					}
					printOut(logPrefix+" Encoded post request :"+outbytes);
					try {
						out = conn.getOutputStream();
						// Writing the body sends the request. The response code is read afterwards
						// on the same connection.
						out.write(outbytes);
						out.flush();
					} catch (IOException e) {
						logMessage = logPrefix+" IOException while write the data in POST method "+tmp_postData+" for the URL "+url;
						printOutStackTrace(logMessage, e);
						logMessage = "";
						e.printStackTrace();
					}
				}

				int responseCode = 0;
				try {
					responseCode	= conn.getResponseCode();

					logMessage = logPrefix+" and its Response code :"+responseCode+" for the URL  :"+urlString;
					printOut(logMessage);
					if(responseCode > 300) {
						putInfoMessageToLogfile(logMessage);
					}
					logMessage = "";
				} catch (Exception e) {
					printOutStackTrace(logPrefix+"Error while get the response code the server", e);
				}

				InputStream response	=	null;
				try {
					// The stream choice is the same as in login: a 200 reply uses the input
					// stream, and anything else uses the error stream.
					response	=	responseCode == 200 ? conn.getInputStream() : conn.getErrorStream();
					responseString = decodeResponse(response);	
				} catch (Exception e) {
					printOutStackTrace(logPrefix+"Error while get the response info from the server", e);
				}

				if(response != null ) {
					try {
						response.close();
						response	=	null;
					} catch (Exception e) {
						printOutStackTrace(logPrefix+"Error while close the response", e);
					}
				}

				try {
					conn.disconnect();
					conn	= 	null;
				} catch (Exception e) {
					printOutStackTrace(logPrefix+"Error while disconnect", e);
				}
				
				// With deep_debug, the URL, the request body and the full reply are logged for
				// every call.
				if ( deep_debug ) {
					logMessage = logPrefix+"URL   : "+urlString+" , "+REQUEST_METHOD_POST+" request  :"+postData+"  ,responseString :"+responseString;
					printOut(logMessage);
					logMessage = "";
				}
				
				
				// Success means only that the reply text is not blank. A non-200 reply with a
				// non-blank error body also ends as SUCCESS, and its text becomes the section's
				// data.
				if ( responseString == null || responseString.trim().length() == 0 ) {
					status = ERR;
				} else {
					status = SUCCESS;
				}
			} catch (Exception e) {
				status = ERR;
				e.printStackTrace();
				printOutStackTrace(logPrefix + "Exception inside the thread run method", e);
			}
		}

		/**
		 * Removes line separators so the reply fits on the single output line. It overwrites
		 * responseString, so a second call returns the already-stripped text.
		 */
		public String getResponseString() {
			String MET_NAME = "getResponseString";
			String logPrefix = methodNameTemplate(MET_NAME);

			// System.lineSeparator is split into single characters by replaceAll. On a platform
			// that uses \r\n, any \r or \n is removed.
			responseString = replaceAll(responseString, System.lineSeparator(), "");
			printOut(logPrefix + "After decode for the method  " + logPrefix	+ "  ====> Response  : " + responseString);
			return responseString;
		}
	}	
	
	//---------------------------------- Prepare Collectors - threads - end -----------------------------------
	
	class DataCollectionStatsThread extends MonitoredThread {

		/**
		 * Like DataCollectionThread, but POST always sends an empty body, and the output stream,
		 * response stream and connection are all closed in a finally block.
		 */
		URL url =	null;
		String urlString = null;
		String session_id =	null;
		String responseString = null;
		String requestType = null;
		
		DataCollectionStatsThread(String urlStr, String session_id, String requestType) {

			String MET_NAME = "DataCollectionStatsThread::Constructor";
			String logPrefix = methodNameTemplate(MET_NAME);

			try {
				setName("DataCollectionStats_"+reportingName);
				url	=	new URL(null, urlStr);
			} catch (Exception e) {
				printOutStackTrace("Exception while construct the URL", e);
				e.printStackTrace();
			}

			this.session_id	=	session_id;
			this.urlString	=	urlStr;
			this.requestType	=	requestType;

			printOut(logPrefix + "urlStr  : "+urlStr);
			printOut(logPrefix + "session_id : "+(this.session_id == null ? null : "********"));
			printOut(logPrefix+"requestType  :"+requestType);
		}

		public void run() {
			String MET_NAME = "DataCollectionStatsThread::run";
			String logPrefix = methodNameTemplate(MET_NAME);
			HttpURLConnection conn = null;
			OutputStream out = null;

			try {
				if ( session_id == null || session_id.trim().length() == 0 ) {
					putErrorMessageToLogfile(logPrefix + " Session value is null.Exiting data collection");
					status = ERR;
					return;
				} 


				conn	= (HttpURLConnection)url.openConnection();
				conn = (HttpURLConnection)url.openConnection();
	            
				conn.setDoInput(true);
	            conn.setDoOutput(true);
	            conn.setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT);
	            
	            conn.addRequestProperty(CONTENT_TYPE, CONTENT_TYPE_APPLICATION_JSON);
	            conn.addRequestProperty(COOKIE,session_id);
				conn.setRequestProperty(ACCEPT,ACCEPT_CONTENT_TYPE_APPLICATION_JSON);
				conn.setRequestProperty(X_DELL_API_VERSION, API_VERSION);
				
				if(requestType.equalsIgnoreCase(REQUEST_METHOD_GET)){
					printOut(logPrefix+" Request type  - "+REQUEST_METHOD_GET+" - process here");
					
					conn.setRequestMethod(REQUEST_METHOD_GET);
					try {
						conn.connect();
					} catch (Exception e) {
						printOutStackTrace(logPrefix+"Error while connect the server", e);
					}
				}

				if (requestType.equalsIgnoreCase(REQUEST_METHOD_POST)){
					printOut(logPrefix+" Request type  - "+REQUEST_METHOD_POST+" - process here");
					conn.setRequestMethod(REQUEST_METHOD_POST);
					out	=	null;
					// The POST body is always the empty string, so only the URL and headers carry
					// the request.
					String tmp_postData	= "";

					printOut(logPrefix+"Request string  for "+REQUEST_METHOD_POST+" method : "+tmp_postData);

					byte[] outbytes			=	null;
					try {
						outbytes	= tmp_postData.getBytes("UTF-8");
					} catch (UnsupportedEncodingException e) {
						logMessage = logPrefix+" URL Encoding error ";
						printOutStackTrace(logMessage, e);
						logMessage = "";
						e.printStackTrace();
					}
					printOut(logPrefix+" Encoded token request :"+outbytes);
					try {
						out = conn.getOutputStream();
						out.write(outbytes);
						out.flush();
					} catch (IOException e) {
						logMessage = logPrefix+" IOException while write the data in POST method ";
						printOutStackTrace(logMessage, e);
						logMessage = "";
						e.printStackTrace();
					}
				}

				int responseCode = 0;
				try {
					responseCode	= conn.getResponseCode();

					logMessage = logPrefix+" and its Response code :"+responseCode+" for the URL  :"+urlString;
					printOut(logMessage);
					if(responseCode > 300) {
						putInfoMessageToLogfile(logMessage);
					}
					logMessage = "";
				} catch (Exception e) {
					printOutStackTrace(logPrefix+"Error while get the response code the server", e);
				}

				InputStream response	=	null;
				try {
					response	=	responseCode == 200 ? conn.getInputStream() : conn.getErrorStream();
					responseString = decodeResponse(response);	
				} catch (Exception e) {
					printOutStackTrace(logPrefix+"Error while get the response info from the server", e);
				} finally {
					if(out != null) {
						try {
							out.close();
							out	= 	null;
						} catch (Exception e) {
							printOutStackTrace(logPrefix+"Error while close the outputStream", e);
						}
					}


					if(response != null ) {
						try {
							response.close();
							response	=	null;
						} catch (Exception e) {
							printOutStackTrace(logPrefix+"Error while close the response", e);
						}
					}

					try {
						conn.disconnect();
						conn	= 	null;
					} catch (Exception e) {
						printOutStackTrace(logPrefix+"Error while disconnect", e);
					}
				}
				
				if ( deep_debug ) {
					logMessage = logPrefix+" responseString :"+responseString;
					printOut(logMessage);
					logMessage = "";
				}
				
				
				if ( responseString == null || responseString.trim().length() == 0 ) {
					status = ERR;
				} else {
					status = SUCCESS;
				}
			} catch (Exception e) {
				status = ERR;
				e.printStackTrace();
				printOutStackTrace(logPrefix + "Exception inside the thread run method", e);
			}
		}

		public String getResponseString() {
			String MET_NAME = "getResponseString";
			String logPrefix = methodNameTemplate(MET_NAME);

			responseString = replaceAll(responseString, System.lineSeparator(), "");
			printOut(logPrefix + "After decode for the method  " + logPrefix	+ "  ====> Response  : " + responseString);
			return responseString;
		}
	}
	
	
	
	
	//-------------------------Utility Methods--------------------------------------------
	// Formats a millisecond offset as hh:mm
	public static String msToString ( long ms )
	{
		// Whole hours come first, then the minutes left over, and seconds are dropped. For
		// example, 19800000 ms gives 5 h and 0 ms left, then 30 min, which formats as 05:30.
		// 36000000 ms gives 10:00.
		long    hours   = ms / ( 1000L * 60 * 60 );
		ms -= hours * ( 1000L * 60 * 60 );
		
		long    minutes = ms / ( 1000L * 60 );
		ms -= minutes * ( 1000L * 60 );
		
		
		String hoursStr	=	""+hours;
		// Values under ten get a leading zero so offsets keep the two-digit hh:mm form. The zero
		// case gives "00", the same result the padding branch would produce.
		if ( hours == 0 ) {
			hoursStr = "00";
		} else if ( hours < 10 ) {
			hoursStr = "0"+hours;
		}
		
		String minutesStr	=	""+minutes;
		if ( minutes	==	0 ) {
			minutesStr = "00";
		} else if ( minutes < 10 ) {
			minutesStr = "0" + minutes;
		}
		
		return hoursStr+":"+minutesStr;
	}
	
	/**
	 * Returns local time minus the period, formatted as yyyy-MM-ddTHH:mm:ss followed by the zone
	 * offset, for example ...T10:10:42+05:30 when the local time is 10:15:42, the offset is +5:30
	 * and the period is 300 s. A negative period returns null.
	 */
	protected String getLastMeasurementTime(double lastMeaPeriodInSeconds) {
		String methodName = "getLastMeasurementTime";
		String logPrefix = methodNameTemplate(methodName);
		if ( lastMeaPeriodInSeconds < 0 ) {
			return null;
		}

		String last_mea_time = null;
		Date d = null;
		// The pattern has no zone field, which is why the offset suffix is appended by hand below.
		SimpleDateFormat sdfAmerica = new SimpleDateFormat(DELL_COMPELLENT_TIME_FORMAT);
		sdfAmerica.setTimeZone(TimeZone.getDefault());
		printOut(logPrefix+"Current time in Localzone : " + sdfAmerica.format(new Date()));
		String sDate1 =sdfAmerica.format(new Date());
		try {
			// Formatting and then parsing drops the milliseconds, so both ends of the window fall
			// on whole seconds.
			d = sdfAmerica.parse(sDate1);
		}catch(java.text.ParseException pe) {
			logMessage = logPrefix+"Exception happened while  parsing the time string  ";
			printOutStackTrace(logMessage, pe);
			logMessage = "";
		}
		long now = d.getTime();
		
		// The offset is taken for the current instant and then applied to the earlier time as
		// well.
		int timeZone = TimeZone.getDefault().getOffset(now);
		printOut(logPrefix+"Current time  Offset  :"+timeZone);
		
		String offsetPostfixString = "";
		if ( timeZone < 0 ) {
			offsetPostfixString = "-"+msToString(Math.abs(timeZone));
			printOut(logPrefix+"Current time Offset  is negative and offsetPostfixString is  "+offsetPostfixString);
		} else {
			offsetPostfixString = "+"+msToString(Math.abs(timeZone));
			printOut(logPrefix+"Current time Offset  is Possitive and offsetPostfixString is  "+offsetPostfixString);
		}
		
		Calendar calendar_1 = Calendar.getInstance();
		// The cast truncates the period to whole seconds before it is converted to milliseconds.
		// For example, 90.9 becomes 90 s, or 90000 ms.
		calendar_1.setTimeInMillis(now - (((long)lastMeaPeriodInSeconds)*1000));
		
		Date last_mea_time_date = calendar_1.getTime();
		String last_mea_time_str = sdfAmerica.format(last_mea_time_date);

		last_mea_time = last_mea_time_str + offsetPostfixString;
		
		logMessage = logPrefix+"Back time Local zone for message test input :"+last_mea_time+", time since last test(seconds) :"+lastMeaPeriodInSeconds;
		printOut(logMessage);
		logMessage = "";

		return last_mea_time;
	}
	
	/**
	 * Same formatting as getLastMeasurementTime without the subtraction. It produces the window
	 * end that getHistoricalFilter writes as EndTime.
	 */
	protected String getCurrentMeasurementTime() {
		String methodName = "getCurrentMeasurementTime";
		String logPrefix = methodNameTemplate(methodName);

		String current_mea_time = null;
		Date d = null;
		SimpleDateFormat sdfAmerica = new SimpleDateFormat(DELL_COMPELLENT_TIME_FORMAT);
		sdfAmerica.setTimeZone(TimeZone.getDefault());
		printOut(logPrefix+"Current time in Localzone : " + sdfAmerica.format(new Date()));
		String sDate1 =sdfAmerica.format(new Date());
		try {
			d = sdfAmerica.parse(sDate1);
		}catch(java.text.ParseException pe) {
			logMessage = logPrefix+"Exception happened while  parsing the time string  ";
			printOutStackTrace(logMessage, pe);
			logMessage = "";
		}
		long now = d.getTime();
		
		int timeZone = TimeZone.getDefault().getOffset(now);
		printOut(logPrefix+"Current time  Offset  :"+timeZone);
		
		String offsetPostfixString = "";
		if ( timeZone < 0 ) {
			offsetPostfixString = "-"+msToString(Math.abs(timeZone));
			printOut(logPrefix+"Current time Offset  is negative and offsetPostfixString is  "+offsetPostfixString);
		} else {
			offsetPostfixString = "+"+msToString(Math.abs(timeZone));
			printOut(logPrefix+"Current time Offset  is Possitive and offsetPostfixString is  "+offsetPostfixString);
		}
		
		Calendar calendar_1 = Calendar.getInstance();
		calendar_1.setTimeInMillis(now);
		
		Date current_mea_time_date = calendar_1.getTime();
		String current_mea_time_str = sdfAmerica.format(current_mea_time_date);

		current_mea_time = current_mea_time_str + offsetPostfixString;
		
		logMessage = logPrefix+"Current time in GMT for message test input :"+current_mea_time;
		printOut(logMessage);
		logMessage = "";

		return current_mea_time;
	}
	
	/**
	 * Performs the logout POST with the session cookie. Its status is SUCCESS only for a 204
	 * reply.
	 */
	class DeleteSessionThread extends MonitoredThread {
		
		String uriStr	=	null;	
		String sessId	=	null;
				
		public String responseString = null;
		String valueSetCookie	= "";
		
		DeleteSessionThread(String session_id) {
			String methodName = "DeleteSessionThread::Constructor";
			String logPrefix = methodNameTemplate(methodName);
			// The session cookie text is stored in valueSetCookie and sent as the Cookie header in
			// run.
			this.valueSetCookie = session_id;
		}
		
		public void run() {
			String MET_NAME = "DeleteSessionThread::run";
			String logPrefix = methodNameTemplate(MET_NAME);
			HttpURLConnection conn	=	null;

			try {
				setName("createAndDelete"); 
				
				uriStr	=	baseURLString	+ "/ApiConnection/Logout";
				
				printOut(logPrefix + "URL String   :" + uriStr);
				
				URL apiDeleteSessionUrl = new URL(null, uriStr);

				conn = (HttpURLConnection)apiDeleteSessionUrl.openConnection();
					
				// The logout request has no body, so getResponseCode below is what sends it.
				conn.setRequestMethod(REQUEST_METHOD_POST);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT);
                conn.addRequestProperty(CONTENT_TYPE, CONTENT_TYPE_APPLICATION_JSON);
                conn.addRequestProperty(COOKIE,valueSetCookie);
				conn.setRequestProperty(ACCEPT,ACCEPT_CONTENT_TYPE_APPLICATION_JSON);
				conn.setRequestProperty(X_DELL_API_VERSION, API_VERSION);
				
				try {
					conn.connect();
				} catch (Exception e) {
					printOutStackTrace(logPrefix+"Error while connect the server", e);
				}
				
				int responseCode = 0;
				try {
					responseCode	= conn.getResponseCode();

					logMessage = logPrefix+" and its Response code :"+responseCode+" for the URL  :"+uriStr;
					printOut(logMessage);
					if(responseCode > 300) {
						putInfoMessageToLogfile(logMessage);
					}
					logMessage = "";
				} catch (Exception e) {
					printOutStackTrace(logPrefix+"Error while get the response code the server", e);
				}

				// Logout answers with 204 No Content on success
				if ( responseCode == 204 ) {
					// Any other code leaves the status at UNSET. runThread then throws "aborted
					// without exception", and deleteSession returns null.
					status = SUCCESS;
					responseString = "204 No Content Response - by ExampleCo ";
				}
				
				try {
					conn.disconnect();
					conn	= 	null;
				} catch (Exception e) {
					printOutStackTrace(logPrefix+"Error while disconnect", e);
				}
				
				if ( deep_debug ) {
					logMessage = logPrefix+" responseString :"+responseString;
					printOut(logMessage);
					logMessage = "";
				}
			} catch (Exception e) {
				printOutStackTrace("Exception while delete the session ", e);
				status = ERR;
				e.printStackTrace();
			}
		}
		protected String getResponseString() {

			return responseString;
		}
	}

	/**
	 * Builds an SSLContext from the class's own trust manager, with no key managers, and installs
	 * it and the host-name verifier as JVM-wide HttpsURLConnection defaults. This affects every
	 * HTTPS connection opened afterwards in this process, not only this class's connections.
	 */
	void enableSSLForHTTPSConnection() {
		String trustStorePath = null;
		
		EgSSL ssl	=	null;
		ssl = EgSSL.getInstance();
		ssl.enableSSL();
		
		SSLSocketFactory factory	= 	null;
		factory = (SSLSocketFactory)SSLSocketFactory.getDefault();
		
		MyX509TrustManager tm = new MyX509TrustManager();
		KeyManager[] keyManager		=	null;
		TrustManager[] trustManager = new TrustManager[] { tm };
		SSLContext sc = null;
		try {
			// If getInstance fails, sc stays null and the init call below throws. The exception
			// then leaves the method, and the caller's run stops before login.
			sc = SSLContext.getInstance("SSL");
		} catch (NoSuchAlgorithmException e) {
			printOutStackTrace("[enableSSLForHTTPSConnection]", e);
		}

		try {
			sc.init(keyManager, trustManager, new SecureRandom());
		} catch (KeyManagementException e) {
			printOutStackTrace("[enableSSLForHTTPSConnection]", e);
		}
		// Every connection opened from this point uses this socket factory, including the login,
		// data, and logout calls.
		HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

		HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());
	}

	//Product related Properties
	private static final String EMC_DELL_CMPL_REST_OUTPUT			=	"EMC_DELL_CMPL_REST_OUTPUT:";
	
	/**
	 * Section labels, each ending in ':'. The collection methods build the same text inline when
	 * they start and finish each section.
	 */
	private static final String STORAGE_CENTER_CAPACITY_OUTPUT			=	"STORAGE_CENTER_CAPACITY_OUTPUT:";
	private static final String STORAGE_CENTER_ALERTS_OUTPUT			=	"STORAGE_CENTER_ALERTS_OUTPUT:";
	private static final String STORAGE_CENTER_CONTROLLER_OUTPUT			=	"STORAGE_CENTER_CONTROLLER_OUTPUT:";
	private static final String STORAGE_CENTER_CACHE_CARD_OUTPUT			=	"STORAGE_CENTER_CACHE_CARD_OUTPUT:";
	private static final String STORAGE_CENTER_CONTROLLER_PORT_OUTPUT			=	"STORAGE_CENTER_CONTROLLER_PORT_OUTPUT:";
	private static final String STORAGE_CENTER_TEMPERATURE_SENSOR_OUTPUT			=	"STORAGE_CENTER_TEMPERATURE_SENSOR_OUTPUT:";
	private static final String STORAGE_CENTER_VOLTAGE_SENSOR_OUTPUT			=	"STORAGE_CENTER_VOLTAGE_SENSOR_OUTPUT:";
	private static final String STORAGE_CENTER_DISK_OUTPUT			=	"STORAGE_CENTER_DISK_OUTPUT:";
	private static final String STORAGE_CENTER_ENCLOSURE_OUTPUT			=	"STORAGE_CENTER_ENCLOSURE_OUTPUT:";
	private static final String STORAGE_CENTER_ENCLOSURE_IO_PORT_OUTPUT			=	"STORAGE_CENTER_ENCLOSURE_IO_PORT_OUTPUT:";
	private static final String STORAGE_CENTER_REPLICATION_OUTPUT			=	"STORAGE_CENTER_REPLICATION_OUTPUT:";
	private static final String STORAGE_CENTER_VOLUME_OUTPUT			=	"STORAGE_CENTER_VOLUME_OUTPUT:";
	private static final String STORAGE_CENTER_VOLUME_FOLDER_OUTPUT			=	"STORAGE_CENTER_VOLUME_FOLDER_OUTPUT:";
	private static final String STORAGE_CENTER_SERVER_OUTPUT			=	"STORAGE_CENTER_SERVER_OUTPUT:";
	
	private static final String STORAGE_CENTER_CONTROLLER_IO_USAGE_OUTPUT			=	"STORAGE_CENTER_CONTROLLER_IO_USAGE_OUTPUT:";
	private static final String STORAGE_CENTER_CONTROLLER_PORT_IO_USAGE_OUTPUT			=	"STORAGE_CENTER_CONTROLLER_PORT_IO_USAGE_OUTPUT:";
	private static final String STORAGE_CENTER_DISK_IO_USAGE_OUTPUT			=	"STORAGE_CENTER_DISK_IO_USAGE_OUTPUT:";
	private static final String STORAGE_CENTER_VOLUME_IO_USAGE_OUTPUT			=	"STORAGE_CENTER_VOLUME_IO_USAGE_OUTPUT:";
	
	//Seperator
	private static final String SEPERATOR_1 = "~!~";
	/**
	 * SEPERATOR_1 separates the sections of the output line, SEPERATOR_2 separates items within a
	 * section, and SEPERATOR_3 separates a folder's usage reply from the folder's own JSON.
	 */
	private static final String SEPERATOR_2 = "~#~";
	private static final String SEPERATOR_3 = "~$~";
		
	protected static final int ASCII_CODE_FOR_SPACE		= 	32; 
	/**
	 * Used to build the Basic prefix, which ends in one space before the encoded credentials.
	 */
	protected static final String SPACE					= 	new String(" ");
	
	
	/**
	 * Turned on only by a true -useFilter. It makes the worker threads log full replies and
	 * request bodies.
	 */
	boolean deep_debug = false;

	/**
	 * Produces the log prefix, for example "[createSession] :".
	 */
	protected String methodNameTemplate(String name) {
		return "["+name+"] :";
	}

	/**
	 * Every level goes through debugLogToFile using the same line shape, >> [ time ] : [ rptName ]
	 * : [ entity ] : [ LEVEL ] : >> message, and only the level label changes.
	 */
	public void printOut(final String output) {
		printOut(output, true);
	}

	/**
	 * The boolean argument does not change where the message goes: it is always written to the
	 * debug file at DEBUG level.
	 */
	public void printOut(final String output, boolean printInEGLogs) {
		debugLogToFile(">> [ "+MY_SDF.format(new Date())+" ] : [ "+reportingName+" ] : [ "+entity+" ] : [ "+DEBUG+" ] : >> "+output, debugLogSizeLimitInMB);
	}

	public void putInfoMessageToLogfile(final String info) {

		debugLogToFile(">> [ "+MY_SDF.format(new Date())+" ] : [ "+reportingName+" ] : [ "+entity+" ] : [ "+INFO+" ] : >> "+info, debugLogSizeLimitInMB);

	}

	public void putWarningMessageToLogfile(final String warning) {
		debugLogToFile(">> [ "+MY_SDF.format(new Date())+" ] : [ "+reportingName+" ] : [ "+entity+" ] : [ "+WARNING+" ] : >> "+warning, debugLogSizeLimitInMB);
	}

	public void putErrorMessageToLogfile(final String error) {

		debugLogToFile(">> [ "+MY_SDF.format(new Date())+" ] : [ "+reportingName+" ] : [ "+entity+" ] : [ "+ERROR+" ] : >> "+error, debugLogSizeLimitInMB);

	}

	/**
	 * Writes the full stack trace into one string and logs it at ERROR level. If that fails, it
	 * falls back to the exception's toString.
	 */
	public void printOutStackTrace(final String errMsg, final Exception exptn) {
		final String MY_TRACE		= 	"[StackTrace] :"+errMsg+" :";
		String exptnStackTrace		= 	null;
		try {
			StringWriter sw			= 	new StringWriter();
			PrintWriter pw			=	new PrintWriter(sw);
			exptn.printStackTrace(pw);
			exptnStackTrace			=	sw.toString();
			pw.close();
		} catch (Exception e) {
			exptnStackTrace		= 	exptn.toString();
		}

		putErrorMessageToLogfile(MY_TRACE+exptnStackTrace);
	}

	protected static final String TEST_NAME					= "DelCmplRESTBase";
	protected static final String LOG_FILE_NAME				= "DelCmplRESTBaseLog";
	/**
	 * Computed when the class loads, as the install directory plus /agent/logs/ plus the log name.
	 * The rotated copy uses the same path with .1 appended.
	 */
	protected static final String DEBUG_LOG_ABSOLUTE_PATH 	= EgInstallInfo.getInstallDir()+"/agent/logs/"+LOG_FILE_NAME;
	/**
	 * Holds bytes despite its name. The constructor converts -log_size from MB, and debugLogToFile
	 * compares this value with the file length.
	 */
	double debugLogSizeLimitInMB = 5000000;
	protected static final String RETURNING_INFO_MESSAGE		= 		",So returning"; 

	/**
	 * Default window length for the historical requests: 300 seconds. Field initializers run
	 * before the constructor body, so the -mea_period_in_sec value set there is the one that
	 * stays.
	 */
	double lastMeaPeriodInSec = 300.0;
	
	
	/**
	 * Connect timeout in milliseconds. No read timeout is set on any connection, so a slow reply
	 * is limited only by runThread's collectionTimeout.
	 */
	protected static final int DEFAULT_CONNECTION_TIMEOUT			=	500;
	//ContentType
	protected static final String CONTENT_TYPE						= 	"Content-Type";
	/**
	 * Sent on every request, including GETs that have no body.
	 */
	protected static final String CONTENT_TYPE_APPLICATION_JSON		= 	"application/json; charset=utf-8";
	protected static final String ACCEPT							= 	"Accept";
	protected static final String ACCEPT_CONTENT_TYPE_APPLICATION_JSON		= "application/json";
	
	protected static final String X_DELL_API_VERSION	= "x-dell-api-version";
	protected static final String API_VERSION			= "2.0";
		
	
	//REQUEST_TYPE
	protected static final String REQUEST_METHOD_GET			=		"GET";
	protected static final String REQUEST_METHOD_POST			=		"POST";
	
	//PRODUCT RELATED CONSTANTS
	protected static final String AUTHORIZATION				= 	"Authorization";
	/**
	 * Yields "Basic " with one trailing space, which is placed before authEncoded in the login
	 * Authorization header.
	 */
	protected static final String BASIC						= 	"Basic"+SPACE;
	protected static final String SET_COOKIE					= 	"Set-Cookie";
	protected static final String COOKIE						= 	"Cookie";
	protected static final String COLONS						= 	":";
	
	/**
	 * Set once in the constructor and read only by CreateSessionThread.
	 */
	String authEncoded		= null;
	
	//EXCEPTION MESSAGES
	private static final String JSON_OBJECT_PARSING_EXCEPTION_MESSAGE = 	"JSONException while parsing JSONObjects :";
	
	//LOG LEVELS
	protected static final String DEBUG  	= "DEBUG    ";
	/**
	 * Level labels are padded to the same width so the message columns in the log file line up.
	 */
	protected static final String ERROR  	= "ERROR    ";
	protected static final String INFO    = "INFO     ";
	protected static final String CRITICAL  = "CRITICAL ";
	protected static final String WARNING  = "WARNING  ";

	// Appends to the debug log; the log is rotated to ".1" once it reaches the size limit (bytes)
	public static synchronized void debugLogToFile(String message, double strLogSizeLimitInMB) {
		// Being static and synchronized, only one thread in the JVM writes at a time. The file is
		// opened for append and closed again for each message.
		try {
			PrintWriter pw = null;
			String logFileName = DEBUG_LOG_ABSOLUTE_PATH;
			File logFile = new File(logFileName);
			if ( logFile != null && logFile.exists() ) {
				// For example, with the default 5000000 bytes, the first message after the file
				// reaches that size deletes any old .1 file, renames the current file to .1, and
				// starts a new file.
				if ( logFile.length() >= strLogSizeLimitInMB ) {

					String logFileName1 = DEBUG_LOG_ABSOLUTE_PATH+".1";
					File logFile1 = new File(logFileName1);
					if ( logFile1 != null && logFile1.exists()) {
						logFile1.delete();
					}
					EgInstallInfo.fileRename(logFileName, logFileName1);
				}
			}

			try {
				pw = new PrintWriter(new FileWriter(logFileName,true));
			} catch (Exception e) {
				if ( pw != null ) {
					pw.close();
				}
				pw = null;
				return;
			}

			pw.println(message);
			pw.close();
		} catch (Exception e) {
			// A failure is reported by calling this same method again with a new message.
			debugLogToFile("[debugLogToFile] : Exception is : "+e.toString(), strLogSizeLimitInMB);
		}
	}

	// Splits on any of the delimiter characters and joins the tokens with the replacement
	public String replaceAll(String source, String delimiter, String replacement) {
		// For example, replaceAll("a\r\nb", "\r\n", "") gives "ab". A run of consecutive delimiter
		// characters counts as a single gap.
		StringTokenizer tokenizer = new StringTokenizer(source, delimiter);
		String result;
		try {
			result = tokenizer.nextToken();
		} catch (NoSuchElementException e) {
			// When there are no tokens, because the source is empty or made only of delimiters,
			// the source is returned unchanged. For example, "\n" stays "\n".
			return source;
		}
		while (tokenizer.hasMoreTokens()) {
			result = result + replacement + tokenizer.nextToken();
		}
		return result;
	}

	/**
	 * Local time with no zone field. The time methods add the +hh:mm or -hh:mm offset themselves.
	 */
	protected static final String DELL_COMPELLENT_TIME_FORMAT 	= 		"yyyy-MM-dd'T'HH:mm:ss";
	/**
	 * NULL and NONE are compared case-insensitively, both for flag parsing and for cleaning JSON
	 * values.
	 */
	protected static final String NULL 				= "null";
	protected static final String NONE 				= "none";
	
	String strGetHistoricalFilterFlag	= null;
	/**
	 * Decided once in the constructor. It makes every historical request body come from the filter
	 * file.
	 */
	boolean getHistoricalFilterFlag			= false;
	protected static final String HYPHEN			=	"-";
	
	/**
	 * Builds the POST body for GetHistoricalIoUsage from the two window times. When the file flag
	 * is on it returns the first line of the filter file instead, and the time arguments are not
	 * used.
	 */
	private String getHistoricalFilter(String last_mea_time, String current_mea_time, String historicCapacityReq) {
		if ( getHistoricalFilterFlag ) {
			return getHistoricalFilterFromFile();
		}
		
		String methodName = "getHistoricalFilter";
		String logPrefix = methodNameTemplate(methodName);

		String postDataTemplate = "";
		
		// For example, with a start of 10:10:42 and an end of 10:15:42 on the same day and offset
		// +05:30, the body is {"HistoricalFilter":{"EndTime": "...T10:15:42+05:30","StartTime":
		// "...T10:10:42+05:30"}}. A null start time is written as the text null.
		StringBuilder query	=	new StringBuilder();
		query.append("{");
		query.append("\"HistoricalFilter\":{");
		query.append("\"EndTime\": \"" + current_mea_time + "\",");
		query.append("\"StartTime\": \"" + last_mea_time + "\"");
		query.append("}");
		query.append("}");

		String query_str = query.toString();

		printOut(logPrefix+" HistoricalFilter from auto :"+query_str);
		
		return query_str;
	}
	
	private String getHistoricalFilterFromFile() {
		String methodName = "getHistoricalFilterFromFile";
		String logPrefix = methodNameTemplate(methodName);
		String postDataTemplate = "";
		
		// Returns whatever the file reader gave, including null when the file is missing or empty.
		postDataTemplate	=	execCommandDuplicate();
		
		printOut(logPrefix+" HistoricalFilter from file :"+postDataTemplate);
		return postDataTemplate;
	}
	
	// Reads the first line of the historical filter file
	public String execCommandDuplicate() {
		// Returns the first line of the filter file under the install directory's lib folder. It
		// returns null when the file cannot be opened or has no lines, and the POST thread that
		// receives a null body then ends with ERR.
		String methodName = "execCommandDuplicate";
		String logPrefix = methodNameTemplate(methodName);
		String returnString = null;
	    String str = null;
	    try {
	      BufferedReader br = new BufferedReader(
	      new InputStreamReader(
	      new FileInputStream(EgInstallInfo.getInstallDir()+ "/lib/"+"eGDellHistoricalFilter")
	      ));
	      
	      if ((str = br.readLine()) != null) {
	    	  returnString = str;
	    	  return returnString;
	      }
	    }
	    catch (Exception exception2) {
	      printOutStackTrace(logPrefix+"Exception while read the file with BufferedReader ", exception2);
	      exception2.printStackTrace();
	    }
	    
	    return returnString;
	}
	
}
