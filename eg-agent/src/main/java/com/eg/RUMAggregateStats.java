/*
 * A plain bean that Jackson fills from the collector's JSON through its setters, and that can also
 * be Java-serialized. Because ignoreUnknown is set, a JSON key that matches no setter is dropped
 * silently. Any property the JSON leaves out keeps its initial value: 0 for the numbers and "0"
 * for the two text counts.
 */
package com.eg;

import java.io.Serializable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Totals of the page views of one application, browser, device, location, group or page type in a
 * measure period, as the RUM collector sends them. Times are sums in milliseconds over all the
 * page views; the tests divide them by pageViews. userSession and uniqueIPCount are counts sent as
 * text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RUMAggregateStats implements Serializable {

	/**
	 * A fixed id keeps serialized copies readable after a recompile; fields added later read back
	 * as their defaults instead of causing a failure.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The divisor for every time sum. It is 0 when no page view arrived, so a caller has to check
	 * it before dividing. For example, pageLoadTime 12000 with pageViews 4 gives an average of
	 * 3000 ms.
	 */
	private long pageViews;
	private long slowPageViews;
	private long errorPageViews;
	private long normalPageViews;
	private long satisfiedPageViews;
	private long toleratingPageViews;
	private long frustratedPageViews;
	private long pageLoadTime;
	private long frontEndTime;
	private long pageRenderTime;
	private long documentReadyTime;
	private long documentDownloadTime;
	private long documentProcessingTime;
	/**
	 * The JSON key is "firstbyteTime" with a lower-case b, as the setter name dictates; a key
	 * spelled "firstByteTime" would be ignored.
	 */
	private long firstbyteTime;
	private long responseAvailableTime;
	private long serverConnectionTime;
	private long dnsLookupTime;
	private long tcpConnectTime;
	private long sslRequestCount;
	private long sslHandshakeTime;
	private long appCacheTime;
	private long redirectionTime;
	private long browserWaitTime;
	/**
	 * The JSON key is "unLoadTime", with a capital L, taken from the setter name.
	 */
	private long unLoadTime;
	private long processingTime;
	private long onLoadEventDuration;
	private long childrenTime;
	/**
	 * These two are doubles, unlike the long sums, so fractional values from the JSON are kept as
	 * sent.
	 */
	private double fp;
	private double fcp;
	/**
	 * Text that defaults to "0", so a key missing from the JSON still reads as a number. The
	 * setter can still store null.
	 */
	private String userSession = "0";
	private String uniqueIPCount = "0";

	public long getPageViews() {
		return pageViews;
	}

	/**
	 * Jackson calls this for the key "pageViews". Renaming a setter changes the key it accepts,
	 * and because unknown keys are ignored, the old key is then dropped without an error and the
	 * value stays 0.
	 */
	public void setPageViews(long pageViews) {
		this.pageViews = pageViews;
	}

	public long getSlowPageViews() {
		return slowPageViews;
	}

	public void setSlowPageViews(long slowPageViews) {
		this.slowPageViews = slowPageViews;
	}

	public long getErrorPageViews() {
		return errorPageViews;
	}

	public void setErrorPageViews(long errorPageViews) {
		this.errorPageViews = errorPageViews;
	}

	public long getNormalPageViews() {
		return normalPageViews;
	}

	public void setNormalPageViews(long normalPageViews) {
		this.normalPageViews = normalPageViews;
	}

	public long getSatisfiedPageViews() {
		return satisfiedPageViews;
	}

	public void setSatisfiedPageViews(long satisfiedPageViews) {
		this.satisfiedPageViews = satisfiedPageViews;
	}

	public long getToleratingPageViews() {
		return toleratingPageViews;
	}

	public void setToleratingPageViews(long toleratingPageViews) {
		this.toleratingPageViews = toleratingPageViews;
	}

	public long getFrustratedPageViews() {
		return frustratedPageViews;
	}

	public void setFrustratedPageViews(long frustratedPageViews) {
		this.frustratedPageViews = frustratedPageViews;
	}

	public long getPageLoadTime() {
		return pageLoadTime;
	}

	public void setPageLoadTime(long pageLoadTime) {
		this.pageLoadTime = pageLoadTime;
	}

	public long getFrontEndTime() {
		return frontEndTime;
	}

	public void setFrontEndTime(long frontEndTime) {
		this.frontEndTime = frontEndTime;
	}

	public long getPageRenderTime() {
		return pageRenderTime;
	}

	public void setPageRenderTime(long pageRenderTime) {
		this.pageRenderTime = pageRenderTime;
	}

	public long getDocumentReadyTime() {
		return documentReadyTime;
	}

	public void setDocumentReadyTime(long documentReadyTime) {
		this.documentReadyTime = documentReadyTime;
	}

	public long getDocumentDownloadTime() {
		return documentDownloadTime;
	}

	public void setDocumentDownloadTime(long documentDownloadTime) {
		this.documentDownloadTime = documentDownloadTime;
	}

	public long getDocumentProcessingTime() {
		return documentProcessingTime;
	}

	public void setDocumentProcessingTime(long documentProcessingTime) {
		this.documentProcessingTime = documentProcessingTime;
	}

	public long getFirstbyteTime() {
		return firstbyteTime;
	}

	public void setFirstbyteTime(long firstbyteTime) {
		this.firstbyteTime = firstbyteTime;
	}

	public long getResponseAvailableTime() {
		return responseAvailableTime;
	}

	public void setResponseAvailableTime(long responseAvailableTime) {
		this.responseAvailableTime = responseAvailableTime;
	}

	public long getServerConnectionTime() {
		return serverConnectionTime;
	}

	public void setServerConnectionTime(long serverConnectionTime) {
		this.serverConnectionTime = serverConnectionTime;
	}

	public long getDnsLookupTime() {
		return dnsLookupTime;
	}

	public void setDnsLookupTime(long dnsLookupTime) {
		this.dnsLookupTime = dnsLookupTime;
	}

	public long getTcpConnectTime() {
		return tcpConnectTime;
	}

	public void setTcpConnectTime(long tcpConnectTime) {
		this.tcpConnectTime = tcpConnectTime;
	}

	public long getSslRequestCount() {
		return sslRequestCount;
	}

	public void setSslRequestCount(long sslRequestCount) {
		this.sslRequestCount = sslRequestCount;
	}

	public long getSslHandshakeTime() {
		return sslHandshakeTime;
	}

	public void setSslHandshakeTime(long sslHandshakeTime) {
		this.sslHandshakeTime = sslHandshakeTime;
	}

	public long getAppCacheTime() {
		return appCacheTime;
	}

	public void setAppCacheTime(long appCacheTime) {
		this.appCacheTime = appCacheTime;
	}

	public long getRedirectionTime() {
		return redirectionTime;
	}

	public void setRedirectionTime(long redirectionTime) {
		this.redirectionTime = redirectionTime;
	}

	public long getBrowserWaitTime() {
		return browserWaitTime;
	}

	public void setBrowserWaitTime(long browserWaitTime) {
		this.browserWaitTime = browserWaitTime;
	}

	public long getUnLoadTime() {
		return unLoadTime;
	}

	public void setUnLoadTime(long unLoadTime) {
		this.unLoadTime = unLoadTime;
	}

	public long getProcessingTime() {
		return processingTime;
	}

	public void setProcessingTime(long processingTime) {
		this.processingTime = processingTime;
	}

	public long getOnLoadEventDuration() {
		return onLoadEventDuration;
	}

	public void setOnLoadEventDuration(long onLoadEventDuration) {
		this.onLoadEventDuration = onLoadEventDuration;
	}

	public long getChildrenTime() {
		return childrenTime;
	}

	public void setChildrenTime(long childrenTime) {
		this.childrenTime = childrenTime;
	}

	public double getFp() {
		return fp;
	}

	public void setFp(double fp) {
		this.fp = fp;
	}

	public double getFcp() {
		return fcp;
	}

	public void setFcp(double fcp) {
		this.fcp = fcp;
	}

	public String getUserSession() {
		return userSession;
	}

	/**
	 * Stores whatever it is given, null included, replacing the "0" default; a JSON null for this
	 * key ends up here as null.
	 */
	public void setUserSession(String userSession) {
		this.userSession = userSession;
	}

	public String getUniqueIPCount() {
		return uniqueIPCount;
	}

	/**
	 * Like setUserSession, it does no check, so null replaces the "0" default.
	 */
	public void setUniqueIPCount(String uniqueIPCount) {
		this.uniqueIPCount = uniqueIPCount;
	}

}
