/*
 * Base for APM monitoring tests. Its constructor reads the test parameters into component identity
 * and masking flags. It resolves a component GUID and any pre-assigned temporary component ID from
 * INI files, and registers them with the shared component repository. The constructor must call
 * findServerType first and set isContainerHost before getJvmGuid and checkTempComponentID run,
 * because both build their lookup keys from componentType and the host or container ID. Later,
 * initComponentWatcher or getJvmGuid(boolean) builds a per-component BTM zip whose property files
 * carry the agent address and offload settings. A static block loads hashing options, the
 * property-name MAPPING and the forwarded-IP index once per class load; SQL, IP and header helpers
 * apply the flags.
 */
import com.eg.AgentLogger;
import com.eg.IniFile;
import com.eg.apm.APMCleanUpUtils;
import com.eg.apm.APMComponent;
import com.eg.apm.APMComponentIDRepository;
import com.eg.apm.APMFileOperations;
import com.eg.apm.APMLanguage;
import com.eg.apm.APMUtils;
import com.eg.apm.APMWorkerHelper;
import com.eg.apm.ApmConfigManager;
import com.eg.apm.BTMOffloadAPMSocketConfiguration;
import com.eg.apm.ComponentWatcherTracker;
import com.eg.apm.JavaTransactionFlowUtility;
import com.eg.apm.SocketIpSelectorUtil;
import com.eg.apm.Status;
import com.eg.apm.util.IPAddressMaskHelper;
import com.eg.apm.util.QueryMaskHelper;
import com.eg.jtm.BTMConstants;
import com.egurkha.util.IPAddressUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.apache.commons.configuration.PropertiesConfiguration;

public abstract class APMBase extends GenericTest {
	protected int socketTimeout = 1000;

	/**
	 * Keeps the JVM default time zone, while finalUtcDateFormatter below is switched to UTC in the
	 * static block.
	 */
	protected static final SimpleDateFormat finalFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);

	protected static final SimpleDateFormat finalUtcDateFormatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss",
			Locale.US);

	protected ArrayList propsList = new ArrayList();

	protected int BTM_Port = 13931;
	protected String trgtHost = "localhost";

	protected String logPrefix = "APMBase";

	/**
	 * Built once, after the superclass constructor has run, from the reportingName and portNo it
	 * set and from logPrefix as it stands here; a later change to logPrefix does not alter this
	 * prefix.
	 */
	protected String loggerDispStr = "[" + reportingName + ":" + portNo + "] " + "[" + logPrefix + "]";

	protected String applicationName = "My_Application";

	protected String tierName = "My_Tier";

	protected static final String DDCellColSep = "#=#";
	protected static final String DDCellRowSep = "%*%";

	protected static final String ExtCallSep = "[*#*]";

	protected static final String requestIDSep = " @ ";

	protected static final String LOCAL_HOST = "localhost";

	protected static final String acuteRegex = ",N'";
	protected static final String acuteReplStr = ",'";
	protected static final char newLineChar = '\n';
	protected static final char space = ' ';

	protected ArrayList<String> unmaskedHeaderList = new ArrayList<String>();

	protected boolean sqlMaskFlag = false;
	protected boolean publicIPMaskFlag = false;
	protected boolean privateIPMaskFlag = false;
	protected boolean urlParamsMaskFlag = false;
	protected boolean exceptionParamsMaskFlag = false;
	protected boolean headersParamsMaskFlag = false;
	protected boolean cookiesParamsMaskFlag = false;
	/**
	 * Static, so every instance shares it. It is read from eg_apm.ini in the static block and
	 * picks which comma-separated entry getClientIP returns.
	 */
	protected static int xForwardIndex = 0;

	/**
	 * 
	 * To send entire custom Name Space specific configuration along with threshold
	 * 
	 */
	protected static final String[] offloadPropsOrder = new String[] { "Monitoring_Mode", "Max_URL_Segments",
			"URL_Patterns", "Excluded_Patterns", "Key_Excluded_Patterns", "Slow_URL_Threshold",
			"Stalled_URL_Threshold", "Method_Exec_CutOff", "SQL_Exec_CutOff", "Max_Slow_URLs_Per_Test_Period",
			"Max_Error_URLs_Per_Test_Period", "Max_Healthy_URLs_Per_Test_Period", "Max_Stalled_URLs_Per_Test_Period",
			"Healthy_URL_Trace", "egMeasPeriod", "Pojo_Method_Tracing_Limit", "Pojo_Method_Tracing_Cutoff_Time",
			"Recursive_Method_Tracing_Limit", "Non-Pojo_Method_Tracing_Limit", "Exception_Stacktrace_Lines",
			"Included_Exceptions", "Ignored_Exceptions", "Ignored_Characters", "Max_Grouped_Urls_Per_Measure_Period",
			"Key_Max_Grouped_Urls_Per_Measure_Period", "Max_Sql_Queries_Per_Transaction", "Show_HTTPStatus",
			"Show_Cookies", "Show_Headers", "Enable_Thread_Cpu_Monitoring", "Enable_Thread_Contention_Monitoring",
			"Max_Mongodb_Query_Length", "Max_Sql_Error_Queries_Per_Transaction",
			"Exception_With_StackTrace_Capture_Limit", "Exception_FQEN_Capture_Limit",
			"Max_Exception_Trace_Limit" };

	/*
	 * Degree precision = 0.01(2 DecimalFormat) if u need accurate value.Increase to
	 * 0.001(3 DecimalFormat).
	 */
	DecimalFormat formatter = new DecimalFormat("#.##");
	/**
	 * Holds the value -5.0.
	 */
	protected static final Double minusFive = -5.0;

	// For component GUID.
	protected String apmComponentGUID = null;
	/**
	 * Formed as "[reportingName:portNo]". It keys zipCreated and the app/tier table.
	 */
	protected String NodeID = null;
	/**
	 * Formed as "reportingName_portNo" and used as the folder and zip name for this component's
	 * BTM files.
	 */
	protected String componentIDForFolderName = null;
	/**
	 * Starts as the loopback address. getAgentBoxIpAddress overwrites it before the BTM property
	 * files are written.
	 */
	private String agentIpAddress = "127.0.0.1";
	protected String componentType = null;

	// details for assigning listener socket to new components.
	String tempComponentID = null;
	/**
	 * Set by checkTempComponentID when a temporary ID is found. A true value stops buildBtmZip
	 * from creating a zip for this component.
	 */
	boolean isTempCompIdFound = false;
	public static boolean agentStarted = true;

	/**
	 * Maps each name in offloadPropsOrder to the key written into the offload config file. It is
	 * filled in the static block.
	 */
	public static final HashMap MAPPING = new HashMap();
	private static boolean doSQLStringHashing = false;
	private static boolean doMongoSQLStringHashing = false;
	private static boolean doRemoteCallExternal = false;
	private static boolean doExceptionStringHashing = false;

	/**
	 * Static, so the traced/untraced flags are shared by every test instance in the JVM.
	 */
	private static Map<String, Boolean> causeExceptionTracingTable = new HashMap<String, Boolean>();

	protected boolean isContainerHost = false;

	String zipFileSync = new String("Zip");
	/**
	 * Set when the temporary-ID lookup fell back to the reporting name. storeToDiscoveryRepo then
	 * uses reportingName instead of trgtHost in its key.
	 */
	private boolean useReportingName = false;

	/**
	 * Static map from NodeID to the entity that built its zip, shared across instances so a
	 * component's zip is normally built once.
	 */
	public static HashMap zipCreated = new HashMap();

	/**
	 * Stall limit in milliseconds for transactions with no threshold. It defaults to 120000 and
	 * can be replaced from MISC_OPTIONS in eg_apm.ini.
	 */
	private static long noneThresholdTransactionStalledLimit = 120000l;

	protected String ipAddressMaskChar = "x";

	public APMBase(String[] args) {
		super(args);
		needAgentlessDD = true;
		isNewDynamicInfoTest = true;

		// Parameters may be absent: applicationName is defaulted below, and a null or empty mask
		// character falls back to "x".
		trgtHost = getValueForParam("trgtHost");
		// IP address mask char 
		ipAddressMaskChar = getValueForParam("IPMaskchar");
		if (ipAddressMaskChar == null || ipAddressMaskChar.length() == 0) {
			ipAddressMaskChar = "x";
		}
		applicationName = getValueForParam("Application_Name");
		tierName = getValueForParam("Tier_Name");
		fixedTestPeriod = true;

		// Forces '.' as the decimal separator so "#.##" output does not depend on the default
		// locale; for example, 3.14159 formats as "3.14".
		DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
		symbols.setDecimalSeparator('.');
		formatter.setDecimalFormatSymbols(symbols);

		if (applicationName == null) {
			applicationName = "-";
		}

		// For example, reportingName "web01" and portNo 8080 give NodeID "[web01:8080]" and folder
		// name "web01_8080".
		NodeID = new StringBuilder().append("[").append(reportingName).append(":").append(portNo).append("]")
				.toString();
		componentIDForFolderName = reportingName + "_" + portNo;

		// Must run before getJvmGuid and checkTempComponentID, which embed componentType in their
		// lookup keys.
		findServerType();
		// A container host needs both the container flag and a non-empty container ID. When it
		// holds, the GUID and temp-ID keys use strContainerId instead of trgtHost.
		isContainerHost = isContainerApp && strContainerId != null && strContainerId.length() > 0;
		getJvmGuid();
		// Runs again even if getJvmGuid already called it. Inside, the lookup is skipped only when
		// a temp ID was found and the component is heart-beating.
		checkTempComponentID();
		AgentLogger.testLogger.info("{} Component GUID from eg_apmGuid.ini : {} ", loggerDispStr, apmComponentGUID);
		// For the transaction-flow test, the app and tier names are loaded from eg_apm.ini, and
		// the GUID is stored against both NodeID and host:port.
		if (entity.equalsIgnoreCase("TransactionFlowTest")) {
			getAppNameTierNameFromIni(new HashMap<String, String>());
			APMWorkerHelper.getInstance().addNewComponentForAppTierName(NodeID, componentType);
			APMUtils.storeGuidWithNick(apmComponentGUID, NodeID, AgentLogger.testLogger);
			APMUtils.storeGuidWithIpPort(apmComponentGUID, trgtHost + ":" + portNo,
					reportingName + ":" + portNo, AgentLogger.testLogger);
		}

		boolean transTest = false;
		String maskValue = null;
		String unmaskedHeaders = null;

		// indexOf must be greater than 0, so the masking parameters are read only when "TransTest"
		// appears after the first character, as in "BusinessTransTest".
		if (entity.indexOf("TransTest") > 0) {
			transTest = true;
		}

		if (transTest) {
			maskValue = getValueForParam("Mask_SQL");
			// Each mask flag turns on only for "true" or "yes" in any case. Any other value, or a
			// missing parameter, leaves it false.
			if (maskValue != null && (maskValue.equalsIgnoreCase("true") || maskValue.equalsIgnoreCase("yes"))) {
				sqlMaskFlag = true;
			}

			maskValue = getValueForParam("Mask_Public_IP");
			if (maskValue != null && (maskValue.equalsIgnoreCase("true") || maskValue.equalsIgnoreCase("yes"))) {
				publicIPMaskFlag = true;
			}

			maskValue = getValueForParam("Mask_Private_IP");
			if (maskValue != null && (maskValue.equalsIgnoreCase("true") || maskValue.equalsIgnoreCase("yes"))) {
				privateIPMaskFlag = true;
			}

			maskValue = getValueForParam("Mask_URL_Params");
			if (maskValue != null && (maskValue.equalsIgnoreCase("true") || maskValue.equalsIgnoreCase("yes"))) {
				urlParamsMaskFlag = true;
			}

			maskValue = getValueForParam("Mask_Exception_Message");
			if (maskValue != null && (maskValue.equalsIgnoreCase("true") || maskValue.equalsIgnoreCase("yes"))) {
				exceptionParamsMaskFlag = true;
			}

			maskValue = getValueForParam("Mask_All_Header_Fields");
			if (maskValue != null && (maskValue.equalsIgnoreCase("true") || maskValue.equalsIgnoreCase("yes"))) {
				headersParamsMaskFlag = true;
			}

			maskValue = getValueForParam("Mask_All_Cookie_Fields");
			if (maskValue != null && (maskValue.equalsIgnoreCase("true") || maskValue.equalsIgnoreCase("yes"))) {
				cookiesParamsMaskFlag = true;
			}

			unmaskedHeaders = getValueForParam("Exclude_Header_Fields_From_Masking");
			// The list is comma-separated and each name is lower-cased; tokens are not trimmed.
			// The value "None", in any case, leaves the list empty.
			if (unmaskedHeaders != null && !unmaskedHeaders.equalsIgnoreCase("None")) {
				StringTokenizer st = new StringTokenizer(unmaskedHeaders, ",");

				while (st.hasMoreElements()) {
					String header = (String) st.nextElement();
					unmaskedHeaderList.add(header.toLowerCase());
				}

				AgentLogger.testLogger.debug("{} Specific header list for unmasking updated with {} : for GUID {}",
						loggerDispStr, unmaskedHeaderList, apmComponentGUID);
			}
		}
	}

	/**
	 * This will initialize the component watcher to handle component without agents
	 * in the NJVM.
	 */
	protected void initComponentWatcher(final APMLanguage language,
			final BTMOffloadAPMSocketConfiguration btmConfig) {
		// Every failure is caught and logged, so the caller carries on with whatever state was set
		// before the exception.
		try {
			AgentLogger.testLogger.info("{} Entity :{} ", loggerDispStr, entity);
			ComponentWatcherTracker.isWatcherNull(true);

			// The BTM zip is built only for Java components, and only once a GUID is known;
			// otherwise the warning asks to wait for the next measure period.
			if (language == APMLanguage.JAVA) {

				if (apmComponentGUID != null && apmComponentGUID.length() > 0) {
					buildBtmZip(btmConfig);
				} else {
					AgentLogger.testLogger.warn("{} BTM Zip file creation & extraction skipped for {} due to Component GUID is NULL."
							+ " \n \t \t \t \t \t \t Wait for one-measure peroid for next attempt, else restart the eG Agent."
							+ " \n \t \t \t \t \t \t Currently, zips created to these components : {} "
							, loggerDispStr,  NodeID, zipCreated.keySet());
				}
			}

			// Registration happens for every language, after the optional zip build.
			APMComponentIDRepository.getRepository().registerComponent(apmComponentGUID, entity, reportingName, trgtHost,
					portNo, componentType, language);

			if (AgentLogger.testLogger.isDebugEnabled()) {
				AgentLogger.testLogger.debug("{} AppTierName Detail :- {} ", loggerDispStr,
						APMWorkerHelper.getInstance().getAppTierNameTable());

				AgentLogger.testLogger.debug("{} trgtHost           :- {}", loggerDispStr, trgtHost);

				AgentLogger.testLogger.debug("{} NodeID             :- {}", loggerDispStr, NodeID);

				AgentLogger.testLogger.debug("{} ComponentType      :- {}", loggerDispStr, componentType);

				AgentLogger.testLogger.debug("{} isContainerHost    :- {}, strContainerId : {}", loggerDispStr,
						isContainerHost, strContainerId);
			}
		} catch (Exception ex) {
			AgentLogger.testLogger.error("{} Exception in NodeBTMBase Constructor {}", loggerDispStr, ex);
		}
	}

	/**
	 * Build the zip files including the BTM configs
	 */

	private void buildBtmZip(BTMOffloadAPMSocketConfiguration btmConfig) {

		// Components resolved to a temporary ID from the discovery file get no zip.
		if (isTempCompIdFound) {
			AgentLogger.testLogger.info("{} {} is a newly discovered component, so skipping the btm zip file creation !!!. ",
					loggerDispStr, NodeID);
		} else {
			if (ApmConfigManager.getInstance().createBTMJarZipFile()) {
				// For "BusinessTransTest" this is always true, so a zip is rebuilt on each call.
				// For other entities, a zip is needed only when NodeID is not yet in zipCreated.
				boolean zipNeeded = !entity.equalsIgnoreCase("BusinessTransTest") && zipCreated.containsKey(NodeID)
						? false
						: true;
				if (zipNeeded) {

					synchronized (zipFileSync) {

						// Rechecked under the lock so that a caller which passed the
						// unsynchronized check while another built the zip does not rebuild it.
						zipNeeded = !entity.equalsIgnoreCase("BusinessTransTest") && zipCreated.containsKey(NodeID)
								? false
								: true;

						if (zipNeeded) {
							createBTMJarZipFile(btmConfig);
							// Recorded after a build attempt, even though createBTMJarZipFile only
							// logs its failures.
							zipCreated.put(NodeID, entity);
						}
					}
				}

			} else {
				AgentLogger.testLogger.info("{} BTM Zip file creation disabled, So, Skipping the btm zip file creation for {}", loggerDispStr,  NodeID);
			}
		}

	}

	private void findServerType() {
		componentType = this.getValueForParam("serverType");

		// A missing or blank serverType becomes "Not_Found", which then appears in every key built
		// from componentType.
		if (componentType == null || componentType.trim().length() == 0) {
			componentType = "Not_Found";
			AgentLogger.testLogger.debug("{} Could not find the server type for {}:{} , {}", loggerDispStr, trgtHost, portNo,
					this.entity);
		} else {
			AgentLogger.testLogger.debug("{} Found server type as {} for {}:{} , {} ", loggerDispStr, componentType,
					trgtHost, portNo, this.entity);
		}
	}

	protected void checkTempComponentID() {
		if (AgentLogger.testLogger.isTraceEnabled()) {
			AgentLogger.testLogger.trace("{} Temp.Comp.ID Table   : {}", loggerDispStr, APMComponentIDRepository.getRepository().getTempComponentIDTable());
			AgentLogger.testLogger.trace("{} Temp.Comp.ID         : {} & Found? : {}", loggerDispStr,  tempComponentID, isTempCompIdFound);
			AgentLogger.testLogger.trace("{} TargetHost           : {}, PortNo {} & CompType {} ", loggerDispStr,  trgtHost, portNo, componentType);
		}

		try {
			APMComponent apmComponent = APMComponentIDRepository.getRepository().getAPMComponent(apmComponentGUID);
			boolean component = false;

			if (apmComponent != null) {
				// The component counts as live only when the repository has it and its heartbeat
				// status is HEART_BEATING.
				component = apmComponent.getHeartbeatStatus() == Status.HEART_BEATING;
			}
			
			// The lookup runs unless a temp ID is already held and the component is live; a stored
			// ID of the text "null" also forces a new lookup.
			if (tempComponentID == null || tempComponentID.equalsIgnoreCase("null") || !(isTempCompIdFound && component)) {
				StringBuilder btmzipHostPortAndComputeType = new StringBuilder();
				StringBuilder tempGUIDReadVariable = new StringBuilder();
				btmzipHostPortAndComputeType.append(":");
				btmzipHostPortAndComputeType.append(portNo);
				btmzipHostPortAndComputeType.append(":");
				btmzipHostPortAndComputeType.append(componentType);
				if (isContainerHost) {
					tempGUIDReadVariable.append(strContainerId);
				} else {
					tempGUIDReadVariable.append(trgtHost);
				}
				tempGUIDReadVariable.append(btmzipHostPortAndComputeType.toString());

				AgentLogger.testLogger.trace("{} Temp.GUID read variable : {}", loggerDispStr, tempGUIDReadVariable);
				IniFile tempFile = new IniFile(com.eg.EgInstallInfo.getInstallDir() + BTMConstants.APM_DISCOVERY_FILEPATH);
				HashMap containerGUIDMapping = new HashMap();
				String uniqueTempGuid = null;
				String aliasName = "";
				if (isContainerHost) {
					try {
						// In container mode each "key=value" line is indexed by the part of its
						// key before the first colon. For example, "abc123:8080:Tomcat=G1" maps
						// container "abc123" to "G1", so port and type are not matched.
						String[] guidMapping = tempFile.getLinesUnderSubject("JAVA_UNIQUE_GUID_MAPPING");
						if (guidMapping != null && guidMapping.length > 0) {								
							 if (guidMapping != null && guidMapping.length > 0) {
								 for (String entry : guidMapping) {
									 if(entry.contains("=")) {
										 String key = entry.split("=")[0];
										 // Only the text between the first and second '=' is kept
										 // as the value.
										 String value = entry.split("=")[1];
										 if (key.contains(":")) {
											 String[] splitKey_value = key.split(":");
											 containerGUIDMapping.put(splitKey_value[0], value);
										 }
									 }

								 }
							 }
						}
						String temp_GUID = (String) containerGUIDMapping.get(strContainerId);
						
						if (temp_GUID != null) {
							uniqueTempGuid = temp_GUID;
						}
						aliasName = "[Container-Env] " + strContainerId;
						AgentLogger.testLogger.trace("{} Container-Env - Temp.GUID map : {}", loggerDispStr, containerGUIDMapping);
						AgentLogger.testLogger.debug("{} Container-Env - Temp.GUID read key : {}, value : {}",
								loggerDispStr,  strContainerId, temp_GUID);
					} catch (Exception e) {
						AgentLogger.testLogger.warn(
								"{} [Container-Env] Error while doing the Temp component ID {}", loggerDispStr, e);
					}

				} else {
					// Non-container mode looks up the exact "host:port:type" key under
					// JAVA_UNIQUE_GUID_MAPPING.
					uniqueTempGuid = tempFile.getValue("JAVA_UNIQUE_GUID_MAPPING", tempGUIDReadVariable.toString());
					aliasName = "[Non-Container-Env] " + tempGUIDReadVariable;
					AgentLogger.testLogger.debug("{} [Non-Container-Env] - Temp.GUID read variable : {}, value : {}",
							loggerDispStr, tempGUIDReadVariable, uniqueTempGuid);
				}

				if (uniqueTempGuid == null || uniqueTempGuid.length() == 0) {
					// The second attempt swaps the host for the reporting name, as in
					// "web01:8080:Tomcat", and sets useReportingName so storeToDiscoveryRepo
					// builds its key the same way.
					if (!isContainerHost) {
						useReportingName = true;
						StringBuilder variable = new StringBuilder();
						variable.append(reportingName);
						variable.append(btmzipHostPortAndComputeType.toString());

						uniqueTempGuid = tempFile.getValue("JAVA_UNIQUE_GUID_MAPPING", variable.toString());

						aliasName = "[Non-Container-Env] " + variable;

						AgentLogger.testLogger.trace(
								"{} [Non-Container-Env] 2nd attempt using Hostname. Temp.GUID read variable : {}, value : {}",
								loggerDispStr,  variable, uniqueTempGuid);
					}
				}

				if (uniqueTempGuid != null && uniqueTempGuid.length() > 0) {
					// A hit marks this component as newly discovered: the temp ID is kept,
					// repository cross-links are stored and the component is flagged as a
					// discovered managed component.
					tempComponentID = uniqueTempGuid;
					AgentLogger.testLogger.info("{} Found Temp.Comp.ID - {} from BTM JAR for this component using {}. ", loggerDispStr,
							tempComponentID, aliasName);
					isTempCompIdFound = true;
					storeToDiscoveryRepo(APMComponentIDRepository.getRepository());
					apmComponent.setAsDiscoverdManagedComponent(true);
				}
				AgentLogger.testLogger.debug("{} Temp.Comp.ID Table :", APMComponentIDRepository.getRepository().getTempComponentIDTable());
			}

		} catch (Exception e) {
			AgentLogger.testLogger.warn("{} Error while doing the Temp component ID {}", loggerDispStr, e);
		}
	}

	protected void getJvmGuid() {
		try {
			// The ini lookup runs only while no GUID is held; otherwise only the registry entry is
			// checked.
			if (apmComponentGUID == null || apmComponentGUID.length() <= 0) {
				AgentLogger.testLogger.info("{} Component GUID is NULL, Trying to read from eg_apmGuid.ini",
						loggerDispStr);
				StringBuilder serverSignatureBuilder = new StringBuilder();
				serverSignatureBuilder.append(componentType);
				serverSignatureBuilder.append("^");
				if (isContainerHost) {
					serverSignatureBuilder.append(strContainerId);
				} else {
					serverSignatureBuilder.append(trgtHost);
				}
				serverSignatureBuilder.append("^");
				serverSignatureBuilder.append(reportingName);
				serverSignatureBuilder.append("^");
				serverSignatureBuilder.append(portNo);

				String jvmKey = serverSignatureBuilder.toString();
				// Called with the same key before the GUID is read back through
				// APMUtils.readJvmGUID.
				new AgentDataContributor().getGUID(true, jvmKey);

				apmComponentGUID = APMUtils.readJvmGUID(jvmKey);

				APMComponentIDRepository componentRegistry = APMComponentIDRepository.getRepository();

				APMLanguage language = APMLanguage.JAVA;

				// Only the exact type "NodeJS" registers as NODEJS; every other type registers as
				// JAVA.
				if ("NodeJS".equals(componentType)) {
					language = APMLanguage.NODEJS;
				}

				componentRegistry.registerComponent(apmComponentGUID, entity, reportingName, trgtHost, portNo,
						componentType, language);
				AgentLogger.testLogger.warn("{} INFO:- GUID fetch Key is {}, Component GUID from eg_apmGuid.ini : {} ",
						loggerDispStr, jvmKey, apmComponentGUID.toString());
				if (entity.equalsIgnoreCase("TransactionFlowTest")) {
					/**
					 * put empty entry for corresponding APP & TIER Names
					 */
					APMWorkerHelper.getInstance().addNewComponentForAppTierName(NodeID, componentType);
					APMUtils.storeGuidWithNick(apmComponentGUID, NodeID, AgentLogger.testLogger);

					APMUtils.storeGuidWithIpPort(apmComponentGUID, trgtHost + ":" + portNo,
							reportingName + ":" + portNo, AgentLogger.testLogger);
				}
				// The temp-ID check runs here so a newly read GUID is linked to its temporary ID
				// straight away.
				checkTempComponentID();
				if (isTempCompIdFound) {
					if (apmComponentGUID != null && apmComponentGUID.length() > 0) {
						storeToDiscoveryRepo(componentRegistry);
					}
				}

			} else {
				APMComponentIDRepository componentRegistry = APMComponentIDRepository.getRepository();

				// Re-registers as JAVA if the registry has lost the entry for an existing GUID.
				if (!componentRegistry.isSiteIdAvailable(apmComponentGUID)) {
					AgentLogger.testLogger.info(
							"{} Component GUID [{}], not available in the component registry, Re-registering for fail-safe ",
							loggerDispStr, apmComponentGUID);
					componentRegistry.registerComponent(apmComponentGUID, entity, reportingName, trgtHost, portNo,
							componentType, APMLanguage.JAVA);
				}
			}

		} catch (Exception e) {
			AgentLogger.testLogger.warn("{} Unable to get Component GUID {}", loggerDispStr, e);
		}
	}

	/**
	 * Resolves the GUID first. A zip is then built from the eg_agentTests.ini offload settings
	 * only when a GUID exists and NodeID has no zip yet.
	 */
	protected void getJvmGuid(boolean createBTMZip) {
		getJvmGuid();

		if (apmComponentGUID != null && apmComponentGUID.length() > 0) {
			if (!zipCreated.containsKey(NodeID)) {
				buildBtmZip(BTMOffloadAPMSocketConfiguration.getBTMOffloadAPMSocketConfiguration("eg_agentTests.ini"));
			}
		}
	}

	private void storeToDiscoveryRepo(final APMComponentIDRepository componentRegistry) {

		StringBuilder manageRepoKey = new StringBuilder();

		StringBuilder discoveredCompKeyName = new StringBuilder();

		String fileName = "";

		// Container hosts use the container ID and the CONTAINER_BASED section; other hosts use
		// the reporting name or target host, matching how checkTempComponentID found the temp ID.
		if (isContainerHost) {
			manageRepoKey.append(strContainerId);
			fileName = "NEWLY_DISCOVERD_DETAILS_CONTAINER_BASED";
		} else {
			fileName = "NEWLY_DISCOVERD_DETAILS";
			if (useReportingName) {
				manageRepoKey.append(reportingName);
			} else {
				manageRepoKey.append(trgtHost);
			}
		}
		manageRepoKey.append(":");
		manageRepoKey.append(portNo);
		manageRepoKey.append(":");
		manageRepoKey.append(componentType);

		/***************************************************************************/
		/******************---- MANAGED COMPONENT REPOSITORY --******************/
		/***************************************************************************/
		componentRegistry.addToTempComponentRepository(manageRepoKey.toString(), apmComponentGUID);
		componentRegistry.addToTempComponentRepository(strContainerId, apmComponentGUID);
		componentRegistry.addToTempComponentRepository(apmComponentGUID, tempComponentID);
		componentRegistry.addToTempComponentRepository(tempComponentID, apmComponentGUID);
		/***************************************************************************/
		/******************-- MANAGED COMPONENT REPOSITORY OVER --*****************/
		/***************************************************************************/

		/***************************************************************************/
		/******************-- DISCOVERED COMPONENT ENTRIES ADDED --***************/
		/***************************************************************************/
		discoveredCompKeyName.append(manageRepoKey.toString());
		discoveredCompKeyName.append(":");
		discoveredCompKeyName.append(reportingName);
		
		IniFile discoveredIniFile = new IniFile(
				com.eg.EgInstallInfo.getInstallDir() + BTMConstants.APM_DISCOVERY_FILEPATH);
		
		// Written only when that key and GUID are not already in the file, so repeated calls do
		// not add duplicate entries.
		if (!APMUtils.isDetailsAvailableInFile(discoveredIniFile, discoveredCompKeyName.toString(), apmComponentGUID,
				fileName)) {
			JavaTransactionFlowUtility.storeToIni(fileName, discoveredCompKeyName.toString(), apmComponentGUID);

		}
		/***************************************************************************/
		/*****************-- DISCOVERED COMPONENT ENTRIES ADDED OVER --************/
		/***************************************************************************/
		/**
		 * addDummyHeartBeat for Auto Delete...
		 */
		addDummyHeartBeatForAutoDelete(apmComponentGUID);

	}

	private void addDummyHeartBeatForAutoDelete(final String apmComponentGUID) {
		try {
			String apmDiscoveredRepo = com.eg.EgInstallInfo.getInstallDir() + BTMConstants.APM_DISCOVERY_FILEPATH;
			String heartBeatedTime = new IniFile(apmDiscoveredRepo).getValue(
					"LAST_HEART_BEAT_CHECK_TIME", apmComponentGUID);
			// A time is written only when none is recorded, so an existing heartbeat time is never
			// overwritten.
			if ((heartBeatedTime == null) || (heartBeatedTime != null && heartBeatedTime.length() == 0)) {
				String timeInMillis = System.currentTimeMillis() + "";
				JavaTransactionFlowUtility.addToIniFile(apmDiscoveredRepo, "LAST_HEART_BEAT_CHECK_TIME",
						apmComponentGUID, timeInMillis);
				/**
				 * Debugging Purpose any value added via this method can be double verified
				 */
				if (ApmConfigManager.getInstance().isSaveDetailsOnTempFile()) {
					// When temp-file saving is on, the same value is also copied to the trash file
					// under a separate section.
					JavaTransactionFlowUtility.addToIniFile(APMCleanUpUtils.getTrashFileName(),
							"LAST_HEART_BEAT_CHECK_TIME_MANUALLY_ADDED_FOR_AUTO_DELETE", apmComponentGUID,
							timeInMillis);
				}
			}
		} catch (Exception e) {
			AgentLogger.testLogger.debug("{} Exception occurred {} ", loggerDispStr, e);
		}
	}

	protected Hashtable getModifiedThresholdPatterns(Hashtable currentRegExTable, Hashtable previousRegExTable) {
		return APMUtils.getModifiedThresholdPatterns(currentRegExTable, previousRegExTable, AgentLogger.testLogger);
	}

	/**
	 * Returns the entries of currentTable whose key is new or whose value changed; keys that only
	 * previousTable has are not reported. previousTable must not be null when currentTable has
	 * entries. For example, current {a=1,b=2} against previous {a=1,b=3} gives {b=2}.
	 */
	protected HashMap getModifiedProps(HashMap currentTable, HashMap previousTable) {
		HashMap tempTable = new HashMap();

		AgentLogger.testLogger.debug("{} - getModifiedThresholdPatterns : currentTable: {} \t  previousTable : {} ", loggerDispStr,
				currentTable, previousTable);

		if (currentTable != null && currentTable.size() > 0) {
			Set set = currentTable.keySet();
			Iterator iter = set.iterator();
			while (iter.hasNext()) {

				String key = (String) iter.next();

				String value = (String) currentTable.get(key);

				if (previousTable.containsKey(key)) {
					String oldValue = (String) previousTable.get(key);

					if (!value.equals(oldValue)) {
						tempTable.put(key, value);
					}
				} else {
					tempTable.put(key, value);
				}
			}
		}
		return tempTable;
	}

	protected HashMap updateThresholds(Hashtable thresholdTable, String threshType) {
		HashMap tempThreshTable = null;
		// A null or empty table yields null, not an empty map.
		if (thresholdTable != null && thresholdTable.size() > 0) {
			Set set = thresholdTable.keySet();
			Iterator iter = set.iterator();

			tempThreshTable = new HashMap();
			// The "Threshold" entry records the type. Keys are prefixed per type, so "Login"
			// becomes "Thresh4B>Login" or "Thresh4KB>Login"; any other type gets only this entry.
			tempThreshTable.put("Threshold", threshType);

			while (iter.hasNext()) {
				String key = (String) iter.next();
				String value = (String) thresholdTable.get(key);

				if (threshType.equalsIgnoreCase("BusinessTransTest")) {
					tempThreshTable.put("Thresh4B>" + key, value);
				} else if (threshType.equalsIgnoreCase("KBusinessTransTest")) {
					tempThreshTable.put("Thresh4KB>" + key, value);
				}
			}

		}
		return tempThreshTable;
	}

	protected void createBTMJarZipFile(final BTMOffloadAPMSocketConfiguration btmConfig) {

		// A temp directory per component keeps concurrent builds for different components from
		// sharing files.
		String apmTempDir = com.eg.EgInstallInfo.getInstallDir() + BTMConstants.apmOffloadFilePathTemp
				+ componentIDForFolderName + "_AgentTempBTM###";

		String destinationDir = com.eg.EgInstallInfo.getInstallDir() + BTMConstants.apmOffloadFolderPath;

		try {

			/* Getting the IP address from agent box */
			getAgentBoxIpAddress();

			APMFileOperations stdFileOperations = new APMFileOperations();

			String srcfolderPath = com.eg.EgInstallInfo.getInstallDir() + BTMConstants.apmSrcFilePath;

			stdFileOperations.unZip(
					com.eg.EgInstallInfo.getInstallDir() + BTMConstants.javaApmSrcZipFilePath,
					srcfolderPath);

			// Stops if the unpacked source folder is missing, leaving no zip.
			if (!(stdFileOperations.isExists(srcfolderPath))) {
				AgentLogger.testLogger.error("{} {} is empty.", loggerDispStr, srcfolderPath);
				return;
			}

			stdFileOperations.createDirectory(apmTempDir);

			String destinationFolderPath = destinationDir + componentIDForFolderName;
			String destDirectory = apmTempDir + BTMConstants.apmTempFilePath;

			String zipFilePath = destinationFolderPath + BTMConstants.fileSeperator + componentIDForFolderName
					+ ".zip";

			/* delete old temp directory if it exists */
			stdFileOperations.deleteDirectory(destDirectory);

			File srcfilePathFolder = new File(srcfolderPath);
			File destDirFilePath = new File(destDirectory);

			/* copy all the content to new zip folder */
			stdFileOperations.copyDirectory(srcfilePathFolder, destDirFilePath);

			// The files are created first so PropertiesConfiguration can load and save them even
			// if the source did not ship them.
			stdFileOperations.createFile(destDirectory + BTMConstants.configFileName);
			stdFileOperations.createFile(destDirectory + BTMConstants.thresholdFileName);

			/* update AGENT_IP and AGENT_PORT configs files */
			updateOffloadConfigPropertyFile(destDirectory + BTMConstants.configFileName, btmConfig);
			/* update Agent_Port[BTM_Port] and Designated_Agent[IP_ADDRESS] */
			updateBtmOtherPropertyFile(destDirectory + BTMConstants.btmOtherPropsFileName);

			String dynamicAttachFilePath = destDirectory + BTMConstants.dynamicAttachScriptShFileName;
			// Converts the shell script's line endings before it is zipped.
			stdFileOperations.dos2unix(dynamicAttachFilePath);

			stdFileOperations.createDirectory(destinationFolderPath);

			// The zip is written into the destination folder and then unpacked beside itself, so
			// both the archive and its loose files are there.
			stdFileOperations.zipDirectory(destDirFilePath, zipFilePath);
			stdFileOperations.unZip(zipFilePath, destinationFolderPath);
			stdFileOperations.setExecutionPermissionForShFile(
					destinationFolderPath + BTMConstants.dynamicAttachScriptShFileName);
			// The temp directory is removed only on success; after an exception it stays until the
			// next build deletes it.
			stdFileOperations.deleteDirectory(apmTempDir);

			AgentLogger.testLogger.debug("{} BTM Jar Directory location :{}", loggerDispStr, zipFilePath);

		} catch (Exception ex) {
			AgentLogger.testLogger.error("{} Exception while storing config details for : {} {}", loggerDispStr, 
					componentIDForFolderName, ex);
		}

	}

	/**
	 * updating BTM_Port and Designated_Agent value
	 * 
	 * @param propFilePath
	 */
	private void updateBtmOtherPropertyFile(String propFilePath) {
		try {

			PropertiesConfiguration config = new PropertiesConfiguration(propFilePath);

			/* agent ip address value */
			String agentBoxIp = agentIpAddress;
			// Falls back to the loopback address when no agent IP was resolved.
			agentBoxIp = (agentBoxIp != null && agentBoxIp.length() > 0) ? agentBoxIp : "127.0.0.1";

			/* agent port value */
			String agentPort = getValueForParam("BTM_Port");

			/* setting up values for BTM_Port and Designated_Agent */
			config.setProperty("BTM_Port", agentPort);
			config.setProperty("Designated_Agent", agentBoxIp);

			/* save the new value in config file */
			config.save();

			AgentLogger.testLogger.debug("{} Agent BTM_Port for btmOther.props file : {} ", loggerDispStr, agentPort);
			AgentLogger.testLogger.debug("{} Agent Designated_Agent Ip address for btmOther.props file : {} ", loggerDispStr, agentBoxIp);
			AgentLogger.testLogger.debug("{} - {} -  updated Successfully!!", loggerDispStr,  config.getFileName());

		} catch (Exception ex) {
			AgentLogger.testLogger.error("{} Exception Occurred while updateting btmOther.props {} ", loggerDispStr, ex);
		}

	}

	private void updateOffloadConfigPropertyFile(String propFilePath, final BTMOffloadAPMSocketConfiguration btmConfig) {
		try {

			PropertiesConfiguration config = new PropertiesConfiguration(propFilePath);

			/* collecter ip address value */
			String collectorIP = btmConfig.getOffloadServerSocketIP();

			/* agent ip address value */
			String agentBoxIp = agentIpAddress;
			// Here an unresolved agent IP falls back to the collector IP instead of loopback.
			agentBoxIp = (agentBoxIp != null && agentBoxIp.length() > 0) ? agentBoxIp : collectorIP;

			/* collector port value */
			int collectorPort = btmConfig.getOffloadJavaServerSocketPort();
			// This local value from the offload config is the one written, not the socketTimeout
			// field.
			int socketTimeout = btmConfig.getSocketTimeOut();
			String agentPortOrder = Arrays.asList(btmConfig.getOffloadJavaPortList()).toString();
			// Strips the brackets from the list text, so [13931, 13932] becomes "13931, 13932".
			agentPortOrder = agentPortOrder.substring(1, agentPortOrder.length() - 1);

			/* setting up values for AGENT_IP and AGENT_PORT */
			config.setProperty("AGENT_IP", agentBoxIp);
			config.setProperty("AGENT_PORT", collectorPort);
			config.setProperty("AGENT_PORT_ORDER", agentPortOrder);
			config.setProperty("AGENT_SOCKET_TIMEOUT", socketTimeout);
			config.setProperty("COMPONENT_GUID", apmComponentGUID);
			config.setProperty("NODE_ID", NodeID);
			config.setProperty("WRITE_CONFIG_IN_DISK", "true");

			// Each name in offloadPropsOrder is written under its MAPPING key, or under its own
			// name if unmapped; a missing parameter is written as a null value.
			for (int i = 0; i < offloadPropsOrder.length; i++) {
				String prop = offloadPropsOrder[i];
				String val = getValueForParam(offloadPropsOrder[i]);
				String mappedProp = (String) MAPPING.get(prop);
				if (mappedProp == null) {
					config.setProperty(prop, val);
				} else {
					config.setProperty(mappedProp, val);
				}
			}

			/* save the new value in config file */
			config.save();

			AgentLogger.testLogger.debug("{} {} {}-  updated Successfully!!",  loggerDispStr, config.getFileName(), config);

		} catch (Exception ex) {
			AgentLogger.testLogger.error("{} Exception Occurred while updating Config.props {} ", loggerDispStr, ex);
		}

	}

	private void getAgentBoxIpAddress() {
		try {
			if (meAgentless) {
				// Agentless mode takes the first address that passes the IPv4 check; if none does,
				// the earlier value is kept.
				String[] ipAddressList = EgMainAgent.ipAddresses;
				AgentLogger.testLogger.debug("{} ipAddressList[0] :: {} ", loggerDispStr, ipAddressList[0]);
				AgentLogger.testLogger.debug("{} Ipv4 ipAddressList :: {} ", loggerDispStr, isValidIPv4Address(ipAddressList[0]));
				for (int i = 0; i < ipAddressList.length; i++) {
					if (isValidIPv4Address(ipAddressList[i])) {
						agentIpAddress = ipAddressList[i];
						break;
					}
				}

				AgentLogger.testLogger.debug("{} Agent Box ip Address(s) List :: {} ", loggerDispStr, Arrays.asList(ipAddressList));
			} else {
				agentIpAddress = "localhost";
			}
			
			// On container hosts, the socket's current listening IP replaces any value chosen
			// above, but only while the socket is listening.
			if (isContainerHost) {
				if(SocketIpSelectorUtil.getInstance().isServerSocketIpListening()) {
					agentIpAddress = SocketIpSelectorUtil.getInstance().getCurrentListeningIp();
				}
			}
			
			AgentLogger.testLogger.debug("{} Agent IP Address :: {} ", loggerDispStr, agentIpAddress);

		} catch (Exception ex) {
			AgentLogger.testLogger.error("{} Exception  Occurred while getting IP address from Agent Box {}",
					loggerDispStr, ex);
		}
	}

	private boolean isValidIPv4Address(String ipAddress) {
		if (ipAddress == null) {
			return false;
		}
		return Pattern.compile(
				"^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$")
				.matcher(ipAddress).matches();
	}

	public Map<String, Boolean> getCauseExceptionTracingTable() {
		// Returns the live shared map, so callers see and can change entries from every instance.
		return causeExceptionTracingTable;
	}

	public void setCauseExceptionTracingTable(String exceptionKey, boolean isTraced) {
		try {
			causeExceptionTracingTable.put(exceptionKey, isTraced);
		} catch (Exception e) {
			AgentLogger.testLogger.error(" exception occured while updating exception map table... {} ", e);
		}
	}

	protected HashMap getAppNameTierNameFromIni(HashMap nameAppTierMap) {
		nameAppTierMap = nameAppTierMap == null ? new HashMap() : nameAppTierMap;
		String iniName = "eg_apm.ini";
		String agentPath = com.eg.EgInstallInfo.getInstallDir() + BTMConstants.agentConfigPath;
		IniFile file = new IniFile(agentPath + iniName);
		// The key has the form type:reportingName:port, and the value must be exactly "app:tier".
		// For example, "Shop:Front" sets both names, and "none" in either place becomes MyApp or
		// MyTier.
		String propertyName = componentType + ":" + reportingName + ":" + portNo;
		String APP_TIER_VALUE = file.getValue("BTM_PROFILER_APPNAME_MAPPING", propertyName);
		if (APP_TIER_VALUE != null && APP_TIER_VALUE.length() > 0) {
			if (APP_TIER_VALUE.contains(":")) {
				String[] application_tier = APP_TIER_VALUE.split(":");
				if (application_tier.length == 2) {
					String appName = application_tier[0];
					String tierName = application_tier[1];
					if (appName.equalsIgnoreCase("none")) {
						appName = "MyApp";
					}
					nameAppTierMap.put("APPLICATION_NAME", appName);
					applicationName = appName;
					if (tierName.equalsIgnoreCase("none")) {
						tierName = "MyTier";
					}
					nameAppTierMap.put("TIER_NAME", tierName);
					// Besides filling the map, the app and tier fields on this instance are
					// overwritten.
					this.tierName = tierName;
				}
			}
		}
		return nameAppTierMap;
	}

	private static void updateStringHashingSettings() {
		String iniName = "eg_apm.ini";
		String agentPath = com.eg.EgInstallInfo.getInstallDir() + BTMConstants.agentConfigPath;
		IniFile file = new IniFile(agentPath + iniName);
		// Each hashing switch turns on only for "true" in any case; nothing here turns a switch
		// back off.
		String value = file.getValue("DATA_HASHING", "SQL");
		String mongovalue = file.getValue("DATA_HASHING", "MONGODB");
		String exceptionValue = file.getValue("DATA_HASHING", "EXCEPTION");
		if (value != null && value.equalsIgnoreCase("true")) {
			doSQLStringHashing = true;
		}

		if (exceptionValue != null && exceptionValue.equalsIgnoreCase("true")) {
			doExceptionStringHashing = true;
		}

		if (mongovalue != null && mongovalue.equalsIgnoreCase("true")) {
			doMongoSQLStringHashing = true;
		}

		value = file.getValue("DATA_HASHING", "HTTP");
		if (value != null && value.equalsIgnoreCase("true")) {
			doRemoteCallExternal = true;
		}

		value = file.getValue("MISC_OPTIONS", "MAX_STALLED_LIMIT");
		if (value != null && value.length() > 0) {
			try {
				// The ini value is in seconds. For example, "300" gives 300000 ms; zero or a
				// negative value keeps the current limit, and a parse error resets it to 120000.
				long time = Long.parseLong(value);
				if (time > 0) {
					noneThresholdTransactionStalledLimit = time * 1000l;
				}
			} catch (Exception ex) {
				noneThresholdTransactionStalledLimit = 120000l;
			}
		}
	}

	public boolean doRemoteCallExternalized() {
		return doRemoteCallExternal;
	}

	public boolean doSQLHashing() {
		return doSQLStringHashing;
	}

	public boolean doMongoSQLStringHashing() {
		return doMongoSQLStringHashing;
	}

	public boolean doExceptionHashing() {
		return doExceptionStringHashing;
	}

	protected long getMaxStalledLimit4None() {
		return noneThresholdTransactionStalledLimit;
	}

	public String[] getQueryResult(String sql) {
		String[] result = new String[3];
		boolean isStoredProc = false;

		// A null query yields "-" in all three slots. When parsing returns nothing or fails, the
		// slots stay null.
		if (sql == null) {
			result[0] = "-";
			result[1] = "-";
			result[2] = "-";
			return result;
		}

		// A call in braces is treated as a stored procedure: "{call p(?)}" is parsed as "call
		// p(?)". The braces and the "STORED PROCEDURE" label are restored only when SQL masking is
		// on.
		if (sql.startsWith("{")) {
			sql = sql.substring(sql.indexOf("{") + 1, sql.lastIndexOf("}"));
			isStoredProc = true;
		}

		try {
			List retVal = QueryMaskHelper.maskAndParseSQL(sql);

			if (retVal != null && retVal.size() > 0) {
				// Slots 0 and 1 take parser elements 1 and 0, the latter upper-cased. Slot 2 holds
				// the masked text when masking is on, or else the unwrapped SQL.
				result[0] = (String) retVal.get(1);

				result[1] = (String) retVal.get(0);
				result[1] = result[1].toUpperCase();

				if (sqlMaskFlag) {
					result[2] = (String) retVal.get(2);
					if (isStoredProc) {
						StringBuilder sb = new StringBuilder();
						sb.append("{");
						sb.append(result[2]);
						sb.append("}");
						result[2] = sb.toString();
						result[1] = "STORED PROCEDURE";
					}
				} else {
					result[2] = sql;
				}
			}
		} catch (Exception e) {
			System.out.println("Exception occurred while parsing SQL");
		}

		return result;
	}

	protected String getMaskedIP(String ip) {
		try {
			if (ip != null) {
				// Brackets are stripped first, so "[::1]" becomes "::1" whether or not masking
				// then applies.
				if (ip.startsWith("[") && ip.endsWith("]")) {
					ip = ip.substring(1, ip.length() - 1);
				}

				boolean isPublic = IPAddressUtils.isValidPublicIp(ip, false);

				// Public and private addresses are masked only when their own flag is on, using
				// ipAddressMaskChar.
				if ((isPublic && publicIPMaskFlag) || (!isPublic && privateIPMaskFlag)) {
					ip = IPAddressMaskHelper.maskIPAddress(ip, !isPublic, isPublic, ipAddressMaskChar);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ip;
	}

	protected boolean checkIsIpLocalhost(String ipAddr) {
		if (ipAddr == null) {
			return false;
		}

		// Counts as local: "localhost" in any case, any "127." address, the IPv6 loopback with or
		// without brackets, and the "-" placeholder.
		if (!(ipAddr.equalsIgnoreCase(LOCAL_HOST) || ipAddr.startsWith("127.") || ipAddr.equals("0:0:0:0:0:0:0:1")
				|| ipAddr.equals("[0:0:0:0:0:0:0:1]") || ipAddr.equals("-"))) {
			return false;
		}

		return true;
	}

	protected String getClientIP(String ipAddress) {
		String clientIP = null;

		try {
			if (ipAddress != null) {
				if (ipAddress.indexOf(",") > 0) {
					String[] ipList = ipAddress.split(",");

					if (ipList.length > xForwardIndex) {
						clientIP = ipList[xForwardIndex];
					} else {
						clientIP = ipList[0];
					}
				} else {
					clientIP = ipAddress;
				}
			}
		} catch (Exception e) {
			AgentLogger.testLogger.warn("Exception occured while getting ClientIP ");
		}

		return clientIP; // null when no address was given or parsing failed
	}

	protected String getIpOnly(String str) {
		String result = str;
		if (str != null && str.indexOf(".") > 0) {
			StringTokenizer strToken = new StringTokenizer(str, ":");

			if (strToken.countTokens() == 2) {
				result = strToken.nextToken();
			}
		}
		return result;
	}
	
	static {
		System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.NoOpLog");
		finalUtcDateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		// Runs before MAPPING is filled. The hashing and stall settings are read once per class
		// load, so later ini edits need a reload.
		updateStringHashingSettings();

		MAPPING.put("Monitoring_Mode", "Monitoring_Mode");
		MAPPING.put("Max_URL_Segments", "Max_URL_Segments");
		MAPPING.put("Excluded_Patterns", "Excluded_Patterns");

		MAPPING.put("Slow_URL_Threshold", "Slow_URL_Threshold");
		MAPPING.put("Stalled_URL_Threshold", "Stalled_URL_Threshold");
		MAPPING.put("Method_Exec_CutOff", "Method_Exec_CutOff");
		MAPPING.put("SQL_Exec_CutOff", "SQL_Exec_CutOff");
		
		// Type of URLs to be traced at URL Level
		MAPPING.put("Max_Slow_URLs_Per_Test_Period", "Max_Slow_URLs_Per_Test_Period");
		MAPPING.put("Max_Error_URLs_Per_Test_Period", "Max_Error_URLs_Per_Test_Period");
		MAPPING.put("Max_Healthy_URLs_Per_Test_Period", "Max_Healthy_URLs_Per_Test_Period");
		MAPPING.put("Max_Stalled_URLs_Per_Test_Period", "Max_Stalled_URLs_Per_Test_Period");
		MAPPING.put("Healthy_URL_Trace", "Healthy_URL_Trace");
		
		MAPPING.put("egMeasPeriod", "egMeasPeriod");

		// Unlike most entries, which keep their own names, the key-transaction and HTTP options
		// are renamed to the property names written into the offload config file.
		MAPPING.put("Key_Excluded_Patterns", "Manual_Excluded_Patterns");
		MAPPING.put("URL_Patterns", "URL_Patterns");
		MAPPING.put("Key_Max_Grouped_Urls_Per_Measure_Period", "MAX_MANUAL_GROUPED_URLS");

		MAPPING.put("Show_HTTPStatus", "HTTP_STATUS_CODE");
		MAPPING.put("Show_Cookies", "HTTP_COOKIES");
		MAPPING.put("Show_Headers", "HTTP_HEADERS");
		MAPPING.put("Enable_Thread_Cpu_Monitoring", "TRACK_CPU_TIME");
		MAPPING.put("Enable_Thread_Contention_Monitoring", "TRACK_BLOCKED_WAITED_TIME");

		MAPPING.put("Pojo_Method_Tracing_Limit", "MAX_POJO_CALL_TRACE_COUNT");
		MAPPING.put("Pojo_Method_Tracing_Cutoff_Time", "MAX_POJO_CALL_TRACE_TIME");
		MAPPING.put("Recursive_Method_Tracing_Limit", "RECURSION_TRACE_LIMIT");
		MAPPING.put("Non-Pojo_Method_Tracing_Limit", "MAX_POINTCUT_LIMIT");

		MAPPING.put("Exception_Stacktrace_Lines", "MAX_EXCEPTION_TRACE_LINE_COUNT");
		MAPPING.put("Included_Exceptions", "INCLUDE_EXCEPTIONS");
		MAPPING.put("Ignored_Exceptions", "IGNORE_EXCEPTIONS");

		MAPPING.put("Ignored_Characters", "Chars_TO_Exclude");

		MAPPING.put("Max_Grouped_Urls_Per_Measure_Period", "MAX_AUTO_GROUPED_URLS");
		MAPPING.put("Max_Sql_Queries_Per_Transaction", "MAX_SQL_QUERY_COUNT");

		MAPPING.put("Max_Mongodb_Query_Length", "MAX_MONGODB_QUERY_LENGTH");
		MAPPING.put("Max_Sql_Error_Queries_Per_Transaction", "MAX_SQL_ERROR_QUERY_COUNT");

		MAPPING.put("Exception_With_StackTrace_Capture_Limit", "MAX_EXCE_STACK_TRACE_CAPTURE_LIMIT");
		MAPPING.put("Exception_FQEN_Capture_Limit", "MAX_EXCE_FQEN_CAPTURE_LIMIT");
		MAPPING.put("Max_Exception_Trace_Limit", "MAX_EXCE_TRACE_COUNT_LIMIT");

		try {
			IniFile apmIniFile = new IniFile(com.eg.EgInstallInfo.getInstallDir() + "/agent/config/eg_apm.ini");
			String xForwardedIndexValue = apmIniFile.getValue("APM_MISC", "Index_Position_Of_IP_To_Be_Considered");
			if (xForwardedIndexValue != null) {
				// A missing value keeps index 0. A non-numeric value is logged and also leaves 0.
				xForwardIndex = Integer.parseInt(xForwardedIndexValue);
			}
		} catch (Exception ex) {
			AgentLogger.testLogger.warn("Exception occured while getting xForwardIndex value from INI file ");
		}
	}

}
