package com.eg.apm;

import com.eg.EgConfigFilesSync;
import com.eg.IniFile;

/**
 * The APM code's name for EgConfigFilesSync: the same locks, so a file read and saved under
 * either name is held by one thread at a time.
 */
public final class EgApmFilesSync {

	private EgApmFilesSync() {
	}

	public static IniFile getInstance(String fileName) {
		return EgConfigFilesSync.getInstance(fileName);
	}

	public static IniFile getInstance(String fileName, boolean flag) {
		return EgConfigFilesSync.getInstance(fileName, flag);
	}

	/**
	 * Releases a file got through either this class or EgConfigFilesSync, since both hand out the
	 * same instances.
	 */
	public static void releaseInstance(IniFile iniFile) {
		EgConfigFilesSync.releaseInstance(iniFile);
	}
}
