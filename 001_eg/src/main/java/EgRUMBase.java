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

public abstract class EgRUMBase extends GenericTest {
	public static final Logger logger = EgLogbackManager.getInstance().getLogger("TEST_LOGGER"); 
    private static final String rumInfoProps = EgInstallInfo.getInstallDir()+"/agent/logs/ruminfo.properties";
    private static final String path = EgInstallInfo.getInstallDir()+"/agent/logs/RUM_PageVisit_Counter_";	
    /**
     * A new String is used so this lock object is a distinct instance. A string literal with the
     * same text would be interned and shared with any other code that locks on that literal.
     */
    public static final String Sync = new String("EgRUMBase Object Lock");
    private static Hashtable commonTestTimeMap 					= new Hashtable(); 	
    private static Hashtable resultData 						= new Hashtable();
    public static Hashtable siteRumTimeMap 						= new Hashtable();
    private static Hashtable geoMMDBTable 						= new Hashtable();
    private static final String UNKNOWN_STRING					= "Unknown";
    public static Hashtable flagTable 							= new Hashtable();
    private boolean isDone 										= false;
    private static Hashtable SendDDStatusMap 					= new Hashtable();
    private static HashMap serviceDDStatusMap 					= new HashMap ();

    /**
     * "kk" is the 1-24 hour field, unlike "HH" (0-23) in myDatePattern. Midnight therefore formats
     * as 24:00:00 with these two patterns and 00:00:00 with myDatePattern.
     */
    private String collectorDateFormat							= "yyyy-MM-dd kk:mm:ss";
    private String egSorterDateFormat							= "MM/dd/yyyy kk:mm:ss";
    private static final String myDatePattern 					= "yyyy-MM-dd HH:mm:ss";

    private int req_per_day_count,present_request_count,prv_request_count,total_request_count;
    private String groupUrlCategoriesLimit;
    private String slowTransactionCutOff;
    private String tolerateCutOffINI;
    private String url_level;
	private String urlString;
	private String geoXmlUrlString;
    private String ignoreErrorMsg;
    private int slowTopNDD_Limit;
    private int errorTopNDD_Limit;
    public int healthyTopNDD_Limit;

    private String reqPerDay;
    private String show_exat_requests;
    private String is_trail;
    
    private boolean publicIPMaskFlag							= false;
    private boolean privateIPMaskFlag							= false;
    private boolean urlParamsMaskFlag							= false;
    private String	ipMaskCharValue								= "x";

    String currentCount;
    public String allUrlPatterns;
    public String allFilterUrlPatterns;
    String collectorName;
    private String rumPerDayProps;
    public String serviceName;
    
    public static Hashtable keyTransactionPatterns				= new Hashtable(); 
    public static Hashtable perDayLimitTable					= new Hashtable();
    private boolean is_perday_limit_exceeded;
    public static Hashtable totalRequestDDTable					= new Hashtable();
    private static boolean isGeoFileRead						= false;

    //variables introduced for cleaning Generated RUM PageVisit files
    private String propertyFileDirectory;
    private String filterFileName;
    private int NumberOfDays;
    private String rumUrlDelimiters;
    private int maxDecodeAttempts;
    private final int DEFAULT_MAX_DECODE_ATTEMPTS =10;
    private String requiredPageTypes;

	private static final String MINUS_FIVE = "-5";
	private static final String HYPHEN = "-";

    private static HashMap<String,Long> geoXmlFileLastModifedTime = new HashMap<String,Long>();
	private static String GeoXMLFileDir = null;

	//Proxy related variables
	private String proxyHost;
	private String proxyPort;
	private String proxyUsername;
	private String proxyPassword;
	private boolean useProxy;
	private boolean useProxyAuthentication;

	private boolean firstTime=false;
	
	String[] counters={"pageType","url","sessionId","ip","os","device","browserDetails","country","region","city","latitude","longitude","timeStr","PageLoadTime","FirstbyteTime","ServerConnectionTime","ResponseAvailableTime","FrontEndTime","DocumentReadyTime","DocumentDownloadTime","DocumentProcessingTime","PageRenderTime","errorCount","error","DNSLookupTime","TCPConnectTime","userAgent","country_code","referrer","resourceTiming","isNav","isRsrc","rumParentGUID","rumBaseGUID","gatewayIp","SSLHandshakeTime","AppCacheTime","RedirectionTime","BrowserWaitTime", "btmGuid", "btmNodeOrder", "btmExecTime", "networkDownlink", "networkEffectiveType", "networkRTT", "pageName", "meta","status"};
	String[] errCounters={"eventType","timeStr","rumParentGUID","rumBaseGUID","errMessage","errFileName","errLineNumber","errColumnNumber", "errStack","errMetaData"};
	
    /**
     * These are shared boxed constants that code can use for comparison or as placeholders without
     * creating new Double objects each time.
     */
    public final static Double minusFive				= new Double(-5);
    public final static Double zeroDouble				= new Double(0);
	
	private boolean dataFromNewCollector				=false;
	protected static final Hashtable<String,ArrayList> newCollectorDD = new Hashtable<String,ArrayList> ();
	protected static final Hashtable<String,Boolean> serviceNameNewCollectorMapping = new Hashtable<String,Boolean> ();
	protected static final DecimalFormat formatter = new DecimalFormat("#.##");
	static final ObjectMapper objectMapper = new ObjectMapper();
	static {
		// Unknown JSON properties are ignored instead of failing, so payloads that carry extra
		// fields still deserialize into the known ones.
		objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	//property for using javascript error checkbox from expression view
	private String isJsErrorsIncludedInApdex = "true";

	//variables added for including pagetype in TopNDD
	private String isIncludePageTypeInTopNDD = "false";
	
    double requestPerMinute;
	EgDateInfo dateInfo;
	private static Hashtable countryCodeNameMapping = new Hashtable();
	HashMap sessionMapping;
	String errorCount;
	String grpUrl;
	String urlParameters;
	String totalRequestDD;
	double slowCutOff = 0;
	double tolerateCutOff = 0;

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

        String publicIPMask = getValueForParam("Mask_Public_IP");
        // Only "true" or "yes", in any case, turn masking on. Null, empty or any other value
        // leaves the flag false. The same rule applies to the private IP and URL parameter masks
        // below.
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
        // An empty or missing mask character keeps the default "x", so masking never uses an empty
        // replacement.
        if(ipMaskChar != null && ipMaskChar.length() > 0) {
        	ipMaskCharValue = ipMaskChar;
        }
        // This keeps the field from being null when the parameter is absent. The other string
        // parameters read above may still be null.
        if(isIncludePageTypeInTopNDD == null) {
        	isIncludePageTypeInTopNDD = "false";
        }
        // The configuration is logged once per instance at debug level for tracing settings by
        // reportingName and entity.
        logger.debug("[" + reportingName + "][" + entity + "] slowTransactionCutOff=" + slowTransactionCutOff + " \t " + "tolerateCutOffINI=" + tolerateCutOffINI + " \t " + "url_level="+url_level + " \t " + "ignoreErrorMsg="+ignoreErrorMsg + " \t " + "reqPerDay="+ reqPerDay + " \t " + "show_exat_requests="+show_exat_requests + " \t " + "is_trail="+is_trail + " \t " + "totalRequestDD="+totalRequestDD + " \t " + "isJsErrorsIncludedInApdex="+isJsErrorsIncludedInApdex + " \t " + "isIncludePageTypeInTopNDD="+isIncludePageTypeInTopNDD + " \t ");
        
		dateInfo =new EgDateInfo();
		
		createFile(rumInfoProps);
        groupUrlCategoriesLimit = getValueForParam("max_grouped_urls");        

        String slowTopNDDStr=getValueForParam("max_slow_dd_count");
        String errorTopNDDStr=getValueForParam("max_error_dd_count");
        String healthyTopNDDStr=getValueForParam("max_healthy_dd_count");

        int slowTopNDDDefaultVal = 0;
        int errorTopNDDDefaultVal = 0;
        int healthyTopNDDDefaultVal = 0;

        // Each limit is parsed with a fallback value of 0, which is passed when the parameter
        // string cannot be used.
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

        // The proxy password is left out of this log line on purpose. Only the host, port and
        // username are written.
        logger.debug("[" + reportingName + "][" + entity + "] healthyTopNDD_Limit=" + healthyTopNDD_Limit + " \t " + "groupUrlCategoriesLimit="+groupUrlCategoriesLimit  + " \t " + "slowTopNDD_Limit="+slowTopNDD_Limit + " \t " + "errorTopNDD_Limit="+errorTopNDD_Limit + " \t " + "allFilterUrlPatterns="+allFilterUrlPatterns + " \t " + "proxyHost=" + proxyHost + " \t " + "proxyPort=" +proxyPort + " \t " + "proxyUsername=" + proxyUsername + " \t ");
        
        
    	// "none" (any case) or a missing host leaves useProxy false.
    	if(proxyHost!=null && !proxyHost.equalsIgnoreCase("none") ){
			useProxy=true;
    	}
    	
		// Authentication needs both a username and a password, neither of them "none". This flag
		// is set independently of useProxy, so it can be true while useProxy is false.
		if(proxyUsername!=null && !proxyUsername.equalsIgnoreCase("none") && proxyPassword!=null && !proxyPassword.equalsIgnoreCase("none")){
			useProxyAuthentication=true;
		}
		
		logger.debug("[" + reportingName + "][" + entity + "] useProxy=" + useProxy + " \t " + "useProxyAuthentication=" +useProxyAuthentication);
        
        // This is a static flag, so the country map is loaded once for the class. Later instances
        // reuse it.
        if(!isGeoFileRead){
        	IniFile countryInifile = new IniFile(EgInstallInfo.getInstallDir() +"/agent/config/eg_geodetails.ini");
        	// The ini section maps country name to code, and the map is filled the other way
        	// round, code to name. If two names share a code, the name read last wins.
        	String countryNameArr[] = countryInifile.getVariables("COUNTRY_NAME_TO_CODE_MAPPING");            	
        	for(int c=0;c<countryNameArr.length;c++){
        		String countryCode = (String)countryInifile.getValue("COUNTRY_NAME_TO_CODE_MAPPING",countryNameArr[c]);
        		countryCodeNameMapping.put(countryCode, countryNameArr[c]);        	
        	}
        	
        	logger.debug("[" + reportingName + "][" + entity + "] countryCodeCountryName Map has been loaded !!!");
        	isGeoFileRead = true;

        }

        // Both cutoffs are parsed in one try block, so a failure in either resets both to the
        // defaults, even if the slow cutoff parsed fine. A missing parameter is null, and
        // Double.parseDouble(null) throws, which lands in the same fallback.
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
        // This prefix matches the name portion of the path constant, so cleanup targets the
        // RUM_PageVisit_Counter_ files in the logs directory.
        filterFileName = "RUM_PageVisit_Counter_";
        try{
        	// A missing key gives null, and Integer.parseInt(null) throws NumberFormatException.
        	// That falls back to 7 days, as does any non-numeric value.
        	NumberOfDays = Integer.parseInt(inifile.getValue("RUM_MISC_SETTINGS", "RumPerDayPageViewDetailsFileCleanupPeriod"));
        }catch (Exception ex){
            NumberOfDays = 7;
            logger.error("[" + reportingName + "][" + entity + "] Exception in getting NumberOfDays for cleanup the perDayLimit property files "+ex.getMessage());
            logger.trace("[" + reportingName + "][" + entity + "] Exception in getting NumberOfDays for cleanup the perDayLimit property files ",ex);
        }

        //Adding Url Delimiters for removing data after question mark(?),semicolon(;) and comma(,)
        try{
        	rumUrlDelimiters = inifile.getValue("RUM_MISC_SETTINGS", "rumUrlDelimiters");
        	// A null value means the key is absent, and the default "?,;" is used. An empty string
        	// is kept as it is, so no delimiters are applied.
        	if(rumUrlDelimiters == null)
        		rumUrlDelimiters = "?,;";
        }catch (Exception e){
            rumUrlDelimiters = "?,;";
            logger.error("[" + reportingName + "][" + entity + "] Exception in getting RumUrlDelimiters for getting URL "+e.getMessage());
            logger.trace("[" + reportingName + "][" + entity + "] Exception in getting RumUrlDelimiters for getting URL  ",e);
        }

        //Getting property for decoding url if it is encoded more than ones,if not so the default
        try{
        	String maxDecodeAttemptsStr = inifile.getValue("RUM_MISC_SETTINGS", "maxDecodeAttempts");
        	// A present but empty or non-numeric value throws and is caught, which also falls back
        	// to DEFAULT_MAX_DECODE_ATTEMPTS (10).
        	if(maxDecodeAttemptsStr != null)
        	maxDecodeAttempts = Integer.parseInt(maxDecodeAttemptsStr);
        	else 
        		maxDecodeAttempts = DEFAULT_MAX_DECODE_ATTEMPTS;
        	}catch(Exception e){
        		maxDecodeAttempts = DEFAULT_MAX_DECODE_ATTEMPTS;
        logger.debug("[" + reportingName + "][" + entity + "] Exception in getting decodeUrlCount for decoding URL, so using default decodeUrlCount");
		}
        // GeoXMLFileDir is static but is reassigned on every construction. All instances set it to
        // the same install-relative path.
        GeoXMLFileDir = EgInstallInfo.getInstallDir() + "/agent/config/GeoXmlFiles";
	        
        logger.debug("[" + reportingName + "][" + entity + "] " + "propertyFileDirectory=" + propertyFileDirectory + " \t " + "filterFileName=" + filterFileName + " \t " + "NumberOfDays=" + NumberOfDays + " \t " + "rumUrlDelimiters=" + rumUrlDelimiters + " \t " + "maxDecodeAttempts=" +maxDecodeAttempts);
    }

}
