/*
 * Answers the testers' settings questions from one IniFile that the constructor loads from the
 * path EgConfigInfo gives for the caller's name. The getters read that in-memory copy again on
 * each call and parse the text each time, so nothing is cached here. Later edits to the file are
 * not seen until a new EgTesterInfo is built, and lastModified lets a caller compare file times to
 * decide when to do that. Single settings go through getString, getBoolean and getNumber, which
 * fall back to the coded default, and per-test flag sections go through testsOf.
 */
package com.eg;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * <code>EgTesterInfo</code> reads eg_tests.ini, the settings that the manager gives the
 * agent's testers. Single settings are lines of the AGENT_SETTINGS section, named as their
 * getter without "get", "is" or "has" (for example TestThreads=4); a setting that is not
 * given keeps the agent's default. Lists are comma-separated. Other sections hold a line
 * per test: SMART_TESTS (test=class that runs it), TESTERS (test=tester options),
 * GLOBAL_THRESHOLDS, IMMEDIATE_THRESHOLDS, THRESHOLD_TESTS, IGNORE_SPACE_TO_UNDERSCORE,
 * ENCRYPTED_DESCRIPTORS (test=true), MAX_DD_UPLOAD_LENGTH, MAX_DD_UPLOAD_LINES
 * (test=number), PROCESS_PATTERNS (os:component:description=pattern), and JMX_URL_PREFIX
 * and JMX_PROVIDER (server type=value).
 */
public class EgTesterInfo {

	/**
	 * Parsed once by the constructor and never reloaded by this class.
	 */
	private IniFile ini;
	/**
	 * Path of eg_tests.ini as resolved for the caller, kept so that lastModified can check the
	 * file on disk again.
	 */
	private String fileName;

	/**
	 * The path is resolved and the file read right here; a missing file leaves the map empty, so
	 * every getter returns its default.
	 */
	public EgTesterInfo(String who) {
		fileName = new EgConfigInfo(who).getTestsFile(who);
		ini = new IniFile(fileName);
	}

	/**
	 * Modification time of the file on disk now, from File.lastModified, which gives 0 for a
	 * missing file; comparing it with an earlier value shows whether this object's copy may be out
	 * of date.
	 */
	public long lastModified() {
		return IniFile.getLastModified(fileName);
	}

	/**
	 * Raw lookup in any section, for settings without a typed getter; null when the section or the
	 * key is absent.
	 */
	public String getValueFor(String section, String key) {
		return ini.getValue(section, key);
	}

	/**
	 * Blank and whitespace-only values count as unset, so a setting can never be made the empty
	 * string: "DDSeparator1=   " still gives "~#~". Values that are not blank come back trimmed.
	 */
	private String getString(String key, String dflt) {
		String v = ini.getValue("AGENT_SETTINGS", key);
		return (v == null || v.trim().length() == 0) ? dflt : v.trim();
	}

	/**
	 * Only "true" or "yes", in any case, give true, and any other text that is not blank, such as
	 * "1" or "on", gives false rather than the default. The default applies only when the line is
	 * absent or blank.
	 */
	private boolean getBoolean(String key, boolean dflt) {
		String v = getString(key, null);
		if (v == null) {
			return dflt;
		}
		return v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes");
	}

	/**
	 * Text that Double.parseDouble rejects, such as "10s", falls back to the default instead of
	 * throwing. Callers cast the double, so fractions are cut toward zero: TestThreads=2.9 gives
	 * 2.
	 */
	private double getNumber(String key, double dflt) {
		String v = getString(key, null);
		try {
			return (v == null) ? dflt : Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	/**
	 * Empty items are dropped, so "a,,b ," gives [a, b]; null gives an empty list, never null.
	 */
	private static ArrayList split(String v) {
		ArrayList list = new ArrayList();
		if (v != null) {
			StringTokenizer st = new StringTokenizer(v, ",");
			while (st.hasMoreTokens()) {
				String t = st.nextToken().trim();
				if (t.length() > 0) {
					list.add(t);
				}
			}
		}
		return list;
	}

	private ArrayList getList(String key) {
		return split(getString(key, null));
	}

	/**
	 * Collects the variables of a section whose value is empty, "true" or "yes" in any case. A
	 * line with no '=' has an empty value and so counts, while "T1=false" is left out. A missing
	 * section gives an empty list, because IniFile.getVariables returns an empty array then.
	 */
	private ArrayList testsOf(String section) {
		ArrayList list = new ArrayList();
		String[] vars = ini.getVariables(section);
		for (int i = 0; i < vars.length; i++) {
			String v = ini.getValue(section, vars[i]);
			if (v == null || v.length() == 0 || v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes")) {
				list.add(vars[i]);
			}
		}
		return list;
	}

	/**
	 * Null when the test has no line in SMART_TESTS.
	 */
	public String getSmartTest(String test) {
		return ini.getValue("SMART_TESTS", test);
	}

	public String[] getAllSmartTests() {
		return ini.getVariables("SMART_TESTS");
	}

	public String getTesterForTest(String test) {
		return ini.getValue("TESTERS", test);
	}

	public ArrayList getGlobalThresholds() {
		return testsOf("GLOBAL_THRESHOLDS");
	}

	public ArrayList getImmediateThresholds() {
		return testsOf("IMMEDIATE_THRESHOLDS");
	}

	public ArrayList getThresholdTests() {
		return testsOf("THRESHOLD_TESTS");
	}

	public boolean allImmediateThresholds() {
		return getBoolean("AllImmediateThresholds", false);
	}

	/**
	 * Builds the whole list on each call, and the test name must match the variable exactly, case
	 * included.
	 */
	public boolean getIgnoreSpaceToUnderscore(String test) {
		return testsOf("IGNORE_SPACE_TO_UNDERSCORE").contains(test);
	}

	public boolean isEncryptedDescriptor(String test) {
		return testsOf("ENCRYPTED_DESCRIPTORS").contains(test);
	}

	/**
	 * Looks first for the test's own line, then for MaxDDUploadLength in AGENT_SETTINGS, then uses
	 * 200000. A per-test value must be a whole number: "5000" gives 5000, while "5e3" or "1.5"
	 * makes Long.parseLong throw and the agent-wide value is used instead.
	 */
	public long getMaxDDUploadLength(String test) {
		String v = ini.getValue("MAX_DD_UPLOAD_LENGTH", test);
		try {
			return (v == null) ? (long) getNumber("MaxDDUploadLength", 200000) : Long.parseLong(v.trim());
		} catch (NumberFormatException e) {
			return (long) getNumber("MaxDDUploadLength", 200000);
		}
	}

	/**
	 * The same three-step lookup as getMaxDDUploadLength, with MaxDDUploadLineCount and 1000 as
	 * the fallbacks.
	 */
	public long getMaxDDUploadLineCount(String test) {
		String v = ini.getValue("MAX_DD_UPLOAD_LINES", test);
		try {
			return (v == null) ? (long) getNumber("MaxDDUploadLineCount", 1000) : Long.parseLong(v.trim());
		} catch (NumberFormatException e) {
			return (long) getNumber("MaxDDUploadLineCount", 1000);
		}
	}

	/**
	 * The key joins the three parts with colons, so os "Linux", component "web" and description
	 * "main" look up "Linux:web:main".
	 */
	public String getProcessPattern(String os, String component, String description) {
		return ini.getValue("PROCESS_PATTERNS", os + ":" + component + ":" + description);
	}

	/**
	 * An absent or empty setting gives just port 22. Otherwise each comma-separated item becomes
	 * one port, in order: "22, 2222" gives {22, 2222}.
	 */
	public int[] getJavaSshPortForVm() {
		ArrayList ports = getList("JavaSshPortForVm");
		if (ports.size() == 0) {
			return new int[] { 22 };
		}
		int[] p = new int[ports.size()];
		for (int i = 0; i < p.length; i++) {
			p[i] = Integer.parseInt((String) ports.get(i));
		}
		return p;
	}

	/** Process name -> description, from the PROCESS_DESCRIPTIONS section */
	public Hashtable getProcessDescription() {
		// A process listed twice gets the value of its first line both times, because getValue
		// stops at the first match.
		Hashtable h = new Hashtable();
		String[] vars = ini.getVariables("PROCESS_DESCRIPTIONS");
		for (int i = 0; i < vars.length; i++) {
			h.put(vars[i], ini.getValue("PROCESS_DESCRIPTIONS", vars[i]));
		}
		return h;
	}

	/** JMX service URL before host:port for a server type (section JMX_URL_PREFIX) */
	public String getJmxServiceUrlPrefix(String serverType) {
		// An empty value falls back to the RMI JNDI prefix just as a missing one does, unlike
		// getJmxProvider.
		String v = ini.getValue("JMX_URL_PREFIX", serverType);
		return (v == null || v.length() == 0) ? "service:jmx:rmi:///jndi/rmi://" : v;
	}

	/** JMX protocol provider packages for a server type (section JMX_PROVIDER); "" for the JDK's */
	public String getJmxProvider(String serverType) {
		// Here an empty value is returned as it is, the same as a missing one.
		String v = ini.getValue("JMX_PROVIDER", serverType);
		return (v == null) ? "" : v;
	}

	public String getDDSeparator1() {
		return getString("DDSeparator1", "~#~");
	}

	public String getDDSeparator2() {
		return getString("DDSeparator2", "~!~");
	}

	/**
	 * Only the default is built from the EgConfigInfo constants; a value in the file is used as
	 * written, with no scaling. The same holds for the other defaults here that use those
	 * constants.
	 */
	public long getDataUploadPeriod() {
		return (long) getNumber("DataUploadPeriod", 5 * EgConfigInfo.msecPerSec);
	}

	/**
	 * Read as a double and not cast, so a value such as 5.5 keeps its fraction.
	 */
	public double getGZIPSupportedVersion() {
		return getNumber("GZIPSupportedVersion", 5.0);
	}

	public long getMgrUploadSetting() {
		return (long) getNumber("MgrUploadSetting", 12);
	}

	public long getMaxConfigTestLength() {
		// The default is 5 * 1024 * 1024 = 5242880.
		return (long) getNumber("MaxConfigTestLength", 5 * 1024 * 1024);
	}

	public int getMaxConfigTestTimeout() {
		return (int) getNumber("MaxConfigTestTimeout", 5);
	}

	public long getTestFileSizeToTransferB4DD() {
		return (long) getNumber("TestFileSizeToTransferB4DD", 25000);
	}

	public boolean getNetworkCorrelation() {
		return getBoolean("NetworkCorrelation", false);
	}

	public boolean externalAgentRunsAllAggTests() {
		return getBoolean("ExternalAgentRunsAllAggTests", false);
	}

	public int getAgentHeartbeatFrequency() {
		return (int) getNumber("AgentHeartbeatFrequency", 300);
	}

	public boolean getAllowHashInDescriptor() {
		return getBoolean("AllowHashInDescriptor", false);
	}

	public long getBrowserUtilRefresh() {
		return (long) getNumber("BrowserUtilRefresh", 2 * EgConfigInfo.msecPerMin);
	}

	public long getCFTestDelayTime() {
		return (long) getNumber("CFTestDelayTime", 15 * EgConfigInfo.msecPerMin);
	}

	public boolean getChgMgrIPorDNSRestartRequired() {
		return getBoolean("ChgMgrIPorDNSRestartRequired", false);
	}

	public long getChgMgrIPorDNSRestartRequiredTime() {
		return (long) getNumber("ChgMgrIPorDNSRestartRequiredTime", 600000);
	}

	public long getCtxProcsRefreshRate() {
		return (long) getNumber("CtxProcsRefreshRate", 30000);
	}

	public long getDDMaxLineSize() {
		return (long) getNumber("DDMaxLineSize", 1000000);
	}

	public long getDDMaxSizePerFile() {
		return (long) getNumber("DDMaxSizePerFile", 5 * 1024 * 1024);
	}

	public long getEgAgentPerfThreadRecheckTime() {
		return (long) getNumber("EgAgentPerfThreadRecheckTime", 15 * EgConfigInfo.msecPerMin);
	}

	public String getEgJavaSSHKeyFile() {
		return getString("EgJavaSSHKeyFile", "none");
	}

	public long getEgRemoteTimeout() {
		return (long) getNumber("EgRemoteTimeout", 60);
	}

	public boolean getEncryptUsingAES() {
		return getBoolean("EncryptUsingAES", false);
	}

	public ArrayList getExcludedApps() {
		return getList("ExcludedApps");
	}

	public long getGetCpuExecMemory() {
		return (long) getNumber("GetCpuExecMemory", 256);
	}

	public boolean getIntersectingThresholds() {
		return getBoolean("IntersectingThresholds", false);
	}

	public double getManagerVersion() {
		return getNumber("ManagerVersion", 5.6);
	}

	public long getMaxBurst() {
		return (long) getNumber("MaxBurst", 50);
	}

	public long getMaxConnsForVmConnPool() {
		return (long) getNumber("MaxConnsForVmConnPool", 20);
	}

	public long getMaxDDLength() {
		return (long) getNumber("MaxDDLength", 200000);
	}

	public long getMaxLineCount() {
		return (long) getNumber("MaxLineCount", 10000);
	}

	public long getMaxParalleleGRemote() {
		return (long) getNumber("MaxParalleleGRemote", 10);
	}

	/**
	 * Kept as a double, unlike most sizes and times here.
	 */
	public double getMaxSleep() {
		return getNumber("MaxSleep", 60000);
	}

	public long getMaxTimer() {
		return (long) getNumber("MaxTimer", 0);
	}

	public long getMeasureTimeOutForDD() {
		return (long) getNumber("MeasureTimeOutForDD", EgConfigInfo.msecPerMin);
	}

	public int getNBTReDisc() {
		return (int) getNumber("NBTReDisc", 3);
	}

	public long getNetstatCacheTime() {
		return (long) getNumber("NetstatCacheTime", 10 * EgConfigInfo.msecPerSec);
	}

	public ArrayList getNoThresholdTests() {
		return getList("NoThresholdTests");
	}

	public boolean getPreciseWindow() {
		return getBoolean("PreciseWindow", false);
	}

	public long getProcessInfoRefreshRate() {
		return (long) getNumber("ProcessInfoRefreshRate", 30000);
	}

	public long getPublishedAppsRediscoverPeriod() {
		return (long) getNumber("PublishedAppsRediscoverPeriod", 72 * EgConfigInfo.msecPerMin);
	}

	public int getRCHeartbeatFrequency() {
		return (int) getNumber("RCHeartbeatFrequency", 45);
	}

	public boolean getRemoteDetailed() {
		return getBoolean("RemoteDetailed", false);
	}

	public int getRemoteTestThreads() {
		return (int) getNumber("RemoteTestThreads", 1);
	}

	public long getRemoteTimeout() {
		return (long) getNumber("RemoteTimeout", 10);
	}

	public boolean getRunNbtTest() {
		return getBoolean("RunNbtTest", false);
	}

	public int getSNMPRetries() {
		return (int) getNumber("SNMPRetries", 0);
	}

	public boolean getSpaceInDescriptor() {
		return getBoolean("SpaceInDescriptor", false);
	}

	public int getTestThreads() {
		return (int) getNumber("TestThreads", 1);
	}

	public long getTesterSuspendPeriod() {
		return (long) getNumber("TesterSuspendPeriod", 500);
	}

	public ArrayList getTeststoComputeMsmtTimeAfterTestExecution() {
		return getList("TeststoComputeMsmtTimeAfterTestExecution");
	}

	public long getTimeOutForJavaSsh() {
		return (long) getNumber("TimeOutForJavaSsh", 60);
	}

	public long getTimeOutForUptime() {
		return (long) getNumber("TimeOutForUptime", 3600);
	}

	public long getTimeout() {
		return (long) getNumber("Timeout", 10000);
	}

	/** Share of the measure period an aggregate test's window reaches past each end */
	public double getTolerance() {
		return getNumber("Tolerance", 0.1);
	}

	public int getTrimProcessToSize() {
		return (int) getNumber("TrimProcessToSize", -1);
	}

	public long getUptimeFactor() {
		return (long) getNumber("UptimeFactor", 1);
	}

	public boolean getVMWareDetailed() {
		return getBoolean("VMWareDetailed", false);
	}

	public boolean getValueForSNMPExec() {
		return getBoolean("ValueForSNMPExec", false);
	}

	public int getVmAgentRequestTimeout() {
		return (int) getNumber("VmAgentRequestTimeout", 10000);
	}

	public double getVmgGetCpuCachePeriod() {
		return getNumber("VmgGetCpuCachePeriod", 20);
	}

	public ArrayList getWhiteListApps() {
		return getList("WhiteListApps");
	}

	public long getWmiInsideViewPort() {
		return (long) getNumber("WmiInsideViewPort", 60001);
	}

	public long getWorkingVmIpCachePeriod() {
		return (long) getNumber("WorkingVmIpCachePeriod", EgConfigInfo.msecPerHour);
	}

	/**
	 * Defaults to true; only a value other than true or yes turns it off.
	 */
	public boolean hasIPChangedToRestartAgent() {
		return getBoolean("IPChangedToRestartAgent", true);
	}

	public boolean hasToUseJavaSshForRemoteAgent() {
		return getBoolean("ToUseJavaSshForRemoteAgent", true);
	}

	public boolean isAgentHeartbeatEnabled() {
		return getBoolean("AgentHeartbeatEnabled", false);
	}

	public boolean isAppPidOptimization() {
		return getBoolean("AppPidOptimization", false);
	}

	public boolean isCacheResultEnabled() {
		return getBoolean("CacheResultEnabled", false);
	}

	/**
	 * Also defaults to true when the line is absent or blank.
	 */
	public boolean isCaseSensitiveConfigCompare() {
		return getBoolean("CaseSensitiveConfigCompare", true);
	}

	public boolean isCitrixGeoEnabled() {
		return getBoolean("CitrixGeoEnabled", false);
	}

	public boolean isComputeForAllTest() {
		return getBoolean("ComputeForAllTest", false);
	}

	public boolean isDDOptimizationEnabled() {
		return getBoolean("DDOptimizationEnabled", false);
	}

	/**
	 * Defaults to true, like the other getters here that pass true as the default.
	 */
	public boolean isDDb4Measure() {
		return getBoolean("DDb4Measure", true);
	}

	public boolean isEvaluateICANetworkLatency() {
		return getBoolean("EvaluateICANetworkLatency", false);
	}

	public boolean isManagerConfigEnabled() {
		return getBoolean("ManagerConfigEnabled", false);
	}

	public boolean isMoreInfoForXen() {
		return getBoolean("MoreInfoForXen", true);
	}

	public boolean isPSSignedScriptEnabled() {
		return getBoolean("PSSignedScriptEnabled", false);
	}

	public boolean isProxyForAllAgentCommunication() {
		return getBoolean("ProxyForAllAgentCommunication", false);
	}

	public boolean isReportByMsecs() {
		return getBoolean("ReportByMsecs", false);
	}

	public boolean isShowFullName() {
		return getBoolean("ShowFullName", false);
	}

	public boolean isShowProcessDescription() {
		return getBoolean("ShowProcessDescription", false);
	}

	public boolean isShowUsernameInLowercase() {
		return getBoolean("ShowUsernameInLowercase", false);
	}
}
