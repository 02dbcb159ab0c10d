/*
 * Keeps an in-memory view of the managers ini file for a manager process: which entry is this
 * manager, which other primary and secondary managers exist, and which agents are assigned or
 * reporting to each. loadFile reads the PRIMARY, SECONDARY and ASSIGNED_AGENTS sections into
 * EgManagerInfo objects, putting the local one in thisManager and the rest in otherManagers. Most
 * public methods first ask mgrIniInfo whether the file changed and reload it if so, then read
 * those objects. Writers open the file, change entries under the shared mySync lock, save, and
 * adjust the matching in-memory agent sets themselves. Agent ids can be compound strings that
 * tokenizeAgentID splits into single tokens. The one instance comes from getInstance.
 */
package com.eg;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * thisManager, otherManagers, isManager and egManagersFile are not declared here, so they are
 * inherited; loadFile fills the first two and every other method reads them.
 */
public class EgManagersIniForManager extends EgManagersIniCommon {
	/**
	 * Static lock taken by every file write and by reloads; built with new String, so it is a
	 * distinct object from the interned literal "mySync" and code locking on that literal does not
	 * contend with it.
	 */
	private static String mySync = new String ("mySync");
	private static EgManagersIniForManager managerIni = null;
	/**
	 * Set by loadFile from whether the SECONDARY section has entries, and set to true by
	 * addASecondaryManager.
	 */
	private boolean haveSecondaryManagers = false;
	/**
	 * True when otherManagers is non-empty after a load, or after addASecondaryManager; returned
	 * by areThereOtherManagers.
	 */
	private boolean haveOtherManagers = false;

	/**
	 * Result of the constructor's loadFile call: "" on success, null when the file has no sections
	 * or no PRIMARY entry.
	 */
	private static String loaded = "";
	/**
	 * Its checkForUpdate result decides whether a method reloads the file before answering.
	 */
	private EgManagerIniInfo mgrIniInfo = new EgManagerIniInfo("manager");
	/**
	 * Read by getReportingAgentsFor; the shown code never adds to it.
	 */
	public static Vector reportingAgentsForThisManager = new Vector();
	EgDiscInfo discInfo = new EgDiscInfo("manager");
	/**
	 * Maps an IP to a ':'-separated string whose tokens are looked up as agent ids in
	 * ASSIGNED_AGENTS; rebuilt at the end of assignTheseAgentsToManager.
	 */
	Hashtable ipNickMap = discInfo.getIpNickMap();
	
	private EgManagersIniForManager() {
		super("manager");
		loaded = loadFile();
	}

	/**
	 * Creates the instance on the first call; that call returns null when loadFile reported
	 * failure.
	 */
	public static synchronized EgManagersIniForManager getInstance() {
		if (managerIni == null) {
			managerIni = new EgManagersIniForManager();
			if (loaded == null)
				return null;
		}
		return managerIni;
	}

	/**
	 * Takes the local manager IP from EG_SERVER in eg_specs.ini, then builds one EgManagerInfo for
	 * the primary and one for each secondary. The entry matching the local IP becomes thisManager,
	 * and the others are put into otherManagers, keeping the running state and chosen URL of an
	 * entry with the same IP from an earlier load. Finally this manager's proxy settings are
	 * copied onto the other managers. Returns "" on success and null on an empty file or missing
	 * PRIMARY.
	 */
	private String loadFile() {
		String val; 
		IniFile ini;

		String localMgrIp = null;
		String proxyHost = null,proxyPort = null, proxyUserName = null, proxyPassword = null;
		boolean proxy = false;
		
		IniFile datIniFile = new IniFile(EgConfigInfo.egMgrConfigDir+"eg_specs.ini");
		localMgrIp = datIniFile.getValue("SETTINGS", "EG_SERVER");

		ini = new IniFile(egManagersFile);
		String[] subJects;

		subJects = ini.getSubjects();

		if (subJects == null || subJects.length == 0)
			return null;

		String[] sections;
		// Only the first variable name under PRIMARY is used; that name is the manager IP and also
		// names the section holding its settings.
		sections = ini.getVariables("PRIMARY");
		boolean ssl, encryption, mgrProxy;
		boolean authentication;
		boolean mgrStatusRunning;
		if (sections != null && sections.length != 0) { 
			String primaryMgrIp = sections[0];

			String onlyNatUrl = "onlyNatUrl", onlyMgrUrl = "onlyMgrUrl";

			// new Boolean(String) is true only for "true" ignoring case, so a missing key (null)
			// gives false.
			authentication = new Boolean(ini
					.getValue(primaryMgrIp, "authentication"))
					.booleanValue();
			mgrProxy = new Boolean(ini
					.getValue(primaryMgrIp, "proxy"))
					.booleanValue();
			ssl = new Boolean(ini.getValue(
					primaryMgrIp, "ssl")).booleanValue();
			encryption = new Boolean(ini.getValue(
					primaryMgrIp, "encryption"))
					.booleanValue();

			// A missing or empty isRunning counts as running, so entries written without that key
			// start as running.
			val = ini
					.getValue(primaryMgrIp, "isRunning");
			if(val == null || val.equals(""))
				val = "true";
			mgrStatusRunning = new Boolean(val).booleanValue();
			
			// The placeholder initial values are overwritten; a missing natUrl or mgrUrl becomes
			// the literal "none".
			onlyNatUrl = ini
			.getValue(primaryMgrIp, "natUrl");
			
			if(onlyNatUrl == null || onlyNatUrl.equals(""))
				onlyNatUrl = "none";
			
			onlyMgrUrl = ini
			.getValue(primaryMgrIp, "mgrUrl");
			
			if(onlyMgrUrl == null || onlyMgrUrl.equals(""))
				onlyMgrUrl = "none";

			HashSet AA = null;
			IniFile AssignedAgentIniFile;
			AssignedAgentIniFile = ini; // ASSIGNED_AGENTS are kept in the same file
			String sectionName = "ASSIGNED_AGENTS";
			// ASSIGNED_AGENTS maps agent id to manager IP; the loop keeps the ids whose value is
			// this primary's IP. The same name list is reused for every secondary below.
			String[] sections2 = AssignedAgentIniFile.getVariables(sectionName);
			AA = new HashSet();
			if (sections2 != null)
				for (int i = 0; i < sections2.length; i++) {
					if (AssignedAgentIniFile.getValue(sectionName,
							sections2[i]).equals(primaryMgrIp))
						AA.add(sections2[i]);
				}

			// The first argument marks this entry as the primary.
			EgManagerInfo info = new EgManagerInfo(true, primaryMgrIp, AA,
							authentication, mgrProxy, ssl, encryption, ini.getValue(primaryMgrIp, "url"), ini.getValue(primaryMgrIp, "proxyHost"),ini.getValue(primaryMgrIp, "proxyPort"),ini.getValue(primaryMgrIp, "proxyUser"),ini.getValue(primaryMgrIp, "proxyPassword"), mgrStatusRunning, onlyNatUrl, onlyMgrUrl);
			
				// Matched ignoring case here; the secondary match below uses exact equals.
				if (isManager && localMgrIp.equalsIgnoreCase(primaryMgrIp)) {
				thisManager = info;
				
				// These proxy values are kept so the final loop can copy them onto the other
				// managers.
				proxy = mgrProxy;
				proxyHost = ini.getValue(primaryMgrIp, "proxyHost");
				proxyPort = ini.getValue(primaryMgrIp, "proxyPort");
				proxyUserName = ini.getValue(primaryMgrIp, "proxyUser");
				proxyPassword = ini.getValue(primaryMgrIp, "proxyPassword");

			} else {
				// Reusing the saved entry's running state and URL keeps a reload from forgetting
				// that a peer was down or which of its URLs worked; a new IP gets
				// setValidUrlForManager instead.
				if (otherManagers.get(primaryMgrIp) != null) {
					EgManagerInfo savedManagerInfo = (EgManagerInfo) otherManagers
							.get(primaryMgrIp);
					
					info.resetManagerState(savedManagerInfo.isManagerRunning());

					info.setValidUrl(savedManagerInfo.getURL(),
							savedManagerInfo.checkIfBothIpsFailed());
						
					} else
					info.setValidUrlForManager();
				otherManagers.put(primaryMgrIp, info);
			}

			// Reread from the same file for the SECONDARY list; the ASSIGNED_AGENTS names read
			// earlier are reused.
			IniFile inif = new IniFile(egManagersFile);


			sections = inif.getVariables("SECONDARY");
			if (sections != null && sections.length > 0) { 
				for (int i = 0; i < sections.length; i++) {
					// primaryMgrIp is reused as the loop variable and holds the current
					// secondary's IP.
					primaryMgrIp = sections[i];
					String secondaryMgrIp = primaryMgrIp;

					// getting the authentication mode
					String onlyNatUrl1 = "onlyNatUrl";
					String onlyMgrUrl1 = "onlyMgrUrl";
					authentication = new Boolean(inif
							.getValue(primaryMgrIp, "authentication"))
							.booleanValue();
					mgrProxy = new Boolean(inif
							.getValue(primaryMgrIp, "proxy"))
							.booleanValue();
					ssl = new Boolean(inif.getValue(
							primaryMgrIp, "ssl")).booleanValue();
					encryption = new Boolean(inif.getValue(
							primaryMgrIp, "encryption")).booleanValue();
					val = inif
							.getValue(primaryMgrIp, "isRunning");
					if(val == null || val.equals(""))
						val = "true";
					mgrStatusRunning = new Boolean(val).booleanValue();
					
					onlyNatUrl1 = inif
					.getValue(primaryMgrIp, "natUrl");
					
					if(onlyNatUrl1 == null || onlyNatUrl1.equals(""))
						onlyNatUrl1 = "none";
					
					onlyMgrUrl1 = inif
					.getValue(primaryMgrIp, "mgrUrl");
					
					if(onlyMgrUrl1 == null || onlyMgrUrl1.equals(""))
						onlyMgrUrl1 = "none";

					// now assign agents to this manager
					AA = new HashSet();
					sectionName = "ASSIGNED_AGENTS";
					if (sections2 != null)
						for (int j = 0; j < sections2.length; j++) {
							if (inif.getValue(sectionName,
									sections2[j]).equals(primaryMgrIp))
								AA.add(sections2[j]);
						}

					// false marks a secondary; the fields are read exactly as for the primary.
					info = new EgManagerInfo(
							false, primaryMgrIp, AA,
									authentication, mgrProxy, ssl, encryption, inif.getValue(primaryMgrIp, "url"), inif.getValue(primaryMgrIp, "proxyHost"), inif.getValue(primaryMgrIp, "proxyPort"),inif.getValue(primaryMgrIp, "proxyUser"),inif.getValue(primaryMgrIp, "proxyPassword"), 
									mgrStatusRunning,onlyNatUrl1,onlyMgrUrl1);

					// When the local manager is a secondary, its own proxy settings are the ones
					// copied to peers later.
					if (isManager
							&& localMgrIp.equals(secondaryMgrIp)) {
						proxy = mgrProxy;
						proxyHost = inif.getValue(primaryMgrIp, "proxyHost");
						proxyPort = inif.getValue(primaryMgrIp, "proxyPort");
						proxyUserName = inif.getValue(primaryMgrIp, "proxyUser");
						proxyPassword = inif.getValue(primaryMgrIp, "proxyPassword");
						
						thisManager = info;
					} else {

						if (otherManagers.get(secondaryMgrIp) != null) {
							EgManagerInfo savedManagerInfo = (EgManagerInfo) otherManagers
									.get(secondaryMgrIp);
							info.resetManagerState(savedManagerInfo.isManagerRunning());

							info.setValidUrl(savedManagerInfo.getURL(),
									savedManagerInfo.checkIfBothIpsFailed());
								
							} else
							info.setValidUrlForManager();
						otherManagers.put(secondaryMgrIp, info);
					}
				}

				// Set from the SECONDARY section alone, so it is true even when the only secondary
				// is this manager.
				haveSecondaryManagers = true;
			} else
				haveSecondaryManagers = false;

			// Counts every entry in otherManagers at this point; loadFile puts entries but never
			// removes any.
			if (otherManagers.size() > 0)
				haveOtherManagers = true;
			else
				haveOtherManagers = false;
		} else {
			// The message goes to both streams, but no exit happens here; the null return is what
			// callers see.
			System.err.println("Primary Manager not found!!! - Exiting");
			System.out.println("Primary Manager not found!!! - Exiting");
			return null;
		}


		// Each peer whose IP differs from the local IP gets this manager's proxy settings. If no
		// file entry matched the local IP, proxy stays false and the host, port and credentials
		// copied are null.
		Enumeration enum1 = otherManagers.elements();
		while (enum1.hasMoreElements()) {
			EgManagerInfo info = (EgManagerInfo) enum1.nextElement();
			String managerIp = info.getManagerIP();
			if(managerIp != null)
			if(!managerIp.equals(localMgrIp)) {
				info.setProxy(proxy);info.setProxyHost(proxyHost);
				info.setProxyPort(proxyPort);info.setProxyUserName(proxyUserName);
				info.setProxyPassword(proxyPassword);
			}
		}
		
		return "";
	}

	public boolean areThereOtherManagers() {
		return areThereOtherManagers(true);
	}

	public boolean areThereOtherManagers(boolean flag) {
		if (flag && mgrIniInfo.checkForUpdate())
			reloadManagersIni();
			
		return haveOtherManagers;
	}

	/**
	 * Reload under mySync so it cannot run in the middle of a file write; the returned status is
	 * dropped, so loaded and getInstance are not affected.
	 */
	public void reloadManagersIni() {
		synchronized (mySync) {
			loadFile();
		}
	}

	/**
	 * Only the primary may add a secondary; otherwise returns false without touching anything.
	 * Registers ip under SECONDARY, writes its settings section with isRunning=true, and writes an
	 * ASSIGNED_AGENTS entry for every agent in its set, then replaces the in-memory entry.
	 */
	public boolean addASecondaryManager(String ip, boolean authentication, boolean proxy, boolean ssl, boolean encryption, String url, String proxyHost, String proxyPort, String proxyUserName, String proxyPassword, String natUrl) {
		if (mgrIniInfo.checkForUpdate())
			reloadManagersIni();
			
		boolean isRunning = true;
			
		if (thisManager.isPrimaryManager() == false)
			return false;

		synchronized (mySync) {


			// Starts from the existing agent set when ip is already known, then adds every
			// ASSIGNED_AGENTS id that the file maps to ip.
			HashSet AA = new HashSet();
			Enumeration enum1 = otherManagers.elements();
			while (enum1.hasMoreElements()) {
				EgManagerInfo info = (EgManagerInfo) enum1.nextElement();
				if (info.getManagerIP().equals(ip)) {
					AA = info.getAA();
					break;
				}
			}

			String sectionName = "ASSIGNED_AGENTS";
			IniFile AssignedAgentIniFile = new IniFile(egManagersFile);
			String[] sections = AssignedAgentIniFile.getVariables(sectionName);
			if (sections != null)
				for (int i = 0; i < sections.length; i++) {
					if (AssignedAgentIniFile.getValue(sectionName,
							sections[i]).equals(ip))
						AA.add(sections[i]);
				}

			EgManagerInfo info = new EgManagerInfo(false, ip, AA,
					authentication, proxy, ssl,encryption, url,proxyHost,proxyPort,proxyUserName,proxyPassword,isRunning, natUrl);
			// A new entry has no saved URL state, so setValidUrlForManager is used, as loadFile
			// does for a new IP.
			info.setValidUrlForManager();
			otherManagers.put(ip, info);
			haveSecondaryManagers = true;
			haveOtherManagers = true;
			IniFile ini = new IniFile(egManagersFile, true);
			ini.setValue(ip, "url", url);
			ini.setValue(ip, "natUrl", natUrl);
			ini.setValue(ip, "ssl", ssl + "");
			ini.setValue(ip, "proxy", proxy + "");
			ini.setValue(ip, "encryption", encryption + "");
			ini.setValue(ip, "proxyHost", proxyHost);
			ini.setValue(ip, "proxyPort", proxyPort);
			ini.setValue(ip, "proxyUser", proxyUserName);
			ini.setValue(ip, "proxyPassword", proxyPassword);
			ini.setValue(ip, "authentication", authentication + "");
			ini.setValue(ip, "isRunning", isRunning + "");
			
			// Rewrites each assigned agent's entry to ip; for ids taken from the file this
			// rewrites the same value.
			for (String agentID : (HashSet<String>) AA)
				ini.setValue(sectionName, agentID, ip);

			// Name and value are both ip; loadFile uses only the variable names of this section.
			ini.setValue("SECONDARY", ip, ip);
			ini.saveFile();
			return true;
		}
	}
 
	/**
	 * Removes every REPORTING_AGENTS entry that points at the given IP. Nothing is removed if the
	 * section has no variables.
	 */
	public void clearReportingAgents(String ip) {
		synchronized (mySync) {
			IniFile ini = new IniFile(egManagersFile, true);
			String sectionName = "REPORTING_AGENTS";
			String[] variables = ini.getVariables(sectionName);

			// Matching names are collected first and removed with one deleteValues call after the
			// scan.
			Vector toBeDeleted = new Vector();
			for (int i = 0; i < variables.length; i++) {
				if (ini.getValue(sectionName, variables[i])
						.equals(ip))
					toBeDeleted.add(variables[i]);
			}

			ini.deleteValues(sectionName, toBeDeleted);
			ini.saveFile();
		}
	}

	/**
	 * Treats agents as the full list of agents that should be assigned. Ids not yet in
	 * ASSIGNED_AGENTS are added, and entries not in agents are deleted; ids in both keep their
	 * current manager. Example: file has A->m1 and B->m2, agents is {B, C}, auto sync off: C is
	 * written with the primary's IP, A is deleted and removed from m1's set, B stays with m2.
	 */
	public void assignTheseAgentsToManager(String[] agents) {
		if (mgrIniInfo.checkForUpdate())
			reloadManagersIni();

		EgServicesInfo egInfo = new EgServicesInfo("manager");

		String sectionName = "ASSIGNED_AGENTS";
		String value = null, agentFromSensor = null, ip = null, managerIP=null;

		boolean autoIpNameSync = egInfo.autoIpNameCheck();

		String nick = null;

		Hashtable nickIpMap = discInfo.getNickIpMap();

		synchronized (mySync) {
			IniFile ini = new IniFile(egManagersFile, true);

			// Snapshot taken before any writes; it drives both the already-assigned check and the
			// removal pass below.
			String[] idList = ini.getVariables(sectionName);

			for (int i = 0; i < agents.length; i++) {
				if (contains(idList, agents[i]))
					continue;
					// Without auto IP/name sync every new agent goes to the primary manager.
					if (autoIpNameSync == false) {
					ini.setValue(sectionName, agents[i], getPrimaryManagerIP());

						EgManagerInfo managerInfo = getManagerlInfo(getPrimaryManagerIP());
					if (managerInfo != null)
				   		managerInfo.addToAgentsAssigned(agents[i]);
					} else {
					nick= null; agentFromSensor = null; ip=null;
						// nickIpMap gives the agent's IP, and ipNickMap turns that IP into the
						// ':'-separated ids known for the same host.
						ip = (String) nickIpMap.get(agents[i]);
					if (ip != null)
						nick = (String) ipNickMap.get(ip);
					if (nick != null) {
						// the manager of the first assigned id wins
						StringTokenizer sTok = new StringTokenizer(nick, ":");
						managerIP = null;
						while (sTok.hasMoreTokens() && (managerIP == null || managerIP.equals(""))) {
							agentFromSensor = sTok.nextToken();
							managerIP = ini.getValue(sectionName,
									agentFromSensor);
				}

						// managerIP is reset before the sibling search, so a value found for an
						// earlier agent does not carry over when no sibling has an entry.
						if(managerIP==null ||(managerIP!=null && managerIP.equals(""))){
					ini.setValue(sectionName, agents[i], getPrimaryManagerIP());
							EgManagerInfo managerInfo = getManagerlInfo(getPrimaryManagerIP());
		   				if(managerInfo!=null)
	   					managerInfo.addToAgentsAssigned(agents[i]);
							}else {
								ini.setValue(sectionName, agents[i], managerIP);

								EgManagerInfo managerInfo = getManagerlInfo(managerIP);

								if (managerInfo != null)
									managerInfo.addToAgentsAssigned(agents[i]);

							}
						} else {
							ini.setValue(sectionName, agents[i], getPrimaryManagerIP());
							
							EgManagerInfo managerInfo = getManagerlInfo(getPrimaryManagerIP());
							if(managerInfo!=null)
								managerInfo.addToAgentsAssigned(agents[i]); 
						}
					}
				}
			

			// Entries that are in the file but not in agents are removed from the file and from
			// their manager's in-memory set.
			Vector tempList = new Vector();

			for (int i = 0; i < idList.length; i++) {
				if (contains(agents, idList[i]))
					continue; 

				value = ini.getValue(sectionName, idList[i]);
				tempList.add(idList[i]);
				
				if(value!=null && !value.equals("")) {
					EgManagerInfo managerInfo = getManagerlInfo(value);
						
					if(managerInfo!=null)	
						managerInfo.deleteFromAgentsAssigned(idList[i]);
					}
			}

			if (tempList.size() > 0)
				ini.deleteValues(sectionName, tempList);

			ini.saveFile();
			// Discovery data is reread so the cached ipNickMap follows changes for the next call.
			discInfo = new EgDiscInfo("manager");	
			ipNickMap = discInfo.getIpNickMap();
			}
	}

	/**
	 * Moves each agent to mgrIP, taking it out of its previous manager's set and adding it to
	 * mgrIP's. With auto IP/name sync, ids listed for the same host that were already in
	 * ASSIGNED_AGENTS move too; unassigned siblings are left alone. Fresh discovery maps are read
	 * here instead of the cached field.
	 */
	public void manageTheseAgents(String[] agents, String mgrIP) {
		if (mgrIniInfo.checkForUpdate())
			reloadManagersIni();

		EgServicesInfo egInfo = new EgServicesInfo("manager");
		
		boolean autoIpNameSync = egInfo.autoIpNameCheck();

		EgDiscInfo egDiscIniFileObj = new EgDiscInfo("manager");
		Hashtable ipNickMap = egDiscIniFileObj.getIpNickMap();
		Hashtable nickIpMap = egDiscIniFileObj.getNickIpMap(); 
		String sectionName = "ASSIGNED_AGENTS";
		String value = null, macId = null, ip = null;

		synchronized (mySync) {
			IniFile ini = new IniFile(egManagersFile, true);

			String[] idList = ini.getVariables(sectionName);

			for (int i = 0; i < agents.length; i++) {
				/*
				 * some agents in this list might not have been assigned to any
				 * manager
				 */
				value = ini.getValue(sectionName, agents[i]);
				// The old value is read before the overwrite so the agent can be removed from its
				// previous manager's set.
				ini.setValue(sectionName, agents[i], mgrIP);

				if (value != null && !value.equals("")) {
					EgManagerInfo managerInfo = getManagerlInfo(value);
					if(managerInfo!=null)
						managerInfo.deleteFromAgentsAssigned(agents[i]);
				}

				EgManagerInfo managerInfo = getManagerlInfo(mgrIP);
				if(managerInfo!=null)
					managerInfo.addToAgentsAssigned(agents[i]);

				if (autoIpNameSync) {
					ip = (String)nickIpMap.get(agents[i]);
					String nickName = ip != null ? (String)ipNickMap.get(ip) : null;
					
					if (nickName != null) {
						StringTokenizer sTok = new StringTokenizer(nickName,":");
						while(sTok.hasMoreTokens()){
							macId = sTok.nextToken();
							// Only ids in the snapshot taken before the loop move. When the token
							// is the agent itself, its value is already mgrIP, so it is removed
							// from and re-added to the same set with no net change.
							if (contains(idList, macId)) { 
								value = ini.getValue(sectionName, macId);

								ini.setValue(sectionName, macId, mgrIP);
								
								if (value != null && !value.equals("")) {
									EgManagerInfo managerInfo1 = getManagerlInfo(value);
									
									if(managerInfo1!=null)
										managerInfo1.deleteFromAgentsAssigned(macId);
								}

								EgManagerInfo managerInfo2 = getManagerlInfo(mgrIP);
								if(managerInfo2!=null)
									managerInfo2.addToAgentsAssigned(macId);
				}

			}
				}
			}
			}
			ini.saveFile();
		}
	}

	/**
	 * Sends each agent back to the primary manager. A previous manager IP that is not a known
	 * manager is skipped.
	 */
	public void unmanageTheseAgents(String[] agents) {
		if (mgrIniInfo.checkForUpdate())
			reloadManagersIni();

		String sectionName = "ASSIGNED_AGENTS";
		String value = null;

		synchronized (mySync) {
			IniFile ini = new IniFile(egManagersFile, true);

			for (int i = 0; i < agents.length; i++) {
				/*
				 * some agents in this list might not have been assigned to any
				 * manager
				 */
				value = ini.getValue(sectionName, agents[i]);
				
				// Only the previous manager's in-memory set is changed here; the primary's set is
				// not added to.
				ini.setValue(sectionName, agents[i], getPrimaryManagerIP());

				if (value != null && !value.equals("") && getManagerlInfo(value) != null) {
					getManagerlInfo(value).deleteFromAgentsAssigned(
							agents[i]);
				}
			}
			ini.saveFile();
		}
	}

	/**
	 * Maps each manager IP to its assigned-agent set, this manager first; an entry in
	 * otherManagers with the same IP would replace it.
	 */
	public Hashtable getManagerAgentMap() {
		if (mgrIniInfo.checkForUpdate())
			reloadManagersIni();

		Hashtable manager_agent_map = new Hashtable();

		/*
		 * Add this manager information
		 */
		manager_agent_map.put(thisManager.getManagerIP(), thisManager.getAA());
		
		/*
		 * Now iterate through the list of other managers
		 */
		Enumeration enum1 = otherManagers.elements();
		while (enum1.hasMoreElements()) {
			EgManagerInfo info = (EgManagerInfo) enum1.nextElement();
			manager_agent_map.put(info.getManagerIP(), info.getAA());
		}
		return manager_agent_map;
	}

	public String getManagerIP() {
		return thisManager.getManagerIP();
	}

	/**
	 * Returns null when neither this manager nor any known peer is marked primary.
	 */
	public String getPrimaryManagerIP() {
		if (mgrIniInfo.checkForUpdate())
			reloadManagersIni();

		if (thisManager.isPrimaryManager()) {
			return thisManager.getManagerIP();
		} else {
			Enumeration enum1 = otherManagers.elements();
			while (enum1.hasMoreElements()) {
				EgManagerInfo info = (EgManagerInfo) enum1.nextElement();
				if (info.isPrimaryManager()) {
					return info.getManagerIP();
				}
			}
		}
		return null;
	}

	/**
	 * Same search as getPrimaryManagerIP, but returns the whole entry.
	 */
	public EgManagerInfo getPrimaryManager() {
		if (mgrIniInfo.checkForUpdate())
			reloadManagersIni();

		if (thisManager.isPrimaryManager()) {
			return thisManager;
		} else {
			Enumeration enum1 = otherManagers.elements();
			while (enum1.hasMoreElements()) {
				EgManagerInfo info = (EgManagerInfo) enum1.nextElement();
				if (info.isPrimaryManager()) {
					return info;
				}
			}
		}
		return null;
	}

	public boolean isPrimaryManager() {
		return isPrimaryManager(true);
	}

	public boolean isPrimaryManager(boolean flag) {
		if (mgrIniInfo.checkForUpdate())
			reloadManagersIni();

		return thisManager.isPrimaryManager();
	}

	/**
	 * This manager is listed first when it is not the primary, followed by every non-primary peer.
	 */
	public ArrayList getSecondaryManagers() {
		if (mgrIniInfo.checkForUpdate())
			reloadManagersIni();

		ArrayList secondaryManagerList = new ArrayList();
		if (thisManager.isPrimaryManager() == false) // !!I am not primary
			// manager
			secondaryManagerList.add(thisManager.getManagerIP()); // !!Add this
		// manager ip to
		// secondary
		Enumeration enum1 = otherManagers.elements();
		while (enum1.hasMoreElements()) {
			EgManagerInfo info = (EgManagerInfo) enum1.nextElement();
			if (info.isPrimaryManager() == false)
				secondaryManagerList.add(info.getManagerIP());
		}
		return secondaryManagerList;
	}

	public ArrayList getOtherManagers() {
		return getOtherManagers(true);
	}

	public ArrayList getOtherManagers(boolean flag) {
		if (flag && mgrIniInfo.checkForUpdate())
			reloadManagersIni();

		ArrayList otherManagersList = new ArrayList();
		Enumeration enum1 = otherManagers.elements();
		while (enum1.hasMoreElements()) {
			EgManagerInfo info = (EgManagerInfo) enum1.nextElement();
			otherManagersList.add(info.getManagerIP());
		}
		return otherManagersList;
	}

	public EgManagerInfo getManagerlInfo(String ip) {
		return getManagerlInfo(ip, true);
	}

	/**
	 * Checks this manager first, then the keys of otherManagers for an exact match; returns null
	 * for an unknown IP, which callers above check for.
	 */
	public EgManagerInfo getManagerlInfo(String ip, boolean checkForUpdate) {
		if (checkForUpdate && mgrIniInfo.checkForUpdate())
			reloadManagersIni();

		if (thisManager.getManagerIP().equals(ip))
			return thisManager;
		Enumeration enum1 = otherManagers.keys();
		while (enum1.hasMoreElements()) {
			String key = (String) enum1.nextElement();
			if (key.equals(ip)) {
				return (EgManagerInfo) otherManagers.get(ip);
			}
		}
		return null;
	}

	public EgManagerInfo getManagerlInfoOf(String url) {
		if (mgrIniInfo.checkForUpdate())
			reloadManagersIni();

		if (url.indexOf(thisManager.getURL()) > -1)
			return thisManager;

		EgManagerInfo info;
		Enumeration enum1 = otherManagers.keys();
		while (enum1.hasMoreElements()) {
			String key = (String) enum1.nextElement();
			info = (EgManagerInfo) otherManagers.get(key);
			if (url.indexOf(info.getURL()) > -1) {
				return info;
			}
		}
		return null;
	}

	public Enumeration getOtherManagerDetails() {
		if (mgrIniInfo.checkForUpdate())
			reloadManagersIni();

		return otherManagers.elements();
	}

	public String[] getAllManagerIPs() {
		return getAllManagerIPs(true);
	}

	/**
	 * Returns null unless this manager is primary. The array holds the primary IP at index 0 and
	 * then each otherManagers key, so two peers give a length of 3.
	 */
	public String[] getAllManagerIPs(boolean flag) {
		if (flag && mgrIniInfo.checkForUpdate())
			reloadManagersIni();

		if (isPrimaryManager() == false)
			return null;
		String[] ip = new String[otherManagers.size() + 1];
		ip[0] = getPrimaryManagerIP();
		Enumeration keys = otherManagers.keys();
		int i = 1;
		while (keys.hasMoreElements())
			ip[i++] = (String) keys.nextElement();
		return ip;
	}

	public void updateAgentsReportingList(String agentID) {
		if (mgrIniInfo.checkForUpdate())
			reloadManagersIni();

		IniFile ini;
		Vector tokens;

		/*
		 * Could be a single mac ID or ip, nick combined (when address changes)
		 */
		tokens = tokenizeAgentID(agentID);

		thisManager.addToAgentsReporting(agentID);

		EgManagerInfo info = null;

		/* Now delete it in other managers */
		Enumeration enum1 = otherManagers.elements();
		while (enum1.hasMoreElements()) {
			info = (EgManagerInfo) enum1.nextElement();
			if (info.removeFromAgentsReportingList(agentID) == true)
				break;
		}

		synchronized (mySync) {
			ini = new IniFile(egManagersFile, true);
			for (int i = 0; i < tokens.size(); i++) {
				ini.setValue("REPORTING_AGENTS", (String) tokens.get(i),
						thisManager.getManagerIP());
			}
			ini.saveFile();
		}
	}

	/**
	 * Moves agentID's reporting to the peer whose IP equals agentsManager: this manager drops it,
	 * the peers are scanned to remove it, and the target peer adds it and gets one
	 * REPORTING_AGENTS entry per token. The scan ends once both the removal and the target are
	 * done. Any exception skips the save.
	 */
	public void updateAgentsReportingList(String agentID, String agentsManager) {
		if (mgrIniInfo.checkForUpdate())
			reloadManagersIni();

		boolean deletePrimaryManagerReportingList = thisManager
				.removeFromAgentsReportingList(agentID);

		synchronized (mySync) {
			try {
				Vector tokens = tokenizeAgentID(agentID);

				IniFile REP_ini = new IniFile(egManagersFile, true);
				boolean serialMan = false;
				EgManagerInfo info = null;
				Enumeration enum1 = otherManagers.elements();
				while (enum1.hasMoreElements()) {
					info = (EgManagerInfo) enum1.nextElement();
					if (!deletePrimaryManagerReportingList)
						if (info.removeFromAgentsReportingList(agentID) == true)
							deletePrimaryManagerReportingList = true;

					if (serialMan == false) {
						if (info.getManagerIP().equals(agentsManager)) {

							info.addToAgentsReporting(agentID);
							serialMan = true;

							/* Update the ini */
							for (int i = 0; i < tokens.size(); i++) {
								REP_ini.setValue("REPORTING_AGENTS",
										(String) tokens.get(i), agentsManager);
							}
						}
					}

					if (deletePrimaryManagerReportingList == true
							&& serialMan == true)
						break;
				}
				REP_ini
						.saveFile();

			} catch (Exception e) {
			}
		}
	}

	/**
	 * Updates the in-memory running flag for ip; as the existing comment says, only this manager's
	 * flag is written to the file.
	 */
	public void resetManagerState(String ip, boolean state) {
		if (mgrIniInfo.checkForUpdate())
			reloadManagersIni();

		synchronized (mySync) {
			if (ip.equals(thisManager.getManagerIP())) {
				thisManager.resetManagerState(state);
			}
			else
			((EgManagerInfo) otherManagers.get(ip)).resetManagerState(state);

			/* Only this manager's state is written to the ini file */
			if (ip.equals(thisManager.getManagerIP())) {

				IniFile ini = new IniFile(egManagersFile, true);
				ini.setValue(ip, "isRunning", state+"");
				ini.saveFile();
			} 
			}
			}

	public boolean isThisAgentAssignedToMe(String agentID) {
		if (mgrIniInfo.checkForUpdate())
			reloadManagersIni();

		// Delegates to this manager's own entry after the reload check.
		return thisManager.isThisAgentAssignedToMe(agentID);
	}

	public boolean isThisAgentAssignedToMe(String agentID, boolean ipNameCheck,
			Hashtable nickIpMap) {
		if (mgrIniInfo.checkForUpdate())
			reloadManagersIni();

		return thisManager.isThisAgentAssignedToMe(agentID, ipNameCheck,
				nickIpMap);
	}

	// checks whether or not the other manager this agent is assigned to is running
	public boolean isThisAgentsManagerRunning(String agentID) {
		// Only peers are checked. The first peer whose set holds the agent decides the answer, and
		// no match or any exception gives false.
		if (mgrIniInfo.checkForUpdate())
			reloadManagersIni();
			
		try {
			EgManagerInfo info = null;
	 		Enumeration enum1 = otherManagers.elements();
	 		while (enum1.hasMoreElements()) {
				info = (EgManagerInfo) enum1.nextElement();
				if (info.isThisAgentAssignedToMe(agentID) == true) {
					if (info.isManagerRunning())
						return true;
					else
						return false;
				}
			}
	 		return false;
		} catch (Exception e) { return false; }
 	}

	public Vector tokenizeAgentID(String agentID) {
		StringTokenizer sTok;
		Vector tokenList = new Vector();
		String ipV6;
		String token = null;
		String identifier = EgInstallInfo.ipV6Identifier;
		String normalSeperator = ":";
		String replacementSep = EgInstallInfo.ipV6Sep;
		String normal = normalSeperator; 

		if (agentID.indexOf(identifier) >= 0) {
			ipV6 = agentID.substring(identifier.length());
			sTok = new StringTokenizer(ipV6, replacementSep);
		} else
			sTok = new StringTokenizer(agentID, normal);

		while (sTok.hasMoreTokens()) {
			token = sTok.nextToken();
			tokenList.add(token);
		}
		return tokenList;
	}

	/**
	 * Match ignoring case; a null set or a non-String element ends in the catch and gives false.
	 */
	public boolean isContains(HashSet list, String agentID) {
		try {
			Iterator iter = list.iterator();
			String element;
			while (iter.hasNext()) {
				element = (String) iter.next();
				if (element.equalsIgnoreCase(agentID))
					return true;
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns this manager if any token of any given agent is in its assigned set, else the first
	 * peer in enumeration order with such a match, else null. Exceptions also give null.
	 */
	public EgManagerInfo getAssignedManager(String[] agents) {
		if (mgrIniInfo.checkForUpdate())
			reloadManagersIni();

		try {
			HashSet AA = thisManager.getAA();
			for (int i = 0; i < agents.length; i++) {
				Vector tokens = tokenizeAgentID(agents[i]);
				for (int j = 0; j < tokens.size(); j++) {
					if (isContains(AA, (String) tokens.get(j)))
						return thisManager;
				}
			}

			Enumeration enum1 = otherManagers.elements();
			while (enum1.hasMoreElements()) {
				EgManagerInfo info = (EgManagerInfo) enum1.nextElement();
				AA = info.getAA();

				for (int i = 0; i < agents.length; i++) {
					Vector tokens = tokenizeAgentID(agents[i]);
					for (int j = 0; j < tokens.size(); j++) {
						if (isContains(AA, (String) tokens.get(j)))
							return info;
					}
				}
			}

			return null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Reads the auto-sync setting and lets the overload load the nick map itself.
	 */
	public ArrayList getAgentRelatedDetails(String agentID) {
		EgServicesInfo egInfo = new EgServicesInfo("manager");
		boolean autoIpNameSync = egInfo.autoIpNameCheck();
		return getAgentRelatedDetails(agentID, autoIpNameSync,null);
	}

	public boolean isVectContains(Vector list, String agentID) {
		try {
			int size = list.size();
			for (int i = 0; i < size; i++)
				if (((String) list.get(i)).equalsIgnoreCase(agentID))
					return true;
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Builds text lines of the managers ini for one agent. Each section gives a "[NAME]" header;
	 * REPORTING_AGENTS is skipped, ASSIGNED_AGENTS keeps only entries for this agent, and all
	 * other sections are copied line by line. Reads eg_managers.ini in the manager config
	 * directory directly.
	 */
	public ArrayList getAgentRelatedDetails(String agentID,
			boolean autoIpNameSync, Hashtable nickIpMap) {

		if (mgrIniInfo.checkForUpdate())
			reloadManagersIni();

		if(nickIpMap == null){
			EgDiscInfo egDiscIniFileObj = new EgDiscInfo("manager");
			nickIpMap = egDiscIniFileObj.getNickIpMap();
		}
		Vector tokens = tokenizeAgentID(agentID);
		ArrayList relatedDetails = new ArrayList();

		IniFile ini = new IniFile(EgConfigInfo.egMgrConfigDir+"eg_managers.ini", true);

		String subSections[] = ini.getSubjects(), subSection, vars[];
		String nick, value, variable;
		Vector values;
		int i, j;

		if (subSections == null)
			return relatedDetails;

		for (i = 0; i < subSections.length; i++) {
			subSection = subSections[i];

			if (subSection.equals("REPORTING_AGENTS"))
				continue;

			relatedDetails.add("[" + subSection + "]");
			if (subSection.equals("ASSIGNED_AGENTS")) {
				vars = ini.getVariables(subSection);

				if (vars == null)
					continue;

				// Pairs values with vars by index, so this relies on getAllValues returning values
				// in the same order as getVariables.
				values = ini.getAllValues(subSection);
				for (j = 0; j < vars.length; j++) {
					variable = vars[j];
					if (autoIpNameSync) {
						nick = null;
						if (nickIpMap != null) {
							nick = (String) nickIpMap.get(variable);
						}
						if (isVectContains(tokens, vars[j])
								|| (nick != null && isVectContains(tokens,
										nick))) {
							value = (String) values.get(j);
							relatedDetails.add(variable + "=" + value);
						}
					} else {
						if (isVectContains(tokens, vars[j])) {
							nick = (String) values.get(j);
							relatedDetails.add(variable + "=" + nick);
						}
					}
				}
			} else {
				String lines[] = ini.getLinesUnderSubject(subSection);
				if (lines != null) {
					for (j = 0; j < lines.length; j++) {
						relatedDetails.add(lines[j]);
					}
				}
			}
		}

		return relatedDetails;
	}

	/**
	 * The write happens under the lock and the reload after it, so the in-memory view matches the
	 * file just saved.
	 */
	public void setValue(String file, String subject, String var, String value){
		synchronized (mySync) {
			IniFile ini = new IniFile(file, true);
			ini.setValue(subject, var, value); 
			ini.saveFile();
		}
		reloadManagersIni();
	}
	
	public void setValue(String file, boolean saveAfter, String subject, String var, String value){
		synchronized (mySync) {
			IniFile ini = new IniFile(file, true, saveAfter);
			ini.setValue(subject, var, value);
			ini.saveFile();
		}
		reloadManagersIni();
	}

	public void deleteValue(String file, boolean saveAfter, String subject, String var){
		synchronized (mySync) {
			IniFile ini = new IniFile(file, true, saveAfter);
			ini.deleteValue(subject, var);
			ini.saveFile();
		}
		reloadManagersIni();
	}

	public void deleteSubject(String file, boolean saveAfter, String subject){
		synchronized (mySync) {
			IniFile ini = new IniFile(file, true, saveAfter);
			ini.deleteSubject(subject);
			ini.saveFile();
		}
		reloadManagersIni();
	}

	/**
	 * Uses equals and returns false when the array or the element is null.
	 */
	public boolean contains(Object o[], Object e) {
		int po = -1;

		if (o != null && e != null) {
			for (int i = 0; i < o.length; i++)
				if (o[i].equals(e)) {
					po = i;
					break;
				}
		}
		return po != -1;
	}
	// returns the ids of the agents reporting to this manager, split into single tokens
		public Vector getReportingAgentsFor(String agentsManager) {
			// Splits each id in reportingAgentsForThisManager the same way tokenizeAgentID does;
			// any other manager IP gives null.
			if (agentsManager.equals(thisManager.getManagerIP())) {
				Vector agents = reportingAgentsForThisManager;
				Vector reportingAgentsForSecondaryToFail = new Vector();
					for (int i = 0; i < agents.size(); i++) {
						 String agentID = (String)agents.get(i);
						 StringTokenizer sTok = null;
							if (agentID.indexOf(EgInstallInfo.ipV6Identifier) >= 0) {
								 String ipV6 = agentID.substring(EgInstallInfo.ipV6Identifier.length());
								 sTok = new StringTokenizer(ipV6, EgInstallInfo.ipV6Sep);
							}
							else
								sTok = new StringTokenizer(agentID, ":");
								 
								 while(sTok.hasMoreTokens()) {
									reportingAgentsForSecondaryToFail.add(sTok.nextToken());
								 }
					 }
				return reportingAgentsForSecondaryToFail;
			} else {
				return null;
			}
		}
		}
