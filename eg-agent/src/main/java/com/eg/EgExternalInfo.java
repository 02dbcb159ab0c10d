package com.eg;

/**
 * eg_external.ini: the external agents (EXTERNAL_AGENTS, agent name = ip), the remote agents
 * (REMOTE_AGENTS, agent name = ip) and the components monitored remotely (REMOTE_COMPONENTS,
 * component = remote agent).
 */
public class EgExternalInfo extends IniFile
{
	public EgExternalInfo(String whoami)
	{
		// The install directory is read once here, so a later setInstallDir call does not move an
		// existing instance to the new file.
		super(EgInstallInfo.getInstallDir() + "/" + whoami + "/config/eg_external.ini");
	}

	public long lastSize()
	{
		return IniFile.getLastSize(fileName);
	}

	public String[] getAllExternalAgents()
	{
		return getVariables("EXTERNAL_AGENTS");
	}

	public String getIpForAgent(String agent)
	{
		return valueOrNull("EXTERNAL_AGENTS", agent);
	}

	public String[] getAllRemoteAgents()
	{
		return getVariables("REMOTE_AGENTS");
	}

	public String getIpForRemoteAgent(String agent)
	{
		return valueOrNull("REMOTE_AGENTS", agent);
	}

	public boolean isRemoteBased(String component)
	{
		return valueOrNull("REMOTE_COMPONENTS", component) != null;
	}

	/**
	 * A value that is blank or only whitespace counts as absent. So isRemoteBased is false for a
	 * component listed with an empty value, and the IP getters return trimmed text or null, never
	 * "".
	 */
	private String valueOrNull(String section, String key)
	{
		String val = getValue(section, key);
		if (val == null || val.trim().length() == 0)
			return null;
		return val.trim();
	}
}
