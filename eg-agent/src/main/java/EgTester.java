/*
 * Runs a set of tests for one entity as an agent thread, keeps their threshold settings current,
 * and appends their measurement rows to a per-entity data file. updateTester is called with the
 * current test array and returns the array to use next: it stops tests whose argument strings are
 * gone, keeps the remaining ones at the front, and fills the new slots through initNewTests and
 * the subclass's generateTest. Thresholds are read from a per-entity threshold file, matched to
 * each result set by descriptor, and passed to initializeThresholds. The static dataFileSync and
 * threshFileSync tables hold one Vector per entity as a lock, so testers of the same entity take
 * turns writing the data file and reading the threshold file. initializeEgTester must run before
 * the first update; it waits for the parent's thresholder and for the parent's last update time to
 * pass.
 */
import com.eg.ConnectionThread;
import com.eg.EgConfigInfo;
import com.eg.EgCrypt;
import com.eg.EgDateInfo;
import com.eg.EgInstallInfo;
import com.eg.EgTesterInfo;
import com.eg.EgThresholdInfo;
import com.eg.EgDbInfo;
import com.eg.EgDebugInfo;
import com.eg.IniFile;
import com.egurkha.util.EgUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public abstract class EgTester extends EgAgentCommon
{
  /**
   * Maps entity names ending in "_cf" or "_cf_ex" to an absolute start time in milliseconds: the
   * agent start time plus a randomized delay set in initializeEgTester.
   */
  public static ConcurrentHashMap delayTimeHash = new ConcurrentHashMap();

  private static String whoami = "agent";
  public String threadId = "";
  public static Vector preferredTesters = new Vector();
  /**
   * Cleared at the start of each updateTester call and set whenever a test is stopped or a new
   * argument string is added, so a caller can tell whether the test set changed.
   */
  public boolean testsUpdated = true;
  public static boolean debug = EgDebugInfo.getAgentdebug();
  public boolean inSync = false;

  public static String siteAndInfoSeparator = "#";

  /**
   * Each table maps an entity name to a Vector that is used only as a lock object; entries are
   * created once with a check, then a recheck under the table's lock, so all testers of one entity
   * share the same lock.
   */
  public static Hashtable dataFileSync = new Hashtable();
  public static Hashtable threshFileSync = new Hashtable();

  private long lastCheckTime = 0;

  public String mgrIp, mgrPortNo;
  public int measurePeriod;
  public EgMainAgent parent;

  public static String os = null;

  /**
   * outputResults walks this field directly with no null check, so it has to hold the current test
   * array before results are written; updateTester stops the tests in this array when the tester
   * is deleted.
   */
  public EgTest[] tests;

  /**
   * Set from parent.lastUpdateTime when an update is applied; while the parent's last update is
   * not later than this value, updateTester treats the configuration as unchanged.
   */
  public long startTime;
  public String key;

  /**
   * Index of the first measurement field in a tab-separated data row; outputResults reads the
   * fields from here onward as value and state pairs.
   */
  private int measuresIndex;
  public boolean reinitOnMeasurePeriodChange = false;

  /**
   * Kept parallel to the test array: argsStore[i] is the argument string that built tests[i], and
   * initNewTests and updateThresholds index both arrays with the same i.
   */
  public String []argsStore;

  /**
   * First slot that initNewTests must fill with a new test; it equals the array length when no new
   * argument strings were found.
   */
  public int newTestIndex;

  public boolean setIpAddressesForTests = false;
  public long threshLastModified = 0;
  public static EgDateInfo dateInfo = new EgDateInfo();
  public static EgConfigInfo configInfo = new EgConfigInfo (whoami);

  /**
   * Set when the threshold definitions change; updateThresholds then resets a test's threshold
   * properties to "-1" defaults and clears the flag.
   */
  private boolean threshChanged = false;

  public long lastThresholdTime = 0;

  public String dbTableName = null;

  private String outputFieldNames[];
  private String agentDataFile;

  /**
   * getNextPeriod returns a value within plus or minus this fraction of the period: for 300 the
   * bounds are 270 and 330.
   */
  private static double randomizeFactor = 0.10;
  private static double onePlus = 1.0 + randomizeFactor;
  private static double oneMinus = 1.0 - randomizeFactor;
  private String ipAddresses[];

  private static String ipStr = null;
  private String idDigestStr = null;

  public String thresholdFileName;
  /**
   * A value of -1 makes the next updateThresholds reload the threshold file; otherwise it holds
   * the earliest end time of the active threshold lines, or the current time plus
   * thresholdRetryPeriod.
   */
  private long nextUpdateTime = -1;

  /**
   * getThresholdForTest swaps thresholds for a one-line Vector while it matches a global
   * descriptor, and restores it from copyOfThresholds afterwards.
   */
  private Vector thresholds    = new Vector();
  private Vector globalDescThresholds     = new Vector();
  private Vector copyOfThresholds = new Vector();
  private EgThresholdInfo thresholdInfo = null;

  protected boolean runAsMultithreaded;

  /**
   * Registers the tester with the parent and loads the settings for its key; key must be present
   * in parent.measurePeriodForTest, otherwise unboxing the Integer throws a NullPointerException.
   */
  public EgTester(ThreadGroup tg, String threadName, String et, EgMainAgent parent) {
    super(tg, threadName);
    key = new String(threadName);

    this.argsStore = (String[])parent.argumentsForTest.get(key);
    this.measurePeriod = ((Integer)(parent.measurePeriodForTest.get(key))).intValue();
    this.parent = parent;
    this.entity = new String(et);

    // Creates the per-entity data-file lock if it is missing; the recheck inside the synchronized
    // block stops two testers that start together from installing different Vectors.
    Vector dataSync   = (Vector)dataFileSync.get(entity);
    if (dataSync == null) {
      synchronized (dataFileSync) {
        dataSync  = (Vector)dataFileSync.get(entity);
        if (dataSync == null) { 
          dataSync = new Vector();
          dataFileSync.put(entity, dataSync);
        }
      }
    }
    Vector threshSync = (Vector)threshFileSync.get(entity);
    if (threshSync == null) {
      synchronized (threshFileSync) {
        threshSync  = (Vector)threshFileSync.get(entity);
        if (threshSync == null) { 
          threshSync = new Vector();
          threshFileSync.put(entity, threshSync);
        }
      }
    }

    // Entity plus construction time; updateTester looks for this id in parent.deleteThread to
    // learn that this tester should stop.
    threadId = entity + ":" + System.currentTimeMillis();
    // Both lists on the parent are changed under the parent's lock, the same lock updateTester
    // holds when it removes a delete request.
    synchronized (parent) {
      parent.runningThread.add(threadId);
      parent.runningTest.add(entity);
    }

    EgDbInfo egDbInfo = new EgDbInfo(whoami);
    measuresIndex = EgDbInfo.measurementFieldStartIndex;
    dbTableName = egDbInfo.getTableForTest(entity);
    
    // A failure to create the data directory is ignored here; outputResults reports it later when
    // it cannot open the data file.
    try {
      File adf = new File(configInfo.egAgentDataDir);
      if (!adf.exists()) adf.mkdir();
    } catch (Exception e) {
    }
    // The path is the data directory and the entity name joined with no separator added, so
    // egAgentDataDir has to end with one.
    agentDataFile = new String(configInfo.egAgentDataDir + entity);
    thresholdInfo = new EgThresholdInfo(whoami);
    // Field names are kept only when the list is non-empty, so outputFieldNames stays null for an
    // entity with no measurements.
    String []fieldNames = thresholdInfo.getMeasurementsForTest(entity, 1);
    if ((fieldNames != null) && ((fieldNames.length > 0))) {
      outputFieldNames = fieldNames;
    }
    threshLastModified = thresholdInfo.lastModified();
    ipAddresses = EgMainAgent.ipAddresses;

    // os and ipStr are static, so only the first tester built copies them from its parent.
    if (os == null) {
      os = parent.os;
    }
    if (ipStr ==null) {
      ipStr = parent.ipStr;
    }
  }

  /**
   * Returns true for any input; the array is not examined.
   */
  private boolean checkProperReporting(EgTest []tests) 
  {
    boolean reported = true;

    return reported;
  }

  /**
   * Calls isExecutionTime on every non-null test in the array.
   */
  private void checkExecutionTimes(EgTest tests[])
  {
    if (tests != null) {
      for (int i = 0; i < tests.length; i++) {
        if (tests[i] != null) {
          tests[i].isExecutionTime();
        }
      }
    }
  }
  /**
   * Refreshes the timestamp only when the parent already tracks this entity, so no new key is ever
   * added; a null or empty array does nothing.
   */
  private void setLastUpdateForTest(EgTest tests[])
  {
    if ((tests==null) || (tests.length==0)) return;

    if (parent.lastUpdateForTest.containsKey(entity)) {
      synchronized (parent.lastUpdateForTest) {
        parent.lastUpdateForTest.put(entity, new Long(System.currentTimeMillis()));
      }
    }
  }

  /**
   * Reconciles the test array with the parent's current argument strings for this key. It returns
   * null when the tester is deleted or its key is gone, the same array when nothing changed, and
   * otherwise a rebuilt array with survivors first and new tests after them. Example: argsStore
   * ["a","b"] and argsRun ["b","c"]: "a" is stopped, "b" keeps its test, and the result is [test
   * for b, new test for c] with argsStore ["b","c"].
   */
  public EgTest[] updateTester(EgTest []tests) 
  {
    this.testsUpdated = false;

    // The contains check runs without a lock and indexOf is repeated under the parent's lock,
    // because another thread may have removed the entry in between.
    if (threadId.length() > 0) {
      if (parent.deleteThread.contains(threadId)) {
        synchronized (parent) {
          int deleteIndex = parent.deleteThread.indexOf(threadId);
          if (deleteIndex >= 0) {
            parent.deleteThread.remove(deleteIndex);
            // Deletion stops the tests held in the field, not the array passed in.
            if (this.tests == null) return null;
            for (int i = 0; i < this.tests.length; i++) {
              if (this.tests[i] != null) {
                this.testsUpdated = true;
                this.tests[i].stopTest();
                this.tests[i] = null;
              }
            }
            System.gc();
            return null;
          }
        }
      }
    }
    if ((setIpAddressesForTests) && (tests != null)) {
      for (int i = 0; i < tests.length; i++) {
        if ((tests[i] != null) && (tests[i].ipAddresses == null)) {
          tests[i].ipAddresses = parent.ipAddresses;
        }
      }
    }


    // A null array is replaced by empty arrays, so the loops below run without null checks.
    EgTest []finalTests = tests;
    if (tests == null) {
      finalTests = new EgTest[0];
      tests = new EgTest[0];
    } 
    // Defaults to the full length, so initNewTests adds nothing unless the reconciliation below
    // lowers it.
    newTestIndex = tests.length;

    // no change
    if (parent.lastUpdateTime <= startTime) {
      setLastUpdateForTest(tests);
      updateThresholds(tests);
      checkExecutionTimes(tests);
      return finalTests;
    }
    // A key that no longer has a measure period means the tester was removed from the
    // configuration, so all its tests are stopped.
    if (!parent.measurePeriodForTest.containsKey(key)) {
      // no longer exists!
      if (this.tests == null) return null;
      for (int i = 0; i < this.tests.length; i++) {
        if (this.tests[i] != null) {
          this.testsUpdated = true;
          this.tests[i].stopTest();
          this.tests[i] = null;
        }
      }
      System.gc();
      return null;
    }

    startTime = parent.lastUpdateTime;
    long oldValue = measurePeriod;
    measurePeriod = ((Integer)(parent.measurePeriodForTest.get(key))).intValue();
    String []argsRun  = (String [])parent.argumentsForTest.get(key);
    ArrayList testNew = new ArrayList();
    ArrayList argsNew = new ArrayList();
    // Remove before add
    if ((oldValue != measurePeriod) && (reinitOnMeasurePeriodChange)) {
        for (int i = 0; i < argsStore.length; i++) {
          this.testsUpdated = true;
          if (tests[i] != null) {
            tests[i].stopTest();
          }
          tests[i] = null;
          argsStore[i] = null;
          System.gc();
        }
        newTestIndex = 0;
    } else {
    // A stored test survives only if its argument string exactly equals one of the current
    // argument strings.
    for (int i = 0; i < argsStore.length; i++) {
      boolean same = false;
      for (int j = 0; j < argsRun.length; j++) {
        if (argsStore[i].equals(argsRun[j])) {
          same = true;
          break;
        }
      }
      if (!same) {
        this.testsUpdated = true;
        if (tests[i]!= null) {
          tests[i].stopTest();
        }
        tests[i] = null;
        argsStore[i] = null;

        System.gc();
      }
    }
    // remove the nulls from the tests
    for (int i = 0; i < argsStore.length; i++) {
      if (argsStore[i] != null) {
        testNew.add(tests[i]);
        argsNew.add(argsStore[i]);
      }
    }
    newTestIndex = testNew.size();
    }
    // Any current argument not among the surviving stored ones is appended with a null test; the
    // comparison is only with argsStore, so a string listed twice in argsRun is added twice.
    for (int j = 0; j < argsRun.length; j++) {
      boolean same = false;
      for (int i = 0; i < argsStore.length; i++) {
        if ((argsStore[i] != null) && (argsRun[j].equals(argsStore[i]))) {
          same = true;
          break;
        }
      }
      if (!same) {
        this.testsUpdated = true;
        testNew.add(null);
        argsNew.add(argsRun[j]);
      }
    }

    // argsStore is replaced with an array parallel to newTests before initNewTests reads it.
    EgTest []newTests = new EgTest[testNew.size()];
    argsStore = new String[testNew.size()];
    for (int i = 0; i < newTests.length; i++) {
      newTests[i] = (EgTest)testNew.get(i);
      argsStore[i] = (String)argsNew.get(i);
    }

    initNewTests(newTests);


    // The old array is passed here, so a tester that had no tests before this update does not
    // refresh the parent's timestamp.
    setLastUpdateForTest(tests);
    checkExecutionTimes(newTests);

    return newTests;
  }

  /**
   * Calls generateTest for each slot from newTestIndex to the end with the matching argsStore
   * entry, then refreshes thresholds; when there are no new slots it returns without refreshing
   * thresholds.
   */
  public void initNewTests(EgTest []tests) 
  {
    if (tests == null) return;
    if (tests.length ==0) return;
    if (newTestIndex == tests.length) return;

    for (int i = newTestIndex; i < tests.length; i++) {
      tests[i] = generateTest (argsStore[i]);
    }

    updateThresholds(tests);
  }

  /**
   * Subclasses build one test from one argument string; initNewTests stores the result even if it
   * is null.
   */
  public abstract EgTest generateTest(String args);

  /**
   * Builds a fresh EgTesterInfo on each call and checks whether the entity is in its
   * global-threshold list; a null list gives false.
   */
  public boolean isGlobalThresholdTest(String entity) {
    EgTesterInfo egTesterInfo = new EgTesterInfo("agent");
    ArrayList globalThresholdTests = egTesterInfo.getGlobalThresholds();
    boolean isGlobalThreshold = false;
    if (globalThresholdTests != null) {
      isGlobalThreshold = globalThresholdTests.contains(entity);
    }
    return isGlobalThreshold;
  }

  /**
   * Keeps the tests' threshold settings current. When the definitions change it refreshes the
   * field names, it may block until the thresholder has tried this entity, it gives tests without
   * measurements "-1" defaults, and it reloads the threshold file when a reload is due or the
   * thresholder downloaded a newer one.
   */
  public void updateThresholds(EgTest []tests) {

    // The case-insensitive name check skips all threshold work for EgDummyTest.
    if ((entity != null) && (entity.equalsIgnoreCase("EgDummyTest"))) return;

// try to update thresholds
    if (thresholdInfo.checkForUpdate() || (threshLastModified < thresholdInfo.lastModified())) {
      String []fieldNames =  thresholdInfo.getMeasurementsForTest(entity, 1);
      if ((fieldNames != null) && ((fieldNames.length > 0))) {
        outputFieldNames = fieldNames;
        threshLastModified = thresholdInfo.lastModified();
        threshChanged = true;
      }
    }
    // Returns early until the parent's thresholder lists this entity and the field names are
    // known; callers simply call again on a later cycle.
    if ((parent.thresholder == null) || (parent.thresholder.tests.indexOf(entity) < 0) || (outputFieldNames == null)) {
      System.out.println("Waiting for thresholder for "+entity);
      if (debug) {
       System.out.println("WAITING FOR THRESHOLDER!!!");
      }
      return;
    }
// try to wait for thresholds to be loaded
    boolean immediate = false;
    // If all tests need immediate thresholds, or a valid test's entity is in the preferred list,
    // this thread polls every two seconds until the thresholder has tried that entity; only the
    // first such test is waited for, then the loop ends.
    EgTesterInfo egTesterInfo = new EgTesterInfo("agent");
    for (int i = 0; i < tests.length; i++) {
      if (tests[i] == null) continue;
      if (tests[i].isValid) {
        ArrayList preferredTests = egTesterInfo.getImmediateThresholds();
        immediate |= egTesterInfo.allImmediateThresholds() || 
                      (preferredTests != null &&
                      (preferredTests.contains(tests[i].entity)));
        if (immediate) {
          while (!Thresholder.triedThresholdTests.contains(tests[i].entity)) {
            System.out.println("Waiting for threshold download for "+tests[i].entity);
            try {
              Thread.sleep(2000);
            } catch (Exception e) {
            }
          }
          break;
        }
      }
    }
    long tm = System.currentTimeMillis();
    for (int i = 0; i < tests.length; i++) {
      if (tests[i] == null) continue;
      if (!tests[i].isValid) {
        continue;
      }
      // The measurement host is read from the test's argument string: the token after
      // "-egMeasHost" becomes the host, for example "-egMeasHost hostA" gives "hostA".
      if ((tests[i].measurementHost == null) && (argsStore != null)) {
          String args = argsStore[i];
          StringTokenizer st = new StringTokenizer(args);
          int count = st.countTokens();
          for (int j = 0; j < count; j++) {
              String token = st.nextToken();
              if (token.equals("-egMeasHost")) {
                  tests[i].measurementHost = st.nextToken().trim();
                  break;
              }
          }
      }
      // threshChanged is cleared inside this loop, so after one test has been reset, later tests
      // in the same call are reset only if they have no measurements yet; nextUpdateTime of -1
      // forces the reload below.
      if ((tests[i].getMeasurementsLength() == 0) || (threshChanged)) {
        if (outputFieldNames == null) continue;
        int length = outputFieldNames.length;

        String descrThreshold1[] = new String[length];
        String descrThreshold2[] = new String[length];

        int duration[]      = new int[length];
        int frequency[]     = new int[length];

        for (int j = 0; j < length; j++) {
          descrThreshold1[j] = "-1";
          descrThreshold2[j] = "-1";
          duration[j]  = -1;
          frequency[j] = -1;
        }
        tests[i].setThresholdProperties(outputFieldNames, descrThreshold1, descrThreshold2, duration, frequency);
        threshChanged = false;
        nextUpdateTime = -1;
      }
    }

    long retryTime = -1;
    long thresholdLastModified = parent.thresholder.getLastDownloadOfTest(entity);
    // The file is reloaded when no reload time is set, the set time has passed, or the
    // thresholder's last download of this entity is newer than the one last applied; the time is
    // recorded only after a successful load, and negative download times are not recorded.
    if ((nextUpdateTime < 0) || (tm >= nextUpdateTime) || (thresholdLastModified > lastThresholdTime)) {
      boolean success = getThresholdsForTester();
      if (success) {
        for (int i = 0; i < tests.length; i++) {
          if (tests[i] != null) {
            getThresholdForTest(tests[i]);
          }
        }
        if (thresholdLastModified >=0) {
          lastThresholdTime = thresholdLastModified;
        }
      }
    }
  }

  /**
   * Assigns thresholds to every result set of one test. Each result key's index is split into site
   * and info at '#', a threshold line is chosen for it, and its values and alarm policies are
   * passed to initializeThresholds. When no threshold was applied, or a retry is needed,
   * nextUpdateTime is pushed out by the retry period.
   */
  private void getThresholdForTest(EgTest test)
  {
    boolean assertedThreshold = false;
    boolean needRetry = false;
    String []fieldNames =  thresholdInfo.getMeasurementsForTest(entity, 1);
    if ((fieldNames != null) && ((fieldNames.length > 0))) {
      outputFieldNames = fieldNames;
    }

    // The condition is true exactly when outputFieldNames is null; the threshold info object is
    // then rebuilt once, and the method gives up if there are still no field names.
    if (((test == null) || (outputFieldNames == null)) && (outputFieldNames == null))   {
      thresholdInfo = new EgThresholdInfo(whoami);
      fieldNames =  thresholdInfo.getMeasurementsForTest(entity, 1);
      if (fieldNames == null) return;
      outputFieldNames = fieldNames;
    }

    int length = outputFieldNames.length;

    String descrThreshold1[] = new String[length];
    String descrThreshold2[] = new String[length];

    int duration[]      = new int[length];
    int frequency[]     = new int[length];

    boolean isGlobalThresholdTest = isGlobalThresholdTest(test.entity);
    // The test gets the tester's own Vectors, not copies, so the swap of thresholds below is not
    // seen by tests already assigned.
    test.thresholds = thresholds;
    test.globalDescThresholds = globalDescThresholds;
    Enumeration e = test.results.keys();
    // A test with no result sets has nothing to match, so it counts as handled and no retry is
    // scheduled for it.
    if (test.results.size() == 0) {
        assertedThreshold = true;
    }
    String matchString = test.reportingName + "\t" + test.portNo + "\t";
    while (e.hasMoreElements()) {
      boolean matchedThreshold = false;
      matchString = test.reportingName + "\t" + test.portNo + "\t";
      String key = (String)e.nextElement();
      EgResultSet results = (EgResultSet)test.results.get(key);
      if (results == null) continue;
      int sep = results.index.indexOf(siteAndInfoSeparator);
      if (sep < 0) continue;
      String site = results.index.substring(0, sep);
      String info = results.index.substring(sep+1);
      boolean isWildcard = false;

      // An info of "++" or "++*", or one whose text from the first '+' onward is one of these
      // (such as "x++"), is a wildcard; wildcard rows still take their alarm policies but get "-1"
      // thresholds.
      if ((info.equals("++")) || (info.equals("++*"))) {
        isWildcard = true;
      } else {
        String infoWildcard = info.substring(info.indexOf("+"));
        if ((infoWildcard.equals("++")) || (infoWildcard.equals("++*"))) {
          isWildcard = true;
        }
      }
      
      // For global-threshold tests the info minus its first character is looked up in the
      // "info=description" entries: a case-insensitive exact match wins, else the first pattern
      // match found through EgUtilities.isMatch. The chosen description becomes a one-line
      // threshold list. Pattern candidates sit in a Hashtable, so when several patterns match,
      // which one wins is not fixed.
      if (!isWildcard) { 
        if (isGlobalThresholdTest) {
          try {
            String infoName = info.substring(1);
            if ((globalDescThresholds != null) && (globalDescThresholds.size() > 0)) {
              int totalThresholds = globalDescThresholds.size();
              boolean foundExactMatch = false;
              boolean foundRegexpMatch = false;
              Hashtable hashForAllThresholds = new Hashtable();
              for (int j = 0; j < totalThresholds; j++) {
                String thresholdAvailable = (String)globalDescThresholds.get(j);
                if ((thresholdAvailable == null) || (thresholdAvailable.length() == 0)) continue;
                int indexOfEquals = thresholdAvailable.indexOf("=");
                String threshInfo = thresholdAvailable.substring(0, indexOfEquals);
                String threshDesc = thresholdAvailable.substring(indexOfEquals+1);
                threshInfo = EgUtilities.decodeSecurityChar(threshInfo);
                if (infoName.equalsIgnoreCase(threshInfo) && (threshDesc != null) && (threshDesc.length() > 0)) {
                  Vector onlyOneThreshold = new Vector();
                  onlyOneThreshold.add(threshDesc);
                  thresholds = onlyOneThreshold;
                  foundExactMatch = true;
                  break;
                }
                hashForAllThresholds.put(threshInfo, threshDesc);
              }
              if (foundExactMatch == false) {
                Enumeration eReg = hashForAllThresholds.keys();
                while (eReg.hasMoreElements()) {
                  String thresholdForInfo = (String)eReg.nextElement();
                  String threshDesc = (String)hashForAllThresholds.get(thresholdForInfo);
                  if (EgUtilities.isMatch(infoName, thresholdForInfo)) {
                    Vector onlyOneThreshold = new Vector();
                    onlyOneThreshold.add(threshDesc);
                    thresholds = onlyOneThreshold;
                    foundRegexpMatch = true;
                    break;
                  }
                }
              }
              if ((foundExactMatch == false) && (foundRegexpMatch == false)) {
                thresholds = copyOfThresholds;
              }
            }
          } catch (Exception ee) {
            thresholds = copyOfThresholds;
            // try to download threshods
            if ((parent.thresholder != null) && (parent.thresholder.startWork == false)) {
              long tm = System.currentTimeMillis(); 
              if ((tm - parent.thresholder.lastInterruptTime) > (5L*EgConfigInfo.msecPerMin)) {
                System.out.println("EgTester: To thresholder sync "+(new Date()));
                // startWork is checked again under syncFlag, so when several testers reach here
                // together only one of them interrupts the thresholder.
                synchronized (parent.thresholder.syncFlag) {
                  System.out.println("EgTester: In thresholder sync "+(new Date()));
                  if (parent.thresholder.startWork == false) {
                    parent.thresholder.startWork = true;
                    parent.thresholder.lastInterruptTime = tm;
                    parent.thresholder.resetThresholdTimes();
                    parent.thresholder.isInterrupted = true;
                    parent.thresholder.interrupt();
                  } 
                  System.out.println("EgTester: After thresholder sync "+(new Date()));
                }
              }
            }
          }
        } else {
          thresholds = copyOfThresholds;
        }
      } 
      matchString = test.reportingName + "\t" + test.portNo + "\t";
      // The key is "reportingName, port, site, info", each followed by a tab and lowercased; a
      // threshold line matches when its lowercased text starts with it.
      matchString = (matchString + site + "\t" + info + "\t").toLowerCase();
      int countTokens = 0;
      
      for (int i = 0, n = thresholds.size(); i < n; i++)  {
        String line = (String)thresholds.get(i);
        // Per-descriptor format: five leading fields, then two threshold strings per measure
        // (stored into descrThreshold2 then descrThreshold1), then one policy per measure, for 3 ×
        // measures tokens in total. The first line with the right count wins; a wrong count prints
        // CHECK and moves on to the next line.
        if ((!isGlobalThresholdTest) && (!parent.isDesktopAgent())) {
            if (line.toLowerCase().startsWith(matchString)) {
                StringTokenizer st = new StringTokenizer(line, "\t");
                st.nextToken(); //reporting name
                st.nextToken(); // port no
                st.nextToken(); // site
                st.nextToken(); // info
                st.nextToken();
                if ((outputFieldNames != null) && ((st.countTokens() != (3 * outputFieldNames.length)))) {
                    System.err.println("CHECK "+st.countTokens() + " "+outputFieldNames.length);
                    continue;
                }
                if (outputFieldNames == null) continue;
                assertedThreshold = true;
                matchedThreshold = true;

                for (int k = 0; k < outputFieldNames.length; k++) {
                    descrThreshold2[k] = st.nextToken();
                    descrThreshold1[k] = st.nextToken();
                    if (isWildcard) {
                        descrThreshold1[k] = "-1";
                        descrThreshold2[k] = "-1";
                    } 
                }
                for (int k = 0; k < outputFieldNames.length; k++) {
                    String tok = st.nextToken();
                    // A policy is "NULL", which gives duration 0 and frequency 0, or
                    // "duration,frequency", where "3,5" gives duration 3 and frequency 5. A policy
                    // without a comma ends the whole method at once, skipping the remaining
                    // descriptors and the retry step.
                    if (tok.equals("NULL")) {
                        duration[k]  = 0; 
                        frequency[k]  = 0; 
                    } else {
                        int indexOfDuration = tok.indexOf(",");
                        if (indexOfDuration < 0) return;
                        duration[k] = Integer.parseInt(tok.substring(0, indexOfDuration));
                        frequency[k] = Integer.parseInt(tok.substring(indexOfDuration+1));
                    }
                }
                results.initializeThresholds(outputFieldNames, descrThreshold1, descrThreshold2, duration, frequency);
                break;
            }
        } else {
            StringTokenizer st = new StringTokenizer(line, ",");
            countTokens = st.countTokens();
            if (outputFieldNames.length != countTokens) continue;
            assertedThreshold = true;
            matchedThreshold = true;

            for (int k = 0; k < outputFieldNames.length; k++) {
                String token1 = st.nextToken();
                StringTokenizer st1 = new StringTokenizer(token1, ":");
                if (st1.countTokens() != 6) return;
                st1.nextToken(); //metric
                st1.nextToken();
                descrThreshold2[k] = st1.nextToken();
                descrThreshold1[k] = st1.nextToken();
                if (isWildcard) {
                  descrThreshold1[k] = "-1";
                  descrThreshold2[k] = "-1";
                } 
                String token2 = st1.nextToken();
                int indexOfDuration = token2.indexOf("#");
                if (indexOfDuration < 0) return;
                duration[k]  = Integer.parseInt(token2.substring(0, indexOfDuration).trim()); 
                frequency[k]  = Integer.parseInt(token2.substring(indexOfDuration+1).trim()); 
            }
            results.initializeThresholds(outputFieldNames, descrThreshold1, descrThreshold2, duration, frequency);
            break;
        }
      }
      // Only non-wildcard descriptors that matched no line reach here. The text after
      // infoFieldSeparator becomes the attribute string, and the per-measure attributes are read
      // as threshold2 at [1], threshold1 at [2], and an alarm-policy key at [3].
      if ((!matchedThreshold) && (!isWildcard) && (!parent.isDesktopAgent()) && (!isGlobalThresholdTest)) {
          // fall back to the threshold attributes of this descriptor
          boolean newThresholds = true;
          boolean oldThresholds = true;

          int delimInfo = info.indexOf(EgConfigInfo.infoFieldSeparator);
          String attributes = info.substring(delimInfo+1).trim();
          info = info.substring(0, delimInfo);
          String []policies = new String[outputFieldNames.length];
          ArrayList output = thresholdInfo.getThresholdAttributes(test.entity, test.reportingName, test.portNo, info, attributes, 1);
          for (int i = 0; i < outputFieldNames.length; i++) {
            String []thresholdAttributes = (String []) output.get(i);
            if ((thresholdAttributes == null) || (thresholdAttributes.length <= 0)) {
              continue;
            }
            // If "sqc" appears after the start of either threshold string, nothing is applied for
            // this descriptor and needRetry schedules another attempt.
            if ((thresholdAttributes[1].indexOf("sqc") > 0)) {
              newThresholds = false;
              break;
            } else if ((thresholdAttributes[2].indexOf("sqc") > 0)) {
              oldThresholds = false;
              break;
            }
            descrThreshold2[i] = thresholdAttributes[1];
            descrThreshold1[i] = thresholdAttributes[2];
            policies[i] = thresholdInfo.getAlarmPolicy(thresholdAttributes[3]);
          }
          if (newThresholds && oldThresholds) {
            for (int i = 0; i < outputFieldNames.length; i++) {
              String p = policies[i];
              if ((p == null) || p.equals("NULL")) {
                duration[i]  = 0; 
                frequency[i]  = 0; 
              } else {
                int indexOfDuration = p.indexOf(",");
                if (indexOfDuration < 0) return;
                duration[i] = Integer.parseInt(p.substring(0, indexOfDuration));
                frequency[i] = Integer.parseInt(p.substring(indexOfDuration+1));
              }
            }
            results.initializeThresholds(outputFieldNames, descrThreshold1, descrThreshold2, duration, frequency);
          } else {
            needRetry = true;
          }
        }
    }

    // Restores the full list that the global matching may have replaced for a single descriptor.
    thresholds = copyOfThresholds;
    if (!assertedThreshold || needRetry) {
      long tm = System.currentTimeMillis();
      long num = EgConfigInfo.thresholdRetryPeriod;
      nextUpdateTime = tm+num;
    }
  }

 /**
  * Reads the entity's threshold file under the per-entity lock and returns false if reading fails,
  * leaving the previous lists in place. Per-descriptor testers keep lines "start\tend\tline" whose
  * start and end span the current UTC date, and track the smallest end among them. Global testers
  * take the first non-blank line as the threshold line and the remaining lines as descriptor
  * entries. Desktop agents keep every non-blank line.
  */
 private boolean getThresholdsForTester() {
  Vector thresholdsV = new Vector();
  Vector globalThresholdsV = new Vector();
  boolean success = true;

  StringBuilder sBuilder = new StringBuilder();
  thresholdFileName = sBuilder.append(configInfo.egAgentThresholdDir).append(entity).toString();

  long now = dateInfo.egetUTCDate(); 

  Vector thresholdSync   = (Vector)threshFileSync.get(entity);
  if (thresholdSync == null) {
     synchronized (threshFileSync) {
       thresholdSync  = (Vector)threshFileSync.get(entity);
       if (thresholdSync == null) { 
         thresholdSync = new Vector();
         threshFileSync.put(entity, thresholdSync);
       }
     }
  }

  long minEnd = 0;
  boolean isGlobalThresholdTest = isGlobalThresholdTest(entity);
  synchronized (thresholdSync) {
    FileInputStream fis = null;
    BufferedReader fr = null;
    try
    {
      fis = new FileInputStream(thresholdFileName);
      fr = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
      String thresholdLine = null;
      if ((!isGlobalThresholdTest) && (!parent.isDesktopAgent())) {
        // each line: start time, end time, threshold line
        while ((thresholdLine = fr.readLine()) != null) {
          int index = thresholdLine.indexOf("\t", 0);
          if (index < 0) continue;
          int index1 = thresholdLine.indexOf("\t", index+1);
          if (index1 < 0) continue;
          String start = thresholdLine.substring(0, index);
          String end = thresholdLine.substring(index+1, index1);
          String line = thresholdLine.substring(index1+1);
          // A non-numeric start or end throws, which fails the whole read; lines with fewer than
          // two tabs are skipped instead.
          long st = Long.parseLong(start);
          long en = Long.parseLong(end);
          if ((st <= now) && (en >= now)) {
            // Example: active lines ending at 800 and 1000 give minEnd 800, so the thresholds are
            // reloaded once the first of them expires.
            if (minEnd != 0) {
              minEnd = ((minEnd > en) ? en : minEnd);
            } else {
              minEnd = en;
            }
            thresholdsV.add(line);
          } // else ignore this line  
        }
      } else if (isGlobalThresholdTest) {
        int fileLineNum = 0;
        while ((thresholdLine = fr.readLine()) != null) {
          thresholdLine = thresholdLine.trim();
          if (thresholdLine.length() == 0) continue;
          if (fileLineNum == 0) {
            thresholdsV.add(thresholdLine);
          } else if (fileLineNum > 0) {
            globalThresholdsV.add(thresholdLine);
          }
          fileLineNum++;
        }
      } else {
        while ((thresholdLine = fr.readLine()) != null) {
          thresholdLine = thresholdLine.trim();
          if (thresholdLine.length() == 0) continue;
          thresholdsV.add(thresholdLine);
        }
      }
      fr.close();
    }
    catch (Exception e)
    {
      try {
        if (fr != null) fr.close();
        if (fis != null) fis.close();
      } catch (Exception ex) {
      } 
      success = false;
    }

  }
  if (!success) return success;

  thresholds = thresholdsV;
  globalDescThresholds = globalThresholdsV;
  copyOfThresholds = thresholds;

  // An empty result overrides the minEnd schedule with the retry period, so the file is read again
  // sooner.
  if (minEnd > 0) nextUpdateTime = minEnd;
  if (thresholds.size() <= 0) {
    long tm = System.currentTimeMillis();
    long num = EgConfigInfo.thresholdRetryPeriod;
    nextUpdateTime = tm+num;
  }
  return success;
  } 


  /**
   * Picks a period between 0.9 and 1.1 times the input using the parent's random value; for 300
   * with a random value of 0.5: 270 + 0.5 × 60 = 300.
   */
  public long getNextPeriod(int period) 
  {
    double one = period*onePlus;
    double two = period*oneMinus;
    double rnd = parent.getRandom();
    return (int)(two+rnd*(one-two)); 
  }

  /**
   * Deletes the file if it exists; the result of delete is not checked.
   */
  public void removeFile(String fname) throws IOException
  {
    File file = new File (fname);
    if (file.exists()) file.delete();
  }
  /**
   * Drops the first numLines lines by writing the rest to fname + "_tmp", copying that back over
   * fname, and deleting the temporary file; with 5 lines and numLines 2, 3 lines remain, and
   * numLines of 0 or less keeps everything.
   */
  private void removeLinesFromFile(String fname, int numLines) throws IOException
  {
    String wfname = fname+"_tmp";
    File file = new File (wfname);
    PrintWriter pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"), true);
    BufferedReader br = null;
    int totalLines = 0;
    br = new BufferedReader(
              new InputStreamReader(
                  new FileInputStream(fname), "UTF-8"));
    String line = null;
    while ((line = br.readLine()) != null)
    {
      if (totalLines >= numLines) {
        pw.println(line);
      }
      totalLines++;
    }
    pw.close();
    br.close();
    br = null;
    fileCopy(wfname, fname);
    removeFile(wfname);
  }
  /**
   * Overwrites the second file with the first one line by line; errors are printed, not thrown, so
   * a failed copy leaves the caller unaware.
   */
  private void fileCopy(String fname1, String fname2)
  {
    try {
    BufferedReader fr = new BufferedReader(new InputStreamReader (new FileInputStream(fname1), "UTF-8"));
    PrintWriter pw  = new PrintWriter(new OutputStreamWriter(new FileOutputStream(fname2), "UTF-8"));
    String line = null;
    while ((line = fr.readLine()) != null) {
      pw.println(line);
    }
    fr.close();
    pw.close();
    } catch (Exception e) {
        e.printStackTrace();
    }
  }

  /**
   * Counts lines by reading the whole file as UTF-8.
   */
  private int getLineCount(String fname) throws IOException
  {
    BufferedReader br = new BufferedReader(new InputStreamReader (new FileInputStream(fname), "UTF-8"));
    int totalLines = 0;
    while (br.readLine() != null) totalLines++;
    br.close();
    br = null;
    return totalLines;
  }

  public void initializeEgTester(boolean setIpAddress)
  {
    this.setIpAddressesForTests = setIpAddress;
    initializeEgTester();
  }

  /**
   * Staggers the tester's start. Entities ending in "_cf" or "_cf_ex" get a delayed start time
   * recorded. The tester suspends for up to one minute, then waits until the thresholder lists the
   * entity; after one minute it wakes an idle thresholder and stops waiting. It then waits until
   * the current time passes the parent's last update, so the first updateTester call sees no
   * change.
   */
  public void initializeEgTester()
  {
    if (entity.endsWith("_cf") || entity.endsWith("_cf_ex")) {
      // getTesterSleepPeriod2 gives 0.86 to 1.4 times the delay: for 100000 ms, 80000 + 0.1 ×
      // 60000 = 86000 at the least.
      long initDelay = EgTester.getTesterSleepPeriod2(parent.cfDelayTime);
      delayTimeHash.put(entity, new Long(initDelay+EgMainAgent.agentStartTime));
    }
    idDigestStr = parent.idDigestStr;

    long workingTimeout = (long)(60*1000*parent.getRandom());
    System.out.println ("Suspending " + entity + " for " + workingTimeout);
    suspendTesterForPeriod(workingTimeout);

    long curTime = System.currentTimeMillis();
    while ((parent.thresholder == null) || (parent.thresholder.tests == null)
           || (parent.thresholder.tests.size() == 0)
           || (parent.thresholder.tests.indexOf(entity) < 0)) {
        if ((parent.thresholder != null) && (parent.thresholder.tests != null)
            && ((System.currentTimeMillis() - curTime) > EgConfigInfo.msecPerMin)) {
          synchronized (parent.thresholder.syncFlag) {
            System.out.println ("Start work of thresholder is " + parent.thresholder.startWork + " for " + entity);
            if (!parent.thresholder.startWork) {
              parent.thresholder.startWork = true;
              System.out.println("Interrupting thresholder in ..."+entity);
              parent.thresholder.interrupt();
              break;
            }
          }
        }

        workingTimeout = (long)(15*1000*parent.getRandom()); // randomize the interval with the thresholder
        System.out.println ("Suspending " + entity + " for " + workingTimeout);
        suspendTesterForPeriod(workingTimeout);
    } 
    
    // startTime has to reach parent.lastUpdateTime, otherwise updateTester would treat the first
    // cycle as a configuration change.
    startTime = System.currentTimeMillis();

    while (startTime < parent.lastUpdateTime) {
      workingTimeout = (long)(15*1000*parent.getRandom()); // randomize the interval with the thresholder
      System.out.println("Waiting for parent to start in "+entity);
      suspendTesterForPeriod(workingTimeout);
      startTime = System.currentTimeMillis();
    }
    if (entity.toLowerCase().startsWith("vmg")) {
      // Entities starting with "vmg" sleep a further 110400 to 240000 ms: 120000 × 0.8 = 96000,
      // plus at least 0.1 × 144000.
      workingTimeout = EgTester.getTesterSleepPeriod(120*1000L);
      try {
        Thread.currentThread().sleep(workingTimeout);
      } catch (Exception e) {
      }
    }
    System.out.println ("Starting tester " + entity + " ...");
  }

  public void outputResults(String data[], String site, String info)
  {
      outputResults(data, site, info, true);
  }

  /**
   * Reports pending disable requests for the tests, then appends the data rows, each prefixed with
   * the table name and '=', to the entity's data file. It also watches for rows that mix real
   * values with AG_NONE_STATE states and, if allowed, brings the thresholder's next download
   * forward.
   */
  public void outputResults(String data[], String site, String info,
                            boolean tryReinit)
  {
    PrintWriter pw=null;
    String mgrIPAddress,mgrPort;
    mgrIPAddress = parent.mgrIp;
    mgrPort   = parent.port;

    // A null array returns before disable reporting, while an empty array, checked below, returns
    // only after it.
    if (data == null) return;

    Vector infos = new Vector();
    Vector disableFlags = new Vector();

    Vector mgrIps = new Vector();
    Vector mgrPorts = new Vector();
    Vector agentTargets = new Vector();

    // Each test flagged with disableInfo has its target resolved, its infos queued for the manager
    // and recorded locally, and its flag cleared so it is reported only once.
    for (int i = 0; i < tests.length; i++) {
      if (tests[i] == null) continue;
      if (!tests[i].disableInfo) continue;

      getTargetAndInfo(tests[i]);

      String agentTarget = tests[i].target;
      ArrayList info1 = tests[i].infoList;
      if ((info1 == null) || (info1.size() == 0)) continue;
      mgrIps.add(mgrIPAddress);
      mgrPorts.add(mgrPort);
      agentTargets.add(agentTarget);
      infos.add(info1);
      disableFlags.add(new Boolean(tests[i].isFilter));

      reportDisableInfoLocally(tests[i]);
      tests[i].disableInfo = false;
    }

    if (mgrIps.size() > 0) {
      reportDisableInfo(mgrIps, mgrPorts, agentTargets, infos, disableFlags);
    }

    if ((data == null) || (data.length == 0)) {
     return;
    }

    boolean stateManagement = false;
    ArrayList outputData = new ArrayList();

    boolean isConfigTest = EgInstallInfo.isConfigTest(dbTableName);
    EgTesterInfo egTesterInfo = new EgTesterInfo("agent");

    for (int i = 0; i < data.length; i++) {
      // Rows holding an AG_NONE_STATE field are split into tabs. Rows with fewer than
      // measuresIndex fields or an odd field count are dropped, not written. Rows whose fourth
      // field is "++" or "++*" are written unchecked. Once stateManagement is true, the check is
      // skipped for the remaining rows.
      if (!isConfigTest && !stateManagement) {
        String agNoneState = "\t"+EgConfigInfo.AG_NONE_STATE;
        if ((data[i].indexOf(agNoneState+"\t") >= 0) || (data[i].endsWith(agNoneState))) {
          StringTokenizer stk = new StringTokenizer(data[i], "\t");
          int fieldNum = stk.countTokens();
          if ((fieldNum < measuresIndex) || ((fieldNum % 2) != 0))
            continue;
          String toks[] = new String[fieldNum];
          for (int j = 0; j < fieldNum; j++) {
                toks[j] = stk.nextToken();
          }
          if ((fieldNum > 3) && (toks[3].equals("++") || toks[3].equals("++*"))) {
            outputData.add(dbTableName + "=" + data[i]);
            if (debug) {
              System.out.println(dbTableName+ " " + data[i]);
            }
            continue;
          }
          boolean nextNotNone = false;
          boolean nextIsNone  = false;
          // Fields from measuresIndex on are read as value and state pairs; stateManagement needs
          // at least one value other than "-5" and at least one state equal to AG_NONE_STATE.
          for (int j = measuresIndex; j < fieldNum; j++) {
            String temp = toks[j];
            if ((!nextNotNone) && (!temp.equals("-5"))) nextNotNone = true; 
            j++;
            if (j >= fieldNum) continue;
            if ((!nextIsNone) && (toks[j].equalsIgnoreCase(EgConfigInfo.AG_NONE_STATE))) nextIsNone = true;
          }
          if (nextNotNone && nextIsNone) {
            stateManagement = true;
          }
        }
      }
      outputData.add(dbTableName + "=" + data[i]);
      if (debug) {
        System.out.println(dbTableName+ " " + data[i]);
      }
    }

    // The next download is moved to the last download plus the retry period, or to now plus five
    // minutes if that time has passed, but only when this is earlier than the time already set; an
    // idle thresholder is then woken.
    if (stateManagement && tryReinit) {
       long nextUpdate = parent.thresholder.getNextDownloadOfTest(entity); 
       long lastDownload = parent.thresholder.getLastDownloadOfTest(entity);
       if ((nextUpdate < 0) || (lastDownload < 0)) {
         // do nothing
       } else {
         long curTime = System.currentTimeMillis();
         long newTime = EgConfigInfo.thresholdRetryPeriod+lastDownload;
         if (newTime <= curTime) {
           newTime = curTime+5L*EgConfigInfo.msecPerMin;
         }
         if (nextUpdate > newTime) {
           parent.thresholder.setNextDownloadOfTest(entity, newTime);
           synchronized (parent.thresholder.syncFlag) {
             if (parent.thresholder.startWork == false) {
               long tm = System.currentTimeMillis();
               parent.thresholder.startWork = true;
               parent.thresholder.lastInterruptTime = tm;
               parent.thresholder.isInterrupted = true;
               parent.thresholder.interrupt();
             }
           }
         }
       }
    }

    Vector dataSync   = (Vector)dataFileSync.get(entity);
    if (dataSync == null) {
        synchronized (dataFileSync) {
           dataSync  = (Vector)dataFileSync.get(entity);
           if (dataSync == null) { 
             dataSync = new Vector();
             dataFileSync.put(entity, dataSync);
           }
        }
    }

    int size = outputData.size();
    ArrayList al = new ArrayList();
    // Whole lines are encrypted when required, and any line for which encryption returns null is
    // left out.
    if (EgMainAgent.isEncryptionRequired) {
        for (int i = 0; i < size; i++) {
              String pc = EgCrypt.encrypt((String)outputData.get(i));
              if (pc != null) {
                al.add(pc);
              }
        }
        outputData = al;
    }

    // Appending happens under the per-entity lock, with inSync set while it runs; if the file
    // cannot be opened, the rows are discarded after an error message.
    synchronized (dataSync) {
      inSync = true;
      try {
        pw  = new PrintWriter(new OutputStreamWriter(new FileOutputStream(agentDataFile, true), "UTF-8"));
       } catch (Exception e) {
        System.err.println ("Cannot open output file "+ agentDataFile + " " +e.toString());
        inSync = false;
        return;
       }
       try {
         boolean encryptedDescriptor = egTesterInfo.isEncryptedDescriptor(entity);
         for (int i = 0; i < size; i++) {
           String line = ((String)outputData.get(i)).toString();
           // For encrypted descriptors the fourth token is encrypted before the line is rebuilt
           // with tabs; StringTokenizer returns no empty tokens, so consecutive tabs collapse into
           // one in the written line.
           if (encryptedDescriptor) {
             StringTokenizer st = new StringTokenizer(line,"\t");
             int fld=0;
             String newLine = "";
             while(st.hasMoreTokens()) {
                 String tok = st.nextToken();
                 if (tok != null && tok.length() > 0) {
                     if (fld == 3) {
                         tok = EgCrypt.encrypt(tok);
                     }
                     if (newLine.length() > 0) {
                         newLine += ("\t"+tok);
                     } else {
                         newLine = tok;
                     }
                 }
                 fld++;
             }
             pw.println(newLine);
           } else {
             pw.println(line);
           }
         }

         pw.close(); pw = null;
       } catch (Exception e) {
         e.printStackTrace();
         try {
           if (pw != null) {
             pw.close();
           }
         } catch (Exception ee) {
         } finally {
             pw = null;
         }
       }
    }
    inSync = false;
  }

  /**
   * Splits at the first '#': "web#+info" gives ["web", "+info"]; a key without '#' gives null.
   */
  public String[] getSiteAndInfo(String key)
  {

    String []siteAndInfo = new  String[2];
    int index    = key.indexOf(siteAndInfoSeparator);
    if (index < 0) {
      return null;
    } else {
      siteAndInfo[0] = key.substring(0, index);
      siteAndInfo[1] = key.substring(index+1);
    }
    return siteAndInfo;
  }

  /**
   * Returns null here; subclasses may override it.
   */
  public String[] checkForUniqueInternalTests(EgTest tests[])
  {
    return null;
  }

  /**
   * Has no effect here; subclasses may override it.
   */
  public void verifyResults(String infoName, String siteName, EgTest tests[], ArrayList output, String what, String []data)
  {
  }

  /**
   * Sleeps for the interval with startWork cleared, in chunks no shorter than minimumSleep, and
   * returns early once another thread sets startWork. Interrupts are ignored and the remaining
   * time is recomputed from the fixed end time. A full wait sets startWork back to true; an
   * interval of zero or less does so at once.
   */
  public void suspendTesterForPeriod(long interval) {
      long endTime = System.currentTimeMillis() + interval;
      synchronized (syncFlag) {
        startWork = false;
      }
      while(interval > 0L) {
          if (interval < minimumSleep) interval = minimumSleep;
          try {
              Thread.currentThread().sleep(interval);
          } catch (InterruptedException e) {
          }
          if (startWork) return;
          interval = endTime-System.currentTimeMillis();
      }
      synchronized (syncFlag) {
        startWork = true;
      }
  }

  /**
   * Polls the connection thread every 100 ms until it reports done, which returns true. The limit
   * is getResponseCodeTimeout, multiplied by timeoutFactor / 10 when that integer quotient is
   * positive: a factor of 1 keeps the base limit and 25 doubles it. A negative elapsed time also
   * ends the wait. On timeout the thread is interrupted and stopped, and false is returned.
   */
  private boolean checkForTimeout(ConnectionThread thread, int timeoutFactor) {
    long getResponseCodeTimeout = configInfo.getResponseCodeTimeout;

    int timeout = timeoutFactor/10;
    if (timeout > 0) {
      getResponseCodeTimeout *= timeout;
    }
    long sleepSeconds = 100;
    long sum = 0;
    long diff;

    while (true) {
      long startTime = System.currentTimeMillis();
      suspendTesterForPeriod(sleepSeconds);
      if (thread.done == true) return true;
      long end = System.currentTimeMillis();
      diff = end - startTime;
      sum += diff;
      if ((sum >= getResponseCodeTimeout) || (diff < 0)) break;
      if (sleepSeconds > getResponseCodeTimeout - sum) 
          sleepSeconds = getResponseCodeTimeout - sum;
      if (sleepSeconds > 0) continue;
      break;
    }
    thread.interrupt();
    Thread.yield();
    thread.stop();
    return false;
  }

  /**
   * Posts a disable request for one descriptor to the manager's disable servlet, through the
   * parent's proxy when one is set. The body lines are the agent IP, the id digest, "DisableTest",
   * and "reportingName:info:port:target:entity". Success needs a 2xx code and non-empty response
   * data within the timeout.
   */
  public boolean disableTest(EgTest testForDisable, String target, String info,
                             String policy, String mgrVersion)
  {
    String mgrIPAddress = parent.mgrIp;
    String mgrPort = parent.port; 
    String url_fld = testForDisable.reportingName + ":" + 
                              info+ ":"+
                              testForDisable.portNo +":"+
                              target + ":"+
                              entity;
    PrintWriter pw = null;
    URL url = null;
    StringBuilder csb = new StringBuilder();
    csb.append(EgInstallInfo.urlPrefix).append("//").append(mgrIPAddress);
    csb.append(":").append(mgrPort);
    csb.append(configInfo.egMgrUrl).append("com.eg.EgDisableServlet");
    String controlUrl = new String(csb.toString());

    try
    {
       url = new URL(controlUrl);
    }
    catch (MalformedURLException e)
    {
       String s = "Invalid url "+controlUrl;
       logToErrorFile("ERROR",entity,s);
       return false;
    }

    try
    {
      HttpURLConnection connection = null;
      if (parent.isProxySet) {
          int proxyPort = 0;
          try {
              if (parent.proxyPort != null) {
                  // A proxy port that cannot be parsed leaves port 0 in the proxy address.
                  proxyPort = Integer.parseInt(parent.proxyPort.trim());
              }
          } catch (Exception eex) {
          }
          InetSocketAddress addr = new InetSocketAddress(parent.proxyHost, proxyPort);
          Proxy proxy = new Proxy(Proxy.Type.HTTP, addr);
          connection = (HttpURLConnection)url.openConnection(proxy);
      } else { 
          connection = (HttpURLConnection)url.openConnection();
      }
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setDoInput(true);
      connection.setRequestProperty("Content-Type", "text/html;charset=UTF-8");

      ArrayList al = new ArrayList();
      al.add("Ip="+ipStr);
      al.add(idDigestStr);
      al.add("DisableTest");
      al.add(url_fld);

      ConnectionThread cThread = new ConnectionThread(connection, false, al);

      ArrayList responseData = null;
      boolean done = false;
      int responseCode=0;
      done = checkForTimeout(cThread, 1);
      if (done) {
        responseData = cThread.data;
        responseCode = cThread.code;
      }

      cThread  = null;
      if (!done) return false;

      if (responseCode >= 200 && responseCode < 300) {
        if (responseData != null && responseData.size() != 0) {
            return true;
        }
      }
      logToErrorFile("Warn",entity, "URL Connection returned bad response; Error Code "+responseCode+" data "+responseData);
      return false;
   }
   catch (Exception e)
   {
        e.printStackTrace();
        System.err.println("Upload problem "+entity+" : "+e.toString());
        if (pw != null) pw.close();
        return false;
   }
  }

  /**
   * Builds a DisableInfoThread with the collected vectors, then pauses the calling tester for five
   * seconds; it returns true in every case.
   */
  public boolean reportDisableInfo(Vector mgrIps, Vector mgrPorts, Vector agentTargets, Vector infos, Vector disableFlags) {
    DisableInfoThread dThread = new DisableInfoThread(mgrIps, mgrPorts, agentTargets, infos, 
                                                      disableFlags, entity,  parent, this);
    boolean processed = true;

    try {
      Thread.currentThread().sleep(5000L);
    } catch (Exception e) {
    }

    return processed;
  }

  /**
   * Looks through the agents ini file for a variable "ip:x:path" where ip followed by path equals
   * the entity, reporting name, and ":port" (unless the port is "NULL") and ":sid" (when present).
   * On a match the full variable name becomes the test's target, and infos is cut at its last
   * comma. The break leaves only the inner loop, so a match under a later subject cuts infos
   * again.
   */
  public void getTargetAndInfo(EgTest test) {
    String agentsFile = configInfo.getAgentsFile(whoami);
    IniFile iniFile = new IniFile(agentsFile);
    String[] agentSubjects = iniFile.getSubjects();

    if ((agentSubjects == null) || (agentSubjects.length == 0)) return;

    for (int subject = 0; subject < agentSubjects.length; subject++) {
      String[] fieldNames = iniFile.getVariables(agentSubjects[subject]);
      if ((fieldNames == null) || (fieldNames.length == 0)) continue;

      String entityNamePath = null;
      String ipAddr = null;
      String targetStr = entity + test.reportingName;
      if (!test.portNo.equals("NULL")) targetStr += (":" + test.portNo);
      if ((test.sid != null) && (test.sid.length() != 0)) targetStr += (":" + test.sid);
      for (int field = 0; field < fieldNames.length; field++) {
        String fname = fieldNames[field];
        int index = fname.indexOf(":");
        if (index < 0) continue;

        ipAddr = fname.substring(0, index);
        fname = fname.substring(index+1);
        index = fname.indexOf(":");
        if (index < 0) continue;

        entityNamePath = fname.substring(index+1);
        if ((ipAddr+entityNamePath).equals(targetStr)) {
           int lastIndex = test.infos.lastIndexOf(",");
           if (lastIndex >= 0) {
             test.infos = test.infos.substring(0, lastIndex);
             test.target = fieldNames[field];
           } else {
             test.target = fieldNames[field];
           }
           break;
        }
      }
    }
  }

  /**
   * Marks each distinct info of the test as "disabled" in the test info ini file, under the key
   * "target#info" and the agents subject whose variable equals the test's target. Filter tests and
   * two named EJB entities are skipped. The file is saved even when nothing was set.
   */
  public void reportDisableInfoLocally(EgTest test) {
     if (test.isFilter) return;
     if (test.entity.equals("WebLogicEjbTest")) return;
     if (test.entity.equals("WsEjbTest")) return;

     String agentsFile = configInfo.getAgentsFile(whoami);
     IniFile iniFile = new IniFile(agentsFile);

     String[] agentSubjects = iniFile.getSubjects();
     if ((agentSubjects == null) || (agentSubjects.length == 0)) return;

     String threshInfoFile = configInfo.getTestInfoFile(whoami);
     IniFile iniFile1 = new IniFile(threshInfoFile, true);
     for (int subject = 0; subject < agentSubjects.length; subject++) {
      String[] fieldNames = iniFile.getVariables(agentSubjects[subject]);
      if ((fieldNames == null) || (fieldNames.length == 0)) continue;

      for (int field = 0; field < fieldNames.length; field++) {
         if (fieldNames[field].equals(test.target)) {
           ArrayList infos = tokenizeInfo(test.infos);
           if ((infos == null) || (infos.size() == 0)) continue;
           for (int infoIndex = 0; infoIndex < infos.size(); infoIndex++) {
             String info = (String)infos.get(infoIndex);
             String key = fieldNames[field] + "#" + info;
             iniFile1.setValue(agentSubjects[subject], key, "disabled");
           }
         }
      }
     }
     iniFile1.saveFile();
  }

  /**
   * Splits on commas, trims each name, and keeps the first occurrence of each in order: "a, b,a"
   * gives [a, b], and a null or empty string gives an empty list.
   */
  private ArrayList tokenizeInfo(String info) {
    ArrayList infoList = new ArrayList();
    if ((info == null) || (info.length() == 0)) return infoList;

    String infoTemp;
    StringTokenizer infoNames = new StringTokenizer(info, ",");
    int totalNames = infoNames.countTokens();
    if (totalNames < 1) return infoList;
    while (infoNames.hasMoreTokens()) {
      infoTemp = (infoNames.nextToken()).trim();
      if (infoList.indexOf(infoTemp) < 0) {
        infoList.add(infoTemp);
      }
    }
    return infoList;
  }

  // Returns a value in [0.1, 1.0) derived from the millisecond part of the current time.
  public static double getRandom() {

  double curTime = (System.currentTimeMillis())%1000L;
  double rand = 0.001*curTime;
  // Example: 50 ms past the second gives 0.05, which is raised to 0.1; 999 ms gives 0.999. Calls
  // within the same millisecond return the same value.
  if (rand < 0.1) rand = 0.1;
  return rand;
  }

  /**
   * Spreads the interval between 0.8 and 2.0 times; because getRandom is at least 0.1, 1000 gives
   * at least 800 + 0.1 × 1200 = 920.
   */
  public static long getTesterSleepPeriod(long interval) {
    double fuzzFactor = 2.0;
    double minFuzzFactor = 0.8;
    double one = ((double)interval)*fuzzFactor;
    double two = ((double)interval)*minFuzzFactor;
    double rnd = getRandom();
    return (long)(two+rnd*(one-two)); 
  }

  /**
   * Same formula with a 1.4 upper factor: for 1000 the result lies between 860 and just under
   * 1400.
   */
  public static long getTesterSleepPeriod2(long interval) {
    double fuzzFactor = 1.4;
    double minFuzzFactor = 0.8;
    double one = ((double)interval)*fuzzFactor;
    double two = ((double)interval)*minFuzzFactor;
    double rnd = getRandom();
    return (long)(two+rnd*(one-two)); 
  }
}
