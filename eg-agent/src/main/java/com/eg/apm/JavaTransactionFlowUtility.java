package com.eg.apm;

import com.eg.EgInstallInfo;
import com.eg.IniFile;
import com.eg.jtm.BTMConstants;

/**
 * Writes the discovery details of the monitored components (component names, heart beat times,
 * newly discovered components) into the agent's ini files.
 */
public final class JavaTransactionFlowUtility {

	private static final String loggerDispStr = "[JavaTransactionFlowUtility]";

	private JavaTransactionFlowUtility() {
	}

	/**
	 * Stores subject / variable = value into the APM discovery file (eg_apmdiscovery.ini).
	 */
	public static boolean storeToIni(String subject, String variable, String value) {
		return addToIniFile(EgInstallInfo.getInstallDir() + BTMConstants.APM_DISCOVERY_FILEPATH, subject, variable, value);
	}

	/**
	 * Stores subject / variable = value into the given ini file.
	 *
	 * @return true, when the file was saved.
	 */
	public static boolean addToIniFile(String fileName, String subject, String variable, String value) {
		// Any null argument returns false before the ini instance is taken, so there is nothing to
		// release on that path.
		if (subject == null || variable == null || value == null) {
			return false;
		}
		IniFile iniFile = EgApmFilesSync.getInstance(fileName);
		try {
			iniFile.setValue(subject, variable, value);
			iniFile.saveFile();
			return true;
		} catch (Exception e) {
			APMDiscoveryLogger.discoveryLogger.warn("{} Unable to write {} = {} under {} into {} : {}", new Object[] { loggerDispStr, variable, value, subject, fileName, e });
			return false;
		} finally {
			// This runs after both the save and the failure path, so every instance taken from
			// EgApmFilesSync above is handed back.
			EgApmFilesSync.releaseInstance(iniFile);
		}
	}
}
