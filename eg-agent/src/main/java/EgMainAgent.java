import com.eg.EgConfigInfo;
import com.eg.EgCrypt;
import com.eg.EgDateInfo;
import com.eg.EgInstallInfo;
import com.eg.EgTesterInfo;
import com.eg.EgThresholdInfo;
import com.eg.EgAgentInfo;
import com.eg.EgDebugInfo;
import com.eg.EgJarFileLoader;
import com.eg.EgMaintenanceInfo;
import com.eg.EgManagerInfo;
import com.eg.EgSSL;
import com.eg.EgSetupInfo;
import com.eg.IPV6Helper;
import com.eg.IniFile;
import com.eg.downloadJarFile;
import com.egurkha.util.EgUtilities;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Constructor;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class EgMainAgent extends EgAgentCommon {

    /**
     * Time of the last successful test-class download in downloadNewClasses. While it is still 0,
     * only a forced download (needToDownload) can run; the interval-based path also requires this
     * to be non-zero.
     */
    public long lastTestDownloadTime;
    /**
     * Reply strings that count as errors when the manager answers a nick request. main fills the
     * list before the constructor runs, because the constructor's nick loop rejects any reply
     * found here.
     */
    public static ArrayList errorList = new ArrayList();

    /**
     * Per-test detail keyed by test name; processSectionForThisAgent drops the entry when a test
     * disappears from the agents file.
     */
    public static Hashtable ht_TesterDetailHash = new Hashtable();

    /**
     * Per-test self-monitoring data keyed by test name. It is cleared for a test together with the
     * other per-test tables when that test is removed.
     */
    public static Hashtable ht_AgentSelfTestInfo = new Hashtable();
    //Property to know Agent self monitoring enabled or not
    public static boolean is_eGAgentMonitoringEnabled = false;

    /**
     * Running and final execution-time totals per test name. They are removed with the test in
     * processSectionForThisAgent.
     */
    public static Hashtable ht_TotalTimeHash = new Hashtable();
    public static Hashtable ht_FinalTotalTimeHash = new Hashtable();
    /**
     * Recheck interval in milliseconds: 15 * 60 * 1000 = 900000. run() and getTestInfo overwrite
     * it from tester info.
     */
    public static long egAgentPerfThreadTime = 15 * 60 * 1000;

    //Sleep time calculation
    public static Hashtable ht_SleepStartTimeHash = new Hashtable();
    /**
     * Accumulated and final sleep totals per test name. Together with the sleep start times they
     * are cleared when the test is removed.
     */
    public static Hashtable ht_TotalSleepTimeHash = new Hashtable();
    public static Hashtable ht_FinalTotalSleepTimeHash = new Hashtable();

    /**
     * Refreshed from tester info on every pass of run(), in processAgentsFile and in getTestInfo,
     * like most static settings below.
     */
    public static boolean isComputeForAllTest = false;
    /**
     * Used only as a lock object around creating or replacing mgrUpload. new String yields a
     * distinct object, so this lock is not shared with other users of the same interned literal.
     */
    public static String syncMgrUpload = new String("kimu");

    /**
     * Entries begin with "testName:". When a test is dropped, processSectionForThisAgent removes
     * the first matching entry and the element at the same index in runningTest. The two lists
     * must therefore stay index-aligned.
     */
    public ArrayList runningThread = new ArrayList();
    /**
     * Receives the runningThread entries of testers that were removed from the configuration.
     */
    public ArrayList deleteThread = new ArrayList();
    /**
     * Static list kept index-aligned with runningThread; entries are removed at the same index.
     */
    public static ArrayList runningTest = new ArrayList();
    /**
     * Timeout value refreshed from tester info; 60 is only the value used before the first
     * refresh.
     */
    public static long TIME_OUT_JavaSsh = 60;
    /**
     * Timeout and factor for uptime handling, replaced from tester info on every refresh.
     */
    public static long TIME_OUT_UPTIME = 3600;
    public static long UPTIME_FACTOR = 1;
    public static String strCScriptOptionalParamters = "";
    /**
     * run() creates a route object when the loop start time has reached this value and network
     * correlation is enabled in tester info.
     */
    public long nextRouteTime = 0;
    public boolean debug = EgDebugInfo.getAgentdebug();
    /**
     * Ensures threadSleep calls startRecovery only once, on the first time stamp it writes.
     */
    private boolean recoveryStarted = false;
    /**
     * Five minutes in milliseconds (300000). threadSleep writes the recovery time stamp at most
     * this often and sleeps in slices no longer than this.
     */
    private long stampPeriod = 5 * 60 * 1000;
    /**
     * Starts at 0, so the first threadSleep call writes a stamp and starts recovery at once.
     */
    private long prev_stamp = 0;
    /**
     * Incremented for each java/jre tester started in testGenerator and decremented for each test
     * removed. run() treats a value of 0 or less as "nothing running": it requeues both config
     * files and rechecks the address.
     */
    public int runningTesters = 0;
    /**
     * Section names of the processed agents file joined by "~|~". For example, sections A and B
     * give "A~|~B".
     */
    public String measHosts = "";
    public static boolean allowHashInDesc = false;

    /**
     * Default port list of {22}, replaced from tester info on every refresh.
     */
    public static int Ssh_Port[] = {22};
    public static String Ssh_key_file_location = "none";
    /**
     * When true and a proxy is configured, run() copies the proxy into JVM-wide system properties
     * through setProxy.
     */
    public static boolean setProxyForAllAgentCommunication = false;
    /**
     * Set by -proxyPort or by a setup file that has both proxyHost and proxyPort. When true,
     * getHttpFileFromMgr opens every manager connection through an HTTP proxy built from proxyHost
     * and proxyPort.
     */
    public static boolean isProxySet = false;
    /**
     * True when proxy credentials are known. Together with isProxySet it installs a default
     * Authenticator in the constructor.
     */
    public static boolean isAuthenticationRequired = false;
    /**
     * Proxy settings taken from the command line, then replaced by the setup file when that file
     * has manager details. Missing setup keys leave these null.
     */
    public static String proxyHost;
    public static String proxyPort;
    public static String proxyUsername;
    public static String proxyPassword;
    /**
     * Refreshed from the timer at startup and again at most once a day in run().
     */
    public static boolean isEncryptionRequired = false;
    public static String encodeString;
    /**
     * Replaced by getTestInfo from tester info.
     */
    public int maxTestThreads = 1;
    /**
     * Default of 10000 ms. getTestInfo replaces it with the configured timeout multiplied by 1000,
     * so the configured value is in seconds.
     */
    public long activityTimeout = 10000;
    /**
     * Static value initialised to 0.
     */
    public static long maintenanceUpdateTime = 0;

    //DetailedDiagnosticsArgu
    public static boolean aesEncrypt = false;

    /**
     * Detailed-diagnosis length limit, refreshed from tester info.
     */
    public static long maxDDLength = 200000;

    public static boolean useSpaceInDescriptor = false;

    /**
     * Refreshed from tester info. The timeout defaults to 60 * 1000 = 60000 ms.
     */
    public static boolean isDDB4Measure = true;
    public static long measureTimeOutForDD = 60 * 1000;

    public static EgMainAgent me = null;

    public static String downloadSync = "down";
    public static String controlSync = "ctrl";
    public static String testFileSync = "tests";
    public static boolean bUseJavaSshForRemoteAgent = true;

    public static boolean controlMode = false;

    /**
     * Time of the last log rotation. run() rotates the error file again once seven days have
     * passed since this time.
     */
    public long lastErrorFileChangeTime = 0;
    /**
     * run() sends virtual-environment info when a quarter day (six hours) has passed since this
     * time.
     */
    public long lastVirtualReported = 0;
    /**
     * Host addresses joined by ip_sep with no nick or name part. It is sent with the
     * virtual-environment info.
     */
    public String ipList;

    public static ArrayList winpcapTests = new ArrayList();
    public static boolean isRunningWinpcap = false;
    public static long winpCapRestart = 0;

    /**
     * One hour in milliseconds (3600 * 1000), until tester info replaces it.
     */
    public static long workingVmIpCachePeriod = 3600 * 1000;
    public static long maxParalleleGRemote = 10;

    public static boolean runNbtTest = false;

    /**
     * Set when the class loads. readAgentStartTime stores it as the first start time if none is
     * recorded yet, and validateAgent uses that stored value to decide how far its back-off may
     * grow.
     */
    public static long agentStartTime = System.currentTimeMillis();
    public static long jsHandleCount = -1;

    /**
     * 10 s in milliseconds. Refreshes store the configured seconds multiplied by 1000L, so a value
     * of 15 becomes 15000.
     */
    public static long netstatCacheTime = 10 * 1000;
    /**
     * State for checkForDebugOnOff. currentDebug records whether output is redirected now; realOut
     * and realErr hold the streams captured when the class loaded so they can be restored;
     * debugOut is the open log stream; debugIni is the settings path, built on first use.
     */
    private static boolean currentDebug = false;
    private static PrintStream realOut = System.out;
    private static PrintStream realErr = System.err;
    private static PrintStream debugOut = null;
    private static String debugIni = null;

    /**
     * Forces downloadNewClasses to download whatever the interval. processSectionForThisAgent sets
     * it, and a successful download clears it.
     */
    private boolean needToDownload = false;
    /**
     * Back-off delay. It starts at the configured initial period and grows by 1.5 after each
     * failed attempt, up to a cap. reinitSleepTimes and a successful validation reset it.
     */
    public long sleepPeriod;
    public long totalSleepPeriod = 0;
    /**
     * Time of the last license or validity call to the manager. run() schedules the next license
     * check from it.
     */
    public long lastConnectionTime;
    public com.eg.EgConfigInfo configInfo;
    /**
     * Role names passed to configInfo getters to select a file's path on the agent side or on the
     * manager side.
     */
    public String local = "agent";
    public String remote = "manager";
    private String entity = "EgMainAgent";
    private String whoami = local;
    /**
     * testNames, testClasses and testModes are parallel arrays built by getTestInfo: the same
     * index describes one test.
     */
    public String[] testNames;
    /**
     * Tests listed for the agents file's sections. downloadNewClasses does nothing while this is
     * null or empty.
     */
    public String[] testsToRun;
    private String[] testClasses;
    private String[] testModes;
    private String[] testVals;
    /**
     * Tests that currently have a tester. During processSectionForThisAgent it stays index-aligned
     * with the indeps list of still-configured flags.
     */
    public ArrayList currentTestNames = new ArrayList();
    /**
     * Manager address and port from the command line, replaced by the setup file when it has
     * manager details; "8080" is only the initial value.
     */
    public static String mgrIp;
    public static String port = "8080";
    /**
     * Temp file that receives each downloaded agents file before it is compared with the local
     * copy.
     */
    private String egAgentTempConfigFile;
    /**
     * Set from runningTesters after each processing pass. run() installs a new agents file
     * directly while it is false, and compares it with the local copy first while it is true.
     */
    private boolean threadsRunning = false;
    /**
     * This and the following download-time fields hold either the manager timestamp copied from
     * lastMgrFileDownloadTime after the matching download, or the agent's own clock when run()
     * starts its main loop.
     */
    public long downloadAPMFileTime;
    ////*******discovery helper************///////
    public long downloadDiscoveryHelperFileTime;
    ////*******discovery helper************///////

    ///-----------------Excalibur------------------------
    public long downloadExcaliburFileTime;
    ////----------------GeoXml----------------------------------
    public long downloadGeoXmlFileTime;
    ////---------------------------------------------------
    ////*******services ************///////
    public long downloadservicsFileTime;
    ////*******services************///////
    ////*******service checks************///////
    public long downloadtestParamFileTime;
    ////*******service checks************///////
    ////*******external discovery************///////
    public long downloadextDiscoveryFileTime;
    ////*******external discovery************///////
    ////*******contr appz discovery************///////
    public long downloadcontAppDiscoveryFileTime;
    //------Trap Priority-------------
    public long downloadTrapPriorityFileTime;
    public long registryFileDownloadTime; // for registry
    public String os;
    /**
     * Canonical host name, or hostName when the canonical lookup yields nothing or an IP literal.
     */
    public static String fqdn = null;
    /**
     * Last accepted set of host addresses. Its first element seeds idDigestStr.
     */
    public static String[] ipAddresses;
    /**
     * Static string initialised empty.
     */
    public static String urlString = "";
    /**
     * Identity sent as "Ip=" with each download. It is ipV6Identifier, then the addresses joined
     * by ip_sep, then either the nick or fqdn and hostName. For example, addresses a and b with
     * nick n give ipV6Identifier + "a" + sep + "b" + sep + "n".
     */
    public static String ipStr = "";
    public String hostName = EgInstallInfo.getHostName(true);
    /**
     * Digest of the first host address from generateMD, sent as the third request argument of
     * every download.
     */
    public String idDigestStr = null;
    /**
     * Passed as the first constructor argument to every tester created by reflection.
     */
    ThreadGroup group = new ThreadGroup("EgTests");
    /**
     * Retry period and update period, both read from configInfo in the constructor.
     */
    private long speriod;
    private long lperiod;
    /**
     * Makes sure only one Thresholder is ever created.
     */
    private boolean startedThresholding = false;
    public Thresholder thresholder;
    public TestInfoThread testInfoThread;
    public DownloadTest downloadTest;
    /**
     * Names of temp files in the temp directory. run() deletes the files at startup and again when
     * an agents file is replaced.
     */
    private String agent_File;
    private String agent_TempFile;
    /**
     * When true, enableSSL keeps the JVM's default HTTPS trust manager and hostname verifier
     * instead of installing its own.
     */
    public boolean highSecurity = false;

    /**
     * Index 0 is the agent config file and index 1 the topology config file. getHttpFileFromMgr
     * stores the manager time for a matching download in configUpdateTime at the same index.
     */
    public String[] configFile;
    public String testInfoFile;

    public long[] configUpdateTime;
    /**
     * Manager timestamp parsed from the latest download reply, either its "name=value" first line
     * or the second line of a sameCS reply. Callers copy it straight after the download, before
     * another download replaces it.
     */
    public long lastMgrFileDownloadTime;
    public long testInfoFileUpdateTime;

    public long downloadTestUpdateTime;
    public long downloadTestFileTime;
    public long downloadAutoUpgradeFileTime;
    public long downloadWebServiceFileTime;
    public long lastUpdateTime;

    private EgDateInfo dateInfo;

    private long sleepThreadPeriod = 5000;
    /**
     * Queue of config file paths the main loop should act on. run() scans it and then replaces it
     * with a new list under the instance monitor. An empty list makes that pass just sleep.
     */
    public ArrayList filesToUpdate = new ArrayList();

    /**
     * Test name mapped to its String[] arguments, kept so restartTester can start a tester again
     * with the same input.
     */
    public Hashtable argumentsForTest = new Hashtable();
    public long compositeFileDownloadTime = 0;
    public long threshFileDownloadTime = 0;
    public long infoGroupFileDownloadTime = 0;
    /**
     * Test name mapped to a Long activity time. 0 means "not active yet", which the idle check
     * skips. Reads and writes are synchronized on this table.
     */
    public Hashtable lastUpdateForTest = new Hashtable();
    /**
     * Test name mapped to the tester object created for it.
     */
    public Hashtable testerForTest = new Hashtable();
    /**
     * Test name mapped to an Integer measure period in milliseconds (seconds from the agents file
     * multiplied by 1000).
     */
    public Hashtable measurePeriodForTest = new Hashtable();
    public EgAgentTimer timer;

    /**
     * Times of the last hourly clock sync and the last daily encryption check. Both are seeded at
     * startup in the constructor.
     */
    private long lastTimerUpdate = 0;
    private long lastEncryptUpdate = 0;

    public String osType = "";

    public long aggFileDownloadTime = 0;
    public long dbFileDownloadTime = 0;

    /**
     * Pause in milliseconds between starting testers, between interrupt attempts and between
     * uploader interrupts. Default 500.
     */
    public long testerSuspendPeriod = 500;

    /*** Detailed Diagnosics *****/
    public static Hashtable ddHash = new Hashtable();

    /**
     * Manager address and port copied for detailed diagnosis when it is enabled at the start of
     * run().
     */
    public static String managerIp = "";
    public static String managerPort = "";
    /**
     * Detailed-diagnosis state. The mode string "normal,bad" is parsed into normalFreq and
     * badFreq, and badFlag is true when normalFreq is 0. For example, mode "0,1" gives normalFreq
     * 0, badFreq 1 and badFlag true.
     */
    public static boolean ddEnabled = false;
    public static int normalFreq = 0;
    public static int badFreq = 0;
    public static boolean badFlag = false;
    public String ddMode = "";
    /**
     * Time of the last detailed-diagnosis refresh; run() refreshes once a day.
     */
    public long lastDDUpdate = 0;
    /**
     * useNick is true when a nick is configured. nickName is the raw value, and allNicks holds its
     * parts split on ip_sep.
     */
    private boolean useNick = false;
    private String nickName = null;
    private String[] allNicks = null;

    /**
     * Normalised to the string "true" or "false" before use.
     */
    public static String sslFlag = null;

    /**
     * Single uploader thread, created under syncMgrUpload. writeCurrentLocalTime replaces it when
     * it has not updated for 20 minutes.
     */
    public static EgMgrUpload mgrUpload = null;
    /**
     * Three hours: how often downloadNewClasses downloads again when no download is forced.
     */
    private long downloadTestInterval = 3 * EgConfigInfo.msecPerHour;

    public static Boolean synch = new Boolean(true);
    /**
     * Set once run() has finished its initial downloads and is about to start TestInfoThread.
     */
    public static boolean startedMainAgent = false;
    public static long WmiInsideViewPort = 60001;
    /**
     * Created in main. Accessible through getCorrectiveScriptDownloaderHandle, though it is null
     * until main reaches that point.
     */
    private static EgCorrectiveScriptDownloader correctiveScriptDownloader;

    /**
     * Rebuilt in run() right after the maintenance-periods file has been downloaded.
     */
    public static EgMaintenanceInfo maintenancePeriod = null;

    /**
     * Limits from tester info. getTestInfo converts remoteTimeout from seconds to milliseconds.
     */
    public int maxRemoteTestThreads = 1;
    public long remoteTimeout = 10;
    public int maxDiscCount = 3;

    /**
     * Refreshed from agent info at the start of each processSectionForThisAgent call.
     */
    public static boolean isExternalAgent = false;

    /**
     * Detailed-diagnosis size limits and burst limit, refreshed from tester info. 5 * 1024 * 1024
     * is 5 MiB per file.
     */
    public static long maxLineCount = 10000;
    public static long ddMaxLineSize = 1000000;
    public static long ddMaxSizePerFile = 5 * 1024 * 1024;
    public static long agentMaxBurst = 50;
    /**
     * Static and instance time fields initialised to 0 here.
     */
    public long downloadMgrConfigFileTime;
    /**
     * Cluster helper obtained in the constructor. It picks or switches the manager whenever a
     * manager call fails with cluster support on.
     */
    AgentClusterHelper helper = null;
    /**
     * lastIpCheckTime and ipCheckTimeout (two hours) pace the address check in run(). toRestart,
     * once set, stops threadSleep from writing fresh time stamps.
     */
    private long lastIpCheckTime = System.currentTimeMillis();
    private boolean toRestart = false;
    private long ipCheckTimeout = 2 * EgConfigInfo.msecPerHour;

    /**
     * Refresh intervals in milliseconds; 3000 * 10 = 30000. getTestInfo replaces both.
     */
    public static long ctxProcsRefresh = 30000, processInfoRefresh = 3000 * 10;
    public static boolean isRemoteDetailed = false;
    public static boolean isVMWareDetailed = false;

    /**
     * 15 minutes in milliseconds, replaced from tester info.
     */
    public static long cfDelayTime = 15 * 60 * 1000;
    public static ArrayList noThresholdTests = new ArrayList();

    /**
     * Uploads the agent's details. writeAgentConfig marks a failed upload, which run() retries at
     * the top of every pass until it succeeds.
     */
    private UploadAgentInfo uploadAgentInfo = null;
    private boolean writeAgentConfig = false;

    /**
     * Seconds of allowed clock difference. When above 0 and the difference reported by dateInfo
     * exceeds it, run() exits the process.
     */
    public static long maxTimer = 0;

    /**
     * Any Java version string containing "1.3" makes download URLs carry AESencrypt=false.
     */
    private static String javaver = System.getProperty("java.version");
    public static long maxVmConns = 20;
    private static boolean _isDesktopAgent = false;
    private long lastTimeDesktopRequest = 0;
    /**
     * Plain string comparison. "1.8.0" compares >= "1.5" ('8' > '5'), and "11" also does because
     * '1' > '.' at the second character.
     */
    public static boolean java15Version =
            System.getProperty("java.version").compareTo("1.5") >= 0;

    /**
     * Days after the first recorded start after which validateAgent lets its back-off grow to an
     * hour instead of ten minutes. validateAgent reads an override from the settings.
     */
    private int sleepTimeIncreaseAfterDays = 2;
    public static boolean isRestartAgent = false;
    /**
     * Restart thresholds and defaults, replaced where tester info provides them.
     */
    public static int agentRestartMemoryPct = 40;

    public static double vmgGetCpuCachePeriod = 20;
    public static boolean isDDOptimized = false;
    public static boolean isCaseSensitiveConfigCompare = true;
    public static boolean isManagerConfigEnabled = false;
    public static boolean isCacheResultEnabled = false;

    /**
     * Timeout and version values that tester info replaces on every refresh.
     */
    public static long eGRemoteTimeout = 60;

    public static double managerVersion = 5.6;

    public static boolean isMoreInfoForXen = true;

    /*** Citrix Publised Applications structures */
    public static long publishedAppsRediscoverPeriod = 72 * 60 * 1000;
    /**
     * Application lists replaced from tester info along with the rediscovery period.
     */
    public static ArrayList excludedAppsList = new ArrayList();
    public static ArrayList whiteListAppsList = new ArrayList();

    public static boolean isReportByMsecs = false;
    public static boolean isShowFullName = false;
    public static boolean isShowUsernameInLowercase = false;

    public static boolean hasIPChangedToRestartAgent = true;

    /**
     * Value in megabytes, per the field's own note.
     */
    public static long getCpuExecMemory = 256; // in MB

    public static boolean isEvaluateICANetworkLatency = false;
    public static boolean isAppPidOptimization = false;

    public static boolean isCitrixGeoEnabled = false;
    public static boolean isPSSignedScriptEnabled = false;

    public static boolean isShowProcessDesc = false;
    /**
     * Process name mapped to a description, replaced from tester info.
     */
    public static Hashtable processNameDescHash = new Hashtable();

    /**
     * Set in main from install info. ip_sep joins addresses and nicks in ipStr and ipList, and
     * ipV6Identifier is the prefix of ipStr.
     */
    public static String ip_sep = null;
    public static boolean intersectingThresholds = false;
    public static boolean isPreciseWindow = false;
    public static String ipV6Identifier = null;
    public static boolean isUseIPForWinAgentless = false;
    /**
     * Heartbeat frequency. processAgentsFile uses it as the -egMeasPeriod and as the period of the
     * placeholder entry it adds to an empty agents file.
     */
    public static int agentHeartbeatFreq = 300;
    public static int rcHeartbeatFreq = 45;
    public static boolean isAgentHeartbeatEnabled = false;

    /**
     * Returned as-is by numProcessors(String).
     */
    public static int numProcessors = 1;
    /**
     * Optional delay before run() starts its main work, in milliseconds, converted from seconds.
     */
    private static long agentDelayStartTime = 0;
    /**
     * Empty when the uaid file is missing, and "DummyUID" when the file exists but its value is
     * null, empty or "null". It is sent with the agents and trap-priority downloads.
     */
    public static String uaid = null;

    public static int vmAgentRequestTimeout = 10000;
    /**
     * When enabled, run() restarts the agent after uploads stop succeeding for this many
     * milliseconds while attempts continue. Default 600000 (ten minutes).
     */
    public static boolean hasChgMgrIPorDNSRestartRequired = false;
    public static long hasChgMgrIPorDNSRestartRequiredTime = 600000;
    /**
     * Two minutes in milliseconds until tester info replaces it.
     */
    public static long browserUtilRefresh = 2 * 60 * 1000;
    public static int trimProcessToSize = -1;

    /**
     * The global file is the map downloaded from the manager. The local file is a copy that
     * records what has already been extracted; downloadGeoFiles compares the two.
     */
    private static String geoFileName = EgInstallInfo.getInstallDir() + "/" + "agent/config/eg_geomapxml.ini";
    private static String geoLocalFileName = EgInstallInfo.getInstallDir() + "/" + "agent/config/eg_geolocalmapxml.ini";
    IniFile egGeoIni = new IniFile(geoFileName);

    public static ArrayList msmtTimeAfterTestExecution = new ArrayList();
    /**
     * The "msp" value turns on the nick negotiation in the constructor.
     */
    public static String mgrModel = "enterprise";
    public static int snmpRetries = 0;
    public static boolean snmpExecThread = false;

    /**
     * Cached nicks of the monitored hosts, sent as TargetHosts. checkForDownloadThreshFile
     * replaces the list when the set changes.
     */
    public static ArrayList uniqueNicks = new ArrayList();
    public static int maxDockerThreads = 8;
    /**
     * Chooses the path separator used when extracting and removing the map XML files.
     */
    String fileSeparator = System.getProperty("file.separator");

    public static boolean isNetStatExistsOnLinux = true;

    public static String agentAliasName = "";
    /**
     * Relative requested path mapped to the checksum the manager sent last time. It is sent back
     * as checkSum= so the manager can answer sameCS for an unchanged file.
     */
    public static Hashtable iniCheckSumHash = new Hashtable();
    /**
     * Set by getHttpFileFromMgr when the manager answered sameCS. run() clears it before each
     * agents download and skips processing when it comes back set.
     */
    public boolean isSameCS = false;

    public static boolean isWVD = false;
    public static String wvdSubscriptionId = "";
    public static String wvdTenantName = "";
    public static String wvdResourceGroupName = "";
    public static String wvdHostPoolName = "";
    public static String wvdHostName = "";
    public static String wvdHostPoolUniqueName = "";

    public static boolean isAnyDataFileTruncated = false;

    public static boolean isAgentSyncWithManager = false;

    public static boolean  isDesktopAgent()
    {
        return _isDesktopAgent;
    }

    /**
     * to get the fullyQualifiedDomainName of host in case of client java
     *
     * @return the canonical host name, or an empty string if only an IP address is known
     */
    public static String getFullyQualifiedDomainName() {
        String fqdn = "", canonicalName = "";
        try {
            canonicalName = InetAddress.getLocalHost()
                    .getCanonicalHostName().trim();
        } catch (Exception e) {
            canonicalName = "";
        }
        if ((canonicalName != null) && (canonicalName.length() > 0)) {
            boolean isIPV4 = IPV6Helper.validateIPV4(canonicalName);
            boolean isIPV6 = IPV6Helper.validateIPV6(canonicalName);
            if (isIPV4 || isIPV6) // not FQDN matching we got IP, for IP cases
            // make fqdn empty
            {
                canonicalName = "";
            }
        } else {
            canonicalName = "";
        }
        return canonicalName;
    }

    public static double reportCpu(double cpu) {
        return cpu;
    }

    /**
     * Reads the Output flag each time it is called and switches redirection only on a change.
     * Turning off closes the log stream and restores the saved streams. Turning on truncates
     * output_log and sends both out and err to it, flushing on each write. If opening the file
     * fails, debugOut stays null but currentDebug still becomes true.
     */
    public static void checkForDebugOnOff() {
        if (debugIni == null)
            debugIni = EgInstallInfo.getInstallDir() + "/" + "agent/config/eg_output.ini";
        IniFile setupFile = new IniFile(debugIni);
        String isOutput = setupFile.getValue("OUTPUT", "Output");
        boolean isCurrentDebug = false;
        // Accepts yes, true or y in any case; anything else means off.
        if (isOutput.equalsIgnoreCase("yes") || isOutput.equalsIgnoreCase("true") || isOutput.equalsIgnoreCase("y")) {
            isCurrentDebug = true;
        }
        if (currentDebug == true) {
            if (isCurrentDebug == true) {
                return;
            } else if (isCurrentDebug == false) {
                if (debugOut != null) {
                    try {
                        debugOut.close();
                    } catch (Exception e) {
                    }
                    debugOut = null;
                }
                System.setOut(realOut);
                System.setErr(realErr);
                currentDebug = isCurrentDebug;
            }
        } else if (currentDebug == false) {
            if (isCurrentDebug == false) {
                return;
            }
            if (isCurrentDebug) {
                try {
                    File output = new File(EgInstallInfo.getInstallDir() + "/" + "agent/logs/output_log");
                    debugOut = new PrintStream(
                            new BufferedOutputStream(
                                    new FileOutputStream(output)), true);
                    System.setErr(debugOut);
                    System.setOut(debugOut);
                    System.out.println("Log started: " + new Date());
                } catch (Exception e) {
                    debugOut = null;
                }
                currentDebug = isCurrentDebug;
            }
        }
    }

    /**
     * Entry point. The error markers must be in place before the constructor, which uses them to
     * vet nicks. The constructor returns only after it has started run(). main then downloads
     * corrective scripts forever: first 30 minutes after startup, then every 30 minutes plus half
     * a day (12 h 30 min). Exceptions are swallowed so the loop never ends.
     */
    public static void main(String args[]) {
        errorList.add("$EGI_EXCEPTION_OCCURRED");
        errorList.add("$EGI_GOT_EMPTY_NICK");
        errorList.add("$EGI_GOT_INVALID_NICK");
        errorList.add("$EGI_TIMEOUT_OCCURRED");
        // Separator and prefix are needed before the constructor builds ipStr.
        ip_sep = com.eg.EgInstallInfo.ipV6Sep;
        ipV6Identifier = com.eg.EgInstallInfo.ipV6Identifier;
        EgJarFileLoader newloader = new EgJarFileLoader("agent");
        new EgMainAgent(args);
        System.setProperty("jsse.enableCBCProtection", "false");
        // Maintenance info is built after the agent constructor returns; run() rebuilds it once
        // the maintenance file has been downloaded.
        maintenancePeriod = new EgMaintenanceInfo("agent");
        /* Periodically download the recent corrective scripts */
        correctiveScriptDownloader = new EgCorrectiveScriptDownloader();
        while (true) {
            try {
                Thread.sleep(EgConfigInfo.msecPerMin * 30);
                correctiveScriptDownloader.downloadRecentScripts();
                Thread.sleep((long) (EgConfigInfo.msecPerDay * 0.5));
            } catch (Exception e) {
            }
        }
    }

    public static EgCorrectiveScriptDownloader getCorrectiveScriptDownloaderHandle() {
        return correctiveScriptDownloader;
    }

    /**
     * Rebuilds the agent identity from the current addresses. It changes nothing when the lookup
     * is empty or every address is 0.0.0.0. Otherwise it replaces ipAddresses, ipStr, ipList, the
     * nick fields and idDigestStr. With no nick and an empty host name it appends only a
     * separator, where the constructor also adds a space.
     */
    private void checkIpAddress() {
        String hostIps[] = getIpAddressesOfHost();
        if (hostIps == null || hostIps.length == 0) {
            return;
        }
        boolean foundNonZero = false;
        ipAddresses = hostIps;
        for (int i = 0; i < ipAddresses.length; i++) {
            if (!ipAddresses[i].equals("0.0.0.0")) {
                foundNonZero = true;
                break;
            }
        }
        if (!foundNonZero) {
            return;
        }
        ipStr = "";
        for (int i = 0; i < ipAddresses.length; i++) {
            if (i == ipAddresses.length - 1) {
                ipStr = ipStr + ipAddresses[i];
                break;
            }
            ipStr = ipStr + (new String(ipAddresses[i] + ip_sep));
        }
        ipList = ipStr;

        EgNick nickObj = new EgNick(null);
        nickName = nickObj.getNick();
        useNick = false;
        if (nickName == null || nickName.length() == 0) {
            if (hostName == null || hostName.equals(""))
                ipStr = ipStr + ip_sep;
            else
                ipStr = ipStr + ip_sep + fqdn + ip_sep + hostName;
        } else {
            ipStr = ipStr + ip_sep + nickName;
            useNick = true;
            // A nick value may hold several nicks separated by ip_sep. Each becomes an entry of
            // allNicks.
            StringTokenizer st = new StringTokenizer(nickName, ip_sep);
            allNicks = new String[st.countTokens()];
            for (int i = 0; i < allNicks.length; ++i) {
                allNicks[i] = st.nextToken();
            }
        }

        ipStr = ipV6Identifier + ipStr;
        idDigestStr = generateMD(ipAddresses[0]);
    }

    /**
     * Does one-time setup, then blocks until the manager accepts the agent. The loop body ends
     * with start() and return, so the loop repeats only while no usable address is found. Each
     * wait phase for the manager ends with reinitSleepTimes, so the next phase starts its back-off
     * again from the initial period.
     */
    public EgMainAgent(String args[]) {

        // Set before any HTTPS connection is made so that every later connection may negotiate
        // these protocol versions.
        System.setProperty("https.protocols", "SSLv3,TLSv1,TLSv1.1,TLSv1.2");
        me = this;
        logToErrorFile("INFO", entity, "Started at " + new Date());
        // A throwaway timer is used here only to learn the OS name; the working timer is created
        // later.
        EgAgentTimer agentTimer = new EgAgentTimer(this);
        osType = agentTimer.getOSName();

        /*
          On Unix platforms record the agent's process id in the
          <install_dir>/bin/.eGurkha_pid file
        */

        if (osType.equalsIgnoreCase("Linux") || osType.equalsIgnoreCase("SunOS") || osType.equalsIgnoreCase("HPUX")) {

            // args[5] is the install directory, so the pid is recorded only when that argument
            // exists.
            if (args.length > 5)
            {
                String pid = getPID();
                String installDir = args[5];
                writePID(pid, installDir);
            }
        }

        //For EG Client
        try {

            // When no nick is configured, the auto-nick script under bin is run if it exists.
            // Failures here are ignored.
            String nickFilePath = EgInstallInfo.getInstallDir() + "/" + "agent/config/eg_nick.ini";
            IniFile nickIniFile = new IniFile(nickFilePath);
            if (nickIniFile != null) {
                String clientNick = nickIniFile.getValue("NICKNAME",
                        "Nick");
                if (clientNick == null || clientNick.trim().length() == 0) {
                    String setAutoNickShPath = EgInstallInfo.getInstallDir() + "/"
                            + "bin/setAutoNick.sh";
                    File setAutoNickShPathFile = new File(setAutoNickShPath);
                    if ((setAutoNickShPathFile != null)
                            && (setAutoNickShPathFile.exists())) {
                        // execute the script that sets the nick automatically
                        EgUtilities egUtilities = EgUtilities.createInstance();
                        egUtilities.getExecOutputLines(setAutoNickShPath);
                    }
                }
            }
        } catch (Exception e) {
        }

        // Writes the JVM's input arguments one per line, replacing the previous file on each
        // start.
        List jvmArgs = ManagementFactory.getRuntimeMXBean().
                getInputArguments();
        System.out.println("Agent JVM Settings = " + jvmArgs);
        if (jvmArgs != null && jvmArgs.size() > 0) {
            int jvmArgsSize = jvmArgs.size();
            String jvmFilePath = EgInstallInfo.getInstallDir() + "/" + "agent/config/eg_jvmparameter.properties";
            FileOutputStream jvmFileStream = null;
            try {
                File jvmPropertyFile = new File(jvmFilePath);
                jvmFileStream = new FileOutputStream(jvmPropertyFile);
                for (int i = 0; i < jvmArgsSize; i++) {
                    String arg = (String) jvmArgs.get(i);
                    if (arg != null) {
                        jvmFileStream.write(arg.getBytes());
                        jvmFileStream.write("\n".getBytes());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (jvmFileStream != null) {
                        jvmFileStream.close();
                        jvmFileStream = null;
                    }
                } catch (Exception e) {
                }
            }
        }


        // Expected layout: -manager host -port port -dir path, then optional flag and value pairs
        // from index 6. The install directory must exist; it is published as the egurkhaInstallDir
        // system property.
        if (args.length == 0) {
            System.out.println("Usage " + entity + " EgMainAgent -manager <managerHost> -port <port> -dir <path> -speriod <shortPeriod> -lperiod <longPeriod>");
            System.exit(-1);
        }
        if (args.length > 4) {
            if (args[0].equalsIgnoreCase("-manager") && args[2].equalsIgnoreCase("-port")
                    && args[4].equalsIgnoreCase("-dir")) {
                mgrIp = new String(args[1]);
                port = new String(args[3]);
                File home = new File(args[5]);
                if (!home.exists()) {
                    logToErrorFile("ERROR", entity, "Install directory " + args[5] + "" + " is not a valid Directory");
                    System.exit(-1);
                }
                System.setProperty("egurkhaInstallDir", args[5]);
            } else {
                System.out.println("Usage " + entity + " " + "EgMainAgent -manager <managerHost> -port <port> -dir <path> -speriod <shortPeriod> -lperiod <longPeriod>");
                System.exit(-1);
            }

            configInfo = new com.eg.EgConfigInfo("agent");
            downloadMgrConfigFileTime = 0;
            // The retry and update periods come from the agent config, not from the command line.
            speriod = configInfo.retryPeriod;
            lperiod = configInfo.agentUpdatePeriod;

            // Each known flag consumes the following argument, and a missing value exits with
            // usage text. Unknown arguments are skipped one at a time. -proxyPort turns on the
            // proxy, and -proxyPassword is decrypted and turns on proxy authentication.
            for (int i = 6; i < args.length; i++) {
                if (args[i].equals("-ssl")) {
                    i++;
                    if (i < args.length) {

                        sslFlag = args[i];
                    } else {
                        System.out.println("Usage " + entity + " " + "EgMainAgent -manager <managerHost> -port <port> -dir <path> -speriod <shortPeriod> -lperiod <longPeriod> -ssl <ssl>");
                        System.exit(-1);
                    }
                } else if (args[i].equals("-proxyHost")) {
                    i++;
                    if (i < args.length) {
                        proxyHost = args[i];
                    } else {
                        System.out.println("Usage " + entity + " " + "EgMainAgent -manager <managerHost> -port <port> -dir <path> -ssl <ssl> -proxyHost <proxyHost> -proxyPort <proxyPort> -proxyUserName <proxyusername> -proxyPassword <proxypassword>");
                        System.exit(-1);
                    }
                } else if (args[i].equals("-proxyPort")) {
                    i++;
                    if (i < args.length) {
                        proxyPort = args[i];
                        isProxySet = true;
                    } else {
                        System.out.println("Usage " + entity + " " + "EgMainAgent -manager <managerHost> -port <port> -dir <path> -ssl <ssl> -proxyHost <proxyHost> -proxyPort <proxyPort> -proxyUserName <proxyusername> -proxyPassword <proxypassword>");
                        System.exit(-1);
                    }
                } else if (args[i].equals("-proxyUsername")) {
                    i++;
                    if (i < args.length) {
                        proxyUsername = args[i];
                    } else {
                        System.out.println("Usage " + entity + " " + "EgMainAgent -manager <managerHost> -port <port> -dir <path> -ssl <ssl> -proxyHost <proxyHost> -proxyPort <proxyPort> -proxyUserName <proxyusername> -proxyPassword <proxypassword>");
                        System.exit(-1);
                    }
                } else if (args[i].equals("-highSecurity")) {
                    i++;
                    if (i < args.length) {
                        String highSecuriityFlag = args[i];
                        if (highSecuriityFlag.equalsIgnoreCase("true")) {
                            highSecurity = true;
                        }
                    } else {
                        System.out.println("Usage " + entity + " " + "EgMainAgent -manager <managerHost> -port <port> -dir <path> -ssl <ssl> -proxyHost <proxyHost> -proxyPort <proxyPort> -proxyUserName <proxyusername> -proxyPassword <proxypassword>");
                        System.exit(-1);
                    }
                } else if (args[i].equals("-proxyPassword")) {
                    i++;
                    if (i < args.length) {
                        proxyPassword = args[i];
                        proxyPassword = EgCrypt.decrypt(proxyPassword);
                        isAuthenticationRequired = true;
                    } else {
                        System.out.println("Usage " + entity + " " + "EgMainAgent -manager <managerHost> -port <port> -dir <path> -ssl <ssl> -proxyHost <proxyHost> -proxyPort <proxyPort> -proxyUserName <proxyusername> -proxyPassword <proxypassword>");
                        System.exit(-1);
                    }
                }
            }

        } else {
            System.out.println("Usage " + entity + " " + "EgMainAgent -manager <managerHost> -port <port> -dir <path> -speriod <shortPeriod> -lperiod <longPeriod>");
            System.exit(-1);
        }

        /*Getting proxy,autheniication,manager and ssl flag values from eg_setup.ini */
        EgSetupInfo setupInfo = new EgSetupInfo();
        // When the setup file has manager details, they replace the command-line values, including
        // proxy and security settings. A key missing from the file leaves its field null or false.
        // For example, ssl "yes" becomes "true", while a missing ssl key becomes "false".
        Hashtable mgrSetupDetails = setupInfo.getMgrInfo();
        if (mgrSetupDetails != null && mgrSetupDetails.size() > 0) {
            mgrIp = (String) mgrSetupDetails.get("manager");
            port = (String) mgrSetupDetails.get("port");
            sslFlag = (String) mgrSetupDetails.get("ssl");
            if (sslFlag == null || sslFlag.length() == 0
                    || sslFlag.equalsIgnoreCase("n") || sslFlag.equalsIgnoreCase("no")
                    || sslFlag.equalsIgnoreCase("false")) {
                sslFlag = "false";
            } else {
                sslFlag = "true";
            }
            proxyHost = (String) mgrSetupDetails.get("proxyHost");
            proxyPort = (String) mgrSetupDetails.get("proxyPort");
            if (proxyHost != null && proxyPort != null) {
                isProxySet = true;
            } else {
                isProxySet = false;
            }

            String highSecurityFlag = (String) mgrSetupDetails.get("highSecurity");
            if (highSecurityFlag != null && highSecurityFlag.equalsIgnoreCase("true")) {
                highSecurity = true;
            } else {
                highSecurity = false;
            }


            proxyUsername = (String) mgrSetupDetails.get("proxyUsername");
            proxyPassword = (String) mgrSetupDetails.get("proxyPassword");
            if (proxyUsername != null && proxyPassword != null) {
                isAuthenticationRequired = true;
            } else {
                isAuthenticationRequired = false;
            }
            System.out.println("Manager: " + mgrIp + " " + "Port: " + port + " " + "SslFlag: "
                    + sslFlag + " " + "proxyHost: " + proxyHost + " " + "proxyPort: "
                    + proxyPort + " " + "proxyUser: " + proxyUsername + " " + "proxyPassword: "
                    + (proxyPassword != null ? "********" : "null") + " " + "highSecurity: " + highSecurity);

        } else /* If eg_setup is not avaible create it here */ {
            // With no usable setup file, one is written from the command-line values under the
            // section "manager:port", replacing any old file. The proxy password is stored
            // encrypted.
            String setupFile = EgInstallInfo.getInstallDir() + "/" + "agent/config/eg_setup.ini";
            try {
                new File(setupFile).delete();
            } catch (Exception e) {
            }
            IniFile setupIniFile = new IniFile(setupFile, true);
            String subjectName = mgrIp + ":" + port;
            setupIniFile.setValue(subjectName, "manager", mgrIp);
            setupIniFile.setValue(subjectName, "port", port);
            setupIniFile.setValue(subjectName, "ssl", sslFlag);
            setupIniFile.setValue(subjectName, "highSecurity", "" + highSecurity);
            if (isProxySet) {
                setupIniFile.setValue(subjectName, "proxyHost", proxyHost);
                setupIniFile.setValue(subjectName, "proxyPort", proxyPort);
                if (isAuthenticationRequired) {
                    setupIniFile.setValue(subjectName, "proxyUsername", proxyUsername);
                    setupIniFile.setValue(subjectName, "proxyPassword", EgCrypt.encrypt(proxyPassword, true));
                }
            }
            setupIniFile.saveFile();
        }

        // uaid rules: no file gives ""; a file whose UID is missing, empty or "null" gives
        // "DummyUID"; otherwise the stored value.
        String uaidfilePath = EgInstallInfo.getInstallDir() + "/" + "agent/config/eg_uaid.ini";
        File filePath = new File(uaidfilePath);
        IniFile uaidIniFile = null;
        String value = null;
        if (!filePath.exists()) {
            uaid = "";
        } else {
            uaidIniFile = new IniFile(uaidfilePath);
            value = uaidIniFile.getValue("UAID", "UID");
            if (value != null) {
                if (value.length() == 0 || value.equalsIgnoreCase("null")) {
                    uaid = "DummyUID";
                } else {
                    uaid = value;
                }
            } else {
                uaid = "DummyUID";
            }
        }

        /*
          Feeding proxy details into EgManager info class
          as EgManagerInfo became base class for other eG action taking plugins
          so feeding details of proxy and so on into that class, so that
          it can be accesible by these plugins.
        */

        EgManagerInfo.isAgentProxySet = isProxySet;
        EgManagerInfo.agentProxyHost = proxyHost;
        EgManagerInfo.agentProxyPort = proxyPort;
        EgManagerInfo.agentProxyUserName = proxyUsername;
        EgManagerInfo.agentProxyPassword = proxyPassword;

        // Normalises again because the command-line path skips the setup branch's normalisation.
        // Both paths end with exactly "true" or "false", so enableSSL's check for "true" is
        // enough.
        if (sslFlag == null || sslFlag.length() == 0
                || sslFlag.equalsIgnoreCase("n") || sslFlag.equalsIgnoreCase("no")
                || sslFlag.equalsIgnoreCase("false")) {
            sslFlag = "false";
        } else {
            sslFlag = "true";
        }
        // The flag is published as a system property and to install info before the URL prefix is
        // built, so later URLs use the matching scheme.
        System.setProperty("sslValue", sslFlag);
        EgInstallInfo.setSSLFlag(sslFlag);
        EgInstallInfo.setUrlPrefix();
        if (sslFlag.equalsIgnoreCase("true")
                || sslFlag.equalsIgnoreCase("y")
                || sslFlag.equalsIgnoreCase("yes")) {
            enableSSL();
        }

        if (isProxySet) {
        }

        // The default Authenticator answers every password request from the JVM's URL connections
        // with the proxy credentials.
        if (isProxySet && isAuthenticationRequired) {
            Authenticator.setDefault(
                    new Authenticator() {
                        @Override
                        protected PasswordAuthentication getPasswordAuthentication() {
                            return new PasswordAuthentication(proxyUsername,
                                    proxyPassword.toCharArray());
                        }
                    });
        }

        // Debug redirection is set up before the first connection attempts print their progress.
        MainAgentHelper.checkForDebugOnOff();

        System.out.println("Uaid is " + uaid);

        // The working timer performs time sync, validity checks and setting lookups with the
        // manager.
        timer = new EgAgentTimer(this);
        dateInfo = new EgDateInfo();

        while (true) {

            ipAddresses = getIpAddressesOfHost();
            if (ipAddresses == null) {
                logToErrorFile("ERROR", entity, " Failed to find IP address of host ...");
                threadSleep(speriod);
                continue;
            }
            if (ipAddresses.length == 0) {
                logToErrorFile("ERROR", entity, " Failed to find IP address of host ...");
                threadSleep(speriod);
                continue;
            }

            boolean foundNonZero = false;
            for (int i = 0; i < ipAddresses.length; i++) {
                if (!ipAddresses[i].equals("0.0.0.0")) {
                    foundNonZero = true;
                    break;
                }
            }
            if (!foundNonZero) {
                logToErrorFile("ERROR", entity, " Failed to find IP address of host ...");
                threadSleep(speriod);
                continue;
            }

            // Back-off restarts from the initial period for each startup.
            sleepPeriod = configInfo.initialSleepPeriod;
            helper = AgentClusterHelper.getInstance();
            // With a cluster manager available and no valid time, managers are switched until one
            // provides a valid time. Without it, the agent waits and retries the same manager.
            EgManagerInfo migrateToMgr = helper.getManagerToUpload(this);
            boolean bValidTime = timer.syncAgentTime();
            if ((migrateToMgr != null) && !bValidTime) {
                while (!timer.syncAgentTime()) {
                    helper.switchManager();
                    if (!helper.managerChangeOccured) {
                        waitForManagerStartup();
                    }
                }
            } else if (!bValidTime) {
                while (!timer.syncAgentTime()) {
                    waitForManagerStartup();
                }
            }
            reinitSleepTimes();
            idDigestStr = generateMD(ipAddresses[0]);

            // Both config files are queued, topology first, so the first pass of run() fetches
            // both.
            configFile = new String[2];
            configFile[0] = configInfo.egAgentConfigFile;
            configFile[1] = configInfo.egTopologyConfigFile;
            testInfoFile = configInfo.egTestInfoFile;

            configUpdateTime = new long[2];

            filesToUpdate.add(configFile[1]);
            filesToUpdate.add(configFile[0]);

            lastUpdateTime = System.currentTimeMillis();

            // Falls back to the plain host name when no qualified name is available.
            fqdn = getFullyQualifiedDomainName();
            if (fqdn.length() == 0) {
                fqdn = hostName;
            }

            /**
             * EG get valid nick from manager
             */
            if (mgrModel != null) {
                // Reads the configured nick before the model-specific checks.
                IniFile nickIniFile = new IniFile(EgInstallInfo.getInstallDir() + "/" + "agent/config/eg_nick.ini");
                String clientNick = nickIniFile.getValue(
                        "NICKNAME", "Nick");
                System.out.println("*******  Manager Model "
                        + mgrModel + " Nick Name is " + clientNick);
                // In this model, when the GIN equals this host's name, the nick file, data and
                // logs are deleted. The agent then waits a minute, runs the stop script and waits
                // another minute.
                if (mgrModel.equalsIgnoreCase("msp")) {
                    /**
                     * Special check hack to cleanup the client as other
                     * GIN
                     */
                    String gin = EgConfigureAgent.getGIN();
                    if (gin != null && gin.trim().length() > 0) {
                        if (gin.equalsIgnoreCase(hostName)) {
                            File nickFile = new File(EgInstallInfo.getInstallDir() + "/" + "agent/config/eg_nick.ini");
                            if (nickFile != null && nickFile.exists()) {
                                nickFile.delete();
                            }
                            File dataFile = new File(EgInstallInfo.getInstallDir() + "/" + "agent/data");
                            if (dataFile != null && dataFile.exists()) {
                                deleteDir(dataFile);
                            }
                            File logFile = new File(EgInstallInfo.getInstallDir() + "/" + "agent/logs");
                            if (logFile != null && logFile.exists()) {
                                deleteDir(logFile);
                            }

                            //Sleep for some time
                            try {
                                Thread.sleep(EgConfigInfo.msecPerMin);
                            } catch (Exception e) {
                            }

                            /**
                             * Stop the agent, so that monitor will start
                             * it automatically
                             */
                            String execCmd = "/bin/sh -c " + EgInstallInfo.getInstallDir() + "/" + "bin/stop_agent";
                            Runtime runTime = Runtime.getRuntime();
                            Process proc = null;
                            try {
                                proc = runTime.exec(execCmd);
                            } catch (Exception e) {
                            }

                            //Sleep for some time
                            try {
                                Thread.sleep(EgConfigInfo.msecPerMin);
                            } catch (Exception e) {
                            }
                        }
                    }

                    //Validate the nick before starting the agent
                    String validNick = "";
                    // Uses the host name when no nick is configured. An empty result exits the
                    // process.
                    if (clientNick == null || clientNick.trim().length() == 0) {
                        validNick = hostName;
                    } else {
                        validNick = clientNick.trim();
                    }
                    System.out.println("*******  Hostname " + validNick);
                    System.out.println("*******  FQDN " + fqdn);
                    System.out.println("*******  UAID " + uaid);
                    if (mgrModel.equals("msp")) {
                        if (uaid == null || uaid.trim().length() == 0) {
                            logToErrorFile("WARN", entity,
                                    "Manager is in MSP model and UAID not set.");
                        }
                    }
                    if (validNick.length() == 0) {
                        logToErrorFile("ERROR", entity,
                                "Invalid Hostname/FQDN found");
                        System.exit(-1);
                    }
                    String nickFromMgr;
                    // Keeps asking the manager for a nick until the reply is non-empty and is not
                    // one of the errorList markers. The accepted nick is saved with setNick. Each
                    // failure waits or switches manager first.
                    while (true) {
                        nickFromMgr = timer.getValidNickForAgent(uaid, validNick, fqdn);
                        if (nickFromMgr == null || nickFromMgr.length() == 0
                                || errorList.contains(nickFromMgr)) {
                            System.out.println("Invalid Nick " + nickFromMgr + " for UAID " + uaid);

                            logToErrorFile("ERROR",
                                    entity,
                                    "Failed to get valid nick from manager" +
                                            " - " + nickFromMgr
                                            + " for UAID " + uaid);
                            if (EgInstallInfo.isClusterSupported) {
                                helper.switchManager();
                                if (!helper.managerChangeOccured) {
                                    waitForManagerStartup();
                                }
                            } else {
                                waitForManagerStartup();
                            }
                        } else {
                            EgNick nickHandle = new EgNick();
                            nickHandle.setNick(nickFromMgr, true);
                            System.out.println("*******  Valid nick got. Setting nick of agent to " + nickFromMgr);
                            break;
                        }
                    }
                    reinitSleepTimes();
                }
            }
            // Same identity construction as checkIpAddress, except that an empty host name adds a
            // separator and a space.
            ipStr = "";
            for (int i = 0; i < ipAddresses.length; i++) {
                if (i == ipAddresses.length - 1) {
                    ipStr = ipStr + ipAddresses[i];
                    break;
                }
                ipStr = ipStr + (new String(ipAddresses[i] + ip_sep));
            }
            ipList = ipStr;
            System.out.println("Agent's ipStr is " + ipStr);

            EgNick nickObj = new EgNick(null);
            nickName = nickObj.getNick();
            useNick = false;
            if (nickName == null || nickName.equals("")) {
                if (hostName == null || hostName.equals("")) {
                    ipStr = ipStr + ip_sep + " ";
                } else {
                    ipStr = ipStr + ip_sep + fqdn + ip_sep + hostName;
                }
            } else {
                ipStr = ipStr + ip_sep + nickName;
                useNick = true;
                StringTokenizer st = new StringTokenizer(nickName, ip_sep);
                allNicks = new String[st.countTokens()];
                for (int i = 0; i < allNicks.length; ++i) {
                    allNicks[i] = st.nextToken();
                }
            }
            // The identity prefix is added last, after the nick or name part.
            ipStr = ipV6Identifier + ipStr;
            // Discovery and network-dependency threads start before validation, so they run while
            // the agent waits for the manager.
            AgentDiscovery newproc = new AgentDiscovery(this);
            newproc.start();

            EgNetStatDependencyThread netstatDepThrd = new EgNetStatDependencyThread(
                    this);
            netstatDepThrd.start();

            // validateAgent loops internally and returns -1 only with cluster support when the
            // manager cannot be contacted. This loop then keeps switching managers until one
            // validates the agent.
            int retVal = validateAgent();
            if (EgInstallInfo.isClusterSupported) {
                if (retVal == -1) {
                    while (validateAgent() == -1) {
                        helper.switchManager();
                        if (!helper.managerChangeOccured) {
                            waitForManagerStartup();
                        }
                    }
                }
            }
            reinitSleepTimes();
            // With a cluster, the manager list file must be downloaded before going on. Without
            // one, any old copy is deleted.
            if (EgInstallInfo.isClusterSupported) {
                while (!getHttpFileFromMgr(configInfo.getManagerIniFile(remote),
                        configInfo.getManagerIniFile(local))) {
                    helper.switchManager();
                    if (!helper.managerChangeOccured) {
                        waitForManagerStartup();
                    }
                }
            } else {
                // If no cluster, delete the existing manager file as it is no longer Valid
                File oldFile = new File(configInfo.getManagerIniFile(local));
                if (oldFile.exists() && oldFile.length() > 0) {
                    try {
                        oldFile.delete();
                    } catch (Exception e) {
                    }
                }
            }
            reinitSleepTimes();
            // The daily and hourly checks in run() count from this moment.
            isEncryptionRequired = timer.getEncryption();
            long currentTime = System.currentTimeMillis();
            lastTimerUpdate = currentTime;
            lastEncryptUpdate = currentTime;
            lastErrorFileChangeTime = currentTime;
            // Builds the test tables before any tester or uploader starts.
            getTestInfo();
            // Only one uploader is created here. writeCurrentLocalTime may later replace it under
            // the same lock.
            synchronized (syncMgrUpload) {
                if (mgrUpload == null) {
                    mgrUpload = new EgMgrUpload(this);
                }
            }
            uploadAgentInfo = new UploadAgentInfo(this);
            // Without cluster support, a failed upload is not retried in this block.
            if (!uploadAgentInfo.upload()) {
                if (EgInstallInfo.isClusterSupported) {
                    while (!uploadAgentInfo.upload()) {
                        helper.switchManager();
                        if (!helper.managerChangeOccured) {
                            waitForManagerStartup();
                        }
                    }
                }
            }
            reinitSleepTimes();

            // A temp file in the temp directory is required; failing to create one exits the
            // process.
            try {
                File temp = File.createTempFile("Eg_", ".ini",
                        new File(configInfo.tmpDir));
                egAgentTempConfigFile = temp.getAbsolutePath();
            } catch (Exception e) {
                logToErrorFile("ERROR", entity,
                        " Failed to create temp file ");
                System.exit(-1);
            }
            // This local helper is shared by the three detailed-diagnosis uploader threads. The
            // cluster helper field stays in use in run().
            MainAgentHelper helper = new MainAgentHelper();
            DDDataUploader ddDataUp = new DDDataUploader(this, helper);
            DDImageUploader ddImageUp = new DDImageUploader(this, helper);
            ddDataUp.start();
            ddImageUp.start();
            DDProfilerDumpUploader dDProfilerDumpUploader = new DDProfilerDumpUploader(
                    this, helper);
            dDProfilerDumpUploader.start();
            startApm();
            // run() continues on its own thread. Returning here lets main go on to
            // corrective-script scheduling.
            this.start();
            return;
        } // while
    }

    /**
     * The transaction monitoring parts: GUIDs and settings from the manager, the Java and Node.js
     * profilers' listeners, the discovery of this host's Java processes.
     */
    void startApm() {
        new AgentDataContributor(this).start();
        new com.eg.apm.BTMOffloadSocketListener(com.eg.apm.APMLanguage.JAVA).start();
        new com.eg.apm.BTMOffloadSocketListener(com.eg.apm.APMLanguage.NODEJS).start();
        new com.eg.apm.JavaProcessDiscoveryThread().start();
    }

    /**
     * Asks a shell for $PPID, which is the pid of the process that started the shell, here this
     * JVM. The remaining output is drained and the shell is awaited. Any failure exits the process
     * with -1.
     */
    private String getPID() {
        int pid = -1;
        try {
            String[] cmd = {"/bin/sh", "-c", "echo $PPID"};
            Process pidPro = Runtime.getRuntime().exec(cmd);
            BufferedReader pidReader = new BufferedReader(new InputStreamReader(
                    pidPro.getInputStream()));
            pid = new Integer(pidReader.readLine().trim()).intValue();
            while (pidReader.readLine() != null) {
            }
            try {
                pidReader.close();
            } catch (Exception CE) {
            }
            pidReader = null;
            cmd = null;
            pidPro.waitFor();
            return pid + "";
        } catch (Exception e) {
            System.err.println("Failed to get process id, exception" + e);
            System.exit(-1);
        }
        return null;
    }

    /**
     * Appends an "agent_pid=<pid>" line to the pid file under bin, keeping earlier lines. A write
     * failure exits the process.
     */
    private void writePID(String currentPID, String installDir) {
        String pidFilePath = installDir + "/" + "bin/.eGurkha_pid";
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(pidFilePath, true);
            fileWriter.write("agent_pid=" + currentPID);
            fileWriter.write("\n");
            fileWriter.flush();
            fileWriter.close();
            fileWriter = null;
        } catch (Exception ex) {
            System.out.println("Failed to write pid to file " + ex.toString());
            System.exit(-1);
        }
    }

    /**
     * Compares the current address list with ipAddresses without regard to order. For example,
     * [a,b] against [b,a] is unchanged, while [a,b] against [a,c] is changed. It returns false
     * when exactly one side is null and does not update ipAddresses.
     */
    private boolean hasIpChanged() {
        String hostIps[] = getIpAddressesOfHost();
        if (hostIps == null && ipAddresses != null) return false;
        if (ipAddresses == null && hostIps != null) return false;
        if (hostIps.length != ipAddresses.length) {
            return true;
        }
        for (int i = 0; i < hostIps.length; i++) {
            int j = 0;
            for (j = 0; j < ipAddresses.length; j++) {
                if (ipAddresses[j].equals(hostIps[i])) {
                    break;
                }
            }
            if (j == ipAddresses.length) {
                return true;
            }
        }

        return false;
    }

    /**
     * Background part of the agent. It first gets every mandatory file, waiting or switching
     * manager until each succeeds. Then it loops forever, one pass per sleep: it refreshes
     * settings and runs periodic checks, and when the agents file is queued it downloads, compares
     * and applies it.
     */
    public void run() {
        long lastRemoteFailTime = 0;
        // Six hours: the cap on every sleep in the main loop.
        long downMin = EgConfigInfo.msecPerHour * 6;

        // Only the temp file names are wanted; the files themselves are deleted just below.
        try {
            File temp = File.createTempFile("Eg_", ".ini",
                    new File(configInfo.tmpDir));
            agent_File = temp.getAbsolutePath();
            temp = File.createTempFile("Eg_", ".ini",
                    new File(configInfo.tmpDir));
            agent_TempFile = temp.getAbsolutePath();
        } catch (Exception e) {
            logToErrorFile("ERROR", entity,
                    " Failed to create temp file ");
            System.exit(-1);
        }
        removeFile(egAgentTempConfigFile);
        removeFile(agent_TempFile);
        removeFile(agent_File);

        System.out
                .println("Attempting to connect to the manager using gzip "
                        + EgConfigInfo.useGzip);
        // The db file must arrive first. With a cluster, a successful manager switch retries at
        // once without waiting.
        while (!getHttpFileFromMgr(configInfo.getDbFile(remote), configInfo.getDbFile(local))) {
            if (EgInstallInfo.isClusterSupported) {
                this.helper.switchManager();
                if (helper.managerChangeOccured) {
                    continue;
                }
            }
            waitForManagerStartup();
        }
        System.out.println("After first connect to the manager - gzip is "
                + EgConfigInfo.useGzip);
        dbFileDownloadTime = lastMgrFileDownloadTime;
        // The || chain stops at the first failed download, and the next pass starts again from the
        // thresholds file. Files earlier in the chain are therefore fetched again until all seven
        // succeed in one pass.
        while ((!getHttpFileFromMgr(configInfo.getThresholdsFile(remote),
                configInfo.getThresholdsFile(local)))
                || (!getHttpFileFromMgr(configInfo.getTestsFile(remote),
                configInfo.getTestsFile(local)))
                || (!getHttpFileFromMgr(configInfo.getApmFile(remote),
                configInfo.getApmFile(local)))
                || (!getHttpFileFromMgr(configInfo.getAggregateFile(remote),
                configInfo.getAggregateFile(local)))
                || (!getHttpFileFromMgr(configInfo.getCompositeFile(remote),
                configInfo.getCompositeFile(local)))
                || (!getHttpFileFromMgr(configInfo.getAutoUpgradeFile(remote),
                configInfo.getAutoUpgradeFile(local)))
                || (!getHttpFileFromMgr(configInfo
                .getMaintenancePeriodsFile(remote), configInfo
                .getMaintenancePeriodsFile(local)))) {
            if (EgInstallInfo.isClusterSupported) {
                this.helper.switchManager();
                if (helper.managerChangeOccured) {
                    continue;
                }
            }
            waitForManagerStartup();
            continue;
        }
        maintenancePeriod = new EgMaintenanceInfo("agent");

        // Optional files: failures are ignored and the agent goes on.
        getHttpFileFromMgr(configInfo.getWebServiceFile(remote),
                configInfo.getWebServiceFile(local));

        getHttpFileFromMgr(configInfo.getDiscoveryHelperFile(remote),
                configInfo.getDiscoveryHelperFile(local));

        // These three all take whatever manager time the most recent successful download recorded,
        // not each file's own time.
        aggFileDownloadTime = lastMgrFileDownloadTime;
        compositeFileDownloadTime = lastMgrFileDownloadTime;
        threshFileDownloadTime = lastMgrFileDownloadTime;

        // excalibur
        getHttpFileFromMgr(configInfo.getExcaliburFile(remote), configInfo.getExcaliburFile(local));

        // Infogroup Configuration
        getHttpFileFromMgr(configInfo.getInfoGroupFile(remote), configInfo.getInfoGroupFile(local));

        ///--------------geoXml tests---------------------
        getHttpFileFromMgr(configInfo.getGeoFile(remote), configInfo.getGeoFile(local));

        //-----------containerized apps discovery-------------
        getHttpFileFromMgr(configInfo.getContrzedAppsFile(remote),
                configInfo.getContrzedAppsFile(local));
        // Each time is copied right after its download, while lastMgrFileDownloadTime still holds
        // that download's timestamp.
        downloadcontAppDiscoveryFileTime = lastMgrFileDownloadTime;

        //*****service discovery******///////
        getHttpFileFromMgr(configInfo.getServicesFile(remote),
                configInfo.getServicesFile(local));
        downloadservicsFileTime = lastMgrFileDownloadTime;

        //*****Service Checks ******///////
        getHttpFileFromMgr(configInfo.getTestParamFile(remote),
                configInfo.getTestParamFile(local));
        downloadtestParamFileTime = lastMgrFileDownloadTime;

        // File for external discovery
        getHttpFileFromMgr(configInfo.getExtDiscoveryFile(remote),
                configInfo.getExtDiscoveryFile(local));
        downloadextDiscoveryFileTime = lastMgrFileDownloadTime;

        //-----------TrapPriority Download-------------
        getHttpFileFromMgr(configInfo.getTrapPriorityFile(remote),
                configInfo.getTrapPriorityFile(local));
        downloadTrapPriorityFileTime = lastMgrFileDownloadTime;

        reinitSleepTimes();

        /**
         * Optional delayed start of the agent. The value is read from
         * eg_tests.ini, section AGENT_SETTINGS, key AgentDelayedStartTime,
         * in secs
         */

        try {
            // Delay in seconds from the settings file. A non-numeric value gives 0; for example,
            // "120" gives a 120000 ms delay.
            IniFile agentIniFile = new IniFile(EgInstallInfo.getInstallDir() + "/" + "agent/config/eg_tests.ini");
            if (agentIniFile != null) {
                String delayedStart = agentIniFile.getValue("AGENT_SETTINGS", "AgentDelayedStartTime");
                if (delayedStart != null && delayedStart.trim().length() > 0) {
                    long adst = 0;
                    try {
                        adst = Long.parseLong(delayedStart.trim());
                    } catch (Exception exx) {
                    }
                    agentDelayStartTime = adst * 1000;
                }
            }
        } catch (Exception e) {
            agentDelayStartTime = 0;
        }

        if (agentDelayStartTime > 0) {
            try {
                logToErrorFile("Info", "EgMainAgent", "Agent delay start applied with secs =>" + (agentDelayStartTime / 1000) + " and Current system time =>" + new Date());
                Thread.currentThread().sleep(agentDelayStartTime);
                logToErrorFile("Info", "EgMainAgent", "Agent delay start end with secs =>" + (agentDelayStartTime / 1000) + " and Current system time =>" + new Date());
            } catch (Exception ex) {
            }

            // After a delayed start the clock is synced again before testers start.
            EgManagerInfo migrateToMgr = helper.getManagerToUpload(this);
            boolean bValidTime = timer.syncAgentTime();
            if ((migrateToMgr != null) && !bValidTime) {
                while (!timer.syncAgentTime()) {
                    this.helper.switchManager();
                    if (!helper.managerChangeOccured) {
                        waitForManagerStartup();
                    }
                }
            } else if (!bValidTime) {
                while (!timer.syncAgentTime()) {
                    waitForManagerStartup();
                }
            }
        }

        startedMainAgent = true;
        this.testInfoThread = new TestInfoThread(this);
        testInfoThread.start();

        // The test downloader must exist before downloadNewClasses is first called in the loop
        // below.
        downloadTest = new DownloadTest(this);
        // In this case we don't know if a file exists on the local side, so
        // assume downloaded file is fairly new
        downloadTest.reset();
        // These times use the agent's clock rather than a manager timestamp.
        long downTime = System.currentTimeMillis();
        downloadTestFileTime = downTime;
        downloadAutoUpgradeFileTime = downTime;
        downloadWebServiceFileTime = downTime;

        //-------Discovery Helper-------------
        downloadDiscoveryHelperFileTime = downTime;

        //-------Excalibur tests-------------
        downloadExcaliburFileTime = downTime;

        ///--------------geoXml tests---------------------
        downloadGeoXmlFileTime = downTime;

        // APM
        downloadAPMFileTime = downTime;
        infoGroupFileDownloadTime = downTime;

        // The mode is expected as "normal,bad". For example, "5,1" gives normalFreq 5, badFreq 1
        // and badFlag false.
        ddEnabled = timer.getDetailedDiagnosis();
        if (ddEnabled) {
            managerIp = mgrIp;
            managerPort = port;

            lastDDUpdate = System.currentTimeMillis();
            ddMode = timer.getMode(ddEnabled);

            StringTokenizer st1 = new StringTokenizer(ddMode, ",");
            if (st1.countTokens() != 2) {
                logToErrorFile("Warn", entity, "Detailed diagnosis mode != 2 problem");
            } else {
                normalFreq = Integer.parseInt(st1.nextToken());
                badFreq = Integer.parseInt(st1.nextToken());
                if (normalFreq == 0) {
                    badFlag = true;
                } else {
                    badFlag = false;
                }
            }
        } else {
            logToErrorFile("Warn", entity,
                    "Detailed Diagnosis is not enabled with this agent");
        }

        // Reloaded now that the thresholds and tests files have been downloaded.
        getTestInfo();
        if (isProxySet && setProxyForAllAgentCommunication) {
            setProxy(proxyHost, proxyPort);
        }

        // Both flags start at 1 so the first pass fetches the topology and agents files. They drop
        // to 0 only after a successful fetch and keep their value between passes.
        int testUpgraded = 1;
        int manageAgentsOrTopology = 1;

        String eg_errorFile = EgInstallInfo.getInstallDir() + "/" + "agent/logs/error_log";

        while (true) {
            // Retries an agent-info upload that failed on an earlier pass.
            if (writeAgentConfig) {
                if (uploadAgentInfo.upload()) {
                    writeAgentConfig = false;
                }
            }
            long period = System.currentTimeMillis();
            // Returns at once unless a download is forced or the three-hour interval has passed.
            downloadNewClasses();
            // The error log is renamed to .1 once it reaches 5,000,000 bytes. This also restarts
            // the seven-day rotation clock.
            File fFile = new File(eg_errorFile);
            if (fFile.exists()) {
                if (fFile.length() >= 5000000) {
                    EgInstallInfo.fileRename (eg_errorFile, eg_errorFile + ".1");
                    lastErrorFileChangeTime = period;
                    logToErrorFile("INFO", entity, "log recreated at " + new Date());
                }
            }
            fFile = null;
            EgTesterInfo testerInfo;
            // Re-reads tester info on every pass, so changes to the settings reach the shared
            // static fields within one loop.
            testerInfo = new EgTesterInfo(whoami);
            cfDelayTime = testerInfo.getCFTestDelayTime();

            allowHashInDesc = testerInfo.getAllowHashInDescriptor();
            intersectingThresholds = testerInfo.getIntersectingThresholds();
            isPreciseWindow = testerInfo.getPreciseWindow();
            isDDB4Measure = testerInfo.isDDb4Measure();
            measureTimeOutForDD = testerInfo.getMeasureTimeOutForDD();

            useSpaceInDescriptor = testerInfo.getSpaceInDescriptor();
            maxParalleleGRemote = testerInfo.getMaxParalleleGRemote();
            workingVmIpCachePeriod = testerInfo.getWorkingVmIpCachePeriod();
            WmiInsideViewPort = testerInfo.getWmiInsideViewPort();

            Ssh_Port = testerInfo.getJavaSshPortForVm();
            Ssh_key_file_location = testerInfo.getEgJavaSSHKeyFile();

            runNbtTest = testerInfo.getRunNbtTest();

            maxVmConns = testerInfo.getMaxConnsForVmConnPool ();
            TIME_OUT_JavaSsh = testerInfo.getTimeOutForJavaSsh ();
            bUseJavaSshForRemoteAgent = testerInfo.hasToUseJavaSshForRemoteAgent();

            // DetailedDiagnosticsArgu
            aesEncrypt = testerInfo.getEncryptUsingAES();
            maxDDLength = testerInfo.getMaxDDLength();
            netstatCacheTime = testerInfo.getNetstatCacheTime() * 1000L;
            maxLineCount = testerInfo.getMaxLineCount();
            ddMaxLineSize = testerInfo.getDDMaxLineSize();
            ddMaxSizePerFile = testerInfo.getDDMaxSizePerFile();
            agentMaxBurst = testerInfo.getMaxBurst();
            noThresholdTests = testerInfo.getNoThresholdTests();
            testerSuspendPeriod = testerInfo.getTesterSuspendPeriod();
            vmgGetCpuCachePeriod = testerInfo.getVmgGetCpuCachePeriod();

            isDDOptimized = testerInfo.isDDOptimizationEnabled();

            isCaseSensitiveConfigCompare = testerInfo.isCaseSensitiveConfigCompare();
            isManagerConfigEnabled = testerInfo.isManagerConfigEnabled();
            isCacheResultEnabled = testerInfo.isCacheResultEnabled();

            eGRemoteTimeout = testerInfo.getEgRemoteTimeout();

            managerVersion = testerInfo.getManagerVersion();
            isMoreInfoForXen = testerInfo.isMoreInfoForXen();

            // Citrix Published Applications
            publishedAppsRediscoverPeriod = testerInfo.getPublishedAppsRediscoverPeriod();
            excludedAppsList = testerInfo.getExcludedApps();
            whiteListAppsList = testerInfo.getWhiteListApps();

            rcHeartbeatFreq = testerInfo.getRCHeartbeatFrequency();
            agentHeartbeatFreq = testerInfo.getAgentHeartbeatFrequency();
            isAgentHeartbeatEnabled = testerInfo.isAgentHeartbeatEnabled();

            isReportByMsecs = testerInfo.isReportByMsecs();
            egAgentPerfThreadTime = testerInfo
                    .getEgAgentPerfThreadRecheckTime();

            isComputeForAllTest = testerInfo.isComputeForAllTest();
            isShowFullName = testerInfo.isShowFullName();
            isShowUsernameInLowercase = testerInfo.isShowUsernameInLowercase();
            setProxyForAllAgentCommunication = testerInfo.isProxyForAllAgentCommunication();
            hasIPChangedToRestartAgent = testerInfo.hasIPChangedToRestartAgent();

            getCpuExecMemory = testerInfo.getGetCpuExecMemory();
            isEvaluateICANetworkLatency = testerInfo.isEvaluateICANetworkLatency();
            isAppPidOptimization = testerInfo.isAppPidOptimization();
            isCitrixGeoEnabled = testerInfo.isCitrixGeoEnabled();

            isShowProcessDesc = testerInfo.isShowProcessDescription();
            processNameDescHash = testerInfo.getProcessDescription();
            TIME_OUT_UPTIME = testerInfo.getTimeOutForUptime();
            UPTIME_FACTOR = testerInfo.getUptimeFactor();

            isPSSignedScriptEnabled = testerInfo.isPSSignedScriptEnabled();
            vmAgentRequestTimeout = testerInfo.getVmAgentRequestTimeout();
            browserUtilRefresh = testerInfo.getBrowserUtilRefresh();
            trimProcessToSize = testerInfo.getTrimProcessToSize();

            hasChgMgrIPorDNSRestartRequiredTime = testerInfo.
                    getChgMgrIPorDNSRestartRequiredTime();

            hasChgMgrIPorDNSRestartRequired = testerInfo.
                    getChgMgrIPorDNSRestartRequired();

            snmpRetries = testerInfo.getSNMPRetries();
            snmpExecThread = testerInfo.getValueForSNMPExec();

            msmtTimeAfterTestExecution = testerInfo.
                    getTeststoComputeMsmtTimeAfterTestExecution();

            // For example, with maxTimer 300 and a clock difference of 400000 ms, 400 s exceeds
            // the limit and the process exits with status 0.
            maxTimer = testerInfo.getMaxTimer();
            if (maxTimer > 0) {
                long secs = Math.abs(dateInfo.getTimeDiff()) / 1000;
                if (secs > maxTimer) {
                    System.out
                            .println("OOps!! Agent failed to get valid time from eG Manager!!!!");
                    System.exit(0);
                }
            }

            if (period >= nextRouteTime) {
                if (testerInfo.getNetworkCorrelation()) {
                    EgAgentRoute agentRoute = new EgAgentRoute(this);
                }
            }

            testerInfo = null;
            /**
             * Check for timer updates, or shutdown & restart if
             * the timer needs to be updated
             */
            long timerFreq = 0;
            // Once an hour: resync the clock, repeat the clock-difference check, and look for idle
            // testers.
            timerFreq = period - lastTimerUpdate;
            if (timerFreq >= configInfo.msecPerHour) {
                timer.syncAgentTime();
                if (maxTimer > 0) {
                    long secs = Math.abs(dateInfo.getTimeDiff()) / 1000;
                    if (secs > maxTimer) {
                        System.out
                                .println("OOps!! Agent failed to get valid time from eG Manager!!!!");
                        System.exit(0);
                    }
                }
                lastTimerUpdate = period;

                /**
                 * Restart testers that have been idle for too long
                 */
                synchronized (lastUpdateForTest) {
                    // Iterates under the table's lock so testGenerator and
                    // processSectionForThisAgent cannot change it meanwhile.
                    Enumeration unusedTestNames = lastUpdateForTest.keys();
                    Object o;
                    Long lastUp;
                    String testName;
                    long idleTime;

                    while (unusedTestNames.hasMoreElements()) {
                        testName = (String) unusedTestNames.nextElement();
                        o = lastUpdateForTest.get(testName);
                        lastUp = (Long) o;
                        if (lastUp.longValue() == 0) continue;
                        idleTime = period - lastUp.longValue();
                        // Testers idle for at least 30 minutes are handed to restartTester, which
                        // also requires the idle time to reach nine of the tester's measure
                        // periods.
                        if (idleTime >= 30 * configInfo.msecPerMin) {
                            restartTester(testName, idleTime);
                        }
                    }
                }
            }

            double lic_check_interval_start = 1.5;
            double lic_check_interval_end = 0.5;
            // getNextPeriod(high, low) returns low + rand * (high - low), with rand between 0.1
            // and 0.99. That gives 0.6 to 1.49 days; rand 0.5 gives exactly one day.
            long nextLicensePeriod = getNextPeriod(lic_check_interval_start
                    * configInfo.msecPerDay, lic_check_interval_end
                    * configInfo.msecPerDay);
            if (period - lastConnectionTime >= nextLicensePeriod) {
                checkLicense();
            }

            // Weekly rotation: the old backup is deleted and the current log renamed. The rotation
            // time is recorded only when the rename succeeds, so a failed rename is retried on the
            // next pass.
            if ((period - lastErrorFileChangeTime) >= 7 * configInfo.msecPerDay) {
                try {
                    File file = new File(configInfo.egAgentErrorFile);
                    File backupFile = new File(configInfo.egAgentErrorFile+ ".1");
                    if (backupFile.exists()) {
                        backupFile.delete();
                    }

                    if (EgInstallInfo.fileRename (file, new File(configInfo.egAgentErrorFile + ".1"))) {

                        try {
                            new File(configInfo.egAgentErrorFile).delete();
                            logToErrorFile("INFO", entity,
                                    "log recreated at " + new Date());
                        } catch (Exception e) {
                        }
                        lastErrorFileChangeTime = period;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // -- log file control

            if ((period - lastEncryptUpdate) >= configInfo.msecPerDay) {
                // Once a day the encryption requirement is asked for again.
                isEncryptionRequired = timer.getEncryption();
                lastEncryptUpdate = period;
            }

            //detailed Diagnosis
            if ((period - lastDDUpdate) >= configInfo.msecPerDay) {
                // Refreshed once a day. A mode with fewer than two tokens keeps the previous
                // frequencies.
                ddEnabled = timer.getDetailedDiagnosis();
                lastDDUpdate = period;
                if (ddEnabled) {
                    // the timer is shared with other threads
                    synchronized (timer) {
                        // Mode lookup and parsing happen under the timer's lock.
                        ddMode = timer.getMode(ddEnabled);
                        StringTokenizer st1;
                        st1 = new StringTokenizer(ddMode, ",");
                        if (st1.countTokens() < 2) {
                        } else {
                            normalFreq = Integer.parseInt(st1
                                    .nextToken());
                            badFreq = Integer.parseInt(st1.nextToken());
                            if (normalFreq == 0) {
                                badFlag = true;
                            } else {
                                badFlag = false;
                            }
                        }
                    }
                }
            }

            // Every quarter day (six hours).
            if ((period - lastVirtualReported) >=
                    (configInfo.msecPerDay / 4)) {
                timer.sendVirtualInfo(ipList, configInfo);
                lastVirtualReported = period;
            }
            long currentTime = System.currentTimeMillis();
            // Every two hours. A changed address only sets toRestart and writes a stamp 15 minutes
            // in the past; from then on threadSleep stops writing fresh stamps, so the stored
            // stamp stays old.
            if ((currentTime - lastIpCheckTime) >= ipCheckTimeout) {
                boolean ipChanged = hasIpChanged();
                if (ipChanged) {
                    toRestart = true;
                    writeCurrentLocalTime(currentTime - 15
                            * EgConfigInfo.msecPerMin);
                }
                lastIpCheckTime = System.currentTimeMillis();
            }

            // Restart when no upload has succeeded for the configured time while attempts are
            // still recent. For example, with 600000 ms, a last success 15 minutes ago and a last
            // attempt 2 minutes ago trigger it.
            if (hasChgMgrIPorDNSRestartRequired) {

                long mgrSuccessfullUploadTime = EgMgrUpload.lastSuccessfulUploadTime;
                long mgrLastUploadTime = EgMgrUpload.lastUploadAttemptTime;

                if (hasChgMgrIPorDNSRestartRequiredTime > 0) {

                    if ((currentTime - mgrSuccessfullUploadTime) > hasChgMgrIPorDNSRestartRequiredTime) {
                        if ((currentTime - mgrLastUploadTime) < hasChgMgrIPorDNSRestartRequiredTime) {
                            toRestart = true;
                            writeCurrentLocalTime(currentTime - 15
                                    * EgConfigInfo.msecPerMin);
                        }
                    }
                }
            }


            /**
             * The manager wants to update some config file. Find what that is
             * from the files to update
             */
            if (filesToUpdate.size() == 0) {
                // Nothing queued: sleep for the update period, capped at six hours.
                threadSleep(lperiod, downMin);
                continue;
            }
            // Only the two known config files set flags; other queued entries are dropped with the
            // list.
            for (int i = 0; i < filesToUpdate.size(); i++) {
                String str = (String) filesToUpdate.get(i);
                if (str.equals(configInfo.egTopologyConfigFile)) {
                    manageAgentsOrTopology = 1;
                } else if (str.equals(configInfo.egAgentConfigFile)) {
                    testUpgraded = 1;
                }
            }
            // Replaced rather than cleared, under the same monitor used to add entries, so
            // additions made during the scan go to the old list and are not lost mid-iteration.
            synchronized (this) {
                filesToUpdate = new ArrayList();
            }
            if ((manageAgentsOrTopology == 0) && (testUpgraded == 0)) {
                threadSleep(lperiod, downMin);
                continue;
            } else if (manageAgentsOrTopology == 1) {
                if (getNewTopologyFile()) {
                    manageAgentsOrTopology = 0;
                }
            }
            // The agents file is fetched only when the agent config was queued.
            if (testUpgraded == 0) {
                threadSleep(lperiod, downMin);
                continue;
            }
            currentTime = System.currentTimeMillis();
            // Keeps failed agents downloads at least speriod apart. For example, with speriod
            // 60000 and a failure 20000 ms ago, the loop sleeps 40000 ms and tries again.
            if ((currentTime - lastRemoteFailTime) < speriod) {
                long sTime = speriod
                        + (lastRemoteFailTime - currentTime);
                threadSleep(sTime, downMin);
                continue;
            }
            // Each attempt downloads into a fresh temp file.
            try {
                File temp = File.createTempFile("Eg_", ".ini",
                        new File(configInfo.tmpDir));
                egAgentTempConfigFile = temp.getAbsolutePath();
            } catch (Exception e) {
                logToErrorFile("ERROR", entity,
                        " Failed to create temp file " + e.toString());
                System.exit(-1);
            }
            // Cleared here so a stale sameCS from an earlier download is not taken as the answer
            // to this one.
            isSameCS = false;
            // On failure the local agents file stays in use. If no testers run and it exists, it
            // is processed again. Both config files are requeued whenever there is no local file
            // or no running tester, so the next pass retries.
            if (!getHttpFileFromMgr(configInfo.getAgentsFile(remote),
                    egAgentTempConfigFile)) {
                lastRemoteFailTime = System.currentTimeMillis();
                removeFile(egAgentTempConfigFile);
                if (!threadsRunning) {
                    File file = new File(configInfo.getAgentsFile(local));
                    if (!file.exists()) {
                        filesToUpdate.add(configFile[1]);
                        filesToUpdate.add(configFile[0]);
                        threadSleep(speriod, downMin);
                    } else {
                        processSectionForThisAgent(hostName, ipAddresses);
                        if (runningTesters <= 0) {
                            filesToUpdate.add(configFile[1]);
                            filesToUpdate.add(configFile[0]);
                            threadSleep(lperiod, downMin);
                            // at this point lets check for ip address change,
                            // if it can be done
                            checkIpAddress();
                        } else {
                            threadSleep(lperiod, downMin);
                            checkForDownloadThreshFile();
                        }
                    }
                } else {
                    threadSleep(lperiod, downMin);
                }
                continue;
            }
            else {
                // The manager reports the file unchanged, so the next pass starts at once. The
                // emptied queue makes that pass sleep.
                if (isSameCS) {
                    continue;
                }
                testUpgraded = 0;
                // The downloaded file is rewritten in place before comparison, so it is compared
                // with the rewritten form saved last time.
                processAgentsFile(egAgentTempConfigFile);

                // With no running testers there is nothing to compare against, so the new file is
                // installed and processed directly.
                if (!threadsRunning) {
                    EgInstallInfo.fileRename (egAgentTempConfigFile, configInfo.getAgentsFile(local));
                    processSectionForThisAgent(hostName, ipAddresses);
                    if (runningTesters <= 0) {
                        filesToUpdate.add(configFile[1]);
                        filesToUpdate.add(configFile[0]);
                        threadSleep(lperiod, downMin);
                        // at this point lets check for ip address
                        // change, if it can be done
                        checkIpAddress();
                    } else {
                        threadSleep(lperiod, downMin);
                        checkForDownloadThreshFile();
                    }
                    continue;
                }
                // A line-level difference is checked for a real ini difference, meaning subjects,
                // variables or values. Only that restarts processing and re-uploads the agent
                // info. A file that differs only in line order is installed without reprocessing.
                if (diffFile(egAgentTempConfigFile, configInfo
                        .getAgentsFile(local)) == 1) {
                    if (debug) {
                        System.out.println("SOME DIFF EXISTS!");
                    }
                    boolean descrdiff = diffIniFile(configInfo
                            .getAgentsFile(local), egAgentTempConfigFile);
                    if (descrdiff) {
                        if (debug) {
                            System.out.println("OUR DIFF EXISTS! -- " + "STOPPING & STARTING");
                        }
                        EgInstallInfo.fileRename (egAgentTempConfigFile, configInfo
                                .getAgentsFile(local));
                        processSectionForThisAgent(hostName, ipAddresses);
                        lastUpdateTime = System.currentTimeMillis();
                        removeFile(agent_File);
                        removeFile(agent_TempFile);
                        if (uploadAgentInfo.upload()) {
                            writeAgentConfig = false;
                        } else {
                            // Upload unsuccessful - do it again
                            writeAgentConfig = true;
                        }
                        if (runningTesters <= 0) {
                            filesToUpdate.add(configFile[1]);
                            filesToUpdate.add(configFile[0]);
                            threadSleep(lperiod, downMin);
                            // at this point lets check for ip
                            // address change, if it can be done
                            checkIpAddress();
                            continue;
                        } else {
                            checkForDownloadThreshFile();
                        }
                    } else {
                        EgInstallInfo.fileRename (egAgentTempConfigFile, configInfo
                                .getAgentsFile(local));
                        removeFile(agent_File);
                        removeFile(agent_TempFile);
                    }
                    threadSleep(lperiod, downMin);
                    continue;
                }
                // Identical files, or a failed comparison, leave the local copy untouched.
                removeFile(egAgentTempConfigFile);
            }
            // Requeues both config files while no tester runs, so the next pass downloads again.
            if (runningTesters <= 0) {
                filesToUpdate.add(configFile[1]);
                filesToUpdate.add(configFile[0]);
                threadSleep(lperiod, downMin);
                // at this point lets check for ip address change,
                // if it can be done
                checkIpAddress();
            } else {
                threadSleep(lperiod, downMin);
            }

        } // while

    } // run

    private void processAgentsFile(String agentsFile) {
        // Refreshes the shared settings, then rewrites every entry of the given agents file in
        // place. Each value "mode, args, period" is split at its first and last comma, so the
        // middle part may itself contain commas. For example, "-auto, -host h -port 80, 300" gives
        // mode "-auto", args " -host h -port 80" and period " 300".
        EgTesterInfo tInfo = new EgTesterInfo(local);

        try {
            cfDelayTime = tInfo.getCFTestDelayTime();

            intersectingThresholds = tInfo.getIntersectingThresholds();
            isPreciseWindow = tInfo.getPreciseWindow();
            isDDB4Measure = tInfo.isDDb4Measure();
            measureTimeOutForDD = tInfo.getMeasureTimeOutForDD();
            useSpaceInDescriptor = tInfo.getSpaceInDescriptor();
            maxParalleleGRemote = tInfo.getMaxParalleleGRemote();
            Ssh_Port = tInfo.getJavaSshPortForVm();
            Ssh_key_file_location = tInfo.getEgJavaSSHKeyFile();
            workingVmIpCachePeriod = tInfo.getWorkingVmIpCachePeriod();
            WmiInsideViewPort = tInfo.getWmiInsideViewPort();
            runNbtTest = tInfo.getRunNbtTest();

            maxVmConns = tInfo.getMaxConnsForVmConnPool();
            TIME_OUT_JavaSsh = tInfo.getTimeOutForJavaSsh();
            bUseJavaSshForRemoteAgent = tInfo.hasToUseJavaSshForRemoteAgent();

            aesEncrypt = tInfo.getEncryptUsingAES();
            testerSuspendPeriod = tInfo.getTesterSuspendPeriod();
            vmgGetCpuCachePeriod = tInfo.getVmgGetCpuCachePeriod();

            isDDOptimized = tInfo.isDDOptimizationEnabled();

            isCaseSensitiveConfigCompare = tInfo.isCaseSensitiveConfigCompare();
            isManagerConfigEnabled = tInfo.isManagerConfigEnabled();

            isCacheResultEnabled = tInfo.isCacheResultEnabled();
            eGRemoteTimeout = tInfo.getEgRemoteTimeout();

            maxLineCount = tInfo.getMaxLineCount();
            ddMaxLineSize = tInfo.getDDMaxLineSize();
            ddMaxSizePerFile = tInfo.getDDMaxSizePerFile();
            agentMaxBurst = tInfo.getMaxBurst();

            managerVersion = tInfo.getManagerVersion();
            isMoreInfoForXen = tInfo.isMoreInfoForXen();

            // Citrix Published Applications
            publishedAppsRediscoverPeriod = tInfo.getPublishedAppsRediscoverPeriod();
            excludedAppsList = tInfo.getExcludedApps();
            whiteListAppsList = tInfo.getWhiteListApps();

            rcHeartbeatFreq = tInfo.getRCHeartbeatFrequency();
            agentHeartbeatFreq = tInfo.getAgentHeartbeatFrequency();
            isAgentHeartbeatEnabled = tInfo.isAgentHeartbeatEnabled();
            isReportByMsecs = tInfo.isReportByMsecs();
            egAgentPerfThreadTime = tInfo.getEgAgentPerfThreadRecheckTime();
            isComputeForAllTest = tInfo.isComputeForAllTest();

            isShowFullName = tInfo.isShowFullName();
            isShowUsernameInLowercase = tInfo.isShowUsernameInLowercase();

            setProxyForAllAgentCommunication = tInfo.isProxyForAllAgentCommunication();
            hasIPChangedToRestartAgent = tInfo.hasIPChangedToRestartAgent();

            getCpuExecMemory = tInfo.getGetCpuExecMemory();
            isEvaluateICANetworkLatency = tInfo.isEvaluateICANetworkLatency();
            isAppPidOptimization = tInfo.isAppPidOptimization();
            isCitrixGeoEnabled = tInfo.isCitrixGeoEnabled();

            isShowProcessDesc = tInfo.isShowProcessDescription();
            processNameDescHash = tInfo.getProcessDescription();
            TIME_OUT_UPTIME = tInfo.getTimeOutForUptime();
            UPTIME_FACTOR = tInfo.getUptimeFactor();

            isPSSignedScriptEnabled = tInfo.isPSSignedScriptEnabled();
            vmAgentRequestTimeout = tInfo.getVmAgentRequestTimeout();

            msmtTimeAfterTestExecution = tInfo.
                    getTeststoComputeMsmtTimeAfterTestExecution();

            browserUtilRefresh = tInfo.getBrowserUtilRefresh();
            trimProcessToSize = tInfo.getTrimProcessToSize();

            hasChgMgrIPorDNSRestartRequiredTime = tInfo.
                getChgMgrIPorDNSRestartRequiredTime();

            hasChgMgrIPorDNSRestartRequired = tInfo.
                getChgMgrIPorDNSRestartRequired();

            snmpRetries = tInfo.getSNMPRetries();
            snmpExecThread = tInfo.getValueForSNMPExec();
        } catch (Exception ne) {
            ne.printStackTrace();
            logToErrorFile(
                    "ERROR",
                    entity,
                    "Exception processing processAgentsFile. Exception is: "
                            + ne.toString());
        }
        IniFile configFile = new IniFile(agentsFile, true);
        String[] sections = configFile.getSubjects();
        // An empty file is saved only when heartbeat is enabled. In that case a placeholder
        // EgDummy section is added whose period is the heartbeat frequency.
        if ((sections == null) || (sections.length == 0)) {
            if (!isAgentHeartbeatEnabled) {
                return;
            }
            configFile
                    .setValue(
                            "EgDummy",
                            "EgDummyTest::EgDummyHost",
                            "-auto, -host EgDummyHost -rptName EgDummyHost -mCount 1 -egMeasHost EgDummy"
                                    + " -egMeasPeriod " + agentHeartbeatFreq + ", " + agentHeartbeatFreq);
            sections = configFile.getSubjects();
        }
        // Rebuilt from the sections on every call.
        measHosts = "";
        for (int iHosts = 0; iHosts < sections.length; iHosts++) {
            String sbHost = sections[iHosts];
            measHosts = measHosts + sbHost;
            if (iHosts != sections.length - 1)
                measHosts = measHosts + "~|~";
            String[] variables = configFile.getVariables(sbHost);
            if ((variables == null) || (variables.length == 0))
                continue;
            for (int jTests = 0; jTests < variables.length; jTests++) {
                try {
                    String value = configFile.getValue(sbHost,
                            variables[jTests]);
                    // Values with no comma, or with only one, are left unchanged.
                    int firstParen = value.indexOf(',');
                    if (firstParen < 0)
                        continue;

                    String[] part = new String[3];
                    part[0] = value.substring(0, firstParen);
                    int lastParen = value.lastIndexOf(',');
                    if (lastParen < 0 || lastParen <= firstParen)
                        continue;
                    part[2] = value.substring(lastParen + 1);
                    part[1] = value.substring(firstParen + 1, lastParen);

                    // Variable names look like "P:C:..." where P is the process description and C
                    // the component. The runtime placeholder is replaced by the process pattern
                    // for that OS and component. For the component named on the next comparison,
                    // the text after the last colon is a sid that replaces "$sid" in the pattern.
                    if (part[1].indexOf("(EG_RUNTIME)") >= 0) {
                        String temp = variables[jTests];
                        int idxFirstDot = temp.indexOf(":");
                        if (idxFirstDot >= 0) {
                            String procDesc = temp.substring(0, idxFirstDot);
                            temp = temp.substring(idxFirstDot + 1);
                            idxFirstDot = temp.indexOf(":");
                            if (idxFirstDot >= 0) {
                                String component = temp.substring(0,
                                        idxFirstDot);
                                String sid = "";
                                if (component.equalsIgnoreCase("oracle_server")) {
                                    idxFirstDot = temp.lastIndexOf(":");
                                    if (idxFirstDot != -1)
                                        sid = temp.substring(idxFirstDot + 1);
                                }
                                String procToReplace = tInfo
                                        .getProcessPattern(osType, component,
                                                procDesc);
                                if (component.equalsIgnoreCase("oracle_server")
                                        && sid.trim().length() > 0) {
                                    procToReplace = replace(procToReplace,
                                            "$sid", sid);
                                }
                                part[1] = this.replace(part[1],
                                        "(EG_RUNTIME)", procToReplace);
                            }
                        }
                    }

                    // The install-directory placeholder is replaced with the actual install path.
                    if (part[1].indexOf("(EG_HOME_DIR)") >= 0) {
                        String installHome = EgInstallInfo.getInstallDir();
                        part[1] = this.replace(part[1], "(EG_HOME_DIR)",
                                installHome);
                    }

                    // Every entry gets its section as measure host and its period as measure
                    // period, unless it already names them.
                    if (part[1].indexOf("-egMeasHost") == -1)
                        part[1] = part[1] + " -egMeasHost " + sbHost;

                    if (part[1].indexOf("-egMeasPeriod") == -1)
                        part[1] = part[1] + " -egMeasPeriod " + part[2];

                    // The rebuilt value keeps the mode, args and period order that testGenerator
                    // later splits on commas.
                    String constructed = part[0] + ", " + part[1] + " , "
                            + part[2];
                    configFile.setValue(sbHost, variables[jTests], constructed);
                } catch (Exception e) {
                    e.printStackTrace();
                    logToErrorFile("ERROR", entity, "Exception processing "
                            + sbHost + " " + variables[jTests] + " val = "
                            + configFile.getValue(sbHost, variables[jTests])
                            + ". Exception is: " + e.toString());
                }
            }
            // Every section gets a placeholder test with a 300-second period, replacing any
            // existing entry of that name.
            configFile.setValue(
                    sbHost,
                    "EgDummyTest::EgDummyHost",
                    "-auto, -host EgDummyHost -rptName EgDummyHost -mCount 1 -egMeasHost "
                            + sbHost + " -egMeasPeriod 300, 300");
        }
        configFile.saveFile();
        configFile = null;
    }

    /**
     * Wakes the thresholder once. The startWork flag is checked again under its lock, so only one
     * caller sets it and interrupts the thread. The call does nothing when there is no thresholder
     * or it is already working.
     */
    private void updateThresholder() {
        if (thresholder != null) {
            if (!thresholder.startWork) {
                synchronized (thresholder.syncFlag) {
                    if (!thresholder.startWork) {
                        thresholder.startWork = true;
                        thresholder.interrupt();
                    }
                }
            }
        }
    }

    /**
     * True when the two ini files differ in their set of subjects, in the variables of any
     * subject, or in any value; order is ignored. For example, the same keys with one value
     * changed returns true, while a file with its sections reordered returns false.
     */
    private boolean diffIniFile(String oldFile, String newFile) {
        IniFile olddata = new IniFile(oldFile);
        IniFile newdata = new IniFile(newFile);
        String[] oldsub = olddata.getSubjects();
        String[] newsub = newdata.getSubjects();
        int i = 0, j, k;

        if (oldsub.length != newsub.length) {
            return true;
        } else {
            for (i = 0; i < oldsub.length; i++) {
                for (j = 0; j < newsub.length; j++) {
                    if (oldsub[i].equals(newsub[j]))
                        break;
                }
                if (j == newsub.length) {
                    return true;
                }
            }
        }
        String[] oldvar;
        String[] newvar;
        for (i = 0; i < oldsub.length; i++) {
            oldvar = olddata.getVariables(oldsub[i]);
            newvar = newdata.getVariables(oldsub[i]);
            if (oldvar.length != newvar.length) {
                return true;
            } else {
                for (j = 0; j < oldvar.length; j++) {
                    for (k = 0; k < newvar.length; k++) {
                        if (oldvar[j].equals(newvar[k]))
                            break;
                    }
                    if (k == newvar.length) {
                        return true;
                    }
                }
            }
            for (j = 0; j < oldvar.length; j++) {
                if (!(olddata.getValue(oldsub[i], oldvar[j]))
                        .equals(newdata.getValue(oldsub[i], oldvar[j]))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns 1 when the files differ, 0 when they match line by line, and -1 on an exception.
     * Existence and length are compared first. For example, a temp file against a missing local
     * file returns 1, so the caller installs it.
     */
    public int diffFile(String a, String b) {
        BufferedReader ra = null, rb = null;
        String aline, bline;
        try {
            File aFile = new File(a);
            File bFile = new File(b);
            long aLen, bLen;
            if (aFile == null && bFile != null) {
                return 1;
            } else if (aFile != null && bFile == null) {
                return 1;
            } else if (aFile == null && bFile == null) {
                return 0;
            }
            if (aFile.exists() != bFile.exists()) {
                return 1;
            }
            aLen = aFile.length();
            bLen = bFile.length();
            if (aLen != bLen) {
                return 1;
            }
            FileReader afr = new FileReader(aFile);
            FileReader bfr = new FileReader(bFile);
            ra = new BufferedReader(afr);
            rb = new BufferedReader(bfr);
            // When a reaches its end, b is not read in the same test. The check below then decides
            // equality by whether b has any line left.
            while ((aline = ra.readLine()) != null && (bline = rb.readLine()) != null) {
                if (!aline.equals(bline)) {
                    ra.close();
                    rb.close();
                    return 1;
                }
            }
            if (aline == null) {
                ra.close();
                if (rb.readLine() == null) {
                    rb.close();
                    return 0;
                } else {
                    rb.close();
                    return 1;
                }
            } else {
                ra.close();
                rb.close();
                return 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            logToErrorFile("Warn", entity, "Exception in Diff!");
            try {
                ra.close();
            } catch (Exception ex) {
            }
            try {
                rb.close();
            } catch (Exception ex) {
            }
            return -1;
        }
    }

    /**
     * Copies selected sections into finaldest. Without a nick it takes the host's own section if
     * it has entries; otherwise, for a host name without a dot, every section starting with
     * "host.", so "web" matches "web.example.com". With nicks, each nick's section is copied once.
     * Dependent sections with entries are added in both cases.
     */
    private void getSectionsForHost(String orignal, String finaldest,
                                    String[] depends) {
        IniFile file = new IniFile(orignal);
        IniFile temp = new IniFile(finaldest, true);
        ArrayList entriesToGet = new ArrayList();

        if (!useNick) {
            if (hostName != null && !hostName.equals("")) {
                String[] indeps = file.getVariables(hostName);
                if ((indeps != null) && (indeps.length > 0)) {
                    entriesToGet.add(hostName);
                } else if (hostName.indexOf(".") == -1) {
                    String[] secNames = file.getSubjects();
                    String partialHost = new String(hostName + ".");
                    int i;

                    for (i = 0; i < secNames.length; i++) {
                        if (secNames[i].startsWith(partialHost)) {
                            entriesToGet.add(secNames[i]);
                        }
                    }
                }
            }
        } else if (allNicks != null) {
            for (int i = 0; i < allNicks.length; ++i) {
                String[] indeps = file.getVariables(allNicks[i]);
                if ((indeps != null) && (indeps.length > 0) && (entriesToGet.indexOf(allNicks[i]) < 0)) {
                    entriesToGet.add(allNicks[i]);
                }
            }
        }

        for (int arrayCount = 0; arrayCount < depends.length; arrayCount++) {
            String[] indeps = file.getVariables(depends[arrayCount]);
            if ((indeps != null) && (indeps.length > 0)) {
                entriesToGet.add(depends[arrayCount]);
            }
        }

        if (entriesToGet.size() > 0) {
            for (int i = 0; i < entriesToGet.size(); i++) {
                String section = (String) entriesToGet.get(i);
                String[] tempArr2 = file.getVariables(section);
                String[] tempArr3 = new String[tempArr2.length];
                for (int j = 0; j < tempArr2.length; j++) {
                    tempArr3[j] = new String(file.getValue(section,
                            tempArr2[j]));
                    temp.setValue(section, tempArr2[j], tempArr3[j]);
                }
                tempArr2 = null;
                tempArr3 = null;
            }
            entriesToGet = null;
        }

        temp.saveFile();
        file = null;
        temp = null;
    }

    /**
     * The result of delete is ignored, so a missing file is not an error.
     */
    private void removeFile(String filePath) {
        new File(filePath).delete();
    }

    /**
     * Copies through a 1 KB buffer until read returns 0 or less; both streams are closed on every
     * path.
     */
    private void copyFile(File src, File dest) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Map entries in the XMLs section have the form "file,rest". The part before the first comma
     * is the file name, so "a.xml,1" gives "a.xml". The result is null when there is no comma or
     * the entry is missing.
     */
    public String getGeoFilename(IniFile file, String subject) {
        String ret = null;
        String value = null;
        try {
            value = file.getValue("XMLs", subject);
            // the geo file name is the part of the value before the first comma
            if ((value != null) && ((value.trim()).length() > 0) && (value.indexOf(",") != -1)) {
                ret = value.substring(0, value.indexOf(","));
            }
        } catch (Exception e) {}
        return ret;
    }

    /**
     * Keeps the extracted map XML files in line with the downloaded map ini. On first run it
     * downloads every listed file; afterwards it downloads changed or new entries and deletes
     * files for removed ones. The local ini copy records what was applied. The return value stays
     * false on every path, and getHttpFileFromMgr ignores it.
     */
    public boolean downloadGeoFiles() {
        boolean downloaded = false;
        try {
            /**
             * check if the eg_geolocalmapxml.ini is not available create it
             * and download the JAR Else download the file and check for
             * difference
             */
            File geoLocalFile = new File(EgMainAgent.geoLocalFileName);
            File geoGlobalFile = new File(EgMainAgent.geoFileName);
            String geotestXmlURL = null;
            if (!geoLocalFile.exists()) {
                egGeoIni = new IniFile(EgMainAgent.geoFileName); // fresh agent
                String[] subjectsOfGeoFile = egGeoIni.getVariables("XMLs");

                geotestXmlURL = EgInstallInfo.urlPrefix + "//" + mgrIp + ":" + port
                        + configInfo.egMgrUrl + "com.eg.sendGeoFiles";
                ArrayList filesList = new ArrayList();
                // Entries without a comma-separated file name are skipped.
                if (subjectsOfGeoFile != null && subjectsOfGeoFile.length > 0) {
                    for (int i = 0; i < subjectsOfGeoFile.length; i++) {
                        String fileName = getGeoFilename(egGeoIni, subjectsOfGeoFile[i]);
                        if (fileName != null) {
                            filesList.add(fileName);
                        }
                    }
                }
                /**
                 * Nothing to download when no geo files are configured
                 */
                if (filesList.size() == 0) {
                    return false;
                }

                boolean isJarDownloaded = getJarFileFromManager(geotestXmlURL, filesList);
                // The local copy is written only after a successful download, so a failure retries
                // everything next time. The temporary jar folder is then removed.
                if (isJarDownloaded) {
                    extractJarFile();
                    geoLocalFile.createNewFile();
                    copyFile(geoGlobalFile, geoLocalFile);
                    File geoTempFile = new File(EgConfigInfo.egAgentConfigDir + "/GeoJar");
                    if (geoTempFile.exists())
                        deleteDir(geoTempFile);
                }
            } else {
                IniFile geoLocalfileIni = new IniFile(EgMainAgent.geoLocalFileName);
                String[] localFileSubjects = geoLocalfileIni.getVariables("XMLs");
                Hashtable localFilesDetails = new Hashtable();
                for (int i = 0; i < localFileSubjects.length; i++) {
                    String test = localFileSubjects[i];
                    String localSubjectValue = geoLocalfileIni.getValue("XMLs", test);
                    localFilesDetails.put(test, localSubjectValue);
                }
                egGeoIni = new IniFile(EgMainAgent.geoFileName);
                String[] subjectsOfGeoFile = egGeoIni.getVariables("XMLs");
                Hashtable globalFilesDetails = new Hashtable();
                for (int i = 0; i < subjectsOfGeoFile.length; i++) {
                    String test = subjectsOfGeoFile[i];
                    String globalSubjectValue = egGeoIni.getValue("XMLs", test);
                    globalFilesDetails.put(test, globalSubjectValue);
                }
                /**
                 * Compare the local and the downloaded geo map files to find
                 * the files to download and to remove
                 */
                Hashtable compareResult = compareOldAndnewFiles(localFilesDetails, globalFilesDetails);
                // Changed or new entries are requested in one jar. The local copy is updated only
                // if that request succeeds.
                if (compareResult != null) {
                    if (compareResult.containsKey("FilestoDownload")) {
                        ArrayList filesToDownload = (ArrayList) compareResult.get("FilestoDownload");
                        geotestXmlURL = EgInstallInfo.urlPrefix + "//" + mgrIp + ":" + port
                                + configInfo.egMgrUrl + "com.eg.sendGeoFiles";
                        ArrayList filesList = new ArrayList();
                        for (int i = 0; i < filesToDownload.size(); i++) {
                            String test = (String) filesToDownload.get(i);
                            String fileName = getGeoFilename(egGeoIni, test);
                            if (fileName != null) {
                                filesList.add(fileName);
                            }
                        }
                        boolean downloadJarSte = getJarFileFromManager(geotestXmlURL, filesList);
                        if (downloadJarSte) {
                            extractJarFile();
                            copyFile(geoGlobalFile, geoLocalFile);
                        }
                    }
                }
                if (compareResult != null) {
                    // Files named by the local copy for entries the manager no longer lists are
                    // deleted. The local copy is then overwritten to match.
                    if (compareResult.containsKey("removeList")) {
                        ArrayList removingFilesList = (ArrayList) compareResult.get("removeList");
                        // The trailing separator matches the platform's file separator.
                        String xmlLocation = EgConfigInfo.egAgentConfigDir + "GeoXmlFiles\\";
                        if (fileSeparator.equals("/")) {
                            xmlLocation = EgConfigInfo.egAgentConfigDir + "GeoXmlFiles/";
                        }
                        for (int i = 0; i < removingFilesList.size(); i++) {
                            try {
                                String test = (String) removingFilesList.get(i);
                                String fileName = getGeoFilename(geoLocalfileIni, test);
                                if (fileName != null && fileName.trim().length() != 0) {
                                    String location = xmlLocation + fileName;
                                    File removingFilesLocation = new File(location);
                                    if (removingFilesLocation.exists()) {
                                        removingFilesLocation.delete();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        copyFile(geoGlobalFile, geoLocalFile);
                    }
                }
                File geoTempFile = new File(EgConfigInfo.egAgentConfigDir + "/GeoJar");
                if (geoTempFile.exists())
                    deleteDir(geoTempFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return downloaded;
    }

    /**
     * Deletes depth-first and stops at the first child that cannot be deleted, returning false.
     * Exceptions also give false.
     */
    public static boolean deleteDir(File dir) {
        boolean isDeleted = false;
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
            return isDeleted;
        }
    }

    /**
     * Null counts as empty.
     */
    public boolean isEmpty(Hashtable hashTable) {
        if (hashTable == null || hashTable.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns "FilestoDownload" (keys new or changed on the global side) and "removeList" (keys
     * only on the local side), each without duplicates and in no set order. For example, local
     * {A:1, B:2} and global {B:3, C:4} give download [B, C] and remove [A]. It returns null when
     * both are empty or an exception occurs.
     */
    public Hashtable compareOldAndnewFiles(Hashtable localfilesDetails, Hashtable globalFilesDetails) {
        Hashtable oldAndNewFileDiff = new Hashtable();
        ArrayList filesToDownload = new ArrayList();
        ArrayList filesToRemove = new ArrayList();
        try {
            if (isEmpty(localfilesDetails) && isEmpty(globalFilesDetails)) {
                return null;
            } else if (isEmpty(localfilesDetails) && !isEmpty(globalFilesDetails)) {
                filesToDownload = new ArrayList(globalFilesDetails.keySet());
            } else if (!isEmpty(localfilesDetails) && isEmpty(globalFilesDetails)) {
                filesToRemove = new ArrayList(localfilesDetails.keySet());
            }
            Iterator itr = localfilesDetails.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry m = (Map.Entry) itr.next();
                String key = (String) m.getKey();
                String value = (String) m.getValue();
                if (globalFilesDetails.containsKey(key)) {
                    if (!((String) globalFilesDetails.get(key)).equals(value)) {
                        filesToDownload.add(key);
                    }
                } else {
                    filesToRemove.add(key);
                }
            }
            Iterator itr1 = globalFilesDetails.entrySet().iterator();
            while (itr1.hasNext()) {
                Map.Entry m = (Map.Entry) itr1.next();
                String key = (String) m.getKey();
                String value = (String) m.getValue();
                if (localfilesDetails.containsKey(key)) {
                    if (!value.equals((String) localfilesDetails.get(key))) {
                        filesToDownload.add(key);
                    }
                } else {
                    filesToDownload.add(key);
                }
            }
        } catch (Exception e) {
            return null;
        }
        // Both loops may add the same changed key, so duplicates are removed through a set.
        if (filesToDownload != null && filesToDownload.size() > 0) {
            HashSet hashSetForDownloading = new HashSet(filesToDownload);
            filesToDownload = new ArrayList(hashSetForDownloading);
            oldAndNewFileDiff.put("FilestoDownload", filesToDownload);
        }

        if (filesToRemove != null && filesToRemove.size() > 0) {
            HashSet hashSetForRemoving = new HashSet(filesToRemove);
            filesToRemove = new ArrayList(hashSetForRemoving);
            oldAndNewFileDiff.put("removeList", filesToRemove);
        }
        return oldAndNewFileDiff;
    }

    /**
     * Extracts every entry of the downloaded jar flat into the XML folder, keeping only the base
     * name. For example, "x/y/z.xml" becomes z.xml in that folder. Returns false if opening or
     * reading fails.
     */
    public boolean extractJarFile() {
        boolean isExtracted = true;
        FileInputStream fIn = null;
        JarInputStream in = null;
        BufferedOutputStream bout = null;
        FileOutputStream fos = null;
        String jarLoc = EgConfigInfo.egAgentConfigDir + "GeoJar/xmls.jar";
        String filename = new String();
        JarEntry entry = null;
        try {
            File jarFile = new File(EgConfigInfo.egAgentConfigDir + "GeoXmlFiles"); // extract .xml files into folder
            if (!jarFile.exists()) {
                jarFile.mkdir();
            }
            fIn = new FileInputStream(jarLoc);
            in = new JarInputStream(fIn);
            int count = -1;
            int BUFFER = 1024;
            byte data[] = new byte[BUFFER];
            filename = new String();
            String strPath = new String();
            String strdir = new String();
            entry = null;
            try {
                while ((entry = in.getNextJarEntry()) != null) {
                    filename = entry.getName();
                    if (fileSeparator.equals("/")) {
                        filename = filename.substring(filename.lastIndexOf(fileSeparator) + 1); // removing the path from specific xml-File name
                        strPath = EgConfigInfo.egAgentConfigDir + "GeoXmlFiles" + fileSeparator + filename;
                        File file = new File(strPath);
                        strdir = strPath.substring(0, strPath.lastIndexOf(fileSeparator));
                        File newdir = new File(strdir);
                        if (!newdir.exists()) {
                            newdir.mkdirs();
                        }
                    } else {
                        // On other platforms both slash kinds may appear in entry names, so the
                        // later of the two marks the start of the base name.
                        filename = filename.substring(Math.max(filename.lastIndexOf("\\"), filename.lastIndexOf("/")) + 1);
                        strPath = EgConfigInfo.egAgentConfigDir + "GeoXmlFiles\\" + filename;
                        File file = new File(strPath);
                        strdir = strPath.substring(0, strPath.lastIndexOf(fileSeparator));
                        File newdir = new File(strdir);
                        if (!newdir.exists()) {
                            newdir.mkdirs();
                        }
                    }
                    fos = new FileOutputStream(strPath);
                    bout = new BufferedOutputStream(fos, BUFFER);
                    // Copies the current entry's bytes in 1024-byte chunks until the jar stream
                    // signals the end of that entry.
                    while ((count = in.read(data, 0, BUFFER)) != -1) {
                        bout.write(data, 0, count);
                    }
                    bout.close();
                    fos.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                isExtracted = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isExtracted = false;
        } finally {
            try {
                if (fIn != null) {
                    fIn.close();
                    fIn = null;
                }
                if (fos != null) {
                    fos.close();
                    fos = null;
                }
                if (bout != null) {
                    bout.close();
                    bout = null;
                }
                if (in != null) {
                    in.close();
                    in = null;
                }
            } catch (Exception ex) {}
        }
        return isExtracted;
    }

    /**
     * POSTs the list of map file names, headed by "agent", and lets a downloadJarFile thread store
     * the reply as the jar. Returns true only if the thread finishes within the response timeout,
     * the status is 200 and the thread reports that the jar was generated.
     */
    public boolean getJarFileFromManager(String urlStr, ArrayList geoTestsList) {
        URL url = null;
        HttpURLConnection urlConnection = null, request = null;
        int statusCode = 0;
        boolean isJarGenerated = false;
        try {
            url = new URL(urlStr);
            request = (HttpURLConnection) url.openConnection();
            request.setRequestMethod("POST");
            request.setDoInput(true);
            request.setDoOutput(true);
            request.setRequestProperty("Content-Type", "text/html;charset=UTF-8");
            ArrayList conRequestArgs = new ArrayList();
            conRequestArgs.add("agent");
            conRequestArgs.add(geoTestsList);
            downloadJarFile run = new downloadJarFile(request, true, conRequestArgs, EgConfigInfo.egAgentConfigDir + "/GeoJar", EgConfigInfo.egAgentConfigDir + "/GeoJar/xmls.jar");
            boolean isRequestServedInTheTime = checkForTimeout(run, true);
            if (isRequestServedInTheTime) {
                statusCode = run.code;
                isJarGenerated = run.isJarGenerated;
            }
            if (statusCode != 200) {
                return false;
            } else if (!isJarGenerated) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            urlConnection = null;
            request = null;
        }
        return true;
    }

    /**
     * Reads a reply of ASCII digits, then '$', then the file body, writing the body to the jar
     * path. Returns true when the byte count written differs from the announced size or an
     * exception occurs, and false when they match or there is no stream. For example, "1024$"
     * followed by 1024 bytes returns false.
     */
    private boolean getFile(HttpURLConnection request) {
        boolean newFile = false;
        InputStream httpIn = null;
        FileOutputStream fos = null;
        DataInputStream dis = null;
        int status = 0;
        try {
            String byteSize = "";
            httpIn = request.getInputStream();
            byte[] data = new byte[1];
            if (httpIn == null) {} else {
                dis = new DataInputStream(httpIn);
                // the expected size is sent first, terminated by '$'
                StringBuffer line = new StringBuffer();
                while (true) {
                    dis.read(data);
                    String x = new String(data);
                    if (x.equals("$")) {
                        break;
                    }
                    line.append(x);
                }
                byteSize = line.toString();
                long byteSizeFromManager = Long.parseLong(byteSize);
                File f = new File(EgConfigInfo.egAgentConfigDir + "/GeoJar");
                if (!f.exists()) {
                    f.mkdir();
                }
                String fileLoc = EgConfigInfo.egAgentConfigDir + "/GeoJar/xmls.jar";
                File altered = new File(fileLoc);
                fos = new FileOutputStream(altered);
                int data1 = 0;
                while ((data1 = dis.read()) != -1) {
                    fos.write(data1);
                }
                fos.close();
                fos = null;
                dis.close();
                dis = null;
                long altBytes = altered.length();
                if (byteSizeFromManager != altBytes) {
                    newFile = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            newFile = true;
        } finally {
            try {
                if (httpIn != null) {
                    httpIn.close();
                    httpIn = null;
                }
                if (fos != null) {
                    fos.close();
                    fos = null;
                }
                if (dis != null) {
                    dis.close();
                    dis = null;
                }
            } catch (Exception e) {}
        }
        return newFile;
    }

    /**
     * Uses the download-style wait while the request is in flight.
     */
    public boolean getHttpFileFromMgr(String reqFile, String localFile) {
        return getHttpFileFromMgr(reqFile, localFile, true);
    }

    /**
     * Downloads one config file from the manager. The request path is made relative by dropping
     * the first homeDir.length() characters, so reqFile must start with homeDir. The reply is the
     * timestamp line, optionally a checksum line, then the content. Returns true on success or on
     * an unchanged-file (sameCS) reply. Returns false on timeout, a bad status (except for the
     * auto-upgrade file), an empty reply or a write failure.
     */
    public boolean getHttpFileFromMgr(String reqFile, String localFile,
                                      boolean agent) {
        int geoFile = 0;
        if (localFile.equals(geoFileName)) {
            geoFile = 1;
        }
        HttpURLConnection request = null;
        File tempFile = null;
        PrintWriter pw = null;
        URL url;
        int code = 0;

        reqFile = reqFile.substring(configInfo.homeDir.length());
        try {
            String aesEncrypt = "";
            // A Java version string containing "1.3" adds AESencrypt=false to the URL.
            if ((javaver.indexOf("1.3")) > -1) {
                aesEncrypt = "AESencrypt=false";
            }
            if (hostName == null) {
                hostName = "";
            }
            if (aesEncrypt.length() == 0) {
                url = new URL(EgInstallInfo.urlPrefix + "//" + mgrIp
                        + ":" + port + configInfo.egMgrUrl
                        + "com.eg.download?hostname=" + hostName
                        + "&gzip=" + EgConfigInfo.useGzip);
            } else {
                url = new URL(EgInstallInfo.urlPrefix + "//" + mgrIp
                        + ":" + port + configInfo.egMgrUrl
                        + "com.eg.download?hostname=" + hostName
                        + "&" + aesEncrypt
                        + "&gzip=" + EgConfigInfo.useGzip);
            }
        } catch (MalformedURLException badUrl) {
            logToErrorFile("ERROR", entity, "Invalid url " + EgInstallInfo.urlPrefix
                    + "//" + mgrIp + ":" + port
                    + configInfo.egMgrUrl + "download");
            return false;
        }
        String tempName = null;

        try {
            if (isProxySet) {
                // An unparsable proxy port is left at 0.
                int pport = 0;
                try {
                    if (proxyPort != null) {
                        pport = Integer.parseInt(proxyPort.trim());
                    }
                } catch (Exception e) {
                }
                InetSocketAddress addr = new InetSocketAddress(proxyHost, pport);
                Proxy proxy = new Proxy(Proxy.Type.HTTP, addr);
                request = (HttpURLConnection) url.openConnection(proxy);
            } else {
                request = (HttpURLConnection) url.openConnection();
            }
            request.setRequestMethod("POST");
            request.setDoOutput(true);
            request.setDoInput(true);
            request.setRequestProperty("Content-Type",
                    "text/html;charset=UTF-8");

            ArrayList conRequestArgs = new ArrayList();
            conRequestArgs.add("Ip=" + ipStr);
            conRequestArgs.add("File=" + reqFile);
            conRequestArgs.add(idDigestStr);
            // Only the agents and trap-priority files carry the agent ID.
            if (reqFile != null && (reqFile.endsWith("eg_agents.ini") || reqFile.endsWith("eg_trappriority.ini")))
                conRequestArgs.add("UID=" + uaid);
            if (geoFile == 1 || reqFile.endsWith("eg_thresholds.ini")
                    || reqFile.endsWith("eg_infogroup.ini")
                    || reqFile.endsWith("eg_maintenance.ini")
                    || reqFile.endsWith("eg_externalDiscovery.ini")) {
                String uniqueNick = "";
                // Uses the cached nick list when it has entries; otherwise it computes the list
                // and caches it. For example, cached [a, b] becomes "TargetHosts=a,b".
                int j = EgMainAgent.uniqueNicks.size();
                if (EgMainAgent.uniqueNicks != null && j > 0) {
                    for (int i = 0; i < j; i++) {
                        uniqueNick += ("," + (String) EgMainAgent.uniqueNicks.get(i));
                    }
                    if (uniqueNick != null && uniqueNick.startsWith(",")) {
                        uniqueNick = uniqueNick.substring(1);
                    }
                } else {
                    uniqueNick = getUniqueNicks();
                    StringTokenizer st = new StringTokenizer(uniqueNick, ",");
                    while (st.hasMoreTokens()) {
                        EgMainAgent.uniqueNicks.add(st.nextToken());
                    }
                }
                conRequestArgs.add("TargetHosts=" + uniqueNick);
            }
            // Sends the checksum from the previous download of this path, or asks the manager to
            // send one.
            String versionDetails = (String) iniCheckSumHash.get(reqFile);
            if (versionDetails != null) {
                conRequestArgs.add("checkSum=" + versionDetails);
            } else {
                conRequestArgs.add("NeedCheckSum");
            }
            com.eg.ConnectionThread run = new com.eg.ConnectionThread(
                    request,
                    false, conRequestArgs);
            boolean isRequestServedInTime = false;
            ArrayList reqData = null;
            // The agent flag is passed on as threadSleep's download flag while waiting.
            isRequestServedInTime = checkForTimeout(run, agent);
            if (isRequestServedInTime) {
                code = run.code;
                reqData = run.data;
            }
            run = null;
            request = null;

            if (!isRequestServedInTime) {
                logToErrorFile("Warn", this.entity,
                        "URL Connection timed out ... ");
                return false;
            }

            if (code != 200) { // Return if the file to be downloaded is
                // not there

                if ((reqFile != null) && (reqFile
                        .indexOf(configInfo.egAgentAutoUpgradeConfigFile) > -1)) {
                    logToErrorFile("Warn", this.entity,
                            configInfo.egAgentAutoUpgradeConfigFile
                                    + " File was not found in the manager side, Please check it...");
                    return true;
                }
                logToErrorFile("Warn",
                        this.entity,
                        "URL Connection returned bad response; Error Code "
                                + code + ". ipStr is " + ipStr);
                // At this point, lets double check the IP -- the agent may
                // have got its IP after having been booted
                checkIpAddress();
                return false;
            }

            boolean checkSumPresent = false;

            if (reqData == null || reqData.size() == 0) {
                return false;
            }
            String firstLine = (String) reqData.get(0);
            // Unchanged file: the timestamp comes from the second line "name=value", the local
            // file is left alone and isSameCS tells the caller so.
            if (firstLine.equalsIgnoreCase("sameCS")) {
                try {
                    String versionDetail = (String) reqData.get(1);
                    if (versionDetail != null) {
                        int firstIdx = versionDetail.indexOf("=");
                        if (firstIdx >= 0) {
                            long currentTime = Long
                                    .parseLong(versionDetail.substring(firstIdx + 1));
                            lastMgrFileDownloadTime = currentTime;
                            for (int i = 0; i < configFile.length; i++) {
                                if (reqFile.endsWith(configFile[i])) {
                                    synchronized (this) {
                                        configUpdateTime[i] = currentTime;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
                isSameCS = true;
                return true;
            }
            File tempDirectory = new File(configInfo.tmpDir);
            try {
                tempFile = File.createTempFile("Eg_a_", ".ini", tempDirectory);
                tempName = tempFile.getAbsolutePath();
                pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(tempFile), "UTF-8"));
            } catch (Exception e) {
                logToErrorFile("ERROR", entity, "Cannot open output file "
                        + tempName + " " + e.toString());
                if (pw != null)
                    pw.close();
                if (tempFile != null) {
                    try {
                        tempFile.delete();
                        return false;
                    } catch (Exception ex) {
                        return false;
                    }
                }
                return false;
            }
            String line = null;
            try {
                // A second line containing "=" is taken as the checksum. It is stored for the next
                // request and skipped when writing the content.
                if (reqData.size() > 1) {
                    line = null;
                    line = (String) reqData.get(1);
                    if (line != null) {
                        int equalPos = line.indexOf("=");
                        if (equalPos >= 0) {
                            String versionDetail = line.substring(equalPos + 1);
                            iniCheckSumHash.put(reqFile, versionDetail);
                            checkSumPresent = true;
                        }
                    }
                }
            } catch (Exception ex) {
                System.out.println("EgMainAgent : error reqFile  " + reqFile);
            }

            int dataSize = reqData.size();
            int start = 1;
            if (checkSumPresent) {
                start = 2;
            }
            // PrintWriter.checkError flushes and reports any write error; on error the temp file
            // is deleted and the download fails.
            for (int i = start; i < dataSize; i++) {
                pw.println((String) reqData.get(i));
                checkSumPresent = false;
                line = null;
                if (pw.checkError()) {
                    pw.close();
                    try {
                        tempFile.delete();
                        return false;
                    } catch (Exception e) {
                        return false;
                    }
                }
            }

            reqData = null;

            if (pw != null) {
                pw.close();
            }

            // A different file replaces the local one, and a new map file also refreshes the
            // extracted XML files. An identical file just deletes the temp file, and a failed
            // comparison fails the download.
            if (tempName != null && localFile != null) {
                int tryAgain = diffFile(tempName, localFile);
                if (tryAgain == 1) {
                    EgInstallInfo.fileRename (tempName, localFile);
                    if (geoFile == 1) {
                        downloadGeoFiles();
                    }
                } else if (tryAgain == 0) {
                    try {
                        tempFile.delete();
                    } catch (Exception e) {
                        // ignore
                    }
                } else if (tryAgain < 0) {
                    try {
                        tempFile.delete();
                        return false;
                    } catch (Exception e) {
                        return false;
                    }
                }
            }

            // A first line "name=value" gives the manager timestamp. For example, "t=12345" sets
            // lastMgrFileDownloadTime to 12345, and to the matching configUpdateTime slot if this
            // is one of the two config files.
            if (firstLine != null) {
                int equalPos = firstLine.indexOf("=");
                if (equalPos >= 0) {
                    long currentTime = Long.parseLong(firstLine
                            .substring(equalPos + 1));
                    lastMgrFileDownloadTime = currentTime;
                    for (int i = 0; i < configFile.length; i++) {
                        if (reqFile.endsWith(configFile[i])) {
                            synchronized (this) {
                                configUpdateTime[i] = currentTime;
                            }
                            break;
                        }
                    }
                    return true;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            logToErrorFile("Warn", this.entity, "UrlConnection Failed to "
                    + url.toString());
            if (pw != null) {
                pw.close();
            }
            if (tempFile != null) {
                try {
                    tempFile.delete();
                } catch (Exception ex) {
                    // ignore
                }
            }
            return false;
        }
    }

    /**
     * Sets the plain and https proxy host, port and set-flag system properties to the given
     * values. If setting them throws, the earlier values are put back. Returns whether the https
     * group was set.
     */
    public boolean setProxy(String host, String port) {

        boolean httpsPropertytoSet;
        String oldproxy = null;
        String oldhost = null;
        String oldport = null;

        try {
            oldproxy = (String) System.getProperties().get("proxySet");
            oldhost = (String) System.getProperties().get("proxyHost");
            oldport = (String) System.getProperties().get("proxyPort");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            System.getProperties().put("proxySet", "true");
            System.getProperties().put("proxyHost", host);
            System.getProperties().put("proxyPort", port);
        } catch (Exception e) {
            e.printStackTrace();
            System.getProperties().put("proxySet", oldproxy);
            System.getProperties().put("proxyHost", oldhost);
            System.getProperties().put("proxyPort", oldport);
        }

        String oldHttpsProxy = null;
        String oldHttpsHost = null;
        String oldHttpsPort = null;

        try {
            oldHttpsHost = (String) System.getProperties().get("https.proxyHost");
            oldHttpsPort = (String) System.getProperties().get("https.proxyPort");
            oldHttpsProxy = (String) System.getProperties().get("https.proxySet");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            System.getProperties().put("https.proxySet", "true");
            System.getProperties().put("https.proxyHost", host);
            System.getProperties().put("https.proxyPort", port);
            httpsPropertytoSet = true;
        } catch (Exception e) {
            httpsPropertytoSet = false;
            e.printStackTrace();
            System.getProperties().put("https.proxySet", oldHttpsProxy);
            System.getProperties().put("https.proxyHost", oldHttpsHost);
            System.getProperties().put("https.proxyPort", oldHttpsPort);
        }
        return httpsPropertytoSet;
    }

    /**
     * Reloads the shared settings, then rebuilds the parallel test tables. For each test in the
     * thresholds file, a loadable class "<test>er" makes it a java test run by that class.
     * Otherwise tester info supplies "mode,class". With no entry the test runs as java using
     * GenericTester for names ending "_ex" and EgHelperContext for the rest; an entry with fewer
     * than two tokens drops the test.
     */
    public void getTestInfo() {
        EgThresholdInfo ti = new EgThresholdInfo(whoami);
        String[] tests = ti.getAllTests();
        ti = null;
        EgTesterInfo testerInfo = new EgTesterInfo(whoami);

        cfDelayTime = testerInfo.getCFTestDelayTime();
        allowHashInDesc = testerInfo.getAllowHashInDescriptor();
        intersectingThresholds = testerInfo.getIntersectingThresholds();
        isPreciseWindow = testerInfo.getPreciseWindow();
        isDDB4Measure = testerInfo.isDDb4Measure();
        measureTimeOutForDD = testerInfo.getMeasureTimeOutForDD();
        useSpaceInDescriptor = testerInfo.getSpaceInDescriptor();
        maxParalleleGRemote = testerInfo.getMaxParalleleGRemote();
        Ssh_Port = testerInfo.getJavaSshPortForVm();
        Ssh_key_file_location = testerInfo.getEgJavaSSHKeyFile();

        workingVmIpCachePeriod = testerInfo.getWorkingVmIpCachePeriod();
        WmiInsideViewPort = testerInfo.getWmiInsideViewPort();
        runNbtTest = testerInfo.getRunNbtTest();

        maxVmConns = testerInfo.getMaxConnsForVmConnPool();

        TIME_OUT_JavaSsh = testerInfo.getTimeOutForJavaSsh();
        bUseJavaSshForRemoteAgent = testerInfo.hasToUseJavaSshForRemoteAgent();

        // DetailedDiagnosticsArgu
        aesEncrypt = testerInfo.getEncryptUsingAES();
        maxDDLength = testerInfo.getMaxDDLength();

        netstatCacheTime = testerInfo.getNetstatCacheTime() * 1000L;
        maxTestThreads = testerInfo.getTestThreads();
        // Both timeouts are configured in seconds and kept in milliseconds.
        activityTimeout = testerInfo.getTimeout() * 1000;
        testerSuspendPeriod = testerInfo.getTesterSuspendPeriod();
        maxRemoteTestThreads = testerInfo.getRemoteTestThreads();
        remoteTimeout = testerInfo.getRemoteTimeout() * 1000;
        maxDiscCount = testerInfo.getNBTReDisc();

        maxLineCount = testerInfo.getMaxLineCount();
        ddMaxLineSize = testerInfo.getDDMaxLineSize();
        ddMaxSizePerFile = testerInfo.getDDMaxSizePerFile();
        agentMaxBurst = testerInfo.getMaxBurst();
        noThresholdTests = testerInfo.getNoThresholdTests();
        ctxProcsRefresh = testerInfo.getCtxProcsRefreshRate();
        processInfoRefresh = testerInfo.getProcessInfoRefreshRate();

        vmgGetCpuCachePeriod = testerInfo.getVmgGetCpuCachePeriod();

        isDDOptimized = testerInfo.isDDOptimizationEnabled();

        isCaseSensitiveConfigCompare = testerInfo.isCaseSensitiveConfigCompare();
        isManagerConfigEnabled = testerInfo.isManagerConfigEnabled();
        isCacheResultEnabled = testerInfo.isCacheResultEnabled();

        eGRemoteTimeout = testerInfo.getEgRemoteTimeout();

        managerVersion = testerInfo.getManagerVersion();

        isMoreInfoForXen = testerInfo.isMoreInfoForXen();

        // Citrix Published Applications
        publishedAppsRediscoverPeriod = testerInfo.getPublishedAppsRediscoverPeriod();
        excludedAppsList = testerInfo.getExcludedApps();
        whiteListAppsList = testerInfo.getWhiteListApps();

        rcHeartbeatFreq = testerInfo.getRCHeartbeatFrequency();
        agentHeartbeatFreq = testerInfo.getAgentHeartbeatFrequency();
        isAgentHeartbeatEnabled = testerInfo.isAgentHeartbeatEnabled();

        isReportByMsecs = testerInfo.isReportByMsecs();
        egAgentPerfThreadTime = testerInfo.getEgAgentPerfThreadRecheckTime();
        isComputeForAllTest = testerInfo.isComputeForAllTest();

        isShowFullName = testerInfo.isShowFullName();
        isShowUsernameInLowercase = testerInfo.isShowUsernameInLowercase();

        setProxyForAllAgentCommunication = testerInfo.isProxyForAllAgentCommunication();
        hasIPChangedToRestartAgent = testerInfo.hasIPChangedToRestartAgent();

        getCpuExecMemory = testerInfo.getGetCpuExecMemory();
        isEvaluateICANetworkLatency = testerInfo.isEvaluateICANetworkLatency();
        isAppPidOptimization = testerInfo.isAppPidOptimization();
        isCitrixGeoEnabled = testerInfo.isCitrixGeoEnabled();
        isShowProcessDesc = testerInfo.isShowProcessDescription();

        processNameDescHash = testerInfo.getProcessDescription();
        TIME_OUT_UPTIME = testerInfo.getTimeOutForUptime();
        UPTIME_FACTOR = testerInfo.getUptimeFactor();

        isPSSignedScriptEnabled = testerInfo.isPSSignedScriptEnabled();
        vmAgentRequestTimeout = testerInfo.getVmAgentRequestTimeout();

        browserUtilRefresh = testerInfo.getBrowserUtilRefresh();
        trimProcessToSize = testerInfo.getTrimProcessToSize();

        hasChgMgrIPorDNSRestartRequiredTime = testerInfo.
                getChgMgrIPorDNSRestartRequiredTime();

        hasChgMgrIPorDNSRestartRequired = testerInfo.
                getChgMgrIPorDNSRestartRequired();

        maxTimer = testerInfo.getMaxTimer();

        isRemoteDetailed = testerInfo.getRemoteDetailed();
        isVMWareDetailed = testerInfo.getVMWareDetailed();

        msmtTimeAfterTestExecution = testerInfo.
                getTeststoComputeMsmtTimeAfterTestExecution();

        snmpRetries = testerInfo.getSNMPRetries();
        snmpExecThread = testerInfo.getValueForSNMPExec();

        double maxIdleTimeForTesters =
                testerInfo.getMaxSleep();
        // Configured in minutes; for example, 2.5 gives 150000 ms. Zero or less uses the default.
        if (maxIdleTimeForTesters > 0) {
            maxSleep = (long) (maxIdleTimeForTesters *
                    EgConfigInfo.msecPerMin);
        } else {
            maxSleep = defaultMaxSleep;
        }

        ArrayList finalTests = new ArrayList();
        ArrayList unknownTests = new ArrayList();
        ArrayList ctests = new ArrayList();
        ArrayList modeList = new ArrayList();

        if ((tests != null) && (tests.length > 0)) {
            for (int i = 0; i < tests.length; i++) {
                tests[i] = tests[i].trim();
                String className = tests[i] + "er";
                try {
                    Class aClass = Class.forName(className);
                    aClass = null;
                    finalTests.add(tests[i]);
                    modeList.add("java");
                    ctests.add(className);
                } catch (Exception e) {
                    String option = testerInfo.getTesterForTest(tests[i]);
                    if ((option == null) || (option.equals(""))) {
                        finalTests.add(tests[i]);
                        modeList.add("java");
                        if (tests[i].endsWith("_ex")) {
                            ctests.add("GenericTester");
                        } else {
                            ctests.add("EgHelperContext");
                        }

                        continue;
                    }
                    StringTokenizer st = new StringTokenizer(option, ",");
                    if (st.countTokens() < 2) {
                        st = null;
                        continue;
                    }
                    finalTests.add(tests[i]);
                    modeList.add(st.nextToken().trim());
                    ctests.add(st.nextToken().trim());
                    st = null;
                }
            }
            // The placeholder test that processAgentsFile adds to every section is always given a
            // tester once there are any tests.
            finalTests.add("EgDummyTest");
            modeList.add("java");
            ctests.add("EgHelperContext");
        } // if
        // Smart tests not already listed run as java tests through GenericTester.
        String[] tmptests = testerInfo.getAllSmartTests();
        if ((tmptests != null) && (tmptests.length > 0)) {
            for (int i = 0; i < tmptests.length; i++) {
                if (finalTests.indexOf(tmptests[i]) < 0) {
                    finalTests.add(tmptests[i]);
                    modeList.add("java");
                    ctests.add("GenericTester");
                }
            }
        } // if
        testerInfo = null;
        testNames = new String[finalTests.size()];
        testClasses = new String[finalTests.size()];
        testModes = new String[finalTests.size()];
        for (int i = 0; i < finalTests.size(); i++) {
            testNames[i] = (String) finalTests.get(i);
            testClasses[i] = (String) ctests.get(i);
            testModes[i] = (String) modeList.get(i);
        }
        finalTests = null;
        ctests = null;
        modeList = null;
    }

    /**
     * Reconciles running testers with the local agents file. indeps starts false for each current
     * test; testGenerator marks those still configured and starts new ones. Every test left false
     * then has its per-test tables, its list entries and its running-thread entry removed, and
     * runningTesters is decremented. The Thresholder is created once tests exist and woken
     * whenever a new tester was started.
     */
    public void processSectionForThisAgent(String child, String[] parents) {
        boolean thresh1 = false;
        EgAgentInfo agentInfo = new EgAgentInfo("agent");
        isExternalAgent = agentInfo.isExternalAgent();
        agentInfo = null;

        removeFile(configInfo.webAdapterLockFile);

        IniFile agentFile = new IniFile(configInfo.getAgentsFile(local));
        String[] sections = null;
        ArrayList indeps = new ArrayList();
        for (int i = 0; i < currentTestNames.size(); i++) {
            indeps.add(new Boolean(false));
        }
        sections = agentFile.getSubjects();
        agentInfo = new EgAgentInfo("agent");
        testsToRun = agentInfo.getAllTestsFor(sections);
        agentInfo = null;

        // Forces a class download so new testers can load their classes.
        needToDownload = true;
        downloadNewClasses();
        if (testGenerator(agentFile, sections, testNames, testClasses,
                testModes, indeps, testsToRun)) {
            thresh1 = true;
        }

        for (int j = 0; j < indeps.size(); j++) {
            if (!(((Boolean) indeps.get(j)).booleanValue())) {
                String testName = (String) currentTestNames.get(j);
                testerForTest.remove(testName);
                // Per-test tables are cleared under the same lock the idle check uses.
                synchronized (lastUpdateForTest) {
                    argumentsForTest.remove(testName);
                    measurePeriodForTest.remove(testName);
                    lastUpdateForTest.remove(testName);

                    ht_AgentSelfTestInfo.remove(testName);
                    ht_TotalTimeHash.remove(testName);
                    ht_FinalTotalTimeHash.remove(testName);
                    ht_SleepStartTimeHash.remove(testName);
                    ht_TotalSleepTimeHash.remove(testName);
                    ht_FinalTotalSleepTimeHash.remove(testName);
                    ht_TesterDetailHash.remove(testName);
                }
                if (debug) {
                    System.out.println("Removing test " + testName);
                }
                // Removing at j and then decrementing j keeps the scan aligned. For example, with
                // [T, F, F], removing index 1 sets j to 0, and the next step checks the element
                // that moved into index 1.
                indeps.remove(j);
                currentTestNames.remove(j);

                int i = 0;
                String totestName = testName + ":";
                String temp = null;
                // Only the first running-thread entry for the test is moved to deleteThread,
                // together with the runningTest element at the same index.
                int sizeOfThreads = runningThread.size();
                while (i < sizeOfThreads) {
                    temp = (String) runningThread.get(i);
                    if (temp.startsWith(totestName)) {
                        synchronized (this) {
                            // Remove the thread related properties
                            runningThread.remove(i);
                            runningTest.remove(i);
                            deleteThread.add(temp);
                        }
                        break;
                    }
                    i++;
                }
                temp = null;
                synchronized (this) {
                    runningTesters--;
                    j--;
                }
            }
        }
        if (debug) {
            System.out.println("Running Testers " + runningTesters);
        }
        if (runningTesters > 0) {
            threadsRunning = true;
        } else {
            threadsRunning = false;
        }
        if (thresh1) {
            updateThresholder();
        }
        if ((currentTestNames.size() > 0) && (!startedThresholding)) {
            thresholder = new Thresholder(this);
            startedThresholding = true;
        }
        agentFile = null;
        sections = null;
        indeps = null;
    }

    /**
     * Parses every entry of the given sections and starts missing testers. Entries are gathered
     * section by section, with each section's variables in shuffled order. Each value is split on
     * commas into mode, args and period; a missing or unparsable period gives 300 seconds. Returns
     * true when at least one tester was started.
     */
    public boolean testGenerator(IniFile reader, String[] parents,
                                 String[] testNames, String[] className, String[] modes,
                                 ArrayList indeps, String[] currentTests) {
        boolean thresh = false;
        int attempts = 10;
        int maxTries = 10;
        int witPeriod = 1;

        ArrayList tests = new ArrayList();
        if (currentTests != null) {
            for (int i = 0; i < currentTests.length; i++) {
                tests.add(currentTests[i]);
            }

        }
        ArrayList depTmp = new ArrayList();
        ArrayList hosts = new ArrayList();
        for (int i = 0; i < parents.length; i++) {
            String[] tempTy = reader.getVariables(parents[i]);
            tempTy = shuffle(tempTy);
            for (int j = 0; j < tempTy.length; j++) {
                depTmp.add(tempTy[j]);
                hosts.add(parents[i]);
            }
            tempTy = null;
        }
        String[] dependents = new String[depTmp.size()];
        String[] hostNames = new String[depTmp.size()];
        for (int i = 0; i < dependents.length; i++) {
            dependents[i] = (String) depTmp.get(i);
            hostNames[i] = (String) hosts.get(i);
        }
        depTmp = null;
        hosts = null;
        String[] testsToRun = new String[dependents.length];
        String[] values = new String[dependents.length];
        String[] measure = new String[dependents.length];
        int[] measurePeriod = new int[dependents.length];
        boolean[] isAuto = new boolean[dependents.length];

        for (int i = 0; i < dependents.length; i++) {
            testsToRun[i] = new String(dependents[i]);
            String tempValue = reader.getValue(hostNames[i], testsToRun[i]);
            values[i] = tempValue;
            values[i].trim();
            StringTokenizer st = new StringTokenizer(values[i], ",");
            if (st.countTokens() == 0) {
                continue;
            }
            // if begins with auto, this test is to run on auto agent
            // discovery mode
            String firstToken = st.nextToken().trim();

            // A first token of "-auto" marks an entry from automatic discovery.
            if (firstToken.equalsIgnoreCase("-auto")) {
                isAuto[i] = true;
            } else {
                isAuto[i] = false;
            }
            measure[i] = new String(st.nextToken().trim());

            /** decrypt the encrypted passwords in the test arguments */

            if ((measure[i]) != null && (measure[i]).toLowerCase()
                    .indexOf("password") != -1) {
                String decParam = "";
                ArrayList argsList = getParameterList(measure[i]);
                if (argsList != null && !argsList.isEmpty()) {
                    for (int m = 0; m < argsList.size(); m = m + 2) {
                        String arg = (String) argsList.get(m);
                        String value = (String) argsList.get(m + 1);
                        if (arg.toLowerCase().endsWith("password")) {
                            String encVal = value;
                            String decryptedPwd = "";
                            if (encVal.indexOf("|") > -1) {
                                int join = 0;
                                String valList = "";
                                StringTokenizer valSt = new StringTokenizer(
                                        encVal, "|");
                                while (valSt.hasMoreTokens()) {
                                    decryptedPwd = EgCrypt.decrypt(valSt
                                            .nextToken());
                                    if (join == 0) {
                                        valList = decryptedPwd;
                                    } else {
                                        valList = valList + "~p@ss~"
                                                + decryptedPwd;
                                    }
                                    join++;
                                }
                                decryptedPwd = valList;
                            } else {
                                decryptedPwd = EgCrypt.decrypt(encVal);
                            }
                            value = decryptedPwd;
                        }
                        decParam = decParam + arg + " " + value + " ";
                    }
                    measure[i] = decParam.trim();
                }
            }

            try {
                measurePeriod[i] = Integer.parseInt(st.nextToken()
                        .trim());
            } catch (Exception ne) {
                measurePeriod[i] = 300;
            }
            st = null;
            firstToken = null;
        }

        String[] argures;
        Object[] o;
        for (int i = 0; i < testNames.length; i++) {
            if (tests.contains(testNames[i])) {
                String testName = testNames[i];
                ArrayList arg = new ArrayList();
                ArrayList mPeriod = new ArrayList();
                for (int j = 0; j < testsToRun.length; j++) {
                    // Takes the entries of this test. Automatic-discovery entries whose arguments
                    // still contain " $" placeholders are skipped.
                    if ((testsToRun[j].startsWith(testNames[i] + ":")) && ((isAuto[j] == false) || (measure[j].indexOf(" $") < 0))) {
                        arg.add(measure[j]);
                        mPeriod.add(new Integer(measurePeriod[j]));

                    }
                }
                if (arg.size() == 0) {
                    continue;
                }
                argures = new String[arg.size()];
                for (int j = 0; j < arg.size(); j++) {
                    argures[j] = (String) arg.get(j);
                }
                arg = null;
                o = mPeriod.toArray();
                mPeriod = null;
                // The shortest period among the entries is used. For example, 300 and 60 give 60,
                // stored as 60000 ms.
                int measurePer = ((Integer) o[0]).intValue();
                if (o.length > 1) {
                    for (int j = 1; j < o.length; j++) {
                        if ((((Integer) o[j]).intValue()) < measurePer)
                            measurePer = ((Integer) o[j]).intValue();
                    }
                }
                argumentsForTest.put(testName, argures);
                synchronized (lastUpdateForTest) {
                    // Every configured test's activity time is reset to 0, so the idle check
                    // ignores it until the tester reports again.
                    lastUpdateForTest.put(testName, new Long(0));
                }
                measurePeriodForTest.put(testName, new Integer(measurePer
                        * 1000));
                int k = currentTestNames.indexOf(testName);

                if (k >= 0) {
                    indeps.set(k, new Boolean(true));
                    if (debug) {
                        System.out.println("Test " + testName
                                + " is already running!");
                    }
                } else {
                    if (debug) {
                        System.out.println("Test " + testName
                                + " is not running yet!");
                    }
                    try {
                        currentTestNames.add(testName);
                        indeps.add(new Boolean(true));
                        if (debug) {
                            System.out
                                    .println("ADDING " + testNames[i]);
                        }
                        // Only java or jre modes get a tester started. Other modes are recorded in
                        // currentTestNames without a tester and without being counted.
                        if ((modes[i].equalsIgnoreCase("java"))
                                || (modes[i].equalsIgnoreCase("jre"))) {
                            String tempName = new String(testName);
                            // Tester classes must offer a constructor (ThreadGroup, String,
                            // EgMainAgent, String, String, Long) and a method
                            // startTester(String[], Integer).
                            Class aClass = Class.forName(className[i]);
                            Constructor args = aClass
                                    .getConstructor(new Class[]{Class
                                            .forName("java.lang.ThreadGroup"),
                                            Class.forName("java.lang.String"),
                                            Class.forName("EgMainAgent"),
                                            Class.forName("java.lang.String"),
                                            Class.forName("java.lang.String"),
                                            Class.forName("java.lang.Long")});
                            Long zperiod = new Long(lperiod);
                            Object newProc = args.newInstance(new Object[]{
                                    group, tempName, this, mgrIp, port,
                                    zperiod});
                            testerForTest.put(tempName, newProc);
                            Class[] types = new Class[]{Class
                                    .forName("[Ljava.lang.String;"), Class
                                    .forName("java.lang.Integer")};
                            Object[] argss = new Object[]{argures,
                                    new Integer(measurePer * 1000)};
                            try {
                                aClass.getMethod("startTester", types).invoke(newProc, argss);
                            } catch (Exception e) {
                                logToErrorFile("Warn", entity, e.toString());
                                e.printStackTrace();
                            }
                            synchronized (this) {
                                runningTesters++;
                                thresh = true;
                            }
                            try {
                                // Pauses between tester starts.
                                Thread.currentThread().sleep(testerSuspendPeriod);
                            } catch (Exception e) {
                                // ignore
                            }
                        }
                    } catch (Exception e) {
                        logToErrorFile("WARN", entity, e.toString());
                    }
                }
            }
        }
        testsToRun = null;
        values = null;
        measure = null;
        measurePeriod = null;
        isAuto = null;
        return thresh;
    }

    /**
     * Uses the download-style sleep.
     */
    private void threadSleep(long period) {
        threadSleep(period, true);
    }

    /**
     * Sleeps in slices of at most stampPeriod. Before a slice, once five minutes have passed since
     * the last stamp, it writes the current time (unless a restart is pending) and starts recovery
     * the first time. For example, 12 minutes sleeps as 5, 5 and 2 minutes. A slice that sets
     * isInterrupted ends the wait early, and the flag is then cleared under syncFlag.
     */
    private void threadSleep(long period, boolean downloadSleep) {
        long now = 0;
        while (true) {
            now = System.currentTimeMillis();
            if ((now - prev_stamp) >= stampPeriod) {
                if (!toRestart) {
                    writeCurrentLocalTime(now);
                }
                prev_stamp = now;
                if (!recoveryStarted) {
                    startRecovery();
                    recoveryStarted = true;
                }
            }
            if (period <= stampPeriod) {
                suspendTesterForPeriod(period, downloadSleep);
                return;
            }
            else {
                suspendTesterForPeriod(stampPeriod, downloadSleep);
                if (isInterrupted == true) {
                    break;
                }
                period = period - stampPeriod;
            }
        } //
        synchronized (syncFlag) {
            isInterrupted = false;
        }
    }

    /**
     * Returns a period within 20% either side of the given value. For example, 1000 gives a range
     * of 800 to 1200, and rand 0.5 gives 1000.
     */
    public long getNextPeriod(int period) {

        double rand_sec;
        double high;
        double low;
        double factor = 0.2;

        high = ((double) period) * (1 + factor);
        low = ((double) period) * (1 - factor);

        /**
         * Agent Report Time Variation
         */
        rand_sec = (low + (getRandom() * (high - low)));

        return (long) rand_sec;
    }

    /**
     * high and low are absolute bounds; the result lies between low + 0.1 * (high - low) and low +
     * 0.99 * (high - low).
     */
    public long getNextPeriod(double high, double low) {
        /**
         * Agent Report Time Variation
         */
        return ((long) (low + (getRandom() * (high - low))));

    }

    /**
     * Downloads the topology file to its local path.
     */
    public boolean getNewTopologyFile() {
        return getHttpFileFromMgr(configInfo.getTopologyFile(remote),
                configInfo.getTopologyFile(local));
    }

    private boolean checkForTimeout(com.eg.ConnectionThread run) {
        return checkForTimeout(run, true);
    }

    /**
     * Waits for a connection thread by polling every 250 ms through threadSleep. The limit is the
     * configured response timeout, but never less than three minutes. Actual elapsed time is added
     * up, and the last poll shrinks to fit the remaining time. A clock that goes backwards ends
     * the wait. On timeout the thread is interrupted and stopped and false is returned.
     */
    private boolean checkForTimeout(com.eg.ConnectionThread run, boolean download) {
        long timeout = configInfo.getResponseCodeTimeout;
        long minTime = 3 * configInfo.msecPerMin;
        if (timeout < minTime) {
            timeout = minTime;
        }
        long usedSoFar = 0;
        long check = 250;
        long now;
        long timeTookNow;

        while (true) {
            now = System.currentTimeMillis();
            threadSleep(check, download);
            if (run.done) {
                return true;
            }
            timeTookNow = System.currentTimeMillis() - now;
            usedSoFar += timeTookNow;
            if (usedSoFar >= timeout) {
                break;
            } else if (timeTookNow < 0) {
                // back in time
                break;
            }
            if (timeout - usedSoFar < check) {
                check = timeout - usedSoFar;
            }
            if (check <= 0) {
                break;
            }
        }
        run.interrupt();
        Thread.currentThread().yield();
        run.stop();
        return false;
    }

    /**
     * Same wait as for connection threads, applied to the jar download thread.
     */
    private boolean checkForTimeout(downloadJarFile run, boolean download) {
        long timeout = configInfo.getResponseCodeTimeout;
        long minTime = 3 * configInfo.msecPerMin;
        if (timeout < minTime) {
            timeout = minTime;
        }
        long usedSoFar = 0;
        long check = 250;
        long now;
        long timeTookNow;

        while (true) {
            now = System.currentTimeMillis();
            threadSleep(check, download);
            if (run.done) {
                return true;
            }
            timeTookNow = System.currentTimeMillis() - now;
            usedSoFar += timeTookNow;
            if (usedSoFar >= timeout) {
                break;
            } else if (timeTookNow < 0) {
                // back in time
                break;
            }
            if (timeout - usedSoFar < check) {
                check = timeout - usedSoFar;
            }
            if (check <= 0) {
                break;
            }
        }
        run.interrupt();
        Thread.currentThread().yield();
        run.stop();
        return false;
    }

    /**
     * Loops until the manager's answer lets the agent go on. Code 0 exits. Code 2 (agent not
     * monitored) waits and grows the back-off by 1.5, capped at ten minutes until the configured
     * days have passed since the first start and at one hour after. Negative codes return -1 with
     * cluster support, otherwise wait with a one-hour cap. Code 3 also waits. Any other code
     * resets the back-off and returns.
     */
    private int validateAgent() {

        int retval = -1;

        while (true) { // Infinite Loop
            retval = timer.isValid(ipStr);
            lastConnectionTime = System.currentTimeMillis();
            if (retval == 0) {
                logToErrorFile("ERROR", entity,
                        "Incompatible product version! Please check your Product License...");
                System.exit(-1);
            } else if (retval == 2) { // Manager does not recognize this
                // agent - retry

                logToErrorFile("WARN", entity,
                        "Applications executing on this server are not currently monitored by " +
                                " the manager. Waiting ... " + ipStr);

                threadSleep(sleepPeriod);
                // After the configured number of days the sleep time may
                // grow up to an hour, before that up to 10 minutes
                try {
                    EgTesterInfo arType = new EgTesterInfo(local);
                    sleepTimeIncreaseAfterDays = Integer.parseInt(arType
                            .getValueFor("AGENT_SETTINGS",
                                    "IncreaseAgentSleepTimeAfter"));
                } catch (Exception e) {
                    sleepTimeIncreaseAfterDays = 2;
                }
                // The stored first start time decides which cap applies. For example, a 400000 ms
                // wait grows to 600000 ms and stays there during the first days.
                long agentTime = readAgentStartTime(agentStartTime);
                if (((lastConnectionTime - agentTime) > (sleepTimeIncreaseAfterDays * EgConfigInfo.msecPerDay))) {
                    sleepPeriod = (long) (1.5 * sleepPeriod);
                    if (sleepPeriod > EgConfigInfo.msecPerHour) {
                        sleepPeriod = EgConfigInfo.msecPerHour;
                    }
                } else {
                    sleepPeriod = (long) (1.5 * sleepPeriod);
                    if (sleepPeriod > (600 * 1000)) {
                        sleepPeriod = (600 * 1000);
                    }
                }
                totalSleepPeriod += sleepPeriod;
                checkIpAddress();
                continue;
            } else if (retval < 0) {
                if (EgInstallInfo.isClusterSupported) {
                    break;
                } else {
                    logToErrorFile("WARN", entity,
                            "Manager could not be contacted. Waiting ...");
                    threadSleep(sleepPeriod);
                    totalSleepPeriod += sleepPeriod;
                    sleepPeriod = (long) (1.5 * sleepPeriod);
                    if (sleepPeriod > EgConfigInfo.msecPerHour) {
                        sleepPeriod = EgConfigInfo.msecPerHour;
                    }
                    checkIpAddress();
                    continue;
                }
            } else if (retval == 3) {
                logToErrorFile("ERROR", entity,
                        "Invalid unique agent ID...");
                threadSleep(sleepPeriod);
                totalSleepPeriod += sleepPeriod;
                sleepPeriod = (long) (1.5 * sleepPeriod);
                if (sleepPeriod > EgConfigInfo.msecPerHour) {
                    sleepPeriod = EgConfigInfo.msecPerHour;
                }
                continue;
            } else {
                // SUCCESS
                sleepPeriod = configInfo.initialSleepPeriod;
                totalSleepPeriod = 0;
                break;
            }
        } // while for Infinite loop

        return retval;

    }

    private void reinitSleepTimes() {
        // Starts the next wait phase from the initial period.
        sleepPeriod = configInfo.initialSleepPeriod;
        totalSleepPeriod = 0;
    }//reinitSleepTimes

    /**
     * Check for version first then valid license
     */
    private void checkLicense() {
        // Only code 0 acts, by exiting; any other answer just refreshes lastConnectionTime.
        int retval = timer.isValid(ipStr);
        lastConnectionTime = System.currentTimeMillis();
        if (retval == 0) {
            logToErrorFile("ERROR", entity,
                    "Incompatible product version! Please check your Product License...");
            System.exit(-1);
        }
    } //checkLicense

    /**
     * Replaces a tester that has been idle for at least nine of its measure periods. The old
     * tester's tests are stopped, the thread is interrupted twice (up to ten tries each while it
     * reports inSync), its sync entries are dropped and the thread is stopped. A new tester is
     * then built with the saved arguments and period. A test with no tester on record skips
     * straight to creating one.
     */
    private void restartTester(String testName, long idleTime) {
        if (testNames == null) {
            return;
        }
        if (testerForTest.containsKey(testName)) {
            Object o = testerForTest.get(testName);
            EgTester test = (EgTester) o;
            if (idleTime < (9 * test.measurePeriod)) {
                return; // no need to restart tester - perhaps it is busy
            }

            if (null != test.tests) {
                for (int i = 0; i < test.tests.length; i++) {
                    if (null != test.tests[i]) {
                        test.tests[i].stopTest();
                        test.tests[i] = null;
                    }
                }
                test.tests = null;
            }
            for (int i = 0; i < 2; i++) {
                if (test.inSync) {
                    for (int j = 0; j < 10; j++) {
                        try {
                            test.interrupt();
                        } catch (Exception e) {
                            // ignore
                        }
                        try {
                            Thread.currentThread().sleep(testerSuspendPeriod);
                        } catch (Exception e) {
                            // ignore
                        }
                        if (!test.inSync) {
                            break;
                        }
                    }
                } else {
                    try {
                        test.interrupt();
                    } catch (Exception e) {
                        // ignore
                    }
                    try {
                        Thread.currentThread().sleep(testerSuspendPeriod);
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
            EgTester.dataFileSync.remove(testName);
            EgTester.threshFileSync.remove(testName);

            Thread t = (Thread) o;
            t.stop();
            t = null;
        }
        // The class and mode come from the parallel test arrays; the name match ignores case.
        for (int i = 0; i < testNames.length; i++) {
            if (testNames[i].equalsIgnoreCase(testName)) {
                if ((testModes[i].equalsIgnoreCase("java"))
                        || (testModes[i].equalsIgnoreCase("jre"))) {
                    try {
                        String tempName = new String(testName);
                        Class aClass = Class.forName(testClasses[i]);

                        Constructor args = aClass
                                .getConstructor(new Class[]{Class
                                        .forName("java.lang.ThreadGroup"),
                                        Class.forName("java.lang.String"),
                                        Class.forName("EgMainAgent"),
                                        Class.forName("java.lang.String"),
                                        Class.forName("java.lang.String"),
                                        Class.forName("java.lang.Long")});

                        Long zperiod = new Long(lperiod);
                        Object newProc = args.newInstance(new Object[]{group,
                                tempName, this, mgrIp, port, zperiod});
                        testerForTest.put(testName, newProc);
                        Class[] types = new Class[]{Class
                                .forName("[Ljava.lang.String;"), Class
                                .forName("java.lang.Integer")};
                        Object[] argss = new Object[]{(String[]) argumentsForTest
                                .get(testName),
                                (Integer) measurePeriodForTest.get(testName)};
                        try {
                            aClass.getMethod("startTester", types).invoke(newProc, argss);
                            return;
                        } catch (Exception e) {
                            logToErrorFile("Warn", entity, e.toString());
                            e.printStackTrace();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Runs the stop command and then the start command of the self-monitor, reading each output to
     * the end before going on. Failures only print a message.
     */
    private void startRecovery() {
        BufferedReader reader = null;
        try {
            String cmd = "/opt/egurkha/bin/start_eGAgentmon start 2>/dev/null >/dev/null";

            String stopCmd = "/opt/egurkha/bin/eGAgentmon stop 2>/dev/null >/dev/null";
            reader = executeProgram(stopCmd);
            if (reader != null) {
                try {
                    String l;
                    while ((l = reader.readLine()) != null) {
                    }
                    reader.close();
                    reader = null;
                } catch (Exception e) {
                }
            }

            reader = executeProgram(cmd);
            if (reader != null) {
                String l;
                while ((l = reader.readLine()) != null) {
                }
                reader.close();
                reader = null;
            }
        } catch (Exception e) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e2) {
                }
                reader = null;
            }
            System.out
                    .println("Failed to start eGurkha Agent self monitor!");

        }
    }

    /**
     * Watches the uploader first. If it has not updated for 20 minutes it is interrupted three
     * times with pauses, stopped and replaced; if there is none, one is created. Then it writes
     * CurrentTime=stamp to the recovery file, replacing its contents. For example, a last update
     * 25 minutes ago replaces the uploader.
     */
    private void writeCurrentLocalTime(long stamp) {
        long now = System.currentTimeMillis();
        synchronized (syncMgrUpload) {
            if (mgrUpload != null) {
                long lastCon = now - mgrUpload.lastUpdated;
                System.out.println("MgrUpload check currentTime "
                        + new Date(now)
                        + " last updated "
                        + new Date(mgrUpload.lastUpdated)
                        + lastCon);
                if (lastCon >= (20 * EgConfigInfo.msecPerMin)) {
                    for (int i = 0; i < 3; i++) {
                        try {
                            mgrUpload.interrupt();
                        } catch (Exception e) {
                        }
                        try {
                            Thread.currentThread().sleep(testerSuspendPeriod);
                        } catch (Exception e) {
                        }
                    }
                    try {
                        mgrUpload.stop();
                    } catch (Exception e) {
                    }
                    System.out.println("To restart MgrUpload at ... "
                            + new Date());
                    mgrUpload = new EgMgrUpload(this);
                    System.out.println("After restart MgrUpload at ... "
                            + new Date());
                }
            } else {
                System.out.println("To start MgrUpload at ... " + new Date());
                mgrUpload = new EgMgrUpload(this);
                System.out.println("After start MgrUpload at ... "
                        + new Date());
            }
        }
        try {
            Properties prop = new Properties();
            FileOutputStream fos;
            File f = new File(configInfo.egAgentConfigDir + "eg_recover.ini");
            if (!f.exists()) {
                f.createNewFile();
            }
            prop.setProperty("CurrentTime", stamp + "");
            fos = new FileOutputStream(f);
            prop.store(fos, null);
            fos.close();
            fos = null;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }//writeCurrentLocalTime

    /**
     * Adds the jar and zip files of dir to the classpath, keeping the existing entries first and
     * dropping duplicates. For example, "a.jar" with lib holding x.jar and separator ":" gives
     * "a.jar:lib/x.jar". Returns null when dir is missing or empty.
     */
    private static String getClasspath(String dir, String currentClasspath,
                                       String jarfileSep) {
        String[] fileList = (new File(dir)).list();
        if ((fileList == null) || (fileList.length == 0)) {
            return null;
        }
        ArrayList jarList = new ArrayList();
        int i = 0;
        for (i = 0; i < fileList.length; i++) {
            if ((fileList[i].endsWith(".jar")) || (fileList[i].endsWith(".zip"))) {
                String addOnJar = dir + "/" + fileList[i];
                if (jarList.contains(addOnJar))
                    continue;
                jarList.add(addOnJar);
            }
        }
        ArrayList finally_jarList = new ArrayList();
        StringTokenizer st = new StringTokenizer(currentClasspath, jarfileSep);
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (finally_jarList.contains(token))
                continue;
            finally_jarList.add(token);
        }
        st = null;
        for (i = 0; i < jarList.size(); i++) {
            if (finally_jarList.contains((String) jarList.get(i)))
                continue;
            finally_jarList.add((String) jarList.get(i));
        }
        jarList = null;
        currentClasspath = "";
        for (i = 0; i < finally_jarList.size(); i++) {
            currentClasspath += ((String) finally_jarList.get(i));
            if (i < finally_jarList.size() - 1) {
                currentClasspath += jarfileSep;
            }
        }
        finally_jarList = null;
        return currentClasspath;
    }

    /**
     * Replaces every non-overlapping occurrence from left to right. For example, replacing "$sid"
     * with "X" in "a$sidb$sid" gives "aXbX".
     */
    public static String replace(String inString, String toReplace,
                                 String replaceWith) {
        StringBuffer retString = new StringBuffer();
        while ((inString.indexOf(toReplace)) > -1) {
            retString.append((inString.substring(0, inString.indexOf(toReplace)))
                    + replaceWith);
            inString = inString.substring(inString.indexOf(toReplace)
                    + toReplace.length(), inString.length());
        }
        if (inString.length() > 0) {
            retString.append(inString);
        }
        return retString.toString();
    }

    /**
     * Enables the use of SSL
     *
     */
    public void enableSSL() {
        // Acts only when sslFlag is exactly "true". Unless highSecurity is set, it installs an SSL
        // context using the agent's trust manager and hostname verifier as the HttpsURLConnection
        // defaults for every later HTTPS connection.
        if ((sslFlag == null) || (!sslFlag.equals("true"))) return;
        EgSSL ssl = EgSSL.getInstance();
        ssl.enableSSL();
        SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory
                .getDefault();

        try {
            // Unless high security is requested, use the agent's own trust
            // manager and hostname verifier for HTTPS connections
            if (!highSecurity) {
                MyX509TrustManager mytm = new MyX509TrustManager();
                KeyManager[] keyManagers = null;
                TrustManager[] trustManagers = new TrustManager[]{mytm};
                SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(keyManagers, trustManagers,
                        new SecureRandom());
                HttpsURLConnection.setDefaultSSLSocketFactory(sslContext
                        .getSocketFactory());
                HttpsURLConnection
                        .setDefaultHostnameVerifier(new MyHostnameVerifier());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        factory = null;
    }

    /**
     * A quick unlocked check skips the work until a download is forced or the three-hour interval
     * has passed. The condition is checked again under downloadSync. Up to three download attempts
     * follow, and only a success clears the forced flag and records the time. For example, a last
     * download four hours ago triggers a new one.
     */
    private void downloadNewClasses() {
        int attempts = 3;
        long now = System.currentTimeMillis();
        long diff = now - lastTestDownloadTime;
        if (!needToDownload) {
            if (diff < downloadTestInterval) {
                return;
            }
        }
        if ((testsToRun == null) || (testsToRun.length <= 0)) {
            return; // Nothing to do ...
        }
        synchronized (downloadSync) {
            diff = now - lastTestDownloadTime;
            if ((needToDownload) || ((diff >= downloadTestInterval) && (lastTestDownloadTime != 0))) {
                for (int i = 0; i < attempts; i++) {
                    if (downloadTest.download(testsToRun)) {
                        needToDownload = false;
                        lastTestDownloadTime = System.currentTimeMillis();
                        break; // Out of for loop
                    }
                }
            }
        }
    } //downloadNewClasses

    /**
     * Overloaded version of threadSleep; if 'period' is more then the
     * <b>maxSleep</b>, then agent just sleeps for maxSleep period
     *
     * @param period
     * @param maxSleep
     */
    private void threadSleep(long period, long maxSleep) {
        // For example, an update period of 24 hours with a 6-hour cap sleeps 6 hours.
        if (period < maxSleep) {
            threadSleep(period);
        } else {
            threadSleep(maxSleep);
        }
    }

    /**
     * Waits the current back-off and then grows it by 1.5, capped at one hour. For example, 50
     * minutes grows to 75, which is capped at 60.
     */
    private void waitForManagerStartup() {
        logToErrorFile("WARN", entity,
                "Manager could not be contacted. Waiting ...");
        threadSleep(sleepPeriod);
        totalSleepPeriod += sleepPeriod;
        sleepPeriod = (long) (sleepPeriod * 1.5);
        if (sleepPeriod > (EgConfigInfo.msecPerHour)) {
            sleepPeriod = EgConfigInfo.msecPerHour;
        }
        // At this point, lets double check the IP -- the agent may
        // have got its IP after having been booted
        checkIpAddress();
    } //waitForManagerStartup

    public static double getRandom() {
        // Takes the last two decimal digits of the clock in milliseconds, times 0.01, with a floor
        // of 0.1. A clock ending in 37 gives 0.37, and one ending in 05 gives 0.1, so results lie
        // between 0.1 and 0.99.
        int stamp = (int) (System.currentTimeMillis() % 100);

        // pseudo random factor derived from the clock, at least 0.1
        double rand = stamp * .01;
        if (rand < 0.1) {
            rand = 0.1;
        }
        return rand;
    }

    public static double getRandom(double negligibleRand, double max,
                                   Random ran) {
        // Uniform in [negligibleRand, max), because nextDouble is in [0, 1).
        return (negligibleRand + (max - negligibleRand) * ran.nextDouble());
    }

    /**
     * Returns the given tests in a random order
     *
     * @param orderedTests
     * @return the shuffled tests
     */
    private static String[] shuffle(String[] orderedTests) {
        // Builds the result by repeatedly removing an element at index rand * size from a working
        // copy. Since rand is at least 0.1, small indices are excluded once the copy is large
        // enough: with 20 items, index 0 and 1 cannot be picked first. An array of one element, or
        // null, is returned unchanged.
        if ((orderedTests == null) || (orderedTests.length == 1)) {
            return orderedTests;
        }

        String[] randomTests = null;
        try {

            ArrayList temp = new ArrayList();

            for (int i = 0; i < orderedTests.length; i++) {
                temp.add(orderedTests[i]);
            }

            ArrayList randArray = new ArrayList();
            double negligibleRand = 0.1;
            Random ran = null;
            for (int i = 0; i < orderedTests.length; i++) {

                ran = new Random();

                int randIndex = temp.size();

                double rand = getRandom(negligibleRand, 1, ran);
                int j = ((int) (rand * randIndex));

                if (j >= temp.size()) {
                    j--;
                }

                randArray.add((String) temp.get(j));
                temp.remove(j);

                rand = 0;
            }

            randomTests = new String[randArray.size()];
            for (int i = 0; i < randomTests.length; i++) {
                randomTests[i] = (String) randArray.get(i);
            }
            temp = null;
            randArray = null;
            ran = null;

        } catch (Exception ae) {
            randomTests = orderedTests;
        }

        return randomTests;
    } //shuffle

    private long readAgentStartTime(long agentStartTime) {

        long readAgentStartTime = 0;
        String eg_agentStartTime
                = EgInstallInfo.getInstallDir()
                + "/"
                + "agent/logs/eg_agentTime.ini";
        try {

            IniFile agentTIme = new IniFile(eg_agentStartTime);
            String readTime
                    = agentTIme.getValue("AGENT_STARTTIME",
                    "AgentFirstStartTime");
            if ((readTime != null) && (readTime.trim().length() > 0)) {
                readAgentStartTime
                        = Long.parseLong(readTime);
            } else {

                IniFile agentTIme1 = new IniFile(eg_agentStartTime, true);
                agentTIme1.setValue("AGENT_STARTTIME", "AgentFirstStartTime",
                        agentStartTime + "");
                agentTIme1.saveFile();
                readAgentStartTime = agentStartTime;
            }

        } catch (Exception e) {

            try {

                IniFile agentTIme1 = new IniFile(eg_agentStartTime, true);
                agentTIme1.setValue("AGENT_STARTTIME", "AgentFirstStartTime",
                        agentStartTime + "");
                agentTIme1.saveFile();
                readAgentStartTime = agentStartTime;
            } catch (Exception ex) {
            }
        }

        return readAgentStartTime;
    } //readAgentStartTime

    /**
     * Splits a test argument string into alternating parameter names and values
     */

    private ArrayList getParameterList(String cmdLine) {
        // Splits an argument string on " -" into alternating names and values. For example, "-host
        // h1 -port 80" gives [-host, h1, -port, 80], and "-a -b 1" gives [-a, "", -b, 1]. A part
        // starting "- " joins the previous value, so "-x 1 - 2" gives [-x, "1 - 2"]. A value with
        // one quote runs to the next quote and keeps its quotes: "-m \"a -b\" -c d" gives [-m,
        // "\"a -b\"", -c, d].
        String pattern = " -";
        ArrayList all = new ArrayList();

        String prevPm = "";
        cmdLine = cmdLine.substring(cmdLine.indexOf("-"));

        int nextIndex = cmdLine.indexOf(pattern);
        while (nextIndex != -1) {
            String st = cmdLine.substring(0, nextIndex);
            if (st.trim().indexOf(" ") == -1) {
                String temp = cmdLine.substring(st.length() + 1);
                if (temp.indexOf(pattern) == -1) {
                    st = st + " ";
                } else {
                    String param = temp.substring(0, temp.indexOf(pattern));
                    st = st + " " + param;
                    nextIndex = st.length();
                }
            }

            if (st.indexOf("\"") != -1 && st.indexOf("\"") == st.lastIndexOf("\"")) {
                String temp = cmdLine.substring(nextIndex);
                String start = temp.substring(0, temp.indexOf("\"") + 1);
                st = st + start;
                String tempName = st.substring(0, st.indexOf(" "));
                String val = st.substring(st.indexOf(" ") + 1);
                all.add(tempName.trim());
                all.add(val.trim());
                st = null;
                cmdLine = temp.substring(temp.indexOf("\"") + 1).trim();
                if (cmdLine.length() == 0) {
                    nextIndex = -1;
                } else {
                    nextIndex = cmdLine.indexOf(pattern);
                }
                continue;
            }

            if (st.startsWith("- ")) {
                int index = all.indexOf(prevPm);
                String val = (String) all.get(index + 1);
                String joined = val + " " + st;
                all.remove(index + 1);
                all.add(joined);
                cmdLine = cmdLine.substring(st.length() + 1);
            } else {
                String temp = st.substring(0, st.indexOf(" "));
                String val = st.substring(st.indexOf(" ") + 1);
                all.add(temp.trim());
                all.add(val.trim());
                prevPm = temp.trim();
                cmdLine = cmdLine.substring(nextIndex + 1);
            }
            nextIndex = cmdLine.indexOf(pattern);
        }

        if (cmdLine.length() > 0) {
            if (cmdLine.startsWith("- ")) {
                int index = all.indexOf(prevPm);
                String val = (String) all.get(index + 1);
                String st = val + " " + cmdLine;
                all.remove(index + 1);
                all.add(st);
            } else {
                if (cmdLine.indexOf(" ") == -1)
                    cmdLine += " ";
                String temp = cmdLine.substring(0, cmdLine.indexOf(" "));
                String val = cmdLine.substring(cmdLine.indexOf(" ") + 1);
                all.add(temp.trim());
                all.add(val.trim());
            }
        }

        return all;
    }//getParameterList

    public static int numProcessors(String command) {
        // The command argument is not used.
        return numProcessors;
    }//numProcessors

    /**
     * Returns the comma separated unique nick names of the monitored hosts,
     * skipping the EgDummyHost entries
     */
    public String getUniqueNicks() {
        // Host entries look like "nick:...". Entries starting with EgDummyHost are skipped and the
        // text before the first colon is kept. For example, [web1:x, EgDummyHost:y, db:z] gives
        // "web1,db".
        String groupUniqueNicks = "";
        EgAgentInfo agentInfo = new EgAgentInfo("agent");
        String defaultAgentNICKs[] = agentInfo.getUniqueHosts(true);
        agentInfo = null;
        if (defaultAgentNICKs != null) {

            int size = defaultAgentNICKs.length;
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    String hostnick = defaultAgentNICKs[i];
                    if (!hostnick.startsWith("EgDummyHost")) {
                        groupUniqueNicks += "," + hostnick.substring(0, hostnick.indexOf(":"));
                    }
                }
            }
        }
        if ((groupUniqueNicks != null) && groupUniqueNicks.startsWith(",")) {
            groupUniqueNicks = groupUniqueNicks.substring(1);
        }
        return groupUniqueNicks;
    }//getUniqueNicks

    /**
     * Downloads the host-dependent files again when the set of monitored nicks changes in size or
     * content. The cache is replaced before downloading, so the TargetHosts argument carries the
     * new set.
     */
    public void checkForDownloadThreshFile() {
        String uniqueNicks = getUniqueNicks();
        ArrayList temp2UniqueNicks = new ArrayList();
        StringTokenizer groupNicks = new StringTokenizer(uniqueNicks, ",");
        while (groupNicks.hasMoreTokens()) {
            temp2UniqueNicks.add(groupNicks.nextToken());
        }
        int currentUniqueNickSize = EgMainAgent.uniqueNicks.size();
        int newUniqueNickSize = temp2UniqueNicks.size();
        if (currentUniqueNickSize != newUniqueNickSize
                || (currentUniqueNickSize == newUniqueNickSize
                && !EgMainAgent.uniqueNicks.containsAll(temp2UniqueNicks))) {
            EgMainAgent.uniqueNicks = (ArrayList) temp2UniqueNicks.clone();
            getHttpFileFromMgr(configInfo.getThresholdsFile(remote),
                    configInfo.getThresholdsFile(local));
            getHttpFileFromMgr(configInfo.getInfoGroupFile(remote),
                    configInfo.getInfoGroupFile(local));
            threshFileDownloadTime = lastMgrFileDownloadTime;
            infoGroupFileDownloadTime = lastMgrFileDownloadTime;
            getHttpFileFromMgr(configInfo.getGeoFile(remote), configInfo.getGeoFile(local));
            downloadGeoXmlFileTime = lastMgrFileDownloadTime;
            getHttpFileFromMgr(configInfo.getMaintenancePeriodsFile(remote),
                    configInfo.getMaintenancePeriodsFile(local));
        }
    }//checkForDownloadThreshFile

}
