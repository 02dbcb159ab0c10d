package com.eg;

/**
 * <code>EgDebugInfo</code> tells whether the agent runs in debug mode: the DEBUG setting
 * of the agent's eg_debug.ini, or the system property eg.debug.
 */
public class EgDebugInfo {

	public static boolean getAgentdebug() {
		// When the system property is set, the ini file is not read at all.
		if (Boolean.getBoolean("eg.debug")) {
			return true;
		}
		IniFile ini = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_debug.ini");
		String value = ini.getValue("DEBUG", "agent");
		// The file is read again on every call. Only "true" or "yes", in any case, turn debug on.
		return value != null && (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes"));
	}
}
