/*
 * Loads the agent's APM and discovery settings from an ini file and exposes them through getters
 * on a single shared instance. The constructor detects the OS and Java runtime, then init() picks
 * the ini path, records its modification time and size, and parses every section into fields.
 * checkForUpdate() compares the time and size with those recorded values and runs init() again
 * when either differs, so each reload rereads all settings. A second tracked file,
 * eg_agentTests.ini, feeds the agent-discovery flag and port map, and several list and map getters
 * substitute built-in defaults when the ini gave nothing.
 */
package com.eg.apm;

import com.eg.EgInstallInfo;
import com.eg.IniFile;
import com.eg.jtm.BTMConstants;
import com.eg.jtm.sampling.SamplingController;
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fields hold the values parsed by the last init(). Callers read them through the getters between
 * reloads. The list and map getters may swap a null or empty field for a default on first read.
 */
public class ApmConfigManager {

	public static final String EG_APM = "[EG_APM]";

	public static final String EG_DISCOVERY = "[EG_DISCOVERY]";
	
	/**
	 * Starts as the install-directory path, and decideApmIniConfigLocation() reassigns it on every
	 * init(). It must be set before lastModified(), lastSize() and the IniFile constructor run,
	 * since all three read it.
	 */
	private static String	apmIniFile					= EgInstallInfo.getInstallDir()
																+ BTMConstants.AGENT_APM_FILEPATH;
	
	private IniFile			apmFileObj;
	
	/**
	 * Modification time and size of the ini captured in init(). checkForUpdate() treats a change
	 * in either one as a new file.
	 */
	private long			lastModifiedTime			= 0;
	private long			lastSize					= 0;
	
	/**
	 * Built with new String, so this is a distinct object and not the interned literal "APM".
	 * checkForUpdate() locks on it, so code elsewhere that locks on the literal cannot share this
	 * monitor.
	 */
	private static final String APM							= new String("APM");
	private static final String APM_DISCOVERY				= "APM_DISCOVERY";
	private static final String loggerPrefix				= "[ApmConfigManager] ";
	private static final String CLEANUP_TIME_UNIT			= "CLEANUP_TIME_UNIT";
	private static final String APM_DISCOVERY_INI_CLEANUP	= "APM_DISCOVERY_INI_CLEANUP";
	private static final String APM_DISCOVERY_AUTO_DELETE	= "APM_DISCOVERY_AUTO_DELETE";
	private static final String DELETE_DURATION_FOR_CONTAINER_APPS = "Delete_Duration_For_Container_Apps";
	private static final String DELETE_DURATION_FOR_NONCONTAINER_APPS = "Delete_Duration_For_NonContainer_Apps";
	private static final String NOTMANAGED_DELETE_THRESHOLD_FOR_CONTAINER_SERVERS = "NOTMANAGED_DELETE_THRESHOLD_FOR_CONTAINER_SERVERS";
	private static final String NOTMANAGED_DELETE_THRESHOLD_FOR_NONCONTAINER_SERVERS = "NOTMANAGED_DELETE_THRESHOLD_FOR_NONCONTAINER_SERVERS";
	private static final String SAVE_DELETED_DETAILS_TO_TEMP_FILE = "SAVE_DELETED_DETAILS_TO_TEMP_FILE";
	private static final String CLEANUP_CHECK_INTERVAL		= "CLEANUP_CHECK_INTERVAL";
	private static final String CLEANUP_ENABLED				= "CLEANUP_ENABLED";
	private static final String EGAPM_DISCOVERY				= "EGAPM_DISCOVERY";
		
	private static final String SAMPLING_SETTINGS			= "SAMPLING_SETTINGS";
	
	// Variables which holds lane contributor sleep time for apm discovery program
	private long					discoveryContributorSleepTime			= 15000L;
	
	// Variables which holds lane contributor sleep time for appflow data program
	private long					appflowDataContributorSleepTime			= 15000L;

	private boolean					isAPMMonitoringEnabled					= false;

	private boolean					isManageByCustomPort					= false;

	private boolean					isManageByCustomPortForDocker			= false;

	private boolean					createBTMJarZipFile 					= false;

	private boolean					isSaveDetailsOnTempFile 				= false;
	
	private boolean					logBigSizeObjects						= false;
	
	private boolean					invokeHTTPRequest						= false;
	
	private boolean					isStartupDelayEnabledForOffloadPort		= true;
	
	private long					startupDelayPeriodForOffloadPort		= 30000L; // 30 secs
	
	private boolean					isK8ServiceNameDiscoveryEnabled			= true;
	
	
	/**
	 * Millisecond constants: 60000, 15000 and 1000. They are passed as numeric arguments to the
	 * APMUtils readers.
	 */
	private static final long 	ONE_MIN	= 60 * 1000;
	private static final long 	FIFTEEN_SECONDS	= 15 * 1000;
	private static final long 	ONE_SEC	= 1000;

	// Variables which holds discovery data re-upload time for already discovered apps and java apps and server log file time
	private static long				managedComponentsReUploadTime			= 6 * 60 * 60 * 1000; // 6 hours
	
	/**
	 * Set to "m" when the cleanup time unit is HH or MM, and to "s" otherwise. isUnitHH separates
	 * hours from minutes when the symbol is "m".
	 */
	private String					cleanupSymbol							= "s";	
	
	private boolean					isUnitHH								= false;
	
	private boolean					isIniCleanUpEnabled					= false;
	
	private long					cleanUpInterval							= 6;

	private long					maxTimeToDeleteContainerApps			= 15;

	/**
	 * 24 * 60 = 1440. assignNonContainerDeleteDuration() resets it to this value before parsing.
	 */
	private long					maxTimeToDeleteNonContainerApps			= 24 * 60;

	private long					notManagedContainerDeleteThreshold		= 6;
	
	private long					notManagedNonContainerDeleteThreshold	= 24;
	
	private HashMap					classNameMapper							=	null;
	
	private HashMap					systemPropertyNameMapper				=	null;
	
	private HashMap					executableNameMapper					=	null;	

	private boolean 				isEgProcessBasedDiscoveryEnabled 		= false;

	private boolean 				isJavaProcessDiscoveryEnabled 			= false;

	private boolean 				isJavaProcessHandleDiscoveryEnabled		= false;

	private boolean 				isJavaProcessHandleDiscoveryEnabledForContainerZ		= false;

	private boolean 				IsTerminateLeftOverExecProcesses		= false;
	
	private ArrayList				executableIncludeList					= null;
	
	private ArrayList				executableExcludeList					= null;
	
	private ArrayList				cmdLineIncludeList						= null;
	
	private ArrayList				cmdLineExcludeList						= null;

	private ArrayList				javaVersionIncludeList					= null;
	
	private ArrayList				javaVersionExcludeList					= null;
	
	private ArrayList				systemPropertyExcludeList				= null;
	
	private HashMap					serverTypeDeciderPriorityMap			= null;
	
	/**
	 * Final map whose contents are replaced in place on reload. A reference a caller got earlier
	 * from getAppDiscoveryPriorityPorts() therefore sees new data.
	 */
	private final ConcurrentHashMap	appDiscoveryPriorityPorts				= new ConcurrentHashMap();

	private final ConcurrentHashMap	egPortDiscoveryMap						= new ConcurrentHashMap();
	
	private long					appDiscoveryExecTimeOut					= 500;

	private String					appDiscoverySep							= "|";

	/**
	 * Tracker for eg_agentTests.ini, keyed by that file name. init() never clears it, so after the
	 * first load the agent-tests file is reread only when its tracker reports a change.
	 */
	private final HashMap<String, EgIniInfo> iniInfo									 		= new HashMap<String, EgIniInfo>();
	
	/**
	 * Lazily created by getInstance().
	 */
	private static ApmConfigManager instance								= null;

	/**
	 * Remains NONE when os.name matches none of the cases in findOperatingSystem().
	 */
	private OS						osName									= OS.NONE;	
	
	private String 					javaVendor								= null;
	private String 					javaVersion								= null;
	private boolean  				java9Above								= false;
	
	private boolean	isAgentDiscoveryEnabled				= false;

	private long 					javaProcessDiscoveryStartupDelay			= ONE_MIN;
	/**
	 * 180 * 5000 = 900,000 ms, the same value updateJavaAppDiscoveryConfigs() passes as the
	 * reader's last numeric argument.
	 */
	private long 					javaProcessDiscoveryRediscoverPeriod		= 180 * 5000;

	private boolean					useStartupMbeanBasedDiscovery			= true;
	private boolean					useRequestBasedDiscovery				= false;

	/**
	 * These two flags and the two container flags below are set as pairs by the transmit-mode
	 * branches at the end of updateConfigs().
	 */
	private boolean					transmitDiscoveryDataViaAgentDiscovery 	= false;
	
	private boolean					transmitDiscoveryDataViaEgApmBtmDiscovery = true;
	
	private boolean					transmitContBTMDiscoveryDataViaContainerDDTest 	= false;
	
	private boolean					transmitContBTMDiscoveryDataViaEgApmBtmDiscovery = true;
	
	/**
	 * Stays true on Windows, because init() runs the netstat probe only on other systems.
	 */
	private boolean					isNetStatExistsOnLinux					= true;

	private boolean                 isThresholdWriteEnabledToGuidProps		= true;

	private boolean					isReadBTMThresholdFromGlobalThresholdEnabled = true;

	/**
	 * findOperatingSystem() must run before init(), because init() reads osName to decide whether
	 * to probe for netstat.
	 */
	private ApmConfigManager() {
		
		findOperatingSystem();	

		findJavaDetails();
		
		init();
	}

	private void findJavaDetails() {
		
		javaVendor = JavaInfo.getJavaVendor();
		javaVersion = JavaInfo.getJavaVersionString();
		java9Above = JavaInfo.getJavaVersion().isJava9Higher();
	}

	/**
	 * Maps the os.name property to an OS value. Windows is tested first, so any name containing
	 * "win" in any case is classed as WINDOWS before the other tests are tried. The Linux, SunOS
	 * and AIX tests are exact case-insensitive matches. Any name starting with "HP" counts as
	 * HPUX.
	 */
	private void findOperatingSystem() {
			
		String osString 		 = System.getProperty("os.name");	
		
		boolean isLinux 		= osString.equalsIgnoreCase("LINUX");
		boolean isSolaris 		= osString.equalsIgnoreCase("SUNOS");
		boolean isWindows 		= osString.equalsIgnoreCase("WINDOWS") || osString.toLowerCase().indexOf("win") >= 0;
		boolean isHPUX			= osString.equalsIgnoreCase("HP-UX") || osString.equalsIgnoreCase("HPUX") || osString.startsWith("HP");
		boolean isAIX			= osString.equalsIgnoreCase("AIX");
		
		if(isWindows) {
			this.osName = OS.WINDOWS;
		}
		else if(isLinux) {
			this.osName = OS.LINUX;
		}
		else if(isSolaris) {
			this.osName = OS.SOLARIS;
		}
		else if(isHPUX) {
			this.osName = OS.HPUX;
		}
		else if(isAIX) {
			this.osName = OS.AIX;
		}
				
	}

	/**
	 * Double-checked creation: the unsynchronised null test skips the lock once the instance
	 * exists. The second test inside the class lock stops two threads that both saw null from each
	 * building an instance.
	 */
	public static ApmConfigManager getInstance() {
		if (instance == null) {
			synchronized (ApmConfigManager.class) {
				if (instance == null) {
					instance = new ApmConfigManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Runs on construction and again on every detected change. It rereads every setting into the
	 * existing fields instead of building a new object.
	 */
	private void init() {

		decideApmIniConfigLocation();

		// The time and size are captured before the file is parsed. A write that lands during
		// parsing therefore leaves a mismatch, and the next checkForUpdate() reloads again.
		lastModifiedTime = lastModified();
		lastSize = lastSize();
		apmFileObj = new IniFile(apmIniFile);
		
		updateConfigs();
		
		// Demo mode is applied after updateConfigs(), so its sleep times override the ini values
		// on each init().
		if (ApmDemoInfo.isDemoMode(true)) {
			ApmDemoInfo.initDemoMode();
			updateDemoConfigs();
		}

		printConfigs();
		
		// On Windows isNetStatExistsOnLinux keeps its current value, which starts as true.
		if(osName != OS.WINDOWS)
		{
			setNetStatExistsOnLinux();
		}
	}

	/**
	 * Prefers BTMConstants.SELF_APM_INI when that file exists and is readable, and otherwise uses
	 * the install-directory path. Any exception, such as a failed file check, also falls back to
	 * the install path and logs a warning.
	 */
	private void decideApmIniConfigLocation() {
		
		try {			
			File selfApmConfigFile = new File(BTMConstants.SELF_APM_INI);
			
			if(selfApmConfigFile.exists() && selfApmConfigFile.canRead()) {
				
				apmIniFile = BTMConstants.SELF_APM_INI;
				
				APMDiscoveryLogger.discoveryLogger.warn("{} {} Self config available, Loading self configs from : {} ", loggerPrefix, "[EG_EVENT_INFO]", apmIniFile);
						
			} else {
				apmIniFile =  EgInstallInfo.getInstallDir() + BTMConstants.AGENT_APM_FILEPATH;
			}

		} catch (Exception e) {
			
			apmIniFile =  EgInstallInfo.getInstallDir() + BTMConstants.AGENT_APM_FILEPATH;
			
			APMDiscoveryLogger.discoveryLogger.warn("{} Unable to locate self eg_apm.ini file path", loggerPrefix, e);			
		}		
			
	}

	private void printConfigs() {
		
		// Every statement below logs at info level, so the whole dump is skipped when info logging
		// is off.
		if (!APMDiscoveryLogger.discoveryLogger.isInfoEnabled())
			return; // Do nothing. Nothing is enabled

		APMDiscoveryLogger.discoveryLogger.info(" {} Configs loaded from  {} ",
						loggerPrefix, apmFileObj.fileName);

		APMDiscoveryLogger.discoveryLogger.info(" {} Java vendor : {} {}, isJava9Higher : {} ", 
				loggerPrefix,
				javaVendor,
				javaVersion,
				java9Above);

		APMDiscoveryLogger.discoveryLogger.info(" {} isApmMonitoringEnabled : {}, discoveryContributorSleepTime : {}, appflowDataContributorSleepTime : {}, useCustomPortsToManage : {}, useCustomPortsToManageDockerComponents : {}, createBTMJarZipFile : {}", 
				loggerPrefix, 
				isAPMMonitoringEnabled, discoveryContributorSleepTime, appflowDataContributorSleepTime,
				isManageByCustomPort, isManageByCustomPortForDocker, createBTMJarZipFile);

		APMDiscoveryLogger.discoveryLogger.info(" {} isIniCleanUpEnabled : {}, isSaveDetailsOnTempFile : {}, cleanupSymbol : {}, isUnitHH : {} , cleanUpInterval : {}, deleteDurationContainerApps : {}, deleteDurationNonContainerApps : {}, notManagedContainerDeleteThreshold : {}, notManagedNonContainerDeleteThreshold : {} ",
				loggerPrefix,
				isIniCleanUpEnabled, isSaveDetailsOnTempFile, cleanupSymbol, isUnitHH, cleanUpInterval, maxTimeToDeleteContainerApps, maxTimeToDeleteNonContainerApps, notManagedContainerDeleteThreshold, notManagedNonContainerDeleteThreshold);

		APMDiscoveryLogger.discoveryLogger.info(" {} managedComponentsReUploadTime : {}, logBigSizeObjects : {} ",
				loggerPrefix,
				managedComponentsReUploadTime, logBigSizeObjects);
		
		APMDiscoveryLogger.discoveryLogger.info(" {} isManualHttpReqEnabledForBTMDiscovery : {}, isKubernetesServiceNameDiscoveryEnabled : {}",
				loggerPrefix,
				invokeHTTPRequest, isK8ServiceNameDiscoveryEnabled);
		
		APMDiscoveryLogger.discoveryLogger.info(" {} isBtmOffloadPortStartupDelayEnabled : {}, btmOffloadPortStartupDelayPeriod : {}",
				loggerPrefix,
				isStartupDelayEnabledForOffloadPort, startupDelayPeriodForOffloadPort);
		
		
		APMDiscoveryLogger.discoveryLogger.info(" {} Ini file tracker obj : {}, ", loggerPrefix, iniInfo);

		APMDiscoveryLogger.discoveryLogger.info(" {} transmitDiscoveryDataViaEgApmBtmDiscovery : {}, transmitDiscoveryDataViaAgentDiscovery : {}, transmitContBTMDiscoveryDataViaContainerDDTest : {}, transmitContBTMDiscoveryDataViaEgApmBtmDiscovery : {}",
				loggerPrefix, transmitDiscoveryDataViaEgApmBtmDiscovery, transmitDiscoveryDataViaAgentDiscovery, transmitContBTMDiscoveryDataViaContainerDDTest, transmitContBTMDiscoveryDataViaEgApmBtmDiscovery);

		APMDiscoveryLogger.discoveryLogger.info(" {} useStartupMbeanBasedDiscovery : {}, useRequestBasedDiscovery : {}",
				loggerPrefix,
				useStartupMbeanBasedDiscovery, useRequestBasedDiscovery);
		
		APMDiscoveryLogger.discoveryLogger.info(" {} isThresholdWriteEnabledToGuidProps : {}, isNetStatExistsOnLinux : {}, isReadBTMThresholdFromGlobalThresholdEnabled : {}",
				loggerPrefix, isThresholdWriteEnabledToGuidProps, isNetStatExistsOnLinux, isReadBTMThresholdFromGlobalThresholdEnabled);

		APMDiscoveryLogger.discoveryLogger.info(" {} [ENVIRONMENT VALUES]  EG_FULL_DEBUG_ON : {} ", loggerPrefix,
				System.getenv("EG_FULL_DEBUG_ON"));
		
		// The agent-tests and app-discovery values are printed by separate helpers.
		// updateConfigsFromAgentTestsIni() can then reprint just the agent-tests part after that
		// file changes.
		printConfigsFromAgentTestsIni();
		printConfigsOfAppDiscovery();
	}

	private void printConfigsFromAgentTestsIni() {
		APMDiscoveryLogger.discoveryLogger.info(" {} isAgentDiscoveryEnabled : {}, egPortDiscoveryMap  : {}", loggerPrefix, isAgentDiscoveryEnabled, egPortDiscoveryMap);
	}

	private void printConfigsOfAppDiscovery() {
		APMDiscoveryLogger.discoveryLogger.info(" {} isEgProcessBasedDiscoveryEnabled: {}, isJavaProcessDiscoveryEnabled : {}, appDiscoveryExecTimeOut[MilliSeconds] : {}, appDiscoverySep : {}, IsTerminateLeftOverExecProcesses : {}, javaProcessDiscoveryStartupDelay[MilliSeconds] : {}, javaProcessDiscoveryRediscoverPeriod[MilliSeconds] : {}",
				loggerPrefix, isEgProcessBasedDiscoveryEnabled, isJavaProcessDiscoveryEnabled, appDiscoveryExecTimeOut, appDiscoverySep, IsTerminateLeftOverExecProcesses, javaProcessDiscoveryStartupDelay, javaProcessDiscoveryRediscoverPeriod);

		APMDiscoveryLogger.discoveryLogger.info(" {} isJavaProcessHandleDiscoveryEnabled : {}, classNameMapper : {}, cmdLineIncludeList : {}, cmdLineExcludeList : {}, executableIncludeList : {}, executableExcludeList : {}, appDiscoveryPriorityPorts : {}, systemPropertyExcludeList : {}, serverTypeDeciderPriorityMap : {}",
				loggerPrefix, isJavaProcessHandleDiscoveryEnabled, classNameMapper, cmdLineIncludeList, cmdLineExcludeList, executableIncludeList, executableExcludeList, appDiscoveryPriorityPorts, systemPropertyExcludeList, serverTypeDeciderPriorityMap);

		APMDiscoveryLogger.discoveryLogger.info(" {} executableNameMapper : {}, systemPropertyNameMapper : {}, isJavaProcessHandleDiscoveryEnabledForContainerZ : {}, javaVersionIncludeList :{}, javaVersionExcludeList :{}",
				loggerPrefix, executableNameMapper, systemPropertyNameMapper, isJavaProcessHandleDiscoveryEnabledForContainerZ, javaVersionIncludeList, javaVersionExcludeList);
	}

	/**
	 * Replaces both contributor sleep times with the ApmDemoInfo values. init() calls this after
	 * updateConfigs(), so the demo values win.
	 */
	public void updateDemoConfigs() {

		discoveryContributorSleepTime = ApmDemoInfo.getDiscoveryContributorSleepTime();
		appflowDataContributorSleepTime = ApmDemoInfo.getAppflowDataContributorSleepTime();
	}
	
	/**
	 * Each value is read in turn into its field. The agent-tests file and the Java app discovery
	 * settings are loaded first, then the APM, cleanup, misc, sampling and transmit-mode sections
	 * of the APM ini.
	 */
	private void updateConfigs() {
		
		updateFromAgentTestsIni();
		
		updateJavaAppDiscoveryConfigs();
		
		// The two numeric arguments are handed to APMUtils unchanged. The second one
		// (FIFTEEN_SECONDS) equals this field's initial value of 15000.
		discoveryContributorSleepTime 	= APMUtils.getAndValidateLongValue(apmFileObj, APM, "APMDiscoveryContributorSleepTime", ApmConfigManager.ONE_MIN, ApmConfigManager.FIFTEEN_SECONDS, APMDiscoveryLogger.discoveryLogger);

		appflowDataContributorSleepTime = APMUtils.getAndValidateLongValue(apmFileObj, APM, "APMAppflowDataContributorSleepTime", ApmConfigManager.ONE_MIN, ApmConfigManager.FIFTEEN_SECONDS, APMDiscoveryLogger.discoveryLogger);
		
		isAPMMonitoringEnabled = APMUtils.getAndValidateBooleanValue(apmFileObj, APM, "APM_Monitoring");

		isManageByCustomPort = APMUtils.getAndValidateBooleanValue(apmFileObj, APM_DISCOVERY, "Manage_Components_With_Custom_Ports");
		
		isManageByCustomPortForDocker = APMUtils.getAndValidateBooleanValue(apmFileObj, APM_DISCOVERY, "Manage_Components_With_Custom_Ports_In_Docker");
		
		createBTMJarZipFile = APMUtils.getAndValidateBooleanValue(apmFileObj, APM, "CreateBTMJarZipFileOnAgent");

		// The reader receives this static field's current value as its last numeric argument.
		managedComponentsReUploadTime	= APMUtils.getAndValidateLongValue(apmFileObj, APM_DISCOVERY, "Discovery_ReUpload_Time", ApmConfigManager.ONE_MIN, managedComponentsReUploadTime, APMDiscoveryLogger.discoveryLogger);
		
		// The raw string goes to the assign method, which keeps its built-in default unless the
		// string parses to a positive number.
		assignContainerDeleteDuration(apmFileObj.getValue(APM_DISCOVERY_AUTO_DELETE, DELETE_DURATION_FOR_CONTAINER_APPS));

		assignNonContainerDeleteDuration(apmFileObj.getValue(APM_DISCOVERY_AUTO_DELETE, DELETE_DURATION_FOR_NONCONTAINER_APPS));

		// The arguments 1L and 6L are passed to the reader. 6 matches the field's initial value.
		cleanUpInterval 						= APMUtils.getAndValidateLongValue(apmFileObj, APM_DISCOVERY_INI_CLEANUP, CLEANUP_CHECK_INTERVAL, 1L, 6L, APMDiscoveryLogger.discoveryLogger);

		assignCleanupDetails(apmFileObj.getValue(APM_DISCOVERY_INI_CLEANUP, CLEANUP_TIME_UNIT));
		
		assignNotManagedContainerDeleteThreshold(apmFileObj.getValue(APM_DISCOVERY_INI_CLEANUP, NOTMANAGED_DELETE_THRESHOLD_FOR_CONTAINER_SERVERS));
		
		assignNotManagedNonContainerDeleteThreshold(apmFileObj.getValue(APM_DISCOVERY_INI_CLEANUP, NOTMANAGED_DELETE_THRESHOLD_FOR_NONCONTAINER_SERVERS));
		
		isSaveDetailsOnTempFile = APMUtils.getAndValidateBooleanValue(apmFileObj, APM_DISCOVERY_INI_CLEANUP, SAVE_DELETED_DETAILS_TO_TEMP_FILE);
		
		isIniCleanUpEnabled = APMUtils.getAndValidateBooleanValue(apmFileObj, APM_DISCOVERY_INI_CLEANUP, CLEANUP_ENABLED);

		// Copies the cleanup flag into the separate cleanup ini after the cleanup section has been
		// read.
		transferApmIniToCleanUpIni();
		
		logBigSizeObjects = APMUtils.getAndValidateBooleanValue(apmFileObj, "APM_MISC", "Log_Big_Size_Objects");
		
		// EG_FULL_DEBUG_ON set to "true" in any case forces logBigSizeObjects on, whatever the ini
		// says. Any other value leaves the ini setting in place.
		String debugEvn = System.getenv("EG_FULL_DEBUG_ON");
		if(debugEvn != null && debugEvn.equalsIgnoreCase("true")){			
			logBigSizeObjects = true;			
		}
		
		invokeHTTPRequest = APMUtils.getAndValidateBooleanValue(apmFileObj, APM_DISCOVERY, "Invoke_HTTP_Request");
		
		isK8ServiceNameDiscoveryEnabled = APMUtils.getAndValidateBooleanValue(apmFileObj, "CONTAINERZ_CLOUD_APM", "Discover_K8_Service_Names");
		
		isStartupDelayEnabledForOffloadPort  = APMUtils.getAndValidateBooleanValue(apmFileObj, APM, "Startup_Delay_For_BTM_Offload_Port"	);
		
		startupDelayPeriodForOffloadPort  = APMUtils.getAndValidateLongValue(apmFileObj, APM, "Startup_Delay_Period_For_BTM_Offload_Port", ApmConfigManager.ONE_SEC, 30000L, APMDiscoveryLogger.discoveryLogger);
		
		// Sampling is re-initialised on every init(), so an ini change also reaches
		// SamplingController.
		checkSamplingUpdate();
		
		// Case-insensitive mode mapping: "eg" sends BTM discovery data through agent discovery
		// only. "apm" or an empty value sends it through EgApmBtmDiscovery only. Any other
		// non-empty text, including "na", turns both flags off.
		String btmDiscoveryMode = APMUtils.getAndValidateStringValue(apmFileObj, APM_DISCOVERY, "BTM_Discovery_Data_Transmit_Mode", "");
		
		if(btmDiscoveryMode.equalsIgnoreCase("eg")) {
			
			transmitDiscoveryDataViaAgentDiscovery = true;
			transmitDiscoveryDataViaEgApmBtmDiscovery = false;
			
		} else if(btmDiscoveryMode.equalsIgnoreCase("apm")) {
			
			transmitDiscoveryDataViaEgApmBtmDiscovery = true;
			transmitDiscoveryDataViaAgentDiscovery = false;

		} else if(btmDiscoveryMode.length() == 0) {
			
			transmitDiscoveryDataViaEgApmBtmDiscovery = true;
			transmitDiscoveryDataViaAgentDiscovery = false;
			
		} else if(btmDiscoveryMode.equalsIgnoreCase("na") || btmDiscoveryMode.length() > 0) {
			
			transmitDiscoveryDataViaEgApmBtmDiscovery = false;
			transmitDiscoveryDataViaAgentDiscovery = false;			
		}
		
		
		// Read without a fallback, so it can be null. When the key is absent, both container flags
		// keep their previous values (initially DD test off, EgApmBtmDiscovery on), even across
		// reloads.
		String containerBtmDiscoveryMode = apmFileObj.getValue(APM_DISCOVERY, "Container_BTM_Discovery_Data_Transmit_Mode");
		if(containerBtmDiscoveryMode != null) {
			// "dd" selects the container DD test and "apm" or an empty value selects
			// EgApmBtmDiscovery. Any other non-empty text, "na" included, disables both.
			if(containerBtmDiscoveryMode.equalsIgnoreCase("dd")) {
				
				transmitContBTMDiscoveryDataViaContainerDDTest = true;
				transmitContBTMDiscoveryDataViaEgApmBtmDiscovery = false;
				
			}else if(containerBtmDiscoveryMode.equalsIgnoreCase("apm")) {
				
				transmitContBTMDiscoveryDataViaEgApmBtmDiscovery = true;
				transmitContBTMDiscoveryDataViaContainerDDTest = false;
				
			}else if(containerBtmDiscoveryMode.length() == 0) {				
				
				transmitContBTMDiscoveryDataViaEgApmBtmDiscovery = true;
				transmitContBTMDiscoveryDataViaContainerDDTest = false;
				
			}else if(containerBtmDiscoveryMode.equalsIgnoreCase("na") || containerBtmDiscoveryMode.length() > 0) {
				
				transmitContBTMDiscoveryDataViaEgApmBtmDiscovery = false;
				transmitContBTMDiscoveryDataViaContainerDDTest = false;
				
			}
		}
	}
	
	/**
	 * Any exception from reading the flag or from reinit is swallowed, so a sampling failure never
	 * stops the rest of the configuration from loading.
	 */
	private void checkSamplingUpdate() {
		try {
			
			boolean isSamplingEnabled 	= APMUtils.getAndValidateBooleanValue(apmFileObj, SAMPLING_SETTINGS, "SamplingEnabled");
			
			SamplingController.getInstance().reinit(isSamplingEnabled);
			
		} catch (Exception e) {
			
		}
	}

	/**
	 * Returns true when eg_agentTests.ini was loaded for the first time or its tracker reports a
	 * change. On the first call the tracker is created and registered, and the file is always
	 * read. Later calls read it only when EgIniInfo.checkForUpdate() says so. If an exception
	 * occurs, it logs a warning and returns whatever isUpdated held at that point.
	 */
	private boolean updateFromAgentTestsIni() {       
        
        String filePathToTrack="eg_agentTests.ini";
        
        boolean isUpdated=false;
        
        try {
           
            if(iniInfo.containsKey(filePathToTrack)){
                
                EgIniInfo iniInfoObj=iniInfo.get(filePathToTrack);
                if(iniInfoObj.checkForUpdate()){
                   isUpdated=true;
                }
                
            } else {
                
                // The tracker is stored before the file is parsed. A later parse failure therefore
                // does not cause a retry on the next call unless the tracker sees another change.
                EgIniInfo iniTrackInfo=new EgIniInfo(EgInstallInfo.getInstallDir() + BTMConstants.AGENT_TEST_FILEPATH);
                iniInfo.put(filePathToTrack, iniTrackInfo);
                isUpdated=true;
            }
            
            if(isUpdated){
                       
            	IniFile iniFileObj=new IniFile(EgInstallInfo.getInstallDir() + BTMConstants.AGENT_TEST_FILEPATH);
            	
            	isAgentDiscoveryEnabled = APMUtils.getAndValidateBooleanValue(iniFileObj, "AGENT_SETTINGS", "AgentDiscover");
            	
            	HashMap tempEgPortDiscoveryMap = getAgentPortDiscoveryMap(iniFileObj);
				// The port map is replaced only when the new map is non-empty. Removing every
				// AGENT_DISCOVERY entry keeps the previously loaded ports.
				if(tempEgPortDiscoveryMap.size() > 0) {
					egPortDiscoveryMap.clear();
					egPortDiscoveryMap.putAll(tempEgPortDiscoveryMap);
				}
            }            
                       
        } catch(Exception e) {
            
            APMDiscoveryLogger.discoveryLogger.warn(" {} Unable to create ini tracker object {}, ", loggerPrefix, filePathToTrack);            
        }
        
        return isUpdated;
    }
	
	/**
	 * Reads the process-based discovery settings from the APM ini. If any read throws, the warning
	 * is logged and every field after that point keeps its previous value.
	 */
	private void updateJavaAppDiscoveryConfigs() {
		
		try {

			isEgProcessBasedDiscoveryEnabled = APMUtils.getAndValidateBooleanValue(apmFileObj, EGAPM_DISCOVERY, "eG_Process_Based_Discovery");		
			isJavaProcessDiscoveryEnabled = APMUtils.getAndValidateBooleanValue(apmFileObj, EGAPM_DISCOVERY, "Java_Process_Discovery");		
			javaProcessDiscoveryStartupDelay = APMUtils.getAndValidateLongValue(apmFileObj, EGAPM_DISCOVERY, "eG_Process_Based_Discovery_StartUp_Delay_Time", ApmConfigManager.ONE_MIN, ApmConfigManager.ONE_MIN, APMDiscoveryLogger.discoveryLogger);		
			javaProcessDiscoveryRediscoverPeriod = APMUtils.getAndValidateLongValue(apmFileObj, EGAPM_DISCOVERY, "eG_Process_Based_Discovery_Rediscovery_Time", ApmConfigManager.ONE_MIN, 900000L, APMDiscoveryLogger.discoveryLogger);

			useRequestBasedDiscovery		= APMUtils.getAndValidateBooleanValue(apmFileObj, APM_DISCOVERY, "Use_Request_Based_Discovery_Data", false);
			useStartupMbeanBasedDiscovery	= APMUtils.getAndValidateBooleanValue(apmFileObj, APM_DISCOVERY, "Use_Startup_Mbean_Based_Discovery_Data", true);

			// The arguments 1 and 500L go to the reader. 500 matches the field's initial timeout
			// in milliseconds.
			appDiscoveryExecTimeOut = APMUtils.getAndValidateLongValue(apmFileObj, EGAPM_DISCOVERY, "Exec_TimeOut", 1, 500L, APMDiscoveryLogger.discoveryLogger);		
			// The separator must be read before the mapper and list loads below, because they all
			// call getAppDiscoverySep() for the separator.
			appDiscoverySep 		= APMUtils.getAndValidateStringValue(apmFileObj, EGAPM_DISCOVERY, "Separator", "|");
			
			// Both flags come from comma-separated mode values, and the token "JPH" is passed to
			// APMUtils for each.
			isJavaProcessHandleDiscoveryEnabled		= APMUtils.IsThisAvailableInIniValue(apmFileObj, EGAPM_DISCOVERY, "Java_Process_Discovery_Modes", ",", "JPH", APMDiscoveryLogger.discoveryLogger);
			isJavaProcessHandleDiscoveryEnabledForContainerZ		= APMUtils.IsThisAvailableInIniValue(apmFileObj, EGAPM_DISCOVERY, "Java_Process_Discovery_Modes_For_ContainerZ", ",", "JPH", APMDiscoveryLogger.discoveryLogger);


			IsTerminateLeftOverExecProcesses = APMUtils.getAndValidateBooleanValue(apmFileObj, EGAPM_DISCOVERY, "Kill_LeftOver_Exec_Processes");   
			
			classNameMapper 		= APMUtils.getLinesAsArrayListMap(apmFileObj, "COMP_TYPE_CLASS_NAME_MAPPING", getAppDiscoverySep(), APMDiscoveryLogger.discoveryLogger);
			
			systemPropertyNameMapper = APMUtils.getLinesAsArrayListMap(apmFileObj, "COMP_TYPE_SYSTEM_PROPERTY_MAPPING", getAppDiscoverySep(), APMDiscoveryLogger.discoveryLogger);
			
			executableNameMapper = APMUtils.getLinesAsArrayListMap(apmFileObj, "COMP_TYPE_EXECUTABLE_NAME_MAPPING", getAppDiscoverySep(), APMDiscoveryLogger.discoveryLogger);
			
			executableIncludeList	= APMUtils.getStringAsArrayList(apmFileObj, "EXECUTABLE_INCLUDE_LIST", "Include", getAppDiscoverySep(), APMDiscoveryLogger.discoveryLogger);
			
			executableExcludeList	= APMUtils.getStringAsArrayList(apmFileObj, "EXECUTABLE_EXCLUDE_LIST", "Exclude", getAppDiscoverySep(), APMDiscoveryLogger.discoveryLogger);
			
			cmdLineIncludeList		= APMUtils.getStringAsArrayList(apmFileObj, "CMD_LINE_INCLUDE_LIST", "Include", getAppDiscoverySep(), APMDiscoveryLogger.discoveryLogger);
			
			cmdLineExcludeList		= APMUtils.getStringAsArrayList(apmFileObj, "CMD_LINE_EXCLUDE_LIST", "Exclude", getAppDiscoverySep(), APMDiscoveryLogger.discoveryLogger);

			javaVersionIncludeList	= APMUtils.getStringAsArrayList(apmFileObj, "JAVA_VERSION_INCLUDE_LIST", "Include", getAppDiscoverySep(), APMDiscoveryLogger.discoveryLogger);
			
			javaVersionExcludeList	= APMUtils.getStringAsArrayList(apmFileObj, "JAVA_VERSION_EXCLUDE_LIST", "Exclude", getAppDiscoverySep(), APMDiscoveryLogger.discoveryLogger);

			systemPropertyExcludeList 	= APMUtils.getStringAsArrayList(apmFileObj, "SYSTEM_PROPERTY_EXCLUDE_LIST", "Exclude", getAppDiscoverySep(), APMDiscoveryLogger.discoveryLogger);
			
			serverTypeDeciderPriorityMap = APMUtils.getLinesAsMap(apmFileObj, "JAVA_APP_DISCOVERY_COMP_TYPE_PRIORITY", APMDiscoveryLogger.discoveryLogger);
			
			// As with the agent port map, an empty or null result leaves the previous priority
			// ports in place instead of clearing them.
			HashMap tempPriorityPort = APMUtils.getLinesAsArrayListMap(apmFileObj, "JAVA_APP_DISCOVERY_PRIORITY_PORTS", APMDiscoveryLogger.discoveryLogger);
			if(tempPriorityPort != null && tempPriorityPort.size() > 0) {
				appDiscoveryPriorityPorts.clear();
				appDiscoveryPriorityPorts.putAll(tempPriorityPort);
			}

			// Both flags are read with an explicit true argument, the same as their initial field
			// values.
			isThresholdWriteEnabledToGuidProps = APMUtils.getAndValidateBooleanValue(apmFileObj, "APM_MISC", "Write_BTM_Thresholds_To_Common_Props", true);
			isReadBTMThresholdFromGlobalThresholdEnabled = APMUtils.getAndValidateBooleanValue(apmFileObj, "APM_MISC", "Read_BTM_Thresholds_From_Global_Threshold", true);

		} catch (Exception e) {
			
			APMDiscoveryLogger.discoveryLogger.warn(" {} Unable to read configs", loggerPrefix, e);
		}
		
	}
	


	/**
	 * Rechecks only eg_agentTests.ini. The APM ini itself is reloaded through checkForUpdate().
	 */
	public void updateConfiguration(boolean print) {

		updateConfigsFromAgentTestsIni(print);
	}

	/**
	 * Reprints the agent-tests values only when updateFromAgentTestsIni() reports that the file
	 * was reread.
	 */
	private void updateConfigsFromAgentTestsIni(boolean print) {
		
		boolean updated = updateFromAgentTestsIni();
		
		if(updated) {			
			printConfigsFromAgentTestsIni();			
		}
	}
	
	
	/**
	 * Builds a map from each AGENT_DISCOVERY key to a list of port strings parsed from the text
	 * after "-port" in its value. Entries without "-port" are skipped. A failure on one entry is
	 * logged and the loop goes on to the next.
	 */
	private HashMap getAgentPortDiscoveryMap(IniFile iniFileObj) {

        HashMap hmpnDetails=APMUtils.getLinesAsMap(iniFileObj,"AGENT_DISCOVERY", APMDiscoveryLogger.discoveryLogger);
        
        HashMap hmpnDetailsToLookup=new HashMap();
        
        Iterator itr=hmpnDetails.keySet().iterator();
            
        while(itr.hasNext()){            
                
        	try {
                    
        		String keyName=(String)itr.next();
        		String commandValue=(String)hmpnDetails.get(keyName);
        		if(commandValue != null) {
        			
        			int portStartIndex=commandValue.indexOf("-port");
        			if(portStartIndex > -1){
        				
        				// Adding 5 skips the five characters of "-port", and all remaining text
        				// after the flag is taken. Example: "start -port 7077:7078" gives "
        				// 7077:7078", which trims to "7077:7078" and splits into ["7077", "7078"].
        				// Without a colon the whole trimmed text is one entry.
        				String portValue 							= commandValue.substring(portStartIndex+5);        			
        				
        				if(portValue != null) {
        					
        					ArrayList ports = new ArrayList();
        					
        					portValue = portValue.trim();
        					int index = portValue.indexOf(":");
        					if(index > -1) {
        						String portArr [] = portValue.split(":");
        						if(portArr != null) {
        							ports.addAll(Arrays.asList(portArr));
        						}
        					} else {
        						ports.add(portValue);
        					}
        					
        					// Can be false only after a split that returns no pieces. For example,
        					// a trimmed value of ":" splits into an empty array, so that key is
        					// left out.
        					if(ports.size() > 0) {
        						hmpnDetailsToLookup.put(keyName, ports);
        					}
        				}        			
        			}
        		}
        		
        	} catch (Exception e) {
        		
        		APMDiscoveryLogger.discoveryLogger.warn(" {} Unable to read AGENT_DISCOVERY port details {}, ", loggerPrefix, iniFileObj.fileName);
        		
        	}
        }            
        return hmpnDetailsToLookup;
    }

	/**
	 * Copies Apm_Discovery_Cleanup from the APM ini's APM_DISCOVERY_CLEANUP section into the
	 * cleanup ini. It writes only when the APM ini value is non-empty and differs, ignoring case,
	 * from the value already there, so an unchanged setting causes no write.
	 */
	private void transferApmIniToCleanUpIni() {

		String apmDiscoverySection = "APM_DISCOVERY_CLEANUP";
		String cleanUpFlagName = "Apm_Discovery_Cleanup";
		
		String apmIniLogCleanUpflag = getValue(apmDiscoverySection, cleanUpFlagName);
		String logCleanUpflag = new IniFile(BTMConstants.EG_APM_DISCOVERY_CLEANUP_INI).getValue(apmDiscoverySection, cleanUpFlagName);
		
		APMDiscoveryLogger.discoveryLogger.debug(" apmIniLogCleanUpflag : {}, logCleanUpflag : {} ", apmIniLogCleanUpflag, logCleanUpflag);
		
		if(apmIniLogCleanUpflag != null && apmIniLogCleanUpflag.length() > 0 && !apmIniLogCleanUpflag.equalsIgnoreCase(logCleanUpflag)) {			
			JavaTransactionFlowUtility.addToIniFile(BTMConstants.EG_APM_DISCOVERY_CLEANUP_INI, apmDiscoverySection, cleanUpFlagName, apmIniLogCleanUpflag);
		}
	}
	
	/**
	 * Example: "hh" gives symbol "m" with isUnitHH true, and "MM" gives "m" with isUnitHH false.
	 * Null, empty or any other unit gives "s" with isUnitHH false. isUnitHH is reset first, so an
	 * earlier HH setting does not survive a reload.
	 */
	private void assignCleanupDetails(String cleanupTimeUnit) {
		
		isUnitHH = false;
		
		if(cleanupTimeUnit != null && cleanupTimeUnit.length() > 0 && (cleanupTimeUnit.equalsIgnoreCase("HH") || cleanupTimeUnit.equalsIgnoreCase("MM"))) {
			cleanupSymbol = "m";
			if(cleanupTimeUnit.equalsIgnoreCase("HH")) {
				isUnitHH = true;
			}
		} else {
			cleanupSymbol = "s";
		}
	}
	
	/**
	 * Resets to 15 first, then keeps a parsed value only if it is positive. Example: "30" gives
	 * 30, while "0", "-5", "abc" or a missing key all leave 15. The three assign methods below
	 * follow the same pattern with defaults of 1440, 6 and 24.
	 */
	private void assignContainerDeleteDuration(String deleteDuration) {
		
		maxTimeToDeleteContainerApps = 15L;
		
		long duration = getResult(deleteDuration);
		
		if(duration > 0)
			maxTimeToDeleteContainerApps = duration;
	}
	
	private void assignNonContainerDeleteDuration(String deleteDuration) {
		
		maxTimeToDeleteNonContainerApps = 24L * 60L;
		
		long duration = getResult(deleteDuration);
		
		if(duration > 0)
			maxTimeToDeleteNonContainerApps = duration;
	}
	
	private void assignNotManagedContainerDeleteThreshold(String threshold) {

		notManagedContainerDeleteThreshold = 6L;
		
		long duration = getResult(threshold);
		
		if(duration > 0)
			notManagedContainerDeleteThreshold = duration;
	}
	
	private void assignNotManagedNonContainerDeleteThreshold(String threshold) {
		
		notManagedNonContainerDeleteThreshold = 24L;
		
		long duration = getResult(threshold);
		
		if(duration > 0)
			notManagedNonContainerDeleteThreshold = duration;	
	}

	/**
	 * Returns -1 for null, empty or unparseable text, such as "12m" or a value outside the long
	 * range. Callers treat any result of zero or less as "use the default".
	 */
	private long getResult(String value) {

		long result = -1;
		
		if(value != null && value.length() > 0) {
			
			try {				
				result = Long.parseLong(value);				
			} catch (Exception e) {
				
			}			
		}		
		return result;
	}
	
	/**
	 * @return discoveryContributorSleepTime holds lane contributor sleep time for apm discovery program
	 */
	public long getDiscoveryContributorSleepTime() {
		return discoveryContributorSleepTime;
	}
	
	/**
	 * @return appflowDataContributorSleepTime holds lane contributor sleep time for appflow data program
	 */
	public long getAppflowDataContributorSleepTime() {
		return appflowDataContributorSleepTime;
	}
	
	/**
	 * @return managedComponentsReUploadTime holds re-upload time for already discovered apps and java apps and server log file time
	 */
	public long getDiscoveryDataReUploadTime() {
		return managedComponentsReUploadTime;
	}

	public boolean isAPMMonitoringEnabled() {
		return isAPMMonitoringEnabled;
	}
	
	public boolean isManageByCustomPort() {
		return isManageByCustomPort;
	}
	
	public boolean isSaveDetailsOnTempFile() {
		return isSaveDetailsOnTempFile;
	}

	public boolean isCleanUpEnabled() {
		return isIniCleanUpEnabled;
	}
	
	public boolean isManageByCustomPortForDocker() {
		return isManageByCustomPortForDocker;
	}
	
	private long lastModified() {
		
		return IniFile.getLastModified(apmIniFile);
	}

	private long lastSize() {
		return IniFile.getLastSize(apmIniFile);
	}

	/**
	 * The first unlocked comparison makes the usual no-change case cheap. The comparison is
	 * repeated under the lock so that, when threads race after a change, only the first one runs
	 * init(). The others then see the newly recorded time and size and return false.
	 */
	public boolean checkForUpdate() {
		long timeNow = lastModified();
		long sizeNow = lastSize();
		if (timeNow == lastModifiedTime && sizeNow == lastSize)
			return false; // Nothing to do
		synchronized (APM) {
			timeNow = lastModified();
			sizeNow = lastSize();
			if (timeNow == lastModifiedTime && sizeNow == lastSize)
				return false; // Nothing to do
			// Update Ini
			init(); // this will reset lastModifiedTime

			// True means every setting was reread from the ini, including a fresh choice of file
			// path.
			return true;

		}
	}

	/**
	 * Runs "which netstat" and marks netstat missing only if a non-blank stderr line contains "no
	 * netstat in". Empty stderr, output with fewer than two parts, or an exception all leave the
	 * flag true.
	 */
	private void setNetStatExistsOnLinux() {
		
		boolean isNetStatExists = true;
    	
    	try {
			
    	    ArrayList outputLines;
    	    
    	    EgUtilities egUtilities = EgUtilities.createInstance();
    	    
    	    outputLines = egUtilities.getExecOutputLines ("which netstat");
    	    
    	    // The result is read as a list whose first element holds the stdout lines and second
    	    // the stderr lines. Only stderr is inspected.
    	    if( outputLines != null && outputLines.size() >= 2 )  {    	        
    	        ArrayList standardOutput = (ArrayList)outputLines.get (0);
    	        
    	        ArrayList standardError  = (ArrayList)outputLines.get (1);	
    	        
    	        if( standardError != null && standardError.size() > 0 )  {
    	            
    	            int size = standardError.size ();
    	            
    	            for( int i = 0 ; i < size ; i++ ) {
    	                String each = (String)standardError.get (i);
    	                if( each == null || each.trim ().length () == 0 )
    	                    continue;   
    	                
    	                if(each.trim().indexOf("no netstat in") >= 0) {
    	                	isNetStatExists = false;
    	                	break;
    	                }
    	            }
    	        }
    	        
    	    }
    	    
    	} catch(Exception e) {
    		isNetStatExists = true;
    		e.printStackTrace();
    		
    	}
    	
    	setNetStatExistsOnLinux(isNetStatExists);
    }
	
	private void setValue(String subject, String key, String value) {
		apmFileObj.setValue(subject, key, value);
	}

	private String getValue(String subject, String key) {
		return apmFileObj.getValue(subject, key);
	}

	private String[] getVariables(String subject) {
		return apmFileObj.getVariables(subject);
	}

	private Vector getValues(String subject) {
		return apmFileObj.getAllValues(subject);
	}

	private String[] getLinesUnderSubject(String subject) {
		return apmFileObj.getLinesUnderSubject(subject);
	}

	/**
	 * Returns "m" or "s" as set by assignCleanupDetails().
	 */
	public String getCleanupSymbol() {
		return cleanupSymbol;
	}
	
	public boolean isUnitHH() {
		return isUnitHH;
	}

	public long getDeleteDurationContainerApps() {
		return maxTimeToDeleteContainerApps;
	}
	
	public long getDeleteDurationNonContainerApps() {
		return maxTimeToDeleteNonContainerApps;
	}
	
	public long getUnManagedDeleteThresholdContainerApps() {
		return notManagedContainerDeleteThreshold;
	}

	public long getUnManagedDeleteThresholdNonContainerApps() {
		return notManagedNonContainerDeleteThreshold;
	}
	
	public boolean createBTMJarZipFile() {

		return createBTMJarZipFile;
	}
	
	public long getCleanUpInterval() {
		return cleanUpInterval;
	}
	
	public boolean isLogBigSizeObjects() {
		return logBigSizeObjects;
	}

	public boolean isK8ServiceNameDiscoveryEnabled() {
		return isK8ServiceNameDiscoveryEnabled;
	}

	public boolean isManualHttpInvocationEnabled() {
		return invokeHTTPRequest;
	}

	public boolean isBtmOffloadPortStartupDelayEnabled() {
		return isStartupDelayEnabledForOffloadPort;
	}

	public long getBtmOffloadPortStartupDelayPeriod() {
		return startupDelayPeriodForOffloadPort;
	}

	
	/**
	 * A null or empty mapper is replaced by the built-in map and stored. A configured map is
	 * returned as loaded. The next reload overwrites the field again with whatever the ini holds.
	 */
	public HashMap getClassNameMapper(){
	    
	    if(classNameMapper == null || classNameMapper.size() == 0){
	       classNameMapper=getDefaultClassNameMapper();
	       APMDiscoveryLogger.discoveryLogger.debug("{} loaded default data for class name mapper !!!", loggerPrefix);
	    }
	    
	    return classNameMapper;
	}

	/**
	 * The default here is an empty map. The field therefore stays empty, and each call builds and
	 * logs a new empty map. getSystemPropertyNameMapper() behaves the same way.
	 */
	public HashMap getExecutableNameMapper(){
		
		if(executableNameMapper == null || executableNameMapper.size() == 0){
		   executableNameMapper=getDefaultExecutableNameMapper();
		   APMDiscoveryLogger.discoveryLogger.debug("{} loaded default data for executable name mapper !!!", loggerPrefix);
		}
		
		return executableNameMapper;
	}
	
	
	public HashMap getSystemPropertyNameMapper(){
		
		if(systemPropertyNameMapper == null || systemPropertyNameMapper.size() == 0){
		   systemPropertyNameMapper=getDefaultSystemPropertyNameMapper();
		   APMDiscoveryLogger.discoveryLogger.debug("{} loaded default data for system property name mapper !!!", loggerPrefix);
		}
		
		return systemPropertyNameMapper;
	}
	
	public boolean isEgProcessBasedDiscoveryEnabled(){
	    return this.isEgProcessBasedDiscoveryEnabled;
	}

	public boolean isJavaProcessDiscoveryEnabled(){
		return this.isJavaProcessDiscoveryEnabled;
	}

	public long getJavaProcessDiscoveryStartupDelay(){
		return this.javaProcessDiscoveryStartupDelay;
	}

	public long getJavaProcessDiscoveryRediscoverPeriod(){
		return this.javaProcessDiscoveryRediscoverPeriod;
	}


	public boolean isJavaProcessHandleDiscoveryEnabled(){
		return this.isJavaProcessHandleDiscoveryEnabled;
	}

	public boolean isJPHDEnabledForContainerZ(){
		return this.isJavaProcessHandleDiscoveryEnabledForContainerZ;
	}
	
	public OS getOsType(){
		return this.osName;
	}
	
	/**
	 * Falls back to the default include patterns (java and tomcat) when the ini gave none. The
	 * result is stored, so later calls return that same list until the next reload.
	 */
	public ArrayList getIncludeProcesses(){
	    
	    if(executableIncludeList == null || executableIncludeList.size() == 0){
	    	executableIncludeList=getDefaultProcessIncludeList();
		    APMDiscoveryLogger.discoveryLogger.debug("{} loaded default process on included details !!! ", loggerPrefix);
		 }
	    return executableIncludeList;
	}

	public ArrayList getExcludeProcesses(){
	    
	    if(executableExcludeList == null || executableExcludeList.size() == 0){
	    	executableExcludeList=getDefaultProcessExcludeList();
		    APMDiscoveryLogger.discoveryLogger.debug("{} loaded default process on excluded details !!! ", loggerPrefix);		
	    }
		    
	    return executableExcludeList;
	}


	/**
	 * The default command-line include list is empty. The field stays empty, and every call
	 * creates a new empty list and logs the debug line again. getExcludeSystemProperties() works
	 * the same way.
	 */
	public ArrayList getIncludeCommandLineList(){
	    
	    if(cmdLineIncludeList == null || cmdLineIncludeList.size() == 0){
	    	cmdLineIncludeList=getDefaultCmdLineIncludeList();
		    APMDiscoveryLogger.discoveryLogger.debug("{} loaded default cmd line on included details !!! ", loggerPrefix);
	    }
	    
	    return cmdLineIncludeList;
	}
	
	public ArrayList getExcludeCommandLineList(){
	    
	    if(cmdLineExcludeList == null || cmdLineExcludeList.size() == 0){
	    	cmdLineExcludeList=getDefaultCmdLineExcludeList();
		    APMDiscoveryLogger.discoveryLogger.debug("{} loaded default cmd line on excluded details !!! ", loggerPrefix);
		}
	    
	    return cmdLineExcludeList;
	}


	public ArrayList getJavaVersionIncludeList(){
	    
	    if(javaVersionIncludeList == null || javaVersionIncludeList.size() == 0){
	    	javaVersionIncludeList=getDefaultJavaVersionIncludeList();
		    APMDiscoveryLogger.discoveryLogger.debug("{} loaded default java version on included details !!! ", loggerPrefix);
	    }
	    
	    return javaVersionIncludeList;
	}
	
	public ArrayList getJavaVersionExcludeList(){
	    
	    if(javaVersionExcludeList == null || javaVersionExcludeList.size() == 0){
	    	javaVersionExcludeList = getDefaultJavaVersionExcludeList();
		    APMDiscoveryLogger.discoveryLogger.debug("{} loaded default java version on excluded details !!! ", loggerPrefix);
		}
	    
	    return javaVersionExcludeList;
	}	

	public ArrayList getExcludeSystemProperties(){
	    
	    if(systemPropertyExcludeList == null || systemPropertyExcludeList.size() == 0){
	    	systemPropertyExcludeList = getDefaultSystemPropertyExcludeList();
		    APMDiscoveryLogger.discoveryLogger.debug("{} loaded default system property on excluded details !!! ", loggerPrefix);
		}
	    
	    return systemPropertyExcludeList;
	}
	
	/**
	 * Returns the live map, not a copy. Reloads clear and refill this same instance.
	 */
	public ConcurrentHashMap getAppDiscoveryPriorityPorts() {
		return appDiscoveryPriorityPorts;
	}
	
	/**
	 * Returns the live map, which updateFromAgentTestsIni() clears and refills in place.
	 */
	public ConcurrentHashMap getEgPortDiscoveryMap() {
		return egPortDiscoveryMap;
	}

	/**
	 * Unlike the list getters, no default is substituted. This can be null if
	 * updateJavaAppDiscoveryConfigs() threw before reaching this setting.
	 */
	public HashMap getServerTypeDeciderPriorityMap(){
	    return serverTypeDeciderPriorityMap;
	}

	public String getJavaVendor(){
		return this.javaVendor;
	}
	
	public String getJavaVersion(){
		return this.javaVersion;
	}
	
	public boolean isJava9Higher(){
		return this.java9Above;
	}
	
	/**
	 * Vendor and version joined by one space. It reads "null null" if JavaInfo returned nulls.
	 */
	public String getJavaInfo(){
		return getJavaVendor()+" "+getJavaVersion();
	}

	public String getAppDiscoverySep() {
		return appDiscoverySep;
	}
	
	public long getAppDiscoveryExecTimeOut() {
		return appDiscoveryExecTimeOut;
	}
	
	public boolean IsTerminateLeftOverExecProcesses() {
		return IsTerminateLeftOverExecProcesses;
	}
	
	/**
	 * The defaults are regular expressions. The (?i) flag makes the rest of its pattern
	 * case-insensitive, and unescaped dots match any character.
	 */
	private ArrayList getDefaultProcessExcludeList(){
	    
	    ArrayList list=new ArrayList();
	    
	    list.add(".*(?i)tomcat.*w.exe.*"); // windows
	    // The doubled escapes become \\ in the regex, which matches one literal backslash. The
	    // pattern therefore matches a Windows path such as eGurkha\manager\tomcat\bin\tomcat.
	    list.add(".*eGurkha\\\\manager\\\\tomcat\\\\bin\\\\tomcat.*"); // windows
	    list.add(".*egurkha/manager/tomcat/bin/tomcat.*");// unix
	    list.add(".*egurkha/rum/tomcat/bin/tomcat.*");
	    
	    return list;
	}
	
	private ArrayList getDefaultProcessIncludeList(){
	    
	    ArrayList list=new ArrayList();

		list.add(".*java.*");
	    list.add(".*(?i)tomcat.*");
	    
	    return list;
	}
	
	private ArrayList getDefaultCmdLineIncludeList(){
	    
	    ArrayList list=new ArrayList();
	    
	    return list;
	}

	/**
	 * These patterns match agent classes and jars, including com.eg.apm.ProcessInfo, and IDE
	 * launchers, so those command lines are excluded by default.
	 */
	private ArrayList getDefaultCmdLineExcludeList(){
	    
	    ArrayList list=new ArrayList();
	    
		list.add(".*EgMainAgent.*");
		list.add(".*eg_agent.jar.*");
		list.add(".*EgCheckAgent.*");
		list.add(".*EgHttpGet.*");
		list.add(".*com.eg.EgStartManager.*");
		list.add(".*com.eg.apm.ProcessInfo.*");
		list.add(".*org.eclipse.equinox.launcher.*"); // eclipse
		list.add(".*com.intellij.idea.Main.*"); // intellij
	    
	    return list;
	}

	/**
	 * Default runtime filters, applied when the ini's Java version include list is empty: OpenJDK
	 * or HotSpot version strings, matched case-insensitively.
	 */
	private ArrayList getDefaultJavaVersionIncludeList(){

		ArrayList list=new ArrayList();

		list.add(".*(?i)OpenJDK.*");
		list.add(".*(?i)Java HotSpot.*");

		return list;
	}


	/**
	 * Default excludes for J9 and IBM runtimes, matched case-sensitively because there is no (?i)
	 * flag.
	 */
	private ArrayList getDefaultJavaVersionExcludeList(){

		ArrayList list=new ArrayList();
		
		list.add(".*OpenJ9.*");
		list.add(".*IBM J9.*");
		list.add(".*IBM.*");

		return list;
	}

	private ArrayList getDefaultSystemPropertyExcludeList(){
	    
	    ArrayList list=new ArrayList();

	    return list;
	}
	
	/**
	 * Maps each component type name to a one-element list holding the regex for its main startup
	 * class. This matches the list-valued shape that getLinesAsArrayListMap produces from the ini.
	 */
	private HashMap getDefaultClassNameMapper(){
	    
	    HashMap map=new HashMap();
	    
		map.put("Tomcat_server", getAsList(".*org.apache.catalina.startup.Bootstrap.*"));
		map.put("WildFly", getAsList(".*org.jboss.modules.Main.*"));
		map.put("JBoss_server", getAsList(".*org.jboss.Main.*"));
		map.put("WebLogic_server", getAsList(".*weblogic.Server.*"));
		map.put("Web_server", getAsList(".*com.ibm.ws.runtime.WsServer.*"));
	    
	    return map;
	}
	
	/**
	 * Wraps one pattern in a new mutable list for the default class-name mapper.
	 */
	private ArrayList getAsList(String val){
	    ArrayList list=new ArrayList();
	    list.add(val);
	    return list;
	}

	private HashMap getDefaultExecutableNameMapper(){
		HashMap map = new HashMap<>();
		return map;
	}
	
	private HashMap getDefaultSystemPropertyNameMapper(){
		HashMap map = new HashMap<>();
		return map;
	}

	public boolean isAgentDiscoveryEnabled() {
		return isAgentDiscoveryEnabled;
	}
	
	public boolean isTransmitBTMDiscoveryDataViaEgApmBtmDiscovery() {
		return transmitDiscoveryDataViaEgApmBtmDiscovery;
	}

	public boolean isTransmitBTMDiscoveryDataViaAgentDiscovery() {
		return transmitDiscoveryDataViaAgentDiscovery;
	}
	
	public boolean isTransmitContBTMDiscoveryDataViaContainerDDTest() {
		return transmitContBTMDiscoveryDataViaContainerDDTest;
	}
	
	public boolean isTransmitContBTMDiscoveryDataViaEgApmBtmDiscovery() {
		return transmitContBTMDiscoveryDataViaEgApmBtmDiscovery;
	}
	
	public boolean isUseRequestBasedDiscovery() {
		return useRequestBasedDiscovery;
	}

	public boolean isUseStartupMbeanBasedDiscovery() {
		return useStartupMbeanBasedDiscovery;
	}

	public boolean isNetStatExistsOnLinux() {
		return isNetStatExistsOnLinux;
	}

	/**
	 * Called only from the netstat probe, which runs in init() on non-Windows systems.
	 */
	private void setNetStatExistsOnLinux(boolean isNetStatExistsOnLinux) {
		this.isNetStatExistsOnLinux = isNetStatExistsOnLinux;
	}

    public boolean isThresholdWriteEnabledToGuidProps() {
        return isThresholdWriteEnabledToGuidProps;
    }

	public boolean isReadBTMThresholdFromGlobalThresholdEnabled() {
		return isReadBTMThresholdFromGlobalThresholdEnabled;
	}
}
