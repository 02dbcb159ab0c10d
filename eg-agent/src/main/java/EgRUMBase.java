import com.eg.EgDateInfo;
import com.eg.EgInstallInfo;
import com.eg.IniFile;
import com.eg.apm.EgLogbackManager;
import org.slf4j.Logger;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import com.eg.Base64Coder;
import java.net.URI;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Supplier;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;
import com.eg.RUMAggregateStats;
import com.egurkha.util.EgSorter;
import com.fasterxml.jackson.databind.JsonNode;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import com.eg.RUMBeacon;
import com.eg.ConnectionThread;
import com.eg.EgConfigInfo;
import com.eg.EgSSL;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.SocketAddress;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Properties;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import java.io.FilenameFilter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import com.eg.apm.util.UrlParamMaskHelper;
import com.eg.apm.util.IPAddressMaskHelper;
import com.egurkha.util.IPAddressUtils;

/**
 * Base for RUM tests. Static tables are shared by every instance in the agent and are keyed by
 * service name, service:entity or reportingName:portNo, so two tests for the same service read and
 * overwrite each other's entries.
 *
 * Base for tests that turn RUM beacons into delimited output rows. The masking flags default to
 * false, so IPs and query parameters pass through unchanged unless a subclass or caller turns them
 * on.
 */
public abstract class EgRUMBase extends GenericTest {
	public static final Logger logger = EgLogbackManager.getInstance().getLogger("TEST_LOGGER"); 
    /* Properties file in which last read counts should be dumped */
    private static final String rumInfoProps = EgInstallInfo.getInstallDir()+"/agent/logs/ruminfo.properties";
    /**
     * Prefix of the per-day page-view counter file used when Is_Trail is true. computeValues
     * appends today's date as ddMMMyyyy plus ".properties", so each day gets a fresh file and the
     * stored count starts again from nothing. The prefix also lets createFile recognise these
     * files and run the cleanup of old ones.
     */
    private static final String path = EgInstallInfo.getInstallDir()+"/agent/logs/RUM_PageVisit_Counter_";	
    /**
     * Created with new String, so it is a distinct object rather than the interned literal and no
     * other code locking on the same text shares this monitor. Every load-modify-store of the
     * properties files locks on it, so concurrent tests cannot interleave reads and writes of one
     * file.
     */
    public static final String Sync = new String("EgRUMBase Object Lock");
    /**
     * Maps "reportingName:portNo" to the testDateAndTime of the run that fetched data in the
     * current period. A run that finds the period already started copies this value, so every test
     * of the service reports against the same timestamp.
     */
    private static Hashtable commonTestTimeMap 					= new Hashtable(); 	
    /**
     * Service name to the summarized table built in computeValues, with entries such as
     * application, group, browser, device, pageType, entireLocation, country, region and
     * keyTransaction. All the statistics getters read from it. An empty collector response removes
     * the service's entry; a stopped run (daily limit) leaves the previous one.
     */
    private static Hashtable resultData 						= new Hashtable();
    /**
     * Times in milliseconds. computeRows writes "entity:reportingName" after each run, and
     * isAppTestFinishedExecution compares that with the entry stored under the reporting name
     * alone. That second entry is read here but written by no method of this class.
     */
    public static Hashtable siteRumTimeMap 						= new Hashtable();
    /**
     * Cache from client IP to a geo list (country, country code, region, city, latitude,
     * longitude) filled from GeoLocationInfoMgrThread. An IP already present is not queued for
     * lookup again, and no method of this class removes entries.
     */
    private static Hashtable geoMMDBTable 						= new Hashtable();
    private static final String UNKNOWN_STRING					= "Unknown";
    /**
     * Reporting name to "true" or "false". It is set to "true" at the start of computeValues and
     * of each fetch, and to "false" when a fetch throws.
     */
    public static Hashtable flagTable 							= new Hashtable();
    /**
     * True only when the current computeValues call started a new measurement period; the fetch
     * and summary steps run only in that case.
     */
    private boolean isDone 										= false;
    /**
     * Keyed by "serviceName:entity" and read by isDDSent. The value is true when detail diagnosis
     * is disabled for the entity or when another entity of the service already claimed this
     * period, and false for the first entity to claim it.
     */
    private static Hashtable SendDDStatusMap 					= new Hashtable();
    /**
     * Per service, "Not-Sent" once a new period starts and "sent" once an entity has claimed
     * detail diagnosis for that period. computeValues derives the SendDDStatusMap value from it.
     */
    private static HashMap serviceDDStatusMap 					= new HashMap ();

    /**
     * Collector timestamps are parsed with this pattern and re-printed with egSorterDateFormat for
     * the error Top-N lists. The kk field is hour of day from 1 to 24, so midnight prints as 24
     * rather than 00.
     */
    private String collectorDateFormat							= "yyyy-MM-dd kk:mm:ss";
    private String egSorterDateFormat							= "MM/dd/yyyy kk:mm:ss";
    private static final String myDatePattern 					= "yyyy-MM-dd HH:mm:ss";

    /**
     * Counters for chekForPerDayLimit: the configured daily limit, the entries fetched this period
     * (set in getCurrentMeasurePeriodData), the count stored for today before this run, and their
     * sum.
     */
    private int req_per_day_count,present_request_count,prv_request_count,total_request_count;
    private String groupUrlCategoriesLimit;
    private String slowTransactionCutOff;
    private String tolerateCutOffINI;
    private String url_level;
	private String urlString;
	private String geoXmlUrlString;
    private String ignoreErrorMsg;
    /**
     * Top-N limits from max_slow_dd_count, max_error_dd_count and max_healthy_dd_count. A missing
     * or non-numeric value gives 0, which selects no keys; "all" gives -1, which selects every
     * key. A healthy limit of 0 also stops healthy page views from being collected and from being
     * flagged as available.
     */
    private int slowTopNDD_Limit;
    private int errorTopNDD_Limit;
    public int healthyTopNDD_Limit;

    private String reqPerDay;
    private String show_exat_requests;
    private String is_trail;
    
    /**
     * Set from Mask_Public_IP, Mask_Private_IP and Mask_URL_Params only when the value is "true"
     * or "yes" in any case. getRumData and getMaskedIP consult them when writing detail rows; the
     * page-view records built in computeValues do not.
     */
    private boolean publicIPMaskFlag							= false;
    private boolean privateIPMaskFlag							= false;
    private boolean urlParamsMaskFlag							= false;
    /**
     * Replacement character handed to IPAddressMaskHelper. IPMaskChar overrides it when that
     * parameter is non-empty.
     */
    private String	ipMaskCharValue								= "x";

    String currentCount;
    public String allUrlPatterns;
    /**
     * Comma-separated patterns from Filter_Url_Patterns. "None" in any case turns filtering off.
     * Otherwise a page view whose decoded URL matches any pattern (see patternMatch) is dropped
     * before it is counted in the summary.
     */
    public String allFilterUrlPatterns;
    String collectorName;
    /**
     * Path of today's counter file. computeValues sets it only when Is_Trail is true, and
     * chekForPerDayLimit reads and writes the count stored in it.
     */
    private String rumPerDayProps;
    public String serviceName;
    
    /**
     * Reporting name to a list of patterns written as "name:pattern" or "name=pattern".
     * getKeyTransactionStatistics takes only the part before the first separator to build empty
     * placeholder rows when there is no summary yet.
     */
    public static Hashtable keyTransactionPatterns				= new Hashtable(); 
    /**
     * Reporting name to whether today's page-view limit is exceeded. isPerDayLimitExceeded reads
     * it and treats a missing entry as false.
     */
    public static Hashtable perDayLimitTable					= new Hashtable();
    private boolean is_perday_limit_exceeded;
    /**
     * Service name to the is_Total_Requests_DD flag. It is refreshed on each computeValues call
     * once a collector URL is known, and isTotalRequestDDNeed unboxes it.
     */
    public static Hashtable totalRequestDDTable					= new Hashtable();
    /**
     * Static, so the country-code file is read once per JVM, by the first instance constructed.
     */
    private static boolean isGeoFileRead						= false;

    //variables introduced for cleaning Generated RUM PageVisit files
    private String propertyFileDirectory;
    /**
     * File name prefix and minimum age in days used by deleteLastNDaysFiles when a new per-day
     * counter file is created. The age comes from RumPerDayPageViewDetailsFileCleanupPeriod and is
     * 7 when that value is absent or non-numeric.
     */
    private String filterFileName;
    private int NumberOfDays;
    /**
     * Comma-separated list of characters that split a URL from its parameters. The default "?,;"
     * is tokenized on commas into "?" and ";", so the comma itself is only a separator here.
     */
    private String rumUrlDelimiters;
    /**
     * Bound on repeated percent-decoding of a page URL in computeValues. The loop there tests with
     * <=, so it allows up to this value plus one decodes.
     */
    private int maxDecodeAttempts;
    private final int DEFAULT_MAX_DECODE_ATTEMPTS =10;
    /**
     * Page types joined with "~#~" from pageTypesToBeincludedindashboard. computeValues always
     * adds "Page" to them when building the summary.
     */
    private String requiredPageTypes;

	/**
	 * Marker for absent or not-applicable timings. Code compares values against this exact text to
	 * decide whether a timing was supplied, so it must match what the collector sends.
	 */
	private static final String MINUS_FIVE = "-5";
	private static final String HYPHEN = "-";

    /**
     * Service name to the last-modified time of its geo XML file as last seen.
     * checkLastModifiedTime uses it so the file is uploaded again only after it changes.
     */
    private static HashMap<String,Long> geoXmlFileLastModifedTime = new HashMap<String,Long>();
	/**
	 * Static, and reassigned by every constructor to the same install-relative folder.
	 */
	private static String GeoXMLFileDir = null;

	//Proxy related variables
	private String proxyHost;
	/**
	 * useProxy is set when proxyHost is present and not "none". useProxyAuthentication is set only
	 * when both username and password are present and neither is "none".
	 */
	private String proxyPort;
	private String proxyUsername;
	private String proxyPassword;
	private boolean useProxy;
	private boolean useProxyAuthentication;

	/**
	 * False until a fetch returns status 200. While false, getDataFromUrlConnection uploads the
	 * geo XML file and computeValues adds the cutoffs, URL level and agentRestarted=true to the
	 * request. A "sendConfig" reply sets it back to false so those settings are sent again in the
	 * next period.
	 */
	private boolean firstTime=false;
	
	/**
	 * Field names read from each page-view table by position (counters[13] is PageLoadTime,
	 * counters[27] is country_code, and so on). Reordering or removing an entry shifts every index
	 * used in computeValues.
	 */
	String[] counters={"pageType","url","sessionId","ip","os","device","browserDetails","country","region","city","latitude","longitude","timeStr","PageLoadTime","FirstbyteTime","ServerConnectionTime","ResponseAvailableTime","FrontEndTime","DocumentReadyTime","DocumentDownloadTime","DocumentProcessingTime","PageRenderTime","errorCount","error","DNSLookupTime","TCPConnectTime","userAgent","country_code","referrer","resourceTiming","isNav","isRsrc","rumParentGUID","rumBaseGUID","gatewayIp","SSLHandshakeTime","AppCacheTime","RedirectionTime","BrowserWaitTime", "btmGuid", "btmNodeOrder", "btmExecTime", "networkDownlink", "networkEffectiveType", "networkRTT", "pageName", "meta","status"};
	/**
	 * Field names of an error event. A table that contains the first field, eventType, is treated
	 * as an error event rather than a page view, and the other fields are read by position.
	 */
	String[] errCounters={"eventType","timeStr","rumParentGUID","rumBaseGUID","errMessage","errFileName","errLineNumber","errColumnNumber", "errStack","errMetaData"};
	
    /**
     * Shared boxed values used to fill measure lists: -5 marks an unavailable measure and 0 an
     * empty one.
     */
    public final static Double minusFive				= new Double(-5);
    public final static Double zeroDouble				= new Double(0);
	
	/**
	 * Set in getCurrentMeasurePeriodData: true when the service's entry in the response was a
	 * list. In that case computeValues skips its own summary and copies the collector's category
	 * tables instead.
	 */
	private boolean dataFromNewCollector				=false;
	/**
	 * Reporting name to [merged DD beacons, resource map, JS errors], built by
	 * convertDDAndResourceDetails. newDDData, newDDResourceData and newJSErrorData consume these
	 * slots.
	 */
	protected static final Hashtable<String,ArrayList> newCollectorDD = new Hashtable<String,ArrayList> ();
	/**
	 * Service GUID to true once any aggregate from a list-style response has been converted.
	 * checkNewCollector returns this value, false when absent, and no method here resets it to
	 * false.
	 */
	protected static final Hashtable<String,Boolean> serviceNameNewCollectorMapping = new Hashtable<String,Boolean> ();
	/**
	 * Rounds averages to at most two decimals before they are parsed back. The output uses the
	 * default locale's decimal separator, which is why getDoubleValue retries after turning commas
	 * into dots.
	 */
	protected static final DecimalFormat formatter = new DecimalFormat("#.##");
	static final ObjectMapper objectMapper = new ObjectMapper();
	static {
		// Unknown JSON properties are ignored, so conversions to RUMAggregateStats and RUMBeacon
		// accept extra fields from the collector and from the valueToTree output made in
		// updateDataFromOldCollector.
		objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	//property for using javascript error checkbox from expression view
	private String isJsErrorsIncludedInApdex = "true";

	//variables added for including pagetype in TopNDD
	private String isIncludePageTypeInTopNDD = "false";
	
    /**
     * Set in computeValues to the time since the last period start in minutes. The milliseconds
     * are divided by 1000 as a long first, so a gap of 300000 ms gives 300 and then 5.0.
     */
    double requestPerMinute;
	EgDateInfo dateInfo;
	private static Hashtable countryCodeNameMapping = new Hashtable();
	// user name to session mapping
	HashMap sessionMapping;
	String errorCount;
	String grpUrl;
	String urlParameters;
	String totalRequestDD;
	/**
	 * Cutoffs in the same unit as the load times they are compared with. They default to 4000 and
	 * 16000 when either parameter fails to parse.
	 */
	double slowCutOff = 0;
	double tolerateCutOff = 0;

    /**
     * Reads every test parameter once and derives the flags, limits, cutoffs and file settings
     * that computeValues and getRumData use later. It also loads the shared country-code map on
     * the first construction and creates the last-run properties file if it is missing.
     */
    public EgRUMBase(String argv[] ) {
        super(argv);
        
        sessionMapping=new HashMap();
        fixedTestPeriod=true;
        isNewDynamicInfoTest=true;
		needAgentlessDD = true;
		firstTime=false;
        slowTransactionCutOff = getValueForParam("Slow_Transaction_Cutoff");
        tolerateCutOffINI = getValueForParam("Tolerating_Cutoff");
        url_level = getValueForParam("Url_level_string");
        ignoreErrorMsg= getValueForParam("Ignore_Errors");
        reqPerDay=getValueForParam("Requests_Per_Day");
        show_exat_requests=getValueForParam("Show_Exat_limit");
        is_trail=getValueForParam("Is_Trail");
        totalRequestDD=getValueForParam("is_Total_Requests_DD");
        isJsErrorsIncludedInApdex = getValueForParam("Include_JSErrors");
        isIncludePageTypeInTopNDD = getValueForParam("Include_Pagetypes_In_TopNDD");

        // Each mask flag turns on only for "true" or "yes" in any case. Anything else, including a
        // missing parameter, leaves it false.
        String publicIPMask = getValueForParam("Mask_Public_IP");
        if(publicIPMask != null && ( publicIPMask.equalsIgnoreCase("true") || publicIPMask.equalsIgnoreCase("yes")) ) {
        	publicIPMaskFlag = true;
        }
        String privateIPMask = getValueForParam("Mask_Private_IP");
        if(privateIPMask != null && ( privateIPMask.equalsIgnoreCase("true") || privateIPMask.equalsIgnoreCase("yes")) ) {
        	privateIPMaskFlag = true;
        }
        String urlParamsMask = getValueForParam("Mask_URL_Params");
        if(urlParamsMask != null && ( urlParamsMask.equalsIgnoreCase("true") || urlParamsMask.equalsIgnoreCase("yes")) ) {
        	urlParamsMaskFlag = true;
        }
        String ipMaskChar = getValueForParam("IPMaskChar");
        if(ipMaskChar != null && ipMaskChar.length() > 0) {
        	ipMaskCharValue = ipMaskChar;
        }
        // A missing Include_Pagetypes_In_TopNDD is treated as "false", so page types are merged in
        // the Top-N lists.
        if(isIncludePageTypeInTopNDD == null) {
        	isIncludePageTypeInTopNDD = "false";
        }
        logger.debug("[" + reportingName + "][" + entity + "] slowTransactionCutOff=" + slowTransactionCutOff + " \t " + "tolerateCutOffINI=" + tolerateCutOffINI + " \t " + "url_level="+url_level + " \t " + "ignoreErrorMsg="+ignoreErrorMsg + " \t " + "reqPerDay="+ reqPerDay + " \t " + "show_exat_requests="+show_exat_requests + " \t " + "is_trail="+is_trail + " \t " + "totalRequestDD="+totalRequestDD + " \t " + "isJsErrorsIncludedInApdex="+isJsErrorsIncludedInApdex + " \t " + "isIncludePageTypeInTopNDD="+isIncludePageTypeInTopNDD + " \t ");
        
		dateInfo =new EgDateInfo();
		
		// Created before any read, because setCurrentCount and getPreviousCount open the file for
		// reading and only log when it is absent, so without it no run time could be stored.
		createFile(rumInfoProps);
        groupUrlCategoriesLimit = getValueForParam("max_grouped_urls");        

        String slowTopNDDStr=getValueForParam("max_slow_dd_count");
        String errorTopNDDStr=getValueForParam("max_error_dd_count");
        String healthyTopNDDStr=getValueForParam("max_healthy_dd_count");

        int slowTopNDDDefaultVal = 0;
        int errorTopNDDDefaultVal = 0;
        int healthyTopNDDDefaultVal = 0;

        // Missing or non-numeric limits become 0 through parseInt, and the text "all" becomes -1,
        // meaning no limit.
        slowTopNDD_Limit = parseInt(slowTopNDDStr,slowTopNDDDefaultVal);
        errorTopNDD_Limit = parseInt(errorTopNDDStr, errorTopNDDDefaultVal);
        healthyTopNDD_Limit = parseInt(healthyTopNDDStr,healthyTopNDDDefaultVal);
	
        allFilterUrlPatterns=getValueForParam("Filter_Url_Patterns");

        //Proxy variables
        proxyHost=getValueForParam("proxyHost");
        proxyPort=getValueForParam("proxyPort");
        proxyUsername=getValueForParam("proxyUsername");
        proxyPassword=getValueForParam("proxyPassword");
        requiredPageTypes=getValueForParam("pageTypesToBeincludedindashboard");

        logger.debug("[" + reportingName + "][" + entity + "] healthyTopNDD_Limit=" + healthyTopNDD_Limit + " \t " + "groupUrlCategoriesLimit="+groupUrlCategoriesLimit  + " \t " + "slowTopNDD_Limit="+slowTopNDD_Limit + " \t " + "errorTopNDD_Limit="+errorTopNDD_Limit + " \t " + "allFilterUrlPatterns="+allFilterUrlPatterns + " \t " + "proxyHost=" + proxyHost + " \t " + "proxyPort=" +proxyPort + " \t " + "proxyUsername=" + proxyUsername + " \t ");
        
        
    	// The proxy is used only when the host is set and is not "none". The port is parsed later,
    	// at connection time, and a missing port means 0.
    	if(proxyHost!=null && !proxyHost.equalsIgnoreCase("none") ){
			useProxy=true;
    	}
    	
		if(proxyUsername!=null && !proxyUsername.equalsIgnoreCase("none") && proxyPassword!=null && !proxyPassword.equalsIgnoreCase("none")){
			useProxyAuthentication=true;
		}
		
		logger.debug("[" + reportingName + "][" + entity + "] useProxy=" + useProxy + " \t " + "useProxyAuthentication=" +useProxyAuthentication);
        
        // The ini file maps country names to codes. The loop inverts it into code to name, so
        // computeValues can replace a code from the beacon or the geo lookup with the configured
        // name.
        if(!isGeoFileRead){
        	IniFile countryInifile = new IniFile(EgInstallInfo.getInstallDir() +"/agent/config/eg_geodetails.ini");
        	String countryNameArr[] = countryInifile.getVariables("COUNTRY_NAME_TO_CODE_MAPPING");            	
        	for(int c=0;c<countryNameArr.length;c++){
        		String countryCode = countryInifile.getValue("COUNTRY_NAME_TO_CODE_MAPPING",countryNameArr[c]);
        		countryCodeNameMapping.put(countryCode, countryNameArr[c]);        	
        	}
        	
        	logger.debug("[" + reportingName + "][" + entity + "] countryCodeCountryName Map has been loaded !!!");
        	isGeoFileRead = true;

        }

        // Both cutoffs are parsed in one try, so if only the tolerating cutoff is bad, a valid
        // slow cutoff is still replaced by the default.
        try{
        	slowCutOff = Double.parseDouble(slowTransactionCutOff);
            tolerateCutOff = Double.parseDouble(tolerateCutOffINI);

		
        }catch(Exception e){
        	logger.debug("[" + reportingName + "][" + entity + "] Exception while parsing the slow transaction cutoff threshold, so using the default cutoff");
        	//default---> slow is 4sec and tolerating is 16sec
        	slowCutOff = 4000; 
            tolerateCutOff = 16000;
        }

        logger.debug("[" + reportingName + "][" + entity + "] Calculated Tolerating cutoff is : "+tolerateCutOff);

        //Initializing the variables for RumPerDayPageViewDetails property file
        IniFile inifile = new IniFile(EgInstallInfo.getInstallDir()+"/agent/config/eg_tests.ini");
        propertyFileDirectory = EgInstallInfo.getInstallDir() +"/agent/logs";
        filterFileName = "RUM_PageVisit_Counter_";
        try{
        	// The number of days after which old per-day counter files are removed; any failure
        	// falls back to 7.
        	NumberOfDays = Integer.parseInt(inifile.getValue("RUM_MISC_SETTINGS", "RumPerDayPageViewDetailsFileCleanupPeriod"));
        }catch (Exception ex){
            NumberOfDays = 7;
            logger.error("[" + reportingName + "][" + entity + "] Exception in getting NumberOfDays for cleanup the perDayLimit property files "+ex.getMessage());
            logger.trace("[" + reportingName + "][" + entity + "] Exception in getting NumberOfDays for cleanup the perDayLimit property files ",ex);
        }

        //Adding Url Delimiters for removing data after question mark(?),semicolon(;) and comma(,)
        try{
        	// A missing key yields null and falls back to "?,;". An exception while reading the
        	// file falls back in the same way.
        	rumUrlDelimiters = inifile.getValue("RUM_MISC_SETTINGS", "rumUrlDelimiters");
        	if(rumUrlDelimiters == null)
        		rumUrlDelimiters = "?,;";
        }catch (Exception e){
            rumUrlDelimiters = "?,;";
            logger.error("[" + reportingName + "][" + entity + "] Exception in getting RumUrlDelimiters for getting URL "+e.getMessage());
            logger.trace("[" + reportingName + "][" + entity + "] Exception in getting RumUrlDelimiters for getting URL  ",e);
        }

        //Getting property for decoding url if it is encoded more than ones,if not so the default
        try{
        	// A missing key gives the default of 10. A non-numeric value throws, and the catch
        	// also sets 10.
        	String maxDecodeAttemptsStr = inifile.getValue("RUM_MISC_SETTINGS", "maxDecodeAttempts");
        	if(maxDecodeAttemptsStr != null)
        	maxDecodeAttempts = Integer.parseInt(maxDecodeAttemptsStr);
        	else 
        		maxDecodeAttempts = DEFAULT_MAX_DECODE_ATTEMPTS;
        	}catch(Exception e){
        		maxDecodeAttempts = DEFAULT_MAX_DECODE_ATTEMPTS;
        logger.debug("[" + reportingName + "][" + entity + "] Exception in getting decodeUrlCount for decoding URL, so using default decodeUrlCount");
		}
        GeoXMLFileDir = EgInstallInfo.getInstallDir() + "/agent/config/GeoXmlFiles";
	        
        logger.debug("[" + reportingName + "][" + entity + "] " + "propertyFileDirectory=" + propertyFileDirectory + " \t " + "filterFileName=" + filterFileName + " \t " + "NumberOfDays=" + NumberOfDays + " \t " + "rumUrlDelimiters=" + rumUrlDelimiters + " \t " + "maxDecodeAttempts=" +maxDecodeAttempts);
    }


	/**
	 * Runs one cycle for this test and returns whether the service's data came from a list-style
	 * response. Every exit path, including the one with no collector URL, returns the value held
	 * in serviceNameNewCollectorMapping.
	 */
	public boolean computeValues() {
		logger.debug("[" + reportingName + "][" + entity
				+ "] Start executing EgRumBase compute values for Service Name : "
				+ reportingName + ", Port: " + portNo);
		flagTable.put(reportingName, "true");

		// With Is_Trail the counter file for today is created when missing. Creating a new one
		// also removes counter files at least NumberOfDays old.
		if (is_trail.equalsIgnoreCase("true")) {
			String dateAsString = getCurrentDateAsString("ddMMMyyyy");
			rumPerDayProps = path + dateAsString + ".properties";
			createFile(rumPerDayProps);
		}

		this.serviceName = reportingName;
		String targetUrl = "";
		IniFile inifile = new IniFile(EgInstallInfo.getInstallDir()
				+ "/agent/config/eg_tests.ini");
		// RUM_ServiceName_Mapping may give the GUID under which the collector knows this service.
		// When it is missing or empty, the service name itself is sent.
		String serviceNameAsGuid = inifile.getValue("RUM_ServiceName_Mapping",
				this.serviceName);
		if ((serviceNameAsGuid == null) || (serviceNameAsGuid.length() <= 0)) {
			serviceNameAsGuid = this.serviceName;
		}

		// The collector is found in two steps: reporting name to collector name, then that name
		// looked up in PRIVATE_RUM_COLLECTORS, falling back to PUBLIC_RUM_COLLECTORS when the
		// private entry is missing or empty.
		this.collectorName = inifile.getValue("Real_user_monitor_URL_Mapping",
				this.reportingName);
		targetUrl = inifile.getValue("PRIVATE_RUM_COLLECTORS",
				this.collectorName);
		logger.debug("[" + reportingName + "][" + entity
				+ "] Private Collector URL is : " + targetUrl);
		if ((targetUrl == null) || (targetUrl.length() <= 0)) {
			targetUrl = inifile.getValue("PUBLIC_RUM_COLLECTORS",
					this.collectorName);
			logger.debug("[" + reportingName + "][" + entity
					+ "] The Private Collector URL is not found using public collector URL !!!");
			logger.debug("[" + reportingName + "][" + entity
					+ "] Public Collector URL is : " + targetUrl);
		}

		if ((targetUrl != null) && (targetUrl.length() > 0)) {
			// For an https collector, enableSsl installs a process-wide default SSL socket factory
			// before any connection is opened.
			if (targetUrl.trim().startsWith("https")) {
				logger.debug("[" + reportingName + "][" + entity
						+ "] Setting SSL Properties");

				enableSsl();
			}

			// The short display name of the configured time zone is chosen with or without
			// daylight saving from the current UTC date. It is stored on every record, while the
			// full ID is sent to the collector.
			Date local_date = new Date(this.dateInfo.egetUTCDate());
			TimeZone timezone = EgDateInfo.getRealTimeZone();
			String timeZoneID = timezone.getID();
			String timeZoneIDShort = timezone
					.getDisplayName(timezone.inDaylightTime(local_date), 0);
			logger.debug("[" + reportingName + "][" + entity
					+ "] timeZoneID=" + timeZoneID + " \t "
					+ "timeZoneIDShort=" + timeZoneIDShort);

			this.urlString = targetUrl;
			// Data is posted to urlString and the geo XML file to geoXmlUrlString. Both are built
			// from the same collector base URL.
			String uri = "rumcollector/servlet/com.eg.RumMeasureData";
			String geoXmlUri = "rumcollector/servlet/com.eg.GeoXmlDownload?serviceNameAsGuid="
					+ serviceNameAsGuid;
			this.geoXmlUrlString = (targetUrl + "/" + geoXmlUri);
			this.urlString = (this.urlString + "/" + uri);
			logger.debug(new StringBuilder().append("[").append(reportingName)
					.append("][").append(entity)
					.append("] Final Collector URL : ").append(this.urlString)
					.toString());
			// The flag is written on every call that has a collector URL, so isTotalRequestDDNeed
			// reflects the latest parameter value.
			if ((this.totalRequestDD != null)
					&& (this.totalRequestDD.equalsIgnoreCase("true")))
				totalRequestDDTable.put(this.serviceName, Boolean.valueOf(true));
			else {
				totalRequestDDTable.put(this.serviceName, Boolean.valueOf(false));
			}
			// Locks on the reportingName object, so instances holding that same String object run
			// the period check and the fetch one at a time.
			synchronized (this.reportingName) {
				// getPrevRunTime returns 0 when nothing is stored, so the very first call for a
				// reporting name always starts a period.
				long prevTime = getPrevRunTime();

				long now = System.currentTimeMillis();
				long diff = now - prevTime;
				this.requestPerMinute = (diff / 1000L / 60.0D);
				logger.debug(new StringBuilder().append("[")
						.append(this.reportingName).append("][")
						.append(this.entity)
						.append("] Request per minute: ")
						.append(this.requestPerMinute).append(", Measure period: ")
						.append(this.measurePeriod).append(".").toString());

				logger.debug(new StringBuilder().append("[")
						.append(this.reportingName).append("][")
						.append(this.entity).append("] prevTime: ")
						.append(prevTime).append(", time now: ").append(now)
						.append(" measure period is ")
						.append(0.9D * this.measurePeriod).toString());

				// A new period starts once 90% of measurePeriod has passed since the stored start.
				// Example: with measurePeriod 300000 the threshold is 270000, so a call 280000 ms
				// after the last start fetches data, and a call 100000 ms after reuses the stored
				// test time.
				if (diff >= 0.9D * this.measurePeriod) {
					this.isDone = true;
					// The start time is stored before fetching, so any caller that reads it during
					// or after the fetch sees a recent start and does not fetch again.
					setLastRunTime(now);
					serviceDDStatusMap.put(this.serviceName, "Not-Sent");
					logger.debug(new StringBuilder().append("[")
							.append(this.reportingName).append("][")
							.append(this.entity)
							.append("] Next measurement cycle is started !!! ")
							.toString());
				}
				else {
					// Not a new period: firstTime is set to true and the timestamp of the run that
					// fetched is reused, so this test's rows carry the same time.
					this.isDone = false;
					this.firstTime = true;
					this.testDateAndTime = ((String) commonTestTimeMap.get(this.reportingName + ":" + this.portNo));
					logger.debug(new StringBuilder().append("[")
							.append(this.reportingName).append("][")
							.append(this.entity)
							.append("] Next measurement cycle is not started !!!")
							.toString());
				}

				EgTestInfo ti = new EgTestInfo("agent");
				// When detail diagnosis is disabled for the entity, or for this component and
				// port, the entity is marked as already sent, so it will not produce detail rows.
				if ((ti.isDDDisabled(this.entity))
						|| (ti.isDDDisabled(this.reportingName, this.portNo, null,
								this.entity))) {
					SendDDStatusMap.put(this.serviceName + ":" + this.entity,
							Boolean.valueOf(true));
					logger.trace("[" + reportingName + "][" + entity
							+ "] DD is disabled");
				} else {
					// Per service, the first entity to arrive after a period start gets false (it
					// should send) and switches the service to "sent". Every later entity in that
					// period gets true.
					String status = (String) serviceDDStatusMap
							.get(this.serviceName);
					if ((status != null) && (status.length() > 0)) {
						if (status.equalsIgnoreCase("sent")) {
							SendDDStatusMap.put(this.serviceName + ":"
									+ this.entity, Boolean.valueOf(true));
						} else {
							serviceDDStatusMap.put(this.serviceName, "sent");
							SendDDStatusMap.put(this.serviceName + ":"
									+ this.entity, Boolean.valueOf(false));
						}
					} else {
						serviceDDStatusMap.put(this.serviceName, "sent");
						SendDDStatusMap.put(this.serviceName + ":" + this.entity,
								Boolean.valueOf(false));
					}
				}

				HashMap agentManagerInfo = getAgentMangerDetails();
				String managerIP = null;
				String managerPort = null;
				String agentIP = null;
				// The manager and agent values stay null when eg_setup.ini or eg_counter.ini
				// cannot be read; they are then sent as the text "null".
				if ((agentManagerInfo != null) && (agentManagerInfo.size() > 0)) {
					managerIP = (String) agentManagerInfo.get("managerIP");
					managerPort = (String) agentManagerInfo.get("managerPort");
					agentIP = (String) agentManagerInfo.get("agentIP");
				}

				logger.debug(new StringBuilder().append("Current GUID : ")
						.append(serviceNameAsGuid)
						.append(", Current GUID Agent Manger Details: ")
						.append(agentManagerInfo).toString());

				if (this.isDone) {
					System.gc();

					// Filter patterns are sent only when none are stored or when they differ,
					// ignoring case, from the stored ones. The stored value is updated in the same
					// step, so unchanged patterns are not sent again.
					String filterUrlPatternsKey = this.reportingName
							+ "-filterUrlPatterns";
					String oldFilterUrlPatterns = getPreviousCount(rumInfoProps,
							filterUrlPatternsKey);
					if (oldFilterUrlPatterns != null) {
						if (!oldFilterUrlPatterns
								.equalsIgnoreCase(this.allFilterUrlPatterns)) {
							setCurrentCount(this.allFilterUrlPatterns,
									rumInfoProps, filterUrlPatternsKey);
							this.urlParameters = ("service="
									+ serviceNameAsGuid + "&"
									+ "timeZoneStr=" + timeZoneID + "&"
									+ "filterUrlPatterns="
									+ this.allFilterUrlPatterns);
						} else {
							this.urlParameters = ("service="
									+ serviceNameAsGuid + "&"
									+ "timeZoneStr=" + timeZoneID);
						}
					} else {
						setCurrentCount(this.allFilterUrlPatterns,
								rumInfoProps, filterUrlPatternsKey);
						this.urlParameters = ("service="
								+ serviceNameAsGuid + "&"
								+ "timeZoneStr=" + timeZoneID + "&"
								+ "filterUrlPatterns="
								+ this.allFilterUrlPatterns);
					}

					StringBuilder builder = new StringBuilder();
					builder.append(this.urlParameters)
							.append("&collectorName="
									+ this.collectorName)
							.append("&componentName="
									+ this.serviceName)
							.append("&agentIP=" + agentIP);
					builder.append("&managerIP=" + managerIP)
							.append("&managerPort=" + managerPort);

					// Until a fetch has succeeded, or after a "sendConfig" reply, the request also
					// carries the cutoffs, the URL level and agentRestarted=true.
					if (!this.firstTime) {
						builder.append(
								"&collAggr=true&slowTransactionCutOff="
										+ this.slowTransactionCutOff)
								.append("&tolerateCutOffINI="
										+ this.tolerateCutOffINI)
								.append("&url_level=" + this.url_level)
								.append("&agentRestarted=true");
					}
					this.urlParameters = builder.toString();
					logger.debug("[{}][{}] Parameters for collector request : {}",
							this.reportingName, this.entity, this.urlParameters);

					// Stores this run's timestamp for the tests that find the period already
					// started and copy it.
					commonTestTimeMap.put(this.reportingName + ":"
							+ this.portNo, this.testDateAndTime);
					try {
						// Fetches every page of the period. With Is_Trail the daily limit may trim
						// the table or stop the run; when it stops, no summary is built, the
						// second run-time update is skipped and resultData keeps the previous
						// period's entry.
						Hashtable resultDataTable = getCurrentMeasurePeriodData();
						if (this.is_trail.equalsIgnoreCase("true")) {
							resultDataTable = chekForPerDayLimit(resultDataTable);
							logger.debug(new StringBuilder().append("[")
									.append(this.reportingName).append("][")
									.append(this.entity)
									.append("] is_perday_limit_exceeded : ")
									.append(this.is_perday_limit_exceeded)
									.toString());
							if (this.is_perday_limit_exceeded) {
								logger.debug(new StringBuilder().append("[")
										.append(this.reportingName)
										.append("][").append(this.entity)
										.append("] Daily limit has been exceeded, Terminating the test execution !!!")
										.toString());

								return checkNewCollector(serviceNameAsGuid);
							}

						} else {
							// Without Is_Trail the daily limit never applies, and the shared flag
							// is cleared for the reporting name.
							this.is_perday_limit_exceeded = false;
							perDayLimitTable.put(this.reportingName,
									Boolean.valueOf(false));
						}

						// The previous summary is dropped before rebuilding, so an exception below
						// leaves no stale entry for this period.
						if (resultData.containsKey(this.serviceName) == true) {
							resultData.remove(this.serviceName);
						}

						logger.trace(new StringBuilder().append("[")
								.append(this.reportingName).append("][")
								.append(this.entity)
								.append("] resultDataTable in EgRUMBase : ")
								.append(resultDataTable.size()).toString());
						if ((resultDataTable != null)
								&& (!resultDataTable.isEmpty())) {
							// Each table entry becomes either a RumErrorData (error event) or a
							// RUMMeasureData (page view) carrying geo data, a timing breakdown and
							// a user-experience class. Page views also feed three Top-N tables
							// keyed by group URL and page type. A list-style response skips all of
							// this and only copies the collector's category tables.
							if (!this.dataFromNewCollector) {
								Hashtable all = new Hashtable();
								Hashtable allError = new Hashtable();
								Set ipList = new HashSet();
								GeoLocalXmlFile geoLocalXmlFile = new GeoLocalXmlFile(
										this.reportingName);

								Hashtable groupHealthyDDTable = new Hashtable();
								Hashtable groupSlowDDTable = new Hashtable();
								Hashtable groupErrorDDTable = new Hashtable();

								Enumeration resultDatakeys = resultDataTable
										.keys();
								while (resultDatakeys.hasMoreElements()) {
									String key = (String) resultDatakeys
											.nextElement();

									Hashtable ht = (Hashtable) resultDataTable
											.get(key);
									String isErrorEvent = (String) ht
											.get(this.errCounters[0]);
									// The error event's own key is used as its GUID. The remaining
									// fields are taken by position from errCounters.
									if (isErrorEvent != null) {
										String requestTime = (String) ht
												.get(this.errCounters[1]);
										String rumParentGUID = (String) ht
												.get(this.errCounters[2]);
										String rumBaseGUID = (String) ht
												.get(this.errCounters[3]);
										String errGUID = key;
										String errMessage = (String) ht
												.get(this.errCounters[4]);
										String errFileName = (String) ht
												.get(this.errCounters[5]);
										String errLineNumber = (String) ht
												.get(this.errCounters[6]);
										String errColumnNumber = (String) ht
												.get(this.errCounters[7]);
										String errStack = (String) ht
												.get(this.errCounters[8]);
										String errMetaData = (String) ht
												.get(this.errCounters[9]);
										RumErrorData rumErrorObj = new RumErrorData();
										rumErrorObj.setErrGUID(errGUID);
										rumErrorObj.setRequestTime(requestTime);
										rumErrorObj
												.setTimeZoneID(timeZoneIDShort);
										rumErrorObj
												.setRumParentGUID(rumParentGUID);
										rumErrorObj.setRumBaseGUID(rumBaseGUID);
										rumErrorObj.setErrMessage(errMessage);
										rumErrorObj.setErrFileName(errFileName);
										rumErrorObj
												.setErrLineNumber(errLineNumber);
										rumErrorObj
												.setErrColumnNumber(errColumnNumber);
										rumErrorObj.setErrStack(errStack);
										rumErrorObj.setErrMetaData(errMetaData);

										allError.put(key, rumErrorObj);
									} else {
										boolean filterUrlmatches = false;
										String mesurl = (String) ht
												.get(this.counters[1]);
										// Decodes repeatedly until no '%' remains or the attempt
										// bound is hit. Example: "a%2520b" becomes "a%20b" and
										// then "a b" in two passes. URLDecoder also turns '+' into
										// a space.
										if (mesurl != null) {
											boolean isUrlEncoded = isUrlEncoded(mesurl);
											if (isUrlEncoded) {
												int numDecodeAttempts = 0;
												String decodeUrl = mesurl;
												while (numDecodeAttempts <= this.maxDecodeAttempts) {
													numDecodeAttempts++;
													decodeUrl = decodeUrl(decodeUrl);
													if (!isUrlEncoded(decodeUrl))
														break;
												}
												mesurl = decodeUrl;
											}
										}
										// Patterns are tried in order, and the first match drops
										// the page view; it then appears in no count, list or
										// summary.
										if (!this.allFilterUrlPatterns
												.equalsIgnoreCase("None")) {
											StringTokenizer filterTokens = new StringTokenizer(
													this.allFilterUrlPatterns,
													",");
											while (filterTokens.hasMoreTokens()) {
												String filterUrl = filterTokens
														.nextToken();
												boolean patternMatched = patternMatch(
														mesurl, filterUrl);
												if (patternMatched) {
													filterUrlmatches = true;
													break;
												}
											}
										}
										if (filterUrlmatches) {
											logger.debug(new StringBuilder()
													.append("[")
													.append(this.reportingName)
													.append("][")
													.append(this.entity)
													.append("] mesurl ")
													.append(mesurl)
													.append(" matches with filter url So, we ignore this page view !!!")
													.toString());
										} else {
											// The fragment is taken from the decoded URL. An
											// unparsable URL or one without a fragment gives "-".
											String mesURLFragment = "-";
											try {
												mesURLFragment = new URI(mesurl)
														.getFragment();
												if (mesURLFragment == null) {
													mesURLFragment = "-";
												}

											}
											catch (Exception e) {
												mesURLFragment = "-";
											}

											String userAgent = "";
											String country_code = "-";

											country_code = (String) ht
													.get(this.counters[27]);
											if (country_code == null) {
												country_code = "-";
											}

											userAgent = (String) ht
													.get(this.counters[26]);
											if (userAgent == null) {
												userAgent = "";
											}

											String referrer = (String) ht
													.get(this.counters[28]);

											String userName = "-";
											String pageType = (String) ht
													.get(this.counters[0]);

											// Session id arrives as "<base64 session>||[<node id>]"
											String sessionId = (String) ht
													.get(this.counters[2]);
											// The part before "||" is Base64-decoded. Inside it,
											// the text before the first "#|#" is the session and
											// the text after the last "#|#" is the user name.
											// Example: decoded "abc#|#user1" with node "[n1]"
											// gives sessionId "abc||n1" and userName "user1". A
											// decoded "-" yields an empty session id.
											if (sessionId != null) {
												int pipe_index = sessionId
														.indexOf("||");
												if (pipe_index > 0) {
													String sessionString = sessionId
															.substring(
																	0,
																	pipe_index);
													String btmNodeId = sessionId
															.substring(
																	pipe_index + 2,
																	sessionId.length());
													String btmSessionId = Base64Coder
															.decodeString(sessionString);
													if (btmNodeId != null) {
														if (btmNodeId
																.startsWith("[")) {
															btmNodeId = btmNodeId
																	.substring(1);
														}
														if (btmNodeId
																.endsWith("]")) {
															btmNodeId = btmNodeId
																	.substring(
																			0,
																			btmNodeId
																					.length() - 1);
														}
													}

													if (btmSessionId
															.indexOf("#|#") > 0) {
														String btmSessionIdParsed = btmSessionId
																.substring(
																		0,
																		btmSessionId
																				.indexOf("#|#"));

														userName = btmSessionId
																.substring(btmSessionId
																		.lastIndexOf("#|#") + 3);
														btmSessionId = btmSessionIdParsed;
													}

													// A decoded session longer than 43 characters keeps
													// characters 0 to 6 and everything from index 43 on.
													// Example: a 50-character session becomes 7 + 7 = 14
													// characters before "||" and the node id are
													// appended.
													if (btmSessionId.length() > 43) {
														String sessionIDStart = btmSessionId
																.substring(0, 7);
														String sessionIDend = btmSessionId
																.substring(43);
														sessionId = sessionIDStart
																+ sessionIDend
																+ "||" + btmNodeId;
													} else if (!btmSessionId
															.equals("-")) {
														sessionId = btmSessionId
																+ "||"
																+ btmNodeId;
													} else {
														sessionId = "";
													}
													if ((userName != null)
															&& (!userName
																	.equals("-"))) {
														// The user name is percent-decoded once. Only the
														// first name seen for a session is stored, and a
														// beacon without a name takes the stored one.
														boolean isUserNameEncoded = isUrlEncoded(userName);
														if (isUserNameEncoded) {
															userName = decodeUrl(userName);
														}

														if ((this.sessionMapping != null)
																&& (!this.sessionMapping
																		.containsKey(sessionId))) {
															this.sessionMapping
																	.put(sessionId,
																			userName);
														}
													} else if ((this.sessionMapping != null)
															&& (this.sessionMapping
																	.containsKey(sessionId))) {
														userName = (String) this.sessionMapping
																.get(sessionId);
													}
												}
											}

											String ip = (String) ht
													.get(this.counters[3]);
											String os = (String) ht
													.get(this.counters[4]);
											String device = (String) ht
													.get(this.counters[5]);
											String browserDetail = (String) ht
													.get(this.counters[6]);
											String country = "";
											// A country code known from the country ini takes the
											// configured name; otherwise the beacon's own country
											// field is used.
											if (countryCodeNameMapping
													.containsKey(country_code))
												country = (String) countryCodeNameMapping
														.get(country_code);
											else {
												country = (String) ht
														.get(this.counters[7]);
											}
											String region = (String) ht
													.get(this.counters[8]);
											String city = (String) ht
													.get(this.counters[9]);

											String latitude = (String) ht
													.get(this.counters[10]);
											String longitude = (String) ht
													.get(this.counters[11]);

											// The local geo XML file for this reporting name is
											// tried first. A result with at least six fields
											// overrides country, code, region, city and
											// coordinates.
											ArrayList geoDetails = geoLocalXmlFile
													.getLocation(ip);
											logger.debug(
													new StringBuilder()
															.append("[")
															.append(this.reportingName)
															.append("][")
															.append(this.entity)
															.append("] Geo Location Details from Local XML File IP :")
															.append(ip)
															.append(" ,Geo Location :")
															.append(geoDetails)
															.toString());

											boolean isDefaultGeo = geoLocalXmlFile
													.isDefault(geoDetails);

											if ((geoDetails != null)
													&& (geoDetails.size() >= 6)) {
												country = (String) geoDetails
														.get(0);
												country_code = (String) geoDetails
														.get(1);
												if (countryCodeNameMapping
														.containsKey(country_code)) {
													country = (String) countryCodeNameMapping
															.get(country_code);
												}
												String tempRegion = (String) geoDetails
														.get(2);
												String tempCity = (String) geoDetails
														.get(3);

												// Region and city pass through a UTF-8 encode and
												// decode. Characters UTF-8 cannot encode, such as
												// lone surrogates, come out replaced; other text is
												// unchanged.
												ByteBuffer byteBufferRegion = StandardCharsets.UTF_8
														.encode(tempRegion);
												region = new String(
														byteBufferRegion.array(),
														0, byteBufferRegion.limit(),
														StandardCharsets.UTF_8);

												ByteBuffer byteBufferCity = StandardCharsets.UTF_8
														.encode(tempCity);
												city = new String(
														byteBufferCity.array(),
														0, byteBufferCity.limit(),
														StandardCharsets.UTF_8);

												latitude = (String) geoDetails
														.get(4);
												longitude = (String) geoDetails
														.get(5);

												// A default local result, or no result at all,
												// queues the IP for the database lookup after the
												// loop, unless the IP is already cached.
												if (isDefaultGeo) {
													boolean isIPExist = geoMMDBTable
															.containsKey(ip);
													if (!isIPExist)
														ipList.add(ip);
												}
											} else {
												boolean isIPExist = geoMMDBTable
														.containsKey(ip);
												if (!isIPExist) {
													ipList.add(ip);
												}
											}

											String timeStr = (String) ht
													.get(this.counters[12]);
											String PageLoadTime = (String) ht
													.get(this.counters[13]);

											String FirstbyteTime = (String) ht
													.get(this.counters[14]);
											String ServerConnectionTime = (String) ht
													.get(this.counters[15]);
											String ResponseAvailableTime = (String) ht
													.get(this.counters[16]);
											String FrontEndTime = (String) ht
													.get(this.counters[17]);
											String DocumentReadyTime = (String) ht
													.get(this.counters[18]);
											String DocumentDownloadTime = (String) ht
													.get(this.counters[19]);
											String DocumentProcessingTime = (String) ht
													.get(this.counters[20]);
											String PageRenderTime = (String) ht
													.get(this.counters[21]);

											String error = (String) ht
													.get(this.counters[23]);
											String resourceTimingDetails = (String) ht
													.get(this.counters[29]);

											// A missing, empty or "{}" resource timing value is
											// stored as "-".
											if ((resourceTimingDetails == null) || (resourceTimingDetails.length() <= 0) || (resourceTimingDetails.equals("{}"))) {
												resourceTimingDetails = "-";
											}
											String isNav = (String) ht
													.get(this.counters[30]);
											if (isNav == null) {
												isNav = MINUS_FIVE;
											}
											String isRsrc = (String) ht
													.get(this.counters[31]);
											if (isRsrc == null) {
												isRsrc = MINUS_FIVE;
											}

											String rumParentGUID = (String) ht
													.get(this.counters[32]);
											if (rumParentGUID == null) {
												rumParentGUID = "-";
											}
											String rumBaseGUID = (String) ht
													.get(this.counters[33]);
											if (rumBaseGUID == null) {
												rumBaseGUID = "-";
											}

											String gatewayIp = (String) ht
													.get(this.counters[34]);
											if (gatewayIp == null) {
												gatewayIp = "-";
											}

											// Browser initial request time is the sum of the
											// supplied app cache, redirection and wait times.
											// Example: "10", "-5" and "30" give 40. When all three
											// are absent the sum becomes -5.
											long browserInitiReqValue = 0L;
											String appCacheTime = (String) ht
													.get(this.counters[36]);
											if ((appCacheTime != null)
													&& (appCacheTime.length() > 0)
													&& (!appCacheTime
															.equals(MINUS_FIVE))) {
												browserInitiReqValue += parseLong(
														appCacheTime, 0L);
											} else {
												appCacheTime = MINUS_FIVE;
											}
											String redirectionTime = (String) ht
													.get(this.counters[37]);
											if ((redirectionTime != null)
													&& (redirectionTime
															.length() > 0)
													&& (!redirectionTime
															.equals(MINUS_FIVE))) {
												browserInitiReqValue += parseLong(
														redirectionTime, 0L);
											} else {
												redirectionTime = MINUS_FIVE;
											}
											String browserWaitTime = (String) ht
													.get(this.counters[38]);
											if ((browserWaitTime != null)
													&& (browserWaitTime
															.length() > 0)
													&& (!browserWaitTime
															.equals(MINUS_FIVE))) {
												browserInitiReqValue += parseLong(
														browserWaitTime, 0L);
											} else {
												browserWaitTime = MINUS_FIVE;
											}
											if ((appCacheTime.equals(MINUS_FIVE))
													&& (redirectionTime
															.equals(MINUS_FIVE))
													&& (browserWaitTime
															.equals(MINUS_FIVE))) {
												browserInitiReqValue = -5L;
											}

											String btmGuid = (String) ht
													.get(this.counters[39]);
											if ((btmGuid == null)
													|| (btmGuid.length() <= 0)) {
												btmGuid = "-";
											}
											String btmNodeOrder = (String) ht
													.get(this.counters[40]);
											if ((btmNodeOrder == null)
													|| (btmNodeOrder.length() <= 0)) {
												btmNodeOrder = "-";
											}
											String btmExecTime = (String) ht
													.get(this.counters[41]);
											if ((btmExecTime == null)
													|| (btmExecTime.length() <= 0)
													|| btmExecTime.equals("-")) {
												// A missing or "-" execution time becomes "0.0", so
												// it parses as zero rather than as the -5 marker.
												btmExecTime = "0.0";
											}
											String networkDownlink = (String) ht
													.get(this.counters[42]);
											if ((networkDownlink == null)
													|| (networkDownlink.length() <= 0)) {
												networkDownlink = MINUS_FIVE;
											}
											String networkEffectiveType = (String) ht
													.get(this.counters[43]);
											if ((networkEffectiveType == null)
													|| (networkEffectiveType
															.length() <= 0)) {
												networkEffectiveType = "-";
											}
											String networkRTT = (String) ht
													.get(this.counters[44]);
											if ((networkRTT == null)
													|| (networkRTT.length() <= 0)) {
												networkRTT = MINUS_FIVE;
											}

											// Grouping uses the full URL including parameters,
											// before the delimiters are split off below.
											String groupUrl = getGroupUrl(
													mesurl, this.url_level);
											if (groupUrl == null) {
												groupUrl = "-";
											}
											StringTokenizer tokenizer = new StringTokenizer(
													this.rumUrlDelimiters, ",");
											String mesURLParams = null;
											ArrayList delimiterIndexList = new ArrayList();
											while (tokenizer.hasMoreTokens()) {
												String delimiter = tokenizer
														.nextToken();
												if (mesurl.indexOf(delimiter) > -1) {
													delimiterIndexList
															.add(Integer
																	.valueOf(mesurl
																			.indexOf(delimiter)));
												}
											}
											Collections.sort(delimiterIndexList);

											if (delimiterIndexList.size() > 0) {
												int delimiterIdx = ((Integer) delimiterIndexList
														.get(0)).intValue();
												mesURLParams = mesurl
														.substring(delimiterIdx + 1);
												mesurl = mesurl.substring(0,
														delimiterIdx);
											}
											// Parameters are cut at the first '#' so the fragment
											// is not counted twice. No parameters gives "-".
											if (mesURLParams != null) {
												int hashIndex = mesURLParams
														.indexOf("#");
												if (hashIndex > -1) {
													mesURLParams = mesURLParams
															.substring(0,
																	hashIndex);
												}
											} else {
												mesURLParams = "-";
											}

											// Parameters longer than 2000 characters keep the
											// first 1995 and gain "...", 1998 characters in total.
											if (mesURLParams.length() > 2000) {
												mesURLParams = mesURLParams
														.substring(0, 1995)
														+ "...";
											}

											// A missing page load time is rebuilt as front end
											// plus first byte. Example: "1200" and "300" give
											// "1500.0".
											if ((PageLoadTime == null)
													|| (PageLoadTime.length() == 0)) {
												PageLoadTime = new Double(
														Double.parseDouble(FrontEndTime)
																+ Double.parseDouble(FirstbyteTime))
														.toString();
											}

											// An empty coordinate pair becomes "0.00", so parsing
											// below does not fail.
											if ((latitude.equals(""))
													|| (longitude.equals(""))) {
												latitude = "0.00";
												longitude = "0.00";
											}
											double loadTime = Double
													.parseDouble(PageLoadTime
															.toString());
											boolean isSlow = false;
											boolean isError = false;

											RUMMeasureData rumPojo = new RUMMeasureData();

											String pageName = (String) ht
													.get(this.counters[45]);
											if ((pageName == null)
													|| (pageName.length() <= 0)) {
												pageName = "-";
											}
											String meta = (String) ht
													.get(this.counters[46]);
											if ((meta == null)
													|| (meta.length() <= 0)) {
												meta = "-";
											}
											String status = (String) ht
													.get(this.counters[47]);
											if ((status == null)
													|| (status.length() <= 0)) {
												status = "-";
											}

											// A non-empty error message that is not in the ignore
											// list marks an error, and a status of "error" does
											// too regardless of the message.
											isError = hasJSError(error,
													this.ignoreErrorMsg);
											if (status.equalsIgnoreCase("error")) {
												isError = true;
											}
											rumPojo.setErrorRequest(isError);

											// A page view is slow when its load time is strictly
											// above the slow cutoff. It is counted as a slow
											// request only when it is not an error, but isSlow
											// still feeds the slow Top-N list below for error
											// views.
											isSlow = isSlowPageView(loadTime,
													this.slowCutOff);
											if ((!isError) && (isSlow)) {
												rumPojo.setSlowRequest(true);
											}
											computeAndUpdateUserExperienceStatus(
													loadTime, this.slowCutOff,
													this.tolerateCutOff,
													isError, rumPojo);

											rumPojo.setErrorMessage(error);

											rumPojo.setKey(key);

											rumPojo.setRequestTime(timeStr);

											String mesURLProtocol = "-";
											String mesURLDomain = "-";
											String mesURLPort = "-";
											// On success the stored URL is reduced to its path. On
											// failure the URL stays whole and protocol, domain and
											// port are "-".
											try {
												URL mesUrlObj = new URL(mesurl);
												mesURLProtocol = mesUrlObj
														.getProtocol();
												mesURLDomain = mesUrlObj
														.getHost();
												int port = mesUrlObj.getPort();
												if (port == -1) {
													mesURLPort = "-";
												} else {
													mesURLPort = String
															.valueOf(port);
												}
												mesurl = mesUrlObj.getPath();
											}

											catch (Exception e)
											{
												mesURLProtocol = "-";
												mesURLDomain = "-";
												mesURLPort = "-";
											}

											long networktime = 0L;
											String DNSLookupTime = (String) ht
													.get(this.counters[24]);
											String TCPConnectTime = (String) ht
													.get(this.counters[25]);
											String sslHandshakeTime = (String) ht
													.get(this.counters[35]);
											// Network time sums the supplied DNS and TCP times,
											// and the SSL time only when the protocol is not
											// "http" (including "-" after a failed parse). If DNS,
											// TCP and SSL are all absent the total is -5.
											if ((DNSLookupTime != null)
													&& (DNSLookupTime.length() > 0)
													&& (!DNSLookupTime
															.equals(MINUS_FIVE))) {
												networktime += parseLong(
														DNSLookupTime, 0L);
											} else {
												DNSLookupTime = MINUS_FIVE;
											}
											if ((TCPConnectTime != null)
													&& (TCPConnectTime
															.length() > 0)
													&& (!TCPConnectTime
															.equals(MINUS_FIVE))) {
												networktime += parseLong(
														TCPConnectTime, 0L);
											} else {
												TCPConnectTime = MINUS_FIVE;
											}

											if ((sslHandshakeTime != null)
													&& (sslHandshakeTime
															.length() > 0)
													&& (!mesURLProtocol
															.equalsIgnoreCase("http"))) {
												networktime += parseLong(
														sslHandshakeTime, 0L);
											} else {
												sslHandshakeTime = MINUS_FIVE;
											}

											if ((DNSLookupTime.equals(MINUS_FIVE))
													&& (TCPConnectTime
															.equals(MINUS_FIVE))
													&& (sslHandshakeTime
															.equals(MINUS_FIVE))) {
												networktime = -5L;
											}

											int isNavInt = changeStringToIntegerVal(
													isNav, -5);

											rumPojo.setUrlProtocol(mesURLProtocol);
											rumPojo.setUrlDomain(mesURLDomain);
											rumPojo.setUrlPort(mesURLPort);
											rumPojo.setUrlParams(mesURLParams);
											rumPojo.setUrlString(mesurl);
											rumPojo.setApplicationName(this.serviceName);
											rumPojo.setGroupName(groupUrl);
											rumPojo.setPageType(pageType);
											rumPojo.setUserSession(sessionId);
											rumPojo.setRequestPerMinute(changedoubleToDoubleVal(this.requestPerMinute));
											rumPojo.setIpAddress(ip);
											rumPojo.setGatewayIpAddress(gatewayIp);
											rumPojo.setDevice(device);
											rumPojo.setBrowser(browserDetail);
											rumPojo.setOs(os);
											rumPojo.setCountry(country);
											rumPojo.setCountryCode(country_code);
											rumPojo.setRegion(region);
											rumPojo.setCity(city);
											rumPojo.setUserAgent(userAgent);
											rumPojo.setTimeZone(timeZoneIDShort);
											rumPojo.setIgnoreErrorMessage(this.ignoreErrorMsg);
											rumPojo.setReferrer(referrer);
											rumPojo.setResourceTimingDetails(resourceTimingDetails);
											rumPojo.setSlowTime(changedoubleToDoubleVal(this.slowCutOff));
											rumPojo.setToleratedTime(changedoubleToDoubleVal(this.tolerateCutOff));
											rumPojo.setPageLoadTime(changeStringToDoubleVal(PageLoadTime));
											rumPojo.setFrontEndtime(changeStringToDoubleVal(FrontEndTime));
											rumPojo.setPageRenderTime(changeStringToDoubleVal(PageRenderTime));
											rumPojo.setDocumentReadyTime(changeStringToDoubleVal(DocumentReadyTime));
											rumPojo.setDocumentDownloadTime(changeStringToDoubleVal(DocumentDownloadTime));
											rumPojo.setDocumentProcessingTime(changeStringToDoubleVal(DocumentProcessingTime));
											rumPojo.setFirstByteTime(changeStringToDoubleVal(FirstbyteTime));
											rumPojo.setResponseAvailableTime(changeStringToDoubleVal(ResponseAvailableTime));
											rumPojo.setServerConnectionTime(changeStringToDoubleVal(ServerConnectionTime));
											rumPojo.setDNSLookUpTime(changeStringToDoubleVal(DNSLookupTime));
											rumPojo.setTCPConnectionTime(changeStringToDoubleVal(TCPConnectTime));
											rumPojo.setLatitude(changeStringToDoubleVal(latitude));
											rumPojo.setLongitude(changeStringToDoubleVal(longitude));
											rumPojo.setIsNavigationSupport(isNavInt);
											rumPojo.setIsResourceSupport(changeStringToIntegerVal(isRsrc, -5));
											rumPojo.setRumParentGUID(rumParentGUID);
											rumPojo.setRumBaseGUID(rumBaseGUID);
											rumPojo.setSslHandshakeTime(changeStringToDoubleVal(sslHandshakeTime));
											rumPojo.setAppCacheTime(changeStringToDoubleVal(appCacheTime));
											rumPojo.setRedirectionTime(changeStringToDoubleVal(redirectionTime));
											rumPojo.setBrowserWaitTime(changeStringToDoubleVal(browserWaitTime));
											rumPojo.setBrowserInitialReqTime(browserInitiReqValue);
											rumPojo.setBtmGuid(btmGuid);
											rumPojo.setBtmNodeOrder(btmNodeOrder);
											rumPojo.setBtmExecTime(changeStringToDoubleVal(btmExecTime));
											rumPojo.setNetworkDownlink(changeStringToDoubleVal(networkDownlink));
											rumPojo.setNetworkEffectiveType(networkEffectiveType);
											rumPojo.setNetworkRTT(changeStringToDoubleVal(networkRTT));

											// For Page and IFrame views, isNav 0 means no
											// navigation timing: there is no network time and the
											// server time is the first byte. isNav 1 uses the
											// network total and the response-available time. Any
											// other value decides by the check below.
											if ((pageType.equals("Page"))
													|| (pageType
															.equals("IFrame"))) {
												if (isNavInt == 0) {
													rumPojo.setNetworkTime(-5.0D);
													rumPojo.setServerTime(changeStringToDoubleVal(FirstbyteTime));
													rumPojo.setContentDownloadTime(changeStringToDoubleVal(DocumentReadyTime));
													rumPojo.setBrowserRenderingTime(changeStringToDoubleVal(PageRenderTime));
												} else if (isNavInt == 1) {
													rumPojo.setNetworkTime(networktime);
													rumPojo.setServerTime(changeStringToDoubleVal(ResponseAvailableTime));
													rumPojo.setContentDownloadTime(changeStringToDoubleVal(DocumentReadyTime));
													rumPojo.setBrowserRenderingTime(changeStringToDoubleVal(PageRenderTime));
												} else {
													double pltDouble = changeStringToDoubleVal(PageLoadTime);
													double fbtDouble = changeStringToDoubleVal(FirstbyteTime);
													double ddtDouble = changeStringToDoubleVal(DocumentDownloadTime);
													double dptDouble = changeStringToDoubleVal(DocumentProcessingTime);
													// Exact double equality picks the case. Example: PLT
													// 1500 with FBT 300, DDT 200 and DPT 1000 is equal,
													// so the view is treated like isNav 0.
													if (pltDouble == fbtDouble+ ddtDouble+ dptDouble) {
														rumPojo.setNetworkTime(-5.0D);
														rumPojo.setServerTime(changeStringToDoubleVal(FirstbyteTime));
														rumPojo.setContentDownloadTime(changeStringToDoubleVal(DocumentReadyTime));
														rumPojo.setBrowserRenderingTime(changeStringToDoubleVal(PageRenderTime));
													} else {
														rumPojo.setNetworkTime(networktime);
														rumPojo.setServerTime(changeStringToDoubleVal(ResponseAvailableTime));
														rumPojo.setContentDownloadTime(changeStringToDoubleVal(DocumentReadyTime));
														rumPojo.setBrowserRenderingTime(changeStringToDoubleVal(PageRenderTime));
													}
												}
											} else if (pageType.equals("Ajax")) {
												// An Ajax view without a TCP time has its download
												// and processing timings remapped into the content
												// and render slots, and its processing time is set
												// to 0.
												if (TCPConnectTime
														.equals(MINUS_FIVE)) {
													rumPojo.setNetworkTime(-5.0D);
													rumPojo.setServerTime(changeStringToDoubleVal(FirstbyteTime));
													rumPojo.setResponseAvailableTime(changeStringToDoubleVal(FirstbyteTime));
													rumPojo.setContentDownloadTime(changeStringToDoubleVal(DocumentDownloadTime));
													rumPojo.setDocumentReadyTime(changeStringToDoubleVal(DocumentDownloadTime));
													rumPojo.setBrowserRenderingTime(changeStringToDoubleVal(DocumentProcessingTime));
													rumPojo.setPageRenderTime(changeStringToDoubleVal(DocumentProcessingTime));
													rumPojo.setDocumentProcessingTime(0.0D);
												} else {
													rumPojo.setNetworkTime(networktime);
													rumPojo.setServerTime(changeStringToDoubleVal(ResponseAvailableTime));
													rumPojo.setContentDownloadTime(changeStringToDoubleVal(DocumentReadyTime));
													rumPojo.setBrowserRenderingTime(changeStringToDoubleVal(PageRenderTime));
												}

											} else if (pageType
													.equals("Virtual Page")) {
												// Virtual pages have no phase breakdown, so all four
												// phases are -5.
												rumPojo.setNetworkTime(-5.0D);
												rumPojo.setServerTime(-5.0D);
												rumPojo.setContentDownloadTime(-5.0D);
												rumPojo.setBrowserRenderingTime(-5.0D);
											}

											rumPojo.setUserName(userName);
											rumPojo.setPageName(pageName);
											rumPojo.setMeta(meta);
											rumPojo.setStatus(status);
											rumPojo.setURLFragment(mesURLFragment);
											// With page types excluded, every view of a group URL
											// lands in one bucket, so the Top-N limits apply per
											// group URL only.
											String pageTypeKey = pageType;
											if ((this.isIncludePageTypeInTopNDD != null)
													&& (this.isIncludePageTypeInTopNDD
															.equalsIgnoreCase("false"))) {
												pageTypeKey = "excludePageTypeInTopNDD";
											}
											// Slow entries sort by load time, error entries by
											// request time re-printed as MM/dd/yyyy kk:mm:ss, and
											// healthy entries by load time. An unparsable time
											// gives "" as the sort value.
											if (isSlow) {
												ArrayList reqDDList = new ArrayList();
												reqDDList.add(new Double(
														PageLoadTime));
												reqDDList.add(key);
												updateDDTablesForTopNDD(
														groupSlowDDTable,
														groupUrl, reqDDList,
														pageTypeKey);
											}
											if (isError) {
												String reqTime = getEgSorterDate(
														timeStr,
														this.collectorDateFormat,
														this.egSorterDateFormat);
												ArrayList reqDDList = new ArrayList();
												reqDDList.add(reqTime);
												reqDDList.add(key);
												updateDDTablesForTopNDD(
														groupErrorDDTable,
														groupUrl, reqDDList,
														pageTypeKey);
											}
											if ((this.healthyTopNDD_Limit != 0)
													&& (!isSlow) && (!isError)) {
												ArrayList reqDDList = new ArrayList();
												reqDDList.add(new Double(
														PageLoadTime));
												reqDDList.add(key);
												updateDDTablesForTopNDD(
														groupHealthyDDTable,
														groupUrl, reqDDList,
														pageTypeKey);
											}
											logger.info(
													" RUM Measure Data Pojo : "
															+ rumPojo);
											all.put(key, rumPojo);
										}
									}
								}
								// All queued IPs are resolved in one batch, and the results join
								// the static cache for later periods.
								Hashtable ipGeoTable = new Hashtable();
								if ((ipList != null) && (ipList.size() > 0)) {
									GeoLocationInfoMgrThread geoMgrThread = new GeoLocationInfoMgrThread(
											new ArrayList(ipList));
									ipGeoTable = geoMgrThread.getGeoDetails();
								}
								geoMMDBTable.putAll(ipGeoTable);

								logger.debug(
										new StringBuilder()
												.append("[")
												.append(this.reportingName)
												.append("][")
												.append(this.entity)
												.append("] Ip's and Geo Location Details from MMDB :")
												.append(geoMMDBTable)
												.toString());

								// A second pass applies cached lookups to every record whose IP
								// has an entry of at least six fields, unless the looked-up
								// country is "Unknown".
								Iterator allIterator = all.entrySet()
										.iterator();
								while (allIterator.hasNext()) {
									Map.Entry entry = (Map.Entry) allIterator
											.next();
									String guidKey = (String) entry.getKey();
									RUMMeasureData pojoValue = (RUMMeasureData) entry
											.getValue();
									String ip = pojoValue.getIpAddress();

									ArrayList geoDetails = (ArrayList) geoMMDBTable
											.get(ip);
									if ((geoDetails != null)
											&& (geoDetails.size() > 5)) {
										String country = (String) geoDetails
												.get(0);
										String country_code = (String) geoDetails
												.get(1);
										if (countryCodeNameMapping
												.containsKey(country_code)) {
											country = (String) countryCodeNameMapping
													.get(country_code);
										}
										String region = (String) geoDetails
												.get(2);
										String city = (String) geoDetails.get(3);
										String latitude = (String) geoDetails
												.get(4);
										String longitude = (String) geoDetails
												.get(5);
										if (!country
												.equalsIgnoreCase("Unknown")) {
											pojoValue.setCountry(country);
											pojoValue.setCountryCode(country_code);
											pojoValue.setRegion(region);
											pojoValue.setCity(city);
											pojoValue.setLatitude(Double
													.valueOf(latitude));
											pojoValue.setLongitude(Double
													.valueOf(longitude));
										}
									}
									// A country code of "NIL" in any case is shown as "Unknown".
									String contryCode = pojoValue
											.getCountryCode();
									if ((contryCode != null)
											&& (contryCode
													.equalsIgnoreCase("NIL"))) {
										pojoValue.setCountryCode("Unknown");
									}
								}
								RUMMeasureCategory cat = new RUMMeasureCategory();

								Hashtable summarizedData = new Hashtable();

								ArrayList requiredPageTypesList = new ArrayList();
								// "Page" is always part of the summary; configured types are added
								// after it.
								requiredPageTypesList.add("Page");

								Hashtable topNSlowErrorHealthyDDKeyTable = new Hashtable();

								Set topNSlowErrorHealthyDDKeySet = new HashSet();
								// The union of slow, error and healthy Top-N keys is passed to the
								// summary as the only page views eligible for detail diagnosis.
								topNSlowErrorHealthyDDKeySet.addAll(getTopRequestDD(
										groupSlowDDTable, "Double",
										this.slowTopNDD_Limit));
								topNSlowErrorHealthyDDKeySet.addAll(getTopRequestDD(
										groupErrorDDTable, "Date",
										this.errorTopNDD_Limit));
								topNSlowErrorHealthyDDKeySet.addAll(getTopRequestDD(
										groupHealthyDDTable, "Double",
										this.healthyTopNDD_Limit));
								topNSlowErrorHealthyDDKeyTable.put("topNDDKeys",
										topNSlowErrorHealthyDDKeySet);
								// StringTokenizer splits on each of the characters '~' and '#', so
								// "A~#~B" gives "A" and "B", and a page type containing either
								// character would be split too.
								StringTokenizer pageTypeTokens = new StringTokenizer(
										this.requiredPageTypes, "~#~");
								while (pageTypeTokens.hasMoreTokens()) {
									requiredPageTypesList.add(pageTypeTokens
											.nextToken());
								}

								// The configured form "Virtual_Page" is matched to the page type
								// "Virtual Page" used in records.
								if (requiredPageTypesList
										.contains("Virtual_Page")) {
									requiredPageTypesList.add("Virtual Page");
								}
								summarizedData = cat.computeSummarizedData(all,
										topNSlowErrorHealthyDDKeyTable,
										this.reportingName,
										requiredPageTypesList, allError);

								// A null summary leaves the service without an entry, because the
								// earlier entry was already removed.
								if (summarizedData != null)
									resultData.put(this.serviceName,
											summarizedData);
							} else {
								formatNewCollectorData(resultDataTable);
							}
						} else {
							// An empty response leaves no summary for the service in this period.
							resultData.remove(this.serviceName);
						}

						resultDataTable = null;
					} catch (Exception e) {
						logger.error("[" + this.reportingName + "]["
								+ this.entity
								+ "] Exception in EgRUMBase " + e.getMessage());
						logger.trace("[" + this.reportingName + "]["
								+ this.entity + "] Exception in EgRUMBase ", e);
					}
					logger.debug("[" + this.reportingName + "]["
							+ this.entity
							+ "] Setting last run time to the properties file.");
					// The start time is stored again after the fetch, so the next period is
					// measured from the end of this fetch.
					setLastRunTime(System.currentTimeMillis());
				}
			}

			return checkNewCollector(serviceNameAsGuid);
		}

		logger.debug("[" + this.reportingName + "]["
				+ this.entity
				+ "] Unable get the target Collector URL for service : "
				+ this.serviceName);
		logger.debug("[" + this.reportingName + "]["
				+ this.entity + "] Terminating the test execution !!!");
		return checkNewCollector(serviceNameAsGuid);
	}
 
	
	/**
	 * Appends value to the list kept under key, creating the list on first use. The table's values
	 * must be lists, or the cast fails and the error is only logged.
	 */
	public void collectData(Hashtable testDDTable, String key, String value) {
		try {
			if (testDDTable.containsKey(key) == true) {
				List dummy = (ArrayList) testDDTable.get(key);
				dummy.add(value);
			} else {
				List dummy = new ArrayList();
				dummy.add(value);
				testDDTable.put(key, dummy);
			}

		} catch (Exception ex) {
			logger.error("[" + reportingName + "][" + entity + "] Exception in collectData " + ex.getMessage());
			logger.trace("[" + reportingName + "][" + entity + "] Exception in collectData ...", ex);

		}

	}


	// Collects every guid listed under the keys of the Hashtable

	public Set collectKey(Hashtable ht) {
		// Flattens every list of GUIDs in the table into one set, so duplicates collapse. An empty
		// table returns an empty set.
		ArrayList dummyList = new ArrayList();
		Set set = new HashSet();
		try {
			if (ht.isEmpty()) {
				return set;
			}

			for (Enumeration<String> enumerator = ht.keys(); enumerator.hasMoreElements();) {

				String key = enumerator.nextElement();
				dummyList = (ArrayList) ht.get(key);
				for (int m = 0; m < dummyList.size(); m++) {
					String guid = (String) dummyList.get(m);
					set.add(guid);

				}
			}
		} catch (Exception ex) {
			logger.error("[" + reportingName + "][" + entity + "] Exception occured in collectKey()..." + ex.getMessage());
			logger.trace("[" + reportingName + "][" + entity + "] Exception occured in collectKey()...", ex);
		}
		return set;

	}



	
	/**
	 * This method categorize the total requests guid based on All Grouped URLs and
	 * Page Type
	 * 
	 * @param allDDTable
	 * @param topNKeys
	 * @param all
	 * @param pageType
	 */
	public void updateDDTablesForTopNDD(Hashtable allDDTable, String topNKeys, ArrayList all, String pageType) {
		// Builds the two-level table group URL -> page type -> entries, where each entry is [sort
		// value, page-view key]. Example: two slow Page views of /a/ give
		// {/a/={Page=[[2100.0,k1],[4500.0,k2]]}}.
		try {
			Hashtable pageTypeTable = new Hashtable();
			ArrayList requestList;
			if (allDDTable.containsKey(topNKeys)) {
				pageTypeTable = (Hashtable) allDDTable.get(topNKeys);
				if (pageTypeTable.containsKey(pageType)) {
					requestList = (ArrayList) pageTypeTable.get(pageType);
					requestList.add(all);
					pageTypeTable.put(pageType, requestList);
					allDDTable.put(topNKeys, pageTypeTable);
				} else {
					requestList = new ArrayList();
					requestList.add(all);
					pageTypeTable.put(pageType, requestList);
					allDDTable.put(topNKeys, pageTypeTable);
				}

			} else {
				pageTypeTable = new Hashtable();
				requestList = new ArrayList();
				requestList.add(all);
				pageTypeTable.put(pageType, requestList);
				allDDTable.put(topNKeys, pageTypeTable);
			}
		} catch (Exception ex) {
			logger.error("[" + reportingName + "][" + entity
					+ "] Exception occured while collecting the all requests in allDDTable() in EgRUMBase : "
					+ ex.getMessage());
			logger.trace("[" + reportingName + "][" + entity
					+ "] Exception occured while collecting the all requests in allDDTable() in EgRUMBase : ", ex);
		}

	}




	/* This method is used for checking condition when top_N_DD_Limit is set */

	private Set getTopRequestDD(Hashtable allDDTable, String columnType, int topN_DD_Limit) {
		// For every group URL and page type, the entries are sorted descending through EgSorter
		// with the given column type and the first topN_DD_Limit keys are kept; -1 keeps all and 0
		// keeps none. The limit applies per bucket, so the set can hold many more keys than the
		// limit.
		ArrayList dummyList = new ArrayList();
		Set topNDDSet = new HashSet();
		Hashtable pageTypeTable = new Hashtable();
		try {
			if (allDDTable.isEmpty()) {
				return topNDDSet;
			}
			for (Enumeration allGrpUrl = allDDTable.keys(); allGrpUrl.hasMoreElements();) {
				String grpUrl = (String) allGrpUrl.nextElement();
				pageTypeTable = (Hashtable) allDDTable.get(grpUrl);

				for (Enumeration pageTypeKey = pageTypeTable.keys(); pageTypeKey.hasMoreElements();) {
					String pageType = (String) pageTypeKey.nextElement();
					dummyList = (ArrayList) pageTypeTable.get(pageType);

					EgSorter egSort = new EgSorter(dummyList, 2);
					dummyList = (ArrayList) egSort.sort(1, columnType, "desc");
					for (int m = 0; m < dummyList.size(); m++) {

						if (topN_DD_Limit == -1 || m < topN_DD_Limit) {
							ArrayList arrList = (ArrayList) dummyList.get(m);
							String healthyGuid = (String) arrList.get(1);
							topNDDSet.add(healthyGuid);
						}

					}
				}

			}
		} catch (Exception ex) {
			logger.error("[" + reportingName + "][" + entity + "] Exception occured in getTopRequestDD() in EgRUMBase : "
					+ ex.getMessage());
			logger.trace("[" + reportingName + "][" + entity + "] Exception occured in getTopRequestDD() in EgRUMBase : ",
					ex);
		}

		return topNDDSet;
	}


	
	/**
	 * Builds a group URL from chosen path segments. Example: url_level "1,2" with path
	 * "/a/b/c.html" (segments "", a, b, c.html) gives "/a/b/". url_level "3" gives "/c.html"
	 * because a dot in the last chosen segment drops the trailing slash. On any failure it logs
	 * and returns null.
	 */
	private String getGroupUrl(String mesurl, String url_level) {
		String groupUrl = null;
		try {
			String segIndex[] = url_level.split(",");

			// The indexes are sorted as strings, so "10" sorts before "2" and segments are taken
			// in that order.
			Arrays.sort(segIndex);

			URL url = new URL(mesurl);

			String path = url.getPath();

			String segments[] = path.split("/");
			int numOfSeg = segments.length, numOfSegIndx = segIndex.length;
			StringBuilder strBuild = new StringBuilder("/");
			int lastSegIndx = 0;
			int nextIndex;

			for (int i = 0; i < numOfSegIndx; i++) {

				nextIndex = Integer.parseInt(segIndex[i].trim());

				// Index 0 (the empty part before the leading slash) and indexes past the last
				// segment are ignored.
				if (nextIndex < numOfSeg && nextIndex > 0) {
					lastSegIndx = nextIndex;
					strBuild.append(segments[nextIndex]);
					strBuild.append('/');
				}
			}

			// When no index selected a segment, the last segment of the path is used.
			if (strBuild.length() == 1 && numOfSeg != 0) {
				lastSegIndx = numOfSeg - 1;
				strBuild.append(segments[numOfSeg - 1]);
				strBuild.append('/');
			}

			if (lastSegIndx != 0 && segments[lastSegIndx].contains(".")) {
				groupUrl = strBuild.substring(0, (strBuild.length() - 1));
				return groupUrl;
			}

			groupUrl = strBuild.toString();
		} catch (Exception ex) {
			logger.error("[" + reportingName + "][" + entity
					+ "] Exception occured in parsing group URL in EgRUMBase : " + ex.getMessage());
			logger.trace("[" + reportingName + "][" + entity
					+ "] Exception occured in parsing group URL in EgRUMBase : ", ex);

		}

		return groupUrl;
	}



/**
 * This method is used for changing double value to Double value
 * 
 * @param x
 * @return dObj
 */
	public Double changedoubleToDoubleVal(double x) {
		Double dObj = new Double(0);

		try {
			dObj = new Double(x);

		} catch (Exception ex) {
			logger.error("[" + reportingName + "][" + entity
					+ "] Exception occured while parsing the double value in EgRUMBase : " + ex.getMessage());
			logger.trace("[" + reportingName + "][" + entity
					+ "] Exception occured while parsing the double value in EgRUMBase : ", ex);

		}
		return dObj;
	}


	/**
	 * This is used to change String Value to double Value
	 * 
	 * @param x
	 * @return dObj
	 */
	public Double changeStringToDoubleVal(String x) {
		// Returns 0.0 for null or non-numeric text and logs at debug level only. The marker "-5"
		// parses to -5.0, so absent timings stay -5 in the records.
		double dbl = 0.0;
		Double dObj = new Double(0);
		try {
			dbl = Double.parseDouble(x);

			dObj = new Double(dbl);
		} catch (Exception ex) {
			logger.debug("[" + reportingName + "][" + entity
					+ "] Exception occured while parsing the String value in EgRUMBase : " + ex.getMessage());
			logger.trace("[" + reportingName + "][" + entity
					+ "] Exception occured while parsing the String value in EgRUMBase : ", ex);

		}
		return dObj;
	}


	/**
	 * Returns defaultValue for null or non-integer text. Example: "1.0" gives defaultValue,
	 * because Integer.parseInt does not accept a decimal point.
	 */
	private int changeStringToIntegerVal(String x, int defaultValue) {
		int output = defaultValue;
		try {
			output = Integer.parseInt(x);
		} catch (Exception ex) {
			output = defaultValue;
			logger.debug("[" + reportingName + "][" + entity
					+ "] Exception occured while parsing the String value to Integer  : " + x);
		}
		return output;
	}


	/**
	 * Converts a date string from one format to another
	 * 
	 * @param dateStr
	 * @param oldDateFormat
	 * @param newDateFormat
	 * @return the reformatted date, or an empty string if parsing fails
	 */

	public String getEgSorterDate(String dateStr,String oldDateFormat,String newDateFormat) {
		// Converts between the two patterns and returns "" when parsing fails, which gives that
		// error entry an empty sort value.
		String date = "";
		try {
			
			SimpleDateFormat collectorSDF = new SimpleDateFormat(oldDateFormat);
			SimpleDateFormat egSorterSDF = new SimpleDateFormat(newDateFormat);
			Date dat = collectorSDF.parse(dateStr);
			date = egSorterSDF.format(dat);

		} catch (Exception ex) {
			logger.error("[" + reportingName + "][" + entity
					+ "] Exception occured while using egSorter in EgRUMBase : " + ex.getMessage());
			logger.trace("[" + reportingName + "][" + entity
					+ "] Exception occured while using egSorter in EgRUMBase : ", ex);
		}
		return date;
	}


	public static int getLineNumber() {
		// Stack element 0 is getStackTrace and element 1 is this method, so element 2 is the
		// caller's line.
		return Thread.currentThread().getStackTrace()[2].getLineNumber();
	}


	public boolean isDDSent(String entity) {
		 // Reads the flag set in computeValues for this service and entity. True means detail
		 // diagnosis is disabled or another entity already claimed the period.
		 boolean DDStatus = (boolean)EgRUMBase.SendDDStatusMap.get(serviceName +":"+ entity);
	        return DDStatus;
	}


	public boolean isTotalRequestDDNeed() {
	        boolean status = (boolean) EgRUMBase.totalRequestDDTable.get(serviceName);
	        return status;
	}


    /**
     * Always returns a non-empty table: the summary's "application" table when it exists and has
     * entries, otherwise a single empty RUMSummaryData under the reporting name.
     */
    public Hashtable getApplicatonStatistics() {

        Hashtable resultTable = (Hashtable) resultData.get(serviceName);
        if (resultTable != null && resultTable.get("application") instanceof Hashtable) {
            Hashtable table = (Hashtable) resultTable.get("application");
            if (!table.isEmpty()) {
                return table;
            }
            Hashtable ht = new Hashtable();
            ht.put(reportingName, new RUMSummaryData());
            return ht;
        }
        Hashtable ht = new Hashtable();
        ht.put(reportingName, new RUMSummaryData());
        return ht;
    }



	/**
	 * Each entry's list carries the category tables by position: 0 application, 1 browser, 2
	 * device, 3 country, 4 entireLocation, 5 region, 6 group, 7 pageType. resultData is
	 * overwritten for each key, so the table of the last key enumerated is the one kept.
	 */
	private void formatNewCollectorData(Hashtable resultDataTable) {
		Enumeration resultDatakeys = resultDataTable.keys();
		while (resultDatakeys.hasMoreElements()) {
			String key = (String) resultDatakeys.nextElement();
			ArrayList all = (ArrayList) resultDataTable.get(key);
			Hashtable summarizedData = new Hashtable();
			summarizedData.put("pageType", all.get(7));
			summarizedData.put("browser", all.get(1));
			summarizedData.put("device", all.get(2));
			summarizedData.put("country", all.get(3));
			summarizedData.put("entireLocation", all.get(4));
			summarizedData.put("region", all.get(5));
			summarizedData.put("group", all.get(6));
			summarizedData.put("application", all.get(0));
			resultData.put(this.serviceName, summarizedData);
		}
	}

   /**
    * Returns the flag recorded by convertDDAndResourceDetails for the GUID, and false when no
    * list-style data was ever converted for it.
    */
   private boolean checkNewCollector(String serviceNameAsGuid) {
	   Boolean resultObj = serviceNameNewCollectorMapping.get(serviceNameAsGuid);
	    if(resultObj != null) {
	    	logger.debug("[{}][{}] checkNewCollector() serviceNameAsGuid {} serviceNameNewCollectorMapping : {}",reportingName,entity,serviceNameAsGuid,serviceNameNewCollectorMapping);
	    	return resultObj.booleanValue();
	    }
	    else {
	 	   return false;
	    }
     }



    /**
     * Returns an empty map when the service has no summary. When the summary lacks an
     * "application" entry, isEmpty on null throws, the exception is logged and null is returned.
     */
    public Map getApplicationStatisticsMap() {
        Map finalMap = new HashMap();
        Hashtable resultTable = (Hashtable) resultData.get(serviceName);
        try {
            if (resultTable == null) {
                return finalMap;
            }
            finalMap = (Map) resultTable.get("application");

            if (finalMap.isEmpty()) {
                return finalMap;
            }
            return finalMap;
        } catch (Exception e) {
            logger.error("[{}][{}] Exception while categorizing the application in EgRUMBase :{}", reportingName,
                    entity, e.getMessage());

        }
        return finalMap;
    }


    /**
     * Same lookup for "group": empty map without a summary, and null when the entry is missing.
     */
    public Map getGroupStatisticsMap() {
        Map finalMap = new HashMap();
        Hashtable resultTable = (Hashtable) resultData.get(serviceName);
        try {
            if (resultTable == null) {
                return finalMap;
            }
            finalMap = (Map) resultTable.get("group");
            if (finalMap.isEmpty()) {
                return finalMap;
            }
            return finalMap;
        } catch (Exception e) {
            logger.error("[{}][{}] Exception while categorizing the Group url in EgRUMBase :{}", reportingName, entity,
                    e.getMessage());

        }
        return finalMap;
    }


    /**
     * Same lookup for "browser": empty map without a summary, and null when the entry is missing.
     */
    public Map getBrowserStatisticsMap() {
        Map finalMap = new HashMap();
        Hashtable resultTable = (Hashtable) resultData.get(serviceName);
        try {
            if (resultTable == null) {
                return finalMap;
            }
            finalMap = (Map) resultTable.get("browser");
            if (finalMap.isEmpty()) {
                return finalMap;
            }
            return finalMap;
        } catch (Exception e) {
            logger.error("[{}][{}] Exception while categorizing the Browser in EgRUMBase :{}", reportingName, entity,
                    e.getMessage());

        }
        return finalMap;
    }


    /**
     * Same lookup for "device". updateDeviceCountForAppTest relies on the null result to write
     * three zero counts.
     */
    public Map getDeviceStatisticsMap() {
        Map finalMap = new HashMap();
        Hashtable resultTable = (Hashtable) resultData.get(serviceName);
        try {
            if (resultTable == null) {
                return finalMap;
            }
            finalMap = (Map) resultTable.get("device");
            if (finalMap.isEmpty()) {
                return finalMap;
            }
            return finalMap;
        } catch (Exception e) {
            logger.error("[{}][{}] Exception while categorizing the Device in EgRUMBase :{}", reportingName, entity,
                    e.getMessage());

        }
        return finalMap;
    }


    /**
     * Same lookup for "pageType": empty map without a summary, and null when the entry is missing.
     */
    public Map getPageTypeStatisticsMap() {
        Map finalMap = new HashMap();
        Hashtable resultTable = (Hashtable) resultData.get(serviceName);
        try {
            if (resultTable == null) {
                return finalMap;
            }
            finalMap = (Map) resultTable.get("pageType");
            if (finalMap.isEmpty()) {
                return finalMap;
            }
            return finalMap;
        } catch (Exception e) {
            logger.error("[{}][{}] Exception while categorizing the Page in EgRUMBase :{}", reportingName, entity,
                    e.getMessage());

        }
        return finalMap;
    }


    /**
     * Same lookup for "entireLocation": empty map without a summary, and null when the entry is
     * missing.
     */
    public Map getLocationStatisticsMap() {
        Map finalMap = new HashMap();
        Hashtable resultTable = (Hashtable) resultData.get(serviceName);
        try {
            if (resultTable == null) {
                return finalMap;
            }
            finalMap = (Map) resultTable.get("entireLocation");
            if (finalMap.isEmpty()) {
                return finalMap;
            }
            return finalMap;
        } catch (Exception e) {
            logger.error("[{}][{}] Exception while categorizing the Location in EgRUMBase :{}", reportingName, entity,
                    e.getMessage());

        }
        return finalMap;
    }


    /**
     * Same lookup for "country": empty map without a summary, and null when the entry is missing.
     */
    public Map getCountryStatisticsMap() {
        Map finalMap = new HashMap();
        Hashtable resultTable = (Hashtable) resultData.get(serviceName);
        try {
            if (resultTable == null) {
                return finalMap;
            }
            finalMap = (Map) resultTable.get("country");
            if (finalMap.isEmpty()) {
                return finalMap;
            }
            return finalMap;
        } catch (Exception e) {
            logger.error("[{}][{}] Exception while categorizing the Country in EgRUMBase :{}", reportingName, entity,
                    e.getMessage());

        }
        return finalMap;
    }


    /**
     * Same lookup for "region": empty map without a summary, and null when the entry is missing.
     */
    public Map getRegionStatisticsMap() {
        Map finalMap = new HashMap();
        Hashtable resultTable = (Hashtable) resultData.get(serviceName);
        try {
            if (resultTable == null) {
                return finalMap;
            }
            finalMap = (Map) resultTable.get("region");
            if (finalMap.isEmpty()) {
                return finalMap;
            }
            return finalMap;
        } catch (Exception e) {
            logger.error("[{}][{}] Exception while categorizing the Region in EgRUMBase :{}", reportingName, entity,
                    e.getMessage());

        }
        return finalMap;
    }

    
	/**
	 * Returns null when the node does not convert; callers skip that entry.
	 */
	private RUMAggregateStats convertJsonNode(JsonNode rumStatJson) {
		RUMAggregateStats rumStat = null;
		try {
			rumStat = objectMapper.convertValue(rumStatJson, RUMAggregateStats.class);
		} catch (Exception e) {
			logger.error("[{}][{}] JsonNode conversion failed for serviceName {} :{}", reportingName, entity, serviceName,
					e);
		}
		return rumStat;
	}

  
    /**
     * dList is the service's entry in the response and dataList is the full response list. The
     * method records that list-style data arrived, merges the error, slow and healthy beacons into
     * one list, collects resource timing per page GUID, and stores these together with the JS
     * errors in newCollectorDD under the reporting name.
     */
    private void convertDDAndResourceDetails(String serviceNameAsGuid, List dataList, ArrayList dList){
        if(dList != null ){
            
            // Element 0 of the service's entry maps category keys to aggregates. Each one that
            // converts marks the GUID as list-style, which checkNewCollector later returns to
            // computeRows.
            Map<String,JsonNode> testStatsJson = (Map<String,JsonNode>) dList.get(0);
            for(Map.Entry<String, JsonNode> entry : testStatsJson.entrySet()){
                JsonNode rumStatJson = entry.getValue();
                RUMAggregateStats rumStat = convertJsonNode(rumStatJson);
                if(rumStat == null)continue;
                logger.debug("[{}] Total Beacons={} Normal={} Slow={} and Error={}", reportingName,rumStat.getPageViews(), rumStat.getPageViews()-rumStat.getSlowPageViews()-rumStat.getErrorPageViews(),rumStat.getSlowPageViews(),rumStat.getErrorPageViews());

                serviceNameNewCollectorMapping.put(serviceNameAsGuid, true);
            }
            
            // Element 1 of the response holds the detail lists in the order error, slow, healthy;
            // element 2 holds the JS errors.
            ArrayList ddList = (ArrayList) dataList.get(1);
            HashMap resourceDetailsMap = new HashMap();
            ArrayList detailsList = new ArrayList();
            ArrayList healthyDDList = new ArrayList();
            
            if(ddList != null && ddList.size() > 0){

                int healthyDDCounter = 0, slowDDCounter = 0, errorDDCounter = 0;
                // Diagnostic Information
                healthyDDList =(ArrayList) ddList.get(2);
                ArrayList slowDDList = (ArrayList) ddList.get(1);
                ArrayList errorDDList = (ArrayList) ddList.get(0);
                
                if(healthyDDList != null)
                    healthyDDCounter = healthyDDList.size();
                if(slowDDList != null)
                    slowDDCounter = slowDDList.size();
                if(errorDDList != null)
                    errorDDCounter = errorDDList.size();

                // For every beacon with resource timing, the first and last characters are dropped
                // (the code expects the value wrapped in quotes) and backslashes are removed.
                // Example: "\"[{\\\"n\\\":1}]\"" becomes [{"n":1}]. The result is keyed by the
                // beacon's rgd.
                for(int i=0;i<ddList.size();i++){
                    ArrayList tempArr = (ArrayList) ddList.get(i);
                    for(int j=0;j<tempArr.size();j++){   
                        try{
                            JsonNode jsonNode = (JsonNode)tempArr.get(j);

                            RUMBeacon beacon = objectMapper.convertValue(jsonNode, RUMBeacon.class);

                            // Resource Details
                            String resourceDetails = beacon.getRt();
                            if(resourceDetails != null && resourceDetails.length() > 0){
                                int index = resourceDetails.lastIndexOf("\"");
                                if(index > 0)
                                    resourceDetails = resourceDetails.substring(1,resourceDetails.lastIndexOf("\""));
                                resourceDetails = resourceDetails.replaceAll("\\\\","");
                                resourceDetailsMap.put(beacon.getRgd(),resourceDetails);
                            }
                        }catch(Exception e){
                            logger.trace("[{}][{}] Updating ResourceDetails failed for serviceName {} :{}",reportingName,entity,serviceName, e);
                            logger.error("[{}][{}] Updating ResourceDetails failed for serviceName {} :{}",reportingName,entity,serviceName, e.getMessage());
                        }
                    }
                }
                // The healthy list becomes the merged list, so healthyDDCounter still holds the
                // healthy count from before the merge.
                healthyDDList.addAll(slowDDList);
                healthyDDList.addAll(errorDDList);
                logger.debug("[{}] Normal DDs={} Slow DDs={} Error DDs={}", reportingName, healthyDDCounter, slowDDCounter, errorDDCounter);
            }

            ArrayList jsErrorList = (ArrayList) dataList.get(2);
            if(jsErrorList != null && jsErrorList.size() > 0){
                // Only the first element of the JS error list is kept.
                jsErrorList = (ArrayList) jsErrorList.get(0);
                logger.trace("jsErrorList {}", jsErrorList);
            }

            detailsList.add(healthyDDList);
            detailsList.add(resourceDetailsMap);
            detailsList.add(jsErrorList);

            newCollectorDD.put(reportingName, detailsList);
            
            if (dataList != null) {
                // A fourth response element "sendConfig" resets firstTime, so the next period
                // resends the cutoffs and the geo XML file.
                if (dataList.size() == 4) {
                    String isSendConfig = (String) dataList.get(3); // This Will Return Send Config
                    if (isSendConfig.equalsIgnoreCase("sendConfig")) {
                        firstTime = false;
                        logger.debug("Message recieved from eG RUM Collector to send config in the next measurement cycle for {}",reportingName);
                    }
                }
            }
            
            logger.debug("[{}][{}] DD for new Collector = {}", reportingName, entity, newCollectorDD);
        }
    }


    /**
      * This method is used to get top requests
      */
    public Hashtable getTopNGroupUrlRequest(Hashtable ht){
        // Input maps group URL to [value, RUMSummaryData]. The entries are sorted descending and
        // mapped back to URLs by equals on the summary, so every group URL of the input ends up in
        // the result.
        ArrayList dummyList = new ArrayList();
        ArrayList innerList = new ArrayList();;
        Hashtable dummy = new Hashtable();
        Hashtable finalHT = new Hashtable();
        try{
            if(ht.isEmpty()){
                return finalHT;    // empty table
            }
            Iterator itr = ht.keySet().iterator();
            String grpUrl;
            while(itr.hasNext()){
                grpUrl = (String) itr.next();
                innerList = (ArrayList) ht.get(grpUrl);
                RUMSummaryData obj = (RUMSummaryData) innerList.get(1);
                dummyList.add(innerList);
                dummy.put(grpUrl,obj);
            }
            EgSorter egSort = new EgSorter(dummyList,2);
            dummyList = (ArrayList) egSort.sort(1,"Double","desc");
            for(int m=0;m<dummyList.size();m++){
                 ArrayList arrList =(ArrayList) dummyList.get(m);
                 RUMSummaryData obj = (RUMSummaryData) arrList.get(1);
                 Iterator dummyItr = dummy.keySet().iterator();
                 while(dummyItr.hasNext()){
                     String url = (String) dummyItr.next();
                     RUMSummaryData dummyObj = (RUMSummaryData) dummy.get(url);
                     if(obj.equals(dummyObj)){
                        finalHT.put(url,obj);
                     }
                 }
            }
            return finalHT;
        }catch(Exception ex){
           logger.error("[" + reportingName + "][" + entity + "] Exception occured in getTopNGroupUrlRequest() in EgRUMBase : " + ex.getMessage());
           logger.trace("[" + reportingName + "][" + entity + "] Exception occured in getTopNGroupUrlRequest() in EgRUMBase : ",ex);
        }
        return finalHT;
    }


    /**
     * This is method is used to categorise TopN info on group url testcard
     */
    public Hashtable getGroupStatistics(){
        // Returns an empty table without a summary and null when "group" is not a Hashtable.
        // Otherwise it ranks group URLs by hit count, average load time and error percentage,
        // leaving out URLs with 0.0 error percentage, and merges the three rankings.
        Hashtable finalTable = new Hashtable();
        Hashtable resultTable = (Hashtable) resultData.get(serviceName);
        try{
            if(resultTable == null){
                return finalTable;
            }else{
                if(!(resultTable.get("group") instanceof Hashtable)){
                    return null;
                }
            }
            Hashtable table = (Hashtable) resultTable.get("group");
            if(table != null){
                Hashtable errPercentageTable = new Hashtable();
                Hashtable reqCountTable = new Hashtable();
                Hashtable avgPageLoadTimeTable = new Hashtable();
                Iterator itr = table.keySet().iterator();

                while(itr.hasNext()){
                    ArrayList dummyList = null;
                    String groupUrl = (String) itr.next();
                    RUMSummaryData obj = (RUMSummaryData) table.get(groupUrl);
                    Double errorPercentage = obj.getErrorPercentage();
                    if(errorPercentage != 0.0){
                        dummyList = new ArrayList();
                        dummyList.add(errorPercentage);
                        dummyList.add(obj);
                        errPercentageTable.put(groupUrl,dummyList);
                    }
                    Double requestCount = obj.getRequestCount();
                    dummyList = new ArrayList();
                    dummyList.add(requestCount);
                    dummyList.add(obj);
                    reqCountTable.put(groupUrl,dummyList);
                    Double avgPageLoadTime = obj.getAveragePageLoadTime();
                    dummyList = new ArrayList();
                    dummyList.add(avgPageLoadTime);
                    dummyList.add(obj);
                    avgPageLoadTimeTable.put(groupUrl,dummyList);
                }
                Hashtable hitCountTbl = new Hashtable();
                Hashtable pageLoadTbl = new Hashtable();
                Hashtable errorPercentageTbl = new Hashtable();
                if(!reqCountTable.isEmpty()){
                    hitCountTbl = getTopNGroupUrlRequest(reqCountTable);  // top N hits count
                }
                if(!avgPageLoadTimeTable.isEmpty()){
                    pageLoadTbl = getTopNGroupUrlRequest(avgPageLoadTimeTable); // top N page load time
                }
                if(!errPercentageTable.isEmpty()){
                    errorPercentageTbl = getTopNGroupUrlRequest(errPercentageTable); // top N error percentage
                }
                finalTable = finalDDForGroupUrlTest(hitCountTbl,pageLoadTbl,errorPercentageTbl);
                return finalTable;
            }
        }catch(Exception ex){
           logger.error("[" + reportingName + "][" + entity + "] Exception while categorizing the Group url in EgRUMBase : " + ex.getMessage());
           logger.trace("[" + reportingName + "][" + entity + "] Exception while categorizing the Group url in EgRUMBase : ",ex);
        }
        return finalTable;
    }


    /**
     * used to get top N request column wise in DD
     */
     public Hashtable finalDDForGroupUrlTest(Hashtable hitTable,Hashtable pgLoadTable, Hashtable errTable){
        // Tags each URL with the tables it appears in: "1" for hits, "2" for page load and "3" for
        // error percentage, concatenated in that order. Example: a URL in the hit and error tables
        // maps to [summary, "13"].
        Hashtable ht = new Hashtable();
        Set set = new HashSet();
        try{
            ArrayList dummyList = Collections.list(hitTable.keys());
            set.addAll(dummyList);
            dummyList = Collections.list(pgLoadTable.keys());
            set.addAll(dummyList);
            dummyList = Collections.list(errTable.keys());
            set.addAll(dummyList);
            ArrayList list = new ArrayList(set);
            for(int i=0;i<list.size();i++){
                ArrayList al = null;
                String value= "";
                String url = (String) list.get(i);
                StringBuffer sbf = new StringBuffer();
                 if(hitTable.containsKey(url)){
                    RUMSummaryData obj1 = (RUMSummaryData) hitTable.get(url);
                    sbf.append("1");
                    value = sbf.toString();
                    al = new ArrayList();
                    al.add(obj1);
                    al.add(value);
                    ht.put(url,al);
                }
                if(pgLoadTable.containsKey(url)){
                    RUMSummaryData obj2 = (RUMSummaryData) pgLoadTable.get(url);
                    sbf.append("2");
                    value = sbf.toString();
                    al = new ArrayList();
                    al.add(obj2);
                    al.add(value);
                    ht.put(url,al);
                }
                if(errTable.containsKey(url)){
                    RUMSummaryData obj3 = (RUMSummaryData) errTable.get(url);
                    sbf.append("3");
                    value = sbf.toString();
                    al = new ArrayList();
                    al.add(obj3);
                    al.add(value);
                    ht.put(url,al);
                }
           }
            return ht;
        }catch(Exception ex){
            logger.error("[" + reportingName + "][" + entity + "] Exception occured in finalDDForGroupUrlTest() in EgRUMBase : " + ex.getMessage());
            logger.trace("[" + reportingName + "][" + entity + "] Exception occured in finalDDForGroupUrlTest() in EgRUMBase : ",ex);
        }
        return ht;
    }


    /**
     * This method is used to get information based on browsers
     * */
    public Hashtable getBrowserStatistics(){
        // Returns null without a summary or when "browser" is not a Hashtable, unlike
        // getBrowserStatisticsMap, which returns an empty map when the summary is missing.
        Hashtable resultTable = (Hashtable) resultData.get(serviceName);
        Hashtable table = null;
        if((resultTable != null) && (resultTable.get("browser") instanceof Hashtable)){
            table = (Hashtable) resultTable.get("browser");
        }else{
            return null;
        }
        return table;
    }


    /**
     * This method is used to get information based on devices
     * */
    public Hashtable getDeviceStatistics(){
        // Returns null without a summary or when "device" is not a Hashtable.
        Hashtable resultTable = (Hashtable) resultData.get(serviceName);
        Hashtable table = null;
        if((resultTable != null) && (resultTable.get("device") instanceof Hashtable)){
            table = (Hashtable) resultTable.get("device");
        }else{
            return null;
        }
        return table;
    }


    /**
     * This method is used to get information based on pageType
     * */
    public Hashtable getPageStatistics(){
        // Returns null without a summary or when "pageType" is not a Hashtable.
        Hashtable resultTable = (Hashtable) resultData.get(serviceName);
        Hashtable table = null;
        if((resultTable != null) && (resultTable.get("pageType") instanceof Hashtable)){
            table = (Hashtable) resultTable.get("pageType");
        }else{
            return null;
        }
        return table;
    }


    /**
     * This method is used to get information based on location
     * */
    public Hashtable getLocationStatistics(){
        // Returns null without a summary or when "entireLocation" is not a Hashtable.
        Hashtable resultTable = (Hashtable) resultData.get(serviceName);
        Hashtable table = null;
        if((resultTable != null) && (resultTable.get("entireLocation") instanceof Hashtable)){
            table = (Hashtable) resultTable.get("entireLocation");
        }else{
            return null;
        }
        return table;
    }


    /**
     * This method is used to get information based on region
     * */
    public Hashtable getRegionStatistics(){
        // Returns null without a summary or when "region" is not a Hashtable.
        Hashtable resultTable = (Hashtable) resultData.get(serviceName);
        Hashtable table = null;
        if((resultTable != null) && (resultTable.get("region") instanceof Hashtable)){
            table = (Hashtable) resultTable.get("region");
        }else{
            return null;
        }
        return table;
    }


    /**
     * This method is used to get information based on country
     * */
    public Hashtable getCountryStatistics(){
        // Returns null without a summary or when "country" is not a Hashtable.
        Hashtable resultTable = (Hashtable) resultData.get(serviceName);
        Hashtable table = null;
        if((resultTable != null) && (resultTable.get("country") instanceof Hashtable)){
            table = (Hashtable) resultTable.get("country");
        }else{
            return null;
        }
        return table;
    }


    /**
     * This method is used to categorise keyTransaction
     * and return key transaction list
     * */
    public Hashtable getKeyTransactionStatistics(){
        // With a summary, returns its "keyTransaction" entry, which may be null. Without one, it
        // returns a placeholder per configured pattern, named by the text before the first ':' or
        // '='. Example: "Login:/app/login*" gives "Login".
        Hashtable resultTable = (Hashtable) resultData.get(serviceName);
        Hashtable table;
        if(resultTable != null){
            table = (Hashtable) resultTable.get("keyTransaction");
            return table;
        }else{
            Hashtable ht = new Hashtable();
            String dscName = "";
            if(keyTransactionPatterns.containsKey(reportingName)){
                ArrayList patternList = (ArrayList) keyTransactionPatterns.get(reportingName);
                for(int pl=0;pl<patternList.size();pl++){
                    String urlPattern = (String) patternList.get(pl);
                    if(urlPattern != null){
                        if(urlPattern.indexOf(":")>-1){
                            dscName = urlPattern.substring(0,urlPattern.indexOf(":"));
                        }else if(urlPattern.indexOf("=")>-1){
                            dscName = urlPattern.substring(0,urlPattern.indexOf("="));
                        }
                    }
                  ht.put(dscName,new RUMSummaryData());
                }
                return ht;
            }
            return ht;
        }
    }


     /**
      * This method is used to get Previous RunTime
      */
    private long getPrevRunTime(){
        // Returns 0 when no time is stored under the reporting name, which makes the first
        // computeValues call start a period.
        String lastRunTimeObj = getPreviousCount(rumInfoProps, reportingName);
        long lastRunTime = 0;

        if(lastRunTimeObj != null){
            lastRunTime = Long.parseLong(lastRunTimeObj);
        }
        return lastRunTime;
    }

     /**
      * This method is used to store Last Run Time in Properties File
      */
     private void setLastRunTime(long time){
        // Stores the time under the reporting name in the shared last-run file.
        String timeAsString = String.valueOf(time);
        setCurrentCount(timeAsString, rumInfoProps, reportingName);
    }


	/**
	 * Posts urlParameters to the collector and returns its response list, or an empty list on
	 * timeout, non-200 status or exception. Before that it may upload the geo XML file. A 200
	 * response sets firstTime to true; a non-200 response sets it to false.
	 */
	private ArrayList getDataFromUrlConnection() {

		logger.debug("[" + reportingName + "]" + "[" + entity + "] "
				+ "inside getDataFromUrlConnection : ");

		flagTable.put(reportingName, "true");

		HttpURLConnection connection = null;
		HttpURLConnection geoXMLConnection = null;
		ConnectionThread connThread = null;
		ConnectionThread geoXMLConnThread = null;

		ArrayList data = new ArrayList();
		int i_proxyPort = 0;

		try {

			URL postUrl = new URL(urlString);
			if (useProxy == true) {
				logger.debug("[" + reportingName + "]" + "[" + entity + "] "
						+ "useProxy is enabled ");
				if (useProxyAuthentication == true) {

					logger.debug("[" + reportingName + "]" + "[" + entity + "] "
							+ "Setting proxy authentication properties !!!");

					// Authenticator.setDefault is process-wide, so these proxy credentials answer
					// every authentication challenge in the JVM from now on.
					Authenticator.setDefault(new Authenticator() {

						@Override
						protected PasswordAuthentication getPasswordAuthentication() {
							return new PasswordAuthentication(proxyUsername,
									proxyPassword.toCharArray());
						}

					});
				}
				// A missing port leaves 0; a non-numeric port throws, which ends the fetch with an
				// empty result.
				if (proxyPort != null) {
					i_proxyPort = Integer.parseInt(proxyPort.trim());
				}
				SocketAddress addr = new InetSocketAddress(proxyHost, i_proxyPort);
				Proxy proxy = new Proxy(Proxy.Type.HTTP, addr);

				logger.debug("[" + reportingName + "]" + "[" + entity + "] "
						+ "Creating connection to collector with proxy !!!");

				connection = (HttpURLConnection) postUrl.openConnection(proxy);

			}
			else {
				logger.debug("[" + reportingName + "]" + "[" + entity + "] "
						+ "Creating connection to collector without proxy !!!");

				connection = (HttpURLConnection) postUrl.openConnection();
			}

			/*
			 * The GeoXml file is sent to the collector until a request has succeeded,
			 * and again whenever the file has been modified since.
			 */
			String geoXMLFile = geoXmlFileName(serviceName);
			// Because of the short circuit, checkLastModifiedTime runs only when firstTime is
			// true. Before the first success the file is sent on every fetch and the stored
			// modified time is not updated.
			if ((firstTime == false || checkLastModifiedTime(geoXMLFile, serviceName)) && (geoXMLFile != null && geoXMLFile.length() > 0)) {

				String geoXmlFileLocation = EgInstallInfo.getInstallDir()+ "/agent/config/GeoXmlFiles/" + geoXMLFile;

				File myFile = new File(geoXmlFileLocation);

				URL geoXML = new URL(geoXmlUrlString);

				geoXMLConnection = (HttpURLConnection) geoXML.openConnection();

				geoXMLConnection.setRequestMethod("POST");
				geoXMLConnection.setRequestProperty("Content-Type", "application/xml");

				geoXMLConnection.setRequestProperty("Content-Length", ""+ (int) myFile.length());
				geoXMLConnection.setRequestProperty("Content-Language", "en-US");

				geoXMLConnection.setUseCaches(false);
				geoXMLConnection.setDoInput(true);
				geoXMLConnection.setDoOutput(true);

				geoXMLConnection.setConnectTimeout(5000);
				geoXMLConnection.setReadTimeout(60000);

				DataOutputStream os = null;
				InputStream in = null;

				try {

					// The file bytes pass through an ObjectOutputStream, whose constructor writes
					// its stream header before any of them.
					os = new DataOutputStream( new ObjectOutputStream(geoXMLConnection.getOutputStream()));

					byte[] bytes = new byte[2048];
					int count;
					in = new FileInputStream(geoXmlFileLocation);
					while ((count = in.read(bytes)) > 0)
					{
						os.write(bytes, 0, count);
					}

					os.flush();

				} catch (Exception e) {
					logger.error("Exception occured while sending the geoXML data {}", e);
				} finally {
					if(os != null) os.close();
					if(in != null) in.close();
				}

				geoXMLConnection.connect();

				// The geo upload's status is only logged. Its failure does not stop the data
				// request below.
				geoXMLConnThread = new ConnectionThread(geoXMLConnection, true, true);
				int geoXMLCode = 0;

				boolean geoXMLFlag = checkForTimeout(geoXMLConnThread);

				if (geoXMLFlag) {
					geoXMLCode = geoXMLConnThread.code;
					if (geoXMLCode != 200) {

						logger.error("["
								+ reportingName
								+ "]["
								+ entity
								+ "] "
								+ "Error opening connection to collector, status code is : "
								+ geoXMLCode + " URL is : " + geoXmlUrlString);
					}
				}

			}

			// Without a mapped geo file, the collector is asked to clear its copy and the stored
			// modified time is forgotten, so a file mapped later counts as new.
			if (geoXMLFile == null || geoXMLFile.length() <= 0) {

				urlParameters += "&clearXmlFile=true";

				geoXmlFileLastModifedTime.remove(serviceName);
			}

			connection.setRequestMethod("POST");

			connection.setRequestProperty(
					"Content-Type",
					"application/x-www-form-urlencoded");

			// Content-Length is the UTF-8 byte count, which can exceed the character count for
			// non-ASCII parameters.
			connection.setRequestProperty("Content-Length", ""
					+ Integer.toString(urlParameters.getBytes("UTF-8").length));
			connection.setRequestProperty("Content-Language", "en-US");

			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);

			connection.setConnectTimeout(5000);
			connection.setReadTimeout(60000);
			DataOutputStream wr = null;

			try {
				wr = new DataOutputStream(connection.getOutputStream());
				wr.write(urlParameters.getBytes("UTF-8"), 0,urlParameters.getBytes("UTF-8").length);
				wr.flush();
			} catch(Exception e) {
				logger.error("Exception occured while writing the URL Parameters {}", e);
			} finally {
				if (wr != null) wr.close();
			}

			logger.debug("[{}] Contacting RUM Collector, URL is {}", reportingName, postUrl);

			connection.connect();
			connThread = new ConnectionThread(connection, true, true);
			int code = 0;

			// The response code and data are read from the ConnectionThread only when
			// checkForTimeout reports it finished. On timeout, data stays the empty list and
			// firstTime is unchanged.
			boolean flag = checkForTimeout(connThread);
			if (flag) {
				code = connThread.code;
				if (code != 200) {

					logger.error("[" + reportingName + "][" + entity + "] "
							+ "Error opening connection to collector, status code is : "
							+ code + " URL is : " + urlString);
					firstTime = false;
				}
				else {
					data = connThread.data;
					firstTime = true;
				}
			}
		}

		catch (Exception ee) {
			// A failed fetch marks the reporting name "false" and returns whatever data holds,
			// which is an empty list unless the exception came after a success.
			flagTable.put(reportingName, "false");

			logger.error("[" + reportingName + "][" + entity + "] "
					+ "Exception while connecting to collector : "
					+ ee.getMessage());
			logger.trace("Exception while connecting to collector ...", ee);

		}
		finally {

			connThread = null;
			geoXMLConnThread = null;

		}

		return data;
	}
	

	/**
	 * Initialises an SSL context with null key and trust managers, which makes the JDK use its
	 * defaults, and installs its factory as the default for every HttpsURLConnection opened
	 * afterwards in the JVM.
	 */
	private void enableSsl() {

		EgSSL eg = EgSSL.getInstance();
		eg.enableSSL();
		SSLSocketFactory sf = (SSLSocketFactory) SSLSocketFactory.getDefault();
		SSLSocket sock = null;

		try {
			KeyManager km[] = null;
			TrustManager tma[] = null;
			SSLContext sc = SSLContext.getInstance("SSL");
			sc.init(km, tma, new SecureRandom());
			SSLSocketFactory sf1 = sc.getSocketFactory();
			HttpsURLConnection.setDefaultSSLSocketFactory(sf1);
		} catch (Exception ee) {

			logger.error("[" + reportingName + "]" + "[" + entity + "] "
					+ "Exception in EgRUMBase of enableSsl ... " + ee.getMessage()
					);

			logger.trace("[" + reportingName + "]" + "[" + entity + "] "
					+ "Exception in EgRUMBase of enableSsl ... ", ee);

		}
	}


	/**
	 * Polls the connection thread until it sets done, sleeping 250 ms per step clamped to the
	 * agent's sleep bounds. The wait is ten times EgConfigInfo.getResponseCodeTimeout, summed from
	 * measured sleeps. On timeout, or when the clock moves backwards, it interrupts the thread,
	 * waits 50 ms, stops it and returns false.
	 */
	private boolean checkForTimeout(ConnectionThread ct) {
		EgConfigInfo egConfig = new EgConfigInfo("agent");
		long timeout = 10L * EgConfigInfo.getResponseCodeTimeout;
		long totalSleepTime = 0;
		long sleepTime = 250;
		long minSleep = 50;

		while (true) {
			long curTime = System.currentTimeMillis();
			if (sleepTime < EgAgentCommon.minimumSleep) {
				sleepTime = EgAgentCommon.minimumSleep;
			} else if (sleepTime > EgAgentCommon.maxSleep) {
				sleepTime = EgAgentCommon.maxSleep;
			}
			try {
				Thread.currentThread().sleep(sleepTime);
			} catch (Exception eee) {
			}

			if (ct.done) {
				return true;
			}

			long now = System.currentTimeMillis();
			long actualSleep = now - curTime;
			totalSleepTime = totalSleepTime + actualSleep;
			if (totalSleepTime >= timeout) {
				ct.interrupt();
				try {
					Thread.currentThread().sleep(minSleep);
				} catch (Exception eee) {
				}
				ct.stop();
				return false;
			}
			if (actualSleep < 0) {
				ct.interrupt();
				try {
					Thread.currentThread().sleep(minSleep);
				} catch (Exception eee) {

				}

				ct.stop();
				return false;

			}

			// The last sleep is shortened to what remains of the timeout. Example: a 1000 timeout
			// with 900 slept gives a final sleep of 100, after which the remaining time is 0 and
			// the wait fails.
			long nextSleepTime = sleepTime;
			if ((timeout - totalSleepTime) < nextSleepTime) {
				nextSleepTime = (timeout - totalSleepTime);
			}
			sleepTime = nextSleepTime;
			if (sleepTime <= 0) {
				ct.interrupt();
				try {
					Thread.currentThread().sleep(minSleep);
				} catch (Exception eee) {

				}

				ct.stop();
				return false;

			}

		}
	}


	/**
	 * Sleeps until an absolute deadline, sleeping again for the remainder after any early wake-up,
	 * so the total is at least sleepPeriod.
	 */
	private void suspendForPeriod(long sleepPeriod) {
		long currentTime;
		long nextMeasureTime = System.currentTimeMillis() + sleepPeriod;
		while (sleepPeriod > 0) {
			try {

				Thread.sleep(sleepPeriod);
			} catch (Exception ee) {

				logger.error("[" + reportingName + "]" + "[" + entity + "] "
						+ "Exception occured while putting thread to sleep in EgRUMBase : "
						+ ee.getMessage());

				logger.trace("[" + reportingName + "]" + "[" + entity + "] "
						+ "Exception occured while putting thread to sleep in EgRUMBase : ", ee);

			}
			currentTime = System.currentTimeMillis();
			sleepPeriod = nextMeasureTime - currentTime;
		}
	}


	/**
	 * Loads the whole properties file, sets one key and writes it all back while holding Sync, so
	 * concurrent updates of other keys are not lost. The file must already exist; otherwise the
	 * error is logged and nothing is stored.
	 */
	private void setCurrentCount(String ss,String fileName, String key) {
		Properties RUMProps = new Properties();
		InputStream fis = null;
		try
		{
			synchronized (Sync)
			{
				fis = new FileInputStream(fileName);

				RUMProps.load(new BufferedInputStream(fis));
				RUMProps.setProperty(key, ss);
				try (OutputStream fos = new BufferedOutputStream(new FileOutputStream(fileName))) {
					RUMProps.store(fos, "eG RUM Monitor Information file <P> PLEASE DO NOT DELETE <P>");
				}
			}
		} catch(IOException e) {

			logger.error("["
					+ reportingName
					+ "]"
					+ "["
					+ entity
					+ "] "
					+ "Exception occured while while reading the "
					+ fileName
					+ " file in EgRUMBase : "
					+ e.getMessage());

			logger.trace("["
					+ reportingName
					+ "]"
					+ "["
					+ entity
					+ "] "
					+ "Exception occured while while reading the "
					+ fileName
					+ " file in EgRUMBase : ",e);

		} finally {
			if(fis != null) {

				try {
					fis.close();
				}
				catch(IOException e) {			
					logger.error("["
							+ reportingName
							+ "]"
							+ "["
							+ entity
							+ "] "
							+ "Error while closing the FileInputStream while reading "
							+ fileName
							+ " files in EgRUMBase : "
							+ e.getMessage());

					logger.trace("["
							+ reportingName
							+ "]"
							+ "["
							+ entity
							+ "] "
							+ "Error while closing the FileInputStream while reading "
							+ fileName
							+ " files in EgRUMBase : ",e);
				}
			}
		}		
	}


	/**
	 * Reads one key under Sync. Returns null when the key is absent or the file cannot be read.
	 */
	private String getPreviousCount(String fileName, String key){
		String s = null;
		Properties RUMProps = new Properties();

		InputStream fis = null;
		try {
			synchronized (Sync) {
				fis =  new FileInputStream(fileName);
				RUMProps.load(new BufferedInputStream(fis));
				s = RUMProps.getProperty(key);
			}

		} catch (IOException e) {	

			logger.error("["
					+ reportingName
					+ "]"
					+ "["
					+ entity
					+ "] "
					+ "Error while reading "
					+ fileName
					+ " files in EgRUMBase : "
					+ e.getMessage());

			logger.trace("["
					+ reportingName
					+ "]"
					+ "["
					+ entity
					+ "] "
					+ "Error while reading "
					+ fileName
					+ " files in EgRUMBase : ", e);
		} finally { 		 

			if(fis != null)  {
				try {
					fis.close();
				}
				catch(IOException e) {			
					logger.error("["
							+ reportingName
							+ "]"
							+ "["
							+ entity
							+ "] "
							+ "Error while closing the FileInputStream while reading "
							+ fileName
							+ " files in EgRUMBase : "
							+ e.getMessage());

					logger.trace("["
							+ reportingName
							+ "]"
							+ "["
							+ entity
							+ "] "
							+ "Error while closing the FileInputStream while reading "
							+ fileName
							+ " files in EgRUMBase : " , e);
				}
			}
		}
		return s;
	}


	/**
	 * Uses Locale.US, so month abbreviations in counter file names are English whatever the
	 * default locale. Returns null on failure.
	 */
	private String getCurrentDateAsString(String format) {
		String dateString = null;
		try {
			Date curDate = dateInfo.egetRealDate();
			SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.US);
			dateString = formatter.format(curDate);
		} catch (Exception e) {

			logger.error("["
					+ reportingName
					+ "]"
					+ "["
					+ entity
					+ "] "
					+ "Error occured while getting the Date as String in EgRUMBase : "
					+ e.getMessage());

			logger.trace("["
					+ reportingName
					+ "]"
					+ "["
					+ entity
					+ "] "
					+ "Error occured while getting the Date as String in EgRUMBase : ",e);

		}

		return dateString;

	}


	/**
	 * Creates the file only when missing. Creating a per-day counter file first deletes old
	 * counter files, so the cleanup runs once per new day per test.
	 */
	private void createFile(String fileName){
		try{

			File f = new File(fileName);
			if(!f.exists()) {

				if(fileName.indexOf("RUM_PageVisit_Counter_") >-1 ) {

					this.deleteLastNDaysFiles(filterFileName, propertyFileDirectory, NumberOfDays);
				}
				f.createNewFile();

				logger.debug("["	+ reportingName	+ "]"
						+ "["
						+ entity
						+ "] "
						+ "Creating a new Properties file with Name : "
						+ fileName);
			}
		} catch(Exception ex) {

			logger.error("["
					+ reportingName
					+ "]"
					+ "["
					+ entity
					+ "] "
					+ "Error while creating property file "
					+ fileName
					+ " files in EgRUMBase : "
					+ ex.getMessage());


			logger.trace("["
					+ reportingName
					+ "]"
					+ "["
					+ entity
					+ "] "
					+ "Error while creating property file "
					+ fileName
					+ " files in EgRUMBase : " , ex);

		}
	}

	/**
	 * Repeats requests until the collector reports no more data for the period, merging every page
	 * into one table. Page views of map-style responses are counted in present_request_count for
	 * the daily limit; list-style responses end after one request and are not counted.
	 */
	public  Hashtable getCurrentMeasurePeriodData() {
		Hashtable currentMesurePeriodDataTable = null;
		try {
			TimeZone timeZone = EgDateInfo.getRealTimeZone();
			String timeZoneID = timeZone.getID();


			present_request_count = 0;
			List dataList = new ArrayList();

			currentMesurePeriodDataTable = new Hashtable();

			String isNeedRequest = "true";
			while (isNeedRequest.equals("true")) {

				// The GUID is looked up again on each pass, so consecutive requests use the same
				// name as computeValues.
				IniFile inifile = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini");
				ArrayList data = getDataFromUrlConnection();
				if(data == null || data.isEmpty()){
					logger.debug("Data received from Rum Collector is empty for serviceName {}",serviceName);
				}else{
					logger.debug("Data received from Rum Collector for serviceName {} has size: {}",serviceName,data.size());
				}
				logger.debug("[{}] Response received from RUM Collector ",reportingName);
				String serviceNameAsGuid = inifile.getValue("RUM_ServiceName_Mapping", serviceName);
				if (serviceNameAsGuid == null || serviceNameAsGuid.length() <= 0) {
					serviceNameAsGuid = serviceName;
				}
				if (data != null && data.size() > 0) {
					// Response element 0 is the data list: its element 0 is the table keyed by
					// GUID or page-view key, its element 1 is "true" when more data remains, and
					// an optional element 2 is "sendConfig".
					dataList = (ArrayList) data.get(0);
					Hashtable ht = (Hashtable) dataList.get(0);
					Object dataObject = null;
					try{
						// When the table has no entry for this GUID, dataFromNewCollector keeps
						// the value from the previous pass or period.
						dataObject = ht.get(serviceNameAsGuid);
						if(dataObject != null){
							if(dataObject instanceof ArrayList){
								ArrayList dList = (ArrayList)dataObject;
								convertDDAndResourceDetails(serviceNameAsGuid,dataList,dList);
								dataFromNewCollector = true;
							}else{
								dataFromNewCollector = false;
							}
						}
					}catch(Exception ee){
						logger.error("[{}][{}] error while checking HashTable data {}",reportingName,entity,ee);
						dataFromNewCollector = false;
					}
					if(dataFromNewCollector){
						currentMesurePeriodDataTable.putAll(ht);
						isNeedRequest = "false";
						continue;
					}else{
						currentMesurePeriodDataTable.putAll(ht);
						present_request_count += ht.size();
						isNeedRequest = (String) dataList.get(1);
						logger.debug("[" + reportingName + "][" + entity + "] From the current response isNeedRequest : " + isNeedRequest + " & Current Response Data Size : " + ht.size()
								+ "  & Total Data Size received so far : " + present_request_count);
					}
					// Follow-up requests carry isConsecutiveRequest=yes and drop the filter
					// patterns and configuration parameters sent in the first one.
					if (isNeedRequest != null && isNeedRequest.equals("true")) {
						isNeedRequest = "true";
						logger.debug("[" + reportingName + "][" + entity + "] There are some more data available in collector for this measurement period, so the agent is requesting collector again.");
						urlParameters = "service=" + serviceNameAsGuid + "&" + "timeZoneStr="
								+ timeZoneID + "&" + "isConsecutiveRequest=yes";

					} else {
						isNeedRequest = "false";
						urlParameters = "service=" + serviceNameAsGuid + "&" + "timeZoneStr="
								+ timeZoneID;

						logger.debug("[" + reportingName + "][" + entity + "] Agent has received all the data from collector for this measurement period !!!");
						logger.debug("[" + reportingName + "][" + entity + "] Total data size for this measurement period is : " + present_request_count);
						// A "sendConfig" reply on the last page resets firstTime so the next
						// period resends the configuration and the geo XML file.
						if(dataList != null && dataList.size() == 3){
							String isSendConfig = (String) dataList.get(2);
							if(isSendConfig.equalsIgnoreCase("sendConfig")){
								firstTime = false;
								logger.debug("Message recieved from eG RUM Collector to send config in the next measurement cycle for {}", reportingName);
							}
						}
					}
				} else {
					logger.debug("[" + reportingName + "][" + entity + "] The response data from collector is NULL. ie. No more data available in collector.");
					isNeedRequest = "false";
					urlParameters = "service=" + serviceNameAsGuid + "&" + "timeZoneStr=" + timeZoneID;
				}
			}	
		} catch (Exception e) {
			logger.error("[" + reportingName + "][" + entity + "] Error occured while getting the current measure period data from collector in EgRUMBase : " + e.getMessage());
			logger.trace("[" + reportingName + "][" + entity + "] Error occured while getting the current measure period data from collector in EgRUMBase : ", e);
		}
		return currentMesurePeriodDataTable;
	}

	/**
	 * Adds this period's page views to today's stored count and decides whether to report.
	 * Example: limit 1000, stored 950, fetched 80: the sum 1030 is stored; with Show_Exat_limit
	 * true only 50 entries are kept, otherwise all 80; the next call sees 1030 >= 1000 and marks
	 * the limit exceeded.
	 */
	private Hashtable chekForPerDayLimit(Hashtable dataTable)
	{
		req_per_day_count = Integer.parseInt(reqPerDay);
		prv_request_count = 0;
		total_request_count = 0;

		String prvCount = getPreviousCount(rumPerDayProps, reportingName);
		Hashtable resultTable   = null;
		try
		{
			if(prvCount != null){
				prv_request_count = Integer.parseInt(prvCount);
			}
			logger.debug("[" + reportingName + "][" + entity + "]" + " "+" requests per day count : " + req_per_day_count);
			logger.debug("[" + reportingName + "][" + entity + "] Prv requests count : " + prvCount);

			total_request_count = prv_request_count + present_request_count;
			setCurrentCount(String.valueOf(total_request_count), rumPerDayProps, reportingName);

			if ( prv_request_count < req_per_day_count )
			{
				if(show_exat_requests.equalsIgnoreCase("true")  )
				{
					logger.debug("[" + reportingName + "][" + entity + "] it is show exat requests ");
					if(total_request_count > req_per_day_count)
					{
						resultTable = getExatPerDayLimitRequests(dataTable);
					}
				}
				is_perday_limit_exceeded = false;
				perDayLimitTable.put(reportingName, new Boolean(false));

			}
			else
			{
				is_perday_limit_exceeded = true;
				perDayLimitTable.put(reportingName, new Boolean(true));
			}
		}
		catch(Exception ex)
		{
			logger.error("[" + reportingName + "][" + entity + "] Exception in chekForPerDayLimit() in EgRUMBase : "+ex.getMessage());
			logger.trace("[" + reportingName + "][" + entity + "] Exception in chekForPerDayLimit() in EgRUMBase : ", ex);
		}
		if(resultTable == null)
			return dataTable;
		return resultTable;
	}

	/**
	 * Copies entries in the table's enumeration order until the remaining quota is used up, so
	 * which page views survive is not chosen by time. A quota of 0 or less keeps none.
	 */
	private Hashtable getExatPerDayLimitRequests(Hashtable resultDataTable)
	{
		int remaing_request_count = req_per_day_count - prv_request_count;
		logger.debug("[" + reportingName + "][" + entity + "] remaing_request_count : " + remaing_request_count);

		Hashtable resultTable = new Hashtable();
		try
		{
			Enumeration allKeys =  resultDataTable.keys();
			for(int i=0; allKeys.hasMoreElements() && i<remaing_request_count; i++)
			{
				String key = (String)allKeys.nextElement();
				resultTable.put(key, (Hashtable)resultDataTable.get(key));
			}
		}
		catch(Exception ex)
		{
			logger.error("[" + reportingName + "][" + entity + "] Exception in getExatPerDayLimitRequests() in EgRUMBase : "+ex.getMessage());
			logger.trace("[" + reportingName + "][" + entity + "] Exception in getExatPerDayLimitRequests() in EgRUMBase : ", ex);
		}
		return resultTable;
	}

	private boolean patternMatch(String outString,String searchString)
	{
		if (searchString.equals("*"))
		{
			return true;
		}
		int ir = searchString.indexOf("*");
		if (ir < 0)
		{
			if (outString.equalsIgnoreCase(searchString))
			{
				return true;
			}
			else
			{
				return false;
			}
		}

		boolean flag = false;
		boolean startsWithCond = false;
		boolean endsWithCond   = false;
		try 	
		{
			if(!searchString.startsWith("*"))
			{
				startsWithCond = true;
			}
			if(!searchString.endsWith("*"))
			{
				endsWithCond = true;
			}
			StringTokenizer st = new StringTokenizer(searchString,"*");
			int count = st.countTokens();
			if(count<=0)
			{
				return false;
			}
			String newString = new String(outString);
			String[] patterns = new String[count];
			for(int i=0;i<count;i++)
			{
				patterns[i] = st.nextToken();	
			}
			int index = 0;
			if(startsWithCond)
			{
				if(!newString.startsWith(patterns[0]))
				{
					return false;
				}
			}
			if(endsWithCond)
			{
				if(!newString.endsWith(patterns[count-1]))
				{
					return false;
				}
			}
			String s1 = null;
			for(int j=0;j<count;j++)
			{
				s1 = patterns[j];
				if((index=newString.indexOf(s1))==-1)
				{
					return false;
				}
				flag = true;
				index = index + s1.length();
				newString = new String(newString.substring(index));
			}
		}
		catch(Exception ex)
		{
			logger.error("[" + reportingName + "][" + entity + "] Exception in patternMatch() in EgRUMBase : "+ex.getMessage());
			logger.trace("[" + reportingName + "][" + entity + "] Exception in patternMatch() in EgRUMBase : ", ex);
		}
		return flag;
	}

	/**
	 * Reads the shared flag for the reporting name, so every test of the service sees the same
	 * decision once computeValues has run.
	 */
	public boolean isPerDayLimitExceeded()
	{

		if(perDayLimitTable.containsKey(reportingName))
		{
			Boolean bb = (Boolean) perDayLimitTable.get(reportingName);
			return bb.booleanValue();
		}
		else
		{
			return false;
		}
	}


	/**
	 * Deletes the files in fileDirectoryPath whose names start with filterFileName
	 * and whose ddMMMyyyy date suffix is at least NumberOfDaysToRemoveFile days old.
	 */
	private void deleteLastNDaysFiles(final String filterFileName, String fileDirectoryPath, int NumberOfDaysToRemoveFile)
	{
		// Takes the date between the last '_' and the last '.' of each matching name. A name that
		// does not parse makes the method throw, log once and stop checking the remaining files.
		try{
			Date todayDate = dateInfo.egetRealDate();
			SimpleDateFormat formatter = new SimpleDateFormat("ddMMMyyyy"); 
			File fileDirectory = new File(fileDirectoryPath); 
			if(fileDirectory != null && fileDirectory.exists()){
				FilenameFilter filter = new FilenameFilter(){
					public boolean accept(File dir, String name) {
						return name.startsWith(filterFileName);
					}
				};
				File[] fList = fileDirectory.listFiles(filter);		
				if(fList != null)
				{
					for (int i = 0; i < fList.length; i++)
					{
						File file = fList[i];
						String fileName = file.getName();
						String tempDate = fileName.substring(fileName.lastIndexOf("_")+1, fileName.lastIndexOf("."));
						if(fileName != null && tempDate != null){
							Date fileCreatedDate = formatter.parse(tempDate);
							// Whole days are counted by integer division, so a file aged 6.9 days
							// is 6 days old and is kept when the limit is 7.
							int diffInDays = (int)( (todayDate.getTime() - fileCreatedDate.getTime()) / (1000 * 60 * 60* 24) );
							if(diffInDays >= NumberOfDaysToRemoveFile)
							{			
								logger.debug("[" + reportingName + "][" + entity + "] Deleting file is : "+file);					
								if(file.delete())
								{
									logger.debug("[" + reportingName + "][" + entity + "] File deletion is successful : "+file);
								}
								else
								{
									logger.debug("[" + reportingName + "][" + entity + "] File deletion is failed : "+file);
								}
							}
						}
						else{
							logger.debug("[" + reportingName + "][" + entity + "] The fileName or tempDate is NULL !!!");
						}
					}
				}
			}
		}catch(Exception ex)
		{
			logger.error("[" + reportingName + "][" + entity + "] Exception in deleteLastNDaysFiles!!! "+ex.getMessage());
			logger.trace("[" + reportingName + "][" + entity + "] Exception in deleteLastNDaysFiles!!! ", ex);
		}
	}

	/**
	 * Waits in 100 ms steps until the application test has computed since this test last ran, or
	 * until 70% of measurePeriod has passed. Example: with measurePeriod 300000 it waits at most
	 * about 210000 ms. When the application test has computed and this test has never run, it
	 * returns at once.
	 */
	protected void isAppTestFinishedExecution()
	{
		try
		{
			long testStartTime = System.currentTimeMillis();
			long lastMetricComputeTime = 0;
			long lastRunTime = 0;
			long sleepTime = 100;// in milli seconds
			int kk = 0;
			// This test's own last run time is read once, before the loop, and only the
			// application test's time is re-read on each pass.
			Long lastTestRunTime = (Long) siteRumTimeMap.get(entity + ":" + reportingName);
			if (lastTestRunTime != null)
			{
				lastRunTime = (lastTestRunTime).longValue();
			}
			else
			{
				lastRunTime = 0;
			}

			while(true)
			{
				long timeNow = System.currentTimeMillis();
				Long lastComputeTime = (Long) siteRumTimeMap.get(reportingName);
				if (lastComputeTime != null)
				{
					lastMetricComputeTime = (lastComputeTime).longValue();
				}
				else
				{
					lastMetricComputeTime = 0;
				}

				logger.trace("[" + reportingName + "][" + entity + "] "+ "testStartTime=" + testStartTime + " \t "+ "lastMetricComputeTime=" + lastMetricComputeTime + " \t "+ "lastRunTime=" + lastRunTime + "\t" + "timeNow=" + timeNow);
				if ( lastMetricComputeTime == 0)
				{
					try
					{
						if (kk == 0)
						{
							logger.debug("[" + reportingName + "][" + entity + "] " + "AppTest did not started yet, so sleeping for " + sleepTime + " milliseconds ...");
						}
						Thread.sleep(sleepTime);
					}
					catch (Exception e)
					{
						logger.error("[" + reportingName + "][" + entity + "] Error in Thread.sleep() when AppTest did not started yet  : "+e.getMessage());
						logger.trace("[" + reportingName + "][" + entity + "] EError in Thread.sleep() when AppTest did not started yet : ", e);
					}
					// timeNow was taken before the sleep, so the 70% check uses the time at the
					// start of the pass.
					long diff = timeNow - testStartTime;
					if (diff >= 0.7 * measurePeriod)
					{
						logger.debug("[" + reportingName + "][" + entity + "] slept for more than 70% of measure period, coming out of sleep ...");
						break;
					}
				}
				else if ((lastMetricComputeTime != 0) && (lastRunTime == 0))
				{
					logger.debug("[" + reportingName + "][" + entity + "] App Test has finished its execution for the first time, so not going to sleep ...");
					break;
				}
				else
				{
					if (lastMetricComputeTime >= lastRunTime)
					{
						logger.debug("[" + reportingName + "][" + entity + "] App Test has finished its execution for this msmt period so not going to sleep ...");
						break;
					}
					else
					{
						try
						{
							if (kk == 0)
							{
								logger.debug("[" + reportingName + "][" + entity + "] App Test did not run yet for this msmt period, so sleeping for " + sleepTime + " milliseconds ...");
							}
							Thread.sleep(sleepTime);
						}
						catch (Exception e)
						{
							logger.error("[" + reportingName + "][" + entity + "] Error in Thread.sleep() when AppTest did not run yet for this msmt period  : "+e.getMessage());
							logger.trace("[" + reportingName + "][" + entity + "] EError in Thread.sleep() when AppTest did not run yet for this msmt period : ", e);
						}
						long diff = timeNow - testStartTime;
						if (diff >= 0.7 * measurePeriod)
						{
							logger.debug("[" + reportingName + "][" + entity + "] slept for more than 70% of measure period, coming out of sleep ...");
							break;
						}
					}
				}
				if (kk == 0)
				{
					kk++;
				}
			}
		}
		catch (Exception e)
		{
			logger.error("[" + reportingName + "][" + entity + "] Error in isAppTestFinishedExecution  : "+e.getMessage());
			logger.trace("[" + reportingName + "][" + entity + "] Error in isAppTestFinishedExecution  : ", e);
		}
	}

	/**
	 * Returns -1 for "all" in any case, defaultVal for null or non-integer text, and the parsed
	 * value otherwise.
	 */
	public int parseInt(String intStr, int defaultVal)
	{
		int value = defaultVal;
		try
		{
			if (intStr != null)
			{
				if(intStr.equalsIgnoreCase("all"))
				{
					value = -1;
				}
				else
				{
					value = Integer.parseInt(intStr);
				}
			}
			else
			{
				value = defaultVal;
			}
		}
		catch (Exception ex)
		{
			value = defaultVal;
		}
		return value;
	}

	/**
	 * Returns defaultVal for null or non-integer text. Example: "12.5" gives defaultVal.
	 */
	public long parseLong(String intStr, long defaultVal)
	{
		long value = defaultVal;
		try
		{
			if (intStr != null)
			{			
				value = Long.parseLong(intStr);
			}
			else
			{
				value = defaultVal;
			}
		}
		catch (Exception ex)
		{
			value = defaultVal;
		}
		return value;
	}

	/**
	 * The error text is split on '[' and ']', and the "," pieces between entries are skipped. Each
	 * ignore entry is "name:url" or "name:All". Example: error "[TypeError: x in
	 * a.js],[ReferenceError: y]" with ignore list "TypeError:All" returns true. "None" or a null
	 * list ignores nothing.
	 */
	private boolean isIgnoredErrorMsg(String errorMessage,String ignoreErrorMessage)
	{
		boolean flag = false;
		if(ignoreErrorMessage == null || ignoreErrorMessage.equals("None"))
		{
			return flag;
		}
		StringTokenizer st = new StringTokenizer(errorMessage,"[]");
		L1 : while(st.hasMoreTokens())
		{
			String errorMsg = st.nextToken();
			if(errorMsg.equals(","))
			{
				continue;
			}
			StringTokenizer st1 = new StringTokenizer(ignoreErrorMessage,",");
			while(st1.hasMoreTokens())
			{
				String ignoreErrorMsg = st1.nextToken();
				String ignoreErrorName = ignoreErrorMsg.substring(0,ignoreErrorMsg.indexOf(":"));
				String ignoreErrorUrl = ignoreErrorMsg.substring(ignoreErrorMsg.indexOf(":")+1);
				if(errorMsg.startsWith(ignoreErrorName))
				{
					// only the first entry whose name matches is checked
					if(ignoreErrorUrl.equals("All") || errorMsg.indexOf(ignoreErrorUrl)>-1)
					{
						flag = true;
					}
					continue L1;
				}
			}
		}
		return flag;
	}

	/**
	 * Check URL is Encoded/Decoded
	 * 
	 * @return - true if given url is encoded , false : if the given url is not encoded
	 * 
	 * 
	 * */
	private boolean isUrlEncoded(String url){
		// Treats any '%' as a sign of encoding; null is not encoded.
		boolean isEncodedUrl = false;
		if(url == null){
			logger.debug("["+reportingName +"]["+entity+"] Given url is null, returning default value as "+isEncodedUrl+".");
			return isEncodedUrl;
		}
		try {
			if(url.indexOf("%")>-1)
				isEncodedUrl = true;
		}
		catch(Exception e){
			logger.debug("["+reportingName +"]["+entity+"] Exception occurred while identifying URL ["+url+"] is encoded or not "+" , returning "+isEncodedUrl +" ");
			isEncodedUrl =false;
		}
		return isEncodedUrl;

	}


	/**
	 * Decodes as UTF-8 and returns the input unchanged on failure; null gives null. URLDecoder
	 * also turns '+' into a space.
	 */
	private String decodeUrl(String mesurl){
		String decodeURL = mesurl;
		if(decodeURL == null){
			logger.debug("["+reportingName +"]["+entity+"] Given url is null, returning default value as false.");
			return null;
		}
		try {
			decodeURL = URLDecoder.decode(decodeURL,"UTF-8");
		}
		catch(UnsupportedEncodingException uee){
			decodeURL = mesurl;
			logger.debug("["+reportingName +"]["+entity+"] Character encoding needs to be consulted, but named character encoding is not supported , returning mesurl: ");
		}
		catch(Exception e){
			decodeURL = mesurl;
			logger.debug("["+reportingName +"]["+entity+"] Exception occured while decoding the URL ["+decodeURL+"] , returning mesurl: ");
		}
		return decodeURL;

	}


    // true when the error message is non-empty and not one of the ignored messages
    private boolean hasJSError(String error, String ignoreErrorMsg) {
        // Null or empty error text is never an error; otherwise the ignore list decides.
        if (error != null && error.length() > 0 && !isIgnoredErrorMsg(error, ignoreErrorMsg))
            return true;
        else return false;
    }


    /**
     * Classifies the page view against the slowCutOff and tolerateCutOff fields, not the limit
     * parameters. Example with 4000 and 16000: 3000 is satisfied, 5000 tolerating, 20000
     * frustrated. An error view is frustrated outright when Include_JSErrors is "true"; otherwise
     * it is classed by load time like any other view.
     */
    private void computeAndUpdateUserExperienceStatus(double loadTime, double slowCutOffLimit, double tolerateCutOffLimit, boolean isError, RUMMeasureData rumPojo) {
        // there may be JS errors also
        if (isError) {
            if (isJsErrorsIncludedInApdex != null && isJsErrorsIncludedInApdex.equalsIgnoreCase("true"))
                rumPojo.setFrustrated(true);
            else if (loadTime > slowCutOff)
                if (loadTime > tolerateCutOff)
                    rumPojo.setFrustrated(true);
                else
                    rumPojo.setTolerating(true);
            else
                rumPojo.setSatisfied(true);
        } else {
            if (loadTime > slowCutOff)
                if (loadTime > tolerateCutOff)
                    rumPojo.setFrustrated(true);
                else
                    rumPojo.setTolerating(true);
            else
                rumPojo.setSatisfied(true);

        }
    }


    /**
     * Strictly greater, so a load time equal to the cutoff is not slow.
     */
    private boolean isSlowPageView(double loadTime, double slowCutOffLimit) {
        if (loadTime > slowCutOffLimit)
            return true;
        else
            return false;
    }


    /**
     * Retries with commas turned into dots, so "1,5" from a comma-decimal locale gives 1.5.
     * defaultValue is returned when both attempts fail.
     */
    public static Double getDoubleValue(String text, double defaultValue) {
        String original = new String(text);
        Double result = defaultValue;
        try {
            result = Double.valueOf(text);
        } catch (Exception e) {
            text = text.replaceAll(",", ".");
            try {
                result = Double.valueOf(text);
            } catch (Exception ex) {
                logger.debug("Unable to convert to Double value for  ".concat(original), ex);
            }
        }
        return result;
    }


    /**
     * Returns the live session map itself, so callers see and change the same contents.
     */
    public HashMap getUNameSessionMap() {
        return sessionMapping;
    }


    public void clearUNameSessionMap() {
        if (sessionMapping != null) {
            sessionMapping.clear();
            sessionMapping = null;
        }
    }


    /**
         This will remove extra measures from passed measureList
     *
     */
    public static ArrayList removeExtraMeasure(int measureCount, ArrayList measureList) {
        // Removes elements from the end until the list has measureCount entries. Example: 36
        // entries with count 34 loses indexes 35 and 34. A shorter list is returned unchanged.
        try {
            if (measureList == null)
                return measureList;
            int size = measureList.size();
            if (measureCount != size) {
                if (size > 0) {
                    for (int i = size - 1; i >= measureCount; i--) {
                        measureList.remove(i);
                    }
                    return measureList;
                }
                return measureList;
            }
            return measureList;

        } catch (Exception ex) {
            logger.warn("Error while removing extra measures. measureCount: " + measureCount, ex);
            return measureList;
        }
    }


    private HashMap getAgentMangerDetails() {
        HashMap agentManagerDetails = new HashMap();
        try {
            String managerIP = null;
            String managerPort = null;
            String agentIP = null;
            String eGAgentDirectory = EgInstallInfo.getInstallDir() + File.separator + "agent" + File.separator + "config";
            IniFile managerInfo = new IniFile(eGAgentDirectory + File.separator + "eg_setup.ini");
            String[] subjects = managerInfo.getSubjects();
            for (int i = 0; i < subjects.length; i++) {
                String sub = subjects[i];
                managerIP = managerInfo.getValue(sub, "manager");
                managerPort = managerInfo.getValue(sub, "port");
            }
            Properties prop = new Properties();
            InputStream agentInfo = new FileInputStream(eGAgentDirectory + File.separator + "eg_counter.ini");
            // load the properties file
            prop.load(agentInfo);
            String agentId = prop.getProperty("AgentID");
            agentIP = agentId.substring(agentId.indexOf("#") + 1, agentId.indexOf("^"));
            agentManagerDetails.put("managerIP", managerIP);
            agentManagerDetails.put("managerPort", managerPort);
            agentManagerDetails.put("agentIP", agentIP);
            return agentManagerDetails;

        } catch (Exception e1) {
            logger.error("[EgRUMBase][getAgentMangerDetails] Exception occured while getting manager and agent information: ", e1);
        }
        return agentManagerDetails;
    }


    /**
     * Returns the raw parameter text, which getRumData writes as given, not the parsed cutoff.
     */
    private String getSlowTransactionCutOff() {
        return slowTransactionCutOff;
    }


    protected boolean isDataFromNewCollector() {
        return dataFromNewCollector;
    }


    /**
     * Appends Desktop, Mobile and Tablet page-view counts in that order, with 0 for a missing
     * device. ObjectMapper.convertValue returns null for a null node, which is what selects the
     * zero.
     */
    private void updateDeviceCountForAppTest(ArrayList measuresList, Hashtable measureDDAvailabilityMap) {
        Map deviceStats = getDeviceStatisticsMap();
        if (deviceStats != null) {
            JsonNode desktopDataJson = (JsonNode) deviceStats.get("Desktop");
            RUMAggregateStats desktopData = objectMapper.convertValue(desktopDataJson, RUMAggregateStats.class);
            if (desktopData != null) {
                measuresList.add(Double.valueOf(desktopData.getPageViews()));
                if (desktopData.getPageViews() > 0)
                    measureDDAvailabilityMap.put("Desktop:" + serviceName, new Boolean(true));
            } else
                measuresList.add(zeroDouble);

            JsonNode mobileDataJson = (JsonNode) deviceStats.get("Mobile");
            RUMAggregateStats mobileData = objectMapper.convertValue(mobileDataJson, RUMAggregateStats.class);
            if (mobileData != null) {
                measuresList.add(Double.valueOf(mobileData.getPageViews()));
                if (mobileData.getPageViews() > 0)
                    measureDDAvailabilityMap.put("Mobile:" + serviceName, new Boolean(true));
            } else
                measuresList.add(zeroDouble);

            JsonNode tabletDataJson = (JsonNode) deviceStats.get("Tablet");
            RUMAggregateStats tabletData = objectMapper.convertValue(tabletDataJson, RUMAggregateStats.class);
            if (tabletData != null) {
                measuresList.add(Double.valueOf(tabletData.getPageViews()));
                if (tabletData.getPageViews() > 0)
                    measureDDAvailabilityMap.put("Tablet:" + serviceName, new Boolean(true));
            } else
                measuresList.add(zeroDouble);

        } else {
            measuresList.add(zeroDouble);
            measuresList.add(zeroDouble);
            measuresList.add(zeroDouble);
        }
    }


    /**
     * Builds the application row: counts at 0 to 2, fifteen averages at 3 to 17, sessions at 18,
     * satisfied, tolerating and frustrated at 19 to 21, apdex at 22, device counts at 23 to 25,
     * SSL at 26, four browser timings at 27 to 30, unique IPs at 31, and six more timings when
     * numOutputFields >= mCount. The list is trimmed to measureCount before it is added.
     */
    public void updateRumAppDataFromNewCollector(Map<String, JsonNode> applicationStatsMap, Hashtable measureDDAvailabilityMap, int mCount) {
        ArrayList measuresList = null;
        RUMAggregateStats rum = null;
        try {
            if (applicationStatsMap != null && applicationStatsMap.size() > 0) {
                Iterator<String> it = applicationStatsMap.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    JsonNode rumJsonNode = applicationStatsMap.get(key);
                    try {
                        rum = objectMapper.convertValue(rumJsonNode, RUMAggregateStats.class);
                    } catch (Exception e) {
                        logger.error("[{}][{}] JsonNode conversion failed for serviceName {} :{}", reportingName, entity, serviceName, e.getMessage());
                        logger.trace("[{}][{}] JsonNode conversion failed for serviceName {} :{}", reportingName, entity, serviceName, e);
                        measuresList = new ArrayList();
                        for (int i = 0; i < measureCount; i++) {
                            measuresList.add(zeroDouble);
                        }
                        // A failed conversion reports zeros with -5 at index 18 (sessions) and 22
                        // (apdex) and ends the method, skipping any remaining keys.
                        measuresList.set(18, minusFive);
                        measuresList.set(22, minusFive);
                        measuresList = removeExtraMeasure(measureCount, measuresList);
                        addNewMeasure(serviceName, measuresList); //add the object containing all the measures
                        return;
                    }

                    measuresList = new ArrayList();
                    if (rum != null) {
                        double apdex = -5.0;
                        double pageViews = rum.getPageViews();
                        if (pageViews != 0) {
                            // Apdex is (normal + tolerating / 2) / page views. Example: 80 normal,
                            // 10 tolerating and 100 views give 0.85. With no views it stays -5.
                            double totalapdex = (rum.getNormalPageViews() + rum.getToleratingPageViews()/2.0) / pageViews;
                            logger.debug("[{}][{}] Total Apdex = {}", reportingName, entity, totalapdex);
                            apdex = getDoubleValue(formatter.format(totalapdex), apdex);
                        }

                        measuresList.add(Double.valueOf(pageViews));
                        measuresList.add(Double.valueOf(rum.getSlowPageViews()));
                        measuresList.add(Double.valueOf(rum.getErrorPageViews()));

                        if (pageViews > 0) {
                            double avgPageLoadTime = (double) rum.getPageLoadTime() / pageViews;
                            avgPageLoadTime = getDoubleValue(formatter.format(avgPageLoadTime), 0);
                            measuresList.add(roundOffMeasureValue(Double.valueOf(avgPageLoadTime)));

                            double avgFrontEndTime = (double) rum.getFrontEndTime() / pageViews;
                            avgFrontEndTime = getDoubleValue(formatter.format(avgFrontEndTime), 0);
                            measuresList.add(roundOffMeasureValue(Double.valueOf(avgFrontEndTime)));

                            double pageRenderTime = (double) rum.getPageRenderTime() / pageViews;
                            pageRenderTime = getDoubleValue(formatter.format(pageRenderTime), 0);
                            measuresList.add(roundOffMeasureValue(Double.valueOf(pageRenderTime)));

                            double avgDocumentReadTime = (double) rum.getDocumentReadyTime() / pageViews;
                            avgDocumentReadTime = getDoubleValue(formatter.format(avgDocumentReadTime), 0);
                            measuresList.add(roundOffMeasureValue(Double.valueOf(avgDocumentReadTime)));

                            double avgDocumentDownloadTime = (double) rum.getDocumentDownloadTime() / pageViews;
                            avgDocumentDownloadTime = getDoubleValue(formatter.format(avgDocumentDownloadTime), 0);
                            measuresList.add(roundOffMeasureValue(Double.valueOf(avgDocumentDownloadTime)));

                            double avgDocumentProcessTime = (double) rum.getDocumentProcessingTime() / pageViews;
                            avgDocumentProcessTime = getDoubleValue(formatter.format(avgDocumentProcessTime), 0);
                            measuresList.add(roundOffMeasureValue(Double.valueOf(avgDocumentProcessTime)));

                            double avgFirstByteTime = (double) rum.getFirstbyteTime() / pageViews;
                            avgFirstByteTime = getDoubleValue(formatter.format(avgFirstByteTime), 0);
                            measuresList.add(roundOffMeasureValue(Double.valueOf(avgFirstByteTime)));

                            double avgResponseAvailableTime = (double) rum.getResponseAvailableTime() / pageViews;
                            avgResponseAvailableTime = getDoubleValue(formatter.format(avgResponseAvailableTime), 0);
                            measuresList.add(roundOffMeasureValue(Double.valueOf(avgResponseAvailableTime)));

                            double avgNetworkTime = (double) rum.getServerConnectionTime() / pageViews;
                            avgNetworkTime = getDoubleValue(formatter.format(avgNetworkTime), 0);
                            measuresList.add(roundOffMeasureValue(Double.valueOf(avgNetworkTime)));

                            double avgDNSLookupTime = (double) rum.getDnsLookupTime() / pageViews;
                            avgDNSLookupTime = getDoubleValue(formatter.format(avgDNSLookupTime), 0);
                            measuresList.add(roundOffMeasureValue(Double.valueOf(avgDNSLookupTime)));

                            double avgTCPConnectionTime = (double) rum.getTcpConnectTime() / pageViews;
                            avgTCPConnectionTime = getDoubleValue(formatter.format(avgTCPConnectionTime), 0);
                            measuresList.add(roundOffMeasureValue(Double.valueOf(avgTCPConnectionTime)));

                            // Page views per minute over the measure period, treated as
                            // milliseconds. Example: 300 views in 300000 ms (5 minutes) give 60.
                            double requestPerMinute = pageViews / (measurePeriod / (60 * 1000.0));
                            requestPerMinute = getDoubleValue(formatter.format(requestPerMinute), 0);
                            measuresList.add(roundOffMeasureValue(Double.valueOf(requestPerMinute)));

                            double avgNormalPercentage = (double) rum.getNormalPageViews() / pageViews * 100;
                            avgNormalPercentage = getDoubleValue(formatter.format(avgNormalPercentage), 0);
                            measuresList.add(roundOffMeasureValue(Double.valueOf(avgNormalPercentage)));

                            double avgSlowPercentage = (double) rum.getSlowPageViews() / pageViews * 100;
                            avgSlowPercentage = getDoubleValue(formatter.format(avgSlowPercentage), 0);
                            measuresList.add(roundOffMeasureValue(Double.valueOf(avgSlowPercentage)));

                            double avgErrorPercentage = (double) rum.getErrorPageViews() / pageViews * 100;
                            avgErrorPercentage = getDoubleValue(formatter.format(avgErrorPercentage), 0);
                            measuresList.add(roundOffMeasureValue(Double.valueOf(avgErrorPercentage)));
                        } else {
                            for (int i = 0; i < 15; i++) {
                                measuresList.add(zeroDouble);
                            }
                        }
                        // Session and unique IP counts arrive as text and are parsed directly;
                        // non-numeric text throws and ends the row with only a log entry.
                        measuresList.add(new Double(Double.parseDouble(rum.getUserSession())));
                        measuresList.add(Double.valueOf(rum.getSatisfiedPageViews()));
                        measuresList.add(Double.valueOf(rum.getToleratingPageViews()));
                        measuresList.add(Double.valueOf(rum.getFrustratedPageViews()));
                        measuresList.add(new Double(apdex));
                        updateDeviceCountForAppTest(measuresList, measureDDAvailabilityMap);
                        if (rum.getSslRequestCount() > 0) {
                            double averageSslHandshakeTime = (double) rum.getSslHandshakeTime() / rum.getSslRequestCount();
                            averageSslHandshakeTime = getDoubleValue(formatter.format(averageSslHandshakeTime), 0);
                            measuresList.add(roundOffMeasureValue(Double.valueOf(averageSslHandshakeTime)));
                        } else {
                            measuresList.add(zeroDouble);
                        }
                        if (rum.getPageViews() > 0) {
                            double avgAppCacheTime = rum.getAppCacheTime() / pageViews;
                            avgAppCacheTime = getDoubleValue(formatter.format(avgAppCacheTime), 0);
                            measuresList.add(roundOffMeasureValue(Double.valueOf(avgAppCacheTime)));
                            double avgRedirectionTime = rum.getRedirectionTime() / pageViews;
                            avgRedirectionTime = getDoubleValue(formatter.format(avgRedirectionTime), 0);
                            measuresList.add(roundOffMeasureValue(Double.valueOf(avgRedirectionTime)));
                            double avgBrowserWaitTime = rum.getBrowserWaitTime() / pageViews;
                            avgBrowserWaitTime = getDoubleValue(formatter.format(avgBrowserWaitTime), 0);
                            measuresList.add(roundOffMeasureValue(Double.valueOf(avgBrowserWaitTime)));
                            double avgBrowserInitialReqTime = ((rum.getAppCacheTime() + rum.getRedirectionTime() + rum.getBrowserWaitTime()) / pageViews);
                            avgBrowserInitialReqTime = getDoubleValue(formatter.format(avgBrowserInitialReqTime), 0);
                            measuresList.add(roundOffMeasureValue(Double.valueOf(avgBrowserInitialReqTime)));
                        } else {
                            measuresList.add(zeroDouble);
                            measuresList.add(zeroDouble);
                            measuresList.add(zeroDouble);
                            measuresList.add(zeroDouble);
                        }
                        measuresList.add(new Double(Double.parseDouble(rum.getUniqueIPCount())));
                        // The six extra timings are added only when the test declares at least
                        // mCount output fields, so shorter layouts keep their old width.
                        if (pageViews > 0 && numOutputFields >= mCount) {
                            double avgUnLoadTime = (double) rum.getUnLoadTime() / pageViews;
                            avgUnLoadTime = getDoubleValue(formatter.format(avgUnLoadTime), 0);
                            measuresList.add(roundOffMeasureValue(Double.valueOf(avgUnLoadTime)));
                            double avgProcessingTime = (double) rum.getProcessingTime() / pageViews;
                            avgProcessingTime = getDoubleValue(formatter.format(avgProcessingTime), 0);
                            measuresList.add(roundOffMeasureValue(Double.valueOf(avgProcessingTime)));
                            double avgOnLoadEventDuration = (double) rum.getOnLoadEventDuration() / pageViews;
                            avgOnLoadEventDuration = getDoubleValue(formatter.format(avgOnLoadEventDuration), 0);
                            measuresList.add(roundOffMeasureValue(Double.valueOf(avgOnLoadEventDuration)));
                            double avgChildrenTime = (double) rum.getChildrenTime() / pageViews;
                            avgChildrenTime = getDoubleValue(formatter.format(avgChildrenTime), 0);
                            measuresList.add(roundOffMeasureValue(Double.valueOf(avgChildrenTime)));
                            double firstPaint = (double) rum.getFp() / pageViews;
                            firstPaint = getDoubleValue(formatter.format(firstPaint), 0);
                            measuresList.add(roundOffMeasureValue(Double.valueOf(firstPaint)));
                            double firstContentfulPaint = (double) rum.getFcp() / pageViews;
                            firstContentfulPaint = getDoubleValue(formatter.format(firstContentfulPaint), 0);
                            measuresList.add(roundOffMeasureValue(Double.valueOf(firstContentfulPaint)));
                        } else if (numOutputFields >= mCount) {
                            for (int i = 0; i < 6; i++) {
                                measuresList.add(zeroDouble);
                            }
                        }
                        // see what measures are available and which are not
                        if ((healthyTopNDD_Limit != 0) && pageViews > 0)
                            measureDDAvailabilityMap.put("All:" + serviceName, new Boolean(true));
                        if (rum.getSlowPageViews() > 0)
                            measureDDAvailabilityMap.put("Slow:" + serviceName, new Boolean(true));
                        if (rum.getErrorPageViews() > 0)
                            measureDDAvailabilityMap.put("Error:" + serviceName, new Boolean(true));
                        if (rum.getSatisfiedPageViews() > 0)
                            measureDDAvailabilityMap.put("Satisfied:" + serviceName, new Boolean(true));
                        if (rum.getToleratingPageViews() > 0)
                            measureDDAvailabilityMap.put("Tolerating:" + serviceName, new Boolean(true));
                        if (rum.getFrustratedPageViews() > 0)
                            measureDDAvailabilityMap.put("Frustrated:" + serviceName, new Boolean(true));

                        measuresList = removeExtraMeasure(measureCount, measuresList);
                        addNewMeasure(serviceName, measuresList); //add the object containing all the measures
                    }
                }
            } else {
                measuresList = new ArrayList();
                for (int i = 0; i < measureCount; i++) {
                    measuresList.add(zeroDouble);
                }
                measuresList.set(18, minusFive);
                measuresList.set(22, minusFive);
                measuresList = removeExtraMeasure(measureCount, measuresList);
                addNewMeasure(serviceName, measuresList); //add the object containing all the measures
            }
        } catch (Exception ee) {
            logger.error("[{}][{}] Iteration of specified hashMap failed for serviceName {} :{}", reportingName, entity, serviceName, ee.getMessage());
            logger.trace("[{}][{}] Iteration of specified hashMap failed for serviceName {} :{}", reportingName, entity, serviceName, ee);
        }
    }


   /**
    * Emits one row per key of the map, named through getInfo, in the layout numbered in the body.
    * counts zeros replace the fifteen averages when there are no page views. Any failure reports
    * -5 for every measure and stops, so no further keys are emitted.
    */
   public void updateDataFromNewCollector(Map<String, JsonNode> rumAggregateStatsMap, Hashtable measureDDAvailabilityMap, int counts, HashSet infoSet, int mCount) {
      ArrayList measuresList = null;
      double apdex;

      try {

         if (rumAggregateStatsMap != null && rumAggregateStatsMap.size() > 0) {
            RUMAggregateStats rum;
            Iterator<String> it = (rumAggregateStatsMap.keySet()).iterator();
            while (it.hasNext()) {
               rum = null;

               String key = it.next();

               JsonNode rumJsonNode = rumAggregateStatsMap.get(key);
               try {
                  rum = objectMapper.convertValue(rumJsonNode, RUMAggregateStats.class);
               } catch (Exception e) {
                  // a failed conversion reports -5 for every measure of the service
                  logger.error("[{}][{}] JsonNode conversion failed for serviceName {} :{}", reportingName, entity, serviceName, e.getMessage());
                  logger.trace("[{}][{}] JsonNode conversion failed for serviceName {} :{}", reportingName, entity, serviceName, e);
                  measuresList = new ArrayList();
                  for (int i = 0; i < measureCount; i++) {
                     measuresList.add(minusFive);
                  }
                  // The device test's row has one more measure than the others; this adds a
                  // placeholder for it before trimming to measureCount.
                  if (entity.equals("RUMDeviceTest")) {
                     measuresList.add(minusFive);
                  }
                  measuresList = removeExtraMeasure(measureCount, measuresList);
                  addNewMeasure(serviceName, measuresList);
                  return;
               }
               measuresList = new ArrayList();
               apdex = -5;
               double pageViews = rum.getPageViews();
               // in the case of pageViews==0 then apdex is -5 it is better to send apdex=-5 than send nothing (i.e. zero)
               if (pageViews != 0) {
                  double totalapdex = 0;
                  double normalPageViews, toleratingPageViews;
                  normalPageViews = rum.getNormalPageViews();
                  toleratingPageViews = rum.getToleratingPageViews();
                  totalapdex = ((normalPageViews + toleratingPageViews / 2) / pageViews);
                  logger.debug("[{}][{}] Total Apdex = {}", reportingName, entity, totalapdex);
                  apdex = getDoubleValue(formatter.format(totalapdex), apdex);
               }
               // 0
               measuresList.add(new Double(pageViews));
               // 1
               measuresList.add(new Double(rum.getSlowPageViews()));
               // 2
               measuresList.add(new Double(rum.getErrorPageViews()));
               // if pageview is zero then the next counts measures are made 0
               if (!(pageViews > 0)) {
                  // Callers pass 15, which fills indexes 3 to 17 so the later indexes stay in
                  // place.
                  for (int i = 0; i < counts; i++) {
                     measuresList.add(zeroDouble);
                  }
               } else {
                  double avgPageLoadTime = rum.getPageLoadTime() / pageViews;
                  avgPageLoadTime = getDoubleValue(formatter.format(avgPageLoadTime), 0.0);
                  // 3
                  measuresList.add(roundOffMeasureValue(avgPageLoadTime));

                  double avgFrontEndTime = rum.getFrontEndTime() / pageViews;
                  avgFrontEndTime = getDoubleValue(formatter.format(avgFrontEndTime), 0.0);
                  // 4
                  measuresList.add(roundOffMeasureValue(avgFrontEndTime));

                  double pageRenderTime = rum.getPageRenderTime() / pageViews;
                  pageRenderTime = getDoubleValue(formatter.format(pageRenderTime), 0.0);
                  // 5
                  measuresList.add(roundOffMeasureValue(pageRenderTime));

                  double avgDocumentReadTime = rum.getDocumentReadyTime() / pageViews;
                  avgDocumentReadTime = getDoubleValue(formatter.format(avgDocumentReadTime), 0.0);
                  // 6
                  measuresList.add(roundOffMeasureValue(avgDocumentReadTime));

                  double avgDocumentDownloadTime = rum.getDocumentDownloadTime() / pageViews;
                  avgDocumentDownloadTime = getDoubleValue(formatter.format(avgDocumentDownloadTime), 0.0);
                  // 7
                  measuresList.add(roundOffMeasureValue(avgDocumentDownloadTime));

                  double avgDocumentProcessTime = rum.getDocumentProcessingTime() / pageViews;
                  avgDocumentProcessTime = getDoubleValue(formatter.format(avgDocumentProcessTime), 0.0);
                  // 8
                  measuresList.add(roundOffMeasureValue(avgDocumentProcessTime));

                  double avgFirstByteTime = rum.getFirstbyteTime() / pageViews;
                  avgFirstByteTime = getDoubleValue(formatter.format(avgFirstByteTime), 0.0);
                  // 9
                  measuresList.add(roundOffMeasureValue(avgFirstByteTime));

                  double avgResponseAvailableTime = rum.getResponseAvailableTime() / pageViews;
                  avgResponseAvailableTime = getDoubleValue(formatter.format(avgResponseAvailableTime), 0.0);
                  // 10
                  measuresList.add(roundOffMeasureValue(avgResponseAvailableTime));

                  double avgNetworkTime = rum.getServerConnectionTime() / pageViews;
                  avgNetworkTime = getDoubleValue(formatter.format(avgNetworkTime), 0.0);
                  // 11
                  measuresList.add(roundOffMeasureValue(avgNetworkTime));

                  double avgDNSLookupTime = rum.getDnsLookupTime() / pageViews;
                  avgDNSLookupTime = getDoubleValue(formatter.format(avgDNSLookupTime), 0.0);
                  // 12
                  measuresList.add(roundOffMeasureValue(avgDNSLookupTime));

                  double avgTCPConnectionTime = rum.getTcpConnectTime() / pageViews;
                  avgTCPConnectionTime = getDoubleValue(formatter.format(avgTCPConnectionTime), 0.0);
                  // 13
                  measuresList.add(roundOffMeasureValue(avgTCPConnectionTime));

                  double requestPerMinute = pageViews / (measurePeriod / (60 * 1000.0));
                  requestPerMinute = getDoubleValue(formatter.format(requestPerMinute), 0.0);
                  // 14
                  measuresList.add(roundOffMeasureValue(requestPerMinute));

                  double avgNormalPercentage = rum.getNormalPageViews() / pageViews * 100;
                  avgNormalPercentage = getDoubleValue(formatter.format(avgNormalPercentage), 0.0);
                  // 15
                  measuresList.add(roundOffMeasureValue(avgNormalPercentage));

                  double avgSlowPercentage = rum.getSlowPageViews() / pageViews * 100;
                  avgSlowPercentage = getDoubleValue(formatter.format(avgSlowPercentage), 0.0);
                  // 16
                  measuresList.add(roundOffMeasureValue(avgSlowPercentage));

                  double avgErrorPercentage = rum.getErrorPageViews() / pageViews * 100;
                  avgErrorPercentage = getDoubleValue(formatter.format(avgErrorPercentage), 0.0);
                  // 17
                  measuresList.add(roundOffMeasureValue(avgErrorPercentage));
               }
               // 18
               measuresList.add(new Double(Double.parseDouble(rum.getUserSession())));
               // 19
               measuresList.add(new Double(rum.getSatisfiedPageViews()));
               // 20
               measuresList.add(new Double(rum.getToleratingPageViews()));
               // 21
               measuresList.add(new Double(rum.getFrustratedPageViews()));
               // 22
               measuresList.add(new Double(apdex));

               // The group test inserts a constant 12.0 after apdex, which shifts every later
               // measure of that row by one position.
               if (entity.equals("RUMGrpTest")) {
                  measuresList.add(new Double(12));
               }
               // 23
               if (rum.getSslRequestCount() > 0) {
                  double averageSslHandshakeTime = ((double) rum.getSslHandshakeTime()) / rum.getSslRequestCount();
                  averageSslHandshakeTime = getDoubleValue(formatter.format(averageSslHandshakeTime), 0.0);
                  measuresList.add(roundOffMeasureValue(averageSslHandshakeTime));
               } else {
                  measuresList.add(zeroDouble);
               }

               if (rum.getPageViews() > 0) {
                  // 24
                  double avgAppCacheTime = rum.getAppCacheTime() / pageViews;
                  avgAppCacheTime = getDoubleValue(formatter.format(avgAppCacheTime), 0.0);
                  measuresList.add(roundOffMeasureValue(avgAppCacheTime));
                  // 25
                  double avgRedirectionTime = rum.getRedirectionTime() / pageViews;
                  avgRedirectionTime = getDoubleValue(formatter.format(avgRedirectionTime), 0.0);
                  measuresList.add(roundOffMeasureValue(avgRedirectionTime));
                  // 26
                  double avgBrowserWaitTime = rum.getBrowserWaitTime() / pageViews;
                  avgBrowserWaitTime = getDoubleValue(formatter.format(avgBrowserWaitTime), 0.0);
                  measuresList.add(roundOffMeasureValue(avgBrowserWaitTime));
                  // 27
                  double avgBrowserInitialReqTime = (rum.getAppCacheTime() + rum.getRedirectionTime() + rum.getBrowserWaitTime()) / pageViews;
                  avgBrowserInitialReqTime = getDoubleValue(formatter.format(avgBrowserInitialReqTime), 0.0);
                  measuresList.add(roundOffMeasureValue(avgBrowserInitialReqTime));
               } else {
                  measuresList.add(zeroDouble);
                  measuresList.add(zeroDouble);
                  measuresList.add(zeroDouble);
                  measuresList.add(zeroDouble);
               }
               if ((pageViews > 0 && numOutputFields >= mCount)) {
                  // 28
                  double avgUnLoadTime = rum.getUnLoadTime() / pageViews;
                  avgUnLoadTime = getDoubleValue(formatter.format(avgUnLoadTime), 0.0);
                  measuresList.add(roundOffMeasureValue(avgUnLoadTime));
                  // 29
                  double avgProcessingTime = rum.getProcessingTime() / pageViews;
                  avgProcessingTime = getDoubleValue(formatter.format(avgProcessingTime), 0.0);
                  measuresList.add(roundOffMeasureValue(avgProcessingTime));
                  // 30
                  double avgOnLoadEventDuration = rum.getOnLoadEventDuration() / pageViews;
                  avgOnLoadEventDuration = getDoubleValue(formatter.format(avgOnLoadEventDuration), 0.0);
                  measuresList.add(roundOffMeasureValue(avgOnLoadEventDuration));
                  // 31
                  double avgChildrenTime = rum.getChildrenTime() / pageViews;
                  avgChildrenTime = getDoubleValue(formatter.format(avgChildrenTime), 0.0);
                  measuresList.add(roundOffMeasureValue(avgChildrenTime));
                  // 32
                  double firstPaint = rum.getFp() / pageViews;
                  firstPaint = getDoubleValue(formatter.format(firstPaint), 0.0);
                  measuresList.add(roundOffMeasureValue(firstPaint));
                  // 33
                  double firstContentfulPaint = rum.getFcp() / pageViews;
                  firstContentfulPaint = getDoubleValue(formatter.format(firstContentfulPaint), 0.0);
                  measuresList.add(roundOffMeasureValue(firstContentfulPaint));

               } else if (numOutputFields >= mCount) {
                  for (int i = 0; i < 6; i++) {
                     measuresList.add(zeroDouble);
                  }
               }
               // the device test carries one extra measure: the unique IP count
               if (entity.equals("RUMDeviceTest")) {
                  measuresList.add(new Double(Double.parseDouble(rum.getUniqueIPCount())));
               }
               // The display text names the row and also forms the keys of the availability map,
               // so getDDData and its siblings must be called with the same text.
               String info = getInfo(key);
               infoSet.add(info);

               // For DD , first column is overall performance so we check with pageviews if
               // pv=0 then no data is sent; it is also skipped when the Top N DD limit is 0
               if (!(healthyTopNDD_Limit == 0) && pageViews > 0) {
                  measureDDAvailabilityMap.put("All:" + info, new Boolean(true));
               }
               if (rum.getSlowPageViews() > 0) {
                  measureDDAvailabilityMap.put("Slow:" + info, new Boolean(true));
               }
               if (rum.getErrorPageViews() > 0) {
                  measureDDAvailabilityMap.put("Error:" + info, new Boolean(true));
               }
               if (rum.getSatisfiedPageViews() > 0) {
                  measureDDAvailabilityMap.put("Satisfied:" + info, new Boolean(true));
               }
               if (rum.getToleratingPageViews() > 0) {
                  measureDDAvailabilityMap.put("Tolerating:" + info, new Boolean(true));
               }
               if (rum.getFrustratedPageViews() > 0) {
                  measureDDAvailabilityMap.put("Frustrated:" + info, new Boolean(true));
               }

               measuresList = removeExtraMeasure(measureCount, measuresList);
               addNewMeasure(info, measuresList);

            }
         } else { // HashMap is empty or NULL
            measuresList = new ArrayList();
            for (int i = 0; i < measureCount; i++) {
               measuresList.add(minusFive);
            }
            if (entity.equals("RUMDeviceTest")) {
               measuresList.add(minusFive);
            }
            measuresList = removeExtraMeasure(measureCount, measuresList);
            addNewMeasure(serviceName, measuresList);
            return;
         }

      } catch (Exception ee) {
         logger.error("[{}][{}] Iteration of specified hashMap failed for serviceName {} :{}", reportingName, entity, serviceName, ee.getMessage());
         logger.trace("[{}][{}] Iteration of specified hashMap failed for serviceName {} :{}", reportingName, entity, serviceName, ee);

      }

   }


   /**
    * Builds the display text "city (region - country)" from a "country:region:city" key.
    */
   private String getCityInfo(String key) {
      // Builds the display text for a city key of the form "country:region:city". Example:
      // "US:Texas:Austin" gives "Austin (Texas - US)", and "US:-:-" gives "Unknown (Unknown -
      // US)". A region that is empty or "null" is left out, and a key without ':' is returned as
      // is.
      String city = key;
      String region = "";
      String country = "";
      String info = key;

      int index = key.indexOf(":");
      if (index > -1) {
         country = key.substring(0, index);
         region = key.substring(index + 1, key.lastIndexOf(":"));
         city = key.substring(key.lastIndexOf(":") + 1);
         if (region.trim().equals("-")) {
            region = "Unknown";
         }
         if (city.trim().equals("-")) {
            city = "Unknown";
         }
         region = region.trim();
         country = country.trim();
         if (region.equals("null") || region.equals("")) {
            if (!country.equals("null") && !country.equals("")) {
               info = city + " (" + country + ")";
            } else {
               info = city;
            }
         } else {
            if (!country.equals("null") && !country.equals("")) {
               info = city + " (" + region + " - " + country + ")";
            } else {
               info = city + " (" + region + ")";
            }
         }
      }
      return info;
   }


   /*
    * Formats the key for display depending on the test (city, country or region).
    */
   protected String getInfo(String key) {
      // City and region keys are reformatted, and a country key of "-" becomes "Unknown". Every
      // other key is returned unchanged.
      if (entity.equals("RUMCityTest")) {
         return getCityInfo(key);
      } else if ((entity.equals("RUMCountryTest")) && key.trim().equals("-")) {
         key = "Unknown";
      }
      if (entity.equals("RUMRegionTest")) {
         return getRegionInfo(key);
      }
      return key;
   }


   /**
    * Builds "region (country)" from "country:region". A "-" region becomes "Unknown", and an empty
    * or "null" country leaves just the region.
    */
   private String getRegionInfo(String key) {
      String region = key;
      String country = "";
      String info = key;
      int index = key.indexOf(":");
      if (index > -1) {
         country = key.substring(0, index);
         region = key.substring(index + 1);
         if (region.trim().equals("-")) {
            region = "Unknown";
         }
         if (country.equals("null") || country.trim().equals("")) {
            info = region;
         } else {
            info = region + " (" + country + ")";
         }
      }
      return info;
   }


   /**
    * Hands out the merged DD list once and leaves an empty list in its slot, so a second call in
    * the same period gets nothing.
    */
   public ArrayList newDDData(String reportingName) {
      ArrayList ddData = null;
      try {
         if (newCollectorDD.containsKey(reportingName)) {
            ArrayList ddListCopy = newCollectorDD.get(reportingName);
            if (ddListCopy != null && ddListCopy.size() > 0) {
               ddData = (ArrayList) ddListCopy.get(0);
               ddListCopy.set(0, new ArrayList());
            }
         }
      } catch (Exception ee) {
         logger.error("[{}][{}]failed when getting DD: {}", reportingName, entity, ee.getMessage());
         logger.trace("[{}][{}]failed when getting DD: {}", reportingName, entity, ee);
      }
      return ddData;
   }


   /**
    * Removes the resource map from slot 1 only while all three slots are present, so it can be
    * taken once per period and the JS error list moves into slot 1.
    */
   public HashMap newDDResourceData(String reportingName) {
      HashMap resourceMap = null;
      try {
         if (newCollectorDD.containsKey(reportingName)) {
            ArrayList DDListCopy = newCollectorDD.get(reportingName);
            if (DDListCopy != null && DDListCopy.size() == 3) {
               resourceMap = (HashMap) DDListCopy.remove(1);
            }
         }
      } catch (Exception ee) {
         logger.error("[{}][{}]failed when getting ResourceDataDD: {}", reportingName, entity, ee.getMessage());
         logger.trace("[{}][{}]failed when getting ResourceDataDD: {}", reportingName, entity, ee);
      }
      return resourceMap;
   }


   /**
    * Reads slot 1 and leaves an empty list there. Slot 1 holds the JS error list only after
    * newDDResourceData has removed the resource map; before that it holds the map.
    */
   public ArrayList newJSErrorData(String reportingName) {
      ArrayList jsErrorList = null;
      try {
         if (newCollectorDD.containsKey(reportingName)) {
            ArrayList jsErrorListCopy = newCollectorDD.get(reportingName);
            if (jsErrorListCopy != null && jsErrorListCopy.size() > 0) {
               jsErrorList = (ArrayList) jsErrorListCopy.get(1);
               jsErrorListCopy.set(1, new ArrayList());
            }
         }
      } catch (Exception ee) {
         logger.error("[{}][{}]failed when getting DD: {}", reportingName, entity, ee.getMessage());
         logger.trace("[{}][{}]failed when getting DD: {}", reportingName, entity, ee);
      }
      return jsErrorList;
   }


   /**
    * Splits "name version" at the last space. Example: "Chrome 120" gives ["Chrome", "120"]. Text
    * naming none of the listed browsers gives ["Others", "Unknown"], and null gives ["Unknown",
    * "Unknown"].
    */
   private String[] getBrowserVersion(String browserDetails) {
      String browserVersion = null;
      String browser = null;
      if (browserDetails != null) {
         if (browserDetails.indexOf("Internet Explorer") == -1 && browserDetails.indexOf("Opera") == -1 && browserDetails.indexOf("Chrome") == -1
            && browserDetails.indexOf("iOS Mobile") == -1 && browserDetails.indexOf("Firefox") == -1 && browserDetails.indexOf("Android Mobile") == -1
            && browserDetails.indexOf("Safari") == -1 && browserDetails.indexOf("Microsoft Edge") == -1 && browserDetails.indexOf("Others") == -1) {
            browser = "Others";
            browserVersion = "Unknown";
         } else if (browserDetails.lastIndexOf(" ") > 0) { // There is a version divide by last space
            browser = browserDetails.substring(0, browserDetails.lastIndexOf(" "));
            if (browserDetails.indexOf("Others") > -1) {
               browserVersion = "Unknown";
            }
            browserVersion = browserDetails.substring(browserDetails.lastIndexOf(" ") + 1);
         } else {
            browser = browserDetails;
            browserVersion = "Unknown";
         }
      } else {
         browserVersion = "Unknown";
         browser = "Unknown";
      }
      String[] result = {browser, browserVersion};
      return result;
   }


    /*******************************************************************************************
     * Returns the rum data for specified beacon
     * 
     * @param rumBeacon
     *            Beacon Object
     * @return StringBuffer Rum data
     *******************************************************************************************/
    protected StringBuffer getRumData(RUMBeacon rumBeacon, String pageName, String reportingName, String fieldSep, int mCount) {
        // Builds one detail row for a beacon with fieldSep between columns. Each append is a
        // column position, so adding, removing or reordering one shifts every later column. Ajax
        // and fetch beacons without correlation get -5 or swapped values in several timing
        // columns.
        StringBuffer buffer = new StringBuffer();

        String browserDetails = rumBeacon.getBdt();
        String resultArr[] = getBrowserVersion(browserDetails);
        String browser = resultArr[0];
        String browserVersion = resultArr[1];

        boolean isAjax = false;

        if (rumBeacon.isIsaj() || rumBeacon.isFetch()) {
            isAjax = true;
        }

        boolean isAjaxCorrelationEnabled = rumBeacon.isAjaxCorrelationEnabled();

        buffer.append(reportingName).append(fieldSep);
        buffer.append(RUMMeasureCategory.checkVarcharColumnLimit(121, rumBeacon.getPageGroup())).append(fieldSep);
        buffer.append(rumBeacon.getPageType()).append(fieldSep);
        buffer.append(rumBeacon.getDvdt()).append(fieldSep);
        buffer.append(rumBeacon.getOsd()).append(fieldSep);
        buffer.append(browser).append(fieldSep);
        buffer.append(rumBeacon.getCountry()).append(fieldSep);
        buffer.append(rumBeacon.getRegion()).append(fieldSep);
        buffer.append(rumBeacon.getCity()).append(fieldSep);

        // The beacon time in yyyy-MM-dd HH:mm:ss is re-printed as dd/MM/yyyy HH:mm:ss; an
        // unparsable time gives "-".
        String timeStr = rumBeacon.getTimeStr();
        String finalDate = "-";

        try {

            SimpleDateFormat mySDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            SimpleDateFormat finalFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
            Date firstDate = mySDF.parse(timeStr);
            finalDate = finalFormat.format(firstDate);

        } catch (Exception e) {
            logger.error("[{}][{}] Exception while Parsing Date in Percentage slow DD for Time String {} ",
                    new Object[] { reportingName, entity + "_DD", timeStr });
        }

        buffer.append(finalDate).append(fieldSep);
        buffer.append(rumBeacon.getRgd()).append(fieldSep);

        // At most one status column is written: Error when any error, Slow when slow without
        // error, Healthy when only normal. A beacon with none of these counts gets no status
        // column.
        if (rumBeacon.getErrorPageViews() >= 1) {
            buffer.append("Error").append(fieldSep);
        }
        if (rumBeacon.getSlowPageViews() >= 1 && rumBeacon.getErrorPageViews() == 0) {
            buffer.append("Slow").append(fieldSep);
        }

        if (rumBeacon.getSlowPageViews() == 0 && (rumBeacon.getErrorPageViews() == 0) && (rumBeacon.getNormalPageViews() >= 1)) {
            buffer.append("Healthy").append(fieldSep);
        }

        Date local_date = new Date(dateInfo.egetUTCDate());
        TimeZone timezone = EgDateInfo.getRealTimeZone();

        String timeZoneIDShort = timezone.getDisplayName(timezone.inDaylightTime(local_date), TimeZone.SHORT);

        buffer.append(timeZoneIDShort).append(fieldSep);

        String url = null;

        // Ajax rows show the request URL and other rows the page URL, reduced to the path when it
        // parses.
        if (isAjax) {
            url = rumBeacon.getAju();
        } else {
            url = rumBeacon.getUrl();
        }

        try {
            URL mesUrlObj = new URL(url);
            url = mesUrlObj.getPath();
        } catch (Exception ee) {
            logger.error("[{}][{}] Exception while separating URL string {} from param {}",
                    new Object[] { reportingName, entity + "_DD", url, ee.getMessage() });
            logger.trace("[{}][{}] Exception while separating URL string {} from param {}",
                    new Object[] { reportingName, entity + "_DD", url, ee });
        }

        // Paths over 512 characters keep 509 and gain "...", 512 in total.
        if (url != null && url.length() > 512) {
            url = url.substring(0, 509).concat("...");
        }

        buffer.append(url).append(fieldSep);
        buffer.append(rumBeacon.getRef()).append(fieldSep);
        buffer.append(rumBeacon.getSid()).append(fieldSep);

        // Slow DD Seconds
        buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4, (String.format(Locale.US, "%.2f", new Double(rumBeacon.getPageLoadTime())))))
                .append(fieldSep);
        // Front End Time Seconds
        buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4, (String.format(Locale.US, "%.2f", new Double(rumBeacon.getFrontEndTime())))))
                .append(fieldSep);

        if (isAjax && !isAjaxCorrelationEnabled) {

            // Page Render
            buffer.append(
                    RUMMeasureCategory.checkStrColumnLimit(16, 4, (String.format(Locale.US, "%.2f", new Double(rumBeacon.getDocumentProcessingTime())))))
                    .append(fieldSep);
            // Page Ready
            buffer.append(
                    RUMMeasureCategory.checkStrColumnLimit(16, 4, (String.format(Locale.US, "%.2f", new Double(rumBeacon.getDocumentDownloadTime())))))
                    .append(fieldSep);
        } else {
            // Page Render
            buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4, (String.format(Locale.US, "%.2f", new Double(rumBeacon.getPageRenderTime())))))
                    .append(fieldSep);
            // Page Ready
            buffer.append(
                    RUMMeasureCategory.checkStrColumnLimit(16, 4, (String.format(Locale.US, "%.2f", new Double(rumBeacon.getDocumentReadyTime())))))
                    .append(fieldSep);
        }

        // Page Downloaded
        buffer.append(
                RUMMeasureCategory.checkStrColumnLimit(16, 4, (String.format(Locale.US, "%.2f", new Double(rumBeacon.getDocumentDownloadTime())))))
                .append(fieldSep);
        // Page Processing
        buffer.append(
                RUMMeasureCategory.checkStrColumnLimit(16, 4, (String.format(Locale.US, "%.2f", new Double(rumBeacon.getDocumentProcessingTime())))))
                .append(fieldSep);
        // First Byte
        buffer.append(
                RUMMeasureCategory.checkStrColumnLimit(16, 4, (String.format(Locale.US, "%.2f", new Double(rumBeacon.getFirstbyteTime())))))
                .append(fieldSep);
        // Server Response Time
        buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4,
                (String.format(Locale.US, "%.2f", new Double(rumBeacon.getResponseAvailableTime()))))).append(fieldSep);
        // Server Connection Time
        buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4,
                (String.format(Locale.US, "%.2f", new Double(rumBeacon.getServerConnectionTime()))))).append(fieldSep);
        // DNS Lookup

        if (isAjax && !isAjaxCorrelationEnabled) {
            buffer.append(MINUS_FIVE).append(fieldSep);
            // TCP Connect
            buffer.append(MINUS_FIVE).append(fieldSep);
        } else {
            buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4,
                    (String.format(Locale.US, "%.2f", new Double(rumBeacon.getDnsLookupTime()))))).append(fieldSep);
            // TCP Connect
            buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4,
                    (String.format(Locale.US, "%.2f", new Double(rumBeacon.getTcpConnectTime()))))).append(fieldSep);
        }

        // Loopback addresses and "-" are never masked. When the gateway equals the unmasked client
        // IP it reuses the masked client value, so both columns match.
        String clientIp = rumBeacon.getIp();
        String gatewayIp = rumBeacon.getGatewayIp();
        if (publicIPMaskFlag || privateIPMaskFlag) {
            String tempIP = clientIp;
            if (!checkIsIpLocalhost(clientIp))
                clientIp = getMaskedIP(clientIp, ipMaskCharValue);
            if (!checkIsIpLocalhost(gatewayIp)) {
                if (tempIP.equals(gatewayIp)) {
                    gatewayIp = clientIp;
                } else {
                    gatewayIp = getMaskedIP(gatewayIp, ipMaskCharValue);
                }
            }
        }
        buffer.append(clientIp).append(fieldSep); // IP

        buffer.append(browserVersion).append(fieldSep);
        buffer.append(rumBeacon.getCountry_code()).append(fieldSep);
        buffer.append(rumBeacon.getLatitude()).append(fieldSep);
        buffer.append(rumBeacon.getLongitude()).append(fieldSep);
        buffer.append(rumBeacon.getAgt()).append(fieldSep);

        String slowTransactionCutOffValue = getSlowTransactionCutOff();

        buffer.append(slowTransactionCutOffValue).append(fieldSep);
        // The slow count is written only for slow views without errors; others write 0.
        if (rumBeacon.getSlowPageViews() >= 1 && rumBeacon.getErrorPageViews() == 0) {
            buffer.append(rumBeacon.getSlowPageViews()).append(fieldSep);

        } else {
            buffer.append(0).append(fieldSep);

        }
        // A status of "error" raises the error count only after the status and slow columns were
        // written, so it affects the error column and later ones.
        if (rumBeacon.getStatus().equalsIgnoreCase("error")) {
            rumBeacon.setErrorPageViews(1);

        }
        buffer.append(rumBeacon.getErrorPageViews()).append(fieldSep);
        buffer.append(rumBeacon.getSatisfiedPageViews()).append(fieldSep);
        buffer.append(rumBeacon.getToleratingPageViews()).append(fieldSep);
        buffer.append(rumBeacon.getFrustratedPageViews()).append(fieldSep);
        buffer.append(rumBeacon.getErr()).append(fieldSep);

        // The boolean flags are written as 1 or 0.
        String isNav = String.valueOf(rumBeacon.getIsNav());
        if (isNav.equalsIgnoreCase("true")) {
            buffer.append("1").append(fieldSep);
        } else
            buffer.append("0").append(fieldSep);

        String isRsrc = String.valueOf(rumBeacon.getIsRsrc());
        if (isRsrc.equalsIgnoreCase("true")) {
            buffer.append("1").append(fieldSep);
        } else {
            buffer.append("0").append(fieldSep);
        }

        buffer.append(String.valueOf(rumBeacon.getRpgd())).append(fieldSep);
        buffer.append(String.valueOf(rumBeacon.getRbgd())).append(fieldSep);
        buffer.append(gatewayIp).append(fieldSep);

        buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4,
                (String.format(Locale.US, "%.2f", new Double(rumBeacon.getSslHandshakeTime()))))).append(fieldSep);

        if (isAjax && !isAjaxCorrelationEnabled) {
            buffer.append(MINUS_FIVE).append(fieldSep);// app Cache
            buffer.append(MINUS_FIVE).append(fieldSep);// Redirection
            buffer.append(MINUS_FIVE).append(fieldSep);// Browser Wait Time
        } else {
            buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4,
                    (String.format(Locale.US, "%.2f", new Double(rumBeacon.getAppCacheTime()))))).append(fieldSep);// app
            // Cache
            buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4,
                    (String.format(Locale.US, "%.2f", new Double(rumBeacon.getRedirectionTime()))))).append(fieldSep);// Redirection
            buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4,
                    (String.format(Locale.US, "%.2f", new Double(rumBeacon.getBrowserWaitTime()))))).append(fieldSep);// Browser
        }

        buffer.append(rumBeacon.getBtgd()).append(fieldSep);
        buffer.append(rumBeacon.getBtno()).append(fieldSep);
        buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4,
                (String.format(Locale.US, "%.2f", new Double(rumBeacon.getBtet()))))).append(fieldSep);

        String sessionId = rumBeacon.getSid();
        String btmSessionId;

        String userName = "-";

        // Same session decoding as in computeValues. The session mapping is filled and consulted
        // here too, so a user name found in one beacon carries over to later beacons of that
        // session.
        if (sessionId != null) {
            int pipe_index = sessionId.indexOf("||");
            if (pipe_index > 0) {
                String sessionString = sessionId.substring(0, pipe_index);
                String btmNodeId = sessionId.substring(pipe_index + 2);

                btmSessionId = Base64Coder.decodeString(sessionString);

                if (btmNodeId != null) {
                    if (btmNodeId.startsWith("[")) {
                        btmNodeId = btmNodeId.substring(1);
                    }

                    if (btmNodeId.endsWith("]")) {
                        btmNodeId = btmNodeId.substring(0, btmNodeId.length() - 1);
                    }

                }

                if (btmSessionId.indexOf("#|#") > 0) {
                    String btmSessionIdParsed = btmSessionId.substring(0, btmSessionId.indexOf("#|#"));
                    userName = btmSessionId.substring(btmSessionId.lastIndexOf("#|#") + 3);
                    btmSessionId = btmSessionIdParsed;
                } // end if

                if (btmSessionId.length() > 43) {
                    String sessionIDStart = btmSessionId.substring(0, 7);
                    String sessionIDend = btmSessionId.substring(43);
                    sessionId = sessionIDStart + sessionIDend + "||" + btmNodeId;
                } else if (!btmSessionId.equals("-")) {
                    sessionId = btmSessionId + "||" + btmNodeId;
                } else {
                    sessionId = "";
                } // end if..else

                if (userName != null && !userName.equals("-")) {
                    boolean isUserNameEncoded = isUrlEncoded(userName);
                    if (isUserNameEncoded) {
                        userName = decodeUrl(userName);
                    }

                    if (sessionMapping != null && !sessionMapping.containsKey(sessionId)) {
                        sessionMapping.put(sessionId, userName);
                    }
                } else {
                    if (sessionMapping != null && sessionMapping.containsKey(sessionId)) {
                        userName = (String) sessionMapping.get(sessionId);
                    }
                }
            }
        }

        buffer.append(userName).append(fieldSep);
        String measURL = rumBeacon.getUrl();

        if (isAjax) {
            measURL = rumBeacon.getAju();
        }

        /*
         * Scheme, Domain, Port and Fragment of the URL
         */
        String mesURLProtocol = null;
        String mesURLDomain = null;
        String mesURLPort = null;
        String mesURLFragment = null;

        // Protocol, host and port come from java.net.URL and the fragment from java.net.URI; if
        // either fails, all four are "-".
        try {
            URL mesUrlObj = new URL(measURL);
            mesURLProtocol = mesUrlObj.getProtocol();

            mesURLDomain = mesUrlObj.getHost();

            int port = mesUrlObj.getPort();
            if (port == -1) {
                mesURLPort = "-";
            } else {
                mesURLPort = String.valueOf(port);
            }

            mesURLFragment = (new URI(measURL)).getFragment();

            if (mesURLFragment == null) {
                mesURLFragment = "-";
            }

        } catch (Exception e) {
            logger.error("[{}][{}] Exception in getting URL related measures {}",
                    new Object[] { reportingName, entity + "_DD", e.getMessage() });
            logger.trace("[{}][{}] Exception in getting URL related measures {}",
                    new Object[] { reportingName, entity + "_DD", e });
            mesURLProtocol = "-";
            mesURLDomain = "-";
            mesURLPort = "-";
            mesURLFragment = "-";
        }

        /*
         * Query Parameters Support
         */

        // Get the Delimiters

        String rumUrlDelimiters = null;

        try {
            // The delimiter setting is re-read from eg_tests.ini for every row, so a changed
            // setting takes effect without rebuilding the test.
            IniFile inifile = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini");

            rumUrlDelimiters = inifile.getValue("RUM_MISC_SETTINGS", "rumUrlDelimiters");

            if (rumUrlDelimiters == null) {
                rumUrlDelimiters = "?,;";

            }

        } catch (Exception e) {
            rumUrlDelimiters = "?,;";
            logger.error("[{}][{}] Exception in getting RumUrlDelimiters for getting URL {}",
                    new Object[] { reportingName, entity + "_DD", e.getMessage() });
            logger.trace("[{}][{}] Exception in getting RumUrlDelimiters for getting URL {}",
                    new Object[] { reportingName, entity + "_DD", e });
        }

        // Parse on the basis of Candidates

        StringTokenizer tokenizer = new StringTokenizer(rumUrlDelimiters, ",");
        String mesURLParams = null;
        if (isAjax) {
            measURL = rumBeacon.getAju();
        } else {
            measURL = rumBeacon.getUrl();
        }

        ArrayList delimiterIndexList = new ArrayList();

        while (tokenizer.hasMoreTokens()) {
            String delimiter = tokenizer.nextToken();

            if (measURL.indexOf(delimiter) > -1) {
                delimiterIndexList.add(Integer.valueOf(measURL.indexOf(delimiter)));
            }
        }

        Collections.sort(delimiterIndexList);

        if (delimiterIndexList.size() > 0) {
            int delimiterIdx = (Integer) delimiterIndexList.get(0);
            mesURLParams = measURL.substring(delimiterIdx + 1);
            measURL = measURL.substring(0, delimiterIdx);
        }

        if (mesURLParams != null) {
            int hashIndex = mesURLParams.indexOf("#");
            if (hashIndex > -1) {
                mesURLParams = mesURLParams.substring(0, hashIndex);
            }
        } else {
            mesURLParams = "-";
        }

        // The helper expects a query string, so "?" is prefixed before masking and everything up
        // to the first "?" is stripped afterwards.
        if (urlParamsMaskFlag && mesURLParams != null && !mesURLParams.equalsIgnoreCase("-")) {
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append("?");
            urlBuilder.append(mesURLParams);
            mesURLParams = urlBuilder.toString();
            mesURLParams = UrlParamMaskHelper.maskURLParams(mesURLParams);
            int queryStringIndex = mesURLParams.indexOf("?");
            if (queryStringIndex > -1) {
                mesURLParams = mesURLParams.substring((queryStringIndex + 1));
            }
        }

        // Parameters over 2000 characters keep 1995 and gain "...".
        if (mesURLParams.length() > 2000) {
            mesURLParams = mesURLParams.substring(0, 1995) + "...";
        }

        // Appending to Buffer
        buffer.append(mesURLProtocol).append(fieldSep);
        buffer.append(mesURLDomain).append(fieldSep);
        buffer.append(mesURLPort).append(fieldSep);
        buffer.append(mesURLParams).append(fieldSep);

        /*
         * Query Parameters Support Ends
         */
        if (isAjax && !isAjaxCorrelationEnabled) {
            buffer.append(MINUS_FIVE).append(fieldSep);// browser Init Req Time
        } else {
            // Sum of app cache, redirection and browser wait for this single beacon. Example: 5, 0
            // and 20 give 25.00.
            double avgBrowserInitialReqTime = (double) (rumBeacon.getAppCacheTime() + rumBeacon.getRedirectionTime() + rumBeacon.getBrowserWaitTime()) / 1;
            buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4,
                    (String.format(Locale.US, "%.2f", new Double(avgBrowserInitialReqTime))))).append(fieldSep);
            // browser Init Req Time
        }

        buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4,
                (String.format(Locale.US, "%.2f", new Double(rumBeacon.getNwDownlink()))))).append(fieldSep);

        buffer.append(rumBeacon.getNwEffectiveType()).append(fieldSep);

        buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4, (String.format(Locale.US, "%.2f", new Double(rumBeacon.getNwRTT()))))).append(fieldSep);

        if (isAjax) {

            if (isAjaxCorrelationEnabled) {
                // Network Time
                long networkTime = 0;

                // Network time is the sum only when DNS, TCP and SSL are all positive; otherwise
                // it is 0. Example: 10, 20 and 30 give 60, while a plain HTTP page with SSL 0
                // gives 0.
                if (rumBeacon.getDnsLookupTime() > 0 && rumBeacon.getTcpConnectTime() > 0 && rumBeacon.getSslHandshakeTime() > 0) {
                    networkTime = rumBeacon.getDnsLookupTime() + rumBeacon.getTcpConnectTime() + rumBeacon.getSslHandshakeTime();
                }

                buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4, (String.format(Locale.US, "%.2f", new Double(networkTime))))).append(fieldSep);
            } else {
                buffer.append(MINUS_FIVE).append(fieldSep);
            }

        } else {

            // Network Time
            long networkTime = 0;
            if (rumBeacon.getDnsLookupTime() > 0 && rumBeacon.getTcpConnectTime() > 0 && rumBeacon.getSslHandshakeTime() > 0) {
                networkTime = rumBeacon.getDnsLookupTime() + rumBeacon.getTcpConnectTime() + rumBeacon.getSslHandshakeTime();
            }
            buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4, (String.format(Locale.US, "%.2f", new Double(networkTime))))).append(fieldSep);
        }

        // Uncorrelated Ajax rows use first byte as server time; others use response available.
        if (isAjax && !isAjaxCorrelationEnabled) {
            buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4,
                    (String.format(Locale.US, "%.2f", new Double(rumBeacon.getFirstbyteTime()))))).append(fieldSep);
        } else {
            buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4,
                    (String.format(Locale.US, "%.2f", new Double(rumBeacon.getResponseAvailableTime()))))).append(fieldSep);
        }

        buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4,
                (String.format(Locale.US, "%.2f", new Double(rumBeacon.getDocumentDownloadTime()))))).append(fieldSep);

        if (isAjax && !isAjaxCorrelationEnabled) {
            buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4,
                    (String.format(Locale.US, "%.2f", new Double(rumBeacon.getDocumentProcessingTime()))))).append(fieldSep);
        } else {
            // Non-Ajax, non-virtual pages report render plus processing; correlated Ajax and
            // virtual pages report render alone.
            if (!isAjax && !rumBeacon.isVpg()) {
                buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4, (String.format(Locale.US, "%.2f",
                        new Double(rumBeacon.getPageRenderTime() + rumBeacon.getDocumentProcessingTime()))))).append(fieldSep);

            } else {
                buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4,
                        (String.format(Locale.US, "%.2f", new Double(rumBeacon.getPageRenderTime()))))).append(fieldSep);
            }
        }

        String meta = rumBeacon.getMeta();

        // A literal "null" becomes "-". Meta and fragment text over 512 characters is cut to 509
        // plus "...".
        if (meta != null && meta.equalsIgnoreCase("null")) {
            meta = "-";
        }
        if (meta != null && meta.length() > 512) {
            meta = meta.substring(0, 509).concat("...");
        }

        if (mesURLFragment != null && mesURLFragment.length() > 512) {
            mesURLFragment = mesURLFragment.substring(0, 509).concat("...");
        }

        buffer.append(pageName).append(fieldSep);

        buffer.append(meta).append(fieldSep);
        buffer.append(rumBeacon.getStatus()).append(fieldSep);
        buffer.append(mesURLFragment).append(fieldSep);

        // The extra columns are written only when the test declares at least mCount output fields;
        // Ajax and virtual pages get -5 for each. The link id is the last column and has no
        // trailing separator.
        if (numOutputFields >= mCount) {

            if (isAjax || rumBeacon.isVpg()) {
                buffer.append(MINUS_FIVE).append(fieldSep);// onunLoad
                buffer.append(MINUS_FIVE).append(fieldSep);// Proccessing
                buffer.append(MINUS_FIVE).append(fieldSep);// onLoadEvent
                buffer.append(MINUS_FIVE).append(fieldSep);// children Time
                buffer.append(MINUS_FIVE).append(fieldSep);// FP
                buffer.append(MINUS_FIVE).append(fieldSep);// FCP
            } else {
                buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4,
                        (String.format(Locale.US, "%.2f", new Double(rumBeacon.getUnLoadTime()))))).append(fieldSep);// onunLoad
                buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4,
                        (String.format(Locale.US, "%.2f", new Double(rumBeacon.getProcessingTime()))))).append(fieldSep);// Proccessing
                buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4,
                        (String.format(Locale.US, "%.2f", new Double(rumBeacon.getOnLoadEventDuration()))))).append(fieldSep);// onLoadEvent
                buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4,
                        (String.format(Locale.US, "%.2f", new Double(rumBeacon.getChildrenTime()))))).append(fieldSep);// children
                // Time
                buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4,
                        (String.format(Locale.US, "%.2f", new Double(rumBeacon.getFp()))))).append(fieldSep);// FP
                buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4,
                        (String.format(Locale.US, "%.2f", new Double(rumBeacon.getFcp()))))).append(fieldSep);// FCP
            }

            String linkID = rumBeacon.getLinkId();
            if (linkID != null && linkID.equalsIgnoreCase("null")) {
                linkID = "-";
            }
            buffer.append(linkID);

        }

        return buffer;
    }


	/**
	 * Builds one JS error row with fieldSep after every column, the last one included; the date is
	 * re-printed as in getRumData, and "-" when it does not parse.
	 */
	protected StringBuffer getJSErrorData(RUMBeacon rumBeacon ,String errMessage, String errFileName,String errMetaData,
			String reportingName,String  fieldSep) {
		StringBuffer buffer = new StringBuffer();
		String timeStr = rumBeacon.getTimeStr();
		String finalDate= "-";
		try{
			SimpleDateFormat mySDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			SimpleDateFormat finalFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
			Date firstDate = mySDF.parse(timeStr);
			finalDate = finalFormat.format(firstDate);
		}catch (Exception e) {
			logger.error("[{}][{}] Exception while Parsing Date in JS Error DD for Time String {} ",reportingName,entity+"_DD",timeStr);
		}
		buffer.append(finalDate).append(fieldSep);
		Date local_date = new Date(dateInfo.egetUTCDate());
		TimeZone timezone = EgDateInfo.getRealTimeZone();
		String timeZoneIDShort = timezone.getDisplayName(timezone.inDaylightTime(local_date), TimeZone.SHORT);
		buffer.append(timeZoneIDShort).append(fieldSep);
		buffer.append(rumBeacon.getErrgd()).append(fieldSep);
		buffer.append(rumBeacon.getRpgd()).append(fieldSep);
		buffer.append(rumBeacon.getRbgd()).append(fieldSep);
		buffer.append(errMessage).append(fieldSep);
		buffer.append(errFileName).append(fieldSep);
		buffer.append(rumBeacon.getErrln()).append(fieldSep);
		buffer.append(rumBeacon.getErrcol()).append(fieldSep);
		buffer.append(rumBeacon.getErrstack()).append(fieldSep);
		buffer.append(errMetaData).append(fieldSep);
		return buffer;
	}


	/**
	 * Masks only when the matching flag is on for the IP's class, as decided by IPAddressUtils.
	 * Null is returned as null.
	 */
	private String getMaskedIP(String cliectOrGatewayIP,String ipMaskChar)
	{
		if(cliectOrGatewayIP!=null){	
			boolean isPublicOrPrivateIP = IPAddressUtils.isValidPublicIp(cliectOrGatewayIP,false);
			if( (isPublicOrPrivateIP && publicIPMaskFlag) || ((!isPublicOrPrivateIP) && privateIPMaskFlag))
			{
				cliectOrGatewayIP =  IPAddressMaskHelper.maskIPAddress(cliectOrGatewayIP,!isPublicOrPrivateIP,isPublicOrPrivateIP,ipMaskChar);
			}	
		}
		return cliectOrGatewayIP;		    
	}


	/**
	 * True for "localhost", any 127.* address, the expanded IPv6 loopback and "-". Other IPv6
	 * spellings of loopback are not recognised.
	 */
	private boolean checkIsIpLocalhost(String ipAddress)
	{

		if(ipAddress==null)
		{
			return false;
		}
		if(!(ipAddress.equalsIgnoreCase("localhost")||ipAddress.startsWith("127.")||ipAddress.equals("0:0:0:0:0:0:0:1")||ipAddress.equals("-")))
		{
			return false;
		}
		return true;	    
	}


	/**
	 * Returns null when the node cannot be converted; the error is logged and the caller must
	 * check.
	 */
	public RUMBeacon convertToRumBeacon(JsonNode rumBeaconJson)
	{
		RUMBeacon rumBeacon = null;
		try{
			rumBeacon = objectMapper.convertValue(rumBeaconJson, RUMBeacon.class);
		}catch (Exception e)
		{
			logger.error("[{}][{}] JsonNode conversion failed for serviceName {} :{}",reportingName,entity,serviceName,e.getMessage());
			logger.trace("[{}][{}] JsonNode conversion failed for serviceName {} :{}",reportingName,entity,serviceName,e);
		}
		return rumBeacon;
	}


	// Looks up the geo XML file mapped to the service; only the first entry of a comma-separated list is used.
	private String geoXmlFileName (String serviceName)
	{
		// Maps the service to a network name through NetworkMappingToComponents, then to its file
		// list under XMLs, keeping the first name. Example: "a.xml,b.xml" gives "a.xml". It
		// returns null when either lookup is missing.
		IniFile geoXMLDetails = new IniFile(EgInstallInfo.getInstallDir()+"/agent/config/eg_geomapxml.ini");
		String networkMappingToComponent= geoXMLDetails.getValue("NetworkMappingToComponents", serviceName);
		String geoXMLFileName = null;
		if(networkMappingToComponent != null)
		{
			networkMappingToComponent = networkMappingToComponent.trim ();
			geoXMLFileName = geoXMLDetails.getValue ("XMLs", networkMappingToComponent);
			if(geoXMLFileName != null && geoXMLFileName.contains(","))
			{
				geoXMLFileName = geoXMLFileName.substring(0,geoXMLFileName.indexOf(","));
			}
		}
		return geoXMLFileName;
	}


	// Returns true when the service's geo XML file is seen for the first time or has been modified since the last check.
	private boolean checkLastModifiedTime(String geoXmlFileName,String serviceName)
	{
		// Scans the folder for a name equal, ignoring case, to the mapped file. Returns true the
		// first time the service is seen or when the file is newer than the stored time, storing
		// the new time; false otherwise, and also when the folder cannot be listed.
		File geoXMLDir = new File(GeoXMLFileDir);
		File[] geoXMLFileList = geoXMLDir.listFiles();
		if(geoXMLFileList == null)
		{
			return false;
		}
		for(int i=0;i<geoXMLFileList.length;i++)
		{
			String fileName = geoXMLFileList[i].getName();
			if(geoXmlFileName != null && fileName.equalsIgnoreCase(geoXmlFileName)) 
			{
				File file = new File(GeoXMLFileDir + File.separator + fileName);
				long lastModifiedTime = file.lastModified();
				if(geoXmlFileLastModifedTime == null || !geoXmlFileLastModifedTime.containsKey(serviceName))
				{
					geoXmlFileLastModifedTime.put(serviceName,lastModifiedTime);
					return true;
				}
				long lastModifiedTimeInMap = geoXmlFileLastModifedTime.get(serviceName);
				if(lastModifiedTime - lastModifiedTimeInMap > 0)
				{
					geoXmlFileLastModifedTime.put(serviceName,lastModifiedTime);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Rounds half up to a whole number. Example: 1234.5 becomes 1235.0, so averages lose the two
	 * decimals the formatter kept.
	 */
	private Double roundOffMeasureValue (Double measureValue)
	{
		return new Double(Math.round(measureValue));
	}

	/**
	 * The keys "All:", "Slow:", "Error:", "Satisfied:", "Tolerating:", "Frustrated:", "Desktop:",
	 * "Mobile:" and "Tablet:" followed by the info of a measure row, for the rows of the last run
	 * that have detail data.
	 */
	protected Hashtable measureDDAvailabilityMap = new Hashtable();
	// summaries of the last run from the old collector, by key
	protected Hashtable summaryTable = new Hashtable();

	/**
	 * True when the last run flagged detail data for this key; the map is replaced at the start of
	 * each reporting run in computeRows.
	 */
	public boolean isDDAvailable(String key) {
		return measureDDAvailabilityMap.containsKey(key);
	}

	/**
	 * Reports one row for each RUMSummaryData of the table, summed from the page views of the old
	 * collector, in the same measures as the totals of the new collector.
	 */
	protected void updateDataFromOldCollector(Hashtable table, int mCount) {
		// Keeps the table for the getDD* lookups and converts each RUMSummaryData to JSON, so
		// updateDataFromNewCollector reads it as RUMAggregateStats. Fields are carried over only
		// where property names match; unknown ones are ignored.
		summaryTable = (table == null) ? new Hashtable() : table;
		Map<String, JsonNode> statsMap = new HashMap<String, JsonNode>();
		Enumeration keys = summaryTable.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			statsMap.put(key, (JsonNode) objectMapper.valueToTree(summaryTable.get(key)));
		}
		// 15 fills the fifteen average slots with zeros when a row has no page views.
		updateDataFromNewCollector(statsMap, measureDDAvailabilityMap, 15, new HashSet(), mCount);
	}

	/** Sets the measure count to mCount, or to numOutputFields where that is smaller. */
	protected void setMeasureCountUpTo(int mCount) {
		// Example: numOutputFields 30 with mCount 34 gives 30. When numOutputFields is 0 or larger
		// than mCount, mCount is used.
		setMeasureCount((numOutputFields > 0 && numOutputFields < mCount) ? numOutputFields : mCount);
	}

	/**
	 * computeMeasures of the tests that report one kind of row (browser, device, city, ...): waits
	 * for the application test, then reports the rows of newStats, or of oldStats from the old
	 * collector, each got once the data of the period is fetched.
	 */
	protected void computeRows(Supplier<Map> newStats, Supplier<Hashtable> oldStats, int mCount) {
		// The order matters. Waiting first lets the application test fetch and summarize, so
		// computeValues here usually reuses that data, and the suppliers are called only
		// afterwards so they read the fresh results. When the daily limit is exceeded, the
		// availability map keeps the previous run's keys.
		isAppTestFinishedExecution();
		boolean newCollector = computeValues();
		if (isPerDayLimitExceeded()) {
			logger.debug("[" + reportingName + "][" + entity + "] Daily limit of page views has been exceeded, no measures are reported");
		} else {
			measureDDAvailabilityMap = new Hashtable();
			if (newCollector) {
				updateDataFromNewCollector(newStats.get(), measureDDAvailabilityMap, 15, new HashSet(), mCount);
			} else {
				updateDataFromOldCollector(oldStats.get(), mCount);
			}
		}
		// Records this test's run time, which isAppTestFinishedExecution compares with the
		// application test's time in the next period.
		siteRumTimeMap.put(entity + ":" + reportingName, new Long(System.currentTimeMillis()));
	}

	/**
	 * Linear search that matches either the raw key or its display text from getInfo; returns null
	 * when no key matches.
	 */
	private RUMSummaryData getSummaryData(String info) {
		Enumeration keys = summaryTable.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			if (key.equals(info) || getInfo(key).equals(info)) {
				return (RUMSummaryData) summaryTable.get(key);
			}
		}
		return null;
	}

	/**
	 * Rows of the top N page views of the row with this info, the request time in column 9.
	 */
	public ArrayList getDDData(String info) {
		// Null when no summary matches the info; otherwise the summary's own list, not a copy.
		RUMSummaryData summary = getSummaryData(info);
		return summary == null ? null : summary.getDDList();
	}

	/**
	 * Guid and resource timing json of the top N page views of the row with this info.
	 */
	public ArrayList getDDResourceData(String info) {
		// Null when no summary matches; otherwise the summary's resource list as stored.
		RUMSummaryData summary = getSummaryData(info);
		return summary == null ? null : summary.getResourceList();
	}

	/**
	 * Rows of the JavaScript errors of the row with this info.
	 */
	public ArrayList getDDErrorData(String info) {
		// Null when no summary matches; otherwise the summary's error list as stored.
		RUMSummaryData summary = getSummaryData(info);
		return summary == null ? null : summary.getErrorList();
	}

}
