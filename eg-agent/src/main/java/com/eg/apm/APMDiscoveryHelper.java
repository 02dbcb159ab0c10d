package com.eg.apm;

import com.eg.IniFile;
import com.eg.IniHelper;

import java.util.ArrayList;

/**
 * Writes discovered components into a discovery ini file.
 */
final class APMDiscoveryHelper {

	private static final String loggerDispStr = "[APMDiscoveryHelper]";

	private APMDiscoveryHelper() {
	}

	/**
	 * Writes the given IniHelper entries (subject, variable, value) into the given file.
	 *
	 * @param subjectToClear when not null, the entries of this subject are removed first.
	 */
	static void saveToIni(String fileName, ArrayList entries, String subjectToClear) {
		// The shared instance is released in finally, even when clearing or writing fails.
		IniFile iniFile = EgApmFilesSync.getInstance(fileName);
		try {
			if (subjectToClear != null) {
				String[] variables = iniFile.getVariables(subjectToClear);
				for (int i = 0; variables != null && i < variables.length; i++) {
					iniFile.deleteValue(subjectToClear, variables[i]);
				}
			}
			for (int i = 0; i < entries.size(); i++) {
				IniHelper entry = (IniHelper) entries.get(i);
				iniFile.setValue(entry.getSubject(), entry.getVariable(), entry.getValue());
			}
			// Clearing and writing are saved in one call. saveFile is not reached if any earlier
			// step throws.
			iniFile.saveFile();
		} catch (Exception e) {
			APMDiscoveryLogger.discoveryLogger.warn("{} Unable to save {} into {} : {}", new Object[] { loggerDispStr, entries, fileName, e });
		} finally {
			EgApmFilesSync.releaseInstance(iniFile);
		}
	}
}
