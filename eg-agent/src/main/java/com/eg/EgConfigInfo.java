/*
 * Gathers the agent's periods, threshold states, descriptor separators and file locations in
 * static fields, and offers instance getters that turn a settings file name into a full path. The
 * directory fields are strings built once, when the class is initialised, from the install
 * directory. Each getter passes its file name to configFile, which puts either the manager or the
 * agent config directory in front of it. The who given to the constructor is used only by the
 * getters that take no argument.
 */
package com.eg;

/**
 * <code>EgConfigInfo</code> holds the agent's fixed settings: the folders and files of its
 * configuration, the manager's servlet path, the separators of descriptors, the threshold
 * states and the periods it works with. Settings files are named the same on the agent
 * (under agent/config) and on the manager (under manager/config); getXFile("agent") gives
 * the agent's copy and getXFile("manager") the manager's, which the agent downloads.
 */
public class EgConfigInfo {

	/**
	 * Each unit builds on the one before, so msecPerDay works out as 24 * 60 * 60 * 1000 =
	 * 86,400,000 ms.
	 */
	public static final long msecPerSec = 1000L;
	public static final long msecPerMin = 60 * msecPerSec;
	public static final long msecPerHour = 60 * msecPerMin;
	public static final long msecPerDay = 24 * msecPerHour;

	/** Threshold states */
	public static final String AG_GOOD_STATE = "GOOD";
	/**
	 * isBad treats LOW, MEDIUM, HIGH and BAD as bad states; GOOD, UNKNOWN and NONE are not bad.
	 */
	public static final String AG_LOW_PRIORITY = "LOW";
	public static final String AG_MEDIUM_PRIORITY = "MEDIUM";
	public static final String AG_HIGH_PRIORITY = "HIGH";
	public static final String AG_UNKNOWN_STATE = "UNKNOWN";
	public static final String AG_NONE_STATE = "NONE";
	public static final String AG_BAD_STATE = "BAD";

	/** Descriptors are site#sid+info */
	public static String defaultSite = "NULL";
	public static String defaultPort = "NULL";
	public static String defaultInfo = "+";
	public static String infoFieldSeparator = "+";

	/**
	 * Static fields are initialised in textual order, so homeDir must come before the directories
	 * below. They copy its value at that moment, so assigning homeDir later leaves them pointing
	 * at the old install directory.
	 */
	public static String homeDir = EgInstallInfo.getInstallDir();
	public static String egAgentConfigDir = homeDir + "/agent/config/";
	public static String egMgrConfigDir = homeDir + "/manager/config/";
	public static String egAgentDataDir = homeDir + "/agent/data/";
	public static String egAgentThresholdDir = homeDir + "/agent/thresholds/";
	public static String egAgentLogDir = homeDir + "/agent/logs/";
	public static String tmpDir = homeDir + "/agent/tmp/";
	/**
	 * Built from egAgentLogDir and tmpDir as they stand when the class loads, so reassigning those
	 * directories later does not move these files.
	 */
	public static String egAgentErrorFile = egAgentLogDir + "error_log";
	public static String webAdapterLockFile = tmpDir + "eg_webadapter.lck";
	public static String SNMPTRAPLOGPATH = egAgentLogDir + "snmptrap.log";

	/** Path of the manager's servlets, after host:port */
	public static String egMgrUrl = "/final/servlet/";

	/**
	 * Bare file names only; configFile joins each one to the agent or manager config directory.
	 */
	public static String egAgentConfigFile = "eg_agents.ini";
	public static String egTopologyConfigFile = "eg_topology.ini";
	public static String egTestInfoFile = "eg_testinfo.ini";
	public static String egAgentAutoUpgradeConfigFile = "eg_autoupgrade.ini";
	public static String egDiscoveryConfigFile = "eg_discover.ini";
	public static String egTestConfigFile = "eg_tests.ini";
	public static String egThresholdConfigFile = "eg_thresholds.ini";
	public static String egAggregateConfigFile = "eg_aggregate.ini";
	public static String egCompositeConfigFile = "eg_composite.ini";
	public static String egDbConfigFile = "eg_db.ini";
	public static String egApmConfigFile = "eg_apm.ini";
	public static String egManagerConfigFile = "eg_managers.ini";
	public static String egMaintenancePeriodsFile = "eg_maintenance.ini";
	public static String egWebServiceConfigFile = "eg_webservice.ini";
	public static String egDiscoveryHelperFile = "eg_discoveryhelper.ini";
	public static String egExcaliburConfigFile = "eg_excalibur.ini";
	public static String egGeoConfigFile = "eg_geomapxml.ini";
	public static String egServicesConfigFile = "eg_services.ini";
	public static String egTrapPriority = "eg_trappriority.ini";
	public static String egRegistry = "eg_registry.ini";
	public static String egExtDiscConfigFile = "eg_externalDiscovery.ini";
	public static String egContainizerAppsFile = "eg_containerizedapps.ini";
	public static String egInfoGroupFile = "eg_infogroup.ini";

	public static boolean useGzip = true;
	public static boolean todie = false;

	/**
	 * Periods in milliseconds: agentUpdatePeriod is 5 * 60,000 = 300,000 ms and initialSleepPeriod
	 * is 10 * 1,000 = 10,000 ms.
	 */
	public static long agentUpdatePeriod = 5 * msecPerMin;
	public static long retryPeriod = msecPerMin;
	public static long initialSleepPeriod = 10 * msecPerSec;
	public static long thresholdRetryPeriod = 5 * msecPerMin;
	/** Time to wait for the manager's answer */
	public static long getResponseCodeTimeout = 60 * msecPerSec;

	private String who;

	public EgConfigInfo(String who) {
		this.who = who;
	}

	/**
	 * Calls equals on the constants, so a null state gives false rather than an exception.
	 * Matching is case-sensitive, so "high" does not count as bad.
	 */
	public static boolean isBad(String state) {
		return AG_HIGH_PRIORITY.equals(state) || AG_MEDIUM_PRIORITY.equals(state) || AG_LOW_PRIORITY.equals(state)
				|| AG_BAD_STATE.equals(state);
	}

	private static String configFile(String who, String name) {
		// Only the exact, case-sensitive "manager" selects the manager directory; "Manager",
		// "agent" and null all fall to the agent's. For example, configFile("manager",
		// "eg_db.ini") gives homeDir + "/manager/config/eg_db.ini".
		return ("manager".equals(who) ? egMgrConfigDir : egAgentConfigDir) + name;
	}

	public String getAgentsFile(String who) { return configFile(who, egAgentConfigFile); }
	public String getAggregateFile(String who) { return configFile(who, egAggregateConfigFile); }
	/**
	 * Uses a file name written here rather than a static field, and takes the directory from the
	 * who given to the constructor.
	 */
	public String getApmConfigFile() { return configFile(this.who, "eg_apmconfig.ini"); }
	public String getApmFile() { return getApmFile(this.who); }
	public String getApmFile(String who) { return configFile(who, egApmConfigFile); }
	public String getAutoUpgradeFile(String who) { return configFile(who, egAgentAutoUpgradeConfigFile); }
	public String getCompositeFile(String who) { return configFile(who, egCompositeConfigFile); }
	public String getContrzedAppsFile(String who) { return configFile(who, egContainizerAppsFile); }
	public String getDbFile(String who) { return configFile(who, egDbConfigFile); }
	public String getDiscoveryHelperFile(String who) { return configFile(who, egDiscoveryHelperFile); }
	public String getExcaliburFile(String who) { return configFile(who, egExcaliburConfigFile); }
	public String getExtDiscoveryFile(String who) { return configFile(who, egExtDiscConfigFile); }
	public String getGeoFile(String who) { return configFile(who, egGeoConfigFile); }
	public String getInfoGroupFile(String who) { return configFile(who, egInfoGroupFile); }
	public String getMaintenancePeriodsFile(String who) { return configFile(who, egMaintenancePeriodsFile); }
	public String getManagerIniFile(String who) { return configFile(who, egManagerConfigFile); }
	public String getRegistryFile(String who) { return configFile(who, egRegistry); }
	public String getServicesFile(String who) { return configFile(who, egServicesConfigFile); }
	public String getTestInfoFile(String who) { return configFile(who, egTestInfoFile); }
	/**
	 * The file name is written here rather than kept in a static field like the other settings
	 * files.
	 */
	public String getTestParamFile(String who) { return configFile(who, "eg_testparams.ini"); }
	public String getTestsFile(String who) { return configFile(who, egTestConfigFile); }
	public String getThresholdsFile(String who) { return configFile(who, egThresholdConfigFile); }
	public String getTopologyFile(String who) { return configFile(who, egTopologyConfigFile); }
	public String getTrapPriorityFile(String who) { return configFile(who, egTrapPriority); }
	public String getWebServiceFile(String who) { return configFile(who, egWebServiceConfigFile); }
}
