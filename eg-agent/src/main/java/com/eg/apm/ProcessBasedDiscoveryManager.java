package com.eg.apm;

import com.eg.jtm.BTMConstants;

import java.io.File;

/**
 * Owns the components the Java process discovery wrote into eg_apm_app_discovery.ini, for the
 * process based discovery to read.
 */
final class ProcessBasedDiscoveryManager {

	private static final ProcessBasedDiscoveryManager instance = new ProcessBasedDiscoveryManager();

	private ProcessBasedDiscoveryManager() {
	}

	static ProcessBasedDiscoveryManager getInstance() {
		return instance;
	}

	/**
	 * @param removeDiscoveryFile true, to remove the components written into
	 *                            eg_apm_app_discovery.ini.
	 */
	synchronized void clearData(boolean removeDiscoveryFile) {
		// With false, nothing is done.
		if (removeDiscoveryFile) {
			File file = new File(BTMConstants.JAVA_APP_DISCOVERY_INI);
			// A missing file or a failed delete is passed over without a message. Only a removal
			// that succeeded is logged.
			if (file.isFile() && file.delete()) {
				APMDiscoveryLogger.discoveryLogger.info("[ProcessBasedDiscoveryManager] {} removed", file);
			}
		}
	}
}
