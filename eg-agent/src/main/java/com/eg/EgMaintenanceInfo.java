/*
 * Decides whether a timestamp falls inside a planned or unplanned maintenance window, reading
 * everything from eg_maintenance.ini. Planned windows resolve SERVERS keys to GROUPS, groups to
 * POLICIES, and policies to period strings shaped HH:MM-HH:MM#day, falling back to the default
 * group when no key matches. Unplanned windows resolve UNPLANNED_POLICY_MAPPING keys, exact or
 * with * wildcards, to UNPLANNED_POLICIES entries. The isItMaintenanceTime overloads join both
 * lists and test each period with isMatch. All state is static and shared: the parsed file and the
 * per-key caches are locked on the POLICIES constant, and checkForUpdate discards them whenever
 * the file's timestamp or size changes.
 */
package com.eg;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads the information about maintenance periods for different servers from eg_maintenance.ini.
 */
public class EgMaintenanceInfo {
	private static String entity                    = null;
	/**
	 * Chooses how lastModified and lastSize read the file: through java.io.File when the first
	 * constructed instance was for "agent", and through the IniFile helpers otherwise.
	 */
	private static boolean isAgent                  = false;
	/**
	 * Parsed form of the maintenance file. checkForUpdate replaces it with a fresh IniFile on each
	 * detected change, and most reads of it happen inside synchronized(policySection) so they
	 * don't interleave with that swap.
	 */
	private static IniFile maintenanceFilePointer   = null;
	/**
	 * Doubles as the one-time initialisation flag: it stays null until the first constructor
	 * assigns it, and while it is null lastModified and lastSize both return 0.
	 */
	private static File maintenanceFile             = null;
	private static String maintenanceFileName       = null;
	/**
	 * Timestamp and size recorded at the last load. checkForUpdate reloads when either one differs
	 * from a fresh reading, so a new timestamp with the same size triggers a reload, and so does a
	 * new size with the same timestamp.
	 */
	private static long lastModifiedTime            = 0;
	private static long lastSize                    = 0;
	private static final String egMaintenanceFile   = "eg_maintenance.ini";
	/**
	 * Besides naming the POLICIES section, this constant string is the monitor object for the
	 * synchronized blocks that initialise, reload and read the shared static state.
	 */
	private static final String policySection       = "POLICIES";
	private static final String groupSection        = "GROUPS";
	private static final String serverSection       = "SERVERS";
	/**
	 * Group consulted when SERVERS is empty or when no SERVERS key matches the requested id.
	 */
	private static final String defaultGroup        = "default";
	private static final String unplannedPolicySection = "UNPLANNED_POLICIES";     //Maintenance policies for unplanned maintenance
	private static final String unplannedPolicySectionDisplay	= "UNPLANNED_POLICIES_DISPLAY";
	private static final String unplannedPolicyMappingSection  = "UNPLANNED_POLICY_MAPPING";    //Maintenance Mappings for unplanned maintenance

	/*
	 * This concurrent hash map contains maintenance period information. It is created by reading the
	 * information from eg_maintenance.ini for the given servers and groups, based on the GROUPS and
	 * SERVERS sections in eg_maintenance.ini.
	 */
	private static ConcurrentHashMap maintenancePeriods             = new ConcurrentHashMap();
	/**
	 * Cache for the boolean-flag getMaintenancePeriods overloads. It is kept apart from
	 * maintenancePeriods, so the same '#name' key can hold separate entries in the two maps. Only
	 * non-empty lists are stored, so an id with no periods is recomputed on every call.
	 */
	private static ConcurrentHashMap maintenanceDetails				= new ConcurrentHashMap();
	private static ConcurrentHashMap unplannedMaintenancePeriods    = new ConcurrentHashMap();  //Maintenance periods for unplanned maintenance for a particular server and metric
	private static ConcurrentHashMap unplannedMaintenancePeriodsDisplay    = new ConcurrentHashMap(); //Maintenance periods for unplanned maintenance with display info for UI
	private static ConcurrentHashMap unplannedMaintenanceDetails    = new ConcurrentHashMap();  //Maintenance periods for unplanned maintenance for a particular server
	private static ConcurrentHashMap unplannedMaintenanceDetailsDisplay    = new ConcurrentHashMap(); //Maintenance periods for unplanned maintenance for a particular server

	// Names of the entities listed under MISC_ARGS/WildCardMaintenanceTests
	private static HashSet wildCardMaintenanceTests                 = new HashSet();
	// Upper-cased name prefixes listed under MISC_ARGS/WildcardMaintenanceTestPatterns
	private static List wildCardMaintenanceTestPatterns             = new ArrayList();
	
	//When set to true, the code will read ini file once and cache data in memory
	private static boolean keepDataInMemory 						= false;
	
	//Cache ini file values if keep in memory true
	private static String[] upm_vars								= null;
	/**
	 * Values of UNPLANNED_POLICY_MAPPING in the same order as upm_vars, so upm_vv.get(i) belongs
	 * to upm_vars[i]. Both are refilled on every reload and are null when keepDataInMemory is off.
	 */
	private static Vector upm_vv									= null;

 	public static void main(String[] args) {

 	}

 	/**
 	 * Creates an instance for the given entity; "agent" selects the agent configuration directory.
 	 */
 	public EgMaintenanceInfo(String entity) {
 		// The field is static, so each new instance overwrites the entity recorded by earlier
 		// ones. The file choice below, by contrast, is fixed by whichever instance ran first.
 		this.entity = entity;
  		// Double-checked initialisation. The unlocked null test skips the lock once the first
  		// instance exists, and the second test inside the lock stops two racing constructors from
  		// both initialising.
  		if (maintenanceFile == null) {
  			synchronized (policySection) {
  					if (maintenanceFile == null) {
  						// Only the entity "agent", in any case, selects the agent configuration
  						// directory; any other value selects the manager directory. A null entity
  						// throws NullPointerException here on first construction.
  						if (entity.equalsIgnoreCase("agent")) {
  							isAgent = true;
  							maintenanceFileName = new String(EgConfigInfo.egAgentConfigDir + egMaintenanceFile);
  						}
  						else {
  							isAgent = false;
  							maintenanceFileName = new String(EgConfigInfo.egMgrConfigDir + egMaintenanceFile);
  						}
  						File file = new File(maintenanceFileName);
  						maintenancePeriods = new ConcurrentHashMap();
  						unplannedMaintenancePeriods = new ConcurrentHashMap();
  						unplannedMaintenancePeriodsDisplay = new ConcurrentHashMap();
  						maintenanceDetails = new ConcurrentHashMap();
  						// maintenanceFile is still null at this point, so both readings are 0. The
  						// checkForUpdate call at the end of the constructor therefore sees a
  						// difference whenever the real file has a non-zero timestamp or size, and
  						// performs a full reload.
  						lastModifiedTime = lastModified();
  						lastSize = lastSize();
  						maintenanceFilePointer = new IniFile(maintenanceFileName,false);
  						maintenanceFile = file;
  						unplannedMaintenanceDetails = new ConcurrentHashMap();
  						unplannedMaintenanceDetailsDisplay = new ConcurrentHashMap();
  						wildCardMaintenanceTests = new HashSet();
  						wildCardMaintenanceTestPatterns = new ArrayList();
  						
  						// The flag is read from a section and key that are both named
  						// keepDataInMemory. Only "yes" or "true", in any case, turn it on; an
  						// absent value leaves it off.
  						String keepDataInMemStr = maintenanceFilePointer.getValue("keepDataInMemory","keepDataInMemory");
  						keepDataInMemory = (keepDataInMemStr != null && (keepDataInMemStr.equalsIgnoreCase("yes") || keepDataInMemStr.equalsIgnoreCase("true")));
  						// With the flag on, the UNPLANNED_POLICY_MAPPING keys and values are read
  						// once here. Every unplanned lookup then reuses them until the next
  						// reload, instead of fetching them from maintenanceFilePointer on each
  						// cache miss.
  						if(keepDataInMemory){
  							upm_vars = maintenanceFilePointer.getVariables(unplannedPolicyMappingSection);
  							upm_vv = maintenanceFilePointer.getAllValues(unplannedPolicyMappingSection);
  						}
  						else {
  							upm_vars = null;
  							upm_vv = null;
  						}
  					}
  			}
  		}
  		// Runs for every instance, including later ones that skipped initialisation, so
  		// constructing an instance also picks up edits made since the last load.
  		checkForUpdate();
 	}

 	/**
 	 * This method removes duplicates from the arrayList and returns arrayList without duplicates.
 	 */
 	private static ArrayList removeDuplicates(ArrayList periods) {
 		// Dedupes in place through a HashSet, so the caller's list is modified, and its order
 		// afterwards follows the set's iteration rather than the file. Example: [a, b, a] becomes
 		// a two-element list holding a and b in unspecified order. Null or empty input is returned
 		// untouched.
 		if (periods != null && periods.size() != 0) {
 			HashSet hs = new HashSet(periods);
 			periods.clear();
 			periods.addAll(hs);
 		}
 		return periods;
 	}

	/*
	 * This method gets the last modified time of eg_maintenance.ini.
	 */
	public static long lastModified() {
		// Returns 0 until the first constructor has set maintenanceFile. Agent mode asks
		// java.io.File directly; manager mode delegates to IniFile.getLastModified by file name.
		long lastModifiedTime = 0;
		if (maintenanceFile != null) {
			if (isAgent) {
				lastModifiedTime = maintenanceFile.lastModified();
			}
			else {
				lastModifiedTime = IniFile.getLastModified(maintenanceFileName);
			}
		}
		return lastModifiedTime;
	}

	/*
	 * This method gets the size of eg_maintenance.ini.
	 */
	public static long lastSize() {
		// Same 0-before-initialisation rule and the same agent/manager split as lastModified,
		// applied to the file length.
		long fileSize = 0;
		if (maintenanceFile != null) {
			if (isAgent) {
				fileSize = maintenanceFile.length();
			}
			else {
				fileSize = IniFile.getLastSize(maintenanceFileName);
			}
		}
		return fileSize;
	}

	/*
	 * This method checks for updates in the eg_maintenance.ini file.
	 */
	public static boolean checkForUpdate() {
  		// The first comparison runs without the lock, so an unchanged file costs two metadata
  		// reads and no synchronisation. The readings are taken again inside the lock so that only
  		// one thread performs a given reload.
  		long currentLastModifiedTime = lastModified();
  		long currentLastSize = lastSize();
   		if (currentLastModifiedTime != lastModifiedTime || currentLastSize != lastSize) {
  			synchronized (policySection) {
				currentLastModifiedTime = lastModified();
				currentLastSize = lastSize();
   				if (currentLastModifiedTime != lastModifiedTime || currentLastSize != lastSize) {
					// Once the lock is released, the recheck above finds these values equal, so
					// threads that queued on the lock during this reload don't parse the file
					// again.
					lastModifiedTime = currentLastModifiedTime;
					lastSize = currentLastSize;
  					// The parser is rebuilt from the absolute path of the file chosen at
  					// construction, so the agent/manager selection carries over to every reload.
  					maintenanceFilePointer = new IniFile(maintenanceFile.getAbsolutePath());
  					// Each cache is replaced with a fresh empty map or list rather than cleared.
  					// Callers already holding a list from an old cache keep that list unchanged,
  					// and the wildcard settings are reread lazily on next use.
  					maintenancePeriods = new ConcurrentHashMap();
  					maintenanceDetails = new ConcurrentHashMap();
  					String keepDataInMemStr = maintenanceFilePointer.getValue("keepDataInMemory","keepDataInMemory");
  					keepDataInMemory = (keepDataInMemStr != null && (keepDataInMemStr.equalsIgnoreCase("yes") || keepDataInMemStr.equalsIgnoreCase("true")));
  					if(keepDataInMemory){
  						upm_vars = maintenanceFilePointer.getVariables(unplannedPolicyMappingSection);
  						upm_vv = maintenanceFilePointer.getAllValues(unplannedPolicyMappingSection);
  					}
  					else {
  						upm_vars = null;
  						upm_vv = null;
  					}
 					unplannedMaintenancePeriods = new ConcurrentHashMap();
 					unplannedMaintenancePeriodsDisplay = new ConcurrentHashMap();
 					unplannedMaintenanceDetails = new ConcurrentHashMap();
 					unplannedMaintenanceDetailsDisplay = new ConcurrentHashMap();
 					wildCardMaintenanceTests = new HashSet();
 					wildCardMaintenanceTestPatterns = new ArrayList();
  					// Returns true only when this call performed the reload; it returns false when
  					// the file was unchanged or another thread had already reloaded it.
  					return true;
    			}
  			}
   		}
  		return false;
 	}

 	/**
 	 * This method tokenizes the given string using given delimiter in to array list.
 	 */
 	private static ArrayList myTokenizer(String list, String delmiter) {
 		// Returns null, not an empty list, for null or empty input. Callers such as splitDate and
 		// isMatch therefore throw when handed an empty string.
 		if (list == null || list.length() == 0)
 			return null;
 		ArrayList stringList = new ArrayList();
		int fromIndex = 0;
		// Splits on every occurrence, trims each piece and keeps empty pieces: "a, b,,c" with ","
		// gives [a, b, "", c], and a trailing delimiter adds a final empty string. The index moves
		// one character past each match, so the delimiter must be a single character; every caller
		// passes one.
		int toIndex = list.indexOf(delmiter);
		while (toIndex >= 0) {
			stringList.add((list.substring(fromIndex,toIndex).trim()));
			fromIndex = toIndex+1;
			toIndex = list.indexOf(delmiter,fromIndex);
		}
		stringList.add((list.substring(fromIndex).trim()));
 		return stringList;
 	}

	/*
	 * This method returns info for a particular policy.
	 */
	private String getPolicyInfo(String policyName) {
  		// Refreshes the file first, so the policy text comes from the current parse.
  		checkForUpdate();
		String policyInfo = null;
		synchronized (policySection) {
   			policyInfo = maintenanceFilePointer.getValue(policySection,policyName);
		}
 		// A policy whose value is absent or only whitespace counts as absent.
 		if (policyInfo == null || policyInfo.trim().length() == 0) {
 			return null;
 		}
 		return policyInfo;
	}

	/*
	 * This method returns the policies for a particular group.
	 * A group may have multiple policies.
	 */
	private ArrayList getGroupInfo(String groupName) {
  		checkForUpdate();
		String groupInfo = null;
		synchronized (policySection) {
   			groupInfo = maintenanceFilePointer.getValue(groupSection,groupName);
		}
 		// A group whose value is absent, blank or the word none (any case) contributes no periods.
 		if (groupInfo == null || groupInfo.trim().length() == 0 || groupInfo.equalsIgnoreCase("none")) {
 			return null;
 		}
 		// Each comma-separated entry of a group is a policy name, and each policy value is itself
 		// a comma list of period strings; both levels are flattened into one list. Example: GROUPS
 		// g=p1,p2 with POLICIES p1=02:00-04:00#Sun and p2=02:00-04:00#Sun,23:00-23:30#* collects
 		// three entries, which deduplicate to two distinct periods.
 		ArrayList groups = myTokenizer(groupInfo,",");
 		if (groups == null || groups.size() == 0) {
 			return null;
 		}
 		ArrayList tempGroups = new ArrayList();
 		int size = groups.size();
 		for (int i=0;i<size;i++) {
 			ArrayList policies = null;
 			String policyInfo = getPolicyInfo((String)groups.get(i));
 			if (policyInfo != null) {
 				policies = myTokenizer(policyInfo,",");
 				if (policies != null) {
 					int pSize = policies.size();
 					for (int j = 0; j < pSize; j++) {
 						tempGroups.add((String)policies.get(j));
 					}					
				}
 			}
 		}
 		// Unknown policy names are skipped without notice, so a group that names only unknown
 		// policies returns an empty list rather than null.
 		return removeDuplicates(tempGroups);
	}

	//	----------------------------------------------------------------------------
	//	OVERLOADED METHODS BEGIN..
	//	----------------------------------------------------------------------------
	public ArrayList getMaintenancePeriods(String name,String metricName,String field) {
		// Passing 1 makes the full overload refresh the file first. Any other value skips only
		// that top-level refresh, because getGroupInfo and getPolicyInfo still call checkForUpdate
		// themselves.
		return getMaintenancePeriods(name,metricName,field,1);
	} 
	public ArrayList getMaintenancePeriods(String name,String metricName,String field, int chkUpdate) {
		if (chkUpdate == 1)
			checkForUpdate();
		// Builds three candidate SERVERS keys: the bare name, name:metric, and, when field is
		// non-empty, name:metric:field. The most specific key is also the cache key. Example: name
		// srv1, metric M and field F give srv1, srv1:M and srv1:M:F, cached under srv1:M:F.
		String id = name + ":" + metricName;
		String tempId = name;
		String pId = null;
		String mId = id;
		if (field != null && field.length() > 0) {
			pId = id + ":" + field;
			mId = pId;
		}
		// Only non-empty results are cached, so a lookup that resolves to nothing reads the file
		// again on the next call.
		ArrayList periods = (ArrayList)maintenancePeriods.get(mId);
		if (periods != null && periods.size() > 0) {
			return periods;
		}
		String[] vars = null;
		Vector vv = null;
		synchronized (policySection) {
			vars = maintenanceFilePointer.getVariables(serverSection);
			vv = maintenanceFilePointer.getAllValues(serverSection);
		}
		// An empty or absent SERVERS section sends every id to the default group.
		if (vars == null || vars.length == 0) {
			periods = getGroupInfo(defaultGroup);
			if (periods != null && periods.size() > 0) {
				synchronized (policySection) {
					maintenancePeriods.put(mId,periods);
				}
			}
			return periods;
		}
		ArrayList tempPeriods = new ArrayList();
		boolean isFound = false;
		for (int i=0;i<vars.length;i++) {
			String var = vars[i];
			// Matching is exact and case-sensitive, and periods from every matching key are
			// accumulated. A server listed under both srv1 and srv1:M therefore gets the union of
			// both entries' group policies.
			if (var.equals(tempId) || var.equals(id) || (pId != null && var.equals(pId))) {
				isFound = true;
				ArrayList temp = null;
				String groups = (String)vv.get(i);
				// A matching key with an empty value still counts as found. That suppresses the
				// default-group fallback and leaves this id with no periods.
				if (groups == null || groups.length() == 0) 
					continue; 
				StringTokenizer st = new StringTokenizer(groups, ",");
				while(st.hasMoreTokens()) {
					temp = getGroupInfo(st.nextToken());
					if (temp != null) {
						int size = temp.size();
						for (int j=0;j<size;j++) {
							tempPeriods.add((String)temp.get(j));
						}
					}
				}
			}
		}
		// When no SERVERS key matched, the default group applies. This can leave tempPeriods null,
		// and removeDuplicates passes that null straight through as the result.
		if (isFound == false) {
			tempPeriods = getGroupInfo(defaultGroup);
		}
		ArrayList uniquePeriods = removeDuplicates(tempPeriods);
		if (uniquePeriods != null && uniquePeriods.size() > 0) {
			maintenancePeriods.put(mId,uniquePeriods);
		}
		return uniquePeriods;
 	}

	//	----------------------------------------------------------------------------
	//	OVERLOADED METHODS BEGIN.. for a particular combination of server, type and group
	//	----------------------------------------------------------------------------
	public ArrayList getMaintenancePeriods(String name,String type,String metricName,String field) {
		return getMaintenancePeriods(name,type,metricName,field,1);
	} 
	public ArrayList getMaintenancePeriods(String name, String type, String metricName, String field, int chkUpdate) {
		if (chkUpdate == 1)
			checkForUpdate();
		// The key layout depends on field. Without a field the id is type:metric#name. With a
		// field the id drops the name and becomes type:metric, while the cache key becomes
		// type:metric:field#name. type#name is always a candidate. Example: name srv1, type T,
		// metric M and no field give candidates T#srv1 and T:M#srv1. With field F they are T#srv1,
		// T:M and T:M:F#srv1, so a bare T:M entry then applies to every server.
		String id;
		if (field != null && field.length() > 0) {
			id = type + ":" + metricName;
		}
		else {
			id = type + ":" + metricName + '#' + name;
		}
		String tempId = type + '#' + name;
		String pId = null;
		String mId = id;
		if (field != null && field.length() > 0) {
			pId = id + ":" + field + '#' + name;
			mId = pId;
		}
		ArrayList periods = (ArrayList)maintenancePeriods.get(mId);
		if (periods != null && periods.size() > 0) {
			return periods;
		}
		String[] vars = null;
		Vector vv = null;
		synchronized (policySection) {
			vars = maintenanceFilePointer.getVariables(serverSection);
			vv = maintenanceFilePointer.getAllValues(serverSection);
		}
		if (vars == null || vars.length == 0) {
			periods = getGroupInfo(defaultGroup);
			if (periods != null && periods.size() > 0) {
				synchronized (policySection) {
					maintenancePeriods.put(mId,periods);
				}
			}
			return periods;
		}
		ArrayList tempPeriods = new ArrayList();
		boolean isFound = false;
		for (int i=0;i<vars.length;i++) {
			String var = vars[i];
			if (var.equals(tempId) || var.equals(id) || (pId != null && var.equals(pId))) {
				isFound = true;
				ArrayList temp = null;
				String groups = (String)vv.get(i);
				if (groups == null || groups.length() == 0) 
					continue; 
				StringTokenizer st = new StringTokenizer(groups, ",");
				while(st.hasMoreTokens()) {
					temp = getGroupInfo(st.nextToken());
					if (temp != null) {
						int size = temp.size();
						for (int j=0;j<size;j++) {
							tempPeriods.add((String)temp.get(j));
						}
					}
				}
			}
		}
		if (isFound == false) {
			tempPeriods = getGroupInfo(defaultGroup);
		}
		ArrayList uniquePeriods = removeDuplicates(tempPeriods);
		if (uniquePeriods != null && uniquePeriods.size() > 0) {
			maintenancePeriods.put(mId,uniquePeriods);
		}
		return uniquePeriods;
	}

	//	----------------------------------------------------------------------------
	//	OVERLOADED METHODS BEGIN.. for a particular combination of server, type and group
	//	----------------------------------------------------------------------------
	public ArrayList getMaintenancePeriods(String name,String type,String metricName,String field,String field1) {
		return getMaintenancePeriods(name,type,metricName,field,field1,1);
	}
	public ArrayList getMaintenancePeriods(String name,String type,String metricName,String field,String field1,int chkUpdate) {
		if (chkUpdate == 1)
			checkForUpdate();
		// Same layout as the four-argument type overload, with :field1 appended after the name in
		// every key that carries a name, e.g. T:M#srv1:D1 and T#srv1:D1. The bare type:metric key
		// used when field is set carries neither the name nor field1.
		String id;
		if (field != null && field.length() > 0) {
			id = type + ":" + metricName;
		}
		else {
			id = type + ":" + metricName + '#' + name + ":" + field1;
		}
		String tempId = type + '#' + name + ":" + field1;
		String pId = null;
		String mId = id;
		if (field != null && field.length() > 0) {
			pId = id + ":" + field + '#' + name + ":" + field1;
			mId = pId;
		}
		ArrayList periods = (ArrayList)maintenancePeriods.get(mId);
		if (periods != null && periods.size() > 0) {
			return periods;
		}
		String[] vars = null;
		Vector vv = null;
		synchronized (policySection) {
			vars = maintenanceFilePointer.getVariables(serverSection);
			vv = maintenanceFilePointer.getAllValues(serverSection);
		}
		if (vars == null || vars.length == 0) {
			periods = getGroupInfo(defaultGroup);
			if (periods != null && periods.size() > 0) {
				synchronized (policySection) {
					maintenancePeriods.put(mId,periods);
				}
			}
			return periods;
		}
		ArrayList tempPeriods = new ArrayList();
		boolean isFound = false;
		for (int i=0;i<vars.length;i++) {
			String var = vars[i];
			// Unlike the overloads above, this comparison ignores case. The cache key keeps the
			// caller's spelling, so srv1 and SRV1 are cached separately.
			if (var.equalsIgnoreCase(tempId) || var.equalsIgnoreCase(id) || (pId != null && var.equalsIgnoreCase(pId))) {
				isFound = true;
				ArrayList temp = null;
				String groups = (String)vv.get(i);
				if (groups == null || groups.length() == 0) 
					continue; 
				StringTokenizer st = new StringTokenizer(groups, ",");
				while(st.hasMoreTokens()) {
					temp = getGroupInfo(st.nextToken()); 
					if (temp != null) {
						int size = temp.size();
						for (int j=0;j<size;j++) {
							tempPeriods.add((String)temp.get(j));
						}
					}
				}
			}
		}
		if (isFound == false) {
			tempPeriods = getGroupInfo(defaultGroup);
		}
		ArrayList uniquePeriods = removeDuplicates(tempPeriods);
		if (uniquePeriods != null && uniquePeriods.size() > 0) {
			synchronized (policySection) {
				maintenancePeriods.put(mId,uniquePeriods);
			}
		}
		return uniquePeriods;
 	}

	//	----------------------------------------------------------------------------
	//	Maintenance periods configured for the server entry "#name"
	//	----------------------------------------------------------------------------
	public ArrayList getMaintenancePeriods(String name) {
		return getMaintenancePeriods(name,1);
	}
	public ArrayList getMaintenancePeriods(String name, int chkUpdate) {
		if (chkUpdate == 1)
			checkForUpdate();
		// Looks up only the exact, case-sensitive key #name; type and metric keys are not
		// consulted.
		String mId = '#' + name;
		ArrayList periods = (ArrayList)maintenancePeriods.get(mId);
		if (periods != null && periods.size() > 0) {
			return periods;
		}
		String[] vars = null;
		Vector vv = null;
		synchronized (policySection) {
			vars = maintenanceFilePointer.getVariables(serverSection);
			vv = maintenanceFilePointer.getAllValues(serverSection);
		}
		if (vars == null || vars.length == 0) {
			periods = getGroupInfo(defaultGroup);
			if (periods != null && periods.size() > 0) {
				synchronized (policySection) {
					maintenancePeriods.put(mId,periods);
				}
			}
			return periods;
		}
		ArrayList tempPeriods = new ArrayList();
		boolean isFound = false;
		for (int i=0;i<vars.length;i++) {
			if (vars[i].equals(mId)) {
				isFound = true;
				ArrayList temp = null;
				String groups = (String)vv.get(i);
				if (groups == null || groups.length() == 0) 
					continue; 
				StringTokenizer st = new StringTokenizer(groups, ",");
				while(st.hasMoreTokens()) {
					temp = getGroupInfo(st.nextToken());
					if (temp != null) {
						int size = temp.size();
						for (int j=0;j<size;j++) {
							tempPeriods.add((String)temp.get(j));
						}
					}
				}
			}
		}
		if (isFound == false) {
			tempPeriods = getGroupInfo(defaultGroup);
		}
		ArrayList uniquePeriods = removeDuplicates(tempPeriods);
		if (uniquePeriods != null && uniquePeriods.size() > 0) {
			maintenancePeriods.put(mId,uniquePeriods);
		}
		return uniquePeriods;
	}

	//	----------------------------------------------------------------------------
	//	Maintenance periods configured for the server entry "#name:field" (case insensitive)
	//	----------------------------------------------------------------------------
	public ArrayList getMaintenancePeriods(String name, String field) {
		return getMaintenancePeriods(name,field,1);
	}
	public ArrayList getMaintenancePeriods(String name, String field, int chkUpdate) {
		if (chkUpdate == 1)
			checkForUpdate();
		// The key is #name:field. SERVERS keys match it ignoring case, while the cache uses the
		// exact string built here.
		String mId = '#' + name + ":" + field;
		ArrayList periods = (ArrayList)maintenancePeriods.get(mId);
		if (periods != null && periods.size() > 0) {
			return periods;
		}
		String[] vars = null;
		Vector vv = null;
		synchronized (policySection) {
			vars = maintenanceFilePointer.getVariables(serverSection);
			vv = maintenanceFilePointer.getAllValues(serverSection);
		}
		if (vars == null || vars.length == 0) {
			periods = getGroupInfo(defaultGroup);
			if (periods != null && periods.size() > 0) {
				synchronized (policySection) {
					maintenancePeriods.put(mId,periods);
				}
			}
			return periods;
		}
		ArrayList tempPeriods = new ArrayList();
		boolean isFound = false;
		for (int i=0;i<vars.length;i++) {
			if (vars[i].equalsIgnoreCase(mId)) {
				isFound = true;
				ArrayList temp = null;
				String groups = (String)vv.get(i);
				if (groups == null || groups.length() == 0) 
					continue; 
				StringTokenizer st = new StringTokenizer(groups, ",");
				while(st.hasMoreTokens()) {
					temp = getGroupInfo(st.nextToken());
					if (temp != null) {
						int size = temp.size();
						for (int j=0;j<size;j++) {
							tempPeriods.add((String)temp.get(j));
						}
					}
				}
			}
		}
		if (isFound == false) {
			tempPeriods = getGroupInfo(defaultGroup);
		}
		ArrayList uniquePeriods = removeDuplicates(tempPeriods);
		if (uniquePeriods != null && uniquePeriods.size() > 0) {
			maintenancePeriods.put(mId,uniquePeriods);
		}
		return uniquePeriods;
	}

	/*
 	 * This method tokenizes the date & time.
	 */
	private static ArrayList splitDate(String ts) {
		// Expects ts as day/month/year, a space, then hour:minute. Anything after the minute, such
		// as seconds, is ignored, and an absent part throws IndexOutOfBoundsException. The output
		// order is day, month, year, hour, minute, all as strings.
		ArrayList tempValues = myTokenizer(ts," ");
		String date = (String)tempValues.get(0);
		String time = (String)tempValues.get(1);
		tempValues = myTokenizer(date,"/");
		ArrayList values = new ArrayList();
		values.add((String)tempValues.get(0));
		values.add((String)tempValues.get(1));
		values.add((String)tempValues.get(2));
		tempValues = myTokenizer(time,":");
		values.add((String)tempValues.get(0));
		values.add((String)tempValues.get(1));
		return values;
	}

	/*
	 * This method returns whether it is maintenance time or not for a given period.
	 */
	public boolean isItMaintenanceTime(String ts,ArrayList periods) {
		return isItMaintenanceTime(ts,periods,1);
	}
	public boolean isItMaintenanceTime(String ts,ArrayList periods,int chkUpdate) {
  		if (chkUpdate == 1)
  		    checkForUpdate();
 		// With no periods the answer is false, and the timestamp is not parsed at all.
 		if (periods == null || periods.size() == 0) {
  			return false;
  		}
 		ArrayList values = splitDate(ts);
 		String day = (String)values.get(0);
 		String month = (String)values.get(1);
 		String year = (String)values.get(2);
 		String hour = (String)values.get(3);
 		String minute = (String)values.get(4);
  		int size = periods.size();
  		// Stops at the first matching period, so the answer is true as soon as any one period
  		// covers the timestamp.
  		for (int i=0;i<size;i++) {
  			if (isMatch(day,month,year,hour,minute,(String)periods.get(i))) {
   				return true;
   			}
  		}
  		return false;
	}

	//	----------------------------------------------------------------------------	
	//	OVERLOADED METHODS BEGIN.. 
	//	----------------------------------------------------------------------------	

	public boolean isItMaintenanceTime(String ts, String name, String metricName, String field) {
		return isItMaintenanceTime(ts,name,metricName,field,1);
 	}
	/**
	 * This overload takes ts first and then name, whereas most other isItMaintenanceTime overloads
	 * take name before ts. Swapped arguments still compile but look up the wrong keys.
	 */
	public boolean isItMaintenanceTime(String ts, String name, String metricName, String field, int chkUpdate) {
		ArrayList metricFileMaintenancePeriod = new ArrayList();
		// The unplanned call lands on the (name, type, metricName, int) overload. Its candidate
		// keys, name, name:metricName and name:metricName:field, line up with the planned keys
		// built from the same arguments.
		ArrayList maintenancePeriods = getMaintenancePeriods(name, metricName, field, chkUpdate);
		ArrayList concatTemp = new ArrayList();
		ArrayList unplannedMaintenancePeriod = new ArrayList();
		unplannedMaintenancePeriod = getUnplannedMaintenancePeriods(name, metricName, field, chkUpdate);
		boolean isMaintenance = false;
		
		if(maintenancePeriods != null){
			// Planned periods are copied into a new list first, so appending the unplanned ones
			// never modifies a list held in a cache.
			concatTemp.addAll(maintenancePeriods);
		}
		
		if(concatTemp != null) {
			if (unplannedMaintenancePeriod != null) {
				concatTemp.addAll(unplannedMaintenancePeriod);
			}
		}
		else if(unplannedMaintenancePeriod != null){
			concatTemp = unplannedMaintenancePeriod;
		}

		// chkUpdate is passed through, so a caller that asked for no top-level refresh doesn't get
		// one here either.
		if ((concatTemp != null) && (concatTemp.size() > 0)) {
			if (isItMaintenanceTime(ts,concatTemp,chkUpdate)) {
				isMaintenance = true;
			}
		}
		
		return isMaintenance;
 	}
	public boolean isItMaintenanceTime(String name, String ts, String type, String metricName, String field) {
		return isItMaintenanceTime(name,ts,type,metricName,field,1);
	}
	public boolean isItMaintenanceTime(String name, String ts, String type, String metricName, String field, int chkUpdate) {
		// Uses the type-bearing key scheme (type#name, type:metric#name, type:metric:field#name)
		// for both the planned and the unplanned lookups.
		ArrayList maintenancePeriods = getMaintenancePeriods(name, type, metricName, field, chkUpdate);
		ArrayList unplannedMaintenancePeriod = getUnplannedMaintenancePeriods(name, type, metricName, field, chkUpdate);
		ArrayList concatTemp = new ArrayList();
		boolean isMaintenance = false;
		
		if(maintenancePeriods != null){
			concatTemp.addAll(maintenancePeriods);
		}
		
		if(concatTemp != null) {
			if (unplannedMaintenancePeriod != null) {
				concatTemp.addAll(unplannedMaintenancePeriod);
			}
		}
		else if(unplannedMaintenancePeriod != null){
			concatTemp = unplannedMaintenancePeriod;
		}
		
		if ((concatTemp != null) && (concatTemp.size() > 0)) {
			if (isItMaintenanceTime(ts,concatTemp,chkUpdate)) {
				isMaintenance = true;
			}
		}
		
		return isMaintenance;
	}
	public boolean isItMaintenanceTime(String name, String ts) {
		return isItMaintenanceTime(name,ts,1);
	}

	public boolean isItMaintenanceTime(String name, String ts, int chkUpdate) {
		// Both the planned and the unplanned lookup use only the #name key.
		ArrayList maintenancePeriods = getMaintenancePeriods(name, chkUpdate);
		ArrayList unplannedMaintenancePeriod = getUnplannedMaintenancePeriods(name, chkUpdate);
		ArrayList concatTemp = new ArrayList();
		boolean isMaintenance = false;
		
		if(maintenancePeriods != null){
			concatTemp.addAll(maintenancePeriods);
		}
		
		if(concatTemp != null) {
			if (unplannedMaintenancePeriod != null) {
				concatTemp.addAll(unplannedMaintenancePeriod);
			}
		}
		else if(unplannedMaintenancePeriod != null){
			concatTemp = unplannedMaintenancePeriod;
		}
		
		if ((concatTemp != null) && (concatTemp.size() > 0)) {
			if (isItMaintenanceTime(ts,concatTemp,chkUpdate)) {
				isMaintenance = true;
			}
		}
		return isMaintenance;
	}
	public boolean isItMaintenanceTime(String name, String ts, String field) {
		return isItMaintenanceTime(name,ts,field,1);
	}
	public boolean isItMaintenanceTime(String name, String ts, String field, int chkUpdate) {
		// Both lookups use the #name:field key. On the unplanned side, wildcard mapping keys can
		// also match the field when name is a configured wildcard entity.
		ArrayList maintenancePeriods = getMaintenancePeriods(name, field, chkUpdate);
		ArrayList unplannedMaintenancePeriod = getUnplannedMaintenancePeriods(name, field, chkUpdate);
		ArrayList concatTemp = new ArrayList();
		boolean isMaintenance = false;
		
		if(maintenancePeriods != null){
			concatTemp.addAll(maintenancePeriods);
		}
		
		if(concatTemp != null) {
			if (unplannedMaintenancePeriod != null) {
				concatTemp.addAll(unplannedMaintenancePeriod);
			}
		}
		else if(unplannedMaintenancePeriod != null){
			concatTemp = unplannedMaintenancePeriod;
		}
		
		if ((concatTemp != null) && (concatTemp.size() > 0)) {
			if (isItMaintenanceTime(ts,concatTemp,chkUpdate)) {
				isMaintenance = true;
			}
		}
		
		return isMaintenance;
	}
	public boolean isItMaintenanceTime(String name, String ts, String type, String metricName, String field, String field1) {
		return isItMaintenanceTime(name,ts,type,metricName,field,field1,1);
	}
	public boolean isItMaintenanceTime(String name, String ts, String type, String metricName, String field, String field1, int chkUpdate) {
		// Keys carry field1 after the name. On the unplanned side, any '=' in field1 is rewritten
		// to '|equ|' before the keys are built.
		ArrayList maintenancePeriods = getMaintenancePeriods(name, type, metricName, field, field1, chkUpdate);
		ArrayList unplannedMaintenancePeriod = getUnplannedMaintenancePeriods(name, type, metricName, field, field1, chkUpdate);
		ArrayList concatTemp = new ArrayList();
		boolean isMaintenance = false;
		
		if(maintenancePeriods != null){
			concatTemp.addAll(maintenancePeriods);
		}
		
		if(concatTemp != null) {
			if (unplannedMaintenancePeriod != null) {
				concatTemp.addAll(unplannedMaintenancePeriod);
			}
		}
		else if(unplannedMaintenancePeriod != null){
			concatTemp = unplannedMaintenancePeriod;
		}
		
		if ((concatTemp != null) && (concatTemp.size() > 0)) {
			if (isItMaintenanceTime(ts,concatTemp,chkUpdate)) {
				isMaintenance = true;
			}
		}
		
		return isMaintenance;
 	}
	public boolean isItMaintenanceTime(String name, String ts, String field, boolean checkFlag) {
		return isItMaintenanceTime(name,ts,field,checkFlag,1);
	}
	public boolean isItMaintenanceTime(String name, String ts, String field, boolean checkFlag, int chkUpdate) {
		// Periods come from the #name:field lookups, with the same wildcard handling on the
		// unplanned side as the three-string overload.
		ArrayList maintenancePeriods = getMaintenancePeriods(name, field, chkUpdate);
		ArrayList unplannedMaintenancePeriod = getUnplannedMaintenancePeriods(name, field, chkUpdate);
		ArrayList concatTemp = new ArrayList();
		boolean isMaintenance = false;
		
		if(maintenancePeriods != null){
			concatTemp.addAll(maintenancePeriods);
		}
		
		if(concatTemp != null) {
			if (unplannedMaintenancePeriod != null) {
				concatTemp.addAll(unplannedMaintenancePeriod);
			}
		}
		else if(unplannedMaintenancePeriod != null){
			concatTemp = unplannedMaintenancePeriod;
		}
		
		if ((concatTemp != null) && (concatTemp.size() > 0)) {
			if (isItMaintenanceTime(ts,concatTemp,chkUpdate)) {
				isMaintenance = true;
			}
		}
		
		return isMaintenance;
 	}
	public boolean isItMaintenanceTime(String name, String ts, String type, String metricName, String field, String field1, boolean checkFlag) {
		return isItMaintenanceTime(name,ts,type,metricName,field,field1,checkFlag,1);
	}
	public boolean isItMaintenanceTime(String name, String ts, String type, String metricName, String field, String field1, boolean checkFlag, int chkUpdate) {
		// Resolves keys the same way as the field1 overload without the boolean argument.
		ArrayList maintenancePeriods = getMaintenancePeriods(name, type, metricName, field, field1, chkUpdate);
		ArrayList unplannedMaintenancePeriod = getUnplannedMaintenancePeriods(name, type, metricName, field, field1, chkUpdate);
		ArrayList concatTemp = new ArrayList();
		boolean isMaintenance = false;
		
		if(maintenancePeriods != null){
			concatTemp.addAll(maintenancePeriods);
		}
		
		if(concatTemp != null) {
			if (unplannedMaintenancePeriod != null) {
				concatTemp.addAll(unplannedMaintenancePeriod);
			}
		}
		else if(unplannedMaintenancePeriod != null){
			concatTemp = unplannedMaintenancePeriod;
		}
		
		if ((concatTemp != null) && (concatTemp.size() > 0)) {
			if (isItMaintenanceTime(ts,concatTemp,chkUpdate)) {
				isMaintenance = true;
			}
		}
		
		return isMaintenance;
 	}

	//	----------------------------------------------------------------------------
	//	Returns the day of the month of the nth given weekday; a non-positive nth gives the last one
	//	----------------------------------------------------------------------------
	public static double findNthWeekDayOfTheMonth(int nth, int weekDay, int month, int year) {
	    int[] daysInMonth = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
	    int[] daysInMonthForLeapYear = { 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

	    // For nth > 0 the search starts on day (nth-1)*7+1, the first day of the nth seven-day
	    // block, and steps forward to the requested weekday. Example: nth 2 and weekDay 2
	    // (Monday), in a month whose day 8 is a Wednesday (4), give 8 + (7+2-4)%7 = 13. weekDay
	    // uses the 1=Sunday to 7=Saturday scale shared by findDayOfTheWeek and
	    // Calendar.DAY_OF_WEEK. With nth 5 the result can exceed the month's length, and no real
	    // day then equals it.
	    if (nth > 0) {
	        int firstDay = ((nth - 1) * 7) + 1;  // the first day of the nth week
	        return firstDay + (7 + weekDay - findDayOfTheWeek(firstDay, month, year)) % 7.0;
	    }
	    // A non-positive nth asks for the last such weekday: start from the month's last day and
	    // step back. Example: a 31-day month ending on a Thursday (5), with weekDay 2, gives 31 -
	    // (5-2+7)%7 = 28. month must be between 1 and 12, or the array lookup throws.
	    int daysInGivenMonth = 0;
	    if (leapYear(year)) {
	        daysInGivenMonth = daysInMonthForLeapYear[month - 1];
	    }
	    else {
	        daysInGivenMonth = daysInMonth[month - 1];
	    }
	    // go back from the end of the given month
	    return daysInGivenMonth - (findDayOfTheWeek(daysInGivenMonth, month, year) - weekDay + 7.0) % 7.0;
	}

	//	----------------------------------------------------------------------------
	//	Is this a Leap Year?
	//	----------------------------------------------------------------------------
	public static boolean leapYear(int year) {
	    // Gregorian rule: a year divisible by 4 is a leap year, except century years, which must
	    // also be divisible by 400.
	    if (year % 4 != 0)
	        return false;
	    else if (year % 100 != 0)
	        return true;
	    else if (year % 400 == 0)
	        return true;
	    return false;
	}

	//	----------------------------------------------------------------------------
	//	Returns a double corresponding to the day of the week, eg. Sunday = 1.0, Monday = 2.0 etc.
	//	----------------------------------------------------------------------------
	public static double findDayOfTheWeek(int day, int month, int year) {
	    // month == 1 => treated as month 13 of the previous year
	    // month == 2 => treated as month 14 of the previous year
	    double mnth = Math.floor ((14 - month) / 12);
	    // (14 - month) / 12 is integer division, so mnth is 1 for January and February and 0
	    // otherwise, and the year is reduced by that amount. The month term becomes
	    // floor(31*(month+12*mnth-2)/12) in integer arithmetic: month 3 gives 31*1/12 = 2, and
	    // month 2 gives 31*12/12 = 31. The sum modulo 7, plus 1, maps Sunday to 1.0 through
	    // Saturday to 7.0.
	    double yr = year - mnth;
	    return ((day + yr + Math.floor (yr / 4) - Math.floor (yr / 100) + Math.floor (yr / 400) + Math.floor ((31 * (month + (12 * mnth) - 2)) / 12)) % 7) + 1;
	}

	//	----------------------------------------------------------------------------
	//	Converts HH:MM to minutes
	//	----------------------------------------------------------------------------
	public int convertTimeInMinutes(String time) {
		int timeInMinutes = 0;
		if (time == null)
			return timeInMinutes;
		// Splits at the first colon, so "02:30" gives 2*60+30 = 150. Null, or a string without a
		// colon, gives 0; that is the value isMatch gets for an empty start or end time.
		// Non-numeric parts throw NumberFormatException to the caller.
		int indexcolon = time.indexOf(":");
		if (indexcolon != -1) {
			String hours = time.substring(0, indexcolon);
			String mins = time.substring(indexcolon + 1);
			timeInMinutes = Integer.parseInt(hours) * 60 + Integer.parseInt(mins);
		}
		return timeInMinutes;
	}

	//	----------------------------------------------------------------------------
	// Check whether date & time qualify for maintenance time
	//	----------------------------------------------------------------------------
	private boolean isMatch(String day, String month, String year, String hour, String minute, String period) {
		int days = 0;
		int months = 0;
		int years = 0;
		// Only the date parts are guarded here: an unparsable day, month or year makes the period
		// not match. Bad hour or minute values are handled later, inside checkTime.
		try {
			days = Integer.parseInt(day);
			months = Integer.parseInt(month);
			years = Integer.parseInt(year);
		}
		catch (NumberFormatException e) {
 			return false;
		}
 		// Calendar months are 0-based, hence months-1. This first-of-month calendar serves only
 		// the LDM check below.
 		GregorianCalendar gc = new GregorianCalendar(years,months-1,1);
		
 		// A period is a time range, then '#', then a day specifier. A period without '#' makes the
 		// get(1) call throw IndexOutOfBoundsException.
 		ArrayList temp = myTokenizer(period,"#");
 		String groupDay = (String)temp.get(1);
 		String timePeriod = (String)temp.get(0);
 		String startTime = "";
 		String endTime = "";
		// The range is split at its first '-', so "22:00-02:00" gives start 22:00 and end 02:00.
		// With no '-', or a '-' at position 0, both times stay empty and convert to 0 minutes.
		if (timePeriod != null && timePeriod.indexOf("-") > 0) {
			startTime = timePeriod.substring(0,timePeriod.indexOf("-"));
			endTime = timePeriod.substring(timePeriod.indexOf("-")+1,timePeriod.length());
		}
		int iStartTime = convertTimeInMinutes(startTime);
		int iEndTime = convertTimeInMinutes(endTime);
 		
 		// The specifier '*' applies on every day. A range is treated as wrapping past midnight
 		// when its start hour exceeds its end hour; when the hours are equal, it wraps if the
 		// start minute-of-day exceeds the end.
 		if (groupDay.equals("*")) {
			int sintStart = 0;
			int eintStart = 0;
			if(startTime != null && startTime.indexOf(":") > 0){
				int indexOfColan = startTime.indexOf(":");
				sintStart = Integer.parseInt(startTime.substring(0,indexOfColan));
			}
			if(endTime != null && endTime.indexOf(":") > 0){
				int indexOfColan = endTime.indexOf(":");
				eintStart = Integer.parseInt(endTime.substring(0,indexOfColan));
			}
			// A wrapping range is checked as two windows on the same day: start to 23:59, and
			// 00:00 to end. Example: 22:00-02:00 matches at 23:15 through the first window and at
			// 01:30 through the second, but not at 12:00.
			if(sintStart > eintStart){
				String endday = startTime+"-23:59";
				String startday = "00:00-"+endTime;
				if (checkTime(endday,hour,minute)) {
					return true;
				}
				if(checkTime(startday,hour,minute)){
					return true;
				}
			}
			else{
				if (iStartTime <= iEndTime) {
	  				return checkTime(timePeriod,hour,minute);
				}
				String endday = startTime+"-23:59";
				String startday = "00:00-"+endTime;
				if (checkTime(endday,hour,minute)) {
					return true;
				}
				if(checkTime(startday,hour,minute)){
					return true;
				}
			}
  		}
 		else if (groupDay.equalsIgnoreCase("LDM")) {
			// LDM matches only on the month's actual last day, which getActualMaximum computes
			// with leap years taken into account.
			int lastDay = gc.getActualMaximum(Calendar.DATE);
			if (days != lastDay) {
				return false;
			}
			// This pattern recurs in each branch. A forward range is one checkTime call; a
			// reversed range is split into two windows on the same calendar day. So
			// 22:00-02:00#LDM covers the early and late hours of the last day, not the first hours
			// of the following day.
			if (iStartTime <= iEndTime) {
  				return checkTime(timePeriod,hour,minute);
			}
			String endday = startTime+"-23:59";
			String startday = "00:00-"+endTime;
			if (checkTime(endday,hour,minute)) {
				return true;
			}
			if(checkTime(startday,hour,minute)){
				return true;
			}
		}
 		else if (groupDay.equalsIgnoreCase("FDM")) {
 			// FDM matches only on day 1 of the month.
 			if (days == 1) {
		 		if (iStartTime <= iEndTime) {
	  				return checkTime(timePeriod,hour,minute);
		 		}
				String endday = startTime+"-23:59";
				String startday = "00:00-"+endTime;
				if (checkTime(endday,hour,minute)) {
					return true;
				}
				if(checkTime(startday,hour,minute)){
					return true;
				}
  			}
	 		return false;
 		}
 		else if (groupDay.indexOf("Every") > -1) {
  			// Reads the day number from index 6 onward, which skips the word Every and one
  			// separator character when the specifier starts with Every. The number must parse as
  			// an integer, or NumberFormatException escapes. Matching is by day of the month only.
  			int dayToCheck = Integer.parseInt(groupDay.substring(6));
 			if (days == dayToCheck) {
				if (iStartTime <= iEndTime) {
		  			return checkTime(timePeriod,hour,minute);
				}
				String endday = startTime+"-23:59";
				String startday = "00:00-"+endTime;
				if (checkTime(endday,hour,minute)) {
					return true;
				}
				if(checkTime(startday,hour,minute)){
					return true;
				}
  			}
  			return false;
 		}
		// Weekday specifiers match on their first three letters, case-sensitively, against the
		// weekday of the timestamp's date.
		GregorianCalendar gc1 = new GregorianCalendar (years,months-1,days);
		int dayOfWeek = gc1.get(Calendar.DAY_OF_WEEK);
 		if (((groupDay.startsWith("Sun") && dayOfWeek == Calendar.SUNDAY)) ||
 			((groupDay.startsWith("Mon") && dayOfWeek == Calendar.MONDAY)) ||
 			((groupDay.startsWith("Tue") && dayOfWeek == Calendar.TUESDAY)) ||
 			((groupDay.startsWith("Wed") && dayOfWeek == Calendar.WEDNESDAY)) ||
 			((groupDay.startsWith("Thu") && dayOfWeek == Calendar.THURSDAY)) ||
 			((groupDay.startsWith("Fri") && dayOfWeek == Calendar.FRIDAY)) ||
			((groupDay.startsWith("Sat") && dayOfWeek == Calendar.SATURDAY))) { 
			// A specifier containing both '$' and '_', each past position 0, is limited to the nth
			// such weekday, with n read after the first '_'. Example: a Monday specifier ending in
			// _2 matches only when the day equals findNthWeekDayOfTheMonth(2, Monday, month,
			// year). An n of 0 or less picks the month's last Monday.
			if (groupDay != null && groupDay.indexOf("$") > 0 && groupDay.indexOf("_") > 0) {
 				int monthDay = Integer.parseInt(groupDay.substring(groupDay.indexOf("_")+1));
 				int mDay = (int)findNthWeekDayOfTheMonth(monthDay,dayOfWeek,months,years);
 				if (days == mDay) {
					if (iStartTime <= iEndTime) {
  						return checkTime(timePeriod,hour,minute);
					}
					String endday = startTime+"-23:59";
					String startday = "00:00-"+endTime;
					if (checkTime(endday,hour,minute)) {
						return true;
					}
					if(checkTime(startday,hour,minute)){
						return true;
					}
  				}
 			}
			else {
				// A plain weekday specifier matches every such weekday, with the same wrap-around
				// handling as the other branches.
				if (iStartTime <= iEndTime) {			
  					return checkTime(timePeriod,hour,minute);
				}
				String endday = startTime+"-23:59";
				String startday = "00:00-"+endTime;
				if (checkTime(endday,hour,minute)) {
					return true;
				}
				if(checkTime(startday,hour,minute)){
					return true;
				}
			}
		}
		else if(groupDay.indexOf("/") > 1){
			// Specifiers containing '/' are dates, and start|end gives a date range. A single date
			// is used as both bounds: groupDay holds no '#' after the split, so indexOf('#')+1 is
			// 0 and the whole specifier is taken.
			String startdate = "";
			String enddate = "";
			if (groupDay != null && groupDay.indexOf("|") > 0) {
				startdate = groupDay.substring(0,groupDay.indexOf("|"));
				enddate = groupDay.substring(groupDay.indexOf("|")+1,groupDay.length());
			}
			else {
				startdate = groupDay.substring(groupDay.indexOf("#")+1,groupDay.length());
				enddate = groupDay.substring(groupDay.indexOf("#")+1,groupDay.length());
			}
			// The start time joins the start date and the end time joins the end date. So
			// 08:00-18:00 with a date range is one continuous span, from the first date at 08:00
			// to the last date at 18:00, not a daily window.
			startdate = startdate+" "+startTime;
			enddate = enddate+" "+endTime;
			
			// Date(String) reads a/b/c as month/day/year, the same order in which curDate is built
			// below. An unparsable string throws IllegalArgumentException. Both bounds are
			// inclusive.
			Date minDateWithhold = new Date(startdate);
			Date maxDateWithhold = new Date(enddate);
			String curDate = months+"/"+days+"/"+years+" "+hour+":"+minute;
			Date currentDate = new Date(curDate);
			if((currentDate.after(minDateWithhold) || currentDate.equals(minDateWithhold)) && (currentDate.before(maxDateWithhold) || currentDate.equals(maxDateWithhold))){
				return true;
			}
		}
 		// Reached when no branch matched, when a weekday or date specifier didn't cover the
 		// timestamp, or when the specifier wasn't recognised.
 		return false;
	}

	//	----------------------------------------------------------------------------
	// Check for correct time with in a given range
	//	----------------------------------------------------------------------------
	private boolean checkTime(String period,String hh,String mm) {
		
		try {
			// Parses the range as HH:MM-HH:MM and compares minutes of the day, with both ends
			// inclusive. Example: 09:00-17:30 with hh 17 and mm 30 gives current 1050 and end
			// 1050, so it matches; 17:31 (1051) does not. A number that fails to parse returns
			// false, but a range without '-' or ':' throws IndexOutOfBoundsException.
			ArrayList temp = myTokenizer(period,"-");
			String from = (String)temp.get(0);
			String to = (String)temp.get(1);
			temp = myTokenizer(from,":");
			int fromHours = Integer.parseInt((String)temp.get(0));
			int fromMins = Integer.parseInt((String)temp.get(1));
			temp = myTokenizer(to,":");
			int toHours = Integer.parseInt((String)temp.get(0));
			int toMins = Integer.parseInt((String)temp.get(1));
			if (fromHours < 0 || fromMins < 0 || toHours < 0 || toMins < 0) {
				return false;
			}
			long start = fromHours*60+fromMins;
			long end = toHours*60+toMins;
			long current = Integer.parseInt(hh)*60L+Integer.parseInt(mm);
			if (current < start || current > end) {
				return false;
			}
		}
		catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	//	----------------------------------------------------------------------------
	//	OVERLOADED METHODS BEGIN..
	//	----------------------------------------------------------------------------
	public boolean isItMaintenanceTime(String ts, String name, String type, String metricName, boolean checkFlag) {
		return isItMaintenanceTime(ts,name,type,metricName,checkFlag,1);
	}
	public boolean isItMaintenanceTime(String ts, String name, String type, String metricName, boolean checkFlag, int chkUpdate) {
 		boolean isMaintenance = false;
		// Goes to the boolean lookups, keyed name, then :type and :metric when each is non-empty,
		// with results held in maintenanceDetails. The unplanned side also accepts wildcard
		// mapping keys and caches in unplannedMaintenanceDetails.
		ArrayList maintenancePeriods = getMaintenancePeriods(name, type, metricName, true, chkUpdate);
		ArrayList unplannedMaintenancePeriod = getUnplannedMaintenancePeriods(name, type, metricName, true, chkUpdate);
		ArrayList concatTemp = new ArrayList();
		
		if(maintenancePeriods != null){
			concatTemp.addAll(maintenancePeriods);
		}
		
		if(concatTemp != null) {
			if (unplannedMaintenancePeriod != null) {
				concatTemp.addAll(unplannedMaintenancePeriod);
			}
		}
		else if(unplannedMaintenancePeriod != null){
			concatTemp = unplannedMaintenancePeriod;
		}
		
		if ((concatTemp != null) && (concatTemp.size() > 0)) {
			if (isItMaintenanceTime(ts,concatTemp,chkUpdate)) {
				isMaintenance = true;
			}
		}
		
		return isMaintenance;
 	}

	//	----------------------------------------------------------------------------
	//	Returns whether ts falls in an unplanned maintenance period, together with the
	//	planned periods and the display form of the unplanned periods
	//	----------------------------------------------------------------------------
    public Hashtable getMaintenanceTimePeriod(String ts, String name, String type, String metricName, boolean checkFlag) {
    	return getMaintenanceTimePeriod(ts, name, type, metricName, checkFlag,1);
    }
    public Hashtable getMaintenanceTimePeriod(String ts, String name, String type, String metricName, boolean checkFlag, int chkUpdate) {
		// Returns a Hashtable with two entries: isUnderMaintenance, a Boolean, and
		// MaintenancePeriods, a list. The flag is true only when ts falls inside an unplanned
		// period and the combined list is non-empty; planned periods alone never set it. The list
		// then holds the planned periods, followed by the unplanned periods in display form,
		// policyName|@|periodText.
		Hashtable hash = new Hashtable();
		boolean isMaintenance = false;
		ArrayList maintenancePeriods = getMaintenancePeriods(name, type, metricName, true, chkUpdate);
		ArrayList unplannedMaintenancePeriod = getUnplannedMaintenancePeriods(name, type, metricName, true, chkUpdate);
		// The display lookup takes no chkUpdate argument and always refreshes the file itself.
		ArrayList unplannedTemp = getUnplannedMaintenancePeriodsDisplay(name, type, metricName, true);
		ArrayList concatTemp = new ArrayList();
		if(maintenancePeriods != null){
			concatTemp.addAll(maintenancePeriods);
		}
		if(concatTemp != null) {
			if (unplannedTemp != null) {
				concatTemp.addAll(unplannedTemp);
			}
		}
		else if(unplannedTemp != null){
			concatTemp = unplannedTemp;
		}
		try {
			// The test uses the plain unplanned periods rather than the display strings, because
			// isMatch would read the policyName|@| prefix as part of the start time.
			if ((concatTemp != null) && (concatTemp.size() > 0) && isItMaintenanceTime(ts,unplannedMaintenancePeriod,chkUpdate)) {
				hash.put("isUnderMaintenance",new Boolean(true));
				hash.put("MaintenancePeriods",concatTemp);
			}
			else{
				hash.put("isUnderMaintenance",new Boolean(isMaintenance));
				hash.put("MaintenancePeriods",new ArrayList());
			}
		}
		catch (Throwable e) {
			// Any failure, including a malformed timestamp or period, is printed and reported as
			// not under maintenance with an empty list.
			e.printStackTrace();
			hash = new Hashtable();
			hash.put("isUnderMaintenance",new Boolean(false));
			hash.put("MaintenancePeriods",new ArrayList());
		}
		return hash;
 	}

	public boolean isItMaintenanceTime(String name, String ts, String type, String metricName, String field, boolean checkFlag) {
		return isItMaintenanceTime(name,ts,type,metricName,field,checkFlag,1);
	}
	public boolean isItMaintenanceTime(String name, String ts, String type, String metricName, String field, boolean checkFlag, int chkUpdate) {
 		boolean isMaintenance = false;
		// The boolean lookups here build type:metric:field#name, or type:metric#name when there is
		// no field, and require an exact SERVERS or mapping key.
		ArrayList maintenancePeriods = getMaintenancePeriods(name, type, metricName, field, true, chkUpdate);
		ArrayList unplannedMaintenancePeriod = getUnplannedMaintenancePeriods(name, type, metricName, field, true, chkUpdate);
		ArrayList concatTemp = new ArrayList();
		
		if(maintenancePeriods != null){
			concatTemp.addAll(maintenancePeriods);
		}
		
		if(concatTemp != null) {
			if (unplannedMaintenancePeriod != null) {
				concatTemp.addAll(unplannedMaintenancePeriod);
			}
		}
		else if(unplannedMaintenancePeriod != null){
			concatTemp = unplannedMaintenancePeriod;
		}
		
		if ((concatTemp != null) && (concatTemp.size() > 0)) {
			if (isItMaintenanceTime(ts,concatTemp,chkUpdate)) {
				isMaintenance = true;
			}
		}
		
		return isMaintenance;
 	}

	public boolean isItMaintenanceTime(String name, String ts, boolean checkFlag) {
		return isItMaintenanceTime(name,ts,checkFlag,1);
	}
	public boolean isItMaintenanceTime(String name, String ts, boolean checkFlag, int chkUpdate) {
 		boolean isMaintenance = false;
		// Uses the #name key, cached separately in maintenanceDetails and in
		// unplannedMaintenanceDetails.
		ArrayList maintenancePeriods = getMaintenancePeriods(name, true, chkUpdate);
		ArrayList unplannedMaintenancePeriod = getUnplannedMaintenancePeriods(name, true, chkUpdate);
		ArrayList concatTemp = new ArrayList();
		
		if(maintenancePeriods != null){
			concatTemp.addAll(maintenancePeriods);
		}
		
		if(concatTemp != null) {
			if (unplannedMaintenancePeriod != null) {
				concatTemp.addAll(unplannedMaintenancePeriod);
			}
		}
		else if(unplannedMaintenancePeriod != null){
			concatTemp = unplannedMaintenancePeriod;
		}
		
		if ((concatTemp != null) && (concatTemp.size() > 0)) {
			if (isItMaintenanceTime(ts,concatTemp,chkUpdate)) {
				isMaintenance = true;
			}
		}
		
		return isMaintenance;
 	}

	//	----------------------------------------------------------------------------
	//	Returns ArrayList of periods for a particular server, cached in maintenanceDetails
	//	----------------------------------------------------------------------------
	public ArrayList getMaintenancePeriods(String name, boolean checkFlag) {
		return getMaintenancePeriods(name,checkFlag,1);
	}
	public ArrayList getMaintenancePeriods(String name, boolean checkFlag, int chkUpdate) {
		if (chkUpdate == 1)
			checkForUpdate();
		// Resolves the same way as getMaintenancePeriods(name), but caches in maintenanceDetails,
		// so results here and there are stored independently under the same #name key.
		String mId = '#' + name;
		ArrayList periods = (ArrayList)maintenanceDetails.get(mId);
		if (periods != null && periods.size() > 0) {
			return periods;
		}
		String[] vars = null;
		Vector vv = null;
		synchronized (policySection) {
			vars = maintenanceFilePointer.getVariables(serverSection);
			vv = maintenanceFilePointer.getAllValues(serverSection);
		}
		if (vars == null || vars.length == 0) {
			periods = getGroupInfo(defaultGroup);
			if (periods != null && periods.size() > 0) {
				maintenanceDetails.put(mId,periods);
			}
			return periods;
		}
		ArrayList tempPeriods = new ArrayList();
		boolean isFound = false;
		for (int i=0;i<vars.length;i++) {
			if (vars[i].equals(mId)) {
				isFound = true;
				ArrayList temp = null;
				String groups = (String)vv.get(i);
				if (groups == null || groups.length() == 0) 
					continue; 
				StringTokenizer st = new StringTokenizer(groups, ",");
				while(st.hasMoreTokens()) {
					temp = getGroupInfo(st.nextToken());
					if (temp != null) {
						int size = temp.size();
						for (int j=0;j<size;j++) {
							tempPeriods.add((String)temp.get(j));
						}
					}
				}
			}
		}
		if (isFound == false) {
			tempPeriods = getGroupInfo(defaultGroup);
		}
		ArrayList uniquePeriods = removeDuplicates(tempPeriods);
		if (uniquePeriods != null && uniquePeriods.size() > 0) {
			maintenanceDetails.put(mId,uniquePeriods);
		}
		return uniquePeriods;
 	}
	public ArrayList getMaintenancePeriods(String name, String type, String metricName, boolean checkFlag) {
		return getMaintenancePeriods(name,type,metricName,checkFlag,1);
	}
	public ArrayList getMaintenancePeriods(String name, String type, String metricName, boolean checkFlag, int chkUpdate) {
		if (chkUpdate == 1)
			checkForUpdate();
		// The key is name, then :type if type is non-empty, then :metric if metric is non-empty,
		// e.g. srv1:T:M. Only an exact key match counts; apart from the default group, there is no
		// fallback to shorter key forms.
		String id = name;
		if (type != null && !type.equals("")) {
			id = name + ":" + type;
		}
		String mId = id;
		if (metricName != null && metricName.length() > 0) {
			mId = id + ":" + metricName;
		}
		ArrayList periods = (ArrayList)maintenanceDetails.get(mId);
		if (periods != null && periods.size() > 0) {
			return periods;
		}
		String[] vars = null;
		Vector vv = null;
		synchronized (policySection) {
			vars = maintenanceFilePointer.getVariables(serverSection);
			vv = maintenanceFilePointer.getAllValues(serverSection);
		}
		if (vars == null || vars.length == 0) {
			periods = getGroupInfo(defaultGroup);
			if (periods != null && periods.size() > 0) {
				maintenanceDetails.put(mId,periods);
			}
			return periods;
		}
		ArrayList tempPeriods = new ArrayList();
		boolean isFound = false;
		for (int i=0;i<vars.length;i++) {
			if (vars[i].equals(mId)) {
				isFound = true;
				ArrayList temp = null;
				String groups = (String)vv.get(i);
				if (groups == null || groups.length() == 0) 
					continue; 
				StringTokenizer st = new StringTokenizer(groups, ",");
				while(st.hasMoreTokens()) {
					temp = getGroupInfo(st.nextToken());
					if (temp != null) {
						int size = temp.size();
						for (int j=0;j<size;j++) {
							tempPeriods.add((String)temp.get(j));
						}
					}
				}
			}
		}
		if (isFound == false) { 
			tempPeriods = getGroupInfo(defaultGroup);
		}
		ArrayList uniquePeriods = removeDuplicates(tempPeriods); 
		if (uniquePeriods != null && uniquePeriods.size() > 0) {
			maintenanceDetails.put(mId,uniquePeriods);
		}
		return uniquePeriods;
 	}
	public ArrayList getMaintenancePeriods(String name, String type, String metricName, String field, boolean checkFlag) {
		return getMaintenancePeriods(name,type,metricName,field,checkFlag,1);
	}
	public ArrayList getMaintenancePeriods(String name, String type, String metricName, String field, boolean checkFlag, int chkUpdate) {
		if (chkUpdate == 1)
			checkForUpdate();
		// The key is type, then :metric and :field when each is non-empty, then #name, e.g.
		// T:M:F#srv1 or T#srv1. Only that exact key is searched in SERVERS.
		String id = type;
		if (metricName != null && metricName.length() > 0) {
			id = id + ":" + metricName;
		}
		String mId;
		if (field != null && field.length() > 0) {
			mId = id + ":" + field + '#' + name;
		}
		else {
			mId = id + '#' + name;
		}
		ArrayList periods = (ArrayList)maintenanceDetails.get(mId);
		if (periods != null && periods.size() > 0) {
			return periods;
		}
		String[] vars = null;
		Vector vv = null;
		synchronized (policySection) {
			vars = maintenanceFilePointer.getVariables(serverSection);
			vv = maintenanceFilePointer.getAllValues(serverSection);
		}
		if (vars == null || vars.length == 0) {
			periods = getGroupInfo(defaultGroup);
			if (periods != null && periods.size() > 0) {
				maintenanceDetails.put(mId,periods);
			}
			return periods;
		}
		ArrayList tempPeriods = new ArrayList();
		boolean isFound = false;
		for (int i=0;i<vars.length;i++) {
			if (vars[i].equals(mId)) {
				isFound = true;
				ArrayList temp = null;
				String groups = (String)vv.get(i);
				if (groups == null || groups.length() == 0) 
					continue; 
				StringTokenizer st = new StringTokenizer(groups, ",");
				while(st.hasMoreTokens()) {
					temp = getGroupInfo(st.nextToken());
					if (temp != null) {
						int size = temp.size();
						for (int j=0;j<size;j++) {
							tempPeriods.add((String)temp.get(j));
						}
					}
				}
			}
		}
		if (isFound == false) { 
			tempPeriods = getGroupInfo(defaultGroup);
		}
		ArrayList uniquePeriods = removeDuplicates(tempPeriods); 
		if (uniquePeriods != null && uniquePeriods.size() > 0) {
			maintenanceDetails.put(mId,uniquePeriods);
		}
		return uniquePeriods;
 	}
 	//	----------------------------------------------------------------------------
	//	Maintenance Periods For Unplanned Maintenance
	//	----------------------------------------------------------------------------
	public ArrayList getUnplannedMaintenancePeriods(String name, String type, String metricName) {
		return getUnplannedMaintenancePeriods(name,type,metricName,1);
	}
	public ArrayList getUnplannedMaintenancePeriods(String name, String type, String metricName, int chkUpdate) {
		if (chkUpdate == 1)
			checkForUpdate();
		// Candidate keys are name, name:type and, when a metric is given, name:type:metric, which
		// is also the cache key. Unlike the planned lookups there is no default group, so no match
		// yields an empty list.
		String id = name + ":" + type;
		String tempId = name;
		String pId = null;
		String mId = id;
		if (metricName != null && metricName.length() > 0) {
			pId = id + ":" + metricName;
			mId = pId;
		}
		ArrayList periods = (ArrayList)unplannedMaintenancePeriods.get(mId);
		if (periods != null && periods.size() > 0) {
			return periods;
		}
		String[] vars = null;
		Vector vv = null;
		synchronized (policySection) {
			// With keepDataInMemory on, the mapping keys and values cached at load time are used;
			// otherwise they are read from the parsed file on each cache miss.
			if(keepDataInMemory){
				vars = upm_vars;
				vv = upm_vv;
			}
			else{
				vars = maintenanceFilePointer.getVariables(unplannedPolicyMappingSection);
				vv = maintenanceFilePointer.getAllValues(unplannedPolicyMappingSection);
			}
		}
		ArrayList tempPeriods = new ArrayList();
		boolean isFound = false;
		
		for (int i=0;i<vars.length;i++) {
			String var = vars[i];
			// A mapping key may have a leading and/or trailing '*'. *x* matches when x appears
			// anywhere, *x when the id ends with x, and x* when the id starts with x. The stripped
			// pattern is lower-cased and compared with a lower-cased id, so wildcard matches
			// ignore case while exact key matches do not.
			boolean middleAstrixFound = false;
			boolean startsWithAstrix = false;
			boolean endsWithAstrix = false;
			String varWithOutAstrix = "";
			//Starting with Astrix and ends with Astrix 
			if(var.startsWith("*") && var.endsWith("*")){
				varWithOutAstrix = var.substring(1,var.lastIndexOf("*"));
				middleAstrixFound = true;
			}
			//Starts with Astrix
			else if(var.startsWith("*")){
				varWithOutAstrix = var.substring(1);
				startsWithAstrix = true;
			}
			// Ends with Astrix
			else if(var.endsWith("*")){
				varWithOutAstrix = var.substring(0,var.lastIndexOf("*"));
				endsWithAstrix = true;
			}
			varWithOutAstrix = varWithOutAstrix.toLowerCase();
			// Only the bare name is tested against wildcards, after '=' is rewritten to '|equ|'.
			// Example: key *web* matches name MyWebServer, because mywebserver contains web.
			String searchID = replaceStringWithEquals(tempId.toLowerCase());
			if (vars[i].equals(tempId) || vars[i].equals(id) || (pId != null && vars[i].equals(pId)) || 
					//Check for * at both ends
					((middleAstrixFound) && (searchID.indexOf(varWithOutAstrix) > -1)) ||
					//Check for * in starting
					((startsWithAstrix) && (searchID.endsWith(varWithOutAstrix))) ||
					//check for * in end
					((endsWithAstrix) && (searchID.startsWith(varWithOutAstrix)))) {
				isFound = true;
				ArrayList temp = null;
				String groups = (String)vv.get(i);
				if (groups == null || groups.length() == 0) 
					continue; 
				StringTokenizer st = new StringTokenizer(groups, ",");
				while(st.hasMoreTokens()) {
					// Each mapping value is a comma list of UNPLANNED_POLICIES names, and each
					// policy expands to its comma list of period strings.
					temp = getUnplannedPolicyInfo(st.nextToken());
					if (temp != null) {
						int size = temp.size();
						for (int j=0;j<size;j++) {
							tempPeriods.add((String)temp.get(j));
						}
					}
				}
			}
		}
		ArrayList uniquePeriods = removeDuplicates(tempPeriods);
		if (uniquePeriods != null && uniquePeriods.size() > 0) {
			unplannedMaintenancePeriods.put(mId,uniquePeriods);
		}
		return uniquePeriods;
	}

	/**
 	 * This method returns info for a particular policy.
 	 */
	private ArrayList getUnplannedPolicyInfo(String policyName) {
  		checkForUpdate();
		String policyInfo = null;
		// Returns a fresh list of the policy's comma-separated periods. StringTokenizer drops
		// empty entries and does not trim, so p=a,,b gives [a, b] and spaces around entries are
		// kept. An absent or blank policy returns null.
		ArrayList policyList = new ArrayList();
 		synchronized (policySection) {
 			policyInfo = maintenanceFilePointer.getValue(unplannedPolicySection,policyName);
		}
  		if (policyInfo == null || policyInfo.trim().length() == 0) {
  			return null;
   		}
   		else {
   			StringTokenizer policyST = new StringTokenizer(policyInfo, ",");

   			while(policyST.hasMoreTokens()) {
   				policyList.add(policyST.nextToken());
   			}
   			return policyList;
   		}

 	}

	/**
 	 * This method returns policies displayinfo for a particular policy.
 	 */
	private ArrayList getUnplannedPolicyInfoDisplay(String policyName) {
  		checkForUpdate();
		String policyInfo = null;
		// Returns a new list split the same way as getUnplannedPolicyInfo: commas separate
		// entries, empty entries are dropped and nothing is trimmed.
		ArrayList policyList = new ArrayList();
 		synchronized (unplannedPolicySectionDisplay) {
 			policyInfo = maintenanceFilePointer.getValue(unplannedPolicySectionDisplay,policyName);
		}
 		//Fall back to the plain policy when no display value exists
 		if (policyInfo == null || policyInfo.trim().length() == 0) {
 			synchronized (unplannedPolicySection) {
 				policyInfo = maintenanceFilePointer.getValue(unplannedPolicySection,policyName);	
 			}
		}
  		if (policyInfo == null || policyInfo.trim().length() == 0) {
  			return null;
   		}
   		else {
   			StringTokenizer policyST = new StringTokenizer(policyInfo, ",");

   			while(policyST.hasMoreTokens()) {
   				policyList.add(policyST.nextToken());
   			}
   			return policyList;
   		}

 	}
	public ArrayList getUnplannedMaintenancePeriods(String name, String type, String metricName, String field) {
		return getUnplannedMaintenancePeriods(name,type,metricName,field,1);
	}
	public ArrayList getUnplannedMaintenancePeriods(String name, String type, String metricName, String field, int chkUpdate) {
		if (chkUpdate == 1)
			checkForUpdate();
		// Same key layout as the planned (name, type, metric, field) overload, but matched exactly
		// and case-sensitively, with no wildcard or default-group handling.
		String id;
		if (field != null && field.length() > 0) {
			id = type + ":" + metricName;
		}
		else {
			id = type + ":" + metricName + '#' + name;
		}
		String tempId = type + '#' + name;
		String pId = null;
		String mId = id;
		if (field != null && field.length() > 0) {
			pId = id + ":" + field + '#' + name;
			mId = pId;
		}
		ArrayList periods = (ArrayList)unplannedMaintenancePeriods.get(mId);
		if (periods != null && periods.size() > 0) {
			return periods;
		}
		String[] vars = null;
		Vector vv = null;
		synchronized (policySection) {
			if(keepDataInMemory){
				vars = upm_vars;
				vv = upm_vv;
			}
			else{
				vars = maintenanceFilePointer.getVariables(unplannedPolicyMappingSection);
				vv = maintenanceFilePointer.getAllValues(unplannedPolicyMappingSection);
			}
		}
		ArrayList tempPeriods = new ArrayList();
		boolean isFound = false;
		for (int i=0;i<vars.length;i++) {
			String var = vars[i];
			if (var.equals(tempId) || var.equals(id) || (pId != null && var.equals(pId))) {
				isFound = true;
				ArrayList temp = null;
				String groups = (String)vv.get(i);
				if (groups == null || groups.length() == 0) 
					continue; 
				StringTokenizer st = new StringTokenizer(groups, ",");
				while(st.hasMoreTokens()) {
					temp = getUnplannedPolicyInfo(st.nextToken());
					if (temp != null) {
						int size = temp.size();
						for (int j=0;j<size;j++) {
							tempPeriods.add((String)temp.get(j));
						}
					}
				}
			}
		}
		ArrayList uniquePeriods = removeDuplicates(tempPeriods);
		if (uniquePeriods != null && uniquePeriods.size() > 0) {
			unplannedMaintenancePeriods.put(mId,uniquePeriods);
		}
		return uniquePeriods;
 	}
	public ArrayList getUnplannedMaintenancePeriods(String name, String type, String metricName, String field, String field1) {
		return getUnplannedMaintenancePeriods(name,type,metricName,field,field1,1);
 	}
	public ArrayList getUnplannedMaintenancePeriods(String name, String type, String metricName, String field, String field1, int chkUpdate) {
		if (chkUpdate == 1)
			checkForUpdate();
		// Any '=' in field1 becomes '|equ|' before the keys are built, so mapping keys must spell
		// an equals sign that way. A null field1 throws NullPointerException here.
		field1 = replaceStringWithEquals(field1);
		String id;
		if (field != null && field.length() > 0) {
			id = type + ":" + metricName;
		}
		else {
			id = type + ":" + metricName + '#' + name + ":" + field1;
		}
		String tempId = type + '#' + name + ":" + field1;
		String pId = null;
		String mId = id;
		if (field != null && field.length() > 0) {
			pId = id + ":" + field + '#' + name + ":" + field1;
			mId = pId;
		}
		ArrayList periods = (ArrayList)unplannedMaintenancePeriods.get(mId.trim());
		if (periods != null && periods.size() > 0) {
			return periods;
		}
		String[] vars = null;
		Vector vv = null;
		synchronized (policySection) {
			if(keepDataInMemory){
				vars = upm_vars;
				vv = upm_vv;
			}
			else{
				vars = maintenanceFilePointer.getVariables(unplannedPolicyMappingSection);
				vv = maintenanceFilePointer.getAllValues(unplannedPolicyMappingSection);
			}
		}
		ArrayList tempPeriods = new ArrayList();
		boolean isFound = false;
		for (int i=0;i<vars.length;i++) {
			// The comparison ignores case, while the cache key keeps the caller's spelling.
			if (vars[i].equalsIgnoreCase(tempId) || vars[i].equalsIgnoreCase(id) || (pId != null && vars[i].equalsIgnoreCase(pId))) {
				isFound = true;
				ArrayList temp = null;
				String groups = (String)vv.get(i);
				if (groups == null || groups.length() == 0) 
					continue; 
				StringTokenizer st = new StringTokenizer(groups, ",");
				while(st.hasMoreTokens()) {
					temp = getUnplannedPolicyInfo(st.nextToken());
					if (temp != null) {
						int size = temp.size();
						for (int j=0;j<size;j++) {
							tempPeriods.add((String)temp.get(j));
						}
					}
				}
			}
		}
		ArrayList uniquePeriods = removeDuplicates(tempPeriods);
		if (uniquePeriods != null && uniquePeriods.size() > 0) {
			unplannedMaintenancePeriods.put(mId,uniquePeriods);
		}
		return uniquePeriods;
 	}

	public ArrayList getUnplannedMaintenancePeriodsDisplay(String name, String type, String metricName, String field, String field1) {
		// Resolves the same keys as the field1 unplanned lookup, but each result is
		// policyName|@|periodText, taken from the display section or from the plain section as
		// fallback. Results are cached in unplannedMaintenancePeriodsDisplay. The file is always
		// refreshed, since there is no chkUpdate argument.
		checkForUpdate();
		field1 = replaceStringWithEquals(field1);
		String id;
		if (field != null && field.length() > 0) {
			id = type + ":" + metricName;
		}
		else {
			id = type + ":" + metricName + '#' + name + ":" + field1;
		}
		String tempId = type + '#' + name + ":" + field1;
		String pId = null;
		String mId = id;
		if (field != null && field.length() > 0) {
			pId = id + ":" + field + '#' + name + ":" + field1;
			mId = pId;
		}
		ArrayList periods = (ArrayList)unplannedMaintenancePeriodsDisplay.get(mId.trim());
		if (periods != null && periods.size() > 0) {
			return periods;
		}
		String[] vars = null;
		Vector vv = null;
		synchronized (policySection) {
			if(keepDataInMemory){
				vars = upm_vars;
				vv = upm_vv;
			}
			else{
				vars = maintenanceFilePointer.getVariables(unplannedPolicyMappingSection);
				vv = maintenanceFilePointer.getAllValues(unplannedPolicyMappingSection);
			}
		}
		ArrayList tempPeriods = new ArrayList();
		boolean isFound = false;
		for (int i=0;i<vars.length;i++) {
			if (vars[i].equalsIgnoreCase(tempId) || vars[i].equalsIgnoreCase(id) || (pId != null && vars[i].equalsIgnoreCase(pId))) {
				isFound = true;
				ArrayList temp = null;
				String groups = (String)vv.get(i);
				if (groups == null || groups.length() == 0) 
					continue; 
				StringTokenizer st = new StringTokenizer(groups, ",");
				while(st.hasMoreTokens()) {
					String policyName = st.nextToken();
					temp = getUnplannedPolicyInfoDisplay(policyName);
					if (temp != null) {
						int size = temp.size();
						for (int j=0;j<size;j++) {
							String policyInfo =  (String)temp.get(j);
							// Prefixing each entry with its policy name keeps entries from
							// different policies distinct through deduplication, even when their
							// period text is identical.
							tempPeriods.add(policyName+"|@|"+policyInfo);
						}
					}
				}
			}
		}
		ArrayList uniquePeriods = removeDuplicates(tempPeriods);
		if (uniquePeriods != null && uniquePeriods.size() > 0) {
			unplannedMaintenancePeriodsDisplay.put(mId,uniquePeriods);
		}
		return uniquePeriods;
	}

	public ArrayList getUnplannedMaintenancePeriods(String name) {
		return getUnplannedMaintenancePeriods(name,1);
	}
	public ArrayList getUnplannedMaintenancePeriods(String name, int chkUpdate) {
		if (chkUpdate == 1)
			checkForUpdate();
		// Uses only the exact, case-sensitive #name key; wildcards are not applied here.
		String mId = '#' + name;
		ArrayList periods = (ArrayList)unplannedMaintenancePeriods.get(mId);
		if (periods != null && periods.size() > 0) {
			return periods;
		}
		String[] vars = null;
		Vector vv = null;
		synchronized (policySection) {
			if(keepDataInMemory){
				vars = upm_vars;
				vv = upm_vv;
			}
			else{
				vars = maintenanceFilePointer.getVariables(unplannedPolicyMappingSection);
				vv = maintenanceFilePointer.getAllValues(unplannedPolicyMappingSection);
			}
		}
		ArrayList tempPeriods = new ArrayList();
		boolean isFound = false;
		for (int i=0;i<vars.length;i++) {
			if (vars[i].equals(mId)) {
				isFound = true;
				ArrayList temp = null;
				String groups = (String)vv.get(i);
				if (groups == null || groups.length() == 0) 
					continue; 
				StringTokenizer st = new StringTokenizer(groups, ",");
				while(st.hasMoreTokens()) {
					temp = getUnplannedPolicyInfo(st.nextToken());
					if (temp != null) {
						int size = temp.size();
						for (int j=0;j<size;j++) {
							tempPeriods.add((String)temp.get(j));
						}
					}
				}
			}
		}
		ArrayList uniquePeriods = removeDuplicates(tempPeriods);
		if (uniquePeriods != null && uniquePeriods.size() > 0) {
			unplannedMaintenancePeriods.put(mId,uniquePeriods);
		}
		return uniquePeriods;
	}

	public ArrayList getUnplannedMaintenancePeriods(String name, String field) {
		return getUnplannedMaintenancePeriods(name,field,1);
	}
	public ArrayList getUnplannedMaintenancePeriods(String name, String field, int chkUpdate) {
		if (chkUpdate == 1)
			checkForUpdate();
		// field is required: any '=' in it is rewritten to '|equ|', and a null field throws
		// NullPointerException. Example: name srv1 and field a=b give the key #srv1:a|equ|b.
		String value = replaceStringWithEquals(field);
		String mId = '#' + name + ":" + value.trim();
		ArrayList periods = (ArrayList)unplannedMaintenancePeriods.get(mId);
		if (periods != null && periods.size() > 0) {
			return periods;
		}
		boolean isWildCard = false;
		String[] vars = null;
		Vector vv = null;
		synchronized (policySection) {
			if(keepDataInMemory){
				vars = upm_vars;
				vv = upm_vv;
			}
			else{
				vars = maintenanceFilePointer.getVariables(unplannedPolicyMappingSection);
				vv = maintenanceFilePointer.getAllValues(unplannedPolicyMappingSection);
			}
		}
		// Wildcard mappings apply only to names with a configured prefix or listed as wildcard tests
		List patterns = getWildCardMaintenanceTestPatterns();
		// The patterns are upper-cased, so the name is upper-cased before the prefix test. The
		// first prefix that matches enables wildcard matching.
		if (patterns != null && !patterns.isEmpty()) {
			int size = patterns.size();
			String upperName = name;
			if (upperName != null) {
				upperName = upperName.toUpperCase();
			}
			for (int i=0;i<size;i++) {
				String pattern = (String)patterns.get(i);
				if (upperName != null && upperName.startsWith(pattern)) {
					isWildCard = true;
					break;
				}
			}
		}
		// If no prefix matches, listing the exact name, case-sensitively, in the wildcard test set
		// also enables wildcard matching.
		if (!isWildCard) {
			HashSet wildCardTests = getWildCardMaintenanceTestList();
			if (wildCardTests != null && wildCardTests.size() > 0 && name != null && wildCardTests.contains(name)) {
				isWildCard = true;
			}
		}
		ArrayList tempPeriods = new ArrayList();
		boolean isFound = false;
		for (int i=0;i<vars.length;i++) {
			String var = vars[i];
			boolean middleAstrixFound = false;
			boolean startsWithAstrix = false;
			boolean endsWithAstrix = false;
			String varWithOutAstrix = "";
			if(var.startsWith("*") && var.endsWith("*")){
				varWithOutAstrix = var.substring(1,var.lastIndexOf("*"));
				middleAstrixFound = true;
			}
			else if(var.startsWith("*")){
				varWithOutAstrix = var.substring(1);
				startsWithAstrix = true;
			}
			else if(var.endsWith("*")){
				varWithOutAstrix = var.substring(0,var.lastIndexOf("*"));
				endsWithAstrix = true;
			}
			varWithOutAstrix = varWithOutAstrix.toLowerCase();
			// Wildcards are tested against the rewritten field only, never against the name.
			String searchID = value.toLowerCase();
			// && binds tighter than ||, so an exact key match always counts, while wildcard keys
			// count only when isWildCard is set. Example: with wildcards enabled, key *prod*
			// matches field Prod-01.
			if (vars[i].equalsIgnoreCase(mId) || isWildCard &&
					(((middleAstrixFound) && (searchID.indexOf(varWithOutAstrix) > -1)) ||
					((startsWithAstrix) && (searchID.endsWith(varWithOutAstrix))) ||
					((endsWithAstrix) && (searchID.startsWith(varWithOutAstrix))))) {
				isFound = true;
				ArrayList temp = null;
				String groups = (String)vv.get(i);
				if (groups == null || groups.length() == 0) 
					continue; 
				StringTokenizer st = new StringTokenizer(groups, ",");
				while(st.hasMoreTokens()) {
					temp = getUnplannedPolicyInfo(st.nextToken());
					if (temp != null) {
						int size = temp.size();
						for (int j=0;j<size;j++) {
							tempPeriods.add((String)temp.get(j));
						}
					}
				}
			}
		}
		ArrayList uniquePeriods = removeDuplicates(tempPeriods);
		if (uniquePeriods != null && uniquePeriods.size() > 0) {
			unplannedMaintenancePeriods.put(mId,uniquePeriods);
		}
		return uniquePeriods;
	}

	public ArrayList getUnplannedMaintenancePeriodsDisplay(String name, String field) {
		checkForUpdate();
		String value = replaceStringWithEquals(field);
		String mId = '#' + name + ":" + value.trim();
		ArrayList periods = (ArrayList)unplannedMaintenancePeriodsDisplay.get(mId);
		if (periods != null && periods.size() > 0) {
			return periods;
		}
		String[] vars = null;
		Vector vv = null;
		synchronized (policySection) {
			if(keepDataInMemory){
				vars = upm_vars;
				vv = upm_vv;
			}
			else{
				vars = maintenanceFilePointer.getVariables(unplannedPolicyMappingSection);
				vv = maintenanceFilePointer.getAllValues(unplannedPolicyMappingSection);
			}
		}
		ArrayList tempPeriods = new ArrayList();
		boolean isFound = false;
		for (int i=0;i<vars.length;i++) {
			String var = vars[i];
			boolean middleAstrixFound = false;
			boolean startsWithAstrix = false;
			boolean endsWithAstrix = false;
			String varWithOutAstrix = "";
			if(var.startsWith("*") && var.endsWith("*")){
				varWithOutAstrix = var.substring(1,var.lastIndexOf("*"));
				middleAstrixFound = true;
			}
			else if(var.startsWith("*")){
				varWithOutAstrix = var.substring(1);
				startsWithAstrix = true;
			}
			else if(var.endsWith("*")){
				varWithOutAstrix = var.substring(0,var.lastIndexOf("*"));
				endsWithAstrix = true;
			}
			varWithOutAstrix = varWithOutAstrix.toLowerCase();
			String searchID = value.toLowerCase();
			// This display variant doesn't consult the configured patterns or the test list.
			// Wildcard keys apply only when the name begins with Vmg, in exactly that case.
			if (vars[i].equalsIgnoreCase(mId) || name != null && name.startsWith("Vmg") &&
					(((middleAstrixFound) && (searchID.indexOf(varWithOutAstrix) > -1)) ||
					((startsWithAstrix) && (searchID.endsWith(varWithOutAstrix))) ||
					((endsWithAstrix) && (searchID.startsWith(varWithOutAstrix))))) {
				isFound = true;
				ArrayList temp = null;
				String groups = (String)vv.get(i);
				if (groups == null || groups.length() == 0) 
					continue; 
				StringTokenizer st = new StringTokenizer(groups, ",");
				while(st.hasMoreTokens()) {
					String policyName = st.nextToken();
					temp = getUnplannedPolicyInfoDisplay(policyName);
					if (temp != null) {
						int size = temp.size();
						for (int j=0;j<size;j++) {
							String policyInfo =  (String)temp.get(j);
							tempPeriods.add(policyName+"|@|"+policyInfo);
						}
					}
				}
			}
		}
		ArrayList uniquePeriods = removeDuplicates(tempPeriods);
		if (uniquePeriods != null && uniquePeriods.size() > 0) {
			unplannedMaintenancePeriodsDisplay.put(mId,uniquePeriods);
		}
		return uniquePeriods;
	}

	public ArrayList getUnplannedMaintenancePeriods(String name, boolean checkFlag) {
		return getUnplannedMaintenancePeriods(name,checkFlag,1);
	}
	public ArrayList getUnplannedMaintenancePeriods(String name, boolean checkFlag, int chkUpdate) {
		if (chkUpdate == 1)
			checkForUpdate();
		// Uses the #name key with results in unplannedMaintenanceDetails; the same #name key in
		// unplannedMaintenancePeriods is a separate entry.
		String mId = '#' + name;
		ArrayList periods = (ArrayList)unplannedMaintenanceDetails.get(mId);
		if (periods != null && periods.size() > 0) {
			return periods;
		}
		String[] vars = null;
		Vector vv = null;
		synchronized (policySection) {
			if(keepDataInMemory){
				vars = upm_vars;
				vv = upm_vv;
			}
			else{
				vars = maintenanceFilePointer.getVariables(unplannedPolicyMappingSection);
				vv = maintenanceFilePointer.getAllValues(unplannedPolicyMappingSection);
			}
		}
		ArrayList tempPeriods = new ArrayList();
		boolean isFound = false;
		for (int i=0;i<vars.length;i++) {
			if (vars[i].equals(mId)) {
				isFound = true;
				ArrayList temp = null;
				String groups = (String)vv.get(i);
				if (groups == null || groups.length() == 0) 
					continue; 
				StringTokenizer st = new StringTokenizer(groups, ",");
				while(st.hasMoreTokens()) {
					temp = getUnplannedPolicyInfo(st.nextToken());
					if (temp != null) {
						int size = temp.size();
						for (int j=0;j<size;j++) {
							tempPeriods.add((String)temp.get(j));
						}
					}
				}
			}
		}
		ArrayList uniquePeriods = removeDuplicates(tempPeriods);
		if (uniquePeriods != null && uniquePeriods.size() > 0) {
			unplannedMaintenanceDetails.put(mId,uniquePeriods);
		}
		return uniquePeriods;
	}

	public ArrayList getUnplannedMaintenancePeriodsDisplay(String name, boolean checkFlag) {
		checkForUpdate();
		// Display version of the #name lookup; it always refreshes the file first.
		String mId = '#' + name;
		ArrayList periods = (ArrayList)unplannedMaintenanceDetailsDisplay.get(mId);
		if (periods != null && periods.size() > 0) {
			return periods;
		}
		String[] vars = null;
		Vector vv = null;
		synchronized (policySection) {
			if(keepDataInMemory){
				vars = upm_vars;
				vv = upm_vv;
			}
			else{
				vars = maintenanceFilePointer.getVariables(unplannedPolicyMappingSection);
				vv = maintenanceFilePointer.getAllValues(unplannedPolicyMappingSection);
			}
		}
		ArrayList tempPeriods = new ArrayList();
		boolean isFound = false;
		for (int i=0;i<vars.length;i++) {
			if (vars[i].equals(mId)) {
				isFound = true;
				ArrayList temp = null;
				String groups = (String)vv.get(i);
				if (groups == null || groups.length() == 0) 
					continue; 
				StringTokenizer st = new StringTokenizer(groups, ",");
				while(st.hasMoreTokens()) {
					String policyName = st.nextToken();
					temp = getUnplannedPolicyInfoDisplay(policyName);
					if (temp != null) {
						int size = temp.size();
						for (int j=0;j<size;j++) {
							String policyInfo =  (String)temp.get(j);
							tempPeriods.add(policyName+"|@|"+policyInfo);
						}
					}
				}
			}
		}
		ArrayList uniquePeriods = removeDuplicates(tempPeriods);
		if (uniquePeriods != null && uniquePeriods.size() > 0) {
			unplannedMaintenanceDetailsDisplay.put(mId,uniquePeriods);
		}
		return uniquePeriods;
	}

	public ArrayList getUnplannedMaintenancePeriods(String name, String type, String metricName, boolean checkFlag) {
		return getUnplannedMaintenancePeriods(name,type,metricName,checkFlag,1);
	}
	public ArrayList getUnplannedMaintenancePeriods(String name, String type, String metricName, boolean checkFlag, int chkUpdate) {
		if (chkUpdate == 1)
			checkForUpdate();
		// The key is name[:type][:metric]. Wildcard keys are tested against the whole lower-cased
		// key with '=' rewritten, so *:T:M matches the T:M key of every server.
		String id = name;
		if (type != null && !type.equals("")) {
			id = name + ":" + type;
		}
		String mId = id;
		if (metricName != null && metricName.length() > 0) {
			mId = id + ":" + metricName;
		}
		ArrayList periods = (ArrayList)unplannedMaintenanceDetails.get(mId);
		if (periods != null && periods.size() > 0) {
			return periods;
		}
		String[] vars = null;
		Vector vv = null;
		synchronized (policySection) {
			if(keepDataInMemory){
				vars = upm_vars;
				vv = upm_vv;
			}
			else{
				vars = maintenanceFilePointer.getVariables(unplannedPolicyMappingSection);
				vv = maintenanceFilePointer.getAllValues(unplannedPolicyMappingSection);
			}
		}
		ArrayList tempPeriods = new ArrayList();
		boolean isFound = false;
		for (int i=0;i<vars.length;i++) {
			String var = vars[i];
			boolean middleAstrixFound = false;
			boolean startsWithAstrix = false;
			boolean endsWithAstrix = false;
			String varWithOutAstrix = "";
			if(var.startsWith("*") && var.endsWith("*")){
				varWithOutAstrix = var.substring(1,var.lastIndexOf("*"));
				middleAstrixFound = true;
			}
			else if(var.startsWith("*")){
				varWithOutAstrix = var.substring(1);
				startsWithAstrix = true;
			}
			else if(var.endsWith("*")){
				varWithOutAstrix = var.substring(0,var.lastIndexOf("*"));
				endsWithAstrix = true;
			}
			varWithOutAstrix = varWithOutAstrix.toLowerCase();
			String searchID = replaceStringWithEquals(mId.toLowerCase());
			if (vars[i].equals(mId) ||
					((middleAstrixFound) && (searchID.indexOf(varWithOutAstrix) > -1)) ||
					((startsWithAstrix) && (searchID.endsWith(varWithOutAstrix))) ||
					((endsWithAstrix) && (searchID.startsWith(varWithOutAstrix)))) {
				isFound = true;
				ArrayList temp = null;
				String groups = (String)vv.get(i);
				if (groups == null || groups.length() == 0) 
					continue; 
				StringTokenizer st = new StringTokenizer(groups, ",");
				while(st.hasMoreTokens()) {
					temp = getUnplannedPolicyInfo(st.nextToken());
					if (temp != null) {
						int size = temp.size();
						for (int j=0;j<size;j++) {
							tempPeriods.add((String)temp.get(j));
						}
					}
				}
			}
		}
		ArrayList uniquePeriods = removeDuplicates(tempPeriods);
		if (uniquePeriods != null && uniquePeriods.size() > 0) {
			unplannedMaintenanceDetails.put(mId,uniquePeriods);
		}
		return uniquePeriods;
	}

	public ArrayList getUnplannedMaintenancePeriodsDisplay(String name, String type, String metricName, boolean checkFlag) {
		checkForUpdate();
		// Display counterpart of the name[:type][:metric] lookup, with the same wildcard rules.
		String id = name;
		if (type != null && !type.equals("")) {
			id = name + ":" + type;
		}
		String mId = id;
		if (metricName != null && metricName.length() > 0) {
			mId = id + ":" + metricName;
		}
		ArrayList periods = (ArrayList)unplannedMaintenanceDetailsDisplay.get(mId);
		if (periods != null && periods.size() > 0) {
			return periods;
		}
		String[] vars = null;
		Vector vv = null;
		synchronized (policySection) {
			if(keepDataInMemory){
				vars = upm_vars;
				vv = upm_vv;
			}
			else{
				vars = maintenanceFilePointer.getVariables(unplannedPolicyMappingSection);
				vv = maintenanceFilePointer.getAllValues(unplannedPolicyMappingSection);
			}
		}
		ArrayList tempPeriods = new ArrayList();
		boolean isFound = false;
		for (int i=0;i<vars.length;i++) {
			String var = vars[i];
			boolean middleAstrixFound = false;
			boolean startsWithAstrix = false;
			boolean endsWithAstrix = false;
			String varWithOutAstrix = "";
			if(var.startsWith("*") && var.endsWith("*")){
				varWithOutAstrix = var.substring(1,var.lastIndexOf("*"));
				middleAstrixFound = true;
			}
			else if(var.startsWith("*")){
				varWithOutAstrix = var.substring(1);
				startsWithAstrix = true;
			}
			else if(var.endsWith("*")){
				varWithOutAstrix = var.substring(0,var.lastIndexOf("*"));
				endsWithAstrix = true;
			}
			varWithOutAstrix = varWithOutAstrix.toLowerCase();
			String searchID = replaceStringWithEquals(mId.toLowerCase());
			if (vars[i].equals(mId) ||
					((middleAstrixFound) && (searchID.indexOf(varWithOutAstrix) > -1)) ||
					((startsWithAstrix) && (searchID.endsWith(varWithOutAstrix))) ||
					((endsWithAstrix) && (searchID.startsWith(varWithOutAstrix)))) {
				isFound = true;
				ArrayList temp = null;
				String groups = (String)vv.get(i);
				if (groups == null || groups.length() == 0) 
					continue; 
				StringTokenizer st = new StringTokenizer(groups, ",");
				while(st.hasMoreTokens()) {
					String policyName = st.nextToken();
					temp = getUnplannedPolicyInfoDisplay(policyName);
					if (temp != null) {
						int size = temp.size();
						for (int j=0;j<size;j++) {
							String policyInfo =  (String)temp.get(j);
							tempPeriods.add(policyName+"|@|"+policyInfo);
						}
					}
				}
			}
		}
		ArrayList uniquePeriods = removeDuplicates(tempPeriods);
		if (uniquePeriods != null && uniquePeriods.size() > 0) {
			unplannedMaintenanceDetailsDisplay.put(mId,uniquePeriods);
		}
		return uniquePeriods;
	}

	public ArrayList getUnplannedMaintenancePeriods(String name, String type, String metricName, String field, boolean checkFlag) {
		return getUnplannedMaintenancePeriods(name,type,metricName,field,checkFlag,1);
	}
	public ArrayList getUnplannedMaintenancePeriods(String name, String type, String metricName, String field, boolean checkFlag, int chkUpdate) {
		if (chkUpdate == 1)
			checkForUpdate();
		// The key is type[:metric][:field]#name, matched exactly and case-sensitively.
		String id = type;
		if (metricName != null && metricName.length() > 0) {
			id = id + ":" + metricName;
		}
		String mId;
		if (field != null && field.length() > 0) {
			mId = id + ":" + field + '#' + name;
		}
		else {
			mId = id + '#' + name;
		}
		ArrayList periods = (ArrayList)unplannedMaintenanceDetails.get(mId);
		if (periods != null && periods.size() > 0) {
			return periods;
		}
		String[] vars = null;
		Vector vv = null;
		synchronized (policySection) {
			if(keepDataInMemory){
				vars = upm_vars;
				vv = upm_vv;
			}
			else{
				vars = maintenanceFilePointer.getVariables(unplannedPolicyMappingSection);
				vv = maintenanceFilePointer.getAllValues(unplannedPolicyMappingSection);
			}
		}
		ArrayList tempPeriods = new ArrayList();
		boolean isFound = false;
		for (int i=0;i<vars.length;i++) {
			if (vars[i].equals(mId)) {
				isFound = true;
				ArrayList temp = null;
				String groups = (String)vv.get(i);
				if (groups == null || groups.length() == 0) 
					continue; 
				StringTokenizer st = new StringTokenizer(groups, ",");
				while(st.hasMoreTokens()) {
					temp = getUnplannedPolicyInfo(st.nextToken());
					if (temp != null) {
						int size = temp.size();
						for (int j=0;j<size;j++) {
							tempPeriods.add((String)temp.get(j));
						}
					}
				}
			}
		}
		ArrayList uniquePeriods = removeDuplicates(tempPeriods);
		if (uniquePeriods != null && uniquePeriods.size() > 0) {
			unplannedMaintenanceDetails.put(mId,uniquePeriods);
		}
		return uniquePeriods;
	}

	public ArrayList getUnplannedMaintenancePeriodsDisplay(String name, String type, String metricName, String field, boolean checkFlag) {
		checkForUpdate();
		// Display counterpart of the type-first lookup, cached in
		// unplannedMaintenanceDetailsDisplay.
		String id = type;
		if (metricName != null && metricName.length() > 0) {
			id = id + ":" + metricName;
		}
		String mId;
		if (field != null && field.length() > 0) {
			mId = id + ":" + field + '#' + name;
		}
		else {
			mId = id + '#' + name;
		}
		ArrayList periods = (ArrayList)unplannedMaintenanceDetailsDisplay.get(mId);
		if (periods != null && periods.size() > 0) {
			return periods;
		}
		String[] vars = null;
		Vector vv = null;
		synchronized (policySection) {
			if(keepDataInMemory){
				vars = upm_vars;
				vv = upm_vv;
			}
			else{
				vars = maintenanceFilePointer.getVariables(unplannedPolicyMappingSection);
				vv = maintenanceFilePointer.getAllValues(unplannedPolicyMappingSection);
			}
		}
		ArrayList tempPeriods = new ArrayList();
		boolean isFound = false;
		for (int i=0;i<vars.length;i++) {
			if (vars[i].equals(mId)) {
				isFound = true;
				ArrayList temp = null;
				String groups = (String)vv.get(i);
				if (groups == null || groups.length() == 0) 
					continue; 
				StringTokenizer st = new StringTokenizer(groups, ",");
				while(st.hasMoreTokens()) {
					String policyName = st.nextToken();
					temp = getUnplannedPolicyInfoDisplay(policyName);
					if (temp != null) {
						int size = temp.size();
						for (int j=0;j<size;j++) {
							String policyInfo =  (String)temp.get(j);
							tempPeriods.add(policyName+"|@|"+policyInfo);
						}
					}
				}
			}
		}
		ArrayList uniquePeriods = removeDuplicates(tempPeriods);
		if (uniquePeriods != null && uniquePeriods.size() > 0) {
			unplannedMaintenanceDetailsDisplay.put(mId,uniquePeriods);
		}
		return uniquePeriods;
	}

 	/**
 	 * This method returns the ini lines that hold the unplanned maintenance info for the given entities.
  	 */
	public ArrayList getUnplannedMaintenanceDetails(ArrayList entityNames) {
		return getUnplannedMaintenanceDetails(entityNames,1);
	}
	/**
	 * Builds ini-style text lines. Mapping keys with a leading or trailing '*', and keys starting
	 * with '#', are always kept; other keys are kept only when their entity part is in
	 * entityNames. If at least one mapping line is kept, the output is a
	 * [UNPLANNED_POLICY_MAPPING] header and those lines, then a [UNPLANNED_POLICIES] header with
	 * the referenced policies, then every other section copied whole. Otherwise the list is empty.
	 */
	public ArrayList getUnplannedMaintenanceDetails(ArrayList entityNames, int chkUpdate) {
		if (chkUpdate == 1)
			checkForUpdate();
		String[] vars = null;
		Vector vv = null;
		synchronized (policySection) {
			if(keepDataInMemory){
				vars = upm_vars;
				vv = upm_vv;
			}
			else{
				vars = maintenanceFilePointer.getVariables(unplannedPolicyMappingSection);
				vv = maintenanceFilePointer.getAllValues(unplannedPolicyMappingSection);
			}
		}
		ArrayList UPMList = new ArrayList();
 	    ArrayList UPList = new ArrayList();
  	    ArrayList maintenanceInfo = new ArrayList();
 	    boolean isFound = false;
 	    for (int i=0;i<vars.length;i++) {
 	    	String key = vars[i];
 	    	String value = (String)vv.get(i);
 	    	// Keys with empty values are skipped entirely, so they neither appear in the output
 	    	// nor pull in policies.
 	    	if (value == null || value.length() == 0)
 	    		continue;
 	    	if (key.startsWith("*") || key.endsWith("*")) {
    			  UPMList.add(key + "=" +value);
    			  StringTokenizer st = new StringTokenizer(value, ",");
    	    	  while(st.hasMoreTokens()) {
  	           		UPList.add(st.nextToken());
  	    	      }
 	    	} 
 	    	else if (key.startsWith("#")) {
  	    		UPMList.add(key + "=" +value);
 	    		StringTokenizer st = new StringTokenizer(value, ",");
 	    		while(st.hasMoreTokens()) {
 	    			UPList.add(st.nextToken());
  	    		}
 	    	}
  	    	else {
 	    		// The entity part is the text before the first ':', or before the first '#' when
 	    		// there is no colon. Example: srv1:T gives srv1, T#srv1 gives T, and T:M#srv1
 	    		// gives T. For type-first keys, then, entityNames must contain the type, not the
 	    		// server.
 	    		String name = key;
 	    		int index = key.indexOf(":");
 	    		if (index != -1) {
 	    			name = key.substring(0, index);
 	    		}
  	    		else {
 	    			index = key.indexOf("#");
 	    			if (index != -1) {
 	    				name = key.substring(0, index);
  	    			}
 	    		}
  	    		if (entityNames.contains(name)) {
  	    			UPMList.add(key + "=" +value);
 	    			StringTokenizer st = new StringTokenizer(value, ",");
 	    			while(st.hasMoreTokens()) {
  	    				UPList.add(st.nextToken());
 	    			}
 	    		}
 	    	}
 	    }
 	    // Referenced policies are deduplicated, so a policy listed under several mapping keys is
 	    // written once; their output order is unspecified.
 	    UPList = removeDuplicates(UPList);
  	    if (UPMList.size() > 0) {
 	    	maintenanceInfo.add("[" + unplannedPolicyMappingSection + "]");
			maintenanceInfo.addAll(UPMList);
 	    	maintenanceInfo.add("[" + unplannedPolicySection + "]");
 	    	int sz = UPList.size();
 	    	for (int i=0;i<sz;i++) {
 	    		String groupName = (String)UPList.get(i);
 	    		String groupInfo = null;
  	    		synchronized (policySection) {
 	    			groupInfo = maintenanceFilePointer.getValue(unplannedPolicySection,groupName);
 	    		}
  	    		// Policies that are absent from UNPLANNED_POLICIES or blank are left out, while
  	    		// the mapping lines naming them stay.
  	    		if (groupInfo != null && groupInfo.trim().length() > 0) {
 	    			maintenanceInfo.add(groupName + "=" + groupInfo);
 	    		}
 	    	}
 	    	String[] currentSubjects = null;
 	    	synchronized (policySection) {
  	    		currentSubjects = maintenanceFilePointer.getSubjects();
 	    	}
 	    	int subjectSize = currentSubjects.length;
 	    	for (int i=0;i<subjectSize;i++) {
 	    		String subject = currentSubjects[i];
 	    		// Every other section, such as POLICIES, GROUPS, SERVERS and MISC_ARGS, is copied
 	    		// whole. The two unplanned sections, compared ignoring case, are skipped because
 	    		// they were already written above in filtered form.
 	    		if (subject.equalsIgnoreCase(unplannedPolicySection) || subject.equalsIgnoreCase(unplannedPolicyMappingSection))
 	    			continue; 
 	    		String[] vars1 = null;
 		 	    Vector vv1 = null;
  		 	    synchronized (policySection) {
 	    			vars1 = maintenanceFilePointer.getVariables(subject);
 	    			vv1 = maintenanceFilePointer.getAllValues(subject);
 	    		}
 	    		int size1 = vars1.length;
 	    		// A section with no keys contributes no header line.
 	    		if (size1 > 0)
 	    			maintenanceInfo.add("[" + subject + "]");
 	    		for (int j=0;j<size1;j++) {
 	    			String key = vars1[j];
 	    			String value = (String)vv1.get(j);
 	    			maintenanceInfo.add(key + "=" + value);
 	    		}
 	    	}
		}
		return maintenanceInfo;
	}
	//	----------------------------------------------------------------------------
	//	Returns the upper-cased name prefixes of wildcard maintenance entities
	//	----------------------------------------------------------------------------
	public List getWildCardMaintenanceTestPatterns() {
		// On a cache hit the shared pattern list itself is returned, not a copy.
		checkForUpdate();
		ArrayList patternList = new ArrayList();
		String patterns = "";
		try {
			//No need to read INI file else return already available data
			if (wildCardMaintenanceTestPatterns != null && wildCardMaintenanceTestPatterns.size() > 0) {
				return wildCardMaintenanceTestPatterns;
			}
			
			String str = "";
			
			synchronized (policySection) {
				// An absent value leaves patterns null and yields an empty list. Because an empty
				// list doesn't count as cached, the key is reread on every later call.
				patterns = maintenanceFilePointer.getValue("MISC_ARGS","WildcardMaintenanceTestPatterns");
			}
			// An empty configured value falls back to the built-in comma list of prefixes.
			if(patterns != null && patterns.length()<=0){
				patterns = "Vmg,Vsg,XDVD,VD,Vs,Vm";  //Default patterns when the configured value is empty
			}
			if (patterns != null && patterns.length() > 0) {
			    StringTokenizer st = new StringTokenizer(patterns,",");
			    while (st.hasMoreTokens()) {
			    	str = st.nextToken();
			    	if(str!= null){
			    		// Entries are upper-cased but not trimmed. A space after a comma therefore
			    		// becomes part of the prefix, and that prefix only matches names that
			    		// begin with the same space.
			    		str = str.toUpperCase();
			    	}
			    	patternList.add(str);
			    }
			}
		}catch (Throwable e) {
			// After an error, the entries collected so far still replace the cached list below.
			e.printStackTrace();
		}
		
		synchronized (policySection) {
			wildCardMaintenanceTestPatterns = patternList;
		}
		return patternList;
	}
	//	----------------------------------------------------------------------------
	//	Returns the set of entity names listed as wildcard maintenance tests
	//	----------------------------------------------------------------------------
	public HashSet getWildCardMaintenanceTestList() {
		checkForUpdate();
		HashSet testHash = new HashSet();
		String tempTest = "";
		try {
			//No need to read INI file else return already available data
			if (wildCardMaintenanceTests != null && wildCardMaintenanceTests.size() > 0) {
				// A cache hit returns a clone, so callers can't alter the shared set through the
				// returned object.
				testHash = (HashSet)(wildCardMaintenanceTests.clone());
				return testHash;
			}
			
			String str = "";
			
			synchronized (policySection) {
				// Tokens are stored exactly as written, untrimmed and case-sensitive, because that
				// is how the caller's contains test compares names.
				tempTest = maintenanceFilePointer.getValue("MISC_ARGS","WildCardMaintenanceTests");
			}
			
			if (tempTest != null && tempTest.length() > 0) {
				StringTokenizer st = new StringTokenizer(tempTest,",");
			    
				while (st.hasMoreTokens()) {
			    	str = st.nextToken();
			    	testHash.add(str);
			    }
			}
		}catch (Throwable e) {
			e.printStackTrace();
		}
		
		synchronized (policySection) {
			wildCardMaintenanceTests = testHash;
		}
		
		// After a reread the shared set itself is returned, whereas a cache hit returns a clone.
		return wildCardMaintenanceTests;
	}
	 public String replaceStringWithEquals(String check){
 	  	 // Replaces every '=' with '|equ|', so a=b=c becomes a|equ|b|equ|c. Null input throws
 	  	 // NullPointerException.
 	  	 return check.replace("=", "|equ|");
 	  }

}
