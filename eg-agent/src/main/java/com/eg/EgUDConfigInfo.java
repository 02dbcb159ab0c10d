package com.eg;

/**
 * Directories of an installation as seen by the agent's update and recovery programs, which run
 * outside the agent: the install directory and the agent's config directory under it.
 */
public class EgUDConfigInfo
{
	public String optEgurkha;
	public String egAgentConfigDir;

	public EgUDConfigInfo(String whoami)
	{
		optEgurkha = EgInstallInfo.getInstallDir();
		// The path ends with a separator, so a file name can be appended directly.
		egAgentConfigDir = optEgurkha + "/" + whoami + "/config/";
	}
}
