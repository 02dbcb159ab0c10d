/*
 * Reads a wide set of NetScaler counters over NITRO into static tables keyed by reportingName, so
 * every test instance for one NetScaler shares one collection per measure period. The constructor
 * registers a shared lock and timestamp for the NetScaler and reads the credentials, protocol and
 * API timeout. collectMetrics decides whether this round collects; setMetrics then waits on a
 * CtxNsConnectionThread given this test and clears every table when the wait fails.
 * setPerformanceMetrics fills the tables through putList, putByName, putRest and a few special
 * readers, while the static helpers getResource, byName, values and getRest find NITRO classes and
 * getters by name or read NITRO JSON directly, and CtxNsLBTestBase calls them too.
 */
import com.eg.EgCrypt;
import com.eg.EgInstallInfo;
import com.citrix.netscaler.nitro.resource.base.EmptyHostnameVerifier;
import com.citrix.netscaler.nitro.resource.base.EmptyTrustManager;
import com.citrix.netscaler.nitro.resource.config.gslb.gslbservice;
import com.citrix.netscaler.nitro.resource.config.gslb.gslbvserver_domain_binding;
import com.citrix.netscaler.nitro.resource.config.ns.nshardware;
import com.citrix.netscaler.nitro.service.nitro_service;
import com.citrix.netscaler.nitro.util.nitro_util;
import com.eg.IniFile;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * CtxNsTestBase collects the performance counters of a Citrix NetScaler through its NITRO API.
 * One collection per NetScaler (reportingName) and measure period fills the hashes below, keyed
 * by reportingName, and every test of that NetScaler reads its own hash afterwards.
 *
 * A list hash holds an ArrayList of counters in the order given with its resource in
 * setPerformanceMetrics; a per-object hash holds a Hashtable from the object name to such a list
 * (or to a single Long). A resource the NetScaler does not answer leaves no entry, and a failed
 * login or timeout clears them all and sets failedHash to true.
 *
 * The NITRO client (10.1) has no classes for LLDP, front end optimization, media classification
 * or cache content group counters: lldpHash, feoHash, mediaClassificationHash and
 * contentGroupHash are read with plain REST GETs on the same session (getRest).
 */
public class CtxNsTestBase extends GenericTest {
	private String netscalerUsername = "";
	private String netscalerPassword = "";
	private String protocol = "http";
	/**
	 * Maps reportingName to a Boolean: false once setPerformanceMetrics starts, true after a
	 * failed wait or an exception in setMetrics.
	 */
	protected static Hashtable failedHash = new Hashtable();
	/**
	 * Maps reportingName to the Long millisecond time of the last round, shared by every instance
	 * of that NetScaler; lastTime below is only a copy.
	 */
	private static Hashtable lastTimeHash = new Hashtable();
	private static Hashtable syncStringHash = new Hashtable();
	/**
	 * These maps are static fields of this class alone, separate from those of CtxNsLBTestBase, so
	 * the two classes lock and time their rounds for one NetScaler independently.
	 */
	private static Hashtable vmHash = new Hashtable();
	/**
	 * Guards the first-instance setup in the constructor and the nsCount increment.
	 */
	private static String globalSynch = new String("gk");
	private String nsSynch = new String("CitrixNetScaler");
	public String lockstr = new String("NS");
	private static int nsCount = 0;
	private long lastTime = 0;
	private boolean isDataCollected = false;
	/**
	 * API wait in seconds, shared by every instance and read by CtxNsSystemLogTest; each
	 * constructor may overwrite it from the ini file.
	 */
	public static long NITRO_API_TIMEOUT = 120;
	/**
	 * Set by main before construction, so the command-line run decrypts the password parameter.
	 */
	public static boolean isExec = false;
	/** Bytes in a megabyte, to turn byte counters into MB. */
	protected static final double _1024power2 = 1024.0 * 1024.0;

	protected static Hashtable aaaHash = new Hashtable();
	protected static Hashtable appFlowHash = new Hashtable();
	protected static Hashtable appFwHash = new Hashtable();
	protected static Hashtable appFwProfileHash = new Hashtable();
	protected static Hashtable auditLogHash = new Hashtable();
	protected static Hashtable authPolicyLabelHash = new Hashtable();
	protected static Hashtable authVServerHash = new Hashtable();
	protected static Hashtable bridgeHash = new Hashtable();
	protected static Hashtable cacheHash = new Hashtable();
	protected static Hashtable cachePolicyHash = new Hashtable();
	protected static Hashtable cachePolicyLabelHash = new Hashtable();
	protected static Hashtable compressionHash = new Hashtable();
	protected static Hashtable compressionPolicyHash = new Hashtable();
	protected static Hashtable contentGroupHash = new Hashtable();
	protected static Hashtable dnsHash = new Hashtable();
	protected static Hashtable dnsRecordsHash = new Hashtable();
	protected static Hashtable feoHash = new Hashtable();
	protected static Hashtable gslbDomainHash = new Hashtable();
	protected static Hashtable gslbServiceHash = new Hashtable();
	protected static Hashtable gslbSiteHash = new Hashtable();
	protected static Hashtable gslbVServerHash = new Hashtable();
	protected static Hashtable haHash = new Hashtable();
	protected static Hashtable httpDosHash = new Hashtable();
	protected static Hashtable httpHash = new Hashtable();
	protected static Hashtable icmpHash = new Hashtable();
	protected static Hashtable icmpv6Hash = new Hashtable();
	protected static Hashtable interfaceHash = new Hashtable();
	protected static Hashtable ipHash = new Hashtable();
	protected static Hashtable ipSecHash = new Hashtable();
	protected static Hashtable ipv6Hash = new Hashtable();
	protected static Hashtable lldpHash = new Hashtable();
	protected static Hashtable mediaClassificationHash = new Hashtable();
	protected static Hashtable nat64Hash = new Hashtable();
	protected static Hashtable pqHash = new Hashtable();
	protected static Hashtable qosHash = new Hashtable();
	protected static Hashtable responderPolicyHash = new Hashtable();
	protected static Hashtable rewritePolicyHash = new Hashtable();
	protected static Hashtable rewritePolicyLabelHash = new Hashtable();
	protected static Hashtable rnatHash = new Hashtable();
	protected static Hashtable rnatIpHash = new Hashtable();
	protected static Hashtable scHash = new Hashtable();
	protected static Hashtable snmpHash = new Hashtable();
	protected static Hashtable sslHash = new Hashtable();
	protected static Hashtable tcpErrHash = new Hashtable();
	protected static Hashtable tcpStatsHash = new Hashtable();
	protected static Hashtable udpHash = new Hashtable();
	protected static Hashtable vPathHash = new Hashtable();
	protected static Hashtable vlanHash = new Hashtable();
	protected static Hashtable vpnHash = new Hashtable();

	/** Every hash above, so that clearMetrics drops a NetScaler's entry from all of them. */
	private static Hashtable[] allHashes = { aaaHash, appFlowHash, appFwHash, appFwProfileHash, auditLogHash,
			authPolicyLabelHash, authVServerHash, bridgeHash, cacheHash, cachePolicyHash, cachePolicyLabelHash,
			compressionHash, compressionPolicyHash, contentGroupHash, dnsHash, dnsRecordsHash, feoHash,
			gslbDomainHash, gslbServiceHash, gslbSiteHash, gslbVServerHash, haHash, httpDosHash, httpHash,
			icmpHash, icmpv6Hash, interfaceHash, ipHash, ipSecHash, ipv6Hash, lldpHash, mediaClassificationHash,
			nat64Hash, pqHash, qosHash, responderPolicyHash, rewritePolicyHash, rewritePolicyLabelHash, rnatHash,
			rnatIpHash, scHash, snmpHash, sslHash, tcpErrHash, tcpStatsHash, udpHash, vPathHash, vlanHash, vpnHash };

	public CtxNsTestBase(String s[]) {
		super(s);
		needAgentlessDD = true;
		// Only the first instance for a reportingName creates the lock objects and stores a last
		// time of 0.
		synchronized (globalSynch) {
			String sString = (String) syncStringHash.get(reportingName);
			if (sString == null) {
				sString = new String(reportingName);
				syncStringHash.put(reportingName, sString);
				String netScalerName = new String("CitrixNetScaler_" + nsCount);
				nsCount = nsCount + 1;
				vmHash.put(reportingName, netScalerName);
				setLastExecutionTime();
			}
			lockstr = (String) syncStringHash.get(reportingName);
		}
		// Parameters are read under the per-NetScaler lock object from syncStringHash.
		synchronized (lockstr) {
			String username = getValueForParam("NetScaler_username");
			if ((username != null) && (username.trim().length() > 0)) {
				netscalerUsername = username.trim();
			}
			String password = getValueForParam("NetScaler_password");
			if ((password != null) && (password.trim().length() > 0)) {
				if (isExec)
					netscalerPassword = EgCrypt.decrypt(password.trim());
				else
					netscalerPassword = password.trim();
			}
			String sslStat = getValueForParam("ssl");
			if ((sslStat != null) && (sslStat.trim().equalsIgnoreCase("Yes") || sslStat.trim().equalsIgnoreCase("True")))
				protocol = "https";
		}
		// Each new instance resets the shared time to its own 0, so the next collectMetrics for
		// this NetScaler collects.
		setLastExecutionTime();
		nsSynch = (String) vmHash.get(reportingName);

		// Netscaler_API_Timeout in seconds from AGENT_SETTINGS; a blank or missing value leaves
		// the timeout as it is, and a non-number sets 120.
		String timeoutValue = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini", false).getValue("AGENT_SETTINGS", "Netscaler_API_Timeout");
		if ((timeoutValue != null) && (timeoutValue.trim().length() > 0)) {
			try {
				NITRO_API_TIMEOUT = Long.parseLong(timeoutValue.trim());
			} catch (Exception e) {
				NITRO_API_TIMEOUT = 120;
				logToErrorFile("ERROR", "CtxNsTestBase", EgInstallInfo.getStackTraceAsString(e));
			}
		}
	}

	/**
	 * Collects the counters of this NetScaler unless another test of the same NetScaler did so
	 * within the last 90% of a measure period.
	 */
	protected void collectMetrics() {
		synchronized (nsSynch) {
			getLastExectionTime();
			// With measurePeriod 300000 ms a round collects once 270000 ms have passed since the
			// stored time; a test of the same NetScaler arriving 10 s after a round sees 10000 ms
			// and skips.
			if ((System.currentTimeMillis() - lastTime) >= (measurePeriod * 0.9)) {
				isDataCollected = true;
				lastTime = System.currentTimeMillis();
				// Stored before the round and again after it, inside the lock, so waiting tests
				// see this round's time when they get the lock.
				setLastExecutionTime();
			} else {
				isDataCollected = false;
			}

			if (isDataCollected) {
				setMetrics();
				lastTime = System.currentTimeMillis();
				setLastExecutionTime();
			}
		}
	}

	private void setMetrics() {
		try {
			CtxNsConnectionThread connectionThread = new CtxNsConnectionThread(targetHost, protocol, netscalerUsername, netscalerPassword, this);
			// A timeout, or a thread that stopped without setting done, clears every table; an
			// exception below only sets failedHash and keeps the old tables.
			if (!checkForTimeout(connectionThread) || !connectionThread.done) {
				clearMetrics();
			}
		} catch (Exception ex) {
			failedHash.put(reportingName, new Boolean(true));
			logToErrorFile("ERROR", "CtxNsTestBase", EgInstallInfo.getStackTraceAsString(ex));
			ex.printStackTrace();
		}
	}

	/**
	 * Reads every resource the tests use from a logged-in session. Counters are taken in the order
	 * listed with each resource.
	 */
	public void setPerformanceMetrics(nitro_service ns) {
		// Set first; a resource that does not answer only removes its own table, and clearMetrics
		// sets this back to true if the wait fails.
		failedHash.put(reportingName, new Boolean(false));
		// aaa_stats is one object for the whole NetScaler, so its 12 counters form one list in the
		// order written.
		putList(aaaHash, ns, "aaa.aaa_stats", "aaaauthsuccess,aaaauthfail,aaaauthonlyhttpsuccess,aaaauthonlyhttpfail,"
				+ "aaaauthnonhttpsuccess,aaaauthnonhttpfail,aaatotsessions,aaatotsessiontimeout,aaacursessions,aaacurtmsessions,"
				+ "aaacuricasessions,aaatottmsessions");
		putList(appFlowHash, ns, "appflow.appflow_stats", "appflowtotalflows,appflowtotalnotxflows,appflowtotaltxoctets,"
				+ "appflowtotalnotxoctets,appflowtotalignoctets,appflowtotaltxmessagess,appflowtotalnotxpackets,appflowtotalignpacketss");
		putList(appFwHash, ns, "appfw.appfw_stats", "appfirewallreqbytes,appfirewallresbytes,appfirewallrequests,"
				+ "appfirewallresponses,appfirewallaborts,appfirewallredirects,appfirewallshortavgresptime,appfirewalllongavgresptime,"
				+ "appfirewalltrapsdropped,appfirewallret4xx,appfirewallret5xx,appfirewalltotalviol,appfirewallviolstarturl,"
				+ "appfirewallvioldenyurl,appfirewallviolrefererheader,appfirewallviolbufferoverflow,appfirewallviolcookie,"
				+ "appfirewallviolcsrftag,appfirewallviolxss,appfirewallviolsql,appfirewallviolfieldformat,"
				+ "appfirewallviolfieldconsistency,appfirewallviolcreditcard,appfirewallviolsafeobject,appfirewallviolsignature,"
				+ "appfirewallviolwellformednessviolations,appfirewallviolxdosviolations,appfirewallviolmsgvalviolations,"
				+ "appfirewallviolwsiviolations,appfirewallviolxmlsqlviolations,appfirewallviolxmlxssviolations,"
				+ "appfirewallviolxmlattachmentviolations,appfirewallviolxmlsoapfaultviolations");
		// Keyed by profile name; each profile gets its counters in the order written.
		putByName(appFwProfileHash, ns, "appfw.appfwprofile_stats", "name", "appfirewallreqbytesperprofile,"
				+ "appfirewallresbytesperprofile,appfirewallrequestsperprofile,appfirewallresponsesperprofile,"
				+ "appfirewallabortsperprofile,appfirewallredirectsperprofile,appfirewallshortavgresptimeperprofile,"
				+ "appfirewalllongavgresptimeperprofile,appfirewallret4xxperprofile,appfirewallret5xxperprofile,"
				+ "appfirewalltotalviolperprofile,appfirewallviolstarturlperprofile,appfirewallvioldenyurlperprofile,"
				+ "appfirewallviolrefererheaderperprofile,appfirewallviolbufferoverflowperprofile,appfirewallviolcookieperprofile,"
				+ "appfirewallviolcsrftagperprofile,appfirewallviolxssperprofile,appfirewallviolsqlperprofile,"
				+ "appfirewallviolfieldformatperprofile,appfirewallviolfieldconsistencyperprofile,appfirewallviolcreditcardperprofile,"
				+ "appfirewallviolsafeobjectperprofile,appfirewallviolsignatureperprofile,"
				+ "appfirewallviolwellformednessviolationsperprofile,appfirewallviolxdosviolationsperprofile,"
				+ "appfirewallviolmsgvalviolationsperprofile,appfirewallviolwsiviolationsperprofile,"
				+ "appfirewallviolxmlsqlviolationsperprofile,appfirewallviolxmlxssviolationsperprofile,"
				+ "appfirewallviolxmlattachmentviolationsperprofile,appfirewallviolxmlsoapfaultviolationsperprofile,"
				+ "appfirewallviolxmlgenericviolationsperprofile");
		putList(auditLogHash, ns, "audit.audit_stats", "auditsyslogmsggen,auditsyslogmsgsent,clientconnfail,flushcmdcnt,"
				+ "auditnsballocfail,auditlog32errsyslogallocnsbfail,auditportallocfail,nsbchainallocfail,auditnatpcblkupfail,"
				+ "auditmemallocfail,auditcontextnotfound");
		// The trailing "!" stores each label's hit count itself rather than a one-element list.
		putByName(authPolicyLabelHash, ns, "authorization.authorizationpolicylabel_stats", "labelname", "pipolicylabelhits!");
		putByName(authVServerHash, ns, "authentication.authenticationvserver_stats", "name", "state,totalrequests,"
				+ "totalrequestbytes,totalresponses,totalresponsebytes,primaryipaddress,primaryport,type");
		// The ":D" suffix turns each of the five bridge counters into a Double.
		putList(bridgeHash, ns, "network.bridge_stats", "totbdgpkts:D,tcptotbdgcollisions:D,totbdgmbits:D,tcperrbdgmuted:D,tcptotbdgmacmoved:D");
		putList(cacheHash, ns, "cache.cache_stats", "cachetothits,cachetotmisses,cachetotrequests,cachetot304hits,"
				+ "cachetotnon304hits,cachecurhits,cachecurmisses,cachetotresponsebytes,cachebytesserved,cachetotexpireatlastbyte,"
				+ "cachecompressedbytesserved,cachetotstoreablemisses,cachetotnonstoreablemisses,cachetotrevalidationmiss,"
				+ "cachetotsuccessfulrevalidation,cachetotfulltoconditionalrequest,cachemaxmemorykb,cacheutilizedmemorykb,"
				+ "cachenumcached,cachetotflashcachemisses,cachetotflashcachehits,cachetotparameterizedinvalidationrequests,"
				+ "cachetotnonparameterizedinvalidationrequests,cachetotinvalidationrequests,cachetotparameterizedrequests,"
				+ "cachetotparameterizednon304hits,cachetotparameterized304hits,cachetotparameterizedhits,cachenummarker,"
				+ "cachetotpetrequests,cachetotpethits,cachenummbwrittentodisk,cachenumobjsavedondisk,cachenummbsavedondisk,"
				+ "cachenummbreadfromdisk,cachelargestresponsereceived,cacheerrmemalloc,cachemaxmemoryactivekb,"
				+ "cache64maxmemorykb,cachepercenthit,cacherecentpercenthit,cachepercentbytehit");
		putByName(cachePolicyHash, ns, "cache.cachepolicy_stats", "policyname", "pipolicyhits,pipolicyundefhits");
		putByName(cachePolicyLabelHash, ns, "cache.cachepolicylabel_stats", "labelname", "pipolicylabelhits");
		putList(compressionHash, ns, "cmp.cmp_stats", "comptotalrequests,comptotalrxbytes,comptotaltxbytes,comptotalrxpackets,"
				+ "comptotaltxpackets,comptotaldatacompressionratio,compratio,comphttpbandwidthsaving,comptcptotalrxbytes,"
				+ "comptcptotaltxbytes,comptcptotalrxpackets,comptcptotaltxpackets,comptcpratio,comptcpbandwidthsaving,"
				+ "comptcptotalquantum,comptcptotalpush,comptcptotaleoi,comptcptotaltimer,decomptcprxbytes,decomptcptxbytes,"
				+ "decomptcprxpackets,decomptcptxpackets,decomptcpratio,decomptcpbandwidthsaving,decomptcperrdata,"
				+ "decomptcperrlessdata,decomptcperrmoredata,decomptcperrmemory,decomptcperrunknown");
		putByName(compressionPolicyHash, ns, "cmp.cmppolicy_stats", "name", "pipolicyhits,pipolicyundefhits");
		putList(dnsHash, ns, "dns.dns_stats", "dnstotqueries,dnstotanswers,dnstotserverquery,dnstotserverresponse,"
				+ "dnstotarecqueries,dnstotaaaarecqueries,dnstotcnamerecqueries,dnstotmxrecqueries,dnstotnsrecqueries,"
				+ "dnstotsoarecqueries,dnstotptrrecqueries,dnstotsrvrecqueries,dnstotanyqueries,dnstotaresponse,"
				+ "dnstotaaaaresponse,dnstotcnameresponse,dnstotmxresponse,dnstotnsresponse,dnstotsoaresponse,dnstotptrresponse,"
				+ "dnstotsrvresponse,dnstotanyresponse,dnstotrecupdate,dnstotcacheflush,dnstotcacheentriesflush,"
				+ "dnstotunsupportedqueries,dnstotinvalidqueryformat,dnstotnodataresps,dnstotreqrefusals,dnstotothererrors,"
				+ "dnstotmultiquery,dnstotauthans,dnstotauthnonames,dnscurauthentries,dnscurnoauthentries");
		// Keyed by the record type each object reports.
		putByName(dnsRecordsHash, ns, "dns.dnsrecords_stats", "dnsrecordtype", "dnstotrequests,dnstotresponses,"
				+ "dnscurentries,dnscurrecords,dnstotupdates,dnstotentries,dnstoterraliasex,dnstoterrrespform,dnstoterrnodomains,"
				+ "dnstoterrlimits");
		// Domain name to its total query count, stored directly.
		putByName(gslbDomainHash, ns, "gslb.gslbdomain_stats", "name", "dnstotalqueries!");
		putByName(gslbSiteHash, ns, "gslb.gslbsite_stats", "sitename", "sitetotalresponsebytes,sitetotalrequests,"
				+ "sitetotalrequestbytes,sitetotalresponses,sitecurclntconnections,sitecursrvrconnections,sitemepstatus,"
				+ "nwmetricmepstatus,sitemetricmepstatus,persexchange,sitemetricexchange,nwmetricexchange,sitetype,"
				+ "sitemepstatus,siteipstr");
		// 13 values per service; setGslbNames adds the site name as index 13.
		putByName(gslbServiceHash, ns, "gslb.gslbservice_stats", "servicename", "state,vsvrservicehits,totalrequestbytes,"
				+ "curclntconnections,cursrvrconnections,requestsrate,totalrequests,totalresponses,responsesrate,"
				+ "totalresponsebytes,establishedconn,primaryipaddress,primaryport");
		// 13 values per virtual server; setGslbNames adds the bound domain names as index 13.
		putByName(gslbVServerHash, ns, "gslb.gslbvserver_stats", "name", "state,totspillovers,totalrequestbytes,"
				+ "curclntconnections,cursrvrconnections,requestsrate,totalrequests,totalresponses,responsesrate,"
				+ "totalresponsebytes,establishedconn,inactsvcs,tothits");
		// Must run after the two GSLB puts above, since it appends to the lists they stored.
		setGslbNames(ns);
		// HA: master state, state, status; NITRO has no transition counters or sync flag, and the
		// fail-safe setting of the node (ON/OFF) is given as 1/0.
		putList(haHash, ns, "ha.hanode_stats", "hacurmasterstate,hacurstate,hacurstatus,-,-,-,-");
		// The failsafe value goes to index 5 only when the HA list exists and the hanode
		// configuration has at least one node: ON in any case gives 1, OFF or any other text gives
		// 0, and a null value leaves the slot null.
		Object node = getResource(ns, "config.ha.hanode");
		if (haHash.get(reportingName) != null && node != null && Array.getLength(node) > 0) {
			// values gives one element for one field, null when the node has no such getter or
			// value.
			Object failsafe = values(Array.get(node, 0), "failsafe").get(0);
			if (failsafe != null)
				((ArrayList) haHash.get(reportingName)).set(5, new Long("ON".equalsIgnoreCase((String) failsafe) ? 1 : 0));
		}
		// Three HTTP DoS counters for the whole NetScaler.
		putList(httpDosHash, ns, "dos.dos_stats", "dostotvalidcookies,dostotconditiontriggered,dostotdospriorityclients");
		putList(httpHash, ns, "protocol.protocolhttp_stats", "httptotrequests,httptot10requests,httptot11requests,"
				+ "httptotgets,httptotposts,httptotothers,httptotchunkedrequests,httptotclenrequests,httptottxrequestbytes,"
				+ "httptotrxrequestbytes,httptotresponses,httptot10responses,httptot11responses,httptotchunkedresponses,"
				+ "httptotclenresponses,httptotnoclenchunkresponses,httptottxresponsebytes,httptotrxresponsebytes,"
				+ "httperrincompleterequests,httperrincompleteresponses,httperrincompleteheaders,httperrserverbusy,"
				+ "httperrlargecontent,httperrlargectlen,httperrlargechunk,httperrnoreusemultipart,spdy2totstreams,"
				+ "httprequestsrate,httpresponsesrate");
		putList(icmpHash, ns, "protocol.protocolicmp_stats", "icmptotrxpkts,icmptotrxecho,icmptotrxbytes,icmptotrxechoreply,"
				+ "icmptotportunreachablerx,icmptotneedfragrx,icmptotnoudpconn,icmptotnotcpconn,icmptotinvalidtcpseqno,"
				+ "icmptotdstiplookup,icmptottxpkts,icmptottxbytes,icmptotportunreachabletx,icmptotpktsdropped,"
				+ "icmptotthresholdexceeds,icmptotbadchecksum,icmptotbadpmtuipchecksum,icmptotinvalidbodylen,icmptotnonfirstipfrag,"
				+ "icmptotinvalidprotocol,icmptotinvalidnextmtuval,icmptottxechoreply,icmptotpmtunolink,icmptotbignextmtu,"
				+ "icmptotpmtudiscoverydisabled");
		putList(icmpv6Hash, ns, "protocol.protocolicmpv6_stats", "icmpv6totrxpkts,icmpv6totrxbytes,icmpv6totrxns,"
				+ "icmpv6tottxns,icmpv6totrxna,icmpv6tottxna,icmpv6totrxrs,icmpv6tottxrs,icmpv6totrxra,icmpv6tottxra,"
				+ "icmpv6totrxechoreq,icmpv6tottxechoreq,icmpv6totrxechoreply,icmpv6tottxechoreply,icmpv6badchecksums,"
				+ "icmpv6errns,icmpv6rtthsld,icmpv6unspt,icmpv6errna,icmpv6errra,icmpv6tottxpkts,icmpv6tottxbytes");
		// Interface counters also need the appliance's model id, so they have their own reader.
		putInterfaces(ns);
		putList(ipHash, ns, "protocol.protocolip_stats", "iptotrxbytes,iptottxbytes,iptotrxpkts,iptottxpkts,iptotrxmbits,"
				+ "iptottxmbits,iptotroutedpkts,iptotroutedmbits,iptotfragments,iptotsuccreassembly,iptotreassemblyattempt,"
				+ "iptotaddrlookup,iptotaddrlookupfail,iptotudpfragmentsfwd,iptottcpfragmentsfwd,iptotfragpktsgen,"
				+ "iptotbadchecksums,iptotunsuccreassembly,iptottoobig,iptotzerofragmentlen,iptotdupfragments,"
				+ "iptotoutoforderfrag,iptotunknowndstrcvd,iptotbadtransport,iptotvipdown,iptotfixheaderfail,iptotttlexpired,"
				+ "iptotmaxclients,iptotunknownsvcs,iptotlandattacks,iptotinvalidheadersz,iptotinvalidpacketsize,"
				+ "iptottruncatedpackets,noniptottruncatedpackets,iptotbadmacaddrs");
		putList(ipSecHash, ns, "ipsec.ipseccounters_stats", "ipsectotrxbytes,ipsectottxbytes,ipsectotrxpkts,ipsectottxpkts");
		putList(ipv6Hash, ns, "protocol.protocolipv6_stats", "ipv6totrxpkts,ipv6totrxbytes,ipv6fragtotrxpkts,ipv6totroutepkts,"
				+ "ipv6totroutembits,ipv6toticmprx,ipv6toticmpnsrx,ipv6toticmpnarx,ipv6tottxpkts,ipv6tottxbytes,"
				+ "ipv6fragtotpktsforward,ipv6fragtottcpreassembled,ipv6fragtotudpreassembled,ipv6toticmptx,ipv6toticmpnstx,"
				+ "ipv6toticmpnatx");
		putList(nat64Hash, ns, "network.nat64_stats", "nat64totsessions,nat64tottcpsessions,nat64totudpsessions,nat64toticmpsessions");
		putList(pqHash, ns, "pq.pq_stats", "pqtotalpolicymatches,pqtotalthresholdfailed,pqpriority1requests,"
				+ "pqpriority2requests,pqpriority3requests");
		putList(qosHash, ns, "qos.qos_stats", "qospacketsclassified,qospacketsunclassified,qosinputpackets,qosoutputpackets,"
				+ "qosdroppackets,qosinputbytes,qosoutputbytes,qosbytesdropped,qosbytessentnotclassified,"
				+ "qosbytesdroppednoconnection,qosfreeheldlist,qoslearnedmac,qosrewritemacs,ipcmessagessent,ipcmessagesfailed,"
				+ "ipcmessagesreceived,ipcpe2qossent,ipcpe2qosfailed,ipcpe2qosreceived");
		putByName(responderPolicyHash, ns, "responder.responderpolicy_stats", "name", "pipolicyhits,pipolicyundefhits");
		putByName(rewritePolicyHash, ns, "rewrite.rewritepolicy_stats", "name", "pipolicyhits,pipolicyhitsrate");
		putByName(rewritePolicyLabelHash, ns, "rewrite.rewritepolicylabel_stats", "labelname", "pipolicylabelhits");
		putList(rnatHash, ns, "network.rnat_stats", "rnattotrxbytes,rnattottxbytes,rnattotrxpkts,rnattottxpkts,rnattottxsyn,"
				+ "rnatcursessions");
		// Getter names are looked up with exact case, so the key field must match get_Rnatip as
		// written.
		putByName(rnatIpHash, ns, "network.rnatip_stats", "Rnatip", "iprnattotrxbytes,iprnattottxbytes,iprnattotrxpkts,"
				+ "iprnattottxpkts,iprnattottxsyn,iprnatcursessions");
		putList(scHash, ns, "sc.sc_stats", "sctotcondtriggered,scsessionreqs,scpolicyurlhits,scpostreqs,scpopups,"
				+ "scaltconturls,sctotreissuedrequests,scunsupbrow,scfaultycookies,scresetstats");
		putList(snmpHash, ns, "snmp.snmp_stats", "snmptotrxpkts,snmptotgetreqs,snmptotgetnextreqs,snmptotgetbulkreqs,"
				+ "snmptottxpkts,snmptotresponses,snmptottraps,snmptoterrreqdropped,snmptotparseerrs,snmptotbadversions,"
				+ "snmptotbadcommname,snmptotbadcommuse,snmpunsupportedsecuritylevel,snmpnotintimewindow,snmpunknownusername,"
				+ "snmpunknownengineids,snmpwrongdigests,snmpdecryptionerrors");
		putList(sslHash, ns, "ssl.ssl_stats", "ssltottransactions,ssltotsessions,ssltotnewsessions,ssltotsessionhits,"
				+ "ssltotsessionmiss,ssltotsslv2transactions,ssltotsslv3transactions,ssltottlsv1transactions,ssltotsslv2sessions,"
				+ "ssltotsslv3sessions,ssltottlsv1sessions,ssltotrenegsessions,ssltotsslv3renegsessions,ssltottlsv1renegsessions,"
				+ "ssltotsslv2handshakes,ssltotsslv3handshakes,ssltottlsv1handshakes,sslbetotsessions,sslbetotsslv3sessions,"
				+ "sslbetottlsv1sessions,sslbetotsslv3handshakes,sslbetottlsv1handshakes,ssltotrsaauthorizations,"
				+ "ssltotdhauthorizations,ssltotdec,ssltotenc,ssltotdechw,ssltotenchw,ssltotcipheraes128,ssltotcipheraes256,"
				+ "ssltot168bit3desciphers,ssltot128bitrc4ciphers,ssltotnullciphers,ssltottlsv1clientauthentications");
		// protocoltcp_stats is read here and again for tcpStatsHash, each time with its own field
		// list, so the two tables come from two separate calls.
		putList(tcpErrHash, ns, "protocol.protocoltcp_stats", "tcperrretransmit,tcperrfullretrasmit,tcperrpartialretrasmit,"
				+ "tcperrsvrretrasmit,tcperrcltretrasmit,tcperrfastretransmissions,tcperrfirstretransmissions,"
				+ "tcperrsecondretransmissions,tcperrthirdretransmissions,tcperrforthretransmissions,tcperrfifthretransmissions,"
				+ "tcperrsixthretransmissions,tcperrseventhretransmissions,tcperrretransmitgiveup,tcperrsynretry,"
				+ "tcperrsyngiveup,tcperrfinretry,tcperrfingiveup,tcperrrst,tcperrrstnonest,tcperrrstoutofwindow,"
				+ "tcperrrstintimewait,tcperrrstthreshold,tcperrsentrst,tcperrbadchecksum,tcperrstraypkt,tcperrsyninsynrcvd,"
				+ "tcperrsyninest,tcperrsynsentbadack,tcperrsyndroppedcongestion,tcperrcookiepktseqreject,"
				+ "tcperrcookiepktsigreject,tcperrcookiepktseqdrop,tcperrcookiepktmssreject,tcperrdataafterfin,"
				+ "tcperrcltoutoforder,tcperrsvroutoforder,tcperrclthole,tcperrsvrhole,tcperroutofwindowpkts,"
				+ "tcperrbadstateconn,tcperrcipalloc,tcperranyportfail,tcperripportfail");
		putList(tcpStatsHash, ns, "protocol.protocoltcp_stats", "tcpcurserverconn,tcptotserverconnopened,tcpcurclientconn,"
				+ "tcptotclientconnopened,tcpcurserverconnestablished,tcpcurserverconnopening,tcpcurclientconnestablished,"
				+ "tcpcurclientconnopening,tcptotsynflush,tcptotsyn,tcptotfinwaitclosed,tcptotcltfin,tcptotsvrfin,"
				+ "tcptotzombiecltconnflushed,tcptotzombiesvrconnflushed,tcptotsynheld,tcptotsynprobe,tcpsurgequeuelen,"
				+ "tcpspareconn,tcpactiveserverconn,tcpcurserverconnclosing,tcpcurclientconnclosing,tcptotrxpkts,"
				+ "tcptottxpkts,tcptotrxbytes,tcptottxbytes,tcpwaittosyn,tcpwaittodata,tcptotzombiehalfopencltconnflushed,"
				+ "tcptotzombiehalfopensvrconnflushed,tcptotzombieactivehalfclosecltconnflushed,"
				+ "tcptotzombieactivehalfclosesvrconnflushed,tcptotzombiepassivehalfclosecltconnflushed,"
				+ "tcptotzombiepassivehalfclosesrvconnflushed,pcbtotzombiecall");
		putList(udpHash, ns, "protocol.protocoludp_stats", "udptotrxpkts,udptottxpkts,udptotrxbytes,udptottxbytes,"
				+ "udptotunknownsvcpkts,udpbadchecksum,udpcurratethreshold,udpcurratethresholdexceeds");
		putList(vPathHash, ns, "network.vpath_stats", "totl2datarx,totl3datarx,totl2cntrlpkts,totl3cntrlpkts,totl2encappkts,"
				+ "totl3encappkts,totfragpkts,totfragencappkts,l2datarxrate");
		// Keys are whatever get_id returns, so a lookup in this table must use that type.
		putByName(vlanHash, ns, "network.vlan_stats", "id", "vlantotrxpkts,vlantotrxbytes,vlantottxpkts,vlantottxbytes,"
				+ "vlantotdroppedpkts,vlantotbroadcastpkts");
		putList(vpnHash, ns, "vpn.vpn_stats", "totalcsconnsucc,csrequesthit,cshttpprobehit,csnonhttpprobehit,totalfsrequest,"
				+ "staconnsuccess,staconnfailure,starequestsent,staresponserecvd,cpsconnsuccess,cpsconnfailure,dnsreqhit,"
				+ "winsrequesthit,indexhtmlhit,indexhtmlnoserved,cfghtmlserved,icalicensefailure,socksmethreqrcvd,"
				+ "socksmethreqsent,socksmethresprcvd,socksmethrespsent,socksconnreqrcvd,socksconnreqsent,socksconnresprcvd,"
				+ "socksconnrespsent,socksservererror,socksclienterror,iipdisabledmipused,iipfailedmipused,iipspillovermipused,"
				+ "iipdisabledmipdisabled,iipfailedmipdisabled");
		// LLDP counters read over REST and keyed by the interface number each object gives.
		putRest(lldpHash, ns, "stat/lldp", "ifnum", "totlldpcfgsent,totlldpcfgrcvd,totlldpcfgerr,totlldpcfgunknown,"
				+ "totlldpbcnsent,totlldpbcnrecvd,totlldpbcnerrs");
		// No key field: only the first object of the answer is used, as a list of 23 Longs.
		putRest(feoHash, ns, "stat/feo", null, "httprequests,httptoserver,htmlresponses,notmodifiedresponses,"
				+ "httpresponsethroughput,httprequestthroughput,csthroughputsaved,socompthroughputsaved,ccthroughputsaved,"
				+ "scthroughputsaved,originalthroughput,clientthroughput,serverthroughput,reuserequests,"
				+ "flightrecordercaptured,flightrecorderused,htmlresponsescacheable,htmlresponsescached,dhttpresponses,"
				+ "octhroughputsaved,totalthroughputreq,prebatchrequests,batchrequests");
		// stat0 to stat25, 26 Longs from the first object, each null when missing or not a whole
		// number.
		putRest(mediaClassificationHash, ns, "stat/mediaclassification", null, "stat0,stat1,stat2,stat3,stat4,stat5,"
				+ "stat6,stat7,stat8,stat9,stat10,stat11,stat12,stat13,stat14,stat15,stat16,stat17,stat18,stat19,stat20,"
				+ "stat21,stat22,stat23,stat24,stat25");
		// Content groups keyed by name, seven Longs each.
		putRest(contentGroupHash, ns, "stat/cachecontentgroup", "name", "hitsrate,hits,savedhitsrate,savedhits,"
				+ "nonsavedhitsrate,bandout,bandoutsaved");
	}

	/**
	 * Marks the collection of this NetScaler as failed and drops all its counters.
	 */
	public void clearMetrics() {
		failedHash.put(reportingName, new Boolean(true));
		for (int i = 0; i < allHashes.length; i++)
			allHashes[i].remove(reportingName);
	}

	/**
	 * Interfaces: current interface state, link state, link up time and link down time, then 23
	 * counters, then the model id of the appliance.
	 */
	private void putInterfaces(nitro_service ns) {
		// getStats adds the stat. prefix; the class name is matched with exact case.
		Object stats = getStats(ns, "network.Interface_stats");
		if (stats == null) {
			interfaceHash.remove(reportingName);
			return;
		}
		// One model id for the appliance, added to every interface; it stays null if the hardware
		// read fails or gives no sysid.
		Long modelId = null;
		try {
			nshardware hw = nshardware.get(ns);
			if (hw != null)
				modelId = hw.get_sysid();
		} catch (Exception e) {
			System.out.println("[CtxNsTestBase] The hardware details could not be read: " + e);
		}
		// 27 values per interface, so the model id appended below lands at index 27.
		Hashtable result = byName(stats, "id", "curintfstate,curlinkstate,curlinkuptime,curlinkdowntime,totrxbytes,"
				+ "tottxbytes,totrxpkts,tottxpkts,totnetscalerpkts,nictotmulticastpkts,errpktrx,errpkttx,errdroppedrxpkts,"
				+ "errdroppedtxpkts,errifindiscards,nicerrifoutdiscards,errlinkhangs,errnicmuted,errduplexmismatch,"
				+ "nicerrdisables,linkreinits,totmacmoved,nicrxstalls,nictxstalls,nicstsstalls,rxlacpdu,txlacpdu");
		java.util.Enumeration keys = result.keys();
		while (keys.hasMoreElements())
			((ArrayList) result.get(keys.nextElement())).add(modelId);
		interfaceHash.put(reportingName, result);
	}

	/**
	 * Adds the site of each GSLB service and the bound domain names of each GSLB virtual server,
	 * which the statistics do not carry, at the end of their lists.
	 */
	private void setGslbNames(nitro_service ns) {
		// No configuration call is made when no GSLB service statistics were read.
		Hashtable services = (Hashtable) gslbServiceHash.get(reportingName);
		if (services != null && services.size() > 0) {
			Hashtable sites = new Hashtable();
			try {
				// Service name to site name; a failed read leaves this empty, so every service
				// gets null as its site.
				gslbservice[] configured = gslbservice.get(ns);
				for (int i = 0; configured != null && i < configured.length; i++) {
					if (configured[i].get_servicename() != null && configured[i].get_sitename() != null)
						sites.put(configured[i].get_servicename(), configured[i].get_sitename());
				}
			} catch (Exception e) {
				System.out.println("[CtxNsTestBase] The GSLB service sites could not be read: " + e);
			}
			// Index 13 gets the site, or null for a service without a configured site.
			java.util.Enumeration keys = services.keys();
			while (keys.hasMoreElements()) {
				String name = (String) keys.nextElement();
				((ArrayList) services.get(name)).add(sites.get(name));
			}
		}
		Hashtable vservers = (Hashtable) gslbVServerHash.get(reportingName);
		if (vservers != null && vservers.size() > 0) {
			java.util.Enumeration keys = vservers.keys();
			while (keys.hasMoreElements()) {
				String name = (String) keys.nextElement();
				// Bound domains joined with commas, e.g. two bindings d1 and d2 give "d1,d2"; no
				// bindings or a failed read give an empty string.
				StringBuffer domains = new StringBuffer();
				try {
					// One NITRO call per GSLB virtual server.
					gslbvserver_domain_binding[] bound = gslbvserver_domain_binding.get(ns, name);
					for (int i = 0; bound != null && i < bound.length; i++) {
						if (domains.length() > 0)
							domains.append(",");
						domains.append(bound[i].get_domainname());
					}
				} catch (Exception e) {
					System.out.println("[CtxNsTestBase] The domains of GSLB virtual server " + name + " could not be read: " + e);
				}
				((ArrayList) vservers.get(name)).add(domains.toString());
			}
		}
	}

	/**
	 * Names a statistics class relative to the stat package, e.g. "aaa.aaa_stats" becomes
	 * stat.aaa.aaa_stats.
	 */
	private Object getStats(nitro_service ns, String statClass) {
		return getResource(ns, "stat." + statClass);
	}

	/**
	 * Calls get(nitro_service) of the NITRO class named relative to
	 * com.citrix.netscaler.nitro.resource, e.g. "stat.aaa.aaa_stats" or "config.basic.servicegroup".
	 * Returns the single object or the array it gives, or null when the NetScaler does not answer
	 * for the resource.
	 */
	static Object getResource(nitro_service ns, String resourceClass) {
		try {
			// Resolved by name at run time: a missing class, a missing static get(nitro_service)
			// or a NITRO error all end in the catch and give null.
			Class c = Class.forName("com.citrix.netscaler.nitro.resource." + resourceClass);
			return c.getMethod("get", new Class[] { nitro_service.class }).invoke(null, new Object[] { ns });
		} catch (Exception e) {
			// Reflection wraps an error thrown by get in InvocationTargetException; its cause is
			// logged so the message shows the original error.
			Throwable t = (e instanceof java.lang.reflect.InvocationTargetException) ? e.getCause() : e;
			System.out.println("[CtxNsTestBase] " + resourceClass + " could not be read from " + ns.get_ipaddress() + ": " + t);
			return null;
		}
	}

	private void putRest(Hashtable hash, nitro_service ns, String resource, String keyField, String fields) {
		// Stores a table from key to Long lists, or one Long list when no key field is given; null
		// drops the NetScaler's entry.
		Object stats = getRest(ns, resource, keyField, fields);
		if (stats == null)
			hash.remove(reportingName);
		else
			hash.put(reportingName, stats);
	}

	/**
	 * GETs a resource such as "stat/lldp" on the session of ns, as the NITRO client does. Gives
	 * the fields (Longs, null when missing) of its first object, or with a keyField a table from
	 * each object's key to its fields; null when the NetScaler does not answer for it.
	 */
	static Object getRest(nitro_service ns, String resource, String keyField, String fields) {
		try {
			// Uses the session's protocol, address and API version, e.g. stat/lldp under
			// /nitro/<version>/.
			HttpURLConnection c = (HttpURLConnection) new URL(ns.get_protocol() + "://" + ns.get_ipaddress() + "/nitro/"
					+ ns.get_version() + "/" + resource).openConnection();
			// Sends the session id as a cookie, so the request runs on the session the NITRO
			// client logged in with.
			c.setRequestProperty("Cookie", "sessionid=" + nitro_util.encode(ns.get_sessionid()));
			// When the session does not validate certificates, the NITRO library's empty trust
			// manager and hostname verifier are set on this connection as well.
			if (c instanceof HttpsURLConnection && !ns.get_certvalidation().booleanValue()) {
				SSLContext ssl = SSLContext.getInstance("SSL");
				ssl.init(null, new TrustManager[] { new EmptyTrustManager() }, null);
				((HttpsURLConnection) c).setSSLSocketFactory(ssl.getSocketFactory());
				((HttpsURLConnection) c).setHostnameVerifier(new EmptyHostnameVerifier());
			}
			JsonElement found;
			try (Reader r = new InputStreamReader(c.getInputStream(), "UTF-8")) {
				// The JSON member is named after the part following the first "/": stat/lldp gives
				// lldp; without a "/" indexOf is -1, so the whole string is used.
				found = JsonParser.parseReader(r).getAsJsonObject().get(resource.substring(resource.indexOf('/') + 1));
			}
			if (found == null || found.isJsonNull())
				return null;
			// An array is used as is and a single object is wrapped in a new array; any other
			// value leaves the array empty.
			JsonArray objects = found.isJsonArray() ? found.getAsJsonArray() : new JsonArray();
			if (found.isJsonObject())
				objects.add(found);
			// Without a key field only the first object counts; an empty array gives null.
			if (keyField == null)
				return (objects.size() > 0) ? restValues(objects.get(0).getAsJsonObject(), fields) : null;
			Hashtable result = new Hashtable();
			for (int i = 0; i < objects.size(); i++) {
				JsonElement key = objects.get(i).getAsJsonObject().get(keyField);
				// Objects lacking the key are skipped; a repeated key keeps the last object's
				// values.
				if (key != null && !key.isJsonNull())
					result.put(key.getAsString(), restValues(objects.get(i).getAsJsonObject(), fields));
			}
			return result;
		} catch (Exception e) {
			System.out.println("[CtxNsTestBase] " + resource + " could not be read from " + ns.get_ipaddress() + ": " + e);
			return null;
		}
	}

	private static ArrayList restValues(JsonObject o, String fields) {
		// One Long or null per field, in the order given; tokens are not trimmed, so a field name
		// with spaces around it finds no member and gives null.
		ArrayList list = new ArrayList();
		StringTokenizer st = new StringTokenizer(fields, ",");
		while (st.hasMoreTokens()) {
			Long value = null;
			try {
				// A missing member makes o.get return null and the call throw, giving null; a JSON
				// string holding a whole number, such as "12", still gives 12.
				value = Long.valueOf(o.get(st.nextToken()).getAsLong());
			} catch (Exception e) {
				value = null;
			}
			list.add(value);
		}
		return list;
	}

	/** Puts the counters of a NetScaler-wide resource under reportingName. */
	private void putList(Hashtable hash, nitro_service ns, String statClass, String fields) {
		// getStats prefixes stat., so statClass is given without it.
		Object stats = getStats(ns, statClass);
		if (stats != null && stats.getClass().isArray())
			stats = (Array.getLength(stats) > 0) ? Array.get(stats, 0) : null;
		if (stats == null)
			hash.remove(reportingName);
		else
			hash.put(reportingName, values(stats, fields));
	}

	/** Puts, under reportingName, a table from each object's name to its counters. */
	private void putByName(Hashtable hash, nitro_service ns, String statClass, String keyField, String fields) {
		Object stats = getStats(ns, statClass);
		if (stats == null)
			hash.remove(reportingName);
		else
			hash.put(reportingName, byName(stats, keyField, fields));
	}

	/**
	 * A list of fields ending in "!" maps each name to that single value instead of a list.
	 */
	static Hashtable byName(Object stats, String keyField, String fields) {
		Hashtable result = new Hashtable();
		// The "!" is removed before parsing so it is not read as part of the last field name.
		boolean single = fields.endsWith("!");
		if (single)
			fields = fields.substring(0, fields.length() - 1);
		// A single object is handled as an array of one.
		int count = stats.getClass().isArray() ? Array.getLength(stats) : 1;
		for (int i = 0; i < count; i++) {
			Object stat = stats.getClass().isArray() ? Array.get(stats, i) : stats;
			if (stat == null)
				continue;
			ArrayList key = values(stat, keyField);
			// Objects with a null key are skipped, as they could not be looked up.
			if (key.get(0) == null)
				continue;
			ArrayList list = values(stat, fields);
			if (single) {
				// Single mode drops null values, so a lookup gives null both for a missing object
				// and for a missing value.
				if (list.get(0) != null)
					result.put(key.get(0), list.get(0));
			} else {
				// A repeated key replaces the earlier list.
				result.put(key.get(0), list);
			}
		}
		return result;
	}

	/**
	 * Reads the comma separated fields through the get_&lt;field&gt; methods of a NITRO object. A
	 * field written "name:D" is given as a Double. A value the object does not have is null.
	 */
	static ArrayList values(Object stat, String fields) {
		ArrayList list = new ArrayList();
		StringTokenizer st = new StringTokenizer(fields, ",");
		while (st.hasMoreTokens()) {
			// StringTokenizer drops empty tokens, so "a,,b" gives two values, not a null in
			// between; a "-" placeholder gives null because no get_- method exists.
			String field = st.nextToken().trim();
			boolean asDouble = field.endsWith(":D");
			if (asDouble)
				field = field.substring(0, field.length() - 2);
			Object value = null;
			try {
				// Only public getters with no arguments and the exact name are found; any failure
				// leaves null.
				value = stat.getClass().getMethod("get_" + field, new Class[0]).invoke(stat, new Object[0]);
			} catch (Exception e) {
				value = null;
			}
			// For example a Long 5 read as "totbdgpkts:D" becomes 5.0; a value that is not a
			// Number is kept as it is.
			if (asDouble && value instanceof Number)
				value = new Double(((Number) value).doubleValue());
			list.add(value);
		}
		return list;
	}

	/**
	 * Rounds a value to the given number of decimals, e.g. 66.6666 to 66.67 with two.
	 */
	public double getParseDoubleValue(double value, int decimals) {
		try {
			// new BigDecimal(double) rounds the exact binary value half up; NaN or an infinite
			// value throws, and then the value is returned unrounded.
			return new java.math.BigDecimal(value).setScale(decimals, java.math.BigDecimal.ROUND_HALF_UP).doubleValue();
		} catch (Exception e) {
			return value;
		}
	}

	private void setLastExecutionTime() {
		lastTimeHash.put(reportingName, new Long(lastTime));
	}

	private void getLastExectionTime() {
		Long lastTimeL = (Long) lastTimeHash.get(reportingName);
		// Without a stored time the instance keeps its own lastTime.
		if (lastTimeL != null) {
			lastTime = lastTimeL.longValue();
		}
	}

	private boolean checkForTimeout(CtxNsConnectionThread connectionThread) {
		long timecount = 0;
		// Sleeps in 200 ms steps and sums the measured sleep times; with the default 120 s the
		// limit is 120000 ms.
		long timeperiod = 200;
		timeout = NITRO_API_TIMEOUT * 1000;
		while (true) {
			long now = System.currentTimeMillis();
			suspendTestForPeriod(timeperiod);
			if (connectionThread.done)
				return true;
			long currentTime = System.currentTimeMillis() - now;
			timecount = timecount + currentTime;
			// A negative step means the clock went back during the sleep; this ends the wait as a
			// failure, like a timeout or a thread that died without setting done.
			if ((timecount >= timeout) || (currentTime < 0) || !connectionThread.isAlive()) {
				System.out.println("CtxNetScalerAPIConnectionThread timeout happeneded ... " + timecount);
				connectionThread.interrupt();
				return false;
			}
			long tdiff = (timeout - timecount);
			// The last sleep is cut to the time left, e.g. 80 ms when 119920 ms are used.
			if (tdiff < timeperiod)
				timeperiod = tdiff;
		}
	}

	/**
	 * Runs one collection from the command line with the given test arguments and prints the time
	 * taken.
	 */
	public static void main(String s[]) {
		long startTime = System.currentTimeMillis();
		System.out.println("[CtxNsTestBase] start at " + new Date());
		// Set before construction, since the constructor decides by it whether to decrypt the
		// password.
		isExec = true;
		CtxNsTestBase ns = new CtxNsTestBase(s);
		// The new instance stored a last time of 0, so this call collects.
		ns.collectMetrics();
		double timeTaken = (System.currentTimeMillis() - startTime) / (double) 1000;
		System.out.println("[CtxNsTestBase] end at " + new Date() + " Time taken is " + timeTaken + " Seconds");
	}
}
