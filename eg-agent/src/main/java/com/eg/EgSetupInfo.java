package com.eg;

import java.io.File;
import java.util.Hashtable;

/**
 * The agent's eg_setup.ini: one section, named "manager:port", holding how the agent reaches its
 * manager (manager, port, ssl, highSecurity and, if a proxy is used, proxyHost, proxyPort,
 * proxyUsername and the encrypted proxyPassword).
 */
public class EgSetupInfo
{
	private String setupFile = EgInstallInfo.getInstallDir() + "/agent/config/eg_setup.ini";

	/**
	 * The settings of the first section; empty when the file or the section is missing. Keys
	 * with no value are left out, and the proxy password is returned decrypted.
	 */
	public Hashtable getMgrInfo()
	{
		Hashtable details = new Hashtable();
		if (!new File(setupFile).exists())
			return details;

		// Only the first section is read, whatever its name; any later sections are ignored.
		IniFile ini = new IniFile(setupFile);
		String[] subjects = ini.getSubjects();
		if (subjects == null || subjects.length == 0)
			return details;

		String[] keys = {"manager", "port", "ssl", "highSecurity", "proxyHost", "proxyPort", "proxyUsername", "proxyPassword"};
		for (int i = 0; i < keys.length; i++)
		{
			String value = ini.getValue(subjects[0], keys[i]);
			if (value == null || value.trim().length() == 0)
				continue;
			value = value.trim();
			if (keys[i].equals("proxyPassword"))
				value = EgCrypt.decrypt(value);
			details.put(keys[i], value);
		}
		// Without both manager and port, the other settings are dropped too. Callers get either a
		// table holding both or an empty one.
		if (details.get("manager") == null || details.get("port") == null)
			return new Hashtable();
		return details;
	}
}
