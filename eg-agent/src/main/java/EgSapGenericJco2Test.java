/*
 * Collects CCMS monitoring values from an SAP system through JCo and keeps them in static
 * Hashtables keyed by the connection string thisServer, so every test object pointed at the same
 * server shares one collection per measure period. setData takes a per-server lock and uses
 * ht_lastTime to decide whether the last fetch is older than perfCutoff. If so, it connects, logs
 * on, records which test class names are assigned to this component, and walks the eight top-level
 * monitors in perfAttrList, either through BAPI_SYSTEM_MON_GETTREE or through TIDs cached by an
 * earlier walk. Each kept performance value is stored as "instance#object|shortname|value" and
 * each status message as "instance#message", in per-monitor lists. The getters copy a monitor's
 * list under syncString2 and filter it by this instance name or by the "_SID_" pattern, so they
 * only return data after some setData call for the same server has filled the tables.
 */
import com.eg.EgAgentInfo;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;

/**
 * Base class for ABAP type tests.
 *
 * This class does the setData which gets all the data and initializes the hash
 * tables. Each test can override the getSystemWideData and getData methods to
 * get the data they want.
 *
 */
public class EgSapGenericJco2Test extends AsAbapTblJco2Base {

    private String XMIAuditLevel = "";
    private int AuditLevel = 0;

    /**
     * Parses the MTE timestamp that getPerfValueForTID builds by joining ALRELVALDT and ALRELVALTI
     * with a space. A string that does not match this pattern is logged and leaves the stale-value
     * check skipped for that reading, rather than rejecting the value.
     */
    public final SimpleDateFormat MTETimeStampSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Hashtable of <String, Long> last measurement times by thisServer.
     */
    private static Hashtable ht_lastTime = new Hashtable();

    /**
     * Hashtable of Hashtable of monitor values within / across Hashtables
     * indexed by monitorValues.get (thisServer)
     *
     * For each measurement, there is Hashtable of values indexed by
     * monitor->ArrayList of values for the monitor (strings with instance name,
     * followed by a '#', value name, '|', and value)
     */
    protected static Hashtable ht_ht_monValues = new Hashtable();

    /**
     * Hashtable of Hashtable of status messages values indexed by thisServer.
     *
     * For each measurement, there is Hashtable of status messages values indexed
     * by monitor->ArrayList of status messages values for the monitor (strings
     * with instance name, followed by a '#' and the message)
     */
    protected static Hashtable ht_ht_StatusValues = new Hashtable();

    /**
     * Hashtable of sap versions - semantics like monitorValues
     *
     */
    protected static Hashtable ht_sapVersion = new Hashtable();

    /**
     * Hashtable of status of SAP Connection, true if successful, false if
     * failed.
     *
     */
    protected static Hashtable ht_testStatus = new Hashtable();

    /**
     * Timestamps of the last performance values, indexed by thisServer.
     */
    protected static Hashtable ht_ht_mteTimeStamps = new Hashtable();

    private IRepository rep;

    /**
     * Flag which indicates that the test requires data about system ccms values
     * as opposed to (by default) instance specific values.
     */
    private boolean isAbapSystemComp = false;

    /**
     * SAP system id used to filter system-wide values.
     *
     */
    String SID = null;
    /**
     * Name of this instance. setData assigns the field - initialized in the
     * constructor.
     *
     */
    String strInstName = "";

    /**
     * hashmap to get a 'synchronized' block for this server.
     */
    private static Hashtable syncHash = new Hashtable();

    /**
     * syncString serializes creation of the per-server lock objects and the update of the
     * test-assignment table, while syncString2 guards reads and writes of the shared result and
     * cache tables. new String gives objects distinct from any interned "SAP" literal, so other
     * code that locks on that literal never contends with these.
     */
    private static final String syncString = new String("SAP");
    private static final String syncString2 = new String("SAP2");
    private static final String syncString3 = new String("SAP3");

    /**
     * Monitor names for which we have to check the performance node. These are
     * the "top level nodes"
     */
    private static final ArrayList perfAttrList = new ArrayList();

    /**
     * Classnames of Abapjco tests.
     */
    private static final ArrayList arrCCMSList = new ArrayList();

    static {
        // The eight monitor tree roots that setData walks, in this order. A monitor's performance
        // rows are kept only when its name is in this list (isPerfName), and each walk replaces
        // that monitor's entry in the per-server result tables.
        perfAttrList.add("Background Processing");
        perfAttrList.add("Buffers");
        perfAttrList.add("Communications");
        perfAttrList.add("Database");
        perfAttrList.add("Enqueue");
        perfAttrList.add("Entire System");
        perfAttrList.add("Spool System");
        perfAttrList.add("System Configuration");

        // abapjco test classnames 
        // if we want to add the test those classnames(test names ) have to put in arrayList
        arrCCMSList.add("AsAbapDbConsTest");
        // setData looks up each of these names in the agent's component assignments, and an
        // assigned name becomes a key in the per-server test-running table. The filter chains in
        // both populate methods test for those keys, so a test name missing from this list never
        // enables its rows.
        arrCCMSList.add("R3UsersTest");
        arrCCMSList.add("AsAbapIDocWtTest");
        arrCCMSList.add("AsAbapMemTest");
        arrCCMSList.add("AsSysDBBkUpTest");
        arrCCMSList.add("AsSysDiaActTest");
        arrCCMSList.add("AsSysSpoTest");
        arrCCMSList.add("AsSysUpdPerfTest");
        arrCCMSList.add("BkgroundProcessTest");
        arrCCMSList.add("BkgroundServiceTest");
        arrCCMSList.add("DatabaseBufferTest");
        arrCCMSList.add("DialogActivityTest");
        arrCCMSList.add("DialogResponseTest");
        arrCCMSList.add("EnqueueTest");
        arrCCMSList.add("GatewayTest");
        arrCCMSList.add("MemMgmtTest");
        arrCCMSList.add("R3BufferTest");
        arrCCMSList.add("R3DumpsTest");
        arrCCMSList.add("R3StatusMsgsTest");
        arrCCMSList.add("RfcCallsTest");
        arrCCMSList.add("RollPageTest");
        arrCCMSList.add("SpoolProcessTest");
        arrCCMSList.add("SpoolServiceTest");
        arrCCMSList.add("TableSpaceTest");
        arrCCMSList.add("UpdatePerfTest");
        arrCCMSList.add("AsSysDBSpaTest");
    }
    protected static Hashtable errCodeTbl;
    /**
     * Cached CCMS TID details and TID properties, indexed by thisServer.
     */
    protected static Hashtable ht_ht_TidCache = new Hashtable();
    /**
     * Per-server table keyed by the seven TID fields joined with "|"
     * (MTSYSID|MTMCNAME|MTNUMRANGE|MTUID|MTCLASS|MTINDEX|EXTINDEX). Each key maps to a Hashtable
     * of the ten performance properties, which lets the cached path avoid a
     * BAPI_SYSTEM_MTE_GETPERFPROP call per value.
     */
    protected static Hashtable ht_ht_TidCacProp = new Hashtable();
    /**
     * Keyed by thisServer concatenated with the instance name. The value "true" means the TID
     * cache for that pair is filled, which sends setData to populateMonValuesFromCachedData and
     * getPerfValueForTID to the cached properties. Removing the key forces a fresh tree walk on
     * the next monitor or pass.
     */
    protected static Hashtable ht_TidFlag = new Hashtable();
    /**
     * Per-server table that maps each assigned test class name to "true". The filter chains only
     * call containsKey, so only the presence of a name matters, not its value.
     */
    protected static Hashtable ht_ht_TestRunningFlag = new Hashtable();
    /**
     * Working TID table for one pass, keyed "monitor##instance#object|shortname" with the row's
     * ten TID fields as the value. setData merges it into ht_ht_TidCache after the monitor loop
     * and then resets it, while the cached path points it at the shared per-server table instead.
     */
    Hashtable ht_TidCache = new Hashtable();
    /**
     * Working property table filled by getPerfPropsForTID and merged into ht_ht_TidCacProp by
     * setData. getPerfPropsForTIDCacheData reassigns it to the shared per-server table.
     */
    Hashtable ht_TidCacProp = new Hashtable();
    /**
     * For each test class name, setData asks this object for a list and checks whether it contains
     * reportingName:portNo to decide whether the test runs for this component.
     */
    EgAgentInfo egAgent = new EgAgentInfo("agent");
    /**
     * Copied into ht_sapVersion by the populate methods only when non-empty; the failure paths in
     * setData store it unconditionally.
     */
    private String sapVersion = "";
    /**
     * Monitor set name sent with both BAPI_SYSTEM_MON_GETLIST and BAPI_SYSTEM_MON_GETTREE, so
     * every tree root in perfAttrList is looked up inside this set.
     */
    private static final String MON_SET_NAME = "SAP CCMS Monitor Templates";
    /**
     * Minimum gap between two fetches for the same server, compared against the difference of two
     * System.currentTimeMillis readings in setData.
     */
    private long perfCutoff = 0;

    /**
     * Reads the connection arguments through the base class, then fixes the instance name, the
     * fetch cutoff and the system id that the system-wide getters filter on.
     */
    public EgSapGenericJco2Test(String[] args) {
        super(args);
        printOut("INFO : SAP connection identifying string, thisServer = " + thisServer);
        printOut("INFO : Log name of eG user in SAP, eGSapXMIUser = " + eGSapXMIUser);
        strInstName = getInstanceName();
        // The cast truncates: a measurePeriod of 300 gives 270, and one of 15 gives 13 because
        // 13.5 is cut down.
        perfCutoff = (long) (0.9 * measurePeriod);
        // A configured sapsid is used unless it is null, empty, "none" or "default" (case
        // ignored); otherwise getSID supplies the id. The SID then becomes the "_SID_" substring
        // that instance names must contain in the system-wide getters.
        if (sapsid != null && !sapsid.equalsIgnoreCase("") && !sapsid.equalsIgnoreCase("none")
                && !sapsid.equalsIgnoreCase("default") && sapsid.length() != 0) {
            SID = sapsid;
        } else {
            SID = getSID();
        }
    }

    /**
     * Collects the CCMS data for the whole system instead of a single instance.
     *
     * @param forSystem
     */
    protected void setDataForSystem(boolean forSystem) {
        // The flag stays set on this object, so this call and every later setData here keep tree
        // and cache rows of all instances rather than only strInstName. The per-instance getters
        // still filter by name afterwards.
        isAbapSystemComp = true;
        setData();
    }

    /**
     * setData is the master method for getting all CCMS data.
     *
     * Data is fetched from SAP only if the last collection for this server is
     * older than perfCutoff (9/10 of the measurement period).
     *
     */
    protected void setData() {
        // Re-read on every call because the instance name drives both the skip check below and the
        // instance filter during the walk.
        strInstName = getInstanceName();
        printOut("setData method instanceName after: " + strInstName);

        long starttime = System.currentTimeMillis();
        Hashtable ht_TestRunningFlag = null;
        JCO.Client mConnection = null;

        // one lock object per SAP server
        String serverlock = (String) syncHash.get(thisServer);
        // Double-checked creation of one lock object per server. The unsynchronized get is the
        // fast path, and the second get under syncString makes sure two threads racing on a new
        // server store a single object. new String makes the lock distinct from the thisServer
        // string itself.
        if (serverlock == null) {
            synchronized (syncString) {
                serverlock = (String) syncHash.get(thisServer);
                if (serverlock == null) {
                    syncHash.put(thisServer, new String(thisServer));
                    serverlock = (String) syncHash.get(thisServer);
                }
            }
        }

        printOut("syncHash " + syncHash);
        // Everything from the freshness check to storing results runs under the server's lock, so
        // tests sharing a server run this part one at a time. The second test finds a recent
        // ht_lastTime and only reuses the shared results.
        synchronized (serverlock) {
            // Reset first so that a skipped fetch, a failure return or a false status leaves it
            // false; only the status check at the end turns it on.
            isDynamicInfoTest = false;
            long currTime = System.currentTimeMillis();

            Long lastTimeNum = null;
            try {
                lastTimeNum = (Long) ht_lastTime.get(thisServer);
            } catch (Exception e) {
                e.printStackTrace();
            }
            long lastTime = 0;
            if (lastTimeNum != null) {
                lastTime = lastTimeNum.longValue();
            }
            // A server never fetched has no entry, so lastTime is 0 and the gap equals the whole
            // clock value, which forces a fetch. Example with perfCutoff 270: a last fetch at 1000
            // and now at 1200 gives 200, so no fetch; now at 1270 gives 270, so a fetch starts.
            long diffSinceLastCollection = currTime - lastTime;
            if (isDebugOn) {
                printOut(entity + " diff " + diffSinceLastCollection + " perfCutoff " + perfCutoff);
            }

            boolean getDataFromSAP;
            if (diffSinceLastCollection >= perfCutoff) {
                getDataFromSAP = true;
                // The timestamp is stored before the fetch begins. If storing fails, the method
                // returns with no fetch and without the final status check.
                synchronized (syncString2) {
                    try {
                        ht_lastTime.put(thisServer, new Long(currTime));
                    } catch (Exception e) {
                        e.printStackTrace();
                        printOut("ERROR : ht_lasttime put exception " + e.toString());
                        return;
                    }
                }
            } else {
                getDataFromSAP = false;
            }
            printOut("getDataFromSAP = " + getDataFromSAP);
            // Without a usable instance name no rows could match this instance, so the fetch is
            // skipped. ht_lastTime has already been moved forward above, so the next fetch still
            // waits for the cutoff.
            if (strInstName == null || strInstName.equalsIgnoreCase("UNKNOWN")) {
                printOut("instanceName:" + strInstName + ", so skip all ccms test");
                getDataFromSAP = false;
                printOut("getDataFromSAPNew = " + getDataFromSAP);
            }
            // Note, ht_ht_monValues is indexed by SAP server name
            if (getDataFromSAP) {

                // Fresh empty tables that the failure paths store. Getters then see an empty
                // per-server table and return null instead of last period's values.
                long startTime = System.currentTimeMillis();
                Hashtable monitorsHashtable = new Hashtable();
                Hashtable monitorsStatusHashtable = new Hashtable();
                try {
                    // A null client means no connection was obtained. The branch below clears this
                    // server's caches, stores empty results and records the test status as false.
                    mConnection = getConnection();
                    if (mConnection == null) {

                        synchronized (syncString2) {
                            try {

                                // Dropping the flag and both cached tables means the next
                                // successful pass walks the monitor trees from scratch instead of
                                // reusing TIDs gathered before the outage.
                                if (ht_TidFlag != null && ht_TidFlag.size() > 0) {
                                    if (ht_TidFlag.get(thisServer + strInstName) != null) {
                                        printOut("ht_TidFlag remove" + thisServer);
                                        logToErrorFile("INFO", entity, "ht_TidFlag remove" + thisServer);
                                        ht_TidFlag.remove(thisServer + strInstName);
                                    }
                                }
                                if (ht_ht_TidCache != null && ht_ht_TidCache.size() > 0) {
                                    if (ht_ht_TidCache.get(thisServer) != null) {
                                        printOut("ht_ht_TidCache remove" + thisServer);
                                        logToErrorFile("INFO", entity, "ht_ht_TidCache remove" + thisServer);
                                        ht_ht_TidCache.remove(thisServer);
                                    }
                                }
                                if (ht_ht_TidCacProp != null && ht_ht_TidCacProp.size() > 0) {
                                    if (ht_ht_TidCacProp.get(thisServer) != null) {
                                        printOut("ht_ht_TidCacProp remove" + thisServer);
                                        logToErrorFile("INFO", entity, "ht_ht_TidCacProp remove" + thisServer);
                                        ht_ht_TidCacProp.remove(thisServer);
                                    }
                                }
                                if (ht_ht_TestRunningFlag != null && ht_ht_TestRunningFlag.size() > 0) {
                                    if (ht_ht_TestRunningFlag.get(thisServer) != null) {
                                        ht_ht_TestRunningFlag.remove(thisServer);
                                    }
                                }
                                // resuming with the empty ht_TidCache, ht_TidCacProp values
                                ht_TidCache = new Hashtable();
                                ht_TidCacProp = new Hashtable();

                                // Storing the empty tables replaces any earlier results for this
                                // server, and the new ht_lastTime entry makes the next attempt
                                // wait for the cutoff again.
                                ht_ht_monValues.put(thisServer, monitorsHashtable);
                                ht_ht_StatusValues.put(thisServer, monitorsStatusHashtable);
                                ht_sapVersion.put(thisServer, (new String(sapVersion)));
                                ht_lastTime.put(thisServer, new Long(System.currentTimeMillis()));
                            }//try
                            catch (Exception e) {
                                printOut("Exception while setting data values (after connection failure) : " + e.toString());
                            }
                            releaseClient(mConnection);
                        }//synchronized block
                        printOut("server:" + thisServer);
                        // Returning here skips the status check at the end, so isDynamicInfoTest
                        // stays false for this call.
                        ht_testStatus.put(thisServer, new Boolean(false));
                        return;
                    }

                    long nowTime = System.currentTimeMillis();
                    if (isDebugOn) {
                        printOut("Tracing - - getConnection method took " + (nowTime - startTime) + " ms");
                    }
                    // A logon failure is handled like a missing connection, except that the open
                    // client is logged off and released instead of only released.
                    if (!logonToXMI(mConnection)) {

                        synchronized (syncString2) {
                            try {
                                if (ht_TidFlag != null && ht_TidFlag.size() > 0) {
                                    if (ht_TidFlag.get(thisServer + strInstName) != null) {
                                        printOut("ht_TidFlag remove" + thisServer);
                                        ht_TidFlag.remove(thisServer + strInstName);
                                    }
                                }
                                if (ht_ht_TidCache != null && ht_ht_TidCache.size() > 0) {
                                    if (ht_ht_TidCache.get(thisServer) != null) {
                                        printOut("ht_ht_TidCache remove" + thisServer);
                                        ht_ht_TidCache.remove(thisServer);
                                    }
                                }
                                if (ht_ht_TidCacProp != null && ht_ht_TidCacProp.size() > 0) {
                                    if (ht_ht_TidCacProp.get(thisServer) != null) {
                                        printOut("ht_ht_TidCacProp remove" + thisServer);
                                        ht_ht_TidCacProp.remove(thisServer);
                                    }
                                }
                                if (ht_ht_TestRunningFlag != null && ht_ht_TestRunningFlag.size() > 0) {
                                    if (ht_ht_TestRunningFlag.get(thisServer) != null) {
                                        printOut("ht_ht_TestRunningFlag remove" + thisServer);
                                        ht_ht_TestRunningFlag.remove(thisServer);
                                    }
                                }
                                // resuming with the empty ht_TidCache, ht_TidCacProp values
                                ht_TidCache = new Hashtable();
                                ht_TidCacProp = new Hashtable();

                                ht_ht_monValues.put(thisServer, monitorsHashtable);
                                ht_ht_StatusValues.put(thisServer, monitorsStatusHashtable);
                                ht_sapVersion.put(thisServer, (new String(sapVersion)));
                                ht_lastTime.put(thisServer, new Long(System.currentTimeMillis()));

                                printOut("ht_ht_monValues remove" + thisServer);
                                printOut("ht_ht_StatusValues remove" + thisServer);
                            }//try				
                            catch (Exception e) {
                                printOut("Exception while setting data values (after logon error) : " + e.toString());
                                logToErrorFile("ERROR", entity, "Exception while setting data values (after logon error) : " + e.toString());
                            }
                        }//synchronized block
                        ht_testStatus.put(thisServer, new Boolean(false));
                        logoffAndReleaseClient(mConnection);
                        return;
                    }
                    // Marks the server as reachable. The status check after the fetch uses this to
                    // set isDynamicInfoTest, and the value stays true even if the walk below
                    // throws.
                    ht_testStatus.put(thisServer, new Boolean(true));

                    if (isDebugOn) {
                        printOut("Tracing - - after export param list " + (System.currentTimeMillis() - startTime) + " ms.");
                        printOut("Repository creation and BAPI_XMI_LOGON took " + (System.currentTimeMillis() - nowTime) + "ms.");
                    }
                    long beginagenttime = System.currentTimeMillis();
                    // find out which of the CCMS tests are assigned to this component
                    synchronized (syncString) {
                        // Reuses the server's existing assignment table so flags persist between
                        // calls; a new table is created and stored only on the first pass for this
                        // server.
                        if (ht_TestRunningFlag == null) {
                            ht_TestRunningFlag = new Hashtable();
                        }
                        if (ht_ht_TestRunningFlag.get(thisServer) == null) {
                            ht_ht_TestRunningFlag.put(thisServer, ht_TestRunningFlag);
                        } else {
                            ht_TestRunningFlag = (Hashtable) ht_ht_TestRunningFlag.get(thisServer);
                        }
                        // The update check runs before the assignments are read; its result is
                        // only logged here.
                        boolean checkBlnUpd = egAgent.checkForUpdate();
                        printOut("checkBlnUpd " + checkBlnUpd);
                        boolean tidRefreshFlagForAddMoreTest = false;
                        // For each known test class, a list containing reportingName:portNo marks
                        // the test as running; otherwise any earlier mark is removed. A test newly
                        // marked after the TID cache for this server and instance was filled sets
                        // tidRefreshFlagForAddMoreTest. The cache only holds rows of tests that
                        // were running when it was built, so the new test's rows would otherwise
                        // never be read.
                        for (int monCount = 0; monCount < arrCCMSList.size(); monCount++) {
                            String mntName = (String) arrCCMSList.get(monCount);
                            ArrayList tidList = egAgent.getComponentsAssociatedForTest(mntName);
                            String reportingNameport = reportingName + ":" + portNo;
                            if (tidList != null && tidList.size() > 0 && tidList.contains(reportingNameport)) {
                                // A new test while the cache flag is absent or not "true" only
                                // needs its mark, because the coming walk reads the tree anyway
                                // and will cache its rows.
                                if (ht_TestRunningFlag.get(mntName) == null && (ht_TidFlag.get(thisServer + strInstName) == null || !ht_TidFlag.get(thisServer + strInstName).equals("true"))) {
                                    ht_TestRunningFlag.put(mntName, "true");
                                } else if (ht_TestRunningFlag.get(mntName) == null && (ht_TidFlag.get(thisServer + strInstName) != null || ht_TidFlag.get(thisServer + strInstName).equals("true"))) {
                                    printOut("tidRefreshFlagForAddMoreTest : " + tidRefreshFlagForAddMoreTest);
                                    logToErrorFile("INFO", entity, "tidRefreshFlagForAddMoreTest:" + tidRefreshFlagForAddMoreTest);
                                    tidRefreshFlagForAddMoreTest = true;
                                    printOut("ht_TidFlag tidRefreshFlagForAddMoreTest:" + ht_TidFlag);

                                    ht_TestRunningFlag.put(mntName, "true");
                                } else {
                                    // A test that is already marked is removed and put back with
                                    // the same "true" value, so repeated passes leave the table
                                    // unchanged.
                                    ht_TestRunningFlag.remove(mntName);
                                    ht_TestRunningFlag.put(mntName, "true");
                                }
                            } else if (ht_TestRunningFlag.get(mntName) != null) {
                                printOut("ht_testRunning remove" + ht_TidFlag);
                                ht_TestRunningFlag.remove(mntName);
                            }
                        }
                        if (ht_TestRunningFlag != null && ht_TestRunningFlag.size() > 0) {
                            ht_ht_TestRunningFlag.put(thisServer, ht_TestRunningFlag);
                            printOut("ht_testRunning: " + ht_TestRunningFlag);
                        }
                        // a newly assigned test needs the tree again, so drop the cached TIDs
                        if (tidRefreshFlagForAddMoreTest) {
                            printOut("tidRefreshFlagForAddMoreTest: " + tidRefreshFlagForAddMoreTest);
                            printOut("tidRefreshFlagForAddMoreTest ht_TidFlag,ht_ht_TidCache,ht_ht_TidCacProp is empty ");
                            logToErrorFile("INFO", entity, "tidRefreshFlagForAddMoreTest ht_TidFlag,ht_ht_TidCache,ht_ht_TidCacProp is empty ");
                            // Clearing the flag here also moves this very pass to the tree walk,
                            // because the monitor loop below checks ht_TidFlag afresh for each
                            // monitor.
                            if (ht_TidFlag != null && ht_TidFlag.size() > 0) {
                                if (ht_TidFlag.get(thisServer + strInstName) != null) {
                                    ht_TidFlag.remove(thisServer + strInstName);
                                }
                            }
                            if (ht_ht_TidCache != null && ht_ht_TidCache.size() > 0) {
                                if (ht_ht_TidCache.get(thisServer) != null) {
                                    ht_ht_TidCache.remove(thisServer);
                                }
                            }
                            if (ht_ht_TidCacProp != null && ht_ht_TidCacProp.size() > 0) {
                                if (ht_ht_TidCacProp.get(thisServer) != null) {
                                    ht_ht_TidCacProp.remove(thisServer);
                                }
                            }
                            ht_TidCache = new Hashtable();
                            ht_TidCacProp = new Hashtable();
                        }
                        printOut("ht_testRunning:" + ht_TestRunningFlag);
                    }//synchronized block ends
                    long endagenttime = System.currentTimeMillis();
                    printOut("Agent ini reader time taken for " + (endagenttime - beginagenttime) + " ms.");
                    printOut("Tracing - - after getMonitors CCMS Monitor set " + (System.currentTimeMillis() - startTime) + " ms.");
                    // Each monitor takes the cached path only while ht_TidFlag for this server and
                    // instance reads "true". populateMonValuesFromCachedData removes the flag when
                    // the cache is empty, which sends the remaining monitors of this pass to the
                    // tree walk.
                    int monSize = perfAttrList.size();
                    printOut("count:" + monSize);
                    for (int i = 0; i < monSize; i++) {

                        String monitor_name = "";	// E.g., Entire System, etc.			
                        monitor_name = perfAttrList.get(i).toString();
                        if (monitor_name != null && monitor_name.length() > 0) {
                            if (isDebugOn) {
                                printOut("Trying to get data from monitor  tree root : " + monitor_name);
                            }
                            if (ht_TidFlag.get(thisServer + strInstName) != null && ht_TidFlag.get(thisServer + strInstName).equals("true")) {
                                populateMonValuesFromCachedData(monitor_name, mConnection, false);
                            } else {
                                populateMonValuesFromTree(monitor_name, mConnection, false);
                            }
                        }
                    }
                    if (ht_TidFlag != null && ht_TidFlag.get(thisServer + strInstName) != null) {
                        printOut("ccms loop end ht_TidFlag : " + ht_TidFlag.get(thisServer + strInstName));
                    }
                    // storing the TIDs got through the CCMS loop into the global Hashtables
                    synchronized (syncString2) {
                        printOut("ht_TidCache sync block");
                        // If a table was stored earlier, this pass's working table replaces it
                        // only when non-empty. An empty working table, as when no row passed the
                        // filters, keeps the earlier TIDs. On the cached path ht_TidCache already
                        // is the stored table, so the same object is put back.
                        if (ht_ht_TidCache != null && ht_ht_TidCache.size() > 0 && ht_ht_TidCache.get(thisServer) != null) {
                            printOut("ht_TidCache  thisServer:" + thisServer + ",removeandput:" + ht_TidCache);
                            Hashtable preTidCacheData = (Hashtable) ht_ht_TidCache.get(thisServer);
                            ht_ht_TidCache.remove(thisServer);
                            if (ht_TidCache != null && ht_TidCache.size() > 0) {
                                ht_ht_TidCache.put(thisServer, ht_TidCache);
                            } else {
                                ht_ht_TidCache.put(thisServer, preTidCacheData);
                            }
                        } else {
                            printOut("ht_TidCache  thisServer:" + thisServer + ",put:" + ht_TidCache);
                            ht_ht_TidCache.put(thisServer, ht_TidCache);
                        }

                        // Same merge for the properties. getPerfPropsForTIDCacheData points
                        // ht_TidCacProp at the stored table, so on the cached path the stored
                        // object is put back as it is.
                        if (ht_ht_TidCacProp != null && ht_ht_TidCacProp.size() > 0 && ht_ht_TidCacProp.get(thisServer) != null) {
                            printOut("ht_TidCacProp  thisServer:" + thisServer + ",removeandput:" + ht_TidCacProp);
                            Hashtable preTidCacProp = (Hashtable) ht_ht_TidCacProp.get(thisServer);
                            ht_ht_TidCacProp.remove(thisServer);
                            if (ht_TidCacProp != null && ht_TidCacProp.size() > 0) {
                                ht_ht_TidCacProp.put(thisServer, ht_TidCacProp);
                            } else {
                                ht_ht_TidCacProp.put(thisServer, preTidCacProp);
                            }
                        } else {
                            printOut("ht_TidCacProp  thisServer:" + thisServer + ",put:" + ht_TidCacProp);
                            ht_ht_TidCacProp.put(thisServer, ht_TidCacProp);
                        }

                        if (ht_ht_TidCache != null && ht_ht_TidCache.get(thisServer) != null) {
                            printOut("ht_ht_TidCache: " + ht_ht_TidCache.get(thisServer));
                        }
                        if (ht_ht_TidCacProp != null && ht_ht_TidCacProp.get(thisServer) != null) {
                            printOut("ht_ht_TidCacProp: " + ht_ht_TidCacProp.get(thisServer));
                        }
                        // New working tables for the next pass; the merged results now live only
                        // in the static per-server tables.
                        ht_TidCache = new Hashtable();
                        ht_TidCacProp = new Hashtable();

                        Hashtable hshTableTid = new Hashtable();
                        if (ht_ht_TidCache != null && ht_ht_TidCache.get(thisServer) != null) {
                            hshTableTid = (Hashtable) ht_ht_TidCache.get(thisServer);
                            printOut("hshTableTid : " + hshTableTid);
                        }
                        // Once TIDs are cached, the next runs use the cached data
                        if (hshTableTid != null && hshTableTid.size() > 0 && (ht_TidFlag.get(thisServer + strInstName) == null || !ht_TidFlag.get(thisServer + strInstName).equals("true"))) {
                            logToErrorFile("INFO", entity, "ht_TidFlag is set" + thisServer);
                            ht_TidFlag.put(thisServer + strInstName, "true");
                            printOut("ht_TidFlag set as true for " + thisServer + strInstName);
                        }

                    }
                    if (isDebugOn) {
                        printOut("Tracing - - after CCMS Monitor set " + (System.currentTimeMillis() - startTime));
                    }

                    // release the JCO connection to the pool				            
                    logoffAndReleaseClient(mConnection);
                    // Logs every monitor's stored list for this server. These are the strings the
                    // getters later split at '#' and '|'.
                    Hashtable monValues = (Hashtable) ht_ht_monValues.get(thisServer);
                    if (monValues != null) {
                        Enumeration keys = monValues.keys();
                        while (keys.hasMoreElements()) {
                            String key = (String) keys.nextElement();
                            ArrayList al1 = (ArrayList) monValues.get(key);
                            printOut("Monitor Values. key ( " + key + " ) Value = " + al1);
                        }
                    }
                    Hashtable statusValues = (Hashtable) ht_ht_StatusValues.get(thisServer);
                    if (statusValues != null) {
                        Enumeration keys = statusValues.keys();
                        while (keys.hasMoreElements()) {
                            String key = (String) keys.nextElement();
                            ArrayList al1 = (ArrayList) statusValues.get(key);
                            printOut("Status Values. key ( " + key + " ) Value =  " + al1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        logoffAndReleaseClient(mConnection);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                // Stamped again after the work so the next fetch starts at least perfCutoff after
                // this collection ended, not after it began.
                synchronized (syncString2) {
                    try {
                        ht_lastTime.put(thisServer, new Long(System.currentTimeMillis()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }//end of getDataFromSAP if block
            // Evaluated also when no fetch happened, so a test that reuses another test's
            // collection still sees that collection's connection status.
            Boolean testStatus = (Boolean) ht_testStatus.get(thisServer);
            if (testStatus != null && testStatus.booleanValue()) {
                isDynamicInfoTest = true;
            }
        }

        printOut("Before Syno block ");


        if (isDebugOn) {
            if (isAbapSystemComp) {
                printOut("setData took with Abap System " + (System.currentTimeMillis() - starttime) + "ms.");
            } else {
                printOut("setData took with Abap Instances " + (System.currentTimeMillis() - starttime) + "ms.");
            }
        }

    }

    /**
     * Call the BAPI that gets the monitors of the SAP CCMS Monitor Templates
     * set.
     *
     * @param mConnection JCO connection
     * @return MONITOR_NAMES table or null on error.
     *
     */
    private JCO.Table getMonitors(JCO.Client mConnection) {
        // Calls BAPI_SYSTEM_MON_GETLIST for MON_SET_NAME as eGSapXMIUser and returns the
        // MONITOR_NAMES table positioned on its first row. It returns null when the function
        // cannot be created, the MONI_SET_NAME structure is missing, the table is absent or
        // execution throws.
        long starttime = System.currentTimeMillis();

        JCO.Function bapiMonGetList = null;
        try {
            bapiMonGetList = createFunction("BAPI_SYSTEM_MON_GETLIST");

        } catch (Exception e) {
            printOut("BAPI_SYSTEM_MON_GETLIST not found in SAP.");
            logToErrorFile("ERROR", entity, "BAPI_SYSTEM_MON_GETLIST not found in SAP " + e.toString());
            e.printStackTrace();
            return null;
        }

        // Set Import values on Function
        JCO.ParameterList iData = bapiMonGetList.getImportParameterList();
        // Every BAPI in this class is called with eGSapXMIUser as EXTERNAL_USER_NAME.
        iData.setValue(eGSapXMIUser, "EXTERNAL_USER_NAME");
        // Get the Input Structure Pointer
        JCO.Structure monSetStruc = iData.getStructure("MONI_SET_NAME");

        if (monSetStruc == null) {
            return null;
        }

        monSetStruc.setValue(MON_SET_NAME, "NAME");

        // Execute the Function
        try {
            executeFunction(bapiMonGetList, mConnection, true);

            JCO.Table tableParams = bapiMonGetList.getTableParameterList().getTable("MONITOR_NAMES");
            if (tableParams == null) {
                printOut("Could not obtain monitor_names table");
                return null;
            }

            // Moves the cursor to the first row so a caller can read it with getString directly.
            tableParams.setRow(0);

            if (isDebugOn) {
                printOut("getMonitorsForSet [MON_GETLIST] for set '" + MON_SET_NAME + "' took " + (System.currentTimeMillis() - starttime) + "ms.");
            }

            printOut("got monitor list table");

            return tableParams;
        } catch (Exception e) {
            printOut("Error getting monitors : " + e.toString());
            logToErrorFile("ERROR", entity, "Error getting monitors : " + e.toString());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * populateMonValuesFromTree is used to populate the monitor values from
     * the results of the CCMS *tree* (e.g., with Entire System).
     *
     * @param monitor A specific CCMS monitor name.
     * @param connection
     */
    private void populateMonValuesFromTree(String monitor, JCO.Client connection, boolean isSystem) {

        // Fetches the monitor's whole tree and keeps rows of this instance, or of all instances
        // when isAbapSystemComp is set, that pass the per-test filters. Kept rows have their TIDs
        // cached in ht_TidCache and their values read by one BAPI call each. At the end, this
        // monitor's lists in the per-server result tables are replaced under syncString2.
        long starttime = System.currentTimeMillis();
        int count = 0;
        printOut("populateMonValuesFromTree started");
        String strMsegname = null;
        String strActColvalue = null;

        // Returning here leaves this monitor's previous lists in place, unlike a failed tree call,
        // which stores empty lists.
        JCO.Function bapiCopMonGetTree = createFunction("BAPI_SYSTEM_MON_GETTREE");
        // Abort if we can't initialize ...
        if (bapiCopMonGetTree == null) {
            printOut("Error : Could not create function BAPI_SYSTEM_MON_GETTREE");
            return;
        }
        ArrayList arrListPerf = new ArrayList();
        ArrayList arrListSMsg = new ArrayList();
        JCO.Table tree_nodes = null;
        boolean isPerfName = false;

        try {
            JCO.ParameterList iData = bapiCopMonGetTree.getImportParameterList();
            iData.setValue(eGSapXMIUser, "EXTERNAL_USER_NAME");
            // Get the Input Structure Pointer
            JCO.Structure monSetStruc = iData.getStructure("MONITOR_NAME");

            // The tree is requested for one root monitor inside MON_SET_NAME.
            monSetStruc.setValue(monitor, "MONI_NAME");
            monSetStruc.setValue(MON_SET_NAME, "MS_NAME");
            // Execute the Function        
            executeFunction(bapiCopMonGetTree, connection, true);

            // Retrieve tree nodes into TableParam 
            tree_nodes = bapiCopMonGetTree.getTableParameterList().getTable("TREE_NODES");

            long endtime = System.currentTimeMillis();
            printOut("populateMonValuesFromTree Called, Time taken to get monitor tree [MON_GETTREE] for monitor " + monitor + " is " + (endtime - starttime) + "ms.");

            isPerfName = perfAttrList.contains(monitor);

            // The row count bounds the loop below. An exception anywhere in the call sets it to 0,
            // so the loop is skipped and empty lists are stored for this monitor.
            count = tree_nodes.getNumRows();

        } catch (Exception e) {
            printOut("Exception while trying to get monitor tree: " + e.toString());
            logToErrorFile("ERROR", entity, "Exception while trying to get monitor tree: " + e.toString());
            e.printStackTrace();
            count = 0;
        }//try

        Hashtable testRunning = new Hashtable();

        // Makes sure a per-server test table exists before the filters test it. When called from
        // setData after logon, setData has already stored one, so testRunning comes from there.
        if (ht_ht_TestRunningFlag.get(thisServer) == null) {
            ht_ht_TestRunningFlag.put(thisServer, testRunning);
        }
        if (ht_ht_TestRunningFlag != null && ht_ht_TestRunningFlag.get(thisServer) != null) {
            testRunning = (Hashtable) ht_ht_TestRunningFlag.get(thisServer);
            printOut("populateMonValuesFromTree: ht_testRunning= " + testRunning);
        }
        if (ht_ht_TidCache == null || ht_ht_TidCache.get(thisServer) == null) {
            printOut("populateMonValuesFromTree, ht_ht_TidCache is empty ");
        }
        // The JCo table is read through a cursor: getString reads the current row, and nextRow at
        // the end of each iteration advances it, including for rows that are skipped.
        for (int rowNo = 0; rowNo < count; rowNo++) {
            boolean flagFilter = false;
            boolean flagFilterForStatusMsg = false;
            strMsegname = tree_nodes.getString("MSEGNAME");
            if (strMsegname != null) {
                strMsegname = strMsegname.trim();
                // Rows whose trimmed MSEGNAME is shorter than 10 characters are ignored. Otherwise
                // the instance name is everything from the tenth character on, so a 16-character
                // segment name yields a 7-character instance name.
                if (strMsegname != null && strMsegname.length() >= 10) {
                    String instname = strMsegname.substring(9);
                    // process only those entries that belong to this instance, unless system-wide
                    if (isAbapSystemComp || instname.equalsIgnoreCase(strInstName)) {

                        String objName = tree_nodes.getString("OBJECTNAME");
                        String classVal = tree_nodes.getString("MTCLASS");
                        String mtNameShrt = tree_nodes.getString("MTNAMESHRT");
                        String MTMCNAME = tree_nodes.getString("MTMCNAME");
                        // This table map is intended for saving and reuse the tid values instead
                        // of using BAPI's repeatedly.		
                        Hashtable TidRowTxt = new Hashtable();
                        TidRowTxt.put("MTSYSID", tree_nodes.getString("MTSYSID"));
                        TidRowTxt.put("MTMCNAME", MTMCNAME);
                        TidRowTxt.put("MTNUMRANGE", tree_nodes.getString("MTNUMRANGE"));
                        TidRowTxt.put("MTUID", tree_nodes.getString("MTUID"));
                        TidRowTxt.put("MTCLASS", tree_nodes.getString("MTCLASS"));
                        TidRowTxt.put("MTINDEX", tree_nodes.getString("MTINDEX"));
                        TidRowTxt.put("EXTINDEX", tree_nodes.getString("EXTINDEX"));
                        TidRowTxt.put("MTNAMESHRT", tree_nodes.getString("MTNAMESHRT"));
                        TidRowTxt.put("OBJECTNAME", tree_nodes.getString("OBJECTNAME"));
                        TidRowTxt.put("MSEGNAME", tree_nodes.getString("MSEGNAME"));

                        /* checking the objName, mtNameShrt and moniName against the tests that are running */
                        /* result of this code block flagFilter is set to true*/
                        if (monitor.equalsIgnoreCase("Database")) {
                            if (testRunning.containsKey("AsAbapDbConsTest") && (objName.equalsIgnoreCase("Objects missing in the database") || objName.equalsIgnoreCase("Inconsistent objects") || objName.equalsIgnoreCase("Other checks")) && (mtNameShrt.equalsIgnoreCase("Primary indexes") || mtNameShrt.equalsIgnoreCase("Secondary indexes") || mtNameShrt.equalsIgnoreCase("Tables") || mtNameShrt.equalsIgnoreCase("Views"))) {
                                flagFilter = true;
                            } else if (testRunning.containsKey("AsSysDBBkUpTest") && objName.equalsIgnoreCase("Last Backup") && mtNameShrt.equalsIgnoreCase("Last successful Complete Data Backup") || mtNameShrt.equalsIgnoreCase("Days since last backup of R/3 db") || mtNameShrt.equalsIgnoreCase("Last succ. complete database backup")) {
                                flagFilter = true;
                            } else if (testRunning.containsKey("DatabaseBufferTest") && (objName.equalsIgnoreCase("Buffers") && (mtNameShrt.equalsIgnoreCase("Buffer cache") || mtNameShrt.equalsIgnoreCase("Library cache") || mtNameShrt.equalsIgnoreCase("Redo log buffer")))) {
                                flagFilter = true;
                            } else if (testRunning.containsKey("AsSysDBSpaTest") && (objName.indexOf("SYSTEM") < 0 || objName.indexOf("PSAP") < 0) && (mtNameShrt.indexOf("Free space") > -1 || mtNameShrt.indexOf("Used Log Space") > -1 || mtNameShrt.indexOf("Used space") > -1 || mtNameShrt.indexOf("Free Data Space") > -1 || mtNameShrt.indexOf("Used Data Space") > -1 || mtNameShrt.indexOf("Free Log Space") > -1)) {
                                flagFilter = true;
                            } else if (testRunning.containsKey("TableSpaceTest") && (objName.indexOf("SYSTEM") > -1 || objName.indexOf("PSAP") > -1)) {
                                flagFilter = true;
                            }
                        } else if (monitor.equalsIgnoreCase("Communications")) {
                            if (testRunning.containsKey("AsAbapIDocWtTest") && objName.indexOf("1 hour waited") > -1 && (mtNameShrt.equalsIgnoreCase("open changepointers") || mtNameShrt.equalsIgnoreCase("Outbound: IDoc ready for dispatch") || mtNameShrt.equalsIgnoreCase("Outbound: IDoc in external system") || mtNameShrt.equalsIgnoreCase("Outbound: Error in IDoc interface") || mtNameShrt.equalsIgnoreCase("Outbound: Error in external system") || mtNameShrt.equalsIgnoreCase("Inbound: IDoc generated") || mtNameShrt.equalsIgnoreCase("Inbound: Error in IDoc interface") || mtNameShrt.equalsIgnoreCase("Inbound: Error in application"))) {
                                flagFilter = true;
                            } else if (testRunning.containsKey("GatewayTest") && objName.equalsIgnoreCase("Gateway_Reader") && (mtNameShrt.equalsIgnoreCase("Gateway_Clients") || mtNameShrt.equalsIgnoreCase("Gateway_Connections") || mtNameShrt.equalsIgnoreCase("Gateway_RemGateways") || mtNameShrt.equalsIgnoreCase("Gateway_CommAdmEnty") || mtNameShrt.equalsIgnoreCase("Gateway_Workprocess") || mtNameShrt.equalsIgnoreCase("Gateway_OverflowUsage"))) {
                                flagFilter = true;
                            } else if (testRunning.containsKey("RfcCallsTest") && objName.indexOf("ARFC") > -1 && (mtNameShrt.equalsIgnoreCase("Calls w/Communication Errors - CPICERR") || mtNameShrt.equalsIgnoreCase("Calls w/Execution Errors - SYSFAIL") || mtNameShrt.equalsIgnoreCase("Calls w/o RFC Server Resources - SYSLOAD") || mtNameShrt.equalsIgnoreCase("Total Calls"))) {
                                flagFilter = true;
                            }
                        } else if (monitor.equalsIgnoreCase("Entire System")) {
                            if ((testRunning.containsKey("AsAbapMemTest") || testRunning.containsKey("MemMgmtTest")) && objName.indexOf("R3MemMgmtResources") > -1 && (mtNameShrt.equalsIgnoreCase("EsTotal") || mtNameShrt.equalsIgnoreCase("EsAct") || mtNameShrt.equalsIgnoreCase("EsAttached") || mtNameShrt.equalsIgnoreCase("HeapTotal") || mtNameShrt.equalsIgnoreCase("HeapAct") || mtNameShrt.equalsIgnoreCase("EmSlotsTotal") || mtNameShrt.equalsIgnoreCase("EmSlotsAct") || mtNameShrt.equalsIgnoreCase("PrivWpNo") || mtNameShrt.equalsIgnoreCase("WpDiaRestart") || mtNameShrt.equalsIgnoreCase("WpNonDiaRestart") || mtNameShrt.equalsIgnoreCase("EsPeak") || mtNameShrt.equalsIgnoreCase("EsRecentPeak") || mtNameShrt.equalsIgnoreCase("HeapPeak") || mtNameShrt.equalsIgnoreCase("EmSlotRecentPeak") || mtNameShrt.equalsIgnoreCase("HeapRecentPeak") || mtNameShrt.equalsIgnoreCase("EmSlotsPeak"))) {
                                flagFilter = true;
                            } else if ((testRunning.containsKey("AsSysDiaActTest") || testRunning.containsKey("DialogActivityTest") || testRunning.containsKey("DialogResponseTest")) && objName.equalsIgnoreCase("Dialog") && (mtNameShrt.equalsIgnoreCase("ResponseTime") || mtNameShrt.equalsIgnoreCase("Utilisation") || mtNameShrt.equalsIgnoreCase("NumberOfWpDIA") || mtNameShrt.equalsIgnoreCase("QueueLength") || mtNameShrt.equalsIgnoreCase("LongRunners") || mtNameShrt.equalsIgnoreCase("DialogSteps") || mtNameShrt.equalsIgnoreCase("UsersLoggedIn") || mtNameShrt.equalsIgnoreCase("FrontendResponseTime") || mtNameShrt.equalsIgnoreCase("FrontEndNetTime") || mtNameShrt.equalsIgnoreCase("QueueTime") || mtNameShrt.equalsIgnoreCase("DBRequestTime") || mtNameShrt.equalsIgnoreCase("GuiCallbackTime") || mtNameShrt.equalsIgnoreCase("Load+GenTime") || mtNameShrt.equalsIgnoreCase("ResponseTime(StandardTran.)"))) {
                                flagFilter = true;
                            } else if ((testRunning.containsKey("AsSysUpdPerfTest") || testRunning.containsKey("UpdatePerfTest")) && (objName.equalsIgnoreCase("PerformanceU1") || objName.indexOf("Performance") > 0 || objName.equalsIgnoreCase("PerformanceU2")) && (mtNameShrt.equalsIgnoreCase("NumberOfWpUD1") || mtNameShrt.equalsIgnoreCase("NumberOfWpUD2") || mtNameShrt.equalsIgnoreCase("ResponseTime") || mtNameShrt.equalsIgnoreCase("QueueTime") || mtNameShrt.equalsIgnoreCase("Utilisation") || mtNameShrt.equalsIgnoreCase("ErrorFreqInWpUD1") || mtNameShrt.equalsIgnoreCase("ErrorFreqInWpUD2"))) {
                                flagFilter = true;
                            } else if (testRunning.containsKey("RollPageTest") && (objName.indexOf("R3RollPaging") > -1 || objName.indexOf("R3Paging") > -1) && (mtNameShrt.equalsIgnoreCase("R3PagingUsed") || mtNameShrt.equalsIgnoreCase("R3RollUsed"))) {
                                flagFilter = true;
                            }
                        } else if (monitor.equalsIgnoreCase("Spool System")) {
                            if (testRunning.containsKey("AsSysSpoTest") && (objName.indexOf("Frontend") > -1 || objName.indexOf("SpoolNumbers") > -1) && (mtNameShrt.equalsIgnoreCase("WaitTime") || mtNameShrt.equalsIgnoreCase("UsedNumbers"))) {
                                flagFilter = true;
                            } else if (testRunning.containsKey("SpoolProcessTest") && objName.indexOf("ProcessingGroup") > -1 && (mtNameShrt.equalsIgnoreCase("GroupWPs") || mtNameShrt.equalsIgnoreCase("GroupJobs") || mtNameShrt.equalsIgnoreCase("GroupPages"))) {
                                flagFilter = true;
                            } else if (testRunning.containsKey("SpoolServiceTest") && objName.indexOf("SpoolService") > -1 && (mtNameShrt.equalsIgnoreCase("Utilisation") || mtNameShrt.equalsIgnoreCase("NumberOfWpSPO") || mtNameShrt.equalsIgnoreCase("QueueLength") || mtNameShrt.equalsIgnoreCase("ServiceQueue") || mtNameShrt.equalsIgnoreCase("ServiceQueuePriv") || mtNameShrt.equalsIgnoreCase("ServiceQueuePages") || mtNameShrt.equalsIgnoreCase("DeviceCacheUsed") || mtNameShrt.equalsIgnoreCase("DeviceCacheFixed") || mtNameShrt.equalsIgnoreCase("HostspoolListUsed"))) {
                                flagFilter = true;
                            }
                        } else if (monitor.equalsIgnoreCase("Background Processing")) {
                            if (testRunning.containsKey("BkgroundServiceTest") && objName.indexOf("BackgroundService") > -1 && (mtNameShrt.equalsIgnoreCase("SystemWideQueueLength") || mtNameShrt.equalsIgnoreCase("SystemWideClassABPWP") || mtNameShrt.equalsIgnoreCase("SystemWideFreeBPWP") || mtNameShrt.equalsIgnoreCase("SystemWideTotalBPWP"))) {
                                flagFilter = true;
                            } else if (testRunning.containsKey("BkgroundProcessTest") && objName.indexOf("Background") > -1 && (mtNameShrt.equalsIgnoreCase("Utilisation") || mtNameShrt.equalsIgnoreCase("NumberOfWpBTC") || mtNameShrt.equalsIgnoreCase("ServerSpecificQueueLength"))) {
                                flagFilter = true;
                            }
                        } else if (monitor.equalsIgnoreCase("Enqueue")) {
                            if (testRunning.containsKey("EnqueueTest") && (objName.indexOf("EnqueueClient") > -1 || objName.indexOf("Enqueue Server") > -1) && (mtNameShrt.equalsIgnoreCase("EnqueueFreq") || mtNameShrt.equalsIgnoreCase("QueueLength") || mtNameShrt.equalsIgnoreCase("Owner Names Actual Utilisation") || mtNameShrt.equalsIgnoreCase("Granule Arguments Actual Utilisation") || mtNameShrt.equalsIgnoreCase("Granule Entries Actual Utilisation") || mtNameShrt.equalsIgnoreCase("Enqueue Request Errors") || mtNameShrt.equalsIgnoreCase("Dequeue Request Errors"))) {
                                flagFilter = true;
                            }
                        } else if (monitor.equalsIgnoreCase("Buffers")) {
                            if (testRunning.containsKey("R3BufferTest") && (mtNameShrt.equalsIgnoreCase("DirectoryUsed") || mtNameShrt.equalsIgnoreCase("SpaceUsed") || mtNameShrt.equalsIgnoreCase("HitRatio") || mtNameShrt.equalsIgnoreCase("Swap"))) {
                                flagFilter = true;
                            }
                        } else if (monitor.equalsIgnoreCase("System Configuration")) {
                            if (testRunning.containsKey("R3UsersTest") && objName.indexOf("Concurrent Users") > -1 && mtNameShrt.indexOf("Concurrent Users") > -1) {
                                flagFilter = true;
                            }
                        }

                        // Status rows are chosen separately. With R3StatusMsgsTest assigned, every
                        // row outside Entire System and Operating System whose short name does not
                        // end in "Ok" qualifies; otherwise R3DumpsTest takes Entire System rows
                        // whose short name contains "Shortdumps".
                        if (testRunning.containsKey("R3StatusMsgsTest") && !monitor.equalsIgnoreCase("Entire System") && !monitor.equalsIgnoreCase("Operating System") && !mtNameShrt.endsWith("Ok")) {
                            flagFilterForStatusMsg = true;
                        } else if (testRunning.containsKey("R3DumpsTest") && monitor.equalsIgnoreCase("Entire System") && mtNameShrt.indexOf("Shortdumps") > -1) {
                            flagFilterForStatusMsg = true;
                        }


                        // A row contributes a performance value only when its MTCLASS is "100" and
                        // it passed a test filter. Example: monitor Buffers, instance abc, object
                        // X and short name HitRatio give the cache key "Buffers##abc#X|HitRatio"
                        // and, for a value of 95.2, the list entry "abc#X|HitRatio|95.2".
                        if (isPerformanceAttribute(classVal) && flagFilter) {

                            if (isPerfName == true) {
                                // The two checks together leave the key mapped to this row's TID
                                // fields in every case, so a later row with the same key wins.
                                if (ht_TidCache.get(monitor + "##" + instname + "#" + objName + "|" + tree_nodes.getString("MTNAMESHRT")) == null) {
                                    ht_TidCache.put(monitor + "##" + instname + "#" + objName + "|" + tree_nodes.getString("MTNAMESHRT"), TidRowTxt);
                                }
                                if (ht_TidCache.get(monitor + "##" + instname + "#" + objName + "|" + tree_nodes.getString("MTNAMESHRT")) != null) {
                                    ht_TidCache.remove(monitor + "##" + instname + "#" + objName + "|" + tree_nodes.getString("MTNAMESHRT"));
                                    ht_TidCache.put(monitor + "##" + instname + "#" + objName + "|" + tree_nodes.getString("MTNAMESHRT"), TidRowTxt);
                                }
                                // Each value costs a separate BAPI call. getPerfValueForTID
                                // returns an empty string for a failed call or a stale reading,
                                // and such entries are still added with an empty value part.
                                strActColvalue = getPerfValueForTID(tree_nodes.getString("MTSYSID"), MTMCNAME, tree_nodes.getString("MTNUMRANGE"), tree_nodes.getString("MTUID"), tree_nodes.getString("MTCLASS"), tree_nodes.getString("MTINDEX"), tree_nodes.getString("EXTINDEX"), mtNameShrt, monitor, objName, connection);
                                printOut("populateMonValuesFromTree perf:" + monitor + "##" + instname + "#" + objName + "|" + tree_nodes.getString("MTNAMESHRT") + "|" + strActColvalue);
                                arrListPerf.add(instname + "#" + objName + "|" + tree_nodes.getString("MTNAMESHRT") + "|" + strActColvalue);
                            }
                        } else if (isStatusMessageAttribute(classVal) && flagFilterForStatusMsg) {
                            if (ht_TidCache.get(monitor + "##" + instname + "#" + objName + "|" + tree_nodes.getString("MTNAMESHRT")) == null) {
                                ht_TidCache.put(monitor + "##" + instname + "#" + objName + "|" + tree_nodes.getString("MTNAMESHRT"), TidRowTxt);
                            }
                            if (ht_TidCache.get(monitor + "##" + instname + "#" + objName + "|" + tree_nodes.getString("MTNAMESHRT")) != null) {
                                ht_TidCache.remove(monitor + "##" + instname + "#" + objName + "|" + tree_nodes.getString("MTNAMESHRT"));
                                ht_TidCache.put(monitor + "##" + instname + "#" + objName + "|" + tree_nodes.getString("MTNAMESHRT"), TidRowTxt);
                            }
                            strActColvalue = getStatusMessageValue(tree_nodes.getString("MTSYSID"), MTMCNAME, tree_nodes.getString("MTNUMRANGE"), tree_nodes.getString("MTUID"), tree_nodes.getString("MTCLASS"), tree_nodes.getString("MTINDEX"), tree_nodes.getString("EXTINDEX"), mtNameShrt, monitor, connection);
                            printOut("populateMonValuesFromTree status:" + monitor + "##" + instname + "#" + objName + "|" + tree_nodes.getString("MTNAMESHRT") + "|" + strActColvalue);
                            arrListSMsg.add(instname + "#" + strActColvalue);
                        }
                    } else {
                        printOut("skip key because of instance name is different  " + strMsegname);
                    }
                } else {
                    printOut("Ignoring row with msegname " + strMsegname);
                }

            }//MSEGNAME != null block

            tree_nodes.nextRow();

        }//for block			

        Hashtable monValues = null;
        Hashtable StatusHash = null;
        try {

            // The existing per-server tables are fetched so that only this monitor's entry is
            // replaced and the other monitors of the same pass are kept.
            monValues = (Hashtable) ht_ht_monValues.get(thisServer);
            StatusHash = (Hashtable) ht_ht_StatusValues.get(thisServer);
        } catch (Exception e) {
            printOut("Exception while setting data values. Resetting to null and initialized shortly : " + e.toString());
            monValues = null;
            StatusHash = null;
        }

        if (monValues == null) {
            monValues = new Hashtable();
        }
        if (StatusHash == null) {
            StatusHash = new Hashtable();
        }
        // HashSet to be used to avoid duplicate values in the ArrayList
        HashSet hs = new HashSet(arrListPerf);
        arrListPerf.clear();
        arrListPerf.addAll(hs);
        // Passing through a HashSet removes repeated identical strings but also drops the tree
        // order, so consumers cannot rely on list order.
        monValues.put(monitor, arrListPerf);
        // HashSet to be used to avoid duplicate values in the ArrayList
        hs = new HashSet(arrListSMsg);
        arrListSMsg.clear();
        arrListSMsg.addAll(hs);
        StatusHash.put(monitor, arrListSMsg);

        // saving this data to the hashtable in a synchronized block
        synchronized (syncString2) {
            try {

                ht_ht_monValues.put(thisServer, monValues);
                ht_ht_StatusValues.put(thisServer, StatusHash);

                // An empty sapVersion does not overwrite a stored one here.
                if (sapVersion != null && sapVersion.length() > 0) {
                    ht_sapVersion.put(thisServer, sapVersion);
                }
            } catch (Exception e) {
                printOut("Exception while storing measures for " + thisServer + " : " + e.toString());
                logToErrorFile("ERROR", "Exception while storing measures for " + thisServer, e.toString());
            }
        }
    }

    /*
    * Cached TID data is used to populate the monitor values of the
    * CCMS *tree* (e.g., with Entire System).
    * @param monitor A specific CCMS monitor name.
     */
    private void populateMonValuesFromCachedData(String monitor, JCO.Client connection, boolean isSystem) {
        // Replays the filter logic over the TIDs cached for this server instead of fetching the
        // monitor tree, and reads each kept value again by TID. It then replaces this monitor's
        // lists in the per-server result tables, as the tree walk does. An empty cache drops the
        // cached-path flag and falls back to the tree walk.
        String strMsegname = null;
        String strActColvalue = null;
        Hashtable TidRowTxt = new Hashtable();
        ArrayList arrListPerf = new ArrayList();
        ArrayList arrListSMsg = new ArrayList();

        Hashtable TidCacheTestRunningFlag = new Hashtable();

        String objName = null;
        String classVal = null;
        String mtNameShrt = null;

        boolean flagFilter = false;
        boolean flagFilterForStatusMsg = false;
        boolean isPerfName = false;
        try {
            printOut("populateMonValuesFromCachedData Called");
            if (ht_ht_TidCache != null && ht_ht_TidCache.get(thisServer) != null) {
                printOut("cachedata ht_ht_TidCache= " + (Hashtable) ht_ht_TidCache.get(thisServer));
            }
            if (ht_ht_TestRunningFlag != null && ht_ht_TestRunningFlag.get(thisServer) != null) {
                printOut("ht_ht_TestRunningFlag= " + (Hashtable) ht_ht_TestRunningFlag.get(thisServer));
            }

            printOut("isAbapSystemComp= " + isAbapSystemComp);
            printOut("strInstName= " + strInstName);
            isPerfName = perfAttrList.contains(monitor);

            // Creates the per-server test table if it is missing, so the containsKey checks below
            // have a table to test.
            if (ht_ht_TestRunningFlag.get(thisServer) == null) {
                ht_ht_TestRunningFlag.put(thisServer, TidCacheTestRunningFlag);
            }
            TidCacheTestRunningFlag = (Hashtable) ht_ht_TestRunningFlag.get(thisServer);
            printOut("ht_testRunning= " + TidCacheTestRunningFlag);

            // From here ht_TidCache is the shared per-server table itself, so the puts and removes
            // below change the stored cache directly.
            ht_TidCache = (Hashtable) ht_ht_TidCache.get(thisServer);

            // Removing the flag sends the remaining monitors of this pass to the tree walk as
            // well. setData's merge afterwards decides which TID table stays stored.
            if (ht_TidCache == null || ht_TidCache.size() == 0) {
                printOut("before ht_TidCache= " + ht_TidCache);
                // without cached TIDs the values are read from the tree again
                if (ht_TidFlag != null && ht_TidFlag.get(thisServer + strInstName) != null) {
                    printOut("ht_TidCache is empty, ht_TidFlag remove" + thisServer);
                    logToErrorFile("INFO", entity, "ht_TidCache is empty, ht_TidFlag remove" + thisServer);
                    ht_TidFlag.remove(thisServer + strInstName);
                }
                populateMonValuesFromTree(monitor, connection, false);
                printOut("ht_TidCache is empty ");
                logToErrorFile("INFO", entity, "ht_TidCache is empty");
                // The table is stored only when a per-server entry already exists. When the stored
                // table was empty rather than absent, the tree walk fills that same object, so the
                // enumeration below reads the keys it just cached for this monitor a second time
                // and replaces this monitor's lists again.
                if (ht_ht_TidCache != null && ht_ht_TidCache.get(thisServer) != null) {
                    ht_ht_TidCache.put(thisServer, ht_TidCache);
                }
            }
            printOut("after ht_TidCache = " + ht_TidCache);

            Enumeration e = ht_TidCache.keys();
            while (e.hasMoreElements()) {
                String key = (String) e.nextElement();
                // Keys carry their monitor as a prefix. For example, "Buffers##" selects only
                // Buffers rows, and a key such as "Database##abc#X|Tables" is skipped on this
                // call.
                if (!key.startsWith(monitor + "##")) {
                    continue;
                }
                Hashtable tidRow = (Hashtable) ht_TidCache.get(key);
                strMsegname = (String) tidRow.get("MSEGNAME");
                // Both filters are reset for every key because they are declared outside the loop
                // here.
                flagFilter = false;
                flagFilterForStatusMsg = false;
                String instname = null;
                if (strMsegname != null) {
                    strMsegname = strMsegname.trim();

                    // Same instance extraction as the tree walk: at least 10 characters after
                    // trimming, with the instance name taken from the tenth character on.
                    if (strMsegname != null && strMsegname.length() >= 10) {
                        instname = strMsegname.substring(9);
                        // process only those entries that belong to this instance, unless system-wide
                        if (isAbapSystemComp || instname.equalsIgnoreCase(strInstName)) {

                            objName = (String) tidRow.get("OBJECTNAME");
                            classVal = (String) tidRow.get("MTCLASS");
                            mtNameShrt = (String) tidRow.get("MTNAMESHRT");
                            String MTMCNAME = (String) tidRow.get("MTMCNAME");
                            // This table map is intended for saving and reuse the tid values instead
                            // of using BAPI's repeatedly.		
                            TidRowTxt = new Hashtable();
                            TidRowTxt.put("MTSYSID", (String) tidRow.get("MTSYSID"));
                            TidRowTxt.put("MTMCNAME", MTMCNAME);
                            TidRowTxt.put("MTNUMRANGE", (String) tidRow.get("MTNUMRANGE"));
                            TidRowTxt.put("MTUID", (String) tidRow.get("MTUID"));
                            TidRowTxt.put("MTCLASS", (String) tidRow.get("MTCLASS"));
                            TidRowTxt.put("MTINDEX", (String) tidRow.get("MTINDEX"));
                            TidRowTxt.put("EXTINDEX", (String) tidRow.get("EXTINDEX"));
                            TidRowTxt.put("MTNAMESHRT", (String) tidRow.get("MTNAMESHRT"));
                            TidRowTxt.put("OBJECTNAME", (String) tidRow.get("OBJECTNAME"));
                            TidRowTxt.put("MSEGNAME", (String) tidRow.get("MSEGNAME"));

                            /* checking the objName, mtNameShrt and moniName against the tests that are running */
                            /* result of this code block flagFilter is set to true*/
                            if (monitor.equalsIgnoreCase("Database")) {
                                if (TidCacheTestRunningFlag.containsKey("AsAbapDbConsTest") && (objName.equalsIgnoreCase("Objects missing in the database") || objName.equalsIgnoreCase("Inconsistent objects") || objName.equalsIgnoreCase("Other checks")) && (mtNameShrt.equalsIgnoreCase("Primary indexes") || mtNameShrt.equalsIgnoreCase("Secondary indexes") || mtNameShrt.equalsIgnoreCase("Tables") || mtNameShrt.equalsIgnoreCase("Views"))) {
                                    flagFilter = true;
                                } else if (TidCacheTestRunningFlag.containsKey("AsSysDBBkUpTest") && objName.equalsIgnoreCase("Last Backup") && mtNameShrt.equalsIgnoreCase("Last successful Complete Data Backup") || mtNameShrt.equalsIgnoreCase("Days since last backup of R/3 db") || mtNameShrt.equalsIgnoreCase("Last succ. complete database backup")) {
                                    flagFilter = true;
                                } else if (TidCacheTestRunningFlag.containsKey("DatabaseBufferTest") && (objName.equalsIgnoreCase("Buffers") && (mtNameShrt.equalsIgnoreCase("Buffer cache") || mtNameShrt.equalsIgnoreCase("Library cache") || mtNameShrt.equalsIgnoreCase("Redo log buffer")))) {
                                    flagFilter = true;
                                } else if (TidCacheTestRunningFlag.containsKey("AsSysDBSpaTest") && (objName.indexOf("SYSTEM") < 0 || objName.indexOf("PSAP") < 0) && (mtNameShrt.indexOf("Free space") > -1 || mtNameShrt.indexOf("Used Log Space") > -1 || mtNameShrt.indexOf("Used space") > -1 || mtNameShrt.indexOf("Free Data Space") > -1 || mtNameShrt.indexOf("Used Data Space") > -1 || mtNameShrt.indexOf("Free Log Space") > -1)) {
                                    flagFilter = true;
                                } else if (TidCacheTestRunningFlag.containsKey("TableSpaceTest") && (objName.indexOf("SYSTEM") > -1 || objName.indexOf("PSAP") > -1)) {
                                    flagFilter = true;
                                }
                            } else if (monitor.equalsIgnoreCase("Communications")) {
                                if (TidCacheTestRunningFlag.containsKey("AsAbapIDocWtTest") && objName.indexOf("1 hour waited") > -1 && (mtNameShrt.equalsIgnoreCase("open changepointers") || mtNameShrt.equalsIgnoreCase("Outbound: IDoc ready for dispatch") || mtNameShrt.equalsIgnoreCase("Outbound: IDoc in external system") || mtNameShrt.equalsIgnoreCase("Outbound: Error in IDoc interface") || mtNameShrt.equalsIgnoreCase("Outbound: Error in external system") || mtNameShrt.equalsIgnoreCase("Inbound: IDoc generated") || mtNameShrt.equalsIgnoreCase("Inbound: Error in IDoc interface") || mtNameShrt.equalsIgnoreCase("Inbound: Error in application"))) {
                                    flagFilter = true;
                                } else if (TidCacheTestRunningFlag.containsKey("GatewayTest") && objName.equalsIgnoreCase("Gateway_Reader") && (mtNameShrt.equalsIgnoreCase("Gateway_Clients") || mtNameShrt.equalsIgnoreCase("Gateway_Connections") || mtNameShrt.equalsIgnoreCase("Gateway_RemGateways") || mtNameShrt.equalsIgnoreCase("Gateway_CommAdmEnty") || mtNameShrt.equalsIgnoreCase("Gateway_Workprocess") || mtNameShrt.equalsIgnoreCase("Gateway_OverflowUsage"))) {
                                    flagFilter = true;
                                } else if (TidCacheTestRunningFlag.containsKey("RfcCallsTest") && objName.indexOf("ARFC") > -1 && (mtNameShrt.equalsIgnoreCase("Calls w/Communication Errors - CPICERR") || mtNameShrt.equalsIgnoreCase("Calls w/Execution Errors - SYSFAIL") || mtNameShrt.equalsIgnoreCase("Calls w/o RFC Server Resources - SYSLOAD") || mtNameShrt.equalsIgnoreCase("Total Calls"))) {
                                    flagFilter = true;
                                }
                            } else if (monitor.equalsIgnoreCase("Entire System")) {
                                if ((TidCacheTestRunningFlag.containsKey("AsAbapMemTest") || TidCacheTestRunningFlag.containsKey("MemMgmtTest")) && objName.indexOf("R3MemMgmtResources") > -1 && (mtNameShrt.equalsIgnoreCase("EsTotal") || mtNameShrt.equalsIgnoreCase("EsAct") || mtNameShrt.equalsIgnoreCase("EsAttached") || mtNameShrt.equalsIgnoreCase("HeapTotal") || mtNameShrt.equalsIgnoreCase("HeapAct") || mtNameShrt.equalsIgnoreCase("EmSlotsTotal") || mtNameShrt.equalsIgnoreCase("EmSlotsAct") || mtNameShrt.equalsIgnoreCase("PrivWpNo") || mtNameShrt.equalsIgnoreCase("WpDiaRestart") || mtNameShrt.equalsIgnoreCase("WpNonDiaRestart") || mtNameShrt.equalsIgnoreCase("EsPeak") || mtNameShrt.equalsIgnoreCase("EsRecentPeak") || mtNameShrt.equalsIgnoreCase("HeapPeak") || mtNameShrt.equalsIgnoreCase("EmSlotRecentPeak") || mtNameShrt.equalsIgnoreCase("HeapRecentPeak") || mtNameShrt.equalsIgnoreCase("EmSlotsPeak"))) {
                                    flagFilter = true;
                                } else if ((TidCacheTestRunningFlag.containsKey("AsSysDiaActTest") || TidCacheTestRunningFlag.containsKey("DialogActivityTest") || TidCacheTestRunningFlag.containsKey("DialogResponseTest")) && objName.equalsIgnoreCase("Dialog") && (mtNameShrt.equalsIgnoreCase("ResponseTime") || mtNameShrt.equalsIgnoreCase("Utilisation") || mtNameShrt.equalsIgnoreCase("NumberOfWpDIA") || mtNameShrt.equalsIgnoreCase("QueueLength") || mtNameShrt.equalsIgnoreCase("LongRunners") || mtNameShrt.equalsIgnoreCase("DialogSteps") || mtNameShrt.equalsIgnoreCase("UsersLoggedIn") || mtNameShrt.equalsIgnoreCase("FrontendResponseTime") || mtNameShrt.equalsIgnoreCase("FrontEndNetTime") || mtNameShrt.equalsIgnoreCase("QueueTime") || mtNameShrt.equalsIgnoreCase("DBRequestTime") || mtNameShrt.equalsIgnoreCase("GuiCallbackTime") || mtNameShrt.equalsIgnoreCase("Load+GenTime") || mtNameShrt.equalsIgnoreCase("ResponseTime(StandardTran.)"))) {
                                    flagFilter = true;
                                } else if ((TidCacheTestRunningFlag.containsKey("AsSysUpdPerfTest") || TidCacheTestRunningFlag.containsKey("UpdatePerfTest")) && (objName.equalsIgnoreCase("PerformanceU1") || objName.indexOf("Performance") > 0 || objName.equalsIgnoreCase("PerformanceU2")) && (mtNameShrt.equalsIgnoreCase("NumberOfWpUD1") || mtNameShrt.equalsIgnoreCase("NumberOfWpUD2") || mtNameShrt.equalsIgnoreCase("ResponseTime") || mtNameShrt.equalsIgnoreCase("QueueTime") || mtNameShrt.equalsIgnoreCase("Utilisation") || mtNameShrt.equalsIgnoreCase("ErrorFreqInWpUD1") || mtNameShrt.equalsIgnoreCase("ErrorFreqInWpUD2"))) {
                                    flagFilter = true;
                                } else if (TidCacheTestRunningFlag.containsKey("RollPageTest") && (objName.indexOf("R3RollPaging") > -1 || objName.indexOf("R3Paging") > -1) && (mtNameShrt.equalsIgnoreCase("R3PagingUsed") || mtNameShrt.equalsIgnoreCase("R3RollUsed"))) {
                                    flagFilter = true;
                                }
                            } else if (monitor.equalsIgnoreCase("Spool System")) {
                                if (TidCacheTestRunningFlag.containsKey("AsSysSpoTest") && (objName.indexOf("Frontend") > -1 || objName.indexOf("SpoolNumbers") > -1) && (mtNameShrt.equalsIgnoreCase("WaitTime") || mtNameShrt.equalsIgnoreCase("UsedNumbers"))) {
                                    flagFilter = true;
                                } else if (TidCacheTestRunningFlag.containsKey("SpoolProcessTest") && objName.indexOf("ProcessingGroup") > -1 && (mtNameShrt.equalsIgnoreCase("GroupWPs") || mtNameShrt.equalsIgnoreCase("GroupJobs") || mtNameShrt.equalsIgnoreCase("GroupPages"))) {
                                    flagFilter = true;
                                } else if (TidCacheTestRunningFlag.containsKey("SpoolServiceTest") && objName.indexOf("SpoolService") > -1 && (mtNameShrt.equalsIgnoreCase("Utilisation") || mtNameShrt.equalsIgnoreCase("NumberOfWpSPO") || mtNameShrt.equalsIgnoreCase("QueueLength") || mtNameShrt.equalsIgnoreCase("ServiceQueue") || mtNameShrt.equalsIgnoreCase("ServiceQueuePriv") || mtNameShrt.equalsIgnoreCase("ServiceQueuePages") || mtNameShrt.equalsIgnoreCase("DeviceCacheUsed") || mtNameShrt.equalsIgnoreCase("DeviceCacheFixed") || mtNameShrt.equalsIgnoreCase("HostspoolListUsed"))) {
                                    flagFilter = true;
                                }
                            } else if (monitor.equalsIgnoreCase("Background Processing")) {
                                if (TidCacheTestRunningFlag.containsKey("BkgroundServiceTest") && objName.indexOf("BackgroundService") > -1 && (mtNameShrt.equalsIgnoreCase("SystemWideQueueLength") || mtNameShrt.equalsIgnoreCase("SystemWideClassABPWP") || mtNameShrt.equalsIgnoreCase("SystemWideFreeBPWP") || mtNameShrt.equalsIgnoreCase("SystemWideTotalBPWP"))) {
                                    flagFilter = true;
                                } else if (TidCacheTestRunningFlag.containsKey("BkgroundProcessTest") && objName.indexOf("Background") > -1 && (mtNameShrt.equalsIgnoreCase("Utilisation") || mtNameShrt.equalsIgnoreCase("NumberOfWpBTC") || mtNameShrt.equalsIgnoreCase("ServerSpecificQueueLength"))) {
                                    flagFilter = true;
                                }
                            } else if (monitor.equalsIgnoreCase("Enqueue")) {
                                if (TidCacheTestRunningFlag.containsKey("EnqueueTest") && (objName.indexOf("EnqueueClient") > -1 || objName.indexOf("Enqueue Server") > -1) && (mtNameShrt.equalsIgnoreCase("EnqueueFreq") || mtNameShrt.equalsIgnoreCase("QueueLength") || mtNameShrt.equalsIgnoreCase("Owner Names Actual Utilisation") || mtNameShrt.equalsIgnoreCase("Granule Arguments Actual Utilisation") || mtNameShrt.equalsIgnoreCase("Granule Entries Actual Utilisation") || mtNameShrt.equalsIgnoreCase("Enqueue Request Errors") || mtNameShrt.equalsIgnoreCase("Dequeue Request Errors"))) {
                                    flagFilter = true;
                                }
                            } else if (monitor.equalsIgnoreCase("Buffers")) {
                                if (TidCacheTestRunningFlag.containsKey("R3BufferTest") && (mtNameShrt.equalsIgnoreCase("DirectoryUsed") || mtNameShrt.equalsIgnoreCase("SpaceUsed") || mtNameShrt.equalsIgnoreCase("HitRatio") || mtNameShrt.equalsIgnoreCase("Swap"))) {
                                    flagFilter = true;
                                }
                            } else if (monitor.equalsIgnoreCase("System Configuration")) {
                                if (TidCacheTestRunningFlag.containsKey("R3UsersTest") && objName.indexOf("Concurrent Users") > -1 && mtNameShrt.indexOf("Concurrent Users") > -1) {
                                    flagFilter = true;
                                }
                            }


                            if (TidCacheTestRunningFlag.containsKey("R3StatusMsgsTest") && !monitor.equalsIgnoreCase("Entire System") && !monitor.equalsIgnoreCase("Operating System") && !mtNameShrt.endsWith("Ok")) {
                                flagFilterForStatusMsg = true;
                            } else if (TidCacheTestRunningFlag.containsKey("R3DumpsTest") && monitor.equalsIgnoreCase("Entire System") && mtNameShrt.indexOf("Shortdumps") > -1) {
                                flagFilterForStatusMsg = true;
                            }


                            // Performance entries get a fresh value by TID. The key is re-put with
                            // a copy of the same ten fields, so the cache content stays as it was
                            // while the enumeration continues.
                            if (isPerformanceAttribute(classVal) && flagFilter) {
                                if (isPerfName == true) {
                                    if (ht_TidCache.get(monitor + "##" + instname + "#" + objName + "|" + (String) tidRow.get("MTNAMESHRT")) == null) {
                                        ht_TidCache.put(monitor + "##" + instname + "#" + objName + "|" + (String) tidRow.get("MTNAMESHRT"), TidRowTxt);
                                    }
                                    if (ht_TidCache.get(monitor + "##" + instname + "#" + objName + "|" + (String) tidRow.get("MTNAMESHRT")) != null) {
                                        ht_TidCache.remove(monitor + "##" + instname + "#" + objName + "|" + (String) tidRow.get("MTNAMESHRT"));
                                        ht_TidCache.put(monitor + "##" + instname + "#" + objName + "|" + (String) tidRow.get("MTNAMESHRT"), TidRowTxt);
                                    }
                                    strActColvalue = getPerfValueForTID((String) tidRow.get("MTSYSID"), MTMCNAME, (String) tidRow.get("MTNUMRANGE"), (String) tidRow.get("MTUID"), (String) tidRow.get("MTCLASS"), (String) tidRow.get("MTINDEX"), (String) tidRow.get("EXTINDEX"), mtNameShrt, monitor, objName, connection);
                                    printOut("populateMonValuesFromCachedData perf: " + monitor + "##" + instname + "#" + objName + "|" + (String) tidRow.get("MTNAMESHRT") + "|" + strActColvalue);
                                    arrListPerf.add(instname + "#" + objName + "|" + (String) tidRow.get("MTNAMESHRT") + "|" + strActColvalue);
                                }
                            } else if (isStatusMessageAttribute(classVal) && flagFilterForStatusMsg) {
                                if (ht_TidCache.get(monitor + "##" + instname + "#" + objName + "|" + (String) tidRow.get("MTNAMESHRT")) == null) {
                                    ht_TidCache.put(monitor + "##" + instname + "#" + objName + "|" + (String) tidRow.get("MTNAMESHRT"), TidRowTxt);
                                }
                                if (ht_TidCache.get(monitor + "##" + instname + "#" + objName + "|" + (String) tidRow.get("MTNAMESHRT")) != null) {
                                    ht_TidCache.remove(monitor + "##" + instname + "#" + objName + "|" + (String) tidRow.get("MTNAMESHRT"));
                                    ht_TidCache.put(monitor + "##" + instname + "#" + objName + "|" + (String) tidRow.get("MTNAMESHRT"), TidRowTxt);
                                }
                                strActColvalue = getStatusMessageValue((String) tidRow.get("MTSYSID"), MTMCNAME, (String) tidRow.get("MTNUMRANGE"), (String) tidRow.get("MTUID"), (String) tidRow.get("MTCLASS"), (String) tidRow.get("MTINDEX"), (String) tidRow.get("EXTINDEX"), mtNameShrt, monitor, connection);
                                printOut("populateMonValuesFromCachedData status: " + monitor + "##" + instname + "#" + objName + "|" + (String) tidRow.get("MTNAMESHRT") + "|" + strActColvalue);
                                arrListSMsg.add(instname + "#" + strActColvalue);
                            }

                        }//here check contains
                        else {
                            printOut("cachedata skip key because of instance name is different  " + strMsegname);
                        }
                    }
                }//MSEGNAME != null block

            }// end of while


        } catch (Exception e1) {
            printOut("Exception while trying to get monitor tree: " + e1.toString());
            logToErrorFile("ERROR", entity, "Exception while trying to get monitor tree: " + e1.toString());
            e1.printStackTrace();
        }//try
        // Storing mirrors the tree walk: only this monitor's lists are replaced and the others are
        // kept.
        Hashtable monValues = null;
        Hashtable StatusHash = null;
        try {
            monValues = (Hashtable) ht_ht_monValues.get(thisServer);
            StatusHash = (Hashtable) ht_ht_StatusValues.get(thisServer);
        } catch (Exception e) {
            printOut("Exception while setting data values. Resetting to null and initialized shortly : " + e.toString());
            monValues = null;
            StatusHash = null;
        }

        if (monValues == null) {
            monValues = new Hashtable();
        }
        if (StatusHash == null) {
            StatusHash = new Hashtable();
        }
        // HashSet to be used to avoid duplicate values in the ArrayList
        HashSet hs = new HashSet(arrListPerf);
        arrListPerf.clear();
        arrListPerf.addAll(hs);
        monValues.put(monitor, arrListPerf);
        // HashSet to be used to avoid duplicate values in the ArrayList
        hs = new HashSet(arrListSMsg);
        arrListSMsg.clear();
        arrListSMsg.addAll(hs);
        StatusHash.put(monitor, arrListSMsg);

        // saving this data to the hashtable in a synchronized block
        synchronized (syncString2) {
            try {

                ht_ht_monValues.put(thisServer, monValues);
                ht_ht_StatusValues.put(thisServer, StatusHash);

                if (sapVersion != null && sapVersion.length() > 0) {
                    ht_sapVersion.put(thisServer, sapVersion);
                }
            } catch (Exception e) {
                printOut("Exception while storing measures for " + thisServer + " : " + e.toString());
                logToErrorFile("ERROR", "Exception while storing measures for " + thisServer, e.toString());
            }
        }

    }

    /**
     * Returns this instance's performance entries for a monitor with the instance prefix removed.
     * With strInstName "abc", "abc#X|HitRatio|95.2" becomes "X|HitRatio|95.2", and entries of
     * other instances are dropped. Null is returned when no results exist for this server or
     * monitor, and an empty list when none belong to this instance.
     */
    protected ArrayList getData(String monitor) {
        String tempstr = null;

        ArrayList measureValues = new ArrayList();
        ArrayList finaArrList = new ArrayList();

        // The list is cloned under syncString2 so the filtering below works on a snapshot while a
        // running walk may replace the stored list.
        synchronized (syncString2) {
            try {
                if (ht_ht_monValues == null) {
                    return null;
                }
                Hashtable monValues = null;
                monValues = (Hashtable) ht_ht_monValues.get(thisServer);
                if (monValues == null || monValues.size() == 0) {
                    printOut("No data for " + entity);
                    return null;
                }

                ArrayList tmp_arr = (ArrayList) monValues.get(monitor);
                if (tmp_arr == null) {
                    printOut("array No data for " + entity);
                    return null;
                }
                measureValues = (ArrayList) tmp_arr.clone();


            } catch (Exception e) {
                printOut("Exception in getData : " + e.toString());
            }
        }

        int count = measureValues.size();
        for (int i = 0; i < count; i++) {
            tempstr = (String) measureValues.get(i);
            // Entries without '#' pass through whole; the instance name match ignores case.
            int findex = tempstr.indexOf("#");
            if (findex < 0) {
                finaArrList.add(tempstr);
            } else {
                String instname = tempstr.substring(0, findex);
                if (strInstName.equalsIgnoreCase(instname)) {
                    finaArrList.add(tempstr.substring(findex + 1));
                }
            }
        }
        if (isDebugOn) {
            printOut(entity + " Instance is " + strInstName + " Got data for monitor " + monitor + " : " + finaArrList);
        }
        return finaArrList;
    }

    /**
     * Like getData, but keeps entries of every instance whose name contains "_" + SID + "_", or
     * all entries when SID is null or empty. With SID "ABC", an instance named "x_ABC_y" is kept
     * and one named "ABC_y" is not.
     */
    protected ArrayList getSystemWideData(String monitor) {
        String tempstr = null;
        ArrayList measureValues = new ArrayList();
        ArrayList finaArrList = new ArrayList();

        synchronized (syncString2) {
            try {
                if (ht_ht_monValues == null) {
                    return null;
                }
                Hashtable monValues = null;
                monValues = (Hashtable) ht_ht_monValues.get(thisServer);
                if (monValues == null || monValues.size() == 0) {
                    printOut("No data for " + entity);
                    return null;
                }

                ArrayList tmp_arr = (ArrayList) monValues.get(monitor);
                if (tmp_arr == null) {
                    printOut("No data for : " + monitor);
                    return null;
                }
                measureValues = (ArrayList) tmp_arr.clone();

            } catch (Exception e) {
                printOut("Exception in getData : " + e.toString());
            }
        }

        int count = measureValues.size();
        for (int i = 0; i < count; i++) {
            tempstr = (String) measureValues.get(i);
            int findex = tempstr.indexOf("#");
            // if findex is less than 0
            if (findex < 0) {
                finaArrList.add(tempstr);
            } else {
                String instname = tempstr.substring(0, findex);
                if (SID == null || SID.equals("") || (instname.indexOf("_" + SID + "_") != -1)) {
                    String tmp = tempstr.substring(findex + 1);
                    printOut(entity + " Instance is " + instname + " systemwide : Got rest '" + tmp + "' for monitor " + monitor);
                    finaArrList.add(tmp);
                }
            }
        }
        if (isDebugOn) {
            printOut(entity + " Instance is " + strInstName + " Got systemwide data for monitor " + monitor + " : " + finaArrList);
        }

        return finaArrList;
    }


    /**
     * Turns a monitor's entries into a map of instance to (value name to Double) for all instances
     * matching the SID rule. For "abc#Obj|Name|12.5" the value name is "Obj|Name", or "Name" when
     * fullname is true, and the value is 12.5. A value that is not a number becomes NaDbl, and a
     * later entry with the same instance and name overwrites an earlier one.
     */
    protected Hashtable getMonData4AllInst(String monitor, boolean fullname) {
        String tempstr = null;
        String dataType = null;
        String instname = null;
        String dataval = null;
        ArrayList measureValues = null;
        Hashtable finaArrList = new Hashtable();
        synchronized (syncString2) {
            try {
                if (ht_ht_monValues == null) {
                    return null;
                }
                Hashtable monValues = null;
                monValues = (Hashtable) ht_ht_monValues.get(thisServer);

                if (monValues == null || monValues.size() == 0) {
                    printOut("No data for " + entity);
                    return null;
                }

                ArrayList tmp_arr = (ArrayList) monValues.get(monitor);
                if (tmp_arr == null) {
                    printOut("No data for : " + monitor);
                    return null;
                }
                measureValues = (ArrayList) tmp_arr.clone();

            } catch (Exception e) {
                printOut("Exception in getData : " + e.toString());
                logToErrorFile("ERROR", reportingName + ":" + entity, "Exception in getSystemWideDataByInst : " + e.toString());
            }
        }

        int count = measureValues.size();
        for (int i = 0; i < count; i++) {
            tempstr = (String) measureValues.get(i);
            int findex = tempstr.indexOf("#");
            if (findex == -1) {
                continue;
            }
            instname = tempstr.substring(0, findex);
            if (!(SID == null || SID.equals("") || (instname.indexOf("_" + SID + "_") != -1))) {
                continue;
            }
            // Splitting at the last '|' keeps both object and short name in the value name;
            // entries lacking '#' or '|' are skipped.
            int spIndex = tempstr.lastIndexOf("|");
            if (spIndex == -1) {
                continue;
            }
            dataType = tempstr.substring(findex + 1, spIndex);
            if (fullname) {
                int tIndex = dataType.indexOf("|");
                if (tIndex != -1) {
                    dataType = dataType.substring(tIndex + 1);
                }
            }
            dataval = tempstr.substring(spIndex + 1);
            Double res = null;
            try {
                res = new Double(dataval);
            } catch (NumberFormatException nfe) {
                res = NaDbl;
            }
            Hashtable valuetable = (Hashtable) finaArrList.get(instname);
            if (valuetable == null) {
                valuetable = new Hashtable();
                finaArrList.put(instname, valuetable);
            }
            valuetable.put(dataType, res);

        }
        if (isDebugOn) {
            printOut(entity + " Instance is " + strInstName + " getMonData4AllInst for monitor " + monitor + " : " + finaArrList);
        }

        return finaArrList;
    }

    /**
     * Returns status messages of every instance matching the SID rule, with the prefix removed.
     * For example, with SID "ABC", "x_ABC_y#Disk fullOk" becomes "Disk fullOk". Null is returned
     * when the server or monitor has no status list.
     */
    protected ArrayList getSystemWideStatusMessage(String monitor) {
        String tempstr = null;
        ArrayList measureValues = new ArrayList();
        ArrayList finaArrList = new ArrayList();

        synchronized (syncString2) {
            try {
                if (ht_ht_StatusValues == null) {
                    return null;
                }
                Hashtable monValues = null;
                monValues = (Hashtable) ht_ht_StatusValues.get(thisServer);
                if (monValues == null || monValues.size() == 0) {
                    printOut("No data for " + entity);
                    return null;
                }

                ArrayList tmp_arr = (ArrayList) monValues.get(monitor);
                if (tmp_arr == null) {
                    return null;
                }
                measureValues = (ArrayList) tmp_arr.clone();

            } catch (Exception e) {
                printOut("Exception in getData : " + e.toString());
            }
        }
        int count = measureValues.size();
        for (int i = 0; i < count; i++) {
            tempstr = (String) measureValues.get(i);
            int findex = tempstr.indexOf("#");
            if (findex < 0) {
                finaArrList.add(tempstr);
            } else {
                String instname = tempstr.substring(0, findex);
                if (SID == null || SID.equals("") || (instname.indexOf("_" + SID + "_") != -1)) {
                    String tmp = tempstr.substring(findex + 1);
                    finaArrList.add(tmp);
                }
            }
        }
        if (isDebugOn) {
            printOut(entity + " Instance is " + strInstName + " Got data for monitor " + monitor + " : " + finaArrList);
        }

        printOut("Got system specific values : " + finaArrList);
        return finaArrList;
    }

    /**
     * Builds a new table with the same monitor keys, whose lists hold only this instance's entries
     * with the prefix removed; entries without '#' are kept whole. The source lists are read but
     * not modified.
     */
    public Hashtable cloneHashtable(Hashtable htAg) {
        Hashtable htNoInst = new Hashtable();
        String key = null;
        Enumeration enumKey = htAg.keys();
        while (enumKey.hasMoreElements()) {
            key = (String) enumKey.nextElement();
            ArrayList arvalues = (ArrayList) htAg.get(key);
            ArrayList alNoInst = new ArrayList();
            int count = arvalues.size();
            for (int i = 0; i < count; i++) {
                String tempval = (String) arvalues.get(i);
                int findex = tempval.indexOf("#");
                if (findex < 0) {
                    alNoInst.add(tempval);
                } else {
                    String instname = tempval.substring(0, findex);
                    if (strInstName.equalsIgnoreCase(instname)) {
                        alNoInst.add(tempval.substring(findex + 1));
                    }
                }
            }
            htNoInst.put(key, alNoInst);

        }
        return htNoInst;
    }

    /**
     * getStatus returns the status message values of this instance, keyed by
     * monitor.
     *
     */
    protected Hashtable getStatus() {
        synchronized (syncString2) {
            if (ht_ht_StatusValues == null) {
                return null;
            }

            // Callers get an empty table rather than null when nothing has been stored yet. The
            // copy is built under syncString2 so a walk cannot replace lists midway through it.
            if (ht_ht_StatusValues.size() == 0) {
                return new Hashtable();
            }
            // A server with no status table yet also yields an empty result.
            Hashtable statusForServer = (Hashtable) ht_ht_StatusValues.get(thisServer);
            if (statusForServer == null) {
                return new Hashtable();
            }
            return (cloneHashtable(statusForServer));
        }
    }

    /**
     * Same instance filtering as getData, applied to the status lists: "abc#message" yields
     * "message" when strInstName is "abc".
     */
    public ArrayList getValue(String monitor) {
        String tempstr = null;
        ArrayList measureValues = new ArrayList();
        ArrayList finaArrList = new ArrayList();
        synchronized (syncString2) {
            try {

                if (ht_ht_StatusValues == null) {
                    return null;
                }
                Hashtable monValues = null;
                monValues = (Hashtable) ht_ht_StatusValues.get(thisServer);

                if (monValues == null || monValues.size() == 0) {
                    printOut("No value");
                    return null;
                }

                ArrayList tmp_arr = null;
                try {
                    tmp_arr = (ArrayList) monValues.get(monitor);
                    if (tmp_arr == null) {
                        return null;
                    }
                    measureValues = (ArrayList) tmp_arr.clone();
                } catch (Exception e) {
                    printOut("Exception in getValue(): " + e.toString());
                }


            } catch (Exception e) {
                printOut("Exception in getValue() : " + e.toString());
            }
        }

        int count = measureValues.size();
        for (int i = 0; i < count; i++) {
            tempstr = (String) measureValues.get(i);
            int findex = tempstr.indexOf("#");
            if (findex < 0) {
                finaArrList.add(tempstr);
            } else {
                String instname = tempstr.substring(0, findex);
                if (strInstName.equalsIgnoreCase(instname)) {
                    finaArrList.add(tempstr.substring(findex + 1));
                }
            }
        }
        return finaArrList;
    }

    /**
     * Returns whatever the last collection stored for this server, which is null when none has run
     * yet.
     */
    protected String getSapVersion() {
        synchronized (syncString2) {
            printOut("htsapversion: '" + ht_sapVersion + "'");
            if (ht_sapVersion == null) {
                return null;
            }
            return (String) ht_sapVersion.get(thisServer);
        }
    }

    // Inserts a decimal point DECIMALS digits from the right of the raw value
    private String formatValue(String actColvalue, String DECIMALS) {
        String strNewActColvalue = actColvalue;
        if (actColvalue != null && DECIMALS != null) {
            // DECIMALS is parsed as an integer, and a non-numeric value throws; the caller's catch
            // then keeps the unformatted value. Examples: "12345" with "2" gives "123.45"; "5"
            // with "3" is padded to "005" and gives "0.005"; "0" leaves the value as it is; a null
            // argument gives null.
            int decimalPt = Integer.parseInt(DECIMALS);
            if (decimalPt > 0) {
                int len = strNewActColvalue.length();
                if (decimalPt > len) {
                    for (int i = 0; i < decimalPt - len; i++) {
                        strNewActColvalue = "0" + strNewActColvalue;
                    }
                }
                decimalPt = strNewActColvalue.length() - decimalPt;
                if (decimalPt == 0) {
                    strNewActColvalue = "0." + strNewActColvalue;
                } else {
                    strNewActColvalue = strNewActColvalue.substring(0, decimalPt) + "." + strNewActColvalue.substring(decimalPt);
                }
            }
            return strNewActColvalue;
        }
        return null;
    }

    /**
     * Reads the current value of one performance MTE identified by its seven TID fields and
     * returns it with the decimal point placed by the DECIMALS property. It returns an empty
     * string when the function is missing, the call fails, the timestamp is empty or the reading
     * is stale. It also records the reading's timestamp per server and MTE, and the next call
     * compares against it.
     */
    private String getPerfValueForTID(String MTSYSID, String MTMCNAME, String MTNUMRANGE, String MTUID, String MTCLASS, String MTINDEX, String EXTINDEX, String MTNAMESHRT, String monitor, String objName, JCO.Client connection) {
        String strActColvalue = "";
        long starttime = System.currentTimeMillis();

        JCO.Function bapiMPECurrentValue = createFunction("BAPI_SYSTEM_MTE_GETPERFCURVAL");

        if (bapiMPECurrentValue == null) {
            printOut("BAPI_SYSTEM_MTE_GETPERFCURVAL not found in SAP.");
            logToErrorFile("ERROR", entity, "BAPI_SYSTEM_MTE_GETPERFCURVAL not found in SAP");
            strActColvalue = "";
            return strActColvalue;
        }

        // Get Input Parameters object
        JCO.ParameterList iData = bapiMPECurrentValue.getImportParameterList();
        iData.setValue(eGSapXMIUser, "EXTERNAL_USER_NAME");
        // Get the Input Structure Pointer
        JCO.Structure monSetStruc = iData.getStructure("TID");
        // The seven TID fields identify one MTE; they come from a tree row or from its cached
        // copy.
        monSetStruc.setValue(MTSYSID, "MTSYSID");
        monSetStruc.setValue(MTMCNAME, "MTMCNAME");
        monSetStruc.setValue(MTNUMRANGE, "MTNUMRANGE");
        monSetStruc.setValue(MTUID, "MTUID");
        monSetStruc.setValue(MTCLASS, "MTCLASS");
        monSetStruc.setValue(MTINDEX, "MTINDEX");
        monSetStruc.setValue(EXTINDEX, "EXTINDEX");


        try {
            executeFunction(bapiMPECurrentValue, connection, true);
        } catch (Exception e) {
            printOut("Exception while executing getPerfValueForTID : " + e.toString());
            return "";
        }

        try {
            JCO.Structure monTreeNodesTable = bapiMPECurrentValue.getExportParameterList().getStructure("CURRENT_VALUE");
            strActColvalue = monTreeNodesTable.getString("ALRELEVVAL");
            String alrelvalDT = monTreeNodesTable.getString("ALRELVALDT").trim();
            String alrelvalTI = monTreeNodesTable.getString("ALRELVALTI").trim();

            // An MTE with no timestamp yields an empty value, so readings without a date or time
            // are not reported.
            if (alrelvalDT.length() == 0 || alrelvalTI.length() == 0) {
                printOut("structure of ALRELVALDT,ALRELVALTI return null : " + alrelvalDT + " " + alrelvalTI);
                return "";
            }
            // Timestamps are tracked per monitor, object, MTMCNAME and short name, e.g.
            // "Buffers|X|m1|HitRatio".
            String ukey = monitor + "|" + objName + "|" + MTMCNAME + "|" + MTNAMESHRT;
            Date crDate = null;
            String tempDate = alrelvalDT + " " + alrelvalTI;
            try {
                crDate = MTETimeStampSDF.parse(tempDate);
            } catch (Exception e) {
                printOut("Exception while parsing MTE timestamp " + tempDate + " : " + e.toString());
            }
            if (crDate != null) {
                Hashtable mteTimeStampsForInst = (Hashtable) ht_ht_mteTimeStamps.get(thisServer);
                if (mteTimeStampsForInst == null) {
                    mteTimeStampsForInst = new Hashtable();
                    ht_ht_mteTimeStamps.put(thisServer, mteTimeStampsForInst);
                }

                Date lstDate = (Date) mteTimeStampsForInst.get(ukey);
                if (lstDate != null) {
                    long lDay = lstDate.getTime();
                    long nDay = crDate.getTime();
                    long diff = nDay - lDay;

                    // A reading counts as stale when its timestamp moved forward by more than
                    // three times timeSinceLastTest, with the gap taken in whole seconds. With
                    // timeSinceLastTest 300, a jump of 1,200,000 ms gives 1200 > 900 and returns
                    // an empty value without updating the stored timestamp, so the next reading is
                    // compared with the same older time.
                    if (diff > 0 && diff / 1000 > 3.0 * timeSinceLastTest) {
                        printOut("Stale measure found " + ukey + ". prevDate " + lstDate.toString() + ", currDate " + crDate.toString());
                        return "";
                    }
                }
                // Only readings that pass the stale check update the stored timestamp.
                mteTimeStampsForInst.put(ukey, crDate);
            }
            String[] propertyDisplay = null;
            // Properties come from the cache only while the cached-path flag is set. Otherwise
            // each value costs an extra BAPI_SYSTEM_MTE_GETPERFPROP call, which also fills the
            // property cache.
            if (ht_TidFlag.get(thisServer + strInstName) != null && ht_TidFlag.get(thisServer + strInstName).equals("true")) {
                propertyDisplay = getPerfPropsForTIDCacheData(MTSYSID, MTMCNAME, MTNUMRANGE, MTUID, MTCLASS, MTINDEX, EXTINDEX, MTNAMESHRT, connection);
            } else {
                propertyDisplay = getPerfPropsForTID(MTSYSID, MTMCNAME, MTNUMRANGE, MTUID, MTCLASS, MTINDEX, EXTINDEX, MTNAMESHRT, connection);
            }
            if (propertyDisplay != null) {
                // Slot 9 holds DECIMALS; without properties the raw ALRELEVVAL string is returned.
                strActColvalue = formatValue(strActColvalue, propertyDisplay[9]);
            }
        } catch (Exception e) {
            printOut("BAPI_SYSTEM_MTE_GETPERFCURVAL : " + e.toString());
            logToErrorFile("ERROR", entity, "BAPI_SYSTEM_MTE_GETPERFCURVAL : " + e.toString());
            e.printStackTrace();
        }

        long endtime = System.currentTimeMillis();
        if (isDebugOn) {
            printOut("getPerfValueForTID for monitor name " + monitor + " and mtNameshrt " + MTNAMESHRT + "  returning " + strActColvalue + " and took " + (endtime - starttime) + "ms.");
        }

        return strActColvalue;

    }

    /**
     * Fetches the ten display properties of one performance MTE and returns them in a fixed order,
     * where slot 9 is DECIMALS, the only slot getPerfValueForTID reads. A copy is stored in
     * ht_TidCacProp under the seven TID fields joined by "|". It returns null when the function is
     * missing, the call throws or reading PROPERTIES fails.
     */
    private String[] getPerfPropsForTID(String MTSYSID, String MTMCNAME, String MTNUMRANGE, String MTUID, String MTCLASS, String MTINDEX, String EXTINDEX, String MTNAMESHRT, JCO.Client connection) {
        String[] propertyDisplay = new String[10];

        JCO.Function bapiPerfProperties = createFunction("BAPI_SYSTEM_MTE_GETPERFPROP");
        if (bapiPerfProperties == null) {
            printOut("BAPI_SYSTEM_MTE_GETPERFPROP not found in SAP.");
            logToErrorFile("ERROR", entity, "BAPI_SYSTEM_MTE_GETPERFPROP not found in SAP");
            return null;
        }


        // Get Input Parameters object
        JCO.ParameterList iData = bapiPerfProperties.getImportParameterList();
        iData.setValue(eGSapXMIUser, "EXTERNAL_USER_NAME");
        // Get the Input Structure Pointer
        JCO.Structure monSetStruc = iData.getStructure("TID");
        monSetStruc.setValue(MTSYSID, "MTSYSID");
        monSetStruc.setValue(MTMCNAME, "MTMCNAME");
        monSetStruc.setValue(MTNUMRANGE, "MTNUMRANGE");
        monSetStruc.setValue(MTUID, "MTUID");
        monSetStruc.setValue(MTCLASS, "MTCLASS");
        monSetStruc.setValue(MTINDEX, "MTINDEX");
        monSetStruc.setValue(EXTINDEX, "EXTINDEX");

        try {
            executeFunction(bapiPerfProperties, connection, true);
        } catch (Exception e) {
            printOut("Exception while executing getPerfPropsForTID " + e.toString());
            return null;
        }

        try {
            JCO.Structure returnStruc = bapiPerfProperties.getExportParameterList().getStructure("PROPERTIES");
            propertyDisplay[0] = returnStruc.getString("RELVALTYPE");
            propertyDisplay[1] = returnStruc.getString("THRESHDIR");
            propertyDisplay[2] = returnStruc.getString("TRESHG2Y");
            propertyDisplay[3] = returnStruc.getString("TRESHY2R");
            propertyDisplay[4] = returnStruc.getString("TRESHY2G");
            propertyDisplay[5] = returnStruc.getString("TRESHR2Y");
            propertyDisplay[6] = returnStruc.getString("MSGCLASS");
            propertyDisplay[7] = returnStruc.getString("MSGID");
            propertyDisplay[8] = returnStruc.getString("VALUNIT");
            propertyDisplay[9] = returnStruc.getString("DECIMALS");
            Hashtable htppro = new Hashtable();
            htppro.put("RELVALTYPE", propertyDisplay[0]);
            htppro.put("THRESHDIR", propertyDisplay[1]);
            htppro.put("TRESHG2Y", propertyDisplay[2]);
            htppro.put("TRESHY2R", propertyDisplay[3]);
            htppro.put("TRESHY2G", propertyDisplay[4]);
            htppro.put("TRESHR2Y", propertyDisplay[5]);
            htppro.put("MSGCLASS", propertyDisplay[6]);
            htppro.put("MSGID", propertyDisplay[7]);
            htppro.put("VALUNIT", propertyDisplay[8]);
            htppro.put("DECIMALS", propertyDisplay[9]);
            // The two checks together always leave the key mapped to this call's properties,
            // replacing any earlier entry.
            if (ht_TidCacProp.get(MTSYSID + "|" + MTMCNAME + "|" + MTNUMRANGE + "|" + MTUID + "|" + MTCLASS + "|" + MTINDEX + "|" + EXTINDEX) == null) {
                ht_TidCacProp.put(MTSYSID + "|" + MTMCNAME + "|" + MTNUMRANGE + "|" + MTUID + "|" + MTCLASS + "|" + MTINDEX + "|" + EXTINDEX, htppro);
            }
            if (ht_TidCacProp.get(MTSYSID + "|" + MTMCNAME + "|" + MTNUMRANGE + "|" + MTUID + "|" + MTCLASS + "|" + MTINDEX + "|" + EXTINDEX) != null) {
                ht_TidCacProp.remove(MTSYSID + "|" + MTMCNAME + "|" + MTNUMRANGE + "|" + MTUID + "|" + MTCLASS + "|" + MTINDEX + "|" + EXTINDEX);
                ht_TidCacProp.put(MTSYSID + "|" + MTMCNAME + "|" + MTNUMRANGE + "|" + MTUID + "|" + MTCLASS + "|" + MTINDEX + "|" + EXTINDEX, htppro);
            }
        } catch (Exception e) {
            printOut("BAPI_SYSTEM_MTE_GETPERFPROP : " + e.toString());
            logToErrorFile("ERROR", entity, "BAPI_SYSTEM_MTE_GETPERFPROP : " + e.toString());
            e.printStackTrace();

            return null;
        }

        return propertyDisplay;
    }

    // Reads the performance properties from the cached TID properties of this server
    private String[] getPerfPropsForTIDCacheData(String MTSYSID, String MTMCNAME, String MTNUMRANGE, String MTUID, String MTCLASS, String MTINDEX, String EXTINDEX, String MTNAMESHRT, JCO.Client connection) {
        // Looks up the properties under the joined TID key in the shared per-server table and
        // copies them into the ten slots. A key missing from a non-empty table is fetched through
        // getPerfPropsForTID, which stores it in that same table. With an empty table, the array
        // comes back with all ten slots null.
        String[] propertyDisplay = new String[10];

        try {
            // ht_TidCacProp now refers to the shared per-server table, so setData's merge puts the
            // same object back. A server with no stored table makes containsKey throw, and the
            // catch returns null.
            ht_TidCacProp = (Hashtable) ht_ht_TidCacProp.get(thisServer);
            if (ht_TidCacProp.containsKey(MTSYSID + "|" + MTMCNAME + "|" + MTNUMRANGE + "|" + MTUID + "|" + MTCLASS + "|" + MTINDEX + "|" + EXTINDEX)) {
                Hashtable htpropertyDisplay = (Hashtable) ht_TidCacProp.get(MTSYSID + "|" + MTMCNAME + "|" + MTNUMRANGE + "|" + MTUID + "|" + MTCLASS + "|" + MTINDEX + "|" + EXTINDEX);
                propertyDisplay[0] = (String) htpropertyDisplay.get("RELVALTYPE");
                propertyDisplay[1] = (String) htpropertyDisplay.get("THRESHDIR");
                propertyDisplay[2] = (String) htpropertyDisplay.get("TRESHG2Y");
                propertyDisplay[3] = (String) htpropertyDisplay.get("TRESHY2R");
                propertyDisplay[4] = (String) htpropertyDisplay.get("TRESHY2G");
                propertyDisplay[5] = (String) htpropertyDisplay.get("TRESHR2Y");
                propertyDisplay[6] = (String) htpropertyDisplay.get("MSGCLASS");
                propertyDisplay[7] = (String) htpropertyDisplay.get("MSGID");
                propertyDisplay[8] = (String) htpropertyDisplay.get("VALUNIT");
                propertyDisplay[9] = (String) htpropertyDisplay.get("DECIMALS");
                Hashtable htppro = new Hashtable();
                htppro.put("RELVALTYPE", propertyDisplay[0]);
                htppro.put("THRESHDIR", propertyDisplay[1]);
                htppro.put("TRESHG2Y", propertyDisplay[2]);
                htppro.put("TRESHY2R", propertyDisplay[3]);
                htppro.put("TRESHY2G", propertyDisplay[4]);
                htppro.put("TRESHR2Y", propertyDisplay[5]);
                htppro.put("MSGCLASS", propertyDisplay[6]);
                htppro.put("MSGID", propertyDisplay[7]);
                htppro.put("VALUNIT", propertyDisplay[8]);
                htppro.put("DECIMALS", propertyDisplay[9]);
                // Rewriting the entry with a copy of itself leaves the cached values unchanged.
                if (ht_TidCacProp.get(MTSYSID + "|" + MTMCNAME + "|" + MTNUMRANGE + "|" + MTUID + "|" + MTCLASS + "|" + MTINDEX + "|" + EXTINDEX) == null) {
                    ht_TidCacProp.put(MTSYSID + "|" + MTMCNAME + "|" + MTNUMRANGE + "|" + MTUID + "|" + MTCLASS + "|" + MTINDEX + "|" + EXTINDEX, htppro);
                }
                if (ht_TidCacProp.get(MTSYSID + "|" + MTMCNAME + "|" + MTNUMRANGE + "|" + MTUID + "|" + MTCLASS + "|" + MTINDEX + "|" + EXTINDEX) != null) {
                    ht_TidCacProp.remove(MTSYSID + "|" + MTMCNAME + "|" + MTNUMRANGE + "|" + MTUID + "|" + MTCLASS + "|" + MTINDEX + "|" + EXTINDEX);
                    ht_TidCacProp.put(MTSYSID + "|" + MTMCNAME + "|" + MTNUMRANGE + "|" + MTUID + "|" + MTCLASS + "|" + MTINDEX + "|" + EXTINDEX, htppro);
                }

            } else {
                if (ht_TidCacProp != null && ht_TidCacProp.size() > 0 && !ht_TidCacProp.containsKey(MTSYSID + "|" + MTMCNAME + "|" + MTNUMRANGE + "|" + MTUID + "|" + MTCLASS + "|" + MTINDEX + "|" + EXTINDEX)) {
                    propertyDisplay = getPerfPropsForTID(MTSYSID, MTMCNAME, MTNUMRANGE, MTUID, MTCLASS, MTINDEX, EXTINDEX, MTNAMESHRT, connection);
                }
            }

            return propertyDisplay;

        } catch (Exception e) {
            printOut("BAPI_SYSTEM_MTE_GETPERFPROP : " + e.toString());
            logToErrorFile("ERROR", entity, "BAPI_SYSTEM_MTE_GETPERFPROP : " + e.toString());
            e.printStackTrace();

            return null;
        }

    }

    /**
     * Returns the status message text of one MTE, with "Ok" appended for SMSGVALUE "0" or "1". MSG
     * "Disk full" with SMSGVALUE "1" gives "Disk fullOk", an empty MSG with "0" gives "Ok", and
     * any other SMSGVALUE returns the text alone. Each failure step returns an empty string.
     */
    private String getStatusMessageValue(String MTSYSID, String MTMCNAME, String MTNUMRANGE, String MTUID, String MTCLASS, String MTINDEX, String EXTINDEX, String MTNAMESHRT, String monitor, JCO.Client connection) {
        long starttime = System.currentTimeMillis();

        String strSMessageValue = "";
        String MSMessage = "";
        String SMSGValue = "";
        JCO.Function bapiMteGetSMValue = createFunction("BAPI_SYSTEM_MTE_GETSMVALUE");
        if (bapiMteGetSMValue == null) {
            strSMessageValue = "";
            return strSMessageValue;
        }

        // Get Input Parameters object
        JCO.ParameterList iData = bapiMteGetSMValue.getImportParameterList();
        iData.setValue(eGSapXMIUser, "EXTERNAL_USER_NAME");
        // Get the Input Structure Pointer
        JCO.Structure monSetStruc = iData.getStructure("TID");
        if (monSetStruc == null) {
            strSMessageValue = "";
            return strSMessageValue;
        }
        monSetStruc.setValue(MTSYSID, "MTSYSID");
        monSetStruc.setValue(MTMCNAME, "MTMCNAME");
        monSetStruc.setValue(MTNUMRANGE, "MTNUMRANGE");
        monSetStruc.setValue(MTUID, "MTUID");
        monSetStruc.setValue(MTCLASS, "MTCLASS");
        monSetStruc.setValue(MTINDEX, "MTINDEX");
        monSetStruc.setValue(EXTINDEX, "EXTINDEX");

        // Execute the Function
        try {
            executeFunction(bapiMteGetSMValue, connection, true);
        } catch (Exception e) {
            printOut("Exception while executing executeFunction : " + e.toString());
            strSMessageValue = "";
            return strSMessageValue;
        }

        try {
            JCO.Structure valueStruc = bapiMteGetSMValue.getExportParameterList().getStructure("VALUE");
            if (valueStruc == null) {
                strSMessageValue = "";
                return strSMessageValue;
            }
            SMSGValue = valueStruc.getString("SMSGVALUE");
            MSMessage = valueStruc.getString("MSG");
        } catch (Exception e) {
            printOut("BAPI_SYSTEM_MTE_GETSMVALUE : " + e.toString());
            logToErrorFile("ERROR", entity, "BAPI_SYSTEM_MTE_GETSMVALUE : " + e.toString());
            e.printStackTrace();
            strSMessageValue = "";
            return strSMessageValue;
        }

        if (MSMessage != null && MSMessage.length() != 0) {
            strSMessageValue = MSMessage;
        }

        // status values 0 and 1 are reported as Ok
        if (SMSGValue != null && (SMSGValue.equals("1") || SMSGValue.equals("0"))) {
            strSMessageValue = strSMessageValue + "Ok";
        }

        long endtime = System.currentTimeMillis();
        if (isDebugOn) {
            printOut("getStatusMessageValue [MTE_GETSMVALUE] for monitor name " + monitor + " and mtNameShrt " + MTNAMESHRT + " returning " + strSMessageValue + " and took " + (endtime - starttime) + "ms.");
        }

        return strSMessageValue;

    }

    /**
     * Reads the TEXT field of an MTE's text properties with BAPI_SYSTEM_MTE_GETTXTPROP, using the
     * same TID fields as the other readers. Each failure step returns an empty string.
     */
    private String getTxtPropMessageValue(String MTSYSID, String MTMCNAME, String MTNUMRANGE, String MTUID, String MTCLASS, String MTINDEX, String EXTINDEX, String MTNAMESHRT, String monitor, JCO.Client connection) {
        long starttime = System.currentTimeMillis();

        String strBapiTxtPrp = "";
        String text = "";
        printOut("Starting getTxtPropMessageValue [BAPITXTPRP] for monitor name " + monitor + " and mtNameShrt " + MTNAMESHRT);
        JCO.Function bapiMTE_GETTXTPROP = createFunction("BAPI_SYSTEM_MTE_GETTXTPROP");
        if (bapiMTE_GETTXTPROP == null) {
            strBapiTxtPrp = "";
            return strBapiTxtPrp;
        }

        // Get Input Parameters object
        JCO.ParameterList iData = bapiMTE_GETTXTPROP.getImportParameterList();
        iData.setValue(eGSapXMIUser, "EXTERNAL_USER_NAME");
        // Get the Input Structure Pointer
        JCO.Structure monSetStruc = iData.getStructure("TID");
        if (monSetStruc == null) {
            strBapiTxtPrp = "";
            return strBapiTxtPrp;
        }
        monSetStruc.setValue(MTSYSID, "MTSYSID");
        monSetStruc.setValue(MTMCNAME, "MTMCNAME");
        monSetStruc.setValue(MTNUMRANGE, "MTNUMRANGE");
        monSetStruc.setValue(MTUID, "MTUID");
        monSetStruc.setValue(MTCLASS, "MTCLASS");
        monSetStruc.setValue(MTINDEX, "MTINDEX");
        monSetStruc.setValue(EXTINDEX, "EXTINDEX");
        try {
            executeFunction(bapiMTE_GETTXTPROP, connection, true);
        } catch (Exception e) {
            printOut("Exception while executing executeFunction : " + e.toString());
            strBapiTxtPrp = "";
            return strBapiTxtPrp;
        }

        try {
            JCO.Structure hashReturnStruc = bapiMTE_GETTXTPROP.getExportParameterList().getStructure("PROPERTIES");
            if (hashReturnStruc == null) {
                strBapiTxtPrp = "";
                return strBapiTxtPrp;
            }
            text = hashReturnStruc.getString("TEXT");
        } catch (Exception e) {
            printOut("BAPI_SYSTEM_MTE_GETTXTPROP : " + e.toString());
            logToErrorFile("ERROR", entity, "BAPI_SYSTEM_MTE_GETTXTPROP : " + e.toString());
            e.printStackTrace();
            strBapiTxtPrp = "";
            return strBapiTxtPrp;
        }

        long endtime = System.currentTimeMillis();
        if (isDebugOn) {
            printOut("getTxtPropMessageValue [BAPITXTPRP] for monitor name " + monitor + " and mtNameShrt " + MTNAMESHRT + " returning " + text + " and took " + (endtime - starttime) + "ms.");
        }

        return text;
    }

    /**
     * Classifies an MTE by its MTCLASS string; only an exact "100" matches, so null, empty or
     * padded values give false. The walks use this to route rows to getPerfValueForTID.
     */
    private boolean isPerformanceAttribute(String classVal) {
        boolean isAttr = false;
        if (classVal != null && classVal.length() != 0) {
            if (classVal.equals("100")) {
                isAttr = true;
            }
        }
        return isAttr;
    }

    /**
     * Exact match on "101", with the same null and empty handling as the other class checks.
     */
    private boolean isMessageLogAttribute(String classVal) {
        boolean isAttr = false;
        if (classVal != null && classVal.length() != 0) {
            if (classVal.equals("101")) {
                isAttr = true;
            }
        }
        return isAttr;
    }

    /**
     * Exact match on "102"; the walks send rows of this class to getStatusMessageValue when the
     * status filter allows.
     */
    private boolean isStatusMessageAttribute(String classVal) {
        boolean isAttr = false;
        if (classVal != null && classVal.length() != 0) {
            if (classVal.equals("102")) {
                isAttr = true;
            }
        }
        return isAttr;
    }

    /**
     * Accepts either "110" or "111" as an exact match.
     */
    private boolean isTextAttribute(String classVal) {
        boolean isAttr = false;
        if (classVal != null && classVal.length() != 0) {
            if (classVal.equals("110") || classVal.equals("111")) {
                isAttr = true;
            }
        }
        return isAttr;
    }

    /**
     * Runs one collection with the given arguments and prints the per-instance values of Entire
     * System, keyed by short name because fullname is true.
     */
    public static void main(String[] args) {
        EgSapGenericJco2Test emJco = new EgSapGenericJco2Test(args);
        emJco.setData();
        Hashtable tst = emJco.getMonData4AllInst("Entire System", true);
        emJco.printOut("getMonData4AllInst(Entire System) = " + tst);
    }

    /**
     * Groups a monitor's entries by instance for every instance matching the SID rule. For
     * example, "x_ABC_y#Obj|Name|5" and "x_ABC_y#Obj|Other|7" give x_ABC_y mapped to
     * ["Obj|Name|5", "Obj|Other|7"]. Entries without '#' appear only in the debug log, not in the
     * result.
     */
    protected Hashtable getSystemData(String monitor) {
        String val = "";
        ArrayList intVal = new ArrayList();
        ArrayList arrT = new ArrayList();

        synchronized (syncString2) {
            try {
                if (ht_ht_monValues == null) {
                    return null;
                }
                Hashtable monValues = null;
                monValues = (Hashtable) ht_ht_monValues.get(thisServer);
                if (monValues == null || monValues.size() == 0) {
                    printOut("No System data for " + entity);
                    return null;
                }

                ArrayList tmp_arr = (ArrayList) monValues.get(monitor);
                if (tmp_arr == null) {
                    return null;
                }
                intVal = (ArrayList) tmp_arr.clone();
            } catch (Exception e) {
                printOut("Exception in getSystemData : " + e.toString());
                logToErrorFile("ERROR", reportingName + ":" + entity, "Exception in getData : " + e.toString());
            }
        }

        int count = intVal.size();
        Hashtable finaHTList = new Hashtable();

        int findex = -1;
        for (int i = 0; i < count; i++) {
            val = (String) intVal.get(i);
            findex = val.indexOf("#");
            String instname = null;
            if (findex < 0) {
                arrT.add(val);
            } else {
                instname = val.substring(0, findex);
                if (SID == null || SID.equals("") || (instname.indexOf("_" + SID + "_") != -1)) {
                    String tmp = val.substring(findex + 1);
                    arrT.add(tmp);
                    addValue(finaHTList, instname, tmp);
                }
            }
        }
        if (isDebugOn) {
            printOut(entity + " Instance is " + strInstName + " Got data for monitor " + monitor + " : " + arrT);
        }
        return finaHTList;
    }

    /**
     * Appends the value to the list under key, creating the list on first use, and stores the list
     * back. The same ArrayList therefore collects every value for an instance across calls.
     */
    public void addValue(Hashtable ht, String key, String value) {
        ArrayList lst = null;
        if (ht.containsKey(key)) {
            lst = (ArrayList) ht.get(key);
            if (lst == null) {
                lst = new ArrayList();
            }
            lst.add(value);
        } else {
            lst = new ArrayList();
            lst.add(value);
        }
        ht.put(key, lst);
    }
}
