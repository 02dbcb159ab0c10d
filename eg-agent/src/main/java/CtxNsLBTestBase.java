/*
 * Gathers the load balancing objects of a NetScaler over NITRO into static tables keyed by
 * reportingName, so that all test instances for one NetScaler share a single collection per
 * measure period. The constructor registers a per-NetScaler lock object and timestamp in static
 * maps, then reads the credentials, protocol and API timeout. When a round is due, collectMetrics
 * takes that lock, checks the shared timestamp and calls setMetrics, which hands this test to a
 * CtxNsConnectionThread and waits on its done flag. setPerformanceMetrics fills the tables from a
 * nitro_service through the reflection and REST helpers of CtxNsTestBase, while clearMetrics and
 * failedHash record a failed round.
 */
import com.eg.EgCrypt;
import com.eg.EgInstallInfo;
import com.citrix.netscaler.nitro.resource.config.basic.servicegroup_servicegroupmember_binding;
import com.citrix.netscaler.nitro.resource.config.lb.lbvserver_service_binding;
import com.citrix.netscaler.nitro.resource.stat.basic.servicegroupmember_stats;
import com.citrix.netscaler.nitro.service.nitro_service;
import com.eg.IniFile;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * CtxNsLBTestBase collects the virtual servers, services and service groups of a Citrix
 * NetScaler through its NITRO API, once per NetScaler (reportingName) and measure period, into
 * the hashes below. Each hash maps reportingName to a table from the object name to its list of
 * values, laid out as set in setPerformanceMetrics. vpnVServerConfigHash holds the bandwidth and
 * throughput of VPN virtual servers, read with a REST GET (CtxNsTestBase.getRest).
 */
public class CtxNsLBTestBase extends GenericTest {
	private String netscalerUsername = "";
	private String netscalerPassword = "";
	private String protocol = "http";
	/**
	 * Maps reportingName to a Boolean: false once setPerformanceMetrics starts, true after a
	 * timeout, an unfinished connection thread or an exception in setMetrics.
	 */
	protected static Hashtable failedHash = new Hashtable();
	/**
	 * Maps reportingName to the Long millisecond time of the last round; the lastTime field is
	 * only a per-instance copy, loaded and stored around each check.
	 */
	private static Hashtable lastTimeHash = new Hashtable();
	/**
	 * One String object per reportingName, locked while the parameters are read; new String gives
	 * an object distinct from any equal literal, so no other code locking that literal contends
	 * for it.
	 */
	private static Hashtable syncStringHash = new Hashtable();
	/**
	 * Maps reportingName to the object that collectMetrics locks, named CitrixNetScalerLB_ plus a
	 * running nsCount, so each NetScaler gets its own lock.
	 */
	private static Hashtable vmHash = new Hashtable();
	/**
	 * Guards the check-and-insert on syncStringHash and vmHash and the increment of nsCount, which
	 * would otherwise race between constructors.
	 */
	private static String globalSynch = new String("gk");
	private String nsSynch = new String("CitrixNetScalerLB");
	public String lockstr = new String("NS");
	private static int nsCount = 0;
	private long lastTime = 0;
	private boolean isDataCollected = false;
	/**
	 * API wait in seconds; static, so the value read by the latest constructor applies to every
	 * instance of this class.
	 */
	public static long NITRO_API_TIMEOUT = 120;
	/**
	 * When true the NetScaler_password parameter is decrypted with EgCrypt before use; when false
	 * it is used as given.
	 */
	public static boolean isExec = false;

	protected static Hashtable contentSwitchingVSHash = new Hashtable();
	protected static Hashtable lbHash = new Hashtable();
	protected static Hashtable serviceHash = new Hashtable();
	protected static Hashtable serviceGroupHash = new Hashtable();
	protected static Hashtable serviceGroupMemberHash = new Hashtable();
	protected static Hashtable haHash = new Hashtable();
	protected static Hashtable vpnVServerHash = new Hashtable();
	protected static Hashtable vpnVServerConfigHash = new Hashtable();

	/**
	 * Lists every per-NetScaler table so clearMetrics can drop them in one loop; a table added
	 * above but not here would keep the previous round's values after a failed round.
	 */
	private static Hashtable[] allHashes = { contentSwitchingVSHash, lbHash, serviceHash, serviceGroupHash,
			serviceGroupMemberHash, haHash, vpnVServerHash, vpnVServerConfigHash };

	public CtxNsLBTestBase(String s[]) {
		super(s);
		needAgentlessDD = true;
		// The first instance for a reportingName creates its lock and lock name and stores a last
		// time of 0, so the first collectMetrics collects at once.
		synchronized (globalSynch) {
			String sString = (String) syncStringHash.get(reportingName);
			if (sString == null) {
				sString = new String(reportingName);
				syncStringHash.put(reportingName, sString);
				String netScalerName = new String("CitrixNetScalerLB_" + nsCount);
				nsCount = nsCount + 1;
				vmHash.put(reportingName, netScalerName);
				setLastExecutionTime();
			}
			// Later instances of the same NetScaler find the object stored by the first and lock
			// on that.
			lockstr = (String) syncStringHash.get(reportingName);
		}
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
			// Yes or True, in any case and ignoring surrounding spaces, switches to https;
			// anything else, or no value, keeps http.
			String sslStat = getValueForParam("ssl");
			if ((sslStat != null) && (sslStat.trim().equalsIgnoreCase("Yes") || sslStat.trim().equalsIgnoreCase("True")))
				protocol = "https";
		}
		// Stores this instance's lastTime of 0 under the shared key, so each newly built instance
		// makes the next collectMetrics of its NetScaler collect, whatever the previous round's
		// time.
		setLastExecutionTime();
		// From here collectMetrics locks the object shared by all instances of this NetScaler
		// instead of the per-instance default.
		nsSynch = (String) vmHash.get(reportingName);

		// Reads Netscaler_API_Timeout from the AGENT_SETTINGS section, in seconds; a missing or
		// blank value keeps the current one.
		String timeoutValue = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini", false).getValue("AGENT_SETTINGS", "Netscaler_API_Timeout");
		if ((timeoutValue != null) && (timeoutValue.trim().length() > 0)) {
			try {
				NITRO_API_TIMEOUT = Long.parseLong(timeoutValue.trim());
			} catch (Exception e) {
				// A value that is not a whole number restores the 120 second default and is
				// logged.
				NITRO_API_TIMEOUT = 120;
				logToErrorFile("ERROR", "CtxNsLBTestBase", EgInstallInfo.getStackTraceAsString(e));
			}
		}
	}

	protected void collectMetrics() {
		// Holding the shared lock through both the check and the collection makes a second test of
		// the same NetScaler wait, then reload the fresh time and skip.
		synchronized (nsSynch) {
			getLastExectionTime();
			// Collects once at least 90% of the measure period has passed: with measurePeriod
			// 300000 ms a round collects after 270000 ms, so a test run slightly early in its
			// period still collects.
			if ((System.currentTimeMillis() - lastTime) >= (measurePeriod * 0.9)) {
				isDataCollected = true;
				lastTime = System.currentTimeMillis();
				setLastExecutionTime();
			} else {
				isDataCollected = false;
			}

			if (isDataCollected) {
				setMetrics();
				// Stored again after collecting, so the next window starts from the end of this
				// round; a round that takes 60 s pushes the next one back by 60 s.
				lastTime = System.currentTimeMillis();
				setLastExecutionTime();
			}
		}
	}

	private void setMetrics() {
		try {
			// The thread receives this test; setMetrics reads only its done flag and liveness,
			// through checkForTimeout.
			CtxNsConnectionThread connectionThread = new CtxNsConnectionThread(targetHost, protocol, netscalerUsername, netscalerPassword, this);
			// A timeout, or a thread that ended without setting done, drops every table of this
			// NetScaler and marks it failed.
			if (!checkForTimeout(connectionThread) || !connectionThread.done) {
				clearMetrics();
			}
		} catch (Exception ex) {
			// An exception marks the round failed but leaves the tables of the previous round in
			// place.
			failedHash.put(reportingName, new Boolean(true));
			logToErrorFile("ERROR", "CtxNsLBTestBase", EgInstallInfo.getStackTraceAsString(ex));
			ex.printStackTrace();
		}
	}

	public void setPerformanceMetrics(nitro_service ns) {
		// Set before any read, so a resource that does not answer only drops its own table;
		// clearMetrics turns it back to true when the wait fails.
		failedHash.put(reportingName, new Boolean(false));

		// Content switching virtual servers: state, name, port, IP address, spillover threshold,
		// type, then 25 counters with the hit rate (index 7) as a Double.
		putByName(contentSwitchingVSHash, ns, "stat.cs.csvserver_stats", "name", "state,name,primaryport,primaryipaddress,"
				+ "sothreshold,type,tothits,hitsrate:D,totalrequests,totalrequestbytes,cursrvrconnections,curclntconnections,"
				+ "establishedconn,totalpktsrecvd,totalpktssent,requestsrate,totalresponses,responsesrate,totspillovers,"
				+ "labelledconn,deferredreq,pushlabel,invalidrequestresponse,invalidrequestresponsedropped,deferredreqrate,"
				+ "requestbytesrate,responsebytesrate,pktsrecvdrate,totalrequestbytes,totalresponsebytes,pktssentrate");

		// Load balancing virtual servers: state, 17 counters (the NetScaler gives no response or
		// up time, "-" leaves those null), IP address, port, type, 8 counters, then the services
		// bound that are not UP (name to state) and the health in percent.
		putByName(lbHash, ns, "stat.lb.lbvserver_stats", "name", "state,-,-,requestsrate,totalrequests,requestbytesrate,"
				+ "totalrequestbytes,responsebytesrate,totalresponsebytes,pktsrecvdrate,totalpktsrecvd,pktssentrate,"
				+ "totalpktssent,curclntconnections,establishedconn,invalidrequestresponse,surgecount,-,primaryipaddress,"
				+ "primaryport,type,tothits,hitsrate,totalresponses,responsesrate,actsvcs,inactsvcs,vsvrsurgecount,"
				+ "totspillovers,vslbhealth");
		// putByName gave each virtual server 30 values with vslbhealth last. That value is taken
		// off and replaced by the table of services that are not UP (index 29) and the health as
		// text (index 30): 75 becomes "75%", and a missing value becomes an empty string.
		Hashtable vservers = (Hashtable) lbHash.get(reportingName);
		if (vservers != null) {
			Enumeration keys = vservers.keys();
			while (keys.hasMoreElements()) {
				String name = (String) keys.nextElement();
				ArrayList list = (ArrayList) vservers.get(name);
				Hashtable downServices = new Hashtable();
				try {
					// One NITRO call per virtual server; if it fails, an empty table is still
					// added, so every list keeps 31 entries.
					lbvserver_service_binding[] bound = lbvserver_service_binding.get(ns, name);
					for (int i = 0; bound != null && i < bound.length; i++) {
						String state = bound[i].get_curstate();
						// UP is compared ignoring case; bindings without a service name or state
						// are left out, and any other state is kept with its text.
						if (bound[i].get_servicename() != null && state != null && !state.equalsIgnoreCase("UP"))
							downServices.put(bound[i].get_servicename(), state);
					}
				} catch (Exception e) {
					System.out.println("[CtxNsLBTestBase] The services of " + name + " could not be read: " + e);
				}
				Object health = list.remove(list.size() - 1);
				list.add(downServices);
				list.add(health == null ? "" : health + "%");
			}
		}

		// Services: state, 17 counters, IP address, port, service type.
		putByName(serviceHash, ns, "stat.basic.service_stats", "name", "state,throughput,avgsvrttfb,requestsrate,"
				+ "responsesrate,curclntconnections,svrestablishedconn,cursrvrconnections,curreusepool,totalrequestbytes,"
				+ "totalresponsebytes,requestbytesrate,responsebytesrate,totalresponses,surgecount,totalrequests,"
				+ "activetransactions,maxclients,primaryipaddress,primaryport,servicetype");

		// Service groups: configured state (ENABLED/DISABLED), a null ddId, effective state.
		setServiceGroups(ns);

		// Takes the first HA node object and stores its seven values, or drops the entry when the
		// NetScaler gives none.
		putList(haHash, ns, "stat.ha.hanode_stats", "hacurmasterstate,hacurstate,hacurstatus,hatotpktrx,hatotpkttx,"
				+ "haerrproptimeout,haerrsyncfailure");

		// VPN virtual servers: state, four counters, IP address, port, type.
		putByName(vpnVServerHash, ns, "stat.vpn.vpnvserver_stats", "name", "state,totalrequests,totalrequestbytes,"
				+ "totalresponses,totalresponsebytes,primaryipaddress,primaryport,type");
		// Their bandwidth and throughput, which the NITRO client's class does not carry.
		Object bandwidth = CtxNsTestBase.getRest(ns, "stat/vpnvserver", "name", "bandwidthavailable,bandwidthactual,"
				+ "throughput,throughputtotal,throughputother");
		// A table from VPN virtual server name to five Longs, each null when the field is missing;
		// no entry when the REST read fails.
		if (bandwidth == null)
			vpnVServerConfigHash.remove(reportingName);
		else
			vpnVServerConfigHash.put(reportingName, bandwidth);
	}

	/**
	 * Fills serviceGroupHash and serviceGroupMemberHash. A member is keyed "group?ip?port" and
	 * holds state, requests, weight, null perf and mLb, responses, request and response bytes,
	 * null lastUsed, traffic, memory and CPU, then
	 * group name, server name, 4 nulls, server state and a null HA state. NITRO has no field for
	 * the null slots.
	 */
	private void setServiceGroups(nitro_service ns) {
		// Without the configured groups neither groups nor members can be listed, so both tables
		// are dropped.
		Object groups = CtxNsTestBase.getResource(ns, "config.basic.servicegroup");
		if (groups == null) {
			serviceGroupHash.remove(reportingName);
			serviceGroupMemberHash.remove(reportingName);
			return;
		}
		// Each group starts as [state, null, null]; "-" has no get_- method, so values gives null
		// for it.
		Hashtable groupTable = CtxNsTestBase.byName(groups, "servicegroupname", "state,-,-");
		Object groupStats = CtxNsTestBase.getResource(ns, "stat.basic.servicegroup_stats");
		if (groupStats != null) {
			// "state!" maps each group name straight to its effective state; a group missing from
			// the statistics, or no statistics at all, leaves index 2 null.
			Hashtable effective = CtxNsTestBase.byName(groupStats, "servicegroupname", "state!");
			Enumeration keys = groupTable.keys();
			while (keys.hasMoreElements()) {
				String name = (String) keys.nextElement();
				((ArrayList) groupTable.get(name)).set(2, effective.get(name));
			}
		}
		serviceGroupHash.put(reportingName, groupTable);

		Hashtable memberTable = new Hashtable();
		Enumeration keys = groupTable.keys();
		while (keys.hasMoreElements()) {
			String group = (String) keys.nextElement();
			try {
				// One binding call per group and one statistics call per member, so the number of
				// NITRO calls grows with the member count.
				servicegroup_servicegroupmember_binding[] members = servicegroup_servicegroupmember_binding.get(ns, group);
				for (int i = 0; members != null && i < members.length; i++) {
					servicegroupmember_stats query = new servicegroupmember_stats();
					query.set_servicegroupname(group);
					query.set_ip(members[i].get_ip());
					query.set_port(members[i].get_port());
					servicegroupmember_stats stat = servicegroupmember_stats.get(ns, query);
					// Twelve values, with index 2 then overwritten by the member's weight; the
					// eight values added next make 20 per member.
					ArrayList list = CtxNsTestBase.values(stat, "state,totalrequests,-,-,-,totalresponses,"
							+ "totalrequestbytes,totalresponsebytes,-,-,-,-");
					list.set(2, members[i].get_weight());
					list.addAll(CtxNsTestBase.values(members[i], "servicegroupname,servername,-,-,-,-,svrstate,-"));
					// Group, IP and port joined with "?", e.g. web?<ip>?80, so one IP bound on two
					// ports gives two entries.
					memberTable.put(group + "?" + members[i].get_ip() + "?" + members[i].get_port(), list);
				}
			} catch (Exception e) {
				System.out.println("[CtxNsLBTestBase] The members of service group " + group + " could not be read: " + e);
			}
		}
		serviceGroupMemberHash.put(reportingName, memberTable);
	}

	private void putList(Hashtable hash, nitro_service ns, String resourceClass, String fields) {
		Object stats = CtxNsTestBase.getResource(ns, resourceClass);
		// A list resource gives an array; its first element is used, and an empty array counts as
		// no answer.
		if (stats != null && stats.getClass().isArray())
			stats = (java.lang.reflect.Array.getLength(stats) > 0) ? java.lang.reflect.Array.get(stats, 0) : null;
		if (stats == null)
			hash.remove(reportingName);
		else
			hash.put(reportingName, CtxNsTestBase.values(stats, fields));
	}

	private void putByName(Hashtable hash, nitro_service ns, String resourceClass, String keyField, String fields) {
		Object stats = CtxNsTestBase.getResource(ns, resourceClass);
		if (stats == null)
			hash.remove(reportingName);
		else
			hash.put(reportingName, CtxNsTestBase.byName(stats, keyField, fields));
	}

	/**
	 * Marks the collection of this NetScaler as failed and drops all its values.
	 */
	public void clearMetrics() {
		failedHash.put(reportingName, new Boolean(true));
		for (int i = 0; i < allHashes.length; i++)
			allHashes[i].remove(reportingName);
	}

	/**
	 * Rounds a value to the given number of decimals, e.g. 66.6666 to 66.67 with two.
	 */
	public double getParseDoubleValue(double value, int decimals) {
		try {
			// new BigDecimal(double) takes the exact binary value before rounding half up; NaN or
			// an infinite value throws and is returned unchanged.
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
		if (lastTimeL != null) {
			lastTime = lastTimeL.longValue();
		}
	}

	private boolean checkForTimeout(CtxNsConnectionThread connectionThread) {
		// Polls in 200 ms steps until done or timeout; with the 120 s default the limit is 120000
		// ms, and each sleep's measured length is added to timecount.
		long timecount = 0;
		long timeperiod = 200;
		timeout = NITRO_API_TIMEOUT * 1000;
		while (true) {
			long now = System.currentTimeMillis();
			suspendTestForPeriod(timeperiod);
			if (connectionThread.done)
				return true;
			timecount = timecount + (System.currentTimeMillis() - now);
			// A thread that is no longer alive without having set done ends the wait at once, like
			// a timeout.
			if ((timecount >= timeout) || !connectionThread.isAlive()) {
				System.out.println("CtxNetScalerAPIConnectionThread timeout happeneded ... " + timecount);
				connectionThread.interrupt();
				return false;
			}
			// The last sleep is shortened to the time left: with 100 ms remaining it sleeps 100
			// ms, not 200.
			if (timeout - timecount < timeperiod)
				timeperiod = timeout - timecount;
		}
	}
}
