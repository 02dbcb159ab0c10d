package com.eg;

/**
 * Watches the managers file (eg_managers.ini) for changes.
 */
public class EgManagerIniInfo
{
	private String managersFile;
	private long lastModifiedTime;
	private long lastSize;

	public EgManagerIniInfo(String whoami)
	{
		managersFile = EgInstallInfo.getInstallDir() + "/" + whoami + "/config/eg_managers.ini";
		// The baseline is taken here, so the first check returns false unless the file changed
		// after this instance was built.
		lastModifiedTime = IniFile.getLastModified(managersFile);
		lastSize = IniFile.getLastSize(managersFile);
	}

	/**
	 * True once after the file's time or size changed since the last check.
	 */
	public synchronized boolean checkForUpdate()
	{
		long mod = IniFile.getLastModified(managersFile);
		long size = IniFile.getLastSize(managersFile);
		if (mod == lastModifiedTime && size == lastSize)
			return false;
		lastModifiedTime = mod;
		lastSize = size;
		return true;
	}
}
