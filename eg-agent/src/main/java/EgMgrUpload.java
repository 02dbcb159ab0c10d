/*
 * Sends the lines in the per-test data files of the agent data directory to the manager and acts
 * on its reply. The constructor loads settings and starts the thread. run then loops forever: it
 * chooses a sleep period, calls uploadToMgr, and either loops again at once when needToSleep
 * reports waiting data or sleeps a jittered period. uploadToMgr batches lines under per-file lock
 * objects shared through EgTester.dataFileSync, upload filters and sends each batch, and sent
 * lines are then cut from their files. uploadData compares reply timestamps with those held on the
 * parent agent, downloads changed files through getHttpFileFromMgr and wakes the threads that must
 * reload them.
 */
import com.eg.ConnectionThread;
import com.eg.EgConfigInfo;
import com.eg.EgCrypt;
import com.eg.EgDateInfo;
import com.eg.EgInstallInfo;
import com.eg.EgTesterInfo;
import com.eg.EgThresholdInfo;
import com.eg.EgManagerInfo;
import com.eg.IniFile;
import com.eg.downloadJarFile;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.zip.GZIPOutputStream;

public class EgMgrUpload extends Thread {

    /**
     * Both start at class-load time. lastUploadAttemptTime is refreshed just before each post in
     * uploadData. lastSuccessfulUploadTime is refreshed only after the manager answers 200 with a
     * non-empty reply.
     */
    public static long lastSuccessfulUploadTime = System.currentTimeMillis();
    public static long lastUploadAttemptTime = System.currentTimeMillis();
    /**
     * Timestamp from the most recent udtest entry in a reply whose value differed from
     * parent.downloadTestUpdateTime. The test download runs only while this value is greater than
     * that parent value.
     */
    public static long managerDownloadTime = 0;
    /**
     * Holds the elapsed milliseconds of the last uploadData exchange, measured from just before
     * the connection is opened until the reply is read. It starts at -5.
     */
    public static long lastUpdateTime = -5;
    /**
     * Current base sleep between rounds, in milliseconds. run sets it to the larger of the
     * findSleepPeriod result and minSleep, or to managerDownCheckTime (one minute) after a failed
     * round. findSleepPeriod recomputes from scratch whenever it equals managerDownCheckTime.
     */
    public static long sleepPeriod = 100 * 1000;
    public static long managerDownCheckTime = 1 * EgConfigInfo.msecPerMin;
    public long lastUpdated = System.currentTimeMillis();
    /**
     * minSleep is the floor for every sleep; the constructor replaces this 5 s default with the
     * tester's data upload period, raised to at least 6000 ms. maxSleep caps the value
     * findSleepPeriod derives.
     */
    public long minSleep = 5 * 1000;
    public long maxSleep = 10 * EgConfigInfo.msecPerMin;
    /**
     * findSleepPeriod divides the shortest measure period by this; the constructor replaces the
     * default 12 with tester.getMgrUploadSetting(). With a shortest period of 300000 and divisor
     * 12 the result is 25000.
     */
    private long divisor = 12;
    /**
     * Batch sizes in lines. uploadToMgr sends once a batch reaches maxBurst, and uses minBurst
     * while the last send has failed. run refreshes maxBurst from EgMainAgent.agentMaxBurst each
     * round.
     */
    private static int maxBurst = 25;
    private static int minBurst = 2;
    public static String urlString = "";
    EgMainAgent parent;
    public static String entity = new String("EgMgrUpload");
    private com.eg.EgConfigInfo myconfigInfo;
    /**
     * getNextPeriod spreads a sleep over plus or minus 10% of its base: with randomizeFactor 0.10,
     * onePlus is 1.1 and oneMinus is 0.9.
     */
    private static double randomizeFactor = 0.10;
    private static double onePlus = (1 + randomizeFactor),
            oneMinus = (1 - randomizeFactor);
    /**
     * Maps a data file's base name to the millisecond time of its last upload, or of the first
     * time it was seen alongside a _DD file. The DD hold in needToSleep, uploadToMgr and getLines
     * measures its delay from this value.
     */
    private Hashtable lastUploadTime = new Hashtable();
    private String mgrIp = "", threshFile = "", port = "";
    /**
     * Most lines kept in one data file; removeLinesFromFile cuts the oldest lines beyond it. run
     * refreshes it from EgMainAgent.maxLineCount each round.
     */
    private static long maxLineCount = 3000;
    private long lastCheckTime = 0;
    /**
     * Copy of parent.measurePeriodForTest from the last full computation. findSleepPeriod returns
     * the cached sleepPeriod while the parent's table still equals it.
     */
    private Hashtable measureTimes = new Hashtable();

    /**
     * Set once findSleepPeriod has derived a period from real measure periods; this class never
     * resets it.
     */
    public static boolean isRun = false;
    /**
     * Result of the most recent upload call. When false, the next uploadToMgr starts with
     * minBurst. run loops again without sleeping only if the latest round succeeded or this is
     * still true.
     */
    public boolean lastSuccess = true;
    /**
     * Interval between reloads of validTests in needToSleep. It is 45 s at first and is raised to
     * 150 s once the thresholds file yields a non-null test list.
     */
    private long threshTimeOut = 45 * 1000;
    public boolean isFirstTime = true;
    private com.eg.EgThresholdInfo threshInfo;
    /**
     * Names of tests whose data files may be uploaded. It is filled from the thresholds ini in the
     * constructor and in needToSleep, always with EgDummyTest added; files with other names are
     * left in place.
     */
    private List validTests = new ArrayList();
    /**
     * Per-license block lists, rebuilt at the start of each run round from eg_autoupgrade.ini.
     * While a block flag is true, upload drops the lines of the listed tests before sending.
     */
    private ArrayList userTests = new ArrayList();
    private boolean blockUserTests = false;
    private ArrayList enduserTests = new ArrayList();
    private boolean blockEUCUserTests = false;
    private ArrayList o365Tests = new ArrayList();
    private boolean blockO365Tests = false;
    IniFile upgradeIni = null;
    long lastThreshTime = 0;
    /**
     * The constructor turns this on when the manager version reaches the gzip-supported version.
     * run copies EgConfigInfo.useGzip into it only while it is true, so once off it stays off for
     * the life of the thread.
     */
    private boolean useGZIP = false;
    /**
     * Raw OLD_DATA settings, read once in run. blockOldData and logData become true when the
     * matching setting is yes or true, ignoring case.
     */
    String skipOldData = "";
    String logOldData = "";
    boolean blockOldData = false;
    boolean logData = false;
    static String DEFAULT_LOOKBACK_PERIOD = "0";

    /**
     * Look-back in whole days for old-data filtering: checkForOldData keeps a line when its age in
     * days is at most lookBackDateVal. A blank or non-numeric setting yields 0.
     */
    String lookBackDate = DEFAULT_LOOKBACK_PERIOD;
    int lookBackDateVal = 0;

    /**
     * Cluster-mode state shared by all instances: the helper, and the manager currently chosen to
     * receive uploads. Both are set in the constructor and changed on failover.
     */
    public static AgentClusterHelper agentClusterHelper = null;
    public static EgManagerInfo managerToReport = null;
    /**
     * Failover counters used when computeStateForOldData is true. uploadData switches manager only
     * on the third ConnectException within five minutes of the first one counted.
     */
    public static int noOfErrorsIn5Mins = 0;
    public static long timeSinceLastError = 0;
    public static boolean computeStateForOldData = false;
    /**
     * Limits WARN entries for bad replies in uploadData to one per logTimeout, which is five
     * minutes.
     */
    private static long lastLogTime = 0;
    private static long logTimeout = 5 * EgConfigInfo.msecPerMin;
    /**
     * Parses the timestamp field of a data line in checkForOldData, with the day first and the
     * year third.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
    EgDateInfo dateInfo = new EgDateInfo();
    /**
     * Milliseconds per day, used by checkForOldData to turn an age into whole days.
     */
    long perDay = 24 * 60 * 60 * 1000;
    /**
     * Size in bytes (30 MB) beyond which logOldData starts oldData.log over instead of appending.
     */
    int fileMaxSize = 30 * 1024 * 1024;
    /**
     * geoFileName is the geo listing the manager sends. geoLocalFileName keeps a copy of the last
     * listing acted on, and downloadGeoFiles compares the two to find added, changed and removed
     * XML files.
     */
    private static String geoFileName = EgInstallInfo.getInstallDir()
            + "/agent/config/eg_geomapxml.ini";
    private static String geoLocalFileName = EgInstallInfo.getInstallDir()
            + "/agent/config/eg_geolocalmapxml.ini";
    long maxConfigTestLength = 5 * 1024 * 1024; // default value[5 MB = 5 * 1024 * 1024].
    /**
     * Minutes checkForTimeout waits when a send or download is flagged as a config test; this
     * replaces the computed wait.
     */
    int maxConfigTestTimeout = 5; // default value = 5 minutes.

    String fileSeparator = System.getProperty("file.separator");
    /**
     * Byte size above which a data file is sent at once, even while its _DD file is still within
     * the DD hold. The constructor replaces it with the tester setting.
     */
    public long testDataMaxLengthWait = 25000; // default value = 25K = 25 * 1000.
    /**
     * uploadFailLogTimeOut and lastUploadFailLogWriteTime limit ERROR entries from failed uploads
     * in uploadData to one per five minutes.
     */
    public long uploadFailLogTimeOut = 5 * EgConfigInfo.msecPerMin;
    public static long lastUploadFailLogWriteTime = System.currentTimeMillis();

    /**
     * Reads the valid test list, the upload URL, the tester limits, the gzip choice and, in
     * cluster mode, the manager to report to, then starts the thread. start() is the last call, so
     * run never sees these fields unset.
     */
    public EgMgrUpload(EgMainAgent parent) {
        myconfigInfo = parent.configInfo;
        threshFile = EgInstallInfo.getInstallDir() + "/agent/config/eg_thresholds.ini";
        if (new File(threshFile).exists()) {
            if (threshInfo == null) {
                threshInfo = new EgThresholdInfo("agent");
            }
            String[] tests = threshInfo.getAllTests();
            if (tests == null) {
                validTests = new ArrayList();
            } else {
                validTests = new ArrayList(Arrays.asList(tests));
            }
        } else {
            validTests = new ArrayList();
        }
        // EgDummyTest is always kept valid, so its data file is uploaded whether or not the
        // thresholds file lists it.
        if (!validTests.contains("EgDummyTest")) {
            validTests.add("EgDummyTest");
        }
        lastThreshTime = System.currentTimeMillis();
        // urlString is a static copy of the base upload address. uploadData builds its own URL,
        // adding the hostName query parameter.
        urlString = new String(EgInstallInfo.urlPrefix + "//" + EgMainAgent.mgrIp
                + ":" + EgMainAgent.port + myconfigInfo.egMgrUrl + "com.eg.upload");
        EgTesterInfo tester = new EgTesterInfo("agent");
        minSleep = tester.getDataUploadPeriod();
        // A data upload period below 6000 ms from the tester settings is raised to 6000 ms.
        if (minSleep < 6000) {
            minSleep = 6000;
        }
        divisor = tester.getMgrUploadSetting();
        maxConfigTestLength = tester.getMaxConfigTestLength();
        maxConfigTestTimeout = tester.getMaxConfigTestTimeout();
        testDataMaxLengthWait = tester.getTestFileSizeToTransferB4DD();
        maxLineCount = (EgMainAgent.maxLineCount);
        mgrIp = EgMainAgent.mgrIp;
        port = EgMainAgent.port;
        // Gzip is used only when the manager's version is at least the first version that supports
        // it.
        if (tester.getManagerVersion() >= tester.getGZIPSupportedVersion()) {
            System.out.println("Using Gzip Compression while uploading data to eG Manager");
            useGZIP = true;
        }
        Object logFileObj = null;
        this.parent = parent;
        // In cluster mode a manager is taken from the helper; if it has none, the overload taking
        // the parent agent is asked instead. managerToReport may still be null, and uploadData
        // checks for that before each send.
        if (EgInstallInfo.isClusterSupported) {
            agentClusterHelper = AgentClusterHelper.getInstance();
            managerToReport = agentClusterHelper.getManagerToUpload();
            if (managerToReport == null) {
                managerToReport = agentClusterHelper.getManagerToUpload(parent);
            }
        }
        start();
    }

    /**
     * Prints the names in the data directory to standard output for diagnosis. A missing or empty
     * directory prints an empty list.
     */
    private void printFiles2() {
        ArrayList filesList = new ArrayList();
        String directory = myconfigInfo.egAgentDataDir;
        String[] filesInDirectory = new File(directory).list();
        if (filesInDirectory != null && filesInDirectory.length > 0) {
            for (int i = 0; i < filesInDirectory.length; i++) {
                filesList.add(filesInDirectory[i]);
            }
        }
        System.out.println("Files are " + filesList);
    }

    /**
     * Returns false when a valid test's non-empty data file should be sent now, and true when the
     * thread may sleep. A file may wait only if EgMainAgent.isDDB4Measure is set, a matching _DD
     * file exists, the file is no larger than testDataMaxLengthWait, and its DD hold has not
     * reached measureTimeOutForDD. A single file failing any of these returns false. As a side
     * effect it reloads validTests every threshTimeOut.
     */
    private boolean needToSleep() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastThreshTime > threshTimeOut) {
            if (new File(threshFile).exists()) {
                if (threshInfo == null) {
                    threshInfo = new EgThresholdInfo("agent");
                }
                String[] tests = threshInfo.getAllTests();
                if (tests == null) {
                    validTests = new ArrayList();
                } else {
                    validTests = new ArrayList(Arrays.asList(tests));
                    // After the first non-null test list is loaded, the reload interval grows from
                    // 45 s to 150 s. An empty or missing thresholds file keeps the shorter
                    // interval.
                    threshTimeOut = (long) 150000;
                }
            } else {
                validTests = new ArrayList();
            }

            if (!validTests.contains("EgDummyTest")) {
                validTests.add("EgDummyTest");
            }
            lastThreshTime = System.currentTimeMillis();
        }
        String directory = myconfigInfo.egAgentDataDir;
        String[] filesInDirectory = new File(directory).list();
        ArrayList failedTests = new ArrayList();
        ArrayList failedTestFileSizes = new ArrayList();
        ArrayList ddFiles = new ArrayList();
        if (filesInDirectory != null && filesInDirectory.length > 0) {
            for (int i = 0; i < filesInDirectory.length; i++) {
                String fileName = filesInDirectory[i];
                // _tmp files are work copies made by performActualRemove and are never counted as
                // data.
                if (fileName.endsWith("_tmp")) {
                    continue;
                }
                if (fileName.endsWith("_DD")) {
                    File tmpFile = new File(directory + "/" + fileName);
                    boolean tmpFileExists = tmpFile.exists();
                    long tmpFileSize = tmpFile.length();
                    if (tmpFileExists && tmpFileSize > 0) {
                        // A _DD name with a '#' nickname part is reduced to the test name.
                        // DiskTest#host1_DD and DiskTest#host2_DD therefore record DiskTest_DD
                        // once.
                        int nicknameSeperator = fileName.indexOf("#");
                        if (nicknameSeperator >= 0) {
                            String testName = fileName.substring(0, nicknameSeperator);
                            if (!ddFiles.contains(testName + "_DD")) {
                                ddFiles.add(testName + "_DD");
                            }
                        } else {
                            ddFiles.add(fileName);
                        }
                    }
                } else {
                    File tmpFile = new File(directory + "/" + fileName);
                    boolean tmpFileExists = tmpFile.exists();
                    long tmpFileSize = tmpFile.length();
                    // Only names in validTests with existing, non-empty files count as waiting
                    // data; other names are ignored here.
                    if (!validTests.contains(fileName) || !tmpFileExists || tmpFileSize <= 0) {
                        continue;
                    }
                    failedTests.add(fileName);
                    failedTestFileSizes.add(new Long(tmpFileSize));
                }

            }
        }
        // No waiting data means the thread may sleep. Waiting data with no _DD file at all must be
        // sent now.
        int failedTestsSize = failedTests.size();
        if (failedTestsSize <= 0) {
            return true;
        } else if (failedTestsSize > 0 && ddFiles.size() == 0) {
            return false;
        } else {
            // Each waiting file is checked in turn. The loop returns false at the first file that
            // may not wait, and the method returns true only when every file is still inside its
            // DD hold.
            for (int i = 0; i < failedTestsSize; i++) {
                String testname = (String) failedTests.get(i);
                String ddfilename = (testname + "_DD");
                if (!EgMainAgent.isDDB4Measure || !ddFiles.contains(ddfilename)) {
                    return false;
                }
                Long numbertestsize = (Long) failedTestFileSizes.get(i);
                if (numbertestsize != null && numbertestsize > testDataMaxLengthWait) {
                    return false;
                }

                // The first time a test is seen here, its time is recorded as now, which starts
                // the hold. The delay then grows each round until it reaches measureTimeOutForDD.
                Long runTime = (Long) lastUploadTime.get(testname);
                long testLastExecutedTime = System.currentTimeMillis();
                if (runTime != null) {
                    testLastExecutedTime = runTime.longValue();
                } else {
                    lastUploadTime.put(testname, new Long(testLastExecutedTime));
                }
                long delay = System.currentTimeMillis() - testLastExecutedTime;
                if (delay >= EgMainAgent.measureTimeOutForDD) {
                    return false;
                }
            }

        }

        return true;
    }

    /**
     * Derives the upload interval from the parent's measure periods: the shortest period divided
     * by divisor, capped at maxSleep and raised to 1 if it rounds to 0. It returns two minutes
     * when the table is null or empty, and -1 when every entry is null. For periods 300000 and
     * 60000 with divisor 12 the result is 5000, which run then raises to minSleep.
     */
    private long findSleepPeriod() {
        Hashtable times = parent.measurePeriodForTest;
        if (times == null || times.size() == 0) {
            return 2 * EgConfigInfo.msecPerMin;
        }

        // While the table is unchanged the previous sleepPeriod is reused. After a failed round
        // sleepPeriod holds managerDownCheckTime, so it is recomputed to restore the normal
        // interval.
        if (times.equals(measureTimes) && sleepPeriod != managerDownCheckTime) {
            return sleepPeriod;
        }
        // A clone is stored because the parent's table may be changed in place; comparing against
        // the same object would always report it unchanged.
        measureTimes = (Hashtable) times.clone();

        Enumeration keys = times.keys();
        long prevMin = -1;
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            Integer intp = (Integer) times.get(key);
            if (intp == null) {
                continue;
            }
            long testPeriod = intp.intValue();
            if (prevMin < 0) {
                prevMin = testPeriod;
            } else {
                if (prevMin > testPeriod) {
                    prevMin = testPeriod;
                }
            }
        }
        if (prevMin < 0)
            return -1;

        // Integer division: a shortest period below divisor gives 0, which is raised to 1 below.
        long retval = prevMin / divisor;
        if (retval > maxSleep) {
            retval = maxSleep;
        }
        if (retval == 0) {
            retval = 1;
        }
        isRun = true;
        return retval;
    }

    /**
     * Returns the period unchanged; getNextPeriod is the method that adds jitter.
     */
    public long getRandomPeriod(long period) {
        return period;
    }

    /**
     * Picks a period between 90% and 110% of the input, using EgMainAgent.getRandom() as the
     * fraction. For 60000 and a random value of 0.5 it returns 60000; for 0.25 it returns 54000
     * plus a quarter of 12000, which is 57000.
     */
    public long getNextPeriod(long period) {
        double max = period * onePlus;
        double min = period * oneMinus;

        return (long) (min + (EgMainAgent.getRandom() * (max - min)));
    }

    private void printFiles() {
        String directory = myconfigInfo.egAgentDataDir;
        String[] filesInDirectory = new File(directory).list();
        int fileCount = 0;
        if (filesInDirectory != null && filesInDirectory.length > 0) {
            for (int i = 0; i < filesInDirectory.length; i++) {
                String fileName = filesInDirectory[i];
                if ((fileName.endsWith("_tmp")) || (fileName.endsWith("_DD"))) {
                    continue;
                }
                File tmpFile = new File(directory + "/" + fileName);
            }
        }
    }

    /**
     * Reads the old-data and failover settings once, waits a random part of 30 seconds, then loops
     * forever. Each round rebuilds the license block lists, uploads, and chooses whether to sleep.
     * A failed round sleeps one minute, and in cluster mode six failed rounds in a row move
     * reporting to another manager.
     */
    public void run() {
        try {
            // Any exception while reading these ini files leaves computeStateForOldData false. The
            // other old-data settings keep their defaults, or whatever was read before the
            // failure.
            IniFile managersInfo = new IniFile(
                    EgConfigInfo.egAgentConfigDir + "eg_managers.ini");
            computeStateForOldData = Boolean.valueOf(managersInfo.getValue(
                    "MANAGER_SETTINGS", "computeStateForOldData")).booleanValue();
            IniFile testFile = new IniFile(
                    EgConfigInfo.egAgentConfigDir + "eg_tests.ini");
            skipOldData = testFile.getValue("OLD_DATA", "SkipOldData");
            skipOldData = skipOldData == null ? "" : skipOldData;
            logOldData = testFile.getValue("OLD_DATA", "LogOldData");
            logOldData = logOldData == null ? "" : logOldData;

            lookBackDate = testFile.getValue("OLD_DATA",
                    "LookBack_Period_DiscardData");
            lookBackDate = lookBackDate == null ? "" : lookBackDate;
            // A blank look-back setting becomes "0", and a value that does not parse as an integer
            // also gives 0 days. When blocking is on, only data less than a day old then survives
            // filtering.
            if ((lookBackDate == null) || lookBackDate.trim().length() == 0) {
                lookBackDate = DEFAULT_LOOKBACK_PERIOD;
            }
            String lookBackDateVal1 = null;
            try{
                lookBackDateVal = Integer.parseInt(lookBackDate);
            }catch(Exception e){
                lookBackDateVal = 0;
            }
            if (skipOldData != null
                    && (skipOldData.equalsIgnoreCase("yes") || skipOldData
                    .equalsIgnoreCase("true"))) {
                blockOldData = true;
            }
            if (logOldData != null
                    && (logOldData.equalsIgnoreCase("yes") || logOldData
                    .equalsIgnoreCase("true"))) {
                logData = true;
            }
        } catch (Exception e) {
            computeStateForOldData = false;

        }
        long updateTime = 0;
        lastUpdated = System.currentTimeMillis();

        // The first upload is delayed by EgMainAgent.getRandom() multiplied by 30000 ms; an
        // interrupt only cuts this delay short.
        try {
            double r = EgMainAgent.getRandom();
            Thread.sleep((long) (r * 30 * 1000));
        } catch (Exception e) {

        }
        long period = -1;
        while (true) {
            if (useGZIP) {
                useGZIP = EgConfigInfo.useGzip;
                if (!useGZIP) {
                    System.out
                            .println("*********** EgMgrUpload is not going to use GZIP compression any more!");
                }
            }

            // Create IniFile object to get the user_tests_upload
            upgradeIni = new IniFile(EgConfigInfo.egAgentConfigDir + "eg_autoupgrade.ini");
            String data = upgradeIni.getValue("MANAGER_COMMUNICATION", "user_tests_upload");
            // Each block flag is reset at the start of the round, so removing the setting from
            // eg_autoupgrade.ini re-enables uploads of those tests on the next round. The lists
            // themselves are rebuilt only when blocking is on.
            blockUserTests = false;
            if (data != null) {
                // The setting and each listed test name are stored encrypted and are decrypted
                // with EgCrypt.olddecrypt. Only the value "no", ignoring case, turns blocking on.
                if (EgCrypt.olddecrypt(data).equalsIgnoreCase("no")) {
                    blockUserTests = true;
                    userTests = new ArrayList();
                    String[] localvars = upgradeIni.getVariables("User_Tests");

                    if (localvars != null) {
                        for (int i = 0; i < localvars.length; i++) {
                            if (!userTests.contains(EgCrypt.olddecrypt(localvars[i]))) {
                                userTests.add(EgCrypt.olddecrypt(localvars[i]));
                            }
                        }
                    }
                }
            }

            // Added for enduser license
            data = upgradeIni.getValue("MANAGER_COMMUNICATION",
                    "enduser_tests_upload");
            blockEUCUserTests = false;
            if (data != null) {
                if (EgCrypt.olddecrypt(data).equalsIgnoreCase("no")) {
                    blockEUCUserTests = true;
                    enduserTests = new ArrayList();
                    String[] localvars = upgradeIni
                            .getVariables("Endpoints_Tests");
                    if (localvars != null) {
                        for (int i = 0; i < localvars.length; i++) {
                            String test = EgCrypt.olddecrypt(localvars[i]);
                            if (!enduserTests.contains(test)) {
                                enduserTests.add(test);
                            }
                        }
                    }
                }
            }

            // add for o365 users
            data = upgradeIni.getValue("MANAGER_COMMUNICATION",
                    "O365User_tests_upload");
            blockO365Tests = false;
            if (data != null) {
                if (EgCrypt.olddecrypt(data).equalsIgnoreCase("no")) {
                    blockO365Tests = true;
                    o365Tests = new ArrayList();
                    String[] localvars = upgradeIni
                            .getVariables("O365_Tests");
                    if (localvars != null) {
                        for (int i = 0; i < localvars.length; i++) {
                            String test = EgCrypt.olddecrypt(localvars[i]);
                            if (!o365Tests.contains(test)) {
                                o365Tests.add(test);
                            }
                        }
                    }
                }
            }

            upgradeIni = null;


            // Default sleep of one minute, used when an exception is thrown before the jittered
            // period is computed.
            long currentTime = EgConfigInfo.msecPerMin;
            try {
                period = findSleepPeriod();
                boolean flag = true;
                // Line and burst limits are refreshed from the main agent every round, so changes
                // there take effect without restarting this thread.
                maxLineCount = (EgMainAgent.maxLineCount);
                maxBurst = (int) (EgMainAgent.agentMaxBurst);
                // A negative period means no measure periods are known: no upload is attempted and
                // flag stays true.
                if (period >= 0) {
                    if (period > minSleep) {
                        sleepPeriod = period;
                    } else {
                        sleepPeriod = minSleep;
                    }
                    try {
                        // An exception from uploadToMgr is printed, and flag keeps its default
                        // true, so the round is treated as successful.
                        flag = uploadToMgr();
                    } catch (Exception e) {
                        System.out.println("Exception while uploading to manager .."
                                + e);
                        e.printStackTrace();
                    }
                }
                lastUpdated = System.currentTimeMillis();
                // After a failed upload the next sleep is one minute, and updateTime adds one
                // minute per failed round. Only a successful round clears it, so once it reaches
                // six minutes every further failed round switches manager again.
                if (!flag) {
                    sleepPeriod = managerDownCheckTime;
                    updateTime += managerDownCheckTime;
                    if (EgInstallInfo.isClusterSupported) {
                        if (updateTime >= 6 * managerDownCheckTime) {
                            try {
                                if (agentClusterHelper != null) {
                                    managerToReport = agentClusterHelper.getManagerToUpload(parent);
                                    if (managerToReport == null) {
                                        // When the helper has no manager, the managers ini is
                                        // fetched from the current manager and reloaded before
                                        // switching, so the switch picks from the refreshed list.
                                        if (getHttpFileFromMgr(myconfigInfo.getManagerIniFile(parent.remote), myconfigInfo.getManagerIniFile(parent.local),
                                                false)) {
                                            EgManagersIniForAgent.getInstance().reloadManagersIni();
                                        }

                                        agentClusterHelper.switchManager();
                                        managerToReport = agentClusterHelper.getNewManagerToReport();
                                    } else {
                                        agentClusterHelper.switchManager();
                                        managerToReport = agentClusterHelper.getNewManagerToReport();
                                    }
                                } else {
                                    // If the helper was never created, it is fetched now and the
                                    // same choose-or-switch steps run.
                                    agentClusterHelper = AgentClusterHelper.getInstance();
                                    managerToReport = agentClusterHelper.getManagerToUpload(parent);
                                    if (managerToReport == null) {
                                        if (getHttpFileFromMgr(myconfigInfo.getManagerIniFile(parent.remote), myconfigInfo.getManagerIniFile(parent.local),
                                                false)) {
                                            EgManagersIniForAgent.getInstance().reloadManagersIni();
                                        }

                                        agentClusterHelper.switchManager();
                                        managerToReport = agentClusterHelper.getNewManagerToReport();
                                    } else {
                                        agentClusterHelper.switchManager();
                                        managerToReport = agentClusterHelper.getNewManagerToReport();
                                    }
                                }
                            } catch (Exception e) {
                                System.out.println("Exception while getting new manager "
                                        + e);
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // A successful round clears the failure counter, and a negative sleepPeriod is
                    // replaced by minSleep before it is jittered.
                    updateTime = 0;
                    if (sleepPeriod < 0) {
                        sleepPeriod = minSleep;
                    }
                }
                // needToSleep returns false while a data file must be sent now; the round then
                // repeats at once instead of sleeping.
                boolean ntsleep = needToSleep();
                // more data is waiting, so go round again without sleeping
                if (flag && !ntsleep || lastSuccess && !ntsleep) {
                    continue;
                }
                // The jittered period never goes below minSleep.
                currentTime = getNextPeriod(sleepPeriod);
                if (currentTime < minSleep) {
                    currentTime = minSleep;
                }
            } catch (Exception e) {
                // Any other exception in the round is printed and logged as a warning, and the
                // thread then sleeps the one-minute default.
                e.printStackTrace();
                System.out.println("## MgrUpload exception " + e.toString());
                parent.logToErrorFile("WARN", entity,
                        "EgMgrUpload failed with " + e.toString());
            }

            sleepFor(currentTime);
        }
    }

    /**
     * Sleeps until waitTime milliseconds after the call, in slices of at most
     * EgAgentCommon.maxSleep. An interrupt is swallowed and the remaining time is recomputed from
     * the deadline, so it never ends the wait early. If that limit were 30000, a 65000 ms wait
     * would run as 30000, 30000 and about 5000.
     */
    private void sleepFor(long waitTime) {
        long endTime = System.currentTimeMillis() + waitTime;
        while (waitTime > 0) {
            if (waitTime > EgAgentCommon.maxSleep) {
                waitTime = EgAgentCommon.maxSleep;
            }
            try {
                Thread.sleep(waitTime);
            } catch (InterruptedException ie) {
            }
            waitTime = endTime - System.currentTimeMillis();
        }
    }

    /**
     * Sends pending lines from every valid test file in batches of up to localMaxBurst lines. It
     * returns false only when upload was called at least once and no call succeeded. An empty
     * directory, a directory with only _tmp or _DD files, or a round where everything is held back
     * returns true. After three failed sends with no success, later batches in the same call are
     * not sent; upload only trims their files to maxLineCount.
     */
    private boolean uploadToMgr() {
        int datalen = 0;
        int i = 0;
        boolean mgrStatus = false;
        String directory = myconfigInfo.egAgentDataDir;
        String[] filesInDirectory = new File(directory).list();

        if (filesInDirectory == null || filesInDirectory.length == 0) {
            return true;
        }
        ArrayList lines = new ArrayList();
        ArrayList filesUploaded = new ArrayList();
        Hashtable lineInfo = new Hashtable();
        Hashtable conflationInfo = new Hashtable();
        // once an upload has failed, each following file is sent on its own
        boolean sent = false;
        boolean handledAnyFiles = false;
        // After a failed send in an earlier call, the first batch is limited to minBurst lines; a
        // success restores maxBurst.
        int localMaxBurst = maxBurst;
        if (!lastSuccess) {
            localMaxBurst = minBurst;
        }
        // Counts failed sends in this call while none has succeeded. Once it reaches 3, upload is
        // called with tryTwice false.
        int mgrRetries = 0;
        if (filesInDirectory.length == 0) {
            mgrStatus = true;
        }

        boolean recordsFound = false;
        ArrayList testFiles = new ArrayList();
        ArrayList ddFiles = new ArrayList();
        String prefixWithDirectory = directory;
        if (!directory.endsWith("/")) {
            prefixWithDirectory = prefixWithDirectory + "/";
        }
        // Classifies the directory. _tmp work files are skipped, non-empty _DD files are recorded
        // under their test name, and every other name marks that records exist. Only names in
        // validTests are queued for sending.
        for (i = 0; i < filesInDirectory.length; i++) {
            String fileName = filesInDirectory[i];
            if (fileName.endsWith("_tmp")) {
                continue;
            }
            if (fileName.endsWith("_DD")) {
                String ddFile = prefixWithDirectory + fileName;
                File tmpFile = new File(ddFile);
                if (!tmpFile.exists() || tmpFile.length() <= 0) {
                    continue;
                }
                int nicknameSeperator = fileName.indexOf("#");
                if (nicknameSeperator >= 0) {
                    String testName = fileName.substring(0, nicknameSeperator);
                    if (!ddFiles.contains(testName + "_DD")) {
                        ddFiles.add(testName + "_DD");
                    }
                } else {
                    ddFiles.add(fileName);
                }
                continue;
            }
            recordsFound = true;
            if (validTests.contains(fileName)) {
                testFiles.add(fileName);
            }
        }
        boolean largerDataFound = false;
        for (i = 0; i < testFiles.size(); ++i) {
            String configFile = (String) testFiles.get(i);
            // Gets or creates the lock object for this file. The second lookup inside the map's
            // lock means two threads never install different objects for one file, so every user
            // of EgTester.dataFileSync locks the same object for it.
            Vector dataSync = (Vector) EgTester.dataFileSync.get(configFile);
            if (dataSync == null) {
                synchronized (EgTester.dataFileSync) {
                    dataSync = (Vector) EgTester.dataFileSync.get(configFile);
                    if (dataSync == null) {
                        dataSync = new Vector();
                        EgTester.dataFileSync.put(configFile, dataSync);
                    }
                }
            }

            String dir = prefixWithDirectory + configFile;
            File f = null;
            f = new File(dir);
            // An empty file is deleted, but only after its length is rechecked inside the lock,
            // because another holder of the lock may have written to it in between.
            if (f.exists() && f.length() == 0 && dataSync != null) {
                synchronized (dataSync) {
                    if (f.exists() && f.length() == 0) {
                        removeFile(f);
                        continue;
                    }
                }

            }
            boolean failTest = false;
            String ddfile = configFile + "_DD";

            f = new File(dir);
            // A file larger than testDataMaxLengthWait skips the DD hold and is sent this round.
            if (f.length() > testDataMaxLengthWait) {
                failTest = true;
            }
            if (!failTest && EgMainAgent.isDDB4Measure && ddFiles.contains(ddfile)) {

                // The first sighting with a _DD file stamps the current time, so the hold lasts
                // measureTimeOutForDD from then.
                Long testLastExecutedTime = (Long) lastUploadTime.get(configFile);

                long currentTime = System.currentTimeMillis();
                long delay = 0;
                if (testLastExecutedTime != null) {
                    currentTime = testLastExecutedTime.longValue();
                } else {
                    lastUploadTime.put(configFile, new Long(currentTime));
                }
                delay = System.currentTimeMillis() - currentTime;

                if (delay < EgMainAgent.measureTimeOutForDD) {
                    // the _DD data is still fresh: only trim an oversized file and skip it this round
                    String fname = directory + configFile;

                    // When the held file has more than maxLineCount lines, its oldest lines are
                    // removed so that half of maxLineCount remains: 4000 lines with a limit of
                    // 3000 lose 2500 and keep 1500. The truncation flag makes uploadData set
                    // isAgentSyncWithManager after the next successful exchange.
                    int _noOfRows = getLineCount(fname);
                    if (_noOfRows > maxLineCount && dataSync != null) {
                        synchronized (dataSync) {
                            removeLinesFromFile(fname,
                                    (_noOfRows - (long) (maxLineCount * 0.5)));
                            parent.isAnyDataFileTruncated = true;
                        }

                    }
                    continue;
                }
            }

            // Lines are read under the file's lock. getLines returns null while its own DD check
            // holds the file back or on a read error. It returns an empty list when the file has
            // only blank lines, and the file is then deleted.
            ArrayList lineData = null;
            if (dataSync != null) {
                synchronized (dataSync) {
                    lineData = getLines(dir, localMaxBurst);
                    if (lineData != null && lineData.size() == 0) {
                        final File file = new File(dir);
                        removeFile(file);
                        continue;
                    }
                }
            }
            // A null result becomes an empty list, so the file is still listed for the batch, with
            // zero lines.
            if (lineData == null) {
                lineData = new ArrayList();
            }

            // The upload time is stamped before the send, whatever its outcome, so the DD delay
            // for this file restarts from now.
            lastUploadTime.put(configFile, new Long(System.currentTimeMillis()));
            datalen = lineData.size();
            int fileDataFound = 0;

            // burstCheck counts the lines in the batch so far, across all files added to it.
            int burstCheck = lines.size();

            // Copies this file's lines into the batch until the batch holds localMaxBurst lines;
            // fileDataFound counts how many came from this file. A line from a _cf file longer
            // than maxConfigTestLength is added, then ends copying and marks the batch as a config
            // test.
            for (int j = 0; j < datalen; j++) {
                String data = (String) lineData.get(j);
                lines.add(data);
                ++burstCheck;
                ++fileDataFound;
                if (configFile.endsWith("_cf") && data.length() > maxConfigTestLength) {
                    largerDataFound = true;
                    break;
                }
                if (burstCheck < localMaxBurst) {
                    continue;
                }
                break;
            }
            // lineInfo always records false. conflationInfo records the number of lines this file
            // put in the batch, and only that many are cut from the file after a successful send.
            boolean toBeContinuedInNextRound = false;
            lineInfo.put(dir, new Boolean(toBeContinuedInNextRound));
            filesUploaded.add(dir);
            conflationInfo.put(dir, new Integer(fileDataFound));
            // A batch goes out when it reaches localMaxBurst lines or when sent is true; otherwise
            // lines from further files are added to it.
            if (sent || lines.size() >= localMaxBurst) {
                handledAnyFiles = true;
                boolean flag;
                // After three failed sends with no success, tryTwice false makes upload skip the
                // network and only trim these files.
                if (mgrRetries >= 3) {
                    flag = upload(lines, filesUploaded, conflationInfo, lineInfo,
                            false, largerDataFound);
                } else {
                    flag = upload(lines, filesUploaded, conflationInfo, lineInfo,
                            true, largerDataFound);
                }
                lastSuccess = flag;
                if (flag) {
                    mgrStatus = true;
                    localMaxBurst = maxBurst;
                } else {
                    sent = true;
                    // mgrRetries grows only while nothing in this call has succeeded; after the
                    // first success, failures no longer move toward the three-failure limit.
                    if (!mgrStatus) {
                        ++mgrRetries;
                    }
                    localMaxBurst = minBurst;
                }
                // A fresh batch starts after each send, and largerDataFound is cleared so the next
                // batch is not flagged as a config test.
                filesUploaded = new ArrayList();
                lines = new ArrayList();
                lineInfo = new Hashtable();
                conflationInfo = new Hashtable();
                largerDataFound = false;
            }
            // A config-test batch that was not yet sent ends the file loop. It goes out in the
            // final send below, flagged as a config test.
            if (largerDataFound) {
                break;
            }

        }

        // Sends whatever is left in the last partial batch.
        if (lines.size() > 0) {
            handledAnyFiles = true;
            boolean flag;
            if (mgrRetries >= 3) {
                flag = upload(lines, filesUploaded, conflationInfo, lineInfo,
                        false, largerDataFound);
            } else {
                flag = upload(lines, filesUploaded, conflationInfo, lineInfo,
                        true, largerDataFound);
            }
            lastSuccess = flag;
            if (flag) {
                mgrStatus = true;
            }
        }
        // Without any data files or any attempted send, the call counts as a success.
        if (recordsFound && handledAnyFiles) {
            return mgrStatus;
        }
        return true;
    }

    /**
     * Counts lines, reading as UTF-8. An empty file gives 0; a missing file or any read error
     * gives -1.
     */
    private int getLineCount(String file) {
        BufferedReader br = null;
        int lineCount = -1;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line = null;
            lineCount = 0;
            while ((line = br.readLine()) != null) {
                lineCount++;
            }
            br.close();
            br = null;
        } catch (Exception e) {
            lineCount = -1;

            try {
                if (br != null) {
                    br.close();
                }
            } catch (Exception e1) {
            }
        }
        return lineCount;
    }

    /**
     * When tryTwice is true, removes the lines of blocked tests from the batch and posts the rest
     * with uploadData; when it is false, nothing is sent and the result is false. On success each
     * file loses exactly the lines it put in the batch and is deleted if left empty. Otherwise
     * each file is only trimmed to maxLineCount. Lines dropped by the license filters still count
     * for their file, so they are cut after a successful send too.
     */
    private boolean upload(ArrayList lines, ArrayList filesUploaded,
                           Hashtable conflationInfo, Hashtable lineInfo, boolean tryTwice,
                           boolean isConfigTest) {
        if (lines == null || lines.size() == 0) {
            return true;
        }

        boolean mgrStatus = false;
        String file = "";
        int total = lines.size();

        if (tryTwice) {
            if (blockUserTests) {
                List measuredData = new ArrayList();
                List denyList = new ArrayList();
                for (int k = 0; k < total; k++) {
                    String data = lines.get(k).toString();
                    // Each line must start with the test name followed by '='; the name is the
                    // text before the first '='.
                    String testname = data.substring(0, data.indexOf("="));
                    if (userTests.contains(testname)) {
                        measuredData.add(data);
                        if (!denyList.contains(testname)) {
                            denyList.add(testname);
                        }
                    }
                }
                // removeAll drops every equal line, including duplicates, and denyList names each
                // blocked test once for the log.
                lines.removeAll(measuredData);
                if (denyList.size() > 0) {
                    System.err
                            .println("INFO : Following tests have been blocked to upload due to User License violation: "
                                    + denyList);
                }
            }

            // Added for enduser license
            if (blockEUCUserTests) {
                List measuredData = new ArrayList();
                List denyList = new ArrayList();
                int actualSize = lines.size();
                for (int k = 0; k < actualSize; k++) {
                    String data = lines.get(k).toString();
                    String testname = data.substring(0, data.indexOf("="));
                    if (enduserTests.contains(testname)) {
                        measuredData.add(data);
                        if (!denyList.contains(testname)) {
                            denyList.add(testname);
                        }
                    }
                }
                lines.removeAll(measuredData);
                if (denyList.size() > 0) {
                    System.err
                            .println("INFO : Following tests have been blocked to upload due to EUC Endpoint License violation: "
                                    + denyList);
                }

            }

            if (blockO365Tests) {
                List measuredData = new ArrayList();
                List denyList = new ArrayList();
                int actualSize = lines.size();
                for (int k = 0; k < actualSize; k++) {
                    String data = lines.get(k).toString();
                    String testname = data.substring(0, data.indexOf("="));
                    if (o365Tests.contains(testname)){
                        measuredData.add(data);
                        if (!denyList.contains(testname)) {
                            denyList.add(testname);
                        }
                    }
                }
                lines.removeAll(measuredData);
                if (denyList.size() > 0) {
                    System.err
                            .println("INFO : Following tests have been blocked to upload due to O365 Users count License violation: "
                                    + denyList);
                }
            }

            // An exception from uploadData is printed and counts as a failed send.
            try {
                mgrStatus = uploadData(lines, isConfigTest);
            } catch (Exception e) {
                System.out.println("Exception in upload data .... " + e.toString());
                e.printStackTrace();
            }

        }
        if (mgrStatus) {
            int len = filesUploaded.size();
            for (int i = 0; i < len; i++) {
                String key = (String) filesUploaded.get(i);
                file = "";
                // Lock objects are keyed by base file name, so the path is cut after the last '/'.
                int loc = key.lastIndexOf("/");
                if (loc >= 0) {
                    file = key.substring(loc + 1);
                } else {
                    file = key;
                }
                Vector fileLock = (Vector) EgTester.dataFileSync.get(file);
                if (fileLock == null) {
                    synchronized (EgTester.dataFileSync) {
                        fileLock = (Vector) EgTester.dataFileSync.get(file);
                        if (fileLock == null) {
                            fileLock = new Vector();
                            EgTester.dataFileSync.put(file, fileLock);
                        }
                    }
                }

                // A file with no recorded count is skipped and keeps all its lines.
                Integer intp = (Integer) conflationInfo.get(key);
                if (intp == null) {
                    continue;
                }
                int val = intp.intValue();
                if (fileLock != null) {
                    synchronized (fileLock) {
                        try {
                            // Removes the counted lines from the front of the file.
                            // removeLinesFromFile also trims the rest to maxLineCount, and the
                            // file is deleted if nothing remains.
                            removeLinesFromFile(key, val);
                            File f = new File(key);
                            if (f.exists()) {
                                if (f.length() == 0) {
                                    removeFile(f);
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            }
        } else {
            // After a failed or skipped send, nothing is removed except lines beyond maxLineCount,
            // so the data is retried next round.
            int len = filesUploaded.size();
            for (int i = 0; i < len; i++) {
                String key = (String) filesUploaded.get(i);
                file = "";
                int loc = key.lastIndexOf("/");
                if (loc >= 0) {
                    file = key.substring(loc + 1);
                } else {
                    file = key;
                }
                Vector fileLock = (Vector) EgTester.dataFileSync.get(file);
                if (fileLock == null) {
                    synchronized (EgTester.dataFileSync) {
                        fileLock = (Vector) EgTester.dataFileSync.get(file);
                        if (fileLock == null) {
                            fileLock = new Vector();
                            EgTester.dataFileSync.put(file, fileLock);
                        }
                    }
                }
                if (fileLock != null) {
                    synchronized (fileLock) {
                        removeLinesFromFile(key, 0);
                        File f = new File(key);
                        if (f.exists()) {
                            if (f.length() == 0) {
                                removeFile(f);
                            }
                        }
                    }
                }
            }
        }
        return mgrStatus;
    }

    /**
     * Deletes the file if it exists. The result of delete and any exception are ignored, so
     * callers cannot tell whether it succeeded.
     */
    public void removeFile(File f) {
        try {
            if (f.exists()) {
                f.delete();
            }
        } catch (Exception e) {
        }
    }

    public void removeFile(String f) {
        try {
            File fh = new File(f);
            if (fh.exists()) {
                removeFile(fh);
            }
        } catch (Exception e) {
        }
    }

    /**
     * With linesRemoved 0, only counts the file; otherwise removes that many leading lines and
     * counts what is left. If the remaining count still exceeds maxLineCount, the oldest excess is
     * cut and isAnyDataFileTruncated is set. For 3100 lines, removing 25 leaves 3075, and with a
     * limit of 3000 a further 75 are cut. A negative count, from a read error, stops without
     * trimming.
     */
    private void removeLinesFromFile(String file, long linesRemoved) {
        int event = -1;
        if (linesRemoved == 0) {
            event = getLineCount(file);
        } else {
            event = (int) performActualRemove(file, linesRemoved);
        }
        if (event < 0) {
            return;
        }
        if (event > maxLineCount) {
            int linesToBeRemoved = (int) (event - maxLineCount);
            performActualRemove(file, linesToBeRemoved);
            parent.isAnyDataFileTruncated = true;
            File fh = new File(file);
            if (fh.exists() && fh.length() == 0) {
                removeFile(fh);
            }
        }
    }

    /**
     * Keeps every line after the first linesRemoved by writing them to file_tmp, copying that back
     * over file and deleting the copy. Returns the number of lines kept. A missing file returns 0,
     * and an error returns -1 after the copy is deleted. The _tmp suffix is why the data scans
     * skip such names.
     */
    private long performActualRemove(String file, long linesRemoved) {
        long retVal = 0;
        File fh = new File(file);
        if (!fh.exists()) {
            return retVal;
        }
        String tmpFile = file + "_tmp";
        File fh2 = new File(tmpFile);
        Object logFileObj = null;
        BufferedReader br = null;
        String line = null;
        PrintWriter writer = null;
        try {
            // Writes UTF-8, matching how getLines and getLineCount read these files.
            writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(fh2), "UTF-8"), true);
            int lineCount = 0;
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            line = null;
            while ((line = br.readLine()) != null) {
                // Lines with an index below linesRemoved are skipped. With linesRemoved 2 and
                // lines L0 to L4, only L2, L3 and L4 are written, and 3 is returned.
                if (lineCount >= linesRemoved) {
                    ++retVal;
                    writer.println(line);
                }
                ++lineCount;
            }
            writer.close();
            br.close();
            fileCopy(tmpFile, file);
            removeFile(tmpFile);
        } catch (Exception e) {
            retVal = -1;
            e.printStackTrace();
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e1) {
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e1) {
                }
            }

            removeFile(tmpFile);
        }
        return retVal;
    }

    /**
     * Rewrites targetFile with the lines of sourceFile in UTF-8, ending each with the platform
     * line separator. Errors are only printed.
     */
    private void fileCopy(String sourceFile, String targetFile) {
        Object logFileObj = null;
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(sourceFile), "UTF-8"));
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(targetFile), "UTF-8"));
            String line = null;
            while ((line = br.readLine()) != null) {
                writer.println(line);
            }
            br.close();
            br = null;
            writer.close();
            writer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns up to numberOfLines non-blank lines from the start of the file; blank lines are
     * skipped and not counted. Returns null when the file is missing, on a read error, or while
     * the DD hold applies. The hold applies when EgMainAgent.isDDB4Measure is set, a fileName_DD
     * file exists and measureTimeOutForDD has not passed.
     */
    private ArrayList getLines(String fileName, int numberOfLines) {
        ArrayList data = null;
        File spf = new File(fileName);
        if (!spf.exists()) {
            return data;
        }
        BufferedReader br = null;

        String filenameDD = fileName + "_DD";
        File ddf = new File(filenameDD);

        try {

            int lineCount = 0;

            data = new ArrayList();
            // While the _DD file exists, hold the data back until the DD timeout has passed
            if (EgMainAgent.isDDB4Measure && ddf.exists()) {
                // The hold is keyed by base name, so backslashes are turned into '/' before the
                // path is cut. spf was built from the original name and is unaffected.
                String temp = fileName;
                fileName = fileName.replace('\\', '/');

                int loc = fileName.lastIndexOf('/');

                if (loc >= 0) {
                    temp = fileName.substring(loc + 1);
                }
                Long runTime = (Long) lastUploadTime.get(temp);
                long testLastExecutedTime = System.currentTimeMillis();
                if (runTime != null) {
                    testLastExecutedTime = runTime.longValue();

                } else {
                    lastUploadTime.put(temp, new Long(testLastExecutedTime));
                }
                long delay = System.currentTimeMillis() - testLastExecutedTime;

                if (delay < EgMainAgent.measureTimeOutForDD) {
                    return null;
                }
            }

            br = new BufferedReader(new InputStreamReader(
                    new FileInputStream(spf), "UTF-8"));
            String line = null;

            lineCount = 0;

            // Reading stops as soon as numberOfLines lines are collected: with numberOfLines 25,
            // the 25th non-blank line ends the read.
            while ((line = br.readLine()) != null) {
                if (lineCount <= numberOfLines) {
                    if (line.trim().length() == 0) {
                        continue;
                    }
                    data.add(line);
                    lineCount++;
                }
                if (lineCount == numberOfLines) {
                    break;
                }
            }
            br.close();
            br = null;
        } catch (Exception e) {

            data = null;
            try {
                if (br != null) {
                    br.close();
                }
            } catch (Exception e1) {
            }
        }
        return data;
    }

    /**
     * Appends a time-stamped entry, plus an extra blank line, to logs/oldData.log under the
     * install directory. Once the file is larger than fileMaxSize, as reported by available() on a
     * fresh stream, the next entry starts the file over.
     */
    public void logOldData(String text) {
        try {
            boolean append = true;
            String filePath = EgInstallInfo.getInstallDir() + "/agent/logs/oldData.log";
            File tmpFile = new File(filePath);
            FileInputStream fis = null;

            if (tmpFile.exists()) {
                fis = new FileInputStream(tmpFile);
                int fileSize = fis.available();
                fis.close();
                if (fileMaxSize < fileSize) {
                    append = false;
                }
            }
            PrintWriter pw = new PrintWriter(new FileWriter(filePath, append));
            Date dateobj = new Date();
            String timeStamp = dateobj.toString();
            pw.println(timeStamp + " -> " + text);
            pw.write("\n");
            pw.flush();
            pw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true to keep a line and false to drop it. The text after the first '=' is split on
     * tabs, and the sixth field is parsed with sdf. The line is kept when its age in whole days is
     * at most lookBackDateVal. Dropped lines are written to oldData.log when logData is set.
     */
    private boolean checkForOldData(String data) {
        if (data == null || data.trim().length() <= 0) {
            return true;
        }
        try {
            int indexOfEqualTo = data.indexOf("=");
            String values = data.substring(indexOfEqualTo + 1);
            StringTokenizer st = new StringTokenizer(values, "\t");
            // A line with five or fewer tab-separated fields has no date column and is kept.
            if (st == null || st.countTokens() <= 5) {
                return true;
            }
            for (int i = 1; i <= 5; i++) {
                st.nextToken();
            }
            String dateStr = st.nextToken();

            // A date that fails to parse leaves epochMillis at -1, which yields a very large age,
            // so such lines are dropped.
            long currentUTC = dateInfo.egetUTCDate(true);
            long epochMillis = -1;

            try {
                Date date = sdf.parse(dateStr);
                epochMillis = date.getTime();
            } catch (Exception e) {
                e.printStackTrace();
                epochMillis = -1;
            }
            long noOfDays = (currentUTC - epochMillis) / perDay;
            try {
                if ((int) noOfDays <= lookBackDateVal) {
                    return true;
                } else {
                    if (logData) {
                        logOldData("" + data);
                    }
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return true;
    }

    /**
     * Posts one batch to the manager and processes its reply. It returns true after a 200 reply
     * with content, when nothing is left to send, or when a config test times out; otherwise
     * false. The reply lists file names with timestamps; each changed file is downloaded, and its
     * timestamp is recorded on the parent only after a successful download. A ConnectException,
     * also raised for a timeout or a non-200 code, may move reporting to another manager in
     * cluster mode.
     */
    private boolean uploadData(ArrayList lines, boolean isConfigTest) {
        if (EgInstallInfo.isClusterSupported) {
            try {
                if (managerToReport == null) {
                    if (agentClusterHelper == null) {
                        System.out
                                .println("AgentClusterHelper in uploadData of EgMgrUpload is false!!!");
                        return false;
                    }
                    managerToReport = agentClusterHelper.getManagerToUpload(parent);
                    if (managerToReport == null) {
                        System.out
                                .println("Manager to report is Null in EgMgrUpload!!!");
                        return false;
                    }
                }
                // After a manager change, once the helper has tried three times, its counter is
                // reset when an hour has passed since the change.
                if (agentClusterHelper.managerChangeOccured) {
                    if (agentClusterHelper.numberOfTimesTried >= 3) {
                        if (System.currentTimeMillis() > (agentClusterHelper.timeWhenManagerChangeOccured + (3600 * 1000))) {
                            agentClusterHelper.setTimesTried(0);
                        }
                    }
                }
            } catch (Exception e) {
                System.out.println("Exception in uploaddata..." + e);
                e.printStackTrace();
            }
        }
        URL serverURL = null;
        int response = 0;
        boolean cFlag = false;

        if (lines == null || lines.size() == 0) {
            System.out.println("Nothing to upload in EgMgrUpload!!!");
            return true;
        }

        String url;
        try {
            if(EgInstallInfo.isClusterSupported){
                if(managerToReport == null) {
                    parent.logToErrorFile("ERROR", entity, "Manager to report is null!");
                    return false;
                }
                // In cluster mode the URL comes from the chosen manager; otherwise it comes from
                // the configured manager address and port. Both add hostName as a query parameter.
                url = managerToReport.getURL() + "com.eg.upload?hostName=" + parent.hostName;
                serverURL = new URL(url);
            } else {
                serverURL = new URL(EgInstallInfo.urlPrefix + "//" + EgMainAgent.mgrIp
                        + ":" + EgMainAgent.port + myconfigInfo.egMgrUrl + "com.eg.upload?hostName=" + parent.hostName);
            }
        } catch (MalformedURLException e) {
            if (EgInstallInfo.isClusterSupported) {
                parent.logToErrorFile("ERROR", entity, "Invalid url " + managerToReport.getURL());
            } else {
                parent.logToErrorFile("ERROR", entity, "Invalid url " + serverURL);
            }
            return false;
        }
        HttpURLConnection connection;
        PrintWriter pw = null;
        long startTime = System.currentTimeMillis();

        GZIPOutputStream gzipOs = null;
        ObjectOutputStream oos = null;
        try {
            // Change it to work for Proxy as well
            if (EgMainAgent.isProxySet) {
                // Proxy is set
                int port = 0;
                // A missing or unparsable proxy port leaves port 0.
                try {
                    if (EgMainAgent.proxyPort != null) {
                        port = Integer.parseInt(EgMainAgent.proxyPort.trim()); // If proxy port is not set then
                    }                                                       // port stays zero
                } catch (Exception e) {
                }
                InetSocketAddress proxyAddress = new InetSocketAddress(
                        EgMainAgent.proxyHost, port);
                connection = (HttpURLConnection) serverURL
                        .openConnection(new Proxy(Proxy.Type.HTTP, proxyAddress));
            } else {
                connection = (HttpURLConnection) serverURL.openConnection();
            }

            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            // The count before filtering sets the wait time in checkForTimeout.
            int totalmsgs = lines.size();

            ConnectionThread conT = null;

            // In the gzip form, three lists are posted: a header, the normal lines and the
            // EgDummyTest lines. The header holds the marker ag, the agent IP, the id digest, the
            // encryption flag and, for a config test, "true".
            if (useGZIP) {
                connection.setRequestProperty("Content-Type", "application/x-gzip");
                connection.setRequestProperty("Content-Encoding", "gzip");
                String isEncrypt = "Encrypt=False";
                if (EgMainAgent.isEncryptionRequired) {
                    isEncrypt = "Encrypt=True";
                }
                ArrayList lineTemp = new ArrayList();
                lineTemp.add("ag");
                lineTemp.add("Ip=" + EgMainAgent.ipStr);
                lineTemp.add(parent.idDigestStr);
                lineTemp.add(isEncrypt);


                if (isConfigTest) {
                    lineTemp.add("true");
                }
                Object postArray[] = null;

                ArrayList displayList = new ArrayList();
                ArrayList blackLists = new ArrayList();
                for (int k = 0; k < lines.size(); k++) {
                    String value = (String) lines.get(k);

                    // With blocking on, lines older than the look-back period are left out of the
                    // post. They still count for their files, so they are cut after a successful
                    // send.
                    if (blockOldData) {
                        boolean displayData = checkForOldData(value);
                        if (!displayData) {
                            continue;
                        }
                    }
                    // EgDummyTest lines are prefixed with '#' and kept apart in blackLists.
                    if (value != null && value.startsWith("EgDummyTest=")) {
                        try {
                            value = "#" + value;
                            blackLists.add(value);
                        } catch (Exception e) {
                            System.err
                                    .println("[EgMgrUpload] 1494 : Exception happened in EgDummyTest optimization");
                            e.printStackTrace();
                        }
                    } else {
                        displayList.add(value);
                    }
                    System.out.println("Transmitting: " + value);
                }
                postArray = new Object[]{lineTemp, displayList, blackLists};

                // If filtering left nothing, true is returned without contacting the manager, and
                // upload then cuts the filtered lines from their files.
                if (displayList.size() <= 0 && blackLists.size() <= 0) {
                    return true;
                }
                lastUploadAttemptTime = System.currentTimeMillis();

                // The connection work runs in ConnectionThread. checkForTimeout polls its done
                // field, and its code and data fields hold the response.
                conT = new ConnectionThread(connection, true, null, true, postArray, false);
            } else {
                // In the plain form, a single list is posted. It starts with the agent IP, the id
                // digest, the encryption flag and, for a config test, $largeText, followed by the
                // lines; EgDummyTest lines get the '#' prefix in place.
                connection.setRequestProperty("Content-Type", "text/html;charset=UTF-8");
                ArrayList displayList = new ArrayList();
                displayList.add("Ip=" + EgMainAgent.ipStr);
                displayList.add(parent.idDigestStr);
                if (EgMainAgent.isEncryptionRequired) {
                    displayList.add("Encrypt=True");
                } else {
                    displayList.add("Encrypt=False");
                }

                if (isConfigTest) {
                    displayList.add("$largeText");
                }

                for (int k = 0; k < totalmsgs; k++) {
                    String value = (String) lines.get(k);

                    if (blockOldData) {
                        boolean displayData = checkForOldData(value);
                        if (!displayData) {
                            continue;
                        }
                    }
                    if (value != null) {
                        if (value.startsWith("EgDummyTest=")) {
                            value = "#" + value;
                        }
                    }
                    displayList.add(value);
                    System.out.println("Transmitting: " + value);
                }
                if (displayList.size() <= 0) {
                    return true;
                }
                lastUploadAttemptTime = System.currentTimeMillis();

                conT = new ConnectionThread(connection, false, "ag",
                        displayList, false);
            }

            ArrayList resultToProcess = null;
            boolean gotResponse = true;
            gotResponse = checkForTimeout(conT, totalmsgs, isConfigTest);
            if (gotResponse) {
                resultToProcess = conT.data;
                response = conT.code;
            } else {
                // A config test that times out counts as sent, so its lines are removed from their
                // files.
                if (isConfigTest) {
                    return true;
                }
            }
            connection = null;

            lastUpdateTime = System.currentTimeMillis() - startTime;
            System.out.println("MgrUpload - Response Code is ..." + response + " at " + new Date());
            // A timeout or a non-200 code logs a warning at most every five minutes. It then
            // throws ConnectException so the failover code below runs.
            if (!gotResponse || response != 200) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastLogTime > logTimeout) {
                    lastLogTime = currentTime;
                    parent.logToErrorFile("WARN", entity,
                            "EgMgrUpload - code is " + response + " and cflag is "
                                    + gotResponse);
                }
                throw new ConnectException();
            }
            // An empty reply fails the send without failover.
            if (resultToProcess == null || resultToProcess.size() == 0) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastLogTime > logTimeout) {
                    lastLogTime = currentTime;
                    parent.logToErrorFile("WARN", entity,
                            "EgMgrUpload - data is " + resultToProcess);
                }
                System.out
                        .println("################ MgrUpload returns false in uploadData");
                return false;
            }
            // A successful exchange after any data file was truncated marks the agent as needing
            // sync with the manager.
            if (parent.isAnyDataFileTruncated) {
                parent.isAgentSyncWithManager = true;
            }
            lastSuccessfulUploadTime = System.currentTimeMillis();
            boolean downloadExcaliburConfigData = false;
            boolean downloadDiscoveryHelperConfig = false;
            boolean downloadWebServiceChangedConfig = false;
            boolean changeMode = false;
            boolean download = false;
            boolean downloadFile = false;
            boolean downloadTest = false;
            boolean downloadAgg = false;
            boolean downloadComposite = false;
            boolean downloadDb = false;
            boolean downloadAutoUpgrade = false;
            boolean downloadAPM = false;
            boolean downloadMgrFile = false;
            boolean downloadThresh = false;
            boolean downloadInfoGroup = false;

            long epochTs = 0, epochTs1 = 0, epochTs2 = 0, epochTs3 = 0, epochwebServiceTime = 0, epochDiscoveryHelperTime = 0, epochExcaliburTime = 0;
            long mgrConfigTime = 0;
            long epochThreshTs = 0;
            long epochInfoGroupTs = 0;
            long maTs = 0;
            long compTs = 0;
            long dbTs = 0;
            long apmTs = 0;
            boolean changed = false;
            boolean thresholdChanged = false;
            ArrayList filesToUpdateTemp = new ArrayList();
            long testFileTs = 0;
            long autoUpgTs = 0;
            long webServiceConfigTs = 0;
            long discoveryHelperConfigTs = 0;
            long excaliburConfigTs = 0;
            long geomapXmlConfigTs = 0;
            boolean geomapXmlConfigChangedFlag = false;
            long serviceConfigTs = 0;
            boolean serviceConfigChangedFlag = false;
            long externalDiscoveryConfigTs = 0;
            boolean externalDiscoveryChangedFlag = false;
            long containizerAppsConfigTs = 0;
            boolean containizerAppsChangedFlag = false;
            long trapPriorityConfigTs = 0;
            boolean trapPriorityChangedFlag = false;
            long registryConfigTs = 0;
            boolean registryChangedFlag = false;
            String result;

            int numberOfLines = resultToProcess.size();
            int index = 0;
            // In cluster mode the first reply line is a switch-back flag: "1" asks the helper to
            // check whether this agent's own manager is available again. File entries start on the
            // second line.
            if (EgInstallInfo.isClusterSupported) {
                result = (String) resultToProcess.get(0);
                System.out.println("MgrUpload: need to switchback " + result);
                if (result.equals("1")) {
                    if (agentClusterHelper != null) {
                        if (agentClusterHelper.needToCheckThisAgentsManager()) {
                            managerToReport = agentClusterHelper.checkAvailabilityOfThisAgentsManager();
                        }
                    }
                }

                index = 1;
            }

            // Each remaining line is either control=true or name=timestamp, and lines without '='
            // are ignored. A timestamp that is not a number throws, which ends processing and
            // makes the call return false.
            for (int i = index; i < numberOfLines; i++) {
                result = (String) resultToProcess.get(i);
                int indxTemp = result.indexOf("=");

                if (indxTemp >= 0) {
                    if (result.equalsIgnoreCase("control=true")) {
                        cFlag = true;
                        continue;
                    }
                    epochTs = Long.parseLong(result.substring(indxTemp + 1));
                    int k = 0;
                    // Any new commands
                    for (; k < parent.configFile.length; k++) {
                        // A name starting with one of the parent's config files queues that file
                        // for reload when its timestamp differs, but only after the main agent has
                        // started.
                        if (result.startsWith(parent.configFile[k])) {
                            if (parent.startedMainAgent
                                    && parent.configUpdateTime[k] != epochTs) {
                                System.out.println("MgrUpload - comparing "
                                        + parent.configUpdateTime[k] + " " + epochTs + " "
                                        + parent.configFile[k] + " to tell main agent!!!");
                                filesToUpdateTemp.add(parent.configFile[k]);
                                changed = true;
                            }
                            break;
                        }
                    }

                    // Names matching none of the parent's files are checked against the
                    // thresholder's; a differing timestamp sets thresholdChanged.
                    if (k == parent.configFile.length) {
                        if (parent.thresholder != null) {
                            for (int l = 0; l < parent.thresholder.configFile.length; l++) {
                                if (result.startsWith(parent.thresholder.configFile[l])
                                        && parent.thresholder.configUpdateTime[l] != epochTs) {
                                    System.out
                                            .println("MgrUpload - comparing thresh "
                                                    + parent.thresholder.configUpdateTime[l]
                                                    + " " + epochTs + " "
                                                    + parent.configFile[l]
                                                    + " to tell thresholder!!!");
                                    thresholdChanged = true;
                                    break;
                                }
                            }
                        }
                    }

                    // The chain below matches at most one of these names per line. Each branch
                    // records a flag and the new timestamp, and the downloads run after the whole
                    // reply is read.
                    if (result.startsWith(parent.testInfoFile)) {
                        if (parent.testInfoFileUpdateTime != epochTs) {
                            System.out.println("MgrUpload - comparing testinfo "
                                    + parent.testInfoFileUpdateTime + " " + epochTs
                                    + " to tell testInfo!!!");
                            download = true;
                        }

                    } else if (result.startsWith("udtest")) {
                        // A udtest entry sets managerDownloadTime; the test download later runs
                        // only when this value is newer than the parent's.
                        if (parent.downloadTestUpdateTime != epochTs) {
                            System.out.println("MgrUpload - comparing downloadTest "
                                    + parent.downloadTestUpdateTime + " " + epochTs
                                    + " to tell download!!!");
                            managerDownloadTime = epochTs;
                            downloadFile = true;
                        }
                    } else if (result.startsWith(myconfigInfo.egTestConfigFile)) {
                        if (parent.downloadTestFileTime != epochTs) {
                            System.out
                                    .println("MgrUpload - comparing downloadTestFile "
                                            + parent.downloadTestFileTime + " " + epochTs
                                            + " to tell downloadFile!!!");
                            downloadTest = true;
                            testFileTs = epochTs;
                        }
                    } else if (result
                            .startsWith(myconfigInfo.egAggregateConfigFile)) {
                        if (parent.aggFileDownloadTime != epochTs) {
                            downloadAgg = true;
                            maTs = epochTs;
                        }
                    } else if (result
                            .startsWith(myconfigInfo.egCompositeConfigFile)) {
                        if (parent.compositeFileDownloadTime != epochTs) {
                            downloadComposite = true;
                            compTs = epochTs;
                        }
                    } else if (result.startsWith(myconfigInfo.egDbConfigFile)) {
                        if (parent.dbFileDownloadTime != epochTs) {
                            downloadDb = true;
                            dbTs = epochTs;
                        }
                    } else if (result.startsWith(myconfigInfo.egApmConfigFile)) {
                        if (parent.downloadAPMFileTime != epochTs) {
                            System.out.println("MgrUpload - comparing downloadAPMFile "
                                    + parent.downloadAPMFileTime + " " + epochTs
                                    + " to tell downloadFile!!!");
                            downloadAPM = true;
                            apmTs = epochTs;
                        }
                    } else if (EgInstallInfo.isClusterSupported && result.startsWith(myconfigInfo.egManagerConfigFile)) {
                        // The managers file is tracked only in cluster mode.
                        if (parent.downloadMgrConfigFileTime != epochTs) {
                            System.out
                                    .println("MgrUpload - comparing mgrFile "
                                            + parent.downloadMgrConfigFileTime + " " + epochTs
                                            + " to tell mgrfile download!!!");
                            downloadMgrFile = true;
                            mgrConfigTime = epochTs;
                        }
                    }

                    // The remaining checks are independent of the chain above and of each other.
                    if (result.startsWith(myconfigInfo.egAgentAutoUpgradeConfigFile)) {

                        if (parent.downloadAutoUpgradeFileTime != epochTs) {
                            System.out
                                    .println("MgrUpload - comparing "
                                            + myconfigInfo.egAgentAutoUpgradeConfigFile
                                            + " "
                                            + parent.downloadAutoUpgradeFileTime + " " + epochTs
                                            + " to tell downloadFile!!!");
                            downloadAutoUpgrade = true;
                            autoUpgTs = epochTs;
                        }
                    }

                    if (result.startsWith(EgConfigInfo.egMaintenancePeriodsFile)) {
                        if (parent.maintenanceUpdateTime != epochTs) {
                            // The maintenance periods file is downloaded here, while the reply is
                            // still being read, and its timestamp is stored only if the download
                            // succeeds.
                            if (getHttpFileFromMgr(myconfigInfo.getMaintenancePeriodsFile(parent.remote), myconfigInfo.getMaintenancePeriodsFile(parent.local),
                                    false)) {
                                parent.maintenanceUpdateTime = epochTs;
                            }
                        }
                    }

                    if (result.startsWith(EgConfigInfo.egWebServiceConfigFile)) {

                        if (parent.downloadWebServiceFileTime != epochTs) {
                            System.out
                                    .println("MgrUpload - comparing "
                                            + myconfigInfo.egWebServiceConfigFile
                                            + " "
                                            + parent.downloadWebServiceFileTime
                                            + " " + epochTs
                                            + " to tell downloadFile!!!");
                            downloadWebServiceChangedConfig = true;
                            epochTs1 = epochTs;
                        }
                    }

                    if (result.startsWith(EgConfigInfo.egDiscoveryHelperFile)) {

                        if (parent.downloadDiscoveryHelperFileTime != epochTs) {
                            System.out
                                    .println("MgrUpload - comparing "
                                            + myconfigInfo.egDiscoveryHelperFile
                                            + " "
                                            + parent.downloadDiscoveryHelperFileTime
                                            + " " + epochTs
                                            + " to tell downloadFile!!!");
                            downloadDiscoveryHelperConfig = true;
                            epochTs2 = epochTs;
                        }
                    }

                    if (result.startsWith(EgConfigInfo.egExcaliburConfigFile)) {

                        if (parent.downloadExcaliburFileTime != epochTs) {
                            System.out
                                    .println("MgrUpload - comparing "
                                            + myconfigInfo.egExcaliburConfigFile + " "
                                            + parent.downloadExcaliburFileTime + " "
                                            + epochTs + " to tell downloadFile!!!");
                            downloadExcaliburConfigData = true;
                            epochTs3 = epochTs;
                        }
                    }
                    if (result.startsWith(EgConfigInfo.egGeoConfigFile)) {

                        if (parent.downloadGeoXmlFileTime != epochTs) {
                            System.out
                                    .println("MgrUpload - comparing "
                                            + myconfigInfo.egGeoConfigFile
                                            + " "
                                            + parent.downloadGeoXmlFileTime
                                            + " " + epochTs
                                            + " to tell downloadFile!!!");
                            geomapXmlConfigChangedFlag = true;
                            geomapXmlConfigTs = epochTs;
                        }
                    }

                    if (result.startsWith(EgConfigInfo.egServicesConfigFile)) {

                        if (parent.downloadservicsFileTime != epochTs) {
                            System.out
                                    .println("MgrUpload - comparing "
                                            + myconfigInfo.egServicesConfigFile
                                            + " "
                                            + parent.downloadservicsFileTime
                                            + " " + epochTs
                                            + " to tell downloadFile!!!");
                            serviceConfigChangedFlag = true;
                            serviceConfigTs = epochTs;
                        }
                    }

                    if (result.startsWith(EgConfigInfo.egTrapPriority)) {

                        if (parent.downloadTrapPriorityFileTime != epochTs) {
                            System.out
                                    .println("MgrUpload - comparing "
                                            + myconfigInfo.egTrapPriority + " "
                                            + parent.downloadTrapPriorityFileTime + " "
                                            + epochTs + " to tell downloadFile!!!");
                            trapPriorityChangedFlag = true;
                            trapPriorityConfigTs = epochTs;
                        }
                    }

                    // The registry file is tracked only when the parent's osType contains windows,
                    // ignoring case.
                    if (parent.osType != null && (parent.osType.toLowerCase().indexOf("windows") > -1)) {
                        if (result.startsWith(EgConfigInfo.egRegistry)) {
                            if (parent.registryFileDownloadTime != epochTs) {
                                System.out.println("MgrUpload - comparing "
                                        + myconfigInfo.egRegistry + " "
                                        + parent.registryFileDownloadTime + " "
                                        + epochTs + " to tell downloadFile!!!");
                                registryChangedFlag = true;
                                registryConfigTs = epochTs;
                            }
                        }
                    }

                    if (result.startsWith(EgConfigInfo.egExtDiscConfigFile)) {

                        if (parent.downloadextDiscoveryFileTime != epochTs) {
                            System.out.println("MgrUpload - comparing "
                                    + myconfigInfo.egExtDiscConfigFile + " "
                                    + parent.downloadextDiscoveryFileTime + " "
                                    + epochTs + " to tell downloadFile!!!");
                            externalDiscoveryChangedFlag = true;
                            externalDiscoveryConfigTs = epochTs;
                        }
                    }

                    if (result.startsWith(EgConfigInfo.egContainizerAppsFile)) {

                        if (parent.downloadcontAppDiscoveryFileTime != epochTs) {
                            System.out.println("MgrUpload - comparing "
                                    + myconfigInfo.egContainizerAppsFile + " "
                                    + parent.downloadcontAppDiscoveryFileTime + " "
                                    + epochTs + " to tell downloadFile!!!");
                            containizerAppsChangedFlag = true;
                            containizerAppsConfigTs = epochTs;
                        }
                    }

                    if (result.startsWith(EgConfigInfo.egThresholdConfigFile)) {
                        if (parent.threshFileDownloadTime != epochTs) {
                            System.out
                                    .println("MgrUpload - comparing "
                                            + myconfigInfo.egThresholdConfigFile + " "
                                            + parent.threshFileDownloadTime + " "
                                            + epochTs + " to tell downloadFile!!!");
                            downloadThresh = true;
                            epochThreshTs = epochTs;
                        }
                    }

                    if (result.startsWith(EgConfigInfo.egInfoGroupFile)) {
                        if (parent.infoGroupFileDownloadTime != epochTs) {
                            System.out
                                    .println("MgrUpload - comparing "
                                            + myconfigInfo.egInfoGroupFile + " "
                                            + parent.infoGroupFileDownloadTime + " "
                                            + epochTs + " to tell downloadFile!!!");
                            downloadInfoGroup = true;
                            epochInfoGroupTs = epochTs;
                        }
                    }

                }
            }

            // Diagnostic print when anything in the reply needs action.
            if (cFlag || downloadTest || thresholdChanged || download || changed || downloadMgrFile || downloadThresh || downloadInfoGroup || downloadAPM) {
                System.out.println("MgrUpload: " + new Date() + " " + cFlag + " "
                        + downloadMgrFile + " " + changed + " " + downloadTest
                        + " " + thresholdChanged + " " + download + " " + downloadThresh + " " + downloadInfoGroup + " " + downloadAPM);
                System.out.println("Data is " + resultToProcess);
            }

            // control=true puts the parent in control mode once. The flag is set under
            // parent.controlSync after being rechecked there, and a RemoteControlThread is created
            // with the manager's base URL.
            if (cFlag && !parent.controlMode) {
                System.out.println("MgrUpload: To control ..." + new Date());
                synchronized (parent.controlSync) {
                    System.out.println("MgrUpload: In control ..." + new Date());
                    if (!parent.controlMode) {
                        parent.controlMode = true;
                        String urlStr = new String(EgInstallInfo.urlPrefix + "//" + parent.mgrIp
                                + ":" + parent.port + myconfigInfo.egMgrUrl);
                        RemoteControlThread rTh = new RemoteControlThread(parent,
                                urlStr);
                    }
                }
                System.out.println("MgrUpload: After control ..." + new Date());
            } else if (cFlag) {
                System.out.println("Agent is already in control mode");
            }

            if (EgInstallInfo.isClusterSupported) {
                boolean downloadMgrConfig = false;
                long timeToSetMgrConfig = -1;
                // The new managers-file timestamp is stored before the download, under
                // parent.synch, so another thread seeing it skips the same download. If the
                // download fails, the old value is put back so the next reply retries.
                if (downloadMgrFile && parent.downloadMgrConfigFileTime != mgrConfigTime) {
                    System.out.println("MgrUpload: To download mgr config "
                            + new Date());
                    synchronized (parent.synch) {
                        System.out
                                .println("MgrUpload: In download mgr config "
                                        + new Date());
                        if (parent.downloadMgrConfigFileTime != mgrConfigTime) {
                            timeToSetMgrConfig = parent.downloadMgrConfigFileTime;
                            parent.downloadMgrConfigFileTime = mgrConfigTime;
                            downloadMgrConfig = true;

                        }
                    }
                    System.out
                            .println("MgrUpload: After download mgr config "
                                    + new Date());
                }

                if (downloadMgrConfig) {
                    System.out.println("MgrUpload: To getHttpFile mgr file "
                            + new Date());
                    if (getHttpFileFromMgr(myconfigInfo.getManagerIniFile(parent.remote), myconfigInfo.getManagerIniFile(parent.local), false)) {
                        EgManagersIniForAgent.getInstance().reloadManagersIni();
                    } else {
                        synchronized (parent.synch) {
                            parent.downloadMgrConfigFileTime = timeToSetMgrConfig;
                        }
                    }
                    System.out.println("MgrUpload: After getHttpFile mgr file "
                            + new Date());
                }
            }

            boolean synchTest = false;
            // Each download below follows one pattern: compare outside the lock, compare again
            // inside it, and store the new timestamp only when getHttpFileFromMgr succeeds. A
            // failed download is therefore tried again when a later reply carries the same
            // timestamp.
            if (downloadAgg && parent.aggFileDownloadTime != maTs) {
                synchronized (parent.syncFlag) {
                    if (parent.aggFileDownloadTime != maTs) {
                        if (getHttpFileFromMgr(myconfigInfo.getAggregateFile(parent.remote), myconfigInfo.getAggregateFile(parent.local), false)) {
                            parent.aggFileDownloadTime = maTs;
                        }

                    }
                }
            }

            if (downloadComposite && parent.compositeFileDownloadTime != compTs) {
                synchronized (parent.syncFlag) {
                    if (parent.compositeFileDownloadTime != compTs) {
                        if (getHttpFileFromMgr(myconfigInfo.getCompositeFile(parent.remote), myconfigInfo.getCompositeFile(parent.local), false)) {
                            parent.compositeFileDownloadTime = compTs;
                        }
                    }
                }
            }
            if (downloadDb && parent.dbFileDownloadTime != dbTs) {
                synchronized (parent.syncFlag) {
                    if (parent.dbFileDownloadTime != dbTs) {
                        if (getHttpFileFromMgr(myconfigInfo.getDbFile(parent.remote), myconfigInfo.getDbFile(parent.local), false)) {
                            parent.dbFileDownloadTime = dbTs;
                        }
                    }
                }
            }
            if (downloadAPM && parent.downloadAPMFileTime != apmTs) {
                synchronized (parent.syncFlag) {
                    if (parent.downloadAPMFileTime != apmTs) {
                        if (getHttpFileFromMgr(myconfigInfo.getApmFile(parent.remote), myconfigInfo.getApmFile(parent.local), false)) {
                            parent.downloadAPMFileTime = apmTs;
                        }
                    }
                }
            }

            if (downloadThresh && parent.threshFileDownloadTime != epochThreshTs) {
                System.out.println("MgrHelper: To download Threshold file " + new Date());
                synchronized (parent.testFileSync) {
                    System.out.println("MgrHelper: In download Threshold file " + new Date());
                    if (parent.threshFileDownloadTime != epochThreshTs) {
                        System.out
                                .println("MgrHelper: To get HttpFile for test file "
                                        + new Date());
                        if (getHttpFileFromMgr(myconfigInfo.getThresholdsFile(parent.remote), myconfigInfo.getThresholdsFile(parent.local),
                                false)) {
                            parent.threshFileDownloadTime = epochThreshTs;
                        }
                    }
                }
            }
            if (downloadTest && parent.downloadTestFileTime != testFileTs) {
                boolean tmpSynch = false;
                System.out.println("MgrUpload: To download test file " + new Date());
                synchronized (parent.testFileSync) {
                    System.out.println("MgrUpload: In download test file " + new Date());
                    if (parent.downloadTestFileTime != testFileTs) {
                        System.out
                                .println("MgrUpload: To get HttpFile for test file "
                                        + new Date());
                        if (getHttpFileFromMgr(myconfigInfo.getTestsFile(parent.remote), myconfigInfo.getTestsFile(parent.local), false)) {
                            // After a new tests file arrives, the parent reloads its test info,
                            // and synchTest makes sure it is woken below.
                            parent.getTestInfo();

                            parent.downloadTestFileTime = testFileTs;
                            tmpSynch = true;
                            synchTest = true;
                        }
                    }

                }

                System.out.println("MgrUpload: After download test file " + new Date());
                if (tmpSynch) {
                    if (EgMainAgent.ddEnabled) {
                        System.out.println("MgrUpload: To parent timer " + new Date());
                        synchronized (parent.timer) {
                            System.out
                                    .println("MgrUpload: In parent timer " + new Date());
                            // With DD enabled, the timer mode is read as "normal,bad" frequencies.
                            // "5,1" sets normalFreq 5 and badFreq 1 with badFlag false, while a
                            // normal frequency of 0 sets badFlag; fewer than two fields change
                            // nothing.
                            String mode = parent.timer.getMode(EgMainAgent.ddEnabled);

                            StringTokenizer st1 = new StringTokenizer(mode, ",");
                            if (st1.countTokens() >= 2) {
                                EgMainAgent.normalFreq = Integer.parseInt(st1.nextToken());
                                EgMainAgent.badFreq = Integer.parseInt(st1.nextToken());
                                if (EgMainAgent.normalFreq == 0) {
                                    EgMainAgent.badFlag = true;
                                } else {
                                    EgMainAgent.badFlag = false;
                                }
                            }
                        }

                        System.out.println("MgrUpload: After parent timer " + new Date());
                    }

                    // A desktop agent queues every config file for reload after a new tests file.
                    if (parent.isDesktopAgent()) {
                        for (int i = 0; i < parent.configFile.length; i++) {
                            if (!filesToUpdateTemp.contains(parent.configFile[i])) {
                                filesToUpdateTemp.add(parent.configFile[i]);
                            }
                        }
                        changed = true;

                    }

                }
            }

            // The queued files are handed to the parent only when it is not already working. The
            // parent's list is replaced, not merged.
            if (changed && !parent.startWork) {

                synchronized (parent.syncFlag) {

                    if (!parent.startWork) {
                        parent.filesToUpdate = new ArrayList();
                        for (int i = 0; i < filesToUpdateTemp.size(); i++) {
                            parent.filesToUpdate.add(filesToUpdateTemp
                                    .get(i));
                        }
                        synchTest = true;
                    }
                }
            }

            // The thresholder is interrupted at most once per five minutes, and only when it is
            // not already working; its threshold times are reset first.
            if (thresholdChanged && parent.thresholder != null
                    && !parent.thresholder.startWork) {
                long nowTime = System.currentTimeMillis();
                if (nowTime - parent.thresholder.lastInterruptTime > 5 * EgConfigInfo.msecPerMin) {
                    System.out.println("MgrUpload: To thresholder sync "
                            + new Date());
                    synchronized (parent.thresholder.syncFlag) {
                        System.out
                                .println("MgrUpload: In thresholder sync "
                                        + new Date());
                        if (!parent.thresholder.startWork) {
                            parent.thresholder.startWork = true;
                            parent.thresholder.lastInterruptTime = nowTime;
                            parent.thresholder.resetThresholdTimes();
                            parent.thresholder.isInterrupted = true;
                            parent.thresholder.interrupt();
                        }
                        System.out.println("MgrUpload: After thresholder sync "
                                + new Date());
                    }
                }
            }

            // The test-info thread is woken at most once per three minutes, and only when it is
            // not already working.
            if (download && parent.testInfoThread != null) {
                long nowTime = System.currentTimeMillis();
                if (nowTime - parent.testInfoThread.lastInterruptTime > 3 * EgConfigInfo.msecPerMin) {
                    if (!parent.testInfoThread.startWork) {
                        System.out.println("MgrUpload: To test info thread sync "
                                + new Date());
                        synchronized (TestInfoThread.syncFlag) {
                            System.out
                                    .println("MgrUpload: In test info thread sync "
                                            + new Date());
                            if (!parent.testInfoThread.startWork) {
                                parent.testInfoThread.lastInterruptTime = nowTime;
                                parent.testInfoThread.startWork = true;
                                parent.testInfoThread.interrupt();
                            }
                        }

                        System.out.println("MgrUpload: After test info thread sync "
                                + new Date());
                    }
                }
            }

            // The test download uses a newer-than check; the other files react to any difference
            // in timestamp.
            if (downloadFile && parent.downloadTest != null
                    && managerDownloadTime > parent.downloadTestUpdateTime) {
                System.out.println("MgrUpload: To download sync " + new Date());

                synchronized (parent.downloadSync) {
                    System.out.println("MgrUpload: In download sync " + new Date());
                    if (managerDownloadTime > parent.downloadTestUpdateTime) {
                        parent.downloadTestUpdateTime = managerDownloadTime;
                        parent.downloadTest.download(parent.testsToRun);
                    }
                }

                System.out.println("MgrUpload: After download sync " + new Date());

            }

            if (downloadAutoUpgrade && parent.downloadAutoUpgradeFileTime != autoUpgTs) {
                System.out.println("MgrHelper: To download Autoupgrade file " + new Date());
                synchronized (parent.testFileSync) {
                    System.out.println("MgrHelper: In download Autoupgrade file " + new Date());
                    if (parent.downloadAutoUpgradeFileTime != autoUpgTs) {
                        System.out
                                .println("MgrHelper: To get HttpFile for test file "
                                        + new Date());
                        if (getHttpFileFromMgr(myconfigInfo.getAutoUpgradeFile(parent.remote), myconfigInfo.getAutoUpgradeFile(parent.local), false)) {
                            parent.downloadAutoUpgradeFileTime = autoUpgTs;
                        }
                    }
                }
            }
            // Added for downloading webServiceConfig file from Manger
            if (downloadWebServiceChangedConfig && parent.downloadWebServiceFileTime != epochTs1) {
                System.out.println("MgrHelper: To download WebService file " + new Date());
                synchronized (parent.testFileSync) {
                    System.out.println("MgrHelper: In download WebService file " + new Date());
                    if (parent.downloadWebServiceFileTime != epochTs1) {
                        System.out
                                .println("MgrHelper: To get HttpFile for test file "
                                        + new Date());
                        if (getHttpFileFromMgr(myconfigInfo.getWebServiceFile(parent.remote), myconfigInfo.getWebServiceFile(parent.local), false)) {
                            parent.downloadWebServiceFileTime = epochTs1;
                        }
                    }
                }
            }
            // Added for downloading DiscoveryHelperFile from Manager
            if (downloadDiscoveryHelperConfig && parent.downloadDiscoveryHelperFileTime != epochTs2) {
                System.out.println("MgrHelper: To download DiscoveryHelper file " + new Date());
                synchronized (parent.testFileSync) {
                    System.out.println("MgrHelper: In download DiscoveryHelper file " + new Date());
                    if (parent.downloadDiscoveryHelperFileTime != epochTs2) {
                        System.out
                                .println("MgrHelper: To get HttpFile for test file "
                                        + new Date());
                        if (getHttpFileFromMgr(myconfigInfo.getDiscoveryHelperFile(parent.remote), myconfigInfo.getDiscoveryHelperFile(parent.local),
                                false)) {
                            parent.downloadDiscoveryHelperFileTime = epochTs2;
                        }
                    }
                }
            }

            // Added for downloading ExcaliburFile from Manager
            if (downloadExcaliburConfigData && parent.downloadExcaliburFileTime != epochTs3) {
                System.out.println("MgrHelper: To download Excalibur file " + new Date());
                synchronized (parent.testFileSync) {
                    System.out.println("MgrHelper: In download Excalibur file " + new Date());
                    if (parent.downloadExcaliburFileTime != epochTs3) {
                        System.out
                                .println("MgrHelper: To get HttpFile for test file "
                                        + new Date());
                        if (getHttpFileFromMgr(myconfigInfo.getExcaliburFile(parent.remote), myconfigInfo.getExcaliburFile(parent.local), false)) {
                            parent.downloadExcaliburFileTime = epochTs3;
                        }
                    }
                }
            }
            if (serviceConfigChangedFlag && parent.downloadservicsFileTime != serviceConfigTs) {
                System.out.println("MgrHelper: To download services file " + new Date());
                synchronized (parent.testFileSync) {
                    System.out.println("MgrHelper: In download services file " + new Date());
                    if (parent.downloadservicsFileTime != serviceConfigTs) {
                        System.out
                                .println("MgrHelper: To get HttpFile for services file "
                                        + new Date());
                        if (getHttpFileFromMgr(myconfigInfo.getServicesFile(parent.remote), myconfigInfo.getServicesFile(parent.local), false)) {
                            parent.downloadservicsFileTime = serviceConfigTs;
                        }
                    }
                }
            }

            if (trapPriorityChangedFlag && parent.downloadTrapPriorityFileTime != trapPriorityConfigTs) {
                System.out.println("MgrHelper: To download TrapPriority file " + new Date());
                synchronized (parent.testFileSync) {
                    System.out.println("MgrHelper: In download TrapPriority file " + new Date());
                    if (parent.downloadTrapPriorityFileTime != trapPriorityConfigTs) {
                        System.out.println("MgrHelper: To get HttpFile for TrapPriority file " + new Date());
                        if (getHttpFileFromMgr(myconfigInfo.getTrapPriorityFile(parent.remote), myconfigInfo.getTrapPriorityFile(parent.local), false)) {
                            parent.downloadTrapPriorityFileTime = trapPriorityConfigTs;
                        }
                    }
                }
            }

            if (parent.osType != null && (parent.osType.toLowerCase().indexOf("windows") > -1)) {
                if (registryChangedFlag && parent.registryFileDownloadTime != registryConfigTs) {
                    System.out.println("MgrHelper: To download Registry file " + new Date());
                    synchronized (parent.testFileSync) {
                        System.out.println("MgrHelper: In download Registry file " + new Date());
                        if (parent.registryFileDownloadTime != registryConfigTs) {
                            System.out.println("MgrHelper: To get HttpFile for Registry file " + new Date());
                            if (getHttpFileFromMgr(myconfigInfo.getRegistryFile(parent.remote), myconfigInfo.getRegistryFile(parent.local), false)) {
                                parent.registryFileDownloadTime = registryConfigTs;
                            }
                        }
                    }
                }
            }

            if (externalDiscoveryChangedFlag && parent.downloadextDiscoveryFileTime != externalDiscoveryConfigTs) {
                System.out.println("MgrHelper: To download externalDiscovery file " + new Date());
                synchronized (parent.testFileSync) {
                    System.out.println("MgrHelper: In download externalDiscovery file " + new Date());
                    if (parent.downloadextDiscoveryFileTime != externalDiscoveryConfigTs) {
                        System.out.println("MgrHelper: To get HttpFile for externalDiscovery file " + new Date());
                        if (getHttpFileFromMgr(myconfigInfo.getExtDiscoveryFile(parent.remote), myconfigInfo.getExtDiscoveryFile(parent.local), false)) {
                            parent.downloadextDiscoveryFileTime = externalDiscoveryConfigTs;
                        }
                    }
                }
            }
            if (containizerAppsChangedFlag && parent.downloadcontAppDiscoveryFileTime != containizerAppsConfigTs) {
                System.out.println("MgrHelper: To download contAppDiscovery file " + new Date());
                synchronized (parent.testFileSync) {
                    System.out.println("MgrHelper: In download contAppDiscovery file " + new Date());
                    if (parent.downloadcontAppDiscoveryFileTime != containizerAppsConfigTs) {
                        System.out.println("MgrHelper: To get HttpFile for contAppDiscovery file " + new Date());
                        if (getHttpFileFromMgr(myconfigInfo.getContrzedAppsFile(parent.remote), myconfigInfo.getContrzedAppsFile(parent.local), false)) {
                            parent.downloadcontAppDiscoveryFileTime = containizerAppsConfigTs;
                        }
                    }
                }
            }

            if (geomapXmlConfigChangedFlag && parent.downloadGeoXmlFileTime != geomapXmlConfigTs) {
                System.out.println("MgrHelper: To download geoXml file " + new Date());
                synchronized (parent.testFileSync) {
                    System.out.println("MgrHelper: In download geoXml file " + new Date());
                    if (parent.downloadGeoXmlFileTime != geomapXmlConfigTs) {
                        System.out
                                .println("MgrHelper: To get HttpFile for geoXml file "
                                        + new Date());
                        if (getHttpFileFromMgr(myconfigInfo.getGeoFile(parent.remote), myconfigInfo.getGeoFile(parent.local), false)) {
                            parent.downloadGeoXmlFileTime = geomapXmlConfigTs;
                        }
                    }
                }
            }

            // The parent is woken once, after the tests, config and other downloads above. The
            // info group download below happens after this wake.
            if (synchTest) {
                System.out.println("MgrUpload: To parent sync " + new Date());
                synchronized (parent.syncFlag) {
                    System.out.println("MgrUpload: In parent sync " + new Date());
                    if (!parent.startWork) {
                        parent.startWork = true;
                        parent.isInterrupted = true;
                        parent.interrupt();
                    }
                }
                System.out.println("MgrUpload: After parent sync " + new Date());
            }
            if (downloadInfoGroup && parent.infoGroupFileDownloadTime != epochInfoGroupTs) {
                System.out.println("MgrHelper: To download Threshold file " + new Date());
                synchronized (parent.testFileSync) {
                    System.out.println("MgrHelper: In download Threshold file " + new Date());
                    if (parent.infoGroupFileDownloadTime != epochInfoGroupTs) {
                        System.out
                                .println("MgrHelper: To get HttpFile for test file "
                                        + new Date());
                        if (getHttpFileFromMgr(myconfigInfo.getInfoGroupFile(parent.remote), myconfigInfo.getInfoGroupFile(parent.local), false)) {
                            parent.infoGroupFileDownloadTime = epochInfoGroupTs;
                        }
                    }
                }
            }

        } catch (ConnectException ce) {
            // Handles timeouts, bad codes and refused connections: an ERROR entry at most every
            // five minutes, then, in cluster mode, a possible manager switch.
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastUploadFailLogWriteTime > uploadFailLogTimeOut) {
                parent.logToErrorFile("ERROR", entity, "MgrUpload: ConnectException " + new Date() + " " + ce.toString());
                lastUploadFailLogWriteTime = currentTime;
            }
            System.out
                    .println("MgrUpload: Exception " + new Date() + " " + ce.toString());
            if (pw != null) {
                try {
                    pw.close();
                    pw = null;
                } catch (Exception ie) {
                }
            }
            try {
                if (oos != null) {
                    oos.close();
                }
                oos = null;
            } catch (Exception ioe) {

            }
            try {
                if (gzipOs != null) {
                    gzipOs.close();
                }
                gzipOs = null;
            } catch (Exception ioe) {

            }
            if (EgInstallInfo.isClusterSupported) {
                // With computeStateForOldData, the switch happens only on the third failure within
                // five minutes of the first: failures at 0, 1 and 2 minutes switch on the third. A
                // failure more than five minutes after the first restarts the count at 1. Without
                // this setting, every such failure switches manager.
                if (computeStateForOldData) {
                    if (timeSinceLastError == 0) {
                        timeSinceLastError = System.currentTimeMillis();
                        noOfErrorsIn5Mins = noOfErrorsIn5Mins + 1;
                        return false;
                    } else {
                        if (System.currentTimeMillis() - timeSinceLastError < 5 * 60 * 1000) {
                            noOfErrorsIn5Mins = noOfErrorsIn5Mins + 1;
                            if (noOfErrorsIn5Mins < 3) {
                                return false;
                            } else {
                                noOfErrorsIn5Mins = 0;
                                timeSinceLastError = 0;
                            }
                        } else {
                            // outside 5 mins .. so reset the errors
                            noOfErrorsIn5Mins = 1;
                            timeSinceLastError = System.currentTimeMillis();
                            return false;
                        }
                    }
                    agentClusterHelper.switchManager();
                    managerToReport = agentClusterHelper.getNewManagerToReport();
                } else {
                    agentClusterHelper.switchManager();
                    managerToReport = agentClusterHelper.getNewManagerToReport();

                }
            }

            return false;
        } catch (Exception ex) {
            // Any other exception fails the send without changing manager.
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastUploadFailLogWriteTime > uploadFailLogTimeOut) {
                parent.logToErrorFile("ERROR", entity, "MgrUpload: Exception " + new Date() + " " + ex.toString());
                lastUploadFailLogWriteTime = currentTime;
            }
            System.out
                    .println("MgrUpload: Exception2 " + new Date() + " " + ex.toString());
            ex.printStackTrace();

            if (pw != null) {
                try {
                    pw.close();
                    pw = null;
                } catch (Exception ie) {
                }
            }
            System.err.println("Upload problem " + ex.toString());
            try {
                if (oos != null) {
                    oos.close();
                }
                oos = null;
            } catch (Exception ioe) {

            }
            try {
                if (gzipOs != null) {
                    gzipOs.close();
                }
                gzipOs = null;
            } catch (Exception ioe) {

            }
            return false;
        }
        System.out.println("MgrUpload returns true!!! " + new Date());
        return true;
    }

    /**
     * Copies the source file into the destination file.
     */
    private void copyFile(File source, File dest) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(source);
            os = new FileOutputStream(dest);
            // The target is overwritten, not appended, in 1 KB chunks.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
        } finally {
            is.close();
            os.close();
        }
    }

    /**
     * Returns the text before the first comma of the XMLs entry for variable, such as a.xml for
     * "a.xml,100". A blank value, a value with no comma, or any error returns null.
     */
    public String getGeoFilename(IniFile geoFile, String variable) {
        String geoFileName = null;
        String variableValue = null;
        try {

            variableValue = geoFile.getValue("XMLs", variable);
            if (variableValue != null && variableValue.trim().length() > 0) {
                if (variableValue.indexOf(",") != -1) {
                    geoFileName = variableValue.substring(0, variableValue
                            .indexOf(","));
                }
            }
        } catch (Exception e) {
            geoFileName = null;
            return geoFileName;
        }
        return geoFileName;
    }

    /**
     * Downloads the geomap files that were changed or newly added on the Manager
     * and removes the ones that are no longer listed.
     */
    public boolean downloadGeoFiles() {
        // Without a local copy of the listing, every listed XML is requested. With one, only files
        // added or changed since that copy are fetched, and files dropped from the listing are
        // deleted. The listing is copied to the local file after a successful fetch or removal.
        // The GeoJar work folder is deleted after a successful first fetch and after every
        // comparison. The method returns false on every path.
        try {
            File localGeoFileName = new File(geoLocalFileName);
            File geoXmlFileName = new File(geoFileName);
            Hashtable geomapXmls = null;
            if (!(localGeoFileName.exists())) {
                IniFile geoFile = new IniFile(geoFileName);
                String xmlVars[] = geoFile.getVariables("XMLs");
                String url = EgInstallInfo.urlPrefix + "//" + mgrIp + ":" + port
                        + myconfigInfo.egMgrUrl + "com.eg.sendGeoFiles";
                ArrayList xmlFiles = new ArrayList();
                if (xmlVars != null && xmlVars.length > 0) {
                    for (int i = 0; i < xmlVars.length; i++) {
                        String xmlValue = getGeoFilename(geoFile, xmlVars[i]);
                        if (xmlValue != null) {
                            xmlFiles.add(xmlValue);
                        }
                    }
                }
                if (xmlFiles.size() == 0) {
                    return false;
                }
                boolean status = getJarFileFromManager(url, xmlFiles);
                if (status) {
                    extractJarFile();
                    // createNewFile only makes an empty file; copyFile then fills it with the
                    // listing.
                    localGeoFileName.createNewFile();
                    copyFile(geoXmlFileName, localGeoFileName);
                    File jarFile = new File(EgConfigInfo.egAgentConfigDir
                            + "/GeoJar");
                    if (jarFile.exists()) {
                        deleteDir(jarFile);
                    }
                }
            } else {
                IniFile geoFile1 = new IniFile(geoLocalFileName);
                String freshDownload1[] = geoFile1.getVariables("XMLs");
                String value1 = null;
                Hashtable table1 = new Hashtable();
                for (int i = 0; i < freshDownload1.length; i++) {
                    value1 = geoFile1.getValue("XMLs", freshDownload1[i]);
                    table1.put(freshDownload1[i], value1);
                }
                IniFile geoFile2 = new IniFile(geoFileName);
                String freshDownload2[] = geoFile2.getVariables("XMLs");
                String value2 = null;
                Hashtable table2 = new Hashtable();
                for (int i = 0; i < freshDownload2.length; i++) {
                    value2 = geoFile2.getValue("XMLs", freshDownload2[i]);
                    table2.put(freshDownload2[i], value2);
                }
                Hashtable fileList = compareOldAndnewFiles(table1, table2);
                if (fileList != null && fileList.containsKey("FilestoDownload")) {
                    ArrayList toDownload = (ArrayList) fileList
                            .get("FilestoDownload");
                    String url = EgInstallInfo.urlPrefix + "//" + mgrIp + ":"
                            + port + myconfigInfo.egMgrUrl + "com.eg.sendGeoFiles";
                    ArrayList xmlFiles = new ArrayList();
                    for (int i = 0; i < toDownload.size(); i++) {
                        String xmlValue = getGeoFilename(geoFile2, (String) toDownload
                                .get(i));
                        if (xmlValue != null) {
                            xmlFiles.add(xmlValue);
                        }
                    }
                    boolean status = getJarFileFromManager(url, xmlFiles);
                    if (status) {
                        extractJarFile();
                        copyFile(geoXmlFileName, localGeoFileName);
                    }
                }
                if (fileList != null && fileList.containsKey("removeList")) {
                    ArrayList removeFiles = (ArrayList) fileList
                            .get("removeList");
                    // Removed XML files are looked up in GeoXmlFiles under the config directory,
                    // joined with the platform separator.
                    String dirName = EgConfigInfo.egAgentConfigDir
                            + "GeoXmlFiles\\";
                    if (fileSeparator.equals("/")) {
                        dirName = EgConfigInfo.egAgentConfigDir + "GeoXmlFiles/";
                    }
                    for (int i = 0; i < removeFiles.size(); i++) {
                        try {
                            String xmlValue = getGeoFilename(geoFile1, (String) removeFiles
                                    .get(i));
                            if (xmlValue != null && xmlValue.trim().length() != 0) {
                                String removeFile = dirName + xmlValue;
                                File geoDataFile = new File(removeFile);
                                if (geoDataFile.exists()) {
                                    geoDataFile.delete();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The local copy is refreshed after removals, so the same files are not
                    // reported as removed again.
                    copyFile(geoXmlFileName, localGeoFileName);
                }
                File jarFile = new File(EgConfigInfo.egAgentConfigDir
                        + "/GeoJar");
                if (jarFile.exists()) {
                    deleteDir(jarFile);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes a file or a whole directory tree, children first. It returns false at the first
     * child that cannot be deleted, and also on any exception.
     */
    public static boolean deleteDir(File dir) {
        try {
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteDir(new File(dir, children[i]));
                    if (!success) {
                        return false;
                    }
                }
            }
            return dir.delete();
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isEmpty(Hashtable table) {
        if (table != null && table.size() != 0) {
            return false;
        }
        return true;
    }

    /**
     * Compares two listings that map a name to its value. It returns a table with FilestoDownload
     * for names that are new or whose value changed, and removeList for names only in the old
     * listing. Each key is present only when its list is non-empty. The result is null when both
     * tables are empty or on an error. Old {a=1, b=2} and new {a=1, b=3, c=1} give FilestoDownload
     * [b, c] in either order and no removeList.
     */
    public Hashtable compareOldAndnewFiles(Hashtable oldfileTable,
                                           Hashtable newFileTable) {
        Hashtable fileList = new Hashtable();
        ArrayList filestoDownload = new ArrayList();
        ArrayList filestoRemove = new ArrayList();
        try {
            if (isEmpty(oldfileTable) && isEmpty(newFileTable)) {
                return null;
            }
            if (isEmpty(oldfileTable) && !isEmpty(newFileTable)) {
                filestoDownload = new ArrayList(newFileTable.keySet());
            }
            if (!isEmpty(oldfileTable) && isEmpty(newFileTable)) {
                filestoRemove = new ArrayList(oldfileTable.keySet());
            }
            Iterator iterator = oldfileTable.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry mEntry = (Map.Entry) iterator.next();
                String fileName = (String) mEntry.getKey();
                String timeStamp = (String) mEntry.getValue();
                if (newFileTable.containsKey(fileName)) {
                    String value = (String) newFileTable.get(fileName);
                    if (!value.equals(timeStamp)) {
                        filestoDownload.add(fileName);
                    }
                } else {
                    filestoRemove.add(fileName);
                }
            }
            // Changed names are found by both loops, and new names are added again even when the
            // empty-old branch already listed them; the HashSet below removes these duplicates.
            iterator = newFileTable.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry mEntry = (Map.Entry) iterator.next();
                String fileName = (String) mEntry.getKey();
                String timeStamp = (String) mEntry.getValue();
                if (oldfileTable.containsKey(fileName)) {
                    if (!timeStamp.equals(oldfileTable.get(fileName))) {
                        filestoDownload.add(fileName);
                    }
                } else {
                    filestoDownload.add(fileName);
                }
            }
        } catch (Exception e) {
            return null;
        }
        // Duplicates are removed through a HashSet, so the order of names in each list is not
        // kept.
        if (filestoDownload != null && filestoDownload.size() > 0) {
            HashSet filesList = new HashSet(filestoDownload);
            filestoDownload = new ArrayList(filesList);
            fileList.put("FilestoDownload", filestoDownload);
        }
        if (filestoRemove != null && filestoRemove.size() > 0) {
            HashSet removeList = new HashSet(filestoRemove);
            filestoRemove = new ArrayList(removeList);
            fileList.put("removeList", filestoRemove);
        }
        return fileList;
    }

    /**
     * Extracts every entry of GeoJar/xmls.jar into the flat GeoXmlFiles folder under the config
     * directory. The folder part of each entry name is dropped, so entries with the same base name
     * overwrite each other. Returns false if the jar cannot be read or any entry fails.
     */
    public boolean extractJarFile() {
        JarInputStream jar = null;
        String extractFileName = EgConfigInfo.egAgentConfigDir + "GeoJar/" +
                "xmls.jar";
        String filePath = new String();
        FileInputStream fis = null;
        FileOutputStream fos = null;
        BufferedOutputStream dest = null;
        boolean isDownloadSuccess = true;
        try {
            File file = new File(EgConfigInfo.egAgentConfigDir
                    + "GeoXmlFiles");
            if (!file.exists()) {
                file.mkdir();
            }
            fis = new FileInputStream(extractFileName);
            jar = new JarInputStream(fis);
            int bit = -1;
            int buffer = 1024;
            byte[] data = new byte[buffer];
            String destinationFileName = new String();
            String actualFileName = new String();
            String fileToBeCreated = new String();
            FileOutputStream outStream = null;
            try {
                JarEntry entry = null;
                while ((entry = jar.getNextJarEntry()) != null) {
                    String name = entry.getName();
                    if (fileSeparator.equals("/")) {
                        actualFileName = name.substring(name
                                .lastIndexOf(fileSeparator) + 1);
                        filePath = EgConfigInfo.egAgentConfigDir + "GeoXmlFiles"
                                + fileSeparator + actualFileName;
                    } else {
                        // Where the separator is not '/', both '\' and '/' are accepted in entry
                        // names.
                        actualFileName = name.substring(Math.max(name
                                .lastIndexOf("\\"), name.lastIndexOf("/")) + 1);
                        filePath = EgConfigInfo.egAgentConfigDir + "GeoXmlFiles\\"
                                + actualFileName;
                    }
                    File extractedFile = new File(filePath);
                    String destinationFolder = filePath.substring(0, filePath
                            .lastIndexOf(fileSeparator));
                    File destFolder = new File(destinationFolder);
                    if (!destFolder.exists()) {
                        destFolder.mkdirs();
                    }
                    fos = new FileOutputStream(extractedFile);
                    dest = new BufferedOutputStream(fos, buffer);
                    while ((bit = jar.read(data, 0, buffer)) != -1) {
                        dest.write(data, 0, bit);
                    }
                    dest.close();
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                isDownloadSuccess = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isDownloadSuccess = false;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
                if (dest != null) {
                    dest.close();
                }
                if (jar != null) {
                    jar.close();
                }
            } catch (Exception e) {
            }

        }
        return isDownloadSuccess;
    }

    /**
     * Posts the list ["agent", geoFilesList] and lets downloadJarFile store the reply as
     * GeoJar/xmls.jar. Returns true only when the worker finished within the config-test wait,
     * answered 200 and reported the jar as generated.
     */
    public boolean getJarFileFromManager(String urlName, ArrayList geoFilesList) {
        boolean flag = false;
        boolean isJarGenerated = false;
        downloadJarFile dJarFile = null;
        HttpURLConnection httpc = null;
        try {
            URL url = new URL(urlName);
            httpc = (HttpURLConnection) url.openConnection();
            httpc.setRequestMethod("POST");
            httpc.setDoInput(true);
            httpc.setDoOutput(true);
            httpc.setRequestProperty("Content-Type", "text/html;charset=UTF-8");
            ArrayList firstList = new ArrayList();
            firstList.add("agent");
            firstList.add(geoFilesList);
            dJarFile = new downloadJarFile(httpc, true, firstList, EgConfigInfo.egAgentConfigDir + "/GeoJar"
                    , EgConfigInfo.egAgentConfigDir + "/GeoJar/" +
                    "xmls.jar");
            int response = 0;
            // isConfigTest true makes the wait maxConfigTestTimeout minutes.
            boolean responseFlag = checkForTimeout(dJarFile, 0, true);
            if (responseFlag) {
                response = dJarFile.code;
                isJarGenerated = dJarFile.isJarGenerated;
            } else {
                flag = true;
            }
            if (response != 200) {
                flag = true;
            }
            if (!isJarGenerated) {
                flag = true;
            }
        } catch (Exception e) {
            flag = true;
            e.printStackTrace();
        }
        dJarFile = null;
        return !flag;
    }

    /**
     * Reads a decimal length ending in '$' from the response, then stores the rest of the stream
     * as GeoJar/xmls.jar. Returns true when the stored size differs from that length or on any
     * exception, and false when they match: a body of 1234$ followed by 1234 bytes returns false.
     */
    private boolean getFile(HttpURLConnection httpc) {
        boolean flag = false;
        InputStream is = null;
        FileOutputStream fos = null;
        DataInputStream data = null;
        int i = 0;
        try {
            is = httpc.getInputStream();
            if (is == null) {
                return false;
            }
            byte[] b = new byte[1];
            data = new DataInputStream(is);
            StringBuffer sBuff = new StringBuffer();
            String val = null;
            // the expected length comes first, terminated by '$'
            while (true) {
                data.read(b);
                val = new String(b);
                if (val.equals("$")) {
                    break;
                } else {
                    sBuff.append(val);
                }
            }
            val = sBuff.toString();
            // A non-numeric length throws, and the method returns true.
            long fileLength = Long.parseLong(val.toString());
            File fd = new File(EgConfigInfo.egAgentConfigDir
                    + "/GeoJar");
            if (!fd.exists()) {
                fd.mkdir();
            }
            val = EgConfigInfo.egAgentConfigDir
                    + "/GeoJar/" +
                    "xmls.jar";
            File tmpFile = new File(val);
            fos = new FileOutputStream(tmpFile);
            // Bytes are copied one at a time until the stream ends.
            while ((i = data.read()) != -1) {
                fos.write(i);
            }
            fos.close();
            data.close();
            long actualLength = tmpFile.length();
            if (fileLength != actualLength) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
                if (data != null) {
                    data.close();
                }
            } catch (Exception e) {
            }
        }
        return flag;
    }

    /**
     * Same as the three-argument form, with forceCompare true.
     */
    public boolean getHttpFileFromMgr(String fname, String newName) {
        return getHttpFileFromMgr(fname, newName, true);
    }

    /**
     * Requests one file from the manager by its path relative to homeDir. The request carries the
     * agent IP, the id digest, the last known checksum or NeedCheckSum, and for some files the
     * unique nicks or the UID. A sameCS reply only updates the parent's timestamp. Otherwise the
     * body is written to a temp file, compared with newName and renamed over it when different.
     * Returns false on a timeout, a non-200 code, an empty reply or an error.
     */
    public boolean getHttpFileFromMgr(String fname, String newName,
                                      boolean forceCompare) {
        Object logFileObj = null;
        boolean geoFileToDownload = false;
        // The geo listing is recognized by its full local path; after it is replaced,
        // downloadGeoFiles fetches the XML files it lists.
        if (newName.equals(geoFileName)) {
            geoFileToDownload = true;
        }
        File tmpFh = null;
        String tmpFile = null;
        PrintWriter pw = null;
        URL serverURL = null;
        // fname must start with homeDir. The rest of the path is the name sent to the manager and
        // the key for iniCheckSumHash.
        String newDir = fname.substring(myconfigInfo.homeDir.length());
        System.out.println("MgrUpload: To getHttpFile " + new Date() + newDir + " "
                + newName);
        try {
            if (parent.isDesktopAgent()) {
                serverURL = new URL(EgInstallInfo.urlPrefix + "//" + EgMainAgent.mgrIp
                        + ":" + EgMainAgent.port + myconfigInfo.egMgrUrl
                        + "com.eg.download?isDesktop=true" + "&gzip=" + useGZIP);
            } else {
                serverURL = new URL(EgInstallInfo.urlPrefix + "//" + EgMainAgent.mgrIp
                        + ":" + EgMainAgent.port + myconfigInfo.egMgrUrl
                        + "com.eg.download" + "?gzip=" + useGZIP);
            }
        } catch (MalformedURLException e) {
            parent.logToErrorFile("ERROR", entity, "Invalid url " + EgInstallInfo.urlPrefix
                    + "//" + EgMainAgent.mgrIp + ":" + EgMainAgent.port + myconfigInfo.egMgrUrl
                    + "com.eg.download");
            return false;
        }

        System.out.println(serverURL.toString());

        HttpURLConnection connection;
        try {

            // Changes for Proxy Support
            if (EgMainAgent.isProxySet) {
                // Proxy is set
                int port = 0;
                try {
                    if (EgMainAgent.proxyPort != null) {
                        port = Integer.parseInt(EgMainAgent.proxyPort.trim()); // If proxy port is not set then
                    }                                                       // port stays zero
                } catch (Exception e) {
                }
                InetSocketAddress proxyAddress = new InetSocketAddress(
                        EgMainAgent.proxyHost, port); // Proxy address and port number
                connection = (HttpURLConnection) serverURL
                        .openConnection(new Proxy(Proxy.Type.HTTP, proxyAddress));
            } else {
                connection = (HttpURLConnection) serverURL.openConnection();
            }
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestProperty("content-type",
                    "text/html;charset=UTF-8");
            ArrayList lines = new ArrayList();
            lines.add("Ip=" + EgMainAgent.ipStr);
            lines.add("File=" + newDir);
            lines.add(parent.idDigestStr);
            if (newDir.endsWith("eg_trappriority.ini")) {
                lines.add("UID=" + parent.uaid);
            } else if (geoFileToDownload || newDir.endsWith("eg_thresholds.ini")
                    || newDir.endsWith("eg_infogroup.ini") || newDir.endsWith("eg_maintenance.ini") || (newDir.endsWith("eg_externalDiscovery.ini"))) {
                // eg_trappriority.ini requests carry the agent UID. The geo listing and the
                // thresholds, infogroup, maintenance and external discovery files carry the
                // agent's unique nicks.
                lines.add("TargetHosts=" + parent.getUniqueNicks());
            }
            String checkSum = null;
            // The checksum saved from the last download of this path lets the manager answer
            // sameCS instead of resending an unchanged file.
            checkSum = (String) EgMainAgent.iniCheckSumHash.get(newDir);
            if (checkSum != null) {
                lines.add("checkSum=" + checkSum);
            } else {
                lines.add("NeedCheckSum");
            }
            ConnectionThread conT = new ConnectionThread(connection, false, lines);
            boolean cFlag = false;
            ArrayList data = null;

            System.out.println("MgrUpload: To connect " + new Date() + newDir + " "
                    + newName);
            int rCode = 0;
            // msgCnt 0 gives the base wait of twice getResponseCodeTimeout, kept between one and
            // five minutes.
            cFlag = checkForTimeout(conT, 0);
            if (cFlag) {
                rCode = conT.code;
                data = conT.data;
            }
            connection = null;
            System.out
                    .println("MgrUpload: In getHttpFile " + new Date() + " " + newName
                            + " flag is " + cFlag);
            if (!cFlag) {
                parent
                        .logToErrorFile(
                                "Warn",
                                entity,
                                "URL Connection timed out ... ");
                return false;
            } else {
                System.out.println("MgrUpload: In getHttpFile " + new Date() + " "
                        + newName + " code is " + rCode);
                if (rCode != 200) {
                    parent
                            .logToErrorFile(
                                    "Warn",
                                    entity,
                                    "URL Connection returned bad response; Error Code "
                                            + rCode);
                    return false;
                } else {
                    // A 200 reply with no lines fails the download.
                    if (data == null || data.size() == 0) {
                        return false;
                    }
                }
            }

            String bufferLine = (String) data.get(0);
            // sameCS means the manager's copy matches the stored checksum, and nothing is written.
            // The second line carries the manager's timestamp, which is copied to the parent
            // config entry that newDir ends with.
            if (bufferLine.equalsIgnoreCase("sameCS")) {
                try {
                    String timeLine = (String) data.get(1);
                    if (timeLine != null) {
                        int indx = timeLine.indexOf("=");

                        if (indx >= 0) {
                            long epochTs = Long.parseLong(timeLine
                                    .substring(indx + 1));
                            for (int k = 0; k < parent.configFile.length; k++) {
                                if (newDir.endsWith(parent.configFile[k])) {
                                    if (parent.configUpdateTime[k] != epochTs) {
                                        synchronized (parent) {
                                            parent.configUpdateTime[k] = epochTs;
                                            System.out.println("MgrUpload: In getHttpFile "
                                                    + new Date() + " " + newName
                                                    + " set value for " + newDir + " "
                                                    + epochTs);
                                        }
                                    }

                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {

                }
                return true;
            }

            File baseDir = new File(myconfigInfo.tmpDir);

            int j;
            try {
                tmpFile = null;
                // The temp file is created in tmpDir and renamed onto newName only if its content
                // differs.
                tmpFh = File.createTempFile("Eg_Mgr_", ".ini", baseDir);
                tmpFile = tmpFh.getAbsolutePath();
                pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(tmpFh), "UTF-8"));
                j = 0;
            } catch (Exception e) {
                parent.logToErrorFile("ERROR", entity, "Cannot open output file "
                        + tmpFile);
                if (pw != null) {
                    pw.close();
                }
                try {
                    if (tmpFh != null) {
                        tmpFh.delete();
                    }

                } catch (Exception ee) {
                }
                return false;
            }
            int size;
            try {
                // A second reply line containing '=' is taken as the new checksum and stored under
                // newDir; the body then starts at the third line instead of the second. For the
                // reply [t=100, cs=ab, x, y], only x and y are written.
                if (data.size() > 1) {
                    String checkSumLine = (String) data.get(1);
                    if (checkSumLine != null) {
                        int indx = checkSumLine.indexOf("=");

                        if (indx >= 0) {
                            String chksum = checkSumLine.substring(indx + 1);
                            EgMainAgent.iniCheckSumHash.put(newDir, chksum);
                            j = 1;
                        }
                    }
                }
            } catch (Exception e) {
                System.err.println("MgrUpload: To connect " + new Date() + newDir + " "
                        + newName);
            }
            size = data.size();
            int temp = 1;
            if (j != 0) {
                temp = 2;
            }
            for (int k = temp; k < size; k++) {
                pw.println((String) data.get(k));
                // A write error closes and deletes the temp file and fails the download.
                if (pw.checkError()) {
                    pw.close();
                    try {
                        tmpFh.delete();
                    } catch (Exception e) {
                    }
                    return false;
                }
            }
            if (pw != null) {
                pw.close();
            }
            // diffFile returns 1 when the files differ, 0 when they are equal and -1 on error. An
            // equal download deletes the temp file and still counts as success.
            int diff = diffFile(tmpFile, newName);
            if (diff == 1) {

                EgInstallInfo.fileRename(tmpFile, newName);

                if (geoFileToDownload) {

                    downloadGeoFiles();
                }
            } else if (diff == 0) {
                try {
                    tmpFh.delete();
                } catch (Exception e) {
                }
            } else if (diff < 0) {
                try {
                    tmpFh.delete();
                } catch (Exception e) {
                }
                return false;
            }
            // The first reply line carries the timestamp after '='. It is copied to the parent
            // config entry that newDir ends with.
            if (bufferLine != null) {
                int indx = bufferLine.indexOf("=");

                if (indx >= 0) {
                    long epochTs = Long.parseLong(bufferLine.substring(indx + 1));
                    for (int k = 0; k < parent.configFile.length; k++) {
                        if (newDir.endsWith(parent.configFile[k])) {
                            if (parent.configUpdateTime[k] != epochTs) {
                                synchronized (parent) {
                                    parent.configUpdateTime[k] = epochTs;
                                    System.out.println("MgrUpload: In getHttpFile " + new Date()
                                            + " " + newName + " set value for " + newDir
                                            + " " + epochTs);
                                }
                            }

                            break;
                        }
                    }
                }
            }

            return true;
        } catch (Exception ex) {
            System.out.println("MgrUpload: In getHttpFile " + new Date() + " "
                    + newName + " exception is " + ex.toString());
            ex.printStackTrace();
            parent
                    .logToErrorFile("Warn", entity, "UrlConnection Failed to "
                            + serverURL.toString());
        }

        // Reached only after an exception; the writer is closed and the temp file removed.
        if (pw != null) {
            pw.close();
            pw = null;
        }
        try {
            if (tmpFh != null) {
                tmpFh.delete();
            }
            tmpFh = null;

        } catch (Exception ie) {
        }

        return false;
    }

    private boolean checkForTimeout(ConnectionThread con, int msgCnt) {
        return checkForTimeout(con, msgCnt, false);
    }

    /**
     * Waits for the worker thread to finish by polling its done field. The budget is twice
     * getResponseCodeTimeout, multiplied by msgCnt/10 when that is above 1, then kept between one
     * and five minutes. A config test uses maxConfigTestTimeout minutes instead. With a base of
     * 40000 and 25 messages the budget is 80000; with 5 messages it is raised to 60000. On
     * timeout, or if the clock goes backwards, the worker is interrupted and stopped and false is
     * returned.
     */
    private boolean checkForTimeout(ConnectionThread con, int msgCnt,
                                    boolean isConfigTest) {
        long maxWaitTime = myconfigInfo.getResponseCodeTimeout * 2;
        int tmpVal = msgCnt / 10;
        if (tmpVal > 1) {
            maxWaitTime = maxWaitTime * (long) tmpVal;
        }
        long timeoutValue = 5 * EgConfigInfo.msecPerMin;
        if (maxWaitTime > timeoutValue) {
            maxWaitTime = timeoutValue;
        } else if (maxWaitTime < EgConfigInfo.msecPerMin) {
            maxWaitTime = EgConfigInfo.msecPerMin;
        }
        if (isConfigTest) {
            maxWaitTime = maxConfigTestTimeout * EgConfigInfo.msecPerMin;
        }

        long lag = 0;
        // Each poll sleeps 25 ms at first, kept between EgAgentCommon.minimumSleep and
        // EgAgentCommon.maxSleep. Only measured elapsed time counts toward the budget, and the
        // worker is stopped once the budget is used.
        long sleepTime = 25;
        while (true) {
            long prev = System.currentTimeMillis();
            if (sleepTime < EgAgentCommon.minimumSleep) {
                sleepTime = EgAgentCommon.minimumSleep;
            } else if (sleepTime > EgAgentCommon.maxSleep) {
                sleepTime = EgAgentCommon.maxSleep;
            }
            try {
                sleep(sleepTime);
            } catch (Exception e) {

            }
            if (con.done) {
                return true;
            }
            long diff = System.currentTimeMillis() - prev;
            lag += diff;
            if (lag >= maxWaitTime || diff < 0) {
                con.interrupt();
                Thread.yield();
                con.stop();

                return false;
            }
            sleepTime = (maxWaitTime - lag) < sleepTime ? (maxWaitTime - lag)
                    : sleepTime;
            if (sleepTime <= 0) {
                con.interrupt();
                Thread.yield();
                con.stop();
                return false;
            }
        }
    }

    /**
     * The same wait as for ConnectionThread, applied to the geo jar download worker.
     */
    private boolean checkForTimeout(downloadJarFile con, int msgCnt,
                                    boolean isConfigTest) {
        long maxWaitTime = myconfigInfo.getResponseCodeTimeout * 2;
        int tmpVal = msgCnt / 10;
        if (tmpVal > 1) {
            maxWaitTime = maxWaitTime * (long) tmpVal;
        }
        long timeoutValue = 5 * EgConfigInfo.msecPerMin;
        if (maxWaitTime > timeoutValue) {
            maxWaitTime = timeoutValue;
        } else if (maxWaitTime < EgConfigInfo.msecPerMin) {
            maxWaitTime = EgConfigInfo.msecPerMin;
        }
        if (isConfigTest) {
            maxWaitTime = maxConfigTestTimeout * EgConfigInfo.msecPerMin;
        }

        long lag = 0;
        long sleepTime = 25;
        while (true) {
            long prev = System.currentTimeMillis();
            if (sleepTime < EgAgentCommon.minimumSleep) {
                sleepTime = EgAgentCommon.minimumSleep;
            } else if (sleepTime > EgAgentCommon.maxSleep) {
                sleepTime = EgAgentCommon.maxSleep;
            }
            try {
                sleep(sleepTime);
            } catch (Exception e) {

            }
            if (con.done) {
                return true;
            }
            long diff = System.currentTimeMillis() - prev;
            lag += diff;
            if (lag >= maxWaitTime || diff < 0) {
                con.interrupt();
                Thread.yield();
                con.stop();
                return false;
            }
            sleepTime = (maxWaitTime - lag) < sleepTime ? (maxWaitTime - lag)
                    : sleepTime;
            if (sleepTime <= 0) {
                con.interrupt();
                Thread.yield();
                con.stop();
                return false;
            }
        }
    }

    /**
     * Builds an HTTP Basic authorization value: "Basic " followed by the Base64 encoding of
     * login:pass.
     */
    public String encode(String login, String pass) {
        String uNamePwd = login + ":" + pass;
        String encoded = com.eg.Base64Coder.encodeString(uNamePwd);
        return "Basic " + encoded;
    }

    /**
     * Returns 1 when the two files differ, 0 when they hold the same lines and -1 on an error,
     * such as a file that cannot be opened. Lengths are compared first; a missing oldF has length
     * 0, so any non-empty download counts as different and is renamed into place without being
     * read.
     */
    public int diffFile(String newF, String oldF) {
        BufferedReader br = null;
        BufferedReader br2 = null;
        String line = null;
        String line2 = null;
        try {
            File tmpF = new File(newF);
            File origF = new File(oldF);

            if (tmpF == null && origF != null) {
                return 1;
            } else if (tmpF != null && origF == null) {
                return 1;
            }
            if (tmpF == null && origF == null) {
                return 0;
            }
            if (tmpF.length() != origF.length()) {
                return 1;
            }

            br = new BufferedReader(new InputStreamReader(new FileInputStream(tmpF), "UTF-8"));
            br2 = new BufferedReader(new InputStreamReader(new FileInputStream(origF), "UTF-8"));

            // The second file is read only after the first yields a line. If the first file ends,
            // one more read of the second tells whether it ended too.
            while ((line = br.readLine()) != null && (line2 = br2.readLine()) != null) {
                if (!line.equals(line2)) {
                    br.close();
                    br2.close();
                    return 1;
                }
            }
            if (line == null) {
                br.close();
                if (br2.readLine() == null) {
                    br2.close();
                    return 0;
                } else {
                    br2.close();
                    return 1;
                }
            } else {
                br.close();
                br2.close();
                return 1;
            }
        } catch (Exception ex) {
            try {
                br.close();
            } catch (Exception e) {
            }
            try {
                br2.close();
            } catch (Exception e) {
            }

        }
        br = null;
        br2 = null;
        return -1;
    }
}
