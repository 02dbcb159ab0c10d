import com.eg.RUMAggregateStats;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Totals of the page views of one application, browser, device, location, group or page type,
 * summed by RUMMeasureCategory from the page views the old collector sent, with the detail rows of
 * the top N page views that belong to it.
 */
public class RUMSummaryData extends RUMAggregateStats {

	private static final long serialVersionUID = 1L;

	/**
	 * Used only to count distinct values. Being transient, the sets are left out when the object
	 * is serialized.
	 */
	private transient HashSet sessions = new HashSet();
	private transient HashSet ipAddresses = new HashSet();
	// rows of the top N page views, the request time in column 9
	private ArrayList ddList = new ArrayList();
	// guid and resource timing json of the top N page views
	private ArrayList resourceList = new ArrayList();
	// rows of the JavaScript errors
	private ArrayList errorList = new ArrayList();

	/**
	 * Adds one page view. Times below zero were not reported by the browser and add nothing.
	 */
	public void addPageView(RUMMeasureData data) {
		setPageViews(getPageViews() + 1);
		// Error wins over slow, so each view adds to exactly one of the error, slow and normal
		// counts.
		if (data.isErrorRequest()) {
			setErrorPageViews(getErrorPageViews() + 1);
		} else if (data.isSlowRequest()) {
			setSlowPageViews(getSlowPageViews() + 1);
		} else {
			setNormalPageViews(getNormalPageViews() + 1);
		}
		// A view that matches none of the three apdex states adds to none of them, so the three
		// counts can sum to less than the page views.
		if (data.isSatisfied()) {
			setSatisfiedPageViews(getSatisfiedPageViews() + 1);
		} else if (data.isTolerating()) {
			setToleratingPageViews(getToleratingPageViews() + 1);
		} else if (data.isFrustrated()) {
			setFrustratedPageViews(getFrustratedPageViews() + 1);
		}
		setPageLoadTime(getPageLoadTime() + time(data.getPageLoadTime()));
		setFrontEndTime(getFrontEndTime() + time(data.getFrontEndtime()));
		setPageRenderTime(getPageRenderTime() + time(data.getPageRenderTime()));
		setDocumentReadyTime(getDocumentReadyTime() + time(data.getDocumentReadyTime()));
		setDocumentDownloadTime(getDocumentDownloadTime() + time(data.getDocumentDownloadTime()));
		setDocumentProcessingTime(getDocumentProcessingTime() + time(data.getDocumentProcessingTime()));
		setFirstbyteTime(getFirstbyteTime() + time(data.getFirstByteTime()));
		setResponseAvailableTime(getResponseAvailableTime() + time(data.getResponseAvailableTime()));
		setServerConnectionTime(getServerConnectionTime() + time(data.getServerConnectionTime()));
		setDnsLookupTime(getDnsLookupTime() + time(data.getDNSLookUpTime()));
		setTcpConnectTime(getTcpConnectTime() + time(data.getTCPConnectionTime()));
		// Only views with a positive handshake time count as SSL requests, so both SSL totals
		// cover the same views.
		if (data.getSslHandshakeTime() > 0) {
			setSslRequestCount(getSslRequestCount() + 1);
			setSslHandshakeTime(getSslHandshakeTime() + time(data.getSslHandshakeTime()));
		}
		setAppCacheTime(getAppCacheTime() + time(data.getAppCacheTime()));
		setRedirectionTime(getRedirectionTime() + time(data.getRedirectionTime()));
		setBrowserWaitTime(getBrowserWaitTime() + time(data.getBrowserWaitTime()));
		if (data.getUserSession() != null && data.getUserSession().length() > 0) {
			sessions.add(data.getUserSession());
		}
		// Unlike the session, an empty IP address is still counted as one distinct value.
		if (data.getIpAddress() != null) {
			ipAddresses.add(data.getIpAddress());
		}
		setUserSession(String.valueOf(sessions.size()));
		setUniqueIPCount(String.valueOf(ipAddresses.size()));
	}

	/**
	 * Rounds half up; values at or below zero, and NaN, give 0. For example 12.5 gives 13 and -1
	 * gives 0.
	 */
	private long time(double value) {
		return value > 0 ? Math.round(value) : 0;
	}

	@JsonIgnore
	public Double getRequestCount() {
		return new Double(getPageViews());
	}

	@JsonIgnore
	public Double getErrorPercentage() {
		if (getPageViews() == 0) {
			return new Double(0);
		}
		// For example 3 errors in 40 views give 7.5.
		return new Double((double) getErrorPageViews() / getPageViews() * 100);
	}

	@JsonIgnore
	public Double getAveragePageLoadTime() {
		if (getPageViews() == 0) {
			return new Double(0);
		}
		return new Double((double) getPageLoadTime() / getPageViews());
	}

	@JsonIgnore
	public ArrayList getDDList() {
		return ddList;
	}

	@JsonIgnore
	public ArrayList getResourceList() {
		return resourceList;
	}

	@JsonIgnore
	public ArrayList getErrorList() {
		return errorList;
	}
}
