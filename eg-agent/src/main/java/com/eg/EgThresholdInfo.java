/*
 * Loads threshold definitions from an INI-style threshold file into static concurrent maps and
 * answers lookups for threshold attributes, measures, priorities and alarm policies. There are
 * five sections: default thresholds per test, user (specific) thresholds per test and instance,
 * descriptor thresholds per instance and descriptor, default descriptor thresholds per test and
 * descriptor, and alarm policies. A reload builds fresh maps and assigns them whole, so readers
 * see either the old map or the new one. Most lookups first call checkForUpdate, which compares
 * the file's modification time and size with stored snapshots and calls reinit when they differ.
 * Parsed results are cached in several maps, and an entry is stored only when lastUpdatedTime has
 * not moved since the lookup began. All file access and reloads lock on the static string
 * userThresholdsSectionName.
 */
package com.eg;

import com.egurkha.util.EgUtilities;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Nearly all state is static and shared by every instance; only threshType, strDescriptor and
 * saveStatus belong to an instance. threshType is rewritten by each attribute lookup to name the
 * source of its result ("Global", "Specific", "Descriptor", "Group~!~policy~!~group", "Default
 * descriptor", "Default", optionally followed by "~!~pattern"), so two concurrent lookups on one
 * instance overwrite each other's label.
 */
public class EgThresholdInfo {

	/**
	 * Static, so it is set by whichever constructor last ran. The one-argument constructor sets it
	 * only on the first construction in the JVM, while the two-argument constructor sets it every
	 * time.
	 */
	public static boolean isManager = false;
	public String threshType="";
	public String strDescriptor="";
	/**
	 * Passed to IniFile only when getThresholdHistory has to open the threshold file itself.
	 */
	private boolean saveStatus=false;
	/**
	 * Parsed threshold file. The manager keeps it open between reloads, while agent code paths set
	 * it to null after each read so the next read reopens the file. That is why every reader
	 * re-checks it for null under the lock.
	 */
	private static IniFile thresholdFilePtr;
	/**
	 * Agent-side reinit reads modification time and length straight from this File instead of
	 * going through IniFile.
	 */
	private static File thresholdFile=null;
	/**
	 * lastModifiedTime and lastSize are compared with the file's current values by checkForUpdate.
	 * lastUpdatedTime is the reload stamp that every cache writer compares against the value it
	 * captured before parsing.
	 */
	private static long lastModifiedTime;
	private static long lastUpdatedTime;
	private static long lastSize;
	private static String thresholdFileName=null;
	/**
	 * Test names taken from the default-thresholds section; getAllTests fills it lazily when it is
	 * null.
	 */
	private static String allTests[]=null;

	/**
	 * Cache built by getMeasurePriorities, mapping "test:measure", "test:instance:port:measure"
	 * and "test:instance:port#descriptor:measure" to a priority. It is reset to null on every
	 * reload.
	 */
	private static Hashtable measurePriorities=null;
	/**
	 * Per-test cache of String[] priorities, filled by getPrioritiesForTest and cleared on reload.
	 */
	private static ConcurrentHashMap testPriorities= new ConcurrentHashMap();
	/**
	 * Per-test cache of measure names. Readers get clones, so callers cannot alter the cached
	 * arrays.
	 */
	private static ConcurrentHashMap testMeasures=new ConcurrentHashMap();
	/**
	 * Alarm policy name to value. It is rebuilt whole on reload, and getAlarmPolicy adds entries
	 * read straight from the file.
	 */
	private static ConcurrentHashMap alarmPolicies=new ConcurrentHashMap();
	/**
	 * Cache of single-measure results (String[4]), keyed by the lookup key that produced them, for
	 * example "test:measure" or "test:instance:port:measure". It stores only the values, not their
	 * source, which is why cache hits recompute threshType where it matters.
	 */
	private static ConcurrentHashMap threshAttributes=new ConcurrentHashMap();
	/**
	 * Cache of whole-test results (ArrayList of String[4]), keyed by test, by
	 * "test:instance:port[#descriptor]", or by "test:descriptor".
	 */
	private static ConcurrentHashMap threshAttributesList=new ConcurrentHashMap();

	/**
	 * Cache of priorities returned by the getPriorityEvent overloads, keyed by the full lookup key
	 * ending in ":measure".
	 */
	private static ConcurrentHashMap priorEvent=new ConcurrentHashMap();
	private static EgSpecsInfo specsInfo=null;
	/**
	 * Modification time of the manager's info-group file; any change in it also triggers a reload
	 * in checkForUpdate.
	 */
	private static long infoGrpModified;
	private static String infoGrpFileName = null;
	private static EgServerGroupBean descGrp=null;
	private static EgTesterInfo testerInfo=null;
	/**
	 * Last seen modification stamp of the tester info. A newer stamp forces isGlobalThresholdTest
	 * to rebuild its map before the five-minute cache period ends.
	 */
	private static long testerModified;
	/**
	 * On the manager, checkForUpdate skips all file checks while less than threshCheckPeriod
	 * (10000 ms) has passed since lastCheckTime. For example, with the last check at t=1000 a call
	 * at t=8000 returns at once, while a call at t=12000 stats the files.
	 */
	private static long lastCheckTime = 0L;
	private static long threshCheckPeriod = 10000L;
	/**
	 * setUpdated advances recentUpdateTime and reinit copies it into lastUpdateCheckTime. While
	 * the two differ, the manager's fast path in checkForUpdate is bypassed.
	 */
	static public long recentUpdateTime = 0;
	static public long lastUpdateCheckTime = 0;
	/**
	 * Set only on the manager, from StoreAbsThresholdInDB in eg_services.ini. When true,
	 * isThreshReadFromIni always answers false.
	 */
	public static boolean storeAbsThreshInDb = false;

	/**
	 * Names of tests whose thresholds are global, together with their refresh stamp. They are
	 * rebuilt at most once per gloCacheTime (5 minutes) or when tester info changes.
	 */
	public static ArrayList alGlobalThresholdTests = new ArrayList();
	public static long lastGloThreshTime = 0;
	/**
	 * A distinct String object used only as the lock for rebuilding the global-test map, so that
	 * rebuild does not contend with the threshold-file lock.
	 */
	public static String gloSync=new String("glo");
	public static long gloCacheTime=5L*EgConfigInfo.msecPerMin;
	/**
	 * Set view of alGlobalThresholdTests (test name to TRUE) used for constant-time membership
	 * checks.
	 */
	public static ConcurrentHashMap gthresholdsMap=new ConcurrentHashMap();
	/**
	 * User (specific) thresholds, keyed "test:instance:port" or "test:instance". Each value is a
	 * comma list of "measure:kind:value:value:field:priority" entries.
	 */
	public static ConcurrentHashMap userThresholds=new ConcurrentHashMap();
	/**
	 * Descriptor thresholds, keyed "test:instance:port#descriptor". When a key is loaded, the
	 * marker 0eGHash1 inside it is turned back into '#'.
	 */
	public static ConcurrentHashMap descThresholds=new ConcurrentHashMap();
	/**
	 * Default descriptor thresholds, keyed "test:descriptor", where the descriptor may be a
	 * wildcard pattern containing '*'.
	 */
	public static ConcurrentHashMap globalDescThresholds=new ConcurrentHashMap();
	//key is test name and value is map of descriptor, value pair
	public static ConcurrentHashMap globalDescThresholdsByTest=new ConcurrentHashMap();
	/**
	 * Default thresholds keyed by test name alone. Unlike the other sections, a reload that finds
	 * this section empty keeps the previous map.
	 */
	public static ConcurrentHashMap defaultThresholds=new ConcurrentHashMap();


	/**
	 * Section names in the threshold file. userThresholdsSectionName also serves as the lock
	 * object for every file access and reload in this class.
	 */
	public static String defaultThresholdsSectionName="DEFAULT_THRESHOLDS";
	public static String userThresholdsSectionName="USER_THRESHOLDS";
	public static String descriptorThresholdsSectionName="DESCRIPTOR_THRESHOLDS";
	public static String globalDescThreshSectionName="DESCRIPTOR_DEFAULT_THRESHOLDS";
	public static String alarmPolicySectionName="ALARM_POLICY";
	public static String thresholdPolicySectionName="THRESHOLD_PARAMETERS";

	public static String infoGroupSectionName="THRESHOLDPOLICIES";


	public EgThresholdInfo(String mgr) {
		saveStatus=false;

		// Static state is loaded only once: the thresholdFileName null check makes later instances
		// reuse what the first instance loaded. Those later instances only set their own
		// saveStatus.
		synchronized(userThresholdsSectionName){
			if(thresholdFileName==null){
				// mgr must be non-null; any value other than "manager" selects agent mode.
				if( mgr.equals("manager")) {
					isManager = true;
				} else {
					isManager = false;
				}
				if ( isManager == false ) {
					thresholdFileName = new String(EgConfigInfo.egAgentConfigDir + EgConfigInfo.egThresholdConfigFile);
					descGrp = new EgServerGroupBean("agent");
					testerInfo = new EgTesterInfo("agent");
				} else {
					// The manager also tracks the info-group file, the tester info stamp and the
					// StoreAbsThresholdInDB switch. "true" or "yes" (any case) enables the switch,
					// any other non-empty value disables it, and a missing value leaves the
					// previous setting.
					thresholdFileName = new String(EgConfigInfo.egMgrConfigDir
												 + EgConfigInfo.egThresholdConfigFile);
					infoGrpFileName = EgInstallInfo.getInstallDir() + "/manager/config/eg_infogroup.ini";
					descGrp = new EgServerGroupBean();
					infoGrpModified = IniFile.getLastModified(infoGrpFileName);
					testerInfo = new EgTesterInfo("manager");
					testerModified = testerInfo.lastModified();
					IniFile iniFile = new IniFile(EgInstallInfo.getInstallDir() + "/manager/config/eg_services.ini");
					String absThreshStr = iniFile.getValue("MISC_ARGS", "StoreAbsThresholdInDB");
					if (absThreshStr != null && absThreshStr.length() > 0)
					{
						if (absThreshStr.equalsIgnoreCase("true") || absThreshStr.equalsIgnoreCase("yes"))
						{
							storeAbsThreshInDb = true;
						}
						else
						{
							storeAbsThreshInDb = false;
						}
					}
				}

				// Caches are cleared before the maps are reloaded, so no entry parsed from an
				// earlier file survives.
				allTests = null;
				measurePriorities = null;
				testPriorities.clear();
				testMeasures.clear();
				threshAttributes.clear();
				threshAttributesList.clear();
				priorEvent.clear();

				specsInfo = new EgSpecsInfo(mgr);

				if ( thresholdFile == null )
					thresholdFile = new File(thresholdFileName);

				// These snapshots are the baseline checkForUpdate compares against; taking them
				// before the load means a write during loading is seen as a change on the next
				// check.
				lastModifiedTime = lastModified();
				lastSize = lastSize();
				lastUpdatedTime = System.currentTimeMillis();

				if ( isManager ) {
					// The manager keeps this file object open for later reads, which is why its
					// reads never need to reopen the file.
					thresholdFilePtr = new IniFile(thresholdFileName,false);

					setUserAndDescThresholds();

					// Names and values come back as two parallel collections paired by index. The
					// map is filled privately and then assigned in one step, so readers never see
					// a partly filled policy map.
					ConcurrentHashMap tempAlarmPolicies=new ConcurrentHashMap();
					String[] alarmPolicysArray = thresholdFilePtr.getVariables( alarmPolicySectionName );
					Vector alarmPolicysValArray = thresholdFilePtr.getAllValues(alarmPolicySectionName);
					for( int k = 0; k < alarmPolicysArray.length; k++ ){
						tempAlarmPolicies.put(alarmPolicysArray[k] , (String) alarmPolicysValArray.get(k));
					}
					alarmPolicies=tempAlarmPolicies;
				}else{
					// The agent variant also loads alarm policies and allTests and then drops the
					// file object.
					setUserAndDescThresholds(true);
				}
			}
		}
	}

	/**
	 * Unlike the one-argument constructor, this one reloads all static state every time it runs,
	 * whether or not another instance has already loaded it. saveStatus is kept for
	 * getThresholdHistory.
	 */
	public EgThresholdInfo(String mgr, boolean saveStatus) {
		this.saveStatus=saveStatus;

		synchronized(userThresholdsSectionName){
		if( mgr.equals("manager")) {
			isManager = true;
		} else {
			isManager = false;
		}
		if ( isManager == false ) {
			thresholdFileName = new String(EgConfigInfo.egAgentConfigDir + EgConfigInfo.egThresholdConfigFile);
			descGrp = new EgServerGroupBean("agent");
			testerInfo = new EgTesterInfo("agent");
		} else {
			thresholdFileName = new String(EgConfigInfo.egMgrConfigDir
										 + EgConfigInfo.egThresholdConfigFile);
			infoGrpFileName = EgInstallInfo.getInstallDir() + "/manager/config/eg_infogroup.ini";
			descGrp = new EgServerGroupBean();
			infoGrpModified = IniFile.getLastModified(infoGrpFileName);
			testerInfo = new EgTesterInfo("manager");
			// The services file is read only here to pick up StoreAbsThresholdInDB; the same value
			// rules apply as in the other constructor.
			IniFile iniFile = new IniFile(EgInstallInfo.getInstallDir() + "/manager/config/eg_services.ini");
			/* gets value of StoreAbsolutethreshold */
			String absThreshStr = iniFile.getValue("MISC_ARGS", "StoreAbsThresholdInDB");
			if (absThreshStr != null && absThreshStr.length() > 0)
			{
				if (absThreshStr.equalsIgnoreCase("true") || absThreshStr.equalsIgnoreCase("yes"))
				{
					storeAbsThreshInDb = true;
				}
				else
				{
					storeAbsThreshInDb = false;
				}
			}
			iniFile = null;

		}


		if ( thresholdFile == null )
			thresholdFile = new File(thresholdFileName);


		lastModifiedTime = lastModified();
		lastSize = lastSize();
		// The snapshot, cache reset and load steps below match the one-argument constructor, so
		// both modes start from empty caches.
		specsInfo = new EgSpecsInfo(mgr);
			lastUpdatedTime = System.currentTimeMillis();

			allTests = null;
		measurePriorities = null;
		testPriorities.clear();
		testMeasures.clear();
			threshAttributes.clear();
			threshAttributesList.clear();
			priorEvent.clear();

			if ( isManager ) {
		            thresholdFilePtr = new IniFile(thresholdFileName,false);

					setUserAndDescThresholds();
				String[] alarmPolicysArray = thresholdFilePtr.getVariables( alarmPolicySectionName );
				Vector alarmPolicysValArray = thresholdFilePtr.getAllValues(alarmPolicySectionName);

				ConcurrentHashMap tempAlarmPolicies=new ConcurrentHashMap();
				for( int k = 0; k < alarmPolicysArray.length; k++ ){
				tempAlarmPolicies.put(alarmPolicysArray[k] , (String) alarmPolicysValArray.get(k));
				}
				alarmPolicies=tempAlarmPolicies;
	}else{
				setUserAndDescThresholds(true);

			}

		}
	}


	/**
	 * Replaces every non-overlapping occurrence of pattern, scanning left to right. The input is
	 * returned unchanged when it is null, when pattern is null or empty, when replace is null, or
	 * when nothing matches. For example, replace("a#b#c", "#", "0eGHash1") gives
	 * "a0eGHash1b0eGHash1c".
	 */
	public static String replace(String str, String pattern, String replace){
        if(str == null ||  pattern == null || pattern.length() == 0 || replace == null){
            return str;
        }

		String Str = str;
		int s = 0;
		int e = 0;

		if(Str.indexOf(pattern,s)>=0){

			int pattlen=pattern.length();
			int replen1=replace.length()-pattlen;

			if(replen1 < 0)replen1=0;

			// Initial capacity allows for about sixteen matches' worth of growth; StringBuilder
			// expands beyond that if needed.
			int capacity=str.length()+replen1*16;
			StringBuilder result = new StringBuilder(capacity);

		    while((e = Str.indexOf(pattern, s)) >= 0)
		    {
		        // Copies the untouched text between the previous match end s and this match start
		        // e, then the replacement. Advancing s by the pattern length means matches never
		        // overlap.
		        result.append(str, s, e);
		        result.append(replace);
		        s = e+pattlen;
		    }
		    result.append(str, s, str.length());
		    return result.toString();
		}

		return str;

    }

	/**
	 * Deduplicates in place through a HashSet, so element order is not kept. The same list object
	 * is returned, and null or empty input is returned as is.
	 */
	static ArrayList removeDuplicates(ArrayList vector){

		if(vector==null || vector.size()==0)
			return vector;

		Set set = new HashSet(vector);

		vector.clear();
		vector.addAll(set);

		return vector;

	}
	/**
	 * Vector variant with the same rules: in place, order not kept, same object returned.
	 */
	static Vector removeDuplicates(Vector vector){

		if(vector==null || vector.size()==0)
			return vector;

		Set set = new HashSet(vector);

		vector.clear();
		vector.addAll(set);

		return vector;

	}

	/**
	 * Reloads the descriptor, user, default descriptor and default sections. For each section it
	 * reads the names and then the values, each under the lock, and builds a fresh map outside the
	 * lock before assigning it. Names and values are paired by index. Every step re-opens the file
	 * object if it is null, because agent code can drop it between steps.
	 */
	private void setUserAndDescThresholds(){


		String[] descThreshArray ;
		String[] userThreshArray;
		String[] globDescThreshArray;
		String[] defaultThreshArray;

		synchronized(userThresholdsSectionName){

		if(thresholdFilePtr==null){
			getNewThresholdFile();
		}

		descThreshArray= thresholdFilePtr.getVariables(descriptorThresholdsSectionName);

		}


		if (descThreshArray!=null && descThreshArray.length>0){

			Vector descThreshValArray;

			synchronized(userThresholdsSectionName){

		if(thresholdFilePtr==null){
			getNewThresholdFile();
		}

		descThreshValArray = thresholdFilePtr.getAllValues(descriptorThresholdsSectionName);

			}

		if(descThreshValArray!=null && descThreshValArray.size()>0){

			ConcurrentHashMap tempdescThresholds = new ConcurrentHashMap();

			for( int k = 0; k < descThreshArray.length; k++ ) {
				String dtk=descThreshArray[k];
				// Descriptors that contained '#' are written with the marker 0eGHash1 so that '#'
				// can separate instance from descriptor in the key. Here the marker is turned back
				// into '#' so map keys hold the real character.
				if(dtk.indexOf("0eGHash1")>-1)
					dtk=replace(dtk,"0eGHash1","#");
				tempdescThresholds.put(dtk,(String)descThreshValArray.get(k));
			}
			descThresholds = tempdescThresholds;

		}else{
			// A section with names but no values, or with no names at all, gives an empty map
			// rather than keeping stale entries.
			descThresholds = new ConcurrentHashMap();
		}

		}else{
			descThresholds = new ConcurrentHashMap();
		}


		synchronized(userThresholdsSectionName){

		if(thresholdFilePtr==null){
			getNewThresholdFile();
		}

		userThreshArray = thresholdFilePtr.getVariables( userThresholdsSectionName );
			}

		if(userThreshArray!=null && userThreshArray.length>0){

			Vector userThreshValArray;

			synchronized(userThresholdsSectionName){

			if(thresholdFilePtr==null){
			getNewThresholdFile();
		}

		userThreshValArray = thresholdFilePtr.getAllValues( userThresholdsSectionName );

			}

		if(userThreshValArray!=null && userThreshValArray.size()>0){

			ConcurrentHashMap tempuserThresholds = new ConcurrentHashMap();
			for( int k = 0; k < userThreshArray.length; k++ ) {
				tempuserThresholds.put(userThreshArray[ k ] , (String)userThreshValArray.get(k));
			}

			userThresholds = tempuserThresholds;

		}else{
			userThresholds = new ConcurrentHashMap();
		}

		}else{
			userThresholds = new ConcurrentHashMap();
		}



		synchronized(userThresholdsSectionName){

		if(thresholdFilePtr==null){
			getNewThresholdFile();
		}

		globDescThreshArray = thresholdFilePtr.getVariables(globalDescThreshSectionName);
			}

		if(globDescThreshArray!=null && globDescThreshArray.length>0){

			Vector globDescThreshValArray;

			synchronized(userThresholdsSectionName){

			if(thresholdFilePtr==null){
			getNewThresholdFile();
		}

		globDescThreshValArray = thresholdFilePtr.getAllValues(globalDescThreshSectionName);
			}

		if(globDescThreshValArray!=null && globDescThreshValArray.size()>0){

			ConcurrentHashMap tempglobalDescThresholds = new ConcurrentHashMap();
			ConcurrentHashMap tempglobalDescThresholdsByTest = new ConcurrentHashMap();
			for( int k = 0; k < globDescThreshArray.length; k++ ) {
				String globvals = (String)globDescThreshValArray.get(k);
				tempglobalDescThresholds.put(globDescThreshArray[ k ] , globvals);
				// Also indexes each key by test. The key is split at the first ':' into test and
				// descriptor, so "T:disk*" files its value under test "T" with descriptor "disk*".
				// Keys without ':' appear only in the flat map.
				int esCharIndex = globDescThreshArray[ k ].indexOf(":");
				if(esCharIndex >=0){
					String testName = globDescThreshArray[ k ].substring(0,esCharIndex);
					String desc = globDescThreshArray[ k ].substring(esCharIndex + 1);
					HashMap descValMap = (HashMap)tempglobalDescThresholdsByTest.get(testName);
					if(descValMap == null){
						descValMap = new HashMap();
						tempglobalDescThresholdsByTest.put(testName,descValMap);
					}
					descValMap.put(desc, globvals);

				}

			}
			globalDescThresholds = tempglobalDescThresholds;
			globalDescThresholdsByTest = tempglobalDescThresholdsByTest;

		}else{
			globalDescThresholds = new ConcurrentHashMap();
			globalDescThresholdsByTest = new ConcurrentHashMap();
		}

		}else{
			globalDescThresholds = new ConcurrentHashMap();
			globalDescThresholdsByTest = new ConcurrentHashMap();
		}


		synchronized(userThresholdsSectionName){

		if(thresholdFilePtr==null){
			getNewThresholdFile();
		}

		defaultThreshArray = thresholdFilePtr.getVariables(
		defaultThresholdsSectionName);

		}

		// When the default section is empty or unreadable, defaultThresholds is left as it was.
		if(defaultThreshArray!=null && defaultThreshArray.length>0){

			Vector defaultThreshValArray;

			synchronized(userThresholdsSectionName){

			if(thresholdFilePtr==null){
			getNewThresholdFile();
		}

		defaultThreshValArray = thresholdFilePtr.getAllValues(defaultThresholdsSectionName);
				}

		if(defaultThreshValArray!=null && defaultThreshValArray.size()>0){

			ConcurrentHashMap tempdefaultThresholds = new ConcurrentHashMap();

			for( int k = 0; k < defaultThreshArray.length; k++ ) {
				tempdefaultThresholds.put(defaultThreshArray[ k ] , (String)defaultThreshValArray.get(k));
			}

			defaultThresholds = tempdefaultThresholds;
		}

		}


	}

	/**
	 * Lazily opens the threshold file. The null test is repeated under the lock so concurrent
	 * callers open it only once.
	 */
	private void getNewThresholdFile(){
		synchronized(userThresholdsSectionName){
		if(thresholdFilePtr==null){
		thresholdFilePtr=new IniFile(thresholdFileName,false);
	}
	}
	}

	/**
	 * Runs the common four-section load and then also loads alarm policies and allTests, which is
	 * what both agent load paths call. On the agent the file object is dropped at the end, so the
	 * next read opens a fresh copy of the file.
	 */
	private void setUserAndDescThresholds(boolean notIsManager){

		setUserAndDescThresholds();

		String[] alarmPolicysArray;
		Vector alarmPolicysValArray;

		synchronized(userThresholdsSectionName){

		if(thresholdFilePtr==null){
			getNewThresholdFile();
		}

		alarmPolicysArray = thresholdFilePtr.getVariables( alarmPolicySectionName);

		alarmPolicysValArray = thresholdFilePtr.getAllValues(alarmPolicySectionName);
		}
		ConcurrentHashMap tempAlarmPolicies=new ConcurrentHashMap();
		for( int k = 0; k < alarmPolicysArray.length; k++ ){
			tempAlarmPolicies.put(alarmPolicysArray[k] , (String) alarmPolicysValArray.get(k));
		}

		alarmPolicies=tempAlarmPolicies;

		synchronized(userThresholdsSectionName){

		if(thresholdFilePtr==null){
			getNewThresholdFile();
		}

		allTests = thresholdFilePtr.getVariables(defaultThresholdsSectionName);

		if(!isManager){
			thresholdFilePtr=null;
		}
		}

	}


    /**
     * Opens the manager's file with saveStatus true and rewrites the default, user and descriptor
     * sections into the multi-level form.
     */
    public static void main(String[] args) {

		EgThresholdInfo  eg_aa = new EgThresholdInfo("manager",true);

		eg_aa.addMultiThresholdsSupport();
    }

	/**
	 * Converts three sections while holding the lock throughout and then writes the file once.
	 * This keeps other readers from seeing a partly rewritten file object.
	 */
	public void addMultiThresholdsSupport(){

		synchronized(userThresholdsSectionName){

		addMultiThresholdsSupportFor(defaultThresholdsSectionName);

		addMultiThresholdsSupportFor(userThresholdsSectionName);

		addMultiThresholdsSupportFor(descriptorThresholdsSectionName);

		thresholdFilePtr.saveFile();

		if(!isManager){
			thresholdFilePtr=null;
		}
		}

	}

	/**
	 * Rebuilds the set of global-threshold tests when more than gloCacheTime has passed or the
	 * tester info stamp is newer, using a check, lock and re-check so only one thread rebuilds.
	 * Between rebuilds the answer is a plain map lookup. A null list from tester info produces an
	 * empty set, so no test is treated as global.
	 */
	public boolean isGlobalThresholdTest(String test){
		long currentTime = 0;
		long ltestModified = testerInfo.lastModified();
		currentTime =  System.currentTimeMillis();
		if((currentTime - lastGloThreshTime)> gloCacheTime || (ltestModified > testerModified)){
			synchronized(gloSync){
				currentTime =  System.currentTimeMillis();
				if(((currentTime - lastGloThreshTime)>gloCacheTime) || (ltestModified > testerModified)){

						// The stamp is set before the reload and set again after it, so the
						// five-minute period counts from the end of the rebuild.
						lastGloThreshTime = currentTime;
						alGlobalThresholdTests = testerInfo.getGlobalThresholds();
						if(alGlobalThresholdTests != null){

							ConcurrentHashMap gthresholds = new ConcurrentHashMap();
							for (int i=0;i<alGlobalThresholdTests.size();i++){
								gthresholds.put((String)alGlobalThresholdTests.get(i),new Boolean(true));
							}
							gthresholdsMap = gthresholds;

						}else{

							gthresholdsMap = new ConcurrentHashMap();
						}
					lastGloThreshTime =  System.currentTimeMillis();

					testerModified = testerInfo.lastModified();

				}
			}
		}

		return gthresholdsMap.containsKey(test);

	}

	// converts single-valued absolute/relative thresholds of a section into the High/Medium/Low format
	public void addMultiThresholdsSupportFor(String sectionName){

		// Within this method each entry must have at least six colon-separated fields, or
		// nextToken throws. The second field is the threshold kind (absolute, relative, or another
		// value), and the level named by the sixth field decides which slot the values move into.
		String[] thrKeys;
		Vector thrVals;

		synchronized(userThresholdsSectionName){

		if(thresholdFilePtr==null){
			getNewThresholdFile();
		}

		thrKeys = thresholdFilePtr.getVariables( sectionName);

		thrVals = thresholdFilePtr.getAllValues(sectionName);
		}

		Vector keyVals = new Vector();
		Vector encodedkeyVals = new Vector();


		if(thrKeys!=null){

		// Each entry is "measure:kind:value:v2:v3:level". Entries whose third field already holds
		// '/' are in the new form and are skipped, so running this twice does not convert them
		// twice. A skipped entry is kept in the rewritten value as it is.
		for( int k = 0; k < thrKeys.length; k++ ){

			// Keys and values are read as two parallel collections and paired by index k.
			String thrVals1 = (String)thrVals.get(k);

			StringTokenizer testStr = new StringTokenizer(thrVals1, ",");

			String convertedThresh = "";
			while(testStr.hasMoreTokens()){
				String testStr1 = testStr.nextToken().trim();
				StringTokenizer testStr2 = new StringTokenizer(testStr1, ":");
				String meas = testStr2.nextToken().trim();
				String low = testStr2.nextToken().trim();
				String high = testStr2.nextToken().trim();
				if(high.indexOf('/')>=0){
					convertedThresh = convertedThresh+testStr1+",";
					continue;
				}
				String pri10 = testStr2.nextToken().trim();
				String pri20 = testStr2.nextToken().trim();
				String pri3 = testStr2.nextToken().trim();

				// Kinds other than absolute and relative keep their values; only the level field
				// is rewritten to HML.
				if(!low.equalsIgnoreCase("absolute") && !low.equalsIgnoreCase("relative")){
					pri3 = "HML";
				}else if(pri3.equalsIgnoreCase("High")){
					if(!pri10.equals("-1")){
						pri10=pri10+"/-/-";
					}
					if(!high.equals("-1")){
						high=high+"/-/-";
					}
					pri3 = "HML";
				}else if(pri3.equalsIgnoreCase("Medium")){
					if(!pri10.equals("-1")){
						pri10="-/"+pri10+"/-";
					}
					if(!high.equals("-1")){
						high="-/"+high+"/-";
					}
					pri3 = "HML";
				}else if(pri3.equalsIgnoreCase("Low")){
					if(!pri10.equals("-1")){
						pri10="-/-/"+pri10;
					}
					if(!high.equals("-1")){
						high="-/-/"+high;
					}
					pri3 = "HML";
				}

				convertedThresh = convertedThresh+meas+":"+low+":"+high+":"+pri10+":"+pri20+":"+pri3+",";

			}

			// Drops the comma added after the last entry, so a value with entries a and b is
			// written back as "a,b".
			if(convertedThresh.endsWith(",")){
				convertedThresh=convertedThresh.substring(0, convertedThresh.length()-1);
			}

			keyVals.add(thrKeys[k]);
			encodedkeyVals.add(convertedThresh);

		}

		if(keyVals.size()>0){

				synchronized(userThresholdsSectionName){

				// All keys are written back in one call, including entries that were already in
				// the new form and kept as they were.
				thresholdFilePtr.setValues(sectionName,keyVals,encodedkeyVals,false);

		}
		}

			}

	}


	public String[] getUserThresholds(){
		return getUserThresholds(true);
	}
	/**
	 * Pass false when the caller has just refreshed (as getMeasurePriorities does), to avoid a
	 * second update check. Keys come out in the map's iteration order.
	 */
	public String[] getUserThresholds(boolean check){
		if(check){
			checkForUpdate();
		}
		Enumeration localenum = userThresholds.keys();
		ArrayList thresholdList = new ArrayList();
		while(localenum.hasMoreElements()){
			String temp = (String)localenum.nextElement();
			thresholdList.add(temp);
		}
		String thresh[] = new String[thresholdList.size()];
		for(int i=0;i< thresh.length;i++){
			thresh[i] = (String)thresholdList.get(i);
		}
		return thresh;
	}
	/**
	 * Returns null for a null or empty key and "" when no entry exists. When the part before the
	 * first ':' names a global-threshold test, the test's default value is returned instead, so
	 * "T:h:NULL" for a global test T gives T's default value.
	 */
	public String getUserThresholdValue(String key){
		checkForUpdate();
		String defaultThresh = "";
			if((key == null) || key.length() == 0){
				return null;
			}
			int sepIndex = key.indexOf(":");
			if(sepIndex > 0) {
				String test = key.substring(0,sepIndex);
				if( isGlobalThresholdTest(test)){
					defaultThresh = getDefaultThresholdValue(test);
					return defaultThresh;
				}
			}
			defaultThresh =  (String)userThresholds.get(key);
			if(defaultThresh == null)
				return "";
			else
				return defaultThresh;
	}
	public HashMap getDescDefaultThresholdsByTest(String test){
		return getDescDefaultThresholdsByTest(test,true);
	}
	/**
	 * Returns the descriptor-to-value map for one test, or null when the test has no default
	 * descriptor thresholds. The map returned is the shared inner map, not a copy.
	 */
	public HashMap getDescDefaultThresholdsByTest(String test,boolean check){
		if(check){
			checkForUpdate();
		}
		return (HashMap)globalDescThresholdsByTest.get(test);

	}
	public String[] getDescDefaultThresholds(){
		return getDescDefaultThresholds(true);
	}
	/**
	 * Keys are returned decoded, so "T:a|fslash|b" is reported as "T:a/b".
	 */
	public String[] getDescDefaultThresholds(boolean check){
		if(check){
			checkForUpdate();
		}
		Enumeration localenum = globalDescThresholds.keys();
		ArrayList thresholdList = new ArrayList();
		while(localenum.hasMoreElements()){
			String temp = decodeSecurityChar((String)localenum.nextElement());
			thresholdList.add(temp);
		}
		String thresh[] = new String[thresholdList.size()];
		for(int i=0;i< thresh.length;i++){
			thresh[i] = (String)thresholdList.get(i);
		}
		return thresh;
	}
	/**
	 * Falls back to the encoded form of everything after the first ':'. A lookup for "T:a/b" that
	 * misses therefore retries "T:a|fslash|b", which matches keys stored with encoded characters.
	 */
	public String getDescDefaultThresholdValue(String key){
		checkForUpdate();
		String defaultThresh = "";
			if((key == null) || key.length() == 0){
				return null;
			}
			int sepIndex = key.indexOf(":");
			if(sepIndex > 0) {
				String test = key.substring(0,sepIndex);
				if( isGlobalThresholdTest(test)){
					defaultThresh = getDefaultThresholdValue(test);
					return defaultThresh;
				}
			}
			defaultThresh = (String)globalDescThresholds.get(key);
			if(defaultThresh == null){
				//may be this is because of the security characters
				sepIndex = key.indexOf(":");
				if(sepIndex!=-1){
					String descriptor = key.substring(sepIndex+1);
					descriptor = encodeSecurityChar(descriptor);
					key = key.substring(0,sepIndex)+":"+descriptor;
				}
				defaultThresh = (String)globalDescThresholds.get(key);

			}
			if(defaultThresh == null)
				return "";
			else
				return defaultThresh;

	}
	/**
	 * Passing m as true skips the global-test redirect, so the caller gets the descriptor default
	 * even for a global test.
	 */
	public String getDescDefaultThresholdValue(String key,boolean m){
		checkForUpdate();
		String defaultThresh = "";
		if((key == null) || key.length() == 0){
			return null;
		}
		if(!m){
			int sepIndex = key.indexOf(":");
			if(sepIndex > 0) {
				String test = key.substring(0,sepIndex);
				if( isGlobalThresholdTest(test)){
					defaultThresh = getDefaultThresholdValue(test);
					return defaultThresh;
				}
			}
		}
		defaultThresh = (String)globalDescThresholds.get(key);
		if(defaultThresh == null){
				//may be this is because of the security characters
				int sepIndex1 = key.indexOf(":");
				if(sepIndex1!=-1){
					String descriptor = key.substring(sepIndex1+1);
					descriptor = encodeSecurityChar(descriptor);
					key = key.substring(0,sepIndex1)+":"+descriptor;
				}
				defaultThresh = (String)globalDescThresholds.get(key);

			}
		if(defaultThresh == null)
			return "";
		else
			return defaultThresh;
	}
	public String[] getDefaultThresholds(){
		return getDefaultThresholds(true);
	}
	public String[] getDefaultThresholds(boolean check){
		if(check){
			checkForUpdate();
		}
		Enumeration localenum = defaultThresholds.keys();
		ArrayList thresholdList = new ArrayList();
		while(localenum.hasMoreElements()){
			String temp = (String)localenum.nextElement();
			thresholdList.add(temp);
		}
		String thresh[] = new String[thresholdList.size()];
		for(int i=0;i< thresh.length;i++){
			thresh[i] = (String)thresholdList.get(i);
		}
		return thresh;
	}
	/**
	 * Returns null, not "", when the test has no default entry.
	 */
	public String getDefaultThresholdValue(String test){
		checkForUpdate();
		return (String)defaultThresholds.get(test);
	}

	public String[] getDescThresholds(){
		return getDescThresholds(true);
	}
	public String[] getDescThresholds(boolean check){
		if(check){
			checkForUpdate();
		}
		Enumeration localenum = descThresholds.keys();
		ArrayList thresholdList = new ArrayList();
		while(localenum.hasMoreElements()){
			String temp = decodeSecurityChar((String)(localenum.nextElement()));
			thresholdList.add(temp);
		}
		String thresh[] = new String[thresholdList.size()];
		for(int i=0;i< thresh.length;i++){
			thresh[i] = (String)thresholdList.get(i);
		}
		return thresh;
	}
	/**
	 * Looks up "test:instance:port#descriptor" in four steps. It tries the exact key, then the key
	 * with the descriptor re-encoded, then every wildcard descriptor of the same test that
	 * matches. It returns "" when nothing is found and the test default when the test is global.
	 */
	public String getDescThresholdValue(String key){
		checkForUpdate();
		String defaultThresh = "";
			if((key == null) || key.length() == 0){
				return null;
			}
			int sepIndex = key.indexOf(":");
			if(sepIndex > 0) {
				String test = key.substring(0,sepIndex);
				if( isGlobalThresholdTest(test)){
					defaultThresh = getDefaultThresholdValue(test);
					return defaultThresh;
				}
			}

			// The wildcard list gathers the text after '#' of every descriptor key for this test
			// that contains '*'. It is taken from a snapshot copy of the map so iteration is not
			// affected by a concurrent reload.
			String s1 = key.substring(0,sepIndex);
			ArrayList descs = new ArrayList();

			// descriptor keys of this test that hold wildcard patterns
			Enumeration ev = new ConcurrentHashMap(descThresholds).keys();
			 while(ev.hasMoreElements()){
				String dtest1 = (String) ev.nextElement();

				 if(dtest1!=null && dtest1.startsWith(s1+":") && dtest1.indexOf("*")!=-1){
					 String s2=dtest1.substring(dtest1.indexOf("#")+1);
					 descs.add(s2);
				 }

			}

			String val=(String)descThresholds.get(key);

			if(val==null){
				//may be this is because of the security characters
				int sepIndex1 = key.indexOf("#");
				if(sepIndex1!=-1){
					String descriptor = key.substring(sepIndex1+1);
					descriptor = encodeSecurityChar(descriptor);
					key = key.substring(0,sepIndex1)+"#"+descriptor;
				}
				val=(String)descThresholds.get(key);

			}

			// The first matching pattern that has a non-empty value wins. Patterns come from map
			// iteration order, so when several patterns match a descriptor, which one wins is not
			// fixed.
			if(val==null || val.length()==0){
				int hashIndex = key.indexOf("#");
				String val2=key.substring(0, hashIndex);
				String desc = key.substring(hashIndex+1);
				if(desc.indexOf("0eGHash1")>-1)
					desc=replace(desc,"0eGHash1","#");

				if(desc!=null && desc.length()>0 && descs!=null && descs.size()>0){
					for(int k=0;k<descs.size();k++){
						String tempdesc=(String)descs.get(k);
						if(EgUtilities.isMatch(decodeSecurityChar(desc),decodeSecurityChar(tempdesc))){
							String patternKey=val2+"#"+tempdesc;
							val=(String)descThresholds.get(patternKey);
							if(val!=null && val.length()>0){
								break;
							}
						}
					}
				}
			}

			if(val == null)
				return "";
			else
				return val;
	}

	/**
	 * Stat of the threshold file through IniFile; checkForUpdate compares this with the stored
	 * snapshot.
	 */
	public long lastModified() {
		return IniFile.getLastModified(thresholdFileName);
	}

	public long lastSize() {
		return IniFile.getLastSize(thresholdFileName);
	}

	/**
	 * Splits a level value at '/' and keeps empty parts, so "90/-/-" gives ["90","-","-"] and
	 * "a//b" gives ["a","","b"].
	 */
	public static String[] getBounds(String val){
		ArrayList list = myTokenizer(val,"/");
		String[] st = new String[list.size()];
		for(int i=0;i<list.size();i++){
			st[i] = (String)list.get(i);
		}
		return st;
	}

	// splits at every occurrence of sep, keeping empty tokens
	private static ArrayList myTokenizer(String in, String sep){
		// Null or empty input gives an empty list rather than one empty token. A string without
		// the separator gives a one-element list.
		if((in == null) || (in.length() == 0)){
		return (new ArrayList());
		}
		int s = 0, e = 0;
		ArrayList list = new ArrayList();

		if((e = in.indexOf(sep)) >= 0){
			while(e >= 0){
				list.add(in.substring(s, e));
				// The scan steps past one character per match, so this splitter assumes a
				// single-character separator; every caller here passes one.
				s = e+1;
				e = in.indexOf(sep, s);
			}
			list.add(in.substring(s));
		}else{
			list.add(in);
		}

		return list;
	}

	/**
	 * Splits each per-level threshold into a numeric bound and an sqc multiplier. It returns null
	 * for null input or when every level is "-" or "-1". Otherwise it returns two double arrays,
	 * bounds then multipliers, with -1 wherever a part is missing or not a number. For example,
	 * ["90&2*sqc","-","sqc"] gives bounds [90,-1,-1] and multipliers [2,-1,1].
	 */
	public static ArrayList parseSqc(String[] thresInp){

		if(thresInp==null)
			return null;

		boolean isSqcPresent=false;

		for(int k=0;k<thresInp.length;k++){

			if(thresInp[k].equals("-1") || thresInp[k].equals("-"))
				continue;
			else{
				isSqcPresent=true;
				break;
			}

		}

		if(!isSqcPresent)
			return null;


		ArrayList thresInfo=new ArrayList();
		double thresData[]=new double[thresInp.length];
		double sqcData[]=new double[thresInp.length];


		for(int k=0;k<thresInp.length;k++){

			thresData[k]=-1;
			sqcData[k]=-1;


			if(thresInp[k].equals("-") || thresInp[k].equals("-1")){
				continue;
			}

			// A level may hold a bound and an sqc part joined by '&', in either order. Levels with
			// more than two parts are left at -1 for both.
			ArrayList tk = myTokenizer(thresInp[k],  "&");

			int tksize=tk.size();

			if(tksize>0 && tksize<=2){

				String tk1=((String)tk.get(0)).trim();

				// "k*sqc" gives multiplier k, a bare "sqc" gives 1, and a multiplier that is not a
				// number gives -1.
				if(tk1.endsWith("sqc")){

					ArrayList ytk=myTokenizer(tk1,  "*");

					if(ytk.size()==1){

						sqcData[k]=1;
					}
					else{

						String sqc=((String)ytk.get(0)).trim();

						double sc=-1;

						try{
							sc =  Double.parseDouble(sqc);
						}
						catch( Exception e){
							sc=-1;
						}

						sqcData[k]=sc;
					}
				}else{

					double td=-1;

					try{
			         td =  Double.parseDouble(tk1);
					}
					catch( Exception e){
						td=-1;
					}

					thresData[k]=td;
				}

				// A second part writes into the same slot kind as its own form, so "2*sqc&90"
				// fills the same two arrays as "90&2*sqc".
				if(tksize>1){

					String tk2=((String)tk.get(1)).trim();

					if(tk2.endsWith("sqc")){

						ArrayList ytk=myTokenizer(tk2,  "*");


						if(ytk.size()==1){

							sqcData[k]=1;
						}
						else{
							String sqc=((String)ytk.get(0)).trim();

							double sc=-1;

							try{
								sc =  Double.parseDouble(sqc);
							}
							catch( Exception e){
								sc=-1;
							}

							sqcData[k]=sc;
						}
					}else{

						double td=-1;

						try{
							td =  Double.parseDouble(tk2);
						}
						catch( Exception e){
							td=-1;
						}

						thresData[k]=td;
					}

				}

			}

		}

		thresInfo.add(thresData);
		thresInfo.add(sqcData);

		return thresInfo;

	}
	/**
	 * Returns the sqc multiplier of the first level ending in "sqc", or -1 when none does or the
	 * input is null. For example, ["80","3*sqc"] gives 3.0 and a bare "sqc" gives 1. Unlike
	 * parseSqc, an unparsable multiplier here gives 1, not -1.
	 */
	public static double containsSqc(String[] thresInp){

		if(thresInp==null)
			return -1;

			for(int k=0;k<thresInp.length;k++){

				if(thresInp[k].endsWith("sqc")){

					ArrayList tk=myTokenizer(thresInp[k],  "*");

					if(tk.size()==1){

						return 1;
					}
					else{
						String sqc=((String)tk.get(0)).trim();

						double sc=-1;

						try{
							sc =  Double.parseDouble(sqc);
						}
						catch( Exception e){
							sc=1;
						}

						return sc;
					}
				}

			}

			return -1;

	}

	/**
	 * Reloads the thresholds when the files changed and returns true only when it did so. On the
	 * manager a pending super-manager change marker forces a check. Otherwise, with no pending
	 * setUpdated and less than 10 seconds since the last check, it returns false without touching
	 * the disk. On the agent every call stats the file.
	 */
	public boolean checkForUpdate() {
		boolean refreshInfoFlag = false;
		if(EgInstallInfo.isSuperManager && SmIniFile.modifyIniList.contains("eg_thresholds.ini"))
		{
			refreshInfoFlag = true;
		}
		//because this is called alot, make conditions fast and simple
		long cTime = System.currentTimeMillis();
		// The same test is repeated inside the lock because another thread may have finished a
		// check while this one waited.
		if(!refreshInfoFlag && isManager && (recentUpdateTime == lastUpdateCheckTime) && ((cTime - lastCheckTime) < threshCheckPeriod))
			return false;

		synchronized(userThresholdsSectionName){

			if(!refreshInfoFlag && isManager && (recentUpdateTime == lastUpdateCheckTime) && ((cTime - lastCheckTime) < threshCheckPeriod))
				return false;

			long twTemp = lastModified();
			long sizeTemp = lastSize();
			// The manager clears the super-manager marker, lets the server-group data refresh
			// itself, and also reloads when the info-group file changed. lastUpdateCheckTime
			// catches up only inside reinit, so after setUpdated each call keeps passing the fast
			// path until a reload happens.
			if(isManager){
				SmIniFile.modifyIniList.remove("eg_thresholds.ini");
				descGrp.checkForUpdate();
			if(( IniFile.getLastModified(infoGrpFileName) != infoGrpModified ) ||( twTemp != lastModifiedTime ) || (sizeTemp != lastSize)){
					// lastUpdatedTime is advanced after the reload, so any lookup that began
					// before it will not store its result in the caches.
					reinit();
				lastCheckTime = System.currentTimeMillis();
				lastUpdatedTime = System.currentTimeMillis();
				return true;
			}
			} else {
			if( twTemp != lastModifiedTime || sizeTemp != lastSize){
				reinit();
				lastCheckTime = System.currentTimeMillis();
				lastUpdatedTime = System.currentTimeMillis();
				return true;
			}
			}
			lastCheckTime = System.currentTimeMillis();
			return false;
		}
	}

	/**
	 * Marks a pending change for the manager so its next checkForUpdate skips the 10-second
	 * throttle; it always returns true.
	 */
	public static boolean setUpdated(){
		boolean result;
		synchronized(userThresholdsSectionName){
			recentUpdateTime = System.currentTimeMillis();
			result=true;
		}
		return result;
	}

	/**
	 * Clears every cache and reloads all sections and alarm policies under the lock, refreshing
	 * the file stat snapshots and tester info first. It does not move lastUpdatedTime;
	 * checkForUpdate does that after calling it.
	 */
	public void reinit() {

		synchronized(userThresholdsSectionName){

		if (!isManager){
					allTests = null;
			measurePriorities = null;
			testPriorities.clear();
					testMeasures.clear();
			threshAttributes.clear();
					threshAttributesList.clear();
			priorEvent.clear();

			// The agent takes its stats from the java.io.File object, while the manager branch
			// goes through IniFile.
			lastModifiedTime = thresholdFile.lastModified();
					lastSize = thresholdFile.length();

					testerInfo = new EgTesterInfo("agent");
					setUserAndDescThresholds(true);
		} else {
					allTests = null;
			measurePriorities = null;
			testPriorities.clear();
					testMeasures.clear();
			threshAttributes.clear();
					threshAttributesList.clear();
			priorEvent.clear();

			lastModifiedTime = lastModified();
					lastSize = lastSize();
					// The manager opens a fresh file object so the reload reads current contents
					// instead of the file object it held before.
					thresholdFilePtr = new IniFile(thresholdFileName);
					infoGrpModified = IniFile.getLastModified(infoGrpFileName);
				testerInfo = new EgTesterInfo("manager");
				setUserAndDescThresholds();

				String[] alarmPolicysArray = thresholdFilePtr.getVariables(
				alarmPolicySectionName);
				Vector alarmPolicysValArray = thresholdFilePtr.getAllValues(
				alarmPolicySectionName);

				ConcurrentHashMap tempAlarmPolicies=new ConcurrentHashMap();
				for( int k = 0; k < alarmPolicysArray.length; k++ ){
					tempAlarmPolicies.put(alarmPolicysArray[k] , (String) alarmPolicysValArray.get(k));
				}
				alarmPolicies=tempAlarmPolicies;
		}

			// Records that the update signalled by setUpdated has been applied, which lets the
			// manager's fast path in checkForUpdate work again.
			lastUpdateCheckTime = recentUpdateTime;
		}
	}

	public void release() {

	}

	/**
	 * Returns the cached test list, or fills it from the default-threshold keys. It returns null
	 * when no defaults are loaded, and in that case nothing is cached.
	 */
	public String[] getAllTests() {
		checkForUpdate();
		if (allTests != null)
			return allTests;

		synchronized(userThresholdsSectionName){

			String[] defaultThresholds=getDefaultThresholds(false);

			if(defaultThresholds==null || defaultThresholds.length==0)
				return null;

			allTests = defaultThresholds;

		return allTests;
		}

	}

	/**
	 * Builds one map of priorities across all three sections and caches it until the next reload.
	 * Default entries are keyed "test:measure". User entries are keyed
	 * "test:instance:port:measure", with ":NULL" added when the user key has no port. Descriptor
	 * entries are keyed by the decoded descriptor key plus ":measure". Later sections overwrite
	 * earlier ones on equal keys.
	 */
	public Hashtable getMeasurePriorities(){
		checkForUpdate();
		if(measurePriorities != null){
			return measurePriorities;
		}

		Hashtable temp = new Hashtable();

		String [] tests = getAllTests();
		if(tests==null){
			return temp;
		}
		if(tests.length==0){
			return temp;
		}

		for(int i=0;i<tests.length;i++){
			// Measures and priorities of a test are paired by index, since both are read from the
			// same comma list in order.
			String[] measures = getMeasurementsForTest(tests[i],true);
			String[] priorities = getPrioritiesForTest( tests[i] );
			for(int j=0;j<priorities.length;j++){
				temp.put(tests[i]+":"+measures[j], priorities[j]);
			}
		}


		String[] globalthreshkeys = getUserThresholds(false);

		for(int i=0;i<globalthreshkeys.length;i++){
			// The value is read with the original key before ":NULL" may be appended. For example,
			// a key "T:h" with value "cpu:absolute:90:80:0:High" becomes "T:h:NULL:cpu" mapped to
			// "High".
			String value = (String)userThresholds.get(globalthreshkeys[i]);
			int index=globalthreshkeys[i].indexOf(':');
			if(index>=0){
				// A single ':' means the user key has no port part, so ":NULL" is added to line up
				// with keys that carry one.
				if(globalthreshkeys[i].lastIndexOf(':')==index){
					globalthreshkeys[i]=globalthreshkeys[i]+":NULL";
				}
				ArrayList testStr1 = myTokenizer(value, ",");
				for(int k = 0; k < testStr1.size(); k++){
					String testStr2 = ((String)testStr1.get(k)).trim();
					int index1=testStr2.indexOf(':');


					if(index1>=0){
						String measure_name=testStr2.substring(0,index1);
						int index2=testStr2.lastIndexOf(':');
						if(index2>=0){
							String priority = testStr2.substring(index2+1);
							temp.put(globalthreshkeys[i]+":"+measure_name, priority);

						}

					}

				}

			}
		}

		String[] descthreshkeys = getDescThresholds(false);

		for(int i=0;i<descthreshkeys.length;i++){
			String orgkey=descthreshkeys[i];
			String value = (String)descThresholds.get(orgkey);
			// getDescThresholds returns decoded keys, so a miss is retried with the descriptor
			// after '#' encoded the way it is stored.
			if(value==null){

				//may be this is because of the security characters
				int sepIndex1 = orgkey.indexOf("#");
				if(sepIndex1!=-1){
					String descriptor = orgkey.substring(sepIndex1+1);
					descriptor = encodeSecurityChar(descriptor);
					orgkey = orgkey.substring(0,sepIndex1)+"#"+descriptor;
				}
				value=(String)descThresholds.get(orgkey);

			}
			ArrayList testStr1 = myTokenizer(value, ",");
			for(int k = 0; k < testStr1.size(); k++){
				String testStr2 = ((String)testStr1.get(k)).trim();
				int index=testStr2.indexOf(':');


				if(index>=0){
					String measure_name=testStr2.substring(0,index);
					int index1=testStr2.lastIndexOf(':');
					if(index1>=0){
						String priority = testStr2.substring(index1+1);
						temp.put(descthreshkeys[i]+':'+measure_name, priority);

					}

				}

			}


		}


		measurePriorities = temp;
		return temp;
	}

	/**
	 * Reads ThresholdHistory from the THRESHOLD_PARAMETERS section, opening the file with this
	 * instance's saveStatus if no file object is held. The file object is kept afterwards.
	 */
	public String getThresholdHistory(){
		String history;
		synchronized(userThresholdsSectionName){
		if(thresholdFilePtr==null){
			thresholdFilePtr=new IniFile(thresholdFileName,saveStatus);
		}
		history = thresholdFilePtr.getValue(thresholdPolicySectionName,"ThresholdHistory");
	}
		return history;
	}

	/**
	 * Priorities are the text after the last ':' of each entry in the test's default value. For
	 * example, "cpu:absolute:90:80:0:High,mem:relative:-1:-1:0:Low" gives ["High","Low"]. It
	 * returns null when the test has no default value. The cached array itself is returned, not a
	 * copy.
	 */
	public String[] getPrioritiesForTest(String test) {
		checkForUpdate();

		String[] tempp = (String[])testPriorities.get(test);
		if(tempp != null && tempp.length > 0){
			return tempp;
		}

		long lastUpdatedTimecheck = lastUpdatedTime;

		String value = (String)defaultThresholds.get(test);
	    if ((value == null)||value.equals(""))
			return null;

		ArrayList testStr1 = myTokenizer(value, ",");
		int size = testStr1.size();

		if (size == 0)
			return null;


		String[] priorities = new String[ size ];

		int i0=0;

		for(int k = 0; k < size; k++){
			String testStr2 = ((String)testStr1.get(k)).trim();
			int index=-1;
		    if((index = testStr2.lastIndexOf(":")) >= 0){

				priorities[i0] = new String( testStr2.substring( index + 1 ) );
				i0++;
			}
		}

		// Caches only when no reload happened while parsing, so a result built from the old maps
		// is never stored under the new ones.
		if(lastUpdatedTimecheck == lastUpdatedTime){
		testPriorities.put(test,priorities);
		}
		return priorities;
	}

	public String[] getMeasurementsForTest(String test){
		return getMeasurementsForTest(test,false);
	}

	/**
	 * This variant does no update check. On a miss it reloads and then reads the default value
	 * straight from the file, logging to the debug file when the test is still unknown.
	 * EgDummyTest is the only name exempt from that log. For example, "cpu:...,mem:..." gives
	 * ["cpu","mem"].
	 */
	public String[] getMeasurementsForTest(String test, int firstCall){
		if((test == null) || test.trim().length()==0 || test.equals("-1")){
			return null;
		}

		String[] temp = (String[])testMeasures.get(test);
		if(temp != null && temp.length > 0){
			// Callers get a copy so the cached array cannot be changed through the result.
			return temp.clone();
		}

		long lastUpdatedTimecheck = lastUpdatedTime;

	    String value = (String)defaultThresholds.get(test);
		if ((value == null) || value.length() == 0) {
				reinit();

				synchronized(userThresholdsSectionName){
					if(thresholdFilePtr==null){
						getNewThresholdFile();
					}

					value = thresholdFilePtr.getValue(defaultThresholdsSectionName,test);
					if(!isManager){
						thresholdFilePtr=null;
					}
				}

				if(value == null || value.length() == 0){

					if(!test.equalsIgnoreCase("EgDummyTest")){
					logToTmpFile("GET MEASURE RETURNS NULL for "+test);

					}

					return null;
				}
		}


		ArrayList testStr1 = myTokenizer(value, ",");
		int size = testStr1.size();

		if (size == 0){
			return null;
		}


		String[] meas;
		meas = new String[ size ];
		int k0 = 0;
		int indx1=-1;
		for(int k = 0; k < size; k++){
			String testStr2 = ((String)testStr1.get(k)).trim();
			indx1=testStr2.indexOf(':');
			if(indx1 != -1 ){
				meas[k0] = new String( testStr2.substring(0,indx1));
				k0++;
			}
		}


		temp = meas;
		if(lastUpdatedTimecheck == lastUpdatedTime){
		testMeasures.put(test,temp);
		}

		return temp.clone();

	}

	/**
	 * Pass true when the caller has already refreshed. On a miss this variant reloads and retries
	 * the in-memory map rather than reading the file directly.
	 */
	public String[] getMeasurementsForTest(String test, boolean fromGetMeasuresForTest){
		if((test == null) || test.trim().length()==0 || test.equals("-1")){
			return null;
		}
		if(!fromGetMeasuresForTest){
			checkForUpdate();
		}

		String[] temp3 = (String[])testMeasures.get(test);
		if(temp3 != null && temp3.length > 0){
			return temp3.clone();
		}

		long lastUpdatedTimecheck = lastUpdatedTime;

		String[] meas = null;
	String value = (String)defaultThresholds.get(test);
		if ((value == null) || value.length() == 0) {
			reinit();
		value = (String)defaultThresholds.get(test);

			if (value == null || value.length() == 0){

				if(!test.equalsIgnoreCase("EgDummyTest")){
					logToTmpFile("GET MEASURE RETURNS NULL for "+test);

				}

				return null;
			}
	}


		ArrayList temp = myTokenizer(value, ",");
		int size = temp.size();

		if (size == 0){
			return null;
		}

		meas = new String[ size ];
		int k0 = 0;
		int indx1=-1;
		for(int k = 0; k < temp.size(); k++){
			String testStr2 = ((String)temp.get(k)).trim();
			indx1=testStr2.indexOf(':');
			if(indx1 != -1 ){
				meas[k0] = new String( testStr2.substring(0,indx1));
				k0++;
			}
		}

		temp3 = meas;
		if(lastUpdatedTimecheck == lastUpdatedTime){
		testMeasures.put(test,temp3);
		}

		return temp3.clone();
	}



	public String getAlarmPolicy(String test){
		return getAlarmPolicy(test,true);
	}

	/**
	 * Returns the cached policy value, or reads it from the file and caches it when no reload
	 * intervened. A missing policy returns the string "NULL", which is not cached.
	 */
	public String getAlarmPolicy(String test, boolean check){
		if(check){
			checkForUpdate();
		}

		String ap=(String)alarmPolicies.get(test);

		if(ap!=null)
			return ap;

		long lastUpdatedTimecheck = lastUpdatedTime;

		String value;

		synchronized(userThresholdsSectionName){

		if(thresholdFilePtr==null){
			getNewThresholdFile();
		}

	    value = thresholdFilePtr.getValue(alarmPolicySectionName, test );

		if(!isManager){
			thresholdFilePtr=null;
		}
		}

		if ((value == null) || value.length() == 0){

				return "NULL";

			}
		if(lastUpdatedTimecheck == lastUpdatedTime){
			alarmPolicies.put(test,value);
		}

		return value;
	}

	/**
	 * Returns policy names straight from the file object rather than from alarmPolicies.
	 */
	public String[] getAllAlarmPolicies(){
		checkForUpdate();
		synchronized(userThresholdsSectionName){

		if(thresholdFilePtr==null){
			getNewThresholdFile();
		}

		String[] alarmPolicysArray = thresholdFilePtr.getVariables(
				alarmPolicySectionName);

		if(!isManager){
			thresholdFilePtr=null;
		}

			return alarmPolicysArray;

		}
	}



	public String[] getThresholdAttributes(String test, String measure, String instance,
											 String port,String dName,String key1){
		return getThresholdAttributes(test, measure, instance,
											 port,dName,key1,1);
	}

	/**
	 * Main single-measure lookup; it returns the four fields after the measure name and sets
	 * threshType. For a global test it uses the default descriptor or the test default. Otherwise
	 * the order is descriptor threshold (exact, encoded, decoded, raw, then wildcard), specific
	 * threshold, group policy, default descriptor, and finally test default. A value that exists
	 * but has no entry for the measure gives null instead of falling through. Mode 1 refreshes
	 * first; mode 0 does not.
	 */
	public String[] getThresholdAttributes(String test, String measure, String instance,
											 String port,String dName,String key1,int mode){

        if(key1 != null && key1.trim().length()>0 && key1.equalsIgnoreCase("NONE"))
			key1="";

		// '#' inside the descriptor is written as the marker 0eGHash1 so it cannot be taken for
		// the separator between instance and descriptor.
		if(key1.indexOf("#")>-1){
			key1=replace(key1,"#","0eGHash1");
		}
		if(mode==1)
			checkForUpdate();

		if(isGlobalThresholdTest(test)){
			threshType="Global";
			if(key1 != null && key1.length()>0){
				return getThresholdAttributesForGlobalDescriptor(test,measure,key1,mode);
			}
			return getThresholdAttributes(test, measure,0);
		}
		ArrayList descs = new ArrayList();
		boolean isPrintPort = specsInfo.isPortRelevantForTest(test,1);

		// A non-empty dName becomes part of the port, so port "80" with dName "db1" gives
		// "80:db1".
		if( dName != null && dName.length() > 0) {
			port = port + ":" + dName;
		}

		String hKey;
		StringBuffer innerBuffer = new StringBuffer(512);

		// hKey is "test:instance:port", or "test:instance:NULL" when the port does not matter for
		// the test. descKey adds "#descriptor". For example, T, h, 80, disk1 and cpu give hKey
		// "T:h:80", descKey "T:h:80#disk1" and cache key "T:h:80#disk1:cpu".
		synchronized(innerBuffer){
			innerBuffer.append(test);
			innerBuffer.append(":");
			innerBuffer.append(instance);
			if(isPrintPort){
				innerBuffer.append(":");
				innerBuffer.append(port);
			} else {
				innerBuffer.append(":NULL");
			}
			hKey = innerBuffer.toString();

			if( key1 != null && key1.trim().length() > 0 ) {
				innerBuffer.append("#");
				innerBuffer.append(key1);
			}
		}

		String descKey = innerBuffer.toString();

		StringBuffer keyBuffer = new StringBuffer(512);

		synchronized(keyBuffer){
			keyBuffer.append(descKey);
			keyBuffer.append(":");
			keyBuffer.append(measure);
		}

		// descriptor keys of this test that hold wildcard patterns
		Enumeration ev = new ConcurrentHashMap(descThresholds).keys();
		while(ev.hasMoreElements()){
			String dtest = (String) ev.nextElement();
			if(dtest!=null && dtest.startsWith(test+":") && dtest.indexOf("*")!=-1){
				descs.add(dtest.substring(dtest.indexOf("#")+1));
			}
		}

		String key = keyBuffer.toString();
		// The cache holds values but not their source, so a hit recomputes threshType by checking
		// descriptor keys, then user keys, then group policies, in the same precedence as a full
		// lookup.
		String[] temp = (String[])threshAttributes.get(key);
		if(temp != null && temp.length > 0){
			threshType="Specific";

			boolean _found=false;

			if(thresholdFileName!=null){

				ConcurrentHashMap descThresholds1=new ConcurrentHashMap(descThresholds);

				String[] descThreshArray = new String[descThresholds1.size()];

				Enumeration enu1 = descThresholds1.keys();
				int ki=0;
				while(enu1.hasMoreElements()){
					descThreshArray[ki]=(String) enu1.nextElement();
					ki++;
				}

				if(descThreshArray.length>0){

					for(int i=0;i<descThreshArray.length;i++){

						String orgkey=descThreshArray[i];

						String key2 = descKey;

						if(key2.indexOf("0eGHash1")>-1)
							key2=replace(key2,"0eGHash1","#");

						// Keys are compared in decoded form, so stored keys with encoded
						// characters still match the caller's plain descriptor.
						if(decodeSecurityChar(orgkey).equals(decodeSecurityChar(key2))){
							_found=true;
							threshType="Descriptor";
							break;
						}

						if(!_found){
							String desc = key1;
							if(desc!=null && desc.length()>0){
								if(desc.indexOf("0eGHash1")>-1)
									desc=replace(desc,"0eGHash1","#");

								for(int k=0;k<descs.size();k++){
									String tempdesc=(String)descs.get(k);
									if(EgUtilities.isMatch(decodeSecurityChar(desc),decodeSecurityChar(tempdesc))){
										_found=true;
										threshType="Descriptor~!~"+tempdesc;
										break;
									}
								}
							}
						}
					}
				}

				if(!_found){
					StringBuffer bf = new StringBuffer(512);
					bf.append(test);
					bf.append(":");
					bf.append(instance);

					ConcurrentHashMap userThresholds1=new ConcurrentHashMap(userThresholds);

					String[] userThreshArray=new String[userThresholds1.size()];

					Enumeration enu12 = userThresholds1.keys();
					int kh1=0;
					while(enu12.hasMoreElements()){
						userThreshArray[kh1]=(String) enu12.nextElement();
						kh1++;
					}

					for(int i1=0;i1<userThreshArray.length;i1++){

						String key2=userThreshArray[i1];

						// A user threshold counts whether it was saved with the port ("T:h:80") or
						// without it ("T:h").
						if(key2.equals(hKey) || key2.equals(bf.toString())){
							_found=true;
							threshType="Specific";
							break;
						}
					}
				}
			}

			if(!_found){
				boolean sFlag = specsInfo.isPortRelevantForTest(test, 1);
				String tempKey = instance;
				if(sFlag){
					tempKey = tempKey + ':' + port;
				}
				Vector sGroup;

				if(key1 != null && key1.length() > 0){
					// Group membership is looked up for the descriptor first and then for the
					// instance alone. Only the first group is used, and a descriptor-level policy
					// falls back to the group's test-level policy.
					sGroup = descGrp.getServerGroup(tempKey,test,key1,sFlag,true);
					if(sGroup == null || sGroup.size()==0){
						sGroup = descGrp.getServerGroup(tempKey,test,sFlag,true);
					}
				}else{
					sGroup = descGrp.getServerGroup(tempKey,test,sFlag,true);
				}

				boolean isDescPolicy = true;
				String keyTest = null;

				if(sGroup!=null && sGroup.size()>0){
					if(key1 != null && key1.length() > 0){
						keyTest = descGrp.getPolicyForTest((String)sGroup.get(0), test,key1);
						if(keyTest == null || keyTest.length()==0){
							isDescPolicy = false;
							keyTest = descGrp.getPolicyForTest((String)sGroup.get(0), test);
						}
					}else{
						isDescPolicy = false;
						keyTest = descGrp.getPolicyForTest((String)sGroup.get(0), test);
					}
				}

				if(keyTest!=null && keyTest.length()>0){
					threshType="Group~!~"+keyTest+"~!~"+(String)sGroup.get(0);
					if(isDescPolicy){
						String matchedPattern = "";
						// Mapping variables have the form group#test#pattern, so the text after
						// the second '#' is the pattern. An exact descriptor match stops the
						// search with no pattern added. A wildcard match counts only when
						// thresh_policy_mapping has an entry for it, and then the pattern is
						// appended to threshType.
						Vector policyVariables = descGrp.getVariablesForPolicyName("THRESH_POLICY_MAPPING", keyTest);
						if(policyVariables!=null && !policyVariables.isEmpty()){
							String groupName = (String)sGroup.get(0);
							int size = policyVariables.size();
							for(int i=0;i<size;i++){
								String variable = (String)policyVariables.get(i);
								String afterGroup = variable.substring(variable.indexOf("#")+1);
								String pattern = afterGroup.substring(afterGroup.indexOf("#")+1);
								if(decodeSecurityChar(key1).equalsIgnoreCase(decodeSecurityChar(pattern))){
									matchedPattern = "";
									break;
								}
								if(EgUtilities.isMatch(decodeSecurityChar(key1),decodeSecurityChar(pattern))){
									String mappingKey = groupName+"#"+test+"#"+pattern;
									String mapped = (String)EgServerGroupBean.thresh_policy_mapping.get(mappingKey);
									if(mapped!=null && mapped.length()>0){
										matchedPattern = pattern;
										break;
									}
								}
							}
						}
						if(matchedPattern!=null && matchedPattern.length()>0){
							threshType=threshType+"~!~"+matchedPattern;
						}
					}
				}
			}
			return temp;
		}

		long lastUpdatedTimecheck = lastUpdatedTime;
		String matchedPattern = "";

		// The descriptor key is tried with the descriptor encoded, then decoded, then as given,
		// each time with the 0eGHash1 marker turned back into '#'. This covers keys stored in any
		// of these forms.
		String dkey=descKey;
		if(dkey.indexOf("#")!=-1){
			String dkey1=dkey.substring(dkey.indexOf("#")+1);
			dkey=dkey.substring(0,dkey.indexOf("#"))+"#"+encodeSecurityChar(dkey1);
		}
		if(dkey.indexOf("0eGHash1")>-1)
			dkey=replace(dkey,"0eGHash1","#");

		String value = (String)descThresholds.get(dkey);

		if(value==null || value.equals("")){
			dkey=descKey;
			if(dkey.indexOf("#")!=-1){
				String dkey1=dkey.substring(dkey.indexOf("#")+1);
				dkey=dkey.substring(0,dkey.indexOf("#"))+"#"+decodeSecurityChar(dkey1);
			}
			if(dkey.indexOf("0eGHash1")>-1)
				dkey=replace(dkey,"0eGHash1","#");
		}

		value = (String)descThresholds.get(dkey);

		if(value==null || value.equals("")){
			String rawKey=descKey;
			if(rawKey.indexOf("0eGHash1")>-1)
				rawKey=replace(rawKey,"0eGHash1","#");
			value = (String)descThresholds.get(rawKey);
		}

		if(value!=null && !value.equals("")){
			matchedPattern = "";
		}else{
			String desc = key1;
			if(desc.indexOf("0eGHash1")>-1)
				desc=replace(desc,"0eGHash1","#");

			// Wildcard values are stored under "hKey#pattern", so the first matching pattern that
			// has a value decides the result.
			for(int k=0;k<descs.size();k++){
				String tempdesc=(String)descs.get(k);
				if(EgUtilities.isMatch(decodeSecurityChar(desc),decodeSecurityChar(tempdesc))){
					value = (String)descThresholds.get(hKey+"#"+tempdesc);
					if(value!=null && value.length()>0){
						matchedPattern = tempdesc;
						break;
					}
				}
			}
		}

		if(value!=null && !value.equals("")){
			threshType="Descriptor";
			if(matchedPattern!=null && !matchedPattern.equals("")){
				threshType=threshType+"~!~"+matchedPattern;
			}
		}else{
			// Specific thresholds are tried without the port first and then with it. The port here
			// already includes dName.
			StringBuffer bf = new StringBuffer(512);
			bf.append(test);
			bf.append(":");
			bf.append(instance);
			value = (String)userThresholds.get(bf.toString());
			if(value==null || value.length()==0){
				bf.append(":");
				bf.append(port);
				value = (String)userThresholds.get(bf.toString());
			}
			if(value!=null && !value.equals("")){
				threshType="Specific";
			}
		}

		if(value!=null && value.length()!=0){
			String[] result = null;
			ArrayList testStr1 = new ArrayList();
			if(value.indexOf(",")>-1){
				testStr1 = myTokenizer(value, ",");
			}else{
				testStr1.add(value);
			}

			if(testStr1.size()==0)
				return null;

			// Finds the first entry starting with "measure:" and returns its fields 1 to 4. For
			// example, "cpu:absolute:90/-/-:80/-/-:0:HML" gives
			// ["absolute","90/-/-","80/-/-","0"]. Fewer than five fields gives null, and no
			// matching entry gives null without caching.
			String measPrefix = measure + ':';
			for(int k = 0; k < testStr1.size(); k++){
				String entry = ((String)testStr1.get(k)).trim();
				if(entry.startsWith(measPrefix)){
					ArrayList parts = myTokenizer(entry, ":");
					if(parts.size() < 5)
						return null;
					result = new String[4];
					for(int j = 0; j < 4; j++){
						result[j] = (String)parts.get(j+1);
					}
					break;
				}
			}

			if(lastUpdatedTimecheck == lastUpdatedTime && result != null && result.length > 0){
				threshAttributes.put( key, result );
			}
			return result;
		}

		boolean sFlag = specsInfo.isPortRelevantForTest(test, 1);
		String tempKey = instance;
		if(sFlag){
			tempKey = tempKey + ':' + port;
		}
		Vector sGroup;

		if(key1 != null && key1.length() > 0){
			sGroup = descGrp.getServerGroup(tempKey,test,key1,sFlag,true);
			if(sGroup == null || sGroup.size()==0){
				sGroup = descGrp.getServerGroup(tempKey,test,sFlag,true);
			}
		}else{
			sGroup = descGrp.getServerGroup(tempKey,test,sFlag,true);
		}

		String keyTest = null;

		if(sGroup!=null && sGroup.size()>0){
			if(key1 != null && key1.length() > 0){
				keyTest = descGrp.getPolicyForTest((String)sGroup.get(0), test,key1);
				if(keyTest == null || keyTest.length()==0){
					keyTest = descGrp.getPolicyForTest((String)sGroup.get(0), test);
				}
			}else{
				keyTest = descGrp.getPolicyForTest((String)sGroup.get(0), test);
			}
		}

		if(keyTest!=null && keyTest.length()>0){
			// The cache key ends in ":measure", and the policy overload strips that part to
			// recover the descriptor. "T:h:80#disk1:cpu" yields "disk1".
			return getThresholdAttributes(test, measure, instance, port, key, keyTest, true, 0);
		}
		if(key1 != null && key1.length() > 0){
			return getThresholdAttributes(test, measure, instance, port, 0, key1);
		}
		return getThresholdAttributes(test, measure, instance, port, 0);
	}

	public ArrayList getThresholdAttributes(String test, String instance, String port,
											String dName, String descriptor){
		return getThresholdAttributes(test, instance, port, dName, descriptor, 1);
	}

	/**
	 * Whole-test lookup: it returns one String[4] per entry, in entry order, for the descriptor
	 * threshold at test, instance and port. It follows the same precedence as the single-measure
	 * form and caches under "test:instance:port#descriptor". The key always includes the port,
	 * whether or not the port matters for the test.
	 */
	public ArrayList getThresholdAttributes(String test, String instance, String port,
											String dName, String descriptor, int mode){
		if(mode==1)
			checkForUpdate();

		if( dName != null && dName.length() > 0) {
			port = port + ":" + dName;
		}

		if(descriptor.indexOf("#")>-1){
			descriptor=replace(descriptor,"#","0eGHash1");
		}

		if(isGlobalThresholdTest(test)){
			if(descriptor != null && descriptor.length()>0){
				return getThresholdAttributesForGlobalDescriptor(test,descriptor,mode);
			}
			return getThresholdAttributes(test,0);
		}

		String hKey;
		StringBuffer buffer = new StringBuffer(512);

		synchronized(buffer){
			buffer.append(test);
			buffer.append(":");
			buffer.append(instance);
			buffer.append(":");
			buffer.append(port);
			hKey = buffer.toString();
			buffer.append("#");
			buffer.append(descriptor);
		}

		String descKey = buffer.toString();
		String cacheKey = descKey;

		ArrayList cached = (ArrayList)threshAttributesList.get(cacheKey);
		if(cached != null && cached.size() > 0){
			return cached;
		}

		long lastUpdatedTimecheck = lastUpdatedTime;
		specsInfo.isPortRelevantForTest(test,1);

		// descriptor keys of this test that hold wildcard patterns
		ArrayList descs = new ArrayList();
		Enumeration ev = new ConcurrentHashMap(descThresholds).keys();
		while(ev.hasMoreElements()){
			String dtest = (String) ev.nextElement();
			if(dtest!=null && dtest.startsWith(test+":") && dtest.indexOf("*")!=-1){
				descs.add(dtest.substring(dtest.indexOf("#")+1));
			}
		}

		String dkey=descKey;
		if(dkey.indexOf("#")!=-1){
			String dkey1=dkey.substring(dkey.indexOf("#")+1);
			dkey=dkey.substring(0,dkey.indexOf("#"))+"#"+encodeSecurityChar(dkey1);
		}
		if(dkey.indexOf("0eGHash1")>-1)
			dkey=replace(dkey,"0eGHash1","#");

		String value = (String)descThresholds.get(dkey);

		if(value==null || value.length()==0){
			dkey=descKey;
			if(dkey.indexOf("#")!=-1){
				String dkey1=dkey.substring(dkey.indexOf("#")+1);
				dkey=dkey.substring(0,dkey.indexOf("#"))+"#"+decodeSecurityChar(dkey1);
			}
			if(dkey.indexOf("0eGHash1")>-1)
				dkey=replace(dkey,"0eGHash1","#");
		}

		value = (String)descThresholds.get(dkey);

		if(value==null || value.length()==0){
			String rawKey=descKey;
			if(rawKey.indexOf("0eGHash1")>-1)
				rawKey=replace(rawKey,"0eGHash1","#");
			value = (String)descThresholds.get(rawKey);
		}

		if(value==null || value.length()==0){
			String desc = descriptor;
			if(desc.indexOf("0eGHash1")>-1)
				desc=replace(desc,"0eGHash1","#");

			if(desc!=null && desc.length()>0 && descs!=null && descs.size()>0){
				for(int k=0;k<descs.size();k++){
					String tempdesc=(String)descs.get(k);
					if(EgUtilities.isMatch(decodeSecurityChar(desc),decodeSecurityChar(tempdesc))){
						value = (String)descThresholds.get(hKey+"#"+tempdesc);
						if(value!=null && value.length()>0){
							break;
						}
					}
				}
			}
		}

		// Any entry with fewer than five fields makes the whole result null rather than skipping
		// that entry.
		if(value!=null && value.length()!=0){
			ArrayList testStr1 = myTokenizer(value, ",");
			if(testStr1.size()==0)
				return null;

			ArrayList result = new ArrayList();
			for(int k = 0; k < testStr1.size(); k++){
				ArrayList parts = myTokenizer(((String)testStr1.get(k)).trim(), ":");
				if(parts.size() < 5)
					return null;
				String[] attrs = new String[4];
				for(int j = 0; j < 4; j++){
					attrs[j] = (String)parts.get(j+1);
				}
				result.add(attrs);
			}

			if(lastUpdatedTimecheck == lastUpdatedTime){
				threshAttributesList.put(cacheKey, result);
			}
			return result;
		}

		String tempKey = instance;
		boolean sFlag = specsInfo.isPortRelevantForTest(test, 1);
		if(sFlag){
			tempKey = instance + ':' + port;
		}

		// The group is looked up for the descriptor first and then for the instance. A
		// descriptor-level policy falls back to the test-level policy of the first group.
		Vector sGroup = descGrp.getServerGroup(tempKey,test,descriptor,sFlag,true);
		if(sGroup == null || sGroup.size()==0){
			sGroup = descGrp.getServerGroup(tempKey,test,sFlag,true);
		}

		String keyTest = null;
		if(sGroup!=null && sGroup.size()>0){
			keyTest = descGrp.getPolicyForTest((String)sGroup.get(0),test,descriptor);
		}
		if((keyTest == null || keyTest.length()==0) && sGroup!=null && sGroup.size()>0){
			keyTest = descGrp.getPolicyForTest((String)sGroup.get(0),test);
		}

		if(keyTest!=null && keyTest.length()>0){
			// The descriptor key becomes the cache key for the policy result, and the policy
			// overload takes the descriptor from the text after its '#'.
			return getThresholdAttributes(test, instance, port, cacheKey, keyTest, true, 0);
		}
		if(descriptor != null && descriptor.length() > 0){
			return getThresholdAttributes(test, instance, port, 0, descriptor);
		}
		return getThresholdAttributes(test, instance, port, 0);
	}

	public String[] getThresholdAttributes(String test, String measure, String instance, String port){
		return getThresholdAttributes(test, measure, instance, port, 1);
	}

	public String[] getThresholdAttributes(String test, String measure, String instance, String port, int mode){
		return getThresholdAttributes(test, measure, instance, port, null, null, true, mode);
	}

	public String[] getThresholdAttributes(String test, String measure, String instance, String port, int mode, String descriptor){
		return getThresholdAttributes(test, measure, instance, port, null, null, true, mode, descriptor);
	}

      public ArrayList getThresholdAttributes(String test, String instance, String port){
        return getThresholdAttributes(test,instance,port,1);
      }

	public ArrayList getThresholdAttributes(String test, String instance, String port, int mode){
		return getThresholdAttributes(test, instance, port, null, null, true, mode);
	}

	public ArrayList getThresholdAttributes(String test, String instance, String port, int mode, String descriptor){
		return getThresholdAttributes(test, instance, port, null, null, true, mode, descriptor);
	}

	public String[] getThresholdAttributes(String test, String measure, String instance,
											 String port, String descKey, String policyName, boolean groupPolicy){
		return getThresholdAttributes(test, measure, instance, port, descKey, policyName, groupPolicy, 1);
	}

	/**
	 * Resolves specific thresholds or a group policy for one measure. A specific threshold
	 * overrides the named policy. With port "NULL" the key without a port is also tried. When
	 * neither gives a value, it falls back to the default descriptor threshold and then the test
	 * default. When a policy value is used, the result is cached under descKey instead of the user
	 * key.
	 */
	public String[] getThresholdAttributes(String test, String measure, String instance,
											 String port, String descKey, String policyName, boolean groupPolicy, int mode){
		Vector sGroup = null;
		String descriptor = "";
		// descKey looks like "test:instance:port#descriptor:measure"; the descriptor is the text
		// between '#' and the last ':'.
		if(descKey != null && descKey.indexOf("#")!=-1){
			String afterHash = descKey.substring(descKey.indexOf("#")+1);
			descriptor = afterHash.substring(0, afterHash.lastIndexOf(":"));
		}
		String tempKey = instance + ':' + port;

		if(mode==1)
			checkForUpdate();

		if(isGlobalThresholdTest(test)){
			if(descriptor != null && descriptor.length()>0){
				return getThresholdAttributesForGlobalDescriptor(test,measure,descriptor,mode);
			}
			return getThresholdAttributes(test, measure,0);
		}

		StringBuffer buffer = new StringBuffer(512);
		synchronized(buffer){
			buffer.append(test);
			buffer.append(":");
			buffer.append(instance);
			buffer.append(":");
			buffer.append(port);
		}
		String userKey = buffer.toString();

		StringBuffer buffer1 = new StringBuffer(512);
		synchronized(buffer1){
			buffer1.append(userKey);
			buffer1.append(":");
			buffer1.append(measure);
		}
		String cacheKey = buffer1.toString();

		String[] result = null;

		if(policyName != null && policyName.length() > 0){
			long lastUpdatedTimecheck = lastUpdatedTime;
			String value = (String)userThresholds.get(userKey);

			if((value == null || value.length() == 0) && port.equals("NULL")){
				String noPortKey = test + ':' + instance;
				cacheKey = noPortKey + ':' + measure;
				String[] cached = (String[])threshAttributes.get(cacheKey);
				if(cached != null && cached.length > 0){
					threshType="Specific";
					return cached;
				}
				value = (String)userThresholds.get(noPortKey);
			}

			boolean isDescPolicy = true;
			String matchedPattern = "";

			// The server group is looked up only to label the result. A descriptor-level group
			// enables the pattern search below, and otherwise the instance-level group is used.
			if((value == null || value.length() == 0) && policyName != null && policyName.length() > 0){
				boolean sFlag = specsInfo.isPortRelevantForTest(test, 1);
				if(descriptor != null && descriptor.length() > 0){
					sGroup = descGrp.getServerGroup(tempKey,test,descriptor,sFlag,true);
					if(sGroup == null || sGroup.size()==0){
						isDescPolicy = false;
						sGroup = descGrp.getServerGroup(tempKey,test,sFlag,true);
					}
				}else{
					isDescPolicy = false;
					sGroup = descGrp.getServerGroup(tempKey,test,sFlag,true);
				}

				value = descGrp.getPolicyValue(policyName);
				if(value != null && value.length() > 0){
					cacheKey = descKey;
					if(isDescPolicy){
						Vector policyVariables = descGrp.getVariablesForPolicyName("THRESH_POLICY_MAPPING", policyName);
						if(policyVariables!=null && !policyVariables.isEmpty()){
							String groupName = (String)sGroup.get(0);
							int size = policyVariables.size();
							for(int i=0;i<size;i++){
								String variable = (String)policyVariables.get(i);
								String afterGroup = variable.substring(variable.indexOf("#")+1);
								String pattern = afterGroup.substring(afterGroup.indexOf("#")+1);
								if(decodeSecurityChar(descriptor).equalsIgnoreCase(decodeSecurityChar(pattern))){
									matchedPattern = "";
									break;
								}
								if(EgUtilities.isMatch(decodeSecurityChar(descriptor),decodeSecurityChar(pattern))){
									String mappingKey = groupName+"#"+test+"#"+pattern;
									String mapped = (String)EgServerGroupBean.thresh_policy_mapping.get(mappingKey);
									if(mapped!=null && mapped.length()>0){
										matchedPattern = pattern;
										break;
									}
								}
							}
						}
					}
				}
			}

			if(value != null && value.length() != 0){
				ArrayList testStr1 = myTokenizer(value, ",");
				if(testStr1.size()==0)
					return null;

				String measPrefix = measure + ":";
				for(int k = 0; k < testStr1.size(); k++){
					String entry = ((String)testStr1.get(k)).trim();
					if(!entry.startsWith(measPrefix)){
						continue;
					}
					// Labels the result with the policy and the first group, plus any matched
					// descriptor pattern, in the same form as the lookup that called this one.
					threshType="Group~!~"+policyName+"~!~"+(String)sGroup.get(0);
					if(matchedPattern!=null && matchedPattern.length()>0){
						threshType=threshType+"~!~"+matchedPattern;
					}
					ArrayList parts = myTokenizer(entry, ":");
					if(parts.size() < 5)
						return null;
					result = new String[4];
					for(int j = 0; j < 4; j++){
						result[j] = (String)parts.get(j+1);
					}
					break;
				}

				if(lastUpdatedTimecheck == lastUpdatedTime && result != null && result.length > 0){
					threshAttributes.put(cacheKey, result);
				}
				return result;
			}
			if(descriptor != null && descriptor.length() > 0){
				return getThresholdAttributesForGlobalDescriptor(test,measure,descriptor,mode);
			}
			threshType="Default";
			return getThresholdAttributes(test, measure,0);
		}

		// Without a policy: cached result first, then the specific threshold with port, then
		// without port when the port is "NULL", then the defaults.
		long lastUpdatedTimecheck = lastUpdatedTime;
		String[] cached = (String[])threshAttributes.get(cacheKey);
		if(cached != null && cached.length > 0){
			threshType="Specific";
			return cached;
		}

		String value = (String)userThresholds.get(userKey);
		if((value == null || value.length() == 0) && port.equals("NULL")){
			String noPortKey = test + ':' + instance;
			cacheKey = noPortKey + ':' + measure;
			String[] cachedNoPort = (String[])threshAttributes.get(cacheKey);
			if(cachedNoPort != null && cachedNoPort.length > 0){
				threshType="Specific";
				return cachedNoPort;
			}
			value = (String)userThresholds.get(noPortKey);
		}

		if(value != null && value.length() != 0){
			ArrayList testStr1 = myTokenizer(value, ",");
			if(testStr1.size()==0)
				return null;

			String measPrefix = measure + ":";
			for(int k = 0; k < testStr1.size(); k++){
				String entry = ((String)testStr1.get(k)).trim();
				if(!entry.startsWith(measPrefix)){
					continue;
				}
				threshType="Specific";
				ArrayList parts = myTokenizer(entry, ":");
				if(parts.size() < 5)
					return null;
				result = new String[4];
				for(int j = 0; j < 4; j++){
					result[j] = (String)parts.get(j+1);
				}
				break;
			}

			if(lastUpdatedTimecheck == lastUpdatedTime && result != null && result.length > 0){
				threshAttributes.put(cacheKey, result);
			}
			return result;
		}
		if(descriptor != null && descriptor.length() > 0){
			return getThresholdAttributesForGlobalDescriptor(test,measure,descriptor,mode);
		}
		threshType="Default";
		return getThresholdAttributes(test, measure,0);
	}

	/**
	 * Same resolution as the previous overload, but the descriptor is passed in directly and a
	 * policy result is labelled just "Group". The "Default Descriptor" label set before the
	 * fallback may be replaced by the lookup it calls.
	 */
	public String[] getThresholdAttributes(String test, String measure, String instance,
											 String port, String descKey, String policyName, boolean groupPolicy, int mode, String descriptor){
		if(mode==1)
			checkForUpdate();

		if(isGlobalThresholdTest(test)){
			if(descriptor != null && descriptor.length()>0){
				return getThresholdAttributesForGlobalDescriptor(test,measure,descriptor,mode);
			}
			return getThresholdAttributes(test, measure,0);
		}

		StringBuffer buffer = new StringBuffer(512);
		synchronized(buffer){
			buffer.append(test);
			buffer.append(":");
			buffer.append(instance);
			buffer.append(":");
			buffer.append(port);
		}
		String userKey = buffer.toString();

		StringBuffer buffer1 = new StringBuffer(512);
		synchronized(buffer1){
			buffer1.append(userKey);
			buffer1.append(":");
			buffer1.append(measure);
		}
		String cacheKey = buffer1.toString();

		String[] result = null;

		if(policyName != null && policyName.length() > 0){
			long lastUpdatedTimecheck = lastUpdatedTime;
			String value = (String)userThresholds.get(userKey);

			if((value == null || value.length() == 0) && port.equals("NULL")){
				String noPortKey = test + ':' + instance;
				cacheKey = noPortKey + ':' + measure;
				String[] cached = (String[])threshAttributes.get(cacheKey);
				if(cached != null && cached.length > 0){
					threshType="Specific";
					return cached;
				}
				value = (String)userThresholds.get(noPortKey);
			}

			if((value == null || value.length() == 0) && policyName != null && policyName.length() > 0){
				value = descGrp.getPolicyValue(policyName);
				if(value != null && value.length() > 0){
					cacheKey = descKey;
				}
			}

			if(value != null && value.length() != 0){
				ArrayList testStr1 = myTokenizer(value, ",");
				if(testStr1.size()==0)
					return null;

				String measPrefix = measure + ":";
				for(int k = 0; k < testStr1.size(); k++){
					String entry = ((String)testStr1.get(k)).trim();
					if(!entry.startsWith(measPrefix)){
						continue;
					}
					threshType="Group";
					ArrayList parts = myTokenizer(entry, ":");
					if(parts.size() < 5)
						return null;
					result = new String[4];
					for(int j = 0; j < 4; j++){
						result[j] = (String)parts.get(j+1);
					}
					break;
				}

				if(lastUpdatedTimecheck == lastUpdatedTime && result != null && result.length > 0){
					threshAttributes.put(cacheKey, result);
				}
				return result;
			}
			if(descriptor != null && descriptor.length() > 0){
				threshType="Default Descriptor";
				return getThresholdAttributes(test, measure, 0, descriptor);
			}
			threshType="Default";
			return getThresholdAttributes(test, measure,0);
		}

		long lastUpdatedTimecheck = lastUpdatedTime;
		String[] cached = (String[])threshAttributes.get(cacheKey);
		if(cached != null && cached.length > 0){
			threshType="Specific";
			return cached;
		}

		String value = (String)userThresholds.get(userKey);
		if((value == null || value.length() == 0) && port.equals("NULL")){
			String noPortKey = test + ':' + instance;
			cacheKey = noPortKey + ':' + measure;
			String[] cachedNoPort = (String[])threshAttributes.get(cacheKey);
			if(cachedNoPort != null && cachedNoPort.length > 0){
				threshType="Specific";
				return cachedNoPort;
			}
			value = (String)userThresholds.get(noPortKey);
		}

		if(value != null && value.length() != 0){
			ArrayList testStr1 = myTokenizer(value, ",");
			if(testStr1.size()==0)
				return null;

			String measPrefix = measure + ":";
			for(int k = 0; k < testStr1.size(); k++){
				String entry = ((String)testStr1.get(k)).trim();
				if(!entry.startsWith(measPrefix)){
					continue;
				}
				threshType="Specific";
				ArrayList parts = myTokenizer(entry, ":");
				if(parts.size() < 5)
					return null;
				result = new String[4];
				for(int j = 0; j < 4; j++){
					result[j] = (String)parts.get(j+1);
				}
				break;
			}

			if(lastUpdatedTimecheck == lastUpdatedTime && result != null && result.length > 0){
				threshAttributes.put(cacheKey, result);
			}
			return result;
		}
		if(descriptor != null && descriptor.length() > 0){
			threshType="Default Descriptor";
			return getThresholdAttributes(test, measure, 0, descriptor);
		}
		threshType="Default";
		return getThresholdAttributes(test, measure,0);
	}

	public ArrayList getThresholdAttributes(String test, String instance, String port,
											String descKey, String policyName, boolean groupPolicy){
		return getThresholdAttributes(test, instance, port, descKey, policyName, groupPolicy, 1);
	}

	/**
	 * Whole-test form of the policy lookup. The descriptor is everything after '#' in descKey. A
	 * specific threshold overrides the policy value, and the fallbacks are the default descriptor
	 * thresholds and then the test defaults. Without a policy the result is cached under the user
	 * key; with a policy value it is cached under descKey.
	 */
	public ArrayList getThresholdAttributes(String test, String instance, String port,
											String descKey, String policyName, boolean groupPolicy, int mode){
		if(mode==1)
			checkForUpdate();

		String descriptor="";
		if(descKey != null && descKey.indexOf("#")!=-1){
			descriptor = descKey.substring(descKey.indexOf("#")+1);
		}

		if(isGlobalThresholdTest(test)){
			if(descriptor != null && descriptor.length()>0){
				return getThresholdAttributesForGlobalDescriptor(test,descriptor,0);
			}
			return getThresholdAttributes(test,0);
		}

		StringBuffer buffer = new StringBuffer(512);
		synchronized(buffer){
			buffer.append(test);
			buffer.append(":");
			buffer.append(instance);
			buffer.append(":");
			buffer.append(port);
		}
		String userKey = buffer.toString();
		String cacheKey = userKey;
		long lastUpdatedTimecheck = lastUpdatedTime;
		ArrayList result = new ArrayList();

		if(policyName != null && policyName.length() > 0){
			String value = (String)userThresholds.get(userKey);

			if((value == null || value.length() == 0) && port.equals("NULL")){
				String noPortKey = test + ':' + instance;
				// For port "NULL" the cache and the user map are also tried under "test:instance",
				// the key used for thresholds saved without a port.
				ArrayList cached = (ArrayList)threshAttributesList.get(noPortKey);
				if(cached != null && cached.size() > 0){
					return cached;
				}
				value = (String)userThresholds.get(noPortKey);
			}

			if((value == null || value.length() == 0) && policyName != null && policyName.length() > 0){
				value = descGrp.getPolicyValue(policyName);
				if(value != null && value.length() > 0){
					cacheKey = descKey;
				}
			}

			if(value == null || value.length() == 0){
				if(descriptor != null && descriptor.length() > 0){
					return getThresholdAttributesForGlobalDescriptor(test,descriptor,0);
				}
				return getThresholdAttributes(test,0);
			}

			ArrayList testStr1 = myTokenizer(value, ",");
			if(testStr1.size()==0)
				return null;

			for(int k = 0; k < testStr1.size(); k++){
				ArrayList parts = myTokenizer(((String)testStr1.get(k)).trim(), ":");
				if(parts.size() < 5)
					return null;
				String[] attrs = new String[4];
				for(int j = 0; j < 4; j++){
					attrs[j] = (String)parts.get(j+1);
				}
				result.add(attrs);
			}

			if(lastUpdatedTimecheck == lastUpdatedTime){
				threshAttributesList.put(cacheKey, result);
			}
		}else{
			ArrayList cached = (ArrayList)threshAttributesList.get(userKey);
			if(cached != null && cached.size() > 0){
				return cached;
			}

			String value = (String)userThresholds.get(userKey);
			if((value == null || value.length() == 0) && port.equals("NULL")){
				String noPortKey = test + ':' + instance;
				ArrayList cachedNoPort = (ArrayList)threshAttributesList.get(noPortKey);
				if(cachedNoPort != null && cachedNoPort.size() > 0){
					return cachedNoPort;
				}
				value = (String)userThresholds.get(noPortKey);
			}

			if(value == null || value.length() == 0){
				if(descriptor != null && descriptor.length() > 0){
					return getThresholdAttributesForGlobalDescriptor(test,descriptor,0);
				}
				return getThresholdAttributes(test,0);
			}

			ArrayList testStr1 = myTokenizer(value, ",");
			if(testStr1.size()==0)
				return null;

			for(int k = 0; k < testStr1.size(); k++){
				ArrayList parts = myTokenizer(((String)testStr1.get(k)).trim(), ":");
				if(parts.size() < 5)
					return null;
				String[] attrs = new String[4];
				for(int j = 0; j < 4; j++){
					attrs[j] = (String)parts.get(j+1);
				}
				result.add(attrs);
			}

			if(lastUpdatedTimecheck == lastUpdatedTime){
				threshAttributesList.put(cacheKey, result);
			}
		}
		return result;
	}

	/**
	 * Same as the previous overload except that the descriptor for the fallback is passed in
	 * rather than parsed from descKey.
	 */
	public ArrayList getThresholdAttributes(String test, String instance, String port,
											String descKey, String policyName, boolean groupPolicy, int mode, String descriptor){
		if(mode==1)
			checkForUpdate();

		if(isGlobalThresholdTest(test)){
			if(descriptor != null && descriptor.length()>0){
				return getThresholdAttributesForGlobalDescriptor(test,descriptor,0);
			}
			return getThresholdAttributes(test,0);
		}

		StringBuffer buffer = new StringBuffer(512);
		synchronized(buffer){
			buffer.append(test);
			buffer.append(":");
			buffer.append(instance);
			buffer.append(":");
			buffer.append(port);
		}
		String userKey = buffer.toString();
		String cacheKey = userKey;
		long lastUpdatedTimecheck = lastUpdatedTime;
		ArrayList result = new ArrayList();

		if(policyName != null && policyName.length() > 0){
			String value = (String)userThresholds.get(userKey);

			if((value == null || value.length() == 0) && port.equals("NULL")){
				String noPortKey = test + ':' + instance;
				ArrayList cached = (ArrayList)threshAttributesList.get(noPortKey);
				if(cached != null && cached.size() > 0){
					return cached;
				}
				value = (String)userThresholds.get(noPortKey);
			}

			if((value == null || value.length() == 0) && policyName != null && policyName.length() > 0){
				value = descGrp.getPolicyValue(policyName);
				if(value != null && value.length() > 0){
					cacheKey = descKey;
				}
			}

			if(value == null || value.length() == 0){
				if(descriptor != null && descriptor.length() > 0){
					return getThresholdAttributesForGlobalDescriptor(test,descriptor,0);
				}
				return getThresholdAttributes(test,0);
			}

			ArrayList testStr1 = myTokenizer(value, ",");
			if(testStr1.size()==0)
				return null;

			for(int k = 0; k < testStr1.size(); k++){
				ArrayList parts = myTokenizer(((String)testStr1.get(k)).trim(), ":");
				if(parts.size() < 5)
					return null;
				String[] attrs = new String[4];
				for(int j = 0; j < 4; j++){
					attrs[j] = (String)parts.get(j+1);
				}
				result.add(attrs);
			}

			if(lastUpdatedTimecheck == lastUpdatedTime){
				threshAttributesList.put(cacheKey, result);
			}
		}else{
			ArrayList cached = (ArrayList)threshAttributesList.get(userKey);
			if(cached != null && cached.size() > 0){
				return cached;
			}

			String value = (String)userThresholds.get(userKey);
			if((value == null || value.length() == 0) && port.equals("NULL")){
				String noPortKey = test + ':' + instance;
				ArrayList cachedNoPort = (ArrayList)threshAttributesList.get(noPortKey);
				if(cachedNoPort != null && cachedNoPort.size() > 0){
					return cachedNoPort;
				}
				value = (String)userThresholds.get(noPortKey);
			}

			if(value == null || value.length() == 0){
				if(descriptor != null && descriptor.length() > 0){
					return getThresholdAttributesForGlobalDescriptor(test,descriptor,0);
				}
				return getThresholdAttributes(test,0);
			}

			ArrayList testStr1 = myTokenizer(value, ",");
			if(testStr1.size()==0)
				return null;

			for(int k = 0; k < testStr1.size(); k++){
				ArrayList parts = myTokenizer(((String)testStr1.get(k)).trim(), ":");
				if(parts.size() < 5)
					return null;
				String[] attrs = new String[4];
				for(int j = 0; j < 4; j++){
					attrs[j] = (String)parts.get(j+1);
				}
				result.add(attrs);
			}

			if(lastUpdatedTimecheck == lastUpdatedTime){
				threshAttributesList.put(cacheKey, result);
			}
		}
		return result;
	}

	public String[] getThresholdAttributes(String test, String measure){
		return getThresholdAttributes(test, measure, 1);
	}

	/**
	 * Default lookup: it returns fields 1 to 4 of the test's default entry for the measure, cached
	 * under "test:measure". It returns null when the test has no default or the measure is not
	 * listed.
	 */
	public String[] getThresholdAttributes(String test, String measure, int mode){
		if(mode==1)
			checkForUpdate();

		StringBuffer buffer = new StringBuffer(128);
		synchronized(buffer){
			buffer.append(test);
			buffer.append(":");
			buffer.append(measure);
		}
		String key = buffer.toString();
		String[] cached = (String[])threshAttributes.get(key);
		if(cached != null && cached.length > 0){
			return cached;
		}

		long lastUpdatedTimecheck = lastUpdatedTime;
		String value = (String)defaultThresholds.get(test);
		String[] result = null;
		if(value != null && value.length() != 0){
			ArrayList testStr1 = myTokenizer(value, ",");
			if(testStr1.size()==0)
				return null;

			StringBuffer buffer1 = new StringBuffer(128);
			synchronized(buffer1){
				buffer1.append(measure);
				buffer1.append(":");
			}
			String measPrefix = buffer1.toString();
			for(int k = 0; k < testStr1.size(); k++){
				String entry = ((String)testStr1.get(k)).trim();
				if(!entry.startsWith(measPrefix)){
					continue;
				}
				ArrayList parts = myTokenizer(entry, ":");
				if(parts.size() < 5)
					return null;
				result = new String[4];
				for(int j = 0; j < 4; j++){
					result[j] = (String)parts.get(j+1);
				}
				break;
			}

			if(lastUpdatedTimecheck == lastUpdatedTime && result != null && result.length > 0){
				threshAttributes.put(key, result);
			}
			return result;
		}
		return null;
	}

	/**
	 * With a descriptor it delegates to the default descriptor lookup before the cache is
	 * consulted; otherwise it behaves like the default lookup.
	 */
	public String[] getThresholdAttributes(String test, String measure, int mode, String descriptor){
		if(mode==1)
			checkForUpdate();

		StringBuffer buffer = new StringBuffer(128);
		synchronized(buffer){
			buffer.append(test);
			buffer.append(":");
			buffer.append(measure);
		}
		if(descriptor != null && descriptor.length() > 0){
			return getThresholdAttributesForGlobalDescriptor(test, measure, descriptor, mode);
		}
		String key = buffer.toString();
		String[] cached = (String[])threshAttributes.get(key);
		if(cached != null && cached.length > 0){
			return cached;
		}

		long lastUpdatedTimecheck = lastUpdatedTime;
		String value = (String)defaultThresholds.get(test);
		String[] result = null;
		if(value != null && value.length() != 0){
			ArrayList testStr1 = myTokenizer(value, ",");
			if(testStr1.size()==0)
				return null;

			StringBuffer buffer1 = new StringBuffer(128);
			synchronized(buffer1){
				buffer1.append(measure);
				buffer1.append(":");
			}
			String measPrefix = buffer1.toString();
			for(int k = 0; k < testStr1.size(); k++){
				String entry = ((String)testStr1.get(k)).trim();
				if(!entry.startsWith(measPrefix)){
					continue;
				}
				ArrayList parts = myTokenizer(entry, ":");
				if(parts.size() < 5)
					return null;
				result = new String[4];
				for(int j = 0; j < 4; j++){
					result[j] = (String)parts.get(j+1);
				}
				break;
			}

			if(lastUpdatedTimecheck == lastUpdatedTime && result != null && result.length > 0){
				threshAttributes.put(key, result);
			}
			return result;
		}
		return null;
	}

	/**
	 * Looks up the default descriptor threshold for one measure and caches it under
	 * "test:measure#descriptor". It tries the descriptor encoded, then decoded. A cache hit
	 * recomputes the pattern for the threshType label.
	 */
	public String[] getThresholdAttributesForGlobalDescriptor(String test, String measure, String descriptor, int mode){
		if(mode==1)
			checkForUpdate();

		StringBuffer buffer = new StringBuffer(128);
		synchronized(buffer){
			buffer.append(test);
			buffer.append(":");
			buffer.append(measure);
			buffer.append("#");
			buffer.append(descriptor);
		}
		String key = buffer.toString();
		String[] cached = (String[])threshAttributes.get(key);
		if(cached != null && cached.length > 0){
			String pattern = getPatternofDefaultDescriptor(test, descriptor);
			threshType="Default descriptor";
			if(pattern != null && pattern.length() > 0){
				threshType=threshType+"~!~"+pattern;
			}
			return cached;
		}

		long lastUpdatedTimecheck = lastUpdatedTime;
		HashMap descMap = (HashMap)globalDescThresholdsByTest.get(test);
		ArrayList patterns = new ArrayList();
		if(descMap != null){
			// Collects the wildcard descriptors of this test; plain descriptors are reached only
			// by the exact lookups below.
			for(String desc : (Set<String>) descMap.keySet()){
				if(desc != null && desc.indexOf("*") != -1){
					patterns.add(desc);
				}
			}
		}

		String decodedDesc = decodeSecurityChar(descriptor);
		if(decodedDesc.indexOf("0eGHash1")>-1)
			decodedDesc=replace(decodedDesc,"0eGHash1","#");

		String testPrefix = test + ":";
		String value = (String)globalDescThresholds.get(testPrefix + encodeSecurityChar(decodedDesc));
		if(value == null || value.length() == 0){
			value = (String)globalDescThresholds.get(testPrefix + decodedDesc);
		}

		String[] result = null;
		if(value != null && value.length() != 0){
			threshType="Default descriptor";
			ArrayList testStr1 = myTokenizer(value, ",");
			if(testStr1.size()==0)
				return null;

			StringBuffer buffer1 = new StringBuffer(128);
			synchronized(buffer1){
				buffer1.append(measure);
				buffer1.append(":");
			}
			String measPrefix = buffer1.toString();
			for(int k = 0; k < testStr1.size(); k++){
				String entry = ((String)testStr1.get(k)).trim();
				if(entry.startsWith(measPrefix)){
					ArrayList parts = myTokenizer(entry, ":");
					if(parts.size() < 5)
						return null;
					result = new String[4];
					for(int j = 0; j < 4; j++){
						result[j] = (String)parts.get(j+1);
					}
					break;
				}
			}
		}else{
			boolean matched = false;
			if(patterns != null && patterns.size() > 0){
				String[] patternResult = null;
				for(int i = 0; i < patterns.size(); i++){
					String pattern = (String)patterns.get(i);
					// Patterns are tried in map order. A matching pattern with no value sends the
					// lookup straight to the test default. A matching pattern whose value lacks
					// the measure moves on to the next pattern. If patterns matched but none
					// listed the measure, the result is null rather than the test default.
					if(EgUtilities.isMatch(decodeSecurityChar(decodedDesc), decodeSecurityChar(pattern))){
						matched = true;
						String patternValue = (String)globalDescThresholds.get(testPrefix + pattern);
						if(patternValue != null && patternValue.length() != 0){
							threshType="Default descriptor~!~"+pattern;
							ArrayList testStr1 = myTokenizer(patternValue, ",");
							if(testStr1.size()==0)
								return null;

							StringBuffer buffer1 = new StringBuffer(128);
							synchronized(buffer1){
								buffer1.append(measure);
								buffer1.append(":");
							}
							String measPrefix = buffer1.toString();
							for(int k = 0; k < testStr1.size(); k++){
								String entry = ((String)testStr1.get(k)).trim();
								if(!entry.startsWith(measPrefix)){
									continue;
								}
								ArrayList parts = myTokenizer(entry, ":");
								if(parts.size() < 5)
									return null;
								patternResult = new String[4];
								for(int j = 0; j < 4; j++){
									patternResult[j] = (String)parts.get(j+1);
								}
								break;
							}
							if(patternResult != null && patternResult.length > 0){
								if(lastUpdatedTimecheck == lastUpdatedTime){
									threshAttributes.put(key, patternResult);
								}
								break;
							}
							continue;
						}
						if(isGlobalThresholdTest(test)){
							threshType="Global";
						}else{
							threshType="Default";
						}
						return getThresholdAttributes(test, measure, mode);
					}
				}
				if(patternResult != null && patternResult.length > 0){
					return patternResult;
				}
			}
			if(!matched){
				if(isGlobalThresholdTest(test)){
					threshType="Global";
				}else{
					threshType="Default";
				}
				return getThresholdAttributes(test, measure, mode);
			}
		}

		if(lastUpdatedTimecheck == lastUpdatedTime && result != null && result.length > 0){
			threshAttributes.put(key, result);
		}
		return result;
	}

	public ArrayList getThresholdAttributes(String test){
		return getThresholdAttributes(test, 1);
	}

	/**
	 * Whole-test default lookup: one String[4] per entry of the test's default value, cached under
	 * the test name. It returns null when the test has no default.
	 */
	public ArrayList getThresholdAttributes(String test, int mode){
		if(mode==1)
			checkForUpdate();

		ArrayList cached = (ArrayList)threshAttributesList.get(test);
		if(cached != null && cached.size() > 0){
			return cached;
		}

		long lastUpdatedTimecheck = lastUpdatedTime;
		String value = (String)defaultThresholds.get(test);
		if(value != null && value.length() != 0){
			ArrayList testStr1 = myTokenizer(value, ",");
			if(testStr1.size()==0)
				return null;

			ArrayList result = new ArrayList();
			for(int k = 0; k < testStr1.size(); k++){
				ArrayList parts = myTokenizer(((String)testStr1.get(k)).trim(), ":");
				if(parts.size() < 5)
					return null;
				String[] attrs = new String[4];
				for(int j = 0; j < 4; j++){
					attrs[j] = (String)parts.get(j+1);
				}
				result.add(attrs);
			}
			if(lastUpdatedTimecheck == lastUpdatedTime){
				threshAttributesList.put(test, result);
			}
			return result;
		}
		return null;
	}

	/**
	 * Whole-test form of the default descriptor lookup. An exact hit is cached under
	 * "test:descriptor" and a wildcard hit under "test:pattern". When patterns matched but none
	 * had a value, an empty list is returned. When no pattern matched, the test defaults are used.
	 */
	public ArrayList getThresholdAttributesForGlobalDescriptor(String test, String descriptor, int mode){
		if(mode==1)
			checkForUpdate();

		String key = test + ":" + descriptor;
		ArrayList cached = (ArrayList)threshAttributesList.get(key);
		if(cached != null && cached.size() > 0){
			return cached;
		}

		long lastUpdatedTimecheck = lastUpdatedTime;
		HashMap descMap = (HashMap)globalDescThresholdsByTest.get(test);
		ArrayList patterns = new ArrayList();
		if(descMap != null){
			for(String desc : (Set<String>) descMap.keySet()){
				if(desc != null && desc.indexOf("*") != -1){
					patterns.add(desc);
				}
			}
		}

		String testPrefix = test + ":";
		String decodedDesc = decodeSecurityChar(descriptor);
		if(decodedDesc.indexOf("0eGHash1")>-1)
			decodedDesc=replace(decodedDesc,"0eGHash1","#");

		String value = (String)globalDescThresholds.get(testPrefix + encodeSecurityChar(decodedDesc));
		if(value == null || value.length() == 0){
			value = (String)globalDescThresholds.get(testPrefix + decodedDesc);
		}

		ArrayList result = new ArrayList();
		if(value != null && value.length() != 0){
			ArrayList testStr1 = myTokenizer(value, ",");
			if(testStr1.size()==0)
				return null;

			result = new ArrayList();
			for(int k = 0; k < testStr1.size(); k++){
				ArrayList parts = myTokenizer(((String)testStr1.get(k)).trim(), ":");
				if(parts.size() < 5)
					return null;
				String[] attrs = new String[4];
				for(int j = 0; j < 4; j++){
					attrs[j] = (String)parts.get(j+1);
				}
				result.add(attrs);
			}
		}else{
			boolean matched = false;
			if(patterns != null && patterns.size() > 0){
				for(int i = 0; i < patterns.size(); i++){
					String pattern = (String)patterns.get(i);
					if(EgUtilities.isMatch(decodeSecurityChar(decodedDesc), decodeSecurityChar(pattern))){
						matched = true;
						key = testPrefix + pattern;
						value = (String)globalDescThresholds.get(key);
						if(value != null && value.length() > 0){
							break;
						}
					}
				}
				if(value != null && value.length() > 0){
					ArrayList testStr1 = myTokenizer(value, ",");
					if(testStr1.size()==0)
						return null;

					result = new ArrayList();
					for(int k = 0; k < testStr1.size(); k++){
						ArrayList parts = myTokenizer(((String)testStr1.get(k)).trim(), ":");
						if(parts.size() < 5)
							return null;
						String[] attrs = new String[4];
						for(int j = 0; j < 4; j++){
							attrs[j] = (String)parts.get(j+1);
						}
						result.add(attrs);
					}
					if(lastUpdatedTimecheck == lastUpdatedTime && result != null && result.size() > 0){
						threshAttributesList.put(key, result);
					}
					if(result != null && result.size() > 0){
						return result;
					}
				}
			}
			if(!matched){
				return getThresholdAttributes(test, mode);
			}
		}

		if(lastUpdatedTimecheck == lastUpdatedTime){
			threshAttributesList.put(key, result);
		}
		return result;
	}

	/**
	 * Appends one date-stamped line to eg_debug in the temp directory. The method is static and
	 * synchronized, so lines from different threads are not interleaved. If the file cannot be
	 * opened, a message goes to standard error and the line is dropped.
	 */
	public static synchronized void logToTmpFile(String st) {
		String date = new EgDateInfo().egetDate(false);
		PrintWriter pw = null;
		try {
		pw = new PrintWriter(new FileWriter(EgConfigInfo.tmpDir+"eg_debug",true));
		}
			catch(Exception e){
				System.err.println("Cannot open log file /tmp/eg_debug ");
				return;
			}

		pw.println(new String(date+" "+st));
		pw.close();
	}

	/**
	 * Returns the priority for a measure from a descriptor threshold at
	 * "test:instance:port[:descriptor]#apKey". A leading info-field separator on apKey is dropped.
	 * When no descriptor value matches, it falls back to specific and then default thresholds. For
	 * example, T, h, NULL, cpu and apKey "disk1" use the cache key "T:h:NULL#disk1:cpu".
	 */
	public String getPriorityEvent(String test,String measure,String instance, String port,String descriptor,String apKey){
		String test1 = test.trim();
		String measure1 = measure.trim();
		String instance1 = instance.trim();
		String port1 = port.trim();

		if(descriptor!=null)
			descriptor = descriptor.trim();

		apKey = apKey.trim();

		checkForUpdate();

		StringBuffer buffer = new StringBuffer(256);

		synchronized(buffer){
			buffer.append(test1);
			buffer.append(":");
			buffer.append(instance1);
			buffer.append(":");
			buffer.append(port1);
		}
		String key2 = buffer.toString();
		String key = buffer.toString();

		if(descriptor != null && descriptor.length() > 0) {
			key = key + ":" + descriptor;
		}

		if(apKey != null && !apKey.equals("") && !apKey.equals(EgConfigInfo.infoFieldSeparator)) {
			if(apKey.startsWith(EgConfigInfo.infoFieldSeparator)){
				apKey = apKey.substring(1);
			}

			StringBuffer bufferD = new StringBuffer(512);

			synchronized(bufferD){
				bufferD.append(key);
				bufferD.append("#");
				bufferD.append(apKey);
			}
			String key1 = bufferD.toString();

			StringBuffer buffer1 = new StringBuffer(512);

			synchronized(buffer1){
				buffer1.append(key1);
				buffer1.append(":");
				buffer1.append(measure1);
			}
			String eventKey = buffer1.toString();

			String temp = (String)priorEvent.get(eventKey);
			if(temp != null){
				return temp;
			}

			long lastUpdatedTimecheck = lastUpdatedTime;
			specsInfo.isPortRelevantForTest(test1, 1);

			// descriptor keys of this test that hold wildcard patterns
			ArrayList descs = new ArrayList();
			Enumeration ev = new ConcurrentHashMap(descThresholds).keys();
			while(ev.hasMoreElements()){
				String dtest = (String) ev.nextElement();
				if(dtest!=null && dtest.startsWith(test1+":") && dtest.indexOf("*")!=-1){
					descs.add(dtest.substring(dtest.indexOf("#")+1));
				}
			}

			if(key1.indexOf("#")!=-1){
				String dkey1=key1.substring(key1.indexOf("#")+1);
				key1=key1.substring(0,key1.indexOf("#"))+"#"+encodeSecurityChar(dkey1);
			}
			if(key1.indexOf("0eGHash1")>-1)
				key1=replace(key1,"0eGHash1","#");

			String value = (String)descThresholds.get(key1);

			if(value==null || value.length()==0){
				String dkey=bufferD.toString();
				if(dkey.indexOf("#")!=-1){
					String dkey1=dkey.substring(dkey.indexOf("#")+1);
					dkey=dkey.substring(0,dkey.indexOf("#"))+"#"+decodeSecurityChar(dkey1);
				}
				if(dkey.indexOf("0eGHash1")>-1)
					dkey=replace(dkey,"0eGHash1","#");
				value = (String)descThresholds.get(dkey);
			}

			if(value==null || value.length()==0){
				value = (String)descThresholds.get(bufferD.toString());
			}

			if(value==null || value.length()==0){
				String desc = apKey;
				if(desc.indexOf("0eGHash1")>-1)
					desc=replace(desc,"0eGHash1","#");

				if(desc!=null && desc.length()>0 && descs!=null && descs.size()>0){
					for(int k=0;k<descs.size();k++){
						String tempdesc=(String)descs.get(k);
						if(EgUtilities.isMatch(decodeSecurityChar(desc),decodeSecurityChar(tempdesc))){
							value = (String)descThresholds.get(key+"#"+tempdesc);
							if(value!=null && value.length()>0){
								break;
							}
						}
					}
				}
			}

			// The priority is the text after the last ':' of the entry for the measure. A found
			// value that does not list the measure returns null instead of falling back.
			if(value != null && value.length() != 0){
				try{
					ArrayList testStr1 = myTokenizer(value, ",");
					for(int k = 0; k < testStr1.size(); k++){
						String entry = (String)testStr1.get(k);
						String measureName = entry.substring(0, entry.indexOf(':')).trim();
						if(!measureName.equals(measure1)){
							continue;
						}
						String priority = entry.substring(entry.lastIndexOf(":")+1);
						if(lastUpdatedTimecheck == lastUpdatedTime){
							priorEvent.put(eventKey, priority);
						}
						return priority;
					}
					return null;
				}catch(Exception e){
					logToTmpFile("Exception occured in getPriorityEvent method of EgThresholdInfo class " + e);
					return null;
				}
			}
			return getPriorityEvent(test1, measure1, instance1, port1, descriptor);
		}
		return getPriorityEvent(test1, measure1, instance1, port1, descriptor);
	}


	/**
	 * Looks for the priority in specific thresholds, with port and then without it when the port
	 * is "NULL", and otherwise uses the test default. Results are cached per full key ending in
	 * ":measure".
	 */
	public String getPriorityEvent(String test, String measure, String instance, String port,String descriptor){
		String test1 = test.trim();
		String measure1 = measure.trim();
		String instance1 = instance.trim();
		String port1 = port.trim();
			checkForUpdate();
		String temp = "";
		StringBuffer buffer = new StringBuffer(256);

			synchronized(buffer){
				buffer.append(test1);
				buffer.append(":");
				buffer.append(instance1);
				buffer.append(":");
				buffer.append(port1);
			}
		String key1 = buffer.toString();
		if(descriptor != null && descriptor.length() > 0) {
				key1 = key1 + ":" + descriptor;
		}
		StringBuffer buffer1 = new StringBuffer(512);

		synchronized(buffer1){
			buffer1.append(key1);
			buffer1.append(":");
			buffer1.append(measure1);
			}
		String key = buffer1.toString();

		if((temp = (String)priorEvent.get(key)) != null){
			return temp;
	}

			long lastUpdatedTimecheck = lastUpdatedTime;
			String value = (String)userThresholds.get(key1);

	   if((value == null || value.length() == 0) && port1.equals("NULL")){
				String noPortKey = test1 + ":" + instance1;
					if(descriptor != null && descriptor.length() > 0) {
					noPortKey = noPortKey + ":" + descriptor;
			}
				key = noPortKey + ":" + measure1;
				if((temp = (String)priorEvent.get(key)) != null){
					return temp;
			}
				value = (String)userThresholds.get(noPortKey);
		}
	if(value != null && value.length() != 0){
	  try{
		ArrayList testStr1 = myTokenizer(value, ",");
		for(int k = 0; k < testStr1.size(); k++){
			String entry = (String)testStr1.get(k);
			String measureName = entry.substring(0, entry.indexOf(":")).trim();
			if(!measureName.equals(measure1)){
				continue;
			}
			String priority = entry.substring(entry.lastIndexOf(":")+1);
			if(lastUpdatedTimecheck == lastUpdatedTime){
				priorEvent.put(key, priority);
			}
			return priority;
		}
		return null;
	  }catch(Exception e){
		logToTmpFile("Exception occured in getPriorityEvent method of EgThresholdInfo class " + e);
		return null;
	  }
	}
		return getPriorityEvent(test1,measure1);
	}

	/**
	 * Default priority of a measure, cached under "test:measure"; it returns null when the test or
	 * the measure is missing.
	 */
	public String getPriorityEvent(String test, String measure){
		String test1 = test.trim();
		String measure1 = measure.trim();
		checkForUpdate();
		StringBuffer buffer = new StringBuffer(128);
		synchronized(buffer){
			buffer.append(test1);
			buffer.append(":");
			buffer.append(measure1);
		}
		String key = buffer.toString();
		String temp = (String)priorEvent.get(key);
		if(temp != null){
			return temp;
		}

		long lastUpdatedTimecheck = lastUpdatedTime;
		String value = (String)defaultThresholds.get(test1);
		if(value != null && value.length() != 0){
			try{
				ArrayList testStr1 = myTokenizer(value, ",");
				if(testStr1.size() == 0)
					return null;
				for(int k = 0; k < testStr1.size(); k++){
					String entry = (String)testStr1.get(k);
					String measureName = entry.substring(0, entry.indexOf(":")).trim();
					if(!measureName.equals(measure1)){
						continue;
					}
					String priority = entry.substring(entry.lastIndexOf(":")+1);
					if(lastUpdatedTimecheck == lastUpdatedTime){
						priorEvent.put(key, priority);
					}
					return priority;
				}
				return null;
			}catch(Exception e){
				logToTmpFile("Exception occured in getPriorityEvent of EgThresholdInfo class :" + e);
				return null;
			}
		}
		return null;
	}

	/**
	 * Renders the default section as INI text lines: a bracketed header followed by "test=value"
	 * lines. On the agent the file object is dropped after every load, so each call there reloads
	 * the file through reinit.
	 */
	public ArrayList getAgentSections(){
		checkForUpdate();
		ArrayList sections = new ArrayList();
		sections.add('[' + defaultThresholdsSectionName + ']');
		if(thresholdFilePtr == null){
			reinit();
		}
		String[] defaultKeys = getDefaultThresholds(false);
		if(defaultKeys == null){
			return sections;
		}
		for(int i = 0; i < defaultKeys.length; i++){
			String value = (String)defaultThresholds.get(defaultKeys[i]);
			sections.add(defaultKeys[i] + "=" + value);
		}
		return sections;
	}

	/**
	 * instanceKey "host" gives prefix "test:host:NULL" and "host:port" gives "test:host:port";
	 * with three or more parts the third part becomes the info prefix. Each matching descriptor
	 * threshold is added as "prefix+descriptor" (decoded), and each managed info of the test as
	 * "+info". Duplicates are removed, so the order is not kept.
	 */
	public Vector getInfosForThresholds(String test, String instanceKey){
		Vector infos = new Vector();
		checkForUpdate();
		String[] descKeys = getDescThresholds(false);
		StringBuffer buffer = new StringBuffer(256);
		synchronized(buffer){
			buffer.append(test);
			buffer.append(":");
			buffer.append(instanceKey);
		}
		String prefix = buffer.toString();
		StringTokenizer tokenizer = new StringTokenizer(instanceKey, ":");
		String infoPrefix = "";
		if(tokenizer.countTokens() == 1){
			prefix = prefix + ":NULL";
		}else if(tokenizer.countTokens() >= 3){
			tokenizer.nextToken();
			tokenizer.nextToken();
			infoPrefix = tokenizer.nextToken();
		}
		String descPrefix = prefix + '#';
		if(descKeys != null && descKeys.length > 0){
			for(int i = 0; i < descKeys.length; i++){
				if(descKeys[i].startsWith(descPrefix) && descKeys[i].indexOf("#") != -1){
					String desc = descKeys[i].substring(descKeys[i].indexOf("#")+1);
					infos.add(infoPrefix + "+" + decodeSecurityChar(desc));
				}
			}
		}
		TreeSet managedInfos = descGrp.getAllManagedInfosForTest(test);
		if(managedInfos != null && managedInfos.size() > 0){
			for(String info : (TreeSet<String>) managedInfos){
				StringBuffer infoBuffer = new StringBuffer();
				infoBuffer.append("+");
				infoBuffer.append(info);
				infos.add(infoBuffer.toString());
			}
		}
		return removeDuplicates(infos);
	}

	/**
	 * Returns the decoded descriptors of this test's default descriptor thresholds, taken from the
	 * text after the first ':' of each key.
	 */
	public Vector getInfosForDefaultDescThresholds(String test){
		Vector infos = new Vector();
		checkForUpdate();
		String[] descDefaultKeys = getDescDefaultThresholds(false);
		StringBuffer buffer = new StringBuffer(256);
		synchronized(buffer){
			buffer.append(test);
			buffer.append(":");
		}
		String prefix = buffer.toString();
		if(descDefaultKeys != null && descDefaultKeys.length > 0){
			for(int i = 0; i < descDefaultKeys.length; i++){
				if(descDefaultKeys[i].startsWith(prefix)){
					String descKey = descDefaultKeys[i];
					if(descKey != null && descKey.length() > 0){
						infos.add(decodeSecurityChar(descKey.substring(descKey.indexOf(":")+1)));
					}
				}
			}
		}
		return infos;
	}

/**
 * Scans the default, user and descriptor maps, each through a snapshot copy, and returns true as
 * soon as an entry's fifth colon-separated field equals alarmEmpty. For
 * "cpu:absolute:90:80:P1:High" that field is "P1". StringTokenizer skips empty fields, and an
 * entry with fewer than five fields throws.
 */
public boolean isAlarmPolicyAssociatedWithTests(String alarmEmpty){
	checkForUpdate();

	String[] descThreshArray = new String[3];
	descThreshArray[0] = defaultThresholdsSectionName;
	descThreshArray[1] = userThresholdsSectionName;
	descThreshArray[2] = descriptorThresholdsSectionName;

	boolean isassociated=false;

	for(int i4=0;i4<=2;i4++){
		ConcurrentHashMap descThresholds1;

		if(i4==0){
			descThresholds1=new ConcurrentHashMap(defaultThresholds);
		}else if(i4==1){
			descThresholds1=new ConcurrentHashMap(userThresholds);
		}else{
			descThresholds1=new ConcurrentHashMap(descThresholds);
		}

		Vector descThreshValArray=new Vector();
		Enumeration  enu1 = descThresholds1.keys();

		while(enu1.hasMoreElements()){
			descThreshValArray.add((String)descThresholds1.get((String) enu1.nextElement()));
		}

		if(descThreshValArray!=null && descThreshValArray.size()!=0){

		for(int i1=0; i1<descThreshValArray.size(); i1++){

			String descThresholdVals = (String)descThreshValArray.get(i1);

			StringTokenizer st1 = new StringTokenizer(descThresholdVals,",");

			while(st1.hasMoreTokens()){
			StringTokenizer tokenizer = new StringTokenizer(st1.nextToken(),":");
			tokenizer.nextToken();
			tokenizer.nextToken();
			tokenizer.nextToken();
			tokenizer.nextToken();
			String alarmPolicy = tokenizer.nextToken();

			if(alarmPolicy!=null && alarmPolicy.equals(alarmEmpty)){
				isassociated=true;
				break;
			}
			}
				if(isassociated) break;
		  }
			if(isassociated) return isassociated;
		}
	}

	  return(isassociated);

  }

/**
 * Returns a flat list alternating a section name and the list of matching keys, for example
 * ["DEFAULT_THRESHOLDS", ["T:cpu"], "USER_THRESHOLDS", [...]]. When getmeasu is true each key gets
 * ":measure" appended. Sections without matches are left out, and null means no section matched.
 */
public ArrayList getTestsUsingTheAlarmPolicy(String alarmEmpty, boolean getmeasu){
	checkForUpdate();

	String[] descThreshArray1 = new String[3];
	descThreshArray1[0] = defaultThresholdsSectionName;
	descThreshArray1[1] = userThresholdsSectionName;
	descThreshArray1[2] = descriptorThresholdsSectionName;

	ArrayList al = null;

	for(int i4=0;i4<=2;i4++){
		ConcurrentHashMap descThresholds1;

		if(i4==0){
			descThresholds1=new ConcurrentHashMap(defaultThresholds);
		}else if(i4==1){
			descThresholds1=new ConcurrentHashMap(userThresholds);
		}else{
			descThresholds1=new ConcurrentHashMap(descThresholds);
		}

		String[] descThreshArray= new String[descThresholds1.size()];
		Vector descThreshValArray=new Vector();

		Enumeration  enu1 = descThresholds1.keys();
		int ki=0;

		while(enu1.hasMoreElements()){
			String test = (String) enu1.nextElement();
			descThreshArray[ki]=test;
			ki++;
			descThreshValArray.add((String)descThresholds1.get(test));
		}

	    if(descThreshArray!=null && descThreshArray.length!=0 && descThreshValArray!=null && descThreshValArray.size()!=0){

		ArrayList tests = new ArrayList();

		for(int i=0;i<descThreshArray.length;i++){
			String thresholdKey = descThreshArray[i];
			if(thresholdKey.indexOf("0eGHash1")>-1)
				thresholdKey=replace(thresholdKey,"0eGHash1","#");

			String value = (String)descThreshValArray.get(i);

			StringTokenizer tokenizer = new StringTokenizer(value,",");

			while(tokenizer.hasMoreTokens()){
				StringTokenizer tokenizer1 = new StringTokenizer(tokenizer.nextToken(),":");
				String measureName = tokenizer1.nextToken();
				tokenizer1.nextToken();
				tokenizer1.nextToken();
				tokenizer1.nextToken();
				String alarmPolicy = tokenizer1.nextToken();
				if(alarmPolicy!=null && alarmPolicy.equals(alarmEmpty)){
					if(getmeasu){
						tests.add(decodeSecurityChar(thresholdKey)+":"+measureName);
					}else{
						tests.add(decodeSecurityChar(thresholdKey));
					}
				}
			}
		}
		if(tests.size()>0){
			if(al==null)
				al = new ArrayList();
			al.add(descThreshArray1[i4]);
			al.add(tests);
		}
		}

	}

	 return al;

}

/**
 * Lists the server types of the component and removes those for which the test is not relevant.
 * The index is stepped back after each removal so the element that shifted into that slot is still
 * checked. New discovery and specs readers are created on every call.
 */
public List getRelevantServerTypes( String testName, String testInst )	{

    	EgDiscInfo discinfo = new EgDiscInfo("manager");
    	EgSpecsInfo sInfo = new EgSpecsInfo("manager");

    	List serverList = discinfo.getServerTypesForComponent( testInst );
    	for(int i=0;i<serverList.size();i++){
	    	if(!sInfo.isTestRelevantForServer((String)serverList.get(i),testName)){
	    		serverList.remove(i);
	    		i--;
	    		}
    	}
    	return serverList;
    }

    /**
     * Maps each test to the measures whose default entry uses the alarm policy; tests without such
     * measures are left out. TreeMap keeps tests sorted.
     */
    public TreeMap getDefaultThresholdUsingAlarmPolicy( String alarmEmpty ) {

		checkForUpdate();

		TreeMap returnMap = new TreeMap();

		ConcurrentHashMap descThresholds1=new ConcurrentHashMap(defaultThresholds);

		String[] descThreshArray = new String[descThresholds1.size()];
		Vector descThreshValArray=new Vector();

		Enumeration  enu1 = descThresholds1.keys();
		int ki=0;

		while(enu1.hasMoreElements()){
			String test = (String) enu1.nextElement();
			descThreshArray[ki]=test;
			ki++;
			descThreshValArray.add((String)descThresholds1.get(test));
		}

		if(descThreshArray!=null && descThreshArray.length!=0 && descThreshValArray!=null && descThreshValArray.size()!=0){

		for(int i=0;i<descThreshArray.length;i++){
			ArrayList measures = new ArrayList();
			String testkey = descThreshArray[i];
			String value = (String)descThreshValArray.get(i);

			StringTokenizer tokenizer = new StringTokenizer(value,",");

			while(tokenizer.hasMoreTokens()){
				StringTokenizer tokenizer1 = new StringTokenizer(tokenizer.nextToken(),":");
				String measureName = tokenizer1.nextToken();
				tokenizer1.nextToken();
				tokenizer1.nextToken();
				tokenizer1.nextToken();
				String alarmPolicy = tokenizer1.nextToken();

				if(alarmPolicy!=null && alarmPolicy.equals(alarmEmpty) ){
					measures.add(measureName);
				}
			}

			if(measures.size()>0) {
				returnMap.put(testkey,measures);
			}
		}
		return returnMap;

		}

		return returnMap;
    }


    /**
     * Builds serverType -> instanceKey -> test -> measures from the user thresholds. instanceKey
     * is the text after the first ':' of the user key, for example "h:80". One measures list is
     * shared by every server type it is filed under.
     */
    public TreeMap getSpecificThresholdUsingAlarmPolicy( String alarmEmpty ) {

		checkForUpdate();

		TreeMap returnMap = new TreeMap();

		ConcurrentHashMap descThresholds1=new ConcurrentHashMap(userThresholds);

		String[] descThreshArray = new String[descThresholds1.size()];
		Vector descThreshValArray=new Vector();

		Enumeration  enu1 = descThresholds1.keys();
		int ki=0;
		while(enu1.hasMoreElements()){
			String test = (String) enu1.nextElement();
			descThreshArray[ki]=test;
			ki++;
			descThreshValArray.add((String)descThresholds1.get(test));
		}

		if(descThreshArray!=null && descThreshArray.length!=0 && descThreshValArray!=null && descThreshValArray.size()!=0){

		for(int i=0;i<descThreshArray.length;i++){
			ArrayList measures = new ArrayList();
			String thresholdKey = descThreshArray[i];
			String value = (String)descThreshValArray.get(i);

			StringTokenizer tokenizer = new StringTokenizer(value,",");

			while(tokenizer.hasMoreTokens()){
				StringTokenizer tokenizer1 = new StringTokenizer(tokenizer.nextToken(),":");
				String measureName = tokenizer1.nextToken();
				tokenizer1.nextToken();
				tokenizer1.nextToken();
				tokenizer1.nextToken();
				String alarmPolicy = tokenizer1.nextToken();

				if(alarmPolicy!=null && alarmPolicy.equals(alarmEmpty) ){
					measures.add(measureName);
				}
			}

			String testName = thresholdKey.substring(0,thresholdKey.indexOf(":"));
			String instanceKey = thresholdKey.substring(thresholdKey.indexOf(":")+1);

			if(measures.size()>0) {
				List serverTypes = getRelevantServerTypes(testName,instanceKey);
				for(int r=0;r<serverTypes.size();r++){
					String serverType = (String) serverTypes.get(r);
					TreeMap byServer = (TreeMap)returnMap.get(serverType);
					if(byServer!=null){
						TreeMap byInstance = (TreeMap)byServer.get(instanceKey);
						if(byInstance!=null){
							byInstance.put(testName,measures);
						}else{
							TreeMap newByInstance = new TreeMap();
							newByInstance.put(testName,measures);
							byServer.put(instanceKey,newByInstance);
						}
						returnMap.put(serverType,byServer);
					}else{
						TreeMap newByServer = new TreeMap();
						TreeMap newByInstance = new TreeMap();
						newByInstance.put(testName,measures);
						newByServer.put(instanceKey,newByInstance);
						returnMap.put(serverType,newByServer);
					}
				}
			}
		}
		return returnMap;

		}

		return returnMap;


    }

    /**
     * Builds serverType -> instanceKey -> test -> descriptor -> measures from the descriptor
     * thresholds. instanceKey lies between the first ':' and the first '#', and the decoded
     * descriptor follows the last '#'.
     */
    public TreeMap getDescriptorThresholdUsingAlarmPolicy( String alarmEmpty ) {

		checkForUpdate();

		TreeMap returnMap = new TreeMap();

		ConcurrentHashMap descThresholds1=new ConcurrentHashMap(descThresholds);

		String[] descThreshArray = new String[descThresholds1.size()];
		Vector descThreshValArray=new Vector();

		Enumeration  enu1 = descThresholds1.keys();
		int ki=0;
		while(enu1.hasMoreElements()){
			String test = (String) enu1.nextElement();
			descThreshArray[ki]=test;
			ki++;
			descThreshValArray.add((String)descThresholds1.get(test));
		}

		if(descThreshArray!=null && descThreshArray.length!=0 && descThreshValArray!=null && descThreshValArray.size()!=0){

		for(int i=0;i<descThreshArray.length;i++){
			ArrayList measures = new ArrayList();
			String thresholdKey = descThreshArray[i];
			String value = (String)descThreshValArray.get(i);

			StringTokenizer tokenizer = new StringTokenizer(value,",");

			while(tokenizer.hasMoreTokens()){
				StringTokenizer tokenizer1 = new StringTokenizer(tokenizer.nextToken(),":");
				String measureName = tokenizer1.nextToken();
				tokenizer1.nextToken();
				tokenizer1.nextToken();
				tokenizer1.nextToken();
				String alarmPolicy = tokenizer1.nextToken();

				if(alarmPolicy!=null && alarmPolicy.equals(alarmEmpty) ){
					measures.add(measureName);
				}
			}

			String testName = thresholdKey.substring(0,thresholdKey.indexOf(":"));
			String instanceDesc = thresholdKey.substring(thresholdKey.indexOf(":")+1);
			String instanceKey = instanceDesc.substring(0,instanceDesc.indexOf("#"));
			String des = decodeSecurityChar(instanceDesc.substring(instanceDesc.lastIndexOf("#")+1));

			if(measures.size()>0) {
				List serverTypes = getRelevantServerTypes(testName,instanceKey);
				for(int r=0;r<serverTypes.size();r++){
					String serverType = (String) serverTypes.get(r);
					TreeMap byServer = (TreeMap)returnMap.get(serverType);
					if(byServer!=null){
						TreeMap byInstance = (TreeMap)byServer.get(instanceKey);
						if(byInstance!=null){
							TreeMap byDesc = (TreeMap)byInstance.get(testName);
							if(byDesc!=null){
								byDesc.put(des,measures);
								byInstance.put(testName,byDesc);
							}else{
								TreeMap newByDesc = new TreeMap();
								newByDesc.put(des,measures);
								byInstance.put(testName,newByDesc);
							}
							byServer.put(instanceKey,byInstance);
						}else{
							TreeMap newByDesc = new TreeMap();
							newByDesc.put(des,measures);
							TreeMap newByInstance = new TreeMap();
							newByInstance.put(testName,newByDesc);
							byServer.put(instanceKey,newByInstance);
						}
						returnMap.put(serverType,byServer);
					}else{
						TreeMap newByServer = new TreeMap();
						TreeMap newByInstance = new TreeMap();
						TreeMap newByDesc = new TreeMap();
						newByDesc.put(des,measures);
						newByInstance.put(testName,newByDesc);
						newByServer.put(instanceKey,newByInstance);
						returnMap.put(serverType,newByServer);
					}
				}
			}
		}
		return returnMap;

		}

		return returnMap;

    }

	/**
	 * Returns each test's default value with its sqc parts removed. Values containing neither
	 * "sqc/" nor "sqc:" are copied as they are. For example,
	 * "cpu:absolute:90&2*sqc/-/-:80/-/-:0:HML" becomes "cpu:absolute:90/-/-:80/-/-:0:HML".
	 */
	public HashMap getNonSQCvaluesForGlobalThreshold (ArrayList userThreshList){
		HashMap userThresh = new HashMap();
		if(userThreshList==null || userThreshList.size()==0)
			return userThresh;
		for(int i=0;i<userThreshList.size();i++){
			String test = (String)userThreshList.get(i);
			String thresh = getDefaultThresholdValue(test);
			if(thresh.indexOf("sqc/")>-1 || thresh.indexOf("sqc:")>-1){

				StringTokenizer tk1 = new StringTokenizer(thresh,",");
				String newThresh = "";
				while(tk1.hasMoreElements()){
					String measureThresh = tk1.nextToken();
					int index = measureThresh.indexOf(":");
					String measure = measureThresh.substring(0,index);
					String thresh1 = measureThresh.substring(index+1);
					StringTokenizer tk2 = new StringTokenizer(thresh1,":");
					String newThresh1 = "";
					while(tk2.hasMoreElements()){
						String measThresh = tk2.nextToken();
						if(measThresh.indexOf("sqc")>-1){
							newThresh1=newThresh1+parseSQC(measThresh)+":";
						}else{
							newThresh1=newThresh1+measThresh+":";
						}
					}
					if(newThresh1.endsWith(":"))
						newThresh1=newThresh1.substring(0,newThresh1.length()-1);
					newThresh=newThresh+measure+":"+newThresh1+",";
				}
				if(newThresh.endsWith(","))
					newThresh=newThresh.substring(0,newThresh.length()-1);
				userThresh.put(test,newThresh);
			}else{
				userThresh.put(test,thresh);
			}
		}
		return userThresh;
	}

	/**
	 * Cleans every '/' slot through removeSQC, and collapses the result "-/-/-" to "-1". So
	 * "2*sqc/-/-" becomes "-1".
	 */
	private String parseSQC(String val){

		StringTokenizer st = new StringTokenizer(val,"/");

		String parsedWithOutSQC = "";
		while(st.hasMoreElements()){
			parsedWithOutSQC=parsedWithOutSQC+removeSQC(st.nextToken())+"/";
		}
		if(parsedWithOutSQC.endsWith("/"))
			parsedWithOutSQC=parsedWithOutSQC.substring(0,parsedWithOutSQC.length()-1);

		if(parsedWithOutSQC.equals("-/-/-"))
			return "-1";

		return parsedWithOutSQC;
	}

	/**
	 * A slot that contains sqc keeps only its bound before '&', so "90&2*sqc" becomes "90" and a
	 * lone "2*sqc" becomes "-"; other slots are returned unchanged.
	 */
	private String removeSQC(String val){

		if(val.indexOf("sqc")==-1){
			return val;
		}else{
			String parsedWithOutSQC = "";
			int index = val.indexOf("&");
			if(index>-1 )
				parsedWithOutSQC = val.substring(0,index);
			else
				parsedWithOutSQC="-";

			return parsedWithOutSQC;
		}

	}

	/**
	 * Answers false when absolute thresholds are stored in the database, when the test has no
	 * measures, or when any of the first measures' value fields (attributes 1 and 2) contain sqc.
	 * Otherwise it answers true.
	 */
	public boolean isThreshReadFromIni(String test, String instance, String port, String dName, String descriptor){
		if(storeAbsThreshInDb){
			return false;
		}
		String[] measures = getMeasurementsForTest(test, 1);
		if(measures == null){
			return false;
		}
		boolean readFromIni = true;
		int count = measures.length;
		if(count > 0){
			ArrayList thresholdAttributes = getThresholdAttributes(test, instance, port, dName, descriptor);
			for(int i = 0; i < count; i++){
				String[] attrs = (String[])thresholdAttributes.get(i);
				if(attrs != null && attrs.length > 0 && (attrs[1].indexOf("sqc") > -1 || attrs[2].indexOf("sqc") > -1)){
					return false;
				}
			}
			return readFromIni;
		}
		return readFromIni;
	}

	/**
	 * Turns the |name| tokens back into the characters that encodeSecurityChar replaced, for
	 * example "a|fslash|b|dot|c" to "a/b.c". Null input stays null, since replace returns it
	 * unchanged.
	 */
	public static String decodeSecurityChar(String str){
		try{
			str = replace(str, "|lbr|", "(");
			str = replace(str, "|rbr|", ")");
			str = replace(str, "|lsbr|", "[");
			str = replace(str, "|rsbr|", "]");
			str = replace(str, "|per|", "%");
			str = replace(str, "|eq|", "=");
			str = replace(str, "|squot|", "'");
			str = replace(str, "|ampsnd|", "&");
			str = replace(str, "|scol|", ";");
			str = replace(str, "|dqt|", "\"");
			str = replace(str, "|slash|", "\\");
			str = replace(str, "|fslash|", "/");
			str = replace(str, "|colon|", ":");
			str = replace(str, "|dot|", ".");
		}catch(Exception e){
		}
		return str;
	}

	/**
	 * Replaces characters that are special in keys or values with |name| tokens. Because ':' and
	 * '.' are encoded too, callers encode only the descriptor part after '#' or ':', never a whole
	 * key.
	 */
	public static String encodeSecurityChar(String str){
		try{
			str = replace(str, "(", "|lbr|");
			str = replace(str, ")", "|rbr|");
			str = replace(str, "[", "|lsbr|");
			str = replace(str, "]", "|rsbr|");
			str = replace(str, "%", "|per|");
			str = replace(str, "=", "|eq|");
			str = replace(str, "'", "|squot|");
			str = replace(str, "&", "|ampsnd|");
			str = replace(str, ";", "|scol|");
			str = replace(str, "\"", "|dqt|");
			str = replace(str, "\\", "|slash|");
			str = replace(str, "/", "|fslash|");
			str = replace(str, ":", "|colon|");
			str = replace(str, ".", "|dot|");
		}catch(Exception e){
		}
		return str;
	}

	/**
	 * Finds the label pattern for a descriptor from the test's default descriptor keys, compared
	 * in decoded form. It returns the descriptor itself when it is a key, "" when it equals a key
	 * apart from case, the first wildcard key that matches and has a value, and otherwise "".
	 * Empty input or a test without entries also gives "".
	 */
	public String getPatternofDefaultDescriptor(String test, String descriptor){
		if(descriptor == null || descriptor.length() == 0){
			return "";
		}
		HashMap descMap = (HashMap)globalDescThresholdsByTest.get(test);
		String pattern = "";
		ArrayList descs = new ArrayList();
		if(descMap != null){
			for(String desc : (Set<String>) descMap.keySet()){
				descs.add(decodeSecurityChar(desc));
			}
		}
		if(descs != null && descs.size() > 0){
			if(!descs.contains(descriptor)){
				for(int i = 0; i < descs.size(); i++){
					String desc = (String)descs.get(i);
					if(decodeSecurityChar(descriptor).equalsIgnoreCase(desc)){
						return "";
					}
					if(EgUtilities.isMatch(decodeSecurityChar(descriptor), decodeSecurityChar(desc))){
						String value = (String)globalDescThresholds.get(test + ":" + desc);
						if(value != null && value.length() > 0){
							return desc;
						}
					}
				}
				return pattern;
			}
			pattern = descriptor;
		}
		return pattern;
	}

}
