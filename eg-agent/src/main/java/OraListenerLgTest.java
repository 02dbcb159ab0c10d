/*
 * Checks the health of one or more Oracle listeners by running a platform-specific lsnrctl wrapper
 * script and parsing what it prints. It reports four values per listener: log status, log file
 * size, availability and uptime. The constructor reads and normalises the monitor parameters,
 * builds the listener name list and optional log directory list, and loads localized output
 * markers, so it must run before computeMeasures. Each computeMeasures call first consults
 * ConnectionManager for the version, Data Guard role and Oracle home, and may stop early. It then
 * runs the script once per listener and scans the output lines for the uptime line, TNS-12541
 * errors, the log_directory path and the log_status value. Fields such as oracleHomeAvailable,
 * isInitCheckNeeded and the message counters persist between calls, so earlier runs decide what
 * later runs skip or log.
 */
import com.eg.EgCrypt;
import com.eg.EgDbInfo;
import com.eg.EgInstallInfo;
import com.eg.EgLangInfo;
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Checks the Oracle listener through lsnrctl and reports the log status, log file size, availability and uptime
 * of each configured listener.
 */
public class OraListenerLgTest extends GenericTest {
	
	private static final int			listnerMeasureCount	= 4;
	
	/**
	 * Created in the constructor and used in computeMeasures to run the lsnrctl wrapper script and
	 * collect its output lines.
	 */
	EgUtilities							egu;
	/**
	 * Comes from the oracleHome parameter; when that is blank, NULL or none, it is looked up
	 * through ConnectionManager. It is then rewritten with the platform's separator before being
	 * passed to the script.
	 */
	private String						oracle_Home			= "";
	private String						orclSID				= "";
	private String						sys_OS				= "";
	/**
	 * Unix-only environment for the script run: slot 0 receives PATH and slot 1 LD_LIBRARY_PATH
	 * just before the command is built. The Windows branch leaves both slots null.
	 */
	private String[]					envp				= new String[2];
	private String						userName			= "";
	/**
	 * Decrypted with EgCrypt in the constructor unless it is blank, NULL or none, in which case it
	 * becomes empty.
	 */
	private String						userPasswd			= "";
	
	/**
	 * isOracle12c and isCDB are set only from the version list that ConnectionManager returns;
	 * once true they are never reset.
	 */
	private boolean						isOracle12c			= false;
	private boolean						isCDB				= false;
	private boolean						isFirstTime			= true;
	/**
	 * Stays null until the constructor copies EgLanguageHelper.encoding. On Windows a non-empty
	 * value is handed to the command runner so the output is decoded with it.
	 */
	String								encodingFormat		= null;
	String								startString			= "START DATE";
	/**
	 * Markers searched for in lsnrctl output. The constructor replaces each one with the string
	 * the language file holds for lsnrctl, and keeps the English default when the lookup gives
	 * null or blank.
	 */
	String								tnsString			= "TNS";
	String								tnsErrorString		= "TNS-12541";
	String								noListenerString		= "no listener";
	String								listenerParamLogDir		= "LISTENER parameter \"log_directory\"";
	String								listenerParamLogStatus	= "parameter \"log_status\"";
	
	/**
	 * Localized labels with English defaults. setToStrLang is cut off the end of a parsed log path
	 * when the path still ends with it.
	 */
	String								upTimeStrLang			= "Uptime";
	String								versionStrLang			= "Version";
	String								setToStrLang			= "set to";
	
	/**
	 * Once true, the Oracle home resolution in computeMeasures is skipped on later calls. While
	 * false, the run goes to the branch that reports -1 for every measure.
	 */
	boolean								oracleHomeAvailable		= false;
	/**
	 * Raw listener_log_dir parameter: comma-separated directories, matched to listener names by
	 * position. For example, "/logs/a,/logs/b" pairs /logs/a with the first listener and /logs/b
	 * with the second.
	 */
	private String						listnerLogFileLocation	= null;
	/**
	 * True when no directory was configured; the log directory is then parsed from the
	 * log_directory line of the lsnrctl output instead.
	 */
	boolean								useDefaultLogFilePath	= true;
	/**
	 * Defaults to true and is set false for major version 11 or higher. When false, the last
	 * segment of the parsed log path is replaced with trace.
	 */
	boolean								isOracle10G				= true;
	boolean								isOracleVersionDiscovered	= false;
	/**
	 * False when listener_name is blank, NULL or none, in which case listenerList holds only the
	 * default name LISTENER.
	 */
	private boolean						useListenerAlias			= true;
	/**
	 * Throttle shared by several INFO messages. A message is written when the counter is 0 or
	 * above the limit; the counter is then reset to 0 and incremented. With limit 3 the message
	 * appears on calls 1, 5, 9 and so on.
	 */
	private int							msgLogCounter				= 0;
	private boolean						isMultitenantDb				= false;
	private boolean						isDataguardEnabled			= false;
	/**
	 * Separate throttle for the missing Oracle home message on a mounted standby, so it does not
	 * interfere with msgLogCounter.
	 */
	private int							orclHomeMsgLogCounter		= 0;
	/**
	 * Stays true until ConnectionManager returns a version list with more than two entries. Until
	 * then the Data Guard and version checks are repeated on every call.
	 */
	private boolean						isInitCheckNeeded			= true;
	/**
	 * Upper-cased listener names that drive the per-listener loop; each name is also the base name
	 * of the log file looked up, for example LISTENER.log.
	 */
	private ArrayList					listenerList				= new ArrayList();
	private ArrayList					logFileDirList				= new ArrayList();
	/**
	 * Decides whether more than one listener name is read from the parameter. It also decides
	 * whether measures are added under the listener name or as a single unnamed row.
	 */
	private boolean						isMultipleListener			= false;
	
	/**
	 * Raw ssl parameter. Only isSSLEnabled, derived from it, is read after construction.
	 */
	private String						isSSL			= "";
	private String						trustStorePath		= "";
	private String						trustStoreType		= "";
	private String						trustStorePassword	= "";
	private boolean						isSSLEnabled			= false;
	
	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
	/**
	 * Formats the timestamp in printOut lines, for example 05/03/2024 14:07:09.123 under the
	 * pattern above.
	 */
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);

	/**
	 * Filled in computeMeasures only when SSL is on and all trust store details are non-empty. It
	 * is then passed to the SSL overloads of the ConnectionManager calls.
	 */
	private Hashtable	sslParametersHT		= new Hashtable();
	
	/**
	 * Reads every monitor parameter once. Placeholder values NULL and none, matched
	 * case-insensitively, are treated as unset, and the two passwords are decrypted. The
	 * constructor builds the listener and directory lists and resolves the localized markers that
	 * computeMeasures relies on.
	 */
	public OraListenerLgTest(String args[]) {

		super(args);

		setMeasureCount(measureCount);
		orclSID = getValueForParam("info"); // getting SID from monitor parameter
		oracle_Home = getValueForParam("oracleHome");// getting oracleHome from monitor parameter
		userName = getValueForParam("user");// getting userName from monitor parameter
		userPasswd = getValueForParam("password");// getting password from monitor parameter
		listnerLogFileLocation = getValueForParam("listener_log_dir");// getting listener log directories from
		// monitor parameter
		String listenerAlias = getValueForParam("listener_name");// getting Listener alias from monitor parameter
		String isMultiList = getValueForParam("Is_multiple_listeners");// getting multiple listener flag from monitor parameter
		isSSL = getValueForParam("ssl");
		
		//set the flag for ssl
		if(null != isSSL && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y"))) {
			isSSLEnabled = true;
		}else{
			isSSLEnabled = false;
		}
		
		
		trustStorePath = getValueForParam("truststore_path");
		// Each trust store field falls back to an empty string. An empty string later blocks
		// building the SSL parameter table.
		if (trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none")) {
			trustStorePath = "";
		}
		
		trustStoreType = getValueForParam("truststore_type");
		if (trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none")) {
			trustStoreType = "";
		}
		
		trustStorePassword = getValueForParam("truststore_password");
		if (trustStorePassword == null || trustStorePassword.equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none")) {
			trustStorePassword = "";
		}else{
			// Only a real value is decrypted, so NULL or none never reaches EgCrypt.decrypt.
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);
		}
		
		if (userName == null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none")) {
			userName = "";
		}
		if (userPasswd == null || userPasswd.equalsIgnoreCase("NULL") || userPasswd.equalsIgnoreCase("none")) {
			userPasswd = "";
		}else{
			userPasswd = EgCrypt.decrypt(userPasswd);
		}
		// if the user provided the listener location information
		if (listnerLogFileLocation == null || listnerLogFileLocation.trim().length() == 0 || listnerLogFileLocation.equalsIgnoreCase("NULL") || listnerLogFileLocation.equalsIgnoreCase("none")) {
			useDefaultLogFilePath = true;
		} else {
			useDefaultLogFilePath = false;
			isOracleVersionDiscovered = true;
		}
		// if user provided multiple listener information to monitor more listener for a particular database server
		if (isMultiList != null
				&& (isMultiList.trim().equalsIgnoreCase("true") || isMultiList.trim().equalsIgnoreCase("y") || isMultiList
						.trim().equalsIgnoreCase("yes"))) {
			isMultipleListener = true;
		}
		// If user configure the Listener name
		if (listenerAlias == null || listenerAlias.trim().length() == 0 || listenerAlias.equalsIgnoreCase("NULL") || listenerAlias.equalsIgnoreCase("none")) {
			useListenerAlias = false;
		} else {
			// The whole value is trimmed and upper-cased, then split on commas. For example,
			// "lsnr1,lsnr2" yields LSNR1 and LSNR2 when multiple listeners are enabled.
			listenerAlias = listenerAlias.trim().toUpperCase();
			StringTokenizer ST = new StringTokenizer(listenerAlias, ",");
			String listName = "";
			while (ST.hasMoreElements()) {
				// The Name should be separated by , when we provide for the multiple listener
				// monitoring
				listName = ST.nextToken();
				listenerList.add(listName);
				// Without the multiple-listener flag, only the first name in the list is kept.
				if (!isMultipleListener)
					break;
			}
		}
		// default listener is selected use the "LISTENER" string as listener name
		if (!useListenerAlias) {
			listenerList.add("LISTENER");
		}

		System.out.println("Listener log directory input from user   :" + this.listnerLogFileLocation);

		setSid(orclSID);
		egu = EgUtilities.createInstance();
		// Upper-cased so later checks can test for the WIN prefix to pick the Windows batch script
		// over the Unix shell script.
		sys_OS = System.getProperty("os.name").toUpperCase();
		
		// The encoding is loaded once per process; the isDone flag lets later instances reuse
		// EgLanguageHelper.encoding.
		if( ! EgLanguageHelper.isDone)		
			EgLanguageHelper.getEncodingFormat();
		
		encodingFormat = EgLanguageHelper.encoding;
		System.out.println("encodingFormat  :" + encodingFormat);

		// Each lookup goes through getStringFromLangFile, which gives an empty string on failure,
		// so a blank result falls back to the English marker.
		upTimeStrLang = getStringFromLangFile("Uptime");
		if (upTimeStrLang == null || upTimeStrLang.trim().length() == 0) {
			upTimeStrLang = "Uptime";
		}
		tnsString = getStringFromLangFile("TNS");
		if (tnsString == null || tnsString.trim().length() == 0) {
			tnsString = "TNS";
		}
		tnsErrorString = getStringFromLangFile("no listener");
		if (tnsErrorString == null || tnsErrorString.trim().length() == 0) {
			tnsErrorString = "no listener";
		}
		noListenerString = getStringFromLangFile("no listener");
		if (noListenerString == null || noListenerString.trim().length() == 0) {
			noListenerString = "no listener";
		}
		listenerParamLogDir = getStringFromLangFile("LISTENER parameter \"log_directory\"");
		if (listenerParamLogDir == null || listenerParamLogDir.trim().length() == 0) {
			listenerParamLogDir = "LISTENER parameter \"log_directory\"";
		}
		listenerParamLogStatus = getStringFromLangFile("parameter \"log_status\"");
		if (listenerParamLogStatus == null || listenerParamLogStatus.trim().length() == 0) {
			listenerParamLogStatus = "parameter \"log_status\"";
		}

		versionStrLang = getStringFromLangFile("Version");
		if (versionStrLang == null || versionStrLang.trim().length() == 0) {
			versionStrLang = "Version";
		}

		setToStrLang = getStringFromLangFile("set_to");
		if (setToStrLang == null || setToStrLang.trim().length() == 0) {
			setToStrLang = "set to";
		}
		// if the user provided the listener location information
		if (!useDefaultLogFilePath) {
			StringTokenizer ST = new StringTokenizer(this.listnerLogFileLocation, ",");
			String locName = "";
			while (ST.hasMoreElements()) {
				locName = ST.nextToken();
				logFileDirList.add(locName);
			}
		}

	}
	/**
	 * Writes a debug line to standard output carrying the current time, reportingName and entity.
	 */
	public void printOut(String pLog) {
		System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ]  : [ "+reportingName+" ] : [ "+entity+" ] : [ DEBUG ] : >> "+pLog);
	}
	/**
	 * Runs one collection cycle in a fixed order. It prepares SSL details, checks the version and
	 * Data Guard state once, stops early for a mounted standby without a home, a PDB or a
	 * directory-count mismatch, and resolves the Oracle home. It then runs lsnrctl once per
	 * listener and adds a four-value measure row for each.
	 */
	public void computeMeasures(Hashtable measureTable) {

		String listenerAliasName = "";
		String logFileLocation = "";

		if(isSSLEnabled){
			printOut("SSL enabled");

			// SSL parameters are built only when path, type and password are all non-empty.
			// Otherwise the non-SSL values of sslParametersHT are never set and only a debug line
			// is printed.
			if(trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0){
				String protocol = "tcps";
				String targetHost  = this.targetHost;
				String portNo = this.portNo;
				String orclSID = this.orclSID;
				// The SID is used as the service name. For example, host db1, port 2484 and SID
				// ORCL give
				// jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=tcps)(HOST=db1)(PORT=2484))(CONNECT_DATA=(SERVICE_NAME=ORCL))).
				String urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+targetHost+")(PORT="+portNo+"))(CONNECT_DATA=(SERVICE_NAME="+orclSID+")))";

				this.sslParametersHT.put("isSSLEnabled", "True");
				this.sslParametersHT.put("urlWithSSL", urlWithSSL);
				this.sslParametersHT.put("trustStorePath", trustStorePath);
				this.sslParametersHT.put("trustStoreType", trustStoreType);
				this.sslParametersHT.put("trustStorePassword", trustStorePassword);
				this.sslParametersHT.put("egReportName", reportingName);
				this.sslParametersHT.put("eGTestName", entity);
			}else{
				printOut("Please provide valid key store details");
			}
			
			
		}else{
			printOut("SSL is not enabled");
		}

		// checking whether this is Data Guard database or not
		if (isInitCheckNeeded) {

			// SSL and non-SSL calls differ only in the extra sslParametersHT argument; the same
			// split is repeated for the Data Guard status and the Oracle home lookup.
			if (isSSLEnabled) {
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability( this.entity, this.targetHost, this.portNo, this.orclSID, this.userName, this.userPasswd, this.debug, this.reportingName, this.sslParametersHT);
			}else{
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability( this.entity, this.targetHost, this.portNo, this.orclSID, this.userName, this.userPasswd, this.debug, this.reportingName);
			}
		
			ArrayList versionList = new ArrayList();
			// The list is keyed by reportingName:SID. Slot 0 is read as an Integer major version,
			// slot 1 as a CDB flag string and slot 2 as a multitenant flag string. For example,
			// [12, "true", "true"] sets isOracle10G false and isOracle12c, isCDB and
			// isMultitenantDb true.
			versionList = ConnectionManager.getOracleVersionDetail(this.reportingName + ":" + this.orclSID);
			if (versionList != null && versionList.size() > 2) {
				int dbMajorVersion = ((Integer) versionList.get(0)).intValue();
				String isCDBbStr = (String) versionList.get(1);
				if (isCDBbStr.equalsIgnoreCase("true")) {
					this.isCDB = true;
				}
				// For example, major version 10 keeps the pre-11 log path, while 11 or higher
				// switches to the trace-folder rewrite.
				if (dbMajorVersion < 11) {
					this.isOracle10G = true;
				} else if (dbMajorVersion >= 11) {
					this.isOracle10G = false;
				}
				if (dbMajorVersion >= 12) {
					this.isOracle12c = true;
					// The multitenant flag is read only for version 12 or higher, so older
					// databases never count as multitenant.
					String multiTenantsStr = (String) versionList.get(2);
					if (multiTenantsStr.equalsIgnoreCase("true")) {
						this.isMultitenantDb = true;
					}
				}
				isInitCheckNeeded = false;

			} else {
				// This message uses a limit of 5, so with the shared counter it appears on calls
				// 1, 7, 13 and so on while the version stays unknown.
				if (this.msgLogCounter > 5 || this.msgLogCounter == 0) {
					logToErrorFile("INFO ", entity + " Couldn't able to find oracle version, versionList :"
							+ versionList,
							" targetHost:" + this.targetHost + " reportingName :" + reportingName
									+ " Port :" + this.portNo + " SID :" + this.orclSID);

					this.msgLogCounter = 0;
				}
				this.msgLogCounter++;
			}

		}
		if (this.isDataguardEnabled) {

			Hashtable dataGuardStatusHT = new Hashtable();

			if (isSSLEnabled) {
				dataGuardStatusHT = ConnectionManager.getDataGuardStatus( this.entity, this.targetHost, this.portNo, this.orclSID, this.userName, this.userPasswd, this.debug, this.reportingName, this.sslParametersHT);
			}else{
				dataGuardStatusHT = ConnectionManager.getDataGuardStatus( this.entity, this.targetHost, this.portNo, this.orclSID, this.userName, this.userPasswd, this.debug, this.reportingName);
			}

			// A missing or empty status table ends the call with no measures added for any
			// listener.
			if (dataGuardStatusHT == null || dataGuardStatusHT.size() == 0) {
				return;
			}
			ArrayList dataGuardStatusList = (ArrayList) dataGuardStatusHT.get(this.reportingName
					+ ":" + this.orclSID);
			if (dataGuardStatusList == null || dataGuardStatusList.size() <= 0) {
				return;
			}

			// Slot 2 of the status list is read as the database role and slot 3 as the open mode.
			String dbRole = (String) dataGuardStatusList.get(2);
			String dbOpenMode = (String) dataGuardStatusList.get(3);

			// reset the log counter when the database is primary or not mounted
			if (dbRole.equalsIgnoreCase("PRIMARY") || !dbOpenMode.equalsIgnoreCase("MOUNTED")) {
				if (this.orclHomeMsgLogCounter > 0) {
					this.orclHomeMsgLogCounter = 0;
				}
			}
			// if the database is in MOUNTED state of the db and Oracle home is mandatory
			if (dbOpenMode.equalsIgnoreCase("MOUNTED") && !dbRole.equalsIgnoreCase("PRIMARY")) {
				if (this.oracle_Home == null || this.oracle_Home.equalsIgnoreCase("NULL")
						|| this.oracle_Home.equalsIgnoreCase("none")) {

					if (this.orclHomeMsgLogCounter > 3 || this.orclHomeMsgLogCounter == 0) {
						logToErrorFile("INFO",
								"OraListenerLgTest Oracle Home can not be none in secondary of Oracle Data guard setup , Configure the Oracle Home : ",
								"targetHost:" + this.targetHost + " reportingName :" + reportingName
										+ " Port :" + this.portNo + " SID :" + this.orclSID);
						this.orclHomeMsgLogCounter = 0;
					}
					this.orclHomeMsgLogCounter++;
					return;

				}
			}
		}

		// A multitenant database that is not the container (a PDB) is skipped. The method marks
		// isNewDynamicInfoTest and returns without measures.
		if (this.isMultitenantDb && !this.isCDB) {
			this.isNewDynamicInfoTest = true;
			if (this.msgLogCounter > 3 || this.msgLogCounter == 0) {
				logToErrorFile("INFO", "OraListenerLgTest doesnot run for PDB : ", "targetHost:"
						+ this.targetHost + " reportingName :" + this.reportingName + " Port :"
						+ this.portNo + " SID :" + this.orclSID);
				this.msgLogCounter = 0;
			}
			this.msgLogCounter++;
			return;
		}

		// The home is resolved only until it is known once. A configured value is trusted without
		// a lookup, while a blank one triggers the ConnectionManager query.
		if (this.oracleHomeAvailable == false) {
			if (oracle_Home == null || oracle_Home.equalsIgnoreCase("NULL") || oracle_Home.equalsIgnoreCase("none") || oracle_Home.trim().length() == 0) {

				// Blanked first so that a failed lookup leaves an empty home rather than the NULL
				// or none placeholder.
				oracle_Home = "";
					String oracleHome = "";

					if (isSSLEnabled) {
						oracleHome = ConnectionManager.getOracleHome(this.entity, this.targetHost, this.portNo, this.orclSID, this.userName, this.userPasswd, false, this.sslParametersHT);

					}else{
						oracleHome = ConnectionManager.getOracleHome(this.entity, this.targetHost, this.portNo, this.orclSID, this.userName, this.userPasswd, false);
					}
					if (oracleHome != null && oracleHome.trim().length() > 0) {
						this.oracle_Home = oracleHome;
						this.oracleHomeAvailable = true;
					} else {
						this.oracleHomeAvailable = false;
					}
			} else {
				this.oracleHomeAvailable = true;
			}
		}

		// Diagnostic lines print the effective configuration on each call, tagged with host,
		// report name, port and SID.
		System.out.println(entity + ":isMultipleListener:" + isMultipleListener + " ::targetHost:"
				+ this.targetHost + "  reportingName :" + this.reportingName + " Port :"
				+ this.portNo + " SID :" + this.orclSID);
		System.out.println(entity + ":useDefaultLogFilePath:" + useDefaultLogFilePath
				+ " ::targetHost:" + this.targetHost + "  reportingName :" + this.reportingName
				+ " Port :" + this.portNo + " SID :" + this.orclSID);
		System.out.println(entity + ":logFileDirList:" + logFileDirList + " ::targetHost:"
				+ this.targetHost + "  reportingName :" + this.reportingName + " Port :"
				+ this.portNo + " SID :" + this.orclSID);
		System.out.println(entity + ":listenerList:" + listenerList + " ::targetHost:"
				+ this.targetHost + "  reportingName :" + this.reportingName + " Port :"
				+ this.portNo + " SID :" + this.orclSID);
		System.out.println(entity + ":oracle_Home:" + oracle_Home + " ::targetHost:"
				+ this.targetHost + "  reportingName :" + this.reportingName + " Port :"
				+ this.portNo + " SID :" + this.orclSID);

		// When directories are configured, their count must equal the number of listeners. For
		// example, two listeners with one directory log a throttled message and end the call with
		// no measures.
		if (!this.useDefaultLogFilePath && listenerList.size() != logFileDirList.size()) {
			if (this.msgLogCounter > 3 || this.msgLogCounter == 0) {
				logToErrorFile("INFO",
						"OraListenerLgTest Listener log directory should be configured for each of the listeners: ",
						"targetHost:" + this.targetHost + " reportingName :" + reportingName
								+ " Port :" + this.portNo + " SID :" + this.orclSID);
				this.msgLogCounter = 0;
			}
			this.msgLogCounter++;
			return;
		}

		String listenerCommand = "";
		if (oracleHomeAvailable) {
			try {
				// On Windows, forward slashes become backslashes and one trailing backslash is
				// dropped. For example, C:/oracle/db/ becomes C:\oracle\db, giving the command
				// <installDir>\lib\lsnrctl.bat C:\oracle\db ORCL with a trailing space.
				if (sys_OS.trim().startsWith("WIN")) {
					oracle_Home = oracle_Home.replace('/', '\\');
					if (oracle_Home.endsWith("\\")) {
						oracle_Home = oracle_Home.substring(0, oracle_Home.lastIndexOf("\\"));
					}
					listenerCommand = EgInstallInfo.getInstallDir() + "\\lib\\lsnrctl.bat"
							+ " " + oracle_Home + " " + orclSID + " ";
				} else {
					oracle_Home.replace('\\', '/');
					// On Unix the home always ends with a slash. For example, /u01/app/oracle
					// becomes /u01/app/oracle/ before it is placed into
					// <installDir>/bin/lsnrctl.sh.
					if (!oracle_Home.endsWith("/")) {
						oracle_Home += "/";
					}
					// PATH holds only the install bin directory and /bin, so the script must find
					// its tools there or resolve them itself from the Oracle home.
					envp[0] = "PATH=" + EgInstallInfo.getInstallDir() + "/bin" + ":/bin";
					envp[1] = "LD_LIBRARY_PATH=/usr/lib";
					listenerCommand = EgInstallInfo.getInstallDir() + "/bin/lsnrctl.sh" + " "
							+ oracle_Home + " " + orclSID + " ";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println(entity + ":listenerCommand:" + listenerCommand + " ::targetHost:"
					+ this.targetHost + "  reportingName :" + this.reportingName + " Port :"
					+ this.portNo + " SID :" + this.orclSID);

			// Each listener gets its own command run and measure row. All per-listener results
			// start at 0 or empty, so an unparsed value stays 0.
			for (int listInd = 0; listInd < listenerList.size(); listInd++) {

				double availability = 0;
				double logFileStatus = 0;
				double logFileSize = 0;
				String logStatusOnOff = "";
				long uptimeThreshold = 0;
				ArrayList outputList = new ArrayList();
				ArrayList finalArrayList = new ArrayList();
				int failed = 0;
				logFileLocation = "";
				String uptimeStr = "";
				String logFileLoc = "";
				listenerAliasName = (String) listenerList.get(listInd);

				// the command already ends with a space
				String inputCmd = listenerCommand + listenerAliasName;
				if (!this.useDefaultLogFilePath) {
					// Safe by position, because an earlier check returns when the two lists differ
					// in size.
					logFileLocation = (String) logFileDirList.get(listInd);
				}

				System.out.println(entity + ":listenerAliasName:" + listenerAliasName
						+ " ::targetHost:" + this.targetHost + "  reportingName :"
						+ this.reportingName + " Port :" + this.portNo + " SID :" + this.orclSID);
				System.out.println(entity + ":logFileLocation:" + logFileLocation + " ::targetHost:"
						+ this.targetHost + "  reportingName :" + this.reportingName + " Port :"
						+ this.portNo + " SID :" + this.orclSID);
				System.out.println(entity + ":cmdToExecute:" + inputCmd + " ::targetHost:"
						+ this.targetHost + "  reportingName :" + this.reportingName + " Port :"
						+ this.portNo + " SID :" + this.orclSID);

				// Marking the home unavailable does not stop this loop. It only makes the next
				// call repeat the home resolution.
				if(oracle_Home == null || oracle_Home.equalsIgnoreCase("NULL") || oracle_Home.equalsIgnoreCase("none") || oracle_Home.trim().length() == 0){
					oracleHomeAvailable=false;
				}
				if (sys_OS.trim().startsWith("WIN")) {
					if(this.encodingFormat !=null && this.encodingFormat.length()>0){
						outputList=egu.getExecOutputLines(inputCmd, this.encodingFormat);
					}else{
						outputList=egu.getExecOutputLines(inputCmd);
					}
					
				} else {
					// Unix runs always pass envp; Windows runs pass only the command and, when
					// known, the encoding.
					outputList = egu.getExecOutputLinesForUnix(inputCmd, envp);
				}

				if (debug) {
					System.out.println("OraListenerLgTest output: " + outputList);
				}
				
				// The first element of the returned list is treated as the list of output lines. A
				// null or empty result ends the whole call, so later listeners get no row.
				if (outputList != null && outputList.size() != 0) {

					String opString = "";
					String line1 = "";
					ArrayList outputStrArray = (ArrayList) outputList.get(0);
					if (outputStrArray != null && outputStrArray.size() != 0) {
						int size = outputStrArray.size();
						opString = "";
						line1 = "";
						if (debug) {
							System.out.println("size of outputList (ArrayList)   " + size);
						}
						// Lines are trimmed and blanks skipped. The scan stops at the first line
						// holding the localized or English Uptime label, so TNS errors are only
						// noticed on lines before it.
						for (int i = 0; i < size; i++) {
							line1 = (String) outputStrArray.get(i);
							line1 = line1.trim();
							if (line1.length() == 0) {
								continue;
							}

							// Finding an uptime line is the only way availability becomes 100 and
							// failed becomes 1.
							if (line1.indexOf(upTimeStrLang) > -1) {
								availability = 100;
								failed = 1;
								uptimeStr = line1;
								break;
							} else if (line1.indexOf("Uptime") > -1) {
								availability = 100;
								failed = 1;
								uptimeStr = line1;
								break;
							}
							// Localized TNS-12541 check: a line with the TNS marker, the error
							// marker and the no-listener text after it sets availability and
							// failed to 0 and logs the output.
							if (line1.indexOf(tnsString) > -1) {
								if (line1.indexOf(tnsErrorString) > -1
										&& line1.substring(tnsErrorString.length(), line1.length())
												.trim().indexOf(noListenerString) > -1) {

									availability = 0;
									failed = 0;
									System.out.println("TNS-12541--Listener Not Found   :");
									logToErrorFile("Error : ", "OraListenerLgTest  ",
											" TNS-12541--Listener Not Found  Error: " + outputList);
								}
							} else if (line1.indexOf("TNS") > -1
									&& line1.indexOf("TNS-12541") > -1
									&& line1.substring(10, line1.length()).trim().indexOf(
											"no listener") > -1) {

								availability = 0;
								failed = 0;
								System.out.println("TNS-12541--Listener Not Found   :");
								logToErrorFile(
										"Error : ",
										"OraListenerLgTest  ",
										" TNS-12541--Listener Not Found  Error: "
												+ outputList
												+ " targetHost:"
												+ this.targetHost
												+ " reportingName :"
												+ this.reportingName
												+ " Port :" + this.portNo + " SID :" + this.orclSID);
							}
						}

						if (availability == 100) {
							try {
								uptimeStr = uptimeStr.trim();
								if (debug) {
									System.out.println("Uptime String is   :" + uptimeStr);
								}
								StringTokenizer tokenizer = new StringTokenizer(uptimeStr, " ");
								String oraversionStr = null;
								if (debug) {
									System.out.println("Count Token :" + tokenizer.countTokens());
								}
								String dayStr = "";
								String hourStr = "";
								String minuteStr = "";

								// More than eight tokens are required. For example, "Uptime 3 days
								// 4 hr. 5 min. 6 sec" has nine, giving 3*1440 + 4*60 + 5 = 4565
								// minutes; the seconds are ignored.
								if (tokenizer.hasMoreTokens() && tokenizer.countTokens() > 8) {
									oraversionStr = tokenizer.nextToken().trim();// Uptime

									dayStr = tokenizer.nextToken().trim();// day

									oraversionStr = tokenizer.nextToken().trim(); // days

									hourStr = tokenizer.nextToken().trim(); // hour

									oraversionStr = tokenizer.nextToken().trim(); // hours

									minuteStr = tokenizer.nextToken().trim(); // minute

									oraversionStr = tokenizer.nextToken().trim(); // minutes

									// Non-numeric day, hour or minute tokens count as 0 through
									// convertStringToLong rather than aborting the parse.
									uptimeThreshold = convertStringToLong(dayStr)
											* 24
											* 60
											+ convertStringToLong(hourStr)
											* 60
											+ convertStringToLong(minuteStr);
								}

								System.out.println("Current Listener starts  " + uptimeThreshold
										+ "minutes  ");

							} catch (Exception e) {
								// A parsing exception ends the whole call, so neither this
								// listener nor any later one gets a measure row.
								logToErrorFile("Error : ", "OraListenerLgTest  ",
										" Failed to convert Date & Time format " + e
												+ " targetHost:" + this.targetHost + " reportingName :"
												+ this.reportingName + " Port :" + this.portNo + " SID :"
												+ this.orclSID);
								e.printStackTrace();
								return;
							}

							// Second pass over all lines, untrimmed, to pick up the log directory
							// and log status. It runs only when the listener is up.
							for (int i = 0; i < size; i++) {
								line1 = (String) outputStrArray.get(i);
								String logDirectoryString = null;
								// The branch for the localized log_directory marker. A
								// user-configured directory replaces the parsed one entirely.
								if (line1.indexOf(this.listenerParamLogDir) > -1) {
									if (this.useDefaultLogFilePath) {
										// The path starts six characters after "set", the length
										// of "set to", and drops the last character of the line.
										// Backslashes select this Windows branch, forward slashes
										// the Unix one.
										if (line1.indexOf("\\") > -1) { // for windows filesystem
											logDirectoryString = line1.substring(line1
													.indexOf("set") + 6, line1.length() - 1).trim();
											String fileName = logDirectoryString
													.substring(logDirectoryString.lastIndexOf("\\"));
											String fName = "";
											String fNameOnly = "";
											String subStr = "";
											// When the last path segment contains a space, the
											// path is cut at that space. For example,
											// /u01/log/listener now becomes /u01/log/listener.
											if (fileName.lastIndexOf(" ") > -1) {
												subStr = fileName.substring(fileName.indexOf(" "));
												fName = logDirectoryString.substring(0,
														logDirectoryString.indexOf(subStr));
											} else {
												fName = logDirectoryString;
											}
											fNameOnly = logDirectoryString.substring(0,
													logDirectoryString.lastIndexOf("\\"));
											logDirectoryString = fName; // fName

										} else if (line1.indexOf("/") > -1) { // for unix filesystem
											logDirectoryString = line1.substring(line1
													.indexOf("set") + 6, line1.length() - 1).trim();
											String fileName = logDirectoryString
													.substring(logDirectoryString.lastIndexOf("/"));
											String fName = "";
											String fNameOnly = "";
											String subStr = "";
											if (fileName.lastIndexOf(" ") > -1) {
												subStr = fileName.substring(fileName.indexOf(" "));
												fName = logDirectoryString.substring(0,
														logDirectoryString.indexOf(subStr));
											} else {
												fName = logDirectoryString;
											}
											fNameOnly = logDirectoryString.substring(0,
													logDirectoryString.lastIndexOf("/"));
											logDirectoryString = fName; // fName

										}

										System.out.println("Path before version check :"
												+ logDirectoryString);
										// from Oracle 11 onwards the listener log lives in the trace folder

										if (!this.isOracle10G) {
											String mayBenewDIr = logDirectoryString;
											if (this.sys_OS.trim().startsWith("WIN")) {
												mayBenewDIr = logDirectoryString.substring(0,
														logDirectoryString.lastIndexOf("\\"));
												if (!mayBenewDIr.endsWith("\\")) {
													mayBenewDIr += "\\trace";
												}
											} else {
												mayBenewDIr = logDirectoryString.substring(0,
														logDirectoryString.lastIndexOf("/"));
												if (!mayBenewDIr.endsWith("/")) {
													mayBenewDIr += "/trace";
												}
											}
											logDirectoryString = mayBenewDIr;
											System.out
													.println("From Oracle 11 version Listner log Path changed from alert to trace folder ,We modified the path ,Full path ="
															+ mayBenewDIr);
										}

									} else {
										// user provided path information
										logDirectoryString = logFileLocation;
										System.out
												.println("User privodided the path information to collect the listener log information");
									}

									// Removes a trailing localized set-to label that the parsing
									// left on the path.
									if (logDirectoryString.endsWith(this.setToStrLang)) {
										System.out
												.println("Path is ended with set to String,So removing set to string");
										logDirectoryString = logDirectoryString.substring(0,
												logDirectoryString.indexOf(this.setToStrLang));
									}
									// The size is read only when the directory exists; otherwise
									// logFileSize stays 0 for this listener.
									File logFile = new File(logDirectoryString);
									System.out.println("Path  :" + logDirectoryString
											+ "   File path exists ? " + logFile.exists());
									if (logFile.exists()) {
										logFileSize = getFileSize(logFile, listenerAliasName);
									}

								} else if (line1.indexOf("LISTENER parameter \"log_directory\"") > -1) {

									if (this.useDefaultLogFilePath) {
										if (line1.indexOf("\\") > -1) { // for windows filesystem
											logDirectoryString = line1.substring(line1
													.indexOf("\\") - 2);

											String fileName = logDirectoryString
													.substring(logDirectoryString.lastIndexOf("\\"));
											String fName = "";
											String subStr = "";
											if (fileName.lastIndexOf(" ") > -1) {
												subStr = fileName.substring(fileName.indexOf(" "));
												fName = logDirectoryString.substring(0,
														logDirectoryString.indexOf(subStr));
											} else {
												fName = logDirectoryString;
											}
											String fNameOnly = logDirectoryString.substring(0,
													logDirectoryString.lastIndexOf("\\"));
											logDirectoryString = fName; // fName

										}

										else if (line1.indexOf("/") > -1) { // for unix filesystem
											logDirectoryString = line1.substring(line1
													.indexOf("/") - 2);
											String fileName = logDirectoryString
													.substring(logDirectoryString.lastIndexOf("/"));
											String fName = "";
											String fNameOnly = "";
											String subStr = "";
											if (fileName.lastIndexOf(" ") > -1) {
												subStr = fileName.substring(fileName.indexOf(" "));
												fName = logDirectoryString.substring(0,
														logDirectoryString.indexOf(subStr));
											} else {
												fName = logDirectoryString;
											}
											fNameOnly = logDirectoryString.substring(0,
													logDirectoryString.lastIndexOf("/"));
											logDirectoryString = fName;
										}

										System.out.println("Path before version check :"
												+ logDirectoryString);
										// from Oracle 11 onwards the listener log lives in the trace folder

										if (!this.isOracle10G) {
											String mayBenewDIr = logDirectoryString;
											if (this.sys_OS.trim().startsWith("WIN")) {
												mayBenewDIr = logDirectoryString.substring(0,
														logDirectoryString.lastIndexOf("\\"));
												if (!mayBenewDIr.endsWith("\\")) {
													mayBenewDIr += "\\trace";
												}
											} else {
												mayBenewDIr = logDirectoryString.substring(0,
														logDirectoryString.lastIndexOf("/"));
												if (!mayBenewDIr.endsWith("/")) {
													mayBenewDIr += "/trace";
												}
											}
											logDirectoryString = mayBenewDIr;
											System.out
													.println("From Oracle 11 version Listner log Path changed from alert to trace folder ,We modified the path ,Full path ="
															+ mayBenewDIr);
										}

									} else {
										// user provided path information
										logDirectoryString = logFileLocation;
										System.out
												.println("User privodided the path information to collect the listener log information");
									}
									if (logDirectoryString.endsWith("set to")) {
										System.out
												.println("Path is ended with set to String,So removing set to string");
										logDirectoryString = logDirectoryString.substring(0,
												logDirectoryString.indexOf(this.setToStrLang));
									}
									File logFile = new File(logDirectoryString);
									System.out.println("Path  :" + logDirectoryString
											+ "   File path exists ? " + logFile.exists());
									if (logFile.exists()) {
										logFileSize = getFileSize(logFile, listenerAliasName);
									}
								}
								// for identifying the log status of the listener whether it is ON or
								// OFF
								else if (line1.indexOf(this.listenerParamLogStatus) > -1) {
									logDirectoryString = line1.substring(line1.indexOf(this.listenerParamLogStatus));
									if(logDirectoryString.lastIndexOf("ON")>-1){
										logStatusOnOff = logDirectoryString.substring(logDirectoryString.lastIndexOf("ON"), logDirectoryString.lastIndexOf("ON") + 2);								
									}else if(logDirectoryString.lastIndexOf("OFF")>-1){
										logStatusOnOff = logDirectoryString.substring(logDirectoryString.lastIndexOf("OFF"), logDirectoryString.lastIndexOf("OFF") + 3);								
									}
									System.out.println("logStatusOnOff  :" + logStatusOnOff);
									if (logStatusOnOff != null && logStatusOnOff.equalsIgnoreCase("ON")) {
										logFileStatus = 100;
									} else if (logStatusOnOff != null
											&& logStatusOnOff.equalsIgnoreCase("OFF")) {
										logFileStatus = 0;
									}
									System.out.println("logFileStatus  :" + logFileStatus);
								}

								else if (line1.indexOf("parameter \"log_status\"") > -1) {
									logDirectoryString = line1.substring(line1
											.indexOf("parameter \"log_status\""));
									if(logDirectoryString.lastIndexOf("ON")>-1){
										logStatusOnOff = logDirectoryString.substring(logDirectoryString.lastIndexOf("ON"), logDirectoryString.lastIndexOf("ON") + 2);								
									}else if(logDirectoryString.lastIndexOf("OFF")>-1){
										logStatusOnOff = logDirectoryString.substring(logDirectoryString.lastIndexOf("OFF"), logDirectoryString.lastIndexOf("OFF") + 3);								
									}												
									System.out.println("logStatusOnOff  :" + logStatusOnOff);
									if (logStatusOnOff != null && logStatusOnOff.equalsIgnoreCase("ON")) {
										logFileStatus = 100;
									} else if (logStatusOnOff != null
											&& logStatusOnOff.equalsIgnoreCase("OFF")) {
										logFileStatus = 0;
									}
									System.out.println("logFileStatus  :" + logFileStatus);
								}

							}

						}

						// failed stays 0 whenever no uptime line was seen, so the raw command
						// output is logged for inspection.
						if (failed == 0) {
							logToErrorFile("Cmd Output   : ", "OraListenerLgTest  ", "[Error]"
									+ outputList + " targetHost:" + this.targetHost
									+ " reportingName :" + this.reportingName + " Port :"
									+ this.portNo + " SID :" + this.orclSID);
						}

						// Row order is log status, log size, availability, uptime. The size is
						// reported only when logging is ON; otherwise -5 takes its place.
						if (failed == 1 && availability == 100) {

							if (logFileStatus == 100) {
								finalArrayList.add(new Double(logFileStatus));
								finalArrayList.add(new Double(logFileSize));
								System.out.println("Log File Status (ON/OFF)  is  = " + logStatusOnOff);
								System.out.println("Log File Size is " + logFileSize);
							} else {
								finalArrayList.add(new Double(logFileStatus));
								finalArrayList.add(new Double(-5));
							}

							// Availability and uptime are appended only when the inherited
							// measureCount exceeds 2.
							if (measureCount > 2) {
								// A negative uptime, which needs negative parsed numbers, is
								// replaced with -5 and logged as a warning.
								if (uptimeThreshold >= 0) {
									finalArrayList.add(new Double(availability));
									finalArrayList.add(new Double(uptimeThreshold));
									System.out.println("Uptime in minutes  " + uptimeThreshold);
									System.out.println("AVAIL   " + availability);
								} else {
									finalArrayList.add(new Double(availability));
									finalArrayList.add(new Double(-5));
									logToErrorFile("Warning  : ", "OraListenerLgTest  ",
											" Server Time has been changed ,Please check  targetHost:"
													+ this.targetHost + " reportingName :"
													+ this.reportingName + " Port :" + this.portNo
													+ " SID :" + this.orclSID);
								}
							}
						} else {
							// Without an uptime line, the row is -5, -5, availability (0 here) and
							// -5.
							finalArrayList.add(new Double(-5));
							finalArrayList.add(new Double(-5));
							if (measureCount > 2) {
								finalArrayList.add(new Double(availability));
								finalArrayList.add(new Double(-5));
							}
						}
						if (debug) {
							System.out.println("[OraListenerLgTest]   measure====>"
									+ finalArrayList);
						}
						System.out.println(entity + "listenerAliasName:" + listenerAliasName
								+ ":measureArrayList:" + finalArrayList + " ::targetHost:"
								+ this.targetHost + "  reportingName :" + this.reportingName
								+ " Port :" + this.portNo + " SID :" + this.orclSID);

						// With multiple listeners each row is keyed by the listener name;
						// otherwise one unnamed row is added.
						if (this.isMultipleListener) {
							addNewMeasure(listenerAliasName, finalArrayList);
						} else {
							addNewMeasure(finalArrayList);
						}

					} else {// if outputStrArray

						// An empty line list logs the command and ends the call, so later
						// listeners are not run.
						logToErrorFile("Error :",
								"OraListenerLgTest Error while executing the command ..."
										+ inputCmd + "targetHost:" + this.targetHost
										+ "  reportingName :" + this.reportingName + " Port :"
										+ this.portNo + " SID :" + this.orclSID,
								"outputList : " + outputList);
						System.out.println("Error while executing the command ..." + inputCmd);
						return;
					}
				} else {

					logToErrorFile("Error :",
							"OraListenerLgTest Error while executing the command ..."
									+ inputCmd + "targetHost:" + this.targetHost
									+ "  reportingName :" + this.reportingName + " Port :"
									+ this.portNo + " SID :" + this.orclSID,
							"cmdOutputArrayList : " + outputList);
					System.out.println("Error in executing the command ..." + inputCmd);
					return;
				}
			}

		} else {
			// Without a usable Oracle home, one unnamed row of -1 values, one per measure, is
			// added, and a throttled message is logged.
			ArrayList mArraySt = new ArrayList();
			for (int i = 0; i < measureCount; i++) {
				mArraySt.add(new Double(-1));
			}
			this.addNewMeasure(mArraySt);
			if (this.msgLogCounter > 3 || this.msgLogCounter == 0) {
				logToErrorFile("INFO :",
						"OraListenerLgTest Couldn't get oracle home configure it manually for the test execution...oracleHomeAvailable? :"
								+ oracleHomeAvailable + " targetHost:" + this.targetHost
								+ "  reportingName :" + this.reportingName + " Port :"
								+ this.portNo + " SID :", this.orclSID);

				System.out.println(" OraListenerLgTest Couldn't get oracle home ...oracleHomeAvailable :"
						+ oracleHomeAvailable
						+ " targetHost:"
						+ this.targetHost
						+ "  reportingName :"
						+ this.reportingName
						+ " Port :"
						+ this.portNo
						+ " SID :"
						+ this.orclSID);

				this.msgLogCounter = 0;
			}
			this.msgLogCounter++;
		}
	}
	/**
	 * Looks among the immediate entries of the directory for a file named <listener>.log, ignoring
	 * case, and returns its size in MB rounded to two decimals. For example, 1,572,864 bytes give
	 * 1.5. The result is -5 when nothing matches.
	 */
	private double getFileSize(File file, String listenerName) {
		String fNameOnly = "";
		double fileSize = -5;
		File[ ] listOfFiles = file.listFiles();
		// the configured path may not be a directory
		if (listOfFiles == null) {
			return fileSize;
		}

	    for (int i = 0; i < listOfFiles.length; i++) 
		 {
		     if (listOfFiles[i].isFile()) 
		     {
		    	 fNameOnly = listOfFiles[i].getName();

		         System.out.println("listOfFiles  :" + fNameOnly);
		         // The comparison ignores case, so the upper-cased name LISTENER matches a file
		         // called listener.log.
		         if(fNameOnly.equalsIgnoreCase(listenerName+".log")){
		        	 fileSize = listOfFiles[i].length();
		        	 System.out.println("listener.log fileSize  :" + fileSize);
		        	 fileSize = roundDouble((fileSize/(1024*1024)),2);
		        	 System.out.println("listener.log fileSize  in MB :" + fileSize);
		        	 break;
		        	 
		         }else{
		        	 continue;
		         }

		     }
		 }
		return fileSize;
	}
	/**
	 * Rounds half away from zero to digtUpto decimals by building a string. For digtUpto <= 0 it
	 * rounds to an integer, so 2.5 becomes 3 and -2.5 becomes -3. The result goes through
	 * EgDbInfo.formatValue, and the raw string is used when that returns blank.
	 */
	protected double roundDouble(double num, int digtUpto) {
		double finalVal = 0;
		String finalVal1 = "";
		if (digtUpto <= 0) {
			finalVal1 += (int) (num + (num > 0 ? 0.5 : -0.5));
		} else {
			String strbuff = "", tmpStr = "";
			if (num < 0) {
				strbuff += "-";
				num = -num;
			}

			// Adding half of the last kept unit makes the later truncation round. For example,
			// 1.234 with two digits becomes 1.239, giving integer part 1 and fraction 0.239.
			num += 0.5 * Math.pow(10, -digtUpto);
			if (num > 1) {
				tmpStr = "" + (int) num;
				strbuff += "" + (int) num;
				num -= (int) num;
			} else
				strbuff += "0";

			if (num > 0) {
				// Adding 1 before scaling keeps leading zeros. For example, 0.051 becomes 105 and
				// then "05" after dropping the first digit, giving 0.05; 0.239 becomes 123, giving
				// .23.
				tmpStr = "" + (int) ((num + 1) * Math.pow(10, digtUpto));
				strbuff += "." + tmpStr.substring(1);
			}
			tmpStr = EgDbInfo.formatValue(strbuff);
			if (tmpStr == null || tmpStr.trim().length() == 0) {
				finalVal1 = strbuff;
			} else {
				finalVal1 = tmpStr;
			}

		}
		Double d = new Double(finalVal1);
		// A NaN result is reported as 0.0.
		if (d.isNaN()) {
			finalVal = 0.0;
		} else {
			finalVal = d.doubleValue();
		}

		return finalVal;
	}

	/**
	 * Looks up the localized form of pStr under the lsnrctl command. Any exception is logged and
	 * gives an empty string, which makes the caller keep its English default.
	 */
	private String getStringFromLangFile(String pStr) {
		try {

			String cmdOutputStr = "";

			cmdOutputStr = EgLangInfo.getAgentCommandSearch("lsnrctl", pStr);

			return cmdOutputStr;
		} catch (Exception e) {
			logToErrorFile("ERROR", (this.reportingName + ":" + entity), e.getMessage());
			e.printStackTrace();

		}

		return "";
	}
	// Runs the test standalone
	public static void main(String[] args) {
		// Builds the test from the command-line arguments and runs a single cycle with an empty
		// table.
		OraListenerLgTest testObj = new OraListenerLgTest(args);
		Hashtable fetchedInfo = new Hashtable();
		testObj.computeMeasures(fetchedInfo);
	}

	/**
	 * Returns 0 for null, blank or unparsable input. Parsing is not trimmed, so callers pass
	 * tokens they have already trimmed.
	 */
	private long convertStringToLong(String longStr) {
		long LongValue = 0;
		if (longStr != null && longStr.trim().length() != 0) {
			try {
				LongValue = Long.parseLong(longStr);
			} catch (Exception e) {

			}
		}
		return LongValue;
	}

}
