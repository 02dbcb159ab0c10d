/*
 * Holds one parsed page view as mutable properties with plain getters and setters and no checks,
 * so any value, null included, is stored as given and read back unchanged.
 * RUMSummaryData.addPageView is where the fields meet: errorRequest and slowRequest pick one of
 * the error, slow or normal counters, and the apdex flags pick at most one of satisfied,
 * tolerating or frustrated. Each summed timing is rounded and added to a total. Strings stay raw
 * text; no field is parsed or derived here.
 */
import java.io.Serializable;

/**
 * One page view of a RUM service as the agent has parsed it from a collector record. Times are in
 * milliseconds; -5 marks a time the browser did not report.
 */
public class RUMMeasureData implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized page views readable after compatible field
	 * changes, since the runtime then does not compute one from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * toString prints this first; no getter or setter here checks it for null or duplicates.
	 */
	private String key;
	/**
	 * Kept as text, not a date, so ordering and time-zone handling fall to whoever parses it;
	 * timeZone sits beside it as another plain string.
	 */
	private String requestTime;
	private String applicationName;
	private String groupName;
	private String pageType;
	/**
	 * addPageView counts a session only when this is non-null and non-empty, and its HashSet keeps
	 * one entry per distinct value, so two views with session "a" count once.
	 */
	private String userSession;
	/**
	 * Counted as a distinct address whenever non-null, so unlike userSession an empty string here
	 * counts as one more address.
	 */
	private String ipAddress;
	private String gatewayIpAddress;
	private String device;
	private String browser;
	private String os;
	private String country;
	private String countryCode;
	private String region;
	private String city;
	private String userAgent;
	private String timeZone;
	private String ignoreErrorMessage;
	private String errorMessage;
	private String referrer;
	/**
	 * Kept as one opaque string; this class neither parses nor validates it.
	 */
	private String resourceTimingDetails;
	private String urlProtocol;
	private String urlDomain;
	private String urlPort;
	private String urlParams;
	private String urlString;
	private String rumParentGUID;
	private String rumBaseGUID;
	private String btmGuid;
	private String btmNodeOrder;
	private String networkEffectiveType;
	private String userName;
	private String pageName;
	private String meta;
	private String status;
	private String uRLFragment;
	private double requestPerMinute;
	/**
	 * No code in this class sets slowRequest or the apdex flags from slowTime or toleratedTime, so
	 * changing a threshold leaves the flags as they were.
	 */
	private double slowTime;
	private double toleratedTime;
	/**
	 * addPageView adds Math.round of this when above zero and nothing otherwise, yet the view
	 * still counts: views of 1234.6 and -5 give a total of 1235 over 2 views, so
	 * getAveragePageLoadTime returns 617.5.
	 */
	private double pageLoadTime;
	/**
	 * The getter keeps the lowercase t (getFrontEndtime) while RUMSummaryData's setter is
	 * setFrontEndTime; addPageView calls both spellings, so renaming either means changing that
	 * call.
	 */
	private double frontEndtime;
	private double pageRenderTime;
	private double documentReadyTime;
	private double documentDownloadTime;
	private double documentProcessingTime;
	private double firstByteTime;
	private double responseAvailableTime;
	private double serverConnectionTime;
	/**
	 * With the leading lowercase d the accessors are getDNSLookUpTime and setDNSLookUpTime, the
	 * names addPageView calls; JavaBeans introspection reports the property as DNSLookUpTime
	 * because its first two letters are capitals.
	 */
	private double dNSLookUpTime;
	/**
	 * Same naming as dNSLookUpTime: accessors getTCPConnectionTime and setTCPConnectionTime.
	 */
	private double tCPConnectionTime;
	/**
	 * Latitude and longitude start at 0.0 and no flag records whether they were set, so an unset
	 * location reads the same as the point 0,0.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Only a value above zero counts the view as an SSL request and adds its rounded time, so the
	 * SSL total and the SSL request count grow together and the count leaves out views where this
	 * is 0 or -5.
	 */
	private double sslHandshakeTime;
	private double appCacheTime;
	private double redirectionTime;
	private double browserWaitTime;
	/**
	 * addPageView sums none of the fields from here through browserRenderingTime, so changes to
	 * them leave the RUMSummaryData totals as they were.
	 */
	private double browserInitialReqTime;
	private double btmExecTime;
	private double networkDownlink;
	private double networkRTT;
	private double networkTime;
	private double serverTime;
	private double contentDownloadTime;
	private double browserRenderingTime;
	/**
	 * Starts at -5 instead of Java's default 0, so an object whose flag was never set can be told
	 * apart from one explicitly set to 0; addPageView reads neither support flag.
	 */
	private int isNavigationSupport = -5;
	private int isResourceSupport = -5;
	/**
	 * Both flags may be true at once; addPageView then counts the view as an error only, because
	 * the error test comes first.
	 */
	private boolean errorRequest;
	private boolean slowRequest;
	/**
	 * The three apdex flags are independent booleans: addPageView checks them in the order
	 * satisfied, tolerating, frustrated and counts the first true one, and a view with none set
	 * adds to no apdex counter though it still adds to page views.
	 */
	private boolean satisfied;
	private boolean tolerating;
	private boolean frustrated;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getRequestTime() {
		return requestTime;
	}

	public void setRequestTime(String requestTime) {
		this.requestTime = requestTime;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getPageType() {
		return pageType;
	}

	public void setPageType(String pageType) {
		this.pageType = pageType;
	}

	public String getUserSession() {
		return userSession;
	}

	public void setUserSession(String userSession) {
		this.userSession = userSession;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getGatewayIpAddress() {
		return gatewayIpAddress;
	}

	public void setGatewayIpAddress(String gatewayIpAddress) {
		this.gatewayIpAddress = gatewayIpAddress;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public String getBrowser() {
		return browser;
	}

	public void setBrowser(String browser) {
		this.browser = browser;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public String getIgnoreErrorMessage() {
		return ignoreErrorMessage;
	}

	public void setIgnoreErrorMessage(String ignoreErrorMessage) {
		this.ignoreErrorMessage = ignoreErrorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getReferrer() {
		return referrer;
	}

	public void setReferrer(String referrer) {
		this.referrer = referrer;
	}

	public String getResourceTimingDetails() {
		return resourceTimingDetails;
	}

	public void setResourceTimingDetails(String resourceTimingDetails) {
		this.resourceTimingDetails = resourceTimingDetails;
	}

	public String getUrlProtocol() {
		return urlProtocol;
	}

	public void setUrlProtocol(String urlProtocol) {
		this.urlProtocol = urlProtocol;
	}

	public String getUrlDomain() {
		return urlDomain;
	}

	public void setUrlDomain(String urlDomain) {
		this.urlDomain = urlDomain;
	}

	public String getUrlPort() {
		return urlPort;
	}

	public void setUrlPort(String urlPort) {
		this.urlPort = urlPort;
	}

	public String getUrlParams() {
		return urlParams;
	}

	public void setUrlParams(String urlParams) {
		this.urlParams = urlParams;
	}

	public String getUrlString() {
		return urlString;
	}

	public void setUrlString(String urlString) {
		this.urlString = urlString;
	}

	public String getRumParentGUID() {
		return rumParentGUID;
	}

	public void setRumParentGUID(String rumParentGUID) {
		this.rumParentGUID = rumParentGUID;
	}

	public String getRumBaseGUID() {
		return rumBaseGUID;
	}

	public void setRumBaseGUID(String rumBaseGUID) {
		this.rumBaseGUID = rumBaseGUID;
	}

	public String getBtmGuid() {
		return btmGuid;
	}

	public void setBtmGuid(String btmGuid) {
		this.btmGuid = btmGuid;
	}

	public String getBtmNodeOrder() {
		return btmNodeOrder;
	}

	public void setBtmNodeOrder(String btmNodeOrder) {
		this.btmNodeOrder = btmNodeOrder;
	}

	public String getNetworkEffectiveType() {
		return networkEffectiveType;
	}

	public void setNetworkEffectiveType(String networkEffectiveType) {
		this.networkEffectiveType = networkEffectiveType;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPageName() {
		return pageName;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	public String getMeta() {
		return meta;
	}

	public void setMeta(String meta) {
		this.meta = meta;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Field uRLFragment has the accessors getURLFragment and setURLFragment; JavaBeans
	 * introspection keeps two leading capitals, so the property is seen as URLFragment.
	 */
	public String getURLFragment() {
		return uRLFragment;
	}

	public void setURLFragment(String uRLFragment) {
		this.uRLFragment = uRLFragment;
	}

	public double getRequestPerMinute() {
		return requestPerMinute;
	}

	public void setRequestPerMinute(double requestPerMinute) {
		this.requestPerMinute = requestPerMinute;
	}

	public double getSlowTime() {
		return slowTime;
	}

	public void setSlowTime(double slowTime) {
		this.slowTime = slowTime;
	}

	public double getToleratedTime() {
		return toleratedTime;
	}

	public void setToleratedTime(double toleratedTime) {
		this.toleratedTime = toleratedTime;
	}

	public double getPageLoadTime() {
		return pageLoadTime;
	}

	public void setPageLoadTime(double pageLoadTime) {
		this.pageLoadTime = pageLoadTime;
	}

	public double getFrontEndtime() {
		return frontEndtime;
	}

	public void setFrontEndtime(double frontEndtime) {
		this.frontEndtime = frontEndtime;
	}

	public double getPageRenderTime() {
		return pageRenderTime;
	}

	public void setPageRenderTime(double pageRenderTime) {
		this.pageRenderTime = pageRenderTime;
	}

	public double getDocumentReadyTime() {
		return documentReadyTime;
	}

	public void setDocumentReadyTime(double documentReadyTime) {
		this.documentReadyTime = documentReadyTime;
	}

	public double getDocumentDownloadTime() {
		return documentDownloadTime;
	}

	public void setDocumentDownloadTime(double documentDownloadTime) {
		this.documentDownloadTime = documentDownloadTime;
	}

	public double getDocumentProcessingTime() {
		return documentProcessingTime;
	}

	public void setDocumentProcessingTime(double documentProcessingTime) {
		this.documentProcessingTime = documentProcessingTime;
	}

	public double getFirstByteTime() {
		return firstByteTime;
	}

	public void setFirstByteTime(double firstByteTime) {
		this.firstByteTime = firstByteTime;
	}

	public double getResponseAvailableTime() {
		return responseAvailableTime;
	}

	public void setResponseAvailableTime(double responseAvailableTime) {
		this.responseAvailableTime = responseAvailableTime;
	}

	public double getServerConnectionTime() {
		return serverConnectionTime;
	}

	public void setServerConnectionTime(double serverConnectionTime) {
		this.serverConnectionTime = serverConnectionTime;
	}

	public double getDNSLookUpTime() {
		return dNSLookUpTime;
	}

	public void setDNSLookUpTime(double dNSLookUpTime) {
		this.dNSLookUpTime = dNSLookUpTime;
	}

	public double getTCPConnectionTime() {
		return tCPConnectionTime;
	}

	public void setTCPConnectionTime(double tCPConnectionTime) {
		this.tCPConnectionTime = tCPConnectionTime;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getSslHandshakeTime() {
		return sslHandshakeTime;
	}

	public void setSslHandshakeTime(double sslHandshakeTime) {
		this.sslHandshakeTime = sslHandshakeTime;
	}

	public double getAppCacheTime() {
		return appCacheTime;
	}

	public void setAppCacheTime(double appCacheTime) {
		this.appCacheTime = appCacheTime;
	}

	public double getRedirectionTime() {
		return redirectionTime;
	}

	public void setRedirectionTime(double redirectionTime) {
		this.redirectionTime = redirectionTime;
	}

	public double getBrowserWaitTime() {
		return browserWaitTime;
	}

	public void setBrowserWaitTime(double browserWaitTime) {
		this.browserWaitTime = browserWaitTime;
	}

	public double getBrowserInitialReqTime() {
		return browserInitialReqTime;
	}

	public void setBrowserInitialReqTime(double browserInitialReqTime) {
		this.browserInitialReqTime = browserInitialReqTime;
	}

	public double getBtmExecTime() {
		return btmExecTime;
	}

	public void setBtmExecTime(double btmExecTime) {
		this.btmExecTime = btmExecTime;
	}

	public double getNetworkDownlink() {
		return networkDownlink;
	}

	public void setNetworkDownlink(double networkDownlink) {
		this.networkDownlink = networkDownlink;
	}

	public double getNetworkRTT() {
		return networkRTT;
	}

	public void setNetworkRTT(double networkRTT) {
		this.networkRTT = networkRTT;
	}

	public double getNetworkTime() {
		return networkTime;
	}

	public void setNetworkTime(double networkTime) {
		this.networkTime = networkTime;
	}

	public double getServerTime() {
		return serverTime;
	}

	public void setServerTime(double serverTime) {
		this.serverTime = serverTime;
	}

	public double getContentDownloadTime() {
		return contentDownloadTime;
	}

	public void setContentDownloadTime(double contentDownloadTime) {
		this.contentDownloadTime = contentDownloadTime;
	}

	public double getBrowserRenderingTime() {
		return browserRenderingTime;
	}

	public void setBrowserRenderingTime(double browserRenderingTime) {
		this.browserRenderingTime = browserRenderingTime;
	}

	/**
	 * An int with a get prefix, not a boolean with is, so bean tools see a numeric property named
	 * isNavigationSupport that can hold -5.
	 */
	public int getIsNavigationSupport() {
		return isNavigationSupport;
	}

	public void setIsNavigationSupport(int isNavigationSupport) {
		this.isNavigationSupport = isNavigationSupport;
	}

	public int getIsResourceSupport() {
		return isResourceSupport;
	}

	public void setIsResourceSupport(int isResourceSupport) {
		this.isResourceSupport = isResourceSupport;
	}

	public boolean isErrorRequest() {
		return errorRequest;
	}

	public void setErrorRequest(boolean errorRequest) {
		this.errorRequest = errorRequest;
	}

	public boolean isSlowRequest() {
		return slowRequest;
	}

	public void setSlowRequest(boolean slowRequest) {
		this.slowRequest = slowRequest;
	}

	public boolean isSatisfied() {
		return satisfied;
	}

	public void setSatisfied(boolean satisfied) {
		this.satisfied = satisfied;
	}

	public boolean isTolerating() {
		return tolerating;
	}

	public void setTolerating(boolean tolerating) {
		this.tolerating = tolerating;
	}

	public boolean isFrustrated() {
		return frustrated;
	}

	public void setFrustrated(boolean frustrated) {
		this.frustrated = frustrated;
	}

	/**
	 * Prints only seven of the fields, with null strings as "null" and pageLoadTime as its raw
	 * double, so a time stored as -5 shows as -5.0; every other field has to be read through its
	 * getter.
	 */
	public String toString() {
		return "[key=" + key + ", pageType=" + pageType + ", group=" + groupName + ", url=" + urlString + ", pageLoadTime=" + pageLoadTime + ", slow=" + slowRequest + ", error=" + errorRequest + "]";
	}
}
