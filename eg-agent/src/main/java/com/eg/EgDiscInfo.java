/*
 * Loads a discovery INI file whose sections are server types, and answers lookups about the
 * components listed in it: which types exist, which entries each type has, and the hosts, IPs,
 * nicknames, ports and fields behind those entries. All state is static and shared by every
 * instance. The first constructor call loads the file through initDisc, and many public methods
 * start with checkForUpdate, which compares the file's modification time and size (and, for the
 * manager, the external-agent file) with the last snapshot and reloads when they differ. Entry
 * names are colon-separated with the type first, and entry values are comma-separated fields. Most
 * results are cached in static maps and lists that initDisc clears or nulls. The siteServerSection
 * string is both the section excluded from type lists and the main lock; lastUpdatedTime lets a
 * builder skip caching a result if a reload ran meanwhile.
 */
package com.eg;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class EgDiscInfo {

    /**
     * Set by every constructor call from its role string, so the role of the most recently built
     * instance wins for all instances. checkForUpdate reads it to decide whether changes to the
     * external-agent file also trigger a reload.
     */
    private static boolean iAmManager = false;

    /**
     * Parsed view of the discovery file. initDisc replaces it on each reload. Most reads take the
     * siteServerSection lock so that a reload cannot swap it halfway through a section read.
     */
    private static IniFile discFilePtr;

    /**
     * Used only by initDisc, which polls its length until the file holds data.
     */
    private static File discFile = null;

    /**
     * Two roles. Its text names the section that every type list leaves out, and the object itself
     * is the main monitor for file reads and cache publication. new String gives an object
     * distinct from the interned literal, so only code holding this field can lock it.
     */
    private static String siteServerSection = new String("Site_servers");

    /**
     * Modification time of the discovery file at the last load. checkForUpdate compares it with
     * the current value to detect a change.
     */
    public static long lastModifiedTime;

    /**
     * File size at the last load. A change in either size or time counts as a modification.
     */
    private static long lastSize;

    /**
     * Modification time of the external-agent file at the last check. Only used when the manager
     * role holds an externalInfo.
     */
    private static long lastExtModifiedTime;

    /**
     * External-agent file size, compared in the same way as lastExtModifiedTime.
     */
    private static long lastExtSize;

    /**
     * Stays null until the first constructor call. Its null state is what makes only that first
     * call load the file.
     */
    private static String discFileName;

    /**
     * Rebuilt on each reload. Its own update checks decide when the app, device and external-host
     * caches are flushed.
     */
    private static EgSpecsInfo specsInfo;

    /**
     * Specs modification time last seen. A difference from specsInfo.lastModified() flushes the
     * caches that depend on specs.
     */
    private static long lastSpecsModTime = 0;

    /**
     * Section names except the site-server section, set by initDisc. Many builders loop over this
     * array directly instead of asking for a fresh list.
     */
    public static String[] types = null;

    /**
     * Cached host:port strings shared by both getAllHostsWithPort variants. null means not built
     * yet.
     */
    private static ArrayList hostWithPort = null;

    /**
     * Cached, deduplicated second fields of every non-'#' entry. getAllIps and getAllManagedIps
     * both fill and return it.
     */
    private static ArrayList allIps = null;

    /**
     * Cached third fields of entries whose types are external server types in the specs.
     */
    private static ArrayList allExternalHosts = null;

    /**
     * Reset to null by initDisc and by the host builders.
     */
    private static ArrayList allHostsFromRhs = null;

    /**
     * Maps a host:port text to the list of types that have an entry for it. Filled by
     * getServerTypesForComponent.
     */
    private static ConcurrentHashMap serverTypesForComponent = new ConcurrentHashMap();

    /**
     * Maps a type to the trimmed field names taken from its Format: entry.
     */
    private static ConcurrentHashMap fieldServerMap = new ConcurrentHashMap();

    /**
     * Maps a type to its entry names, with '#' and Format: entries left out. Read from only when
     * the process is not a super manager.
     */
    private static ConcurrentHashMap serverTypeMap = new ConcurrentHashMap();
    /**
     * Like serverTypeMap, but it keeps '#' entries, so it also holds entries marked new or
     * unmanaged.
     */
    private static ConcurrentHashMap manageSystemsMappingTable = new ConcurrentHashMap();

    /**
     * Maps the text after the first colon of an entry name to the types that carry it, counting
     * '#' entries. initDisc replaces the whole table; getTypeOfServer adds empty arrays for names
     * it misses.
     */
    public static Hashtable oneServerTypeMap = new Hashtable();

    /**
     * Same key scheme as oneServerTypeMap, but built only from entries that do not start with '#'.
     */
    public static Hashtable oneManagedServerTypeMap = new Hashtable();

    /**
     * Per-type cache of the second value field of every non-Format entry. An empty list counts as
     * a miss.
     */
    private static ConcurrentHashMap ipsTypeMap = new ConcurrentHashMap();

    /**
     * Per-type cache of the second value field of entries whose names start with #New| or
     * #Unmanage|.
     */
    private static ConcurrentHashMap unManagedIPsTypeMap = new ConcurrentHashMap();

    /**
     * Nick to colon-joined IP list, built from non-'#' entries plus external and remote agents.
     */
    private static Hashtable nickIpMap = null;

    /**
     * Like nickIpMap, but each nick is also stored under its uppercase form.
     */
    private static Hashtable nickIpMapCase = null;

    /**
     * Nick to IP list that counts '#' entries. getNickIpMap(boolean, String) and getMspNickIpMap
     * both write it.
     */
    private static Hashtable nickIpMapConfig = null;

    /**
     * Nick to IP list that counts '#' entries. getValidNick reads its key set.
     */
    private static Hashtable allNicksIpMap = null;

    /**
     * Inverse map from IP to colon-joined nicks, built from non-'#' entries.
     */
    private static Hashtable ipNickMap = null;

    /**
     * IP to nicks, built with '#' entries counted.
     */
    private static Hashtable ipNickMapConfig = null;

    /**
     * Same content as ipNickMapConfig but cached on its own.
     */
    private static Hashtable ipNickMap2 = null;

    /**
     * Entry names outside the basic types and outside external server types. Built by
     * checkForAppsNDevices.
     */
    private static ArrayList allApps = null;

    /**
     * Like allApps, but it also leaves out license-derived types. Built by checkForAppsNDevices2.
     */
    private static ArrayList allApps2 = null;

    /**
     * Entry names of external server types, which are kept out of the app lists.
     */
    private static ArrayList allNetworkDevices = null;

    /**
     * Cached managed component value strings with field 4 removed.
     */
    private static ArrayList manComps = null;
    /**
     * Cached #New component value strings with field 4 removed.
     */
    private static ArrayList newComps = null;

    /**
     * Cached, deduplicated host parts taken from entry names.
     */
    private static ArrayList allHosts = null;

    /**
     * Cached, lowercased, deduplicated nicks from entries and agents.
     */
    private static ArrayList allNicks = null;

    /**
     * Only the manager branch of the constructor creates it. Its time and size feed
     * checkForUpdate.
     */
    private static EgExternalInfo externalInfo = null;

    /**
     * A monitor that serialises the slow nick and IP map builders. It is a separate object from
     * manCompSync because new String always creates a new instance.
     */
    private static String nickIpSync = new String("testing");

    /**
     * A monitor for building the managed and new component lists.
     */
    private static String manCompSync = new String("testing");

    /**
     * Maps ip:port to the first type found to match. Only hits are stored.
     */
    private static ConcurrentHashMap typeForHostTest = new ConcurrentHashMap();

    /**
     * Maps a host:port text to the type of the first entry matching it. Only hits are stored.
     */
    private static Hashtable compTypesForCompNamePort = new Hashtable();

    /**
     * Maps a nick to the types whose entries carry that nick in field 2. It is valid only while
     * isServerTypeNickMapValid is true.
     */
    private static Hashtable serverTypeNickMap = new Hashtable();

    /**
     * The counterpart of serverTypeNickMap built from entry lists that include '#' entries.
     */
    private static Hashtable manageSystemsNickMap = new Hashtable();

    /**
     * Keyed by host + ":" + updatecheck. Holds clones of the server lists so that callers cannot
     * change the cached copy.
     */
    private static ConcurrentHashMap serversForHost = new ConcurrentHashMap();

    /**
     * Each flag is true once its nick map has been published, and reset to false by each reload.
     */
    private static boolean isServerTypeNickMapValid = false;
    private static boolean isServerTypeNickMapValid2 = false;

    /**
     * Sorted set of every entry name with any prefix through '|' removed. Built lazily by the
     * super-manager type lookups and cleared by initDisc.
     */
    private static Set componentSet = new TreeSet();

    /**
     * Role string passed to the constructor. It selects the config directory and is handed on to
     * EgSpecsInfo.
     */
    private String whoami;

    /**
     * Set at the end of each reload. A builder reads it before it starts and caches its result
     * only if the value is still the same afterwards, so data from a file that has since changed
     * is not stored.
     */
    private static long lastUpdatedTime = 0;

    public EgDiscInfo(String whoami) {
        this.whoami = whoami;
        // Holding the main lock makes the null check and the first load atomic, so only one thread
        // performs the initial load.
        synchronized (siteServerSection) {
            if (this.whoami.equalsIgnoreCase("manager")) iAmManager = true;
            else iAmManager = false;

            // Later instances reuse the static state loaded here. They only change iAmManager.
            if (discFileName == null) {
                // A config object is created before the static directory fields are read, and the
                // instance itself is then discarded.
                EgConfigInfo config = new EgConfigInfo(whoami);
                config = null;
                // Only the exact string "agent" selects the agent directory. Every other role,
                // including a differently cased "Agent", takes the manager branch and also loads
                // external-agent info.
                if (whoami.equals("agent")) {
                    discFileName = new String(EgConfigInfo.egAgentConfigDir + EgConfigInfo.egDiscoveryConfigFile);
                } else {
                    discFileName = new String(EgConfigInfo.egMgrConfigDir + EgConfigInfo.egDiscoveryConfigFile);
                    externalInfo = new EgExternalInfo("manager");
                    // The external-agent snapshot is taken now so that the first checkForUpdate
                    // has a baseline to compare against.
                    lastExtModifiedTime = externalInfo.lastModified();
                    lastExtSize = externalInfo.lastSize();
                }
                discFile = null;
                // discFile must be set before initDisc, which polls its length.
                discFile = new File(discFileName);
                initDisc();
            }
        }
    }

    private void initDisc() {
        // Waits for the file to hold data, polling once per second with no limit. File.length
        // returns 0 for a file that does not exist, so a missing file also keeps this loop
        // waiting.
        while (discFile.length() == 0) {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }
        }
        // Every derived cache is emptied or set to null before the file is parsed again, so no
        // lookup can mix data from old and new contents.
        serverTypeMap.clear();
        manageSystemsMappingTable.clear();
        componentSet.clear();
        fieldServerMap.clear();
        serverTypesForComponent.clear();
        ipsTypeMap.clear();
        unManagedIPsTypeMap.clear();
        specsInfo = new EgSpecsInfo(whoami);
        hostWithPort = null;
        allExternalHosts = null;
        allHostsFromRhs = null;
        nickIpMap = null;
        nickIpMapCase = null;
        nickIpMapConfig = null;
        allNicksIpMap = null;
        ipNickMap = null;
        ipNickMapConfig = null;
        ipNickMap2 = null;
        manComps = null;
        newComps = null;
        allHosts = null;
        allNicks = null;
        allIps = null;
        allApps = null;
        allApps2 = null;
        allNetworkDevices = null;
        // The snapshot is taken before parsing. A write that lands during the parse then differs
        // from the snapshot and is caught by the next check.
        lastModifiedTime = lastModified();
        lastSize = lastSize();
        typeForHostTest.clear();
        compTypesForCompNamePort.clear();
        discFilePtr = new IniFile(discFileName);
        // Retries while the site-server section is missing. For example, cnt reaches 10 after nine
        // 500 ms sleeps, about 4.5 s in total, and the loop then breaks and leaves types at its
        // previous value, which is null on the very first load.
        int cnt = 0;
        int MAX_TRY = 10;
        String[] typez = null;
        while (typez == null) {
            // managed is passed as false so that getServerTypes skips checkForUpdate.
            // checkForUpdate can call initDisc, so this avoids re-entering the reload.
            typez = getServerTypes(true, false);
            if (typez == null) {
                cnt++;
                if (cnt < MAX_TRY) {
                    try {
                        Thread.sleep(500);
                    } catch (Exception ex) {
                    }
                    // The snapshot is refreshed and the file parsed again, so the next attempt
                    // reads the current contents.
                    lastModifiedTime = lastModified();
                    lastSize = lastSize();
                    discFilePtr = new IniFile(discFileName);
                    System.out.println("ooops ... discFile doesnt have siteServerSection ...");
                } else break;
            } else types = typez;
        }
        // The nick-type maps are cleared and their flags reset, so the next lookups rebuild them
        // from the new file.
        serverTypeNickMap.clear();
        manageSystemsNickMap.clear();
        serversForHost.clear();
        isServerTypeNickMapValid = false;
        isServerTypeNickMapValid2 = false;
        // A new stamp makes any builder that began before this reload skip caching its result.
        lastUpdatedTime = System.currentTimeMillis();
        // nicksMap counts every entry. nicksMapConfig counts only entries without a leading '#'.
        Hashtable nicksMap = new Hashtable();
        Hashtable nicksMapConfig = new Hashtable();
        for (int typeIdx = 0; typeIdx < types.length; typeIdx++) {
            String[] varz = discFilePtr.getVariables(types[typeIdx]);
            if (varz == null || varz.length == 0) continue;
            for (int k = 0; k < varz.length; k++) {
                String varValue = varz[k];
                // The Format:name row holds field names, not a component, so it is skipped.
                if (varValue.startsWith("Format:name")) continue;
                boolean isUnused = false;
                // A leading '#' marks the entry as unused. Anything up to and including '|' is
                // removed. For example, "#New|Web:h1:80" becomes "Web:h1:80".
                if (varValue.startsWith("#")) {
                    isUnused = true;
                    int idx1 = varValue.indexOf("|");
                    if (idx1 >= 0) varValue = varValue.substring(idx1 + 1);
                }
                // The name is split at its first colon. For "Web:h1:80", the part before it
                // ("Web", held in the variable named ip) is added to the list for "h1:80". Names
                // without a colon are ignored.
                int idx = varValue.indexOf(":");
                if (idx >= 0) {
                    String ip = varValue.substring(0, idx);
                    String nick = varValue.substring(idx + 1);
                    ArrayList tempList = (ArrayList) nicksMap.get(nick);
                    if (tempList == null) {
                        tempList = new ArrayList();
                        nicksMap.put(nick, tempList);
                    }
                    tempList.add(ip);
                    if (!isUnused) {
                        ArrayList tempList1 = (ArrayList) nicksMapConfig.get(nick);
                        if (tempList1 == null) {
                            tempList1 = new ArrayList();
                            nicksMapConfig.put(nick, tempList1);
                        }
                        tempList1.add(ip);
                    }
                }
            }
        }
        // The lists are turned into arrays in a fresh table. The table is then published by a
        // single reference assignment, so readers of oneServerTypeMap see either the old table or
        // the complete new one.
        Hashtable m2 = new Hashtable();
        Enumeration en = nicksMap.keys();
        while (en.hasMoreElements()) {
            String key = (String)en.nextElement();
            ArrayList tempList = (ArrayList) nicksMap.get(key);
            if(tempList != null) {
                String values[] = new String[tempList.size()];
                values = (String[])tempList.toArray(values);
                m2.put(key,values);
            }
        }
        oneServerTypeMap = m2;
        // The same conversion for managed-only entries, published as oneManagedServerTypeMap.
        Hashtable m3 = new Hashtable();
        Enumeration en2 = nicksMapConfig.keys();
        while (en2.hasMoreElements()) {
            String key = (String)en2.nextElement();
            ArrayList tempList = (ArrayList) nicksMapConfig.get(key);
            if(tempList != null) {
                String values[] = new String[tempList.size()];
                values = (String[])tempList.toArray(values);
                m3.put(key,values);
            }
        }
        oneManagedServerTypeMap = m3;
    }

    public EgDiscInfo(String whoami, int dummy) {
        // The int argument is ignored. Construction is the same as with the role alone.
        this(whoami);
    }

    public void initialize() {
    }

    public long lastModified() {
        // Delegates to IniFile for the discovery file's current modification time.
        return IniFile.getLastModified(discFileName);
    }

    public long lastSize() {
        // Delegates to IniFile for the current size. Together with the time, this is the pair
        // checkForUpdate compares.
        return IniFile.getLastSize(discFileName);
    }

    public void release() {
    }

    /**
     * Returns true only when it reloaded. The first pass runs without a lock so that the common
     * no-change case costs no locking. A change seen there is checked again under the lock, so
     * that when several threads notice the same change only one reloads and the others see the new
     * snapshot and return false.
     */
    public boolean checkForUpdate() {
        boolean msModified = false;
        boolean extModified = false;
        long fMod = lastModified();
        long fSize = lastSize();
        // On a super manager, file names in SmIniFile.modifyIniList force a change, even when time
        // and size match.
        if (EgInstallInfo.isSuperManager) {
            if (SmIniFile.modifyIniList.contains("eg_discover.ini")) msModified = true;
            if (SmIniFile.modifyIniList.contains("eg_external.ini")) extModified = true;
        }
        if (!msModified && (fMod == lastModifiedTime) && (fSize == lastSize)) {
            // When the discovery file is unchanged, only the manager with external info also has
            // to look at the external-agent file.
            if (!iAmManager || externalInfo == null) return false;
            long currentExtModifiedTime = externalInfo.lastModified();
            long currentExtSize = externalInfo.lastSize();
            // The empty branch means the external file changed, and control falls through to the
            // locked check.
            if (extModified || currentExtModifiedTime != lastExtModifiedTime || currentExtSize != lastExtSize) {
            } else {
                return false;
            }
        }
        // Time and size are read again under the lock, because another thread may have reloaded
        // after the unlocked check.
        synchronized (siteServerSection) {
            fMod = lastModified();
            fSize = lastSize();
            if (!msModified && (fMod == lastModifiedTime) && (fSize == lastSize)) {
                if (iAmManager && externalInfo != null) {
                    long currentExtModifiedTime = externalInfo.lastModified();
                    long currentExtSize = externalInfo.lastSize();
                    if (extModified || currentExtModifiedTime != lastExtModifiedTime || currentExtSize != lastExtSize) {
                    } else {
                        return false;
                    }
                    // Only the external-agent file changed. Everything is reloaded, and then the
                    // external snapshot is moved forward.
                    initDisc();
                    lastExtModifiedTime = currentExtModifiedTime;
                    lastExtSize = currentExtSize;
                    return true;
                }
                return false;
            }
            // The discovery-file name is removed from the list before reloading, so the forced
            // reload is not repeated on the next check.
            SmIniFile.modifyIniList.remove("eg_discover.ini");
            initDisc();
            return true;
        }
    }

    public boolean checkForUpdate(boolean force) {
        // Reloads under the main lock every time, without comparing any snapshot, and reports
        // true.
        synchronized (siteServerSection) {
            initDisc();
        }
        return true;
    }

    public static void main(String[] args) {
        // A small demonstration: it loads the file as the manager and prints the types recorded
        // for one host:port name.
        EgDiscInfo disc = new EgDiscInfo("manager");
        String host = "customer.example";
        String port = "80";
        String[] types = disc.getTypeOfServer(host + ":" + port);
        System.out.println(Arrays.asList(types));
    }

    /**
     * Returns the types array kept since the last reload. It only reads the file again when that
     * array is null or empty.
     */
    public String[] getServerTypes() {
        String[] typez = null;

        checkForUpdate();

        // The one-argument overload runs checkForUpdate again before reading sections.
        if (types == null || types.length == 0) typez = getServerTypes(true);
        else typez = types;

        return typez;
    }

    /**
     * managed decides whether an update check runs first. The boolean named checkForUpdate has no
     * effect on what is returned.
     */
    public String[] getServerTypes(boolean checkForUpdate, boolean managed) {
        if (managed) checkForUpdate();
        String[] subjectz;
        synchronized (siteServerSection) {
            subjectz = discFilePtr.getSubjects();
        }
        ArrayList al = new ArrayList();
        boolean matchFound = false;
        // Returns null when there are no sections, and also when the site-server section is
        // missing. initDisc relies on that null to retry.
        if (subjectz == null) return null;
        for (int i = 0; i < subjectz.length; i++) {
            // The site-server section is dropped whatever its case. Every other section name
            // becomes a type, kept in file order.
            if (subjectz[i].equalsIgnoreCase(siteServerSection)) {
                matchFound = true;
            } else al.add(subjectz[i]);
        }
        if (!matchFound) return null;
        // Unless the process is a super manager or has one of the two user-license flags, the
        // types returned by getUserCertSpecificTypes are removed from the result.
        if (!EgInstallInfo.isSuperManager && !EgInstallInfo.isnamedUserLicense && !EgInstallInfo.isconcurrentUserLicense) {
            al.removeAll(EgInstallInfo.getUserCertSpecificTypes());
        }
        ArrayList allTypes = al;
        String[] result = null;
        if (allTypes != null) {
            result = (String[]) allTypes.toArray(new String[allTypes.size()]);
        }
        allTypes = null;
        return result;
    }

    public String[] getServerTypes(boolean checkForUpdate) {
        return getServerTypes(checkForUpdate, true);
    }

    /**
     * Builds a fresh map from each type to its entry names. Entry reads pass false because
     * getServerTypes(true) has already run the update check.
     */
    public Hashtable getcomponentTypeMap() {
        String[] typez = getServerTypes(true);
        Hashtable componentTypeMap = new Hashtable();
        if (typez == null || typez.length == 0) return componentTypeMap;
        for (int typeIdx = 0; typeIdx < typez.length; typeIdx++) {
            String[] componentList = getAllServersOfType(typez[typeIdx], false);
            componentTypeMap.put(typez[typeIdx], componentList);
        }
        return componentTypeMap;
    }

    public String[] getAllServersOfType(String serverType) {
        return getAllServersOfType(serverType, true);
    }

    /**
     * Returns entry names without '#' and Format: entries. For a non-super-manager a non-empty
     * cached array is returned directly. A super manager always reads the file, but the result is
     * still cached.
     */
    public String[] getAllServersOfType(String serverType, boolean checkForUpdate) {
        if (checkForUpdate) checkForUpdate();
        if (!EgInstallInfo.isSuperManager) {
            String[] serverArray = (String[]) serverTypeMap.get(serverType);
            // An empty cached array does not count as a hit, so a type with no entries is read
            // from the file on each call.
            if (serverArray != null && serverArray.length > 0) return serverArray;
        }
        // The stamp is captured before reading so that a reload during the read can be detected at
        // the put.
        long currUpdateTime = lastUpdatedTime;
        String[] serverArray = null;
        synchronized (siteServerSection) {
            serverArray = discFilePtr.getVariables(serverType);
        }
        ArrayList al = new ArrayList();
        if (serverArray == null) return null;
        for (int i = 0; i < serverArray.length; i++) {
            if (serverArray[i].startsWith("#") || serverArray[i].startsWith("Format:")) {
            } else al.add(serverArray[i]);
        }
        String[] array = new String[al.size()];
        // An empty result is returned without being cached.
        if (al.size() == 0) return array;
        array = (String[]) al.toArray(array);
        al = null;
        // The array is stored only if no reload happened while it was being built.
        if (currUpdateTime == lastUpdatedTime) serverTypeMap.put(serverType, array);
        return array;
    }

    public ArrayList getAllHostsWithPort() {
        String[] typez;
        ArrayList types;
        checkForUpdate();
        synchronized (siteServerSection) {
            if (hostWithPort != null) return hostWithPort;
            typez = getServerTypes();
            types = new ArrayList();
            if (typez == null || typez.length == 0) return types;
            for (int i = 0; i < typez.length; i++) {
                if (typez[i].equals(siteServerSection)) {
                } else {
                    String[] name = null;
                    // The variable names and the values vector are read as parallel lists, so
                    // index j in one matches index j in the other.
                    name = discFilePtr.getVariables(typez[i]);
                    Vector variables = discFilePtr.getAllValues(typez[i]);
                    if (name == null || variables == null) continue;
                    for (int j = 0; j < name.length; j++) {
                        if (name[j].startsWith("Format:")) {
                        } else if (name[j].startsWith("#")) {
                        } else {
                            String value = null;
                            try {
                                // If the values vector is shorter than the name list, that entry
                                // is skipped instead of aborting the whole scan.
                                value = (String) variables.get(j);
                            } catch (Exception e) {
                                continue;
                            }
                            ArrayList va = myTokenizer(value, ',');
                            // Values with fewer than four fields have no port and are left out.
                            if (va != null && va.size() >= 4) {
                                String host = (String) va.get(2);
                                String port = (String) va.get(3);
                                StringBuffer buf = new StringBuffer(256);
                                synchronized (buf) {
                                    buf.append(host);
                                    buf.append(":");
                                    buf.append(port);
                                }
                                types.add(buf.toString().trim());
                            }
                        }
                    }
                }
            }
            // Deduplication goes through a HashSet, so the order of the returned list is not the
            // file order.
            types = removeDuplicates(types);
            hostWithPort = types;
            return types;
        }
    }

    /**
     * Removes duplicates in place and returns the same list object. Element order then follows the
     * HashSet's iteration order. A null or empty list is returned unchanged.
     */
    static ArrayList removeDuplicates(ArrayList types) {
        if (types == null || types.isEmpty()) return types;
        Set newSet = new HashSet(types);
        types.clear();
        types.addAll(newSet);
        return types;
    }

    /**
     * The Vector counterpart. It works the same way and also changes the argument in place.
     */
    static Vector removeDuplicates(Vector types) {
        if (types == null || types.isEmpty()) return types;
        Set newSet = new HashSet(types);
        types.clear();
        types.addAll(newSet);
        return types;
    }

    public ArrayList getAllUnmanagedIPsOfType(String serverType) {
        checkForUpdate();
        ArrayList ips = (ArrayList) unManagedIPsTypeMap.get(serverType);
        // The empty branch falls through to a rebuild. Only a non-empty cached list is returned
        // directly.
        if (ips == null || ips.isEmpty()) {
        } else return ips;
        ips = new ArrayList();
        String[] name = null;
        Vector variables = null;
        long currUpdateTime = lastUpdatedTime;
        synchronized (siteServerSection) {
            name = discFilePtr.getVariables(serverType);
            variables = discFilePtr.getAllValues(serverType);
        }
        if (name == null || name.length == 0 || variables == null) return ips;
        for (int j = 0; j < name.length; j++) {
            if (name[j].startsWith("Format:")) {
            } else if (name[j].startsWith("#New|") || name[j].startsWith("#Unmanage|")) {
                String value = null;
                try {
                    value = (String) variables.get(j);
                } catch (Exception e) {
                    continue;
                }
                int idx = value.indexOf(',');
                if (idx < 0) {
                    continue;
                }
                value = value.substring(idx + 1);
                idx = value.indexOf(',');
                if (idx < 0) {
                    continue;
                }
                String ip = value.substring(0, idx);
                ips.add(ip);
            }
        }
        ips = removeDuplicates(ips);
        // Even an empty list is stored, but because emptiness counts as a miss it will be rebuilt
        // on the next call.
        if (currUpdateTime == lastUpdatedTime) unManagedIPsTypeMap.put(serverType, ips);
        return ips;
    }

    /**
     * Collects field 1 of every entry except the Format: row. Entries with a leading '#' are
     * included here, unlike in most other builders.
     */
    public ArrayList getAllIpsOfType(String serverType) {
        checkForUpdate();
        ArrayList ips = (ArrayList) ipsTypeMap.get(serverType);
        if (ips == null || ips.isEmpty()) {
        } else return ips;
        ips = new ArrayList();
        String[] name = null;
        Vector variables = null;
        long currUpdateTime = lastUpdatedTime;
        synchronized (siteServerSection) {
            name = discFilePtr.getVariables(serverType);
            variables = discFilePtr.getAllValues(serverType);
        }
        if (name == null || name.length == 0 || variables == null) return ips;
        for (int j = 0; j < name.length; j++) {
            if (name[j].startsWith("Format:")) {
            } else {
                String value = null;
                try {
                    value = (String) variables.get(j);
                } catch (Exception e) {
                    continue;
                }
                ArrayList va = myTokenizer(value, ',');
                // Values with fewer than two fields have no field 1 and are skipped.
                if (va == null || va.size() < 2) continue;
                String host = (String) va.get(1);
                ips.add(host);
            }
        }
        ips = removeDuplicates(ips);
        if (currUpdateTime == lastUpdatedTime) ipsTypeMap.put(serverType, ips);
        return ips;
    }

    /**
     * Returns "name=value" strings for every entry except Format:, in file order. Nothing is
     * cached.
     */
    public ArrayList getAllEntries(String serverType) {
        checkForUpdate();
        ArrayList al = new ArrayList();
        String[] name = null;
        Vector variables = null;
        synchronized (siteServerSection) {
            name = discFilePtr.getVariables(serverType);
            variables = discFilePtr.getAllValues(serverType);
        }
        if (name == null || variables == null) return al;
        for (int j = 0; j < name.length; j++) {
            if (name[j].startsWith("Format:")) {
            } else {
                String value = null;
                try {
                    value = (String) variables.get(j);
                } catch (Exception e) {
                    continue;
                }
                StringBuffer buf = new StringBuffer(256);
                synchronized (buf) {
                    buf.append(name[j]);
                    buf.append("=");
                    buf.append(value);
                }
                String key = buf.toString();
                al.add(key);
            }
        }
        return al;
    }

    /**
     * Deletes the first entry whose name, after its first colon, equals host:port. For host h1 and
     * port 80, both "Web:h1:80" and "#New|Web:h1:80" have "h1:80" after the first colon and match.
     * Only the first match is removed.
     */
    public void deleteEntry(String serverType, String host, String port) {
        checkForUpdate();
        String[] name = null;
        StringBuffer buf = new StringBuffer(128);
        synchronized (buf) {
            buf.append(host);
            buf.append(":");
            buf.append(port);
        }
        String host_port = buf.toString();
        synchronized (siteServerSection) {
            name = discFilePtr.getVariables(serverType);
        }
        if (name == null || name.length == 0) return;
        for (int i = 0; i < name.length; i++) {
            String key = name[i];
            int idx = key.indexOf(':');
            // A name without a colon cannot hold a host:port part, so it is skipped.
            if (idx < 0) continue;
            key = key.substring(idx + 1);
            if (!key.equals(host_port)) continue;
            synchronized (siteServerSection) {
                discFilePtr.deleteValue(serverType, name[i]);
            }
            break;
        }
    }

    /**
     * Removes exactly the named key. No update check runs first.
     */
    public void deleteEntry(String serverType, String key) {
        synchronized (siteServerSection) {
            discFilePtr.deleteValue(serverType, key);
        }
    }

    public String[] getLinesUnderSubject(String subject) {
        return getLinesUnderSubject(subject, true);
    }

    /**
     * Returns the raw lines of a section as IniFile gives them, read under the main lock.
     */
    public String[] getLinesUnderSubject(String subject, boolean checkForUpdate) {
        if (checkForUpdate) checkForUpdate();

        synchronized (siteServerSection) {
            String[] lines = discFilePtr.getLinesUnderSubject(subject);
            return lines;
        }
    }

    public String[] getFieldsForServer(String serverType) {
        return getFieldsForServer(serverType, true);
    }

    /**
     * Finds the first Format: entry of the type, splits its value on commas and trims each name.
     * The result is cached per type. Returns null when the section or its Format: entry is
     * missing.
     */
    public String[] getFieldsForServer(String serverType, boolean checkForUpdate) {
        if (checkForUpdate) checkForUpdate();
        String[] serverArray = (String[]) fieldServerMap.get(serverType);
        if (serverArray != null && serverArray.length > 0) return serverArray;
        String[] name = null;
        Vector variables = null;
        long currUpdateTime = lastUpdatedTime;
        synchronized (siteServerSection) {
            name = discFilePtr.getVariables(serverType);
            variables = discFilePtr.getAllValues(serverType);
        }
        if (name == null || variables == null) return null;
        for (int i = 0; i < name.length; i++) {
            // Only the Format: entry is wanted. The first one found decides the result.
            if (!name[i].startsWith("Format:")) continue;
            String value = null;
            try {
                value = (String) variables.get(i);
            } catch (Exception e) {
                continue;
            }
            ArrayList al = myTokenizer(value, ',');
            int len = al.size();
            String[] list = new String[len];
            for (int j = 0; j < len; j++) list[j] = ((String) al.get(j)).trim();
            if (currUpdateTime == lastUpdatedTime) fieldServerMap.put(serverType, list);
            return list;
        }
        return null;
    }

    public Vector getAllFieldValuesForServer(String serverType, String[] fieldNames) {
        return getAllFieldValuesForServer(serverType, fieldNames, true);
    }

    /**
     * For each requested entry name, returns its value split on commas and trimmed. The returned
     * vector is parallel to fieldNames, and a name that is not found gets an empty array. Returns
     * null when the section has no values.
     */
    public Vector getAllFieldValuesForServer(String serverType, String[] fieldNames, boolean checkForUpdate) {
        if (checkForUpdate) checkForUpdate();

        String[] allFieldsForServer = null;
        Vector vector = null;
        synchronized (siteServerSection) {
            allFieldsForServer = discFilePtr.getVariables(serverType);
            vector = discFilePtr.getAllValues(serverType);
        }
        if (vector == null || vector.isEmpty()) return null;
        int len = fieldNames.length;
        Vector retVec = new Vector();
        for (int i = 0; i < len; i++) {
            int index = -1;
            // The search starts at position 1, so the first variable of the section is never
            // matched.
            for (int fldIndex = 1; fldIndex < allFieldsForServer.length; fldIndex++) {
                if (fieldNames[i].equals(allFieldsForServer[fldIndex])) {
                    index = fldIndex;
                    break;
                }
            }
            if (index < 0) {
                retVec.add(new String[0]);
                continue;
            }
            ArrayList al = myTokenizer((String) vector.get(index), ',');
            int arrayLen = 0;
            if (al != null) arrayLen = al.size();
            String[] values = new String[arrayLen];
            for (int elemIndex = 0; elemIndex < arrayLen; elemIndex++) values[elemIndex] = ((String) al.get(elemIndex)).trim();
            retVec.add(values);
        }
        return retVec;
    }

    public String[] getFieldValuesForServer(String serverType, String key) {
        return getFieldValuesForServer(serverType, key, true);
    }

    /**
     * Splits one entry's value on commas and trims the fields. Returns null for a missing or empty
     * value.
     */
    public String[] getFieldValuesForServer(String serverType, String key, boolean checkForUpdate) {
        if (checkForUpdate) checkForUpdate();

        String value = null;
        synchronized (siteServerSection) {
            value = discFilePtr.getValue(serverType, key);
        }
        if (value == null || value.length() == 0) return null;
        ArrayList al = myTokenizer(value, ',');
        int len = 0;
        if (al != null) len = al.size();
        String[] values = new String[len];
        for (int i = 0; i < len; i++) values[i] = ((String) al.get(i)).trim();
        return values;
    }

    public ArrayList getFieldValuesForServers(String serverType, String keys[]) {
        return getFieldValuesForServers(serverType, keys, true);
    }

    public ArrayList getFieldValuesForServers(String serverType, String keys[], boolean checkForUpdate) {
        checkForUpdate();

        Vector vector = null;
        synchronized (siteServerSection) {
            vector = discFilePtr.getAllValues(serverType);
        }
        if (vector == null || vector.isEmpty()) return null;
        List listKeys = new ArrayList();
        // With no keys given, the list stays empty and nothing can match, so the result is an
        // empty list.
        if (keys != null) listKeys = new ArrayList(Arrays.asList(keys));
        ArrayList retVec = new ArrayList();
        int len = vector.size();
        for (int i = 1; i < len; i++) {
            ArrayList al = myTokenizer((String) vector.get(i), ',');
            if (al == null) continue;
            int tokLen = al.size();
            if (tokLen >= 5) {
                String sid = al.get(0).toString();
                String host = al.get(2).toString();
                String port = al.get(3).toString();
                String searchKey = sid + ":" + host + ":" + port;
                if (tokLen == 6) {
                    String dbType = al.get(5).toString();
                    searchKey = searchKey + ":" + dbType;
                }
                boolean doesContain = listKeys.contains(searchKey);
                if (doesContain) retVec.add(al.toArray(new String[0]));
            }
        }
        return retVec;
    }

    public String[] getManagedTypeOfServer(String serverName) {
        return getManagedTypeOfServer(serverName, true);
    }

    /**
     * A non-super-manager only looks in the table built at load time. A miss is recorded as an
     * empty array, so later calls for the same name return quickly until the next reload replaces
     * the table.
     */
    public String[] getManagedTypeOfServer(String serverName, boolean checkForUpdate) {
        if (EgInstallInfo.isSuperManager) {
            return getManagedTypeOfServer_supermanager(serverName, checkForUpdate);
        } else {
            if (checkForUpdate) checkForUpdate();
            String[] serverArray = (String[]) oneManagedServerTypeMap.get(serverName);
            // length >= 0 holds for every array, so any non-null cached value counts as a hit,
            // including an empty one.
            if (serverArray != null && serverArray.length >= 0) {
                return serverArray;
            } else {
                serverArray = new String[0];
                synchronized (siteServerSection) {
                    oneManagedServerTypeMap.put(serverName, serverArray);
                }
                return serverArray;
            }
        }
    }

    /**
     * Matches "type:serverName" against componentSet for each type and returns the matching types
     * in sorted order. For example, with componentSet holding "Web:h1:80", the name "h1:80" gives
     * ["Web"]. The result is cached only when no reload happened during the scan.
     */
    public String[] getManagedTypeOfServer_supermanager(String serverName, boolean checkForUpdate) {
        if (checkForUpdate) checkForUpdate();
        String[] serverArray = (String[]) oneManagedServerTypeMap.get(serverName);
        if (serverArray != null && serverArray.length >= 0) {
            return serverArray;
        }
        // componentSet is filled once per load from every type section, with any prefix through
        // '|' removed, so '#' entries are counted as well.
        if (componentSet.isEmpty()) {
            for (int i = 0; i < types.length; i++) {
                String[] tempComp = discFilePtr.getVariables(types[i]);
                // Sections with at most one variable are skipped.
                if (tempComp != null && tempComp.length > 1) {
                    for (int j = 0; j < tempComp.length; j++) {
                        String val = tempComp[j];
                        if (val.equals("Format:name")) {
                        } else {
                            int idx = val.indexOf('|');
                            if (idx >= 0) componentSet.add(val.substring(idx + 1));
                            else componentSet.add(val);
                        }
                    }
                }
            }
        }
        long currUpdateTime = lastUpdatedTime;
        Set s1 = new TreeSet();
        for (int i = 0; i < types.length; i++) {
            String type = types[i];
            StringBuffer buf = new StringBuffer(128);
            synchronized (buf) {
                buf.append(type);
                buf.append(":");
                buf.append(serverName);
            }
            String str = buf.toString();
            // A linear scan over the set finds exact string matches.
            for (String val : (Set<String>) componentSet) {
                if (str.equals(val)) s1.add(type);
            }

        }
        serverArray = (String[]) s1.toArray(new String[s1.size()]);
        if (currUpdateTime == lastUpdatedTime) {
            synchronized (siteServerSection) {
                oneManagedServerTypeMap.put(serverName, serverArray);
            }
        }
        return serverArray;
    }

    public String[] getTypeOfServer(String serverName) {
        return getTypeOfServer(serverName, true);
    }

    /**
     * Looks up the table built at load time, which also counts '#' entries. A miss is stored as an
     * empty array so that it is not looked up again before the next reload.
     */
    public String[] getTypeOfServer(String serverName, boolean checkForUpdate) {
        if (checkForUpdate) checkForUpdate();
        String[] serverArray = (String[]) oneServerTypeMap.get(serverName);
        if (serverArray != null && serverArray.length >= 0) {
            return serverArray;
        } else {
            serverArray = new String[0];
            synchronized (siteServerSection) {
                oneServerTypeMap.put(serverName, serverArray);
            }
            return serverArray;
        }
    }

    /**
     * The super-manager scan that builds the answer from componentSet, caching into
     * oneServerTypeMap.
     */
    public String[] getTypeOfServer_supermanager(String serverName, boolean checkForUpdate) {
        if (checkForUpdate) checkForUpdate();
        String[] serverArray = (String[]) oneServerTypeMap.get(serverName);
        if (serverArray != null && serverArray.length >= 0) {
            return serverArray;
        }
        if (componentSet.isEmpty()) {
            for (int i = 0; i < types.length; i++) {
                String[] tempComp = discFilePtr.getVariables(types[i]);
                if (tempComp != null && tempComp.length > 1) {
                    for (int j = 0; j < tempComp.length; j++) {
                        String val = tempComp[j];
                        if (val.equals("Format:name")) {
                        } else {
                            int idx = val.indexOf('|');
                            if (idx >= 0) componentSet.add(val.substring(idx + 1));
                            else componentSet.add(val);
                        }
                    }
                }
            }
        }
        long currUpdateTime = lastUpdatedTime;
        Set s1 = new TreeSet();
        for (int i = 0; i < types.length; i++) {
            String type = types[i];
            StringBuffer buf = new StringBuffer(128);
            synchronized (buf) {
                buf.append(type);
                buf.append(":");
                buf.append(serverName);
            }
            String str = buf.toString();
            for (String val : (Set<String>) componentSet) {
                if (str.equals(val)) s1.add(type);
            }

        }
        serverArray = (String[]) s1.toArray(new String[s1.size()]);
        if (currUpdateTime == lastUpdatedTime) {
            synchronized (siteServerSection) {
                oneServerTypeMap.put(serverName, serverArray);
            }
        }
        return serverArray;
    }

    /**
     * Collects the entry names of all sections except the site-server section and any section
     * named in except (case-insensitive), leaving out Format: and '#' entries. Returns null when
     * the file has no sections.
     */
    private ArrayList getAllInfrasExcept(String[] except) {
        checkForUpdate();
        String[] subjectz = null;
        synchronized (siteServerSection) {
            subjectz = discFilePtr.getSubjects();
        }
        if (subjectz == null || subjectz.length == 0) return null;

        ArrayList allApps = new ArrayList();
        String[] name = null;
        for (int i = 0; i < subjectz.length; i++) {
            if (subjectz[i].equalsIgnoreCase(siteServerSection)) {
            } else {
                if (except == null) {
                } else {
                    boolean alreadyExists = false;
                    for (int k = 0; k < except.length; k++) {
                        if (subjectz[i].equalsIgnoreCase(except[k])) {
                            alreadyExists = true;
                            break;
                        }
                    }
                    if (alreadyExists) continue;
                }
                name = null;
                synchronized (siteServerSection) {
                    name = discFilePtr.getVariables(subjectz[i]);
                }
                if (name == null || name.length == 0) continue;
                for (int j = 0; j < name.length; j++) {
                    if (name[j].startsWith("Format:")) {
                    } else if (name[j].startsWith("#")) {
                    } else allApps.add(name[j]);
                }
            }
        }
        return allApps;
    }

    /**
     * Checks the discovery file and then the specs. If the specs changed, the app, device and
     * external-host caches are dropped. Returns a clone so that callers can edit their copy
     * without touching the cache.
     */
    public ArrayList getAllApps() {
        checkForUpdate();
        if (specsInfo.checkForUpdate() || (lastSpecsModTime != specsInfo.lastModified())) {
            synchronized (siteServerSection) {
                lastSpecsModTime = specsInfo.lastModified();
                typeForHostTest.clear();
                allExternalHosts = null;
                allApps = null;
                allNetworkDevices = null;
            }
        }
        if (allApps != null) return (ArrayList) allApps.clone();
        // Builds allApps and allNetworkDevices together under the main lock.
        checkForAppsNDevices();
        return (ArrayList) allApps.clone();
    }
    /**
     * Like getAllApps, but builds allApps2, which also leaves out license-derived types. Once
     * built, the cached list is returned whatever flag later callers pass, until a reload or a
     * specs change clears it.
     */
    public ArrayList getAllApps2(boolean isSuperNetworkNeeded) {
        checkForUpdate();
        if (specsInfo.checkForUpdate() || (lastSpecsModTime != specsInfo.lastModified())) {
            synchronized (siteServerSection) {
                lastSpecsModTime = specsInfo.lastModified();
                typeForHostTest.clear();
                allExternalHosts = null;
                allApps2 = null;
                allNetworkDevices = null;
            }
        }

        if (allApps2 != null) {

            return (ArrayList) allApps2.clone();
        }
        checkForAppsNDevices2(isSuperNetworkNeeded);
        return (ArrayList) allApps2.clone();
    }

    /**
     * Returns the app and device entry names whose second colon part equals host, ignoring case
     * and surrounding spaces. For example, "Web:h1:80" splits into [Web, h1, 80] and matches host
     * "H1". Nothing is cached.
     */
    public ArrayList getServersForHost(String host) {
        ArrayList apps = getAllApps();
        ArrayList devices = getAllNetworkDevices();
        ArrayList al = new ArrayList();
        if (apps != null) {
            int len = apps.size();
            for (int i = 0; i < len; i++) {
                String str = (String) apps.get(i);
                ArrayList arr = myTokenizer(str, ':');
                if (arr.size() < 2) continue;
                if (((String) arr.get(1)).trim().equalsIgnoreCase(host)) al.add(str);
            }
        }
        if (devices != null) {
            int len = devices.size();
            for (int i = 0; i < len; i++) {
                String str = (String) devices.get(i);
                ArrayList arr = myTokenizer(str, ':');
                if (arr.size() < 2) continue;
                if (((String) arr.get(1)).trim().equalsIgnoreCase(host)) al.add(str);
            }
        }
        return al;
    }

    /**
     * Fetches apps and devices once and lets the four-argument overload filter them and cache the
     * result.
     */
    public ArrayList getServersForHost(String host, boolean updatecheck) {
        ArrayList apps = getAllApps();
        ArrayList devices = getAllNetworkDevices();
        return getServersForHost(host, updatecheck, apps, devices);
    }

    /**
     * Returns one list per host, in input order. All of them are filtered from one shared fetch of
     * apps and devices.
     */
    public ArrayList getServersForHost(ArrayList hostnames, boolean updatecheck) {
        ArrayList apps = getAllApps();
        ArrayList devices = getAllNetworkDevices();
        ArrayList returnlist = new ArrayList();
        int s = hostnames.size();
        for (int i = 0; i < s; i++) {
            returnlist.add(getServersForHost((String) hostnames.get(i), updatecheck, apps, devices));
        }
        return returnlist;
    }

    /**
     * The cache key combines the host and the flag, for example "h1:true". The flag has no other
     * effect. Entries of basic types, which the app list leaves out, are added from their own
     * sections, so the result covers them too.
     */
    public ArrayList getServersForHost(String host, boolean updatecheck, ArrayList apps, ArrayList devices) {
        ArrayList cached = (ArrayList) serversForHost.get(host + ":" + updatecheck);
        // A clone is returned so that the caller cannot change the cached list.
        if (cached != null) return (ArrayList) cached.clone();

        ArrayList al = new ArrayList();
        if (apps != null) {
            int len = apps.size();
            for (int i = 0; i < len; i++) {
                String str = (String) apps.get(i);
                ArrayList arr = myTokenizer(str, ':');
                if (arr.size() < 2) continue;
                if (((String) arr.get(1)).trim().equalsIgnoreCase(host)) al.add(str);
            }
        }
        if (devices != null) {
            int len = devices.size();
            for (int i = 0; i < len; i++) {
                String str = (String) devices.get(i);
                ArrayList arr = myTokenizer(str, ':');
                if (arr.size() < 2) continue;
                if (((String) arr.get(1)).trim().equalsIgnoreCase(host)) al.add(str);
            }
        }

        ArrayList basics = EgInstallInfo.getBasicTypes();
        if (basics != null && !basics.isEmpty()) {
            int len = basics.size();
            for (int i = 0; i < len; i++) {
                String[] inst = getAllServersOfType((String) basics.get(i), false);
                if (inst == null) continue;
                for (int j = 0; j < inst.length; j++) {
                    String line = inst[j];
                    ArrayList arr = myTokenizer(line, ':');
                    if (arr.size() < 2) continue;
                    if (((String) arr.get(1)).trim().equalsIgnoreCase(host)) al.add(line);
                }
            }
        }
        // A clone is stored because the caller receives al itself and may change it.
        serversForHost.put(host + ":" + updatecheck, al.clone());
        return al;
    }

    public List getServerTypesForNick(String host) {
        return getServerTypesForNick(host, true);
    }

    /**
     * Answers from the published nick-type map when it is valid. Otherwise the map is built
     * without holding the lock, because building calls many other locked methods, and the first
     * thread to publish wins. Unknown hosts get an empty list, which is stored when no reload
     * happened. Callers always receive a copy.
     */
    public List getServerTypesForNick(String host, boolean idc) {
        if (idc) checkForUpdate();
        long currUpdateTime = lastUpdatedTime;
        synchronized (siteServerSection) {
            if (isServerTypeNickMapValid) {
                List serverTypes = (List) serverTypeNickMap.get(host);
                if (serverTypes == null) {
                    serverTypes = new LinkedList();
                    if (currUpdateTime == lastUpdatedTime) serverTypeNickMap.put(host, serverTypes);
                }
                return new LinkedList(serverTypes);
            }
        }
        // build the map outside the lock, then publish it if nobody else did
        Hashtable newhash = getServerTypesForNicks();
        if (!isServerTypeNickMapValid) {
            synchronized (siteServerSection) {
                // The check is repeated under the lock so that a map another thread published in
                // the meantime is kept, not overwritten.
                if (!isServerTypeNickMapValid) {
                    serverTypeNickMap = newhash;
                    isServerTypeNickMapValid = true;
                }
                List serverTypes = (List) serverTypeNickMap.get(host);
                if (serverTypes == null) {
                    serverTypes = new LinkedList();
                    if (currUpdateTime == lastUpdatedTime) serverTypeNickMap.put(host, serverTypes);
                }
                return new LinkedList(serverTypes);
            }
        }
        // Reached when another thread had already published the map. If a reload has since reset
        // the flag, the fallback below answers from this thread's own fresh build.
        synchronized (siteServerSection) {
            if (isServerTypeNickMapValid) {
                List list1 = (List) serverTypeNickMap.get(host);
                if (list1 == null) {
                    list1 = new LinkedList();
                    if (currUpdateTime == lastUpdatedTime) serverTypeNickMap.put(host, list1);
                }
                return new LinkedList(list1);
            }
        }
        List ser1 = (List) newhash.get(host);
        if (ser1 == null) ser1 = new LinkedList();
        return new LinkedList(ser1);
    }

    /**
     * The same double-checked scheme as the two-argument version, but built from entry lists that
     * include '#' entries and published in manageSystemsNickMap.
     */
    public List getServerTypesForNick(String host, boolean idc, String managedSys) {
        if (idc) checkForUpdate();
        long currUpdateTime = lastUpdatedTime;
        synchronized (siteServerSection) {
            if (isServerTypeNickMapValid2) {
                List serverTypes = (List) manageSystemsNickMap.get(host);
                if (serverTypes == null) {
                    serverTypes = new LinkedList();
                    if (currUpdateTime == lastUpdatedTime) manageSystemsNickMap.put(host, serverTypes);
                }
                return new LinkedList(serverTypes);
            }
        }
        Hashtable newhash = getServerTypesForNicks(managedSys);
        if (!isServerTypeNickMapValid2) {
            synchronized (siteServerSection) {
                if (!isServerTypeNickMapValid2) {
                    manageSystemsNickMap = newhash;
                    isServerTypeNickMapValid2 = true;
                }
                List serverTypes = (List) manageSystemsNickMap.get(host);
                if (serverTypes == null) {
                    serverTypes = new LinkedList();
                    if (currUpdateTime == lastUpdatedTime) manageSystemsNickMap.put(host, serverTypes);
                }
                return new LinkedList(serverTypes);
            }
        }
        synchronized (siteServerSection) {
            if (isServerTypeNickMapValid2) {
                List list1 = (List) manageSystemsNickMap.get(host);
                if (list1 == null) {
                    list1 = new LinkedList();
                    if (currUpdateTime == lastUpdatedTime) manageSystemsNickMap.put(host, list1);
                }
                return new LinkedList(list1);
            }
        }
        List ser1 = (List) newhash.get(host);
        if (ser1 == null) ser1 = new LinkedList();
        return new LinkedList(ser1);
    }

    private Hashtable getServerTypesForNicks(String managedSys) {
        checkForUpdate();
        Hashtable hash = new Hashtable();

        String[] types = getServerTypes();

        for (int i = 0; i < types.length; i++) {
            String[] hostList = getAllServersOfType(types[i], managedSys, false);
            Vector v = getAllFieldValuesForServer(types[i], hostList, false);
            if (v == null || v.isEmpty()) continue;
            // v is parallel to hostList, so index k gives the fields of the k-th entry.
            for (int k = 0; k < hostList.length; k++) {
                String arr[] = (String[]) v.get(k);
                if (arr.length < 3) continue;
                List serverTypes = (List) hash.get(arr[2]);
                if (serverTypes == null) {
                    serverTypes = new LinkedList();
                    hash.put(arr[2], serverTypes);
                }
                if (!serverTypes.contains(arr[0])) serverTypes.add(arr[0]);
            }
        }
        return hash;
    }

    public String[] getAllServersOfType(String serverType, String managedSys) {
        return getAllServersOfType(serverType, managedSys, true);
    }

    /**
     * Keeps every entry except Format:, so marked entries are included. Non-empty results are
     * cached in manageSystemsMappingTable.
     */
    public String[] getAllServersOfType(String serverType, String managedSys, boolean checkForUpdate) {
        if (checkForUpdate) checkForUpdate();
        String[] serverArray = (String[]) manageSystemsMappingTable.get(serverType);
        if (serverArray != null && serverArray.length > 0) return serverArray;
        long currUpdateTime = lastUpdatedTime;
        String[] serverArray1 = null;
        synchronized (siteServerSection) {
            serverArray1 = discFilePtr.getVariables(serverType);
        }
        ArrayList al = new ArrayList();
        if (serverArray1 == null) return null;
        for (int i = 0; i < serverArray1.length; i++) {
            if (serverArray1[i].startsWith("Format:")) {
            } else al.add(serverArray1[i]);
        }
        String[] array = new String[al.size()];
        if (al.size() == 0) return array;
        array = (String[]) al.toArray(array);
        al = null;
        if (currUpdateTime == lastUpdatedTime) manageSystemsMappingTable.put(serverType, array);
        return array;
    }

    /**
     * Copies the map with a new list for each key, so callers can change the lists without
     * touching the cache.
     */
    private Hashtable cloneServerTypeNickMap() {
        Hashtable hash = new Hashtable();
        Enumeration en = serverTypeNickMap.keys();
        while (en.hasMoreElements()) {
            String key = (String) en.nextElement();
            List seTypeList = (List) serverTypeNickMap.get(key);
            hash.put(key, new LinkedList(seTypeList));
        }
        return hash;
    }

    /**
     * Returns a copy of the nick-type map, building it without the lock on first use.
     */
    public Hashtable getServerTypesForAllNicks() {
        synchronized (siteServerSection) {
            if (isServerTypeNickMapValid) return cloneServerTypeNickMap();
        }
        Hashtable hash = getServerTypesForNicks();
        if (!isServerTypeNickMapValid) {
            synchronized (siteServerSection) {
                if (!isServerTypeNickMapValid) {
                    serverTypeNickMap = hash;

                }
            }
        }
        return cloneServerTypeNickMap();

    }

    /**
     * Builds the nick-type map the same way as the managedSys version, but from entry lists
     * without '#' entries, so only active entries count.
     */
    private Hashtable getServerTypesForNicks() {
        checkForUpdate();
        Hashtable hash = new Hashtable();

        String[] types = getServerTypes();

        for (int i = 0; i < types.length; i++) {
            String[] hostList = getAllServersOfType(types[i], false);
            Vector v = getAllFieldValuesForServer(types[i], hostList, false);
            if (v == null || v.isEmpty()) continue;
            for (int k = 0; k < hostList.length; k++) {
                String arr[] = (String[]) v.get(k);
                if (arr.length < 3) continue;
                List serverTypes = (List) hash.get(arr[2]);
                if (serverTypes == null) {
                    serverTypes = new LinkedList();
                    hash.put(arr[2], serverTypes);
                }
                if (!serverTypes.contains(arr[0])) serverTypes.add(arr[0]);
            }
        }
        return hash;
    }

    /**
     * Returns the type of the first entry whose name, after its first colon, equals the argument
     * ignoring case, or "" when none matches. For example, "h1:80" matches "Web:h1:80" and gives
     * "Web". Only hits are cached, and initDisc clears the cache.
     */
    public String getServerTypesForComponentNamePort(String serverNamePort) {
        checkForUpdate();
        String cts = (String) compTypesForCompNamePort.get(serverNamePort);
        if (cts != null) return cts;

        String serverType = "";

        String[] types = getServerTypes();

        boolean existCheck = false;

        // Types are scanned in file order and the scan stops at the first match.
        for (int i = 0; i < types.length; i++) {
            String[] comps = getAllServersOfType(types[i], false);
            for (int k = 0; k < comps.length; k++) {
                String server = comps[k];
                int id = server.indexOf(':');
                serverType = server.substring(0, id);
                if (serverNamePort.equalsIgnoreCase(server.substring(id + 1))) {
                    existCheck = true;
                    break;
                }
            }
            if (existCheck) break;
        }
        if (existCheck) {
            compTypesForCompNamePort.put(serverNamePort, serverType);
            return serverType;
        } else return "";
    }

    /**
     * Returns every type that has an entry for the given host:port. A trailing ":NULL" is cut off
     * first, so "h1:80:NULL" is looked up as "h1:80". A name without a colon is treated as a nick
     * and handed to getServerTypesForNick.
     */
    public List getServerTypesForComponent(String serverNamePort) {
        checkForUpdate();
        if (serverNamePort.endsWith(":NULL")) serverNamePort = serverNamePort.substring(0, serverNamePort.lastIndexOf(":NULL"));
        List types = (List) serverTypesForComponent.get(serverNamePort);
        if (types != null) return types;
        long currUpdateTime = lastUpdatedTime;
        types = new ArrayList();
        if (serverNamePort.indexOf(":") == -1) {
            List t = getServerTypesForNick(serverNamePort);
            // For a bare nick the list from the nick lookup is cached as is, with no stamp check.
            if (t != null) serverTypesForComponent.put(serverNamePort, t);
            return t;
        }
        String[] typez = getServerTypes();

        for (int i = 0; i < typez.length; i++) {
            String[] componentList = getAllServersOfType(typez[i], false);
            for (int j = 0; j < componentList.length; j++) {
                int idx = componentList[j].indexOf(':');
                if (serverNamePort.equalsIgnoreCase(componentList[j].substring(idx + 1))) {
                    types.add(componentList[j].substring(0, idx));
                }
            }
        }
        // The list is cached only when no reload ran during the scan, and even an empty list is
        // stored.
        if (currUpdateTime == lastUpdatedTime) serverTypesForComponent.put(serverNamePort, types);
        return types;
    }

    /**
     * Flushes the specs-dependent caches when the specs changed, then returns a clone of the
     * device list, building it if needed while holding the main lock.
     */
    public ArrayList getAllNetworkDevices() {
        checkForUpdate();
        if (specsInfo.checkForUpdate() || (lastSpecsModTime != specsInfo.lastModified())) {
            synchronized (siteServerSection) {
                lastSpecsModTime = specsInfo.lastModified();
                typeForHostTest.clear();
                allExternalHosts = null;
                allApps = null;
                allNetworkDevices = null;
            }
        }
        synchronized (siteServerSection) {
            if (allNetworkDevices != null) return (ArrayList) allNetworkDevices.clone();
            checkForAppsNDevices();
            return (ArrayList) allNetworkDevices.clone();
        }
    }

    /**
     * Builds the app and device lists from all sections except the basic types. Entries of
     * external server types become devices and are removed from the apps. When the external agent
     * runs all aggregate tests, types and entries starting with "Agg_" are left out of both lists.
     * When no apps are found, both lists are published empty.
     */
    private void checkForAppsNDevices() {
        checkForUpdate();
        if (allApps != null) return;

        ArrayList basics = EgInstallInfo.getBasicTypes();
        String[] except = (String[]) basics.toArray(new String[(basics.size())]);
        ArrayList allApps2 = new ArrayList();
        ArrayList allNetworkDevices2 = new ArrayList();

        synchronized (siteServerSection) {
            // Synchronized blocks are re-entrant, so getAllInfrasExcept can take the same lock
            // again while this block holds it.
            ArrayList apps = getAllInfrasExcept(except);
            if (apps == null || apps.isEmpty()) {
            } else {
                // The specs are checked again here because they may have changed since the caller
                // checked. Flushing sets allApps to null, but the value is overwritten when this
                // block ends.
                if (specsInfo.checkForUpdate() || (lastSpecsModTime != specsInfo.lastModified())) {
                    lastSpecsModTime = specsInfo.lastModified();
                    typeForHostTest.clear();
                    allExternalHosts = null;
                    allApps = null;
                    allNetworkDevices = null;
                }
                EgTesterInfo tester = new EgTesterInfo("manager");
                boolean runAllAggTests = tester.externalAgentRunsAllAggTests();
                String[] extServerTypes = specsInfo.getAllExternalServerTypes();
                if (extServerTypes == null || extServerTypes.length == 0) {
                    allApps2 = apps;
                } else {
                    ArrayList extHosts = new ArrayList();
                    for (int i = 0; i < extServerTypes.length; i++) {
                        // With all aggregate tests on, Agg_ types are not collected as devices.
                        if (runAllAggTests && extServerTypes[i].startsWith("Agg_")) continue;
                        String[] name = null;
                        name = discFilePtr.getVariables(extServerTypes[i]);
                        if (name != null) {
                            for (int j = 0; j < name.length; j++) {
                                if (name[j].startsWith("#")) {
                                } else if (name[j].startsWith("Format:")) {
                                } else extHosts.add(name[j]);
                            }
                        }
                    }
                    allNetworkDevices2 = extHosts;
                    int len = allNetworkDevices2.size();
                    if (len > 0) {
                        for (int i = 0; i < len; i++) {
                            // indexOf and remove take out only the first app equal to each device
                            // name.
                            int index = apps.indexOf((String) allNetworkDevices2.get(i));
                            if (index >= 0) {
                                apps.remove(index);
                            }
                        }
                    }
                    allApps2 = apps;
                    if (runAllAggTests) {
                        // Walks backwards so that each removal leaves the indexes still to be
                        // visited unchanged.
                        for (int i = allApps2.size() - 1; i >= 0; i--) {
                            if (((String) allApps2.get(i)).startsWith("Agg_")) {
                                allApps2.remove(i);
                            }
                        }
                    }
                }
            }
            // Both lists are published together under the lock, so readers see a matching pair.
            allNetworkDevices = allNetworkDevices2;
            allApps = allApps2;
        }
    }
    /**
     * Like checkForAppsNDevices, but the exclusion list also holds license-derived types:
     * decrypted user types when isSuperNetworkNeeded is set, decrypted cert-check types, and the
     * key sets of the two license type maps when those licenses are on.
     */
    private void checkForAppsNDevices2(boolean isSuperNetworkNeeded) {
        checkForUpdate();
        if (allApps2 != null) return;

        ArrayList basics = EgInstallInfo.getBasicTypes();
        ArrayList certTypes = new ArrayList();
        if (isSuperNetworkNeeded) {
            String[] userTypes = EgInstallInfo.getUserTypes();
            if (userTypes != null) {
                for (int i = 0; i < userTypes.length; i++) {
                    certTypes.add(EgCrypt.decrypt(userTypes[i]));
                }
            }
        }

        ArrayList certCheckList = EgInstallInfo.getCertCheckList();
        if (certCheckList != null) {
            int size = certCheckList.size();
            for (int i = 0; i < size; i++) {
                certTypes.add(EgCrypt.decrypt((String) certCheckList.get(i)));
            }

        }
        if (EgInstallInfo.isEUCEndPointsLicense) {
            for (String type : (Set<String>) EgInstallInfo.getThinClientTypesAndTests().keySet()) {
                certTypes.add(type);
            }
        }
        if (EgInstallInfo.isO365UsersLicense) {
            for (String type : (Set<String>) EgInstallInfo.getMSTypesAndTests().keySet()) {
                certTypes.add(type);
            }
        }
        // The license types are appended to the basic types so that getAllInfrasExcept leaves both
        // out.
        basics.addAll(certTypes);
        String[] except = (String[]) basics.toArray(new String[(basics.size())]);
        ArrayList allApps2 = new ArrayList();
        ArrayList allNetworkDevices2 = new ArrayList();

        synchronized (siteServerSection) {
            ArrayList apps = getAllInfrasExcept(except);
            if (apps == null || apps.isEmpty()) {
            } else {
                if (specsInfo.checkForUpdate() || (lastSpecsModTime != specsInfo.lastModified())) {
                    lastSpecsModTime = specsInfo.lastModified();
                    allExternalHosts = null;
                    typeForHostTest.clear();
                    // The local list shadows the static field, so the class name is needed to
                    // reach the cache.
                    EgDiscInfo.allApps2 = null;
                    allNetworkDevices = null;
                }
                EgTesterInfo tester = new EgTesterInfo("manager");
                boolean runAllAggTests = tester.externalAgentRunsAllAggTests();
                String[] extServerTypes = specsInfo.getAllExternalServerTypes();
                if (extServerTypes == null || extServerTypes.length == 0) {
                    allApps2 = apps;
                } else {
                    ArrayList extHosts = new ArrayList();
                    for (int i = 0; i < extServerTypes.length; i++) {
                        if (runAllAggTests && extServerTypes[i].startsWith("Agg_")) continue;
                        String[] name = null;
                        name = discFilePtr.getVariables(extServerTypes[i]);
                        if (name != null) {
                            for (int j = 0; j < name.length; j++) {
                                if (name[j].startsWith("#")) {
                                } else if (name[j].startsWith("Format:")) {
                                } else extHosts.add(name[j]);
                            }
                        }
                    }
                    allNetworkDevices2 = extHosts;
                    int len = allNetworkDevices2.size();
                    if (len > 0) {
                        for (int i = 0; i < len; i++) {
                            int index = apps.indexOf((String) allNetworkDevices2.get(i));
                            if (index >= 0) {
                                apps.remove(index);
                            }
                        }
                    }
                    allApps2 = apps;
                    if (runAllAggTests) {
                        for (int i = allApps2.size() - 1; i >= 0; i--) {
                            if (((String) allApps2.get(i)).startsWith("Agg_")) {
                                allApps2.remove(i);
                            }
                        }
                    }
                }
            }
            allNetworkDevices = allNetworkDevices2;
            EgDiscInfo.allApps2 = allApps2;
        }
    }
    public Hashtable getNickIpMap() {
        return getNickIpMap(true);
    }

    public Hashtable getNickIpMap(boolean idc) {
        if (idc) checkForUpdate();
        // The unlocked fast path returns the published map. The check is repeated under nickIpSync
        // so that only one thread builds it.
        if (nickIpMap != null) return nickIpMap;

        String[] name;
        Hashtable map = new Hashtable();
        synchronized (nickIpSync) {
            if (nickIpMap != null) return nickIpMap;

            for (int i = 0; i < types.length; i++) {
                if (types[i].equals(siteServerSection)) continue;
                name = null;
                Vector variable_vec = null;
                synchronized (siteServerSection) {
                    name = discFilePtr.getVariables(types[i]);
                    variable_vec = discFilePtr.getAllValues(types[i]);
                }
                if (name == null || variable_vec == null) continue;

                for (int j = 0; j < name.length; j++) {

                    if (name[j].startsWith("Format:")) continue;
                    if (name[j].startsWith("#")) {
                        continue;
                    }

                    String variables = null;
                    try {
                        variables = (String) variable_vec.get(j);
                    } catch (Exception e) {
                        continue;
                    }
                    ArrayList list = myTokenizer(variables, ',');
                    String ip = (String) list.get(1);
                    String host = (String) list.get(2);

                    String key = (String) map.get(host);
                    if (key == null) {
                        map.put(host, ip);
                    } else {
                        if (key.equals(ip)) continue;

                        if (key.indexOf(ip) >= 0) {
                            //check whether ip exists or not
                            boolean update = true;
                            ArrayList arr = myTokenizer(key, ':');
                            int len = arr.size();
                            for (int k = 0; k < len; k++) {
                                String a = (String) arr.get(k);
                                if (a.trim().equals(ip)) {
                                    update = false;
                                    break;
                                }
                            }
                            if (update) map.put(host, ip + ":" + key);
                        } else {
                            map.put(host, ip + ':' + key);
                        }
                    }
                }
            }

            // Agent IPs are looked up by agent name and merged with any IPs already listed for
            // that name.
            EgExternalInfo external = new EgExternalInfo("manager");
            String[] agents = external.getAllExternalAgents();

            if (agents != null) {
                for (int s = 0; s < agents.length; s++) {
                    String ip = external.getIpForAgent(agents[s]);
                    if (ip != null) {
                        String key = (String) map.get(agents[s]);
                        if (key != null) {
                            //check whether ip exists or not
                            boolean update = true;
                            ArrayList arr = myTokenizer(key, ':');
                            int len = arr.size();
                            for (int k = 0; k < len; k++) {
                                String a = (String) arr.get(k);
                                if (a.trim().equals(ip)) {
                                    update = false;
                                    break;
                                }
                            }
                            if (update) map.put(agents[s], ip + ":" + key);
                        } else {
                            map.put(agents[s], ip);
                        }
                    }
                }
            }

            //now for remote nodes
            String[] rams = external.getAllRemoteAgents();
            if (rams != null) {
                for (int z = 0; z < rams.length; z++) {
                    String ip = external.getIpForRemoteAgent(rams[z]);
                    if (ip != null) {
                        String key = (String) map.get(rams[z]);
                        if (key != null) {
                            //check whether ip exists or not
                            boolean update = true;
                            ArrayList arr = myTokenizer(key, ':');
                            int len = arr.size();
                            for (int k = 0; k < len; k++) {
                                String a = (String) arr.get(k);
                                if (a.trim().equals(ip)) {
                                    update = false;
                                    break;
                                }
                            }
                            if (update) map.put(rams[z], ip + ":" + key);
                        } else {
                            map.put(rams[z], ip);
                        }
                    }
                }
            }
            name = null;
        }
        // The map is published under the main lock after the build ends, so readers only ever get
        // the complete map.
        synchronized (siteServerSection) {
            nickIpMap = map;
        }
        return map;
    }

    public Hashtable getNickIpMapCase() {
        return getNickIpMapCase(true);
    }

    /**
     * Like getNickIpMap, but every nick is also stored under its uppercase form, so lookups with
     * either the original or uppercase spelling work. Values are split with StringTokenizer, which
     * skips empty tokens, unlike myTokenizer.
     */
    public Hashtable getNickIpMapCase(boolean idc) {
        if (idc) checkForUpdate();
        if (nickIpMapCase != null) return nickIpMapCase;

        String[] name;
        Hashtable map = new Hashtable();
        synchronized (nickIpSync) {
            if (nickIpMapCase != null) return nickIpMapCase;

            for (int i = 0; i < types.length; i++) {
                if (types[i].equals(siteServerSection)) continue;
                name = null;
                Vector variable_vec = null;
                synchronized (siteServerSection) {
                    name = discFilePtr.getVariables(types[i]);
                    variable_vec = discFilePtr.getAllValues(types[i]);
                }
                if (name == null || variable_vec == null) continue;

                for (int j = 0; j < name.length; j++) {

                    if (name[j].startsWith("Format:")) continue;
                    if (name[j].startsWith("#")) {
                        continue;
                    }

                    String variables = null;
                    try {
                        variables = (String) variable_vec.get(j);
                    } catch (Exception e) {
                        continue;
                    }
                    StringTokenizer st = new StringTokenizer(variables, ",");
                    String name1 = st.nextToken();
                    String ip = st.nextToken();
                    String host = st.nextToken();

                    String key = (String) map.get(host);
                    if (key == null) {
                        map.put(host, ip);
                    } else {
                        if (key.equals(ip)) continue;

                        if (key.indexOf(ip) >= 0) {
                            //check whether ip exists or not
                            boolean update = true;

                            StringTokenizer svrTokens = new StringTokenizer(key, ":");
                            int len = svrTokens.countTokens();
                            for (int k = 0; k < len; k++) {
                                String a = svrTokens.nextToken().trim();
                                if (a.equals(ip)) {
                                    update = false;
                                    break;
                                }
                            }
                            if (update) map.put(host, ip + ":" + key);
                        } else {
                            map.put(host, ip + ':' + key);
                        }
                    }

                    // When the host is already uppercase, this key equals the one just written,
                    // and the ip-equality check skips it.
                    String upperHost = host.toUpperCase();

                    key = (String) map.get(upperHost);
                    if (key == null) {
                        map.put(upperHost, ip);
                    } else {
                        if (key.equals(ip)) continue;

                        if (key.indexOf(ip) >= 0) {
                            //check whether ip exists or not
                            boolean update = true;

                            StringTokenizer svrTokens = new StringTokenizer(key, ":");
                            int len = svrTokens.countTokens();
                            for (int k = 0; k < len; k++) {
                                String a = svrTokens.nextToken().trim();
                                if (a.equals(ip)) {
                                    update = false;
                                    break;
                                }
                            }
                            if (update) map.put(upperHost, ip + ":" + key);
                        } else {
                            map.put(upperHost, ip + ':' + key);
                        }
                    }
                }
            }

            EgExternalInfo external = new EgExternalInfo("manager");
            String[] agents = external.getAllExternalAgents();

            if (agents != null) {
                for (int s = 0; s < agents.length; s++) {
                    String ip = external.getIpForAgent(agents[s]);
                    if (ip != null) {
                        String key = (String) map.get(agents[s]);
                        if (key != null) {
                            //check whether ip exists or not
                            boolean update = true;
                            StringTokenizer svrTokens = new StringTokenizer(key, ":");
                            int len = svrTokens.countTokens();
                            for (int k = 0; k < len; k++) {
                                String a = svrTokens.nextToken().trim();
                                if (a.equals(ip)) {
                                    update = false;
                                    break;
                                }
                            }
                            if (update) map.put(agents[s], ip + ":" + key);
                        } else {
                            map.put(agents[s], ip);
                        }

                        // this part deals with uppercase for external and remote agents
                        String upperhost = agents[s].toUpperCase();
                        key = (String) map.get(agents[s]);
                        if (key != null) {
                            //check whether ip exists or not
                            boolean update = true;
                            StringTokenizer svrTokens = new StringTokenizer(key, ":");
                            int len = svrTokens.countTokens();
                            for (int k = 0; k < len; k++) {
                                String a = svrTokens.nextToken().trim();
                                if (a.equals(ip)) {
                                    update = false;
                                    break;
                                }
                            }
                            if (update) map.put(upperhost, ip + ":" + key);
                        } else {
                            map.put(upperhost, ip);
                        }
                    }
                }
            }

            //now for remote agents
            String[] rams = external.getAllRemoteAgents();
            if (rams != null) {
                for (int z = 0; z < rams.length; z++) {
                    String ip = external.getIpForRemoteAgent(rams[z]);
                    if (ip != null) {
                        String key = (String) map.get(rams[z]);
                        if (key != null) {
                            //check whether ip exists or not
                            boolean update = true;
                            StringTokenizer svrTokens = new StringTokenizer(key, ":");
                            int len = svrTokens.countTokens();
                            for (int k = 0; k < len; k++) {
                                String a = svrTokens.nextToken().trim();
                                if (a.equals(ip)) {
                                    update = false;
                                    break;
                                }
                            }
                            if (update) map.put(rams[z], ip + ":" + key);
                        } else {
                            map.put(rams[z], ip);
                        }

                        // this part deals with uppercase for external and remote agents
                        String upperhost = rams[z].toUpperCase();
                        key = (String) map.get(rams[z]);
                        if (key != null) {
                            //check whether ip exists or not
                            boolean update = true;
                            StringTokenizer svrTokens = new StringTokenizer(key, ":");
                            int len = svrTokens.countTokens();
                            for (int k = 0; k < len; k++) {
                                String a = svrTokens.nextToken().trim();
                                if (a.equals(ip)) {
                                    update = false;
                                    break;
                                }
                            }
                            if (update) map.put(upperhost, ip + ":" + key);
                        } else {
                            map.put(upperhost, ip);
                        }
                    }
                }
            }
            name = null;
        }
        synchronized (siteServerSection) {
            nickIpMapCase = map;
        }
        return map;
    }

    /**
     * Builds the nick-IP map like getNickIpMap, but counts '#' entries too. It is cached in
     * nickIpMapConfig until the next reload.
     */
    public Hashtable getNickIpMap(boolean ndc, String managedSys) {
        if (ndc) checkForUpdate();
        if (nickIpMapConfig != null) return nickIpMapConfig;

        String[] name;
        Hashtable map = new Hashtable();
        synchronized (nickIpSync) {
            if (nickIpMapConfig != null) return nickIpMapConfig;
            for (int i = 0; i < types.length; i++) {
                if (types[i].equals(siteServerSection)) continue;
                name = null;
                Vector variable_vec = null;
                synchronized (siteServerSection) {
                    name = discFilePtr.getVariables(types[i]);
                    variable_vec = discFilePtr.getAllValues(types[i]);
                }
                if (name == null || variable_vec == null) continue;

                for (int j = 0; j < name.length; j++) {

                    if (name[j].startsWith("Format:")) continue;

                    String variables = null;
                    try {
                        variables = (String) variable_vec.get(j);
                    } catch (Exception e) {
                        continue;
                    }
                    ArrayList list = myTokenizer(variables, ',');
                    String ip = (String) list.get(1);
                    String host = (String) list.get(2);

                    String key = (String) map.get(host);
                    if (key == null) {
                        map.put(host, ip);
                    } else {
                        if (key.equals(ip)) continue;

                        if (key.indexOf(ip) >= 0) {
                            //check whether ip exists or not
                            boolean update = true;
                            ArrayList arr = myTokenizer(key, ':');
                            int len = arr.size();
                            for (int k = 0; k < len; k++) {
                                String a = (String) arr.get(k);
                                if (a.trim().equals(ip)) {
                                    update = false;
                                    break;
                                }
                            }
                            if (update) map.put(host, ip + ":" + key);
                        } else {
                            map.put(host, ip + ':' + key);
                        }
                    }

                }
            }
            EgExternalInfo external = new EgExternalInfo("manager");
            String[] agents = external.getAllExternalAgents();

            if (agents != null) {
                for (int s = 0; s < agents.length; s++) {
                    String ip = external.getIpForAgent(agents[s]);
                    if (ip != null) {
                        String key = (String) map.get(agents[s]);
                        if (key != null) {
                            //check whether ip exists or not
                            boolean update = true;
                            ArrayList arr = myTokenizer(key, ':');
                            int len = arr.size();
                            for (int k = 0; k < len; k++) {
                                String a = (String) arr.get(k);
                                if (a.trim().equals(ip)) {
                                    update = false;
                                    break;
                                }
                            }
                            if (update) map.put(agents[s], ip + ":" + key);
                        } else {
                            map.put(agents[s], ip);
                        }
                    }
                }
            }

            //now for remote agents
            String[] rams = external.getAllRemoteAgents();
            if (rams != null) {
                for (int z = 0; z < rams.length; z++) {
                    String ip = external.getIpForRemoteAgent(rams[z]);
                    if (ip != null) {
                        String key = (String) map.get(rams[z]);
                        if (key != null) {
                            //check whether ip exists or not
                            boolean update = true;
                            ArrayList arr = myTokenizer(key, ':');
                            int len = arr.size();
                            for (int k = 0; k < len; k++) {
                                String a = (String) arr.get(k);
                                if (a.trim().equals(ip)) {
                                    update = false;
                                    break;
                                }
                            }
                            if (update) map.put(rams[z], ip + ":" + key);
                        } else {
                            map.put(rams[z], ip);
                        }
                    }
                }
            }
            name = null;
        }
        synchronized (siteServerSection) {
            nickIpMapConfig = map;
        }
        return map;
    }

    /**
     * Builds the same map as getNickIpMap(boolean, String) on every call without reading the
     * cache, then stores the result in nickIpMapConfig.
     */
    public Hashtable getMspNickIpMap(boolean ndc, String managedSys) {
        if (ndc) checkForUpdate();
        String[] name;
        Hashtable map = new Hashtable();
        synchronized (nickIpSync) {
            for (int i = 0; i < types.length; i++) {
                if (types[i].equals(siteServerSection)) continue;
                name = null;
                Vector variable_vec = null;
                synchronized (siteServerSection) {
                    name = discFilePtr.getVariables(types[i]);
                    variable_vec = discFilePtr.getAllValues(types[i]);
                }
                if (name == null || variable_vec == null) continue;
                for (int j = 0; j < name.length; j++) {
                    if (name[j].startsWith("Format:")) continue;
                    String variables = null;
                    try {
                        variables = (String) variable_vec.get(j);
                    } catch (Exception e) {
                        continue;
                    }
                    ArrayList list = myTokenizer(variables, ',');
                    String ip = (String) list.get(1);
                    String host = (String) list.get(2);
                    String key = (String) map.get(host);
                    if (key == null) {
                        map.put(host, ip);
                    } else {
                        if (key.equals(ip)) continue;
                        if (key.indexOf(ip) >= 0) {
                            boolean update = true;
                            ArrayList arr = myTokenizer(key, ':');
                            int len = arr.size();
                            for (int k = 0; k < len; k++) {
                                String a = (String) arr.get(k);
                                if (a.trim().equals(ip)) {
                                    update = false;
                                    break;
                                }
                            }
                            if (update) {
                                map.put(host, ip + ":" + key);
                            }
                        } else {
                            map.put(host, ip + ':' + key);
                        }
                    }
                }
            }
            EgExternalInfo external = new EgExternalInfo("manager");
            String[] agents = external.getAllExternalAgents();
            if (agents != null) {
                for (int s = 0; s < agents.length; s++) {
                    String ip = external.getIpForAgent(agents[s]);
                    if (ip != null) {
                        String key = (String) map.get(agents[s]);
                        if (key != null) {
                            boolean update = true;
                            ArrayList arr = myTokenizer(key, ':');
                            int len = arr.size();
                            for (int k = 0; k < len; k++) {
                                String a = (String) arr.get(k);
                                if (a.trim().equals(ip)) {
                                    update = false;
                                    break;
                                }
                            }
                            if (update) {
                                map.put(agents[s], ip + ":" + key);
                            }
                        } else {
                            map.put(agents[s], ip);
                        }
                    }
                }
            }
            String[] rams = external.getAllRemoteAgents();
            if (rams != null) {
                for (int z = 0; z < rams.length; z++) {
                    String ip = external.getIpForRemoteAgent(rams[z]);
                    if (ip != null) {
                        String key = (String) map.get(rams[z]);
                        if (key != null) {
                            boolean update = true;
                            ArrayList arr = myTokenizer(key, ':');
                            int len = arr.size();
                            for (int k = 0; k < len; k++) {
                                String a = (String) arr.get(k);
                                if (a.trim().equals(ip)) {
                                    update = false;
                                    break;
                                }
                            }
                            if (update) {
                                map.put(rams[z], ip + ":" + key);
                            }
                        } else {
                            map.put(rams[z], ip);
                        }
                    }
                }
            }
            name = null;
        }
        synchronized (siteServerSection) {
            nickIpMapConfig = map;
        }
        return map;
    }

    /**
     * Nick-IP map counting '#' entries plus agents, cached in allNicksIpMap until the next reload.
     * getValidNick reads its keys.
     */
    public Hashtable getAllNicksIpMap() {
        String[] name;
        checkForUpdate();
        if (allNicksIpMap != null) return allNicksIpMap;
        Hashtable map = new Hashtable();
        synchronized (nickIpSync) {
            if (allNicksIpMap != null) return allNicksIpMap;
            for (int i = 0; i < types.length; i++) {
                if (types[i].equals(siteServerSection)) continue;
                name = null;
                Vector variable_vec = null;
                synchronized (siteServerSection) {
                    name = discFilePtr.getVariables(types[i]);
                    variable_vec = discFilePtr.getAllValues(types[i]);
                }
                if (name == null || variable_vec == null) continue;
                for (int j = 0; j < name.length; j++) {
                    if (name[j].startsWith("Format:")) continue;
                    String variables = null;
                    try {
                        variables = (String) variable_vec.get(j);
                    } catch (Exception e) {
                        continue;
                    }
                    ArrayList list = myTokenizer(variables, ',');
                    String ip = (String) list.get(1);
                    String host = (String) list.get(2);
                    String key = (String) map.get(host);
                    if (key == null) {
                        map.put(host, ip);
                    } else {
                        if (key.equals(ip)) continue;
                        if (key.indexOf(ip) >= 0) {
                            //check whether ip exists or not
                            boolean update = true;
                            ArrayList arr = myTokenizer(key, ':');
                            int len = arr.size();
                            for (int k = 0; k < len; k++) {
                                String a = (String) arr.get(k);
                                if (a.trim().equals(ip)) {
                                    update = false;
                                    break;
                                }
                            }
                            if (update) {
                                map.put(host, ip + ":" + key);
                            }
                        } else {
                            map.put(host, ip + ':' + key);
                        }
                    }
                }
            }
            EgExternalInfo external = new EgExternalInfo("manager");
            String[] agents = external.getAllExternalAgents();

            if (agents != null) {
                for (int s = 0; s < agents.length; s++) {
                    String ip = external.getIpForAgent(agents[s]);
                    if (ip != null) {
                        String key = (String) map.get(agents[s]);
                        if (key != null) {
                            //check whether ip exists or not
                            boolean update = true;
                            ArrayList arr = myTokenizer(key, ':');
                            int len = arr.size();
                            for (int k = 0; k < len; k++) {
                                String a = (String) arr.get(k);
                                if (a.trim().equals(ip)) {
                                    update = false;
                                    break;
                                }
                            }
                            if (update) {
                                map.put(agents[s], ip + ":" + key);
                            }
                        } else {
                            map.put(agents[s], ip);
                        }
                    }
                }
            }
            String[] rams = external.getAllRemoteAgents();
            if (rams != null) {
                for (int z = 0; z < rams.length; z++) {
                    String ip = external.getIpForRemoteAgent(rams[z]);
                    if (ip != null) {
                        String key = (String) map.get(rams[z]);
                        if (key != null) {
                            //check whether ip exists or not
                            boolean update = true;
                            ArrayList arr = myTokenizer(key, ':');
                            int len = arr.size();
                            for (int k = 0; k < len; k++) {
                                String a = (String) arr.get(k);
                                if (a.trim().equals(ip)) {
                                    update = false;
                                    break;
                                }
                            }
                            if (update) {
                                map.put(rams[z], ip + ":" + key);
                            }
                        } else {
                            map.put(rams[z], ip);
                        }
                    }
                }
            }
            name = null;
        }
        synchronized (siteServerSection) {
            allNicksIpMap = map;
        }
        return map;
    }

    /**
     * Collects field 2 of every entry except Format: (so '#' entries count), plus external and
     * remote agent names, all lowercased and deduplicated. The list is cached until the next
     * reload, and the cached list itself is returned.
     */
    public ArrayList getAllNicks() {
        String[] name;
        checkForUpdate();
        ArrayList names = null;
        ArrayList uniqueNames;
        if (allNicks != null) return allNicks;
        names = new ArrayList();
        synchronized (nickIpSync) {
            if (allNicks != null) return allNicks;
            for (int i = 0; i < types.length; i++) {
                if (types[i].equals(siteServerSection)) {
                    continue;
                }
                name = null;
                Vector variable_vec = null;
                synchronized (siteServerSection) {
                    name = discFilePtr.getVariables(types[i]);
                    variable_vec = discFilePtr.getAllValues(types[i]);
                }
                if (name == null || variable_vec == null) continue;

                for (int j = 0; j < name.length; j++) {
                    if (name[j].startsWith("Format:")) continue;
                    String variables = null;
                    try {
                        variables = (String) variable_vec.get(j);
                    } catch (Exception e) {
                        continue;
                    }
                    ArrayList list = myTokenizer(variables, ',');
                    String ip = (String) list.get(1);
                    String host = (String) list.get(2);
                    names.add(host.toLowerCase());
                }
            }

            EgExternalInfo external = new EgExternalInfo("manager");
            String[] agents = external.getAllExternalAgents();

            if (agents != null) {
                for (int s = 0; s < agents.length; s++) {
                    // The agent name arrays are lowercased in place before they are added.
                    agents[s] = agents[s].toLowerCase();
                    names.add(agents[s]);
                }
            }
            String ram[] = external.getAllRemoteAgents();
            if (ram != null) {
                for (int i = 0; i < ram.length; i++) {
                    ram[i] = ram[i].toLowerCase();
                    names.add(ram[i]);
                }
            }
            ram = null;
            name = null;
            uniqueNames = removeDuplicates(names);
        }
        synchronized (siteServerSection) {
            allNicks = uniqueNames;
        }
        return uniqueNames;
    }

    /**
     * Lowercased field 2 of every non-Format entry, '#' entries included, deduplicated. It is
     * rebuilt on every call.
     */
    public ArrayList getAllComponentNicks() {
        String[] name;
        checkForUpdate();
        ArrayList names = new ArrayList();
        synchronized (nickIpSync) {
            for (int i = 0; i < types.length; i++) {

                if (types[i].equals(siteServerSection)) continue;

                name = null;
                Vector variable_vec = null;
                synchronized (siteServerSection) {
                    name = discFilePtr.getVariables(types[i]);
                    variable_vec = discFilePtr.getAllValues(types[i]);
                }

                if (name == null || variable_vec == null) continue;
                for (int j = 0; j < name.length; j++) {

                    if (name[j].startsWith("Format:")) continue;
                    String variables = null;
                    try {
                        variables = (String) variable_vec.get(j);
                    } catch (Exception e) {
                        continue;
                    }
                    ArrayList list = myTokenizer(variables, ',');
                    String host = (String) list.get(2);
                    names.add(host.toLowerCase());
                }
            }
        }
        return removeDuplicates(names);
    }

    /**
     * true delegates to the full list. false leaves out entries starting with #Unmanage or #New
     * but keeps other '#' entries, and the list it returns is not deduplicated.
     */
    public ArrayList getAllComponentNicks(boolean new_manmeter) {
        if (new_manmeter == true) {
            return getAllComponentNicks();
        } else {
            String[] name;
            checkForUpdate();
            ArrayList names = new ArrayList();
            synchronized (nickIpSync) {
                for (int i = 0; i < types.length; i++) {

                    if (types[i].equals(siteServerSection)) continue;

                    name = null;
                    Vector variable_vec = null;
                    synchronized (siteServerSection) {
                        name = discFilePtr.getVariables(types[i]);
                        variable_vec = discFilePtr.getAllValues(types[i]);
                    }

                    if (name == null || variable_vec == null) continue;
                    for (int j = 0; j < name.length; j++) {

                        if (name[j].startsWith("Format:")) continue;

                        if (name[j].startsWith("#Unmanage")) continue;
                        if (name[j].startsWith("#New")) continue;

                        String variables = null;
                        try {
                            variables = (String) variable_vec.get(j);
                        } catch (Exception e) {
                            continue;
                        }
                        ArrayList list = myTokenizer(variables, ',');
                        String host = (String) list.get(2);
                        names.add(host.toLowerCase());
                    }
                }
            }
            return names;
        }
    }

    /**
     * The inverse of the nick-IP map: each IP of an active entry maps to its nicks joined with
     * ':', newest first, with external and remote agents merged by IP. It is cached until the next
     * reload.
     */
    public Hashtable getIpNickMap() {
        String[] name;
        checkForUpdate();
        if (ipNickMap != null) return ipNickMap;

        Hashtable map = new Hashtable();
        synchronized (nickIpSync) {
            if (ipNickMap != null) return ipNickMap;

            for (int i = 0; i < types.length; i++) {
                if (types[i].equals(siteServerSection)) continue;
                name = null;
                Vector variable_vec = null;
                synchronized (siteServerSection) {
                    name = discFilePtr.getVariables(types[i]);
                    variable_vec = discFilePtr.getAllValues(types[i]);
                }
                if (name == null || variable_vec == null) continue;

                for (int j = 0; j < name.length; j++) {
                    if (name[j].startsWith("Format:")) continue;
                    if (name[j].startsWith("#")) {
                        continue;
                    }

                    String variables = null;
                    try {
                        variables = (String) variable_vec.get(j);
                    } catch (Exception e) {
                        continue;
                    }

                    ArrayList list = myTokenizer(variables, ',');
                    String ip = (String) list.get(1);
                    String host = (String) list.get(2);

                    String key = (String) map.get(ip);
                    if (key == null) {
                        map.put(ip, host);
                    } else {
                        if (key.equals(host)) continue;

                        // The substring test is backed by an exact token check, so that a nick
                        // like "h10" is not taken as already holding "h1".
                        if (key.indexOf(host) >= 0) {
                            //check whether host exists or not
                            boolean update = true;
                            ArrayList arr = myTokenizer(key, ':');
                            int len = arr.size();
                            for (int k = 0; k < len; k++) {
                                String a = (String) arr.get(k);
                                if (a.trim().equals(host)) {
                                    update = false;
                                    break;
                                }
                            }
                            if (update) map.put(ip, host + ":" + key);
                        } else {
                            map.put(ip, host + ':' + key);
                        }
                    }
                }
            }
            EgExternalInfo external = new EgExternalInfo("manager");
            String[] agents = external.getAllExternalAgents();
            if (agents != null) {
                for (int s = 0; s < agents.length; s++) {
                    String ip = external.getIpForAgent(agents[s]);
                    if (ip != null) {
                        String key = (String) map.get(ip);
                        if (key != null) {
                            //check whether ip exists or not
                            boolean update = true;
                            ArrayList arr = myTokenizer(key, ':');
                            int len = arr.size();
                            for (int k = 0; k < len; k++) {
                                String a = (String) arr.get(k);
                                if (a.trim().equals(agents[s])) {
                                    update = false;
                                    break;
                                }
                            }
                            if (update) map.put(ip, agents[s] + ":" + key);
                        } else map.put(ip, agents[s]);
                    }
                }
            }

            //now for remote agents
            String[] rams = external.getAllRemoteAgents();
            if (rams != null) {
                for (int z = 0; z < rams.length; z++) {
                    String ip = external.getIpForRemoteAgent(rams[z]);
                    if (ip != null) {
                        String key = (String) map.get(ip);
                        if (key != null) {
                            //check whether ip exists or not
                            boolean update = true;
                            ArrayList arr = myTokenizer(key, ':');
                            int len = arr.size();
                            for (int k = 0; k < len; k++) {
                                String a = (String) arr.get(k);
                                if (a.trim().equals(rams[z])) {
                                    update = false;
                                    break;
                                }
                            }
                            if (update) map.put(ip, rams[z] + ":" + key);
                        } else map.put(ip, rams[z]);
                    }
                }
            }
            name = null;
        }
        synchronized (siteServerSection) {
            ipNickMap = map;
        }
        return map;
    }

    /**
     * The IP-nick map built with '#' entries counted, cached in ipNickMapConfig.
     */
    public Hashtable getIpNickMap(String managedSys) {
        String[] name;
        checkForUpdate();
        if (ipNickMapConfig != null) return ipNickMapConfig;
        Hashtable map = new Hashtable();
        synchronized (nickIpSync) {
            if (ipNickMapConfig != null) return ipNickMapConfig;

            for (int i = 0; i < types.length; i++) {
                if (types[i].equals(siteServerSection)) continue;
                name = null;
                Vector variable_vec = null;
                synchronized (siteServerSection) {
                    name = discFilePtr.getVariables(types[i]);
                    variable_vec = discFilePtr.getAllValues(types[i]);
                }
                if (name == null || variable_vec == null) continue;

                for (int j = 0; j < name.length; j++) {
                    if (name[j].startsWith("Format:")) continue;

                    String variables = null;
                    try {
                        variables = (String) variable_vec.get(j);
                    } catch (Exception e) {
                        continue;
                    }
                    ArrayList list = myTokenizer(variables, ',');
                    String ip = (String) list.get(1);
                    String host = (String) list.get(2);

                    String key = (String) map.get(ip);
                    if (key == null) {
                        map.put(ip, host);
                    } else {
                        if (key.equals(host)) continue;

                        if (key.indexOf(host) >= 0) {
                            //check whether host exists or not
                            boolean update = true;
                            ArrayList arr = myTokenizer(key, ':');
                            int len = arr.size();
                            for (int k = 0; k < len; k++) {
                                String a = (String) arr.get(k);
                                if (a.trim().equals(host)) {
                                    update = false;
                                    break;
                                }
                            }
                            if (update) map.put(ip, host + ":" + key);
                        } else {
                            map.put(ip, host + ':' + key);
                        }
                    }
                }
            }
            EgExternalInfo external = new EgExternalInfo("manager");
            String[] agents = external.getAllExternalAgents();
            if (agents != null) {
                for (int s = 0; s < agents.length; s++) {
                    String ip = external.getIpForAgent(agents[s]);
                    if (ip != null) {
                        String key = (String) map.get(ip);
                        if (key != null) {
                            //check whether ip exists or not
                            boolean update = true;
                            ArrayList arr = myTokenizer(key, ':');
                            int len = arr.size();
                            for (int k = 0; k < len; k++) {
                                String a = (String) arr.get(k);
                                if (a.trim().equals(agents[s])) {
                                    update = false;
                                    break;
                                }
                            }
                            if (update) map.put(ip, agents[s] + ":" + key);
                        } else {
                            map.put(ip, agents[s]);
                        }
                    }
                }
            }
            String[] rams = external.getAllRemoteAgents();
            if (rams != null) {
                for (int z = 0; z < rams.length; z++) {
                    String ip = external.getIpForRemoteAgent(rams[z]);
                    if (ip != null) {
                        String key = (String) map.get(ip);
                        if (key != null) {
                            //check whether ip exists or not
                            boolean update = true;
                            ArrayList arr = myTokenizer(key, ':');
                            int len = arr.size();
                            for (int k = 0; k < len; k++) {
                                String a = (String) arr.get(k);
                                if (a.trim().equals(rams[z])) {
                                    update = false;
                                    break;
                                }
                            }
                            if (update) map.put(ip, rams[z] + ":" + key);
                        } else {
                            map.put(ip, rams[z]);
                        }
                    }
                }
            }
            name = null;
        }
        synchronized (siteServerSection) {
            ipNickMapConfig = map;
        }
        return map;
    }

    /**
     * Builds the same IP-nick map as the managedSys overload, but keeps it in its own cache,
     * ipNickMap2.
     */
    public Hashtable getIpNickMap(boolean dc) {
        String[] name;
        checkForUpdate();
        if (ipNickMap2 != null) return ipNickMap2;

        Hashtable map = new Hashtable();
        synchronized (nickIpSync) {
            if (ipNickMap2 != null) return ipNickMap2;
            for (int i = 0; i < types.length; i++) {
                if (types[i].equals(siteServerSection)) continue;
                name = null;
                Vector variable_vec = null;
                synchronized (siteServerSection) {
                    name = discFilePtr.getVariables(types[i]);
                    variable_vec = discFilePtr.getAllValues(types[i]);
                }
                if (name == null || variable_vec == null) continue;

                for (int j = 0; j < name.length; j++) {

                    if (name[j].startsWith("Format:")) continue;
                    String variables = null;
                    try {
                        variables = (String) variable_vec.get(j);
                    } catch (Exception e) {
                        continue;
                    }
                    ArrayList list = myTokenizer(variables, ',');
                    String ip = (String) list.get(1);
                    String host = (String) list.get(2);

                    String key = (String) map.get(ip);
                    if (key == null) {
                        map.put(ip, host);
                    } else {
                        if (key.equals(host)) continue;

                        if (key.indexOf(host) >= 0) {
                            //check whether host exists or not
                            boolean update = true;
                            ArrayList arr = myTokenizer(key, ':');
                            int len = arr.size();
                            for (int k = 0; k < len; k++) {
                                String a = (String) arr.get(k);
                                if (a.trim().equals(host)) {
                                    update = false;
                                    break;
                                }
                            }
                            if (update) map.put(ip, host + ":" + key);
                        } else {
                            map.put(ip, host + ':' + key);
                        }
                    }
                }
            }
            EgExternalInfo external = new EgExternalInfo("manager");
            String[] agents = external.getAllExternalAgents();
            if (agents != null) {
                for (int s = 0; s < agents.length; s++) {
                    String ip = external.getIpForAgent(agents[s]);
                    if (ip != null) {
                        String key = (String) map.get(ip);
                        if (key != null) {
                            //check whether ip exists or not
                            boolean update = true;
                            ArrayList arr = myTokenizer(key, ':');
                            int len = arr.size();
                            for (int k = 0; k < len; k++) {
                                String a = (String) arr.get(k);
                                if (a.trim().equals(agents[s])) {
                                    update = false;
                                    break;
                                }
                            }
                            if (update) map.put(ip, agents[s] + ":" + key);
                        } else map.put(ip, agents[s]);
                    }
                }
            }
            String[] rams = external.getAllRemoteAgents();
            if (rams != null) {
                for (int z = 0; z < rams.length; z++) {
                    String ip = external.getIpForRemoteAgent(rams[z]);
                    if (ip != null) {
                        String key = (String) map.get(ip);
                        if (key != null) {
                            //check whether ip exists or not
                            boolean update = true;
                            ArrayList arr = myTokenizer(key, ':');
                            int len = arr.size();
                            for (int k = 0; k < len; k++) {
                                String a = (String) arr.get(k);
                                if (a.trim().equals(rams[z])) {
                                    update = false;
                                    break;
                                }
                            }
                            if (update) map.put(ip, rams[z] + ":" + key);
                        } else {
                            map.put(ip, rams[z]);
                        }
                    }
                }
            }
            name = null;
        }
        synchronized (siteServerSection) {
            ipNickMap2 = map;
        }
        return map;
    }

    /**
     * Deduplicated field 1 of every active entry, cached in allIps until the next reload. The
     * cached list itself is returned.
     */
    public ArrayList getAllIps() {
        String[] name;
        checkForUpdate();
        synchronized (siteServerSection) {
            if (allIps != null) return allIps;

            ArrayList allIps1 = new ArrayList();
            for (int i = 0; i < types.length; i++) {
                if (types[i].equals(siteServerSection)) continue;
                name = null;
                Vector variable_vec = null;
                name = discFilePtr.getVariables(types[i]);
                variable_vec = discFilePtr.getAllValues(types[i]);
                if (name == null || variable_vec == null) continue;
                for (int j = 0; j < name.length; j++) {
                    if (name[j].startsWith("Format:")) continue;
                    if (name[j].startsWith("#")) {
                        continue;
                    }
                    String variables = null;
                    try {
                        variables = (String) variable_vec.get(j);
                    } catch (Exception e) {
                        continue;
                    }
                    ArrayList list = myTokenizer(variables, ',');
                    allIps1.add((String) list.get(1));
                }

            }
            allIps1 = removeDuplicates(allIps1);
            allIps = allIps1;
            return allIps1;
        }
    }

    /**
     * Deduplicated field 2 of every active entry. The list is built fresh on every call.
     */
    public ArrayList getAllHostsFromRhs() {
        checkForUpdate();
        synchronized (siteServerSection) {
            if (allHostsFromRhs != null) return allHostsFromRhs;
            ArrayList allHostsFromRhs1 = new ArrayList();
            for (int i = 0; i < types.length; i++) {
                if (types[i].equals(siteServerSection)) continue;
                String[] name = null;
                Vector variable_vec = null;
                name = discFilePtr.getVariables(types[i]);
                variable_vec = discFilePtr.getAllValues(types[i]);
                if (name == null || variable_vec == null) continue;

                for (int j = 0; j < name.length; j++) {
                    if (name[j].startsWith("Format:")) continue;
                    if (name[j].startsWith("#")) {
                        continue;
                    }

                    String variables = null;
                    try {
                        variables = (String) variable_vec.get(j);
                    } catch (Exception e) {
                        continue;
                    }
                    ArrayList list = myTokenizer(variables, ',');
                    allHostsFromRhs1.add((String) list.get(2));
                }
            }
            allHostsFromRhs = null;
            allHostsFromRhs1 = removeDuplicates(allHostsFromRhs1);
            return allHostsFromRhs1;
        }
    }

    /**
     * Like getAllHostsFromRhs, but leaves out types in the same license-derived set that
     * checkForAppsNDevices2 builds.
     */
    public ArrayList getAllHostsFromRhs2(boolean isSuperNetworkNeeded) {
        checkForUpdate();
        synchronized (siteServerSection) {
            if (allHostsFromRhs != null) return allHostsFromRhs;
            ArrayList allHostsFromRhs1 = new ArrayList();
            ArrayList certTypes = new ArrayList();
            if (isSuperNetworkNeeded) {
                String[] userTypes = EgInstallInfo.getUserTypes();
                if (userTypes != null) {
                    for (int i = 0; i < userTypes.length; i++) {
                        certTypes.add(EgCrypt.decrypt(userTypes[i]));
                    }
                }
            }

            ArrayList certCheckList = EgInstallInfo.getCertCheckList();
            if (certCheckList != null) {
                int size = certCheckList.size();
                for (int i = 0; i < size; i++) {
                    certTypes.add(EgCrypt.decrypt((String) certCheckList.get(i)));
                }

            }
            if (EgInstallInfo.isEUCEndPointsLicense) {
                for (String type : (Set<String>) EgInstallInfo.getThinClientTypesAndTests().keySet()) {
                    certTypes.add(type);
                }
            }
            if (EgInstallInfo.isO365UsersLicense) {
                for (String type : (Set<String>) EgInstallInfo.getMSTypesAndTests().keySet()) {
                    certTypes.add(type);
                }
            }

            for (int i = 0; i < types.length; i++) {
                if (types[i].equals(siteServerSection)) continue;
                if (certTypes.contains(types[i])) continue;

                String[] name = null;
                Vector variable_vec = null;
                name = discFilePtr.getVariables(types[i]);
                variable_vec = discFilePtr.getAllValues(types[i]);
                if (name == null || variable_vec == null) continue;

                for (int j = 0; j < name.length; j++) {
                    if (name[j].startsWith("Format:")) continue;
                    if (name[j].startsWith("#")) {
                        continue;
                    }

                    String variables = null;
                    try {
                        variables = (String) variable_vec.get(j);
                    } catch (Exception e) {
                        continue;
                    }
                    ArrayList list = myTokenizer(variables, ',');
                    allHostsFromRhs1.add((String) list.get(2));
                }
            }
            allHostsFromRhs = null;
            allHostsFromRhs1 = removeDuplicates(allHostsFromRhs1);
            return allHostsFromRhs1;
        }
    }

    /**
     * Deduplicated field 2 of active entries, restricted to the requested types. this.types names
     * the static field, which the parameter otherwise hides. Returns an empty list when either
     * list is empty.
     */
    public ArrayList getAllHostsOfTypes(List types) {
        checkForUpdate();
        if (this.types == null || this.types.length == 0) return new ArrayList();
        if (types == null || types.isEmpty()) return new ArrayList();
        ArrayList hosts = new ArrayList();
        for (int i = 0; i < this.types.length; i++) {
            if (this.types[i].equals(siteServerSection)) continue;
            if (types.indexOf(this.types[i]) < 0) continue;
            String[] name = null;
            Vector variable_vec = null;
            synchronized (siteServerSection) {
                name = discFilePtr.getVariables(this.types[i]);
                variable_vec = discFilePtr.getAllValues(this.types[i]);
            }
            for (int j = 0; j < name.length; j++) {
                if (name[j].startsWith("Format:")) continue;
                if (name[j].startsWith("#")) {
                    continue;
                }

                String variables = null;
                try {
                    variables = (String) variable_vec.get(j);
                } catch (Exception e) {
                    continue;
                }
                ArrayList list = myTokenizer(variables, ',');
                hosts.add((String) list.get(2));

            }
        }
        return removeDuplicates(hosts);
    }

    /**
     * Field 2 of active entries from every type except the one named.
     */
    public ArrayList getAllHostsExceptType(String except) {
        checkForUpdate();
        ArrayList hosts = new ArrayList();
        for (int i = 0; i < types.length; i++) {
            if (types[i].equals(siteServerSection)) continue;
            if (types[i].equals(except)) continue;

            String[] name = null;
            Vector variable_vec = null;
            synchronized (siteServerSection) {
                name = discFilePtr.getVariables(types[i]);
                variable_vec = discFilePtr.getAllValues(types[i]);
            }
            if (name == null || variable_vec == null) continue;

            for (int j = 0; j < name.length; j++) {

                if (name[j].startsWith("Format:")) continue;
                if (name[j].startsWith("#")) {
                    continue;
                }

                String variables = null;
                try {
                    variables = (String) variable_vec.get(j);
                } catch (Exception e) {
                    continue;
                }
                ArrayList list = myTokenizer(variables, ',');
                hosts.add((String) list.get(2));
            }
        }
        return removeDuplicates(hosts);
    }

    /**
     * Field 2 of active entries from every type not in the given list. A null list excludes
     * nothing.
     */
    public ArrayList getAllHostsExceptType(ArrayList except) {
        checkForUpdate();
        ArrayList hosts = new ArrayList();
        for (int i = 0; i < types.length; i++) {
            if (types[i].equals(siteServerSection)) continue;
            if (except != null && except.contains(types[i])) continue;
            String[] name = null;
            Vector variable_vec = null;
            synchronized (siteServerSection) {
                name = discFilePtr.getVariables(types[i]);
                variable_vec = discFilePtr.getAllValues(types[i]);
            }
            if (name == null) continue;

            for (int j = 0; j < name.length; j++) {
                if (name[j].startsWith("Format:")) continue;
                if (name[j].startsWith("#")) {
                    continue;
                }

                String variables = null;
                try {
                    variables = (String) variable_vec.get(j);
                } catch (Exception e) {
                    continue;
                }
                ArrayList list = myTokenizer(variables, ',');
                hosts.add((String) list.get(2));
            }
        }
        return removeDuplicates(hosts);
    }

    /**
     * Unlike the single-type version, an empty or null except list gives an empty result, not all
     * hosts. Duplicates are dropped with indexOf, so hosts keep the order of first appearance.
     */
    public ArrayList getAllHostsExceptTypes(List except) {
        checkForUpdate();
        if (this.types == null || this.types.length == 0) return new ArrayList();
        if (except == null || except.isEmpty()) return new ArrayList();
        ArrayList hosts = new ArrayList();
        for (int i = 0; i < this.types.length; i++) {
            if (this.types[i].equals(siteServerSection)) continue;
            if (except.indexOf(this.types[i]) >= 0) continue;

            String[] name = null;
            Vector variable_vec = null;
            synchronized (siteServerSection) {
                name = discFilePtr.getVariables(this.types[i]);
                variable_vec = discFilePtr.getAllValues(this.types[i]);
            }
            if (name == null || variable_vec == null) continue;

            for (int j = 0; j < name.length; j++) {
                if (name[j].startsWith("Format:")) continue;
                if (name[j].startsWith("#")) {
                    continue;
                }

                String variables = null;
                try {
                    variables = (String) variable_vec.get(j);
                } catch (Exception e) {
                    continue;
                }
                ArrayList list = myTokenizer(variables, ',');
                String host = (String) list.get(2);
                if (hosts.indexOf(host) < 0) {
                    hosts.add(host);
                }
            }
        }
        return hosts;
    }

    /**
     * Hosts of the specs' external server types, cached until a reload or a specs change. The
     * cached list itself is returned.
     */
    public ArrayList getAllExternalHosts() {
        checkForUpdate();
        if (specsInfo.checkForUpdate() || (lastSpecsModTime != specsInfo.lastModified())) {
            synchronized (siteServerSection) {
                lastSpecsModTime = specsInfo.lastModified();
                typeForHostTest.clear();
                allExternalHosts = null;
                allApps = null;
                allNetworkDevices = null;
            }
        }

        synchronized (siteServerSection) {
            if (allExternalHosts != null) return allExternalHosts;
            // The local types holds the external server types from the specs and hides the static
            // field.
            String[] types = specsInfo.getAllExternalServerTypes();
            if (types == null || types.length == 0) {
                return new ArrayList();
            }
            ArrayList listOfTypes = new ArrayList();
            for (int k = 0; k < types.length; k++) {
                listOfTypes.add(types[k]);
            }
            ArrayList hosts = getAllHostsOfTypes(listOfTypes);
            allExternalHosts = hosts;
            return allExternalHosts;
        }
    }

    public String getVariable(String key, String value) {
        String variables[] = null;
        checkForUpdate();
        String serverType = null;
        Vector variable_vec = null;
        synchronized (siteServerSection) {
            variables = discFilePtr.getVariables(key);
            variable_vec = discFilePtr.getAllValues(key);
        }
        if (variables == null || variables.length == 0 || variable_vec == null) return null;

        for (int i = 0; i < variables.length; i++) {
            String variable_vecs = null;
            try {
                variable_vecs = (String) variable_vec.get(i);
            } catch (Exception e) {
                continue;
            }
            ArrayList arr = myTokenizer(variable_vecs, ',');
            if (arr.size() < 2) continue;
            String host_port = (String) arr.get(1);
            String val = host_port + (String) arr.get(3);
            if (value.equals(val)) return variables[i].trim();
        }
        serverType = null;

        value = null;
        return serverType;
    }

    /**
     * Collects the second colon part of every active entry name, deduplicated. It is cached as a
     * list and returned each time as a new Vector, so callers can change their copy. An empty
     * cache counts as a miss.
     */
    public Vector getAllHosts() {
        String[] name, subjectz;
        Vector newVector, retVector;
        checkForUpdate();
        synchronized (siteServerSection) {
            if (allHosts != null && !allHosts.isEmpty()) {
                retVector = new Vector();
                int len = allHosts.size();
                for (int j = 0; j < len; j++) {
                    retVector.add((String) allHosts.get(j));
                }
                return retVector;
            }
            subjectz = discFilePtr.getSubjects();
            newVector = new Vector();
            name = null;
            for (int i = 0; i < subjectz.length; i++) {
                if (subjectz[i].equalsIgnoreCase(siteServerSection)) continue;
                name = null;

                synchronized (siteServerSection) {
                    name = discFilePtr.getVariables(subjectz[i]);
                }

                if (name == null) continue;
                for (int j = 0; j < name.length; j++) {
                    if (name[j].startsWith("Format:")) continue;
                    if (name[j].startsWith("#")) {
                        continue;
                    }
                    // The entry name is split, not the value. For "Web:h1:80" the host part is
                    // "h1".
                    ArrayList list = myTokenizer(name[j], ':');
                    newVector.addElement((String) list.get(1));
                }
            }
            newVector = removeDuplicates(newVector);

            allHosts = new ArrayList(newVector);
            return newVector;
        }
    }

    /**
     * Collects the values of active entries whose names do not start with "UnManaged" and that
     * have at least five fields, each rejoined with field 4 removed. For example, "a,b,c,d,e,f"
     * becomes "a,b,c,d,f". The list is cached until the next reload and handed out as copies.
     */
    public Vector getAllManagedComponents() {
        Vector newVector, retVector;
        checkForUpdate();
        synchronized (siteServerSection) {
            if (manComps != null && !manComps.isEmpty()) {
                retVector = new Vector();
                int len = manComps.size();
                for (int i1 = 0; i1 < len; i1++) {
                    retVector.add((String) manComps.get(i1));
                }
                return retVector;
            }
            String[] subjectz = discFilePtr.getSubjects();
            newVector = new Vector();
            String[] name = null;
            // manCompSync is taken inside the main lock, so the cache is checked a second time
            // after both locks are held.
            synchronized (manCompSync) {
                if (manComps != null && !manComps.isEmpty()) {
                    retVector = new Vector();
                    int len = manComps.size();
                    for (int i1 = 0; i1 < len; i1++) {
                        retVector.add((String) manComps.get(i1));
                    }
                    return retVector;
                }
                for (int i = 0; i < subjectz.length; i++) {
                    if (subjectz[i].equalsIgnoreCase(siteServerSection)) continue;
                    Vector variable_vec = null;
                    name = null;
                    synchronized (siteServerSection) {
                        name = discFilePtr.getVariables(subjectz[i]);
                        variable_vec = discFilePtr.getAllValues(subjectz[i]);
                    }

                    if (name == null || variable_vec == null) continue;
                    for (int j = 0; j < name.length; j++) {

                        if (name[j].startsWith("Format:")) continue;
                        if (name[j].startsWith("#")) {
                            continue;
                        }

                        if (name[j].startsWith("UnManaged")) continue;

                        String variables = null;
                        try {
                            variables = (String) variable_vec.get(j);
                        } catch (Exception e) {
                            // Here a failed value read ends the whole section with break, not just
                            // this entry.
                            break;
                        }
                        ArrayList al = myTokenizer(variables, ',');
                        if (al != null && al.size() < 5) continue;
                        String temp = "";
                        for (int a = 0; a < al.size(); a++) {
                            if (a == 4) continue;
                            temp = (temp + (String) al.get(a) + ",");
                        }
                        int len = temp.length();
                        if (len != 0) newVector.addElement(temp.substring(0, len - 1));
                        al = null;
                    }
                }
                name = null;
                manComps = new ArrayList(newVector);
                return newVector;
            }
        }
    }

    /**
     * Builds the same IP list as getAllIps into the same allIps cache, so whichever method runs
     * first fills it for both.
     */
    public ArrayList getAllManagedIps() {
        String[] name;
        checkForUpdate();
        synchronized (siteServerSection) {
            if (allIps != null) return allIps;
            ArrayList allIps1 = new ArrayList();
            for (int i = 0; i < types.length; i++) {
                if (types[i].equals(siteServerSection)) continue;
                name = null;
                Vector variable_vec = null;
                name = discFilePtr.getVariables(types[i]);
                variable_vec = discFilePtr.getAllValues(types[i]);
                if (name == null || variable_vec == null) continue;

                for (int j = 0; j < name.length; j++) {

                    if (name[j].startsWith("Format:")) continue;

                    if (name[j].startsWith("#")) {
                        continue;
                    }

                    String variables = null;
                    try {
                        variables = (String) variable_vec.get(j);
                    } catch (Exception e) {
                        continue;
                    }
                    ArrayList list = myTokenizer(variables, ',');
                    allIps1.add((String) list.get(1));
                }
            }
            allIps1 = removeDuplicates(allIps1);
            allIps = allIps1;
            return allIps1;
        }
    }

    /**
     * Returns the deduplicated variable names of the site-server section, or null when that
     * section has none.
     */
    public ArrayList getSiteServers() {
        checkForUpdate();
        String[] name = null;

        synchronized (siteServerSection) {
            name = discFilePtr.getVariables(siteServerSection);
        }

        if (name == null) return null;
        ArrayList s_servers = new ArrayList();
        for (int i = 0; i < name.length; i++) {
            s_servers.add(name[i]);
        }
        s_servers = removeDuplicates(s_servers);
        return s_servers;
    }

    /**
     * Treats each site-server name as a type and concatenates that type's entry names.
     */
    public ArrayList getSiteServerList() {
        checkForUpdate();
        ArrayList sitelist = getSiteServers();
        ArrayList al = new ArrayList();

        if (sitelist != null) {
            int len = sitelist.size();
            for (int i = 0; i < len; i++) {
                String type = (String) sitelist.get(i);
                if (type != null) {
                    String[] comps = getAllServersOfType(type, false);
                    if (comps != null) {
                        al.addAll(Arrays.asList(comps));
                    }
                }
            }
        }
        return al;
    }

    /**
     * Returns the deduplicated third comma field of each active entry value, found with indexOf.
     * For example, "a,b,h1,80" gives "h1". A value with fewer than three commas, such as "a,b,h1",
     * is skipped.
     */
    public ArrayList getAllManagedNames() {
        checkForUpdate();
        ArrayList names = new ArrayList();
        for (int i = 0; i < types.length; i++) {
            if (types[i].equals(siteServerSection)) continue;
            Vector variable_vec = null;
            String[] name = null;
            synchronized (siteServerSection) {
                name = discFilePtr.getVariables(types[i]);
                variable_vec = discFilePtr.getAllValues(types[i]);
            }
            for (int j = 0; j < name.length; j++) {
                if (name[j].startsWith("Format:")) continue;

                if (name[j].startsWith("#")) {
                    continue;
                }

                String variables = null;
                try {
                    variables = (String) variable_vec.get(j);
                } catch (Exception e) {
                    continue;
                }
                int idx1 = variables.indexOf(',');
                if (idx1 < 0) {
                    continue;
                }
                int idx2 = variables.indexOf(',', idx1 + 1);
                if (idx2 < 0) {
                    continue;
                }
                String name1 = variables.substring(idx2 + 1);
                int idx3 = name1.indexOf(',');
                if (idx3 < 0) {
                    continue;
                }
                name1 = name1.substring(0, idx3);
                names.add(name1);
            }
        }
        names = removeDuplicates(names);
        return names;
    }

    public ArrayList getAllManagedNames(boolean ndc) {
        checkForUpdate();
        if (ndc == false) {
            return getAllManagedNames();
        } else {
            ArrayList names = new ArrayList();
            for (int i = 0; i < types.length; i++) {
                if (types[i].equals(siteServerSection)) continue;
                Vector variable_vec = null;
                String[] name = null;
                synchronized (siteServerSection) {
                    name = discFilePtr.getVariables(types[i]);
                    variable_vec = discFilePtr.getAllValues(types[i]);
                }
                for (int j = 0; j < name.length; j++) {
                    if (name[j].startsWith("Format:")) continue;

                    if (name[j].startsWith("#")) {
                        continue;
                    }

                    String variables = null;
                    try {
                        variables = (String) variable_vec.get(j);
                    } catch (Exception e) {
                        continue;
                    }

                    ArrayList params = myTokenizer(variables, ',');
                    String type = (String) params.get(0);
                    String ip = (String) params.get(2);
                    String port = (String) params.get(3);
                    names.add(type + ":" + ip + ":" + port);
                }
            }
            names = removeDuplicates(names);
            return names;
        }
    }

    /**
     * For each type whose specs say the test applies to this port, checks for an entry name
     * starting with "type:ip:". For example, type Web and ip h1 match "Web:h1:80". The first type
     * that matches is returned and cached under ip:port. A miss returns null and is not cached.
     */
    public String getTypeForHostTest(String ip, String port) {
        String type = null;
        checkForUpdate();
        String typeTemp = (String) typeForHostTest.get(ip + ":" + port);

        if (typeTemp != null) return typeTemp;

        String[] json_types = getServerTypes();

        if (json_types != null) {
            for (int i = 0; i < json_types.length; i++) {
                if (specsInfo.isTestRelevantForServer(json_types[i], port, false)) {
                    String[] compList = getAllServersOfType(json_types[i], false);
                    if (compList != null) {
                        String string = json_types[i] + ":" + ip;
                        // The trailing colon keeps "Web:h1" from matching "Web:h10:80". The check
                        // avoids adding a second colon when ip is empty.
                        if (!string.endsWith(":")) string = string + ":";
                        boolean hostFound = false;
                        for (int j = 0; j < compList.length; j++) {
                            if (compList[j].startsWith(string)) {
                                hostFound = true;
                                break;
                            }
                        }
                        if (hostFound) {
                            type = json_types[i];
                            break;
                        }
                    }
                }
            }
        }
        if (type != null) typeForHostTest.put(ip + ":" + port, type);

        ip = null;
        port = null;
        json_types = null;

        return type;
    }

    /**
     * Splits on a single character and keeps empty tokens, which StringTokenizer drops, so field
     * positions stay fixed. For example, "a,,b" gives [a, "", b] and "a," gives [a, ""]. A null or
     * empty line returns null.
     */
    private ArrayList myTokenizer(String line, char delimiter) {
        if (line == null || line.length() == 0) return null;
        ArrayList arr = new ArrayList();
        String str = null;
        int prev_index = 0, index = 0;
        index = line.indexOf(delimiter);

        while (index >= 0) {
            str = line.substring(prev_index, index);
            arr.add(str);
            prev_index = index + 1;
            index = line.indexOf(delimiter, prev_index);
        }

        str = line.substring(prev_index);
        arr.add(str);
        line = null;
        str = null;
        return arr;
    }

    /**
     * When aggregation is not supported, the aggregate types from EgAggregateInfo are removed from
     * the type list. The order is kept.
     */
    public String[] getComponentTypes() {
        String[] componentArray = getServerTypes();
        if (!EgInstallInfo.isAggregationSupported()) {
            List l = Arrays.asList(componentArray);
            ArrayList componentList = new ArrayList();
            EgAggregateInfo egAggregateInfo = new EgAggregateInfo("manager");
            Vector aggregateTypes = egAggregateInfo.getAggregateTypes();
            int len = l.size();
            int i = 0;
            while (i < len) {
                if (aggregateTypes.contains(l.get(i))) {
                    i++;
                    continue;
                }
                componentList.add(l.get(i));
                i++;
            }
            componentArray = (String[]) componentList.toArray(new String[componentList.size()]);
        }
        return componentArray;
    }

    /**
     * Scans the EgDiscInfo2 entry list for the type and matches "type:host" against the first two
     * colon parts. A name with more than three parts yields "part3:part4", otherwise part 3. For
     * example, "Web:h1:80" gives "80". If several entries match, the last one wins, and null means
     * none matched.
     */
    public String getPortForHost(String host, String type) {
        String val = null;
        EgDiscInfo2 di2 = new EgDiscInfo2("manager");
        String key = type + ":" + host;
        List compList = Arrays.asList(di2.getAllServersOfType(type));
        int k = compList.size();
        int j = 0;
        while (j < k) {
            String val2 = (String) compList.get(j);
            StringTokenizer st = new StringTokenizer(val2, ":");
            if (st.countTokens() > 3) {
                String val3 = st.nextToken();
                String val4 = st.nextToken();
                if ((val3 + ":" + val4).equals(key)) {
                    val = st.nextToken() + ":" + st.nextToken();
                }
            } else {
                String val3 = st.nextToken();
                String val4 = st.nextToken();
                if ((val3 + ":" + val4).equals(key)) {
                    val = st.nextToken();
                }
            }
            ++j;
        }
        return val;
    }

    /**
     * Returns every port listed for type:host. Entries of the type named in the startsWith check
     * keep everything after the second colon. Other entries keep only what follows the last colon.
     */
    public ArrayList getPort(String type, String host) {
        ArrayList val = new ArrayList();
        EgDiscInfo2 di2 = new EgDiscInfo2("manager");
        List ccList = Arrays.asList(di2.getAllServersOfType(type));
        String key = type + ":" + host + ":";
        int k = ccList.size();
        int j = 0;
        while (j < k) {
            String value = (String) ccList.get(j);
            if (value.startsWith(key)) {
                String port = "";
                if (value.startsWith("Oracle_server")) {
                    String sName = value.substring(value.indexOf(":") + 1);
                    port = sName.substring(sName.indexOf(":") + 1);
                } else {
                    port = value.substring(value.lastIndexOf(":") + 1);
                }
                val.add(port);
            }
            ++j;
        }
        return val;
    }

    /**
     * True when the type is among the current type names, compared with case.
     */
    public boolean isServerTypeAvailable(String type) {
        String[] list = getServerTypes();
        if (list != null) {
            return Arrays.asList(list).contains(type);
        }
        return false;
    }

    /**
     * Checks whether passive testing is enabled for the first entry of the
     * given component type that matches the given name.
     */
    public boolean isPassiveEnabled(String component, String port) {
        boolean isPassiveEnabled = false;
        try {
            ArrayList passiveList = new EgServicesInfo("manager").getPassiveServers();
            String[] instancelist = null;
            Object temp = null;
            // Returns false when no passive list exists.
            if (passiveList == null) //if mgrconfig is not having any entries for passive
                return isPassiveEnabled;
            else if (!passiveList.contains(component)) //if there is an entry for passive , but not for thattype
                return isPassiveEnabled;
            else {
                instancelist = getAllServersOfType(component, false); //Get the instances for that type alone
                if(instancelist==null || instancelist.length == 0) {
                    return isPassiveEnabled;
                }
                String comp = component + ":" + port;
                // The existing prefix test plus a trailing colon.
                String temp_comp = comp + ":"; //for Oracle entries that carry a SID
                boolean isOracle_server = component.equals("Oracle_server"); //for Oracle_server
                for (int i = 0; i < instancelist.length; i++) {
                    if (isOracle_server) //if component is "Oracle_server" then match the host and port part
                    {
                        if (!instancelist[i].startsWith(temp_comp)) //if it is a different component and port, ignore
                            continue;
                    } else if (!instancelist[i].startsWith(comp)) //if it is a different component and port, ignore
                        continue;

                    // read the current status field of the first matching entry
                    Object temp_val = null;
                    synchronized (siteServerSection) {
                        temp_val = discFilePtr.getValue(component, instancelist[i]);
                    }
                    if (temp_val != null && temp_val.toString().length() != 0) {
                        temp = myTokenizer(temp_val.toString(), ',');
                        // Field 4 of the entry value holds the flag. "yes" or "true", in any case,
                        // counts as enabled.
                        String current_status = temp != null ? (String) ((ArrayList) temp).get(4) : "";
                        if (current_status.equalsIgnoreCase("yes") || current_status.equalsIgnoreCase("true")) isPassiveEnabled = true;
                    }
                    // Returns after the first matching entry, whether or not that entry had a
                    // value.
                    return isPassiveEnabled;
                }
            }
        } catch (Exception e) {
            // Any failure, such as a value with fewer than five fields, is printed and reported as
            // not enabled.
            e.printStackTrace();
        }
        return isPassiveEnabled;
    }

    /**
     * Returns the last colon part of each entry of the fixed type whose name starts with
     * "type:host:". Returns null, not an empty list, when the type has no entries or none match.
     */
    public List getAllSIDs(String host) {
        List sids = null;
        String serverType = "Oracle_server";
        String[] componentList = getAllServersOfType(serverType);
        if (componentList == null || componentList.length == 0) {
            return sids;
        }
        String component = null;
        String temphostport = serverType + ":" + host + ":";
        for (int i = 0; i < componentList.length; i++) {
            component = componentList[i].trim();
            if (component.startsWith(temphostport)) {
                if (sids == null) {
                    sids = new ArrayList();
                }
                sids.add(component.substring(component.lastIndexOf(":") + 1));
            }
        }
        return sids;
    }

    /**
     * Like getAllManagedComponents, but takes only entries whose names start with "#New", each
     * value rejoined without field 4. The list is cached until the next reload and handed out as
     * copies.
     */
    public Vector getNewComponents() {
        String[] name = null;
        String[] subjectz;
        Vector newVector, retVector;
        checkForUpdate();
        synchronized (siteServerSection) {
            if (newComps != null && !newComps.isEmpty()) {
                retVector = new Vector();
                int len = newComps.size();
                for (int i1 = 0; i1 < len; i1++) {
                    retVector.add((String) newComps.get(i1));
                }
                return retVector;
            }
            subjectz = discFilePtr.getSubjects();
            newVector = new Vector();
            synchronized (manCompSync) {
                if (newComps != null && !newComps.isEmpty()) {
                    retVector = new Vector();
                    int len = newComps.size();
                    for (int i1 = 0; i1 < len; i1++) {
                        retVector.add((String) newComps.get(i1));
                    }
                    return retVector;
                }
                for (int i = 0; i < subjectz.length; i++) {
                    if (subjectz[i].equalsIgnoreCase(siteServerSection)) continue;
                    Vector variable_vec = null;
                    name = null;
                    synchronized (siteServerSection) {
                        name = discFilePtr.getVariables(subjectz[i]);
                        variable_vec = discFilePtr.getAllValues(subjectz[i]);
                    }
                    if (name == null || variable_vec == null) continue;
                    for (int j = 0; j < name.length; j++) {
                        if (name[j].startsWith("#New")) {
                            String variables = null;
                            try {
                                variables = (String) variable_vec.get(j);
                            } catch (Exception e) {
                                break;
                            }
                            ArrayList al = myTokenizer(variables, ',');
                            if (al != null && al.size() < 5) continue;
                            String temp = "";
                            for (int a = 0; a < al.size(); a++) {
                                if (a == 4) continue;
                                temp = (temp + (String) al.get(a) + ",");
                            }
                            int len = temp.length();
                            if (len != 0) newVector.addElement(temp.substring(0, len - 1));
                            al = null;
                        }
                    }
                }
                name = null;
                newComps = new ArrayList(newVector);
                return newVector;
            }
        }
    }

    /**
     * True when an entry equals "type:componentName" exactly. For the fixed type in the comparison
     * it is also true when an entry starts with "type:componentName:", which allows a trailing
     * part.
     */
    public boolean isComponentExist(String serverType, String componentName) {
        String[] serverArray = getAllServersOfType(serverType);
        boolean noExist = false;
        boolean isOracle_server = serverType.equals("Oracle_server");
        String temphostport = serverType + ":" + componentName;
        String temp_comp = temphostport + ":";
        if (serverArray == null || serverArray.length <= 0) return false;

        for (int i = 0; i < serverArray.length; i++) {
            if (serverArray[i].equals(temphostport)) {
                noExist = true;
                break;
            }
            if (isOracle_server && serverArray[i].startsWith(temp_comp)) {
                noExist = true;
                break;
            }
        }
        serverArray = null;
        return noExist;
    }

    /**
     * Types that have at least one active entry, in type order.
     */
    public ArrayList getManagedComponentTypes() {
        String[] types = getServerTypes();
        if (types == null || types.length == 0) return new ArrayList();
        ArrayList result = new ArrayList();
        for (int i = 0; i < types.length; i++) {
            String type = types[i];
            String[] allComps = getAllServersOfType(type, false);
            if (allComps != null && allComps.length > 0) result.add(type);
        }
        types = null;
        return result;
    }

    /**
     * Maps each type that has active entries to its entry names.
     */
    public Hashtable getAllManagedComponentTypesAndServers() {
        String[] types = getServerTypes();
        if (types == null || types.length == 0) return new Hashtable();
        Hashtable result = new Hashtable();
        for (int i = 0; i < types.length; i++) {
            String type = types[i];
            String[] allComps = getAllServersOfType(type, false);
            if (allComps != null && allComps.length > 0) result.put(type, allComps);
        }
        types = null;
        return result;
    }

    /**
     * Groups names by the text after their last colon. For example, ["Web:h1", "Db:h1"] gives {h1:
     * [Web, Db]}. Names without a colon are skipped. A null or empty input returns null.
     */
    public Hashtable getAllCompForTopology(ArrayList nodes) {
        Hashtable result = new Hashtable();
        if (nodes == null || nodes.isEmpty()) return null;
        int size = nodes.size();
        if (size <= 0) return result;
        for (int i = 0; i < size; i++) {
            String str = (String) nodes.get(i);
            int idx = str.lastIndexOf(":");
            if (idx < 0) continue;
            String key = str.substring(idx + 1);
            String appName = str.substring(0, idx);
            ArrayList obj1 = new ArrayList();
            obj1.add(appName);
            ArrayList obj = (ArrayList) result.get(key);
            if (obj != null) obj.add(appName);
            else result.put(key, obj1);
        }
        return result;
    }

    /**
     * The same grouping for a Vector. A name without a colon gives lastIndexOf -1, so the whole
     * name becomes the key and the substring taken for the app name is empty.
     */
    public Hashtable getAllAssoCompForTopology(Vector nodes) {
        Hashtable result = new Hashtable();
        if (nodes == null || nodes.isEmpty()) return null;
        int size = nodes.size();
        for (int i = 0; i < size; i++) {
            String str = (String) nodes.get(i);
            int idx = str.lastIndexOf(":");
            String key = str.substring(idx + 1);
            String appName = str.substring(0, idx);
            ArrayList obj1 = new ArrayList();
            obj1.add(appName);
            ArrayList obj = (ArrayList) result.get(key);
            if (obj != null) obj.add(appName);
            else result.put(key, obj1);
        }
        return result;
    }

    public boolean isCompAlreadyExist(String serverType, String componentName) {
        return isCompAlreadyExist(serverType, componentName, false);
    }

    /**
     * Compares case-insensitively after removing any prefix through '|', so "#New|Web:h1:80"
     * counts as "Web:h1:80". By default no update check runs.
     */
    public boolean isCompAlreadyExist(String serverType, String componentName, boolean checkForUpdate) {
        String[] serverArray = null;
        String temphostport = serverType + ":" + componentName;
        if (checkForUpdate) checkForUpdate();
        synchronized (siteServerSection) {
            serverArray = discFilePtr.getVariables(serverType);
        }
        if (serverArray == null) return false;
        for (int i = 0; i < serverArray.length; i++) {
            String val = serverArray[i];
            int idx = val.indexOf("|");
            if (idx > -1) val = val.substring(idx + 1);
            if (val.equalsIgnoreCase(temphostport)) return true;
        }
        return false;
    }

    public String getComponentIP(String serverType, String componentName) {
        checkForUpdate();
        String componentIP = "";
        String value = null;
        synchronized (siteServerSection) {
            value = discFilePtr.getValue(serverType, serverType + ":" + componentName);
        }
        if (value == null || value.trim().length() == 0) {
            return componentIP;
        }
        value = value.substring(value.indexOf(",") + 1);
        componentIP = value.substring(0, value.indexOf(","));
        return componentIP;
    }

    /**
     * Splits the nick at its first colon and changes the case of the leading part as
     * EgServicesInfo sets it, defaulting to lower. The spelling of an existing nick that matches
     * ignoring case is then used. For example, "H1:80" lowercases to "h1", and if the map holds
     * "H1" the result is "H1:80".
     */
    public String getValidNick(String nick) {
        EgServicesInfo gseinfo = new EgServicesInfo("manager");
        String eiproperty = gseinfo.getDiscoverComponentCase();
        if (eiproperty == null) eiproperty = "Lower";
        int idx = nick.indexOf(":");
        String idxStr = nick;
        String retStr = "";
        // idx > 0 means a leading colon is not split, so ":80" is kept whole.
        if (idx > 0) {
            idxStr = nick.substring(0, idx);
            retStr = nick.substring(idx);
        }
        if (eiproperty.equalsIgnoreCase("Lower")) idxStr = idxStr.toLowerCase();
        else if (eiproperty.equalsIgnoreCase("Upper")) idxStr = idxStr.toUpperCase();
        Hashtable serversMap = getAllNicksIpMap();
        ArrayList allexistservers = new ArrayList();
        String serverName = null;
        if (serversMap != null) allexistservers = new ArrayList(serversMap.keySet());
        ArrayList allLowerServers = new ArrayList();
        for (int i = 0, j = allexistservers.size(); i < j; i++) {
            String tempNick = allexistservers.get(i).toString();
            allLowerServers.add(tempNick.toLowerCase());
        }
        int index = allLowerServers.indexOf(idxStr.toLowerCase());
        serverName = idxStr;
        if (index != -1) {
            serverName = allexistservers.get(index).toString();
        }
        return serverName + retStr;
    }

    /**
     * Same result as getValidNick(String), but the case rule comes from the caller, and an exact
     * key is tried before the case-insensitive scan.
     */
    public String getValidNick(String nick, String eiproperty) {
        if (eiproperty == null) eiproperty = "Lower";
        int idx = nick.indexOf(":");
        String idxStr = nick;
        String retStr = "";
        if (idx > 0) {
            idxStr = nick.substring(0, idx);
            retStr = nick.substring(idx);
        }
        if (eiproperty.equalsIgnoreCase("Lower")) idxStr = idxStr.toLowerCase();
        else if (eiproperty.equalsIgnoreCase("Upper")) idxStr = idxStr.toUpperCase();
        Hashtable serversMap = getAllNicksIpMap();
        if (serversMap.containsKey(idxStr)) return idxStr + retStr;
        else {
            Set keys = serversMap.keySet();
            for (String key : (Set<String>) keys) {
                if (idxStr.equalsIgnoreCase(key)) {
                    idxStr = key;
                    break;
                }
            }
        }
        return idxStr + retStr;
    }

    /**
     * Like the no-argument version, but leaves out the decrypted cert-check types. It reads and
     * fills the same hostWithPort cache, so a list that is already cached is returned as it is.
     */
    public ArrayList getAllHostsWithPort(String except) {
        checkForUpdate();
        ArrayList certCheckList = EgInstallInfo.getCertCheckList();
        ArrayList certTypes = new ArrayList();
        if (certCheckList != null) {
            int size = certCheckList.size();
            for (int i = 0; i < size; i++) {
                certTypes.add(EgCrypt.decrypt((String) certCheckList.get(i)));
            }
        }
        synchronized (siteServerSection) {
            if (hostWithPort != null) return hostWithPort;
            String[] typez = getServerTypes();
            ArrayList types = new ArrayList();
            if (typez == null || typez.length == 0) return types;
            for (int i = 0; i < typez.length; i++) {
                if (typez[i].equals(siteServerSection)) continue;
                if (certTypes.contains(typez[i])) continue;
                String[] name = null;
                name = discFilePtr.getVariables(typez[i]);
                Vector variables = discFilePtr.getAllValues(typez[i]);
                if (name == null || variables == null) continue;

                for (int j = 0; j < name.length; j++) {
                    if (name[j].startsWith("Format:")) continue;
                    if (name[j].startsWith("#")) {
                        continue;
                    }
                    String value = null;
                    try {
                        value = (String) variables.get(j);
                    } catch (Exception e) {
                        continue;
                    }
                    ArrayList va = myTokenizer(value, ',');
                    if (va == null || va.size() < 4) continue;
                    String host = (String) va.get(2);
                    String port = (String) va.get(3);
                    StringBuffer buf = new StringBuffer(256);
                    synchronized (buf) {
                        buf.append(host);
                        buf.append(":");
                        buf.append(port);
                    }
                    types.add(buf.toString().trim());
                }
            }
            types = removeDuplicates(types);
            hostWithPort = types;
            return types;
        }
    }
}
