/*
 * Carries the data of one beacon: session and page identifiers, URL, error details, navigation and
 * network fields, timing values, location and page-view counts. Many setters take raw text and
 * normalize it: flag setters turn a case-insensitive "true" (and for setIsNav and setIsRsrc also
 * "1") into booleans, and setFp, setFcp and setBtet parse numbers. Blank error code, error message
 * and DOM-content values get placeholders, and setErr also derives the error page-view count.
 * Beacons sort by page load time through compareTo, and toString gives a name=value listing.
 */
package com.eg;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;

/**
 * Instances are mutable and no setter synchronizes; every field starts at its Java default (null,
 * false or 0) until its setter runs.
 */
public class RUMBeacon implements Comparable<RUMBeacon>, Serializable {

	/**
	 * Fixed at 1, so serialized beacons stay readable across compatible field changes; changing it
	 * makes previously serialized beacons fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String sid; // sessionId
	private String prm; // pageRequestId
	private String url;
	private String bdt; // lodTime
	private boolean ifr; // isFrame
	private String erc; // Error Code
	private String err; // Error Message
	private String osd; // onDOMContentLoaded
	private String dvdt;				
	private String agt; // agent info
	private String srn; // screen height*width

	private String ref; // refering site
	/**
	 * Holds the JSON text of the resource timing node, not the JsonNode itself; it is null before
	 * setRt runs and an empty string after setRt(null).
	 */
	private String rt; // ResourceTiming
	private boolean isNav; // isNavigatonRequest
	private boolean isRsrc; // isResourceRequest	
	private boolean vpg; // isVirtualPgae
	private String rgd; // RootGropDescription
	private String rpgd; // RootParentGroupDesc
	private String rbgd; // RouteGroupDesc
	private String btgd; // bizTxnGroupDesc
	private String btno; // bizTxnNumber
	private long btet; // bizTxnExecutionTime
	private String nwDownlink; // Network connection downLink
	private String nwEffectiveType;
	private String nwRTT;
	private String status;
	private String pgnm; // pageName
	private String meta;
	/**
	 * Typed as Object and stored as-is by setAm; because the class is Serializable, whatever is
	 * stored here, and in amold, must itself be serializable for the beacon to serialize.
	 */
	private Object am;
	private Object amold;
	private String aju; // ajaxUrl
	private String ip; // ipAddress
	private String rmd;
	private String isAsy;
	private String gatewayIp; // GateWayIP

	private boolean isaj;
	private boolean isfetch;
	
	/**
	 * Set to 0 or 1 as a side effect of setErr and also directly by setErrorPageViews; whichever
	 * of the two runs last decides the value.
	 */
	private int errorPageViews;

	private int normalPageViews;
	private int slowPageViews;
	private String pageType;
	private String pageGroup;
	/**
	 * Held as long while the normal, slow and error counts are int; the setters copy values
	 * without any range check.
	 */
	private long satisfiedPageViews;
	private long toleratingPageViews;
	private long frustratedPageViews;
	private String country;
	private String country_code;
	private String region;
	private String city;
	/**
	 * Coordinates are kept as text and never parsed here.
	 */
	private String latitude;
	private String longitude;
	private String timeStr;
	/**
	 * Sort key used by compareTo.
	 */
	private long pageLoadTime;
	private long firstbyteTime;
	private long serverConnectionTime;
	private long responseAvailableTime;
	private long frontEndTime;
	private long documentReadyTime;
	private long documentDownloadTime;
	private long documentProcessingTime;
	private long pageRenderTime;
	private long dnsLookupTime;
	private long tcpConnectTime;
	private long sslHandshakeTime;
	private long appCacheTime;
	private long redirectionTime;
	private long browserWaitTime;
	private long unLoadTime;
	private long processingTime;
	private long onLoadEventDuration;
	private long childrenTime;
	private String errgd;
	private boolean iserr;
	private String errstack;
	private String errmsg;
	private String errmeta;
	private String errln;
	private String errfn;
	private String errcol;
	/**
	 * FP Time
	 */
	private double fp;
	/**
	 * FCP Time
	 */
	private double fcp;
	/**
	 * Parent Sid
	 */
	private String linkId;
	
	/**
	 * Changed only through setAjaxCorrelationEnabled and not included in toString.
	 */
	private boolean isAjaxCorrelationEnabled;
	
	public boolean isAjaxCorrelationEnabled() {
		return isAjaxCorrelationEnabled;
	}

	public void setAjaxCorrelationEnabled(boolean isAjaxCorrelationEnabled) {
		this.isAjaxCorrelationEnabled = isAjaxCorrelationEnabled;
	}

	public String getLinkId() {
		return linkId;
	}

	public void setLinkId(String linkId) {
		this.linkId = linkId;
	}

	public double getFp()
	{
		return fp;
	}

	public double getFcp()
	{
		return fcp;
	}

	/**
	 * @param fcp the fcp to set
	 */
	public void setFcp(String fcp)
	{
		// Double.parseDouble ignores surrounding whitespace, throws NumberFormatException on
		// non-numeric text and NullPointerException on null; when it throws, the field keeps its
		// old value.
		this.fcp = Double.parseDouble(fcp);
	}

	/**
	 * @param fp the fp to set
	 */
	public void setFp(String fp)
	{
		// Same parsing rules as setFcp; for example "1234.5" stores 1234.5.
		this.fp = Double.parseDouble(fp);
	}
	
	public boolean isIserr()
	{
		return iserr;
	}

	public void setIserr(String iserr)
	{
		// Boolean.parseBoolean gives true only for "true" in any letter case, so null, "1" or
		// "yes" all give false, unlike setIsNav, which also accepts "1".
		this.iserr = Boolean.parseBoolean(iserr);
	}

	/**
	 * @return the errstack
	 */
	public String getErrstack()
	{
		return errstack;
	}

	/**
	 * @param errstack
	 *            the errstack to set
	 */
	public void setErrstack(String errstack)
	{
		this.errstack = errstack;
	}

	/**
	 * @return the errmsg
	 */
	public String getErrmsg()
	{
		return errmsg;
	}

	/**
	 * @param errmsg
	 *            the errmsg to set
	 */
	public void setErrmsg(String errmsg)
	{
		this.errmsg = errmsg;
	}

	/**
	 * @return the errmeta
	 */
	public String getErrmeta()
	{
		return errmeta;
	}

	/**
	 * @param errmeta
	 *            the errmeta to set
	 */
	public void setErrmeta(String errmeta)
	{
		this.errmeta = errmeta;
	}

	/**
	 * @return the errln
	 */
	public String getErrln()
	{
		return errln;
	}

	/**
	 * @param errln
	 *            the errln to set
	 */
	public void setErrln(String errln)
	{
		this.errln = errln;
	}

	/**
	 * @return the errfn
	 */
	public String getErrfn()
	{
		return errfn;
	}

	/**
	 * @param errfn
	 *            the errfn to set
	 */
	public void setErrfn(String errfn)
	{
		this.errfn = errfn;
	}

	/**
	 * @return the errcol
	 */
	public String getErrcol()
	{
		return errcol;
	}

	/**
	 * @param errcol
	 *            the errcol to set
	 */
	public void setErrcol(String errcol)
	{
		this.errcol = errcol;
	}

	/**
	 * @return the errgd
	 */
	public String getErrgd()
	{
		return errgd;
	}

	/**
	 * @param errgd
	 *            the errgd to set
	 */
	public void setErrgd(String errgd)
	{
		this.errgd = errgd;
	}
	

	public String getIsAsy() {
		return isAsy;
	}

	/**
	 * Stored as the raw string; unlike the other flag setters it is not turned into a boolean.
	 */
	public void setIsAsy( String isAsy ) {
		this.isAsy = isAsy;
	}

	public long getFirstbyteTime() {
		return firstbyteTime;
	}

	public void setFirstbyteTime( long time ) {
		firstbyteTime = time;
	}

	public long getServerConnectionTime() {
		return serverConnectionTime;
	}

	public void setServerConnectionTime( long ct ) {
		serverConnectionTime = ct;
	}

	public long getResponseAvailableTime() {
		return responseAvailableTime;
	}

	public void setResponseAvailableTime( long r ) {
		responseAvailableTime = r;
	}

	public long getFrontEndTime() {
		return frontEndTime;
	}

	public void setFrontEndTime( long f ) {
		frontEndTime = f;
	}

	public long getDocumentReadyTime() {
		return documentReadyTime;
	}

	public void setDocumentReadyTime( long r ) {
		documentReadyTime = r;
	}

	public long getDocumentDownloadTime() {
		return documentDownloadTime;
	}

	public void setDocumentDownloadTime( long d ) {
		documentDownloadTime = d;
	}

	public long getDocumentProcessingTime() {
		return documentProcessingTime;
	}

	public void setDocumentProcessingTime( long p ) {
		documentProcessingTime = p;
	}

	public long getPageRenderTime() {
		return pageRenderTime;
	}

	public void setPageRenderTime( long r ) {
		pageRenderTime = r;
	}

	public long getDnsLookupTime() {
		return dnsLookupTime;
	}

	public void setDnsLookupTime( long p ) {
		dnsLookupTime = p;
	}

	public long getTcpConnectTime() {
		return tcpConnectTime;
	}

	public void setTcpConnectTime( long p ) {
		tcpConnectTime = p;
	}

	public long getSslHandshakeTime() {
		return sslHandshakeTime;
	}

	public void setSslHandshakeTime( long p ) {
		sslHandshakeTime = p;
	}

	public long getAppCacheTime() {
		return appCacheTime;
	}

	public void setAppCacheTime( long p ) {
		appCacheTime = p;
	}

	public long getRedirectionTime() {
		return redirectionTime;
	}

	public void setRedirectionTime( long p ) {
		redirectionTime = p;
	}

	public long getBrowserWaitTime() {
		return browserWaitTime;
	}

	public void setBrowserWaitTime( long p ) {
		browserWaitTime = p;
	}

	public long getPageLoadTime() {
		return pageLoadTime;
	}

	public void setPageLoadTime( long time ) {
		pageLoadTime = time;
	}
	
	
	public long getUnLoadTime() {
		return unLoadTime;
	}

	public void setUnLoadTime( long time ) {
		this.unLoadTime = time;
	}
	
	public long getProcessingTime() {
		return processingTime;
	}

	public void setProcessingTime( long time ) {
		this.processingTime = time;
	}
	
	public long getOnLoadEventDuration() {
		return onLoadEventDuration;
	}

	public void setOnLoadEventDuration( long time ) {
		this.onLoadEventDuration = time;
	}
	
	public long getChildrenTime() {
		return childrenTime;
	}

	public void setChildrenTime( long time ) {
		this.childrenTime = time;
	}
	
	public String getRmd() {
		return rmd;
	}

	public void setRmd( String time ) {
		rmd = time;
	}

	public String getTimeStr() {
		return timeStr;
	}

	public void setTimeStr( String timeStr ) {
		this.timeStr = timeStr;
	}

	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getCountry_code() {
		return country_code;
	}
	public void setCountry_code(String country_code) {
		this.country_code = country_code;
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
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public long getSatisfiedPageViews() {
		return satisfiedPageViews;
	}

	public void setSatisfiedPageViews( long satisfiedPageViews ) {
		this.satisfiedPageViews = satisfiedPageViews;
	}

	public long getToleratingPageViews() {
		return toleratingPageViews;
	}

	public void setToleratingPageViews( long toleratePageViews ) {
		this.toleratingPageViews = toleratePageViews;
	}

	public long getFrustratedPageViews() {
		return frustratedPageViews;
	}

	public void setFrustratedPageViews( long frustratedPageViews ) {
		this.frustratedPageViews = frustratedPageViews;
	}

	public int getErrorPageViews() {
		return errorPageViews;
	}

	/**
	 * Writes the same field that setErr sets, so call it after setErr when an explicit count must
	 * stick.
	 */
	public void setErrorPageViews( int err_pv ) {
		errorPageViews = err_pv;
	}

	public int getNormalPageViews() {
		return normalPageViews;
	}

	public void setNormalPageViews(int i) {
		this.normalPageViews = i;
	}

	public int getSlowPageViews() {
		return slowPageViews;
	}

	public void setSlowPageViews(int slowPageViews) {
		this.slowPageViews = slowPageViews;
	}


	public String getPageGroup() {
		return pageGroup;
	}

	public void setPageGroup(String pageGroup) {
		this.pageGroup = pageGroup;
	}

	public String getPageType() {
		return pageType;
	}

	public void setPageType(String pageType) {
		this.pageType = pageType;
	}



	public boolean isFetch() {
		return isfetch;
	}

	public String getGatewayIp() {
		return gatewayIp;
	}

	public void setGatewayIp(String gatewayIp) {
		this.gatewayIp = gatewayIp;
	}

	public void setIsfetch( String fetch ) {
		// Case-insensitive match on "true"; null or any other text, including "1", clears the
		// flag.
		if( fetch!=null && fetch.equalsIgnoreCase("true")) {
			isfetch = true;
		} else {
			isfetch = false;
		}
	}

	public boolean isIsaj() {
		return isaj;
	}

	public void setIsaj( String isAj ) {
		// Same rule as setIsfetch: only a case-insensitive "true" sets it.
		if( isAj!=null && isAj.equalsIgnoreCase("true")) {
			isaj = true;
		} else {
			isaj = false;
		}
	}
	
	public String getIp() {
		return ip;
	}

	public void setIp( String ip ) {
		this.ip = ip;
	}

	public boolean isVpg() {
		return vpg;
	}

	public void setVpg( String vpg ) {
		// Same rule as setIsfetch.
		if( vpg!=null && vpg.equalsIgnoreCase("true")) {
			this.vpg = true;
		} else {
			this.vpg = false;
		}
	}

	public String getMeta() {
		return meta;
	}


	public void setMeta( String meta ) {
		this.meta = meta;
	}
	
	
	public Object getAm() {
		return am;
	}


	public void setAm( Object meta ) {
		this.am = meta;
	}
	
	public Object getAmold() {
		return amold;
	}


	public void setAmold( Object meta )
	{
		this.amold = meta;
	}

	public String getAju() {
		return aju;
	}


	public void setAju( String meta ) {
		this.aju = meta;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setPrm(String prm) {
		this.prm = prm;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setBdt(String bdt) {
		this.bdt = bdt;
	}

	public void setIfr(String ifr) {
		// Same rule as setIsfetch; the flag is read through getIfr rather than an is-prefixed
		// getter.
		if( ifr!=null && ifr.equalsIgnoreCase("true")) {
			this.ifr = true;
		} else {
			this.ifr = false;
		}
	}

	public void setErc(String erc) {
		// Null or empty becomes "0", so getErc is never blank once this setter has run; other
		// text, including whitespace, is kept as given.
		if( erc==null || erc.equals("") ) {
			erc="0";
		}
		this.erc = erc;
	}

	public void setErr(String err) {
		// A missing message is stored as "-" and marks the beacon error-free; any non-empty text,
		// even "-" itself, counts as one error page view. Example: setErr(null) leaves err "-" and
		// errorPageViews 0, while setErr("timeout") leaves errorPageViews 1.
		if( err==null || err.equals("") ) {
			err="-";
			errorPageViews = 0;
		} else {
			errorPageViews = 1;
		}
		this.err = err;
	}

	public void setOsd(String osd) {
		// Null or empty is stored as the "-" placeholder, as with the error message.
		if( osd==null || osd.equals("") ) {
			osd="-";
		}
		this.osd = osd;
	}

	public void setDvdt(String dvdt) {		
		this.dvdt = dvdt;
	}

	public void setAgt(String agt) {
		this.agt = agt;
	}

	public void setSrn(String srn) {
		this.srn = srn;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}

	public void setRt(JsonNode rt) {
		if( rt!=null ) {
		    // toString renders the node as its JSON text, so the beacon keeps only a String and
		    // stays serializable without holding the Jackson tree.
		    this.rt = rt.toString();
		} else {
		    this.rt = "";
		}
	}

	public void setIsNav(String isNav) {
		// Accepts "true" in any case or "1": "TRUE" and "1" set the flag, while "0", "yes" and
		// null clear it.
		if( isNav!=null && (isNav.equalsIgnoreCase("true") || isNav.equalsIgnoreCase("1")) ) {
			this.isNav = true;
		} else {
			this.isNav = false;
		}
	}

	public void setIsRsrc(String isRsrc) {
		// Same two accepted spellings as setIsNav.
		if( isRsrc!=null && (isRsrc.equalsIgnoreCase("true") || isRsrc.equalsIgnoreCase("1")) ) {
			this.isRsrc = true;
		} else {
			this.isRsrc = false;
		}
	}

	public void setRgd(String rgd) {
		this.rgd = rgd;
	}

	public void setRpgd(String rpgd) {
		this.rpgd = rpgd;
	}

	public void setRbgd(String rbgd) {
		this.rbgd = rbgd;
	}

	public void setBtgd(String btgd) {
		this.btgd = btgd;
	}

	public void setBtno(String btno) {
		this.btno = btno;
	}

	public void setBtet(String btet) {
		// Null or empty means 0; otherwise Long.parseLong needs a plain integer, so "12.5" or "
		// 12" throws NumberFormatException and leaves btet unchanged.
		if( btet!=null && btet.length()>0 ) {
		    this.btet = Long.parseLong( btet );
		} else {
		    this.btet = 0;
		}
	}

	public void setNwDownlink(String nwDownlink) {
		this.nwDownlink = nwDownlink;
	}

	public void setNwEffectiveType(String nwEffectiveType) {
		this.nwEffectiveType = nwEffectiveType;
	}

	public void setNwRTT(String nwRTT) {
		this.nwRTT = nwRTT;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setPgnm(String pgnm) {		
		this.pgnm = pgnm;
	}

	public String getSid() {
		return sid;
	}

	public String getPrm() {
		return prm;
	}

	public String getUrl() {
		return url;
	}

	public String getBdt() {
		return bdt;
	}

	public boolean getIfr() {
		return ifr;
	}

	public String getErc() {
		return erc;
	}

	public String getErr() {
		return err;
	}

	public String getOsd() {
		return osd;
	}

	public String getDvdt() {
		return dvdt;
	}

	public String getAgt() {
		return agt;
	}

	public String getSrn() {
		return srn;
	}

	public String getRef() {
		return ref;
	}

	public String getRt() {
		return rt;
	}

	public boolean getIsNav() {
		return isNav;
	}

	public boolean getIsRsrc() {
		return isRsrc;
	}

	public String getRgd() {
		return rgd;
	}

	public String getRpgd() {
		return rpgd;
	}

	public String getRbgd() {
		return rbgd;
	}

	public String getBtgd() {		
		return btgd;
	}

	public String getBtno() {
		return btno;
	}

	public long getBtet() {
		return btet;
	}

	public String getNwDownlink() {
		return nwDownlink;
	}

	public String getNwEffectiveType() {
		return nwEffectiveType;
	}

	public String getNwRTT() {		
		return nwRTT;
	}

	public String getStatus() {		
		return status;
	}

	public String getPgnm() {		
		return pgnm;
	}

	@Override
	public int compareTo(RUMBeacon rumBeacon) {
		// Orders beacons by ascending page load time: the result is this beacon's pageLoadTime
		// minus the other's, each cast to int. Example: 1200 against 800 gives 400, so this beacon
		// sorts after the other. Equal times give 0 whatever the other fields hold, so a sorted
		// set keyed by beacons keeps only one beacon per load time.
		int rumStatsPageLoadTime = (int) rumBeacon.getPageLoadTime();
		return (int)pageLoadTime - rumStatsPageLoadTime;
    }

	@Override
	public String toString() {
		// Builds a bracketed name=value list in which null fields print as "null"; page-view
		// counts, location, timeStr, pageType, pageGroup, rmd, isAsy, amold, pageLoadTime and most
		// other timing fields are not printed.
		StringBuilder str = new StringBuilder();
		str.append("RUMBeacon [sid="+sid);
		str.append(", prm="+prm);
		str.append(", url="+url);
		str.append(", bdt="+bdt);
		str.append(", ifr="+ifr);
		str.append(", erc="+erc);
		str.append(", err="+err);
		str.append(", osd="+osd);
		str.append(", dvdt="+dvdt);
		str.append(", agt="+agt);
		str.append(", srn="+srn);
		str.append(", ref="+ref);
		str.append(", rt="+rt);
		str.append(", isNav="+isNav);
		str.append(", isRsrc="+isRsrc);
		str.append(", vpg="+vpg);
		str.append(", rgd="+rgd);
		str.append(", rpgd="+rpgd);
		str.append(", rbgd="+rbgd);
		str.append(", btgd="+btgd);
		str.append(", btno="+btno);
		str.append(", btet="+btet);
		str.append(", nwDownlink="+nwDownlink);
		str.append(", nwEffectiveType="+nwEffectiveType);
		str.append(", nwRTT="+nwRTT);
		str.append(", status="+status);
		str.append(", pgnm="+pgnm);
		str.append(", meta="+meta);
		str.append(", am=" +am);
		str.append(", aju=" +aju);
		str.append(", ip="+ip);
		str.append(", gatewayIp="+gatewayIp);
		str.append(", isaj="+isaj);
		str.append(", isFetch="+isfetch);
		str.append(", errgd="+errgd);
		str.append(", iserr="+iserr);
		str.append(", errstack="+errstack);
		str.append(", errmsg="+errmsg);
		str.append(", errmeta="+errmeta);
		str.append(", errln="+errln);
		str.append(", errfn="+errfn);
		str.append(", errcol="+errcol);
		str.append(", fp="+fp);
		str.append(", fcp="+fcp);
		str.append(", LinkId="+linkId);
		str.append(", unLoadTime="+unLoadTime);
		str.append(", processingTime="+processingTime);		
		str.append(", onLoadEventDuration="+onLoadEventDuration);
		str.append(", childrenTime=" +childrenTime+"]");
		
		return str.toString();
	}


}
