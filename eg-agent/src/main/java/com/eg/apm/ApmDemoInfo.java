package com.eg.apm;

import com.eg.EgInstallInfo;
import com.eg.IniFile;

import java.io.File;

/**
 * Demo mode of the transaction monitoring: switched on by the file agent/config/eg_apm_demo.ini,
 * whose DEMO_MODE section gives shorter sleep times (in milliseconds) for the discovery and
 * application flow data contributors.
 */
final class ApmDemoInfo {

	private static final String DEMO_SECTION = "DEMO_MODE";

	private static long discoveryContributorSleepTime = 60000L;
	private static long appflowDataContributorSleepTime = 60000L;
	/**
	 * -1 marks "not read yet". checkForUpdate only compares it after isFile() succeeds, so a
	 * missing file never counts as a change.
	 */
	private static long lastModified = -1L;

	private ApmDemoInfo() {
	}

	private static File getDemoFile() {
		return new File(EgInstallInfo.getInstallDir() + "/agent/config/eg_apm_demo.ini");
	}

	/**
	 * The demo file only has to exist as a regular file for demo mode to be on. Its contents do
	 * not matter here.
	 */
	static boolean isDemoMode() {
		return getDemoFile().isFile();
	}

	/**
	 * @param log true, to log whether demo mode is on.
	 */
	static boolean isDemoMode(boolean log) {
		boolean demo = isDemoMode();
		if (log) {
			APMDiscoveryLogger.discoveryLogger.info("[ApmDemoInfo] demo mode : {}", demo);
		}
		return demo;
	}

	static synchronized void initDemoMode() {
		File file = getDemoFile();
		lastModified = file.lastModified();
		IniFile ini = new IniFile(file.getPath());
		// A missing or non-numeric key keeps the current value, so a key removed from the file
		// keeps the value from the last read.
		discoveryContributorSleepTime = getLong(ini.getValue(DEMO_SECTION, "DISCOVERY_CONTRIBUTOR_SLEEP_TIME"), discoveryContributorSleepTime);
		appflowDataContributorSleepTime = getLong(ini.getValue(DEMO_SECTION, "APPFLOW_DATA_CONTRIBUTOR_SLEEP_TIME"), appflowDataContributorSleepTime);
	}

	/**
	 * @return true, when the demo file changed since it was last read (it is read again).
	 */
	static synchronized boolean checkForUpdate() {
		File file = getDemoFile();
		// A deleted demo file is not an update, and the last values read stay in use.
		if (file.isFile() && file.lastModified() != lastModified) {
			initDemoMode();
			return true;
		}
		return false;
	}

	static long getDiscoveryContributorSleepTime() {
		return discoveryContributorSleepTime;
	}

	static long getAppflowDataContributorSleepTime() {
		return appflowDataContributorSleepTime;
	}

	private static long getLong(String value, long defaultValue) {
		try {
			// Surrounding blanks are trimmed, so " 5000 " gives 5000.
			return value == null ? defaultValue : Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
