import com.eg.EgThresholdInfo;
import com.eg.AgentLogger;
import com.eg.apm.APMComponent;
import com.eg.apm.APMComponentIDRepository;
import com.eg.apm.APMConfigUtils;
import com.eg.apm.APMLanguage;
import com.eg.apm.APMWorkerHelper;
import com.eg.apm.ApmConfigManager;
import com.eg.apm.BTMConfigWriter;
import com.eg.apm.ComponentWatcherTracker;
import com.eg.apm.JavaAPMComponent;
import com.eg.apm.SnapShotTakerWatcher;
import com.eg.apm.Status;
import com.eg.apm.UserAgentUtil;
import com.eg.apm.util.UrlParamMaskHelper;
import com.eg.jtm.BTMConstants;
import com.eg.jtm.DataBaseUtils;
import com.eg.jtm.MethodInfo;
import com.eg.jtm.PropsManager;
import com.eg.jtm.UPDManager;
import com.eg.jtm.sampling.Sample;
import com.eg.jtm.sampling.SamplingController;
import org.objectweb.asm.Type;
import org.slf4j.Logger;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import javax.mail.URLName;

/**
 * Abstract. The instance fields hold two kinds of state: per-run result tables, which
 * computeMeasures recreates before fetching, and values kept across runs, such as isFirstTime, the
 * previous threshold and app-name tables and the four global threshold values.
 */
public abstract class BusinessTransTestBase extends BTMBase {
	/**
	 * Per-pattern data from the last fetch, keyed by pattern name. Each value is a Hashtable
	 * holding 'patternData' (a flat list of count and sum pairs) and the slow, error, stalled,
	 * healthy and all URL and thread lists that computeBTMData reads.
	 */
	protected Hashtable sourceTable;
    /**
     * Filled only in pull mode by the helper thread. It carries the session-to-user map, the
     * server time zone, custom pointcut names and the CPU and blocked-time support flags, which
     * computeBTMData takes from the component instead in push mode.
     */
    protected Hashtable DataBaseHT;
    protected static final String logPrefix = "";
    /**
     * Static cache shared by every instance, from raw JDBC URL to the details table built by
     * DataBaseInfo. Entries are only ever added here, so each URL is parsed and masked once and
     * later lookups return the same Hashtable object.
     */
    protected static final Hashtable<String, Hashtable<String, String>> jdbcURLDetails = new Hashtable<String, Hashtable<String, String>>();
    /**
     * These result tables are keyed by pattern name and filled by computeBTMData. They stay null
     * until the first computeMeasures call and are replaced by empty tables early in each call, so
     * a getter never mixes data from two runs.
     */
    protected Hashtable slowURLTable = null;
    protected Hashtable stalledURLTable = null;
    protected Hashtable errorURLTable = null;
    protected Hashtable allURLTable = null;
    protected Hashtable externalTable = null;
    protected Hashtable stackTraceTable = null;
    /**
     * Threshold pattern strings built from this run's results, keyed by the info name with any
     * site prefix and leading '+' removed. They are stored to the GUID props and compared with
     * previousThresholdTable.
     */
    protected Hashtable recentThresholdTable = null;
    /**
     * Baseline passed to getModifiedThresholdPatterns. In this class it only changes when a failed
     * pull attempt replaces it with an empty table, and it is merged under recentThresholdTable
     * when all thresholds are requested.
     */
    protected Hashtable previousThresholdTable = new Hashtable();
    /**
     * Application and tier names from the previous checkForAppNameChanges call. Each call diffs
     * the current names against it and then stores the current names here.
     */
    protected HashMap previousAppNameTable = new HashMap();
    /**
     * Set from test parameters in the constructor, and left false for the flow and exception
     * tests. When a flag is off, computeBTMData reports -5 instead of the averaged time for the
     * matching measure.
     */
    protected boolean cpuTimeTrackingFlag = false;
    protected boolean contentionTimeTrackingFlag = false;
    /**
     * Static and shared by all instances. The constructor forces '.' as the decimal separator so
     * that strings produced here can be read back with Double.parseDouble whatever the default
     * locale. The output has at most four decimals and no trailing zeros.
     */
    protected static final DecimalFormat formatter = new DecimalFormat("#.####");
    /**
     * -1 means no global threshold. The previous values record what was in force when props were
     * last sent through checkForPropsChanges, so trackGlobalThreshold can tell when a global value
     * has changed since then.
     */
    private double global_Stalled_URL_Threshold = -1.0;
	private double global_Slow_URL_Threshold = -1.0;
	private double previousGlobal_Stalled_URL_Threshold = -1.0;
	private double previousGlobal_Slow_URL_Threshold = -1.0;
	/**
	 * True until the first run in managed offload mode sends the full props set. While it is true,
	 * storeCurrentThresholdsToPropsFile also clears the stored threshold data before writing.
	 */
	private boolean isFirstTime = true;
    /**
     * Maps keys of the form 'internal/class/Name[*#*]method' to display names.
     * getLdapDisplayMethodName looks these up with the 'method' property of LDAP method infos.
     */
    private static final Hashtable<String, String> ldapMethodMapping = new Hashtable<String, String>();    
    private static final int MAX_HEADER_VALUE_LIMIT = 500; //MAXIMUM SIZE PERMITTED FOR EACH INDIVIDUAL HEADER VALUE in BYTES
	/**
	 * Key under which the pull-mode DataBaseHT carries the session id to user name map.
	 */
	private static final String SESSION_USER_KEY = "SESSION_USER_KEY";
	/**
	 * Refreshed by each computeBTMData call, from the component in push mode or from DataBaseHT in
	 * pull mode. getUserName uses it to fill in a user for requests that carry only a session id.
	 */
	private HashMap sessionUserMapping = null;
	/**
	 * Both timeouts are static, so each construction resets the values used by every instance.
	 * read_timeout is the socket read timeout in milliseconds; thread_timeout bounds how long
	 * getBTMData waits for the helper thread.
	 */
	private static int read_timeout = 0;
	private static int thread_timeout = 0; // Thread_Timeout
	/**
	 * 200 marks a usable fetch. getOffLoadData sets it when push data is non-empty, and getBTMData
	 * copies it from the helper thread in pull mode. computeMeasures checks it before calling
	 * computeBTMData.
	 */
	protected int status_code;
	/**
	 * Construction time as text, used only in trace logging.
	 */
	private String testInitializedTime = "NONE";
	
    
    static{
		// Initialize the LDAP Method Mapping...
    	// Actual method mapping
    	ldapMethodMapping.put("javax/naming/directory/InitialDirContext[*#*]search", "LDAP Search");
    	// Each key joins an internal class name, with '/' separators, and a method name through
    	// '[*#*]'. A method not listed here falls back to the generic form built in
    	// getLdapDisplayMethodName.
    	ldapMethodMapping.put("com/sun/jndi/ldap/LdapClient[*#*]search", "LDAP Client Search");
    	ldapMethodMapping.put("com/sun/jndi/ldap/LdapClientFactory[*#*]createPooledConnection", "LDAP ClientFactory Connect");
    	ldapMethodMapping.put("com/sun/jndi/ldap/LdapNamingEnumeration[*#*]getNextBatch", "LDAP NamingEnumeration GetNextBatch");
    	ldapMethodMapping.put("com/sun/jndi/ldap/LdapNamingEnumeration[*#*]nextAux", "LDAP NamingEnumeration NextAux");    	
    	
    	ldapMethodMapping.put("javax/naming/directory/InitialDirContext[*#*]modifyAttributes", "LDAP ModifyAttributes"); 
    	ldapMethodMapping.put("com/sun/jndi/ldap/LdapClient[*#*]modify", "LDAP Client Modify");
    	
    	ldapMethodMapping.put("javax/naming/directory/InitialDirContext[*#*]bind", "LDAP Bind"); 
    	ldapMethodMapping.put("javax/naming/directory/InitialDirContext[*#*]rebind", "LDAP Rebind"); 
    	
	}
    
    /**
     * Relies on the parent constructor having set reportingName, portNo, entity and testerInfo,
     * which are read here. Reads the thread-timing flags and the two BTM timeout settings once per
     * instance.
     */
    public BusinessTransTestBase(String args[]) {
        super(args);

        loggerDispStr = "[" + reportingName + ":"+portNo+"]" + " [" +"]";
        needAgentlessDD = true;
        isNewDynamicInfoTest = true;

        testInitializedTime = new Date().toString();

        // formatter is static, so this changes the symbols for all instances. With a comma
        // separator, as some locales use, the formatted values that computeBTMData passes to
        // Double.parseDouble would throw.
        DecimalFormatSymbols dfs = formatter.getDecimalFormatSymbols();
        dfs.setDecimalSeparator('.');
        formatter.setDecimalFormatSymbols(dfs);
        // The flow and exception tests do not use the thread timing
        // configuration parameters.
        if(!entity.equals("TransactionFlowTest") && !entity.equals("JavaExceptionsTest")) {
            // Only the exact value 'true', ignoring case, enables tracking. A missing or different
            // value leaves the flag false.
            String cpuTimeTracking = this.getValueForParam("Enable_Thread_Cpu_Monitoring");
            if(cpuTimeTracking != null && cpuTimeTracking.equalsIgnoreCase("true")) {
                cpuTimeTrackingFlag = true;
            }
            String contentionTimeTracking = this.getValueForParam("Enable_Thread_Contention_Monitoring");
            if(contentionTimeTracking != null && contentionTimeTracking.equalsIgnoreCase("true")) {
                contentionTimeTrackingFlag = true;
            }
            AgentLogger.testLogger.debug("{} Thread CPU Time Tracking ? :{} Thread Contention Monitoring ? {}", 
            		new Object[] { loggerDispStr, cpuTimeTracking, contentionTimeTracking });
        }
        
        // Read the timeout values from the tester configuration
        String readTimeout = testerInfo.getValueFor("BTM_TIMEOUT_SETTINGS","ReadTimeout");
        // Defaults to 2000 ms. Because the default is assigned before parsing, an unparsable value
        // keeps it, and a negative value is put back to it. Example: '-5' and 'abc' both give
        // 2000, while '3000' gives 3000.
        read_timeout = 2000;
        if (readTimeout != null && readTimeout.length() > 0) {
            try {
            	read_timeout = Integer.parseInt(readTimeout);
                if (read_timeout < 0) {
                	read_timeout = 2000;
                }
            } catch (Exception e) {
                //Assign default value
            	AgentLogger.testLogger.warn("Exception occured while converting {}, assigning default value for ReadTimeout",readTimeout);
            }
        }
        String tcpTimeout = testerInfo.getValueFor("BTM_TIMEOUT_SETTINGS","TCPTimeout");
        // Same scheme with a 10000 ms default. This is the upper bound on the polling loop in
        // getBTMData.
        thread_timeout = 10000;
        if (tcpTimeout != null && tcpTimeout.length() > 0) {
            try {
            	thread_timeout = Integer.parseInt(tcpTimeout);
                if (thread_timeout < 0) {
                	thread_timeout = 10000;
                }
            } catch (Exception e) {
                //Assign the default value
            	AgentLogger.testLogger.warn("Exception occured while converting {} , assigning default value for TCPTimeout",tcpTimeout);
            }
        }
    }
    
    /**
     * Sends the current test properties to the component. The order matters: global thresholds are
     * refreshed first so makePropsListForOffload can substitute them, and the previous global
     * values are updated last so trackGlobalThreshold compares later runs against what was just
     * sent. Nothing happens when the component has no PropsManager.
     */
    private void checkForPropsChanges(String[] propsOrder, JavaAPMComponent component) {
    	PropsManager propsManager = component.getPropsManager();
        if (propsManager != null) {
            // Update global threshold values
            updateGlobalThresholdValues();
            // Get current properties values from INI.
            ArrayList propsValuesByOrder = makePropsListForOffload(propsOrder);
            // Update props details and get modified props table
            propsManager.handlePropChangesFromTest(propsValuesByOrder, entity);
            // A copy, so adding application and tier names for the flow test does not change the
            // PropsManager's own map.
            HashMap modifiedPropsTable = new HashMap(propsManager.getBTMprops());
            if (entity.equalsIgnoreCase("TransactionFlowTest")) {
				modifiedPropsTable = getAppNameTierNameFromIni(modifiedPropsTable);
            }            
            HashMap propsData = new HashMap();
            propsData.put("ModifiedPropsTable", modifiedPropsTable);
            propsData.put("Entity",entity);
            propsData.put("PropsValuesByOrder", propsValuesByOrder);
            component.setPropsDetails(entity, propsData);
            AgentLogger.testLogger.debug("{} {} is registered with Props {} ", new Object[] { 
            		loggerDispStr, component.getID(), propsData });
			updatePreviousGlobalThresholdValues();
        }
    }
	
	/**
	 * Sends only changed application and tier names. The names read from the INI are diffed
	 * against previousAppNameTable with getModifiedProps, the current names become the new
	 * baseline, and setPropsDetails is called only when the diff is non-empty.
	 */
	private void checkForAppNameChanges(JavaAPMComponent component) {
		HashMap modifiedPropsTable = new HashMap();
		HashMap propsData = new HashMap();
		HashMap currentAppNameTable = getAppNameTierNameFromIni(new HashMap());
		HashMap modifiedAppTable = getModifiedProps(currentAppNameTable, previousAppNameTable);
		modifiedPropsTable.putAll(modifiedAppTable); 
		// The baseline is replaced before the log line below, so that line prints the new names
		// twice.
		previousAppNameTable = currentAppNameTable;
		AgentLogger.testLogger.debug("{}  currentAppNameTable: {} ,  previousAppNameTable: {} , modifiedAppTable: {} ", new Object[] {
				loggerDispStr, currentAppNameTable, previousAppNameTable, modifiedAppTable });
		
		if (modifiedPropsTable != null && modifiedPropsTable.size() > 0) {
			propsData.put("ModifiedPropsTable", modifiedPropsTable);
			propsData.put("Entity",entity);
            component.setPropsDetails(entity, propsData);
            AgentLogger.testLogger.debug("{}  propsData: {} ", loggerDispStr, propsData);
		} else {
			AgentLogger.testLogger.trace("{}  No difference in props table:", loggerDispStr);
		}    	
	}
    
    
    /**
     * Collects the BTM measures of this component (push or pull mode) and
     * computes the per-pattern results.
     * 
     * @param paramList
     * @param propsOrder
     */
    @SuppressWarnings("rawtypes")
	public void computeMeasures(Hashtable measureTable, final String[] propsOrder) { 
        // One run proceeds in this order: find the component, retry the push fetch while its
        // status is NONE, build the threshold patterns, fall back to pull mode if the status is
        // still NONE, then either push configuration (managed offload) or pull data (managed
        // non-offload), and finally compute measures. nonOffLoad and btmOffloadResult record
        // whether a pull or push fetch already succeeded in this run so it is not repeated.
        boolean nonOffLoad = false;
        boolean btmOffloadResult = false;
        
        getJvmGuid(true);
        checkTempComponentID();
        ConcurrentHashMap<String, APMComponent> allIds = APMComponentIDRepository.getRepository().getComponentRepository();
        AgentLogger.testLogger.trace("{}  testInitializedTime : {}, test threshold results : {} ", new Object[] {
        		loggerDispStr, testInitializedTime, results });
		AgentLogger.testLogger.debug("{} APMComponentIDRepository ALL ID's : {} ", loggerDispStr, allIds);
        // An unknown GUID returns before the result tables are recreated, so the getters keep
        // serving the previous run's tables.
        final JavaAPMComponent component = (JavaAPMComponent)APMComponentIDRepository.getRepository().getAPMComponent(apmComponentGUID);
        if (component == null) { // Safety check
        	AgentLogger.testLogger.warn("{} Component [{}] - {} is not available in the Repository", new Object[] {
        			loggerDispStr, apmComponentGUID, NodeID });
        	return;
        }            
        AgentLogger.testLogger.debug("{}  Component {} - {} is available in the Repository", new Object[] { 
        		loggerDispStr, apmComponentGUID, NodeID });
        component.printAPMRepositoryDetails(AgentLogger.testLogger);
		
		// Only the flow test tracks application and tier names. Changes are sent to the component,
		// and the names are registered with APMWorkerHelper under NodeID.
		if (entity.equalsIgnoreCase("TransactionFlowTest")) {
			getAppNameTierNameFromIni(new HashMap());
			checkForAppNameChanges(component);
		    AgentLogger.testLogger.trace("{} App Name : {}", loggerDispStr, applicationName);
		    AgentLogger.testLogger.trace("{}  Tier Name : {}", loggerDispStr, tierName);
		    APMWorkerHelper.getInstance().setAppTierNames(NodeID, applicationName, tierName);
		}
        
        // Create result tables...
        slowURLTable = new Hashtable();
        // Together with slowURLTable above, every per-run table is replaced here, so data from a
        // run that stops later is never mixed with older data.
        stalledURLTable = new Hashtable();
        errorURLTable = new Hashtable();
        allURLTable = new Hashtable();
        externalTable = new Hashtable();
        stackTraceTable = new Hashtable();
        sourceTable = new Hashtable();
        DataBaseHT = new Hashtable();
        recentThresholdTable = new Hashtable();
        
        // Push retry: getOffLoadData is called up to 10 times, with a 3 second pause after each
        // failed call. The loop ends early once the status turns MANAGED_OFFLOAD, with or without
        // data, and it is skipped entirely once the component has any other status.
        if (component.getStatus() == Status.NONE) {
            // First try to get measures from PUSH MECHANISM.
        	int retryCount = 1;
        	while (!btmOffloadResult && retryCount <= 10) { // --> 10 times, i.e., 30sec wait
        		AgentLogger.testLogger.trace("{} Component {} - {} - Trying to get data from PUSH MODE ", new Object[] {
        				loggerDispStr, apmComponentGUID, NodeID });
            	btmOffloadResult = getOffLoadData(component);
            	if (btmOffloadResult && component.getStatus() == Status.MANAGED_OFFLOAD) { // Component status is set based on the status of heartbeating 
            		AgentLogger.testLogger.debug("{} Component {} - {} is registered as {} ", new Object[] {
            				loggerDispStr, apmComponentGUID, NodeID, Status.MANAGED_OFFLOAD });
            		break;
            	} else if (component.getStatus() == Status.MANAGED_OFFLOAD) {
            		break; // If heartbeat dead and there is an issue, break the loop immediately
            	}  else {
                	retryCount++;
                	try {
                		Thread.sleep(3000);
                	} catch(Exception e) {}
            	}
        	}
        }
        	
        // Still NONE after all retries. The pull fallback below gets its chance before the run
        // gives up.
        if (component.getStatus() == Status.NONE) {
        	AgentLogger.testLogger.warn("{} Unable to get data for the component via PUSH MODE {} - {} - Current mode is {} "
        			+ ", Ensure that server is up and running on BTM PUSH MODE ", new Object[] { 
        			loggerDispStr, apmComponentGUID, NodeID, component.getStatus() });
        }
       
        // Generate test threshold patterns here
        Enumeration ee = results.keys();
		// Builds one threshold pattern string per result key into recentThresholdTable. maxBound
		// is used as the stalled limit wherever only one bound is configured.
		long maxBound = getMaxStalledLimit4None();
		while (ee.hasMoreElements()) {
			String key = (String) ee.nextElement();
			EgResultSet e = (EgResultSet) results.get(key);
			Threshold[] thresholds = e.thresholds;
			if (thresholds == null || thresholds.length <= 1) {
				continue;
			}
			// Index 1 of the threshold array is the one read for the pattern string. Results with
			// fewer than two thresholds are skipped.
			Threshold thresh = thresholds[1];
			double[] upperBound = thresh.getUpperBound();
			if (upperBound == null || upperBound.length == 0) {
				continue;
			}
			// Keys may carry a site prefix before siteAndInfoSeparator, and a leading '+'; both
			// are removed. The prefix is removed only when the separator is found after index 0.
			// Example: a key made of a site, the separator and '+/shop' gives '/shop'.
			String infoKey = key;
			int ind = key.indexOf(siteAndInfoSeparator);
			if (ind > 0) {
				infoKey = key.substring(ind + 1);
			}
			if (infoKey.startsWith("+")) {
				infoKey = infoKey.substring(1);
			}
			// A single bound is written as '<maxBound>/Unlimited'. Example: a maxBound of 600000
			// gives '600000/Unlimited'.
			if (upperBound.length == 1) { // Normal Measure
				String lowerBound = "Unlimited";
				String upperBoundString = maxBound + "/" + lowerBound;
				recentThresholdTable.put(infoKey, upperBoundString);
			} else if (upperBound.length >= 2) { // URL Measure
				// With several bounds, only non-negative ones count as configured. One gives
				// 'Unlimited#<maxBound>/<value>', two give '<first>/<second>' in array order, and
				// three give '<bound 0>/<bound 2>'. Example: {8000.0, 5000.0, 3000.0} gives
				// '8000.0/3000.0', and {-1.0, 8000.0, 3000.0} also gives '8000.0/3000.0'.
				boolean[] values = new boolean[upperBound.length];
				int postiveCount = 0;
				for (int i = 0; i < upperBound.length; i++) {
					if (upperBound[i] >= 0) {
						values[i] = true;
						postiveCount++;
					}
				}
				StringBuilder builder = new StringBuilder();
				if (postiveCount == 1) {
					builder.append("Unlimited").append("#").append(maxBound).append("/");
					for (int i = 0; i < values.length; i++) {
						if (values[i]) {
							builder.append(upperBound[i]);
							break;
						}
					}
				} else if (postiveCount == 2) {
					boolean stalledFound = false;
					for (int i = 0; i < values.length; i++) {
						if (values[i]) {
							if (stalledFound) {
								builder.append(upperBound[i]);
								break;
							} else {
								builder.append(upperBound[i]).append("/");
								stalledFound = true;
							}
						}
					}
				} else if (postiveCount == 3) {
					builder.append(upperBound[0]).append("/").append(upperBound[2]);
				}
				// Zero or more than three non-negative bounds leave the builder empty, so no entry
				// is stored for that key.
				if (builder.length() > 0) {
					recentThresholdTable.put(infoKey, builder.toString());
				}
			}
		} // end of while loop
        // Runs before isFirstTime is cleared further down, so the first run clears previously
        // stored thresholds before writing this run's table.
        storeCurrentThresholdsToPropsFile();
        // Only these changed patterns are sent to the BTM side in pull mode or turned into
        // threshold details in push mode.
        Hashtable modifiedThreshPatterns = getModifiedThresholdPatterns(recentThresholdTable, previousThresholdTable);
        AgentLogger.testLogger.debug("{} modifiedThreshPatterns: {}", loggerDispStr, modifiedThreshPatterns);
		
        // Pull fallback. The props list is rebuilt from the test parameters before connecting. A
        // successful read switches the component to MANAGED_NON_OFFLOAD, so later runs skip the
        // push retries and pull directly.
        if (component.getStatus() == Status.NONE) {
        	// Try to get measures through non PUSH (pull from BTM) mechanism (Fall back approach)
        	AgentLogger.testLogger.trace("{} Component {} - {} - Trying to get data from PULL MODE ", new Object[] { loggerDispStr, 
        			apmComponentGUID, NodeID }); 
        	makePropsList(propsOrder);
        	nonOffLoad = pullDataFromBTMjar(modifiedThreshPatterns, propsOrder);
            if (nonOffLoad) {
            	component.setStatus(Status.MANAGED_NON_OFFLOAD);
            	AgentLogger.testLogger.debug("{} Component {} - {} is registered as {} ", new Object[] { 
            			loggerDispStr, apmComponentGUID, NodeID, Status.MANAGED_NON_OFFLOAD });
            }
        } 
        AgentLogger.testLogger.debug("{} Component {} - {} is available in the Respository & it's mode {} ", new Object[] {
        		loggerDispStr, apmComponentGUID, NodeID, component.getStatus() });
		// Push mode. When the retry loop got no data but the component is heartbeating, one more
		// fetch is made; then the changed thresholds are turned into threshold details and given
		// to the component.
		if (component.getStatus() == Status.MANAGED_OFFLOAD) {
			boolean heartBeating = (component.getHeartbeatStatus() == Status.HEART_BEATING);
			if (!btmOffloadResult && heartBeating) {
				btmOffloadResult = getOffLoadData(component);
			}
			HashMap thresholdDetails = updateThresholds(modifiedThreshPatterns, entity);
			if (thresholdDetails != null) {
				component.setThresholdDetails(entity, thresholdDetails);
			}
			// CommonGUID props & threshold data - Start
			// Get CommonGUID props details		
			if (isContainerHost || meAgentless) {
				// For container hosts and agentless setups, common GUID settings are requested
				// with the component's last update time; only a non-empty answer replaces the
				// component's configuration.
				String componentGUID = component.getID();
				long lastUpdateTime = component.getLastUpdatedTimeOfCommonFile();
				HashMap commonGUIDProps = APMConfigUtils.getInstance().getCommonGUIDProps(componentGUID, lastUpdateTime, APMLanguage.JAVA);
				if (commonGUIDProps != null && commonGUIDProps.size() > 0) {
					component.setCommonGUIDConfiguration(commonGUIDProps);
				}
			}
			// CommonGUID props & threshold data - End
			boolean propsChangeCheckDone = false;
			// The first managed run always sends the full props set. propsChangeCheckDone then
			// keeps trackGlobalThreshold from sending them a second time in the same run.
			if (isFirstTime) {
				checkForPropsChanges(propsOrder, component);
				isFirstTime = false;
				propsChangeCheckDone = true;
			}
			// Handle props modification with userdefined entity test thresholds - Start
			if (component.isPrepareBtmTestConfigs(entity)) {
        		// A pending configuration request from the component forces a full resend, and its
        		// flag is cleared right after.
        		AgentLogger.testLogger.info("{} [eGTest_Config_Request] Preparing BTM configs for {} - {} - {}",
        				new Object[] {loggerDispStr, NodeID, apmComponentGUID, entity});
        		checkForPropsChanges(propsOrder, component);
        		propsChangeCheckDone = true;
        		component.setPrepareBtmTestConfigs(entity, false);
    			// Set CommonGUID props details
    			if (meAgentless) {
    				// Agentless setups also reload the common GUID settings here, passing -1L
    				// instead of the last update time.
    				String componentGUID = component.getID();
    				HashMap commonGUIDProps = APMConfigUtils.getInstance().getCommonGUIDProps(componentGUID, -1L, APMLanguage.JAVA);
    				if (commonGUIDProps != null && commonGUIDProps.size() > 0) {
    					component.setCommonGUIDConfiguration(commonGUIDProps);
    				}
    			}
            }
            // A pending threshold request is answered with every known threshold. Its flag is
            // cleared only when details were produced, so a null result is retried on the next
            // run.
            if(component.isPrepareThresholdConfigs(entity)) {
            	thresholdDetails = getAllThresholdFromMemory();
				if (thresholdDetails != null) {
					component.setThresholdDetails(entity, thresholdDetails);
					component.setPrepareThresholdConfigs(entity, false);
				}
            }
			// Handle props modification with userdefined entity test thresholds - End
			// Handle  global  threshold patterns changes (from monitor configuration) - Start (advanced)
			trackGlobalThreshold(propsOrder, component, propsChangeCheckDone);
			// Handle  global  threshold patterns changes (from monitor configuration) - End
		} else if(component.getStatus() == Status.MANAGED_NON_OFFLOAD) {
            // Pull mode on later runs, skipped when the fallback above already pulled in this run.
            if (!nonOffLoad) {
                nonOffLoad = pullDataFromBTMjar(modifiedThreshPatterns, propsOrder);
            }
        }
        
        // Neither mode produced a status; the run ends with the freshly created, empty result
        // tables.
        if (component.getStatus() == Status.NONE) {        
        	AgentLogger.testLogger.warn("{} Unable to find the running mode [PULL MODE or PUSH MODE] of the Component {} - {} - Current mode is {} \n"
        			+ " \t \t \t\t \t \t\t [PULL MODE] --> eGAgent communicate with BTM enabled application server and collect metrics i.e) "
        			+ "/<<eg_btm_jar_location>>/config.props having PUSH_TO_AGENT_MODE=false property.\n"
        			+ " \t \t \t\t \t \t\t [PUSH MODE] --> eGBTM Jar communicate with eG Agent and send collected metrics  i.e) "
        			+ "/<<eg_btm_jar_location>>/config.props having PUSH_TO_AGENT_MODE=true property.",
        			new Object[] { loggerDispStr, apmComponentGUID, NodeID, component.getStatus() });
        	return;
        }        
        ComponentWatcherTracker.isWatcherNull(true);
        SnapShotTakerWatcher.isWatcherNull(true, apmComponentGUID);
        
        AgentLogger.testLogger.debug("{} sourceTable:{} ", loggerDispStr, sourceTable);
        // Measures are computed only for a 200 fetch that returned data. A 200 with an empty table
        // does nothing and logs nothing.
        if(status_code == 200 && sourceTable != null && sourceTable.size() > 0) {
            computeBTMData(sourceTable, component);
        }  else if(status_code != 200) {
            AgentLogger.testLogger.warn("{} Getting status code {} due to some reasons", loggerDispStr, status_code);
        }
    }
    
	/**
	 * @return true if the measures were received from the BTM jar in pull mode
	 */
	private boolean pullDataFromBTMjar(Hashtable modifiedThreshPatterns, String[] propsOrder) {
		// Connects, sends the thresholds and props, reads the answer and closes the connection.
		// After a failed read the props list is rebuilt and previousThresholdTable is emptied, so
		// the next getModifiedThresholdPatterns call compares against an empty table.
		boolean nonOffLoad = false;
		if(establishConnectionResources()) {//Agent Connecting BTM Jar
        	queryServer(modifiedThreshPatterns, AgentLogger.testLogger);//Sending old/updated thresholds to the BTM jar
            boolean btmResult = getBTMData();//Receiving measures,thresholds from the BTM jar
            closeConnectionResources();
            // propsList is always cleared after an exchange; only a failed read refills it through
            // makePropsList.
            propsList.clear();
            if(btmResult) {
                nonOffLoad = true;
            } else {
                makePropsList(propsOrder);
                previousThresholdTable = new Hashtable();
            }
        } else {
            AgentLogger.testLogger.warn("{} Could not establish connection to BTM[PULL MODE] !!! ", loggerDispStr);
            makePropsList(propsOrder);
        }
		return nonOffLoad;
	}

	/**
	 * Waits for a BTMHelperThread reading from cliSock, polling isDone every 250 ms and giving up
	 * after thread_timeout ms. Elapsed time is summed from the sleep lengths, but every fifth poll
	 * it is re-read from the clock so oversleeping is counted. The last sleep is shortened to the
	 * time left. Example with 600 ms: sleeps of 250, 250 and 100, then the helper is interrupted
	 * at 600.
	 */
	private boolean getBTMData() {
        boolean isSuccess = false;
        try{
            BTMHelperThread helper = new BTMHelperThread(cliSock, entity, AgentLogger.testLogger, loggerDispStr);            
            long totalSleepTime = 0;
            long tt = thread_timeout;
            long sleepTime = 250;
            int ccount = 0;
            long sstime = System.currentTimeMillis();
            for(;;){
                suspendForPeriod(sleepTime);
                if(helper.isDone) {
                    sourceTable = helper.getsourceTable();
                    DataBaseHT = helper.getDataBaseHT();
                    status_code = helper.getStatusCode();
                    isSuccess = helper.getIsSuccess();
                    helper.closeConnectionResources();
                    break;
                } else {
                    ccount++;
                    if(ccount >= 5) {
                        ccount = 0;
                        totalSleepTime = System.currentTimeMillis() - sstime;
                    } else {
                        totalSleepTime += sleepTime;
                    }
                }
                // On timeout the helper is interrupted, and the fields it has filled so far are
                // still copied before it is stopped and dropped.
                if(totalSleepTime >= tt || sleepTime <= 0) {
                    helper.interrupt();
                    Thread.currentThread().yield();
                    sourceTable = helper.getsourceTable();
                    DataBaseHT = helper.getDataBaseHT();
                    status_code = helper.getStatusCode();
                    isSuccess = helper.getIsSuccess();
                    helper.stop();
                    helper = null;
                    break;
                }
                // Shortens the next sleep so the loop ends close to the timeout. Once no time
                // remains, sleepTime drops to zero or below and the check above ends the loop.
                long r = tt - totalSleepTime;
                if(r < sleepTime) {
                    sleepTime = r;
                }
            }
        }catch(Exception e) {
            AgentLogger.testLogger.error("{} IOException : {}", loggerDispStr, e);
        }   
        AgentLogger.testLogger.debug("{} Method getBTMData returns : {}", loggerDispStr, isSuccess);
        return isSuccess;
    }
	
	/**
     * Method to create agent-to-BTM Jar connection
     */
    protected boolean establishConnectionResources() {
        // Connect timeout is socketTimeout from the parent and read timeout is read_timeout. Any
        // failure closes the socket in finally and returns false; cliSock then still refers to
        // that closed socket.
        boolean connected = false;
        try {
            InetAddress BTMInetAddress = InetAddress.getByName(trgtHost);
            cliSock = new Socket();
            // bind(null) picks an ephemeral local port and a valid local address before
            // connecting.
            cliSock.bind(null);
            AgentLogger.testLogger.debug("{} Trying to connect to {} at port {} ", new Object[] {
            		loggerDispStr, BTMInetAddress, BTM_Port }); 
            cliSock.connect(new InetSocketAddress(BTMInetAddress, BTM_Port), this.socketTimeout);
            cliSock.setSoTimeout(read_timeout);
            AgentLogger.testLogger.debug("{} Connected to {} on port {} ", new Object[] {
            		loggerDispStr, BTMInetAddress, BTM_Port }); 
            connected = true;
        } catch(UnknownHostException uhe) {
        	AgentLogger.testLogger.error("{} UnknownHostException : {} ", loggerDispStr,uhe.getMessage());
            connected = false;
        } catch(SocketTimeoutException sto) {
            AgentLogger.testLogger.warn("{} SocketTimeoutException : Unable to connect BTM port, Ensure that server is up and running on BTM PULL MODE -  {} ",
                loggerDispStr,  sto.getMessage());
            connected = false;
        } catch(ConnectException ce) {
        	AgentLogger.testLogger.warn("{} ConnectException - Connection refused:  Unable to connect BTM port, Ensure that server is up and running on BTM PULL MODE -  {} ", 
        			loggerDispStr, ce.getMessage());
            connected = false;
        } catch(IOException ioe){
        	AgentLogger.testLogger.error("{}  IOException : {}", loggerDispStr,ioe);
            connected = false;
        }finally{
            if(!connected && cliSock != null) {
                try {
                    cliSock.close();
                } catch(IOException ioe){
                	AgentLogger.testLogger.error("{} Unable to close client socket: {} ", loggerDispStr, ioe);
                }
            }
        }
        AgentLogger.testLogger.debug("{}  Method establishConnectionResources returns : {}", loggerDispStr, connected);
        return connected;
    }
    
    /**
     * Method to close agent-to-BTM Jar connection
     */
    protected void closeConnectionResources() {
        // Closing the object stream also closes the socket's output stream and with it the socket.
        // The explicit socket close covers runs where queryServer never created a stream.
        try {
            if(oos != null) {
                oos.close();
            }
            if(cliSock != null) {
                cliSock.close();
            }          
        } catch(IOException ioe) {
        	AgentLogger.testLogger.error("{} Error closing connection resources after getting measures from BTM : {} ",loggerDispStr,ioe);
        }
    }
    
    /**
     * Method to communicate between agent-to-BTM Jar
     */
    protected void queryServer(Hashtable configTable, Logger logger) {
        // Writes two serialized objects in this order: the props list, then the threshold table.
        // An empty props list first gets a minimal 'BTM', entity header. Write errors are only
        // logged, so getBTMData still runs afterwards.
        try {
        	if(propsList != null && propsList.size() == 0) {
                propsList.add("BTM");
                propsList.add(entity);
            }
            // Each call creates a new ObjectOutputStream, which writes its own stream header. It
            // is kept in oos so closeConnectionResources can close it.
            oos = new ObjectOutputStream(cliSock.getOutputStream());
            oos.writeObject(propsList);
            oos.writeObject(configTable);
            oos.flush();
            AgentLogger.testLogger.debug("{} Sent the following props list to BTM : {} ", loggerDispStr, propsList);
        }catch(IOException ioe){
        	AgentLogger.testLogger.error("{} Error in sending the props list to BTM : {}", loggerDispStr, ioe);
        }
    }

    /**
     * Builds the pull-mode props list: 'BTM', entity, one value per parameter name in propsOrder
     * ('-' when unset), then NodeID. Example: {"A", "B"} with A=5 and B unset gives [BTM, entity,
     * 5, -, NodeID]. With an empty propsOrder the list is 'BTM', entity and the measure period.
     */
    protected void makePropsList(String[] propsOrder) {
		if (propsList != null && propsList.size() > 0) {
			propsList.clear();
		}
		if (propsOrder.length != 0) {
			String testConfValue = null;
			propsList.add("BTM");
			propsList.add(entity);
			for (int i = 0; i < propsOrder.length; i++) {
				testConfValue = this.getValueForParam(propsOrder[i]);
				if (testConfValue != null) {
					propsList.add(testConfValue);
				} else {
					propsList.add("-");
				}
			}
			propsList.add(NodeID);
			testConfValue = null;
		} else {
			propsList.add("BTM");
			propsList.add(entity);
			propsList.add(String.valueOf(measurePeriod));
		}
		AgentLogger.testLogger.debug("{} propsList value is {} ", loggerDispStr, propsList);
	}

    /**
     * Same values as makePropsList but without the 'BTM' and entity header, and with
     * Slow_URL_Threshold and Stalled_URL_Threshold replaced by global values where
     * getGlobalThresholdValue allows it. Returns propsList itself, not a copy. Example:
     * {"Slow_URL_Threshold", "X"} with the test value 4000, a global 3000.0 and X unset gives
     * [3000, -, NodeID]. An empty propsOrder returns an empty list.
     */
    protected ArrayList makePropsListForOffload(String[] propsOrder) {
		if (propsList != null && propsList.size() > 0) {
			propsList.clear();
		}
		if (propsOrder.length > 0) {
			String testConfValue = null;
			for (int i = 0; i < propsOrder.length; i++) {
				testConfValue = this.getValueForParam(propsOrder[i]);
				if (propsOrder[i].equalsIgnoreCase("Slow_URL_Threshold")) {
					testConfValue = getGlobalThresholdValue(testConfValue, global_Slow_URL_Threshold, 
							"Slow_URL_Threshold");
				} else if (propsOrder[i].equalsIgnoreCase("Stalled_URL_Threshold")) {
					testConfValue = getGlobalThresholdValue(testConfValue, global_Stalled_URL_Threshold,
							"Stalled_URL_Threshold");
				}
				if (testConfValue != null) {
					propsList.add(testConfValue);
				} else {
					propsList.add("-");
				}
			}
			propsList.add(NodeID);
			testConfValue = null;
		}
		AgentLogger.testLogger.debug("{} propsList value is {} ", loggerDispStr, propsList);

		return propsList;
	}
    /**
     * Method to retrieve slow url details for particular pattern
     * 
     * @param patDesc
     * @return
     */
    public ArrayList getSlowURLDetails(String patDesc) {
        // Null when the table is missing, empty or has no entry for the pattern. Keys are the
        // pattern names used by computeBTMData, and each value is the list of DD rows that
        // formatSource built for that category.
        ArrayList result = null;
        if(slowURLTable != null && slowURLTable.size() > 0) {
            result = (ArrayList)slowURLTable.get(patDesc);
        }
        return result;
    }

    /**
     * Method to retrieve error url details for particular pattern
     * 
     * @param patDesc
     * @return
     */
    public ArrayList getErrorURLDetails(String patDesc) {
        // Same lookup on errorURLTable.
        ArrayList result = null;
        if(errorURLTable != null && errorURLTable.size() > 0) {
            result = (ArrayList)errorURLTable.get(patDesc);
        }
        return result;
    }

    /**
     * Method to retrieve stalled url details for particular pattern
     * 
     * @param patDesc
     * @return
     */
    public ArrayList getStalledURLDetails(String patDesc) {
        // Same lookup on stalledURLTable.
        ArrayList result = null;
        if(stalledURLTable != null && stalledURLTable.size() > 0) {
            result = (ArrayList)stalledURLTable.get(patDesc);
        }
        return result;
    }

    /**
     * Method to retrieve all url details for particular pattern
     * 
     * @param patDesc
     * @return
     */
    public ArrayList getAllURLDetails(String patDesc) {
        // Same lookup on allURLTable, which holds the rows built from the healthy transaction
        // lists.
        ArrayList result = null;
        if(allURLTable != null && allURLTable.size() > 0) {
            result = (ArrayList)allURLTable.get(patDesc);
        }
        return result;
    }

    /**
     * Method to retrieve all External call info details for particular pattern
     * 
     * @param patDesc
     * @return
     */
    public ArrayList getExternalCallDetails(String patDesc) {
        // Values here pool the EXTRA entries of all four categories of the pattern.
        ArrayList result = null;
        if(externalTable != null && externalTable.size() > 0) {
            result = (ArrayList)externalTable.get(patDesc);
        }
        return result;
    }

    /**
     * Method to retrieve stack trace details for particular pattern
     * 
     * @param patDesc
     * @return
     */
    public Hashtable getStackTraceTable(String patDesc) {
        // Same lookup on stackTraceTable; the values are Hashtables rather than lists.
        Hashtable resultTable = null;
        if(stackTraceTable != null && stackTraceTable.size() > 0) {
            resultTable = (Hashtable)stackTraceTable.get(patDesc);
        }
        return resultTable;
    }

    /**
     * Returns server details for a JDBC URL through the static cache. On a miss, DataBaseUtils
     * parses the URL, and the result is cleaned up as below before it is cached.
     */
    public Hashtable DataBaseInfo(String jdbcUrl) {
        Hashtable result = new Hashtable();
        if(jdbcURLDetails.containsKey(jdbcUrl)) {
            result = (Hashtable)jdbcURLDetails.get(jdbcUrl);
        } else {
            result = DataBaseUtils.getDBInfo(jdbcUrl, null, null, AgentLogger.testLogger, APMLanguage.JAVA);
            String port = (String)result.get("PORTNUMBER");
            String hostNameOrIP = (String)result.get("SERVERNAME");
            // A SERVERNAME that is still a whole JDBC URL has its password masked; if it is then
            // longer than 256 characters, it is cut to the first 252.
            if(hostNameOrIP.startsWith("jdbc:")) {//If the format is like jdbc:mySql://hostName:port/db
                String resultURL = maskedJdbcURL(hostNameOrIP);
                int len = resultURL.length();
                if(len > 256) {
                    resultURL = resultURL.substring(0, 252);
                }
                result.put("SERVERNAME", resultURL);
            } else if(!port.equals("-") && !hostNameOrIP.startsWith("jdbc:")) {
            	try{
                    Integer.parseInt(port.trim());
                }catch(NumberFormatException nfe){
                    hostNameOrIP += "\\"+port;
                    port = "-";
                    result.put("PORTNUMBER", port);
                    result.put("SERVERNAME", hostNameOrIP);
                }catch(Exception e) {
                    //Don't do anything
                }
            }
            // Cached under the raw URL, so later calls return this same Hashtable object.
            jdbcURLDetails.put(jdbcUrl, result);
        }
        return result;
    }

	/**
	 * Method to mask the jdbc url value here.
	 * 
	 * @param hostNameOrIP
	 * @return
	 */
	private String maskedJdbcURL(String hostNameOrIP) {
		// Lowercases the whole URL, even when nothing gets masked. Only one key kind is masked:
		// 'password=' if it appears anywhere, otherwise 'ldap_passwd='. A key at index 0 is left
		// unmasked.
		int passwordIndex = 0;
		hostNameOrIP = hostNameOrIP.toLowerCase();
		String[] passwordNameCategory = new String[] { "password=", "ldap_passwd=" };
		// If we have a password value in url connection try to mask it
		passwordIndex = hostNameOrIP.indexOf(passwordNameCategory[0]);
		int passKeyLength = 0;
		int passArrIndex = -1;
		if (passwordIndex < 0) {
			// Sometimes url may be like LDAP_PASSWD=XXXXXXX
			// here value startIndex ending with & or , or ;
			passwordIndex = hostNameOrIP.indexOf(passwordNameCategory[1]);
			passKeyLength = passwordNameCategory[1].length();
			passArrIndex = 1;
		} else {
			passKeyLength = passwordNameCategory[0].length();
			passArrIndex = 0;
		}
		if (passwordIndex <= 0) {// password key is not present here to mask the
									// password value
			return hostNameOrIP;
		}
		StringBuilder urlBuilder = new StringBuilder();
		// Each pass copies the text up to and including the key, drops the value up to the next
		// ',', ';', '&' or ')', writes '$$$$' in its place and continues on the rest. Example:
		// 'a;password=secret;db=x' gives 'a;password=$$$$;db=x'. An empty value gets no '$$$$'.
		while (passwordIndex > 0) {
			int passwordEndIndex = passwordIndex + passKeyLength;
			String afterPassword = hostNameOrIP.substring(passwordEndIndex);
			String uptoPassword = hostNameOrIP.substring(0, passwordEndIndex);
			urlBuilder.append(uptoPassword);
			int passLength = 0;
			for (int i = 0; i < afterPassword.length(); i++) {
				char ch = afterPassword.charAt(i);
				boolean specialCharFound = false;
				switch (ch) {
				case ',':
				case ';':
				case '&':
				case ')':
					specialCharFound = true;
					break;
				default:
					passLength++;
				}
				if (specialCharFound) {
					break;
				}
			}
			// A value that runs to the end of the string leaves afterPassword empty, so the search
			// below fails and the loop ends.
			if (passLength > 0) {
				afterPassword = afterPassword.substring(passLength);
				urlBuilder.append("$$$$");
			}
			// password key is present here to mask the password value
			passwordIndex = afterPassword.indexOf(passwordNameCategory[passArrIndex]);
			if (passwordIndex < 0) {
				urlBuilder.append(afterPassword);
				break;
			}
			hostNameOrIP = afterPassword;// maintaining loop
		}
		return urlBuilder.toString();
	}

	/**
	 * Returns the map object computeBTMData stored, not a copy. It is null before the first
	 * computeBTMData call and after clearSessionUserMapping.
	 */
	public HashMap getSessionUserMapping() {
		return this.sessionUserMapping;
	}

	/**
	 * Empties the map object itself before dropping the reference, so any other holder of the same
	 * object also sees it empty.
	 */
	public void clearSessionUserMapping() {
		if (this.sessionUserMapping != null) {
			this.sessionUserMapping.clear();
		}
		this.sessionUserMapping = null;
	}

	public String getJvmGUID() {
		return this.apmComponentGUID;
	}

	public String getApplicationName() {
		AgentLogger.testLogger.debug("{} Method getApplicationName returns :  {}", loggerDispStr, applicationName);
		return this.applicationName;
	}

	public void printOut(String msg) {
		System.out.println(toString() + " " + reportingName + " " + mySDF.format(new Date()) + " :" + msg);
	}

	public void printErr(String msg) {
		System.err.println(toString() + " " + reportingName + " " + mySDF.format(new Date()) + " :" + msg);
	}

	/**
	 * One line per frame, each tab-indented and ending in a newline. An empty array gives an empty
	 * string.
	 */
	String STEs2Str(StackTraceElement[] STEArr) {
		StringBuilder TraceSB = new StringBuilder();
		for (int i = 0, k = STEArr.length; i < k; i++) {
			TraceSB.append('\t').append(STEArr[i].toString()).append('\n');
		}
		return TraceSB.toString();
	}

	/**
	 * Own time of a node: its execution time minus that of each direct child found in childMap,
	 * never below 0. Example: 120 with children of 50 and 30 gives 40. Children missing from
	 * childMap, or a null childMap, count as 0.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private long calculateExclusiveTime(MethodInfo methodInfo, HashMap childMap) {
		long childTimes = 0;
		List<Long> children = methodInfo.getChildMinfos();
		int len = children.size();
		long this_execution_time = methodInfo.getExecutionTime();
		if (childMap != null) {
			for (int i = 0; i < len; i++) {
				Long id = children.get(i);
				MethodInfo childInfo = (MethodInfo) childMap.get(id);
				if (childInfo != null) {
					childTimes += childInfo.getExecutionTime();
				}
			}
		}
		long exclusiveTime = this_execution_time - childTimes;
		if(exclusiveTime < 0) {
			exclusiveTime = 0;
		}
		return exclusiveTime;
	}

	/**
	 * Returns userName unless it is '-' and the session id has a mapped user. Example: session
	 * 's1', user '-' and a mapping s1 -> 'u1' give 'u1'. A session of '-' always returns userName
	 * as it is.
	 */
	private String getUserName(String sessionString, String userName) {
		if (sessionString.equals("-")) {
			return userName;
		} else if (userName.equals("-") && sessionUserMapping != null && sessionUserMapping.containsKey(sessionString)) {
			return (String) sessionUserMapping.get(sessionString);
		} else {
			return userName;
		}
	}

	/**
	 * Re-arrange the source table to display with slow/error/stalled data.
	 * 
	 * @param sourceList
	 * @param CustomPCTable
	 * @param timezone
	 * @param traceAll
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected Hashtable formatSource(ArrayList sourceList, Hashtable CustomPCTable, String timezone, boolean traceAll) {
		// Turns each root MethodInfo into one DD row, plus EXTRA entries for roots with external
		// calls or an HTTP error. Roots without '#~#' in their GUID, without ' @ ' in their raw
		// URL, or with an unparsable time are skipped. Null input gives null; otherwise the table
		// always holds 'DD' and 'EXTRA' lists, which may be empty.
		MethodInfo rootInfo = null;
		if (sourceList == null || sourceList.isEmpty()) {
			// No DD with slow/error/stalled data...
			return null;
		}
        Hashtable resultTable = new Hashtable();
        ArrayList resultList = new ArrayList();
        ArrayList extFinalList = new ArrayList();

		for (int k = 0; k < sourceList.size(); k++) {
			rootInfo = (MethodInfo) sourceList.get(k);
            if(rootInfo == null){
            	AgentLogger.testLogger.debug("{} rootInfo is NULL ",loggerDispStr);
                continue;
			}
            String guidWithNodeOrder = null;
            try{
                guidWithNodeOrder = rootInfo.getGuidString();
                AgentLogger.testLogger.debug("{} guidWithNodeOrder  {}",loggerDispStr,guidWithNodeOrder);
            }catch (Exception exc) {
            	AgentLogger.testLogger.error("{} guidWithNodeOrder is NULL in Catch Block ==> {}",loggerDispStr,exc);
            }
            if(guidWithNodeOrder == null){
            	AgentLogger.testLogger.debug("{} guidWithNodeOrder is NULL ",loggerDispStr);
                continue ;
            }
            // guidString is the part before '#~#' and nodeOrder the part after. Example: 'G1#~#2'
            // gives 'G1' and '2'.
            int nodeIndex = guidWithNodeOrder.indexOf("#~#");
            AgentLogger.testLogger.debug("{} nodeIndex :  {}",loggerDispStr,nodeIndex);
            if(nodeIndex<0){
            	continue;
            }
            String guidString = guidWithNodeOrder.substring(0, nodeIndex);
            String nodeOrder = guidWithNodeOrder.substring(nodeIndex+3);
            
			// The raw URL has the form '<url> @ <request time>'. The time is parsed with mySDF and
			// written out with finalFormat.
			String rawURL = rootInfo.getRawURL();
			String[] splitRawURL = rawURL.split(" @ ");
			if (splitRawURL == null || splitRawURL.length < 2) {
				continue;
			}
			String requestTime = splitRawURL[1];
			String requestURL = splitRawURL[0];
			String finalDate = "-";
			Date firstDate = null;
            
			Map rootMap = rootInfo.getProperties();
			String utcDate = (String) rootMap.get("UTC");

			try {
			    firstDate = (Date) mySDF.parse(requestTime);
			    finalDate = finalFormat.format(firstDate);
			    // Without a 'UTC' property, the UTC time is derived by parsing the request time
			    // with the server time zone appended. If that fails, the whole root is skipped.
			    if (utcDate == null) {
				try {
				    Date utcDateObj = (Date) utcSDF.parse(requestTime + " " + timezone);
				    utcDate = finalUtcDateFormatter.format(utcDateObj);
				} catch (Exception e) {
				    AgentLogger.testLogger.error("{} Exception while Parsing Date for UTC format : {} ", loggerDispStr, e);
				    continue;
				}
			    }
			} catch (Exception e) {
			    AgentLogger.testLogger.error("{} Exception while Parsing Date : {}", loggerDispStr, e);
			    continue;
			}
			String transType = rootInfo.getType();

			String requestType = "Web";
			if (transType != null && transType.equals("THREAD")) {
				requestType = "Thread";
			}

			long exetime = rootInfo.getExecutionTime();
			Double responseTime = new Double(exetime);

			String contextName = (String) rootMap.get("CONTEXT");
			String clientIP = (String) rootMap.get("remoteHost");
			String threadGuid = (String) rootMap.get("Thread_GUID");
			Double slowThreshLimit = (Double) rootMap.get("SlowLimit");
			Double stalledThreshLimit = (Double) rootMap.get("StalledLimit");
			String queryString = (String) rootMap.get("QUERYSTRING");
			String sessionId = (String) rootMap.get("SESSIONID");
			String threadId = (String) rootMap.get("THREAD");
			String device = (String) rootMap.get("DEVICE");
			String os = (String) rootMap.get("OS");
			String browser = (String) rootMap.get("BROWSER");
			String referer = (String) rootMap.get("REFERER");
			String country = "-";
			String location = "-";
			String postion = "-";

			// Defaults kept when nothing better is found below. The '-5.0' timing strings are
			// replaced only by non-negative values from the root.
			String preProcessorTime = "-5.0";
			String methodType = "-";
			String httpResponseCode = "-";
			String headerString = "-";
			String cookies = "-";
			String userName = "-";
			String businessContext = "-";
			String cpuTime = "-5.0";
            String waitTime = "-5.0";
            String blockTime = "-5.0";
            String userAgent = "-";
            String browser_version = "-";
            String region = "-";
            String city = "-";
            // The remote host may arrive with a leading '/', which is stripped. gatewayIp keeps
            // this direct address even when a forwarding header later replaces clientIP.
            if (clientIP.startsWith("/")) {
                clientIP = clientIP.substring(1);
            }
            String gatewayIp = clientIP;
            String exceptionFQCN = "-";
            // 'unknown' means the server reported no time zone, so the root's own 'TimeZone'
            // property is used. The parameter itself is reassigned, so this also applies to the
            // remaining roots of the same call.
            if (timezone != null && timezone.equals("unknown")) {
                timezone = (String)rootMap.get("TimeZone");
            }            
            
            // A '?' is prepended for maskURLParams, and everything up to the first '?' is cut off
            // again afterwards, leaving only the masked parameters.
            if(urlParamsMaskFlag && queryString != null && !queryString.equalsIgnoreCase("-")) {
            	StringBuilder urlBuilder = new StringBuilder();
            	urlBuilder.append("?");
            	urlBuilder.append(queryString);
            	queryString = urlBuilder.toString();
            	queryString = UrlParamMaskHelper.maskURLParams(queryString);
            	int queryStringIndex = queryString.indexOf("?");
            	if(queryStringIndex > -1){
            		queryString = queryString.substring(queryStringIndex+1);
            	}
            }

            // Web roots only: stack samples, HTTP method, status, headers, cookies, client IP,
            // user agent, user name and business context are read from the root's properties.
            // Thread roots keep the defaults for all of these.
            if(requestType.equals("Web")) {
            	try {
					// remove() takes the samples out of the property map, so they reach
					// SamplingController only once per root object.
					ArrayList<Sample> sampleList = (ArrayList) rootMap.remove("STACK_SAMPLES");
					if (sampleList != null) {
						String baseMethod = (String) rootMap.remove("STACK_BASE");
						SamplingController samplingController = SamplingController.getInstance();
						samplingController.addSamplingData(sampleList, baseMethod, guidString, nodeOrder);
					}
				} catch (Exception e) {
					AgentLogger.testLogger.error("{} Exception while getting adding sampling details {}", loggerDispStr, e);
				}
                try{
                	methodType = (String) rootMap.get("METHODTYPE");
                    if(methodType == null){
                    	methodType = "-";
                    }
                }catch(Exception e){
                	AgentLogger.testLogger.error("{} Exception while getting HTTP Method Type!!.. so set the default value...{}",loggerDispStr,e);
                }
                
                Object responseStatusCode = null;
                try{
                	responseStatusCode = rootMap.get("STATUS");
                }catch(Exception e){
                	AgentLogger.testLogger.error("{} Exception while getting HTTP Status Code!!.. so set the default value...{}",loggerDispStr,e);
                }
                if(responseStatusCode != null){
                    try{
                    	httpResponseCode = responseStatusCode.toString();
                    }catch(Exception e){
                    	AgentLogger.testLogger.error("{} Exception occured while performing type casting for HTTP Status Code, so setting the default value..{}",loggerDispStr,e);
                    }
                }
                
                Hashtable headersData = null;
                try{
                	headersData = (Hashtable)rootMap.get("HEADERS");
                }catch(Exception e){
                	AgentLogger.testLogger.error("{} Exception while doing type casting for Header Data, so setting the default value.. {}",loggerDispStr,e);
                }
                String remoteAddressHeaderName = (String)rootMap.get("REMOTE_ADDRESS_HEADER_NAME");
                // With headers present, the cookie, user agent and forwarding header are read from
                // the header table; without headers, the user agent and forwarding value are read
                // from the root's properties instead.
                if (headersData != null && headersData.size() > 0) {
                    try{
                    	 Set cookieKey = headersData.keySet();
                         Iterator cookieNameItr = cookieKey.iterator();
                         String cookieName = null;
                         while(cookieNameItr.hasNext()){
                             cookieName = (String)cookieNameItr.next();
                             // The cookie header is found case-insensitively and removed from the
                             // header table, so it does not appear again in headerString.
                             if(cookieName.equalsIgnoreCase("cookie")) {
                                 cookies = (String)headersData.remove(cookieName);
                                 break;
                             }
                         }
                         if(cookies == null){
                        	 cookies="-";
                         } else if(cookies.length() > 2000) {
                         	String cookiesSubString = cookies.substring(0, 2000);
 							int lastSemicolonIndex = cookiesSubString.lastIndexOf(';');
 							cookies = lastSemicolonIndex > -1 ? cookiesSubString.substring(0, lastSemicolonIndex) : cookiesSubString;//To handle cookie value greater than 2000 bytes.
                         }
                         // Cookie masking runs on the value after it has been shortened.
                         if(cookiesParamsMaskFlag) {
                         	cookies = UrlParamMaskHelper.maskCookiesValues(cookies);
                         }
                    }catch(Exception e){
                    	AgentLogger.testLogger.error("{} Exception while getting Cookie Values, so setting the default value.. {}",loggerDispStr,e);
                    }

                    if (headersData != null && headersData.size() > 0) {
						headerString = getHeaderString(headersData);
					}
                    // A configured forwarding header overrides clientIP. It is looked up under its
                    // own name, then under the lowercased name, then through the separately sent
                    // REMOTE_ADDRESS_HEADER_VALUE.
                    if(remoteAddressHeaderName != null){
                    	String xForwardHeaderValue = (String) headersData.get(remoteAddressHeaderName);
                    	if (xForwardHeaderValue == null) {
							xForwardHeaderValue = (String) headersData.get(remoteAddressHeaderName.toLowerCase());
							if (xForwardHeaderValue == null) {
								xForwardHeaderValue = (String) rootMap.get("REMOTE_ADDRESS_HEADER_VALUE");
							}
						}
						if(xForwardHeaderValue != null){
                    	clientIP = getClientIP(xForwardHeaderValue);
						}
                    }
                    // Only the lowercase 'user-agent' key is looked up.
                    userAgent = (String) headersData.get("User-Agent".toLowerCase());
                } else {
                	// Without headers, a configured forwarding header can still supply the client
                	// address through REMOTE_ADDRESS_HEADER_VALUE.
                	if(remoteAddressHeaderName != null) {
                		String xForwardHeaderValue = (String) rootMap.get("REMOTE_ADDRESS_HEADER_VALUE");
						if(xForwardHeaderValue != null){
                    	clientIP = getClientIP(xForwardHeaderValue);
						}
                	}
                	userAgent = (String) rootMap.get("User-Agent".toLowerCase());
                }
                try{
                	if(userAgent == null || userAgent.equalsIgnoreCase("null") || userAgent.length() < 0){
                		userAgent = "-";
                	}
                }catch(Exception e){
                	AgentLogger.testLogger.error("{} Exception while getting User Agent!!.. so set the default value...{}",loggerDispStr,e);
                }
                
                try{
                    userName = (String) rootMap.get("Username");
                    if(userName == null){
                    	userName = "-";
                    }else if(userName.length() > 2000){
                    	userName = userName.substring(0, 1995)+"...";
                    }
                }catch(Exception e){
                	AgentLogger.testLogger.error("{} Exception while getting Username!!.. so set the default value...{}",loggerDispStr,e);
                }

                try{
                    businessContext = (String) rootMap.get("BusinessContext");
                    if(businessContext == null){
                    	businessContext = "-";
                    }else if(businessContext.length() > 2000){
                    	businessContext = businessContext.substring(0, 1995)+"...";
                    }

                }catch(Exception e){
                	AgentLogger.testLogger.error("{} Exception while getting BusinessContext!!.. so set the default value...{}",loggerDispStr,e);
                }
            }
            
            // Also runs for Thread roots, where userName is still '-' and only the session map can
            // supply a name.
            userName = getUserName(sessionId, userName);
            
            if(AgentLogger.testLogger.isDebugEnabled()) {
            	AgentLogger.testLogger.debug("{} IC userName is : {}", loggerDispStr, userName);
            	AgentLogger.testLogger.debug("{} IC businessContext is : {}", loggerDispStr, businessContext);
            	AgentLogger.testLogger.debug("{} HTTP MethodType : {}", loggerDispStr, methodType);
            	AgentLogger.testLogger.debug("{} HTTP ResponseStatusCode : {}", loggerDispStr, httpResponseCode);
            	AgentLogger.testLogger.debug("{} headerString : {} requestType : {}", new Object[] { loggerDispStr, 
            			headerString, requestType });
            	AgentLogger.testLogger.debug("{} cookies :  {}",loggerDispStr,cookies);
            }

			// SQL aggregates keyed by JDBC URL, sent alongside the call tree; they become extra
			// records further down.
			Map<String, double[]> fastSqlDetails = (HashMap) rootMap.get("Fast_Method_Map");
			Map<String, double[]> slowExceedSqlDetails = (HashMap) rootMap.get("Slow_Exceed_Sql_Limit_Map");
			Map<String, double[]> errorExceedSqlDetails = (HashMap) rootMap.get("Error_Exceed_Sql_Limit_Map");

			if (clientIP.startsWith("/")) { // 0:0:0:0:0:0:0:1
				clientIP = clientIP.substring(1);
			}
			// Loopback addresses, 127.x and the full IPv6 form '0:0:0:0:0:0:0:1', are shown as
			// 'localhost'.
			if (clientIP.startsWith("127.") || clientIP.equals("0:0:0:0:0:0:0:1")) {
				clientIP = "localhost";
			}
			if (threadGuid == null) {
				threadGuid = "-";
			}
			// Query strings over 1024 characters keep 1019 plus '...'; referers over 2000 keep
			// 1995 plus '...'. The same limits are applied again after decoding.
			if (queryString.length() > 1024) {
				queryString = queryString.substring(0, 1019) + "...";
			}
			if (referer.length() > 2000) {
				referer = referer.substring(0, 1995) + "...";
			}
			
			String callGraphString = "-";
			
			// getDetailsList returns [call graph builder, extra detail list], or null for an empty
			// order map; only that two-element form is used.
			HashMap childMap = (HashMap) rootMap.get("CHILD_MAP");
			ArrayList detailsList = getDetailsList(rootInfo, CustomPCTable, traceAll, childMap);
			
			// When no call graph is built, callGraphString stays '-' and the root gets no EXTRA
			// entry, even for an HTTP error.
			if(detailsList != null && detailsList.size() == 2) {
				StringBuilder callGraphBuffer = (StringBuilder) detailsList.get(0);
				if(callGraphBuffer != null) {
					callGraphString = callGraphBuffer.toString();
				}
				ArrayList extraDetailsList = (ArrayList)detailsList.get(1);
	            // Each SQL aggregate map adds records tagged FASTQUERY, SLOWEXCCEDQUERY or
	            // ERROREXCCEDQUERY to the extra list.
	            if(fastSqlDetails != null && fastSqlDetails.size() > 0 ) {
					updateFastAndExceedSqlDetails(extraDetailsList, fastSqlDetails,"FASTQUERY");
	            }
	            if(slowExceedSqlDetails != null && slowExceedSqlDetails.size() > 0 ) {
					updateFastAndExceedSqlDetails(extraDetailsList, slowExceedSqlDetails,"SLOWEXCCEDQUERY");
	            }
	            if(errorExceedSqlDetails != null && errorExceedSqlDetails.size() > 0 ) {
					updateFastAndExceedSqlDetails(extraDetailsList, errorExceedSqlDetails,"ERROREXCCEDQUERY");
	            }
				// Each cache entry becomes 'EHCACHE#=#<method>#=#<value[1]>#=#<value[0]>'.
				Map EHCacheMap = (HashMap)rootMap.get("EHCACHE_DETAILS");
				if(EHCacheMap != null && EHCacheMap.size() > 0){
					Iterator ehCacheItr = EHCacheMap.keySet().iterator();
					while(ehCacheItr.hasNext()){
						StringBuilder ehcacheDetailsBuffer = new StringBuilder();
						String ehCacheMethodName = (String)ehCacheItr.next();
						double ehCacheCountExeTime[] = (double[])EHCacheMap.get(ehCacheMethodName);
						ehcacheDetailsBuffer.append("EHCACHE").append("#=#");
						ehcacheDetailsBuffer.append(ehCacheMethodName).append("#=#");
						ehcacheDetailsBuffer.append(ehCacheCountExeTime[1]).append("#=#");
						ehcacheDetailsBuffer.append(ehCacheCountExeTime[0]);
						extraDetailsList.add(ehcacheDetailsBuffer);
					}
				}
	            
	            // The EXTRA entry is [guid, nodeOrder, requestType, date, copy of the extra list].
	            // Because it holds a copy, the exception record added below does not appear in it.
	            if((extraDetailsList != null) && (extraDetailsList.size() > 0)){
	                ArrayList extCallList = new ArrayList();
	                extCallList.add(guidString);
	                extCallList.add(nodeOrder);
	                extCallList.add(requestType);
	                extCallList.add(finalDate);
	    			extCallList.add(new ArrayList(extraDetailsList));
	                extFinalList.add(extCallList);
	            }
	            boolean isErrorUrl = false;
	            // An absent flag counts as false.
	            Boolean isErrUrlObj = (Boolean)rootMap.get("isErrorURL");
	            if(isErrUrlObj != null) {
	                isErrorUrl = isErrUrlObj.booleanValue();
	            }
	            // If the URL status code is above 400 and if no error stack inside, add it
	            if( !rootMap.containsKey("ExceptionTrace") && isErrorUrl && httpResponseCode.length() > 0 ) {
	            	// A root flagged as an error with no exception trace and a status above 400
	            	// gets a synthetic EXCEPTION record, so the error still shows among the extra
	            	// details. 400 itself does not qualify, and a non-numeric status is ignored.
	            	// This entry repeats every extra record collected so far plus the new one.
	            	boolean is400Above = false;
	            	try{
	            		int scode = Integer.parseInt(httpResponseCode);
	            		if( scode > 400 ){
	            			is400Above = true;
	            		}
	            	}catch(Exception e){
	            		
	            	}
	            	if(is400Above){
	                    ArrayList exepCallList = new ArrayList();
	                    String statusMessage = (String)rootMap.get("STATUS_MESSAGE");                    
		                exepCallList.add(guidString);
		                exepCallList.add(nodeOrder);
		                exepCallList.add(requestType);
		                exepCallList.add(finalDate);
		                StringBuilder exceptionStatusCodeDetailsBuffer = new StringBuilder();
						exceptionStatusCodeDetailsBuffer.append("EXCEPTION").append("#=#").append("0.1.2.3.4.5.6.7.8");
						exceptionStatusCodeDetailsBuffer.append("#=#").append(0.0);
						exceptionStatusCodeDetailsBuffer.append("#=#").append("HTTP Error Code "+httpResponseCode);
						// Example: the message 'Bad gateway' with status 502 gives 'This request
						// has been marked as error due to : Bad gateway , 502'. A missing, '-' or
						// blank message leaves out the message part.
						if(statusMessage != null && !statusMessage.equals("-") && !statusMessage.trim().isEmpty()) {
							exceptionStatusCodeDetailsBuffer.append("#=#").append("This request has been marked as error due to : "+statusMessage+" , "+httpResponseCode);
						}else {
							exceptionStatusCodeDetailsBuffer.append("#=#").append("This request has been marked as error due to : "+httpResponseCode);
						}
						extraDetailsList.add(exceptionStatusCodeDetailsBuffer);
			            exepCallList.add(new ArrayList(extraDetailsList));
			            extFinalList.add(exepCallList);
	            	}
	            }
			}
			try{
	            // Negative or missing timings keep their '-5.0' default.
	            Long tmpCpuTime = (Long) rootMap.get("cpuTime");
	            Long tmpBlockTime = (Long) rootMap.get("blockedTime");
	            Long tmpWaitTime = (Long) rootMap.get("waitedTime");
	            if (tmpCpuTime != null && tmpCpuTime >= 0) {
	                cpuTime = tmpCpuTime.toString();
	            }
	            if (tmpBlockTime != null && tmpBlockTime >= 0) {
	                blockTime = tmpBlockTime.toString();
	            }
	            if (tmpWaitTime != null && tmpWaitTime >= 0) {
	                waitTime = tmpWaitTime.toString();
	            }
			}catch(Exception e){
				AgentLogger.testLogger.error("{} Exception while getting Thread Transaction Timings !!.. so set the default value...{}",loggerDispStr,e);
			}

            // Decoding turns '%xx' escapes and '+' into characters. A value that fails to decode
            // is kept as it was.
            requestURL = decodeUrlString(requestURL, loggerDispStr);
            queryString = decodeUrlString(queryString, loggerDispStr);
            referer = decodeUrlString(referer, loggerDispStr);
            
            // Same limits as before decoding, applied to the decoded values.
            if (queryString.length() > 1024) {
                queryString = queryString.substring(0, 1019) + "...";
            }

            if (referer.length() > 2000) {
                referer = referer.substring(0, 1995) + "...";
            }            

            try {
                // A measureCount above 23 selects the longer row layout. Only then is the user
                // agent parsed for device, OS, browser and version, and those values replace the
                // root's own.
                if (measureCount > 23 && !userAgent.equals("-")) {
                    Hashtable<String, String> userAgentDetails = UserAgentUtil.getUserAgentDetails(userAgent);
                    device = userAgentDetails.get("DEVICE");
                    os = userAgentDetails.get("OS");
                    browser = userAgentDetails.get("BROWSER");
                    browser_version = userAgentDetails.get("Browser_version");
                }
            } catch (Exception e) {
                AgentLogger.testLogger.error("{} Exception while getting Device, OS, Browser Details from UserAgent !!.. so set the default value... {} ", loggerDispStr, e);
            }
            // GeoLocation Details
            ArrayList geoDetails = null;
			// Location comes from GeoLocalXmlFile. When that result is the default, and is null or
			// has at least six fields, GeoLocationInfo is asked too, and a non-empty answer wins.
			try {
				GeoLocalXmlFile geoLocalXmlFileObj = new GeoLocalXmlFile(reportingName);
				geoDetails = geoLocalXmlFileObj.getLocation(clientIP);
				boolean isDefaultGeo = geoLocalXmlFileObj.isDefault(geoDetails);
				ArrayList mmdbgeoDetails = null;
				if ((geoDetails == null || geoDetails.size() >= 6) && isDefaultGeo) {
					GeoLocationInfo geoLocationInfo = GeoLocationInfo.getInstance();
					ArrayList ipaddress = new ArrayList();
					ipaddress.add(clientIP);
					geoLocationInfo.setIPAddresses(ipaddress);
					mmdbgeoDetails = geoLocationInfo.getGeoLocationDetails(clientIP);
				}
				if (mmdbgeoDetails != null && mmdbgeoDetails.size() > 0) {
					geoDetails = mmdbgeoDetails;
				}
			} catch (Exception e) {
				AgentLogger.testLogger.error("{} Exception while getting Country, Location, Position Details from IP !!.. so set the default value... {} ", loggerDispStr, e);
			}
			// Fields used by position: 0 country, 2 city, 3 region, 4 latitude, 5 longitude. Any
			// failure keeps the '-' defaults.
			if (geoDetails != null && geoDetails.size() > 0) {
				country = (String) geoDetails.get(0);
				city = (String) geoDetails.get(2);
				region = (String) geoDetails.get(3);
				String latitude = (String) geoDetails.get(4);
				String longitude = (String) geoDetails.get(5);
				postion = latitude + "," + longitude;
			}
            try {
                // For components listed in the cause-tracing table, the exception class is taken
                // from the bottom or the root entry according to the component's flag. Otherwise
                // exceptionFQCN stays '-'.
                HashMap<String,Boolean> causeTable = (HashMap<String, Boolean>)getCauseExceptionTracingTable();
                if (causeTable != null && apmComponentGUID != null && causeTable.size() > 0) {
                    Object valueObject = causeTable.get(apmComponentGUID);
                    if (valueObject != null) {
                        boolean isExceptionTracking = ((Boolean) valueObject).booleanValue();
                        if (isExceptionTracking) {
                            exceptionFQCN = (String) rootMap.get("JAVA_EXCEPTION_FQCN_BOTTOM");
                        } else {
                            exceptionFQCN = (String) rootMap.get("JAVA_EXCEPTION_FQCN_ROOT");
                        }
                        exceptionFQCN = exceptionFQCN == null ? "-" : exceptionFQCN;
                    }
                }
            } catch (Exception e) {
                AgentLogger.testLogger.error("{} Exception occoured while checking exception FQCN for BusinessTransTest. {} ", loggerDispStr, e);
            }

			// With masking on, both addresses are reduced to the bare IP and masked unless local.
			// A gateway equal to the unmasked client IP reuses the masked client value, so both
			// columns show the same masked text.
			if (publicIPMaskFlag || privateIPMaskFlag) {
				// Gets IP only for client ip
				clientIP = getIpOnly(clientIP);
				String tempIP = clientIP;
				if (!checkIsIpLocalhost(clientIP)) {
					clientIP = getMaskedIP(clientIP);
				}
				// Gets IP only for gateway ip
				gatewayIp = getIpOnly(gatewayIp);
				if (!checkIsIpLocalhost(gatewayIp)) {	
					if (tempIP.equals(gatewayIp)) {
						gatewayIp = clientIP;
					} else {
						gatewayIp = getMaskedIP(gatewayIp);
					}
				}
			}
            
			// Each value's position in the row is its meaning. There are always 32 fields, and 11
			// more when measureCount exceeds 23, for 43 in all.
			ArrayList dataList = new ArrayList();
			dataList.add(guidString);
			dataList.add(nodeOrder);
			dataList.add(applicationName);
			dataList.add(contextName);
			dataList.add(finalDate);
			dataList.add(threadGuid);
			dataList.add(requestURL);
			dataList.add(responseTime);
			dataList.add(timezone);
			dataList.add(clientIP);
			dataList.add(requestType);
			dataList.add(transType);
			dataList.add(slowThreshLimit);
			dataList.add(stalledThreshLimit);
			dataList.add(queryString);
			dataList.add(sessionId);
			dataList.add(threadId);
			dataList.add(device);
			dataList.add(os);
			dataList.add(browser);
			dataList.add(referer);
			dataList.add(country);
			dataList.add(location);
			dataList.add(postion);
			dataList.add(callGraphString);
			dataList.add(preProcessorTime);
			dataList.add(methodType);
			dataList.add(httpResponseCode);
			dataList.add(cookies);
			dataList.add(headerString);
			dataList.add(userName);
			dataList.add(businessContext);
			// The longer layout adds the thread timings, user agent, browser version, region,
			// city, gateway, exception class, component GUID and UTC time.
			if (measureCount > 23) {
			    dataList.add(cpuTime);
			    dataList.add(waitTime);
			    dataList.add(blockTime);
                // User agents over 1996 characters keep 1996 plus '...'.
                int length = userAgent.length();
                if(length > 1996){
                	userAgent = userAgent.substring(0, 1996)+"...";
                }
			    dataList.add(userAgent);
			    dataList.add(browser_version); 
			    dataList.add(region);
			    dataList.add(city);
			    dataList.add(gatewayIp);
				dataList.add(exceptionFQCN);
                dataList.add(apmComponentGUID);
				dataList.add(utcDate);
			}
			
			resultList.add(dataList);
		}

		// Both lists are always present, even when every root was skipped.
		resultTable.put("DD", resultList);
		resultTable.put("EXTRA", extFinalList);

		return resultTable;
	}

	private void updateFastAndExceedSqlDetails(ArrayList extraDetailsList,Map sqlDetails, String type ){
		// One record per JDBC URL: '<SQL|MONGODB>#=#<type>#=#<total>#=#<url>#=#<count>#=#-#=#-'.
		// Example: a value of '12.0,8.0' gives a total of 20.0 and a count of 2, while a double[]
		// {3.0, 45.0} gives a count of 3 and a total of 45.0.
		Iterator fastSqlItr = sqlDetails.keySet().iterator();
		while(fastSqlItr.hasNext()){
			StringBuilder fastSqlDetailsBuffer = new StringBuilder();
			String jdbcUrl = (String)fastSqlItr.next();
			// The value is either a {count, total} array or a comma-separated list of execution times
			Object dataType = sqlDetails.get(jdbcUrl);
			double exeTimeTotal = 0;
			int sqlCallCount=0;
			// Anything that is not a double[] is read through toString, and each comma-separated
			// token must parse as a double.
			if(!(dataType instanceof double[])){
				Object exeTimeList= sqlDetails.get(jdbcUrl);
				String exeTimeListInStr = exeTimeList.toString();
				StringTokenizer exeTimeToken = new StringTokenizer(exeTimeListInStr, ",");
				while(exeTimeToken.hasMoreTokens()){
					String exeTime = exeTimeToken.nextToken();
					exeTimeTotal +=Double.parseDouble(exeTime) ;
					sqlCallCount ++;
				}
			}else{
				double countExeTime[] = (double[])sqlDetails.get(jdbcUrl);
				sqlCallCount = (int)countExeTime[0];
				exeTimeTotal = countExeTime[1];
			}
			// URLs starting with 'mongodb' get the MONGODB tag; every other URL is tagged SQL.
			if(jdbcUrl != null && jdbcUrl.startsWith("mongodb")){
				fastSqlDetailsBuffer.append("MONGODB").append("#=#");
			}else{
				fastSqlDetailsBuffer.append("SQL").append("#=#");
			}
			fastSqlDetailsBuffer.append(type).append("#=#");
			fastSqlDetailsBuffer.append(exeTimeTotal).append("#=#");
			fastSqlDetailsBuffer.append(jdbcUrl).append("#=#");
			fastSqlDetailsBuffer.append(sqlCallCount).append("#=#");
			fastSqlDetailsBuffer.append("-").append("#=#");
			fastSqlDetailsBuffer.append("-");
			extraDetailsList.add(fastSqlDetailsBuffer);
		}
	}

	@SuppressWarnings("rawtypes")
	private String getHeaderString(Hashtable headersData) {
		// header_name=header_value#~#header_name=header_value
		StringBuilder headerBuffer = null;
		// Builds 'name=value#~#' pairs within a 2000-character budget. Each header costs name +
		// value + 4, the 4 being '=' and '#~#'. A header that does not fit is skipped with a
		// warning, but smaller later ones may still fit. Example: 'accept' with a 30-character
		// value uses 40, leaving 1960. The budget is checked before masking.
		try {
			Set headerKeys = headersData.keySet();
			Iterator headerIterator = headerKeys.iterator();
			if (headerKeys.size() > 0) {
				headerBuffer = new StringBuilder();
				int dbSize = 2000;
				while (headerIterator.hasNext()) {
					String key = (String) headerIterator.next();
					String value = (String) headersData.get(key);
					int keySize = key.length();
					int valueSize = value.length();
					// Values of 500 or more characters become the first 10, ' ... ' and the last
					// 10, 25 characters in all.
					if (valueSize >= MAX_HEADER_VALUE_LIMIT) {
						StringBuilder builder = new StringBuilder();
						builder.append(value.substring(0, 10)).append(" ... ")
								.append(value.substring(valueSize - 10));
						value = builder.toString();
						valueSize = value.length();
					}
					int totalSize = keySize + valueSize + 4;
					if (totalSize < dbSize) {
						headerBuffer.append(key);
						headerBuffer.append("=");
						// Mask header values unless the header is listed as unmasked
						if(headersParamsMaskFlag) {
							value = UrlParamMaskHelper.maskHeaderValues(key, value, unmaskedHeaderList);
							headerBuffer.append(value);
						}else {
							headerBuffer.append(value);
						}
						headerBuffer.append("#~#");
						dbSize -= totalSize;
					} else {
						// The warning reports the length built so far, not the remaining budget.
						int currentSize = headerBuffer.length();
						AgentLogger.testLogger.warn("{} Current Header size {}. Can't add the header name {} due to limitation !!! ", new Object[] { 
								loggerDispStr, currentSize, key });
					}
				}
			} else {
				headerBuffer = new StringBuilder();
				headerBuffer.append("-");
			}
		} catch (Exception e) {
			AgentLogger.testLogger.error("{} Exception occured while iterating header data : {} ", loggerDispStr, e);
		}
		return headerBuffer.toString();
	}

	/**
	 * Method to get DD as well as EXTRA details for each DD
	 * 
	 * @param rootInfo
	 * @param customPCTable
	 * @param traceAll
	 * @param childMap
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	private ArrayList getDetailsList(MethodInfo rootInfo, Hashtable customPCTable, boolean traceAll, HashMap childMap) {
		// Walks the nodes of prepareOrderMap in key order after sorting with AlphanumComparator,
		// and builds two results: the call graph, with entries
		// '<order>#=#<total>#=#<exclusive>#=#<name>#=#<type>', and one extra record per external
		// call node. Returns null when the order map is empty.
		HashMap levelMap = prepareOrderMap(rootInfo, childMap);

		boolean isEjbHideChild = false;
		long ejbParentExecutionTime = 0;
		String ejbParentKeyString = null;

		StringBuilder callGraphBuffer = null;
		ArrayList resultList = null;
		if (levelMap != null && levelMap.size() > 0) {
			Set levelKeys = levelMap.keySet();
			ArrayList sortedKeys = new ArrayList(levelKeys);
			Collections.sort(sortedKeys, new AlphanumComparator());

			int levelSize = sortedKeys.size();
			Iterator itr = sortedKeys.iterator();
			int level = 1;
			callGraphBuffer = new StringBuilder();
			resultList = new ArrayList();
			ArrayList extraDetailsList = new ArrayList();
			while (itr.hasNext()) {
				String keyString = (String) itr.next();
				MethodInfo tempInfo = (MethodInfo) levelMap.get(keyString);
				String methodType = tempInfo.getType();
				long executionTime = tempInfo.getExecutionTime();
				// Exclusive time is computed from the children as they are after prepareOrderMap,
				// which may already have pruned some.
				long exclusiveTime = calculateExclusiveTime(tempInfo, childMap);

				StringBuilder methodDisplayName = getMethodDisplayName(tempInfo, methodType);

				callGraphBuffer.append(keyString).append("#=#");
				callGraphBuffer.append(executionTime).append("#=#");
				callGraphBuffer.append(exclusiveTime).append("#=#");
				callGraphBuffer.append(methodDisplayName.toString()).append("#=#");
				// While an 'EJB' parent is pending, EJB_ children keep their own type in the
				// graph; otherwise any EJB_ type is shown as plain 'EJB'.
				if (!isEjbHideChild && methodType.startsWith("EJB_")) {
					callGraphBuffer.append("EJB");
				} else {
					callGraphBuffer.append(methodType);
				}
				// level counts from 1, so every entry except the last is followed by the '%*%'
				// separator.
				if (level < levelSize) {
					callGraphBuffer.append("%*%");
				}
				StringBuilder extCallBuffer = null;
				// SQL record: type, order key, time, JDBC URL, the query flattened by
				// prepQryForUI, the SQL error and the stack lines.
				if (methodType.equals("SQL")) {
					String sqlStmt = (String) tempInfo.getProperties().get("sqlStmt");
					String jdbcUrl = (String) tempInfo.getProperties().get("jdbcUrl");
					String sqlError = (String) tempInfo.getProperties().get("sqlError");
					String expLines = (String) tempInfo.getProperties().get("stackTrace");
					String formattedQueryString = prepQryForUI(sqlStmt);
					extCallBuffer = new StringBuilder();
					extCallBuffer.append(methodType).append("#=#").append(keyString);
					extCallBuffer.append("#=#").append(executionTime);
					extCallBuffer.append("#=#").append(jdbcUrl);
					extCallBuffer.append("#=#").append(formattedQueryString);
					extCallBuffer.append("#=#").append(sqlError);
					extCallBuffer.append("#=#").append(expLines);
				} else if (methodType.equals("MONGODB")) {
					String mongoServerObj = (String) tempInfo.getProperties().get("mongoServerDetails");
					if(mongoServerObj != null && !mongoServerObj.startsWith("mongodb")){
						mongoServerObj= "mongodb://"+(String) tempInfo.getProperties().get("mongoServerDetails")+"/"+(String) tempInfo.getProperties().get("mongoDBName");
					}
					String mongoTableName =   (String) tempInfo.getProperties().get("mongoTableName");
					String mongoQueryType =  (String) tempInfo.getProperties().get("mongoMethodName");
					String mongoQuery = (String) tempInfo.getProperties().get("mongoQuery");
					String dbName = (String) tempInfo.getProperties().get("mongoDBName");
					
					extCallBuffer = new StringBuilder();
					extCallBuffer.append(methodType).append("#=#").append(keyString);
					extCallBuffer.append("#=#").append(executionTime);
					extCallBuffer.append("#=#").append(mongoServerObj);
					extCallBuffer.append("#=#").append(mongoQuery);
					extCallBuffer.append("#=#").append(mongoTableName);
					extCallBuffer.append("#=#").append(mongoQueryType);
					extCallBuffer.append("#=#").append(dbName);
					
					
				} else if (methodType.equals("EXCEPTION")) {					
					String excpnStr = (String) tempInfo.getProperties().get("EXCEPTION");
					// Exception text has the form '<message>?^?<stack>', and a record is made only
					// when the marker appears after index 0. With masking on, only the message is
					// masked and the full string is rebuilt from it. The record carries the
					// message and then the full string.
					if (excpnStr != null && excpnStr.length() > 0 && excpnStr.indexOf("?^?") > 0) {
						String exceptionString = null;
						if (exceptionParamsMaskFlag) {
							StringBuilder exceptionBuilder = new StringBuilder();
							String exceptionMsg = excpnStr.substring(0, excpnStr.indexOf("?^?"));
							String stacktrace = excpnStr.substring(excpnStr.indexOf("?^?"));
						    exceptionString = UrlParamMaskHelper.maskURLParams(exceptionMsg);
						    exceptionBuilder.append(exceptionString).append(stacktrace);
						    excpnStr = exceptionBuilder.toString();
						}else {
							exceptionString = excpnStr.substring(0, excpnStr.indexOf("?^?"));
						}
						
						extCallBuffer = new StringBuilder();
						extCallBuffer.append(methodType).append("#=#").append(keyString);
						extCallBuffer.append("#=#").append(executionTime);
						extCallBuffer.append("#=#").append(exceptionString);
						extCallBuffer.append("#=#").append(excpnStr);
					}
				} else if (methodType.equals("HTTP") || methodType.equals("HTTPStream") || methodType.equals("HttpConn")) {
					String extUrl = null;
					String doMethod = null;
					String callOrder = null;
					String statusCode = null;
					String responseMessage = null;
					if (tempInfo.getProperties() != null) {
						extUrl = (String) tempInfo.getProperties().get("EXTURL");
						doMethod = (String) tempInfo.getProperties().get("METHOD");
						callOrder = (String) tempInfo.getProperties().get("NODE_ORDER");
						statusCode = (String) tempInfo.getProperties().get("SC");
						responseMessage = (String) tempInfo.getProperties().get("RM");
					}
					if (callOrder == null) {
						callOrder = "-";
					}
					// Missing HTTP properties become '-', so the record always has seven fields.
					if (extUrl == null) {
						extUrl = "-";
					}
					if (doMethod == null) {
						doMethod = "-";
					}
                    if(statusCode == null){
                    	statusCode = "-";
                    }
                    if(responseMessage == null){
                    	responseMessage = "-";
                    }
					extCallBuffer = new StringBuilder();
					extCallBuffer.append(methodType).append("#=#").append(keyString);
					extCallBuffer.append("#=#").append(executionTime);
					extCallBuffer.append("#=#").append(extUrl);
					extCallBuffer.append("#=#").append(doMethod);
					extCallBuffer.append("#=#").append(callOrder);
					extCallBuffer.append("#=#").append(statusCode);
					extCallBuffer.append("#=#").append(responseMessage);
				} else if (methodType.equals("WEBSERVICE")) {
					String targetUrl = (String) tempInfo.getProperties().get("TargetUrl");
					String operationName = (String) tempInfo.getProperties().get("OperationName");
					// Names of the form '<service>[*#*]<operation>' become 'service.operation',
					// each part cut after its last '/}'. Example: '{ns/}Svc[*#*]{ns/}op' gives
					// 'Svc.op'.
					if (operationName.indexOf("[*#*]") > -1) {
						int extindex = operationName.indexOf("[*#*]");
						String firstPart = operationName.substring(0, extindex);
						int index = firstPart.lastIndexOf("/}");
						if (index > -1) {
							firstPart = firstPart.substring(index + 2, firstPart.length());
						}
						String secondPart = operationName.substring(extindex, operationName.length());
						index = secondPart.lastIndexOf("/}");
						if (index > -1) {
							secondPart = secondPart.substring(index + 2, secondPart.length());
						}
						operationName = firstPart + "." + secondPart;
					}
					String callOrder = (String) tempInfo.getProperties().get("NODE_ORDER");
                    String statusCode = (String) tempInfo.getProperties().get("SC");
                    String responseMessage = (String) tempInfo.getProperties().get("RM");					
                    if(callOrder == null){
                    	callOrder = "-";
                    }
                    if(statusCode == null){
                    	statusCode = "-";
                    }
                    if(responseMessage == null){
                    	responseMessage = "-";
                    }
					extCallBuffer = new StringBuilder();
					extCallBuffer.append(methodType).append("#=#").append(keyString);
					extCallBuffer.append("#=#").append(executionTime);
					extCallBuffer.append("#=#").append(targetUrl);
					extCallBuffer.append("#=#").append(operationName);
					extCallBuffer.append("#=#").append(callOrder);
                    extCallBuffer.append("#=#").append(statusCode);
                    extCallBuffer.append("#=#").append(responseMessage);					
				} else if (methodType.startsWith("EJB")) {
					// An 'EJB' node only records its order key and time and sets isEjbHideChild.
					// The next EJB_ node writes a single record under the parent's key and time
					// with its own host and method, and clears the flag.
					if (methodType.equalsIgnoreCase("EJB")) {
						isEjbHideChild = true;
						ejbParentExecutionTime = executionTime;
						ejbParentKeyString = keyString;
					} else {
						methodType = "EJB";
						// Without a host, both host and method become '-'. A host without '://'
						// keeps only the text after its last '/'.
						String ejbHost = (String) tempInfo.getProperties().get("ejbhost");
						String invokedMethod = (String) tempInfo.getProperties().get("method");
						String ejbMethod = getEjbMethodName(invokedMethod);
						// Change the Name to EJB
						if (ejbHost == null) {
							ejbHost = "-";
							ejbMethod = "-";
						} else if (ejbHost != null && !ejbHost.contains("://")) {
							if (ejbHost.lastIndexOf('/') > -1) {
								ejbHost = ejbHost.substring(ejbHost.lastIndexOf('/') + 1);
							}
						}
						try {
							if (isEjbHideChild) {
								isEjbHideChild = false;
								extCallBuffer = new StringBuilder();
								extCallBuffer.append(methodType).append("#=#").append(ejbParentKeyString);
								extCallBuffer.append("#=#").append(ejbParentExecutionTime);
								extCallBuffer.append("#=#").append(ejbHost);
								extCallBuffer.append("#=#").append(ejbMethod);
							} else {
								extCallBuffer = new StringBuilder();
								extCallBuffer.append(methodType).append("#=#").append(keyString);
								extCallBuffer.append("#=#").append(executionTime);
								extCallBuffer.append("#=#").append(ejbHost);
								extCallBuffer.append("#=#").append(ejbMethod);
							}
						} catch (Exception e) {
							AgentLogger.testLogger.error("{}  Exception in [BusinessTransTestBase] [getDetailsList] {} ",
									loggerDispStr, e);
						}
					}
				} else if (methodType.equals("RMI")) {
					String targetUrl = (String) tempInfo.getProperties().get("host");
					String protocol = (String) tempInfo.getProperties().get("protocol");
					try {
						if (targetUrl != null) {
							// Keeps the text between the first '[' and the last ']'. Example:
							// 'stub[host:1099]' gives 'host:1099'.
							int startBracketIndex = targetUrl.indexOf('[') + 1;
							int endBracketIndex = targetUrl.lastIndexOf(']');
							targetUrl = targetUrl.substring(startBracketIndex, endBracketIndex);
						}
						extCallBuffer = new StringBuilder();
						extCallBuffer.append(methodType).append("#=#").append(keyString);
						extCallBuffer.append("#=#").append(executionTime);
						extCallBuffer.append("#=#").append(targetUrl);
						extCallBuffer.append("#=#").append(protocol);
					} catch (Exception e) {
						AgentLogger.testLogger.error(
								"{}  Exception in getDetailsList while preparing data for RMI : {} ", loggerDispStr, e);
					}
				} else if (methodType.equals("RUNTIME")) {
					String command = (String) tempInfo.getProperties().get("COMMAND");
					try {
						extCallBuffer = new StringBuilder();
						extCallBuffer.append(methodType).append("#=#").append(keyString);
						extCallBuffer.append("#=#").append(executionTime);
						extCallBuffer.append("#=#").append(command);
					} catch (Exception e) {
						AgentLogger.testLogger.error(
								"{}  Exception in getDetailsList while preparing data for Runtime : {} ", loggerDispStr, e);
					}
				} else if (methodType.equals("EMAIL") || methodType.equals("LDAP")) {
					String methodName = (String) tempInfo.getProperties().get("method");
					String endPoint = (String) tempInfo.getProperties().get("endPoint");
					try {
						// LDAP records carry a display name for the method; EMAIL records carry
						// the endpoint reduced by getEmailEndPoint.
						if (methodType.equals("LDAP")) {
							methodName = getLdapDisplayMethodName(methodName);
						} else {
							endPoint = getEmailEndPoint(endPoint);
						}
						extCallBuffer = new StringBuilder();
						extCallBuffer.append(methodType).append("#=#").append(keyString);
						extCallBuffer.append("#=#").append(executionTime);
						extCallBuffer.append("#=#").append(methodName);
						extCallBuffer.append("#=#").append(endPoint);
					} catch (Exception e) {
						AgentLogger.testLogger.error(
								"{}  Exception in getDetailsList while preparing data for EMAIL/LDAP  : {}",
								loggerDispStr, e);
					}
				} else if (methodType.equals("JMS")) {
					String jmsProvider = (String) tempInfo.getProperties().get("JMS-PROVIDER");
					String queueName = (String) tempInfo.getProperties().get("JMS-QUEUE");
					String jmsType = (String) tempInfo.getProperties().get("TYPE");
					String callOrder = (String) tempInfo.getProperties().get("NODE_ORDER");
					if(callOrder == null){
						callOrder = "-";
					}
					extCallBuffer = new StringBuilder();
					extCallBuffer.append(methodType).append("#=#").append(keyString);
					extCallBuffer.append("#=#").append(executionTime);
					extCallBuffer.append("#=#").append(jmsProvider);
					extCallBuffer.append("#=#").append(queueName);
					extCallBuffer.append("#=#").append(jmsType);
					extCallBuffer.append("#=#").append(callOrder);
				} else if (methodType.equals("JMS_ENTRY")) {
					String jmsProvider = (String) tempInfo.getProperties().get("JMS-PROVIDER");
					String queueName = (String) tempInfo.getProperties().get("JMS-QUEUE");
					String jmsType = (String) tempInfo.getProperties().get("TYPE");					
					extCallBuffer = new StringBuilder();
					extCallBuffer.append(methodType).append("#=#").append(keyString);
					extCallBuffer.append("#=#").append(executionTime);
					extCallBuffer.append("#=#").append(jmsProvider);
					extCallBuffer.append("#=#").append(queueName);
					extCallBuffer.append("#=#").append(jmsType);
				} 
				else if(methodType.equals("SAP JCO")) {
					Map sapMap = tempInfo.getProperties();
					String ASHost = (String) sapMap.get("ASHost");
					String Client = (String) sapMap.get("CLIENT");
					String GWHost = (String) sapMap.get("GWHost");
					String GWServ = (String) sapMap.get("GWServ");
					String MSHost = (String) sapMap.get("MSHost");
					String Group = (String) sapMap.get("Group");
					String systemID = (String) sapMap.get("SystemID");
					String systemNo = (String) sapMap.get("SystemNo");
					String TPName = (String) sapMap.get("TPName");
					String URL = (String) sapMap.get("URL");
					String JCOFunction = (String) sapMap.get("JCOFunction");
					String userName = (String) sapMap.get("User");
					extCallBuffer = new StringBuilder();
					extCallBuffer.append(methodType).append("#=#").append(keyString);
					extCallBuffer.append("#=#").append(executionTime);
					extCallBuffer.append("#=#").append(ASHost);
					extCallBuffer.append("#=#").append(systemNo);
					extCallBuffer.append("#=#").append(systemID);
					extCallBuffer.append("#=#").append(userName);
					extCallBuffer.append("#=#").append(Client);
					extCallBuffer.append("#=#").append(JCOFunction);
					extCallBuffer.append("#=#").append(Group);
					extCallBuffer.append("#=#").append(URL);
					extCallBuffer.append("#=#").append(TPName);
					extCallBuffer.append("#=#").append(GWHost);
					extCallBuffer.append("#=#").append(GWServ);
					extCallBuffer.append("#=#").append(MSHost);
				}
				else if (methodType.equals("REDIS")) {
					String redisIP = (String) tempInfo.getProperties().get("redisIP");
					String redisPort = (String) tempInfo.getProperties().get("redisPort");
					String redisDetails = (String) tempInfo.getProperties().get("redisDetails");
					Map<String, String> redisDetailsMap = new HashMap<String, String>();
					// The value is a comma list of '<db>#<command>' items. Commands are grouped
					// per database and appended as '#=#<db>#=#<commands>' pairs after the IP and
					// port, in HashMap order.
					if (redisDetails.contains(",")) {
						StringTokenizer stringTokenizer = new StringTokenizer(redisDetails, ",");
						while (stringTokenizer.hasMoreElements()) {
							String redisDBAndCommand = (String) stringTokenizer.nextElement();
							retriveRedisDBAndCommand(redisDBAndCommand, redisDetailsMap);
						}
					}else{
						retriveRedisDBAndCommand(redisDetails, redisDetailsMap);
					}
					extCallBuffer = new StringBuilder();
					extCallBuffer.append(methodType).append("#=#").append(keyString);
					extCallBuffer.append("#=#").append(executionTime);
					extCallBuffer.append("#=#").append(redisIP);
					extCallBuffer.append("#=#").append(redisPort);					
					if (redisDetailsMap != null && redisDetailsMap.size() >= 1) {
						Set keys = redisDetailsMap.keySet();
						Iterator redisItr = keys.iterator();
						while (redisItr.hasNext()) {
							String key = (String) redisItr.next();
							extCallBuffer.append("#=#").append(key);
							extCallBuffer.append("#=#").append(redisDetailsMap.get(key));
						}
					}				
				}
				else if (methodType.startsWith("Custom_")) {
					// Custom pointcut types get a record only when customPCTable has a non-empty
					// display name for them.
					String customPointCutDisplayName = (String) customPCTable.get(methodType);
					if (customPointCutDisplayName != null && customPointCutDisplayName.length() > 0) {
						extCallBuffer = new StringBuilder();
						extCallBuffer.append(methodType).append("#=#").append(keyString);
						extCallBuffer.append("#=#").append(executionTime);
						extCallBuffer.append("#=#").append(customPointCutDisplayName);
					}
				}
				// Node types without a branch above, or whose branch built nothing, still appear
				// in the call graph but add no extra record.
				if (extCallBuffer != null) {
					extraDetailsList.add(extCallBuffer);
				}
				level++;
			}
			resultList.add(callGraphBuffer);
			resultList.add(extraDetailsList);
			return resultList;
		}
		return resultList; // Only if the level map is empty
	}
	
	/**
	 * Method to split the Email URL and get End point host.
	 * 
	 * @param endPoint
	 * @return
	 */
	protected String getEmailEndPoint(String endPoint) {
		try {
			if (endPoint == null || endPoint.length() <= 1) {
				return "-";
			}
			StringBuilder tempURL = new StringBuilder();
			URLName urlName = new URLName(endPoint);
			String protocolName = urlName.getProtocol();
			String hostName = urlName.getHost();
			int portNumber = urlName.getPort();
			// Making URL for smtp server only with protocol, host and port alone
			if (protocolName != null) {
				tempURL.append(protocolName);
				tempURL.append("://");
			}
			if (hostName != null) {
				tempURL.append(hostName);
			}
			if (portNumber != -1) {
				tempURL.append(":");
				tempURL.append(portNumber);
			}
			return tempURL.toString();
		} catch (Exception e) {
			AgentLogger.testLogger.error("{} Exception occurred while retriving Email EndPoint {} ", loggerDispStr, e);
			return "-";
		}
	}
	
	/**
	 * Splits at the first '#': the database is before it and the command after. A database seen
	 * before gets the new command put in front. Example: '0#GET', '0#SET' and '1#DEL' give 0 ->
	 * 'SET,GET' and 1 -> 'DEL'. Returns the map it was given.
	 */
	private static Map retriveRedisDBAndCommand(String redisDetails,Map<String, String> redisDetailsMap){
		int indexHash = redisDetails.indexOf("#");
		String redisDB = redisDetails.substring(0, indexHash);
		String commandName = redisDetails.substring(indexHash+1, redisDetails.length());
		if (redisDetailsMap.containsKey(redisDB)) {
			String cmd = redisDetailsMap.get(redisDB);
			String newCmd = commandName + "," + cmd;
			redisDetailsMap.put(redisDB, newCmd);
		} else {
			redisDetailsMap.put(redisDB, commandName);
		}
		return redisDetailsMap;
	}

	/**
	 * Method will returns the LDAP method name display instead of
	 * fully-qualified method name.
	 * 
	 * @param fullyQualMethod
	 * @return
	 */
	private static String getLdapDisplayMethodName(String fullyQualMethod) {
		// A method not in the mapping becomes 'LDAP ' plus the text after its first ']'. Example:
		// 'a/B[*#*]lookup' gives 'LDAP lookup'. A null name, or one without ']', gives '-'.
		String ldapMethodDisplayName = "-";		
		if (ldapMethodMapping != null && ldapMethodMapping.containsKey(fullyQualMethod)) {
			ldapMethodDisplayName = ldapMethodMapping.get(fullyQualMethod);
		} else if (fullyQualMethod != null && fullyQualMethod.indexOf(']') > -1) {
			ldapMethodDisplayName = "LDAP " + fullyQualMethod.substring(fullyQualMethod.indexOf(']') + 1);
		}
		return ldapMethodDisplayName;
	}

	/**
	 * Pass value as a normal Java Method, like
	 * ParkingInfo.parkingInfo(LParkingInfo;)Ljava/lang/Object; and return
	 * ParkingInfo.parkingInfo (simple class name and method name) as a result.
	 * 
	 * @param invokedMethod
	 * @return
	 */
	private static String getEjbMethodName(String invokedMethod) {
		// Example: 'a.b.Cls.run(I)V' gives 'Cls.run'. A value without '(' or without a '.' before
		// it throws inside the try, which is logged and gives an empty string, as does null or
		// empty input.
		String result = "";
		if (invokedMethod != null && invokedMethod.length() > 0) {
			try {
				invokedMethod.substring(invokedMethod.lastIndexOf('('));
				String invokedMethodWithoutParams = invokedMethod.substring(0, invokedMethod.lastIndexOf('('));
				String ejbMethodLastPart;
				int lastDotIndexValue = invokedMethodWithoutParams.lastIndexOf('.');
				String ejbMethodWithoutLastDotPart = invokedMethodWithoutParams.substring(0, lastDotIndexValue);
				ejbMethodLastPart = invokedMethodWithoutParams.substring(invokedMethodWithoutParams.lastIndexOf('.'));
				String ejbMethodLastSecondPart = ejbMethodWithoutLastDotPart
						.substring(ejbMethodWithoutLastDotPart.lastIndexOf('.') + 1);
				result = ejbMethodLastSecondPart + ejbMethodLastPart;
			} catch (Exception ex) {
				AgentLogger.testLogger.error(" Exception in [BusinessTransTestBase] [getEjbMethodName] {} ", ex);
			}
		}
		return result;
	}

	@SuppressWarnings("unused")
	private static StringBuilder getMethodDisplayName(MethodInfo methodInfo, String methodType) {
		// Builds 'pkg.Class.method(ParamTypes)'. For THREAD_INIT descriptors containing '
		// [ASYNC]-', it also takes a thread name from between '[#' and '#] ' and appends '
		// [<thread>] ' and the '[ASYNC]-...' tail. Example: class 'a/B', method 'run' and desc
		// '()V' give 'a.B.run()'. Null input gives null.
		StringBuilder methodDisplayName = null;
		String asyncGuid = null;
		if (methodInfo != null) {
			String className = methodInfo.getClassName();
			String methodName = methodInfo.getMethodName();
			String desc = methodInfo.getDesc();
			String threadName = null;
			if (methodType.equals("THREAD_INIT") && desc != null) {
				if (desc.indexOf(" [ASYNC]-") > 0) {
					// asyncGuid starts at '[ASYNC]-', skipping the space before it, and runs to
					// the end of desc.
					asyncGuid = desc.substring((desc.indexOf(" [ASYNC]-") + 1));
					int index = desc.indexOf("[#");
					if (index > 0) {
						// desc is cut before '[#', so only the descriptor part reaches
						// getParamNames.
						threadName = desc.substring(desc.indexOf("[#") + 2, desc.indexOf("#] "));
						desc = desc.substring(0, (desc.indexOf("[#")));
					}
				}
			}
			// Internal class names use '/' separators and are shown with '.'.
			String dotClassName = className.replace("/", ".");
			String paramNames = getParamNames(desc.trim());
			methodDisplayName = new StringBuilder();
			methodDisplayName.append(dotClassName);
			methodDisplayName.append(".");
			methodDisplayName.append(methodName);
			methodDisplayName.append("(");
			methodDisplayName.append(paramNames);
			methodDisplayName.append(")");
			if (threadName != null) {
				methodDisplayName.append(" [").append(threadName).append("] ");
			}
			if (asyncGuid != null) {
				methodDisplayName.append(asyncGuid);
			}
		}
		return methodDisplayName;
	}

	/**
	 * Null gives 'NULL'. Multi-line queries have each line trimmed and joined with single spaces,
	 * which leaves a trailing space. Example: 'SELECT a\n  FROM t' gives 'SELECT a FROM t '.
	 */
	private static String prepQryForUI(String inQry) {
		if (inQry == null) {
			return "NULL";
		}
		String tempQry = null;
		// Remove new line characters in the query...
		if (inQry.indexOf('\n') != -1) {
			// countTokens skips empty lines, so blank lines add no extra spaces.
			StringTokenizer myTokenizer = new StringTokenizer(inQry, "\n");
			StringBuilder myBuffer = new StringBuilder();
			int tokCount = myTokenizer.countTokens();
			String myToken;
			for (int k = 0; k < tokCount; k++) {
				myToken = myTokenizer.nextToken();
				if (myToken != null && myToken.length() > 0) {
					myBuffer.append(myToken.trim());
					myBuffer.append(' ');
				}
			}
			tempQry = myBuffer.toString();
		} else {
			tempQry = inQry;
		}
		// Replace ,N' with ,'
		if (tempQry.indexOf(",N'") != -1) {
			// Every ',N'' becomes ','', so N-prefixed string literals after a comma show as plain
			// quoted strings.
			return tempQry.replaceAll(",N'", ",'");
		} else {
			return tempQry;
		}
	}

	/**
	 * Builds a comma-separated list of the simple parameter type names of a
	 * method descriptor.
	 * 
	 * @param descString
	 * @return
	 */
	private static String getParamNames(String descString) {
		// Reads argument types with ASM's Type.getArgumentTypes. Primitives get their Java
		// keyword, and object types keep the simple name after the last '/'. Example:
		// '(ILjava/lang/String;)V' gives 'int,String'.
		StringBuilder paramString = new StringBuilder();
		Type[] paramTypes = Type.getArgumentTypes(descString);
		int paramLen = paramTypes.length;
		String internalName;
		int lastIndex;
		Type tp;
		for (int k = 0; k < paramLen; k++) {
			tp = paramTypes[k];
			internalName = "";
			if (tp.equals(Type.BOOLEAN_TYPE)) {
				internalName = "boolean";
			} else if (tp.equals(Type.BYTE_TYPE)) {
				internalName = "byte";
			} else if (tp.equals(Type.CHAR_TYPE)) {
				internalName = "char";
			} else if (tp.equals(Type.SHORT_TYPE)) {
				internalName = "short";
			} else if (tp.equals(Type.INT_TYPE)) {
				internalName = "int";
			} else if (tp.equals(Type.LONG_TYPE)) {
				internalName = "long";
			} else if (tp.equals(Type.FLOAT_TYPE)) {
				internalName = "float";
			} else if (tp.equals(Type.DOUBLE_TYPE)) {
				internalName = "double";
			} else if (tp.equals(Type.VOID_TYPE)) {
				internalName = "void";
			} else {
				internalName = tp.getInternalName();
			}
			// A name whose only '/' is at index 0, or that has none, is kept whole.
			lastIndex = internalName.lastIndexOf('/');
			if (lastIndex > 0) {
				String paramClassName = internalName.substring(lastIndex + 1);
				paramString.append(paramClassName + ",");
			} else {
				paramString.append(internalName + ",");
			}
		}
		String resultParam = paramString.toString();
		int index = resultParam.lastIndexOf(',');
		// Drops the trailing comma; a descriptor without parameters gives an empty string.
		if (index > 0) {
			resultParam = resultParam.substring(0, index);
		}
		return resultParam;
	}

	@SuppressWarnings({ "unchecked" })
	private void updateWebServiceProperties(MethodInfo thisInfo, MethodInfo hideMInfo) {
		// Copies NODE_ORDER, SC and RM from the HTTP node up to the web-service node, using '-'
		// for missing values.
		try {
			String callOrder = (String) hideMInfo.getProperties().get("NODE_ORDER");
            String statusCode = (String) hideMInfo.getProperties().get("SC");
            String responseMsg = (String) hideMInfo.getProperties().get("RM");
			if(callOrder == null){
				callOrder = "-";
			}
			if(statusCode == null){
                statusCode = "-";
            }
			if(responseMsg == null){
                responseMsg = "-";
            }
			// update tempInfo with a part of properties of hideMInfo
			thisInfo.getProperties().put("NODE_ORDER", callOrder);
            thisInfo.getProperties().put("SC", statusCode);
            thisInfo.getProperties().put("RM", responseMsg);
			// remove hideMInfo by making its properties to null.
			hideMInfo.setProperties(null);
		} catch (Exception e) {
			AgentLogger.testLogger.error("{} Error Occured in updateWebServiceProperties : {} ", loggerDispStr, e);
		}
	}

	/**
	 * Folds HTTP calls below a WEBSERVICE node into it. For each direct child of type HTTPStream
	 * or EXCEPTION, and for the first HTTP child (which ends the scan), it copies the properties
	 * of the first HTTP node in the subtree up, collects every EXCEPTION id there and adds a node
	 * to hideInfo. Returns true only when exceptions were found.
	 */
	@SuppressWarnings({ "unchecked" })
	private boolean isHttpCallExists(MethodInfo thisInfo, HashMap childMap, ArrayList hideInfo) {
		// WEBSERVICE ==> HTTP or WEBSERVICE ==> Other ==> HTTP
		boolean result = false;
		MethodInfo currentInfo = thisInfo;
		MethodInfo newCurrentInfo = null;
		MethodInfo streamCurrentInfo = null;
		Set expectionIdSet = new HashSet();
		ArrayList<Long> tempChildIdList = (ArrayList<Long>) currentInfo.getChildMinfos();
		if (tempChildIdList == null || tempChildIdList.size() == 0) {
			return result;
		}
		// A child missing from childMap is skipped.
		for (int i = 0; i < tempChildIdList.size(); i++) {
			Long methodId = tempChildIdList.get(i);
			newCurrentInfo = (MethodInfo) childMap.get(methodId);
			if (newCurrentInfo == null) {
				continue;
			}
			String type = newCurrentInfo.getType();
			if (type.equals("HTTP")) {
				streamCurrentInfo = getExceptionInfoList(thisInfo, childMap, expectionIdSet, true); // True check for
				// HTTP
				if (streamCurrentInfo != null) {
					updateWebServiceProperties(thisInfo, streamCurrentInfo);
				}
				getExceptionInfoList(thisInfo, childMap, expectionIdSet, false); // False check for
				// EXCEPTION
				if (expectionIdSet != null && expectionIdSet.size() > 0) {
					result = true;
				}
				hideInfo.add(newCurrentInfo);
				break; // Break out from for loop
			} else if (type.equals("HTTPStream") || type.equals("EXCEPTION")) {
				// we have to check for HTTPStream pointcut also...
				streamCurrentInfo = getExceptionInfoList(thisInfo, childMap, expectionIdSet, true); // True check for
																									// HTTPStream
				if (streamCurrentInfo != null && streamCurrentInfo.getProperties() != null) {
					updateWebServiceProperties(thisInfo, streamCurrentInfo);
				}
				getExceptionInfoList(thisInfo, childMap, expectionIdSet, false); // False check for
				// EXCEPTION
				if (expectionIdSet != null && expectionIdSet.size() > 0) {
					result = true;
				}
				hideInfo.add(streamCurrentInfo);
			} else {
				currentInfo = newCurrentInfo;
			}
		}
		// Only when exceptions were found are the node's children replaced by those ids, so the
		// caller then walks just the exception nodes.
		if (expectionIdSet.size() > 0) {
			thisInfo.getChildMinfos().clear();
			thisInfo.getChildMinfos().addAll(new ArrayList(expectionIdSet));
		}
		return result;
	}

	/**
	 * Walks the call tree below the given method info (at most 500 nodes) and
	 * collects the ids of EXCEPTION type method infos. When isHttp is set, the
	 * first HTTP method info found is returned.
	 *
	 * @param methodInfo
	 *            the method info
	 * @return the HTTP method info, or null
	 */
	@SuppressWarnings({ "unchecked" })
	private MethodInfo getExceptionInfoList(MethodInfo methodInfo, HashMap childMap, Set expMethodInfoIdList,
			boolean isHttp) {
		// Depth-first with an explicit stack. The cap counts popped nodes, so large trees stop
		// after 500. With isHttp set, exceptions met before the HTTP node are already in the set
		// when it returns.
		MethodInfo thisInfo = null;
		Stack blocks = new Stack();
		ArrayList<Long> childIDList;
		blocks.push(methodInfo);
		int limit = 0;
		while (!blocks.isEmpty() && limit < 500) {
			limit++;
			thisInfo = (MethodInfo) blocks.pop();			
			String type = thisInfo.getType();
			if (type.equals("HTTP") && isHttp) {
				return thisInfo;
			}
			if (type.equals("EXCEPTION")) {
				expMethodInfoIdList.add(thisInfo.getId());
			}
			childIDList = (ArrayList<Long>) thisInfo.getChildMinfos();
			if (childIDList != null && childIDList.size() > 0) {
				for (int k = 0; k < childIDList.size(); k++) {
					Long childId = childIDList.get(k);
					MethodInfo tempInfo = (MethodInfo) childMap.get(childId);
					blocks.push(tempInfo);
				}
			}
		}
		return null;
	}

	/**
	 * Method prepareOrderMap returns the method order based on the java JVM
	 * HashMap ordering method, need to improve this using three-level order as
	 * like 0,1,2,1,1.1,1.2,2,2.1,2.1.2,2.1.3,3,3.1
	 *
	 * @param rootInfo
	 *            the root info
	 * @return the hash map
	 */
	@SuppressWarnings({ "unchecked" })
	private HashMap prepareOrderMap(MethodInfo rootInfo, HashMap childMap) {
		// Gives each reachable node a dotted order key: the root is '0', and the k-th child of key
		// P gets 'P.k'. Example: the root's children are '0.0' and '0.1', and the third child of
		// '0.1' is '0.1.2'. levelMap maps key to node for getDetailsList. Any exception returns
		// the map built so far.
		HashMap levelMap = new HashMap();
		try{			
			Stack blocks = new Stack();
			MethodInfo thisInfo = rootInfo;
			blocks.push(thisInfo);
			HashMap orderMap = new HashMap();
			orderMap.put(thisInfo, "0");		
			levelMap.put("0", thisInfo);		
			ArrayList<Long> childIDList;
			ArrayList hideInfo = new ArrayList();
			while (!blocks.isEmpty()) {
				thisInfo = (MethodInfo) blocks.pop();				
				// Nodes that isHttpCallExists added to hideInfo are neither walked nor expanded
				// further.
				if (hideInfo.contains(thisInfo)) {
					continue;
				}
				String orderString = (String) orderMap.get(thisInfo);
				String methodType = thisInfo.getType();
				// A WEBSERVICE node without exceptions below keeps its own key, but its children
				// are not walked.
				if (methodType.equals("WEBSERVICE")) {			
					boolean result = isHttpCallExists(thisInfo, childMap, hideInfo);
					if (!result) {
						continue;
					}
				}else if (methodType.equals("EMAIL")) {					
					ArrayList<Long> tempChildIdList = (ArrayList<Long>) thisInfo.getChildMinfos();
					if (tempChildIdList.size() == 1) {
						// it should be only one method in the childActual.
						Long methodId = tempChildIdList.get(0);
						MethodInfo emailChildMethod = (MethodInfo) childMap.get(methodId);
						String emailChildMethodType = emailChildMethod.getType();
						if (hideInfo.contains(emailChildMethod)) {
							continue;
						}
						if (emailChildMethodType.equals("EMAIL")) {
							String emailUrl = (String) emailChildMethod.getProperties().get("endPoint");
							if (emailUrl == null) {
								emailUrl = "-";
							}
							// Key should be endPoint similar to other properties
							thisInfo.getProperties().put("endPoint", emailUrl);
						}
					}
				}else if(methodType.equals("SQL")){				
					// An SQL node keeps only its EXCEPTION and THREAD_INIT children. The child
					// list is cleared and refilled in place, so the MethodInfo tree itself is
					// changed.
					try{
							ArrayList<Long> tempChildIdList =(ArrayList<Long>)thisInfo.getChildMinfos();
							if(tempChildIdList != null && tempChildIdList.size() > 0) {
								List<Long> expMethodInfoList = new ArrayList<Long>();
								for(int k = 0;k<tempChildIdList.size(); k++) {
									Long methodId = tempChildIdList.get(k);
									MethodInfo hideMInfo = (MethodInfo) childMap.get(methodId);
									if(hideMInfo != null) {
										String transType = hideMInfo.getType();
										if(transType.equals("EXCEPTION")||transType.equals("THREAD_INIT")){
											expMethodInfoList.add(hideMInfo.getId());
										}
									}
								}
								try {                                    
									if(tempChildIdList != null){
										tempChildIdList.clear();
									}
								} catch(Exception err) {
									AgentLogger.testLogger.error("{}  Error while clearing SQL ChildInfos : {} ", loggerDispStr, err);
								}                                
								if(expMethodInfoList.size() > 0){
									tempChildIdList.addAll(expMethodInfoList);
								}
							}
					}catch (Exception e){
						AgentLogger.testLogger.error("{} Exception occured due to : {}", loggerDispStr, e);
					}
				}
				childIDList = (ArrayList<Long>) thisInfo.getChildMinfos();
				AgentLogger.testLogger.debug("{} childIDList  : {} ", loggerDispStr, childIDList);
				// A child equal to its parent is not pushed, so such a self-reference does not
				// loop forever.
				if (childIDList != null && childIDList.size() > 0) {			
					for (int k = 0; k < childIDList.size(); k++) {				
						Long childId = childIDList.get(k);
						MethodInfo tempInfo = (MethodInfo) childMap.get(childId);				
						if (tempInfo.equals(thisInfo)) {
							continue;
						}				
						blocks.push(tempInfo);				
						orderMap.put(tempInfo, orderString + "." + k);
						levelMap.put(orderString + "." + k, tempInfo);
					}
				}
			}		
			blocks = null;
			return levelMap;
		}catch (Exception e) {
			AgentLogger.testLogger.error("{} Error Occured in prepareOrderMap : {}", loggerDispStr,e);
		}
		return levelMap;
	}
	
	/**
	 * Method to decode the URLs that contain %, +, etc(unwanted data) So, the values will get decoded so that actual values appear instead of unwanted data.
	 * @param encodedUrlString
	 * @param loggerDispString
	 * @return
	 */
	public static String decodeUrlString(String encodedUrlString , String loggerDispString){
		// Example: 'a%20b+c' gives 'a b c'. A malformed escape such as '%zz' makes URLDecoder
		// throw, and the input is returned unchanged; null stays null.
		String decodedUrlString = encodedUrlString;
		if(encodedUrlString != null){
			try{
				decodedUrlString = URLDecoder.decode(encodedUrlString, "UTF-8");
			}catch(Exception e){
				AgentLogger.testLogger.warn("{} Decoding fails for the string : {}",loggerDispString, encodedUrlString);
				AgentLogger.testLogger.error("{} Exception occured while decoding the string : {} {}",
						new Object[]{loggerDispString,encodedUrlString,e});
			}
		}    
		return decodedUrlString;
	}
	
	
	/**
	 * Finds pattern keys that differ only in case. For each such group, the other tables are
	 * merged into the one listed first and removed from sourceTable, which is changed in place.
	 * The first one follows Hashtable iteration order. Example: '/Cart' and '/cart' end as one
	 * entry under whichever was met first.
	 */
	private Hashtable getCaseInsensitiveDetails(Hashtable sourceTable) {
		HashMap lowerKeyMap = new HashMap();
		Set lowerPatternSet = new HashSet();
		try {
			Set keys = sourceTable.keySet();
			Iterator itr = keys.iterator();
			while (itr.hasNext()) {
				String orginalPattern = (String) itr.next();
				String lowerCasePattern = orginalPattern.toLowerCase();
				ArrayList patternList = (ArrayList) lowerKeyMap.get(lowerCasePattern);
				if (patternList == null) {
					patternList = new ArrayList();
					patternList.add(orginalPattern);
					lowerKeyMap.put(lowerCasePattern, patternList);
				} else {
					lowerPatternSet.add(lowerCasePattern);
					patternList.add(orginalPattern);
					lowerKeyMap.put(lowerCasePattern, patternList);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Without case duplicates the same table is returned untouched.
		if (lowerPatternSet.isEmpty()) {
			return sourceTable;
		} else {
			System.out.println(entity + " some case insenstive pattern exits, trying to merge !!!");
			Iterator lowerItr = lowerPatternSet.iterator();
			while (lowerItr.hasNext()) {
				try {
					String lowerCasePattern = (String) lowerItr.next();
					ArrayList patternList = (ArrayList) lowerKeyMap.get(lowerCasePattern);
					if (patternList == null || patternList.size() <= 1) {
						continue;
					}
					// The first pattern of the group keeps its key and receives the data of the
					// others.
					String firstPattern = (String) patternList.get(0);
					Hashtable resultTable = (Hashtable) sourceTable.get(firstPattern);
					for (int i = 1; i < patternList.size(); i++) {
						String pattern = (String) patternList.get(i);
						Hashtable levelTable = (Hashtable) sourceTable.remove(pattern);
						mergeDetails(resultTable, levelTable);
						System.out.println(entity + " Successfully merged for the " + pattern + " with " + firstPattern);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return sourceTable;
		}
	}

	/**
	 * Merges levelTable into resultTable. Nothing happens when the other side has no patternData
	 * values. When only the main side has none, it takes over the other's patternData and its
	 * eight URL and thread lists as they are.
	 */
	private void mergeDetails(Hashtable resultTable, Hashtable levelTable) {
		try {
			ArrayList mList = (ArrayList) resultTable.get("patternData");
			ArrayList oList = (ArrayList) levelTable.get("patternData");
			int mainSize = 0, otherSize = 0;
			if (mList != null) {
				mainSize = mList.size();
			}
			if (oList != null) {
				otherSize = oList.size();
			}
			if (mainSize == 0 && otherSize == 0) {
				return;
			}
			if (otherSize == 0) {
				return;
			}
			if (mainSize == 0) {
				resultTable.put("patternData", oList);
				resultTable.put("SlowURLThreadLists", levelTable.remove("SlowURLThreadLists"));
				resultTable.put("SlowURLLists", levelTable.remove("SlowURLLists"));
				resultTable.put("ErrorURLThreadLists", levelTable.remove("ErrorURLThreadLists"));
				resultTable.put("ErrorURLLists", levelTable.remove("ErrorURLLists"));
				resultTable.put("StalledURLLists", levelTable.remove("StalledURLLists"));
				resultTable.put("StalledURLThreadLists", levelTable.remove("StalledURLThreadLists"));
				resultTable.put("HealthyURLThreadLists", levelTable.remove("HealthyURLThreadLists"));
				resultTable.put("AllURLLists", levelTable.remove("AllURLLists"));
				return;
			}
			Set mainSet = resultTable.keySet();
			Iterator mainItr = mainSet.iterator();
			while (mainItr.hasNext()) {
				String keyString = (String) mainItr.next();
				if (keyString.equals("patternData")) {
					ArrayList mainList = (ArrayList) resultTable.get("patternData");
					ArrayList otherList = (ArrayList) levelTable.remove("patternData");
					// patternData values are summed position by position over the main list's
					// length. Example: [10.0, 2000.0] and [5.0, 900.0] give [15.0, 2900.0].
					if (mainList != null && otherList != null) {
						int size = mainList.size();
						for (int i = 0; i < size; i++) {
							double count1 = (Double) mainList.get(i);
							double count2 = (Double) otherList.get(i);
							double result = count1 + count2;
							mainList.set(i, new Double(result));
						}
					}
				} else {
					// Other list-valued entries are appended to the main lists; keys present only
					// in the other table are not carried over here.
					Object levelObject = levelTable.remove(keyString);
					if (levelObject == null || !(levelObject instanceof ArrayList)) {
						continue;
					}
					ArrayList levelList = (ArrayList) levelObject;
					Object mainObject = resultTable.get(keyString);
					if (mainObject == null || !(mainObject instanceof ArrayList)) {
						resultTable.put(keyString, levelList);
					} else {
						ArrayList dataList = (ArrayList) mainObject;
						dataList.addAll(levelList);
						resultTable.put(keyString, dataList);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Computes one measure row per pattern and formats its transaction lists. Server flags, the
	 * time zone, custom pointcut names and the session map come from the component in push mode
	 * and from DataBaseHT otherwise. Rows go to addNewMeasure; DD rows and EXTRA entries go to the
	 * per-run tables.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void computeBTMData(Hashtable sourceTable, JavaAPMComponent component) {
		if (sourceTable != null) {
			sourceTable = getCaseInsensitiveDetails(sourceTable);
		}
		// Case insensitive pattern names are merged above
		Set levelKeys = sourceTable.keySet();
		Iterator levelItr = levelKeys.iterator();
		Hashtable levelTable = null;
		// Test period in whole minutes; example: 300000 ms gives 5, used to turn counts into
		// per-minute rates.
		long testFrequency = measurePeriod / 1000 / 60;
		boolean isCPUTimeNotSupported = false;
		boolean isBlockedWaitedTimeNotSupported = false;
		String cpuTimeNotSupported = null;
		String blockedWaitedTimeNotSupported = null;
		String serverTimeZone = null;
		Hashtable customPointcutTable = null;

		if (component.getStatus() == Status.MANAGED_OFFLOAD) {
			cpuTimeNotSupported = component.getCPUTimeNotSupported();
			blockedWaitedTimeNotSupported = component.getBlockedWaitTimeNotSupported();
			serverTimeZone = component.getTimeZone();
			customPointcutTable = component.getCustomPointDetails();
			sessionUserMapping = component.getSessionUserMapping();
		} else {
			AgentLogger.testLogger.debug(" {} == {} DataBaseHT ==> {}  ",
					new Object[]{loggerDispStr, entity, DataBaseHT});

			sessionUserMapping = (HashMap) DataBaseHT.get(SESSION_USER_KEY);
			cpuTimeNotSupported = (String) DataBaseHT.get("cpuTimeNotSupported");
			blockedWaitedTimeNotSupported = (String) DataBaseHT.get("blockedWaitedTimeNotSupported");
			serverTimeZone = (String) DataBaseHT.get("TimeZone");
			customPointcutTable = (Hashtable) DataBaseHT.get("CustomPC");
		}
		// Only the exact value 'true', ignoring case, marks a time as unsupported.
		if (cpuTimeNotSupported != null && cpuTimeNotSupported.equalsIgnoreCase("true")) {
			isCPUTimeNotSupported = true;
		}
		if (blockedWaitedTimeNotSupported != null && blockedWaitedTimeNotSupported.equalsIgnoreCase("true")) {
			isBlockedWaitedTimeNotSupported = true;
		}
		// 'unknown' tells formatSource to use each root's own TimeZone property.
		if (serverTimeZone == null) {
			serverTimeZone = "unknown";
		}
		if (customPointcutTable == null) {
			customPointcutTable = new Hashtable();
		}
		while (levelItr.hasNext()) {
			boolean summaryData = false;
			String levelString = (String) levelItr.next();
			levelTable = (Hashtable) sourceTable.get(levelString);
			if (levelTable != null && levelTable.size() > 0) {
				ArrayList resultList = (ArrayList) levelTable.get("patternData");
				// The summary pattern keeps its pairs under its own name instead of 'patternData'.
				if (levelString.equals("SUMMARY_PATTERN")) {// get data from SUMMARY_PATTERN
					summaryData = true;
					resultList = (ArrayList) levelTable.get("SUMMARY_PATTERN");
				}
				int resultSize = 0;
				if (resultList != null) {
					resultSize = resultList.size();
				}
				// patternData is a flat list of (count, sum) pairs. Fewer than 18 entries means no
				// measure row for this pattern, though its detail lists are still formatted.
				if (resultSize >= 18) { // it is a measure data available.
					ArrayList resultDataList = new ArrayList();
					double count = 0, sum = 0, average = 0;
					double healthy = 0, slow = 0, stalled = 0, error = 0, total = 0;
					double averageHealthyPercentage = 0, averageSlowPercentage = 0, averageErrorPercentage = 0, averageStalledPercentage = 0;
					double totalCallPerMinutes = 0, errorCallPerMinutes = 0;
					double cpuTime = 0, waitTime = 0, blockTime = 0;
					// Entry Point Values...
					double entryHealthy = 0, entrySlow = 0, entryStalled = 0, entryError = 0, entryTotal = 0;
					double entryCallPerMinutes = 0, entryErrorCallPerMinutes = 0;
					double satisfactionScore = -5;
					// A pattern with no transactions is skipped entirely, detail lists included;
					// the summary pattern is reported even when its count is zero.
					double all_url_count = (Double) resultList.get(0);
					if (all_url_count == 0 && !summaryData) {
						AgentLogger.testLogger.debug("{}  Transactions for the Pattern   {} is 0, continuing...",
								loggerDispStr, levelString);
						continue;
					}
					// The first nine pairs, indexes 0 to 17, go out as count and average; example:
					// a count of 4 and a sum of 1000 give 4.0 and 250.0. Pair positions: 0 total,
					// 2 slow, 4 error, 6 stalled, 10 to 16 the entry-point counterparts, and 18,
					// 20 and 22 the cpu, wait and block times.
					int updateCount = 18;
					for (int index = 0; index < resultSize; index = index + 2) {
						count = (Double) resultList.get(index);
						sum = (Double) resultList.get(index + 1); // Response time value
						average = 0;
						if (count > 0) {
							average = sum / count;
						}
						if (index < updateCount) {
							resultDataList.add(new Double(count));
							resultDataList.add(new Double(average));
						}
						switch (index) {
                            case 0:
                                total = count;
                                break;
                            case 2:
                                slow = count;
                                break;
                            case 4:
                                error = count;
                                break;
                            case 6:
                                stalled = count;
                                break;
                            case 10:
                                entryTotal = count;
                                break;
                            case 12:
                                entrySlow = count;
                                break;
                            case 14:
                                entryError = count;
                                break;
                            case 16:
                                entryStalled = count;
                                break;
                            case 18:
                                // -4 when the server reports the time as unsupported, -5 when
                                // tracking is off, otherwise the average.
                                cpuTime = isCPUTimeNotSupported ? -4 : cpuTimeTrackingFlag ? average : -5;
                            break;
                            case 20:
                                waitTime = isCPUTimeNotSupported ? -4 : contentionTimeTrackingFlag ? average : -5;
                            break;
                            case 22:
                                blockTime = isCPUTimeNotSupported ? -4 : contentionTimeTrackingFlag ? average : -5;
                            break;
                            default:
                                break;
						}
					}
					// The summary row is reported under the name 'Summary'.
					if (summaryData) {// included for summary pattern data.
						levelString = "Summary";
					}
					// Healthy is what remains after slow, error and stalled. Example: total 100,
					// slow 10, error 5 and stalled 5 give healthy 80 and percentages 80, 10, 5 and
					// 5; with a 5-minute period that is 20 calls and 1 error per minute.
					entryHealthy = entryTotal - (entrySlow + entryError + entryStalled);
					healthy = total - (slow + error + stalled);
					resultDataList.add(new Double(healthy));
					if (total > 0) {
						averageHealthyPercentage = Double.parseDouble(formatter.format((healthy / total) * 100));
						averageSlowPercentage = Double.parseDouble(formatter.format((slow / total) * 100));
						averageErrorPercentage = Double.parseDouble(formatter.format((error / total) * 100));
						averageStalledPercentage = Double.parseDouble(formatter.format((stalled / total) * 100));
						totalCallPerMinutes = Double.parseDouble(formatter.format(total / testFrequency));
						errorCallPerMinutes = Double.parseDouble(formatter.format(error / testFrequency));
						entryCallPerMinutes = Double.parseDouble(formatter.format(entryTotal / testFrequency));
						entryErrorCallPerMinutes = Double.parseDouble(formatter.format(entryError / testFrequency));
					}
					resultDataList.add(new Double(averageHealthyPercentage));
					resultDataList.add(new Double(averageSlowPercentage));
					resultDataList.add(new Double(averageErrorPercentage));
					resultDataList.add(new Double(averageStalledPercentage));
					if (total > 0) {
						// Satisfaction is (total - error - stalled - slow/2) / total, floored at 0
						// and shown as a percentage. Example above: (100 - 5 - 5 - 5) / 100 gives
						// 85.0. It stays -5 when total is 0.
						satisfactionScore = (total - error - stalled - (slow / (double)2)) / total;
						if (satisfactionScore < 0) {
							satisfactionScore = 0;
						}
						satisfactionScore = satisfactionScore * 100;
						satisfactionScore = Double.parseDouble(formatter.format(satisfactionScore));
					}
					// Final Values....
					if (numOutputFields > 23) {
						// The row so far holds 23 values: 18 count and average values, healthy and
						// four percentages. Above 23 output fields, 8 more follow, and above 31
						// the score is added as the 32nd.
						resultDataList.add(new Double(cpuTime));
						resultDataList.add(new Double(waitTime));
						resultDataList.add(new Double(blockTime));
						resultDataList.add(new Double(totalCallPerMinutes));
						resultDataList.add(new Double(errorCallPerMinutes));
						resultDataList.add(new Double(entryHealthy));
						resultDataList.add(new Double(entryCallPerMinutes));
						resultDataList.add(new Double(entryErrorCallPerMinutes));
						if (numOutputFields > 31) {
							resultDataList.add(new Double(satisfactionScore));
						}
					}
					// When a measure row is sent, the decoded name is also the key used below for
					// the result tables; otherwise the raw name is.
					levelString = decodeUrlString(levelString, loggerDispStr);
					addNewMeasure(levelString, resultDataList);
					AgentLogger.testLogger.debug("{} {}  Sent addNewMeasure: {} = {}", new Object[] { loggerDispStr, 
							entity, levelString, resultDataList });
				}
				// The summary pattern has no per-transaction lists.
				if (summaryData) {
					continue;
				}
				ArrayList slowList = new ArrayList();
				Object slowObject = levelTable.get("SlowURLLists");
				if (slowObject != null && slowObject instanceof ArrayList) {
					slowList = (ArrayList) slowObject;
				}
				ArrayList errorList = new ArrayList();
				Object errorObject = levelTable.get("ErrorURLLists");
				if (errorObject != null && errorObject instanceof ArrayList) {
					errorList = (ArrayList) errorObject;
				}
				ArrayList allList = new ArrayList();
				Object allObject = levelTable.get("AllURLLists");
				if (allObject != null && allObject instanceof ArrayList) {
					allList = (ArrayList) allObject;
				}
				ArrayList stalledList = new ArrayList();
				Object stalledObject = levelTable.get("StalledURLLists");
				if (stalledObject != null && stalledObject instanceof ArrayList) {
					stalledList = (ArrayList) stalledObject;
				}
				// Thread transaction lists
				ArrayList slowThreadList = null;
				Object slowThreadObject = levelTable.get("SlowURLThreadLists");
				if (slowThreadObject != null && slowThreadObject instanceof ArrayList) {
					slowThreadList = (ArrayList) slowThreadObject;
				}
				ArrayList errorThreadList = null;
				Object errorThreadObject = levelTable.get("ErrorURLThreadLists");
				if (errorThreadObject != null && errorThreadObject instanceof ArrayList) {
					errorThreadList = (ArrayList) errorThreadObject;
				}
				ArrayList stalledThreadList = null;
				Object stalledThreadObject = levelTable.get("StalledURLThreadLists");
				if (stalledThreadObject != null && stalledThreadObject instanceof ArrayList) {
					stalledThreadList = (ArrayList) stalledThreadObject;
				}
				ArrayList healthyThreadList = null;
				Object healthyThreadObject = levelTable.get("HealthyURLThreadLists");
				if (healthyThreadObject != null && healthyThreadObject instanceof ArrayList) {
					healthyThreadList = (ArrayList) healthyThreadObject;
				}
				// Thread transaction lists are appended to the matching URL lists, healthy threads
				// going into the all list, so each category is formatted once. addAll changes the
				// lists stored in levelTable.
				if (slowThreadList != null && slowThreadList.size() > 0) {
					slowList.addAll(slowThreadList);
				}
				if (errorThreadList != null && errorThreadList.size() > 0) {
					errorList.addAll(errorThreadList);
				}
				if (stalledThreadList != null && stalledThreadList.size() > 0) {
					stalledList.addAll(stalledThreadList);
				}
				if (healthyThreadList != null && healthyThreadList.size() > 0) {
					allList.addAll(healthyThreadList);
				}
				// Each category's DD rows go to its own table, while the EXTRA entries of all four
				// are pooled into externalTable under the pattern.
				ArrayList OtherCallDetails = new ArrayList();
				Hashtable slowResultTable = formatSource(slowList, customPointcutTable, serverTimeZone, true);
				if (slowResultTable != null && slowResultTable.size() > 0) {
					ArrayList slowDDList = (ArrayList) slowResultTable.get("DD");
					ArrayList slowExtraList = (ArrayList) slowResultTable.get("EXTRA");
					if (slowDDList != null && slowDDList.size() > 0) {
						slowURLTable.put(levelString, slowDDList);
					}
					if (slowExtraList != null && slowExtraList.size() > 0) {
						OtherCallDetails.addAll(slowExtraList);
					}
				}
				Hashtable errorResultTable = formatSource(errorList, customPointcutTable, serverTimeZone, true);
				if (errorResultTable != null && errorResultTable.size() > 0) {
					ArrayList errorDDList = (ArrayList) errorResultTable.get("DD");
					ArrayList errorExtraList = (ArrayList) errorResultTable.get("EXTRA");
					if (errorDDList != null && errorDDList.size() > 0) {
						errorURLTable.put(levelString, errorDDList);
					}
					if (errorExtraList != null && errorExtraList.size() > 0) {
						OtherCallDetails.addAll(errorExtraList);
					}
				}
				Hashtable healthyResultTable = formatSource(allList, customPointcutTable, serverTimeZone, true);
				if (healthyResultTable != null && healthyResultTable.size() > 0) {
					ArrayList healthyDDList = (ArrayList) healthyResultTable.get("DD");
					ArrayList healthyExtraList = (ArrayList) healthyResultTable.get("EXTRA");
					if (healthyDDList != null && healthyDDList.size() > 0) {
						allURLTable.put(levelString, healthyDDList);
					}
					if (healthyExtraList != null && healthyExtraList.size() > 0) {
						OtherCallDetails.addAll(healthyExtraList);
					}
				}
				Hashtable stalledResultTable = formatSource(stalledList, customPointcutTable, serverTimeZone, true);
				if (stalledResultTable != null && stalledResultTable.size() > 0) {
					ArrayList stalledDDList = (ArrayList) stalledResultTable.get("DD");
					ArrayList stalledExtraList = (ArrayList) stalledResultTable.get("EXTRA");
					if (stalledDDList != null && stalledDDList.size() > 0) {
						stalledURLTable.put(levelString, stalledDDList);
					}
					if (stalledExtraList != null && stalledExtraList.size() > 0) {
						OtherCallDetails.addAll(stalledExtraList);
					}
				}
				if (OtherCallDetails != null && OtherCallDetails.size() > 0) {
					externalTable.put(levelString, OtherCallDetails);
				}
			}
		}
	}
	
	/**
	 * Reads the measures of the component through the offload (push) approach.
	 * 
	 * @param component
	 * @return true if measures were received
	 */
	private boolean getOffLoadData(JavaAPMComponent component) {
		// A missing UPDManager leaves sourceTable as it was; otherwise it is replaced by whatever
		// the manager returns, which may be null. Only a non-empty table counts as success and
		// sets status_code to 200.
		boolean isSuccess = false;
		AgentLogger.testLogger.debug("{} offload JVM GUID :{} - {} & Entity {}", new Object[] { loggerDispStr,
				apmComponentGUID, NodeID, entity });
		// Getting the measures thru offloading approach.
		UPDManager updm = component.getUPDManager();
		if (updm != null) {
			sourceTable = updm.getMeasures(false, entity);
		}
		if (sourceTable != null && sourceTable.size() > 0) {
			status_code = 200;
			isSuccess = true;
		}
		return isSuccess;
	}
	
	private void suspendForPeriod(long sleepPeriod){
        // Sleeps until the deadline even when woken early, and each sleep lasts at least 25 ms, so
        // the wait may overshoot by up to 25 ms. Example: woken 10 ms early, it sleeps 25 ms more.
        long nextMeasureTime = System.currentTimeMillis()+sleepPeriod;
        while(sleepPeriod > 0) {
            if(sleepPeriod < 25) {
                sleepPeriod = 25;
            }
            try {
                Thread.sleep(sleepPeriod);
            } catch(Exception e) {
                //Don't care
            }
            long currentTime = System.currentTimeMillis();
            sleepPeriod = nextMeasureTime - currentTime;
        }
    }
	
	/**
	 * Global thresholds are read only when the config manager enables it and this test has one.
	 * Otherwise all four values, previous ones included, go back to -1.
	 */
	private void updateGlobalThresholdValues(){
		boolean doCheckGlobalThresholds = ApmConfigManager.getInstance().isReadBTMThresholdFromGlobalThresholdEnabled();
		boolean isGlobalThresholdAvailable = isGlobalThresholdTest(entity);
		AgentLogger.testLogger.trace("{}  doCheckGlobalThresholds : {}, isGlobalThresholdAvailable : {}", 
				new Object[] {loggerDispStr, doCheckGlobalThresholds, isGlobalThresholdAvailable});
		if (doCheckGlobalThresholds && isGlobalThresholdAvailable) {
			//Read Global Thresholds...
			readGlobalThreshold(entity);
		}else{
			global_Stalled_URL_Threshold = -1.0;
			global_Slow_URL_Threshold = -1.0;
			previousGlobal_Stalled_URL_Threshold = -1.0;
			previousGlobal_Slow_URL_Threshold = -1.0;
		}
	}
	
	/**
	 * Copies only values that exist, so when a global value vanishes the old previous value stays.
	 */
	private void updatePreviousGlobalThresholdValues() {
		// Update global threshold values in instance
		if (global_Stalled_URL_Threshold > -1) {
			previousGlobal_Stalled_URL_Threshold = global_Stalled_URL_Threshold;
		}
		if (global_Slow_URL_Threshold > -1) {
			previousGlobal_Slow_URL_Threshold = global_Slow_URL_Threshold;
		}
	}   
	
	/**
	 * Returns the global value, rounded to a whole number, when one exists and the test value is a
	 * number above -1 that differs from it; otherwise the test value is kept. Example: test '4000'
	 * and global 3000.0 give '3000'. A test value of '-' is kept, and an unparsable one is logged
	 * and kept.
	 */
	private String getGlobalThresholdValue(String testConfValue, double globalThreshValue, String paramName) {
		try {
			if (globalThreshValue > -1 && testConfValue != null && !testConfValue.equalsIgnoreCase("-")) {
				double value = Double.parseDouble(testConfValue.trim());
				if (value > -1 && value != globalThreshValue) {
					AgentLogger.testLogger.info("{}  Global threshold value [{}] available for test param of [{}], discarding test param value of [{}] and using global value.", 
							new Object[] {loggerDispStr, globalThreshValue, paramName, testConfValue});
					return (Math.round(globalThreshValue) + "");
				}
			}
		} catch (Exception e) { 
			AgentLogger.testLogger.warn("{} Exception while getting global threshold value : {}", loggerDispStr, e);
		}
		return testConfValue;
	}
	
	/**
	 * Reads the upper bounds of All_urls_avg_time for this test and counts the non-negative ones
	 * as computeMeasures does. One bound is the slow limit with maxBound as stalled; two are
	 * stalled then slow; three use bound 0 as stalled and bound 2 as slow. Other counts set both
	 * globals to -1.
	 */
	private void readGlobalThreshold(String testName) {
		try {
			EgThresholdInfo threshInfo = new EgThresholdInfo("local");
			String[] test = threshInfo.getThresholdAttributes(testName, "All_urls_avg_time", 0);
			double noThreshVal = -999999999.0;
			double[] upperBound;
			// Fewer than three attribute fields return early and leave the globals unchanged.
			if (test != null && test.length >= 3) {
				String upperBoundData = test[2];
				String[] s = EgThresholdInfo.getBounds(upperBoundData);
				upperBound = new double[s.length];
				if (s != null && s.length > 0) {
					// Replace old default -1 with noThreshVal (-999999999.0)
					boolean isOldDefaultMinus = false;
					if (upperBound.equals("-1")) {
						isOldDefaultMinus = true;
					}
					upperBound = new double[s.length];
					for (int j = 0; j < s.length; j++) {
						// '-' and unparsable bounds become noThreshVal, which is negative and so
						// never counts as configured.
						if (s[j].equals("-")) {
							upperBound[j] = noThreshVal;
						} else {
							upperBound[j] = noThreshVal;
							if (!isOldDefaultMinus) {
								try {
									//Read threshold upper bound
									upperBound[j] = Double.parseDouble(s[j]);
								} catch (Exception e) {
								}
							}
						}
					}
				}
			} else {
				return;
			}
			long maxBound = getMaxStalledLimit4None();
			boolean[] values = new boolean[upperBound.length];
			int postiveCount = 0;
			for (int i = 0; i < upperBound.length; i++) {
				if (upperBound[i] >= 0) {
					values[i] = true;
					postiveCount++;
				}
			}
			StringBuilder builder = new StringBuilder();
			// '-1' stays when no bound applies, and parses to -1, which clears the matching
			// global.
			String slow = "-1";
			String stalled = "-1";
			if (postiveCount == 1) {
				builder.append("Unlimited").append("#").append(maxBound).append("/");
				for (int i = 0; i < values.length; i++) {
					if (values[i]) {
						builder.append(upperBound[i]);
						slow = upperBound[i] + "";
						stalled = maxBound + "";
						break;
					}
				}
			} else if (postiveCount == 2) {
				boolean stalledFound = false;
				for (int i = 0; i < values.length; i++) {
					if (values[i]) {
						if (stalledFound) {
							builder.append(upperBound[i]);
							slow = upperBound[i] + "";
							break;
						} else {
							builder.append(upperBound[i]).append("/");
							stalled = upperBound[i] + "";
							stalledFound = true;
						}
					}
				}
			} else if (postiveCount == 3) {
				builder.append(upperBound[0]).append("/").append(upperBound[2]);
				stalled = upperBound[0] + "";
				slow = upperBound[2] + "";
			}
			// Store the global threshold value to the variable.
			double stalledThresh = -1, slowThresh = -1;
			try {
				stalledThresh = Double.parseDouble(stalled);
			} catch (Exception e) {
			}
			try {
				slowThresh = Double.parseDouble(slow);
			} catch (Exception e) {
			}
			if (stalledThresh > -1) {
				global_Stalled_URL_Threshold = stalledThresh;
			} else {
				global_Stalled_URL_Threshold = -1;
			}
			if (slowThresh > -1) {
				global_Slow_URL_Threshold = slowThresh;
			} else {
				global_Slow_URL_Threshold = -1;
			}
			if (test != null) {
				AgentLogger.testLogger.debug("{} [{}] Threshold Values from INI > getThresholdAttributes(All_urls_avg_time) : {}",
						new Object[] { loggerDispStr, testName, Arrays.asList(test) });
			}
			AgentLogger.testLogger.info("{} [{}] Computed threshold values > stalledThresh : {} , slowThresh : {}, current global_Slow_URL_Threshold : {}, global_Stalled_URL_Threshold : {}, previousGlobal_Slow_URL_Threshold : {}, previousGlobal_Stalled_URL_Threshold : {}, thresh string : {}",
							new Object[]{loggerDispStr, testName, stalled ,slow ,
									global_Slow_URL_Threshold, global_Stalled_URL_Threshold, previousGlobal_Slow_URL_Threshold,
									previousGlobal_Stalled_URL_Threshold, builder.toString()});
		} catch (Throwable e) {
			AgentLogger.testLogger.warn("{} Exception occurred while computing global thresholds : {}", loggerDispStr, e);
		}
	}
	
	/**
	 * Merges previous and recent thresholds, recent winning on equal keys, and passes them through
	 * updateThresholds. On an exception it falls back to a plain copy of recentThresholdTable.
	 */
	private HashMap getAllThresholdFromMemory() {
		HashMap thresholdDetails;
		AgentLogger.testLogger.info("{} [eGTest_Config_Request] Preparing ALL threshold configs for {} - {} - {}, recentThresholdTable : {}", 
				new Object[] { loggerDispStr, NodeID, apmComponentGUID, entity, recentThresholdTable });
		try {
			Hashtable allThresholds = new Hashtable();
			if (previousThresholdTable != null && previousThresholdTable.size() > 0) {
			    allThresholds.putAll(previousThresholdTable);
			}
			if (recentThresholdTable != null && recentThresholdTable.size() > 0) {
			    allThresholds.putAll(recentThresholdTable);
			}
			thresholdDetails = updateThresholds(allThresholds, entity);
		} catch (Exception e) {
			thresholdDetails = new HashMap(recentThresholdTable);
			AgentLogger.testLogger.warn("{} Exception occurred during threshold preparation : {}", loggerDispStr, e);
		}
		AgentLogger.testLogger.info("{} [eGTest_Config_Request] Prepared ALL threshold configs for {} - {} - {}, thresholdDetails : {}, ", 
				new Object[] { loggerDispStr, NodeID, apmComponentGUID, entity,thresholdDetails });
		return thresholdDetails;
	}
	
	/**
	 * Skipped when props were already sent this run. Otherwise the globals are re-read, and props
	 * are resent only when some global exists now, some existed when props were last sent, and a
	 * value differs. Example: previous slow 4000 and current 3000 trigger a resend; a global
	 * appearing for the first time does not, since the previous values are still -1.
	 */
	private void trackGlobalThreshold(final String[] propsOrder, final JavaAPMComponent component, final boolean propsChangeCheckDone) {
		if (!propsChangeCheckDone) {
			updateGlobalThresholdValues();
			if (((global_Slow_URL_Threshold > -1 || global_Stalled_URL_Threshold > -1) 
			&& (previousGlobal_Slow_URL_Threshold > -1 || previousGlobal_Stalled_URL_Threshold > -1) 
			&& (previousGlobal_Slow_URL_Threshold != global_Slow_URL_Threshold 
			|| previousGlobal_Stalled_URL_Threshold != global_Stalled_URL_Threshold))) {
				AgentLogger.testLogger.info("{} Global thresholds changed, Preparing BTM configs for {} - {} - {}", 
						new Object[] { loggerDispStr, NodeID, apmComponentGUID, entity});
				checkForPropsChanges(propsOrder, component);
			}
		}
	}
	
	/**
	 * Writes recentThresholdTable to the GUID props when that is enabled. While isFirstTime is
	 * true, the stored data for this entity and component is cleared first.
	 */
	private void storeCurrentThresholdsToPropsFile() {
		if (ApmConfigManager.getInstance().isThresholdWriteEnabledToGuidProps()) {
			if (isFirstTime) {
				BTMConfigWriter.getInstance().clearThresholdData(entity, BTMConstants.BTM_CONFIG_DIR_PATH,
						apmComponentGUID, NodeID);
			}
			APMConfigUtils.getInstance().storeThreshToGuidProps(recentThresholdTable, entity, apmComponentGUID, NodeID);
		}else {
			AgentLogger.testLogger.trace("{} Skipping the process of storeThreshToGuidProps()", loggerDispStr);
		}
	}
}
