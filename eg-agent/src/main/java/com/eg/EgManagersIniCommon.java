package com.eg;

import java.util.Hashtable;

/**
 * What a manager and an agent share in reading the managers file (eg_managers.ini of their config
 * directory): the file, the manager this process belongs to or reports to, and the other managers
 * keyed by IP.
 */
public class EgManagersIniCommon
{
	protected String egManagersFile;
	protected boolean isManager;
	protected EgManagerInfo thisManager = null;
	protected Hashtable otherManagers = new Hashtable();

	public EgManagersIniCommon(String whoami)
	{
		// Only the name "manager", in any case, sets isManager; the same name also picks which
		// config directory is read.
		isManager = whoami.equalsIgnoreCase("manager");
		egManagersFile = EgInstallInfo.getInstallDir() + "/" + whoami + "/config/eg_managers.ini";
	}
}
